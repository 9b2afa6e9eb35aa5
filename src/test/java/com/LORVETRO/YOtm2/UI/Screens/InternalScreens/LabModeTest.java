package com.LORVETRO.YOtm2.UI.Screens.InternalScreens;

import static com.LORVETRO.YOtm2.InternalCodesTest.enterCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.InternalCodesTest;
import com.LORVETRO.YOtm2.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import devicestandin.DeviceStandIn;

import java.nio.file.Files;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class LabModeTest {

    @Test
    public void ssidAndLabModeCodesConnectToTheDeviceAndStartItsStream() throws Exception {
        DeviceStandIn device = new DeviceStandIn(0, 0, Files.createTempDirectory("standin"));
        device.start();
        try {
            AppHost.app().debug.deviceHost = "127.0.0.1";
            AppHost.app().debug.deviceCommandsPort = device.getDevicePort();
            AppHost.joinDeviceWifi("Yo2-7");

            AppHost host = InternalCodesTest.home();
            enterCode(host, "993333").type("Yo2-7").tap(R.id.btnYes);
            assertEquals("Yo2-7", AppHost.app().userSSID);

            enterCode(host, "637398").tap("Yes");
            assertEquals("FragLabMode", host.screenName());
            assertTrue(AppHost.app().isLabModeDataCenterUploadingEnabled);
            // It asks the user to join the device's network in the Wi-Fi settings; the user comes back.
            assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(host.activity).getNextStartedActivity().getAction());
            host.controller.pause().resume();

            // getInfo answered, then the stream started: the live screen shows the device's SSID.
            host.settleUntil(() -> host.screenName().equals("FragLabModeStream"), Duration.ofSeconds(15));
            assertTrue(host.texts().contains("Yo2-7"));
            // The live picture is RTSP, which the stand-in does not serve: no frame arrives, so
            // recording (Next) stays unavailable.
            assertFalse(host.activity.btnNext.isEnabled());
        } finally {
            device.stop();
        }
    }
}
