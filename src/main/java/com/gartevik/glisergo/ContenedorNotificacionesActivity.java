/*
 * Hosts two swipeable tabs, notifications and authorizations, and handles the actions that the
 * order, budget and receipt dialogs report back. onCreate binds the pager and calls setupTabs.
 * setupTabs builds both fragments with the current user, links the tab strip, turns off
 * notifications through HelperApp and clears the push mark. Choosing "Continuar Reporte" looks up
 * the stored report and opens its screen through BaseActivity.abrirPantallaSegunOpcion, while
 * "Borrar" deletes the report and rebuilds the tabs. A broadcast with the TAB2 action, heard only
 * while the screen is resumed, switches the pager to the authorizations tab.
 */
package com.gartevik.glisergo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import adaptadores.FragmentTabsAdapter;

import base.BaseActivity;

import com.google.android.material.tabs.TabLayout;

import dialogs.FilterDialog2;
import dialogs.OptionsDialog;
import dialogs.OrderOptionsDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;

import ui.AuthorizationListFragment;
import ui.NotificacionesFragment;

public class ContenedorNotificacionesActivity extends BaseActivity implements
        OrderOptionsDialog.OrderSelectionListener, OptionsDialog.ReciboListener, FilterDialog2.FilterListener {

    /**
     * Action string that TabReceiver is registered for in onResume; another component sends it to
     * jump to the authorizations page.
     */
    static final String TAB2 = "TAB2";
    /**
     * Parallel to titles: entry i of titles labels fragment i. Both lists are replaced with new
     * ones on every setupTabs call.
     */
    public ArrayList fragments;
    public FragmentTabsAdapter pagerAdapter;
    public ArrayList titles;
    /**
     * Stays null until onCreate finds the view. setupTabs and TabReceiver both dereference it, so
     * neither may run before that assignment.
     */
    public ViewPager pager = null;
    /**
     * A single instance is kept so that onPause unregisters exactly the receiver that onResume
     * registered.
     */
    public final TabReceiver tabReceiver = new TabReceiver();

    @Override
    public final void onFilterApplied(ArrayList<Object> txtloc, boolean remplace) {

    }

    @Override
    public final void onFilterCancelled(boolean remplace) {

    }


    /**
     * A non-static inner class, so it can reach the activity's pager directly.
     */
    class TabReceiver extends BroadcastReceiver {

        /**
         * Page index 1 holds the authorizations tab only because setupTabs adds it second. If the
         * tabs are reordered there, this index must change too.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Show the AUTORIZACIONES tab
            pager.setCurrentItem(1, true);
        }
    }

    /**
     * PorR is treated as a PedidoModel when it is one and is otherwise cast to PresupuestoModel,
     * so any other GenericModel subtype throws ClassCastException here.
     */
    @Override
    public final void onOrderSelected(GenericModel PorR, String which, boolean isNew) {
        ClienteModel cliente;
        String Identificador, id, identificadorCliente, operacion;
        boolean isacopio;
        int option;
        if (PorR instanceof PedidoModel) {
            cliente = ((PedidoModel) PorR).cliente;
            Identificador = cliente.getIdentificador();
            id = cliente.getIdweb();
            // Falls back to the web id when the identifier is empty: identifier "" with idweb "57"
            // gives "57", and identifier "A1" gives "A1". Only the Borrar branch uses this value;
            // the report query passes both raw values.
            identificadorCliente = Identificador.equals("") ? id : Identificador;
            isacopio = ((PedidoModel) PorR).isIsacopio();
            // Key under which the report is stored: "isacopio" when the order's isacopio flag is
            // set, "pedido" otherwise.
            operacion = isacopio ? "isacopio" : "pedido";
            option = R.layout.activity_wizard_order_2_pro;

        } else {
            cliente = ((PresupuestoModel) PorR).cliente;
            Identificador = cliente.getIdentificador();
            id = cliente.getIdweb();
            identificadorCliente = Identificador.equals("") ? id : Identificador;
            operacion = "presupuesto";
            isacopio = false;
            // Budgets pass 50 as the option instead of a layout id, and it is handed unchanged to
            // abrirPantallaSegunOpcion; isacopio is forced false for them.
            option = 50;
        }


        Cursor cursor;
        String IdentificadorE;
        String idE;
        // Matches the exact label text. Any other label does nothing, and a null label throws
        // NullPointerException.
        switch (which) {
            case "Continuar Reporte":
                cursor = AppDatabase.getInstance(this).queryReporte(operacion, Identificador, id, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                // Column 0 is read as the identifier and column 1 as the id. If no row comes back,
                // both become "" and the screen still opens, with empty identifiers.
                if (cursor != null && cursor.moveToFirst()) {
                    IdentificadorE = cursor.getString(0);
                    idE = cursor.getString(1);
                } else {
                    IdentificadorE = "";
                    idE = "";
                }
                // The cursor is closed before navigating, whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
                BaseActivity.abrirPantallaSegunOpcion(option, IdentificadorE, idE, false, cliente, isacopio, 0, this, usuario, PorR);
                break;
            case "Borrar":
                // Deletes by the combined identifier. setupTabs then rebuilds both fragments so
                // the lists no longer show the deleted report.
                AppDatabase.getInstance(this).deleteReporte(operacion, identificadorCliente, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                setupTabs();
                break;
        }
    }

    // The notifications are seen: the mark a push left ("Firebase" Notificacion) is cleared.
    public final void actualizarBadgeNotificacion() {
        getSharedPreferences("Firebase", MODE_PRIVATE).edit().putBoolean("Notificacion", false).apply();
    }

    /**
     * Rebuilds the pager from scratch with a new adapter on each call. Each fragment gets its own
     * Bundle carrying the user. It must run after pager has been assigned.
     */
    public final void setupTabs() {
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        pagerAdapter = new FragmentTabsAdapter(this.getSupportFragmentManager(), fragments, titles);
        Bundle bundle = new Bundle();
        bundle.putParcelable("usuario", usuario);
        NotificacionesFragment pedidos = new NotificacionesFragment();
        pedidos.setArguments(bundle);
        fragments.add(pedidos);
        titles.add("NOTIFICACIONES");
        bundle = new Bundle();
        bundle.putParcelable("usuario", usuario);
        AuthorizationListFragment autorizacion = new AuthorizationListFragment();
        autorizacion.setArguments(bundle);
        fragments.add(autorizacion);
        titles.add("AUTORIZACIONES");
        // The adapter is attached only after both fragments are added, so the pager starts with
        // two pages.
        pager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab labels come from the adapter's titles list.
        tabLayout.setupWithViewPager(pager);

        HelperApp.disableNotifications(getApplicationContext());

        actualizarBadgeNotificacion();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contenedornotificaciones);

        // Phones are locked to portrait; devices where the isTablet resource is true keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new NavigationClickListener4(ContenedorNotificacionesActivity.this));


        int pos = getIntent().getIntExtra("pos", 0);

        // This must run before setupTabs, which calls setAdapter on pager.
        pager = findViewById(R.id.pager);
        setupTabs();


    }


    // The tabs' fragments add their items after the screen's own WhatsApp item (action_wp).
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notificaciones, menu);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered on each resume and removed on pause, so a TAB2 broadcast sent while the
        // screen is paused is not handled.
        IntentFilter intentFilter = new IntentFilter(TAB2);
        registerReceiver(tabReceiver, intentFilter);
    }

    @Override
    public final void onPause() {
        super.onPause();
        unregisterReceiver(tabReceiver);
    }


    @Override
    public final void onReciboSelected(String opcion, ReciboModel rm) {
        String identificador, id, identificadorCliente;

        identificador = rm.cliente.getIdentificador();
        id = rm.cliente.getIdweb();
        identificadorCliente = identificador.equals("") ? id : identificador;

        Cursor cursor;
        String idE;
        String IdentificadorE;
        switch (opcion) {
            case "Continuar Reporte":
                cursor = AppDatabase.getInstance(this).queryReporte("recibo", identificador, id, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                if (cursor != null && cursor.moveToFirst()) {
                    IdentificadorE = cursor.getString(0);
                    idE = cursor.getString(1);
                } else {
                    IdentificadorE = "";
                    idE = "";
                }
                if (cursor != null) {
                    cursor.close();
                }
                BaseActivity.abrirPantallaSegunOpcion(R.layout.cliente_erecibo_act,
                        IdentificadorE, idE, false, rm.cliente, false, 0, this, usuario, rm);

                break;
            case "Borrar":

                AppDatabase.getInstance(this).deleteReporte("recibo", identificadorCliente, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);

                // Deleting a receipt also removes its images, and this happens before the tabs are
                // rebuilt.
                AppDatabase.getInstance(getBaseContext()).deleteReciboImages(rm);
                setupTabs();

                break;
        }


    }
}
