package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiManager;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.R;

import devicestandin.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The test flow from home against the device stand-in, the phone joined to the device's Wi-Fi. */
@RunWith(AppTestRunner.class)
@Config(shadows = AppHost.DeviceWifiRequests.class)
public class DeviceFlowTest {
    private DeviceStandIn device;
    private AppHost host;

    @Before
    public void startOnStep1() throws Exception {
        device = new DeviceStandIn(0, 0, Files.createTempDirectory("standin"));
        device.recordMillis = 100;
        // A device that lists its clip folder empty while the recording runs.
        device.emptyClipList = true;
        device.start();
        GlobalVarClass app = AppHost.app();
        app.debug.deviceHost = "127.0.0.1";
        app.debug.deviceCommandsPort = device.getDevicePort();
        AppHost.joinDeviceWifi(app.userSSID);
        AppHost.chargeAndFreeSpace();
        app.putPref("isFirstTime", false);
        host = AppHost.start();
        host.skipLogin();
        // Start testing, then on through the supplies and the connection screens.
        host.tap(R.id.btnStartTesting).tap(R.id.btnNext).tap(R.id.btnNext);
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    private void passStep1() {
        host.tap(R.id.llAgree1).tap(R.id.llAgree2).tap(R.id.btnNext);
        host.settleUntil(() -> host.screen() instanceof FragStep2, Duration.ofSeconds(10));
    }

    @Test
    public void step1ConnectionTestStoresTheDeviceFirmwareAndModel() {
        passStep1();
        assertEquals(DeviceStandIn.BUILD, CopilotManager.getLatestConnectedFirmware());
        assertEquals(DeviceStandIn.UNIT_TYPE, CopilotManager.getLatestConnectedModel());
    }

    @Test
    public void step1RereadsWifiWhenTheUserComesBack() {
        WifiManager wifi = AppHost.app().getSystemService(WifiManager.class);
        host.tap(R.id.llAgree1).tap(R.id.llAgree2);
        // The user turns Wi-Fi off in the system's settings and comes back: Next waits for it.
        wifi.setWifiEnabled(false);
        host.controller.pause().resume();
        host.settle();
        assertFalse(host.activity.btnNext.isEnabled());
        wifi.setWifiEnabled(true);
        host.controller.pause().resume();
        host.settle();
        assertTrue(host.activity.btnNext.isEnabled());
    }

    @Test
    public void recordingDownloadsTheClipAndHandsItToAnalyzing() throws Exception {
        GlobalVarClass app = AppHost.app();
        // The 10-minute wait after step 3, shortened through the app's own debug setting.
        app.debug.triviaTotalTime = 4000;
        passStep1();
        host.tap(R.id.llAgree1).tap(R.id.llAgree2).tap(R.id.btnNext);
        host.tap(R.id.llAgree1).tap(R.id.llAgree2).tap(R.id.btnNext);
        // The wait is measured on the wall clock and ends on a looper countdown: these taps skip
        // the tap's settle, so the looper's clock does not run ahead of the wall clock.
        host.findText(app.getString(R.string.btn_go)).performClick();
        host.settleUntil(() -> host.findText(app.getString(R.string.btn_start_trivia_skip)) != null, Duration.ofSeconds(5));
        host.findText(app.getString(R.string.btn_start_trivia_skip)).performClick();
        host.settleUntil(() -> host.screen() instanceof FragStep4A, Duration.ofSeconds(15));
        host.tap(R.id.llAgree1).tap(R.id.llAgree2).tap(R.id.btnNext);
        host.tap(R.id.llAgree1).tap(R.id.llAgree2).tap(R.id.llAgree3).tap(R.id.btnNext);
        host.tap(R.id.llAgree1).tap(R.id.llAgree2).tap(R.id.llAgree3).tap(R.id.btnNext)
                .tap(app.getString(R.string.btn_alert_hands_off_next));
        host.settleUntil(() -> host.screen() instanceof FragAnalyzing, Duration.ofSeconds(15));
        File clip = new File(app.getStringPref("fileForPreview", ""));
        assertEquals(new File(app.videosPath), clip.getParentFile());
        assertArrayEquals(Files.readAllBytes(device.clipFile), Files.readAllBytes(clip.toPath()));
    }
}
