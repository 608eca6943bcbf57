/*
 * Shows a booth-event page in a web view and tracks how many booths the user has visited. onCreate
 * builds the page URL from the page extra by adding the event code, the device id and the stored
 * sid. It then asks get_event_cnt.php for the visit count, and that count decides whether the
 * guide panel, the scanner button and the gift number are shown. Tapping the scanner starts a scan
 * with request code 100, and onActivityResult posts the scanned barcode to add_event.php, reloads
 * the page and reads the count again. Links to back.php, close.php and PDF files are handled by
 * the app instead of the web view.
 */
package com.veltanor.kses2019s;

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

import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import org.json.JSONException;
import org.json.JSONObject;

public class BoothActivity extends Activity implements View.OnClickListener {
    ImageView back, layout1_close;
    TextView layout1_close2;
    /**
     * Shared "m2comm" preferences; the "sid" stored at startup is used here as the user id, as the
     * barcode parameter and as the draw number.
     */
    SharedPreferences prefs;
    SharedPreferences. Editor editor;
    M2WebView webview;
    ScrollView layout1;
    LinearLayout gift_num;
    TextView gift_txt;
    /**
     * ANDROID_ID of the device, sent as deviceid in the page URL.
     */
    String device;
    TextView all_cnt;

    LinearLayout side_menu, scanner;
    LinearLayout layout1_open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booth);
        // No window animation, matching the zero transition in finish, so screens swap instantly.
        getWindow().setWindowAnimations(0);

        prefs= getSharedPreferences("m2comm", MODE_PRIVATE);
        editor=prefs.edit();

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        layout1_close = findViewById(R.id.layout1_close);
        layout1_close.setOnClickListener(this);
        layout1_close2 = findViewById(R.id.layout1_close2);
        layout1_close2.setOnClickListener(this);

        layout1_open = findViewById(R.id.layout1_open);
        layout1_open.setOnClickListener(this);

        side_menu = findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);

        gift_num = findViewById(R.id.gift_num);
        gift_num.setOnClickListener(this);

        gift_txt = findViewById(R.id.gift_txt);
        gift_txt.setOnClickListener(this);

        scanner = findViewById(R.id.scanner);
        scanner.setOnClickListener(this);

        webview = findViewById(R.id.webview);
        webview.Setting(this);

        layout1 = findViewById(R.id.layout1);
        layout1.setOnClickListener(this);

        all_cnt = findViewById(R.id.all_cnt);

        device = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Intent intent = getIntent();

        BottomMenu bottom = findViewById(R.id.bottom);
        // Hands the bottom menu this activity so its tabs can start screens and read prefs.
        bottom.setting(BoothActivity.this);

        String url = "";
        // Query parameters are added only to pages under EZVURL, and the caller must supply a page
        // extra. A page that already has a query, such as the event.php?include=Y&barcode=... URL
        // from the bottom menu, gets them joined with &. Any other page starts a new query with ?.
        if(!intent.getStringExtra("page").startsWith(Global.EZVURL)) {
            url = "";
        }else if(intent.getStringExtra("page").contains("?")) {
           url = "&code=" + Global.CODE + "&deviceid=" + device + "&barcode=" + prefs.getString("sid", "");
        }else{
            url = "?code=" + Global.CODE + "&deviceid=" + device + "&barcode=" + prefs.getString("sid", "");
        }

        // Shows the stored sid as the draw number; it is empty when no sid is stored.
        gift_txt.setText("추첨번호 : "+prefs.getString("sid", ""));

        webview.loadUrl(intent.getStringExtra("page")+url);
        Log.d("devlog", intent.getStringExtra("page")+url);
        webview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {}
            // Returning true stops the web view from loading the URL itself; false lets it load
            // normally.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // back.php steps back through the web view history first and closes the screen
                // only when no history is left.
                if (url.contains("back.php")) {
                    if (webview != null && webview.canGoBack()) {
                        webview.goBack();
                    }else{
                        finish();
                    }
                    return true;
                }else if(url.contains("close.php")){
                    finish();
                    return true;
                } else if(url.endsWith(".pdf")){
                    new PDF(BoothActivity.this, url);
                    return true;
                }
                return false;
            }
        });

        new HttpAsyncTask(BoothActivity.this, new HttpInterface() {
            @Override
            public void onResult(String param) {
                Log.d("devlog", param);
                try {
                    JSONObject data = new JSONObject(param);
                    // cnt is shown in red as the number of booths completed.
                    all_cnt.setText(Html.fromHtml("* <font color='#e10133' >" + data.getInt("cnt") + "</font>"+"개 Booth 참여완료"));

                    // No visits yet opens the guide panel, and reaching total hides the scanner
                    // and shows the gift number. Counts in between leave the views as they are:
                    // for example, cnt 3 of total 10 changes nothing.
                    if(data.getInt("cnt") == 0){
                        layout1.setVisibility(View.VISIBLE);
                    }else if(data.getInt("cnt") >= data.getInt("total")){
                        scanner.setVisibility(View.GONE);
                        gift_num.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(new HttpParam("url",Global.EZVURL+"php/booth/get_event_cnt.php"), new HttpParam("code", Global.CODE), new HttpParam("user_sid", prefs.getString("sid", "")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        Log.d("devlog", "requestCode : " + requestCode);
        Log.d("devlog", "resultCode : " + resultCode);

        // Runs only when the scan started by the scanner button (request 100) comes back with
        // result code 100.
        if(requestCode == 100 && resultCode == 100){
            // a booth barcode was scanned: register it, then refresh the count
            new HttpAsyncTask(BoothActivity.this, new HttpInterface() {
                @Override
                public void onResult(String param) {
                    // The reload happens after add_event.php answers, so the page is fetched again
                    // after the visit has been posted.
                    webview.reload();

                    // Repeats the count request from onCreate so the panel, scanner and gift views
                    // follow the new count.
                    new HttpAsyncTask(BoothActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String param) {
                            try {
                                JSONObject data = new JSONObject(param);
                                all_cnt.setText(Html.fromHtml("* <font color='#e10133' >" + data.getInt("cnt") + "</font>"+"개 Booth 참여완료"));
                                if(data.getInt("cnt") == 0){
                                    layout1.setVisibility(View.VISIBLE);
                                }else if(data.getInt("cnt") >= data.getInt("total")){
                                    scanner.setVisibility(View.GONE);
                                    gift_num.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute(new HttpParam("url",Global.EZVURL+"php/booth/get_event_cnt.php"), new HttpParam("code", Global.CODE), new HttpParam("user_sid", prefs.getString("sid", "")));
                }
            }).execute(new HttpParam("url",Global.EZVURL+"php/booth/add_event.php"), new HttpParam("code", Global.CODE), new HttpParam("booth_id",intent.getStringExtra("barcode")), new HttpParam("user_sid", prefs.getString("sid", "")));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the closing animation for every finish, including the ones triggered by web
        // view links.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home :
                Intent home = new Intent(BoothActivity.this, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                finish();
                break;
            case R.id.back :
                finish();
                break;
            case R.id.side_menu :
                Intent side_menu = new Intent(BoothActivity.this, SideMenuActivity.class);
                side_menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(side_menu);
                break;
            case R.id.menu :
                Intent menu = new Intent(BoothActivity.this, SideMenuActivity.class);
                menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(menu);
                overridePendingTransition(R.anim.slide_in_left,R.anim.stay);
                break;
            // Both close controls hide the same panel that layout1_open shows.
            case R.id.layout1_close :
            case R.id.layout1_close2 :
                layout1.setVisibility(View.GONE);
                break;
            case R.id.layout1_open :
                layout1.setVisibility(View.VISIBLE);
                break;
            case R.id.scanner :
                Intent scanner = new Intent(BoothActivity.this, ScannerActivity.class);
                scanner.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 100 is the value onActivityResult checks before it posts the
                // barcode.
                startActivityForResult(scanner, 100);
                break;
        }
    }
}
