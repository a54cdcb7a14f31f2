/*
 * Robolectric tests of rules that need no login. They cover how HelperApp.openAction maps an
 * action name to the screen it starts and that screen's extras, and how ServerConfigDialog shows a
 * saved server address and its test form. They also cover how HelperApp.processSyncResponse
 * stores, replaces and deletes rows. dispatch() runs one action with a minimal user on the
 * application context and returns the activity intent it started, which each test then checks.
 */
package jobs.home;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.gartevik.glisergo.AMClientesActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.Estadisticas;
import com.gartevik.glisergo.Login;
import com.gartevik.glisergo.Main;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Reclamos;

import dialogs.ServerConfigDialog;
import helper.AppDatabase;
import helper.HelperApp;
import modelos.PermisoModel;
import modelos.UsuarioModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The rules the home, the settings and the sync rest on: the menu dispatcher, the server address, storing a sync. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSyncRulesTest {
    @org.junit.Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }


    /**
     * The least a user needs here: mail, id "7" and company code "1"; the "reclamos" test reads
     * the id back.
     */
    private static UsuarioModel user() {
        UsuarioModel user = new UsuarioModel();
        user.setMail(Session.MAIL);
        user.setIdUsuario("7");
        PermisoModel permisos = new PermisoModel();
        permisos.codigoempresa = "1";
        user.setPermisos(permisos);
        return user;
    }

    /**
     * Calls openAction on the application, then takes the next intent the shadow application
     * recorded, or null when nothing was started.
     */
    private static Intent dispatch(String action) {
        Application app = Session.app();
        HelperApp.openAction(action, "", app, user(), 0, null, "Título");
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void actionsOnAClientOpenTheClientListWithTheirRedirect() {
        Intent order = dispatch("emitir pedido");
        assertEquals(ClienteLista.class.getName(), order.getComponent().getClassName());
        // Both order actions carry the order wizard layout as their redirect; isacopio alone tells
        // them apart.
        assertEquals(R.layout.activity_wizard_order_2_pro, order.getIntExtra("redirect", 0));
        // The default given is true, so this passes only if the extra was set to false.
        assertFalse(order.getBooleanExtra("isacopio", true));

        Intent stockpile = dispatch("Emitir Pedido Acopio");
        assertEquals(R.layout.activity_wizard_order_2_pro, stockpile.getIntExtra("redirect", 0));
        // Here the default is false, so the extra must have been set to true.
        assertTrue(stockpile.getBooleanExtra("isacopio", false));

        assertEquals(R.layout.cliente_erecibo_act, dispatch("emitir recibo").getIntExtra("redirect", 0));
        assertEquals(R.layout.ecliente_cuentacorriente, dispatch("cuenta corriente").getIntExtra("redirect", 0));
        // The title passed to openAction travels in "tit_c".
        assertEquals("Título", dispatch("clientes").getStringExtra("tit_c"));
    }

    @Test
    public void otherActionsOpenTheirScreenWithTheUser() {
        Intent claims = dispatch("reclamos");
        assertEquals(Reclamos.class.getName(), claims.getComponent().getClassName());
        // The user is passed as a Parcelable under "usuario".
        assertEquals("7", ((UsuarioModel) claims.getParcelableExtra("usuario")).getIdUsuario());

        Intent newClient = dispatch("alta de clientes");
        assertEquals(AMClientesActivity.class.getName(), newClient.getComponent().getClassName());
        assertTrue(newClient.getBooleanExtra("nuevo", false));

        Intent expense = dispatch("cargar gasto");
        // Compared by class name, without referring to the class itself.
        assertEquals("com.gartevik.glisergo.UsuarioGastosGenerar", expense.getComponent().getClassName());
        assertEquals("Enviar", expense.getStringExtra("mode"));
        assertEquals(Estadisticas.class.getName(), dispatch("ventas").getComponent().getClassName());
        assertEquals(Estadisticas.class.getName(), dispatch("business intelligence").getComponent().getClassName());
        // The last action dispatched is kept in the "ultimaPantalla" preferences.
        assertEquals("business intelligence",
                Session.app().getSharedPreferences("ultimaPantalla", Context.MODE_PRIVATE).getString("accion", ""));
    }

    @Test
    public void aMenuScreenOfTheServerOpensInTheHome() {
        Intent home = dispatch("pedidos");
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void theServerDialogShowsTheSavedAddressAndItsTestMode() {
        // The test form puts "test." right after the scheme; the dialog below takes it off again
        // when it shows the address.
        assertEquals("http://test.srv.example", ServerConfigDialog.toTestUrl("http://srv.example"));

        // The saved address is already in its test form, and the limit is 7.
        AppDatabase.updateAppData("http://test.srv.example", "SERVER");
        AppDatabase.updateAppData("7", "LIMITE");
        Login login = Session.openLogin();
        ServerConfigDialog dialog = new ServerConfigDialog();
        dialog.context = login;
        dialog.show(login.getFragmentManager(), "config");
        // Runs the queued main-thread work, so the dialog's views exist and are filled before they
        // are read.
        ShadowLooper.idleMainLooper();

        // Shown without the "test." prefix, with the switch on to mark test mode; the saved limit
        // is shown but cannot be edited.
        assertEquals("http://srv.example", dialog.serverInput.getText().toString());
        assertTrue(dialog.debugSwitch.isChecked());
        assertEquals("7", dialog.limitInput.getText().toString());
        assertFalse(dialog.limitInput.isEnabled());
    }

    /** A saved address with "test." inside its host, not the test prefix: shown whole, not in test mode. */
    @Test
    public void theServerDialogShowsAnAddressWithTestInItsHostWhole() {
        // "latest." contains "test.", but not right after the scheme, so this is not the test
        // form.
        AppDatabase.updateAppData("http://latest.srv.example", "SERVER");
        Login login = Session.openLogin();
        ServerConfigDialog dialog = new ServerConfigDialog();
        dialog.context = login;
        dialog.show(login.getFragmentManager(), "config");
        ShadowLooper.idleMainLooper();

        assertEquals("http://latest.srv.example", dialog.serverInput.getText().toString());
        assertFalse(dialog.debugSwitch.isChecked());
    }

    @Test
    public void aSyncAnswerIsStoredByKeyAndDeletionsRemoveRows() throws Exception {
        Context context = Session.app();
        AppDatabase db = AppDatabase.getInstance(context);

        // Each object in the array named by the key becomes a row; the return value is how many
        // were stored.
        int stored = HelperApp.processSyncResponse(context, db,
                "{\"client\":[{\"codigo\":\"C1\",\"nombre\":\"Uno\",\"empresa\":\"1\"},{\"codigo\":\"C2\",\"nombre\":\"Dos\",\"empresa\":\"1\"}]}", "client", "1");
        assertEquals(2, stored);
        assertEquals(2, Session.rows(db, "client"));

        // The same codigo, C1, replaces its row, so the count stays at 2 and the row now holds the
        // new nombre.
        HelperApp.processSyncResponse(context, db, "{\"client\":[{\"codigo\":\"C1\",\"nombre\":\"Uno bis\",\"empresa\":\"1\"}]}", "client", "1");
        assertEquals(2, Session.rows(db, "client"));
        Cursor row = db.getTableRowById("C1", "client");
        assertTrue(row.moveToFirst());
        // Column 1 of the row holds the object as JSON text.
        assertEquals("Uno bis", new JSONObject(row.getString(1)).getString("nombre"));

        // An "appregbor" answer deletes rows: each entry names the table and, in "sentencia", the
        // row's codigo, here C2.
        HelperApp.processSyncResponse(context, db,
                "{\"appregbor\":[{\"tabla\":\"client\",\"sentencia\":\"C2\",\"empresa\":\"1\"}]}", "appregbor", "1");
        assertEquals(1, Session.rows(db, "client"));

        // An empty array stores nothing and returns 0.
        assertEquals(0, HelperApp.processSyncResponse(context, db, "{\"client\":[]}", "client", "1"));
    }
}
