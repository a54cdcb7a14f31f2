/*
 * Robolectric tests that log in against a stub server, open the sales statistics from the "ventas"
 * action and walk from the client list to a client's campaigns to check how they sort. Before each
 * test the device is reset with Session.freshDevice. Session.logIn fills the one-element server
 * array, and stop() hands that server back after each test. The campaign tests share
 * openCampaigns, which goes home, client list, client file, campaigns. They also share lines,
 * which joins the campaigns' line names into one string so a whole sort order is checked by a
 * single assertEquals.
 */
package jobs.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.CampanaActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.Estadisticas;
import com.gartevik.glisergo.FichaActivity;
import com.gartevik.glisergo.R;
import com.google.gson.JsonObject;

import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.CampanaModel;
import modelos.UsuarioModel;
import server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** "ventas" shows the server's sales statistics; a featured client's file opens its campaigns. */
@RunWith(RobolectricTestRunner.class)
public class EstadisticasTest {
    /**
     * One-element array so Session.logIn can place the server it starts where the tests
     * (server[0].store) and stop() read it; if a test fails before logging in, stop() is passed
     * whatever the slot holds.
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
    public void theSalesMenuShowsTheServersStatistics() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // Clears what was started before, so the wait below returns the intent of the "ventas"
        // action and not an earlier one from logging in.
        Session.clearStarted();
        HelperApp.openAction("ventas", "", home, user, 0, null, "Ventas");
        Estadisticas stats = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        ShadowWebView web = Shadows.shadowOf(stats.webView);
        // The statistics reach the WebView later through loadDataWithBaseURL, so the shadow is
        // polled until a load is recorded, for at most TIMEOUT_MS.
        assertTrue("the statistics load", Session.runUntil(() -> web.getLastLoadDataWithBaseURL() != null, Session.TIMEOUT_MS));
        // The seed's sales (table estprodped): client C0001 bought 24 of P1001.
        String html = web.getLastLoadDataWithBaseURL().data;
        // The page itself is the failure message, so a mismatch prints what was loaded.
        assertTrue(html, html.contains("C0001") && html.contains("P1001") && html.contains("24"));
        // More than half of the decor view's height means the layout stretches the WebView over
        // the screen rather than wrapping its content.
        assertTrue("they take the screen", stats.webView.getMeasuredHeight() > stats.getWindow().getDecorView().getHeight() / 2);
    }

    @Test
    public void aFeaturedClientsFileOpensItsCampaignsSortedByWhatRemains() throws Exception {
        CampanaActivity campaigns = openCampaigns(Session.logIn(server));

        // By quantity: what remains to sell, least first; an oversold line (Limpieza) goes last.
        campaigns.sortNumericButton.performClick();
        assertEquals("Lácteos Bebidas Limpieza", lines(campaigns));
        // A second press reverses the order, so the oversold Limpieza comes first.
        campaigns.sortNumericButton.performClick();
        assertEquals("Limpieza Bebidas Lácteos", lines(campaigns));
    }

    /** Remainders less than one apart still sort by what remains: Bebidas 5.5 after Lácteos 5. */
    @Test
    public void campaignsWithFractionalRemaindersSortByWhatRemains() throws Exception {
        Activity home = Session.logIn(server);
        // The stub store's rows method is private, so it is reached by reflection; the Bebidas row
        // of the "campana" table is edited before openCampaigns, so the campaigns requested later
        // already carry the fractional quantity.
        java.lang.reflect.Method rows = server[0].store.getClass().getDeclaredMethod("rows", String.class);
        rows.setAccessible(true);
        for (Object c : (java.util.List<?>) rows.invoke(server[0].store, "campana"))
            if ("Bebidas".equals(((JsonObject) c).get("linea").getAsString())) ((JsonObject) c).addProperty("cantidadvendida", "44.5");
        CampanaActivity campaigns = openCampaigns(home);
        campaigns.sortNumericButton.performClick();
        assertEquals("Lácteos Bebidas Limpieza", lines(campaigns));
    }

    /** From the home screen, the featured client's file and its "Campaña del mes", listed. */
    private static CampanaActivity openCampaigns(Activity home) throws Exception {
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // Syncs only when the client table is empty, so a device that already holds the clients is
        // not asked again.
        if (Session.rows(AppDatabase.getInstance(home), "client") == 0) {
            Session.startSync(home);
        }
        // Waits for both the three seed clients and a non-empty DESTACADONOMBRE setting, because
        // the client file opened below is checked for its featured label.
        assertTrue("the clients and settings arrive", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "client") == 3
                && !AppDatabase.getInstance(home).getConfigValue("DESTACADONOMBRE", "1").isEmpty(), Session.TIMEOUT_MS));
        Session.clearStarted();
        HelperApp.openAction("clientes", "", home, user, 0, null, "Clientes");
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the clients are listed", Session.runUntil(
                () -> lista.adaptador != null && lista.adaptador.getItemCount() == 3, Session.TIMEOUT_MS));

        // The featured client (destacado) of the seed is C0003.
        int position = 0;
        while (!lista.adaptador.items.get(position).getIdentificador().equals("C0003")) position++;
        // A RecyclerView only creates view holders for positions it has laid out; measuring and
        // laying it out at 1000 by 2000 gives room for the three rows, so
        // findViewHolderForAdapterPosition returns the featured client's holder.
        RecyclerView list = lista.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Waits on the list activity, since the client file is started from it and not from home.
        FichaActivity file = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));

        TextView featured = file.findViewById(R.id.text_destacado);
        assertEquals("Campaña del mes", featured.getText().toString());
        featured.performClick();
        CampanaActivity campaigns = Session.open(Session.waitForStarted(file, Session.TIMEOUT_MS));
        // Exactly three campaigns, the seed's count, so the sort checks compare three-name
        // strings.
        assertTrue("the client's campaigns are listed", Session.runUntil(
                () -> campaigns.adapter != null && campaigns.campanas.size() == 3, Session.TIMEOUT_MS));
        return campaigns;
    }

    private static String lines(CampanaActivity campaigns) {
        StringBuilder s = new StringBuilder();
        // Adds a space only once the builder holds text, so no space leads; for example the three
        // lines give "Lácteos Bebidas Limpieza". Each element is cast to CampanaModel because
        // campanas is iterated as plain objects.
        for (Object c : campaigns.campanas) s.append(s.length() == 0 ? "" : " ").append(((CampanaModel) c).getLinea());
        return s.toString();
    }
}
