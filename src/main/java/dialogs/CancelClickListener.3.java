/*
 * Does nothing itself; AlertDialog closes the dialog after any button listener returns.
 */
package dialogs;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
