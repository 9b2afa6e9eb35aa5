/*
 * Exercises the trivia challenge from home, in the background and inside the test flow. home
 * starts the app past login, tapTriviaCell opens the challenge from its home grid cell,
 * letTheTriviaTimeRunOut sleeps real time until the challenge's time is up and then runs the
 * looper, and notificationTexts collects the posted notifications' text. Tests shorten the
 * challenge through debug.triviaTotalTime, which letTheTriviaTimeRunOut also reads, so that value
 * must be set before the challenge starts.
 */
package com.LORVETRO.YOtm2.UI.Screens.TriviaScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.ProgressBar;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.List;

@RunWith(AppTestRunner.class)
public class TriviaTest {

    private static AppHost home() {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        return host.skipLogin();
    }

    private static void tapTriviaCell(AppHost host) {
        ((View) host.findText(AppHost.app().getString(R.string.txt_home_grid_label_trivia_challenge)).getParent()).performClick();
        host.settle();
    }

    /**
     * The app measures the trivia time on the wall clock and checks it on the ticks of a countdown
     * on the looper's clock, so the wall clock is let run out before the looper moves on.
     */
    private static void letTheTriviaTimeRunOut(AppHost host) throws InterruptedException {
        // If no start stamp is stored, the 0 default makes elapsed the whole current time, and the
        // sleep below becomes 0.
        long elapsed = System.currentTimeMillis() - AppHost.app().getLongPref("triviaStartTimeStamp", 0L);
        // With a 5000 ms total and 1200 ms already gone, the sleep is 5000 + 300 - 1200 = 4100 ms;
        // the 300 ms margin puts the wall clock past the end.
        Thread.sleep(Math.max(0, AppHost.app().debug.triviaTotalTime + 300 - elapsed));
        // One second of looper time lets the countdown tick and see the expired wall time.
        host.settle(Duration.ofSeconds(1));
    }

    private static List<String> notificationTexts() {
        NotificationManager manager = AppHost.app().getSystemService(NotificationManager.class);
        List<String> texts = new java.util.ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing text into "null" instead of failing.
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void challengeScoresRightAndWrongAnswersAndSkipsToTheScore() {
        AppHost host = home();
        tapTriviaCell(host);
        assertEquals("FragTriviaChallenge", host.screenName());
        assertNotNull(AppHost.app().getSystemService(NotificationManager.class).getNotificationChannel("TRIVIA_NOTIFICATION_CHANNEL"));
        // The notification shows the time left as minutes and two-digit seconds.
        assertTrue(notificationTexts().toString(), notificationTexts().get(0).matches("Trivia challenge: \\d+:\\d\\d left"));
        assertTrue(host.texts().contains("About how long does it take the body to make new sperm?"));

        host.tap("About 2 to 3 months");
        assertTrue(host.texts().contains("Correct!"));
        host.tap(R.id.btnNext);
        assertTrue(host.texts().contains("Can keeping a laptop on your lap affect sperm?"));
        host.tap("No");
        assertTrue(host.texts().containsAll(List.of("Not quite", "The right answer: Yes")));
        host.tap(R.id.btnNext).tap(R.id.txtSkip);
        // One right answer out of two gives 1 / 2 = 50%.
        assertTrue(host.texts().toString(), host.texts().contains("You answered 1 out of 2 questions correctly, a score of 50%!"));

        host.tap(AppHost.app().getString(R.string.btn_triviachallenge_exit)).tap(R.id.btnNext);
        assertEquals("FragHome", host.screenName());
    }

    @Test
    public void timeUpInTheBackgroundRingsTheAlarmAndNotifies() throws InterruptedException {
        AppHost host = home();
        AppHost.app().debug.triviaTotalTime = 5000;
        tapTriviaCell(host);
        // userLeaving, pause and stop send the activity to the background before the time runs
        // out.
        host.controller.userLeaving().pause().stop();
        letTheTriviaTimeRunOut(host);
        assertTrue(AppHost.app().getBooleanPref("isTriviaAlarmActive", false));
        // Equality with a one-item list means exactly one notification remains, the time-up one.
        assertEquals(List.of(AppHost.app().getString(R.string.notification_trivia_timeup_2)), notificationTexts());

        // Coming back from the background shows the start-over and exit choices.
        host.controller.restart().resume();
        host.settle();
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of(
                AppHost.app().getString(R.string.btn_triviachallenge_start_over), AppHost.app().getString(R.string.btn_triviachallenge_exit))));
    }

    @Test
    public void triviaDuringTheTestReturnsToStep4A() throws InterruptedException {
        AppHost host = home();
        for (int i = 0; i < 10; i++) {
            host.find(R.id.imgLogo).performClick();
        }
        host.settle().tap(R.id.btnStartTesting).tap(R.id.btnNext).tap(R.id.btnNext);
        for (String step : new String[]{"FragStep1", "FragStep2", "FragStep3"}) {
            assertEquals(step, host.screenName());
            // Steps have different numbers of agree boxes, so only the boxes present are tapped.
            for (int id : new int[]{R.id.llAgree1, R.id.llAgree2, R.id.llAgree3, R.id.llAgree4}) {
                if (host.find(id) != null) {
                    host.tap(id);
                }
            }
            host.tap(R.id.btnNext);
        }
        // Set before Go so the challenge starts with a 6-second total.
        AppHost.app().debug.triviaTotalTime = 6000;
        host.tap(AppHost.app().getString(R.string.btn_go));
        assertEquals("FragTriviaStart", host.screenName());
        ProgressBar progress = (ProgressBar) host.find(R.id.pbTrivia);
        assertEquals(5, progress.getMax());
        // With a 6000 ms total, the time left is under ten seconds, so it reads 0:0 followed by
        // one digit.
        assertTrue(host.texts().toString(), host.texts().get(0).matches("Trivia: 0:0\\d left"));

        host.tap(AppHost.app().getString(R.string.btn_start_trivia_start_trivia));
        assertEquals("FragTriviaChallenge", host.screenName());
        letTheTriviaTimeRunOut(host);
        assertTrue(host.texts().contains(AppHost.app().getString(R.string.txt_triviachallenge_completed_title_universal)));
        // After the challenge, Next returns to the test flow at step 4A, not to home.
        host.tap(R.id.btnNext);
        assertEquals("FragStep4A", host.screenName());
    }
}
