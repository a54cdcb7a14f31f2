/*
 * An activity that lists clients and lets the user narrow the list with stacked filters, a search
 * and sort orders, reloading it with either an online or a local loading task that runs on
 * AsyncTask's thread pool. filtrosActivos records the applied filter kinds as strings, and
 * quitarUltimoFiltro undoes one kind at a time from it. Before every reload the paging state
 * (desplazamiento, pagina, cantidadClientes) is zeroed, and mostrarClientes then rebuilds the
 * adapter and the count label from the static clientes list. It also opens the contact sheet for
 * the selected client, the list picker, the geolocation upload and the prompts that offer to
 * recover saved documents.
 */
package com.gartevik.glisergo;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;
import adaptadores.StringViewUtils;
import adaptadores.TextViewUtils;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.common.api.GoogleApiClient;

import dialogos.CargandoDialog;
import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.SimpleListDialogFragment;
import dialogos.StringSelectionDialog;

import helper.ActionHelper;
import helper.AppDatabase;
import helper.HelperApp;
import helper.SearchHelper;
import java.util.ArrayList;
import java.util.List;

import listeners.OptionListener;

import modelos.ClienteModel;
import modelos.ContactoModel;
import modelos.UsuarioModel;

/**
 * The activity registers itself as the listener for search, dialogs, the adapters, the Google API
 * client and the contact and list pickers, so these callbacks all lead back to the shared fields
 * below.
 */
