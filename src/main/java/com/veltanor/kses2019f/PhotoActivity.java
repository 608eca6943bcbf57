/*
 * Shows a grid of photos fetched from a server, lets the user toggle a heart on each one, opens a
 * full-screen viewer, and uploads new photos picked from the gallery or taken with the camera.
 * Every server reply that carries a photo list goes through the same route: an HttpAsyncTask
 * callback wraps it in a Message with what = 1 and posts it to handle, which clears the
 * GridAdapter, parses the JSON array into Photo entries and redraws the grid. The upload route
 * runs from onClick to onActivityResult. There the chosen image is narrowed to 700 pixels wide,
 * turned upright from its EXIF data, encoded as Base64 PNG and posted. The camera's target Uri
 * lives in mCurrentPhotoPath, which is kept across activity recreation through the saved-instance
 * Bundle.
 */
package com.veltanor.kses2019f;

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
import com.veltanor.kses2019s.R;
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

public class PhotoActivity extends Activity implements View.OnClickListener {
    LinearLayout top, pic_layout, add;
    TextView menu1, menu2, menu3, cam, album, cancel;
    GridView gridView;
    GridAdapter gridAdapter;
    LinearLayout menu_line1, menu_line2, menu_line3;

    boolean check = false;

    /**
     * Written by createImageFile with the path under the KSES folder built from the same prefix
     * plus ".jpg".
     */
    String path_url;


    /**
     * One grid item as read from the server's JSON. sid identifies the photo in favour requests,
     * url is a file name appended to the upload folder address, cnt is the heart count, and myfav
     * greater than zero means this device has hearted it.
     */
    public class Photo {
        public String sid;
        public String url;
        public int cnt;
        public String deviceid;
        public int myfav;

        public Photo(String sid, String url, int cnt, String deviceid, int myfav) {
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }
    }

    /**
     * Holds the Photo list plus five parallel lists (url, deviceid, sid, cnt, myfav) that share
     * one index per photo. The parallel lists exist so they can be handed to PhotoViewActivity as
     * intent extras, so every change must touch them all.
     */
    private class GridAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        ArrayList<Photo> list = new ArrayList<Photo>();
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<String> deviceList = new ArrayList<String>();
        ArrayList<String> sidList = new ArrayList<String>();
        ArrayList<Integer> cntList = new ArrayList<Integer>();
        ArrayList<Integer> myfavList = new ArrayList<Integer>();


        public GridAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Appends to all six lists together, so index i names the same photo in each of them.
         */
        public void add(Photo photo) {
            list.add(photo);
            imageList.add(photo.url);
            deviceList.add(photo.deviceid);
            sidList.add(photo.sid);
            cntList.add(photo.cnt);
            myfavList.add(photo.myfav);
        }

        /**
         * Empties all six lists; callers follow with notifyDataSetChanged so the GridView does not
         * read positions that no longer exist.
         */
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
            // The Photo passed in is the same object held in list, so changing it updates what
            // getView draws next. The parallel lists are then found by sid, and a count reply must
            // be a decimal string such as "12" for parseInt.
            photo.myfav = myfav;
            photo.cnt = Integer.parseInt(cnt);
            // indexOf gives the first matching sid, or -1 when the grid was reset while the
            // request was in flight; in that case only the detached Photo object is changed.
            int i = sidList.indexOf(photo.sid);
            if (i < 0) return;
            myfavList.set(i, myfav);
            cntList.set(i, photo.cnt);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Photo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, so the heart views start as the layout defines
            // them and the branch further down hides one of the two.
            View view = inflater.inflate(R.layout.photo_gridview, parent, false);
            Photo item = getItem(position);
            ImageView photoView = (ImageView) view.findViewById(R.id.photo);
            TextView heart_off = (TextView) view.findViewById(R.id.heart_off);
            TextView heart_on = (TextView) view.findViewById(R.id.heart_on);
            TextView fav_cnt = (TextView) view.findViewById(R.id.fav_cnt);

            // Appending "" turns the int into text, since setText(int) would treat the number as a
            // resource id.
            fav_cnt.setText(getItem(position).cnt+"");



