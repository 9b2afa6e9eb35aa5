/*
 * Static logging facade that sends each message to Logcat, to the Crashlytics log buffer and,
 * selectively, to a text file for the current day. Each level has three entry points. The plain
 * one writes to the file only when its tag was registered with addTagsToFile. The F variant always
 * writes to the file. The underscore variant goes to Logcat alone. All state is static and shared.
 * setDirectory, and setActivity if used, must run before createFile or any file write, because
 * every file path is built from directory. deleteOldFiles prunes files by the date in their names.
 */
package com.LORVETRO.YOtm2.AppTools.firebase_data;

import android.util.Log;

import androidx.collection.ArraySet;
import androidx.fragment.app.FragmentActivity;

import com.LORVETRO.YOtm2.AppTools.systemTools.FilesManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FBLog {
    private final static String TAG = FBLog.class.getSimpleName();
    /**
     * Prefix and pattern together give names of the form DailyLog__year_month_day.txt. isFileOld
     * strips the prefix and ".txt" and parses the rest with the same pattern, so both must stay in
     * step with getFileName.
     */
    private static final String dateFormatPrefix = "DailyLog__";
    private static final String dateFormat = "yyyy_MM_dd";

    /**
     * Age in days beyond which deleteOldFiles removes a file. It is compared in milliseconds
     * against the file's name date, which parses to that day's midnight.
     */
    private static int logFileLifeTime = 30;
    /**
     * Tags whose plain-level messages are also written to the file. Adding the same tag twice
     * keeps one entry, since this is a set.
     */
    private static ArraySet<String> tagsList = new ArraySet<>(0);

    private static FragmentActivity activity;
    private static String directory;
    /**
     * Until setActivity runs, file calls go through this default instance; setActivity replaces it
     * with one built on the activity.
     */
    private static FilesManager fm = new FilesManager();
    /**
     * Fetched once when the class is first loaded, so every call shares this one instance.
     */
    private static FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();


    /**
     * Turns collection off only when debugMode is true. Passing false leaves the current setting
     * alone; it does not enable collection.
     */
    public static void disableFireBaseCrashlytics(boolean debugMode) {
        if (debugMode) {
            _i(TAG, "debug mode: crashlytics disabled");
            crashlytics.setCrashlyticsCollectionEnabled(false);
        }
    }

    /**
     * Also rebuilds the FilesManager around the new activity, discarding the previous one.
     */
    public static void setActivity(FragmentActivity activity_) {
        activity = activity_;
        fm = new FilesManager(activity);
    }

    public static void setDirectory(String directory_) {
        directory = directory_;
    }

    public static void setLogFileLifeTime(int day) {
        logFileLifeTime = day;
    }


    public static void v(String TAG, String message) {
        sendLog(Log.VERBOSE, TAG, message, false);
    }

    public static void vF(String TAG, String message) {
        sendLog(Log.VERBOSE, TAG, message, true);
    }

    public static void _v(String TAG, String message) {
        Log.v(TAG, message);
    }


    public static void d(String TAG, String message) {
        sendLog(Log.DEBUG, TAG, message, false);
    }

    public static void dF(String TAG, String message) {
        sendLog(Log.DEBUG, TAG, message, true);
    }

    public static void _d(String TAG, String message) {
        Log.d(TAG, message);
    }


    public static void i(String TAG, String message) {
        sendLog(Log.INFO, TAG, message, false);
    }

    public static void iF(String TAG, String message) {
        sendLog(Log.INFO, TAG, message, true);
    }

    public static void _i(String TAG, String message) {
        Log.i(TAG, message);
    }


    public static void w(String TAG, String message) {
        sendLog(Log.WARN, TAG, message, false);
    }

    public static void wF(String TAG, String message) {
        sendLog(Log.WARN, TAG, message, true);
    }

    public static void _w(String TAG, String message) {
        Log.w(TAG, message);
    }


    public static void e(String TAG, String message) {
        sendLog(Log.ERROR, TAG, message, false);
    }

    public static void eF(String TAG, String message) {
        sendLog(Log.ERROR, TAG, message, true);
    }

    public static void _e(String TAG, String message) {
        Log.e(TAG, message);
    }


    /**
     * Creates the directory first so the day's file has a place to live. The name comes from
     * today's date, so calling this on another day creates a different file.
     */
    public static void createFile() {
        fm.createDirectory(directory);
        fm.createFile(directory, getFileName());
    }

    /**
     * Age is judged from the file name only, never from file timestamps. Example: with a lifetime
     * of 30, a file named for a day 31 days back parses to that day's midnight. The difference
     * exceeds 30 days in millis, so the result is true. A name that does not parse yields false,
     * so such files are kept.
     */
    private static boolean isFileOld(File file) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        Calendar c = Calendar.getInstance();
        Date today = c.getTime();

        Date logFileDate = null;
        try {
            logFileDate = sdf.parse(file.getName().replace(dateFormatPrefix, "").replace(".txt", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (logFileDate != null) {
            long diffTime = today.getTime() - logFileDate.getTime();
            long diff = TimeUnit.DAYS.toMillis(logFileLifeTime);

            return diffTime > diff;
        }
        return false;
    }

    /**
     * Walks each entry returned for the directory and removes those isFileOld accepts. The loop
     * needs a non-null array from getFilesList.
     */
    public static void deleteOldFiles() {
        File[] files = fm.getFilesList(directory);
        for (File file : files) {
            if (isFileOld(file)) {
                fm.delete(file);
            }
        }
    }

    /**
     * Deletes the target before copying, so the copy lands in an emptied location. A copy failure
     * is logged as a warning through printStackTrace and is not rethrown.
     */
    public static void copyDirectory(String path) {
        fm.delete(path);
        try {
            fm.copy(directory, path);

        } catch (IOException e) {
            printStackTrace(TAG, e);
        }
    }



    /**
     * A level outside the five handled cases prints nothing to Logcat.
     */
    private static void sendLogToConsole(int logLevel, String TAG, String message) {
        switch (logLevel) {
            case Log.ERROR: {
                Log.e(TAG, message);
                break;
            }
            case Log.WARN: {
                Log.w(TAG, message);
                break;
            }
            case Log.INFO: {
                Log.i(TAG, message);
                break;
            }
            case Log.DEBUG: {
                Log.d(TAG, message);
                break;
            }
            case Log.VERBOSE: {
                Log.v(TAG, message);
                break;
            }
        }
    }

    private static void sendLogToCrashlytics(int logLevel, String tag, String msg) {
        String text = getShortLogLineString(logLevel, tag, msg);
        crashlytics.log(text);

    }

    /**
     * forceToFile is true only from the F entry points; otherwise the tag must be in tagsList.
     * When the check passes, one long-format line is handed to writeToFile for today's path.
     */
    private static void writeLogToFile(int logLevel, String tag, String message, boolean forceToFile) {
        if (forceToFile || tagsList.contains(tag)) {
            String text = getLongLogLineString(logLevel, tag, message);
            fm.writeToFile(getFileFullName(), text);
        }
    }


    /**
     * Every level and tag reaches the Crashlytics buffer, whatever forceToFile is. Only the file step
     * is filtered.
     */
    private static void sendLog(int logLevel, String tag, String message, boolean forceToFile) {
        sendLogToConsole(logLevel, tag, message);
        sendLogToCrashlytics(logLevel, tag, message);
        writeLogToFile(logLevel, tag, message, forceToFile);
    }

    public static boolean isFileExist() {
        return fm.isFileExist(getFileFullName());
    }


    /**
     * Formats the current date with the shared pattern and wraps it in the prefix and the .txt
     * suffix.
     */
    private static String getFileName() {
        String dateName = dateFormatPrefix +
                new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(new Date()) +
                ".txt";
        return dateName;
    }

    /**
     * Recomputed on each call, so a write just after midnight goes to the new day's file.
     */
    private static String getFileFullName() {
        String fullPathName = directory + "/" +
                getFileName();
        return fullPathName;
    }


    private static String getLongLogLineString(int logLevel, String tag, String message) {
        StringBuilder sb = new StringBuilder();

        // A long line looks like "MM-dd HH:mm:ss.SSS E/Tag: message". The Crashlytics form below
        // drops the timestamp.
        String currentDateString = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        sb.append(currentDateString).append(" ");

        sb.append(getCharByPriority(logLevel));

        sb.append("/").append(tag).append(":");

        sb.append(" ").append(message);

        return sb.toString();
    }

    private static String getShortLogLineString(int logLevel, String tag, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append(getCharByPriority(logLevel));

        sb.append("/").append(tag).append(":");

        sb.append(" ").append(message);

        return sb.toString();
    }

    /**
     * An unknown level falls back to "V", so every formatted line has a one-letter prefix. For
     * example, Log.ERROR with tag Net gives "E/Net: msg".
     */
    private static String getCharByPriority(int logLevel) {
        switch (logLevel) {
            case Log.ERROR: {
                return "E";
            }
            case Log.WARN: {
                return "W";
            }
            case Log.INFO: {
                return "I";
            }
            case Log.DEBUG: {
                return "D";
            }
            case Log.VERBOSE: {
                return "V";
            }
        }
        return "V";
    }


    /**
     * Registering a tag makes its plain-level messages reach the file as well; APIServerAdapter
     * registers its tags this way.
     */
    public static void addTagsToFile(String... tags) {
        FBLog.tagsList.addAll(Arrays.asList(tags));
    }

    /**
     * Tags that were never added are ignored.
     */
    public static void removeTagsToFile(String... tags) {
        FBLog.tagsList.removeAll(Arrays.asList(tags));
    }


    /**
     * Prints to stderr, then logs the exception's toString at WARN through the normal path. It
     * therefore always reaches Crashlytics, but reaches the file only if TAG is registered.
     */
    public static void printStackTrace(String TAG, Exception e) {
        e.printStackTrace();
        w(TAG, e.toString());
    }

}
