/*
 * On confirmation, sets the estado field of the claim's document in the Firestore reclamos
 * collection to Finalizado, keyed by the claim id. The local model changes only once
 * FinalizarCompleteListener sees the write succeed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import com.google.firebase.firestore.FirebaseFirestore;

public final class FinalizarConfirmListener implements DialogInterface.OnClickListener {
    public final EstadoMenuItemListener menuListener;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FirebaseFirestore.getInstance()
                .collection("reclamos")
                .document(menuListener.clickListener.activity.reclamo.getId())
                .update("estado", "Finalizado")
                .addOnCompleteListener(new FinalizarCompleteListener(this));
    }

    public FinalizarConfirmListener(EstadoMenuItemListener menuListener){
        this.menuListener = menuListener;
    }
}
