package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Show listener for the price dialog of {@link Wizard_order_2_pro_p1}.
 *
 * <p>Once the dialog appears, the positive button is given its own
 * click handler (see {@link PriceConfirmClickListener}) instead of the default
 * dialog dismissal, letting validation run before the result is applied.
 */
public final class PriceDialogShowListener implements DialogInterface.OnShowListener {
    /** Wizard that hosts the dialog. */
    public final Wizard_order_2_pro_p1 priceWizard;
    /** Input field containing the typed price. */
    public final EditText priceInput;

    public PriceDialogShowListener(final Wizard_order_2_pro_p1 host, final EditText edit) {
        this.priceWizard = host;
        this.priceInput = edit;
    }

    /** {@inheritDoc} */
    @Override
    public void onShow(final DialogInterface alertDialog) {
        // The positive button only exists once the dialog is shown, which is why the listener is
        // set here. It replaces the click handling that would otherwise dismiss the dialog
        // straight away.
        this.priceWizard.confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new PriceConfirmClickListener(this));
    }
}
