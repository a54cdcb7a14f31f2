package dialogs;

import android.content.DialogInterface;

/** No-op positive button that just dismisses the dialog. */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * Empty body; the dialog closes itself after the button is tapped.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Intentionally empty.
    }
}
