/*
 * Adds a date, a detail text and an authorization button to the base card's views, each found once
 * in the card view when the holder is built.
 */
package viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartevik.glisergo.R;

/**
 * viewholder de card con detalle y boton de autorizacion
 */
public final class AuthorizationCardHolder extends BaseCardHolder {

    public final TextView dateText3;
    public final ImageButton authButton;
    public final TextView detailText;

    public AuthorizationCardHolder(View view) {
        super(view);

        // This is the same ID as the inherited dateText, so both fields name one view.
        dateText3 = (TextView) view.findViewById(R.id.card_date);
        authButton = (ImageButton) view.findViewById(R.id.ic_autorizacion);
        detailText = (TextView) view.findViewById(R.id.card_detalle);
    }
}
