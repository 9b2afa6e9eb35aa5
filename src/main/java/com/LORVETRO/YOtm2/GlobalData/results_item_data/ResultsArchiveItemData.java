package com.LORVETRO.YOtm2.GlobalData.results_item_data;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display data for one archived result. The score and time strings are built once in the
 * constructor.
 */
public class ResultsArchiveItemData {

    public Integer yoScore;
    private String yo_score_str;
    public String videoName;
    private String time_stamp_str;
    private String messag_1;
    private String messag_2;
    private Date dateTimeStamp;
    private String mLocale;

    /**
     * Month and day are not zero-padded, and the hour is on a 24-hour clock.
     */
    private final String timeStampPattern = "M/d/yy | HH:mm";

    /**
     * fileName is only set when the object is initialized with a file name
     */
    public String fileName;
    private Boolean isDemoMode;

    public int statusInt;

    /**
     * Demo mode item, time-stamped with the current time.
     */
    public ResultsArchiveItemData(Activity activity, Integer yoScore, String videoName) {

        mLocale = activity.getResources().getConfiguration().locale.toString();
        this.yoScore = yoScore;
        this.videoName = videoName;
        isDemoMode = true;
        setInterfaceVariables();

    }

    public ResultsArchiveItemData(Activity activity, Integer yoScore, String videoName, String fileName) {

        mLocale = activity.getResources().getConfiguration().locale.toString();
        this.yoScore = yoScore;
        this.videoName = videoName;
        this.fileName = fileName;
        isDemoMode = false;
        setInterfaceVariables();

    }

    /**
     * Set the timestamp with the current time (demo mode) or from the file name.
     */
    public void setTimeStamp() {

        setTimeStamp(null);
    }

    /**
     * Set the timestamp with a custom Date (demo mode only); otherwise it is parsed from the file name.
     */
    public void setTimeStamp(Date dateTimeStamp) {

        // A non-demo file name must begin with the pattern yyyyMMdd_HHmmss_SSS. parse() ignores
        // trailing text, such as an extension. If parsing fails, the time string stays null.
        // dateTimeStamp is only set in demo mode, so getDateTimeStamp() returns null otherwise.
        if (isDemoMode) {
            if (dateTimeStamp == null) {
                dateTimeStamp = new Date(System.currentTimeMillis());
            }

            time_stamp_str = new SimpleDateFormat(timeStampPattern, Locale.forLanguageTag(mLocale)).format(dateTimeStamp);
            this.dateTimeStamp = dateTimeStamp;
        } else {

            try {

                time_stamp_str = new SimpleDateFormat(timeStampPattern, Locale.forLanguageTag(mLocale)).format
                        ((new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.forLanguageTag(mLocale)).
                                parse(fileName)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public String getTimeStampStr() {

        return time_stamp_str;
    }

    public void setStatusInt(int statusInt) {
        this.statusInt = statusInt;
    }

    public int getStatusInt() {
        return statusInt;
    }

    public Integer getYoScore() {

        return yoScore;
    }

    public String getYoScoreStr() {
        return yo_score_str;
    }

    public Date getDateTimeStamp() {
        return dateTimeStamp;
    }

    /**
     * Prepares the display strings once here instead of in the adapter's onBindView function.
     */
    public void setInterfaceVariables() {

        // yoScore must not be null here, because it is unboxed for the comparison.
        setTimeStamp();

        // Scores below 10 are shown as "< 10"
        if (yoScore < 10) {
            yo_score_str = "< 10";
        } else {
            yo_score_str = yoScore.toString();
        }


    }

}
