/*
 * Handles a dialog button by moving the TareasActivity type spinner back to selectedPosition,
 * whichever button was pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class TareasSelectionListener implements DialogInterface.OnClickListener {
    public final TareasActivity activity;

    public TareasSelectionListener(TareasActivity tareasActivity) {
        this.activity = tareasActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        TareasActivity tareasActivity = this.activity;
        // The position is read from the activity at click time, not when the listener is built.
        tareasActivity.tipoSpinner.setSelection(tareasActivity.selectedPosition);
    }
}
