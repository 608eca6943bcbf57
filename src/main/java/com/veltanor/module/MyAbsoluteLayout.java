/*
 * Builds a radial menu entirely in the constructor. A fixed list of five entries is laid out as
 * cells, icons and labels on a half circle running from -90° to +90°. Every size starts from a
 * 720x1280 reference layout and is scaled to the display. Entries with sub lists reveal their
 * hidden sub items along the same spoke when tapped, and the other entries start an activity that
 * receives the entry URL as "page". setting(activity) must be called before any tap, because every
 * click handler builds and starts its Intent through that field. onMeasure takes its size from
 * styled attributes, and onLayout shifts the bounds by a horizontal margin once after each measure
 * pass.
 */
package com.veltanor.module;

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

import com.veltanor.kses2019s.PhotoActivity;
import com.veltanor.kses2019s.R;
import com.veltanor.kses2019s.SideMenuClass;
import com.veltanor.kses2019s.SubSideMenuClass;
import com.veltanor.kses2019s.WebActivity;
import com.veltanor.voting.Question;

import java.util.ArrayList;

public class MyAbsoluteLayout extends AbsoluteLayout {
	
	/**
	 * Scale factors applied to the 189x212 reference cell size.
	 */
	double cir1_size=0.65;
	double cir2_size=0.65;
	int font1_size=7;

	int parwidth;
	int parmarginx;
	int parmarginxx;
	/**
	 * Index of the entry whose sub items are shown, or -1 when none is expanded.
	 */
	int lastClick=-1;
	
	Context context;
	Activity activity;
	Typeface regularFont,boldFont;
	
	public void setting(Activity activity)
	{
		this.activity=activity;
		
	}
	
	/**
	 * Each entry also keeps the views created for it below (view, view2, view3), which the click
	 * handlers recolour and show or hide later.
	 */
	ArrayList<SideMenuClass> SideMenuClass = new ArrayList<SideMenuClass>();
	ArrayList<SubSideMenuClass> subSideMenuClass = new ArrayList<SubSideMenuClass>();
	
