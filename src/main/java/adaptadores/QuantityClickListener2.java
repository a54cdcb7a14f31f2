/*
 * Confirms a quantity entered in a dialog for a promotion product. It reloads the host's items,
 * then checks that the entry is a multiple of quantityText. A positive amount is rounded,
 * formatted and stored, the product is marked, the promotion is applied and the card is tinted.
 * Zero or less resets the product and reverts the promotion. Both of these paths close the dialog,
 * while an invalid entry keeps it open with an error on the field.
 */
package adaptadores;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.math.BigDecimal;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.ProductModel;

import viewholders.ProductDetailHolder;

public final class QuantityClickListener2 implements View.OnClickListener {
    public final PromoProductAdapter screen;
    /**
     * The required multiple as text; it must parse as a float.
     */
    public final String quantityText;
    public final EditText quantityField;
    public final ProductDetailHolder holder;
    public final ProductModel product;
    public final View tagView;
    public final AlertDialog dialog;

    @Override
    public final void onClick(final View view) {
        // Runs before any validation, so it happens even when the entry is rejected.
        screen.host.reloadItems();

        if (quantityText.length() <= 0) {
            quantityField.setError("Debe ingresar una cantidad válida.");
            quantityField.requestFocus();
            quantityField.selectAll();
            return;
        }


        // Parsed outside the try below, so a NumberFormatException here is not caught.
        float multiplo = Float.parseFloat(quantityText);
        // An empty field is read as -1. Any other text that is not a number shows the error on
        // the field.
        float cantidad;
        try {
            cantidad = UiHelpers.textEquals(quantityField, "") ? -1.0f : Float.parseFloat(quantityField.getText().toString());
        } catch (NumberFormatException e) {
            quantityField.setError("Debe ingresar una cantidad válida.");
            quantityField.requestFocus();
            quantityField.selectAll();
            return;
        }


        // Decimal remainder check: 6 with multiple 1.5 passes, 5 with multiple 2 fails. A zero
        // multiple yields NaN, which never equals 0, so every entry is rejected. An empty field
        // (-1) passes only with a multiple such as 1.
        if (esMultiplo(cantidad, multiplo)) {


            TextView cantProd = holder.itemView.findViewById(R.id.card_number);

            String cantActual = product.getCantidad();

            // Only positive amounts count as a selection; zero and the -1 of an empty field take
            // the reset branch.
            if (cantidad > 0) {

                // Rounded first, then formatted; the formatted text is what both the product and
                // the card show.
                String cant = String.valueOf(HelperApp.roundQuantity(screen.activity, cantidad));
                String cant1 = HelperApp.formatQuantity(screen.activity, cant);

                product.setCantidad(cant1);

                cantProd.setText(cant1);

                // Passes 1 unless the enable flag is already N, then sets it to N, so confirming
                // the same product again passes 0.
                screen.host.updateStatus(!product.getEnable().equals("N") ? 1 : 0, product, true);
                product.setEnable("N");

                // the tag must hold the item position
                ((Integer) tagView.getTag()).intValue();
                // Passes the multiple as text together with the previous and new quantity.
                screen.applyPromotion(holder, product, String.valueOf(multiplo), true, true, cantActual, cant1);
                CardView cardView = (CardView) holder.itemView.findViewById(R.id.cvProducto);
                cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                holder.numberEdit.setText(quantityField.getText().toString());
                dialog.dismiss();

            } else {


                // The shown number and the model both drop to 0 before updateStatus receives -1.
                cantProd.setText("0");

                product.setCantidad("0");

                screen.host.updateStatus(-1, product, true);

                ((Integer) tagView.getTag()).intValue();
                screen.resetProduct(holder, product);

                ((Integer) tagView.getTag()).intValue();
                // Here the previous quantity is passed in the multiple's argument slot, with both
                // flags false.
                screen.applyPromotion(holder, product, cantActual, false, false, cantActual, "0");
                dialog.dismiss();
            }

        } else {

            quantityField.setError("La cantidad ingresada debe ser multiplo de "+quantityText+".");
            quantityField.requestFocus();
            quantityField.selectAll();
        }
    }

    /**
     * Tests divisibility with BigDecimal built from each float's shortest decimal text, so 0.3 by
     * 0.1 leaves remainder 0, where float % leaves a small residue.
     */
    private static boolean esMultiplo(float cantidad, float multiplo) {
        float resto = cantidad % multiplo;
        // These cases stay off the BigDecimal path, which cannot parse NaN or Infinity text. With
        // an infinite multiple the float % returns cantidad itself, so only 0 passes.
        if (Float.isNaN(resto) || Float.isInfinite(multiplo)) {
            return resto == 0;
        }
        return new BigDecimal(String.valueOf(cantidad)).remainder(new BigDecimal(String.valueOf(multiplo))).signum() == 0;
    }

    public QuantityClickListener2(final PromoProductAdapter screen, final String quantityText, final EditText quantityField, final ProductDetailHolder holder, final ProductModel product, final View tagView, final AlertDialog dialog) {
        this.screen = screen;
        this.quantityText = quantityText;
        this.quantityField = quantityField;
        this.holder = holder;
        this.product = product;
        this.tagView = tagView;
        this.dialog = dialog;
    }
}
