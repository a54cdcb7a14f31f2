package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import modelos.TransferenciasModel;

import viewholders.ChequeCardHolder;

/**
 * Aplica la selección exclusiva de transferencia y refleja el estado visual.
 */
public final class TransferSelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final TransferenciasAdapter adapter;
    public final View itemView;
    public final int position;
    public final ChequeCardHolder holder;

    public TransferSelectionListener(TransferenciasAdapter adapter, View itemView, int position, ChequeCardHolder holder) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.position = position;
        this.holder = holder;
    }

    /**
     * Clears the card color and checkbox of every visible row and the model flag of every transfer,
     * then applies isChecked to this row only, so at most one transfer stays selected.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Cuando uno es seleccionado, anulamos la seleccion de los demas
        for (int i = 0; i < ((ViewGroup) itemView.getParent()).getChildCount(); i++) {
            // Only the visible children are reset here; the model flags are cleared below for
            // every item in adapter.transfers.
            View v = ((ViewGroup) itemView.getParent()).getChildAt(i);
            CardView cd = (CardView) v.findViewById(R.id.cardViewCheque);
            cd.setCardBackgroundColor(Color.WHITE);
            CheckBox ch = (CheckBox) v.findViewById(R.id.checkBox);
            ch.setChecked(false);
        }
        for (int i = 0; i < adapter.transfers.size(); i++) {
            ((TransferenciasModel) adapter.transfers.get(i)).setSelected(false);
        }
        ((TransferenciasModel) adapter.transfers.get(position)).setSelected(isChecked);
        // A selected card is shown in light green. Unchecking turns it back to white.
        if (isChecked) {
            ((CardView) holder.itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            ((CardView) holder.itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.WHITE);
        }
        ((CheckBox) ((CardView) holder.itemView.findViewById(R.id.cardViewCheque)).findViewById(R.id.checkBox)).setChecked(isChecked);
    }
}
