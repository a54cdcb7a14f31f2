package jobs.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.gartevik.glisergo.TareasActivity;
import com.gartevik.glisergo.TareasListActivity;

import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServiceSendTarea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 25: a task emitted for a client ("emitir tareas"), sent by ServiceSendTarea and listed by "consultar tareas". */
@RunWith(RobolectricTestRunner.class)
public class TareasTest {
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
    public void aTaskIsEmittedSentAndListed() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Intent emitir = MotivoNoCompraTest.chooseClient(home, user, "emitir tareas");
        assertEquals(TareasActivity.class.getName(), emitir.getComponent().getClassName());
        TareasActivity form = Session.open(emitir);
        form.detalleEdit.setText("Revisar exhibidor");
        form.loadingButton.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MotivoNoCompraTest.runStartedService(ServiceSendTarea.class);
        assertTrue("the server holds the task", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/get/tareas/crm?authorization=x").contains("Revisar exhibidor"), Session.TIMEOUT_MS));

        Session.clearStarted();
        HelperApp.openAction("consultar tareas", "", home, user, 0, null, "Consultar tareas");
        TareasListActivity list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the list shows the task", Session.runUntil(() -> list.tareas != null && list.tareas.stream()
                .anyMatch(t -> "Revisar exhibidor".equals(t.getDetalle())), Session.TIMEOUT_MS));
    }
}
