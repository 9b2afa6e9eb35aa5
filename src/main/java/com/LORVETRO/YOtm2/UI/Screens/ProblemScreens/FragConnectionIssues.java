/*
 * Shows the screen that follows a failed camera connection and drives the retry of that
 * connection. Each construction bumps a persisted failure counter and reports it to
 * CopilotManager. In non-demo mode, onStart builds a CameraWifi and a CameraStream test pair: when
 * Wi-Fi reaches the camera, the stream test runs, and success moves on to nextFragment. Failure
 * retries with growing delays and then reopens a fresh copy of this screen. Pressing Next checks
 * permissions and starts the Wi-Fi services, while onPause and onUserLeave stop them. Repeated
 * timeouts reveal a report section.
 */
package com.LORVETRO.YOtm2.UI.Screens.ProblemScreens;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.LORVETRO.YOtm2.AppTools.Utils;
import com.LORVETRO.YOtm2.AppTools.camera.CameraStream;
import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextViewLink;
import com.LORVETRO.YOtm2.UI.CustomViews.ViewLinkAction;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragLocationPopupDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragRecord;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragStep5;

import org.json.JSONObject;

public class FragConnectionIssues extends FragGeneralScreen {

    /**
     * Preference key under which the failure counter survives across screens and app runs.
     */
    private static final String GLOBAL_PREF_NUM_CONNECTION_ISSUES = "num_connection_issues";
    private FragGeneralScreen nextFragment;
    private Button btnReport;
    private CustomTextViewLink txtMessage2, txtMessage3;
    private ProgressBar progressBar;
    private LinearLayout layGPS, layReport;
    private ScrollView scrollView;
    /**
     * Counts problem states since the last onResume; the report section appears once it reaches 2.
     */
    private int timeout_count;
    /**
     * Stream-test attempt number, reset to 1 in each onStart; failures at values 1 to 3 retry, and
     * failure at 4 gives up.
     */
    private int testConnectionTrails = 1;
    /**
     * Set true only after a successful connection, so that later stops keep the link alive when
     * the next screen is FragStep5 or FragRecord.
     */
    private boolean isContinueTesting = false;

    /**
     * Limits the permission request in onStart to the first start of this instance.
     */
    private boolean isFirstTime = true;
    private CameraWifi cameraWifi;
    private CameraStream cameraStreamTest;

    public FragConnectionIssues(FragGeneralScreen nextFragment){
        this.nextFragment = nextFragment;
        init();
    }

    /**
     * Also records prevFragment on nextFragment, which onConnection later passes as the back
     * target when moving forward.
     */
    public FragConnectionIssues(FragGeneralScreen nextFragment, FragGeneralScreen prevFragment){
        this.nextFragment = nextFragment;
        nextFragment.prevFragment = prevFragment;
        init();
    }

    /**
     * Runs on every construction, including the fresh copy made after retries give up: a stored 2
     * becomes 3, which is reported and written back.
     */
    private void init(){
        int numConnectionIssues = getGlobalCurrentNumConnectionIssues();
        ++numConnectionIssues;
        CopilotManager.Event.NumConnectionFailures(numConnectionIssues);
        setGlobalCurrentNumConnectionIssues(numConnectionIssues);
    }

