/*
 * Handles a click on a row of one of two adapters, chosen by mode. Mode 0 treats the adapter as a
 * ChequeAdapter and keeps at most one cheque selected, updating both the models and the visible
 * cards. Any other mode treats it as a ClienteListAdapter and forwards the view and position to
 * its clienteListener. The position is the one given at construction.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;

import modelos.ChequeModel;

public final class SelectableClickListener implements View.OnClickListener {
    public final int mode;
    public final RecyclerView.Adapter adapter;
    public final int position;

    @Override
    public final void onClick(final View v) {
        int pos = this.position;

        switch(this.mode) {
            case 0:
                RecyclerView.Adapter currentAdapter = this.adapter;
                ArrayList cheques = ((ChequeAdapter)currentAdapter).cheques;

                // The new state is read before the clearing loops, since they set every model to
                // false. Example: with cheque 2 selected, clicking it again gives seleccion=false
                // and leaves none selected. Clicking cheque 3 instead gives true and leaves only
                // cheque 3 selected.
                boolean seleccion = !((ChequeModel)cheques.get(pos)).isSeleccionado();
                        // The cards on screen are reset here; every cheque's model is cleared below.
                        for(int i = 0; i<((ViewGroup)v.getParent()).getChildCount(); i++){
                            // Assumes v is a direct child of the list and every sibling holds
                            // cardViewCheque and checkBox views; otherwise findViewById returns
                            // null and the calls throw.
                            View view = ((ViewGroup)v.getParent()).getChildAt(i);
                            CardView cardViewCheque = view.findViewById(R.id.cardViewCheque);
                            cardViewCheque.setCardBackgroundColor(Color.WHITE);
                            CheckBox checkBox = view.findViewById(R.id.checkBox);
                            checkBox.setChecked(false);
                        }
                        for(int i = 0; i<cheques.size(); i++){
                            // Actualizas su estado a no seleccionado
                            ((ChequeModel) cheques.get(i)).setSeleccionado(false);

                        }

                // Luego tú seleccionas
                ((ChequeModel) cheques.get(pos)).setSeleccionado(seleccion);

                // Y modificas el color de vuelta
                CardView cardViewCheque = v.findViewById(R.id.cardViewCheque);
                if(seleccion) {
                    cardViewCheque.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                }else{
                    cardViewCheque.setCardBackgroundColor(Color.WHITE);
                }
                CheckBox checkBox = cardViewCheque.findViewById(R.id.checkBox);
                checkBox.setChecked(seleccion);
                break;
            default:
                currentAdapter = this.adapter;
                ClienteListAdapter adp = (ClienteListAdapter) currentAdapter;
                adp.clienteListener.onItemMenuClick(v, pos);
                break;
        }

    }

    public SelectableClickListener(RecyclerView.Adapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }
}
