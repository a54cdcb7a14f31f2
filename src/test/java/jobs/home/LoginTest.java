/*
 * Robolectric tests that drive the Login activity through the Session helpers against a
 * StubServer: an online login, a second user's login on the same device, a failed Firestore lookup
 * of the user, an offline login with the saved user, and an expired session. Most tests first log
 * in online so a user is saved on the device. They then clear the "open" flag of the "sesion"
 * preferences, go offline, or both, so the next Login screen must decide again from what was
 * stored.
 */
package jobs.home;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.gartevik.glisergo.Login;
import com.gartevik.glisergo.Main;
import com.gartevik.glisergo.MenuGrilla;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;
import modelos.BotonMenuPrincipalModel;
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
import ui.DynamicMenuFragment;

/** Log in online against the server, offline with the saved user, and session expiry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Runs before every test, so each one starts from the same device state.
     */
    @org.junit.Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    /**
     * A one-element array, so the Session helpers can store the server they start in slot 0;
     * stop() passes that slot on, and it stays null in a test that starts none.
     */
    private final StubServer[] server = new StubServer[1];

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    @Test
    public void loginOnlineOpensTheHomeAndSavesTheUser() throws Exception {
        Activity home = Session.logIn(server);

        // The online login may land on either home screen, so both classes are accepted.
        assertTrue(home instanceof Main || home instanceof MenuGrilla);
        // Read back through HelperApp: the saved user must carry the mail that was typed and the
        // id and company code this login is expected to bring.
        UsuarioModel saved = new HelperApp(home).getSavedUser();
        assertNotNull(saved);
        assertEquals(Session.MAIL, saved.getMail());
        assertEquals("7", saved.getIdUsuario());
        assertEquals("1", saved.getPermisos().codigoempresa);
        // The other tests set this flag to false to bring the login form back.
        assertTrue(home.getSharedPreferences("sesion", Context.MODE_PRIVATE).getBoolean("open", false));
    }

    /** Another user signs in on the device: what its login stored outlasts the change of user's clear, and its home shows the menu. */
    @Test
    public void anotherUserSigningInOnTheDeviceGetsTheHomesMenu() throws Exception {
        Session.logIn(server);
        // The second user can only be added after the first login has put the server in slot 0.
        Session.addUser(server[0], "cobranzas@demo.test", "norte2027", "12", "Cobranzas Norte");

        Login login = Session.openLogin();
        // Forgets the screens started so far, so the wait below returns the one this login starts.
        Session.clearStarted();
        Session.typeAndSubmit(login, "cobranzas@demo.test", "norte2027");
        Activity home = Session.open(Session.waitForStarted(login, Session.TIMEOUT_MS));

        // The menu is looked up in R.id.fragment_container; the cast needs the home to be a
        // FragmentActivity.
        DynamicMenuFragment menu = (DynamicMenuFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull("the home shows the menu", menu);
        assertTrue(menu.verticalRecycler.getAdapter().getItemCount() > 0);
        assertEquals("Clientes", ((BotonMenuPrincipalModel) menu.mainButtons.get(0)).getTit());
    }

    /** The lookup of the user in Firestore fails (offline, denied): the login still opens the home. */
    @Test
    public void aFailedLookupOfTheUserInFirestoreStillOpensTheHome() throws Exception {
        // The server is started without Session.logIn, so the test drives the login itself and can
        // reuse the login's fields afterwards.
        server[0] = Session.startServer();
        Login login = Session.openLogin();
        Session.typeAndSubmit(login, Session.MAIL, Session.PASSWORD);
        assertNotNull(Session.waitForStarted(login, Session.TIMEOUT_MS));
        // Cleared after the first home start, so the final wait sees only what the listener
        // starts.
        Session.clearStarted();
        modelos.UsuarioFirebaseModel model = new modelos.UsuarioFirebaseModel(login.helperApp.getServerUrl(), login.user.getIdUsuario(),
                login.user.getMail(), "token", login.getString(R.string.build2), "device", "{}", new java.util.Date());
        // Tasks.forException hands the listener a Task that has already failed, as if the lookup
        // had found no network.
        new com.gartevik.glisergo.LoginCompleteListener2(login, model, 0).onComplete(com.google.android.gms.tasks.Tasks.forException(new Exception("offline")));
        assertNotNull("the home is opened", Session.waitForStarted(login, Session.TIMEOUT_MS));
    }

    @Test
    public void loginOfflineWithTheSavedUserOpensTheHomeAfterTheWarning() throws Exception {
        Activity first = Session.logIn(server);
        // The first login left the session open; marking it closed makes the next Login ask for
        // credentials again.
        first.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().putBoolean("open", false).apply();
        Session.setOnline(false);

        Login login = Session.openLogin();
        // The form comes filled in with the saved user's mail.
        assertEquals(Session.MAIL, login.mailInput.getText().toString());
        Session.typeAndSubmit(login, Session.MAIL, Session.PASSWORD);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(warning);
        assertTrue(String.valueOf(Shadows.shadowOf(warning).getMessage()).startsWith("No se pudo conectar a la red"));
        // Accepting the warning goes on with the offline login.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent home = Session.waitForStarted(login, Session.TIMEOUT_MS);
        assertNotNull(home);
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void loginOfflineWithAWrongPasswordIsRefused() throws Exception {
        Activity first = Session.logIn(server);
        first.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().putBoolean("open", false).apply();
        Session.setOnline(false);

        Login login = Session.openLogin();
        // A password that differs from the saved one.
        Session.typeAndSubmit(login, Session.MAIL, "otra");

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Usuario o contraseña incorrecta", String.valueOf(Shadows.shadowOf(error).getMessage()));
        // A 300 ms wait that returns null shows that no screen was started after the refusal.
        assertEquals(null, Session.waitForStarted(login, 300));
    }

    @Test
    public void anExpiredSessionAsksToLogInAgain() throws Exception {
        Activity first = Session.logIn(server);
        // The company allows sessions of one day; the first login was three days ago.
        AppDatabase.getInstance(first).saveSyncResponse("appconfig",
                "{\"appconfig\":[{\"campo\":\"MAXDIASSESION\",\"empresa\":\"1\",\"valor\":\"1\"}]}", "1");
        // Three days back: against the one-day limit saved above, 3 > 1, so the session counts as
        // expired.
        Calendar then = Calendar.getInstance();
        then.add(Calendar.DATE, -3);
        first.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).edit()
                .putString("primer_login_datetime", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(then.getTime()))
                .apply();

        // Only opening Login is needed; the expiry dialog is checked before anything is typed.
        Login login = Session.openLogin();

        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(expired);
        assertEquals("Su sesión ha expirado. Es necesario que vuelva a iniciar sesión.", String.valueOf(Shadows.shadowOf(expired).getMessage()));
        assertEquals(null, Session.waitForStarted(login, 300));
    }
}
