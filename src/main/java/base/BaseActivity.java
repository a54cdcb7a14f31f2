package base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.toolbox.StringRequest;
import com.gartevik.glisergo.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.HashMap;

import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.DevolucionesModel;
import modelos.EncuestaModel;
import modelos.MotivoNoCompraModel;
import modelos.PedidoModel;
import modelos.PermisoModel;
import modelos.ReciboModel;
import modelos.RemisionesModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import servicios.ServiceSyncData;

/**
 * Base of the app's screens. It sets the screen's layout, found by the class's name (see
 * layoutDeLaPantalla), keeps the signed-in user, the toolbar, the bottom navigation and the company
 * label, and lets the user switch company and define the unlock pattern. Its static methods open
 * the screen of a menu option, offering first to recover a saved draft.
 */
public class BaseActivity extends AppCompatActivity implements ServiceSyncData.SyncCallback {

    // Option codes of abrirPantallaSegunOpcion that are not layout ids.
    public static final int OPCION_PRESUPUESTO = 50;
    public static final int OPCION_ENCUESTA = 102;
    public static final int OPCION_COMODATO = 104;
    public static final int OPCION_REMISION = 106;

    /** When true, the home screen shows the company selector on resume. */
    public static boolean esPantallaPrincipal;
    /** The running Login screen, set by Login itself. */
    public static Activity loginScreen;

    /** Request code of PatronActivity when it is opened to define the pattern. */
    public final int requestCodePatron = 1001;

    public UsuarioModel usuario;
    public Toolbar toolbar;
    public String screenTitle = "";
    public BottomNavigationView bottomNavigation;
    public TextView empresaTextView;
    // Companies of the user, in the order of the "empresas" array of the login answer.
    public ArrayList<String> nombresEmpresas = new ArrayList<>();
    public ArrayList<String> codigosEmpresas = new ArrayList<>();
    public HashMap<String, String> nombreByCodigoEmpresa = new HashMap<>();

