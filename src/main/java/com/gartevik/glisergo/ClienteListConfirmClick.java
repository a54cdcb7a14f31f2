/*
 * Forwards a dialog button click to the owner's abrirSegunAccion, using the flag fixed at
 * construction. Which button was pressed is not checked.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ClienteListConfirmClick implements DialogInterface.OnClickListener {
   public final ClienteLista owner;
   public final boolean iniciarReporte;

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      this.owner.abrirSegunAccion(this.iniciarReporte);
   }

   public ClienteListConfirmClick(ClienteLista owner, boolean iniciarReporte) {
      this.owner = owner;
      this.iniciarReporte = iniciarReporte;
   }
}
