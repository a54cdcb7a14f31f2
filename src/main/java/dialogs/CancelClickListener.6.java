package dialogs;

import android.content.DialogInterface;

/**
 * CANCELAR button for the task options dialog.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Nothing to do; the button closes the dialog by itself.
    }
}
