/*
 * Robolectric tests of the kses2019s web screen and its popup, each reached by launching the app
 * and clicking a main-screen button, then following the activity that click starts. They check the
 * URL the WebView first loads with the device id appended, the day tabs and bottom buttons built
 * once the server answers, and the back button and key walking the WebView history. They also
 * check how the page's WebViewClient routes each kind of link: PDFs to a viewing intent, Word
 * files through an online viewer, alarm links to AlarmManager, sub pages to WebPopupActivity, and
 * a back link to closing the screen.
 */
package com.veltanor.kses2019s;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebScreenTest extends AppTestBase {
    /**
     * Set only by openFromMain, so it stays null in a test that never goes through the main
     * screen; the After hook reads it.
     */
    MainActivity main;

    /** Opens the screen the main screen's button opens. */
    <T extends android.app.Activity> T openFromMain(int button) {
        // The type T is inferred from the caller's assignment, so follow() returns the next
        // started activity cast to it, and a wrong target type fails with a ClassCastException
        // there.
        main = (MainActivity) launch("kses2019s");
        main.findViewById(button).performClick();
        return follow();
    }

    @After
    public void stopBanner() {
        // The null check covers tests that build their screen without openFromMain; otherwise the
        // flag is reset on the main activity this test launched.
        if (main != null) main.isFinish = false;
    }

    @Test
    public void glancePageBuildsDayTabsAndButtonsFromTheServer() {
        WebActivity web = openFromMain(R.id.glance);
        // The expected URL takes whatever ANDROID_ID the environment reports, so the assertion
        // holds without fixing the id first.
        String device = Settings.Secure.getString(web.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("http://voting.example/voting/php/session/glance.php?code=kses2019s&deviceid=" + device,
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        LinearLayout days = web.findViewById(R.id.day_type1), buttons = web.findViewById(R.id.bottom_layout);
        // The tabs are built from an asynchronous server reply, so the checks below wait until
        // both day children exist.
        waitFor(() -> days.getChildCount() == 2);
        assertEquals(View.VISIBLE, web.findViewById(R.id.top_menu).getVisibility());
        assertEquals("MAY", ((TextView) web.findViewById(R.id.month)).getText().toString());
        assertEquals("5/17 (Fri)", ((TextView) days.getChildAt(1)).getText().toString());
        assertEquals(3, buttons.getChildCount());

        // On this first open the overlay covers the page, and a single ACTION_DOWN at (10, 10)
        // takes it out of layout (GONE, not INVISIBLE).
        View overlay = web.findViewById(R.id.glance_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, overlay.getVisibility());

        // Clicking the second day tab starts a fresh web screen for tab 2 with popup set to false
        // and finishes this one, instead of reloading in place.
        days.getChildAt(1).performClick();
        Intent in = nextStarted();
        assertEquals("http://app-host.example/voting/php/session/glance.php?code=kses2019s&tab=2", in.getStringExtra("page"));
        assertEquals(2, in.getIntExtra("tab", 0));
        assertFalse(in.getBooleanExtra("popup", true));
        assertTrue(web.isFinishing());
        // The third bottom button opens the session list with tab=-2 through the same WebActivity
        // class.
        buttons.getChildAt(2).performClick();
        MainScreenTest.assertOpens(WebActivity.class, "http://app-host.example/voting/php/session/list.php?code=kses2019s&tab=-2");
    }

    @Test
    public void backButtonAndKeyWalkTheHistoryThenClose() {
        WebActivity web = openFromMain(R.id.notice);
        WebView view = web.findViewById(R.id.webview);
        // Two history entries give goBack something to return to, so the first back press calls
        // goBack and leaves the screen open.
        shadowOf(view).pushEntryToHistory("http://voting.example/voting/php/bbs/list.php?code=kses2019s");
        shadowOf(view).pushEntryToHistory("http://voting.example/voting/php/bbs/view.php?sid=1");
        web.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(view).pushEntryToHistory("http://voting.example/voting/php/bbs/view.php?sid=2");
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(view).getGoBackInvocations());
        // After two goBack calls the test expects the button to finish the screen instead of
        // calling goBack a third time.
        web.findViewById(R.id.back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageLinksFollowTheirRules() {
        WebActivity web = openFromMain(R.id.notice);
        WebView view = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Returning true means the WebView does not load the link itself; a .pdf URL becomes a
        // started intent typed application/pdf whose data is the unchanged URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://voting.example/files/abstract.pdf"));
        Intent pdf = nextStarted();
        assertEquals("application/pdf", pdf.getType());
        assertEquals("http://voting.example/files/abstract.pdf", pdf.getDataString());

        // A .docx stays in the same WebView but is loaded through the viewer URL, with the
        // original URL percent-encoded as its url parameter (":" becomes %3A, "/" becomes %2F).
        assertTrue(client.shouldOverrideUrlLoading(view, "http://voting.example/files/slides.docx"));
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fvoting.example%2Ffiles%2Fslides.docx",
                shadowOf(view).getLastLoadedUrl());

        // An ordinary site page returns false, so the WebView loads it itself and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://voting.example/voting/php/session/glance.php?code=kses2019s"));

        // The alarm is set 10 minutes before the session start: 09:05 gives 8:55. Calendar.MONTH
        // counts from 0, so "2019-2-30" is March 30, 2019.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://voting.example/voting/php/add_alarm.php?id=7&day=36&time=09:05-10:00&msg=Opening%20talk"));
        assertEquals("Add Alarm", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf(web.getSystemService(AlarmManager.class));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals("2019-2-30 8:55", at.get(Calendar.YEAR) + "-" + at.get(Calendar.MONTH) + "-" + at.get(Calendar.DAY_OF_MONTH)
                + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // Removing with the same id and day cancels that alarm, leaving none scheduled.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://voting.example/voting/php/remove_alarm.php?id=7&day=36"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        String sub = "http://voting.example/voting/php/session/glance_sub.php?sid=3";
        // A glance_sub page opens in WebPopupActivity with the same URL instead of loading here.
        assertTrue(client.shouldOverrideUrlLoading(view, sub));
        MainScreenTest.assertOpens(WebPopupActivity.class, sub);

        assertFalse(web.isFinishing());
        // The back.php link finishes the screen rather than navigating.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://voting.example/voting/php/back.php"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void popupLoadsItsPageAndCloses() {
        WebActivity web = openFromMain(R.id.glance);
        String sub = "http://voting.example/voting/php/session/glance_sub.php?sid=3";
        // The view argument is passed as null, so this relies on the client starting the popup
        // without touching the view.
        shadowOf((WebView) web.findViewById(R.id.webview)).getWebViewClient().shouldOverrideUrlLoading(null, sub);
        WebPopupActivity popup = follow();
        WebView view = popup.findViewById(R.id.webview);
        assertEquals(sub, shadowOf(view).getLastLoadedUrl());
        // The popup's WebView has its own client, which routes PDFs the same way as the main web
        // screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://voting.example/files/a.pdf"));
        assertEquals("application/pdf", nextStarted().getType());
        popup.findViewById(R.id.close).performClick();
        assertTrue(popup.isFinishing());
    }
}
