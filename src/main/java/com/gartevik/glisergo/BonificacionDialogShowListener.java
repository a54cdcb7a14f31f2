/*
 * Holds the three bonus fields of the wizard's edit dialog and the texts they showed when it
 * opened. Once the dialog is visible, it hands them to a BonificacionSaveClickListener on the
 * positive button. The save and confirm listeners read every field through this object.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

public final class BonificacionDialogShowListener implements DialogInterface.OnShowListener {
    public final AutoCompleteTextView bonificacion1;
    public final AutoCompleteTextView bonificacion2;
    public final AutoCompleteTextView bonificacion3;
    public final String originalValue1;
    public final String originalValue2;
    public final String originalValue3;
    public final Wizard_order_3_det wizard;

    public BonificacionDialogShowListener(Wizard_order_3_det wizardOrder3Det, AutoCompleteTextView bonificacion1, AutoCompleteTextView bonificacion2, AutoCompleteTextView bonificacion3, String originalValue1, String originalValue2, String originalValue3) {
        this.wizard = wizardOrder3Det;
        this.bonificacion1 = bonificacion1;
        this.bonificacion2 = bonificacion2;
        this.bonificacion3 = bonificacion3;
        this.originalValue1 = originalValue1;
        this.originalValue2 = originalValue2;
        this.originalValue3 = originalValue3;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button exists only once the dialog is built, so the listener is attached here. A
        // listener set on the button itself replaces the default handler that would dismiss the
        // dialog, so the dialog stays open when input is rejected.
        this.wizard.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new BonificacionSaveClickListener(this));
    }
}
