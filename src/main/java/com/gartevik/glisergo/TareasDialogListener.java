/*
 * Dialog button listener that calls saveTarea(false) on its TareasActivity when its button is
 * pressed, whichever button id arrives.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class TareasDialogListener implements DialogInterface.OnClickListener {

    public final TareasActivity activity;

    public TareasDialogListener(final TareasActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) { this.activity.saveTarea(false); }
}
