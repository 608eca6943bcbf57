/*
 * A FrameLayout whose measured width and height are replaced by XML attribute values, converted
 * through Globar and read once at creation. Positive values override what the normal measure
 * produced; zero or negative ones leave it unchanged.
 */
package com.veltanor.kses2020f;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.veltanor.kses2019f.Globar;
import com.veltanor.kses2019s.R;

public class CustomFrameLayout extends FrameLayout {

    private Globar sizer;

    private int originX = 0, originY = 0, width = 0, height = 0;


    public CustomFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        sizer = new Globar(context);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomFrameLayout);

        // Attribute index 1 is the width and index 0 the height; both default to 0 when unset.
        width = sizer.w(arr.getInt(1, 0));

        height = sizer.h(arr.getInt(0, 0));
        arr.recycle();


    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children are measured here against the parent's original specs, so they never see the
        // size forced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec = getMeasuredWidth();
        heightMeasureSpec = getMeasuredHeight();

        if (width > 0) {
            // For example, a converted width of 300 sets the measured width to 300 whatever the
            // children need, while a width of 0 keeps the measured one.
            widthMeasureSpec = width;

        }

        if (height > 0) {
            heightMeasureSpec = height;

        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

}
