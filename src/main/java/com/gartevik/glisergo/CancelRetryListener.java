/*
 * Cancels the dialog first and then asks the stored wizard to adjust its soft input, in that
 * order.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelRetryListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1 proWizard;

    public CancelRetryListener(final Wizard_order_2_pro_p1 proWizard) {
        this.proWizard = proWizard;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.cancel();
        proWizard.adjustSoftInput();
    }
}
