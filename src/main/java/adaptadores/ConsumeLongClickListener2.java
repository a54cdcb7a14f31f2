/*
 * Returning true marks each long press as handled, so nothing else reacts to it.
 */
package adaptadores;

import android.view.View;

public final class ConsumeLongClickListener2 implements View.OnLongClickListener {
    public ConsumeLongClickListener2() {
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
