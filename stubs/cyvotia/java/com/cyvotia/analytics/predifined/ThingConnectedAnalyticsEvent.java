// Stand-in for the account/analytics SDK (com.cyvotia): a predefined event, with the constructor
// CopilotManager calls.
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class ThingConnectedAnalyticsEvent extends AnalyticsEvent {
    @CustomEventParameter("thing_id")
    private final String mThingId;

    public ThingConnectedAnalyticsEvent(String thingId, String screenName) {
        super("thing_connected", screenName);
        mThingId = thingId;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.Thing;
    }
}
