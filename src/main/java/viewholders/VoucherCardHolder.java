package viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartevik.glisergo.R;

public final class VoucherCardHolder extends BaseCardHolder {
    public final TextView comprobanteText;
    public final TextView importeText;
    public final TextView tipoDescuentoText;
    public final CheckBox selectionBox;

    /**
     * Caches the comprobante, importe and tipo descuento texts and the checkbox of one voucher
     * card; any missing id leaves a null field.
     */
    public VoucherCardHolder(View v) {
        super(v);
        comprobanteText = v.findViewById(R.id.tvComprobante);
        importeText = v.findViewById(R.id.tvImporte);
        tipoDescuentoText = v.findViewById(R.id.tvTipoDescuento);
        selectionBox = v.findViewById(R.id.checkBox);
    }
}
