/*
 * Parses the server's JSON reply to a share-PDF request. When the reply lists files, they are
 * passed with the wait dialog and the flag to HelperApp to be mailed to the client's address. For
 * an empty file value, an empty list, any other result or unparseable JSON, it dismisses the wait
 * dialog and shows an Atención alert. That alert shows the server's mje when present, otherwise
 * the not-found message.
 */
package adaptadores;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the share-PDF reply. For res "1" either a message is shown, or the listed files
 * are shared. Any other reply dismisses the wait dialog and shows a message.
 */
public final class PdfResponseListener implements Response.Listener {
    public final Context context;
    public final ProgressWaitDialog dialog;
    public final String notFoundMessage;
    public final ClienteModel cliente;
    /**
     * Passed to sendFilesByEmail as its last argument; sharePdf fills it from enviarSocios.
     */
    public final boolean flag;

    public PdfResponseListener(Context ctx,
                               ProgressWaitDialog dialog,
                               String notFoundMessage,
                               ClienteModel cliente,
                               boolean flag) {
        this.context = ctx;
        this.dialog = dialog;
        this.notFoundMessage = notFoundMessage;
        this.cliente = cliente;
        this.flag = flag;
    }

    @Override
    public final void onResponse(Object response) {
        String resp = (String) response;
        Context ctx = this.context;
        try {
            JSONObject jsonRoot = new JSONObject(resp);
            String result = "";
            // Without a res key, the result stays empty and the reply is handled as a failure.
            if (jsonRoot.has("res")) {
                result = jsonRoot.getString("res");
            }
            if (result.equals("1")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                View title = HelperApp.createDialogTitle(ctx, "Atención", false, false);
                dialog.setCustomTitle(title);
                dialog.setIcon(R.mipmap.ic_info_outline_black_24dp);
                dialog.setCancelable(false);
                dialog.setPositiveButton("ACEPTAR", new DismissDialogListener2());
                // An archivo key that holds an empty string means no file was produced.
                boolean archivoVacio = jsonRoot.has("archivo") && jsonRoot.getString("archivo").equals("");
                String messageToShow = "";
                // The server's mje replaces the not-found message when it is present.
                if (archivoVacio) {
                    messageToShow = this.notFoundMessage;
                    this.dialog.dismiss();
                    if (jsonRoot.has("mje")) {
                        messageToShow = jsonRoot.getString("mje");
                    }
                    dialog.setMessage(messageToShow);
                    dialog.show();
                    return;
                }
                // archivo holds a JSON array encoded as a string, so it is parsed a second time,
                // with Gson, into a list.
                if (jsonRoot.has("archivo") && !jsonRoot.getString("archivo").equals("")) {
                    Gson gson = new Gson();
                    String archivoRaw = jsonRoot.getString("archivo");
                    List archivos = (List) gson.fromJson(archivoRaw, ArrayList.class);
                    // An empty parsed list is reported the same way as a missing file, using mje
                    // when present.
                    if (archivos.size() == 0) {
                        this.dialog.dismiss();
                        if (jsonRoot.has("mje")) {
                            messageToShow = jsonRoot.getString("mje");
                        } else {
                            messageToShow = this.notFoundMessage;
                        }
                        dialog.setMessage(messageToShow);
                        dialog.show();
                        return;
                    }
                    // The wait dialog is handed to sendFilesByEmail and is not dismissed here.
                    String emailCliente = this.cliente.getMail();
                    String asunto = "Enviando desde AppVentas.";
                    HelperApp app = new HelperApp(ctx);
                    app.sendFilesByEmail(archivos, asunto, emailCliente, this.dialog, false, null, this.flag);
                }
            } else {
                // Any result other than "1" shows mje when present, otherwise the not-found
                // message.
                dismissAndShow(ctx, jsonRoot.has("mje") ? jsonRoot.optString("mje") : this.notFoundMessage);
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON shows the not-found message.
            e.printStackTrace();
            dismissAndShow(ctx, this.notFoundMessage);
        }
    }

    /**
     * Shared failure path: closes the wait dialog, then shows a non-cancelable Atención alert with
     * a single ACEPTAR button.
     */
    private void dismissAndShow(Context ctx, String message) {
        this.dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCustomTitle(HelperApp.createDialogTitle(ctx, "Atención", false, false));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCancelable(false);
        builder.setPositiveButton("ACEPTAR", new DismissDialogListener2());
        builder.setMessage(message);
        builder.show();
    }
}
