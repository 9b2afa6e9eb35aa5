/*
 * Broadcast receiver that can also play and stop the device's default alarm ringtone. startAlarm
 * keeps the playing ringtone in a field so that cancelAlarm, called on the same instance, can stop
 * it. onReceive only takes and then drops a partial wake lock.
 */
package com.LORVETRO.YOtm2.AppTools.ServiceManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;

public class AlarmReminder extends BroadcastReceiver {
    private final String TAG = "AlarmReminder";
    private GlobalVarClass GVC;
    Ringtone ringtone;

    public AlarmReminder() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

        // Acquire the lock
        wl.acquire();

        wl.release();

    }

    public void startAlarm(Context context) {
        try{
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
            ringtone.play();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    public void cancelAlarm(){
        if(ringtone != null){
            ringtone.stop();
            ringtone = null;
            clearAbortBroadcast();
        }
    }
}
