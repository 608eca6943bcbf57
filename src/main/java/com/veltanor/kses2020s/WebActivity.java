/*
 * Shows a conference web page in an M2WebView and turns some of its links into native actions.
 * onCreate reads the required "page" extra, adds the device's ANDROID_ID as a deviceid query
 * parameter, and loads the page. The WebViewClient then intercepts links for back, documents,
 * alarms, popups and questions. For a session glance page, an HttpAsyncTask fetches display
 * settings from get_set.php. Its callback builds the colored top bar, an optional bottom menu and
 * a day selector. Each of their buttons restarts this activity on another URL and finishes the
 * current one.
 */
package com.veltanor.kses2020s;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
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

/**
 * Acts as its own click listener; onClick dispatches on view id for the top bar, the side menu and
 * the back button.
 */
public class WebActivity extends Activity implements View.OnClickListener {
    M2WebView webview;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    BottomMenu bottom;
    LinearLayout side_menu;

    LinearLayout glance_overlay;
    ImageView back, voting;
    /**
     * Settings.Secure.ANDROID_ID of this device, sent to the server as deviceid with the first
     * page load.
     */
    String device;
    String add_parm;
    LinearLayout content_top, top_menu, days, day_type1, day_type2, menu, bottom_layout;
    TextView top_menu_txt, month;
    /**
     * Day selector style from get_set.php: 1 draws text tabs, 2 draws calendar cells, and any
     * other value draws nothing.
     */
    int day_type = 0;
    /**
     * "1" adds three bottom buttons and "2" adds four; any other value adds none and leaves
     * bottom_layout as it is.
     */
    String bottom_menu = "0";
    /**
     * Day tab passed in by the caller (0 if absent) and sent to get_set.php; each day entry's tab
     * is compared with the response's tab to highlight the current day.
     */
    int tab = 0;
    /**
     * Set when the page URL contains "session/glance"; only then are settings fetched and the
     * overlay possibly shown.
     */
    boolean glance = false;
    /**
     * Decides whether the glance overlay appears; the day buttons pass false so that switching
     * days does not show it again.
     */
    boolean popup = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spring2020_activity_web);
        // Turns off window animations, so restarting the activity from the menus shows no
        // transition.
        getWindow().setWindowAnimations(0);

        bottom = findViewById(R.id.bottom);
        bottom.setting(this);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();
        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);
        side_menu = findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);
        glance_overlay = findViewById(R.id.glance_overlay);
        glance_overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch hides the overlay; returning true consumes the touch.
                glance_overlay.setVisibility(View.GONE);
                return true;
            }
        });

        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = getIntent();

        // The "page" extra must be present, since it is dereferenced directly here and below. The
        // separator depends on an existing query: "list.php?code=A" gets "&deviceid=…", while
        // "list.php" gets "?deviceid=…".
        if(intent.getStringExtra("page").contains("?"))
            add_parm = "&deviceid="+device;
        else
            add_parm = "?deviceid="+device;

        Log.d("webdebug", intent.getStringExtra("page"));

        bottom_layout = findViewById(R.id.bottom_layout);
        top_menu = findViewById(R.id.top_menu);
        days = findViewById(R.id.days);
        top_menu_txt = findViewById(R.id.top_menu_txt);
        month = findViewById(R.id.month);
        day_type1 = findViewById(R.id.day_type1);
        day_type2 = findViewById(R.id.day_type2);

        content_top = findViewById(R.id.fall2019_webview_top);
        content_top.setOnClickListener(this);

        // Defaults to 0 when the caller sends no tab, as the bottom menu buttons do.
        tab = intent.getIntExtra("tab", 0);
        // The glance.php URLs built by the day buttons below also match, so switching days fetches
        // the settings again.
        if(intent.getStringExtra("page").contains("session/glance"))
            glance = true;

        // Defaults to true, so the overlay shows on a glance page unless the caller passes false.
        popup = intent.getBooleanExtra("popup", true);

        webview.loadUrl(intent.getStringExtra("page")+add_parm);

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL and false lets it load in
                // place. Checks run top to bottom, so a URL that matches several cases takes the
                // first matching branch.
                Log.d("webdebug", url);

                // A link to back.php works like the back button: it steps back in history, or
                // closes the activity when there is none.
                if (url.contains("back.php")) {
                    if(webview != null && webview.canGoBack())
                        webview.goBack();
                    else{
                        finish();
                    }

                    return true;
                } else if(url.endsWith(".pdf")){
                    new PDF(WebActivity.this, url);
                    return true;

                } else if(url.endsWith(".doc") || url.endsWith(".docx")){
                    // Word files are shown through the Google Docs viewer, with the original URL
                    // encoded as its url parameter.
                    webview.loadUrl("https://docs.google.com/gview?embedded=true&url="+android.net.Uri.encode(url));
                    return true;

                } else if(url.contains("glance.php")){
                    // Glance pages load in this same WebView.
                    return false;
                } else if(url.contains("add_alarm.php")){

                    try {
                        // Fields are read by position, taking the text after the first '=' in each
                        // '&'-separated segment: seminar id, day code, time range, then
                        // URL-encoded title. For example, in
                        // "…add_alarm.php?x=12&d=203&t=09:05-10:00&n=Opening", only the part of
                        // the time before the first '-' is kept, which is "09:05".
                        String[] items = url.split("&");

                        String seminar = items[0].split("=")[1];
                        String day = items[1].split("=")[1];
                        String time = items[2].split("=")[1].split("-")[0];
                        String title = items[3].split("=")[1];

                        Alarm alarm = new Alarm(WebActivity.this);

                        // Day code "202" maps to 20 and "203" maps to 21; any other code keeps 20.
                        int alarm_day = 20;
                        if(day.equals("202"))
                            alarm_day = 20;
                        else if(day.equals("203"))
                            alarm_day = 21;

                        // Alarm fires ten minutes before the session starts
                        if(Integer.parseInt(time.split(":")[1]) < 10){
                            // Minutes below 10 borrow an hour: 09:05 becomes hour 8, minute 55.
                            // The else branch turns 14:30 into 14:20. Hour and minute come from
                            // splitting the time on ':'.
                            alarm.InsertAlarm(2020, 2, alarm_day, Integer.parseInt(time.split(":")[0]) - 1, Integer.parseInt(time.split(":")[1]) + 50, Integer.parseInt(seminar), URLDecoder.decode(title, "UTF-8"));
                        }else{
                            alarm.InsertAlarm(2020, 2, alarm_day, Integer.parseInt(time.split(":")[0]), Integer.parseInt(time.split(":")[1]) - 10, Integer.parseInt(seminar), URLDecoder.decode(title, "UTF-8"));
                        }
                        // The toast appears only if InsertAlarm returned without throwing.
                        Toast.makeText(WebActivity.this, "Add Alarm", Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    // The alarm URL is consumed even when parsing failed, so the WebView never
                    // loads it.
                    return true;
                } else if(url.contains("remove_alarm.php")){

                    try {
                        String[] items = url.split("&");

                        // The value in the first segment is the alarm id to delete.
                        String seminar = items[0].split("=")[1];

                        Alarm alarm = new Alarm(WebActivity.this);

                        alarm.DelAlarm(Integer.parseInt(seminar));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    return true;

                } else if(url.contains("glance_sub.php")){
                    // Glance sub-pages open in WebPopupActivity; FLAG_ACTIVITY_CLEAR_TOP reuses an
                    // existing instance in the task instead of stacking another one.
                    Intent i = new Intent(WebActivity.this, WebPopupActivity.class);
                    i.putExtra("page", url);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(0,0);
                    return true;
                } else if(url.contains("app_question.php")){
                    // arg[1] is everything after the first "sid=", including any parameters that
                    // follow it.
                    String[] arg = url.split("sid=");
                    // Without a sid the link is consumed and nothing opens.
                    if(arg.length < 2)
                        return true;

                    Intent intent = new Intent(getApplicationContext(), Question.class);
                    intent.putExtra("sid", arg[1]);
                    startActivity(intent);
                    return true;
                }



                // Every other URL loads normally in the WebView.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.contains(Global.URL))
                    ;
            }
        });

        // The callback builds the glance chrome from the settings JSON. A JSONException, such as a
        // missing key, stops it partway and leaves the views built so far in place.
        HttpAsyncTask glanceTask = new HttpAsyncTask(WebActivity.this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                try {
                    Log.d("glanceResult", result.toString());
                    JSONObject obj = new JSONObject(result);
                    // The server sends colors as hex digits without the leading '#', which is
                    // added here before Color.parseColor.
                    top_menu.setBackgroundColor(Color.parseColor("#"+obj.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#"+obj.getString("session_topmenu_font")));
                    top_menu.setVisibility(View.VISIBLE);
                    month.setText(obj.getString("mon"));
                    day_type = obj.getInt("day_type");
                    bottom_menu = obj.getString("bottom_menu");
                    // All bottom buttons share this one LayoutParams. Weight 1 gives each an equal
                    // share of the width, and the 1px left margin separates them.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    lp.setMargins(1,0,0,0);

                    if(bottom_menu.equals("1") || bottom_menu.equals("2")) {
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView menuButton1 = new ImageView(getApplicationContext());
                        bottom_layout.addView(menuButton1);
                        menuButton1.setLayoutParams(lp);
                        menuButton1.setImageResource(R.drawable.bottom_menu01);
                        menuButton1.setBackgroundColor(Color.parseColor("#45455c"));
                        menuButton1.setPadding(50,5,50,5);
                        menuButton1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each menu button restarts the activity on a session list URL
                                // with its own tab value (here -1, -2 or -5, or none). It then
                                // finishes this instance so the back stack does not grow.
                                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://voting.example/voting/php/session/list.php?code="+Global.CODE+"&tab=-1");
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });

                        ImageView menuButton2 = new ImageView(getApplicationContext());
                        bottom_layout.addView(menuButton2);
                        menuButton2.setLayoutParams(lp);
                        menuButton2.setImageResource(R.drawable.bottom_menu02);
                        menuButton2.setBackgroundColor(Color.parseColor("#45455c"));
                        menuButton2.setPadding(50,5,50,5);
                        menuButton2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://voting.example/voting/php/session/list.php?code="+Global.CODE);
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });

                        ImageView menuButton3 = new ImageView(getApplicationContext());
                        bottom_layout.addView(menuButton3);
                        menuButton3.setLayoutParams(lp);
                        menuButton3.setImageResource(R.drawable.bottom_menu03);
                        menuButton3.setBackgroundColor(Color.parseColor("#45455c"));
                        menuButton3.setPadding(50,5,50,5);
                        menuButton3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://voting.example/voting/php/session/list.php?code="+Global.CODE+"&tab=-2");
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });

                        // Menu type "2" adds a fourth button that reuses the second button's image
                        // but opens tab -5.
                        if(bottom_menu.equals("2")){
                            ImageView menuButton4 = new ImageView(getApplicationContext());
                            bottom_layout.addView(menuButton4);
                            menuButton4.setLayoutParams(lp);
                            menuButton4.setImageResource(R.drawable.bottom_menu02);
                            menuButton4.setBackgroundColor(Color.parseColor("#45455c"));
                            menuButton4.setPadding(50,5,50,5);
                            menuButton4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                    intent.putExtra("page", "http://voting.example/voting/php/session/list.php?code="+Global.CODE+"&tab=-5");
                                    startActivity(intent);
                                    overridePendingTransition(0,0);
                                    finish();
                                }
                            });
                        }

                    }

                    // Each entry of the "day" array carries a tab plus either a name (type 1) or
                    // week and day texts (type 2).
                    final JSONArray info = new JSONArray(obj.getString("day"));

                    if(day_type == 1) {
                        day_type1.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        for(int i=0; i<info.length(); i++){
                            final TextView dayLabel = new TextView(getApplicationContext());
                            day_type1.addView(dayLabel);
                            dayLabel.setLayoutParams(lp1);
                            dayLabel.setTextSize(16);
                            // The entry whose tab equals the response's tab is drawn with the "on"
                            // colors as the selected day.
                            if(info.getJSONObject(i).getInt("tab") == obj.getInt("tab")){
                                dayLabel.setTextColor(Color.parseColor("#"+obj.getString("menu_font_on")));
                                dayLabel.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg_on")));
                            }else{
                                dayLabel.setTextColor(Color.parseColor("#"+obj.getString("menu_font")));
                                dayLabel.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg")));
                            }
                            dayLabel.setText(info.getJSONObject(i).getString("name"));
                            dayLabel.setGravity(Gravity.CENTER);

                            // The anonymous listener needs an effectively final copy of the loop
                            // index.
                            final int finalI = i;
                            dayLabel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                    try {
                                        intent.putExtra("tab", info.getJSONObject(finalI).getInt("tab"));
                                        intent.putExtra("page", "http://voting.example/voting/php/session/glance.php?code="+Global.CODE+"&tab="+info.getJSONObject(finalI).getInt("tab"));
                                        // A day switch opens glance.php with popup false, so the
                                        // new instance fetches settings but does not show the
                                        // overlay.
                                        intent.putExtra("popup", false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(intent);
                                    overridePendingTransition(0,0);
                                    finish();
                                }
                            });
                        }
                    }else if(day_type == 2){
                        // Type 2 adds one 40×42 dp vertical cell per entry to days: a weekday
                        // label above a 25 dp circle holding the day number.
                        day_type2.setVisibility(View.VISIBLE);

                        for(int i=0; i<info.length(); i++){
                            final LinearLayout dayLayout = new LinearLayout(getApplicationContext());
                            // The view is added before it is sized, because addView gives it
                            // default LayoutParams and getLayoutParams would return null before
                            // that.
                            days.addView(dayLayout);
                            dayLayout.getLayoutParams().width = dpToPx(40);
                            dayLayout.getLayoutParams().height = dpToPx(42);
                            dayLayout.setGravity(Gravity.CENTER);
                            dayLayout.setOrientation(LinearLayout.VERTICAL);

                            final TextView weekText = new TextView(getApplicationContext());
                            dayLayout.addView(weekText);
                            weekText.setGravity(Gravity.CENTER);
                            weekText.setTextSize(10);
                            weekText.setText(info.getJSONObject(i).getString("week"));
                            weekText.setTypeface(null, Typeface.BOLD);
                            weekText.setTextColor(Color.parseColor("#282828"));

                            FrameLayout circleFrame = new FrameLayout(getApplicationContext());
                            dayLayout.addView(circleFrame);
                            circleFrame.getLayoutParams().width = dpToPx(25);
                            circleFrame.setPadding(0,5,0,0);

                            final ImageView circle = new ImageView(getApplicationContext());
                            circleFrame.addView(circle);
                            circle.getLayoutParams().width = dpToPx(25);
                            circle.getLayoutParams().height = dpToPx(25);
                            circle.setImageResource(R.drawable.cir);
                            // The circle starts light grey; only the selected day is recolored
                            // below.
                            circle.setColorFilter(Color.parseColor("#e3e5ec"));

                            final TextView dayText = new TextView(getApplicationContext());
                            circleFrame.addView(dayText);
                            dayText.getLayoutParams().width = dpToPx(25);
                            dayText.getLayoutParams().height = dpToPx(25);
                            dayText.setGravity(Gravity.CENTER);
                            dayText.setTextSize(13);
                            dayText.setText(info.getJSONObject(i).getString("day"));

                            // A tab of -1 marks a day without sessions
                            if(info.getJSONObject(i).getInt("tab") == -1){
                                // Days without sessions get grey text and no click listener.
                                dayText.setTextColor(Color.parseColor("#9fa1a9"));
                            }else {
                                final int finalI = i;
                                dayLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                        try {
                                            intent.putExtra("page", "http://voting.example/voting/php/session/glance.php?code="+Global.CODE+"&tab="+info.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("tab", info.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("popup", false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                });

                                dayText.setTypeface(null, Typeface.BOLD);
                                // The selected day gets white text on a circle tinted with
                                // session_day_bg; other active days get dark bold text.
                                if (info.getJSONObject(i).getInt("tab") == obj.getInt("tab")) {
                                    dayText.setTextColor(Color.parseColor("#ffffff"));
                                    circle.setColorFilter(Color.parseColor("#" + obj.getString("session_day_bg")));
                                } else {
                                    dayText.setTextColor(Color.parseColor("#282828"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        if(glance){
            // Posts tab and code to get_set.php, and the JSON reply arrives in onResult above.
            glanceTask.execute(new HttpParam("url", "http://voting.example/voting/php/session/get_set.php"), new HttpParam("tab", tab+""), new HttpParam("code", Global.CODE));

            if(popup) {
                glance_overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Scales dp by display density and truncates: at density 2.0, 40 dp gives 80 px, and at 1.5,
     * 25 dp gives 37 px.
     */
    private int dpToPx(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the WebView history; once there is no history, or for any other
        // key, default handling runs, which for back closes the activity.
        if(webview != null){
            if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){
                webview.goBack();
            }else{
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the top area returns to MainActivity; CLEAR_TOP removes activities above an
            // existing MainActivity in the task.
            case R.id.fall2019_webview_top:
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;

            case R.id.side_menu:
                Intent in = new Intent(this, SideMenuActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                break;

            case R.id.back:
                // Same behavior as a back.php link: step back in page history or close.
                if(webview != null && webview.canGoBack())
                    webview.goBack();
                else{
                    finish();
                }

                break;
        }
    }

    
}
