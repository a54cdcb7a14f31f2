/*
 * Ignores the "no" answer, so the delete confirmation just closes.
 */
package dialogs;

import android.content.DialogInterface;

public final class OrderNoClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
