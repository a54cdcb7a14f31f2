package jobs.home;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.Favoritos;
import com.gartevik.glisergo.Main;
import com.gartevik.glisergo.MenuGrilla;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;
import helper.SwipeGestureListener;
import modelos.BotonMenuPrincipalModel;
import modelos.UsuarioModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import ui.DynamicMenuFragment;

/** The home (list or grid) shows the buttons of the server's menu; each opens its screen through the dispatcher, a double tap makes it a favourite. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    @org.junit.Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    private final StubServer[] server = new StubServer[1];

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    @Test
    public void theHomeShowsTheServersMenuAndAButtonOpensItsScreen() throws Exception {
        Activity home = Session.logIn(server);

        DynamicMenuFragment menu = (DynamicMenuFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        assertNotNull("the home shows the menu fragment", menu);
        assertEquals("menu principal", menu.currentScreen);
        List<String> titles = new ArrayList<>();
        for (Object o : menu.mainButtons) titles.add(((BotonMenuPrincipalModel) o).getTit());
        assertTrue(titles.contains("Clientes"));
        assertTrue(titles.contains("Emitir pedido"));
        assertTrue(titles.contains("Ventas"));
        assertEquals(titles.size(), menu.verticalRecycler.getAdapter().getItemCount());

        int position = titles.indexOf("Clientes");
        RecyclerView list = menu.verticalRecycler;
        list.scrollToPosition(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent opened = Session.waitForStarted(home, Session.TIMEOUT_MS);
        assertNotNull(opened);
        assertEquals(ClienteLista.class.getName(), opened.getComponent().getClassName());
        assertEquals(R.layout.layout_ficha, opened.getIntExtra("redirect", 0));
        assertEquals("clientes", opened.getStringExtra("accion"));

        // A double tap stars "Reclamos"; "Mis favoritos" then shows it.
        View reclamos = Session.row(list, titles.indexOf("Reclamos"));
        reclamos.performClick();
        reclamos.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "favorito") == 1, Session.TIMEOUT_MS));
        Session.clearStarted();
        Session.row(list, titles.indexOf("Mis favoritos")).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Favoritos favoritos = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertEquals("Reclamos", ((TextView) favoritos.gridView.getChildAt(0).findViewById(R.id.btn_titulo)).getText().toString());
    }

    /** Drawn at 411x891dp, the home's menu takes the room below its header: its buttons go down the screen; the grid home's header has no band either; the client list's bar reads. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
    public void theHomeShowsItsMenuButtonsDownTheScreen() throws Exception {
        Activity home = Session.logIn(server);
        Session.loadsEnd();
        RecyclerView list = ((DynamicMenuFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).verticalRecycler;
        start.Screens.savePng(home, new java.io.File("target/screens/home.png"));
        int[] at = new int[2];
        list.getLocationInWindow(at);
        assertTrue("buttons in sight: " + list.getChildCount(), list.getChildCount() >= 6);
        assertTrue("the menu reaches the screen's lower quarter", at[1] + list.getHeight() > home.getWindow().getDecorView().getHeight() * 3 / 4);
        // and starts under the company's name with no empty band between (the fragment's unused toolbar was one)
        View company = home.findViewById(R.id.action_text_empresa);
        int[] name = new int[2];
        company.getLocationInWindow(name);
        assertTrue("band above the menu: " + (at[1] - name[1] - company.getHeight()), at[1] - name[1] - company.getHeight() < 48 * home.getResources().getDisplayMetrics().density);
        // the company's name follows the toolbar: the bottom bar, with no menu, takes no room (it was an empty dark band)
        assertEquals(0, bandUnderToolbar(home));

        // and so does the grid home's, reached by a swipe
        Session.clearStarted();
        ((SwipeGestureListener) Shadows.shadowOf((android.view.View) home.findViewById(R.id.scrollView)).getOnTouchListener()).onSwipeLeft();
        MenuGrilla grid = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Session.loadsEnd();
        start.Screens.savePng(grid, new java.io.File("target/screens/grid.png"));
        assertEquals(0, bandUnderToolbar(grid));

        // the client list keeps its bar, drawn light so that its items read (it was black, "Inicio" black on black)
        Session.clearStarted();
        HelperApp.openAction("clientes", "", home, new HelperApp<UsuarioModel>(home).getSavedUser(), 0, null, "Clientes");
        View bar = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS)).findViewById(R.id.bottom_navigation);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        bar.draw(new android.graphics.Canvas(drawn));
        int back = drawn.getPixel(1, 1);
        assertTrue(Integer.toHexString(back), android.graphics.Color.red(back) + android.graphics.Color.green(back) + android.graphics.Color.blue(back) > 3 * 128);
    }

    /** The room between the toolbar's bottom and the company's name, in pixels. */
    private static int bandUnderToolbar(Activity screen) {
        int[] toolbar = new int[2], company = new int[2];
        screen.findViewById(R.id.toolbar).getLocationInWindow(toolbar);
        screen.findViewById(R.id.action_text_empresa).getLocationInWindow(company);
        return company[1] - toolbar[1] - screen.findViewById(R.id.toolbar).getHeight();
    }

    @Test
    public void everyButtonOfTheMenuOpensItsScreen() throws Exception {
        Activity home = Session.logIn(server);
        DynamicMenuFragment menu = (DynamicMenuFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        RecyclerView list = menu.verticalRecycler;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String acc = ((BotonMenuPrincipalModel) menu.mainButtons.get(i)).getAcc();
            Session.clearStarted();
            list.scrollToPosition(i);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
            if (acc.equals("sincronizar")) {
                // the sync options are a dialog of the home
                assertNull(opened);
                assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
                continue;
            }
            assertNotNull(acc, opened);
            String screen = opened.getComponent().getClassName();
            assertFalse(acc + " opens " + screen, screen.equals(Main.class.getName()) || screen.equals(MenuGrilla.class.getName()));
        }
        // the menu's buttons are what the user's profile grants
        assertTrue(HelperApp.hasPermission("mercado pago", user));
        assertFalse(HelperApp.hasPermission("no such action", user));
    }

    @Test
    public void aSwipeShowsTheGridHomeWithTheServersButtons() throws Exception {
        Activity home = Session.logIn(server);
        Session.clearStarted();
        ((SwipeGestureListener) Shadows.shadowOf((android.view.View) home.findViewById(R.id.scrollView)).getOnTouchListener()).onSwipeLeft();
        Intent gridIntent = Session.waitForStarted(home, Session.TIMEOUT_MS);
        assertEquals(MenuGrilla.class.getName(), gridIntent.getComponent().getClassName());
        MenuGrilla grid = Session.open(gridIntent);

        // The fixed "Mis Actividades" button leads the server's buttons.
        List<String> titles = new ArrayList<>();
        for (BotonMenuPrincipalModel b : grid.botones) titles.add(b.getTit());
        assertEquals("Mis Actividades", titles.get(0));
        assertTrue(titles.contains("Clientes"));
        assertTrue(titles.contains("Mercado Pago"));
        assertEquals(titles.size(), grid.gridView.getAdapter().getCount());

        int position = titles.indexOf("Emitir pedido");
        grid.gridView.getAdapter().getView(position, null, grid.gridView).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = Session.waitForStarted(grid, Session.TIMEOUT_MS);
        assertEquals(ClienteLista.class.getName(), opened.getComponent().getClassName());
        assertEquals(R.layout.activity_wizard_order_2_pro, opened.getIntExtra("redirect", 0));
    }

    /**
     * A user whose home is the grid (MenuGrilla) finds its search in the options menu: the text
     * typed keeps the buttons whose title holds it; "Vista normal" goes to the list home.
     */
    @Test
    public void theGridHomeSearchesItsButtonsFromItsMenu() throws Exception {
        // the grid is the home this user chose (HelperApp.switchHome keeps it per company and user)
        Session.app().getSharedPreferences("pantalla1", 0).edit().putString("pantalla7", "grilla").apply();
        MenuGrilla grid = (MenuGrilla) Session.logIn(server);
        assertTrue("the menu shows the search", grid.menu.findItem(R.id.action_search).isVisible());

        grid.menu.performIdentifierAction(R.id.action_search, 0);
        grid.searchView.setQuery("Clien", false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Clien", grid.query);
        // the grid keeps its fixed "Mis Actividades" button ahead of the ones found
        for (BotonMenuPrincipalModel button : grid.botones)
            assertTrue(button.getTit(), button.getTit().equals("Mis Actividades") || button.getTit().toLowerCase().contains("clien"));

        grid.onOptionsItemSelected(grid.menu.findItem(R.id.action_vista_normal));
        Intent list = Session.waitForStarted(grid, Session.TIMEOUT_MS);
        assertEquals(Main.class.getName(), list.getComponent().getClassName());
    }
}
