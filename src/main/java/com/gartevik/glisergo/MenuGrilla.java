/*
 * Shows the main menu as a grid of buttons whose definitions come from a JSON array stored in the
 * local database for the user's company. loadMenuButtons parses that array and keeps the entries
 * whose mos is "1" and whose tit matches the search text in query, either exactly or as a
 * substring depending on a saved preference. It puts a fixed "Mis Actividades" button first, sets
 * a new grid adapter, and runs on every resume, every search change and every "recargar"
 * broadcast. The options menu holds the search box, a WhatsApp shortcut and a badge counting the
 * user's stored reportes, which links to PendientesActivity.
 */
package com.gartevik.glisergo;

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
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import adaptadores.UiHelpers;
import adaptadores.MenuGridAdapter;

import base.BaseActivity;

import com.google.gson.Gson;

import helper.HelperApp;
import helper.SwipeGestureListener;

import java.util.ArrayList;

import modelos.BotonMenuPrincipalModel;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuGrilla extends BaseActivity implements SearchView.OnQueryTextListener {
    public static final int DEFAULT_CODE = 0;

    /**
     * Reloads the grid when a broadcast with action recargar arrives; it is registered only
     * between onResume and onPause.
     */
    public final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMenuButtons();
        }
    };
    /**
     * Set in onCreateOptionsMenu and null until the options menu has been created.
     */
    public Menu menu;
    public ArrayList<BotonMenuPrincipalModel> botones;
    public SearchView searchView;
    public String query = "";
    public GridView gridView;
    public MenuItem enCursoItem;
    public boolean showHidden = true;

    /**
     * Counts the reportes rows for the current user and company code and hides the item when there
     * are none. Otherwise its action view shows the count and, on a tap, opens PendientesActivity
     * with the usuario extra unless the current short class name is .notificacionesactivity. A
     * null item means the menu is not built yet, so nothing happens; onCreateOptionsMenu calls
     * this again once the item exists.
     */
    private void updateCartBadge(MenuItem enCursoItem) {
        if (enCursoItem != null) {
            Cursor reportes = helper.AppDatabase.getInstance(this).queryReportesByEmpresa(usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
            // On a fresh cursor moveToNext returns false only when there are no rows.
            if (reportes == null || !reportes.moveToNext()) {
                enCursoItem.setVisible(false);
            } else {
                enCursoItem.setVisible(true);
                View actionView = enCursoItem.getActionView();
                TextView cartBadgeTextView = actionView.findViewById(R.id.cart_badge);
                // getCount gives the total number of rows: 3 stored reportes show "3".
                cartBadgeTextView.setText(reportes.getCount() + "");
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shortClassName = getComponentName().getShortClassName().toLowerCase();
                        if (!shortClassName.equals(".notificacionesactivity")) {
                            Intent intent = new Intent(MenuGrilla.this, PendientesActivity.class);
                            intent.putExtra("usuario", usuario);
                            startActivity(intent);
                        }
                    }
                });
            }
            if (reportes != null) reportes.close();
        } else return;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.query = query;
        loadMenuButtons();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.query = newText;
        searchView.setIconified(false);
        loadMenuButtons();
        return true;
    }

    public void loadMenuButtons() {
        String mostrarResultadosExactos = "";
        SharedPreferences prefsBusqueda = getSharedPreferences("Busqueda", MODE_PRIVATE);
        // With showExact true a button's whole tit must equal the query, ignoring case; otherwise
        // any tit that contains the query is kept.
        boolean showExact = prefsBusqueda.getBoolean("switch", false);
        //si el switch no esta seteado, entonces muestra los resultados en base a la palabra enviada
        botones = new ArrayList<>();
        // Column 4 of the first pantallas row for "menu grilla" and the company holds the JSON
        // array; if there is no row, the string stays empty.
        Cursor pantallas = helper.AppDatabase.getInstance(this).getPantallas("menu grilla", usuario.getPermisos().codigoempresa);
        if (pantallas == null || !pantallas.moveToFirst()) {
            mostrarResultadosExactos = "";
        } else {
            mostrarResultadosExactos = pantallas.getString(4);
        }
        if (pantallas != null) pantallas.close();
        try {
            String tit1 = "Mis Actividades", tex1 = "Actividades", mos1 = "0", col1 = "#f89e20", id1 = "mis actividades";
            BotonMenuPrincipalModel misActividades = new BotonMenuPrincipalModel(id1, tit1, col1, mos1, tex1);
            // The fixed Mis Actividades button is added first, but only when a JSON string was
            // found.
            if (!botones.contains(misActividades) && !mostrarResultadosExactos.equals(""))
                botones.add(misActividades);

            // An empty string cannot be parsed as a JSON array, so with no stored definitions
            // control goes to the catch, the toast is shown and the grid gets an empty list.
            JSONArray menuArray = new JSONArray(mostrarResultadosExactos);
            Gson gson = new Gson();
            for (int i = 0; i < menuArray.length(); i++) {
                BotonMenuPrincipalModel menu = gson.fromJson((menuArray.get(i).toString()), BotonMenuPrincipalModel.class);
                // Only entries whose mos is "1" are shown; any other value hides the button
                // whatever the query.
                if (menu.getMos().equals("1")) {
                    if (query.equals("")) {
                        botones.add(menu);
                    } else {
                        // With query "caja", exact mode keeps only a tit "Caja", while substring
                        // mode also keeps "Cierre de caja".
                        if (showExact && menu.getTit().toLowerCase().equals(query.toLowerCase())) {
                            botones.add(menu);
                        } else if (!showExact) {
                            if (menu.getTit().toLowerCase().contains(query.toLowerCase())) {
                                botones.add(menu);
                            }
                        }
                    }
                }
            }

            // If only the fixed button is left, it is removed, so a search with no match shows an
            // empty grid: query "zzz" leaves only Mis Actividades, which is then dropped.
            if (botones.size() <= 1) botones.remove(0);
            if (botones.size() > 1)
                gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "No se encontraron resulados.", Toast.LENGTH_SHORT).show();
        }

        int vistaId = R.layout.menugrilla_act;
        // A new adapter is created on every call with the filtered list and the menugrilla_act
        // layout id.
        MenuGridAdapter mgAdapter = new MenuGridAdapter(this, botones, usuario, "", vistaId);
        gridView.setAdapter(mgAdapter);

        try {
            // menu is null until onCreateOptionsMenu has run, and that case ends in the same
            // catch.
            menu.findItem(R.id.action_search).setVisible(true);
            // siempre termina en el catch de abajo
            throw null;
        } catch (Exception e) {
            Log.e("ClienteLista", "no se pudo ocultar los iconos");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Records in the sesion preferences that a session is open.
        getApplicationContext().getSharedPreferences("sesion", MODE_PRIVATE).edit().putBoolean("open", true).apply();

        Intent myIntent = getIntent();
        // The showempresas extra, false by default, is stored in a static field of BaseActivity,
        // so its value is shared by every BaseActivity instance.
        BaseActivity.esPantallaPrincipal = myIntent.getBooleanExtra("showempresas", false);

        gridView = findViewById(R.id.grid);
        // A right swipe on the grid switches to the normal home view, the same action as the vista
        // normal menu item.
        gridView.setOnTouchListener(new SwipeGestureListener(this) {
            @Override
            public void onSwipeRight() {
                HelperApp.switchHome(MenuGrilla.this, "normal", "derecha", usuario);
            }
        });

        HelperApp.setupUserSession(this, usuario);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_favorito, menu);

        menu.findItem(R.id.action_filtro).setVisible(false);

        adaptadores.StringViewUtils.setMenuItemsVisible(menu, R.id.action_sort, false, R.id.action_vista_normal, true);

        configurarItemWhatsapp(menu.findItem(R.id.action_wp));
        // Kept in a field so onResume can refresh the badge on returning from other screens.
        enCursoItem = menu.findItem(R.id.action_en_curso);
        updateCartBadge(enCursoItem);
        //item de menu que busca la pantalla
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Buscar...");
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    query = "";
                    loadMenuButtons();
                    return false;
                }
            });
        }
        return true;
    }

    // The WhatsApp item is offered only when WhatsApp is installed.
    private void configurarItemWhatsapp(MenuItem item) {
        if (item != null) item.setVisible(HelperApp.isWhatsappInstalled(this));
    }

    private void abrirWhatsapp() {
        // The package manager returns no launch intent when WhatsApp is not installed, and then
        // nothing is started.
        Intent intent = getPackageManager().getLaunchIntentForPackage(HelperApp.getWhatsappPackage(this));
        if (intent != null) startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_wp) {
            abrirWhatsapp();
        } else if (id == R.id.action_vista_normal) {
            HelperApp.switchHome(MenuGrilla.this, "normal", "derecha", usuario);
        }
        // Items handled above are still passed on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(reloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All values in the tarea preferences are wiped each time this screen returns to the
        // foreground.
        SharedPreferences prefs = getSharedPreferences("tarea", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        IntentFilter filter = new IntentFilter("recargar");
        // Must stay paired with unregisterReceiver in onPause, because unregistering a receiver
        // that was never registered throws.
        registerReceiver(reloadReceiver, filter);

        loadMenuButtons();
        // Before the first onCreateOptionsMenu, enCursoItem is null and this badge update does
        // nothing.
        updateCartBadge(enCursoItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
