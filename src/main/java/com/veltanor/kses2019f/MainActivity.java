/*
 * Home screen of the event app. It wires the side menu, memo, notice and glance buttons, runs a
 * permission check and refreshes the stored "sid" value from the server on creation. On each
 * resume it requests the booth banner list and a new-post flag, and both responses reach the views
 * through the handle Handler as messages 1 and 4. Message 1 rebuilds a horizontal banner strip and
 * starts a thread that posts message 3 every 20 ms to scroll it. isFinish, set true in onResume
 * and false in onPause, gates both the rebuild and that thread.
 */
package com.veltanor.kses2019f;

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
    LinearLayout side_menu, memo, notice;
    BottomMenu bottom;
    TextView glance;
    ImageView now_icon;
    SharedPreferences prefs;
    HorizontalScrollView banner;
    LinearLayout banner2;
    Display display;
    int view_width;
    /**
     * onPause clears this flag to end the scroll loop and to ignore banner lists that arrive while
     * the screen is paused.
     */
    boolean isFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fall2019_activity_main);
        // Zero disables the window enter and exit animations for this activity.
        getWindow().setWindowAnimations(0);

        bottom = (BottomMenu) findViewById(R.id.bottom);
        bottom.setting(this);

        MyAbsoluteLayout absolute = (MyAbsoluteLayout) findViewById(R.id.body);
        absolute.setting(this);

        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);

        side_menu = (LinearLayout) findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);

        memo = (LinearLayout) findViewById(R.id.memo);
        memo.setOnClickListener(this);

        notice = (LinearLayout) findViewById(R.id.notice);
        notice.setOnClickListener(this);

        glance = (TextView) findViewById(R.id.glance);
        glance.setOnClickListener(this);

        now_icon = (ImageView) findViewById(R.id.now_icon);

        banner =(HorizontalScrollView) findViewById(R.id.banner);

        banner2 = (LinearLayout) findViewById(R.id.banner2);
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Check c = new Check(this);
        c.PermissionCheck();


        HttpInterface http = new HttpInterface() {
            @Override
            public void onResult(String json) {
                // Stores the raw response body under "sid", the same preference key IntroActivity
                // writes, so this response replaces the earlier value.
                Log.d("appdev", json);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sid", json);
                editor.commit();
            }
        };

        HttpAsyncTask task = new HttpAsyncTask(this, http);
        task.execute(new HttpParam("url",Global.EZVURL + "php/get_token_sid.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
        );

    }
    @Override
    protected void onPause() {
        super.onPause();
        isFinish = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        isFinish = true;

        // Requested on every resume, so returning to the screen rebuilds the banners from fresh
        // data.
        HttpInterface banner_http = new HttpInterface() {
            @Override
            public void onResult(String json) {
                Message msg = Message.obtain();
                msg.obj = json;
                msg.what = 1;
                // Results are routed through handle, so view changes happen in handleMessage on
                // the main-thread looper the Handler was created on. Code 1 carries the banner
                // list and code 4 the new-post flag.
                handle.sendMessage(msg);
            }
        };

        HttpAsyncTask banner_task = new HttpAsyncTask(this, banner_http);
        banner_task.execute(new HttpParam("url",Global.EZVURL + "php/booth/get_list.php?code=" + Global.CODE));

        HttpInterface new_http = new HttpInterface() {
            @Override
            public void onResult(String json) {
                Message msg = Message.obtain();
                msg.obj = json;
                msg.what = 4;
                handle.sendMessage(msg);
            }
        };

        HttpAsyncTask new_task = new HttpAsyncTask(this, new_http);
        new_task.execute(new HttpParam("url",Global.EZVURL + "php/bbs/new_chk.php?code=" + Global.CODE));
    }

    public final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isFinish) {
                    try {
                        // Clearing the old views and resetting the scroll first keeps repeated
                        // resumes from stacking extra banner copies.
                        banner2.removeAllViews();
                        banner.scrollTo(0, 0);
                        // A body that is not a JSON array throws JSONException, which is only
                        // printed. The scroll thread below still starts.
                        JSONArray list = new JSONArray((String) msg.obj);

                        // the banner list is added twice so the scroll can wrap around
                        for (int i = 0; i < list.length(); i++) {
                            ImageView v = new ImageView(getApplicationContext());
                            banner2.addView(v);

                            // Sizes scale with display width against a 1080-pixel design. On a
                            // 720-pixel-wide display this gives 360*720/1080 = 240 by 120*720/1080
                            // = 80 pixels. Multiplying before dividing keeps integer rounding
                            // small.
                            v.getLayoutParams().width = 360 * display.getWidth() / 1080;
                            v.getLayoutParams().height = 120 * display.getWidth() / 1080;

                            final String link_url = list.getJSONObject(i).getString("linkurl");
                            Log.d("appdev", "link_url : " + link_url);

                            // SOURCE caches the original download on disk, and the thumbnail call
                            // shows a low-resolution preview while the full image loads.
                            Glide.with(MainActivity.this)
                                    .load(list.getJSONObject(i).getString("image"))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .thumbnail(0.1F) //10%
                                    .into(v);

                            // Only links containing "http" get a click listener, which opens the
                            // URL with ACTION_VIEW in whatever app handles it.
                            if (link_url != null && link_url != "" && link_url.contains("http")) {
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                        // The second copy follows the first directly, so when the scroll jumps
                        // back to 0 the visible content looks the same and the loop appears
                        // continuous.
                        for (int i = 0; i < list.length(); i++) {
                            ImageView v = new ImageView(getApplicationContext());
                            banner2.addView(v);

                            v.getLayoutParams().width = 360 * display.getWidth() / 1080;
                            v.getLayoutParams().height = 120 * display.getWidth() / 1080;

                            final String link_url = list.getJSONObject(i).getString("linkurl");

                            Glide.with(MainActivity.this)
                                    .load(list.getJSONObject(i).getString("image"))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .thumbnail(0.1F) //10%
                                    .into(v);

                            if (link_url != null && link_url != "" && link_url.contains("http")) {
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                        // Width in pixels of one copy of the list, since 120 * 3 = 360 is one
                        // banner's width. For example, 4 banners on a 1080-pixel display give 4 *
                        // 360 = 1440.
                        view_width = list.length() * 120 * 3 * display.getWidth() / 1080;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A thread is started for each banner message handled while resumed. It posts
                    // a scroll tick every 20 ms until onPause clears isFinish.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            while (isFinish) {
                                try {
                                    // An interruption is ignored. The loop stops only through
                                    // isFinish.
                                    Thread.sleep(20);
                                } catch (InterruptedException ex) {
                                }

                                Message msg = Message.obtain();
                                msg.what = 3;
                                handle.sendMessage(msg);
                            }
                        }
                    };
                    thread.start();
                }
            }else if(msg.what == 3){
                    // Once the strip has scrolled past one copy, it jumps back to the start, where
                    // the second copy's identical content was showing. At 2 pixels per 20 ms tick
                    // the strip moves about 100 pixels per second.
                    if(view_width < banner.getScrollX()) {
                        banner.scrollTo(0,0);
                    }
                    banner.scrollBy(2, 0);
            }else if (msg.what == 4){
                // Any body other than exactly "Y" hides the new-post icon, including an empty one.
                if (((String) msg.obj).equals("Y")){
                    now_icon.setVisibility(View.VISIBLE);
                }else{
                    now_icon.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent i;
        // Each destination is launched with CLEAR_TOP. Notice and glance load server pages in
        // WebActivity, passed through the "page" extra with the event code in the query string.
        switch (v.getId()) {
            case R.id.side_menu:
                i = new Intent(this, SideMenuActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.notice:
                i = new Intent(this, WebActivity.class);
                i.putExtra("page", Global.EZVURL + "php/bbs/list.php?code=" + Global.CODE);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.memo:
                i = new Intent(this, Memo.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.glance:
                i = new Intent(this, WebActivity.class);
                i.putExtra("page", Global.EZVURL + "php/session/glance.php?code=" + Global.CODE);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            default:
                break;
        }
    }
}
