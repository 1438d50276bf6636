/*
 * A BroadcastReceiver despite its name. Each broadcast makes sure the reminders channel exists and
 * posts one notification that closes itself when tapped. Its text is the "name" extra, or a fixed
 * string when that extra is absent.
 */
package com.ixsalin.iptv.android.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.skull.island.player.R;

/** Target of the reminder alarm: posts the reminder's notification ("name" extra, else a generic text). */
public class MyIntentService extends BroadcastReceiver {
    public static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 up. Creating one that already exists does not add a
            // duplicate, so calling this on every broadcast is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.str_dashboard_reminders), NotificationManager.IMPORTANCE_HIGH));
        }
        String text = intent.getStringExtra("name");
        // The id is the current time in milliseconds cut to an int, so reminders arriving at
        // different milliseconds get different ids and do not replace one another.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(text != null ? text : context.getString(R.string.reminder_text))
                .setAutoCancel(true)
                .build());
    }
}
