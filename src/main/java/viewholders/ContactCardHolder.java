/*
 * Holds the image, marker icon and nombre, localidad and provincia texts of one contact card, each
 * found by id once when the holder is created from its root view.
 */
package viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevik.glisergo.R;

public final class ContactCardHolder extends BaseCardHolder {
    public final ImageView cardImage;
    public final ImageView markerIcon;
    public final TextView nombreText;
    public final TextView localidadText;
    public final TextView provinciaText;

    /**
     * A missing id leaves its field null; a view of the wrong class throws ClassCastException on
     * assignment.
     */
    public ContactCardHolder(View view) {
        super(view);
        this.cardImage = view.findViewById(R.id.card_image);
        this.markerIcon = view.findViewById(R.id.ic_marker);
        this.nombreText = view.findViewById(R.id.card_nombre);
        this.localidadText = view.findViewById(R.id.card_localidad);
        this.provinciaText = view.findViewById(R.id.card_provincia);
        TextView txtcodigo = view.findViewById(R.id.txtcodigo);
    }
}
