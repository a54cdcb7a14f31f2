/*
 * Lists the suppliers of the current user's company so one can be picked and returned to the
 * calling activity, with text search, two sort orders and a provincia/localidad filter. onCreate
 * loads the suppliers once from AppDatabase, collects provincia and localidad names for
 * FilterDialog, and wires the floating action menu, labels and list. Three lists carry the state:
 * loadedProveedores is the full load, allProveedores is the current filtered view, and
 * searchResults is the last search result; searchActive decides which of the last two the sort
 * buttons act on. applyFilters and clearFilters rebuild allProveedores and then call
 * updateFilterHeader, which refreshes the count label, filter status label and undo button.
 * Tapping a row ends the activity with RESULT_OK and the supplier; the back key ends it with
 * RESULT_CANCELED.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.UiHelpers;
import adaptadores.ClientListAdapter;
import adaptadores.StringViewUtils;

import dialogs.FilterDialog;
import androidx.core.content.ContextCompat;
import filters.FilterGroup;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ProveedorModel;
import modelos.UsuarioModel;

/**
 * Acts as its own search listener and as the click listener for the sort, filter and clear
 * buttons, which all route through onClick.
 */
public class Proveedores extends AppCompatActivity
implements SearchView.OnQueryTextListener, View.OnClickListener
{
    public RecyclerView recyclerView;
    public ClientListAdapter adapter;
    public Toolbar toolbar;
    /**
     * countLabel shows the supplier count, filterStatusLabel is visible while a filter or search
     * is active and clears everything when tapped, and removeLastButton undoes the last filter.
     */
    public TextView countLabel, filterStatusLabel, removeLastButton;
    public ProveedorModel selectedProveedor;
    /**
     * loadedProveedores is assigned only in onCreate; allProveedores starts as the same list
     * object and is set back to it by clearFilters, so sorting allProveedores while unfiltered
     * also reorders loadedProveedores.
     */
    public ArrayList loadedProveedores, allProveedores, searchResults,
            provinciaNames, localidadNames;
    public List<String> selectedProvincias,
            selectedLocalidades;
    /**
     * Copies of the provincia and localidad selection as it was before the last applyFilters call,
     * used by the undo button.
     */
    public ArrayList previousProvincias, previousLocalidades;
    public String lastSearchQuery;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton sortAlphabeticButton, sortNumericButton,
            filterButton, clearFiltersButton, extraButton;
    public LinkedHashMap<String, ArrayList<String>> provinciaLocalidades;
    public MenuItem filterMenuItem;
    /**
     * The two reversed flags name the direction of the next press, not the current one; onCreate
     * sets alphabeticReversed to true so both first presses give a descending order.
     */
    public boolean alphabeticReversed, numericReversed = true, searchActive,
            exactProvincia = false, exactLocalidad = false, restoringPrevious = false;

    // Orders by numeric code, highest first
    public static final Comparator numericDescending = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            // Integer.parseInt throws NumberFormatException for a code that is not a decimal
            // integer, so every identificador in a sorted list must parse. For codes "12" and "7",
            // compare("12","7") returns 7 - 12 = -5, putting 12 first.
            return Integer.parseInt(((ProveedorModel) o2).getIdentificador())
                    - Integer.parseInt(((ProveedorModel) o1).getIdentificador());
        }
    };

    // Orders by numeric code, lowest first
    public static final Comparator numericAscending = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return Integer.parseInt(((ProveedorModel) o1).getIdentificador())
                    - Integer.parseInt(((ProveedorModel) o2).getIdentificador());
        }
    };

    @Override
    public boolean onQueryTextChange(String query) {
        searchActive = true;
        lastSearchQuery = query;

        String lowerQuery = query.toLowerCase();
        // When enabled, names must start with the query and codes must match exactly
        boolean prefixSearch = getSharedPreferences("Busqueda", MODE_PRIVATE).getBoolean("switch", false);
        ArrayList results = new ArrayList();

        for (Object allProveedor : allProveedores) {
            ProveedorModel client = (ProveedorModel) allProveedor;
            String name = client.getName().toLowerCase();
            String secondaryName = client.getAddress().toLowerCase();
            String code = client.getIdentificador();

            // For the query "ma", a name "Maderas Sur" matches in both modes, while "Almacen" or
            // code "105" with query "10" match only in contains mode, since prefix mode needs the
            // code to be equal.
            if (prefixSearch) {
                if (name.startsWith(lowerQuery) || secondaryName.startsWith(lowerQuery)
                        || code.equals(lowerQuery)) {
                    results.add(client);
                }
            } else if (name.contains(lowerQuery) || secondaryName.contains(lowerQuery)
                    || code.contains(lowerQuery)) {
                results.add(client);
            }
        }

        // The adapter keeps its instance and only gets the new items; scrolling to the top shows
        // the first match.
        adapter.updateItems(results);
        recyclerView.scrollToPosition(0);

        StringViewUtils.appendToView(new StringBuilder().append(results.size()),
                results.size() == 1 ?
                        " Proveedor" : " Proveedores", " | Filtros Activos", countLabel);
        filterStatusLabel.setVisibility(View.VISIBLE);
        // Stored so the sort buttons reorder the visible search results instead of the whole
        // filtered list while searchActive is true.
        searchResults = results;

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit action to the SearchView; the list is already updated
        // by onQueryTextChange.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch that starts anywhere on the screen collapses the action menu, and the event is
        // still passed on to the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Restores the unfiltered state: the view list becomes loadedProveedores again, sorted by
     * ProveedorModel's natural order, and buttons and selections are reset. The sort direction
     * flags and the previous selections are left as they are.
     */
    public void clearFilters() {
        searchActive = false;
        allProveedores = loadedProveedores;
        Collections.sort(allProveedores);

        adapter.updateItems(allProveedores);
        recyclerView.scrollToPosition(0);

        // Passing false hides filterStatusLabel, which in turn hides removeLastButton.
        updateFilterHeader(false);
        sortAlphabeticButton.setColorNormalResId(R.color.colorPrimary);
        sortNumericButton.setColorNormalResId(R.color.colorAccent);
        filterButton.setColorNormalResId(R.color.colorAccent);

        sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
        sortNumericButton.setImageResource(R.mipmap.sort_numeric);

        selectedProvincias = new ArrayList();
        selectedLocalidades = new ArrayList();
        exactProvincia = false;
        exactLocalidad = false;
    }

    /**
     * Rebuilds allProveedores from the full load: a supplier is kept when its lowercased provincia
     * is selected and, if any localidades are selected, its lowercased localidad is selected too.
     * With ["sevilla"] and no localidades every Sevilla supplier is kept; adding ["utrera"] keeps
     * only those in Utrera. An empty provincia list keeps nothing. The exact flags are stored and
     * passed to FilterDialog when it is next opened.
     */
    public void applyFilters(List<String> sProvincias, List<String> selectedLocalidades,
                      boolean exactProvincia, boolean exactLocalidad) {
        filterButton.setColorNormal(getResources().getColor(R.color.colorPrimary));

        // Remember the current selection so the last filter can be undone
        previousProvincias.clear();
        previousLocalidades.clear();
        previousProvincias = new ArrayList(selectedProvincias);
        previousLocalidades = new ArrayList(this.selectedLocalidades);

        // Any search result is dropped, so the sort buttons act on the new filtered list.
        searchActive = false;
        selectedProvincias = sProvincias;
        this.selectedLocalidades = selectedLocalidades;
        this.exactProvincia = exactProvincia;
        this.exactLocalidad = exactLocalidad;

        allProveedores = new ArrayList();

        for (Object allProveedor : loadedProveedores) {
            ProveedorModel client = (ProveedorModel) allProveedor;
            String pro = client.getProvince().toLowerCase();
            String loc = client.getLocation().toLowerCase();

            // Matching uses lowercased values, the same form in which onCreate collected the names
            // offered in the dialog.
            if (sProvincias.contains(pro)) {
                if (selectedLocalidades.size() > 0) {
                    if (selectedLocalidades.contains(loc)) {
                        allProveedores.add(client);
                    }
                } else {
                    allProveedores.add(client);
                }
            }
        }

        adapter.updateItems(allProveedores);
        recyclerView.scrollToPosition(0);
        updateFilterHeader(true);

        // The new list keeps whatever order loadedProveedores currently has, so neither sort
        // button is shown as active.
        sortAlphabeticButton.setColorNormalResId(R.color.colorAccent);
        sortNumericButton.setColorNormalResId(R.color.colorAccent);
        sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
        sortNumericButton.setImageResource(R.mipmap.sort_numeric);
    }

    /**
     * With true the label reads the count plus " | Filtros Activos" and the filter icon turns
     * active; with false it reads only the count, e.g. "1 Proveedor" or "3 Proveedores".
     */
    public void updateFilterHeader(boolean canFilter) {
        if (canFilter) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            StringViewUtils.appendToView(new StringBuilder().append(allProveedores.size()),
                    allProveedores.size() == 1 ?
                            " Proveedor" : " Proveedores", " | Filtros Activos", countLabel);
            filterStatusLabel.setVisibility(View.VISIBLE);
            // filterMenuItem is set in onCreateOptionsMenu, so this needs the options menu to
            // exist already.
            filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);

            UiHelpers.appendToView(new StringBuilder().append(allProveedores.size()),
                    allProveedores.size() == 1 ?
                            " Proveedor" : " Proveedores", countLabel);
            filterStatusLabel.setVisibility(View.GONE);
            filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }

        // The undo button is hidden right after an undo, since applyFilters would save the current
        // selection as previous again and a second press would only swap back and forth.
        if (restoringPrevious || filterStatusLabel.getVisibility() == View.GONE) {
            removeLastButton.setVisibility(View.GONE);
        } else {
            removeLastButton.setVisibility(View.VISIBLE);
        }

        // Reset here so the undo flag affects just the one header update that follows it.
        restoringPrevious = false;
        HelperApp.styleStatusText(this, countLabel);
    }

    @Override
    public void onClick(View view) {
        // The menu closes before any action so a dialog or re-sorted list is not covered by it.
        actionMenu.close(true);

        FilterDialog filterDialog;

        switch (view.getId())
        {
            case R.id.sort_alphabetic:
                sortAlphabeticButton.setColorNormalResId(R.color.colorPrimary);
                sortNumericButton.setColorNormalResId(R.color.colorAccent);
                sortNumericButton.setImageResource(R.mipmap.sort_numeric);

                if (alphabeticReversed)
                {
                    sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    // Reverses the current order rather than sorting; from the ascending order set
                    // in onCreate the first press yields Z to A.
                    Collections.reverse(searchActive ? searchResults : allProveedores);
                }
                else
                {
                    sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(searchActive ? searchResults : allProveedores);
                }

                // A fresh adapter is built on the sorted list and stored in the field, so later
                // updateItems calls reach the adapter on screen.
                adapter = new ClientListAdapter(searchActive ? searchResults : allProveedores);
                recyclerView.removeAllViews();
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Flipped after sorting so the next press goes the other way.
                alphabeticReversed = !alphabeticReversed;
                break;

            case R.id.sort_numeric:
                sortNumericButton.setColorNormalResId(R.color.colorPrimary);
                sortAlphabeticButton.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                if (numericReversed) {
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric_reverse);
                    // numericReversed starts true, so the first press shows the highest code
                    // first.
                    Collections.sort(searchActive ? searchResults : allProveedores, numericDescending);
                } else {
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(searchActive ? searchResults : allProveedores, numericAscending);
                }

                adapter = new ClientListAdapter(searchActive ? searchResults : allProveedores);
                recyclerView.removeAllViews();
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                numericReversed = !numericReversed;
                break;

            case R.id.filter:
                filterDialog = new FilterDialog();
                // The dialog gets the name lists, the per-provincia localidades and the current
                // selection and exact flags, so it opens with the active filter preselected.
                filterDialog.initialize(3, "Filtros por Provincia y Localidad", "Provincias",
                        "Localidades", this, provinciaNames, localidadNames, provinciaLocalidades,
                        selectedProvincias, selectedLocalidades, exactProvincia, exactLocalidad);
                // A non-cancelable dialog cannot be dismissed by the back key or a touch outside
                // it.
                filterDialog.setCancelable(false);
                filterDialog.show(getFragmentManager(), "Filtros por Provincia y Localidad");
                break;

            case R.id.filter4:
                clearFilters();
                break;

            default: break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cliente_lista_act);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Proveedores");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new CancelSupplierClickListener(this));

        // Phones are locked to portrait; tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        alphabeticReversed = true;
        searchActive = false;

        Intent intent = getIntent();
        // Expects a UsuarioModel in the "usuario" extra; its company code picks which suppliers
        // are loaded.
        UsuarioModel currentUsuario = intent.getParcelableExtra("usuario");
        allProveedores = new ArrayList();
        searchResults = SqlAppender.newList();

        AppDatabase appDatabase = AppDatabase.getInstance(this);
        selectedProvincias = new ArrayList();
        selectedLocalidades = new ArrayList();
        previousProvincias = new ArrayList();
        previousLocalidades = new ArrayList();

        allProveedores = ProveedorModel.listFromCursor(appDatabase.queryProveedores(currentUsuario.getPermisos().codigoempresa));
        // Both fields point at the same list object until the first filter replaces
        // allProveedores.
        loadedProveedores = allProveedores;
        provinciaNames = new ArrayList();
        localidadNames = new ArrayList();
        provinciaLocalidades = new LinkedHashMap();
        ArrayList localidades = new ArrayList();

        // Collect every provincia and localidad, and the localidades of each provincia
        for (Object allProveedor : allProveedores) {
            ProveedorModel client = (ProveedorModel) allProveedor;
            String pro = client.getProvince().toLowerCase();
            String loc = client.getLocation().toLowerCase();

            provinciaNames.add(pro);
            localidadNames.add(loc);

            if (provinciaLocalidades.containsKey(pro))
            {
                localidades = (ArrayList) provinciaLocalidades.get(pro);
                if (!localidades.contains(loc))
                {
                    localidades.add(loc);
                    provinciaLocalidades.put(pro, localidades);
                }
            }
            else
            {
                // The cast on a later lookup of the same provincia needs this to be a mutable
                // ArrayList.
                localidades = StringViewUtils.singletonList(loc);
                provinciaLocalidades.put(pro, localidades);
            }
        }

        provinciaNames = HelperApp.removeDuplicates(provinciaNames);
        localidadNames = HelperApp.removeDuplicates(localidadNames);
        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        countLabel = (TextView) findViewById(R.id.estado);
        sortAlphabeticButton = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        sortNumericButton = (FloatingActionButton) findViewById(R.id.sort_numeric);
        filterButton = (FloatingActionButton) findViewById(R.id.filter);
        clearFiltersButton = (FloatingActionButton) findViewById(R.id.filter4);
        FloatingActionButton filterStockButton = (FloatingActionButton) findViewById(R.id.filter_stock);

        filterButton.setLabelText("Filtrar por provincia y localidad");
        // This screen offers only sorting and the provincia/localidad filter, so the stock filter
        // and the extra button start hidden.
        filterStockButton.setVisibility(View.GONE);

        extraButton = (FloatingActionButton) findViewById(R.id.filter6);
        extraButton.setVisibility(View.GONE);

        sortAlphabeticButton.setColorNormalResId(R.color.colorPrimary);
        sortAlphabeticButton.setOnClickListener(this);
        sortNumericButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        clearFiltersButton.setOnClickListener(this);
        filterStatusLabel = (TextView) findViewById(R.id.quitarfiltros);

        filterStatusLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFilters();
            }
        });

        removeLastButton = (TextView) findViewById(R.id.quitaultimo);

        // Goes back to the filter selection that was active before the last one
        removeLastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before applyFilters or clearFilters so the updateFilterHeader call inside
                // them hides the undo button.
                restoringPrevious = true;

                // An empty previous selection means the last filter was the first one, so undoing
                // it clears all filters.
                if (previousProvincias.size() == 0) {
                    clearFilters();
                } else {
                    selectedProvincias = new ArrayList(previousProvincias);
                    selectedLocalidades = new ArrayList(previousLocalidades);
                    // Only the lists are remembered, so the current exact flags are reused.
                    applyFilters(selectedProvincias, selectedLocalidades,
                            exactProvincia, exactLocalidad);
                }
            }
        });

        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // The extra button appears with the menu only while an undo is available; a closed
                // menu is hidden entirely until the filter menu item shows it again.
                if (opened) {
                    if (removeLastButton.getVisibility() == View.GONE) {
                        extraButton.setVisibility(View.GONE);
                    } else {
                        extraButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        countLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the count shows a popup listing the search text and the selected
                // provincias and localidades; with none active nothing happens.
                if (selectedProvincias.size() > 0 || selectedLocalidades.size() > 0 || searchActive) {
                    ArrayList filters = new ArrayList();

                    if (searchActive) {
                        ArrayList busqueda = new ArrayList();
                        UiHelpers.addGroup(busqueda, lastSearchQuery, "Búsqueda", busqueda, filters);
                    }

                    if (selectedProvincias.size() > 0) {
                        filters.add(new FilterGroup("Provincias", selectedProvincias));
                    }

                    if (selectedLocalidades.size() > 0) {
                        filters.add(new FilterGroup("Localidades", selectedLocalidades));
                    }

                    HelperApp.buildFilterPopup(Proveedores.this, countLabel, filters).show();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onItemFling() {
            }

            // Returns the tapped supplier to the calling activity
            @Override
            public void onItemClick(View view, int position) {
                // The code is read from the tapped row and the full supplier is fetched again from
                // the "proveedores" table by that code.
                String codprov = ((TextView) view.findViewById(R.id.identificador)).getText().toString();
                selectedProveedor = ProveedorModel.fromCursor(AppDatabase.getInstance(Proveedores.this).getTableRowById(codprov,
                        "proveedores"));

                Intent returnIntent = new Intent();
                returnIntent.putExtra("proveedores", selectedProveedor);
                // Hands the chosen supplier to the caller.
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down, or up while the button is visible, hides the menu button; it
                // returns once scrolling stops.
                if (dy > 0 || (dy < 0 && actionMenu.isShown())) {
                    actionMenu.hideMenuButton(true);
                }

                actionMenu.close(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    actionMenu.showMenuButton(true);
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Since allProveedores and loadedProveedores are the same object here, this also sorts the
        // full load that later filters start from.
        Collections.sort(allProveedores);
        adapter = new ClientListAdapter(allProveedores);
        recyclerView.setAdapter(adapter);

        UiHelpers.appendToView(new StringBuilder().append(allProveedores.size()),
                allProveedores.size() == 1 ?
                        " Proveedor" : " Proveedores", countLabel);
        filterStatusLabel.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_cliente, menu);

        filterMenuItem = menu.findItem(R.id.action_filtro);

        // The shared list menu's QR and map items do not apply to suppliers and are hidden.
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_qr, false,
                R.id.action_map, false);

        SearchView query = (SearchView) menu.findItem(R.id.action_search
        ).getActionView();
        // The action view may be absent, in which case search is not wired.
        if (query != null)
        {
            query.setOnQueryTextListener(this);
            query.setOnCloseListener(new SearchView.OnCloseListener()
            {
                @Override
                public boolean onClose() {
                    // filterButton has colorPrimary only while a filter applied by applyFilters is
                    // in place, so the plain count is restored only when no filter is active.
                    if (filterButton.getColorNormal() != getResources().getColor(R.color.colorPrimary)) {
                        UiHelpers.appendToView(new StringBuilder().append(allProveedores.size()),
                                allProveedores.size() == 1 ?
                                        " Proveedor" : " Proveedores", countLabel);
                        filterStatusLabel.setVisibility(View.GONE);
                        searchActive = false;
                        lastSearchQuery = "";
                    }
                    return false;
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_filtro)
        {
            // The menu is hidden whenever it closes, so it must be made visible before opening.
            actionMenu.setVisibility(View.VISIBLE);
            actionMenu.open(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The result is set before finish so the caller sees a cancellation; the key is still
        // passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The caller receives no supplier.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
