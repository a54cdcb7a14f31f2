/*
 * Negative-button handler with an empty body, so choosing it only closes the dialog through the
 * platform's default button handling.
 */
package adaptadores;

import android.content.DialogInterface;

public final class CancelarDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
