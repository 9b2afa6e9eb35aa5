// Stand-in for the account/analytics SDK (com.cyvotia): a predefined event, with the constructor
// CopilotManager calls.
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.EventOrigin;

public class ScreenLoadAnalyticsEvent extends AnalyticsEvent {
    public ScreenLoadAnalyticsEvent(String screenName) {
        super("screen_load", screenName);
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.App;
    }
}
