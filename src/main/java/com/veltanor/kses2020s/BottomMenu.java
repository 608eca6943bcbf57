/*
 * Footer bar view that inflates a six-tab layout and routes each tab to a screen. Tab foot1 opens
 * MainActivity. foot2 to foot5 open WebActivity on a session page carrying the conference code.
 * foot6 opens BoothActivity with the booth page and the stored sid. The hosting activity must call
 * setting(activity) before any tap, because onClick starts activities through that activity and
 * reads its preferences. Every tap ends with a transition that has no animation.
 */
package com.veltanor.kses2020s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltanor.kses2019s.R;
import com.veltanor.module.M2WebView;

public class BottomMenu extends LinearLayout implements View.OnClickListener {

    LinearLayout bottom_bg;
    LinearLayout foot1;
    LinearLayout foot2;
    LinearLayout foot3;
    LinearLayout foot4;
    LinearLayout foot5;
    LinearLayout foot6;

    ImageView foot5_img;

    /**
     * Stays null until setting() is called.
     */
    Activity activity;
    Context context;
    /**
     * Display height in pixels, captured in initView.
     */
    int height;


    SharedPreferences prefs;
    M2WebView webview;

    /**
     * Each of the three constructors stores the context before calling initView, because initView
     * uses it to reach the WindowManager.
     */
    public BottomMenu(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setting(Activity activity){
        this.activity = activity;
        // Opens the same "m2comm" file the activities use, so the foot6 tab can read the sid.
        prefs = this.activity.getSharedPreferences("m2comm", this.activity.MODE_PRIVATE);
    }

    public void setweb(M2WebView webview){
        this.webview = webview;
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot false and then added explicitly, so it becomes
        // the single child of this view.
        addView(inflater.inflate(R.layout.spring2020_bottom_menu, this, false));

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        height = manager.getDefaultDisplay().getHeight();
        foot1 = (LinearLayout)findViewById(R.id.foot1);
        foot1.setOnClickListener(this);
        foot2 = (LinearLayout)findViewById(R.id.foot2);
        foot2.setOnClickListener(this);
        foot3 = (LinearLayout)findViewById(R.id.foot3);
        foot3.setOnClickListener(this);
        foot4 = (LinearLayout)findViewById(R.id.foot4);
        foot4.setOnClickListener(this);
        foot5 = (LinearLayout)findViewById(R.id.foot5);
        foot5.setOnClickListener(this);
        foot6 = (LinearLayout)findViewById(R.id.foot6);
        foot6.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch(view.getId()){
            case R.id.foot1 :
                intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
            // The session tabs differ only in their page and tab parameter, and every page carries
            // the conference code.
            case R.id.foot2 :
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", "http://vote-server.example/voting/php/session/glance.php?code="+Global.CODE);
                activity.startActivity(intent);
                break;
            case R.id.foot3 :
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", "http://vote-server.example/voting/php/session/list.php?tab=-1&code="+Global.CODE);
                activity.startActivity(intent);
                break;
            case R.id.foot4 :
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", "http://vote-server.example/voting/php/session/list.php?tab=-3&code="+Global.CODE);
                activity.startActivity(intent);
                break;
            case R.id.foot5 :
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", "http://vote-server.example/voting/php/session/list.php?tab=-2&code="+Global.CODE);
                activity.startActivity(intent);
                break;
            case R.id.foot6 :
                intent = new Intent(activity, BoothActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This page already has a query string, so BoothActivity appends its own
                // parameters with '&'.
                intent.putExtra("page", Global.EZVURL+"php/booth/event.php?include=Y&barcode="+prefs.getString("sid", ""));
                activity.startActivity(intent);
                break;
        }
        // This also runs for clicks on views not matched above.
        activity.overridePendingTransition(0,0);
    }
}
