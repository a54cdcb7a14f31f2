package dialogs;

import android.content.DialogInterface;

/**
 * CANCELAR button for the no-purchase reason dialog.
 */
public final class MotivoCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Nothing to do; the button closes the dialog by itself.
    }
}
