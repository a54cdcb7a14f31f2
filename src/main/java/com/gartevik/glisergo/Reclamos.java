/*
 * Shows the claims ("reclamos") in Firestore as a list that updates live, with search, filtering
 * by state, ordering by date and a button to create a new claim. Each load goes through
 * cargarReclamos: it builds a Firestore query from the user's role, the server endpoint stored in
 * the local database and the current order. It then registers one snapshot listener, which filters
 * the results on the device by state and title and rebinds the RecyclerView. The search view, the
 * floating action buttons, swipe-to-refresh and the "remove filter" labels only change the shared
 * fields (textoBusqueda, estadosFiltro, orden) and call cargarReclamos again. Views must be bound
 * and usuario read from the intent before the first load, because the load touches them all.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import adaptadores.ReclamoAdapter;
import adaptadores.UiHelpers;
import dialogs.FilterListDialogFragment;
import filters.FilterGroup;
import helper.AppDatabase;
import helper.HelperApp;
import showcase.PreviewEvents;
import showcase.ShowcaseItem;
import showcase.ViewShowcaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelos.ReclamoModel;
import modelos.UsuarioModel;

/**
 * Registers itself as the query text listener of the toolbar search view, so each change of the
 * search text triggers a full reload.
 */
public class Reclamos extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    /**
     * Replaced by a new list on every snapshot event, and handed to a newly created adapter, so no
     * two events share a list.
     */
    public ArrayList reclamosList;
    public com.google.android.material.floatingactionbutton.FloatingActionButton fabAgregarFavorito;
    public ImageView imgWhatsApp;
    public static final int DEFAULT_INT = 0;
    public TextView quitarFiltros;
    /**
     * Fixed to the three state names that the snapshot listener compares with; a name added here
     * without a matching branch there would never match a claim.
     */
    public ArrayList estadosOpciones;
    /**
     * Selected states, in the order they were added; the "remove last" actions drop the most
     * recently appended entry.
     */
    public List<String> estadosFiltro;
    public TextView quitaUltimo;
    public TextView sinResultados;
    public TextView estado;
    /**
     * The query built by the latest load, which is the only one with a live listener.
     */
    public Query query;
    public Query.Direction direction;
    public Toolbar toolbar;
    public MenuItem filtroItem;
    public Menu optionsMenu;
    /**
     * While false, closing the search view clears every filter and reloads.
     */
    public boolean ignoreClose;
    public FloatingActionButton sortAlphabetic;
    public FloatingActionButton sortAlphabeticDesc;
    public FloatingActionButton sortNumeric;
    public FloatingActionButton sortNumericDesc;
    public FloatingActionButton filter;
    public FloatingActionButton filter2;
    public FloatingActionButton filter3;
    public FloatingActionButton filter4;
    public FloatingActionButton filter5;
    public FloatingActionButton filter6;
    public FloatingActionButton filter8;
    public FloatingActionMenu actionMenu;
    /**
     * The last document of the latest snapshot, set after each event and cleared on each reload,
     * for use as a pagination cursor.
     */
    public DocumentSnapshot lastDocument;
    public SearchView searchView;
    public int orden = 0; // 0 -> fecha descendente ; 1 -> fecha ascendente
    public String textoBusqueda = "";
    /**
     * Every query in this activity starts from this one collection.
     */
    public final CollectionReference reclamosRef = FirebaseFirestore.getInstance().collection("reclamos");
    public UsuarioModel usuario;
    /**
     * Recomputed from the user's role on each load; it also goes to the adapter and decides
     * whether the empty-list message is shown.
     */
    public boolean filtrarPorUsuario = true;
    public final int pageSize = 10; // Tamaño de página
    /**
     * Reset both when a load starts and when each snapshot arrives, so a new query never inherits
     * paging state from the previous one.
     */
    public boolean loadingMore = false;
    public boolean hasMore = false;
    public boolean buscarExacto = false;
    public boolean isScrolling = false;
    public boolean isLastItemReached = false;
    /**
     * Kept so that each reload and onDestroy can remove the previous listener; at most one query
     * is listened to at a time.
     */
    private ListenerRegistration reclamosListener;


    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Stores the submitted text and reloads; the listener applies it to titles on the device,
        // not in the Firestore query.
        textoBusqueda = query;
        cargarReclamos();
        return true;
    }

    /**
     * Hides every sort and filter button, its label and the action menu itself; callers then make
     * visible only the buttons they need.
     */
    public final void ocultarFabs() {
        sortAlphabetic.setVisibility(View.GONE);
        sortAlphabetic.setLabelVisibility(View.GONE);
        sortAlphabeticDesc.setVisibility(View.GONE);
        sortAlphabeticDesc.setLabelVisibility(View.GONE);
        sortNumeric.setVisibility(View.GONE);
        sortNumeric.setLabelVisibility(View.GONE);
        sortNumericDesc.setVisibility(View.GONE);
        sortNumericDesc.setLabelVisibility(View.GONE);
        filter.setVisibility(View.GONE);
        filter.setLabelVisibility(View.GONE);
        filter2.setVisibility(View.GONE);
        filter2.setLabelVisibility(View.GONE);
        filter3.setVisibility(View.GONE);
        filter3.setLabelVisibility(View.GONE);
        filter5.setVisibility(View.GONE);
        filter5.setLabelVisibility(View.GONE);
        filter8.setVisibility(View.GONE);
        filter8.setLabelVisibility(View.GONE);
        filter4.setVisibility(View.GONE);
        filter4.setLabelVisibility(View.GONE);
        filter6.setVisibility(View.GONE);
        filter6.setLabelVisibility(View.GONE);
        filter.setVisibility(View.GONE);
        filter2.setVisibility(View.GONE);
        filter3.setVisibility(View.GONE);
        filter5.setVisibility(View.GONE);
        ((FloatingActionButton) findViewById(R.id.filter_stock)).setVisibility(View.GONE);
        filter6.setVisibility(View.GONE);

        // The whole floating menu disappears too, so it is shown again only through the toolbar
        // sort or filter items.
        actionMenu.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the Firestore query from the current fields and replaces the live listener; called
     * on start, on swipe, on search and on every filter or sort change.
     */
    public final void cargarReclamos() {
        // Reiniciar paginación
        lastDocument = null;
        loadingMore = false;
        hasMore = false;

        // The spinner stays on until the first snapshot event turns it off.
        swipeRefresh.setRefreshing(true);
        ocultarFabs();
        // orden 0 sorts by fecha descending (newest first); any other value sorts ascending.
        if (orden == 0) {
            direction = Query.Direction.DESCENDING;
        } else {
            direction = Query.Direction.ASCENDING;
        }

        // Admins see every claim; every other user is limited to their own claims on the current
        // endpoint.
        if (usuario.isAdminRole()) {
            filtrarPorUsuario = false;
        } else {
            filtrarPorUsuario = true;
        }

        // Starts from the whole collection; the branches below add conditions.
        Query baseQuery = reclamosRef;

        // Only when there is no state filter and no search text is the query capped at pageSize.
        // Filtering happens on the device afterwards, so a cap here would drop matches beyond the
        // first pageSize documents.
        if (estadosFiltro.size() <= 0 && textoBusqueda.equals("")) {
            // SIN FILTROS: Cargar pageSize registros
            if (filtrarPorUsuario) {
                // Restricts the query to claims created by the signed-in user.
                baseQuery = baseQuery.whereEqualTo("idUsuario", usuario.getIdUsuario());

                // Stays "ocupado" only if reading the local database throws; an empty or missing
                // row gives "".
                String endPoint = "ocupado";
                try {
                    Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The endpoint is read from column index 3 of the first "SERVER" row of
                        // the local master table.
                        endPoint = cursor.getString(3);
                    } else {
                        endPoint = "";
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Keeps only claims stored for this endpoint, newest or oldest first depending on
                // direction.
                baseQuery = baseQuery.whereEqualTo("endPoint", endPoint).orderBy("fecha", direction);
                query = baseQuery.limit(pageSize); // LIMITADO A pageSize

                // Only non-admin users get the create button.
                fabAgregarFavorito.setVisibility(View.VISIBLE);
            } else {
                // Admin query: all claims ordered by date, first pageSize only.
                query = baseQuery.orderBy("fecha", direction).limit(pageSize); // LIMITADO A pageSize
                fabAgregarFavorito.setVisibility(View.GONE);
                // The WhatsApp icon is hidden for admins; the non-admin branches do not change it.
                imgWhatsApp.setVisibility(View.GONE);
            }
        } else {
            // CON FILTROS: Cargar todos los registros
            if (filtrarPorUsuario) {
                baseQuery = baseQuery.whereEqualTo("idUsuario", usuario.getIdUsuario());

                String endPoint = "ocupado";
                try {
                    Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        endPoint = cursor.getString(3);
                    } else {
                        endPoint = "";
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                baseQuery = baseQuery.whereEqualTo("endPoint", endPoint).orderBy("fecha", direction);
                // No limit here, so every matching claim reaches the device-side filter.
                query = baseQuery;

                fabAgregarFavorito.setVisibility(View.VISIBLE);
            } else {
                // Admin query with filters: the whole collection ordered by date, uncapped.
                query = baseQuery.orderBy("fecha", direction);
                fabAgregarFavorito.setVisibility(View.GONE);
                imgWhatsApp.setVisibility(View.GONE);
            }
        }

        // Escuchar los resultados de la query
        if (reclamosListener != null) {
            // Stops the previous query first, so its events cannot overwrite the list of the new
            // one.
            reclamosListener.remove();
        }
        // Runs once with the current results and again on every server change, rebuilding the
        // whole list each time.
        reclamosListener = query.addSnapshotListener(new EventListener() {
            @Override
            public void onEvent(Object value, FirebaseFirestoreException e) {
                // Each event restarts pagination state because the list is rebuilt from scratch.
                lastDocument = null;
                loadingMore = false; // Liberar bandera
                hasMore = false;     // Resetear
                reclamosList = new ArrayList<>();
                swipeRefresh.setRefreshing(false);
                // The snapshot is null when Firestore reports an error, in which case the list and
                // adapter are left untouched.
                QuerySnapshot querySnapshot = (QuerySnapshot) value;
                if (querySnapshot != null) {
                    for (DocumentSnapshot document : querySnapshot) {
                        ReclamoModel reclamo = document.toObject(ReclamoModel.class);
                        // The document id is not part of the mapped fields, so it is set
                        // explicitly for later use by the adapter.
                        reclamo.setId(document.getId());
                        // A claim passes if its state is one of the selected states and, when
                        // search text exists, its title matches. For example, with states
                        // ["Abierto","Finalizado"], text "luz" and non-exact search, an "Abierto"
                        // claim titled "Corte de Luz" is added because "corte de luz" contains
                        // "luz". A claim has only one state, so at most one block adds it.
                        if (estadosFiltro.size() > 0) {
                            if (estadosFiltro.contains("Abierto")) {
                                if (reclamo.getEstado().equals("Abierto")) {
                                    if (textoBusqueda.equals("")) {
                                        reclamosList.add(reclamo);
                                    } else {
                                        // Exact mode compares the whole title ignoring case;
                                        // otherwise a substring match is enough.
                                        if (buscarExacto) {
                                            if (reclamo.getTitulo().toLowerCase().equals(textoBusqueda.toLowerCase())) {
                                                reclamosList.add(reclamo);
                                            }
                                        } else {
                                            if (reclamo.getTitulo().toLowerCase().contains(textoBusqueda.toLowerCase())) {
                                                reclamosList.add(reclamo);
                                            }
                                        }
                                    }
                                }
                            }

                            if (estadosFiltro.contains("Contestado")) {
                                if (reclamo.getEstado().equals("Contestado")) {
                                    if (textoBusqueda.equals("")) {
                                        reclamosList.add(reclamo);
                                    } else {
                                        if (buscarExacto) {
                                            if (reclamo.getTitulo().toLowerCase().equals(textoBusqueda.toLowerCase())) {
                                                reclamosList.add(reclamo);
                                            }
                                        } else {
                                            if (reclamo.getTitulo().toLowerCase().contains(textoBusqueda.toLowerCase())) {
                                                reclamosList.add(reclamo);
                                            }
                                        }
                                    }
                                }
                            }

                            if (estadosFiltro.contains("Finalizado")) {
                                if (reclamo.getEstado().equals("Finalizado")) {
                                    if (textoBusqueda.equals("")) {
                                        reclamosList.add(reclamo);
                                    } else {
                                        if (buscarExacto) {
                                            if (reclamo.getTitulo().toLowerCase().equals(textoBusqueda.toLowerCase())) {
                                                reclamosList.add(reclamo);
                                            }
                                        } else {
                                            if (reclamo.getTitulo().toLowerCase().contains(textoBusqueda.toLowerCase())) {
                                                reclamosList.add(reclamo);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no state selected, only the title search decides, using the
                            // same exact or substring rule.
                            if (textoBusqueda.equals("")) {
                                reclamosList.add(reclamo);
                            } else {
                                if (buscarExacto) {
                                    if (reclamo.getTitulo().toLowerCase().equals(textoBusqueda.toLowerCase())) {
                                        reclamosList.add(reclamo);
                                    }
                                } else {
                                    if (reclamo.getTitulo().toLowerCase().contains(textoBusqueda.toLowerCase())) {
                                        reclamosList.add(reclamo);
                                    }
                                }
                            }
                        }
                    }
                    // A fresh adapter is created per event; old scroll listeners are cleared so
                    // none stays tied to the previous adapter.
                    ReclamoAdapter adapter = new ReclamoAdapter(reclamosList, Reclamos.this, usuario, filtrarPorUsuario);
                    recyclerView.setAdapter(adapter);
                    recyclerView.clearOnScrollListeners();
                    // The empty message and the one-time tutorial apply only to non-admin users.
                    if (filtrarPorUsuario) {
                        if (reclamosList.size() == 0) {
                            try {
                                SharedPreferences sharedPreferences = getSharedPreferences("update", Context.MODE_PRIVATE);
                                // Defaults to true, so the showcase on the create button runs
                                // until the listener given these preferences changes the flag.
                                boolean isFirstRun = sharedPreferences.getBoolean("pantalla_reclamos", true);

                                if (isFirstRun) {
                                    PreviewEvents previewEvents = new PreviewEvents(Reclamos.this);
                                    ShowcaseItem item = new ViewShowcaseItem(
                                            fabAgregarFavorito, getString(R.string.update_reclamos), null);
                                    item.accentColorRes = R.color.colorAccent;
                                    item.dismissOnTouch = true;
                                    Collections.addAll(previewEvents.targets, item);
                                    previewEvents.listener = new PreferencesSyncListener(sharedPreferences);
                                    previewEvents.start();
                                }
                            } catch (Exception ignored) {

                            }

                            sinResultados.setText("No posee ningún Incidente | Consulta cargada.");
                            sinResultados.setVisibility(View.VISIBLE);
                        } else {
                            sinResultados.setVisibility(View.GONE);
                        }
                    }
                    // The two "remove filter" labels appear only while at least one state is
                    // selected.
                    if (estadosFiltro.size() > 0) {
                        quitaUltimo.setVisibility(View.VISIBLE);
                        quitarFiltros.setVisibility(View.VISIBLE);
                    } else {
                        quitaUltimo.setVisibility(View.GONE);
                        quitarFiltros.setVisibility(View.GONE);
                    }

                    // Verificar si debe usar paginación (pageSize registros o más)
                    if (reclamosList.size() >= 1) {
                        // Taken from the raw snapshot, not from the filtered list. With 10
                        // documents fetched and 3 kept, the cursor is still the 10th document.
                        lastDocument = querySnapshot.getDocuments().get(querySnapshot.getDocuments().size() - 1);

                        // Infinite scroll is attached only when the list holds at least pageSize
                        // items; with 9 claims no scroll listener is added.
                        if (reclamosList.size() >= pageSize) {
                            recyclerView.addOnScrollListener(new ReclamosScrollListener(Reclamos.this, adapter));
                        }
                    }
                }
            }
        });

        // After a load the toolbar items return and the floating menu is closed and hidden.
        setMenuItemsVisible(true);
        actionMenu.setVisibility(View.GONE);

        actionMenu.close(true);
        HelperApp.styleStatusText(this, estado);
    }

    /**
     * Clears state filters, search text and order back to newest-first, then reloads.
     */
    public final void limpiarFiltros() {
        estadosFiltro = new ArrayList<>();
        orden = 0;
        textoBusqueda = "";
        quitarFiltros.setVisibility(View.GONE);
        quitaUltimo.setVisibility(View.GONE);
        cargarReclamos();
    }

    /**
     * Shows or hides the search, filter and sort toolbar items together with the back arrow. The
     * call from the first load may run before optionsMenu is set; the exception is then caught and
     * only logged.
     */
    public final void setMenuItemsVisible(boolean visible) {
        try {
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.action_sort).setVisible(visible);
            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }
        } catch (Exception ex) {
            Log.e("ClienteLista", "no se pudo ocultar los iconos");
        }
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Each keystroke reloads: the old listener is removed and a new query is started.
        textoBusqueda = newText;
        cargarReclamos();
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reclamos_act);
        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Incidentes");

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new ReclamosCloseClickListener(this));

        SharedPreferences sharedPref = getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
        // The exact-match search preference is read once here; changes made while this screen is
        // open are not picked up.
        this.buscarExacto = sharedPref.getBoolean("switch", false);

        // The user comes from the intent; cargarReclamos depends on it for role, id and the
        // adapter.
        usuario = getIntent().getParcelableExtra("usuario");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        swipeRefresh = findViewById(R.id.swipe_container);

        quitarFiltros = findViewById(R.id.quitarfiltros);
        quitaUltimo = findViewById(R.id.quitaultimo);
        estado = findViewById(R.id.estado);
        sinResultados = findViewById(R.id.tvSinResultados);
        com.google.android.material.floatingactionbutton.FloatingActionButton fabPreview = findViewById(R.id.fabpreview);

        actionMenu = findViewById(R.id.action_menu);

        estado = findViewById(R.id.estado);

        sortAlphabetic = findViewById(R.id.sort_alphabetic);
        sortAlphabeticDesc = findViewById(R.id.sort_alphabeticDesc);
        sortNumeric = findViewById(R.id.sort_numeric);
        sortNumericDesc = findViewById(R.id.sort_numericDesc);
        filter = findViewById(R.id.filter);
        filter2 = findViewById(R.id.filter2);
        filter3 = findViewById(R.id.filter3);
        filter5 = findViewById(R.id.filter5);
        filter4 = findViewById(R.id.filter4);
        filter8 = findViewById(R.id.filter8);
        filter6 = findViewById(R.id.filter6);

        sortAlphabetic.setLabelText("Ordenar por título (Ascendente)");
        sortAlphabeticDesc.setLabelText("Ordenar por título (Descendente)");
        sortNumericDesc.setVisibility(View.VISIBLE);
        sortAlphabeticDesc.setVisibility(View.VISIBLE);
        filter.setLabelText("Filtrar por estado");

        // Everything starts hidden; the toolbar items later show only the buttons relevant to each
        // action.
        ocultarFabs();

        estadosOpciones = new ArrayList<>();
        estadosOpciones.add("Abierto");
        estadosOpciones.add("Contestado");
        estadosOpciones.add("Finalizado");
        estadosFiltro = new ArrayList<>();

        sortAlphabetic.setColorNormalResId(R.color.colorPrimary);

        // Shows a popup of the active search text and selected states; nothing happens when
        // neither is set.
        estado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!textoBusqueda.equals("") || estadosFiltro.size() > 0) {
                    ArrayList filterGroups = new ArrayList();
                    if (!textoBusqueda.equals("")) {
                        ArrayList<String> valores = new ArrayList<>();
                        UiHelpers.addGroup(valores, textoBusqueda, "Búsqueda", valores, filterGroups);
                    }

                    if (estadosFiltro.size() > 0) {
                        filterGroups.add(new FilterGroup("Estados", estadosFiltro));
                    }

                    HelperApp.buildFilterPopup(Reclamos.this, estado, filterGroups).show();
                }
            }
        });

        // On opening, the "remove last" button appears only if the "remove last" label is visible.
        // On closing, the toolbar items come back and the menu is hidden.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    if (quitaUltimo.getVisibility() == View.GONE) {
                        filter6.setVisibility(View.GONE);
                    } else {
                        filter6.setVisibility(View.VISIBLE);
                    }
                } else {
                    setMenuItemsVisible(true);
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        fabAgregarFavorito = findViewById(R.id.fabAgregarFavorito);
        // Reads the endpoint the same way as cargarReclamos before deciding whether creation is
        // allowed.
        fabAgregarFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String endPoint = "ocupado";
                try {
                    Cursor cursor = AppDatabase.getInstance(Reclamos.this).getAppMaster("SERVER");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        endPoint = cursor.getString(3);
                    } else {
                        endPoint = "";
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Any endpoint containing "apptesting" blocks creation with a toast; otherwise the
                // user is passed to the create screen.
                if (endPoint.contains("apptesting")) {
                    Toast.makeText(Reclamos.this, "No se pueden crear Incidentes | Consultas en el entorno de testing.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Reclamos.this, CrearReclamo.class);
                    i.putExtra("usuario", usuario); // Add the User object to the Intent extras
                    startActivity(i);
                }
            }
        });

        imgWhatsApp = findViewById(R.id.imgWhatsApp);

        quitarFiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarFiltros();
            }
        });

        quitaUltimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the most recently added state and reloads; with no states selected the
                // click does nothing.
                if (estadosFiltro.size() > 0) {
                    estadosFiltro.remove(estadosFiltro.size() - 1);
                    cargarReclamos();
                }
            }
        });

        sortAlphabetic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets newest-first order; the button next to it sets oldest-first.
                orden = 0;
                cargarReclamos();
            }
        });

        sortAlphabeticDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orden = 1;
                cargarReclamos();
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterListDialogFragment opcionesDialogFragment = new FilterListDialogFragment();
                // The dialog gets the three options and a copy of the current selection, so its
                // edits do not touch estadosFiltro directly.
                opcionesDialogFragment.setup(17, "Filtros por menú principal",
                        getApplicationContext(), estadosOpciones, new ArrayList<>(estadosFiltro), false);

                // Not cancelable, so the dialog can only be closed through its own controls.
                opcionesDialogFragment.setCancelable(false);

                opcionesDialogFragment.show(getFragmentManager(), "Filtros por menú principal");
            }
        });

        filter6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as the "remove last" label: drop the last state and reload.
                if (estadosFiltro.size() > 0) {
                    estadosFiltro.remove(estadosFiltro.size() - 1);
                    cargarReclamos();
                }
            }
        });
        // First load, placed after every view used by cargarReclamos has been bound.
        cargarReclamos();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh rebuilds the query and listener from scratch rather than paging.
                cargarReclamos();
            }
        });

        ignoreClose = false;
    }

    @Override
    protected void onDestroy() {
        // Removes the live listener so no snapshot events reach views after the activity is gone.
        if (reclamosListener != null) {
            reclamosListener.remove();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setMenuItemsVisible can toggle these items later.
        optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_reclamos, optionsMenu);
        filtroItem = menu.findItem(R.id.action_filtro);

        MenuItem itemSearch = menu.findItem(R.id.action_search);
        // The search view is the action view of the search menu item; this activity handles its
        // text changes.
        searchView = (SearchView) itemSearch.getActionView();
        searchView.setQueryHint("Buscar...");
        if (searchView != null) {
            ImageView searchButton = searchView.findViewById(R.id.search_button);
            searchButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the search view resets all filters, not just the text.
                    if (!ignoreClose) {
                        limpiarFiltros();
                    }
                    // Returning false keeps the search view's default close behaviour.
                    return false;
                }
            });
        }
        return true;
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the floating menu with only the state filter button, and hides the toolbar
            // items while it is open.
            case R.id.action_filtro:
                ocultarFabs();
                setMenuItemsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                filter.setVisibility(View.VISIBLE);
                break;

            // Opens the floating menu with just the two order buttons.
            case R.id.action_sort:
                ocultarFabs();
                setMenuItemsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                sortAlphabetic.setVisibility(View.VISIBLE);
                sortAlphabeticDesc.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
