/*
 * Splash screen that starts push registration and creates the notification channel on Android O
 * and later. After a one-second delay it sends the stored push token, the event code and the
 * Android ID to the server. The response is saved in the "m2comm" preferences under "sid", then
 * MainActivity is started and the intro finishes.
 */
package com.veltanor.kses2019f;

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
        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);

        Gcm g = new Gcm(this);
        g.ConnectGCM();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26, hence the version check. Creating a channel with an
            // id that already exists does not override settings the user changed for it.
            NotificationChannel notificationChannel = new NotificationChannel("kses2019s", "kses2019s", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{500, 1000, 500, 1000});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Timer timer = new Timer();

        // A TimerTask runs on the Timer's own background thread, not on the UI thread.
        TimerTask adTast = new TimerTask() {
            public void run() {
                // The task is scheduled only once, so cancelling here lets the Timer thread end
                // after this run.
                timer.cancel();
                if (isFinishing()) return; // the user left the intro
                prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);
                HttpInterface http = new HttpInterface() {
                    @Override
                    public void onResult(String json) {

                        editor = prefs.edit();
                        editor.putString("sid", json);
                        // commit writes synchronously, so "sid" is stored before MainActivity is
                        // launched.
                        editor.commit();

                        Intent i = new Intent(IntroActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                };
                HttpAsyncTask task = new HttpAsyncTask(IntroActivity.this, http);
                task.execute(new HttpParam("url",Global.EZVURL + "php/token.php"),
                        new HttpParam("device", "android"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("token", prefs.getString("registration_id",null)),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
            }
        };
        // A one-shot delay of 1000 ms keeps the splash visible for at least that long before the
        // request starts.
        timer.schedule(adTast, 1000);
    }
}
