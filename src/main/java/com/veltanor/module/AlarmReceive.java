/*
 * Turns a broadcast carrying code and msg extras into a status-bar notification that opens
 * MainActivity when tapped. onReceive first compares the code extra with Global.CODE and does
 * nothing on a mismatch. It then builds the notification with the platform builder on Android 8.0
 * and later, and with the support-library builder below that, so both paths show the same app-name
 * title, msg text and launcher icon.
 */
package com.veltanor.module;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.veltanor.kses2019s.Global;
import com.veltanor.kses2019s.MainActivity;
import com.veltanor.kses2019s.R;

public class AlarmReceive extends BroadcastReceiver {

    public AlarmReceive() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {			//알림 받았을 시

        // The code extra must be present on the intent; only a value equal to Global.CODE posts
        // anything.
        if (intent.getStringExtra("code").equals(Global.CODE)) {
            NotificationManager notimanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent2 = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this receiver
            // reuse one PendingIntent, which carries no per-notification data since intent2 has no
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {       // 26버전기준 (Android 8.0 이상)

                Notification.Builder builder = null;
                String id = "kses2019s";  // 본인이 정한 notification ID 값(channel ID)

                builder = new Notification.Builder(context, id)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(intent.getStringExtra("msg"))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true);
                builder.setContentIntent(pendingIntent);

                // A random id from 0 to 99999998 (a draw of 0.5 gives 49999999) makes each alarm a
                // separate notification instead of replacing one posted earlier with the same id.
                notimanager.notify((int) (Math.random() * 99999999), builder.build());
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra("msg")))
                        .setContentText(intent.getStringExtra("msg"));

                builder.setContentIntent(pendingIntent);
                notimanager.notify((int) (Math.random() * 99999999), builder.build());
            }
        }
    }
}
