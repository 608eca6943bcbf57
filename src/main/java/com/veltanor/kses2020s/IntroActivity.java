/*
 * Splash screen that starts push registration through Gcm and, on Android 8 and later, creates a
 * notification channel. One second later a timer task posts the stored push token, the device id
 * and the conference code to token.php. The server's reply is saved as "sid" in the "m2comm"
 * preferences before MainActivity opens. BoothActivity and BottomMenu later use that sid as the
 * user's barcode and identifier.
 */
package com.veltanor.kses2020s;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.veltanor.kses2019s.R;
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
        prefs = this.getSharedPreferences("m2comm", Context.MODE_PRIVATE);

        Gcm gcm = new Gcm(this);
        gcm.ConnectGCM();

        // Notification channels exist only from API 26, so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "kses2019s";
            CharSequence channelName = "kses2019s";
            String channelDescription = "channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            // Values are in milliseconds: a 500 ms wait, 1000 ms of vibration, 500 ms off, then
            // 1000 ms on.
            notificationChannel.setVibrationPattern(new long[]{500, 1000, 500, 1000});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The TimerTask runs once on the timer's background thread, and cancelling the timer
        // inside run() ends that thread after this single run.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (isFinishing()) return; // the user left the intro
                prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
                HttpInterface hi = new HttpInterface() {
                    @Override
                    public void onResult(String result) {
                        // Whatever string the server returns is stored as the sid. Finishing
                        // afterwards keeps the back button from returning to the intro.
                        editor = prefs.edit();
                        editor.putString("sid", result);
                        editor.commit();

                        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                };

                HttpAsyncTask hat = new HttpAsyncTask(IntroActivity.this, hi);
                // If "registration_id" has not been stored yet, the token parameter is sent as
                // null.
                hat.execute(new HttpParam("url", "http://vote-server.example/voting/php/token.php"), new HttpParam("device", "android"), new HttpParam("code", Global.CODE),
                        new HttpParam("token", prefs.getString("registration_id", null)), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
            }
        };
        // Delays the token request by 1000 ms after onCreate.
        timer.schedule(task, 1000);
    }
}
