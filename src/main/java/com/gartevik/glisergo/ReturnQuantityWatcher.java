/*
 * Runs the class's rules on each change of dtoField3 in Wizard_order_2_pro_p1_devolucion. The
 * decimal counter lastIndex4 lives on the activity, so it carries over between calls. At 99.99 or
 * below, field setup goes to HelperApp.configureDiscountFields with the user's five discount
 * permissions.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

/**
 * Watches the third discount field (dtoField3) of the return screen. It limits decimals, caps the
 * value at 100 and locks the four other discount fields once the value exceeds 99.99.
 */
public final class ReturnQuantityWatcher implements TextWatcher {
    public final Wizard_order_2_pro_p1_devolucion activity;
    public final boolean isDuplicate;
    /**
     * Fixed at -1 by the constructor, so only isDuplicate selects the duplicate labels.
     */
    public final int mode;
    public final TextView messageView;

    @Override
    public final void afterTextChanged(Editable editable) {
        // Empty text skips everything, including the parse that would fail on it.
        if (editable.length() > 0) {
            Wizard_order_2_pro_p1_devolucion activity = this.activity;
            String priceText = activity.dtoField3.getText().toString();
            char lastTypedChar = UiHelpers.charFromEditableEnd(editable, 1, priceText);
            if (lastTypedChar == '.') {
                // Unlike the budget watcher, a typed dot only restarts the counter; no
                // DecimalInputFilter is installed.
                activity.lastIndex4 = 0;
            }
            // Counting runs only while lastIndex4 is non-negative and the text has a dot. Trace:
            // "7." sets 0, then 1. "7.5" makes 2. "7.55" sees 2, caps the length at 4 and leaves
            // 3, so a third decimal cannot be typed.
            if (activity.lastIndex4 >= 0 &&
                    priceText.contains(".")) {
                if (activity.lastIndex4 == 2) {
                    InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(editable.length())};
                    activity.dtoField3.setFilters(filters);
                }
                activity.lastIndex4++;
            }
            priceText = activity.dtoField3.getText().toString();
            // A lone dot returns early and stays in the field, because Double.parseDouble(".")
            // throws.
            if (".".equals(priceText)) {
                return;
            }
            // Any other text that is not a number throws NumberFormatException here.
            double amountValue = Double.parseDouble(priceText);
            // Values above 100 are trimmed by setTextTrimmed and re-parsed. 100 itself passes on
            // and locks the other four fields below.
            if (amountValue > 100.0D) {
                AppUtils.setTextTrimmed(activity.dtoField3, 1, priceText, 0);
                activity.dtoField3.selectAll();
                priceText = activity.dtoField3.getText().toString();
                amountValue = Double.parseDouble(priceText);
            }
            int modo = this.mode;
            TextView duplicateLabel = this.messageView;
            boolean isDuplicate = this.isDuplicate;
            if (amountValue > 99.99D) {
                activity.dtoField1.setText(String.valueOf(0));
                activity.dtoField2.setText(String.valueOf(0));
                activity.dtoField4.setText(String.valueOf(0));
                activity.dtoField5.setText(String.valueOf(0));
                activity.dtoField1.setEnabled(false);
                activity.dtoField2.setEnabled(false);
                activity.dtoField4.setEnabled(false);
                activity.dtoField5.setEnabled(false);
                if (isDuplicate || modo == 1) {
                    duplicateLabel.setText("Producto Duplicado | REGALO");
                }
            } else {
                // user is read statically from Wizard_order_2_pro_p1_devolucion. Its five
                // permission strings decide how configureDiscountFields sets up the five fields.
                String descuento1 = Wizard_order_2_pro_p1_devolucion.user.getPermisos().p_pedidos_descuento;
                String descuento2 = Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento2;
                String descuento3 = Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento3;
                String descuento4 = Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento4;
                String descuento5 = Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento5;
                HelperApp.configureDiscountFields(descuento1, descuento2, descuento3, descuento4, descuento5, activity.dtoField1, activity.dtoField2, activity.dtoField3, activity.dtoField4, activity.dtoField5);
                if (isDuplicate || modo == 1) {
                    duplicateLabel.setText("Producto Duplicado");
                }
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public ReturnQuantityWatcher(Wizard_order_2_pro_p1_devolucion wizardOrder2Pro, boolean duplicate, TextView textView) {
        activity = wizardOrder2Pro;
        isDuplicate = duplicate;
        mode = -1;
        messageView = textView;
    }
}
