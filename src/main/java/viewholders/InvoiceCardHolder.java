/*
 * Caches the texts, checkbox, options image and card of one invoice row: informacion, importe,
 * fecha, vencimiento, condicion, title, empresa, and the two descuento indicators. Every reference
 * is found once by id from the row's root view and stored in a final field.
 */
package viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

public final class InvoiceCardHolder extends BaseCardHolder {
    public final TextView informacionText;
    public final TextView importeText;
    public final TextView fechaText;
    public final TextView vencimientoText;
    public final TextView condicionText;
    public final TextView titleText2;
    public final TextView empresaText;
    public final CheckBox selectionBox;
    public final ImageView optionsImage;
    public final CardView comprobanteCard;
    public final TextView dtoGeneralText;
    public final TextView dtoIndividualText;

    /**
     * An id missing from the layout leaves its field null, and a view whose class does not match
     * the field's type throws ClassCastException during construction.
     */
    public InvoiceCardHolder(View v) {
        super(v);
        this.informacionText = v.findViewById(R.id.card_informacion);
        this.importeText = v.findViewById(R.id.card_importe);
        this.fechaText = v.findViewById(R.id.card_fecha);
        this.vencimientoText = v.findViewById(R.id.card_vencimiento);
        this.condicionText = v.findViewById(R.id.card_condicion);
        this.titleText2 = v.findViewById(R.id.card_title);
        this.empresaText = v.findViewById(R.id.card_empresa);
        this.selectionBox = v.findViewById(R.id.checkBox);
        this.optionsImage = v.findViewById(R.id.imgOpciones);
        this.comprobanteCard = v.findViewById(R.id.cvComprobanteFactura);
        this.dtoGeneralText = v.findViewById(R.id.tvAplicaDtoGeneral);
        this.dtoIndividualText = v.findViewById(R.id.tvAplicaDtoIndividual);
    }
}
