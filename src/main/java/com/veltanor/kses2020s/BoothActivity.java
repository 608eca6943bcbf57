/*
 * Shows a booth-visit event page in a web view and tracks how many booths the user has completed,
 * using the stored "sid" preference (saved by IntroActivity) as the user's barcode. onCreate wires
 * the click handlers, loads the page with code, device id and barcode appended, and asks
 * get_event_cnt.php for the visit count and total. Its reply sets the counter text, then either
 * shows the guide panel on the first zero-count visit or swaps the scanner button for the gift
 * panel once every booth is done. The scanner button starts ScannerActivity with request code 100.
 * onActivityResult posts the scanned barcode to add_event.php, then reloads the page and fetches
 * the count again.
 */
package com.veltanor.kses2020s;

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
    M2WebView webview;

    /**
     * Both point at the "m2comm" preferences file, whose "sid" value is sent as barcode and
     * user_sid in every request here.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    ImageView back;
    LinearLayout scanner;
    /**
     * Hidden until the server count reaches the total, at which point it replaces the scanner
     * button.
     */
    LinearLayout gift_num;
    TextView gift_txt;

    LinearLayout booth_top;

    /**
     * Guide overlay, opened automatically at most once and afterwards only through layout1_open.
     */
    ScrollView layout1;
    ImageView layout1_close;
    TextView layout1_close2;
    LinearLayout layout1_open;

    TextView all_cnt;

    LinearLayout side_menu;

    String device;

    /**
     * Holds the "isBooth" flag, which records that the guide overlay was already shown
     * automatically.
     */
    Custom_SharedPreferences csp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spring2020_activity_booth);
        // Turning off the window animation matches finish() and BottomMenu, which both call
        // overridePendingTransition(0, 0).
        getWindow().setWindowAnimations(0);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        csp = new Custom_SharedPreferences(this);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

        booth_top = (LinearLayout)findViewById(R.id.booth_top);
        booth_top.setOnClickListener(this);

        layout1_close = (ImageView)findViewById(R.id.layout1_close);
        layout1_close.setOnClickListener(this);
        layout1_close2 = (TextView) findViewById(R.id.layout1_close2);
        layout1_close2.setOnClickListener(this);
        layout1_open = (LinearLayout)findViewById(R.id.layout1_open);
        layout1_open.setOnClickListener(this);

        side_menu=(LinearLayout)findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);

        gift_num = (LinearLayout)findViewById(R.id.gift_num);
        gift_num.setOnClickListener(this);

        gift_txt = (TextView)findViewById(R.id.gift_txt);
        gift_txt.setOnClickListener(this);

        scanner = (LinearLayout)findViewById(R.id.scanner);
        scanner.setOnClickListener(this);

        webview = (M2WebView)findViewById(R.id.webview);
        webview.Setting(this);

        layout1 = (ScrollView)findViewById(R.id.layout1);
        layout1.setOnClickListener(this);

        all_cnt = (TextView)findViewById(R.id.all_cnt);

        // Sent as the deviceid parameter on the page URL.
        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = getIntent();
        BottomMenu bm = (BottomMenu)findViewById(R.id.bottom);
        // BottomMenu needs setting(this) before any tap, because its onClick uses the activity and
        // its preferences.
        bm.setting(this);

        // Append the parameters with '&' when the page URL already has a query string
        String target_url = intent.getStringExtra("page");
        String appended_url = "";
        // The booth tab in BottomMenu passes a page that already has a query string, so it takes
        // the '&' branch; a bare page URL would get '?'.
        if(target_url.contains("?"))
            appended_url = "&code="+Global.CODE+"&deviceid="+device+"&barcode="+prefs.getString("sid", "");
        else
            appended_url = "?code="+Global.CODE+"&deviceid="+device+"&barcode="+prefs.getString("sid", "");

        // The label shows the same sid value that is sent as the barcode.
        gift_txt.setText("추첨번호 : "+prefs.getString("sid", ""));

        webview.loadUrl(intent.getStringExtra("page")+appended_url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url){
                // Returning true for back.php and close.php keeps the web view from loading those
                // marker pages. back.php steps back through the web history, or closes the
                // activity when there is none.
                if (url.contains("back.php")) {
                    if(webview!=null && webview.canGoBack())
                        webview.goBack();
                    else
                        finish();
                } else if (url.contains("close.php")) {
                    finish();
                }else if(url.endsWith(".pdf")){
                    // PDF links go to the PDF helper instead of the web view; any other URL
                    // returns false and loads normally.
                    new PDF(BoothActivity.this, url);
                    return true;
                }else{
                    return false;
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView wb, String url) {
            }
        });

        // The reply must be JSON with integer "cnt" and "total". A missing key or bad JSON throws
        // JSONException, which is only logged, so the views keep their layout defaults.
        new HttpAsyncTask(this, new HttpInterface() {

            @Override
            public void onResult(String result) {
                Log.d("debugtag" , result);
                try {
                    JSONObject obj = new JSONObject(result);

                    // The count is wrapped in a colored font tag. For example, cnt 3 renders "* 3개
                    // Booth 참여완료" with the 3 colored.
                    all_cnt.setText(Html.fromHtml("* <font color='#e10133' >"+obj.getInt("cnt")+"</font>개 Booth 참여완료"));

                    // Show the guide only the first time when no booth has been visited yet
                    if(obj.getInt("cnt")==0){
                        // On the first zero-count visit the flag is stored and the guide is shown;
                        // on later zero-count visits it stays hidden.
                        if(csp.getValue("isBooth",false)){
                            layout1.setVisibility(View.GONE);
                        }else{
                            csp.put("isBooth",true);
                            layout1.setVisibility(View.VISIBLE);
                        }
                    }else if(obj.getInt("cnt")>=obj.getInt("total")){
                        scanner.setVisibility(View.GONE);
                        gift_num.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(new HttpParam("url", Global.EZVURL+"php/booth/get_event_cnt.php"), new HttpParam("code", Global.CODE),
                new HttpParam("user_sid", prefs.getString("sid", "")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        Log.d("debugtag", "requestCode : "+requestCode);
        Log.d("debugtag", "resultCode : "+resultCode);
        // Only the scanner launch (request 100) returning result 100 is handled, and the returned
        // intent must carry a "barcode" extra, which is sent as booth_id. The count request is
        // nested in the add_event callback so that it runs only after the server has answered the
        // visit post.
        if(requestCode == 100 && resultCode == 100) {
            new HttpAsyncTask(this, new HttpInterface() {

                @Override
                public void onResult(String result) {
                    // The page is reloaded so that it reflects the newly recorded booth.
                    webview.reload();

                    new HttpAsyncTask(BoothActivity.this, new HttpInterface() {

                        @Override
                        public void onResult(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);

                                all_cnt.setText(Html.fromHtml("* <font color='#e10133' >"+obj.getInt("cnt")+"</font>개 Booth 참여완료"));

                                // Unlike onCreate, there is no guide handling here. The cnt != 0
                                // check keeps a 0/0 reply from swapping the panels.
                                if(obj.getInt("cnt")!=0 && obj.getInt("cnt")>=obj.getInt("total")){
                                    scanner.setVisibility(View.GONE);
                                    gift_num.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute(new HttpParam("url", Global.EZVURL+"php/booth/get_event_cnt.php"), new HttpParam("code", Global.CODE),
                            new HttpParam("user_sid", prefs.getString("sid", "")));
                }
            }).execute(new HttpParam("url", Global.EZVURL + "php/booth/add_event.php"), new HttpParam("code", Global.CODE),
                    new HttpParam("booth_id", intent.getStringExtra("barcode")),
                    new HttpParam("user_sid", prefs.getString("sid", "")));

            Log.d("user_sid", prefs.getString("sid", ""));
        }
    }
    /**
     * Every exit path here (back.php, close.php, the back button, home) goes through this
     * override, which removes the exit animation.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch(view.getId()){
            case R.id.booth_top:
                intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity to the front and clears the activities
                // above it. The home case additionally finishes this activity itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.home:
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.side_menu:
                intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.menu :
                intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                // The menu slides in from the left while the current screen stays in place.
                overridePendingTransition(R.anim.slide_in_left , R.anim.stay);

                break;
            case R.id.layout1_open:
                layout1.setVisibility(view.VISIBLE);
                break;
            case R.id.layout1_close:
            case R.id.layout1_close2:
                layout1.setVisibility(view.GONE);
                break;
            case R.id.scanner:
                intent = new Intent(this, ScannerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intent, 100);
                break;
        }
    }
}
