/*
 * Shows the user agreement from a bundled HTML asset and keeps the greyed-out Next button disabled
 * until the user has scrolled near the end of it. A CustomScrollView wraps the WebView, and its
 * listener enables the button. Next marks the agreement accepted and opens FragHome if permissions
 * are already granted. Otherwise onResume moves on once the user comes back with all permissions
 * granted.
 */
package com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.LORVETRO.YOtm2.AppTools.Utils;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomScrollView;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;

public class  FragUserAgreements extends FragGeneralScreen
{
	WebView WV;
    CustomScrollView mainSV;
    /**
     * Set only by onNextClicked; onResume checks it so that coming back to this screen with
     * permissions already granted does not skip the agreement.
     */
    private boolean isUserAgreementAccepted=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		setLayoutID(R.layout.fragment_user_agreements);
		rootView=super.onCreateView(inflater, container, savedInstanceState);
		setTitle(getResString(R.string.scrn_user_agreement));
		setActionBar(View.VISIBLE);
		enableMenu(false);
		setBackButton(View.GONE);
		setNextButton(getResString(R.string.btn_i_accept_agreement));
        setNextButtonDisabledGrey(true);

        WV=(WebView) rootView.findViewById(R.id.webViewAgreement);
        WV.loadUrl("file:///android_asset/user_agreement-en.html");
        WV.setBackgroundColor(Color.TRANSPARENT);
        mainSV=(CustomScrollView) rootView.findViewById(R.id.ScrollMain);
        mainSV.setScrollViewListener(scrollViewListener);
		return rootView;
	}

    @Override public void onResume() {
        super.onResume();
        if(Utils.arePermissionsGranted(getMainActivity(), Utils.PermissionType.ALL) && isUserAgreementAccepted){//Gets back here after user clicked "Allow" in request permission window
            callFragment(new FragHome());
        }
    }
    private CustomScrollView.ScrollViewListener scrollViewListener=new CustomScrollView.ScrollViewListener()
    {
        @Override public void onScrollChanged(CustomScrollView scrollView,int x,int y,int oldx,int oldy)
        {
            // Pixels between the bottom of the last child and the bottom of the visible area; a
            // child ending at 2000 in an 800 px view scrolled to 1150 gives 50.
            int diff=(scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom()-(scrollView.getHeight()+scrollView.getScrollY()));
            if (diff<=btnNext.getHeight()) //if true, then we are near the bottom of scrollview.
            {
                // Nothing here disables the button again, so it stays enabled even if the user
                // scrolls back up.
                setNextButtonEnabled(true);
            }
        }
    };

    @Override
    public void onNextClicked() {
        isUserAgreementAccepted=true;
        if(Utils.hasExternalMemoryAndCameraPermissions(getMainActivity(),Utils.PermissionType.ALL,true)){//requests permissions if needed
                callFragment(new FragHome());
        }
    }
}
