/*
 * Home screen of the event app. onCreate wires the click targets, checks permissions and requests
 * a fresh session id, which overwrites the "sid" stored by the intro. Each onResume fetches the
 * banner list and a new-post flag and hands both results to the handler as messages 1 and 4.
 * Message 1 rebuilds a doubled banner strip and starts a thread that posts message 3 every 20 ms,
 * and each message 3 scrolls the strip. The isFinish flag is true between onResume and onPause; it
 * gates both the rebuild and the scroll thread's loop.
 */
package com.veltanor.kses2020f;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltanor.kses2019s.R;
import com.veltanor.module.Check;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.voting.Memo;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity implements View.OnClickListener {
    HorizontalScrollView banner;
    LinearLayout banner2;
    LinearLayout notice;
    LinearLayout memo;
    LinearLayout side_menu;
    LinearLayout bannerParent;
    TextView glance;
    BottomMenu bottom;
    Display display;
    /**
     * Scroll offset at which the banner strip jumps back to the start; it equals the width of one
     * copy of the banners.
     */
    int view_width;
    ImageView now_icon;
    /**
     * True only while the activity is resumed; the scroll thread keeps looping on it and banner
     * results are ignored while it is false.
     */
    boolean isFinish = true;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fall2020_activity_main);
        getWindow().setWindowAnimations(0);

        bottom = findViewById(R.id.bottom);
        bottom.setting(this);

        MyAbsoluteLayout body = findViewById(R.id.body);
        body.setting(this);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        side_menu = (LinearLayout) findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);

        memo = (LinearLayout) findViewById(R.id.memo);
        memo.setOnClickListener(this);

        bannerParent = (LinearLayout)findViewById(R.id.bannerParent);


        notice = (LinearLayout) findViewById(R.id.notice);
        notice.setOnClickListener(this);

        glance = (TextView)findViewById(R.id.glance);
        glance.setOnClickListener(this);
        now_icon = (ImageView)findViewById(R.id.now_icon);

        banner = (HorizontalScrollView)findViewById(R.id.banner);
        banner2 = (LinearLayout)findViewById(R.id.banner2);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        display = wm.getDefaultDisplay();

        new Check(this).PermissionCheck();

        // Runs on every creation, so the sid from IntroActivity is replaced by the one this
        // request returns.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String str) {
                Log.d("appdebug", "sid received");

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sid", str);
                editor.commit();
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/get_token_sid.php"), new HttpParam("code", Global.CODE), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag stops the scroll thread at its next loop check and makes a banner
        // result that arrives while paused be skipped.
        isFinish = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the requests go out, so their results pass the isFinish check in the handler.
        isFinish = true;
        // Both results are passed to the handler as messages instead of touching views inside the
        // callback.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String str) {
                Message msg = Message.obtain();
                msg.obj = str;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/booth/get_list.php?code=" + Global.CODE));

        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String str) {
                Message msg = Message.obtain();
                msg.obj = str;
                msg.what = 4;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/bbs/new_chk.php?code=" + Global.CODE));
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the activity's
     * main thread, so all view updates below run there. Message 1 carries the banner JSON, 3 is a
     * scroll tick and 4 carries the new-post flag.
     */
    public final Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == 1 ) {
                if (isFinish) {
                    try {
                        // Emptying the strip and resetting the scroll keeps repeated resumes from
                        // stacking extra copies of the banners.
                        banner2.removeAllViews();
                        banner.scrollTo(0, 0);

                        JSONArray ja = new JSONArray(((String) msg.obj));
                        for (int i = 0; i < ja.length(); i++) {
                            ImageView iv = new ImageView(getApplicationContext());
                            banner2.addView(iv);
                            // Each image is one third of the display width and one ninth tall. On
                            // a 1080 px display that is 360 by 120; multiplying before dividing
                            // keeps the integer maths from truncating early.
                            iv.getLayoutParams().width = display.getWidth()*360/1080;
                            iv.getLayoutParams().height = display.getWidth()*120/1080;

                            // getString throws JSONException when "linkurl" is missing, which
                            // aborts the rest of the strip and skips to the catch below.
                            final String link_url = ja.getJSONObject(i).getString("linkurl");

                            Log.d("appdebug", "link_url : " + link_url);

                            // Glide shows a 10% thumbnail first and then the full image;
                            // DiskCacheStrategy.SOURCE caches the original downloaded data.
                            Glide.with(MainActivity.this)
                                    .load(ja.getJSONObject(i).getString("image"))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .thumbnail(0.1f)
                                    .into(iv);

                            // Only links containing "http" get a click handler; it opens the link
                            // through ACTION_VIEW in whatever app handles it.
                            if (link_url != null && link_url != "" && link_url.contains("http")) {
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                                        startActivity(intent);
                                    }
                                });
                            }
                        }

                        // The banners are added a second time so the auto-scroll can wrap around
                        for (int i = 0; i < ja.length(); i++) {
                            ImageView iv = new ImageView(getApplicationContext());
                            banner2.addView(iv);
                            iv.getLayoutParams().width = display.getWidth()*360/1080;
                            iv.getLayoutParams().height = display.getWidth()*120/1080;

                            final String link_url = ja.getJSONObject(i).getString("linkurl");

                            Glide.with(MainActivity.this)
                                    .load(ja.getJSONObject(i).getString("image"))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .thumbnail(0.1f)
                                    .into(iv);

                            if (link_url != null && link_url != "" && link_url.contains("http")) {
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                                        startActivity(intent);
                                    }
                                });
                            }
                        }

                        // This equals n image widths, one copy of the strip. For example, 3
                        // banners on a 1080 px display give 3*120*3*1080/1080 = 1080. The strip
                        // holds two copies, so past this offset the second copy sits at the left
                        // edge and jumping back to 0 shows nearly the same picture.
                        view_width = ja.length() * 120 * 3 * display.getWidth()/1080;

                    } catch (JSONException e) {
                        Log.d("size12=", "1_");
                        e.printStackTrace();
                    }

                    // The thread starts even when the JSON failed to parse, in which case it
                    // scrolls whatever the strip contains.
                    new Thread() {
                        public void run() {
                            // One tick per roughly 20 ms at 2 px each gives about 100 px per
                            // second; the loop ends once onPause clears isFinish.
                            while (isFinish) {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                }
                                Message msg2 = Message.obtain();
                                msg2.what = 3;
                                handle.sendMessage(msg2);
                            }
                        }
                    }.start();
                }
            }else if(msg.what == 3){
                // The wrap check runs before moving, so the offset can exceed view_width by at
                // most one step before resetting.
                if(view_width < banner.getScrollX()) banner.scrollTo(0,0);
                banner.scrollBy(2,0);
            }else if(msg.what == 4) {
                // Only the exact string "Y" shows the new-post icon; any other reply hides it and
                // frees its layout space.
                if (((String)msg.obj).equals("Y")) now_icon.setVisibility(View.VISIBLE);
                else now_icon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Each target starts its screen with FLAG_ACTIVITY_CLEAR_TOP, so if that activity is already
     * in the task, the activities above it are cleared instead of a duplicate piling up.
     * WebActivity receives the page address in the "page" extra.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.notice:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.putExtra("page", Global.EZVURL + "php/bbs/list.php?code=" + Global.CODE);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.glance:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.putExtra("page", Global.EZVURL + "php/session/glance.php?code=" + Global.CODE);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.side_menu:
                intent = new Intent(MainActivity.this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.memo:
                intent = new Intent(MainActivity.this, Memo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
