/*
 * Checks the two home-grid web screens, path to pregnancy and contact an expert. tapCell opens a
 * screen by clicking the parent of its label. loadedUrl reads the last URL the WebView shadow
 * recorded, which is null when nothing has loaded. Each screen's back label asks before leaving,
 * and Next in that dialog returns home.
 */
package com.LORVETRO.YOtm2.UI.Screens.WebViewScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class WebScreensTest {

    /** Taps a cell of the home grid, found by its label. */
    private static void tapCell(AppHost host, int label) {
        ((View) host.findText(AppHost.app().getString(label)).getParent()).performClick();
        host.settle();
    }

    private static String loadedUrl(AppHost host) {
        return shadowOf((WebView) host.screen().getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void pathToPregnancyLoadsItsPageShowsNoInternetWhenOfflineAndAsksToLeave() throws InterruptedException {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        host.skipLogin();
        tapCell(host, R.string.txt_home_grid_label_path_to_pregnancy);
        assertEquals("FragPathToPregnancy", host.screenName());
        // The page URL carries the first step and the English language code.
        assertEquals("https://path2pregnancy-prod.web.app/?step=1&ln=en", loadedUrl(host));

        // The connection drops: the screen's once-a-second check shows the no-internet view.
        ConnectivityManager connectivity = AppHost.app().getSystemService(ConnectivityManager.class);
        // Both the active network and the entries for each type are set offline, so neither lookup
        // finds a connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // 1200 ms of wall time passes one full check interval; the 200 ms settle then runs the
        // check on the looper.
        Thread.sleep(1200);
        host.settle(Duration.ofMillis(200));
        // The placeholder must be gone and the no-internet view present.
        assertTrue(host.find(R.id.layNoInternet) != null && host.find(R.id.layPlaceHolder) == null);

        host.tap(AppHost.app().getString(R.string.btn_path_to_pregnancy_back));
        assertTrue(host.texts().contains(AppHost.app().getString(R.string.txt_alert_exit_path_to_pregnancy_message)));
        host.tap(R.id.btnNext);
        assertEquals("FragHome", host.screenName());
    }

    @Test
    public void contactAnExpertWelcomesOnceAndLoadsItsPageWithTheUser() {
        AppHost.launchedBefore();
        // signedUpBefore gives a logged-in user, whose ID and email go into the expert page's URL.
        AppHost.signedUpBefore();
        AppHost host = AppHost.start();
        assertEquals("FragHome", host.screenName());
        // The expected URL is built from the user's ID and the account email, so it matches what
        // the screen loads.
        String url = "https://live-portal.example/#/home/en?UID=" + AppHost.app().copilotData.userID
                + "&email=dana@example.com&Signupmethod=User";

        tapCell(host, R.string.txt_home_grid_label_contact_an_expert);
        assertEquals("FragContactAnExpert", host.screenName());
        // The first visit shows a welcome and loads nothing until Continue is tapped.
        assertNull(loadedUrl(host));
        host.tap(R.id.btnContinue);
        assertEquals(url, loadedUrl(host));

        host.tap(AppHost.app().getString(R.string.btn_contact_an_expert_back));
        assertTrue(host.texts().contains(AppHost.app().getString(R.string.txt_alert_exit_contact_an_expert_message)));
        host.tap(R.id.btnNext);
        assertEquals("FragHome", host.screenName());

        // A second visit goes straight to the page.
        tapCell(host, R.string.txt_home_grid_label_contact_an_expert);
        assertNull(host.find(R.id.btnContinue));
        assertEquals(url, loadedUrl(host));
    }
}
