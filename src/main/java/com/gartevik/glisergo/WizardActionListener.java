package com.gartevik.glisergo;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import dialogs.ActionCallbacks;
import dialogs.DateTimePickerFragment;
import dialogs.SendConfirmDialog;
import helper.HelperApp;

/**
 * The order's last step (Wizard_order_4_fin): 0 and 1 open the company and final address
 * spinners from their labels, 2 explains the item count, 3 sends the order after checking the
 * fields the user's p_pedidos_pedidossolicitar marks required ("2" at 0 delivery address,
 * 1 sale condition, 2 company, 3 delivery date), 4 picks the delivery date.
 */
public final class WizardActionListener implements View.OnClickListener {
    public final Wizard_order_4_fin wizard;
    public final int action;

    public WizardActionListener(Wizard_order_4_fin wizard, int action) {
        this.wizard = wizard;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        final Wizard_order_4_fin w = wizard;
        switch (action) {
            case 0:
                w.companySpinner.performClick();
                break;
            case 1:
                w.finalAddressSpinner.performClick();
                break;
            case 2:
                HelperApp.showMessage(w, "Cantidad de items (sku) distintos que forman parte del pedido");
                break;
            case 3:
                String required = w.user.getPermisos().p_pedidos_pedidossolicitar;
                String missing = null;
                if (isRequired(required, 2) && w.companySpinner.getSelectedItemPosition() <= 0) {
                    missing = "Debe seleccionar una empresa.";
                } else if (isRequired(required, 0) && w.deliveryAddressSpinner.getSelectedItemPosition() <= 0) {
                    missing = "Debe seleccionar un domicilio de entrega.";
                } else if (isRequired(required, 1) && w.conditionSpinner.getSelectedItemPosition() <= 0) {
                    missing = "Debe seleccionar una condición de venta.";
                } else if (isRequired(required, 3) && w.dateEdit.getText().length() == 0) {
                    missing = "Debe ingresar una fecha de entrega válida.";
                }
                if (missing != null) {
                    Toast.makeText(w, missing, Toast.LENGTH_LONG).show();
                    break;
                }
                w.saveOrder();
                w.sendButton.setEnabled(false);
                w.sendButton.setClickable(false);
                w.sendButton.startLoading();
                // Send now, or keep it on the device to print from the server later.
                SendConfirmDialog dialog = new SendConfirmDialog(w, w.order, w.user, w.sendButton, "", true);
                dialog.callback = new ActionCallbacks() {
                    @Override
                    public void onFirstAction() {
                        w.sendOrder("", 0, false);
                    }

                    @Override
                    public void onSecondAction() {
                        w.sendOrder("", 0, true);
                    }
                };
                dialog.show();
                break;
            default:
                Bundle args = new Bundle();
                args.putBoolean("date", true);
                args.putBoolean("validate", true);
                args.putBoolean("anterior", true);
                DateTimePickerFragment picker = new DateTimePickerFragment();
                picker.setArguments(args);
                picker.show(w.getFragmentManager(), "Fecha de Entrega");
                break;
        }
    }

    private static boolean isRequired(String flags, int index) {
        return flags != null && flags.length() > index && flags.charAt(index) == '2';
    }
}