            // Tapping the empty heart sends val=1 for this photo's sid and device; the server
            // replies with the new heart count.
            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        // This initializer runs when the callback is built at tap time, so the
                        // reply updates the Photo that was tapped even if the row is later
                        // redrawn.
                        Photo photo = getItem(position);
                        @Override
                        public void onResult(String result) {
                            // An empty reply leaves both hearts and the count as they were.
                            if (result.isEmpty()) return;
                            // setFavor runs first so the lists the viewer receives match the grid;
                            // then the hearts swap and the server's count text is shown as is.
                            setFavor(photo, 1, result);
                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);
                            fav_cnt.setText(result);
                        }
                    });
                    // ANDROID_ID with "" appended becomes the text "null" if the lookup returns
                    // null, so the parameter is never a null value.
                    task.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                            new HttpParam("val", "1"));

                }
            });

            // Mirror of the empty-heart handler: sends val=0 and on a non-empty reply shows the
            // empty heart again.
            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        Photo photo = getItem(position);
                        @Override
                        public void onResult(String result) {
                            if (result.isEmpty()) return;
                            setFavor(photo, 0, result);
                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);
                            fav_cnt.setText(result);
                        }
                    });
                    task.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                            new HttpParam("val", "0"));

                }
            });

            // A positive myfav keeps the filled heart; zero or less keeps the empty one.
            if(getItem(position).myfav>0){
                heart_off.setVisibility(View.GONE);
            }else{
                heart_on.setVisibility(View.GONE);
            }



            // The file name is appended to the upload folder address. SOURCE disk caching keeps
            // the downloaded original, thumbnail(0.1f) shows a tenth-size version first, and
            // centerCrop fills the cell.
            Glide.with(PhotoActivity.this).load("http://photo-server.example/voting/upload/photo/" + item.url).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).centerCrop().into(photoView);

            // Opens the viewer at this position with all five parallel lists. Each ArrayList goes
            // through the Serializable overload of putExtra, so the viewer can page through the
            // whole grid.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PhotoActivity.this, PhotoViewActivity.class);
                    intent.putExtra("url", getItem(position).url);
                    intent.putExtra("position", position);
                    intent.putExtra("array", imageList);
                    intent.putExtra("device", deviceList);
                    intent.putExtra("sidList", sidList);
                    intent.putExtra("cntList", cntList);
                    intent.putExtra("myfavList", myfavList);

                    startActivity(intent);

                }
            });

            return view;
        }
    }



    /**
     * Created while the activity is constructed on the main thread, so messages are handled there
     * and may touch views. For what = 1 it rebuilds the grid from a JSON array of objects with
     * sid, url, cnt, deviceid and myfav.
     */
    public final Handler handle = new Handler(){
        public void handleMessage(Message msg){
            if (msg.what == 1) {
                gridAdapter.reset();

                try {
                    // msg.obj must be a String holding a top-level JSON array; anything else goes
                    // to the catch below.
                    JSONArray json_info = new JSONArray((String) msg.obj);

                    for (int i = 0; i < json_info.length(); i++) {
                        // If the third object lacks "cnt", getInt throws after two photos were
                        // added, and those two stay in the grid.
                        gridAdapter.add(new PhotoActivity.Photo( json_info.getJSONObject(i).getString("sid"), json_info.getJSONObject(i).getString("url"), json_info.getJSONObject(i).getInt("cnt"), json_info.getJSONObject(i).getString("deviceid"), json_info.getJSONObject(i).getInt("myfav")));

                    }

                }catch (JSONException ne){
                    ne.printStackTrace();
                }

                // Runs even after a parse error, so the grid shows whatever was added, possibly
                // nothing.
                gridAdapter.notifyDataSetChanged();

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, so a camera result that arrives after the activity was
        // recreated still knows which Uri holds the picture.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        setContentView(R.layout.fall2019_activity_photo);

        ((LinearLayout) findViewById(R.id.side_menu)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);
        // Passing 0 clears the window animation resource for this window.
        getWindow().setWindowAnimations(0);

        menu1 = (TextView) findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = (TextView) findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = (TextView) findViewById(R.id.menu3);
        menu3.setOnClickListener(this);

        menu_line1 = (LinearLayout)findViewById(R.id.menu_line1);
        menu_line1.setOnClickListener(this);
        menu_line2 = (LinearLayout)findViewById(R.id.menu_line2);
        menu_line2.setOnClickListener(this);
        menu_line3 = (LinearLayout)findViewById(R.id.menu_line3);
        menu_line3.setOnClickListener(this);

        pic_layout = (LinearLayout)findViewById(R.id.pic_layout);
        pic_layout.setOnClickListener(this);

        add = (LinearLayout) findViewById(R.id.add);
        add.setOnClickListener(this);

        cam = (TextView) findViewById(R.id.cam);
        cam.setOnClickListener(this);
        album = (TextView) findViewById(R.id.album);
        album.setOnClickListener(this);

        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        top = (LinearLayout) findViewById(R.id.fall2019_photo_top);
        top.setOnClickListener(this);

        // The adapter must be attached here because onResume resets it and loads it right after.
        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // The first tab starts highlighted, using the same colour pair as the menu1 case in
        // onClick.
        menu1.setTextColor(Color.parseColor("#2e1757"));
        menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));

        add.setVisibility(View.VISIBLE);
    }


    @Override
    public void onResume(){
        super.onResume();

        // Clearing first removes stale cells while the request runs. Reloading on every resume,
        // including the return from the viewer, shows hearts changed there.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();

        HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
            @Override
            public void onResult(String result) {

                // The reply is handed to handle rather than parsed here, so parsing and grid
                // updates share one place.
                Message msg = Message.obtain();

                msg.obj = result;
                msg.what = 1;

                handle.sendMessage(msg);
            }
        });

        task.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""));


    }

    @Override
    public void onClick(View view) {

        // Built on every click, so each request gets a fresh task; only the three tab cases
        // execute it.
        final HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();

                msg.obj = result;
                msg.what = 1;


                Log.d("PhotoLog", result);
                handle.sendMessage(msg);
            }
        });

        switch (view.getId()) {
            case R.id.side_menu:
                Intent intent1 = new Intent(this, SideMenuActivity.class);
                // CLEAR_TOP finishes any activities above an existing instance of the target in
                // the task and brings that instance forward.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            case R.id.fall2019_photo_top:
                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                break;

            // The three tabs send the same list request and differ only in which tab is
            // highlighted and whether the add button shows; only menu3 shows it.
            case R.id.menu1:
                menu1.setTextColor(Color.parseColor("#2e1757"));
                menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);

                task.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                        new HttpParam("code", Global.CODE));


                break;
            case R.id.menu2:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#2e1757"));
                menu_line2.setBackgroundColor(Color.parseColor("#2e1757"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);

                task.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                        new HttpParam("code", Global.CODE));

                break;
            case R.id.menu3:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#2e1757"));
                menu_line3.setBackgroundColor(Color.parseColor("#2e1757"));
                add.setVisibility(View.VISIBLE);

                task.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                        new HttpParam("code", Global.CODE));

                break;

            // Opens the source chooser. cancel hides it again, and after a successful pick or
            // capture onActivityResult hides it.
            case R.id.add:
                pic_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.album:

                // Gallery pick for images; the result arrives as request 100 with the chosen Uri
                // in the returned intent's data.
                Intent intent3 = new Intent(Intent.ACTION_PICK);
                intent3.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent3, 100);

                break;

            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);
                break;

            case R.id.cam:
                // The target file is created first. On IOException a toast is shown and the
                // activity finishes, and photo stays null, so the camera is not launched.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photo = null;
                try{
                    photo = createImageFile();
                }catch (IOException e){
                    Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    finish();

                }

                if(photo != null) {
                    // The authority string must match a FileProvider declared for this app. The
                    // Uri is kept in a field because onActivityResult for request 101 reads the
                    // picture from it rather than from the returned intent.
                    mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.kses2019s.provider", photo);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    startActivityForResult(intent, 101);
                }


                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Makes an empty .jpg in the KSES folder of external storage. The HHmmss stamp alone would
     * repeat within a second, but createTempFile adds its own generated characters, so two calls
     * in the same second still get distinct files.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "KSES_" + timeStamp+"_";
        File storageDir = new File(Environment.getExternalStorageDirectory()+"/KSES/");
        if(!storageDir.exists()){

            storageDir.mkdirs();

        }

        path_url = Environment.getExternalStorageDirectory()+"/KSES/"+imageFileName+".jpg";

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);


        return image;
    }



    Uri mCurrentPhotoPath;

    /**
     * Writes bmp as a quality-100 JPEG to the given path. A FileNotFoundException or a failing
     * close is swallowed, so callers get no sign of failure.
     */
    public void saveExifFile(Bitmap bmp, String url) {
        FileOutputStream out = null;
        try {
            File file = new File(url);
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uri is Parcelable, so it can be stored here and read back in onCreate.
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        // Gallery result. A cancelled pick does nothing, and the chooser stays open.
        if (requestCode == 100) {

            if (resultCode == RESULT_OK) {

                pic_layout.setVisibility(View.GONE);

                Uri selectedImagesUri = data.getData();

                Bitmap bitmap = null;
                try {

                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImagesUri);

                    // Wider images are narrowed to 700 with the aspect kept, truncated by integer
                    // division: 4000x3000 becomes 700 x 700*3000/4000 = 700x525.
                    if (bitmap.getWidth() > 700) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, (700 * bitmap.getHeight()) / bitmap.getWidth(), true);
                    }
                    // A second stream is opened because the one getBitmap used is gone; the EXIF
                    // tags are read from the original file data, not from the decoded bitmap.
                    InputStream in = getContentResolver().openInputStream(selectedImagesUri);

                    try {
                        // ExifInterface(InputStream) needs API 24, the first level above M; on
                        // older devices the picture is uploaded without rotation.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                            ExifInterface ei = new ExifInterface(in);
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            // ORIENTATION_ROTATE_90 gives 90 degrees, so a 700x525 bitmap becomes
                            // 525x700.
                            bitmap = rotate(bitmap, exifOrientationToDegrees(orientation));


                        }
                    } finally {
                        // The stream is closed even when ExifInterface throws; that IOException
                        // then reaches the outer catch and nothing is uploaded.
                        in.close();
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect. NO_WRAP keeps the
                    // Base64 text on one line for the img parameter.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    final String attachImage = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                    // The upload reply is parsed as a photo list by handle, and the toast shows
                    // for any reply, including one that is not valid JSON.
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message msg = Message.obtain();

                            msg.obj = result;
                            msg.what = 1;

                            Toast.makeText(PhotoActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
                            Log.d("PhotoLog", result);
                            handle.sendMessage(msg);
                        }
                    });



                    task.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/photo_upload.php"),
                            new HttpParam("img", attachImage),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""));

                } catch (
                        IOException e)

                {
                    // On a read or decode error the chooser is already hidden, nothing is sent,
                    // and only the stack trace is logged.
                    e.printStackTrace();
                }
            }
        }

        else if (requestCode == 101)
        {

            // Camera result: the same scale, rotate, encode and upload steps as the gallery
            // branch, reading from the Uri stored in mCurrentPhotoPath.
            if (resultCode == RESULT_OK)
            {

                pic_layout.setVisibility(View.GONE);
                Bitmap bitmap = null;
                try {

                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);

                    if (bitmap.getWidth() > 700) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, (700 * bitmap.getHeight()) / bitmap.getWidth(), true);
                    }
                    // getPath on a FileProvider Uri gives the provider's path segment, not a file
                    // system path.
                    Log.d("PhotoLog", mCurrentPhotoPath.getPath());
                    InputStream in = getContentResolver().openInputStream(mCurrentPhotoPath);


                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                            ExifInterface ei = new ExifInterface(in);
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            bitmap = rotate(bitmap, exifOrientationToDegrees(orientation));
                        }
                    } finally {
                        in.close();
                    }


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    final String attachImage = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message msg = Message.obtain();

                            msg.obj = result;
                            msg.what = 1;

                            Toast.makeText(PhotoActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
                            Log.d("PhotoLog", result);
                            handle.sendMessage(msg);
                        }
                    });



                    task.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/photo_upload.php"),
                            new HttpParam("img", attachImage),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""));

                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends mCurrentPhotoPath to the first activity that answers the crop action, with a 4:3 frame
     * and a new KSES file as output, and starts it as request 102.
     */
    public void cropImage(){

        grantUriPermission("com.android.camera", mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);




        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(mCurrentPhotoPath, "image/*");



        // When no activity handles the crop action, a toast is shown and mCurrentPhotoPath still
        // names the source picture.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();

        if (size == 0) {
            Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
            return;

        } else {
            grantUriPermission(list.get(0).activityInfo.packageName, mCurrentPhotoPath,  Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION );
            Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.", Toast.LENGTH_SHORT).show();

            intent.addFlags(intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 3);
            intent.putExtra("scale", true);


            File croppedImage = null;
            try{
                croppedImage = createImageFile();
            }catch (IOException e){
                e.printStackTrace();
                Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            File folder = new File(Environment.getExternalStorageDirectory()+"/KSES/");

            // From here the field names the crop output. The source Uri is already set as the
            // intent's data, so the intent keeps the input while the field holds the result
            // location.
            mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.kses2019s.provider", new File(folder.toString(), croppedImage.getName()));

            intent.addFlags(intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());


            // The copy is pinned to the first resolved activity, so no chooser appears. The grant
            // is repeated because the new output Uri was not covered by the earlier grant.
            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);

            i.addFlags(i.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(i.FLAG_GRANT_WRITE_URI_PERMISSION);




            grantUriPermission(res.activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));




            startActivityForResult(i, 102);

        }


    }


    /**
     * Maps the three pure rotation codes to degrees; flipped, transposed, normal and unknown codes
     * all give 0, which rotate treats as no change.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Returns the input unchanged for 0 degrees or a null bitmap. Otherwise it returns a rotated
     * copy and recycles the input when the copy is a new object, so callers must use only the
     * returned bitmap.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if(degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotating about the centre with createBitmap's matrix form sizes the result to the
            // rotated bounds, so 90 or 270 degrees swaps width and height.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != b2) {
                    try {
                        bitmap.recycle();
                    } catch (OutOfMemoryError e) {
                    }
                    // On OutOfMemoryError while creating the copy, this assignment is skipped and
                    // the original, unrotated bitmap is returned.
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }
        return bitmap;
    }
}
