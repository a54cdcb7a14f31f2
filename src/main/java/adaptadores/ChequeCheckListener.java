/*
 * Keeps at most one cheque selected, both in the cards on screen and in the adapter's ChequeModel
 * list. On each check change it first whitens and unchecks every sibling card of the bound view
 * and clears every model's selected flag. It then sets the flag and card color for this position
 * from the new state. The position is captured when the listener is created, so it indexes
 * adapter.cheques directly.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import modelos.ChequeModel;

import viewholders.ChequeCardHolder;

public final class ChequeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ChequeAdapter adapter;
    public final ChequeCardHolder holder;
    /**
     * Adapter position captured when the listener is created; it indexes adapter.cheques, so it
     * must still be valid when the box changes.
     */
    public final int position;
    public final View view;

    public ChequeCheckListener(ChequeAdapter chequeAdapter, View view, int i, ChequeCardHolder holder) {
        this.adapter = chequeAdapter;
        this.view = view;
        this.position = i;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Desmarca todas las tarjetas antes de aplicar la selección actual
        for (int i = 0; i < ((ViewGroup) this.view.getParent()).getChildCount(); i++) {
            // The parent is read again on each pass, and every child is assumed to contain both a
            // cardViewCheque and a checkBox.
            View child = ((ViewGroup) this.view.getParent()).getChildAt(i);
            ((CardView) child.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.WHITE);
            ((CheckBox) child.findViewById(R.id.checkBox)).setChecked(false);
        }
        // Flags are cleared over the whole model list, not just the visible children, because
        // cards scrolled off screen have no view to reset.
        for (int i = 0; i < this.adapter.cheques.size(); i++) {
            ((ChequeModel) this.adapter.cheques.get(i)).setSeleccionado(false);
        }
        ((ChequeModel) this.adapter.cheques.get(this.position)).setSeleccionado(isChecked);
        // isChecked is the new checked state. Only a checked cheque gets the green card.
        if (isChecked) {
            ((CardView) this.holder.itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            ((CardView) this.holder.itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.WHITE);
        }
        ((CheckBox) ((CardView) this.holder.itemView.findViewById(R.id.cardViewCheque)).findViewById(R.id.checkBox)).setChecked(isChecked);
    }
}
