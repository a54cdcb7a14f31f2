// Stand-in for the Mobile Vision API (com.google.android.gms.vision, served by no public registry): a barcode found in a frame.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public int format;
    public String rawValue;
    public String displayValue;
}
