/*
 * Dialog button listener that takes no action, so an AlertDialog button using it only closes the
 * dialog.
 */
package adaptadores;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}
