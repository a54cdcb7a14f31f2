/*
 * Long-click handler that only returns true, consuming the event.
 */
package adaptadores;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(final View v) {
        return true;
    }
}
