package com.veltanor.kses2019f;

import android.content.Context;
import android.util.DisplayMetrics;

//720x1280 기준으로 만든 크기를 현재 화면 크기에 맞춘다
public class Globar {
    private static final float BASE_WIDTH = 720f;
    private static final float BASE_HEIGHT = 1280f;

    private int screenWidth;
    private int screenHeight;
    private float scaledDensity;

    public Globar(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        scaledDensity = dm.scaledDensity;
    }

    public int w(int width) {
        return Math.round(width * screenWidth / BASE_WIDTH);
    }

    public int h(int height) {
        return Math.round(height * screenHeight / BASE_HEIGHT);
    }

    // in sp: the callers hand it to setTextSize(float), which multiplies it by the scaled density
    public float setTextSize(int size) {
        return size * screenWidth / BASE_WIDTH / scaledDensity;
    }
}
