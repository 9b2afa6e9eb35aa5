/*
 * Shows the screen for a failed slide quality check and makes it firmer as failures repeat. The
 * failure number comes from a counter kept in preferences plus one, or from the constructor. It is
 * restored after recreation, then stored back and reported. initPageNumber maps it to a page.
 * onCreateView then uses that page to choose the message, whether the report button shows, the
 * Next label and the target screen. onNextClicked relies on nextScreen, which is set only in
 * onCreateView.
 */
package com.LORVETRO.YOtm2.UI.Screens.ProblemScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragStep5;

public class FragUnableToTestSlideQC extends FragGeneralScreen {
	private final static String TAG = "FragUnableToTestSlideQC";
	private final static String SCREENLOAD_NAME_PREFIX = "BlackVideo";
	/**
	 * Preference key for the shared slide-QC failure counter, kept apart from FragUnableToTest's
	 * counter.
	 */
	private final static String GLOBAL_PREF_NUM_FAILURES = "num_failures_slide_qc";
	private final static String STATE_NUM_FAILURES = "state_num_failures";

	private AppCompatTextView txtMsg;
	private AppCompatButton btnReportAProblem;
	private FragGeneralScreen nextScreen;

	private int numFailures;
	/**
	 * Page 1 to 3, derived from numFailures in initPageNumber.
	 */
	private int numPage;


	public FragUnableToTestSlideQC() {
		FBLog.addTagsToFile(TAG);
		// With a stored counter of 3 this gives numFailures 4, which maps to page 3.
		this.numFailures = getGlobalCurrentNumFailures() + 1;
	}

	public FragUnableToTestSlideQC(int numFailures) {
		FBLog.addTagsToFile(TAG);
		this.numFailures = numFailures;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The value passed to the constructor is the fallback if the bundle has no saved
			// count.
			this.numFailures = savedInstanceState.getInt(STATE_NUM_FAILURES, this.numFailures);
		}
		initPageNumber();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_NUM_FAILURES, this.numFailures);
	}

	private void initPageNumber() {
		setGlobalCurrentNumFailures(this.numFailures);
		CopilotManager.Event.numBlackVideo(this.numFailures);
		// Values 1 and 2 give page 1 and 3 gives page 2. Every other value, including 0 and
		// negative numbers, gives page 3, because this class has no step that turns 0 into 1.
		switch (this.numFailures) {
			case 1:
			case 2:
				numPage = 1;
				break;
			case 3:
				numPage = 2;
				break;
			default:
				numPage = 3;
		}
		// The reported screen name carries the page, so page 2 is reported as "BlackVideo2".
		CopilotCustomScreenName = SCREENLOAD_NAME_PREFIX + numPage;
		FBLog.d(TAG, "numFailures: " + this.numFailures + " numPage: " + numPage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setLayoutID(R.layout.fragment_unable_to_test_slide_qc);
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setTitle(getResString(R.string.scrn_unable_to_test));
		enableMenu(false);
		setBackButton(View.GONE);

		txtMsg = view.findViewById(R.id.txt_msg);
		btnReportAProblem = view.findViewById(R.id.btn_report_a_problem);

		// Pages 1 and 2 both continue to FragStep5 and differ only in the message and the report
		// button. Page 3 sends the user to FragHome.
		switch (numPage) {
			case 1: // first 2 tries
				txtMsg.setText(getResString(R.string.txt_slide_qc_msg));
				txtMsg.setLines(3);
				btnReportAProblem.setVisibility(View.GONE);
				setNextButton(getResString(R.string.btn_unable_to_test_next));
				nextScreen = new FragStep5();
				break;

			case 2: // try 3
				txtMsg.setLines(1);
				txtMsg.setText(getResString(R.string.txt_unable_to_test_report_message_2));
				btnReportAProblem.setVisibility(View.VISIBLE);
				setNextButton(getResString(R.string.btn_unable_to_test_next));
				nextScreen = new FragStep5();
				break;

			default: // try 4 and above
				txtMsg.setLines(1);
				txtMsg.setText(getResString(R.string.txt_unable_to_test_report_message_2));
				btnReportAProblem.setVisibility(View.VISIBLE);
				setNextButton(getResString(R.string.btn_home));
				nextScreen = new FragHome();
				break;
		}

		setAutoSizeText(txtMsg, 1, 1000, 1);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is attached here because btnReportAProblem is assigned in onCreateView,
		// which runs first.
		btnReportAProblem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callFragment(new FragReportingAProblem());
			}
		});
	}

	@Override
	public void onNextClicked() {
		callFragment(nextScreen);
	}

	/**
	 * Helper functions
	 */

	public static int getGlobalCurrentNumFailures() {
		return FragGeneralScreen.getIntPref(GLOBAL_PREF_NUM_FAILURES, 0);
	}

	public static void setGlobalCurrentNumFailures(int num) {
		FragGeneralScreen.putPref(GLOBAL_PREF_NUM_FAILURES, num);
	}

	/**
	 * After a reset, the next default-constructed screen gets failure 1 and so page 1.
	 */
	public static void resetGlobalCurrentNumFailures() {
		setGlobalCurrentNumFailures(0);
	}

}
