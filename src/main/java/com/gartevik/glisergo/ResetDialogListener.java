/*
 * Dialog button listener that calls finishOrSave on the Wizard_order_2_pro_p1 it was built with,
 * whichever button id it receives.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ResetDialogListener implements DialogInterface.OnClickListener {

    public final Wizard_order_2_pro_p1 wizard;

    public ResetDialogListener(final Wizard_order_2_pro_p1 wizard) {

        this.wizard = wizard;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int id) {

        wizard.finishOrSave();
    }
}
