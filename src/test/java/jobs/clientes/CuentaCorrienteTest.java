package jobs.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.EclientesCuentaCorriente;
import com.gartevik.glisergo.FichaActivity;

import helper.HelperApp;
import jobs.Session;
import modelos.ClienteModel;
import server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: "cuenta corriente" from the client file opens the current account of that client. */
@RunWith(RobolectricTestRunner.class)
public class CuentaCorrienteTest {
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
    public void theClientFileOpensTheClientsCurrentAccount() throws Exception {
        FichaActivity file = ClientesTest.openClientFile(server, "clientes");
        HelperApp.openAction("cuenta corriente", file.cliente.getIdentificador(), file, file.usuario, com.gartevik.glisergo.R.layout.layout_ficha, null, "Cuenta corriente");
        ClienteLista lista = Session.open(Session.waitForStarted(file, Session.TIMEOUT_MS));

        // The list goes straight on with the client it was given.
        Intent account = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertNotNull("the current account opens", account);
        assertEquals(EclientesCuentaCorriente.class.getName(), account.getComponent().getClassName());
        assertEquals("C0001", ((ClienteModel) account.getParcelableExtra("cliente")).getIdentificador());
        assertNotNull(Session.open(account));
    }
}
