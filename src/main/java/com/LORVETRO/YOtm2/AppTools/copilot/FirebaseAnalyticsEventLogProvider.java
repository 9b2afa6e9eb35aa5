package com.LORVETRO.YOtm2.AppTools.copilot;

import android.app.Application;
import android.os.Bundle;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.cyvotia.analytics.EventLogProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes the Copilot SDK's analytics events on to Firebase Analytics. The SDK switches it on and
 * off with the user's usage-data consent, which turns Firebase collection on and off.
 */
public class FirebaseAnalyticsEventLogProvider implements EventLogProvider {
    private static final String TAG = "FirebaseEventLogProvider";
    // Firebase drops longer parameter names and values
    private static final int MAX_PARAM_NAME_LENGTH = 40;
    private static final int MAX_PARAM_VALUE_LENGTH = 100;

    private final FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalyticsEventLogProvider(Application application) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    @Override
    public void activate() {
        FBLog.i(TAG, "activate");
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    public void deactivate() {
        FBLog.i(TAG, "deactivate");
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }

    @Override
    public void setUserId(String userId) {
        mFirebaseAnalytics.setUserId(userId);
    }

    /**
     * Cuts names and values to Firebase's limits. Names that become equal after cutting keep the
     * value of the last one.
     */
    @Override
    public Map<String, String> transformParameters(Map<String, String> parameters) {
        Map<String, String> transformed = new HashMap<>();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            transformed.put(cut(entry.getKey(), MAX_PARAM_NAME_LENGTH), cut(entry.getValue(), MAX_PARAM_VALUE_LENGTH));
        }
        return transformed;
    }

    @Override
    public void logEvent(String eventName, Map<String, String> parameters) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public String getProviderName() {
        return "Firebase";
    }

    private static String cut(String text, int maxLength) {
        if (text == null || text.length() <= maxLength)
            return text;

        return text.substring(0, maxLength);
    }
}
