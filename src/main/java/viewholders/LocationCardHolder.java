/*
 * Holds an auxiliary image, a circular image and the latitude, longitude and code texts of one
 * location card, each looked up once from its root view.
 */
package viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class LocationCardHolder extends BaseCardHolder {
    public final ImageView auxImage;
    public final CircleImageView circleImage;
    public final TextView latText;
    public final TextView lngText;
    public final TextView codText;

    /**
     * A missing id yields a null field.
     */
    public LocationCardHolder(View v) {
        super(v);
        this.auxImage = v.findViewById(R.id.card_image_aux);
        this.circleImage = v.findViewById(R.id.card_image);
        this.latText = v.findViewById(R.id.lat);
        this.lngText = v.findViewById(R.id.lng);
        this.codText = v.findViewById(R.id.cod);
    }
}