    /**
     * Adds a location popup decorator; when GPS is off, the GPS section is shown with a link whose
     * action turns GPS on.
     */
    @Override
    protected FragmentDecorator decorate(FragmentDecorator decorator) {
        return super.decorate(decorator)
                .decorate(new FragLocationPopupDecorator() {
                    @Override
                    protected void onLocationStatusChanged(boolean bGPSisOn) {
                        if(bGPSisOn){
                            layGPS.setVisibility(View.GONE);
                        }else{
                            layGPS.setVisibility(View.VISIBLE);

                            String text3 = getResString(R.string.txt_connection_issues_message_3) + "\n" +
                                    getResString(R.string.txt_connection_issues_message_3_link);
                            txtMessage3.setText(text3);
                            txtMessage3.addLink(getResString(R.string.txt_connection_issues_message_3_link), new ViewLinkAction() {
                                @Override
                                public void run() {
                                    gpsUtils.turnGPSOn();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports the failed connection and disconnect each time the view is built.
        CopilotManager.Event.thingConnectionFailed("");
        CopilotManager.Event.thingDisconnected();
        // Layout and click listener are configured before super.onCreateView, which returns the
        // root view that all lookups below search.
        setLayoutID(R.layout.fragment_connection_issues);
        setOnClickListener(onClickListener);

        rootView = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(getResString(R.string.scrn_connection_issues));
        // The back button reads Home instead of Back when the previous screen is FragHome.
        int btnBackText = R.string.btn_back;
        if (prevFragment != null) {
            FBLog.d(TAG, prevFragment.getName());
            if (prevFragment.getName().equals("FragHome")) {
                btnBackText = R.string.btn_home;
            }
        }
        setBackButton(getResString(btnBackText));
        setNextButton(getResString(R.string.btn_connection_issues_next));

        scrollView = rootView.findViewById(R.id.scrollView);
        txtMessage2 = rootView.findViewById(R.id.txtMessage2);
        txtMessage3 = rootView.findViewById(R.id.txtMessage3);
        progressBar = rootView.findViewById(R.id.progressBar);
        layGPS = rootView.findViewById(R.id.layGPS);
        layReport = rootView.findViewById(R.id.layReport);
        btnReport = rootView.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(onClickListener);

        enableMenu(false);

        String text2 = getResString(R.string.txt_connection_issues_message_2) + "\n" +
                getResString(R.string.txt_connection_issues_message_2_link);
        txtMessage2.setText(text2);
        // The link does nothing in demo mode or before onStart, because cameraWifi is null then.
        txtMessage2.addLink(getResString(R.string.txt_connection_issues_message_2_link), new ViewLinkAction() {
            @Override
            public void run() {
                if(cameraWifi != null) CameraWifi.openWifiSettings();
            }
        });

        // Report, progress and GPS sections all start hidden; the decorator and setProblemState
        // reveal them later.
        layReport.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        layGPS.setVisibility(View.GONE);

        CopilotManager.Event.errorReport(CopilotManager.Event.ErrorType.errorConnectionIssues);
        FBLog.i(TAG, "<- onCreate");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        testConnectionTrails = 1;

        if(!GVC.getDemoMode()) {
            // TEST mode stream whose callbacks decide between moving on and retrying.
            cameraStreamTest = new CameraStream(this, CameraStream.Mode.TEST) {
                @Override
                protected void onConnectionSuccess(JSONObject data) {
                    FBLog.d(TAG, "-> onConnectionSuccess");
                    onConnection();
                }

                @Override
                protected void onConnectionFailure(String error) {
                    FBLog.d(TAG, "-> onConnectionFailure");

                    // Retry with a growing delay, then reopen this screen
                    if(testConnectionTrails < 4){
                        SystemClock.sleep(testConnectionTrails*4000);
                        cameraWifi.enableBindNetwork();
                        cameraStreamTest.testConnection();
                        testConnectionTrails ++;
                    }else{
                        // After the fourth failure, replaces this screen with a new instance
                        // through the one-argument constructor, which increments the failure
                        // counter again.
                        callFragmentWithBack(new FragConnectionIssues(nextFragment), prevFragment);
                    }
                }
            };

            cameraWifi =  new CameraWifi(this) {
                @Override
                public void onCameraConnected() {
                    super.onCameraConnected();
                    FBLog.d(TAG, "-> onCameraConnected");
                    cameraStreamTest.testConnection();
                }

                @Override
                public void onCameraTimeoutExpired() {
                    FBLog.d(TAG, "-> onCameraTimeoutExpired");
                    // On Android 10 and later, services are stopped here as well as inside
                    // setProblemState.
                    if(GVC.isSupportAPI(Build.VERSION_CODES.Q)) cameraWifi.stopServices(true);
                    setProblemState();
                }

                @Override
                protected void onWifi10Available() {
                    // The Android 10 Wi-Fi path starts the stream test as soon as the network is
                    // available.
                    cameraStreamTest.testConnection();
                }

                @Override
                protected void onWifi10Unavailable() {
                    FBLog.d(TAG, "-> onWifi10Unavailable");
                    cameraWifi.stopServices(false);

                    // Skipped when no activity is attached, since setInitialState needs it to
                    // reach the UI thread.
                    if(getMainActivity() != null) {
                        getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setInitialState();
                            }
                        });
                    }
                }
            };
            // Status checks give up after 120 counts; the retry count is set only on Android 10
            // and later.
            cameraWifi.setStatusCheckCountTimeout(120);
            if(GVC.isSupportAPI(Build.VERSION_CODES.Q))
                cameraWifi.setStatusCheckCountRetry(120);

            cameraWifi.turnWifiOn();
        }
        if(!GVC.getDemoMode() && isFirstTime) {
            // Result ignored here; onNextClicked checks permissions again before connecting.
            Utils.hasExternalMemoryAndCameraPermissions(getMainActivity(), Utils.PermissionType.ALL, false);
            isFirstTime = false;
        }
    }

    @Override
    public void onResume() {
        FBLog.i(TAG, "-> onResume");
        super.onResume();

        // Each resume clears the progress state, the timeout tally and the success flag.
        setInitialState();
        timeout_count = 0;
        isContinueTesting = false;
        FBLog.i(TAG, "<- onResume");
    }

    @Override
    public void onPause() {
        FBLog.i(TAG, "-> onPause");
        super.onPause();

        // Stops Wi-Fi work whenever the screen leaves the foreground.
        stopWifiServices();
        FBLog.i(TAG, "<-  onPause");
    }

    @Override
    public void onNextFragmentCalled(FragGeneralScreen fragAfterNext) {
        super.onNextFragmentCalled(fragAfterNext);
    }

    @Override
    public boolean onUserLeave(){
        boolean res = super.onUserLeave();
        stopWifiServices();
        return res;
    }

    /**
     * Shows progress and greys out Next while connecting; demo mode skips Wi-Fi and succeeds at
     * once.
     */
    private void setConnectState(){
        layReport.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        setNextButtonDisabledGrey(true);

        if(!GVC.getDemoMode()) {
            cameraWifi.startServices();
        }else{
            onConnection();
        }
    }

    /**
     * Goes through runOnUiThread so that Wi-Fi callbacks and lifecycle methods can both call it.
     */
    private void setInitialState(){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNextButtonDisabledGrey(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The first timeout only re-enables Next; the second and later also reveal the report section.
     */
    private void setProblemState(){
        setNextButtonDisabledGrey(false);
        progressBar.setVisibility(View.GONE);
        CopilotManager.Event.thingConnectionFailed("");
        CopilotManager.Event.thingDisconnected();

        timeout_count++;
        if(timeout_count >= 2){
            layReport.setVisibility(View.VISIBLE);

            // Posted so the scroll runs after the newly visible report section has been laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
        if(!GVC.getDemoMode()) {
            cameraWifi.stopServices(true);
        }
    }

    private void onConnection(){
        // Ignores success callbacks that arrive after another screen has taken over.
        if(!GVC.isCurrentFragment(this)) return;
        FBLog.d(TAG, "-> onConnection");

        stopWifiServices();

        // Set after the stop above, so only later stops, such as from onPause, see the flag and
        // keep services running for FragStep5 or FragRecord.
        isContinueTesting = true;
        callFragmentWithBack(nextFragment, nextFragment.prevFragment);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Only the report button is handled; other views routed here do nothing.
            switch (view.getId()){
                case R.id.btnReport:
                    callFragmentWithBack(new FragReportingAProblem());
                    break;
            }
        }
    };


    @Override
    public void onNextClicked() {
        if(Utils.hasExternalMemoryAndCameraPermissions(getMainActivity(), Utils.PermissionType.ALL, false)){
            setConnectState();
        }
    }

    @Override
    public void onBackClicked() {
        // Repoints nextFragment at the previous screen before leaving, so the instanceof check in
        // any later stopWifiServicesShort tests that screen.
        nextFragment = GVC.getPreviousFragment();
        super.onBackClicked();
    }

    private void stopWifiServices(){
        FBLog.i(TAG, "-> stopWifiServices");
        if(!GVC.getDemoMode() && cameraWifi != null) {
            FBLog._d(TAG, "\tCameraWifi.isWifi10PopupShown: " + cameraWifi.isWifi10PopupShown());
            FBLog._d(TAG, "\tisServicesActive: " + cameraWifi.isServicesActive());
            // On Android 10 and later, services are left running while the Wi-Fi popup is shown.
            if(GVC.isSupportAPI(Build.VERSION_CODES.Q)){
                if(!cameraWifi.isWifi10PopupShown()) stopWifiServicesShort();
            }else{
                stopWifiServicesShort();
            }
        }
        // The UI is reset in every mode, even when no services were stopped.
        setInitialState();
    }

    private void stopWifiServicesShort(){
        // Keeps the connection, with stopServices(false), only after success toward FragStep5 or
        // FragRecord; otherwise stops fully, and only if services are active.
        if((nextFragment instanceof FragStep5 || nextFragment instanceof FragRecord) && isContinueTesting ) {
            cameraWifi.stopServices(false);
        }else{
            if(cameraWifi.isServicesActive()) cameraWifi.stopServices(true);
        }
    }

    //-------------------------------------------------------------------------
    // - getGlobalCurrentNumConnectionIssues
    public static int getGlobalCurrentNumConnectionIssues() {
        // Returns 0 when nothing has been stored yet.
        return FragGeneralScreen.getIntPref(GLOBAL_PREF_NUM_CONNECTION_ISSUES, 0);
    }
    public static void setGlobalCurrentNumConnectionIssues(int count) {
        FragGeneralScreen.putPref(GLOBAL_PREF_NUM_CONNECTION_ISSUES, count);
    }
    //-------------------------------------------------------------------------
    // - resetGlobalCurrentNumConnectionIssues
    public static void resetGlobalCurrentNumConnectionIssues() {
        // After a reset, the next construction of this screen reports and stores 1.
        setGlobalCurrentNumConnectionIssues(0);
    }
}
