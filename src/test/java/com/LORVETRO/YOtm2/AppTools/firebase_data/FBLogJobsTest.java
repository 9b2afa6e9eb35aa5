/*
 * Seeds the log folder with one file dated 91 days back and one 89 days back, starts the app, and
 * checks that only the older one is removed while today's log is created and holds a "Language: "
 * line. logFile builds a daily log's name from a day offset.
 */
package com.LORVETRO.YOtm2.AppTools.firebase_data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.LORVETRO.YOtm2.AppHost;
import com.LORVETRO.YOtm2.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The day's log file under AppData/Logs, and files past their lifetime (90 days) go. */
@RunWith(AppTestRunner.class)
public class FBLogJobsTest {

    private static File logFile(File logs, long daysAgo) {
        Date day = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo));
        // The name is "DailyLog__", the year, month and day joined by underscores, then ".txt";
        // the ENGLISH locale keeps the digits ASCII.
        return new File(logs, "DailyLog__" + new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH).format(day) + ".txt");
    }

    @Test
    public void launchWritesTodaysLogAndDeletesOnlyExpiredOnes() throws Exception {
        File logs = new File(AppHost.app().getFilesDir(), "AppData/Logs");
        logs.mkdirs();
        File expired = logFile(logs, 91), kept = logFile(logs, 89);
        Files.write(expired.toPath(), "old\n".getBytes());
        Files.write(kept.toPath(), "recent\n".getBytes());

        AppHost.allowAllPermissions();
        AppHost.start();
        // Deletion can trail the start, so this polls up to 40 times at 50 ms, about two seconds,
        // leaving early once the expired file is gone.
        for (int i = 0; i < 40 && expired.exists(); i++) {
            Thread.sleep(50);
        }

        assertFalse(expired.exists());
        assertTrue(kept.exists());
        File today = logFile(logs, 0);
        assertTrue(today.exists());
        assertTrue(new String(Files.readAllBytes(today.toPath())).contains("Language: "));
    }
}
