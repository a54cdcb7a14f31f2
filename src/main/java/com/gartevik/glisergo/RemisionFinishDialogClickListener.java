/*
 * Finishes Wizard_order_2_pro_p1_remision when the dialog button it is attached to is clicked,
 * whatever the button index.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Dialog click listener that closes {@link Wizard_order_2_pro_p1_remision}.
 */
public final class RemisionFinishDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The activity to finish, held for the listener's lifetime.
     */
    public final Wizard_order_2_pro_p1_remision remisionWizard;

    public RemisionFinishDialogClickListener(final Wizard_order_2_pro_p1_remision host) {
        this.remisionWizard = host;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        this.remisionWizard.finish();
    }
}
