/*
 * Closes the alert dialog it was built with whenever the view it listens to is clicked.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    /**
     * ShowDialogHandler passes 2, which falls to the default case.
     */
    public final int mode;
    public final AlertDialog dialog;

    public DialogDismissClickListener(AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AlertDialog alertDialog;
        switch (mode) {
            case 0:
                alertDialog = this.dialog;
                break;
            case 1:
                alertDialog = this.dialog;
                break;
            default:
                alertDialog = this.dialog;
                break;
        }
        // An explicit dismiss is needed where the button's default click handling has been
        // replaced by a view listener, as ShowDialogHandler does.
        alertDialog.dismiss();
    }
}
