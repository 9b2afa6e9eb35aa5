/*
 * Shows the terms of service as a link screen with a language picker; Accept moves forward to
 * FragDataPrivacyPolicy and Back returns to the permissions pager.
 */
package com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragLanguagePickerDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralLinkScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;

public class FragTermsOfService  extends FragGeneralLinkScreen
{
	@Override
   protected FragmentDecorator decorate(FragmentDecorator decorator)
	{
		return decorator.decorate(new FragLanguagePickerDecorator());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
      // Title, HTML body, link label and link target are given to the base link screen before
      // super.onCreateView creates the view.
      initialSetup(GVC.getString(R.string.txt_terms_of_service_title), Langs.getHtmlString("txt_terms_of_service_body"),
			GVC.getString(R.string.txt_link_terms_of_service), GVC.getLinkTermsOfService());
        View v = super.onCreateView(inflater, container, savedInstanceState);

		setTitle(getResString(R.string.scrn_terms_of_service));
		enableMenu(false);
		setBackButton(getResString(R.string.btn_back));
        setNextButton(getResString(R.string.btn_accept_agreement));
        setNextBtnPinkColor();

		return v;
	}

   @Override
   public void onBackClicked()
   {
      // Passing false for autoSkip keeps the pager from sending the user straight back here when
      // all permissions are already granted.
      callFragment(new FragPermissionsPager(false));
   }

    @Override
    public void onNextClicked()
    {
        this.callFragment(new FragDataPrivacyPolicy());
    }
}
