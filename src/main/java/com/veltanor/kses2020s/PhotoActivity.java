/*
 * Shows a grid of photos fetched from a voting server, lets the user heart or unheart each one,
 * and uploads new pictures taken with the camera or picked from the gallery. Server answers that
 * carry a photo list come from the list request in onResume, a tab click or an upload. Each is
 * posted to the handle Handler as a what 1 message, which clears GridAdapter and refills it from
 * the JSON array. GridAdapter keeps a list of Photo objects plus parallel per-field lists, and
 * hands them to PhotoViewActivity when a cell is tapped. onActivityResult scales new pictures to
 * at most 700 pixels wide, turns them by their EXIF orientation and sends them as Base64 PNG text,
 * with the camera path relying on mCurrentPhotoPath being set before launch and kept across
 * recreation.
 */
package com.veltanor.kses2020s;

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


    /**
     * add is visible at start and after choosing the third tab, and hidden after choosing the
     * first or second; pic_layout is the panel with the cam, album and cancel choices that add
     * opens and that cancel or a finished pick hides.
     */
    LinearLayout add,top,pic_layout;
    TextView cam,album,cancel;
    /**
     * The three menu views and their line layouts form a tab bar: the selected tab gets the same
     * highlight color on its text and its line, while the other two get the plain text and line
     * colors.
     */
    TextView menu1,menu2,menu3;
    LinearLayout menu_line1,menu_line2,menu_line3;

    GridView gridView;

    GridAdapter gridAdapter;

    String path_url;
    boolean check = false;

    /**
     * Content URI of the camera output file, set in onClick just before the camera starts and read
     * back in onActivityResult for request 101; it is kept in the instance state because the
     * activity may be recreated while the camera app is in front.
     */
    Uri mCurrentPhotoPath;
    /**
     * Restores the pending camera URI first so a camera result arriving after recreation can still
     * find its file. Every clickable view is routed to onClick, the adapter is attached empty, and
     * the first tab starts highlighted with add shown. The photo list itself is not loaded here
     * but in onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        setContentView(R.layout.spring2020_activity_photo);
        ((LinearLayout)findViewById(R.id.side_menu)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.back)).setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);


        // An argument of 0 turns off the window animations of this activity.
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

        top = (LinearLayout)findViewById(R.id.fall2019_photo_top);
        top.setOnClickListener(this);

        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        menu1.setTextColor(Color.parseColor("#2e1757"));
        menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));
        add.setVisibility(View.VISIBLE);
    }


    /**
     * Runs on first start and on every return, for example from PhotoViewActivity, so the grid is
     * rebuilt from the server each time. The grid is emptied and redrawn at once, then the list is
     * requested; onResult only posts the answer to handle, and the refill happens in
     * handleMessage. The deviceid value appends "" so a null ANDROID_ID is sent as the text "null"
     * rather than failing.
     */
    @Override
    public void onResume(){
        super.onResume();
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        });
        task.execute(   new HttpParam("url","http://photo-vote.example/voting/php/photo/get_photo.php"),
                new HttpParam("code",Global.CODE),
                new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""));
    }

    /**
     * A task is built on every click, but only the three tab branches execute it; in every other
     * branch it is simply dropped. Its answer goes to handle exactly like the onResume request.
     */
    @Override
    public void onClick(View view) {
        final HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                Log.d("PhotoActivity",result);
                handle.sendMessage(msg);
            }
        });
        switch(view.getId()) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and finishes the
            // activities above it, instead of stacking a second copy; the top header branch below
            // uses the same flag.
            case R.id.side_menu:
                Intent it = new Intent(this,SideMenuActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                break;
            case R.id.add:
                // 추가버튼
                pic_layout.setVisibility(View.VISIBLE);
                break;
            // The three tab branches differ only in which tab gets the highlight and whether add
            // is shown; each reloads the list from the same endpoint with the same three
            // parameters as onResume, in a different order.
            case R.id.menu1:
                menu1.setTextColor(Color.parseColor("#2e1757"));
                menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);
                task.execute(   new HttpParam("url","http://photo-vote.example/voting/php/photo/get_photo.php"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                        new HttpParam("code",Global.CODE));
                break;
            case R.id.menu2:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#2e1757"));
                menu_line2.setBackgroundColor(Color.parseColor("#2e1757"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);
                task.execute(   new HttpParam("url","http://photo-vote.example/voting/php/photo/get_photo.php"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                        new HttpParam("code",Global.CODE));
                break;
            case R.id.menu3:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#2e1757"));
                menu_line3.setBackgroundColor(Color.parseColor("#2e1757"));
                add.setVisibility(View.VISIBLE);
                task.execute(   new HttpParam("url","http://photo-vote.example/voting/php/photo/get_photo.php"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                        new HttpParam("code",Global.CODE));
                break;
            case R.id.back:
                finish();
                break;
            // The output file is created before launching so the camera writes the full-size
            // picture into it through EXTRA_OUTPUT; onActivityResult later reads it back through
            // mCurrentPhotoPath under request code 101.
            case R.id.cam:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                }catch(IOException ex) {
                    Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if(photoFile != null) {
                    // The authority must match a FileProvider declared in the app manifest; the
                    // resulting content URI is what lets the camera app write into a file owned by
                    // this app.
                    Uri providerURI = FileProvider.getUriForFile(this, "com.veltanor.kses2019s.provider", photoFile);
                    mCurrentPhotoPath = providerURI;
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, providerURI);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.album:
                // Request code 100; the picked image's URI comes back in data.getData() and is
                // handled in the first branch of onActivityResult.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(galleryIntent,100);
                break;
            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);
                break;
            case R.id.fall2019_photo_top:
                Intent intent2 = new Intent(this,MainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                break;
        }
    }


    /**
     * Makes the KSES folder under external storage when it is missing and creates a new empty file
     * in it. createTempFile adds a unique number after the prefix, so two shots in the same second
     * still get separate files; at 14:25:30 the prefix is "KSES_142530_".
     */
    private File createImageFile()throws IOException{
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "KSES_"+timeStamp+"_";
        File storageDir = new File(Environment.getExternalStorageDirectory()+"/KSES/");
        if(!storageDir.exists()) storageDir.mkdirs();
        path_url = Environment.getExternalStorageDirectory()+"/KSES/"+imageFileName+".jpg";
        File image = File.createTempFile(imageFileName,".jpg",storageDir);
        return image;
    }
    /**
     * Returns a copy turned by degrees about its centre, or the input unchanged when degrees is 0,
     * the bitmap is null, or memory runs out during the copy. The original is recycled only when
     * createBitmap returned a different object, because recycling the returned bitmap would leave
     * nothing usable. Callers must keep the return value and stop using the argument afterwards.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if(degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                if(bitmap != converted) {
                    try {
                        bitmap.recycle();
                    }
                    catch(OutOfMemoryError ex) {

                    }
                    bitmap = converted;
                }
            }
            catch(OutOfMemoryError ex) {

            }
        }
        return bitmap;
    }
    /**
     * Writes the bitmap as a JPEG at quality 100 to path, replacing any file already there. If the
     * file can't be opened the exception is swallowed and nothing is written; the finally block
     * closes whatever stream was opened, ignoring errors on close.
     */
    public void saveExifFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File targetFile = new File(path);
            out = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch(FileNotFoundException fnfe) {
        }
        finally {
            try{
                if(out != null) out.close();
            }
            catch(Exception e) {}
        }
    }

    /**
     * Holds the current photos in list and in five parallel lists, one per Photo field, all
     * indexed alike so entry i of each belongs to list.get(i). add and reset change all six
     * together to keep that link, which setFavor and PhotoViewActivity both depend on.
     */
    private class GridAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        /**
         * The parallel lists are ArrayList so they can be put into an Intent as Serializable
         * extras when a cell is tapped.
         */
        ArrayList<Photo> list = new ArrayList<>();
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<String> deviceList = new ArrayList<>();
        ArrayList<String> sidList = new ArrayList<>();
        ArrayList<Integer> cntList = new ArrayList<>();
        ArrayList<Integer> myfavList = new ArrayList<>();

        public GridAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void add(Photo photo){
            list.add(photo);
            imageList.add(photo.url);
            deviceList.add(photo.deviceid);
            sidList.add(photo.sid);
            cntList.add(photo.cnt);
            myfavList.add(photo.myfav);

        }
        public void reset(){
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
            // The row is found by sid; indexOf takes the first match, so sids need to be unique.
            // When the sid is no longer present, for instance because the grid was refilled while
            // the request was in flight, only the Photo object is updated.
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

        /**
         * Inflates a fresh view on every call instead of reusing convertView, so listeners and
         * visibilities never carry over from another position. A heart tap sends val 0 or 1 with
         * the photo's sid and this device's id; the answer is the new count as text, which is
         * shown and stored through setFavor, while an empty answer leaves the cell as it was.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.photo_gridview,parent,false);

            Photo gv = getItem(position);



            ImageView photo = (ImageView)view.findViewById(R.id.photo); //사진가져오게만들기
            final TextView heart_on = (TextView)view.findViewById(R.id.heart_on);
            final TextView heart_off = (TextView)view.findViewById(R.id.heart_off);
            final TextView fav_cnt = (TextView)view.findViewById(R.id.fav_cnt);
            fav_cnt.setText(getItem(position).cnt+"");

            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        // The Photo is captured when the task is created, so a late answer is
                        // still applied to the photo that was tapped.
                        Photo photo = getItem(position);
                        @Override
                        public void onResult(String result) {
                            if (result.isEmpty()) return;
                            setFavor(photo, 0, result);
                            heart_off.setVisibility(View.VISIBLE);
                            heart_on.setVisibility(View.GONE);
                            fav_cnt.setText(result);
                        }
                    });
                    task.execute(   new HttpParam("url","http://photo-vote.example/voting/php/photo/set_favor.php"),
                            new HttpParam("sid",getItem(position).sid),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                            new HttpParam("val","0"));

                }
            });

            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        Photo photo = getItem(position);
                        @Override
                        public void onResult(String result) {
                            if (result.isEmpty()) return;
                            setFavor(photo, 1, result);
                            heart_off.setVisibility(View.GONE);
                            heart_on.setVisibility(View.VISIBLE);
                            fav_cnt.setText(result);
                        }
                    });
                    task.execute(   new HttpParam("url","http://photo-vote.example/voting/php/photo/set_favor.php"),
                            new HttpParam("sid",getItem(position).sid),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                            new HttpParam("val","1"));
                }
            });

            // myfav above 0 counts as hearted: myfav 1 hides heart_off and leaves heart_on, while
            // myfav 0 hides heart_on and leaves heart_off.
            if(getItem(position).myfav > 0){
                heart_off.setVisibility(View.GONE);
            }else{
                heart_on.setVisibility(View.GONE);
            }

            // The stored file name is appended to the server's upload folder. SOURCE caches the
            // downloaded original on disk, thumbnail(0.1f) first shows a tenth-size version, and
            // centerCrop fills the ImageView by cropping the overflow.
            Glide.with(PhotoActivity.this).load("http://photo-vote.example/voting/upload/photo/"+gv.url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .into(photo);
            // The viewer gets the tapped position plus all the parallel lists, so it can page
            // through every photo with their counts and heart states as they stand at the moment
            // of the tap.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(PhotoActivity.this,PhotoViewActivity.class);
                    it.putExtra("url",getItem(position).url);
                    it.putExtra("position",position);
                    it.putExtra("array",imageList);
                    it.putExtra("device",deviceList);
                    it.putExtra("sidList",sidList);
                    it.putExtra("cntList",cntList);
                    it.putExtra("myfavList",myfavList);
                    startActivity(it);
                }
            });


            return view;
        }
    }

    /**
     * Keeps the camera URI in the saved state so request 101 can still read the picture if the
     * activity was destroyed while the camera ran.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Handles request 100 (gallery) and 101 (camera); other codes and cancelled picks return
     * without doing anything. Both branches hide the picker panel, decode the full image, scale it
     * down, turn it by its EXIF orientation, encode it and upload it. The upload answer is fed to
     * handle as what 1, so it has to be the refreshed photo list: anything that isn't a JSON array
     * leaves the grid empty after the reset there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 100){
            if(resultCode == RESULT_OK){
                Uri photoURI = data.getData();
                pic_layout.setVisibility(View.GONE);
                try{
                    Bitmap read = MediaStore.Images.Media.getBitmap(this.getContentResolver(),photoURI);
                    int W,H;
                    W = read.getWidth();
                    // Caps the width at 700 and keeps the aspect ratio with integer division: a
                    // 4032x3024 picture gives H = 700*3024/4032 = 525, so it becomes 700x525.
                    // Images 700 wide or narrower keep their size.
                    if(W > 700){
                        H = read.getHeight();
                        H = 700*H/W;
                        W = 700;
                        read = Bitmap.createScaledBitmap(read,W,H,true);
                    }
                    // A second stream is opened because getBitmap already read the first;
                    // ExifInterface(InputStream) only exists from API 24 (N), so on older releases
                    // the orientation is left uncorrected. The turn is applied to the scaled
                    // bitmap, so a 90-degree turn of 700x525 gives 525x700.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ExifInterface exif = new ExifInterface(in);
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            int degrees = exifOrientationToDegrees(orientation);
                            read = rotate(read, degrees);
                        }
                    } finally {
                        // Closing in finally also releases the stream when reading the EXIF data
                        // throws.
                        in.close();
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect; NO_WRAP keeps
                    // the Base64 text on one line with no newline characters inside the posted
                    // value.
                    read.compress(Bitmap.CompressFormat.PNG,100,stream);
                    String byteArray = Base64.encodeToString(stream.toByteArray(),Base64.NO_WRAP);

                    HttpAsyncTask upload = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this,"저장되었습니다.",Toast.LENGTH_SHORT).show();
                            Log.d("PhotoActivity",result);
                            handle.sendMessage(msg);
                        }
                    });
                    upload.execute( new HttpParam("url","http://photo-vote.example/voting/php/photo/photo_upload.php"),
                                    new HttpParam("img",byteArray+""),
                                    new HttpParam("code",Global.CODE),
                                    new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""));



                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }else if(requestCode == 101){
            if(resultCode == RESULT_OK){
                pic_layout.setVisibility(View.GONE);
                try{
                    // The picture is read from the URI stored when the camera was launched, not
                    // from data, because with EXTRA_OUTPUT the camera writes into that file.
                    Bitmap read = MediaStore.Images.Media.getBitmap(this.getContentResolver(),mCurrentPhotoPath);
                    int W,H;
                    W = read.getWidth();
                    if(W > 700){
                        H = read.getHeight();
                        H = 700*H/W;
                        W = 700;
                        read = Bitmap.createScaledBitmap(read,W,H,true);
                    }
                    Log.d("PhotoActivity",mCurrentPhotoPath.getPath());
                    InputStream in = this.getContentResolver().openInputStream(mCurrentPhotoPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ExifInterface exif = new ExifInterface(in);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int degrees = exifOrientationToDegrees(orientation);
                        read = rotate(read, degrees);
                    }
                    in.close();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    read.compress(Bitmap.CompressFormat.PNG,100,stream);
                    String byteArray = Base64.encodeToString(stream.toByteArray(),Base64.NO_WRAP);

                    HttpAsyncTask upload = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this,"저장되었습니다.",Toast.LENGTH_SHORT).show();
                            Log.d("PhotoActivity",result);
                            handle.sendMessage(msg);
                        }
                    });
                    upload.execute( new HttpParam("url","http://photo-vote.example/voting/php/photo/photo_upload.php"),
                            new HttpParam("img",byteArray+""),
                            new HttpParam("code",Global.CODE),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""));



                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }else{
            return;
        }
    }

    /**
     * Maps the EXIF orientation tag to the clockwise degrees rotate expects: ROTATE_90 gives 90,
     * ROTATE_180 gives 180 and ROTATE_270 gives 270. Every other value, flipped and transposed
     * orientations included, gives 0, so such images are left as they are.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Sends mCurrentPhotoPath to the first activity that answers the crop action, asking for a 4:3
     * crop written as JPEG into a new file, with the result coming back under request code 102. If
     * nothing handles the action, a toast is shown and nothing starts. Before launch
     * mCurrentPhotoPath is replaced by the output URI, so afterwards it points to the cropped file
     * instead of the source.
     */
    public void cropImage(){
        this.grantUriPermission("com.android.camera", mCurrentPhotoPath,Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(mCurrentPhotoPath,"image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent,0);
        int size = list.size();
        if(size == 0){
            Toast.makeText(this,"취소 되었습니다.", Toast.LENGTH_SHORT).show();
            return;
        }else{
            // The chosen package gets read and write access to the source URI, since a
            // FileProvider URI can't be opened by another app without such a grant.
            this.grantUriPermission(list.get(0).activityInfo.packageName, mCurrentPhotoPath,Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Toast.makeText(this,"용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.",Toast.LENGTH_SHORT).show();
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra("crop","true");
            cropIntent.putExtra("aspectX", 4);
            cropIntent.putExtra("aspectY", 3);
            cropIntent.putExtra("scale", true);

            File croppedFile= null;
            try {
                // If the output file can't be created the method returns here, before
                // mCurrentPhotoPath is changed.
                croppedFile = createImageFile();
            }catch (IOException e){
                e.printStackTrace();
                Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            File storageDir = new File(Environment.getExternalStorageDirectory()+"/KSES/");
            // The URI is built for the file createImageFile just made, so the crop activity writes
            // its result into that file.
            Uri croppedFileUri = FileProvider.getUriForFile(this,"com.veltanor.kses2019s.provider",new File(storageDir.toString(),croppedFile.getName()));
            mCurrentPhotoPath = croppedFileUri;

            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            cropIntent.putExtra("return-data",false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, croppedFileUri);
            cropIntent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());

            // setComponent makes the copy explicit, so it reaches the same activity that was given
            // the URI permission.
            Intent i = new Intent(cropIntent);
            ResolveInfo res = list.get(0);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(res.activityInfo.packageName,mCurrentPhotoPath,Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i,102);

        }
    }

    /**
     * One grid cell's data as parsed from the server JSON: sid identifies the photo in heart
     * requests, url is the file name under the upload folder, cnt is the heart count, and myfav
     * above 0 means this device has hearted it.
     */
    public class Photo {
        public String sid, url,deviceid;
        public int cnt,myfav;
        public Photo(String sid,String url,int cnt,String deviceid,int myfav){
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }
    }

    // what == 1: the server answer is a JSON array of photos that refills the grid
    public final Handler handle = new Handler(){
        // The Handler is created with no Looper argument while the activity is being built on the
        // main thread, so handleMessage runs on the main thread; network callbacks post here so
        // the adapter is only changed there.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // The adapter is reset before parsing so the answer replaces the list instead of
                // being appended to it. If parsing fails partway, the photos read before the bad
                // entry stay and the rest are lost. notifyDataSetChanged runs either way, so the
                // grid always matches the adapter.
                gridAdapter.reset();

                try {
                    JSONArray jar = new JSONArray((String)msg.obj);
                    for(int i=0; i<jar.length(); i++){
                        gridAdapter.add(new Photo(
                                jar.getJSONObject(i).getString("sid"),
                                jar.getJSONObject(i).getString("url"),
                                jar.getJSONObject(i).getInt("cnt"),
                                jar.getJSONObject(i).getString("deviceid"),
                                jar.getJSONObject(i).getInt("myfav")
                        ));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                gridAdapter.notifyDataSetChanged();
            }
        }
    };

}
