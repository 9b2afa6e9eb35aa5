// Stand-in for the account/analytics SDK (com.cyvotia): a predefined event, with the constructor
// CopilotManager calls.
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class ThingInfoAnalyticsEvent extends AnalyticsEvent {
    @CustomEventParameter("thing_firmware")
    private final String mFirmware;
    @CustomEventParameter("thing_model")
    private final String mModel;
    @CustomEventParameter("thing_id")
    private final String mThingId;

    public ThingInfoAnalyticsEvent(String firmware, String model, String thingId) {
        super("thing_info");
        mFirmware = firmware;
        mModel = model;
        mThingId = thingId;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.Thing;
    }
}
