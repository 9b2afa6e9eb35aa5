/*
 * Drives the slide-out menu of a signed-up user through the AppHost harness. It first checks that
 * the footer button sits fully on screen and switches between logout and login. It then opens each
 * menu row in turn through the row helper and asserts which screen ends up shown. The row helper
 * reads the host field, so the test assigns that field before any call to it. Row 11 is judged by
 * the view intent it starts rather than by a screen change.
 */
package com.LORVETRO.YOtm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class SlideMenuJobsTest {
    /**
     * Time advanced after a footer or hamburger tap, so the drawer slide finishes before the next
     * check.
     */
    private static final Duration SLIDE = Duration.ofMillis(400);
    private AppHost host;

    /** Opens the menu with the hamburger (backing out of screens that hide it) and taps a row. */
    private String row(int position) {
        // Only one back step is taken, so each row's screen must be a single back press from a
        // screen that has the hamburger.
        if (host.find(R.id.imgHamburger) == null) {
            host.back();
        }
        return host.openMenu().tapMenuRow(position).screenName();
    }

    @Test
    public void eachRowOpensItsScreenAndTheFooterLogsOutAndIn() {
        // Marks onboarding as done and a user as signed up, so start lands on FragHome instead of
        // onboarding or login.
        AppHost.launchedBefore();
        AppHost.signedUpBefore();
        host = AppHost.start();
        assertEquals("FragHome", host.screenName());

        host.openMenu();
        View footer = host.find(R.id.btn_menu_footer);
        assertEquals(AppHost.app().getString(R.string.logout_upper), ((TextView) footer).getText().toString());
        int[] at = new int[2];
        footer.getLocationInWindow(at);
        // The footer's top y must not be negative, and its bottom must not pass the root view's
        // height: the whole button is inside the window.
        assertTrue(at[1] >= 0 && at[1] + footer.getHeight() <= footer.getRootView().getHeight());
        // Logging out clears copilotData.isLoggedIn, and the footer then reads login instead of
        // logout.
        host.tap(R.id.btn_menu_footer).animate(SLIDE);
        assertFalse(AppHost.app().copilotData.isLoggedIn);
        host.openMenu();
        assertEquals(AppHost.app().getString(R.string.login), ((TextView) host.find(R.id.btn_menu_footer)).getText().toString());
        host.tap(R.id.btn_menu_footer).animate(SLIDE);
        assertEquals("FragLogin", host.screenName());
        host.skipLogin();

        assertEquals("FragReportingAProblem", row(0));
        assertEquals("FragSettings", row(1));
        assertEquals("FragHowYoWorks", row(2));
        // The archive row is ignored while there are no results: the menu stays open on home.
        assertEquals("FragHome", row(3));
        assertTrue(host.activity.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        // Closes the drawer that row 3 left open before row 4 opens it again.
        host.tap(R.id.imgHamburger).animate(SLIDE);
        assertEquals("FragMoreOnResult", row(4));
        assertEquals("FragPathToPregnancy", row(6));
        assertEquals("FragFertilityTools", row(7));
        assertEquals("FragContactAnExpert", row(8));
        host.tap("Continue");
        assertEquals("FragSexualWellness", row(9));
        // Drops earlier started-activity records, so the read below sees only what row 11 starts.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // Row 11 leaves FragSexualWellness on screen and starts exactly one ACTION_VIEW intent for
        // the buy-products link; the null check proves there is no second one.
        assertEquals("FragSexualWellness", row(11));
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppHost.app().getLinkBuyProducts(), store.getDataString());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertEquals("FragTriviaStart", row(10));
    }
}
