/*
 * Analytics event named get_device_info that carries the device manufacturer and OS version as two
 * annotated parameter fields; its origin is reported as the app rather than the user.
 */
package com.LORVETRO.YOtm2.AppTools.copilot.CustomEvents;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class DeviceInfoAnalyticsEvent extends AnalyticsEvent
{
    @CustomEventParameter("deviceManufacture")
    private String mDeviceManufacture;
    @CustomEventParameter("OSVersion")
    private String mOSVersion;

    /**
     * Both strings are stored exactly as given.
     */
    public DeviceInfoAnalyticsEvent(String deviceManufacture, String OSVersion)
    {
        super("get_device_info");
        mDeviceManufacture = deviceManufacture;
        mOSVersion = OSVersion;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.App;
    }
}
