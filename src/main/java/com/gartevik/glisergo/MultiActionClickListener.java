/*
 * A single click listener serves three dialogs. kind selects the branch, and target, data and
 * dialog are cast to the types that branch expects. Branch 0 dismisses the dialog and deletes a
 * pending PedidoPreview record from AppDatabase. Branch 1 marks the PresupuestoPreview budget as
 * sent, serialises it with Gson and passes it to ServiceDispatcher when online. Any other kind
 * checks a picked quantity and reports it to the PickingQuantityDialog listener. The casts hold
 * only if the constructor arguments match kind.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import dialogs.PickingQuantityDialog;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

// Acciones de botones de diálogo; `kind` elige cuál ejecutar.
public final class MultiActionClickListener implements View.OnClickListener {

    // Discriminador de qué acción ejecutar (0 = PedidoPreview, 1 = PresupuestoPreview, otro = PickingQuantityDialog)
    public final int kind;
    public final Object target; // Receptor de PedidoPreview o PresupuestoPreview, o el PickingQuantityDialog
    public final Object data;   // Intent (PedidoPreview), comServer (PresupuestoPreview), Context (PickingQuantityDialog)
    public final Dialog dialog;

    /**
     * Callers must pass objects whose runtime types match the casts in the branch chosen by kind;
     * otherwise onClick throws ClassCastException.
     */
    public MultiActionClickListener(Object target, Dialog dialog, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
        this.data = data;
    }

    /**
     * This constructor fixes kind at 1, so the arguments line up with the budget branch.
     */
    public MultiActionClickListener(PresupuestoPreview.PresupuestoPreviewReceiver target, String comServer, AlertDialog alertDialog) {
        this.kind = 1;
        this.target = target;
        this.data = comServer;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                PedidoPreview.PedidoPreviewReceiver targetObj = (PedidoPreview.PedidoPreviewReceiver) target;
                AlertDialog alertDialog = (AlertDialog) dialog;
                Intent intent = (Intent) data;
                // The dialog closes before the delete, so it disappears even if the database call
                // throws.
                alertDialog.dismiss();
                // The record type is "isacopio" when the preview is an acopio and "PED" otherwise.
                // idInterno and enabled come from the intent extras, which are null when absent.
                AppDatabase.getInstance(targetObj.preview).deletePending(
                        intent.getStringExtra("idInterno"),
                        "",
                        targetObj.preview.isAcopio ? "isacopio" : "PED",
                        intent.getStringExtra("enabled"),
                        true
                );
                break;
            }
            case 1: {
                PresupuestoPreview.PresupuestoPreviewReceiver targetObj = (PresupuestoPreview.PresupuestoPreviewReceiver) target;
                String comServer = (String) data;
                AlertDialog alertDialog = (AlertDialog) dialog;
                PresupuestoPreview outer = targetObj.presupuestoPreview;
                // When offline, only a toast with R.string.conexion is shown and the budget is
                // left unchanged.
                if (HelperApp.isOnline(outer, true)) {
                    // Estado 1 and comServer are set before serialising, so the JSON that is sent
                    // carries them.
                    outer.presupuesto.setEstado(1);
                    outer.presupuesto.setComServer(comServer);
                    outer.getApplicationContext();
                    Gson gson = new Gson();
                    String pedidoJson = gson.toJson(outer.presupuesto);
                    ServiceDispatcher dispatcher = new ServiceDispatcher(outer);
                    String codigoEmpresa = outer.usuario.getPermisos().codigoempresa;
                    dispatcher.sendPresupuesto(
                            outer.presupuesto.nroPresupuesto,
                            "Enviar",
                            pedidoJson,
                            1,
                            1,
                            true
                    );
                    // The progress dialog is shown once sendPresupuesto has returned.
                    outer.progressDialog.show();
                } else {
                    Toast.makeText(outer, outer.getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                // The confirmation dialog closes in both the online and the offline case.
                alertDialog.dismiss();
                break;
            }
            default: {
                PickingQuantityDialog targetObj = (PickingQuantityDialog) target;
                androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialog;
                Context context = (Context) data;
                String quantityStr = targetObj.etCantidad.getText().toString();
                // An empty entry counts as 0. Text that is not an integer makes parseInt below
                // throw.
                if (quantityStr.isEmpty()) {
                    quantityStr = "0";
                }
                // Example: with product.number 5, "5" and "05" are accepted and "6" is rejected.
                boolean valid = Integer.parseInt(quantityStr) <= targetObj.product.number;
                if (valid) {
                    // Reparsing normalises the text, so "05" is reported as "5".
                    quantityStr = String.valueOf(Integer.parseInt(quantityStr));
                    targetObj.listener.onQuantityPicked(
                            targetObj.product,
                            quantityStr,
                            targetObj.hasNext,
                            targetObj.autoAdvance,
                            targetObj.position
                    );
                    alertDialog.dismiss();
                } else {
                    // On rejection the dialog stays open and the whole entry is selected, so the
                    // next keystroke replaces it.
                    targetObj.etCantidad.setSelection(0, targetObj.etCantidad.getText().toString().length());
                    Toast.makeText(context, "La cantidad no puede ser mayor a la cantidad pedida.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
