/*
 * Drives the web screen's alarm links end to end: two add_alarm links schedule alarms, a
 * remove_alarm link cancels the first by id and day, and the one left is checked for its time.
 * Firing that alarm must post a notification whose text is the link's msg and whose tap intent
 * opens MainActivity.
 */
package com.veltanor.module;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltanor.AppTestBase;
import com.veltanor.kses2019s.Global;
import com.veltanor.kses2019s.MainActivity;
import com.veltanor.kses2019s.R;
import com.veltanor.kses2019s.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTestBase {

    @Test
    public void alarmLinksScheduleAndRemoveAlarmsThatPostTheirMessage() {
        Context app = RuntimeEnvironment.getApplication();
        // The web screen is built directly from an intent with a page extra, without going through
        // the main screen.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("page", Global.EZVURL + "php/session/list.php")).setup().get();
        WebView view = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(view, Global.EZVURL + "php/add_alarm.php?id=7&day=35&time=09:05-10:00&msg=Opening%20talk"));
        assertEquals("Add Alarm", ShadowToast.getTextOfLatestToast());
        // Day 36 with a 14:30 start gives 14:20, ten minutes earlier; GregorianCalendar months
        // count from 0, so (2019, 2, 30, 14, 20) is March 30, 2019.
        client.shouldOverrideUrlLoading(view, Global.EZVURL + "php/add_alarm.php?id=8&day=36&time=14:30-15:00&msg=Closing%20talk");
        // Removal matches both id 7 and day 35 from the first link.
        client.shouldOverrideUrlLoading(view, Global.EZVURL + "php/remove_alarm.php?id=7&day=35");

        // only alarm 8 is left, 10 minutes before its session
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(new GregorianCalendar(2019, 2, 30, 14, 20).getTimeInMillis(), left.get(0).getTriggerAtMs());

        // Firing delivers the alarm's pending intent; idling the main looper lets its receiver run
        // and post the notification.
        alarms.fireAlarm(left.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification text is the msg parameter decoded, "Closing%20talk" becoming "Closing
        // talk".
        assertEquals("Closing talk", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
