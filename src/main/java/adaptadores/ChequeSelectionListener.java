/*
 * Keeps at most one cheque selected. On any checkbox change it clears the selected flag of every
 * ChequeElectronicoModel and resets every sibling row to white and unchecked. It then marks only
 * this row's model and card according to the new state. The adapter's cheques list holds the
 * flags, while the children of the row's parent group show them.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import modelos.ChequeElectronicoModel;
import viewholders.ChequeCardHolder;

public final class ChequeSelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final ChequeAdapter2 adapter;
    public final View itemView;
    public final int position;
    public final ChequeCardHolder holder;

    public ChequeSelectionListener(ChequeAdapter2 adapter, View itemView, int position, ChequeCardHolder holder) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        View comprobanteViewItem;
        int index = 0;
        // Clears the model flag of every cheque, visible or not.
        for (int i = 0; i < this.adapter.cheques.size(); i++) {
            ((ChequeElectronicoModel) this.adapter.cheques.get(i)).setSeleccionado(false);
        }
        // Resets colour and checkbox for each sibling row.
        while (index < ((ViewGroup)this.itemView.getParent()).getChildCount()) {
            comprobanteViewItem = ((ViewGroup)this.itemView.getParent()).getChildAt(index);
            ((CardView)comprobanteViewItem.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.WHITE);
            ((CheckBox)comprobanteViewItem.findViewById(R.id.checkBox)).setChecked(false);
            ++index;
        }

        ((ChequeElectronicoModel) this.adapter.cheques.get(this.position)).setSeleccionado(isChecked);
        if (isChecked) {
            // A checked row gets the highlight colour; an unchecked row stays white.
            int color = Color.parseColor("#CCFF90");
            ((CardView)this.holder.itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(color);
        } else {
            ((CardView)this.holder.itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.WHITE);
        }

        ((CheckBox)((CardView)this.holder.itemView.findViewById(R.id.cardViewCheque)).findViewById(R.id.checkBox)).setChecked(isChecked);
    }
}
