// Stand-in for the account/analytics SDK (com.cyvotia): a predefined event, with the constructor
// CopilotManager calls.
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class TapMenuItemAnalyticsEvent extends AnalyticsEvent {
    @CustomEventParameter("menu_item")
    private final String mMenuItem;

    public TapMenuItemAnalyticsEvent(String menuItem, String screenName) {
        super("tap_menu_item", screenName);
        mMenuItem = menuItem;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
