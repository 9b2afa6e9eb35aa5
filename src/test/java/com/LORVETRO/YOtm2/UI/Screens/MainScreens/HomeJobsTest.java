/*
 * Covers the guest home screen. Its entries and grid cells open their screens or external links.
 * The purchase dialog reacts to each of its three buttons across relaunches. Start testing is
 * gated on battery and free space, and ten logo taps toggle demo mode. Each test assigns the
 * shared host field first, and the grid, relaunch, tapLogoTenTimes, logo and text helpers all read
 * it. openedLink returns the link and also asserts that exactly one view intent was started since
 * the last read.
 */
package com.LORVETRO.YOtm2.UI.Screens.MainScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class HomeJobsTest {
    private AppHost host;

    private static AppHost startAsGuest() {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        host.skipLogin();
        return host;
    }

    private String grid(int cell) {
        ((GridView) host.find(R.id.gridView)).getChildAt(cell).performClick();
        host.settle();
        return host.screenName();
    }

    /** The link the app last asked the system to open, and that it asked for nothing else. */
    private static String openedLink() {
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The first read consumes the intent; a second, null read proves nothing else was started.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        return intent.getDataString();
    }

    /** The user leaves the app and comes back to it. */
    private void relaunch() {
        // Runs the full leave-and-return lifecycle, so whatever home does on start or resume runs
        // again, including the choice of whether to show the purchase dialog.
        host.controller.pause().stop().restart().start().resume();
        host.settle();
    }

    @Test
    public void homeEntriesOpenTheirScreensAndThePurchaseDialogAnswers() {
        // The first run's routing asks for the purchase dialog; it shows on home.
        AppHost.app().putPref("show_purchase_dialog", true);
        host = startAsGuest();
        host.tap(R.id.btn_cancel_blur_dialog);  // remind me later
        assertNull(host.find(R.id.btn_ok_blur_dialog));

        host.tap(R.id.layWhyYOAndArchive);
        assertEquals("FragMoreOnResult", host.screenName());
        host.back().tap(R.id.layHowYO);
        assertEquals("FragHowYoWorks", host.screenName());
        host.back().tap(R.id.layBuyYO);
        // The buy-device entry keeps home on screen and only starts a view intent.
        assertEquals(AppHost.app().getLinkBuyYoDevice(), openedLink());
        assertEquals("FragPathToPregnancy", grid(0));
        host.tap(R.id.btnBack).tap(R.id.btnNext);
        assertEquals("FragFertilityTools", grid(1));
        host.back();
        assertEquals("FragSexualWellness", grid(2));
        host.back();
        assertEquals("FragContactAnExpert", grid(3));
        host.tap("Continue").tap(R.id.btnBack).tap(R.id.btnNext);
        // Cell 5 keeps home on screen and opens the buy-products link instead.
        assertEquals("FragHome", grid(5));
        assertEquals(AppHost.app().getLinkBuyProducts(), openedLink());

        relaunch();
        host.tap(R.id.btn_ok_blur_dialog);  // purchase
        assertEquals(AppHost.app().getLinkBuyProducts(), openedLink());
        // After purchase the app stays on home, and the next relaunch shows no dialog.
        assertEquals("FragHome", host.screenName());
        relaunch();
        assertNull(host.find(R.id.btn_ok_blur_dialog));
        AppHost.app().putPref("show_purchase_dialog", true);
        relaunch();
        // After the x button, the next relaunch shows no dialog, even though the pref was set to
        // true again just before.
        host.tap(R.id.btn_blur_dialog_x);  // never again
        relaunch();
        assertNull(host.find(R.id.btn_ok_blur_dialog));

        // These values pass both checks, as the second test shows (battery 30 and 500 MB already
        // pass), so start testing opens supplies directly.
        AppHost.setBatteryLevel(80);
        AppHost.setFreeSpaceMB(2000);
        host.tap(R.id.btnStartTesting);
        assertEquals("FragYoTestSupplies", host.screenName());
        host.back();
        // Cell 4 can lead to more than one trivia screen, so only the name prefix is checked.
        assertTrue(grid(4).startsWith("FragTrivia"));
    }

    @Test
    public void startTestingWaitsForBatteryAndSpaceAndOpensSuppliesOnceBothAreEnough() {
        host = startAsGuest();
        // At 20 percent battery the low-battery alert shows.
        AppHost.setBatteryLevel(20);
        AppHost.setFreeSpaceMB(2000);
        host.tap(R.id.btnStartTesting);
        assertTrue(host.texts().contains(AppHost.app().getString(R.string.txt_alert_low_battery_50_message)));
        host.tap(R.id.btnNext);
        // At 30 percent the battery passes, but 499 MB free raises the space alert, while 500 MB
        // is accepted below; the space limit is therefore 500 MB inclusive.
        AppHost.setBatteryLevel(30);
        AppHost.setFreeSpaceMB(499);
        host.tap(R.id.btnStartTesting);
        assertTrue(host.texts().contains(AppHost.app().getString(R.string.txt_alert_exceed_space_500_message)));
        // btnNext dismisses the alert and leaves home in place for the next try.
        host.tap(R.id.btnNext);
        // Once the user has freed space, the same home screen starts the test.
        AppHost.setFreeSpaceMB(500);
        host.tap(R.id.btnStartTesting);
        assertEquals("FragYoTestSupplies", host.screenName());
    }

    @Test
    public void tenLogoTapsOnHomeToggleDemoModeWithDemoResultsAndTheDemoAnalysis() {
        host = startAsGuest();
        tapLogoTenTimes();
        // Demo mode swaps the logo drawable and turns the why-YO entry into the archive, which
        // then lists results.
        assertEquals(R.drawable.ic_launcher_actionbar_demo, logo());
        assertEquals(AppHost.app().getString(R.string.txt_home_archive), text(R.id.txtWhyYoAndArchive));
        host.tap(R.id.layWhyYOAndArchive);
        assertEquals("FragYOResultsArchive", host.screenName());
        assertTrue(((ListView) host.find(R.id.elvMain)).getAdapter().getCount() > 0);
        host.tap(R.id.btnBack);
        tapLogoTenTimes();
        assertEquals(R.drawable.ic_launcher_actionbar, logo());
        assertEquals(AppHost.app().getString(R.string.txt_home_why_test_with_yo), text(R.id.txtWhyYoAndArchive));

        // In demo mode a test runs without the device (nor battery and space checks) to the
        // demo analysis and its fixed score.
        tapLogoTenTimes();
        host.tap(R.id.btnStartTesting);
        String skip = AppHost.app().getString(R.string.btn_start_trivia_skip);
        // The screens before the video are not fixed. Each round ticks any agree boxes, then
        // prefers the trivia skip button, then next, and otherwise waits 10 s. The loop stops at
        // FragWatchVideo or after 20 rounds, and the assert below fails if that screen was never
        // reached.
        for (int i = 0; i < 20 && !host.screenName().equals("FragWatchVideo"); i++) {
            for (int box : new int[]{R.id.llAgree1, R.id.llAgree2, R.id.llAgree3, R.id.llAgree4}) {
                if (host.find(box) != null) host.tap(box);
            }
            if (host.findText(skip) != null) host.tap(skip);
            else if (host.find(R.id.btnNext) != null) host.tap(R.id.btnNext);
            else host.settle(Duration.ofSeconds(10));
        }
        assertEquals("FragWatchVideo", host.screenName());
        assertTrue(host.texts().contains("60"));
    }

    private void tapLogoTenTimes() {
        // All ten clicks run back to back before a single settle, which then lets the toggled
        // state show.
        for (int i = 0; i < 10; i++) {
            host.find(R.id.imgLogo).performClick();
        }
        host.settle();
    }

    private int logo() {
        // The shadow records which resource the drawable came from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) host.find(R.id.imgLogo)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }
}
