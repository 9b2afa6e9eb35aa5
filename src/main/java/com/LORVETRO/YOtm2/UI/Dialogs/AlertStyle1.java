/*
 * Builds and drives one family of in-app alert dialogs. An integer message type picks the icon,
 * texts, button labels and layout ratios in setDesign, and the same type picks what the Back and
 * Next buttons do in onClickListener. setDesign runs initDesign first, which binds the views and
 * resets them to a default state that each case then overrides. Button handlers dismiss the dialog
 * and may also navigate by replacing the fragment in the main container, restore or cancel a saved
 * test, delete the user account, or open a follow-up alert. The share-wait alert builds an email
 * body from the current result and score, may copy the video to a shared directory, and opens an
 * email chooser with the video attached.
 */
package com.LORVETRO.YOtm2.UI.Dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.systemTools.FilesManager;
import com.LORVETRO.YOtm2.AppTools.user_report.Report;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.TestRestore;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestResultItem;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragRecord;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragStep2;
import com.LORVETRO.YOtm2.UI.Screens.TriviaScreens.FragTriviaStart;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.enums.DeleteUserError;

import java.io.File;

/**
 * This is Frame alert style 1 with the following layout:
 * - Top icon
 * - Header text
 * - Sub header text (text1)
 * - Text under the sub header (text2- optional)
 * - Back button string text
 * - Next button string text
 *
 */
public class AlertStyle1 extends AlertStyle {
	/**
	 * Message type codes that run from 0 to 13 with no gaps; each one selects a case in setDesign
	 * and, where handled, a case in the Back and Next click switches.
	 */
	public final static int LOW_BATTERY_50 = 0;
	public final static int EXCEED_SPACE_500 = 1;
	public final static int WAIT_TEN_MIN = 2;
	public final static int HANDS_OFF = 3;
	public final static int DELETE_VIDEO = 4;
	public final static int SHARE_VIDEO_CONFIRM = 5;
	public final static int SHARE_VIDEO_WAIT = 6;
	public final static int EXIT_APP = 7;
	public final static int EXIT_TRIVIA = 8;
	public final static int EXIT_PATH_TO_PREGNANCY = 9;
	public final static int EXIT_CONTACT_AN_EXPERT = 10;
	public final static int MOBILE_DATA_ON = 11;
	public final static int RESTORE_TEST = 12;
	public final static int DELETE_ACCOUNT = 13;

	//region ==================== Members ====================
	private static int currentMessage;
	/**
	 * Upper bound used only by the debug alerts-mode arrows, so stepping wraps within types 0 to
	 * 11.
	 */
	private int messageAmount = 12;
	/**
	 * Fixed per instance and read by setDesign, both click listeners and callFragment to choose
	 * content and behaviour.
	 */
	private int messageType;
	private GlobalVarClass GVC = GlobalVarClass.getInstance();
	private ImageView imgIcon1;
	private ImageView imgIcon2;
	private TextView txtTitle;
	private TextView txtMessage1;
	private TextView txtMessage2;
	private ProgressBar progressBar;
	//endregion

	//region ==================== Constructors ====================
	public AlertStyle1() {
		// Reuses the static currentMessage, so this constructor shows whichever type the last
		// constructor given a type stored, or 0 if none has run yet.
		this.messageType = currentMessage;
		this.setStyleType(1);
	}

	public AlertStyle1(int messageType) {
		this.messageType = messageType;
		// Stored in the static field as well, so the no-argument constructor and the alerts-mode
		// arrows can pick up this type later.
		currentMessage = messageType;
		this.setStyleType(1);
	}

	public AlertStyle1(int messageType, String TAG) {
		this.messageType = messageType;
		currentMessage = messageType;
		this.setStyleType(1);
		this.TAG = TAG;
	}
	//endregion

	//region ==================== Button Click Events ====================
	// Handle button clicked.
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// This cast assumes the dialog was opened from MainActivity; any other activity type
			// throws ClassCastException before either button is handled.
			MainActivity mainAct = (MainActivity) dialog.currentActivity;