	@SuppressWarnings("deprecation")
	public MyAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.MixImage);
		
		regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-Regular.ttf");
		boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-Bold.ttf");
		
		// A fresh list is created before each group, so entries 0 and 2 each own a separate sub
		// list; the other three entries have none.
		subSideMenuClass = new ArrayList<SubSideMenuClass>();
		subSideMenuClass.add(new SubSideMenuClass("Invitation", "http://congress.example/workshop/2019s/html/contents/invitation.html", WebActivity.class));
		subSideMenuClass.add(new SubSideMenuClass("Overview", "http://congress.example/workshop/2019s/html/contents/overview.html", WebActivity.class));
		SideMenuClass.add(new SideMenuClass("About Congress", R.drawable.icon01, WebActivity.class, null, subSideMenuClass));
		SideMenuClass.add(new SideMenuClass("Q&A", R.drawable.icon02, Question.class, null, null));
		subSideMenuClass = new ArrayList<SubSideMenuClass>();
		subSideMenuClass.add(new SubSideMenuClass("Mar 30\n(Sat)", "http://voting.example/voting/php/session/list.php?tab=36&code=kses2019s", WebActivity.class));
		subSideMenuClass.add(new SubSideMenuClass("Mar 29\n(Fri)", "http://voting.example/voting/php/session/list.php?tab=35&code=kses2019s", WebActivity.class));
		SideMenuClass.add(new SideMenuClass("Program", R.drawable.icon03, null, null, subSideMenuClass));
		SideMenuClass.add(new SideMenuClass("Abstract &\nPresentation", R.drawable.icon04, WebActivity.class, "http://voting.example/voting/php/session/abstract.php?code=kses2019s", null));
		SideMenuClass.add(new SideMenuClass("Photo Gallery", R.drawable.icon05, PhotoActivity.class, null, null));

		// Every pixel value is a reference value times displayWidth/720. On a 1080-wide display, a
		// cell is 189*0.65 = 122.85 reference pixels, which becomes 184.
		int originalWidth=720;
		int originalHeight=1280;
		
		Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	int displayWidth = display.getWidth();
    	int displayHeight = display.getHeight();
    	
    	// Attributes are read by index. Integer math multiplies before dividing, so a width value
    	// of 600 on a 1080-wide display gives 600*1080/720 = 900. When the height at index 1 is 0,
    	// the value at index 2 is used instead, scaled by width.
    	parwidth=(typedArray.getInt(6, 0))*displayWidth/originalWidth;
    	parheight=(typedArray.getInt(1, 0))*displayHeight/originalHeight;
		if(parheight==0)
			parheight=(typedArray.getInt(2, 0))*displayWidth/originalWidth;
		parmarginx=(typedArray.getInt(3, 0))*displayWidth/originalWidth;
		// A copy of the margin, used to restore parmarginx after onLayout clears it.
		parmarginxx=(typedArray.getInt(3, 0))*displayWidth/originalWidth;
		typedArray.recycle();

		int cir1;
		int cir2;
		// The ring diameter is the view width minus one cell width, so cells centred on the ring
		// stay inside; with a width of 900 and a cell of 184.275, the diameter is 715.
		cir1=(int)(parwidth-(189*cir1_size)*displayWidth/originalWidth);
		cir2=(int)(parwidth-(189*cir2_size)*displayWidth/originalWidth);
		
		// With five entries, 180/4 = 45, giving angles -90, -45, 0, 45 and 90: from top centre,
		// round the right side, to bottom centre.
		float d = 180/(SideMenuClass.size()-1);
        float angle = -90 ;
		
        TextView circle = new TextView(context);
		addView(circle);
		circle.getLayoutParams().width=cir1;
		circle.getLayoutParams().height=cir1;
		circle.setBackgroundResource(R.drawable.cir1);
		// The background ring is offset by half a cell so that its circle passes through the cell
		// centres. The +40 vertical offset is shared by every item.
		circle.setX((int)((189*cir1_size)/2*displayWidth/originalWidth));
		circle.setY((int)((189*cir1_size)/2*displayWidth/originalWidth)+40);
		
		for(int i=0;i<SideMenuClass.size();i++)
		{
			final int finalI=i;

			ImageView menuCell = new ImageView(context);
			addView(menuCell);
			menuCell.getLayoutParams().width=(int)((189*cir1_size)*displayWidth/originalWidth);
			menuCell.getLayoutParams().height=(int)((212*cir1_size)*displayWidth/originalWidth);
			// The cell's top-left corner is the ring centre plus radius times cos/sin of the
			// angle; at angle 0 it lands at x = cir1, y = cir1/2 + 40.
			menuCell.setX((int)(Math.cos(angle*Math.PI/180)*cir1/2)+cir1/2);
			menuCell.setY((int)(Math.sin(angle*Math.PI/180)*cir1/2)+cir1/2+40);
			menuCell.setImageResource(R.drawable.shape_bg);
			SideMenuClass.get(i).setView2(menuCell);

			// Added after menuCell so it draws on top; it has no click listener, so taps fall
			// through to menuCell.
			ImageView menuIcon = new ImageView(context);
			addView(menuIcon);
			menuIcon.getLayoutParams().width=(int)((189*cir1_size)*displayWidth/originalWidth);
			menuIcon.getLayoutParams().height=(int)((212*cir1_size)*displayWidth/originalWidth);
			menuIcon.setX((int)(Math.cos(angle*Math.PI/180)*cir1/2)+cir1/2);
			menuIcon.setY((int)(Math.sin(angle*Math.PI/180)*cir1/2)+cir1/2+40);
			menuIcon.setPadding(30*displayWidth/originalWidth, 30*displayWidth/originalWidth, 30*displayWidth/originalWidth, 30*displayWidth/originalWidth);
			menuIcon.setImageResource(SideMenuClass.get(i).icon);
			SideMenuClass.get(i).setView3(menuIcon);
			
			menuCell.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An entry with a sub list toggles its sub items and never opens an activity;
					// an entry without one opens its activity when one is set.
					if(SideMenuClass.get(finalI).SubSideMenuList!=null)
					{
						if(lastClick==-1)
						{
							SideMenuClass.get(finalI).view2.setColorFilter(Color.parseColor("#33339C"));
							SideMenuClass.get(finalI).view3.setColorFilter(Color.parseColor("#ffffff"));
							for(int k=0;k<SideMenuClass.get(finalI).SubSideMenuList.size();k++)
							{
								SideMenuClass.get(finalI).SubSideMenuList.get(k).view.setVisibility(View.VISIBLE);
								SideMenuClass.get(finalI).SubSideMenuList.get(k).view2.setVisibility(View.VISIBLE);
							}
						}
						else if(lastClick!=finalI)
						{
							SideMenuClass.get(lastClick).view3.setColorFilter(null);
							
							SideMenuClass.get(finalI).view2.setColorFilter(Color.parseColor("#33339C"));
							SideMenuClass.get(lastClick).view2.setColorFilter(Color.parseColor("#ffffff"));
							SideMenuClass.get(finalI).view3.setColorFilter(Color.parseColor("#ffffff"));

							for(int k=0;k<SideMenuClass.get(lastClick).SubSideMenuList.size();k++)
							{
								SideMenuClass.get(lastClick).SubSideMenuList.get(k).view.setVisibility(View.GONE);
								SideMenuClass.get(lastClick).SubSideMenuList.get(k).view2.setVisibility(View.GONE);
							}
							for(int k=0;k<SideMenuClass.get(finalI).SubSideMenuList.size();k++)
							{
								SideMenuClass.get(finalI).SubSideMenuList.get(k).view.setVisibility(View.VISIBLE);
								SideMenuClass.get(finalI).SubSideMenuList.get(k).view2.setVisibility(View.VISIBLE);
							}
						}
						
						// Restoring the margin lets the next onLayout pass apply the shift again.
						parmarginx=parmarginxx;
						
						lastClick=finalI;
					}
					else if(SideMenuClass.get(finalI).activity!=null)
					{
						// The "page" extra is null for entries built without a URL, such as the
						// Q&A and Photo Gallery entries.
						Intent mainintent = new Intent(activity, SideMenuClass.get(finalI).activity);
						mainintent.putExtra("page", SideMenuClass.get(finalI).url);
						mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(mainintent);
					}
					
				}
			});

			if(SideMenuClass.get(i).SubSideMenuList!=null)
			{
				for(int k=0;k<SideMenuClass.get(i).SubSideMenuList.size();k++)
				{
					final int finalI1=i;
					final int finalK=k;

					// sub items sit on shrinking rings along the same angle
					TextView subCell = new TextView(context);
					addView(subCell);
					subCell.getLayoutParams().width=(int)((189*cir2_size)*displayWidth/originalWidth);
					subCell.getLayoutParams().height=(int)((212*cir2_size)*displayWidth/originalWidth);
					// Sub item k sits at radius (cir1 - (3(k+1)+1)*cir1/7)/2. With cir1 = 715: k=0
					// gives (715-408)/2 = 153.5, and k=1 gives (715-715)/2 = 0, which is the ring
					// centre.
					subCell.setX((int)(Math.cos(angle*Math.PI/180)*(cir1-((k+1)*3+1)*cir1/7)/2)+cir2/2);
					subCell.setY((int)(Math.sin(angle*Math.PI/180)*(cir1-((k+1)*3+1)*cir1/7)/2)+cir2/2+40);
					subCell.setBackgroundResource(R.drawable.shape_bg);
					// Rotated by the spoke angle so that the background points along its spoke.
					subCell.setRotation(angle);
					SideMenuClass.get(i).SubSideMenuList.get(k).setView(subCell);
					// Stays hidden until its parent entry is expanded by a tap.
					subCell.setVisibility(View.GONE);
					
					
					subCell.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mainintent = new Intent(activity, SideMenuClass.get(finalI1).SubSideMenuList.get(finalK).activity);
							mainintent.putExtra("page", SideMenuClass.get(finalI1).SubSideMenuList.get(finalK).url);
							mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(mainintent);
						}
					});
					
					// A separate, unrotated view at the same spot, so the sub item text stays
					// upright.
					TextView subLabel = new TextView(context);
					addView(subLabel);
					subLabel.getLayoutParams().width=(int)((189*cir2_size)*displayWidth/originalWidth);
					subLabel.getLayoutParams().height=(int)((212*cir2_size)*displayWidth/originalWidth);
					subLabel.setX((int)(Math.cos(angle*Math.PI/180)*(cir1-((k+1)*3+1)*cir1/7)/2)+cir2/2);
					subLabel.setY(cir2/2+(int)(Math.sin(angle*Math.PI/180)*(cir1-((k+1)*3+1)*cir1/7)/2)+40);
					subLabel.setGravity(Gravity.CENTER);
					subLabel.setText(SideMenuClass.get(i).SubSideMenuList.get(k).info);
					subLabel.setLetterSpacing((float) -0.05);
					subLabel.setTextColor(Color.parseColor("#282828"));

					subLabel.setTextSize(13);
					SideMenuClass.get(i).SubSideMenuList.get(k).setView2(subLabel);
					subLabel.setVisibility(View.GONE);

				}
			}
			

			TextView menuLabel = new TextView(context);
			addView(menuLabel);
			menuLabel.getLayoutParams().width=(int)((189*cir1_size)*2*displayWidth/originalWidth);
			menuLabel.getLayoutParams().height=(int)((155*cir2_size)*displayWidth/originalWidth);
			// Entry 3's text spans two lines, so its label gets a taller box.
			if(i==3)
			{
				menuLabel.getLayoutParams().height=(int)((220*cir2_size)*displayWidth/originalWidth);
			}
			// The label is two cells wide and shifted left by half a cell, which centres it under
			// its cell; it sits one cell width plus 20 below the cell's top.
			menuLabel.setX((int)(Math.cos(angle*Math.PI/180)*cir1/2-(189*cir1_size)*displayWidth/originalWidth/2)+cir1/2);
			menuLabel.setY(cir1/2+(int)(Math.sin(angle*Math.PI/180)*cir1/2+(189*cir1_size)*displayWidth/originalWidth)+20);
			menuLabel.setTextSize(13);
			menuLabel.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
			menuLabel.setText(SideMenuClass.get(i).info);
			menuLabel.setTextColor(Color.parseColor("#ffffff"));
			menuLabel.setGravity(Gravity.CENTER);
			SideMenuClass.get(i).setView(menuLabel);

			// Moves to the next spoke.
			angle+=d;
        }
	}
	
	/**
	 * Returns a drawable of src rotated by degree, with filtering on; the source bitmap is left
	 * unchanged.
	 */
	public Drawable  rotateImage(Bitmap src, float degree)
	 {
	  // create new matrix object
	  Matrix matrix = new Matrix();
	  // setup rotation degree
	  matrix.postRotate(degree);
	  // return new bitmap rotated using matrix
	  Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	  return new BitmapDrawable(rotated);
	 }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The margin is cleared before calling layout(), because layout() calls onLayout again and
		// would otherwise keep shifting. With a margin of 30, the bounds (0,t,900,b) become
		// (30,t,930,b), and the nested call sees 0 and stops.
		super.onLayout(true, l, t, r, b);
		if(parmarginx!=0)
		{
			int x=parmarginx;
			parmarginx=0;
			layout(l+x,t,r+x,b);
		}
	}
	
	/**
	 * Reference-scaled height from the constructor; 0 means the parent's spec decides.
	 */
	int parheight;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize;
		int heightSize;

		switch (widthMode) {
		// UNSPECIFIED uses the raw spec value and AT_MOST yields 0. These spec-derived sizes
		// matter only when the attribute-derived size is 0.
		case MeasureSpec.UNSPECIFIED:
			widthSize = widthMeasureSpec;
			break;
		case MeasureSpec.EXACTLY:
			widthSize = MeasureSpec.getSize(widthMeasureSpec);
			break;
		default:
			widthSize = 0;
		}

		switch (heightMode) {
		case MeasureSpec.UNSPECIFIED:
			heightSize = heightMeasureSpec;
			break;
		case MeasureSpec.EXACTLY:
			heightSize = MeasureSpec.getSize(heightMeasureSpec);
			break;
		default:
			heightSize = 0;
		}
		
		int measuredWidth = parwidth > 0 ? parwidth : widthSize;
		int measuredHeight = parheight > 0 ? parheight : heightSize;
		
		// Re-arms the margin, so each measure pass is followed by one shifted layout.
		parmarginx=parmarginxx;
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
}
