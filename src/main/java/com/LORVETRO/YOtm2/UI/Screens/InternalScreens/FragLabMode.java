/*
 * Connects to the lab camera over Wi-Fi and hands off to FragLabModeStream once a stream can
 * start. Three anonymous callbacks form a chain: CameraWifi reports the camera connected, which
 * runs a TEST-mode CameraStream check, whose success starts the STREAM-mode CameraStream, whose
 * readiness opens the stream screen. Failures retry ten times with growing sleeps, then fall back
 * to FragConnectionIssues or FragHome. On API 29+, onResume sends the user to Wi-Fi settings until
 * an SSID starting with "Yo2" is joined, then recreates this screen. onPause stops Wi-Fi services
 * and the stream.
 */
package com.LORVETRO.YOtm2.UI.Screens.InternalScreens;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.Utils;
import com.LORVETRO.YOtm2.AppTools.camera.CameraStream;
import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragConnectionIssues;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragRecord;

import org.json.JSONObject;

public class FragLabMode extends FragGeneralScreen {

    /**
     * Set in onPause and cleared in onResume once permissions pass; being static, it reflects
     * whichever instance of this screen ran last.
     */
    public static boolean onPauseCalled = false;

    private AlertStyle alertStyle;
    private boolean isBackButtonClicked = false, isNextButtonClicked = false;
    /**
     * Cap for showWifiSettings: once numWifiDialogAppearance reaches it, the next call goes back
     * instead of opening settings again.
     */
    private final int MAX_WIFI_DIALOG_APPEARANCE = 5;
    /**
     * Counters start at 1 and retry while at most 10, so each path gets ten retries before giving
     * up.
     */
    private int testConnectionTrails = 1, startStreamTrails = 1;
    /**
     * Read only by connectYoCam, which treats its first call differently from later ones.
     */
    private boolean isFirstTime = true;
    private int numWifiDialogAppearance = 0;

    private CameraStream cameraStream;
    private CameraStream cameraStreamTest;
    private CameraWifi cameraWifi;
    private TextView txtSSID;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FBLog.i(TAG, "-> onCreate");
        FBLog.addTagsToFile(TAG);

