/*
 * Shows a server-fed photo grid for one of three tabs, lets this device put hearts on photos, and
 * uploads new pictures taken with the camera or picked from the gallery. onResume and the tab
 * clicks send a list request. Each reply, and each upload reply, is posted to handle, which
 * rebuilds the adapter's rows from a JSON array. GridAdapter keeps those rows plus five parallel
 * flat lists that are handed to the photo viewer, and setFavor keeps the lists in step with heart
 * clicks. Picked or captured images return through onActivityResult, which scales, EXIF-rotates,
 * base64-encodes and uploads them; mCurrentPhotoPath carries the camera's output URI across that
 * round trip.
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
import android.widget.FrameLayout;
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
 * The activity is its own click listener, so one switch in onClick serves every view registered in
 * onCreate.
 */
public class Photo2Activity extends Activity implements View.OnClickListener {
    GridView gridView;
    GridAdapter gridAdapter;
    LinearLayout add;
    TextView menu1, menu2, menu3, cam, album, cancel;
    LinearLayout menu_line1, menu_line2, menu_line3, pic_layout;
    /**
     * path_url is written by createImageFile. tab is sent as the "tab" parameter of every list
     * request and is changed only by the three tab branches of onClick.
     */
    String path_url, tab;
    boolean check=false;
    /**
     * Content URI of the file the camera writes into. onActivityResult reads it back for request
     * 101, and cropImage replaces it with its own output URI.
     */
    Uri mCurrentPhotoPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output URI when the activity was recreated while another app was in
        // front; without it, the camera branch of onActivityResult would find the field null.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        setContentView(R.layout.activity_photo2);

