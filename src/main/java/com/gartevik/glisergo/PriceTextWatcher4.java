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

/**
 * Enforces two decimals on the percent field, caps it at 100 and treats values above 99.99 as a
 * gift.
 */
public final class PriceTextWatcher4 implements TextWatcher {
    public final Wizard_presupuesto_3_det screen;
    public final boolean isDuplicate;
    public final int source;
    public final TextView messageView;
    public final Context context;
    public final ProductMinModel product;
    public final View rootView;

    public PriceTextWatcher4(Wizard_presupuesto_3_det screen,boolean isDuplicate,TextView messageView, Wizard_presupuesto_3_det context, ProductMinModel product, View rootView) {
        this.screen = screen;
        this.isDuplicate = isDuplicate;
        // source is always -1, so only isDuplicate decides whether the duplicate message is shown.
        this.source = -1;
        this.messageView = messageView;
        this.context = context;
        this.product = product;
        this.rootView = rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // ensure that only 2 d.p.'s are allowed for the percentage
        if (s.length() > 0) {
            String cantidadM = screen.editText5.getText().toString();
            char espacio = UiHelpers.charFromEditableEnd(s, 1, cantidadM);
            // a trailing decimal point restarts the decimal counter
            if (espacio == '.') {
                screen.lineCount = 0;
                screen.editText5.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            // if counter is 0 or bigger, we can limit the number of digits after the dp
            if (screen.lineCount >= 0) {
                if (cantidadM.contains(".")) {
                    // with 2 dp's typed, limit the input to its current length
                    if (screen.lineCount == 2) {
                        InputFilter[] fArray = new InputFilter[1];
                        fArray[0] = new InputFilter.LengthFilter(s.length());
                        screen.editText5.setFilters(fArray);
                    }
                    // A negative counter skips the whole limit, so decimals are only tracked once
                    // a '.' has been typed.
                    screen.lineCount++;
                }
            }
            // if the text is just the "." then clear it and treat the value as 0
            String rawPrecioCaja = screen.editText5.getText().toString();
            if (rawPrecioCaja.equals(".")) {
                screen.editText5.setText("");
                rawPrecioCaja = "0";
            }
            // the value cannot be higher than 100
            if( HelperApp.parseDouble(rawPrecioCaja,true) > 100 ){
                AppUtils.setTextTrimmed(screen.editText5,1,rawPrecioCaja,0);
                screen.editText5.selectAll();
                // update variable
                rawPrecioCaja = screen.editText5.getText().toString();
            }
            double precioDouble = HelperApp.parseDouble(rawPrecioCaja,true);
            // when the value is higher than 99.99 the product is a gift
            if( precioDouble > 99.99 ) {
                // set all quantities to 0
                screen.editText.setText(String.valueOf(0));
                screen.editText2.setText(String.valueOf(0));
                screen.editText3.setText(String.valueOf(0));
                screen.editText4.setText(String.valueOf(0));
                // disable the quantity fields
                screen.editText.setEnabled(false);
                screen.editText2.setEnabled(false);
                screen.editText3.setEnabled(false);
                screen.editText4.setEnabled(false);
                if( isDuplicate || source == 1 ) { messageView.setText("Producto Duplicado | REGALO"); }
            } else {
                screen.discountSummary = HelperApp.buildDiscountKey(screen.user, screen.quantityInput, screen.editText, screen.editText2, screen.editText3, screen.editText4, screen.editText5);
                if( isDuplicate || source == 1 ) { messageView.setText("Producto Duplicado"); }
            }
            // Runs in both branches, so in gift mode the previous discountSummary is applied
            // unchanged.
            HelperApp.markDiscountField(screen.editText5, screen.discountSummary, "5");
        }
        // The final price is refreshed whenever the amount has a value, even when the percent text
        // is empty.
        if(HelperApp.hasValue(screen.quantityInput)){
            HelperApp.updateFinalPrice(context, product, screen.client, screen.bonusCode, rootView.findViewById(R.id.tvPrecioFinal),
                    AppUtils.parseDoubleText(screen.quantityInput),screen.bonusAmount001,screen.editText, screen.editText2, screen.editText3, screen.editText4, screen.editText5);
        }
    }
}
