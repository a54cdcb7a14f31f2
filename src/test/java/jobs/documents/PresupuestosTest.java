/*
 * Runs the quote (presupuesto) flow end to end under Robolectric against the StubServer that
 * Session.logIn starts. Each test starts on a fresh device, logs in and waits for the first sync.
 * It then drives the wizard screens by clicking their real views and dialogs:
 * Wizard_presupuesto_2_pro for products, Wizard_presupuesto_3_det for the detail and
 * Wizard_presupuesto_4_fin for the last step. The helpers chooseClient, nextScreen and clickRow
 * take control from the home screen through the client list into the action's screen, and lay
 * lists out so their rows can be clicked. Robolectric only records started services, so tests take
 * each intent from the application's shadow and run ServiceSendPresupuesto or
 * ServicePendingDataReenvio by hand. They then check the server's consult endpoint and the local
 * pending table.
 */
package jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.PendientesOld;
import com.gartevik.glisergo.PreviewActivity;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro;
import com.gartevik.glisergo.Wizard_presupuesto_3_det;
import com.gartevik.glisergo.Wizard_presupuesto_4_fin;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import jobs.Session;
import modelos.ActividadApiModel;
import modelos.ClienteModel;
import modelos.PresupuestoModel;
import modelos.UsuarioModel;
import servicios.ServicePendingDataReenvio;
import servicios.ServiceSendPresupuesto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * From the program's start: a quote for a client built through its wizard from the client's
 * action ("emitir presupuesto"), saved, sent by ServiceSendPresupuesto to the stand-in, shown by
 * the company's report (seed MODOREPORTEPRE) and found again under "consultar presupuesto"; a
 * pending quote sent alone leaves the others queued.
 */
@RunWith(RobolectricTestRunner.class)
public class PresupuestosTest {
    /**
     * A one-slot array lets Session.logIn hand back the server it starts while the field stays
     * final; stop() and every serverGet call read slot 0.
     */
    private final StubServer[] server = new StubServer[1];
    /**
     * The activity returned by logIn; it is the context for the database, the preferences, the
     * shadow application and the notification manager in every test.
     */
    private Activity home;
    /**
     * Tests change this user's permisos or role before chooseClient hands it to
     * HelperApp.openAction, so the wizard opened afterwards sees the changed values.
     */
    private UsuarioModel user;

