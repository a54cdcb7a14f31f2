/*
 * Tests that drive the order flow of the app under Robolectric against a local StubServer. Each
 * test logs in afresh, stores an order with saveOrder, pushes it through ServiceSendOrder with
 * send, and then opens the screens that show orders to check both what they display and what the
 * server holds. consult reads the server's listing over HTTP; send polls with it, and the
 * assertions read it. Tests depend on the server started by logIn and stopped by stop, and on
 * Session helpers that wait for started activities and background loads.
 */
package jobs.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.PedidoAuthorizeDialogListener;
import com.gartevik.glisergo.PedidoPreview;
import com.gartevik.glisergo.PedidosAutorizacion;
import com.gartevik.glisergo.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Hashtable;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import jobs.Session;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;
import servicios.ServiceSendOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * An order for a client, totalled as the code computes it, is saved, sent by
 * ServiceSendOrder to the stand-in, found again under "autorizacion" and shown by its preview;
 * a stockpile (acopio) order lands with the acopio orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Session.logIn is handed the array itself; every later use reads server[0], which stop passes
     * to Session.stopServer.
     */
    private final StubServer[] server = new StubServer[1];
    /**
     * The activity returned by login; it is the context for totals, the database and the
     * dispatcher, and the parent whose started activities are awaited.
     */
    private Activity home;
    /**
     * Read back from what login saved; its permisos.codigoempresa sets each order's company and
     * the client lookup in the acopio test.
     */
    private UsuarioModel user;

    @Before
    public void logIn() throws Exception {
        // Runs before logIn in every test, so each test logs in on its own freshly prepared
        // device.
        Session.freshDevice();
        home = Session.logIn(server);
        user = new HelperApp<UsuarioModel>(home).getSavedUser();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    /** The order as the wizard leaves it: client C0001, two lines, totals, queued as pending. */
    private PedidoModel saveOrder(String idinterno, boolean acopio) {
        PedidoModel order = new PedidoModel();
        ClienteModel client = new ClienteModel();
        client.setIdentificador("C0001");
        client.setName("Almacén Don Pepe");
        order.cliente = client;
        order.usuario = user;
        order.idinterno = idinterno;
        // The company comes from the logged-in user's permissions; the empresa filter test expects
        // exactly this one company in its dialog.
        order.setEmpresa(user.getPermisos().codigoempresa);
        // The acopio flag also chooses the pending type stored below ("isacopio" or "PED").
        order.setIsacopio(acopio);
        // The same two lines that OrderRulesTest builds, so the preview tests expect two products.
        ArrayList<ProductMinModel> lines = OrderRulesTest.lines();
        order.productMinModel = lines.toArray(new ProductMinModel[0]);
        // The total is whatever calculateTotals puts under KEY_TOTAL; if that key were absent,
        // String.valueOf would store the text "null".
        Hashtable<String, Object> totals = HelperApp.calculateTotals(home, lines, new ArrayList<>(), false, false, "$");
        order.totalCost = String.valueOf(totals.get("KEY_TOTAL"));
        // The pending row holds the JSON as it is now; tests that later change the state or date
        // still send the changed order, because send serialises it again.
        AppDatabase.insertPending(idinterno, new Gson().toJson(order), acopio ? "isacopio" : "PED", order.date, "Enviar");
        return order;
    }

    /** The client's orders as the stand-in lists them (/apph/consultar/pedidos or /acopios, as ClienteLista asks). */
    private JsonArray consult(String path) throws Exception {
        // Every query asks for client C0001, so orders inserted for other clients never appear
        // here.
        java.net.URL url = new java.net.URL("http://localhost:" + server[0].getPort() + path + "?cliente=C0001");
        try (java.io.InputStream in = url.openStream()) {
            String body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // Both the pedidos and the acopios listings are read from a "pedidos" array.
            return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("pedidos");
        }
    }

    /** Runs ServiceSendOrder with the extras ServiceDispatcher.sendPedido gives it, until the stand-in lists the order. */
    private JsonObject send(PedidoModel order, String path) throws Exception {
        // Robolectric records the service start instead of running it, so the next lines take the
        // recorded intent and run ServiceSendOrder by hand.
        new ServiceDispatcher(home).sendPedido(order, "Enviar", new Gson().toJson(order), 0, -1);
        Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(ServiceSendOrder.class.getName(), started.getComponent().getClassName());
        // startCommand with startId 1 delivers the extras the dispatcher put into the intent.
        Robolectric.buildService(ServiceSendOrder.class, started).create().startCommand(0, 1);
        // A one-element array lets the lambda set the result, since it may only capture
        // effectively final locals.
        final JsonObject[] found = new JsonObject[1];
        // Polls the server's listing until a record with the same idinterno appears or TIMEOUT_MS
        // passes; if several match, the last one is kept.
        assertTrue("the stand-in received the order", Session.runUntil(() -> {
            for (JsonElement rec : consult(path))
                if (order.idinterno.equals(rec.getAsJsonObject().get("idinterno").getAsString())) found[0] = rec.getAsJsonObject();
            return found[0] != null;
        }, Session.TIMEOUT_MS));
        // the send's thread ends first: its broadcasts ("Pedidos Autorizaciones") reach the screens now, not under the next steps
        Session.backgroundEnds();
        return found[0];
    }

    @Test
    public void anOrderSentByTheServiceIsFoundAgainUnderAuthorizationsAndInItsPreview() throws Exception {
        PedidoModel order = saveOrder("PED-TEST-1", false);
        JsonObject rec = send(order, "/apph/consultar/pedidos");
        assertEquals("C0001", rec.get("cliente").getAsString());

        // Clears the record of started components, so waitForStarted returns what openAction
        // starts and not the earlier service.
        Session.clearStarted();
        HelperApp.openAction("autorizacion", "", home, user, 0, null, "Autorizaciones");
        final PedidosAutorizacion list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The list loads in the background; exactly one order exists for this user at this point.
        assertTrue("the order is listed", Session.runUntil(() -> list.pedidos != null && list.pedidos.size() == 1, Session.TIMEOUT_MS));

        // "Ver detalle del pedido": the list stores the order as pending and opens its preview.
        list.openPreview(order);
        PedidoPreview preview = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));
        // The preview carries the order handed to openPreview: same idinterno and both product
        // lines.
        assertEquals("PED-TEST-1", preview.pedido.idinterno);
        assertEquals(2, preview.pedido.productMinModel.length);
        assertEquals(1, preview.viewPager.getAdapter().getCount());
        // the list's search looks in the order's number, client, seller and comment: "Sol" (in its
        // user's permission keys) is in none of them
        list.searchView.setIconified(false);
        list.searchView.setQuery("Sol", true);
        // Waits for the reload that the submitted query starts before counting.
        Session.loadsEnd();
        assertEquals(0, list.pedidos.size());
        // the box's ✕ empties it: once the typing pause is over the order is listed again
        list.searchView.findViewById(R.id.search_close_btn).performClick();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Session.loadsEnd();
        assertEquals(1, list.pedidos.size());
        // requestParams is the failure message, so a failing run shows the query that was actually
        // sent.
        assertTrue(list.requestParams, !list.requestParams.contains("buscar="));
    }

    /** An order waiting for authorisation is authorised from the list; the dialog names it by its number. */
    @Test
    public void theAuthoriseDialogNamesTheOrderByTheNumberItWasGiven() throws Exception {
        PedidoModel order = saveOrder("PED-TEST-3", false);
        // State "1" is sent with the order, so the list offers the authorise option for it.
        order.setEstadoautoriza("1");
        // A date of today keeps the order inside the list's opening one-week window.
        order.date = java.time.LocalDate.now() + " 10:30:00";
        JsonObject rec = send(order, "/apph/consultar/pedidos");

        Session.clearStarted();
        HelperApp.openAction("autorizacion", "", home, user, 0, null, "Autorizaciones");
        final PedidosAutorizacion list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> list.pedidos != null && list.pedidos.size() == 1, Session.TIMEOUT_MS));
        // Measuring and laying out the RecyclerView creates its view holders; without a layout,
        // findViewHolderForAdapterPosition would return null.
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 2000);
        // A long press asks the server for the order and offers what can be done with it.
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertTrue(Session.runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, Session.TIMEOUT_MS));
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Autorizar Pedido", options.getAdapter().getItem(0).toString());
        Shadows.shadowOf(options).performItemClick(0);
        ShadowLooper.idleMainLooper();
        android.app.Dialog authorise = ShadowDialog.getLatestDialog();
        // The dialog shows the number the server assigned, taken from the record send returned,
        // not the idinterno.
        assertEquals("PEDIDO | " + rec.get("numero").getAsString(),
                ((android.widget.TextView) authorise.findViewById(R.id.descripcion)).getText().toString());
    }

    /** "Rechazar Pedido" with an observation ("&" and "+" in it): the stand-in holds the rejection and the whole observation, and the screen says so. */
    @Test
    public void aRejectedOrderIsReportedAsRejected() throws Exception {
        PedidoModel order = saveOrder("PED-TEST-4", false);
        order.setEstadoautoriza("1");
        // The same yyyy-MM-dd HH:mm:ss form as the other dates, formatted with Locale.ROOT so
        // locale digits cannot change it.
        order.date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(new java.util.Date());
        send(order, "/apph/consultar/pedidos");
        Session.clearStarted();
        HelperApp.openAction("autorizacion", "", home, user, 0, null, "Autorizaciones");
        final PedidosAutorizacion list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> list.pedidos != null && list.pedidos.size() == 1, Session.TIMEOUT_MS));
        Session.row(list.recyclerView, 0).performLongClick();
        assertTrue(Session.runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, Session.TIMEOUT_MS));
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // For an order awaiting authorisation, the second option is the rejection.
        assertEquals("Rechazar Pedido", options.getAdapter().getItem(1).toString());
        Shadows.shadowOf(options).performItemClick(1);
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog observation = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) observation.findViewById(R.id.observacion)).setText("precio vencido & flete + 2 cajas");
        observation.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the screen reports the result", Session.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("El pedido"), Session.TIMEOUT_MS));
        assertEquals("El pedido fue rechazado correctamente.", ShadowToast.getTextOfLatestToast());
        JsonObject held = consult("/apph/consultar/pedidos").get(0).getAsJsonObject();
        // After the rejection the server holds state "3" and the whole observation as
        // estadodetalle.
        assertEquals("3", held.get("estadoautoriza").getAsString());
        assertEquals("precio vencido & flete + 2 cajas", held.get("estadodetalle").getAsString());
        // the rejected order, listed again, shows its observation as the rejection's detail
        final android.app.Dialog first = ShadowDialog.getLatestDialog();
        // Waits for the list to reload with the order's new state before long-pressing again.
        assertTrue(Session.runUntil(() -> list.pedidos.size() == 1 && "3".equals(list.pedidos.get(0).getEstadoautoriza()), Session.TIMEOUT_MS));
        Session.row(list.recyclerView, 0).performLongClick();
        assertTrue(Session.runUntil(() -> ShadowDialog.getLatestDialog() != first
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, Session.TIMEOUT_MS));
        options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A rejected order offers the detail of its rejection where the rejection option used to
        // be.
        assertEquals("Detalle Rechazo", options.getAdapter().getItem(1).toString());
        Shadows.shadowOf(options).performItemClick(1);
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog detail = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The detail dialog puts the observation in the first child of its custom view.
        android.view.ViewGroup custom = detail.findViewById(android.R.id.custom);
        assertEquals("precio vencido & flete + 2 cajas", ((android.widget.TextView) custom.getChildAt(0)).getText().toString());
    }

    /** The preview's authorise dialog, with an observation ("&" and "+" in it): the stand-in holds the whole observation. */
    @Test
    public void thePreviewsAuthoriseDialogSendsTheWholeObservation() throws Exception {
        PedidoModel order = saveOrder("PED-TEST-9", false);
        order.setEstadoautoriza("1");
        send(order, "/apph/consultar/pedidos");
        Session.clearStarted();
        HelperApp.openAction("autorizacion", "", home, user, 0, null, "Autorizaciones");
        final PedidosAutorizacion list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> list.pedidos != null && list.pedidos.size() == 1, Session.TIMEOUT_MS));
        // The preview's answer goes to the order as the server knows it, so its id is taken from
        // the listed record.
        order.id = list.pedidos.get(0).getIdPedido();
        list.openPreview(order);
        final PedidoPreview preview = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));
        android.widget.EditText observation = new android.widget.EditText(preview);
        observation.setText("precio vencido & flete + 2 cajas");
        // The positive button is given no click listener of its own; what it does comes from
        // PedidoAuthorizeDialogListener, attached below as the show listener.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(preview).setView(observation).setPositiveButton("Autorizar", null).create();
        dialog.setOnShowListener(new PedidoAuthorizeDialogListener(preview, dialog, observation, "Autorizar Pedido", 2));
        dialog.show();
        // Idling runs the show listener before the button is clicked.
        ShadowLooper.idleMainLooper();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The preview finishing marks that the answer has arrived, so the server's listing can
        // then be checked.
        assertTrue("the preview closes on the answer", Session.runUntil(preview::isFinishing, Session.TIMEOUT_MS));
        assertEquals("precio vencido & flete + 2 cajas", consult("/apph/consultar/pedidos").get(0).getAsJsonObject().get("estadodetalle").getAsString());
    }

    /**
     * The list opens on the last week (another seller's order of two days before is
     * listed, one of ten days before is not); its client filter ticked in its dialog leaves that
     * client's orders.
     */
    @Test
    public void theClientFilterLeavesTheTickedClientsOrders() throws Exception {
        // The logged-in user's own order, for client C0001.
        send(saveOrder("PED-TEST-5", false), "/apph/consultar/pedidos");
        // Two orders from another seller (idusuario 8) for client C0003, inserted straight into
        // the server, dated 2 and 10 days back; the JSON is URL-encoded as the data parameter.
        for (int daysBefore : new int[]{2, 10})
            Session.serverGet(server[0], "/apph/pedidos/insert?authorization=x&empresa=1&idusuario=8&data=" + java.net.URLEncoder.encode(
                    "{\"empresa\":\"1\",\"date\":\"" + java.time.LocalDate.now().minusDays(daysBefore) + " 10:00:00\",\"cliente\":{\"identificador\":\"C0003\","
                            + "\"name\":\"Supermercado El Sol\"},\"productMinModel\":[{\"identificador\":\"P1002\",\"number\":\"6\"}]}", "UTF-8"));
        Session.clearStarted();
        HelperApp.openAction("autorizacion", "", home, user, 0, null, "Autorizaciones");
        final PedidosAutorizacion list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        // Two are listed: the user's own order and the 2-day-old one; the 10-day-old one falls
        // outside the week.
        assertEquals("the orders of the last week are listed", 2, list.pedidos.size());
        assertSame("the client filter is a button of the floating menu", list.fabs, list.fabFilterCliente.getParent());
        list.fabFilterCliente.performClick();
        ShadowLooper.idleMainLooper();
        dialogs.FilterListDialogFragment clients = (dialogs.FilterListDialogFragment) list.getFragmentManager().findFragmentByTag("Filtros por Clientes");
        int row = clients.items.indexOf("Supermercado El Sol");
        // The dialog lists one name per client of the listed orders: C0001's and C0003's.
        assertTrue(clients.items.toString(), row >= 0 && clients.items.size() == 2);
        Session.row(clients.recyclerView, row).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) clients.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("only the ticked client's order is left", Session.runUntil(() -> list.pedidos.size() == 1, Session.TIMEOUT_MS));
        // getCliente yields the client code, not the name shown in the dialog.
        assertEquals("C0003", list.pedidos.get(0).getCliente());
    }

    /**
     * The list's estado and empresa filters, ticked in their dialogs, leave the orders of
     * that estado and company, as the stand-in lists them for what is sent.
     */
    @Test
    public void theEstadoAndEmpresaFiltersLeaveTheirOrders() throws Exception {
        send(saveOrder("PED-TEST-7", false), "/apph/consultar/pedidos");
        send(saveOrder("PED-TEST-8", false), "/apph/consultar/pedidos");
        Session.clearStarted();
        HelperApp.openAction("autorizacion", "", home, user, 0, null, "Autorizaciones");
        final PedidosAutorizacion list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("both orders are listed", Session.runUntil(() -> list.pedidos != null && list.pedidos.size() == 2, Session.TIMEOUT_MS));
        // Each row gives the dialog's fragment tag, its single expected item and the query
        // parameter it sets.
        String[][] filters = {{"Filtros por Estados", "Recibido", "estado"}, {"Filtros por Empresas", "Distribuidora Demo SA", "empresa"}};
        for (String[] filter : filters) {
            (filter[2].equals("estado") ? list.fabFilterEstado : list.fabFilterEmpresa).performClick();
            ShadowLooper.idleMainLooper();
            dialogs.FilterListDialogFragment dialog = (dialogs.FilterListDialogFragment) list.getFragmentManager().findFragmentByTag(filter[0]);
            assertEquals("[" + filter[1] + "]", dialog.items.toString());
            // Emptying the list makes the wait below see the reload the filter starts, not the two
            // orders already shown.
            list.pedidos.clear();
            Session.row(dialog.recyclerView, 0).findViewById(R.id.chkSelected).performClick();
            ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(filter[2] + ": the orders are listed", Session.runUntil(() -> list.pedidos.size() == 2, Session.TIMEOUT_MS));
            // Taking the text from the parameter to the end of requestParams requires the filter
            // to be its last parameter.
            String sent = list.requestParams.substring(list.requestParams.indexOf("&" + filter[2] + "="));
            // Values are sent in single quotes; the empresa filter sends the company code 1
            // although its dialog shows a name.
            assertEquals(filter[2].equals("estado") ? "&estado='Recibido'" : "&empresa='1'", sent);
            list.fabClearFilters.performClick();
            // Clearing filters removes the parameter and reloads both orders before the next
            // filter is tried.
            assertTrue(Session.runUntil(() -> !list.requestParams.contains("&" + filter[2] + "=") && list.pedidos.size() == 2, Session.TIMEOUT_MS));
            // the address is set before the load's answer: its end comes before the next filter
            Session.loadsEnd();
        }
    }

    @Test
    public void aStockpileOrderLandsWithTheAcopioOrders() throws Exception {
        PedidoModel order = saveOrder("ACO-TEST-1", true);
        // An acopio order is looked for in the acopios listing, and the pedidos listing stays
        // empty.
        JsonObject rec = send(order, "/apph/consultar/acopios");
        assertEquals("C0001", rec.get("cliente").getAsString());
        assertEquals(0, consult("/apph/consultar/pedidos").size());
    }

    /** "consultar pedido acopio" from the client file shows the client's acopio order not yet sent. */
    @Test
    public void consultarPedidoAcopioListsTheClientsStockpileOrder() throws Exception {
        // Syncing fills the local client table that the client lookup below reads.
        Session.startSync(home);
        AppDatabase db = AppDatabase.getInstance(home);
        assertTrue("the clients arrive", Session.runUntil(() -> Session.rows(db, "client") > 0, Session.TIMEOUT_MS));
        // The acopio order is only saved as pending, never sent.
        saveOrder("ACO-TEST-2", true);
        Session.clearStarted();
        // The client is read from the synced local database by code and by the user's company.
        ClienteModel client = ClienteModel.fromCursor(db.queryClient("C0001", user.getPermisos().codigoempresa));
        HelperApp.openAction("consultar pedido acopio", "C0001", home, user, 0, client, "Consultar pedido acopio");
        // openAction opens ClienteLista, which in turn opens MisActividades; each is awaited from
        // its parent.
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        MisActividades acts = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertTrue(acts.acopioMode);
        // The order is listed among the pending rows of the acopio mode.
        assertEquals("the acopio order is listed", 1, Session.pendingRows(acts));
        assertEquals("ACO-TEST-2", ((PedidoModel) acts.items.get(0)).idinterno);
    }
}
