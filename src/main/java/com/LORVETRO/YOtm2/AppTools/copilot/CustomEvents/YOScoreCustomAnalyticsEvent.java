/*
 * User-originated analytics event named yo_score carrying a single integer in the score parameter
 * field; the base constructor receives only the event name.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class YOScoreCustomAnalyticsEvent extends AnalyticsEvent
{
    @CustomEventParameter("score")
    private int mScore;

    public YOScoreCustomAnalyticsEvent(int score) {
        super("yo_score");
        mScore = score;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
