/*
 * Tests that drive the app's settings screens through their real activities, dialogs and
 * fragments, then check what those screens store or start. Before each test, Session.freshDevice
 * resets the device. Each test keeps the StubServer it started or logged into in the server field,
 * and the @After method hands it to Session.stopServer whether the test passed or failed.
 * Robolectric only records the screens an activity starts, so the tests read the recorded intents,
 * open them with Session.open and pass results back by hand. The helpers draw and firstText
 * simulate a finger stroke on the pattern grid and find the configuration link inside a dialog.
 */
package jobs.home;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevik.glisergo.ActivitySettings;
import com.gartevik.glisergo.Login;
import com.gartevik.glisergo.Main;
import com.gartevik.glisergo.PatronActivity;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.SettingsCheque;
import com.gartevik.glisergo.UserProfileActivity;

import base.BaseActivity;
import base.BaseActivity$PatternOptionListener;

import com.andrognito.patternlockview.PatternLockView;

import dialogs.ServerConfigDialog;
import helper.HelperApp;
import modelos.UsuarioModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import start.Screens;

/**
 * The server address is set in ServerConfigDialog, reached from Login, checked by the endpoint verifier and then
 * used to log in; the unlock pattern; the profile, the settings (a server changed there ends the session) and the
 * preferences, each opened from the home's menu.
 */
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
        // The address is built from getPort after start, not from the constructor argument, so it
        // names the port this server listens on.
        server = new StubServer(0).start();
        String address = "http://127.0.0.1:" + server.getPort();

        // No server yet: Login asks for one and links to the configuration.
        Login login = Session.openLogin();
        // With no address saved, submitting the credentials does not log in; instead the alert
        // with the link to the configuration appears.
        assertEquals("", HelperApp.getServerUrl(login));
        Session.typeAndSubmit(login, Session.MAIL, Session.PASSWORD);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        // The link is found by its text, searching the whole view tree of the dialog.
        TextView link = firstText((ViewGroup) ask.getWindow().getDecorView());
        assertNotNull(link);
        assertTrue(link.getText().toString().contains("Configuración"));
        link.performClick();
        // Idling the main looper lets the click's fragment transaction run, so the dialog is
        // attached under the tag "config" before it is looked up.
        ShadowLooper.idleMainLooper();

        ServerConfigDialog config = (ServerConfigDialog) login.getFragmentManager().findFragmentByTag("config");
        assertNotNull(config);
        // The endpoint verifier (its stand-in, pointed at by the start's setting) checks each address typed:
        // one where nothing answers is refused and not kept.
        Screens.pointVerifierHere();
        config.serverInput.setText("http://127.0.0.1:1");
        config.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer is polled for up to Session.TIMEOUT_MS rather than asserted right after the
        // click. String.valueOf turns a missing toast into the text "null", so the poll never
        // throws before a toast exists.
        assertTrue(Session.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("El Servidor configurado no es correcto"), Session.TIMEOUT_MS));
        assertEquals("", HelperApp.getServerUrl(login));
        config.serverInput.setText(address);
        config.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the saved address also waits for its verification, since the refused address
        // above was never saved.
        assertTrue(Session.runUntil(() -> address.equals(HelperApp.getServerUrl(login)), Session.TIMEOUT_MS));
        assertEquals("Servidor configurado correctamente.", ShadowToast.getTextOfLatestToast());

        Session.typeAndSubmit(login, Session.MAIL, Session.PASSWORD);
        Intent home = Session.waitForStarted(login, Session.TIMEOUT_MS);
        assertNotNull(home);
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aPatternDefinedFromTheMenuUnlocksTheNextStart() throws Exception {
        StubServer[] started = new StubServer[1];
        BaseActivity home = (BaseActivity) Session.logIn(started);
        server = started[0];

        // The menu's pattern option opens PatronActivity to define it: drawn, then confirmed.
        new BaseActivity$PatternOptionListener(home).onClick(null, 0);
        // The option starts PatronActivity for a result; Robolectric only records that intent, so
        // the test builds the screen from it.
        PatronActivity define = Session.open(Shadows.shadowOf(home).getNextStartedActivityForResult().intent);
        // Cells 0, 1, 2 and 5 are the top row and then the middle of the right column; the same
        // stroke drawn twice defines and confirms the pattern.
        draw(define, 0, 1, 2, 5);
        draw(define, 0, 1, 2, 5);
        assertTrue(Shadows.shadowOf(define).getResultIntent().getBooleanExtra("isok", false));

        // With the session closed, Login asks for the pattern; a wrong drawing does not unlock, the right one does.
        home.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().putBoolean("open", false).apply();
        // Clearing "open" in the "sesion" preferences makes Login treat the session as closed, so
        // on opening it starts PatronActivity to ask for the pattern.
        Login login = Session.openLogin();
        ShadowActivity.IntentForResult ask = Shadows.shadowOf(login).getNextStartedActivityForResult();
        assertEquals(PatronActivity.class.getName(), ask.intent.getComponent().getClassName());
        PatronActivity check = Session.open(ask.intent);
        // Cells 0, 3 and 6 are the left column, unlike the saved stroke, so the screen stays open
        // instead of finishing with a result.
        draw(check, 0, 3, 6);
        assertFalse(check.isFinishing());
        draw(check, 0, 1, 2, 5);
        assertTrue(Shadows.shadowOf(check).getResultIntent().getBooleanExtra("isok", false));
        // Robolectric does not return results between activities, so the check screen's result is
        // handed to Login with the request code Login asked with.
        login.onActivityResult(ask.requestCode, Activity.RESULT_OK, Shadows.shadowOf(check).getResultIntent());
        Intent next = Session.waitForStarted(login, Session.TIMEOUT_MS);
        // A null from waitForStarted ends the loop, and the next assertion then fails.
        while (next != null && PatronActivity.class.getName().equals(next.getComponent().getClassName()))
            next = Session.waitForStarted(login, Session.TIMEOUT_MS); // the ask, when Login resumes again
        assertNotNull(next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theProfileShowsTheSignedInUser() throws Exception {
        StubServer[] started = new StubServer[1];
        BaseActivity home = (BaseActivity) Session.logIn(started);
        server = started[0];
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        assertEquals("3", user.getRol());

        Session.clearStarted();
        HelperApp.openAction("perfil", "", home, user, 0, null, "Mi perfil");
        UserProfileActivity profile = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertEquals("Vendedor Demo", ((TextView) profile.findViewById(R.id.tvnombre)).getText().toString());
        assertEquals(Session.MAIL, ((TextView) profile.findViewById(R.id.tvemail)).getText().toString());
        assertEquals("Tipo Usuario: USER", ((TextView) profile.findViewById(R.id.tvtipouser)).getText().toString());
        assertEquals("SI", ((TextView) profile.findViewById(R.id.tvValor1)).getText().toString());
    }

    @Test
    public void aServerChangedInTheSettingsEndsTheSession() throws Exception {
        StubServer[] started = new StubServer[1];
        BaseActivity home = (BaseActivity) Session.logIn(started);
        server = started[0];
        // A second server gives the settings a different reachable address; the finally block
        // stops it because the server field holds only the first.
        StubServer other = new StubServer(0).start();
        try {
            String address = "http://127.0.0.1:" + other.getPort();
            Session.clearStarted();
            HelperApp.openAction("ajustes", "", home, home.usuario, 0, null, "Ajustes");
            ShadowActivity.IntentForResult asked = Shadows.shadowOf(home).getNextStartedActivityForResult();
            assertEquals(ActivitySettings.class.getName(), asked.intent.getComponent().getClassName());
            ActivitySettings settings = Session.open(asked.intent);

            // "Servidor" opens the server dialog; the new address is verified and, once confirmed, kept.
            ListView prefs = settings.findViewById(android.R.id.list);
            // Position 0 of the preference list is "Servidor"; performItemClick needs a row view,
            // so the adapter builds one.
            prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
            ShadowLooper.idleMainLooper();
            ServerConfigDialog config = (ServerConfigDialog) settings.getFragmentManager().findFragmentByTag("config");
            config.serverInput.setText(address);
            config.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A change made from the settings is confirmed in an androidx AlertDialog; the second
            // condition keeps the server dialog itself from counting as that question.
            assertTrue("the change is asked", Session.runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                    && ShadowDialog.getLatestDialog() != config.alertDialog, Session.TIMEOUT_MS));
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(address, HelperApp.getServerUrl(home));
            assertTrue(settings.isFinishing());

            // Back in the home, the session ends and Login opens.
            Session.clearStarted();
            // receiveResult gives the home the settings' result code and intent, as a return to it
            // would, since Robolectric does not.
            Shadows.shadowOf(home).receiveResult(asked.intent, Shadows.shadowOf(settings).getResultCode(), Shadows.shadowOf(settings).getResultIntent());
            Intent next = Session.waitForStarted(home, Session.TIMEOUT_MS);
            assertEquals(Login.class.getName(), next.getComponent().getClassName());
            // The default of true makes the assertion pass only if "open" was actually stored as
            // false.
            assertFalse(home.getSharedPreferences("sesion", Context.MODE_PRIVATE).getBoolean("open", true));
        } finally {
            other.stop();
        }
    }

    @Test
    public void thePreferencesOpenTheChequeSettings() throws Exception {
        StubServer[] started = new StubServer[1];
        BaseActivity home = (BaseActivity) Session.logIn(started);
        server = started[0];
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("example_text", "Banco Demo").apply();

        Session.clearStarted();
        HelperApp.openAction("preferencias", "", home, home.usuario, 0, null, "Preferencias");
        SettingsCheque headers = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        ListView list = headers.getListView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Cheques", String.valueOf(((PreferenceActivity.Header) list.getAdapter().getItem(3)).title));

        // The "Cheques" header opens its page, which shows the value kept.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        ShadowLooper.idleMainLooper();
        PreferenceFragment page = null;
        // The loop keeps the last fragment in the list as the page shown. It casts every fragment,
        // so a fragment of any other type would throw ClassCastException.
        for (android.app.Fragment f : headers.getFragmentManager().getFragments()) page = (PreferenceFragment) f;
        assertEquals(SettingsCheque.ChequePreferenceFragment.class, page.getClass());
        Preference cheque = page.findPreference("example_text");
        assertEquals("Cheque", String.valueOf(cheque.getTitle()));
        assertEquals("Banco Demo", String.valueOf(cheque.getSummary()));
    }

    /** Draws a stroke over the 3x3 grid's cells (0..8, row by row) and lifts the finger. */
    private static void draw(PatronActivity screen, int... cells) {
        PatternLockView view = screen.patternView;
        // Each cell is a third of the view's width and height: with a 300 by 300 view, w and h are
        // 100, and cell 5 is touched at x = (2 + 0.5) * 100 = 250, y = (1 + 0.5) * 100 = 150.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        // The loop runs one step past the last cell: for cells 0, 1, 2, 5 it sends DOWN over 0,
        // MOVE over 1, 2 and 5, and UP at i = 4.
        for (int i = 0; i <= cells.length; i++) {
            // Clamping the index makes the final UP land over the last cell again, here 5; with no
            // cells the index would be -1, so at least one cell is required.
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0));
        }
        // Idling runs whatever the finished stroke posted to the main looper before the caller
        // checks the screen.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search returning the first TextView, in child order, whose text contains
     * "Configuración"; a match inside a nested group wins over later siblings, and null means none
     * matched.
     */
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
