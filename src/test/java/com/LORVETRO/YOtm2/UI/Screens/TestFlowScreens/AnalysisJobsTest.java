/*
 * Covers the analysis side of a test. One test goes from home in demo mode to the recording screen
 * and lets looper time pass until the watch screen shows the demo score. The other checks that a
 * Tests.xml rewrite with no listener does not stop a later write from finishing. startAtHome
 * asserts that home is showing before either test goes on.
 */
package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.TextureView;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestResultItem;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class AnalysisJobsTest {

    private static AppHost startAtHome() {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        host.skipLogin();
        assertEquals("FragHome", host.screenName());
        return host;
    }

    @Test
    public void demoAnalysisPlaysTheClipAndEndsOnWatchVideoWithTheDemoScore() {
        AppHost host = startAtHome();
        for (int i = 0; i < 10; i++) {
            host.activity.findViewById(R.id.imgLogo).performClick();
        }
        host.settle().walkTo("FragRecord");
        List<DataSource> played = new ArrayList<>();
        // The provider records every data source a player opens and reports each clip as 1500 ms
        // long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1500, 0);
        });
        // Eleven seconds of looper time carry the recording screen through to analysing.
        host.settle(Duration.ofSeconds(11));
        assertEquals("FragAnalyzing", host.screenName());
        // The analysing screen shows the test's clip (the demo clip, copied out of the assets).
        assertTrue(played.contains(DataSource.toDataSource(AppHost.app().tempPath + "video.mp4")));

        // The wait is the app's analysing time in whole seconds plus 5 spare; for example, 30000
        // ms gives 35 seconds.
        host.settle(Duration.ofSeconds(AppHost.app().getAnalyzingTime() / 1000 + 5));
        assertEquals("FragWatchVideo", host.screenName());
        assertEquals(60, AppHost.app().getYoScore());
        assertTrue(host.texts().contains("60"));
        // The demo video is shown as it is, not turned and stretched like a camera clip.
        assertTrue(((TextureView) host.find(R.id.textureVideo)).getTransform(null).isIdentity());
    }

    @Test
    public void theRetryRewriteOfAFailedWriteLeavesLaterTestsXmlWritesRunning() throws Exception {
        AppHost host = startAtHome();
        File clip = new File(AppHost.app().videosPath, "20260101_120000_000.mp4");
        clip.getParentFile().mkdirs();
        // The clip only has to exist on disk with some bytes in it.
        Files.write(clip.toPath(), new byte[16]);
        // FragAnalyzing's retry after a failed write: a rewrite with no listener.
        TestsResults.addTestResult(null, null);
        // The pause gives the listener-less rewrite time to start before the next write is queued.
        Thread.sleep(300);
        CountDownLatch written = new CountDownLatch(1);
        TestsResults.addTestResult(new TestResultItem(host.activity, clip.getName(), clip.getPath(), "1.000", "2.000",
                "3.000", "6.500", "320", "240", "true", 70, false, "71.0.22.3", "Yo2", "0.900", "0.100", "1.000",
                "2.000", "3.000", false, true, false), success -> written.countDown());
        // The 5-second timeout turns a stalled write queue into a failure with a message.
        assertTrue("the write after the retry never ran", written.await(5, TimeUnit.SECONDS));
        String xml = new String(Files.readAllBytes(new File(AppHost.app().infoPath, "Tests.xml").toPath()));
        assertTrue(xml, xml.contains("<FileName>" + clip.getName() + "</FileName>"));
    }
}
