package net.evvotec.app.tcapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * On boot completed, start up reminder event.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootCompletedReceiver", "Reminder onReceive BOOT_COMPLETED");

        // Set up the reminder job again after boot
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new ReminderJobService().initializeJob();
        }
    }
}
