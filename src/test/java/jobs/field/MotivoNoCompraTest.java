/*
 * Robolectric tests of the no-purchase reason flow. A client is chosen from the list, and
 * MotivoNoCompraRegistro is filled and either sent through ServiceSendMotivoNoCompra or saved
 * offline for ServicePendingData. The record is then checked in its preview and in
 * MotivoNoCompraConsulta, including the consult's reason filter and second page. chooseClient is a
 * static package-level helper: it syncs only when no client is on the device, opens the action,
 * clicks the list's first row and returns the intent that click starts, unopened. That lets a test
 * check the intent's class or switch the network off before opening it. Records are confirmed
 * through the stub server's nocompra consult endpoint.
 */
package jobs.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.MotivoNoCompraConsulta;
import com.gartevik.glisergo.MotivoNoCompraPreview;
import com.gartevik.glisergo.MotivoNoCompraRegistro;
import com.gartevik.glisergo.R;

import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServicePendingData;
import servicios.ServiceSendMotivoNoCompra;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A no-purchase reason registered for a client, sent, and listed by "consultar motivo no compra". */
@RunWith(RobolectricTestRunner.class)
public class MotivoNoCompraTest {
    /**
     * One-element array so Session.logIn can store the server it starts where the tests and stop()
     * read server[0].
     */
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    /** Opens a menu action that asks for a client and chooses the first client of the list. */
    static Intent chooseClient(Activity home, UsuarioModel user, String action) throws Exception {
        // Syncs only when the client table is empty, then waits for at least one client rather
        // than a fixed count.
        if (Session.rows(AppDatabase.getInstance(home), "client") == 0) {
            Session.startSync(home);
            assertTrue("the clients arrive", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "client") > 0, Session.TIMEOUT_MS));
        }
        Session.clearStarted();
        // The action name doubles as the last argument, the screen's title.
        HelperApp.openAction(action, "", home, user, 0, null, action);
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // the clients' rows, not the loading row the list shows until they arrive
        assertTrue("the clients are listed", Session.runUntil(
                () -> lista.adaptador != null && lista.adaptador.getItemCount() > 0, Session.TIMEOUT_MS));
        // The RecyclerView creates no view holders until measured and laid out; 1000 by 2000 lets
        // position 0 get one.
        RecyclerView list = lista.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits on the list activity, since the action's screen is started from it.
        Intent next = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertNotNull("choosing a client opens the action's screen", next);
        return next;
    }

    @Test
    public void aNoPurchaseReasonIsRegisteredSentAndConsulted() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Intent registro = chooseClient(home, user, "motivo no compra");
        assertEquals(MotivoNoCompraRegistro.class.getName(), registro.getComponent().getClassName());
        MotivoNoCompraRegistro form = Session.open(registro);
        // Tests select from position 1 on, so the wait needs at least two entries.
        assertTrue("the reasons load", Session.runUntil(() -> form.spinner.getCount() > 1, Session.TIMEOUT_MS));
        form.spinner.setSelection(1);
        form.observation.setText("Vuelve el lunes");
        form.nextButton.performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        // Drives the send service the confirm dialog started, which Robolectric would otherwise
        // only queue.
        Session.runStartedService(ServiceSendMotivoNoCompra.class);
        assertTrue("the server holds the record", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/consultar/nocompra?authorization=x").contains("Vuelve el lunes"), Session.TIMEOUT_MS));
        // the server's answer opens the reason's preview, with its client
        Intent shown = Session.waitForStarted(form, Session.TIMEOUT_MS);
        assertNotNull("the answer opens the preview", shown);
        assertEquals(MotivoNoCompraPreview.class.getName(), shown.getComponent().getClassName());
        MotivoNoCompraPreview preview = Session.open(shown);
        // The client line is "(identifier) | name".
        assertEquals("(" + form.cliente.getIdentificador() + ") | " + form.cliente.getName(),
                ((TextView) preview.contentLayout.findViewById(R.id.preview_cliente)).getText().toString());
        assertEquals(form.cliente.getAddress(), ((TextView) preview.contentLayout.findViewById(R.id.preview_domicilio)).getText().toString());
        String title = ((TextView) preview.contentLayout.findViewById(R.id.title)).getText().toString();
        // The title has two lines, "MOTIVO NO COMPRA" and "0001-" followed by eight digits; it is
        // kept to compare with the consult's detail.
        assertTrue(title, title.matches("MOTIVO NO COMPRA\n0001-\\d{8}"));

        Session.clearStarted();
        // The consult is of one client: the client file opens it with its client.
        HelperApp.openAction("consultar motivo no compra", form.cliente.getIdentificador(), home, user, R.layout.layout_ficha, form.cliente, null);
        MotivoNoCompraConsulta consulta = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the consult lists it", Session.runUntil(
                () -> consulta.registros != null && consulta.registros.size() == 1, Session.TIMEOUT_MS));
        // the reason by its name, as the form offered it
        assertEquals(((adaptadores.OptionSpinnerAdapter) form.spinner.getAdapter()).getLabel(1), consulta.registros.get(0).getMotivoNombre());
        assertEquals("Tiene stock suficiente", consulta.registros.get(0).getMotivoNombre());
        // its "Detalle" opens its preview, titled by the number the server gave it
        Session.row(consulta.recyclerView, 0).findViewById(R.id.opciones).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        MotivoNoCompraPreview detalle = Session.open(Session.waitForStarted(consulta, Session.TIMEOUT_MS));
        // The same title as the preview after sending, so the detail shows the same record and
        // number.
        assertEquals(title, ((TextView) detalle.contentLayout.findViewById(R.id.title)).getText().toString());

        // From the home menu there is no client: the consult is of every client.
        Session.clearStarted();
        // Empty identifier, no layout and no client: the consult covers all clients and still
        // finds the one record.
        HelperApp.openAction("consultar motivo no compra", "", home, user, 0, null, null);
        MotivoNoCompraConsulta todos = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the home's consult lists it", Session.runUntil(
                () -> todos.registros != null && todos.registros.size() == 1, Session.TIMEOUT_MS));
    }

    /** A reason saved on the device without network is listed in "mis actividades", and back online the pending pass sends it. */
    @Test
    public void aReasonSavedOfflineIsListedAndThePendingPassSendsIt() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        MotivoNoCompraRegistro form = Session.open(chooseClient(home, user, "motivo no compra"));
        assertTrue("the reasons load", Session.runUntil(() -> form.spinner.getCount() > 1, Session.TIMEOUT_MS));
        // Network goes off after the reasons are loaded but before "next", so the reasons are on
        // offer while the confirm dialog opens offline.
        Session.setOnline(false);
        form.spinner.setSelection(1);
        form.observation.setText("Cerrado por inventario");
        form.nextButton.performClick();
        SendConfirmDialog confirm = (SendConfirmDialog) ShadowDialog.getLatestDialog();
        // Offline, the confirm dialog shows its save-on-device button.
        assertTrue("offline it is saved on the device", confirm.saveButton.isShown());
        confirm.saveButton.performClick();

        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // One pending row listed in "mis actividades" shows the reason was kept on the device and
        // not sent.
        assertEquals("the reason is listed", 1, Session.pendingRows(mine));

        Session.setOnline(true);
        // Runs the pending pass directly through onStartJob with no job parameters, since no
        // scheduler runs in the test.
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        assertTrue("the server holds the record", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/consultar/nocompra?authorization=x").contains("Cerrado por inventario"), Session.TIMEOUT_MS));
        // Once sent, the pending table empties.
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "pending") == 0, Session.TIMEOUT_MS));
    }

    /** Offline, before the reasons were ever downloaded, the form opens with no reasons; an observation typed is kept as the draft. */
    @Test
    public void anObservationTypedOfflineBeforeTheReasonsIsKept() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Intent registro = chooseClient(home, user, "motivo no compra");
        // The client is chosen online, but the form itself is opened offline.
        Session.setOnline(false);
        MotivoNoCompraRegistro form = Session.open(registro);
        // Zero entries, so no reason can be chosen; only the observation is typed.
        assertEquals("no reasons on the device", 0, form.spinner.getCount());
        form.observation.setText("Cerrado por vacaciones");
        // the autosave's first pass, 3 seconds on
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue("the form stays open", !form.isFinishing());
        // The typed observation is now the description of form.motivo, the draft held by the form.
        assertEquals("Cerrado por vacaciones", form.motivo.getDescription());
    }

    /** The consult's reason filter, ticked in its dialog, leaves the records of that reason. */
    @Test
    public void theReasonFilterLeavesTheTickedReasonsRecords() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // two records for the client, of the form's first and second reasons
        for (int reason = 1; reason <= 2; reason++) {
            MotivoNoCompraRegistro form = Session.open(chooseClient(home, user, "motivo no compra"));
            // More than two entries, because the second pass selects position 2.
            assertTrue(Session.runUntil(() -> form.spinner.getCount() > 2, Session.TIMEOUT_MS));
            form.spinner.setSelection(reason);
            form.observation.setText("Visita " + reason);
            form.nextButton.performClick();
            ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
            Session.runStartedService(ServiceSendMotivoNoCompra.class);
            // Copied into a fresh variable for each pass, since the loop variable reason changes
            // and cannot be captured by the lambda.
            String observation = "Visita " + reason;
            // Each record is confirmed on the server before the next pass, so the consult later
            // finds both.
            assertTrue(Session.runUntil(() -> Session.serverGet(server[0], "/apph/consultar/nocompra?authorization=x").contains(observation), Session.TIMEOUT_MS));
        }
        Session.clearStarted();
        HelperApp.openAction("consultar motivo no compra", "", home, user, 0, null, null);
        MotivoNoCompraConsulta consulta = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> consulta.registros != null && consulta.registros.size() == 2, Session.TIMEOUT_MS));
        // The filter menu item reveals the filter row, checked through filter5's visibility before
        // it is clicked.
        org.robolectric.Shadows.shadowOf(consulta).clickMenuItem(R.id.action_filtro);
        assertEquals(android.view.View.VISIBLE, consulta.findViewById(R.id.filter5).getVisibility());
        consulta.findViewById(R.id.filter5).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The reason filter is a FilterListDialogFragment found under the tag "Filtros por
        // Motivos" through the activity's framework FragmentManager.
        dialogs.FilterListDialogFragment motivos = (dialogs.FilterListDialogFragment) consulta.getFragmentManager().findFragmentByTag("Filtros por Motivos");
        // The row is found by the index of "Local cerrado" in the dialog's items, so the test does
        // not depend on the order of the reasons.
        Session.row(motivos.recyclerView, motivos.items.indexOf("Local cerrado")).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) motivos.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the ticked reason's record is left", Session.runUntil(() -> consulta.registros.size() == 1, Session.TIMEOUT_MS));
        assertEquals("Local cerrado", consulta.registros.get(0).getMotivoNombre());
    }

    /** The consult's second page (25 records) adds its 5 rows once, to the list and to what it shows. */
    @Test
    public void theSecondPageAddsItsRecordsOnce() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        MotivoNoCompraRegistro form = Session.open(chooseClient(home, user, "motivo no compra"));
        assertTrue(Session.runUntil(() -> form.spinner.getCount() > 1, Session.TIMEOUT_MS));
        form.spinner.setSelection(1);
        form.nextButton.performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Session.runStartedService(ServiceSendMotivoNoCompra.class);
        assertNotNull(Session.waitForStarted(form, Session.TIMEOUT_MS));
        // 24 more of the same, as the server holds them
        String data = java.net.URLEncoder.encode(new com.google.gson.Gson().toJson(form.motivo).replaceFirst("\"id\":\"[^\"]*\"", "\"id\":\"\""), "UTF-8");
        // 24 inserts plus the one sent make 25 records on the server.
        for (int i = 0; i < 24; i++) Session.serverGet(server[0], "/apph/motivonocompra/insert?authorization=x&data=" + data);
        Session.clearStarted();
        HelperApp.openAction("consultar motivo no compra", "", home, user, 0, null, null);
        MotivoNoCompraConsulta consulta = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The first page holds 20 of the 25.
        assertTrue(Session.runUntil(() -> consulta.registros != null && consulta.registros.size() == 20, Session.TIMEOUT_MS));
        // Called directly to ask for the next page; the test then waits until loadingMore drops.
        consulta.onSelectionChanged();
        assertTrue(Session.runUntil(() -> !consulta.loadingMore, Session.TIMEOUT_MS));
        // 20 + 5 = 25 in both the adapter and registros; adding the second page twice would give
        // 30 in either.
        assertEquals(25, consulta.adapter.getItemCount());
        assertEquals(25, consulta.registros.size());
    }

    /** "Enviar" of the confirm dialog: while the reason is being sent its button stays disabled, loading. */
    @Test
    public void theButtonStaysLoadingWhileTheReasonIsSent() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        MotivoNoCompraRegistro form = Session.open(chooseClient(home, user, "motivo no compra"));
        assertTrue(Session.runUntil(() -> form.spinner.getCount() > 1, Session.TIMEOUT_MS));
        form.spinner.setSelection(1);
        form.nextButton.performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        // The send service is never run here, so idling the looper leaves the send unfinished and
        // the button still loading.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue("the button is still loading", form.nextButton.isLoading());
        // Disabled while loading, so "next" cannot be pressed again during the send.
        assertTrue("the button can't be pressed again", !form.nextButton.isEnabled());
    }
}
