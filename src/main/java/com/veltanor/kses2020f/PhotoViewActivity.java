/*
 * Shows one photo at a time, full screen, from a list of photo file names passed in the launching
 * intent. Four more lists come with it: uploader device ids, sids, like counts and this device's
 * like flags. The shared field position indexes all five lists, and every button works on the
 * photo at that index. Previous and next step through the photos with wraparound. Like and unlike
 * post to the server and store the count it sends back. Delete removes the photo from the server
 * and from all lists, and save hands the file to DownloadManager. Each time a photo is shown,
 * Glide loads it and a new PhotoViewAttacher adds pinch zoom once the image is ready.
 */
package com.veltanor.kses2020f;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltanor.kses2019s.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends Activity implements View.OnClickListener {
    PhotoViewAttacher photoViewAttacher;
    ImageView imgview;
    ImageView close, before, next;
    TextView save, del, cnt, fav_cnt, heart_off, heart_on;
    /**
     * imageList and deviceList line up with sidList, cntList and myfavList: entry i of each
     * describes the same photo, so any removal must be applied to all five at the same index.
     */
    private ArrayList<String> imageList, deviceList;
    /**
     * Index of the photo on screen, kept within 0..size-1 by the wraparound in the previous, next
     * and delete handlers.
     */
    int position;
    /**
     * File name of the photo tapped on the previous screen. It is appended to the upload base path
     * to form the image address.
     */
    String url;
    ArrayList<String> sidList=new ArrayList<>();
    ArrayList<Integer> cntList=new ArrayList<>();
    ArrayList<Integer> myfavList = new ArrayList<>();

    SharedPreferences prefs;
    String sid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);

        Intent intent = getIntent(); /*데이터 수신*/
        imageList = new ArrayList<>();
        // Each list is read at the same index as imageList, so all extras must be the same length
        // as the "array" extra.
        imageList = intent.getStringArrayListExtra("array");
        deviceList = new ArrayList<>();
        deviceList = intent.getStringArrayListExtra("device");
        sidList = intent.getStringArrayListExtra("sidList");
        cntList = intent.getIntegerArrayListExtra("cntList");
        myfavList = intent.getIntegerArrayListExtra("myfavList");
        position = intent.getIntExtra("position",0);
        url = intent.getStringExtra("url");

        // The "position" extra is only a starting value: the first imageList entry equal to url
        // overrides it. Example: imageList [a, b, c] and url b give position 1, and the counter
        // reads "2 / 3".
        for(int index=0;index<imageList.size();index++){
            if(url.equals(imageList.get(index))){
                position = index;
                break;
            }
        }

        imgview = (ImageView) findViewById(R.id.imageview);
        heart_off = (TextView)findViewById(R.id.heart_off);
        heart_off.setOnClickListener(this);
        heart_on = (TextView)findViewById(R.id.heart_on);
        heart_on.setOnClickListener(this);
        fav_cnt = (TextView)findViewById(R.id.fav_cnt);
        close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(this);
        save = (TextView)findViewById(R.id.save);
        save.setOnClickListener(this);
        del = (TextView)findViewById(R.id.del);
        del.setOnClickListener(this);
        before = (ImageView)findViewById(R.id.before);
        before.setOnClickListener(this);
        next = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(this);
        cnt = (TextView)findViewById(R.id.cnt);
        cnt.setText((position+1) + " / " + imageList.size() );

        // Delete is offered only for photos whose stored device id matches this device's
        // ANDROID_ID.
        if(deviceList.get(position).equals(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))){
            del.setVisibility(View.VISIBLE);
        }else{
            del.setVisibility(View.GONE);
        }


        fav_cnt.setText(String.valueOf(cntList.get(position))+" like");
        // Any flag above 0 counts as liked. Only one of the two heart views is visible at a time,
        // so the visible one decides whether a tap likes or unlikes.
        if(myfavList.get(position)>0){
            heart_off.setVisibility(View.GONE);
            heart_on.setVisibility(View.VISIBLE);
        }else{
            heart_off.setVisibility(View.VISIBLE);
            heart_on.setVisibility(View.GONE);
        }

        // DiskCacheStrategy.SOURCE keeps the downloaded original on disk, so returning to this
        // photo can skip the network.
        Glide.with(this)
                .load("http://photo-host.example/voting/upload/photo/" + url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        // Returning false leaves the failure to Glide's default handling.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        // The previous attacher is cleaned up before a new one is bound, so only
                        // one handles touches on imgview. Returning false lets Glide still put the
                        // drawable into the view.
                        if (photoViewAttacher != null) photoViewAttacher.cleanup();
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        // Allows zooming up to ten times the fitted size.
                        photoViewAttacher.setMaximumScale(10);

                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgview);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.heart_off:
                //서버에 좋아요!
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    // The sid is captured at tap time because next, previous or delete may change
                    // position before the reply arrives.
                    String likedSid = sidList.get(position); // the photo the tap was for
                    @Override
                    public void onResult(String result) {
                        // The reply is matched to its photo by sid rather than by index, since a
                        // delete shifts indexes. A non-empty body is parsed as the photo's new
                        // total like count.
                        int at = sidList.indexOf(likedSid);
                        if (result.isEmpty() || at < 0) return; // a failed request, or the photo was deleted
                        myfavList.set(at, 1);
                        cntList.set(at, Integer.parseInt(result));
                        // The lists are updated even if the user has moved on. The views change
                        // only while that photo is still on screen.
                        if (at != position) return;
                        heart_on.setVisibility(View.VISIBLE);
                        heart_off.setVisibility(View.GONE);
                        fav_cnt.setText(result+" like");
                    }
                }).execute(
                        new HttpParam("url", "http://photo-host.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", ""+sidList.get(position)),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("val","1")
                );
                break;
            case R.id.heart_on:
                //서버에 좋아요 취소 !
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    // Captured for the same reason as in the like branch: the reply may come after
                    // position has moved.
                    String likedSid = sidList.get(position); // the photo the tap was for
                    @Override
                    public void onResult(String result) {
                        int at = sidList.indexOf(likedSid);
                        if (result.isEmpty() || at < 0) return; // a failed request, or the photo was deleted
                        myfavList.set(at, 0);
                        cntList.set(at, Integer.parseInt(result));
                        // As with a like, the list entries change either way; the views change
                        // only while that photo is still on screen.
                        if (at != position) return;
                        heart_on.setVisibility(View.GONE);
                        heart_off.setVisibility(View.VISIBLE);
                        fav_cnt.setText(result+" like");
                    }
                }).execute(
                        new HttpParam("url", "http://photo-host.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", ""+sidList.get(position)),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("val","0")
                );
                break;
            case R.id.close:
                finish();
                break;
            case R.id.del:
                // The reply is ignored, and the local lists change right away without waiting for
                // the server.
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String result) {
                    }
                }).execute(
                        new HttpParam("url", "http://photo-host.example/voting/php/photo/del_photo.php"),
                        new HttpParam("image", imageList.get(position)),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                // Removing the same index from all five lists keeps them aligned. Position now
                // points at the photo that followed the removed one.
                imageList.remove(position);
                deviceList.remove(position);
                sidList.remove(position);
                cntList.remove(position);
                myfavList.remove(position);


                // When the last photo is removed, the screen closes instead of redrawing.
                if(imageList.size()==0){
                    finish();
                }else {

                    // If the removed photo was the last in the list, position equals the new size
                    // and wraps to 0. Example: three photos with position 2 deleted leaves size 2,
                    // so position 2 becomes 0.
                    if (position == (imageList.size())) {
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
                    if (deviceList.get(position).equals(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                        del.setVisibility(View.VISIBLE);
                    } else {
                        del.setVisibility(View.GONE);
                    }
                    Glide.with(this)
                            .load("http://photo-host.example/voting/upload/photo/" + imageList.get(position))
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                    if (photoViewAttacher != null) photoViewAttacher.cleanup();
                                    photoViewAttacher = new PhotoViewAttacher(imgview);
                                    photoViewAttacher.setMaximumScale(10);

                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .into(imgview);
                }
                break;
            case R.id.save:
                // This local url shadows the field url within this case only.
                String url = "http://photo-host.example/voting/upload/photo/"+imageList.get(position);
                // The part after the last slash becomes the saved file name and the notification
                // title. Example: a path ending in ".../photo/abc.jpg" saves as "abc.jpg" in the
                // public Downloads folder.
                String[] words = url.split("/");

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                // Lets the media scanner index the finished file so gallery apps can list it.
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, words[words.length - 1]);
                request.setTitle(""+words[words.length - 1]);
                DownloadManager dm = (DownloadManager) view.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue returns at once; the system service runs the download and shows a
                // notification while it runs and when it completes.
                dm.enqueue(request);

                break;
            case R.id.before:
                // Stepping back from index 0 wraps to the last photo. Example: five photos and
                // position 0 give position 4 and the counter "5 / 5".
                position--;
                if (position<0){
                    position = imageList.size()-1;
                }
                cnt.setText((position + 1) + " / " + imageList.size());
                fav_cnt.setText(String.valueOf(cntList.get(position))+" like");
                if(myfavList.get(position)>0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }
                if(deviceList.get(position).equals(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))){
                    del.setVisibility(View.VISIBLE);
                }else{
                    del.setVisibility(View.GONE);
                }

                Glide.with(this)
                        .load("http://photo-host.example/voting/upload/photo/" + imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                if (photoViewAttacher != null) photoViewAttacher.cleanup();
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10);

                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .into(imgview);
                break;
            case R.id.next:
                // Stepping forward from the last index wraps to 0.
                position++;
                if (position>imageList.size()-1){
                    position = 0;
                }
                cnt.setText((position + 1) + " / " + imageList.size());
                fav_cnt.setText(String.valueOf(cntList.get(position))+" like");
                if(myfavList.get(position)>0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }
                if(deviceList.get(position).equals(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))){
                    del.setVisibility(View.VISIBLE);
                }else{
                    del.setVisibility(View.GONE);
                }
                Glide.with(this)
                        .load("http://photo-host.example/voting/upload/photo/" + imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                if (photoViewAttacher != null) photoViewAttacher.cleanup();
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10);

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
