/*
 * Draws a count badge: a filled circle with a border ring and centred white text, placed near the
 * top-right corner of the drawable's bounds. Callers set the count through setText, which decides
 * whether the badge is visible and asks for a redraw. draw then sizes the circle from the current
 * bounds and picks the text size and label from the text's length.
 */
package helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.gartevik.glisergo.R;

public final class BadgeDrawable extends Drawable {

    public final Paint badgePaint;
    public final Paint borderPaint;
    public final Paint textPaint;
    /**
     * Scratch rectangle that draw reuses to measure the text. It is separate from the bounds the
     * drawable gets from getBounds().
     */
    public final Rect bounds = new Rect();

    public final float smallTextSize;
    private final float textSize;


    public String text = "";
    public boolean visible;

    public BadgeDrawable(final Context context) {
        textSize = context.getResources().getDimension(R.dimen.subsubtitle);
        smallTextSize = context.getResources().getDimension(R.dimen.subsubsubtitle);

        badgePaint = new Paint();
        badgePaint.setColor(context.getResources().getColor(R.color.salmon));
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.secondaryText));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(final String text) {
        this.text = text;
        // Only the exact text "0" hides the badge, so an empty string still leaves it visible.
        visible = !text.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void draw(final Canvas canvas) {
        if (!visible) {
            return;
        }

        final Rect bounds = getBounds();
        final float width = bounds.right - bounds.left;
        final float height = bounds.bottom - bounds.top;


        // Radius is a quarter of the larger side, so 40x40 bounds give 10.
        float radius = Math.max(width, height) / 2 / 2;
        // With 40x40 bounds and radius 10 the centre is (34, 5): 40 - 10 - 1 + 5 across and 10 - 5
        // down.
        float centerX = width - radius - 1 + 5;
        float centerY = radius - 5;
        // The (int) casts drop the fraction, so radius 10 draws circles of 17 and 15 for texts of
        // up to two characters, and 18 and 16 for longer ones.
        if (text.length() <= 2) {
            // Draw badge circle with border
            canvas.drawCircle(centerX, centerY, (int) (7.5 + radius), borderPaint);
            canvas.drawCircle(centerX, centerY, (int) (5.5 + radius), badgePaint);
        } else {
            canvas.drawCircle(centerX, centerY, (int) (8.5 + radius), borderPaint);
            canvas.drawCircle(centerX, centerY, (int) (6.5 + radius), badgePaint);
        }

        // Draw badge text
        textPaint.getTextBounds(text, 0, text.length(), this.bounds);
        // The baseline is centerY plus half the measured text height. That height is measured with
        // whatever size textPaint holds before the size is chosen below.
        float textY = centerY + (this.bounds.bottom - this.bounds.top) / 2f;
        String displayText;
        // Three-character counts are drawn at the smaller size as they are. Any text of four or
        // more characters, such as "1500", is shown as "999+".
        if (text.length() > 2) {
            textPaint.setTextSize(smallTextSize);
            if (text.length() > 3) {
                displayText = "999+";
            } else {
                displayText = text;
            }
        } else {
            textPaint.setTextSize(textSize);
            displayText = text;
        }
        canvas.drawText(displayText, centerX, textY, textPaint);
    }

    @Override
    public void setAlpha(final int alpha) {
        // Has no effect
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        // Has no effect
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
