/*
 * Shows a server-held photo list for one of three tabs as a grid, lets this device turn a heart on
 * or off for each photo, and uploads a photo taken with the camera or picked from the album.
 * onResume and the tab buttons request get_photo.php, and each reply goes to the main-thread
 * Handler as message 1. The handler rebuilds GridAdapter from the JSON array, cut into rows of 1,
 * 4, 4 and 1 photos. Heart replies update the adapter through setFavor, and every photo tap sends
 * the adapter's flat lists to PhotoViewActivity. Upload replies reach the same handler.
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

/**
 * The activity is its own click listener, so every view registered in onCreate is routed through
 * the single onClick switch on the view id.
 */
public class Photo2Activity extends Activity implements View.OnClickListener {

    GridView gridView;

    /**
     * The three tab labels, plus the camera, album and cancel choices of the add-photo sheet.
     */
    TextView menu1, menu2, menu3, cam, album, cancel;
    /**
     * The underline bars under each tab, the sheet holding the camera and album choices, and the
     * add button that opens that sheet. The first two tab cases hide add and the third shows it.
     */
    LinearLayout menu_line1, menu_line2, menu_line3, pic_layout, add;

    boolean check = false;

    /**
     * One photo as returned by get_photo.php. sid identifies it to set_favor.php, url is a file
     * name appended to the upload folder address, cnt is the heart count, and myfav above zero
     * marks a photo this device has hearted. setFavor changes these fields in place.
     */
    public class Photo {
        public String sid;
        public String url;
        public int cnt,myfav;
        public String deviceid;
        public Photo(String sid, String url, int cnt, String deviceid, int myfav) {
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }
    }

    /**
     * One grid row: a single photo for rows at positions 4k and 4k+3, or up to four photos for the
     * rows between them, as cut by handleMessage.
     */
    public class PhotoArray {
        public ArrayList<Photo> photo_list;
        public PhotoArray(ArrayList<Photo> photo_list) {
            this.photo_list = photo_list;
        }
    }

    /**
     * Adapter with one item per row, not per photo. It also keeps five parallel flat lists of all
     * photos in arrival order, where the same index in each list is the same photo. A photo tap
     * sends these lists to PhotoViewActivity.
     */
    private class GridAdapter extends BaseAdapter {
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<String> deviceList = new ArrayList<>();
        ArrayList<String> sidList = new ArrayList<>();
        ArrayList<Integer> cntList = new ArrayList<>();
        ArrayList<Integer> myfavList = new ArrayList<>();
        /**
         * Rows in grid order; getCount and getItem read only this list.
         */
        ArrayList<PhotoArray> list;
        private final LayoutInflater inflater;

        public GridAdapter(Context context) {
            // The inflater comes from the context passed in, here the activity, so rows are
            // inflated with its theme.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            list = new ArrayList<>();
        }

        /**
         * Appends the row, then appends each of its photos to the five flat lists, so the flat
         * order follows the rows. For example, after rows [a] and [b,c,d,e] the sid list is
         * a,b,c,d,e.
         */
        public void add(PhotoArray photoArray) {
            list.add(photoArray);

            for(int i = 0;i<photoArray.photo_list.size();i++) {
                imageList.add(photoArray.photo_list.get(i).url);
                deviceList.add(photoArray.photo_list.get(i).deviceid);
                sidList.add(photoArray.photo_list.get(i).sid);
                cntList.add(photoArray.photo_list.get(i).cnt);
                myfavList.add(photoArray.photo_list.get(i).myfav);
            }
        }

        /**
         * Empties the rows and all five flat lists together, so no photo from an earlier load
         * remains in any of them. The caller must still call notifyDataSetChanged before the grid
         * redraws.
         */
        public void reset() {
            Log.d("devlog","reset : ");
            list.clear();
            imageList.clear();
            deviceList.clear();
            sidList.clear();
            cntList.clear();
            myfavList.clear();
        }

        /** Keeps a heart's new state and the server's count, for the grid and the viewer. */
        void setFavor(Photo photo, int myfav, String cnt) {
            // The Photo passed in is the object stored inside the row, so the next getView for
            // that row shows the new heart state and count.
            photo.myfav = myfav;
            // cnt is the server's reply text. Callers skip empty replies, but a reply that is not
            // a number makes parseInt throw NumberFormatException.
            photo.cnt = Integer.parseInt(cnt);
            // The flat lists hold copies of the values, not the Photo, so the entry is found by
            // sid. With duplicate sids only the first match is updated, and a sid that is no
            // longer present, for example after a reset, leaves the lists unchanged.
            int i = sidList.indexOf(photo.sid);
            if (i < 0) return;
            myfavList.set(i, myfav);
            cntList.set(i, photo.cnt);
        }

        @Override
        public int getCount() {
            // Counts rows, not photos: a 10-photo reply gives 4 items.
            return list.size();
        }

