package dialogs;

import android.content.DialogInterface;

/** No-op negative button that just dismisses the exit dialog. */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * Empty body; the dialog closes itself after the button is tapped.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Intentionally empty.
    }
}
