/*
 * Checks the rules Login depends on. Storing the server's login answer fills the user, the
 * "PrimerLogin" preferences and the database. A session expires by the company's MAXDIASSESION
 * setting, measured from primer_login_datetime. A first login without network is refused. Login
 * answers are fetched from a test server and fed straight into storeUserData, so these tests never
 * go through the network step of attemptLogin.
 */
package jobs.home;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.gartevik.glisergo.Login;

import helper.AppDatabase;
import modelos.UsuarioModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.StubServer;

/** The rules Login rests on: what the login answer leaves on the device, session length, offline days. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    @org.junit.Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    /**
     * Only set by loginAnswer, so tests that never call it hand stop a null server.
     */
    private StubServer server;

    @After
    public void stop() {
        Session.stopServer(server);
    }

    /** The stand-in's answer to the seeded user's login, as Login receives it. */
    private String loginAnswer() throws Exception {
        server = Session.startServer();
        return Session.serverGet(server, "/apph/login/app?authorization=x&email=" + Session.MAIL + "&password=" + Session.PASSWORD + "&build=1");
    }

    /**
     * Opens Login and types the credentials without submitting; each test then calls the method it
     * checks directly.
     */
    private static Login loginWith(String mail, String password) {
        Login login = Session.openLogin();
        login.mailInput.setText(mail);
        login.passwordInput.setText(password);
        return login;
    }

    @Test
    public void theLoginAnswerIsKeptForOfflineUse() throws Exception {
        String answer = loginAnswer();
        Login login = loginWith(Session.MAIL, Session.PASSWORD);

        login.storeUserData(answer);

        UsuarioModel user = login.user;
        assertEquals("7", user.getIdUsuario());
        assertEquals("3", user.getIdPerfil());
        assertEquals(Session.PASSWORD, user.getPassword());
        assertEquals("1", user.getPermisos().codigoempresa);
        assertEquals("Distribuidora Demo SA", user.getPermisos().empresanamedefault);
        SharedPreferences prefs = login.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString("empresa", ""));
        assertEquals("DEMO", prefs.getString("aliasempresa", ""));
        AppDatabase db = AppDatabase.getInstance(login);
        Cursor permisos = db.getTableRowById(Session.MAIL, "permisos");
        assertTrue(permisos.moveToFirst());
        // Menu screens are kept per company code. Column 4 holds the buttons as JSON, so
        // "clientes" is looked up as raw text.
        Cursor menu = db.getPantallas("menu principal", "1");
        assertTrue("the server's menu is kept per company", menu.moveToFirst());
        assertTrue(menu.getString(4).contains("\"acc\":\"clientes\""));
    }

    @Test
    public void aSessionLastsTheCompanysMaximumDays() throws Exception {
        Login login = loginWith(Session.MAIL, Session.PASSWORD);
        login.storeUserData(loginAnswer());
        AppDatabase db = AppDatabase.getInstance(login);
        SharedPreferences prefs = login.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);

        // No MAXDIASSESION: the session never expires.
        prefs.edit().putString("primer_login_datetime", daysAgo(30)).apply();
        assertFalse(login.isSessionExpired());

        // Sets a limit of 5 days for company "1", the company the stored login answer chose. Three
        // days old stays valid and six days old has expired. Exactly five days is not checked.
        db.saveSyncResponse("appconfig", "{\"appconfig\":[{\"campo\":\"MAXDIASSESION\",\"empresa\":\"1\",\"valor\":\"5\"}]}", "1");
        prefs.edit().putString("primer_login_datetime", daysAgo(3)).apply();
        assertFalse(login.isSessionExpired());
        prefs.edit().putString("primer_login_datetime", daysAgo(6)).apply();
        assertTrue(login.isSessionExpired());

        // Before the first login of the session there is nothing to measure.
        prefs.edit().putString("primer_login_datetime", "").apply();
        assertFalse(login.isSessionExpired());
    }

    @Test
    public void theFirstAccessNeedsTheNetwork() {
        // Goes offline before Login opens, so the first access has no stored login to fall back
        // on.
        Session.setOnline(false);
        Login login = loginWith(Session.MAIL, Session.PASSWORD);

        login.attemptLogin();

        assertEquals("Sin conexión a la red. El primer acceso a la APP debe hacerse con conexión a la red.",
                message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    private static String message(AlertDialog dialog) {
        // getMessage yields a CharSequence. String.valueOf turns a missing message into "null", so
        // the assertion fails with a comparison instead of a NullPointerException.
        return String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    private static String daysAgo(int days) {
        // Subtracts whole calendar days from the current moment and keeps the time of day. For
        // example, daysAgo(3) gives the date three days back, formatted "dd/MM/yyyy HH:mm:ss" as
        // written into primer_login_datetime.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(c.getTime());
    }
}
