/*
 * Carries the state of an open quick-load product dialog. Once it is shown, it puts a
 * SaveDiscountClickListener on activity.dialogProducto's positive button; that listener and its
 * confirmation listeners read these fields through owner.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;

import helper.AppDatabase;
import modelos.ProductModel;

public final class ProductDialogShowListener implements DialogInterface.OnShowListener {
    public final CargaRapidaActivity activity;
    public final ProductModel product;
    public final String discount1;
    public final String discount2;
    public final String discount3;
    public final String discount4;
    /**
     * The discounts the dialog opened with; saving compares the fields against them to decide
     * whether to ask for confirmation.
     */
    public final String discount5;
    public final int index;
    public final Context context;
    /**
     * Zero, like a controldescuento permission other than "1", means the total discount is not
     * limited.
     */
    public final double discountLimit;
    public final AppDatabase database;
    /**
     * When true, a zero quantity is refused even for index 0 or -1.
     */
    public final boolean strict;

    public ProductDialogShowListener(CargaRapidaActivity activity, ProductModel product2, String discount12, String discount22, String discount32, String discount42, String discount52, int index2, CargaRapidaActivity cargaRapidaActivity, double discountLimit2, AppDatabase database2, boolean strict2) {
        this.activity = activity;
        this.product = product2;
        this.discount1 = discount12;
        this.discount2 = discount22;
        this.discount3 = discount32;
        this.discount4 = discount42;
        this.discount5 = discount52;
        this.index = index2;
        this.context = cargaRapidaActivity;
        this.discountLimit = discountLimit2;
        this.database = database2;
        this.strict = strict2;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.activity.dialogProducto.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveDiscountClickListener(this));
    }
}
