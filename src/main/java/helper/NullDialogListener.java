/*
 * Dialog click listener that takes no action when a button is pressed.
 */
package helper;

import android.content.DialogInterface;

public final class NullDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
