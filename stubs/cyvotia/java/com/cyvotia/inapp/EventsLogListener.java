// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.inapp;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public interface EventsLogListener {
    void onEventLogged(AbstractAnalyticsEvent event);
}
