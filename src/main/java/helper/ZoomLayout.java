package helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * A frame whose single child can be zoomed by pinching or double tapping and dragged while
 * zoomed. The gestures are read by ZoomTouchListener, which updates the fields below.
 */
public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    public enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;

    public Mode mode = Mode.NONE;
    public float scale = 1.0f;
    public float lastScaleFactor = 0f;

    // Where the drag started, and the child's translation now and at the end of the last drag.
    public float startX = 0f;
    public float startY = 0f;
    public float dx = 0f;
    public float dy = 0f;
    public float prevDx = 0f;
    public float prevDy = 0f;

    // Double tap: whether a first tap was seen, when, and whether it left the child zoomed in.
    public boolean firstTouch = false;
    public long lastTouchTime = 0L;
    public boolean zoomedIn = false;

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOnTouchListener(new ZoomTouchListener(this, new ScaleGestureDetector(context, this)));
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // A factor whose direction differs from the previous one is a jitter of the gesture.
        if (lastScaleFactor == 0 || Math.signum(scaleFactor) == Math.signum(lastScaleFactor)) {
            scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale * scaleFactor));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /** Applies scale and the drag offset to the child. */
    public void applyScaleAndTranslation() {
        if (getChildCount() == 0) return;
        getChildAt(0).setScaleX(scale);
        getChildAt(0).setScaleY(scale);
        getChildAt(0).setTranslationX(dx);
        getChildAt(0).setTranslationY(dy);
    }

    /** Back to 100 % and no offset. */
    public void resetZoom() {
        mode = Mode.NONE;
        scale = 1.0f;
        lastScaleFactor = 0f;
        dx = dy = prevDx = prevDy = 0f;
        zoomedIn = false;
        applyScaleAndTranslation();
    }
}
