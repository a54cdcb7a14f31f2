/*
 * getItemOffsets reserves one pixel below each item and onDraw fills that pixel strip under every
 * child currently laid out, so the line sits in its own space instead of over the row's content.
 */
package decorations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel grey line under every row of a list (ConfigListFragment's settings list).
 */
public final class ListItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public ListItemDecoration() {
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without this bottom offset of 1, the drawn line would cover the last pixel row of each
        // item.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