    // A finished sync ("Base Activity") makes the screen reload its data.
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recargarDatos();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usuario = getIntent().getParcelableExtra("usuario");
        // Without one in the intent, the user saved at the last login.
        if (usuario == null) usuario = new HelperApp<UsuarioModel>(this).getSavedUser();
        cargarEmpresas();
        int layout = layoutDeLaPantalla();
        if (layout != 0) setContentView(layout);
    }

    /**
     * The screen's layout, found by the class's name: "activity_" and the name in lower case
     * without "Activity" (Login: activity_login, EmpresasActivity: activity_empresas), else the
     * name in lower case and "_act" (Main: main_act, MenuGrilla: menugrilla_act). 0 when there is
     * none; such a screen sets its layout itself.
     */
    public int layoutDeLaPantalla() {
        String nombre = getClass().getSimpleName().toLowerCase();
        String sinActivity = nombre.endsWith("activity") ? nombre.substring(0, nombre.length() - "activity".length()) : nombre;
        int layout = getResources().getIdentifier("activity_" + sinActivity, "layout", getPackageName());
        if (layout == 0) layout = getResources().getIdentifier(nombre + "_act", "layout", getPackageName());
        return layout;
    }

    /** Also finds the views that every screen may have: toolbar, bottom bar, company label. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = findViewById(R.id.toolbar);
        // The theme has no action bar: the screen's toolbar is it, so its options menu shows.
        if (toolbar != null) setSupportActionBar(toolbar);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        empresaTextView = findViewById(R.id.action_text_empresa);
        if (empresaTextView != null) {
            mostrarEmpresaActual();
            empresaTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrarSelectorEmpresa(true);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("Base Activity"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PatronActivity saves the new pattern and returns the updated user.
        if (requestCode == requestCodePatron && data != null && data.hasExtra("usuario")) {
            usuario = data.getParcelableExtra("usuario");
        }
        // ActivitySettings, after the server was changed there: the session ends, as Login does.
        if (requestCode == 998 && data != null && data.getBooleanExtra("closedialog", false)) cerrarSesionYVolverALogin();
    }

    /** Reads the user's companies from the "empresas" array of the saved login answer. */
    public void cargarEmpresas() {
        nombresEmpresas.clear();
        codigosEmpresas.clear();
        nombreByCodigoEmpresa.clear();
        if (usuario == null || usuario.getPermisos() == null || usuario.getPermisos().allpermisos == null) return;
        try {
            JSONObject permisos = new JSONObject(usuario.getPermisos().allpermisos);
            if (!permisos.has("empresas")) return;
            JSONArray empresas = permisos.getJSONArray("empresas");
            for (int i = 0; i < empresas.length(); i++) {
                JSONObject empresa = new JSONObject(empresas.getString(i));
                String codigo = empresa.getString("codigo");
                String nombre = empresa.getString("nombre");
                codigosEmpresas.add(codigo);
                nombresEmpresas.add(nombre);
                nombreByCodigoEmpresa.put(codigo, nombre);
            }
        } catch (JSONException e) {
            Log.e("BaseActivity", "empresas: " + e.getMessage());
        }
    }

    public void mostrarEmpresaActual() {
        if (empresaTextView == null || usuario == null || usuario.getPermisos() == null) return;
        PermisoModel permisos = usuario.getPermisos();
        String alias = permisos.aliasempresadefault;
        empresaTextView.setText(alias != null && !alias.equals("") ? alias : permisos.empresanamedefault);
    }

    /** Position of the company with that code in codigosEmpresas, or 999 when it is not there. */
    public int indexOfEmpresa(String codigoEmpresa) {
        int index = codigosEmpresas.indexOf(codigoEmpresa);
        return index == -1 ? 999 : index;
    }

    /**
     * Lists the user's companies to choose the one to work with. Shown only when the user has
     * more than one.
     */
    public void mostrarSelectorEmpresa(boolean cancelable) {
        if (nombresEmpresas.size() <= 1) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.createDialogTitle(getApplicationContext(), "Seleccione una empresa", false, false));
        builder.setItems(nombresEmpresas.toArray(new String[0]), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                onEmpresaSeleccionada(which);
            }
        });
        builder.setCancelable(cancelable);
        if (cancelable) builder.setNegativeButton("Cancelar", new BaseActivity$CancelDialogListener());
        builder.show();
        esPantallaPrincipal = false;
    }

    /**
     * Makes the company at that position of codigosEmpresas the user's current one: its
     * permissions replace the user's, the user and the "PrimerLogin" preferences are saved and the
     * open screens are told to reload ("recargar").
     */
    public void onEmpresaSeleccionada(int posicion) {
        if (posicion < 0 || posicion >= codigosEmpresas.size()) return;
        try {
            PermisoModel actual = usuario.getPermisos();
            JSONObject permisos = new JSONObject(actual.allpermisos);
            JSONObject empresa = new JSONObject(permisos.getJSONArray("empresas").getString(posicion));
            String codigo = empresa.getString("codigo");
            String alias = empresa.getString("alias");
            String nombre = empresa.getString("nombre");
            usuario.setPermisos(HelperApp.buildPermiso(actual.allpermisos, codigo, alias, nombre));
            AppDatabase.getInstance(this).saveUsuario(usuario);
            getSharedPreferences("PrimerLogin", MODE_PRIVATE).edit()
                    .putString("empresa", codigo)
                    .putString("aliasempresa", alias)
                    .putString("nameempresa", nombre)
                    .apply();
            mostrarEmpresaActual();
            sendBroadcast(new Intent("recargar"));
        } catch (JSONException e) {
            Log.e("BaseActivity", "empresa: " + e.getMessage());
            Toast.makeText(this, "No se pudo cambiar de empresa.", Toast.LENGTH_SHORT).show();
        }
    }

    /** Offers to define, change or delete the unlock pattern. */
    public void mostrarDialogoPatron() {
        if (usuario == null) return;
        String[] opciones = usuario.getPattern() == null || usuario.getPattern().equals("")
                ? new String[]{"Definir patrón"}
                : new String[]{"Modificar patrón", "Eliminar patrón"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.createDialogTitle(getApplicationContext(), "Patrón de desbloqueo", false, false));
        builder.setItems(opciones, new BaseActivity$PatternOptionListener(this));
        builder.setNegativeButton("Cancelar", new BaseActivity$DismissListener());
        builder.show();
    }

    /** Told by the sync service when a manual sync found nothing new. */
    public void mostrarDialogoActualizado() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(getApplicationContext(), "Sincronización", false, false));
        builder.setMessage("El dispositivo ya se encuentra actualizado.");
        builder.setNeutralButton("Aceptar", new BaseActivity$NeutralListener());
        builder.show();
    }

    /**
     * Called once a full sync from scratch was started: the user is told to sign in again and,
     * when volverALogin is true, taken back to Login.
     */
    public void mostrarDialogoInicial(boolean volverALogin) {
        runOnUiThread(new BaseActivity$ShowRestartMessage(this));
        if (volverALogin) cerrarSesionYVolverALogin();
    }

    /** Posts a message from any thread. */
    public void mostrarMensajeReinicio(final String mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, mensaje, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Marks the session closed and opens Login as the only screen. */
    public void cerrarSesionYVolverALogin() {
        getSharedPreferences("sesion", MODE_PRIVATE).edit().putBoolean("open", false).apply();
        // By name, as the other screens: Login depends on the shared dispatchers of many screens.
        Intent intent = new Intent().setClassName(this, "com.gartevik.glisergo.Login");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** The "home" action of the screen's menu (R.id.action_home). */
    public void goHome() {
        HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
    }

    /** Called when a sync has finished, so the screen shows fresh data. */
    public void recargarDatos() {
        cargarEmpresas();
        mostrarEmpresaActual();
    }

    // Saved drafts are kept per document type; these are the types of the option codes.
    public static String tipoReporte(int opcion, boolean esAcopio, Object modelo) {
        if (opcion == R.layout.activity_wizard_order_2_pro || opcion == R.layout.activity_wizard_order_2_catalogo)
            return esAcopio ? "isacopio" : "pedido";
        if (opcion == OPCION_PRESUPUESTO) return "presupuesto";
        if (opcion == OPCION_ENCUESTA) return "encuesta";
        if (opcion == OPCION_COMODATO) return "comodato";
        if (opcion == OPCION_REMISION)
            return modelo instanceof RemisionesModel ? "remisiones" + ((RemisionesModel) modelo).getNumero() : "remisiones";
        if (opcion == R.layout.activity_wizard_order_2_pro_devolucion) return "devoluciones";
        if (opcion == R.layout.activity_motivonocompra) return "motivo no compra";
        if (opcion == R.layout.activity_clienteform) return "clientefromjson";
        if (opcion == R.layout.cliente_erecibo_act) return "recibo";
        return "";
    }

    /**
     * Opens the screen of a menu option for a client. opcion is the option's code (the layout id of
     * the screen, or OPCION_*). json is a saved draft of the document and pantalla the screen it
     * was saved from (".wizard_order_2_pro_p1", as getShortClassName() in lower case). With nuevo
     * the saved draft is discarded and the screen starts empty; otherwise the draft's model, or
     * the json read as that model, goes to the screen. home is the menu entry the user came from.
     */
    public static void abrirPantallaSegunOpcion(int opcion, String json, String pantalla, boolean nuevo, ClienteModel cliente,
                                                boolean esAcopio, int home, AppCompatActivity activity, UsuarioModel usuario, Object modelo) {
        String[] pantallas;
        String clave = null;
        Class<?> tipoModelo = null;
        android.content.res.Configuration config = activity.getResources().getConfiguration();
        if (opcion == R.layout.activity_wizard_order_2_pro) {
            pantallas = HelperApp.getVisualizacion(activity, usuario.getPermisos().p_pedidos_visualizacion, config).equals("2")
                    ? new String[]{"Wizard_order_2_pro_p1", "Wizard_order_2_pro"}
                    : new String[]{"Wizard_order_2_pro", "Wizard_order_2_pro_p1"};
        } else if (opcion == R.layout.activity_wizard_order_2_catalogo) {
            pantallas = new String[]{"WizardOrder2CatalogActivity"};
        } else if (opcion == OPCION_PRESUPUESTO) {
            pantallas = new String[]{"Wizard_presupuesto_2_pro"};
        } else if (opcion == OPCION_COMODATO) {
            pantallas = HelperApp.getVisualizacion(activity, usuario.getPermisos().p_comodato_visualizacion, config).equals("2")
                    ? new String[]{"Wizard_order_2_pro_p1_comodato", "Wizard_order_2_pro_comodato"}
                    : new String[]{"Wizard_order_2_pro_comodato", "Wizard_order_2_pro_p1_comodato"};
        } else if (opcion == OPCION_ENCUESTA) {
            // A new survey is first chosen from the client's list; a draft reopens in EncuestaActivity.
            pantallas = new String[]{"EncuestaListActivity", "EncuestaActivity"};
            clave = "encuesta";
            tipoModelo = EncuestaModel.class;
        } else if (opcion == OPCION_REMISION) {
            pantallas = new String[]{"Wizard_order_2_pro_remision", "Wizard_order_2_pro_p1_remision"};
            clave = "remisiones";
            tipoModelo = RemisionesModel.class;
        } else if (opcion == R.layout.activity_wizard_order_2_pro_devolucion) {
            pantallas = new String[]{"Wizard_order_2_pro_devolucion", "Wizard_order_2_pro_p1_devolucion"};
            clave = "devoluciones";
            tipoModelo = DevolucionesModel.class;
        } else if (opcion == R.layout.activity_motivonocompra) {
            pantallas = new String[]{"MotivoNoCompraRegistro"};
            clave = "motivo no compra";
            tipoModelo = MotivoNoCompraModel.class;
        } else if (opcion == R.layout.activity_clienteform) {
            pantallas = new String[]{"AMClientesFromJsonActivity"};
            clave = "clientefromjson";
            tipoModelo = ClienteJsonFormModel.class;
        } else if (opcion == R.layout.cliente_erecibo_act) {
            pantallas = new String[]{"ClienteGeneracionReciboActivity"};
            clave = "recibo";
            tipoModelo = ReciboModel.class;
        } else {
            Log.e("BaseActivity", "opción sin pantalla: " + opcion);
            return;
        }

        boolean hayBorrador = json != null && !json.equals("");
        if (nuevo && hayBorrador) {
            String codigoCliente = cliente == null ? "" : cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
            AppDatabase.getInstance(activity).deleteReporte(tipoReporte(opcion, esAcopio, modelo), codigoCliente,
                    usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
        }

        // A draft reopens in the screen it was saved from, when that is one of this option's.
        String destino = pantallas[0];
        if (!nuevo && pantalla != null) {
            for (String c : pantallas) {
                if (pantalla.equals("." + c.toLowerCase())) destino = c;
            }
        }

        Intent intent = new Intent().setClassName(activity, "com.gartevik.glisergo." + destino);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putExtra("mode", "Enviar");
        intent.putExtra("isacopio", esAcopio);
        intent.putExtra("home", home);
        // MotivoNoCompraRegistro starts an empty record on "isnew" and fills a recovered draft on "fromreporte".
        intent.putExtra("isnew", nuevo);
        intent.putExtra("fromreporte", !nuevo && hayBorrador);
        if (!nuevo && clave != null) {
            Object borrador = modelo;
            if (borrador == null && hayBorrador) borrador = new Gson().fromJson(json, tipoModelo);
            if (borrador instanceof Parcelable) intent.putExtra(clave, (Parcelable) borrador);
        }
        activity.startActivity(intent);
    }

    /**
     * Before a new document of a client: when a draft of it is saved (json not empty), asks
     * whether to go on with it (ConfirmPedidoListener) or start a new one (ReciboPaymentListener,
     * which for a receipt first offers to cancel its MercadoPago payments). Without a draft the
     * screen opens at once.
     */
    public static void mostrarDialogoRecuperar(int opcion, int home, AppCompatActivity activity, PedidoModel pedido, String tipo,
                                               String json, String pantalla, ClienteModel cliente, UsuarioModel usuario, boolean esAcopio) {
        if (json == null || json.equals("")) {
            abrirPantallaSegunOpcion(opcion, "", pantalla, true, cliente, esAcopio, home, activity, usuario, pedido);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(activity, "Recuperar", false, false));
        builder.setMessage("Hay un " + tipo + " guardado de este cliente. ¿Desea continuarlo?");
        builder.setCancelable(false);
        builder.setPositiveButton("SI", new ConfirmPedidoListener(opcion, json, pantalla, cliente, esAcopio, home, activity, usuario, pedido));
        builder.setNegativeButton("NO", new ReciboPaymentListener(opcion, home, activity, pedido, tipo, json, pantalla, cliente, usuario, esAcopio));
        builder.show();
    }

    /**
     * Asks the server to cancel one MercadoPago payment of a saved receipt (the QR payment or the
     * card payment at posicion). numPago counts the cancellations asked so far; once it reaches
     * totalPagos the receipt's screen opens anew (ReciboResponseListener).
     */
    public static void cancelarPago(int opcion, String pantalla, ClienteModel cliente, boolean esAcopio, int home, AppCompatActivity activity,
                                    UsuarioModel usuario, ReciboModel recibo, int posicion, boolean esQr, int totalPagos, int numPago) {
        ProgressWaitDialog loadingDialog = new ProgressWaitDialog(activity, activity.getString(R.string.cancelando_pago), true);
        loadingDialog.show();
        String servidor = "";
        Cursor cursor = AppDatabase.getInstance(activity).getAppMaster("SERVER");
        if (cursor != null && cursor.moveToFirst()) servidor = cursor.getString(3);
        if (cursor != null) cursor.close();
        try {
            JSONObject data = new JSONObject();
            data.put("idusuario", usuario.getIdUsuario());
            data.put("empresa", usuario.getPermisos().codigoempresa);
            data.put("cliente", cliente.getIdentificador());
            data.put("payment_id", esQr ? recibo.mercadoPagoQrs[posicion].getPaymentId() : recibo.mercadoPagoTarjetas[posicion].getPaymentId());
            String endpoint = String.format("%s%s?authorization=%s&mac=%s&data=%s", servidor, "/apph/mercadopago/cancelarpago",
                    HelperApp.getAuthorization(activity), HelperApp.getMacAddress(), android.net.Uri.encode(data.toString()));
            StringRequest request = new StringRequest(endpoint,
                    new ReciboResponseListener(loadingDialog, esQr, recibo, posicion, activity, pantalla, numPago, totalPagos, opcion, cliente, esAcopio, home, usuario),
                    new CancelPaymentErrorListener(activity, loadingDialog));
            AppController.getInstance().addToRequestQueue(request);
        } catch (JSONException e) {
            loadingDialog.dismiss();
            Log.e("BaseActivity", "cancelarPago: " + e.getMessage());
        }
    }
}
