/*
 * Swallows long clicks: returning true marks the event handled.
 */
package adaptadores;

import android.view.View;

public final class ConsumeLongClickListener5 implements View.OnLongClickListener {

    @Override
    public final boolean onLongClick(final View view) {
        return true;
    }
}
