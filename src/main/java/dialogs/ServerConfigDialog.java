package dialogs;

import adaptadores.ClickDispatcher;
import adaptadores.DialogActionListener;
import adaptadores.DialogActionListener2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.gartevik.glisergo.DialogClickDispatcher;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Un {@link android.app.DialogFragment} que permite configurar el servidor de sincronización
 * (opcionalmente en modo de prueba) y muestra el límite de días guardado.
 * Los datos se recuperan e insertan en la base de datos SQLite.
 */
public final class ServerConfigDialog extends DialogFragment {
    public static final int defaultCount = 0;
    public String currentServer = "";
    public String savedLimit;
    public EditText serverInput;
    public SwitchCompat debugSwitch;
    public EditText limitInput;
    public Context context;
    public String validationResult;
    public AlertDialog alertDialog;

    /**
     * Obtiene el {@link String} del servidor de prueba para la aplicación.
     *
     * @return Un string con la dirección del servidor de prueba.
     */
    public static String toTestUrl(String serverUrl){
        String[] newString = serverUrl.split("://");
        String new_serverUrl = newString[0] + "://test." + newString[1];
        return new_serverUrl;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String serverEditTextContent = "";
        String limiteEditTextcontent = "";
        AppDatabase database = AppDatabase.getInstance(context);
        Cursor cursorServer = database.getAppMaster("SERVER");
        boolean isServerAccessInTestMode = false;
        if (cursorServer != null && cursorServer.getCount() > 0) {
            cursorServer.moveToFirst();
            currentServer = cursorServer.getString(3);
            if (currentServer.contains("://test.")) {
                isServerAccessInTestMode = true;
                serverEditTextContent = currentServer.replaceFirst("://test\\.", "://");
            } else {
                serverEditTextContent = currentServer;
                isServerAccessInTestMode = false;
            }
        }
        if (cursorServer != null) {
            cursorServer.close();
        }

        Cursor cursorLimite = database.getAppMaster("LIMITE");
        if(cursorLimite != null && cursorLimite.getCount() > 0){
            cursorLimite.moveToFirst();
            limiteEditTextcontent = cursorLimite.getString(3);
        }
        if (cursorLimite != null) {
            cursorLimite.close();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_configuration, null);
        // Se extraen los componentes con el uso del id en XML desde el item del Dialog.
        serverInput = view.findViewById(R.id.etServer);
        ImageView infoServer = view.findViewById(R.id.ivHabilitar);
        ImageButton infoServerTest = view.findViewById(R.id.ibtn_configdialog_info);
        infoServerTest.setOnClickListener(new DebugModeClickListener(this, 0));
        debugSwitch = view.findViewById(R.id.sw_configdialog_modo_debug);

        // El límite de días no es editable.
        limitInput = view.findViewById(R.id.etLimiteDias);
        limitInput.setEnabled(false);

        infoServer.setOnClickListener(new ClickDispatcher(8,this));
        // Nombre del servidor

        serverInput.setText(serverEditTextContent);
        if (this.getString(R.string.app_name).contains("Demo")) {
            serverInput.setText("http://demo.example");
            serverInput.setEnabled(false);
        } else {
            serverInput.setText(serverEditTextContent);
        }
        // Limite de días anteriores.
        limitInput.setText(limiteEditTextcontent);
        // Modo testing.
        debugSwitch.setChecked(isServerAccessInTestMode);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Título.
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setTitle("Configuración");
        // Mensaje.
        builder.setMessage("Configure los datos que le han proporciondado para " + this.getString(R.string.app_name2));
        // Vista personalizada.
        builder.setView(view);
        // Icono
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        savedLimit = limiteEditTextcontent;
        // Botón positivo.
        builder.setPositiveButton("CONFIRMAR", new DialogActionListener(17));
        // Botón negativo.
        builder.setNegativeButton("CANCELAR",new DialogActionListener2(9));
        // Se muestra el Dialog.
        alertDialog = builder.create();
        alertDialog.show();
        if (serverInput.length() == 0) {
            serverInput.setText("http://");
            serverInput.setSelection(7);
            serverInput.requestFocus();
            // Fuerza el teclado a mostrarse por defecto cuando el foco está en el input de servidor
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        /*
         * El botón positivo se sobreescribe de esta forma para que no se cierre
         * automáticamente al tocarlo.
         */
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new DebugModeClickListener(this, 1));
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
        return alertDialog;
    }

    public final class ValidateServerTask extends AsyncTask<String, Void, String> {
        public ProgressWaitDialog progressWaitDialog;

        @Override
        public void onPreExecute(){
            progressWaitDialog = new ProgressWaitDialog(context,getString(R.string.validando_datos), true);
            progressWaitDialog.show();
        }

