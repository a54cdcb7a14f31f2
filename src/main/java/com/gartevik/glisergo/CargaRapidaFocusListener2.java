package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * indice 0 guards discountEdit1, 1 guards discountEdit2, and any other value guards discountEdit4.
 * discountEdit3 and discountEdit5 are only ever targets here.
 */
public final class CargaRapidaFocusListener2 implements View.OnFocusChangeListener {
    public final int indice;
    public final CargaRapidaActivity actividad;

    public CargaRapidaFocusListener2(CargaRapidaActivity cargaRapidaActivity, int indice) {
        this.indice = indice;
        this.actividad = cargaRapidaActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (this.indice) {
            case 0:
                // A disabled field passes focus on to the next one (1 to 2, 2 to 3, 4 to 5),
                // whether focus was gained or lost.
                if (!this.actividad.discountEdit1.isEnabled()) {
                    this.actividad.discountEdit2.requestFocus();
                    return;
                } else if (hasFocus) {
                    // When focus is gained, the field's text is selected and the helper gets its
                    // number as a string: "1", "2" or "4".
                    this.actividad.discountEdit1.requestFocus();
                    this.actividad.discountEdit1.selectAll();
                    HelperApp.markDiscountField(this.actividad.discountEdit1, this.actividad.discountPermission, "1");
                    return;
                } else {
                    return;
                }
            case 1:
                if (!this.actividad.discountEdit2.isEnabled()) {
                    this.actividad.discountEdit3.requestFocus();
                    return;
                } else if (hasFocus) {
                    this.actividad.discountEdit2.requestFocus();
                    this.actividad.discountEdit2.selectAll();
                    HelperApp.markDiscountField(this.actividad.discountEdit2, this.actividad.discountPermission, "2");
                    return;
                } else {
                    return;
                }
            default:
                if (!this.actividad.discountEdit4.isEnabled()) {
                    this.actividad.discountEdit5.requestFocus();
                    return;
                } else if (hasFocus) {
                    this.actividad.discountEdit4.requestFocus();
                    this.actividad.discountEdit4.selectAll();
                    HelperApp.markDiscountField(this.actividad.discountEdit4, this.actividad.discountPermission, "4");
                    return;
                } else {
                    return;
                }
        }
    }
}
