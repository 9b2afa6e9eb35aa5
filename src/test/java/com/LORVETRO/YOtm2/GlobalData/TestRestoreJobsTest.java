/*
 * Checks the restore offer after the app is closed mid-test. The first run walks to FragStep4B and
 * destroys the activity; the next start shows the closed-test prompt, and "yes" returns to that
 * step. After a second close, with a result stored in between, "no" must land on FragHome with the
 * clip and Tests.xml removed and the IsCriticalStage setting back to "false". Each start reassigns
 * host, since the earlier activity is destroyed.
 */
package com.LORVETRO.YOtm2.GlobalData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestResultItem;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class TestRestoreJobsTest {

    @Test
    public void anInterruptedTestOffersItsRestoreOnTheNextStart() throws Exception {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        host.skipLogin();
        for (int i = 0; i < 10; i++) {
            host.activity.findViewById(R.id.imgLogo).performClick();
        }
        host.settle().walkTo("FragStep4B");
        assertEquals("FragStep4B", host.screenName());
        // The app is closed at Step 4B, the last restore point it passed.
        host.controller.pause().stop().destroy();

        host = AppHost.start();
        assertTrue(host.texts().contains(AppHost.app().getString(R.string.txt_yo_closed_title2)));
        host.tap(AppHost.app().getString(R.string.btn_yes));
        assertEquals("FragStep4B", host.screenName());

        // Closed again, this time once the analysis had stored its result: the test began with no
        // stored results.
        File clip = new File(AppHost.app().videosPath, "20260101_120000_000.mp4");
        // The clip only has to exist on disk so that its deletion can be checked; 16 zero bytes
        // are enough.
        Files.write(clip.toPath(), new byte[16]);
        AppHost.app().setStoredNumResults(0);
        // addTestResult reports through a callback, so the latch lets the test wait up to five
        // seconds for the write before closing the app.
        CountDownLatch written = new CountDownLatch(1);
        TestsResults.addTestResult(new TestResultItem(host.activity, clip.getName(), clip.getPath(), "1.000", "2.000",
                "3.000", "6.500", "320", "240", "true", 70, false, "71.0.22.3", "Yo2", "0.900", "0.100", "1.000",
                "2.000", "3.000", false, true, false), success -> written.countDown());
        assertTrue(written.await(5, TimeUnit.SECONDS));
        host.controller.pause().stop().destroy();

        host = AppHost.start();
        host.tap(AppHost.app().getString(R.string.btn_no));
        // The sleep and settle give the work behind "no" time to finish before the screen and
        // files are checked.
        Thread.sleep(500);
        host.settle();
        assertEquals("FragHome", host.screenName());
        assertFalse(clip.exists());
        assertFalse(new File(AppHost.app().infoPath, "Tests.xml").exists());
        assertEquals("false", new DBManager(AppHost.app()).getSingleSetting("IsCriticalStage"));
    }
}
