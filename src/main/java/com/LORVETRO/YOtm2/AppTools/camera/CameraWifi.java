/*
 * Keeps the phone connected over Wi-Fi to a camera access point whose SSID is GVC.userSSID, or
 * "Yo2" when that is null. startServices resets the session flags and records whether Wi-Fi was
 * on. It then starts a background thread that keeps Wi-Fi enabled, and posts a handler tick that
 * polls the connected SSID, retries the connection and reports a timeout. Below API 29 it joins
 * the network through a saved WifiConfiguration. From API 29 it finds the BSSID in scan results,
 * requests the network through the shared GVC.networkCallback and binds the process to it.
 * stopServices ends the loops and, when asked, restores the user's earlier Wi-Fi state.
 */
package com.LORVETRO.YOtm2.AppTools.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.LORVETRO.YOtm2.AppTools.constants.CustomVariables;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraWifi implements CameraConnections {

    private final String TAG = "CameraWifi";
    /**
     * TAG10 marks log lines from the API 29+ network-request path and TAG marks the rest;
     * initVariables registers both with FBLog.addTagsToFile.
     */
    private final String TAG10 = "CameraWifi10";
    public final int NOUSER = 0;
    private final int NONET = 100;
    private final int LOGINSUCESS = 15;
    private final int USERNAMEERROR = 1;
    public final int SHOWRETRY = 101;
    private final int UPDATESOFT = 123;

    private FragGeneralScreen fragment;
    private Context context;
    private GlobalVarClass GVC;
    private WifiManager wifiManager;
    /**
     * Created once in setupManagers and changed in place by every pre-API-29 connectWifi call, so
     * one object carries each configuration attempt.
     */
    private WifiConfiguration wifiConfiguration;

    private ConnectivityManager connManager;
    private LocationManager locationManager;
    /**
     * toast_alert and is_toast_alert_new form a one-shot message: setToastAlert stores it and
     * raises the flag, and getToastAlert hands it out once.
     */
    private String toast_alert;
    private boolean is_toast_alert_new = false;
    /**
     * Cached result of the last isWifiOn call; turnWifiOnRepeatably and the polling tick read this
     * field instead of querying WifiManager again.
     */
    private boolean is_wifi_on = false;
    /**
     * Set true only in isCamerasWifiConnected and set false only in resetInitialState, so once the
     * camera SSID is confirmed it stays true until the next reset.
     */
    private AtomicBoolean is_cameras_wifi_connected = new AtomicBoolean(false);
    /**
     * setIsCameraReady copies the current value into is_camera_ready_last before writing the new
     * one, so the polling tick can see a true-to-false change and fire onCameraDisconnected.
     */
    public AtomicBoolean is_camera_ready_last = new AtomicBoolean(false);
    public AtomicBoolean is_camera_ready = new AtomicBoolean(false);
    /**
     * Set true in stopServices and false in resetInitialState; it ends the turnWifiOnRepeatably
     * loop and stops the polling tick from reposting itself.
     */
    public boolean isServicesStopped = false;
    /**
     * Number of matching SSID reads counted toward confirmation; a mismatch does not reset it.
     * With the max of 1, a single matching read confirms the camera Wi-Fi.
     */
    private int cameras_wifi_connected_approval = 0;
    private int cameras_wifi_connected_approval_max = 1;

    /**
     * An empty password makes connectWifi configure an open network (KeyMgmt.NONE); the value also
     * appears in the toast shown after the third timeout.
     */
    private String wifi_pass = "";
    private String wifi_ip;

    /**
     * Unquoted camera SSID, set in initVariables; the comparisons below wrap it in double quotes.
     */
    public String wifi_ssid;
    private String user_wifi_ssid = "";
    private int user_wifi_network_id;
    /**
     * Recorded by saveInitialState; restoreInitialState turns Wi-Fi off when this is false.
     */
    private boolean user_wifi_on = false;
    /**
     * Gate checked at the start of every polling tick and before a scan result can resume an API
     * 29 connection; stopServices clears it first.
     */
    private AtomicBoolean isServicesActive = new AtomicBoolean(false);
    /**
     * Raised when the polling tick reaches statusCheckCountTimeout; it stops the API 29 path from
     * starting more scans or resuming on scan results until resetInitialState clears it.
     */
    private AtomicBoolean isTimeoutExpired = new AtomicBoolean(false);
    /**
     * True from the requestNetwork call until disconnectWifi10 releases it; disconnectWifi10 uses
     * it to decide whether to clear the pending runnable and popup flag.
     */
    private AtomicBoolean isRequestNetworkRegistered = new AtomicBoolean(false);
    /**
     * True while a requestNetwork call is waiting for onAvailable or onUnavailable, during which
     * the system may show its connection prompt.
     */
    private AtomicBoolean isWifi10PopupShown = new AtomicBoolean(false);
    private BroadcastReceiver wifiScanReceiver;
    /**
     * Set when the receiver is first registered and never cleared, so startServices can register
     * it again after stopServices removed it.
     */
    private boolean isScanReceiverWanted = false;
    /**
     * SSID whose scan the API 29 path started itself; non-null means a connection attempt is
     * waiting on scan results. It is cleared on stop, on timeout and when consumed.
     */
    private String triggeredScanningInProgress = null;
    /**
     * Time in milliseconds of the last scan that started successfully; the API 29 path spaces its
     * own scans about 11 s apart from this value.
     */
    private long lastUserWifiScanTime = 0;
    /**
     * Last raw SSID string seen by getConnectedWifiSSID, used to detect a change and call
     * onNewNetworkConnected.
     */
    private String connectedWifiSsid = "";
    /**
     * Cancellation flag for connectWifi10Runnable: set when an attempt starts, cleared by
     * disconnectWifi10 and after requestNetwork is issued.
     */
    private AtomicBoolean wifi10ConnectingInProgress = new AtomicBoolean(false);
    /**
     * Raised when the API 29 path started a scan itself, so the next fresh scan results resume the
     * connection attempt in onNewWifiScanResults.
     */
    private AtomicBoolean wifi10ConnectionExpectingResults = new AtomicBoolean(false);
    /**
     * Kept by checkCamStatus on each tick; the disconnect paths read it to decide whether to send
     * CopilotManager.Event.thingDisconnected.
     */
    private boolean isCameraConnected = false;

    /**
     * Defaults: a 500 ms tick, a retry after 20 ticks (10 s) and a timeout after 60 ticks (30 s).
     */
    private long statusCheckTimeInterval = 500;
    private int statusCheckCountRetry = 20;
    private int statusCheckCountTimeout = 60;

    private Runnable connectWifiRepeatablyRunnable;

    /**
     * Bound to the looper of the thread that builds the object, so the polling tick and
     * connectWifi10Runnable run on that thread.
     */
    public Handler handler = new Handler();


    /**
     * Read on every tick when the runnable reposts itself, so a change applies from the next
     * delay.
     */
    public void setStatusCheckTimeInterval(long statusCheckTimeInterval) {
        this.statusCheckTimeInterval = statusCheckTimeInterval;
    }

    /**
     * The polling tick compares its counter to this value with ==, so set it before
     * connectWifiRepeatably starts counting.
     */
    public void setStatusCheckCountRetry(int statusCheckCountRetry) {
        this.statusCheckCountRetry = statusCheckCountRetry;
    }

    /**
     * Compared with == in the polling tick as well; at the default 500 ms tick, 60 gives a 30 s
     * timeout.
     */
    public void setStatusCheckCountTimeout(int statusCheckCountTimeout) {
        this.statusCheckCountTimeout = statusCheckCountTimeout;
    }

    /**
     * Takes the fragment from GVC and, unlike the fragment constructor, does not register the scan
     * receiver, so isScanReceiverWanted stays false and startServices does not register it either.
     * Managers are set up before initVariables, whose callback uses connManager.
     */
    public CameraWifi(Activity activity) {
        context = activity.getBaseContext();
        GVC = (GlobalVarClass) activity.getApplicationContext();
        fragment = GVC.getCurrentFragment();
        setupManagers(); // setup managers
        initVariables(); // set vars
        init(); // call the rest of the process after setting vars
    }

    /**
     * Registers the scan receiver right away, which also starts a scan and marks the receiver as
     * wanted for later startServices calls.
     */
    public CameraWifi(FragGeneralScreen fragment) {
        this.fragment = fragment;
        context = fragment.getContext();
        GVC = FragGeneralScreen.GVC;
        setupManagers(); // setup managers
        initVariables(); // set vars
        init(); // call the rest of the process after setting vars
        registerOnWifiScanResultsReceiver();
    }

    /**
     * Replaced by each connectWifi10BypassPopup call; it may repost itself to retry. stopServices,
     * the timeout branch and disconnectWifi10 remove it from the handler.
     */
    private Runnable connectWifi10Runnable;

    private void initVariables() {
        // Debug tags
        FBLog.addTagsToFile(TAG, TAG10);

        if (GVC.userSSID == null) {
            wifi_ssid = "Yo2";
        } else {
            wifi_ssid = GVC.userSSID;
        }

        // In debug noCamera mode the camera is marked ready and onCameraConnected fires during
        // construction; setIsCameraReady returns early in this mode, so these flags stay true.
        if (GVC.debug.noCamera) {
            is_camera_ready_last.set(true);
            is_camera_ready.set(true);
            onCameraConnected();
        }

        if (GVC.isSupportAPI(29)) {
            // The callback is stored on GVC and shared, so each new CameraWifi on API 29+ replaces
            // the one used by requestNetwork and every unregister call.
            GVC.networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    FBLog.d(TAG10, "-> onAvailable");
                    CopilotManager.Event.thingConnected(getConnectedWifiBSSID());
                    isWifi10PopupShown.set(false);
                    // Binds the process to the Wi-Fi network found by getConnectedNetwork, so the
                    // process's sockets use the camera network that was requested without the
                    // internet capability.
                    enableBindNetwork();
                    onWifi10Available();
                }

                @Override
                public void onUnavailable() {
                    FBLog.d(TAG10, "-> onUnavailable");
                    isWifi10PopupShown.set(false);
                    onWifi10Unavailable();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    FBLog.e(TAG10, "connection lost");
                    try {
                        // Unregistering on loss releases the network request; an exception from a
                        // callback that is already unregistered is ignored.
                        connManager.unregisterNetworkCallback(GVC.networkCallback);
                    } catch (Exception ignored) {
                    }
                }
            };
        }
    }

    /**
     * Empty hook that both constructors call after initVariables; subclasses can override it.
     */
    public void init() {

    }

    /**
     * With automaticAction true it first runs restoreInitialState, which disconnects from the
     * camera and may turn Wi-Fi off. In noCamera mode nothing is changed.
     */
    public void stopServices(boolean automaticAction) {
        FBLog.d(TAG, "-> stopServices (restore: " + automaticAction + ")");
        FBLog.d(TAG, "\tFragment: " + fragment.getClass().getSimpleName());
        if (GVC.debug.noCamera) {
            return;
        }
        if (automaticAction) {
            restoreInitialState();
        }
        isServicesActive.set(false);
        triggeredScanningInProgress = null;
        // Cleanup runs on the calling thread. isServicesActive is cleared first, so a tick already
        // queued returns early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends the turnWifiOnRepeatably loop, which then unregisters the network callback,
                // and stops the polling tick from reposting itself.
                isServicesStopped = true;
                handler.removeCallbacks(connectWifiRepeatablyRunnable);
                if (GVC.isSupportAPI(29)) {
                    handler.removeCallbacks(connectWifi10Runnable);
                }
                unregisterWifiScanResultsReceiver();
                FBLog.d(TAG, "<- stopServices");
            }
        }).run();
    }

    /**
     * In noCamera mode every manager stays null; the public methods guarded by the same flag
     * return before touching them.
     */
    private void setupManagers() {
        if (GVC.debug.noCamera) {
            return;
        }
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiConfiguration = new WifiConfiguration();
        connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Clears the per-session flags before a new start; setIsCameraReady(false) also moves the
     * previous ready value into is_camera_ready_last.
     */
    public void resetInitialState() {
        if (GVC.debug.noCamera) {
            return;
        }

        is_wifi_on = false;
        is_cameras_wifi_connected.set(false);
        isTimeoutExpired.set(false);
        isServicesStopped = false;
        setIsCameraReady(false);
    }

    public void saveInitialState() {
        if (GVC.debug.noCamera) {
            return;
        }

        // Records the user's Wi-Fi state only when not already on the camera network. The call has
        // side effects: it can latch is_cameras_wifi_connected, update GVC's device flag and clear
        // the ready flag.
        if (!isCamerasWifiConnected())
            user_wifi_on = isWifiOn();
    }

    public void restoreInitialState() {
        if (GVC.debug.noCamera) {
            return;
        }

        resetInitialState();
        try {
            FBLog.i(TAG, "disconnecting");
            // From API 29 the camera link is a network request, so releasing the callback and
            // process binding disconnects it. Older versions remove the saved network by ID; an
            // SSID that is not saved gives null, which fails when unboxed and lands in the logging
            // catch.
            if (Build.VERSION.SDK_INT >= 29) {
                boolean camWasConnected = isCameraConnected;
                unregisterNetworkCallback();
                // The event is sent only when the camera had been connected and the phone is no
                // longer on the camera SSID.
                if (camWasConnected && !getConnectedWifiSSID().equals("\"" + wifi_ssid + "\"")) {
                    CopilotManager.Event.thingDisconnected();
                }
            } else {
                disconnectWifi(getNetworkID(wifi_ssid));
            }
        } catch (Exception e) {
            FBLog.w(TAG, "Can't disconnect from " + wifi_ssid + ":");
            FBLog.printStackTrace(TAG, e);
        }
        // Wi-Fi is turned off only if it was off when saveInitialState ran.
        if (!user_wifi_on)
            turnWifiOff();
    }

    private void connectWifi(final String ssid, final String pass, boolean isAsync) {
        if (this.GVC.debug.noCamera) {
            return;
        }
        // Nothing is attempted while the GPS location provider is off.
        if (!isGPSOn()) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FBLog.i(TAG, "\t-> connectWifi");
                if (ssid != null && !ssid.equals("")) {
                    // Quotes are stripped so callers may pass quoted or unquoted names, then added
                    // back for the comparison: both Yo2 and "Yo2" compare against "\"Yo2\"".
                    String ssids = ssid.replace("\"", "");
                    String passs = pass.replace("\"", "");
                    // Already on the target network, so the disconnect and reconnect are skipped.
                    if (getConnectedWifiSSID().equals(("\"" + ssids + "\""))) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        // From API 29 the connection goes through a network request posted to the
                        // handler, so this thread returns at once.
                        connectWifi10BypassPopup(ssids);
                        FBLog.i(TAG, "\t<- connectWifi");
                    } else {
                        WifiConfiguration wifiConfiguration = CameraWifi.this.wifiConfiguration;
                        wifiConfiguration.SSID = "\"" + ssids + "\"";
                        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        // Key management NONE is set for an open network, WPA_PSK when there is a
                        // password.
                        if (pass.equals("")) {
                            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        } else {
                            wifiConfiguration.preSharedKey = "\"" + passs + "\"";
                            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        }
                        try {
                            // An existing saved network ID is reused; otherwise the configuration
                            // is added. enableNetwork with true disables the other saved networks,
                            // so reconnect joins this one.
                            Integer net_id = getNetworkID(ssids);
                            if (net_id == null) {
                                net_id = CameraWifi.this.wifiManager.addNetwork(wifiConfiguration);
                            }
                            FBLog.d(TAG, "\t\tnet_id = " + net_id);
                            CameraWifi.this.wifiManager.disconnect();
                            CameraWifi.this.wifiManager.enableNetwork(net_id, true);
                            CameraWifi.this.wifiManager.reconnect();
                        } catch (Exception e) {
                            FBLog.e(TAG, Arrays.toString(e.getStackTrace()));
                            e.printStackTrace();
                        }
                    }
                    FBLog.i(TAG, "\t<- connectWifi");
                }
            }
        });
        // With isAsync false the body runs on the calling thread, which blocks until the
        // WifiManager calls return.
        if (isAsync) {
            thread.start();
        } else {
            thread.run();
        }
    }

    /**
     * net_id is used only below API 29; from API 29 the network request is released through
     * disconnectWifi10 instead. Nothing happens while GPS is off.
     */
    private void disconnectWifi(int net_id) {
        if (GVC.debug.noCamera) {
            return;
        }
        FBLog.i(TAG, "\t-> disconnectWifi");
        if (!isGPSOn()) {
            FBLog.i(TAG, "\t-> GPS is off. cannot disconnect");
            return;
        }
        FBLog.i(TAG, "\tcurrentFragment: " + this.GVC.getCurrentFragment().getName());
        FBLog.i(TAG, "\tfragment: " + this.fragment.getName());

        // Snapshot taken before disconnecting, so the event below fires only for a camera link
        // that existed before this call.
        boolean camWasConnected = this.isCameraConnected;

        if (Build.VERSION.SDK_INT < 29) {
            try {
                wifiManager.disconnect();
                wifiManager.removeNetwork(net_id);
                wifiManager.reconnect();
            } catch (Exception e) {
                FBLog.e(TAG, Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
            }
        } else {
            disconnectWifi10();
        }
        if (camWasConnected && !getConnectedWifiSSID().equals("\"" + wifi_ssid + "\"")) {
            CopilotManager.Event.thingDisconnected();
        }
        FBLog.i(TAG, "\t<- disconnectWifi");
    }

    /**
     * Worker thread that runs until isServicesStopped. At 200 ms steps it calls turnWifiOn again
     * while Wi-Fi is off, but only within 1 s of the last deadline, which is about five calls at
     * start. While Wi-Fi is on, the deadlines keep moving forward. If Wi-Fi is still off when the
     * 2 s window ends, it sets a toast and switches to 800 ms steps in an 8 s window without more
     * turnWifiOn calls.
     */
    public void turnWifiOnRepeatably() {
        if (GVC.debug.noCamera) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                FBLog.i(TAG, "\t-> turnWifiOnRepeatably");
                turnWifiOn();
                long time_stamp = 0;
                long start_time = System.currentTimeMillis();
                long expire_interval = 2000;
                long time_stamp_expired = start_time + 2000;
                long time_stamp_retry = start_time + 1000;
                long loop_interval = 200;
                while (!isServicesStopped) {
                    // Refreshes the cached is_wifi_on, which the branches below and the polling
                    // tick read.
                    isWifiOn();
                    if (System.currentTimeMillis() < time_stamp_expired) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(loop_interval);
                        } catch (InterruptedException e) {
                            FBLog.e(TAG, Arrays.toString(e.getStackTrace()));
                            e.printStackTrace();
                        }
                        if (!is_wifi_on) {
                            if (System.currentTimeMillis() < time_stamp_retry) {
                                turnWifiOn();
                            }
                        } else {
                            time_stamp_retry = System.currentTimeMillis() + 1000;
                            time_stamp = System.currentTimeMillis();
                            time_stamp_expired = time_stamp + expire_interval;
                        }
                    } else if (!is_wifi_on) {
                        setToastAlert("Could not turn on the wifi.\n Please turn on the wifi manually.");
                        loop_interval = 800;
                        expire_interval = 8000;
                        time_stamp = System.currentTimeMillis();
                        time_stamp_expired = time_stamp + expire_interval;
                    }
                }
                // On stop the network callback is released and the process binding cleared.
                unregisterNetworkCallback();
                FBLog.i(TAG, "\t<- turnWifiOnRepeatably");
            }
        }).start();
    }

    public void connectWifiRepeatably() {
        if (GVC.debug.noCamera) {
            return;
        }

        FBLog.i(TAG, "\t-> connectWifiRepeatably");
        // One-element arrays let the anonymous runnable change counters that persist across ticks.
        final int[] loop_attempt_count = {0};
        final int[] loop_timeout_count = {0};
        final int[] loop_confirm_connection_count = {0};
        final int[] trails_count = {0};
        connectWifiRepeatablyRunnable = new Runnable() {
            private boolean isFirstTime = true;

            // Runs its work only on the first tick. If the phone is not on the camera SSID it
            // drops the current network and starts an async connect. If already connected on API
            // 29, it binds and fires onWifi10Available directly, because no request callback was
            // made for this connection.
            private void init() {
                if (isFirstTime) {
                    if (!isCamerasWifiConnected()) {
                        disconnectWifi(getCurrentNetworkID());
                        connectWifi(wifi_ssid, wifi_pass, true);
                    } else if (GVC.isSupportAPI(29)) {
                        isWifi10PopupShown.set(false);
                        enableBindNetwork();
                        onWifi10Available();
                    }
                }
                isFirstTime = false;
            }

            @Override
            public void run() {
                if (!isServicesActive()) {
                    FBLog.i(TAG, "Services Stopped. Preventing connectWifiRepeatably");
                    return;
                }
                init();
                // wifi_loop
                loop_timeout_count[0]++;
                loop_attempt_count[0]++;
                loop_confirm_connection_count[0]++; // counter for real conection approval
                // Copies the current ready value into the last value, so a false written later in
                // this tick shows as a change. Example: ready true, the SSID check fails,
                // setIsCameraReady(false) leaves last true and current false, and
                // onCameraDisconnected fires below.
                setIsCameraReady(is_camera_ready.get()); // update is_camera_ready variables
                checkCamStatus();
                FBLog._d(TAG, "connectWifiRepeatably: wifi_loop = " + true);
                if (is_wifi_on) {
                    FBLog._d(TAG, "connectWifiRepeatably: is_wifi_on = " + true);
                    if (is_cameras_wifi_connected.get()) { // already connected to camera's wifi: re-check every second loop
                        if (loop_confirm_connection_count[0] >= 2) {
                            isCamerasWifiConnected();
                            loop_confirm_connection_count[0] = 0;
                        }
                    } else {
                        isCamerasWifiConnected();
                    }

                    if (!is_cameras_wifi_connected.get()) {
                        setIsCameraReady(false);
                        FBLog.d(TAG, "connectWifiRepeatably: loop_attempt: " + loop_attempt_count[0] + " | " + statusCheckCountRetry);
                        // From a fresh start with no camera Wi-Fi, the defaults reach this at tick
                        // 20 (10 s). Below API 29 a new connect follows the disconnect; from API
                        // 29 only the disconnect is issued here.
                        if (loop_attempt_count[0] == statusCheckCountRetry) {
                            disconnectWifi(getCurrentNetworkID());
                            if (!GVC.isSupportAPI(29)) {
                                connectWifi(wifi_ssid, wifi_pass, true);
                            }
                            loop_attempt_count[0] = 0;
                        }
                        FBLog.d(TAG, "connectWifiRepeatably: loop_timeout: " + loop_timeout_count[0] + " | " + statusCheckCountTimeout);
                        // With the defaults this first fires at tick 60 (30 s). Marking the
                        // timeout stops the API 29 path from scanning or resuming on scan results,
                        // and its receiver and pending runnable are removed.
                        if (loop_timeout_count[0] == statusCheckCountTimeout) {
                            isTimeoutExpired.set(true);
                            triggeredScanningInProgress = null;
                            unregisterWifiScanResultsReceiver();
                            if (GVC.isSupportAPI(29)) {
                                handler.removeCallbacks(connectWifi10Runnable);
                            }
                            onCameraTimeoutExpired();
                            trails_count[0]++;
                            // The first two timeouts ask the user to check that the camera is on.
                            // From the third (about 90 s with the defaults) the message gives the
                            // SSID and password for a manual connection.
                            if (trails_count[0] >= 3) {
                                setToastAlert("Could not connect to the camera's wifi.\n Please connect to " + wifi_ssid + " wifi with this password: " + wifi_pass);
                            } else {
                                setToastAlert("Could not find the camera's wifi.\n Please make sure that the camera is on.");
                            }
                            loop_timeout_count[0] = 0;
                        }
                    } else {
                        if (!is_camera_ready.get()) {
                            // Below API 29 a second SSID read must also match. From API 29 the
                            // connected flag is enough, and thingConnected comes from the network
                            // callback's onAvailable rather than from here.
                            if (GVC.apiLevel >= 29 || isWifiConnected(wifi_ssid)) {
                                setIsCameraReady(true);
                                FBLog.i(TAG, "-> onCameraConnected");
                                enableBindNetwork();
                                if (!GVC.isSupportAPI(29)) {
                                    CopilotManager.Event.thingConnected(getConnectedWifiBSSID());
                                    onCameraConnected();
                                }
                            }
                        }
                    }
                } else {
                    setIsCameraReady(false);
                }
                FBLog._d(TAG, "connectWifiRepeatably: is_camera_ready: last: " + is_camera_ready_last.get() + " | new: " + is_camera_ready.get());
                if (is_camera_ready_last.get() && !is_camera_ready.get()) {
                    onCameraDisconnected();
                }
                FBLog._d(TAG, "connectWifiRepeatably: isServicesStopped = " + isServicesStopped);
                // The tick reposts itself until stopped; stopServices also removes any post that
                // is already queued.
                if (!isServicesStopped) {
                    handler.postDelayed(this, statusCheckTimeInterval);
                }
            }
        };
        // The first tick runs one interval after this call, not at once.
        handler.postDelayed(connectWifiRepeatablyRunnable, statusCheckTimeInterval);
        FBLog.i(TAG, "\t<- connectWifiRepeatably");
    }

    public void turnWifiOn() {
        if (GVC.debug.noCamera) {
            return;
        }
        FBLog.i(TAG, "\t-> turnWifiOn");
        wifiManager.setWifiEnabled(true);
        FBLog.i(TAG, "\t<- turnWifiOn");
    }


    public void turnWifiOff() {
        if (GVC.debug.noCamera) {
            return;
        }
        FBLog.i(TAG, "\t-> turnWifiOff");
        wifiManager.setWifiEnabled(false);
        FBLog.i(TAG, "\t<- turnWifiOff");
    }


    public boolean isNetworkAvailable() {
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // True when any active network is connected, Wi-Fi or not.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    private boolean isWifiConnected(String ssid) {
        FBLog._i(TAG, "\t-> isWifiConnected");
        boolean is_connected = true;
        // getConnectedWifiSSID returns the name in double quotes, so the argument is wrapped the
        // same way; Yo2 matches "\"Yo2\"". The call may also fire onNewNetworkConnected.
        if (getConnectedWifiSSID().equals("\"" + ssid + "\"")) {
            is_connected = true;
            FBLog.i(TAG, "\t\tInfo - Wifi is connected to '" + ssid + "' network");
        } else {
            is_connected = false;
            FBLog.i(TAG, "\t\tInfo - Wifi could not connect to '" + ssid + "' network");
        }
        FBLog._i(TAG, "\t<- isWifiConnected");
        return is_connected;
    }

    /**
     * Returns true only on the read that brings the approval count to the max; with a max of 1
     * that is every matching read. Every call also updates GVC's device flag, and a miss clears
     * the ready flag.
     */
    public boolean isCamerasWifiConnected() {
        FBLog.i(TAG, "\t-> isCamerasWifiConnected");
        boolean order_is_cameras_wifi_connected = isWifiConnected(wifi_ssid);
        if (order_is_cameras_wifi_connected) {
            cameras_wifi_connected_approval++;
        }
        if (cameras_wifi_connected_approval == cameras_wifi_connected_approval_max) {
            is_cameras_wifi_connected.set(true);
            cameras_wifi_connected_approval = 0;
        } else {
            order_is_cameras_wifi_connected = false;
        }

        GVC.setisDeviceConnected(order_is_cameras_wifi_connected);

        if (!order_is_cameras_wifi_connected) {
            setIsCameraReady(false); // Assume camera not ready if camera's wifi disconnected
        }

        FBLog._i(TAG, "\t<- isCamerasWifiConnected");
        return order_is_cameras_wifi_connected;
    }

    public void startServices() {
        if (GVC.debug.noCamera) {
            return;
        }
        FBLog.i(TAG, "-> startServices");
        // Services are marked active first so the first tick is not rejected. The reset runs
        // before the save so saveInitialState starts from cleared flags.
        isServicesActive.set(true);
        resetInitialState();
        saveInitialState();
        // The receiver is registered again only if it was registered before, as the fragment
        // constructor does.
        if (isScanReceiverWanted) {
            registerOnWifiScanResultsReceiver();
        }
        turnWifiOnRepeatably();
        connectWifiRepeatably();
        FBLog.i(TAG, "<- startServices");
    }

    public boolean isServicesActive() {
        return isServicesActive.get();
    }

    public boolean isWifiOn() {
        boolean _is_wifi_on = wifiManager.isWifiEnabled();
        // Logs only when the state changes, to keep the per-tick polling quiet.
        if (is_wifi_on != _is_wifi_on)
            FBLog.i(TAG, "\t\tInfo - isWifiOn: " + _is_wifi_on);
        is_wifi_on = _is_wifi_on;
        return is_wifi_on;
    }

    public boolean isGPSOn() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? true : false;
    }

    public boolean isMobileDataOn() {
        boolean isMobileDataEnabled = false;
        try {
            // Reads the connectivity service's mobile-data switch through reflection on
            // getMobileDataEnabled.
            Method method = Class.forName(connManager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);

            isMobileDataEnabled = (Boolean) method.invoke(connManager);
        } catch (Exception ex) {
            FBLog.eF(TAG, "isMobileDataOn err: " + ex.getMessage());

            // fallback: look for any mobile network
            for (Network network : connManager.getAllNetworks()) {
                NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return isMobileDataEnabled;
    }

    public String getConnectedWifiSSID() {
        String connected_wifi_ssid = "";
        int api_level = GVC.apiLevel;
        List<Integer> list_api_23_27 = new ArrayList<Integer>();
        List<Integer> list_api_28_29 = new ArrayList<Integer>();
        // API 23 to 27 (M to O_MR1) look for the saved configuration with status CURRENT; API 28,
        // 29 and later read WifiInfo. Other levels leave the result as the empty string.
        list_api_23_27.add(Build.VERSION_CODES.M);
        list_api_23_27.add(Build.VERSION_CODES.N);
        list_api_23_27.add(Build.VERSION_CODES.N_MR1);
        list_api_23_27.add(Build.VERSION_CODES.O);
        list_api_28_29.add(Build.VERSION_CODES.P);
        list_api_23_27.add(Build.VERSION_CODES.O_MR1);
        list_api_28_29.add(Build.VERSION_CODES.Q);
        if (list_api_23_27.contains(api_level)) {
            // read the current ssid from the configured networks
            List<WifiConfiguration> _list = wifiManager.getConfiguredNetworks();
            if (_list != null) {
                for (WifiConfiguration i : _list) {
                    try {
                        // Logs the status of the saved network matching user_wifi_ssid; the catch
                        // covers a configuration with no SSID.
                        if (i.SSID.replace("\"", "").equals(user_wifi_ssid)) {
                            FBLog.d(TAG, i.SSID + " status: " + i.status);
                        }
                    } catch (Exception ignore) {

                    }
                    if (i.status == WifiConfiguration.Status.CURRENT) {
                        connected_wifi_ssid = i.SSID;
                        break;
                    }
                }
            }
        } else if (list_api_28_29.contains(api_level) || (api_level) > Build.VERSION_CODES.Q) {
            connected_wifi_ssid = wifiManager.getConnectionInfo().getSSID();
        }
        // Change detection runs on the raw value before the "<unknown ssid>" mapping below, so
        // moving between unknown and a real name still counts as a change.
        if (!connected_wifi_ssid.equals(connectedWifiSsid)) {
            connectedWifiSsid = connected_wifi_ssid;
            FBLog.i(TAG, "\t\tInfo - wifi changed: " + connected_wifi_ssid);
            onNewNetworkConnected();
        }
        // "<unknown ssid>" is returned as "", so it never matches a camera SSID.
        if (connected_wifi_ssid.contains("<unknown ssid>")) {
            connected_wifi_ssid = "";
        }
        return connected_wifi_ssid;
    }

    /**
     * Empty hook called from getConnectedWifiSSID whenever the raw SSID changes. That method is
     * used by the tick, the disconnect paths and the scan receiver, so this can run on any of
     * those threads.
     */
    public void onNewNetworkConnected() {

    }


    private int getCurrentNetworkID() {
        FBLog.i(TAG, "\t-> getCurrentNetworkID");
        // WifiInfo reports -1 when no network is connected.
        int net_id = wifiManager.getConnectionInfo().getNetworkId();
        return net_id;
    }

    /**
     * Returns the first listed network whose type is Wi-Fi, or null when there is none; passing
     * null to bindProcessToNetwork clears the binding.
     */
    private Network getConnectedNetwork() {
        for (Network network : connManager.getAllNetworks()) {
            NetworkInfo networkInfo = connManager.getNetworkInfo(network);
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return network;
            }
        }
        return null;
    }

    private Integer getNetworkID(String ssid) {
        FBLog.i(TAG, "\t-> getNetworkID");
        Integer net_id = null;
        // Saved configurations store the SSID in quotes, so the exact quoted name is compared; the
        // result is null when the network is not saved.
        String _ssid = "\"" + ssid + "\"";
        List<WifiConfiguration> _list = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration i : _list) {
            if (i.SSID.equals(_ssid)) {
                net_id = i.networkId;
                break;
            }
        }
        return net_id;
    }

    private String getWifiBSSID(String ssid) {
        FBLog.i(TAG, "\t-> getWifiBSSID");
        ScanResult matchingScanResult = null;
        // Scan results hold unquoted SSIDs; null means the SSID was not in the latest results,
        // which makes the API 29 path scan again.
        for (ScanResult scanResult : wifiManager.getScanResults()) {
            if (scanResult.SSID.equals(ssid)) {
                matchingScanResult = scanResult;
                break;
            }
        }
        return matchingScanResult != null ? matchingScanResult.BSSID : null;
    }

    private void setToastAlert(String _toast_alert) {
        if (GVC.debug.noCamera) {
            return;
        }

        // Only the latest message is kept: two calls before a read return just the second one.
        toast_alert = _toast_alert;
        is_toast_alert_new = true;
    }

    public String getToastAlert() {
        // Returns the message once; later calls return null until setToastAlert runs again.
        if (is_toast_alert_new) {
            is_toast_alert_new = false;
            return toast_alert;
        }
        return null;
    }

    public void setIsCameraReady(boolean _is_camera_ready) {
        if (GVC.debug.noCamera) {
            return;
        }
        if (is_camera_ready.get() != _is_camera_ready) {
            FBLog.d(TAG, "-> setIsCameraReady: " + _is_camera_ready);
        }
        // Always shifts the current value into last, even when unchanged, so last reflects the
        // value before this call.
        is_camera_ready_last.set(is_camera_ready.get());
        is_camera_ready.set(_is_camera_ready);
    }

    public boolean isRequestNetworkRegistered() {
        return isRequestNetworkRegistered.get();
    }

    public boolean isWifi10PopupShown() {
        return isWifi10PopupShown.get();
    }

    public void forgetNetwork(Integer net_id) {
        if (GVC.debug.noCamera) {
            return;
        }

        // A null ID is ignored.
        if (net_id != null) {
            wifiManager.removeNetwork(net_id);
        }
    }

    public void enableBindNetwork() {
        // Clears any earlier binding first, then binds to the Wi-Fi network found by
        // getConnectedNetwork, or to null when none is listed.
        disableBindNetwork();
        connManager.bindProcessToNetwork(getConnectedNetwork());
    }

    public void disableBindNetwork() {
        connManager.bindProcessToNetwork(null);
    }

    public static void openWifiSettings() {
        GlobalVarClass GVC = GlobalVarClass.getInstance();
        // From API 29 it opens the Wi-Fi settings panel for a result with request code 545; older
        // versions open the full Wi-Fi settings screen.
        if (GVC.isSupportAPI(29)) {
            Intent panelIntent = new Intent(android.provider.Settings.Panel.ACTION_WIFI);
            GVC.getMainActivity().startActivityForResult(panelIntent, 545);
        } else {
            Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            GVC.getMainActivity().startActivity(wifiIntent);
        }
    }

    private void registerOnWifiScanResultsReceiver() {
        // Registers only once; a second call returns until unregisterWifiScanResultsReceiver
        // clears the field.
        if (wifiScanReceiver != null) {
            return;
        }
        isScanReceiverWanted = true;
        FBLog.i(TAG, "-> Registering wifi scan results receiver");
        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_RESULTS_UPDATED is false when the scan failed and the results are stale,
                // so only fresh results are handled.
                boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    onNewWifiScanResults();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered on the application object GVC, so it is not tied to the fragment's lifecycle;
        // the scan started next sets lastUserWifiScanTime when it succeeds.
        GVC.registerReceiver(wifiScanReceiver, intentFilter);

        startScan();
        FBLog.i(TAG10, "<- Registering wifi scan results receiver");
    }

    private void unregisterWifiScanResultsReceiver() {
        if (wifiScanReceiver == null) {
            return;
        }
        FBLog.i(TAG10, "Unregistering wifi scan results receiver");
        // isScanReceiverWanted stays true, so the next startServices registers it again.
        GVC.unregisterReceiver(wifiScanReceiver);
        wifiScanReceiver = null;
    }

    private void onNewWifiScanResults() {
        ScanResult matchingScanResult = null;
        for (ScanResult entry : wifiManager.getScanResults()) {
            // Looks for the SSID of a pending API 29 scan, or else GVC.userSSID, with no "Yo2"
            // fallback here.
            String targetSsid = triggeredScanningInProgress != null ? triggeredScanningInProgress : GVC.userSSID;
            if (entry.SSID.equals(targetSsid)) {
                matchingScanResult = entry;
                break;
            }
        }
        if (matchingScanResult == null) {
            FBLog.w(TAG, "background Wifi scan performed - could not find target device");
        } else if (!isCamerasWifiConnected()) {
            FBLog.d(TAG, "background Wifi scan performed, target device found in list, yet not connected");
            CopilotManager.Event.thingDiscovered(matchingScanResult.BSSID.toUpperCase());
        }
        // Resumes the API 29 connection only for a scan this class started, before the timeout,
        // while services are active. The pending SSID is cleared before the call, so later scan
        // results do not start a second attempt.
        if (wifi10ConnectionExpectingResults.get() && Build.VERSION.SDK_INT >= 29 && !isTimeoutExpired.get() && triggeredScanningInProgress != null && isServicesActive()) {
            wifi10ConnectionExpectingResults.set(false);
            String targetSsid = triggeredScanningInProgress;
            triggeredScanningInProgress = null;
            connectWifi10BypassPopup(targetSsid);
        }
    }

    /**
     * The parameter hides the field of the same name. The work runs on the handler thread; the
     * in-progress flag lets disconnectWifi10 cancel it before or between retries.
     */
    private void connectWifi10BypassPopup(String wifi_ssid) {
        wifi10ConnectingInProgress.set(true);
        connectWifi10Runnable = new Runnable() {
            public void run() {
                if (!wifi10ConnectingInProgress.get()) {
                    return;
                }
                FBLog.d(TAG10, "-> connectWifi10BypassPopup");
                String BSSID = getWifiBSSID(wifi_ssid);
                FBLog.d(TAG10, "BSSID: " + BSSID);
                if (BSSID == null) {
                    FBLog.e(TAG10, "Could not find \"" + wifi_ssid + "\" in wifi scan results");
                    if (!isTimeoutExpired.get()) {
                        // Own scans are spaced about 11 s apart. Example: the last scan 4000 ms
                        // ago gives a repost in 11100 − 4000 = 7100 ms. Otherwise it scans now,
                        // and the results resume the attempt through onNewWifiScanResults.
                        long timeSinceLastScanMillis = System.currentTimeMillis() - lastUserWifiScanTime;
                        if (timeSinceLastScanMillis < 11000) {
                            long timeToWaitBeforeNewScanMillis = 11100 - timeSinceLastScanMillis; // 11.1 seconds
                            FBLog.i(TAG10, "wifi scan timeout. Starting new scan in " + (timeToWaitBeforeNewScanMillis / 1000) + " seconds");
                            handler.postDelayed(connectWifi10Runnable, timeToWaitBeforeNewScanMillis);
                        } else {
                            triggeredScanningInProgress = wifi_ssid;
                            if (startScan()) {
                                wifi10ConnectionExpectingResults.set(true);
                            } else {
                                FBLog.e(TAG10, "unable to perform wifi scan. Waiting 15 sec");
                                handler.postDelayed(connectWifi10Runnable, 15000);
                            }
                        }
                    }
                    // After the timeout, a missing BSSID ends the attempt without retrying.
                    return;
                }
                // Pins the request to both SSID and BSSID. The request drops
                // NET_CAPABILITY_INTERNET, so a camera access point without internet access can
                // satisfy it.
                WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                        .setSsid(wifi_ssid)
                        .setBssid(MacAddress.fromString(BSSID))
                        .build();
                NetworkRequest networkRequest = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(wifiNetworkSpecifier)
                        .build();

                try {
                    // ConnectivityManager rejects a callback that is still registered, so any
                    // earlier registration of the shared callback is released first; failure is
                    // ignored.
                    connManager.unregisterNetworkCallback(GVC.networkCallback);
                } catch (Exception ignored) {
                }
                // Checked again just before the request, in case disconnectWifi10 cancelled the
                // attempt from another thread in the meantime.
                if (!wifi10ConnectingInProgress.get()) {
                    return;
                }
                isRequestNetworkRegistered.set(true);
                isWifi10PopupShown.set(true);
                connManager.requestNetwork(networkRequest, GVC.networkCallback);
                wifi10ConnectingInProgress.set(false);
                FBLog.d(TAG10, "<- connectWifi10BypassPopup");
            }
        };
        handler.post(connectWifi10Runnable);
    }

    private boolean startScan() {
        // The time is recorded only when the scan starts, so a refused scan does not push back the
        // next attempt.
        boolean scanStarted = wifiManager.startScan();
        if (scanStarted) {
            lastUserWifiScanTime = System.currentTimeMillis();
            FBLog.i(TAG10, "scanning new wifi");
        }
        return scanStarted;
    }

    private void disconnectWifi10() {
        FBLog.d(TAG10, "-> disconnectWifi10");

        // Clearing the flag first makes a connectWifi10Runnable that is already queued return
        // without requesting.
        wifi10ConnectingInProgress.set(false);
        // With no request registered it still tries to release the callback, ignoring failure, and
        // leaves the pending runnable in place.
        if (!isRequestNetworkRegistered.get()) {
            FBLog.d(TAG10, "\talready disconnected from target wifi");
            try {
                connManager.unregisterNetworkCallback(GVC.networkCallback);
            } catch (Exception ignored) {
            }
            return;
        }
        try {
            // Unlike unregisterNetworkCallback, this leaves the process network binding as it is.
            handler.removeCallbacks(connectWifi10Runnable);
            connManager.unregisterNetworkCallback(GVC.networkCallback);
            isRequestNetworkRegistered.set(false);
            isWifi10PopupShown.set(false);
        } catch (Exception e) {
            FBLog.e(TAG10, Arrays.toString(e.getStackTrace()));
            e.printStackTrace();
        }
    }

    /**
     * Fires onCameraConnectionBack or onCameraConnectionLost only when isCameraConnected changes.
     * Falls back to "Yo2", like initVariables, when GVC.userSSID is null.
     */
    private void checkCamStatus() {
        String ssid = GVC.userSSID != null ? GVC.userSSID : "Yo2";
        // Quotes are stripped on both sides, so a quoted or unquoted userSSID matches the SSID.
        boolean connectToCamAgain = getConnectedWifiSSID().replace("\"", "").equals(ssid.replace("\"", ""));
        if (connectToCamAgain && !isCameraConnected) {
            isCameraConnected = true;
            onCameraConnectionBack();
        }
        if (isCameraConnected && !connectToCamAgain) {
            isCameraConnected = false;
            onCameraConnectionLost();
        }
    }

    /**
     * Empty implementations of the CameraConnections callbacks for subclasses to override. In
     * noCamera mode onCameraConnected is called during construction; otherwise it is called from
     * the polling tick below API 29 only.
     */
    @Override
    public void onCameraConnected() {

    }

    /**
     * Called from checkCamStatus on the handler thread when the phone returns to the camera SSID.
     */
    protected void onCameraConnectionBack() {

    }

    /**
     * Called from checkCamStatus on the handler thread when the phone leaves the camera SSID.
     */
    protected void onCameraConnectionLost() {

    }

    @Override
    public void onCameraDisconnected() {

    }

    @Override
    public void onCameraOff() {

    }

    @Override
    public void onCameraOn() {

    }

    /**
     * Called each time the polling tick reaches statusCheckCountTimeout, after the API 29 retries
     * have been cancelled.
     */
    @Override
    public void onCameraTimeoutExpired() {

    }

    @Override
    public void onConnectionCancelled() {

    }

    /**
     * Called from the callback's onAvailable, after binding, and from the first tick when the
     * camera network was already joined on API 29.
     */
    protected void onWifi10Available() {

    }


    /**
     * Clears the process binding and releases the shared callback, ignoring the error when it is
     * not registered. isRequestNetworkRegistered is left as it is.
     */
    public void unregisterNetworkCallback() {
        Log.d(TAG, "unregisterNetworkCallback");

        disableBindNetwork();

        try {
            connManager.unregisterNetworkCallback(GVC.networkCallback);
        } catch (Exception e) {

        }
        disableBindNetwork();
    }


    /**
     * Called from onUnavailable, when the system reports that the network request could not be
     * satisfied.
     */
    protected void onWifi10Unavailable() {

    }

    /**
     * Fills the fragment from GVC when it is missing; returns false when there is none or it is
     * not visible.
     */
    private boolean isFragmentActive() {
        if (this.fragment == null) {
            this.fragment = GVC.getCurrentFragment();
        }
        if (this.fragment == null) {
            return false;
        }
        return this.fragment.isVisible();
    }

    public void disconnectCamera() {
        String ssid = GVC.userSSID != null ? GVC.userSSID : "Yo2";
        // Acts only while the phone is on the camera SSID, comparing without quotes. Below API 29
        // it removes the saved network, and any exception is swallowed.
        if (getConnectedWifiSSID().replace("\"", "").equals(ssid.replace("\"", ""))) {
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    disconnectWifi10();
                } else {
                    Integer net_id = wifiManager.getConnectionInfo().getNetworkId();
                    if (net_id != null) {
                        disconnectWifi(net_id);
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    public String getConnectedWifiBSSID() {
        WifiInfo connectedWifi = wifiManager.getConnectionInfo();
        // Upper-cased to match the BSSID format sent to thingDiscovered in onNewWifiScanResults.
        return connectedWifi != null ? connectedWifi.getBSSID().toUpperCase() : "";
    }

    public boolean isYOConnected() {
        String ssid = GVC.userSSID != null ? GVC.userSSID : "Yo2";
        // Compares with the quoted name, so GVC.userSSID is expected unquoted here.
        return getConnectedWifiSSID().equals("\"" + ssid + "\"");
    }

    public static boolean isInternetConnected() {
        GlobalVarClass gvc = GlobalVarClass.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager) gvc.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only that a mobile or Wi-Fi link is connected, not that a remote host can be
        // reached; isInternetAvailable tests reachability.
        boolean is3g = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
        boolean isWifi = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
        return isWifi || is3g;
    }

    public static void isInternetAvailable(CustomVariables.BoolRunnable onFinished) {
        // The result goes back to the calling thread's looper, so the caller must run on a thread
        // with a Looper.
        Handler inputLooperHandler = new Handler(Looper.myLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A single ping runs on the worker thread; exit code 0 means a reply came
                    // back. Any exception reports false.
                    Process process = Runtime.getRuntime().exec("ping -c 1 google.com");
                    boolean res = process.waitFor() == 0;
                    inputLooperHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFinished.run(res);
                        }
                    });
                } catch (Exception e) {
                    inputLooperHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFinished.run(false);
                        }
                    });
                }
            }
        }).start();
    }
}
