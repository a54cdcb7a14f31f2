/*
 * Closes the dialog when a button wired to this listener is pressed, whichever button it is.
 */
package dialogs;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
