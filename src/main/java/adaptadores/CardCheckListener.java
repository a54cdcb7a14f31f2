/*
 * Keeps at most one payment card selected. When a card's checkbox changes, every sibling row under
 * the same parent is first reset to white and unchecked. Then every card model's flag is cleared,
 * and only this position's flag takes the new state. Last, this row's card is tinted when checked
 * or white when not, and its checkbox is set to match.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import modelos.MercadoPagoModelTarjeta;
import viewholders.PaymentViewHolder;

public final class CardCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final PaymentCardAdapter adapter;
    public final View itemView;
    public final int position;
    public final PaymentViewHolder holder;

    public CardCheckListener(@NonNull PaymentCardAdapter adapter1, @NonNull View view, int position, @NonNull PaymentViewHolder holder) {
        this.adapter = adapter1;
        this.itemView = view;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int index = 0;

        // Visible children are reset on screen and every item's model flag is cleared.
        // -1 is opaque white as an ARGB int.
        while(true){
            PaymentCardAdapter adapterObj;
            // The parent is re-read on every pass and must be non-null, so the row has to be
            // attached to its list when the click arrives.
            int i = ((ViewGroup)this.itemView.getParent()).getChildCount();

            if (index >= i){
                adapterObj = this.adapter;
                // Models are cleared separately because rows scrolled off screen have no child
                // view to reset.
                for (int k = 0; k < adapterObj.items.size(); k++) {
                    ((MercadoPagoModelTarjeta)adapterObj.items.get(k)).setSeleccionado(false);
                }
                ((MercadoPagoModelTarjeta)adapterObj.items.get(this.position)).setSeleccionado(isChecked);
                if (isChecked) {
                    ((CardView)this.holder.itemView.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                } else {
                    ((CardView)this.holder.itemView.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
                }
                ((CheckBox)((CardView)this.holder.itemView.findViewById(R.id.cardViewRetenciones)).findViewById(R.id.checkBox)).setChecked(isChecked);
                break;
            }else{
                adapterObj = this.adapter;
                View child = ((ViewGroup)this.itemView.getParent()).getChildAt(index);
                ((CardView)child.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
                ((CheckBox)child.findViewById(R.id.checkBox)).setChecked(false);
                ++index;
            }
        }
    }
}
