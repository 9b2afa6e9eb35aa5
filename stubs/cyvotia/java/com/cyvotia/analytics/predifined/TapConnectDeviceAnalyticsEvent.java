// Stand-in for the account/analytics SDK (com.cyvotia): a predefined event, with the constructor
// CopilotManager calls.
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.EventOrigin;

public class TapConnectDeviceAnalyticsEvent extends AnalyticsEvent {
    public TapConnectDeviceAnalyticsEvent() {
        super("tap_connect_device");
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
