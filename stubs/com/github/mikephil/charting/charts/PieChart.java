// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): a pie chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private CharSequence centerText = "";
    private float centerTextSize = 12f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    /**
     * The library converts this size from dp to pixels for its text paint; this stub just keeps
     * the number as given.
     */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public float getCenterTextSize() {
        return centerTextSize;
    }
}
