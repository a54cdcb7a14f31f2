/*
 * Validates the bonus entry dialog when its positive button is tapped. Empty fields count as 0,
 * and if any field fails to parse, a toast asks the user to check the data. Unchanged text closes
 * the dialog directly. A change opens a yes/no confirmation that carries the parsed values to the
 * confirm listener.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public final class BonificacionSaveListener implements View.OnClickListener {
    public final BonificacionShowListener owner;

    public BonificacionSaveListener(BonificacionShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Stays true only if a parse throws. An exception raised after parsing leaves it false, so
        // only the log line appears.
        boolean error_valor = true;

        try {
            double bonus001 = owner.input001.getText().toString().equals("") ? 0 : Double.parseDouble(owner.input001.getText().toString());
            double bonus101 = owner.input101.getText().toString().equals("") ? 0 : Double.parseDouble(owner.input101.getText().toString());
            double bonus201 = owner.input201.getText().toString().equals("") ? 0 : Double.parseDouble(owner.input201.getText().toString());
            error_valor = false;

            // The comparison is on raw text, so an original "5" and a typed "5.0" count as a
            // change and ask for confirmation.
            if (owner.original001.equals(owner.input001.getText().toString()) && owner.original101.equals(owner.input101.getText().toString()) && owner.original201.equals(owner.input201.getText().toString())) {
                owner.wizard.dialog.dismiss();
                owner.wizard.setAdjustResizeMode();
            } else {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(owner.wizard);
                confirmDialog.setMessage("¿Confirma la nueva bonificación establecida?");
                confirmDialog.setPositiveButton("SI", new BonificacionConfirmListener(this, bonus001, bonus101, bonus201));
                confirmDialog.setNegativeButton("No", new BonificacionCancelListener(this));
                AlertDialog alert = confirmDialog.create();
                alert.show();
            }
        } catch (Exception ignored) {
            Log.e("Wizard3", "No se pudo convertir a entero");
        }
        if (error_valor) {
            Toast.makeText(owner.wizard, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
        }
    }
}
