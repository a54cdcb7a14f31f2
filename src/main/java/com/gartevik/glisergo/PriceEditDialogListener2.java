/*
 * When the fragment's price dialog is shown, this replaces the positive button's click handler
 * with a ConfirmPriceClickListener that checks priceField. Setting it after show keeps the dialog
 * open on bad input, since the default handler would close it. owner.activeDialog must be the
 * dialog being shown, because getButton only returns buttons once it is shown.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.EditText;

public final class PriceEditDialogListener2 implements DialogInterface.OnShowListener {
    public final ProductSelectionFragment owner;
    public final EditText priceField;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.owner.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ConfirmPriceClickListener(this));
    }

    public PriceEditDialogListener2(ProductSelectionFragment productSelectionFragment, EditText editText) {
        this.owner = productSelectionFragment;
        this.priceField = editText;
    }
}
