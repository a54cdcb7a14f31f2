/*
 * Redirects focus among the quick-load activity's discount fields. A disabled field passes focus
 * onward. An enabled field that gains focus gets its text selected and is flagged through
 * HelperApp.markDiscountField with its number.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * indice 0 guards txtDto, 1 guards txtDto2, and any other value guards txtDto4.
 * txtDto3 and txtDto5 are only ever targets here.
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
                // The enabled check runs before hasFocus, so any focus change on a disabled field,
                // gained or lost, pushes focus ahead. If txtDto2 carries an instance with indice 1
                // and is also disabled, focus moves on again to txtDto3.
                if (!this.actividad.txtDto.isEnabled()) {
                    this.actividad.txtDto2.requestFocus();
                    return;
                } else if (hasFocus) {
                    this.actividad.txtDto.requestFocus();
                    // Selecting the whole text lets the first keystroke replace the current
                    // discount instead of appending to it.
                    this.actividad.txtDto.selectAll();
                    HelperApp.markDiscountField(this.actividad.txtDto, this.actividad.discountText, "1");
                    return;
                } else {
                    return;
                }
            case 1:
                if (!this.actividad.txtDto2.isEnabled()) {
                    this.actividad.txtDto3.requestFocus();
                    return;
                } else if (hasFocus) {
                    this.actividad.txtDto2.requestFocus();
                    this.actividad.txtDto2.selectAll();
                    HelperApp.markDiscountField(this.actividad.txtDto2, this.actividad.discountText, "2");
                    return;
                } else {
                    return;
                }
            default:
                if (!this.actividad.txtDto4.isEnabled()) {
                    this.actividad.txtDto5.requestFocus();
                    return;
                } else if (hasFocus) {
                    this.actividad.txtDto4.requestFocus();
                    this.actividad.txtDto4.selectAll();
                    // The label passed is "4", which matches the field rather than the indice
                    // value.
                    HelperApp.markDiscountField(this.actividad.txtDto4, this.actividad.discountText, "4");
                    return;
                } else {
                    return;
                }
        }
    }
}
