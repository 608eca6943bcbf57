/*
 * Home screen that wires four navigation tiles, the bottom menu and the circular menu layout, and
 * keeps two pieces of server state on screen. On create it checks permissions, stores a session id
 * in preferences and compares the server's version reply with this build's. Each resume refetches
 * the banner list and the new-post flag, and both results are forwarded as messages to the handle
 * Handler. The handler builds the looping banner strip, drives its scrolling and toggles the
 * new-post icon. isFinish, set in onResume and cleared in onPause, gates the banner build and
 * stops the scroll thread.
 */
package com.veltanor.kses2020s;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.veltanor.kses2019s.R;
import com.veltanor.module.Check;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.voting.Memo;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity implements View.OnClickListener {


	LinearLayout side_menu, memo, notice;
	TextView glance;
	LinearLayout banner2;
	HorizontalScrollView banner;
	/**
	 * Pixel width of one copy of the banner strip; once the scroll position passes it, scrolling
	 * jumps back to zero.
	 */
	int view_width;
	ImageView now_icon;
	/**
	 * Cleared in onPause and set again in onResume; while false, message 1 is ignored and the
	 * scroll thread's loop ends.
	 */
	boolean isFinish = true;

	SharedPreferences prefs;
	BottomMenu bottom;
	Display display;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spring2020_activity_main);
		getWindow().setWindowAnimations(0);


		bottom = (BottomMenu) findViewById(R.id.bottom);
		bottom.setting(this);



		MyAbsoluteLayout body = (MyAbsoluteLayout)findViewById(R.id.body);
		// Gives the circular menu the activity it starts screens from; its click handlers use it,
		// so this must run before any tap.
		body.setting(this);
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

		side_menu = (LinearLayout)findViewById(R.id.side_menu);
		side_menu.setOnClickListener(this);
		memo = (LinearLayout)findViewById(R.id.memo);
		memo.setOnClickListener(this);
		notice = (LinearLayout)findViewById(R.id.notice);
		notice.setOnClickListener(this);
		glance = (TextView)findViewById(R.id.glance);
		glance.setOnClickListener(this);
		now_icon = (ImageView)findViewById(R.id.now_icon);

		banner = (HorizontalScrollView)findViewById(R.id.banner);
		banner2 = (LinearLayout)findViewById(R.id.banner2);

		WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
		// Kept for the banner handler, which sizes every banner image from this display's width.
		display = manager.getDefaultDisplay();

		Check check = new Check(this);
		check.PermissionCheck();

		HttpAsyncTask task2 = new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {
				// Stores the reply under "sid"; commit writes synchronously, so the value is saved
				// before the callback returns.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("sid",result);
				editor.commit();
			}
		});
		// The request carries the app code and the device's ANDROID_ID.
		task2.execute(new HttpParam("url","http://app-server.example/voting/php/get_token_sid.php"),new HttpParam("code",Global.CODE),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

		HttpAsyncTask task3 = new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {
				Log.d("devlog", result);
				// Any reply other than "1.4" or "00" shows the update dialog; for example, a reply
				// of "1.5" shows it and "1.4" does not.
				if (!"1.4".equals(result) && !result.equals("00")) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
					// The dialog can't be dismissed with back or an outside touch; its only button
					// opens the app's store page.
					dlg.setMessage("새로운 버전이 출시 되었습니다.")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									String url = "https://play.google.com/store/apps/details?id=com.veltanor.kses2019s";
									intent.setData(Uri.parse(url));
									startActivity(intent);
								}
							})
							.setCancelable(false)
							.create()
							.show();
				}
			}
		});

		task3.execute(new HttpParam("url","http://app-server.example/shin/android_version_check.php"),new HttpParam("code",Global.CODE),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
	}

	/**
	 * Message codes: 1 carries the banner JSON from onResume, 3 is a scroll tick from the banner
	 * thread, and 4 carries the new-post flag.
	 */
	public final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (isFinish) {
					try {
						// Clears the strip and scroll position first, because every resume
						// delivers a fresh list that would otherwise be appended to the old views.
						banner2.removeAllViews();
						banner.scrollTo(0,0);
						JSONArray ja = new JSONArray((String) msg.obj);
						for(int i=0; i<ja.length(); i++) {
							ImageView imageView = new ImageView(getApplicationContext());
							banner2.addView(imageView);
							// Each banner image is one third of the screen wide and one ninth
							// tall; on a 1080-pixel screen that is 360 by 120.
							imageView.getLayoutParams().width = display.getWidth() * 360 / 1080;
							imageView.getLayoutParams().height = display.getWidth() * 120 / 1080;

							String link_url = ja.getJSONObject(i).getString("linkurl");
							Log.d("devlog","link_url : "+link_url);
							Glide.with(MainActivity.this).load(ja.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(imageView);
							// Only links containing "http" get a click handler that opens them;
							// other entries are display only.
							if(link_url != null && link_url != "" && link_url.contains("http")) {
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
										startActivity(intent);
									}
								});
							}
						}
						// Second pass appends the same images again, so the second copy fills the
						// gap as the first scrolls away and the jump back to zero doesn't show.
						for(int i=0; i<ja.length(); i++) {
							ImageView imageView = new ImageView(getApplicationContext());
							banner2.addView(imageView);

							imageView.getLayoutParams().width = display.getWidth() * 360 / 1080;
							imageView.getLayoutParams().height = display.getWidth() * 120 / 1080;

							String link_url = ja.getJSONObject(i).getString("linkurl");
							Glide.with(MainActivity.this).load(ja.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(imageView);
							if(link_url != null && link_url != "" && link_url.contains("http")) {
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
										startActivity(intent);
									}
								});
							}
						}

						// Equals the width of one copy, n × 360 × screen width / 1080; for
						// example, 4 entries on a 1080-pixel screen give 1440.
						view_width = ja.length() * 120 * 3 * display.getWidth() / 1080;
					}catch (JSONException e) {
						// A malformed reply leaves any images added so far in place, and the
						// scroll thread below still starts.
						e.printStackTrace();
					}

					// Sends a tick every 20 ms until onPause clears isFinish; each banner reply
					// handled while resumed starts one such thread.
					new Thread() {
						public void run() {
							while(isFinish) {
								try {
									Thread.sleep(20);
								} catch (InterruptedException ex) {
								}
								Message scroll = Message.obtain();
								scroll.what = 3;
								handle.sendMessage(scroll);
							}
						}
					}.start();

				}
			} else if(msg.what == 3) {
				// Wraps back to the start after one copy width, then moves 2 pixels per tick,
				// about 100 pixels per second.
				if(view_width < banner.getScrollX() ) banner.scrollTo(0, 0);
				banner.scrollBy(2, 0);
			} else if(msg.what == 4) {
				// A reply of "Y" shows the new-post icon; any other reply hides it.
				if( ((String) msg.obj).equals("Y") ) {
					now_icon.setVisibility(View.VISIBLE);
				} else {
					now_icon.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the scroll thread's loop and makes the handler ignore banner replies that arrive
		// later.
		isFinish = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		isFinish = true;

		HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 1;
				handle.sendMessage(msg);
			}
		});
		// The banner list is refetched on every resume, so the strip is rebuilt each time.
		task.execute(new HttpParam("url","http://app-server.example/voting/php/booth/get_list.php?code="+ Global.CODE));


		HttpAsyncTask task2 = new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 4;
				handle.sendMessage(msg);
			}
		});
		task2.execute(new HttpParam("url","http://app-server.example/voting/php/bbs/new_chk.php?code="+Global.CODE));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.glance:
				Intent intent= new Intent(this, WebActivity.class);
				intent.putExtra("page", "http://app-server.example/voting/php/session/glance.php?code="+Global.CODE);

				// With CLEAR_TOP, if the target is already in the task, the activities above it
				// are closed instead of a new copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.side_menu:
				intent = new Intent(this, SideMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.memo:
				intent= new Intent(this, Memo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.notice:
				intent= new Intent(this, WebActivity.class);
				intent.putExtra("page", "http://app-server.example/voting/php/bbs/list.php?code="+Global.CODE);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;


		}
	}
}
