/*
 * An ImageView set up from custom XML attributes: its own size, an optional pre-scaled image size
 * and an optional tint. The sizes go through Globar, and the view size is enforced when measured.
 */
package com.veltanor.kses2019f;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.veltanor.kses2019s.R;

public class CustomImgView extends AppCompatImageView {

    private int w, h, x, y;

    //initView 부터 현재 클래스에서 기능을 수행하고, 생성자에서 호출한다
    private Globar g;
    private Context c;

    public CustomImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context c, AttributeSet attrs) {
        g = new Globar(c);
        this.c = c;

        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CustomImgView);
        // 0 means no tint; any other color is applied as a color filter below.
        int color = a.getColor(2, 0);
        w = g.w(a.getInt(6, 0));
        // Index 6 gives the view width and index 0 the height, both passed through Globar.
        h = g.h(a.getInt(0, 0));

        int image_width = g.w(a.getInt(4, 0));
        int image_height = g.h(a.getInt(3, 0));

        // Only when both image sizes are positive is the resource at index 1 (launcher icon by
        // default) decoded and scaled to exactly that size. Otherwise the resource is set as it
        // is. Either way, CENTER_INSIDE is used.
        if(image_width > 0 && image_height > 0) {
            Bitmap image = BitmapFactory.decodeResource(this.getResources(), a.getResourceId(1, R.mipmap.ic_launcher));
            Bitmap convertImage = Bitmap.createScaledBitmap(image, image_width, image_height, true);
            setImageBitmap(convertImage);
            setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            setImageResource(a.getResourceId(1, R.mipmap.ic_launcher));
        }

        if(color != 0) setColorFilter(color);

        Boolean image_start = a.getBoolean(5, false);
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Only positive sizes override, so unset sides keep what super measured.
        if(w > 0) width = w;
        if(h > 0) height = h;

        setMeasuredDimension(width, height);
    }
}
