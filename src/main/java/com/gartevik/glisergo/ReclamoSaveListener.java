/*
 * Completes an estado update. It sets the same estado on the in-memory reclamo, puts that reclamo
 * into the activity's intent as "notificacionModel", and sets RESULT_OK with that intent so the
 * calling screen receives the updated object.
 */
package com.gartevik.glisergo;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ReclamoSaveListener implements OnCompleteListener<Void> {
    public final ReclamoUpdateListener updateListener;
    public final String estado;

    public ReclamoSaveListener(ReclamoUpdateListener updateListener, String estado) {
        this.updateListener = updateListener;
        this.estado = estado;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // The task's outcome is not read, so these steps follow success and failure alike.
        updateListener.outer.reclamo.reclamo.setEstado(estado);
        updateListener.outer.reclamo.intent.putExtra("notificacionModel", updateListener.outer.reclamo.reclamo);
        updateListener.outer.reclamo.setResult(Activity.RESULT_OK, updateListener.outer.reclamo.intent);
    }
}
