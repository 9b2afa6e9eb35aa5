/*
 * Tracks whether device location is switched on and tells the subclass each time that state flips.
 * onCreateView reads the current state and registers a receiver for location-mode broadcasts on
 * the main activity, and onViewCreated optionally reports the initial state. The receiver compares
 * a fresh reading with the cached flag, flips the flag and posts the callback to the UI thread.
 * onDestroyView unregisters the receiver, and enableLocationWithSuccessMsg tries to turn GPS on
 * and confirms with a toast.
 */
package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.view.View;

import com.LORVETRO.YOtm2.AppTools.GPS.GPSUtils;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;

public abstract class FragLocationPopupDecorator extends FragmentDecorator {
    protected GPSUtils gpsUtils;

    private MainActivity mainActivity;
    private BroadcastReceiver gpsStateReceiver;
    private boolean isLocationEnabled;
    /**
     * When true, which the no-argument constructor chooses, onViewCreated reports the state read
     * during onCreateView before any broadcast arrives.
     */
    private final boolean callOnInit;

    public FragLocationPopupDecorator() {
        callOnInit = true;
    }

    public FragLocationPopupDecorator(boolean callOnInit) {
        this.callOnInit = callOnInit;
    }

    @Override
    public View onCreateView(View fragView) {
        View view = super.onCreateView(fragView);
        initVars(view.getContext());
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        if (callOnInit) {
            onLocationStatusChanged(isLocationEnabled);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run before the receiver or onViewCreated needs mainActivity, gpsUtils or the cached
     * flag. It caches the activity used later for registering and unregistering.
     */
    void initVars(Context context) {
        mainActivity = GlobalVarClass.getInstance().getMainActivity();
        gpsUtils = new GPSUtils(context);
        isLocationEnabled = GPSUtils.isGPSOn();
        initLocationBroadcastReceiver();
    }

    protected abstract void onLocationStatusChanged(boolean newLocationStatus);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelLocationBroadcastReceiver();
    }

    private void initLocationBroadcastReceiver() {
        gpsStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Waits 100 ms on the receiver's thread before re-reading the GPS state; an
                    // interruption is ignored and the handler carries on.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                // A receiver that is no longer the one stored in gpsStateReceiver, for example
                // after initVars ran again, unregisters itself and ignores the broadcast.
                if (gpsStateReceiver != this) {
                    try {
                        mainActivity.unregisterReceiver(this);
                    } catch (Exception e) {
                    }
                    return;
                }
                // Mode broadcasts that leave the on/off state unchanged are dropped, so the
                // subclass hears only real flips.
                if (GPSUtils.isGPSOn() == isLocationEnabled) {
                    return;
                }
                // The check above proved the reading differs, so negating the flag equals the new
                // reading. The posted runnable reads the field when it runs, not a captured copy.
                isLocationEnabled = !isLocationEnabled;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLocationStatusChanged(isLocationEnabled);
                    }
                });
            }
        };
        IntentFilter filter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
        mainActivity.registerReceiver(gpsStateReceiver, filter);
    }

    /**
     * Each unregister attempt swallows its own exception, so a receiver registered with only one
     * of the two holders, or a second call, does not throw.
     */
    private void cancelLocationBroadcastReceiver() {
        if (gpsStateReceiver == null) {
            return;
        }
        try {
            mainActivity.unregisterReceiver(gpsStateReceiver);
        } catch (Exception e) {
        }
        try {
            GlobalVarClass.getInstance().unregisterReceiver(gpsStateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * turnGPSOn is tried only when GPS is off. The toast depends on a second reading, so it also
     * shows when GPS was already on, and not when turning it on takes effect later.
     */
    public void enableLocationWithSuccessMsg() {
        if (GPSUtils.isGPSOn()) {
        } else {
            gpsUtils.turnGPSOn();
        }
        if (GPSUtils.isGPSOn())
            showLocationEnabledToast();
    }


    private void showLocationEnabledToast() {
        fragment.showShortToast(fragment.getResString(R.string.toast_gps_enabled));
    }
}
