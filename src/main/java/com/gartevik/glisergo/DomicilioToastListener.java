package com.gartevik.glisergo;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Shows a toast saying whether the owner's entry was done at the customer's address. tipo must be
 * non-empty, because its first letter is upper-cased.
 */
public final class DomicilioToastListener implements GoogleMap.OnInfoWindowClickListener {
  public final DomicilioState state;
  public final Context context;

  public DomicilioToastListener(DomicilioState state, Context context) {
    this.state = state;
    this.context = context;
  }

  @Override
  public void onInfoWindowClick(Marker resultado) {
    // Capitalized type followed by the number, e.g. "Visita 12"
    String nombre =
        state.holder.owner.tipo.substring(0, 1).toUpperCase()
            + state.holder.owner.tipo.substring(1)
            + " "
            + state.holder.owner.numero;
    // Only enDomicilio picks the text. The resultado argument is never read.
    String mensaje =
        state.holder.owner.enDomicilio
            ? adaptadores.StringViewUtils.newBuilder(nombre)
                .append(" se realizó en el domicilio del cliente")
                .toString()
            : adaptadores.StringViewUtils.newBuilder(nombre)
                .append(" no se realizó en el domicilio del cliente")
                .toString();
    Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
  }
}
