/*
 * Presents a problem-report form (email, message, agreement checkbox and an optional manufacturing
 * date) and submits it as a Report. onCreateView calls createComponents to find the views and then
 * setListeners to wire them. Text watchers and checkbox toggles update four boolean flags, and
 * updateNextButtonState reads those flags. onNextClicked runs sendReport, which checks the
 * network, fills the Report and starts it; the Report's callbacks move the screen through
 * setStatusLayout. The chosen date is kept as a preference string in DATE_PROPERTY_PATTERN and
 * read back by getMfgDate, both for the button label and for the report.
 */
package com.LORVETRO.YOtm2.UI.Screens.ProblemScreens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.user_report.Report;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomEditText;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomScrollView;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextViewLink;
import com.LORVETRO.YOtm2.UI.CustomViews.ViewLinkAction;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.ibotta.android.support.pickerdialogs.SupportedDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FragReportingAProblem extends FragGeneralScreen {

	/**
	 * Hex colour strings passed to getResColor for the status header: YELLOW for NO_INTERNET and
	 * PROBLEM, BLUE for COMPLETE.
	 */
	private static class CustomTextColor{
		public static final String BLUE					= "#87f8ec"	;
		public static final String YELLOW			 			= "#ffe400"	;
	}
	
	/**
	 * States of the status area below the form; setStatusLayout maps each one to view visibility
	 * and button state.
	 */
	private static enum StatusLayout { EMPTY, PROGRESS_BAR, NO_INTERNET, PROBLEM, COMPLETE };
	
	/**
	 * Preference key for the last chosen manufacturing date, stored in DATE_PROPERTY_PATTERN;
	 * DATE_WIDGET_PATTERN is used only for the date button's label.
	 */
	public static final String PROPERTY_NAME_DEFAULT_DATE = "defaultMFGDate";
	public static final String DATE_PROPERTY_PATTERN = "dd/MM/yyyy";
	public static final String DATE_WIDGET_PATTERN = "dd MMM yyyy";
	
	private InputMethodManager inputMethodManager;
	
	private CustomScrollView sllMain;
	
	private FrameLayout layHeaderCard, layStatus;
	private LinearLayout layInfoCard, layAgree, layNoBoxDate;
	private LinearLayout layNotification, layProgressBar;
	private TextView txtNotificationHeader; 
	private CustomTextViewLink txtNotificationMessage, headerText;
	/**
	 * Text size in pixels, captured in createComponents. setStatusLayout restores it on every
	 * state change, so a shrink applied for NO_INTERNET does not carry into later states.
	 */
	private float txtNotificationMessageDefSize;
	private Space spcStatus;
	
	private Button btnDatePicker, btnDateInfo;
	private ImageView imgVAgree, imgVNoYoBox, imgNotificationIcon;
	
	private CameraWifi cameraWifi;
	
	/**
	 * Starts as null so that the first setStatusLayout(EMPTY) call is not skipped by the equality
	 * check.
	 */
	private StatusLayout currentLayoutStatus = null;
	
	private boolean isEmailInserted = false;
	private boolean isMessageInserted = false;
	private boolean isAgreeCheckboxChecked = false;
	/**
	 * True means the user ticked the "no box" option, so sendReport attaches no date.
	 */
	private boolean isNoDateCheckboxChecked = false;
		
	private SupportedDatePickerDialog datePickerDialog;
	
	private Dialog boxInfoDialog;
	
	private CustomEditText editEmail, editUserMessage;
		
	/**
	 * Shared by the header card, info card, status area and spacer, and also called directly from
	 * onNextClicked. The dialog fields stay null until their dialogs are first opened, so each
	 * dismiss is wrapped in its own try; the resulting NullPointerException is swallowed and the
	 * other dismiss still runs.
	 */
	OnClickListener onBackgroundClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			closeKeyboard();
			sllMain.clearFocus();
			
			try { boxInfoDialog.dismiss(); } catch (Exception e) {};
			try { datePickerDialog.dismiss(); } catch (Exception e) {};
		}
	};
	
	
	/**
	 * While the message field has focus, it gets a 400 px minimum height. The email field shares
	 * this listener, but the id check leaves it unchanged.
	 */
	OnFocusChangeListener onTextFieldFocusChangedListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			
			if(view.getId() == R.id.editUserMessage) {
				view.setMinimumHeight(hasFocus ? 400 : 0);
			}
		}
	};
	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		// rootView comes from the superclass call. createComponents and setListeners dereference
		// it and the views found through it, so they must run after that call.
		setLayoutID(R.layout.fragment_reporting_a_problem);
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		setTitle(getResString(R.string.scrn_reporting_a_problem));
		
		headerText = (CustomTextViewLink)rootView.findViewById(R.id.reporting_a_problem_header_text);
		headerText.setText(GVC.getHtmlString("txt_reporting_a_problem_description"), (Runnable) null);
		
		optimizeOversizeText((TextView)rootView.findViewById(R.id.txt_form_title));
		
		setButtonsIntroState(true);
		
		createComponents();
		
		// The email is prefilled before setListeners attaches the text watcher, so the watcher
		// does not fire here. isEmailInserted is therefore set by hand, without the EMAIL_ADDRESS
		// check.
		if(GVC.copilotData.isLoggedIn) {
			try {
				editEmail.setText(GVC.copilotData.userEmail);
				isEmailInserted = true;
			} catch(Exception e) { }
		}
		
		setListeners();
		enableMenu(false);
		
		imgVAgree.setVisibility(View.INVISIBLE);
		imgVNoYoBox.setVisibility(View.INVISIBLE);
		
		setStatusLayout(StatusLayout.EMPTY);
		
		cameraWifi = new CameraWifi(this);
				
		// Once the view is laid out, it jumps to the bottom and then animates back to the top over
		// 1000 ms.
		addPostViewEvent(new Runnable() {
			
			@Override
			public void run() {
				sllMain.scrollTo(0, sllMain.getHeight());
				sllMain.post(new Runnable() {
					public void run() {
						sllMain.timedScrollTo(0, 0, 1000);
					}
				});
			}
		});
		
		FBLog.i(TAG, "<- onCreate");
		
		return rootView;
	}
	
	
	/**
	 * True gives the form layout: back, plus a next button whose enabled state comes from the
	 * flags. False is used only for COMPLETE: it hides next and relabels back as continue.
	 */
	private void setButtonsIntroState(boolean pIsIntroState) {
		
		if(pIsIntroState) {
			
			setBackButton(getResString(R.string.btn_back));
			setNextButton(getResString(R.string.btn_reporting_a_problem_next));
			updateNextButtonState();
			
		} else {
			
			setNextButton(View.GONE);
			setBackButton(getResString(R.string.btn_continue));
		}
	}


	@Override
	public void onPause() {
		FBLog.i(TAG, "-> onPause");
		super.onPause();
		
		closeKeyboard();
		
		FBLog.i(TAG, "<- onPause");
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
		
	@Override
	public void onResume(){
		super.onResume();
	}
	
	
	private void createComponents() {
		
		inputMethodManager = (InputMethodManager)getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		sllMain = (CustomScrollView)rootView.findViewById(R.id.sllMain);

		layHeaderCard = (FrameLayout)rootView.findViewById(R.id.layHeaderCard);
		layHeaderCard.setOnClickListener(onBackgroundClickListener);
		layInfoCard = (LinearLayout)rootView.findViewById(R.id.layInfoCard);
		layInfoCard.setOnClickListener(onBackgroundClickListener);
		editEmail = (CustomEditText)rootView.findViewById(R.id.editEmail);
		editUserMessage = (CustomEditText)rootView.findViewById(R.id.editUserMessage);
		editUserMessage.setTouchScrollingEnabled(true);
		
		layAgree = (LinearLayout)rootView.findViewById(R.id.layAgree);
		
		imgVAgree = (ImageView)rootView.findViewById(R.id.imgV_agree);
		
		layNoBoxDate = (LinearLayout)rootView.findViewById(R.id.lay_dont_have_yo);
		imgVNoYoBox = (ImageView)rootView.findViewById(R.id.imgV_dont_have_yo);
		
		layStatus = (FrameLayout)rootView.findViewById(R.id.layStatus);
		layStatus.setOnClickListener(onBackgroundClickListener);
		
		layNotification = (LinearLayout)rootView.findViewById(R.id.layNotification);
		layProgressBar = (LinearLayout)rootView.findViewById(R.id.layProgressBar);
		imgNotificationIcon = (ImageView)rootView.findViewById(R.id.imgNotificationIcon);

		txtNotificationHeader = (TextView)rootView.findViewById(R.id.txtNotificationHeader);
		optimizeOversizeText(txtNotificationHeader);

		txtNotificationMessage = (CustomTextViewLink)rootView.findViewById(R.id.txtNotificationMessage);
		txtNotificationMessageDefSize = txtNotificationMessage.getTextSize();
		
		spcStatus = (Space)rootView.findViewById(R.id.spcStatus);
		spcStatus.setOnClickListener(onBackgroundClickListener);
		
		btnDatePicker = (Button)rootView.findViewById(R.id.btn_datePicker);
		btnDateInfo = (Button)rootView.findViewById(R.id.btnDateInfo);
		
		updateDatePicker();
	}
	
	
	private void setListeners() {
		
		editEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence c, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable editable) {
				final String email = editable.toString();
				// The flag tracks whether the whole text is a valid address under Android's
				// EMAIL_ADDRESS pattern, not merely whether it is non-empty.
				isEmailInserted = Patterns.EMAIL_ADDRESS.matcher(email).matches();
				updateNextButtonState();
			}
		});
		
		editUserMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence c, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable editable) {
				final String message = editable.toString();
				isMessageInserted = message.length() > 0;
				updateNextButtonState();
			}
		});
		
		editEmail.setOnFocusChangeListener(onTextFieldFocusChangedListener);
		editUserMessage.setOnFocusChangeListener(onTextFieldFocusChangedListener);

		btnDatePicker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
		
		layAgree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAgreeCheckbox();
			}
		});
		
		layNoBoxDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDateCheckbox();
			}
		});
		
		btnDateInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showYoBoxImg();
			}
		});
	}
	
	
	/**
	 * Next requires a valid email, a non-empty message and the agreement tick. The date is never
	 * required.
	 */
	private void updateNextButtonState() {
		
		setNextButtonEnabled(isEmailInserted && isMessageInserted && isAgreeCheckboxChecked);
	}
	
	
	/**
	 * The UI is set from the old flag value before the flag flips. Starting unchecked (false), the
	 * tick mark becomes visible and both date buttons are disabled and faded to 0.4; the flag then
	 * becomes true. A second click reverses every step.
	 */
	private void toggleDateCheckbox() {
		
		imgVNoYoBox.setVisibility(isNoDateCheckboxChecked ? View.INVISIBLE : View.VISIBLE);
		
		final Button[] buttons = { btnDatePicker, btnDateInfo };
		
		for(Button button : buttons) {
			
			button.setEnabled(isNoDateCheckboxChecked);
			button.setAlpha(isNoDateCheckboxChecked ? 1 : 0.4f);
		}
		
		isNoDateCheckboxChecked = !isNoDateCheckboxChecked;
	}
	
	
	private void toggleAgreeCheckbox() {
		
		imgVAgree.setVisibility(isAgreeCheckboxChecked ? View.INVISIBLE : View.VISIBLE);
		isAgreeCheckboxChecked = !isAgreeCheckboxChecked;
		
		updateNextButtonState();
	}
	
	
	/**
	 * Every call first resets the shared views to a baseline (status shown, spacer gone,
	 * notification shown, progress hidden, back enabled), then applies the changes for the given
	 * state. A call with the current state does nothing.
	 */
	private void setStatusLayout(StatusLayout pStatus) {
		
		if(pStatus == currentLayoutStatus) {
			return;
		}
		
		currentLayoutStatus = pStatus;
		
		layStatus.setVisibility(View.VISIBLE);
		spcStatus.setVisibility(View.GONE);
		layNotification.setVisibility(View.VISIBLE);
		layProgressBar.setVisibility(View.INVISIBLE);
		
		setBackButtonEnabled(true);
		
		// setButtonsIntroState recalculates next from the form flags. The cases below then
		// override it: PROGRESS_BAR disables it, and NO_INTERNET and PROBLEM force it on so that
		// pressing next calls sendReport again.
		setButtonsIntroState(pStatus != StatusLayout.COMPLETE);
		
		// The form stays editable only in EMPTY, which prevents edits while a report is in flight
		// or after a result is shown.
		setInfoCardEnabled(pStatus == StatusLayout.EMPTY);
		
		clearAutoSizeText(txtNotificationMessage);
		txtNotificationMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtNotificationMessageDefSize);
		
		switch(pStatus) {
			
			case EMPTY:
				
				layStatus.setVisibility(View.GONE);
				spcStatus.setVisibility(View.VISIBLE);
				
				break;
				
			case PROGRESS_BAR:
				
				layNotification.setVisibility(View.INVISIBLE);
				layProgressBar.setVisibility(View.VISIBLE);
				setBackButtonEnabled(false);
				setNextButtonEnabled(false);
				
				break;
				
			case NO_INTERNET:
				
				imgNotificationIcon.setImageDrawable(getResDrawable(R.drawable.png_reporting_a_problem_no_internet));
				txtNotificationHeader.setText(getResString(R.string.txt_reporting_a_problem_header_no_internet));
				txtNotificationHeader.setTextColor(getResColor(CustomTextColor.YELLOW));
				txtNotificationMessage.setText(GVC.getHtmlString("txt_reporting_a_problem_message_no_internet"));
				optimizeOversizeText(txtNotificationMessage, 12.0f);
				// A network_settings tag in the message text opens Wi-Fi settings when tapped.
				// cameraWifi is set in onCreateView before any state other than EMPTY can appear.
				txtNotificationMessage.addCustomTagAction("network_settings", new ViewLinkAction() {
					
					@Override
					public void run() {
						
						if(cameraWifi != null) {
							CameraWifi.openWifiSettings();
						}
					}
				});
				txtNotificationMessage.setupOriginalLinks(null, true);
				setNextButtonEnabled(true);
				
				break;
				
			case PROBLEM:
				
				imgNotificationIcon.setImageDrawable(getResDrawable(R.drawable.png_reporting_a_problem_problem));
				txtNotificationHeader.setText(getResString(R.string.txt_reporting_a_problem_header_problem));
				txtNotificationHeader.setTextColor(getResColor(CustomTextColor.YELLOW));
				txtNotificationMessage.setText(getResString(R.string.txt_reporting_a_problem_message_problem));
				setNextButtonEnabled(true);
				
				break;
				
			case COMPLETE:
				
				imgNotificationIcon.setImageDrawable(getResDrawable(R.drawable.png_reporting_a_problem_complete));
				txtNotificationHeader.setText(getResString(R.string.txt_reporting_a_problem_header_complete));
				txtNotificationHeader.setTextColor(getResColor(CustomTextColor.BLUE));
				txtNotificationMessage.setText(getResString(R.string.txt_reporting_a_problem_message_complete));
				
				break;
		}
		
		// The 100 ms delay lets the new state lay out before the scroll to the bottom brings the
		// status area into view; any exception from the scroll is ignored.
		sllMain.postDelayed(new Runnable() {
			public void run() {
				try {
					sllMain.smoothScrollTo(0, sllMain.getHeight());
				} catch(Exception e) {}
			}
		}, 100);
	}
	
	
	/**
	 * Used by the Report callbacks, which may run off the main thread; passing true hands the
	 * state change to the activity's UI thread.
	 */
	private void setStatusLayout(final StatusLayout pStatus, boolean onUiThread) {
		
		if(onUiThread) {
			
			getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setStatusLayout(pStatus);
				}
			});
			
		} else {
			
			setStatusLayout(pStatus);
		}
	}
	
	
	/**
	 * Faded views use alpha 0.4. layNoBoxDate is disabled together with the rest but keeps its
	 * alpha.
	 */
	private void setInfoCardEnabled(boolean isEnabled) {
		final float ENABLED_ALPHA = 1, DISABLED_ALPHA = 0.4f;
		
		float alpha = isEnabled ? ENABLED_ALPHA : DISABLED_ALPHA;
		layInfoCard.setAlpha(alpha);
		layHeaderCard.setAlpha(alpha);
		layAgree.setAlpha(alpha);
		
		editEmail.setEnabled(isEnabled);
		editUserMessage.setEnabled(isEnabled);
		layAgree.setEnabled(isEnabled);
		layNoBoxDate.setEnabled(isEnabled);
		btnDatePicker.setEnabled(isEnabled);
		
		btnDateInfo.setEnabled(isEnabled);
	}
	
	
	private void sendReport() {
		
		// Both a Wi-Fi issue and a general failure show PROBLEM, and success shows COMPLETE; each
		// change is posted to the UI thread.
		Report report = new Report(getMainActivity()) {
			
			@Override
			protected void onReportSent() {
				super.onReportSent();
		    	setStatusLayout(StatusLayout.COMPLETE, true);
			}
			
			@Override
			protected void onWifiConnectionIssue() {
				super.onWifiConnectionIssue();
		    	setStatusLayout(StatusLayout.PROBLEM, true);
			}
			
			@Override
			protected void onFailure() {
				super.onFailure();
		    	setStatusLayout(StatusLayout.PROBLEM, true);
			}
		};
		
		// Without a network nothing is collected or sent, and the screen shows NO_INTERNET.
		if(!report.isNetworkAvailable()) {
			setStatusLayout(StatusLayout.NO_INTERNET);
			return;
		}
		
		setStatusLayout(StatusLayout.PROGRESS_BAR);
		
		final String eMail = editEmail.getText().toString();
		
		report.setSubject("Reporting a Problem");
		// The requester name is the text before the first @ in the email.
		report.setRequesterName(eMail.split("@")[0]);
		report.setEmail(eMail);
		report.setUserMessage(editUserMessage.getText().toString());
		
		if(!isNoDateCheckboxChecked) {		
			// The stored date is sent in DATE_PROPERTY_PATTERN; if no date was ever stored,
			// getMfgDate returns today's date.
			report.setMfgDate(getMfgDate(DATE_PROPERTY_PATTERN));
		}
		
		report.setDeviceModel(Build.MODEL);
		report.setPlatform("Android");
		
		// These calls run in this order and end with sendOnZipReady. The outcome arrives later
		// through the overridden callbacks above.
		report.scanFiles();
		report.collectData();
		report.compress();
		report.sendOnZipReady();
	}
	
	
	@Override
	public void onNextClicked() {
		
		// Closes the keyboard and any open dialog before sending; the handler ignores the view it
		// is given.
		onBackgroundClickListener.onClick(btnNext);
		
		CopilotManager.Event.errorReport(CopilotManager.Event.ErrorType.errorReported);
		sendReport();
	}
	
	
	private void openKeyBoard(View view) {
		
		if(view == null) {
			return;
		}
		
		inputMethodManager.showSoftInput(view, 0);
	}
	
	
	private void closeKeyboard() {
		
		// Uses the root view's window token, so the keyboard closes whichever field has focus.
		inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}
	
	
	/**
	 * The picker opens on the stored date. If the preference is empty or cannot be parsed, the
	 * exception is ignored and the calendar stays at the current date. The picker shows spinners
	 * only, with no calendar view.
	 */
	private void showDatePickerDialog() {
		
		final String propertyDate = GVC.getStringPref(PROPERTY_NAME_DEFAULT_DATE, "");
		
		final Calendar calendar = Calendar.getInstance();
	    final SimpleDateFormat formatter = new SimpleDateFormat(DATE_PROPERTY_PATTERN);
	    
		try {
			calendar.setTime(formatter.parse(propertyDate));
		} catch(Exception e) {}
		
		datePickerDialog = new SupportedDatePickerDialog(getMainActivity(), new SupportedDatePickerDialog.OnDateSetListener() {				
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				final Calendar mfgCalendar = new GregorianCalendar(year, month, day);
				updateDatePicker(mfgCalendar);
			}
		}, calendar);
		
		datePickerDialog.getDatePicker().setSpinnersShown(true);
		datePickerDialog.getDatePicker().setCalendarViewShown(false);
		datePickerDialog.show();
	}
	
	
	/**
	 * Saves the picked date in DATE_PROPERTY_PATTERN, then refreshes the button label through the
	 * no-argument overload, which reads the preference back.
	 */
	private void updateDatePicker(Calendar mfgCalendar) {
		
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_PROPERTY_PATTERN);
	    formatter.setCalendar(mfgCalendar);
	    final String mfgDate = formatter.format(mfgCalendar.getTime());
	    GVC.putPref(PROPERTY_NAME_DEFAULT_DATE, mfgDate);
	    updateDatePicker();
	}
	
	

	
	private void updateDatePicker() {
		
		final String formattedMfgDate = getMfgDate(DATE_WIDGET_PATTERN);
		btnDatePicker.setText(formattedMfgDate);
	}
	

	/**
	 * Parses the stored preference, whose default is null. A missing or unparseable value throws
	 * inside the try, so the calendar keeps the current date. applyPattern then switches the same
	 * formatter to the requested pattern; for example, a stored dd/MM/yyyy value is returned as dd
	 * MMM yyyy for the button.
	 */
	private String getMfgDate(String pattern) {
		
		final Calendar calendar = Calendar.getInstance();
		
		SimpleDateFormat propertyFormatter = new SimpleDateFormat(DATE_PROPERTY_PATTERN);
		final String propertyDate = GVC.getStringPref(PROPERTY_NAME_DEFAULT_DATE, null);
		propertyFormatter.setCalendar(calendar);
		
		try {
			calendar.setTime(propertyFormatter.parse(propertyDate));
		} catch(Exception e) {}
		
		propertyFormatter.applyPattern(pattern);
		return propertyFormatter.format(calendar.getTime());
	}
	
	
	/**
	 * Opens a borderless dialog with a transparent background showing the example box label image.
	 * A tap outside the dialog, or any touch the base class does not handle, cancels it. The
	 * instance is stored so that onBackgroundClickListener can dismiss it.
	 */
	private void showYoBoxImg() {
		
		boxInfoDialog = new Dialog(getMainActivity()) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				
				if(!super.onTouchEvent(event)) {
					cancel();
					return true;
				}
				
				return false;
			}
		};
		boxInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = boxInfoDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		boxInfoDialog.setCanceledOnTouchOutside(true);
		
		ImageView imgView = new ImageView(getMainActivity());
		imgView.setImageResource(R.drawable.yo_box_label_example);
		boxInfoDialog.addContentView(imgView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		boxInfoDialog.show();
	}

}
