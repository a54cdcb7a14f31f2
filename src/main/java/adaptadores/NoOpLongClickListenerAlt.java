/*
 * Long-click listener that only returns true, so the long click counts as consumed.
 */
package adaptadores;

import android.view.View;

public final class NoOpLongClickListenerAlt implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
