/*
 * Click handler for the quantity dialog's step buttons, with the mode fixed at construction. Mode
 * 1 adds holder.increment to the quantity field, mode 0 subtracts holder.bulkIncrement with a
 * floor of zero, and any other mode adds holder.bulkIncrement. The new value is rounded by
 * HelperApp.roundQuantity and written back to the field, and the automatic discounts are then
 * recomputed from the new text, using the user's permissions and the product's incremento and
 * bulto.
 */
package dialogs;

import android.view.View;

import com.gartevik.glisergo.AppUtils;

import adaptadores.UiHelpers;

import helper.HelperApp;

public final class QuantityButtonListener implements View.OnClickListener {
    public final QuantityDialog holder;
    public final int mode;

    public QuantityButtonListener(QuantityDialog holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 1:
                // Empty text or a leading '.' resets the field to 0 without recomputing discounts,
                // unlike the two bulk modes.
                if (!UiHelpers.isTextEmpty(holder.quantityField) && holder.quantityField.getText().toString().charAt(0) != '.') {
                    double newQuantity = AppUtils.parseDoubleText(holder.quantityField) + Double.parseDouble(holder.increment);
                    holder.quantityField.setText(String.valueOf(HelperApp.roundQuantity(holder.context,newQuantity)));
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

            case 0: {
                // Empty text becomes 0 first, so parsing always has a number; the bulk modes then
                // step from zero.
                if (UiHelpers.textEquals(holder.quantityField, "")) { holder.quantityField.setText("0"); }

                double newQuantity = AppUtils.parseDoubleText(holder.quantityField) - Double.parseDouble(holder.bulkIncrement);
                // With 5 in the field and a bulk of 12, the result is -7, so the field shows 0
                // instead.
                if (newQuantity > 0) {
                    holder.quantityField.setText(String.valueOf(HelperApp.roundQuantity(holder.context,newQuantity)));
                } else {
                    holder.quantityField.setText("0");
                }
                // Discounts are recomputed even when the field was clamped to 0.
                HelperApp.applyAutoDiscounts(holder.context,false,
                        holder.quantityField.getText().toString(),holder.discountGroup,holder.clientDiscount,holder.clientPrice,
                        holder.discountField1,holder.discountField2,holder.discountField3,holder.discountField4,
                        holder.discountField5,holder.client,holder.companyCode,holder.user.getPermisos().p_pedidos_descuento,
                        holder.user.getPermisos().descuento2,holder.user.getPermisos().descuento3,holder.user.getPermisos().descuento4,
                        holder.user.getPermisos().descuento5,holder.product.incremento,holder.product.getBulto());
                break;
            }

            default: {
                if (UiHelpers.textEquals(holder.quantityField, "")) { holder.quantityField.setText("0"); }

                // Adding never needs a floor, so the rounded sum is written directly.
                double newQuantity2 = AppUtils.parseDoubleText(holder.quantityField) + Double.parseDouble(holder.bulkIncrement);
                holder.quantityField.setText(String.valueOf(HelperApp.roundQuantity(holder.context,newQuantity2)));
                HelperApp.applyAutoDiscounts(holder.context,false,
                        holder.quantityField.getText().toString(),holder.discountGroup,holder.clientDiscount,holder.clientPrice,
                        holder.discountField1,holder.discountField2,holder.discountField3,holder.discountField4,
                        holder.discountField5,holder.client,holder.companyCode,holder.user.getPermisos().p_pedidos_descuento,
                        holder.user.getPermisos().descuento2,holder.user.getPermisos().descuento3,holder.user.getPermisos().descuento4,
                        holder.user.getPermisos().descuento5,holder.product.incremento,holder.product.getBulto());
                break;
            }
        }
    }
}
