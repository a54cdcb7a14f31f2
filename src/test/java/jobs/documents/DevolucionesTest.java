package jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.ComprobantesPreviews;
import com.gartevik.glisergo.DevolucionesConsulta;
import com.gartevik.glisergo.DevolucionesPreview;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro_devolucion;
import com.gartevik.glisergo.Wizard_order_3_det;
import com.gartevik.glisergo.Wizard_order_4_fin_devoluciones;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.ActividadApiModel;
import modelos.DevolucionesModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;
import servicios.ServicePendingData;
import servicios.ServiceSendDevolucion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * From the program's start: "cargar devoluciones" for a client, one of the client's
 * vouchers chosen and units of its two lines returned with +, sent by ServiceSendDevolucion to the
 * stand-in, which holds its amount (what the lines return), and found again under "consultar
 * devoluciones": the client's activities from the home, DevolucionesConsulta from the client file.
 */
@RunWith(RobolectricTestRunner.class)
public class DevolucionesTest {
    private final StubServer[] server = new StubServer[1];
    /**
     * Set before each test by logIn and used as the starting screen for every flow.
     */
    private Activity home;
    /**
     * The saved user, passed to the chooser, openAction and the pending-row helpers.
     */
    private UsuarioModel user;

    @Before
    public void logIn() throws Exception {
        Session.freshDevice();
        home = Session.logIn(server);
        user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.startSync(home);
        // Instead of polling a sync flag, the tests let the sync run for a fixed 2000 of Session's
        // time units.
        Session.runFor(2000);
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    @Test
    public void aReturnOfAVoucherIsSentAndConsulted() throws Exception {
        Intent wizard = PresupuestosTest.chooseClient(home, user, "cargar devoluciones");
        // "cargar devoluciones" opens Wizard_order_2_pro_devolucion first, and that screen itself
        // starts the voucher list.
        assertEquals(Wizard_order_2_pro_devolucion.class.getName(), wizard.getComponent().getClassName());
        Wizard_order_2_pro_devolucion first = Session.open(wizard);
        ComprobantesPreviews vouchers = Session.open(Session.waitForStarted(first, Session.TIMEOUT_MS));
        // The list opens on the last week's vouchers; the user drops that filter to see the older invoice.
        Session.runFor(1000);
        // The list starts filtered to the last week; clicking this removes that filter so the
        // older invoice is listed.
        vouchers.quitarUltimoText.performClick();
        assertTrue("the client's vouchers are listed", Session.runUntil(() -> vouchers.recyclerView.getAdapter() != null
                && vouchers.recyclerView.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        PresupuestosTest.clickRow(vouchers.recyclerView, 0, 0);

        Wizard_order_2_pro_devolucion products = Session.open(Session.waitForStarted(vouchers, Session.TIMEOUT_MS));
        // the $7.700 voucher's lines (2 units at $2.500, 3 at $900): + twice on the first, once on the second
        assertTrue("the voucher's lines are listed", Session.runUntil(() -> products.recycler.getAdapter() != null
                && products.recycler.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        for (int line : new int[]{0, 0, 1}) Session.row(products.recycler, line).findViewById(R.id.btn_mas).performClick();
        // Clears the recorded starts, so the next wait returns the detail screen opened by the
        // count menu item.
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_order_4_fin_devoluciones fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();

        // Sending only starts the service, so the test builds ServiceSendDevolucion from that
        // intent and runs its start command itself.
        Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(ServiceSendDevolucion.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ServiceSendDevolucion.class, started).create().startCommand(0, 1);
        String client = fin.returnModel.getClienteModel().getIdentificador();
        // A one-element array carries the matched record out of the lambda, which can only capture
        // effectively final variables.
        final JsonObject[] found = new JsonObject[1];
        assertTrue("the stand-in holds the return", Session.runUntil(() -> {
            // Matches the server's returns for the client by idinterno against the model the final
            // screen sent.
            for (JsonElement rec : JsonParser.parseString(Session.serverGet(server[0], "/apph/consultar/devoluciones?cliente=" + client))
                    .getAsJsonObject().getAsJsonArray("devoluciones"))
                if (fin.returnModel.getIdInterno().equals(rec.getAsJsonObject().get("idinterno").getAsString())) found[0] = rec.getAsJsonObject();
            return found[0] != null;
        }, Session.TIMEOUT_MS));

        // 5,900 is what the returned units are worth, not the voucher's full $7,700.
        assertEquals("its amount, the returned lines'", 5900.0, found[0].get("importe").getAsDouble(), 0.0);
        // The record's "json" text is a DevolucionesModel, whose Comprobante2Model.json is itself
        // a JSON array of lines, so it is parsed twice.
        ProductMinModel[] lines = new Gson().fromJson(new Gson().fromJson(found[0].get("json").getAsString(), DevolucionesModel.class)
                .getComprobante2Model().json, ProductMinModel[].class);
        assertEquals(2, lines.length);
        // The first line carries the two units returned with +.
        assertEquals(2.0, Double.parseDouble(lines[0].getNumber()), 0.0);

        Intent preview = PresupuestosTest.nextScreen(fin);
        assertEquals("the sent return is shown", DevolucionesPreview.class.getName(), preview.getComponent().getClassName());

        Session.clearStarted();
        // With layout 0 and no client, the action opens an intermediate screen, and that screen
        // opens MisActividades.
        HelperApp.openAction("consultar devoluciones", client, home, user, 0, null, "Devoluciones");
        Activity lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        MisActividades activities = Session.open(PresupuestosTest.nextScreen(lista));
        assertTrue("the return is listed at its amount", Session.runUntil(() -> {
            if (activities.adapter == null) return false;
            for (Object item : activities.adapter.items)
                if (item instanceof ActividadApiModel && found[0].get("id").getAsString().equals(((ActividadApiModel) item).getIdweb()))
                    return ((ActividadApiModel) item).getImporte() == 5900.0;
            return false;
        }, Session.TIMEOUT_MS));
        // the client file opens the client's returns in DevolucionesConsulta
        Session.clearStarted();
        // Passing R.layout.layout_ficha and the client model makes the same action open
        // DevolucionesConsulta instead.
        HelperApp.openAction("consultar devoluciones", client, home, user, R.layout.layout_ficha, fin.returnModel.getClienteModel(), "Devoluciones");
        DevolucionesConsulta consult = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the return is consulted", Session.runUntil(() -> consult.devoluciones != null && consult.devoluciones.size() == 1, Session.TIMEOUT_MS));
        assertEquals(fin.returnModel.getIdInterno(), consult.devoluciones.get(0).getIdInterno());
        // Measuring and laying the list out at 1000 × 20000 creates the view holders, so row 0's
        // views can be read.
        consult.recyclerView.measure(0, 0);
        consult.recyclerView.layout(0, 0, 1000, 20000);
        View row = consult.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        // the card shows the return's own amount and its state's name
        assertEquals("$5.900,00 | Items: 2", ((TextView) row.findViewById(R.id.card_number)).getText().toString());
        assertEquals("Estado: Recibido", ((TextView) row.findViewById(R.id.card_estado)).getText().toString());
    }

    /**
     * The voucher list's estado filter and the return wizard's supplier filter, ticked in
     * their dialogs: the invoice is listed for its estado (sent by its code), and of its lines,
     * both Proveedora Litoral's, none Distribuidora Mediterránea's.
     */
    @Test
    public void theVoucherEstadoAndTheLinesSupplierFiltersKeepTheirItems() throws Exception {
        Wizard_order_2_pro_devolucion first = Session.open(PresupuestosTest.chooseClient(home, user, "cargar devoluciones"));
        ComprobantesPreviews vouchers = Session.open(Session.waitForStarted(first, Session.TIMEOUT_MS));
        Session.runFor(1000);
        vouchers.quitarUltimoText.performClick();
        // Exactly one voucher must be listed once the last-week filter is dropped, so the estado
        // filter below is checked against it.
        assertTrue(Session.runUntil(() -> vouchers.recyclerView.getAdapter() != null && vouchers.recyclerView.getAdapter().getItemCount() == 1, Session.TIMEOUT_MS));
        Shadows.shadowOf(vouchers).clickMenuItem(R.id.action_filtro);
        assertEquals(View.VISIBLE, vouchers.findViewById(R.id.filter7).getVisibility());
        vouchers.findViewById(R.id.filter7).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The estado dialog is found by its fragment tag, and its single choice must be
        // "Facturado".
        dialogs.FilterListDialogFragment estados = (dialogs.FilterListDialogFragment) vouchers.getFragmentManager().findFragmentByTag("Filtros por Estados");
        assertEquals("[Facturado]", estados.items.toString());
        Session.row(estados.recyclerView, 0).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) estados.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the choice, the query must end in the estado's code '1', not its name, and the
        // invoice must still be listed.
        assertTrue("the invoice is listed for its estado", Session.runUntil(() -> vouchers.urlConsulta.endsWith("&estado='1'")
                && vouchers.recyclerView.getAdapter().getItemCount() == 1, Session.TIMEOUT_MS));
        PresupuestosTest.clickRow(vouchers.recyclerView, 0, 0);

        Wizard_order_2_pro_devolucion products = Session.open(Session.waitForStarted(vouchers, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> products.allProducts != null && products.allProducts.size() == 2, Session.TIMEOUT_MS));
        Shadows.shadowOf(products).clickMenuItem(R.id.action_filtro);
        // Each pair is a supplier's name and how many of the invoice's two lines must stay visible
        // once it is ticked.
        String[][] suppliers = {{"Distribuidora Mediterránea", "0"}, {"Proveedora Litoral", "2"}};
        for (String[] supplier : suppliers) {
            assertEquals(View.VISIBLE, products.findViewById(R.id.filter7).getVisibility());
            products.findViewById(R.id.filter7).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The item is picked at the supplier's position in proveedorNames, so the dialog's
            // items must follow that list's order.
            Shadows.shadowOf(dialog.getListView()).performItemClick(products.proveedorNames.indexOf(supplier[0]));
            // For the supplier starting with "P", the first supplier's item is clicked as well
            // before confirming; the expected count is then 2.
            if (supplier[0].startsWith("P")) Shadows.shadowOf(dialog.getListView()).performItemClick(products.proveedorNames.indexOf(suppliers[0][0]));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(supplier[0], Session.runUntil(() -> products.visibleProducts != null && products.visibleProducts.size() == Integer.parseInt(supplier[1]), Session.TIMEOUT_MS));
        }
    }

    @Test
    public void devolverTodoReturnsEveryLineAtTheVoucherQuantity() throws Exception {
        Wizard_order_2_pro_devolucion first = Session.open(PresupuestosTest.chooseClient(home, user, "cargar devoluciones"));
        ComprobantesPreviews vouchers = Session.open(Session.waitForStarted(first, Session.TIMEOUT_MS));
        Session.runFor(1000);
        vouchers.quitarUltimoText.performClick();
        assertTrue(Session.runUntil(() -> vouchers.recyclerView.getAdapter() != null
                && vouchers.recyclerView.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        PresupuestosTest.clickRow(vouchers.recyclerView, 0, 0);
        Wizard_order_2_pro_devolucion products = Session.open(Session.waitForStarted(vouchers, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> products.recycler.getAdapter() != null
                && products.recycler.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        // "Devolver todo", confirmed: the detail lists the voucher's line at its 2 units
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.action_devolertodo);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        detail.recycler.measure(0, 0);
        detail.recycler.layout(0, 0, 1000, 20000);
        View row = detail.recycler.findViewHolderForAdapterPosition(0).itemView;
        // The voucher's first line returns its 2 units at 2,500 each, shown as "(2) $5.000,00".
        assertEquals("(2) $5.000,00", ((TextView) row.findViewById(R.id.card_number)).getText().toString());
    }

    /** A return saved on the device ("Guardar") is offered in "mis actividades" with a pending row's options, and the pending pass sends it. */
    @Test
    public void aReturnSavedOfflineIsOfferedAsPendingAndThePendingPassSendsIt() throws Exception {
        Wizard_order_2_pro_devolucion first = Session.open(PresupuestosTest.chooseClient(home, user, "cargar devoluciones"));
        ComprobantesPreviews vouchers = Session.open(Session.waitForStarted(first, Session.TIMEOUT_MS));
        Session.runFor(1000);
        vouchers.quitarUltimoText.performClick();
        assertTrue(Session.runUntil(() -> vouchers.recyclerView.getAdapter() != null && vouchers.recyclerView.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        PresupuestosTest.clickRow(vouchers.recyclerView, 0, 0);
        Wizard_order_2_pro_devolucion products = Session.open(Session.waitForStarted(vouchers, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> products.recycler.getAdapter() != null && products.recycler.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        // Going offline before the + press means the return can only be saved on the device.
        Session.setOnline(false);
        Session.row(products.recycler, 1).findViewById(R.id.btn_mas).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        detail.findViewById(R.id.btn_next).performClick();
        Wizard_order_4_fin_devoluciones fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();

        // The pending row's options are expected joined as one string, each followed by a space.
        assertEquals("Enviar Borrar Detalle ", Session.pendingRowsOptions(home, user));

        Session.setOnline(true);
        // Runs the pending job directly with null parameters once the device is back online.
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        assertTrue("the stand-in holds the return", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/consultar/devoluciones?cliente=C0001").contains(fin.returnModel.getIdInterno()), Session.TIMEOUT_MS));
        // Once sent, the return must leave the "pending" table, leaving it with zero rows.
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "pending") == 0, Session.TIMEOUT_MS));
    }

    /** The client's returns consulted from its file offer "Filtrar por fecha" again after a sort. */
    @Test
    public void theReturnsConsultOffersTheDateFilterAfterASort() throws Exception {
        // The client is read from the local database by code and the user's company code, as the
        // file screen would have it.
        modelos.ClienteModel client = modelos.ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0001", user.getPermisos().codigoempresa));
        Session.clearStarted();
        HelperApp.openAction("consultar devoluciones", "C0001", home, user, R.layout.layout_ficha, client, "Devoluciones");
        DevolucionesConsulta consult = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // Waits for the consult's loads to end before the shared sort check in RemisionesTest
        // runs.
        Session.loadsEnd();
        RemisionesTest.assertTheDateFilterComesBackAfterASort(consult);
    }

    /** A client with quick loads and no bonificación ("") keeps its other discounts in the return wizard: its bon1 (5) reaches the quick load. */
    @Test
    public void aReturnOfAClientWithNoBonificacionKeepsItsOtherDiscounts() throws Exception {
        Intent wizard = PresupuestosTest.chooseClient(home, user, "cargar devoluciones");
        // The chooser's client is round-tripped through Gson so that fields can be overwritten by
        // name before the wizard opens.
        JsonObject fields = new Gson().toJsonTree(wizard.getParcelableExtra("cliente")).getAsJsonObject();
        // An empty bonifica, with bon1 = 5 and cr = 1 set alongside it.
        fields.addProperty("bonifica", "");
        fields.addProperty("bon1", "5");
        fields.addProperty("cr", 1);
        Wizard_order_2_pro_devolucion first = Session.open(wizard.putExtra("cliente", new Gson().fromJson(fields, modelos.ClienteModel.class)));
        ComprobantesPreviews vouchers = Session.open(Session.waitForStarted(first, Session.TIMEOUT_MS));
        Session.runFor(1000);
        vouchers.quitarUltimoText.performClick();
        assertTrue(Session.runUntil(() -> vouchers.recyclerView.getAdapter() != null && vouchers.recyclerView.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        PresupuestosTest.clickRow(vouchers.recyclerView, 0, 0);
        Wizard_order_2_pro_devolucion products = Session.open(Session.waitForStarted(vouchers, Session.TIMEOUT_MS));
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.action_carga_rapida);
        // The quick-load screen must receive bon1's 5 as "bonificacionsave1"; the default of 0
        // would mean the discount was lost.
        assertEquals(5.0, Session.waitForStarted(products, Session.TIMEOUT_MS).getDoubleExtra("bonificacionsave1", 0), 0.0);
    }

    /** A return's preview counts its lines and shows its total: net plus IVA. */
    @Test
    public void aReturnsPreviewShowsItsItemsAndTotal() throws Exception {
        modelos.ClienteModel client = modelos.ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0001", user.getPermisos().codigoempresa));
        ProductMinModel line = new ProductMinModel();
        line.setIdentificador("P1001");
        line.setName("Yerba mate 1kg");
        line.setNumber("2");
        line.setPreciolista("2500");
        // IVA 21 applies; iva2 and impinternos are set to -1.
        line.setIva(21);
        line.setIva2(-1);
        line.setImpinternos(-1);
        modelos.Comprobante2Model voucher = new modelos.Comprobante2Model();
        voucher.json = new Gson().toJson(new ProductMinModel[]{line});
        DevolucionesModel devolucion = new DevolucionesModel();
        devolucion.setClienteModel(client);
        devolucion.setUsuarioModel(user);
        devolucion.setComprobante2Model(voucher);
        // as Wizard_order_4_fin_devoluciones.openPreview opens it once the return is sent
        Intent shown = new Intent(home, DevolucionesPreview.class).putExtra("devoluciones", devolucion)
                .putExtra("cliente", client).putExtra("usuario", user).putExtra("share", true);
        DevolucionesPreview preview = Robolectric.buildActivity(DevolucionesPreview.class, shown).setup().get();
        // A short run lets the preview fill its fields after setup.
        Session.runFor(200);
        assertEquals("1", ((TextView) preview.findViewById(R.id.preview_items)).getText().toString());
        // 2 × 2,500 = 5,000 net, plus 21% IVA of 1,050, gives 6,050, shown without decimals.
        assertEquals("$6.050", ((TextView) preview.findViewById(R.id.preview_total)).getText().toString());
    }

    /** A return of 33 lines, which its preview shows on three pages of 16: shared from its menu, each page is a picture. */
    @Test
    public void aReturnsPreviewOfThreePagesIsSharedWhole() throws Exception {
        // Storage permissions are granted before the preview writes its page pictures for sharing.
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        modelos.ClienteModel client = modelos.ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0001", user.getPermisos().codigoempresa));
        // 33 one-unit lines fill pages of 16 as 16 + 16 + 1, so three pages.
        ProductMinModel[] lines = new ProductMinModel[33];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new ProductMinModel();
            lines[i].setIdentificador("P" + (100 + i));
            lines[i].setName("Producto " + i);
            lines[i].setNumber("1");
        }
        modelos.Comprobante2Model voucher = new modelos.Comprobante2Model();
        voucher.json = new Gson().toJson(lines);
        DevolucionesModel devolucion = new DevolucionesModel();
        devolucion.setClienteModel(client);
        devolucion.setUsuarioModel(user);
        devolucion.setComprobante2Model(voucher);
        DevolucionesPreview preview = Session.open(new Intent(home, DevolucionesPreview.class).putExtra("devoluciones", devolucion)
                .putExtra("cliente", client).putExtra("usuario", user).putExtra("share", true).putExtra("showdialog", ""));
        // Session.sharedPictures counts the pictures shared from the preview, one for each page.
        assertEquals(3, Session.sharedPictures(preview));
    }

    /** A search of the voucher's lines holds when the lines are then sorted. */
    @Test
    public void aSearchOfTheLinesHoldsWhenTheyAreSorted() throws Exception {
        Wizard_order_2_pro_devolucion first = Session.open(PresupuestosTest.chooseClient(home, user, "cargar devoluciones"));
        ComprobantesPreviews vouchers = Session.open(Session.waitForStarted(first, Session.TIMEOUT_MS));
        Session.runFor(1000);
        vouchers.quitarUltimoText.performClick();
        assertTrue(Session.runUntil(() -> vouchers.recyclerView.getAdapter() != null && vouchers.recyclerView.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        PresupuestosTest.clickRow(vouchers.recyclerView, 0, 0);
        Wizard_order_2_pro_devolucion products = Session.open(Session.waitForStarted(vouchers, Session.TIMEOUT_MS));
        // Waits until both the search view and the two visible lines exist before searching.
        assertTrue(Session.runUntil(() -> products.searchView != null && products.visibleProducts != null && products.visibleProducts.size() == 2, Session.TIMEOUT_MS));
        // The query is submitted, and the list must narrow to the one matching line.
        products.searchView.setQuery("yerba", true);
        assertTrue("the searched line is left", Session.runUntil(() -> products.visibleProducts.size() == 1, Session.TIMEOUT_MS));
        // Sorting by name ascending must keep the search applied, so the adapter still holds only
        // that line.
        products.findViewById(R.id.ordenar_nombre_asc).performClick();
        Session.runFor(2000);
        assertEquals(1, products.adapter.products.size());
        assertEquals("Yerba mate 1kg", products.adapter.products.get(0).getName());
    }
}
