package com.gartevik.glisergo;

import java.util.ArrayList;

import callbacks.LoadCallback;

import config.CommonUtils;

/**
 * After promotions load, resets the cart state and either shows the item at position or leaves.
 */
public final class PromocionesLoadCallback implements LoadCallback {
    public final Promociones promociones;
    public final boolean showDetail;
    public final int position;

    public PromocionesLoadCallback(Promociones promociones, boolean showDetail, int position) {
        this.promociones = promociones;
        this.showDetail = showDetail;
        this.position = position;
    }

    @Override
    public final void onDataLoaded() {
        promociones.carritoBackup = new ArrayList<>();
        // The current cart is published through the shared static value before local state is
        // cleared.
        CommonUtils.sharedValue = promociones.carrito;
        promociones.hayCambios = false;
        promociones.limpiarSeleccion();
        promociones.actualizarContador(0);
        // showDetail chooses between showing the position and going back.
        if (showDetail) {
            promociones.showNoResults(position, false);
        } else {
            promociones.onBackPressed();
        }
    }
}