        @Override
        public String doInBackground(String... strArray) {
            /*
             * Se verifica la conexión a Internet para poder avanzar con el request HTTP en
             * caso de contar con conexión y de lo contrario indicar cual es el problema.
             */
            // Obtención del endpoint y la clave a verificar
            String empresa = strArray[0];
            String clave = strArray[1];

            ConnectivityManager connMgr = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            validationResult = "";
            if (networkInfo != null && networkInfo.isConnected()) {
                try {
                    URL url;
                    final String BASE_URL_V2 = "http://www.validation.example";
                    final String enpoint_checker = "/verif/endpoint";
                    final String md5 = HelperApp.getAuthorization(context).trim();
                    // Endpoint verifier
                    String endpointVerifiedURL = String.format("%s%s?authorization=%s&endpoint=%s&password=%s",BASE_URL_V2,enpoint_checker,md5,empresa,clave);
                    url = HelperApp.createUrl(HelperApp.prepareUrl(context,endpointVerifiedURL));
                    String resultado_total;
                    // Controlar si es HTTPS
                    if ("https".equals(url.getProtocol())) {
                        // Consultar datos json con los parámetros introducidos
                        resultado_total = HelperApp.readResponse(HelperApp.openConnection(url,"POST"));
                    }
                    else {
                        HttpURLConnection connection = HelperApp.openConnection(url,"POST");
                        // Consultar datos json con los parámetros introducidos
                        resultado_total = "";
                        if(connection != null)
                            resultado_total = HelperApp.readResponse(connection);
                    }
                    JSONObject jso = new JSONObject(resultado_total);
                    validationResult = jso.getString("res");
                } catch (Exception e) {
                    Log.e("ConfigDialog", e.toString());
                }
            } else {
                validationResult = "-1";
            }
            return validationResult;
        }

        @Override
        public void onPostExecute(String validationResult) {
            progressWaitDialog.dismiss();
            if (validationResult.equals("-1")) {
                Toast.makeText(context, "Para realizar un cambio de Servidor debe tener conexión a la red.", Toast.LENGTH_LONG).show();
            } else {
                switch (validationResult) {
                    case "0":
                        Toast.makeText(context, "El Servidor configurado no es correcto. Verifique los datos ingresados e intente nuevamente.", Toast.LENGTH_LONG).show();
                        break;
                    case "2":
                        Toast.makeText(context, "El Servidor de Prueba configurado no es correcto. Verifique los datos ingresados e intente nuevamente.", Toast.LENGTH_LONG).show();
                        break;
                    case "1":
                        Toast.makeText(context, "Servidor configurado correctamente.", Toast.LENGTH_LONG).show();
                        // Registrar los cambios
                        String serverToChange;
                        String serverEditTextContent = serverInput.getText().toString();
                        serverEditTextContent = serverEditTextContent.toLowerCase();
                        serverEditTextContent = serverEditTextContent.replaceAll(" ", "");
                        if (debugSwitch.isChecked()) {
                            serverToChange = toTestUrl(serverEditTextContent);
                        } else {
                            serverToChange = serverEditTextContent;
                        }
                        currentServer = currentServer.replaceAll(" ", "");
                        if (currentServer.equals(serverToChange)) {
                            // Cuando no se quiere cambiar nada no hacer nada
                            alertDialog.dismiss();
                        } else {
                            // Cuando se quiere cambiar el servidor
                            AppDatabase database = AppDatabase.getInstance(context);
                            Cursor cursor = database.getTableRowById("SERVER", "AppMaster");
                            if (cursor != null && cursor.moveToFirst()) {
                                if (cursor.getString(1) != null && !cursor.getString(1).isEmpty()) {
                                    // Mostrar el Dialog con la advertencia solo si ya existe un dato
                                    // para SERVER en la base de datos.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    // Título.
                                    builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                                    builder.setCustomTitle(HelperApp.createDialogTitle(context, "Atención", false, false));// Mensaje.
                                    builder.setMessage("¿Realmente desea modificar este valor? Debe volver a ingresar para usar la aplicación.");
                                    // Botón positivo.
                                    builder.setPositiveButton("ACEPTAR",new ConfirmServerChangeListener(ServerConfigDialog.this, database, serverToChange));
                                    // Botón negativo.
                                    builder.setNegativeButton("CANCELAR",new DialogClickDispatcher(5,ServerConfigDialog.this));
                                    // Se muestra el Dialog.
                                    AlertDialog alertDialog2 = builder.create();
                                    alertDialog2.show();
                                    TextView textView2 = (TextView) alertDialog2.findViewById(android.R.id.message);
                                    Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
                                    textView2.setTypeface(Typeface.DEFAULT);
                                } else {
                                    // Si se setea por primera vez la configuración, insertar datos en la
                                    // base de datos y cerrar el dialog
                                    AppDatabase.updateAppData(serverToChange, "SERVER");
                                    alertDialog.dismiss();
                                }
                            } else {
                                // Si se setea por primera vez la configuración, insertar datos en la
                                // base de datos y cerrar el Dialog.
                                AppDatabase.updateAppData(serverToChange, "SERVER");
                                alertDialog.dismiss();
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // Actualización del límite de días hasta donde se consultan datos
                        // anteriores.
                        if (!savedLimit.equals(limitInput.getText().toString())) {
                            AppDatabase database = AppDatabase.getInstance(context);
                            database.updateAppData(limitInput.getText().toString(), "LIMITE");
                        }
                        HelperApp.updateConfiguration(context, null);
                        break;
                    default:
                        Toast.makeText(context, "Ocurrió un problema al validar los datos. Intente nuevamente por favor.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
