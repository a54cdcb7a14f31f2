/*
 * Gesture callbacks for a gallery RecyclerView: a single tap is reported as handled, and a long
 * press locates the child view under the touch point. The listener is built with the list and a
 * GalleryAdapter.GalleryClickListener, and a long press does nothing when either the child or that
 * listener is null.
 */
package adaptadores;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.GalleryActivity;

/**
 * Gesture listener that treats single taps as handled and looks up the child under a long press.
 */
public final class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final RecyclerView recyclerView;
    public final GalleryAdapter.GalleryClickListener listener;

    /**
     * The gallery's tap listener.
     */
    public ItemGestureListener(RecyclerView recyclerView, GalleryAdapter.GalleryClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Returning true tells GestureDetector the tap was consumed.
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        // findChildViewUnder returns null when no child lies under the point, which the check
        // below covers before the child's adapter position is looked up in its parent
        // RecyclerView.
        View child = recyclerView.findChildViewUnder(x, y);
        if (child != null && listener != null) {
            ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
        }
    }
}
