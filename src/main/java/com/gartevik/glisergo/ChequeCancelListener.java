package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Listener del boton cancelar del AlertDialog para borrar un cheque desde la lista de cheques.
 * <p>
 * Esta clase no hace nada.
 */
public final class ChequeCancelListener implements DialogInterface.OnClickListener
{
    /**
     * Pressing Cancelar only closes the dialog. The cheque list is left untouched.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
