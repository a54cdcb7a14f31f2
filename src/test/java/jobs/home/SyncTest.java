/*
 * Tests of syncing, of the offline queue and of the drafts list, each run against the StubServer
 * that Session.logIn starts and stores in the shared one-element server array, which the @After
 * method stops. Robolectric does not run services or jobs on its own. The tests therefore take the
 * intent a screen started, build ServiceSyncData, ServiceSyncDataJob, ServicePendingData or
 * ServiceSendRecibo themselves, and poll AppDatabase rows, shared preferences or the server with
 * Session.runUntil. Loss of network is simulated with Session.setOnline. The static helpers
 * lastSync, pause, pendientes and options drive the sync menu and the grid home's "pendientes"
 * screen for several tests.
 */
package jobs.home;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gartevik.glisergo.ClienteEreciboMediopagoEfectivo;
import com.gartevik.glisergo.ClienteGeneracionReciboActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.MenuGrilla;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.PendientesActivity;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.UsuarioGastosGenerar;
import com.gartevik.glisergo.Wizard_order_2_pro;
import com.google.gson.Gson;

import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.HelperApp;

import modelos.ExpenseModel;
import modelos.UsuarioModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import server.StubServer;
import servicios.ServicePendingData;
import servicios.ServiceSyncData;
import servicios.ServiceSyncDataJob;

