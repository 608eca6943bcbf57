/*
 * Tests Photo2Activity, a gallery whose tabs group photos into rows of the adapter. One test
 * checks that a camera capture is still uploaded when the activity is recreated between starting
 * the camera and getting its result. The other uploads ten photos and checks the tab switching,
 * the row sizes of 1, 4, 4 and 1, liking inside a four-photo row, and the position the viewer
 * shows.
 */
package com.veltanor.kses2019s;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.veltanor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Photo2ActivityTest extends AppTestBase {
    GridView grid;

    Photo2Activity.PhotoArray row(int position) {
        // Each adapter item is a PhotoArray row, and its photo_list holds the photos drawn in that
        // row.
        return (Photo2Activity.PhotoArray) grid.getAdapter().getItem(position);
    }

    @Test
    public void cameraPictureIsUploadedAfterTheScreenWasRecreated() throws Exception {
        ActivityController<Photo2Activity> controller = Robolectric.buildActivity(Photo2Activity.class).setup();
        controller.get().findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The camera intent names an output URI in EXTRA_OUTPUT. The test serves PNG bytes for
        // that URI and later answers with null data, so the picture can only come from the URI.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] png = GalleryTest.png();
        shadowOf(controller.get().getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(png));
        int before = server.photos().size();
        // recreate destroys and rebuilds the activity, so the pending capture must survive the
        // restart; the result goes to the new instance.
        Photo2Activity gallery = controller.recreate().get(); // memory ran low while the camera was in front
        shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Success is measured on the server: one more photo than before the result was delivered.
        waitFor(() -> server.photos().size() == before + 1);
    }

    @Test
    public void tabsFillRowsOfOneFourFourOneWithLikesAndViewer() throws Exception {
        String img = URLEncoder.encode(Base64.getEncoder().encodeToString(GalleryTest.png()), "UTF-8");
        for (int i = 0; i < 10; i++) { // ten uploads for tab -1
            HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/voting/php/photo/photo_upload.php").openConnection();
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                out.write(("code=kses2019s&deviceid=other&img=" + img).getBytes());
            }
            assertEquals(200, post.getResponseCode());
        }
        // registered, opened by nothing in the code: started by its explicit intent
        Photo2Activity gallery = Robolectric.buildActivity(Photo2Activity.class).setup().get();
        grid = gallery.findViewById(R.id.gridview);
        // The first tab, 35, shows a single row starting with photo1, which has one like; menu2
        // then switches to a tab whose first photo is photo2.
        waitFor(() -> grid.getAdapter().getCount() == 1); // tab 35
        assertEquals("photo1.png", row(0).photo_list.get(0).url);
        assertEquals("1", GalleryTest.text(grid.getAdapter().getView(0, null, grid), R.id.fav_cnt));
        gallery.findViewById(R.id.menu2).performClick();
        waitFor(() -> row(0).photo_list.get(0).url.equals("photo2.png"));

        gallery.findViewById(R.id.menu3).performClick();
        // The third tab shows the add button, and its ten uploads fill 4 rows of 1, 4, 4 and 1
        // photos, 10 in all.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.add).getVisibility());
        waitFor(() -> grid.getAdapter().getCount() == 4);
        for (int i = 0; i < 4; i++) assertEquals(new int[]{1, 4, 4, 1}[i], row(i).photo_list.size());
        View four = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, four.findViewById(R.id.photo_layout4).getVisibility());
        // Each slot of a four-photo row has its own numbered heart and count; slot 3 is liked
        // here, and the new count must survive a rebuilt row.
        four.findViewById(R.id.heart_off3).performClick();
        waitFor(() -> GalleryTest.text(four, R.id.fav_cnt3).equals("1"));
        assertEquals(View.VISIBLE, four.findViewById(R.id.heart_on3).getVisibility());
        View again = grid.getAdapter().getView(1, null, grid); // the row rebuilt, as when scrolled back
        assertEquals("1", GalleryTest.text(again, R.id.fav_cnt3));
        assertEquals(View.VISIBLE, again.findViewById(R.id.heart_on3).getVisibility());

        four.findViewById(R.id.photo3).performClick(); // the third of row 1 is photo 4 of 10
        PhotoViewActivity viewer = follow();
        // Counting across rows gives one photo in row 0 plus three in row 1, so the viewer opens
        // at position 4 of the ten.
        assertEquals("4 / 10", GalleryTest.text(viewer.getWindow().getDecorView(), R.id.cnt));
    }
}
