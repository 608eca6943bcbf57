/*
 * Builds a half-circle side menu inside an absolute layout and sizes that layout from styled
 * attributes scaled against the screen. The constructor fills the menu list, works out circle
 * diameters from the display width, and places a cell, an icon and a label for each entry around
 * the circle; entries that carry a submenu list also get hidden submenu views, shown when their
 * cell is tapped. Taps either toggle those submenu views or start the entry's activity with its
 * page extra, so setting must supply the host activity first. onMeasure and onLayout apply the
 * computed size and a one-time horizontal shift.
 */
package com.veltanor.kses2019f;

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
import com.veltanor.voting.Question;

import java.util.ArrayList;

public class MyAbsoluteLayout extends AbsoluteLayout {

	Context context;
	Activity activity;

	Typeface regularFont;
	Typeface boldFont;

	/**
	 * Pixel sizes scaled from attribute values given on a 720 by 1280 reference screen, for
	 * example a width attribute of 360 on a 1080-pixel-wide display gives 1080*360/720 = 540.
	 */
	int parwidth,parheight;
	/**
	 * parmarginx is the pending shift consumed by onLayout; parmarginxx keeps the original value
	 * so the shift can be re-armed.
	 */
	int parmarginx,parmarginxx;

	double cir1_size=0.65; // 메인메뉴 원 크기 0~1
	double cir2_size=0.65; // 서브메뉴 원 크기 0~1

	int font1_size=7; // 폰트 크기 14sp 기준 %

	/**
	 * Index of the entry whose submenu is open, or -1 while none has been opened.
	 */
	int lastClick=-1;

	ArrayList<SideMenuClass> SideMenuClass=new ArrayList<SideMenuClass>();
	ArrayList<SubSideMenuClass> subSideMenuClass=new ArrayList<SubSideMenuClass>();

	public MyAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MixImage);

		regularFont= Typeface.createFromAsset(getContext().getAssets(),"fonts/Muli-Regular.ttf"); // 폰트1
		boldFont= Typeface.createFromAsset(getContext().getAssets(),"fonts/Muli-Bold.ttf"); // 폰트2

		// 서브메뉴 정보가 없는 메뉴
		subSideMenuClass=new ArrayList<SubSideMenuClass>();
		SideMenuClass.add(new SideMenuClass("About Congress",R.drawable.fall2019_icon01,WebActivity.class,"http://conference.example/workshop/2019f/html/contents/invitation.html",null));
		SideMenuClass.add(new SideMenuClass("Q&A",R.drawable.fall2019_icon02,Question.class,null,null));

		subSideMenuClass=new ArrayList<SubSideMenuClass>();
		// 메뉴 객체에 추가
		SideMenuClass.add(new SideMenuClass("Program",R.drawable.fall2019_icon03,WebActivity.class,"http://voting.example/voting/php/session/list.php?tab=143&code="+Global.CODE,null));

		SideMenuClass.add(new SideMenuClass("Abstract &\nPresentation",R.drawable.fall2019_icon04,WebActivity.class,"http://voting.example/voting/php/session/abstract.php?code="+Global.CODE,null));


		SideMenuClass.add(new SideMenuClass("Photo Gallery",R.drawable.fall2019_icon05,PhotoActivity.class,null,null));

		// 스마트폰 해상도 구하는 부분(다른말로 화면 사이즈) 뷰를 그리기전에 하는 것이기 때문에 생성자 안에 작성
		WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		parwidth=width*a.getInt(6,0)/720; // 부모뷰 가로 사이즈 (비율)
		parheight=height*a.getInt(1,0)/1280; // 부모뷰 세로 사이즈 (비율)
		// When the height attribute at index 1 is absent or zero, height is instead derived from
		// attribute index 2 scaled by screen width, which keeps the aspect ratio width-based.
		if(parheight==0)parheight=width*a.getInt(2,0)/720; // 부모뷰 세로 사이즈 (비율)

		parmarginx=width*a.getInt(3,0)/720;
		parmarginxx=width*a.getInt(3,0)/720;
		a.recycle();

		// Diameter is the layout width minus one cell width, so cells centred on the rim stay
		// inside; with width 720 and parwidth 500 this is (int)(500 - 122.85) = 377.
		int cir1=(int)(parwidth-(double)(189)*cir1_size*width/720); // 메인메뉴 원 지름
		int cir2=(int)(parwidth-(double)(189)*cir2_size*width/720); // 서브메뉴 원 지름

		// Spreads entries evenly over 180 degrees, so five entries give 45 degrees apart; it needs
		// at least two entries, since one would divide by zero.
		int stringspot=180/(SideMenuClass.size()-1); // 메뉴 사이의 각도

		ImageView imageView2;
		ImageView imageView3;
		TextView textView;

