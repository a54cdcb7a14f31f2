/*
 * Finishes the complaint creation once the Firestore add completes. A failure re-enables the send
 * button, shows its failed state and toasts an error. A success copies the new document id into
 * the reclamo, adds a first history entry with its state and the user's mail, then opens
 * DetalleReclamo and closes this screen.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.widget.Toast;

import java.util.Date;

import modelos.HistorialReclamoModel;
import modelos.ReclamoModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;

public final class ReclamoCompleteListener implements OnCompleteListener<DocumentReference> {
    private final CrearReclamo activity;
    private final dialogs.ProgressWaitDialog dialog;

    public ReclamoCompleteListener(CrearReclamo activity, dialogs.ProgressWaitDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task<DocumentReference> task) {
        // On failure the dialog is dismissed and the button is restored, so the user can send
        // again.
        if (!task.isSuccessful()) {
            dialog.dismiss();
            activity.sendButton.setEnabled(true);
            activity.sendButton.setClickable(true);
            activity.sendButton.loadingFailed();
            Toast.makeText(activity, "No se pudo crear el reclamo", Toast.LENGTH_LONG).show();
            return;
        }
        final ReclamoModel reclamo = activity.reclamo;
        // The id must be set before the history write, because the subcollection path is built
        // from reclamo.getId().
        reclamo.setId(task.getResult().getId());

        //colocar el historial
        activity.firestore.collection("reclamos")
                .document(reclamo.getId()).collection("historial")
                .add(new HistorialReclamoModel(
                        reclamo.getEstado(),
                        "",
                        activity.user.getMail(),
                        new Date()));

        // The history add is not awaited; the detail screen opens at once with the reclamo that
        // now carries its id.
        Intent detailActivity = new Intent(activity, DetalleReclamo.class);
        detailActivity.putExtra("usuario", activity.user);
        detailActivity.putExtra("reclamoModel", activity.reclamo);
        detailActivity.putExtra("esCliente", true);

        dialog.hide();
        activity.sendButton.loadingSuccessful();
        activity.startActivity(detailActivity);
        activity.finish();
    }
}
