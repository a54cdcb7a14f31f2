package jobs.recibos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.Config;

import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.MedioCobroEModel;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServiceSendMedioCobroE;

/**
 * From the electronic collection methods, Todo Pago opens the methods' cards, one a
 * provider; what is entered in a card is sent to the server with what was typed, and comes back by sync.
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

    /** The electronic collection methods, from the menu: a button a provider, with its word. */
    private static MediosDeCobroElectronicos entrada(Activity home) throws Exception {
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.clearStarted();
        HelperApp.openAction("medios de cobro electronicos", "", home, user, 0, null, "");
        return Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
    }

    /** Todo Pago's button: the methods' cards, laid out. */
    private static MedioCobroE methods(MediosDeCobroElectronicos entrada) throws Exception {
        entrada.findViewById(R.id.btn_todo_pago).performClick();
        MedioCobroE medios = Session.open(Session.waitForStarted(entrada, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> medios.recyclerView.getAdapter() != null, Session.TIMEOUT_MS));
        Session.row(medios.recyclerView, 0);
        return medios;
    }

    private static void type(View card, int id, String text) {
        ((EditText) card.findViewById(id)).setText(text);
    }

    /** Saves the card and waits until the stand-in holds that many methods. */
    private void save(View card, int held) throws Exception {
        card.findViewById(R.id.btnsave).performClick();
        Session.runStartedService(ServiceSendMedioCobroE.class);
        assertHeld(held);
    }

    /** Waits until the stand-in holds that many methods: its summary counts the documents it keeps by kind. */
    private void assertHeld(int held) throws Exception {
        assertTrue(Session.runUntil(() -> new JSONObject(Session.serverGet(server[0], "/apph/get/info/modulo"))
                .getString("mje").contains("mpelectronico</td><td>" + held), Session.TIMEOUT_MS));
    }

    @Test
    public void theMercadoPagoCardIsOfferedAndWhatIsEnteredIsSent() throws Exception {
        Activity home = Session.logIn(server);
        MediosDeCobroElectronicos entrada = entrada(home);
        assertEquals("Mercado Pago", ((Button) entrada.findViewById(R.id.btn_mercado_pago)).getText().toString());
        assertEquals("Todo Pago", ((Button) entrada.findViewById(R.id.btn_todo_pago)).getText().toString());
        // Nothing stored yet: the seeded user may use both providers, so a card of each is offered.
        MedioCobroE medios = methods(entrada);
        assertEquals(2, medios.recyclerView.getAdapter().getItemCount());
        assertEquals("1", ((android.widget.TextView) Session.row(medios.recyclerView, 1).findViewById(R.id.identificador)).getText().toString());
        View card = medios.recyclerView.getChildAt(0);

        type(card, R.id.nombre_empresa, "Demo");
        type(card, R.id.razon_social, "Demo SA");
        type(card, R.id.cod, "20-12345678-6");
        type(card, R.id.mail, "cobros@demo.test");
        type(card, R.id.telefono, "1144445555");
        type(card, R.id.clave, "clave");
        card.findViewById(R.id.btnsave).performClick();

        Intent send = Shadows.shadowOf(Session.app()).getNextStartedService();
        assertEquals(ServiceSendMedioCobroE.class.getName(), send.getComponent().getClassName());
        MedioCobroEModel sent = send.getParcelableExtra("mediocobroe");
        assertEquals(0, sent.getIdentificador());
        assertEquals("Demo SA", sent.getRazon());
        assertEquals("cobros@demo.test", sent.getMail());
        Robolectric.buildService(ServiceSendMedioCobroE.class, send).create().startCommand(0, 1);
        assertHeld(1);
    }

    /**
     * A personal method in Mercado Pago's card and a company one in Todo Pago's, sent: after a sync
     * each card shows its own (a "+" in the company's name whole).
     */
    @Test
    public void theMethodsSentComeBackBySync() throws Exception {
        Activity home = Session.logIn(server);
        MedioCobroE medios = methods(entrada(home));
        View card = medios.recyclerView.getChildAt(0);
        ((Spinner) card.findViewById(R.id.tipo)).setSelection(1);
        type(card, R.id.nombre, "Ana");
        type(card, R.id.apellido, "Gómez");
        type(card, R.id.dni, "30111222");
        type(card, R.id.mail, "ana@demo.test");
        type(card, R.id.telefono, "1144445555");
        type(card, R.id.clave, "clave");
        save(card, 1);
        // scrolled down to Todo Pago's card, Mercado Pago's is off the screen
        medios.recyclerView.scrollToPosition(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        card = medios.recyclerView.getLayoutManager().findViewByPosition(1);
        type(card, R.id.nombre_empresa, "Demo");
        type(card, R.id.razon_social, "Demo + Hijos SA");
        type(card, R.id.cod, "20-12345678-6");
        type(card, R.id.mail, "cobros@demo.test");
        type(card, R.id.telefono, "1144445555");
        type(card, R.id.clave, "clave");
        save(card, 2);

        ReciboTest.sync(home);
        assertEquals(2, Session.rows(AppDatabase.getInstance(home), "mpelectronico"));
        RecyclerView shown = methods(entrada(home)).recyclerView;
        assertEquals(2, shown.getAdapter().getItemCount());
        assertEquals("Ana ana@demo.test", ((EditText) shown.getChildAt(0).findViewById(R.id.nombre)).getText() + " "
                + ((EditText) shown.getChildAt(0).findViewById(R.id.mail)).getText());
        assertEquals("Demo + Hijos SA cobros@demo.test", ((EditText) shown.getChildAt(1).findViewById(R.id.razon_social)).getText() + " "
                + ((EditText) shown.getChildAt(1).findViewById(R.id.mail)).getText());
    }

    /** At a phone's size, a card turned "Personal" shows its own fields and Guardar in sight, none of the company's. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aPersonalCardShowsOnlyItsOwnFieldsAndGuardar() throws Exception {
        MediosDeCobroElectronicos entrada = entrada(Session.logIn(server));
        entrada.findViewById(R.id.btn_todo_pago).performClick();
        MedioCobroE medios = Session.open(Session.waitForStarted(entrada, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> medios.recyclerView.getChildCount() > 0, Session.TIMEOUT_MS));
        View card = medios.recyclerView.getChildAt(0);
        ((Spinner) card.findViewById(R.id.tipo)).setSelection(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (int id : new int[] {R.id.nombre_empresa, R.id.razon_social, R.id.cod}) assertFalse(card.findViewById(id).isShown());
        for (int id : new int[] {R.id.nombre, R.id.apellido, R.id.dni}) assertTrue(card.findViewById(id).isShown());
        View guardar = card.findViewById(R.id.btnsave);
        Rect seen = new Rect();
        assertTrue("Guardar in sight", guardar.getGlobalVisibleRect(seen) && seen.height() == guardar.getHeight());
    }
}
