package jobs.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.gartevik.glisergo.AMClientesActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.ClienteSoloPreview;
import com.gartevik.glisergo.R;

import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServiceSendCliente;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import dialogs.SendConfirmDialog;

/** Job 7: "alta de clientes" from the home menu; the form checks its fields and sends the client to the server. */
@RunWith(RobolectricTestRunner.class)
public class AltaClienteTest {
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    @Test
    public void aNewClientIsCheckedAndSentToTheServer() throws Exception {
        Activity home = Session.logIn(server);
        ClientesTest.sync(home); // the form's required fields are a company setting (FORMCLIOBL)
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction("alta de clientes", "", home, usuario, 0, null, "Alta de clientes");
        Intent started = Session.waitForStarted(home, Session.TIMEOUT_MS);
        assertNotNull("the menu action opens the form", started);
        AMClientesActivity form = Session.open(started);

        // A CUIT that fails its check digit is refused before anything is sent.
        form.cuitField.setText("20-12345678-0");
        form.nombreField.setText("Kiosco Prueba");
        form.mailField.setText("kiosco@cliente.test");
        form.nextButton.performClick();
        assertEquals("El cuit ingresado no es válido", String.valueOf(form.cuitField.getError()));

        form.cuitField.setText("20-12345678-6");
        form.nextButton.performClick();
        // Without the walk-in permission the form asks first: "Enviar" sends now.
        if (ShadowDialog.getLatestDialog() instanceof SendConfirmDialog && ShadowDialog.getLatestDialog().isShowing())
            ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Intent send = Session.runUntil(() -> Shadows.shadowOf(form).peekNextStartedService() != null, Session.TIMEOUT_MS)
                ? Shadows.shadowOf(form).getNextStartedService() : null;
        assertNotNull("the form starts the client's send", send);
        assertEquals(ServiceSendCliente.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(ServiceSendCliente.class, send).create().startCommand(0, 1);

        assertTrue("the server holds the new client", Session.runUntil(
                () -> Session.serverGet(server[0], "/apph/buscar/clientes?authorization=x&empresa=1&buscar=kiosco").contains("Kiosco Prueba"),
                Session.TIMEOUT_MS));

        // The client sent is shown in its preview, whose menu offers a new client with its icon.
        Intent shown = Session.waitForStarted(form, Session.TIMEOUT_MS);
        assertEquals(ClienteSoloPreview.class.getName(), shown.getComponent().getClassName());
        ClienteSoloPreview preview = Session.open(shown);
        Menu menu = ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_new).getIcon());
        preview.onOptionsItemSelected(menu.findItem(R.id.action_new));
        assertEquals(AMClientesActivity.class.getName(), Session.waitForStarted(preview, Session.TIMEOUT_MS).getComponent().getClassName());
    }

    /**
     * Job 7: "modificar cliente": a seeded client chosen from the list is edited, and the server
     * keeps the change and the client's location.
     */
    @Test
    public void aSeededClientIsEditedAndTheServerKeepsIt() throws Exception {
        ClienteLista lista = ClientesTest.openList(server, "modificar cliente");
        Intent started = ClientesTest.tap(lista, ClientesTest.row(lista, "C0002"), R.id.rel_datos);
        assertEquals(AMClientesActivity.class.getName(), started.getComponent().getClassName());
        AMClientesActivity form = Session.open(started);
        assertEquals("20-20020000-5", form.cuitField.getText().toString());

        form.telefonoField.setText("341-4999888");
        form.domicilioField.setText("Entre Ríos 1500");
        form.nextButton.performClick();
        assertNull(form.cuitField.getError());
        if (ShadowDialog.getLatestDialog() instanceof SendConfirmDialog && ShadowDialog.getLatestDialog().isShowing())
            ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Intent send = Session.runUntil(() -> Shadows.shadowOf(form).peekNextStartedService() != null, Session.TIMEOUT_MS)
                ? Shadows.shadowOf(form).getNextStartedService() : null;
        assertNotNull("the form starts the client's send", send);
        Robolectric.buildService(ServiceSendCliente.class, send).create().startCommand(0, 1);

        assertTrue("the server holds the new phone and address", Session.runUntil(() -> {
            String held = Session.serverGet(server[0], "/apph/buscar/clientes?authorization=x&empresa=1&buscar=C0002");
            return held.contains("341-4999888") && held.contains("Entre Ríos 1500");
        }, Session.TIMEOUT_MS));
        assertTrue("and the client's location, not picked again", Session.serverGet(server[0],
                "/apph/buscar/clientes?authorization=x&empresa=1&buscar=C0002").contains("\"rws_lat\":\"-32.9442\""));
    }
}
