package jobs.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.ProductosPreview;
import com.gartevik.glisergo.R;

import dialogs.FilterListDialogFragment;
import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServiceSyncEst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.TreeMap;

/**
 * "lista de precios" asks for the client and lists the synced products at the client's
 * prices, with their stock, and previews the list; then the other lists' filters.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductosTest {
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    /** Syncs the clients and products from the server. */
    static AppDatabase sync(Activity home) throws Exception {
        AppDatabase db = AppDatabase.getInstance(home);
        Session.startSync(home);
        assertTrue("the products arrive", Session.runUntil(() -> Session.rows(db, "product") > 0
                && Session.rows(db, "client") > 0, Session.TIMEOUT_MS));
        return db;
    }

    /** Syncs, opens a menu action that asks for a client (redirect code expected) and chooses the first client. */
    static Intent chooseClient(Activity home, UsuarioModel user, String action, int redirect) throws Exception {
        sync(home);
        Session.clearStarted();
        HelperApp.openAction(action, "", home, user, 0, null, action);
        Intent toList = Session.waitForStarted(home, Session.TIMEOUT_MS);
        assertEquals(redirect, toList.getIntExtra("redirect", 0));
        ClienteLista lista = Session.open(toList);
        // the clients' rows, not the loading row the list shows until they arrive
        assertTrue("the clients are listed", Session.runUntil(
                () -> lista.adaptador != null && lista.adaptador.getItemCount() > 0, Session.TIMEOUT_MS));
        RecyclerView list = lista.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertNotNull("choosing a client opens the action's screen", next);
        return next;
    }

    @Test
    public void thePriceListShowsTheClientsPricesAndStock() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Intent next = chooseClient(home, user, "lista de precios", 70);
        assertEquals(Productos.class.getName(), next.getComponent().getClassName());
        Productos productos = Session.open(next);
        Map<String, ProductModel> shown = shown(productos, 5);
        // C0001 buys on list 1 (seed dlistapr): the yerba at 2500, not list 2's 2750.
        assertEquals(2500.0, Double.parseDouble(shown.get("P1001").price), 0.001);
        assertEquals(700.0, Double.parseDouble(shown.get("P2002").price), 0.001);
        assertEquals("120", shown.get("P1001").getStock());
        assertEquals("0", shown.get("P2002").getStock());

        // The list's report: "Listado de Precios", "Generar Preview".
        Session.clearStarted();
        productos.fabTop.performClick();
        chooseInDialog(0);
        chooseInDialog(1);
        ProductosPreview preview = Session.open(Session.waitForStarted(productos, Session.TIMEOUT_MS));
        assertTrue("the preview shows the list", Session.runUntil(() -> preview.pager != null
                && preview.pager.getAdapter() != null && preview.pager.getAdapter().getCount() > 0, Session.TIMEOUT_MS));
        assertEquals(5, preview.pages.get(0).size());
    }

    /**
     * The text of P1001's row on a grid page of the price list, as the preview's pager builds it
     * (ProductPagerAdapter3), P1001 in a discount group of one tier (cantidad, dto1 to dto5).
     */
    private String gridRow(String tier, boolean showQuantity) throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Productos productos = Session.open(chooseClient(home, user, "lista de precios", 70));
        ProductModel yerba = shown(productos, 5).get("P1001");
        AppDatabase.getInstance(home).getWritableDatabase().execSQL("INSERT INTO dtoauto (Id, grupo, listapre, categoria, cantidad, dto1, dto2, dto3, dto4, dto5, empresa)"
                + " VALUES ('1', 'G1', '', '', " + tier + ", '1')");
        yerba.grupo_dto = "G1";
        java.util.ArrayList<ProductModel> page = new java.util.ArrayList<>();
        page.add(yerba);
        adaptadores.ProductGridAdapter grid = new adaptadores.ProductGridAdapter(productos, page, productos.user, productos.client, productos.mode,
                "", 0, 0, showQuantity, true, false, false, false, Productos.dtoAutoCompartirClause);
        return ((android.widget.TextView) grid.getView(0, null, new android.widget.GridView(productos)).findViewById(R.id.tvTitulo)).getText().toString();
    }

    /** The price list's grid page with its discount column: a product of a discount group at 10 % shows that percentage after its discount. */
    @Test
    public void theGridPagesDiscountShowsTheGroupsPercentage() throws Exception {
        String shown = gridRow("'1', '10', '0', '0', '0', '0'", false);
        assertTrue(shown, shown.contains(" | Desc: $250.0 | 10%"));
    }

    /** A grid page's discount of 10 % and a third discount of 5 % shows both percentages. */
    @Test
    public void theGridPagesDiscountShowsTheThirdPercentage() throws Exception {
        String shown = gridRow("'1', '10', '0', '5', '0', '0'", false);
        assertTrue(shown, shown.contains(" | Desc: $362.5 | 10%+5%"));
    }

    /** A grid page's quantity column shows the tier's quantity (12), not one of its discounts. */
    @Test
    public void theGridPagesQuantityIsTheTiersQuantity() throws Exception {
        String shown = gridRow("'12', '10', '0', '0', '0', '0'", true);
        assertTrue(shown, shown.contains(" | Cant: 12 | Desc: "));
    }

    /** "productos" with the category filter: ticking "Bebidas" in its dialog leaves that category's products. */
    @Test
    public void aCategoryTickedInTheFilterDialogListsOnlyItsProducts() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Productos productos = Session.open(chooseClient(home, user, "productos", 70));
        shown(productos, 5);
        productos.onClick(productos.rubroFilterFab);
        ShadowLooper.idleMainLooper();
        FilterListDialogFragment dialog = (FilterListDialogFragment) productos.getFragmentManager().findFragmentByTag("Filtros por Rubros");
        assertEquals("[Almacén, Bebidas]", dialog.items.toString());
        Session.row(dialog.recyclerView, 1).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[P2001, P2002]", shown(productos, 2).keySet().toString());
        assertTrue(productos.statusText.getText().toString().startsWith("2 Productos"));
    }

    /** "productos" with the supplier filter (permission filtroproveedores): ticking one supplier leaves its products. */
    @Test
    public void aSupplierTickedInItsFilterListsOnlyItsProducts() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Productos productos = Session.open(chooseClient(home, user, "productos", 70));
        shown(productos, 5);
        productos.actionMenu.open(false); // the "+" at the corner
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the menu shows its buttons one by one
        assertEquals(android.view.View.VISIBLE, productos.proveedorFilterFab.getVisibility());
        assertEquals("Filtrar por proveedor", productos.proveedorFilterFab.getLabelText());
        assertEquals("mode 3's client filter stays out", android.view.View.GONE, productos.findViewById(R.id.filter7).getVisibility());
        productos.proveedorFilterFab.performClick();
        ShadowLooper.idleMainLooper();
        FilterListDialogFragment dialog = (FilterListDialogFragment) productos.getFragmentManager().findFragmentByTag("Filtros por proveedores");
        assertEquals("[Proveedora Litoral, Distribuidora Mediterránea]", dialog.items.toString());
        Session.row(dialog.recyclerView, 1).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[P2001, P2002]", shown(productos, 2).keySet().toString());
    }

    /** The supplier filter applied twice, then "remove last filter": the first supplier's products come back. */
    @Test
    public void removingTheSecondSupplierFilterBringsBackTheFirstOnesProducts() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Productos productos = Session.open(chooseClient(home, user, "productos", 70));
        shown(productos, 5);
        for (int row : new int[]{1, 0}) {
            productos.actionMenu.open(false);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            productos.proveedorFilterFab.performClick();
            ShadowLooper.idleMainLooper();
            FilterListDialogFragment dialog = (FilterListDialogFragment) productos.getFragmentManager().findFragmentByTag("Filtros por proveedores");
            Session.row(dialog.recyclerView, row).findViewById(R.id.chkSelected).performClick();
            ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shown(productos, row == 1 ? 2 : 5);
        }
        productos.removeLastText.performClick();
        assertEquals("[P2001, P2002]", shown(productos, 2).keySet().toString());
    }

    /** Taps an item of the list dialog shown last. */
    static void chooseInDialog(int position) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(dialog.getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /** The products a list shows once it holds the expected number. */
    static Map<String, ProductModel> shown(Productos productos, int expected) throws Exception {
        assertTrue("the products are listed", Session.runUntil(() -> productos.productAdapter != null
                && productos.productAdapter.products.size() == expected, Session.TIMEOUT_MS));
        Map<String, ProductModel> shown = new TreeMap<>();
        for (ProductModel p : productos.productAdapter.products) shown.put(p.getCode(), p);
        return shown;
    }

    static Productos open(Activity home, UsuarioModel user, ClienteModel client, String action) throws Exception {
        return Session.open(new Intent(home, Productos.class).putExtra("cliente", client).putExtra("usuario", user)
                .putExtra("mode", Productos.modeFor(action)));
    }

    @Test
    public void theListsFilterByStarSalesAndStockAndPriceByTheClientsList() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        AppDatabase db = sync(home);
        // the sales statistics come by their own job, which the home schedules once a sync has
        // run (seed ACTIVE_SINCRO_EST); the system runs it
        assertTrue(Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));
        Session.clearStarted();
        HelperApp.openHome(home, user);
        Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        android.app.job.JobInfo job = ((android.app.job.JobScheduler) home.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(helper.AppConstants.JOB_ID_SYNC_EST);
        assertEquals(ServiceSyncEst.class.getName(), job.getService().getClassName());
        Robolectric.buildService(ServiceSyncEst.class).create().get().onStartJob(null);
        assertTrue(Session.runUntil(() -> Session.rows(db, "estprodped") > 0, Session.TIMEOUT_MS));
        ClienteModel client = ClienteModel.fromCursor(db.queryClient("C0001", "1"));
        // seed: P1001 is the only star product; the sales statistics (estprodped): C0001 bought P1001, C0003 P1002
        assertEquals("[P1001]", shown(open(home, user, client, "producto estrella"), 1).keySet().toString());
        Productos masVendido = open(home, user, client, "producto mas vendido");
        assertEquals("[P1001, P1002]", shown(masVendido, 2).keySet().toString());
        // its client filter offers the statistics' clients; C0003 ticked leaves what C0003 bought
        assertEquals("Filtrar por cliente", masVendido.clientFilterFab.getLabelText());
        masVendido.clientFilterFab.performClick();
        ShadowLooper.idleMainLooper();
        dialogs.ClientSearchDialog clients = (dialogs.ClientSearchDialog) masVendido.getFragmentManager().findFragmentByTag("Filtros por Empresas y Comprobantes");
        assertEquals("C0003", clients.clients.get(1).getIdentificador());
        assertEquals(2, clients.clients.size());
        // ticked while a search for "sol" shows C0003's row alone, first
        Session.row(clients.clientList, 1);
        ((androidx.appcompat.widget.SearchView) clients.getDialog().findViewById(R.id.search_lista)).setQuery("sol", false);
        Session.row(clients.clientList, 0).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) clients.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[P1002]", shown(masVendido, 1).keySet().toString());

        // The stock list's filter: with stock, then without (P2002 has 0), then off.
        Productos stock = open(home, user, client, "lista de stock");
        shown(stock, 5);
        stock.onClick(stock.stockFilterFab);
        assertEquals("[P1001, P1002, P1003, P2001]", shown(stock, 4).keySet().toString());
        stock.onClick(stock.stockFilterFab);
        assertEquals("[P2002]", shown(stock, 1).keySet().toString());
        stock.onClick(stock.stockFilterFab);
        shown(stock, 5);

        // A client on list 2 (mayorista) sees that list's price.
        client.setListapre("2");
        assertEquals(2750.0, Double.parseDouble(shown(open(home, user, client, "lista de precios"), 5).get("P1001").price), 0.001);
    }

    /** The best sellers' client filter finds a client by its code, typed as it is written (C0003). */
    @Test
    public void theClientFilterFindsAClientByItsCode() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        AppDatabase db = sync(home);
        assertTrue(Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));
        Robolectric.buildService(ServiceSyncEst.class).create().get().onStartJob(null);
        assertTrue(Session.runUntil(() -> Session.rows(db, "estprodped") > 0, Session.TIMEOUT_MS));
        Productos masVendido = open(home, user, ClienteModel.fromCursor(db.queryClient("C0001", "1")), "producto mas vendido");
        shown(masVendido, 2);
        masVendido.clientFilterFab.performClick();
        ShadowLooper.idleMainLooper();
        dialogs.ClientSearchDialog clients = (dialogs.ClientSearchDialog) masVendido.getFragmentManager().findFragmentByTag("Filtros por Empresas y Comprobantes");
        ((androidx.appcompat.widget.SearchView) clients.getDialog().findViewById(R.id.search_lista)).setQuery("C0003", false);
        assertEquals(1, clients.adapter.getItemCount());
        assertEquals("C0003", clients.adapter.items.get(0).getIdentificador());
    }

    /** The statistics job stays running while its sync works, and reports itself finished once the tables are in. */
    @Test
    public void theStatisticsJobReportsItselfFinishedWhenItsSyncEnds() throws Exception {
        Activity home = Session.logIn(server);
        AppDatabase db = sync(home);
        assertTrue(Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));
        ServiceSyncEst job = Robolectric.buildService(ServiceSyncEst.class).create().get();
        assertTrue("the job runs on while it syncs", job.onStartJob(null));
        assertTrue("the job finishes", Session.runUntil(() -> Shadows.shadowOf(job).getIsJobFinished(), Session.TIMEOUT_MS));
        assertTrue(Session.rows(db, "estprodped") > 0);
    }

    /** The statistics sync leaves no cursor of its estprodped rows open: none is found unclosed when collected. */
    @Test
    public void theStatisticsSyncLeavesNoCursorOfItsRowsOpen() throws Exception {
        Activity home = Session.logIn(server);
        AppDatabase db = sync(home);
        assertTrue(Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));
        java.util.List<String> leaked = new java.util.concurrent.CopyOnWriteArrayList<>();
        android.os.StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> leaked.add(String.valueOf(v.getMessage()))).build());
        try {
            ServiceSyncEst job = Robolectric.buildService(ServiceSyncEst.class).create().get();
            job.onStartJob(null);
            assertTrue("the job finishes", Session.runUntil(() -> Shadows.shadowOf(job).getIsJobFinished(), Session.TIMEOUT_MS));
            assertTrue(Session.rows(db, "estprodped") > 0);
            for (int i = 0; i < 5; i++) {
                System.gc();
                System.runFinalization();
            }
            assertEquals("[]", leaked.stream().filter(m -> m.contains("FROM estprodped WHERE cliente=?")).collect(java.util.stream.Collectors.toList()).toString());
        } finally {
            android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
        }
    }

    /** The screen turned while the rubro filter is open is built again without the filter, which opens again from its button. */
    @Test
    public void turningTheScreenWithTheFilterOpenKeepsTheScreen() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        org.robolectric.android.controller.ActivityController<Productos> screen = Robolectric.buildActivity(Productos.class, chooseClient(home, user, "productos", 70)).setup();
        shown(screen.get(), 5);
        screen.get().onClick(screen.get().rubroFilterFab);
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        Productos productos = screen.get();
        productos.onClick(productos.rubroFilterFab);
        ShadowLooper.idleMainLooper();
        assertEquals("[Almacén, Bebidas]", ((FilterListDialogFragment) productos.getFragmentManager().findFragmentByTag("Filtros por Rubros")).items.toString());
    }
}
