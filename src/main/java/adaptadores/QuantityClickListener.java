/*
 * Plus-button handler for a row of DespreautAdapter. It finds the item whose code matches the
 * row's code text and adds an increment, chosen by the adapter's price mode, to the quantity
 * field. It then stores the new quantity in the model and in the cantidades map, adds the
 * increment to totalActual, and reports the total and the remaining amount to the adapter's
 * listener.
 */
package adaptadores;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.DespreautModel;

public final class QuantityClickListener implements View.OnClickListener {
    public final DespreautAdapter.DespreautViewHolder row;
    public final int position;
    public final DespreautAdapter wizard;

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int p;
        // The adapter is flagged as changed before the lookup, so it stays flagged even when no
        // item matches.
        this.wizard.cambiado = true;
        TextView tvCodigo = this.row.tvCodigo;
        EditText etCantidad = this.row.etCantidad;
        int i = 0;
        String cod = tvCodigo.getText().toString();
        // Linear search by code. If no item has the row's code, the method returns with no
        // quantity or total change, and p is set only when a match is found.
        while (true) {
            if (i >= this.wizard.items.size()) {
                return;
            }
            String modo = ((DespreautModel) this.wizard.items.get(i)).getCodigo();
            if (!modo.equals(cod)) {
                i++;
            } else {
                p = i;
                break;
            }
        }
        float increment = 1.0f;
        double cantidad;
        // Any failure while resolving the increment or parsing the quantity falls back to the increment itself
        try {
            int mode;
            String modo2 = this.wizard.modoPrecio;
            // Maps modoPrecio "1" to mode 0 (units) and "2" to mode 1 (bulk); any other value
            // gives -1, which leaves the increment at 1.
            switch (modo2.hashCode()) {
                case 49:
                    if (modo2.equals("1")) {
                        mode = 0;
                        break;
                    } else {
                        mode = -1;
                        break;
                    }
                case 50:
                    if (modo2.equals("2")) {
                        mode = 1;
                        break;
                    } else {
                        mode = -1;
                        break;
                    }
                default:
                    mode = -1;
                    break;
            }
            switch (mode) {
                case 0:
                    try {
                        // The increment is read from the item at the bound position, while the new
                        // quantity is stored at the code-matched index p. If the units text does
                        // not parse, the increment stays at 1.
                        increment = Float.parseFloat(((DespreautModel) this.wizard.items.get(this.position)).getUnidades());
                        break;
                    } catch (Exception er2) {
                        Log.e("despreaut", "No se pudo optener el incremento unidad");
                        break;
                    }
                case 1:
                    try {
                        increment = ((DespreautModel) this.wizard.items.get(this.position)).getBulto();
                        break;
                    } catch (Exception er3) {
                        Log.e("despreaut", "No se pudo optener el incremento bulto");
                        break;
                    }
            }
            // For example, a field showing "3" in mode 2 with bulto 12 becomes 15.0 before
            // formatting. An empty or non-numeric field throws and goes to the fallback below.
            cantidad = (double) Float.parseFloat(etCantidad.getText().toString()) + increment;
            etCantidad.setText(HelperApp.formatQuantity(this.wizard.context, String.valueOf(cantidad)));
        } catch (Exception er4) {
            Log.e("Wizard2", "No se pudo optener el incremento");
            cantidad = increment;
            etCantidad.setText(HelperApp.formatQuantity(this.wizard.context, String.valueOf(increment)));
        }
        ((DespreautModel) this.wizard.items.get(p)).setCant(etCantidad.getText().toString());
        this.wizard.cantidades.put(cod, cantidad);
        // The total grows by the increment even when the quantity fell back to the increment.
        this.wizard.totalActual += increment;
        // The remaining amount is floored at zero. For example, recargo 10 and totalActual 12 give
        // -2, which is reported as 0.
        double intendente = this.wizard.recargo - this.wizard.totalActual;
        if (intendente < 0.0d) {
            intendente = 0.0d;
        }
        this.wizard.listener.onTotalesChanged(this.wizard.totalActual, intendente, this.wizard.cantidades);
    }

    public QuantityClickListener(DespreautAdapter despreautAdapter, DespreautAdapter.DespreautViewHolder despreautViewHolder, int i) {
        this.wizard = despreautAdapter;
        this.row = despreautViewHolder;
        this.position = i;
    }
}