    @Before
    public void logIn() throws Exception {
        // The device is reset before logging in so each test starts without tables or pending rows
        // from an earlier one.
        Session.freshDevice();
        home = Session.logIn(server);
        // Reads back the user that the login saved; it carries the company code used in client and
        // draft queries.
        user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // The sync starts only after the login, from the home screen it returned.
        Session.startSync(home);
        // The sync sets "sincronizar" once every table is stored (the home screen clears it).
        assertTrue("the sync ends", Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    /**
     * Opens a client action as the client file (FichaActivity) does for its client C0001: the
     * dispatcher opens the client list with the client's code, which goes on to the action's screen.
     */
    static Intent chooseClient(Activity home, UsuarioModel user, String action) throws Exception {
        // Reads C0001 from the tables the sync filled, scoped to the user's company code, and
        // builds the client model the client file would hold.
        ClienteModel client = ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0001", user.getPermisos().codigoempresa));
        // Clears the recorded started activities so the wait below sees the client list that
        // openAction starts, not a screen started earlier.
        Session.clearStarted();
        HelperApp.openAction(action, client.getIdentificador(), home, user, R.layout.layout_ficha, client, action);
        // The client list is opened as a real activity from the started intent; its own startup
        // then starts the action's screen.
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // nextScreen skips component-less intents, so what comes back is the wizard or consult
        // screen, ready for Session.open.
        Intent next = nextScreen(lista);
        assertNotNull("the client goes on to the action's screen", next);
        return next;
    }

    /** The next of the app's screens started from an activity, past system screens (permissions, sharing). */
    static Intent nextScreen(Activity from) throws Exception {
        // A component-less intent is an implicit one for a system screen. The loop keeps waiting
        // until an explicit one shows up. A null from waitForStarted ends the loop and is returned
        // as is, and chooseClient turns that into a failed assertion.
        Intent next = Session.waitForStarted(from, Session.TIMEOUT_MS);
        while (next != null && next.getComponent() == null) next = Session.waitForStarted(from, Session.TIMEOUT_MS);
        return next;
    }

    /** Lays a list out and clicks a row (or the view id inside it). */
    static void clickRow(RecyclerView list, int position, int viewId) {
        // A RecyclerView creates no view holders until it is measured and laid out. The fixed 1000
        // by 2000 box lets it bind its first rows. A position outside the laid-out area has no
        // holder, so the next line would throw on it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    /** A new price that is no number ("abc") in a line's "Modificar Precio" is refused on the field. */
    @Test
    public void aLinesNewPriceThatIsNoNumberIsRefused() throws Exception {
        // The product step of a new quote for C0001. The wait below covers the product list
        // loading after the screen opens.
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        assertTrue(Session.runUntil(() -> products.productAdapter != null && products.productAdapter.getItemCount() > 0, Session.TIMEOUT_MS));
        // A quantity of 3 is confirmed for row 0 first, as in the other tests, before the row's
        // options are opened.
        clickRow(products.fastScrollRecyclerView, 0, R.id.card_number);
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        products.quantityField.setText("3");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickRow(products.fastScrollRecyclerView, 0, R.id.opciones);
        // The options list is read from the latest AlertDialog. Item 1 is checked by its text
        // before it is clicked, so a change in the menu's order fails here instead of running
        // another action.
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Modificar Precio", String.valueOf(options.getAdapter().getItem(1)));
        // Item 1 is clicked without a view. Idling the main looper then lets the price dialog show
        // and become activeDialog.
        options.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        android.widget.EditText price = products.activeDialog.findViewById(R.id.nuevoprecio);
        price.setText("abc");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The refused value stays out of the line. The field shows this exact error, and the
        // dialog stays open, as the next assertion checks.
        assertEquals("Debe ingresar una cantidad válida", String.valueOf(price.getError()));
        assertTrue(products.activeDialog.isShowing());
    }

    /**
     * Each discount of the quote wizard's quantity dialog and of its detail's "Modificar
     * Cantidades": "5.25" typed, then selected and replaced by "12.34", reads "12.34" (the first
     * value's length lock does not stay).
     */
    @Test
    public void aQuoteLinesDiscountsTakeALongerValueAfterAShortOne() throws Exception {
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        assertTrue(Session.runUntil(() -> products.productAdapter != null && products.productAdapter.getItemCount() > 0, Session.TIMEOUT_MS));
        clickRow(products.fastScrollRecyclerView, 0, R.id.card_number);
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        products.quantityField.setText("3");
        // Each of the five discount fields of the quantity dialog is tried in turn. typeOver's
        // result is what the field holds afterwards, so the second call shows that 5.25 left no
        // length limit behind. Each field is then emptied so the test values do not go into the
        // confirmed line.
        for (int id : new int[]{R.id.dto, R.id.dto2, R.id.dto3, R.id.dto4, R.id.dto5}) {
            assertEquals("5.25", Session.typeOver(products.activeDialog.findViewById(id), "5.25"));
            assertEquals("12.34", Session.typeOver(products.activeDialog.findViewById(id), "12.34"));
            ((android.widget.EditText) products.activeDialog.findViewById(id)).setText("");
        }
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the started activities before the count menu item makes the detail screen the
        // next started intent.
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_presupuesto_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        // In the detail, the line's options are opened. Item 1 shows the fields the detail
        // activity keeps as editText through editText5.
        clickRow(detail.productList, 0, R.id.opciones);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // "Modificar Cantidades"
        for (android.widget.EditText dto : new android.widget.EditText[]{detail.editText, detail.editText2, detail.editText3, detail.editText4, detail.editText5}) {
            assertEquals("5.25", Session.typeOver(dto, "5.25"));
            assertEquals("12.34", Session.typeOver(dto, "12.34"));
        }
    }

    @Test
    public void aQuoteBuiltThroughTheWizardIsSentAndConsulted() throws Exception {
        // Set on the user object before chooseClient passes it on, so the wizard opened below
        // already lacks the price change.
        user.getPermisos().p_main_modifprecio = false; // the row's menu: "Duplicar Producto" second
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        boolean shown = Session.runUntil(() -> products.productAdapter != null
                && products.productAdapter.getItemCount() > 0, Session.TIMEOUT_MS);
        assertTrue("the price list is shown", shown);
        clickRow(products.fastScrollRecyclerView, 0, R.id.card_number);
        // The dialog's onShow, which puts the confirm on its button, runs on the main looper.
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        products.quantityField.setText("3");
        // The first line of the quote: P1003 by 3.
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // its row's "Duplicar Producto", 1
        clickRow(products.fastScrollRecyclerView, 0, R.id.opciones);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The duplicate opens a quantity dialog of its own. The 1 confirmed there makes a second
        // line of the same product, which is why the detail holds two products.
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        products.quantityField.setText("1");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);

        Wizard_presupuesto_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        assertEquals(2, detail.products.size());
        // P1003 at 1800 with 21% VAT: the line 3 x 2178, and its duplicate 1 x 2178 in the quote's total.
        RecyclerView lines = detail.productList;
        // Laid out as clickRow does, but only to read the first line's text.
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 2000);
        // 3 x 1800 x 1.21 = 6534, shown with a dot for thousands and a comma for decimals.
        assertEquals("(3) $6.534,00", ((TextView) lines.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.card_number)).getText().toString());
        // Both lines together: (3 + 1) x 2178 = 8712.
        assertEquals("$8.712,00", detail.totalView.getText().toString());
        detail.findViewById(R.id.btn_next).performClick();
        // The last step is built through an ActivityController instead of Session.open, so the
        // test can pause, stop and destroy it at its end.
        ActivityController<Wizard_presupuesto_4_fin> finScreen = Robolectric.buildActivity(Wizard_presupuesto_4_fin.class,
                Session.waitForStarted(detail, Session.TIMEOUT_MS)).setup();
        Wizard_presupuesto_4_fin fin = finScreen.get();
        // Runs what the last step posted to the main looper before its send button is pressed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();

        // getNextStartedService takes the first recorded service intent off the shadow
        // application's queue. The send only started the service; nothing has been sent yet.
        Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(ServiceSendPresupuesto.class.getName(), started.getComponent().getClassName());
        // The service is run by hand: create, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(ServiceSendPresupuesto.class, started).create().startCommand(0, 1);
        // idinterno is the device's id for the quote. The server gives the quote its own "id",
        // which is read from the matching record.
        String id = fin.budget.idinterno;
        final JsonObject[] found = new JsonObject[1];
        // Polls the client's quotes on the server until one record carries the same idinterno. The
        // match goes into found[0] because the lambda can only write through an effectively final
        // holder.
        assertTrue("the stand-in holds the quote", Session.runUntil(() -> {
            for (JsonElement rec : JsonParser.parseString(Session.serverGet(server[0], "/apph/consultar/presupuestos?cliente="
                    + fin.budget.cliente.getIdentificador())).getAsJsonObject().getAsJsonArray("presupuestos"))
                if (id.equals(rec.getAsJsonObject().get("idinterno").getAsString())) found[0] = rec.getAsJsonObject();
            return found[0] != null;
        }, Session.TIMEOUT_MS));

        // The company's quotes come back as its report (seed MODOREPORTEPRE): the PDF that the server made of it
        Intent preview = nextScreen(fin);
        assertEquals("the sent quote is shown", PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String report = preview.getStringExtra("urlreporte");
        // The report URL must end in a path built from the server's id for the quote. For example,
        // id 7 gives /pdf/presupuesto_7.pdf.
        assertTrue(report, report.endsWith("/pdf/presupuesto_" + found[0].get("id").getAsString() + ".pdf"));
        // Only the part from "/uploads/" on is fetched, so the request goes to server[0] whatever
        // host the URL names. A PDF file begins with the bytes %PDF.
        assertTrue(Session.serverGet(server[0], report.substring(report.indexOf("/uploads/"))).startsWith("%PDF"));
        // The preview of the quote just sent takes it off the device's queue (only created: PdfRenderer does not run here).
        Robolectric.buildActivity(PreviewActivity.class, preview).create();
        // The pending table has no rows at all, so no other quote is waiting either.
        assertEquals(0, Session.rows(AppDatabase.getInstance(home), "pending"));
        // The sending screen closes; going away, it stops listening for send results.
        assertTrue(fin.isFinishing());
        // The controller ends the last step's lifecycle before the consult screen opens, so it
        // does not stay alive while the consult screen runs.
        finScreen.pause().stop().destroy();

        // The same client-action path, now to the consult screen MisActividades.
        MisActividades consult = Session.open(chooseClient(home, user, "consultar presupuesto"));
        assertTrue("the quote is listed", Session.runUntil(() -> {
            // The adapter is null until the consult list has loaded.
            if (consult.adapter == null) return false;
            for (Object item : consult.adapter.items)
                if (item instanceof ActividadApiModel && found[0].get("id").getAsString().equals(((ActividadApiModel) item).getIdweb())) return true;
            return false;
        }, Session.TIMEOUT_MS));
        // consult.items holds the quotes the screen lists as pending. It is empty because the
        // preview already took the sent quote off the queue.
        assertTrue("it is not listed as pending too", consult.items.isEmpty());
    }

    /**
     * The quote's bonification dialog, for a user who may give its first bonus only: "5.25" typed,
     * then selected and replaced by "12.34", reads "12.34" (the first value's length lock does not stay).
     */
    @Test
    public void theQuotesBonusTakesALongerValueAfterAShortOne() throws Exception {
        // "1" turns bonification on. "0" for descuento2 and descuento3 leaves only the first
        // bonus. All three are set before chooseClient hands the user on.
        user.getPermisos().p_pedidos_bonificacion = "1";
        user.getPermisos().descuento2 = "0";
        user.getPermisos().descuento3 = "0";
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        assertTrue(Session.runUntil(() -> products.productAdapter != null && products.productAdapter.getItemCount() > 0, Session.TIMEOUT_MS));
        clickRow(products.fastScrollRecyclerView, 0, R.id.card_number);
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        products.quantityField.setText("3");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_presupuesto_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        // ic_editar opens the detail's dialog, kept in detail.dialog. Its act_bonificacion field
        // is the bonus under test.
        detail.findViewById(R.id.ic_editar).performClick();
        android.widget.EditText bonus = detail.dialog.findViewById(R.id.act_bonificacion);
        assertEquals("5.25", Session.typeOver(bonus, "5.25"));
        assertEquals("12.34", Session.typeOver(bonus, "12.34"));
    }

    /**
     * A seller of role "2" (no internal comment on the last step) going back from the quote's last
     * step: the draft kept for the client holds the quote's internal comment, not the field's
     * "-1" placeholder.
     */
    @Test
    public void aRole2SellersBackFromTheLastStepKeepsTheQuotesInternalComment() throws Exception {
        // The role is changed on the saved user object before the wizard opens, so every step of
        // this quote runs as role "2".
        user.setRol("2");
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        assertTrue(Session.runUntil(() -> products.productAdapter != null && products.productAdapter.getItemCount() > 0, Session.TIMEOUT_MS));
        clickRow(products.fastScrollRecyclerView, 0, R.id.card_number);
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        products.quantityField.setText("3");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_presupuesto_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        detail.findViewById(R.id.btn_next).performClick();
        // The last step is opened through Session.open here, since this test does not need to end
        // its lifecycle by hand.
        Wizard_presupuesto_4_fin fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        // Read before going back, so the expected value is whatever the last step holds for the
        // quote, not a fixed text.
        String internalComment = fin.budget.getComentarioInterno();
        // The back key-down event goes straight to onKeyDown. The draft is then read from the
        // local database.
        fin.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // The draft is looked up by kind "presupuesto", client C0001 (passed twice), the user's
        // identifier and the company code. Column 0 holds the quote as JSON.
        android.database.Cursor draft = AppDatabase.getInstance(home).queryReporte("presupuesto", "C0001", "C0001", user.getIdentificador(), user.getPermisos().codigoempresa);
        assertTrue("the draft is kept", draft.moveToFirst());
        JsonObject saved = JsonParser.parseString(draft.getString(0)).getAsJsonObject();
        draft.close();
        assertEquals(internalComment, saved.get("comentariointerno").getAsString());
    }

    /** The quote wizard's supplier filter ticked in its dialog leaves that supplier's products. */
    @Test
    public void aSupplierTickedInTheQuoteWizardsFilterListsItsProducts() throws Exception {
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        // The seeded price list has exactly 5 products. The counts of 2 and 5 below are measured
        // against this.
        assertTrue(Session.runUntil(() -> products.productAdapter != null && products.productAdapter.getItemCount() == 5, Session.TIMEOUT_MS));
        // The floating filter menu must be open before its category buttons can be clicked.
        products.filterMenu.open(false); // the "+" at the corner
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the menu shows its buttons one by one
        assertEquals(android.view.View.VISIBLE, products.fabCategory5.getVisibility());
        products.fabCategory5.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The supplier dialog is a FilterListDialogFragment, found by its tag in the activity's
        // framework FragmentManager.
        dialogs.FilterListDialogFragment suppliers = (dialogs.FilterListDialogFragment) products.getFragmentManager().findFragmentByTag("Filtros por proveedores");
        // Row 1's name is checked before it is ticked, so a reordered supplier list fails here and
        // does not filter by the wrong supplier.
        assertEquals("Distribuidora Mediterránea", suppliers.items.get(1));
        Session.row(suppliers.recyclerView, 1).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) suppliers.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button applies the tick. The wait covers the list reloading to the
        // supplier's two products.
        assertTrue("the supplier's products are left", Session.runUntil(() -> products.productAdapter.getItemCount() == 2, Session.TIMEOUT_MS));
        StringBuilder codes = new StringBuilder();
        for (modelos.ProductModel p : products.productAdapter.products) codes.append(p.getCode()).append(' ');
        // The codes come in the adapter's order, P2002 before P2001. The trailing space comes from
        // the builder.
        assertEquals("P2002 P2001 ", codes.toString());
        // "Quitar filtros" lists them all again
        products.findViewById(R.id.filter4).performClick();
        // Waits until all 5 products are listed again, undoing the supplier filter.
        assertTrue("every product is listed again", Session.runUntil(() -> products.productAdapter.getItemCount() == 5, Session.TIMEOUT_MS));
    }

