/*
 * Fetches a server-provided document for one record and shows it in a WebView, with menu actions
 * to go home, print it or save it as a PDF to share. onCreate reads the record id, file name,
 * optional query string, endpoint, title, filter flag and user from the intent, then starts
 * LoadHtmlTask. The task builds the request URL from a server base stored in the local database,
 * sends it as a POST, and returns the JSON field mje when res is "1". onPostExecute either
 * finishes on an empty reply or loads the reply as a URL or as inline HTML.
 */
package com.gartevik.glisergo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.DownloadStorage;
import helper.HelperApp;

import java.io.File;
import java.net.HttpURLConnection;

import modelos.UsuarioModel;

import org.json.JSONObject;

import pdf.PdfActions;

public class HtmlDetalle extends AppCompatActivity {

    public WebView webView;
    public String recordId, fileName, params, apiPath;
    public UsuarioModel user;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        Bundle bundle = getIntent().getExtras();
        recordId = bundle.getString("id");
        fileName = bundle.getString("filename");
        // A non-empty params replaces the whole generated query string in LoadHtmlTask.
        params = bundle.containsKey("params")? bundle.getString("params") : "";
        String endpoint = bundle.containsKey("endpoint")? bundle.getString("endpoint") : "";
        // An absent endpoint still yields the path "/apph/"; endpoint abc gives "/apph/abc".
        apiPath = "/apph/" + endpoint;
        String titulo = bundle.containsKey("titulo")? bundle.getString("titulo") : "Trazabilidad";

        // filtros is false when absent, which hides the status label.
        if(bundle.getBoolean("filtros")){
            TextView estado = findViewById(R.id.estado);
            estado.setText("Filtros Activos");
        }else{
            TextView desfasaje = findViewById(R.id.estado);
            desfasaje.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(titulo);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // The user supplies the company code and user id for the default query and is passed to
        // openHome.
        user = getIntent().getParcelableExtra("usuario");

        webView = (WebView) findViewById(R.id.html);
        // JavaScript is enabled so loaded pages can run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        // Loading starts as soon as the views exist; the WebView stays empty until the task
        // finishes.
        new LoadHtmlTask().execute();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_trazabilidad_detalle, menu);
        if(fileName != null) {
            // The share item is made visible only for the exact name detalle_comprobante.pdf or
            // for names containing Resumen_actividades_; a null fileName leaves it as the menu
            // resource defines it.
            if (fileName.equals("detalle_comprobante.pdf") || fileName.contains("Resumen_actividades_")) {
                menu.findItem(R.id.action_share).setVisible(true);
            }
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.action_home) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, user),"",user);

        } else if (itemId == R.id.action_print) {
            // Prints whatever the WebView currently shows; if no print service is returned,
            // nothing happens.
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            String jobName = getString(R.string.app_name) + " Print Test";
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
            if (printManager != null)
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());

        } else if (itemId == R.id.action_share) {
            String title2 = getString(R.string.generando_pdf);
            // The progress dialog is handed to SharePdfCallback together with the target
            // directory.
            ProgressWaitDialog myProgressDialog = new ProgressWaitDialog(this, title2, false);
            myProgressDialog.show();

            // Called before storageDir is read. The PDF goes in that directory under the built
            // file name.
            DownloadStorage.getInstance(this);
            File EXTERNAL_STORAGE_DIRECTORY = DownloadStorage.storageDir;
            // The PDF path is the storage directory plus the name buildFileName derives from
            // fileName.
            PdfActions.createPdf(this, webView, new File(EXTERNAL_STORAGE_DIRECTORY, DownloadStorage.buildFileName(fileName)).getPath(),
                    new SharePdfCallback(this, myProgressDialog, EXTERNAL_STORAGE_DIRECTORY));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner task, so it reads the activity's fields and shows its progress dialog on the activity.
     */
    public final class LoadHtmlTask extends AsyncTask<Void, Void, String> {

        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(HtmlDetalle.this, getString(R.string.obteniendo_informacion), true);
            progressDialog.show();
        }

        @Override
        public final String doInBackground(Void... params) {

            String mac = "";
            String server = "";
            Cursor rsta = null;
            String mensaje = "";

            try {

                AppDatabase baseDatos = AppDatabase.getInstance(getApplicationContext());
                // Column index 3 of the first SERVER row is the URL base; with no row it stays
                // empty and the URL starts with the path.
                rsta = baseDatos.getAppMaster("SERVER");

                if (rsta!=null){
                    if (rsta.getCount()>0) {
                        rsta.moveToFirst();
                        server = rsta.getString(3);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After a database error the base becomes the literal text ocupado.
                server = "ocupado";
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (rsta != null) rsta.close();
            }

            String clave = HelperApp.getAuthorization(getApplicationContext());

            String parametrosUrl;

            if(!HtmlDetalle.this.params.equals("")) parametrosUrl = HtmlDetalle.this.params;
            else {

                // Default query, e.g.
                // "?authorization=K&mac=M&id=7&empresa=E&idusuario=U&lugar=cajacli", with values
                // inserted as they are.
                mac = "?" + "authorization" + "=" + clave + "&" + "mac" + "=" + HelperApp.getMacAddress() + "&";
                mac += "id" + "=" + HtmlDetalle.this.recordId + "&";
                mac += "empresa" + "=" + HtmlDetalle.this.user.getPermisos().codigoempresa + "&";
                mac += "idusuario" + "=" + HtmlDetalle.this.user.getIdUsuario() + "&";
                mac += "lugar" + "=" + "cajacli";
                parametrosUrl = mac;
            }

            // The full request is base + apiPath + query; base S and endpoint abc give
            // "S/apph/abc?authorization=...".
            String query = new StringBuilder(server)
                    .append(HtmlDetalle.this.apiPath)
                    .append(parametrosUrl)
                    .toString();

            query = HelperApp.prepareUrl(getApplicationContext(), query);

            HttpURLConnection conn = HelperApp.openConnection(HelperApp.createUrl(query), "POST");
            String rspta = HelperApp.readResponse(conn);

            // An empty reply skips parsing and returns "".
            if (!rspta.isEmpty()) {

                try {
                    JSONObject jsonObject = new JSONObject(rspta);

                    // Only res equal to "1" yields content; a missing res, any other value or
                    // unparseable JSON all give "", which onPostExecute treats as no data.
                    if (jsonObject.has("res")) {

                        String hay = jsonObject.getString("res");
                        if (hay.equals("1")) {
                            mensaje = jsonObject.getString("mje");
                        } else mensaje = "";
                    } else mensaje = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return mensaje;
        }

        @Override
        public final void onPostExecute(String response) {

            // Skips all UI work if the activity was destroyed while the request ran.
            if (!isDestroyed()) {

                // Empty content closes the screen after a toast.
                if (response.equals("")) {

                    Toast.makeText(HtmlDetalle.this, "No existe información para mostrar", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (response.length() >= 4){

                    boolean esURL = response.substring(0, 4).contains("http");

                    if(esURL)
                        webView.loadUrl(response);

                    else
                        webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                }else
                    webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);



                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }
}
