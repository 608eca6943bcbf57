/*
 * A LinearLayout that reads fixed dimensions from its XML attributes at construction and forces
 * them in onMeasure. Any dimension that ends up zero or less falls back to the size the normal
 * LinearLayout measurement produced.
 */
package com.veltanor.kses2020f;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.veltanor.kses2019f.Globar;
import com.veltanor.kses2019s.R;

public class CustomView extends LinearLayout {
    private Globar globar;

    private int height;
    private int width;
    private int y;
    private int x;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        globar = new Globar(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

        // Styleable indices: 3 = width, 0 = height, 1 = square
        width = globar.w(a.getInt(3, 0));
        height = globar.h(a.getInt(0, 0));

        // When the square flag is set, the height is recomputed from the width attribute through
        // globar.w, so both sides derive from the same number and the height attribute is ignored.
        if(a.getBoolean(1, false))
            height = globar.w(a.getInt(3, 0));
        // The TypedArray must be recycled once all reads are done; later reads from it are not
        // allowed.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A positive stored size replaces the measured one outright. Zero or less keeps what
        // super.onMeasure computed, so an absent attribute leaves normal wrapping behaviour.
        widthMeasureSpec = width > 0 ? width : getMeasuredWidth();
        heightMeasureSpec = height > 0 ? height : getMeasuredHeight();

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

}
