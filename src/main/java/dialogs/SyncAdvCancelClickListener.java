/*
 * Empty listener for the full resync confirmation's cancel button, so cancelling only closes that
 * dialog.
 */
package dialogs;

import android.content.DialogInterface;

public final class SyncAdvCancelClickListener implements DialogInterface.OnClickListener {
    public SyncAdvCancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
