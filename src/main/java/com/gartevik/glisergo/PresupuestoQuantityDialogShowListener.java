/*
 * Carries the quantity dialog's context: the wizard, the product, the discounts at the moment the
 * dialog opened, the type, a threshold, the database and forceError. When the dialog is shown, it
 * installs PresupuestoQuantityConfirmClickListener on the positive button of the wizard's
 * activeDialog, and that listener reads every value from this object's fields.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import helper.AppDatabase;

import modelos.ProductModel;

/**
 * Installs a {@link QuantityConfirmClickListener} on the quantity dialog's positive button
 * when the dialog is shown.
 */
public final class PresupuestoQuantityDialogShowListener implements DialogInterface.OnShowListener {

    public final Wizard_presupuesto_2_pro wizard;
    public final ProductModel product;
    public final Context context;
    /**
     * The discounts the dialog started with; the confirm listener compares them with the wizard's
     * discount fields to decide whether to ask before applying.
     */
    public final String discount1;
    public final String discount2;
    public final String discount3;
    public final String discount4;
    public final String discount5;
    public final int type;
    public final double threshold;
    public final AppDatabase db;
    public final boolean forceError;

    /**
     * The context argument has the wizard's type but is kept as a plain Context, which the confirm
     * listener uses for its toast and its dialog.
     */
    public PresupuestoQuantityDialogShowListener(Wizard_presupuesto_2_pro wizard, ProductModel product, Wizard_presupuesto_2_pro context,
                               String discount1, String discount2, String discount3,
                               String discount4, String discount5,
                               int type, double threshold, AppDatabase db, boolean forceError) {
        this.wizard = wizard;
        this.product = product;
        this.context = context;
        this.discount1 = discount1;
        this.discount2 = discount2;
        this.discount3 = discount3;
        this.discount4 = discount4;
        this.discount5 = discount5;
        this.type = type;
        this.threshold = threshold;
        this.db = db;
        this.forceError = forceError;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button is taken from wizard.activeDialog and not from the DialogInterface passed in,
        // so activeDialog must already be this dialog when it is shown.
        Button positiveButton = wizard.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new PresupuestoQuantityConfirmClickListener(this));
    }
}
