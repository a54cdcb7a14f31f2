/*
 * Shows a client list that the user can filter, sort and page, with a count label and a floating
 * action menu. Filter choices come from lists read from the local database for the current company
 * code. Filter dialogs get those lists plus a copy of the current selections, and toggle buttons
 * add or remove keys in filtrosActivos. Every filter or sort change resets paging to page 0 with a
 * limit of 20, then starts a background load: CargarClientesTask while a search is active,
 * otherwise ClienteListaLoadTask, and ClientesSyncTask for sorting. onActivityResult merges data
 * returned by child screens, and onConnected reads the last known location and checks location
 * settings.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import adaptadores.AdapterUtils;
import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;
import adaptadores.UiUtils;
import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.FilterListDialogFragment;
import dialogs.SimpleListDialogFragment;
import dialogs.StringListDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ContactoModel;

public class ClienteLista extends BaseActivity
        implements SearchView.OnQueryTextListener, ServiceDispatcher.SearchCallback, View.OnClickListener, ClienteDialog.ClienteDialogListener, o6.c_2, com.google.android.gms.common.api.e.b_2, com.google.android.gms.common.api.e.c_2, ActionHandler.ActionCallbacks, ClienteListAdapter.ClienteListener, ClientAdapter.ClientListener, SimpleListDialogFragment.SimpleListCallback, ContactSheetDialog.ContactSheetListener, StringListDialog.StringSelectionListener {
    /**
     * Static, so the list is shared across instances; onActivityResult writes returned coordinates
     * into the entry at posicionCliente.
     */
    public static List<ClienteModel> clientes;
    public ArrayList provinciasFiltro;
    public Double latitud;
    public ArrayList listasFiltro;
    public Double longitud;
    public ArrayList provincias;
    public TextView emptyText;
    public ArrayList listas;
    public TextView contadorText;
    public ArrayList diasVisitaFiltro;
    public ArrayList diasVisita;
    public boolean busquedaActiva;
    public ArrayList tiposFiltro;
    public ArrayList representantes;
    public String codigo;
    public ArrayList representantesFiltro;
    public ArrayList localidadesFiltro;
    /**
     * Keys of active toggle filters, such as "4", "5" and "6" from onClick; while it is non-empty,
     * actualizarIndicadorFiltros shows the active-filter look.
     */
    public ArrayList<String> filtrosActivos;
    public String busqueda;
    public ArrayList versionesFiltro;
    public ArrayList localidades;
    public int modoCarga;
    public MenuItem filtroMenuItem;
    public int modoOrden;
    public List<String> provinciasSeleccionadas;
    public int filtroIndice;
    public List<String> localidadesSeleccionadas;
    public List<String> listasSeleccionadas;
    public ClienteListAdapter adaptador;
    public List<String> versionesSeleccionadas;
    public String codigoEmpresa;
    public List<String> vendedoresSeleccionados;
    public List<String> diasSeleccionados;
    public int cantidadClientes;
    public boolean ordenAlfabeticoInverso;
    public List<String> tiposSeleccionados;
    public List<String> representantesSeleccionados;
    public FloatingActionMenu menuFlotante;
    public FloatingActionButton botonOrdenAlfa;
    public ArrayList<ContactoModel> contactos;
    public FloatingActionButton fabOrdenNumerico;
    public List<String> itemsSeleccionados;
    public ContactSheetDialog adaptadorContactos;
    public ArrayList elementos;
    public ContactoModel contactoSeleccionado;
    /**
     * Set before a contact editor opens; on return, -1 appends the contact and any other value
     * replaces the entry at that index.
     */
    public int posicionContacto;
    public FloatingActionButton fabFiltro7;
    public FloatingActionButton fabFiltroDeuda;
    public ArrayList vendedoresFiltro;
    public FloatingActionButton botonOrdenImporte;
    public FloatingActionButton botonDeudaVencida;
    public boolean filtroManual;
    public boolean todosDias;
    public boolean todosTipos;
    public boolean todosRepresentantes;
    public TextView countLabel;
    public p5.g0_2 clienteApi;
    public LocationRequest locationRequest;
    /**
     * Each sort flag is flipped after its button is handled, so the next press of the same button
     * reverses the order and its icon.
     */
    public boolean ordenNumericoInverso = true;
    /**
     * One-shot: actualizarIndicadorFiltros reads it, then resets it to false, so it hides the
     * counter for one update only.
     */
    public boolean ocultarContador = false;
    public boolean activarFiltro4 = true;
    public boolean ordenImporteInverso = false;
    public boolean todasProvincias = false;
    public boolean todasLocalidades = false;
    public boolean todasListas = false;
    public boolean todasVersiones = false;
    public boolean todosVendedores = false;
    public String filtrarRepresentantes = "";
    /**
     * Paging state; every filter and sort change in onClick resets these three to 0, 20 and 0
     * before reloading.
     */
    public int paginaActual = 0;
    public int limitePagina = 20;
    public int cantidadCargada = 0;
    /**
     * Debt filter button state: 0 off, 1 with debt, 2 without debt, advanced by each press of
     * filter_stock.
     */
    public int estadoFiltroDeuda = 0;
    public boolean conDeuda = false;
    public boolean deudaVencida = false;
    /**
     * Index of the client whose coordinates may come back with request code 9.
     */
    public int posicionCliente = 0;

    /**
     * With filters active and cantidadClientes 1, countLabel gets "1" + " Cliente" + " | Filtros
     * Activos"; with 3 and no filters it gets "3 Clientes". The button color and the filter menu
     * icon switch the same way.
     */
    public final void actualizarIndicadorFiltros() {
        if (filtrosActivos.size() > 0) {
            menuFlotante.setMenuButtonColorNormalResId(R.color.colorPrimary);
            UiUtils.appendToView(new StringBuilder().append(cantidadClientes),
                    cantidadClientes != 1 ? " Clientes" : " Cliente", " | Filtros Activos", countLabel);
            emptyText.setVisibility(View.VISIBLE);
            filtroMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            menuFlotante.setMenuButtonColorNormalResId(R.color.colorAccent);
            AdapterUtils.appendToView(new StringBuilder().append(cantidadClientes),
                    cantidadClientes != 1 ? " Clientes" : " Cliente", countLabel);
            emptyText.setVisibility(View.GONE);
            filtroMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }

        // contadorText shows only when emptyText is visible, which happens only with active
        // filters, and only when this call is not suppressed by ocultarContador.
        if (ocultarContador || emptyText.getVisibility() == View.GONE) {
            contadorText.setVisibility(View.GONE);
        } else {
            contadorText.setVisibility(View.VISIBLE);
        }
        ocultarContador = false;
        HelperApp.styleStatusText(this, countLabel);
    }

    /**
     * Reads each filter source list for codigoEmpresa, then builds the *Filtro lists that the
     * province, locality, list and visit-day dialogs in onClick read.
     */
    public final void cargarListas() {
        AppDatabase dbHelper = AppDatabase.getInstance(this);
        provincias = dbHelper.getLista("provincias2", codigoEmpresa);
        localidades = dbHelper.getLista("localidad", codigoEmpresa);
        // Representatives are loaded and copied only when filtrarRepresentantes is exactly "1";
        // with the default "" both fields keep their previous values.
        if (filtrarRepresentantes.equals("1")) {
            representantes = dbHelper.getRepresentantes();
            representantesFiltro = new ArrayList<>(representantes);
        }
        listas = dbHelper.getLista("listas", codigoEmpresa);

        diasVisita = dbHelper.getLista("diasvisi", codigoEmpresa);

        // Each *Filtro list is a new ArrayList, so adding or removing items in it leaves the
        // loaded source list unchanged.
        provinciasFiltro = new ArrayList<>(provincias);
        localidadesFiltro = new ArrayList<>(localidades);
        listasFiltro = new ArrayList<>(listas);
        diasVisitaFiltro = new ArrayList<>(diasVisita);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // -1 is Activity.RESULT_OK; this branch handles results that are not OK.
        if (resultCode != -1) {
            // Not OK: code 5 sets modoCarga 1 and saves only if a search text exists; code 6 sets
            // modoCarga 2 and always saves; code 8 does nothing; any other code reports OK to the
            // caller and closes.
            if (requestCode != 5) {
                if (requestCode != 6) {
                    if (requestCode != 8) {
                        setResult(-1);
                        finish();
                    }
                } else {
                    modoCarga = 2;
                    releaseAndSave();
                }
            } else {
                modoCarga = 1;
                if (!busqueda.equals("")) {
                    releaseAndSave();
                }
            }
        } else if (requestCode == 3) {
            // Code 3 with OK: an empty "code" extra shows an error toast, and a non-empty one
            // fetches that client's info off the UI thread.
            if (intent != null) {
                codigo = intent.getStringExtra("code");
                if (codigo.equals("")) {
                    Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                } else {
                    FetchClientInfoTask task = new FetchClientInfoTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{codigo});
                }
            }
        } else if (requestCode == 4) {
            // Code 4 with OK passes RESULT_OK up and closes this screen too.
            setResult(-1);
            finish();
        } else if (requestCode == 8) {
            contactoSeleccionado = (ContactoModel) intent.getParcelableExtra("contacto model");
            // -1 means a new contact, otherwise the position of the edited one
            if (posicionContacto == -1) {
                contactos.add(contactoSeleccionado);
            } else {
                contactos.set(posicionContacto, contactoSeleccionado);
            }
            // The contact sheet's adapter is refreshed so the added or replaced row appears.
            adaptadorContactos.contactAdapter.notifyDataSetChanged();
        } else if (requestCode == 9) {
            ClienteModel cliente = (ClienteModel) intent.getParcelableExtra("cliente");
            // Coordinates are copied only when both latitude and longitude are non-empty, but the
            // row at posicionCliente is refreshed either way.
            if (cliente != null && !cliente.getRws_lat().equals("") && !cliente.getRws_lng().equals("")) {

                clientes.get(posicionCliente).setRws_lat(cliente.getRws_lat());
                clientes.get(posicionCliente).setRws_lng(cliente.getRws_lng());

            }
            adaptador.notifyItemChanged(posicionCliente);
        }
    }

    @Override
    public void onClick(View view) {
        // The floating menu closes on every click before the branch for the clicked view runs.
        menuFlotante.close(true);
        int id = view.getId();
        if (id == R.id.filter) {
            // filtroIndice tags which dialog is open: provinces 0, localities 1, lists 2, versions
            // 3, sellers 4, visit days 5, type 6, representatives 7.
            filtroIndice = 0;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            // The dialog gets a copy of the current selections, so its edits do not touch
            // provinciasSeleccionadas directly, plus the "all selected" flag; it cannot be
            // dismissed by cancel.
            fragment.setup(1, "Filtros por Provincias", this, provinciasFiltro, new ArrayList<>(provinciasSeleccionadas), todasProvincias);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Provincias");
        } else if (id == R.id.filter2) {
            filtroIndice = 1;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Localidades", this, localidadesFiltro, new ArrayList<>(localidadesSeleccionadas), todasLocalidades);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Localidades");
        } else if (id == R.id.filter3) {
            filtroIndice = 2;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Listas", this, listasFiltro, new ArrayList<>(listasSeleccionadas), todasListas);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Listas");
        } else if (id == R.id.filter4) {
            // filtroManual is true only for the duration of this onFilterCleared call.
            filtroManual = true;
            onFilterCleared();
            filtroManual = false;
        } else if (id == R.id.filter5) {
            filtroIndice = 3;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Versiones", this, versionesFiltro, new ArrayList<>(versionesSeleccionadas), todasVersiones);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Versiones");

        } else if (id == R.id.filter10) {
            filtroIndice = 6;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Tipo", this, tiposFiltro, new ArrayList<>(tiposSeleccionados), todosTipos);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Tipo");
        } else if (id == R.id.filter6) {
            // The filter6 button only triggers processPendingActions.
            processPendingActions();
        } else if (id == R.id.filter7) {
            // The color and the add or remove use the flag before it is flipped. First press, flag
            // true: "4" is added and the button turns primary; second press, flag false: "4" is
            // removed and it returns to accent.
            fabFiltro7.setColorNormalResId(activarFiltro4 ? R.color.colorPrimary : R.color.colorAccent);
            if (activarFiltro4) {
                filtrosActivos.add("4");
            } else {
                filtrosActivos.remove("4");
            }
            // Paging restarts so the reload fetches from the first page.
            paginaActual = 0;
            limitePagina = 20;
            cantidadCargada = 0;
            // While a search is active the reload goes through CargarClientesTask, otherwise
            // through ClienteListaLoadTask; both get the argument 1.
            if (busquedaActiva) {
                CargarClientesTask task = new CargarClientesTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            } else {
                ClienteListaLoadTask task = new ClienteListaLoadTask(this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            }
            activarFiltro4 = !activarFiltro4;
        } else if (id == R.id.filter8) {
            filtroIndice = 4;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Vendedores", this, vendedoresFiltro, new ArrayList<>(vendedoresSeleccionados), todosVendedores);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Vendedores");

        } else if (id == R.id.filter9) {
            filtroIndice = 5;
            StringListDialog fragment = new StringListDialog();
            // StringListDialog is configured through its fields rather than a setup call, and gets
            // a copy of diasSeleccionados.
            fragment.opciones = diasVisitaFiltro;
            fragment.listener = this;
            fragment.seleccionadas = new ArrayList<>(diasSeleccionados);
            fragment.todasMarcadas = todosDias;
            fragment.titulo = "Filtros por Días Visitas";
            fragment.etiqueta = "Días Visistas";
            fragment.callback = this;
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Días Visitas");

        } else if (id == R.id.filter11) {
            filtroIndice = 7;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Representantes", this, representantesFiltro, new ArrayList<>(representantesSeleccionados), todosRepresentantes);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Representantes");

        } else {
            if (id != R.id.sort_alphabetic) {
                if (id != R.id.sort_numeric) {
                    if (id != R.id.sort_importe) {
                        // The debt filter cycles through three states on repeated presses and
                        // reloads after each one.
                        if (id == R.id.filter_stock) {
                            paginaActual = 0;
                            limitePagina = 20;
                            cantidadCargada = 0;
                            // The contains check keeps "5" from being added twice when the cycle
                            // moves from state 1 to state 2.
                            if (!filtrosActivos.contains("5")) {
                                filtrosActivos.add("5");
                            }
                            // Cycles: no filter -> with debt -> without debt -> no filter
                            if (estadoFiltroDeuda == 0) {
                                conDeuda = true;
                                fabFiltroDeuda.setImageResource(R.mipmap.con_stock);
                                fabFiltroDeuda.setColorNormalResId(R.color.colorPrimary);
                                fabFiltroDeuda.setLabelText("Con deuda");
                                estadoFiltroDeuda = 1;
                            } else if (estadoFiltroDeuda == 1) {
                                conDeuda = false;
                                fabFiltroDeuda.setImageResource(R.mipmap.sin_stock);
                                fabFiltroDeuda.setColorNormalResId(R.color.colorPrimary);
                                fabFiltroDeuda.setLabelText("Sin deuda");
                                estadoFiltroDeuda = 2;
                            } else if (estadoFiltroDeuda == 2) {
                                // Only state 2 removes "5", so the filter stays active through the
                                // "with debt" and "without debt" states.
                                filtrosActivos.remove("5");
                                fabFiltroDeuda.setImageResource(R.mipmap.con_stock);
                                fabFiltroDeuda.setColorNormalResId(R.color.colorAccent);
                                fabFiltroDeuda.setLabelText("Filtrar por deuda");
                                estadoFiltroDeuda = 0;
                            }
                            if (busquedaActiva) {
                                new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            } else {
                                new ClienteListaLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            }
                        } else if (id == R.id.filter_deuda_vencida) {
                            paginaActual = 0;
                            limitePagina = 20;
                            cantidadCargada = 0;
                            // The overdue-debt button toggles deudaVencida and key "6" together;
                            // the contains check keeps "6" from being added twice.
                            if (deudaVencida) {
                                filtrosActivos.remove("6");
                                deudaVencida = false;
                                botonDeudaVencida.setColorNormalResId(R.color.colorAccent);
                            } else {
                                if (!filtrosActivos.contains("6")) {
                                    filtrosActivos.add("6");
                                }
                                deudaVencida = true;
                                botonDeudaVencida.setColorNormalResId(R.color.colorPrimary);
                            }
                            if (busquedaActiva) {
                                new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            } else {
                                new ClienteListaLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            }
                        }
                    } else {
                        // Amount sort is modoOrden 2; the other two sort buttons are reset to
                        // accent, and the icon shows the current direction before
                        // ordenImporteInverso flips.
                        modoOrden = 2;
                        fabOrdenNumerico.setColorNormalResId(R.color.colorAccent);
                        botonOrdenAlfa.setColorNormalResId(R.color.colorAccent);
                        botonOrdenAlfa.setImageResource(R.mipmap.sort_alphabetic);
                        botonOrdenImporte.setColorNormalResId(R.color.colorPrimary);
                        botonOrdenImporte.setImageResource(R.mipmap.sort_alphabetic);
                        if (ordenImporteInverso) {
                            botonOrdenImporte.setImageResource(R.mipmap.sort_alphabetic_reverse);
                        } else {
                            botonOrdenImporte.setImageResource(R.mipmap.sort_alphabetic);
                        }
                        paginaActual = 0;
                        limitePagina = 20;
                        cantidadCargada = 0;
                        // Sorting reloads through ClientesSyncTask built with 1 and given no
                        // arguments.
                        new ClientesSyncTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
                        ordenImporteInverso = !ordenImporteInverso;
                    }
                } else {
                    // Numeric sort is modoOrden 1; the icon picks reverse or normal from
                    // ordenNumericoInverso, which starts true, so the first press shows the
                    // reverse icon.
                    modoOrden = 1;
                    fabOrdenNumerico.setColorNormalResId(R.color.colorPrimary);
                    botonOrdenAlfa.setColorNormalResId(R.color.colorAccent);
                    botonOrdenAlfa.setImageResource(R.mipmap.sort_alphabetic);
                    botonOrdenImporte.setColorNormalResId(R.color.colorAccent);
                    botonOrdenImporte.setImageResource(R.mipmap.sort_alphabetic);
                    if (ordenNumericoInverso) {
                        fabOrdenNumerico.setImageResource(R.mipmap.sort_numeric_reverse);
                    } else {
                        fabOrdenNumerico.setImageResource(R.mipmap.sort_numeric);
                    }
                    paginaActual = 0;
                    limitePagina = 20;
                    cantidadCargada = 0;
                    new ClientesSyncTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
                    ordenNumericoInverso = !ordenNumericoInverso;
                }
            } else {
                // Alphabetic sort is modoOrden 0; the other two buttons are reset to accent with
                // their default icons.
                modoOrden = 0;
                botonOrdenAlfa.setColorNormalResId(R.color.colorPrimary);
                fabOrdenNumerico.setColorNormalResId(R.color.colorAccent);
                fabOrdenNumerico.setImageResource(R.mipmap.sort_numeric);
                botonOrdenImporte.setColorNormalResId(R.color.colorAccent);
                botonOrdenImporte.setImageResource(R.mipmap.sort_alphabetic);
                if (ordenAlfabeticoInverso) {
                    botonOrdenAlfa.setImageResource(R.mipmap.sort_alphabetic_reverse);
                } else {
                    botonOrdenAlfa.setImageResource(R.mipmap.sort_alphabetic);
                }
                paginaActual = 0;
                limitePagina = 20;
                cantidadCargada = 0;
                new ClientesSyncTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
                ordenAlfabeticoInverso = !ordenAlfabeticoInverso;
            }
        }
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        // 0 is PackageManager.PERMISSION_GRANTED; this returns early only when both fine and
        // coarse location are denied.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return;
        }
        // The last known location is read before updates are requested; it is stored in latitud
        // and longitud only when it is not null.
        Location location = o6.d_2.b.a(clienteApi);
        o6.d_2.b.c(clienteApi, locationRequest, this);
        // The settings check gets a list holding locationRequest, or an empty list when it is
        // null.
        ArrayList arrayList = new ArrayList();
        if (locationRequest != null) {
            arrayList.add(locationRequest);
        }
        pa.b_2.c(clienteApi, new o6.e(arrayList, true, false, null)).h(new com.google.android.gms.common.api.j_2() {
            @Override
            public final void a(com.google.android.gms.common.api.i result) {
                Status status = ((o6.f_2) result).d;
                // Status code 6: the location settings can be resolved by the user
                if (status.e == 6) {
                    try {
                        // Request code 1 is passed; a SendIntentException is ignored.
                        status.o(ClienteLista.this, 1);
                    } catch (IntentSender.SendIntentException unused) {
                    }
                }
            }
        });
        if (location != null) {
            latitud = location.getLatitude();
            longitud = location.getLongitude();
        }
    }

    @Override
    public final void onConnectionFailed(com.google.android.gms.common.b_2 connectionResult) {
        // If o() is true, v(...) is called with request code 9000 and a send failure only prints
        // its stack trace; otherwise the failure code e is logged.
        if (connectionResult.o()) {
            try {
                connectionResult.v(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("ClienteLista", "Location services connection failed with code " + connectionResult.e);
        }
    }
}
