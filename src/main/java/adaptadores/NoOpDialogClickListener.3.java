package adaptadores;

import android.content.DialogInterface;

/** Listener de botón de diálogo que no realiza ninguna acción. */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Does nothing; AlertDialog still dismisses itself after the button click.
     */
    @Override public final void onClick(DialogInterface dialog, int which) { }
}
