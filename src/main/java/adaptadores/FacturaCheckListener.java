/*
 * Passes an invoice checkbox change to ComprobanteAdapter2.toggleSelection with the row's card,
 * the position stored in the checkbox tag and the new state. This happens only while the owner's
 * anySelected flag is false; otherwise the change is ignored.
 */
package adaptadores;

import android.view.View;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import viewholders.InvoiceCardHolder;

public final class FacturaCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ComprobanteAdapter2 owner;
    public final InvoiceCardHolder holder;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!this.owner.anySelected) {
            View itemView = this.holder.itemView;
            int tag = (Integer) buttonView.getTag();
            ComprobanteAdapter2.toggleSelection(owner,(CardView) itemView.findViewById(R.id.cvComprobanteFactura), tag, isChecked);
        }
    }

    public FacturaCheckListener(ComprobanteAdapter2 owner, InvoiceCardHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }
}
