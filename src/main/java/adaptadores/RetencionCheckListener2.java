/*
 * Toggles single selection among retention cards. A tap flips the tapped item's selection, clears
 * every item's model flag, resets the on-screen sibling cards to white and unchecked, and then
 * paints the tapped card green and checks it if it is now selected. Because the new state is read
 * before the clearing, tapping an already selected card leaves nothing selected.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import modelos.RetencionModel;

public final class RetencionCheckListener2 implements View.OnClickListener {
    public final RetentionAdapter adapter;
    public final int position;

    @Override
    public final void onClick(final View v) {
        RetentionAdapter adapter1 = this.adapter;
        int pos = this.position;
        // The new state is taken before any model is cleared; clearing first would make every tap
        // select.
        boolean status = !((RetencionModel) adapter1.items.get(pos)).isSeleccionado();
        int index = 0;
        // The cards on screen are reset here; every item's model is cleared below.
        while (index < ((ViewGroup) v.getParent()).getChildCount()) {
            // The tapped view's parent must be the list container, and each of its children must
            // contain cardViewRetenciones and checkBox, or findViewById returns null and the cast
            // call fails.
            final View rootView = ((ViewGroup) v.getParent()).getChildAt(index);
            ((CardView) rootView.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
            ((CheckBox) rootView.findViewById(R.id.checkBox)).setChecked(false);
            index++;
        }
        for (int i = 0; i < adapter1.items.size(); i++) {
            ((RetencionModel) adapter1.items.get(i)).setSeleccionado(false);
        }
        ((RetencionModel) adapter1.items.get(pos)).setSeleccionado(status);
        // The tapped view itself must contain cardViewRetenciones, whose CheckBox is then set to
        // match the new state.
        CardView cardView = (CardView) v.findViewById(R.id.cardViewRetenciones);
        if (status) {
            cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            cardView.setCardBackgroundColor(Color.WHITE);
        }
        ((CheckBox) cardView.findViewById(R.id.checkBox)).setChecked(status);
    }

    public RetencionCheckListener2(RetentionAdapter adapter1, int position) {
        this.adapter = adapter1;
        this.position = position;
    }
}
