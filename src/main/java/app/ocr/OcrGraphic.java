/*
 * Draws one detected text block on the overlay: a white box around the whole block, plus each
 * component's text at that component's lower-left corner. The paints are static and created on
 * first use, so every graphic shares them. Screen coordinates come from translateX for x and from
 * the overlay's heightScaleFactor for y.
 */
package app.ocr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;

import ocr.cheques.ui.camera.GraphicOverlay;

public final class OcrGraphic extends GraphicOverlay.Graphic {

    public static Paint textPaint;
    public static  Paint boxPaint;
    public final TextBlock block;

    /**
     * Keeps the block and requests a redraw, so the new box appears on the next frame of the
     * overlay.
     */
    public OcrGraphic(GraphicOverlay overlay, TextBlock block) {
        super(overlay);
        this.block = block;
        if (boxPaint == null) {
            boxPaint = new Paint();
            boxPaint.setColor(Color.WHITE);
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setStrokeWidth(4.0f);

        }
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(54.0f);
        }
        // Redraw the overlay, as this graphic has been created.
        overlay.postInvalidate();
    }


    @Override
    public final void draw(Canvas canvas) {
        if (block == null) {

            return;
        }
        RectF rect = new RectF(block.getBoundingBox());
        // Depicción del recuadro del texto leído
        rect.left = translateX(rect.left);
        // Vertical coordinates are scaled directly by heightScaleFactor, while horizontal ones go
        // through translateX.
        rect.top = rect.top * overlay.heightScaleFactor;
        rect.right = translateX(rect.right);
        rect.bottom = rect.bottom * overlay.heightScaleFactor;
        canvas.drawRect(rect, boxPaint);

        for (Text component : block.getComponents()) {
            float left = translateX(component.getBoundingBox().left);
            float bottom = component.getBoundingBox().bottom * overlay.heightScaleFactor;
            // Each component is drawn at its own box's left and bottom, so its text sits on its
            // baseline within the block.
            canvas.drawText(component.getValue(), left, bottom, textPaint);
        }
    }
}