        @Override
        public PhotoArray getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            inflater.inflate(R.layout.photo_gridview3, parent, false);
            View view;
            // In each block of four rows, position 4k holds photo 10k and position 4k+3 holds
            // photo 10k+9. Both are one-photo rows, so only photo_list.get(0) is read in this
            // branch.
            if(position % 4 == 0 || position % 4 == 3) {
                view = inflater.inflate(R.layout.photo_gridview3, parent, false);
                final ImageView photo = view.findViewById(R.id.photo);
                TextView heart_off, heart_on, fav_cnt;
                heart_off = view.findViewById(R.id.heart_off);
                heart_on = view.findViewById(R.id.heart_on);
                fav_cnt = view.findViewById(R.id.fav_cnt);
                // The count comes from the Photo fields, which setFavor keeps current after a
                // heart tap.
                fav_cnt.setText(""+getItem(position).photo_list.get(0).cnt);
                // Tapping the empty heart sends val 1 with this photo's sid and this device's
                // ANDROID_ID. The non-empty reply text is taken as the new count.
                heart_off.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new HttpAsyncTask(Photo2Activity.this,new HttpInterface() {
                            // The Photo is read when the tap happens, so setFavor updates the very
                            // object this row is drawn from.
                            Photo photo = getItem(position).photo_list.get(0);
                            @Override
                            public void onResult(String result) {
                                // An empty reply leaves the hearts, the shown count and the stored
                                // state unchanged.
                                if (result.isEmpty()) return;
                                setFavor(photo, 1, result);
                                heart_on.setVisibility(View.VISIBLE);
                                heart_off.setVisibility(View.GONE);
                                fav_cnt.setText(result);
                            }
                        }).execute(new HttpParam[]{
                                new HttpParam("url","http://vote-server.example/voting/php/photo/set_favor.php"),
                                new HttpParam("sid",getItem(position).photo_list.get(0).sid),
                                new HttpParam("deviceid",""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                new HttpParam("val","1")});
                    }
                });
                // Tapping the filled heart sends val 0. On a non-empty reply it shows the empty
                // heart and the returned count.
                heart_on.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new HttpAsyncTask(Photo2Activity.this,new HttpInterface() {
                            Photo photo = getItem(position).photo_list.get(0);
                            @Override
                            public void onResult(String result) {
                                if (result.isEmpty()) return;
                                setFavor(photo, 0, result);
                                heart_on.setVisibility(View.GONE);
                                heart_off.setVisibility(View.VISIBLE);
                                fav_cnt.setText(result);
                            }
                        }).execute(new HttpParam[]{
                                new HttpParam("url","http://vote-server.example/voting/php/photo/set_favor.php"),
                                new HttpParam("sid",getItem(position).photo_list.get(0).sid),
                                new HttpParam("deviceid",""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                new HttpParam("val","0")});
                    }
                });

                // Hides the heart that does not match myfav. myfav of 1 hides heart_off; 0 or less
                // hides heart_on.
                if(getItem(position).photo_list.get(0).myfav > 0) {
                    heart_off.setVisibility(View.GONE);
                }
                else {
                    heart_on.setVisibility(View.GONE);
                }

                // Loads the upload folder address plus the file name in url. Glide caches the
                // original download on disk, shows a tenth-size thumbnail first, and centre-crops
                // the image to the cell.
                Glide.with(Photo2Activity.this)
                        .load("http://vote-server.example/voting/upload/photo/" + getItem(position).photo_list.get(0).url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .centerCrop()
                        .into(photo);

                // In a one-photo row the whole row is the tap target, whereas the four-photo row
                // sets a tap on each image. The viewer gets the tapped file name, the row position
                // and the five flat lists, which already include any heart changes made through
                // setFavor.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(Photo2Activity.this,PhotoViewActivity.class);
                        intent.putExtra("url", getItem(position).photo_list.get(0).url);
                        // position is the row index in the grid, not an index into the flat lists.
                        intent.putExtra("position",position);
                        intent.putExtra("array",imageList);
                        intent.putExtra("device",deviceList);
                        intent.putExtra("sidList",sidList);
                        intent.putExtra("cntList",cntList);
                        intent.putExtra("myfavList",myfavList);
                        startActivity(intent);
                    }
                });

            }
            else {
                // Four-photo row. The first slot is always filled. Slots 2 to 4 are made visible
                // only when the row has that many photos, which is fewer than four only for a
                // short last row, such as photos 5 and 6 of a 7-photo reply.
                view = inflater.inflate(R.layout.photo_gridview2, parent, false);
                final ImageView photo1 = view.findViewById(R.id.photo1);
                TextView heart_off1, heart_on1, fav_cnt1;

                heart_off1 = view.findViewById(R.id.heart_off1);
                heart_on1 = view.findViewById(R.id.heart_on1);
                fav_cnt1 = view.findViewById(R.id.fav_cnt1);
                // The count, hearts and viewer tap of this first slot mirror the one-photo row,
                // with ids ending in 1.
                fav_cnt1.setText(""+getItem(position).photo_list.get(0).cnt);
                // Same heart flow as the one-photo row: val 1, then on a non-empty reply the
                // filled heart and the returned count.
                heart_off1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new HttpAsyncTask(Photo2Activity.this,new HttpInterface() {
                            Photo photo = getItem(position).photo_list.get(0);
                            @Override
                            public void onResult(String result) {
                                if (result.isEmpty()) return;
                                setFavor(photo, 1, result);
                                heart_on1.setVisibility(View.VISIBLE);
                                heart_off1.setVisibility(View.GONE);
                                fav_cnt1.setText(result);
                            }
                        }).execute(new HttpParam[]{
                                new HttpParam("url","http://vote-server.example/voting/php/photo/set_favor.php"),
                                new HttpParam("sid",getItem(position).photo_list.get(0).sid),
                                new HttpParam("deviceid",""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                new HttpParam("val","1")});
                    }
                });
                heart_on1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new HttpAsyncTask(Photo2Activity.this,new HttpInterface() {
                            Photo photo = getItem(position).photo_list.get(0);
                            @Override
                            public void onResult(String result) {
                                if (result.isEmpty()) return;
                                setFavor(photo, 0, result);
                                heart_on1.setVisibility(View.GONE);
                                heart_off1.setVisibility(View.VISIBLE);
                                fav_cnt1.setText(result);
                            }
                        }).execute(new HttpParam[]{
                                new HttpParam("url","http://vote-server.example/voting/php/photo/set_favor.php"),
                                new HttpParam("sid",getItem(position).photo_list.get(0).sid),
                                new HttpParam("deviceid",""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                new HttpParam("val","0")});
                    }
                });

                if(getItem(position).photo_list.get(0).myfav > 0) {
                    heart_off1.setVisibility(View.GONE);
                }
                else {
                    // myfav of 0 or less hides the filled heart of the first slot.
                    heart_on1.setVisibility(View.GONE);
                }

                Glide.with(Photo2Activity.this)
                        .load("http://vote-server.example/voting/upload/photo/" + getItem(position).photo_list.get(0).url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .centerCrop()
                        .into(photo1);
                // Only the first image is the tap target here; the rest of the row does not open
                // the viewer.
                photo1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(Photo2Activity.this,PhotoViewActivity.class);
                        intent.putExtra("url", getItem(position).photo_list.get(0).url);
                        intent.putExtra("position",position);
                        intent.putExtra("array",imageList);
                        intent.putExtra("device",deviceList);
                        intent.putExtra("sidList",sidList);
                        intent.putExtra("cntList",cntList);
                        intent.putExtra("myfavList",myfavList);
                        startActivity(intent);
                    }
                });
                // Second slot, photo_list.get(1), wired the same way as the first: count, hearts,
                // Glide and viewer tap.
                if(getItem(position).photo_list.size() > 1) {
                    view.findViewById(R.id.photo_layout2).setVisibility(View.VISIBLE);
                    final ImageView photo2 = view.findViewById(R.id.photo2);
                    TextView heart_off2, heart_on2, fav_cnt2;
                    heart_off2 = view.findViewById(R.id.heart_off2);
                    heart_on2 = view.findViewById(R.id.heart_on2);
                    fav_cnt2 = view.findViewById(R.id.fav_cnt2);
                    // Each slot reads its own index into the row, so each count and heart belongs
                    // to that photo only.
                    fav_cnt2.setText(""+getItem(position).photo_list.get(1).cnt);
                    heart_off2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                // Index 1 is taken from the row at this position when the tap
                                // happens.
                                Photo photo = getItem(position).photo_list.get(1);
                                @Override
                                public void onResult(String result) {
                                    if (result.isEmpty()) return;
                                    setFavor(photo, 1, result);
                                    heart_on2.setVisibility(View.VISIBLE);
                                    heart_off2.setVisibility(View.GONE);
                                    fav_cnt2.setText(result);
                                }
                            }).execute(new HttpParam[]{
                                    new HttpParam("url", "http://vote-server.example/voting/php/photo/set_favor.php"),
                                    new HttpParam("sid", getItem(position).photo_list.get(1).sid),
                                    new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                    new HttpParam("val", "1")});
                        }
                    });
                    heart_on2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                Photo photo = getItem(position).photo_list.get(1);
                                @Override
                                public void onResult(String result) {
                                    if (result.isEmpty()) return;
                                    setFavor(photo, 0, result);
                                    heart_on2.setVisibility(View.GONE);
                                    heart_off2.setVisibility(View.VISIBLE);
                                    fav_cnt2.setText(result);
                                }
                            }).execute(new HttpParam[]{
                                    new HttpParam("url", "http://vote-server.example/voting/php/photo/set_favor.php"),
                                    new HttpParam("sid", getItem(position).photo_list.get(1).sid),
                                    new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                    new HttpParam("val", "0")});
                        }
                    });

                    // The same myfav test as the first slot, for the second photo.
                    if(getItem(position).photo_list.get(1).myfav > 0) {
                        heart_off2.setVisibility(View.GONE);
                    }
                    else {
                        heart_on2.setVisibility(View.GONE);
                    }

                    Glide.with(Photo2Activity.this)
                            .load("http://vote-server.example/voting/upload/photo/" + getItem(position).photo_list.get(1).url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .centerCrop()
                            .into(photo2);
                    photo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Photo2Activity.this, PhotoViewActivity.class);
                            // Sends the second photo's file name with the same row position that
                            // every slot in this row sends.
                            intent.putExtra("url", getItem(position).photo_list.get(1).url);
                            intent.putExtra("position", position);
                            intent.putExtra("array",imageList);
                            intent.putExtra("device",deviceList);
                            intent.putExtra("sidList",sidList);
                            intent.putExtra("cntList",cntList);
                            intent.putExtra("myfavList",myfavList);
                            startActivity(intent);
                        }
                    });

                }
                // Third slot, photo_list.get(2). It is filled in full rows and in a short last row
                // of three photos.
                if(getItem(position).photo_list.size() > 2) {
                    view.findViewById(R.id.photo_layout3).setVisibility(View.VISIBLE);
                    final ImageView photo3 = view.findViewById(R.id.photo3);
                    TextView heart_off3, heart_on3, fav_cnt3;

                    heart_off3 = view.findViewById(R.id.heart_off3);
                    heart_on3 = view.findViewById(R.id.heart_on3);
                    fav_cnt3 = view.findViewById(R.id.fav_cnt3);
                    fav_cnt3.setText(""+getItem(position).photo_list.get(2).cnt);
                    heart_off3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                // Index 2 is read at tap time, so setFavor updates the third photo
                                // of this row.
                                Photo photo = getItem(position).photo_list.get(2);
                                @Override
                                public void onResult(String result) {
                                    if (result.isEmpty()) return;
                                    setFavor(photo, 1, result);
                                    heart_on3.setVisibility(View.VISIBLE);
                                    heart_off3.setVisibility(View.GONE);
                                    fav_cnt3.setText(result);
                                }
                            }).execute(new HttpParam[]{
                                    new HttpParam("url", "http://vote-server.example/voting/php/photo/set_favor.php"),
                                    new HttpParam("sid", getItem(position).photo_list.get(2).sid),
                                    new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                    new HttpParam("val", "1")});
                        }
                    });
                    heart_on3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                Photo photo = getItem(position).photo_list.get(2);
                                @Override
                                public void onResult(String result) {
                                    if (result.isEmpty()) return;
                                    setFavor(photo, 0, result);
                                    heart_on3.setVisibility(View.GONE);
                                    heart_off3.setVisibility(View.VISIBLE);
                                    fav_cnt3.setText(result);
                                }
                            }).execute(new HttpParam[]{
                                    new HttpParam("url", "http://vote-server.example/voting/php/photo/set_favor.php"),
                                    new HttpParam("sid", getItem(position).photo_list.get(2).sid),
                                    new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                    new HttpParam("val", "0")});
                        }
                    });

                    if(getItem(position).photo_list.get(2).myfav > 0) {
                        heart_off3.setVisibility(View.GONE);
                    }
                    else {
                        heart_on3.setVisibility(View.GONE);
                    }

                    // Same Glide request as the other slots, for the third photo's file name.
                    Glide.with(Photo2Activity.this)
                            .load("http://vote-server.example/voting/upload/photo/" + getItem(position).photo_list.get(2).url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .centerCrop()
                            .into(photo3);
                    photo3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Photo2Activity.this, PhotoViewActivity.class);
                            intent.putExtra("url", getItem(position).photo_list.get(2).url);
                            intent.putExtra("position", position);
                            intent.putExtra("array",imageList);
                            intent.putExtra("device",deviceList);
                            intent.putExtra("sidList",sidList);
                            intent.putExtra("cntList",cntList);
                            intent.putExtra("myfavList",myfavList);
                            startActivity(intent);
                        }
                    });

                }
                // Fourth slot, photo_list.get(3). It is only filled in full rows, because a short
                // last row holds at most three photos.
                if(getItem(position).photo_list.size() > 3) {
                    view.findViewById(R.id.photo_layout4).setVisibility(View.VISIBLE);
                    final ImageView photo4 = view.findViewById(R.id.photo4);
                    TextView heart_off4, heart_on4, fav_cnt4;

                    heart_off4 = view.findViewById(R.id.heart_off4);
                    heart_on4 = view.findViewById(R.id.heart_on4);
                    fav_cnt4 = view.findViewById(R.id.fav_cnt4);
                    fav_cnt4.setText(""+getItem(position).photo_list.get(3).cnt);
                    heart_off4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                // Index 3 is read at tap time, so setFavor updates the fourth
                                // photo of this row.
                                Photo photo = getItem(position).photo_list.get(3);
                                @Override
                                public void onResult(String result) {
                                    if (result.isEmpty()) return;
                                    setFavor(photo, 1, result);
                                    heart_on4.setVisibility(View.VISIBLE);
                                    heart_off4.setVisibility(View.GONE);
                                    fav_cnt4.setText(result);
                                }
                            }).execute(new HttpParam[]{
                                    new HttpParam("url", "http://vote-server.example/voting/php/photo/set_favor.php"),
                                    new HttpParam("sid", getItem(position).photo_list.get(3).sid),
                                    new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                    new HttpParam("val", "1")});
                        }
                    });
                    heart_on4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                                Photo photo = getItem(position).photo_list.get(3);
                                @Override
                                public void onResult(String result) {
                                    if (result.isEmpty()) return;
                                    setFavor(photo, 0, result);
                                    heart_on4.setVisibility(View.GONE);
                                    heart_off4.setVisibility(View.VISIBLE);
                                    fav_cnt4.setText(result);
                                }
                            }).execute(new HttpParam[]{
                                    new HttpParam("url", "http://vote-server.example/voting/php/photo/set_favor.php"),
                                    new HttpParam("sid", getItem(position).photo_list.get(3).sid),
                                    new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                    new HttpParam("val", "0")});
                        }
                    });

                    if(getItem(position).photo_list.get(3).myfav > 0) {
                        heart_off4.setVisibility(View.GONE);
                    }
                    else {
                        heart_on4.setVisibility(View.GONE);
                    }

                    Glide.with(Photo2Activity.this)
                            .load("http://vote-server.example/voting/upload/photo/" + getItem(position).photo_list.get(3).url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .centerCrop()
                            .into(photo4);
                    photo4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Photo2Activity.this, PhotoViewActivity.class);
                            // Fourth photo's file name. As in every slot, the lists sent with it
                            // are the adapter's own flat lists.
                            intent.putExtra("url", getItem(position).photo_list.get(3).url);
                            intent.putExtra("position", position);
                            intent.putExtra("array",imageList);
                            intent.putExtra("device",deviceList);
                            intent.putExtra("sidList",sidList);
                            intent.putExtra("cntList",cntList);
                            intent.putExtra("myfavList",myfavList);
                            startActivity(intent);
                        }
                    });

                }
            }
            // Both branches assign view, so a row view is always returned.
            return view;
        }

    }
    /**
     * Tab code sent as the tab parameter to get_photo.php: 35 for the first tab, 36 for the second
     * and -1 for the third. onResume reuses it, so coming back to this screen reloads the last
     * chosen tab.
     */
    String tab;
    GridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file URI saved in onSaveInstanceState. The activity can be recreated
        // while the camera app is in front, and the request 101 result reads the image from this
        // URI.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        setContentView(R.layout.activity_photo2);

        ((LinearLayout)findViewById(R.id.side_menu)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.back)).setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);
        // Turns off window animations for this activity's window.
        getWindow().setWindowAnimations(0);
        (menu1 = (TextView)findViewById(R.id.menu1)).setOnClickListener(this);
        (menu2 = (TextView)findViewById(R.id.menu2)).setOnClickListener(this);
        (menu3 = (TextView)findViewById(R.id.menu3)).setOnClickListener(this);

        (menu_line1 = (LinearLayout)findViewById(R.id.menu_line1)).setOnClickListener(this);
        (menu_line2 = (LinearLayout)findViewById(R.id.menu_line2)).setOnClickListener(this);
        (menu_line3 = (LinearLayout)findViewById(R.id.menu_line3)).setOnClickListener(this);

        (pic_layout = (LinearLayout)findViewById(R.id.pic_layout)).setOnClickListener(this);
        (add = (LinearLayout)findViewById(R.id.add)).setOnClickListener(this);
        (cam = (TextView)findViewById(R.id.cam)).setOnClickListener(this);
        (album = (TextView)findViewById(R.id.album)).setOnClickListener(this);
        (cancel = (TextView)findViewById(R.id.cancel)).setOnClickListener(this);

        // The adapter stays empty until the first reply reaches the handler.
        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // Highlights the first tab to match the initial tab value set just below.
        menu1.setTextColor(Color.parseColor("#2e1757"));
        menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));

        tab = "35";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the grid before the request, so old photos are not shown while the reload runs.
        // The handler clears it again before filling it.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();

        // Fetches the current tab's photos. The reply is posted to handle as message 1 instead of
        // being parsed here, so the adapter is only filled inside handleMessage.
        new HttpAsyncTask(Photo2Activity.this,new HttpInterface() {
            @Override
            public void onResult(String result) {
                Log.d("devlog",result);
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam[]{
                new HttpParam("url","http://vote-server.example/voting/php/photo/get_photo.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("deviceid",""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                new HttpParam("tab",tab)});
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity, the main thread. It handles only what 1, which carries both list replies and
     * upload replies.
     */
    public final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Reset comes first because each reply replaces the whole list rather than
                    // adding to it.
                    gridAdapter.reset();
                    try {
                        // A reply that is not a JSON array throws JSONException and leaves the
                        // grid empty after the reset.
                        JSONArray array = new JSONArray((String) msg.obj);
                        ArrayList<Photo> photo_list = new ArrayList<>();
                        for(int i = 0;i<array.length();i++) {
                            // A missing key, or a cnt or myfav that is not an int, also throws
                            // JSONException. Rows already added stay, and the photos gathered
                            // since the last row break are dropped.
                            photo_list.add(new Photo(array.getJSONObject(i).getString("sid"),array.getJSONObject(i).getString("url"),array.getJSONObject(i).getInt("cnt"),array.getJSONObject(i).getString("deviceid"),array.getJSONObject(i).getInt("myfav")));

                            // Every 10 photos form rows of 1, 4, 4 and 1 photos
                            if((i % 10 == 0) || i % 10 == 4 || i % 10 == 8 || i % 10 == 9) {
                                // For 10 photos, index 0 closes row [0], index 4 closes [1..4],
                                // index 8 closes [5..8] and index 9 closes [9], giving positions 0
                                // to 3. Index 10 then starts the next block at position 4.
                                Log.d("devlog","photo_list.size : "+photo_list.size());
                                gridAdapter.add(new PhotoArray(photo_list));
                                // A new list is needed because the row just added keeps a
                                // reference to the old one.
                                photo_list = new ArrayList<>();
                            }
                        }
                        // Adds a short last row. Rows close at indices 10k, 10k+4, 10k+8 and
                        // 10k+9, so leftovers are 1 to 3 photos after 10k or 10k+4. They land at
                        // position 4k+1 or 4k+2, the four-photo layout. For example, 7 photos give
                        // rows [0], [1..4] and [5,6].
                        if(photo_list.size() > 0) {
                            gridAdapter.add(new PhotoArray(photo_list));
                            photo_list = new ArrayList<>();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called even after a parse error, so the grid redraws from the reset state.
                    gridAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Created on every click but executed only by the three tab cases. Its reply goes to the
        // same handler as onResume's request.
        final HttpAsyncTask task = new HttpAsyncTask(Photo2Activity.this,new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                Log.d("devlog",result);
                handle.sendMessage(msg);
            }
        });

        Intent intent;
        switch (v.getId()) {
            // CLEAR_TOP returns to an existing SideMenuActivity by closing the activities above it
            // in the task, instead of stacking another copy.
            case R.id.side_menu:
                intent = new Intent(Photo2Activity.this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // Each tab case recolours all three labels and bars, sets tab, shows or hides add, and
            // reloads the grid through task.
            case R.id.menu1:
                menu1.setTextColor(Color.parseColor("#2e1757"));
                menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                tab = "35";
                add.setVisibility(View.GONE);
                // The grid is not reset before this request; the previous tab's photos stay until
                // the handler replaces them.
                task.execute(
                        new HttpParam[]{
                                new HttpParam("url","http://vote-server.example/voting/php/photo/get_photo.php"),
                                new HttpParam("deviceid",""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                new HttpParam("code", Global.CODE),
                                new HttpParam("tab",tab)});
                break;
            case R.id.menu2:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#2e1757"));
                menu_line2.setBackgroundColor(Color.parseColor("#2e1757"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);
                // 36 is the second tab's code, also reused by onResume after this click.
                tab = "36";
                task.execute(
                        new HttpParam[]{
                                new HttpParam("url","http://vote-server.example/voting/php/photo/get_photo.php"),
                                new HttpParam("deviceid",""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                new HttpParam("code", Global.CODE),
                                new HttpParam("tab",tab)});
                break;
            case R.id.menu3:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#2e1757"));
                menu_line3.setBackgroundColor(Color.parseColor("#2e1757"));
                // Only the third tab offers uploads, so add is shown here and hidden by the other
                // two tabs.
                add.setVisibility(View.VISIBLE);
                tab = "-1";
                task.execute(
                        new HttpParam[]{
                                new HttpParam("url","http://vote-server.example/voting/php/photo/get_photo.php"),
                                new HttpParam("deviceid",""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                                new HttpParam("code", Global.CODE),
                                new HttpParam("tab",tab)});
                break;
            case R.id.add:
                // Shows the sheet with the camera, album and cancel choices.
                pic_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.cam:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    // The camera app writes its full picture into this file instead of returning
                    // only a small thumbnail.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // When the file cannot be created, the message is shown and the activity
                    // closes.
                    Toast.makeText(Photo2Activity.this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                }

                if (photoFile != null) {
                    // A FileProvider content URI is needed to share the file with the camera app,
                    // and the authority must match the provider declared in the manifest. The URI
                    // is kept in a field so the request 101 result can read the picture.
                    mCurrentPhotoPath = FileProvider.getUriForFile(Photo2Activity.this, "com.veltanor.kses2019s.provider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    // Request code 101 marks the camera; 100 marks the album.
                    startActivityForResult(intent, 101);
                }


                break;
            case R.id.album:
                // Opens a picker for images. The chosen item comes back in data.getData() with
                // request 100.
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent, 100);
                break;
            case R.id.cancel:
                // Closes the sheet without choosing a source.
                pic_layout.setVisibility(View.GONE);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Content URI of the last camera output file, or of the crop target once cropImage has run. It
     * is saved and restored across recreation.
     */
    Uri mCurrentPhotoPath;
    String path_url;
    /**
     * Creates an empty JPEG file in a KSES folder at the root of external storage. The name starts
     * with KSES_ and the time as HHmmss, so 14:03:27 gives the prefix KSES_140327_. createTempFile
     * adds its own digits before .jpg, so two calls in the same second still get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "KSES_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/KSES/");
        if (!storageDir.exists()) {
            // The mkdirs result is not checked here; if the folder is still missing,
            // createTempFile throws IOException, which the callers handle.
            storageDir.mkdirs();
        }
        path_url = Environment.getExternalStorageDirectory() + "/KSES/" + imageFileName + ".jpg";

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }
    /**
     * Returns the bitmap turned by degrees around its centre. The input is returned as it was when
     * degrees is 0, the bitmap is null, or memory runs out. A 700x525 bitmap turned by 90 becomes
     * 525x700.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if(degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                // filter true smooths the turned pixels, and the result is sized to fit the turned
                // image.
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can return the same object, which must not be recycled. Only a
                // distinct copy replaces the input, whose pixel memory is then released.
                if(bitmap != converted) {
                    try {
                        bitmap.recycle();
                    } catch(OutOfMemoryError exception) {
                    }
                    // From here the method returns the turned copy instead of the recycled
                    // original.
                    bitmap = converted;
                }
            } catch(OutOfMemoryError ex) {
            }
        }
        return bitmap;
    }

    /**
     * Writes source as a JPEG at quality 100 to the path in saveFile, replacing any file already
     * there. Open and write errors are swallowed, so the caller gets no sign of failure.
     */
    public void saveExifFile(Bitmap source, String saveFile){
        FileOutputStream saveImgOutStream = null;

        try {
            File saveFileObj = new File(saveFile);
            saveImgOutStream = new FileOutputStream(saveFileObj);

            source.compress(Bitmap.CompressFormat.JPEG, 100, saveImgOutStream);
            // Setting the stream to null after a normal close tells the finally block it has
            // nothing left to close.
            saveImgOutStream.close();
            saveImgOutStream = null;
        }catch (FileNotFoundException fnfe){
        }catch (IOException ioe) {
        }finally {
            // Closes the stream only when the write threw before the normal close.
            if(saveImgOutStream != null) {
                try {
                    saveImgOutStream.close();
                    saveImgOutStream = null;
                } catch (Exception ignore) {
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uri is Parcelable, so the camera URI survives the activity being destroyed while the
        // camera app runs.
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the album pick and 101 the camera capture. Both scale, turn, encode and
        // upload the image the same way and differ only in where its URI comes from.
        if(requestCode == 100) {
            if(resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);
                Uri photoUri = data.getData();
                try {

                    Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                    // Images wider than 700 pixels are scaled to width 700 keeping the aspect
                    // ratio: 4032x3024 becomes 700 by 3024*700/4032 = 525 with integer division.
                    // Narrower images stay as they are. The width is checked before the EXIF turn,
                    // so a portrait photo stored sideways ends up 525 wide after turning.
                    if(bm.getWidth() > 700) {
                        bm = Bitmap.createScaledBitmap(bm,700,bm.getHeight()*700/bm.getWidth(),true);
                    }
                    // A second stream is opened for the EXIF orientation, which getBitmap does not
                    // apply. finally closes it whether or not the EXIF read succeeds.
                    InputStream in = getContentResolver().openInputStream(photoUri);
                    try {
                        // android.media.ExifInterface reads from an InputStream only from API 24,
                        // so on older devices the image is uploaded unturned.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ExifInterface ei = new ExifInterface(in);
                            // A file without an orientation tag counts as normal, which maps to 0
                            // degrees.
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            bm = rotate(bm, exifOrientationToDegrees(orientation));
                        }
                    } finally {
                        in.close();
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless and ignores the quality value. Base64 NO_WRAP gives a single
                    // line without breaks for the img parameter.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                    // The upload reply shows a toast and then goes to the handler as message 1,
                    // which parses it as a photo list.
                    final HttpAsyncTask task = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 1;
                            Toast.makeText(Photo2Activity.this,"저장되었습니다.",Toast.LENGTH_SHORT).show();
                            Log.d("devlog",result);
                            handle.sendMessage(msg);
                        }
                    });
                    task.execute(new HttpParam[]{new HttpParam("url", "http://vote-server.example/voting/php/photo/photo_upload.php"),
                            new HttpParam("img", encodedImage),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid","" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))});


                } catch (IOException e) {
                    // A failed decode or stream read is only logged. The sheet is already hidden
                    // and nothing is uploaded.
                    e.printStackTrace();
                }
            }
        }
        else if(requestCode == 101) {
            if(resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);
                try {

                    // Reads the file the camera app wrote to the URI stored before launch, which
                    // onCreate may have restored.
                    Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);
                    if(bm.getWidth() > 700) {
                        bm = Bitmap.createScaledBitmap(bm,700,bm.getHeight()*700/bm.getWidth(),true);
                    }

                    Log.d("devlog",mCurrentPhotoPath.getPath());

                    // The EXIF orientation is read from the same content URI, through a stream
                    // closed in finally.
                    InputStream in = getContentResolver().openInputStream(mCurrentPhotoPath);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ExifInterface ei = new ExifInterface(in);
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            bm = rotate(bm, exifOrientationToDegrees(orientation));
                        }
                    } finally {
                        in.close();
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Same PNG and Base64 encoding as the album path.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                    final HttpAsyncTask task = new HttpAsyncTask(Photo2Activity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 1;
                            Toast.makeText(Photo2Activity.this,"저장되었습니다.",Toast.LENGTH_SHORT).show();
                            Log.d("devlog",result);
                            handle.sendMessage(msg);
                        }
                    });
                    // Same upload parameters as the album path: the encoded image, the code and
                    // this device's ANDROID_ID.
                    task.execute(new HttpParam[]{new HttpParam("url", "http://vote-server.example/voting/php/photo/photo_upload.php"),
                            new HttpParam("img", encodedImage),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid","" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))});

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Asks an installed crop activity to cut the image at mCurrentPhotoPath to a 4:3 frame and
     * write it as JPEG into a new file, whose URI then replaces mCurrentPhotoPath. The result
     * returns with request 102. When nothing handles the crop action, only a toast is shown.
     */
    public void cropImage()
    {
        this.grantUriPermission("com.android.camera", mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        // The intent data holds the source URI, taken before mCurrentPhotoPath is replaced with
        // the output URI further down.
        cropIntent.setDataAndType(mCurrentPhotoPath, "image/*");
        // Lists the activities that resolve the crop action. The first one is chosen, and the
        // intent is later made explicit for it.
        final List<ResolveInfo> cropInfoList = getPackageManager().queryIntentActivities(cropIntent, 0);

        if (cropInfoList.size() == 0)
        {
            Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Read and write grants let the chosen crop app open the source through the
            // FileProvider URI.
            grantUriPermission(cropInfoList.get(0).activityInfo.packageName, mCurrentPhotoPath,Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.", Toast.LENGTH_SHORT).show();

            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra("crop", "true");
            // aspectX 4 and aspectY 3 ask for a 4:3 frame. These extras take effect only in crop
            // apps that read them.
            cropIntent.putExtra("aspectX", 4);
            cropIntent.putExtra("aspectY", 3);

            cropIntent.putExtra("scale", true);

            File croppedFileName = null;
            try
            {
                // A new file receives the cropped output, so the source file is not overwritten.
                croppedFileName = createImageFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            File folder = new File(Environment.getExternalStorageDirectory() + "/KSES/");

            // folder is the same KSES directory that createImageFile uses, so this File has the
            // same path as croppedFileName.
            mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.kses2019s.provider",	new File(folder.toString(), croppedFileName.getName()));

            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // return-data false asks for the output at EXTRA_OUTPUT instead of a bitmap in the
            // result intent.
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // A copy is sent, so the component set below does not change cropIntent.
            Intent i 		= new Intent(cropIntent);
            ResolveInfo res	= cropInfoList.get(0);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The output URI needs its own grant, since the earlier grants cover only the source
            // URI.
            grantUriPermission(res.activityInfo.packageName, mCurrentPhotoPath,Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Targets the first resolved crop activity by package and class name.
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, 102);
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees for rotate: ROTATE_90 gives 90, ROTATE_180 gives
     * 180 and ROTATE_270 gives 270. Normal, undefined and the mirrored or transposed values give
     * 0, so those images are not turned.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
