package jobs.recibos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartevik.glisergo.ClienteConsultarRecibosActivity;
import com.gartevik.glisergo.ClienteEreciboMediopagoCheque;
import com.gartevik.glisergo.ClienteEreciboMediopagoEfectivo;
import com.gartevik.glisergo.ClienteGeneracionReciboActivity;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.ReciboPreview;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import base.BaseActivity;
import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.ClienteModel;
import modelos.ReciboModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServiceSendRecibo;

/** Jobs 21 and 22: a receipt paid in cash and by transfer is totalled, sent, and found under "consultar recibo". */
@RunWith(RobolectricTestRunner.class)
public class ReciboTest {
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
    public void aReceiptWithCashAndATransferIsTotalledSentAndFoundAgain() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        ClienteModel cliente = AppDatabase.getInstance(home).getCliente("C0001", user.getPermisos().codigoempresa);
        assertNotNull(cliente);

        // "emitir recibo" asks for the client first; the client list then opens the receipt.
        Session.clearStarted();
        HelperApp.openAction("emitir recibo", "", home, user, 0, null, "");
        assertEquals(R.layout.cliente_erecibo_act, Session.waitForStarted(home, Session.TIMEOUT_MS).getIntExtra("redirect", 0));
        BaseActivity.abrirPantallaSegunOpcion(R.layout.cliente_erecibo_act, null, null, true, cliente, false, 0,
                (AppCompatActivity) home, user, null);
        Intent reciboIntent = Session.waitForStarted(home, Session.TIMEOUT_MS);
        // A transfer of 50 comes back from the transfers screen with the receipt's lists.
        TransferenciasModel transfer = new TransferenciasModel();
        transfer.setId("T1");
        transfer.setImporte(50);
        ArrayList<TransferenciasModel> transfers = new ArrayList<>();
        transfers.add(transfer);
        reciboIntent.putParcelableArrayListExtra("transferencias", transfers);
        ClienteGeneracionReciboActivity recibo = Session.open(reciboIntent);

        // 100 in cash through the cash screen, which returns to the receipt.
        recibo.openActivity(ClienteEreciboMediopagoEfectivo.class);
        ClienteEreciboMediopagoEfectivo efectivo = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        efectivo.importeField.setText("100");
        efectivo.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        recibo = Session.open(Session.waitForStarted(efectivo, Session.TIMEOUT_MS));
        assertEquals(150.0, recibo.importeTotalIngresado, 0.001);

        ClienteGeneracionReciboActivity.enviarRecibo(recibo, false);
        Intent send = Shadows.shadowOf(Session.app()).getNextStartedService();
        assertEquals(ServiceSendRecibo.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(ServiceSendRecibo.class, send).create().startCommand(0, 1);
        final String idinterno = recibo.recibo.idinterno;
        assertTrue(Session.runUntil(() -> Session.serverGet(server[0], "/apph/consultar/recibos").contains(idinterno), Session.TIMEOUT_MS));

        // "consultar recibo": the client's receipts as the server lists them.
        JSONArray list = new JSONObject(Session.serverGet(server[0], "/apph/consultar/recibos")).getJSONArray("recibos");
        ArrayList<ReciboModel> recibos = new ArrayList<>();
        recibos.add(new Gson().fromJson(list.getJSONObject(0).getString("json"), ReciboModel.class));
        assertEquals(150.0, recibos.get(0).efectivo.getImporte() + recibos.get(0).transferencias[0].getImporte(), 0.001);
        Intent consultar = new Intent(home, ClienteConsultarRecibosActivity.class)
                .putExtra("usuario", user).putExtra("cliente", cliente).putExtra("recibos", recibos);
        ClienteConsultarRecibosActivity consulta = Session.open(consultar);
        assertEquals(1, consulta.recyclerView.getAdapter().getItemCount());

        // Its detail: the receipt's preview, headed "Recibo", with no placeholder for the seller.
        consulta.onReciboSelected("Detalle", recibos.get(0));
        ReciboPreview preview = Session.open(Session.waitForStarted(consulta, Session.TIMEOUT_MS));
        assertEquals("Recibo", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        ArrayList<View> placeholders = new ArrayList<>();
        preview.getWindow().getDecorView().findViewsWithText(placeholders, "Preview vendedor", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(placeholders.isEmpty());
    }

    /** The cheque screen of a receipt opens with its tour, which names the scan action in plain words. */
    @Test
    public void theChequeScreenToursItsScanAction() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        ClienteModel cliente = AppDatabase.getInstance(home).getCliente("C0001", user.getPermisos().codigoempresa);
        Session.clearStarted();
        BaseActivity.abrirPantallaSegunOpcion(R.layout.cliente_erecibo_act, null, null, true, cliente, false, 0,
                (AppCompatActivity) home, user, null);
        ClienteGeneracionReciboActivity recibo = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        recibo.openActivity(ClienteEreciboMediopagoCheque.class);
        ClienteEreciboMediopagoCheque cheque = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        assertTrue("the tour is shown", Session.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, Session.TIMEOUT_MS));
        assertEquals("Escanear cheque", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(cheque.scanMenuItem.isVisible());
    }
}
