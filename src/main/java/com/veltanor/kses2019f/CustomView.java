/*
 * LinearLayout whose measured width and height can be fixed from layout attributes passed through
 * the Globar helper. onMeasure falls back to the superclass size on any axis whose value is not
 * positive.
 */
package com.veltanor.kses2019f;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.veltanor.kses2019s.R;

public class CustomView extends LinearLayout {
    private Globar scaler;
    private int width;
    private int height;
    private int extraX;
    private int extraY;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    private void initView(Context context, AttributeSet attrs) {
        scaler = new Globar(context);

        // styleable index 3 holds the width, index 0 the height, index 1 the square flag
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
        width = scaler.w(attributes.getInt(3,0));
        height = scaler.h(attributes.getInt(0,0));

        // With the square flag set, height is recomputed from the width attribute through the same
        // w call as the width, so both sides come out equal. This replaces whatever the height
        // attribute gave.
        if (attributes.getBoolean(1,false)){
            height = scaler.w(attributes.getInt(3,0));
        }
        attributes.recycle();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Zero, including the default when an attribute is missing, keeps the size the superclass
        // measured for that axis.
        int measureWidth = width>0 ? width : getMeasuredWidth();
        int measureHeight = height>0 ? height : getMeasuredHeight();

        setMeasuredDimension(measureWidth,measureHeight);
    }
}
