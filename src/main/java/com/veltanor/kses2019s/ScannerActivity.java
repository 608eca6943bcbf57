/*
 * Scans a CODE_128 barcode with the back camera and returns its text to the caller. onCreate sizes
 * the preview surface and builds a BarcodeDetector plus a CameraSource that feeds it frames. The
 * source is started when the surface is created and stopped when the surface is destroyed. On the
 * first batch of detections containing a barcode, the activity finishes with result code 100 and
 * the value in the "barcode" extra. The flash button toggles the torch by reaching the Camera held
 * privately inside CameraSource through reflection.
 */
package com.veltanor.kses2019s;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.lang.reflect.Field;

public class ScannerActivity extends Activity {
    SurfaceView cameraSurface;
    CameraSource cameraSource;
    ImageView flash, close;
    Camera.Parameters mCameraParameter;
    /**
     * Tracks the torch state shown by the flash icon. It flips on every tap, even when no camera
     * could be reached.
     */
    Boolean IsFlash = false;
    Camera camera = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        cameraSurface = (SurfaceView) findViewById(R.id.cameraSurface);

        // Only CODE_128 barcodes are recognised; other formats produce no detections.
        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.CODE_128)
                .build();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        // The height is taken from the full screen width before the width is reduced. On a 1080 px
        // wide screen the preview is 648 px high and 972 px wide, and the same size is requested
        // from the camera below.
        int height = (int)(width* 0.6);
        cameraSurface.getLayoutParams().height = height;
        width = (int)(width* 0.9);
        cameraSurface.getLayoutParams().width = width;

        close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        flash = (ImageView)findViewById(R.id.flash);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The torch is switched through the first field of CameraSource whose type is
                // Camera. If that field is still null, only the state and the icon change.
                if(!IsFlash) {
                    IsFlash = true;
                    // CameraSource keeps its Camera private, so it is reached by reflection
                    for(Field field : CameraSource.class.getDeclaredFields()){
                        if(field.getType() == Camera.class) {
                            field.setAccessible(true);
                            try {
                                Camera camera = (Camera) field.get(cameraSource);
                                if(camera != null) {
                                    Camera.Parameters commonParams = camera.getParameters();
                                    commonParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    camera.setParameters(commonParams);
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();

                            }
                            // Stops after the first Camera-typed field, whether or not the torch
                            // could be set.
                            break;
                        }
                    }
                    flash.setImageResource(R.drawable.flashon);
                } else {
                    // Switches the torch off the same way as above.
                    IsFlash = false;
                    for(Field field : CameraSource.class.getDeclaredFields()){
                        if(field.getType() == Camera.class) {
                            field.setAccessible(true);
                            try {
                                Camera camera = (Camera) field.get(cameraSource);
                                if(camera != null) {
                                    Camera.Parameters commonParams = camera.getParameters();
                                    commonParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    camera.setParameters(commonParams);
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

        CameraSource.Builder cameraSourceBuilder = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(29.8f)
                .setRequestedPreviewSize(width, height)
                .setAutoFocusEnabled(true);
        cameraSource = cameraSourceBuilder.build();
        // Rotates the preview by 90 degrees for portrait, but only if the CameraSource already
        // holds a Camera at this point. Otherwise the loop changes nothing.
        for(Field field : CameraSource.class.getDeclaredFields()){
            if(field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if(camera != null) {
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
                    // Without the camera permission the source is not started, so no frames reach
                    // the detector. This activity only checks the permission and never requests
                    // it.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Starts the camera on this surface once it exists. An IOException from start
                    // is only logged.
                    cameraSource.start(cameraSurface.getHolder());

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping when the surface goes away frees the camera while the screen is not
                // visible, and the next surfaceCreated starts it again.
                cameraSource.stop();

            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    // When several barcodes are in one frame, only the first in the detector's
                    // array is returned.
                    String result = barcodes.valueAt(0).displayValue;
                    Log.d("scan", result);
                    Intent intent = new Intent();
                    intent.putExtra("barcode", result);
                    // Callers must check for result code 100 rather than RESULT_OK to receive the
                    // scanned value.
                    setResult(100, intent);
                    finish();
                }
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera and the barcode detector it feeds.
        cameraSource.release();
    }

}
