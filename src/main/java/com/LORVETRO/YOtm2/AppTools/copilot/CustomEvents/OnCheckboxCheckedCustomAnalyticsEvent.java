/*
 * User-originated analytics event named btn_checkbox; the screen id goes to the base constructor
 * and the component index is kept in the index parameter field.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class OnCheckboxCheckedCustomAnalyticsEvent extends AnalyticsEvent
{
    @CustomEventParameter("index")
    private String mIndex;

    /**
     * The index is the first argument, but the screen id is the one that reaches the base
     * constructor.
     */
    public OnCheckboxCheckedCustomAnalyticsEvent(String componentIndex, String screenId)
    {
        super("btn_checkbox", screenId);
        mIndex = componentIndex;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
