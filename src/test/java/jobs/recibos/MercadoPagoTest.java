package jobs.recibos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.gartevik.glisergo.CrearCuentaMercadoPago;
import com.gartevik.glisergo.CuentasMercadoPago;
import com.gartevik.glisergo.MediosDeCobroElectronicos;
import com.gartevik.glisergo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.StubServer;

/** Jobs 23 and 24: from the electronic collection methods, a MercadoPago account is created on the server and kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class MercadoPagoTest {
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
    public void anAccountCreatedFromTheCollectionMethodsIsKeptOnTheServerAndListed() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.clearStarted();
        HelperApp.openAction("medios de cobro electronicos", "", home, user, 0, null, "");
        MediosDeCobroElectronicos medios = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        medios.findViewById(R.id.btn_mercado_pago).performClick();
        CuentasMercadoPago cuentas = Session.open(Session.waitForStarted(medios, Session.TIMEOUT_MS));
        cuentas.fabAgregar.performClick();
        CrearCuentaMercadoPago crear = Session.open(Session.waitForStarted(cuentas, Session.TIMEOUT_MS));

        crear.nameInput.setText("Ventas");
        crear.descriptionInput.setText("Cuenta de ventas");
        crear.accessTokenInput.setText("TEST-token");
        crear.publicKeyInput.setText("TEST-public");
        crear.clientIdInput.setText("123");
        crear.clientSecretInput.setText("secret");
        crear.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppDatabase db = AppDatabase.getInstance(home);
        assertTrue(Session.runUntil(() -> Session.rows(db, "mercadopago") == 1, Session.TIMEOUT_MS));
        assertTrue(Session.serverGet(server[0], "/apph/mercadopago/buscarapikey").contains("TEST-public"));
        cuentas = Session.open(new android.content.Intent(home, CuentasMercadoPago.class).putExtra("usuario", user));
        assertEquals(1, cuentas.recycler.getAdapter().getItemCount());
    }
}
