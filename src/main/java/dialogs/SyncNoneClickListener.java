/*
 * Empty listener for the recent-changes sync confirmation's cancel button, so cancelling only
 * dismisses it.
 */
package dialogs;

import android.content.DialogInterface;

public final class SyncNoneClickListener implements DialogInterface.OnClickListener {
    public SyncNoneClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
