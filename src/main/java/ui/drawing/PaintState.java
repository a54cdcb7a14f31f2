/*
 * Holds a Path and several Paints for drawing, plus three alpha variants of one base color. The
 * constructor uses opaque black, -16777216, which is 0xFF000000. applyColor derives the shadow,
 * highlight and ambient colors and puts the shadow color on strokePaint. The static arrays are
 * shared by all instances, and each color buffer has as many entries as its stop array.
 */
package ui.drawing;

import android.graphics.Paint;
import android.graphics.Path;

public final class PaintState {
    public static final int[] colorBuffer = new int[3];
    public static final float[] stopPositions = {0f, 0.5f, 1f};
    public static final int[] sweepBuffer = new int[4];
    public static final float[] sweepStops = {0f, 0f, 0.5f, 1f};

    public final Path path = new Path();
    public final Paint fillPaint = new Paint();
    public final Paint strokePaint = new Paint();
    public final Paint blurPaint;
    public final Paint copyPaint;
    public int shadowColor;
    public int highlightColor;
    public int ambientColor;

    public PaintState() {
        int color = -16777216;
        applyColor(color);
        // 0 is fully transparent, so the fill paint draws nothing until it is given another color.
        fillPaint.setColor(0);
        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        // The copy takes blurPaint's dither flag and fill style as they are now. Later changes to
        // either paint do not affect the other.
        copyPaint = new Paint(blurPaint);
    }

    public final void applyColor(int value) {
        // Keeps the RGB of value and replaces its alpha. For example, 0xFF000000 with alpha 68
        // gives 0x44000000, and alpha 20 gives 0x14000000.
        shadowColor = androidx.core.graphics.ColorUtils.setAlphaComponent(value, 68);
        highlightColor = androidx.core.graphics.ColorUtils.setAlphaComponent(value, 20);
        ambientColor = androidx.core.graphics.ColorUtils.setAlphaComponent(value, 0);
        // Only strokePaint follows the base color. fillPaint and the blur paints are not changed
        // here.
        strokePaint.setColor(shadowColor);
    }

}
