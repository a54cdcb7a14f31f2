/*
 * Returns false on every long click, leaving the event unconsumed.
 */
package adaptadores;

import android.view.View;

public final class NoOpLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(final View view) {
        return false;
    }
}
