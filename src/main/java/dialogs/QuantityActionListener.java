/*
 * Click handler for the quantity dialog's action buttons, with its behavior chosen by a mode fixed
 * at construction. Mode 0 dismisses the dialog. Mode 1 confirms: with curves, it reads one
 * quantity per row of holder.curveList, stores each in its CurvaModel and sends a JSON-style array
 * through onDiscountChanged; without curves, it sends the single field's value through
 * onQuantityChanged. Any other mode lowers the quantity by holder.increment, floored at zero, and
 * then recomputes the automatic discounts.
 */
package dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartevik.glisergo.AppUtils;
import com.gartevik.glisergo.R;

import adaptadores.UiHelpers;

import helper.HelperApp;

import modelos.CurvaModel;

public final class QuantityActionListener implements View.OnClickListener {
    public final QuantityDialog holder;
    /**
     * 0 dismisses, 1 confirms, and any other value decrements.
     */
    public final int mode;

    public QuantityActionListener(QuantityDialog holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                holder.dismiss();
                break;

            case 1:
                if (holder.curves.size() > 0) {
                    StringBuilder arregloCurvas = new StringBuilder("[");

                    boolean debeAplicar = true;
                    int cont = 0;
                    int cont2 = 0;
                    for (CurvaModel item : holder.curves) {
                        // Rows are matched to curves by position, so curveList must hold one child
                        // per curve in the same order.
                        EditText quantityText = (EditText) holder.curveList.getChildAt(cont).findViewById(R.id.et_cantidad_curve_list_item);
                        String cantidad = quantityText.getText().toString();

                        // The first invalid quantity stops the loop; curves before it have already
                        // been given their new number, but nothing is sent.
                        if (!holder.isValidQuantity(cantidad)) {
                            debeAplicar = false;
                            break;
                        } else {
                            item.setNumber(cantidad);
                            // Uses the curve name, or its id when the name is empty, giving e.g.
                            // {"curva":"A","cantidad":"2"}.
                            arregloCurvas.append(UiHelpers.concatFive("{\"curva\":\"",
                                    item.getName().equals("") ? item.getId() : item.getName(),
                                    "\",\"cantidad\":\"",
                                    cantidad,
                                    "\"}"));

                            // A comma follows every element except the last one, which is found by
                            // reference comparison.
                            if (holder.curves.get(holder.curves.size() - 1) != item) {
                                arregloCurvas.append(",");
                            }

                            // Counts zero quantities, so that when every curve is zero the
                            // listener gets "0" instead of the array.
                            if (Double.parseDouble(cantidad) == 0) {
                                cont2++;
                            }
                        }

                        cont++;
                    }
                    arregloCurvas.append("]");

                    if (debeAplicar) {
                        if (cont2 == holder.curves.size()) {
                            holder.listener.onDiscountChanged("0");
                        } else {
                            holder.listener.onDiscountChanged(arregloCurvas.toString());
                        }
                    } else {
                        Toast.makeText(holder.context, "¡Alguno de los valores ingresados no es válido! ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String cantidad = holder.quantityField.getText().toString();

                    if (holder.isValidQuantity(cantidad)) {
                        // A valid value that is not above zero is sent as "0"; a positive value is
                        // sent exactly as typed.
                        holder.listener.onQuantityChanged(((Double.parseDouble(cantidad) > 0 ? cantidad : "0")));
                    } else {
                        Toast.makeText(holder.context, "¡El valor ingresado no es válido! ", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                // Empty text, or text starting with '.', resets the field to 0 and skips both the
                // decrement and the discount update.
                if (!UiHelpers.isTextEmpty(holder.quantityField) && holder.quantityField.getText().toString().charAt(0) != '.') {
                    double newQuantity = AppUtils.parseDoubleText(holder.quantityField) - Double.parseDouble(holder.increment);
                    // Results at or below zero show "0": 1 with an increment of 2 gives -1, so the
                    // field shows 0.
                    if (newQuantity > 0) {
                        holder.quantityField.setText(String.valueOf(HelperApp.roundQuantity(holder.context,newQuantity)));
                    } else {
                        holder.quantityField.setText("0");
                    }

                    // Discounts are recomputed from the new field text, using the permissions in
                    // holder.user and the product's incremento and bulto.
                    HelperApp.applyAutoDiscounts(holder.context,false,
                            holder.quantityField.getText().toString(),holder.discountGroup,holder.clientDiscount,holder.clientPrice,
                            holder.discountField1,holder.discountField2,holder.discountField3,holder.discountField4,
                            holder.discountField5,holder.client,holder.companyCode,holder.user.getPermisos().p_pedidos_descuento,
                            holder.user.getPermisos().descuento2,holder.user.getPermisos().descuento3,holder.user.getPermisos().descuento4,
                            holder.user.getPermisos().descuento5,holder.product.incremento,holder.product.getBulto());
                } else {
                    holder.quantityField.setText("0");
                }
                break;
        }
    }
}
