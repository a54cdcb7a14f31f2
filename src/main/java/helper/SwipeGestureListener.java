package helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal flings into onSwipeLeft or onSwipeRight, which subclasses override.
 */
public class SwipeGestureListener implements View.OnTouchListener {
	public final GestureDetector gestureDetector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Must return true, or GestureDetector never reports the fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				float diffY = e2.getRawY() - e1.getRawY();
				float diffX = e2.getRawX() - e1.getRawX();
				// a swipe needs more than 100 px of travel and of velocity along its axis
				if (Math.abs(diffX) > Math.abs(diffY)) {
					// Reached only when horizontal travel beats vertical travel, as
					// with 250 across and 120 down.
					if (Math.abs(e2.getRawX() - e1.getRawX()) > 100.0f && Math.abs(velocityX) > 100.0f) {
						if (e2.getRawX() - e1.getRawX() > 0.0f) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
					}
				} else if (Math.abs(diffY) > 100.0f && Math.abs(velocityY) > 100.0f) {
					// vertical swipes are ignored
				}
			} catch (Exception exception) {
				// a failed gesture is ignored
			}
			// Returning false leaves the fling unconsumed.
			return false;
		}
	}

	public SwipeGestureListener(Context context) {
		this.gestureDetector = new GestureDetector(context, new GestureListener());
	}
}
