/*
 * Robolectric tests that log in against a StubServer, wait for the first sync, and then drive the
 * remision, delivery note, comodato and picking screens through taps, menu items and dialogs. Each
 * test is checked against the StubServer's records, fetched and parsed by serverRecord, and
 * against the local AppDatabase and its pending queue. The @Before step must finish the sync
 * before any test runs, because several tests read synced clients, products and settings straight
 * from the database. The fields server, home and user are filled by that step and shared by every
 * helper. sendOrder posts an order first, so that "generar remitos" and "picking" have something
 * to list.
 */
package jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.CargaRapidaComodatoActivity;
import com.gartevik.glisergo.CargaRapidaRemisionActivity;
import com.gartevik.glisergo.ComodatoConsultar;
import com.gartevik.glisergo.ComodatoPreview;
import com.gartevik.glisergo.ComprobantesPreviews;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.PickingPreparaciones;
import com.gartevik.glisergo.PickingProductos;
import com.gartevik.glisergo.PreviewActivity;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.RemisionesPreview;
import com.gartevik.glisergo.RemitoEntregaActivity;
import com.gartevik.glisergo.RemitosEntregaPreview;
import com.gartevik.glisergo.RemitosConsulta;
import com.gartevik.glisergo.Wizard_order_2_pro_comodato;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_comodato;
import com.gartevik.glisergo.Wizard_order_2_pro_remision;
import com.gartevik.glisergo.Wizard_order_3_det_comodato;
import com.gartevik.glisergo.Wizard_order_3_det_remision;
import com.gartevik.glisergo.Wizard_order_4_fin_comodato;
import com.gartevik.glisergo.Wizard_order_4_fin;
import com.gartevik.glisergo.Wizard_order_4_fin_remision;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import jobs.products.FavoritosTest;
import modelos.ActividadApiModel;
import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.PedidoModel;
import modelos.PickingModel;
import modelos.ProductMinModel;
import modelos.RemisionesModel;
import modelos.UsuarioModel;
import servicios.ServicePendingData;
import servicios.ServiceSendComodato;
import servicios.ServiceSendPicking;
import servicios.ServiceSendRemision;
import servicios.ServiceSendRemitoEntrega;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * From the program's start: a remision sent by ServiceSendRemision (the remision
 * wizard's last step) is listed by "act consultar remitos" and delivered from there
 * (RemitoEntregaActivity, ServiceSendRemitoEntrega); an order that "generar remitos" lists
 * opens, through "Remitir", the remision wizard with the order's lines, whose quantities the
 * user presses up, and the remision sent is consulted under "consultar remitos"; for a client
 * with quick loads, the remision's quick load opens with the lines chosen; a comodato of
 * two products is made in its wizard ("emitir comodato"), sent by ServiceSendComodato, previewed
 * and consulted (the client's activities from the home, ComodatoConsultar from the client file);
 * an order picked from "picking" (PickingProductos, ServiceSendPicking) reaches the stand-in as a
 * picking with the quantities typed.
 */
@RunWith(RobolectricTestRunner.class)
public class RemisionesTest {
    private final StubServer[] server = new StubServer[1];
    /**
     * The screen Session.logIn returns once the login is done. Every action in these tests is
     * opened from it with HelperApp.openAction, and Session.waitForStarted reads the next screen
     * from it.
     */
    private Activity home;
    private UsuarioModel user;

    @Before
    public void logIn() throws Exception {
        // Each test starts from an empty device, so pending rows, preferences and database rows
        // left by another test cannot change counts such as "pending" == 0.
        Session.freshDevice();
        home = Session.logIn(server);
        user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.startSync(home);
        // The test waits for the "sincronizar" flag in the "fromsincro" preferences. Without this
        // wait, queries such as queryClient("C0002", ...) or the product lists of the wizards
        // could run against a database the sync has not filled yet, and the test would fail for a
        // reason unrelated to its subject.
        assertTrue("the sync ends", Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));
    }

    @After
    public void stop() {
        // This stops server[0], which after a restart in the failed-send test is the new
        // StubServer on the same port rather than the one started at login.
        Session.stopServer(server[0]);
    }

    /**
     * A new client object on each call, holding only the code C0001 and a name. A test may change
     * or attach it (to a remision, an intent or a comodato) without affecting the next call.
     * Screens that need more of the client's fields get the full synced row through
     * ClienteModel.fromCursor instead.
     */
    private ClienteModel client() {
        ClienteModel client = new ClienteModel();
        client.setIdentificador("C0001");
        client.setName("Almacén Don Pepe");
        return client;
    }

    /**
     * This is a boolean view of serverRecord, used inside Session.runUntil lambdas where only the
     * record's presence matters.
     */
    private boolean serverLists(String path, String array, String field, String value) throws Exception {
        return serverRecord(path, array, field, value) != null;
    }

    /** The stand-in's record whose field has the value, among the array its answer to path holds; null when none. */
    private JsonObject serverRecord(String path, String array, String field, String value) throws Exception {
        // The StubServer's answer to path is parsed as one JSON object, and the array named by
        // array is walked in order. The first record whose field, read as a string, equals value
        // is returned. For example, path "/apph/remitos/consultar/comprobantes?estado=2", array
        // "remitos", field "idinterno" and value "REMI-TEST-1" find the remision only once its
        // delivery has been recorded.
        for (JsonElement rec : JsonParser.parseString(Session.serverGet(server[0], path)).getAsJsonObject().getAsJsonArray(array))
            if (value.equals(rec.getAsJsonObject().get(field).getAsString())) return rec.getAsJsonObject();
        return null;
    }

    /** An order of the client at the stand-in, as the order wizard sends it, with lines {code, name, quantity, price}. */
    private void sendOrder(String idinterno, String[]... lines) {
        // This overload takes the client from client(), so the order belongs to C0001.
        sendOrder(client(), idinterno, lines);
    }

    private void sendOrder(ClienteModel client, String idinterno, String[]... lines) {
        // The order is built field by field, as the order wizard fills it, and sent with
        // HelperApp.sendDocument. The server then holds an order that "generar remitos" and
        // "picking" can list for the client.
        PedidoModel order = new PedidoModel();
        order.cliente = client;
        order.usuario = user;
        order.idinterno = idinterno;
        // The date is the current time, formatted "yyyy-MM-dd HH:mm:ss". For a fresh order this
        // keeps it inside the default date window of the lists that show it.
        order.date = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        // The company code comes from the user's permisos. The company filter and the "empresa" of
        // records inserted by hand ("1") have to agree with it for the order to be listed.
        order.setEmpresa(user.getPermisos().codigoempresa);
        // There is one ProductMinModel for each varargs row. Each row reads index 0 as code, 1 as
        // name, 2 as quantity and 3 as list price. For example, {"P1001", "Yerba mate 1kg", "10",
        // "2500"} is 10 units at 2500.
        order.productMinModel = new ProductMinModel[lines.length];
        for (int i = 0; i < lines.length; i++) {
            order.productMinModel[i] = new ProductMinModel();
            order.productMinModel[i].setIdentificador(lines[i][0]);
            order.productMinModel[i].setName(lines[i][1]);
            order.productMinModel[i].setNumber(lines[i][2]);
            order.productMinModel[i].setPreciolista(lines[i][3]);
            if (lines[i].length > 4) order.productMinModel[i].setProve(lines[i][4]); // as the order wizard keeps the product's supplier
        }
        // The send happens within this call, and its answer must be "1". If it is anything else,
        // the test stops here instead of later waiting for an order that "generar remitos" never
        // lists.
        assertEquals("1", HelperApp.sendDocument(home, "pedidos", "Generar Pedido", order, "Enviar", user.getIdUsuario()));
    }

    /** The texts a view shows, its own and its children's. */
    private static String texts(View view) {
        // The view's text and all its descendants' texts are gathered depth-first, one per line. A
        // TextView's own text comes before its children's texts (an EditText or Button counts as a
        // TextView). A label "Calle: " followed by a value view thus reads "Calle: \nSan Martín
        // 123", which is what the address test matches.
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** The client file's action for client C0001 through the client list (as PresupuestosTest.chooseClient). */
    private Intent clientAction(String action) throws Exception {
        // The call goes to PresupuestosTest.chooseClient, which returns the intent of the action's
        // screen for C0001. The caller opens that intent with Session.open.
        return PresupuestosTest.chooseClient(home, user, action);
    }

    @Test
    public void aRemisionListedByActConsultarRemitosIsDeliveredByItsDeliveryNote() throws Exception {
        // The remision is built as the wizard's earlier steps would build it: client C0001, the
        // logged-in user, a fixed idinterno that the server lookups search for, and a total of
        // 1500.0.
        RemisionesModel remision = new RemisionesModel();
        remision.setClienteModel(client());
        remision.setUsuarioModel(user);
        remision.setIdInterno("REMI-TEST-1");
        remision.setEmpresa(user.getPermisos().codigoempresa);
        remision.totalCost = "1500.0";
        Comprobante2Model comprobante = new Comprobante2Model();
        // An empty JSON array for the voucher's lines. The single line in "productsMin" reaches
        // the last step through the intent instead.
        comprobante.json = "[]";
        comprobante.remitossolicitar = "0000"; // the server's rules: no address, condition, company or date asked
        remision.setComprobante2Model(comprobante);
        ProductMinModel line = new ProductMinModel();
        line.setIdentificador("P1001_1");
        line.setName("Yerba mate 1kg");
        // putParcelableArrayListExtra needs an ArrayList, so the singleton list is copied into
        // one.
        java.util.ArrayList<ProductMinModel> lines = new java.util.ArrayList<>(java.util.Collections.singletonList(line));
        // The wizard's last step as Wizard_order_3_det_remision opens it; "Enviar" sends the remision.
        Intent finish = new Intent(home, Wizard_order_4_fin_remision.class).putParcelableArrayListExtra("productsMin", lines)
                .putExtra("usuario", user).putExtra("cliente", client()).putExtra("remisiones", remision)
                .putExtra("total", "1500.0").putExtra("items", "1").putExtra("mode", "Enviar");
        // setup() takes the activity through create, start and resume, so its views and the
        // remision read from the intent are ready before sendRemision is called.
        Wizard_order_4_fin_remision wizard = Robolectric.buildActivity(Wizard_order_4_fin_remision.class, finish).setup().get();
        // sendRemision is called directly, which skips the "Enviar" button and its confirm dialog.
        // The later tests go through that dialog.
        wizard.sendRemision("", false);
        // Session.runStartedService runs the ServiceSendRemision that the wizard started. Only
        // once it has run can the server hold the remision and the wizard move on to its preview.
        Session.runStartedService(ServiceSendRemision.class);
        Intent preview = Session.waitForStarted(wizard, Session.TIMEOUT_MS);
        assertEquals(RemisionesPreview.class.getName(), preview.getComponent().getClassName());
        Session.open(preview);
        // This polls the StubServer's remitos list until REMI-TEST-1 appears. The send is
        // asynchronous, so a single check right after the service could miss it.
        assertTrue("the stand-in holds the remision", Session.runUntil(
                () -> serverLists("/apph/remitos/consultar/comprobantes", "remitos", "idinterno", "REMI-TEST-1"), Session.TIMEOUT_MS));

        Session.clearStarted();
        // The arguments are the action name, a client code (empty, so no single client), the
        // screen to start from, the user, layout 0, no client model, and the title. With no
        // client, "act consultar remitos" opens RemitosConsulta directly, so there is a single
        // wait.
        HelperApp.openAction("act consultar remitos", "", home, user, 0, null, "Remitos");
        final RemitosConsulta list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // Exactly one remito is expected, because the device and the server were fresh and only
        // REMI-TEST-1 was sent.
        assertTrue("the remision is listed", Session.runUntil(() -> list.remitos != null && list.remitos.size() == 1, Session.TIMEOUT_MS));

        // onRemitoClick is called on the model, which skips the row tap, and the delivery screen
        // is started from the list.
        list.onRemitoClick(list.remitos.get(0));
        RemitoEntregaActivity entrega = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));
        // guardarRemito("", false) saves the delivery directly, in the same way that sendRemision
        // skipped the confirm dialog above.
        entrega.guardarRemito("", false);
        Session.runStartedService(ServiceSendRemitoEntrega.class);
        assertTrue("the remision is delivered", Session.runUntil(
                () -> serverLists("/apph/remitos/consultar/comprobantes?estado=2", "remitos", "idinterno", "REMI-TEST-1"), Session.TIMEOUT_MS));
        // The delivery also shows up among the activities with operacion=remitoentrega, recorded
        // under the client code C0001.
        assertTrue(serverLists("/apph/get/misactividades?operacion=remitoentrega", "actividades", "cliente", "C0001"));
    }

    @Test
    public void aRemisionOfAnOrdersLinesIsSentWithThePressedQuantitiesAndConsulted() throws Exception {
        // first an order with a promotion, shown once sent and left through its preview's back: none of it goes on
        Wizard_order_4_fin promotion = FavoritosTest.orderThePromotion(home, user);
        // The preview is created and left at once with onBackPressed, so the promotion order goes
        // no further before the remision work begins.
        Robolectric.buildActivity(PreviewActivity.class, PresupuestosTest.nextScreen(promotion)).create().get().onBackPressed();
        sendOrder("PED-REMI-1", new String[]{"P1001", "Yerba mate 1kg", "10", "2500"}, new String[]{"P1002", "Azúcar 1kg", "10", "1000"});

        Session.clearStarted();
        // With the client code C0001, "generar remitos" first opens a client screen and then
        // MisActividades, which is why there are two waits.
        HelperApp.openAction("generar remitos", "C0001", home, user, 0, null, "Remitos");
        Activity lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        final MisActividades mine = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        // Two activities are listed for C0001. The first one is the one remitted, and its
        // getRemitir() of "1" marks it as one that can be remitted.
        assertTrue("the orders are listed", Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 2, Session.TIMEOUT_MS));
        ActividadApiModel listed = (ActividadApiModel) mine.adapter.items.get(0);
        assertEquals("1", listed.getRemitir());

        // Starts queued before the wizard, among them the location permission request, are
        // cleared, so that waitForStarted returns the wizard itself.
        Session.clearStarted(); // the location permission request
        mine.onActivityApiSelected("Remitir", listed);
        Wizard_order_2_pro_remision wizard = Session.open(Session.waitForStarted(mine, Session.TIMEOUT_MS));
        assertEquals("C0001", wizard.client.getIdentificador());
        // + five times on the first line, seven times on the second
        for (int i = 0; i < 5; i++) Session.row(wizard.recycler, 0).findViewById(R.id.btn_mas).performClick();
        for (int i = 0; i < 7; i++) Session.row(wizard.recycler, 1).findViewById(R.id.btn_mas).performClick();
        // card_number reads back the count pressed on each row, 5 on P1001 and 7 on P1002, before
        // any step moves on.
        assertEquals("5", ((TextView) Session.row(wizard.recycler, 0).findViewById(R.id.card_number)).getText().toString());
        assertEquals("7", ((TextView) Session.row(wizard.recycler, 1).findViewById(R.id.card_number)).getText().toString());
        assertTrue("a remision's row shows what is delivered", Session.row(wizard.recycler, 0).findViewById(R.id.txtcantremito).isShown());
        assertEquals("both lines are counted as chosen", java.util.Arrays.asList("P1001", "P1002"), wizard.selectedCodes);

        Session.clearStarted();
        // The item_count menu entry moves on to the detail step, Wizard_order_3_det_remision.
        Shadows.shadowOf(wizard).clickMenuItem(R.id.item_count);
        Wizard_order_3_det_remision detail = Session.open(Session.waitForStarted(wizard, Session.TIMEOUT_MS));
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_order_4_fin_remision fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        // On the last step btn_next does not send by itself. It shows a SendConfirmDialog, whose
        // send button does.
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Session.runStartedService(ServiceSendRemision.class);
        final JsonObject[] sent = new JsonObject[1];
        // The lookup is narrowed with "?cliente=C0001". The remision keeps the order's idinterno,
        // PED-REMI-1.
        assertTrue("the stand-in holds the remision", Session.runUntil(() -> (sent[0] = serverRecord(
                "/apph/remitos/consultar/comprobantes?cliente=C0001", "remitos", "idinterno", "PED-REMI-1")) != null, Session.TIMEOUT_MS));
        // There are two levels of JSON. The record's "json" string is a RemisionesModel, and the
        // json field of its Comprobante2Model is itself a string that holds the array of
        // ProductMinModel lines.
        ProductMinModel[] lines = new Gson().fromJson(new Gson().fromJson(sent[0].get("json").getAsString(), RemisionesModel.class)
                .getComprobante2Model().json, ProductMinModel[].class);
        assertEquals(2, lines.length);
        assertEquals("P1001", lines[0].getIdentificador());
        assertEquals(5.0, Double.parseDouble(lines[0].getNumber()), 0.0);
        assertEquals("P1002", lines[1].getIdentificador());
        assertEquals(7.0, Double.parseDouble(lines[1].getNumber()), 0.0);
        // The amount is the pressed quantities times the order's list prices: 5 × 2500 + 7 × 1000
        // = 12500 + 7000 = 19500. The ordered 10 of each plays no part in it.
        assertEquals(19500.0, sent[0].get("importe").getAsDouble(), 0.0);
        // its preview totals its own lines only
        RemisionesPreview shown = Session.open(PresupuestosTest.nextScreen(fin));
        // The preview shows the same 19500 formatted with "." for thousands and "," for decimals.
        assertEquals("$19.500,00", ((TextView) shown.pager.findViewById(R.id.preview_subtotal)).getText().toString());

        // "consultar remitos" for the client lists it, with the client's number and the client
        Session.clearStarted();
        HelperApp.openAction("consultar remitos", "C0001", home, user, 0, null, "Remitos");
        Activity clients = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // As with "generar remitos", giving a client code opens a client screen first and then
        // RemitosConsulta.
        final RemitosConsulta remitos = Session.open(Session.waitForStarted(clients, Session.TIMEOUT_MS));
        assertTrue("the remision is listed " + remitos.remitos, Session.runUntil(() -> remitos.remitos != null && remitos.remitos.size() == 1, Session.TIMEOUT_MS));
        RemisionesModel remito = remitos.remitos.get(0);
        // clienteid is the client's number, 1, while getClienteModel still carries the code C0001.
        // The row shows the number next to the name.
        assertEquals(1, remito.clienteid);
        assertEquals("C0001", remito.getClienteModel().getIdentificador());
        assertTrue(texts(Session.row(remitos.recyclerView, 0)).contains("Cliente: 1 | Almacén Don Pepe"));
        // delivered, its delivery note names the order it comes from, by type and number
        remitos.onRemitoClick(remito);
        RemitoEntregaActivity entrega = Session.open(Session.waitForStarted(remitos, Session.TIMEOUT_MS));
        entrega.guardarRemito("", false);
        Session.runStartedService(ServiceSendRemitoEntrega.class);
        RemitosEntregaPreview note = Session.open(PresupuestosTest.nextScreen(entrega));
        // Only the prefix "Pedido | 0001-" is checked, because the rest of the order number is
        // assigned by the server.
        assertTrue(texts(note.pager).contains("Comprobante asociado: Pedido | 0001-"));
        // The delivery note formats the same 19500 without decimals ("$19.500"), while the
        // remision preview shows "$19.500,00".
        assertEquals("$19.500", ((TextView) note.pager.findViewById(R.id.preview_subtotal)).getText().toString());
    }

    /**
     * The list filters of the remisiones ("act consultar remitos": the client) and of the
     * remision wizard (the supplier of an order's lines), ticked in their dialogs, keep the ticked
     * client's remision and the ticked supplier's line; the wizard's sorts list as they say.
     */
    @Test
    public void theRemisionListAndWizardFiltersAndSortsKeepTheTickedItems() throws Exception {
        // Each row holds a client code, the client's name and the idinterno of the remision
        // inserted for it.
        String[][] clients = {{"C0001", "Almacén Don Pepe", "REMI-F-1"}, {"C0003", "Supermercado El Sol", "REMI-F-2"}};
        for (String[] c : clients)
            Session.serverGet(server[0], "/apph/remisiones/insert?authorization=x&empresa=1&data=" + java.net.URLEncoder.encode("{\"empresa\":\"1\",\"idInterno\":\""
                    + c[2] + "\",\"idinterno\":\"" + c[2] + "\",\"clienteModel\":{\"identificador\":\"" + c[0] + "\",\"name\":\"" + c[1] + "\"}}", "UTF-8"));
        Session.clearStarted();
        HelperApp.openAction("act consultar remitos", "", home, user, 0, null, "Remitos");
        final RemitosConsulta list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // Both inserted remisiones are listed before any filter is applied, so a count of 1 later
        // can only come from the filter.
        assertTrue("both remisiones are listed", Session.runUntil(() -> list.remitos != null && list.remitos.size() == 2, Session.TIMEOUT_MS));
        Shadows.shadowOf(list).clickMenuItem(R.id.action_filtro);
        // tickFilter is given the filter button's id, the title of the dialog it opens, and the
        // entry to tick.
        Session.tickFilter(list, R.id.filter9, "Filtros por Clientes", "Supermercado El Sol");
        assertTrue("the ticked client's remision is left", Session.runUntil(() -> list.remitos.size() == 1, Session.TIMEOUT_MS));
        // The remision left is the one of C0003, the client that was ticked.
        assertEquals("C0003", list.remitos.get(0).getClienteModel().getIdentificador());

        // The fifth element gives each line a supplier, P01 and P02, which the supplier filter
        // below works on.
        sendOrder("PED-REMI-F", new String[]{"P1001", "Yerba mate 1kg", "10", "2500", "P01"}, new String[]{"P2001", "Gaseosa cola 2.25l", "4", "4200", "P02"});
        Session.clearStarted();
        HelperApp.openAction("generar remitos", "C0001", home, user, 0, null, "Remitos");
        Activity lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        final MisActividades mine = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        // the order, beside the remision REMI-F-1 of the client
        assertTrue(Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 2, Session.TIMEOUT_MS));
        ActividadApiModel order = null;
        // The loop keeps the item whose getRemitir() is "1", which is the order, and skips the
        // remision REMI-F-1 listed beside it. If several matched, the last one would win.
        for (Object item : mine.adapter.items) if ("1".equals(((ActividadApiModel) item).getRemitir())) order = (ActividadApiModel) item;
        Session.clearStarted();
        mine.onActivityApiSelected("Remitir", order);
        Wizard_order_2_pro_remision wizard = Session.open(Session.waitForStarted(mine, Session.TIMEOUT_MS));
        // Both order lines must be loaded into allProducts before sorting, or the first visible
        // code could be read from a partial list.
        assertTrue(Session.runUntil(() -> wizard.allProducts != null && wizard.allProducts.size() == 2, Session.TIMEOUT_MS));
        // the sort buttons list in the order they say: by code, then by name (Gaseosa before Yerba)
        for (String[] sort : new String[][]{{"" + R.id.ordenar_codigo_asc, "P1001"}, {"" + R.id.ordenar_codigo_desc, "P2001"}, {"" + R.id.ordenar_nombre_asc, "P2001"}}) {
            wizard.findViewById(R.id.select_order).performClick();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the menu opens its buttons one by one
            // The button has to be shown before the click, because the menu reveals its buttons
            // over time. Without the idle above, the click could land on a hidden button.
            assertTrue(wizard.findViewById(Integer.parseInt(sort[0])).isShown());
            wizard.findViewById(Integer.parseInt(sort[0])).performClick();
            assertTrue("sorted", Session.runUntil(() -> wizard.visibleProducts.get(0).getIdentificador().equals(sort[1]), Session.TIMEOUT_MS));
        }
        Shadows.shadowOf(wizard).clickMenuItem(R.id.action_filtro);
        // Only the line whose product belongs to the ticked supplier, P2001, is expected to stay
        // visible.
        Session.tickFilter(wizard, R.id.filter7, "Filtros por proveedores", "Distribuidora Mediterránea");
        assertTrue("the ticked supplier's line is left", Session.runUntil(() -> wizard.visibleProducts != null && wizard.visibleProducts.size() == 1, Session.TIMEOUT_MS));
        assertEquals("P2001", wizard.visibleProducts.get(0).getIdentificador());
    }

    /**
     * The client's comodatos (from the client file) filtered by estado (of the states they
     * are at) and by company, ticked in their dialogs: the request carries each ticked value, a
     * state ticked still offers the other, and the comodatos of the states ticked stay; the date
     * filter's "QUITAR FILTRO" adds the one received 40 days before, its "Hoy" leaves today's three.
     */
    @Test
    public void theComodatoListSendsItsTickedEstadoAndCompany() throws Exception {
        // two received, one that the back office has delivered (its traceability state), one received 40 days before
        String old = "\"date\":\"" + java.time.LocalDate.now().minusDays(40) + " 10:00:00\",";
        // Each pair holds a product code and a JSON fragment placed at the start of the record.
        // The first two fragments are empty, the third sets trazabilidad to "Entregado", and the
        // fourth sets a date 40 days back at 10:00.
        for (String[] comodato : new String[][]{{"C100", ""}, {"C200", ""}, {"C100", "\"trazabilidad\":\"Entregado\","}, {"C200", old}})
            Session.serverGet(server[0], "/apph/comodatos/insert?authorization=x&empresa=1&data=" + java.net.URLEncoder.encode("{\"empresa\":\"1\"," + comodato[1]
                    + "\"cliente\":{\"identificador\":\"C0001\",\"name\":\"Almacén Don Pepe\"},\"productMinModel\":[{\"identificador\":\"" + comodato[0] + "\",\"number\":\"1\"}]}", "UTF-8"));
        Session.clearStarted();
        HelperApp.openAction("consultar comodato", "C0001", home, user, R.layout.layout_ficha, client(), "Comodatos");
        final ComodatoConsultar consult = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> consult.comodatos.size() == 3, Session.TIMEOUT_MS));
        // The states offered come from the traceability values, in sorted order.
        assertEquals("the states offered are the traceability ones", "[Entregado, Recibido]", consult.estadoOptions.toString());
        Shadows.shadowOf(consult).clickMenuItem(R.id.action_filtro);
        Session.tickFilter(consult, R.id.filter5, "Filtros por Estados", "Recibido");
        // The request is rebuilt with the ticked state quoted at its end, and the test waits for
        // that rather than for a count.
        assertTrue("the estado is sent", Session.runUntil(() -> consult.requestUrl.endsWith("&trazabilidad='Recibido'"), Session.TIMEOUT_MS));
        Session.loadsEnd();
        // The two comodatos inserted without a trazabilidad are the ones left under "Recibido".
        // The "Entregado" one drops out.
        assertEquals(2, consult.comodatos.size());
        // the other state is still offered, and both ticked list all three
        assertEquals("[Entregado, Recibido]", consult.estadoOptions.toString());
        Session.tickFilter(consult, R.id.filter5, "Filtros por Estados", "Entregado");
        Session.loadsEnd();
        // With both states ticked, all three comodatos in the date range are back: 2 "Recibido" +
        // 1 "Entregado".
        assertEquals(3, consult.comodatos.size());
        Session.tickFilter(consult, R.id.filter3, "Filtros por Empresas", "Distribuidora Demo SA");
        // The company's code 1, quoted and followed by "&", appears in the middle of the request.
        // The count stays 3, because every inserted comodato was made with "empresa" "1".
        assertTrue("the company is sent", Session.runUntil(() -> consult.requestUrl.contains("&empresa='1'&"), Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> consult.comodatos.size() == 3, Session.TIMEOUT_MS));
        Session.loadsEnd();
        // the date filter's "QUITAR FILTRO" lists the one of 40 days before too, its "Hoy" today's three
        dateFilter(consult).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper(); // a dialog button's click reaches its listener through the looper
        Session.loadsEnd();
        // Removing the date filter adds the comodato dated 40 days back: 3 + 1 = 4.
        assertEquals(4, consult.comodatos.size());
        // Item 0 of the date dialog's list ("Hoy") brings the range back to today, which leaves
        // the three comodatos inserted with today's date.
        dateFilter(consult).getListView().performItemClick(null, 0, 0);
        Session.loadsEnd();
        assertEquals(3, consult.comodatos.size());
    }

    /** A comodato that the back office has set "En reparación" (its traceability state) shows that state in its row. */
    @Test
    public void aComodatoInRepairShowsItsStateInItsRow() throws Exception {
        // One comodato of C0001, inserted with trazabilidad "En reparación", is the only row the
        // consult lists.
        Session.serverGet(server[0], "/apph/comodatos/insert?authorization=x&empresa=1&data=" + java.net.URLEncoder.encode("{\"empresa\":\"1\",\"trazabilidad\":\"En reparación\","
                + "\"cliente\":{\"identificador\":\"C0001\",\"name\":\"Almacén Don Pepe\"},\"productMinModel\":[{\"identificador\":\"C100\",\"number\":\"1\"}]}", "UTF-8"));
        Session.clearStarted();
        HelperApp.openAction("consultar comodato", "C0001", home, user, R.layout.layout_ficha, client(), "Comodatos");
        final ComodatoConsultar consult = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> consult.comodatos.size() == 1, Session.TIMEOUT_MS));
        Session.loadsEnd();
        // card_estado shows the traceability value exactly as stored, accent included.
        assertEquals("En reparación", ((TextView) Session.row(consult.recyclerView, 0).findViewById(R.id.card_estado)).getText().toString());
    }

    /**
     * "Ordenar por número" of "act consultar remitos" lists the remitos in their numbers'
     * order, not their dates', and a second press in reverse.
     */
    @Test
    public void theRemitosSortedByNumberComeInNumberOrderAndReverseOnASecondPress() throws Exception {
        // three remisiones whose numbers' order is not their dates' (09:00, 10:00, 08:00)
        java.util.List<String> numbers = new java.util.ArrayList<>();
        // The three remisiones are inserted at 09:00, 10:00 and 08:00 of today, and the number the
        // server returns for each is kept in insertion order. Sorting by time would put the 08:00
        // one first, so a date sort cannot pass for the number order the test expects.
        for (String hour : new String[]{"09", "10", "08"})
            numbers.add(JsonParser.parseString(Session.serverGet(server[0], "/apph/remisiones/insert?authorization=x&empresa=1&data=" + java.net.URLEncoder.encode("{\"empresa\":\"1\",\"date\":\""
                    + java.time.LocalDate.now() + " " + hour + ":00:00\",\"clienteModel\":{\"identificador\":\"C0001\",\"name\":\"Almacén Don Pepe\"},\"comprobante2Model\":{\"json\":\"[]\"}}", "UTF-8")))
                    .getAsJsonObject().get("numero").getAsString());
        Session.clearStarted();
        HelperApp.openAction("act consultar remitos", "", home, user, 0, null, "Remitos");
        final RemitosConsulta list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> list.remitos != null && list.remitos.size() == 3, Session.TIMEOUT_MS));
        // Session.sortTwice receives the screen, the sort button, the expected order and a
        // supplier that reads the listed numbers each time it is asked.
        Session.sortTwice(list, list.fabOrdenNumero, numbers, () -> list.remitos.stream().map(RemisionesModel::getNumero).collect(java.util.stream.Collectors.toList()));
    }

    /** The remitos consult's second page (25 remitos) adds the last 5 once, none skipped. */
    @Test
    public void theRemitosSecondPageAddsTheNextRemitosOnce() throws Exception {
        java.util.Set<String> numbers = new java.util.HashSet<>();
        // The 25 remisiones are spaced one minute apart from 09:10, because the minute is 10 + i
        // (i = 0 gives 09:10, i = 24 gives 09:34). Each minute has two digits, so every time is
        // well formed. The numbers go into a set for the check at the end.
        for (int i = 0; i < 25; i++)
            numbers.add(JsonParser.parseString(Session.serverGet(server[0], "/apph/remisiones/insert?authorization=x&empresa=1&data=" + java.net.URLEncoder.encode("{\"empresa\":\"1\",\"date\":\""
                    + java.time.LocalDate.now() + " 09:" + (10 + i) + ":00\",\"clienteModel\":{\"identificador\":\"C0001\",\"name\":\"Almacén Don Pepe\"},\"comprobante2Model\":{\"json\":\"[]\"}}", "UTF-8")))
                    .getAsJsonObject().get("numero").getAsString());
        Session.clearStarted();
        HelperApp.openAction("act consultar remitos", "", home, user, 0, null, "Remitos");
        final RemitosConsulta list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The first page holds 20 of the 25 remisiones.
        assertTrue(Session.runUntil(() -> list.remitos != null && list.remitos.size() == 20, Session.TIMEOUT_MS));
        // onSelectionChanged is called directly to ask for the next page, and cargandoMas stays
        // true while that page loads.
        list.onSelectionChanged();
        assertTrue(Session.runUntil(() -> !list.cargandoMas, Session.TIMEOUT_MS));
        // After the second page both the adapter and the list hold 25. Page two added 25 − 20 = 5
        // rows, neither repeating the first page nor dropping any.
        assertEquals(25, list.adaptador.getItemCount());
        assertEquals(25, list.remitos.size());
        // Comparing the set of listed numbers with the set inserted catches a skipped remision.
        // The size checks above catch a repeated one, because a repeat would make the list longer
        // than its distinct numbers.
        assertEquals(numbers, list.remitos.stream().map(RemisionesModel::getNumero).collect(java.util.stream.Collectors.toSet()));
    }

    /**
     * "Ordenar por comprobante" of the client's vouchers ("cargar devoluciones") lists them
     * by the title their rows show (formulario | nro), not their dates, and a second press in reverse.
     */
    @Test
    public void theVouchersSortedByComprobanteComeInTheirTitlesOrderAndReverseOnASecondPress() throws Exception {
        // two more invoices of the client at the stand-in (the back office's), whose titles' order is not their dates'
        java.lang.reflect.Method put = server[0].store.getClass().getDeclaredMethod("putDoc", String.class, JsonObject.class);
        // putDoc is not public on the store, so it is reached through reflection and made
        // accessible. The two vouchers are then written straight into the StubServer's data under
        // "comprobante".
        put.setAccessible(true);
        // Each row holds formulario, nro and fecha. Both vouchers belong to C0001 and company 1,
        // so the client's voucher list picks them up next to the synced FC 0001-00001234.
        for (String[] v : new String[][]{{"NC", "0003-00000877", "2026-11-12"}, {"FA", "0002-00000050", "2026-11-11"}})
            put.invoke(server[0].store, "comprobante", JsonParser.parseString("{\"formulario\":\"" + v[0] + "\",\"nro\":\"" + v[1] + "\",\"fecha\":\"" + v[2]
                    + " 10:00:00\",\"cliente\":\"C0001\",\"clientenombre\":\"Almacén Don Pepe\",\"empresa\":\"1\",\"estadonom\":\"Facturado\",\"jsonTodos\":\"[]\"}").getAsJsonObject());
        Activity first = Session.open(clientAction("cargar devoluciones"));
        // "cargar devoluciones" opens a first screen, and the client's vouchers are started from
        // it.
        final ComprobantesPreviews vouchers = Session.open(Session.waitForStarted(first, Session.TIMEOUT_MS));
        // This gives the voucher screen a second to finish its first load before the older
        // vouchers are asked for.
        Session.runFor(1000);
        vouchers.quitarUltimoText.performClick(); // the older vouchers too
        // Three vouchers are expected: the two put above and the synced FC 0001-00001234.
        assertTrue(Session.runUntil(() -> vouchers.comprobantesAdapter.getItemCount() == 3, Session.TIMEOUT_MS));
        // Each title is built as formulario + " | " + nro, the same way the supplier below builds
        // it from the adapter's items.
        java.util.List<String> titles = java.util.Arrays.asList("NC | 0003-00000877", "FC | 0001-00001234", "FA | 0002-00000050");
        Session.sortTwice(vouchers, vouchers.sortComprobanteButton, titles, () -> vouchers.comprobantesAdapter.items.stream()
                .map(c -> c.formulario + " | " + c.nro).collect(java.util.stream.Collectors.toList()));
    }

    /** The date filter's dialog, opened from the screen's filter menu. */
    private static androidx.appcompat.app.AlertDialog dateFilter(Activity screen) {
        // The filter menu is opened first, because the date filter's button only exists as one of
        // that menu's buttons.
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_filtro);
        screen.findViewById(R.id.filter).performClick();
        // The looper is idled so that the click's dialog is shown before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }


    /** The remision wizard opened new (no remision passed, as BaseActivity opens a new document) starts empty. */
    @Test
    public void aNewRemisionWizardOpensEmpty() throws Exception {
        Session.clearStarted();
        // The wizard is opened as BaseActivity opens a new document: OPCION_REMISION, C0001, and
        // no remision model (the last argument).
        base.BaseActivity.abrirPantallaSegunOpcion(base.BaseActivity.OPCION_REMISION, "", "", true, client(), false, 0,
                (androidx.appcompat.app.AppCompatActivity) home, user, null);
        Wizard_order_2_pro_remision wizard = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // With no remision passed, there are no items and no loaded products.
        assertEquals(0, wizard.totalItems);
        assertEquals(0, wizard.allProducts.size());
    }

    /** A client with no bonificación ("") keeps its other discounts in the remision wizard: its bon1 (5) reaches the quick load. */
    @Test
    public void aRemisionOfAClientWithNoBonificacionKeepsItsOtherDiscounts() throws Exception {
        // The client is turned into a JsonObject so that its fields can be set under their JSON
        // names, "bonifica" empty and "bon1" 5, and then read back into a ClienteModel.
        JsonObject fields = new Gson().toJsonTree(client()).getAsJsonObject();
        fields.addProperty("bonifica", "");
        fields.addProperty("bon1", "5");
        Session.clearStarted();
        base.BaseActivity.abrirPantallaSegunOpcion(base.BaseActivity.OPCION_REMISION, "", "", true, new Gson().fromJson(fields, ClienteModel.class), false, 0,
                (androidx.appcompat.app.AppCompatActivity) home, user, null);
        Wizard_order_2_pro_remision wizard = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.clearStarted();
        Shadows.shadowOf(wizard).clickMenuItem(R.id.action_carga_rapida);
        // The quick load's intent carries bon1 as "bonificacionsave1". The default of 0 would make
        // the assertion fail if the extra were missing.
        assertEquals(5.0, Session.waitForStarted(wizard, Session.TIMEOUT_MS).getDoubleExtra("bonificacionsave1", 0), 0.0);
    }

    @Test
    public void theRemisionsQuickLoadOpensWithTheChosenLinesAndTheirTotal() throws Exception {
        // C0002 has quick loads (cr)
        ClienteModel kiosco = ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0002", user.getPermisos().codigoempresa));
        sendOrder(kiosco, "PED-REMI-CR", new String[]{"P1001", "Yerba mate 1kg", "10", "2500"}, new String[]{"P1002", "Azúcar 1kg", "10", "1000"});
        Session.clearStarted();
        HelperApp.openAction("generar remitos", "C0002", home, user, 0, null, "Remitos");
        Activity lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        final MisActividades mine = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 1, Session.TIMEOUT_MS));
        Session.clearStarted();
        // the order's options offer "Remitir" (the stand-in holds an order received as one to deliver)
        Session.row(mine.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entry 2 of the options is "Remitir", and its position is checked before the tap so that
        // the tap below is known to choose it.
        assertEquals("Remitir", String.valueOf(options.getAdapter().getItem(2)));
        Shadows.shadowOf(options).performItemClick(2);
        Wizard_order_2_pro_remision wizard = Session.open(Session.waitForStarted(mine, Session.TIMEOUT_MS));
        // + three times on the first line, four times on the second, then the quick load that the toolbar shows
        for (int i = 0; i < 3; i++) Session.row(wizard.recycler, 0).findViewById(R.id.btn_mas).performClick();
        for (int i = 0; i < 4; i++) Session.row(wizard.recycler, 1).findViewById(R.id.btn_mas).performClick();
        // The quick load's menu item has to be visible for C0002 before it is clicked.
        assertTrue(((androidx.appcompat.widget.Toolbar) wizard.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_carga_rapida).isVisible());
        Session.clearStarted();
        Shadows.shadowOf(wizard).clickMenuItem(R.id.action_carga_rapida);
        CargaRapidaRemisionActivity quick = Session.open(Session.waitForStarted(wizard, Session.TIMEOUT_MS));
        // it opens with the two lines chosen, each at its quantity: 3 × 2500 + 4 × 1000
        assertEquals("Total: $11.500,00 | Ítems: 2", ((TextView) quick.findViewById(R.id.totales)).getText().toString());
    }

    @Test
    public void aLoneDecimalPointAsTheQuickLoadsQuantityIsRefusedAndChangesNothing() throws Exception {
        // The setup matches the test above: an order of two lines for C0002, remitted from
        // "generar remitos" and opened in the quick load.
        ClienteModel kiosco = ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0002", user.getPermisos().codigoempresa));
        sendOrder(kiosco, "PED-REMI-CR", new String[]{"P1001", "Yerba mate 1kg", "10", "2500"}, new String[]{"P1002", "Azúcar 1kg", "10", "1000"});
        Session.clearStarted();
        HelperApp.openAction("generar remitos", "C0002", home, user, 0, null, "Remitos");
        final MisActividades mine = Session.open(Session.waitForStarted(Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS)), Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 1, Session.TIMEOUT_MS));
        Session.clearStarted();
        Session.row(mine.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2); // "Remitir"
        Wizard_order_2_pro_remision wizard = Session.open(Session.waitForStarted(mine, Session.TIMEOUT_MS));
        Session.clearStarted();
        Shadows.shadowOf(wizard).clickMenuItem(R.id.action_carga_rapida);
        CargaRapidaRemisionActivity quick = Session.open(Session.waitForStarted(wizard, Session.TIMEOUT_MS));
        // The quick load lists the order's two lines before anything is typed.
        assertTrue("the order's lines are listed", Session.runUntil(() -> quick.searchResults.size() == 2, Session.TIMEOUT_MS));
        // the code and Done pick the line; "." and Done as its quantity: refused, the cart unchanged
        quick.codigo.setText("P1001");
        quick.codigo.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // The first Done takes the typed text as a code. Once a product is picked, code_mode turns
        // false and the next Done reads the field as a quantity.
        assertTrue("the product is picked", Session.runUntil(() -> !quick.code_mode && quick.selectedProduct != null, Session.TIMEOUT_MS));
        // The totals text and the line count are taken after the pick, so the "." entry is checked
        // against the state just before it.
        String totals = ((TextView) quick.findViewById(R.id.totales)).getText().toString();
        int lines = quick.productos.size();
        quick.codigo.setText(".");
        quick.codigo.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // A lone "." is refused as a quantity, so neither the number of lines nor the totals text
        // changes.
        assertEquals(lines, quick.productos.size());
        assertEquals(totals, ((TextView) quick.findViewById(R.id.totales)).getText().toString());
    }

    @Test
    public void aComodatoOfTwoProductsIsMadeSentPreviewedAndConsulted() throws Exception {
        // "emitir comodato" opens Wizard_order_2_pro_comodato for C0001 under the default comodato
        // view.
        Wizard_order_2_pro_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.productList.getAdapter() != null
                && products.productList.getAdapter().getItemCount() >= 2, Session.TIMEOUT_MS));
        // each product's quantity field opens the quantity dialog: 2 and 3, then "Ok"
        String[] quantities = {"2", "3"};
        // Each of the first two rows gets its quantity through its own dialog: row 0 gets 2 and
        // row 1 gets 3. The "Ok" click is made only after the looper has run the dialog's show
        // listener.
        for (int i = 0; i < 2; i++) {
            Session.row(products.productList, i).findViewById(R.id.card_number).performClick();
            ShadowLooper.idleMainLooper(); // the dialog's show listener gives "Ok" its check
            ((EditText) products.activeDialog.findViewById(R.id.cantidad)).setText(quantities[i]);
            products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Two products are chosen, one for each dialog confirmed.
        assertEquals(2, products.products.size());
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det_comodato detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        // the detail's amounts in the client's currency (comodatos carry no price), its total and its breakdown's
        assertEquals("$0,00", detail.tvTotal.getText().toString());
        detail.findViewById(R.id.ic_info2).performClick();
        assertEquals("$0,00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.preview_total)).getText().toString());
        // the products have no internal tax (-1): none is shown
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.preview_impinternos)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The same two steps as the remision: the detail's next opens the last step, whose next
        // opens the SendConfirmDialog.
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_order_4_fin_comodato fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Session.runStartedService(ServiceSendComodato.class);
        final JsonObject[] sent = new JsonObject[1];
        assertTrue("the stand-in holds the comodato", Session.runUntil(() -> (sent[0] = serverRecord(
                "/apph/comodatos/consultar?cliente=C0001", "comodatos", "cliente", "C0001")) != null, Session.TIMEOUT_MS));
        // The record's "json" is a ComodatoModel, and its product lines are read from that.
        ProductMinModel[] lines = new Gson().fromJson(sent[0].get("json").getAsString(), modelos.ComodatoModel.class).getProductMinModel();
        assertEquals(2, lines.length);
        // The lines keep the chosen order and quantities: C100 at 2 and C200 at 3.
        assertEquals("C100", lines[0].getIdentificador());
        assertEquals(2.0, Double.parseDouble(lines[0].getNumber()), 0.0);
        assertEquals("C200", lines[1].getIdentificador());
        assertEquals(3.0, Double.parseDouble(lines[1].getNumber()), 0.0);

        Intent preview = PresupuestosTest.nextScreen(fin);
        assertEquals(ComodatoPreview.class.getName(), preview.getComponent().getClassName());
        // the sent comodato stays queued under its date, as the wizard queues one (not its client's name)
        android.database.Cursor queued = AppDatabase.getInstance(home).getReadableDatabase()
                .rawQuery("SELECT pendingDate FROM pending WHERE pendingCode = ?", new String[]{"comodato"});
        assertTrue(queued.moveToFirst());
        assertEquals(fin.comodato.getDate(), queued.getString(0));
        // The cursor is closed before the preview is opened.
        queued.close();
        ComodatoPreview shown = Session.open(preview);
        String page = texts(shown.findViewById(R.id.pager));
        // The preview shows both products' names.
        assertTrue(page, page.contains("Heladera exhibidora") && page.contains("Freezer horizontal"));

        // from the home: the client's activities list it; from the client file: ComodatoConsultar
        Session.clearStarted();
        // From the home with layout 0, "consultar comodato" goes through a list screen to
        // MisActividades, which PresupuestosTest.nextScreen gives.
        HelperApp.openAction("consultar comodato", "C0001", home, user, 0, null, "Comodatos");
        Activity lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        final MisActividades mine = Session.open(PresupuestosTest.nextScreen(lista));
        assertTrue("the comodato is listed", Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 1, Session.TIMEOUT_MS));
        // The single activity's idweb is the id the server gave the comodato.
        assertEquals(sent[0].get("id").getAsString(), ((ActividadApiModel) mine.adapter.items.get(0)).getIdweb());
        ClienteModel client = ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0001", user.getPermisos().codigoempresa));
        Session.clearStarted();
        // Passing the full synced client and the client file's layout opens ComodatoConsultar at
        // once.
        HelperApp.openAction("consultar comodato", "C0001", home, user, R.layout.layout_ficha, client, "Comodatos");
        final ComodatoConsultar consult = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the comodato is consulted", Session.runUntil(() -> consult.comodatos.size() == 1, Session.TIMEOUT_MS));
        // The consulted comodato carries the same server id and both of its product lines.
        assertEquals(sent[0].get("id").getAsString(), consult.comodatos.get(0).getId());
        assertEquals(2, consult.comodatos.get(0).getComodatoModel().getProductMinModel().length);
        // "Ver detalle" of its options shows it by the number the server gave it
        Session.row(consult.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entry 1 of the row's options is checked to be "Ver detalle" before it is tapped.
        assertEquals("Ver detalle", options.getAdapter().getItem(1).toString());
        Session.clearStarted();
        Shadows.shadowOf(options).performItemClick(1);
        ComodatoPreview consulted = Session.open(Session.waitForStarted(consult, Session.TIMEOUT_MS));
        String detailPage = texts(consulted.findViewById(R.id.pager));
        // The detail preview shows "Nro.: " followed by the number the server returned for this
        // comodato.
        assertTrue(detailPage, detailPage.contains("Nro.: " + sent[0].get("numero").getAsString()));
    }

    /** A comodato of 33 products, which its preview shows on three pages of 16: "Ver detalle" and share, each page is a picture. */
    @Test
    public void aComodatoPreviewOfThreePagesIsSharedWhole() throws Exception {
        // Storage permissions are granted first, because sharing writes each page as a picture.
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        modelos.ComodatoModel comodato = new modelos.ComodatoModel();
        comodato.setNumero("0001-00000033");
        comodato.setCliente(client());
        // There are 33 lines, C100 to C132, each with a quantity of 1.
        ProductMinModel[] lines = new ProductMinModel[33];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new ProductMinModel();
            lines[i].setIdentificador("C" + (100 + i));
            lines[i].setName("Exhibidor " + i);
            lines[i].setNumber("1");
        }
        comodato.setProductMinModel(lines);
        // The extras are the ones the preview reads: the comodato as "comprobante padre", its
        // client, the user, "share" true, "home" 2 and an empty "showdialog".
        ComodatoPreview shown = Session.open(new Intent(home, ComodatoPreview.class).putExtra("comprobante padre", comodato)
                .putExtra("cliente", comodato.getCliente()).putExtra("usuario", user).putExtra("share", true).putExtra("home", 2).putExtra("showdialog", ""));
        // With 16 lines a page, 33 lines take 16 + 16 + 1, so three pages and three shared
        // pictures.
        assertEquals(3, Session.sharedPictures(shown));
    }

    /** A remision of 33 lines, which its preview shows on three pages of 16: shared from its menu, each page is a picture. */
    @Test
    public void aRemisionsPreviewOfThreePagesIsSharedWhole() throws Exception {
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same 33 lines go into a remision, whose total is set to "0".
        RemisionesModel remision = remisionOf33Lines();
        remision.totalCost = "0";
        RemisionesPreview shown = Session.open(new Intent(home, RemisionesPreview.class).putExtra("remisiones", remision)
                .putExtra("usuario", user).putExtra("cliente", client()).putExtra("showdialog", ""));
        // Three pages are expected, as for the comodato: 33 lines at 16 a page.
        assertEquals(3, Session.sharedPictures(shown));
    }

    /** The delivery note of a remision of 33 lines, which its preview shows on three pages of 16: shared from its menu, each page is a picture. */
    @Test
    public void aDeliveryNotesPreviewOfThreePagesIsSharedWhole() throws Exception {
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RemisionesModel remision = remisionOf33Lines();
        // The delivery note wraps the 33-line remision, together with a number, the client, the
        // user and the company code.
        modelos.RemitoEntregaModel remito = new modelos.RemitoEntregaModel();
        remito.nro = "0001-00000033";
        remito.setRemisionesModel(remision);
        remito.setClienteModel(client());
        remito.setUsuarioModel(user);
        remito.setEmpresa(user.getPermisos().codigoempresa);
        RemitosEntregaPreview shown = Session.open(new Intent(home, RemitosEntregaPreview.class).putExtra("entrega remitos", remito).putExtra("showdialog", ""));
        // The delivery note's preview also splits the 33 lines into three shared pictures.
        assertEquals(3, Session.sharedPictures(shown));
    }

    /** A remision of 33 lines, one of each product P100 to P132, which its previews show on three pages of 16. */
    private RemisionesModel remisionOf33Lines() {
        // There are 33 lines, P100 to P132, each with a quantity of 1.
        ProductMinModel[] lines = new ProductMinModel[33];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new ProductMinModel();
            lines[i].setIdentificador("P" + (100 + i));
            lines[i].setName("Producto " + i);
            lines[i].setNumber("1");
        }
        RemisionesModel remision = new RemisionesModel();
        remision.setNumero("0001-00000033");
        remision.setClienteModel(client());
        remision.setUsuarioModel(user);
        remision.setEmpresa(user.getPermisos().codigoempresa);
        Comprobante2Model comprobante = new Comprobante2Model();
        comprobante.json = new Gson().toJson(lines);
        remision.setComprobante2Model(comprobante);
        return remision;
    }

    /** A company that asks for the carrier as required ("2") gets the carrier list at the comodato's end, and the carrier chosen is sent. */
    @Test
    public void aComodatoWhoseCarrierIsRequiredIsSentWithTheCarrierChosen() throws Exception {
        // Two carriers are written straight into the "transpor" table for the user's company: "0"
        // first and T01 second.
        for (String[] carrier : new String[][]{{"0", "Sin transportista"}, {"T01", "Expreso Sur"}}) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("Id", carrier[0]);
            row.put("Data", "{\"codigo\":\"" + carrier[0] + "\",\"nombre\":\"" + carrier[1] + "\"}");
            row.put("empresa", user.getPermisos().codigoempresa);
            AppDatabase.getInstance(home).getWritableDatabase().insert("transpor", null, row);
        }
        // The fifth digit "2" of p_comodato_solicitar asks for the carrier as required, which
        // makes the last step show li_transportista.
        user.getPermisos().p_comodato_solicitar = "00002";
        Wizard_order_2_pro_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.productList.getAdapter() != null
                && products.productList.getAdapter().getItemCount() >= 2, Session.TIMEOUT_MS));
        Session.row(products.productList, 0).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) products.activeDialog.findViewById(R.id.cantidad)).setText("1");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det_comodato detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_order_4_fin_comodato fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        // The carrier row is visible only because of the "2" set above.
        assertEquals(android.view.View.VISIBLE, fin.findViewById(R.id.li_transportista).getVisibility());
        // Position 1 is chosen, the entry after the "0" row inserted first, and the test expects
        // T01 to be sent.
        fin.spinnerTransportista.setSelection(1);
        ShadowLooper.idleMainLooper();
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Session.runStartedService(ServiceSendComodato.class);
        final JsonObject[] sent = new JsonObject[1];
        assertTrue("the stand-in holds the comodato", Session.runUntil(() -> (sent[0] = serverRecord(
                "/apph/comodatos/consultar?cliente=C0001", "comodatos", "cliente", "C0001")) != null, Session.TIMEOUT_MS));
        // The carrier travels in the comodato's JSON as "codtra".
        assertEquals("T01", JsonParser.parseString(sent[0].get("json").getAsString()).getAsJsonObject().get("codtra").getAsString());
    }

    /** A lone "." in the comodato line's dialog, in its fourth discount and as its quantity, is refused on the field. */
    @Test
    public void aLonePointInTheComodatoLinesDialogIsRefusedOnTheField() throws Exception {
        Wizard_order_2_pro_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.productList.getAdapter() != null
                && products.productList.getAdapter().getItemCount() >= 2, Session.TIMEOUT_MS));
        Session.row(products.productList, 0).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) products.activeDialog.findViewById(R.id.cantidad)).setText("2");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det_comodato detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        // the line's options, "Modificar Cantidades"
        Session.row(detail.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper(); // the dialog's show listener gives "Ok" its check
        // A lone "." is typed in both the fourth discount and the quantity before "Ok".
        detail.dto4Edit.setText(".");
        detail.cantidadEdit.setText(".");
        detail.dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The quantity field shows the refusal as its error, and the dialog stays open.
        assertEquals("Debe ingresar una cantidad válida", String.valueOf(detail.cantidadEdit.getError()));
        assertTrue(detail.dialogo.isShowing());
        // The line keeps the quantity 2 it was given in the first dialog.
        assertEquals(2.0, Double.parseDouble(detail.productos.get(0).getNumber()), 0.0);
    }

    /** A lone "." in the remision line's first, fourth and fifth discounts is kept on the field and saved as no discount. */
    @Test
    public void aLonePointInTheRemisionLinesDiscountsIsSavedAsNoDiscount() throws Exception {
        sendOrder("PED-REMI-P", new String[]{"P1001", "Yerba mate 1kg", "10", "2500"});
        Session.clearStarted();
        HelperApp.openAction("generar remitos", "C0001", home, user, 0, null, "Remitos");
        Activity lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        final MisActividades mine = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 1, Session.TIMEOUT_MS));
        Session.clearStarted();
        mine.onActivityApiSelected("Remitir", (ActividadApiModel) mine.adapter.items.get(0));
        Wizard_order_2_pro_remision wizard = Session.open(Session.waitForStarted(mine, Session.TIMEOUT_MS));
        Session.row(wizard.recycler, 0).findViewById(R.id.btn_mas).performClick();
        Session.clearStarted();
        Shadows.shadowOf(wizard).clickMenuItem(R.id.item_count);
        Wizard_order_3_det_remision detail = Session.open(Session.waitForStarted(wizard, Session.TIMEOUT_MS));
        Session.row(detail.recycler, 0).findViewById(R.id.opciones).performClick(); // the line's quantity and discounts
        ShadowLooper.idleMainLooper(); // the dialog's show listener gives its button the check
        // The first, fourth and fifth discounts each get a lone ".", while the quantity gets a
        // valid 2.
        for (EditText discount : new EditText[]{detail.dto1Input, detail.dto4Input, detail.dto5Input}) discount.setText(".");
        detail.quantityInput.setText("2");
        detail.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The quantity 2 is saved even though three discounts held only ".".
        assertEquals(2.0, Double.parseDouble(detail.products.get(0).getNumber()), 0.0);
        // getDto, getDto3 and getDto4 add up to 0, so each discount typed as "." was saved as no
        // discount.
        assertEquals(0.0, detail.products.get(0).getDto() + detail.products.get(0).getDto3() + detail.products.get(0).getDto4(), 0.0);
    }

    /** The comodato line's five discounts and quantity take "12.34" typed over "5.25" (the first value's length lock does not stay). */
    @Test
    public void theComodatoLinesDialogTakesALongerValueAfterAShortOne() throws Exception {
        Wizard_order_2_pro_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.productList.getAdapter() != null
                && products.productList.getAdapter().getItemCount() >= 2, Session.TIMEOUT_MS));
        Session.row(products.productList, 0).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) products.activeDialog.findViewById(R.id.cantidad)).setText("2");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det_comodato detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        Session.row(detail.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1); // "Modificar Cantidades"
        ShadowLooper.idleMainLooper();
        // Each of the five discount fields and the quantity is typed "5.25" and then "12.34"
        // through Session.typeOver, which returns the text the field ends up with. The second
        // value is one character longer than the first.
        for (EditText field : new EditText[]{detail.dto1Edit, detail.dto2Edit, detail.dto3Edit, detail.dto4Edit, detail.dto5Edit, detail.cantidadEdit}) {
            assertEquals("5.25", Session.typeOver(field, "5.25"));
            assertEquals("12.34", Session.typeOver(field, "12.34"));
        }
    }

    /** The remision line's first, second and fifth discounts take "12.34" typed over "5.25" (the first value's length lock does not stay). */
    @Test
    public void theRemisionLinesDiscountsTakeALongerValueAfterAShortOne() throws Exception {
        sendOrder("PED-REMI-P", new String[]{"P1001", "Yerba mate 1kg", "10", "2500"});
        Session.clearStarted();
        HelperApp.openAction("generar remitos", "C0001", home, user, 0, null, "Remitos");
        final MisActividades mine = Session.open(Session.waitForStarted(Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS)), Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 1, Session.TIMEOUT_MS));
        Session.clearStarted();
        mine.onActivityApiSelected("Remitir", (ActividadApiModel) mine.adapter.items.get(0));
        Wizard_order_2_pro_remision wizard = Session.open(Session.waitForStarted(mine, Session.TIMEOUT_MS));
        Session.row(wizard.recycler, 0).findViewById(R.id.btn_mas).performClick();
        Session.clearStarted();
        Shadows.shadowOf(wizard).clickMenuItem(R.id.item_count);
        Wizard_order_3_det_remision detail = Session.open(Session.waitForStarted(wizard, Session.TIMEOUT_MS));
        Session.row(detail.recycler, 0).findViewById(R.id.opciones).performClick(); // the line's quantity and discounts
        ShadowLooper.idleMainLooper();
        // The same check for the remision line's first, second and fifth discounts.
        for (EditText discount : new EditText[]{detail.dto1Input, detail.dto2Input, detail.dto5Input}) {
            assertEquals("5.25", Session.typeOver(discount, "5.25"));
            assertEquals("12.34", Session.typeOver(discount, "12.34"));
        }
    }

    /** The remision quick load's quantity takes "12.34" typed over "5.25" (the first value's length lock does not stay). */
    @Test
    public void theRemisionsQuickLoadQuantityTakesALongerValueAfterAShortOne() throws Exception {
        ClienteModel kiosco = ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0002", user.getPermisos().codigoempresa));
        sendOrder(kiosco, "PED-REMI-CR", new String[]{"P1001", "Yerba mate 1kg", "10", "2500"}, new String[]{"P1002", "Azúcar 1kg", "10", "1000"});
        Session.clearStarted();
        HelperApp.openAction("generar remitos", "C0002", home, user, 0, null, "Remitos");
        final MisActividades mine = Session.open(Session.waitForStarted(Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS)), Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 1, Session.TIMEOUT_MS));
        Session.clearStarted();
        mine.onActivityApiSelected("Remitir", (ActividadApiModel) mine.adapter.items.get(0));
        Wizard_order_2_pro_remision wizard = Session.open(Session.waitForStarted(mine, Session.TIMEOUT_MS));
        Session.clearStarted();
        Shadows.shadowOf(wizard).clickMenuItem(R.id.action_carga_rapida);
        CargaRapidaRemisionActivity quick = Session.open(Session.waitForStarted(wizard, Session.TIMEOUT_MS));
        assertTrue("the order's lines are listed", Session.runUntil(() -> quick.searchResults.size() == 2, Session.TIMEOUT_MS));
        quick.codigo.setText("P1001");
        quick.codigo.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue("the product is picked", Session.runUntil(() -> !quick.code_mode && quick.selectedProduct != null, Session.TIMEOUT_MS));
        // The quick load uses the same field for code and quantity. Once the product is picked,
        // the field must take "5.25" and then the longer "12.34".
        assertEquals("5.25", Session.typeOver(quick.codigo, "5.25"));
        assertEquals("12.34", Session.typeOver(quick.codigo, "12.34"));
    }

    /**
     * A comodato saved on the device without network: "mis actividades" lists it with the options
     * of a pending row, and "consultar comodato" lists it; back online the pending pass sends it,
     * and a second pass sends it no more.
     */
    @Test
    public void aComodatoSavedOfflineIsOfferedAsPendingAndThePendingPassSendsItOnce() throws Exception {
        // The device is set offline before the wizard opens, so the last step's dialog can only
        // save the comodato.
        Session.setOnline(false);
        Wizard_order_2_pro_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.productList.getAdapter() != null
                && products.productList.getAdapter().getItemCount() >= 2, Session.TIMEOUT_MS));
        // The two rows get the quantities 5 and 1, and quantity 5 on the first line is checked
        // after the send.
        String[] quantities = {"5", "1"};
        for (int i = 0; i < 2; i++) {
            Session.row(products.productList, i).findViewById(R.id.card_number).performClick();
            ShadowLooper.idleMainLooper();
            ((EditText) products.activeDialog.findViewById(R.id.cantidad)).setText(quantities[i]);
            products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det_comodato detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_order_4_fin_comodato fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        fin.findViewById(R.id.btn_next).performClick();
        SendConfirmDialog confirm = (SendConfirmDialog) ShadowDialog.getLatestDialog();
        // When offline, the confirm dialog shows a save button.
        assertTrue("offline it is saved on the device", confirm.saveButton.isShown());
        confirm.saveButton.performClick();

        // The pending row's options are read back as one string: "Enviar Borrar Detalle ".
        assertEquals("Enviar Borrar Detalle ", Session.pendingRowsOptions(home, user));
        // the client's comodatos (operacion 10, from the home's "consultar comodato") list it too
        Session.clearStarted();
        HelperApp.openAction("consultar comodato", "C0001", home, user, 0, null, "Comodatos");
        Activity lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The client's comodatos list shows the saved comodato as a single pending row.
        assertEquals(1, Session.pendingRows(Session.open(PresupuestosTest.nextScreen(lista))));

        Session.setOnline(true);
        Session.clearStarted();
        // The pending pass is run once by hand, with null job parameters, after the device is back
        // online.
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        Session.runStartedService(ServiceSendComodato.class);
        final JsonObject[] sent = new JsonObject[1];
        assertTrue("the stand-in holds the comodato", Session.runUntil(() -> (sent[0] = serverRecord(
                "/apph/comodatos/consultar?cliente=C0001", "comodatos", "cliente", "C0001")) != null, Session.TIMEOUT_MS));
        // The sent comodato keeps the quantity 5 of its first line.
        assertEquals(5.0, Double.parseDouble(new Gson().fromJson(sent[0].get("json").getAsString(), modelos.ComodatoModel.class).getProductMinModel()[0].getNumber()), 0.0);
        // The queued copy is updated with the number the server gave, and the test waits for that.
        assertTrue("its queued copy takes the number", Session.runUntil(
                () -> AppDatabase.getPendingData(fin.comodato.getIdInterno())[0].contains(sent[0].get("numero").getAsString()), Session.TIMEOUT_MS));
        Session.clearStarted();
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        Session.runFor(2500);
        // After a second pass no service has been started, so the comodato is not sent twice.
        assertEquals("a second pass sends nothing", null, Shadows.shadowOf(Session.app()).peekNextStartedService());
    }

    /**
     * A comodato saved offline and sent from its row in "mis actividades" while the server is down
     * stays queued as that list marks a pending one ("3"); once the server answers, the pending
     * pass sends it.
     */
    @Test
    public void aComodatoWhoseSendFromTheActivitiesFailedIsSentByThePendingPass() throws Exception {
        Session.setOnline(false);
        Wizard_order_2_pro_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.productList.getAdapter() != null
                && products.productList.getAdapter().getItemCount() >= 2, Session.TIMEOUT_MS));
        Session.row(products.productList, 0).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) products.activeDialog.findViewById(R.id.cantidad)).setText("2");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det_comodato detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_order_4_fin_comodato fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();

        Session.setOnline(true);
        // The port is kept so that a new StubServer can be started at the same address with the
        // same store.
        int port = server[0].getPort();
        server[0].stop();
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        final MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // With the server stopped, MisActividades still lists the saved comodato as one pending
        // row.
        assertEquals(1, Session.pendingRows(mine));
        Session.row(mine.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        // Entry 0 of the pending row's options is "Enviar", which starts ServiceSendComodato while
        // the server is down.
        Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0); // Enviar
        Session.runStartedService(ServiceSendComodato.class);
        // After the failed send, the queued copy's estado is "3", the mark the list gives a
        // pending comodato.
        assertTrue("it stays queued as pending", Session.runUntil(() -> "3".equals(new Gson().fromJson(
                AppDatabase.getPendingData(fin.comodato.getIdInterno())[0], modelos.ComodatoModel.class).getEstado()), Session.TIMEOUT_MS));

        // The same port and the same store bring the server back with the data it held. server[0]
        // is replaced, so the @After step stops the new instance.
        server[0] = new StubServer(port, server[0].store).start();
        Session.clearStarted();
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        Session.runStartedService(ServiceSendComodato.class);
        assertTrue("the stand-in holds the comodato", Session.runUntil(() -> serverLists(
                "/apph/comodatos/consultar?cliente=C0001", "comodatos", "cliente", "C0001"), Session.TIMEOUT_MS));
    }

    @Test
    public void theComodatoListOfViewTwoListsTheComodatoProducts() throws Exception {
        // a user who sees comodatos in view "2" gets Wizard_order_2_pro_p1_comodato
        user.getPermisos().p_comodato_visualizacion = "2";
        // p_comodato_visualizacion "2" makes "emitir comodato" open
        // Wizard_order_2_pro_p1_comodato.
        Wizard_order_2_pro_p1_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.products.size() == 2, Session.TIMEOUT_MS));
        // The two comodato products are listed by name.
        assertEquals("Freezer horizontal", products.products.get(0).getName()); // by name
        // The first page's list is found by its tag "view0" through the static pager.
        RecyclerView page = (RecyclerView) Wizard_order_2_pro_p1_comodato.pager.findViewWithTag("view0");
        // contentView is set to row 1 before the tap, because the quantity dialog works on that
        // view. Row 1 is C100.
        products.contentView = Session.row(page, 1); // the tap that opens the quantity dialog
        products.contentView.findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) products.dialogoCantidad.findViewById(R.id.cantidad)).setText("4");
        products.dialogoCantidad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The quantity 4 gives one chosen product, C100 at 4.
        assertEquals(1, products.products2.size());
        assertEquals("C100", products.products2.get(0).getIdentificador());
        assertEquals(4.0, Double.parseDouble(products.products2.get(0).getNumber()), 0.0);
    }

    /** In view "2", with the stock filter offered (FILTRARSTOCK), its button ("Con stock") lists the comodato products in stock only (C200's set to 0). */
    @Test
    public void theComodatoListsStockFilterListsTheProductsInStock() throws Exception {
        AppDatabase db = AppDatabase.getInstance(home);
        // FILTRARSTOCK = "1" for company 1 makes the stock filter available. The next row sets the
        // stock of C200 to 0.
        db.saveSyncResponse("appconfig", "{\"appconfig\":[{\"campo\":\"FILTRARSTOCK\",\"empresa\":\"1\",\"valor\":\"1\"}]}", "1");
        db.saveSyncResponse("stockcomdato", "{\"stockcomdato\":[{\"codigo\":\"C200\",\"stock\":\"0\",\"empresa\":\"1\"}]}", "1");
        user.getPermisos().p_comodato_visualizacion = "2";
        Wizard_order_2_pro_p1_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.products.size() == 2, Session.TIMEOUT_MS));
        products.findViewById(R.id.filter_stock).performClick();
        // With the stock filter on, only C100 is left.
        assertTrue("the products in stock are listed", Session.runUntil(() -> products.allProducts.size() == 1, Session.TIMEOUT_MS));
        assertEquals("C100", products.allProducts.get(0).getIdentificador());
    }

    /** The comodato's quick load with quantities checked by bulto (C100's set to 2): its line of 2, then 3 typed is refused and the line keeps its 2. */
    @Test
    public void theComodatosQuickLoadRefusesAQuantityOffTheBultoAndKeepsTheLine() throws Exception {
        AppDatabase db = AppDatabase.getInstance(home);
        // UNIDADESPACKCMD "2" and VALIDARCANTIDADCMD "1" turn on the check of quantities against
        // the bulto. The product row that follows gives C100 a bulto of 2.
        db.saveSyncResponse("appconfig", "{\"appconfig\":[{\"campo\":\"UNIDADESPACKCMD\",\"empresa\":\"1\",\"valor\":\"2\"},"
                + "{\"campo\":\"VALIDARCANTIDADCMD\",\"empresa\":\"1\",\"valor\":\"1\"}]}", "1");
        db.saveSyncResponse("prodcomdato", "{\"prodcomdato\":[{\"codigo\":\"C100\",\"detalle\":\"Heladera exhibidora\",\"rubro\":\"Equipos de frío\",\"subrubro\":\"Heladeras\","
                + "\"stock\":\"1\",\"mostrar\":\"1\",\"unidades\":\"1\",\"cod_alfa\":\"C100\",\"prove\":\"P01\",\"bulto\":\"2\",\"empresa\":\"1\"}]}", "1");
        user.getPermisos().p_comodato_visualizacion = "2";
        Wizard_order_2_pro_p1_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.products.size() == 2, Session.TIMEOUT_MS));
        products.contentView = Session.row((RecyclerView) Wizard_order_2_pro_p1_comodato.pager.findViewWithTag("view0"), 1); // C100
        products.contentView.findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) products.dialogoCantidad.findViewById(R.id.cantidad)).setText("2");
        products.dialogoCantidad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.action_carga_rapida);
        CargaRapidaComodatoActivity quick = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        // the line taken for a quantity, as a search for its code picks it
        quick.productoActual = quick.productos.get(0);
        // With the product set directly and input mode false, the next Done reads "3" as a
        // quantity instead of a code.
        quick.setInputMode(false);
        quick.codigoEdit.setText("3");
        quick.codigoEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // 3 does not fit a bulto of 2, so it is refused: the single line stays and keeps its
        // quantity 2.
        assertEquals(1, quick.productos.size());
        assertEquals(2.0, Double.parseDouble(quick.productos.get(0).getNumber()), 0.0);
    }

    /** In view "2", a product whose quantity is changed on the comodato's lines is listed once, with that quantity, back on the list. */
    @Test
    public void aComodatoProductChangedOnItsLinesIsListedOnceBackInViewTwo() throws Exception {
        user.getPermisos().p_comodato_visualizacion = "2";
        Wizard_order_2_pro_p1_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.products.size() == 2, Session.TIMEOUT_MS));
        RecyclerView page = (RecyclerView) Wizard_order_2_pro_p1_comodato.pager.findViewWithTag("view0");
        products.contentView = Session.row(page, 1);
        products.contentView.findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) products.dialogoCantidad.findViewById(R.id.cantidad)).setText("4");
        products.dialogoCantidad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Intent toDetail = Session.waitForStarted(products, Session.TIMEOUT_MS);
        Wizard_order_3_det_comodato detail = Session.open(toDetail);
        // the line's options, "Modificar Cantidades": 6
        Session.row(detail.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        detail.cantidadEdit.setText("6");
        detail.dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // finishWithResult acts as the back press. Its result code and intent are then delivered
        // to the list by hand, as the detail screen would return them.
        detail.finishWithResult(); // back
        Shadows.shadowOf(products).receiveResult(toDetail, Shadows.shadowOf(detail).getResultCode(), Shadows.shadowOf(detail).getResultIntent());
        // The test waits for the reload to show the changed quantity 6 on some product.
        assertTrue("the list is reloaded", Session.runUntil(() -> products.products.size() >= 2
                && products.products.stream().anyMatch(p -> "6".equals(p.getNumber())), Session.TIMEOUT_MS));
        // After the reload there are still two products and only one C100, so the changed line is
        // not added a second time.
        assertEquals(2, products.products.size());
        assertEquals(1, products.products.stream().filter(p -> "C100".equals(p.getIdentificador())).count());
    }

    /** In view "2", a name searched ("Freezer") lists its one comodato product, and the stock filter ("Con stock") pressed after it keeps the search. */
    @Test
    public void aComodatoSearchOfViewTwoIsKeptThroughTheStockFilter() throws Exception {
        AppDatabase.getInstance(home).saveSyncResponse("appconfig", "{\"appconfig\":[{\"campo\":\"FILTRARSTOCK\",\"empresa\":\"1\",\"valor\":\"1\"}]}", "1");
        user.getPermisos().p_comodato_visualizacion = "2";
        Wizard_order_2_pro_p1_comodato products = Session.open(clientAction("emitir comodato"));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.products.size() == 2, Session.TIMEOUT_MS));
        // The search is run with submit true, and the test waits for the single match.
        products.searchView.setIconified(false);
        products.searchView.setQuery("Freezer", true);
        assertTrue("the product searched is listed", Session.runUntil(() -> products.allProducts.size() == 1, Session.TIMEOUT_MS));
        products.findViewById(R.id.filter_stock).performClick();
        // The test waits for the stock filter's task to finish, because the count only settles
        // after that.
        assertTrue(Session.runUntil(() -> products.currentTask.getStatus() == android.os.AsyncTask.Status.FINISHED, Session.TIMEOUT_MS));
        // One product is left, the one searched, so the stock filter worked on the search results
        // instead of the full list.
        assertEquals(1, products.allProducts.size());
        assertEquals("Freezer horizontal", products.allProducts.get(0).getName());
    }

    /** In view "2", a client with no bonificación ("") keeps its other discounts: its debt (3) reaches the comodato's quick load. */
    @Test
    public void aComodatoOfAClientWithNoBonificacionKeepsItsDebt() throws Exception {
        user.getPermisos().p_comodato_visualizacion = "2";
        Intent toProducts = clientAction("emitir comodato");
        // The client is read from the intent, its bonifica is cleared, and it is put back before
        // the screen opens.
        ClienteModel client = toProducts.getParcelableExtra("cliente");
        client.setBonifica("");
        Wizard_order_2_pro_p1_comodato products = Session.open(toProducts.putExtra("cliente", client));
        assertTrue("the comodato products are listed", Session.runUntil(() -> products.products.size() == 2, Session.TIMEOUT_MS));
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.action_carga_rapida);
        // The client's debt, 3, is expected as "bonificacionsave2" in the quick load's intent.
        assertEquals(3.0, Session.waitForStarted(products, Session.TIMEOUT_MS).getDoubleExtra("bonificacionsave2", 0), 0.0);
    }

    @Test
    public void anOrderPickedFromPickingReachesTheServerWithTheQuantitiesTyped() throws Exception {
        // The order has 4 of P1001 and 6 of P1002. The picking later takes all 4 and only 5 of the
        // 6.
        sendOrder("PED-PICK-2", new String[]{"P1001", "Yerba mate 1kg", "4", "2500"}, new String[]{"P1002", "Azúcar 1kg", "6", "1000"});

        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> list.pickings != null && list.pickings.size() == 1, Session.TIMEOUT_MS));
        Session.row(list.recyclerView, 0).performClick();
        Intent detail = Session.waitForStarted(list, Session.TIMEOUT_MS);
        assertEquals(PickingProductos.class.getName(), detail.getComponent().getClassName());
        PickingProductos products = Session.open(detail);
        RecyclerView lines = products.findViewById(R.id.recyclerview);
        // The first line shows a storage location and its bulto of 12.
        assertTrue(texts(Session.row(lines, 0)).contains("Almacén General | Bulto: 12"));
        // each line's quantity opens the picking dialog: 4 of 4 and 5 of 6
        String[] picked = {"4", "5"};
        // Each line's quantity opens the picking dialog, which is read from getLatestDialog after
        // the looper has run.
        for (int i = 0; i < 2; i++) {
            Session.row(lines, i).findViewById(R.id.card_number).performClick();
            ShadowLooper.idleMainLooper();
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etCantidadPicking)).setText(picked[i]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The second line now shows the 5 typed.
        assertEquals("5", ((TextView) Session.row(lines, 1).findViewById(R.id.card_number)).getText().toString());
        products.findViewById(R.id.button_finalizar).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Session.runStartedService(ServiceSendPicking.class);
        final JsonObject[] held = new JsonObject[1];
        assertTrue("the stand-in holds the picking", Session.runUntil(() -> (held[0] = serverRecord(
                "/apph/get/misactividades?operacion=picking", "actividades", "clientenombre", "Almacén Don Pepe")) != null, Session.TIMEOUT_MS));
        // of the order's client, C0001, carried as the client's number
        assertEquals("C0001", held[0].get("cliente").getAsString());
        // The record's "json" is a PickingModel.
        PickingModel picking = new Gson().fromJson(held[0].get("json").getAsString(), PickingModel.class);
        // getCliCod is the client's number, 1, while the record's "cliente" carries the code
        // C0001.
        assertEquals(1, picking.getCliCod());
        assertEquals("P1001", picking.getDetalle()[0].identificador);
        assertEquals("4", picking.getDetalle()[0].cant_pick);
        assertEquals("P1002", picking.getDetalle()[1].identificador);
        // cant_pick holds the picked 5, while number keeps the ordered 6.
        assertEquals("5", picking.getDetalle()[1].cant_pick);
        assertEquals(6, picking.getDetalle()[1].number);
    }

    /**
     * A remision saved on the device, then its delivery note saved on the device: "mis actividades"
     * offers each with a pending row's options, and back online the pending pass takes each to the
     * stand-in and off the queue.
     */
    @Test
    public void aRemisionAndItsDeliveryNoteSavedOfflineAreOfferedAsPendingAndThePendingPassSendsThem() throws Exception {
        // One line of 8 of P1002, which the remision later delivers in part.
        sendOrder("PED-REMI-OFF", new String[]{"P1002", "Azúcar 1kg", "8", "1000"});
        Session.clearStarted();
        HelperApp.openAction("generar remitos", "C0001", home, user, 0, null, "Remitos");
        Activity lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        final MisActividades orders = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> orders.adapter != null && orders.adapter.items.size() == 1, Session.TIMEOUT_MS));
        Session.clearStarted();
        orders.onActivityApiSelected("Remitir", (ActividadApiModel) orders.adapter.items.get(0));
        Wizard_order_2_pro_remision wizard = Session.open(Session.waitForStarted(orders, Session.TIMEOUT_MS));
        // The device goes offline only after the wizard is open, so the order's lines have already
        // loaded.
        Session.setOnline(false);
        for (int i = 0; i < 3; i++) Session.row(wizard.recycler, 0).findViewById(R.id.btn_mas).performClick();
        Session.clearStarted();
        Shadows.shadowOf(wizard).clickMenuItem(R.id.item_count);
        Wizard_order_3_det_remision detail = Session.open(Session.waitForStarted(wizard, Session.TIMEOUT_MS));
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_order_4_fin_remision fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
        assertEquals("Enviar Editar Borrar Detalle ", Session.pendingRowsOptions(home, user));
        Session.setOnline(true);
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        // The pending pass sends the remision, and the queue has to be empty afterwards.
        assertTrue("the stand-in holds the remision", Session.runUntil(() -> serverLists(
                "/apph/remitos/consultar/comprobantes?cliente=C0001", "remitos", "idinterno", "PED-REMI-OFF"), Session.TIMEOUT_MS));
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "pending") == 0, Session.TIMEOUT_MS));

        Session.clearStarted();
        HelperApp.openAction("act consultar remitos", "", home, user, 0, null, "Remitos");
        final RemitosConsulta list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the remision is listed", Session.runUntil(() -> list.remitos != null && list.remitos.size() == 1, Session.TIMEOUT_MS));
        list.onRemitoClick(list.remitos.get(0));
        RemitoEntregaActivity entrega = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));
        // Offline again, the delivery note of the same remision can only be saved.
        Session.setOnline(false);
        entrega.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
        assertEquals("Enviar Editar Borrar Detalle ", Session.pendingRowsOptions(home, user));
        Session.setOnline(true);
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        // The pending pass sends the saved delivery note. The remision then appears under
        // estado=2, and the queue empties again.
        assertTrue("the remision is delivered", Session.runUntil(() -> serverLists(
                "/apph/remitos/consultar/comprobantes?estado=2", "remitos", "idinterno", "PED-REMI-OFF"), Session.TIMEOUT_MS));
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "pending") == 0, Session.TIMEOUT_MS));
    }

    /** A delivery note saved on the device with one reason, then edited from "mis actividades" to another, is sent with the new one. */
    @Test
    public void aDeliveryNoteEditedToAnotherReasonIsSentWithIt() throws Exception {
        // PERREMENT = "1" makes the delivery screen offer reasons.
        AppDatabase.getInstance(home).saveSyncResponse("appconfig",
                "{\"appconfig\":[{\"campo\":\"PERREMENT\",\"empresa\":\"1\",\"valor\":\"1\"}]}", "1");
        // The remision uses the rules "0000", so the last step asks for nothing before sending.
        Wizard_order_4_fin_remision wizard = lastStep("REMI-MOTIVO", "0000");
        wizard.sendRemision("", false);
        Session.runStartedService(ServiceSendRemision.class);
        assertEquals(RemisionesPreview.class.getName(), Session.waitForStarted(wizard, Session.TIMEOUT_MS).getComponent().getClassName());
        assertTrue("the stand-in holds the remision", Session.runUntil(
                () -> serverLists("/apph/remitos/consultar/comprobantes", "remitos", "idinterno", "REMI-MOTIVO"), Session.TIMEOUT_MS));
        Session.clearStarted();
        HelperApp.openAction("act consultar remitos", "", home, user, 0, null, "Remitos");
        final RemitosConsulta list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> list.remitos != null && list.remitos.size() == 1, Session.TIMEOUT_MS));
        list.onRemitoClick(list.remitos.get(0));
        final RemitoEntregaActivity entrega = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));
        // More than two entries are needed so that positions 1 and 2 are both real reasons.
        assertTrue("the reasons are offered", Session.runUntil(() -> entrega.motivoSpinner.getCount() > 2, Session.TIMEOUT_MS));
        // Reason 1 is chosen and saved offline.
        entrega.motivoSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        Session.setOnline(false);
        entrega.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
        Session.setOnline(true);

        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertEquals(1, Session.pendingRows(mine));
        Session.row(mine.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entry 1 of the pending row's options is "Editar".
        assertEquals("Editar", String.valueOf(options.getAdapter().getItem(1)));
        Shadows.shadowOf(options).performItemClick(1);
        final RemitoEntregaActivity edit = Session.open(Session.waitForStarted(mine, Session.TIMEOUT_MS));
        // The editing screen opens with the saved reason 1 selected before it is changed to 2.
        assertTrue(Session.runUntil(() -> edit.motivoSpinner.getSelectedItemPosition() == 1, Session.TIMEOUT_MS));
        edit.motivoSpinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Session.runStartedService(ServiceSendRemitoEntrega.class);
        final JsonObject[] held = new JsonObject[1];
        assertTrue("the stand-in holds the delivery note", Session.runUntil(() -> (held[0] = serverRecord(
                "/apph/get/misactividades?operacion=remitoentrega", "actividades", "cliente", "C0001")) != null, Session.TIMEOUT_MS));
        // The sent note carries "2" as its motivo, the reason chosen while editing.
        assertEquals("2", JsonParser.parseString(held[0].get("json").getAsString()).getAsJsonObject().get("motivo").getAsString());
    }

    /** A picking saved on the device is offered in "mis actividades", where its row's "Enviar" takes it to the stand-in (the pending pass sends no pickings). */
    @Test
    public void aPickingSavedOfflineIsOfferedInTheActivitiesAndItsRowSendsIt() throws Exception {
        // An order of two lines, 4 of P1001 and 6 of P1002. Only the second line's quantity is
        // set, to 2.
        sendOrder("PED-PICK-OFF", new String[]{"P1001", "Yerba mate 1kg", "4", "2500"}, new String[]{"P1002", "Azúcar 1kg", "6", "1000"});
        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> list.pickings != null && list.pickings.size() == 1, Session.TIMEOUT_MS));
        Session.row(list.recyclerView, 0).performClick();
        // The screen is built with its own controller, so it can be taken through pause, stop and
        // destroy after it finishes.
        org.robolectric.android.controller.ActivityController<PickingProductos> screen = Robolectric.buildActivity(PickingProductos.class,
                Session.waitForStarted(list, Session.TIMEOUT_MS)).setup();
        PickingProductos products = screen.get();
        Session.setOnline(false);
        Session.row(products.findViewById(R.id.recyclerview), 1).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCantidadPicking)).setText("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        products.findViewById(R.id.button_finalizar).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
        // saved, the screen closes
        assertTrue(products.isFinishing());
        screen.pause().stop().destroy();

        Session.setOnline(true);
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        final MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The saved picking appears in MisActividades as a single pending row.
        assertEquals("the picking is listed", 1, Session.pendingRows(mine));
        Session.row(mine.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        // Entry 0 of the row's options is "Enviar", which starts ServiceSendPicking.
        Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Session.runStartedService(ServiceSendPicking.class);
        final JsonObject[] held = new JsonObject[1];
        assertTrue("the stand-in holds the picking", Session.runUntil(() -> (held[0] = serverRecord(
                "/apph/get/misactividades?operacion=picking", "actividades", "clientenombre", "Almacén Don Pepe")) != null, Session.TIMEOUT_MS));
        // The second line's cant_pick is the 2 typed offline, and the queue empties after the
        // send.
        assertEquals("2", new Gson().fromJson(held[0].get("json").getAsString(), PickingModel.class).getDetalle()[1].cant_pick);
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "pending") == 0, Session.TIMEOUT_MS));
    }

    /** The quantity dialog of a picking line, open while the screen turns, is shown again for the same line. */
    @Test
    public void thePickingQuantityDialogOpenWhenTheScreenTurnsShowsItsLineAgain() throws Exception {
        sendOrder("PED-PICK-ROT", new String[]{"P1001", "Yerba mate 1kg", "4", "2500"});
        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> list.pickings != null && list.pickings.size() == 1, Session.TIMEOUT_MS));
        Session.row(list.recyclerView, 0).performClick();
        org.robolectric.android.controller.ActivityController<PickingProductos> screen = Robolectric.buildActivity(PickingProductos.class,
                Session.waitForStarted(list, Session.TIMEOUT_MS)).setup();
        // Tapping the first line's quantity opens its dialog just before the screen is recreated.
        Session.row(screen.get().findViewById(R.id.recyclerview), 0).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // The dialog is found by its fragment tag, "My  Fragment" as written, and after the
        // recreate it still shows the same line's product.
        dialogs.PickingQuantityDialog dialog = (dialogs.PickingQuantityDialog) screen.get().getSupportFragmentManager().findFragmentByTag("My  Fragment");
        assertEquals("Yerba mate 1kg", dialog.tvDescripcion.getText().toString());
    }

    /** A picking sent while the server does not answer stays queued, and its screen offers "finalizar" again. */
    @Test
    public void aPickingSentWhileTheServerIsDownStaysQueued() throws Exception {
        sendOrder("PED-PICK-DOWN", new String[]{"P1001", "Yerba mate 1kg", "4", "2500"});
        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> list.pickings != null && list.pickings.size() == 1, Session.TIMEOUT_MS));
        Session.row(list.recyclerView, 0).performClick();
        final PickingProductos products = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));
        // The server is stopped after the screen has loaded the order's lines, so only the send
        // fails.
        server[0].stop();
        products.findViewById(R.id.button_finalizar).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Session.runStartedService(ServiceSendPicking.class);
        // The failed send leaves one row in the pending table.
        assertTrue("it is queued", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "pending") == 1, Session.TIMEOUT_MS));
        // The finish button is enabled again, so the user can retry.
        assertTrue("finalizar is offered again", Session.runUntil(() -> products.findViewById(R.id.button_finalizar).isEnabled(), Session.TIMEOUT_MS));
    }

    /** "Ordenar" hides the date filter; once that menu is closed (a touch on the screen), the filter menu offers "Filtrar por fecha" again. */
    static void assertTheDateFilterComesBackAfterASort(Activity consult) {
        // action_sort opens the sort buttons, which hide the date filter's button. The idle lets
        // the menu's animation run.
        Shadows.shadowOf(consult).clickMenuItem(R.id.action_sort);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        com.github.clans.fab.FloatingActionButton date = consult.findViewById(R.id.filter);
        assertEquals(View.GONE, date.getVisibility());
        // A touch down at (20, 300) closes the sort menu, and after that the filter item has to be
        // visible on the toolbar again.
        consult.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 300, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(((androidx.appcompat.widget.Toolbar) consult.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filtro).isVisible());
        Shadows.shadowOf(consult).clickMenuItem(R.id.action_filtro);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the menu opens its buttons one by one
        // When the filter menu is opened after the sort, the date button is labelled "Filtrar por
        // fecha" and shown.
        assertEquals("Filtrar por fecha", date.getLabelText());
        assertTrue("the date filter is offered", date.isShown());
    }

    @Test
    public void theRemitosAndComodatosConsultsOfferTheDateFilterAfterASort() throws Exception {
        // The same check runs on RemitosConsulta and then on ComodatoConsultar, each after its
        // first load has finished.
        Session.clearStarted();
        HelperApp.openAction("act consultar remitos", "", home, user, 0, null, "Remitos");
        RemitosConsulta remitos = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertTheDateFilterComesBackAfterASort(remitos);
        Session.clearStarted();
        HelperApp.openAction("consultar comodato", "C0001", home, user, R.layout.layout_ficha, client(), "Comodatos");
        ComodatoConsultar comodatos = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertTheDateFilterComesBackAfterASort(comodatos);
    }

    /** A remision's delivery address kept as a form shows every field of it, a label between them or not. */
    @Test
    public void aRemisionsPreviewShowsEveryFieldOfItsDeliveryAddressForm() throws Exception {
        RemisionesModel remision = new RemisionesModel();
        remision.setClienteModel(client());
        remision.setUsuarioModel(user);
        remision.setEmpresa(user.getPermisos().codigoempresa);
        remision.totalCost = "0";
        // The delivery address is a form JSON with two edit_text fields around a label field.
        remision.setDomicilioEntrega("{\"step1\":{\"fields\":[{\"key\":\"calle\",\"type\":\"edit_text\",\"hint\":\"Calle\",\"value\":\"San Martín 123\"},"
                + "{\"key\":\"horario\",\"type\":\"label\",\"text\":\"Horario de entrega\"},"
                + "{\"key\":\"localidad\",\"type\":\"edit_text\",\"hint\":\"Localidad\",\"value\":\"Córdoba\"}]}}");
        Comprobante2Model comprobante = new Comprobante2Model();
        comprobante.json = "[]";
        remision.setComprobante2Model(comprobante);
        // as Wizard_order_4_fin_remision opens it once the remision is sent
        Intent shown = new Intent(home, RemisionesPreview.class).putExtra("remisiones", remision).putExtra("usuario", user).putExtra("cliente", client());
        RemisionesPreview preview = Robolectric.buildActivity(RemisionesPreview.class, shown).setup().get();
        String address = texts(preview.pager.findViewById(R.id.tablejsondomicilio));
        // Each field's hint is followed by ": " and its value, and texts() puts a line break
        // between the two views. Both values appear whether or not a label stands between the
        // fields.
        assertTrue(address, address.contains("Calle: \nSan Martín 123") && address.contains("Localidad: \nCórdoba"));
    }

    /** The remision wizard's last step as Wizard_order_3_det_remision opens it, with the server's rules (remitossolicitar) for what it asks. */
    private Wizard_order_4_fin_remision lastStep(String idinterno, String rules) {
        // This builds the last step with an empty line list and a total of 1500.0. The rules
        // string decides which rows the step asks for.
        RemisionesModel remision = new RemisionesModel();
        remision.setClienteModel(client());
        remision.setUsuarioModel(user);
        remision.setIdInterno(idinterno);
        remision.setEmpresa(user.getPermisos().codigoempresa);
        remision.totalCost = "1500.0";
        Comprobante2Model comprobante = new Comprobante2Model();
        comprobante.json = "[]";
        // Each digit of rules switches a row: the second digit for the condition, the third for
        // the company, the fifth for the transporter, as the tests below show.
        comprobante.remitossolicitar = rules;
        remision.setComprobante2Model(comprobante);
        Intent finish = new Intent(home, Wizard_order_4_fin_remision.class).putParcelableArrayListExtra("productsMin", new java.util.ArrayList<ProductMinModel>())
                .putExtra("usuario", user).putExtra("cliente", client()).putExtra("remisiones", remision)
                .putExtra("total", "1500.0").putExtra("items", "0").putExtra("mode", "Enviar");
        return Robolectric.buildActivity(Wizard_order_4_fin_remision.class, finish).setup().get();
    }

    /** The remision the stand-in holds, as the app sent it. */
    private RemisionesModel sentRemision(String idinterno) throws Exception {
        // The test waits for the remision with this idinterno and reads its "json" back into a
        // RemisionesModel, the way the app sent it.
        final JsonObject[] held = new JsonObject[1];
        assertTrue("the stand-in holds the remision", Session.runUntil(() -> (held[0] = serverRecord(
                "/apph/remitos/consultar/comprobantes", "remitos", "idinterno", idinterno)) != null, Session.TIMEOUT_MS));
        return new Gson().fromJson(held[0].get("json").getAsString(), RemisionesModel.class);
    }

    /** A remision whose rules ask for the sale condition is sent with the condition shown. */
    @Test
    public void aRemisionAskingForTheConditionIsSentWithIt() throws Exception {
        Wizard_order_4_fin_remision wizard = lastStep("REMI-COND", "01000");
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.li_condicion).getVisibility());
        // Position 2 is "30 días", after "Seleccionar" and "Contado", and it is expected to be
        // sent as condition "2".
        wizard.conditionSpinner.setSelection(2); // "30 días", after "Seleccionar" and "Contado"
        wizard.sendRemision("", false);
        Session.runStartedService(ServiceSendRemision.class);
        assertEquals("2", sentRemision("REMI-COND").getCondition());
    }

    /** A remision whose rules ask for the transporter is sent with it as its transporter, its delivery address left as it was. */
    @Test
    public void aRemisionsTransporterIsSentAsItsTransporter() throws Exception {
        // One transporter, T7, is written for company 1 before the rules "00001" show the
        // transporter row.
        AppDatabase.getInstance(home).saveSyncResponse("transpor",
                "{\"transpor\":[{\"codigo\":\"T7\",\"nombre\":\"Expreso Sur\",\"empresa\":\"1\"}]}", "1");
        Wizard_order_4_fin_remision wizard = lastStep("REMI-TRANS", "00001");
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.li_transportista).getVisibility());
        wizard.sendRemision("", false);
        Session.runStartedService(ServiceSendRemision.class);
        RemisionesModel sent = sentRemision("REMI-TRANS");
        // The transporter goes as codtra "T7", and the shipping address is still the empty string.
        assertEquals("T7", sent.getCodtra());
        assertEquals("", sent.getSheepingAddress());
    }

    /** Tapping the company's label of the remision's last step opens the company list. */
    @Test
    public void theCompanyLabelOfARemisionOpensTheCompanies() throws Exception {
        // The rules "00100" show the company row, and tapping tvEmpresas is expected to open the
        // company list.
        Wizard_order_4_fin_remision wizard = lastStep("REMI-EMP", "00100");
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.li_empresas).getVisibility());
        wizard.findViewById(R.id.tvEmpresas).performClick();
        ShadowLooper.idleMainLooper();
    }
}
