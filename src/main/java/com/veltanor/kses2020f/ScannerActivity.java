/*
 * Shows the back camera preview in a SurfaceView sized from the screen width and feeds its frames
 * to a barcode detector limited to CODE_128. On the first frame with a detection, the decoded text
 * goes back to the caller and the activity finishes. CameraSource does not expose its Camera, so
 * the flash toggle and the display rotation find it through reflection. The source starts when the
 * surface is created and stops when it is destroyed. onDestroy releases it.
 */
package com.veltanor.kses2020f;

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
     * Torch state shown by the flash icon, flipped on each tap of the flash button.
     */
    Boolean IsFlash = false;
    Camera camera = null;
    Camera.Parameters mCameraParameter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        cameraSurface = (SurfaceView)findViewById(R.id.cameraSurface);

        // Only CODE_128 is decoded, so other formats, QR codes included, never reach the
        // processor.
        final BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(ScannerActivity.this)
                        .setBarcodeFormats(Barcode.CODE_128)
                        .build();

        // The preview is 90% of the screen width wide and 60% of it tall. Example: a 1080 px
        // screen gives 972 by 648. The same numbers are requested as the camera preview size.
        int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        cameraSurface.getLayoutParams().height = (int) (width * 0.6);
        cameraSurface.getLayoutParams().width = (int) (width * 0.9);
        final int previewHeight = cameraSurface.getLayoutParams().height;
        final int previewWidth = cameraSurface.getLayoutParams().width;
        close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        flash = (ImageView)findViewById(R.id.flash);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and icon flip on every tap, even when no Camera could be reached to
                // change.
                if(!IsFlash){
                    IsFlash = true;
                    // CameraSource keeps its Camera private, so reach it by reflection
                    for (Field field : CameraSource.class.getDeclaredFields()) {
                        if (field.getType() == Camera.class) {
                            field.setAccessible(true);
                            try {
                                Camera camera = (Camera)field.get(cameraSource);
                                if (camera != null) {
                                    Camera.Parameters params = camera.getParameters();
                                    // FLASH_MODE_TORCH keeps the LED lit continuously rather than
                                    // firing only on capture.
                                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    camera.setParameters(params);
                                }
                            }catch(IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }

                    flash.setImageResource(R.drawable.flashon);
                }else{
                    // Mirrors the branch above, setting FLASH_MODE_OFF on the same reflected
                    // Camera.
                    IsFlash = false;
                    for (Field field : CameraSource.class.getDeclaredFields()) {
                        if (field.getType() == Camera.class) {
                            field.setAccessible(true);
                            try {
                                Camera camera = (Camera)field.get(cameraSource);
                                if (camera != null) {
                                    Camera.Parameters params = camera.getParameters();
                                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    camera.setParameters(params);
                                }
                            }catch(IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }

                    flash.setImageResource(R.drawable.flashoff);
                }
            }
        });
        cameraSource = new CameraSource.Builder(ScannerActivity.this,barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(29.8f)
                .setRequestedPreviewSize(previewWidth,previewHeight)
                .setAutoFocusEnabled(true)
                .build();
        // Runs right after build() and before start(). The 90-degree rotation is applied only if
        // the Camera field is non-null at this point.
        for (Field field : CameraSource.class.getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera)field.get(cameraSource);
                    if (camera != null) {
                        camera.setDisplayOrientation(90);
                    }
                }catch(IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        cameraSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without the CAMERA permission the source is not started and the preview
                    // stays empty. No permission request is made here.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(cameraSurface.getHolder());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The camera is stopped whenever the surface goes away and started again by
                // surfaceCreated when it returns.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();

                if (qrcodes.size() != 0) {



                    String info = qrcodes.valueAt(0).displayValue;

                    Log.d("devtag",info);
                    Intent output = new Intent();              // 값을 넘겨줄 인텐트 객체 생성
                    output.putExtra("barcode", info);        // 해당 인텐트에 얻고자 하는 값 저장
                    // The result code is 100 rather than RESULT_OK, so the caller must check for
                    // 100 and read the "barcode" extra.
                    setResult(100,output);                    // setResult 로 인텐트 저장.


                    finish();                                  // 인텐트 담아서 리턴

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
