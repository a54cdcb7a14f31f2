/*
 * Cancel-button handler that cancels the dialog, which also triggers any cancel listener.
 */
package helper;

import android.content.DialogInterface;

public final class InsertLinkCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
