/*
 * An EditText whose width, height and text size come from XML attributes, converted by Globar when
 * the view is created. onMeasure lets the normal measure run, then replaces each dimension with
 * the converted value when that value is positive. It also stores that value in the layout
 * parameters.
 */
package com.veltanor.kses2020f;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.veltanor.kses2019f.Globar;
import com.veltanor.kses2019s.R;

public class CustomEditText extends AppCompatEditText {

    private Globar sizer;

    private int originX = 0, originY = 0, width = 0, height = 0;

    public CustomEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        sizer = new Globar(context);
        // Attributes are read by index: 2 is the width, 1 the height and 0 the text size. The text
        // size defaults to 12 when unset.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);

        width = sizer.w(arr.getInt(2, 0));

        height = sizer.h(arr.getInt(1, 0));

        // The converted size is truncated to an int and applied in sp, TextView's default unit for
        // setTextSize; for example, 13.8 becomes 13.
        int text_size =    (int)sizer.setTextSize(arr.getInt(0,12));

        setTextSize(text_size);
        // A TypedArray must be recycled once it has been read, and it is not touched after this.
        arr.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // From here on, the spec variables hold plain pixel sizes, which is what
        // setMeasuredDimension expects.
        widthMeasureSpec = getMeasuredWidth();
        heightMeasureSpec = getMeasuredHeight();

        if (width > 0) {
            widthMeasureSpec = width;
            // Writing the layout parameters makes the parent use this size on later layout passes
            // too.
            getLayoutParams().width = width;


        }

        if (height > 0) {
            heightMeasureSpec = height;
            getLayoutParams().height = height;

        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }


}
