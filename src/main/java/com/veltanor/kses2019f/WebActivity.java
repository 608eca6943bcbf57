/*
 * Shows a conference web page in an M2WebView and surrounds it with native navigation built from a
 * settings response. onCreate reads the page URL from the launching Intent, appends the device's
 * Android ID as a query parameter, loads it, and installs a WebViewClient that turns certain links
 * (back, PDF, Word documents, alarm add and remove, glance sub-pages, questions) into native
 * actions. For glance pages it also posts to a settings endpoint; the callback colours the top
 * bar, builds an optional bottom menu and a row of day tabs, and each of their clicks relaunches
 * this activity with another page and finishes the current one. The back key, the back button and
 * web back links share one rule: step back in web history, otherwise close.
 */
package com.veltanor.kses2019f;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.kses2019s.R;
import com.veltanor.module.Alarm;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;
import com.veltanor.voting.Question;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity implements View.OnClickListener{

    M2WebView webview;
    LinearLayout top_menu,days,day_type1,day_type2,menu;
    LinearLayout bottom_layout,glance_overlay,side_menu,content_top;
    TextView top_menu_txt,month;

    /**
     * Query suffix carrying the device ID; it starts with & when the page URL already has a query
     * string and with ? otherwise, so it can be appended directly to the URL.
     */
    String add_parm;
    String device;
    BottomMenu bottom;
    ImageView voting;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Day selector layout from the settings response: 1 shows a row of text tabs, 2 shows a
     * calendar-style strip, and any other value shows neither.
     */
    int day_type = 0;
    /**
     * From the settings response: 1 adds three bottom buttons, 2 adds the same three plus a
     * fourth, and any other value leaves the bottom bar untouched.
     */
    int bottom_menu = 0;
    ImageView back;
    /**
     * Tab from the Intent (0 when absent), sent with the settings request; the response's own tab
     * value decides which day is highlighted.
     */
    int tab = 0;
    /**
     * Set when the page URL contains session/glance; only then are settings fetched and the
     * overlay considered.
     */
    boolean glance = false;
    /**
     * Whether the glance overlay is shown; day-tab relaunches pass false, so switching days does
     * not show it again.
     */
    boolean popup = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fall2019_activity_web);


        // Together with overridePendingTransition(0, 0) on every relaunch, this makes moving
        // between instances of this screen happen without animation.
        getWindow().setWindowAnimations(0);
        bottom = (BottomMenu)findViewById(R.id.bottom);
        bottom.setting(this);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        webview = (M2WebView)findViewById(R.id.webview);
        webview.Setting(this);

        side_menu = (LinearLayout)findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);
        glance_overlay = (LinearLayout)findViewById(R.id.glance_overlay);
        // Any touch hides the overlay; returning false leaves the event unconsumed.
        glance_overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                glance_overlay.setVisibility(View.GONE);
                return false;
            }
        });
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

        // Sent to the server as the deviceid query parameter on the initial page load.
        device = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Intent intent = getIntent();
        // For example a page ending in list.php?code=A gets &deviceid=..., while a page with no ?
        // gets ?deviceid=...; the page extra must be present, since contains is called on it
        // directly.
        if(intent.getStringExtra("page").contains("?")){
            add_parm="&deviceid="+device;
        }else{
            add_parm="?deviceid="+device;
        }

        Log.d("devtag",intent.getStringExtra("page"));
        bottom_layout = (LinearLayout)findViewById(R.id.bottom_layout);
        top_menu = (LinearLayout)findViewById(R.id.top_menu);
        days = (LinearLayout)findViewById(R.id.days);
        top_menu_txt = (TextView)findViewById(R.id.top_menu_txt);
        month = (TextView)findViewById(R.id.month);
        day_type1 = (LinearLayout)findViewById(R.id.day_type1);
        day_type2 = (LinearLayout)findViewById(R.id.day_type2);
        content_top = (LinearLayout)findViewById(R.id.fall2019_webview_top);
        content_top.setOnClickListener(this);


        tab = intent.getIntExtra("tab",0);

        if(intent.getStringExtra("page").contains("session/glance")){
            glance = true;
        }
        popup = intent.getBooleanExtra("popup",true);


        // The device parameter is added only to this first load; links the page follows later load
        // with whatever URL the page gives them.
        webview.loadUrl(intent.getStringExtra("page")+add_parm);

        //web이벤트 설정 관련
        webview.setWebViewClient(new WebViewClient()
        {
            // Returning true means the app handled the link and the WebView does not load it;
            // false lets the WebView navigate normally. The checks run in order, so a URL matching
            // several patterns takes the first matching branch.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("devtag",url);
                // A back.php link acts like the back button: step back in web history if possible,
                // otherwise close this screen.
                if(url.contains("back.php")){
                    if (webview != null && webview.canGoBack()) {
                        webview.goBack();
                    }else{
                        finish();
                    }
                    return true;
                }else if(url.endsWith(".pdf")) {
                    new PDF(WebActivity.this, url);
                    return true;
                }else if(url.endsWith(".doc")||url.endsWith(".docx")) {

                    // Word documents are shown through an external document viewer page, with the
                    // document URL encoded so its own query characters survive inside the viewer's
                    // url parameter.
                    webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + android.net.Uri.encode(url));
                    return true;
                } else if(!url.contains("glance.php")){
                    if(url.contains("add_alarm.php")){
                        // Expects the query to hold id, tag, time and title in that order, each
                        // written as name=value; the first piece still carries the path, so
                        // splitting it on = yields the id as long as the path itself has no =.
                        String[] tmp = url.split("&");
                        String alarm_id = tmp[0].split("=")[1];
                        String tag = tmp[1].split("=")[1];
                        // The time field is a range such as 09:30-10:00; only the start before the
                        // dash is kept.
                        String time = tmp[2].split("=")[1].split("-")[0];
                        String title = tmp[3].split("=")[1];


                        Alarm alarm = new Alarm(WebActivity.this);
                        try{
                            // Day argument for the alarm, chosen by tag: 35 gives 29, 36 gives 30,
                            // and any other tag keeps 29.
                            int add_day = 29;
                            if(tag.equals("35")){
                                add_day = 29;
                            }else if(tag.equals("36")){
                                add_day = 30;
                            }
                            // alarm goes off 10 minutes before the session starts
                            if(Integer.parseInt(time.split(":")[1])<10){
                                // The id from the link becomes the alarm's id, so remove_alarm.php
                                // can later cancel it by the same number; the title is URL-decoded
                                // as UTF-8 first.
                                alarm.InsertAlarm(2019,2,add_day,Integer.parseInt(time.split(":")[0])-1,Integer.parseInt(time.split(":")[1])+50,Integer.parseInt(alarm_id), URLDecoder.decode(title,"UTF-8"));
                            }else{
                                alarm.InsertAlarm(2019,2,add_day,Integer.parseInt(time.split(":")[0]),Integer.parseInt(time.split(":")[1])-10,Integer.parseInt(alarm_id), URLDecoder.decode(title,"UTF-8"));
                            }

                            Toast.makeText(WebActivity.this,"Add Alarm",Toast.LENGTH_SHORT).show();
                        }catch (UnsupportedEncodingException e){
                            e.printStackTrace();
                        }
                        return true;
                    }else if(url.contains("remove_alarm.php")){
                        // Only the first query field, the id, is read; it must match the id used
                        // when the alarm was added.
                        String[] tmp = url.split("&");
                        String alarm_id = tmp[0].split("=")[1];
                        Alarm alarm = new Alarm(WebActivity.this);
                        alarm.DelAlarm(Integer.parseInt(alarm_id));
                        return true;
                    }else if(url.contains("glance_sub.php")){
                        // The full glance_sub URL is opened in WebPopupActivity; CLEAR_TOP removes
                        // any activities above an existing popup instance in the task.
                        Intent intent = new Intent(WebActivity.this,WebPopupActivity.class);
                        intent.putExtra("page",url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        return true;
                    }else if(url.contains("app_question.php")){

                        // Everything after the first sid= becomes the sid extra, including any
                        // later parameters; without sid= the question screen starts with no sid
                        // extra.
                        String[] tmp = url.split("sid=");
                        Intent intent = new Intent(getApplicationContext(), Question.class);
                        if(tmp.length > 1) intent.putExtra("sid", tmp[1]);
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }

                return false;
            }

            // 페이지 로딩이 완료됬을 때
            @Override
            public void onPageFinished(WebView view, String url) {

                if(url.contains(Global.URL)){

                }else{

                }
            }

        });

        // Runs with the settings response, which must be JSON holding the keys read below; a
        // missing key or bad JSON throws JSONException, which stops the remaining setup while
        // keeping whatever was already applied.
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String response) {
                JSONObject data = null;

                try {
                    data = new JSONObject(response);
                    // Colours arrive as hex digits without the leading #, so it is added before
                    // parsing.
                    top_menu.setBackgroundColor(Color.parseColor("#"+data.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#"+data.getString("session_topmenu_font")));
                    top_menu.setVisibility(View.VISIBLE);
                    month.setText(data.getString("mon"));
                    day_type = data.getInt("day_type");
                    bottom_menu = data.getInt("bottom_menu");
                    // One LayoutParams instance is shared by every bottom button: weight 1 splits
                    // the bar evenly, and the 1 px left margin leaves a thin gap between
                    // neighbours.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT,1);
                    param.setMargins(1,0,0,0);
                    if(bottom_menu == 1 || bottom_menu == 2){
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView img = new ImageView(getApplicationContext());
                        bottom_layout.addView(img);
                        img.setLayoutParams(param);
                        img.setImageResource(R.drawable.bottom_menu01);
                        img.setBackgroundColor(Color.parseColor("#45455c"));
                        img.setPadding(50,5,50,5);
                        // Each bottom button relaunches this activity on the session list with a
                        // different tab value (-1, none, -2, and -5 for the fourth) and finishes
                        // the current one, so the back stack does not grow.
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WebActivity.this,WebActivity.class);
                                intent.putExtra("page","http://conference.example/voting/php/session/list.php?code="+Global.CODE+"&tab=-1");
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });

                        ImageView img2 = new ImageView(getApplicationContext());
                        bottom_layout.addView(img2);
                        img2.setLayoutParams(param);
                        img2.setImageResource(R.drawable.bottom_menu02);
                        img2.setBackgroundColor(Color.parseColor("#45455c"));
                        img2.setPadding(50,5,50,5);
                        img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WebActivity.this,WebActivity.class);
                                intent.putExtra("page","http://conference.example/voting/php/session/list.php?code="+Global.CODE);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });

                        ImageView img3 = new ImageView(getApplicationContext());
                        bottom_layout.addView(img3);
                        img3.setLayoutParams(param);
                        img3.setImageResource(R.drawable.bottom_menu03);
                        img3.setBackgroundColor(Color.parseColor("#45455c"));
                        img3.setPadding(50,5,50,5);
                        img3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WebActivity.this,WebActivity.class);
                                intent.putExtra("page","http://conference.example/voting/php/session/list.php?code="+Global.CODE+"&tab=-2");
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                        // Mode 2 only: the fourth button reuses the second button's image but
                        // opens tab -5.
                        if(bottom_menu == 2){
                            ImageView img4 = new ImageView(getApplicationContext());
                            bottom_layout.addView(img4);
                            img4.setLayoutParams(param);
                            img4.setImageResource(R.drawable.bottom_menu02);
                            img4.setBackgroundColor(Color.parseColor("#45455c"));
                            img4.setPadding(50,5,50,5);
                            img4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(WebActivity.this,WebActivity.class);
                                    intent.putExtra("page","http://conference.example/voting/php/session/list.php?code="+Global.CODE+"&tab=-5");
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                            });
                        }
                    }

                    // The day field holds a JSON array encoded as a string, so it is parsed a
                    // second time; entries need tab and name for type 1, and week, day and tab for
                    // type 2.
                    final JSONArray info = new JSONArray(data.getString("day"));

                    if(day_type == 1){
                        day_type1.setVisibility(View.VISIBLE);
                        // Weight 1 gives each day tab an equal share of the row's width.
                        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT,1);
                        for(int i=0;i<info.length();i++){
                            TextView txt = new TextView(getApplicationContext());
                            day_type1.addView(txt);
                            txt.setLayoutParams(param2);
                            txt.setTextSize(16);
                            // The entry whose tab equals the response's tab gets the on colours;
                            // every other entry gets the normal colours.
                            if(info.getJSONObject(i).getInt("tab")==data.getInt("tab")){
                                txt.setTextColor(Color.parseColor("#"+data.getString("menu_font_on")));
                                txt.setBackgroundColor(Color.parseColor("#"+data.getString("menu_bg_on")));
                            }else{
                                txt.setTextColor(Color.parseColor("#"+data.getString("menu_font")));
                                txt.setBackgroundColor(Color.parseColor("#"+data.getString("menu_bg")));
                            }
                            txt.setText(info.getJSONObject(i).getString("name"));
                            txt.setGravity(Gravity.CENTER);
                            // The loop index is copied into a final variable so the click listener
                            // can read this entry's tab again when it is tapped.
                            final int finalI = i;
                            txt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the glance page for the tapped tab with popup false
                                    // and finishes the current screen, so only one instance stays
                                    // on the stack.
                                    Intent intent = new Intent(WebActivity.this,WebActivity.class);

                                    try {
                                        intent.putExtra("tab",info.getJSONObject(finalI).getInt("tab"));
                                        intent.putExtra("page","http://conference.example/voting/php/session/glance.php?code="+Global.CODE+"&tab="+info.getJSONObject(finalI).getInt("tab"));
                                        intent.putExtra("popup",false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                            });


                        }
                    }else if(day_type == 2){
                        day_type2.setVisibility(View.VISIBLE);


                        for(int i=0;i<info.length();i++){

                            // Each day becomes a 40 x 42 dp column holding a weekday label above a
                            // 25 dp circle, with the day number drawn over the circle inside a
                            // FrameLayout.
                            LinearLayout linear = new LinearLayout(getApplicationContext());
                            days.addView(linear);
                            // Each view is added to its parent before it is sized, so
                            // getLayoutParams() returns the parent's default params instead of
                            // null.
                            linear.getLayoutParams().width = dpToPx(40);
                            linear.getLayoutParams().height= dpToPx(42);
                            linear.setGravity(Gravity.CENTER);
                            linear.setOrientation(LinearLayout.VERTICAL);
                            TextView txt1 = new TextView(getApplicationContext());
                            linear.addView(txt1);
                            txt1.setGravity(Gravity.CENTER);
                            txt1.setTextSize(10);
                            txt1.setText(info.getJSONObject(i).getString("week"));
                            txt1.setTypeface(null, Typeface.BOLD);
                            txt1.setTextColor(Color.parseColor("#282828"));
                            FrameLayout frame = new FrameLayout(getApplicationContext());
                            linear.addView(frame);
                            frame.getLayoutParams().width= dpToPx(25);
                            frame.setPadding(0,5,0,0);
                            ImageView img = new ImageView(getApplicationContext());
                            frame.addView(img);
                            img.getLayoutParams().width = dpToPx(25);
                            img.getLayoutParams().height= dpToPx(25);
                            img.setImageResource(R.drawable.cir);
                            // Circles start light grey; only the active day is tinted below.
                            img.setColorFilter(Color.parseColor("#e3e5ec"));
                            TextView txt2 = new TextView(getApplicationContext());
                            frame.addView(txt2);
                            txt2.getLayoutParams().width = dpToPx(25);
                            txt2.getLayoutParams().height= dpToPx(25);
                            txt2.setGravity(Gravity.CENTER);
                            txt2.setTextSize(13);
                            txt2.setText(info.getJSONObject(i).getString("day"));
                            // Entries with tab -1 get a grey number and no click listener; every
                            // other entry is clickable and bold.
                            if(info.getJSONObject(i).getInt("tab")==-1){
                                txt2.setTextColor(Color.parseColor("#9fa1a9"));
                            }else{

                                final int finalI = i;
                                // The whole column is the tap target, not just the number, and it
                                // opens that day's glance page with popup false.
                                linear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(WebActivity.this,WebActivity.class);
                                        try {
                                            intent.putExtra("page","http://conference.example/voting/php/session/glance.php?code="+Global.CODE+"&tab="+info.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("tab",info.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("popup",false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                });
                                txt2.setTypeface(null,Typeface.BOLD);
                                // The active day gets a white number on a circle tinted with
                                // session_day_bg; other clickable days keep the grey circle with
                                // dark text.
                                if(info.getJSONObject(i).getInt("tab")==data.getInt("tab")){
                                    txt2.setTextColor(Color.parseColor("#ffffff"));
                                    img.setColorFilter(Color.parseColor("#"+data.getString("session_day_bg")));
                                }else{
                                    txt2.setTextColor(Color.parseColor("#282828"));

                                }
                            }


                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The request is made only after the callback is registered, and only for glance pages, so
        // other pages never run the settings callback above.
        if(glance){
            task.execute(new HttpParam("url", "http://conference.example/voting/php/session/get_set.php"),
                    new HttpParam("tab",tab+""),
                    new HttpParam("code", Global.CODE));
            // The overlay appears at once, without waiting for the settings response.
            if(popup){
                glance_overlay.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Converts using the display density and truncates toward zero: 40 dp at density 2.0 gives 80
     * px, and 25 dp at density 1.5 gives 37.5, returned as 37.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * 뒤로가기 이벤트 컨트롤을 위한 웹관련 설정
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(webview!=null){
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
                webview.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fall2019_webview_top:
                Intent intent = new Intent(this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.side_menu:
                Intent intent1 = new Intent(this,SideMenuActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            // Same rule as back.php links: web history first, then close.
            case R.id.back:
                if (webview != null && webview.canGoBack()) {
                    webview.goBack();
                }else{
                    finish();
                }
                break;
        }
    }

}
