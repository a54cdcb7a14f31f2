package com.gartevik.glisergo;

// Botón de diálogo sin acción.
public final class NoOpDialogClickListener1 implements android.content.DialogInterface.OnClickListener {
    /**
     * Does nothing; the dialog still dismisses itself after the press.
     */
    @Override public final void onClick(android.content.DialogInterface dialog, int id) {
    }
}
