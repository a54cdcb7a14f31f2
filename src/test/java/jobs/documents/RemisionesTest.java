package jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.PickingPreparaciones;
import com.gartevik.glisergo.PickingProductos;
import com.gartevik.glisergo.RemisionesPreview;
import com.gartevik.glisergo.RemitoEntregaActivity;
import com.gartevik.glisergo.RemitosConsulta;
import com.gartevik.glisergo.Wizard_order_2_pro_remision;
import com.gartevik.glisergo.Wizard_order_4_fin_remision;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import helper.HelperApp;
import helper.ServiceDispatcher;
import jobs.Session;
import modelos.ActividadApiModel;
import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.Comprobante2Model;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.RemisionesModel;
import modelos.UsuarioModel;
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

import server.StubServer;

/**
 * Jobs 18-20 from the program's start: a remision sent by ServiceSendRemision (the remision
 * wizard's last step) is listed by "act consultar remitos" and delivered from there
 * (RemitoEntregaActivity, ServiceSendRemitoEntrega); an order that "generar remitos" lists
 * opens, through "Remitir", the remision wizard with the order's lines; a comodato sent by
 * ServiceSendComodato is listed among the client's activities that "consultar comodato" opens;
 * an order picked from
 * "picking" (PickingProductos, ServiceSendPicking) reaches the stand-in as a picking.
 */
@RunWith(RobolectricTestRunner.class)
public class RemisionesTest {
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

