/*
 * TextView that sets its typeface from a font file in the app assets, whose path comes from the
 * first attribute of the MixImage styleable in the layout XML.
 */
package com.veltanor.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltanor.kses2019s.R;

@SuppressLint("AppCompatCustomView")
public class HeartFontView extends TextView {

    int parheight;
    int parwidth;
    Context context;

    public HeartFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MixImage);

        // The asset path is read from the TypedArray before recycle hands the array back, and it
        // is passed to createFromAsset unchanged.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), ta.getString(0)));
        ta.recycle();
    }
}
