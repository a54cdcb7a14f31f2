/*
 * Handler for the "no" button of the delete confirmation; it does nothing, so the prompt just
 * closes.
 */
package dialogs;

import android.content.DialogInterface;

public final class NoClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
