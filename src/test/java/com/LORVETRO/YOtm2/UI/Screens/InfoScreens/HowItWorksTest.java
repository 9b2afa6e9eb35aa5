/*
 * Follows the how-it-works video screen through three phases. Going fullscreen hands playback to
 * VimeoPlayerActivity, and that activity's result must bring the inline player back at the same
 * position. The video then plays to its end and the screen returns home. Offline, the player error
 * shows the no-connection dialog, and OK goes back home. The two activities are moved through
 * their lifecycles by hand with controllers, in the order the system uses when one activity starts
 * over another and returns a result.
 */
package com.LORVETRO.YOtm2.UI.Screens.InfoScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.R;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class HowItWorksTest {

    @Test
    public void videoPlaysFullscreenReturnsItsStateItEndsAndAPlayerErrorGoesBack() {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        host.skipLogin();
        host.tap(R.id.layHowYO);
        assertEquals("FragHowYoWorks", host.screenName());

        // Fullscreen: the player activity starts over this one, plays a while, and back returns its state.
        host.tap("\u26F6");
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        // The host is paused and stopped as if covered, and the player is then built from the
        // exact intent the app asked to start.
        host.controller.pause().stop();
        ActivityController<VimeoPlayerActivity> fullscreen =
                Robolectric.buildActivity(VimeoPlayerActivity.class, started.intent).setup();
        host.settle(Duration.ofSeconds(1));
        fullscreen.get().onBackPressed();
        Intent result = shadowOf(fullscreen.get()).getResultIntent();
        float at = result.getFloatExtra(VimeoPlayerActivity.RESULT_STATE_VIDEO_PLAY_AT, 0);
        assertEquals("PLAYING", result.getStringExtra(VimeoPlayerActivity.RESULT_STATE_PLAYER_STATE));
        // The host is restarted, then gets the result, then resumes, so the screen has the result
        // before it resumes.
        host.controller.restart();
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(fullscreen.get()).getResultCode(), result);
        host.controller.resume();
        fullscreen.pause().stop().destroy();
        host.settle(Duration.ofMillis(100));
        // The label shows the video id and the position to one decimal, over a 5.0 s length; it
        // must equal the position the fullscreen player returned. On failure the message lists
        // every shown text.
        assertTrue(host.texts().toString(), host.texts().contains(String.format("Video 568418837\n%.1f / 5.0 s", at)));

        // The inline player goes on from there; at the end the screen goes back.
        host.settle(Duration.ofSeconds(5));
        assertEquals("FragHome", host.screenName());

        // Offline the player cannot load: its error shows the no-connection dialog, and OK goes back.
        shadowOf(AppHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        host.tap(R.id.layHowYO);
        assertTrue(host.find(R.id.dialg_no_net_txt_ttl) != null);
        host.tap(R.id.btn_ok_blur_dialog);
        assertEquals("FragHome", host.screenName());
    }
}
