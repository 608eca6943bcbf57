/*
 * A footer bar view that inflates a six-tab menu and starts a screen for each tab. Every tap uses
 * CLEAR_TOP and turns off the transition animation. Tabs 2–5 open WebActivity with session pages
 * tagged with Global.CODE, and tab 6 opens BoothActivity with the stored sid as barcode.
 * setting(activity) must be called before any tap, because onClick uses the activity and the
 * preferences it sets.
 */
package com.veltanor.kses2019f;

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

public class BottomMenu extends LinearLayout implements View.OnClickListener{
    /**
     * Host activity used to start screens; it stays null until setting is called.
     */
    Activity activity;
    Context context;

    SharedPreferences prefs;

    /**
     * Display height in pixels, read once in initView.
     */
    int height;

    /**
     * Assigned only through setweb.
     */
    M2WebView webview;

    LinearLayout foot1;
    LinearLayout foot2;
    LinearLayout foot3;
    LinearLayout foot4;
    LinearLayout foot5;
    ImageView foot5_img;
    LinearLayout foot6;
    LinearLayout bottom_bg;

    /**
     * Each constructor stores context before initView, because initView reads that field to get
     * the WindowManager.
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

    public BottomMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Also opens the "m2comm" preferences that tab 6 needs for "sid".
     */
    public void setting(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
    }

    public void setweb(M2WebView webview) {
        this.webview = webview;
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with attachToRoot false and then added by hand, so the findViewById calls below
        // can find the foot views as children.
        addView(inflater.inflate(R.layout.fall2019_bottom_menu, this, false));

        WindowManager display = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        height = display.getDefaultDisplay().getHeight();

        foot1 = (LinearLayout) findViewById(R.id.foot1);
        foot1.setOnClickListener(this);
        foot2 = (LinearLayout) findViewById(R.id.foot2);
        foot2.setOnClickListener(this);
        foot3 = (LinearLayout) findViewById(R.id.foot3);
        foot3.setOnClickListener(this);
        foot4 = (LinearLayout) findViewById(R.id.foot4);
        foot4.setOnClickListener(this);
        foot5 = (LinearLayout) findViewById(R.id.foot5);
        foot5.setOnClickListener(this);
        foot6 = (LinearLayout) findViewById(R.id.foot6);
        foot6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foot1:
                Intent foot1 = new Intent(activity, MainActivity.class);
                foot1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(foot1);
                break;
            case R.id.foot2:
                // Tabs 2–5 all open WebActivity and differ only in the page path and its tab
                // parameter.
                Intent foot2 = new Intent(activity, WebActivity.class);
                foot2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                foot2.putExtra("page", "http://ezv.example/voting/php/session/glance.php?code=" + Global.CODE);
                activity.startActivity(foot2);
                break;
            case R.id.foot3:
                Intent foot3 = new Intent(activity, WebActivity.class);
                foot3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                foot3.putExtra("page", "http://ezv.example/voting/php/session/list.php?tab=-1&code=" + Global.CODE);
                activity.startActivity(foot3);
                break;
            case R.id.foot4:
                Intent foot4 = new Intent(activity, WebActivity.class);
                foot4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                foot4.putExtra("page", "http://ezv.example/voting/php/session/list.php?tab=-3&code=" + Global.CODE);
                activity.startActivity(foot4);
                break;
            case R.id.foot5:
                Intent foot5 = new Intent(activity, WebActivity.class);
                foot5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                foot5.putExtra("page", "http://ezv.example/voting/php/session/list.php?tab=-2&code=" + Global.CODE);
                activity.startActivity(foot5);
                break;
            case R.id.foot6:
                Intent foot6 = new Intent(activity, BoothActivity.class);
                foot6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The page already contains "?", so BoothActivity adds its parameters starting
                // with "&code=".
                foot6.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("sid", ""));
                activity.startActivity(foot6);
                break;
        }
        // Runs after every tap, including ids that match no case.
        activity.overridePendingTransition(0, 0);
    }

}
