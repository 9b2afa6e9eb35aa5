package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: only the members this app calls. The real one needs a
 * FirebaseApp built from the app's Firebase project settings, which the sources do not hold, so
 * this one sends nothing and writes what it is given to logcat (tag "FirebaseAnalytics").
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }

    /** Events are dropped while collection is off, as the real service does. */
    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(TAG, "event " + name + " " + params);
        }
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id: " + id);
    }
}
