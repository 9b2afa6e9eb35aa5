/*
 * Drives the results archive end to end on Robolectric. Each test starts at home through home(),
 * gets results either from addResult or from demo mode, then moves through screens by tapping
 * views and checking the fragment name the host reports. addResult copies a video file and writes
 * a Tests.xml entry, blocking until the write listener fires, so later screens read the stored
 * result. row and tapBar reach into the archive list and the score graph, which have no single
 * view to tap. Results added this way only show on home after the activity is paused and resumed.
 */
package com.LORVETRO.YOtm2.UI.Screens.ResultsScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestResultItem;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;
import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class ResultsJobsTest {

    @Test
    public void resultsAreGraphedSharedWatchedAndErased() throws Exception {
        AppHost host = home();
        // Two results, the second scored 40 points lower, so that one later reads as a large drop
        // from 60 to 20.
        addResult(host, "20240301_100000_000.mp4", 60);
        addResult(host, "20240302_100000_000.mp4", 20);
        // Home counts the archive when it comes back to the front.
        host.controller.pause().resume();
        host.settle().tap(R.id.layWhyYOAndArchive);
        assertEquals("FragYOResultsArchive", host.screenName());

        // The graph's bars are the results oldest first; the tapped one is compared with the one before.
        host.tap(R.id.btnNext);
        assertEquals("FragYoScoreGraph", host.screenName());
        // The slot is an x value in graph units that tapBar turns into pixels; the next assertion
        // checks that the tap hit the bar scored 20.
        tapBar(host, 4);
        assertTrue(host.texts().contains("Score of this test: 20"));
        // The longer settle runs the looper another second before the more-info text is read.
        host.tap(R.id.btn_more_info).settle(Duration.ofSeconds(1));
        assertEquals("FragMoreOnResult", host.screenName());
        assertTrue(host.texts().contains(
                "Your score of 20 dropped a lot since last time. We suggest testing again and seeing a doctor."));
        // Two backs return from the more-info screen through the graph to the archive.
        host.tap(R.id.btnBack).tap(R.id.btnBack);

        // Row 0 opens the score-20 result, so the archive lists the newer result first while the
        // graph puts it last.
        row(host, 0).performClick();
        host.settle();
        assertEquals("FragMyTestResult", host.screenName());
        assertTrue(host.texts().contains("Score 20"));

        // Sharing passes through a consent dialog; the started activity carries the send intent as
        // EXTRA_INTENT, and that intent's stream is the video's content URI.
        host.tap(R.id.layShare).tap(AppHost.app().getString(R.string.btn_i_agree));
        Intent send = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.LORVETRO.YOtm2.provider/app_data/Videos/20240302_100000_000.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Pausing and resuming the activity brings the app back to the front after the share
        // sheet.
        host.controller.pause().resume();

        // A card names the screen it opens.
        assertEquals(AppHost.app().getString(R.string.txt_home_grid_label_fertility_tools),
                ((TextView) host.find(R.id.txtCarTitle_1)).getText().toString());
        host.tap(R.id.cardItem_1);
        assertEquals("FragFertilityTools", host.screenName());
        host.tap(R.id.btnBack);

        host.tap(R.id.layWatch);
        assertEquals("FragWatchVideo", host.screenName());
        assertEquals("20", ((TextView) host.find(R.id.txtScore)).getText().toString());
        // Next on the watch screen, then the delete confirmation, removes the result; both the
        // video file and its Tests.xml entry must then be gone.
        host.tap(R.id.btnNext).tap(AppHost.app().getString(R.string.btn_alert_delete_video_next));
        assertEquals("FragYOResultsArchive", host.screenName());
        assertFalse(new File(AppHost.app().videosPath, "20240302_100000_000.mp4").exists());
        assertFalse(new String(Files.readAllBytes(new File(AppHost.app().infoPath, "Tests.xml").toPath()))
                .contains("20240302_100000_000"));

        // Erasing the last result leaves the archive for home.
        row(host, 0).performClick();
        host.settle().tap(R.id.layErase).tap(AppHost.app().getString(R.string.btn_alert_delete_video_next));
        assertEquals("FragHome", host.screenName());
    }

    @Test
    public void watchVideoIsShownAgainAfterTriviaFromTheMenu() throws Exception {
        AppHost host = home();
        addResult(host, "20240301_100000_000.mp4", 60);
        host.controller.pause().resume();
        host.settle().tap(R.id.layWhyYOAndArchive);
        row(host, 0).performClick();
        // Menu row 10 is the one that opens the trivia start screen, as the next assertion checks.
        host.settle().tap(R.id.layWatch).openMenu().tapMenuRow(10);
        assertEquals("FragTriviaStart", host.screenName());
        // Start, leave the challenge, then confirm leaving.
        host.tap(R.id.btnNext).tap(R.id.txtSkip).tap(R.id.btnNext).tap(R.id.btnNext);
        assertEquals("FragWatchVideo", host.screenName());
        // isShown requires the score view to be visible again, not just present in the view tree.
        assertTrue(host.find(R.id.txtScore).isShown());
    }

    @Test
    public void demoResultIsComparedWithTheOneBeforeIt() {
        AppHost host = home();
        // Ten taps on the logo switch the app to demo mode, which fills the archive with demo
        // results.
        for (int i = 0; i < 10; i++) {
            host.find(R.id.imgLogo).performClick();
        }
        host.settle().tap(R.id.layWhyYOAndArchive);
        // Demo results are 0, 10, 20, 50 and 80, oldest first.
        ListView list = (ListView) host.find(R.id.elvMain);
        // Scrolling lays out the row for 50; rows off screen have no views for findText to reach.
        list.setSelection(3);
        host.settle();
        View row = host.findText("50");
        // findText returns the text view itself, so the loop climbs parents until it reaches the
        // row that holds the click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.settle().tap(R.id.btnReadMore).settle(Duration.ofSeconds(1));
        assertEquals("FragMoreOnResult", host.screenName());
        // The assertion message prints all texts on failure; 50 follows 20, so it reads as higher
        // than last time.
        assertTrue(host.texts().toString(),
                host.texts().contains("Your score of 50 is higher than last time. Keep going with your healthy habits."));
    }

    private static AppHost home() {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        return host.skipLogin();
    }

    /** Stores a result as the analysis does, with a copy of the demo clip as its video. */
    private static void addResult(AppHost host, String name, int score) throws Exception {
        GlobalVarClass app = AppHost.app();
        File video = new File(app.videosPath, name);
        try (InputStream in = app.getAssets().open("videos/vid_demo_high.mp4")) {
            Files.copy(in, video.toPath());
        }
        // The latch turns the asynchronous write into a blocking step, and the 10-second timeout
        // fails the test instead of hanging it.
        CountDownLatch written = new CountDownLatch(1);
        // Between calls only the file name, video path and score change; the other fields are
        // fixed values.
        TestsResults.addTestResult(new TestResultItem(host.activity, name, video.getPath(), "1847055.356", "0.393",
                "0.726", "36.853", "320", "240", "true", score, false, "71.0.22.3", "", "0.992", "173.596",
                "0.000", "0.000", "0.002", false, false, false), success -> written.countDown());
        assertTrue(written.await(10, TimeUnit.SECONDS));
    }

    private static View row(AppHost host, int index) {
        // getChildAt indexes visible child views, so index 0 is the first row on screen.
        return ((ListView) host.find(R.id.elvMain)).getChildAt(index);
    }

    /** Draws the graph until its bars have grown, then taps the bar in the given slot. */
    private static void tapBar(AppHost host, int slot) {
        GraphView graph = (GraphView) host.find(R.id.graph);
        // The bitmap gives the graph a canvas of its own size; drawing before and after a 500 ms
        // settle lets the bars finish growing, so their heights are final when tapped.
        Bitmap frame = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(frame));
        host.settle(Duration.ofMillis(500));
        graph.draw(new Canvas(frame));
        // An ACTION_UP at (slot, 5) in graph units goes to pixels through xToPx and yToPx; y = 5
        // lies below the top of a bar scored 20.
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, graph.xToPx(slot), graph.yToPx(5), 0));
        host.settle();
    }
}
