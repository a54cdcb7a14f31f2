/*
 * Holds a set of graphics and the camera preview's size under one lock, so another thread can add,
 * clear or resize while the UI thread draws. Each change ends in postInvalidate, which may be
 * called off the UI thread. onDraw turns the preview size into scale factors that graphics use,
 * through translateX, to place preview coordinates on the view.
 */
package ocr.cheques.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view drawn over the camera preview: holds the graphics of what the reader recognises, scaled
 * from the preview's size to the view's.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    public final Object lock = new Object();
    /**
     * A HashSet: a graphic equal to one already present is not added again, and the drawing order
     * is not fixed.
     */
    public final Set<T> graphics = new HashSet<>();
    public int previewWidth, previewHeight;
    public float widthScaleFactor = 1.0f, heightScaleFactor = 1.0f;

    /** One thing drawn on the overlay. */
    public abstract static class Graphic {
        public final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** A preview x coordinate in the overlay's coordinates. */
        public float translateX(float x) {
            return x * overlay.widthScaleFactor;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void setCameraInfo(int width, int height) {
        synchronized (lock) {
            previewWidth = width;
            previewHeight = height;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                // For a 640x480 preview on a 1280x960 view both factors become 2.0, so
                // translateX(100) gives 200; while the preview size is zero, the previous factors,
                // at first 1.0, stay.
                widthScaleFactor = (float) getWidth() / previewWidth;
                heightScaleFactor = (float) getHeight() / previewHeight;
            }
            for (T graphic : graphics) graphic.draw(canvas);
        }
    }
}
