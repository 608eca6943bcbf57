/*
 * Handles a push broadcast carrying sid, title and code extras and, when code equals Global.CODE,
 * posts a notification titled with the app name and showing the title extra. Tapping it opens
 * WebActivity with a page extra that points at a bulletin view URL built from Global.CODE and the
 * sid. The notification is built with the platform builder and channel id kses2019s on Android 8.0
 * and later, and with the support-library NotificationCompat builder below that.
 */
package com.veltanor.module;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.veltanor.kses2019f.WebActivity;
import com.veltanor.kses2019s.R;
import com.veltanor.kses2020f.Global;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("appdebug","GcmBroadcastReceiver");

        // sid is used only in the page URL; a missing sid is concatenated as the text null into
        // the query.
        String sid = intent.getExtras().getString("sid");
        String title = intent.getExtras().getString("title");
        Log.d("appdebug",intent.getExtras().getString("code"));

        // Broadcasts whose code differs from Global.CODE are only logged above and produce no
        // notification.
        if (intent.getStringExtra("code").equals(Global.CODE)) {
            NotificationManager notimanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent2 = new Intent(context, WebActivity.class);
            // For sid 42 the URL ends in &sid=42, after the code parameter taken from Global.CODE.
            intent2.putExtra("page", "http://voting.example/voting/php/bbs/view.php?code="+Global.CODE+"&sid="+sid);
            // A random request code gives each notification its own PendingIntent, so an older
            // notification keeps its own sid.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (Math.random() * 99999999), intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 26버전기준 (Android 8.0 이상)

                Notification.Builder builder = null;

                String id = "kses2019s";  // 본인이 정한 notification ID 값(channel ID)

                builder = new Notification.Builder(context, id)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(title)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true);
                builder.setContentIntent(pendingIntent);

                // A random id from 0 to 99999998 keeps each push as its own notification rather
                // than replacing an earlier one.
                notimanager.notify((int) (Math.random() * 99999999), builder.build());
            } else {

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                            .setContentText(title);

                    builder.setContentIntent(pendingIntent);
                    notimanager.notify((int) (Math.random() * 99999999), builder.build());

            }
        }
    }
}
