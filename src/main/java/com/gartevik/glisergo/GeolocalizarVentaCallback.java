package com.gartevik.glisergo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public final class GeolocalizarVentaCallback implements GoogleMap.OnMapClickListener {
    public final GeolocalizarPuntoVenta puntoVenta;

    /**
     * Only stores the activity reference.
     */
    public GeolocalizarVentaCallback(GeolocalizarPuntoVenta geolocalizarPuntoVenta) {
        this.puntoVenta = geolocalizarPuntoVenta;
    }

    /**
     * A tap on the map chooses that point, as a place picked from Places does; the address typed
     * is its title.
     */
    @Override
    public void onMapClick(LatLng point) {
        puntoVenta.selectedLatLng = point;
        puntoVenta.showLocation(point, 15f, puntoVenta.addressInput.getText().toString(), true);
    }
}
