/*
 * Handles a confirmation dialog's button click in one of two ways, chosen by the constructor's
 * mode. A nonzero mode treats the host as PickingPreparaciones and the payload as a
 * PickingPreviewModel: it deletes that picking's stored report, then reloads the picking detail.
 * Mode 0 treats the host as ClienteLista and the payload as a preference key, and turns that key
 * off.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Context;

import base.BaseActivity;
import helper.AppDatabase;
import modelos.PickingPreviewModel;

public final class ConfirmActionListener implements DialogInterface.OnClickListener {
    public final Object payload;
    public final int mode;
    public final BaseActivity activity;

    public ConfirmActionListener(BaseActivity activity, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.mode;
        Object payload = this.payload;
        BaseActivity activity;
        // Any nonzero mode takes the picking branch, so the payload must be a PickingPreviewModel;
        // in mode 0 it must be a String key.
        if (mode != 0) {
            activity = this.activity;
            PickingPreviewModel pickingPreviewModel = (PickingPreviewModel) payload;
            PickingPreparaciones aux = (PickingPreparaciones) activity;
            aux.getClass();
            // The report is keyed by the type "picking", the model's idweb, the user's identifier
            // and the company code. It is removed before fetchPickingDetail runs.
            AppDatabase.getInstance(aux).deleteReporte("picking", pickingPreviewModel.idweb, aux.usuario.getIdentificador(), aux.usuario.getPermisos().codigoempresa);
            aux.fetchPickingDetail(pickingPreviewModel);
            return;
        }
        activity = (ClienteLista) this.activity;
        String key = (String) payload;
        // Sets the key to false in the "geo_1" preferences. apply writes
        // asynchronously.
        activity.getSharedPreferences("geo_1", Context.MODE_PRIVATE).edit().putBoolean(key, false).apply();
    }
}
