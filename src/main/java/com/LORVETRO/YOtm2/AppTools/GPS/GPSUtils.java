/*
 * Checks whether the device's location settings meet a high-accuracy location request and, when
 * they don't, asks the user to change them. The constructor builds the request once. turnGPSOn
 * submits it through the Play services settings client and handles the result on the activity. A
 * resolvable failure brings up the system dialog. If Wi-Fi is off, the check did not succeed and
 * the GPS provider is disabled, the location settings screen is opened as well. The static helpers
 * read the GPS state and open that screen through the main activity held in GlobalVarClass, so
 * they need no instance.
 */
package com.LORVETRO.YOtm2.AppTools.GPS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.R;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GPSUtils {
    private final String TAG = "GPSUtils";
    private LocationManager locationManager;
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationRequest locationRequest;

    private Context context;

    /**
     * The context must be an Activity, because turnGPSOn casts it to one for its listeners and for
     * the resolution dialog.
     */
    public GPSUtils(Context context) {
        this.context = context;
        context.setTheme(R.style.invisibleTheme);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mSettingsClient = LocationServices.getSettingsClient(context);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for updates every 10 000 ms and accepts them as often as every 2 000 ms. In this
        // class the request is used only to check the settings and is never used to receive
        // locations.
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(2 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Built once and reused by every turnGPSOn call.
        mLocationSettingsRequest = builder.build();
        builder.setAlwaysShow(true);
    }

    public void turnGPSOn() {
        Task<LocationSettingsResponse> locationSettingsResponseTask = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
        // Listeners tied to an Activity are removed when that activity stops, so a result that
        // arrives afterwards is dropped.
        locationSettingsResponseTask.addOnCompleteListener((Activity) context, new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                        Exception e = task.getException();
                        // A resolvable failure means the user can fix the settings from a system
                        // dialog. Its outcome reaches the activity's onActivityResult with request
                        // code 100.
                        if (e instanceof ResolvableApiException) {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            try {
                                rae.startResolutionForResult((Activity) context, 100);
                            } catch (IntentSender.SendIntentException sie) {
                                FBLog.printStackTrace(TAG, sie);
                            }
                        }

                        /*************************** Wifi off ********************************/
                        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (!wifi.isWifiEnabled()) {

                            // Any of these means the settings check did not pass. A successful
                            // check goes to the success listener below instead.
                            if (task.isCanceled() || !task.isComplete() || !task.isSuccessful()){

                                if (!isGPSOn()) {
                                    openLocationSettings();
                                }

                            }
                        }
                    }
                });

        locationSettingsResponseTask.addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                LocationSettingsStates states = locationSettingsResponse.getLocationSettingsStates();
                FBLog.d(TAG, "isBlePresent: " + states.isBlePresent());
                FBLog.d(TAG, "isBleUsable: " + states.isBleUsable());
                FBLog.d(TAG, "isGpsPresent: " + states.isGpsPresent());
                FBLog.d(TAG, "isLocationPresent: " + states.isLocationPresent());
                FBLog.d(TAG, "isLocationUsable: " + states.isLocationUsable());
                FBLog.d(TAG, "isNetworkLocationPresent: " + states.isNetworkLocationPresent());
                FBLog.d(TAG, "isNetworkLocationUsable: " + states.isNetworkLocationUsable());

            }

        });

    }

    /**
     * Reads the provider state through the main activity held in GlobalVarClass rather than an
     * instance context, so it can be called statically but needs that activity to be set.
     */
    public static boolean isGPSOn() {
        LocationManager manager = (LocationManager) GlobalVarClass.getInstance().getMainActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return statusOfGPS;
    }

    /**
     * Opens the system location source screen from the main activity; any failure to start it is
     * ignored.
     */
    public static void openLocationSettings() {
        try {
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            GlobalVarClass.getInstance().getMainActivity().startActivity(myIntent);
        } catch (Exception ex) {

        }
    }

    public interface onGpsListener {
        public void gpsStatus(boolean isGPSEnable);
    }
}
