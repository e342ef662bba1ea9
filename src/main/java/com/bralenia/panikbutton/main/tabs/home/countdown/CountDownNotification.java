/*
 * Broadcast receiver that the countdown alarm triggers; it posts a high-priority "Geri Sayım"
 * notification warning that the countdown ends in five minutes. Tapping the notification opens
 * LoginMainActivity and removes it.
 */
package com.bralenia.panikbutton.main.tabs.home.countdown;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.login.LoginMainActivity;

public class CountDownNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        notificationUpdate(context);
    }

    public void notificationUpdate(Context mContext) {
        try {

            String appNameStr = mContext.getResources().getString(R.string.app_name);
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder;
            final PendingIntent contentIntent = PendingIntent.getActivity
                    (mContext, 0, new Intent(mContext, LoginMainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Android 8.0 and newer need a channel, and creating one with an existing id does not
            // add a duplicate. Older versions use the per-notification priority instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "Geri_Sayim_Notification";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appNameStr, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.mipmap.count_down_two)
                        .setLights(Color.RED, 300, 300)
                        .setChannelId(CHANNEL_ID)
                        .setContentTitle("Geri Sayım");

            } else {
                notificationBuilder = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.mipmap.count_down_two)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentTitle("Geri Sayım");
            }
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setContentText("Geri sayım 5dk içerisinde sona erecek. Gideceğiniz yere güvenle vardıysanız, geri sayımı sonlandırın.");
            notificationBuilder.setAutoCancel(true);
            // Fixed id 1, so a later warning replaces one still showing rather than stacking.
            notificationManager.notify(1, notificationBuilder.build());

        } catch (Exception e) {
            // Any failure while building or posting is only logged, and no notification appears.
            e.printStackTrace();
        }
    }
}