    /** Runs the service that the last startService named, as the system would. */
    private void runStartedService(Class<? extends android.app.Service> type) {
        Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    private boolean serverLists(String path, String array, String field, String value) throws Exception {
        for (JsonElement rec : JsonParser.parseString(Session.serverGet(server[0], path)).getAsJsonObject().getAsJsonArray(array))
            if (value.equals(rec.getAsJsonObject().get(field).getAsString())) return true;
        return false;
    }

    @Test
    public void aRemisionListedByActConsultarRemitosIsDeliveredByItsDeliveryNote() throws Exception {
        RemisionesModel remision = new RemisionesModel();
        remision.setClienteModel(client());
        remision.setUsuarioModel(user);
        remision.setIdInterno("REMI-TEST-1");
        remision.setEmpresa(user.getPermisos().codigoempresa);
        remision.totalCost = "1500.0";
        Comprobante2Model comprobante = new Comprobante2Model();
        comprobante.json = "[]";
        comprobante.remitossolicitar = "0000"; // the server's rules: no address, condition, company or date asked
        remision.setComprobante2Model(comprobante);
        ProductMinModel line = new ProductMinModel();
        line.setIdentificador("P1001_1");
        line.setName("Yerba mate 1kg");
        java.util.ArrayList<ProductMinModel> lines = new java.util.ArrayList<>(java.util.Collections.singletonList(line));
        // The wizard's last step as Wizard_order_3_det_remision opens it; "Enviar" sends the remision.
        Intent finish = new Intent(home, Wizard_order_4_fin_remision.class).putParcelableArrayListExtra("productsMin", lines)
                .putExtra("usuario", user).putExtra("cliente", client()).putExtra("remisiones", remision)
                .putExtra("total", "1500.0").putExtra("items", "1").putExtra("mode", "Enviar");
        Wizard_order_4_fin_remision wizard = Robolectric.buildActivity(Wizard_order_4_fin_remision.class, finish).setup().get();
        wizard.sendRemision("", false);
        runStartedService(ServiceSendRemision.class);
        Intent preview = Session.waitForStarted(wizard, Session.TIMEOUT_MS);
        assertEquals(RemisionesPreview.class.getName(), preview.getComponent().getClassName());
        Session.open(preview);
        assertTrue("the stand-in holds the remision", Session.runUntil(
                () -> serverLists("/apph/remitos/consultar/comprobantes", "remitos", "idinterno", "REMI-TEST-1"), Session.TIMEOUT_MS));

        Session.clearStarted();
        HelperApp.openAction("act consultar remitos", "", home, user, 0, null, "Remitos");
        final RemitosConsulta list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the remision is listed", Session.runUntil(() -> list.remitos != null && list.remitos.size() == 1, Session.TIMEOUT_MS));

        list.onRemitoClick(list.remitos.get(0));
        RemitoEntregaActivity entrega = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));
        entrega.guardarRemito("", false);
        runStartedService(ServiceSendRemitoEntrega.class);
        assertTrue("the remision is delivered", Session.runUntil(
                () -> serverLists("/apph/remitos/consultar/comprobantes?estado=2", "remitos", "idinterno", "REMI-TEST-1"), Session.TIMEOUT_MS));
        assertTrue(serverLists("/apph/get/misactividades?operacion=remitoentrega", "actividades", "cliente", "C0001"));
    }

    @Test
    public void generarRemitosOpensTheRemisionWizardWithTheOrdersLines() throws Exception {
        PedidoModel order = new PedidoModel();
        order.cliente = client();
        order.usuario = user;
        order.idinterno = "PED-REMI-1";
        order.setEmpresa(user.getPermisos().codigoempresa);
        order.setRemitir("1"); // the server's mark: the order has lines to deliver
        ProductMinModel line = new ProductMinModel();
        line.setIdentificador("P1001");
        line.setName("Yerba mate 1kg");
        line.setNumber("3");
        order.productMinModel = new ProductMinModel[]{line};
        assertEquals("1", HelperApp.sendDocument(home, "pedidos", "Generar Pedido", order, "Enviar", user.getIdUsuario()));

        Session.clearStarted();
        HelperApp.openAction("generar remitos", "C0001", home, user, 0, null, "Remitos");
        Activity lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        final MisActividades mine = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 1, Session.TIMEOUT_MS));
        ActividadApiModel listed = (ActividadApiModel) mine.adapter.items.get(0);
        assertEquals(3, listed.getOperacion());
        assertEquals("1", listed.getRemitir());

        Session.clearStarted(); // the location permission request
        mine.onActivityApiSelected("Remitir", listed);
        Intent opened = Session.waitForStarted(mine, Session.TIMEOUT_MS);
        assertEquals(Wizard_order_2_pro_remision.class.getName(), opened.getComponent().getClassName());
        Wizard_order_2_pro_remision wizard = Session.open(opened);
        assertEquals("C0001", wizard.client.getIdentificador());
        assertEquals(1, wizard.allProducts.size());
    }

    @Test
    public void aComodatoSentByTheServiceIsListedByConsultarComodato() throws Exception {
        ComodatoModel comodato = new ComodatoModel();
        comodato.setCliente(client());
        comodato.setUsuario(user);
        comodato.setIdInterno("COM-TEST-1");
        comodato.setEmpresa(user.getPermisos().codigoempresa);
        new ServiceDispatcher(home).sendComodato(comodato, "Enviar", new Gson().toJson(comodato), 0, -1);
        runStartedService(ServiceSendComodato.class);
        assertTrue("the stand-in holds the comodato", Session.runUntil(
                () -> serverLists("/apph/comodatos/consultar?cliente=C0001", "comodatos", "idinterno", "COM-TEST-1"), Session.TIMEOUT_MS));

        Session.clearStarted();
        HelperApp.openAction("consultar comodato", "C0001", home, user, 0, null, "Comodatos");
        Activity lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Intent activities = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertEquals(MisActividades.class.getName(), activities.getComponent().getClassName());
        assertEquals(10, activities.getIntExtra("operacion", 0));
        final MisActividades mine = Session.open(activities);
        assertTrue("the comodato is listed", Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 1, Session.TIMEOUT_MS));
        assertEquals(10, ((ActividadApiModel) mine.adapter.items.get(0)).getOperacion());
    }

    @Test
    public void anOrderPickedFromPickingReachesTheServerAsAPicking() throws Exception {
        PedidoModel order = new PedidoModel();
        order.cliente = client();
        order.usuario = user;
        order.idinterno = "PED-PICK-2";
        order.setEmpresa(user.getPermisos().codigoempresa);
        assertEquals("1", HelperApp.sendDocument(home, "pedidos", "Generar Pedido", order, "Enviar", user.getIdUsuario()));

        Session.clearStarted();
        HelperApp.openAction("picking", "", home, user, 0, null, "Picking");
        final PickingPreparaciones list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the order is listed", Session.runUntil(() -> list.pickings != null && list.pickings.size() == 1, Session.TIMEOUT_MS));
        list.onPickingSelected(list.pickings.get(0));
        Intent detail = Session.waitForStarted(list, Session.TIMEOUT_MS);
        assertEquals(PickingProductos.class.getName(), detail.getComponent().getClassName());
        PickingProductos products = Session.open(detail);
        products.sendPicking(PickingProductos.NO_MODE, false);
        runStartedService(ServiceSendPicking.class);
        assertTrue("the stand-in holds the picking", Session.runUntil(
                () -> serverLists("/apph/get/misactividades?operacion=picking", "actividades", "clientenombre", "Almacén Don Pepe"), Session.TIMEOUT_MS));
    }
}
