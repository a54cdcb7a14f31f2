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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartevik.glisergo.Login;
import com.gartevik.glisergo.Main;
import com.gartevik.glisergo.PatronActivity;

import base.BaseActivity;
import base.BaseActivity$PatternOptionListener;

import com.andrognito.patternlockview.PatternLockView;

import dialogs.ServerConfigDialog;
import helper.HelperApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** Job 3: the server address is set in ServerConfigDialog, reached from Login, and then used to log in; the unlock pattern. */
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

    @Test
    public void aPatternDefinedFromTheMenuUnlocksTheNextStart() throws Exception {
        StubServer[] started = new StubServer[1];
        BaseActivity home = (BaseActivity) Session.logIn(started);
        server = started[0];

        // The menu's pattern option opens PatronActivity to define it: drawn, then confirmed.
        new BaseActivity$PatternOptionListener(home).onClick(null, 0);
        PatronActivity define = Session.open(Shadows.shadowOf(home).getNextStartedActivityForResult().intent);
        draw(define, 0, 1, 2, 5);
        draw(define, 0, 1, 2, 5);
        assertTrue(Shadows.shadowOf(define).getResultIntent().getBooleanExtra("isok", false));

        // With the session closed, Login asks for the pattern; a wrong drawing does not unlock, the right one does.
        home.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().putBoolean("open", false).apply();
        Login login = Session.openLogin();
        ShadowActivity.IntentForResult ask = Shadows.shadowOf(login).getNextStartedActivityForResult();
        assertEquals(PatronActivity.class.getName(), ask.intent.getComponent().getClassName());
        PatronActivity check = Session.open(ask.intent);
        draw(check, 0, 3, 6);
        assertFalse(check.isFinishing());
        draw(check, 0, 1, 2, 5);
        assertTrue(Shadows.shadowOf(check).getResultIntent().getBooleanExtra("isok", false));
        login.onActivityResult(ask.requestCode, Activity.RESULT_OK, Shadows.shadowOf(check).getResultIntent());
        Intent next = Session.waitForStarted(login, Session.TIMEOUT_MS);
        while (next != null && PatronActivity.class.getName().equals(next.getComponent().getClassName()))
            next = Session.waitForStarted(login, Session.TIMEOUT_MS); // the ask, when Login resumes again
        assertNotNull(next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }

    /** Draws a stroke over the 3x3 grid's cells (0..8, row by row) and lifts the finger. */
    private static void draw(PatronActivity screen, int... cells) {
        PatternLockView view = screen.patternView;
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0));
        }
        ShadowLooper.idleMainLooper();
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
