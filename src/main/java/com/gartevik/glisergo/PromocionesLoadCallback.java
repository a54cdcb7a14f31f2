package com.gartevik.glisergo;

import java.util.ArrayList;

import alertcallbacks.AlertClickListener;

import config.CommonUtils;

/**
 * Confirming to leave the promotion (Promociones.confirmarSalida): drops the unconfirmed changes,
 * then either shows the screen of the option at position or goes back.
 */
public final class PromocionesLoadCallback implements AlertClickListener {
    public final Promociones promociones;
    public final boolean showDetail;
    public final int position;

    public PromocionesLoadCallback(Promociones promociones, boolean showDetail, int position) {
        this.promociones = promociones;
        this.showDetail = showDetail;
        this.position = position;
    }

    @Override
    public final void onConfirm() {
        // The cart goes back to its backup, dropping the unconfirmed changes, and is published
        // through the shared static value before local state is cleared.
        if (promociones.carritoBackup.size() != 0) {
            promociones.carrito = new ArrayList<>(promociones.carritoBackup);
        }
        promociones.carritoBackup = new ArrayList<>();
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
