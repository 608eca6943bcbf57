/*
 * Home screen that wires the bottom menu and body layout, saves a server-issued token, and fetches
 * a booth banner list and a new-post flag on each resume. Both network results reach the
 * main-thread Handler as messages: what 1 builds the banner images, what 3 advances the scroll,
 * what 4 shows or hides the new-post icon. The isFinish flag is true between onResume and onPause.
 * It gates the banner rebuild and the background loop that posts a scroll tick every 20 ms, so
 * scrolling stops once the screen is paused.
 */
package com.veltanor.kses2019s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltanor.module.Check;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.module.MyAbsoluteLayout;
import com.veltanor.voting.Memo;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity implements View.OnClickListener {
	
	LinearLayout side_menu;
	LinearLayout memo;
	LinearLayout notice;
	TextView glance;
	SharedPreferences prefs;
	
	BottomMenu bottom;
	
	/**
	 * Read by the ticker thread and written on the UI thread; true while the activity is resumed.
	 */
	boolean isFinish = true;
	
	HorizontalScrollView banner;
	LinearLayout banner2;
	Display display;
	/**
	 * Pixel width of one copy of the banner set; the rolling jumps back to 0 once scrollX passes
	 * it.
	 */
	int view_width;
	
	ImageView now_icon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		getWindow().setWindowAnimations(0);
		
		bottom = (BottomMenu)findViewById(R.id.bottom);
		bottom.setting(MainActivity.this);
		
		MyAbsoluteLayout layout = (MyAbsoluteLayout)findViewById(R.id.body);
		layout.setting(MainActivity.this);
		
		// The "m2comm" preferences hold the "sid" written by the token request below.
		prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
		
		side_menu = (LinearLayout)findViewById(R.id.side_menu);
		side_menu.setOnClickListener(MainActivity.this);
		memo = (LinearLayout)findViewById(R.id.memo);
		memo.setOnClickListener(MainActivity.this);
		notice = (LinearLayout)findViewById(R.id.notice);
		notice.setOnClickListener(MainActivity.this);
		glance = (TextView)findViewById(R.id.glance);
		glance.setOnClickListener(MainActivity.this);
		
		now_icon = (ImageView)findViewById(R.id.now_icon);
		
		banner = (HorizontalScrollView)findViewById(R.id.banner);
		banner2 = (LinearLayout)findViewById(R.id.banner2);
		
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		new Check(MainActivity.this).PermissionCheck();
		
		//토큰 정보 저장
		new HttpAsyncTask(MainActivity.this, new HttpInterface() {
			
			@Override
			public void onResult(String response) {
				// The raw response body is stored unchanged as "sid", and commit() writes it
				// synchronously before returning.
				Log.d("appdev",response);
						//shared에 sid 저장
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("sid", response);
						editor.commit();
			}
		}).execute(new HttpParam("url", "http://voting.example/voting/php/get_token_sid.php"),new HttpParam("code", Global.CODE), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
				
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isFinish = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		isFinish = true;
		
		// Both requests run again on every resume; their callbacks only post Messages, so all view
		// changes happen in handleMessage.
		new HttpAsyncTask(MainActivity.this, new HttpInterface() {
			
			@Override
			public void onResult(String response) {
				Message msg = Message.obtain();
				msg.obj = response;
				msg.what = 1;
				handle.sendMessage(msg);
			}
		}).execute(new HttpParam("url", "http://voting.example/voting/php/booth/get_list.php?code=kses2019s"));
		
		new HttpAsyncTask(MainActivity.this, new HttpInterface() {
			@Override
			public void onResult(String response) {
				Message msg = Message.obtain();
				msg.obj = response;
				msg.what = 4;
				handle.sendMessage(msg);
			}
		}).execute(new HttpParam("url", "http://voting.example/voting/php/bbs/new_chk.php?code=kses2019s"));
	}
	
	//부스 3롤링
	public final Handler handle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				if(isFinish){
					try {
						// Clearing the strip and resetting the scroll first keeps repeated resumes
						// from appending more images to the old ones.
						banner2.removeAllViews();
						banner.scrollTo(0, 0);
						
						JSONArray list = new JSONArray((String) msg.obj);
						
						for(int i=0;i<list.length();i++){
							ImageView v = new ImageView(getApplicationContext());
							banner2.addView(v);
							// Each image is a third of the screen width at a 3:1 ratio, e.g.
							// 360x120 on a 1080-wide display or 240x80 on a 720-wide one, so three
							// fit across.
							v.getLayoutParams().width = display.getWidth()*360/1080;
							v.getLayoutParams().height = display.getWidth()*120/1080;
							final String link_url = list.getJSONObject(i).getString("linkurl");
							Log.d("appdev", "link_url : "+link_url);
									
									Glide.with(MainActivity.this).load(list.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(v);
									// Only links containing "http" get a click handler, which
									// opens them with ACTION_VIEW in whatever app handles the URI.
									if(link_url!=null && link_url!="" && link_url.contains("http")){
										v.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
												startActivity(in);
												
											}
										});
									}
						}
						
						// A second identical pass appends the list again, so the strip holds two
						// copies. When the scroll resets to 0 after passing the first copy, the
						// view shows the same images as before the jump.
						for(int i=0;i<list.length();i++){
							ImageView v = new ImageView(getApplicationContext());
							banner2.addView(v);
							v.getLayoutParams().width = display.getWidth()*360/1080;
							v.getLayoutParams().height = display.getWidth()*120/1080;
							final String link_url = list.getJSONObject(i).getString("linkurl");
							
									Glide.with(MainActivity.this).load(list.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(v);
									if(link_url!=null && link_url!="" && link_url.contains("http")){
										v.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
												startActivity(in);
											}
										});
									}
						}
						
						// Equals n*360*W/1080, the width of one copy. For example, 4 banners on a
						// 1080-wide display give 1440.
						view_width = list.length()*120*3*display.getWidth()/1080;
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					//롤링 인터벌
					new Thread(){
						public void run() {
							while(isFinish){
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
								}
								Message msg = Message.obtain();
								msg.what = 3;
								handle.sendMessage(msg);
							}
						};
					}.start();
				}
			}
			else if(msg.what==3){
				// Each tick moves 2 px, roughly 100 px per second. Past view_width the strip
				// returns to the start of the first copy.
				if(view_width<banner.getScrollX()){
					banner.scrollTo(0, 0);
				}
				banner.scrollBy(2, 0);
			}else if(msg.what==4){
				// Only an exact "Y" shows the icon; any other response hides it.
				if(((String)msg.obj).equals("Y")){
					now_icon.setVisibility(View.VISIBLE);
				}else{
					now_icon.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each button opens its screen with CLEAR_TOP, so an existing instance in the task is
		// brought forward and the activities above it are finished. The glance and notice buttons
		// both open WebActivity with its URL in the "page" extra.
		switch(v.getId()){
			case R.id.side_menu:
				Intent in = new Intent(MainActivity.this, SideMenuActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			break;
			
			case R.id.memo:
				in = new Intent(MainActivity.this, Memo.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			break;
			
			case R.id.glance:
				in = new Intent(MainActivity.this, WebActivity.class);
				in.putExtra("page", "http://voting.example/voting/php/session/glance.php?code=kses2019s");
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			break;
			
			case R.id.notice:
				in = new Intent(MainActivity.this, WebActivity.class);
				in.putExtra("page", "http://voting.example/voting/php/bbs/list.php?code=kses2019s");
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			break;
		}
	}
}
