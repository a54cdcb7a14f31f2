package com.gartevik.glisergo;

/**
 * Both callbacks refresh products from position 0. a passes false, b passes true.
 */
public final class PickingListener implements qf.r_2 {
  public final PickingProductos productos;

  public PickingListener(PickingProductos productos) {
    this.productos = productos;
  }

  @Override
  public void a() {
    int codigo = PickingProductos.requestCode;
    productos.refreshProducts(0, false);
  }

  @Override
  public void b() {
    int codigo = PickingProductos.requestCode;
    productos.refreshProducts(0, true);
  }
}
