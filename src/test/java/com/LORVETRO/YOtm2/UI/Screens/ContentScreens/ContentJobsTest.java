/*
 * Exercises the content screens from a guest home. Each of the six fertility tools cards opens its
 * own screen. The first card is then probed in depth: read more and read less, content pushed
 * through JavaScript, an external link and an in-app screen link. The helpers find views by their
 * shown text and click the nearest ancestor that has a click listener. Web links are simulated by
 * passing console messages to the web view's chrome client. A second test checks that back from
 * settings restores the sexual wellness screen with its cards.
 */
package com.LORVETRO.YOtm2.UI.Screens.ContentScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.ListView;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.HtmlView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class ContentJobsTest {

    @Test
    public void fertilityToolsOpenTheirContentWithReadMoreAndLinks() {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        host.skipLogin();

        tapItem(host, R.string.txt_home_grid_label_fertility_tools);
        assertEquals("FragFertilityTools", host.screenName());
        // cards and screens are parallel arrays: entry i of one pairs with entry i of the other,
        // so both must keep the same order and length.
        int[] cards = {R.string.txt_fertility_tools_item_title_0, R.string.txt_fertility_tools_item_title_1,
                R.string.txt_fertility_tools_item_title_2, R.string.txt_fertility_tools_item_title_3,
                R.string.txt_fertility_tools_item_title_4, R.string.txt_fertility_tools_item_title_5};
        String[] screens = {"FragFemaleFactor", "FragFertilityFocusedDiet", "FragSexFriendlyExercise",
                "FragPregnancyFocusedLifestyle", "FragSettingTheMood", "FragPreparingForTheDoctor"};
        for (int i = 0; i < cards.length; i++) {
            ((ListView) host.find(R.id.listCards)).setSelection(i);
            host.settle();
            tapItem(host, cards[i]);
            host.settle(Duration.ofSeconds(1));
            assertEquals(screens[i], host.screenName());
            // Only the first card, FragFemaleFactor, gets the detailed check. It ends back on that
            // screen, so the loop's btnBack still returns to the tools list.
            if (i == 0) {
                femaleFactorReadsMoreAndFollowsLinks(host);
            }
            host.tap(R.id.btnBack);
        }

        // btnNext leaves the tools screen, and the sexual wellness label is then looked up on the
        // screen it leads to.
        host.tap(R.id.btnNext);
        tapItem(host, R.string.txt_home_grid_label_sexual_wellness);
        host.settle(Duration.ofSeconds(1));
        assertEquals("FragSexualWellness", host.screenName());
        assertTrue(host.texts().contains("Test at home"));
    }

    @Test
    public void backFromSettingsStaysOnTheContentScreenWithItsCards() {
        AppHost.launchedBefore();
        AppHost host = AppHost.start().skipLogin();
        // As in the menu test, row 9 opens FragSexualWellness and row 1 then opens settings on top
        // of it.
        host.openMenu().tapMenuRow(9);
        host.openMenu().tapMenuRow(1);
        assertEquals("FragSettings", host.screenName());

        // Three seconds lets the content screen rebuild and reload its cards after back.
        host.back().settle(Duration.ofSeconds(3));
        assertEquals("FragSexualWellness", host.screenName());
        assertTrue(host.texts().contains("Test at home"));
    }

    private static void femaleFactorReadsMoreAndFollowsLinks(AppHost host) {
        host.tap("Know the fertile window");
        HtmlView card1 = paragraph(host, 1);
        host.tap(AppHost.app().getString(R.string.txt_more_on_read_more));
        assertTrue(card1.getContent().contains("Ovulation tests can help find these days."));
        host.tap(AppHost.app().getString(R.string.txt_more_on_read_less));
        assertFalse(card1.getContent().contains("Ovulation tests"));
        // setContent loads a javascript: URL. The expected string shows that a newline becomes \n
        // and the apostrophe is escaped with a backslash inside the single-quoted argument.
        card1.setContent("Her cycle\nisn't the same");
        assertEquals("javascript:setContent('content', 'Her cycle\\nisn\\'t the same')", shadowOf(card1).getLastLoadedUrl());

        HtmlView card2 = paragraph(host, 2);
        assertTrue(card2.getContent().contains("href=\"#link_femaleFactorFertility\""));
        // A #link_ href opens a browser with the app's reference link for that key, while a
        // #screen_ href navigates in the app to the named fragment.
        tapWebLink(card2, "#link_femaleFactorFertility");
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(AppHost.app().getReferenceLink("femaleFactorFertility"), browser.getDataString());
        tapWebLink(card2, "#screen_FragFertilityFocusedDiet");
        host.settle(Duration.ofSeconds(1));
        assertEquals("FragFertilityFocusedDiet", host.screenName());
        host.tap(R.id.btnBack).settle(Duration.ofSeconds(1));
        assertEquals("FragFemaleFactor", host.screenName());
    }

    private static HtmlView paragraph(AppHost host, int card) {
        ListView list = (ListView) host.find(R.id.listCards);
        // getChildAt counts only rows that are laid out, so the card's adapter position is shifted
        // by the first visible position; for example, card 2 with first visible position 1 is
        // child 1.
        return list.getChildAt(card - list.getFirstVisiblePosition()).findViewById(R.id.webViewParagraph);
    }

    /** The web view's part: a tapped link in the page is reported with its address. */
    private static void tapWebLink(HtmlView view, String href) {
        shadowOf(view).getWebChromeClient().onConsoleMessage(new ConsoleMessage(href, "", 0, ConsoleMessage.MessageLevel.LOG));
    }

    /** Clicks the list or grid item that shows this text. */
    private static void tapItem(AppHost host, int text) {
        View view = host.findText(AppHost.app().getString(text));
        // The loop has no other stop, so a label with no clickable ancestor fails once getParent
        // no longer returns a View.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle();
    }
}
