/*
 * Keeps the rounded image and the title text of a promotion card, both looked up once when the
 * holder is created, so binding only sets their content.
 */
package viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;
import com.joooonho.SelectableRoundedImageView;

/**
 * Card of a promotion (fragment_cardview_promocion, fragment_cardview_promocion_group): its image
 * and its title.
 */
public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public final SelectableRoundedImageView image;
    public final TextView titleText;

    public ImageViewHolder(View v) {
        super(v);
        image = v.findViewById(R.id.promo_image);
        titleText = v.findViewById(R.id.promo_title);
    }
}
