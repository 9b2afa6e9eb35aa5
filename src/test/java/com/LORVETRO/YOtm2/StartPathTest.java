/*
 * Checks where the app settles at startup. A first launch walks through the permissions, terms and
 * privacy pages to login. A returning signed-up user reaches home even when offline at launch, and
 * the splash timeout then does not move the screen. Back on home leads through a confirmation to
 * the exit screen and an exit status of zero. Prior launches and sign-ups are set up with AppHost
 * static helpers before AppHost.start.
 */
package com.LORVETRO.YOtm2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class StartPathTest {

    @Test
    public void firstLaunchGoesThroughOnboardingToLogin() {
        AppHost host = AppHost.start();
        assertEquals("FragPermissionsPager", host.screenName());
        // Next on the permissions page raises a dialog; OK dismisses it before the terms page
        // shows.
        host.tap(R.id.btnNext).tap("OK");
        assertEquals("FragTermsOfService", host.screenName());
        host.tap(R.id.btnNext);
        assertEquals("FragDataPrivacyPolicy", host.screenName());
        host.tap(R.id.btnNext);
        assertEquals("FragLogin", host.screenName());
    }

    @Test
    public void laterLaunchWithALoggedInUserGoesHome() {
        AppHost.launchedBefore();
        AppHost.signedUpBefore();
        // Offline at launch: silent login keeps retrying past the end of the splash video.
        ConnectivityManager connectivity = AppHost.app().getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored once the splash is up.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.app().getSystemService(WifiManager.class).setWifiEnabled(true);

        AppHost host = AppHost.start();
        assertEquals("FragSplash", host.screenName());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the retrying silent login succeeds and routes to home.
        host.settle();
        assertEquals("FragHome", host.screenName());
        // The splash's 40-second fallback to the login screen must not follow.
        host.settle(Duration.ofSeconds(45));
        assertEquals("FragHome", host.screenName());
    }

    @Test
    public void backOnHomeAsksToExitAndExits() {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        host.skipLogin();
        assertEquals("FragHome", host.screenName());
        // Back on home opens an exit prompt, and its btnNext confirms leaving.
        host.settle(Duration.ofSeconds(1)).back();
        host.tap(R.id.btnNext);
        assertEquals("FragExit", host.screenName());
        // Three seconds lets the exit screen finish and record status 0 in host.exitStatus.
        host.settle(Duration.ofSeconds(3));
        assertEquals(Integer.valueOf(0), host.exitStatus);
    }
}
