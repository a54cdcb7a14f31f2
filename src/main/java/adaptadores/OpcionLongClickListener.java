/*
 * Long-click handler that consumes every long press without any other effect, since both branches
 * of the switch on tipo return true.
 */
package adaptadores;

import android.view.View;

public final class OpcionLongClickListener implements View.OnLongClickListener {
    public final int tipo;

    public OpcionLongClickListener(int tipo) {
        this.tipo = tipo;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.tipo) {
            case 0:
                return true;
            default:
                return true;
        }
    }
}
