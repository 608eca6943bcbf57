/*
 * Draws a side menu as icons placed along the right half of a circle, each with a text label,
 * inside an absolute layout whose size and horizontal offset come from styled attributes scaled to
 * the screen. The constructor builds the menu entries and works out the ring from the layout
 * width. It then adds a background ring and, for each entry, an icon pair, a label and any hidden
 * sub-menu buttons, stepping the angle from the top down. Tapping an icon either shows that
 * entry's sub-menu ring, hiding the one recorded in lastClick, or starts the entry's activity with
 * its URL under "page", so setting(activity) must be called first. onMeasure re-arms a one-shot
 * margin that the next onLayout uses to shift the whole view right.
 */
package com.veltanor.kses2020f;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.kses2019s.R;
import com.veltanor.kses2019s.SideMenuClass;
import com.veltanor.kses2019s.SubSideMenuClass;

import java.util.ArrayList;

public class MyAbsoluteLayout extends AbsoluteLayout {
    int parwidth;
    int parheight;
    /**
     * Horizontal shift still to be applied; onLayout uses it once and sets it to 0, and onMeasure
     * or a sub-menu tap restores it from parmarginxx.
     */
    int parmarginx;
    /**
     * Keeps the scaled margin from the attribute so parmarginx can be used up and restored.
     */
    int parmarginxx;
    Activity activity;
    Context context;
    Typeface regularFont,boldFont;
    /**
     * Scale of the icon box against a 189 by 212 base measured on a 720 px wide screen; at 720 px
     * this gives about 122 by 137 px.
     */
    double cir1_size = 0.65;
    double cir2_size = 0.65;
    int font1_size = 7;
    /**
     * Index of the entry whose sub-menu is showing, or -1 when none has been opened.
     */
    int lastClick = -1;
    ArrayList<SideMenuClass> SideMenuClass = new ArrayList<>();
    ArrayList<SubSideMenuClass> subSideMenuClass = new ArrayList<>();

