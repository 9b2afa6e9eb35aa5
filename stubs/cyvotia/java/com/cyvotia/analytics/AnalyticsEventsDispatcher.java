// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.analytics;

import com.cyvotia.inapp.EventsLogListener;

public interface AnalyticsEventsDispatcher {
    void setEventsLogListener(EventsLogListener eventsLogListener);

    void logCustomEvent(AbstractAnalyticsEvent customEvent);

    void setShouldLogEvents(boolean shouldLogEvents);

    void setUserId(String userUniqueId);
}
