package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Listener del boton cancelar del AlertDialog para borrar un descuento desde la lista de descuentos.
 * <p>
 * Esta clase no hace nada.
 */
public final class DescuentoCancelListener implements DialogInterface.OnClickListener
{
    /**
     * Pressing Cancelar only closes the dialog. The discount list is left untouched.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
