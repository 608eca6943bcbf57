/*
 * Spinner whose measured size can be fixed by layout attributes. initView reads a width and a
 * height value from the CustomSpiner styleable and passes each through the Globar helper, and
 * onMeasure replaces the superclass size with them.
 */
package com.veltanor.kses2019f;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import com.veltanor.kses2019s.R;

public class CustomSpiner extends AppCompatSpinner {
    private Globar scaler;
    private int width;
    private int height;
    private int extraX;
    private int extraY;

    public CustomSpiner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    private void initView(Context context, AttributeSet attrs) {
        scaler = new Globar(context);

        // styleable index 1 holds the width, index 0 the height
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomSpiner);
        width = scaler.w(attributes.getInt(1,0));
        height = scaler.h(attributes.getInt(0,0));
        this.scaler.setTextSize(attributes.getInt(0,12));
        // Recycling hands the TypedArray back to the system, so every read from it has to happen
        // before this line.
        attributes.recycle();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A value that is not positive keeps the size super.onMeasure computed for that axis. This
        // includes the default 0 when the attribute is absent. Width and height are decided
        // independently.
        int measureWidth = width>0 ? width : getMeasuredWidth();
        int measureHeight = height>0 ? height : getMeasuredHeight();

        setMeasuredDimension(measureWidth,measureHeight);
    }
}
