/*
 * Drives the booth stamp flow under Robolectric. A booth screen opens for a participant whose
 * stored sid is 501, and its scan button launches the scanner with request code 100. Barcode
 * bitmaps built in the test are then pushed into the scanner's camera source as frames. A Code 128
 * booth id must finish the scanner with that id as its result, and feeding that result back to the
 * booth screen must raise its count and record the stamp on the server. A QR code of the same id
 * must be ignored, and the flash toggle is checked on the same scanner.
 */
package com.veltanor.kses2019s;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltanor.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoothScanTest extends AppTestBase {
    BoothActivity booth;

    @Before
    public void openBooth() {
        // The scanner opened later uses the camera, so the permission is granted on the
        // application before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The sid 501 stored in the "m2comm" preferences must match the barcode in the page extra
        // and the key used with server.stamps, or the count and the stamp check would look at
        // different participants.
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit().putString("sid", "501").commit();
        // setup() runs the booth activity through create, start and resume, so its views and page
        // exist before any click.
        booth = Robolectric.buildActivity(BoothActivity.class, new Intent()
                .putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=501")).setup().get();
    }

    /** Opens the scanner from the booth's scan button, with the camera started on its surface. */
    ScannerActivity openScanner() {
        booth.findViewById(R.id.scanner).performClick();
        // The scanner is started for a result, and 100 is the request code asserted here and used
        // again when the result is delivered back.
        ShadowActivity.IntentForResult started = shadowOf(booth).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        // The scanner is built from the exact intent the booth started, so any extras the booth
        // put on it reach the scanner.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup().get();
        SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.cameraSurface)).getHolder();
        // Robolectric does not create surfaces by itself, so every callback registered on the fake
        // holder is told the surface now exists; frames fed to cameraSource later depend on this
        // step.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) scanner.findViewById(R.id.cameraSurface)).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        return scanner;
    }

    /**
     * Draws the encoded matrix one pixel at a time, with each set module black and every other
     * pixel white. QR codes get a square 400 by 400 matrix and linear formats a 400 by 120 strip,
     * so a Code 128 booth id becomes a 400-wide, 120-tall image of plain bars.
     */
    static Bitmap picture(Writer writer, BarcodeFormat format, String text) throws Exception {
        BitMatrix m = writer.encode(text, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 120);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return b;
    }

    @Test
    public void scannedBoothCodeIsStampedAndCounted() throws Exception {
        String boothId = server.booths(Global.CODE).get(0);
        ScannerActivity scanner = openScanner();
        // One frame is enough: the assertions right after expect the scanner to be finishing
        // already, with no waiting.
        scanner.cameraSource.frame(picture(new Code128Writer(), BarcodeFormat.CODE_128, boothId));

        assertTrue(scanner.isFinishing());
        // The scanner reports success with result code 100, not RESULT_OK, and returns the decoded
        // booth id under the "barcode" extra.
        assertEquals(100, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(boothId, result.getStringExtra("barcode"));

        // Delivering the scanner's result for request 100 is what makes the booth screen submit
        // the stamp; the count only changes to 1 after the server answers, hence waitFor.
        shadowOf(booth).receiveResult(new Intent(booth, ScannerActivity.class), 100, result);
        TextView count = booth.findViewById(R.id.all_cnt);
        waitFor(() -> count.getText().toString().startsWith("* 1개"));
        assertTrue(server.stamps(Global.CODE, "501").contains(boothId));
    }

    @Test
    public void otherFormatsAreNotRead() throws Exception {
        ScannerActivity scanner = openScanner();
        // Same booth id, encoded as QR: the scanner must keep running, and its result stays
        // RESULT_CANCELED, the default when no result was set.
        scanner.cameraSource.frame(picture(new QRCodeWriter(), BarcodeFormat.QR_CODE, server.booths(Global.CODE).get(0)));
        assertFalse(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void flashButtonSwapsItsIcon() {
        ScannerActivity scanner = openScanner();
        ImageView flash = scanner.findViewById(R.id.flash);
        // The first tap shows the flash-on drawable and the second restores flash-off, checked by
        // the resource each drawable was created from.
        flash.performClick();
        assertEquals(R.drawable.flashon, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flashoff, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }
}