        LinearLayout side_menu = findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);

        gridView = (GridView)findViewById(R.id.gridview);

        // Passing 0 turns off the window's enter and exit animations for this screen.
        getWindow().setWindowAnimations(0);

        menu1 = findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = findViewById(R.id.menu3);
        menu3.setOnClickListener(this);

        menu_line1 = findViewById(R.id.menu_line1);
        menu_line1.setOnClickListener(this);
        menu_line2 = findViewById(R.id.menu_line2);
        menu_line2.setOnClickListener(this);
        menu_line3 = findViewById(R.id.menu_line3);
        menu_line3.setOnClickListener(this);

        pic_layout = findViewById(R.id.pic_layout);
        pic_layout.setOnClickListener(this);

        add = findViewById(R.id.add);
        add.setOnClickListener(this);

        cam = findViewById(R.id.cam);
        cam.setOnClickListener(this);

        album = findViewById(R.id.album);
        album.setOnClickListener(this);

        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        // The adapter starts empty; onResume triggers the first fill.
        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // The first tab starts highlighted with tab value "35", matching what the menu1 branch of
        // onClick sets; the add button is left at whatever visibility the layout gives it.
        menu1.setTextColor(Color.parseColor("#2e1757"));
        menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));

        tab = "35";

    }

    @Override
    public void onResume(){
        super.onResume();
        // Clearing and redrawing before the request empties the grid at once, so rows from before
        // the pause are not shown while the list reloads; the handler clears again when the reply
        // lands.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();
        // The reply is not parsed here; it is wrapped as message 1 and handed to handle, the
        // single place that rebuilds the grid.
        HttpAsyncTask http = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String json) {
                Log.d("jdoe", json);
                Message msg = Message.obtain();
                msg.obj = json;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        });
        // The device id is the ANDROID_ID; appending "" turns a null into the text "null" instead
        // of passing null as the value.
        http.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/get_photo.php"),new HttpParam("code", Global.CODE), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("tab", tab));
    }

    @Override
    public void onClick(View view) {
        // A fresh task object is built on every click, but only the three tab branches call
        // execute on it; for the other views it is simply dropped.
        HttpAsyncTask http = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String json) {
                Message msg = Message.obtain();
                msg.obj = json;
                msg.what = 1;
                Log.d("jdoe", json);
                handle.sendMessage(msg);
            }
        });
        switch(view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.side_menu:
                Intent intent_side_menu = new Intent(this, SideMenuActivity.class);
                // With CLEAR_TOP, if a SideMenuActivity is already in the task, the activities
                // above it are closed and that instance is reused.
                intent_side_menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_side_menu);
                break;
            case R.id.add:
                // pic_layout is the chooser holding the camera, album and cancel buttons; add
                // shows it and cancel hides it.
                pic_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);
                break;
            case R.id.menu1:
                // Each tab branch sets its own label and underline to the highlight color and the
                // other two to the plain colors, stores its tab value, and asks the server for
                // that tab's list.
                menu1.setTextColor(Color.parseColor("#2e1757"));
                menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                tab = "35";
                add.setVisibility(View.GONE);
                http.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/get_photo.php"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("code", Global.CODE), new HttpParam("tab", tab));

                break;
            case R.id.menu2:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#2e1757"));
                menu_line2.setBackgroundColor(Color.parseColor("#2e1757"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);
                tab = "36";
                http.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/get_photo.php"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("code", Global.CODE), new HttpParam("tab", tab));
                break;
            case R.id.menu3:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#2e1757"));
                menu_line3.setBackgroundColor(Color.parseColor("#2e1757"));
                // Only the third tab shows the add button, so uploads are only reachable from
                // there.
                add.setVisibility(View.VISIBLE);
                tab = "-1";
                http.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/get_photo.php"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("code", Global.CODE), new HttpParam("tab", tab));

                break;
            case R.id.cam:
                Intent intent_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f = null;
                try{
                    // If the file cannot be created, a toast is shown and the activity finishes; f
                    // stays null, so the camera is never started.
                    f = createImageFile();
                }catch(IOException e){
                    Toast.makeText(this,"이미지 처리 오류! 다시 시도해주세요.",Toast.LENGTH_SHORT).show();
                    finish();
                }
                if(f != null){
                    // The camera app cannot write to a raw file path it does not own, so the file
                    // is exposed as a FileProvider content URI; the authority string has to match
                    // a declared provider.
                    mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.kses2019s.provider", f);
                    intent_cam.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    // Request code 101 selects the camera branch of onActivityResult.
                    startActivityForResult(intent_cam, 101);
                }
                break;

            case R.id.album:
                Intent intent_album = new Intent(Intent.ACTION_PICK);
                intent_album.setType(MediaStore.Images.Media.CONTENT_TYPE);
                // Request code 100 selects the gallery branch of onActivityResult.
                startActivityForResult(intent_album, 100);
                break;
        }
    }

    /**
     * The Handler is created while the activity is constructed on its own thread, so handleMessage
     * runs on that thread and may touch views. Only message 1 is acted on.
     */
    public final Handler handle = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == 1){
                // Resetting before parsing makes each reply replace the whole grid; when two
                // replies overlap, for example from onResume and a tab click, the one handled last
                // wins.
                gridAdapter.reset();
                JSONArray jarr;
                try{
                    jarr =  new JSONArray((String)msg.obj);
                    ArrayList<Photo> photo_list = new ArrayList<>();
                    for(int i = 0; i<jarr.length(); i++){
                        // Each object needs sid, url, cnt, deviceid and myfav. A missing key
                        // throws JSONException, which is caught below; rows closed before the bad
                        // entry stay, and the partial row is dropped.
                        photo_list.add(new Photo(jarr.getJSONObject(i).getString("sid"), jarr.getJSONObject(i).getString("url"), jarr.getJSONObject(i).getInt("cnt"), jarr.getJSONObject(i).getString("deviceid"), jarr.getJSONObject(i).getInt("myfav")));
                        // every 10 photos form four rows: 1 large, 4 small, 4 small, 1 large
                        if(i%10==0 || i%10==4 || i%10==8 || i%10==9){
                            // Worked case with 13 photos: indices 0, 4, 8 and 10 close rows,
                            // giving rows [0], [1-4], [5-8] and [9], then [10].
                            Log.d("jdoe", "photo_list.size : "+photo_list.size());
                            gridAdapter.add(new PhotoArray(photo_list));
                            // A new list is started after each row is handed over, because
                            // PhotoArray keeps the list object it is given; reusing one list would
                            // make several rows share the same photos.
                            photo_list = new ArrayList<>();
                        }
                    }
                    // Photos after the last closing index form a short final row. With 13 photos,
                    // 11 and 12 become row 5, which getView draws as a small row with two filled
                    // slots, since 5 % 4 is 1.
                    if(photo_list.size() > 0){//남은거
                        gridAdapter.add(new PhotoArray(photo_list));
                        photo_list = new ArrayList<>();
                    }
                } catch (JSONException e) {
                    // The error is only logged; the notify below still runs, so the grid shows
                    // whatever rows were added before the failure.
                    e.printStackTrace();
                }
                gridAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Adapter whose items are rows (PhotoArray), not single photos. Alongside the rows it keeps
     * flat per-photo lists, for the full-screen viewer and for heart updates.
     */
    private class GridAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * One entry per grid row; the index is the GridView position.
         */
        ArrayList<PhotoArray> list;
        /**
         * imageList, deviceList, sidList, cntList and myfavList are parallel: entry k in each
         * describes the k-th photo of the reply, counted across all rows.
         */
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<String> deviceList = new ArrayList<String>();
        ArrayList<String> sidList = new ArrayList<String>();
        ArrayList<Integer> cntList = new ArrayList<Integer>();
        ArrayList<Integer> myfavList = new ArrayList<Integer>();
        public GridAdapter(Context context){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            list = new ArrayList<>();
        }
        public void add(PhotoArray data){
            // Appending the row and then its photos in order is what keeps the five flat lists
            // aligned with each other and in reply order; add is the only place photos enter them.
            list.add(data);
            for(int i = 0 ; i < data.photo_list.size() ; i++){
                imageList.add(data.photo_list.get(i).url);
                deviceList.add(data.photo_list.get(i).deviceid);
                sidList.add(data.photo_list.get(i).sid);
                cntList.add(data.photo_list.get(i).cnt);
                myfavList.add(data.photo_list.get(i).myfav);
            }
        }
        public void reset(){
            Log.d("jdoe","reset : ");
            // All six lists are cleared together, so the rows and the flat lists never drift out
            // of step.
            list.clear();
            imageList.clear();
            deviceList.clear();
            sidList.clear();
            cntList.clear();
            myfavList.clear();
        }

        /** Keeps a heart's new state and the server's count, for the grid and the viewer. */
        void setFavor(Photo photo, int myfav, String cnt) {
            // myfav is set before parsing the count, so if the reply is not a number,
            // Integer.parseInt throws NumberFormatException with only myfav changed and the flat
            // lists untouched.
            photo.myfav = myfav;
            photo.cnt = Integer.parseInt(cnt);
            // indexOf returns the first entry with an equal sid, so with duplicate sids only the
            // first is updated. It returns -1 when a reload reset the lists while the request was
            // in flight; then only the detached Photo object changes.
            int i = sidList.indexOf(photo.sid);
            if (i < 0) return;
            myfavList.set(i, myfav);
            cntList.set(i, photo.cnt);
        }
        @Override
        public int getCount() {
            // The count is the number of rows, not photos; 13 photos give 6 rows.
            return list.size();
        }

        @Override
        public PhotoArray getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no stable id, so the position doubles as the id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Every call inflates a new view; the recycled view passed in as view is never used.
            View v = inflater.inflate(R.layout.photo_gridview3, parent, false);
            View smallRow;
            ImageView photo;
            FrameLayout photo_layout2, photo_layout3, photo_layout4;
            ImageView photo2, photo3, photo4;
            TextView heart_off2, heart_off3, heart_off4;
            TextView heart_on2, heart_on3, heart_on4;
            TextView fav_cnt2, fav_cnt3, fav_cnt4;
            TextView heart_off, heart_off1, heart_on, heart_on1, fav_cnt, fav_cnt1;//하트

            // Rows come in groups of four, large, small, small, large, matching the handler's
            // 1-4-4-1 grouping. Position 4 gives 0 and starts the next large row; position 5 gives
            // 1 and is small.
            int pos = position % 4;
            if(pos == 0 || pos == 3){
                v = inflater.inflate(R.layout.photo_gridview3, parent, false);

                photo = (ImageView)v.findViewById(R.id.photo);

                heart_off = (TextView)v.findViewById(R.id.heart_off);
                heart_on = (TextView)v.findViewById(R.id.heart_on);
                fav_cnt = (TextView)v.findViewById(R.id.fav_cnt);
                // A large row shows only the first photo of its PhotoArray.
                fav_cnt.setText(""+getItem(position).photo_list.get(0).cnt);
                heart_off.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                            // The Photo is captured when the callback is built at click time, so
                            // the reply updates that photo even if the grid was rebuilt meanwhile.
                            // This field shadows the ImageView local also named photo.
                            Photo photo = getItem(position).photo_list.get(0);
                            @Override
                            public void onResult(String json) {
                                // An empty reply is ignored, leaving the heart and count as they
                                // were.
                                if (json.isEmpty()) return;
                                // setFavor runs before the views change, so the flat lists handed
                                // to the viewer already carry the new heart state and count.
                                setFavor(photo, 1, json);
                                heart_on.setVisibility(View.VISIBLE);
                                heart_off.setVisibility(View.GONE);
                                // The count shown is the reply text exactly as the server sent it.
                                fav_cnt.setText(json);
                            }
                        });
                        // val "1" asks the server to add this device's heart to the photo with
                        // this sid; the reply body is read as the new count.
                        httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).photo_list.get(0).sid), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("val","1"));
                    }
                });
                heart_on.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                            Photo photo = getItem(position).photo_list.get(0);
                            @Override
                            public void onResult(String json) {
                                if (json.isEmpty()) return;
                                setFavor(photo, 0, json);
                                heart_on.setVisibility(View.GONE);
                                heart_off.setVisibility(View.VISIBLE);
                                fav_cnt.setText(json);
                            }
                        });
                        // val "0" removes this device's heart; as with adding, a non-empty reply
                        // is taken as the new count.
                        httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).photo_list.get(0).sid), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("val","0"));
                    }
                });
                // The layout holds both heart views, and exactly one is hidden here: any myfav
                // above 0 counts as hearted.
                if(getItem(position).photo_list.get(0).myfav>0){
                    heart_off.setVisibility(View.GONE);
                }
                else{
                    heart_on.setVisibility(View.GONE);
                }

                // Images are loaded by Glide from the upload folder plus the photo's url field.
                // SOURCE caches the downloaded original on disk, thumbnail(0.1f) shows a
                // tenth-size version first, and centerCrop fills the view.
                Glide.with(Photo2Activity.this).load("http://photo-server.example/voting/upload/photo/" + getItem(position).photo_list.get(0).url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .centerCrop()
                        .into(photo);

                // In a large row the whole row is clickable, not just the image.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent_photo = new Intent(Photo2Activity.this, PhotoViewActivity.class);
                        intent_photo.putExtra("url", getItem(position).photo_list.get(0).url);
                        // position is the row index in the adapter, not the photo's index in the
                        // flat lists.
                        intent_photo.putExtra("position", position);
                        // The flat lists are handed over whole as Serializable extras, so the
                        // viewer receives every photo of the current reply.
                        intent_photo.putExtra("array", imageList);
                        intent_photo.putExtra("device", deviceList);
                        intent_photo.putExtra("sidList", sidList);
                        intent_photo.putExtra("cntList", cntList);
                        intent_photo.putExtra("myfavList", myfavList);
                        startActivity(intent_photo);
                    }
                });

            }
            else{
                // A small row has four slots. Slot 1 is always filled because every row holds at
                // least one photo.
                smallRow = inflater.inflate(R.layout.photo_gridview2, parent, false);

                photo = (ImageView)smallRow.findViewById(R.id.photo1);
                photo_layout2 = (FrameLayout)smallRow.findViewById(R.id.photo_layout2);
                photo_layout3 = (FrameLayout)smallRow.findViewById(R.id.photo_layout3);
                photo_layout4 = (FrameLayout)smallRow.findViewById(R.id.photo_layout4);

                heart_off1 = (TextView)smallRow.findViewById(R.id.heart_off1);

                heart_on1 = (TextView)smallRow.findViewById(R.id.heart_on1);

                fav_cnt1 = (TextView)smallRow.findViewById(R.id.fav_cnt1);

                fav_cnt1.setText(""+getItem(position).photo_list.get(0).cnt);
                // The heart handling for each slot mirrors the large row, only with that slot's
                // own views and photo index.
                heart_off1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                            Photo photo = getItem(position).photo_list.get(0);
                            @Override
                            public void onResult(String json) {
                                if (json.isEmpty()) return;
                                setFavor(photo, 1, json);
                                heart_on1.setVisibility(View.VISIBLE);
                                heart_off1.setVisibility(View.GONE);
                                fav_cnt1.setText(json);
                            }
                        });
                        httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).photo_list.get(0).sid), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("val","1"));
                    }
                });
                heart_on1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                            Photo photo = getItem(position).photo_list.get(0);
                            @Override
                            public void onResult(String json) {
                                if (json.isEmpty()) return;
                                setFavor(photo, 0, json);
                                heart_on1.setVisibility(View.GONE);
                                heart_off1.setVisibility(View.VISIBLE);
                                fav_cnt1.setText(json);
                            }
                        });
                        httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).photo_list.get(0).sid), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("val","0"));
                    }
                });
                // Same rule as the large row: myfav above 0 shows the filled heart and hides the
                // empty one.
                if(getItem(position).photo_list.get(0).myfav>0){
                    heart_off1.setVisibility(View.GONE);
                }
                else{
                    heart_on1.setVisibility(View.GONE);
                }
                Glide.with(Photo2Activity.this).load("http://photo-server.example/voting/upload/photo/" + getItem(position).photo_list.get(0).url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .centerCrop()
                        .into(photo);
                // In small rows only the image is clickable, so taps on the hearts do not open the
                // viewer.
                photo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        Intent intent_photo = new Intent(Photo2Activity.this, PhotoViewActivity.class);
                        intent_photo.putExtra("url", getItem(position).photo_list.get(0).url);
                        intent_photo.putExtra("position", position);
                        intent_photo.putExtra("array", imageList);
                        intent_photo.putExtra("device", deviceList);
                        intent_photo.putExtra("sidList", sidList);
                        intent_photo.putExtra("cntList", cntList);
                        intent_photo.putExtra("myfavList", myfavList);
                        startActivity(intent_photo);
                    }
                });

                // Slots 2 to 4 are made visible only when the row has that many photos; unused
                // slots keep whatever visibility the layout gives them. A row of 2 fills slots 1
                // and 2.
                if(getItem(position).photo_list.size() > 1){
                    photo_layout2.setVisibility(View.VISIBLE);

                    photo2 = (ImageView)smallRow.findViewById(R.id.photo2);

                    heart_off2 = (TextView)smallRow.findViewById(R.id.heart_off2);
                    heart_on2 = (TextView)smallRow.findViewById(R.id.heart_on2);
                    fav_cnt2 = (TextView)smallRow.findViewById(R.id.fav_cnt2);
                    fav_cnt2.setText(""+getItem(position).photo_list.get(1).cnt);
                    heart_off2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                // Index 1 is fixed with the row's Photo at click time, the same
                                // way as in slot 1.
                                Photo photo = getItem(position).photo_list.get(1);
                                @Override
                                public void onResult(String json) {
                                    if (json.isEmpty()) return;
                                    setFavor(photo, 1, json);
                                    heart_on2.setVisibility(View.VISIBLE);
                                    heart_off2.setVisibility(View.GONE);
                                    fav_cnt2.setText(json);
                                }
                            });
                            httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).photo_list.get(1).sid), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("val","1"));
                        }
                    });
                    heart_on2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                Photo photo = getItem(position).photo_list.get(1);
                                @Override
                                public void onResult(String json) {
                                    if (json.isEmpty()) return;
                                    setFavor(photo, 0, json);
                                    heart_on2.setVisibility(View.GONE);
                                    heart_off2.setVisibility(View.VISIBLE);
                                    fav_cnt2.setText(json);
                                }
                            });
                            httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).photo_list.get(1).sid), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("val","0"));
                        }
                    });
                    if(getItem(position).photo_list.get(1).myfav>0){
                        heart_off2.setVisibility(View.GONE);
                    }
                    else{
                        heart_on2.setVisibility(View.GONE);
                    }

                    Glide.with(Photo2Activity.this).load("http://photo-server.example/voting/upload/photo/" + getItem(position).photo_list.get(1).url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .centerCrop()
                            .into(photo2);
                    photo2.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent intent_photo = new Intent(Photo2Activity.this, PhotoViewActivity.class);
                            intent_photo.putExtra("url", getItem(position).photo_list.get(1).url);
                            intent_photo.putExtra("position", position);
                            intent_photo.putExtra("array", imageList);
                            intent_photo.putExtra("device", deviceList);
                            intent_photo.putExtra("sidList", sidList);
                            intent_photo.putExtra("cntList", cntList);
                            intent_photo.putExtra("myfavList", myfavList);
                            startActivity(intent_photo);
                        }
                    });
                }

                // Slot 3 needs at least three photos in the row.
                if(getItem(position).photo_list.size() > 2){
                    photo_layout3.setVisibility(View.VISIBLE);

                    photo3 = (ImageView)smallRow.findViewById(R.id.photo3);

                    heart_off3 = (TextView)smallRow.findViewById(R.id.heart_off3);
                    heart_on3 = (TextView)smallRow.findViewById(R.id.heart_on3);
                    fav_cnt3 = (TextView)smallRow.findViewById(R.id.fav_cnt3);
                    fav_cnt3.setText(""+getItem(position).photo_list.get(2).cnt);
                    heart_off3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                Photo photo = getItem(position).photo_list.get(2);
                                @Override
                                public void onResult(String json) {
                                    if (json.isEmpty()) return;
                                    setFavor(photo, 1, json);
                                    heart_on3.setVisibility(View.VISIBLE);
                                    heart_off3.setVisibility(View.GONE);
                                    fav_cnt3.setText(json);
                                }
                            });
                            httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).photo_list.get(2).sid), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("val","1"));
                        }
                    });
                    heart_on3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                Photo photo = getItem(position).photo_list.get(2);
                                @Override
                                public void onResult(String json) {
                                    if (json.isEmpty()) return;
                                    setFavor(photo, 0, json);
                                    heart_on3.setVisibility(View.GONE);
                                    heart_off3.setVisibility(View.VISIBLE);
                                    fav_cnt3.setText(json);
                                }
                            });
                            httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).photo_list.get(2).sid), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("val","0"));
                        }
                    });
                    if(getItem(position).photo_list.get(2).myfav>0){
                        heart_off3.setVisibility(View.GONE);
                    }
                    else{
                        heart_on3.setVisibility(View.GONE);
                    }

                    Glide.with(Photo2Activity.this).load("http://photo-server.example/voting/upload/photo/" + getItem(position).photo_list.get(2).url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .centerCrop()
                            .into(photo3);
                    photo3.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent intent_photo = new Intent(Photo2Activity.this, PhotoViewActivity.class);
                            intent_photo.putExtra("url", getItem(position).photo_list.get(2).url);
                            intent_photo.putExtra("position", position);
                            intent_photo.putExtra("array", imageList);
                            intent_photo.putExtra("device", deviceList);
                            intent_photo.putExtra("sidList", sidList);
                            intent_photo.putExtra("cntList", cntList);
                            intent_photo.putExtra("myfavList", myfavList);
                            startActivity(intent_photo);
                        }
                    });
                }
                // Slot 4 needs a full row of four.
                if(getItem(position).photo_list.size() > 3){
                    photo_layout4.setVisibility(View.VISIBLE);

                    photo4 = (ImageView)smallRow.findViewById(R.id.photo4);

                    heart_off4 = (TextView)smallRow.findViewById(R.id.heart_off4);
                    heart_on4 = (TextView)smallRow.findViewById(R.id.heart_on4);
                    fav_cnt4 = (TextView)smallRow.findViewById(R.id.fav_cnt4);
                    fav_cnt4.setText(""+getItem(position).photo_list.get(3).cnt);
                    heart_off4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                Photo photo = getItem(position).photo_list.get(3);
                                @Override
                                public void onResult(String json) {
                                    if (json.isEmpty()) return;
                                    setFavor(photo, 1, json);
                                    heart_on4.setVisibility(View.VISIBLE);
                                    heart_off4.setVisibility(View.GONE);
                                    fav_cnt4.setText(json);
                                }
                            });
                            httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).photo_list.get(3).sid), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("val","1"));
                        }
                    });
                    heart_on4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                Photo photo = getItem(position).photo_list.get(3);
                                @Override
                                public void onResult(String json) {
                                    if (json.isEmpty()) return;
                                    setFavor(photo, 0, json);
                                    heart_on4.setVisibility(View.GONE);
                                    heart_off4.setVisibility(View.VISIBLE);
                                    fav_cnt4.setText(json);
                                }
                            });
                            httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).photo_list.get(3).sid), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""), new HttpParam("val","0"));
                        }
                    });
                    if(getItem(position).photo_list.get(3).myfav>0){
                        heart_off4.setVisibility(View.GONE);
                    }
                    else{
                        heart_on4.setVisibility(View.GONE);
                    }

                    Glide.with(Photo2Activity.this).load("http://photo-server.example/voting/upload/photo/" + getItem(position).photo_list.get(3).url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .centerCrop()
                            .into(photo4);
                    photo4.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent intent_photo = new Intent(Photo2Activity.this, PhotoViewActivity.class);
                            intent_photo.putExtra("url", getItem(position).photo_list.get(3).url);
                            intent_photo.putExtra("position", position);
                            intent_photo.putExtra("array", imageList);
                            intent_photo.putExtra("device", deviceList);
                            intent_photo.putExtra("sidList", sidList);
                            intent_photo.putExtra("cntList", cntList);
                            intent_photo.putExtra("myfavList", myfavList);
                            startActivity(intent_photo);
                        }
                    });
                }
                // Small rows return their own view; the view inflated at the top of getView is
                // discarded in this branch.
                return smallRow;
            }
            return v;
        }
    }

    /**
     * One photo from the server reply. cnt and myfav are changed in place by setFavor after a
     * heart request.
     */
    public class Photo{
        public String sid;
        public String url;
        public int cnt;
        public String deviceid;
        public int myfav;
        public Photo(String sid, String url, int cnt, String deviceid, int myfav){
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }
    }

    /**
     * One grid row: a single photo for a large row, or up to four for a small row. It keeps the
     * list it is passed, not a copy.
     */
    public class PhotoArray{
        public ArrayList<Photo> photo_list;
        public PhotoArray(ArrayList<Photo> photo_list){
            this.photo_list = photo_list;
        }
    }

    private File createImageFile() throws IOException{
        // The stamp holds only hours, minutes and seconds. Files still get distinct names because
        // createTempFile inserts a generated part between prefix and suffix.
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String fname = "KSES_" + timeStamp + "_";
        File sdcard = new File(Environment.getExternalStorageDirectory()+"/KSES/");
        // The return value of mkdirs is not checked; if the folder cannot be made, createTempFile
        // throws IOException to the caller.
        if(!sdcard.exists()){
            sdcard.mkdirs();
        }
        // path_url is built from the prefix and ".jpg" only, so it does not include the generated
        // part createTempFile adds to the real file name.
        path_url = Environment.getExternalStorageDirectory()+"/KSES/"+fname + ".jpg";
        File image = File.createTempFile(fname, ".jpg", sdcard);

        return image;
    }

    /**
     * Returns the input unchanged when degree is 0 or the bitmap is null. Otherwise it rotates
     * about the center, so 90 degrees on a 700x525 bitmap gives 525x700. On OutOfMemoryError the
     * original is returned unrotated.
     */
    public Bitmap rotate(Bitmap bitmap, int degree) {
        Bitmap result = bitmap;
        if(degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) bitmap.getWidth() / 2,(float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can return the same instance, so the source is recycled only when a
                // new bitmap was made; callers must not use the input bitmap after a rotation.
                if(bitmap != converted) {
                    result = converted;
                    try{
                        bitmap.recycle();
                    }catch(OutOfMemoryError e){
                    }
                }
            } catch(OutOfMemoryError ex) { }
        }
        return result;
    }

    /**
     * Writes the bitmap to path as a JPEG at quality 100, replacing any existing file. If the file
     * cannot be opened, the FileNotFoundException is swallowed and nothing is written; the stream
     * is closed in finally either way.
     */
    public void saveExifFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
        } catch (FileNotFoundException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) { }
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) { }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the URI lets a recreated activity still find the camera's output file when the
        // result arrives.
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request 100 is the gallery pick, and its branch does nothing unless the result is OK;
        // request 101 is the camera.
        if(requestCode == 100){
            if(resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);
                // The URI of the chosen image comes from the result intent.
                Uri selectedImageUri = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);

                    // Width is capped at 700 while keeping the aspect ratio: 4000x3000 becomes 700
                    // by 3000*700/4000 = 525. Integer division rounds the height down, and
                    // narrower images are left as they are.
                    if(bitmap.getWidth() > 700)
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, bitmap.getHeight()*700/bitmap.getWidth(), true);
                    // A second stream is opened for the EXIF data, because the decoded and scaled
                    // bitmap no longer carries the file's tags.
                    InputStream in = getContentResolver().openInputStream(selectedImageUri);

                    Bitmap rotatedBitmap = null;
                    try {
                        // The ExifInterface constructor that takes an InputStream exists only from
                        // API 24. On older versions the picture is uploaded without rotation.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                            ExifInterface ei = new ExifInterface(in);
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            // Only the three plain rotations are corrected; flip and transpose
                            // values fall to the default and are left as they are.
                            switch(orientation) {

                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotatedBitmap = rotate(bitmap, 90);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotatedBitmap = rotate(bitmap, 180);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotatedBitmap = rotate(bitmap, 270);
                                    break;

                                case ExifInterface.ORIENTATION_NORMAL:
                                default:
                                    rotatedBitmap = bitmap;
                            }
                        }
                        else{
                            rotatedBitmap = bitmap;
                        }
                    } finally {
                        // The stream is closed even if EXIF reading throws; the exception then
                        // reaches the IOException catch below and nothing is uploaded.
                        in.close();
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 has no effect on the output.
                    rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    // NO_WRAP leaves out line breaks, so the whole image travels as one unbroken
                    // form value.
                    String img = Base64.encodeToString(imageBytes, Base64.NO_WRAP);


                    // The upload reply goes to handle like a list reply, so the grid is rebuilt
                    // from what the server returns; the toast appears for any reply, even an empty
                    // one.
                    HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String json) {
                            Message msg = Message.obtain();
                            msg.obj = json;
                            msg.what = 1;
                            Toast.makeText(Photo2Activity.this,"저장되었습니다.", Toast.LENGTH_SHORT).show();
                            Log.d("jdoe", json);
                            handle.sendMessage(msg);
                        }
                    });
                    // The upload sends the image, code and device id, but no tab value.
                    httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/photo_upload.php"), new HttpParam("img", img), new HttpParam("code", Global.CODE), new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""));

                } catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        else if(resultCode == RESULT_OK && requestCode == 101){ //camera
            // The camera wrote into the file behind mCurrentPhotoPath, which was set in onClick or
            // restored in onCreate; the same scale, rotate, encode and upload steps follow.
            pic_layout.setVisibility(View.GONE);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);

                // Same 700-pixel width cap as the gallery branch.
                if(bitmap.getWidth() > 700)
                    bitmap = Bitmap.createScaledBitmap(bitmap, 700, bitmap.getHeight()*700/bitmap.getWidth(), true);

                Log.d("jdoe",mCurrentPhotoPath.getPath());
                // EXIF is read from the file the camera wrote, not from the decoded bitmap.
                InputStream in = getContentResolver().openInputStream(mCurrentPhotoPath);

                Bitmap rotatedBitmap = null;
                try {
                    // Same API 24 guard as in the gallery branch.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                        ExifInterface ei = new ExifInterface(in);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        switch(orientation) {

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotatedBitmap = rotate(bitmap, 90);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotatedBitmap = rotate(bitmap, 180);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotatedBitmap = rotate(bitmap, 270);
                                break;

                            case ExifInterface.ORIENTATION_NORMAL:
                            default:
                                rotatedBitmap = bitmap;
                        }
                    }
                    else{
                        rotatedBitmap = bitmap;
                    }
                } finally {
                    // Closed in finally so the stream is not left open when EXIF parsing fails.
                    in.close();
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                // The encoded image becomes the "img" parameter of the upload request below.
                String img = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

                // The reply again replaces the grid through handle.
                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this, new HttpInterface() {
                    @Override
                    public void onResult(String json) {
                        Message msg = Message.obtain();
                        msg.obj = json;
                        msg.what = 1;
                        Toast.makeText(Photo2Activity.this,"저장되었습니다.", Toast.LENGTH_SHORT).show();
                        Log.d("jdoe", json);
                        handle.sendMessage(msg);
                    }
                });
                httpAsyncTask.execute(new HttpParam("url","http://photo-server.example/voting/php/photo/photo_upload.php"), new HttpParam("img", img), new HttpParam("code", Global.CODE), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+""));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void cropImage(){
        // Grants a fixed camera package read and write access to the current image before the crop
        // intent is resolved.
        grantUriPermission("com.android.camera", mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(mCurrentPhotoPath, "image/*");
        // Collects the activities that can handle the crop action. If there are none, a toast is
        // shown and nothing else changes.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent,0);

        if(list.size() == 0){
            Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        else{
            // The first match is also granted access to the input image, since the intent is later
            // sent to it directly.
            grantUriPermission(list.get(0).activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.",Toast.LENGTH_SHORT).show();
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra("crop","true");
            // The crop is asked for a 4:3 aspect ratio, with scaling allowed.
            cropIntent.putExtra("aspectX",4);
            cropIntent.putExtra("aspectY",3);
            cropIntent.putExtra("scale",true);
            File croppedFileName = null;
            try{
                // A new file receives the crop. If it cannot be created, a toast is shown and the
                // method returns with mCurrentPhotoPath unchanged.
                croppedFileName = createImageFile();
            }catch(IOException e){
                e.printStackTrace();
                Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            File folder = new File(Environment.getExternalStorageDirectory()+"/KSES/");
            // tempFile points at the same path as the file just created, inside the KSES folder.
            File tempFile = new File(folder.toString(), croppedFileName.getName());
            // mCurrentPhotoPath now names the crop output file instead of the input image, so
            // anything reading it afterwards gets the cropped file.
            mCurrentPhotoPath = FileProvider.getUriForFile(this,"com.veltanor.kses2019s.provider",tempFile);

            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // return-data false asks the crop activity to write into EXTRA_OUTPUT rather than
            // return the bitmap inside the result intent.
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // The copy is given an explicit component so the first matching activity is started
            // directly, without a chooser.
            Intent i = new Intent(cropIntent);
            ResolveInfo ri = list.get(0);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The new output URI needs its own grant, because the earlier grants covered only the
            // input image.
            grantUriPermission(ri.activityInfo.packageName,mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);


            i.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));

            // The result comes back with request code 102.
            startActivityForResult(i, 102);
        }
    }



    /**
     * Maps the three rotation tags to 90, 180 and 270 degrees; every other value, including the
     * flip tags, gives 0.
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
}
