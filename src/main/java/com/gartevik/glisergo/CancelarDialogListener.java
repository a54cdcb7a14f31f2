/*
 * Click handler that does nothing; the dialog's button still closes the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelarDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
