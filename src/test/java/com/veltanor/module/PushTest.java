/*
 * Checks under Robolectric that a push broadcast posts a notification only when its code is this
 * app's Global.CODE. It also checks that each posted notification's content intent opens
 * WebActivity on the notice page for its own sid. push() delivers a push the way the push service
 * does and drains the main looper, so the receiver has run before the notification manager is
 * read.
 */
package com.veltanor.module;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.veltanor.AppTestBase;
import com.veltanor.kses2019f.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * Sends one push as the intent com.google.android.c2dm.intent.RECEIVE, limited to this app's
     * package by its category; the title carries the sid so a test can tell notifications apart.
     */
    static void push(Context app, String code, String sid) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("code", code).putExtra("sid", sid).putExtra("title", "New notice " + sid));
        // Without draining the looper, the broadcast is still queued and no notification would be
        // posted yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushForTheReceiversCodeOpensTheNoticeAndOtherCodesPostNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // This code belongs to a different app, so nothing may be posted.
        push(app, "kses2019s", "12");
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(0, posted.size());

        push(app, com.veltanor.kses2020f.Global.CODE, "12");
        push(app, com.veltanor.kses2020f.Global.CODE, "13");
        posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Two sids give two notifications; the second does not replace the first.
        assertEquals(2, posted.size());
        // Each notification opens its own post, the older one too.
        for (Notification n : posted) {
            // The title sent by push() shows up as the notification text, so stripping its prefix
            // gives back the sid, for example "12".
            String sid = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().substring("New notice ".length());
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
            // The page names kses2020fall with the notice's sid, e.g. sid=12 gives
            // ...view.php?code=kses2020fall&sid=12.
            assertEquals("http://voting.example/voting/php/bbs/view.php?code=kses2020fall&sid=" + sid, open.getStringExtra("page"));
        }
    }
}
