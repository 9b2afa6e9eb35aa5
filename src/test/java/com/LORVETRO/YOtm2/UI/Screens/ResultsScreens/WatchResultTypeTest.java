/*
 * Checks that opening Watch on a result changes the stored result type: in demo mode the first
 * archive row shows "< 10", opening it leaves the type at 0, and Watch sets it to 1.
 */
package com.LORVETRO.YOtm2.UI.Screens.ResultsScreens;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;
import com.LORVETRO.YOtm2.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Watch on a result stores its type (setTestResultType(int)), which About results reads. */
@RunWith(AppTestRunner.class)
public class WatchResultTypeTest {

    @Test
    public void watchingALowResultStoresTheLowType() {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        host.skipLogin();
        // Demo mode (ten taps on the logo) gives the archive its demo results.
        for (int i = 0; i < 10; i++) {
            host.find(R.id.imgLogo).performClick();
        }
        host.settle().tap(R.id.layWhyYOAndArchive);
        // The list is looked up in the current fragment's view.
        ListView list = host.screen().getView().findViewById(R.id.elvMain);
        assertEquals("< 10", ((TextView) list.getChildAt(0).findViewById(R.id.txtYoScore)).getText().toString());
        list.getChildAt(0).performClick();
        host.settle();
        // Opening the result alone leaves the type at 0.
        assertEquals(0, AppHost.app().getTestResultType(host.activity));

        host.tap(R.id.layWatch);
        assertEquals("FragWatchVideo", host.screenName());
        assertEquals(1, AppHost.app().getTestResultType(host.activity));
    }
}
