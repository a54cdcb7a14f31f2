/*
 * Carries the values needed to save a discount in Wizard_presupuesto_2_pro_p1 until its
 * confirmation dialog is shown. These are the selected product, the discount strings, the product
 * and equivalent identifiers, the quantity, the net unit price, the database and the accumulate
 * flag, all kept in final fields. Once the dialog appears, the positive button of the activity's
 * dialog gets a SaveDiscountClickListener built from this object.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import helper.AppDatabase;
import modelos.ProductModel;

public final class ConfirmDialogShowListener implements DialogInterface.OnShowListener {
    public final AppDatabase database;
    public final Wizard_presupuesto_2_pro_p1 wizardActivity;
    public final ProductModel selProd;
    public final boolean accumulate;
    public final Context ctxt;
    public final String calc_dtoA;
    public final String calc_dtoV;
    public final String discUrg;
    public final String totalIdProduc;
    public final String totalIdEquival;
    public final int totalIdCantidad;
    public final double precioNetoVUnitarioTotal;

    public ConfirmDialogShowListener(Wizard_presupuesto_2_pro_p1 wizardActivity, ProductModel selProd,
            Context ctxt, String discUrg, String calc_dtoA, String calc_dtoV,
            String totalIdProduc, String totalIdEquival, int totalIdCantidad,
            double precioNetoVUnitarioTotal, AppDatabase database, boolean accumulate) {
        this.wizardActivity = wizardActivity;
        this.selProd = selProd;
        this.ctxt = ctxt;
        this.discUrg = discUrg;
        this.calc_dtoA = calc_dtoA;
        this.calc_dtoV = calc_dtoV;
        this.totalIdProduc = totalIdProduc;
        this.totalIdEquival = totalIdEquival;
        this.totalIdCantidad = totalIdCantidad;
        this.precioNetoVUnitarioTotal = precioNetoVUnitarioTotal;
        this.database = database;
        this.accumulate = accumulate;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button is taken from wizardActivity.dialog rather than the argument, so that field
        // must be the dialog being shown. getButton returns the button only once the dialog
        // exists, which is why this runs in onShow.
        Button saveDisAgregadoBtn = wizardActivity.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Setting the listener on the button itself replaces the dialog's default handler, so a
        // click no longer closes the dialog automatically.
        saveDisAgregadoBtn.setOnClickListener(
                new Wizard_presupuesto_2_pro_p1.SaveDiscountClickListener(this));
    }
}
