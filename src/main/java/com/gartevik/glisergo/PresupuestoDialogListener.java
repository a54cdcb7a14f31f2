/*
 * Dialog confirm handler for PresupuestoPreview. Type 0 sends the budget: it queues its JSON as a
 * pending PRE record and asks ServiceDispatcher to send it, or only warns when offline. Any other
 * type deletes the pending PRE record, posts a green or red notification by result and, on
 * success, closes the preview with RESULT_OK. Both branches first copy id, number, date and enable
 * state from the model into activity fields.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import modelos.PresupuestoModel;

public final class PresupuestoDialogListener implements DialogInterface.OnClickListener {

    public final int type;
    public final PresupuestoPreview preview;

    public PresupuestoDialogListener(PresupuestoPreview preview, int type) {
        this.type = type;
        this.preview = preview;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0: {
                PresupuestoPreview actividad = preview;
                PresupuestoModel pres = actividad.presupuesto;
                actividad.idInterno = pres.idinterno;
                actividad.nroPresupuesto = pres.nroPresupuesto;
                actividad.fecha = pres.date;
                actividad.activo = pres.getEnable();
                actividad.datos = actividad.presupuesto.getCamposDinamicos();
                // A budget with a non-empty number has already been sent, so it goes out as
                // Editar; otherwise as Enviar.
                boolean enviado = actividad.presupuesto.nroPresupuesto != null && !actividad.presupuesto.nroPresupuesto.equals("");
                String tipo = enviado ? "Editar" : "Enviar";

                if (HelperApp.isOnline(actividad, true)) {
                    actividad.modoEnvio = 1;
                    actividad.getApplicationContext();
                    String presupuesto = new Gson().toJson(actividad.presupuesto);
                    // The pending row, keyed by idinterno and dated with the budget's date, is
                    // written before sendPresupuesto is called with the same JSON and action.
                    AppDatabase.getInstance(actividad.getApplicationContext())
                            .insertPending(actividad.presupuesto.idinterno, presupuesto, "PRE", actividad.presupuesto.date, tipo);
                    ServiceDispatcher serviceDispatcher = new ServiceDispatcher(actividad);
                    String idinterno = actividad.presupuesto.idinterno;
                    int modoEnvio = actividad.modoEnvio;
                    String codigoempresa = actividad.usuario.getPermisos().codigoempresa;
                    serviceDispatcher.sendPresupuesto(presupuesto, tipo, idinterno, 1, modoEnvio, true);
                    // Progress is shown after the send has started; when offline nothing is
                    // stored.
                    actividad.progressDialog.show();
                } else {
                    Toast.makeText(actividad, actividad.getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                PresupuestoPreview actividad = preview;
                PresupuestoModel pre = actividad.presupuesto;
                actividad.idInterno = pre.idinterno;
                actividad.nroPresupuesto = pre.nroPresupuesto;
                actividad.fecha = pre.date;
                actividad.activo = pre.getEnable();
                actividad.tipoDocumento = "Presupuesto";
                actividad.codigoTipo = "PRE";
                actividad.datos = actividad.presupuesto.getCamposDinamicos();
                String pkey = actividad.idInterno;
                String info = "";
                String skey = actividad.codigoTipo;
                String fechaenv = "";
                String activo = actividad.activo;
                // Returns how many pending rows were deleted for this id and PRE type; more than
                // zero counts as success.
                int borrados = AppDatabase.getInstance(actividad.getBaseContext())
                        .deletePending(pkey, info, skey, activo, true);
                int icono_noti = HelperApp.getNotificationId(actividad.nroPresupuesto);
                String msj = actividad.tipoDocumento + " | %s";
                String nropre = actividad.nroPresupuesto;
                // Only a null number gets the placeholder, giving "Presupuesto | (XXXX-XXXXXXXX)";
                // an empty number is printed as is.
                String string = String.format(msj, nropre == null ? "(XXXX-XXXXXXXX)" : nropre);
                if (borrados > 0) {
                    HelperApp.showNotification(actividad.getApplicationContext(), string, String.format("%s | Borrado", actividad.fecha), icono_noti, R.color.noti_verde, false, actividad.fecha, actividad.codigoTipo, "Borrar", actividad.activo, -1, fechaenv, "", "", null, actividad.presupuesto);
                    // RESULT_OK with an empty Intent reports the deletion to the caller before the
                    // preview closes.
                    actividad.setResult(Activity.RESULT_OK, new Intent());
                    actividad.cerrar();
                } else {
                    // On failure the preview stays open and only the red notification is posted.
                    HelperApp.showNotification(actividad.getApplicationContext(), string, String.format("%s | Error al borrar", actividad.fecha), icono_noti, R.color.noti_rojo, false, actividad.fecha, actividad.codigoTipo, "Borrar", actividad.activo, -1, fechaenv, "", "", null, actividad.presupuesto);
                }
                break;
            }
        }
    }
}
