package com.gartevik.glisergo;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Shows a toast saying whether the map's document (its report type and title) was done at the
 * customer's address. reportType must be non-empty, because its first letter is upper-cased.
 */
public final class DomicilioToastListener implements GoogleMap.OnInfoWindowClickListener {
  public final MapInfoWindowAdapter state;
  public final Context context;

  public DomicilioToastListener(MapInfoWindowAdapter state, Context context) {
    this.state = state;
    this.context = context;
  }

  @Override
  public void onInfoWindowClick(Marker resultado) {
    // Capitalized type followed by the number, e.g. "Visita 12"
    String nombre =
        state.mapActivity.activity.reportType.substring(0, 1).toUpperCase()
            + state.mapActivity.activity.reportType.substring(1)
            + " "
            + state.mapActivity.title;
    // Only addressesMatch picks the text. The resultado argument is never read.
    String mensaje =
        state.mapActivity.activity.addressesMatch
            ? adaptadores.StringViewUtils.newBuilder(nombre)
                .append(" se realizó en el domicilio del cliente")
                .toString()
            : adaptadores.StringViewUtils.newBuilder(nombre)
                .append(" no se realizó en el domicilio del cliente")
                .toString();
    Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
  }
}
