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
     * 0 — first discount, 1 — second discount, any other value — fourth discount.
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
        // passes focus on, whatever hasFocus is: first discount to second, second to third, fourth
        // to fifth.
        switch (this.fieldIndex) {
            case 0: // first discount
                if (wizard2.discountInput1.isEnabled()) {
                    if (hasFocus) {
                        // The text is selected on gaining focus so typing replaces the old value.
                        // Each field passes its own tag string to handleFieldFocus.
                        wizard2.discountInput1.requestFocus();
                        wizard2.discountInput1.selectAll();
                        HelperApp.markDiscountField(wizard2.discountInput1, wizard2.filterLabel, "1");
                    }
                } else {
                    wizard2.discountInput2.requestFocus();
                }
                break;
            case 1: // second discount
                if (wizard2.discountInput2.isEnabled()) {
                    if (hasFocus) {
                        wizard2.discountInput2.requestFocus();
                        wizard2.discountInput2.selectAll();
                        HelperApp.markDiscountField(wizard2.discountInput2, wizard2.filterLabel, "2");
                    }
                } else {
                    wizard2.discountInput3.requestFocus();
                }
                break;
            // Any index other than 0 or 1 is handled as the fourth discount field.
            default: // fourth discount
                if (wizard2.discountInput4.isEnabled()) {
                    if (hasFocus) {
                        wizard2.discountInput4.requestFocus();
                        wizard2.discountInput4.selectAll();
                        HelperApp.markDiscountField(wizard2.discountInput4, wizard2.filterLabel, "4");
                    }
                } else {
                    wizard2.discountInput5.requestFocus();
                }
                break;
        }
    }
}
