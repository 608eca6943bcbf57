/*
 * An EditText whose width, height and text size come from custom XML attributes passed through
 * Globar, with the sizes enforced during measure.
 */
package com.veltanor.kses2019f;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.veltanor.kses2019s.R;

public class CustomEditText extends AppCompatEditText {

    private int w, h, x, y;

    //initView 부터 현재 클래스에서 기능을 수행하고, 생성자에서 호출한다
    private Globar g;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context c, AttributeSet attrs) {
        g = new Globar(c);

        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        // Attribute indexes 2, 1 and 0 of the styleable array give width, height and text size;
        // the defaults are 0, 0 and 12.
        w = g.w(a.getInt(2, 0));
        h = g.h(a.getInt(1, 0));
        setTextSize((int) g.setTextSize(a.getInt(0, 12)));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures first, then a positive w or h replaces that side in both the measured
        // size and the layout params, so w = 300 gives a width of 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec = getMeasuredWidth();
        heightMeasureSpec = getMeasuredHeight();

        if(w > 0) {
            widthMeasureSpec = w;
            getLayoutParams().width = w;
        }
        if(h > 0) {
            heightMeasureSpec = h;
            getLayoutParams().height = h;
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
