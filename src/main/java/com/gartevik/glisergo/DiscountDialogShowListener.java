package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import helper.HelperApp;

public final class DiscountDialogShowListener implements DialogInterface.OnShowListener {
    public final CargaRapidaActivity activity;
    public final AlertDialog dialog;
    public final HelperApp helper;

    public DiscountDialogShowListener(CargaRapidaActivity activity2, AlertDialog dialog2, HelperApp helper2) {
        this.activity = activity2;
        this.dialog = dialog2;
        this.helper = helper2;
    }

    @Override
    public final void onShow(DialogInterface dialog2) {
        // Replacing the positive button's handler means the dialog closes only when the discounts
        // are applied.
        this.dialog.getButton(-1).setOnClickListener(new ApplyDiscountClickListener(this));
    }
}
