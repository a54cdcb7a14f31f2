/*
 * Completes the return step after the user confirms. Each product whose number is not "0" and that
 * is not already disabled is set to "N", counted and its identifier recorded, and the pager is
 * refreshed. The full product list is then condensed into ProductMinModel entries and stored on
 * the shared static order, and the order's Gson JSON is kept on the return object. Finally,
 * Wizard_order_3_det is started for a result with the customer, user, order, return and mode data.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import modelos.ProductMinModel;

public final class DevolucionConfirmListener implements DialogInterface.OnClickListener {
  public final Wizard_order_2_pro_p1_devolucion wizard;

  public DevolucionConfirmListener(Wizard_order_2_pro_p1_devolucion wizard) {
    this.wizard = wizard;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    Wizard_order_2_pro_p1_devolucion actividad = wizard;
    // Disables every product with a quantity that is still enabled
    for (int indice = 0; indice < actividad.products.size(); indice++) {
      // Products that are already disabled are skipped, so selectedCount and selectedIds grow only
      // once per product.
      if (!actividad.products.get(indice).getNumber().equals("0")
          && !actividad.products.get(indice).getEnable().equals("N")) {
        actividad.products.get(indice).setEnable("N");
        actividad.selectedCount++;
        actividad.selectedIds.add(actividad.products.get(indice).getIdentificador());
        actividad.updateBadge();
        // The changed product is also replaced in the current page adapter's list, so that page
        // shows its new state.
        actividad.replaceProductInList(
            Wizard_order_2_pro_p1_devolucion.currentPageAdapter().products,
            actividad.products.get(indice),
            false);
      }
    }
    Wizard_order_2_pro_p1_devolucion.pagerAdapter.notifyDataSetChanged();
    ArrayList<ProductMinModel> productos = new ArrayList<>();
    int contador = 0;
    // addProductAndSum returns the next index to read, so the loop moves forward by its result
    // instead of by one. It must return a larger index each time, or the loop never ends.
    while (actividad.products != null && contador < actividad.products.size()) {
      contador =
          AppUtils.addProductAndSum(actividad.products.get(contador), productos, contador, 1);
    }
    Wizard_order_2_pro_p1_devolucion.order.productMinModel =
        productos.toArray(new ProductMinModel[productos.size()]);
    // The order is serialized after productMinModel is set, so the JSON includes the condensed
    // list.
    actividad.devolucion.json =
        new com.google.gson.Gson().toJson(Wizard_order_2_pro_p1_devolucion.order);
    Intent intent = new Intent(actividad, Wizard_order_3_det.class);
    intent.putExtra("cliente", Wizard_order_2_pro_p1_devolucion.customer);
    intent.putParcelableArrayListExtra("productos min", productos);
    intent.putExtra("usuario", Wizard_order_2_pro_p1_devolucion.user);
    intent.putExtra("pedido", Wizard_order_2_pro_p1_devolucion.order);
    intent.putExtra("devoluciones", actividad.devolucion);
    intent.putExtra("mode", actividad.mode);
    intent.putExtra("isacopio", Wizard_order_2_pro_p1_devolucion.acopioMode);
    intent.putExtra("home", actividad.homeScreen);
    intent.putExtra("fromdevolucion", true);
    // The detail screen is started for a result with request code 1.
    actividad.startActivityForResult(intent, 1);
  }
}
