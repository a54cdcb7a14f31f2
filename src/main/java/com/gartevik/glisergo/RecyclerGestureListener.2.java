/*
 * Gesture callbacks for RecyclerTouchListener's detector, which turn gestures into ClickListener
 * calls. A long press or single tap finds the child under the touch point and reports its adapter
 * position. A fling calls onItemFling only when it starts and ends on the same item. Nothing is
 * reported when no child lies under the point or the listener is null.
 */
package com.gartevik.glisergo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final RecyclerTouchListener.ClickListener listener;
    public final RecyclerView recyclerView;

    public RecyclerGestureListener(RecyclerView recyclerView, RecyclerTouchListener.ClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public void onLongPress(MotionEvent e) {

        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), for example while
            // the adapter is updating, so implementations should handle -1.
            listener.onItemLongClick(child, ((RecyclerView) child.getParent()).getChildAdapterPosition(child));
        }
        super.onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event can be null. Returning true here skips the position check and the
        // superclass call.
        if (e1 == null || e2 == null) {
            return true;
        }
        View view1 = recyclerView.findChildViewUnder(e1.getX(), e1.getY());
        View view2 = recyclerView.findChildViewUnder(e2.getX(), e2.getY());
        // Compared by adapter position. A fling that starts at position 2 and ends at 3 reports
        // nothing.
        if (view1 != null && view2 != null && listener != null && ((RecyclerView) view1.getParent()).getChildAdapterPosition(view1) == ((RecyclerView) view2.getParent()).getChildAdapterPosition(view2)) {
            listener.onItemFling();
        }
        // SimpleOnGestureListener's default returns false, so the detector reports the fling as
        // not handled.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null) {
            listener.onItemClick(child, ((RecyclerView) child.getParent()).getChildAdapterPosition(child));
        }
        return super.onSingleTapUp(e);
    }
}
