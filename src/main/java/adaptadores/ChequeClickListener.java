/*
 * Toggles a transfer card so that at most one transfer is selected. It resets the card colour and
 * checkbox of every sibling view and the selected flag of every model, then gives the clicked
 * position the inverse of its earlier state in the model, the card colour and the checkbox.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import modelos.TransferenciasModel;

public final class ChequeClickListener implements View.OnClickListener {
    public final TransferenciasAdapter adapter;
    public final int pos;

    public ChequeClickListener(TransferenciasAdapter adapter, int pos) {
        this.adapter = adapter;
        this.pos = pos;
    }

    @Override
    public final void onClick(View view) {
        // Read before the clearing loops reset this flag. Tapping the already selected card
        // therefore leaves nothing selected.
        boolean estado = !((TransferenciasModel) adapter.transfers.get(pos)).isSelected();

        // Assumes each child of the parent contains the card and checkbox.
        // After this method runs, at most one transfer is selected.
        for (int i=0;i< ((ViewGroup)view.getParent()).getChildCount();i++){
            View currentView = ((ViewGroup)view.getParent()).getChildAt(i);
            CardView cv1 = currentView.findViewById(R.id.cardViewCheque);
            cv1.setCardBackgroundColor(Color.WHITE);
            CheckBox ibx = cv1.findViewById(R.id.checkBox);
            ibx.setChecked(false);
        }
        // Every model is cleared as well, which covers transfers that have no child view in the
        // loop above.
        for (int i=0;i< adapter.transfers.size();i++){
            ((TransferenciasModel) adapter.transfers.get(i)).setSelected(false);
        }
        ((TransferenciasModel) adapter.transfers.get(pos)).setSelected(estado);
        CardView cv = view.findViewById(R.id.cardViewCheque);
        // Only a selected card gets the highlight colour; otherwise it returns to white like the
        // others.
        if (estado){
            cv.setCardBackgroundColor(Color.parseColor("#CCFF90"));
        }else{
            cv.setCardBackgroundColor(Color.WHITE);
        }
        CheckBox ib = cv.findViewById(R.id.checkBox);
        ib.setChecked(estado);
    }
}
