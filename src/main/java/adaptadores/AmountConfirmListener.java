/*
 * Handles the confirm button of a quantity dialog for one product row. It checks the typed amount,
 * copies it into the row's header field, and asks the adapter's order actions to apply the new
 * quantity and price at that position. The dialog closes only when every step succeeds; otherwise
 * the input shows an error and the dialog stays open.
 */
package adaptadores;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import viewholders.ProductDetailHolder;

public final class AmountConfirmListener implements View.OnClickListener {
    public final ProductAdapter owner;
    public final EditText amountInput;
    public final ProductDetailHolder holder;
    public final Object[] row;
    public final int position;
    public final AlertDialog dialog;

    public AmountConfirmListener(final ProductAdapter owner, final EditText amountInput,
                                 final ProductDetailHolder holder, final Object[] row, final int position, final AlertDialog dialog) {
        super();
        this.owner = owner;
        this.amountInput = amountInput;
        this.holder = holder;
        this.row = row;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        final ProductAdapter adapter = owner;
        // Verificar si hay errores y mostrar mensaje
        float watts = -1;
        // -1 is the rejection value: empty or unparseable text leaves it below zero, and so does a
        // typed negative number.
        if (!UiHelpers.textEquals(amountInput, ""))
            try {
                watts = Float.parseFloat(amountInput.getText().toString());
            } catch (final NumberFormatException ignored) {
            }

        if (watts >= 0) {
            try {
                adapter.orderActions.reloadItems();
                amountInput.setError(null);
                holder.headNumberEdit.setText(amountInput.getText().toString());

                // Parsed again as an int, so input like "2.5" passes the float check but throws
                // here. The catch then leaves the dialog open and marks the input as invalid.
                final int cantidad = Integer.parseInt(holder.headNumberEdit.getText().toString());
                // Precio (0 si viene vacío)
                int precio = 0;
                // row[2] must be a numeric String; anything else throws and ends in the catch
                // below.
                if (row[2] != null && !row[2].equals("")) {
                    precio = Integer.parseInt((String) row[2]);
                }

                adapter.orderActions.changeQuantity(cantidad, precio, adapter.products.get(position), true, position);

                dialog.dismiss();
            } catch (final Exception ignored) {
                // Reached when the int or price parse fails; by then reloadItems has already run
                // and the header field already shows the typed text.
                amountInput.setError("Ingrese una cantidad valida");
            }
        } else {
            amountInput.setError("Ingrese una cantidad valida");
        }
    }
}
