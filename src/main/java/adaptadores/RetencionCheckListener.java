/*
 * Makes the retention choice in a RetentionAdapter list exclusive. When a card's checkbox changes,
 * every visible card is reset to white and unchecked and every model's seleccionado flag is
 * cleared. Then the item at this listener's position takes the new checked state, and its card
 * color and box are set to match.
 */
package adaptadores;

import modelos.RetencionModel;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import viewholders.PaymentViewHolder;

public final class RetencionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final View itemView;
    public final int position;
    public final PaymentViewHolder holder;
    public final RetentionAdapter owner;

    /**
     * position is fixed when the listener is made and indexes owner.items, so it must stay within
     * the list's range.
     */
    public RetencionCheckListener(RetentionAdapter retentionAdapter, View view, int i, PaymentViewHolder paymentViewHolder) {
        this.owner = retentionAdapter;
        this.itemView = view;
        this.position = i;
        this.holder = paymentViewHolder;
    }

    @Override  // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Child views only reset the cards on screen; every item model is cleared in the loop
        // after this one.
        for (int i = 0; i < ((ViewGroup) this.itemView.getParent()).getChildCount(); i++) {
            View childAt = ((ViewGroup) this.itemView.getParent()).getChildAt(i);
            ((CardView) childAt.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
            ((CheckBox) childAt.findViewById(R.id.checkBox)).setChecked(false);
        }
        for (int i = 0; i < this.owner.items.size(); i++) {
            ((RetencionModel) this.owner.items.get(i)).setSeleccionado(false);
        }
        ((RetencionModel) this.owner.items.get(this.position)).setSeleccionado(isChecked);
        // A checked card turns #CCFF90 and an unchecked one white, matching the reset color used
        // above.
        if (isChecked) {
            ((CardView) this.holder.itemView.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            ((CardView) this.holder.itemView.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
        }
        ((CheckBox) ((CardView) this.holder.itemView.findViewById(R.id.cardViewRetenciones)).findViewById(R.id.checkBox)).setChecked(isChecked);
    }
}
