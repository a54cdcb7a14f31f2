/*
 * Empty dialog button listener; pressing the button does nothing beyond the dialog's own
 * dismissal.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissNoOpListener implements DialogInterface.OnClickListener {
    public DismissNoOpListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
