/*
 * Builds the app's bottom tab bar as a compound view. Each constructor inflates the menu layout
 * into this LinearLayout and sets itself as the click listener of six footer tabs. A tap opens the
 * home screen, one of four session pages in WebActivity, or the booth page in BoothActivity; each
 * uses CLEAR_TOP and no transition animation. The host activity must call setting before any tap,
 * because onClick starts activities from that activity and the booth tab reads "sid" from its
 * preferences.
 */
package com.veltanor.kses2020f;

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

import com.veltanor.kses2019s.R;
import com.veltanor.module.M2WebView;

public class BottomMenu extends LinearLayout implements View.OnClickListener{

    LinearLayout bottom_bg;

    LinearLayout foot1, foot2, foot3, foot4, foot5, foot6;
    ImageView foot5_img;

    /**
     * Display height in pixels, read once when the view is built.
     */
    int height;

    /**
     * Set by setting and used on every onClick call, so setting must run before the first tap.
     */
    Activity activity;
    SharedPreferences prefs;

    Context context;

    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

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

    public void setting(Activity activity) {
        this.activity = activity;
        // Opens the same "m2comm" preferences file the activities use, so the booth tab sees the
        // sid they store.
        prefs = activity.getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    M2WebView webview;
    public void setweb(M2WebView webview){
        this.webview = webview;
    }

    public void initView() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added, so the layout's root becomes this view's
        // child with its own layout parameters. The findViewById calls below then search inside
        // that child.
        View view = li.inflate(R.layout.fall2020_bottom_menu, this, false);
        addView(view);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        height = display.getHeight();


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
                Intent intent = new Intent(activity, MainActivity.class);
                // Each intent uses CLEAR_TOP, so when the target is already in the task, the
                // activities above it are closed instead of piling up.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;

            case R.id.foot2:
                Intent intent2 = new Intent(activity, WebActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // All four WebActivity tabs pass a session page with the event code. foot3, foot4
                // and foot5 share one page and differ only in the tab value (-1, -3 or -2).
                intent2.putExtra("page", "http://voting.example/voting/php/session/glance.php?code=" + Global.CODE);
                activity.startActivity(intent2);
                break;

            case R.id.foot3:
                Intent intent3 = new Intent(activity, WebActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("page", "http://voting.example/voting/php/session/list.php?tab=-1&code=" + Global.CODE);
                activity.startActivity(intent3);
                break;


            case R.id.foot4:
                Intent intent4 = new Intent(activity, WebActivity.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent4.putExtra("page", "http://voting.example/voting/php/session/list.php?tab=-3&code=" + Global.CODE);
                activity.startActivity(intent4);
                break;


            case R.id.foot5:
                Intent intent5 = new Intent(activity, WebActivity.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent5.putExtra("page", "http://voting.example/voting/php/session/list.php?tab=-2&code=" + Global.CODE);
                activity.startActivity(intent5);
                break;


            case R.id.foot6:
                Intent intent6 = new Intent(activity, BoothActivity.class);
                intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This page already carries a query with the sid as barcode, so BoothActivity
                // appends its own parameters with "&". An empty sid is sent when none is stored.
                intent6.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode="+prefs.getString("sid", ""));
                activity.startActivity(intent6);
                break;

            default:
                break;
        }

        // Runs after every branch, so each tab switch happens without an animation.
        activity.overridePendingTransition(0, 0);

    }
}
