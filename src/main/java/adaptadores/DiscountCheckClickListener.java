/*
 * Makes the discount cards act as a single choice. A click flips the entry at index and clears all
 * the others, both in the model list and on the cards currently attached to the parent view.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

public final class DiscountCheckClickListener implements View.OnClickListener {
    public final DiscountAdapter group;
    public final int index;

    @Override
    public final void onClick(final View view) {
        // The new state is read before the loop below clears every entry; read afterwards it would
        // always be true.
        final boolean sel = !((modelos.DescuentoModel) group.items.get(index)).isSeleccionado();
        // Every visible card is cleared, and every entry of the list is deselected separately.
        for (int i = 0; i < ((ViewGroup)view.getParent()).getChildCount(); ++i) {
            final View view2 = ((ViewGroup)view.getParent()).getChildAt(i);
            final CardView cardView = view2.findViewById(R.id.cardViewCheque);
            cardView.setCardBackgroundColor(Color.WHITE);
            ((CheckBox)view2.findViewById(R.id.checkBox)).setChecked(false);
        }
        // Clearing the model list as well covers entries whose cards are not attached to the
        // parent.
        for (int i = 0; i < group.items.size(); ++i) {
            ((modelos.DescuentoModel) group.items.get(i)).setSeleccionado(false);
        }
        ((modelos.DescuentoModel) group.items.get(index)).setSeleccionado(sel);
        final CardView cardView2 = view.findViewById(R.id.cardViewCheque);
        // #CCFF90 marks the chosen card. A second click on the selected card leaves none selected
        // and restores white.
        if (sel) {
            cardView2.setCardBackgroundColor(Color.parseColor("#CCFF90"));
        }
        else {
            cardView2.setCardBackgroundColor(Color.WHITE);
        }
        ((CheckBox)cardView2.findViewById(R.id.checkBox)).setChecked(sel);
    }

    public DiscountCheckClickListener(final DiscountAdapter group, final int index) {
        this.group = group;
        this.index = index;
    }
}
