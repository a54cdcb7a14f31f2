/*
 * Touch handler for a ZoomLayout. A double tap toggles zoom, a one-finger move pans while zoomed,
 * and every event also goes to a ScaleGestureDetector for pinch zoom. All state lives in the
 * layout's fields (mode, scale, offsets, tap time). While dragging or zooming it clamps the
 * offsets to the scaled child's bounds and applies them.
 */
package helper;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class ZoomTouchListener implements View.OnTouchListener {
    public final ZoomLayout zoomLayout;
    public final ScaleGestureDetector scaleDetector;

    public ZoomTouchListener(ZoomLayout zoomLayout, ScaleGestureDetector scaleDetector) {
        this.zoomLayout = zoomLayout;
        this.scaleDetector = scaleDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A second ACTION_DOWN within 300 ms of a recorded first tap counts as a double
                // tap. It switches between scale 1 and double the current scale, and clears
                // firstTouch so a third tap starts over.
                if (zoomLayout.firstTouch && (System.currentTimeMillis() - zoomLayout.lastTouchTime) <= 300L) {
                    if (zoomLayout.zoomedIn) { //si estaba zoomeado 2x vuelve a 100%
                        zoomLayout.scale = 1.0f;
                        zoomLayout.zoomedIn = false;
                    } else { //si estaba en 100% vuelve a 2x (doble toque)
                        zoomLayout.scale *= 2;
                        zoomLayout.zoomedIn = true;
                    }
                    zoomLayout.mode = ZoomLayout.Mode.ZOOM;
                    zoomLayout.firstTouch = false;
                } else {
                    // A single tap starts a drag only when zoomed; startX/Y subtract the previous
                    // offset so the pan continues from where it ended.
                    if (zoomLayout.scale > 1.0f) {
                        zoomLayout.mode = ZoomLayout.Mode.DRAG;
                        zoomLayout.startX = event.getX() - zoomLayout.prevDx;
                        zoomLayout.startY = event.getY() - zoomLayout.prevDy;
                    }
                    zoomLayout.firstTouch = true;
                    zoomLayout.lastTouchTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoomLayout.mode == ZoomLayout.Mode.DRAG) {
                    zoomLayout.dx = event.getX() - zoomLayout.startX;
                    zoomLayout.dy = event.getY() - zoomLayout.startY;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                zoomLayout.mode = ZoomLayout.Mode.ZOOM;
                break;
            case MotionEvent.ACTION_UP:
                zoomLayout.mode = ZoomLayout.Mode.NONE;
                // Lifting the last finger saves the offset as the base for the next drag.
                zoomLayout.prevDx = zoomLayout.dx;
                zoomLayout.prevDy = zoomLayout.dy;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zoomLayout.mode = ZoomLayout.Mode.NONE;
                break;
        }
        // The scale detector sees every event, including the ones handled above.
        scaleDetector.onTouchEvent(event);

        // This reads as (DRAG with scale >= 1) or ZOOM. Disallowing interception stops a scrolling
        // parent from taking over the gesture.
        if (zoomLayout.mode == ZoomLayout.Mode.DRAG && zoomLayout.scale >= 1.0f || zoomLayout.mode == ZoomLayout.Mode.ZOOM) {
            zoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
            // The maximum offset is half the width lost to scaling, times the scale. Width 400 at
            // scale 2 gives (400 - 200) / 2 * 2 = 200, so dx is clamped to -200..200; at scale 1
            // it is 0.
            float maxX = (zoomLayout.getChildAt(0).getWidth() - (zoomLayout.getChildAt(0).getWidth() / zoomLayout.scale)) / 2 * zoomLayout.scale;
            float maxY = (zoomLayout.getChildAt(0).getHeight() - (zoomLayout.getChildAt(0).getHeight() / zoomLayout.scale)) / 2 * zoomLayout.scale;
            zoomLayout.dx = Math.min(Math.max(zoomLayout.dx, -maxX), maxX);
            zoomLayout.dy = Math.min(Math.max(zoomLayout.dy, -maxY), maxY);
            zoomLayout.applyScaleAndTranslation();
        }
        // The event is always consumed, so later events of the gesture keep arriving here.
        return true; // indicate event was handled
    }
}
