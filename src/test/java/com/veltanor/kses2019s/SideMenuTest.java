/*
 * Tests the side menu opened from the main screen's menu button, an expandable list of groups. A
 * group without children opens its page at once and closes the menu. Groups with children expand
 * one at a time, and a child opens its page with a title and a program flag. The event list, booth
 * and close buttons are checked separately, each test starting from a freshly launched main screen
 * set up in @Before.
 */
package com.veltanor.kses2019s;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.veltanor.AppTestBase;
import com.veltanor.kses2019f.EventListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SideMenuTest extends AppTestBase {
    MainActivity main;
    SideMenuActivity menu;
    ExpandableListView list;

    @Before
    public void openMenu() {
        main = (MainActivity) launch("kses2019s");
        main.findViewById(R.id.side_menu).performClick();
        menu = follow();
        list = menu.findViewById(R.id.menu_list);
    }

    @After
    public void stopBanner() {
        main.isFinish = false;
    }

    /** Taps a group and lets its animation end. */
    void tapGroup(int group) {
        // A group is clicked by its flat list position, derived from its packed position, so that
        // expanded children above it shift the index correctly.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        // The looper is advanced one second so that expand and collapse animations end before the
        // next tap or check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void leafGroupOpensItsPageAndClosesTheMenu() {
        tapGroup(2); // Abstract & Presentation
        Intent in = nextStarted();
        assertEquals(WebActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("http://voting.example/voting/php/session/abstract.php?code=kses2019s", in.getStringExtra("page"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void groupsOpenOneAtATimeAndASubItemOpensItsPage() {
        tapGroup(0); // About Congress
        assertTrue(list.isGroupExpanded(0));
        tapGroup(0);
        assertFalse(list.isGroupExpanded(0));
        // About is reopened first, so tapping Program must collapse it.
        tapGroup(0);
        tapGroup(1); // Program
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        assertFalse(menu.isFinishing());

        // Child 1 of Program is Mar 29, which opens tab 35 with the title "- Mar 29 (Fri)" and the
        // program extra set to true.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        Intent in = nextStarted();
        assertEquals(WebActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("http://voting.example/voting/php/session/list.php?tab=35&code=kses2019s", in.getStringExtra("page"));
        assertEquals("- Mar 29 (Fri)", in.getStringExtra("title"));
        assertTrue(in.getBooleanExtra("program", false));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void eventListBoothAndClose() {
        menu.findViewById(R.id.menu_event_list).performClick();
        assertEquals(EventListActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.findViewById(R.id.booth).performClick();
        Intent in = nextStarted();
        assertEquals(BoothActivity.class.getName(), in.getComponent().getClassName());
        // The booth page uses the sid stored at launch, and unlike page groups the menu stays open
        // after starting it.
        assertEquals(Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + main.getSharedPreferences("m2comm", 0).getString("sid", null),
                in.getStringExtra("page"));
        assertFalse(menu.isFinishing());
        // The close button finishes the menu on its own, with no screen started.
        menu.findViewById(R.id.close).performClick();
        assertTrue(menu.isFinishing());
    }
}
