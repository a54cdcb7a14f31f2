/*
 * Ignores the CANCELAR press; AlertDialog dismisses itself after any button press.
 */
package dialogs;

import android.content.DialogInterface;

public final class ActivityApiCancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
