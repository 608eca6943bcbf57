/*
 * A Spinner whose measured width and height are replaced by XML attribute values converted through
 * Globar at creation. onMeasure runs the normal measure first, then overrides each dimension whose
 * converted value is positive.
 */
package com.veltanor.kses2020f;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import com.veltanor.kses2019f.Globar;
import com.veltanor.kses2019s.R;

public class CustomSpiner extends AppCompatSpinner {

    private Globar sizer;

    private int originX = 0, originY = 0, width = 0, height = 0;

    public CustomSpiner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        sizer = new Globar(context);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomSpiner);


        // Index 1 is the width and index 0 the height; unset attributes default to 0.
        width = sizer.w(arr.getInt(1, 0));

        height = sizer.h(arr.getInt(0, 0));

        sizer.setTextSize(arr.getInt(0,12));
        arr.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The normal measure runs first so the spinner's content is measured as usual; only the
        // reported size changes afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec = getMeasuredWidth();
        heightMeasureSpec = getMeasuredHeight();

        if (width > 0) {
            widthMeasureSpec = width;

        }

        if (height > 0) {
            heightMeasureSpec = height;

        }

        // For example, a converted width of 0 and height of 120 give the spinner its normal width
        // and a height of 120.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }


}
