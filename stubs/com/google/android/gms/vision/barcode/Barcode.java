// Stand-in for Google Play services' vision Barcode (com.google.android.gms.vision.barcode), which
// is not served on Maven Central: one barcode read from a frame.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int CODE_128 = 1;

    public String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
