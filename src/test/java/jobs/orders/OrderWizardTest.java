package jobs.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gartevik.glisergo.CargaRapidaActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.DescuentosPreAutActivity;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.PreviewActivity;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.WizardOrder2CatalogActivity;
import com.gartevik.glisergo.Wizard_order_2_pro;
import com.gartevik.glisergo.Wizard_order_3_det;
import com.gartevik.glisergo.Wizard_order_4_fin;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import jobs.products.FavoritosTest;
import modelos.ActividadApiModel;
import modelos.BotonMenuPrincipalModel;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.UsuarioModel;
import servicios.ServiceSendOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;
import ui.DynamicMenuFragment;

/**
 * From the program's start: "emitir pedido" from the client file, a product added with a
 * quantity on the wizard's product screen, the detail (line amount and total) and the final step,
 * sent by ServiceSendOrder to the stand-in, shown by the company's report (seed MODOREPORTEPED) and
 * listed under "consultar pedido"; the order by catalogue from the home's menu; the quick load and
 * the pre-authorised discounts of the seeded client and product.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderWizardTest {
    private final StubServer[] server = new StubServer[1];
    private Activity home;
    private UsuarioModel user;

    @Before
    public void logIn() throws Exception {
        Session.freshDevice();
        home = Session.logIn(server);
        user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.startSync(home);
        // The sync marks its end ("fromsincro": "sincronizar") once every table has been read.
        assertTrue("the sync ends", Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    /** The client file's action for client C0001: the client list goes on with the client to the action's screen. */
    private Intent clientAction(String action) throws Exception {
        return clientAction(action, "C0001");
    }

    private Intent clientAction(String action, String code) throws Exception {
        ClienteModel client = ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient(code, user.getPermisos().codigoempresa));
        Session.clearStarted();
        HelperApp.openAction(action, client.getIdentificador(), home, user, R.layout.layout_ficha, client, action);
        ClienteLista lista = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        Intent next = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertNotNull("the client goes on to the action's screen", next);
        return next;
    }

    @Test
    public void anOrderBuiltThroughTheWizardIsSentAndConsulted() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue("the price list is shown", Session.runUntil(() -> products.adapter != null
                && products.adapter.getItemCount() > 0, Session.TIMEOUT_MS));
        // the filter buttons are the menu's (which draws their labels), not loose views below the list
        org.junit.Assert.assertSame(products.actionMenu, products.findViewById(R.id.filter).getParent());
        assertTrue("the closed menu's \"+\" is in sight", products.actionMenu.isShown());
        // The first product's quantity field opens the quantity dialog; 4 units at 10 % off, "Ok" and "SI".
        RecyclerView list = products.productList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper(); // the dialog's show listener gives "Ok" its check
        ((android.widget.EditText) products.priceDialog.findViewById(R.id.cantidad)).setText("4");
        ((android.widget.EditText) products.priceDialog.findViewById(R.id.dto)).setText("10");
        products.priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // "¿Confirma los nuevos descuentos establecidos?"
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, products.selectedProducts.size());
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);

        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        // P1003 at 1800 less 10 % with 21% VAT: 1960.20 a unit, the line 4 x 1960.20.
        RecyclerView lines = detail.recycler;
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 2000);
        android.view.View line = lines.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("$1.960,20", ((TextView) line.findViewById(R.id.card_description)).getText().toString());
        assertEquals("(4) $7.840,80", ((TextView) line.findViewById(R.id.card_number)).getText().toString());
        assertEquals("$7.840,80", detail.totalView.getText().toString());
        // P1003 in stock (seed adicproduc "fechaentrega"): proposed for today
        String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals(today, ((TextView) line.findViewById(R.id.edit_item)).getText().toString());
        Wizard_order_4_fin fin = send(detail);

        Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(ServiceSendOrder.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ServiceSendOrder.class, started).create().startCommand(0, 1);
        JsonObject held = heldOrder("C0001", fin.order.idinterno);
        PedidoModel sent = new Gson().fromJson(held.get("json").getAsString(), PedidoModel.class);
        assertEquals(1, sent.productMinModel.length);
        assertEquals(4.0, Double.parseDouble(sent.productMinModel[0].getNumber()), 0.0);
        assertEquals(7840.8, Double.parseDouble(sent.totalCost), 0.001);
        assertEquals(today, sent.productMinModel[0].getFechaentrega());
        // The company's orders come back as its report: the sent order is shown by the PDF the
        // server made of it, and that screen takes it off the device's queue.
        Intent preview = Session.waitForStarted(fin, Session.TIMEOUT_MS);
        while (preview != null && preview.getComponent() == null) preview = Session.waitForStarted(fin, Session.TIMEOUT_MS);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("1", preview.getStringExtra("modoreporte"));
        String report = preview.getStringExtra("urlreporte");
        assertTrue(report, report.endsWith("/pdf/pedido_" + held.get("id").getAsString() + ".pdf"));
        String pdf = Session.serverGet(server[0], report.substring(report.indexOf("/uploads/")));
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains(held.get("numero").getAsString()));
        // its line with its discount, which the total counts
        assertTrue(pdf, pdf.contains("(P1003 Aceite girasol 900ml x 4 a 1800.00, Dto. 10.0%) Tj"));
        AppDatabase db = AppDatabase.getInstance(home);
        // Only created: the PDF page is drawn by PdfRenderer, which Robolectric does not run.
        Robolectric.buildActivity(PreviewActivity.class, preview).create();
        assertEquals("the sent order leaves the queue", 0, Session.rows(db, "pending"));

        MisActividades consult = Session.open(clientAction("consultar pedido"));
        assertTrue("the order is listed", Session.runUntil(() -> {
            if (consult.adapter == null) return false;
            for (Object item : consult.adapter.items)
                if (item instanceof ActividadApiModel && held.get("id").getAsString().equals(((ActividadApiModel) item).getIdweb())) return true;
            return false;
        }, Session.TIMEOUT_MS));
        assertTrue("it is not listed as pending too", consult.items.isEmpty());
    }

    @Test
    public void aRowsPlusAndMinusGiveTheOrdersLineItsQuantity() throws Exception {
        // The promotion of an order sent (and shown) before goes no further than the home that the
        // client's current account opens by its home item.
        Wizard_order_4_fin promotion = FavoritosTest.orderThePromotion(home, user);
        Intent shown = Session.waitForStarted(promotion, Session.TIMEOUT_MS);
        while (shown.getComponent() == null) shown = Session.waitForStarted(promotion, Session.TIMEOUT_MS);
        Robolectric.buildActivity(PreviewActivity.class, shown).create();
        Activity account = Session.open(clientAction("cuenta corriente"));
        Shadows.shadowOf(account).clickMenuItem(R.id.action_home);

        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue("the price list is shown", Session.runUntil(() -> products.adapter != null
                && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        // the rows as drawn on the screen: several of them in the list's room
        Session.loadsEnd();
        assertTrue("several rows are shown", products.productList.getChildCount() > 1);
        // P1003, the first row: "+" three times, "-" once
        android.view.View row = Session.row(products.productList, 0);
        assertTrue("the row shows its buttons", row.findViewById(R.id.btn_mas).isShown() && row.findViewById(R.id.btn_menos).isShown());
        assertFalse("an order's row shows no remision part", row.findViewById(R.id.txtcantremito).isShown());
        assertFalse("the row keeps its image's address out of sight", row.findViewById(R.id.url).isShown());
        for (int i = 0; i < 3; i++) row.findViewById(R.id.btn_mas).performClick();
        row.findViewById(R.id.btn_menos).performClick();
        Session.row(products.productList, 1).findViewById(R.id.btn_mas).performClick(); // P2002, out of stock
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        // 2 x 2178 (1800 with 21% VAT), and P2002's 847 (700 with VAT)
        assertEquals("(2) $4.356,00", ((TextView) Session.row(detail.recycler, 0).findViewById(R.id.card_number)).getText().toString());
        assertEquals("$5.203,00", detail.totalView.getText().toString());
        // P2002 short of stock: delivery proposed in its replenish days (seed tiempo_rep 5)
        assertEquals(java.time.LocalDate.now().plusDays(5).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                ((TextView) Session.row(detail.recycler, 1).findViewById(R.id.edit_item)).getText().toString());
    }

    /** The detail's line, its prices hidden from the menu: its info icon shows the line's dialog, with no total to preview. */
    @Test
    public void aLinesInfoOpensWithThePricesHidden() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        Session.loadsEnd();
        Session.row(products.productList, 0).findViewById(R.id.btn_mas).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        Shadows.shadowOf(detail).clickMenuItem(R.id.action_hide_price);
        Session.row(detail.recycler, 0).findViewById(R.id.ic_info).performClick();
        android.app.Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("", ((TextView) info.findViewById(R.id.preview_total)).getText().toString());
    }

    /** Promociones from P1001's row: its promotion's card, drawn, shows the image that the server serves; a tap on it lists its product. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void thePromotionsCardShowsItsImage() throws Exception {
        com.gartevik.glisergo.Promociones promociones = openPromotions();
        android.view.View card = promociones.promoFragment.recyclerView.getChildAt(0).findViewById(R.id.promo_image);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(card.getWidth(), card.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        assertTrue("the card shows its image", Session.runUntil(() -> {
            card.draw(new android.graphics.Canvas(drawn));
            return android.graphics.Color.alpha(drawn.getPixel(card.getWidth() / 2, card.getHeight() / 2)) == 255;
        }, Session.TIMEOUT_MS));
        // a tap on the card lists its product, with no "nothing to show" above it
        card.performClick();
        Session.loadsEnd();
        assertEquals(1, promociones.productosFragment.recyclerView.getAdapter().getItemCount());
        assertFalse("no \"No hay productos para mostrar.\" over the list", promociones.productosFragment.emptyView.isShown());
    }

    /** Enter on a lone "." in the quantity of a line's "Modificar Cantidades" is refused on the field. */
    @Test
    public void aLinesQuantityRefusesEnterOnALonePoint() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        Session.loadsEnd();
        Session.row(products.productList, 0).findViewById(R.id.btn_mas).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        Session.row(detail.recycler, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // "Modificar Cantidades"
        ShadowLooper.idleMainLooper();
        detail.quantityField.setText(".");
        assertTrue(detail.quantityField.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER)));
        assertEquals("Ingrese un valor válido", detail.quantityField.getError().toString());
    }

    /** A lone "." as the new price of a line's "Modificar Precio" is refused on the field. */
    @Test
    public void aLinesNewPriceRefusesALonePoint() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        Session.row(products.productList, 0).findViewById(R.id.btn_mas).performClick();
        Session.row(products.productList, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Modificar Precio", String.valueOf(options.getAdapter().getItem(1)));
        options.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        android.widget.EditText price = products.priceDialog.findViewById(R.id.nuevoprecio);
        price.setText(".");
        products.priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Debe ingresar una cantidad válida", String.valueOf(price.getError()));
        assertTrue(products.priceDialog.isShowing());
    }

    /**
     * Each discount of a line's "Modificar Cantidades": "5.25" typed, then selected and replaced
     * by "12.34", reads "12.34" (the first value's length lock does not stay).
     */
    @Test
    public void aLinesDiscountsTakeALongerValueAfterAShortOne() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        Session.loadsEnd();
        Session.row(products.productList, 0).findViewById(R.id.btn_mas).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        Session.row(detail.recycler, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // "Modificar Cantidades"
        ShadowLooper.idleMainLooper();
        for (android.widget.EditText dto : new android.widget.EditText[]{detail.dto1Field, detail.dto2Field, detail.dto3Field, detail.dto4Field, detail.dto5Field}) {
            assertEquals("5.25", Session.typeOver(dto, "5.25"));
            assertEquals("12.34", Session.typeOver(dto, "12.34"));
        }
    }

    /** A lone "." typed in the quantity dialog of the promotion's product is refused on the field. */
    @Test
    public void thePromotionsQuantityDialogRefusesALonePoint() throws Exception {
        com.gartevik.glisergo.Promociones promociones = openPromotions();
        Session.row(promociones.promoFragment.recyclerView, 0).findViewById(R.id.promo_image).performClick();
        // the products' list comes with its fragment, after the tap: its load ends once it has the row
        assertTrue(Session.runUntil(() -> promociones.productosFragment.recyclerView != null && promociones.productosFragment.recyclerView.getAdapter() != null
                && promociones.productosFragment.recyclerView.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        Session.row(promociones.productosFragment.recyclerView, 0).findViewById(R.id.card_number).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText field = dialog.findViewById(R.id.et_cantidad_set_cant_sin_desc);
        field.setText(".");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(field.getError());
        assertTrue(dialog.isShowing());
    }

    /** The promotion's product discounts dialog: a fourth and a fifth discount typed and confirmed are the product's. */
    @Test
    public void thePromotionsDiscountsDialogKeepsTheFourthAndFifthDiscounts() throws Exception {
        com.gartevik.glisergo.Promociones promociones = openPromotions();
        Session.row(promociones.promoFragment.recyclerView, 0).findViewById(R.id.promo_image).performClick();
        assertTrue(Session.runUntil(() -> promociones.productosFragment.productAdapter != null, Session.TIMEOUT_MS));
        modelos.ProductModel product = promociones.productosFragment.productAdapter.products.get(0);
        promociones.showProductDiscounts(new java.util.ArrayList<>(), product);
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // the dialog's fields: the product's header, the quantity, then the five discounts
        android.view.ViewGroup fields = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((android.widget.EditText) fields.getChildAt(1)).setText("12");
        ((android.widget.EditText) fields.getChildAt(5)).setText("4");
        ((android.widget.EditText) fields.getChildAt(6)).setText("5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(4.0, product.dto3, 0.0);
        assertEquals(5.0, product.dto4, 0.0);
    }

    /** The promotion giving two products at part discounts (P1002 at 10 % added): "Confirmar promo" with none chosen asks once. */
    @Test
    public void thePromotionsSheetOfTwoProductsConfirmedWithNoneChosenAsksOnce() throws Exception {
        AppDatabase.getInstance(home).getWritableDatabase().execSQL("INSERT INTO promodestino (Id, idpromo, cod, tipo, cant, dto, bulto, unidades, asociado_a)"
                + " VALUES ('2', '1', 'P1002', 'u', '12', '10', '12', '1', '1')");
        com.gartevik.glisergo.Promociones promociones = openPromotions();
        Session.row(promociones.promoFragment.recyclerView, 0).findViewById(R.id.promo_image).performClick();
        assertTrue(Session.runUntil(() -> promociones.productosFragment.productAdapter != null, Session.TIMEOUT_MS));
        Session.row(promociones.productosFragment.recyclerView, 0).findViewById(R.id.card_number).performClick();
        android.app.AlertDialog quantity = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) quantity.findViewById(R.id.et_cantidad_set_cant_sin_desc)).setText("24");
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Session.runUntil(() -> promociones.destinoDialog != null && promociones.destinoDialog.adapter != null, Session.TIMEOUT_MS));
        assertEquals(2, promociones.destinoDialog.products.size());
        int shown = ShadowDialog.getShownDialogs().size();
        promociones.destinoDialog.getView().findViewById(R.id.check).performClick();
        assertEquals("one confirmation", shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theQuickLoadAddsALineThatTheWizardsOrderHolds() throws Exception {
        // The wizard offers the quick load to clients with "cr" on: the seed's C0002.
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido", "C0002"));
        assertTrue("the price list is shown", Session.runUntil(() -> products.adapter != null, Session.TIMEOUT_MS));
        assertTrue("the quick load is offered", products.optionsMenu.findItem(R.id.action_carga_rapida).isVisible());
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.action_carga_rapida);
        Intent quick = Session.waitForStarted(products, Session.TIMEOUT_MS);
        CargaRapidaActivity carga = Session.open(quick);
        // A code and Done: the one product found is picked and the field asks for its quantity.
        carga.codigo_edittext.setText("P1001");
        carga.codigo_edittext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the product is picked", Session.runUntil(() -> !carga.modo_carga && carga.itemSeleccionado != null, Session.TIMEOUT_MS));
        carga.codigo_edittext.setText("2");
        carga.codigo_edittext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Shadows.shadowOf(carga).clickMenuItem(R.id.action_close);
        assertTrue(carga.isFinishing());
        Shadows.shadowOf(products).receiveResult(quick, Shadows.shadowOf(carga).getResultCode(), Shadows.shadowOf(carga).getResultIntent());
        assertTrue("the wizard's order holds the line", Session.runUntil(() -> products.selectedProducts.size() == 1, Session.TIMEOUT_MS));
        assertEquals("P1001", products.selectedProducts.get(0).getIdentificador());
        assertEquals(2.0, Double.parseDouble(products.selectedProducts.get(0).getNumber()), 0.0);
    }

    @Test
    public void theQuickLoadsPlusAddsTheLinesPriceToTheTotal() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido", "C0002"));
        assertTrue("the price list is shown", Session.runUntil(() -> products.adapter != null, Session.TIMEOUT_MS));
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.action_carga_rapida);
        CargaRapidaActivity carga = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        carga.codigo_edittext.setText("P1001");
        carga.codigo_edittext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the product is picked", Session.runUntil(() -> !carga.modo_carga && carga.itemSeleccionado != null, Session.TIMEOUT_MS));
        // the found row's "+": one P1001 at its final price
        Session.row(carga.reciclador, 0).findViewById(R.id.btn_mas).performClick();
        assertEquals("Total: $3.025,00 | Ítems: 1", carga.totales.getText().toString());
    }

    /** The quick load's line: "Modificar Cantidad y Descuentos" with a lone decimal point as the quantity is refused on the field. */
    @Test
    public void aLonePointAsTheQuickLoadLinesQuantityIsRefusedOnTheField() throws Exception {
        CargaRapidaActivity carga = quickLoadWithP1001();
        Session.row(carga.reciclador, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Modificar Cantidad y Descuentos", String.valueOf(options.getAdapter().getItem(0)));
        Shadows.shadowOf(options).performItemClick(0);
        ShadowLooper.idleMainLooper();
        carga.txtCantidad.setText(".");
        carga.dialogProducto.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(carga.dialogProducto.isShowing());
        assertEquals("Debe ingresar una cantidad válida", String.valueOf(carga.txtCantidad.getError()));
    }

    /** The quick load's quantity dialog: a quantity of just "." and its minus counts from 0, the line stays. */
    @Test
    public void theQuickLoadsMinusOnAQuantityOfADecimalPointCountsFromZero() throws Exception {
        CargaRapidaActivity carga = quickLoadWithP1001();
        Session.row(carga.reciclador, 0).findViewById(R.id.opciones).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // "Modificar Cantidad y Descuentos"
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.EditText cantidad = dialog.findViewById(R.id.cantidad);
        cantidad.setText(".");
        dialog.findViewById(R.id.btnMenosMinimo).performClick();
        assertEquals("0", cantidad.getText().toString());
    }

    /**
     * The quick load line's "Modificar Cantidad y Descuentos": each discount takes "12.34" typed
     * over "5.25" (the first value's length lock does not stay).
     */
    @Test
    public void theQuickLoadsDiscountsTakeALongerValueAfterAShortOne() throws Exception {
        CargaRapidaActivity carga = quickLoadWithP1001();
        Session.row(carga.reciclador, 0).findViewById(R.id.btn_mas).performClick();
        Session.row(carga.reciclador, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // "Modificar Cantidad y Descuentos"
        ShadowLooper.idleMainLooper();
        for (android.widget.EditText dto : new android.widget.EditText[]{carga.txtDto, carga.txtDto2, carga.txtDto3, carga.txtDto4, carga.txtDto5}) {
            assertEquals("5.25", Session.typeOver(dto, "5.25"));
            assertEquals("12.34", Session.typeOver(dto, "12.34"));
        }
    }

    /** The quick load with quantities checked by bulto (P1001's is 12): its line, then 5 typed in its "Ver Descuentos" is refused and the line stays. */
    @Test
    public void theQuickLoadsDiscountsDialogRefusesAQuantityOffTheBultoAndKeepsTheLine() throws Exception {
        AppDatabase.getInstance(home).saveSyncResponse("appconfig", "{\"appconfig\":[{\"campo\":\"UNIDADESPACK\",\"empresa\":\"1\",\"valor\":\"2\"},"
                + "{\"campo\":\"VALIDARCANTIDAD\",\"empresa\":\"1\",\"valor\":\"1\"}]}", "1");
        CargaRapidaActivity carga = quickLoadWithP1001();
        Session.row(carga.reciclador, 0).findViewById(R.id.btn_mas).performClick();
        assertEquals(1, carga.listaproductoscurso.size());
        String number = carga.listaproductoscurso.get(0).getNumber();
        Session.row(carga.reciclador, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Ver Descuentos", String.valueOf(options.getAdapter().getItem(3)));
        Shadows.shadowOf(options).performItemClick(3);
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // the dialog's fields: the product's header, the quantity, then the five discounts
        android.view.ViewGroup fields = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((android.widget.EditText) fields.getChildAt(1)).setText("5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, carga.listaproductoscurso.size());
        assertEquals(number, carga.listaproductoscurso.get(0).getNumber());
    }

    /**
     * The quick load of C0002 (with a discount by product) with P1001 found: 6 typed as P1001's
     * quantity on its pre-authorised discount is taken, and the quick load holds P1001 by 6.
     */
    @Test
    public void theQuickLoadsPreAuthorisedDiscountTakesATypedQuantity() throws Exception {
        android.content.ContentValues byProduct = new android.content.ContentValues();
        byProduct.put("cliente", "C0002");
        byProduct.put("codigo", "P2002");
        byProduct.put("descuento", "0");
        byProduct.put("empresa", "1");
        AppDatabase.getInstance(home).getWritableDatabase().insert("dtocli", null, byProduct);
        CargaRapidaActivity carga = quickLoadWithP1001();
        giveOnDiscount(carga, () -> Session.row(carga.reciclador, 0).findViewById(R.id.ic_despreaut2).performClick(), 1, "6");
        assertEquals(1, carga.listaproductoscurso.size());
        assertEquals("6.0", carga.listaproductoscurso.get(0).getNumber());
    }

    /**
     * The quick load of C0002 (with a discount by product) with P1001 found, the pre-authorised
     * discount of P1001 covering P1002 too (not among the found rows): P1001's discount gives P1002 5, then 7; the quick load holds
     * P1002 once, by 7.
     */
    @Test
    public void theQuickLoadHoldsAProductGivenOnADiscountOnce() throws Exception {
        android.content.ContentValues covered = new android.content.ContentValues();
        covered.put("Id", "2");
        covered.put("iddpa", "1");
        covered.put("codigo", "P1002");
        covered.put("empresa", "1");
        AppDatabase.getInstance(home).getWritableDatabase().insert("dpaprod", null, covered);
        // the quick load shows pre-authorised discounts to a client with discounts by product
        android.content.ContentValues byProduct = new android.content.ContentValues();
        byProduct.put("cliente", "C0002");
        byProduct.put("codigo", "P2002");
        byProduct.put("descuento", "0");
        byProduct.put("empresa", "1");
        AppDatabase.getInstance(home).getWritableDatabase().insert("dtocli", null, byProduct);
        CargaRapidaActivity carga = quickLoadWithP1001();
        int counted = 0;
        for (String quantity : new String[]{"5", "7"}) {
            giveOnDiscount(carga, () -> Session.row(carga.reciclador, 0).findViewById(R.id.ic_despreaut2).performClick(), 2, quantity); // Azúcar 1kg, P1002
            if (counted == 0) counted = carga.itemCount;
        }
        assertEquals(1, carga.listaproductoscurso.size());
        assertEquals("7.0", carga.listaproductoscurso.get(0).getNumber());
        assertEquals(counted, carga.itemCount);
    }

    @Test
    public void theHomesCatalogueOrderButtonOpensTheCatalogueWizardForTheClientChosen() throws Exception {
        DynamicMenuFragment menu = (DynamicMenuFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        int position = -1;
        for (int i = 0; i < menu.mainButtons.size(); i++)
            if ("Emitir pedido por catálogo".equals(((BotonMenuPrincipalModel) menu.mainButtons.get(i)).getTit())) position = i;
        RecyclerView buttons = menu.verticalRecycler;
        buttons.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        Session.clearStarted();
        buttons.findViewHolderForAdapterPosition(position).itemView.performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent toList = Session.waitForStarted(home, Session.TIMEOUT_MS);
        assertEquals(108, toList.getIntExtra("redirect", 0));
        ClienteLista lista = Session.open(toList);
        assertTrue("the clients are listed", Session.runUntil(
                () -> lista.adaptador != null && lista.adaptador.getItemCount() > 0, Session.TIMEOUT_MS));
        RecyclerView clients = lista.recyclerView;
        clients.measure(0, 0);
        clients.layout(0, 0, 1000, 2000);
        clients.findViewHolderForAdapterPosition(0).itemView.performClick();
        WizardOrder2CatalogActivity catalogue = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertTrue("the catalogue's pages show the client's products", Session.runUntil(() -> catalogue.estadoView.getText().toString()
                .startsWith("5 Productos"), Session.TIMEOUT_MS));
        assertEquals("C0001", catalogue.cliente.getIdentificador());
        // its supplier filter: Distribuidora Mediterránea ticked leaves that supplier's two products
        catalogue.findViewById(R.id.filter7).performClick();
        ShadowLooper.idleMainLooper();
        dialogs.FilterListDialogFragment suppliers = (dialogs.FilterListDialogFragment) catalogue.getFragmentManager().findFragmentByTag("Filtros por proveedores");
        assertEquals("Distribuidora Mediterránea", suppliers.items.get(1));
        Session.row(suppliers.recyclerView, 1).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) suppliers.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the supplier's products are shown", Session.runUntil(() -> catalogue.estadoView.getText().toString()
                .startsWith("2 Productos"), Session.TIMEOUT_MS));
    }

    @Test
    public void theSeededPreAuthorisedDiscountOpensFromItsProductsRowAndIsTakenOffItsLine() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue("the price list is shown", Session.runUntil(() -> products.adapter != null
                && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        // P1001 (seed dpa, dpaprod of discount 1) is the last row, by name.
        RecyclerView list = products.productList;
        list.scrollToPosition(4);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        android.view.View row = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("P1001", products.adapter.products.get(4).getCode());
        Session.clearStarted();
        row.findViewById(R.id.ic_despreaut2).performClick();
        DescuentosPreAutActivity discount = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        assertEquals("P1001", ((TextView) discount.findViewById(R.id.descripcion)).getText().toString());
        assertEquals("Cantidad a pedir: 6 | Dto: 10%", ((TextView) discount.findViewById(R.id.et_cantidad_seleccionar_cantidad)).getText().toString());
        assertTrue("the discount's products are listed", Session.runUntil(() -> discount.adapter != null
                && discount.adapter.getItemCount() == 1, Session.TIMEOUT_MS));
        // 6 of P1001, "Confirmar": the order's P1001 carries the 10 % off; P1003 x 4 beside it, at its price
        ((android.widget.EditText) Session.row(discount.recyclerView, 0).findViewById(R.id.tvcant)).setText("6");
        discount.findViewById(R.id.btnConfirm).performClick();
        Intent sent = Shadows.shadowOf(products).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(products).receiveResult(sent, Shadows.shadowOf(discount).getResultCode(), Shadows.shadowOf(discount).getResultIntent());
        Session.row(list, 0).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((android.widget.EditText) products.priceDialog.findViewById(R.id.cantidad)).setText("4");
        products.priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, products.selectedProducts.size());
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_3_det detail = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        // P1001: 2500 less 10 % with 21 % VAT, 2722.50 a unit; P1003: 2178 a unit
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 2; i++) rows.append(((TextView) Session.row(detail.recycler, i).findViewById(R.id.card_number)).getText()).append(' ');
        assertTrue(rows.toString(), rows.toString().contains("(6) $16.335,00") && rows.toString().contains("(4) $8.712,00"));
        assertEquals("$25.047,00", detail.totalView.getText().toString());
    }

    /**
     * The pre-authorised discount of P1001 covering P1002 too: P1002 ordered by 3, then searched
     * out of sight, and given 5 on P1001's discount: the order holds P1002 once, by 5.
     */
    @Test
    public void aProductGivenOnADiscountIsHeldOnceInTheOrder() throws Exception {
        android.content.ContentValues covered = new android.content.ContentValues();
        covered.put("Id", "2");
        covered.put("iddpa", "1");
        covered.put("codigo", "P1002");
        covered.put("empresa", "1");
        AppDatabase.getInstance(home).getWritableDatabase().insert("dpaprod", null, covered);
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        int p1002 = 0;
        while (!products.adapter.products.get(p1002).getIdentificador().equals("P1002")) p1002++;
        Session.row(products.productList, p1002).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((android.widget.EditText) products.priceDialog.findViewById(R.id.cantidad)).setText("3");
        products.priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        products.optionsMenu.findItem(R.id.action_search).expandActionView();
        products.textSearchView.setQuery("yerba", true);
        assertListed(products, "P1001 ");
        giveOnDiscount(products, () -> Session.row(products.productList, 0).findViewById(R.id.ic_despreaut2).performClick(), 2, "5"); // Azúcar 1kg, P1002
        assertEquals(1, products.selectedProducts.size());
        assertEquals("5.0", products.selectedProducts.get(0).getNumber());
        assertEquals(1, products.selectedCount);
    }

    /** On the pre-authorised discount, "-" on 0.5 of P1001 (sold by the unit) takes off the 0.5 added, not a whole unit. */
    @Test
    public void thePreAuthorisedDiscountsMinusTakesOffNoMoreThanTheQuantity() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        Session.clearStarted();
        Session.row(products.productList, 4).findViewById(R.id.ic_despreaut2).performClick();
        DescuentosPreAutActivity discount = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> discount.adapter != null && discount.adapter.getItemCount() == 1, Session.TIMEOUT_MS));
        android.view.View row = Session.row(discount.recyclerView, 0);
        ((android.widget.EditText) row.findViewById(R.id.tvcant)).setText("0.5");
        assertEquals(0.5, discount.pedidoTotal, 0.0);
        row.findViewById(R.id.btn_menos).performClick();
        assertEquals(0.0, discount.pedidoTotal, 0.0);
    }

    /**
     * The wizard's filters that the user's permissions show: a supplier ticked in its dialog keeps
     * its products, the pre-authorised discounts keep P1001 (seed dpaprod) and then the others,
     * the discount filter (none of the seed's) is taken off by "Quitar filtros", and the client's most
     * bought (its orders held by the server) keep those.
     */
    @Test
    public void theWizardsSupplierPreAuthorisedAndMostBoughtFiltersKeepTheirProducts() throws Exception {
        Session.serverGet(server[0], "/apph/pedidos/insert?authorization=x&empresa=1&data=" + java.net.URLEncoder.encode(
                "{\"empresa\":\"1\",\"cliente\":{\"identificador\":\"C0002\"},\"productMinModel\":[{\"identificador\":\"P2002\",\"number\":\"3\"}]}", "UTF-8"));
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido", "C0002"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        // the list screens' own "más comprados" button (filter9, Productos') stays hidden here
        assertEquals(android.view.View.GONE, products.findViewById(R.id.filter9).getVisibility());
        assertEquals("Proveedora Litoral", tickFirstSupplier(products));
        assertListed(products, "P1003 P1002 P1001 ");
        tickFirstSupplier(products); // ticked off again
        assertListed(products, "P1003 P2002 P1002 P2001 P1001 ");
        tickFirstSupplier(products); // on again, then "Quitar filtros" from the opened menu
        assertListed(products, "P1003 P1002 P1001 ");
        Shadows.shadowOf(products).clickMenuItem(R.id.action_filtro);
        products.findViewById(R.id.filter4).performClick();
        assertListed(products, "P1003 P2002 P1002 P2001 P1001 ");

        products.onClick(products.fabCancel); // with pre-authorised discounts
        assertListed(products, "P1001 ");
        products.onClick(products.fabCancel); // without
        assertListed(products, "P1003 P2002 P1002 P2001 ");
        products.onClick(products.fabCancel); // off
        assertListed(products, "P1003 P2002 P1002 P2001 P1001 ");
        products.onClick(products.fabSave); // with discount: none of the seed's, then "Quitar filtros"
        assertListed(products, "");
        Shadows.shadowOf(products).clickMenuItem(R.id.action_filtro);
        products.findViewById(R.id.filter4).performClick();
        assertListed(products, "P1003 P2002 P1002 P2001 P1001 ");
        assertEquals("Filtrar por descuento", products.fabSave.getLabelText());
        products.onClick(products.topSellersButton);
        assertListed(products, "P2002 ");
    }

    /** The catalogue of an order (as Promociones opens it for view "3"): the rubros' "all products" opens the wizard with every product listed. */
    @Test
    public void theCataloguesAllProductsOpensTheWizardListingThem() throws Exception {
        ClienteModel client = ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0001", user.getPermisos().codigoempresa));
        com.gartevik.glisergo.CatalogoRubros rubros = Session.open(new Intent(home, com.gartevik.glisergo.CatalogoRubros.class)
                .putExtra("cliente", client).putExtra("usuario", user).putExtra("from", "pedidos").putExtra("tipo", 0));
        assertTrue(Session.runUntil(() -> rubros.categorias.size() > 0, Session.TIMEOUT_MS));
        Session.clearStarted();
        Shadows.shadowOf(rubros).clickMenuItem(R.id.item_list_product);
        Wizard_order_2_pro products = Session.open(Session.waitForStarted(rubros, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
    }

    /** The catalogue of an order: the rubro and subrubro picked open the wizard with that rubro's products listed. */
    @Test
    public void aRubroAndSubrubroPickedInAnOrdersCatalogueOpenTheWizardListingTheirProducts() throws Exception {
        ClienteModel client = ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0001", user.getPermisos().codigoempresa));
        com.gartevik.glisergo.CatalogoRubros rubros = Session.open(new Intent(home, com.gartevik.glisergo.CatalogoRubros.class)
                .putExtra("cliente", client).putExtra("usuario", user).putExtra("from", "pedidos").putExtra("tipo", 0));
        assertTrue(Session.runUntil(() -> rubros.categorias.size() > 0, Session.TIMEOUT_MS));
        Session.clearStarted();
        rubros.openProductList("ALMACÉN");
        com.gartevik.glisergo.CatalogoSubrubros subrubros = Session.open(Session.waitForStarted(rubros, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> subrubros.categorias.size() > 0, Session.TIMEOUT_MS));
        subrubros.openProductList("GENERAL");
        Wizard_order_2_pro products = Session.open(Session.waitForStarted(subrubros, Session.TIMEOUT_MS));
        assertListed(products, "P1003 P1002 P1001 ");
    }

    /** A user who sees orders in view "3" (grid) gets the wizard with the client's products listed. */
    @Test
    public void theWizardInViewThreeListsTheProducts() throws Exception {
        user.getPermisos().p_pedidos_visualizacion = "3";
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        Session.loadsEnd();
        assertEquals(5, products.adapter.getItemCount());
    }

    /** A supplier ticked in the wizard stays applied when the screen is left and shown again (paused and resumed). */
    @Test
    public void theWizardsSupplierFilterStaysAfterAPauseAndResume() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido", "C0002"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        assertEquals("Proveedora Litoral", tickFirstSupplier(products));
        assertListed(products, "P1003 P1002 P1001 ");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(products);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(products);
        Session.runUntil(() -> products.adapter.getItemCount() != 3, 3000); // any reload has its time
        assertEquals(3, products.adapter.getItemCount());
        assertListed(products, "P1003 P1002 P1001 ");
    }

    /**
     * The text search "Az" keeps Azúcar, and its emptied box (✕) lists all again; so does "Quitar
     * filtros"; the code search (its own kind, by code) finds P2001 by "2001", and the collapse
     * arrow (which empties its box) lists all again.
     */
    @Test
    public void theCodeSearchFindsAProductByItsCodeAfterATextSearchAndQuitarFiltros() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        products.optionsMenu.findItem(R.id.action_search).expandActionView();
        products.textSearchView.setQuery("Az", true);
        assertListed(products, "P1002 ");
        products.textSearchView.findViewById(R.id.search_close_btn).performClick();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS); // the typing pause
        assertListed(products, "P1003 P2002 P1002 P2001 P1001 ");
        products.textSearchView.setQuery("Az", true);
        assertListed(products, "P1002 ");
        Shadows.shadowOf(products).clickMenuItem(R.id.action_filtro);
        products.findViewById(R.id.filter4).performClick();
        assertListed(products, "P1003 P2002 P1002 P2001 P1001 ");
        products.optionsMenu.findItem(R.id.action_search_code).expandActionView();
        products.codeSearchView.setQuery("2001", true);
        assertListed(products, "P2001 ");
        products.optionsMenu.findItem(R.id.action_search_code).collapseActionView();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertListed(products, "P1003 P2002 P1002 P2001 P1001 ");
        assertTrue(((TextView) products.findViewById(R.id.estado)).getText().toString().startsWith("5 Productos C0001"));
    }

    /**
     * P2001 taken from a code search ("+" four times in its quantity dialog), then, after "Quitar
     * filtros", P1003 (2) and its row's "Duplicar Producto" (1): the sent order holds the three lines.
     */
    @Test
    public void aLineTakenFromACodeSearchLeavesTheOtherProductsToBeTaken() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido", "C0003"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        products.optionsMenu.findItem(R.id.action_search_code).expandActionView();
        products.codeSearchView.setQuery("2001", true);
        assertListed(products, "P2001 ");
        Session.row(products.productList, 0).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 4; i++) products.priceDialog.findViewById(R.id.btnMasMinimo).performClick();
        products.priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(products).clickMenuItem(R.id.action_filtro);
        products.findViewById(R.id.filter4).performClick();
        assertListed(products, "P1003 P2002 P1002 P2001 P1001 ");
        Session.row(products.productList, 0).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((android.widget.EditText) products.priceDialog.findViewById(R.id.cantidad)).setText("2");
        products.priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse("Ok takes the line", products.priceDialog.isShowing());
        Session.row(products.productList, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        // the row's menu with the price permission: "Duplicar Producto" third
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        ((android.widget.EditText) products.priceDialog.findViewById(R.id.cantidad)).setText("1");
        products.priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse("Ok takes the duplicated line", products.priceDialog.isShowing());

        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        Wizard_order_4_fin fin = send(Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS)));
        Session.runStartedService(ServiceSendOrder.class);
        StringBuilder lines = new StringBuilder();
        for (modelos.ProductMinModel line : new Gson().fromJson(heldOrder("C0003", fin.order.idinterno).get("json").getAsString(), PedidoModel.class).productMinModel)
            lines.append(line.getIdentificador()).append(" x ").append(Double.parseDouble(line.getNumber())).append(' ');
        assertEquals("P2001 x 4.0 P1003 x 2.0 P1003 x 1.0 ", lines.toString());
    }

    /** An order whose send the server does not answer stays on the device's queue, to be sent later. */
    @Test
    public void anOrderSentWhileTheServerIsDownStaysQueued() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido", "C0003"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        Wizard_order_3_det detail = detailOf(products, 0, "3");
        server[0].stop();
        Wizard_order_4_fin fin = send(detail);
        Session.runStartedService(ServiceSendOrder.class);
        Session.backgroundEnds();
        String[] queued = AppDatabase.getPendingData(fin.order.idinterno);
        assertTrue("the order is queued", queued[0].contains(fin.order.idinterno));
    }

    /**
     * The quantity dialog's discount after two decimals: a backspace lifts the length lock to the
     * field's maxEms, so "1.50", backspace and "5" read "1.55", and a third decimal is refused.
     */
    @Test
    public void aBackspaceAfterTwoDecimalsLetsTheDiscountBeTypedAgain() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() > 0, Session.TIMEOUT_MS));
        Session.row(products.productList, 0).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.EditText dto = products.priceDialog.findViewById(R.id.dto);
        dto.requestFocus();
        dto.selectAll();
        for (int key : new int[]{android.view.KeyEvent.KEYCODE_1, android.view.KeyEvent.KEYCODE_PERIOD, android.view.KeyEvent.KEYCODE_5,
                android.view.KeyEvent.KEYCODE_0, android.view.KeyEvent.KEYCODE_DEL, android.view.KeyEvent.KEYCODE_5, android.view.KeyEvent.KEYCODE_7}) {
            dto.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
            dto.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
        }
        assertEquals("1.55", dto.getText().toString());
    }

    /** A user who sees orders in view "2" gets Wizard_order_2_pro_p1, listing the client's price list. */
    @Test
    public void theOrderWizardOfViewTwoListsThePriceList() throws Exception {
        user.getPermisos().p_pedidos_visualizacion = "2";
        com.gartevik.glisergo.Wizard_order_2_pro_p1 products = Session.open(clientAction("emitir pedido"));
        TextView estado = products.findViewById(R.id.estado);
        assertTrue(Session.runUntil(() -> estado.getText().toString().startsWith("5 Productos C0001"), Session.TIMEOUT_MS));
    }

    /** View "2": a product's quantity dialog, 4 and "Ok", takes the line (the badge counts it). */
    @Test
    public void theOrderWizardOfViewTwoTakesAQuantity() throws Exception {
        user.getPermisos().p_pedidos_visualizacion = "2";
        com.gartevik.glisergo.Wizard_order_2_pro_p1 products = Session.open(clientAction("emitir pedido"));
        TextView estado = products.findViewById(R.id.estado);
        assertTrue(Session.runUntil(() -> estado.getText().toString().startsWith("5 Productos C0001"), Session.TIMEOUT_MS));
        RecyclerView page = (RecyclerView) com.gartevik.glisergo.Wizard_order_2_pro_p1.pager.findViewWithTag("view0");
        Session.row(page, 0).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper(); // the dialog's show listener gives "Ok" its check
        android.app.AlertDialog quantity = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) quantity.findViewById(R.id.cantidad)).setText("4");
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(quantity.isShowing());
        assertEquals(1, products.addedCount);
    }

    /** View "2": P1001's pre-authorised discount, from its row, opens listing the discount's product. */
    @Test
    public void theOrderWizardOfViewTwoOpensARowsPreAuthorisedDiscount() throws Exception {
        user.getPermisos().p_pedidos_visualizacion = "2";
        com.gartevik.glisergo.Wizard_order_2_pro_p1 products = Session.open(clientAction("emitir pedido"));
        TextView estado = products.findViewById(R.id.estado);
        assertTrue(Session.runUntil(() -> estado.getText().toString().startsWith("5 Productos C0001"), Session.TIMEOUT_MS));
        RecyclerView page = (RecyclerView) com.gartevik.glisergo.Wizard_order_2_pro_p1.pager.findViewWithTag("view0");
        java.util.List<modelos.ProductModel> shown = ((adaptadores.ProductAdapter) page.getAdapter()).products;
        int p1001 = 0;
        while (!shown.get(p1001).getIdentificador().equals("P1001")) p1001++;
        Session.clearStarted();
        Session.row(page, p1001).findViewById(R.id.ic_despreaut2).performClick();
        DescuentosPreAutActivity discount = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        assertTrue("the discount's product is listed", Session.runUntil(() -> discount.adapter != null
                && discount.adapter.getItemCount() == 1, Session.TIMEOUT_MS));
    }

    /**
     * View "2", the pre-authorised discount of P1001 covering P1002 too, P1002 searched out of
     * sight: P1001's discount gives P1002 5, then 7; the products added hold P1002 once, by 7.
     */
    @Test
    public void theOrderWizardOfViewTwoHoldsAProductGivenOnADiscountOnce() throws Exception {
        android.content.ContentValues covered = new android.content.ContentValues();
        covered.put("Id", "2");
        covered.put("iddpa", "1");
        covered.put("codigo", "P1002");
        covered.put("empresa", "1");
        AppDatabase.getInstance(home).getWritableDatabase().insert("dpaprod", null, covered);
        user.getPermisos().p_pedidos_visualizacion = "2";
        com.gartevik.glisergo.Wizard_order_2_pro_p1 products = Session.open(clientAction("emitir pedido"));
        TextView estado = products.findViewById(R.id.estado);
        assertTrue(Session.runUntil(() -> estado.getText().toString().startsWith("5 Productos C0001"), Session.TIMEOUT_MS));
        products.searchView.setIconified(false);
        products.searchView.setQuery("yerba", true);
        assertTrue(Session.runUntil(() -> estado.getText().toString().startsWith("1 Producto"), Session.TIMEOUT_MS));
        int counted = 0;
        for (String quantity : new String[]{"5", "7"}) {
            RecyclerView page = (RecyclerView) com.gartevik.glisergo.Wizard_order_2_pro_p1.pager.findViewWithTag("view0");
            giveOnDiscount(products, () -> Session.row(page, 0).findViewById(R.id.ic_despreaut2).performClick(), 2, quantity); // Azúcar 1kg, P1002
            if (counted == 0) counted = products.addedCount;
        }
        assertEquals(1, products.addedProducts.size());
        assertEquals("7.0", products.addedProducts.get(0).getNumber());
        assertEquals(counted, products.addedCount);
    }

    /** View "2": a name search ("1kg") lists its two products, and a category filter applied after it keeps the search. */
    @Test
    public void theOrderWizardOfViewTwoKeepsASearchThroughAFilter() throws Exception {
        user.getPermisos().p_pedidos_visualizacion = "2";
        com.gartevik.glisergo.Wizard_order_2_pro_p1 products = Session.open(clientAction("emitir pedido"));
        TextView estado = products.findViewById(R.id.estado);
        assertTrue(Session.runUntil(() -> estado.getText().toString().startsWith("5 Productos C0001"), Session.TIMEOUT_MS));
        products.searchView.setIconified(false);
        products.searchView.setQuery("1kg", true);
        assertTrue(Session.runUntil(() -> estado.getText().toString().startsWith("2 Productos C0001"), Session.TIMEOUT_MS));
        Session.tickFilter(products, R.id.filter, "Filtros por " + products.importCode, "Almac\u00e9n");
        assertTrue(Session.runUntil(() -> products.loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED, Session.TIMEOUT_MS));
        assertEquals("2 Productos", estado.getText().toString().substring(0, 11));
    }

    /** A client whose sale condition is not among the synced ones: the catalogue and the wizards of the default view and view "2" open its products, with no condition line. */
    @Test
    public void aClientWhoseConditionIsNotSyncedGetsItsProducts() throws Exception {
        AppDatabase.getInstance(home).getWritableDatabase().delete("condition", "Id = ?", new String[]{"1"}); // C0001's
        WizardOrder2CatalogActivity catalogue = Session.open(clientAction("emitir pedido catalogo"));
        assertTrue(Session.runUntil(() -> catalogue.estadoView.getText().toString().startsWith("5 Productos"), Session.TIMEOUT_MS));
        assertNull(catalogue.pedido.findBoniRec("002"));
        Wizard_order_2_pro wizard = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> wizard.adapter != null && wizard.adapter.getItemCount() > 0, Session.TIMEOUT_MS));
        assertNull(wizard.order.findBoniRec("002"));
        user.getPermisos().p_pedidos_visualizacion = "2";
        com.gartevik.glisergo.Wizard_order_2_pro_p1 products = Session.open(clientAction("emitir pedido"));
        TextView estado = products.findViewById(R.id.estado);
        assertTrue(Session.runUntil(() -> estado.getText().toString().startsWith("5 Productos C0001"), Session.TIMEOUT_MS));
    }

    /** The wizard's sort buttons list as their labels say: by code up and down, by name down, by amount (the client's price). */
    @Test
    public void theWizardsSortButtonsListInTheOrderTheySay() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        sortBy(products, R.id.ordenar_codigo_asc);
        assertListed(products, "P1001 P1002 P1003 P2001 P2002 ");
        sortBy(products, R.id.ordenar_codigo_desc);
        assertListed(products, "P2002 P2001 P1003 P1002 P1001 ");
        sortBy(products, R.id.ordenar_nombre_desc);
        assertListed(products, "P1001 P2001 P1002 P2002 P1003 ");
        sortBy(products, R.id.ordenar_importe); // list 1: 700, 900, 1500, 1800, 2500
        assertListed(products, "P2002 P1002 P2001 P1003 P1001 ");
    }

    /** Opens the wizard's sort menu and presses the sort button shown. */
    /** The detail's next step, then the last step's send, as Android pauses the detail (which saves its order) before that step opens. */
    /** The quick load opened from the order wizard of C0002, with P1001 found by its code. */
    private CargaRapidaActivity quickLoadWithP1001() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido", "C0002"));
        assertTrue("the price list is shown", Session.runUntil(() -> products.adapter != null, Session.TIMEOUT_MS));
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.action_carga_rapida);
        CargaRapidaActivity carga = Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
        carga.codigo_edittext.setText("P1001");
        carga.codigo_edittext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the product is picked", Session.runUntil(() -> !carga.modo_carga && carga.itemSeleccionado != null, Session.TIMEOUT_MS));
        return carga;
    }

    /** Promociones from P1001's row (the fifth) of the order wizard for C0001, its promotions loaded. */
    private com.gartevik.glisergo.Promociones openPromotions() throws Exception {
        Wizard_order_2_pro products = Session.open(clientAction("emitir pedido"));
        assertTrue(Session.runUntil(() -> products.adapter != null && products.adapter.getItemCount() == 5, Session.TIMEOUT_MS));
        Session.clearStarted();
        Session.row(products.productList, 4).findViewById(R.id.btn_detalle).performClick();
        com.gartevik.glisergo.Promociones promociones = Session.open(Shadows.shadowOf(products).getNextStartedActivityForResult().intent);
        Session.loadsEnd();
        return promociones;
    }

    /** The row's product taken with a quantity ("Ok" in its quantity dialog), then the cart's count opens the detail step. */
    public static Wizard_order_3_det detailOf(Wizard_order_2_pro products, int row, String quantity) throws Exception {
        Session.row(products.productList, row).findViewById(R.id.card_number).performClick();
        ShadowLooper.idleMainLooper();
        ((android.widget.EditText) products.priceDialog.findViewById(R.id.cantidad)).setText(quantity);
        products.priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.clearStarted();
        Shadows.shadowOf(products).clickMenuItem(R.id.item_count);
        return Session.open(Session.waitForStarted(products, Session.TIMEOUT_MS));
    }

    /**
     * The pre-authorised discount that open starts from the screen, once it lists that many
     * products: the quantity typed in its first row, "Confirmar", and its result handed back to the screen.
     */
    public static void giveOnDiscount(Activity screen, Runnable open, int listed, String quantity) throws Exception {
        Session.clearStarted();
        open.run();
        DescuentosPreAutActivity discount = Session.open(Session.waitForStarted(screen, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> discount.adapter != null && discount.adapter.getItemCount() == listed, Session.TIMEOUT_MS));
        ((android.widget.EditText) Session.row(discount.recyclerView, 0).findViewById(R.id.tvcant)).setText(quantity);
        discount.findViewById(R.id.btnConfirm).performClick();
        Intent sent = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(screen).receiveResult(sent, Shadows.shadowOf(discount).getResultCode(), Shadows.shadowOf(discount).getResultIntent());
    }

    private static Wizard_order_4_fin send(Wizard_order_3_det detail) throws Exception {
        detail.findViewById(R.id.btn_next).performClick();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
        Wizard_order_4_fin fin = Session.open(Session.waitForStarted(detail, Session.TIMEOUT_MS));
        fin.findViewById(R.id.btn_next).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        return fin;
    }

    /** The client's order with that idinterno, as the stand-in's orders query lists it once the send service has run. */
    private JsonObject heldOrder(String client, String idinterno) throws Exception {
        JsonObject[] found = new JsonObject[1];
        assertTrue("the stand-in holds the order", Session.runUntil(() -> {
            for (JsonElement rec : JsonParser.parseString(Session.serverGet(server[0], "/apph/consultar/pedidos?cliente=" + client))
                    .getAsJsonObject().getAsJsonArray("pedidos"))
                if (idinterno.equals(rec.getAsJsonObject().get("idinterno").getAsString())) found[0] = rec.getAsJsonObject();
            return found[0] != null;
        }, Session.TIMEOUT_MS));
        return found[0];
    }

    private static void sortBy(Wizard_order_2_pro products, int id) {
        products.findViewById(R.id.select_order).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the menu opens its buttons one by one
        assertTrue(products.findViewById(id).isShown());
        products.findViewById(id).performClick();
    }

    /** Opens the wizard's supplier filter and ticks its first supplier (on, or off again), OK; returns that supplier. */
    private static String tickFirstSupplier(Wizard_order_2_pro products) {
        products.onClick(products.fabScan);
        ShadowLooper.idleMainLooper();
        dialogs.FilterListDialogFragment suppliers = (dialogs.FilterListDialogFragment) products.getFragmentManager().findFragmentByTag("Filtros por proveedores");
        Session.row(suppliers.recyclerView, 0).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) suppliers.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return suppliers.items.get(0);
    }

    /** Waits until the wizard lists the products of these codes, in this order. */
    private static void assertListed(Wizard_order_2_pro products, String codes) throws Exception {
        java.util.concurrent.Callable<String> listed = () -> {
            StringBuilder sb = new StringBuilder();
            for (modelos.ProductModel p : new java.util.ArrayList<>(products.adapter.products)) sb.append(p.getCode()).append(' ');
            return sb.toString();
        };
        Session.runUntil(() -> codes.equals(listed.call()), Session.TIMEOUT_MS);
        assertEquals(codes, listed.call());
    }
}
