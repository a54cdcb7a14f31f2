/*
 * Lists the user's favourites in a grid, filtered by search text and main-menu groups, sorted by a
 * chosen mode, and keeps only rows whose action the user may use. The fields searchQuery, sortMode
 * and activeFilters hold that state. Every control that changes one of them ends by calling
 * loadFavoritos, which queries AppDatabase with all three and rebuilds the adapter and the status
 * line. Sort and filter buttons live in a floating action menu: hideFabs clears it and the toolbar
 * items reveal part of it, and the toolbar icons stay hidden while it is open. A "recargar"
 * broadcast, the refresh item and swipe-to-refresh lead back to a sync or a reload.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import androidx.core.content.ContextCompat;

import dialogs.FilterListDialogFragment;

import filters.FilterGroup;

import helper.AppDatabase;
import helper.HelperApp;

import adaptadores.FavoritosAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelos.FavoritoModel;

import showcase.PreviewEvents;
import showcase.ShowcaseItem;
import showcase.ViewShowcaseItem;

public class Favoritos extends BaseActivity implements SearchView.OnQueryTextListener, FilterListDialogFragment.Listener {
    /**
     * Rows built by the last loadFavoritos call after the permission check; its size is the count
     * shown in estado.
     */
    public ArrayList favoritos;

    /**
     * Text passed to queryFavoritos. The search box sets it on every keystroke, voice results set
     * it too, and resetFilters empties it.
     */
    public String searchQuery = "";

    public TextView quitar_filtros,estado,quitar_ultimo;

    /**
     * Labels offered in the main-menu filter dialog.
     */
    public ArrayList categories;
    /**
     * Selected main-menu filters, in order. Both remove-last buttons drop the final entry, so the
     * order decides which filter goes first.
     */
    public List<String> activeFilters;

    public FloatingActionButton filter,filter2,filter4,filter_menu,filter_type,filter_category,filter_level;
    public FloatingActionButton sort_alphabetic,sort_vendedor,sort_alphabeticDesc,sortNumericDescButton;
    public FloatingActionMenu fab_menu;

    public com.google.android.material.floatingactionbutton.FloatingActionButton fab;

    public Menu menu;

    public boolean searching;
    public AppDatabase repository;

    public MenuItem itemFiltro;

    /**
     * Compared in dispatchTouchEvent with the event action; 0 is the value of
     * MotionEvent.ACTION_DOWN.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * Sort passed to queryFavoritos, as set by the four sort buttons: 0 position ascending (also
     * restored by resetFilters), 1 position descending, 2 name ascending, 3 name descending.
     */
    public int sortMode = 0;

    public SearchView searchView;

    public SwipeRefreshLayout swipeContainer;
    public GridView gridView;

    /**
     * Reloads the list whenever a "recargar" broadcast arrives; it is registered only between
     * onResume and onPause.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            loadFavoritos();
        }
    };

    /**
     * Binds the views, labels the floating buttons and hides them all, then wires each control to
     * the shared state. It also checks the local favourites once: when the query gives no cursor
     * or no row, a sync is started. The grid is first filled by onResume, not here.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoritos_act);

        // Phones are held in portrait; tablets may rotate.
        if(!getResources().getBoolean(R.bool.isTablet)){
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        gridView=findViewById(R.id.grid);
        swipeContainer = findViewById(R.id.swipe_container);

        quitar_filtros = findViewById(R.id.quitarfiltros);
        quitar_ultimo = findViewById(R.id.quitaultimo);
        estado = findViewById(R.id.estado);


        com.google.android.material.floatingactionbutton.FloatingActionButton fpreview= findViewById(R.id.fabpreview);

        /* settings del menu */

        fab_menu= findViewById(R.id.action_menu);

        estado = findViewById(R.id.estado);

        sort_alphabetic= findViewById(R.id.sort_alphabetic);

        sort_alphabeticDesc= findViewById(R.id.sort_alphabeticDesc);

        sort_vendedor= findViewById(R.id.sort_numeric);

        sortNumericDescButton = findViewById(R.id.sort_numericDesc);

        filter= findViewById(R.id.filter);
        filter2= findViewById(R.id.filter2);
        filter_category= findViewById(R.id.filter3);
        filter_type= findViewById(R.id.filter5);
        filter4= findViewById(R.id.filter4);

        filter_menu= findViewById(R.id.filter8);

        filter_level= findViewById(R.id.filter6);

        sort_alphabetic.setLabelText("Ordenar por nombre (Ascendente)");

        sort_alphabeticDesc.setLabelText("Ordenar por nombre (Descendente)");

        sort_vendedor.setLabelText("Ordenar por posicion (Ascendente)");

        sortNumericDescButton.setLabelText("Ordenar por posicion (Descendente)");

        filter.setLabelText("Filtrar por menú principal");


        sort_alphabeticDesc.setVisibility(View.VISIBLE);
        sortNumericDescButton.setVisibility(View.VISIBLE);

        // Every floating button starts hidden; the toolbar filter and sort items later show only
        // the subset they need.
        hideFabs();


        /** Opciones del Filtro de categorias */
        categories = new ArrayList();
        // Each label is its text with the first letter upper-cased, e.g. "v" + "entas" gives
        // "Ventas".
        categories.add("v".toUpperCase() + "entas");
        categories.add("c".toUpperCase() + "lientes");
        categories.add("g".toUpperCase() + "astos");
        categories.add("p".toUpperCase() + "roductos");
        categories.add("m".toUpperCase() + "is actividades");

        /** Iniciar lista de filtros */
        activeFilters = new ArrayList();

        sort_alphabetic.setColorNormalResId(R.color.colorPrimary);

        fab_menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean opened) {
                // On open, the remove-last button inside the menu follows the remove-last text,
                // which loadFavoritos shows exactly when at least one filter is active.
                if(opened){

                    if(quitar_ultimo.getVisibility()==View.GONE){
                        filter_level.setVisibility(View.GONE);
                    }else{
                        filter_level.setVisibility(View.VISIBLE);
                    }

                }else{

                    // Closing the menu, including the close from a touch-down in
                    // dispatchTouchEvent, brings the toolbar icons back and hides the menu.
                    setMenuItemsVisible(true);

                    fab_menu.setVisibility(View.GONE);

                }}
        });

        fab = findViewById(R.id.fabAgregarFavorito);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent q = new Intent(getApplicationContext(), TreeViewFavoritos.class);

                // The same user object goes to TreeViewFavoritos under the "usuario" key.
                q.putExtra("usuario", usuario);

                startActivity(q);
            }
        });
        quitar_filtros.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                resetFilters();
            }
        });

        quitar_ultimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With ["Ventas", "Gastos"] active, one click leaves ["Ventas"] and reloads; an
                // empty list is left alone.
                if (activeFilters.size() > 0) {
                    activeFilters.remove(activeFilters.size() - 1);
                    loadFavoritos();
                }
            }
        });

        sort_alphabetic.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                sortMode = 2;
                loadFavoritos();
            }
        });

        sort_alphabeticDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                sortMode = 3;
                loadFavoritos();
            }
        });

        sort_vendedor.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                sortMode = 0;
                loadFavoritos();
            }
        });

        sortNumericDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                sortMode = 1;
                loadFavoritos();
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                // The dialog gets a copy of the active filters, so its edits reach activeFilters
                // only through applyFilter.
                dialog.setup(14, "Filtros por menú principal", getApplicationContext(), categories, new ArrayList(activeFilters), false);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por menú principal");
            }
        });

        filter_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (activeFilters.size() > 0) {
                    activeFilters.remove(activeFilters.size() - 1);
                    loadFavoritos();
                }
            }
        });

        estado.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (activeFilters.size() > 0) {
                    ArrayList groups = new ArrayList();
                    // All active filters go under one group titled "Menú Principal"; with no
                    // filters the tap does nothing.
                    groups.add(new FilterGroup("Menú Principal", activeFilters));
                    HelperApp.buildFilterPopup(Favoritos.this, estado, groups).show();
                }
            }
        });

        repository = AppDatabase.getInstance(this);
        // This query only tests whether local data exists. Its rows are not used, and the cursor
        // is closed in both branches.
        Cursor cursor=this.repository.queryFavoritos(searchQuery, sortMode,activeFilters,usuario);
        if (cursor == null || !cursor.moveToFirst()) {
            this.repository.syncFavorites(this,usuario);
        }
        if (cursor != null) {
            cursor.close();
        }

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public final void onRefresh() {
                Favoritos.this.repository.syncFavorites(Favoritos.this,usuario);
                // The spinner stops as soon as the sync call returns, not when new data arrives.
                swipeContainer.setRefreshing(false);
            }
        });

        searching = false;


    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        loadFavoritos();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Each keystroke reruns the query, so clearing the box shows the full list again.
        searchQuery = newText;
        loadFavoritos();
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger-down anywhere on the screen closes the floating menu, so tapping outside it
        // dismisses it. The touch is still passed on to its target.
        if (ev.getAction() == DEFAULT_FLAG) {
            fab_menu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides every sort and filter button with its label, the stock filter and the menu itself. A
     * button that a caller does not make visible again after this stays hidden.
     */
    public final void hideFabs() {
        sort_alphabetic.setVisibility( View.GONE);
        sort_alphabetic.setLabelVisibility(View.GONE);
        sort_alphabeticDesc.setVisibility(View.GONE);
        sort_alphabeticDesc.setLabelVisibility(View.GONE);
        sort_vendedor.setVisibility( View.GONE);
        sort_vendedor.setLabelVisibility(View.GONE);
        sortNumericDescButton.setVisibility(View.GONE);
        sortNumericDescButton.setLabelVisibility(View.GONE);
        filter.setVisibility( View.GONE);
        filter.setLabelVisibility( View.GONE);
        filter2.setVisibility( View.GONE);
        filter2.setLabelVisibility( View.GONE);
        filter_category.setVisibility(View.GONE);
        filter_category.setLabelVisibility( View.GONE);
        filter_type.setVisibility(View.GONE);
        filter_type.setLabelVisibility(View.GONE);
        filter_menu.setVisibility( View.GONE);
        filter_menu.setLabelVisibility(View.GONE);
        filter4.setVisibility( View.GONE);
        filter4.setLabelVisibility(View.GONE);
        filter_level.setVisibility( View.GONE);
        filter_level.setLabelVisibility(View.GONE);

        filter.setVisibility(View.GONE);
        filter2.setVisibility(View.GONE);
        filter_category.setVisibility(View.GONE);
        filter_type.setVisibility(View.GONE);
        ((FloatingActionButton) findViewById(R.id.filter_stock)).setVisibility(View.GONE);
        filter_level.setVisibility(View.GONE);
        fab_menu.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the list from the current search, sort and filters, then resets the screen:
     * floating buttons hidden, toolbar icons back, menu closed.
     */
    public final void loadFavoritos() {

        this.hideFabs();

        favoritos=new ArrayList<>();
        Cursor clientesCursor=repository.queryFavoritos(searchQuery, sortMode,activeFilters,usuario);

        if(clientesCursor!=null&&clientesCursor.moveToFirst())
            do{
                // A row is kept only when the user holds the permission for its action (column 1),
                // as FavoritosAdapter checks. Columns 6 to 8 may be null and become empty strings.
                // Column 5 is not read.
                if(HelperApp.hasPermission(clientesCursor.getString(1),usuario)){
                    FavoritoModel e=new FavoritoModel(clientesCursor.getString(0),clientesCursor.getString(1),clientesCursor.getString(2),clientesCursor.getString(3),clientesCursor.getString(4),clientesCursor.isNull(6)?"":clientesCursor.getString(6),clientesCursor.isNull(7)?"":clientesCursor.getString(7),clientesCursor.isNull(8)?"":clientesCursor.getString(8));
                    favoritos.add(e);
                }


            }while (clientesCursor.moveToNext());
        if (clientesCursor != null) {
            clientesCursor.close();
        }

        // With filters, the status shows e.g. "3" and " Favoritos / Filtros activos", and both
        // remove buttons appear. With none, it shows " Favoritos" and both buttons hide.
        if(activeFilters.size()>0) {

            UiHelpers.appendToView(new StringBuilder().append(favoritos.size()), " Favoritos / Filtros activos", estado);
            quitar_ultimo.setVisibility(View.VISIBLE);
            quitar_filtros.setVisibility(View.VISIBLE);
        }else {
            UiHelpers.appendToView(new StringBuilder().append(favoritos.size()), " Favoritos", estado);
            quitar_ultimo.setVisibility(View.GONE);
            quitar_filtros.setVisibility(View.GONE);
        }
        // A new adapter is built on each load rather than updating the old one.
        gridView .setAdapter(new FavoritosAdapter(this, favoritos, usuario));

        setMenuItemsVisible(true);
        fab_menu.setVisibility(View.GONE);

        fab_menu.close(true);

        HelperApp.styleStatusText(this, estado);


    }
    /**
     * Returns search, sort and filters to their start values and reloads; the text in the search
     * box itself is not touched here.
     */
    public final void resetFilters(){
        activeFilters =new ArrayList();
        sortMode = 0;
        searchQuery = "";
        quitar_filtros.setVisibility(View.GONE);
        quitar_ultimo.setVisibility(View.GONE);
        loadFavoritos();
    }

    /** The main menu groups ticked in the filter dialog (OK) become the filters. */
    @Override
    public final void applyFilter(List<String> codes, boolean negated) {
        // "negated" is not read. The codes are copied, so the caller's list stays separate from
        // activeFilters.
        activeFilters = new ArrayList(codes);
        loadFavoritos();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 is the request code used to start the voice recognizer in onOptionsItemSelected.
        switch (requestCode) {
            case 999:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> matches = new ArrayList();
                    matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                    searchQuery = "";
                    // Results are joined with single spaces, e.g. ["ventas", "hoy"] becomes
                    // "ventas hoy". Since at most one result is requested, usually one string is
                    // taken as it is.
                    for (int i = 0; i < matches.size(); i++) {
                        if (i == 0) {
                            searchQuery += matches.get(i);
                        } else {
                            searchQuery += " " + matches.get(i);
                        }
                    }
                    if (searchQuery.toLowerCase().contains("todos")) {
                        searchQuery = "";
                    }
                    loadFavoritos();
                    searching = false;
                    // The early return keeps super.onActivityResult from running a second time
                    // below.
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Kept for setMenuItemsVisible, which only works once this method has run.
        this.menu = menu;

        getMenuInflater().inflate(R.menu.menu_favorito, menu);

        itemFiltro = menu.findItem( R.id.action_filtro);

        menu.findItem(R.id.refresh).setVisible(true);

        searchView = (SearchView) menu.findItem( R.id.action_search).getActionView();

        searchView.setQueryHint("Buscar...");

        if (searchView != null) {
            ((ImageView) searchView.findViewById(R.id.search_button)).setImageDrawable(ContextCompat.getDrawable(this,  R.mipmap.buscar_text));
            searchView.setOnQueryTextListener(this);
            // While searching is false, closing the search view clears search, sort and filters.
            // Returning false lets the SearchView run its own close handling as well.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!searching) {
                        resetFilters();
                    }
                    return false;
                }
            });
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Filter and sort both run hideFabs, then open the floating menu with only their own
            // buttons and hide the toolbar icons while it is open.
            case  R.id.action_filtro:
                hideFabs();
                setMenuItemsVisible(false);
                fab_menu.setVisibility(View.VISIBLE);
                fab_menu.open(true);
                filter.setVisibility(View.VISIBLE);
                break;
            case  R.id.action_microfono:

                try {
                    Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    intent.putExtra("android.speech.action.RECOGNIZE_SPEECH", 5);
                    intent.putExtra("android.speech.extra.MAX_RESULTS", 1);
                    // Starting the recognizer throws when no activity handles the intent. The
                    // catch then shows a toast.
                    startActivityForResult(intent, 999);
                } catch (Exception e) {
                    Toast.makeText(this, "Ocurrio un error, intente mas tarede", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case  R.id.action_sort:
                hideFabs();
                setMenuItemsVisible(false);
                fab_menu.setVisibility(View.VISIBLE);
                fab_menu.open(true);
                sort_alphabetic.setVisibility(View.VISIBLE);
                sort_vendedor.setVisibility(View.VISIBLE);
                sort_alphabeticDesc.setVisibility(View.VISIBLE);
                sortNumericDescButton.setVisibility(View.VISIBLE);
                break;

            // Only starts a sync; the list is not reloaded in this branch.
            case R.id.refresh:
                repository.syncFavorites(this, usuario);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public final void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("recargar");
        registerReceiver(refreshReceiver, intentFilter);

        // Reloads on every return to the screen, so changes made elsewhere show up.
        loadFavoritos();

        try{
            final SharedPreferences pref = getSharedPreferences("update", Context.MODE_PRIVATE);
            // The one-step showcase pointing at the add button runs while the "pantalla_favoritos"
            // preference is true, which is its default. Any error while building it is swallowed.
            if(pref.getBoolean("pantalla_favoritos",true)){
                PreviewEvents events = new PreviewEvents(this);
                ShowcaseItem[] items = new ShowcaseItem[1];
                ShowcaseItem item = new ViewShowcaseItem(fab,getString(R.string.update_favoritos),null);
                item.accentColorRes = R.color.colorAccent;
                item.transparentTarget = true;
                items[0] = item;
                Collections.addAll(events.targets, items);
                events.listener = new FavoritosShowcaseListener(pref);
                events.start();
            }
        }catch (Exception e){}
    }

    /**
     * Shows or hides the search, filter, sort and voice toolbar items together, and collapses the
     * search view when showing. Until onCreateOptionsMenu has set menu and itemFiltro, the call
     * fails and only writes a log line, so loadFavoritos can run before the menu exists.
     */
    public final void setMenuItemsVisible(boolean visibility) {
        try {
            menu.findItem( R.id.action_search).setVisible(visibility);
            itemFiltro.setVisible(visibility);
            menu.findItem( R.id.action_sort).setVisible(visibility);
            menu.findItem( R.id.action_microfono).setVisible(visibility);
            if (visibility) {
                MenuItemCompat.collapseActionView(searchView.findViewById( R.id.action_search));
            } else {
                throw null;
            }
        } catch (Exception e) {
            Log.e("ClienteLista", "no se pudo ocultar los iconos");
        }
    }


}
