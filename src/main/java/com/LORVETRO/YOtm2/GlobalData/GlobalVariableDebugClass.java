package com.LORVETRO.YOtm2.GlobalData;

import com.LORVETRO.YOtm2.AppTools.user_report.Report;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

/**
 * Debug switches. The constructor overwrites every field, so the initializers below never take
 * effect.
 */
public class GlobalVariableDebugClass {

	public boolean DEBUG_MODE = false;

	/***
	 * Decides if to allow the developers to override any setting, or if to restore all settings to default.
	 */
	public boolean ALLOW_OVERRIDE = true;

	//<editor-fold desc="Overridable GVDC Fields">

	// resetSettings() is called in c'tor, so by default all of these settings are in a disabled state.

	public boolean labMode = false;
	public boolean demoMode = false;
	public boolean analyzingMode = true;
	public String analyzingVideo = Report.sharedVideosPath + "/20200623_144647_208.mp4";
	public boolean videoMode = false;
	public boolean hideVideoPopup = false;
	public boolean skipSteps = false;
	public boolean connectionIssuesJump = false;
	public String pathToPregnancyLinkJump = "https://quiz.example/?step=21&gender=man&age=22&hw=2|165|0|2|56&age-other=false&hw-other=false&tyt=-1&q0=-1&q1=-1&q2=-1&q3=-1&q4=-1&q5=-1&q6=-1&q7=-1&q8=-1&q9=-1&q10=-1&q11=-1&q12=-1&q13=-1&q14=-1&q15=-1&ssrv=false";
	public String userSSID = "Yo2";
	public boolean alertsMode = false;
	public boolean noCamera = false;
	public String moreOnCategory = null;
	public Integer triviaTotalTime = 5000;
	public boolean dismissBatteryAlert = false;
	public boolean dismissSpaceAlert = false;
	public boolean recordLoop = false;

	public boolean alwaysShowWelcomeScreen = false;

	public boolean skipSplash = false;

	public boolean disableFireBaseCrashlytics = false;

	public FragGeneralScreen introFragment = null;

	public boolean enableYODataCenterUploadingTestResult = true;
	public boolean showGlobalLangPicker = false;
	public boolean showPurchaseDialogOnStartTestLongPress = false;

	public Integer triviaQuestionIndexJump = null;

	public boolean alwaysShowCAEWelcomeDialog = false;

	public boolean testToYODataCenterUploading = false;
	public boolean enableDebuggingToastsForYoDataCenter = false;

	// Addresses of the device (its Wi-Fi camera) and the two upload servers. A run can point them
	// elsewhere, e.g. at stand-ins on this machine.
	public String deviceHost = "192.168.0.1";
	public int deviceCommandsPort = 12913;
	public String ticketsServerURL = "https://tickets.example";
	public String dataCenterURL = "https://uploads.example/uploadVideofromTest/";

	//</editor-fold>

	GlobalVariableDebugClass() {

		DEBUG_MODE = false;
		// Forced false before the check below, so overrideSettings does not run whatever the field
		// initializer says.
		ALLOW_OVERRIDE = false;

		resetSettings();

		if (ALLOW_OVERRIDE)
			overrideSettings();
	}

	/**
	 * Runs after resetSettings, so these values replace the defaults.
	 */
	private void overrideSettings() {

		disableFireBaseCrashlytics = true;

		// For intro fragments testing:
		skipSplash = true;
		enableYODataCenterUploadingTestResult = false;
		showPurchaseDialogOnStartTestLongPress = true;
		showGlobalLangPicker = true;
		alwaysShowCAEWelcomeDialog = true;

		// For Y.O data center testing:
		testToYODataCenterUploading = false; // do we want to test the uploading of the test result to Y.O data center?
		enableDebuggingToastsForYoDataCenter = true;
		triviaTotalTime = 10000;

		dismissSpaceAlert = true;
		dismissBatteryAlert = true;
	}

	private void resetSettings() {

		labMode = false;
		demoMode = false;
		analyzingMode = false;
		// Several defaults are null, including analyzingVideo and triviaTotalTime. Unboxing
		// triviaTotalTime would then throw, so readers must check for null.
		analyzingVideo = null;
		videoMode = false;
		hideVideoPopup = false;
		skipSteps = false;
		connectionIssuesJump = false;
		pathToPregnancyLinkJump = null;
		userSSID = "Yo2";
		alertsMode = false;
		noCamera = false;
		moreOnCategory = null;
		triviaTotalTime = null;
		dismissBatteryAlert = false;
		dismissSpaceAlert = false;
		recordLoop = false;

		alwaysShowWelcomeScreen = false;

		skipSplash = false;

		disableFireBaseCrashlytics = false;

		introFragment = null;

		// The only flag left enabled after a reset.
		enableYODataCenterUploadingTestResult = true;

		showGlobalLangPicker = false;

		showPurchaseDialogOnStartTestLongPress = false;

		triviaQuestionIndexJump = null;

		alwaysShowCAEWelcomeDialog = false;

		testToYODataCenterUploading = false;
		enableDebuggingToastsForYoDataCenter = false;

		deviceHost = "192.168.0.1";
		deviceCommandsPort = 12913;
		ticketsServerURL = "https://tickets.example";
		dataCenterURL = "https://uploads.example/uploadVideofromTest/";
	}
}
