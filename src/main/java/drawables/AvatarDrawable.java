package drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

/**
 * A round (or square) coloured badge with a short text in its middle, e.g. a client's initials.
 * Made with AvatarDrawableBuilder.
 */
public class AvatarDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final String text;
    private final int fontSize;

    private AvatarDrawable(AvatarDrawableBuilder builder, int color, String text) {
        super(builder.rounded ? new OvalShape() : new RectShape());
        getPaint().setColor(color);
        this.text = builder.upperCase ? text.toUpperCase() : text;
        this.fontSize = builder.fontSize;
        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        int width = r.width();
        int height = r.height();
        // Without a font size the text takes half of the badge's smaller side.
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(width, height) / 2f);
        canvas.drawText(text, width / 2f, height / 2f - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        canvas.restoreToCount(count);
    }

    /** How the badge is drawn; build() makes one of a colour and a text. */
    public static class AvatarDrawableBuilder {
        public int textColor = 0xFFFFFFFF;
        /** Text size in pixels; 0 or less fits it to the badge. */
        public int fontSize = -1;
        public Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        public boolean bold = false;
        public boolean upperCase = false;
        public boolean rounded = true;

        public AvatarDrawable build(int color, String text) {
            return new AvatarDrawable(this, color, text);
        }
    }
}
