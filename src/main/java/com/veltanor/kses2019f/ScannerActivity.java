/*
 * Opens the back camera in a preview sized from the screen width, scans it for CODE_128 barcodes,
 * and finishes with the first value read, returned under the extra "barcode" with result code 100.
 * The CameraSource feeds frames to the BarcodeDetector, whose processor receives each set of
 * detections. The SurfaceHolder callback starts the camera once the preview surface exists and
 * stops it when the surface goes away. The torch button and the display rotation reach the Camera
 * held inside CameraSource through reflection and change its parameters directly.
 */
package com.veltanor.kses2019f;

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
    Camera.Parameters mCameraParameter;
    ImageView flash;
    ImageView close;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        cameraSurface = (SurfaceView)findViewById(R.id.cameraSurface);
        // Only CODE_128 barcodes are reported; other formats are not decoded.
        final BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.CODE_128)
                        .build();

        // The preview is 90% of the screen width by 60% of that width, e.g. a 1080-pixel-wide
        // screen gives 972 by 648; the same values are also the requested camera preview size
        // below.
        final int previewWidth = (int)(((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()*0.9);
        final int previewHeight = (int)(((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()*0.6);
        cameraSurface.getLayoutParams().height = previewHeight;
        cameraSurface.getLayoutParams().width = previewWidth;

        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        flash = findViewById(R.id.flash);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // IsFlash holds the torch state between taps; each tap flips it and swaps the
                // icon.
                if(!IsFlash){
                    IsFlash = true;
                    // Finds the first field of CameraSource whose type is Camera and reads it from
                    // this cameraSource; if that field is null, the flash mode is left as it was,
                    // but IsFlash and the icon still change.
                    for(Field f : CameraSource.class.getDeclaredFields()) {
                        if(f.getType() == Camera.class) {
                            f.setAccessible(true);

                            try {
                                Camera camera = (Camera)f.get(cameraSource);
                                if(camera!=null) {
                                    Camera.Parameters param = null;
                                    param = camera.getParameters();
                                    param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    // The parameters must be read, changed and written back for
                                    // the torch mode to take effect.
                                    camera.setParameters(param);
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    flash.setImageResource(R.drawable.flashon);
                }else{
                    IsFlash = false;
                    for(Field f : CameraSource.class.getDeclaredFields()) {
                        if(f.getType() == Camera.class) {
                            f.setAccessible(true);

                            try {
                                Camera camera = (Camera)f.get(cameraSource);
                                if(camera!=null) {
                                    Camera.Parameters param = null;
                                    param = camera.getParameters();
                                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    camera.setParameters(param);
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
        // Built inside onCreate, before any tap can be handled, so the flash listener always sees
        // a non-null cameraSource; back-camera frames go to barcodeDetector with autofocus on.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(29.8f)
                .setRequestedPreviewSize(previewWidth, previewHeight)
                .setAutoFocusEnabled(true)
                .build();

        // Turns the preview by 90 degrees if a Camera object is already held at this point, using
        // the same reflective lookup as the torch button.
        for(Field f : CameraSource.class.getDeclaredFields()) {
            if(f.getType() == Camera.class) {
                f.setAccessible(true);

                try {
                    Camera camera = (Camera)f.get(cameraSource);
                    if(camera!=null) {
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
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without camera permission the camera is not started and the preview stays
                    // empty.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    cameraSource.start(cameraSurface.getHolder());
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stops the preview when the surface goes away; surfaceCreated starts it again if
                // the surface is recreated.
                cameraSource.stop();
            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // When any barcode is in the frame, the first detected item's value is returned to
                // the caller and the activity finishes.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    final String barcode = barcodes.valueAt(0).displayValue;
                    Log.d("devlog",barcode);
                    Intent intent = new Intent();
                    intent.putExtra("barcode", barcode);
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
    /**
     * Torch state toggled by the flash button; it starts off.
     */
    Boolean IsFlash = false;
    Camera camera = null;

}
