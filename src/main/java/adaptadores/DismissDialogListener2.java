/*
 * Dialog button listener that dismisses its dialog on any button press.
 */
package adaptadores;

import android.content.DialogInterface;

public final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    public DismissDialogListener2() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
