/*
 * Reads the push form on the notification screen and works out where the message goes. It then
 * sends the message now, stores it in the Firestore "notificaciones" collection, does both, or
 * does neither. The target depends on the endpoint and user fields. Both empty means the shared
 * "glisergo" topic, and only an endpoint means that endpoint's topic. Only a user means that
 * user's device token. Both means a per-user topic built from the user's endpoint and id. A
 * progress dialog is shown first and handed to whichever send or store call runs.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.Toast;

import adaptadores.UiHelpers;

import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import java.util.Date;

import modelos.NotificacionModel;
import modelos.UsuarioFirebaseModel;

public final class EnviarNotificacionClickListener implements DialogInterface.OnClickListener {
    public final CrearNotificacionPush push;

    public EnviarNotificacionClickListener(CrearNotificacionPush push) {
        this.push = push;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ProgressWaitDialog progressDialog = new ProgressWaitDialog(push, push.getString(R.string.enviando_informacion), true);
        progressDialog.show();
        String endPoint = push.autoCompleteTextViewEndPoint.getText().toString();
        String id = push.autoCompleteTextViewId.getText().toString();
        if (endPoint.equals("Todos los usuarios")) {
            endPoint = "";
        }
        String token = "";
        String idGliser = "";
        // topic the push is sent to; userTopic overrides it when a single user of an endpoint is chosen
        String topic = "";
        String userTopic = "";
        if (endPoint.equals("") && id.equals("")) {
            topic = "glisergo";
        } else if (!endPoint.equals("") && id.equals("")) {
            topic = endPoint;
        } else if (endPoint.equals("") && !id.equals("")) {
            // Only a user is given, so the first item whose email matches supplies the device
            // token, and topic stays empty. With no match, token stays empty too.
            for (int i2 = 0; i2 < push.items.size(); i2++) {
                if (id.equals(push.items.get(i2).email)) {
                    token = push.items.get(i2).token;
                    idGliser = push.items.get(i2).idGliser;
                    break;
                }
            }
        } else if (!endPoint.equals("") && !id.equals("")) {
            // Both are given, so the typed endpoint is replaced by the matched user's own
            // endpoint. userTopic is built by UiHelpers.concatThree from that endpoint, "_id_" and
            // the user's idGliser. With no match, topic stays empty and endPoint keeps the typed
            // text.
            for (int i4 = 0; i4 < push.items.size(); i4++) {
                if (id.equals(push.items.get(i4).email)) {
                    endPoint = push.items.get(i4).endPoint;
                    idGliser = push.items.get(i4).idGliser;
                    userTopic = UiHelpers.concatThree(endPoint, "_id_", idGliser);
                    break;
                }
            }
        }
        UsuarioFirebaseModel usuario = HelperApp.getUsuarioFirebaseModel(push);
        // For the shared topic, the stored record gets endpoint "glisergo" and no user id.
        if (topic.equals("glisergo")) {
            idGliser = "";
            endPoint = "glisergo";
        }
        // The per-user topic replaces topic; the record keeps the plain endpoint.
        if (!userTopic.equals("")) {
            topic = userTopic;
        }
        // Spinner positions start at 0, so the first type is 1. Only type 3 sets pendingText and
        // is written to Firestore. Other types leave pendingText as it was.
        int tipoSeleccionado = push.spTipos.getSelectedItemPosition() + 1;
        if (tipoSeleccionado == 3) {
            if (!push.enviarAhora) {
                // A later send needs a day. Without one, a toast is shown and the progress dialog
                // is closed, so nothing is sent or stored.
                if (UiHelpers.textEquals(push.diaEditText, "")) {
                    Toast.makeText(push, "Debe seleecionar el día", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    return;
                }
                // Slashes become dashes and seconds are appended. For example, day "1/2/3" and
                // hour "10:30" give "1-2-3 10:30:00".
                String diaHora = push.diaEditText.getText().toString() + " " + push.horaEditText.getText().toString();
                push.pendingText = diaHora;
                String pending = diaHora.replaceAll("/", "-");
                push.pendingText = pending;
                StringBuilder sb = new StringBuilder();
                sb.append(pending);
                sb.append(":00");
                push.pendingText = sb.toString();
            } else {
                push.pendingText = "";
            }
        }
        // Built once pendingText holds this message's date (empty when sent now).
        NotificacionModel notificacion = new NotificacionModel("", endPoint, idGliser, push.tituloEditText.getText().toString(), push.descripcionEditText.getText().toString(), push.htmlEditText.getText().toString(), push.imageUrl, usuario.idGliser, id, push.notificar, push.pendingText, new Date());
        // The type is passed as a decimal string, for example "3", together with the built record
        // and the progress dialog.
        if (push.enviarAhora) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(tipoSeleccionado);
            HelperApp.enviarNotificacion(push, token, topic, sb2.toString(), push.tituloEditText.getText().toString(), push.descripcionEditText.getText().toString(), HelperApp.getUsuarioFirebaseModel(push).email, null, notificacion, progressDialog);
        }
        // Type 3 is stored whether or not it was also sent now. The callback receives the record
        // and the progress dialog. Other types go straight to the sent dialog.
        if (tipoSeleccionado == 3) {
            push.firestore.collection("notificaciones").add(notificacion).addOnCompleteListener(new PushNotificationCallback(push, notificacion, progressDialog));
        } else {
            push.showSentDialog();
        }
    }
}
