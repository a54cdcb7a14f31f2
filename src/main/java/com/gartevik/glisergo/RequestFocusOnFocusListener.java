package com.gartevik.glisergo;

import android.view.View;

/**
 * Whatever view this is attached to passes its focus straight on to dtoField4. The text is
 * selected, so typing replaces it.
 */
public final class RequestFocusOnFocusListener implements View.OnFocusChangeListener {

    public final Wizard_order_2_pro_p1_devolucion wizard;

    public RequestFocusOnFocusListener(final Wizard_order_2_pro_p1_devolucion wizard) {

        this.wizard = wizard;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {

        // redirect the focus to the target input and select its content
        if (hasFocus) {

            wizard.dtoField4.requestFocus();
            wizard.dtoField4.selectAll();
        }
    }
}
