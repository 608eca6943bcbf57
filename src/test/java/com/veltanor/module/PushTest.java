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

    static void push(Context app, String code) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("code", code).putExtra("sid", "12").putExtra("title", "New notice"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushForTheReceiversCodeOpensTheNoticeAndOtherCodesPostNothing() {
        Context app = RuntimeEnvironment.getApplication();
        push(app, "kses2019s");
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(0, posted.size());

        push(app, com.veltanor.kses2020f.Global.CODE);
        posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New notice", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://voting.example/voting/php/bbs/view.php?code=kses2020fall&sid=12", open.getStringExtra("page"));
    }
}
