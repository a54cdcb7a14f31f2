package viewholders;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

/**
 * clase para que contenga una card (en que el detalle es con fecha)
 */
public final class DatedCardHolder extends BaseCardHolder {

    public final TextView dateText2;

    public DatedCardHolder(View view) {
        super(view);

        // card_date is also the id of dateText in BaseCardHolder, so both fields hold the same
        // view.
        dateText2 = (TextView) view.findViewById(R.id.card_date);
    }
}
