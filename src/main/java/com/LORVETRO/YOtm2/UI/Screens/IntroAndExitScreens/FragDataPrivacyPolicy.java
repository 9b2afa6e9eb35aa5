/*
 * Shows the data privacy policy as a link screen with a language picker, where Accept and Decline
 * both record the user's usage-data choice and then continue to the login screen. Accept calls
 * callNextFragWithAnonymousSignUp(true) directly. Decline first opens a blurred confirmation
 * dialog, and only that dialog's negative button calls it with false. While the dialog is open the
 * main activity's back/next navigation bar is hidden; both the dialog's detach and this fragment's
 * onDestroy make it visible again.
 */
package com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomBlurDialog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragLanguagePickerDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralLinkScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;
import com.LORVETRO.YOtm2.UI.Screens.UserScreens.FragLogin;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.network.interfaces.RequestListener;

public class FragDataPrivacyPolicy  extends FragGeneralLinkScreen
{
	@Override
	protected FragmentDecorator decorate(FragmentDecorator decorator)
	{
		return decorator.decorate(new FragLanguagePickerDecorator());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Title, HTML body from Langs, link label and link target are handed to the base link
		// screen before super.onCreateView builds the view.
		initialSetup(GVC.getString(R.string.txt_data_privacy_policy_title), Langs.getHtmlString("txt_data_privacy_policy_body"),
				GVC.getString(R.string.txt_data_privacy_policy_link), GVC.getLinkDataPrivacyPolicy());
		View v = super.onCreateView(inflater, container, savedInstanceState);

		setTitle(getResString(R.string.txt_data_privacy_policy_title));
		enableMenu(false);
		setBackButton(getResString(R.string.btn_decline));
		btnBack.setBackgroundColor(Color.WHITE);
		btnBack.setTextColor(Color.GRAY);
		setNextButton(getResString(R.string.btn_accept_agreement));
		setNextBtnPinkColor();

		this.setupBlur(true, 6.0f, false, true);

		return v;
	}

	@Override
	public void onDestroyView()
	{
		// Reverses the back button colors set in onCreateView, so the button does not keep this
		// screen's styling after the view is gone.
		this.btnBack.setBackgroundColor(Color.GRAY);
		this.btnBack.setTextColor(Color.WHITE);
		super.onDestroyView();
	}

	@Override
	public void onNextClicked()
	{
		this.callNextFragWithAnonymousSignUp(true);
	}

	@Override
	public void onBackClicked()
	{
		// Show decline dialog
		GVC.getMainActivity().navBackNext.setVisibility(View.GONE);
		CustomBlurDialog dialog = new CustomBlurDialog()
		{
			@Override
			public void onDetachedFromWindow()
			{
				super.onDetachedFromWindow();
				// Adding the navigation bar back
				GVC.getMainActivity().navBackNext.setVisibility(View.VISIBLE);
			}
		};

		dialog.setDialogSizeRatio(0.7f, 0.8f)
				.setMessageHtmlText(this.getResString(R.string.txt_data_privacy_policy_decline_alert_body))
				.setButtonsText(this.getResString(R.string.btn_decline_for_now), this.getResString(R.string.btn_back))
				.setOnClickListener(new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int choice)
					{
						// Only the negative button declines and continues; any other choice just
						// closes the dialog and leaves the user on this screen.
						if (choice == DialogInterface.BUTTON_NEGATIVE)
						{
							callNextFragWithAnonymousSignUp(false);
						}
					}
				}).show();
	}

	@Override
	public void onDestroy()
	{
		// Make sure the navigation bar hidden by the decline dialog is shown again
		GVC.getMainActivity().navBackNext.setVisibility(View.VISIBLE);
		super.onDestroy();
	}

	/**
	 * Stores b as the local usage-data flag and starts an anonymous sign-up only when no user
	 * model exists yet. It then navigates to FragLogin right away, without waiting for the sign-up
	 * result.
	 */
	private void callNextFragWithAnonymousSignUp(boolean b)
	{
		// Set usage data (true - accept, false - decline)
		GVC.copilotData.setLocalUsageDataEnabled(b);

		// Sign up anonymous user
		if (GVC.copilotData.userMeModel == null)
		{
			CopilotManager.signUpAnonymousUser(new RequestListener<Void, SignupAnonymouslyError>()
			{
				@Override
				public void success(Void data)
				{
					// On success, reports the onboarding start with the fromPush flow and this
					// screen's name; a sign-up error is not acted on.
					CopilotManager.Event.OnBoardingStarted(CopilotManager.Event.OnBoardingFlowID.fromPush,
							CopilotManager.Event.getScreenName(FragDataPrivacyPolicy.this));
				}

				@Override
				public void error(SignupAnonymouslyError errorType)
				{
				}
			}, null);
		}

		// Continue to the login screen
		callFragment(new FragLogin());
	}
}
