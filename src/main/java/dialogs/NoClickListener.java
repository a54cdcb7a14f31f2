package dialogs;

import android.content.DialogInterface;

/** No-op negative button for the delete confirmation dialog. */
public final class NoClickListener implements DialogInterface.OnClickListener {
    /**
     * Empty body; the dialog closes itself after the button is tapped.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Intentionally empty.
    }
}
