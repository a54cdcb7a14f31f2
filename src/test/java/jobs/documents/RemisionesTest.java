package jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.PickingPreparaciones;
import com.gartevik.glisergo.PickingProductos;
import com.gartevik.glisergo.RemitosConsulta;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import helper.HelperApp;
import helper.ServiceDispatcher;
import jobs.Session;
import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.PedidoModel;
import modelos.RemitoEntregaModel;
import modelos.UsuarioModel;
import servicios.ServiceSendComodato;
import servicios.ServiceSendPicking;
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
 * Jobs 18-20 from the program's start: a delivery note sent by ServiceSendRemitoEntrega is listed
 * by "act consultar remitos"; a comodato sent by ServiceSendComodato is listed among the client's
 * activities that "consultar comodato" opens; an order picked from "picking" reaches the stand-in
 * as a picking.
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
    public void aDeliveryNoteSentByTheServiceIsListedByActConsultarRemitos() throws Exception {
        RemitoEntregaModel remito = new RemitoEntregaModel();
        remito.setClienteModel(client());
        remito.setUsuarioModel(user);
        remito.idinterno = "REM-TEST-1";
        remito.nro = "";
        new ServiceDispatcher(home).sendRemitoEntrega(remito, "Enviar", new Gson().toJson(remito));
        runStartedService(ServiceSendRemitoEntrega.class);
        assertTrue("the stand-in holds the delivery note", Session.runUntil(
                () -> serverLists("/apph/remitos/consultar/comprobantes", "remitos", "idinterno", "REM-TEST-1"), Session.TIMEOUT_MS));

        Session.clearStarted();
        HelperApp.openAction("act consultar remitos", "", home, user, 0, null, "Remitos");
        final RemitosConsulta list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        boolean okk = Session.runUntil(() -> list.remitos != null && list.remitos.size() == 1, Session.TIMEOUT_MS);
        System.out.println("DBG remitos=" + (list.remitos == null ? "null" : list.remitos.size()) + " url=" + list.url + " enLinea=" + list.enLinea);
        System.out.println("DBG server=" + Session.serverGet(server[0], "/apph/remitos/consultar/comprobantes" + list.url));
        System.out.println("DBG all=" + Session.serverGet(server[0], "/apph/remitos/consultar/comprobantes"));
        System.out.println("DBG nodate=" + Session.serverGet(server[0], "/apph/remitos/consultar/comprobantes" + list.url.replace("&desde=", "&x=").replace("&hasta=", "&y=")));
        assertTrue("the delivery note is listed", okk);
        assertEquals("C0001", list.remitos.get(0).getComprobante2Model().clienteid);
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
        boolean okc = Session.runUntil(() -> mine.adapter != null && mine.adapter.items.size() == 1, Session.TIMEOUT_MS);
        System.out.println("DBG comodato items=" + (mine.adapter == null ? "null" : mine.adapter.items + " " + new Gson().toJson(mine.adapter.items)));
        assertTrue("the comodato is listed", okc);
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
        System.out.println("DBG picking products=" + products.products.size() + " server=" + Session.serverGet(server[0], "/apph/get/misactividades"));
        assertTrue("the stand-in holds the picking", Session.runUntil(
                () -> serverLists("/apph/get/misactividades?operacion=picking", "actividades", "cliente", "C0001"), Session.TIMEOUT_MS));
    }
}
