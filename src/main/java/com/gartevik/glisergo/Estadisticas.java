/*
 * Loads statistics content from a URL passed in the Intent and shows it in a WebView, with print
 * and share-as-PDF actions. LoadStatsTask prepares the URL, POSTs to it and parses the JSON reply.
 * When "res" is "1", the "mje" string is loaded as a URL if it starts with "http", or rendered as
 * HTML otherwise. Any other reply shows the "msjerror" extra as a toast and closes the screen.
 * Printing and sharing both work from whatever the WebView currently shows.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dialogs.ProgressWaitDialog;
import helper.DownloadStorage;
import helper.HelperApp;
import pdf.PdfActions;

import java.io.File;

import modelos.ClienteModel;
import modelos.UsuarioModel;

import org.json.JSONObject;

public class Estadisticas extends AppCompatActivity {


    /**
     * LoadStatsTask overwrites this with the prepared URL before connecting.
     */
    public String url;
    public String errorMessage;
    public UsuarioModel usuario;
    public String fileName;
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.estadisticas_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Estadísticas");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        usuario = getIntent().getParcelableExtra("usuario");

        final ClienteModel cliente = getIntent().getParcelableExtra("cliente");

         url = getIntent().getStringExtra("url");

        errorMessage = getIntent().getStringExtra("msjerror");
        // Base name for the PDF that the share action writes to download storage.
        fileName = getIntent().getStringExtra("filename");



        webView  = findViewById(R.id.html);

        webView.getSettings().setJavaScriptEnabled(true);

        new LoadStatsTask().execute();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trazabilidad_detalle, menu);
        menu.findItem(R.id.action_share).setVisible(true);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_home) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);

        } else if (id == R.id.action_print) {
            PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
            // The job name is the app name followed by " Print Test"; the same string names the
            // WebView print adapter.
            String jobName = this.getString(R.string.app_name) + " Print Test";

            PrintDocumentAdapter printAdapter =
                    webView.createPrintDocumentAdapter(jobName);

            // When no print service is returned, the print action does nothing.
            if (printManager != null) {

                printManager.print(jobName, printAdapter,
                        new PrintAttributes.Builder().build());
            }


        } else if (id == R.id.action_share) {


            String msj = getString(R.string.generando_pdf);
            ProgressWaitDialog dialog = new ProgressWaitDialog(this, msj, false);
            dialog.show();
            String filename = fileName;
            File storageDir = DownloadStorage.getInstance(this).storageDir;
            // The PDF goes to the download storage directory under the name built from the
            // "filename" extra; this method never dismisses the progress dialog, which is handed
            // to SharePdfListener along with the directory.
            PdfActions.createPdf(this, webView, new File(storageDir, DownloadStorage.buildFileName(filename)).getPath(), new SharePdfListener(this, dialog, storageDir));

        }

        return super.onOptionsItemSelected(item);
    }

    public final class LoadStatsTask extends AsyncTask<Void,Void,String>{

        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {

            progressDialog = new ProgressWaitDialog(Estadisticas.this, getString(R.string.obteniendo_informacion), true);
            progressDialog.show();

        }

        @Override
        public final String doInBackground(Void... params) {
            String rta = "";

            Context context = getApplicationContext();

            url = HelperApp.prepareUrl(context, url);

            // readResponse must not return null, because isEmpty is called on its result next.
            String json = HelperApp.readResponse(HelperApp.openConnection(HelperApp.createUrl(url), "POST"));

            JSONObject reader;

            if(!json.isEmpty()){

                try {
                    reader  = new JSONObject(json);

                    // rta stays empty unless "res" is exactly "1", and an empty result is what
                    // onPostExecute treats as failure.
                    if(reader.has("res") && reader.getString("res").equals("1")){

                        rta = reader.getString("mje");
                    }
                } catch (Exception  e) {
                    e.printStackTrace();
                }

            }

            return rta;
        }

        @Override
        public final void onPostExecute(String result) {

            // Skips all UI work if the activity was destroyed while the request was running.
            if(!Estadisticas.this.isDestroyed()){


                if(result.equals(""))
                {
                    Toast.makeText(Estadisticas.this,errorMessage,Toast.LENGTH_LONG).show();
                    Estadisticas.this.finish();
                }
                else
                {

                    if(result.substring(0, 4).contains("http")){
                        webView.loadUrl(result);

                    }else{
                        // A null base URL means relative links in the HTML have no base to resolve
                        // against.
                        webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
                    }

                }

                // The dialog is dismissed after the content or the error is handled, and only if
                // it is still showing.
                if(progressDialog!=null&&progressDialog.isShowing()) {progressDialog.dismiss();}

            }


        }

    }
}
