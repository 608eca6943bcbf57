/*
 * Robolectric tests for the fall 2020 edition: the half-ring entries and side menu of its main
 * screen, pages sent to the browser, the glance tab opened directly, the booth screen, two photo
 * screens and CustomView sizing. Helpers launch the edition's main screen, collect the ring's
 * tappable images in layout order, and open the side menu through follow(). Many steps wait with
 * waitFor, because lists, banners and counters fill in only after asynchronous server replies.
 */
package com.veltanor.kses2020f;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.AppTestBase;
import com.veltanor.kses2019s.GalleryTest;
import com.veltanor.kses2019s.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fall 2020 edition, where its code or its layouts differ from kses2019s. */
public class Kses2020fTest extends AppTestBase {

    /**
     * Launches with the edition code "kses2020f" and casts to this package's MainActivity.
     */
    private static MainActivity main() {
        return (MainActivity) launch("kses2020f");
    }

    /** The half-ring's entries, in the order written: the tappable backgrounds. */
    private static List<View> ring(MainActivity main) {
        ViewGroup body = main.findViewById(R.id.body);
        List<View> entries = new ArrayList<>();
        for (int i = 0; i < body.getChildCount(); i++) {
            View v = body.getChildAt(i);
            // Children that are not ImageViews, or that have no click listener, are skipped, so
            // the indices tests use count only tappable images.
            if (v instanceof ImageView && v.hasOnClickListeners()) entries.add(v);
        }
        return entries;
    }

    private static SideMenuActivity sideMenu() {
        // Each call launches a new main screen before opening the menu from it.
        main().side_menu.performClick();
        return follow();
    }

    @Test
    public void launchReachesMainWhichFillsItsBannerAndNoticeIcon() {
        // The notice is posted before launch so main's request finds it; the test passes once
        // banner2 has four children and now_icon is visible.
        server.postNotice("kses2020fall");
        MainActivity main = main();
        waitFor(() -> main.banner2.getChildCount() == 4 && main.now_icon.getVisibility() == View.VISIBLE);
    }

    @Test
    public void halfRingLeafOpensItsPage() {
        List<View> ring = ring(main());
        // The ring has five tappable entries; index 3 starts WebActivity on the abstract page.
        assertEquals(5, ring.size());
        ring.get(3).performClick();
        Intent next = nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://conference.example/voting/php/session/abstract.php?code=kses2020fall", next.getStringExtra("page"));
    }

    @Test
    public void pageOffTheSiteListGoesToTheBrowser() {
        // Index 2 starts a web screen that finishes at once and hands its URL to an ACTION_VIEW
        // intent instead of loading it.
        ring(main()).get(2).performClick(); // Live Streaming
        WebActivity web = follow();
        assertTrue(web.isFinishing());
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://webinar.example/live", browser.getDataString());
    }

    @Test
    public void glanceTabOnTheSiteListLoadsAndBuildsItsDays() {
        // as a day tab of the glance page opens it
        String page = "http://vote.example/voting/php/session/glance.php?code=kses2020fall&tab=22";
        // Builds the same intent a glance day tab sends (tab 22, popup false); the loaded URL then
        // gets "&deviceid=" and the screen's device field appended.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("tab", 22).putExtra("page", page).putExtra("popup", false);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(page + "&deviceid=" + web.device, shadowOf(web.webview).getLastLoadedUrl());
        waitFor(() -> web.days.getChildCount() == 2);
        assertEquals(3, web.bottom_layout.getChildCount());
        // Opened as a tab, the screen leaves the overlay GONE, unlike a first open from the main
        // screen.
        assertEquals(View.GONE, web.glance_overlay.getVisibility());
    }

