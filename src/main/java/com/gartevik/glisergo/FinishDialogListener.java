/*
 * Dialog button listener that finishes the ProductListActivity it was built with, whichever button
 * id it receives, so that screen closes.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class FinishDialogListener implements DialogInterface.OnClickListener {

    public final ProductListActivity activity;

    public FinishDialogListener(final ProductListActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {

        this.activity.finish();
    }
}
