package jobs.recibos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartevik.glisergo.MedioCobroE;
import com.gartevik.glisergo.MediosDeCobroElectronicos;
import com.gartevik.glisergo.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import helper.HelperApp;
import jobs.Session;
import modelos.MedioCobroEModel;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServiceSendMedioCobroE;

/**
 * Job 23: from the electronic collection methods, Todo Pago opens the methods' cards; one entered
 * in its card is sent to the server with what was typed.
 */
@RunWith(RobolectricTestRunner.class)
public class MedioCobroETest {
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
    public void theMercadoPagoCardIsOfferedAndWhatIsEnteredIsSent() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // The electronic collection methods, from the menu: a button a provider, with its word.
        Session.clearStarted();
        HelperApp.openAction("medios de cobro electronicos", "", home, user, 0, null, "");
        MediosDeCobroElectronicos entrada = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertEquals("Mercado Pago", ((Button) entrada.findViewById(R.id.btn_mercado_pago)).getText().toString());
        assertEquals("Todo Pago", ((Button) entrada.findViewById(R.id.btn_todo_pago)).getText().toString());
        entrada.findViewById(R.id.btn_todo_pago).performClick();
        // Nothing stored yet: the seeded user may use Mercado Pago only, so one card is offered.
        MedioCobroE medios = Session.open(Session.waitForStarted(entrada, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> medios.recyclerView.getAdapter() != null, Session.TIMEOUT_MS));
        assertEquals(1, medios.recyclerView.getAdapter().getItemCount());
        medios.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        medios.recyclerView.layout(0, 0, 1080, 1920);
        View card = medios.recyclerView.getChildAt(0);

        ((EditText) card.findViewById(R.id.nombre_empresa)).setText("Demo");
        ((EditText) card.findViewById(R.id.razon_social)).setText("Demo SA");
        ((EditText) card.findViewById(R.id.cod)).setText("20-12345678-6");
        ((EditText) card.findViewById(R.id.mail)).setText("cobros@demo.test");
        ((EditText) card.findViewById(R.id.telefono)).setText("1144445555");
        ((EditText) card.findViewById(R.id.clave)).setText("clave");
        card.findViewById(R.id.btnsave).performClick();

        Intent send = Shadows.shadowOf(Session.app()).getNextStartedService();
        assertEquals(ServiceSendMedioCobroE.class.getName(), send.getComponent().getClassName());
        MedioCobroEModel sent = send.getParcelableExtra("mediocobroe");
        assertEquals(0, sent.getIdentificador());
        assertEquals("Demo SA", sent.getRazon());
        assertEquals("cobros@demo.test", sent.getMail());
        Robolectric.buildService(ServiceSendMedioCobroE.class, send).create().startCommand(0, 1);
        // The stand-in's summary counts the documents it keeps by kind.
        assertTrue(Session.runUntil(() -> new JSONObject(Session.serverGet(server[0], "/apph/get/info/modulo"))
                .getString("mje").contains("mpelectronico</td><td>1"), Session.TIMEOUT_MS));
    }
}
