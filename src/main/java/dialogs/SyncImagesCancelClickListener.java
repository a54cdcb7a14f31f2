/*
 * Empty listener for the image sync prompt's cancel button, so pressing it just closes that
 * dialog.
 */
package dialogs;

import android.content.DialogInterface;

public final class SyncImagesCancelClickListener implements DialogInterface.OnClickListener {
    public SyncImagesCancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
