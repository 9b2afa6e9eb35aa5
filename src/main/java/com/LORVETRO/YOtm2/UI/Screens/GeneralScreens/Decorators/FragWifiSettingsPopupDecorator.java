/*
 * Tracks whether Wi-Fi is enabled and tells the subclass each time that state flips. onCreateView
 * reads the state from WifiManager, registers a receiver for Wi-Fi state broadcasts on the main
 * activity and, unless disabled, reports the initial state straight away. The receiver compares a
 * fresh reading with the cached flag, flips the flag and posts the callback to the UI thread.
 * onDestroyView unregisters the receiver.
 */
package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.View;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;

public abstract class FragWifiSettingsPopupDecorator extends FragmentDecorator {
    protected WifiManager wifiManager;

    private MainActivity mainActivity;
    private BroadcastReceiver wifiStateReceiver;
    private boolean isWifiEnabled;
    /**
     * When true, the initial report fires inside onCreateView right after initVars, which is
     * earlier than onViewCreated.
     */
    private final boolean callOnInit;

    public FragWifiSettingsPopupDecorator() {
        callOnInit = true;
    }

    public FragWifiSettingsPopupDecorator(boolean callOnInit) {
        this.callOnInit = callOnInit;
    }

    @Override
    public View onCreateView(View fragView) {
        View view = super.onCreateView(fragView);
        initVars(view.getContext());
        if(callOnInit) {
            onWifiEnabledStatusChange(isWifiEnabled);
        }
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        FBLog._d("aaa","oncreate");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run before the receiver or the initial report reads wifiManager or the cached flag; it
     * also caches the activity used for registering and unregistering.
     */
    void initVars(Context context) {
        mainActivity = GlobalVarClass.getInstance().getMainActivity();
        // Taken from the application context, so the manager is not tied to the fragment's own
        // context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        isWifiEnabled = wifiManager.isWifiEnabled();
        initWifiBroadcastReceiver();
    }

    protected abstract void onWifiEnabledStatusChange(boolean newWifiStatus);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelWifiBroadcastReceiver();
    }

    private void initWifiBroadcastReceiver() {
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Sleeps 100 ms on the receiver's thread before re-reading the state, ignoring
                    // interruption.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                // A stale receiver that was replaced in wifiStateReceiver removes itself from the
                // activity and does nothing else.
                if (wifiStateReceiver != this) {
                    try {
                        mainActivity.unregisterReceiver(this);
                    } catch (Exception e) {
                    }
                    return;
                }
                // isWifiEnabled is true only when Wi-Fi is fully enabled, so broadcasts for
                // in-between states usually match the cache and are dropped.
                if (wifiManager.isWifiEnabled() == isWifiEnabled) {
                    return;
                }
                // Negating the flag gives the new reading, since the check above proved the two
                // differ; the runnable reads the field when it runs.
                isWifiEnabled = !isWifiEnabled;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onWifiEnabledStatusChange(isWifiEnabled);
                    }
                });
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mainActivity.registerReceiver(wifiStateReceiver, filter);
    }

    /**
     * Tries both the activity and GlobalVarClass, ignoring a failure from either, so a repeated
     * call does not throw.
     */
    private void cancelWifiBroadcastReceiver() {
        if (wifiStateReceiver == null) {
            return;
        }
        try {
            mainActivity.unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
        }
        try {
            GlobalVarClass.getInstance().unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
        }
    }
}
