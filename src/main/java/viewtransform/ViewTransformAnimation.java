/*
 * Each view gets one instance through getOrCreate, cached in a weak map and attached as the view's
 * animation, and applyTransformation rebuilds the matrix from the public fields on each draw. The
 * translation setters save the transformed bounds, change the value, then invalidate the union of
 * the old and new bounds on the parent. Rotation and scale fields are plain assignments with no
 * invalidation of their own. The view is held weakly, so each method checks that it is still
 * reachable.
 */
package viewtransform;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Applies alpha, rotation, scale and translation to a view through a zero-duration
 * animation that keeps its transformation after it ends.
 */
public final class ViewTransformAnimation extends Animation {
    /**
     * Build.VERSION.SDK is the API level as a string; parsing it makes this true only below
     * Honeycomb, API 11.
     */
    public static final boolean isOldSdk =
            Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

    public static final WeakHashMap<View, ViewTransformAnimation> animationsByView =
            new WeakHashMap<>();

    public static ViewTransformAnimation getOrCreate(View v) {
        ViewTransformAnimation vta = animationsByView.get(v);
        // A new instance replaces the cached one when the view now holds a different animation,
        // since only the attached animation is applied.
        if (vta == null || vta != v.getAnimation()) {
            vta = new ViewTransformAnimation(v);
            animationsByView.put(v, vta);
        }
        return vta;
    }

    public final WeakReference<View> viewRef;
    public final Camera camera = new Camera();
    public float alpha = 1f;

    public float scaleX = 1f;
    public float scaleY = 1f;

    public float translationX;
    public float translationY;

    public float rotationX;
    public float rotationY;
    public float rotationZ;

    public boolean usePivot;
    public float pivotX;
    public float pivotY;


    /**
     * Zero duration with fill-after keeps the transformation applied after the animation ends;
     * setAnimation means building an instance replaces the view's previous animation.
     */
    public ViewTransformAnimation(final View v) {
        setDuration(0);
        setFillAfter(true);
        v.setAnimation(this);
        viewRef = new WeakReference<>(v);
    }

    public final RectF oldBounds = new RectF();
    public final RectF tempBounds = new RectF();
    public final Matrix matrix = new Matrix();

    /**
     * Maps the local rectangle 0,0,width,height through the current transform, then offsets it by
     * left and top to get parent coordinates.
     */
    public final void calculateBounds(RectF bounds, View v) {
        bounds.set(0f, 0f, v.getWidth(), v.getHeight());

        matrix.reset();
        applyTransform(matrix, v);

        matrix.mapRect(bounds);
        bounds.offset(v.getLeft(), v.getTop());

        // Make sure our bounds are in the correct order.
        if (bounds.right < bounds.left) {
            float t = bounds.right;
            bounds.right = bounds.left;
            bounds.left = t;
        }
        if (bounds.bottom < bounds.top) {
            float t = bounds.bottom;
            bounds.bottom = bounds.top;
            bounds.top = t;
        }
    }

    /**
     * Rounds outward with floor and ceil so that partly covered pixels repaint; does nothing if
     * the view is gone or has no parent.
     */
    public final void invalidateBounds() {
        View v = viewRef.get();

        if (v != null && v.getParent() != null) {
            calculateBounds(tempBounds, v);
            tempBounds.union(oldBounds);
            ((View) v.getParent()).invalidate((int) Math.floor(tempBounds.left),
                    (int) Math.floor(tempBounds.top),
                    (int) Math.ceil(tempBounds.right),
                    (int) Math.ceil(tempBounds.bottom));
        }
    }

    /**
     * Must run before a field changes, or the area the view leaves would not be invalidated.
     */
    public final void saveBounds() {
        View v = viewRef.get();

        if (v != null) calculateBounds(oldBounds, v);
    }

    @Override
    public final void
    applyTransformation(float interpolatedTime, Transformation t) {
        View v = viewRef.get();
        if (v != null) {
            t.setAlpha(alpha);
            applyTransform(t.getMatrix(), v);
        }
    }

    /**
     * Order is rotation about the pivot, then scale held fixed at the pivot, then translation; the
     * pivot is the view centre unless usePivot is set.
     */
    public final void applyTransform(Matrix m, View v) {
        // Calculate pivot
        float w = v.getWidth(), h = v.getHeight();
        float px, py;

        if (usePivot) {
            px = pivotX;
            py = pivotY;
        } else {
            px = w / 2f;
            py = h / 2f;
        }

        // Apply rotations
        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            // getMatrix overwrites m, so a rotation discards anything m already held.
            camera.getMatrix(m);
            camera.restore();
            m.preTranslate(-px, -py);
            m.postTranslate(px, py);
        }

        // Apply scale
        final float sx = scaleX, sy = scaleY;
        // Scales about the origin, then shifts so the pivot stays put: w=100, sx=2 and px=50 give
        // dx=-0.5 and a shift of -50, so point 50 maps to 100 and then back to 50.
        if (sx != 1 || sy != 1) {
            m.postScale(sx, sy);
            float sWidth = sx * w;
            float sHeight = sy * h;
            float dx = -(px / w);
            float dy = -(py / h);
            m.postTranslate((sWidth - w) * dx, (sHeight - h) * dy);
        }

        // Apply translate
        m.postTranslate(translationX, translationY);
    }

    public final float getX() {
        View v = viewRef.get();
        return (v == null) ? 0 : v.getLeft() + translationX;
    }

    public final void setX(float x) {
        View v = viewRef.get();
        // For example, x=150 on a view with left 100 sets translationX to 50.
        if (v != null) setTranslationX(x - v.getLeft());
    }

    public final float getY() {
        View v = viewRef.get();
        return (v == null) ? 0 : v.getTop() + translationY;
    }

    public final void setY(float y) {
        View v = viewRef.get();
        if (v != null) setTranslationY(y - v.getTop());
    }

    public final void setAlpha(float alpha) {
        // An unchanged value skips the invalidate; a change invalidates the whole view.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View v = viewRef.get();

            if (v != null) v.invalidate();
        }
    }

    public final void setTranslationX(float tx) {
        if (translationX != tx) {
            saveBounds();
            translationX = tx;
            invalidateBounds();
        }
    }

    public final void setTranslationY(float ty) {
        if (translationY != ty) {
            saveBounds();
            translationY = ty;
            invalidateBounds();
        }
    }
}
