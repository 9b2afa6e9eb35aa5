// Stand-in for the account/analytics SDK (com.cyvotia): a predefined event, with the constructor
// CopilotManager calls.
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class ConsumableUsageAnalyticsEvent extends AnalyticsEvent {
    @CustomEventParameter("consumable_type")
    private final String mConsumableType;
    @CustomEventParameter("thing_id")
    private final String mThingId;

    public ConsumableUsageAnalyticsEvent(String screenName, String consumableType, String thingId) {
        super("consumable_usage", screenName);
        mConsumableType = consumableType;
        mThingId = thingId;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.Thing;
    }
}
