/*
 * Shows the intro screen, registers for push through Gcm and, from API 26, creates the
 * notification channel. One second later it requests a session id from the voting server. The
 * request sends the device type, event code, stored "registration_id" and Android ID. Whatever
 * string comes back is saved as "sid" in the "m2comm" preferences before MainActivity is started
 * and the intro is closed. MainActivity reads and rewrites that same preferences file.
 */
package com.veltanor.kses2020f;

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
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        new Gcm(this).ConnectGCM();

        // Notification channels exist only from API 26, so older devices skip this block entirely.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("kses2019s", "kses2019s", importance);
            mChannel.setDescription("channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds: wait 500, vibrate 1000,
            // wait 500, vibrate 1000.
            mChannel.setVibrationPattern(new long[]{500, 1000, 500, 1000});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // One-shot delay of 1000 ms; the task cancels its own Timer first, so the timer thread
        // ends after this single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (isFinishing()) return; // the user left the intro
                prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
                // "registration_id" may not be stored yet, in which case the token parameter is
                // sent as null.
                new HttpAsyncTask(IntroActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String str) {
                        // commit writes synchronously, so the sid is on disk before MainActivity
                        // starts and reads the same file.
                        editor = prefs.edit();
                        editor.putString("sid", str);
                        editor.commit();
                        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the intro from the back stack, so Back from the main
                        // screen does not return here.
                        finish();
                    }
                }).execute(new HttpParam("url", "http://vote-host.example/voting/php/token.php"), new HttpParam("device", "android"), new HttpParam("code", Global.CODE), new HttpParam("token", prefs.getString("registration_id", null)), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
            }
        }, 1000);
    }
}
