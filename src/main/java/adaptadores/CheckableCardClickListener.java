/*
 * Makes a list of cards behave like radio buttons: a click clears the highlight, checkbox and
 * model flag of every sibling card, then toggles the clicked item. The view state and the
 * adapter's model flags are updated together, so both stay in step.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

/**
 * Click listener for a MercadoPago card view that implements single-select
 * (radio-button-like) behaviour: deselects all sibling cards then selects
 * the clicked one, updating both the card background colour and checkbox.
 */
public final class CheckableCardClickListener implements View.OnClickListener {
    public final QrPaymentAdapter adapter;
    public final int position;

    public CheckableCardClickListener(QrPaymentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The new state is read before the loop, because the loop clears every flag, including
        // this item's. Clicking a selected card therefore leaves no card selected.
        boolean isChecked = !(adapter.items.get(position).isSeleccionado());
        // The child index of the parent is also used as the index into adapter.items, so item i
        // must match the i-th child view.
        for (int cardPosition = 0; cardPosition < ((ViewGroup) v.getParent()).getChildCount(); cardPosition++) {
            View card = ((ViewGroup) v.getParent()).getChildAt(cardPosition);
            ((CardView) card.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
            ((CheckBox) card.findViewById(R.id.checkBox)).setChecked(false);
            adapter.items.get(cardPosition).setSeleccionado(false);
        }
        adapter.items.get(position).setSeleccionado(isChecked);
        CardView liCard = (CardView) v.findViewById(R.id.cardViewRetenciones);
        if (isChecked) {
            liCard.setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            liCard.setCardBackgroundColor(Color.WHITE);
        }
        ((CheckBox) liCard.findViewById(R.id.checkBox)).setChecked(isChecked);
    }
}
