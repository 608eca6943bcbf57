/*
 * Shows a booth-event page in a web view and tracks how many booths the user has joined. onCreate
 * appends the event code, the device's ANDROID_ID and the stored "sid" to the page address, and
 * handles the back, close and PDF links itself. It also asks the server for the participation
 * count, which drives the counter and the scanner and gift area. The scanner is started with
 * request code 100. When it returns with result code 100, onActivityResult registers the scanned
 * booth, then reloads the page and fetches the count again.
 */
package com.veltanor.kses2020f;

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

public class BoothActivity extends Activity implements View.OnClickListener {

    /**
     * Preferences file "m2comm", also opened by BottomMenu. Its "sid" entry is read as the user
     * id, the barcode and the draw number.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Holds the "isBooth" flag, which limits the intro panel to the first zero-count visit.
     */
    Custom_SharedPreferences csp;
    String device;


    ImageView back, layout1_close;
    LinearLayout scanner, booth_top, side_menu, layout1_open, gift_num;
    TextView layout1_close2, all_cnt, gift_txt;

    ScrollView layout1;
    M2WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltanor.kses2019s.R.layout.fall2020_activity_booth);
        getWindow().setWindowAnimations(0);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();
        csp = new Custom_SharedPreferences(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        booth_top = (LinearLayout) findViewById(R.id.booth_top);
        booth_top.setOnClickListener(this);

        layout1_close = (ImageView) findViewById(com.veltanor.kses2019s.R.id.layout1_close);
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
        layout1.setOnClickListener(this);

        all_cnt = (TextView) findViewById(R.id.all_cnt);

        // ANDROID_ID identifies the device to the booth page through the deviceid parameter.
        device = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 

        Intent intent = getIntent();
        BottomMenu bottom = (BottomMenu) findViewById(R.id.bottom);
        // BottomMenu needs this activity before any tab is tapped, because its click handler
        // starts activities from it and reads "sid" from its preferences.
        bottom.setting(this);

        // The "page" extra is required; if it is missing, the contains call throws
        // NullPointerException. If the address already has a query string, the parameters are
        // joined with "&"; otherwise they open one with "?". BottomMenu's booth tab passes an
        // address that already has a query, so it takes the "&" branch.
        String direction = "";
        if (intent.getStringExtra("page").contains("?")) {
            direction = "&code=" + Global.CODE + "&deviceid=" + device+"&barcode="+prefs.getString("sid", "");
        } else {
            direction = "?code=" + Global.CODE + "&deviceid=" + device+"&barcode="+prefs.getString("sid", "");
        }

        // Shows the stored sid as the user's draw number, or an empty string if none is stored.
        gift_txt.setText("추첨번호 : "+prefs.getString("sid", ""));
        webview.loadUrl(intent.getStringExtra("page") + direction);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links are checked by substring in this order. An address containing back.php
                // steps back through web history, or closes the activity when there is no history.
                // close.php always closes. Addresses ending in .pdf go to the PDF helper.
                // Returning true stops the web view from loading these; returning false lets it
                // load every other link normally.
                if (url.contains("back.php")) {
                    if (webview != null && webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        finish();
                    }
                    return true;
                } else if (url.contains("close.php")) {
                    finish();
                    return true;
                } else if (url.endsWith(".pdf")) {
                    new PDF(BoothActivity.this, url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });


        // Fetches the participation count for this event code and user. The "url" parameter names
        // the endpoint, and the other parameters are request fields.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {

                Log.d("booth", result);

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // The counter is updated first, so a response without "total" still shows the
                    // count even though the JSONException stops the rest.
                    all_cnt.setText(Html.fromHtml("* <font color='#e10133' >" + jsonObj.getInt("cnt") + "</font>개 Booth 참여완료"));

                    // With zero booths, the intro panel appears only on the first such visit: csp
                    // records "isBooth", and every later zero-count load hides the panel. Once
                    // some booths are joined, reaching the total swaps the scanner for the gift
                    // number. For example, a cnt of 5 with a total of 5 hides the scanner, while 3
                    // of 5 leaves both views as laid out.
                    if (jsonObj.getInt("cnt") == 0) {

                        if(csp.getValue("isBooth",false)){
                            layout1.setVisibility(View.GONE);
                        }else{
                            csp.put("isBooth",true);
                            layout1.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (jsonObj.getInt("cnt") >= jsonObj.getInt("total")) {
                            scanner.setVisibility(View.GONE);
                            gift_num.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON is only printed, and the views keep their
                    // current state.
                    e.printStackTrace();
                }
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/booth/get_event_cnt.php"), new HttpParam("code", Global.CODE), new HttpParam("user_sid", prefs.getString("sid", "")));


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d("booth", "requestCode : " + requestCode);
        Log.d("booth", "resultCode : " + resultCode);

        // Request code 100 matches the one used when the scanner is started in onClick. Only
        // result code 100 is acted on, so a cancel or any other result registers nothing.
        if (requestCode == 100 && resultCode == 100) {

            // Registers the scanned booth, taken from the returned intent's "barcode" extra, for
            // this user. The page reload and count refresh are chained inside its callback so they
            // run only after the server has answered. The reply body itself is not parsed.
            new HttpAsyncTask(this, new HttpInterface() {
                @Override
                public void onResult(String result) {

                    webview.reload();

                    new HttpAsyncTask(BoothActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            try {
                                JSONObject jsonObj = new JSONObject(result);

                                all_cnt.setText(Html.fromHtml("* <font color='#e10133' >" + jsonObj.getInt("cnt") + "</font>개 Booth 참여완료"));

                                // Unlike in onCreate, a zero count here leaves the intro panel as
                                // it is.
                                if (jsonObj.getInt("cnt") == 0) {

                                } else {
                                    if (jsonObj.getInt("cnt") >= jsonObj.getInt("total")) {
                                        scanner.setVisibility(View.GONE);
                                        gift_num.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/booth/get_event_cnt.php"), new HttpParam("code", Global.CODE), new HttpParam("user_sid", prefs.getString("sid", "")));
                }
            }).execute(new HttpParam("url", Global.EZVURL + "php/booth/add_event.php"), new HttpParam("code", Global.CODE), new HttpParam("booth_id", intent.getStringExtra("barcode")), new HttpParam("user_sid", prefs.getString("sid", "")));


            Log.d("user_sid", prefs.getString("sid", ""));

        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.booth_top:
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // (this one included) are closed.
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;

            case R.id.layout1_close:
            // Both close controls hide the intro panel. layout1_open shows it again regardless of
            // the isBooth flag.
            case R.id.layout1_close2:
                layout1.setVisibility(View.GONE);
                break;

            case R.id.layout1_open:
                layout1.setVisibility(View.VISIBLE);
                break;

            case R.id.side_menu:
                Intent intent3 = new Intent(this, SideMenuActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);
                break;

            case R.id.menu:
                Intent intent5 = new Intent(this, SideMenuActivity.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent5);
                overridePendingTransition(com.veltanor.kses2019s.R.anim.slide_in_left, com.veltanor.kses2019s.R.anim.stay);
                break;

            case R.id.home:
                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                this.finish();
                break;

            case R.id.back:
                finish();
                break;

            case R.id.scanner:

                Intent intent = new Intent(this, ScannerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started for a result so onActivityResult can register the booth. The request
                // code must stay 100 to match the check there.
                startActivityForResult(intent, 100);

                break;

            default:
                break;
        }
    }

}