    /** P1001 quoted by 6, the quantity of its pre-authorised discount (10 %): the quote's line carries the discount. */
    @Test
    public void aQuoteLineReachingItsPreAuthorisedQuantityCarriesTheDiscount() throws Exception {
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        assertTrue(Session.runUntil(() -> products.productAdapter != null && products.productAdapter.getItemCount() == 5, Session.TIMEOUT_MS));
        int p1001 = 0;
        while (!products.productAdapter.products.get(p1001).getIdentificador().equals("P1001")) p1001++;
        clickRow(products.fastScrollRecyclerView, p1001, R.id.card_number);
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        // 6 is the quantity of the pre-authorised discount. The detail then shows 6 x 2722.50 =
        // 16335.
        products.quantityField.setText("6");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_presupuesto_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        // 2500 less 10 % with 21 % VAT: 2722.50 a unit
        assertEquals("(6) $16.335,00", ((TextView) Session.row(detail.productList, 0).findViewById(R.id.card_number)).getText().toString());
    }

    /**
     * The pre-authorised discount of P1001 covering P1002 too: P1002 quoted by 3, then searched
     * out of sight, and given 5 on P1001's discount (its row's call): the quote holds P1002 once.
     */
    @Test
    public void aProductGivenOnADiscountIsHeldOnceInTheQuote() throws Exception {
        // Links P1002 to the pre-authorised discount with iddpa 1 in company 1, the same "1" later
        // passed to openDiscountsActivity. The row is written to the local database before the
        // wizard opens, so the wizard's load sees it.
        android.content.ContentValues covered = new android.content.ContentValues();
        covered.put("Id", "2");
        covered.put("iddpa", "1");
        covered.put("codigo", "P1002");
        covered.put("empresa", "1");
        AppDatabase.getInstance(home).getWritableDatabase().insert("dpaprod", null, covered);
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        assertTrue(Session.runUntil(() -> products.productAdapter != null && products.productAdapter.getItemCount() == 5, Session.TIMEOUT_MS));
        int p1002 = 0;
        while (!products.productAdapter.products.get(p1002).getIdentificador().equals("P1002")) p1002++;
        clickRow(products.fastScrollRecyclerView, p1002, R.id.card_number);
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        products.quantityField.setText("3");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Searching "yerba" leaves a single product listed, so P1002's line is out of sight when
        // it is given on the discount.
        products.searchView.setQuery("yerba", true);
        assertTrue(Session.runUntil(() -> products.productAdapter.getItemCount() == 1, Session.TIMEOUT_MS));
        // OrderWizardTest's helper is reused. It gets the wizard, the call that opens the discount
        // screen for discount "1" from the one listed product, the number 2 and the quantity "5".
        jobs.orders.OrderWizardTest.giveOnDiscount(products, () -> products.openDiscountsActivity("1", products.productAdapter.products.get(0)), 2, "5"); // Azúcar 1kg, P1002
        // One line, not two: P1002's quantity 3 is replaced by 5.0 instead of a second line being
        // added, and productCount agrees.
        assertEquals(1, products.products.size());
        assertEquals("5.0", products.products.get(0).getNumber());
        assertEquals(1, products.productCount);
    }

