/*
 * Drives drag panning and tap detection for a TouchImageView, after its scaleDetector has seen
 * each event for pinch scaling. A press records the start point and sets mode 1. While mode is 1,
 * each move shifts the shared matrix by the finger's travel since the last event. A release or a
 * lifted extra finger resets mode to 0. Every event ends by applying the matrix and redrawing. The
 * listener returns true so the view keeps receiving the rest of the gesture.
 */
package com.gartevik.glisergo;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public final class ImageTouchListener implements View.OnTouchListener {

    public final TouchImageView touchImage;

    public ImageTouchListener(TouchImageView touchImage) {
        this.touchImage = touchImage;
    }

    public boolean onTouch(View v, MotionEvent rawEvent) {
        touchImage.scaleDetector.onTouchEvent(rawEvent);
        PointF curr = new PointF(rawEvent.getX(), rawEvent.getY());
        int action = rawEvent.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchImage.last.set(curr);
                // start keeps the press point for the click test on release, while last is updated
                // on each move.
                touchImage.start.set(touchImage.last);
                touchImage.mode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchImage.mode == 1) {
                    float deltaX = curr.x - touchImage.last.x;
                    float deltaY = curr.y - touchImage.last.y;
                    // An axis is frozen when the scaled image fits the view along it. For example,
                    // origWidth 400 at saveScale 2 gives 800, so a horizontal drag moves the image
                    // only in a view narrower than 800.
                    if (touchImage.origWidth
                            * touchImage.saveScale <= touchImage.viewWidth)
                        deltaX = 0;
                    if (touchImage.origHeight
                            * touchImage.saveScale <= touchImage.viewHeight)
                        deltaY = 0;
                    touchImage.matrix.postTranslate(deltaX,
                            deltaY);
                    // fixTranslation is called right after each shift, before the matrix is
                    // applied below.
                    touchImage.fixTranslation();
                    touchImage.last.set(curr.x,
                            curr.y);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchImage.mode = 0;
                // Distances are cut to int before the test. Movement under 3 pixels on both axes,
                // such as 2.9, becomes 2 and counts as a click.
                int xDiff = (int) Math.abs(curr.x - touchImage.start.x);
                int yDiff = (int) Math.abs(curr.y - touchImage.start.y);
                // A release close to the press point counts as a click
                if (xDiff < 3 && yDiff < 3)
                    touchImage.performClick();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchImage.mode = 0;
                break;
        }
        touchImage.setImageMatrix(touchImage.matrix);
        touchImage.invalidate();
        return true;
    }
}
