package dialogs;

import android.content.DialogInterface;

/**
 * Empty handler for the confirmation's no button, so nothing reaches the host.
 */
public final class ActivityApiNoClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
