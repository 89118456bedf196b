/*
 * Posts a notification when its broadcast arrives, announcing a new online map; tapping it opens
 * AndroidLauncher and dismisses the notification.
 */
package com.torvitia.speedrun2.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.torvitia.speedrun2.AndroidLauncher;
import com.torvitia.speedrun2.R;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // Open the AndroidLauncher class when the notification will be clicked
        Intent launchIntent = new Intent(context, AndroidLauncher.class);
        // FLAG_UPDATE_CURRENT reuses a matching pending intent with request code 0 and refreshes
        // its extras instead of creating another.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Building notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // The second setDefaults call replaces DEFAULT_ALL, so the notification ends up with the
        // default sound and lights only.
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle("New online map available !")
                .setContentText("Check out your ranking from the previous week and try to do better this week!")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Check out your ranking from the previous week and try to do better this week!"))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pIntent);
        // Fixed id 1 is passed to notify below, so each new alarm replaces a notification that is
        // still showing instead of adding another.
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification
        mNotificationManager.notify(1, mBuilder.build());
    }
}
