/*
 * Takes over the positive button of the order authorization dialog once it is shown. A click reads
 * the typed observation, shows a wait dialog and looks up the server base address in the SERVER
 * master row. It then posts the order id, the constructor's estado, the observation and the user's
 * authorization, company, mac and id to the authorize endpoint through PedidoAuthTask, which
 * receives the wait dialog. The input dialog is dismissed right after the task is started.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.UsuarioModel;

public final class PedidoAuthorizeDialogListener implements DialogInterface.OnShowListener {
    public final PedidoPreview preview;
    public final AlertDialog dialog;
    public final EditText text;
    public final String title;
    public final int estado;

    public PedidoAuthorizeDialogListener(PedidoPreview preview, AlertDialog dialog, EditText text, String title, int estado) {
        this.preview = preview;
        this.dialog = dialog;
        this.text = text;
        this.title = title;
        this.estado = estado;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // getButton is only valid after show, which is why the handler is installed here. It
        // replaces the dialog's own handling of that button, so dismiss is called explicitly at
        // the end.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String observacion = text.getText().toString();
                String idpedido = preview.pedido.id;
                String title2 = title;
                int estado2 = estado;
                ProgressWaitDialog loadingDialog = new ProgressWaitDialog(preview, title2, true);
                loadingDialog.show();
                Context applicationContext = preview.getApplicationContext();
                String server;
                try {
                    Cursor cursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
                    // With no SERVER row the base is empty and the URL is just the path; a
                    // database error leaves the literal "ocupado" as the base.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The address is the fourth column (index 3) of the first row.
                        server = cursor.getString(3);
                    } else {
                        server = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    server = "ocupado";
                }
                preview.getApplicationContext();
                UsuarioModel usuario = preview.usuario;
                String usuarioJson = new Gson().toJson(usuario);
                // Form-style body: the typed observation is URL-encoded; the user JSON is appended
                // as it is.
                String params = "authorization=" + HelperApp.getAuthorization(preview) + "&empresa="
                        + preview.usuario.getPermisos().codigoempresa + "&mac=" + preview.usuario.getMac()
                        + "&id=" + preview.usuario.getIdUsuario() + "&idpedido=" + idpedido + "&estado=" + estado2
                        + "&observacion=" + HelperApp.encodeValue(observacion) + "&user=" + usuarioJson;
                String url = String.format("%s%s", server, "/apph/autorizar/pedido");
                try {
                    // Errors starting the task are only printed, and the input dialog is dismissed
                    // either way.
                    new PedidoAuthTask(preview, estado2, loadingDialog).execute(new String[]{url, "POST", params});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
    }
}
