package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

/**
 * Watches the quantity field of the return screen. It limits decimals, caps the value at 100 and
 * locks the four discount fields once the value exceeds 99.99.
 */
public final class ReturnQuantityWatcher implements TextWatcher {
    public final Wizard_order_2_pro_p1_devolucion activity;
    public final boolean isDuplicate;
    public final int mode;
    public final TextView messageView;

    @Override
    public final void afterTextChanged(Editable editable) {
        // A cleared field skips every check, so empty text never reaches Double.parseDouble.
        if (editable.length() > 0) {
            Wizard_order_2_pro_p1_devolucion activity = this.activity;
            String priceText = activity.quantityEdit.getText().toString();
            char lastTypedChar = UiHelpers.charFromEditableEnd(editable, 1, priceText);
            // Typing a dot restarts the decimal counter at 0.
            if (lastTypedChar == '.') {
                activity.decimalCount = 0;
            }
            // The counter rises once per change after the dot. At 2, the length filter freezes the
            // current length. For example, "12.34" caps the field at 5 characters.
            if (activity.decimalCount >= 0 &&
                    priceText.contains(".")) {
                if (activity.decimalCount == 2) {
                    InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(editable.length())};
                    activity.quantityEdit.setFilters(filters);
                }
                activity.decimalCount++;
            }
            priceText = activity.quantityEdit.getText().toString();
            double amountValue = Double.parseDouble(priceText);
            // Values over 100 are trimmed and read again, so the check below sees the trimmed
            // value.
            if (amountValue > 100.0D) {
                AppUtils.setTextTrimmed(activity.quantityEdit, 1, priceText, 0);
                activity.quantityEdit.selectAll();
                priceText = activity.quantityEdit.getText().toString();
                amountValue = Double.parseDouble(priceText);
            }
            int modo = this.mode;
            TextView duplicateLabel = this.messageView;
            boolean isDuplicate = this.isDuplicate;
            // Above 99.99 the discounts are zeroed and disabled, and a duplicate line gets the
            // REGALO suffix.
            if (amountValue > 99.99D) {
                activity.discount1Edit.setText(String.valueOf(0));
                activity.discount2Edit.setText(String.valueOf(0));
                activity.discount3Edit.setText(String.valueOf(0));
                activity.discount4Edit.setText(String.valueOf(0));
                activity.discount1Edit.setEnabled(false);
                activity.discount2Edit.setEnabled(false);
                activity.discount3Edit.setEnabled(false);
                activity.discount4Edit.setEnabled(false);
                // The constructor always sets mode to -1, so only isDuplicate decides the label.
                if (isDuplicate || modo == 1) {
                    duplicateLabel.setText("Producto Duplicado | REGALO");
                }
            } else {
                // Configured discounts are read through the static user of the activity class, not
                // the instance.
                String descuento1 = Wizard_order_2_pro_p1_devolucion.user.getConfig().p_pedidos_descuento;
                String descuento2 = Wizard_order_2_pro_p1_devolucion.user.getConfig().descuento2;
                String descuento3 = Wizard_order_2_pro_p1_devolucion.user.getConfig().descuento3;
                String descuento4 = Wizard_order_2_pro_p1_devolucion.user.getConfig().descuento4;
                String descuento5 = Wizard_order_2_pro_p1_devolucion.user.getConfig().descuento5;
                HelperApp.updateDiscountFields(descuento1, descuento2, descuento3, descuento4, descuento5, activity.discount1Edit, activity.discount2Edit, activity.quantityEdit, activity.discount3Edit, activity.discount4Edit);
                if (isDuplicate || modo == 1) {
                    duplicateLabel.setText("Producto Duplicado");
                }
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int j, int k) {

    }

    public ReturnQuantityWatcher(Wizard_order_2_pro_p1_devolucion wizardOrder2Pro, boolean duplicate, TextView textView) {
        activity = wizardOrder2Pro;
        isDuplicate = duplicate;
        mode = -1;
        messageView = textView;
    }
}
