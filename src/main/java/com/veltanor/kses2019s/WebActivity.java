/*
 * Shows a server page in a WebView with the device's Android ID appended as a deviceid query
 * parameter, and intercepts certain link URLs to run native actions: going back, opening PDF and
 * Word files, adding or removing alarms, and opening sub pages in WebPopupActivity. For session
 * glance pages it also requests display settings over HTTP and builds the coloured top menu, an
 * optional bottom bar and a row of day tabs from the JSON reply. Every bottom button and day tab
 * starts a fresh WebActivity and finishes the current one, so these screens replace each other
 * instead of stacking. The launching intent must carry a "page" extra.
 */
package com.veltanor.kses2019s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.module.Alarm;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity implements View.OnClickListener {
    M2WebView webview;
    ImageView back, voting;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Views from the layout; day_type1 and day_type2 stay hidden until the settings reply picks
     * one of them, and bottom_layout stays hidden unless the reply enables the bottom bar.
     */
    LinearLayout side_menu, bottom_layout, top_menu, menu, glance_overlay, days, day_type1, day_type2;
    /**
     * Query suffix holding the device ID; it starts with "&" or "?" depending on whether the page
     * URL already has a query string.
     */
    String add_parm;
    String device;
    TextView top_menu_txt, month;

    /**
     * Set from the settings reply: 1 builds a row of text tabs, 2 builds a row of weekday and date
     * cells, and any other value shows neither.
     */
    int day_type = 0;
    /**
     * Set from the settings reply: 1 builds three bottom buttons, 2 builds four, and any other
     * value leaves the bottom bar hidden.
     */
    int bottom_menu = 0;
    /**
     * Taken from the "tab" extra with a default of 0, and sent to the settings request as its tab
     * parameter.
     */
    int tab = 0;
    /**
     * True only when the page URL contains "session/glance"; it decides whether the settings
     * request runs at all.
     */
    boolean glance = false;
    /**
     * Controls whether the glance overlay is shown; it defaults to true, and day tabs relaunch
     * this screen with false so the overlay appears only on first entry.
     */
    boolean popup = true;

    BottomMenu bottom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Turns off window animations; together with overridePendingTransition(0, 0) after each
        // startActivity, screen swaps happen without visible transitions.
        getWindow().setWindowAnimations(0);


        bottom = (BottomMenu)findViewById(R.id.bottom);
        bottom.setting(this);

        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);
        editor = prefs.edit();

        webview = (M2WebView)findViewById(R.id.webview);
        webview.Setting(this);
        side_menu = (LinearLayout)findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);
        glance_overlay = (LinearLayout)findViewById(R.id.glance_overlay);
        // The overlay hides itself on the first touch, and returning false leaves the touch
        // unconsumed, so it still reaches whatever lies beneath.
        glance_overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                glance_overlay.setVisibility(View.GONE);
                return false;
            }
        });

        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Intent intent = getIntent();
        // For example, a page of "list.php?code=X" gets "&deviceid=<id>", while a page with no "?"
        // gets "?deviceid=<id>".
        if(intent.getStringExtra("page").contains("?")) add_parm = "&deviceid=" + device;
        else add_parm = "?deviceid=" + device;

        Log.d("devlog", intent.getStringExtra("page"));


        bottom_layout = (LinearLayout)findViewById(R.id.bottom_layout);
        top_menu = (LinearLayout)findViewById(R.id.top_menu);
        days = (LinearLayout)findViewById(R.id.days);
        top_menu_txt = (TextView)findViewById(R.id.top_menu_txt);
        month = (TextView)findViewById(R.id.month);
        day_type1 = (LinearLayout)findViewById(R.id.day_type1);
        day_type2 = (LinearLayout)findViewById(R.id.day_type2);

        tab = intent.getIntExtra("tab", 0);
        if(intent.getStringExtra("page").contains("session/glance")) glance = true;
        popup = intent.getBooleanExtra("popup", true);

        // The page is loaded with the device ID suffix added; sub pages opened later in
        // WebPopupActivity get no such suffix.
        webview.loadUrl(intent.getStringExtra("page") + add_parm);

        webview.setWebViewClient(new WebViewClient()
        {
            // Returning true means the activity handled the URL and the WebView does not load it;
            // false lets the WebView load it. The checks run in order and the first match wins.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.d("devlog", url);
                // A back.php link acts as an in-page back button: it steps back through WebView
                // history, or closes the activity when there is no history left.
                if(url.contains("back.php")){
                    if(webview != null && webview.canGoBack())
                    {
                        webview.goBack();
                    }
                    else{
                        finish();
                    }

                    return true;
                }

                // The match uses endsWith, so a URL with a query string after the extension is not
                // treated as a PDF and loads in the WebView instead.
                if(url.endsWith(".pdf")) {
                    new PDF(WebActivity.this, url);
                    return true;
                }
                if (url.endsWith(".doc") || url.endsWith(".docx")) {
                    // Word files are shown through the Google Docs viewer, with the document
                    // address URL-encoded as its url parameter and loaded in this same WebView.
                    webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + android.net.Uri.encode(url));
                    return true;
                }

                // Any URL containing glance.php is loaded in place before the alarm checks;
                // glance_sub.php does not match here because it lacks the exact "glance.php" text.
                if(url.contains("glance.php")){
                    return false;
                }

                if(url.contains("add_alarm.php"))
                {
                    // Parameters are read by position, not by name: piece 0 must be the id, 1 the
                    // day, 2 the time range and 3 the message. For
                    // "...add_alarm.php?id=7&day=35&time=09:05-10:00&msg=Hi" this gives id "7",
                    // day "35", time "09:05" and msg "Hi".
                    String[] params = url.split("&");
                    String id = params[0].split("=")[1];

                    String day = params[1].split("=")[1];
                    // Day values map as "35" to 29 and "36" to 30; any other value keeps the
                    // default of 29.
                    int day_i = 29;

                    // Only the start of a range such as "09:05-10:00" is kept.
                    String time = params[2].split("=")[1].split("-")[0];
                    String msg = params[3].split("=")[1];

                    Alarm alarm = new Alarm(WebActivity.this);

                    try
                    {
                        if(day.equals("35")) day_i = 29;
                        else if(day.equals("36")) day_i = 30;

                        // The alarm is set ten minutes before the start time, borrowing an hour
                        // when the minutes are under 10: 09:05 becomes hour 8, minute 55, and
                        // 09:30 becomes hour 9, minute 20. Year and month are fixed literals, and
                        // the message is URL-decoded as UTF-8.
                        if(Integer.parseInt(time.split(":")[1]) < 10)
                            alarm.InsertAlarm(2019, 2, day_i, Integer.parseInt(time.split(":")[0]) - 1, Integer.parseInt(time.split(":")[1]) + 50, Integer.parseInt(id), URLDecoder.decode(msg, "UTF-8"));
                        else
                            alarm.InsertAlarm(2019, 2, day_i, Integer.parseInt(time.split(":")[0]), Integer.parseInt(time.split(":")[1]) - 10, Integer.parseInt(id), URLDecoder.decode(msg, "UTF-8"));

                        // Only reached when decoding succeeds; an UnsupportedEncodingException
                        // skips the toast and is only logged.
                        Toast.makeText(WebActivity.this, "Add Alarm", Toast.LENGTH_SHORT).show();

                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    return true;
                }

                // The first parameter's value is used as the alarm id, the same id that
                // add_alarm.php passes to InsertAlarm.
                if(url.contains("remove_alarm.php"))
                {
                    Alarm alarm = new Alarm(WebActivity.this);
                    String[] params = url.split("&");
                    String id = params[0].split("=")[1];

                    alarm.DelAlarm(Integer.parseInt(id));
                    return true;
                }

                // This opens the sub page in WebPopupActivity.
                if(url.contains("glance_sub.php"))
                {
                    // The URL is passed unchanged, and this activity is not finished, so closing
                    // the popup returns to this page.
                    Intent i = new Intent(WebActivity.this, WebPopupActivity.class);
                    i.putExtra("page", url);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    return true;
                }

                // Every other URL loads in the WebView as normal navigation.
                return false;





            }


            @Override
            public void onPageFinished(WebView view, String url)
            {
                if(url.contains(Global.URL))
                {

                }
            }



        });

        // The task is built for every page but executed only for glance pages. The reply is JSON
        // whose colour values are hex strings without the leading "#"; a missing key or malformed
        // JSON throws JSONException, which is logged, and any views already set up before that
        // point stay as they are.
        HttpAsyncTask task = new HttpAsyncTask(WebActivity.this, new HttpInterface() {
            @Override
            public void onResult(String result){
                try {
                    JSONObject json = new JSONObject(result);

                    top_menu.setBackgroundColor(Color.parseColor("#" + json.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#" + json.getString("session_topmenu_font")));
                    top_menu.setVisibility(View.VISIBLE);

                    month.setText(json.getString("mon"));
                    day_type = json.getInt("day_type");
                    bottom_menu = json.getInt("bottom_menu");

                    // One weighted LayoutParams object is shared by all bottom buttons, so they
                    // split the width equally, with a 1 px left margin acting as a separator.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(1, 0, 0, 0);

                    if(bottom_menu == 1 || bottom_menu == 2) // 하단 메뉴 사용하면
                    {
                        bottom_layout.setVisibility(View.VISIBLE); // 보이게.

                        // The bottom buttons differ only in image and target: the list page with
                        // tab -1, with no tab, with tab -2 and, for the fourth, tab -5. Each one
                        // starts a new WebActivity and finishes this one.
                        ImageView img1 = new ImageView(getApplicationContext());
                        bottom_layout.addView(img1);
                        img1.setLayoutParams(params);
                        img1.setImageResource(R.drawable.bottom_menu01);
                        img1.setBackgroundColor(Color.parseColor("#45455c"));
                        img1.setPadding(50, 5, 50, 5);
                        img1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://app-host.example/voting/php/session/list.php?code=" + Global.CODE + "&tab=-1");
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                        ImageView img2 = new ImageView(getApplicationContext());
                        bottom_layout.addView(img2);
                        img2.setLayoutParams(params);
                        img2.setImageResource(R.drawable.bottom_menu02);
                        img2.setBackgroundColor(Color.parseColor("#45455c"));
                        img2.setPadding(50, 5, 50, 5);
                        img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://app-host.example/voting/php/session/list.php?code=" + Global.CODE);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                        ImageView img3 = new ImageView(getApplicationContext());
                        bottom_layout.addView(img3);
                        img3.setLayoutParams(params);
                        img3.setImageResource(R.drawable.bottom_menu03);
                        img3.setBackgroundColor(Color.parseColor("#45455c"));
                        img3.setPadding(50, 5, 50, 5);
                        img3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://app-host.example/voting/php/session/list.php?code=" + Global.CODE + "&tab=-2");
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });

                        // The fourth button is added only for bottom_menu 2 and reuses the image
                        // of the second button.
                        if(bottom_menu == 2)
                        {
                            ImageView img4 = new ImageView(getApplicationContext());
                            bottom_layout.addView(img4);
                            img4.setLayoutParams(params);
                            img4.setImageResource(R.drawable.bottom_menu02);
                            img4.setBackgroundColor(Color.parseColor("#45455c"));
                            img4.setPadding(50, 5, 50, 5);
                            img4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                    intent.putExtra("page", "http://app-host.example/voting/php/session/list.php?code=" + Global.CODE + "&tab=-5");
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                            });
                        }

                    }

                    // The "day" field holds a JSON array encoded as a string, so it is parsed a
                    // second time; each entry carries a tab number plus either a name (type 1) or
                    // a week label and day number (type 2).
                    JSONArray day_info = new JSONArray(json.getString("day"));

                    if(day_type == 1)
                    {
                        day_type1.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, 1);

                        // Type 1 creates one equally weighted text tab per entry, and the entry
                        // whose tab equals the reply's top-level "tab" gets the menu_font_on and
                        // menu_bg_on colours.
                        for(int i=0; i < day_info.length(); i++)
                        {
                            TextView day = new TextView(getApplicationContext());
                            day_type1.addView(day);
                            day.setLayoutParams(params1);
                            day.setTextSize(16);

                            if(day_info.getJSONObject(i).getInt("tab") == json.getInt("tab")) // 선택된 탭
                            {
                                day.setTextColor(Color.parseColor("#" + json.getString("menu_font_on")));
                                day.setBackgroundColor(Color.parseColor("#" + json.getString("menu_bg_on")));
                            }
                            else
                            {
                                day.setTextColor(Color.parseColor("#" + json.getString("menu_font")));
                                day.setBackgroundColor(Color.parseColor("#" + json.getString("menu_bg")));
                            }

                            day.setText(day_info.getJSONObject(i).getString("name"));
                            day.setGravity(Gravity.CENTER);

                            // The index is captured for the listener, which reads day_info again
                            // when clicked. It reopens the glance page for that tab with popup
                            // false, so the overlay is not shown again.
                            final int finalI = i;
                            day.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                    try {
                                        intent.putExtra("tab", day_info.getJSONObject(finalI).getInt("tab"));
                                        intent.putExtra("page", "http://app-host.example/voting/php/session/glance.php?code=" + Global.CODE + "&tab=" + day_info.getJSONObject(finalI).getInt("tab"));
                                        intent.putExtra("popup", false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                            });

                        }


                    }
                    else if(day_type == 2)
                    {
                        day_type2.setVisibility(View.VISIBLE);

                        // Type 2 builds one 40x42 dp vertical cell per entry: a bold weekday label
                        // above a 25 dp circle image with the day number drawn on top of it in a
                        // FrameLayout.
                        for(int i=0; i < day_info.length(); i++)
                        {
                            int finalI = i;
                            LinearLayout day = new LinearLayout(getApplicationContext());
                            days.addView(day);
                            // getLayoutParams is only safe after addView, because the parent
                            // assigns default layout params on add; before that the call would
                            // return null.
                            day.getLayoutParams().width = dpToPx(40);
                            day.getLayoutParams().height = dpToPx(42);
                            day.setGravity(Gravity.CENTER);
                            day.setOrientation(LinearLayout.VERTICAL);

                            TextView week = new TextView(getApplicationContext());
                            day.addView(week);
                            week.setGravity(Gravity.CENTER);
                            week.setTextSize(10);
                            week.setText(day_info.getJSONObject(i).getString("week"));
                            week.setTypeface(null, Typeface.BOLD);
                            week.setTextColor(Color.parseColor("#282828"));

                            FrameLayout mon_lay = new FrameLayout(getApplicationContext());
                            day.addView(mon_lay);
                            mon_lay.getLayoutParams().width = dpToPx(25);

                            mon_lay.setPadding(0,5,0,0);

                            ImageView cir = new ImageView(getApplicationContext());
                            mon_lay.addView(cir);
                            cir.getLayoutParams().width = dpToPx(25);
                            cir.getLayoutParams().height = dpToPx(25);
                            cir.setImageResource(R.drawable.cir);
                            cir.setColorFilter(Color.parseColor("#e3e5ec"));

                            TextView day_txt = new TextView(getApplicationContext());
                            mon_lay.addView(day_txt);
                            day_txt.getLayoutParams().width = dpToPx(25);
                            day_txt.getLayoutParams().height = dpToPx(25);
                            day_txt.setGravity(Gravity.CENTER);
                            day_txt.setTextSize(13);
                            day_txt.setText(day_info.getJSONObject(i).getString("day"));

                            // An entry with tab -1 is drawn in grey and gets no click listener;
                            // every other entry is bold and clickable, and the selected one gets
                            // white text on a circle tinted with session_day_bg.
                            if(day_info.getJSONObject(i).getInt("tab") == -1)
                            {
                                day_txt.setTextColor(Color.parseColor("#9fa1a9"));
                            }
                            else
                            {
                                day.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                        try {
                                            intent.putExtra("page", "http://app-host.example/voting/php/session/glance.php?code=" + Global.CODE + "&tab=" + day_info.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("tab", day_info.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("popup", false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                });

                                day_txt.setTypeface(null, Typeface.BOLD);

                                if(day_info.getJSONObject(i).getInt("tab") == json.getInt("tab")) // 선택된 탭
                                {
                                    day_txt.setTextColor(Color.parseColor("#ffffff"));
                                    cir.setColorFilter(Color.parseColor("#" + json.getString("session_day_bg")));
                                }
                                else
                                {
                                    day_txt.setTextColor(Color.parseColor("#282828"));
                                }


                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        });

        // The settings request sends the current tab and Global.CODE; the overlay is shown
        // alongside it unless the launching intent passed popup false.
        if(glance)
        {
            task.execute(new HttpParam("url","http://app-host.example/voting/php/session/get_set.php"), new HttpParam("tab",tab + ""), new HttpParam("code",Global.CODE));

            if(popup) glance_overlay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Multiplies by screen density and truncates toward zero; for example, 25 dp at density 1.5
     * gives 37.5, returned as 37.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    //백버튼 입력시 이벤트처리
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key first steps back through WebView history, and only when there is none does
        // default handling close the activity.
        if(webview != null && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack())
        {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The side menu opens SideMenuActivity without finishing this one; the back button behaves the
     * same as a back.php link.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.side_menu: {
                Intent intent = new Intent(WebActivity.this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.back:{
                if(webview != null && webview.canGoBack())
                {
                    webview.goBack();
                }
                else{
                    finish();
                }
                break;
            }
        }
    }
}
