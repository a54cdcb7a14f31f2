package com.gartevik.glisergo;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import callbacks.ResultCallback;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;

import compat.PermissionRequester;
import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;
import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.ProgressWaitDialog;
import dialogs.SimpleListDialogFragment;
import dialogs.StringListDialog;
import drawables.PermissionChecker;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.InfiniteScroller;
import helper.HelperApp;
import helper.OrdersLoadTask;
import helper.QuotesLoadTask;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ContactoModel;
import modelos.EncuestaModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.internal.LocationClient;

public class ClienteLista extends BaseActivity implements SearchView.OnQueryTextListener, ServiceDispatcher.SearchCallback
        , View.OnClickListener, ClienteDialog.ClienteListener, ResultCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ActionHandler.ActionCallbacks,
        ClienteListAdapter.ClienteListener, ClientAdapter.ClientListener, SimpleListDialogFragment.SimpleListener,
        ContactSheetDialog.ContactSheetListener, StringListDialog.StringSelectionListener {

    /**
     * Static fields are shared by every instance of this activity and remain set after it is
     * destroyed.
     */
    public static ClienteModel selectedCliente;
    public static List<ClienteModel> clientes;
    public static ArrayList clientBuffer;
    public static List<ClienteModel> clientListFull;
    public static ArrayList clientesAnclados;
    public static LinkedHashMap<String, ArrayList<ClienteModel>> clientesPorGrupo;
    public static final String[] locationPermissions =
            {permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION};
    public ArrayList provinciasFiltro;
    public Double latitud;
    public String modoBusquedaCodigo;
    public ArrayList localidades;
    public Double longitud;
    public String ultimoFiltro;
    public ArrayList diasVisitaFiltro;
    public TextView emptyView;
    public int idListaPrecio;
    public ArrayList vendorSelection;
    public TextView contadorDeudaVencida;
    public ProgressWaitDialog dialogoProgreso;
    public ArrayList listaZonaH;
    public View itemView;
    public boolean cargandoDatos;
    public ArrayList provincias;
    public boolean busquedaActiva;
    public ArrayList listaZonaB;
    public LocationManager locationManager;
    public ArrayList listaZonaD;
    public String textoBusquedaA;
    public ArrayList listaZonaK;
    public String filtrarRepresentantes;
    public String strBuscar2;
    public ArrayList listaZonaJ;
    public ArrayList<String> filtrosActivos;
    public String codigoDocumento;
    public ArrayList nombresVendedoresLista;
    public boolean empty6;
    public boolean permisoTelefono;
    public ArrayList categoriasFiltro;
    public long inicioLlamada;
    public ArrayList categorias;
    public int codigoRequest;
    public LinkedHashMap<String, ArrayList<String>> listaPreVersiones;
    public MenuItem filtroMenuItem;
    public int itemLayout;
    public LinkedHashMap<String, ArrayList<String>> provinciaLocalidades;
    public int filtroIndice;
    public String prefijoDocumento;
    public List<String> representantesSeleccionados;
    public int modoOrden;
    public boolean filtrarCobros;
    public List<String> categories;
    public RecyclerView listaClientes;
    public List<String> clientesSeleccionados;
    public ClienteListAdapter adaptador;
    public List<String> codigosSeleccionados;
    public String codigoEmpresa;
    public int posicionCliente;
    public List<String> clavesOrdenadas;
    public String textoBusqueda;
    public int layoutId;
    public List<String> codigoAlfa;
    public int cantidadClientes;
    public int actionType;
    public List<String> nombresFiltro;
    public boolean mostrarTodos;
    public boolean sincronizando;
    public List<String> clientesPendientes;
    public List<String> codigosFiltro;
    public ArrayList baseList0;
    public List<String> backupList1;
    public ArrayList baseList1;
    public List<String> backupList2;
    public LinearLayout loadingList;
    public ArrayList baseList2;
    public List<String> backupList3;
    public ClienteModel clienteSeleccionado;
    public FloatingActionMenu menuFlotante;
    public ArrayList baseList3;
    public List<String> backupList4;
    public String[] camposBusqueda;
    public FloatingActionButton addButton;
    public ArrayList baseList4;
    public ArrayList backupList0;
    public ArrayList<ContactoModel> contactos;
    public FloatingActionButton botonOrdenAlfa;
    public ArrayList baseList5;
    public List<String> backupList5;
    public ContactSheetDialog adaptadorContactos;
    public FloatingActionButton fabFiltroDeuda;
    public ArrayList baseList6;
    public List<String> backupList6;
    public ContactoModel contactoSeleccionado;
    public FloatingActionButton botonFiltroStock;
    public ArrayList baseList7;
    public List<String> backupList7;
    public int posicionContacto;
    public FloatingActionButton fabFiltroC;
    public InfiniteScroller cargadorLista;
    public FloatingActionButton fabBuscar;
    public HelperApp helperApp;
    public FloatingActionButton fabCobros;
    public boolean filtroActivo4;
    public FloatingActionButton fabFiltroI;
    public boolean showInactive;
    public FloatingActionButton fabFiltroA;
    public boolean clientesCompartir;
    public List<Object> itemsLista;
    public FloatingActionButton fabFiltroF;
    public boolean filtroI;
    public FloatingActionButton fabFiltroCuarto;
    public boolean requierePermisoTelefono;
    public ArrayList elementosLista;
    public FloatingActionButton botonOrdenTexto;
    public boolean filtroK;
    public ArrayList elementosFiltrados;
    public FloatingActionButton fabExportar;
    public boolean buscandoCodigo;
    public List<String> documentosFiltro;
    public FloatingActionButton botonDeudaVencida;
    public boolean empty2;
    public HashMap<String, String> vendedoresMapa;
    public FloatingActionButton fabOrdenNumerico;
    public boolean esAcopio;
    public FloatingActionButton botonFiltrar;
    public boolean empty5;
    public Menu menuOpciones;
    public SearchView searchViewCodigo;
    public boolean esPrimeraCarga;
    public String ultimaBusqueda;
    public SearchView buscadorPrincipal;
    public boolean esLlamada;
    public boolean buscando;
    public String busqueda;
    public boolean indicadorPendiente;
    public RecyclerView recyclerView;
    public ClienteModel clienteSeleccionado2;
    public boolean mostrarInactivos;
    public ArrayList<String> controlesListaPrecio;
    public boolean modoSeleccion;
    public ArrayList<String> codigosListaPrecio;
    public TextView countLabel;
    public ArrayList<String> estadosListaPrecio;
    public LocationClient clienteApi;
    public ArrayList<String> codigosClientes;
    public com.google.android.material.floatingactionbutton.FloatingActionButton botonFlotante;
    public LocationRequest locationRequest;
    public String codigoClienteActual;
    public boolean cargaInicial = true;
    public boolean ordenAlfaActivo = false;
    public boolean cargarEncuestas = true;
    public boolean ordenAlfaInverso = false;
    public ArrayList<ReciboModel> recibosCliente = new ArrayList<>();
    public final ArrayList<ReciboModel> recibosFiltrados = new ArrayList<>();
    public ArrayList<EncuestaModel> encuestasCliente = new ArrayList<>();
    public boolean ordenImporteInverso = false;
    public boolean ordenFechaActivo = false;
    public boolean cargaPendiente = false;
    public boolean cargandoMas = false;
    public boolean empty3 = false;
    public String infoFichaCompleta = "";
    public String codigo = "";
    public int paginaActual = 0;
    /**
     * Page size used with paginaActual when loading clients in steps.
     */
    public int limitePagina = 20;
    public int layoutActual = 1;
    public int cantidadCargada = 0;
    public boolean empty7 = false;
    public String prefijoCodigo = "-";
    public int paginaRutaGuardada = 0;
    public boolean condeudaVencida = false;
    public boolean cargandoDatos2 = false;
    public int paginaPrecioGuardada = 0;

    public final BroadcastReceiver receptorSync = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The list reload with mode 2 runs on every sync broadcast, whether or not a message
            // is shown.
            if (intent.hasExtra("msj"))
                HelperApp.showAlert(ClienteLista.this, intent.getStringExtra("msj"), "Confirmar", "");

            new ClienteListaLoadTask(ClienteLista.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
        }
    };
    public final BroadcastReceiver receptorTelefono = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.e("clientelista", "onReceive call");
            if (intent.getExtras() != null) {
                String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                // The call is released and saved only when the state returns to idle and phone
                // permission was recorded.
                if (state != null && state.equals(TelephonyManager.EXTRA_STATE_IDLE) && permisoTelefono) {
                    releaseAndSave();
                }
            }
        }
    };
    public final BroadcastReceiver receptorContacto = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The progress dialog is closed first, so it ends on both the success and the error
            // path.
            dialogoProgreso.dismiss();

            // A "res" of "1" means the delete succeeded. Then the selected contact is removed from
            // the list and the sheet is refreshed.
            if (intent.getStringExtra("res") != null
                    && intent.getStringExtra("res").equals("1")) {
                contactos.remove(contactoSeleccionado);
                adaptadorContactos.listener.notifyDataSetChanged();
                Toast.makeText(ClienteLista.this, "Contacto eliminado correctamente", Toast.LENGTH_SHORT).show();

            } else if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals("")) {
                AlertDialog dialog = HelperApp.showAlert(ClienteLista.this, intent.getStringExtra("msj"), "Entendido", "");
                dialog.setOnShowListener(new AlertDialogShowListener(dialog));
                dialog.show();
            }
        }
    };
    public final Handler handlerBusqueda = new Handler();
    public int paginaDefaultGuardada = 0;
    public int paginaRutaGuardadaCopia = 0;
    public int paginaPrecioGuardadaCopia = 0;

    /**
     * Either fine or coarse location is enough. When neither is granted, both are requested with
     * request code 1 and false is returned at once. The grant arrives later through the permission
     * callback.
     */
    public static boolean checkLocationPermission(Activity activity) {
        boolean hasFine = PermissionChecker.checkPermission(activity, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarse = PermissionChecker.checkPermission(activity, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        boolean hasPermission = hasFine || hasCoarse;

        if (!hasPermission)
            PermissionRequester.requestPermissions(1, activity, locationPermissions);

        return hasPermission;
    }

    /**
     * The flag t picks the service path, acopios when true and pedidos when false. Both paths
     * share the same URL parameters and the same fallback result key.
     */
    public static void consultarAcopiosPedidos(final AppCompatActivity act, ClienteModel cliente, UsuarioModel usuario, boolean t) {
        ServiceDispatcher list = new ServiceDispatcher(act);
        String auth;
        String codcliente = cliente.getIdentificador();
        String codweb = cliente.getIdweb();
        String eventual = "0";
        String empresa = usuario.getPermisos().codigoempresa;

        // A client with an empty identifier is sent as eventual "1", and its web id is used in
        // place of the code.
        if (codcliente.equals("")) {
            eventual = "1";
            codcliente = codweb;
        }

        String urlServicio = t ? "/apph/consultar/acopios" : "/apph/consultar/pedidos";
        Cursor results = null;
        auth = HelperApp.getAuthorization(act);
        String host = "";

        try {
            // The host is column 3 of the first "SERVER" row. With no row it stays empty and the
            // URL starts with the path. If the lookup throws, the host becomes the literal
            // "ocupado" and the request is still built.
            results = AppDatabase.getInstance(list).getAppMaster("SERVER");

            if (results != null && results.getCount() > 0) {
                results.moveToFirst();
                host = results.getString(3);
            }

        } catch (Exception e) {
            e.printStackTrace();
            host = "ocupado";
        }
        String url = String.format("%s%s?authorization=%s&cliente=%s&eventual=%s&empresa=%s",
                host, urlServicio, auth, codcliente, eventual, empresa);

        try {
            // If starting the task throws, the listener gets an empty array under "buscar_pedidos"
            // so the caller still receives a result. This happens even when t selected acopios.
            new OrdersLoadTask(list, act).execute(url, "POST");
        } catch (Exception e) {
            list.listener.onResult("buscar_pedidos", new JSONArray());
        }
    }

    /**
     * Same flow as consultarAcopiosPedidos, but with a fixed presupuestos path. The fallback empty
     * result uses the key "buscar_presupuesto".
     */
    public static void consultarPresupuestos(final AppCompatActivity act, ClienteModel cliente, UsuarioModel usuario) {
        ServiceDispatcher list = new ServiceDispatcher(act);
        String codcliente = cliente.getIdentificador();
        String codweb = cliente.getIdweb();
        String eventual = "0";
        String empresa = usuario.getPermisos().codigoempresa;
        if (codcliente.equals("")) {
            eventual = "1";
            codcliente = codweb;
        }

        Cursor results = null;
        String auth = HelperApp.getAuthorization(act);
        String host = "";

        try {
            results = AppDatabase.getInstance(list).getAppMaster("SERVER");

            if (results != null && results.getCount() > 0) {
                results.moveToFirst();
                host = results.getString(3);
            }

        } catch (Exception e) {
            e.printStackTrace();
            host = "ocupado";
        }
        String url = String.format("%s/apph/consultar/presupuestos?authorization=%s&cliente=%s&eventual=%s&empresa=%s",
                host, auth, codcliente, eventual, empresa);

        try {
            new QuotesLoadTask(list, act).execute(url, "POST");
        } catch (Exception e) {
            list.listener.onResult("buscar_presupuesto", new JSONArray());
        }
    }

    /**
     * Codes of three or more characters without a dash are split as two characters, the middle,
     * then the last character: "12345" becomes "12-34-5" and "123" becomes "12--3". Codes that
     * already contain "-" or have at most two characters are returned unchanged. A null code
     * throws.
     */
    public static String formatearCodigo(String codigo) {
        return !codigo.contains("-") && codigo.length() > 2 ?
                codigo.substring(0, 2) + "-" +
                        codigo.substring(2, codigo.length() - 1) + "-" +
                        codigo.substring(codigo.length() - 1, codigo.length())
                : codigo;
    }

    /**
     * Reads client data from the tapped card's text views. Without a card it goes straight to
     * abrirSegunAccion.
     */
    public final void setEstadoCargando(boolean esLlamada) {

        if (itemView != null) {

            String razonSocial = ((TextView) (itemView.findViewById(R.id.card_title))).getText().toString();
            String codigoCliente = ((TextView) (itemView.findViewById(R.id.identificador))).getText().toString();
            String codigoWeb = ((TextView) (itemView.findViewById(R.id.idweb))).getText().toString();

            // The preference key is the client code when present, otherwise the web id.
            codigoWeb = codigoCliente.equals("") ? codigoWeb : codigoCliente;

            String latitud = ((TextView) (itemView.findViewById(R.id.lat))).getText().toString();
            String longitud = ((TextView) (itemView.findViewById(R.id.lng))).getText().toString();
            String numeroCliente = ((TextView) (itemView.findViewById(R.id.cod))).getText().toString();

            // The location counts as missing when either coordinate reads "null", is empty, or is
            // "0".
            boolean nullGeo = latitud.equals("null") || longitud.equals("null");
            boolean emptyGeo = latitud.equals("") || longitud.equals("");
            boolean shitGeo = latitud.equals("0") || longitud.equals("0");
            SharedPreferences sharedPrefs = getSharedPreferences("geo", 0);
            // Clients with no stored entry default to true, so they can be asked for their
            // location.
            boolean permitirModificacion = sharedPrefs.getBoolean(codigoWeb, true);
            boolean necesitaGeo = nullGeo || emptyGeo || shitGeo;

            // se solicita la ubicacion solo si el parametro esta prendido, hay conexion, no se desactivo para el cliente,
            // falta la ubicacion y el perfil del usuario es 4 o 6
            if (AppDatabase.getInstance(this).isConfigEnabled("PREGLOC", usuario.getPermisos().codigoempresa) &&
                    HelperApp.isConnected(this, true) && permitirModificacion && necesitaGeo
                    && (usuario.getPerfil().equals("4") || usuario.getPerfil().equals("6"))) {

                // se avisa al usuario de la necesidad de capturar la ubicacion geografica
                String x = "(" + razonSocial.replace(" | ", ") | ");
                ArrayList<HashMap<String, String>> direcciones = AppDatabase.getInstance(this).getAddresses(codigoWeb, codigoEmpresa);

                AlertDialog.Builder builder = new AlertDialog.Builder(ClienteLista.this);
                // The dialog cannot be dismissed, so the user must pick one of the three buttons.
                builder.setCancelable(false);

                // The location prompt appears only when the client has no stored addresses.
                // Otherwise the action continues directly.
                if (direcciones.size() == 0) {
                    builder.setIcon(R.mipmap.ic_warning_black_24dp);
                    builder.setCustomTitle(HelperApp.buildDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                    String tituloApp = getString(R.string.app_name2) + " necesita contar la ubicaci\u00f3n geogr\u00e1fica de " + x + " \u00bfSe encuentra f\u00edsicamente usted en el domicilio real de dicho cliente?";
                    builder.setMessage(tituloApp);
                    builder.setPositiveButton("SI", new GuardarUbicacionListener(this, codigoWeb, codigoCliente, numeroCliente));
                    builder.setNegativeButton("NO", new ContinuarSinUbicacionListener(this, esLlamada));
                    builder.setNeutralButton("No Solicitar", new NoSolicitarUbicacionListener(this, codigoWeb, esLlamada));

                    builder.create().show();
                } else {
                    abrirSegunAccion(esLlamada);
                }
            } else {
                abrirSegunAccion(esLlamada);
            }
        } else {
            abrirSegunAccion(esLlamada);
        }
    }

    @Override
    public final void onClienteChosen(String opc, ClienteModel cliente) {
        // The cases match the option labels literally, so changing a label text breaks its branch.
        switch (opc) {
            case "Ver Domicilios de Entrega":
                abrirDomicilios(cliente);
                break;
            case "Borrar":
                // Only clients whose enable value is "3" can be deleted. Any other value does
                // nothing and shows no message.
                if (cliente.getEnable().equals("3")) {
                    int deleteResult = AppDatabase.getInstance(getBaseContext()).deletePending(cliente.getCuit(), "", "CLI", cliente.getEnable(), true);
                    if (deleteResult > 0) {
                        Toast.makeText(this, "Cliente borrado correctamente.", Toast.LENGTH_SHORT).show();

                        // With actionType 1 the client is removed from clientBuffer. Otherwise it
                        // is removed from clientListFull. The list is then refreshed.
                        if (actionType == 1)
                            clientBuffer.remove(cliente);
                        else
                            clientListFull.remove(cliente);

                        refreshClientList();
                    } else {
                        Toast.makeText(this, "No se pudo borrar el cliente.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "Editar":
                selectedCliente = cliente;

                Intent intent = new Intent(this, AMClientesActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("nuevo", false);
                startActivity(intent);

                break;
            case "Enviar":
                if (HelperApp.isConnected(this, true)) {
                    String clienteParsed = new Gson().toJson(cliente);
                    String usuarioParsed = new Gson().toJson(usuario);

                    // The user model is saved to the "Usuario" preferences before sending.
                    SharedPreferences.Editor edit = getSharedPreferences("Usuario", 0).edit();
                    edit.putString("usuariomodel", usuarioParsed);
                    edit.apply();

                    JSONObject json;
                    String seletedClienteJson = "";
                    try {
                        json = new JSONObject();
                        JSONObject clienteJson = new JSONObject(clienteParsed);
                        JSONObject usuarioJson = new JSONObject(usuarioParsed);

                        json.accumulate("cliente", clienteJson);
                        json.accumulate("usuario", usuarioJson);

                        seletedClienteJson = json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ServiceDispatcher helper = new ServiceDispatcher(this);
                    helper.sendCliente(cliente, opc, seletedClienteJson);
                } else
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public final void onClienteDetail(ClienteModel cliente) {
        Intent intent = new Intent(this, ClienteInfoActivity.class);
        // An infoFichaCompleta value of "1" opens FichaActivity in place of ClienteInfoActivity.
        if (infoFichaCompleta.equals("1"))
            intent = new Intent(this, FichaActivity.class);

        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putExtra("lugar", "cajacli");
        startActivity(intent);
    }

    @Override
    public final boolean onQueryTextSubmit(String text) {
        // Submitting a search shows all clients matching the text. Returning true marks the submit
        // as handled.
        textoBusqueda = text;
        mostrarTodos = true;
        cargarClientesPorDefecto();
        return true;
    }

    public final void abrirFormularioContacto(boolean nuevo) {
        Intent intent = new Intent(ClienteLista.this, ContactoFormActivity.class);
        intent.putExtra("cliente", clienteSeleccionado);
        intent.putExtra("usuario", usuario);
        intent.putExtra("contacto model", contactoSeleccionado);
        intent.putExtra("nuevo", nuevo);
        // Request code 8 identifies the contact form result.
        startActivityForResult(intent, 8);
    }

    @Override
    public final void onItemsConfirmed(List<String> codigos, List<String> nombres, boolean esPrimera) {
        // Filter "1" is added at most once, and "2" and "3" are always removed, so this selection
        // never stays active together with those two filters.
        if (!filtrosActivos.contains("1")) {
            filtrosActivos.add("1");
        }

        filtrosActivos.remove("2");
        filtrosActivos.remove("3");

        // The previous codigoAlfa must be copied into baseList5 before codigoAlfa is replaced
        // below. Moving this line after the assignment would store the new selection instead of
        // the old one.
        baseList5 = new ArrayList<>(codigoAlfa);
        empty5 = true;
        fabExportar.setColorNormalResId(R.color.colorPrimary);
        fabExportar.setTag(1);

        codigoAlfa = codigos;
        esPrimeraCarga = esPrimera;
        backupList5 = codigoAlfa;

        documentosFiltro = codigoAlfa;
        nombresFiltro = nombres;

        // Paging and counters restart at zero so the reload starts from the first page of the new
        // selection.
        paginaActual = 0;
        cantidadClientes = 0;
        cantidadCargada = 0;

        // An active search reloads through CargarClientesTask with mode 3. Otherwise the list task
        // runs with mode 1.
        if (busquedaActiva) {
            new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
        } else {
            new ClienteListaLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    }

    public final void abrirDomicilios(ClienteModel cliente) {
        // The static selectedCliente is set too, so other screens can read it. Request code 9
        // identifies this result.
        ClienteLista.selectedCliente = cliente;
        Intent intent = new Intent(ClienteLista.this, DomiciliosdeEntregaPreview.class);
        intent.putExtra("lat", latitud);
        intent.putExtra("lon", longitud);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        startActivityForResult(intent, 9);
    }
}
