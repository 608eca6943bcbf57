/*
 * Shows one page from the "page" extra in an embedded web view as a popup with a close button. Its
 * web view client handles back.php, PDF and question links the same way the main web screen does,
 * and lets every other link load in place.
 */
package com.veltanor.kses2020f;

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
		
		webview = (M2WebView)findViewById(R.id.webview);
		webview.Setting(this);
		
		Intent intent = getIntent();
		// Appending "" turns a missing extra into the text "null", so loadUrl never gets a null
		// argument.
		webview.loadUrl( intent.getStringExtra("page")+"" );
		
		getWindow().setWindowAnimations(0);
		ImageView close = (ImageView)findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {

			// Follows the main screen's order, but Word, alarm and popup links are not intercepted
			// and load as ordinary pages.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("back.php")) {
					if(webview != null && webview.canGoBack()){
						webview.goBack();
					}else{
						finish();
					}
					return true;
				}
				if (url.endsWith(".pdf")) {
					new PDF(WebPopupActivity.this, url);
					return true;
				}
				if(url.contains("app_question.php")){
					String []tt = url.split("sid=");
					Intent intent = new Intent(getApplicationContext(), Question.class);
					if(tt.length > 1) intent.putExtra("sid", tt[1]);
					startActivity( intent );
					return true;
				}
				return false;
			}

		});
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(webview != null && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){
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