    @Test
    public void sideMenuLeafOpensItsPageAndCloses() {
        SideMenuActivity menu = sideMenu();
        // Flat position 0 is a leaf with no children, so one click opens its page and finishes the
        // menu.
        menu.menu_list.performItemClick(null, 0, 0);
        Intent next = nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://congress-app.example/society/workshop/2020f/html/contents/welcome.html", next.getStringExtra("page"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void sideMenuGroupExpandsAndItsItemOpensAsProgram() {
        SideMenuActivity menu = sideMenu();
        // Flat position 1 is a group, so the click expands it rather than opening a page.
        menu.menu_list.performItemClick(null, 1, 1);
        assertTrue(menu.menu_list.isGroupExpanded(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the expand animation
        // With group 0 a leaf, group 1 sits at flat position 1 and its children at 2 and 3, so
        // position 3 is its second child; the page, the "- Program" title and the program flag
        // travel as extras.
        menu.menu_list.performItemClick(null, 3, 1); // the group's second item
        Intent next = nextStarted();
        assertEquals("http://congress-app.example/voting/php/session/list.php?tab=249&code=kses2020fall", next.getStringExtra("page"));
        assertEquals("- Program", next.getStringExtra("title"));
        assertTrue(next.getBooleanExtra("program", false));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void sideMenuHomeButtonOpensMainAndCloses() {
        SideMenuActivity menu = sideMenu();
        // Home starts MainActivity and finishes the menu, so going back does not return to it.
        menu.home.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void boothOpensWithThisEditionsLayout() {
        main().bottom.foot6.performClick();
        BoothActivity booth = follow();
        // The count text is set only after the booth list reply, hence the wait before checking
        // layout1.
        waitFor(() -> booth.all_cnt.getText().toString().equals("* 0개 Booth 참여완료"));
        assertEquals(View.VISIBLE, booth.layout1.getVisibility());
        // foot1 in the booth's own footer leads back to MainActivity.
        booth.findViewById(R.id.foot1).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void galleryBackArrowClosesTheScreen() {
        // Index 4 of the ring is the photo gallery.
        ring(main()).get(4).performClick(); // Photo Gallery
        PhotoActivity gallery = follow();
        gallery.findViewById(R.id.back).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryKeepsALikeForTheRebuiltCellAndTheViewer() {
        ring(main()).get(4).performClick(); // Photo Gallery
        GridView grid = ((PhotoActivity) follow()).findViewById(R.id.gridview);
        // The adapter reports two photos only after its list loads.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        View cell = grid.getAdapter().getView(1, null, grid); // photo4, liked by nobody
        cell.findViewById(R.id.heart_off).performClick();
        waitFor(() -> cell.findViewById(R.id.heart_on).getVisibility() == View.VISIBLE);
        // Passing a null convertView makes the adapter build a new cell from its data, so the "1"
        // shows the like was kept in the data and not only in the old cell's views.
        View again = grid.getAdapter().getView(1, null, grid); // the cell rebuilt, as when scrolled back
        assertEquals("1", ((TextView) again.findViewById(R.id.fav_cnt)).getText().toString());
        again.performClick();
        PhotoViewActivity viewer = follow();
        // The viewer opened from the rebuilt cell shows the same count and the filled heart.
        assertEquals("1 like", ((TextView) viewer.findViewById(R.id.fav_cnt)).getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());
    }

    @Test
    public void photo2StaysUsableOnReturnAndAfterRecreationDuringTheCamera() throws Exception {
        // setup() runs create, start and resume; one grid child shows the first load is done.
        ActivityController<Photo2Activity> controller = Robolectric.buildActivity(Photo2Activity.class).setup();
        GridView grid = controller.get().findViewById(R.id.gridview);
        waitFor(() -> grid.getChildCount() == 1);
        controller.pause();
        synchronized (server) { // the stand-in answers once the taps are done
            controller.resume();
            shadowOf(Looper.getMainLooper()).idle();
            // Every cell present right after resume is clicked, checking that the grid can be
            // tapped while the reload is still pending.
            for (int i = 0; i < grid.getChildCount(); i++) grid.getChildAt(i).performClick();
        }
        // The camera button starts an activity for result; its EXTRA_OUTPUT Uri is where the
        // picture is expected.
        controller.get().findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        byte[] png = GalleryTest.png();
        // Registering a supplier for that Uri makes reading it return the PNG bytes, as if the
        // camera had written them.
        shadowOf(controller.get().getContentResolver()).registerInputStreamSupplier(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(png));
        int before = server.photos().size();
        // The result goes to the recreated instance, not the one that started the camera, and the
        // upload must still add one photo.
        shadowOf(controller.recreate().get()).receiveResult(capture.intent, Activity.RESULT_OK, null); // recreated while the camera was in front
        waitFor(() -> server.photos().size() == before + 1);
    }

    @Test
    public void customViewMeasuresToItsScaledAttributeSize() {
        MainActivity main = main();
        View sideMenu = main.side_menu; // a CustomView of 100 x 100 in the 720 x 1280 design
        sideMenu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        // The expected size scales 100 design pixels to the screen: on a 1080 x 1920 screen, 100 *
        // 1080 / 720 = 150 wide and 100 * 1920 / 1280 = 150 high.
        assertEquals(Math.round(100 * dm.widthPixels / 720f), sideMenu.getMeasuredWidth());
        assertEquals(Math.round(100 * dm.heightPixels / 1280f), sideMenu.getMeasuredHeight());
        // with no size attribute a side keeps what the view measured, not the parent's room
        AttributeSet none = Robolectric.buildAttributeSet().build();
        // Each custom view is built with an empty attribute set and handed to the base class's
        // wrap-content check.
        assertWrapsContent(new CustomEditText(main, none), new CustomSpiner(main, none), new CustomFrameLayout(main, none), new CustomView(main, none), new CustomImgView(main, none));
    }
}
