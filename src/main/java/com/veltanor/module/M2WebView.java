/*
 * Configures this WebView once Setting(context) is called: it turns on JavaScript and pinch zoom,
 * shows page alert() and confirm() calls as native dialogs, and offers a View/Save/Cancel menu
 * when an image link is long-pressed. Key handling hides the soft keyboard when Enter is released,
 * and numeric input fields get a decimal-capable keyboard with a Done action. Setting must run
 * before any key reaches the view, because it is the only place that assigns the input method
 * manager the key handlers use.
 */
package com.veltanor.module;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veltanor.kses2019s.R;

public class M2WebView extends WebView{
	WebSettings Setting;
	Context context;
	
	@Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection con = super.onCreateInputConnection(outAttrs);
		// Only the class bits are tested against TYPE_CLASS_NUMBER (2), so a phone field (class 3)
		// also passes while a text field (class 1) does not. Matching fields get a plain
		// BaseInputConnection, with the full-editor flag false, in place of the WebView's own
		// connection.
		if ((outAttrs.inputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER) {
			outAttrs.inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
            return new BaseInputConnection(this, false);
        }
		return con;
    }
	
	/**
	 * Stays null until Setting assigns it, so dispatchKeyEvent and onKeyUp depend on Setting
	 * having run.
	 */
	InputMethodManager imm;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("devlog", "dispatchFirst");
	    // The event goes to the WebView first, so the page still receives Enter. The keyboard is
	    // hidden only on the release, and the base class result is returned unchanged.
	    boolean dispatch = super.dispatchKeyEvent(event);
	    if (event.getAction() == KeyEvent.ACTION_UP) {
	    	Log.d("devlog", "event.getKeyCode() : " + event.getKeyCode());
	        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	            imm.hideSoftInputFromWindow(getWindowToken(), 0);	        
	        }
	    }
	    return dispatch;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("devlog", "onKeyUp");
		// Consumes Enter by returning true without calling the base class; every other key falls
		// through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_UP) {
	        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            	imm.hideSoftInputFromWindow(getWindowToken(), 0);            
                return true;
	        }
	    }
	    return super.onKeyUp(keyCode, event);
	}

	/**
	 * Each constructor only records the context; no settings or listeners exist until Setting is
	 * called.
	 */
	public M2WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;

	}

	public M2WebView(Context context) {
		super(context);
		this.context=context;

	}
	public M2WebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
	}
	
	/**
	 * The context parameter, not the field, supplies the input method service, the alert title
	 * string and the notification service.
	 */
	public void Setting(final Context context)
	{

		Setting=this.getSettings();
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		Setting.setJavaScriptEnabled(true);
		Setting.setSupportZoom(true);
		Setting.setBuiltInZoomControls(true);
		Setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		Setting.setJavaScriptEnabled(true);
		Setting.setDisplayZoomControls(false);
		// Overview mode and a wide viewport fit the page to the view width, and SINGLE_COLUMN
		// reflows the text to that width.
		Setting.setLoadWithOverviewMode(true);
		Setting.setUseWideViewPort(true);

		Setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				// Returning true marks the alert as handled. The dialog cannot be cancelled, so OK
				// is the only exit and confirm() is always reached, which releases the page script
				// waiting on the alert.
				new AlertDialog.Builder(view.getContext())
						.setTitle(context.getString(R.string.app_name))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				return true;
			};

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
				// OK calls confirm(), which makes the page's confirm() return true; Cancel calls
				// cancel(), which makes it return false.
				new AlertDialog.Builder(view.getContext())
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
								}).create().show();
				return true;
			}

		});

		final CharSequence[] popupItem = { "View", "Save", "Cancel" };
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// getExtra() holds the URL of the pressed image or link, or null when the press
				// hit neither.
				final String url = ((WebView)v).getHitTestResult().getExtra();
				if (url != null) {
					// The suffix test is case-sensitive and exact, so "a.JPG" or "a.png?v=1" gets
					// no menu.
					if (url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".jpg")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setItems(popupItem, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0: // view
									// Opens the image itself in this same WebView, replacing the
									// current page.
									loadUrl(url);
									
									break;
								case 1: // save
									// The last path segment serves as both the file name in the
									// public Downloads folder and the download title; for example,
									// ".../img/photo.png" becomes "photo.png".
									String[] str = url.split("/");
									DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
									req.allowScanningByMediaScanner();
									req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
									req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, str[str.length-1]);
									req.setTitle(str[str.length-1]);
									DownloadManager dm = (DownloadManager)v.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
									dm.enqueue(req);
								
									break;
								case 2:
									dialog.cancel();
								}
							}
						});
						builder.create().show();
					}
				}
				// Returning false leaves the long click unconsumed, so the WebView's own
				// long-press handling still runs alongside the menu.
				return false;
			}
		});
		
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
	}
}
