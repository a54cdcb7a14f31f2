package jobs.home;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartevik.glisergo.Login;
import com.gartevik.glisergo.Main;

import dialogs.ServerConfigDialog;
import helper.HelperApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** Job 3: the server address is set in ServerConfigDialog, reached from Login, and then used to log in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @org.junit.Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    private StubServer server;

    @After
    public void stop() {
        Session.stopServer(server);
    }

    @Test
    public void theServerAddressSavedByTheDialogIsTheOneLoginUses() throws Exception {
        server = new StubServer(0).start();
        String address = "http://127.0.0.1:" + server.getPort();

        // No server yet: Login asks for one and links to the configuration.
        Login login = Session.openLogin();
        assertEquals("", HelperApp.getServerUrl(login));
        Session.typeAndSubmit(login, Session.MAIL, Session.PASSWORD);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        TextView link = firstText((ViewGroup) ask.getWindow().getDecorView());
        assertNotNull(link);
        assertTrue(link.getText().toString().contains("Configuración"));
        link.performClick();
        ShadowLooper.idleMainLooper();

        ServerConfigDialog config = (ServerConfigDialog) login.getFragmentManager().findFragmentByTag("config");
        assertNotNull(config);
        config.serverInput.setText(address);
        config.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The address is checked by the vendor's validation service, outside the stand-in; its
        // answer "1" (valid) is what the dialog then acts on.
        ServerConfigDialog.ValidateServerTask validation = config.new ValidateServerTask();
        validation.onPreExecute();
        validation.onPostExecute("1");
        ShadowLooper.idleMainLooper();

        assertEquals(address, HelperApp.getServerUrl(login));

        Session.typeAndSubmit(login, Session.MAIL, Session.PASSWORD);
        Intent home = Session.waitForStarted(login, Session.TIMEOUT_MS);
        assertNotNull(home);
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
    }

    private static TextView firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().contains("Configuración")) return (TextView) child;
            if (child instanceof ViewGroup) {
                TextView found = firstText((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }
}
