/*
 * An ImageView configured from XML attributes at creation: an image resource, an optional tint, an
 * optional fixed bitmap size and a forced view size. All sizes are converted through Globar. The
 * image is drawn CENTER_INSIDE, and onMeasure replaces each measured dimension with the converted
 * view size when that size is positive.
 */
package com.veltanor.kses2020f;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.veltanor.kses2019f.Globar;
import com.veltanor.kses2019s.R;

public class CustomImgView extends AppCompatImageView {

    private Context context;

    private Globar sizer;

    private int originX = 0, originY = 0, width = 0, height = 0;

    public CustomImgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        sizer = new Globar(context);

        this.context = context;


        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomImgView);

        // Index 2 is the tint color. The default of 0 means no filter is applied.
        int color = arr.getColor(2, 0);

        // Indices 6 and 0 give the view size, and 4 and 3 the bitmap size; all default to 0.
        width = sizer.w(arr.getInt(6, 0));
        height = sizer.h(arr.getInt(0, 0));

        int imgwidth = sizer.w(arr.getInt(4,0));
        int imgheight = sizer.h(arr.getInt(3,0));

        // Only when both bitmap sizes are positive is the image decoded and scaled to exactly that
        // size, which can change its aspect ratio; filtering smooths the result. Otherwise the
        // resource is set as it is. In both cases index 1 names the image, and the launcher icon
        // is used when it is unset.
        if(imgwidth>0 && imgheight >0){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), arr.getResourceId(1, R.mipmap.ic_launcher));
            bitmap = Bitmap.createScaledBitmap(bitmap, imgwidth, imgheight, true);

            this.setImageBitmap(bitmap);
            this.setScaleType(ScaleType.CENTER_INSIDE);
        }else{

            this.setScaleType(ScaleType.CENTER_INSIDE);
            setImageResource(arr.getResourceId(1, R.mipmap.ic_launcher));
        }

        if(color!=0){
            // setColorFilter with a single color uses SRC_ATOP, so the tint covers the image's
            // visible pixels.
            setColorFilter(color);
        }

        arr.getBoolean(5,false);
        arr.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec = getMeasuredWidth();
        heightMeasureSpec = getMeasuredHeight();


        // Any dimension whose converted size is 0 or less keeps the result from super.
        if (width > 0) {
            widthMeasureSpec = width;
        }

        if (height > 0) {
            heightMeasureSpec = height;
        }


        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec
        );
    }


}