        setLayoutID(R.layout.fragment_lab_mode);
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getResString(R.string.scrn_lab_mode));
        setBackButton(getResString(R.string.btn_back));
        // In debug no-camera mode Start is usable at once; otherwise it stays disabled with the
        // connecting label.
        if (GVC.debug.noCamera) {
            setNextButtonEnabled(true);
            setNextButton(getResString(R.string.btn_lab_mode_start));
        } else {
            setNextButtonEnabled(false);
            setNextButton(getResString(R.string.btn_lab_mode_connecting));
        }
        setPrevFragment(new FragHome());
        String camSSID = GVC.userSSID;
        // With no SSID, none of the camera objects are created, so cameraWifi stays null and
        // onPause and onResume skip their camera work.
        if (camSSID == null) {
            FBLog.d(TAG, "Camera ssid is null");
            showCustomDialog(17);
        } else {
            FBLog.d(TAG, "Camera ssid is \"" + camSSID + '"');
            txtSSID = rootView.findViewById(R.id.txtSSID);
            txtSSID.setText(camSSID);
            cameraStream = new CameraStream(this, CameraStream.Mode.STREAM) {
                @Override
                public void cameraIsReadyForStreaming() {
                    callFragment(new FragLabModeStream());
                }

                @Override
                protected void onStreamFailure() {
                    // Delay grows 500 ms per trial: trial 1 sleeps 2000 ms, trial 10 sleeps 2000 +
                    // 9 * 500 = 6500 ms; the eleventh failure shows a toast and goes home.
                    if (startStreamTrails <= 10) {
                        SystemClock.sleep(2000 + (startStreamTrails - 1) * 500);
                        startStreamTrails++;
                    } else {
                        showLongToast(R.string.toast_lab_mode_stream_failed);
                        callFragment(new FragHome());
                    }
                }

                @Override
                protected void onStreamBusy() {
                    showLongToast(R.string.toast_lab_mode_stream_busy);
                    callFragment(new FragHome());
                }
            };
            cameraStreamTest = new CameraStream(this, CameraStream.Mode.TEST) {
                @Override
                protected void onConnectionSuccess(JSONObject msgReceivedJson) {
                    FBLog.d(TAG, "-> onConnectionSuccess");
                    // Waits 1.5 s after a successful test before starting the stream; that
                    // stream's readiness callback opens FragLabModeStream.
                    SystemClock.sleep(1500);
                    cameraStream.startStream();
                }

                @Override
                protected void onConnectionFailure(String reason) {
                    FBLog.d(TAG, "-> onConnectionFailure");
                    // Each retry sleeps on the same 2000 + (n - 1) * 500 ms schedule, rebinds the
                    // network, then tests again; after ten retries it opens FragConnectionIssues
                    // built with FragRecord, passing FragHome as the second argument.
                    if (testConnectionTrails <= 10) {
                        SystemClock.sleep(2000 + (testConnectionTrails - 1) * 500);
                        cameraWifi.enableBindNetwork();
                        cameraStreamTest.testConnection();
                        testConnectionTrails++;
                    } else {
                        callFragmentWithBack(new FragConnectionIssues(new FragRecord()), new FragHome());
                    }
                }
            };
            // Both connect paths, camera connected and Android 10 Wi-Fi available, lead to the
            // same test connection.
            cameraWifi = new CameraWifi(this) {
                @Override
                public void onCameraConnected() {
                    super.onCameraConnected();
                    cameraStreamTest.testConnection();
                }

                @Override
                protected void onWifi10Available() {
                    cameraStreamTest.testConnection();
                }

                @Override
                public void onCameraTimeoutExpired() {
                    super.onCameraTimeoutExpired();
                    if (GVC.isSupportAPI(29)) // android 10 and above
                        cameraWifi.stopServices(true);
                }

                @Override
                protected void onWifi10Unavailable() {
                    cameraWifi.stopServices(false);
                }

                @Override
                public void onNewNetworkConnected() {
                    // The counter is reset before showWifiSettings, so this path restarts the
                    // MAX_WIFI_DIALOG_APPEARANCE budget rather than running into the cap.
                    if (GVC.isSupportAPI(29) && numWifiDialogAppearance > 1 && !cameraWifi.isYOConnected()) { // android 10 and above
                        numWifiDialogAppearance = 0;
                        showWifiSettings();
                    }
                }
            };

            // Mobile data must be off (skipped on API 33+) and GPS on; otherwise the screen goes
            // back with a toast.
            boolean isPassed = conditionalMobileDataPassed();
            if (!isPassed) {
                callBackFragment();
                showLongToast("Please turn mobile data off before using labmode.");
            } else if (!cameraWifi.isGPSOn()) {
                callBackFragment();
                showLongToast("Please turn GPS on before using labmode.");
            }
        }
        FBLog.i(TAG, "<- onCreate");
        return rootView;
    }

    @Override
    public void onPause() {
        FBLog.i(TAG, "-> onPause");
        onPauseCalled = true;
        // cameraStream is created in the same branch as cameraWifi, so checking one covers both;
        // the back-click flag is passed to stopServices.
        if (cameraWifi != null) {
            cameraWifi.stopServices(isBackButtonClicked);
            cameraStream.stopStream();
        }
        super.onPause();
        FBLog.i(TAG, "<- onPause");
    }

    @Override
    public void onResume() {
        FBLog.i(TAG, "-> onResume");
        super.onResume();
        // Without permissions this returns early, leaving onPauseCalled true and the button label
        // unchanged.
        if (!Utils.hasExternalMemoryAndCameraPermissions(getMainActivity(), Utils.PermissionType.ALL, false)) {
            return;
        }
        onPauseCalled = false;
        isBackButtonClicked = false;
        setNextButton(getResString(R.string.btn_lab_mode_connecting));
        if (cameraWifi == null) {
            FBLog.i(TAG, "<- onResume");
            return;
        }
        // Quotes are stripped so the name can be compared with GVC.userSSID and checked for the
        // "Yo2" prefix.
        String ssid = cameraWifi.getConnectedWifiSSID().replaceAll("\"", "");
        // The Android 10 path takes priority. Services start only when an SSID is known, the
        // mobile-data check passes and no fragment has already been called.
        if (isAndroid10SsidRequired(ssid)) {
            connectYoCam(ssid);
        } else if (GVC.userSSID != null && conditionalMobileDataPassed() && !isFragmentCalled) {
            cameraWifi.turnWifiOn();
            cameraWifi.startServices();
        }
        FBLog.i(TAG, "<- onResume");
    }

    private boolean isAndroid10SsidRequired(final String ssid) {
        // Example: userSSID is null and the phone is on "Yo2_ab"; yo2Ssid is "Yo2", which differs
        // from "Yo2_ab", so on API 29+ connectYoCam still runs.
        String yo2Ssid = GVC.userSSID == null ? "Yo2" : GVC.userSSID;
        // android 10 (or above) && (lab mode ssid not set yet || connected to a different ssid)
        return GVC.isSupportAPI(29) && (!GVC.isLabModeAndroid10Set || !ssid.equals(yo2Ssid));
    }

    private void connectYoCam(final String ssid) {
        if (isFirstTime) { // first call: disconnect the camera and drop the network callback
            isFirstTime = false;
            if (cameraWifi.isYOConnected())
                cameraWifi.disconnectCamera();
            if (GVC.networkCallback != null) {
                cameraWifi.unregisterNetworkCallback();
            }
        } else if (ssid.startsWith("Yo2")) { // not first call + ssid = "Yo2..."
            // Records the joined SSID and reopens a fresh FragLabMode, so onCreateView runs again
            // with the new userSSID.
            GVC.isLabModeAndroid10Set = true;
            GVC.setSSID(ssid);
            callFragment(new FragLabMode());
            return;
        }
        // Reached on the first call and whenever the SSID does not start with "Yo2".
        showWifiSettings();
    }

    @Override
    public void onBackClicked() {
        isBackButtonClicked = true;
        callBackFragment();
    }

    @Override
    public void onNextClicked() {
        // Only records the click; this screen takes no other action on Next.
        isNextButtonClicked = true;
    }

    private void showWifiSettings() {
        // Example: after five visits to settings, the sixth call goes back instead. Settings only
        // open while this screen is still current.
        if (numWifiDialogAppearance >= MAX_WIFI_DIALOG_APPEARANCE) {
            callBackFragment(); // returns to fragHome
        } else if (GVC.getCurrentFragment() instanceof FragLabMode) {
            showLongToast("Please connect to YO");
            CameraWifi.openWifiSettings();
            numWifiDialogAppearance++;
        }
    }

    private boolean conditionalMobileDataPassed() {
        // API 33 and above skip the mobile-data check entirely.
        return GVC.isSupportAPI(33) || !cameraWifi.isMobileDataOn();
    }
}
