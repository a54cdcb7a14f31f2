package dialogs;

import android.content.DialogInterface;

/** No-op negative button for the options dialog. */
public final class CancelOptionListener implements DialogInterface.OnClickListener {
    /**
     * Empty body; the dialog closes itself after the button is tapped.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Intentionally empty.
    }
}
