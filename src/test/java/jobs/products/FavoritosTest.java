/*
 * Robolectric tests that drive the app's screens against a local StubServer: a favourite made from
 * the menu tree, the order traceability list with its sorting and filters, a promotion ordered
 * through the order wizard and sent, and a barcode result on the price list. Each test starts from
 * Session.freshDevice(). Session.logIn stores the server it starts in server[0], and stop() shuts
 * that server down after the test. Orders are seeded by posting PedidoModel JSON to the server's
 * insert endpoint before the screen that lists them opens. orderThePromotion walks the wizard to
 * its last step and returns that screen, whose order carries the idinterno used to look the sent
 * order up on the server.
 */
package jobs.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.BarCodeActivity;
import com.gartevik.glisergo.Favoritos;
import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.Promociones;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Trazabilidad;
import com.gartevik.glisergo.TreeViewFavoritos;
import com.gartevik.glisergo.Wizard_order_2_pro;
import com.gartevik.glisergo.Wizard_order_3_det;
import com.gartevik.glisergo.Wizard_order_4_fin;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.ChildNodeViewHolder;
import helper.HelperApp;
import jobs.Session;
import modelos.ClienteModel;
import modelos.FavoritoModel;
import modelos.PedidoModel;
import modelos.ProductModel;
import modelos.TreeNode;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServiceSendOrder;
import ui.FavoritesTreeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

