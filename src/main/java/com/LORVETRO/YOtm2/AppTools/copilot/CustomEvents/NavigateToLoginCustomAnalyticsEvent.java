/*
 * User-originated analytics event named navigate_login; the destination name goes straight to the
 * base constructor as its second argument, not into a field.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.EventOrigin;

public class NavigateToLoginCustomAnalyticsEvent extends AnalyticsEvent
{
    public NavigateToLoginCustomAnalyticsEvent(String destinationName) {
        super("navigate_login", destinationName);
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
