/*
 * Drives the app through its Settings language spinner and checks that switching to Vietnamese and
 * back to English changes Langs' current code, the drawer's labels, the store link the drawer
 * opens and the text loaded for a content screen. The strings load off the main thread, so
 * pickLanguage waits on the screen's first text rather than on the spinner call; the host field is
 * shared between the test and that helper.
 */
package com.LORVETRO.YOtm2.AppTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class LanguageJobsTest {
    private AppHost host;

    /**
     * Opens Settings from the slide menu and picks a language in its spinner; the strings load on
     * a thread of their own, then Settings shows again under its title in that language.
     */
    private void pickLanguage(int position, String title) {
        // With no hamburger icon on screen, some screen other than the one the menu opens from is
        // showing, so back is pressed first.
        if (host.find(R.id.imgHamburger) == null) {
            host.back();
        }
        host.openMenu().tapMenuRow(1);
        ((Spinner) host.find(R.id.settingslayout_spnr_language)).setSelection(position);
        // Polls the first text shown until it matches the title in the new language, for at most
        // ten seconds.
        host.settleUntil(() -> host.texts().get(0).equals(title), Duration.ofSeconds(10));
    }

    @Test
    public void settingsSpinnerSwitchesEnglishAndVietnamese() {
        AppHost.launchedBefore();
        host = AppHost.start();
        host.skipLogin();

        pickLanguage(1, "Cài đặt");
        assertEquals(Langs.LangCode.vi, Langs.getLang());
        host.back().openMenu();
        assertTrue(host.texts().contains("Sức khỏe tình dục"));
        host.tapMenuRow(11);  // store
        assertEquals("https://vn.product-site.example/2-sample-kit/",
                shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
        host.openMenu().tapMenuRow(9);  // sexual wellness, from vi/sexual_wellness.xml
        assertTrue(host.texts().get(1).startsWith("Sức khỏe tình dục là một phần"));

        host.back();
        // Position 0 is English and position 1 Vietnamese, as the Langs asserts after each pick
        // show.
        pickLanguage(0, "Settings");
        assertEquals(Langs.LangCode.en, Langs.getLang());
        host.back().openMenu();
        assertTrue(host.texts().contains("Sexual wellness"));
        host.tapMenuRow(9);
        assertTrue(host.texts().get(1).startsWith("Sexual health is part"));
    }
}
