/*
 * Moves the receipt screen's pager to its second page when the dialog button is pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ShowSecondPageDialogListener implements DialogInterface.OnClickListener {
    public final ClienteGeneracionReciboActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Pages count from zero, so 1 is the second page.
        activity.viewPager.setCurrentItem(1);
    }

    public ShowSecondPageDialogListener(ClienteGeneracionReciboActivity activity) {
        this.activity = activity;
    }
}
