/*
 * Shows a page from the society or voting site in an embedded web view, or hands any other address
 * to an outside app and closes. The link arrives in the "page" extra and gets the device ID
 * appended as a query parameter. A web view client intercepts links that mean going back, opening
 * a document, setting or clearing an alarm, opening a popup or opening the question screen. On a
 * session glance page, a request to get_set.php returns colours and day data that build the day
 * strip and an optional bottom menu. Each day tab and bottom button starts a fresh instance of
 * this activity and finishes the current one.
 */
package com.veltanor.kses2020f;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity implements View.OnClickListener {
	/**
	 * Query suffix carrying the device ID, starting with "&" or "?" depending on whether the page
	 * link already has a query.
	 */
	String add_parm;
	M2WebView webview;
	
	LinearLayout menu, days, day_type1, day_type2, content_top, bottom_layout, top_menu;
	LinearLayout side_menu, glance_overlay;
	ImageView back;
	/**
	 * Both are set from the get_set.php reply. day_type picks the day strip style (1 or 2), and
	 * bottom_menu picks the bottom buttons: 1 gives three, 2 gives four, any other value gives
	 * none.
	 */
	int day_type = 0, bottom_menu = 0;
	TextView top_menu_txt, month;

	ImageView voting;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	String device;
	/**
	 * Day tab passed in by the intent and sent to get_set.php as the requested tab.
	 */
	int tab=0;
	/**
	 * glance is set when the page is a session glance page and gates the settings request. popup
	 * defaults to true and decides whether the help overlay shows on top.
	 */
	boolean glance=false, popup=true;

	BottomMenu bottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fall2020_activity_web);
		getWindow().setWindowAnimations(0);
		
		bottom = (BottomMenu)findViewById(R.id.bottom);
		bottom.setting(this);
		
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		editor = prefs.edit();
		
		webview = (M2WebView)findViewById(R.id.webview);
		webview.Setting(this);
		side_menu = (LinearLayout)findViewById(R.id.side_menu);
		side_menu.setOnClickListener(this);
		
		glance_overlay = (LinearLayout)findViewById(R.id.glance_overlay);
		// The overlay disappears on the first touch anywhere on it; returning false leaves the
		// event unconsumed by this listener.
		glance_overlay.setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Hide the overlay.
		    	glance_overlay.setVisibility(View.GONE);
		        return false;
		    }

			
		});
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		// The device's Android ID string, sent with the loaded page as deviceid.
		device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Intent intent = getIntent();
		
		// The "page" extra is required, since contains is called on it directly. Example:
		// ".../glance.php?code=A" gets "&deviceid=..." while ".../main.php" gets "?deviceid=...".
		if(intent.getStringExtra("page").contains("?"))
			add_parm = "&deviceid="+device;
		else
			add_parm = "?deviceid="+device;

		Log.d("webdebug", intent.getStringExtra("page"));
		bottom_layout = (LinearLayout)findViewById(R.id.bottom_layout);
		top_menu = (LinearLayout)findViewById(R.id.top_menu);
		days = (LinearLayout)findViewById(R.id.days);
		top_menu_txt = (TextView)findViewById(R.id.top_menu_txt);
		month = (TextView)findViewById(R.id.month);
		day_type1 = (LinearLayout)findViewById(R.id.day_type1);
		day_type2 = (LinearLayout)findViewById(R.id.day_type2);
		content_top = (LinearLayout)findViewById(R.id.fall2019_webview_top);
		content_top.setOnClickListener(this);

		tab = intent.getIntExtra("tab", 0);

		if(intent.getStringExtra("page").contains("session/glance"))
			glance = true;
		popup = intent.getBooleanExtra("popup", true);
		// Only http or https links on the two site domains load here. Anything else goes to
		// whichever app handles ACTION_VIEW, and this activity ends before the web client,
		// settings request or overlay are set up.
		if(isSiteUrl(intent.getStringExtra("page"))){
			webview.loadUrl(intent.getStringExtra("page")+ add_parm);
		}else{
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setData(Uri.parse(intent.getStringExtra("page")));
			startActivity(intent2);
			finish();
			return;
		}
		// Checks run in order and the first match wins; returning true stops the web view from
		// loading the link itself.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// back.php acts like the back button: it steps back in history, or closes the
				// screen when there is no history.
				if (url.contains("back.php")) {
					if(webview != null && webview.canGoBack()){
						webview.goBack();
					}else{
						finish();
					}
					return true;
				}
				if (url.endsWith(".pdf")) {
					new PDF(WebActivity.this, url);
					return true;
				}else if(url.endsWith(".doc") || url.endsWith(".docx")){
					// Word files are shown through the Google Docs viewer, with the original link
					// percent-encoded as its url parameter.
					webview.loadUrl("https://docs.google.com/gview?embedded=true&url="+ Uri.encode(url));
					return true;
				}
				// Glance pages load in place. glance_sub.php does not contain the text
				// "glance.php", so it still reaches its own branch below.
				if(url.contains("glance.php")){
					return false;
				}
				if(url.contains("add_alarm.php")){
					// Parameters are read by position, not by name: code, date, start time, title.
					// Example: "add_alarm.php?code=12&d=x&t=09:05-09:50&n=Opening" gives code
					// "12", start_time "09:05" and the decoded title "Opening".
					String[] data = url.split("&");
					String code = data[0].split("=")[1];
					String date = data[1].split("=")[1];
					String start_time = data[2].split("=")[1];
					start_time = start_time.split("-")[0];
					String title = data[3].split("=")[1];

					Alarm alarm = new Alarm(WebActivity.this);
					if(date.equals("249"))
						date = "10-07";
					try {
						// Schedule the alarm ten minutes before the session start.
						int min = Integer.parseInt(start_time.split(":")[1]);
						// When the minutes are below 10, the hour drops by one and 50 is added to
						// the minutes, so 09:05 becomes 08:55. Otherwise 10 is subtracted, so
						// 09:30 becomes 09:20.
						if(min < 10)
							alarm.InsertAlarm(2020, 10, 7, Integer.parseInt(start_time.split(":")[0])-1, Integer.parseInt(start_time.split(":")[1])+50, Integer.parseInt(code), URLDecoder.decode(title, "UTF-8"));
						else
							alarm.InsertAlarm(2020, 10, 7, Integer.parseInt(start_time.split(":")[0]), Integer.parseInt(start_time.split(":")[1])-10, Integer.parseInt(code), URLDecoder.decode(title, "UTF-8"));
						Toast.makeText(WebActivity.this, "Add Alarm", Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return true;
				}
				if(url.contains("remove_alarm.php")){
					String[] data = url.split("&");
					String code = data[0].split("=")[1];

					Alarm alarm = new Alarm(WebActivity.this);
					// The session code is the alarm identifier, the same number handed to
					// InsertAlarm, so the same code parameter both creates and removes the alarm.
					alarm.DelAlarm(Integer.parseInt(code));
					return true;
				}

				// Sub-pages open in the popup activity with no transition. CLEAR_TOP returns to an
				// existing popup instance in the task and closes activities above it, instead of
				// stacking another copy.
				if(url.contains("glance_sub.php")){
					Intent intent3 = new Intent(WebActivity.this, WebPopupActivity.class);
					intent3.putExtra("page", url);
					intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent3);
					overridePendingTransition(0, 0);
					return true;
				}

				if(url.contains("app_question.php")){
					// Everything after the first "sid=" becomes the sid extra, later parameters
					// included: "...?sid=7&x=1" passes "7&x=1". A link without "sid=" opens the
					// question screen with no sid.
					String []tt = url.split("sid=");
					Intent intent = new Intent(getApplicationContext(), Question.class);
					if(tt.length > 1) intent.putExtra("sid", tt[1]);
					startActivity( intent );
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url){
				if(url.contains(Global.URL)){
				}
			}
		});
		
		// The reply is one JSON object whose colour fields are hex strings without the leading
		// "#", which is added before parsing.
		HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
			
			@Override
			public void onResult(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					top_menu.setBackgroundColor(Color.parseColor("#"+ obj.getString("session_topmenu_bg")));
					top_menu_txt.setTextColor(Color.parseColor("#"+ obj.getString("session_topmenu_font")));
					top_menu.setVisibility(LinearLayout.VISIBLE);
					month.setText(obj.getString("mon"));
					day_type = obj.getInt("day_type");
					bottom_menu = obj.getInt("bottom_menu");
					
					// One params object is shared by every bottom button. Weight 1 with wrap width
					// splits the row evenly, and the 1 px left margin leaves a gap between
					// buttons.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
					param.setMargins(1, 0, 0, 0);
					if(bottom_menu == 1 || bottom_menu == 2){
						bottom_layout.setVisibility(LinearLayout.VISIBLE);
						ImageView iv1 = new ImageView(getApplicationContext());
						bottom_layout.addView(iv1);
						iv1.setLayoutParams(param);
						iv1.setImageResource(R.drawable.bottom_menu01);
						iv1.setBackgroundColor(Color.parseColor("#45455c"));
						iv1.setPadding(50, 5, 50, 5);
						iv1.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Each bottom button restarts this activity on the session list
								// with a different tab value (-1, none, -2, and -5 for the
								// fourth). It then finishes the current instance, so screens do
								// not pile up on the back stack.
								Intent intent = new Intent(WebActivity.this, WebActivity.class);
								intent.putExtra("page", "http://vote.example/voting/php/session/list.php?code="+ Global.CODE +"&tab=-1");
								startActivity(intent);
								overridePendingTransition(0, 0);
								finish();
							}
						});
					
						ImageView iv2 = new ImageView(getApplicationContext());
						bottom_layout.addView(iv2);
						iv2.setLayoutParams(param);
						iv2.setImageResource(R.drawable.bottom_menu02);
						iv2.setBackgroundColor(Color.parseColor("#45455c"));
						iv2.setPadding(50, 5, 50, 5);
						iv2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(WebActivity.this, WebActivity.class);
								intent.putExtra("page", "http://vote.example/voting/php/session/list.php?code="+ Global.CODE);
								startActivity(intent);
								overridePendingTransition(0, 0);
								finish();
							}
						});

						ImageView iv3 = new ImageView(getApplicationContext());
						bottom_layout.addView(iv3);
						iv3.setLayoutParams(param);
						iv3.setImageResource(R.drawable.bottom_menu03);
						iv3.setBackgroundColor(Color.parseColor("#45455c"));
						iv3.setPadding(50, 5, 50, 5);
						iv3.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(WebActivity.this,  WebActivity.class);
								intent.putExtra("page", "http://vote.example/voting/php/session/list.php?code="+ Global.CODE +"&tab=-2");
								startActivity(intent);
								overridePendingTransition(0, 0);
								finish();
							}
						});
						if(bottom_menu == 2){
							ImageView iv4 = new ImageView(getApplicationContext());
							bottom_layout.addView(iv4);
							iv4.setLayoutParams(param);
							iv4.setImageResource(R.drawable.bottom_menu02);
							iv4.setBackgroundColor(Color.parseColor("#45455c"));
							iv4.setPadding(50, 5, 50, 5);
							iv4.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(WebActivity.this,  WebActivity.class);
									intent.putExtra("page", "http://vote.example/voting/php/session/list.php?code="+ Global.CODE +"&tab=-5");
									startActivity(intent);
									overridePendingTransition(0, 0);
									finish();
								}
							});
						}
						
					}
					
					// The "day" field is a string holding a JSON array, so it is parsed a second
					// time. Each element needs tab and name in style 1, and tab, week and day in
					// style 2.
					final JSONArray day_info = new JSONArray( obj.getString("day") );
					if(day_type==1){
						day_type1.setVisibility(LinearLayout.VISIBLE);
						LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
						for(int i=0; i<day_info.length(); i++){
							TextView day_name = new TextView(getApplicationContext());
							day_type1.addView(day_name);
							day_name.setLayoutParams(param2);
							day_name.setTextSize(16);
							// The entry whose tab equals the reply's tab gets the "on" colours,
							// marking the current day.
							if(day_info.getJSONObject(i).getInt("tab")==obj.getInt("tab")){
								day_name.setTextColor(Color.parseColor("#"+obj.getString("menu_font_on")));
								day_name.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg_on")));
							}else{
								day_name.setTextColor(Color.parseColor("#"+obj.getString("menu_font")));
								day_name.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg")));
							}
							
							day_name.setText(day_info.getJSONObject(i).getString("name"));
							day_name.setGravity(Gravity.CENTER);
							// The index is copied into a final local so the handler can read that
							// element when clicked. The click reloads the glance page for that tab
							// with popup false, so the overlay does not reappear.
							final int finalI = i;
						    day_name.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(WebActivity.this, WebActivity.class);
									try {
										intent.putExtra("tab", day_info.getJSONObject(finalI).getInt("tab"));
										intent.putExtra("page", "http://vote.example/voting/php/session/glance.php?code="+ Global.CODE +"&tab="+ day_info.getJSONObject(finalI).getInt("tab"));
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
					}else if(day_type==2){
						day_type2.setVisibility(LinearLayout.VISIBLE);
						for(int i=0; i<day_info.length(); i++){
							LinearLayout day_layout = new LinearLayout(getApplicationContext());
							days.addView(day_layout);
							// Sizes are set after addView because a view created in code gets
							// layout params only once it has a parent. Each day column is 40 by 42
							// dp.
							day_layout.getLayoutParams().width = dpToPx(40);
							day_layout.getLayoutParams().height = dpToPx(42);
							day_layout.setGravity(Gravity.CENTER);
							day_layout.setOrientation(LinearLayout.VERTICAL);
							
							TextView week = new TextView(getApplicationContext());
							day_layout.addView(week);
							week.setGravity(Gravity.CENTER);
							week.setTextSize(10);
							week.setText(day_info.getJSONObject(i).getString("week"));
							week.setTypeface(null, Typeface.BOLD);
							week.setTextColor(Color.parseColor("#282828"));
							
							FrameLayout date = new FrameLayout(getApplicationContext());
							day_layout.addView(date);
							date.getLayoutParams().width = dpToPx(25);
							date.setPadding(0, 5, 0, 0);
							
							ImageView circle = new ImageView(getApplicationContext());
							date.addView(circle);
							circle.getLayoutParams().width = dpToPx(25);
							circle.getLayoutParams().height = dpToPx(25);
							circle.setImageResource(R.drawable.cir);
							circle.setColorFilter(Color.parseColor("#e3e5ec"));
							
							TextView day = new TextView(getApplicationContext());
							date.addView(day);
							day.getLayoutParams().width = dpToPx(25);
							day.getLayoutParams().height = dpToPx(25);							
							day.setGravity(Gravity.CENTER);
							day.setTextSize(13);
							day.setText(day_info.getJSONObject(i).getString("day"));
							
							// A tab of -1 marks a day that is shown greyed out and gets no click
							// handler.
							if(day_info.getJSONObject(i).getInt("tab")==-1){
								day.setTextColor(Color.parseColor("#9fa1a9"));
							}else{
								final int finalI = i;
								day_layout.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(WebActivity.this, WebActivity.class);
										try {
											intent.putExtra("page", "http://vote.example/voting/php/session/glance.php?code="+ Global.CODE +"&tab="+ day_info.getJSONObject(finalI).getInt("tab"));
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

								
								day.setTypeface(null, Typeface.BOLD);

								// The selected day shows white text on a circle tinted with
								// session_day_bg; other days keep the pale grey circle.
								if(day_info.getJSONObject(i).getInt("tab")==obj.getInt("tab")){
									day.setTextColor(Color.parseColor("#ffffff"));
									circle.setColorFilter(Color.parseColor("#"+obj.getString("session_day_bg")));
								}else{
									day.setTextColor(Color.parseColor("#282828"));
								}
							}
						}
					}
					
				} catch (JSONException e) {
					// A missing key or malformed JSON stops building at that point, and views
					// already added stay on screen.
					e.printStackTrace();
				}
				
			}
		});
		// The settings request and overlay apply only to glance pages; other site pages get
		// neither.
		if(glance){
			task.execute(new HttpParam("url", "http://vote.example/voting/php/session/get_set.php"), new HttpParam("tab", tab+""), new HttpParam("code", Global.CODE));
			if(popup)
				glance_overlay.setVisibility(View.VISIBLE);
		}
	}
	
	private static boolean isSiteUrl(String page) {
		Uri uri = Uri.parse(page);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null)
			return false;
		scheme = scheme.toLowerCase(Locale.ROOT);
		if (!scheme.equals("http") && !scheme.equals("https"))
			return false;
		host = host.toLowerCase(Locale.ROOT);
		return host.equals("society.example") || host.endsWith(".society.example")
				|| host.equals("vote.example") || host.endsWith(".vote.example");
	}

	/**
	 * Converts density-independent pixels to device pixels and truncates: 25 dp at density 2.75
	 * gives 68.75, so 68 px.
	 */
	private int dpToPx(int dp) {
	    Resources r = getResources();
	    DisplayMetrics displayMetrics = r.getDisplayMetrics();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the web view's history first and leaves the activity only when there
		// is nothing to go back to.
		if(webview != null && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){
			webview.goBack();
			return true;
		}
    	return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		// side_menu and the top header open their screens with CLEAR_TOP, which returns to an
		// existing instance in the task and closes activities above it rather than adding a copy.
		switch (v.getId()) {
			case R.id.back:
				if(webview != null && webview.canGoBack()){
					webview.goBack();
				}else{
					finish();
				}
				break;
			case R.id.side_menu:
				Intent intent = new Intent(this, SideMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.fall2019_webview_top:
				Intent intent2 = new Intent(this, MainActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
				break;
		}
	}

}
