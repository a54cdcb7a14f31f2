/*
 * Dialog click listener that ignores the clicked button, ends ClienteGeneracionReciboActivity and
 * returns to Main.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

public final class ReturnToMainClickListener implements DialogInterface.OnClickListener {
    public final ClienteGeneracionReciboActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ClienteGeneracionReciboActivity activity = this.activity;
        // finish() only schedules the close, so this activity can still start Main on the next
        // line.
        activity.finish();
        Intent intent1 = new Intent(activity.getApplicationContext(), Main.class);
        // An existing Main is reused and the
        // activities above it are closed. usuario is carried over.
        activity.startActivity(intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("usuario", activity.usuario));
    }

    public ReturnToMainClickListener(ClienteGeneracionReciboActivity clienteGeneracionReciboActivity) {
        this.activity = clienteGeneracionReciboActivity;
    }
}
