/*
 * Shows a booth event page in an M2WebView and tracks how many booths the user has joined.
 * onCreate loads the "page" extra with the event code, device id and stored "sid" appended, then
 * asks the server for the participation count. Web links to back.php, close.php or PDFs are
 * handled in the app instead of being loaded. The scanner is started for result 100, and
 * onActivityResult sends the scanned barcode to the server, then reloads the page and fetches the
 * count again. State is shared through the "m2comm" preferences ("sid") and the
 * Custom_SharedPreferences flag "isBooth".
 */
package com.veltanor.kses2019f;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veltanor.kses2019s.R;
import com.veltanor.module.Custom_SharedPreferences;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import org.json.JSONException;
import org.json.JSONObject;

public class BoothActivity extends Activity implements View.OnClickListener{
    /**
     * Stores the "isBooth" flag that makes the intro panel appear only on the first visit with a
     * zero count.
     */
    Custom_SharedPreferences csp;

    /**
     * "m2comm" store; its "sid" is sent as barcode and user_sid, and an empty string is used when
     * it is not set.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    ImageView back;
    M2WebView webview;

    LinearLayout booth_top;
    LinearLayout gift_num;
    LinearLayout scanner;
    TextView gift_txt;

    LinearLayout side_menu;

    ImageView layout1_close;
    TextView layout1_close2;
    LinearLayout layout1_open;
    ScrollView layout1;
    TextView all_cnt;

    /**
     * Secure ANDROID_ID, sent to the page as deviceid.
     */
    String device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fall2019_activity_booth);
        // Turns off the window animation, matching the zero transition in finish.
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
        editor = prefs.edit();
        csp = new Custom_SharedPreferences(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        booth_top = (LinearLayout) findViewById(R.id.booth_top);
        booth_top.setOnClickListener(this);

        layout1_close = (ImageView) findViewById(R.id.layout1_close);
        layout1_close.setOnClickListener(this);
        layout1_close2 = (TextView) findViewById(R.id.layout1_close2);
        layout1_close2.setOnClickListener(this);
        layout1_open = (LinearLayout) findViewById(R.id.layout1_open);
        layout1_open.setOnClickListener(this);

        side_menu = (LinearLayout) findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);

        gift_num = (LinearLayout) findViewById(R.id.gift_num);
        gift_num.setOnClickListener(this);
        gift_txt = (TextView) findViewById(R.id.gift_txt);
        gift_txt.setOnClickListener(this);
        scanner = (LinearLayout) findViewById(R.id.scanner);
        scanner.setOnClickListener(this);

        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);

        layout1 = (ScrollView) findViewById(R.id.layout1);
        // The panel's id matches no case in onClick, so clicking the panel itself does nothing.
        layout1.setOnClickListener(this);

        all_cnt = (TextView) findViewById(R.id.all_cnt);

        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        final Intent intent = getIntent();

        // Must run before any footer tap, because BottomMenu's onClick uses the activity and
        // preferences set here.
        BottomMenu foot = (BottomMenu) findViewById(R.id.bottom);
        foot.setting(this);

        String _page;
        // Picks the query separator: a page such as "event.php?include=Y" gets "&code=...", while
        // a page with no "?" gets "?code=...". The "page" extra is required, since contains is
        // called on it directly.
        if(intent.getStringExtra("page").contains("?")) {
            _page = "&code=" + Global.CODE + "&deviceid=" + device + "&barcode=" + prefs.getString("sid", "");
        } else {
            _page = "?code=" + Global.CODE + "&deviceid=" + device + "&barcode=" + prefs.getString("sid", "");
        }
        // Labels the stored sid as the user's draw number.
        gift_txt.setText("추첨번호 : " + prefs.getString("sid", ""));

        webview.loadUrl(intent.getStringExtra("page") + _page);     //타겟URL

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView wView, String url) {
                // A back.php link steps back in the WebView history, or closes the activity when
                // there is no history left.
                if(url.contains("back.php")) {
                    if(webview!= null && webview.canGoBack()){
                        webview.goBack();
                    }else {
                        finish();
                    }
                    return true;
                } else if(url.contains("close.php")) {
                    finish();
                    return true;
                } else if(url.endsWith(".pdf")){
                    PDF pdf = new PDF(BoothActivity.this ,url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // Fetches the participation counts. The reply must be JSON with "cnt", and also "total"
        // whenever cnt is not zero. On a JSONException the error is logged and the screen stays as
        // it is.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String response) {
                Log.d("hgkim", response);
                try{
                    JSONObject json = new JSONObject(response);

                    all_cnt.setText(Html.fromHtml("* <font color='#e10133' >" + json.getInt("cnt") + "</font>개 Booth 참여완료"));

                    // With zero booths, the intro panel shows once: the first time, isBooth is
                    // false, so it is set and the panel appears; after that, the panel is hidden.
                    if(json.getInt("cnt") == 0) {
                        if(csp.getValue("isBooth", false)) {
                            layout1.setVisibility(View.GONE);
                        } else {
                            csp.put("isBooth", true);
                            layout1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Once every booth is done, for example cnt 5 with total 5, the scanner
                        // button is swapped for the gift-number box.
                        if(json.getInt("cnt") >= json.getInt("total")) {
                            scanner.setVisibility(View.GONE);
                            gift_num.setVisibility(View.VISIBLE);
                        }
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(
            new HttpParam("url", Global.EZVURL + "php/booth/get_event_cnt.php"),
            new HttpParam("code", Global.CODE),
            new HttpParam("user_sid", prefs.getString("sid", ""))
        );
    }

    /**
     * Only the scanner round trip (request 100, result 100) is handled. The add_event reply is not
     * parsed; its arrival just starts the reload and the count fetch, so the count is read after
     * the new booth has been recorded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        Log.d("hgkim", "requestCode : " + requestCode);
        Log.d("hgkim", "resultCode : " + resultCode);
        if(requestCode == 100 && resultCode == 100) {
            new HttpAsyncTask(this, new HttpInterface() {
                @Override
                public void onResult(String response) {
                    webview.reload();
                    new HttpAsyncTask(BoothActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String response) {
                            try{
                                JSONObject json = new JSONObject(response);

                                all_cnt.setText(Html.fromHtml("* <font color='#e10133' >" + json.getInt("cnt") + "</font>개 Booth 참여완료"));

                                // The cnt != 0 check keeps a reply of cnt 0 and total 0 from
                                // showing the gift box; the intro-panel logic from onCreate is not
                                // repeated here.
                                if(json.getInt("cnt") != 0 && json.getInt("cnt") >= json.getInt("total")) {
                                    scanner.setVisibility(View.GONE);
                                    gift_num.setVisibility(View.VISIBLE);
                                }

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute(
                        new HttpParam("url", Global.EZVURL + "php/booth/get_event_cnt.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("user_sid", prefs.getString("sid", ""))
                    );
                }
            }).execute(
                new HttpParam("url", Global.EZVURL + "php/booth/add_event.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("booth_id", intent.getStringExtra("barcode")),
                new HttpParam("user_sid", prefs.getString("sid", ""))
            );
            Log.d("user_sid", prefs.getString("sid", ""));
        }
    }

    /**
     * Removes the exit animation on every close, including closes from web links and the back
     * button.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.menu:
                Intent menu = new Intent(BoothActivity.this, SideMenuActivity.class);
                menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(menu);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.side_menu:
                Intent menu2 = new Intent(BoothActivity.this, SideMenuActivity.class);
                menu2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(menu2);
                break;
            // Request code 100 links this launch to the check in onActivityResult.
            case R.id.scanner:
                Intent scanner = new Intent(BoothActivity.this, ScannerActivity.class);
                scanner.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(scanner, 100);
                break;
            // Both ids open MainActivity with CLEAR_TOP, but only home also closes this screen.
            case R.id.booth_top:
            case R.id.home:
                Intent intent = new Intent(BoothActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if(v.getId() == R.id.home) {
                    finish();
                }
                break;
            case R.id.layout1_close:
            case R.id.layout1_close2:
                layout1.setVisibility(View.GONE);
                break;
            case R.id.layout1_open:
                layout1.setVisibility(View.VISIBLE);
                break;
        }
    }

}
