package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * Focus listener for the edit fields of {@link Wizard_order_2_pro}.
 *
 * <p>When the target edit field is enabled and gains focus, its text is
 * selected and the field is passed to {@link HelperApp#handleFieldFocus} together
 * with a field tag. When it is disabled, focus is forwarded to the next field
 * in the sequence.
 */
public final class WizardFieldFocusListener implements View.OnFocusChangeListener {
    /**
     * Index of the field this listener is attached to:
     * 0 — quantity, 1 — price, any other value — note.
     */
    public final int fieldIndex;

    /**
     * The wizard whose views should be transferred focus.
     */
    public final Wizard_order_2_pro wizard;

    /**
     * Both references are stored as given; fieldIndex decides which edit field onFocusChange
     * handles.
     */
    public WizardFieldFocusListener(final Wizard_order_2_pro host, final int fieldIdx) {
        this.fieldIndex = fieldIdx;
        this.wizard = host;
    }

    /** {@inheritDoc} */
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        final Wizard_order_2_pro wizard2 = this.wizard;
        // A branch handles its own field only while that field is enabled. A disabled field always
        // passes focus on, whatever hasFocus is: quantity to price, price to discount, note to
        // phone.
        switch (this.fieldIndex) {
            case 0: // quantity
                if (wizard2.quantityEdit.isEnabled()) {
                    if (hasFocus) {
                        // The text is selected on gaining focus so typing replaces the old value.
                        // Each field passes its own tag string to handleFieldFocus.
                        wizard2.quantityEdit.requestFocus();
                        wizard2.quantityEdit.selectAll();
                        HelperApp.markDiscountField(wizard2.quantityEdit, wizard2.filterLabel, "1");
                    }
                } else {
                    wizard2.priceEdit.requestFocus();
                }
                break;
            case 1: // price
                if (wizard2.priceEdit.isEnabled()) {
                    if (hasFocus) {
                        wizard2.priceEdit.requestFocus();
                        wizard2.priceEdit.selectAll();
                        HelperApp.markDiscountField(wizard2.priceEdit, wizard2.filterLabel, "2");
                    }
                } else {
                    wizard2.discountEdit.requestFocus();
                }
                break;
            // Any index other than 0 or 1 is handled as the note field.
            default: // note
                if (wizard2.noteEdit.isEnabled()) {
                    if (hasFocus) {
                        wizard2.noteEdit.requestFocus();
                        wizard2.noteEdit.selectAll();
                        HelperApp.markDiscountField(wizard2.noteEdit, wizard2.filterLabel, "4");
                    }
                } else {
                    wizard2.phoneEdit.requestFocus();
                }
                break;
        }
    }
}
