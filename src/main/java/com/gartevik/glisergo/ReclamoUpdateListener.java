/*
 * Handles the result of adding a history entry. On success, a reclamo whose estado is not
 * "Finalizado" gets estado "Abierto" when esCliente is true and "Contestado" otherwise. If
 * esCliente is false, a notification with the reply text is also sent. The new estado is then
 * written to Firestore, and ReclamoSaveListener handles that write. Every successful case ends by
 * hiding and clearing the image preview, emptying imageUrl and clearing the message field.
 */
package com.gartevik.glisergo;

import android.view.View;


import helper.HelperApp;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;

public final class ReclamoUpdateListener implements OnCompleteListener<DocumentReference> {

    public final ReclamoConfirmListener outer;

    public ReclamoUpdateListener(ReclamoConfirmListener outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete(Task<DocumentReference> task) {
        // If the history write failed, nothing below runs and the typed reply is kept.
        if (!task.isSuccessful()) {
            return;
        }
        String estado;
        // A "Finalizado" reclamo keeps its estado; only the composer reset below applies to it.
        if (!outer.reclamo.reclamo.getEstado().equals("Finalizado")) {
            estado = outer.reclamo.esCliente ? "Abierto" : "Contestado";
            // Set locally at once. ReclamoSaveListener sets the same value again when the
            // Firestore update completes.
            outer.reclamo.reclamo.setEstado(estado);
            if (!outer.reclamo.esCliente) {
                // Sent to outer.reclamo.token, with the reclamo's title and the text still in
                // etMensaje, which is read before the field is cleared below.
                HelperApp.enviarNotificacion(
                        outer.reclamo,
                        outer.reclamo.token, "",
                        "4",
                        "Reclamo: " + outer.reclamo.reclamo.getTitulo(),
                        "Respuesta: " + outer.reclamo.etMensaje.getText().toString(),
                        outer.reclamo.usuario.getName(),
                        outer.reclamo.reclamo,
                        null,
                        null
                );
            }
            outer.reclamo.firestore
                    .collection("reclamos")
                    .document(outer.reclamo.reclamo.getId())
                    .update("estado", estado)
                    .addOnCompleteListener(new ReclamoSaveListener(this, estado));
        }
        // The update above is asynchronous, so this reset runs before it completes.
        outer.reclamo.cardViewPreview.setVisibility(View.GONE);
        outer.reclamo.imgPreview.setImageBitmap(null);
        outer.reclamo.imageUrl = "";
        outer.reclamo.etMensaje.setText("");
    }
}
