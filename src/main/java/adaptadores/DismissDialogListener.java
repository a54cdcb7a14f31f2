/*
 * Closes the dialog on any button press; which button was pressed is ignored.
 */
package adaptadores;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
