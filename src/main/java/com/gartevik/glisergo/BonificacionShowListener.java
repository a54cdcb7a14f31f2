/*
 * Keeps the three bonus inputs and the text they held when the dialog opened. Once the wizard's
 * dialog is shown, it routes the positive button to the save listener, so validation runs before
 * any dismissal.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

public final class BonificacionShowListener implements DialogInterface.OnShowListener {
    public final Wizard_presupuesto_3_det wizard;
    public final AutoCompleteTextView input001;
    public final AutoCompleteTextView input101;
    public final AutoCompleteTextView input201;
    /**
     * These snapshots are compared with the current text to decide whether a confirmation is
     * needed or the dialog can simply close.
     */
    public final String original001;
    public final String original101;
    public final String original201;

    public BonificacionShowListener(Wizard_presupuesto_3_det wizard, AutoCompleteTextView input001, AutoCompleteTextView input101, AutoCompleteTextView input201, String original001, String original101, String original201) {
        this.wizard = wizard;
        this.input001 = input001;
        this.input101 = input101;
        this.input201 = input201;
        this.original001 = original001;
        this.original101 = original101;
        this.original201 = original201;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        Button button = wizard.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new BonificacionSaveListener(this));
    }
}