/**
 * "mis favoritos" (a menu action made a favourite and listed), "trazabilidad" (the orders'
 * state from the server), a product's promotion ordered from the order wizard and the barcode scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {
    /**
     * A one-slot array so Session.logIn can hand back the server it starts; stop() and every
     * serverGet call read slot 0.
     */
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        // Each test begins from a reset device, so favourites and orders from another test never
        // count in the row and list sizes asserted here.
        Session.freshDevice();
    }

    @After
    public void stop() {
        // Runs after every test, including failing ones, so the next test can start its own
        // server.
        Session.stopServer(server[0]);
    }

    @Test
    public void aMenuActionMadeFavouriteIsSavedAndListed() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // Clears the record of started intents, so waitForStarted returns the intent this menu
        // action starts rather than an earlier one.
        Session.clearStarted();
        HelperApp.openAction("mis favoritos", "", home, user, 0, null, "Mis favoritos");
        Intent intent = Session.waitForStarted(home, Session.TIMEOUT_MS);
        assertEquals(Favoritos.class.getName(), intent.getComponent().getClassName());
        // Built through a controller rather than Session.open, so the test can pause and resume
        // the screen later to make it reload its list.
        ActivityController<Favoritos> screen = Robolectric.buildActivity(Favoritos.class, intent).setup();
        Favoritos favoritos = screen.get();
        // the empty list first asks the server for the user's favourites ("Cargando favoritos")
        android.app.Dialog loading = null;
        // Keeps the last ProgressWaitDialog shown; if none was shown, loading stays null and the
        // wait below throws.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressWaitDialog) loading = d;
        // An effectively final copy, so the lambda can capture it.
        android.app.Dialog sync = loading;
        assertTrue(Session.runUntil(() -> !sync.isShowing(), Session.TIMEOUT_MS));
        // A fresh device has no favourites once the loading dialog has closed.
        assertEquals(0, favoritos.favoritos.size());

        // "+" opens the menu tree; the price list's star is tapped.
        favoritos.fab.performClick();
        TreeViewFavoritos tree = Session.open(Session.waitForStarted(favoritos, Session.TIMEOUT_MS));
        // The menu tree lives in the fragment placed in frame_favoritos; its root's children are
        // the menu headers.
        FavoritesTreeFragment fragment = (FavoritesTreeFragment) tree.getSupportFragmentManager().findFragmentById(R.id.frame_favoritos);
        TreeNode header = null;
        for (TreeNode n : fragment.rootNode.getChildren())
            if (((ChildNodeViewHolder.NodeValue) n.getValue()).text.equals("Lista de precios")) header = n;
        // Tapping the header first opens it; only then is its first child, the star, tapped.
        header.getViewHolder().getView().performClick();
        header.getChildren().get(0).getViewHolder().getView().performClick();
        // The favourite is kept under the action's lowercase name, and the server's favourites
        // query for this user and empresa 1 must come to contain it.
        assertTrue("the server holds the favourite", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/get/favoritos?id=" + user.getIdUsuario() + "&empresa=1").contains("lista de precios"), Session.TIMEOUT_MS));
        // The local favorito table must also hold exactly one row.
        assertTrue(Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "favorito") == 1, Session.TIMEOUT_MS));

        // Back on the list, it is listed.
        screen.pause().resume();
        // Pausing and resuming reloads the list, which now holds the single favourite.
        assertEquals(1, favoritos.favoritos.size());
        assertEquals("lista de precios", ((FavoritoModel) favoritos.favoritos.get(0)).getAccion());

        // another starred, the first one's star taken off, another starred: each keeps its own place
        java.util.List<TreeNode> stars = new java.util.ArrayList<>();
        // Collects the first child (the star) of up to two other headers that have children,
        // opening each header by tapping it.
        for (TreeNode n : fragment.rootNode.getChildren())
            if (n != header && !n.getChildren().isEmpty() && stars.size() < 2) {
                n.getViewHolder().getView().performClick();
                stars.add(n.getChildren().get(0));
            }
        // Inserts the first star at index 1, so the taps run: another star (added, 2 rows), the
        // first star (removed, 1 row), the last star (added, 2 rows).
        stars.add(1, header.getChildren().get(0));
        // The expected count of favorito rows after each of the three taps, in that order.
        int[] rows = {2, 1, 2};
        for (int i = 0; i < 3; i++) {
            stars.get(i).getViewHolder().getView().performClick();
            // Copied into an effectively final local for the lambda.
            int n = rows[i];
            assertTrue(Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "favorito") == n, Session.TIMEOUT_MS));
        }
        // Two distinct posicion values for the two remaining rows mean the favourite added after
        // the removal did not reuse its neighbour's position.
        android.database.Cursor places = AppDatabase.getInstance(home).getReadableDatabase().rawQuery("SELECT DISTINCT posicion FROM favorito", null);
        assertEquals(2, places.getCount());
        // The raw cursor is closed by hand, since rawQuery leaves that to the caller.
        places.close();

        // the sort menu's "Ordenar por nombre" up, then down; "Clientes" ticked in the filter keeps its favourite
        screen.pause().resume();
        // Runs the pending main-thread work so the grid lays out its children before their
        // positions are compared.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Equal tops for the first two children mean both sit in the same grid row.
        assertEquals("the grid shows its favourites side by side", favoritos.gridView.getChildAt(0).getTop(), favoritos.gridView.getChildAt(1).getTop());
        String[] firsts = new String[2];
        // Pass 0 sorts ascending by name and pass 1 descending; each pass records the title that
        // comes first.
        for (int i = 0; i < 2; i++) {
            Shadows.shadowOf(favoritos).clickMenuItem(R.id.action_sort);
            favoritos.findViewById(i == 0 ? R.id.sort_alphabetic : R.id.sort_alphabeticDesc).performClick();
            firsts[i] = ((FavoritoModel) favoritos.favoritos.get(0)).getTitulo();
        }
        // Ascending puts "Clientes" first and descending puts "Consulta de cliente" first.
        assertEquals("Clientes Consulta de cliente", firsts[0] + " " + firsts[1]);
        Shadows.shadowOf(favoritos).clickMenuItem(R.id.action_filtro);
        Session.tickFilter(favoritos, R.id.filter, "Filtros por menú principal", "Clientes");
        // With the "Clientes" menu ticked in the filter, one favourite remains, and the status
        // text reports the active filter.
        assertEquals("1 Favoritos / Filtros activos", favoritos.estado.getText().toString());
    }

    /** Orders posted out of date order are listed newest first, and oldest first by the date sort; the state dialog offers their traceability states. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void traceabilityListsTheOrdersByTheirDates() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // Syncs and picks the first client; "trazabilidad" must redirect with code 80.
        Intent next = ProductosTest.chooseClient(home, user, "trazabilidad", 80);
        PedidoModel pedido = new PedidoModel();
        pedido.cliente = (ClienteModel) next.getParcelableExtra("cliente");
        pedido.usuario = user;
        pedido.setEmpresa(user.getPermisos().codigoempresa);
        // Posts four orders 20, 2, 25 and 5 days old, out of date order; only the 5-day-old one
        // carries the state "Entregado".
        for (int days : new int[]{20, 2, 25, 5}) {
            // LocalDate prints as yyyy-MM-dd, so with 10:00:00 appended every date string has the
            // same shape that days() builds.
            pedido.date = java.time.LocalDate.now().minusDays(days) + " 10:00:00";
            pedido.setTrazabilidad(days == 5 ? "Entregado" : "");
            Session.serverGet(server[0], "/apph/pedidos/insert?authorization=x&data=" + URLEncoder.encode(new Gson().toJson(pedido), "UTF-8"));
        }
        Trazabilidad trazabilidad = Session.open(next);
        Session.loadsEnd();
        // All four orders are under 30 days old and are listed newest first: 2, 5, 20, 25 days
        // back.
        assertEquals(days(2, 5, 20, 25), dates(trazabilidad));
        // Only checks that the recycler bound at least three rows, not all four.
        assertTrue("the screen shows three rows", trazabilidad.recyclerView.getChildCount() >= 3);
        // newest first; one press of the date sort lists them oldest first
        org.robolectric.Shadows.shadowOf(trazabilidad).clickMenuItem(R.id.action_sort);
        // One press of the date sort reverses the order to oldest first.
        trazabilidad.findViewById(R.id.sort_comprobante).performClick();
        Session.loadsEnd();
        assertEquals(days(25, 20, 5, 2), dates(trazabilidad));
        // the state dialog offers the orders' traceability states, and one ticked still the other
        org.robolectric.Shadows.shadowOf(trazabilidad).clickMenuItem(R.id.action_filtro);
        // Ticking "Entregado" in the state filter leaves the single order posted with that state.
        Session.tickFilter(trazabilidad, R.id.filter5, "Filtros por Estados", "Entregado");
        Session.loadsEnd();
        assertEquals(days(5), dates(trazabilidad));
        // "Recibido" is offered beside "Entregado" although no order was posted with it; the next
        // test shows an order posted without a state reads back as "Recibido".
        assertEquals("[Entregado, Recibido]", trazabilidad.estadoOptions.toString());
    }

    private static java.util.List<String> days(int... back) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int d : back) out.add(java.time.LocalDate.now().minusDays(d) + " 10:00:00");
        return out;
    }

    /**
     * Reads the dates in the order the screen holds its orders.
     */
    private static java.util.List<String> dates(Trazabilidad trazabilidad) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (PedidoModel p : trazabilidad.pedidos) out.add(p.date);
        return out;
    }

    @Test
    public void traceabilityListsTheOrdersWithTheirState() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Intent next = ProductosTest.chooseClient(home, user, "trazabilidad", 80);
        // The client chosen for "trazabilidad" opens the Trazabilidad screen.
        assertEquals(Trazabilidad.class.getName(), next.getComponent().getClassName());
        // An order of the client of 20 days before, as the send service posts it.
        PedidoModel pedido = new PedidoModel();
        pedido.cliente = (ClienteModel) next.getParcelableExtra("cliente");
        pedido.usuario = user;
        pedido.date = java.time.LocalDate.now().minusDays(20) + " 10:00:00";
        pedido.setEmpresa(user.getPermisos().codigoempresa);
        // The insert answer is a JSON object; its "numero" is the number the card title must show.
        String numero = JsonParser.parseString(Session.serverGet(server[0], "/apph/pedidos/insert?authorization=x&data="
                + URLEncoder.encode(new Gson().toJson(pedido), "UTF-8"))).getAsJsonObject().get("numero").getAsString();

        Trazabilidad trazabilidad = Session.open(next);
        // Exactly one order, the one posted above, must be listed.
        assertTrue("the order is listed", Session.runUntil(() -> trazabilidad.pedidos.size() == 1, Session.TIMEOUT_MS));
        assertEquals(pedido.cliente.getIdentificador(), trazabilidad.pedidos.get(0).cliente.getIdentificador());
        // The order was posted without setTrazabilidad, yet it is listed as "Recibido".
        assertEquals("Recibido", trazabilidad.pedidos.get(0).getTrazabilidad());
        // listed by the number the server gave it
        assertEquals("PEDIDO | " + numero, ((TextView) Session.row(trazabilidad.recyclerView, 0).findViewById(R.id.card_title)).getText().toString());
        // the default filter (the last 30 days) is on
        assertEquals("1 Pedido | Filtros Activos", trazabilidad.estadoText.getText().toString());
        // the date filter's "Últimos días" (30 days before to tomorrow) keeps it
        org.robolectric.Shadows.shadowOf(trazabilidad).clickMenuItem(R.id.action_filtro);
        // Opens the date filter's list dialog; the looper is idled so the dialog is showing before
        // it is used.
        trazabilidad.findViewById(R.id.filter).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Emptied first, so the size checked after the reload counts only what the new query
        // returned.
        trazabilidad.pedidos.clear();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        Session.loadsEnd();
        // Item 3 of the date list still keeps the 20-day-old order.
        assertEquals(1, trazabilidad.pedidos.size());
        // its estado filter: Recibido ticked is sent and keeps the order
        org.robolectric.Shadows.shadowOf(trazabilidad).clickMenuItem(R.id.action_filtro);
        // The state filter's button is shown on this screen.
        assertEquals(android.view.View.VISIBLE, trazabilidad.findViewById(R.id.filter5).getVisibility());
        trazabilidad.findViewById(R.id.filter5).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The state filter dialog is found by its tag.
        dialogs.FilterListDialogFragment estados = (dialogs.FilterListDialogFragment) trazabilidad.getFragmentManager().findFragmentByTag("Filtros por Estados");
        // Only "Recibido" is offered, as the one order's state.
        assertEquals("[Recibido]", estados.items.toString());
        // Ticks the first and only row before confirming.
        Session.row(estados.recyclerView, 0).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) estados.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed state must show up as the last query clause, and the order must still be
        // listed.
        assertTrue("the estado is sent", Session.runUntil(() -> trazabilidad.queryParams.endsWith("&trazabilidad='Recibido'")
                && trazabilidad.pedidos.size() == 1, Session.TIMEOUT_MS));
        // its search looks in the order's number, client, seller and comment: "Sol" (in its user's
        // permission keys) is in none of them
        trazabilidad.searchViewText.setIconified(false);
        // true submits the query at once rather than only typing it.
        trazabilidad.searchViewText.setQuery("Sol", true);
        Session.loadsEnd();
        // "Sol" matches none of the searched fields, so the list empties.
        assertEquals(0, trazabilidad.pedidos.size());
        // the date filter's "Esta semana" asks for Monday to Sunday of this week
        org.robolectric.Shadows.shadowOf(trazabilidad).clickMenuItem(R.id.action_filtro);
        trazabilidad.findViewById(R.id.filter).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Session.loadsEnd();
        // with(MONDAY) moves to the Monday of the current Monday-to-Sunday week; on a Wednesday
        // that is two days back, and plus 6 days is the Sunday after.
        java.time.LocalDate monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY);
        // queryParams is passed as the failure message, so a failing run shows the whole query.
        assertTrue(trazabilidad.queryParams, trazabilidad.queryParams.contains("&desde=" + monday + "&hasta=" + monday.plusDays(6) + "&"));
    }

    @Test
    public void aPromotionChosenFromTheOrderWizardGoesWithTheOrderAtItsDiscount() throws Exception {
        Activity home = Session.logIn(server);
        // Runs the whole wizard for client C0001 and sends the order.
        Wizard_order_4_fin fin = orderThePromotion(home, new HelperApp<UsuarioModel>(home).getSavedUser());
        // the stand-in holds the order with its promotion's line, 24 of P1001 at 5 %, in its total
        String id = fin.order.idinterno;
        // A one-slot holder, so the polling lambda can hand out the order it finds.
        final PedidoModel[] sent = new PedidoModel[1];
        // Polls the server's orders for C0001 and parses the "json" string of the record whose
        // idinterno matches; the wait succeeds once that record is found.
        assertTrue("the stand-in holds the order", Session.runUntil(() -> {
            for (JsonElement rec : JsonParser.parseString(Session.serverGet(server[0], "/apph/consultar/pedidos?cliente=C0001"))
                    .getAsJsonObject().getAsJsonArray("pedidos"))
                if (id.equals(rec.getAsJsonObject().get("idinterno").getAsString()))
                    sent[0] = new Gson().fromJson(rec.getAsJsonObject().get("json").getAsString(), PedidoModel.class);
            return sent[0] != null;
        }, Session.TIMEOUT_MS));
        // getPromociones holds a JSON list of products; the anonymous TypeToken subclass gives
        // Gson the generic List<ProductModel> type.
        ProductModel promoLine = ((java.util.List<ProductModel>) new Gson().fromJson(sent[0].getPromociones(),
                new com.google.gson.reflect.TypeToken<java.util.List<ProductModel>>() {}.getType())).get(0);
        assertEquals("P1001 24.0 5.0", promoLine.getIdentificador() + " " + promoLine.getNumber() + " " + promoLine.getDtopromo());
        // 2500 less 5 % is 2375, with 21 % VAT 2873.75, and times 24 that is 68970.
        assertEquals(68970.0, Double.parseDouble(sent[0].totalCost), 0.001);
        // and its report (seed MODOREPORTEPED) lists the promotion's line that its total counts
        Intent preview = Session.waitForStarted(fin, Session.TIMEOUT_MS);
        while (preview.getComponent() == null) preview = Session.waitForStarted(fin, Session.TIMEOUT_MS);
        // The preview's report URL; its path from "/uploads/" on is fetched from the local server.
        String report = preview.getStringExtra("urlreporte");
        String pdf = Session.serverGet(server[0], report.substring(report.indexOf("/uploads/")));
        // Tj is the PDF operator that shows a text string, so the promotion's line must be written
        // into the PDF as text.
        assertTrue(pdf, pdf.contains("(P1001 Yerba mate 1kg x 24.0 a 2500.00, Dto. promo 5.0%) Tj"));
    }

    /** An order of client C0001 with the promotion "Yerba por caja" twice (24 of P1001 at 5 %), chosen from the order wizard and sent: its last step. */
    public static Wizard_order_4_fin orderThePromotion(Activity home, UsuarioModel user) throws Exception {
        // The order action must redirect with the wizard's product-step layout id, which is used
        // as the redirect code.
        Wizard_order_2_pro products = Session.open(ProductosTest.chooseClient(home, user, "emitir pedido", R.layout.activity_wizard_order_2_pro));
        // Waits for the five synced products.
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        // the promotions button of the product in promotion (seed promoorigen, promodestino): P1001, the last row by name
        assertEquals("P1001", products.adapter.products.get(4).getCode());
        // The first row's detail button is hidden while P1001's is the one tapped, so only P1001
        // gets it.
        assertEquals(View.GONE, Session.row(products.productList, 0).findViewById(R.id.btn_detalle).getVisibility());
        // Cleared so the promotions intent is the next one started.
        Session.clearStarted();
        Session.row(products.productList, 4).findViewById(R.id.btn_detalle).performClick();
        Intent toPromotions = Shadows.shadowOf(products).getNextStartedActivityForResult().intent;
        Promociones promociones = Session.open(toPromotions);
        // seed: one promotion on P1001 for clients of category A, zone 1 (C0001)
        assertTrue("the promotion is listed", Session.runUntil(() -> promociones.promoFragment.promotions.size() == 1, Session.TIMEOUT_MS));
        assertEquals("Yerba por caja", promociones.promoFragment.promotions.get(0).getTitulo());
        // its products: P1001 by 12 at 5 % off, 2500 less 5 % with 21 % VAT
        Session.row(promociones.promoFragment.recyclerView, 0).findViewById(R.id.promo_image).performClick();
        assertTrue(Session.runUntil(() -> promociones.productosFragment.productAdapter != null, Session.TIMEOUT_MS));
        View line = Session.row(promociones.productosFragment.recyclerView, 0);
        assertEquals("P1001", ((TextView) line.findViewById(R.id.identificador)).getText().toString());
        // 2500 × 0.95 × 1.21 = 2873.75, shown with a dot for thousands and a comma for decimals.
        assertEquals("$2.873,75", ((TextView) line.findViewById(R.id.card_description)).getText().toString());
        // The promotion sells in lots of 12, so 24 is two lots.
        assertEquals(12.0, promociones.productosFragment.products.get(0).getCantpromo(), 0.0);

        // 24 in its quantity dialog: the promotion twice, whose products the sheet offers (24 of P1001); chosen, "Confirmar promo"
        line.findViewById(R.id.card_number).performClick();
        // The quantity dialog is the last dialog shown.
        android.app.AlertDialog quantity = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) quantity.findViewById(R.id.et_cantidad_set_cant_sin_desc)).setText("24");
        // Confirming 24 makes the sheet offer the promotion's products for that quantity.
        quantity.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the sheet and its adapter exist before reading its rows.
        assertTrue("the promotion's products are offered", Session.runUntil(() -> promociones.destinoDialog != null
                && promociones.destinoDialog.adapter != null, Session.TIMEOUT_MS));
        // The sheet offers 24 of P1001, the promotion taken twice.
        assertEquals("P1001 24.0", promociones.destinoDialog.products.get(0).getCode() + " " + promociones.destinoDialog.products.get(0).getNumber());
        // Selects the row, then the sheet's check confirms it.
        Session.row(promociones.destinoDialog.productList, 0).performClick();
        promociones.destinoDialog.getView().findViewById(R.id.check).performClick();
        // "Confirmar promo" puts the promotion in the cart as a single entry.
        promociones.botonConfirmar.performClick();
        assertEquals(1, promociones.carrito.size());
        // the cart: back to the order, whose detail lists the promotion's line at its discount
        Shadows.shadowOf(promociones).clickMenuItem(R.id.item_count);
        // Robolectric does not carry results between activities, so the promotions screen's result
        // code and intent are delivered to the products screen by hand.
        Shadows.shadowOf(products).receiveResult(toPromotions, Shadows.shadowOf(promociones).getResultCode(), Shadows.shadowOf(promociones).getResultIntent());
        // The products screen answers the result by starting the detail step.
        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        android.widget.LinearLayout promoLines = detail.findViewById(R.id.expandable_promo);
        assertEquals(View.VISIBLE, promoLines.getVisibility());
        // The promotion's line shows its quantity and its discount percentage.
        assertEquals("P1001 - Yerba mate 1kg x 24 (Dto. promo 5%)", ((TextView) promoLines.getChildAt(0)).getText().toString());
        // 24 x 2873.75 (2500 less 5 %, with 21 % VAT)
        assertEquals("$68.970,00", detail.totalView.getText().toString());
        // Moves on to the wizard's last step.
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_order_4_fin fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        // The last step carries the same total and the quantity of 24.
        assertEquals("TOTAL: $68.970,00 Cantidad: 24", fin.totalText.getText() + " " + ((TextView) fin.findViewById(R.id.cantidad)).getText());
        // Cleared so the report preview's intent is found after the send.
        Session.clearStarted();
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        // Runs the send service started by the confirmation, which posts the order to the server.
        Session.runStartedService(ServiceSendOrder.class);
        // The returned screen holds the order, whose idinterno the caller looks up.
        return fin;
    }

    @Test
    public void aCodeReadByTheScannerLeavesItsProductOnThePriceList() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // Syncs, then reads client C0001 from the local database.
        ClienteModel client = ClienteModel.fromCursor(ProductosTest.sync(home).queryClient("C0001", "1"));
        // Opens the products screen directly in the price-list mode, without the client list.
        Productos productos = ProductosTest.open(home, user, client, "lista de precios");
        // All five products are shown before the scan.
        ProductosTest.shown(productos, 5);
        // The camera permission is granted first, so the barcode menu can start the scanner.
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.CAMERA);
        Shadows.shadowOf(productos).clickMenuItem(R.id.action_barcode);
        Intent scan = Shadows.shadowOf(productos).getNextStartedActivityForResult().intent;
        BarCodeActivity scanner = Session.open(scan);
        assertEquals("Apunte hacia el Código de Barras", scanner.infoText.getText().toString());
        // The camera (a stand-in that reads nothing) answers as the scanner does on a read.
        Shadows.shadowOf(productos).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "P1002"));
        // Only the scanned product remains on the list.
        assertEquals("[P1002]", ProductosTest.shown(productos, 1).keySet().toString());
    }
}
