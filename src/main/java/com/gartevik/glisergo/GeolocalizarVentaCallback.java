package com.gartevik.glisergo;

import geo.GeoHelper;

public final class GeolocalizarVentaCallback implements GeoHelper.GeoCallback {
    public final GeolocalizarPuntoVenta puntoVenta;

    /**
     * Only stores the activity reference; no callback methods are declared here.
     */
    public GeolocalizarVentaCallback(GeolocalizarPuntoVenta geolocalizarPuntoVenta) {
        this.puntoVenta = geolocalizarPuntoVenta;
    }
}
