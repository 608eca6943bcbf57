/*
 * Scans CODE_128 barcodes with the back camera in a preview sized from the screen width, returns
 * the first decoded value to the caller and closes. onCreate builds the detector and the
 * CameraSource feeding it, then ties camera start and stop to the preview surface's lifecycle. The
 * flash button and the orientation setup reach the camera object held inside CameraSource through
 * reflection. The result goes back as result code 100 with a "barcode" extra; onDestroy releases
 * the camera source.
 */
package com.veltanor.kses2020s;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.veltanor.kses2019s.R;

import java.io.IOException;
import java.lang.reflect.Field;

public class ScannerActivity extends Activity {

    SurfaceView cameraSurface;
    CameraSource cameraSource;
    ImageView close, flash;
    /**
     * Tracks the torch state the button last requested; it flips on every tap even when no camera
     * object is reachable, so the icon follows taps, not the hardware.
     */
    Boolean IsFlash = false;

    Camera camera = null;
    Camera.Parameters mCameraParameter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        cameraSurface = findViewById(R.id.cameraSurface);

        // Only CODE_128 is enabled, so other symbologies in view produce no detections.
        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.CODE_128)
                .build();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The preview is 90% of the screen width wide and 60% of it tall, e.g. a 1080 px screen
        // gives 972 by 648.
        int screenWidth = wm.getDefaultDisplay().getWidth();

        int height = (int)(screenWidth*0.6);
        cameraSurface.getLayoutParams().height = height;

        final int width = (int)(screenWidth*0.9);
        cameraSurface.getLayoutParams().width = width;

        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flash = findViewById(R.id.flash);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IsFlash == false) {
                    IsFlash = true;

                    // Scans CameraSource's declared fields for the first Camera-typed one; the
                    // torch is switched only if that field currently holds a camera, which is
                    // checked for null before use.
                    Class cls = CameraSource.class;
                    Field field[] = cls.getDeclaredFields();
                    for (Field f : field) {
                        if (f.getType() == Camera.class) {
                            // CameraSource keeps its Camera in a private field, reached via reflection
                            f.setAccessible(true);
                            try {
                                Camera camera = (Camera) f.get(cameraSource);
                                if (camera != null) {
                                    Camera.Parameters params = camera.getParameters();
                                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    camera.setParameters(params);
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();

                            }
                            // Only the first Camera field is used; the loop stops whether or not
                            // the access worked.
                            break;
                        }
                    }

                    // The icon is updated after the attempt regardless of its outcome.
                    flash.setImageResource(R.drawable.flashon);

                } else {
                    IsFlash = false;

                    Class cls = CameraSource.class;
                    Field field[] = cls.getDeclaredFields();
                    for (Field f : field) {
                        if (f.getType() == Camera.class) {
                            // CameraSource keeps its Camera in a private field, reached via reflection
                            f.setAccessible(true);
                            try {
                                Camera camera = (Camera) f.get(cameraSource);
                                if (camera != null) {
                                    Camera.Parameters params = camera.getParameters();
                                    // Turning the torch off uses the same field lookup with
                                    // FLASH_MODE_OFF.
                                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    camera.setParameters(params);
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();

                            }
                            break;
                        }
                    }

                    flash.setImageResource(R.drawable.flashoff);
                }
            }
        });


        // The requested preview size matches the surface dimensions computed above; back camera,
        // autofocus and about 30 fps are requested.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(29.8f)
                .setRequestedPreviewSize(width, height)
                .setAutoFocusEnabled(true)
                .build();

            // Runs right after build() and before start(); the 90-degree orientation is applied
            // only if the Camera field is already non-null at this point.
            Class cls = CameraSource.class;
            Field field[] = cls.getDeclaredFields();
            for (Field f : field) {
                if (f.getType() == Camera.class) {
                    // CameraSource keeps its Camera in a private field, reached via reflection
                    f.setAccessible(true);
                    try {
                        Camera camera = (Camera) f.get(cameraSource);
                        if (camera != null) {
                            camera.setDisplayOrientation(90);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

        cameraSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera starts only if CAMERA permission is already granted; nothing here
                    // requests it, so without it the preview stays empty.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(cameraSurface.getHolder());

                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping on surface destruction pairs with the start in surfaceCreated, so the
                // camera runs only while the preview surface exists.
                cameraSource.stop();

            }
        });

        // The processor receives each frame's detections from the detector that CameraSource
        // feeds.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>(){
            @Override
            public void release() {
            }
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames with no barcode are ignored; otherwise the first detected item's
                // displayValue is used.
                if(barcodes.size() != 0){
                    String barcode_str = barcodes.valueAt(0).displayValue;

                    Log.d("hgkim", barcode_str);

                    Intent intent = new Intent();
                    intent.putExtra("barcode", barcode_str);
                    // Result code 100 with the "barcode" extra is how the caller receives the
                    // scan; finish then closes the scanner.
                    setResult(100, intent);
                    finish();
                                } }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera and the barcode detector it feeds.
        cameraSource.release();
    }
}
