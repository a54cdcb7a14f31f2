/*
 * Watches editText on the Wizard_presupuesto_3_det budget detail screen. Each change keeps at most
 * two decimals and caps the value at 100. Above 99.99 it locks editText2 to editText5; otherwise
 * it rebuilds the activity's discountSummary. It then marks the field with that summary and, when
 * quantityInput has a value, recomputes the final price in tvPrecioFinal. The decimal counter
 * editTextDecimals lives on the activity.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

import modelos.ProductMinModel;

public final class PresupuestoQuantityWatcher implements TextWatcher {
    public final Wizard_presupuesto_3_det activity;
    public final boolean isDuplicate;
    /**
     * Always -1 from the constructor, so the duplicate labels depend only on isDuplicate.
     */
    public final int mode;
    public final TextView messageView;
    public final Context context;
    public final ProductMinModel product;
    public final View rootView;

    @Override
    public final void afterTextChanged(Editable editable) {
        // Empty text skips the validation block, but the final price update below still runs.
        if (editable.length() > 0) {
            Wizard_presupuesto_3_det activity = this.activity;
            String priceText = activity.editText.getText().toString();
            char lastTypedChar = UiHelpers.charFromEditableEnd(editable, 1, priceText);
            // A typed dot restarts decimal counting at 0 and installs a DecimalInputFilter in
            // place of any length limit.
            if (lastTypedChar == '.') {
                activity.editTextDecimals = 0;
                activity.editText.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            // Each change while a dot is present adds one to the counter, and at 2 the length is
            // frozen. Trace: "12." gives 1 and "12.3" gives 2. "12.34" then sees 2, locks the
            // length at 5 and leaves 3.
            if (activity.editTextDecimals >= 0 &&
                    priceText.contains(".")) {
                if (activity.editTextDecimals == 2) {
                    InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(editable.length())};
                    activity.editText.setFilters(filters);
                }
                activity.editTextDecimals++;
            }
            priceText = activity.editText.getText().toString();

            double amountValue;
            // A lone dot is cleared from the field and valued as 0.
            if (priceText.equals(".")) {
                activity.editText.setText("");
                priceText = "0";
            }
            amountValue = HelperApp.parseDouble(priceText, true);
            // Values over 100 are trimmed by setTextTrimmed and selected for overwrite. They are
            // then re-read so the checks below use the trimmed text.
            if (amountValue > 100.0D) {
                AppUtils.setTextTrimmed(activity.editText, 1, priceText, 0);
                activity.editText.selectAll();
                priceText = activity.editText.getText().toString();
                amountValue = HelperApp.parseDouble(priceText, true);
            }
            int modo = this.mode;
            TextView duplicateLabel = this.messageView;
            boolean isDuplicate = this.isDuplicate;
            // Above 99.99 editText2 to editText5 are zeroed and disabled.
            if (amountValue > 99.99D) {
                activity.editText2.setText(String.valueOf(0));
                activity.editText3.setText(String.valueOf(0));
                activity.editText4.setText(String.valueOf(0));
                activity.editText5.setText(String.valueOf(0));
                activity.editText2.setEnabled(false);
                activity.editText3.setEnabled(false);
                activity.editText4.setEnabled(false);
                activity.editText5.setEnabled(false);
                // A duplicate product at 100 gets the gift label; at 50 it gets the plain
                // duplicate label.
                if (isDuplicate || modo == 1) {
                    duplicateLabel.setText("Producto Duplicado | REGALO");
                }
            } else {
                // discountSummary is recomputed only while the discounts stay enabled. Above 99.99
                // the previous code is kept.
                activity.discountSummary = HelperApp.buildDiscountKey(activity.user, activity.quantityInput, activity.editText, activity.editText2, activity.editText3, activity.editText4, activity.editText5);
                if (isDuplicate || modo == 1) {
                    duplicateLabel.setText("Producto Duplicado");
                }
            }

            // This field is marked with extra value "1", as quantityInput uses "0".
            String discountCode = activity.discountSummary;
            String datoextra7 = "1";
            HelperApp.markDiscountField(activity.editText, discountCode, datoextra7);
        }

        // The price uses the number parsed from quantityInput, the bonus values and all five
        // discount fields.
        if (HelperApp.hasValue(activity.quantityInput)) {
            HelperApp.updateFinalPrice(context, product, activity.client, activity.bonusCode, (TextView) rootView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(activity.quantityInput), activity.bonusAmount001, activity.editText, activity.editText2, activity.editText3, activity.editText4, activity.editText5);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The context argument is the same activity, kept as a plain Context for the price update.
     */
    public PresupuestoQuantityWatcher(Wizard_presupuesto_3_det wizardPresupuesto3Det, boolean duplicate, TextView textView, Wizard_presupuesto_3_det context, ProductMinModel ithProduct, View rootView) {
        activity = wizardPresupuesto3Det;
        isDuplicate = duplicate;
        mode = -1;
        messageView = textView;
        this.context = context;
        product = ithProduct;
        this.rootView = rootView;
    }
}
