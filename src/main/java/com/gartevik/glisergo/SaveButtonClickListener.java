/*
 * Validates the quantity typed in the product edit dialog and saves the line or asks to confirm
 * changed discounts. When discountCode is "1", the quantity must be a whole multiple of the
 * matching product's unit or pack increment. Empty or negative quantities are rejected with an
 * error on the input and a toast. A quantity of zero, or one whose five discounts equal their
 * values when the dialog opened, is saved at once. Otherwise a yes/no dialog hands off to
 * ConfirmSaveListener or CancelSaveListener, which read the quantity back from the fragment's
 * quantityText.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import modelos.ProductModel;

/**
 * Set in SaveDialogShowListener.onShow in place of the default button handling, so the edit dialog
 * stays open when validation fails.
 */
public final class SaveButtonClickListener implements View.OnClickListener {
    public final SaveDialogShowListener showListener;

    public SaveButtonClickListener(final SaveDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public final void onClick(final View v) {

        // The entered quantity is stored in quantityText; ConfirmSaveListener reads it from there
        // later.
        showListener.fragment.quantityText = showListener.input.getText().toString();
        TextView tv1 = (TextView) (showListener.fragment.rootView.findViewById(R.id.card_number));
        // The product is matched by the identifier text shown in the fragment's root view.
        TextView tv2 = (TextView) (showListener.fragment.rootView.findViewById(R.id.identificador));

        boolean permitir = true;

        if(showListener.fragment.discountCode.equals("1")) {
            String identificador_temp = tv2.getText().toString();
            ProductModel producto;

            for (int j = 0; j < showListener.fragment.productAdapter.products.size(); j++) {
                producto = showListener.fragment.productAdapter.products.get(j);
                if (producto.getName() != null  && producto.getIdentificador() != null) {
                    if (producto.getIdentificador().equals(identificador_temp)) {

                        // Mode "1" checks against the product's incremento and mode "2" against
                        // its bulto; any other mode skips the check. For example, quantity 7 with
                        // increment 3 leaves 1, so it is rejected, while 6 passes. A parse failure
                        // is logged and the quantity is allowed.
                        switch (showListener.fragment.incrementMode) {
                            case "1":  //incremento unidad

                                try {
                                    if (Double.parseDouble(showListener.fragment.quantityText) % (Float.parseFloat(producto.incremento)) != 0) {
                                        permitir = false;
                                    }

                                } catch (Exception ex) {
                                    Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                                }

                                break;
                            case "2": //incremento bulto
                                try {
                                    if (Double.parseDouble(showListener.fragment.quantityText) % (Double.parseDouble(producto.getBulto())) != 0) {
                                        permitir = false;
                                    }
                                } catch (Exception ex) {
                                    Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                                }

                                break;

                        }
                        // Only the first product whose identifier matches is checked.
                        break;
                    }
                }
            }
        }

        boolean invalido = false;
        if(!permitir){
            showListener.input.setError("Debe ingresar una cantidad válida");
            showListener.input.requestFocus();
            invalido = true;
        }else if(showListener.fragment.quantityText.isEmpty() || Double.parseDouble(showListener.fragment.quantityText) < 0 ){
            showListener.input.setError("Debe ingresar una cantidad válida");
            showListener.input.requestFocus();
            invalido = true;
        }

        if(!invalido) {
        try{

        // A quantity of zero skips the discount comparison. It saves directly with the current
        // discount field texts.
        if(Double.parseDouble(showListener.fragment.quantityText) != 0) {
                // Only when all five discounts still equal their values at dialog open is the line
                // saved without asking. Compared by value: the quantity watcher rewrites the
                // fields ("0.0" becomes "0").
                if(helper.HelperApp.parseDouble(showListener.discount1, true) == helper.HelperApp.parseDouble(showListener.fragment.discount1Input, true) &&
                        helper.HelperApp.parseDouble(showListener.discount2, true) == helper.HelperApp.parseDouble(showListener.fragment.discount2Input, true) &&
                        helper.HelperApp.parseDouble(showListener.discount3, true) == helper.HelperApp.parseDouble(showListener.fragment.discount3Input, true) &&
                        helper.HelperApp.parseDouble(showListener.discount4, true) == helper.HelperApp.parseDouble(showListener.fragment.discount4Input, true) &&
                        helper.HelperApp.parseDouble(showListener.discount5, true) == helper.HelperApp.parseDouble(showListener.fragment.discount5Input, true)){
                            // With no change, the saved texts are those captured when the dialog
                            // opened, not the rewritten field texts.
                            String discount1Text = showListener.discount1;
                            String discount2Text = showListener.discount2;
                            String discount3Text = showListener.discount3;
                            String discount4Text = showListener.discount4;
                            String discount5Text = showListener.discount5;

                    showListener.fragment.updateProductLine(showListener.lineIndex, showListener.fragment.quantityText,
                            discount1Text,
                            discount2Text,
                            discount3Text,
                            discount4Text,
                            discount5Text);
                    SaveButtonClickListener.this.showListener.fragment.activeDialog.dismiss();
                    SaveButtonClickListener.this.showListener.fragment.setSoftInputModes();
                    if (SaveButtonClickListener.this.showListener.fragment.barcodeScanning) {
                        SaveButtonClickListener.this.showListener.fragment.openBarcodeScanner();
                    }
                }else{

                    // The edit dialog stays open behind this confirmation until
                    // ConfirmSaveListener or CancelSaveListener closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(showListener.fragment);
                    builder.setMessage("¿Confirma los nuevos descuentos establecidos?");
                    builder.setPositiveButton("SI", new ConfirmSaveListener(this));
                    builder.setNegativeButton("No", new CancelSaveListener(this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }else{
                    SaveButtonClickListener.this.showListener.fragment.updateProductLine(showListener.lineIndex, showListener.fragment.quantityText,
                            showListener.fragment.discount1Input.getText().toString(),
                            showListener.fragment.discount2Input.getText().toString(),
                            showListener.fragment.discount3Input.getText().toString(),
                            showListener.fragment.discount4Input.getText().toString(),
                            showListener.fragment.discount5Input.getText().toString());
                    SaveButtonClickListener.this.showListener.fragment.activeDialog.dismiss();
                    SaveButtonClickListener.this.showListener.fragment.setSoftInputModes();
                    if (SaveButtonClickListener.this.showListener.fragment.barcodeScanning) {
                        SaveButtonClickListener.this.showListener.fragment.openBarcodeScanner();
                    }
            }

        }catch (Exception es){
            // Any exception in the save path is only logged; no toast is shown for it.
            Log.e("Wizard2","No se pudo convertir a entero");
        }
        }

        // The toast appears only for the validation failures above.
        if(invalido){
            Toast.makeText(showListener.fragment,"Verifique los datos ingresados", Toast.LENGTH_LONG).show();
        }


    }
}
