/*
 * Watches the quantity field of one row in the DespreautAdapter list and keeps the adapter's
 * running totals in step with edits. After each change it finds the item by the row's code. When
 * the quantity mode requires it, the new value is checked against the unit or bundle increment. An
 * accepted value is stored in the item and the cantidades map, and the new total and surcharge are
 * reported through the adapter's listener.
 */
package adaptadores;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.math.BigDecimal;

import modelos.DespreautModel;

public final class QuantityTextWatcher implements TextWatcher {
    public final DespreautAdapter wizard;
    public final DespreautAdapter.DespreautViewHolder holder;
    public final int position;

    public QuantityTextWatcher(DespreautAdapter wizardVar, DespreautAdapter.DespreautViewHolder despreautViewHolder, int i) {
        wizard = wizardVar;
        holder = despreautViewHolder;
        position = i;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // An empty field becomes "0". Calling setText here re-enters this watcher before the rest
        // of this call runs, so the nested call applies the zero, and this call then finds no
        // change.
        if (UiHelpers.textEquals(holder.etCantidad, "")) {
            holder.etCantidad.setText("0");
        }
        // While the adapter's cambiado flag is true, edits update nothing.
        if (!wizard.cambiado) {
            String codigo = holder.tvCodigo.getText().toString();
            for (int i = 0; i < wizard.items.size(); i++) {
                if (((DespreautModel) wizard.items.get(i)).getCodigo().equals(codigo)) {
                    double cantidad;
                    // The previous quantity for this code, or 0 when none is stored, is kept so
                    // the total can be adjusted by the difference.
                    double viejaCantidad = wizard.cantidades.get(codigo) == null ? 0.0d : wizard.cantidades.get(codigo).doubleValue();

                    try {
                        cantidad = Double.parseDouble(holder.etCantidad.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Text that does not parse as a number counts as 0.
                        cantidad = 0.0d;
                    }
                    boolean incrementOK = true;

                    // The quantity must be a multiple of the unit or bundle increment
                    if (wizard.modoCantidad.equals("1")) {
                        switch (wizard.modoPrecio) {
                            case "1":
                                try {
                                    // BigDecimal remainder avoids binary rounding error: 7.5 with
                                    // a unit step of 2.5 leaves 0 and passes, while 7 leaves 2.0
                                    // and fails. If the increment can't be read, the quantity is
                                    // accepted.
                                    if (Double.parseDouble(new BigDecimal(String.valueOf(cantidad)).remainder(new BigDecimal(((DespreautModel) wizard.items.get(position)).getUnidades())).toString()) != 0.0) {
                                        incrementOK = false;
                                        break;
                                    }
                                    break;
                                } catch (Exception e2) {
                                    Log.e("Wizard2", "No se pudo optener el incremento unidad");
                                    break;
                                }
                            case "2":
                                try {
                                    // Bundle mode uses the plain double remainder: 12 with a
                                    // bundle of 6 passes, while 10 fails.
                                    if (cantidad % ((DespreautModel) wizard.items.get(position)).getBulto() != 0.0d) {
                                        incrementOK = false;
                                        break;
                                    }
                                } catch (Exception e3) {
                                    Log.e("Wizard2", "No se pudo optener el incremento bulto");
                                    break;
                                }
                                break;
                        }
                    }

                    if (incrementOK) {
                        ((DespreautModel) wizard.items.get(i)).setCant(holder.etCantidad.getText().toString());
                        wizard.cantidades.put(codigo, cantidad);
                    } else {
                        HelperApp.showToast(R.color.toast_error, wizard.context, wizard.context.getString(R.string.txt_error_value_cant));
                        return;
                    }

                    // The total moves by the difference: with total 20, old 5 and new 8, it
                    // becomes 23. The surcharge is what remains of recargo above that total,
                    // floored at 0, so recargo 30 gives 7 and recargo 15 gives 0.
                    double totalActualDouble = (wizard.totalActual - viejaCantidad) + cantidad;
                    wizard.totalActual = totalActualDouble;
                    double recargoactual = wizard.recargo - totalActualDouble;
                    if (recargoactual < 0.0d) {
                        recargoactual = 0.0d;
                    }
                    wizard.listener.onTotalesChanged(totalActualDouble, recargoactual, wizard.cantidades);
                    return;
                }
            }
        }
    }
}
