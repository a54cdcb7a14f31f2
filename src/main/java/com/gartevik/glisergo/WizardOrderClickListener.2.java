/*
 * Click handler for the order-finish step, switched on option. Options 0 and 1 open the company
 * and final-address spinners, 2 explains the distinct-items count, and 3 validates the order and
 * opens the send confirmation; any other value opens a delivery-date picker. Validation reads
 * addressRequiredFlags as per-position codes, where '2' marks a required choice. A '1' at
 * positions 6 or 8 rejects the key-"0" address when nothing is saved. The first failing check
 * shows a toast and stops, and only a full pass shows SendConfirmDialog and puts the send button
 * into its waiting state.
 */
package com.gartevik.glisergo;

import adaptadores.AdapterUtils;
import adaptadores.OptionSpinnerAdapter;
import adaptadores.UiUtils;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import dialogs.DateTimePickerFragment;
import dialogs.SendConfirmDialog;

import helper.AppDatabase;
import helper.HelperApp;

import org.json.JSONException;

public final class WizardOrderClickListener implements View.OnClickListener {
    public final int option;
    public final Wizard_order_4_fin wizard;

    @Override
    public final void onClick(View v) {
        int optionId = this.option;
        Wizard_order_4_fin activity = this.wizard;
        switch (optionId) {
            case 0:
                // Options 0 and 1 only forward the click, so the spinner opens as if it were
                // tapped directly.
                activity.companySpinner.performClick();
                return;
            case 1:
                activity.finalAddressSpinner.performClick();
                return;
            case 2:
                String str = Wizard_order_4_fin.currentActivityName;
                activity.getClass();
                HelperApp.showMessage(activity, "Cantidad de items (sku) distintos que forman parte del pedido");
                return;
            case 3:
                String str2 = Wizard_order_4_fin.currentActivityName;
                // The string "input_method" is the value of Context.INPUT_METHOD_SERVICE; hiding
                // needs a focused view's window token, so nothing is hidden when no view has
                // focus.
                InputMethodManager inputManager = (InputMethodManager) activity.getApplicationContext()
                        .getSystemService("input_method");
                View view = activity.getCurrentFocus();
                if (view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // set once the validation passes and the confirmation dialog is shown
                boolean isValid = false;
                // Positions 0 to 3 are read with no length guard, while positions 4 to 8 are read
                // only when the string is long enough. Each check also needs the spinner to be
                // left at index 0. Checks run in this order, not in flag-position order, and the
                // first failing check decides the toast.
                if (UiUtils.charEquals(activity.addressRequiredFlags, 2, "2") && activity.companySpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(activity, "Debe seleccionar una empresa.", Toast.LENGTH_LONG).show();
                } else if (UiUtils.charEquals(activity.addressRequiredFlags, 0, "2") && activity.deliveryAddressSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(activity, "Debe seleccionar un domicilio de entrega.", Toast.LENGTH_LONG).show();
                } else if (activity.addressRequiredFlags.length() > 7 && UiUtils.charEquals(activity.addressRequiredFlags, 7, "2") && activity.finalAddressSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(activity, "Debe seleccionar un domicilio final.", Toast.LENGTH_LONG).show();
                } else if (UiUtils.charEquals(activity.addressRequiredFlags, 1, "2") && activity.conditionSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(activity, "Debe seleccionar una condici\u00f3n de venta.", Toast.LENGTH_LONG).show();
                } else if (UiUtils.charEquals(activity.addressRequiredFlags, 3, "2") && (activity.dateEdit.getText().length() == 0 || (activity.dateEdit.getText().length() != 10 || !activity.dateEdit.getText().toString().matches("^[0-9]{2}-[0-9]{2}-[0-9]{4}")))) {
                    Toast.makeText(activity, "Debe ingresar una fecha de entraga v\u00E1lida.", Toast.LENGTH_LONG).show();
                } else if (activity.addressRequiredFlags.length() > 4 && UiUtils.charEquals(activity.addressRequiredFlags, 4, "2") && activity.carrierSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(activity, "Debe seleccionar un transportista.", Toast.LENGTH_LONG).show();
                } else if (activity.addressRequiredFlags.length() > 5 && UiUtils.charEquals(activity.addressRequiredFlags, 5, "2") && AdapterUtils.textEquals(activity.dynamicFieldEdit, "")) {
                    // The toast's label is the LABELINPUTPED config value for the user's company.
                    Toast.makeText(activity, "Debe ingresar " + AppDatabase.getInstance(activity).getConfigValue("LABELINPUTPED", activity.user.getPermisos().codigoempresa) + ".", Toast.LENGTH_LONG).show();
                } else {
                    OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) activity.deliveryAddressSpinner.getAdapter();
                    // A null adapter skips this check. Otherwise flag '1' at position 6 rejects
                    // the delivery spinner's key-"0" entry unless savedDeliveryAddressJson is
                    // non-empty.
                    if (adapter != null && activity.savedDeliveryAddressJson.equals("") && adapter.getKey(activity.deliveryAddressSpinner.getSelectedItemPosition()).equals("0") && activity.addressRequiredFlags.length() > 6 && UiUtils.charEquals(activity.addressRequiredFlags, 6, "1")) {
                        Toast.makeText(activity, "Debe cargar un nuevo domicilio o elegir otro de la lista.", Toast.LENGTH_LONG).show();
                    } else {
                        OptionSpinnerAdapter adapter2 = (OptionSpinnerAdapter) activity.finalAddressSpinner.getAdapter();
                        // The final address follows the same rule, driven by position 8 and
                        // savedFinalAddressJson.
                        if (adapter2 != null && activity.savedFinalAddressJson.equals("") && adapter2.getKey(activity.finalAddressSpinner.getSelectedItemPosition()).equals("0") && activity.addressRequiredFlags.length() > 8 && UiUtils.charEquals(activity.addressRequiredFlags, 8, "1")) {
                            Toast.makeText(activity, "Debe cargar un nuevo domicilio o elegir otro de la lista.", Toast.LENGTH_LONG).show();
                        } else {
                            Object[] validateFields = new Object[2];
                            String message = "";
                            boolean hasError = false;
                            // Each field is checked against the dynamicFieldsJson entry whose key
                            // matches its tag, so an empty field fails only if its own entry is
                            // required. The break only leaves the inner loop, so the message names
                            // the last failing field. An entry without key or v_required is logged
                            // and skipped.
                            for (EditText field : activity.customEditTexts) {
                                String str3 = field.getTag().toString();
                                for (int i = 0; i < activity.dynamicFieldsJson.length(); i++) {
                                    try {
                                        if (activity.dynamicFieldsJson.getJSONObject(i).getString("key").equals(str3) && activity.dynamicFieldsJson.getJSONObject(i).getBoolean("v_required") && field.getText().toString().length() == 0) {
                                            message = "El campo " + str3 + " es obligatorio.";
                                            hasError = true;
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Spinners are checked only when no text field failed, so a text-field
                            // message wins; a spinner counts as empty at position 0, and the
                            // message again names the last failing one.
                            if (!hasError) {
                                for (Spinner next : activity.customSpinners) {
                                    String str3 = next.getTag().toString();
                                    for (int i = 0; i < activity.dynamicFieldsJson.length(); i++) {
                                        try {
                                            if (activity.dynamicFieldsJson.getJSONObject(i).getString("key").equals(str3) && activity.dynamicFieldsJson.getJSONObject(i).getBoolean("v_required") && next.getSelectedItemPosition() == 0) {
                                                message = "El campo " + str3 + " es obligatorio.";
                                                hasError = true;
                                                break;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // validateFields holds the boolean result at index 0 and the message
                            // at index 1, which the toast reads back.
                            Boolean error = hasError;
                            validateFields[0] = error;
                            validateFields[1] = message;
                            if (error) {
                                Toast.makeText(activity, (String) validateFields[1], Toast.LENGTH_LONG).show();
                            } else {
                                // The dialog receives the order, the user and the send button, and
                                // its callback is an OrderFinishCallback on this activity.
                                SendConfirmDialog myFragment = new SendConfirmDialog(activity, activity.order, activity.user, activity.sendButton, "", true);
                                myFragment.callback = new OrderFinishCallback(activity);
                                myFragment.show();
                                isValid = true;
                            }
                        }
                    }
                }
                // The send button is disabled and g() is called on it only after the dialog is
                // shown; every failing path leaves the button as it was.
                if (isValid) {
                    activity.sendButton.setEnabled(false);
                    activity.sendButton.setClickable(false);
                    activity.sendButton.g();
                }
                return;
            default:
                String str5 = Wizard_order_4_fin.currentActivityName;
                activity.getClass();
                // The picker gets "date", "validate" and "anterior" all set to true, and it is
                // shown through the platform fragment manager under the tag "Fecha de Entrega".
                Bundle params = new Bundle();
                params.putBoolean("date", true);
                params.putBoolean("validate", true);
                params.putBoolean("anterior", true);
                DateTimePickerFragment myFragment2 = new DateTimePickerFragment();
                myFragment2.setArguments(params);
                myFragment2.show(activity.getFragmentManager(), "Fecha de Entrega");
                return;
        }
    }

    public WizardOrderClickListener(Wizard_order_4_fin wizard_order_4_fin, int i) {
        this.option = i;
        this.wizard = wizard_order_4_fin;
    }
}
