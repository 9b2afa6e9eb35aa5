/*
 * Builds a device-details request body for Gson serialization: the parent constructor fills fields
 * from the Context, and this class adds a nested push-notification object holding the token and
 * sandbox flag, plus a fixed SDK version string.
 */
package com.cyvotia.authentication.communication.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class ExtendedDeviceDetailsRequestObject extends DeviceDetailsRequestObject {

    @SerializedName("pushNotificationDetails")
    private PushNotificationDetailsRequestObject mPushNotificationDetails;
    @SerializedName("copilotSdkVersion")
    private String mCopilotSdkVersion;

    public ExtendedDeviceDetailsRequestObject(Context context, String pushToken, boolean isSandBox) {
        super(context);
        mPushNotificationDetails = new PushNotificationDetailsRequestObject(pushToken, isSandBox);
        // Hardcoded literal, so every instance sends the same value regardless of the Context.
        mCopilotSdkVersion = "5.3.3";
    }

    private static class PushNotificationDetailsRequestObject {
        @SerializedName("isSandbox")
        private boolean mIsSandBoxPush = false;
        @SerializedName("token")
        private String mPushNotificationToken;

        PushNotificationDetailsRequestObject(String pushNotificationToken, boolean isSandBox) {
            this.mPushNotificationToken = pushNotificationToken;
            this.mIsSandBoxPush = isSandBox;
        }
    }

}
