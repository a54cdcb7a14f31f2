package com.gartevik.glisergo;

/**
 * Both callbacks send the picking as entered (NO_MODE). The first sends now, the second keeps it pending.
 */
public final class PickingListener implements dialogs.ActionCallbacks {
  public final PickingProductos productos;

  public PickingListener(PickingProductos productos) {
    this.productos = productos;
  }

  @Override
  public void onFirstAction() {
    int codigo = PickingProductos.NO_MODE;
    productos.sendPicking(codigo, false);
  }

  @Override
  public void onSecondAction() {
    int codigo = PickingProductos.NO_MODE;
    productos.sendPicking(codigo, true);
  }
}