/** A sync (automatic or chosen from the menu) fills the database from the server; a record queued offline is sent when back online. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @org.junit.Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    private final StubServer[] server = new StubServer[1];

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    @Test
    public void aSyncFillsTheDatabase() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);

        // The sync Login starts (scheduleSyncJobs with ejecutarServicio): ServiceSyncData2 in auto mode.
        Session.startSync(home);
        // The StubServer serves three clients; the count is polled because the sync writes them
        // after startSync returns.
        assertTrue("the clients arrive", Session.runUntil(() -> Session.rows(db, "client") == 3, Session.TIMEOUT_MS));
        // The sync also stores configuration values, checked through the "LIMITE" entry reaching
        // "7".
        assertTrue("the settings arrive", Session.runUntil(() -> "7".equals(db.getConfigValue("LIMITE", "1")), Session.TIMEOUT_MS));
    }

    @Test
    public void theMenusSyncOptionBringsTheNews() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);
        UsuarioModel user = new HelperApp(home).getSavedUser();
        // Logging in alone stores no clients, so the three checked at the end come from the sync
        // this test starts.
        assertEquals(0, Session.rows(db, "client"));

        // "sincronizar" offers the sync's options; the news only, confirmed, starts the manual sync.
        Session.clearStarted();
        HelperApp.openAction("sincronizar", "", home, user, 0, null, "Sincronizar");
        // Item 0 is the news-only option; the positive button confirms it.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation only records a started service; the test builds and starts
        // ServiceSyncData from that intent itself.
        Intent sync = Shadows.shadowOf(Session.app()).getNextStartedService();
        assertEquals(ServiceSyncData.class.getName(), sync.getComponent().getClassName());
        // The menu passes the mode "manual" as an extra, telling this sync apart from the
        // automatic one.
        assertEquals("manual", sync.getStringExtra("mode"));
        ServiceSyncData service = Robolectric.buildService(ServiceSyncData.class, sync).create().startCommand(0, 1).get();
        // The sync counts as over once the service has stopped itself.
        assertTrue("the sync ends", Session.runUntil(() -> Shadows.shadowOf(service).isStoppedBySelf(), Session.TIMEOUT_MS));
        assertEquals(3, Session.rows(db, "client"));
    }

    @Test
    public void theFullSyncKeepsTheSignedInUserAndRefillsTheDevice() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);
        UsuarioModel user = new HelperApp(home).getSavedUser();

        // "sincronizar", "Sincronización total", confirmed: the device is emptied and synced anew.
        Session.clearStarted();
        HelperApp.openAction("sincronizar", "", home, user, 0, null, "Sincronizar");
        // Item 1 is "Sincronización total"; its confirmation is an androidx AlertDialog, unlike
        // the news option's, so it is fetched through ShadowDialog.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sync = Shadows.shadowOf(Session.app()).getNextStartedService();
        ServiceSyncData service = Robolectric.buildService(ServiceSyncData.class, sync).create().startCommand(0, 1).get();
        assertTrue("the sync ends", Session.runUntil(() -> Shadows.shadowOf(service).isStoppedBySelf(), Session.TIMEOUT_MS));
        // Emptying the device keeps the signed-in user: the saved user still has the login's mail,
        // and the clients are back.
        assertEquals(Session.MAIL, new HelperApp(home).getSavedUser().getMail());
        assertEquals(3, Session.rows(db, "client"));
    }

    /** What "sincronizar"'s news option tells of the last sync ("Última Sincronización", "Duración"). */
    static String lastSync(Activity home, UsuarioModel user) {
        // Opening the news option without confirming it shows the message with the last sync's
        // date and duration.
        HelperApp.openAction("sincronizar", "", home, user, 0, null, "Sincronizar");
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is dismissed rather than confirmed, so reading its message starts no sync.
        confirm.dismiss();
        // String.valueOf turns a missing message into "null" instead of throwing, so the caller's
        // assertion fails showing that text.
        return String.valueOf(Shadows.shadowOf(confirm).getMessage());
    }

    /** An earlier sync of the news took 12 s: the sync that a push starts, then the hourly job, each show their own (short) duration. */
    @Test
    public void eachSyncShowsItsOwnDuration() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp(home).getSavedUser();
        SharedPreferences prefs = home.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
        // Seeding 12 seconds makes a duration left over from an earlier sync detectable, since
        // each sync must write its own.
        prefs.edit().putLong("seconds_novedades", 12).apply();
        Session.clearStarted();
        // updateData(false) starts ServiceSyncData as a push does; the test then runs it from the
        // recorded intent.
        new HelperApp(home).updateData(false);
        ServiceSyncData service = Robolectric.buildService(ServiceSyncData.class, Shadows.shadowOf(Session.app()).getNextStartedService()).create().startCommand(0, 1).get();
        assertTrue("the sync ends", Session.runUntil(() -> Shadows.shadowOf(service).isStoppedBySelf(), Session.TIMEOUT_MS));
        String shown = lastSync(home, user);
        // (?s) lets .* span the message's line breaks. The message must end in "Duración: ", one
        // to four digits and " segundos.", e.g. "Duración: 0 segundos.".
        assertTrue(shown, shown.matches("(?s).*Duración: \\d{1,4} segundos\\."));

        // Resetting to 12 lets the poll below see when the job writes a new value; the default 12
        // makes a missing key count as not yet written.
        prefs.edit().putLong("seconds_novedades", 12).apply();
        Robolectric.buildService(ServiceSyncDataJob.class).create().get().onStartJob(null);
        assertTrue("the job ends", Session.runUntil(() -> prefs.getLong("seconds_novedades", 12) != 12, Session.TIMEOUT_MS));
        shown = lastSync(home, user);
        assertTrue(shown, shown.matches("(?s).*Duración: \\d{1,4} segundos\\."));
    }

    /** The hourly job stays running while its sync works, and reports itself finished when the sync ends. */
    @Test
    public void theHourlyJobReportsItselfFinishedWhenItsSyncEnds() throws Exception {
        Session.logIn(server);
        ServiceSyncDataJob job = Robolectric.buildService(ServiceSyncDataJob.class).create().get();
        // For a JobService, true from onStartJob means the work goes on after the call returns.
        assertTrue("the job runs on while it syncs", job.onStartJob(null));
        // getIsJobFinished turns true once the job has called jobFinished.
        assertTrue("the job finishes", Session.runUntil(() -> Shadows.shadowOf(job).getIsJobFinished(), Session.TIMEOUT_MS));
    }

    /** Without network, neither the push's sync nor the hourly job runs, and the last sync's date stays. */
    @Test
    public void aSyncWithoutNetworkLeavesTheLastSyncsDate() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp(home).getSavedUser();
        // A known date string is seeded so the test can tell whether a sync overwrote it.
        home.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).edit().putString("date_novedades", "01/12/2026 09:30 hs").apply();
        Session.setOnline(false);
        Session.clearStarted();
        new HelperApp(home).updateData(false);
        // The push's sync and the hourly job are both started while offline; nothing waits for the
        // service to stop.
        Robolectric.buildService(ServiceSyncData.class, Shadows.shadowOf(Session.app()).getNextStartedService()).create().startCommand(0, 1);
        Robolectric.buildService(ServiceSyncDataJob.class).create().get().onStartJob(null);
        // A second of run time gives any work those starts queued the chance to change the date
        // before it is read.
        Session.runFor(1000);
        Session.setOnline(true);
        String shown = lastSync(home, user);
        assertTrue(shown, shown.contains("01/12/2026 09:30 hs"));
    }

    /** Two expenses saved without network ("Guardar") outlast "Sincronización total" in the queue, and its send job takes them to the server. */
    @Test
    public void theFullSyncKeepsTheQueuedDocumentsAndTheyAreSent() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);
        Session.startSync(home);
        // The expense form is opened only once the cost centres have synced; the StubServer sends
        // one CentroCosto row.
        assertTrue("the cost centres arrive", Session.runUntil(() -> Session.rows(db, "CentroCosto") == 1, Session.TIMEOUT_MS));
        UsuarioModel user = new HelperApp(home).getSavedUser();
        // Each entry is amount, voucher number and description; the second amount uses a decimal
        // comma.
        for (String[] gasto : new String[][]{{"870", "0002-00004411", "Estacionamiento centro"}, {"15400,50", "0003-00000019", "Cubiertas camioneta"}}) {
            Session.clearStarted();
            HelperApp.openAction("cargar gasto", "", home, user, 0, null, "Cargar gasto");
            UsuarioGastosGenerar form = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
            // Going offline after the form opens but before saving makes "Guardar" queue the
            // expense instead of sending it.
            Session.setOnline(false);
            form.tipoComprobanteSpinner.setSelection(4);
            form.montoInput.setText(gasto[0]);
            form.nroComprobanteInput.setText(gasto[1]);
            form.descripcionInput.setText(gasto[2]);
            form.findViewById(R.id.fab_enviar_recibo).performClick();
            ((SendConfirmDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
            Session.setOnline(true);
            // After going back online, a second of run time passes before the next expense, and
            // the count below shows that neither left the queue then.
            Session.runFor(1000);
        }
        assertEquals("both wait in the queue", 2, Session.rows(db, "pending"));

        Session.clearStarted();
        HelperApp.openAction("sincronizar", "", home, user, 0, null, "Sincronizar");
        // Item 1 starts the full sync, which empties the device before syncing anew; the queued
        // rows must survive it.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ServiceSyncData service = Robolectric.buildService(ServiceSyncData.class, Shadows.shadowOf(Session.app()).getNextStartedService()).create().startCommand(0, 1).get();
        assertTrue("the sync ends", Session.runUntil(() -> Shadows.shadowOf(service).isStoppedBySelf(), Session.TIMEOUT_MS));
        assertEquals("both are still queued", 2, Session.rows(db, "pending"));

        // ServicePendingData is run as a job to send the queue, and the expenses are then read
        // back from the server.
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        assertTrue("both reach the server", Session.runUntil(() -> {
            // Both descriptions must appear in what the server returns for that query.
            String held = Session.serverGet(server[0], "/apph/consultar/gasto?authorization=x&id=7");
            return held.contains("Estacionamiento centro") && held.contains("Cubiertas camioneta");
        }, Session.TIMEOUT_MS));
        assertTrue("and leave the queue", Session.runUntil(() -> Session.rows(db, "pending") == 0, Session.TIMEOUT_MS));
    }

    /** A device whose last user was another: after the new user's login the app goes on as that user (the user saved last). */
    @Test
    public void aChangeOfUserGoesOnAsTheNewUser() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);
        // A copy of the saved user with another mail plays the previous user: the usuarios table
        // is emptied and then holds only that copy.
        UsuarioModel previous = new HelperApp<UsuarioModel>(home).getSavedUser();
        previous.setMail("anterior@demo.test");
        db.getWritableDatabase().delete("usuarios", null, null);
        db.saveUsuario(previous);
        android.content.ContentValues earlier = new android.content.ContentValues();
        earlier.put("LastModified", "2026-12-01 08:00:00");
        // With no where clause, the update backdates LastModified on every row of usuarios.
        db.getWritableDatabase().update("usuarios", earlier, null, null);

        com.gartevik.glisergo.Login login = Session.openLogin();
        Session.clearStarted();
        Session.typeAndSubmit(login, Session.MAIL, Session.PASSWORD);
        assertTrue(Session.waitForStarted(login, Session.TIMEOUT_MS) != null);
        // Polled until the user saved on the device has the mail of the login just made.
        assertTrue("the app goes on as the new user", Session.runUntil(() -> Session.MAIL.equals(new HelperApp<UsuarioModel>(login).getSavedUser().getMail()), Session.TIMEOUT_MS));
    }

    /** As Android does with a screen that the user leaves: it no longer gets the app's broadcasts. */
    static void pause(Activity screen) {
        // callActivityOnPause runs the screen's onPause, as Android does when the screen is left.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
    }

    /** Back on the home, its badge opens "pendientes", listed. */
    static PendientesActivity pendientes(MenuGrilla grid) throws Exception {
        // The grid is paused and then resumed, as on a return to it, so its onResume runs again
        // before its badge is clicked.
        pause(grid);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(grid);
        Session.clearStarted();
        // The badge is the action view of the menu item enCursoItem, and clicking it starts
        // PendientesActivity.
        grid.enCursoItem.getActionView().performClick();
        PendientesActivity pendientes = Session.open(Session.waitForStarted(grid, Session.TIMEOUT_MS));
        Session.loadsEnd();
        return pendientes;
    }

    /** Picks an option ("Borrar" 0, "Continuar" 1) of a row of "pendientes". */
    static void options(PendientesActivity pendientes, int row, int option) {
        // Each row's R.id.opciones view opens an androidx AlertDialog listing the options.
        Session.row(pendientes.recyclerView, row).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        // The option is picked through the shadow of that dialog's list view, as a tap on it
        // would.
        Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(option);
    }

    /**
     * The documents being written, an order from "emitir pedido" and two clients' receipts, are listed in "pendientes" (the grid
     * home's badge); one receipt goes on from there and is sent, and the other client's stays; the order goes on from there.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pendientesListsTheDraftsOfAnOrderAndAReceipt() throws Exception {
        // Storing "grilla" under "pantalla7" before logging in makes the home the MenuGrilla grid,
        // which the cast below needs.
        Session.app().getSharedPreferences("pantalla1", 0).edit().putString("pantalla7", "grilla").apply();
        MenuGrilla grid = (MenuGrilla) Session.logIn(server);
        Session.startSync(grid);
        // Two seconds of run time let the sync store the clients and products used below.
        Session.runFor(2000);
        UsuarioModel user = new HelperApp<UsuarioModel>(grid).getSavedUser();
        // An order for C0001: P1003's "+" twice, then the home item, which keeps the draft.
        ClienteLista lista = Session.clientList(grid, user, "emitir pedido");
        Session.row(lista.recyclerView, 0).performClick();
        Wizard_order_2_pro wizard = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        // Products load after the wizard opens, so the test waits for a non-empty adapter.
        assertTrue(Session.runUntil(() -> wizard.adapter != null && wizard.adapter.getItemCount() > 0, Session.TIMEOUT_MS));
        // Product row 0 is P1003, added twice, which is why the reopened draft later shows
        // quantity 2.
        for (int i = 0; i < 2; i++) Session.row(wizard.productList, 0).findViewById(R.id.btn_mas).performClick();
        // The home menu item leaves the wizard and keeps the order as a draft.
        Shadows.shadowOf(wizard).clickMenuItem(R.id.action_home);

        // Receipts for C0002 and C0003 with cash, kept as their drafts; their screens are left (paused).
        for (int row = 1; row <= 2; row++) {
            lista = Session.clientList(grid, user, "emitir recibo");
            // Rows 1 and 2 of the client list are C0002 and C0003.
            Session.row(lista.recyclerView, row).performClick();
            ClienteGeneracionReciboActivity recibo = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
            recibo.tabLayout.getTabAt(1).select();
            // Idling builds the second tab's page, which holds the cash card.
            ShadowLooper.idleMainLooper();
            recibo.viewPager.findViewById(R.id.cardViewEfectivo).findViewById(R.id.card_image_add).performClick();
            ClienteEreciboMediopagoEfectivo efectivo = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
            efectivo.importeField.setText(row == 1 ? "250" : "1980.60");
            efectivo.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
            // The receipt screen and the screen started after the cash is confirmed are both
            // paused, so neither keeps receiving the app's broadcasts.
            pause(recibo);
            pause(Session.open(Session.waitForStarted(efectivo, Session.TIMEOUT_MS)));
        }

        // Back on the home, its badge opens "pendientes".
        PendientesActivity pendientes = pendientes(grid);
        assertEquals("all three are listed", 3, pendientes.items.size());
        // The order is listed first and a receipt last.
        assertTrue(pendientes.items.get(0) instanceof modelos.PedidoModel && pendientes.items.get(2) instanceof modelos.ReciboModel);
        assertEquals(3, pendientes.adapter.getItemCount());
        // Counting the recycler view's children checks that all three rows are laid out, not only
        // held by the adapter.
        assertEquals("the screen shows the three rows", 3, pendientes.recyclerView.getChildCount());

        // C0003's receipt goes on from there and is sent: C0002's draft stays.
        options(pendientes, 2, 1);
        // Option 1 of row 2, "Continuar", reopens C0003's receipt.
        ClienteGeneracionReciboActivity elSol = Session.open(Session.waitForStarted(pendientes, Session.TIMEOUT_MS));
        assertEquals("C0003", elSol.clienteCodigo);
        elSol.enviarReciboFab.performClick();
        ShadowLooper.idleMainLooper();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        // Session runs the send service that the confirmation started; the screen finishes once
        // the receipt has been sent.
        Session.runStartedService(servicios.ServiceSendRecibo.class);
        assertTrue(Session.runUntil(elSol::isFinishing, Session.TIMEOUT_MS));
        pause(elSol);
        pendientes = pendientes(grid);
        // Only C0003's receipt left the list, so C0002's now sits at index 1 behind the order.
        assertEquals("the other client's draft stays", 2, pendientes.items.size());
        assertEquals("C0002", ((modelos.ReciboModel) pendientes.items.get(1)).cliente.getIdentificador());

        // The order's "Continuar" opens the wizard again with its line.
        options(pendientes, 0, 1);
        Wizard_order_2_pro again = Session.open(Session.waitForStarted(pendientes, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> again.selectedProducts.size() == 1, Session.TIMEOUT_MS));
        // Expected "P1003 x 2": the product id, then the quantity from the two presses.
        assertEquals("P1003 x 2", again.selectedProducts.get(0).getIdentificador() + " x " + again.selectedProducts.get(0).getNumber());
    }

    /** Deleting the only draft of "pendientes" ("Borrar") leaves it empty: its notice's OK closes the screen. */
    @Test
    public void deletingTheLastDraftClosesPendientes() throws Exception {
        Session.app().getSharedPreferences("pantalla1", 0).edit().putString("pantalla7", "grilla").apply();
        MenuGrilla grid = (MenuGrilla) Session.logIn(server);
        Session.startSync(grid);
        Session.runFor(2000);
        UsuarioModel user = new HelperApp<UsuarioModel>(grid).getSavedUser();
        ClienteLista lista = Session.clientList(grid, user, "emitir pedido");
        Session.row(lista.recyclerView, 0).performClick();
        Wizard_order_2_pro wizard = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> wizard.adapter != null && wizard.adapter.getItemCount() > 0, Session.TIMEOUT_MS));
        Session.row(wizard.productList, 0).findViewById(R.id.btn_mas).performClick();
        Shadows.shadowOf(wizard).clickMenuItem(R.id.action_home);

        PendientesActivity pendientes = pendientes(grid);
        assertEquals("the order's draft is listed", 1, pendientes.items.size());
        // Option 0 is "Borrar"; a confirmation is asked first.
        options(pendientes, 0, 0);
        // "¿Estas seguro?", confirmed
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With nothing left, the screen shows its notice in a platform AlertDialog.
        android.app.AlertDialog notice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No existen registros guardados.", ((android.widget.TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("its OK leaves the empty list", pendientes.isFinishing());
    }

    @Test
    public void aDocumentQueuedOfflineIsListedAndLeavesTheQueueWhenSentOnline() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);
        UsuarioModel user = new HelperApp(home).getSavedUser();

        // An expense saved while offline waits in the queue and "mis actividades" lists it.
        Session.setOnline(false);
        // The expense is built by hand and queued directly, without the form, as a save while
        // offline would do.
        ExpenseModel gasto = new ExpenseModel();
        gasto.idinterno = "G-1";
        gasto.comment = "Combustible de prueba";
        gasto.monto = "1500";
        gasto.usuario = user;
        gasto.date = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        gasto.fechaGasto = HelperApp.getCurrentDate("yyyy/MM/dd HH:mm");
        // Queued under id "G-1" with type "EXP" and status "Nuevo"; the stored data is the expense
        // serialized by Gson.
        AppDatabase.insertPending("G-1", new Gson().toJson(gasto), "EXP", gasto.date, "Nuevo");
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        final MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // Session.pendingRows counts the queued documents that "mis actividades" shows.
        assertEquals("the queued expense is listed", 1, Session.pendingRows(mine));

        // Back online, the pending-data job sends it; the accepted expense leaves the queue.
        Session.setOnline(true);
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        assertTrue("the expense reaches the server", Session.runUntil(
                () -> Session.serverGet(server[0], "/apph/consultar/gasto?authorization=x&id=7").contains("Combustible de prueba"), Session.TIMEOUT_MS));
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(db, "pending") == 0, Session.TIMEOUT_MS));
    }

    /** A pending receipt with two MercadoPago payments, one of which the server fails to cancel, is not deleted. */
    @Test
    @SuppressWarnings("unchecked")
    public void aReceiptWhosePaymentIsNotCancelledStaysInPendientes() throws Exception {
        Session.app().getSharedPreferences("pantalla1", 0).edit().putString("pantalla7", "grilla").apply();
        MenuGrilla grid = (MenuGrilla) Session.logIn(server);
        Session.startSync(grid);
        Session.runFor(2000);
        UsuarioModel user = new HelperApp<UsuarioModel>(grid).getSavedUser();
        ClienteLista lista = Session.clientList(grid, user, "emitir recibo");
        Session.row(lista.recyclerView, 1).performClick();
        ClienteGeneracionReciboActivity recibo = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        recibo.viewPager.findViewById(R.id.cardViewEfectivo).findViewById(R.id.card_image_add).performClick();
        ClienteEreciboMediopagoEfectivo efectivo = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        efectivo.importeField.setText("250");
        efectivo.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        pause(recibo);
        pause(Session.open(Session.waitForStarted(efectivo, Session.TIMEOUT_MS)));
        PendientesActivity pendientes = pendientes(grid);
        // The listed draft is the receipt made above for client row 1.
        modelos.ReciboModel draft = (modelos.ReciboModel) pendientes.items.get(0);
        // Two payment entries, with ids P1 and P2, are attached in memory to the listed draft, so
        // deleting it must cancel both.
        draft.mercadoPagoQrs = new modelos.MercadoPagoModelQr[]{new modelos.MercadoPagoModelQr(), new modelos.MercadoPagoModelQr()};
        draft.mercadoPagoQrs[0].setPaymentId("P1");
        draft.mercadoPagoQrs[1].setPaymentId("P2");
        // the server can't cancel P1 (a gateway timeout); P2 is cancelled
        java.lang.reflect.Field exact = StubServer.class.getDeclaredField("exact");
        exact.setAccessible(true);
        // Handler is a nested type of StubServer, loaded by its binary name so that a dynamic
        // proxy can implement it.
        Class<?> handler = Class.forName("server.StubServer$Handler");
        // Synchronized because the handler runs on the server's threads while the test polls the
        // list.
        final java.util.List<String> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        ((java.util.Map<String, Object>) exact.get(server[0])).put("/apph/mercadopago/cancelarpago",
                java.lang.reflect.Proxy.newProxyInstance(handler.getClassLoader(), new Class<?>[]{handler}, (proxy, method, args) -> {
                    // The request's "data" parameter is read through the public field "p" of the
                    // handler's first argument.
                    String data = ((java.util.Map<String, String>) args[0].getClass().getField("p").get(args[0])).get("data");
                    asked.add(data);
                    // A request naming "P1" gets a 504 with an empty body; any other gets a JSON
                    // answer with "res" 1.
                    return data.contains("\"P1\"") ? new StubServer.Raw(504, "text/plain", new byte[0])
                            : com.google.gson.JsonParser.parseString("{\"res\":\"1\",\"numero\":\"P2\"}");
                }));
        // "Borrar" on the receipt, after which the two dialogs that follow are each accepted.
        options(pendientes, 0, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Session.runUntil(() -> asked.size() == 2, Session.TIMEOUT_MS));
        // A further second of run time lets any deletion that follows the answers happen before
        // the checks.
        Session.runFor(1000);
        assertEquals("the receipt stays listed", 1, pendientes.items.size());
        // The receipt is still in the report table for that client and user.
        assertEquals("and kept", 1, AppDatabase.getInstance(pendientes).queryReporte("recibo", draft.cliente.getIdentificador(),
                draft.cliente.getIdweb(), user.getIdUsuario(), user.getPermisos().codigoempresa).getCount());
    }
}
