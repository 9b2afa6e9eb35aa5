/*
 * User-originated analytics event named btn_share, with the click location passed as the base
 * constructor's second argument.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.EventOrigin;

public class OnBtnShareClickedAnalyticsEvent extends AnalyticsEvent
{
    public OnBtnShareClickedAnalyticsEvent(String location) {
        super("btn_share", location);
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
