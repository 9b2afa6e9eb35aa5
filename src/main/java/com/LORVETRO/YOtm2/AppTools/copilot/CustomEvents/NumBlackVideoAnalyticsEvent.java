/*
 * App-originated analytics event named number_black_video that reports a count through the
 * numberOfFailures parameter field.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class NumBlackVideoAnalyticsEvent extends AnalyticsEvent
{
    /**
     * A primitive int, so the count is never absent; zero or negative values pass in unchecked.
     */
    @CustomEventParameter("numberOfFailures")
    private int mNumberOfFailures;

    public NumBlackVideoAnalyticsEvent(int numberOfFailures)
    {
        super("number_black_video");
        mNumberOfFailures = numberOfFailures;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.App;
    }
}
