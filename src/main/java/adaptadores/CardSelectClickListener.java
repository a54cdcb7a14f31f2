/*
 * Click handler for one card in a payment-card list that makes the list single-select. A click
 * toggles the clicked card and clears every other card, both on screen and in the adapter's model
 * items. The model is read through the stored position, and the sibling cards are reached through
 * the clicked view's parent.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import modelos.MercadoPagoModelTarjeta;

public final class CardSelectClickListener implements View.OnClickListener {

    public final PaymentCardAdapter adapter;
    public final int position;

    public CardSelectClickListener(PaymentCardAdapter paymentCardAdapter, int position) {
        this.adapter = paymentCardAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        PaymentCardAdapter paymentCardAdapter = this.adapter;
        // The new state is taken before the clearing loops run, so clicking a card that is already
        // selected deselects it and leaves no card selected.
        boolean selected = !((MercadoPagoModelTarjeta) paymentCardAdapter.items.get(this.position)).isSeleccionado();
        // Single selection: every visible card and every model flag is cleared, then only the
        // clicked card is set. Model flags are cleared over all cards, not only visible ones.
        for (int i = 0; i < ((ViewGroup) view.getParent()).getChildCount(); i++) {
            View childAt = ((ViewGroup) view.getParent()).getChildAt(i);
            ((CardView) childAt.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
            ((CheckBox) childAt.findViewById(R.id.checkBox)).setChecked(false);
        }
        for (int i = 0; i < paymentCardAdapter.items.size(); i++) {
            ((MercadoPagoModelTarjeta) paymentCardAdapter.items.get(i)).setSeleccionado(false);
        }
        ((MercadoPagoModelTarjeta) paymentCardAdapter.items.get(this.position)).setSeleccionado(selected);
        // Only the clicked card gets the highlight colour. Its checkbox is looked up inside the
        // card, so the checkbox must be a descendant of cardViewRetenciones.
        CardView cardView = (CardView) view.findViewById(R.id.cardViewRetenciones);
        if (selected) {
            cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            cardView.setCardBackgroundColor(Color.WHITE);
        }
        ((CheckBox) cardView.findViewById(R.id.checkBox)).setChecked(selected);
    }
}
