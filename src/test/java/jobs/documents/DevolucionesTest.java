package jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.gartevik.glisergo.ComprobantesPreviews;
import com.gartevik.glisergo.DevolucionesPreview;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro_devolucion;
import com.gartevik.glisergo.Wizard_order_3_det;
import com.gartevik.glisergo.Wizard_order_4_fin_devoluciones;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dialogs.SendConfirmDialog;
import helper.HelperApp;
import jobs.Session;
import modelos.ActividadApiModel;
import modelos.UsuarioModel;
import servicios.ServiceSendDevolucion;
import servicios.ServiceSyncData2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * Job 17 from the program's start: "cargar devoluciones" for a client, one of the client's
 * vouchers chosen and returned whole, sent by ServiceSendDevolucion to the stand-in and found
 * again under "consultar devoluciones".
 */
@RunWith(RobolectricTestRunner.class)
public class DevolucionesTest {
    private final StubServer[] server = new StubServer[1];
    private Activity home;
    private UsuarioModel user;

    @Before
    public void logIn() throws Exception {
        Session.freshDevice();
        home = Session.logIn(server);
        user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Intent sync = new Intent(home, ServiceSyncData2.class).putExtra("mode", "auto").putExtra("inicio", 0);
        Robolectric.buildService(ServiceSyncData2.class, sync).create().startCommand(0, 1);
        Session.runFor(2000);
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    @Test
    public void aReturnOfAVoucherIsSentAndConsulted() throws Exception {
        Intent wizard = PresupuestosTest.chooseClient(home, user, "cargar devoluciones");
        assertEquals(Wizard_order_2_pro_devolucion.class.getName(), wizard.getComponent().getClassName());
        Wizard_order_2_pro_devolucion first = Session.open(wizard);
        ComprobantesPreviews vouchers = Session.open(Session.waitForStarted(first, Session.TIMEOUT_MS));
        // The list opens on the last week's vouchers; the user drops that filter to see the older invoice.
        Session.runFor(1000);
        vouchers.quitarUltimoText.performClick();
        assertTrue("the client's vouchers are listed", Session.runUntil(() -> vouchers.recyclerView.getAdapter() != null
                && vouchers.recyclerView.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        PresupuestosTest.clickRow(vouchers.recyclerView, 0, 0);

        Wizard_order_2_pro_devolucion products = Session.open(Session.waitForStarted(vouchers, Session.TIMEOUT_MS));
        Shadows.shadowOf(products).clickMenuItem(R.id.action_devolertodo);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_order_4_fin_devoluciones fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();

        Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(ServiceSendDevolucion.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ServiceSendDevolucion.class, started).create().startCommand(0, 1);
        String client = fin.returnModel.getClienteModel().getIdentificador();
        final JsonObject[] found = new JsonObject[1];
        assertTrue("the stand-in holds the return", Session.runUntil(() -> {
            for (JsonElement rec : JsonParser.parseString(Session.serverGet(server[0], "/apph/consultar/devoluciones?cliente=" + client))
                    .getAsJsonObject().getAsJsonArray("devoluciones"))
                if (fin.returnModel.getIdInterno().equals(rec.getAsJsonObject().get("idinterno").getAsString())) found[0] = rec.getAsJsonObject();
            return found[0] != null;
        }, Session.TIMEOUT_MS));

        Intent preview = PresupuestosTest.nextScreen(fin);
        assertEquals("the sent return is shown", DevolucionesPreview.class.getName(), preview.getComponent().getClassName());

        MisActividades consult = Session.open(PresupuestosTest.chooseClient(home, user, "consultar devoluciones"));
        assertTrue("the return is listed", Session.runUntil(() -> {
            if (consult.adapter == null) return false;
            for (Object item : consult.adapter.items)
                if (item instanceof ActividadApiModel && found[0].get("id").getAsString().equals(((ActividadApiModel) item).getIdweb())) return true;
            return false;
        }, Session.TIMEOUT_MS));
    }
}
