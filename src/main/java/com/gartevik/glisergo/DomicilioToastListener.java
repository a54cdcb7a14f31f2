package com.gartevik.glisergo;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast saying whether the owner's entry was done at the customer's address. tipo must be
 * non-empty, because its first letter is upper-cased.
 */
public final class DomicilioToastListener implements p6.c_2.c_3 {
  public final DomicilioState state;
  public final Context context;

  public DomicilioToastListener(DomicilioState state, Context context) {
    this.state = state;
    this.context = context;
  }

  @Override
  public void A3(r6.d_2 resultado) {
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
