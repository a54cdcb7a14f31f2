/*
 * Caches the surtidor text, image, title and description of one card. It extends
 * RecyclerView.ViewHolder directly, and its references are found once from the root view passed to
 * the constructor.
 */
package viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

public final class SurtidorCardHolder extends RecyclerView.ViewHolder {
    public final TextView surtidorText;
    public final ImageView cardImage;
    public final TextView titleText;
    public final TextView descriptionText;


    public SurtidorCardHolder(View v) {
        super(v);

        surtidorText = (TextView) v.findViewById(R.id.surtidor);
        cardImage = (ImageView) v.findViewById(R.id.card_image);
        titleText = (TextView) v.findViewById(R.id.card_title);
        descriptionText = (TextView) v.findViewById(R.id.card_description);

    }
}
