/*
 * User-originated analytics event named navigate_signup; the destination name goes straight to the
 * base constructor as its second argument, not into a field.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.EventOrigin;

public class NavigateToSignupCustomAnalyticsEvent extends AnalyticsEvent
{
    public NavigateToSignupCustomAnalyticsEvent(String destinationName) {
        super("navigate_signup", destinationName);
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
