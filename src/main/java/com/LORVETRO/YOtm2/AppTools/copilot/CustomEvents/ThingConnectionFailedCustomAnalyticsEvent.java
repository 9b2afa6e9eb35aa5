/*
 * App-originated analytics event named thing_connection_failed; the connection method goes to the
 * base constructor and the failure reason is kept in the failure_reason parameter field.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class ThingConnectionFailedCustomAnalyticsEvent extends AnalyticsEvent
{
    @CustomEventParameter("failure_reason")
    private String mFailureReason;

    /**
     * The reason comes first here but is stored in the field, while the second argument, the
     * method, goes to the base constructor.
     */
    public ThingConnectionFailedCustomAnalyticsEvent(String failureReason, String connectionMethod) {
        super("thing_connection_failed", connectionMethod);
        mFailureReason = failureReason;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.App;
    }
}
