/*
 * Checks runtime permissions for the stored Context, logs each result, and asks the Activity to
 * request any that are missing. Results of a request arrive through the Activity's own permission
 * callback, identified by the request code passed here.
 */
package com.LORVETRO.YOtm2.AppTools.systemTools;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;

import java.util.ArrayList;

public class Permissions {

    private static final int REQUEST_LOCATION = 1;
    /**
     * Static, so it is shared by every instance; showDialog raises it after each call, so each
     * general request uses a new code: 2, then 3, and so on.
     */
    private static int REQUEST_GENERAL = 2;

    private Context context;
    private Activity activity;

    private String TAG = "Permissions";

    public Permissions(Activity activity){
        this.activity = activity;
        this.context = activity.getBaseContext();
    }
    public Permissions(Activity activity, String TAG){
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.TAG = TAG;
    }

    /**
     * Compares the granted state with PERMISSION_GRANTED and logs a line such as
     * "Check:<permission>:true".
     */
    public boolean check(String code){
        boolean result = ContextCompat.checkSelfPermission(context, code) == PackageManager.PERMISSION_GRANTED;
        FBLog.d(TAG, String.format("Check:%s:%s", code, result));
        return result;
    }
    /**
     * Returns one result per permission, in the order the permissions were given.
     */
    public ArrayList<Boolean> check(String... codes){
        ArrayList<Boolean> res = new ArrayList<>();
        for(String code:codes)
            res.add(check(code));
        return res;
    }

    /**
     * True only when the fine and the coarse location permissions are both granted.
     */
    public boolean checkLocation(){
        return !check(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION).contains(false);
    }

    public void showLocationDialog(){
        ActivityCompat.requestPermissions(activity, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    /**
     * Shows the system dialog only when at least one of the permissions is not yet granted, but
     * the request code still advances on every call.
     */
    public void showDialog(String[] permissions){
        if(check(permissions).contains(false)){
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_GENERAL);
        }
        check(permissions);
        REQUEST_GENERAL++;
    }
}
