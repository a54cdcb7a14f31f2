/*
 * Draws a bitmap through a single Matrix with MATRIX scale type. That matrix is first fitted to
 * the view, then changed by gestures. setImageBitmap and onMeasure both refit it, which resets the
 * zoom to 1. Scale gestures clamp saveScale, scale the matrix by only the allowed factor about the
 * fingers' focus, and then let fixTranslation pull the content back within bounds. Touch events go
 * to ImageTouchListener, which receives this view.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that fits its view and zooms with two fingers (1x to 3x) and pans with one
 * (ImageTouchListener). Shows the pages of a PDF preview (ui.PreviewFragment). saveScale is the
 * zoom on top of the fitted size; origWidth and origHeight are the fitted image's size.
 */
public class TouchImageView extends AppCompatImageView {

    /** Told after every zoom step. */
    public interface OnTouchImageViewListener {
        void onMove();
    }

    /**
     * fitImageToView rebuilds this with setScale, so any zoom or pan is lost on a refit.
     */
    public final Matrix matrix = new Matrix();
    /** 0 idle, 1 dragging, 2 zooming. */
    public int mode = 0;
    public final PointF last = new PointF();
    public final PointF start = new PointF();
    /**
     * saveScale is always clamped to the range from minScale to maxScale.
     */
    public float minScale = 1f;
    public float maxScale = 3f;
    public float saveScale = 1f;
    /**
     * These stay 0 until the first measure, and fitImageToView does nothing while they are 0.
     */
    public float viewWidth, viewHeight;
    public float origWidth, origHeight;
    public ScaleGestureDetector scaleDetector;
    public OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mode = 2;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float before = saveScale;
                // Example: at saveScale 2.5 with a gesture factor of 1.5, 3.75 clamps to 3, so the
                // applied factor becomes 3 / 2.5 = 1.2. This keeps the matrix zoom and saveScale
                // in step.
                saveScale = Math.max(minScale, Math.min(maxScale, saveScale * factor));
                factor = saveScale / before;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                if (touchImageViewListener != null) touchImageViewListener.onMove();
                return true;
            }
        });
        // Without MATRIX scale type, the view would ignore the matrix and lay out the image
        // itself.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        setOnTouchListener(new ImageTouchListener(this));
    }

    public void setTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Each new page is refitted, which drops any zoom from the previous one.
        fitImageToView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Refitting on every measure means a layout pass also resets zoom and pan.
        fitImageToView();
    }

    /** Fits the whole image in the view, centred, at zoom 1. */
    public void fitImageToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) return;
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // Example: a 1080x1920 view and a 2480x3508 image give scales 0.435 and 0.547. The smaller
        // one is taken, so the fitted image is 1080x1527.7, centred with about 196 px above and
        // below.
        float scale = Math.min(viewWidth / width, viewHeight / height);
        saveScale = 1f;
        origWidth = scale * width;
        origHeight = scale * height;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
        setImageMatrix(matrix);
    }

    /** Applies saveScale around the view's centre. */
    public void applyZoom() {
        matrix.postScale(saveScale, saveScale, viewWidth / 2, viewHeight / 2);
        fixTranslation();
        setImageMatrix(matrix);
    }

    /** Keeps the image inside the view: no empty border on a side the zoomed image overflows. */
    public void fixTranslation() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The content size assumes saveScale matches the matrix's zoom over the fitted size.
        float fixX = fixTrans(values[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float fixY = fixTrans(values[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        if (fixX != 0 || fixY != 0) matrix.postTranslate(fixX, fixY);
    }

    private static float fixTrans(float trans, float viewSize, float contentSize) {
        float min, max;
        // Example: a 1080 view with 2160 content allows a translation from -1080 to 0. A
        // translation of 100 returns -100, and -1200 returns 120. Smaller content instead stays
        // fully inside the view.
        if (contentSize <= viewSize) {
            min = 0;
            max = viewSize - contentSize;
        } else {
            min = viewSize - contentSize;
            max = 0;
        }
        if (trans < min) return min - trans;
        if (trans > max) return max - trans;
        return 0;
    }
}
