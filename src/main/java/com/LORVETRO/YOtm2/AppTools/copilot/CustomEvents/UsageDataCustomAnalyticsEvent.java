/*
 * User-originated analytics event named usage_data; the string value goes to the base constructor
 * while the boolean state is kept in the state parameter field.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class UsageDataCustomAnalyticsEvent extends AnalyticsEvent
{
    @CustomEventParameter("state")
    private boolean mState;

    public UsageDataCustomAnalyticsEvent(boolean state, String value)
    {
        super("usage_data", value);
        mState = state;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
