/*
 * Dialog button listener that closes the Wizard_order_2_pro_p1_comodato screen by finishing it,
 * whatever button index is passed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class FinishOnClickListener4 implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_comodato activity;

    public FinishOnClickListener4(Wizard_order_2_pro_p1_comodato wizardOrder2Pro) {
        activity = wizardOrder2Pro;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
