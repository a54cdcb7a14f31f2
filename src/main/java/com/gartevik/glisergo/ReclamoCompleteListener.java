package com.gartevik.glisergo;

import android.content.Intent;

import java.util.Date;

import modelos.HistorialReclamoModel;
import modelos.ReclamoModel;

public final class ReclamoCompleteListener implements z6.f_2<com.google.firebase.firestore.d_2> {
    private final CrearReclamo activity;
    private final qf.x0_2 dialog;

    public ReclamoCompleteListener(CrearReclamo activity, qf.x0_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(z6.l_2<com.google.firebase.firestore.d_2> task) {
        final ReclamoModel reclamo = activity.reclamo;
        // The id must be set first, since the history document is written under it.
        reclamo.setId(task.n().a.d.n());

        //colocar el historial
        activity.firestore.a("reclamos")
                .p(reclamo.getId()).a()
                .o(new HistorialReclamoModel(
                        reclamo.getEstado(),
                        "",
                        activity.user.getNombre(),
                        new Date()));

        // The intent carries the reclamo that now has its id.
        Intent detailActivity = new Intent(activity, DetalleReclamo.class);
        detailActivity.putExtra("usuario", activity.user);
        detailActivity.putExtra("reclamoModel", activity.reclamo);
        detailActivity.putExtra("esCliente", true);

        dialog.hide();
        activity.sendButton.b();
        activity.startActivity(detailActivity);
        activity.finish();
    }
}
