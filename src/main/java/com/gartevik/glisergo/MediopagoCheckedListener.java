/*
 * Reacts to a switch in the receipt payment screens, with the constructor's mode choosing the
 * host. Mode 0 handles the cheque screen and mode 1 the electronic cheque screen. In both, turning
 * the switch on copies the issue date into the due date and locks that field, and turning it off
 * clears and unlocks it. Any other mode treats the host as the discount screen. It sets whether
 * the discount applies over the balance, then recomputes the amount to collect.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import adaptadores.DialogActionListener;
import adaptadores.DialogActionListener2;
import adaptadores.UiHelpers;
import helper.HelperApp;

public final class MediopagoCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AppCompatActivity host;
    public final int mode;

    public MediopagoCheckedListener(AppCompatActivity activity, int n) {
        this.mode = n;
        this.host = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int mode = this.mode;
        AppCompatActivity aContext = this.host;
        if (mode == 0) {
            ClienteEreciboMediopagoCheque activity = (ClienteEreciboMediopagoCheque) aContext;
            if (isChecked) {
                // If the issue date has an error or is empty, nothing is copied, and an info
                // dialog explains that the payment date will take the issue date. The due date
                // field is locked either way.
                if (activity.issueDateLayout.getError() != null || UiHelpers.textEquals(activity.issueDateInput, "")) {
                    (new AlertDialog.Builder(activity)).setTitle("Cheque al dia").setMessage("La fecha de pago se completará con el valor ingresado en fecha de emisión").setPositiveButton(android.R.string.yes, new DialogActionListener(3)).setIcon(R.drawable.ic_info_black_24dp).show();
                } else {
                    activity.dueDateInput.setText(activity.issueDateInput.getText());
                }
                // End icon mode 0 removes the end icon. Together with the disabled and
                // non-clickable state, this keeps the due date from being edited or picked while
                // the switch is on.
                activity.dueDateLayout.setEndIconMode(0);
                activity.dueDateLayout.setEnabled(false);
                activity.dueDateInput.setEnabled(false);
                activity.dueDateLayout.setClickable(false);
                activity.dueDateInput.setClickable(false);
            } else {
                // Turning the switch off blanks the due date and re-enables both views. End icon
                // mode 2 restores the clear-text icon.
                activity.dueDateInput.setText("");
                activity.dueDateLayout.setEnabled(true);
                activity.dueDateInput.setEnabled(true);
                activity.dueDateLayout.setClickable(true);
                activity.dueDateInput.setClickable(true);
                activity.dueDateLayout.setEndIconMode(2);
            }
        } else if (mode == 1) {
            // Same flow as mode 0 for the electronic cheque screen, with DialogActionListener2(5)
            // on the info dialog's button.
            ClienteEreciboMediopagoChequeElectronico activity2 = (ClienteEreciboMediopagoChequeElectronico) aContext;
            if (isChecked) {
                if (activity2.issueDateLayout.getError() != null || UiHelpers.textEquals(activity2.issueDateInput, "")) {
                    (new AlertDialog.Builder(activity2)).setTitle("Cheque al dia").setMessage("La fecha de pago se completará con el valor ingresado en fecha de emisión").setPositiveButton(android.R.string.yes, new DialogActionListener2(5)).setIcon(R.drawable.ic_info_black_24dp).show();
                } else {
                    activity2.dueDateInput.setText(activity2.issueDateInput.getText());
                }
                activity2.dueDateLayout.setEndIconMode(0);
                activity2.dueDateLayout.setEnabled(false);
                activity2.dueDateInput.setEnabled(false);
                activity2.dueDateLayout.setClickable(false);
                activity2.dueDateInput.setClickable(false);
            } else {
                activity2.dueDateInput.setText("");
                activity2.dueDateLayout.setEnabled(true);
                activity2.dueDateInput.setEnabled(true);
                activity2.dueDateLayout.setClickable(true);
                activity2.dueDateInput.setClickable(true);
                activity2.dueDateLayout.setEndIconMode(2);
            }
        } else {
            // setAplicarSobreSaldo must run before calcularSaldo so the new balance reflects the
            // switch.
            ClienteEreciboMediopagoDescuento activity3 = (ClienteEreciboMediopagoDescuento) aContext;
            activity3.descuentoActual.setAplicarSobreSaldo(isChecked);
            double saldo = activity3.calcularSaldo();
            activity3.tvImporteACobrar.setText("Importe a cobrar: $" + HelperApp.formatAmount(activity3, saldo));
            // The amount field is emptied so the user enters it again against the recalculated
            // amount to collect.
            activity3.etImporte.setText("");
        }
    }
}
