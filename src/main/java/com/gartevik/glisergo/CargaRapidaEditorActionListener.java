/*
 * Handles the keyboard action key for several fields of the quick-load screen, with the branch
 * chosen by the mode passed to the constructor. In mode 0 the code field serves two steps,
 * switched by activity.modo_carga. While modo_carga is true, Done runs a product search or picks
 * the single listed match. Once a product is selected, Done reads the text as a quantity, checks
 * it against the product's increment, then adds, updates or removes the product in
 * activity.listaproductoscurso and adjusts the order total, item count and list. Mode 1, mode 2
 * and any other mode value only guard the Next action on one discount or quantity field, and all
 * state read or written lives on the activity.
 */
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

public final class CargaRapidaEditorActionListener implements TextView.OnEditorActionListener {

    public final CargaRapidaActivity activity;
    /**
     * Selects the branch in onEditorAction: 0 for the code/quantity field, 1 for the txtDto4
     * guard, 2 for the txtCantidad check, and any other value for the txtDto2 guard.
     */
    public final int mode;

    public CargaRapidaEditorActionListener(CargaRapidaActivity activity, int mode){
        this.mode=mode;
        this.activity=activity;
    }
    /**
     * Returns true when the action was consumed here. False leaves it to the editor's default
     * handling, which is also the result for any action id the chosen mode does not check.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        switch (mode){
            case 0:{
                // Only Done is handled in mode 0; any other action id breaks out and returns
                // false.
                if (actionId==EditorInfo.IME_ACTION_DONE){
                    // An empty field is rejected in both steps: focus returns to it with the text
                    // selected, and the method still returns true, so the action is consumed.
                    if (activity.codigo_edittext.length()==0){
                        activity.codigo_edittext.requestFocus();
                        activity.codigo_edittext.selectAll();
                        activity.snackbar.setText("Debe ingresar un valor");
                        activity.snackbar.show();
                    }else if(activity.modo_carga) {
                        activity.buscoporcodigo = false;
                        // When a text search is active and the adapter already shows exactly one
                        // product, Done selects that product and switches to quantity entry
                        // through setModo(false) without searching again.
                        if (activity.buscar_texto && activity.recicladorAdapter.products != null
                                && activity.recicladorAdapter.products.size() == 1) {
                            activity.itemSeleccionado = activity.recicladorAdapter.products.get(0);
                            activity.setModo(false);
                        } else {
                            // Otherwise a background search starts with the current text.
                            // Returning false here lets the editor's default Done handling run,
                            // unlike the other mode-0 paths.
                            activity.progressBar.setVisibility(View.VISIBLE);
                            activity.consulta = activity.codigo_edittext.getText().toString();
                            activity.searchTask = activity.new ProductSearchTask(activity, false);
                            // THREAD_POOL_EXECUTOR lets this search run alongside other AsyncTasks
                            // instead of queuing behind them on the serial executor.
                            activity.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                            return false;
                        }
                    }else if(activity.itemSeleccionado!=null) {

                        final String cantidad =
                                activity.codigo_edittext.getText().toString();
                        final double selectedQuantity = HelperApp.parseDouble(cantidad,true);
                        final double incremento = HelperApp.parseDouble(activity.itemSeleccionado.incremento,false);
                        // The doubles go through String.valueOf so that BigDecimal sees their
                        // decimal text, such as 7.0 and 3.0, rather than the binary expansion that
                        // the double constructor would give.
                        BigDecimal bigQuantity = new BigDecimal(String.valueOf(selectedQuantity));
                        BigDecimal increment = new BigDecimal(String.valueOf(incremento));
                        // divide keeps the scale of bigQuantity and truncates, and intValue then
                        // drops any fraction, so difference is what remains above the largest
                        // whole multiple of the increment. Example: 7.0 / 3.0 gives 2.3, intValue
                        // gives 2, and 7.0 - 6.0 = 1.0 > 0, so 7 is rejected; 6.0 / 3.0 gives 2.0
                        // and a difference of 0. A zero increment makes divide throw
                        // ArithmeticException, which nothing here catches.
                        BigDecimal result = bigQuantity.divide(increment, RoundingMode.DOWN);
                        BigDecimal difference = bigQuantity.subtract(
                                new BigDecimal(String.valueOf(result.intValue())).multiply(increment));
                        boolean notMultiple = false;
                        boolean validIncrement = false;

                        double quantity=0;
                        // Any positive remainder rejects the entry. Only the snackbar at the end
                        // runs, and the list and total stay unchanged.
                        if (difference.compareTo(new BigDecimal(0)) > 0) {
                            notMultiple = true;
                            quantity=selectedQuantity;
                            validIncrement=true;
                        } else if (activity.user_validarcantidad.equals("1")) {
                            // a value that cannot be checked counts as valid
                            boolean valid = true;
                            if (activity.incrementar.equals("1")) {
                                try {
                                    BigDecimal uniqueIncrement = new BigDecimal(String.valueOf(selectedQuantity));
                                    BigDecimal fixedIncrement = new BigDecimal(activity.itemSeleccionado.incremento);
                                    // BigDecimal remainder works on exact decimals. For example,
                                    // 0.3 remainder 0.1 is 0, whereas a double % would give about
                                    // 0.0999.
                                    valid = Double.parseDouble(uniqueIncrement.remainder(fixedIncrement).toString()) == 0.0;

                                } catch (Exception e) {
                                    Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                                }
                            } else
                            if (activity.incrementar.equals("2")) {
                                try {
                                    double bulto= Double.parseDouble(activity.itemSeleccionado.getBulto());
                                    valid = selectedQuantity % bulto==0.0;

                                } catch (Exception e) {
                                    Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                                }
                            }
                            // An invalid quantity leaves quantity at 0 with validIncrement false.
                            // The zero-quantity branches below use that flag to show an error
                            // instead of treating the entry as a removal or as an empty value.
                            if (valid) {
                                quantity = selectedQuantity;
                            }
                            validIncrement = valid;
                        } else {
                            // Without validation, any value that passed the multiple check is
                            // taken as typed.
                            quantity = selectedQuantity;
                            validIncrement = true;
                        }
                        if (!notMultiple) {
                            boolean valueUpdated = false;
                            // Set before the outcome is known, so a successful entry returns the
                            // field to search mode. The error paths below set it back to false to
                            // keep the user on the quantity.
                            activity.modo_carga = true;
                            double amountIncrement = 0;
                            boolean valueRemoved = false;
                            boolean refreshList = true;
                            int addedCount = 0;
                            int productUpdated = 0;
                            // Linear search by identifier; only the first matching cart entry is
                            // used.
                            for (int i = 0; i < activity.listaproductoscurso.size(); i++) {
                                if (activity.listaproductoscurso.get(i).getIdentificador().equals(activity.itemSeleccionado.getIdentificador())) {
                                    valueUpdated = true;
                                    productUpdated = i;
                                    break;
                                }
                            }
                            if (valueUpdated) {
                                // A zero quantity for a product already in the cart removes it,
                                // but only if the entry passed validation.
                                if (quantity == 0) {
                                    if (validIncrement) {
                                        valueRemoved = true;
                                        final String productCode = activity.listaproductoscurso.get(productUpdated).getIdentificador();
                                        // itemCount is lowered only when the identifier is
                                        // recorded in array_count and the count is above 0, so it
                                        // never goes below zero.
                                        if (activity.itemCount != 0 && activity.array_count.contains(productCode)) {
                                            activity.itemCount--;
                                            activity.array_count.remove(productCode);
                                        }
                                        // The removed entry's priceoriginal is subtracted from the
                                        // amount that is added to activity.total below.
                                        amountIncrement -= Double.parseDouble(activity.listaproductoscurso.get(productUpdated).priceoriginal);
                                        activity.listaproductoscurso.remove(activity.listaproductoscurso.get(productUpdated));
                                        // The selected item gets the values of an unselected
                                        // product: number 0, enable "S", and no manual price or
                                        // discount change.
                                        activity.itemSeleccionado.setNumber("0");
                                        activity.itemSeleccionado.setEnable("S");
                                        activity.itemSeleccionado.modifprecio=0;
                                        activity.itemSeleccionado.modifdto=false;
                                    }
                                    activity.refreshBadgeAndTotals();
                                    if (validIncrement) {
                                        activity.snackbar.setText("El producto " + activity.itemSeleccionado.getIdentificador() + " | " +
                                                activity.itemSeleccionado.getName() + " se quitó del pedido");
                                        activity.snackbar.show();
                                    } else {
                                        HelperApp.showToast(R.color.toast_error, activity, activity.getString(R.string.txt_error_value_cant));
                                        activity.codigo_edittext.setText("");
                                        // For an invalid quantity the list is not refreshed and
                                        // modo_carga is reset, so the next Done is read as a
                                        // quantity again.
                                        refreshList = false;
                                        activity.modo_carga = false;
                                    }
                                } else {
                                    // For a positive quantity on an existing entry, automatic
                                    // discounts are looked up again, because findDtoAuto receives
                                    // the quantity. Its first five values become the five discount
                                    // levels.
                                    final double[] dto = AppDatabase.getInstance(activity).findDtoAuto(activity.cliente, activity.listaproductoscurso.get(productUpdated).grupo_dto,
                                            quantity, activity.companyCode, activity.listaproductoscurso.get(productUpdated).getDtocli(),
                                            activity.listaproductoscurso.get(productUpdated).getPrecli(),
                                            activity.listaproductoscurso.get(productUpdated).incremento, activity.listaproductoscurso.get(productUpdated).getBulto());
                                    final double dtoAuto0 = dto[0];
                                    final double dtoAuto1 = dto[1];
                                    final double dtoAuto2 = dto[2];
                                    final double dtoAuto3 = dto[3];
                                    final double dtoAuto4 = dto[4];
                                    double precioIVA = Double.parseDouble(activity.listaproductoscurso.get(productUpdated).price);
                                    final double precioLista = precioIVA;
                                    double precioConDescuento, dto_precio_promocional;
                                    // Element [0] is kept as precioConDescuento, which is used
                                    // only when some level is 100. Element [1] is subtracted from
                                    // the list price.
                                    final double[] precios = HelperApp.applyDiscounts(activity, Double.parseDouble(activity.listaproductoscurso.get(productUpdated).price),
                                            dtoAuto0, dtoAuto1, dtoAuto2, dtoAuto3, dtoAuto4,
                                            activity.listaproductoscurso.get(productUpdated).getDesprea(), activity.listaproductoscurso.get(productUpdated).getDtopromo());
                                    precioConDescuento = precios[0];
                                    dto_precio_promocional = precios[1];
                                    precioIVA -= dto_precio_promocional;
                                    boolean modificarDescuentoMenor = activity.tiene_descuento_por_producto;

                                    String[] dtosRef = new String[]
                                            {HelperApp.formatNumber(activity,String.valueOf(dtoAuto0)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto1)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto2)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto3)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto4)),
                                                    HelperApp.formatNumber(activity,activity.listaproductoscurso.get(productUpdated).getDesprea())};

                                    // The discount summary text stored on the entry is built from
                                    // the price after the promotional amount and from the six
                                    // formatted discount values.
                                    String resultadoDescuentos = HelperApp.buildDiscountText(activity, activity.moneda,
                                            HelperApp.formatAmount(activity, precioIVA), dtosRef);
                                    // Each bonus is read on its own. One that fails stays 0 while
                                    // the others keep their values.
                                    double dtoBonificacion0 = 0, dtoBonificacion1 = 0, dtoBonificacion2 = 0;
                                    try {
                                        dtoBonificacion0 = activity.pedido.findBoniRec("001").getBrPercentage();
                                    } catch (Exception e) {
                                        // bonuses that could not be read count as zero
                                    }
                                    try {
                                        dtoBonificacion1 = activity.pedido.findBoniRec("101").getBrPercentage();
                                    } catch (Exception e) {
                                        // bonuses that could not be read count as zero
                                    }
                                    try {
                                        dtoBonificacion2 = activity.pedido.findBoniRec("201").getBrPercentage();
                                    } catch (Exception e) {
                                        // bonuses that could not be read count as zero
                                    }
                                    // precioIVA is the list price minus dto_precio_promocional, so
                                    // this difference equals dto_precio_promocional: a price of
                                    // 100 with 20 gives precioIVA 80 and final_precio_list 20. The
                                    // result then passes through computeRemainder with the first
                                    // bonus and then the second.
                                    double final_precio_list = precioLista - precioIVA;
                                    double subtotal1 = UiHelpers.computeRemainder(dtoBonificacion0, 100, final_precio_list, final_precio_list);
                                    double subtotal2 = UiHelpers.computeRemainder(dtoBonificacion1, 100, subtotal1, subtotal1);
                                    // The third bonus is a plain percentage of subtotal2; for
                                    // example, 10 on 50 gives 5.
                                    double aplicarDto = (dtoBonificacion2 / 100) * subtotal2;
                                    double calcularIVa;
                                    // If any automatic level is exactly 100, the bonus and tax
                                    // steps are skipped and the applyDiscounts price is used with
                                    // no tax. Otherwise the steps run in order: 50 with a bonus of
                                    // 10 gives 45, IVA 21 adds 9.45 for 54.45, and impinternos is
                                    // added last.
                                    if (dtoAuto0 != 100 && dtoAuto1 != 100 && dtoAuto2 != 100 && dtoAuto3 != 100 && dtoAuto4 != 100) {
                                        subtotal2 -= aplicarDto;
                                        calcularIVa = (subtotal2 * activity.listaproductoscurso.get(productUpdated).iva) / 100;
                                        subtotal2 = activity.listaproductoscurso.get(productUpdated).impinternos + (subtotal2 + calcularIVa);

                                    } else {
                                        subtotal2 = precioConDescuento;
                                        calcularIVa = 0.0;
                                    }

                                    // The computed unit price replaces both description and
                                    // priceoriginal, and the discount levels and tax amount are
                                    // copied onto the cart entry.
                                    String resultado = String.valueOf(subtotal2);
                                    activity.listaproductoscurso.get(productUpdated).descuentos = resultadoDescuentos;
                                    activity.listaproductoscurso.get(productUpdated).setDescription(resultado);
                                    activity.listaproductoscurso.get(productUpdated).priceoriginal = resultado;
                                    activity.listaproductoscurso.get(productUpdated).dto = dtoAuto0;
                                    activity.listaproductoscurso.get(productUpdated).dto1 = dtoAuto1;
                                    activity.listaproductoscurso.get(productUpdated).dto2 = dtoAuto2;
                                    activity.listaproductoscurso.get(productUpdated).dto3 = dtoAuto3;
                                    activity.listaproductoscurso.get(productUpdated).dto4 = dtoAuto4;
                                    activity.listaproductoscurso.get(productUpdated).iva_importe = String.valueOf(calcularIVa);

                                    // An update leaves amountIncrement and addedCount at 0, so
                                    // activity.total and itemCount are not changed directly on
                                    // this path.
                                    final String quantityString = HelperApp.formatNumber(activity,String.valueOf(quantity));
                                    activity.listaproductoscurso.get(productUpdated).setNumber(quantityString);
                                    activity.array_count.add(activity.listaproductoscurso.get(productUpdated).getIdentificador());
                                    activity.snackbar.setText("El Producto " + activity.itemSeleccionado.getIdentificador() + " | " +
                                            activity.itemSeleccionado.getName() + " se actualizó con éxito.");
                                    activity.snackbar.show();

                                }
                            }
                            // For a product not yet in the cart, zero is rejected and a positive
                            // quantity adds the selected item itself to the list.
                            if (!valueUpdated) {
                                if (quantity == 0 ) {
                                    final String productCode = activity.itemSeleccionado.getIdentificador();
                                    if (activity.itemCount != 0 && activity.array_count.contains(productCode)) {
                                        activity.itemCount--;
                                        activity.array_count.remove(productCode);
                                    }
                                    if (validIncrement) {
                                        activity.snackbar.setText("Debe ingresar un valor distinto de 0");
                                        activity.snackbar.show();
                                    } else {
                                        HelperApp.showToast(R.color.toast_error, activity, activity.getString(R.string.txt_error_value_cant));
                                    }
                                    activity.codigo_edittext.setText("");
                                    activity.itemSeleccionado.setNumber("0");
                                    activity.itemSeleccionado.setEnable("S");
                                    activity.itemSeleccionado.modifdto=false;
                                    activity.itemSeleccionado.modifprecio=0;

                                    // As on the invalid-update path, skipping the refresh and
                                    // setting modo_carga to false keep the field in quantity
                                    // entry.
                                    activity.modo_carga = false;
                                    activity.refreshBadgeAndTotals();
                                    refreshList = false;
                                } else {
                                    // The price computation matches the update path but works on
                                    // itemSeleccionado. Here the tax is folded into subtotal2 and
                                    // not stored in iva_importe.
                                    final double[] dto = AppDatabase.getInstance(activity).findDtoAuto(activity.cliente, activity.itemSeleccionado.grupo_dto, quantity,
                                            activity.companyCode, activity.itemSeleccionado.getDtocli(), activity.itemSeleccionado.getPrecli(),
                                            activity.itemSeleccionado.incremento,activity.itemSeleccionado.getBulto());
                                    final double dtoAuto0 = dto[0];
                                    final double dtoAuto1 = dto[1];
                                    final double dtoAuto2 = dto[2];
                                    final double dtoAuto3 = dto[3];
                                    final double dtoAuto4 = dto[4];
                                    double precioIVA = Double.parseDouble(activity.itemSeleccionado.price);
                                    final double precioLista = precioIVA;
                                    double precioConDescuento;
                                    double dto_precio_promocional;
                                    final double[] precios = HelperApp.applyDiscounts(activity, Double.parseDouble(activity.itemSeleccionado.price),
                                            dtoAuto0, dtoAuto1, dtoAuto2, dtoAuto3, dtoAuto4, activity.itemSeleccionado.getDesprea(), activity.itemSeleccionado.getDtopromo());
                                    precioConDescuento = precios[0];
                                    dto_precio_promocional = precios[1];
                                    precioIVA -= dto_precio_promocional;
                                    boolean modificarDescuentoMenor = activity.tiene_descuento_por_producto;

                                    String[] dtosRef = new String[]
                                            {HelperApp.formatNumber(activity,String.valueOf(dtoAuto0)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto1)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto2)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto3)),
                                                    HelperApp.formatNumber(activity,String.valueOf(dtoAuto4)),
                                                    HelperApp.formatNumber(activity, activity.itemSeleccionado.getDesprea())};
                                    String resultadoDescuentos = HelperApp.buildDiscountText(activity, activity.moneda,
                                            HelperApp.formatAmount(activity, precioIVA), dtosRef);
                                    double dtoBonificacion0 = 0;
                                    double dtoBonificacion1 = 0;
                                    double dtoBonificacion2 = 0;
                                    try {
                                        dtoBonificacion0 = activity.pedido.findBoniRec("001").getBrPercentage();
                                    } catch (Exception e) {
                                        // bonuses that could not be read count as zero
                                    }
                                    try {
                                        dtoBonificacion1 = activity.pedido.findBoniRec("101").getBrPercentage();
                                    } catch (Exception e) {
                                        // bonuses that could not be read count as zero
                                    }
                                    try {
                                        dtoBonificacion2 = activity.pedido.findBoniRec("201").getBrPercentage();
                                    } catch (Exception e) {
                                        // bonuses that could not be read count as zero
                                    }


                                    double final_precio_list = precioLista - precioIVA;
                                    double subtotal1 = UiHelpers.computeRemainder(dtoBonificacion0, 100, final_precio_list, final_precio_list);
                                    double subtotal2 = UiHelpers.computeRemainder(dtoBonificacion1, 100, subtotal1, subtotal1);
                                    double aplicarDto = (dtoBonificacion2 / 100) * subtotal2;
                                    if (dtoAuto0 != 100 && dtoAuto1 != 100 && dtoAuto2 != 100 && dtoAuto3 != 100 && dtoAuto4 != 100) {
                                        subtotal2 -= aplicarDto;
                                        subtotal2 += (subtotal2 * activity.itemSeleccionado.iva) / 100;
                                        subtotal2 += activity.itemSeleccionado.impinternos;
                                    } else {
                                        subtotal2 = precioConDescuento;
                                    }
                                    String resultado = String.valueOf(subtotal2);

                                    activity.itemSeleccionado.descuentos = resultadoDescuentos;
                                    activity.itemSeleccionado.setDescription(resultado);
                                    activity.itemSeleccionado.priceoriginal=resultado;
                                    activity.itemSeleccionado.dto = dtoAuto0;
                                    activity.itemSeleccionado.dto1 = dtoAuto1;
                                    activity.itemSeleccionado.dto2 = dtoAuto2;
                                    activity.itemSeleccionado.dto3 = dtoAuto3;
                                    activity.itemSeleccionado.dto4 = dtoAuto4;
                                    // The raw typed text is stored as the number here, while the
                                    // update path stores a formatted value.
                                    activity.itemSeleccionado.setNumber(cantidad);
                                    // Set to "N" when added, while removal sets it back to "S".
                                    activity.itemSeleccionado.setEnable("N");
                                    // The selected object itself is added, so later changes made
                                    // through itemSeleccionado also change this cart entry.
                                    activity.listaproductoscurso.add(activity.itemSeleccionado);
                                    activity.array_count.add(activity.itemSeleccionado.getIdentificador());
                                    activity.snackbar.setText("El producto " + activity.itemSeleccionado.getIdentificador() + " | "
                                            + activity.itemSeleccionado.getName() + " agregado con éxito.");
                                    activity.snackbar.show();
                                    addedCount = 1;
                                    // Only a new entry adds to the total: quantity times unit
                                    // price, for example 3 × 54.45 = 163.35.
                                    amountIncrement = quantity * subtotal2;
                                }
                            }
                            // Applied once for whichever branch ran: negative after a removal,
                            // positive after an addition, zero otherwise.
                            activity.total += amountIncrement;
                            activity.itemCount += addedCount;
                            // Only successful paths refresh. The third argument is false after a
                            // removal and true otherwise, setModo(true) returns to search, and
                            // hayCambios marks the order as changed.
                            if (refreshList) {
                                activity.updateCartItems(activity.listaproductoscurso, activity.itemSeleccionado, !valueRemoved);
                                activity.clearItems();
                                activity.recicladorAdapter.notifyDataSetChanged();
                                activity.setModo(true);
                                activity.hayCambios = true;
                            }
                            // Runs on every path that passed the multiple check, including the
                            // error paths.
                            activity.refreshBadgeAndTotals();
                        } else {
                            // The increment is printed as a double, so 3 shows as "3.0".
                            activity.snackbar.setText("Debe ingresar una cantidad múltiplo de " + incremento);
                            activity.snackbar.show();
                        }
                    } else {
                        // With no product selected and search mode off, the action is left to
                        // default handling.
                        return false;
                    }
                    return true;
                }
                break;
            }
            // Mode 1: on Next, when UiHelpers.textEquals matches txtDto4 to "100", focus is
            // cleared, the keyboard hidden and the action consumed, so focus does not move on.
            case 1:{
                if (actionId==EditorInfo.IME_ACTION_NEXT){
                    if (UiHelpers.textEquals(activity.txtDto4,"100")){
                        activity.txtDto4.clearFocus();
                        activity.hideKeyboardView(view);
                        return true;
                    }
                }
                break;
            }
            // Mode 2: on Next, a quantity that parses to zero or less gets an error on
            // txtCantidad, and the action is consumed so focus stays in the field.
            case 2:{
                if (actionId==EditorInfo.IME_ACTION_NEXT){
                    if (HelperApp.parseDouble(activity.txtCantidad,true)<=0){
                        activity.txtCantidad.setError("Ingrese un valor válido");
                        return true;
                    }
                }
                break;
            }
            // Any other mode applies the mode-1 rule to txtDto2.
            default:{
                if (actionId==EditorInfo.IME_ACTION_NEXT){
                    if (UiHelpers.textEquals(activity.txtDto2,"100")){
                        activity.txtDto2.clearFocus();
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