			int id = v.getId();
			// Back button clicked.
			if (id == R.id.btnBack) {
				FBLog.i(TAG, "Click event: btnBack");
				// The hook runs before the per-type switch, so it sees the dialog still showing.
				// Types with no case here, such as LOW_BATTERY_50, hide the Back button in
				// setDesign.
				onBackButtonClicked();

				switch (messageType) {
				case EXIT_APP:
					dialog.dismiss();
					break;
				case EXIT_TRIVIA:
					dialog.dismiss();
					break;
				case EXIT_PATH_TO_PREGNANCY:
					dialog.dismiss();
					break;
				case EXIT_CONTACT_AN_EXPERT:
					dialog.dismiss();
					break;
				case DELETE_VIDEO:
					dialog.dismiss();
					break;
				case SHARE_VIDEO_CONFIRM:
					dialog.dismiss();
					break;
				case RESTORE_TEST:
					// Back is labelled No for this type, so it cancels the pending test restore
					// before closing.
					TestRestore.cancelRestoreTest(dialog.getContext(), dialog.currentActivity);
					dialog.dismiss();
					break;
				case DELETE_ACCOUNT:
					// For DELETE_ACCOUNT the Back button is labelled Yes in setDesign and starts
					// the deletion. Both buttons are disabled and greyed first so a second tap
					// cannot send a second delete request while the first is pending.
					dialog.btnBack.setEnabled(false);
					dialog.btnBack.setBackgroundColor(dialog.getResColor(R.color.BUTTON_LIGHT_GRAY));
					dialog.btnBack.setTextColor(Color.GRAY);
					dialog.btnNext.setEnabled(false);
					dialog.btnNext.setTextColor(Color.GRAY);
					dialog.btnNext.setBackgroundColor(dialog.getResColor(R.color.BUTTON_DARK_GRAY));
					CopilotManager.deleteUser(new RequestListener<Void, DeleteUserError>() {
						@Override
						public void success(Void response) {
							// The dialog closes on success and on every error. Only a connectivity
							// error also opens a no-connection dialog.
							dialog.dismiss();
						}

						@Override
						public void error(DeleteUserError error) {
							dialog.dismiss();
							if (error == DeleteUserError.ConnectivityError) {
								new CustomBlurDialog()
										.setMessageLayout(R.layout.layout_dialog_login_no_connection, new ViewStub.OnInflateListener() {
											@Override
											public void onInflate(ViewStub stub, View inflated) {
												// Both text views of the inflated no-connection
												// layout are shrunk to fit before it is shown.
												TextView dialg_no_net_txt_ttl = inflated.findViewById(R.id.dialg_no_net_txt_ttl);
												FragGeneralScreen.optimizeOversizeText(dialg_no_net_txt_ttl);
												TextView dialg_no_net_txt_body = inflated.findViewById(R.id.dialg_no_net_txt_body);
												FragGeneralScreen.optimizeOversizeText(dialg_no_net_txt_body);
											}
										})
										.setButtonsText(null, GVC.getCurrentFragment().getResString(R.string.try_again_upper))
										.setOnClickListener(new DialogInterface.OnClickListener() {
											// The try-again button does nothing beyond the
											// dialog's own default handling; it does not resend
											// the delete request.
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// DO NOTHING
											}
										})
										.show();
							}
						}
					});
					break;
				}
			}
			// Next button clicked.
			else if (id == R.id.btnNext) {
				FBLog.i(TAG, "Click event: btnNext");
				// Like Back, the hook fires before the type-specific action. Types with no case,
				// such as MOBILE_DATA_ON, rely on the hook alone.
				onNextButtonClicked();

				switch (messageType) {
				case LOW_BATTERY_50 : {
					// Low battery on OK sends the user back to the home screen and does not just
					// close the alert.
					dialog.callFragment(new FragHome());
					dialog.dismiss();
					break;
				}

				case EXCEED_SPACE_500 : {
					dialog.dismiss();
					break;
				}

				case WAIT_TEN_MIN : {
					// FragStep2 is stored as the previous fragment so that leaving the trivia
					// screen returns to step 2 of the test flow.
					dialog.GVC.setPreviousFragment(new FragStep2());
					dialog.RestorePar = new String[1];
					dialog.RestoreVar = new String[1];
					dialog.RestorePar[0] = "IsRestoreMode";
					dialog.RestoreVar[0] = "true";
					// Writes IsRestoreMode=true into the settings table as one parameter/value
					// pair.
					dialog.Maindb.updateSettingsTable(dialog.RestorePar, dialog.RestoreVar);
					// The SSID is saved to preferences only when one is known, so a null SSID
					// never overwrites an earlier stored value.
					if (GVC.userSSID != null) {
						GVC.putPref("user_ssid", GVC.userSSID);
					}
					dialog.callFragment(new FragTriviaStart());
					dialog.dismiss();// For btnGo
					break;
				}

				case HANDS_OFF : {
					// Next is disabled and greyed before navigating so repeated taps cannot queue
					// more FragRecord transactions.
					dialog.setNextButtonEnabled(false);
					dialog.btnNext.setTextColor(Color.GRAY);
					dialog.callFragment(new FragRecord());
					dialog.dismiss();
					break;
				}

				case DELETE_VIDEO : {
					dialog.dismiss();
					break;
				}

				case SHARE_VIDEO_CONFIRM : {
					dialog.dismiss();
					// The share analytics event fires before the wait alert opens. That alert's
					// setDesign starts the actual share.
					CopilotManager.Event.onBtnShareClicked();
					showAlert(new AlertStyle1(AlertStyle1.SHARE_VIDEO_WAIT, TAG));
					break;
				}

				case EXIT_TRIVIA : {
					dialog.dismiss();
					break;
				}

				case EXIT_PATH_TO_PREGNANCY : {
					dialog.dismiss();
					break;
				}

				case EXIT_CONTACT_AN_EXPERT : {
					dialog.dismiss();
					break;
				}

				case RESTORE_TEST : {
					// Next is labelled Yes for this type, so it restores the saved test before
					// closing.
					TestRestore.restoreTest(dialog.getContext(), dialog.currentActivity);
					dialog.dismiss();
					break;
				}

				case DELETE_ACCOUNT : {
					// Next is labelled No for DELETE_ACCOUNT, so it only closes.
					dialog.dismiss();
					break;
				}
				}
			}

		}
	};

	/**
	 * Debug-only handler attached by initDesign when alertsMode is on. It steps to the previous or
	 * next message type and wraps around. For example, Back on type 0 sets messageType to 12 and
	 * shows type 11, and Next on type 11 sets it to -1 and shows type 0.
	 */
	View.OnClickListener onClickListenerAlertsMode = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.txtBackAlert) {
				dialog.dismiss();
				if (messageType == 0)
					messageType = messageAmount;
				currentMessage = messageType - 1;
				showAlert(new AlertStyle1(currentMessage));
			} else if (id == R.id.txtNextAlert) {
				dialog.dismiss();
				if (messageType == (messageAmount - 1))
					messageType = -1;
				currentMessage = messageType + 1;
				showAlert(new AlertStyle1(currentMessage));
			}
		}
	};

	/**
	 * Makes fragClass the current fragment and swaps it into frame_container. A null argument does
	 * nothing. For DELETE_ACCOUNT it also marks the restore alert as shown and logs a screen load.
	 */
	private void callFragment(FragGeneralScreen fragClass) {

		if (fragClass != null) {
			GVC.setCurrentFragment(fragClass);
			if (messageType == DELETE_ACCOUNT) {
				GVC.isTestRestoreAlertShown = true;
				CopilotManager.Event.screenLoad();
			}
			GVC.getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.frame_container, fragClass)
					.commit();
		}
	}

	/**
	 * Same as callFragment, then records backFrag as the previous fragment. It runs after the
	 * transaction is committed, so the new fragment's setup does not see backFrag.
	 */
	private void callFragmentWithBack(FragGeneralScreen fragClass, FragGeneralScreen backFrag) {
		callFragment(fragClass);
		GVC.setPreviousFragment(backFrag);
	}
	//endregion

	//region ==================== Init / Set Design ====================
	public void initDesign() {
		// Sets the layout before any findViewById, because the view fields below are looked up in
		// it. Every setDesign case then relies on these fields being non-null.
		dialog.setLayout(R.layout.alert_style_1);
		dialog.setCloseButton(false);
		dialog.setAllowBack(true);
		imgIcon1 = (ImageView)dialog.findViewById(R.id.imgIcon1);
		imgIcon2 = (ImageView)dialog.findViewById(R.id.imgIcon2);
		txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
		txtMessage1 = (TextView)dialog.findViewById(R.id.txtMessage1);
		txtMessage2 = (TextView)dialog.findViewById(R.id.txtMessage2);
		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
		// Default state: first icon, title and first message visible; second icon, second message
		// and spinner hidden. Cases in setDesign change only what differs from this.
		imgIcon1.setVisibility(View.VISIBLE);
		imgIcon2.setVisibility(View.GONE);
		txtTitle.setVisibility(View.VISIBLE);
		txtMessage1.setVisibility(View.VISIBLE);
		txtMessage2.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		txtTitle.setTextColor(dialog.GVC.getMainActivity().getResColor("#047bbf"));

		dialog.setNavBackNext(View.VISIBLE);
		// CENTER_HORIZONTAL (1) plus CENTER_VERTICAL (16) gives 17, the same bits as
		// Gravity.CENTER, because the two flags do not overlap.
		dialog.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		dialog.setNavRatio(1, 1);
		// Both buttons start hidden. Each case shows a button by giving it a label.
		dialog.setBackButton(View.GONE); // default mode
		dialog.setNextButton(View.GONE);
		dialog.btnBack.setOnClickListener(onClickListener);
		dialog.btnNext.setOnClickListener(onClickListener);

		if (dialog.GVC.debug.alertsMode) {
			dialog.txtBackAlert.setOnClickListener(onClickListenerAlertsMode);
			dialog.txtNextAlert.setOnClickListener(onClickListenerAlertsMode);
		}

	}

	/**
	 * Entry point for building the alert. It resets the views through initDesign, then applies the
	 * case for messageType. A type outside 0 to 13 keeps the initDesign defaults with both buttons
	 * hidden.
	 */
	public void setDesign() {
		initDesign();

		switch (messageType) {
		case AlertStyle1.LOW_BATTERY_50:
			setIcon1(R.drawable.icn_alert_low_battery);
			setTitle(R.string.txt_alert_low_battery_50_title);
			setMessage1(R.string.txt_alert_low_battery_50_message);
			dialog.setBackButton(View.GONE);
			dialog.setNextButton(dialog.getResString(R.string.btn_ok));
			// Besides showing the alert, this type and EXCEED_SPACE_500 report an error event to
			// analytics each time the design is built.
			CopilotManager.Event.errorReport(CopilotManager.Event.ErrorType.errorLowBattery);
			break;

		case AlertStyle1.EXCEED_SPACE_500:
			setIcon1(R.drawable.icn_alert_low_storage);
			setTitle(R.string.txt_alert_exceed_space_500_title);
			setMessage1(R.string.txt_alert_exceed_space_500_message);
			dialog.setBackButton(View.GONE);
			dialog.setNextButton(dialog.getResString(R.string.btn_ok));
			CopilotManager.Event.errorReport(CopilotManager.Event.ErrorType.errorNoSpace);
			break;

		case AlertStyle1.WAIT_TEN_MIN:
			setIcon1(R.drawable.icn_alert_bell);
			setTitle(R.string.txt_alert_wait_ten_min_title);

			// Halves the content's left and right padding, keeps the top, and sets the bottom
			// equal to the top. For example, 40/20 on the left and top becomes 20 on each side and
			// 20 at the bottom.
			LinearLayout llContent = (LinearLayout)dialog.findViewById(R.id.scrollView1);
			int leftRightPadding = llContent.getPaddingLeft() / 2;
			int top = llContent.getPaddingTop();
			int bottom = top;
			llContent.setPadding(leftRightPadding, top, leftRightPadding, bottom);

			// A title of up to 40 characters gets one line; a longer one gets two before the size
			// is fitted.
			txtTitle.setMaxLines(txtTitle.getText().length() <= 40 ? 1 : 2);
			FragGeneralScreen.optimizeOversizeText(txtTitle);
			setMessage1(R.string.txt_alert_wait_ten_min_message);
			// A message over 170 characters, for example 200, is allowed 6 lines and has its line
			// breaks turned into spaces to save height. Otherwise it keeps its breaks and gets 4
			// lines.
			if (txtMessage1.getText().length() > 170) {
				txtMessage1.setMaxLines(6);
				txtMessage1.setText(txtMessage1.getText().toString().replaceAll("\n", " "));
			} else
				txtMessage1.setMaxLines(4);
			FragGeneralScreen.optimizeOversizeText(txtMessage1);
			dialog.setBackButton(View.GONE);
			dialog.setNextButton(dialog.getResString(R.string.btn_go));
			txtTitle.setTextColor(dialog.GVC.getMainActivity().getResColor("#F90A16"));
			break;

		case AlertStyle1.HANDS_OFF:
			// This type swaps to the second icon view and fills the message from HTML text looked
			// up by string name.
			imgIcon1.setVisibility(View.GONE);
			imgIcon2.setVisibility(View.VISIBLE);
			setIcon2(R.drawable.icn_alert_like);
			setTitle(R.string.txt_alert_hands_off_title);
			GVC.setViewHtmlText(txtMessage1, "txt_alert_hands_off_message");
			txtMessage1.setLines(3);
			FragGeneralScreen.optimizeOversizeText(txtMessage1);
			dialog.setBackButton(View.GONE);
			dialog.setNextButton(dialog.getResString(R.string.btn_alert_hands_off_next));
			dialog.resetNavRatio();
			break;

		case AlertStyle1.DELETE_VIDEO : {
			setIcon1(R.drawable.icn_alert_delete);
			setTitle(R.string.txt_alert_delete_video_title);
			setMessage1(R.string.txt_alert_delete_video_message);
			dialog.setBackButton(dialog.getResString(R.string.btn_alert_delete_video_back));
			dialog.setNextButton(dialog.getResString(R.string.btn_alert_delete_video_next));
			break;
		}

		case AlertStyle1.SHARE_VIDEO_CONFIRM : {
			setIcon1(R.drawable.icn_alert_share);
			setTitle(R.string.txt_alert_share_video_confirm_title);
			setMessage1(R.string.txt_alert_share_video_confirm_message);
			txtMessage1.setMaxLines(4);
			FragGeneralScreen.optimizeOversizeText(txtMessage1);
			dialog.setBackButton(dialog.getResString(R.string.btn_back));
			dialog.setNextButton(dialog.getResString(R.string.btn_i_agree));
			dialog.setNavRatio(3f, 7f);
			break;
		}

		// Wait alert with a spinner and no usable buttons. System back is disabled, so it closes
		// only through code.
		case AlertStyle1.SHARE_VIDEO_WAIT:	{
			imgIcon1.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			setTitle(R.string.txt_alert_share_video_wait_title);
			setMessage1(R.string.txt_alert_share_video_wait_message);
			dialog.setNavBackNext(View.INVISIBLE);
			dialog.setAllowBack(false);

			// When the main activity next resumes, for example on returning from the chooser, the
			// dialog is dismissed and the listener removes itself so it runs once. Any exception
			// from dismiss is ignored so the removal still happens.
			GVC.getMainActivity().addOnResumeListener(new Runnable() {
				@Override
				public void run() {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
					GVC.getMainActivity().removeOnResumeListener(this);
				}
			});

			FBLog.d(TAG, dialog.getStringPref("fileName", ""));
			String filePath = "";
			// In demo mode the video path comes from the bundled asset for the stored file name.
			// Otherwise it is videosPath joined with that name.
			if (dialog.GVC.getDemoMode()) {
				filePath = dialog.GVC.getVideoAssetUri(dialog.GVC.getVideoAssetDescriptor(dialog.getStringPref("fileName", ""))).getPath();
			} else {
				filePath = dialog.GVC.videosPath + "/" + dialog.getStringPref("fileName", "");
			}

			// below API level 33 the video is copied to the shared dir before sharing
			shareVideo(getShareContent(), filePath, !GVC.isSupportAPI(33));
			dialog.dismiss();

			break;
		}

		case AlertStyle1.EXIT_APP:
			setIcon1(R.drawable.icn_alert_exit);
			setTitle(R.string.txt_alert_exit_app_title);
			setMessage1(R.string.txt_alert_exit_app_message);
			dialog.setBackButton(dialog.getResString(R.string.btn_no));
			dialog.setNextButton(dialog.getResString(R.string.btn_yes));
			break;

		case AlertStyle1.EXIT_TRIVIA:
			setIcon1(R.drawable.icn_alert_exit);
			txtTitle.setVisibility(View.GONE);
			setMessage1(R.string.txt_alert_exit_trivia_message);
			dialog.setBackButton(dialog.getResString(R.string.btn_no));
			dialog.setNextButton(dialog.getResString(R.string.btn_yes));
			break;

		case AlertStyle1.EXIT_PATH_TO_PREGNANCY:
			setIcon1(R.drawable.icn_alert_exit);
			txtTitle.setVisibility(View.GONE);
			setMessage1(R.string.txt_alert_exit_path_to_pregnancy_message);
			dialog.setBackButton(dialog.getResString(R.string.btn_no));
			dialog.setNextButton(dialog.getResString(R.string.btn_yes));
			break;

		case AlertStyle1.EXIT_CONTACT_AN_EXPERT:
			setIcon1(R.drawable.icn_alert_exit);
			txtTitle.setVisibility(View.GONE);
			setMessage1(R.string.txt_alert_exit_contact_an_expert_message);
			dialog.setBackButton(dialog.getResString(R.string.btn_no));
			dialog.setNextButton(dialog.getResString(R.string.btn_yes));
			break;

		case AlertStyle1.MOBILE_DATA_ON:
			imgIcon1.setVisibility(View.GONE);
			imgIcon2.setVisibility(View.GONE);
			txtTitle.setVisibility(View.GONE);
			setMessage1(R.string.txt_alert_mobile_data_on_message);
			dialog.setBackButton(View.GONE);
			dialog.setNextButton(dialog.getResString(R.string.btn_ok));
			break;

		// Restore prompt that cannot be cancelled by back or an outside touch, so the user must
		// answer Yes or No.
		case AlertStyle1.RESTORE_TEST : {
			setIcon1(R.drawable.icn_alert_bell);
			imgIcon2.setVisibility(View.GONE);
			setTitle(R.string.txt_yo_closed_title2);
			txtMessage1.setText(Html.fromHtml(dialog.getResString(R.string.txt_yo_closed_message)));
			dialog.setBackButton(dialog.getResString(R.string.btn_no));
			dialog.setNextButton(dialog.getResString(R.string.btn_yes));

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			//hide main screen content:
			try {
				// Replaces the screen under the dialog with an empty fragment. Any failure of the
				// transaction is ignored, so the alert still opens.
				GVC.getMainActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Fragment()).commit();
			}catch (Exception e){}

			GVC.isRestoreDialogShown = true;
			GVC.isTestRestoreAlertShown = true;
			CopilotManager.Event.screenLoad("TestRestoreDialog");
			dialog.setNavRatio(3.5f, 6.5f);

			break;
		}

		// Buttons are reversed for this type: Back reads Yes and starts the deletion in
		// onClickListener, and Next reads No.
		case AlertStyle1.DELETE_ACCOUNT : {
			imgIcon1.setVisibility(View.GONE);
			imgIcon2.setVisibility(View.GONE);
			String str = dialog.getResString(R.string.are_you_sure);
			// The title is upper-cased only when the app language is English; other languages keep
			// the string as written.
			setTitle(Langs.getLang() == Langs.LangCode.en ? str.toUpperCase() : str);
			txtMessage1.setText(R.string.delete_account_msg);
			dialog.resetNavRatio();
			dialog.setBackButton(dialog.getResString(R.string.btn_yes));
			dialog.setNextButton(dialog.getResString(R.string.btn_no));
			// Adds 40sp of vertical padding above and below the message, converted to pixels.
			txtMessage1.setPadding(0, FragGeneralScreen.spToPx(40), 0, FragGeneralScreen.spToPx(40));
		}
		break;
		}
	}

	private void setIcon1(int resId) {
		imgIcon1.setImageDrawable(dialog.getResDrawable(resId));
	}

	private void setIcon2(int resId) {
		imgIcon2.setImageDrawable(dialog.getResDrawable(resId));
	}

	private void setTitle(int resId) {
		setTitle(dialog.getResString(resId));
	}

	private void setTitle(String title) {
		txtTitle.setText(title);
	}

	private void setMessage1(int resId) {
		setMessage1(dialog.getResString(resId));
	}

	private void setMessage1(String message) {
		txtMessage1.setText(message);
	}

	private void setMessage2(int resId) {
		setMessage2(dialog.getResString(resId));
	}

	private void setMessage2(String message) {
		txtMessage2.setText(message);
	}

	private String getShareContent() {
		String content = dialog.currentActivity.getResources().getString(R.string.txt_analyzing_share_email_content);
		if (TestResultItem.TestResultType == 0) {
			content = content.replace("@msc_range", dialog.currentActivity.getResources().getString(R.string.txt_analyzing_share_email_content_msc_high));
		} else {
			content = content.replace("@msc_range", dialog.currentActivity.getResources().getString(R.string.txt_analyzing_share_email_content_msc_low));
		}

		int score = dialog.GVC.getCurrentYoScore();
		String yoScore = score == 0 ? "<10" : (score == 90 ? "90+" : Integer.toString(score));

		content = content.replace("@yo_score", yoScore);

		return content;
	}
	//endregion

	//region ==================== Private Methods ====================
	private void shareVideo(final String body, final String file, boolean copyFile) {
		FBLog.addTagsToFile("shareVideo");

		final class ShareRunnable {
			public void run(final String body, final String file) {
				// From API 33 a FileProvider content URI is built directly. Below that the file
				// goes through the media scanner, which returns a URI asynchronously.
				if (GVC.isSupportAPI(33)) {
					_run_android_13(body, file);
				} else {
					_run(body, file);
				}
			}

			private void _run(final String body, final String file) {
				FBLog.d("shareVideo", "_run");
				String[] paths = new String[] { file };
				MediaScannerConnection.scanFile(dialog.currentActivity, paths, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
								// A failed scan gives a null URI. It is logged, and the email is
								// still sent, without an attachment URI.
								if (uri == null) {
									FBLog.e("shareVideo", "err failed to generate Uri");
								}
								send(body, uri);
							}
						});
			}

			private void _run_android_13(final String body, final String file) {
				FBLog.d("shareVideo", "_run_android_13");
				File videoFile = new File(file);
				send(body, FileProvider.getUriForFile(dialog.currentActivity,
						GVC.getPackageName() + ".provider", videoFile));
			}

			private void send(final String body, Uri uri) {
				FBLog.d("shareVideo", "attaching file to email: " + uri);

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The mailto selector limits the chooser to email apps while ACTION_SEND still
				// carries the attachment.
				emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, dialog.currentActivity.getResources().getString(R.string.txt_analyzing_share_email_subject));
				emailIntent.putExtra(Intent.EXTRA_TITLE, dialog.currentActivity.getResources().getString(R.string.txt_analyzing_share_email_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, body);
				// Lets the receiving app read the content URI it is given. Without this a
				// FileProvider URI cannot be opened by the email app.
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				dialog.currentActivity.startActivity(
						Intent.createChooser(emailIntent, dialog.currentActivity.getResources().getString(R.string.txt_analyzing_share_header))
				);

				// Closes the wait dialog after the chooser has been launched.
				dialog.dismiss();
			}
		}

		final ShareRunnable shareRunnable = new ShareRunnable();

		if (copyFile) {
			// here to support API levels below 33
			final String shared_video_path = Report.sharedVideosPath + "/" + dialog.getStringPref("fileName", "");
			FilesManager fm = new FilesManager();
			fm.createDirectory(Report.sharedVideosPath);
			// The copy runs only if no file with that name already exists in the shared directory.
			// An existing one is reused as it is.
			if (!fm.isFileExist(shared_video_path)) {
				FBLog.d("shareVideo", "copying video to shared dir: " + shared_video_path);
				fm.threadCopy(file, shared_video_path, new FilesManager.OnFinishedListener() {
					@Override
					public void onFinish(Exception error) {
						if (error != null) {
							FBLog.e("shareVideo", "Couldn't copy the video: " + error.getMessage());
						} else {
							FBLog.d("shareVideo", "video successfully copied");
						}
						// Sharing goes ahead even when the copy failed, still using the shared
						// path. The error is only logged.
						shareRunnable.run(body, shared_video_path);
					}
				});
			} else {
				shareRunnable.run(body, shared_video_path);
			}
		} else {
			FBLog.d("shareVideo", "skip copying file");
			// No copy is made, so the original file path is passed to the share step.
			shareRunnable.run(body, file);
		}
	}

	/**
	 * Reads a string from the private preferences file named after the package, and returns the
	 * given default when the key is missing.
	 */
	public String getStringPref(String key, String value){
		SharedPreferences preferences = GVC.getMainActivity().getSharedPreferences(GVC.getPackageName(), Activity.MODE_PRIVATE);
		return preferences.getString(key, value);
	}
	//endregion
}
