package adaptadores;

import android.content.DialogInterface;

/**
 * Listener del boton Cancelar que no ejecuta ninguna accion adicional.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    /**
     * Empty on purpose: AlertDialog closes itself after a button click.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
