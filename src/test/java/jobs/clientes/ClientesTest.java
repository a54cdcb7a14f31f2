package jobs.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.FichaActivity;
import com.gartevik.glisergo.R;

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

    /**
     * The list's options menu shows its two searches: a name typed in the search keeps that
     * client, a code typed in the code search keeps that code's client, and closing either one
     * (with its text empty) brings the whole list back.
     */
    @Test
    public void theListSearchesByNameAndByCode() throws Exception {
        Activity home = Session.logIn(server);
        sync(home);
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction("clientes", "", home, usuario, 0, null, "Clientes");
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> lista.recyclerView.getAdapter() != null && lista.recyclerView.getAdapter().getItemCount() == 3, Session.TIMEOUT_MS));
        Menu menu = ((Toolbar) lista.findViewById(R.id.toolbar)).getMenu();
        assertTrue("the menu shows the search", menu.findItem(R.id.action_search).isVisible());
        assertTrue("and the code search", menu.findItem(R.id.action_search_code).isVisible());

        assertEquals("Kiosco La Esquina", search(lista, R.id.action_search, lista.buscadorPrincipal, "kiosco"));
        assertEquals("3 Clientes", close(lista, lista.buscadorPrincipal));
        assertEquals("Kiosco La Esquina", search(lista, R.id.action_search_code, lista.searchViewCodigo, "C0002"));
        assertEquals("3 Clientes", close(lista, lista.searchViewCodigo));
    }

    /** Opens a search of the list's menu, types the text and submits it: the one client found. */
    private static String search(ClienteLista lista, int item, SearchView view, String text) throws Exception {
        lista.menuOpciones.performIdentifierAction(item, 0);
        view.setQuery(text, true);
        assertTrue(Session.runUntil(() -> lista.recyclerView.getAdapter().getItemCount() == 1, Session.TIMEOUT_MS));
        return ClienteLista.clientes.get(0).getName();
    }

    /** Empties the search and closes it with its close button: the list's count label. */
    private static String close(ClienteLista lista, SearchView view) throws Exception {
        view.setQuery("", false);
        view.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        assertTrue("the search is closed", view.isIconified());
        assertTrue(Session.runUntil(() -> lista.recyclerView.getAdapter().getItemCount() == 3, Session.TIMEOUT_MS));
        return lista.countLabel.getText().toString();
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
