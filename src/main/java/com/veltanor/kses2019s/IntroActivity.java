/*
 * Acts as a start screen that registers the device and stores a server-issued sid before the main
 * screen opens. It starts GCM registration and creates the notification channel on Android 8.0 and
 * later. After a one-second timer it posts the device details and the stored registration_id to
 * token.php. The raw response is saved as sid in the shared "m2comm" preferences, which
 * BoothActivity and BottomMenu read, and only after that does MainActivity open.
 */
package com.veltanor.kses2019s;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.veltanor.module.Gcm;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        prefs= getSharedPreferences("m2comm", MODE_PRIVATE);

        new Gcm(IntroActivity.this).ConnectGCM();

        // Notification channels exist only from API 26 onward; creating an existing id again on a
        // later launch does not reset the user's settings for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The id of the channel.
            String id = "kses2019s";

            // The user-visible name of the channel.
            CharSequence name = "kses2019s";

            // The user-visible description of the channel.
            String description = "channel description";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            // Configure the notification channel.
            mChannel.setDescription(description);

            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.GREEN);

            mChannel.enableVibration(true);
            // The values alternate off and on times in milliseconds, starting with off: wait 500,
            // vibrate 1000, wait 500, vibrate 1000.
            mChannel.setVibrationPattern(new long[]{500, 1000, 500, 1000});
            // Private visibility shows the notification on a secure lock screen with its content
            // hidden.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Cancelling stops the timer's thread once its single run begins.
                timer.cancel();
                if (isFinishing()) return; // the user left the intro
                prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
                // registration_id is read when the timer fires, one second after onCreate; if none
                // is stored by then, the token sent is null.
                new HttpAsyncTask(IntroActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String param) {
                        editor = prefs.edit();
                        // The whole response body is stored as sid, without parsing or checking
                        // it.
                        editor.putString("sid", param);
                        editor.commit();
                        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the intro from the back stack, so Back from the main
                        // screen does not return here.
                        finish();
                    }
                }).execute(new HttpParam("url", "http://vote.example/voting/php/token.php"), new HttpParam("device", "android"), new HttpParam("code", Global.CODE), new HttpParam("token", prefs.getString("registration_id", null)), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
            }
        }, 1000);
    }
}
