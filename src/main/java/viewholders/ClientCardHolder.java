/*
 * Holds the views of one client card, each looked up once when the holder is built so that binding
 * only sets their contents. It extends RecyclerView.ViewHolder directly rather than the base card
 * holder, so it holds only the client fields listed here.
 */
package viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

/**
 * clase para que contenga cada cliente del usuario
 */
public final class ClientCardHolder extends RecyclerView.ViewHolder {

    public final ImageView optionsIcon;
    public final TextView idText;
    public final ImageView image;
    public final TextView titleText;
    public final TextView cuitText;
    public final TextView addressText;
    public final TextView dateText;
    public final TextView incomeText;
    public final TextView responsibleText;

    public ClientCardHolder(View view) {
        super(view);

        // Each lookup gives null if the card layout has no view with that ID, and a cast throws if
        // the view has another type.
        optionsIcon = (ImageView) view.findViewById(R.id.card_opciones);
        idText = (TextView) view.findViewById(R.id.card_id);
        image = (ImageView) view.findViewById(R.id.card_image);
        titleText = (TextView) view.findViewById(R.id.card_title);
        cuitText = (TextView) view.findViewById(R.id.card_cuit);
        addressText = (TextView) view.findViewById(R.id.card_domicilio);
        dateText = (TextView) view.findViewById(R.id.card_fecha);
        incomeText = (TextView) view.findViewById(R.id.card_ingresos);
        responsibleText = (TextView) view.findViewById(R.id.card_responsable);
    }
}
