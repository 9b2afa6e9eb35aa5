// Stand-in for the account/analytics SDK (com.cyvotia): a predefined event, with the constructor
// CopilotManager calls.
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class ThingDiscoveredAnalyticsEvent extends AnalyticsEvent {
    @CustomEventParameter("thing_id")
    private final String mThingId;

    public ThingDiscoveredAnalyticsEvent(String thingId) {
        super("thing_discovered");
        mThingId = thingId;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.Thing;
    }
}