    public MyAbsoluteLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MixImage);
        regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-Regular.ttf");
        boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-Bold.ttf");
        subSideMenuClass = new ArrayList<>();
        // List order sets each entry's place on the ring: the first sits at the top and the last
        // at the bottom.
        SideMenuClass.add(new SideMenuClass("About Congress", R.drawable.fall2019_icon01, WebActivity.class, "http://conference.example/workshop/2020f/html/contents/welcome.html", null));

        SideMenuClass.add(new SideMenuClass("Program", R.drawable.fall2019_icon03, WebActivity.class, "http://conference.example/voting/php/session/list.php?tab=249&code=" + Global.CODE, null));

        subSideMenuClass=new ArrayList<>();
        SideMenuClass.add(new SideMenuClass("Live\nStreaming", R.drawable.fall2020_icon03_2, WebActivity.class, "https://webinar.example/live",null));
        SideMenuClass.add(new SideMenuClass("Abstract &\nPresentation", R.drawable.fall2019_icon04, WebActivity.class, "http://conference.example/voting/php/session/abstract.php?code=" + Global.CODE,null));
        SideMenuClass.add(new SideMenuClass("Photo Gallery", R.drawable.fall2019_icon05, PhotoActivity.class, null, null));

        // Raw display size in pixels, used as the base for every scaled size and position below.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int dis_width = display.getWidth();
        int dis_height = display.getHeight();

        // Attributes are in 720x1280 design units, and multiplying before the integer divide keeps
        // precision; for example a width attribute of 600 on a 1080 px wide screen gives
        // 600*1080/720 = 900.
        this.parwidth = typedArray.getInt(6,0) * dis_width / 720;
        this.parheight = typedArray.getInt(1,0) * dis_height / 1280;
        if (this.parheight == 0)
        {
            // With no height from attribute 1, attribute 2 is scaled by width instead, which keeps
            // the box's aspect ratio.
            this.parheight = typedArray.getInt(2,0) * dis_width / 720;
        }
        this.parmarginx = typedArray.getInt(3,0) * dis_width / 720;
        this.parmarginxx = typedArray.getInt(3,0) * dis_width  / 720;
        typedArray.recycle();

        int circleLocate;
        int circleCenter;
        int circleLocate2;
        int circleCenter2;
        // The ring's diameter is the layout width less one icon width, so an icon whose top-left
        // corner sits on the ring still fits inside; for parwidth 600 at 720 px this is (int)(600
        // - 122.85) = 477, centre 238.
        circleLocate = (int) (parwidth - this.cir1_size * 189 * dis_width / 720);
        circleCenter = circleLocate / 2;
        circleLocate2 = (int) (parwidth - this.cir2_size * 189 * dis_width / 720);
        circleCenter2 = circleLocate2 / 2;

        // menus are spread evenly over a half circle
        int deg = (180 / (SideMenuClass.size() - 1));

        //***************************************바탕**************************************************
        // start at the top of the circle
        float angle = -90;
        TextView circle = new TextView(context);
        this.addView(circle);
        circle.getLayoutParams().width = circleLocate;
        circle.getLayoutParams().height = circleLocate;
        circle.setBackgroundResource(R.drawable.cir1);
        // The ring is offset by half an icon width on both axes, close to the middle of the icons,
        // whose top-left corners lie on a circle of the same size; the extra 40 px matches the
        // vertical offset used for every item below.
        circle.setX((int) (cir1_size * 189 / 2 * dis_width / 720));
        circle.setY((int) (cir1_size * 189 / 2 * dis_width / 720) + 40);

        for (int i = 0; i < SideMenuClass.size(); i++) {
            ImageView iconBg = new ImageView(context);
            addView(iconBg);
            iconBg.getLayoutParams().width = (int) (this.cir1_size * 189 * dis_width / 720);
            iconBg.getLayoutParams().height = (int) (this.cir1_size * 212 * dis_width / 720);
            // Top-left corner on the ring at this angle; with circleLocate 477, angle -90 gives
            // (238, 40) and angle 0 gives (476, 278).
            iconBg.setX((int) (Math.cos(angle * Math.PI / 180) * circleLocate / 2.0) + circleCenter);
            iconBg.setY((int) (Math.sin(angle * Math.PI / 180) * circleLocate / 2.0) + circleCenter + 40);
            SideMenuClass.get(i).setView2(iconBg);
            iconBg.setImageResource(R.drawable.shape_bg);

            // Added after iconBg so it draws on top; it has no click listener, so taps pass
            // through to iconBg beneath it.
            final ImageView icon = new ImageView(context);
            addView(icon);
            icon.getLayoutParams().width = (int) (this.cir1_size * 189 * dis_width / 720);
            icon.getLayoutParams().height = (int) (this.cir1_size * 212 * dis_width / 720);
            icon.setX((int) (Math.cos(angle * Math.PI / 180) * circleLocate / 2.0) + circleCenter);
            icon.setY((int) (Math.sin(angle * Math.PI / 180) * circleLocate / 2.0) + circleCenter + 40);
            icon.setPadding(dis_width * 30 / 720, dis_width * 30 / 720, dis_width * 30 / 720, dis_width * 30 / 720);
            icon.setImageResource(SideMenuClass.get(i).icon);

            // Copied into a local the listener can capture, because the loop variable changes.
            int index = i;

            SideMenuClass.get(i).setView3(icon);

            iconBg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry with a sub-menu list toggles its ring; any other entry opens its
                    // activity.
                    if (SideMenuClass.get(index).SubSideMenuList != null) {
                        // First selection: there is nothing to clear, so only this entry is tinted
                        // and its sub buttons and labels shown.
                        if (lastClick == -1) {
                            SideMenuClass.get(index).view2.setColorFilter(Color.parseColor("#33339C"));
                            SideMenuClass.get(index).view3.setColorFilter(Color.parseColor("#ffffff"));
                            for (int i = 0; i < SideMenuClass.get(index).SubSideMenuList.size(); i++) {
                                SideMenuClass.get(index).SubSideMenuList.get(i).view.setVisibility(View.VISIBLE);
                                SideMenuClass.get(index).SubSideMenuList.get(i).view2.setVisibility(View.VISIBLE);
                            }
                        } else if (lastClick != index) {
                            // Switching entries clears the old icon tint, tints both backgrounds,
                            // hides the old sub-menu and shows the new one; tapping the entry
                            // already open changes nothing here.
                            SideMenuClass.get(lastClick).view3.setColorFilter(null);
                            SideMenuClass.get(index).view2.setColorFilter(Color.parseColor("#33339C"));
                            SideMenuClass.get(lastClick).view2.setColorFilter(Color.parseColor("#ffffff"));
                            SideMenuClass.get(index).view3.setColorFilter(Color.parseColor("#ffffff"));
                            for (int i = 0; i < SideMenuClass.get(lastClick).SubSideMenuList.size(); i++) {
                                SideMenuClass.get(lastClick).SubSideMenuList.get(i).view.setVisibility(View.GONE);
                                SideMenuClass.get(lastClick).SubSideMenuList.get(i).view2.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < SideMenuClass.get(index).SubSideMenuList.size(); i++) {
                                SideMenuClass.get(index).SubSideMenuList.get(i).view.setVisibility(View.VISIBLE);
                                SideMenuClass.get(index).SubSideMenuList.get(i).view2.setVisibility(View.VISIBLE);
                            }
                        }
                        // Re-arms the one-shot shift so it is applied again on the next layout
                        // pass.
                        parmarginx = parmarginxx;
                        lastClick = index;
                    } else {

                        if(SideMenuClass.get(index).activity != null) {
                            // Uses the activity given to setting(); the entry's URL travels under
                            // the "page" key, and CLEAR_TOP reuses an existing copy of the target
                            // in the task.
                            Intent intent = new Intent(activity, SideMenuClass.get(index).activity);
                            intent.putExtra("page", SideMenuClass.get(index).url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }


                    }
                }
            });



            // Sub-menu views exist only for entries that have a list; each is created hidden and
            // positioned now so a later tap only switches visibility.
            if (SideMenuClass.get(i).SubSideMenuList != null) {

                for (int j=0; j<SideMenuClass.get(i).SubSideMenuList.size(); j++)  {

                    final int finalI = i;
                    final int finalJ = j;

                    // each sub menu sits on a smaller ring along the same direction
                    TextView subButton = new TextView(context);
                    addView(subButton);
                    subButton.getLayoutParams().width = (int) (this.cir2_size * 189 * dis_width / 720);
                    subButton.getLayoutParams().height = (int) (this.cir2_size * 212 * dis_width / 720);
                    // Sub item j sits on a smaller ring along the same spoke, with diameter
                    // circleLocate minus (3j+4)/7 of it; with circleLocate 477, j 0 gives 477 -
                    // 272 = 205, and j 1 gives 0, which places it at the centre.
                    subButton.setX((int) (Math.cos(angle * Math.PI / 180) * (circleLocate - ((j + 1) * 3 + 1) * circleLocate / 7) / 2.0) + circleCenter2);
                    subButton.setY((int) (Math.sin(angle * Math.PI / 180) * (circleLocate - ((j + 1) * 3 + 1) * circleLocate / 7) / 2.0) + circleCenter2 + 40);
                    subButton.setBackgroundResource(R.drawable.shape_bg);

                    // The button's shape is turned to the spoke's angle, while its label below is
                    // left upright so the text stays readable.
                    subButton.setRotation(angle);

                    SideMenuClass.get(i).SubSideMenuList.get(j).setView(subButton);
                    // Hidden until the parent icon is tapped.
                    subButton.setVisibility(View.GONE);

                    subButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // finalI and finalJ fix which sub entry this button opens, whatever
                            // the loop does after.
                            Intent intent = new Intent(activity, SideMenuClass.get(finalI).SubSideMenuList.get(finalJ).activity);
                            intent.putExtra("page",SideMenuClass.get(finalI).SubSideMenuList.get(finalJ).url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    });

                    // Placed on exactly the same spot as subButton so the text is drawn over it.
                    TextView subLabel = new TextView(context);
                    addView(subLabel);
                    subLabel.getLayoutParams().width = (int) (this.cir2_size * 189 * dis_width / 720);
                    subLabel.getLayoutParams().height = (int)(this.cir2_size * 212 * dis_width / 720);
                    subLabel.setX((int) (Math.cos(angle * Math.PI / 180) * (circleLocate - ((j + 1) * 3 + 1) * circleLocate / 7) / 2.0) + circleCenter2);
                    subLabel.setY(circleCenter2 + (int) (Math.sin(angle * Math.PI / 180) * (circleLocate - ((j + 1) * 3 + 1) * circleLocate / 7) / 2.0) + 40);
                    subLabel.setGravity(Gravity.CENTER);
                    subLabel.setText(SideMenuClass.get(finalI).SubSideMenuList.get(j).info);
                    subLabel.setLetterSpacing(-0.05f);
                    subLabel.setTextColor(Color.parseColor("#282828"));
                    subLabel.setTextSize(13);

                    SideMenuClass.get(finalI).SubSideMenuList.get(j).setView2(subLabel);
                    subLabel.setVisibility(View.GONE);
                }
            }

            // Twice an icon wide, so longer names fit on one line under the icon.
            final TextView label = new TextView(context);
            addView(label);
            label.getLayoutParams().width = (int) (this.cir1_size * 189 * 2 * dis_width / 720);
            label.getLayoutParams().height = (int) (this.cir2_size* 155 * dis_width / 720);

            // Entries 2 and 3 have two-line names with an embedded line break, so their labels get
            // more height.
            if(i == 3 || i == 2) {
                label.getLayoutParams().height = (int) (this.cir2_size * 220 * dis_width / 720);
            }

            // The label is two icons wide, so it is shifted left by half an icon to stay centred
            // under its icon; its top is one icon width less 20 px below the icon's top, as in the
            // other editions' rings.
            label.setX((int) (Math.cos(angle * Math.PI / 180) * circleLocate / 2.0 - (this.cir1_size* 189) * dis_width / 720 / 2) + circleCenter);
            label.setY(circleCenter + (int) (Math.sin(angle * Math.PI / 180) * circleLocate / 2.0 + this.cir1_size * 189 * dis_width / 720) + 20);
            label.setTextSize(13);
            label.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            label.setText(SideMenuClass.get(i).info);
            label.setTextColor(Color.parseColor("#ffffff"));

            label.setGravity(Gravity.CENTER);

            SideMenuClass.get(i).setView(label);

            // Integer step from 180/(count-1); with five entries it is 45, so the angles run -90,
            // -45, 0, 45, 90, from the top down the right side.
            angle += deg;
        }

    }

    /**
     * Stores the activity used as context and starter for every intent sent from the tap
     * listeners.
     */
    public void setting(Activity activity){
        this.activity = activity;
    }

    /**
     * Returns a copy of src rotated by degree, wrapped as a drawable; the source bitmap is not
     * changed.
     */
    public Drawable rotateImage(Bitmap src, float degree) {
        // Matrix 객체 생성
        Matrix matrix = new Matrix();
        // 회전 각도 셋팅
        matrix.postRotate(degree);
        // 이미지와 Matrix 를 셋팅해서 Bitmap 객체 생성
        // filter true smooths the rotated pixels; the new bitmap covers the rotated bounds.
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        return new BitmapDrawable(bmp) ;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Passes changed as true so children are always laid out again, whatever the parent
        // reports.
        super.onLayout(true, l, t, r, b);
        // Applies the pending shift at most once: parmarginx is cleared before layout() runs,
        // because layout() calls onLayout again and would otherwise keep shifting; for example l
        // 0, r 600 with margin 40 becomes layout(40, t, 640, b).
        if(parmarginx != 0) {
            l += parmarginx;
            r += parmarginx;
            parmarginx = 0;
            layout(l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int myWidth = 0, myHeight =0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Takes the offered size when it is exact or unbounded, and 0 under AT_MOST, so a positive
        // attribute size is what normally sets the width.
        switch(widthMode)
        {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
                myWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                myWidth = 0;
                break;
        }

        switch(heightMode)
        {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
                myHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                myHeight = 0;
                break;
        }

        // Positive attribute sizes override whatever the parent offered.
        if(parwidth > 0)
            myWidth = parwidth;
        if(parheight > 0)
            myHeight = parheight;
        // Each measure pass re-arms the margin so the following onLayout shifts the view again.
        parmarginx = parmarginxx;
        setMeasuredDimension(myWidth, myHeight);

    }
}
