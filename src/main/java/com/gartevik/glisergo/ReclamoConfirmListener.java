/*
 * On confirmation, appends an entry to the historial subcollection under the reclamo's document in
 * "reclamos". The entry holds the typed message, imageUrl, the user's mail and the current time.
 * add gives it a generated document ID, and ReclamoUpdateListener handles the write's result.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.util.Date;

import modelos.HistorialReclamoModel;

public final class ReclamoConfirmListener implements DialogInterface.OnClickListener {

    public final MensajesReclamo reclamo;

    public ReclamoConfirmListener(MensajesReclamo reclamo) {
        this.reclamo = reclamo;
    }

    public void onClick(DialogInterface dialog, int which) {
        reclamo.firestore.collection("reclamos").document(reclamo.reclamo.getId()).collection("historial")
                .add(new HistorialReclamoModel(reclamo.etMensaje.getText().toString(),
                        reclamo.imageUrl,
                        reclamo.usuario.getMail(),
                        new Date()))
                .addOnCompleteListener(new ReclamoUpdateListener(this));
    }
}
