/*
 * User-originated analytics event named set_language whose only payload is the chosen language,
 * held in the language parameter field rather than passed to the base constructor.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class SetLanguageCustomAnalyticsEvent extends AnalyticsEvent
{
    @CustomEventParameter("language")
    private String mLanguage;

    public SetLanguageCustomAnalyticsEvent(String language) {
        super("set_language");
        mLanguage = language;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
