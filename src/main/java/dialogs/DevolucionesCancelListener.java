package dialogs;

import android.content.DialogInterface;

/**
 * CANCELAR button for the returns options dialog.
 */
public final class DevolucionesCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Nothing to do; the button closes the dialog by itself.
    }
}
