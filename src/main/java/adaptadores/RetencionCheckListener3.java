/*
 * Handles a checkbox change on a retention row of QrPaymentAdapter. It first resets every row
 * attached to the list: the card turns white, the checkbox is unchecked and the matching item's
 * seleccionado flag is cleared. It then applies the new state only to the row at position, with a
 * highlight color when checked.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import viewholders.PaymentViewHolder;

public
final
class RetencionCheckListener3 implements CompoundButton.OnCheckedChangeListener {

    public final PaymentViewHolder holder;

    public final View itemView;

    public final QrPaymentAdapter adapter;

    public final int position;

    public RetencionCheckListener3(QrPaymentAdapter adapter_, View itemView_, int position_, PaymentViewHolder holder_) {
        this.adapter = adapter_;
        this.itemView = itemView_;
        this.position = position_;
        this.holder = holder_;
        return;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The child index is also used as the item index, so this relies on the parent's children
        // matching the adapter items from index 0. A child missing cardViewRetenciones or checkBox
        // would throw.
        int index = 0;
        // Desmarca todas las filas antes de marcar la actual
        while(index < ((ViewGroup)this.itemView.getParent()).getChildCount()) {
            View childView = ((ViewGroup)this.itemView.getParent()).getChildAt(index);
            ((CardView)childView.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
            CheckBox check = ((CheckBox)childView.findViewById(R.id.checkBox));
            check.setChecked(false);
            this.adapter.items.get(index).setSeleccionado(false);
            ++index;
        }

        // The loop also unchecked this row, so its flag, color and checkbox are set again
        // afterwards. For example, checking row 2 leaves items.get(2) as the only visited item
        // flagged, and only its card is highlighted.
        this.adapter.items.get(this.position).setSeleccionado(isChecked);
        if(isChecked) {
            ((CardView)this.holder.itemView.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
        }
        else {
            ((CardView)this.holder.itemView.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
        }

        ((CheckBox)((CardView)this.holder.itemView.findViewById(R.id.cardViewRetenciones)).findViewById(R.id.checkBox)).setChecked(isChecked);
        return;
    }
}
