// Stand-in for SlantedTextView (com.haozhang.lib, served by no public registry the build reaches):
// a small View that paints a coloured corner (a band, or a triangle in the *_TRIANGLE modes) with
// a short text on it.
package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SlantedTextView extends View {
    public static final int MODE_LEFT = 0;
    public static final int MODE_RIGHT = 1;
    public static final int MODE_LEFT_BOTTOM = 2;
    public static final int MODE_RIGHT_BOTTOM = 3;
    public static final int MODE_LEFT_TRIANGLE = 4;
    public static final int MODE_RIGHT_TRIANGLE = 5;
    public static final int MODE_LEFT_BOTTOM_TRIANGLE = 6;
    public static final int MODE_RIGHT_BOTTOM_TRIANGLE = 7;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int slantedLength = 40;
    private int mode = MODE_LEFT;
    private String text = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet goes only to View: unlike the library, which reads its slanted* XML
     * attributes, this stub applies none, so values set in a layout are lost.
     */
    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.TRANSPARENT);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public SlantedTextView setText(String text) {
        this.text = text == null ? "" : text;
        postInvalidate();
        return this;
    }

    public String getText() {
        return text;
    }

    public SlantedTextView setTextSize(int size) {
        textPaint.setTextSize(size);
        postInvalidate();
        return this;
    }

    public SlantedTextView setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
        return this;
    }

    public SlantedTextView setSlantedBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        postInvalidate();
        return this;
    }

    public SlantedTextView setSlantedLength(int length) {
        slantedLength = length;
        postInvalidate();
        return this;
    }

    public SlantedTextView setMode(int mode) {
        if (mode < MODE_LEFT || mode > MODE_RIGHT_BOTTOM_TRIANGLE) {
            throw new IllegalArgumentException(mode + " is not a SlantedTextView mode");
        }
        this.mode = mode;
        postInvalidate();
        return this;
    }

    public int getMode() {
        return mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float l = Math.min(slantedLength, Math.min(w, h));
        boolean right = mode % 2 == 1;
        boolean bottom = mode == MODE_LEFT_BOTTOM || mode == MODE_RIGHT_BOTTOM
                || mode == MODE_LEFT_BOTTOM_TRIANGLE || mode == MODE_RIGHT_BOTTOM_TRIANGLE;
        boolean triangle = mode >= MODE_LEFT_TRIANGLE;
        // Drawn for the top-left corner, then mirrored into the mode's corner.
        canvas.save();
        canvas.scale(right ? -1 : 1, bottom ? -1 : 1, w / 2, h / 2);
        Path path = new Path();
        if (triangle) {
            path.moveTo(0, 0);
            path.lineTo(w, 0);
            path.lineTo(0, h);
        } else {
            path.moveTo(0, h - l);
            path.lineTo(w - l, 0);
            path.lineTo(w, 0);
            path.lineTo(0, h);
        }
        path.close();
        canvas.drawPath(path, backgroundPaint);
        canvas.restore();
        float cx = right ? w * 0.7f : w * 0.3f;
        float cy = bottom ? h * 0.7f : h * 0.3f;
        // The text is drawn level at a point 30% or 70% across and down; the library instead
        // rotates it 45 degrees along the band.
        canvas.drawText(text, cx, cy + textPaint.getTextSize() / 3, textPaint);
    }
}
