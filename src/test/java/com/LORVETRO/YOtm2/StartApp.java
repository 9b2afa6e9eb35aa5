package com.LORVETRO.YOtm2;

import com.LORVETRO.YOtm2.GlobalData.GlobalVariableDebugClass;

import devicestandin.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start command (see README): runs the app in Robolectric from its launcher activity, prints
 * the screen it settles on and its texts, and saves a PNG of the window under target/.
 * Optional steps, comma-separated in -Dsteps: id:<view id>, text:<shown text>, back, wait:<ms>.
 * With -Ddevice the app runs against the device and server stand-in, the phone on its Wi-Fi, and
 * wait:<ms> also lets that much real time pass for the stand-in's answers.
 * Named so that a plain `mvn test` does not pick it up.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.DeviceWifiRequests.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DeviceStandIn device = System.getProperty("device") != null ? startDevice() : null;
        try {
            walk(device != null);
        } finally {
            if (device != null) {
                device.stop();
            }
        }
    }

    /**
     * Starts the stand-in on free ports (data in target/device-standin), points the settings at it
     * and puts the phone on the device's Wi-Fi, charged and with free space.
     */
    private static DeviceStandIn startDevice() throws IOException {
        DeviceStandIn device = new DeviceStandIn(0, 0, Paths.get("target/device-standin"));
        device.recordMillis = 100;
        device.start();
        GlobalVariableDebugClass debug = AppHost.app().debug;
        debug.deviceHost = "127.0.0.1";
        debug.deviceCommandsPort = device.getDevicePort();
        debug.ticketsServerURL = "http://127.0.0.1:" + device.getServerPort();
        debug.dataCenterURL = debug.ticketsServerURL + "/uploadVideofromTest/";
        AppHost.joinDeviceWifi(AppHost.app().userSSID);
        AppHost.chargeAndFreeSpace();
        System.out.println("=== device stand-in: device port " + device.getDevicePort() + ", server port "
                + device.getServerPort());
        return device;
    }

    private static void walk(boolean realTime) throws Exception {
        AppHost host = AppHost.start();
        show(host, 0);
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("back")) {
                host.back();
            } else if (step.startsWith("id:")) {
                host.tap(host.activity.getResources().getIdentifier(step.substring(3), "id", host.activity.getPackageName()));
            } else if (step.startsWith("text:")) {
                host.tap(step.substring(5));
            } else if (step.startsWith("wait:") && realTime) {
                long end = System.currentTimeMillis() + Long.parseLong(step.substring(5));
                host.settleUntil(() -> System.currentTimeMillis() >= end, Duration.ofMillis(end - System.currentTimeMillis() + 1000));
            } else if (step.startsWith("wait:")) {
                host.settle(Duration.ofMillis(Long.parseLong(step.substring(5))));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            show(host, ++n);
        }
    }

    private static void show(AppHost host, int n) throws Exception {
        System.out.println("=== screen " + n + ": " + (host.screen() == null ? "none" : host.screen().getClass().getSimpleName()));
        for (String text : host.texts()) {
            System.out.println("    " + text.replace('\n', ' '));
        }
        File png = host.savePng(new File("target/start/screen-" + n + ".png"));
        System.out.println("    (window saved to " + png.getPath() + ")");
    }
}
