/*
 * Runs the app from login against a StubServer and checks where documents end up. A return sent
 * through ServiceDispatcher reaches the server's returns query. Orders inserted at the server by
 * insertOrder appear in PickingPreparaciones, and the tests cover sorting, date filters, reloads,
 * coming back from a picking screen and paging. One test sorts "mis actividades" by amount. Each
 * test opens its screen with HelperApp.openAction, builds the started activity with Session.open,
 * and polls with Session.runUntil until the list reaches the expected size or TIMEOUT_MS passes.
 */
package jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gartevik.glisergo.PickingPreparaciones;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import helper.HelperApp;
import helper.ServiceDispatcher;
import jobs.Session;
import modelos.ClienteModel;
import modelos.DevolucionesModel;
import modelos.PedidoModel;
import modelos.UsuarioModel;
import servicios.ServiceSendDevolucion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StubServer;

/**
 * From the program's start: a return sent by ServiceSendDevolucion is listed by
 * the stand-in's returns query; an order at the stand-in shows up among the orders to prepare of
 * the "picking" menu action.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * A one-element array so Session.logIn can hand back the server it starts; insertOrder and
     * every query read server[0].
     */
    private final StubServer[] server = new StubServer[1];
    private Activity home;
    private UsuarioModel user;

    @Before
    public void logIn() throws Exception {
        Session.freshDevice();
        home = Session.logIn(server);
        user = new HelperApp<UsuarioModel>(home).getSavedUser();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    private ClienteModel client() {
        ClienteModel client = new ClienteModel();
        client.setIdentificador("C0001");
        client.setName("Almacén Don Pepe");
        return client;
    }

    @Test
    public void aReturnSentByTheServiceIsListedByTheReturnsQuery() throws Exception {
        DevolucionesModel devolucion = new DevolucionesModel();
        devolucion.setClienteModel(client());
        devolucion.setUsuarioModel(user);
        devolucion.setIdInterno("DEV-TEST-1");
        devolucion.setEmpresa(user.getPermisos().codigoempresa);
        // The dispatcher only asks for the service to start and Robolectric does not run it by
        // itself. So the test takes the started intent, checks it names ServiceSendDevolucion, and
        // then creates the service and delivers the command itself (flags 0, start id 1).
        new ServiceDispatcher(home).sendDevolucion(devolucion, "Enviar", new Gson().toJson(devolucion));
        Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(ServiceSendDevolucion.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ServiceSendDevolucion.class, started).create().startCommand(0, 1);

        // Polls the returns query for client C0001 until an entry with idinterno DEV-TEST-1
        // appears, because the service sends in the background. Each poll parses the whole
        // response again.
        assertTrue("the stand-in lists the return", Session.runUntil(() -> {
            for (JsonElement rec : JsonParser.parseString(Session.serverGet(server[0], "/apph/consultar/devoluciones?cliente=C0001"))
                    .getAsJsonObject().getAsJsonArray("devoluciones"))
                if ("DEV-TEST-1".equals(rec.getAsJsonObject().get("idinterno").getAsString())) return true;
            return false;
        }, Session.TIMEOUT_MS));
    }

    @Test
    public void anOrderAtTheServerIsListedToPrepareByPicking() throws Exception {
        PedidoModel order = new PedidoModel();
        order.cliente = client();
        order.usuario = user;
        order.idinterno = "PED-PICK-1";
        order.setEmpresa(user.getPermisos().codigoempresa);
        // "1" is the accepted answer; the order goes to "pedidos" under the "Generar Pedido"
        // action.
        assertEquals("1", HelperApp.sendDocument(home, "pedidos", "Generar Pedido", order, "Enviar", user.getIdUsuario()));

        // Clearing the started intents first makes waitForStarted return the activity that
        // "picking" opens, not one started earlier.
        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> list.pickings != null && list.pickings.size() == 1, Session.TIMEOUT_MS));
        assertEquals(1, list.adapter.getItemCount());
    }

    /** "Ordenar por comprobante" of "picking" lists the orders by their comprobante, not their dates, and a second press reverses it. */
    @Test
    public void theOrdersToPrepareSortedByComprobanteComeInItsOrderAndReverseOnASecondPress() throws Exception {
        // three orders whose comprobantes' order is not their dates' (09:00, 10:00, 08:00)
        java.util.List<String> titles = new java.util.ArrayList<>();
        // Inserts orders dated today at 09:00, 10:00 and 08:00. Their titles are built from the
        // "numero" in each insert answer, so the titles follow insertion order rather than date
        // order.
        for (String hour : new String[]{"09", "10", "08"})
            titles.add("pedido " + JsonParser.parseString(insertOrder(java.time.LocalDate.now() + " " + hour + ":00:00"))
                    .getAsJsonObject().get("numero").getAsString());
        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> list.pickings != null && list.pickings.size() == 3, Session.TIMEOUT_MS));
        // the first press asks for the comprobantes from the last, the second from the first
        java.util.Collections.reverse(titles);
        Session.sortTwice(list, list.sortVoucherButton, titles, () -> list.pickings.stream().map(p -> p.titulo).collect(java.util.stream.Collectors.toList()));
    }

    /** "Filtrar por fecha" of "picking", "Esta semana", lists this week's order of the last 30 days'; its "QUITAR FILTRO" lists every order; "Personalizado" those of the range picked. */
    @Test
    public void theOrdersToPrepareFilteredByThisWeekThenUnfilteredThenByAPickedRange() throws Exception {
        // Orders from today, 10 days ago and 45 days ago.
        for (int daysAgo : new int[]{0, 10, 45})
            insertOrder(java.time.LocalDate.now().minusDays(daysAgo) + " 09:00:00");
        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // Only 2 of the 3 appear at first, because the 45-day-old order falls outside the last 30
        // days.
        assertTrue(Session.runUntil(() -> list.pickings != null && list.pickings.size() == 2, Session.TIMEOUT_MS));
        // The first pass picks dialog item 1 and expects 1 row, only today's order. The second
        // pass taps the neutral button and expects all 3. Each pass reopens the filter menu and
        // the date dialog.
        for (int press = 0; press < 2; press++) {
            Shadows.shadowOf(list).clickMenuItem(com.gartevik.glisergo.R.id.action_filtro);
            list.dateFilterButton.performClick();
            android.app.AlertDialog dates = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            if (press == 0) Shadows.shadowOf(dates).clickOnItem(1); // "Esta semana"
            else dates.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick(); // "QUITAR FILTRO"
            final int rows = press == 0 ? 1 : 3;
            assertTrue(list.pickings.size() + " listed", Session.runUntil(() -> list.pickings.size() == rows, Session.TIMEOUT_MS));
        }
        // "Personalizado", its start picked 12 days back (to today): the orders of today and 10 days ago
        Shadows.shadowOf(list).clickMenuItem(com.gartevik.glisergo.R.id.action_filtro);
        list.dateFilterButton.performClick();
        // Item 4 opens the range dialog as a fragment. Idling the main looper lets that fragment
        // be added before it is looked up under the tag "".
        Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        dialogs.FilterDialog2 range = (dialogs.FilterDialog2) list.getFragmentManager().findFragmentByTag("");
        range.startDateView.performClick();
        java.time.LocalDate from = java.time.LocalDate.now().minusDays(12);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so March's getMonthValue of 3 becomes 2.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ((androidx.appcompat.app.AlertDialog) range.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The range from 12 days back to today covers the orders at 0 and 10 days, but not the one
        // at 45: 2 rows.
        assertTrue(list.pickings.size() + " listed", Session.runUntil(() -> list.pickings.size() == 2, Session.TIMEOUT_MS));
    }

    /** "Filtrar por fecha" of "picking", "Personalizado", then "CANCELAR": every order is listed, from the first page, with no filter active. */
    @Test
    public void theOrdersToPrepareWithTheDateRangeCancelledAreAllListed() throws Exception {
        for (int daysAgo : new int[]{0, 45})
            insertOrder(java.time.LocalDate.now().minusDays(daysAgo) + " 09:00:00");
        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // Only today's order shows at first; the 45-day-old one falls outside the default window.
        assertTrue(Session.runUntil(() -> list.pickings != null && list.pickings.size() == 1, Session.TIMEOUT_MS));
        Shadows.shadowOf(list).clickMenuItem(com.gartevik.glisergo.R.id.action_filtro);
        list.dateFilterButton.performClick();
        Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        dialogs.FilterDialog2 range = (dialogs.FilterDialog2) list.getFragmentManager().findFragmentByTag("");
        ((androidx.appcompat.app.AlertDialog) range.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the cancel, both orders must be listed and no filter key may remain active.
        assertTrue(list.pickings.size() + " listed", Session.runUntil(() -> list.pickings.size() == 2, Session.TIMEOUT_MS));
        assertEquals("[]", list.activeFilterKeys.toString());
    }

    /** A "devoluciones pendientes" notice reaching "picking" while it shows reloads its orders to prepare: an order added since is listed. */
    @Test
    public void aPendingNoticeReloadsTheOrdersToPrepare() throws Exception {
        insertOrder(java.time.LocalDate.now() + " 09:00:00");
        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> list.pickings != null && list.pickings.size() == 1, Session.TIMEOUT_MS));
        // This order is added at the server after the list has loaded, so only a fresh fetch can
        // show it.
        insertOrder(java.time.LocalDate.now() + " 09:00:00");
        // The broadcast is sent on the list's own context, with the action the screen reloads on.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent("devoluciones pendientes"));
        assertTrue(list.pickings.size() + " listed", Session.runUntil(() -> list.pickings.size() == 2, Session.TIMEOUT_MS));
        assertEquals(2, list.adapter.getItemCount());
    }

    /** Back from an order's picking screen, "picking" lists its orders to prepare again from the first page: an order added since is listed too. */
    @Test
    public void backFromThePickingScreenTheOrdersToPrepareAreListedFromTheFirstPage() throws Exception {
        insertOrder(java.time.LocalDate.now() + " 09:00:00");
        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> list.pickings != null && list.pickings.size() == 1, Session.TIMEOUT_MS));
        // Tapping the first row starts that order's picking screen, and waitForStarted on list
        // returns its intent.
        Session.row(list.recyclerView, 0).performClick();
        Intent picking = Session.waitForStarted(list, Session.TIMEOUT_MS);
        insertOrder(java.time.LocalDate.now() + " 09:00:00");
        // Delivers RESULT_OK as if the picking screen had closed. The order inserted just before
        // it shows up only if the list is fetched again from the first page.
        Shadows.shadowOf(list).receiveResult(picking, Activity.RESULT_OK, new Intent());
        assertTrue(list.pickings.size() + " listed", Session.runUntil(() -> list.pickings.size() == 2, Session.TIMEOUT_MS));
    }

    /** Scrolled to its end, "picking" with 25 orders to prepare adds the second page's 5 once: 25 rows. */
    @Test
    public void theOrdersToPrepareScrolledToTheEndAddTheNextPageOnce() throws Exception {
        for (int i = 0; i < 25; i++)
            insertOrder(java.time.LocalDate.now() + " 09:00:00");
        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The first page holds 20 of the 25 orders.
        assertTrue(Session.runUntil(() -> list.pickings != null && list.pickings.size() == 20, Session.TIMEOUT_MS));
        // Scrolling to the 20th row, index 19, reaches the list's end and asks for the next page.
        list.recyclerView.scrollToPosition(19);
        assertTrue(list.pickings.size() + " listed", Session.runUntil(() -> list.pickings.size() >= 25, Session.TIMEOUT_MS));
        // Waiting for at least 25 and then checking exactly 25 catches a second page being added
        // twice, which would give 30 rows.
        assertEquals(25, list.pickings.size());
        assertEquals(25, list.adapter.getItemCount());
    }

    /** Posts to the stand-in an order of C0001 dated as given (yyyy-MM-dd HH:mm:ss): its answer. */
    private String insertOrder(String date) throws Exception {
        // URL-encodes a JSON order for empresa "1" and client C0001 with the given date into the
        // data parameter. It returns the server's answer, which the sort test parses for "numero".
        return Session.serverGet(server[0], "/apph/pedidos/insert?authorization=x&empresa=1&data=" + java.net.URLEncoder.encode("{\"empresa\":\"1\",\"date\":\""
                + date + "\",\"cliente\":{\"identificador\":\"C0001\",\"name\":\"Almacén Don Pepe\"}}", "UTF-8"));
    }

    /** "Ordenar por importe" of "mis actividades" lists an order and an expense (its monto as the form gives it, 1.250,00) by amount, and a second press in reverse. */
    @Test
    public void myActivitiesSortedByAmountComeByAmountWithAnExpenseAmongThem() throws Exception {
        // Inserts an order with totalCost 999, the smaller of the two amounts.
        Session.serverGet(server[0], "/apph/pedidos/insert?authorization=x&empresa=1&data=" + java.net.URLEncoder.encode("{\"empresa\":\"1\",\"totalCost\":\"999\",\"date\":\""
                + java.time.LocalDate.now() + " 09:00:00\",\"cliente\":{\"identificador\":\"C0001\",\"name\":\"Almacén Don Pepe\"}}", "UTF-8"));
        modelos.ExpenseModel gasto = new modelos.ExpenseModel();
        gasto.usuario = user;
        gasto.setEmpresa(user.getPermisos().codigoempresa);
        // formatAmount turns 1250.0 into the form's text "1.250,00", which the expenses query is
        // later searched for.
        gasto.monto = HelperApp.formatAmount(home, 1250.0);
        gasto.date = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        // Swaps LocalDate's dashes for slashes and adds 08:00 as the expense's own date.
        gasto.fechaGasto = java.time.LocalDate.now().toString().replace('-', '/') + " 08:00";
        HelperApp.sendExpense(gasto, home, "Enviar", false);
        // Waits until the server lists the expense, so "mis actividades" finds both items when it
        // loads.
        assertTrue(Session.runUntil(() -> Session.serverGet(server[0], "/apph/consultar/gasto?authorization=x").contains("1.250,00"), Session.TIMEOUT_MS));
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        final com.gartevik.glisergo.MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("both are listed", Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 2, Session.TIMEOUT_MS));
        // The ascending amounts: the order's 999 before the expense's 1250, read back from each
        // row with getImporte.
        java.util.List<Double> amounts = new java.util.ArrayList<>(java.util.Arrays.asList(999.0, 1250.0));
        Session.sortTwice(mine, mine.fabSortByTotal, amounts, () -> ((java.util.List<?>) mine.adapter.items).stream()
                .map(a -> ((modelos.ActividadApiModel) a).getImporte()).collect(java.util.stream.Collectors.toList()));
    }
}
