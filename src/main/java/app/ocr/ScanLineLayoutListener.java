/*
 * Starts the scan bar animation once the scanner layout has been measured, because its position
 * and height are only known after a layout pass. On the first global layout the listener
 * unregisters itself. It then stores an endlessly reversing translationY animator in the
 * activity's animator field and starts it.
 */
package app.ocr;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import ocr.cheques.OcrCaptureActivity;

public final class ScanLineLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final OcrCaptureActivity activity;

    public ScanLineLayoutListener(OcrCaptureActivity activity){
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering through both the older and the current method names means the animator is
        // built only once, not again on every later layout pass.
        activity.scannerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.scannerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Move the scan bar from the top to the bottom of the layout and back, endlessly
        float finalPosition = activity.scannerLayout.getY() + activity.scannerLayout.getHeight();

        // For example, a layout at y 100 with height 600 moves the bar from 100 to 700 and back,
        // taking 2000 ms each way.
        activity.animator = ObjectAnimator.ofFloat(activity.scannerBar, "translationY", activity.scannerLayout.getY(), finalPosition);
        activity.animator.setRepeatMode(ValueAnimator.REVERSE);
        activity.animator.setRepeatCount(ObjectAnimator.INFINITE);
        activity.animator.setInterpolator(new AccelerateDecelerateInterpolator());
        activity.animator.setDuration(2000);
        activity.animator.start();
    }
}
