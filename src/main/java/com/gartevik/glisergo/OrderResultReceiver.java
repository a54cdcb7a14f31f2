/*
 * Handles the broadcast that reports how sending an order from Wizard_order_4_fin went. When the
 * "preview" extra is false, it re-enables the send button, drops the session report and, by the
 * "res" code, shows a confirm dialog ("4"), a password dialog ("6" with "pass") or an
 * informational dialog; with no message it goes home instead. Otherwise it stores the order number
 * and server comment on the order, replaces the pending database copy with the order as JSON, and
 * opens the preview before finishing the wizard.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.UUID;

import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

public final class OrderResultReceiver extends BroadcastReceiver {
    /**
     * Activity whose order, send button, user, session key and database the branches read or
     * change. The dialog listeners reach it through this field.
     */
    public final Wizard_order_4_fin wizard;

    public OrderResultReceiver(Wizard_order_4_fin wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Wizard_order_4_fin wizard = this.wizard;
        // The progress dialog may not exist. When it does, it is closed first so it never stays
        // over a result dialog or a screen change.
        Dialog dialog = wizard.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // An absent "preview" extra counts as true, so only an explicit false takes the retry and
        // message path.
        boolean success = intent.getBooleanExtra("preview", true);
        String empty = "";
        String idinterno = "idinterno";
        String pedTipo = "PED";
        String isAcopio = "isacopio";
        String pedido = "pedido";

        if (!success) {
            // Each product flagged new gets a random UUID suffix, e.g. identifier "A12" becomes
            // "A12_" plus a UUID. A second failure appends another suffix.
            for (ProductMinModel producto : wizard.order.productMinModel) {
                if (producto.isNew()) {
                    producto.setIdentificador(producto.getIdentificador() + "_" + UUID.randomUUID().toString());
                }
            }
            // Undoes the locking done by OrderConfirmClickListener so the order can be sent again.
            wizard.sendButton.setEnabled(true);
            wizard.sendButton.setClickable(true);
            wizard.sendButton.reset();
            wizard.sendButton.reset();
            // The report is keyed by "isacopio" or "pedido" depending on the wizard mode, plus the
            // session key, user identifier and company code.
            AppDatabase.getInstance(wizard).deleteReporte(wizard.isAcopio ? isAcopio : pedido, wizard.sessionKey,
                    wizard.user.getIdentificador(),
                    wizard.user.getPermisos().codigoempresa);

            // A present, non-empty "msj" selects one of the dialogs. Otherwise the flow returns
            // home without showing one.
            if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals(empty)) {
                // A "res" of "9" closes the session: the "open" flag in the "sesion" preferences
                // is cleared here, and in the informational branch the dialog button finishes the
                // task.
                boolean isEnd = intent.hasExtra("res") && intent.getStringExtra("res").equals("9");
                if (isEnd) {
                    context.getSharedPreferences("sesion", Context.MODE_PRIVATE)
                            .edit().putBoolean("open", false).apply();
                }
                String msg = intent.getStringExtra("msj");

                // For "res" "4", Confirm resends the order with the server comment, and Cancel
                // deletes the pending entry named by the intent's own "idinterno", "tipo" and
                // "enabled" extras.
                if (intent.hasExtra("res") && intent.getStringExtra("res").equals("4")) {
                    String comment = intent.hasExtra("comentario") ? intent.getStringExtra("comentario") : empty;

                    AlertDialog dialog2 = HelperApp.createMessageDialog(wizard, msg, "Confirmar", "Cancelar");

                    dialog2.setOnShowListener(
                            new ButtonsDialogShowListener(OrderResultReceiver.this, dialog2, comment, intent));
                    dialog2.show();
                } else if (intent.hasExtra("res") && intent.getStringExtra("res").equals("6") &&
                        intent.hasExtra("pass")) {
                    // A "res" of "6" also needs a "pass" extra. ShowDialogHandler receives the
                    // expected password and the comment, together with the entry field and the
                    // wrong-password label.
                    String comment = intent.hasExtra("comentario") ? intent.getStringExtra("comentario") : "";
                    String pass = intent.getStringExtra("pass");

                    intent.getStringExtra(idinterno);
                    intent.getStringExtra("tipo");
                    intent.getStringExtra("enabled");

                    AlertDialog dialog2 = HelperApp.createMessageDialog(wizard, msg, "Confirmar", "Cancelar");
                    View dialogView = LayoutInflater.from(wizard).inflate(R.layout.dialog_password, null);
                    EditText etpass = dialogView.findViewById(R.id.etPassword);
                    TextView passincorrecta = dialogView.findViewById(R.id.tvPassIncorrecta);
                    TextView textView = dialogView.findViewById(R.id.tvMensaje);
                    // The message is shown as HTML in the layout's scrollable text view.
                    textView.setText(Html.fromHtml(msg));
                    textView.setMovementMethod(new ScrollingMovementMethod());
                    dialog2.setView(dialogView);
                    dialog2.setOnShowListener(new ShowDialogHandler(dialog2,
                            etpass, passincorrecta, wizard, pass, comment));
                    dialog2.show();
                } else {
                    // Informational result: the wizard advances, the pending copy is removed (kept
                    // when the server did not answer, "res" empty), and a one-button dialog shows.
                    wizard.advanceWizardStep();
                    AppDatabase dbHelper = wizard.dbHelper;
                    PedidoModel order = wizard.order;
                    String id = order.idinterno;
                    String tipo = wizard.isAcopio ? isAcopio : pedTipo;
                    String enabled = order.getEnable();
                    // An absent "res" gives null, which does not equal the empty string. So only a
                    // present but empty "res" keeps the pending copy.
                    if (!empty.equals(intent.getStringExtra("res")))
                        dbHelper.deletePending(id,empty, tipo, enabled, true);

                    AlertDialog dialog3 = HelperApp.createMessageDialog(
                            wizard, msg, "Entendido", empty);
                    dialog3.setOnShowListener(new FinishDialogShowListener(OrderResultReceiver.this,
                            dialog3, isEnd));
                    dialog3.show();
                }
            } else {
                // With no message, HelperApp.onProcessFinished runs and the home screen for the
                // user's screen type opens before the wizard closes.
                HelperApp.onProcessFinished();
                UsuarioModel user = wizard.user;
                String perfillocal = HelperApp.getScreenType(wizard, user);
                HelperApp.openHome(wizard, perfillocal, empty, user);
                wizard.finish();
            }
        } else {
            // An existing order number is kept; otherwise "numero" is used, or "(XXXX-XXXXXXXX)"
            // when it is empty. This path needs the "numero" and "comentario" extras, since their
            // values are used without null checks.
            String numero = wizard.order.nroPedido;
            if (numero == null || numero.equals(empty)) {
                numero = !intent.getStringExtra("numero").equals(empty) ?
                        intent.getStringExtra("numero") : "(XXXX-XXXXXXXX)";
                wizard.order.nroPedido = numero;
            }
            if (!intent.getStringExtra("comentario").equals(empty)) {
                wizard.order.setComServer(intent.getStringExtra("comentario"));
            }
            // For "res" "7", the order is marked as needing authorization (estadoautoriza "1") and
            // a long toast tells the user.
            if (intent.hasExtra("res") && intent.getStringExtra("res").equals("7")) {
                wizard.order.setEstadoautoriza("1");
                Toast.makeText(wizard, "El pedido deberá ser autorizado", Toast.LENGTH_LONG).show();
            }

            // The session report and the old pending row are removed before the order is stored
            // again below.
            AppDatabase.getInstance(wizard).deleteReporte(wizard.isAcopio ? isAcopio : pedido,
                    wizard.sessionKey, wizard.user.getIdentificador(), wizard.user.getPermisos().codigoempresa);
            AppDatabase dbHelper = AppDatabase.getInstance(wizard);
            PedidoModel order = wizard.order;
            dbHelper.deletePending(order.idinterno, empty, wizard.isAcopio ? isAcopio : pedTipo, order.getEnable(), true);

            wizard.getApplicationContext();
            Wizard_order_4_fin wizard4 = wizard;
            // Serialization comes after the number, comment and authorization updates above, so
            // the stored JSON carries them.
            String json = new Gson().toJson(wizard4.order);
            AppDatabase dbHelper2 = AppDatabase.getInstance(wizard);
            PedidoModel w1Order = wizard.order;
            String w1Id = w1Order.idinterno;
            String tipo = wizard.isAcopio ? isAcopio : pedTipo;
            String status = w1Order.date;
            String mode = wizard.mode;
            // Stores the JSON under the order's idinterno and type, together with its date and the
            // wizard mode.
            dbHelper2.insertPending(w1Id, json, tipo, status, mode);

            wizard.sendButton.cancelLoading();
            wizard.sendButton.setEnabled(true);
            wizard.sendButton.setClickable(true);
            String modo = intent.getStringExtra("modoreporte");
            if (modo == null) {
                modo = empty;
            }
            // A missing "modoreporte" or "urlreporte" becomes an empty string, and a missing
            // "share" defaults to true.
            String urlreporte = intent.getStringExtra("urlreporte");
            wizard.openPreview(modo, urlreporte != null ? urlreporte : empty,
                    intent.getBooleanExtra("share", true));
            HelperApp.onProcessFinished();
            wizard.finish();
        }
    }
}
