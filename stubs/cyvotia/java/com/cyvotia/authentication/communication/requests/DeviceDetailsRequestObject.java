// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.authentication.communication.requests;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

public class DeviceDetailsRequestObject {
    @SerializedName("deviceModel")
    private final String mDeviceModel;
    @SerializedName("osVersion")
    private final String mOsVersion;

    public DeviceDetailsRequestObject(Context context) {
        mDeviceModel = Build.MODEL;
        mOsVersion = Build.VERSION.RELEASE;
    }
}
