package jobs.home;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.ExpenseModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import server.StubServer;
import servicios.ServicePendingData;
import servicios.ServiceSyncData2;

/** Job 4: a sync fills the database from the server; a pending record is sent to it. */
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
    public void aSyncFillsTheDatabaseAndAPendingRecordIsSent() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);

        // The sync Login starts (scheduleSyncJobs with ejecutarServicio): ServiceSyncData2 in auto mode.
        Intent sync = new Intent(home, ServiceSyncData2.class).putExtra("mode", "auto").putExtra("inicio", 0);
        Robolectric.buildService(ServiceSyncData2.class, sync).create().startCommand(0, 1);
        assertTrue("the clients arrive", Session.runUntil(() -> Session.rows(db, "client") == 3, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> Session.rows(db, "appconfig") == 9, Session.TIMEOUT_MS));
        assertEquals("7", db.getConfigValue("LIMITE", "1"));

        // A pending expense of the signed-in user, sent by the pending-data job.
        ExpenseModel gasto = new ExpenseModel();
        gasto.idinterno = "G-1";
        gasto.comment = "Combustible de prueba";
        gasto.monto = "1500";
        gasto.usuario = new HelperApp(home).getSavedUser();
        AppDatabase.insertPending("G-1", new Gson().toJson(gasto), "EXP", AppDatabase.currentDateTime(), "Nuevo");

        ServicePendingData job = Robolectric.buildService(ServicePendingData.class).create().get();
        job.onStartJob(null);
        assertTrue("the expense reaches the server", Session.runUntil(
                () -> Session.serverGet(server[0], "/apph/consultar/gasto?authorization=x&id=7").contains("Combustible de prueba"), Session.TIMEOUT_MS));
    }
}
