/*
 * Dialog button listener that closes the dialog whose button was pressed, whatever the button id.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {

        dialog.dismiss();
    }
}
