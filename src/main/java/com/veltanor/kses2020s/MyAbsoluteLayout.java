/*
 * Lays out a semicircular launcher menu with absolute positions scaled from a 720-pixel-wide
 * reference screen. The constructor builds the menu entries and reads size and margin from the
 * MixImage attributes. It then places a shadow, icon and label for each entry around the right
 * half of a circle, plus hidden sub buttons for entries that have a sub list. Tapping an entry
 * either opens its screen through the activity given to setting or, for an entry with a sub list,
 * highlights it and reveals its sub buttons. onMeasure forces the configured size and rearms the
 * horizontal margin, which onLayout applies once per pass.
 */
package com.veltanor.kses2020s;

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
import com.veltanor.kses2019s.SubSideMenuClass;
import com.veltanor.voting.Question;

import java.util.ArrayList;

public class MyAbsoluteLayout extends AbsoluteLayout {

	Activity activity;
	Context context;

	int parwidth, parheight, parmarginx, parmarginxx;
	/**
	 * Index of the entry whose sub buttons are showing, or -1 for none; only entries with a sub
	 * list are ever stored here.
	 */
	int lastClick = -1;
	/**
	 * Scale for menu and sub buttons: 0.65 of the 189 by 212 reference size gives 122 by 137
	 * pixels on a 720-pixel screen.
	 */
	double cir1_size = 0.65;
	double cir2_size = 0.65;

	Typeface regularFont;
	Typeface boldFont;

	int font1_size = 7;

	/**
	 * Top-level entries in display order; an entry's position in this list sets its angle on the
	 * arc.
	 */
	ArrayList<SideMenuClass> SideMenuClass = new ArrayList<>();

	ArrayList<SubSideMenuClass> subSideMenuClass = new ArrayList<>();

