/*
 * Dialog button listener with an empty body, so a press only gets the dialog's default dismissal.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissNoopClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        //provide a dismiss only listener
    }


}
