/*
 * One click listener shared by two preview screens. The constructor used fixes type, and onClick
 * casts holder and data back to match. For PedidoPreview, when online, it sets the order's result
 * to empty, its state to 1 and its comment to the observations, serializes it with Gson, calls
 * sendPedido and shows the progress dialog; offline it toasts the connection message. For
 * PresupuestoPreview it passes the intent's idInterno and enabled extras to
 * AppDatabase.deletePending with "PRE". Both paths dismiss the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import modelos.PedidoModel;

/**
 * Click listener for the confirmation dialogs of the preview screens.
 *
 * type 0 — PedidoPreview: sends the order with the given observations
 * type 1 — PresupuestoPreview: dismisses the dialog and hands the intent data to the database helper
 */
public final class PreviewOpenListener implements View.OnClickListener {

    public final int type;
    public final BroadcastReceiver holder;
    /**
     * Holds the observations String for type 0 and the Intent for type 1. Each constructor pairs
     * its type with that class, so the casts in onClick hold.
     */
    public final Object data;
    public final AlertDialog dialog;

    /** Constructor for type 0 (PedidoPreview). */
    public PreviewOpenListener(PedidoPreview.PedidoPreviewReceiver holder, String observaciones, AlertDialog dialog) {
        this.type = 0;
        this.holder = holder;
        this.data = observaciones;
        this.dialog = dialog;
    }

    /** Constructor for type 1 (PresupuestoPreview). */
    public PreviewOpenListener(PresupuestoPreview.PresupuestoPreviewReceiver holder, AlertDialog dialog, Intent it) {
        this.type = 1;
        this.holder = holder;
        this.dialog = dialog;
        this.data = it;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0 -> {
                PedidoPreview.PedidoPreviewReceiver receiver = (PedidoPreview.PedidoPreviewReceiver) holder;
                String observaciones = (String) data;
                PedidoPreview preview = receiver.preview;
                if (HelperApp.isOnline(preview, true)) {
                    preview.pedido.setResultado("");
                    preview.pedido.setEstado(1);
                    preview.pedido.comment = observaciones;
                    preview.getApplicationContext();
                    PedidoModel mPedido = preview.pedido;
                    // The JSON is built after state, result and comment are set, so the sent
                    // payload carries them.
                    String mPedidoJson = new Gson().toJson(mPedido);
                    new ServiceDispatcher(preview).sendPedido(preview.pedido, "Enviar", mPedidoJson, 1, 1);
                    preview.progressDialog.show();
                } else {
                    Toast.makeText(preview, preview.getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                // Runs whether or not the send was attempted.
                dialog.dismiss();
            }
            default -> {
                PresupuestoPreview.PresupuestoPreviewReceiver receiver = (PresupuestoPreview.PresupuestoPreviewReceiver) holder;
                Intent it = (Intent) data;
                dialog.dismiss();
                AppDatabase.getInstance(receiver.presupuestoPreview).deletePending(it.getStringExtra("idInterno"), "", "PRE", it.getStringExtra("enabled"), true);
            }
        }
    }
}
