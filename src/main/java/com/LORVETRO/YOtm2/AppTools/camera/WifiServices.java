/*
 * Watches the device's Wi-Fi radio and its link to one target network, reporting changes to a
 * subclass through abstract callbacks. The subclass sets the target SSID, password and an optional
 * timeout. startServices then registers a receiver for Wi-Fi state and connectivity broadcasts,
 * fires onStart, runs one state check at once and arms the timeout. The receiver compares each new
 * reading with the last one seen to choose a callback. While Wi-Fi is on but the target has never
 * been joined, it retries connectWifi on a background thread. The managers, GVC and the on-flag
 * are static, so every instance shares them.
 */
package com.LORVETRO.YOtm2.AppTools.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WifiServices implements Cloneable {
    /**
     * Incremented on each successful start and decremented on each unregister; here it is only
     * logged.
     */
    public static int SERVICES_COUNT = 0;
    protected final String TAG = "WifiServices";

    // App context information
    private Context context;
    /**
     * Static but assigned in every constructor, so the last instance built sets it for all of
     * them. Its debug.noCamera flag makes most Wi-Fi methods return early.
     */
    protected static GlobalVarClass GVC;
    protected MainActivity activity;
    protected FragGeneralScreen fragment;

    // Wifi controller objects
    private static WifiManager wifiManager;
    private static ConnectivityManager connManager;
    private static WifiConfiguration wifiConfiguration;

    // Wifi connection objects
    private String wifiSSID;
    /**
     * Defaults to empty so connectWifi never sees null and treats the target as an open network
     * until a password is set.
     */
    private String wifiPass = "";
    /**
     * Stays null unless setTimeout is called, and then startTimer arms nothing.
     */
    private Long timeoutMS;

    // broadcast receiver to handle changes in system service states
    private WifiBroadcastReceiver wifiBroadcastReceiver;       /* action:
                                                                *  - WifiManager.WIFI_STATE_CHANGED_ACTION;
                                                                *  - ConnectivityManager.CONNECTIVITY_ACTION;
                                                                */

    private Handler handler;
    private Runnable runnable;

    // state variables
    private boolean isWifiOn = false;
    /**
     * Null until the first check, so the first checkWifiState call always differs from it and
     * fires onWifiOn or onWifiOff.
     */
    private Boolean isWifiOnLast = null;
    private boolean isWifiConnected = false;
    private boolean isWifiConnectedLast = false;
    /**
     * Lets at most one reconnect thread run at a time; checkWifiNetworkConnections claims it with
     * compareAndSet.
     */
    private final AtomicBoolean isReconnecting = new AtomicBoolean(false);

    /**
     * Static and volatile because the stop thread and reconnect threads read it, and any
     * instance's start or stop changes it for all.
     */
    private static volatile boolean areServicesOn = false;

    /* ****************************************************************************************** *
     * Constructor
     * ****************************************************************************************** */

    public WifiServices(FragGeneralScreen fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.activity = fragment.getMainActivity();
        this.GVC = (GlobalVarClass) activity.getApplicationContext();

        // service
        this.runnable = new Runnable() {
            @Override
            public void run() {
                if (!isWifiConnected()) {
                    stopServices(false);
                    onWifiTimeoutExpired();
                }
            }
        };
        this.wifiBroadcastReceiver = new WifiBroadcastReceiver();

        setupManagers();
    }

    private void setupManagers() {
        // In this debug mode the managers are left unset.
        if (GVC.debug.noCamera) return;

        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.wifiConfiguration = new WifiConfiguration();
        this.connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /* ****************************************************************************************** *
     * Wrapper
     * ****************************************************************************************** */

    // Event methods that can be overridden
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onWifiOn();
    public abstract void onWifiOff();
    public abstract void onWifiConnected(String SSID);
    public abstract void onWifiDisconnected();
    public abstract void onWifiTimeoutExpired();

    /**
     * The order is: undo an earlier registration, set the flag, register, call onStart, run the
     * first check, then arm the timer.
     */
    public void startServices() {
        FBLog.i(TAG, "-> startServices");
        FBLog.i(TAG, "SERVICES_COUNT: " + SERVICES_COUNT);


        // The flag is shared, so this also runs when another instance started services;
        // unregisterServices cancels this instance's pending timer and decrements SERVICES_COUNT.
        if (areServicesOn) {
            // unregister wifi services
            unregisterServices();
        }
        try {
            // Set before the first check so a reconnect started from it sees services on and is
            // allowed to run.
            areServicesOn = true;


            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(wifiBroadcastReceiver, intentFilter);

            this.onStart();
            // A direct call, so the subclass learns the current on/off state without waiting for a
            // broadcast.
            this.wifiBroadcastReceiver.callEvent(WifiManager.WIFI_STATE_CHANGED_ACTION);
            SERVICES_COUNT++;
        } catch (Exception e) {
            // Undoes the registration and clears the flag; onStart may already have run. Returning
            // here skips the timer, and SERVICES_COUNT is not incremented.
            FBLog.e(TAG, Arrays.toString(e.getStackTrace()));
            try {
                activity.unregisterReceiver(wifiBroadcastReceiver);
            } catch (Exception ex) { }
            areServicesOn = false;
            return;
        }

        startTimer();
        FBLog.i(TAG, "<- startServices");
    }

    /**
     * Work runs on a new thread, so the method returns before unregistering. onStop, when
     * requested, fires on that thread. The timeout task passes false so only onWifiTimeoutExpired
     * is reported.
     */
    public void stopServices(boolean with_on_stop) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FBLog.i(TAG, "-> stopServices: " + with_on_stop);
                if (with_on_stop) onStop();
                if (areServicesOn) {
                    unregisterServices();
                } else {
                    FBLog.i(TAG, "\t(canceled)");
                }

                FBLog.i(TAG, "<- stopServices");
            }
        }).start();

    }

    private void unregisterServices() {
        // Cancels a pending timeout so it cannot fire after a stop.
        if (handler != null) handler.removeCallbacks(runnable);

        try {
            activity.unregisterReceiver(wifiBroadcastReceiver);
        } catch (Exception ex) { }
        SERVICES_COUNT--;
        areServicesOn = false;
    }

    /**
     * Clears any binding, then binds the whole process to the first Wi-Fi network found, so later
     * sockets use Wi-Fi. If none is found, the null leaves the process unbound.
     */
    public void enableBindNetwork() {
        disableBindNetwork();

        Network network = getConnectedNetwork();

        connManager.bindProcessToNetwork(network);
    }

    public void disableBindNetwork() {
        connManager.bindProcessToNetwork(null);
    }

    /* ****************************************************************************************** *
     * Wifi On/Off
     * ****************************************************************************************** */

    boolean isWifiOn() {
        FBLog.i(TAG, "\t-> isWifiOn");
        if (GVC.debug.noCamera) return false;
        // Also caches the reading in the isWifiOn field.
        isWifiOn = wifiManager.isWifiEnabled();

        FBLog.i(TAG, "\t\tInfo - isWifiOn: " + isWifiOn);
        FBLog.i(TAG, "\t<- isWifiOn");

        return isWifiOn;
    }

    public void turnWifiOn() {
        if (GVC.debug.noCamera) return;

        FBLog.i(TAG, "\t-> turnWifiOn");

        boolean bln = true;
        // The actual change is learned later through the WIFI_STATE_CHANGED broadcast, not from
        // this call.
        wifiManager.setWifiEnabled(bln);

        FBLog.i(TAG, "\t<- turnWifiOn");
    }

    void turnWifiOff() {
        if (GVC.debug.noCamera) return;

        FBLog.i(TAG, "\t-> turnWifiOff");

        boolean bln = false;
        wifiManager.setWifiEnabled(bln);

        FBLog.i(TAG, "\t<- turnWifiOff");
    }

    /* ****************************************************************************************** *
     * Wifi Connect/Disconnect
     * ****************************************************************************************** */

    private void connectWifi(String ssid, String password) {
        if (GVC.debug.noCamera) return;
        FBLog.i(TAG, "\t-> connectWifi");

        // A null or empty SSID makes the call do nothing.
        if (ssid != null && !ssid.equals("")) {
            // Quotes are stripped and added back below, so Cam and "Cam" both become "Cam", the
            // quoted form the platform stores.
            ssid = ssid.replace("\"", "");
            String unquotedPassword = password.replace("\"", "");

            // is already connect to it
            if (getConnectedWifiSSID().equals("\"" + ssid + "\"")) {
                return;
            }

            // A fresh WPA2 (RSN) configuration accepting TKIP and CCMP is built each call. An
            // empty password selects open key management; otherwise it uses a quoted pre-shared
            // key.
            wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.SSID = "\"" + ssid + "\"";
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            if (password.equals("")) {
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                wifiConfiguration.preSharedKey = "\"" + unquotedPassword + "\"";
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }

            // connect to wifi
            try {
                // Reuses a saved configuration with the same SSID and adds a new one only when
                // none exists. getNetworkID runs inside this try, so its exceptions are logged and
                // the attempt is dropped.
                Integer net_id = getNetworkID(ssid);

                if (net_id == null) {
                    net_id = wifiManager.addNetwork(wifiConfiguration);
                }

                FBLog.d(TAG, "\t\tnet_id = " + net_id);

                // Disconnects, enables the chosen network with disableOthers true so the device
                // prefers it, then asks to reconnect.
                wifiManager.disconnect();
                wifiManager.enableNetwork(net_id, true);
                wifiManager.reconnect();
            } catch (Exception e) {
                FBLog.e(TAG, Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
            }

            FBLog.i(TAG, "\t<- connectWifi");
        }
    }

    void connectWifi() {
        connectWifi(wifiSSID, wifiPass);
    }

    /**
     * Removes the saved configuration, so the next connectWifi has to add it again. On API 29 and
     * later the process binding to that network is also cleared.
     */
    private void disconnectWifi(int net_id) {
        if (GVC.debug.noCamera) return;
        FBLog.i(TAG, "\t-> connectWifi");

        try {
            wifiManager.disconnect();
            wifiManager.removeNetwork(net_id);
            wifiManager.reconnect();
            if (Build.VERSION.SDK_INT >= 29) disableBindNetwork();
        } catch (Exception e) {
            FBLog.e(TAG, Arrays.toString(e.getStackTrace()));
            e.printStackTrace();
        }

        FBLog.i(TAG, "\t<- connectWifi");
    }

    void disconnectWifi() {
        disconnectWifi(getConnectedNetworkID());
    }

    /* ****************************************************************************************** *
     * Wifi Status
     * ****************************************************************************************** */

    boolean isWifiConnected(String SSID) {
        FBLog.i(TAG, "\t-> isWifiConnected");

        // is connected to the platform wifi
        if (getConnectedWifiSSID().equals("\"" + SSID + "\"")) {
            FBLog.i(TAG, "\t\tInfo - Wifi is connected to '" + SSID + "' network");
            isWifiConnected = true;
        } else {
            FBLog.i(TAG, "\t\tInfo - Wifi could not connect to '" + SSID + "' network");
            isWifiConnected = false;
        }

        FBLog.i(TAG, "\t<- isWifiConnected");
        return isWifiConnected;
    }

    public boolean isWifiConnected() { return this.isWifiConnected(this.wifiSSID); }

    /**
     * On API 23 to 27 the SSID is taken from the saved network whose status is CURRENT. On 28 and
     * above it comes from the connection info. Other levels, and "<unknown ssid>", give an empty
     * string.
     */
    public String getConnectedWifiSSID() {
        FBLog.i(TAG, "\t-> getConnectedWifiSSID");
        FBLog.i(TAG, "\t\tAPI Level: " + GVC.apiLevel);
        final int api = GVC.apiLevel;

        String currentSSID = "";

        // API levels reading the SSID from the configured networks vs. from the connection info
        List<Integer> configuredNetworksApiLevels = new ArrayList<Integer>();
        List<Integer> connectionInfoApiLevels = new ArrayList<Integer>();
        configuredNetworksApiLevels.add(23);
        configuredNetworksApiLevels.add(24);
        configuredNetworksApiLevels.add(25);
        configuredNetworksApiLevels.add(26);
        connectionInfoApiLevels.add(28);
        configuredNetworksApiLevels.add(27);
        connectionInfoApiLevels.add(29);
        if (configuredNetworksApiLevels.contains(api)) {
            final List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
            if (wifiList != null) {
                for (WifiConfiguration network : wifiList) {
                    FBLog.d(TAG, network.SSID + " status: " + network.status);
                    // Status CURRENT marks the network the device is joined to.
                    if (network.status == WifiConfiguration.Status.CURRENT) {
                        currentSSID = network.SSID;
                        break;
                    }
                }
            }
        } else if (connectionInfoApiLevels.contains(api) || api > 29) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            currentSSID = wifiInfo.getSSID();
        }

        FBLog.i(TAG, "\t\tInfo - currentSSID: " + currentSSID);

        FBLog.i(TAG, "\t<- getConnectedWifiSSID");

        return (currentSSID.contains("<unknown ssid>") || currentSSID.isEmpty()) ? "" : currentSSID;
    }

    /**
     * Returns the first Wi-Fi network the platform lists, which need not be the target SSID, or
     * null when there is none.
     */
    private Network getConnectedNetwork() {
        for (Network network : connManager.getAllNetworks()) {
            NetworkInfo info = connManager.getNetworkInfo(network);
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return network;
        }
        return null;
    }

    /**
     * The platform reports -1 here when no network is joined.
     */
    private int getConnectedNetworkID() {
        FBLog.i(TAG, "\t-> getCurrentNetworkID");
        WifiInfo info = wifiManager.getConnectionInfo();
        final int net_id = info.getNetworkId();
        FBLog.i(TAG, "\t<- getCurrentNetworkID");

        return net_id;
    }

    /**
     * Returns the id of the first saved configuration whose quoted SSID matches, or null when none
     * does.
     */
    private Integer getNetworkID(String ssid) {
        FBLog.i(TAG, "\t-> getCurrentNetworkID");
        ssid = "\"" + ssid + "\"";
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        Integer net_id = null;
        for ( WifiConfiguration i : configuredNetworks ) {
            if(i.SSID.equals(ssid)) {
                net_id = i.networkId;
                break;
            }
        }

        FBLog.i(TAG, "\t<- getCurrentNetworkID");
        return net_id;
    }

    /* ****************************************************************************************** *
     * Accessors
     * ****************************************************************************************** */

    public String getWifiSSID() { return wifiSSID; }

    protected void setWifiSSID(String wifiSSID) { this.wifiSSID = wifiSSID; }

    protected void setWifiPass(String wifiPass) {
        if (wifiPass == null) wifiPass = "";
        this.wifiPass = wifiPass;
    }

    /**
     * Read only by startTimer, so it must be set before startServices to apply to that run.
     */
    public void setTimeout(long ms) {
        this.timeoutMS = ms;
    }

    private void startTimer () {
        if (timeoutMS != null) {
            // The task runs on the main thread. The handler is kept so unregisterServices can
            // cancel it.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable, timeoutMS);
        }
    }

    /* ****************************************************************************************** *
     * Cloneable Override
     * ****************************************************************************************** */

    @Override
    public WifiServices clone() throws CloneNotSupportedException {
        // Object.clone is shallow: the copy shares the receiver, timeout task and handler with the
        // original, and those still refer to the original instance.
        return (WifiServices) super.clone();
    }

    /* ****************************************************************************************** *
     * Broadcast Receivers
     * ****************************************************************************************** */

    private class WifiBroadcastReceiver extends BroadcastReceiver {
        private static final String WIFI_STATE_CHANGED = WifiManager.WIFI_STATE_CHANGED_ACTION;
        private static final String WIFI_CONNECTION_CHANGED = ConnectivityManager.CONNECTIVITY_ACTION;

        @Override
        public void onReceive(Context context, Intent intent) {
            FBLog.i(TAG, "-> onReceive");
            final String action = intent.getAction();

            FBLog.d(TAG, "\tAction: " + action);
            callEvent(action);
            FBLog.i(TAG, "<- onReceive");
        }

        /**
         * Called from onReceive, from startServices and from the reconnect thread; any other
         * action is ignored.
         */
        public void callEvent(String action) {
            if (action == null) return;
            switch (action) {
                case WIFI_STATE_CHANGED:
                    checkWifiState();
                    break;
                case WIFI_CONNECTION_CHANGED:
                    checkWifiNetworkConnections();
                    break;
            }
        }

        /**
         * A change of state fires onWifiOn or onWifiOff. A repeated off reading fires
         * onWifiDisconnected, and a repeated on reading fires nothing. Example: on, on, off, off
         * gives onWifiOn, nothing, onWifiOff, onWifiDisconnected.
         */
        public void checkWifiState() {
            String s_on = "Wifi is on";

            Boolean current_isWifiOn = isWifiOn();
            // Compares Boolean references, which works because autoboxing reuses Boolean.TRUE and
            // Boolean.FALSE.
            if (isWifiOnLast != current_isWifiOn) {

                if (current_isWifiOn) {
                    onWifiOn();
                } else {
                    onWifiOff();
                    s_on = "Wifi is off";
                }

                isWifiOnLast = current_isWifiOn;
            } else if (!current_isWifiOn) {
                onWifiDisconnected();
                s_on = "Wifi is off";
            }

            FBLog.d(TAG, s_on);
        }

        /**
         * Each connectivity broadcast that finds the target joined rebinds the process and fires
         * onWifiConnected again. A drop after a connection fires onWifiDisconnected. When Wi-Fi is
         * off, isWifiConnectedLast is not updated, so a prior connection keeps giving
         * onWifiDisconnected.
         */
        public void checkWifiNetworkConnections() {
            if (isWifiOn()) {
                final boolean current_isWifiConnected = isWifiConnected();

                if (current_isWifiConnected) {
                    FBLog.d(TAG, "Wifi is connected to " + wifiSSID);

                    // Binding comes first so sockets the subclass opens in onWifiConnected go over
                    // this Wi-Fi network.
                    enableBindNetwork();
                    onWifiConnected(wifiSSID);
                } else {
                    FBLog.d(TAG, "Wifi is NOT connected to " + wifiSSID);

                    if (isWifiConnectedLast) {
                        onWifiDisconnected();
                    } else if (areServicesOn && isReconnecting.compareAndSet(false, true)) {

                        // While Wi-Fi is on and the target was never reached, each pass starts a
                        // thread that tries to connect, waits 100 ms and checks again. Since
                        // isWifiConnectedLast stays false, this repeats until the SSID is
                        // connected, Wi-Fi goes off or services stop; only one such thread runs
                        // at a time. Callbacks fired from that re-check run on
                        // that thread, not on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                connectWifi();
                                SystemClock.sleep(100);
                                // Cleared before the re-check so that, if the target is still not
                                // joined, the re-check can start the next attempt.
                                isReconnecting.set(false);
                                if (areServicesOn) callEvent(WIFI_CONNECTION_CHANGED);
                            }
                        }).start();
                    }
                }

                // Only this branch records the connection state, which decides between reporting a
                // drop and retrying next time.
                isWifiConnectedLast = current_isWifiConnected;
            } else {
                if (isWifiConnectedLast) {
                    onWifiDisconnected();
                } else {
                    onWifiOff();
                }
            }
        }
    }
}
