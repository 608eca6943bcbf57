/*
 * Shows the page URL from the "page" extra in a WebView with a close button that finishes the
 * activity. Link handling covers only back.php, which steps back or closes, and PDF links; every
 * other URL loads in place. Unlike WebActivity it adds no device ID and builds no menus.
 */
package com.veltanor.kses2019s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

public class WebPopupActivity extends Activity implements View.OnClickListener {
    M2WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_web);

        webview = (M2WebView)findViewById(R.id.webview);
        webview.Setting(this);

        Intent intent = getIntent();

        // Concatenating with "" turns a missing extra into the text "null" instead of passing null
        // to loadUrl.
        webview.loadUrl("" + intent.getStringExtra("page"));

        getWindow().setWindowAnimations(0);

        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // With no history left, back.php closes the popup, which returns to the
                // WebActivity that opened it.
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

                if(url.endsWith(".pdf")) {
                    new PDF(WebPopupActivity.this, url);
                    return true;
                }

                return false;

            }



        });

    }




    //백버튼 입력시 이벤트처리
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key steps back through popup history before default handling closes the
        // activity.
        if(webview != null && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack())
        {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
