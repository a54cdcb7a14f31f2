/*
 * Validates the three bonus fields when the edit dialog's positive button is pressed. Each
 * non-empty text is parsed as a double, and an empty one counts as 0. If the texts are unchanged
 * the dialog simply closes. If they changed, a yes/no confirmation opens and passes the parsed
 * values to ConfirmBonificacionYesListener or ConfirmBonificacionNoListener.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public final class BonificacionSaveClickListener implements View.OnClickListener {
    public final BonificacionDialogShowListener dialogListener;

    public BonificacionSaveClickListener(BonificacionDialogShowListener bonificacionDialogShowListener) {
        this.dialogListener = bonificacionDialogShowListener;
    }

    @Override
    public void onClick(View view) {
        // err stays true unless all three parses finish. For example, "1,5" throws
        // NumberFormatException, the catch logs it, and the toast below asks the user to check the
        // data.
        boolean err = true;
        double long1 = 0.0d;
        double long2 = 0.0d;
        double long3 = 0.0d;
        try {
            if (!this.dialogListener.bonificacion1.getText().toString().equals("")) {
                long1 = Double.parseDouble(this.dialogListener.bonificacion1.getText().toString());
            }
            if (!this.dialogListener.bonificacion2.getText().toString().equals("")) {
                long2 = Double.parseDouble(this.dialogListener.bonificacion2.getText().toString());
            }
            if (!this.dialogListener.bonificacion3.getText().toString().equals("")) {
                long3 = Double.parseDouble(this.dialogListener.bonificacion3.getText().toString());
            }
            err = false;
            // Raw text is compared, not parsed numbers, so "5" against an original "5.0" counts as
            // a change and still asks for confirmation.
            if (this.dialogListener.originalValue1.equals(this.dialogListener.bonificacion1.getText().toString()) && this.dialogListener.originalValue2.equals(this.dialogListener.bonificacion2.getText().toString()) && this.dialogListener.originalValue3.equals(this.dialogListener.bonificacion3.getText().toString())) {
                this.dialogListener.wizard.dialog.dismiss();
                this.dialogListener.wizard.resetSoftInput();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.dialogListener.wizard);
                builder.setMessage("¿Confirma la nueva bonificación establecida?");
                builder.setPositiveButton("SI", new ConfirmBonificacionYesListener(this, long1, long2, long3));
                builder.setNegativeButton("No", new ConfirmBonificacionNoListener(this));
                builder.create().show();
            }
        } catch (Exception e) {
            Log.e("Wizard3", "No se pudo convertir a entero");
        }
        // An exception thrown after err has been cleared is only logged, with no toast.
        if (err) {
            Toast.makeText(this.dialogListener.wizard, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
        }
    }
}