public class ClienteLista extends BaseActivity implements SearchView.OnQueryTextListener, SearchHelper.SearchCallback,
        View.OnClickListener, ClienteDialog.ClienteDialogListener, OptionListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ActionHelper.ActionCallbacks, ClienteListAdapter.ClienteListener, ClientAdapter.ClientListener,
        SimpleListDialogFragment.SimpleListCallback, ContactSheetDialog.ContactSheetListener,
        StringSelectionDialog.StringSelectionListener {
    /**
     * Static, so the list is shared by every instance of the activity, and mostrarClientes hands
     * it to each new adapter.
     */
    public static List<ClienteModel> clientes;
    public TextView emptyText;
    public boolean modoOnline;
    public String numeroLlamado;
    /**
     * Holds codes "0" to "6", one for each applied filter kind; quitarUltimoFiltro reads the entry
     * picked by Helpers.getFromEnd and removes it with List.remove(Object), which drops the first
     * equal string rather than using an index.
     */
    public ArrayList<String> filtrosActivos;
    public boolean esAcopio;
    public long inicioLlamada;
    public int estadoLlamada;
    public String contactoLlamado;
    /**
     * Each filter slot N from 0 to 7 has three lists: valoresFiltroN holds the values that the
     * next undo restores, and quitarUltimoFiltro copies them into both seleccionFiltroN and
     * respaldoFiltroN.
     */
    public List<String> seleccionFiltro0;
    /**
     * Chooses which slot, 0 to 7, the "1" entry of filtrosActivos refers to when a filter is
     * undone; any other value makes that undo do nothing.
     */
    public int tipoFiltro;
    public boolean registrarLlamadas;
    public List<String> seleccionFiltro1;
    public RecyclerView recyclerView;
    public List<String> seleccionFiltro2;
    public ClienteListAdapter adapter;
    public List<String> seleccionFiltro3;
    public String textoResaltado;
    public int accion;
    public List<String> seleccionFiltro4;
    public String textoBusqueda;
    public List<String> seleccionFiltro5;
    public int cantidadClientes;
    public int modoOrden;
    public List<String> seleccionFiltro6;
    public List<String> seleccionFiltro7;
    public ArrayList valoresFiltro1;
    public List<String> respaldoFiltro1;
    public ArrayList valoresFiltro0;
    public List<String> respaldoFiltro0;
    public ArrayList valoresFiltro2;
    public List<String> respaldoFiltro3;
    public ClienteModel clienteSeleccionado;
    public ArrayList valoresFiltro3;
    public List<String> respaldoFiltro2;
    public ArrayList valoresFiltro4;
    public ArrayList respaldoFiltro4;
    public ArrayList<ContactoModel> contactos;
    public ArrayList valoresFiltro5;
    public List<String> respaldoFiltro5;
    public ContactSheetDialog contactosDialog;
    public ArrayList valoresFiltro6;
    public List<String> respaldoFiltro6;
    public ArrayList valoresFiltro7;
    public List<String> respaldoFiltro7;
    public FloatingActionButton fabFiltro;
    public boolean filtro0Activo;
    public boolean filtro1Activo;
    public FloatingActionButton fabDeuda;
    public boolean filtro3Activo;
    public boolean filtro2Activo;
    public boolean filtro4Activo;
    public FloatingActionButton fabFiltroAdicional;
    public boolean sinFiltros;
    public boolean mostrarDetalle;
    public boolean filtro5Activo;
    public boolean filtro7Activo;
    public boolean filtro6Activo;
    public ArrayList<String> listas;
    public TextView countLabel;
    /**
     * Set to true as soon as an undo starts, before any branch runs; quitarUltimoFiltro itself
     * does not set it back.
     */
    public boolean quitandoFiltro = false;
    public boolean cargando = false;
    /**
     * desplazamiento, pagina and cantidadClientes are reset together before each reload, so a new
     * load starts from the first page with a zero count.
     */
    public int desplazamiento = 0;
    /**
     * Stays 1 until mostrarClientes has shown a list for the first time.
     */
    public int primeraCarga = 1;
    public int pagina = 0;
    /**
     * Reset to 0 together with filtroDeudaActivo when the debt filter ("5") is undone.
     */
    public int filtroDeuda = 0;
    public boolean filtroDeudaActivo = false;
    public boolean filtroAdicionalActivo = false;

    // Quita el último filtro aplicado y vuelve a cargar la lista
    public final void quitarUltimoFiltro() {
        // The paging values are cleared up front, so even the branches that do not reload leave
        // the count at zero.
        desplazamiento = 0;
        cantidadClientes = 0;
        int size = filtrosActivos.size();
        // Passed as the argument to most reloads here; only the sort undo cases "2" and "3" pass 2
        // and 3 instead.
        Integer integer = 1;
        if (size > 0) {
            quitandoFiltro = true;
            // The chosen code picks the undo branch; an unknown code falls through to default,
            // which changes nothing except the paging values and quitandoFiltro set above.
            String s = (String) Helpers.getFromEnd(filtrosActivos, 1);
            switch (s) {
                // Undoing the search clears the search view and its text and returns to sort mode
                // 0 before the list is reloaded.
                case "0":
                    {
                        filtrosActivos.remove("0");
                        limpiarBusqueda();
                        modoOrden = 0;
                        textoBusqueda = "";
                        desplazamiento = 0;
                        cantidadClientes = 0;
                        pagina = 0;
                        if (modoOnline) {
                            // Online mode uses CargarClientesOnlineTask and offline mode uses
                            // CargarClientesTask; each branch below makes the same choice, and the
                            // break stops the offline task from starting as well.
                            new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                            break;
                        }
                        new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                        break;
                    }
                // The "1" entry is not removed in this branch; the selected slot is reset instead,
                // as described in the comment inside the branch.
                case "1":
                    switch (tipoFiltro) {
                        case 0:
                            {
                                // Both seleccionFiltro0 and respaldoFiltro0 get their own copies
                                // of the stored values. For example, stored values [a, b] become
                                // the current selection, and the stored list is then emptied.
                                seleccionFiltro0 = new ArrayList<>(valoresFiltro0);
                                respaldoFiltro0 = new ArrayList<>(valoresFiltro0);
                                // If there is nothing to restore, the slot is cleared through
                                // recargarSinFiltros and marked inactive instead of being reloaded
                                // with an empty selection.
                                if (valoresFiltro0.size() == 0) {
                                    recargarSinFiltros();
                                    filtro0Activo = false;
                                    break;
                                }
                                // The step back is spent: the next undo of this slot finds no
                                // values and clears it, which drops "1" once no slot is active.
                                // The same holds for slots 1 to 7 below.
                                valoresFiltro0 = new ArrayList<>();
                                desplazamiento = 0;
                                cantidadClientes = 0;
                                pagina = 0;
                                if (modoOnline) {
                                    new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 1:
                            {
                                seleccionFiltro1 = new ArrayList<>(valoresFiltro1);
                                respaldoFiltro1 = new ArrayList<>(valoresFiltro1);
                                if (valoresFiltro1.size() == 0) {
                                    recargarSinFiltros();
                                    filtro1Activo = false;
                                    break;
                                }
                                valoresFiltro1 = new ArrayList<>();
                                desplazamiento = 0;
                                cantidadClientes = 0;
                                pagina = 0;
                                if (modoOnline) {
                                    new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 2:
                            {
                                seleccionFiltro2 = new ArrayList<>(valoresFiltro2);
                                respaldoFiltro2 = new ArrayList<>(valoresFiltro2);
                                if (valoresFiltro2.size() == 0) {
                                    recargarSinFiltros();
                                    filtro2Activo = false;
                                    break;
                                }
                                valoresFiltro2 = new ArrayList<>();
                                desplazamiento = 0;
                                cantidadClientes = 0;
                                pagina = 0;
                                if (modoOnline) {
                                    new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 3:
                            {
                                seleccionFiltro3 = new ArrayList<>(valoresFiltro3);
                                respaldoFiltro3 = new ArrayList<>(valoresFiltro3);
                                if (valoresFiltro3.size() == 0) {
                                    recargarSinFiltros();
                                    filtro3Activo = false;
                                    break;
                                }
                                valoresFiltro3 = new ArrayList<>();
                                desplazamiento = 0;
                                cantidadClientes = 0;
                                pagina = 0;
                                if (modoOnline) {
                                    new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 4:
                            {
                                // Slot 4 uses the same steps as the other slots; only
                                // respaldoFiltro4 is declared as a raw ArrayList.
                                seleccionFiltro4 = new ArrayList<>(this.valoresFiltro4);
                                respaldoFiltro4 = new ArrayList<>(this.valoresFiltro4);
                                if (this.valoresFiltro4.size() == 0) {
                                    recargarSinFiltros();
                                    filtro4Activo = false;
                                    break;
                                }
                                this.valoresFiltro4 = new ArrayList<>();
                                desplazamiento = 0;
                                cantidadClientes = 0;
                                pagina = 0;
                                if (modoOnline) {
                                    new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 5:
                            {
                                seleccionFiltro5 = new ArrayList<>(valoresFiltro5);
                                respaldoFiltro5 = new ArrayList<>(valoresFiltro5);
                                if (valoresFiltro5.size() == 0) {
                                    recargarSinFiltros();
                                    filtro5Activo = false;
                                    break;
                                }
                                valoresFiltro5 = new ArrayList<>();
                                desplazamiento = 0;
                                cantidadClientes = 0;
                                pagina = 0;
                                if (modoOnline) {
                                    new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 6:
                            {
                                seleccionFiltro6 = new ArrayList<>(valoresFiltro6);
                                respaldoFiltro6 = new ArrayList<>(valoresFiltro6);
                                if (valoresFiltro6.size() == 0) {
                                    recargarSinFiltros();
                                    filtro6Activo = false;
                                    break;
                                }
                                valoresFiltro6 = new ArrayList<>();
                                desplazamiento = 0;
                                cantidadClientes = 0;
                                pagina = 0;
                                if (modoOnline) {
                                    new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 7:
                            {
                                seleccionFiltro7 = new ArrayList<>(valoresFiltro7);
                                respaldoFiltro7 = new ArrayList<>(valoresFiltro7);
                                if (valoresFiltro7.size() == 0) {
                                    recargarSinFiltros();
                                    filtro7Activo = false;
                                    break;
                                }
                                valoresFiltro7 = new ArrayList<>();
                                desplazamiento = 0;
                                cantidadClientes = 0;
                                pagina = 0;
                                if (modoOnline) {
                                    new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        // Any tipoFiltro value outside 0 to 7 leaves every slot and the list
                        // unchanged.
                        default:
                            break;
                    }
                    break;
                // Undoing a sort entry ("2" or "3") always returns to sort mode 1 and reloads with
                // the entry's own number, 2 or 3, as the task argument.
                case "2":
                    {
                        filtrosActivos.remove("2");
                        modoOrden = 1;
                        cantidadClientes = 0;
                        desplazamiento = 0;
                        pagina = 0;
                        if (modoOnline) {
                            new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                            break;
                        }
                        new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                        break;
                    }
                case "3":
                    {
                        filtrosActivos.remove("3");
                        modoOrden = 1;
                        cantidadClientes = 0;
                        desplazamiento = 0;
                        pagina = 0;
                        if (modoOnline) {
                            new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        }
                        new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                        break;
                    }
                case "4":
                    {
                        filtrosActivos.remove("4");
                        cantidadClientes = 0;
                        desplazamiento = 0;
                        pagina = 0;
                        // Undoing filter "4" restores the filter button's accent color and reloads
                        // with argument 1.
                        fabFiltro.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                        if (modoOnline) {
                            new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                            break;
                        }
                        new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                        break;
                    }
                // Undoing the debt filter only resets the debt button's icon, color and label and
                // its state; this branch starts no reload.
                case "5":
                    {
                        filtrosActivos.remove("5");
                        fabDeuda.setImageResource(com.gartevik.glisergo.R.mipmap.con_stock);
                        fabDeuda.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                        fabDeuda.setLabelText("Filtrar por deuda");
                        filtroDeuda = 0;
                        filtroDeudaActivo = false;
                        break;
                    }
                // Undoing the additional filter only restores the button color and clears its
                // flag, again without a reload.
                case "6":
                    {
                        filtrosActivos.remove("6");
                        fabFiltroAdicional.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                        filtroAdicionalActivo = false;
                        break;
                    }
                default:
                    break;
            }
        } else {
            // With no filters left, sinFiltros is true only while recargarSinFiltros runs, so that
            // call can tell it was reached from an empty filter stack.
            sinFiltros = true;
            recargarSinFiltros();
            sinFiltros = false;
        }
    }

    /**
     * Builds a new ClienteListAdapter over the current static list on every call, so the row flags
     * (accion equal to 61, the highlighted text, the detail flag, the session user) are read again
     * each time.
     */
    public final void mostrarClientes() {
        ClienteListAdapter clienteAdapter;
        clienteAdapter = new ClienteListAdapter(clientes, accion == 61, textoResaltado, mostrarDetalle, sesion.getUsuario());
        adapter = clienteAdapter;
        recyclerView.setAdapter(clienteAdapter);
        TextView label = this.countLabel;
        // The label shows the count with a singular or plural word, for example "1 Cliente" or "12
        // Clientes".
        TextViewUtils.appendAndSetText(new StringBuilder().append(cantidadClientes), cantidadClientes == 1 ? " Cliente" : " Clientes", label);
        // The value 8 is View.GONE, so the empty-list message is hidden whenever a list is shown.
        emptyText.setVisibility(8);
        // When the session's start screen setting is "2", the bottom navigation is moved to the
        // home item after the list appears.
        if (!sesion.getPantallaInicio().equals("2")) {
            clientes.size();
        } else {
            bottomNavigation.setSelectedItemId(com.gartevik.glisergo.R.id.action_home);
        }
        // Marks that the first load has been shown.
        primeraCarga = 0;
    }

    /**
     * Unlike the "0" branch of quitarUltimoFiltro, this clears the search text only in online mode
     * and does not touch the search view.
     */
    public final void quitarFiltroBusqueda() {
        filtrosActivos.remove("0");
        modoOrden = 0;
        pagina = 0;
        desplazamiento = 0;
        cantidadClientes = 0;
        // The online reload gets argument 0 and the offline reload gets 1.
        if (modoOnline) {
            textoBusqueda = "";
            new CargarClientesOnlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        } else {
            new CargarClientesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        }
    }

    /**
     * Sends a client's coordinates to the server; the upload and its result handling run in
     * GeolocalizarTask, which also receives the progress dialog shown here.
     */
    public final void enviarGeolocalizacion(String codigoCliente, String domicilio, String lat, String lng, boolean eventual) {
        CargandoDialog progressDialog = new CargandoDialog(this, getString(com.gartevik.glisergo.R.string.enviando_geolocalizacion), true);
        progressDialog.show();
        TextView view = (TextView) progressDialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        view.setTypeface(Typeface.DEFAULT);
        // The eventual flag is sent as "1" or "0".
        String eventualParam = eventual ? "1" : "0";
        Context applicationContext = getApplicationContext();
        String string;
        try {
            // The server base address is column 3 of the first "SERVER" row; when there is no such
            // row the base is an empty string, so the URL starts directly with the path.
            Cursor cursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                string = cursor.getString(3);
            } else {
                string = "";
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If reading the row throws, the base becomes the literal text "ocupado" and the URL
            // is still built from it.
            string = "ocupado";
        }
        StringBuilder builder = new StringBuilder("authorization=");
        builder.append(HelperApp.getAuthorization(this));
        builder.append("&cliente=");
        builder.append(codigoCliente);
        builder.append("&eventual=");
        builder.append(eventualParam);
        Helpers.appendAll(builder, "&lat=", lat, "&lng=", lng);
        // The URL is base, path and query joined by "%s%s?%s"; for a base B it reads
        // B/apph/cliente/geolocalizar?authorization=…&cliente=…&eventual=1&lat=…&lng=…&empresa=…,
        // and StringViewUtils.appendAndBuild finishes the query.
        String url = String.format("%s%s?%s", string, "/apph/cliente/geolocalizar",
                StringViewUtils.appendAndBuild(builder.append("&empresa="), sesion.getEmpresa().codigoempresa, "&domicilio="));
        try {
            // The task gets the URL and "POST" as its two string parameters, plus the address,
            // coordinates and client code it needs for its result; an exception while starting it
            // is only printed.
            new GeolocalizarTask(this, eventual, domicilio, lat, lng, codigoCliente, progressDialog)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, "POST"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone receiver is unregistered only while estadoLlamada is 0, and it is done before the
     * call is logged with its start time, state, contact and number.
     */
    public final void finalizarLlamada() {
        if (estadoLlamada == 0) {
            unregisterReceiver(receptorTelefono);
        }
        HelperApp.registrarLlamada(this, sesion, clienteSeleccionado, inicioLlamada, estadoLlamada, contactoLlamado, numeroLlamado);
    }

    /**
     * esLlamado tells whether the sheet is used to place a call; it changes how the contacts are
     * loaded, whether the client's own phone is added, and is passed to the sheet as "isllamado".
     */
    public final void mostrarContactos(boolean esLlamado) {
        // Call setup runs before the contacts are loaded, and only when call logging is enabled.
        if (esLlamado && registrarLlamadas) {
            prepararLlamada();
        }
        // Without a selected client, nothing is loaded and a generic retry message is shown.
        if (clienteSeleccionado != null) {
            contactos = AppDatabase.getInstance(this).getContactos(clienteSeleccionado.getCodigo(), sesion.getEmpresa().codigoempresa, esLlamado);
            // The client's own phone is added only for calls and only when it is non-null,
            // non-empty and passes HelperApp.isValidPhone.
            if (esLlamado && clienteSeleccionado.getTelefono() != null && !clienteSeleccionado.getTelefono().equals("")
                    && HelperApp.isValidPhone(clienteSeleccionado.getTelefono())) {
                // El teléfono del cliente se agrega como primer contacto
                ContactoModel model = new ContactoModel();
                StringBuilder builder = new StringBuilder();
                TextViewUtils.appendCliente(clienteSeleccionado, builder, " | ");
                model.nombre = StringViewUtils.appendClienteAndBuild(clienteSeleccionado, builder);
                // The synthetic entry has type 1 and uses the client's phone as its value, and it
                // is inserted at index 0 so it appears first.
                model.tipo = 1;
                model.valor = clienteSeleccionado.getTelefono();
                model.empresa = clienteSeleccionado.getEmpresa();
                contactos.add(0, model);
            }
            // A call with no contacts shows a short toast (duration 0) instead of the sheet;
            // without a call, the sheet opens even when the list is empty.
            if (esLlamado && contactos.size() == 0) {
                Toast.makeText(this, "El cliente " + clienteSeleccionado.getName() + " no posee contactos.", 0).show();
            } else {
                // A new sheet is stored in contactosDialog on every call, so that field always
                // points to the last sheet shown.
                contactosDialog = new ContactSheetDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isllamado", esLlamado);
                contactosDialog.setArguments(bundle);
                contactosDialog.show(getSupportFragmentManager(), contactosDialog.getTag());
            }
        } else {
            Toast.makeText(this, "Ocurri\u00f3 un inconveniente. Vuelva a intentar.", 0).show();
        }
    }

    /**
     * The fragment's fields are set directly rather than through arguments, and it reports the
     * chosen list back to this activity as its callback.
     */
    public final void mostrarListas(String seleccionada) {
        SimpleListDialogFragment listDialog = new SimpleListDialogFragment();
        // seleccionada marks the current list in the picker.
        listDialog.items = listas;
        listDialog.callback = this;
        listDialog.seleccion = seleccionada;
        listDialog.titulo = "Seleccione una lista";
        listDialog.etiqueta = "Listas";
        listDialog.activity = this;
        listDialog.setCancelable(true);
        // Shown through the platform fragment manager with the tag "Listas", unlike the contact
        // sheet, which uses the support manager.
        listDialog.show(getFragmentManager(), "Listas");
    }

    // Si hay un comprobante guardado pregunta si se recupera; si no, sigue con la acción
    public final void verificarComprobanteGuardado(int opcion, int tipo, AppCompatActivity activity, String comprobante,
            String codigoGuardado, String datosGuardados, ClienteModel model, UsuarioModel usuario, boolean suspendido) {
        // Recovery is offered only when both the saved code and the saved data are non-empty;
        // otherwise the action starts at once with no saved document and null as the last
        // argument.
        if (!codigoGuardado.equals("") && !datosGuardados.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                    com.gartevik.glisergo.R.style.AppTheme));
            // The internal name "clientefromjson" is shown to the user as "cliente"; any other
            // document name is shown as it is.
            String tipoComprobante = comprobante.equals("clientefromjson") ? "cliente" : comprobante;
            View view = HelperApp.createDialogTitle(activity, activity.getString(com.gartevik.glisergo.R.string.dialog_pago_tit), false, false);
            builder.setCustomTitle(view);
            builder.setIcon(com.gartevik.glisergo.R.mipmap.ic_warning_black_24dp);
            builder.setMessage(StringViewUtils.concat("Existe un ", tipoComprobante, " previamente guardado. \u00bfDesea recuperarlo?"));
            // The SI and NO listeners receive the same arguments, so the choice alone decides
            // whether the saved document is recovered or discarded.
            builder.setPositiveButton("SI", new RecuperarComprobanteListener(opcion, tipo, activity, this, codigoGuardado, datosGuardados, model, usuario, suspendido));
            // The dialog cannot be dismissed without an answer, so one of the two listeners always
            // runs.
            builder.setCancelable(false);
            builder.setNegativeButton("NO", new DescartarComprobanteListener(opcion, tipo, activity, this, codigoGuardado, datosGuardados, model, usuario, suspendido));
            builder.create().show();
        } else {
            iniciarComprobante(opcion, codigoGuardado, datosGuardados, model, suspendido, tipo, activity, usuario, null);
        }
    }

    /**
     * s and s2 are handed unchanged to every button listener; the order and quote buttons appear
     * only for the saved document kinds found in comprobantes.
     */
    public final void mostrarDialogoRecuperacion(ArrayList<String> comprobantes, String s, String s2) {
        Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(com.gartevik.glisergo.R.layout.dialog_recuperacion);
        ((LinearLayout) dialog.findViewById(com.gartevik.glisergo.R.id.li_titulo_recueperacion_dialog))
                .addView(HelperApp.createDialogTitle(this, "Atenci\u00f3n", false, false));
        View view = (Button) dialog.findViewById(com.gartevik.glisergo.R.id.btn_pedido_recuperacion_dialog);
        // The order button and the cancel button share RecuperacionClickListener and differ only
        // in the last argument, 0 here and 1 for cancel.
        view.setOnClickListener(new RecuperacionClickListener(this, s, s2, dialog, 0));
        // The names in the list are compared in upper case: "ISACOPIO" when esAcopio is set,
        // otherwise "PEDIDO". Visibility 0 is View.VISIBLE and 8 is View.GONE.
        if (comprobantes.contains((esAcopio ? "isacopio" : "pedido").toUpperCase())) {
            view.setVisibility(0);
        } else {
            view.setVisibility(8);
        }
        View view1 = (Button) dialog.findViewById(com.gartevik.glisergo.R.id.btn_presupuesto_recuperacion_dialog);
        view1.setOnClickListener(new RecuperacionPresupuestoClickListener(this, s, s2, dialog, 0));
        // The quote button appears only when "PRESUPUESTO" is in the list.
        if (comprobantes.contains("presupuesto".toUpperCase())) {
            view1.setVisibility(0);
        } else {
            view1.setVisibility(8);
        }
        ((Button) dialog.findViewById(com.gartevik.glisergo.R.id.btn_cancel_recuperacion_dialog))
                .setOnClickListener(new RecuperacionClickListener(this, s, s2, dialog, 1));
        ((TextView) dialog.findViewById(com.gartevik.glisergo.R.id.txt_descripcion_recuperacion_dialog))
                .setText("Hay comprobantes previamente guardados. \u00bfDesea recupear alguno de ellos?\n\n(Si selecciona CANCELAR, solo tendr\u00e1 acceso a las acciones que no tiene comprobantes pendientes. Por ejemplo: con un pedido y un presupuesto pendiente, solo podr\u00e1 acceder al catalogo.)");
        // The dialog cannot be cancelled, so it closes only through its buttons.
        dialog.show();
        // The window size is set after show, making the dialog as wide as the screen (-1,
        // MATCH_PARENT) and as tall as its content (-2, WRAP_CONTENT).
        dialog.getWindow().setLayout(-1, -2);
    }
}
