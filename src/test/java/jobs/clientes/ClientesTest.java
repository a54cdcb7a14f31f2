package jobs.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.FichaActivity;

import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServiceSyncData2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: "clientes" lists the synced clients; choosing one opens its client file, whose actions go through the dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {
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
    public void aClientOfTheListOpensItsFileAndAnActionOfIt() throws Exception {
        FichaActivity file = openClientFile(server, "clientes");
        assertEquals("C0001", file.cliente.getIdentificador());

        // An action of the file ("cuenta corriente") goes through the dispatcher with the client's code.
        HelperApp.openAction("cuenta corriente", file.cliente.getIdentificador(), file, file.usuario, com.gartevik.glisergo.R.layout.layout_ficha, null, "Cuenta corriente");
        Intent action = Session.waitForStarted(file, Session.TIMEOUT_MS);
        assertNotNull(action);
        assertEquals("C0001", action.getStringExtra("code"));
    }

    /** Downloads the company's tables (clients, settings) as the home screen's sync does. */
    static void sync(Activity home) throws Exception {
        Intent sync = new Intent(home, ServiceSyncData2.class).putExtra("mode", "auto").putExtra("inicio", 0);
        Robolectric.buildService(ServiceSyncData2.class, sync).create().startCommand(0, 1);
        Session.runFor(2000);
    }

    /** Logs in, syncs, opens the menu action and chooses the first client of the list: its client file. */
    static FichaActivity openClientFile(StubServer[] server, String action) throws Exception {
        Activity home = Session.logIn(server);
        sync(home);

        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction(action, "", home, usuario, 0, null, "Clientes");
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the synced clients are listed", Session.runUntil(
                () -> lista.recyclerView.getAdapter() != null && lista.recyclerView.getAdapter().getItemCount() == 3, Session.TIMEOUT_MS));

        RecyclerView list = lista.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent ficha = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertNotNull("choosing a client opens its file", ficha);
        assertEquals(FichaActivity.class.getName(), ficha.getComponent().getClassName());
        return Session.open(ficha);
    }
}
