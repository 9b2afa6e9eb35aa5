// Stand-in for the account/analytics SDK (com.cyvotia): events are handed to the providers on
// the main looper.
package com.cyvotia.analytics;

import android.os.Handler;
import android.os.Looper;

class AnalyticsEventsManagerHandler extends Handler {
    AnalyticsEventsManagerHandler() {
        super(Looper.getMainLooper());
    }
}
