package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import adaptadores.UiHelpers;

/**
 * Mode 0 handles the first and mode 1 the third discount field of Wizard_order_2_pro; any other
 * mode expects ClienteEreciboMediopagoDescuento. A target of another type throws
 * ClassCastException.
 */
public final class KeyBackspaceListener implements View.OnKeyListener {
    private final int mode;
    private final AppCompatActivity target;

    public KeyBackspaceListener(AppCompatActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Every branch returns false, so the key still reaches the field and the deletion happens
        // after this code runs.
        switch (mode) {
            //wizard order 2 pro
            case 0: {
                Wizard_order_2_pro context = (Wizard_order_2_pro) target;
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    //se pulsó backspace
                    if (!UiHelpers.isTextEmpty(context.discountInput1)) { //si el texto no está vacío
                        //si el caracter a eliminar es una coma entonces desbloquear
                        context.currentPage2--;
                        // Replaces all input filters with a single length limit taken from
                        // getMaxEms, dropping any other filter set earlier.
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(context.discountInput1.getMaxEms());
                        context.discountInput1.setFilters(FilterArray);
                        // The text is read before the deletion is applied, so this checks the
                        // content as it was before the backspace.
                        if (UiHelpers.charFromStringEnd(context.discountInput1.getText().toString(), 1) == '.') {
                            context.currentPage2 = 1;
                        }
                    }
                } else {
                    int categoryId = Wizard_order_2_pro.categoryId;
                }
                return false;
            }
            case 1: {
                //wizard order 2 pro
                Wizard_order_2_pro context = (Wizard_order_2_pro) target;
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    //se pulsó backspace
                    if (!UiHelpers.isTextEmpty(context.discountInput3)) { //si el texto no está vacío
                        //si el caracter a eliminar es una coma entonces desbloquear
                        context.tabIndex--;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(context.discountInput3.getMaxEms());
                        context.discountInput3.setFilters(FilterArray);
                        if (UiHelpers.charFromStringEnd(context.discountInput3.getText().toString(), 1) == '.') {
                            context.tabIndex = 1;
                        }
                    }
                } else {
                    int categoryId = Wizard_order_2_pro.categoryId;
                }
                return false;
            }
            default: {
                ClienteEreciboMediopagoDescuento context = (ClienteEreciboMediopagoDescuento) target;
                String currentQuantity = context.etDescuento.getText().toString();
                // The empty check keeps charAt below from receiving an index of -1.
                if (keyCode == KeyEvent.KEYCODE_DEL && !currentQuantity.isEmpty()) {
                    //se pulsó backspace
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(context.etDescuento.getMaxEms());
                    context.etDescuento.setFilters(FilterArray);

                    char lastCharacter = currentQuantity.charAt(currentQuantity.length() - 1);
                }
                return false;
            }
        }
    }
}
