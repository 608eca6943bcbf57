/*
 * A FrameLayout whose width and height can be fixed from custom XML attributes passed through
 * Globar and applied when measured.
 */
package com.veltanor.kses2019f;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.veltanor.kses2019s.R;

public class CustomFrameLayout extends FrameLayout {
    private int w, h, x, y;

    //initView 부터 현재 클래스에서 기능을 수행하고, 생성자에서 호출한다
    private Globar g;

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context c, AttributeSet attrs) {
        g = new Globar(c);

        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CustomFrameLayout);
        // Index 1 of the styleable array gives the width and index 0 the height; 0 means unset.
        w = g.w(a.getInt(1, 0));
        h = g.h(a.getInt(0, 0));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first, so the measured size can be kept when w or h is not
        // positive.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Only a positive value overrides, so an unset side keeps the measured value.
        if(w > 0) width = w;
        if(h > 0) height = h;

        setMeasuredDimension(width, height);
    }
}
