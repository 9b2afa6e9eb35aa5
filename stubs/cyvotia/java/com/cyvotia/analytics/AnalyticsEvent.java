// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.analytics;

import java.util.Map;

/** An event with a fixed name; the optional second argument is sent as screen_name. */
public abstract class AnalyticsEvent extends AbstractAnalyticsEvent {
    private final String mEventName;
    private final String mScreenName;

    public AnalyticsEvent(String eventName) {
        this(eventName, null);
    }

    public AnalyticsEvent(String eventName, String screenName) {
        mEventName = eventName;
        mScreenName = screenName;
    }

    @Override
    public String getEventName() {
        return mEventName;
    }

    @Override
    public Map<String, String> getParametersMap() {
        Map<String, String> parameters = super.getParametersMap();
        if (mScreenName != null)
            parameters.put("screen_name", mScreenName);
        return parameters;
    }
}
