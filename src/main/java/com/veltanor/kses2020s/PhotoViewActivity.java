/*
 * Shows one photo at a time from a list handed over by the launching Intent, with paging that
 * wraps at both ends, pinch zoom, download, deletion of the device's own uploads and a like
 * toggle. onCreate reads five parallel lists: image names, uploader device ids, sids, like counts
 * and this device's like flags. They stay index-aligned, and position indexes all of them. Every
 * click that moves position redraws the counter, like count, heart, delete button and image for
 * the new index. Like replies arrive later, so they find their photo again by sid rather than by
 * position.
 */
package com.veltanor.kses2020s;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.veltanor.kses2019s.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends Activity implements View.OnClickListener {
    String url;
    ImageView imgview;

    /**
     * Parallel lists indexed like imageList: sid identifies the photo to the favor endpoint,
     * cntList holds its like count, and myfavList above zero means this device already liked it;
     * the empty lists are replaced by Intent extras in onCreate.
     */
    ArrayList<String> sidList = new ArrayList<String>();
    ArrayList<Integer> cntList = new ArrayList<Integer>();
    ArrayList<Integer> myfavList = new ArrayList<Integer>();

    /**
     * Photo file names, each appended to the upload photo path to form the load and download URL;
     * deviceList holds the ANDROID_ID of each photo's uploader at the same index.
     */
    private ArrayList<String> imageList;
    private ArrayList<String> deviceList;

    TextView save, del;
    TextView cnt;
    TextView heart_off, heart_on, fav_cnt;
    ImageView close;
    ImageView before, next;
    SharedPreferences prefs;
    /**
     * Zoom helper, rebuilt after every image load; the previous one is cleaned up first so only
     * one stays attached to imgview.
     */
    PhotoViewAttacher mAttacher;

    /**
     * Index of the shown photo in all five lists; kept between 0 and size-1 by the wrap logic in
     * onClick.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);

        Intent intent = getIntent();
        imageList = new ArrayList<String>();
        // The empty list built above is discarded; the extra replaces it, so imageList is whatever
        // the caller passed.
        imageList = intent.getStringArrayListExtra("array");

        deviceList = new ArrayList<String>();
        deviceList = intent.getStringArrayListExtra("device");

        sidList = intent.getStringArrayListExtra("sidList");
        cntList = intent.getIntegerArrayListExtra("cntList");
        myfavList = intent.getIntegerArrayListExtra("myfavList");

        // The position extra is only a fallback: the loop below overrides it with the index whose
        // name equals url, e.g. url equal to the fourth entry gives position 3 and a counter of "4
        // / n".
        position = intent.getIntExtra("position", 0);

        url = intent.getStringExtra("url");

        for (int i=0; i < imageList.size(); i ++) {
            if(url.equals(imageList.get(i))) {
                position = i;
                break;
            }
        }

        imgview = findViewById(R.id.imageview);

        heart_off = findViewById(R.id.heart_off);
        heart_off.setOnClickListener(this);

        heart_on = findViewById(R.id.heart_on);
        heart_on.setOnClickListener(this);

        fav_cnt = findViewById(R.id.fav_cnt);

        close = findViewById(R.id.close);
        close.setOnClickListener(this);

        save = findViewById(R.id.save);
        save.setOnClickListener(this);

        del = findViewById(R.id.del);
        del.setOnClickListener(this);

        before = findViewById(R.id.before);
        before.setOnClickListener(this);

        next = findViewById(R.id.next);
        next.setOnClickListener(this);

        cnt = findViewById(R.id.cnt);
        // The counter is 1-based: position 0 of 5 shows "1 / 5".
        cnt.setText((position+1) + " / " + imageList.size());


        // The delete button is shown only when this device's ANDROID_ID equals the uploader id
        // stored for the photo, so users see it only on their own uploads.
        String id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if(deviceList.get(position).equals(id)) {
            del.setVisibility(View.VISIBLE);

        } else {
            del.setVisibility(View.GONE);
        }

        fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");

        // Exactly one of the two hearts is visible; which one is clicked decides whether the next
        // favor request sends val 1 or 0.
        if(myfavList.get(position) > 0) {
            heart_off.setVisibility(View.GONE);
            heart_on.setVisibility(View.VISIBLE);
        } else {
            heart_off.setVisibility(View.VISIBLE);
            heart_on.setVisibility(View.GONE);
        }

        // The first load uses url from the Intent; later loads build the name from imageList at
        // position.
        Glide
        .with(this)
                .load("http://photo-server.example/voting/upload/photo/" + url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false from both callbacks leaves Glide's default handling in
                        // place, so the drawable still goes to imgview and failures are not
                        // consumed here.
                        if (mAttacher != null) mAttacher.cleanup();
                        mAttacher = new PhotoViewAttacher(imgview);
                        mAttacher.setMaximumScale(10);

                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.before:
                position--;
                // Stepping back from the first photo wraps to the last: with 5 photos, position 0
                // becomes -1 and then 4, shown as "5 / 5".
                if(position < 0) { position = imageList.size() - 1; }

                cnt.setText((position+1) + " / " + imageList.size());

                fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");

                if(myfavList.get(position) > 0) {
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                } else {
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }

                String beforeid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                if(deviceList.get(position).equals(beforeid)) {
                    del.setVisibility(View.VISIBLE);

                } else {
                    del.setVisibility(View.GONE);
                }

                Glide
                .with(this)
                        .load("http://photo-server.example/voting/upload/photo/" + imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (mAttacher != null) mAttacher.cleanup();
                                mAttacher = new PhotoViewAttacher(imgview);
                                mAttacher.setMaximumScale(10);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .into(imgview);

                break;
            case R.id.close:
                finish();
                break;
            case R.id.save:

                // The same URL that Glide loads is handed to the system downloader.
                String fname = "http://photo-server.example/voting/upload/photo/" + imageList.get(position);

                // The last path segment becomes the saved file name and the notification title,
                // e.g. ".../photo/a1.jpg" gives "a1.jpg" in the public Downloads folder.
                String[] strary = fname.split("/");

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fname));

                // Media scanning makes the finished file visible to gallery apps; the notification
                // stays after completion.
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strary[strary.length-1]);
                request.setTitle(strary[strary.length-1]);

                DownloadManager manager = (DownloadManager)v.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // The system DownloadManager performs the transfer, so it continues after this
                // activity closes.
                manager.enqueue(request);


                break;
            case R.id.del:
                // The server reply is ignored: the photo is removed locally at once, without
                // waiting for the delete request to finish.
                HttpAsyncTask deleteTask = new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String body) {
                    }
                });

                deleteTask.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/del_photo.php"),
                        new HttpParam("image", imageList.get(position)),
                        new HttpParam("deviceid", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + "")
                );

                // The same index is removed from all five lists, keeping them aligned; the name
                // and device id were already read for the request above.
                imageList.remove(position);
                deviceList.remove(position);
                // keep the per-photo lists aligned with imageList
                sidList.remove(position);
                cntList.remove(position);
                myfavList.remove(position);

                // Deleting the only photo closes the viewer, since there is nothing left to index.
                if(imageList.size() == 0) {
                    finish();
                } else {
                    // After a removal, position points at the photo that followed. If the last one
                    // was deleted it wraps to 0: with 3 photos at position 2, the size drops to 2,
                    // position equals 2 and is reset to 0.
                    if (position == imageList.size()) {
                        position = 0;
                    }
                    cnt.setText((position + 1) + " / " + imageList.size());
                    fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");

                    if (myfavList.get(position) > 0) {
                        heart_off.setVisibility(View.GONE);
                        heart_on.setVisibility(View.VISIBLE);
                    } else {
                        heart_off.setVisibility(View.VISIBLE);
                        heart_on.setVisibility(View.GONE);
                    }

                    String deleteid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    if (deviceList.get(position).equals(deleteid)) {
                        del.setVisibility(View.VISIBLE);

                    } else {
                        del.setVisibility(View.GONE);
                    }


                    Glide
                            .with(this)
                            .load("http://photo-server.example/voting/upload/photo/" + imageList.get(position))
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    if (mAttacher != null) mAttacher.cleanup();
                                    mAttacher = new PhotoViewAttacher(imgview);
                                    mAttacher.setMaximumScale(10);

                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .into(imgview);
                }

                break;
            case R.id.heart_off:

                HttpAsyncTask favorOnTask = new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    // The sid is captured when the tap happens, because position may change or the
                    // photo may be deleted before the reply comes back.
                    String likedSid = sidList.get(position); // the photo the tap was for
                    @Override
                    public void onResult(String body) {
                        // The body is read as the new like count. Its index is looked up again,
                        // and indexOf gives -1 if the photo was deleted meanwhile; a non-numeric,
                        // non-empty body makes parseInt throw NumberFormatException.
                        int at = sidList.indexOf(likedSid);
                        if (body.isEmpty() || at < 0) return; // a failed request, or the photo was deleted
                        myfavList.set(at, 1);
                        cntList.set(at, Integer.parseInt(body));
                        // The lists are updated even if the user has paged away; the views change
                        // only while that photo is still shown.
                        if (at != position) return;
                        heart_on.setVisibility(View.VISIBLE);
                        heart_off.setVisibility(View.GONE);
                        fav_cnt.setText(body + " like");
                    }
                });

                // The same endpoint serves both directions: val "1" adds this device's like, and
                // the heart_on branch sends "0" to remove it.
                favorOnTask.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", sidList.get(position) + ""),
                        new HttpParam("deviceid", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + ""),
                        new HttpParam("val", "1")
                );

                break;
            case R.id.heart_on:

                HttpAsyncTask favorOffTask = new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    // Mirrors the like branch, capturing the sid at tap time for the later reply.
                    String likedSid = sidList.get(position); // the photo the tap was for
                    @Override
                    public void onResult(String body) {
                        int at = sidList.indexOf(likedSid);
                        if (body.isEmpty() || at < 0) return; // a failed request, or the photo was deleted
                        // The flag is cleared to 0 and the count is taken from the reply, e.g. a
                        // body of "4" shows "4 like".
                        myfavList.set(at, 0);
                        cntList.set(at, Integer.parseInt(body));
                        if (at != position) return;
                        heart_on.setVisibility(View.GONE);
                        heart_off.setVisibility(View.VISIBLE);
                        fav_cnt.setText(body + " like");
                    }
                });

                favorOffTask.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", sidList.get(position) + ""),
                        new HttpParam("deviceid", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + ""),
                        new HttpParam("val", "0")
                );

                break;
            case R.id.next:
                position++;
                // Stepping past the last photo wraps to the first: with 5 photos, position 4
                // becomes 5 and is reset to 0, shown as "1 / 5".
                if (position > imageList.size() - 1) {
                    position = 0;
                }
                cnt.setText((position + 1) + " / " + imageList.size());

                fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");

                if (myfavList.get(position) > 0) {
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                } else {
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }

                String nextid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                // The delete button is re-evaluated for each photo, since ownership differs
                // between entries.
                if (deviceList.get(position).equals(nextid)) {
                    del.setVisibility(View.VISIBLE);

                } else {
                    del.setVisibility(View.GONE);
                }


                    // Loads the newly selected photo with the same zoom, cache and thumbnail setup
                    // as the other paging branch.
                    Glide
                            .with(this)
                            .load("http://photo-server.example/voting/upload/photo/" + imageList.get(position))
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    if (mAttacher != null) mAttacher.cleanup();
                                    mAttacher = new PhotoViewAttacher(imgview);
                                    mAttacher.setMaximumScale(10);

                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .into(imgview);

                break;
        }
    }
}