	public MyAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		final TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.MixImage);

		regularFont = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Muli-Regular.ttf");
		boldFont = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Muli-Bold.ttf");

		//about congress
		subSideMenuClass = new ArrayList<>();
		SideMenuClass.add(new SideMenuClass("About Congress", R.drawable.spring2020_icon01		, WebActivity.class , "http://app-server.example/kses/workshop/2020s/html/contents/welcome.html", null));

		SideMenuClass.add(new SideMenuClass("Q&A", R.drawable.spring2020_icon02				, Question.class , null, null));
		// The new list holds only the Program entry's sub items, placed from the outermost inward
		// in this order.
		subSideMenuClass = new ArrayList<>();
		subSideMenuClass.add(new SubSideMenuClass("Mar 21\n(Sat)", "http://app-server.example/voting/php/session/list.php?tab=203&code="+Global.CODE, WebActivity.class));
		subSideMenuClass.add(new SubSideMenuClass("Mar 20\n(Fri)", "http://app-server.example/voting/php/session/list.php?tab=202&code="+Global.CODE, WebActivity.class));
		SideMenuClass.add(new SideMenuClass("Program", R.drawable.spring2020_icon03				, WebActivity.class , "http://app-server.example/voting/php/session/list.php?tab=143&code="+Global.CODE, subSideMenuClass));
		SideMenuClass.add(new SideMenuClass("Abstract &\nPresentation", R.drawable.spring2020_icon04	, WebActivity.class, "http://app-server.example/voting/php/session/abstract.php?code="+Global.CODE, null));
		SideMenuClass.add(new SideMenuClass("Photo Gallery", R.drawable.spring2020_icon05		, PhotoActivity.class , null, null));

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		int displayWidth = display.getWidth(); // deprecated
		int displayHeight = display.getHeight(); // deprecated

		// styleable indices of MixImage
		parwidth 	= attr.getInt(	6	, 0) * displayWidth / 720;
		// Height is scaled against 1280 pixels of screen height; when that attribute is zero or
		// absent, the next one is scaled by width instead.
		parheight 	= attr.getInt(	1, 0) * displayHeight / 1280;
		if(parheight == 0) parheight 	= attr.getInt(	2, 0) * displayWidth / 720;

		// Both fields get the same margin: onLayout consumes parmarginx, and parmarginxx is the
		// value it is reset to.
		parmarginx 	= attr.getInt(	3, 0) * displayWidth / 720;
		parmarginxx = attr.getInt(3, 0) * displayWidth / 720;
		attr.recycle();

		int view_width = parwidth;
		// Circle diameter is the layout width minus one button width; for example, a width of 600
		// on a 720-pixel screen gives 600 − 122.85, cast to 477.
		int size1 = (int)(view_width - cir1_size * (189) * displayWidth / 720);
		int size2 = (int)(view_width - cir2_size * (189) * displayWidth / 720);
		// Integer division splits 180 degrees evenly between the entries; five entries give a step
		// of 45, so they sit at −90, −45, 0, 45 and 90.
		float gaps = 180/(SideMenuClass.size()-1);
		float degree = -90;

		final TextView circle = new TextView(context);
		this.addView(circle);
		circle.getLayoutParams().width = size1;
		circle.getLayoutParams().height = size1;
		circle.setBackgroundResource(R.drawable.cir1);
		// The circle is offset by half a button width and moved down 40 pixels; the same 40 is
		// added to every y value below.
		circle.setX((int)(cir1_size * (189)/2 * displayWidth / 720));
		circle.setY((int)(cir1_size * (189)/2 * displayWidth / 720)+40);

		for(int i=0;i<SideMenuClass.size();i++) {
			//shadow
			ImageView shadow = new ImageView(context);
			this.addView(shadow);
			shadow.getLayoutParams().width = (int)(cir1_size*(189)* displayWidth / 720);
			shadow.getLayoutParams().height = (int)(cir1_size*(212)* displayWidth / 720);
			// The top-left corner goes on the circle of radius size1/2 around (size1/2, size1/2 +
			// 40): −90 degrees is the top point, 0 the rightmost and 90 the bottom.
			shadow.setX((int)(Math.cos(degree * Math.PI / 180) * size1 / 2) + size1 / 2);
			shadow.setY((int)(Math.sin(degree * Math.PI / 180) * size1 / 2) + size1 / 2 + 40);
			SideMenuClass.get(i).setView2(shadow);
			shadow.setImageResource(R.drawable.shape_bg);

			ImageView button = new ImageView(context);
			this.addView(button);
			button.getLayoutParams().width = (int)(cir1_size*(189)*displayWidth / 720);
			button.getLayoutParams().height = (int)(cir1_size*(212)*displayWidth / 720);
			button.setX((int)(Math.cos(degree * Math.PI / 180) * size1 / 2) + size1 / 2);
			button.setY((int)(Math.sin(degree * Math.PI / 180) * size1 / 2) + size1 / 2 + 40);
			// A padding of 30 reference pixels shrinks the icon inside the same box its shadow
			// uses.
			button.setPadding(displayWidth*30/720,displayWidth*30/720,displayWidth*30/720,displayWidth*30/720);

			button.setImageResource(SideMenuClass.get(i).icon);
			SideMenuClass.get(i).setView3(button);

			final int index = i;
			// The listener sits on the shadow, which shares the icon's box. Entries with a sub
			// list highlight their shadow and icon, reveal their sub buttons and hide those of the
			// previous selection; tapping the selected entry again changes nothing. Other entries
			// open their screen with url as "page", which may be null.
			shadow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SideMenuClass.get(index).SubSideMenuList != null ) {
						if(lastClick == -1) {
							SideMenuClass.get(index).view2.setColorFilter(Color.parseColor("#33339C"));

							SideMenuClass.get(index).view3.setColorFilter(Color.parseColor("#ffffff"));

							for(int k=0; k<SideMenuClass.get(index).SubSideMenuList.size(); k++) {
								SideMenuClass.get(index).SubSideMenuList.get(k).view.setVisibility(View.VISIBLE);
								SideMenuClass.get(index).SubSideMenuList.get(k).view2.setVisibility(View.VISIBLE);
							}
						} else {
							if(lastClick != index) {
								// The previous selection always has a sub list, because lastClick
								// is set only in this branch, so its list is not null here.
								SideMenuClass.get(lastClick).view3.setColorFilter(null);

								SideMenuClass.get(index).view2.setColorFilter(Color.parseColor("#33339C"));
								SideMenuClass.get(lastClick).view2.setColorFilter(Color.parseColor("#ffffff"));

								SideMenuClass.get(index).view3.setColorFilter(Color.parseColor("#ffffff"));
								for(int k=0; k<SideMenuClass.get(lastClick).SubSideMenuList.size(); k++) {
									SideMenuClass.get(lastClick).SubSideMenuList.get(k).view.setVisibility(View.GONE);
									SideMenuClass.get(lastClick).SubSideMenuList.get(k).view2.setVisibility(View.GONE);
								}

								for(int k=0; k<SideMenuClass.get(index).SubSideMenuList.size(); k++) {
									SideMenuClass.get(index).SubSideMenuList.get(k).view.setVisibility(View.VISIBLE);
									SideMenuClass.get(index).SubSideMenuList.get(k).view2.setVisibility(View.VISIBLE);
								}

							}
						}

						// Rearms the margin so the next layout pass shifts the view again.
						parmarginx = parmarginxx;
						lastClick = index;
					} else {
						// activity must have been set through setting before any tap reaches this
						// point.
						if (SideMenuClass.get(index).activity != null) {
							Intent intent = new Intent(activity, SideMenuClass.get(index).activity);
							intent.putExtra("page", SideMenuClass.get(index).url);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
						}
					}
				}
			});

			if(SideMenuClass.get(i).SubSideMenuList != null ) {
				for(int j=0; j<SideMenuClass.get(i).SubSideMenuList.size(); j++) {
					final TextView button2 = new TextView(context);
					this.addView(button2);
					button2.getLayoutParams().width = (int)(cir2_size*(189)*displayWidth / 720);
					button2.getLayoutParams().height = (int)(cir2_size*(212)*displayWidth / 720);
					// Radius is (size1 − size1·(3(j+1)+1)/7)/2 with integer division; for size1 =
					// 477, j = 0 gives (477 − 272)/2 = 102.5 and j = 1 gives 0, so sub buttons
					// step inward along the entry's angle. size2 equals size1 while cir2_size
					// equals cir1_size.
					button2.setX((int)(Math.cos(degree *Math.PI / 180) * (size1-size1*(3*(j+1)+1)/7) / 2) + size2 / 2);
					button2.setY((int)(Math.sin(degree *Math.PI / 180) * (size1-size1*(3*(j+1)+1)/7) / 2) + size2 / 2 + 40);
					button2.setBackgroundResource(R.drawable.shape_bg);
					// The background is rotated to the entry's angle; Program sits at 0 degrees,
					// so its sub buttons lie flat.
					button2.setRotation(degree);

					SideMenuClass.get(i).SubSideMenuList.get(j).setView(button2);
					// Hidden until the parent entry is tapped.
					button2.setVisibility(View.GONE);

					final int index1 = i;
					final int index2 = j;

					button2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, SideMenuClass.get(index1).SubSideMenuList.get(index2).activity);
							intent.putExtra("page",SideMenuClass.get(index1).SubSideMenuList.get(index2).url);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
						}
					});

					// Text overlay in the same box as button2; it is a separate view and isn't
					// rotated with the background.
					final TextView button3 = new TextView(context);
					this.addView(button3);
					button3.getLayoutParams().width = (int)(cir2_size*(189)*displayWidth / 720);
					button3.getLayoutParams().height = (int)(cir2_size*(212)*displayWidth / 720);
					button3.setX((int)(Math.cos(degree * Math.PI / 180) * (size1-size1*(3*(j+1)+1)/7) / 2) + size2 / 2);
					button3.setY((int)(Math.sin(degree * Math.PI / 180) * (size1-size1*(3*(j+1)+1)/7) / 2) + size2 / 2 + 40);
					button3.setGravity(Gravity.CENTER);

					button3.setText(SideMenuClass.get(i).SubSideMenuList.get(j).info);
					button3.setLetterSpacing(-0.05f);
					button3.setTextColor(Color.parseColor("#282828"));
					button3.setTextSize(13);
					SideMenuClass.get(i).SubSideMenuList.get(j).setView2(button3);
					button3.setVisibility(View.GONE);
				}
			}

			TextView label = new TextView(context);
			this.addView(label);
			label.getLayoutParams().width = (int)(cir1_size*(189)*2*displayWidth / 720);
			label.getLayoutParams().height = (int)(cir2_size*(155)*displayWidth / 720);

			// The fourth entry's label has two lines and gets a taller box.
			if(i == 3) {
				label.getLayoutParams().height = (int)(cir2_size*(220)*displayWidth / 720);
			}

			// The label is twice a button's width and centred under the button by shifting it left
			// half a button width; its top sits one button width plus 20 pixels below the icon's
			// top.
			label.setX((int)(Math.cos(degree * Math.PI / 180) * size1 / 2 - cir1_size * (189) * displayWidth / 720 / 2) + size1 / 2);
			label.setY(size1 / 2 + (int)(Math.sin(degree * Math.PI / 180) * size1 / 2 + cir1_size * (189) * displayWidth / 720) + 20);

			label.setTextSize(13);

			label.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
			label.setText(SideMenuClass.get(i).info);
			label.setTextColor(Color.parseColor("#ffffff"));
			label.setGravity(Gravity.CENTER);

			SideMenuClass.get(i).setView(label);
			degree += gaps;
		}
	}

	/**
	 * Must be called before any tap, because every click handler starts screens through this
	 * activity.
	 */
	public void setting(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns a copy of src rotated by degree with filtering; the new bitmap grows to fit the
	 * rotated bounds.
	 */
	public Drawable rotateImage(Bitmap src, float degree) {
		// Matrix 객체 생성
		Matrix matrix = new Matrix();
		// 회전 각도 셋팅
		matrix.postRotate(degree);
		// 이미지와 Matrix 를 셋팅해서 Bitmap 객체 생성
		Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		Drawable d = new BitmapDrawable(resizedBitmap);
		return d;
	}

	/**
	 * Forces a full layout of the children, then applies the margin once. It clears parmarginx
	 * before calling layout with both edges shifted right, so any nested onLayout this triggers
	 * sees zero and stops.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(true, l, t, r, b);

		int marginx = parmarginx;
		if(marginx != 0){
			parmarginx = 0;
			layout(l + marginx, t, r + marginx, b);
		}
	}

	/**
	 * AT_MOST specs report zero and other modes report the spec size; a positive parwidth or
	 * parheight replaces either one.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth, measureHeight;
		int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);

		if(measureWidthMode == MeasureSpec.AT_MOST)
			measureWidth=0;
		else if(measureWidthMode == MeasureSpec.EXACTLY)
			measureWidth=MeasureSpec.getSize(widthMeasureSpec);
		else measureWidth=MeasureSpec.getSize(widthMeasureSpec);

		if(measureHeightMode == MeasureSpec.AT_MOST)
			measureHeight=0;
		else if(measureHeightMode == MeasureSpec.EXACTLY)
			measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		else measureHeight=MeasureSpec.getSize(heightMeasureSpec);

		if(parwidth>0) measureWidth = parwidth;
		if(parheight>0) measureHeight = parheight;
		// Each measure pass rearms the margin for the layout pass that follows.
		parmarginx = parmarginxx;
		setMeasuredDimension(measureWidth,measureHeight);
	}
}
