/*
 * Analytics event named get_info_fail, with the info type passed as the base constructor's second
 * argument and its origin reported as Thing.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.EventOrigin;

public class GetInfoFailCustomAnalyticsEvent extends AnalyticsEvent
{
    public GetInfoFailCustomAnalyticsEvent(String infoType) {
        super("get_info_fail", infoType);
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.Thing;
    }
}
