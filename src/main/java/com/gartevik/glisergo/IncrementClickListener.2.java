package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

import adaptadores.AdapterUtils;

/**
 * The field must hold a whole number. Empty text counts as 0.
 */
public final class IncrementClickListener implements View.OnClickListener {
    public final EditText quantityField;
    public final String step;

    public IncrementClickListener(final EditText quantityField, final String step) {
        this.quantityField = quantityField;
        this.step = step;
    }

    @Override
    public final void onClick(final View v) {
        final EditText quantityField = this.quantityField;
        final String step = this.step;
        if(AdapterUtils.textEquals(quantityField, "")){
            quantityField.setText(String.valueOf(0));
        }
        final int value = Integer.parseInt(quantityField.getText().toString());
        final int newValue;
        //#Sin incremento definido se suma una unidad, si no se suma el incremento
        if(step.equals("")){
            newValue = value + 1;
        }
        else{
            newValue = value + (int) Integer.parseInt(step);
        }
         //#Una vez que el usuario da click al boton más, aumentará la cantidad
        quantityField.setText(String.valueOf(newValue));
    }
}
