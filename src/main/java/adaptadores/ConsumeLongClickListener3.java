/*
 * Long-click handler that consumes every long click and does nothing else.
 */
package adaptadores;

import android.view.View;

public final class ConsumeLongClickListener3 implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(final View view) {
        return true;
    }
}
