package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.widget.TextView;

import adaptadores.UiHelpers;
import adaptadores.ProductPagerAdapter4;

import androidx.appcompat.app.AppCompatActivity;

import helper.HelperApp;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int mode;
    public final AppCompatActivity host;

    public EditorActionHandler(AppCompatActivity activity, int i) {
        this.mode = i;
        this.host = activity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        int i2 = this.mode;
        final AppCompatActivity activity = this.host;
        switch (i2) {
            case 0:
                CargaRapidaActivity cargaRapidaActivity = (CargaRapidaActivity) activity;
                if (i != 5) {
                    String str = CargaRapidaActivity.condicionempresadespreaut;
                    cargaRapidaActivity.getClass();
                    return false;
                } else if (!UiHelpers.textEquals(cargaRapidaActivity.txtDto5, "100")) {
                    return false;
                } else {
                    cargaRapidaActivity.txtDto5.clearFocus();
                    cargaRapidaActivity.hideKeyboardView(view);
                    return true;
                }
            case 1:
                CargaRapidaActivity cargaRapidaActivity2 = (CargaRapidaActivity) activity;
                if (i != 5) {
                    String str2 = CargaRapidaActivity.condicionempresadespreaut;
                    cargaRapidaActivity2.getClass();
                    return false;
                } else if (!UiHelpers.textEquals(cargaRapidaActivity2.txtDto, "100")) {
                    return false;
                } else {
                    cargaRapidaActivity2.txtDto.clearFocus();
                    cargaRapidaActivity2.hideKeyboardView(view);
                    return true;
                }
            case 2:
                CargaRapidaActivity cargaRapidaActivity3 = (CargaRapidaActivity) activity;
                if (i != 5) {
                    String str3 = CargaRapidaActivity.condicionempresadespreaut;
                    cargaRapidaActivity3.getClass();
                    return false;
                } else if (!UiHelpers.textEquals(cargaRapidaActivity3.txtDto3, "100")) {
                    return false;
                } else {
                    cargaRapidaActivity3.txtDto3.clearFocus();
                    cargaRapidaActivity3.hideKeyboardView(view);
                    return true;
                }
            default:
                final Wizard_order_2_pro_p1 wizard_order_2_pro_p1 = (Wizard_order_2_pro_p1) activity;
                if (i != 5) {
                    ProductPagerAdapter4 productPagerAdapter = Wizard_order_2_pro_p1.productAdapter;
                    wizard_order_2_pro_p1.getClass();
                    return false;
                } else if (!(HelperApp.parseDouble(wizard_order_2_pro_p1.quantityInput, true) <= 0.0d)) {
                    return false;
                } else {
                    wizard_order_2_pro_p1.quantityInput.setError("Ingrese un valor válido");
                    return true;
                }
        }
    }
}
