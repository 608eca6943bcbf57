/*
 * Shows a grid of server-hosted photos, lets the user turn a heart on or off for each one, and
 * uploads new photos taken with the camera or picked from the gallery. Every server reply that
 * carries the photo list is wrapped in a Message with what 1 and posted to handle, which rebuilds
 * GridAdapter from a JSON array. Both the list request in onResume and the upload after
 * onActivityResult end in that same refresh. The camera flow stores its output URI in
 * mCurrentPhotoPath, and onSaveInstanceState keeps it so that onActivityResult can read the
 * captured file after the activity is recreated. GridAdapter keeps parallel per-photo lists that
 * stay index-aligned and are handed to PhotoViewActivity when a cell is tapped.
 */
package com.veltanor.kses2019s;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles every click itself through onClick, so each view registered in onCreate is matched there
 * by its id.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

    GridView gridView;
    GridAdapter gridAdapter;

    /**
     * Holds a content URI from FileProvider, not a file system path; it is the camera's output
     * target and the source read back for request 101.
     */
    Uri mCurrentPhotoPath;
    boolean check = false;

    TextView menu1, menu2, menu3;
    LinearLayout menu_line1, menu_line2, menu_line3;

    /**
     * pic_layout is the chooser panel holding cam, album and cancel; add opens it.
     */
    LinearLayout add, pic_layout;
    TextView cam, album, cancel;

    /**
     * Set by createImageFile from the storage directory, the name prefix and the .jpg suffix.
     */
    String path_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, so a camera result that arrives after recreation still
        // finds the URI the camera wrote to.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        setContentView(R.layout.activity_photo);
        ((LinearLayout)findViewById(R.id.side_menu)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.back)).setOnClickListener(this);
        gridView = (GridView)findViewById(R.id.gridview);
        // Passing 0 turns off window animations for this activity.
        getWindow().setWindowAnimations(0);

        menu1 = (TextView)findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = (TextView)findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = (TextView)findViewById(R.id.menu3);
        menu3.setOnClickListener(this);

        menu_line1 = (LinearLayout)findViewById(R.id.menu_line1);
        menu_line1.setOnClickListener(this);
        menu_line2 = (LinearLayout)findViewById(R.id.menu_line2);
        menu_line2.setOnClickListener(this);
        menu_line3 = (LinearLayout)findViewById(R.id.menu_line3);
        menu_line3.setOnClickListener(this);
        pic_layout = (LinearLayout)findViewById(R.id.pic_layout);
        pic_layout.setOnClickListener(this);

        add = (LinearLayout)findViewById(R.id.add);
        add.setOnClickListener(this);
        cam = (TextView)findViewById(R.id.cam);
        cam.setOnClickListener(this);
        album = (TextView)findViewById(R.id.album);
        album.setOnClickListener(this);
        cancel = (TextView)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // Starts with the first tab highlighted, matching the colors the menu1 branch of onClick
        // applies.
        menu1.setTextColor(Color.parseColor("#2e1757"));
        menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));

        add.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empties the grid at once so stale cells are not shown while the new list loads. This
        // runs on every return to the foreground, including after the camera or the gallery.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();
        // The reply goes through handle rather than touching the adapter here, so that parsing and
        // redrawing happen on the thread that owns handle.
        new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
            @Override
            public void onResult(String s) {
                Message msg = Message.obtain();
                msg.obj = s;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(
                new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
        );
    }

    /**
     * Created as a field during construction on the main thread, so it is bound to that thread's
     * looper, and every message it handles runs there.
     */
    public final Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) {
                // The adapter is reset before parsing. A reply that is not a JSON array leaves the
                // grid empty, and a reply that fails partway keeps only the photos added before
                // the bad entry.
                gridAdapter.reset();
                try {
                    // Each element must have the keys sid, url, cnt, deviceid and myfav; a missing
                    // key or a non-integer cnt or myfav throws JSONException and stops the loop.
                    JSONArray js = new JSONArray((String) msg.obj);
                    for (int i = 0; i < js.length(); i++) {
                        gridAdapter.add(new Photo(
                                js.getJSONObject(i).getString("sid"),
                                js.getJSONObject(i).getString("url"),
                                js.getJSONObject(i).getInt("cnt"),
                                js.getJSONObject(i).getString("deviceid"),
                                js.getJSONObject(i).getInt("myfav")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch as well, so the view always matches whatever the adapter
                // now holds.
                gridAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View view) {
        // A new task is built on every click but executed only by the three tab branches; the
        // other branches leave it unused.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
            @Override
            public void onResult(String s) {
                Message msg = Message.obtain();
                msg.obj = s;
                msg.what = 1;
                Log.d("photo_debug", s);
                handle.sendMessage(msg);
            }
        });
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                pic_layout.setVisibility(View.VISIBLE);
                break;
            // Each tab branch highlights its own label and underline with the dark color, resets
            // the other two to the neutral colors, then sets the add button's visibility and
            // reloads the list.
            case R.id.menu1:
                menu1.setTextColor(Color.parseColor("#2e1757"));
                menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);
                // The reply reaches handle with what 1, so it replaces the grid contents the same
                // way onResume does.
                httpAsyncTask.execute(
                        new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE)
                );
                break;
            case R.id.menu2:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#2e1757"));
                menu_line2.setBackgroundColor(Color.parseColor("#2e1757"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);
                httpAsyncTask.execute(
                        new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE)
                );
                break;
            case R.id.menu3:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#2e1757"));
                menu_line3.setBackgroundColor(Color.parseColor("#2e1757"));
                add.setVisibility(View.VISIBLE);
                httpAsyncTask.execute(
                        new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE)
                );
                break;
            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);
                break;
            // The camera writes the full-size image to the URI passed as EXTRA_OUTPUT. The result
            // for request 101 therefore reads the image from mCurrentPhotoPath and not from the
            // result Intent.
            case R.id.cam:
                Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = null;
                try {
                    // When the file cannot be created, a toast is shown and the activity finishes;
                    // file stays null, so the camera is never launched.
                    file = createImageFile();
                } catch (IOException e) {
                    Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
                if (file != null) {
                    // The authority string must match a provider declared for this app, or
                    // getUriForFile throws IllegalArgumentException.
                    mCurrentPhotoPath = FileProvider.getUriForFile(this,
                            "com.veltanor.kses2019s.provider",
                            file);
                    cam.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    startActivityForResult(cam, 101);
                }
                break;
            case R.id.album:
                // The chosen image's URI comes back in the result Intent's data, which the branch
                // for request 100 reads.
                Intent album = new Intent(Intent.ACTION_PICK);
                album.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(album, 100);

                break;
            case R.id.side_menu:
                Intent home = new Intent(this, SideMenuActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the side menu activity
                // already on the back stack, and the activities above it are closed.
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                break;
        }
    }


    /**
     * Creates the storage directory if needed, then an empty .jpg file in it for the camera to
     * fill.
     */
    private File createImageFile() throws IOException {
        // Only hours, minutes and seconds go into the prefix; for example 14:05:09 gives the
        // prefix KSES_140509_.
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "KSES_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/KSES/");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        path_url = Environment.getExternalStorageDirectory() + "/KSES/" + imageFileName + ".jpg";
        // createTempFile inserts a generated string between the prefix and the suffix, so two
        // calls in the same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Returns the input itself when angle is 0, when in is null, or when there is not enough
     * memory for a rotated copy. In every other case it returns a new bitmap and recycles the
     * input.
     */
    public Bitmap rotate(Bitmap in, int angle) {
        if (angle == 0 || in == null) {
            return in;
        }
        Matrix mat = new Matrix();
        // Pivoting on the centre keeps the image in view. createBitmap then sizes the result to
        // the rotated bounds, so for 90 or 270 degrees a 700 by 525 bitmap becomes 525 by 700.
        mat.setRotate(angle, in.getWidth() / 2.0f, in.getHeight() / 2.0f);
        Bitmap landscape = null;
        try {
            landscape = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
            // createBitmap may return the same instance when the matrix changes nothing; recycling
            // it then would destroy the result, so it returns early.
            if (in == landscape) {
                return in;
            }
        } catch (OutOfMemoryError e) {
            return in;
        }
        try {
            // Freed only after the copy exists, so the caller must not use in again once a
            // different bitmap has been returned.
            in.recycle();
        } catch (OutOfMemoryError e) {
        }
        return landscape;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to savePath. If the file cannot be opened, the
     * exception is swallowed and nothing is written.
     */
    public void saveExifFile(Bitmap rotBitmap, String savePath) {
        FileOutputStream fos = null;
        try {
            File fileCacheItem = new File(savePath);
            fos = new FileOutputStream(fileCacheItem);
            rotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
        } finally {
            // The stream is closed in finally, so it is closed on every path once it has been
            // opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; the URI is Parcelable, so it is stored as is.
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);
                // For a gallery pick the image URI comes only from the result Intent.
                Uri imgUri = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                    // The height is multiplied before the division so that integer math keeps
                    // precision: 1400 by 1050 gives 700 * 1050 / 1400 = 525. Images 700 wide or
                    // narrower are left as is.
                    if (bitmap.getWidth() > 700) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, 700 * bitmap.getHeight() / bitmap.getWidth(), true);
                    }
                    InputStream in = getContentResolver().openInputStream(imgUri);
                    Bitmap rotBitmap;
                    try {
                        // The ExifInterface constructor that takes an InputStream exists only from
                        // API 24, so older devices upload the bitmap unrotated. A second stream is
                        // opened because getBitmap has already consumed the first.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            rotBitmap = rotate(bitmap, exifOrientationToDegrees(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                        else rotBitmap = bitmap;
                    } finally {
                        in.close();
                    }
                    ByteArrayOutputStream bAos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on it.
                    rotBitmap.compress(Bitmap.CompressFormat.PNG, 100, bAos);
                    // NO_WRAP produces one unbroken line with no newlines, so the whole image
                    // travels as a single request parameter value.
                    String img = Base64.encodeToString(bAos.toByteArray(), Base64.NO_WRAP);

                    // The upload reply is also sent to handle with what 1. The server is therefore
                    // expected to answer with the refreshed photo list as a JSON array; any other
                    // reply leaves the grid empty.
                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String s) {
                            Message msg = Message.obtain();
                            msg.obj = s;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();

                            Log.d("photo_debug", s);
                            handle.sendMessage(msg);
                        }
                    }).execute(
                            new HttpParam("url", "http://photo-server.example/voting/php/photo/photo_upload.php"),
                            new HttpParam("img", img),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);
                try {
                    // Reads back the file the camera wrote through the URI set before launch, or
                    // restored in onCreate after recreation.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);
                    if (bitmap.getWidth() > 700) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, 700 * bitmap.getHeight() / bitmap.getWidth(), true);
                    }
                    Log.d("photo_debug", mCurrentPhotoPath.getPath());
                    InputStream in = getContentResolver().openInputStream(mCurrentPhotoPath);
                    Bitmap rotBitmap;
                    try {
                        // Same steps as the gallery branch: EXIF rotation only on API 24 and
                        // later, then PNG, Base64 and upload.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            rotBitmap = rotate(bitmap, exifOrientationToDegrees(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                        else rotBitmap = bitmap;
                    } finally {
                        in.close();
                    }
                    ByteArrayOutputStream bAos = new ByteArrayOutputStream();
                    rotBitmap.compress(Bitmap.CompressFormat.PNG, 100, bAos);
                    String img = Base64.encodeToString(bAos.toByteArray(), Base64.NO_WRAP);

                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String s) {
                            Message msg = Message.obtain();
                            msg.obj = s;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
                            Log.d("photo_debug", s);
                            handle.sendMessage(msg);
                        }
                    }).execute(
                            new HttpParam("url", "http://photo-server.example/voting/php/photo/photo_upload.php"),
                            new HttpParam("img", img),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends mCurrentPhotoPath to the first activity that handles the crop action, asking for a 4:3
     * crop written to a new file, with request code 102.
     */
    public void cropImage() {
        // Read and write access to the current URI is granted to this package before the query, so
        // that it can open the input image.
        grantUriPermission("com.android.camera", mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(mCurrentPhotoPath, "image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);

        int size = list.size();
        // When no activity answers the crop action, a toast is shown and nothing else happens, so
        // mCurrentPhotoPath keeps its current value.
        if (size == 0) {
            Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // This grant covers the input image. mCurrentPhotoPath is replaced by the output URI
            // further down, so the grant must be made before that.
            grantUriPermission(list.get(0).activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.", Toast.LENGTH_SHORT).show();
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 4);
            cropIntent.putExtra("aspectY", 3);
            cropIntent.putExtra("scale", true);

            File file = null;
            try {
                file = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            File path = new File(Environment.getExternalStorageDirectory() + "/KSES/");
            // From here on mCurrentPhotoPath is the crop output target, not the source image.
            mCurrentPhotoPath = FileProvider.getUriForFile(this,
                    "com.veltanor.kses2019s.provider",
                    new File(path.toString(),file.getName()));

            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            Intent i = new Intent(cropIntent);
            ResolveInfo res = list.get(0);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // A second grant for the new output URI, since the earlier grant covered only the
            // input.
            grantUriPermission(res.activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Setting the component explicitly targets the resolved activity, so the grants above
            // apply to the package that actually runs.
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            // Request code 102 does not match either branch of onActivityResult, so that method
            // ignores its result.
            startActivityForResult(i, 102);
        }
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle for rotate. Every other value, including
     * normal, undefined and the mirrored orientations, maps to 0, which makes rotate return its
     * input unchanged.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        int degrees;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        } else {
            degrees = 0;
        }
        return degrees;
    }

    /**
     * Keeps Photo objects together with parallel lists of their fields. Index i in every list
     * describes the same photo because add and reset always change all six together.
     */
    private class GridAdapter extends BaseAdapter {

        /**
         * Only list backs the grid; the other five lists are the copies sent to PhotoViewActivity
         * as extras.
         */
        ArrayList<Photo> list = new ArrayList<>();
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<String> deviceList = new ArrayList<>();
        ArrayList<String> sidList = new ArrayList<>();
        ArrayList<Integer> cntList = new ArrayList<>();
        ArrayList<Integer> myfavList = new ArrayList<>();

        private final LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void add(Photo photo) {
            list.add(photo);
            imageList.add(photo.url);
            deviceList.add(photo.deviceid);
            sidList.add(photo.sid);
            cntList.add(photo.cnt);
            myfavList.add(photo.myfav);
        }

        public void reset() {
            list.clear();
            imageList.clear();
            deviceList.clear();
            sidList.clear();
            cntList.clear();
            myfavList.clear();
        }

        /** Keeps a heart's new state and the server's count, for the grid and the viewer. */
        void setFavor(Photo photo, int myfav, String cnt) {
            photo.myfav = myfav;
            photo.cnt = Integer.parseInt(cnt);
            // indexOf finds the first entry with this sid. If the adapter was reset while the
            // request was in flight, the index is -1, and only the Photo object is updated.
            int i = sidList.indexOf(photo.sid);
            // Integer.parseInt above runs before this check, so a non-numeric reply throws
            // NumberFormatException even for a photo no longer in the list.
            if (i < 0) return;
            myfavList.set(i, myfav);
            cntList.set(i, photo.cnt);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Photo getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call instead of reusing convertView, so the hearts,
            // count, listeners and image are all set from the current item each time.
            View v = inflater.inflate(R.layout.photo_gridview, parent, false);

            Photo item = getItem(position);

            final ImageView photo = (ImageView)v.findViewById(R.id.photo);
            final TextView heart_off = (TextView)v.findViewById(R.id.heart_off);
            final TextView heart_on = (TextView)v.findViewById(R.id.heart_on);
            final TextView fav_cnt = (TextView)v.findViewById(R.id.fav_cnt);

            fav_cnt.setText(""+getItem(position).cnt);

            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        // The Photo is taken when the heart is tapped, so the reply updates that
                        // same object even if the grid has been refilled before it arrives.
                        Photo photo = getItem(position);
                        @Override
                        public void onResult(String s) {
                            // An empty reply leaves both the heart and the count unchanged;
                            // otherwise the reply text becomes the new count, for example "5".
                            if (s.isEmpty()) return;
                            setFavor(photo, 1, s);
                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);

                            fav_cnt.setText(s);
                        }
                    }).execute(
                            new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "1")
                    );
                }
            });

            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        Photo photo = getItem(position);
                        @Override
                        public void onResult(String s) {
                            if (s.isEmpty()) return;
                            setFavor(photo, 0, s);
                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);

                            fav_cnt.setText(s);
                        }
                    }).execute(
                            new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "0")
                    );
                }
            });

            // Any positive myfav counts as favored. Exactly one of the two hearts is hidden, and
            // the hearts' click handlers swap them after a non-empty reply.
            if (getItem(position).myfav > 0) {
                heart_off.setVisibility(View.GONE);
            } else {
                heart_on.setVisibility(View.GONE);
            }

            // SOURCE caches the downloaded original on disk. thumbnail(0.1f) first shows a copy at
            // a tenth of the size, and centerCrop fills the square cell.
            Glide.with(PhotoActivity.this).load("http://photo-server.example/voting/upload/photo/"+item.url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(0.1f)
                .centerCrop()
                .into(photo);

            // Tapping a cell opens the viewer with the tapped position and all five parallel
            // lists. Their indices line up, so the position selects the same photo in each of
            // them.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PhotoActivity.this, PhotoViewActivity.class);
                    intent.putExtra("url", getItem(position).url);
                    intent.putExtra("position", position);
                    // ArrayList is Serializable, so each list goes into the Intent as a
                    // Serializable extra.
                    intent.putExtra("array", imageList);
                    intent.putExtra("device", deviceList);
                    intent.putExtra("sidList", sidList);
                    intent.putExtra("cntList", cntList);
                    intent.putExtra("myfavList", myfavList);
                    startActivity(intent);
                }
            });
            return v;
        }
    }

    /**
     * Holds one entry of the server's list. cnt and myfav are changed in place by setFavor after a
     * heart request, while sid, url and deviceid keep the parsed values.
     */
    public class Photo {
        public String sid;
        public String url;
        public int cnt;
        public String deviceid;
        public int myfav;

        public Photo (String sid, String url, int cnt, String deviceid, int myfav) {
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }
    }
}
