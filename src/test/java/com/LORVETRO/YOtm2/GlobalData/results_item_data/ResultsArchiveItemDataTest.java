/*
 * Checks how ResultsArchiveItemData turns a recording's file name into a display time and a score
 * into display text. The en-US qualifier fixes the short date format the asserts expect.
 */
package com.LORVETRO.YOtm2.GlobalData.results_item_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ResultsArchiveItemDataTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void archivedResultTakesItsTimeFromTheFileNameAndShowsLowScoresAsBelowTen() {
        ResultsArchiveItemData item = new ResultsArchiveItemData(activity, 7, "v.mp4", "20240305_141516_123.mp4");
        // The name's leading date digits become a short US date and its time digits hours and
        // minutes; seconds and milliseconds are dropped.
        assertEquals("3/5/24 | 14:15", item.getTimeStampStr());
        // A score of 7 shows as "< 10", while 40 below shows as itself.
        assertEquals("< 10", item.getYoScoreStr());
        assertNull(item.getDateTimeStamp());

        // The name here lacks ".mp4", and only the score text is checked.
        assertEquals("40", new ResultsArchiveItemData(activity, 40, "v.mp4", "20240305_141516_123").getYoScoreStr());
    }

    @Test
    public void unreadableFileNameLeavesNoTimeStamp() {
        // A name without the date-and-time digits gives a null time string rather than an
        // exception.
        assertNull(new ResultsArchiveItemData(activity, 50, "v.mp4", "clip.mp4").getTimeStampStr());
    }
}
