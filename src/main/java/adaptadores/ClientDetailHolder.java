package adaptadores;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

/**
 * A client's row in the client list (cardview_cliente): its name, its code and, hidden, the keys
 * and coordinates that ClienteLista reads back from the row (identificador, idweb, lat, lng).
 */
public final class ClientDetailHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView code;
    public final TextView identificador;
    public final TextView idweb;
    public final TextView lat;
    public final TextView lng;

    public ClientDetailHolder(View view) {
        super(view);
        title = view.findViewById(R.id.card_title);
        code = view.findViewById(R.id.cod);
        identificador = view.findViewById(R.id.identificador);
        idweb = view.findViewById(R.id.idweb);
        lat = view.findViewById(R.id.lat);
        lng = view.findViewById(R.id.lng);
    }
}
