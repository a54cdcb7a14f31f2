/*
 * Once the activity's price dialog is shown, it replaces the positive button's handler with
 * ConfirmPriceClickListener. The dialog then closes only through that validation path, not
 * automatically.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public final class PriceDialogShowListener2 implements DialogInterface.OnShowListener {
    public final Wizard_order_2_pro activity;
    public final EditText priceInput;

    public PriceDialogShowListener2(Wizard_order_2_pro activity, EditText priceInput) {
        this.activity = activity;
        this.priceInput = priceInput;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button m = activity.priceDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        m.setOnClickListener(new ConfirmPriceClickListener(this));
    }
}
