/*
 * Dialog button listener that does nothing, so the click only closes the dialog.
 */
package base;

import android.content.DialogInterface;

public final class BaseActivity$CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
