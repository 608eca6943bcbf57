/*
 * Checks the booth event screen reached from the main screen's sixth bottom-bar button for three
 * stamp counts: none, one, and two. openBooth launches the app and reads the sid the intro stored.
 * It then preloads that many of the server's booths into this participant's stamps and follows the
 * started BoothActivity. Each test waits for the count text and then checks which of the guide,
 * the scanner button and the draw number are visible, along with the loaded URL and how links are
 * handled.
 */
package com.veltanor.kses2019s;

import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltanor.AppTestBase;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoothScreenTest extends AppTestBase {
    MainActivity main;
    String sid;

    /** Launches the app and opens the booth event from the bottom bar, after stamping the given booths. */
    BoothActivity openBooth(int stamped) throws Exception {
        main = (MainActivity) launch("kses2019s");
        sid = main.getSharedPreferences("m2comm", 0).getString("sid", null);
        // subList(0, stamped) takes the first stamped booth ids, so stamped must not exceed the
        // number of booths the server lists. The stamps are added before the screen opens, so its
        // first count already includes them.
        server.stamps("kses2019s", sid).addAll(server.booths("kses2019s").subList(0, stamped));
        main.findViewById(R.id.foot6).performClick();
        return follow();
    }

    @After
    public void stopBanner() {
        // Runs after every test, including one that failed before launch, so main may still be
        // null here.
        if (main != null) main.isFinish = false;
    }

    static String text(BoothActivity booth, int id) {
        return ((TextView) booth.findViewById(id)).getText().toString();
    }

    @Test
    public void noStampYetShowsTheCountAndTheGuide() throws Exception {
        BoothActivity booth = openBooth(0);
        String device = Settings.Secure.getString(booth.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The loaded URL carries barcode twice, once from the page extra and once appended after
        // code and deviceid; deviceid is the ANDROID_ID read back from the same content resolver.
        assertEquals(Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + sid + "&code=kses2019s&deviceid=" + device + "&barcode=" + sid,
                shadowOf((WebView) booth.findViewById(R.id.webview)).getLastLoadedUrl());
        // The count arrives asynchronously, so the test waits for the exact zero text before
        // checking the guide.
        waitFor(() -> text(booth, R.id.all_cnt).equals("* 0개 Booth 참여완료"));
        View guide = booth.findViewById(R.id.layout1);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // One open button and two separate close buttons drive the same guide layout, and each
        // must toggle it on its own.
        booth.findViewById(R.id.layout1_close).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        booth.findViewById(R.id.layout1_open).performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());
        booth.findViewById(R.id.layout1_close2).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, booth.findViewById(R.id.scanner).getVisibility());
    }

    @Test
    public void allBoothsStampedHidesTheScannerAndShowsTheDrawNumber() throws Exception {
        BoothActivity booth = openBooth(2);
        waitFor(() -> text(booth, R.id.all_cnt).equals("* 2개 Booth 참여완료"));
        // With both booths stamped, the scanner button is gone and the draw number is shown,
        // labelled with the participant's sid; the guide stays hidden.
        assertEquals(View.GONE, booth.findViewById(R.id.scanner).getVisibility());
        assertEquals(View.VISIBLE, booth.findViewById(R.id.gift_num).getVisibility());
        assertEquals("추첨번호 : " + sid, text(booth, R.id.gift_txt));
        assertEquals(View.GONE, booth.findViewById(R.id.layout1).getVisibility());
    }

    @Test
    public void pageLinksAndButtons() throws Exception {
        BoothActivity booth = openBooth(1);
        waitFor(() -> text(booth, R.id.all_cnt).equals("* 1개 Booth 참여완료"));
        // After one stamp the guide is already hidden, but scanning is still offered.
        assertEquals(View.GONE, booth.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.VISIBLE, booth.findViewById(R.id.scanner).getVisibility());

        booth.findViewById(R.id.side_menu).performClick();
        assertEquals(SideMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
        WebView view = booth.findViewById(R.id.webview);
        // A PDF link is handed on as an intent typed application/pdf, and the booth screen stays
        // open.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://vote.example/voting/files/map.pdf");
        assertEquals("application/pdf", nextStarted().getType());
        assertFalse(booth.isFinishing());
        // The close.php URL is consumed by the client, which returns true, and it finishes the
        // booth screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://vote.example/voting/php/booth/close.php"));
        assertTrue(booth.isFinishing());
    }
}
