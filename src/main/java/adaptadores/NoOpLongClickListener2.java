/*
 * Long-click listener that does nothing but return true, marking the long click as consumed.
 */
package adaptadores;

import android.view.View;

public final class NoOpLongClickListener2 implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
