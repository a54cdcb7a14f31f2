/*
 * Linear layout manager that rescales every visible child after each scroll along its orientation,
 * by how far the child's center lies from the middle of the RecyclerView. The centered item is
 * drawn at full size and items toward the edges shrink. Both scroll methods use the same formula,
 * one on widths and one on heights.
 */
package helper;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterZoomLayoutManager extends LinearLayoutManager {
    /**
     * Largest shrink: a child at or beyond maxDistance is drawn at about 0.85 of its size.
     */
    private static final float SHRINK_AMOUNT = 0.14999998f;
    /**
     * Fraction of half the view size beyond which the shrink no longer grows.
     */
    private static final float SHRINK_DISTANCE = 0.9f;

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public final int scrollHorizontallyBy(int horizontalScroll, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A scroll on the other axis returns 0, consuming nothing.
        if (getOrientation() == HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(horizontalScroll, recycler, state);
            float viewCenter = getWidth() / 2.0f;
            float minDistance = 0.0f;
            float maxDistance = SHRINK_DISTANCE * viewCenter;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The right and left edges are summed, so the order of the two names does not
                // change the center.
                int childStart = getDecoratedRight(child);
                int childEnd = getDecoratedLeft(child);
                float childCenter = (childStart + childEnd) / 2.0f;
                float distanceFromCenter = Math.abs(viewCenter - childCenter);
                // Distance is capped at maxDistance, so every child beyond it gets the same
                // smallest scale.
                float clampedDistance = Math.min(maxDistance, distanceFromCenter);

                float normalizedDistance = clampedDistance - minDistance;
                float range = maxDistance - minDistance;
                // Distance maps linearly to scale. With width 1000, viewCenter is 500 and
                // maxDistance is 450. A child centered at 275 is 225 away, giving 225 * -0.15 /
                // 450 = -0.075 and a scale of 0.925.
                float shrinkFactor = (normalizedDistance * -SHRINK_AMOUNT) / range;
                float scale = shrinkFactor + 1.0f;

                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        } else {
            return 0;
        }
    }

    @Override
    public final int scrollVerticallyBy(int verticalScroll, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == VERTICAL) {
            // Same computation on heights, using the top and bottom edges.
            int scrolled = super.scrollVerticallyBy(verticalScroll, recycler, state);
            float viewCenter = getHeight() / 2.0f;
            float minDistance = 0.0f;
            float maxDistance = SHRINK_DISTANCE * viewCenter;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childBottom = getDecoratedBottom(child);
                int childTop = getDecoratedTop(child);
                float childCenter = (childBottom + childTop) / 2.0f;
                float distanceFromCenter = Math.abs(viewCenter - childCenter);
                float clampedDistance = Math.min(maxDistance, distanceFromCenter);

                float normalizedDistance = clampedDistance - minDistance;
                float range = maxDistance - minDistance;
                float shrinkFactor = (normalizedDistance * -SHRINK_AMOUNT) / range;
                float scale = shrinkFactor + 1.0f;

                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        } else {
            return 0;
        }
    }
}
