package jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro;
import com.gartevik.glisergo.Wizard_presupuesto_3_det;
import com.gartevik.glisergo.Wizard_presupuesto_4_fin;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dialogs.SendConfirmDialog;
import helper.HelperApp;
import jobs.Session;
import modelos.PresupuestoModel;
import modelos.UsuarioModel;
import servicios.ServiceSendPresupuesto;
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
 * Job 16 from the program's start: a quote for a client built through its wizard from the menu
 * action ("emitir presupuesto"), saved, sent by ServiceSendPresupuesto to the stand-in and found
 * again under "consultar presupuesto".
 */
@RunWith(RobolectricTestRunner.class)
public class PresupuestosTest {
    private final StubServer[] server = new StubServer[1];
    private Activity home;
    private UsuarioModel user;

    @Before
    public void logIn() throws Exception {
        Session.freshDevice();
        home = Session.logIn(server);
        user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Shadows.shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
        Intent sync = new Intent(home, ServiceSyncData2.class).putExtra("mode", "auto").putExtra("inicio", 0);
        Robolectric.buildService(ServiceSyncData2.class, sync).create().startCommand(0, 1);
        Session.runFor(2000);
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    /** Opens a menu action that asks for a client and chooses the first client of the list. */
    static Intent chooseClient(Activity home, UsuarioModel user, String action) throws Exception {
        Session.clearStarted();
        HelperApp.openAction(action, "", home, user, 0, null, action);
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the clients are listed", Session.runUntil(
                () -> lista.recyclerView.getAdapter() != null && lista.recyclerView.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        clickRow(lista.recyclerView, 0, 0);
        Intent next = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        System.out.println("DEBUG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog=" + ShadowDialog.getLatestDialog()
                + " alert=" + (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null : Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertNotNull("choosing a client opens the action's screen", next);
        return next;
    }

    /** Lays a list out and clicks a row (or the view id inside it). */
    static void clickRow(RecyclerView list, int position, int viewId) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    @Test
    public void aQuoteBuiltThroughTheWizardIsSentAndConsulted() throws Exception {
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        assertTrue("the price list is shown", Session.runUntil(() -> products.productAdapter != null
                && products.productAdapter.getItemCount() > 0, Session.TIMEOUT_MS));
        clickRow(products.fastScrollRecyclerView, 0, R.id.card_number);
        products.quantityField.setText("3");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);

        Wizard_presupuesto_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        assertEquals(1, detail.products.size());
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_presupuesto_4_fin fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();

        Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(ServiceSendPresupuesto.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ServiceSendPresupuesto.class, started).create().startCommand(0, 1);
        String id = fin.budget.idinterno;
        assertTrue("the stand-in holds the quote", Session.runUntil(() -> {
            for (JsonElement rec : JsonParser.parseString(Session.serverGet(server[0], "/apph/consultar/presupuestos?cliente="
                    + fin.budget.cliente.getIdentificador())).getAsJsonObject().getAsJsonArray("presupuestos"))
                if (id.equals(rec.getAsJsonObject().get("idinterno").getAsString())) return true;
            return false;
        }, Session.TIMEOUT_MS));

        MisActividades consult = Session.open(chooseClient(home, user, "consultar presupuesto"));
        assertTrue("the quote is listed", Session.runUntil(() -> {
            if (consult.adapter == null) return false;
            for (Object item : consult.adapter.items)
                if (item instanceof PresupuestoModel && id.equals(((PresupuestoModel) item).idinterno)) return true;
            return false;
        }, Session.TIMEOUT_MS));
    }
}
