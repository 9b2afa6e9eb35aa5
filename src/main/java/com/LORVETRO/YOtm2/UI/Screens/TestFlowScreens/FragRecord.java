/*
 * Runs the timed recording step of a test flow. Outside demo mode it turns wifi on, waits for the
 * camera network, probes the camera with a TEST stream, and only then starts the RECORD stream; in
 * demo mode only the countdown and a DEMO_MODE stream run. onResume arms a countdown and a wifi
 * timeout, while onPause and an incoming call cancel both and send the next resume to a restore
 * dialog instead. Every exit goes through callNextFragment (recording success or countdown end) or
 * callFragConnectionIssues (any failure); both check isExitFragment, so once one has navigated,
 * later calls do nothing.
 */
package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.LORVETRO.YOtm2.AppTools.Utils;
import com.LORVETRO.YOtm2.AppTools.camera.CameraStream;
import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.user_report.Report;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragConnectionIssues;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FragRecord extends FragGeneralScreen {
    private AppCompatTextView tvTimer, txtDoNot, txtYoIsConnected;
    private CameraStream cameraStream;
    private CameraStream cameraStreamTest;
    private CameraWifi cameraWifi;
    private ImageView wifiIndicatorIcon;
    private CountDownTimer countDownTimer;
    private Timer wifiTimeout;

    /**
     * Read by the wifi timeout task as a count of one-second ticks (20000 / 1000 = 20); onResume
     * overwrites it for demo and then lab mode, so lab mode wins when both apply.
     */
    private int RECORD_DELAY_TIME_MS = 20000;// Camera wifi connection timeout: 20 seconds
    private int RECORD_DELAY_TIME_DEMO = 1000;// 1 second if demo mode is on
    private int RECORD_DELAY_TIME_LAB_MODE = 5000;// 5 seconds if running on lab mode
    /**
     * Countdown length handed to CountDownTimer; onResume swaps in the demo value, and the new
     * value persists on this instance.
     */
    private int COUNT_DOWN_TIME = 302 * 1000;// 302 seconds is timer
    private int COUNT_DOWN_TIME_DEMO = 12 * 1000;// 12 seconds if demo mode


    /**
     * Set just before navigating away; blocks every later exit so callbacks arriving late cannot
     * push a second screen.
     */
    private boolean isExitFragment = false;
    /**
     * Once set by the ringing handler, callFragConnectionIssues only navigates when asked to go
     * back to pages.
     */
    private boolean isCallReceived = false;
    private boolean isRecordStopped = false;
    /**
     * Connection probe retry counter, starting at 1 and raised after each retry; nothing shown
     * here resets it.
     */
    private int testConnectionTrails = 1;
    /**
     * While true, onResume, onPause, the ringing handler and callFragConnectionIssues all return
     * early.
     */
    private boolean isRestoreDialog = false;
    private boolean isAppSentToBackground = false;
    /**
     * Marks a pause caused by the wifi popup, so the following resume is not treated as a return
     * from background.
     */
    private boolean wifiPopupRaised = false;
    /**
     * Remaining time from the latest countdown tick; cancelRecord checks it is above zero to flag
     * a recording stopped midway.
     */
    public long TimeToEndInMili = 0L;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FBLog.addTagsToFile(TAG);
        setLayoutID(R.layout.fragment_record);
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        enableMenu(false);
        setTitle(getResString(R.string.scrn_record));
        setBackPressedEnabled(false);

        setNavBackNext(View.GONE);
        // Marks the flow as being in its critical stage and registers FragStep5 as the fragment to
        // restore to.
        putMainDB("IsRestoreMode",false);
        putMainDB("IsCriticalStage",true);
        setRestoredFragment(FragStep5.class);

        if (!GVC.getDemoMode()) {
            // Real recording stream. Success requires both isRecordSuccess and a saved file in
            // callNextFragment, so the flag is set before the camera is disconnected and
            // navigation starts.
            cameraStream = new CameraStream(this, CameraStream.Mode.RECORD) {
                @Override
                protected void onRecordFailure() {
                    FBLog.i("CameraStream", "-> onRecordFailure");
                    super.onRecordFailure();
                    callFragConnectionIssues(false);
                }

                @Override
                protected void onDownloadFailure() {
                    FBLog.i("CameraStream", "-> onDownloadFailure");
                    // A failed download is handled exactly like a failed recording, including the
                    // exit to the issues screen.
                    onRecordFailure();
                }

                @Override
                protected void onRecordSuccess() {
                    FBLog.i("CameraStream", "-> onRecordSuccess");
                    isRecordSuccess = true;
                    cameraWifi.disconnectCamera();
                    callNextFragment();
                }

                @Override
                protected void onRecordFinish() {
                    FBLog.i("CameraStream", "-> onRecordFinish");
                    //Lab mode report
                    boolean isLabMode = getBooleanPref("IsLabMode", false);
                    // The lab report runs only when the IsLabMode preference is set and
                    // GVC.isSupportAPI(33) returns false.
                    if (isLabMode && !GVC.isSupportAPI(33)) {
                        Report report = new Report(FragRecord.this);
                        report.scanFiles();
                        report.pullData();
                    }
                }
            };

            // Probe stream: a successful test connection is what starts the real recording on
            // cameraStream.
            cameraStreamTest = new CameraStream(this, CameraStream.Mode.TEST) {
                @Override
                protected void onConnectionSuccess(JSONObject response) {
                    FBLog.d(TAG, "-> onConnectionSuccess");
                    cameraStream.startRecord();
                }

                @Override
                protected void onConnectionFailure(String error) {
                    FBLog.d(TAG, "-> onConnectionFailure");
                    CopilotManager.Event.getInfoFail();
                    // Retries up to 10 times with a growing pause: 2000 + (trial - 1) * 500 ms, so
                    // trial 1 waits 2000 ms and trial 10 waits 6500 ms, 42500 ms in all.
                    // SystemClock.sleep blocks whichever thread delivers this callback. On the
                    // 11th failure the base handler runs and the screen exits.
                    if (testConnectionTrails <= 10) {
                        /*for each time 500 ms more */
                        int interval = 1000 + 1000 + (testConnectionTrails - 1) * 500;
                        SystemClock.sleep(interval);
                        cameraWifi.enableBindNetwork();
                        cameraStreamTest.testConnection();
                        testConnectionTrails++;
                    } else {
                        super.onConnectionFailure(error);
                        callFragConnectionIssues(false);
                    }
                }
            };

            // Wifi callbacks: a connection cancels the wifi timeout and starts the probe, while
            // losing or regaining the link only toggles the indicator, using the service-thread
            // path.
            cameraWifi = new CameraWifi(this) {
                @Override
                public void onCameraConnected() {
                    FBLog.d(TAG, "-> onCameraConnected");
                    super.onCameraConnected();

                    cancelWifiTimeout();

                    cameraStreamTest.testConnection();
                }

                @Override
                protected void onWifi10Available() {
                    super.onWifi10Available();
                    // An available wifi network is treated as a camera connection, so it also
                    // cancels the timeout and starts the probe.
                    onCameraConnected();
                }

                @Override
                protected void onWifi10Unavailable() {
                    super.onWifi10Unavailable();
                    CopilotManager.Event.thingNotFound();
                }

                @Override
                public void onCameraDisconnected() {
                    FBLog.i(TAG, "-> onCameraDisconnected");
                    super.onCameraDisconnected();
                    callFragConnectionIssues(false);
                }

                @Override
                public void onCameraTimeoutExpired() {
                    super.onCameraTimeoutExpired();
                    CopilotManager.Event.thingNotFound();
                    callFragConnectionIssues(false);
                }

                @Override
                protected void onCameraConnectionLost() {
                    super.onCameraConnectionLost();
                    setWifiIconActivated(false, true);
                }

                @Override
                protected void onCameraConnectionBack() {
                    super.onCameraConnectionBack();
                    setWifiIconActivated(true, true);
                }
            };
            cameraWifi.turnWifiOn();
        } else {
            // Demo stream overrides only the failure path and skips the base handler; success
            // comes from the countdown ending.
            cameraStream = new CameraStream(this, CameraStream.Mode.DEMO_MODE) {
                @Override
                public void onRecordFailure() {
                    FBLog.i("CameraStream", "-> onRecordFailure");
                    callFragConnectionIssues(false);
                }
            };
        }


        initUI();

        // The call listener lives from view creation until onDestroyView, or until
        // callFragConnectionIssues removes it earlier.
        TelephonyMgr = (TelephonyManager) getMainActivity().getSystemService(Context.TELEPHONY_SERVICE);
        TeleListener = new TeleListener();
        TelephonyMgr.listen(TeleListener, PhoneStateListener.LISTEN_CALL_STATE);


        return rootView;
    }

    @Override
    public void onStart() {
        FBLog.i(TAG, "-> onStart");

        GVC.setStoredNumResults(-1);

        super.onStart();
        FBLog.d(TAG, "isAppSentToBackground: " + isAppSentToBackground);
        FBLog.i(TAG, "<- onStart");
    }

    @Override
    public void onResume() {
        FBLog.i(TAG, "-> onResume");

        super.onResume();
        if (isRestoreDialog) {
            FBLog.i(TAG, "\t(cancelled)");
            return;
        }

        // Coming back from background or a call opens the restore dialog instead of restarting. A
        // pause that came from the wifi popup is excluded.
        if (!wifiPopupRaised && (isAppSentToBackground || isCallReceived)) {
            FBLog.i(TAG, "\t(cancelled)");

            activateRestoreMode();
            return;
        }

        if (!GVC.getDemoMode()) {
            // Services are left alone while the wifi popup is up; the timeout is armed either way.
            if (!cameraWifi.isWifi10PopupShown()) {
                cameraWifi.startServices();
            }

            // The timer task reads RECORD_DELAY_TIME_MS on each tick, so the demo and lab
            // overrides set below still apply to this timeout, even though the log line shows the
            // earlier value.
            startWifiTimeout();
        }
        // Flags are reset only after the restore check above, which needs their values from the
        // last pause.
        GVC.setIsRecordUVCStopped(false);
        isRecordStopped = false;
        isExitFragment = false;
        wifiPopupRaised = false;
        isAppSentToBackground = false;

        if (GVC.getDemoMode()) {
            COUNT_DOWN_TIME = COUNT_DOWN_TIME_DEMO;
            RECORD_DELAY_TIME_MS = RECORD_DELAY_TIME_DEMO;
        }

        boolean isLabMode = getBooleanPref("IsLabMode", false);
        if (isLabMode) {
            RECORD_DELAY_TIME_MS = RECORD_DELAY_TIME_LAB_MODE;
        }

        // After this call the countdown still starts; if the call navigated, isExitFragment stops
        // the countdown's own exit later.
        if (!GVC.getDemoMode() && !Utils.arePermissionsGranted(getMainActivity(), Utils.PermissionType.ALL)) {
            callFragConnectionIssues(true);
        }
        runRecordingSession();
        FBLog.i(TAG, "<- onResume");
    }

    @Override
    public void onPause() {
        FBLog.i(TAG, "-> onPause");
        super.onPause();

        // Set before the restore check, so the next onResume opens the restore dialog unless the
        // wifi popup caused this pause.
        isAppSentToBackground = true;
        if (isRestoreDialog) {
            FBLog.i(TAG, "\t(cancelled)");
            super.onPause();
            return;
        }

        if (!GVC.getDemoMode()) {
            // If the wifi popup is what paused the screen, remember it so onResume does not treat
            // this as going to background.
            if (cameraWifi != null && cameraWifi.isWifi10PopupShown()) {
                wifiPopupRaised = true;
            }
        }

        // Stops the countdown and the wifi timeout; onResume builds a fresh countdown rather than
        // resuming this one.
        cancelRecord();


        FBLog.i(TAG, "<- onPause");
    }

    @Override
    public void onStop() {
        FBLog.i(TAG, "-> onStop");
        if (!GVC.getDemoMode() && cameraWifi != null) {
            // On API 29 and above, services stay running while the wifi popup is shown and the
            // pause is marked as popup-caused; otherwise services are stopped.
            if (GVC.isSupportAPI(29)) {
                if (!cameraWifi.isWifi10PopupShown()) {
                    cameraWifi.stopServices(true);
                }else {
                    wifiPopupRaised = true;
                }
            } else {
                cameraWifi.stopServices(true);
            }
        }
        super.onStop();
        FBLog.i(TAG, "<- onStop");
    }

    @Override
    public void onDestroyView() {
        FBLog.d(TAG, "-> onDestroyView");

        FBLog.d(TAG, "disabling call receiver listener");
        TelephonyMgr.listen(TeleListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroyView();

        FBLog.d(TAG, "<- onDestroyView");
    }

    /**
     * Showing the restore dialog also sets isRestoreDialog, which freezes lifecycle handling and
     * exits until something else clears the flag.
     */
    private void activateRestoreMode() {
        FBLog.d(TAG, "Activating restore mode");
        isRestoreDialog = true;
        showTestRestoreDialog();
    }

    private void initUI() {
        tvTimer = ((AppCompatTextView) rootView.findViewById(R.id.txtTime));
        txtDoNot = ((AppCompatTextView) rootView.findViewById(R.id.txtDoNot));
        wifiIndicatorIcon = rootView.findViewById(R.id.img_wifi_indicator);
        txtYoIsConnected = rootView.findViewById(R.id.txt_yo_is_connected);
        LinearLayout wrappedLayout = rootView.findViewById(R.id.frag_record_wrapped_layout);
        ImageView recordDMV = rootView.findViewById(R.id.dont);

        setViewHtmlText(txtDoNot, "txt_record_message1");

        AppCompatTextView[] appCompatTextViews = new AppCompatTextView[]{
                txtDoNot, txtYoIsConnected
        };

        for (int i = 0; i < appCompatTextViews.length; i++) {
            setAutoSizeText(appCompatTextViews[i], 1, 1000, 1);
        }

        // Runs synchronously with the indicator on in demo mode, where there is no camera wifi,
        // and off otherwise.
        setWifiIconActivated(GVC.getDemoMode(), false);
    }

    /**
     * Service-thread callers are posted to the UI thread and apply only while the fragment is
     * visible. Both paths apply only while GVC reports FragRecord as the current fragment. The
     * label's visibility is changed only when it differs from the requested state.
     */
    public void setWifiIconActivated(boolean isWifiOn, boolean fromServiceThread) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GVC.getCurrentFragment() instanceof FragRecord) {
                    if (!fromServiceThread || isVisible())
                    {    wifiIndicatorIcon.setImageResource(isWifiOn ? R.drawable.img_wifi_symbol_on : R.drawable.img_wifi_symbol_off);
                        if (isWifiOn != (txtYoIsConnected.getVisibility() == View.VISIBLE))
                            txtYoIsConnected.setVisibility(isWifiOn ? View.VISIBLE : View.INVISIBLE);}
                }
            }
        };
        if (fromServiceThread)
            getMainActivity().runOnUiThread(runnable);
        else runnable.run();
    }


    private void startWifiTimeout() {
        cancelWifiTimeout();
        FBLog.d(TAG, "startWifiTimeout: " + RECORD_DELAY_TIME_MS + " ms");
        wifiTimeout = new Timer();
        // Fires immediately and then every 1000 ms, with intervalSec counting ticks. With 20000
        // ms, ticks 3, 6, …, 18 restart the wifi services on API 29 and above when no camera is
        // connected, no popup is shown and no network request is registered. From tick 20 onward,
        // each tick exits to the issues screen if no camera is connected.
        wifiTimeout.schedule(new TimerTask() {
            public int intervalSec = 0;

            @Override
            public void run() {

                //We don't have the right number of intervals elapsed yet
                if (intervalSec < RECORD_DELAY_TIME_MS / 1000) { //Check after every 3 seconds
                    if (intervalSec % 3 == 0 && intervalSec > 0) {
                        if (GVC.isSupportAPI(29) && !cameraWifi.isYOConnected() && !cameraWifi.isWifi10PopupShown()
                                && !cameraWifi.isRequestNetworkRegistered()) {
                            FBLog.d(TAG, "restarting wifi services");
                            cameraWifi.stopServices(false);
                            cameraWifi.startServices();
                        }
                    }

                    //We reached the right interval and have no YO device connected
                } else {
                    prepareLooper();
                    if (!GVC.getDemoMode() && !cameraWifi.isYOConnected()) {
                        FBLog.e(TAG, "cam wifi connection timeout exceeded");
                        // Keeps firing every second until cancelled; repeated calls are stopped by
                        // isExitFragment.
                        callFragConnectionIssues(false);
                    }

                }

                intervalSec++;
            }
        }, 0, 1000);
    }

    /**
     * wifiTimeout is not cleared after cancel; cancelling a Timer twice has no effect, so repeated
     * calls are harmless.
     */
    private void cancelWifiTimeout() {
        FBLog.d(TAG, "cancelWifiTimeout");
        if (wifiTimeout != null) {
            wifiTimeout.cancel();
            wifiTimeout.purge();
        }
    }

    private void runRecordingSession() {
        FBLog.d(TAG, GVC.getRecordTime() + " " + GVC.getDelayBeforeRecord());
        // Each tick shows one second less than CountDownTimer reports. The format takes minutes
        // and seconds modulo 60: 125500 ms gives 2 minutes and 125 - 120 = 5 seconds, so "2:05".
        countDownTimer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {

            public void onTick(long millisUntilFinished) {
                // cancel() stops later ticks, but this tick still updates the display and the
                // stored remaining time.
                if (isRecordStopped)
                    cancel();
                long timeInMili = millisUntilFinished - 1000;
                GVC.setRemainRecordTime(timeInMili);
                String hms = String.format("%01d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(timeInMili) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMili)),
                        TimeUnit.MILLISECONDS.toSeconds(timeInMili) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMili)));
                TimeToEndInMili = timeInMili;
                if (getMainActivity() != null) {
                    getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            FBLog.d(TAG, "update tv " + hms.trim());
                            tvTimer.setText(hms);
                        }
                    });
                }
            }

            public void onFinish() {
                FBLog.i(TAG, "Time's up");
                // When time runs out, callNextFragment still checks for a saved video, so an
                // unfinished recording goes to the issues screen instead.
                callNextFragment();
            }
        };
        countDownTimer.start();
    }

    private void cancelRecord() {
        FBLog.i(TAG, "-> cancelRecord");

        // Clears the shared static recording flag, which belongs to the CameraStream class rather
        // than to this screen's streams.
        CameraStream.is_recording = false;

        if (countDownTimer != null)
            countDownTimer.cancel();

        cancelWifiTimeout();

        isRecordStopped = true;

        // Flags a stopped recording only if a tick had left time remaining; onResume clears this
        // flag again.
        if (TimeToEndInMili > 0) {
            GVC.setIsRecordUVCStopped(true);
        }
        FBLog.i(TAG, "<- cancelRecord");
    }

    private TeleListener TeleListener;
    private TelephonyManager TelephonyMgr;

    /**
     * Only the ringing state is handled. It records the call even while the restore dialog is
     * open, then stops recording and wifi services and opens the dialog.
     */
    public class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // state==1
                    FBLog.i(TAG, "Phone call receive");

                    isCallReceived = true;
                    if (isRestoreDialog)
                        break;
                    cancelRecord();
                    if (!GVC.getDemoMode() && cameraWifi != null) cameraWifi.stopServices(true);
                    activateRestoreMode();
                    break;
            }
        }
    }

    private void callFragConnectionIssues(boolean isBackToPages) {
        if (!isExitFragment && !isRestoreDialog) {
            // The call listener is removed even when the call guard below prevents navigation.
            TelephonyMgr.listen(TeleListener, PhoneStateListener.LISTEN_NONE);
            if (!isCallReceived || isBackToPages) {
                isExitFragment = true;
                FragGeneralScreen nextFragment2;
                boolean isLabMode = getBooleanPref("IsLabMode", false);
                // After connection issues, lab mode returns to a fresh recording screen and normal
                // mode returns to FragStep5; FragHome is passed alongside.
                if (isLabMode)
                    nextFragment2 = new FragRecord();
                else
                    nextFragment2 = new FragStep5();
                callFragmentWithBack(new FragConnectionIssues(nextFragment2),
                        new FragHome());
            }
        }
    }

    private void callNextFragment() {
        if (!isExitFragment) {
            // Moves on to preview only when the video file exists and the record stream reported
            // success. The debug recordLoop option restarts this screen instead of going to
            // analysis.
            if (CameraStream.isFileExist(CameraStream.fullVidPath) && cameraStream.isRecordSuccess) {
                isExitFragment = true;
                putPref("fileForPreview", CameraStream.fullVidPath);
                if (GVC.debug.recordLoop)
                    callFragment(new FragRecord());
                else
                    callFragment(new FragAnalyzing());
            } else if (GVC.getDemoMode()) {
                isExitFragment = true;
                // Demo mode has no recorded file, so a fixed demo video name is stored for
                // preview.
                putPref("fileForPreview", "vid_demo_high.mp4");
                callFragment(new FragAnalyzing());
            } else {
                FBLog.d(TAG, "A video file has not been saved.");
                callFragConnectionIssues(false);
            }
        }
    }


}
