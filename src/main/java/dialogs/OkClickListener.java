package dialogs;

import android.content.DialogInterface;

/** No-op positive button for the no-share warning dialog. */
public final class OkClickListener implements DialogInterface.OnClickListener {
    /**
     * Empty body; the dialog closes itself after the button is tapped.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Intentionally empty.
    }
}
