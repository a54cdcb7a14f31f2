/*
 * Checks what sending a return reports back through a local broadcast: accepted with a
 * server-given number when online, and pending when offline. Each test starts from a fresh device
 * and a logged-in session. It registers a receiver for "Generar Devolucion" that keeps the last
 * intent, sends a return through HelperApp.sendDevolucion, runs the session for 200 ms and reads
 * that intent's extras. stop turns the connection back on and stops the server.
 */
package jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import helper.HelperApp;
import jobs.Session;
import modelos.ClienteModel;
import modelos.DevolucionesModel;
import modelos.UsuarioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * What the result receivers of returns, remitos, quotes and comodatos rest on: the send result
 * says whether the document was accepted ("preview") and carries the number the server gave it;
 * without a connection it stays pending.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentRulesTest {
    /**
     * A one-element array lets Session.logIn fill in the server it starts, which stop later reads
     * from server[0].
     */
    private final StubServer[] server = new StubServer[1];
    private Activity home;
    private UsuarioModel user;
    /**
     * Only the latest broadcast is kept. It stays null if none arrives within the 200 ms, and then
     * the first getStringExtra or getBooleanExtra call throws.
     */
    private final Intent[] result = new Intent[1];
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            result[0] = intent;
        }
    };

    @Before
    public void logIn() throws Exception {
        Session.freshDevice();
        home = Session.logIn(server);
        user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // Registered on home after logIn, since home is the context the broadcasts are sent
        // through; the action string must match the one the send result uses.
        LocalBroadcastManager.getInstance(home).registerReceiver(receiver, new IntentFilter("Generar Devolucion"));
    }

    @After
    public void stop() {
        // Restores the connection that withoutAConnectionTheDocumentStaysPending switches off.
        Session.setOnline(true);
        Session.stopServer(server[0]);
    }

    /**
     * Builds the smallest return the send needs: client C0001, the saved user and a fixed internal
     * id.
     */
    private DevolucionesModel devolucion() {
        ClienteModel client = new ClienteModel();
        client.setIdentificador("C0001");
        DevolucionesModel devolucion = new DevolucionesModel();
        devolucion.setClienteModel(client);
        devolucion.setUsuarioModel(user);
        devolucion.setIdInterno("DEV-RULE-1");
        return devolucion;
    }

    @Test
    public void anAcceptedDocumentIsReportedWithTheServersNumber() throws Exception {
        HelperApp.sendDevolucion(home, devolucion(), "Enviar", 0, true, -1);
        Session.runFor(200);
        assertEquals("1", result[0].getStringExtra("res"));
        assertTrue(result[0].getBooleanExtra("preview", false));
        // The number must be four digits, a dash and eight digits, for example 0001-00000042.
        assertTrue(result[0].getStringExtra("numero").matches("\\d{4}-\\d{8}"));
    }

    @Test
    public void withoutAConnectionTheDocumentStaysPending() throws Exception {
        Session.setOnline(false);
        HelperApp.sendDevolucion(home, devolucion(), "Enviar", 0, true, -1);
        Session.runFor(200);
        // The default is true, so a missing "preview" extra fails the check instead of passing it.
        assertFalse(result[0].getBooleanExtra("preview", true));
        assertEquals("Pendiente de envío", result[0].getStringExtra("msj"));
    }
}
