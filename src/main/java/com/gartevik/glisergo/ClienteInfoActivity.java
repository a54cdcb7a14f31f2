/*
 * Shows a client's information as HTML fetched from the server, and can share it as a PDF.
 * onCreate reads the user, client and place from the intent extras, builds the screen title and
 * the PDF file name, enables JavaScript in the WebView and starts ClienteInfoTask. The task shows
 * a cancellable wait dialog and posts to the server's client-info endpoint on a background thread.
 * It then loads the returned markup into the WebView or shows a toast. The menu's home item
 * returns to Main and its share item exports the WebView under pdfFileName.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import base.BaseActivity;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.net.HttpURLConnection;

import modelos.ClienteModel;
import modelos.UsuarioModel;

import org.json.JSONObject;

public class ClienteInfoActivity extends BaseActivity {
    public ClienteModel cliente;
    public String lugar;

    public WebView webView;
    public String pdfFileName = "";
    public UsuarioModel usuario2;

    /**
     * Runs one fetch: doInBackground fills MJE, and onPostExecute reads it on the main thread, so
     * MJE is read only after the background step has set it.
     */
    public final class ClienteInfoTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressWaitDialog progressDialog;
        public String MJE = "";

        @Override
        public final Boolean doInBackground(Void... voidArr) {
            Context applicationContext = ClienteInfoActivity.this.getApplicationContext();
            String authorization = HelperApp.getAuthorization(applicationContext);
            String server = "";
            try {
                // The base URL is column 3 of the first SERVER row; with no row the server stays
                // empty and the URL starts with the endpoint path.
                Cursor appMaster = AppDatabase.getInstance(getApplicationContext()).getAppMaster("SERVER");
                try {
                    if (appMaster == null || appMaster.getCount() <= 0) {
                    } else {
                        appMaster.moveToFirst();
                        server = appMaster.getString(3);
                    }
                } finally {
                    if (appMaster != null) {
                        appMaster.close();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                server = "ocupado";
            }

            boolean res = false;
            // Every query value is inserted as given: the user's MAC, id and company code, the
            // client identifier and the lugar extra.
            String url = String.format("%s%s?authorization=%s&mac=%s&id=%s&empresa=%s&cliente=%s&lugar=%s", server, "/apph/get/info/cliente", authorization, ClienteInfoActivity.this.usuario2.getMac(), ClienteInfoActivity.this.usuario2.getIdUsuario(), ClienteInfoActivity.this.usuario2.getPermisos().codigoempresa, ClienteInfoActivity.this.cliente.getIdentificador(), ClienteInfoActivity.this.lugar);
            HttpURLConnection connection = HelperApp.setMethod(
                    HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url)), "POST");
            String response = HelperApp.readResponse(connection);

            // 999 stays when getResponseCode throws, which fails the 200 check so the task returns
            // false.
            int responseCode = 999;
            try {
                responseCode = connection.getResponseCode();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (responseCode == 200 && !response.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Both keys must be present; a reply whose res is not "1" still stores mje,
                    // but onPostExecute shows it only on success.
                    if (json.has("res") && json.has("mje")) {
                        if (json.getString("res").equals("1")) {
                            res = true;
                        }
                        this.MJE = json.getString("mje");
                    }
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                }
            }
            return Boolean.valueOf(res);
        }

        @Override
        public final void onPostExecute(Boolean bool) {
            boolean booleanValue = bool.booleanValue();
            ClienteInfoActivity activity = ClienteInfoActivity.this;
            // Skipped once the activity is destroyed, so no view or toast is touched on a dead
            // screen. A cancelled task never reaches onPostExecute, since AsyncTask calls
            // onCancelled instead.
            if (!activity.isDestroyed()) {
                if (booleanValue) {
                    activity.webView.loadDataWithBaseURL(null, this.MJE, "text/html", "utf-8", null);
                } else {
                    Toast.makeText(activity.getApplicationContext(), "No se pudo obtener la informaci\u00f3n", Toast.LENGTH_SHORT).show();
                }
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            }
        }

        @Override
        public final void onPreExecute() {
            ProgressWaitDialog progressDialog2 = new ProgressWaitDialog(ClienteInfoActivity.this, ClienteInfoActivity.this.getString(R.string.obteniendo_informacion), true);
            this.progressDialog = progressDialog2;
            // Cancelling the wait dialog cancels this task through ProgressDialogCancelListener.
            this.progressDialog.cancelCallback = new ProgressDialogCancelListener(this);
            this.progressDialog.show();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.usuario2 = (UsuarioModel) getIntent().getParcelableExtra("usuario");
        this.cliente = (ClienteModel) getIntent().getParcelableExtra("cliente");
        this.lugar = getIntent().getStringExtra("lugar");

        StringBuilder titleBuilder = new StringBuilder();
        UiHelpers.appendClient(this.cliente, titleBuilder, " | ");
        screenTitle = StringViewUtils.appendClientName(this.cliente, titleBuilder);

        StringBuilder pdfBuilder = new StringBuilder();
        pdfBuilder.append("Informaci\u00f3n_");
        UiHelpers.appendClient(this.cliente, pdfBuilder, "_");
        // The PDF name is "Información_", then the client text that appendClient adds with "_" as
        // separator, then the client name and ".pdf".
        pdfBuilder.append(this.cliente.getName()).append(".pdf");
        this.pdfFileName = pdfBuilder.toString();

        this.webView = (WebView) findViewById(R.id.html);
        this.webView.getSettings().setJavaScriptEnabled(true);
        new ClienteInfoTask().execute(new Void[0]);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trazabilidad_detalle, menu);
        menu.findItem(R.id.action_share).setVisible(true);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_home) {
            finish();
            Intent intent = new Intent(getApplicationContext(), Main.class);
            // CLEAR_TOP removes the activities above an existing Main instance in the task; the
            // user extra is forwarded to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("usuario", this.usuario2);
            startActivity(intent);
        } else if (itemId == R.id.action_share) {
            HelperApp.shareWebViewAsPdf(this, this.webView, this.pdfFileName);
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
