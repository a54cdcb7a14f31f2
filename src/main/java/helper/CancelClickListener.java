/*
 * Dialog button handler that only dismisses its dialog, whichever button was pressed.
 */
package helper;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
