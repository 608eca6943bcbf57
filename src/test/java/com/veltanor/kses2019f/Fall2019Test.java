package com.veltanor.kses2019f;

import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanor.AppTestBase;
import com.veltanor.kses2019s.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Fall2019Test extends AppTestBase {

    static String visible(EventListActivity list) {
        String shown = "";
        for (int id : new int[]{R.id.event_2020f, R.id.event_2020s, R.id.event_2019f, R.id.event_2019})
            shown += list.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        return shown;
    }

    /** The event list as the app opens it: main, side menu, its event list button. */
    static EventListActivity eventList() {
        MainActivity main = (MainActivity) launch("kses2019f");
        main.findViewById(R.id.side_menu).performClick();
        SideMenuActivity menu = follow();
        menu.findViewById(R.id.menu_event_list).performClick();
        return follow();
    }

    @Test
    public void launchStoresTheSidAndOpensMain() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "f2019device");
        MainActivity main = (MainActivity) launch("kses2019f");
        assertEquals(server.sid(Global.CODE, "f2019device"), main.getSharedPreferences("m2comm", 0).getString("sid", null));
    }

    @Test
    public void halfRingEntryOpensItsPage() {
        MyAbsoluteLayout body = ((MainActivity) launch("kses2019f")).findViewById(R.id.body);
        body.SideMenuClass.get(0).view2.performClick();
        WebActivity web = follow();
        assertTrue(web.getIntent().getStringExtra("page").endsWith("/2019f/html/contents/invitation.html"));
    }

    @Test
    public void spinnerChoicesShowTheirEvents() {
        EventListActivity list = eventList();
        Spinner spinner = list.findViewById(R.id.list_spinner);
        assertEquals(3, spinner.getCount());
        waitFor(() -> visible(list).equals("1011"));
        spinner.setSelection(1);
        waitFor(() -> visible(list).equals("1000"));
        spinner.setSelection(2);
        waitFor(() -> visible(list).equals("0011"));
    }

    @Test
    public void searchFiltersByTitleAndACardOpensItsEdition() {
        EventListActivity list = eventList();
        TextView search = list.findViewById(R.id.event_editText);
        waitFor(() -> visible(list).equals("1011"));
        search.setText("추계");
        assertEquals("1010", visible(list));
        search.setText("congress");
        assertEquals("0001", visible(list));

        list.findViewById(R.id.event_2019).performClick();
        assertEquals(com.veltanor.kses2019s.MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        list.findViewById(R.id.event_close).performClick();
        assertTrue(list.isFinishing());
    }

    /** 1080x1920 screen: 720x1280 design sizes scale by 1.5; the search text keeps its share of its box on a 1440x2560 screen too. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void customViewsMeasureToTheirScaledSizes() {
        EventListActivity list = eventList();
        View close = list.findViewById(R.id.event_close);
        View card = list.findViewById(R.id.event_2019);
        waitFor(() -> close.getMeasuredWidth() > 0);
        assertEquals(150, close.getMeasuredWidth());
        assertEquals(150, close.getMeasuredHeight());
        assertEquals(270, card.getMeasuredHeight());
        assertSearchTextFitsItsBox(list); // 44 of 80
        // with no size attribute a side keeps what the view measured, not the parent's room
        AttributeSet none = Robolectric.buildAttributeSet().build();
        assertWrapsContent(new CustomEditText(list, none), new CustomSpiner(list, none), new CustomFrameLayout(list, none), new CustomView(list, none), new CustomImgView(list, none));

        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxxhdpi");
        while (nextStarted() != null) ; // the first main screen's permission request
        assertSearchTextFitsItsBox(eventList());
    }

    private static void assertSearchTextFitsItsBox(EventListActivity list) {
        EditText search = list.findViewById(R.id.event_editText);
        waitFor(() -> search.getMeasuredHeight() > 0);
        assertEquals(search.getMeasuredHeight() * 44 / 80f, search.getTextSize(), 1);
    }

    /** Unlike kses2019s, the guide shows only on the first visit without a stamp. */
    @Test
    public void boothGuideShowsOnlyOnce() {
        MainActivity main = (MainActivity) launch("kses2019f");
        main.findViewById(R.id.foot6).performClick();
        BoothActivity first = follow();
        TextView count = first.findViewById(R.id.all_cnt);
        waitFor(() -> count.getText().toString().startsWith("* 0"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout1).getVisibility());

        first.findViewById(R.id.foot6).performClick();
        BoothActivity again = follow();
        TextView count2 = again.findViewById(R.id.all_cnt);
        waitFor(() -> count2.getText().toString().startsWith("* 0"));
        assertEquals(View.GONE, again.findViewById(R.id.layout1).getVisibility());
    }

    @Test
    public void galleryListsThisEditionsPhotosAndLikesOne() {
        MyAbsoluteLayout body = ((MainActivity) launch("kses2019f")).findViewById(R.id.body);
        body.SideMenuClass.get(4).view2.performClick();
        PhotoActivity gallery = follow();
        GridView grid = gallery.findViewById(R.id.gridview);
        waitFor(() -> grid.getChildCount() == 1);
        View cell = grid.getChildAt(0);
        assertEquals("0", ((TextView) cell.findViewById(R.id.fav_cnt)).getText().toString());
        cell.findViewById(R.id.heart_off).performClick();
        waitFor(() -> cell.findViewById(R.id.heart_on).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) cell.findViewById(R.id.fav_cnt)).getText().toString());
        View again = grid.getAdapter().getView(0, null, grid); // the cell rebuilt, as when scrolled back
        assertEquals(View.VISIBLE, again.findViewById(R.id.heart_on).getVisibility());
        again.performClick();
        PhotoViewActivity viewer = follow();
        TextView count = viewer.findViewById(R.id.fav_cnt);
        viewer.findViewById(R.id.heart_on).performClick();
        waitFor(() -> count.getText().toString().equals("0 like"));
        viewer.findViewById(R.id.next).performClick(); // the only photo again
        assertEquals("0 like", count.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_off).getVisibility());
    }
}
