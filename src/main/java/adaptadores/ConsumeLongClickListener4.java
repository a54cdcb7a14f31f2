/*
 * Consumes long presses by reporting them as handled, so no other long-press action runs.
 */
package adaptadores;

import android.view.View;

public final class ConsumeLongClickListener4 implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View it) {
        return true;
    }
}
