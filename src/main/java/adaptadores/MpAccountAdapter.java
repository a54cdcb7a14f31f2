/*
 * Binds MPCuentaModel accounts to card views in a RecyclerView. Each card shows the account name,
 * a fixed account icon and the description, and tapping the card goes to
 * OpenMercadoPagoClickListener. The options button is visible only when the user has the "mercado
 * pago" permission.
 */
package adaptadores;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.MPCuentaModel;
import modelos.UsuarioModel;

public final class MpAccountAdapter extends RecyclerView.Adapter<MpAccountAdapter.AccountHolder> {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final List<MPCuentaModel> items;
    public final UsuarioModel user;

    /**
     * Looks up imgEstrella and tvInfo without keeping them; binding uses only the four stored
     * views, and its local tvInfo is the btn_descripcion view.
     */
    public static final class AccountHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView description;
        public final ImageView optionsButton;

        public AccountHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.btn_imagen);
            title = (TextView) view.findViewById(R.id.btn_titulo);
            description = (TextView) view.findViewById(R.id.btn_descripcion);
            optionsButton = (ImageView) view.findViewById(R.id.imgOpciones);
            view.findViewById(R.id.imgEstrella);
            view.findViewById(R.id.tvInfo);
        }
    }

    /**
     * The list is kept, not copied, so getItemCount and binding see later changes to it.
     */
    public MpAccountAdapter(androidx.appcompat.app.AppCompatActivity activity, ArrayList list, UsuarioModel usuarioModel) {
        this.items = list;
        this.user = usuarioModel;
        this.activity = activity;
    }

    @Override
    public final AccountHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AccountHolder(UiHelpers.inflateLayoutAttach(viewGroup, R.layout.fragment_cardview_boton, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(AccountHolder cardBoton, int position) {
        MPCuentaModel item = items.get(position);
        cardBoton.title.setText(item.getNombre());
        cardBoton.icon.setImageResource(R.mipmap.cuenta);
        cardBoton.itemView.setOnClickListener(new OpenMercadoPagoClickListener(this, item));
        ImageView imgopciones = cardBoton.optionsButton;
        if (HelperApp.hasPermission("mercado pago", user)) {
            imgopciones.setVisibility(View.VISIBLE);
        } else {
            imgopciones.setVisibility(View.GONE);
        }
        // The options listener is attached even when the button is GONE, and a GONE view receives
        // no taps.
        imgopciones.setOnClickListener(new AccountOptionsClickListener(this, cardBoton, item));
        TextView tvInfo = cardBoton.description;
        tvInfo.setVisibility(View.VISIBLE);
        tvInfo.setText(item.getDescripcion());
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
