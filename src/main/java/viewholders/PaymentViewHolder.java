package viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

/**
 * Child views of a MercadoPago payment card (card or QR) or withholding card: amount, payment
 * state, selection box.
 */
public final class PaymentViewHolder extends RecyclerView.ViewHolder {
    public final TextView amountText;
    public final TextView statusText;
    public final CheckBox checkBox;
    /** Withholding cards also show the certificate's date, number and kind. */
    public final TextView dateText;
    public final TextView numberText;
    public final TextView typeText;

    public PaymentViewHolder(View v) {
        super(v);
        amountText = v.findViewById(R.id.card_mp_importe);
        statusText = v.findViewById(R.id.card_mp_estado);
        checkBox = v.findViewById(R.id.checkBox);
        dateText = v.findViewById(R.id.card_rete_fecha);
        numberText = v.findViewById(R.id.card_rete_numero);
        typeText = v.findViewById(R.id.card_rete_tipo);
    }
}
