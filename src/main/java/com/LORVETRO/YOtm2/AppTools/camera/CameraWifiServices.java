/*
 * Manages the Wi-Fi link to the camera on top of WifiServices and turns Wi-Fi events into camera
 * hooks that subclasses override. onStart picks the target SSID and saves whether Wi-Fi was on.
 * When Wi-Fi is off it is turned on, and when it is on it connects. A connection reaches
 * onCameraConnected only while the fragment is visible. onStop puts the user's earlier Wi-Fi state
 * back.
 */
package com.LORVETRO.YOtm2.AppTools.camera;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

public class CameraWifiServices extends WifiServices {

    private boolean user_wifi_on = false;

    public CameraWifiServices(FragGeneralScreen fragment) {
        super(fragment);
        updateSSID();
    }

    @Override
    public void onStart() {
        FBLog.i("WifiServices", "-> onStart");
        updateSSID();

        // With no camera configured, a connection is reported at once.
        if (GVC.debug.noCamera)
            onCameraConnected();

        saveUserState();
        FBLog.i("WifiServices", "<- onStart");
    }

    @Override
    public void onWifiOn() {
        FBLog.i("WifiServices", "-> onWifiOn");
        connectWifi();
    }

    @Override
    public void onWifiOff() {
        FBLog.i("WifiServices", "-> onWifiOff");
        turnWifiOn();
    }

    @Override
    public void onWifiConnected(String SSID) {
        FBLog.i("WifiServices", "-> onWifiConnected");

        if (fragment.isVisible()) {
            onCameraConnected();
        }
    }

    @Override
    public void onWifiDisconnected() {
        FBLog.i("WifiServices", "-> onWifiDisconnected");
        onCameraDisconnected();
    }

    @Override
    public void onWifiTimeoutExpired() {
        FBLog.i("WifiServices", "-> onWifiTimeoutExpired");
        onCameraTimeoutExpired();
    }


    @Override
    public void onStop() {
        FBLog.i("WifiServices", "-> onStop");
        restoreUserState();
    }


    private void updateSSID() {
        // Falls back to the SSID Yo2 when no user SSID is set.
        if (GVC.userSSID == null) {
            setWifiSSID("Yo2");
        } else {
            setWifiSSID(GVC.userSSID);
        }
    }

    private void saveUserState() {
        user_wifi_on = isWifiOn();
    }

    public void restoreUserState() {
        try {
            if (isWifiConnected()) {
                disconnectWifi();
            }
        } catch (Exception e) {
            FBLog.w("WifiServices", "Can't disconnect from " + getWifiSSID() + ": " + e.getMessage());
        }

        // Wi-Fi is turned off when it was off at onStart, or when the link is still up after the
        // disconnect attempt.
        if (!user_wifi_on || isWifiConnected()) {
            turnWifiOff();
        }
    }

    public void onCameraConnected() {
    }

    public void onCameraDisconnected() {
    }

    public void onCameraTimeoutExpired() {
    }

}
