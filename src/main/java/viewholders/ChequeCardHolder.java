/*
 * Caches the cheque numero, importe and ponderacion texts and the selection checkbox of one card,
 * looked up once from the card's root view.
 */
package viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartevik.glisergo.R;

public final class ChequeCardHolder extends BaseCardHolder {
    public final TextView chequeNumeroText;
    public final TextView chequeImporteText;
    public final TextView chequePonderacionText;
    public final CheckBox selectionBox;

    /**
     * A field is null when its id is absent from the layout.
     */
    public ChequeCardHolder(View v) {
        super(v);
        chequeNumeroText = v.findViewById(R.id.card_cheque_numero);
        chequeImporteText = v.findViewById(R.id.card_cheque_importe);
        chequePonderacionText = v.findViewById(R.id.card_cheque_ponderacion);
        selectionBox = v.findViewById(R.id.checkBox);
    }
}
