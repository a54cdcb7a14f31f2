package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

import adaptadores.AdapterUtils;

//#Aquí es donde se obtienen los valores de la cantidad y el step de validación de decremento
public final class DecrementClickListener implements View.OnClickListener {
    /**
     * Field and step are fixed at construction; the step is parsed on every click, so a
     * non-numeric step throws then.
     */
    public final EditText quantityField;
    public final String step;

    public DecrementClickListener(final EditText quantityField, final String step) {
        this.quantityField = quantityField;
        this.step = step;
    }

    @Override
    public final void onClick(final View v) {
        final EditText quantityField = this.quantityField;
        final String step = this.step;

        // An empty field is first set to "0" so that parseInt sees a number.
        if(AdapterUtils.textEquals(quantityField, "")){
            quantityField.setText(String.valueOf(0));
        }

        final int value = Integer.parseInt(quantityField.getText().toString());
        //#validación de si está vacío cuando le dan al botón decrementador, coloca unidad
        final int newValue;
        if(step.equals("")){
            newValue = value - 1;
        }
        else{
            newValue = value - (int) Integer.parseInt(step);
        }

        // The result never goes below zero: value 5 with step "2" gives 3, value 1 with step "3"
        // gives 0.
        if (newValue > 0) {
            quantityField.setText(String.valueOf(newValue));
        } else {
            quantityField.setText(String.valueOf(0));
        }
    }
}
