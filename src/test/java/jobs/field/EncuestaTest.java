/*
 * Robolectric tests drive the survey flow against the stub server that Session.logIn starts: a
 * client is chosen, the offered survey is opened, a form result is fed back as a "json" extra, and
 * the send or save is confirmed through a dialog. The test then checks that the answer reaches the
 * server's consult endpoint, the local tables or the pending queue. Later steps reuse the same
 * logged-in home activity to walk the preview menu, the activities list and the client list's
 * option dialog. Each test starts from Session.freshDevice, and the server recorded in the
 * one-element array is stopped afterwards.
 */
package jobs.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import android.widget.ListView;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.EncuestaActivity;
import com.gartevik.glisergo.EncuestaConsultarActivity;
import com.gartevik.glisergo.EncuestaListActivity;
import com.gartevik.glisergo.EncuestaPreview;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServicePendingData;
import servicios.ServiceSendEncuesta;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** A survey answered for a client ("realizar encuesta"), sent, and found under "consultar encuesta". */
@RunWith(RobolectricTestRunner.class)
public class EncuestaTest {
    /**
     * A one-element array, so that Session.logIn can store the server it starts into slot 0 and
     * stop() can reach it; a plain reference passed to logIn could not be reassigned by the
     * callee.
     */
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    @After
    public void stop() {
        // Runs after every test, passed or failed, so a server left running does not carry over
        // into the next test.
        Session.stopServer(server[0]);
    }

