package adaptadores;

import android.view.View;

import com.gartevik.glisergo.Wizard_order_4_fin;

/**
 * Consumes every long press without any other effect, whatever the value of tipo.
 */
public final class OpcionLongClickListener implements View.OnLongClickListener {
    public final int tipo;

    public OpcionLongClickListener(int i) {
        this.tipo = i;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.tipo) {
            case 0:
                return true;
            default:
                String str = Wizard_order_4_fin.currentActivityName;
                return true;
        }
    }
}
