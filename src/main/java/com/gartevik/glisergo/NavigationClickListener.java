/*
 * Click handler for two controls of the electronic cheque screen, chosen by option: option 0
 * leaves the screen or saves the cheque, and any other option opens a date picker.
 */
package com.gartevik.glisergo;

import adaptadores.DialogActionListener;

import android.app.AlertDialog;
import android.view.View;

import helper.HelperApp;

public final class NavigationClickListener implements View.OnClickListener {
    public final int option;
    public final ClienteEreciboMediopagoChequeElectronico screen;

    @Override
    public final void onClick(View view) {
        int opt = this.option;
        ClienteEreciboMediopagoChequeElectronico screen = this.screen;
        switch (opt) {
            case 0:
                // Outside scan mode the click only calls returnToRecibo(). In scan mode a
                // validateForm() result of 0 clears the flag and saves, and any other result asks
                // before leaving.
                if (!screen.isChequeScan) {
                    screen.returnToRecibo();
                    return;
                } else if (screen.validateForm() == 0) {
                    screen.isChequeScan = false;
                    screen.saveCheque();
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(screen);
                    builder.setCustomTitle(HelperApp.createDialogTitle(screen, "Atenci\u00f3n", false, false));
                    builder.setMessage("Desea salir de la carga del cheque electronico?");
                    // Accepting runs ChequeOptionListener with option 1 on this screen; the cancel
                    // button gets DialogActionListener with 7.
                    builder.setPositiveButton("Aceptar", new ChequeOptionListener(screen, 1));
                    builder.setNegativeButton("Cancelar", new DialogActionListener(7));
                    builder.show();
                    return;
                }
            default:
                int i = ClienteEreciboMediopagoChequeElectronico.DEFAULT_VALUE;
                screen.showDatePicker("edit_dia_emi", -390);
                return;
        }
    }

    public NavigationClickListener(ClienteEreciboMediopagoChequeElectronico scr, int option) {
        this.option = option;
        this.screen = scr;
    }
}
