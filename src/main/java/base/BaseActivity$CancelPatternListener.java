/*
 * Dialog button listener that does nothing, so the click only closes the dialog.
 */
package base;

import android.content.DialogInterface;

public final class BaseActivity$CancelPatternListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
    }
}
