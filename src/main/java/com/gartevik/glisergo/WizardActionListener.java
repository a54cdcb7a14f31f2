/*
 * Serves several views of Wizard_order_4_fin, which are told apart by the action code fixed at
 * construction. For sending, the checks run in a set order and stop at the first failure, which is
 * shown in a Toast. Only after all checks pass is the order saved, the send button locked, and
 * SendConfirmDialog opened; its two actions call sendOrder with false or true. The required and
 * "new address" rules are read one character per position from the permission string through
 * hasFlag.
 */
package com.gartevik.glisergo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import adaptadores.OptionSpinnerAdapter;
import dialogs.ActionCallbacks;
import dialogs.DateTimePickerFragment;
import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.HelperApp;

/**
 * The order's last step (Wizard_order_4_fin): 0 and 1 open the company and final address
 * spinners from their labels, 2 explains the item count, 3 sends the order after checking the
 * fields the user's p_pedidos_pedidossolicitar marks required ("2" at 0 delivery address,
 * 1 sale condition, 2 company, 3 delivery date, 4 carrier, 5 the LABELINPUTPED field, 7 final
 * address) and the company's required fields, 4 picks the delivery date.
 */
public final class WizardActionListener implements View.OnClickListener {
    public final Wizard_order_4_fin wizard;
    /**
     * Any value other than 0 to 3 falls to the default branch, the delivery-date picker.
     */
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
                // A null flag string, or one too short for a position, makes that position
                // optional, because hasFlag returns false.
                String required = w.user.getPermisos().p_pedidos_pedidossolicitar;
                String missing = null;
                // Position 0 of each spinner is treated as "nothing chosen", and -1 (no selection)
                // also fails the check. The checks run in this order, not in flag-index order.
                if (isRequired(required, 2) && w.companySpinner.getSelectedItemPosition() <= 0) {
                    missing = "Debe seleccionar una empresa.";
                } else if (isRequired(required, 0) && w.deliveryAddressSpinner.getSelectedItemPosition() <= 0) {
                    missing = "Debe seleccionar un domicilio de entrega.";
                } else if (isRequired(required, 7) && w.finalAddressSpinner.getSelectedItemPosition() <= 0) {
                    missing = "Debe seleccionar un domicilio final.";
                } else if (isRequired(required, 1) && w.conditionSpinner.getSelectedItemPosition() <= 0) {
                    missing = "Debe seleccionar una condición de venta.";
                } else if (isRequired(required, 3) && w.dateEdit.getText().length() != 10) {
                    missing = "Debe ingresar una fecha de entrega válida.";
                } else if (isRequired(required, 4) && w.carrierSpinner.getSelectedItemPosition() <= 0) {
                    missing = "Debe seleccionar un transportista.";
                } else if (isRequired(required, 5) && w.dynamicFieldEdit.getText().length() == 0) {
                    // The field's label comes from the company's LABELINPUTPED setting.
                    missing = "Debe ingresar " + AppDatabase.getInstance(w).getConfigValue("LABELINPUTPED", w.user.getPermisos().codigoempresa) + ".";
                } else if ((hasFlag(required, 6, '1') && isNewAddress(w.deliveryAddressSpinner, w.savedDeliveryAddressJson))
                        || (hasFlag(required, 8, '1') && isNewAddress(w.finalAddressSpinner, w.savedFinalAddressJson))) {
                    // "1" at 6 (delivery) or 8 (final): the "new address" entry needs the address loaded.
                    missing = "Debe cargar un nuevo domicilio o elegir otro de la lista.";
                } else {
                    // The company's own fields are checked only after every fixed check has
                    // passed.
                    missing = missingCustomField(w);
                }
                if (missing != null) {
                    Toast.makeText(w, missing, Toast.LENGTH_LONG).show();
                    break;
                }
                // The order is saved before the confirmation dialog appears. The button is locked
                // here, and nothing in this class unlocks it.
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
                // The three flags go to DateTimePickerFragment unchanged, and the picker is shown
                // with the activity's framework fragment manager.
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
        // The character '2' at a position marks that field as required.
        return hasFlag(flags, index, '2');
    }

    private static boolean hasFlag(String flags, int index, char flag) {
        // Example: with "2021", index 0 is required, index 1 is not, and index 5 is past the end,
        // so it returns false.
        return flags != null && flags.length() > index && flags.charAt(index) == flag;
    }

    /** The spinner shows the "new address" entry (key "0") and no new address was loaded. */
    private static boolean isNewAddress(android.widget.Spinner spinner, String savedJson) {
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) spinner.getAdapter();
        // The check only applies while no new address was stored: an empty saved JSON passes this
        // test, but a null one does not.
        return adapter != null && "".equals(savedJson) && "0".equals(adapter.getKey(spinner.getSelectedItemPosition()));
    }

    /** The message for the first company field (text, then list) left empty that its entry marks v_required, or null. */
    private static String missingCustomField(Wizard_order_4_fin w) {
        // Text fields come first, so when a text field and a spinner are both missing, the text
        // field's message wins.
        ArrayList<android.view.View> fields = new ArrayList<>(w.customEditTexts);
        fields.addAll(w.customSpinners);
        for (android.view.View field : fields) {
            // For a spinner, only position 0 counts as empty.
            boolean empty = field instanceof EditText ? ((EditText) field).getText().length() == 0
                    : ((android.widget.Spinner) field).getSelectedItemPosition() == 0;
            // Each field's tag must be set, because it is compared with each entry's "key". The
            // inner loop runs only for empty fields.
            for (int i = 0; empty && i < w.dynamicFieldsJson.length(); i++) {
                JSONObject entry = w.dynamicFieldsJson.optJSONObject(i);
                if (entry != null && field.getTag().equals(entry.optString("key")) && entry.optBoolean("v_required"))
                    return "El campo " + field.getTag() + " es obligatorio.";
            }
        }
        return null;
    }
}
