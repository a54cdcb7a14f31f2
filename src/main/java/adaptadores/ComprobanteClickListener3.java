/*
 * Toggles selection of a tapped comprobante card. The row index comes from the view's tag, which
 * must hold an Integer. The new state is the inverse of the item's seleccionado flag, and
 * ComprobanteAdapter2.toggleSelection applies it before the checkbox is synced to the stored flag.
 */
package adaptadores;

import android.view.View;
import android.widget.CheckBox;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;


public final class ComprobanteClickListener3 implements View.OnClickListener {

    public final ComprobanteAdapter2 owner;

    public ComprobanteClickListener3(ComprobanteAdapter2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        CardView cv = view.findViewById(R.id.cvComprobanteFactura);
        int position = (int) view.getTag();
        boolean isChecked = !owner.items.get(position).seleccionado;
        ComprobanteAdapter2.toggleSelection(owner, cv, position, isChecked);
        // anySelected is true only while the setChecked call below runs, and is false again right
        // after it.
        owner.anySelected = true;
        ((CheckBox) cv.findViewById(R.id.checkBox)).setChecked(owner.items.get(position).seleccionado);
        owner.anySelected = false;
    }
}
