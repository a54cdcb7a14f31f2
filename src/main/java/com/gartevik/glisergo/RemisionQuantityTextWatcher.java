package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import adaptadores.UiHelpers;
import helper.HelperApp;

import modelos.ProductMinModel;

/**
 * {@link TextWatcher} for the first discount field of
 * {@link Wizard_order_3_det_remision}.
 *
 * <p>On each text change it:
 * <ul>
 *   <li>limits the decimals of the "Desc 1" field while the user types and caps it at 100,
 *   <li>if the discount exceeds 99.99 clears and disables the other discount fields
 *       (showing the "REGALO" message for duplicated products), or
 *   <li>otherwise forwards the values to the discount helper,
 *   <li>then recalculates the final price when the quantity field has a value.
 * </ul>
 */
public final class RemisionQuantityTextWatcher implements TextWatcher {
    public final Wizard_order_3_det_remision remisionWizard;
    /**
     * When true, messageView shows the duplicate-product text, with "REGALO" added once Desc 1 is
     * above 99.99.
     */
    public final boolean showDuplicate;
    public final TextView messageView;
    public final ProductMinModel product;
    public final View rootView;

    public RemisionQuantityTextWatcher(final Wizard_order_3_det_remision wizard,
                                       final boolean showDuplicate,
                                       final TextView messageView,
                                       final ProductMinModel product,
                                       final View rootView) {
        this.remisionWizard = wizard;
        this.showDuplicate = showDuplicate;
        this.messageView = messageView;
        this.product = product;
        this.rootView = rootView;
    }

    /** {@inheritDoc} */
    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int count,
                              final int after) {
    }

    /** {@inheritDoc} */
    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count,
                                  final int after) {
    }

    /** {@inheritDoc} */
    @Override
    public void afterTextChanged(final Editable editable) {
        final Wizard_order_3_det_remision wizard = this.remisionWizard;
        final String dtovalor;
        // Decimal limiting and the discount checks run only for non-empty input. The final price
        // below is recalculated even after the field is cleared.
        if (editable.length() > 0) {

            // The value is read from dto1Input rather than from editable; charFromEnd receives
            // both.
            dtovalor = wizard.dto1Input.getText().toString();

            // dto1FieldIndex follows the same scheme as the bonus field. It resets to 0 on a
            // trailing '.', which also lifts an earlier LengthFilter (the field has no filter of
            // its own), and increments while the text holds a dot. At 2, a LengthFilter fixes
            // the current length so no more digits fit.
            if (UiHelpers.charFromEditableEnd(editable, 1, dtovalor) == '.') {
                wizard.dto1FieldIndex = 0;
                wizard.dto1Input.setFilters(new InputFilter[0]);
            }
            if (wizard.dto1FieldIndex >= 0 && dtovalor.contains(".")) {
                if (wizard.dto1FieldIndex == 2) {
                    final InputFilter[] fArray2 = new InputFilter[1];
                    fArray2[0] = new InputFilter.LengthFilter(editable.length());
                    wizard.dto1Input.setFilters(fArray2);
                }
                wizard.dto1FieldIndex++;
            }
            String dto1s = wizard.dto1Input.getText().toString();
            if (".".equals(dto1s)) {
                dto1s = "0";
            }
            // Above 100 the text is trimmed and read again, so the 99.99 check below sees the
            // shortened value.
            if (Double.parseDouble(dto1s) > 100) {
                AppUtils.setTextTrimmed(wizard.dto1Input, 1, dto1s, 0);
                wizard.dto1Input.selectAll();
                dto1s = wizard.dto1Input.getText().toString();
            }
            // Above 99.99 counts as a full discount: discounts 2 to 5 are zeroed and disabled.
            // Nothing in this branch re-enables them; the other branch hands the fields to
            // configureDiscountFields instead.
            if (Double.parseDouble(dto1s) > 99.99) {
                wizard.dto2Input.setText(String.valueOf(0));
                wizard.dto3Input.setText(String.valueOf(0));
                wizard.dto4Input.setText("0");
                wizard.dto5Input.setText("0");
                wizard.dto2Input.setEnabled(false);
                wizard.dto3Input.setEnabled(false);
                wizard.dto4Input.setEnabled(false);
                wizard.dto5Input.setEnabled(false);
                if (this.showDuplicate) {
                    this.messageView.setText("Producto Duplicado | REGALO");
                }
            } else {
                HelperApp.configureDiscountFields(wizard.user.getPermisos().p_pedidos_descuento, wizard.user.getPermisos().descuento2, wizard.user.getPermisos().descuento3, wizard.user.getPermisos().descuento4, wizard.user.getPermisos().descuento5, wizard.dto1Input, wizard.dto2Input, wizard.dto3Input, wizard.dto4Input, wizard.dto5Input);
                if (this.showDuplicate) {
                    this.messageView.setText("Producto Duplicado");
                }
            }
        }
        // The price is recalculated only when the quantity field has a value. It uses all five
        // discount inputs as they stand after the adjustments above.
        if (HelperApp.hasValue(wizard.quantityInput)) {
            HelperApp.updateFinalPrice(remisionWizard, this.product, remisionWizard.client, remisionWizard.companyId, (TextView) this.rootView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(wizard.quantityInput), wizard.bonusPercent, wizard.dto1Input, wizard.dto2Input, wizard.dto3Input, wizard.dto4Input, wizard.dto5Input);
        }
    }
}
