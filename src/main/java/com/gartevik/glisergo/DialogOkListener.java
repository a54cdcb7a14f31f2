/*
 * Dialog button handler whose tap calls the wizard's handleBackPressed, whichever button index is
 * reported.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DialogOkListener implements DialogInterface.OnClickListener {
    public final Wizard_presupuesto_2_pro_p1 wizard;

    public DialogOkListener(Wizard_presupuesto_2_pro_p1 wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        wizard.handleBackPressed();
    }
}
