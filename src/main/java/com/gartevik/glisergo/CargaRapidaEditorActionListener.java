package com.gartevik.glisergo;

import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.AppDatabase;
import helper.HelperApp;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Mode 0 handles Done on the code/quantity field. Modes 1, 2 and the default handle Next on the
 * discount and quantity fields.
 */
public final class CargaRapidaEditorActionListener implements TextView.OnEditorActionListener {

    public final CargaRapidaActivity activity;
    public final int mode;

    public CargaRapidaEditorActionListener(CargaRapidaActivity activity, int mode){
        this.mode=mode;
        this.activity=activity;
    }
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // Returning true consumes the action. Returning false lets the keyboard carry on with its
        // default handling.
        switch (mode){
            case 0:{
                if (actionId==EditorInfo.IME_ACTION_DONE){
                    // Empty input keeps focus and selection on the field and shows a message.
                    if (activity.codeEdit.length()==0){
                        activity.codeEdit.requestFocus();
                        activity.codeEdit.selectAll();
                        activity.snackbar.setText("Debe ingresar un valor");
                        activity.snackbar.show();
                    }else if(activity.busyFlag) {
                        activity.pendingSearch = false;
                        // A list with exactly one item is taken directly, with no new search.
                        if (activity.useListSelection && activity.itemsAdapter.items != null
                                && activity.itemsAdapter.items.size() == 1) {
                            activity.selectedProduct = activity.itemsAdapter.items.get(0);
                            activity.setCodeInputMode(false);
                        } else {
                            activity.progressBar.setVisibility(View.VISIBLE);
                            activity.queryText = activity.codeEdit.getText().toString();
                            activity.searchTask = activity.new ProductSearchTask(activity, false);
                            // Runs on the shared thread pool, so it can run alongside other
                            // AsyncTasks.
                            activity.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                            return false;
                        }
                    }else if(activity.selectedProduct!=null) {

                        final String cantidad =
                                activity.codeEdit.getText().toString();
                        final double selectedQuantity = HelperApp.parseDouble(cantidad,true);
                        final double incremento = HelperApp.parseDouble(activity.selectedProduct.incremento,false);
                        // The BigDecimals are built from String.valueOf text to avoid binary
                        // double artifacts. The division keeps the quantity's scale, for example
                        // 7.0/2.0 = 3.5, and intValue then truncates to 3. A zero incremento makes
                        // divide throw ArithmeticException.
                        BigDecimal bigQuantity = new BigDecimal(String.valueOf(selectedQuantity));
                        BigDecimal increment = new BigDecimal(String.valueOf(incremento));
                        BigDecimal result = bigQuantity.divide(increment, RoundingMode.DOWN);
                        // Example: quantity 7 with incremento 2 gives 7.0 - 3×2.0 = 1.00 > 0,
                        // which is not a multiple. Quantity 6 gives 0.
                        BigDecimal difference = bigQuantity.subtract(
                                new BigDecimal(String.valueOf(result.intValue())).multiply(increment));
                        boolean notMultiple = false;
                        boolean validIncrement = false;

                        double quantity=0;
                        // A quantity that is not a multiple skips all cart changes and shows the
                        // message further down.
                        if (difference.compareTo(new BigDecimal(0)) > 0) {
                            notMultiple = true;
                            quantity=selectedQuantity;
                            validIncrement=true;
                        } else if (activity.useIncrementMode.equals("1")) {
                            // a value that cannot be checked counts as valid
                            boolean valid = true;
                            if (activity.bultoMode.equals("1")) {
                                try {
                                    BigDecimal uniqueIncrement = new BigDecimal(String.valueOf(selectedQuantity));
                                    BigDecimal fixedIncrement = new BigDecimal(activity.selectedProduct.incremento);
                                    // Example: 10 remainder 2.5 = 0 is valid, and 10 remainder 3 =
                                    // 1 is not. Incremento text that is not a number throws, the
                                    // exception is caught, and valid stays true.
                                    valid = Double.parseDouble(uniqueIncrement.remainder(fixedIncrement).toString()) == 0.0;

                                } catch (Exception e) {
                                    Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                                }
                            } else
                            if (activity.bultoMode.equals("2")) {
                                try {
                                    double bulto= Double.parseDouble(activity.selectedProduct.getBulto());
                                    // Example: 12 % 6 == 0 is valid. A bulto of 0 gives NaN, which
                                    // never equals 0.0, so the quantity is invalid. A bulto that
                                    // cannot be parsed leaves valid true.
                                    valid = selectedQuantity % bulto==0.0;

                                } catch (Exception e) {
                                    Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                                }
                            }
                            if (valid) {
                                quantity = selectedQuantity;
                            }
                            validIncrement = valid;
                        } else {
                            quantity = selectedQuantity;
                            validIncrement = true;
                        }
                        if (!notMultiple) {
                            boolean valueUpdated = false;
                            // Set so that the next Done is read as a search code. The zero and
                            // invalid paths reset it.
                            activity.busyFlag = true;
                            double amountIncrement = 0;
                            boolean valueRemoved = false;
                            boolean refreshList = true;
                            int addedCount = 0;
                            int productUpdated = 0;
                            // Matches by identificador and stops at the first match.
                            for (int i = 0; i < activity.cartItems.size(); i++) {
                                if (activity.cartItems.get(i).getIdentificador().equals(activity.selectedProduct.getIdentificador())) {
                                    valueUpdated = true;
                                    productUpdated = i;
                                    break;
                                }
                            }
                            if (valueUpdated) {
                                // A quantity of 0 on an item already in the cart removes it.
                                // itemCount drops only if the code was recorded and the count is
                                // above zero.
                                if (quantity == 0) {
                                    valueRemoved = true;
                                    final String productCode = activity.cartItems.get(productUpdated).getIdentificador();
                                    if (activity.itemCount != 0 && activity.addedCodes.contains(productCode)) {
                                        activity.itemCount--;
                                        activity.addedCodes.remove(productCode);
                                    }
                                    // The stored priceoriginal is subtracted from the running
                                    // total further down.
                                    amountIncrement -= Double.parseDouble(activity.cartItems.get(productUpdated).priceoriginal);
                                    activity.cartItems.remove(activity.cartItems.get(productUpdated));
                                    activity.selectedProduct.setNumber("0");
                                    activity.selectedProduct.setEnable("S");
                                    activity.selectedProduct.modifprecio=0;
                                    activity.selectedProduct.modifdto=false;
                                    activity.refreshBadgeAndTotals();
                                    if (validIncrement) {
                                        activity.snackbar.setText("El producto " + activity.selectedProduct.getIdentificador() + " | " +
                                                activity.selectedProduct.getName() + " se quitó del pedido");
                                        activity.snackbar.show();
                                    } else {
                                        HelperApp.showToast(R.color.toast_error, activity, activity.getString(R.string.txt_error_value_cant));
                                        activity.codeEdit.setText("");
                                        // An invalid quantity clears the input and skips the list
                                        // refresh. Resetting busyFlag makes the next Done a
                                        // quantity again.
                                        refreshList = false;
                                        activity.busyFlag = false;
                                    }
                                } else {
                                    // At least five values are expected, and indexes 0–4 are read.
                                    // A shorter array throws ArrayIndexOutOfBoundsException.
                                    final double[] dto = AppDatabase.getInstance(activity).findDtoAuto(activity.cliente, activity.cartItems.get(productUpdated).grupo_dto,
                                            quantity, activity.companyCode, activity.cartItems.get(productUpdated).getDtoLookupValue(),
                                            activity.cartItems.get(productUpdated).getDtoLookupCode(),
                                            activity.cartItems.get(productUpdated).incremento, activity.cartItems.get(productUpdated).getBulto());
                                    final double dtoAuto0 = dto[0];
                                    final double dtoAuto1 = dto[1];
                                    final double dtoAuto2 = dto[2];
                                    final double dtoAuto3 = dto[3];
                                    final double dtoAuto4 = dto[4];
                                    double precioIVA = Double.parseDouble(activity.cartItems.get(productUpdated).price);
                                    final double precioLista = precioIVA;
                                    double precioConDescuento, dto_precio_promocional;
                                    final double[] precios = HelperApp.applyDiscounts(activity, Double.parseDouble(activity.cartItems.get(productUpdated).price),
                                            dtoAuto0, dtoAuto1, dtoAuto2, dtoAuto3, dtoAuto4,
                                            activity.cartItems.get(productUpdated).getDesprea(), activity.cartItems.get(productUpdated).getDtopromo());
                                    precioConDescuento = precios[0];
                                    dto_precio_promocional = precios[1];
                                    // precios[1] is the promotional amount, so precioIVA becomes
                                    // the list price minus it.
                                    precioIVA -= dto_precio_promocional;
                                    boolean modificarDescuentoMenor = activity.discountCondition;

                                    String[] dtosRef = new String[]
                                            {HelperApp.formatNumber(activity,String.valueOf(dtoAuto0)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto1)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto2)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto3)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto4)),
                                                    HelperApp.formatNumber(activity,activity.cartItems.get(productUpdated).getDesprea())};

                                    String resultadoDescuentos = HelperApp.buildDiscountsText(activity, modificarDescuentoMenor,
                                            HelperApp.formatAmount(activity, precioIVA), dtosRef);
                                    // Reading stops at the first failure. If "101" fails, 101 and
                                    // 201 stay 0 while 001 keeps its value.
                                    double dtoBonificacion0 = 0, dtoBonificacion1 = 0, dtoBonificacion2 = 0;
                                    try {
                                        dtoBonificacion0 = activity.pedido.getBonificacion("001").getPorcentaje();
                                        dtoBonificacion1 = activity.pedido.getBonificacion("101").getPorcentaje();
                                        dtoBonificacion2 = activity.pedido.getBonificacion("201").getPorcentaje();
                                    } catch (Exception e) {
                                        // bonuses that could not be read count as zero
                                    }
                                    // This equals dto_precio_promocional. With a list price of 100
                                    // and a promo of 20, precioIVA is 80 and this is 20.
                                    double final_precio_list = precioLista - precioIVA;
                                    double subtotal1 = UiHelpers.computeRemainder(dtoBonificacion0, 100, final_precio_list, final_precio_list);
                                    double subtotal2 = UiHelpers.computeRemainder(dtoBonificacion1, 100, subtotal1, subtotal1);
                                    // Bonus 201 is a percentage of subtotal2, for example 10% of
                                    // 50 = 5.
                                    double aplicarDto = (dtoBonificacion2 / 100) * subtotal2;
                                    double calcularIVa;
                                    // Any automatic discount of exactly 100 skips the bonuses, VAT
                                    // and internal taxes. The price is precioConDescuento and the
                                    // VAT amount is 0.
                                    if (dtoAuto0 != 100 && dtoAuto1 != 100 && dtoAuto2 != 100 && dtoAuto3 != 100 && dtoAuto4 != 100) {
                                        subtotal2 -= aplicarDto;
                                        calcularIVa = (subtotal2 * activity.cartItems.get(productUpdated).iva) / 100;
                                        // Example: 50 with iva 21 gives 10.5 VAT, and the result
                                        // is impinternos + 60.5.
                                        subtotal2 = activity.cartItems.get(productUpdated).impinternos + (subtotal2 + calcularIVa);

                                    } else {
                                        subtotal2 = precioConDescuento;
                                        calcularIVa = 0.0;
                                    }

                                    // The same text is stored as both the description and
                                    // priceoriginal. A later removal subtracts it.
                                    String resultado = String.valueOf(subtotal2);
                                    activity.cartItems.get(productUpdated).descuentos = resultadoDescuentos;
                                    activity.cartItems.get(productUpdated).setDescription(resultado);
                                    activity.cartItems.get(productUpdated).priceoriginal = resultado;
                                    activity.cartItems.get(productUpdated).dto = dtoAuto0;
                                    activity.cartItems.get(productUpdated).dto1 = dtoAuto1;
                                    activity.cartItems.get(productUpdated).dto2 = dtoAuto2;
                                    activity.cartItems.get(productUpdated).dto3 = dtoAuto3;
                                    activity.cartItems.get(productUpdated).dto4 = dtoAuto4;
                                    activity.cartItems.get(productUpdated).iva_importe = String.valueOf(calcularIVa);

                                    // The quantity is formatted here. The new-product path stores
                                    // the text exactly as typed.
                                    final String quantityString = HelperApp.formatNumber(activity,String.valueOf(quantity));
                                    activity.cartItems.get(productUpdated).setNumber(quantityString);
                                    // Recording the code lets a later zero quantity lower
                                    // itemCount.
                                    activity.addedCodes.add(activity.cartItems.get(productUpdated).getIdentificador());
                                    activity.snackbar.setText("El Producto " + activity.selectedProduct.getIdentificador() + " | " +
                                            activity.selectedProduct.getName() + " se actualizó con éxito.");
                                    activity.snackbar.show();

                                }
                            }
                            if (!valueUpdated) {
                                // A zero for a product not in the cart adds nothing. The message
                                // depends on whether the quantity passed the increment check.
                                if (quantity == 0 ) {
                                    final String productCode = activity.selectedProduct.getIdentificador();
                                    if (activity.itemCount != 0 && activity.addedCodes.contains(productCode)) {
                                        activity.itemCount--;
                                        activity.addedCodes.remove(productCode);
                                    }
                                    if (validIncrement) {
                                        activity.snackbar.setText("Debe ingresar un valor distinto de 0");
                                        activity.snackbar.show();
                                    } else {
                                        HelperApp.showToast(R.color.toast_error, activity, activity.getString(R.string.txt_error_value_cant));
                                    }
                                    activity.codeEdit.setText("");
                                    activity.selectedProduct.setNumber("0");
                                    activity.selectedProduct.setEnable("S");
                                    activity.selectedProduct.modifdto=false;
                                    activity.selectedProduct.modifprecio=0;

                                    activity.busyFlag = false;
                                    activity.refreshBadgeAndTotals();
                                    refreshList = false;
                                } else {
                                    final double[] dto = AppDatabase.getInstance(activity).findDtoAuto(activity.cliente, activity.selectedProduct.grupo_dto, quantity,
                                            activity.companyCode, activity.selectedProduct.getDtoLookupValue(), activity.selectedProduct.getDtoLookupCode(),
                                            activity.selectedProduct.incremento,activity.selectedProduct.getBulto());
                                    final double dtoAuto0 = dto[0];
                                    final double dtoAuto1 = dto[1];
                                    final double dtoAuto2 = dto[2];
                                    final double dtoAuto3 = dto[3];
                                    final double dtoAuto4 = dto[4];
                                    double precioIVA = Double.parseDouble(activity.selectedProduct.price);
                                    final double precioLista = precioIVA;
                                    double precioConDescuento;
                                    double dto_precio_promocional;
                                    final double[] precios = HelperApp.applyDiscounts(activity, Double.parseDouble(activity.selectedProduct.price),
                                            dtoAuto0, dtoAuto1, dtoAuto2, dtoAuto3, dtoAuto4, activity.selectedProduct.getDesprea(), activity.selectedProduct.getDtopromo());
                                    precioConDescuento = precios[0];
                                    dto_precio_promocional = precios[1];
                                    precioIVA -= dto_precio_promocional;
                                    boolean modificarDescuentoMenor = activity.discountCondition;

                                    String[] dtosRef = new String[]
                                            {HelperApp.formatNumber(activity,String.valueOf(dtoAuto0)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto1)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto2)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto3)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto4)),
                                                    HelperApp.formatNumber(activity, activity.selectedProduct.getDesprea())};
                                    String resultadoDescuentos = HelperApp.buildDiscountsText(activity, modificarDescuentoMenor,
                                            HelperApp.formatAmount(activity, precioIVA), dtosRef);
                                    double dtoBonificacion0 = 0;
                                    double dtoBonificacion1 = 0;
                                    double dtoBonificacion2 = 0;
                                    try {
                                        dtoBonificacion0 = activity.pedido.getBonificacion("001").getPorcentaje();
                                        dtoBonificacion1 = activity.pedido.getBonificacion("101").getPorcentaje();
                                        dtoBonificacion2 = activity.pedido.getBonificacion("201").getPorcentaje();
                                    } catch (Exception e) {
                                        // bonuses that could not be read count as zero
                                    }


                                    double final_precio_list = precioLista - precioIVA;
                                    double subtotal1 = UiHelpers.computeRemainder(dtoBonificacion0, 100, final_precio_list, final_precio_list);
                                    double subtotal2 = UiHelpers.computeRemainder(dtoBonificacion1, 100, subtotal1, subtotal1);
                                    double aplicarDto = (dtoBonificacion2 / 100) * subtotal2;
                                    if (dtoAuto0 != 100 && dtoAuto1 != 100 && dtoAuto2 != 100 && dtoAuto3 != 100 && dtoAuto4 != 100) {
                                        subtotal2 -= aplicarDto;
                                        // The same formula as the update path, applied step by
                                        // step: 50 becomes 60.5 at iva 21, then impinternos is
                                        // added.
                                        subtotal2 += (subtotal2 * activity.selectedProduct.iva) / 100;
                                        subtotal2 += activity.selectedProduct.impinternos;
                                    } else {
                                        subtotal2 = precioConDescuento;
                                    }
                                    String resultado = String.valueOf(subtotal2);

                                    activity.selectedProduct.descuentos = resultadoDescuentos;
                                    activity.selectedProduct.setDescription(resultado);
                                    activity.selectedProduct.priceoriginal=resultado;
                                    activity.selectedProduct.dto = dtoAuto0;
                                    activity.selectedProduct.dto1 = dtoAuto1;
                                    activity.selectedProduct.dto2 = dtoAuto2;
                                    activity.selectedProduct.dto3 = dtoAuto3;
                                    activity.selectedProduct.dto4 = dtoAuto4;
                                    activity.selectedProduct.setNumber(cantidad);
                                    // "N" here and "S" on removal track whether the product is in
                                    // the order.
                                    activity.selectedProduct.setEnable("N");
                                    activity.cartItems.add(activity.selectedProduct);
                                    activity.addedCodes.add(activity.selectedProduct.getIdentificador());
                                    activity.snackbar.setText("El producto " + activity.selectedProduct.getIdentificador() + " | "
                                            + activity.selectedProduct.getName() + " agregado con éxito.");
                                    activity.snackbar.show();
                                    addedCount = 1;
                                    // Example: 3 × 60.5 = 181.5 is added to the total.
                                    amountIncrement = quantity * subtotal2;
                                }
                            }
                            // Applied once, after both branches. addedCount is 1 only for a newly
                            // added product.
                            activity.totalAmount += amountIncrement;
                            activity.itemCount += addedCount;
                            // false only on the zero/invalid paths, which have already cleared the
                            // input.
                            if (refreshList) {
                                activity.updateCartItems(activity.cartItems, activity.selectedProduct, !valueRemoved);
                                activity.clearItems();
                                activity.itemsAdapter.notifyDataSetChanged();
                                activity.setCodeInputMode(true);
                                activity.cartChanged = true;
                            }
                            // Badge and totals refresh even when the list does not.
                            activity.refreshBadgeAndTotals();
                        } else {
                            // incremento is a double, so the message shows values like "2.0".
                            activity.snackbar.setText("Debe ingresar una cantidad múltiplo de " + incremento);
                            activity.snackbar.show();
                        }
                    } else {
                        // With no product chosen and no search pending, the action is left to the
                        // keyboard.
                        return false;
                    }
                    return true;
                }
                break;
            }
            case 1:{
                if (actionId==EditorInfo.IME_ACTION_NEXT){
                    // Text of exactly "100" in the fourth discount drops focus and hides the
                    // keyboard. Returning true stops Next from moving on.
                    if (UiHelpers.textEquals(activity.discountEdit4,"100")){
                        activity.discountEdit4.clearFocus();
                        activity.hideKeyboardView(view);
                        return true;
                    }
                }
                break;
            }
            case 2:{
                if (actionId==EditorInfo.IME_ACTION_NEXT){
                    // A quantity of zero or less sets an error, and true keeps focus on the field.
                    if (HelperApp.parseDouble(activity.quantityEdit,true)<=0){
                        activity.quantityEdit.setError("Ingrese un valor válido");
                        return true;
                    }
                }
                break;
            }
            default:{
                if (actionId==EditorInfo.IME_ACTION_NEXT){
                    // Same as mode 1, for the extra discount field.
                    if (UiHelpers.textEquals(activity.extraDiscountEdit,"100")){
                        activity.extraDiscountEdit.clearFocus();
                        activity.hideKeyboardView(view);
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }
}
