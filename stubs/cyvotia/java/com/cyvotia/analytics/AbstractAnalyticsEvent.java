// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.analytics;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAnalyticsEvent {
    public abstract String getEventName();

    public abstract EventOrigin getEventOrigin();

    /** A new mutable map on each call; subclasses add to it. */
    public Map<String, String> getParametersMap() {
        return new HashMap<>();
    }
}
