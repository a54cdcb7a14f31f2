/*
 * Shows a list of customers and lets the user switch between filter and sort button sets in a
 * floating menu, search for customers on a map, start a background customer sync, open a QR
 * scanner and call a chosen contact. Menu actions in onOptionsItemSelected do most of the work.
 * Runtime permission answers in onRequestPermissionsResult decide whether location starts or the
 * contacts dialog opens. onResume and onPause are a pair: local broadcast receivers are registered
 * in one and unregistered in the other, and clienteApi gets a() on resume and b() on pause. The
 * selected customer and contact fields are shared state, set by callbacks and read later when a
 * call is placed or a subheading is built.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import helper.HelperApp;
import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.ContactoModel;

import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.SimpleListDialogFragment;
import dialogs.StringListDialog;
import helper.ServiceDispatcher;
import helper.ActionHandler;
import adaptadores.AdapterUtils;
import adaptadores.UiUtils;
import adaptadores.ClienteListAdapter;
import adaptadores.ClientAdapter;

/**
 * Implements many listener interfaces so that the search view, dialogs, list adapters and action
 * handler can all call back into this one activity.
 */
public class ClienteLista extends BaseActivity implements SearchView.OnQueryTextListener, ServiceDispatcher.SearchCallback, View.OnClickListener,
        ClienteDialog.ClienteDialogListener, o6.c_2, com.google.android.gms.common.api.e.b_2, com.google.android.gms.common.api.e.c_2,
        ActionHandler.ActionCallbacks, ClienteListAdapter.ClienteListener, ClientAdapter.ClientListener,
        SimpleListDialogFragment.SimpleListCallback, ContactSheetDialog.ContactSheetListener, StringListDialog.StringSelectionListener {

    public RecyclerView recyclerView;
    public int layoutId;
    public int layoutActual;
    public String busqueda;
    public String ultimaBusqueda;
    public FloatingActionMenu menuFlotante;
    /**
     * The floating buttons form a filter group and a sort group; each menu action shows one group
     * and hides the other before the menu opens.
     */
    public FloatingActionButton fabExportar, botonOrdenTexto, addButton, botonFiltroStock, fabBuscar, fabFiltroF, fabFiltroCuarto, fabOrdenNumerico, botonOrdenAlfa;

    /**
     * When true, the filter layout also shows addButton, and the sort layout hides it.
     */
    public boolean busquedaActiva;
    public int modoCarga;
    /**
     * When true, a granted result under permission codes 1 or 2 asks for READ_PHONE_STATE before
     * the contacts dialog can open.
     */
    public boolean requierePermisoTelefono;
    /**
     * Wall-clock time in milliseconds, recorded just before a call is started.
     */
    public long inicioLlamada;
    public boolean esLlamada;
    public p5.g0_2 clienteApi;
    public LocationManager locationManager;
    public String codigoClienteActual;
    public boolean indicadorPendiente = false;
    /**
     * Raw list; the export button is offered only when it has at least one entry and the extra
     * options are active.
     */
    public ArrayList diasVisitaFiltro;
    /**
     * Supplies the number dialled by iniciarLlamada, so it must be set before that method runs.
     */
    public ContactoModel contactoSeleccionado;
    public ClienteModel clienteSeleccionado;

    /**
     * Records the start time and registers receptorTelefono for phone state changes before the
     * call intent starts, so both are in place when the call's first state change arrives.
     * ACTION_CALL dials straight away and needs the CALL_PHONE permission.
     */
    public final void iniciarLlamada() {
        modoCarga = 0;
        inicioLlamada = System.currentTimeMillis();
        IntentFilter filtro = new IntentFilter();
        filtro.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.registerReceiver(receptorTelefono, filtro);
        // For example, a contact value of 5550100 gives the URI tel:5550100.
        String texto = "tel:" + contactoSeleccionado.valor;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(texto));
        this.startActivity(intent);
        esLlamada = false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Never changes in this method, so both menu actions pass false to setMenuItemsVisible.
        boolean tipo = false;
        switch (item.getItemId()) {
            //se muestran todos los botones flotantes (para filtrar o buscar)
            case R.id.action_filtro:
                botonOrdenAlfa.setVisibility(View.GONE);
                botonOrdenAlfa.setLabelVisibility(View.GONE);
                fabOrdenNumerico.setVisibility(View.GONE);
                fabOrdenNumerico.setLabelVisibility(View.GONE);
                botonOrdenTexto.setVisibility(View.GONE);
                botonOrdenTexto.setLabelVisibility(View.GONE);
                // ultimaBusqueda must not be null here; the stock filter is offered only after a
                // non-empty last search.
                if (!ultimaBusqueda.equals("")) {
                    botonFiltroStock.setVisibility(View.VISIBLE);
                    botonFiltroStock.setLabelVisibility(View.VISIBLE);
                }
                fabFiltroCuarto.setVisibility(View.VISIBLE);
                fabFiltroCuarto.setLabelVisibility(View.VISIBLE);
                fabBuscar.setVisibility(View.VISIBLE);
                fabBuscar.setLabelVisibility(View.VISIBLE);
                // The filter case passes true and the sort case passes false.
                actualizarBotonesFlotantes(true);
                if (Session.getInstance().isOpcionesExtraActivas()) {
                    if (diasVisitaFiltro.size() != 0) {
                        fabExportar.setVisibility(View.VISIBLE);
                        fabExportar.setLabelVisibility(View.VISIBLE);
                    }
                }
                if (Session.isFiltroFActivo()) {
                    fabFiltroF.setVisibility(View.VISIBLE);
                    fabFiltroF.setLabelVisibility(View.VISIBLE);
                }
                if (busquedaActiva) {
                    addButton.setVisibility(View.VISIBLE);
                    addButton.setLabelVisibility(View.VISIBLE);
                }
                setMenuItemsVisible(tipo);
                menuFlotante.setVisibility(View.VISIBLE);
                menuFlotante.open(
                        true);
                break;

            //se buscan clientes en el mapa
            case R.id.action_map:
                // Location sources are checked only when online; if neither GPS nor network is
                // enabled, the user is sent to the location settings instead of loading customers.
                if (HelperApp.isOnline(this, true)) {
                    // Above SDK 21 the location permission must also be held; if
                    // checkLocationPermission returns false, nothing more happens here.
                    if (Build.VERSION.SDK_INT > 21) {
                        if (checkLocationPermission(this)) {
                            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                Intent gpsSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(gpsSetting);
                            } else {
                                cargarClientesPorVisita();
                            }
                        }
                    } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        Intent gpsSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(gpsSetting);
                    } else {
                        cargarClientesPorVisita();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;

            //se sincronizan los clientes
            case R.id.action_sinc:
                if (HelperApp.isOnline(this, true)) {
                    SincronizarClientesTask sincronizar = new ClienteLista.SincronizarClientesTask();
                    // THREAD_POOL_EXECUTOR lets the sync run alongside other AsyncTasks instead of
                    // waiting in the default serial queue.
                    sincronizar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;

            //se lanza el lector de código QR
            case R.id.action_qr:
                final Intent scan = new Intent(getApplicationContext(), BarCodeActivity.class);
                // The scanner's result comes back to this activity under request code 3.
                startActivityForResult(scan, 3);
                break;

            //se muestran las opciones de ordenar
            case R.id.action_sort:
                botonOrdenAlfa.setVisibility(View.VISIBLE);
                botonOrdenAlfa.setLabelVisibility(View.VISIBLE);
                fabOrdenNumerico.setVisibility(View.VISIBLE);
                fabOrdenNumerico.setLabelVisibility(View.VISIBLE);
                if (Session.getInstance().isOpcionesExtraActivas()) {
                    botonOrdenTexto.setVisibility(View.VISIBLE);
                    botonOrdenTexto.setLabelVisibility(View.VISIBLE);
                }
                // Export is hidden unconditionally, while the stock, F, add and search buttons are
                // hidden under the same conditions that showed them in the filter case.
                fabExportar.setVisibility(View.GONE);
                fabExportar.setLabelVisibility(View.GONE);
                actualizarBotonesFlotantes(false);
                if (!ultimaBusqueda.equals("")) {
                    botonFiltroStock.setVisibility(View.GONE);
                    botonFiltroStock.setLabelVisibility(View.GONE);
                }
                if (Session.isFiltroFActivo()) {
                    fabFiltroF.setVisibility(View.GONE);
                    fabFiltroF.setLabelVisibility(View.GONE);
                }
                if (busquedaActiva) {
                    addButton.setVisibility(View.GONE);
                    addButton.setLabelVisibility(View.GONE);
                }
                fabFiltroCuarto.setVisibility(View.GONE);
                fabFiltroCuarto.setLabelVisibility(View.GONE);
                fabBuscar.setVisibility(View.GONE);
                fabBuscar.setLabelVisibility(View.GONE);
                setMenuItemsVisible(tipo);
                menuFlotante.setVisibility(View.VISIBLE);
                menuFlotante.open(
                        true);
                break;
        }

        // Handled and unhandled items alike return the base class result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The clienteApi calls run only when the object exists and j() returns true.
        if (clienteApi != null && clienteApi.j()) {
            o6.d_2.b.b(clienteApi, this);
            clienteApi.b();
        }
        // Unregisters the two receivers that onResume registers, keeping one registration per
        // visible period.
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        broadcaster.unregisterReceiver(receptorSync);
        broadcaster.unregisterReceiver(receptorContacto);
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] permissions, int[] resultados) {
        boolean ok;
        switch (i) {
            case 1:
                // Location starts if either of the first two results was granted; for example,
                // results [DENIED, GRANTED] still call iniciarUbicacion.
                if (resultados.length > 0 && resultados[0] == PackageManager.PERMISSION_GRANTED
                        || resultados.length > 1 && resultados[1] == PackageManager.PERMISSION_GRANTED) {
                    iniciarUbicacion();
                } else {
                    Toast.makeText(this, getString(R.string.permissiongeo), Toast.LENGTH_LONG).show();
                }
                // This is a break, not a return, so a code 1 answer also reaches the phone check
                // below; a granted first result can therefore open the contacts dialog as well.
                break;
            case 2:
                break;
            case 3:
                // Above SDK 21 the dialog opens only once READ_CALL_LOG is held; at 21 or below it
                // opens without any check.
                if (Build.VERSION.SDK_INT > 21) {
                    ok = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
                    if (!ok && !java.util.Arrays.equals(permissions, HelperApp.PERMISOS_LLAMADA)) {
                        // A missing call log permission is requested with code 3, unless this
                        // result is already the answer to that request.
                        androidx.core.app.ActivityCompat.requestPermissions(this, HelperApp.PERMISOS_LLAMADA, 3);
                    }

                    if (ok) {
                        showContactsDialog(true);
                    }
                } else {
                    showContactsDialog(true);
                }
                return;
            default:
                return;
        }
        // solo los códigos 1 y 2 llegan a la comprobación del permiso de teléfono
        if (resultados.length > 0 && resultados[0] == PackageManager.PERMISSION_GRANTED) {
            if (requierePermisoTelefono) {
                ok = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                if (!ok) {
                    String[] permisosTelefono = {Manifest.permission.READ_PHONE_STATE};
                    // This request uses code 3, so its answer comes back to the call log branch
                    // above rather than to this check.
                    androidx.core.app.ActivityCompat.requestPermissions(this, permisosTelefono, 3);
                } else {
                    showContactsDialog(true);
                }
            } else {
                showContactsDialog(true);
            }

        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // a() is called on every resume when clienteApi exists.
        if (clienteApi != null) {
            clienteApi.a();
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        IntentFilter filtro = new IntentFilter("Clientes pendientes");
        broadcaster.registerReceiver(receptorSync, filtro);
        filtro = new IntentFilter("");
        broadcaster.registerReceiver(receptorContacto, filtro);
        // When the detail layout is showing, the second bottom navigation item is marked as
        // selected.
        if (layoutActual == R.layout.layout_ficha) {
            bottomNavigation.getMenu().getItem(1).setChecked(true);
        }
    }

    @Override
    public final void onClientePhone(ClienteModel cliente) {
        // Stores the customer and its code before its phones are shown, so later code in this
        // activity, such as getSubHeading, reads the same customer.
        clienteSeleccionado = cliente;
        codigoClienteActual = cliente.getCodigo();
        HelperApp.mostrarTelefonosCliente(ClienteLista.this, cliente);
    }

    @Override
    public final String getSubHeading() {
        StringBuilder textBuilder = new StringBuilder();
        // Needs clienteSeleccionado to be set first, for example by onClientePhone. Its fields are
        // joined with " | ", and the builder is passed to UiUtils.completarTexto, whose return
        // value becomes the subheading.
        AdapterUtils.appendCampos(clienteSeleccionado, textBuilder, " | ");
        return UiUtils.completarTexto(clienteSeleccionado, textBuilder);
    }
}
