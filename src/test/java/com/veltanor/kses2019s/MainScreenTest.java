/*
 * Tests the main screen of the kses2019s edition. The checks cover the intro storing the sid, the
 * booth banner, the new-notice icon, the top buttons, the half ring of icons with their sub-items,
 * and the six-button bottom bar. Every test launches through open(), which keeps the activity in
 * main so the @After hook can clear its isFinish flag. Navigation is checked by reading the next
 * started intent and comparing its target class and "page" extra; GalleryTest reuses tappable.
 */
package com.veltanor.kses2019s;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.veltanor.AppTestBase;
import com.veltanor.voting.Memo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class MainScreenTest extends AppTestBase {
    MainActivity main;

    MainActivity open() {
        // The activity is assigned and returned in one step, so main is set for stopBanner even
        // when a test only uses the returned value.
        return main = (MainActivity) launch("kses2019s");
    }

    @After
    public void stopBanner() {
        if (main != null) main.isFinish = false;
    }

    /** The views of the half ring that take taps, of one type, in the order they were added. */
    static List<View> tappable(ViewGroup ring, Class<? extends View> type) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < ring.getChildCount(); i++) {
            View v = ring.getChildAt(i);
            // The exact class is compared rather than instanceof, so subclasses of the requested
            // type are left out, and so are views that have no click listener.
            if (v.getClass() == type && v.hasOnClickListeners()) views.add(v);
        }
        return views;
    }

    /**
     * Checks both the started screen's class and its "page" extra; an expected page of null passes
     * only when the intent has no such extra, as for the first bottom-bar button.
     */
    static void assertOpens(Class<?> screen, String page) {
        Intent in = nextStarted();
        assertEquals(screen.getName(), in.getComponent().getClassName());
        assertEquals(page, in.getStringExtra("page"));
    }

    @Test
    public void introStoresTheSidAndOpensMain() {
        // ANDROID_ID is set before launch so the sid the server issues is keyed by this device id
        // and can be looked up afterwards.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-2019s");
        open();
        assertNotNull(server.sid("kses2019s", "device-2019s"));
        assertEquals(server.sid("kses2019s", "device-2019s"), main.getSharedPreferences("m2comm", 0).getString("sid", null));
    }

    @Test
    public void bannerShowsEachBoothTwiceAndOpensHttpLinks() {
        LinearLayout banner = open().findViewById(R.id.banner2);
        // The banner holds each booth twice, so with two booths it fills to 4 children; child 2 is
        // the first booth again and opens its http link through an ACTION_VIEW intent.
        waitFor(() -> banner.getChildCount() == 4);
        banner.getChildAt(2).performClick();
        Intent in = nextStarted();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals("http://www.society.example/", in.getDataString());
        assertFalse(banner.getChildAt(3).hasOnClickListeners()); // the second booth has no link
    }

    @Test
    public void newNoticeIconFollowsTheServer() throws Exception {
        // A notice posted before launch must make the new icon appear. After server.reset() the
        // notice is gone, and a pause and resume must hide the icon again.
        server.postNotice("kses2019s");
        ImageView icon = open().findViewById(R.id.now_icon);
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        server.reset();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> icon.getVisibility() == View.GONE);
    }

    @Test
    public void topButtonsOpenMemoNoticeGlanceAndMenu() {
        open().findViewById(R.id.memo).performClick();
        assertEquals(Memo.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.notice).performClick();
        assertOpens(WebActivity.class, "http://voting.example/voting/php/bbs/list.php?code=kses2019s");
        main.findViewById(R.id.glance).performClick();
        assertOpens(WebActivity.class, "http://voting.example/voting/php/session/glance.php?code=kses2019s");
        main.findViewById(R.id.side_menu).performClick();
        assertEquals(SideMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void halfRingLeafOpensItsPageAndParentsShowTheirSubItems() {
        ViewGroup ring = open().findViewById(R.id.body);
        List<View> icons = tappable(ring, ImageView.class);
        List<View> subs = tappable(ring, TextView.class); // About: 0, 1; Program: 2 (Mar 30), 3 (Mar 29)
        // Five icons take taps: icon 3 opens a page at once, while icons 0 and 2 show their own
        // sub-items.
        assertEquals(5, icons.size());

        icons.get(3).performClick();
        assertOpens(WebActivity.class, "http://voting.example/voting/php/session/abstract.php?code=kses2019s");

        icons.get(0).performClick();
        assertEquals(View.VISIBLE, subs.get(0).getVisibility());
        assertEquals(View.GONE, subs.get(2).getVisibility());
        // Opening Program hides About's sub-items and shows Program's, so the two sets are not
        // open together.
        icons.get(2).performClick();
        assertEquals(View.GONE, subs.get(0).getVisibility());
        assertEquals(View.VISIBLE, subs.get(2).getVisibility());
        // The Mar 30 sub-item opens the session list with tab 36.
        subs.get(2).performClick();
        assertOpens(WebActivity.class, "http://voting.example/voting/php/session/list.php?tab=36&code=kses2019s");
    }

    @Test
    public void bottomBarOpensItsScreens() {
        BottomMenu bottom = open().findViewById(R.id.bottom);
        // The booth page is built from the stored sid; the "" default keeps the expected URL from
        // containing "null" if none was stored.
        String sid = main.getSharedPreferences("m2comm", 0).getString("sid", "");
        int[] foot = {R.id.foot1, R.id.foot2, R.id.foot3, R.id.foot4, R.id.foot5, R.id.foot6};
        // The three arrays line up by index. foot1 restarts MainActivity with no page extra, and
        // foot2 to foot5 open glance followed by session tabs -1, -3 and -2, in that order. foot6
        // opens the booth screen with the sid as barcode.
        Class<?>[] screen = {MainActivity.class, WebActivity.class, WebActivity.class, WebActivity.class, WebActivity.class, BoothActivity.class};
        String[] page = {null,
                "http://vote.example/voting/php/session/glance.php?code=kses2019s",
                "http://vote.example/voting/php/session/list.php?tab=-1&code=kses2019s",
                "http://vote.example/voting/php/session/list.php?tab=-3&code=kses2019s",
                "http://vote.example/voting/php/session/list.php?tab=-2&code=kses2019s",
                "http://vote.example/voting/php/booth/event.php?include=Y&barcode=" + sid};
        for (int i = 0; i < foot.length; i++) {
            // assertOpens reads one started intent per click, so each iteration checks the screen
            // started by its own button.
            bottom.findViewById(foot[i]).performClick();
            assertOpens(screen[i], page[i]);
        }
    }
}
