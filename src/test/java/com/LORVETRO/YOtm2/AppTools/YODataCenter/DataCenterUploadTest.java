package com.LORVETRO.YOtm2.AppTools.YODataCenter;

import static com.LORVETRO.YOtm2.InternalCodesTest.enterCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import devicestandin.DeviceStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class DataCenterUploadTest {

    /**
     * The test-result upload (FragMyTestResult, behind debug.testToYODataCenterUploading). The
     * lab-mode upload (FragWatchVideo after a lab-mode test) needs a real analysis first, which this
     * host cannot run.
     */
    @Test
    public void aTestResultUploadIsAnswered200AndMarkedUploaded() throws Exception {
        Path data = Files.createTempDirectory("standin");
        DeviceStandIn server = new DeviceStandIn(0, 0, data);
        server.start();
        try {
            AppHost.app().debug.dataCenterURL = "http://127.0.0.1:" + server.getServerPort() + "/uploadVideofromTest/";
            AppHost.app().debug.testToYODataCenterUploading = true;
            // First launch, sharing usage data, as a guest.
            AppHost host = AppHost.start();
            host.tap(R.id.btnNext).tap("OK").tap(R.id.btnNext).tap(R.id.btnNext);
            host.skipLogin();
            enterCode(host, "993318").tap(AppHost.app().getString(R.string.remind_me_later_upper));
            host.tap(R.id.layWhyYOAndArchive);
            ((ViewGroup) host.find(R.id.elvMain)).getChildAt(0).performClick();
            host.settle().tap(R.id.txtCleanReminder);

            // The server stores the test's video and data and answers 200; the app then marks the
            // result uploaded.
            host.settleUntil(() -> {
                new TestsResults(host.activity);
                return TestsResults.tests.get(0).isUploadedToCloud;
            }, Duration.ofSeconds(15));
            File upload = data.resolve("uploads/1").toFile();
            JSONObject sent = new JSONObject(new String(Files.readAllBytes(new File(upload, "data").toPath())));
            assertEquals("user", sent.getString("testType"));
            assertTrue(new File(upload, sent.getString("fileName")).length() > 0);
        } finally {
            server.stop();
        }
    }
}
