package dialogs;

import android.content.DialogInterface;

/**
 * No button of the no-purchase reason delete confirmation.
 */
public final class MotivoConfirmCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Nothing to do; the button closes the dialog by itself.
    }
}
