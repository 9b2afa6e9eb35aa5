/*
 * Thing-originated analytics event named thing_not_found whose only detail, the connection method,
 * is handed to the base constructor as its second argument.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.EventOrigin;

public class ThingNotFoundCustomAnalyticsEvent extends AnalyticsEvent
{
    public ThingNotFoundCustomAnalyticsEvent(String connectionMethod) {
        super("thing_not_found", connectionMethod);
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.Thing;
    }
}