//		원 그리기
		TextView circle=new TextView(context);
		addView(circle);
		circle.getLayoutParams().width=cir1;
		circle.getLayoutParams().height=cir1;
		circle.setBackgroundResource(R.drawable.cir1);
		// The circle is offset by half a cell width so that its rim lines up with the cell centres
		// placed below.
		circle.setX((int)((double)(189)*cir1_size/2*width/720));
		circle.setY((int)((double)(189)*cir1_size/2*width/720)+40);

		// Angles run clockwise in screen coordinates, so stepping from -90 to 90 walks the right
		// half of the circle from top to bottom.
		float angle = -90; // 시작 각도 (-90은 위쪽 기준 12시 방향)

		for(int i=0;i<SideMenuClass.size();i++){

			// 메뉴 칸
			imageView2 = new ImageView(context);
			addView(imageView2);
			imageView2.getLayoutParams().width=(int)((double)(189)*cir1_size*width/720);
			imageView2.getLayoutParams().height=(int)((double)(212)*cir1_size*width/720);
			// Polar to screen position: radius cir1/2 around the circle centre (cir1/2,
			// cir1/2+40); the extra 40 pixels matches the circle's own vertical offset.
			imageView2.setX((int)((double)(cir1)/2 * Math.cos(angle*Math.PI/180.0))+cir1/2);
			imageView2.setY((int)((double)(cir1)/2 * Math.sin(angle*Math.PI/180.0))+cir1/2+40);
			SideMenuClass.get(i).setView2(imageView2);
			imageView2.setImageResource(R.drawable.shape_bg);

			// 아이콘
			imageView3 = new ImageView(context);
			addView(imageView3);
			imageView3.getLayoutParams().width=(int)((double)(189)*cir1_size*width/720);
			imageView3.getLayoutParams().height=(int)((double)(212)*cir1_size*width/720);
			imageView3.setX((int)((double)(cir1)/2 * Math.cos(angle*Math.PI/180.0))+cir1/2);
			imageView3.setY((int)((double)(cir1)/2 * Math.sin(angle*Math.PI/180.0))+cir1/2+40);
			imageView3.setPadding(width*30/720, width*30/720, width*30/720, width*30/720);
			imageView3.setImageResource(SideMenuClass.get(i).icon);
			SideMenuClass.get(i).setView3(imageView3);

			final int si=i;
			// Only the background cell takes clicks; the icon and label are stacked on it without
			// listeners.
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a submenu list the tap tints this entry and shows its submenu views,
					// hiding those of the previously open entry; tapping the already open entry
					// changes nothing but the margin reset.
					if(SideMenuClass.get(si).SubSideMenuList!=null){
						if(lastClick==-1){
							SideMenuClass.get(si).view2.setColorFilter(Color.parseColor("#33339C"));
							SideMenuClass.get(si).view3.setColorFilter(Color.parseColor("#ffffff"));
							for(int k=0;k< SideMenuClass.get(si).SubSideMenuList.size();k++){
								SideMenuClass.get(si).SubSideMenuList.get(k).view.setVisibility(VISIBLE);
								SideMenuClass.get(si).SubSideMenuList.get(k).view2.setVisibility(VISIBLE);
							}
						}else if(lastClick!=si){
							SideMenuClass.get(lastClick).view3.setColorFilter(null);
							SideMenuClass.get(si).view2.setColorFilter(Color.parseColor("#33339C"));
							SideMenuClass.get(lastClick).view2.setColorFilter(Color.parseColor("#ffffff"));
							SideMenuClass.get(si).view3.setColorFilter(Color.parseColor("#ffffff"));
							for(int k=0;k< SideMenuClass.get(lastClick).SubSideMenuList.size();k++){
								SideMenuClass.get(lastClick).SubSideMenuList.get(k).view.setVisibility(GONE);
								SideMenuClass.get(lastClick).SubSideMenuList.get(k).view2.setVisibility(GONE);
							}
							for(int k=0;k< SideMenuClass.get(si).SubSideMenuList.size();k++){
								SideMenuClass.get(si).SubSideMenuList.get(k).view.setVisibility(VISIBLE);
								SideMenuClass.get(si).SubSideMenuList.get(k).view2.setVisibility(VISIBLE);
							}
						}
						// Re-arms the horizontal shift so the next layout pass applies it again.
						parmarginx=parmarginxx;
						lastClick=si;
					}else if(SideMenuClass.get(si).activity!=null){
						// Uses the activity passed to setting; the url travels as the "page"
						// extra, and CLEAR_TOP brings an existing instance forward instead of
						// stacking another.
						Intent intent=new Intent(activity, SideMenuClass.get(si).activity);
						intent.putExtra("page",SideMenuClass.get(si).url);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				}
			});

			if(SideMenuClass.get(i).SubSideMenuList!=null){
				for(int j=0;j<SideMenuClass.get(i).SubSideMenuList.size();j++) {

					//  서브메뉴 커서
					textView = new TextView(context);
					addView(textView);
					textView.getLayoutParams().width=(int)((double)(189)*cir2_size*width/720);
					textView.getLayoutParams().height=(int)((double)(212)*cir2_size*width/720);
					// Each submenu item sits on the same ray, closer in as j grows: j=0 uses
					// radius (cir1 - 4*cir1/7)/2, about 3/14 of cir1, and j=1 gives radius 0, the
					// circle centre.
					textView.setX((int)((double)(cir1-(3*(j+1)+1)*cir1/7)/2 * Math.cos(angle*Math.PI/180.0))+cir2/2);
					textView.setY((int)((double)(cir1-(3*(j+1)+1)*cir1/7)/2 * Math.sin(angle*Math.PI/180.0))+cir2/2+40);

					textView.setBackgroundResource(R.drawable.shape_bg);


					// Rotating the background aligns it with the entry's ray.
					textView.setRotation(angle);
					textView.setVisibility(GONE); // 클릭되기 전에는 보이지 않게
					SideMenuClass.get(i).SubSideMenuList.get(j).setView(textView);

					final int sj=j;
					final int si2=i;
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(activity,SideMenuClass.get(si2).SubSideMenuList.get(sj).activity);
							intent.putExtra("page",SideMenuClass.get(si2).SubSideMenuList.get(sj).url);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
						}
					});

					// A second view at the same spot holds the submenu text, kept unrotated so the
					// text stays level; both views are toggled together by the cell's click
					// handler.
					textView = new TextView(context);
					addView(textView);
					textView.getLayoutParams().width=(int)((double)(189)*cir2_size*width/720);
					textView.getLayoutParams().height=(int)((double)(212)*cir2_size*width/720);
					textView.setX((int)((double)(cir1-(3*(j+1)+1)*cir1/7)/2 * Math.cos(angle*Math.PI/180.0))+cir2/2);
					textView.setY((int)((double)(cir1-(3*(j+1)+1)*cir1/7)/2 * Math.sin(angle*Math.PI/180.0))+cir2/2+40);
					textView.setGravity(Gravity.CENTER);
					textView.setText(SideMenuClass.get(i).SubSideMenuList.get(j).info);
					textView.setLetterSpacing((float)-0.05);
					textView.setTextColor(Color.parseColor("#282828"));
					// Integer arithmetic: 14*95/100 = 1330/100 = 13, so the size is 13sp.
					textView.setTextSize((float) (14 * 95 / 100));
					SideMenuClass.get(i).SubSideMenuList.get(j).setView2(textView);
					textView.setVisibility(GONE);

				}
			}



			// 아래 있는 텍스트

			textView = new TextView(context);
			addView(textView);
			textView.getLayoutParams().width=(int)((double)(189)*cir1_size*2*width/720);
			textView.getLayoutParams().height=(int)((double)(155)*cir2_size*width/720);
			// The fourth entry's label has a line break, so it gets a taller box.
			if(i==3)textView.getLayoutParams().height=(int)((double)(220)*cir2_size*width/720);
			// The label is twice a cell wide and shifted left by half a cell, so it is centred
			// under the cell.
			textView.setX((int)((double)(cir1)/2 * Math.cos(angle*Math.PI/180.0)-(double)(189)*cir1_size*width/720/2)+cir1/2);
			textView.setY((int)((double)(cir1)/2 * Math.sin(angle*Math.PI/180.0)+(double)(189)*cir1_size*width/720)+cir1/2+20);
			textView.setTextSize(13.0f);
			textView.setTypeface(Typeface.create("sans-serif",Typeface.BOLD));
			textView.setText(SideMenuClass.get(i).info);
			textView.setTextColor(Color.parseColor("#ffffff"));
			textView.setGravity(Gravity.CENTER);
			SideMenuClass.get(i).setView(textView);

			angle+=stringspot;

		}

	}

	/**
	 * Must be called before any tap, since every click handler builds and starts intents from this
	 * activity.
	 */
	public void setting(Activity activity){
		this.activity=activity;
	}

	// 사진 회전 (이미지 함수) (비트맵 전체 이미지 받기,회전 각도)
	public Drawable rotateImage(Bitmap bitmap, float degree) {
		// Rotation about the origin; Bitmap.createBitmap then returns a bitmap sized to the
		// rotated bounds, with filtering turned on.
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);

		Bitmap bmp2=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return new BitmapDrawable(bmp2);
	}

	//위치 조정
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(true, l, t, r, b);
		// Calling layout runs onLayout again, so parmarginx is zeroed first; the nested pass then
		// skips the shift and the view moves right by mp exactly once.
		if(parmarginx!=0) {
			int mp=parmarginx;
			parmarginx=0;
			layout(l+mp, t, r+mp, b);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// UNSPECIFIED 모드는 값을 그대로 둔다
		int widthmode = MeasureSpec.getMode(widthMeasureSpec);
		// AT_MOST collapses to 0 while EXACTLY keeps its size; UNSPECIFIED leaves the raw spec
		// value, which is later passed to setMeasuredDimension as if it were a size.
		if (widthmode == MeasureSpec.AT_MOST) {
			widthMeasureSpec = 0;
		} else if (widthmode == MeasureSpec.EXACTLY) {
			widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
		}

		int heightmode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightmode == MeasureSpec.AT_MOST) {
			heightMeasureSpec = 0;
		} else if (heightmode == MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
		}
		// The attribute-derived sizes, when positive, override whatever the parent offered.
		if (parwidth > 0)widthMeasureSpec = parwidth;
		if (parheight > 0) heightMeasureSpec = parheight;

		// Each measure pass re-arms the shift so the following layout moves the view again.
		parmarginx=parmarginxx;
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}





}