    @Test
    public void aSurveyIsAnsweredSentAndConsulted() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Intent listIntent = MotivoNoCompraTest.chooseClient(home, user, "realizar encuesta");
        assertEquals(EncuestaListActivity.class.getName(), listIntent.getComponent().getClassName());
        // The local table holds two survey rows after the sync, yet the list below waits for
        // exactly one, so the list shows only part of what is stored.
        assertEquals("the sync brings the surveys of both companies", 2, Session.rows(AppDatabase.getInstance(home), "encuestas"));
        EncuestaListActivity list = Session.open(listIntent);
        // runUntil polls the condition until it holds or the timeout passes, and returns false on
        // timeout, so the assertion fails instead of hanging.
        assertTrue("the survey is offered", Session.runUntil(() -> list.encuestas != null && list.encuestas.size() == 1, Session.TIMEOUT_MS));
        RecyclerView rows = list.recyclerView;
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition(0) would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        list.onClickContent(rows.findViewHolderForAdapterPosition(0).itemView);
        // waitForStarted returns the intent the list fired from the row click; Session.open
        // launches the survey activity from it.
        EncuestaActivity survey = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));

        survey.tvLinkEncuesta.performClick();
        Intent form = Session.waitForStarted(survey, Session.TIMEOUT_MS);
        assertNotNull("the link opens the survey's form", form);
        // Delivers the form's result to the survey as if the form activity had finished with
        // RESULT_OK; the "Muy buena" answer is the text later looked for on the server and in the
        // consult.
        Shadows.shadowOf(survey).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("json", "{\"atencion\":\"Muy buena\"}"));
        survey.btnNext.performClick();
        // The positive button sends the survey; saveSurveyOffline presses the negative one
        // instead, so that answer stays on the device.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send happens in ServiceSendEncuesta, which only runs here because Session runs the
        // started service explicitly.
        Session.runStartedService(ServiceSendEncuesta.class);
        assertTrue("the server holds the answers", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/consultar/encuesta?authorization=x").contains("Muy buena"), Session.TIMEOUT_MS));

        // The survey sent is shown in its preview: its menu shares it, starts another for the same
        // client and goes home.
        Intent shown = Session.waitForStarted(survey, Session.TIMEOUT_MS);
        assertEquals(EncuestaPreview.class.getName(), shown.getComponent().getClassName());
        // a device where the user lets the app keep the pictures it shares
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EncuestaPreview preview = Session.open(shown);
        Menu menu = ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu();
        // The "new for the same client" entry must be visible before it is selected at step 99.
        assertTrue(menu.findItem(R.id.action_new_same).isVisible());
        preview.onOptionsItemSelected(menu.findItem(R.id.action_share));
        // Sharing wraps its intent in a system chooser, so only the action of the started intent
        // is checked.
        assertEquals(Intent.ACTION_CHOOSER, Session.waitForStarted(preview, Session.TIMEOUT_MS).getAction());
        preview.onOptionsItemSelected(menu.findItem(R.id.action_new_same));
        assertEquals(EncuestaListActivity.class.getName(), Session.waitForStarted(preview, Session.TIMEOUT_MS).getComponent().getClassName());
        // "Nuevo" opens the client list for another survey (as "realizar encuesta" does)
        preview.onOptionsItemSelected(menu.findItem(R.id.action_new));
        // getIntExtra falls back to 0 when "redirect" is missing, so an intent without the extra
        // fails this check.
        assertEquals(102, Session.waitForStarted(preview, Session.TIMEOUT_MS).getIntExtra("redirect", 0));
        preview.onOptionsItemSelected(menu.findItem(R.id.action_home));
        assertEquals(home.getClass().getName(), Session.waitForStarted(preview, Session.TIMEOUT_MS).getComponent().getClassName());

        Intent consult = MotivoNoCompraTest.chooseClient(home, user, "consultar encuesta");
        MisActividades found = Session.open(consult);
        // The survey sent above is the only activity expected for the chosen client.
        assertTrue("the survey is listed", Session.runUntil(() -> found.adapter.getItemCount() == 1, Session.TIMEOUT_MS));

        // "Consultar Encuesta" among a client's options in the client list (the options that a
        // pinned client's row opens): its surveys as the server holds them
        Session.clearStarted();
        HelperApp.openAction("clientes", "", home, user, 0, null, "Clientes");
        // The intent fired by openAction from home is the one opened here, since the record of
        // started intents was just cleared.
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> lista.adaptador != null && lista.adaptador.getItemCount() > 0, Session.TIMEOUT_MS));
        lista.onClientSelected(lista.adaptador.items.get(0), true);
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row index comes from camposBusqueda, so the click relies on the dialog listing its
        // options in the same order as that array.
        int option = Arrays.asList(lista.camposBusqueda).indexOf("Consultar Encuesta");
        // performItemClick needs a row view, so one is built from the dialog's adapter for the
        // same position.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        Intent surveys = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertNotNull("the fetched surveys open their consult", surveys);
        EncuestaConsultarActivity consulta = Session.open(surveys);
        assertEquals(1, consulta.encuestas.size());
        // Gson serializes the whole fetched model, so the answer is found wherever it is nested;
        // toString serves as the failure message.
        assertTrue(consulta.encuestas.get(0).toString(), new com.google.gson.Gson().toJson(consulta.encuestas.get(0)).contains("Muy buena"));
        assertEquals(1, consulta.recyclerView.getAdapter().getItemCount());

        // Reopened once a survey is sent, the client's list offers its own survey, not every company's
        EncuestaListActivity again = Session.open(MotivoNoCompraTest.chooseClient(home, user, "realizar encuesta"));
        assertTrue(Session.runUntil(() -> again.encuestas != null, Session.TIMEOUT_MS));
        assertEquals(1, again.encuestas.size());
        // Of the two stored surveys, only the one with id "5" is kept for this client once a
        // survey has been sent.
        assertEquals("5", again.encuestas.get(0).id);
    }

    /** Consulting a client's surveys, a filter from today to today keeps the survey answered today. */
    @Test
    public void aOneDayFilterKeepsTheSurveyOfThatDay() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        modelos.EncuestaModel encuesta = new modelos.EncuestaModel();
        encuesta.id = "1";
        // The survey date is stored as "yyyy-MM-dd HH:mm:ss", while the filter at step 150 takes
        // "dd/MM/yyyy" dates; the check needs the filter to match across the two formats.
        encuesta.fecha = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        encuesta.setNroEncuesta("1");
        modelos.ClienteModel cliente = new modelos.ClienteModel();
        cliente.setName("Almacén Don José");
        // as ClienteLista opens it with the client's surveys
        EncuestaConsultarActivity consulta = Session.open(new Intent(home, EncuestaConsultarActivity.class).putExtra("usuario", user)
                .putExtra("cliente", cliente).putExtra("encuesta", new java.util.ArrayList<>(Arrays.asList(encuesta))));
        String today = HelperApp.getCurrentDate("dd/MM/yyyy");
        // The list holds the from and to dates; giving today for both makes a one-day range, and
        // the survey dated now must fall inside it.
        consulta.onFilterApplied(new java.util.ArrayList<>(Arrays.asList(today, today)), true);
        assertEquals(1, consulta.recyclerView.getAdapter().getItemCount());
        // The status line joins the count of shown surveys with the active-filter marker.
        assertEquals("1 Encuesta | Filtros Activos", consulta.estadoText.getText().toString());
    }

    /** A survey saved on the device ("GUARDAR") is listed in "mis actividades"; back online the pending pass sends it, and it leaves the queue. */
    @Test
    public void aSurveySavedOfflineIsListedAndThePendingPassSendsIt() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        saveSurveyOffline(home, user);

        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The survey saved offline appears as one pending row.
        assertEquals("the survey is listed", 1, Session.pendingRows(mine));
        // The options control on the row must be shown for the pending survey.
        assertTrue(Session.row(mine.recyclerView, 0).findViewById(R.id.opciones).isShown());

        Session.setOnline(true);
        // The job service is built and its onStartJob called directly with null parameters, so the
        // pending pass runs at once.
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        assertTrue("the server holds the answers", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/consultar/encuesta?authorization=x").contains("Regular"), Session.TIMEOUT_MS));
        // Once sent, the survey's row leaves the "pending" table, so its count drops to zero.
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "pending") == 0, Session.TIMEOUT_MS));
    }

    /** The client's survey answered and saved without network ("GUARDAR"); the device stays offline. */
    static void saveSurveyOffline(Activity home, UsuarioModel user) throws Exception {
        // Static and package-private, so other test classes in the package can call it; the device
        // is left offline on return, and callers that need the network must call setOnline(true),
        // as the offline test does.
        EncuestaListActivity list = Session.open(MotivoNoCompraTest.chooseClient(home, user, "realizar encuesta"));
        assertTrue("the survey is offered", Session.runUntil(() -> list.encuestas != null && list.encuestas.size() == 1, Session.TIMEOUT_MS));
        list.onClickContent(Session.row(list.recyclerView, 0));
        EncuestaActivity survey = Session.open(Session.waitForStarted(list, Session.TIMEOUT_MS));
        survey.tvLinkEncuesta.performClick();
        Shadows.shadowOf(survey).receiveResult(Session.waitForStarted(survey, Session.TIMEOUT_MS), Activity.RESULT_OK,
                new Intent().putExtra("json", "{\"atencion\":\"Regular\"}"));
        // Going offline only after the form result arrives keeps the survey loading online; the
        // save choice is then made without network.
        Session.setOnline(false);
        survey.btnNext.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** A survey of a new client shows the client's form in its preview, every field of it: a ticked option by its text. */
    @Test
    public void aNewClientsSurveyPreviewShowsEveryFieldOfTheClientsForm() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        modelos.ClienteModel nuevo = new modelos.ClienteModel();
        nuevo.setIdentificador("");
        nuevo.setName("Kiosco Nuevo");
        modelos.EncuestaModel encuesta = new modelos.EncuestaModel();
        encuesta.clientemodel = nuevo;
        encuesta.usuariomodel = user;
        encuesta.fecha = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        // Of the five fields, the label "datos" yields no row. Each edit_text yields its hint plus
        // ": " and its value, and the check_box yields its label and the text of its ticked option
        // ("Rubro: " then "Almacén"), giving the four pairs asserted at step 215.
        encuesta.setFormnuecli("{\"step1\":{\"fields\":["
                + "{\"key\":\"nombre\",\"type\":\"edit_text\",\"hint\":\"Nombre\",\"value\":\"Kiosco Nuevo\"},"
                + "{\"key\":\"rubro\",\"type\":\"check_box\",\"label\":\"Rubro\",\"options\":[{\"key\":\"a\",\"text\":\"Almacén\",\"value\":\"true\"}]},"
                + "{\"key\":\"datos\",\"type\":\"label\",\"text\":\"Contacto\"},"
                + "{\"key\":\"localidad\",\"type\":\"edit_text\",\"hint\":\"Localidad\",\"value\":\"Córdoba\"},"
                + "{\"key\":\"telefono\",\"type\":\"edit_text\",\"hint\":\"Teléfono\",\"value\":\"351-5550000\"}]}}");
        // as EncuestaActivity opens it once the survey is sent
        Intent shown = new Intent(home, EncuestaPreview.class).putExtra("encuesta", encuesta).putExtra("share", true);
        // The preview is built directly with setup(), which runs create, start, resume and
        // visible, rather than through Session.open.
        EncuestaPreview preview = Robolectric.buildActivity(EncuestaPreview.class, shown).setup().get();
        android.widget.TableLayout table = preview.pager.findViewById(R.id.tablejsoncliente);
        StringBuilder cells = new StringBuilder();
        // Every cell of every table row is joined with '|' in row order, so both order and content
        // are compared in a single string.
        for (int r = 0; r < table.getChildCount(); r++)
            for (int c = 0; c < ((android.view.ViewGroup) table.getChildAt(r)).getChildCount(); c++)
                cells.append(((android.widget.TextView) ((android.view.ViewGroup) table.getChildAt(r)).getChildAt(c)).getText()).append('|');
        assertEquals("Nombre: |Kiosco Nuevo|Rubro: |Almacén|Localidad: |Córdoba|Teléfono: |351-5550000|", cells.toString());
    }
}
