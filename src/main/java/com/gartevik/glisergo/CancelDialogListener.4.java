/*
 * Dialog button handler for ProductListActivity that cancels the dialog and then calls the
 * activity's setSoftInputModes.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    private final ProductListActivity activity;

    public CancelDialogListener(ProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.setSoftInputModes();
    }
}
