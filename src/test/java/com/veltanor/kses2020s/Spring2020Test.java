/*
 * Robolectric tests for the spring 2020 edition: the version check and its update dialog, the
 * half-ring menu held as SideMenuClass entries in MyAbsoluteLayout, the animated side menu,
 * gallery likes in the viewer, and the glance page's question, Word file and alarm links. Every
 * test starts from main(), which grants all three permissions the main screen would ask for and
 * returns only once the banner has loaded. Tests then reach each screen by clicking and following
 * the activity started, and wait with waitFor wherever a list fills from a server reply.
 */
package com.veltanor.kses2020s;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.AppTestBase;
import com.veltanor.kses2019s.R;
import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.voting.Question;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Spring2020Test extends AppTestBase {

    /** Launches with the permissions granted, then waits for the banner: its request runs after the version check. */
    private MainActivity main() {
        // With CAMERA and both storage permissions granted, the main screen has nothing left to
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) launch("kses2020s");
        LinearLayout banner2 = main.findViewById(R.id.banner2);
        // Waiting for the banner also means the version check has answered, so dialog assertions
        // right after main() see its outcome.
        waitFor(() -> banner2.getChildCount() > 0);
        return main;
    }

    @Test
    public void currentVersionShowsNoUpdateDialog() {
        main();
        // With the server reporting the app's current version, no dialog is shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void otherVersionShowsUpdateDialogThatOpensTheStore() {
        // Any version that differs from the app's triggers the update dialog.
        server.setVersion("kses2020s", "1.5");
        main();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler is run by idling the main looper, and only then is the
        // store intent started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.veltanor.kses2019s", store.getDataString());
    }

    @Test
    public void halfRingLeafOpensItsPageAndProgramShowsItsDays() {
        MyAbsoluteLayout body = main().findViewById(R.id.body);
        // Entry 0 is a leaf whose view2 opens the welcome page.
        body.SideMenuClass.get(0).view2.performClick();
        assertTrue(nextStarted().getStringExtra("page").endsWith("/2020s/html/contents/welcome.html"));

        // Entry 2 keeps its sub entries GONE until its view2 is clicked; sub entry 1 then shows
        // the day label "Mar 20\n(Fri)" and opens that day's list with tab=202.
        SideMenuClass program = body.SideMenuClass.get(2);
        assertEquals(View.GONE, program.SubSideMenuList.get(1).view.getVisibility());
        program.view2.performClick();
        assertEquals(View.VISIBLE, program.SubSideMenuList.get(1).view.getVisibility());
        assertEquals("Mar 20\n(Fri)", program.SubSideMenuList.get(1).view2.getText().toString());
        program.SubSideMenuList.get(1).view.performClick();
        Intent day = nextStarted();
        assertEquals(WebActivity.class.getName(), day.getComponent().getClassName());
        assertTrue(day.getStringExtra("page").contains("list.php?tab=202&"));
    }

    @Test
    public void sideMenuGroupChildAndLeaf() {
        MainActivity main = main();
        main.findViewById(R.id.side_menu).performClick();
        SideMenuActivity menu = follow();
        AnimatedExpandableListView list = menu.findViewById(R.id.menu_list);
        // More than two children means the rows are laid out, which performItemClick needs for its
        // view argument.
        waitFor(() -> list.getChildCount() > 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The 500 ms let the expand animation finish before child rows take flat positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(list.isGroupExpanded(1));
        // Packing group 1, child 2 and converting gives the flat index; with group 0 collapsed
        // that is 4 (group 1 at 1, its children at 2, 3 and 4). Subtracting the first visible
        // position turns it into the index among the rows on screen.
        int now = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
        list.performItemClick(list.getChildAt(now - list.getFirstVisiblePosition()), now, 2);
        Intent child = nextStarted();
        assertEquals("- Now", child.getStringExtra("title"));
        assertTrue(child.getBooleanExtra("program", false));
        assertTrue(child.getStringExtra("page").contains("list.php?tab=-1&"));
        assertTrue(menu.isFinishing());

        // The first menu has finished, so a new one is opened; its list starts collapsed, and flat
        // position 2 is then a leaf that opens the abstract page.
        main.findViewById(R.id.side_menu).performClick();
        SideMenuActivity again = follow();
        AnimatedExpandableListView list2 = again.findViewById(R.id.menu_list);
        waitFor(() -> list2.getChildCount() > 2);
        list2.performItemClick(list2.getChildAt(2), 2, 2);
        assertTrue(nextStarted().getStringExtra("page").contains("session/abstract.php"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void galleryLikeKeepsInTheViewerAndWalkingOn() {
        MyAbsoluteLayout body = main().findViewById(R.id.body);
        body.SideMenuClass.get(4).view2.performClick(); // Photo Gallery
        GridView grid = ((PhotoActivity) follow()).findViewById(R.id.gridview);
        // There is a single photo, so the viewer's next button comes back to it.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.heart_off).performClick();
        waitFor(() -> cell.findViewById(R.id.heart_on).getVisibility() == View.VISIBLE);
        cell.performClick();
        PhotoViewActivity viewer = follow();
        TextView count = viewer.findViewById(R.id.fav_cnt);
        assertEquals("1 like", count.getText().toString());
        viewer.findViewById(R.id.heart_on).performClick();
        // Unliking in the viewer lowers the count once the server answers, hence the wait.
        waitFor(() -> count.getText().toString().equals("0 like"));
        viewer.findViewById(R.id.next).performClick(); // the only photo again
        // Walking to the same photo again keeps the count at 0 and shows the empty heart.
        assertEquals("0 like", count.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_off).getVisibility());
    }

    /** The glance page's links: a question with the session sid, a Word file in the viewer, an alarm on the congress day. */
    @Test
    public void pageLinksOpenQuestionWithSidAndSetAlarms() {
        main().findViewById(R.id.glance).performClick();
        WebActivity web = follow();
        WebView webview = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webview).getWebViewClient();

        // The sid query value, "77" here, is passed to Question as a string extra.
        assertTrue(client.shouldOverrideUrlLoading(webview, "http://app-server.example/voting/php/app_question.php?sid=77"));
        Intent question = nextStarted();
        assertEquals(Question.class.getName(), question.getComponent().getClassName());
        assertEquals("77", question.getStringExtra("sid"));
        // Without a sid the link is still consumed (true) but nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(webview, "http://app-server.example/voting/php/app_question.php"));
        assertNull(nextStarted());

        assertTrue(client.shouldOverrideUrlLoading(webview, "http://app-server.example/files/abstract.docx"));
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fapp-server.example%2Ffiles%2Fabstract.docx", shadowOf(webview).getLastLoadedUrl());

        // This edition's alarm link uses s, d, t and n as its parameters; the 09:05 start gives an
        // alarm at 8:55.
        assertTrue(client.shouldOverrideUrlLoading(webview, "http://app-server.example/voting/php/add_alarm.php?s=12&d=203&t=09:05-10:00&n=Talk"));
        assertEquals("Add Alarm", ShadowToast.getTextOfLatestToast());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        // The test expects day 203 to land on March 21, 2020.
        assertEquals(2020, at.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, at.get(Calendar.MONTH));
        assertEquals(21, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(55, at.get(Calendar.MINUTE));
    }
}
