package jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import com.gartevik.glisergo.R;

import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.StubServer;
import ui.DynamicMenuFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: the company switch of the home; the screens opened afterwards work for the company chosen. */
@RunWith(RobolectricTestRunner.class)
public class EmpresasTest {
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
    public void theCompanyChosenFromTheHomeIsTheOneLaterScreensUse() throws Exception {
        BaseActivity home = (BaseActivity) Session.logIn(server);
        assertEquals("DEMO", home.empresaTextView.getText().toString());

        // The company label lists the user's companies; the second is chosen.
        home.empresaTextView.performClick();
        AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(selector);
        Shadows.shadowOf(selector).clickOnItem(1);
        Session.runFor(500);

        assertEquals("NORTE", home.empresaTextView.getText().toString());
        assertEquals("2", HelperApp.getEmpresa(home));
        assertEquals("2", new HelperApp<UsuarioModel>(home).getSavedUser().getPermisos().codigoempresa);

        // A button of the home's menu opens its screen for the new company.
        DynamicMenuFragment menu = (DynamicMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView buttons = menu.verticalRecycler;
        Session.clearStarted();
        buttons.findViewHolderForAdapterPosition(0).itemView.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = Session.waitForStarted(home, Session.TIMEOUT_MS);
        assertNotNull(opened);
        assertEquals("2", ((UsuarioModel) opened.getParcelableExtra("usuario")).getPermisos().codigoempresa);
    }
}
