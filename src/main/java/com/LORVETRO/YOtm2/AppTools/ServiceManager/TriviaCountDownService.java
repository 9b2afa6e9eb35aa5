/*
 * Runs the trivia countdown and its progress notification, and ends the trivia when time is up.
 * start() ticks once a second; each tick recomputes the real remaining time from the start
 * timestamp saved in preferences, stores it, refreshes the notification and passes it to the
 * static listener. When time runs out, onFinish marks the trivia finished, posts a time-up
 * notification, may relaunch the app below Android 10, stops the timer and clears the
 * running-state preferences. cancel() stops everything from outside. GlobalVarClass supplies the
 * context, preferences and trivia length, so its main activity must exist before construction.
 */
package com.LORVETRO.YOtm2.AppTools.ServiceManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.TriviaScreens.FragTriviaGeneral;

import java.util.concurrent.TimeUnit;

public class TriviaCountDownService {
    private final String TAG = "BackgroundServiceTrivia";
    private long timeInMillis;
    private GlobalVarClass GVC;
    private Context context;
    private SharedPreferences preferences;
    private CountDownTimer countDownTimer;
    private long totalTimeForProgress;
    public static final long NOTIFY_INTERVAL = 100;
    NotificationManager notificationManager;
    public NotificationCompat.Builder builder;
    int ProgressMax = 0;
    int ProgressValue = 0;

