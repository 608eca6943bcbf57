/*
 * Provides a footer bar of six tabs that an activity can embed. The constructors inflate the
 * bottom_menu layout into this view and wire every tab to onClick. The hosting activity must then
 * call setting, so that onClick has an activity to start screens from and prefs to read the sid.
 * Tabs two to five open WebActivity on session pages for the event code, and the sixth opens
 * BoothActivity on the booth event page. Each tap switches screens with no animation.
 */
package com.veltanor.kses2019s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltanor.module.M2WebView;

public class BottomMenu extends LinearLayout implements View.OnClickListener{
    LinearLayout foot1, foot2, foot3, foot4, foot5, bottom_bg, foot6;
    Activity activity;
    SharedPreferences prefs;
    M2WebView webview;
    Context context;
    /**
     * Display height in pixels, read once in initView.
     */
    int height;
    ImageView foot5_img;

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

    /**
     * Must run before any tab is tapped, because onClick uses activity for every tab and prefs for
     * the booth tab.
     */
    public void setting(Activity activity){
        this.activity = activity;
        prefs= activity.getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    public void setweb(M2WebView webview){
        this.webview = webview;
    }

    public void initView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without attaching and then added explicitly, so the footer layout
        // becomes this view's only child.
        View view = inflater.inflate(R.layout.bottom_menu, this, false);

        addView(view);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        height = display.getHeight();

        foot1 = findViewById(R.id.foot1);
        foot1.setOnClickListener(this);
        foot2 = findViewById(R.id.foot2);
        foot2.setOnClickListener(this);
        foot3 = findViewById(R.id.foot3);
        foot3.setOnClickListener(this);
        foot4 = findViewById(R.id.foot4);
        foot4.setOnClickListener(this);
        foot5 = findViewById(R.id.foot5);
        foot5.setOnClickListener(this);
        foot6 = findViewById(R.id.foot6);
        foot6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If the target activity is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking another copy on top.
        switch (v.getId()){
            case R.id.foot1 :
                Intent home = new Intent(activity, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(home);
                break;
            case R.id.foot2 :
                Intent agenda = new Intent(activity, WebActivity.class);
                agenda.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                agenda.putExtra("page", "http://vote.example/voting/php/session/glance.php?code="+Global.CODE);
                activity.startActivity(agenda);
                break;
            case R.id.foot3 :
                Intent papers = new Intent(activity, WebActivity.class);
                papers.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The tab parameter selects the list: -1 here, and -3 and -2 for the next two
                // tabs.
                papers.putExtra("page", "http://vote.example/voting/php/session/list.php?tab=-1&code="+Global.CODE);
                activity.startActivity(papers);
                break;
            case R.id.foot4 :
                Intent slide = new Intent(activity, WebActivity.class);
                slide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                slide.putExtra("page", "http://vote.example/voting/php/session/list.php?tab=-3&code="+Global.CODE);
                activity.startActivity(slide);
                break;
            case R.id.foot5 :
                Intent video = new Intent(activity, WebActivity.class);
                video.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                video.putExtra("page", "http://vote.example/voting/php/session/list.php?tab=-2&code="+Global.CODE);
                activity.startActivity(video);
                break;
            case R.id.foot6 :
                Intent event = new Intent(activity, BoothActivity.class);
                event.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The sid is sent as barcode. BoothActivity then appends code, deviceid and
                // barcode again with &, because this URL already has a query.
                event.putExtra("page", Global.EZVURL+"php/booth/event.php?include=Y&barcode="+prefs.getString("sid", ""));
                activity.startActivity(event);
                break;
        }
        // Runs after every tab, so all footer navigation switches screens without animation.
        activity.overridePendingTransition(0, 0);
    }
}
