/*
 * Base for trivia countdown screens: it registers a listener with TriviaCountDownService whose
 * ticks rewrite the title with the remaining minutes and seconds and advance a progress bar
 * measured in elapsed seconds. Remaining time comes from the "remainedTriviaTime" preference,
 * capped at GVC's total trivia time and forced to zero once "isTriviaFinished" is set. Progress
 * value, maximum and the time-up and completed flags are static, so every trivia screen shares
 * them. Subclasses must assign PB before calling setProgressBarMax, since that setter writes to it
 * unconditionally.
 */
package com.LORVETRO.YOtm2.UI.Screens.TriviaScreens;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.LORVETRO.YOtm2.AppTools.ServiceManager.TriviaCountDownService;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

import java.util.concurrent.TimeUnit;

public abstract class FragTriviaGeneral extends FragGeneralScreen {
    private JobScheduler jobScheduler;
    protected ProgressBar PB;
    protected boolean isExternalTrivia = false;
    public static long timeInMillis = 0;
    protected boolean postIsTriviaInBackground = true;

    /**
     * Shared by all trivia screens; a maximum of -1 means none has been set yet, so
     * setProgressBarValue leaves the bar untouched until one is.
     */
    protected static int progressBarProgressValue = 0;
    protected static int progressBarMaxValue = -1;

    protected static boolean isTriviaTimeUp = false;
    protected static boolean isTriviaCompleted = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        createNotificationChannel();
        // From here on the service's ticks and finish are handled by countDownListener below.
        TriviaCountDownService.setCountDownListener(countDownListener);
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
        if (!getBooleanPref("isTriviaFinished", false))
            setTriviaTitle();
        // Refreshes the title on whatever fragment GVC reports as current, cast to this base type;
        // an IllegalStateException there is only logged.
        try {
            ((FragTriviaGeneral) GVC.getCurrentFragment()).setTriviaTitle(getRemainedTimeInMillis());
        } catch (IllegalStateException e) {
            FBLog.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onPause() {
        // Blanks the title while paused unless the trivia is over, so onResume has to write it
        // again.
        if (!getBooleanPref("isTriviaFinished", false))
            txtTitle.setText("");
        super.onPause();
    }

    public int getProgressBarValue() {
        return progressBarProgressValue;
    }

    public void setProgressBarValue(int value) {
        FBLog.i(TAG, "progressBarProgressValue: " + value);
        progressBarProgressValue = value;
        // The bound is the maximum from the last setProgressBarMax call; the static value is
        // stored even when the bar itself is not moved.
        if (value >= 0 && value <= progressBarMaxValue)
            PB.setProgress(value);
    }

    public int getProgressBarMax() {
        return progressBarMaxValue;
    }

    public void setProgressBarMax(int value) {
        FBLog.i(TAG, "progressBarMaxValue: " + value);
        progressBarMaxValue = value;
        PB.setMax(value);
    }

    public static String getTimerStamp(long millis) {
        // Minutes within the hour and seconds within the minute, so hours drop out: 125000 ms
        // gives "2:05", and 3725000 ms (1 h 2 min 5 s) also gives "2:05".
        return String.format("%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    public void setTriviaTitle(long time) {

        String timeS = getTimerStamp(time);
        txtTitle.setText(
                String.format("%s %s %s", getResources().getString(R.string.scrn_start_trivia_part1),
                        timeS, getResources().getString(R.string.scrn_start_trivia_part2)));
    }

    public void setTriviaTitle() {
        setTriviaTitle(getRemainedTimeInMillis());
    }

    TriviaCountDownService.CountDownListener countDownListener = new TriviaCountDownService.CountDownListener() {
        @Override
        public void onTick(long remainedTimeInMillis) {

            GVC.setTimerInProcess(true);
            if (isVisible()) {
                // Clamped to 0..total; with a total of 60000 and 45400 left, t = round(14.6) = 15
                // against a maximum of 60000 / 1000 - 1 = 59.
                final long remainedTime = Math.max(0, Math.min(remainedTimeInMillis, GVC.getTotalTriviaTime()));
                setTriviaTitle(remainedTime);
                int t = (int) Math.round((GVC.getTotalTriviaTime() - remainedTime) / 1000d);
                int totalTime = GVC.getTotalTriviaTime() / 1000 - 1;

                // The value is checked against the maximum already stored, before this tick sets
                // the new one.
                setProgressBarValue(t);
                setProgressBarMax(totalTime);
            }
        }

        @Override
        public void onFinish() {
            onTimerFinished();
        }

    };

    protected void resetPrefs() {

    }

    protected void onTimerFinished() {
        // The alarm is skipped only when the trivia was skipped and the app is in the foreground.
        if (GVC.isAppInBackground || !getBooleanPref("IsTriviaSkipped", false))
            GVC.startAlarm(getContext());

        if (isVisible()) {
            setTriviaTitle(0);
            setProgressBarValue(getProgressBarMax());
        }

        GVC.setTimerInProcess(false);
    }

    public boolean isExternalTrivia() {
        return isExternalTrivia;
    }

    protected long getRemainedTimeInMillis() {
        if (!getBooleanPref("isTriviaFinished", false)) {
            // A missing preference reads as 0, and a stored value above the total is capped to the
            // total.
            long time = getLongPref("remainedTriviaTime", 0);
            return Math.min(GVC.getTotalTriviaTime(), time);
        } else
            return 0;
    }

    protected long getRemainedTimeInSeconds() {
        return getRemainedTimeInMillis() / 1000;
    }

    private void createNotificationChannel() {
        // only for Oreo and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Trivia timer";
            int importance = NotificationManager.IMPORTANCE_LOW;
            // NotificationChannel exists only from API 26, hence the version check above;
            // notifications must use this channel ID to appear in it.
            NotificationChannel channel = new NotificationChannel("TRIVIA_NOTIFICATION_CHANNEL", name, importance);
            NotificationManager notificationManager = getMainActivity().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
