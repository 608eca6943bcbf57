/*
 * Shows a single web page in an M2WebView inside a popup layout, with a close button that finishes
 * the activity. The page comes from the "page" extra; because "" is concatenated, a missing extra
 * loads the string "null". Its WebViewClient handles back.php, PDF and app_question.php links
 * natively and lets every other URL load in place.
 */
package com.veltanor.kses2020s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.veltanor.kses2019s.R;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;
import com.veltanor.voting.Question;

public class WebPopupActivity extends Activity implements View.OnClickListener {
    M2WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_web);
        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);

        Intent intent = getIntent();

        webview.loadUrl(intent.getStringExtra("page")+"");

        getWindow().setWindowAnimations(0);

        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("back.php")) {
                    if(webview != null && webview.canGoBack())
                        webview.goBack();
                    else{
                        finish();
                    }

                    return true;
                } else if(url.endsWith(".pdf")){
                    new PDF(WebPopupActivity.this, url);
                    return true;

                } else if(url.contains("app_question.php")){
                    // Unlike WebActivity, Question starts here even without a sid, and the extra
                    // is then simply absent. arg[1] holds everything after the first "sid=".
                    String[] arg = url.split("sid=");

                    Intent intent = new Intent(getApplicationContext(), Question.class);
                    if(arg.length > 1) intent.putExtra("sid", arg[1]);
                    startActivity(intent);
                    return true;
                }

                return false;
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through page history while possible; otherwise default handling runs,
        // which for back closes the popup.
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
            
        }
    }
}
