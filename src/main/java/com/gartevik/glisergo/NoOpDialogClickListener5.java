package com.gartevik.glisergo;

import android.content.DialogInterface;

// Botón de diálogo sin acción.
public final class NoOpDialogClickListener5 implements DialogInterface.OnClickListener {
    public NoOpDialogClickListener5() {}

    /**
     * AlertDialog dismisses itself on a button click, so nothing more is needed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Intentionally empty.
    }
}
