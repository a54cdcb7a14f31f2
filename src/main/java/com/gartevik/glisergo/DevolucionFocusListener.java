package com.gartevik.glisergo;

import android.view.View;

/**
 * Focus listener for {@link Wizard_order_2_pro_p1_devolucion}.
 *
 * <p>Whenever the watched view gains focus, focus is moved to the amount field
 * and all existing text is selected.
 */
public final class DevolucionFocusListener implements View.OnFocusChangeListener {
    public final Wizard_order_2_pro_p1_devolucion devolucionWizard;

    public DevolucionFocusListener(final Wizard_order_2_pro_p1_devolucion host) {
        this.devolucionWizard = host;
    }

    /** {@inheritDoc} */
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // Only gaining focus matters. Focus always moves to dtoField3, whichever view this is
        // attached to, and the text is selected so typing replaces it.
        if (hasFocus) {
            final Wizard_order_2_pro_p1_devolucion wizard = this.devolucionWizard;
            wizard.dtoField3.requestFocus();
            wizard.dtoField3.selectAll();
        }
    }
}
