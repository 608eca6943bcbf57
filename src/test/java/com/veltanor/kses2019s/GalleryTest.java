/*
 * Exercises the photo gallery reached from the fifth tappable icon of the main screen's half ring,
 * against the backend's photo list. Before each test the device's ANDROID_ID is set to DEVICE, so
 * likes and uploads made through the screens can be matched on the server by that id. openGallery
 * waits until the grid adapter holds the expected number of photos. The tests then like and unlike
 * cells, upload a picture picked from the album, reload while cells are tapped, and walk the
 * full-screen viewer through paging, liking, saving, wrapping and deleting.
 */
package com.veltanor.kses2019s;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.veltanor.AppTestBase;
import com.veltanor.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTestBase {
    /**
     * Written into the secure settings before each test; a server photo whose deviceid equals it
     * is this device's upload, and a like from this device shows up in a photo's likes.
     */
    static final String DEVICE = "device-2019s";
    MainActivity main;
    PhotoActivity gallery;
    GridView grid;

    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** Launches the app and opens the gallery from the half ring. */
    void openGallery(int photos) {
        main = (MainActivity) launch("kses2019s");
        // tappable returns ring views in insertion order, so index 4 is the fifth clickable
        // ImageView, the one that starts the gallery.
        MainScreenTest.tappable(main.findViewById(R.id.body), ImageView.class).get(4).performClick();
        gallery = follow();
        grid = gallery.findViewById(R.id.gridview);
        // Waiting on the adapter count, not the first layout, keeps the checks from running before
        // the photo list has loaded.
        waitFor(() -> grid.getAdapter().getCount() == photos);
    }

    @After
    public void stopBanner() {
        if (main != null) main.isFinish = false;
    }

    View item(int position) {
        // Passing no recycled view makes the adapter build the cell afresh from its current data,
        // the way scrolling back would.
        return grid.getAdapter().getView(position, null, grid);
    }

    static BackendServer.Photo photo(String file) {
        // Finds the server record by file name; get() throws when no photo has that file, so the
        // test fails at the lookup.
        return server.photos().stream().filter(p -> file.equals(p.file)).findFirst().get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 30 RGB image written as a real PNG, so both the upload and any decoding
        // receive a readable image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void listsThisEditionsPhotosAndLikesThem() {
        openGallery(2);
        View photo1 = item(1); // newest first: photo1 is liked by staff only
        assertEquals("1", text(photo1, R.id.fav_cnt));
        assertEquals(View.GONE, photo1.findViewById(R.id.heart_on).getVisibility());
        // Tapping the empty heart raises the count from 1 to 2 once the server answers; the filled
        // heart then shows and the empty one hides.
        photo1.findViewById(R.id.heart_off).performClick();
        waitFor(() -> text(photo1, R.id.fav_cnt).equals("2"));
        assertEquals(View.VISIBLE, photo1.findViewById(R.id.heart_on).getVisibility());
        assertEquals(View.GONE, photo1.findViewById(R.id.heart_off).getVisibility());
        assertTrue(photo("photo1.png").likes.contains(DEVICE));
        View again = item(1); // the cell rebuilt, as when scrolled back
        assertEquals("2", text(again, R.id.fav_cnt));
        assertEquals(View.VISIBLE, again.findViewById(R.id.heart_on).getVisibility());
        again.performClick();
        PhotoViewActivity viewer = follow();
        // The viewer shows the same count with a " like" suffix, so the like has reached the data
        // the viewer opens with.
        assertEquals("2 like", text(viewer.getWindow().getDecorView(), R.id.fav_cnt));
        // Tapping the filled heart on the original cell undoes the like and brings the count back
        // to 1.
        photo1.findViewById(R.id.heart_on).performClick();
        waitFor(() -> text(photo1, R.id.fav_cnt).equals("1"));
    }

    @Test
    public void albumPictureIsUploadedAndStaysInTheGallery() throws Exception {
        openGallery(2);
        View choice = gallery.findViewById(R.id.pic_layout);
        gallery.findViewById(R.id.add).performClick();
        assertEquals(View.VISIBLE, choice.getVisibility());
        // The album button starts an ACTION_PICK for a result; the test answers it with a content
        // URI whose bytes come from memory.
        gallery.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        byte[] png = png();
        // The shadow resolver will hand out the PNG bytes whenever the activity opens this URI.
        shadowOf(gallery.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The choice panel closes as soon as a picture comes back, before the upload completes.
        assertEquals(View.GONE, choice.getVisibility());
        waitFor(() -> grid.getAdapter().getCount() == 1); // the reply lists the uploads
        // The upload is found by DEVICE and must carry this edition's code and have a stored file
        // on the server.
        BackendServer.Photo upload = server.photos().stream().filter(p -> DEVICE.equals(p.deviceid)).findFirst().get();
        assertEquals("kses2019s", upload.code);
        assertNotNull(server.photoFile(upload.file));

        // A pause followed by a resume reloads the full list, so the grid grows from the single
        // item in the upload reply to 3: the two seeded photos plus the upload.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(gallery);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(gallery);
        waitFor(() -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void photosShownWhileTheGalleryReloadsStayTappable() {
        openGallery(2);
        // Both cells exist as laid-out children, which is what lets them be clicked during the
        // reload below.
        assertEquals(2, grid.getChildCount());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(gallery);
        synchronized (server) { // the stand-in answers once the taps are done
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(gallery);
            shadowOf(Looper.getMainLooper()).idle();
            // Every child is clicked between the resume and the server's reply, while the cells
            // still show the old data; afterwards the list must settle back at 2 photos without
            // the taps having thrown.
            for (int i = 0; i < grid.getChildCount(); i++) grid.getChildAt(i).performClick();
        }
        waitFor(() -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void viewerWalksLikesSavesAndDeletesOwnPhotos() throws Exception {
        // Posts an upload straight to the backend as a form body. The PNG is Base64-encoded and
        // then URL-encoded, because Base64 text can contain + and /, and a plus in a form body
        // decodes as a space.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/voting/php/photo/photo_upload.php").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("code=kses2019s&deviceid=" + DEVICE + "&img=" + URLEncoder.encode(Base64.getEncoder().encodeToString(png()), "UTF-8")).getBytes());
        }
        assertEquals(200, post.getResponseCode());
        // The gallery now holds 3 photos, newest first, so item 0 is the upload just posted.
        openGallery(3);
        item(0).performClick(); // the own upload
        PhotoViewActivity viewer = follow();
        View top = viewer.getWindow().getDecorView();
        assertEquals("1 / 3", text(top, R.id.cnt));
        // The delete button is shown on this device's own upload and, as checked next, hidden on
        // photo2.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.del).getVisibility());

        viewer.findViewById(R.id.next).performClick(); // photo2, liked by nobody
        assertEquals("2 / 3", text(top, R.id.cnt));
        assertEquals("0 like", text(top, R.id.fav_cnt));
        assertEquals(View.GONE, viewer.findViewById(R.id.del).getVisibility());
        viewer.findViewById(R.id.heart_off).performClick();
        waitFor(() -> text(top, R.id.fav_cnt).equals("1 like"));
        viewer.findViewById(R.id.next).performClick();
        // Moving forward and back rebuilds the page for photo2, which must keep the like just
        // made.
        viewer.findViewById(R.id.before).performClick();
        assertEquals("1 like", text(top, R.id.fav_cnt));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());

        viewer.findViewById(R.id.save).performClick();
        // The save button enqueues a download; the last row returned by the DownloadManager query
        // must point at photo2's file on the photo host.
        Cursor saved = viewer.getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        String uri = null;
        while (saved.moveToNext()) uri = saved.getString(saved.getColumnIndex(DownloadManager.COLUMN_URI));
        assertEquals("http://photos.example/voting/upload/photo/photo2.png", uri);

        viewer.findViewById(R.id.next).performClick();
        viewer.findViewById(R.id.next).performClick(); // wraps to the own upload
        assertEquals("1 / 3", text(top, R.id.cnt));
        viewer.findViewById(R.id.before).performClick(); // wraps back to the last
        assertEquals("3 / 3", text(top, R.id.cnt));
        // From 3 / 3, next wraps to the own upload, the photo whose delete button is shown.
        // Deleting it leaves 2 photos with the viewer on the first, and the server then holds no
        // photo from DEVICE.
        viewer.findViewById(R.id.next).performClick();
        viewer.findViewById(R.id.del).performClick();
        assertEquals("1 / 2", text(top, R.id.cnt));
        waitFor(() -> server.photos().stream().noneMatch(p -> DEVICE.equals(p.deviceid)));
    }
}