    /**
     * The quote wizard's sort button reloads the list under its status line (the client
     * and price list), and "Quitar último" after a search and two supplier choices gives back the
     * first supplier's products.
     */
    @Test
    public void theQuoteWizardsSortAndLastFilterUndoKeepItsProducts() throws Exception {
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        assertTrue(Session.runUntil(() -> products.productAdapter != null && products.productAdapter.getItemCount() == 5, Session.TIMEOUT_MS));
        TextView status = products.findViewById(R.id.estado);
        // The status line gives the product count, the client's code and name, and the price list.
        assertEquals("5 Productos C0001 - Almacén Don Pepe | Lista de precios: 1", status.getText().toString());
        // select_order shows the sort options; ordenar_nombre_asc must be visible before it can be
        // clicked.
        products.findViewById(R.id.select_order).performClick();
        assertEquals(android.view.View.VISIBLE, products.findViewById(R.id.ordenar_nombre_asc).getVisibility());
        products.findViewById(R.id.ordenar_nombre_asc).performClick();
        // Sorting by name ascending puts P1003 first. The wait covers the list reloading.
        assertTrue("the sort reloads the list", Session.runUntil(() -> products.productAdapter.getItemCount() == 5
                && "P1003".equals(products.productAdapter.products.get(0).getCode()), Session.TIMEOUT_MS));
        // a search, then Distribuidora Mediterránea, then Proveedora Litoral instead
        products.searchView.setQuery("a", true);
        for (String supplier : new String[]{"Distribuidora Mediterránea", "Proveedora Litoral"}) {
            // The supplier button is clicked directly here: the filter menu was not opened in this
            // test.
            products.fabCategory5.performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            dialogs.FilterListDialogFragment suppliers = (dialogs.FilterListDialogFragment) products.getFragmentManager().findFragmentByTag("Filtros por proveedores");
            // Toggles each row whose ticked state differs from whether it is the wanted supplier,
            // so exactly that one supplier is left ticked. On the second pass the first supplier
            // is unticked and the second ticked.
            for (int row = 0; row < suppliers.items.size(); row++)
                if (suppliers.adapter.selected.contains(suppliers.items.get(row)) != suppliers.items.get(row).equals(supplier))
                    Session.row(suppliers.recyclerView, row).findViewById(R.id.chkSelected).performClick();
            ((androidx.appcompat.app.AlertDialog) suppliers.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The wait's result is not asserted. It waits for 2 products for the supplier starting
            // with "D" and 3 for the other; the count after the loop is asserted instead.
            Session.runUntil(() -> products.productAdapter.getItemCount() == (supplier.startsWith("D") ? 2 : 3), Session.TIMEOUT_MS);
        }
        assertEquals(3, products.productAdapter.getItemCount());
        android.view.View undo = products.findViewById(R.id.quitaultimo);
        assertEquals(android.view.View.VISIBLE, undo.getVisibility());
        // "Quitar último" undoes only the last choice. The list goes back to the first supplier's
        // filter on top of the search, not to the unfiltered list.
        undo.performClick();
        assertTrue("the first supplier's products are back", Session.runUntil(() -> status.getText().toString().startsWith("2 Productos"), Session.TIMEOUT_MS));
        // The first supplier's products keep the name sort, so P2002 comes first.
        assertEquals("P2002", products.productAdapter.products.get(0).getCode());
    }

    /** The quote wizard opened from the catalogue with the rubro "Bebidas" lists that rubro's products only. */
    @Test
    public void theQuoteWizardFromTheCataloguesRubroListsItsProducts() throws Exception {
        Intent wizard = chooseClient(home, user, "emitir presupuesto");
        // These extras are added to the intent from the client list before the wizard opens, as if
        // it came from the catalogue.
        wizard.putExtra("filtroporcatalogo", true);
        wizard.putExtra("Rubro", "Bebidas");
        // The filters list holds the single entry "3" alongside the rubro. The wizard is expected
        // to list two products from them.
        wizard.putStringArrayListExtra("filtros", new java.util.ArrayList<>(java.util.Collections.singletonList("3")));
        Wizard_presupuesto_2_pro products = Session.open(wizard);
        assertTrue("the rubro's products are listed", Session.runUntil(() -> products.productAdapter != null
                && products.productAdapter.getItemCount() == 2, Session.TIMEOUT_MS));
        StringBuilder codes = new StringBuilder();
        for (modelos.ProductModel p : products.productAdapter.products) codes.append(p.getCode()).append(' ');
        assertEquals("P2002 P2001 ", codes.toString());
    }

    /** A quote draft reopened for a client with a second bonus (bon1 10 %) keeps its line's price. */
    @Test
    public void aReopenedQuoteDraftKeepsTheClientsSecondBonus() throws Exception {
        // Rewrites C0001's stored JSON in place, keeping its other fields and adding bon1 = 10,
        // before the wizard reads the client.
        android.database.sqlite.SQLiteDatabase db = AppDatabase.getInstance(home).getWritableDatabase();
        android.database.Cursor row = db.rawQuery("SELECT clientData FROM client WHERE clientID = ?", new String[]{"C0001"});
        assertTrue(row.moveToFirst());
        org.json.JSONObject data = new org.json.JSONObject(row.getString(0));
        row.close();
        db.execSQL("UPDATE client SET clientData = ? WHERE clientID = ?", new Object[]{data.put("bon1", "10").toString(), "C0001"});
        Intent wizard = chooseClient(home, user, "emitir presupuesto");
        // A copy of the intent is used, so the untouched original can open the wizard a second
        // time below.
        Wizard_presupuesto_2_pro products = Session.open(new Intent(wizard));
        assertTrue(Session.runUntil(() -> products.productAdapter != null && products.productAdapter.getItemCount() > 0, Session.TIMEOUT_MS));
        clickRow(products.fastScrollRecyclerView, 0, R.id.card_number);
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        products.quantityField.setText("3");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // P1003 at 1800 less 10 % with 21 % VAT
        assertEquals("1960.2", products.productAdapter.products.get(0).getDescription());
        // Leaving the product step with back keeps the line as a draft for the client, which the
        // second opening restores.
        products.onBackPressed();

        Wizard_presupuesto_2_pro again = Session.open(new Intent(wizard));
        assertTrue(Session.runUntil(() -> again.productAdapter != null && again.productAdapter.getItemCount() > 0, Session.TIMEOUT_MS));
        assertEquals("P1003", again.productAdapter.products.get(0).getCode());
        assertEquals("3", again.productAdapter.products.get(0).getNumber());
        // The restored line keeps the bonus price and does not go back to the list price.
        assertEquals("1960.2", again.productAdapter.products.get(0).getDescription());
    }

    /** With every especie ticked in the quote wizard's filter, a client's two bonuses (10 % and 10 %) go on a line in cascade. */
    @Test
    public void twoBonusesGoOnALineInCascadeWithEveryEspecieTicked() throws Exception {
        android.database.sqlite.SQLiteDatabase db = AppDatabase.getInstance(home).getWritableDatabase();
        android.database.Cursor row = db.rawQuery("SELECT clientData FROM client WHERE clientID = ?", new String[]{"C0001"});
        assertTrue(row.moveToFirst());
        org.json.JSONObject data = new org.json.JSONObject(row.getString(0));
        row.close();
        // Both bonuses of 10 % are written into the client's stored JSON, as bonifica and bon1.
        db.execSQL("UPDATE client SET clientData = ? WHERE clientID = ?", new Object[]{data.put("bonifica", "10").put("bon1", "10").toString(), "C0001"});
        Wizard_presupuesto_2_pro products = Session.open(chooseClient(home, user, "emitir presupuesto"));
        assertTrue(Session.runUntil(() -> products.productAdapter != null && products.productAdapter.getItemCount() > 0, Session.TIMEOUT_MS));
        clickRow(products.fastScrollRecyclerView, 0, R.id.card_number);
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        products.quantityField.setText("3");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The discount button opens the especie filter, found below by its tag.
        products.discountButton.performClick();
        ShadowLooper.idleMainLooper();
        dialogs.FilterListDialogFragment especies = (dialogs.FilterListDialogFragment) products.getFragmentManager().findFragmentByTag("Filtros por Especie");
        // check_all ticks every especie at once. The wait below holds once discountEnabled is set
        // and the list has reloaded.
        especies.check_all.performClick();
        ((androidx.appcompat.app.AlertDialog) especies.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Session.runUntil(() -> products.discountEnabled && products.productAdapter.getItemCount() > 0, Session.TIMEOUT_MS));
        // the row's "Modificar Precio", cancelled: with every especie ticked the line's discounts go to the line it names
        clickRow(products.fastScrollRecyclerView, 0, R.id.opciones);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        // The price dialog is cancelled, so the line's list price is unchanged.
        products.activeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Kept as a reference. The final assertion reads the values written into this same object
        // after the dialogs.
        modelos.ProductModel line = products.productAdapter.products.get(0);
        clickRow(products.fastScrollRecyclerView, 0, R.id.card_number);
        assertTrue(Session.runUntil(() -> products.activeDialog.isShowing(), Session.TIMEOUT_MS));
        products.quantityField.setText("3");
        ((android.widget.EditText) products.activeDialog.findViewById(R.id.dto)).setText("10");
        products.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "SI"
        ShadowLooper.idleMainLooper();
        // P1003 at 1800 less its line's 10 % (1620), the first bonus (1458), the second on what is left (1312.2), with 21 % VAT
        assertEquals(1587.762, Double.parseDouble(line.getDescription()), 1e-6);
    }

    /** A quote queued on the device as the last step keeps it (kind "PRE", keyed by idinterno). */
    private PresupuestoModel queue(String idinterno) {
        // Only idinterno, client C0001 and the user are filled in: the fields a queued quote needs
        // here.
        PresupuestoModel quote = new PresupuestoModel();
        quote.idinterno = idinterno;
        quote.cliente = new ClienteModel();
        quote.cliente.setIdentificador("C0001");
        quote.usuario = user;
        // The quote is queued with an empty date and the action "Enviar".
        AppDatabase.insertPending(idinterno, new Gson().toJson(quote), "PRE", "", "Enviar");
        return quote;
    }

    @Test
    public void aPendingQuoteSentAloneLeavesTheOthersQueued() throws Exception {
        PresupuestoModel sent = queue("PRE-ONE");
        queue("PRE-TWO");
        // As the consult screen sends one pending quote: from 1, onlyone 1.
        new ServiceDispatcher(home).sendPresupuesto(sent.idinterno, "Enviar", new Gson().toJson(sent), 1, 1, false);
        Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        Robolectric.buildService(ServiceSendPresupuesto.class, started).create().startCommand(0, 1);

        // The chosen quote must show up in C0001's list on the server.
        assertTrue("the chosen quote reaches the stand-in", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/consultar/presupuestos?cliente=C0001").contains("PRE-ONE"), Session.TIMEOUT_MS));
        // Polled like the server check. It holds only with exactly one "PRE" row left in the
        // queue, and that row must be PRE-TWO.
        assertTrue("the sent quote leaves the queue, the other stays", Session.runUntil(() -> {
            android.database.Cursor queued = AppDatabase.getInstance(home).getReadableDatabase()
                    .rawQuery("SELECT pendingCodeID FROM pending WHERE pendingCode = ?", new String[]{"PRE"});
            boolean left = queued.getCount() == 1 && queued.moveToFirst() && "PRE-TWO".equals(queued.getString(0));
            queued.close();
            return left;
        }, Session.TIMEOUT_MS));
        String listed = Session.serverGet(server[0], "/apph/consultar/presupuestos?cliente=C0001");
        // PRE-TWO was never sent, so the server's list for the client does not contain it.
        assertFalse(listed.contains("PRE-TWO"));
    }

    /** "Borrar" for a quote in the old pending list sends the delete of that quote alone. */
    @Test
    public void theOldPendingListsBorrarSendsTheQuotesDelete() throws Exception {
        // A quote with only idinterno set is enough for the delete.
        PresupuestoModel quote = new PresupuestoModel();
        quote.idinterno = "PRE-OLD";
        PendientesOld pendientes = Session.open(new Intent(home, PendientesOld.class));
        // The "Borrar" choice goes through the same handler as a row click on the old pending
        // list.
        pendientes.onOrderSelected(quote, "Borrar", false);
        Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(ServiceSendPresupuesto.class.getName(), started.getComponent().getClassName());
        // Mode, id and onlyone are joined so one comparison checks all three. A -1 would mean the
        // intent had no onlyone extra.
        assertEquals("Borrar PRE-OLD 1", started.getStringExtra("mode") + " " + started.getStringExtra("id") + " " + started.getIntExtra("onlyone", -1));
    }

    @Test
    public void aQuoteUnsentOfflineIsResentFromItsNotification() throws Exception {
        // queued as the wizard's last step leaves a quote it could not send: under its date
        PresupuestoModel quote = new PresupuestoModel();
        quote.idinterno = "PRE-OFF";
        quote.cliente = new ClienteModel();
        quote.cliente.setIdentificador("C0001");
        quote.usuario = user;
        // The date is stored both in the quote's JSON and as the pending row's date, which the
        // resend later looks the quote up by.
        quote.date = "2026-12-16 10:00:00";
        AppDatabase.insertPending(quote.idinterno, new Gson().toJson(quote), "PRE", quote.date, "Enviar");
        // Offline before the send, so the service cannot reach the server and leaves the quote
        // pending.
        Session.setOnline(false);
        new ServiceDispatcher(home).sendPresupuesto(quote.idinterno, "Enviar", new Gson().toJson(quote), 1, 1, false);
        Robolectric.buildService(ServiceSendPresupuesto.class, Shadows.shadowOf(home.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test polls until the send service has posted a notification.
        assertTrue("the quote's notification says it is pending", Session.runUntil(() -> !Shadows.shadowOf(manager).getAllNotifications().isEmpty(), Session.TIMEOUT_MS));
        Notification pending = Shadows.shadowOf(manager).getAllNotifications().get(0);
        // its "Reenviar" finds the queued quote by its date and, back online, sends it
        assertEquals("Reenviar", String.valueOf(pending.actions[0].title));
        // Back online before the resend service runs, so its send can reach the server.
        Session.setOnline(true);
        Robolectric.buildService(ServicePendingDataReenvio.class, Shadows.shadowOf(pending.actions[0].actionIntent).getSavedIntent()).create().startCommand(0, 1);
        // peekNextStartedService leaves the intent queued, so the next line can take it with
        // getNextStartedService.
        assertTrue("the quote is sent again", Session.runUntil(() -> Shadows.shadowOf(home.getApplication()).peekNextStartedService() != null, Session.TIMEOUT_MS));
        Robolectric.buildService(ServiceSendPresupuesto.class, Shadows.shadowOf(home.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // PRE-OFF must appear in C0001's list on the server after the second send.
        assertTrue("the stand-in holds it", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/consultar/presupuestos?cliente=C0001").contains("PRE-OFF"), Session.TIMEOUT_MS));
    }
}
