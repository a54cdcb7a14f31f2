/*
 * Item touch listener that feeds intercepted RecyclerView events to a GestureDetector backed by
 * RecyclerGestureListener, which calls the ClickListener for taps, long presses and flings. It
 * never intercepts, so the RecyclerView and its children still receive every touch.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    public final ClickListener listener;
    public final GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
        this.listener = listener;
        // The detector's callbacks share this recyclerView and ClickListener.
        gestureDetector = new GestureDetector(context, new RecyclerGestureListener(recyclerView, listener));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

        // Because of the && order, only events that land on a child, with a non-null listener,
        // reach the detector. onItemClick fires here too whenever the detector reports an event as
        // handled.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, ((RecyclerView) child.getParent()).getChildAdapterPosition(child));
        }

        // Returning false means RecyclerView never routes events to this listener's onTouchEvent
        // below.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Positions passed to these callbacks come from getChildAdapterPosition.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemFling();
    }
}
