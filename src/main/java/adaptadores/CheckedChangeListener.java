/*
 * Makes the voucher cards act as a single choice. When one card's box changes, every card on
 * screen is reset to white and unchecked, and every discount model in the adapter is cleared. Only
 * the model at this listener's position then takes the new state, and the tapped card is tinted
 * and its box set to match.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import modelos.DescuentoModel;
import viewholders.VoucherCardHolder;

public final class CheckedChangeListener
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Index into owner.items, fixed when the listener is built; it must still point at this card's
     * discount when the box changes.
     */
    public final int position;
    public final View view;
    public final VoucherCardHolder holder;
    public final DiscountAdapter owner;

    public CheckedChangeListener(
            DiscountAdapter owner,
            View view,
            int position,
            VoucherCardHolder holder
    ) {
        this.owner = owner;
        this.view = view;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Desmarcar todos los cheques
        for (int i = 0; i < ((ViewGroup) view.getParent()).getChildCount(); i++) {
            // Only the cards on screen are reset here; every discount's model is cleared below.
            View view = ((ViewGroup) this.view.getParent()).getChildAt(i);
            CardView cardChequeClean = view.findViewById(R.id.cardViewCheque);
            cardChequeClean.setCardBackgroundColor(Color.WHITE);

            CheckBox checkBox = view.findViewById(R.id.checkBox);
            checkBox.setChecked(false);
        }
        // Clears every model, including those whose cards are off screen, so after this call at
        // most the one at position is selected.
        for (int i = 0; i < owner.items.size(); i++) {
            ((DescuentoModel) owner.items.get(i)).setSeleccionado(false);
        }

        // Actualizar el estado de selección del cuerpo en la posición actual
        ((DescuentoModel) owner.items.get(position)).setSeleccionado(isChecked);

        // Ajustar el color de fondo y el estado del CheckBox basado en isChecked
        if (isChecked) {
            CardView cardCheque = holder.itemView.findViewById(R.id.cardViewCheque);
            // Light green marks the chosen card; an unchecked box falls back to white.
            cardCheque.setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            CardView cardCheque = holder.itemView.findViewById(R.id.cardViewCheque);
            cardCheque.setCardBackgroundColor(Color.WHITE);
        }

        CardView cardCheque = holder.itemView.findViewById(R.id.cardViewCheque);
        // The box is looked up inside this holder's card and set to isChecked, because the loop
        // above unchecked it along with the others.
        CheckBox checkBox = cardCheque.findViewById(R.id.checkBox);
        checkBox.setChecked(isChecked);
    }

}
