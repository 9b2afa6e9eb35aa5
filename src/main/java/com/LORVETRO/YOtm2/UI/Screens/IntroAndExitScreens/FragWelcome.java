/*
 * Welcome screen with a purchase button and a Next button that leads into the permissions pager.
 * One click listener is registered both with the base screen and directly on the purchase button,
 * and it dispatches on view id; only the purchase button has an action, which opens the buy link
 * in a browser.
 */
package com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

public class  FragWelcome extends FragGeneralScreen
{

    private Button btnPurchase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setLayoutID(R.layout.fragment_welcome);
        setOnClickListener(onClickListener);
        rootView=super.onCreateView(inflater, container, savedInstanceState);
        setActionBar(View.VISIBLE);
        enableMenu(false);
        setTitle(getResString(R.string.scrn_welcome));
    	setNavBackNext(View.VISIBLE);
        setBackButton(View.GONE);
        setNextButton(getResString(R.string.btn_next));

        btnPurchase=(Button)rootView.findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(onClickListener);


        return rootView;
    }

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
        public void onClick(View v)
        {
            // Ids other than btnPurchase fall to the default branch and are ignored.
            switch (v.getId())
            {
                case R.id.btnPurchase:
                    openLinkInBrowser(GVC.getLinkBuyYoDevice());
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onNextClicked()
    {
        // Pushed with back navigation, so the user can return here from the permissions pager.
        callFragmentWithBack(new FragPermissionsPager());
    }
}