    /**
     * The default does nothing, so ticks and finish can be forwarded without a null check until a
     * screen registers its own listener. Because it is static, every instance shares it.
     */
    private static CountDownListener countDownListener = new CountDownListener() {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

        }
    };

    public TriviaCountDownService() {
        initVars();
    }

    /**
     * Twice the trivia length, so the timer outlasts the trivia. It serves only as a one-second
     * ticker; the real end is found in onTick from elapsed wall-clock time.
     */
    long getTotalTime(){
        return GlobalVarClass.getInstance().getTotalTriviaTime() * 2L;
    }

    void initVars() {
        GVC = GlobalVarClass.getInstance();
        context = GVC.getMainActivity().getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        notificationManager = (NotificationManager) GVC.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    void initNotification(){
        String currentTimeStamp = FragTriviaGeneral.getTimerStamp(GVC.getTotalTriviaTime());
        Notification notification = createNotification(String.format("%s %s %s",
                GVC.getResources().getString(R.string.notification_trivia_running_part1),
                currentTimeStamp,
                GVC.getResources().getString(R.string.notification_trivia_running_part2)),false);
    }

    public void start(){

        initNotification();
        countDownTimer = new CountDownTimer(getTotalTime(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Elapsed time comes from the saved start timestamp, so the count follows
                // wall-clock time rather than the timer's own count. Example: a 60 000 ms trivia
                // with 30 500 ms elapsed gives 60 000 + 1 000 − 30 500 = 30 500 ms remaining.
                long timeElapsed = System.currentTimeMillis() - GVC.getLongPref("triviaStartTimeStamp", 0);
                long realRemainTriviaTime = GVC.getTotalTriviaTime() + 1000 - timeElapsed;

                // Because of the extra 1 000 ms added above, time is up once elapsed time reaches
                // the total. At 60 000 ms elapsed the value is exactly 1 000, which goes to the
                // else branch.
                if(realRemainTriviaTime > 1000) {
                    FBLog.i(TAG, "-> onTick: " + (int) realRemainTriviaTime / 1000);

                    GVC.putPref("remainedTriviaTime", realRemainTriviaTime);

                    String currentTimeStamp = FragTriviaGeneral.getTimerStamp(realRemainTriviaTime);
                    String contentText = String.format("%s %s %s",
                            GVC.getResources().getString(R.string.notification_trivia_running_part1),
                            currentTimeStamp,
                            GVC.getResources().getString(R.string.notification_trivia_running_part2));
                    updateNotification(contentText, false);
                    countDownListener.onTick(realRemainTriviaTime);
                }
                else
                {
                    // The default is true, so the trivia finishes here only when a false flag has
                    // been stored. onFinish then stores true, so later ticks do nothing.
                    if(!GVC.getBooleanPref("isTriviaFinished", true)) {
                        TriviaCountDownService.this.onFinish();
                    }
                }

            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    /**
     * The preferences are reset even when no timer is running, so this also clears leftover state.
     */
    public void cancel(){
        if(countDownTimer != null) {

            countDownTimer.cancel();

            try {
                notificationManager.cancel(MainActivity.TRIVIA_NOTIFICATION_ID);
            }catch (Exception ex){

            }

            countDownTimer = null;
        }
        GVC.putPref("isTriviaServiceRunning", false);
        GVC.removePref("remainedTriviaTime");
    }

    private void onFinish() {
        FBLog.i(TAG, "-> onFinish");
        GVC.putPref("isTriviaFinished", true);

        countDownListener.onFinish();
        boolean success = true;


        if(GVC.triviaCountDownService != null) {
            String contentText = GVC.getResources().getString(R.string.notification_trivia_timeup_1);
            updateNotification(contentText, true);
        }

        // Below Android 10 (API 29) the app may bring MainActivity back itself. From Android 10
        // on, no activity start is attempted and a second time-up message is posted instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            // Relaunches only when the current screen is a trivia that is not external and the app
            // has been flagged as closed.
            if(GVC.getCurrentFragment() instanceof FragTriviaGeneral && !((FragTriviaGeneral) GVC.getCurrentFragment()).isExternalTrivia()
                    && GVC.getBooleanPref("ApplicationClosed", false)) {

                FBLog.i(TAG, "Relaunch app");
                Intent launchIntent = new Intent(GVC, MainActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GVC.getMainActivity().startActivity(launchIntent);
            }

            success = true;
        } else {
            success = false;
            FBLog.w(TAG, "Could not start the activity from the foreground service.");
        }

        if(success) {
            // Stopped without cancel(), which would take down the time-up notification posted
            // above.
            if(countDownTimer != null) countDownTimer.cancel();
            countDownTimer = null;
        } else {
            // The countdown is stopped here and not through cancel(), which would also take down
            // the time-up notification posted below.
            if(countDownTimer != null) countDownTimer.cancel();
            countDownTimer = null;
            GVC.putPref("isTriviaServiceRunning", false);
            GVC.removePref("remainedTriviaTime");



            if(GVC.triviaCountDownService != null) {
                String contentText = GVC.getResources().getString(R.string.notification_trivia_timeup_2);
                updateNotification(contentText, true);
            }
        }

        try {
            // Runs on every path; by now the timer is null, so this only resets the prefs.
            cancel();
        }catch (Exception ex){

        }
    }

    public Notification createNotification(String msg, boolean autoCancel) {

        // With no stored remaining time the full length is used, so the progress bar starts empty.
        timeInMillis = GVC.getLongPref("remainedTriviaTime", GVC.getTotalTriviaTime());
        totalTimeForProgress = GVC.getTotalTriviaTime();
        // Both values are the seconds past the last whole hour: minutes within the hour × 60, plus
        // seconds within the minute. Example: 90 000 ms gives 1 × 60 + 30 = 90, and 3 660 000 ms
        // gives 1 × 60 + 0 = 60.
        ProgressMax = ((int) TimeUnit.MILLISECONDS.toMinutes(totalTimeForProgress) - ((int) TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalTimeForProgress)))) * 60
                + ((int) TimeUnit.MILLISECONDS.toSeconds(totalTimeForProgress) - (int) TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTimeForProgress)));
        ProgressValue = ((int) TimeUnit.MILLISECONDS.toMinutes(timeInMillis) - ((int) TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillis)))) * 60
        + ((int) TimeUnit.MILLISECONDS.toSeconds(timeInMillis) - (int) TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillis)));
        PendingIntent contentIntent = null;

        int flags = 0;
        // Android 12 (API 31) and later require a pending intent to declare whether it is mutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }

        contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), flags);

        // From Android 8 (API 26) a notification must name a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, MainActivity.TRIVIA_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }


        // The bar shows elapsed seconds: with 90 s in total and 30 s remaining it reads 60 of 90.
        builder.setSmallIcon(R.drawable.ic_launcher_actionbar)
                .setContentTitle(GVC.getResources().getString(R.string.notification_trivia_title))
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setAutoCancel(autoCancel)
                .setProgress(ProgressMax, ProgressMax - ProgressValue, false)
                .setNotificationSilent();

        Notification notification = builder.build();

        return notification;
    }

    private void updateNotification(String msg, boolean autoCancel) {
        // Posting under the same ID replaces the previous notification, and cancel() removes it by
        // that ID.
        notificationManager.notify(MainActivity.TRIVIA_NOTIFICATION_ID,createNotification(msg,autoCancel));
    }

    /**
     * Static, so the new listener replaces the old one for every instance.
     */
    public static void setCountDownListener(CountDownListener countDownListener) {
        TriviaCountDownService.countDownListener = countDownListener;
    }

    public interface CountDownListener {
        public void onTick(long millisUntilFinished);

        public void onFinish();
    }
}
