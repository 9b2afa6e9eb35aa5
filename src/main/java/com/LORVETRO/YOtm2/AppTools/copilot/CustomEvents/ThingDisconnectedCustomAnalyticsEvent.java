/*
 * Analytics event named thing_disconnected with origin Thing; the connection method goes to the
 * base constructor and the ID is kept in the thing_id parameter field.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class ThingDisconnectedCustomAnalyticsEvent extends AnalyticsEvent
{
    @CustomEventParameter("thing_id")
    private String mThingID;

    public ThingDisconnectedCustomAnalyticsEvent(String ID, String connectionMethod) {
        super("thing_disconnected", connectionMethod);
        mThingID = ID;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.Thing;
    }
}
