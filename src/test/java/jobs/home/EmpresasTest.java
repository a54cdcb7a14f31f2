/*
 * Checks that switching the user's company, from the home's company label or from the companies
 * screen, updates the stored company and the label, and that screens opened afterwards receive it.
 * Each test logs in through Session, which starts a server whose handle lands in the shared
 * one-slot array so the @After method can stop it. Both tests change the company from "1"/"DEMO"
 * to "2"/"NORTE", the second entry of the user's two companies.
 */
package jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import android.widget.TextView;

import base.BaseActivity;
import com.gartevik.glisergo.DetalleEmpresaActivity;
import com.gartevik.glisergo.EmpresasActivity;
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
import org.robolectric.shadows.ShadowDialog;

/** The company switch of the home and the companies screen; the screens opened afterwards work for the company chosen. */
@RunWith(RobolectricTestRunner.class)
public class EmpresasTest {
    /**
     * A one-element array rather than a plain field, so Session.logIn can be handed the slot and
     * stop can read server[0] afterwards.
     */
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
        // Lets the switch finish on the main looper before the label and the stored values are
        // read.
        Session.runFor(500);

        assertEquals("NORTE", home.empresaTextView.getText().toString());
        // The company code must change in both places: the app's stored company and the
        // permissions of the saved user, which later intents carry.
        assertEquals("2", HelperApp.getEmpresa(home));
        assertEquals("2", new HelperApp<UsuarioModel>(home).getSavedUser().getPermisos().codigoempresa);

        // A button of the home's menu opens its screen for the new company.
        DynamicMenuFragment menu = (DynamicMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView buttons = menu.verticalRecycler;
        // Forget earlier starts so waitForStarted returns the intent this click produces, not one
        // left from logging in.
        Session.clearStarted();
        buttons.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the click's delayed work, for up to one second, before the started intent is looked
        // for.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = Session.waitForStarted(home, Session.TIMEOUT_MS);
        assertNotNull(opened);
        // The opened screen gets the user as a parcelable extra, and its permissions already carry
        // company "2".
        assertEquals("2", ((UsuarioModel) opened.getParcelableExtra("usuario")).getPermisos().codigoempresa);
    }

    @Test
    public void theCompaniesScreenShowsACompanysDetailAndSwitchesToIt() throws Exception {
        BaseActivity home = (BaseActivity) Session.logIn(server);
        Session.clearStarted();
        HelperApp.openAction("empresas", "", home, home.usuario, 0, null, "Empresas");
        EmpresasActivity empresas = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The companies load asynchronously; waiting for exactly 2 items also confirms that both
        // of the user's companies arrived.
        assertTrue(Session.runUntil(() -> empresas.adapter != null && empresas.adapter.getItemCount() == 2, Session.TIMEOUT_MS));

        // The second card's options: "Detalle completo" opens the company's detail.
        RecyclerView cards = empresas.recyclerView;
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition(1) would return null.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 2000);
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_opciones).performClick();
        chooseOption(1);
        Intent detailIntent = Session.waitForStarted(empresas, Session.TIMEOUT_MS);
        assertEquals(DetalleEmpresaActivity.class.getName(), detailIntent.getComponent().getClassName());
        DetalleEmpresaActivity detail = Session.open(detailIntent);
        assertEquals("NORTE", ((TextView) detail.findViewById(R.id.card_alias)).getText().toString());

        // "Seleccionar empresa" makes it the user's company.
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_opciones).performClick();
        // Position 0 of the same options dialog selects the company rather than opening its
        // detail.
        chooseOption(0);
        Session.runFor(300);
        assertEquals("2", HelperApp.getEmpresa(empresas));
        assertEquals("NORTE", empresas.empresaTextView.getText().toString());
    }

    /** Taps an item of the options dialog shown last. */
    private static void chooseOption(int position) {
        // This dialog is an AppCompat AlertDialog, so it is fetched through ShadowDialog and cast,
        // unlike the platform dialog of the home's selector.
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs the row view, built here from the adapter; the position is also
        // passed as the item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
