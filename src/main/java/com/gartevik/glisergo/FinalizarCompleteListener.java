/*
 * Last link of the finalize chain; it reaches the activity through the confirm, menu and click
 * listeners in turn.
 */
package com.gartevik.glisergo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Mirrors the Finalizado state locally once the task started by FinalizarConfirmListener
 * completes successfully.
 */
public final class FinalizarCompleteListener implements OnCompleteListener<Void> {
    public final FinalizarConfirmListener confirmListener;

    @Override
    public final void onComplete(Task<Void> it) {
        // A failed update returns early, so the screen keeps showing the previous state.
        if (!it.isSuccessful()) {
            return;
        }
        confirmListener.menuListener.clickListener.activity.reclamo.setEstado("Finalizado");
        // Redraws the state tint and label from the edited claim.
        confirmListener.menuListener.clickListener.activity.actualizarEstado();
    }

    public FinalizarCompleteListener(FinalizarConfirmListener confirmListener){
        this.confirmListener = confirmListener;
    }
}
