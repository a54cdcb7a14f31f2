/*
 * Dialog button handler that finishes the returns activity it was built with. It ignores which
 * button index is passed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ExitActivityListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_devolucion activity;

    public ExitActivityListener(Wizard_order_2_pro_p1_devolucion activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
