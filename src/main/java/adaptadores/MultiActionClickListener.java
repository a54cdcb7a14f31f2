package adaptadores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.GalleryActivity;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.ChequeElectronicoModel;

/**
 * One listener serves three adapters, chosen by mode. Mode 0 toggles a cheque in ChequeAdapter2,
 * mode 1 opens the gallery from ProductAdapter, and any other value goes to ProductListAdapter.
 * owner must be the matching type, or the cast throws ClassCastException.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int mode;
    public final RecyclerView.Adapter owner;
    public final int position;

    public MultiActionClickListener(RecyclerView.Adapter owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }
    
    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ChequeAdapter2 adapter = (ChequeAdapter2) owner;
                // Solo puede quedar un cheque seleccionado: se limpia la seleccion previa
                boolean isChecked = !((ChequeElectronicoModel) adapter.cheques.get(position)).isSeleccionado();
                // The new state is read before these loops because the second loop clears every flag.
                // The first loop resets the visible cards, the second resets every cheque.
                for (int i=0 ; i < ((ViewGroup)view.getParent()).getChildCount(); i++)
                {
                    View itemView = ((ViewGroup)view.getParent()).getChildAt(i);
                    ((CardView) itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.WHITE);
                    ((CheckBox) itemView.findViewById(R.id.checkBox)).setChecked(false);
                }
                for (int i=0 ; i < adapter.cheques.size(); i++)
                {
                    ((ChequeElectronicoModel) adapter.cheques.get(i)).setSeleccionado(false);
                }

                ((ChequeElectronicoModel) adapter.cheques.get(this.position)).setSeleccionado(isChecked);

                // view is the tapped card. Because isChecked was inverted from the old flag, a
                // second tap on the same cheque leaves none selected.
                CardView cv = (CardView) view.findViewById(R.id.cardViewCheque);
                if(isChecked)
                    cv.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                else
                    cv.setCardBackgroundColor(Color.WHITE);

                ((CheckBox) cv.findViewById(R.id.checkBox)).setChecked(isChecked);
                break;
            case 1:
                ProductAdapter productAdapter = (ProductAdapter) owner;
                // Without a connection, only a toast is shown and no activity starts.
                if (HelperApp.isOnline(productAdapter.activity, true)){
                    Intent intent = new Intent(productAdapter.activity, GalleryActivity.class);

                    intent.putExtra("cliente", productAdapter.client);
                    intent.putExtra("usuario", productAdapter.actions.getUsuario());
                    // position is fixed when the listener is built, so code and name are read from
                    // that index at click time.
                    intent.putExtra("codigo", productAdapter.products.get(position).getIdentificador());

                    intent.putExtra("name", productAdapter.products.get(position).getName());
                    intent.putExtra("modoproductos", productAdapter.listMode);

                    intent.putExtra("operacion", productAdapter.actions.getMode());

                    productAdapter.activity.startActivity(intent);
                }else{
                    Context ctx = productAdapter.activity;
                    Toast.makeText(ctx, ctx.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                ProductListAdapter listAdapter = (ProductListAdapter) owner;
                // Only the position is passed on, and the second argument is null.
                listAdapter.listener.changeVariation(this.position, null);
                break;
        }
    }
}
