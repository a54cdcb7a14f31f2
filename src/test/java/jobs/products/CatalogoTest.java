/*
 * End-to-end Robolectric tests of the product catalogue on a device that logs in against a
 * StubServer and syncs its data into AppDatabase. One test follows the menu action through the
 * client list, rubros and subrubros to ProductosCatalogo and stores a pedido draft. Others cover
 * the rubro filter dialog, a two-term search, and the order by catalogue
 * (WizardOrder2CatalogActivity), whose pages show a picture, list prices, curves and variations.
 * The last two cover sharing a product's gallery as a PDF and cancelling that share. Two private
 * helpers, catalogue() and gallery(), repeat the login and sync and open the screen under test.
 */
package jobs.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.gartevik.glisergo.CatalogoRubros;
import com.gartevik.glisergo.CatalogoSubrubros;
import com.gartevik.glisergo.GalleryActivity;
import com.gartevik.glisergo.ProductosCatalogo;

import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "catalago de productos" asks for the client, then the catalogue goes from the rubros to
 * the products; a product added to a pedido is kept as the client's draft.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {
    /**
     * The one-slot array is passed to Session.logIn, and stop() later hands its slot to
     * Session.stopServer, so the server each test starts is stopped after it.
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
    public void theCatalogueReachesTheProductsAndAddsOneToAPedido() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);
        Session.startSync(home);
        // Later steps read clients and products from the local database, so the test waits until
        // the sync has written product rows.
        assertTrue("the products arrive", Session.runUntil(() -> Session.rows(db, "product") > 0, Session.TIMEOUT_MS));

        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction("catalago de productos", "", home, user, 0, null, "Catálogo");
        Intent list = Session.waitForStarted(home, Session.TIMEOUT_MS);
        assertNotNull("the menu action asks for the client", list);
        // The menu action does not open the catalogue itself. It starts the client list with
        // redirect 71, and the next step opens CatalogoRubros directly with the chosen client.
        assertEquals(71, list.getIntExtra("redirect", 0));

        // The client chosen in the list opens the rubros, as ClienteLista's case 71 does.
        ClienteModel client = ClienteModel.fromCursor(db.queryClient("C0001", "1"));
        CatalogoRubros rubros = Session.open(new Intent(home, CatalogoRubros.class)
                .putExtra("cliente", client).putExtra("usuario", user).putExtra("from", "catalogo"));
        assertTrue(Session.runUntil(() -> rubros.categorias.size() > 0, Session.TIMEOUT_MS));
        // Clearing the record of started intents lets waitForStarted return the intent that
        // openProductList starts, not the client list started earlier.
        Session.clearStarted();
        rubros.openProductList("ALMACÉN");
        CatalogoSubrubros subrubros = Session.open(Session.waitForStarted(rubros, Session.TIMEOUT_MS));
        assertTrue(Session.runUntil(() -> subrubros.categorias.size() > 0, Session.TIMEOUT_MS));
        subrubros.openProductList("GENERAL");
        ProductosCatalogo catalogo = Session.open(Session.waitForStarted(subrubros, Session.TIMEOUT_MS));
        assertTrue("the rubro's products are shown", Session.runUntil(() -> catalogo.shownProducts.size() > 0, Session.TIMEOUT_MS));
        // The rubro is chosen as "ALMACÉN", but every product listed carries the rubro "Almacén",
        // so the match does not depend on letter case.
        for (ProductModel p : catalogo.shownProducts) assertEquals("Almacén", p.rubro);

        ProductModel first = catalogo.shownProducts.get(0);
        // Setting orderType 0 and orderKind 1 by hand puts this screen in pedido mode, the state
        // CatalogoRulesTest reaches by opening with tipo 0.
        catalogo.orderType = 0;
        catalogo.orderKind = 1;
        catalogo.addProductToCart(first);
        // The draft is read back by type "pedido", client, an empty argument, user id and company
        // code, and its first column must hold the added product's code.
        Cursor draft = db.queryReporte("pedido", "C0001", "", user.getIdUsuario(), user.getPermisos().codigoempresa);
        assertTrue("the pedido draft is stored", draft.moveToFirst());
        assertTrue(draft.getString(0).contains(first.getCode()));
        assertTrue(catalogo.isInCart(first.getCode()));
    }

    /** The catalogue's "Filtros por Rubros" ticked in its dialog leaves the ticked rubro. */
    @Test
    public void aRubroTickedInTheCataloguesFilterIsTheOneShown() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);
        Session.startSync(home);
        assertTrue("the products arrive", Session.runUntil(() -> Session.rows(db, "product") > 0, Session.TIMEOUT_MS));
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        ClienteModel client = ClienteModel.fromCursor(db.queryClient("C0002", "1"));
        CatalogoRubros rubros = Session.open(new Intent(home, CatalogoRubros.class)
                .putExtra("cliente", client).putExtra("usuario", user).putExtra("from", "catalogo"));
        // The adapter is created after the screen loads, so the wait checks it is not null before
        // checking that client C0002 sees two rubros.
        assertTrue(Session.runUntil(() -> rubros.adapter != null && rubros.adapter.getCount() == 2, Session.TIMEOUT_MS));
        assertTrue(rubros.menuItemFilter.isVisible());
        // clickMenuItem fires the filter action, and idling the main looper runs the posted work,
        // so the dialog fragment is attached under the tag "Filtros por Rubros".
        org.robolectric.Shadows.shadowOf(rubros).clickMenuItem(com.gartevik.glisergo.R.id.action_filtro);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        dialogs.FilterListDialogFragment dialog = (dialogs.FilterListDialogFragment) rubros.getFragmentManager().findFragmentByTag("Filtros por Rubros");
        assertEquals("[ALMACÉN, BEBIDAS]", dialog.items.toString());
        // Row 1 is BEBIDAS, the second of the dialog's items. Ticking it and pressing the positive
        // button should leave only that rubro in the adapter.
        Session.row(dialog.recyclerView, 1).findViewById(com.gartevik.glisergo.R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("only the ticked rubro is shown", Session.runUntil(() -> rubros.adapter.getCount() == 1, Session.TIMEOUT_MS));
        assertEquals("BEBIDAS", ((modelos.CategoriaModel) rubros.adapter.getItem(0)).getName());
    }

    /** A search of two terms ("A|E") lists each rubro that has either once, BEBIDAS having both. */
    @Test
    public void aSearchOfTwoTermsListsEachRubroOnce() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);
        Session.startSync(home);
        assertTrue("the products arrive", Session.runUntil(() -> Session.rows(db, "product") > 0, Session.TIMEOUT_MS));
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        ClienteModel client = ClienteModel.fromCursor(db.queryClient("C0002", "1"));
        CatalogoRubros rubros = Session.open(new Intent(home, CatalogoRubros.class)
                .putExtra("cliente", client).putExtra("usuario", user).putExtra("from", "catalogo"));
        assertTrue(Session.runUntil(() -> rubros.adapter != null && rubros.adapter.getCount() == 2, Session.TIMEOUT_MS));
        // Submitting "A|E" searches for two terms at once, split on the bar.
        rubros.searchView.setQuery("A|E", true);
        // The filtered list only becomes a different object from the original list once the search
        // has run, so this is the signal the search was applied. A count of 2 then shows BEBIDAS,
        // which matches both terms, is listed once.
        assertTrue("the search is applied", Session.runUntil(() -> rubros.adapter.categoriasFiltradas != rubros.adapter.categoriasOriginales, Session.TIMEOUT_MS));
        assertEquals(2, rubros.adapter.getCount());
    }

    /**
     * The order by catalogue: the page shows its product's picture (the stand-in's grey placeholder, drawn), and a long
     * press on its title shows the product's price on each list (seed dlistapr).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theCataloguePageShowsItsPictureAndALongPressOnItsTitleThePriceOfEachList() throws Exception {
        com.gartevik.glisergo.WizardOrder2CatalogActivity catalogue = catalogue();
        ui.CatalogPageFragment page = (ui.CatalogPageFragment) catalogue.getSupportFragmentManager().findFragmentByTag("f0");
        assertEquals("P1003", page.product.getIdentificador());
        // The bitmap has the image view's size and is drawn into repeatedly, because the picture
        // loads asynchronously and the centre pixel only takes the expected colour once it is
        // shown.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(page.mainImage.getWidth(), page.mainImage.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        assertTrue("the page shows its product's picture", Session.runUntil(() -> {
            page.mainImage.draw(new android.graphics.Canvas(drawn));
            return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) == 0xFFDEDEDE;
        }, Session.TIMEOUT_MS));
        // The long press shows an InfoDialog. Its web view's HTML holds one paragraph per price
        // list, with the price grouped by dots and the decimals after a comma, for example "2:
        // $1.980,00".
        page.titleText.performLongClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        dialogs.InfoDialog prices = (dialogs.InfoDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prices.isShowing());
        String shown = org.robolectric.Shadows.shadowOf(prices.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("<p>1: $1.800,00</p>") && shown.contains("<p>2: $1.980,00</p>"));
    }

    /** A product's gallery shared from its menu: its PDF, the picture in it, goes to the chooser. */
    @Test
    public void aGallerySharedWithItsPictureOpensTheChooser() throws Exception {
        GalleryActivity gallery = gallery();
        org.robolectric.Shadows.shadowOf(gallery).clickMenuItem(com.gartevik.glisergo.R.id.action_share);
        assertTrue("the chooser opens", Session.runUntil(() -> {
            Intent started = org.robolectric.Shadows.shadowOf(gallery).peekNextStartedActivity();
            return started != null && Intent.ACTION_CHOOSER.equals(started.getAction());
        }, Session.TIMEOUT_MS));
    }

    /**
     * Logs in, waits for product rows, and opens the gallery of product P1001 for client C0001
     * with modoproductos 0. It returns only after the media list has entries, so the share has a
     * picture to put in its PDF.
     */
    private GalleryActivity gallery() throws Exception {
        Activity home = Session.logIn(server);
        final AppDatabase db = AppDatabase.getInstance(home);
        Session.startSync(home);
        assertTrue("the products arrive", Session.runUntil(() -> Session.rows(db, "product") > 0, Session.TIMEOUT_MS));
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        ClienteModel client = ClienteModel.fromCursor(db.queryClient("C0001", "1"));
        GalleryActivity gallery = Session.open(new Intent(home, GalleryActivity.class).putExtra("cliente", client)
                .putExtra("usuario", user).putExtra("codigo", "P1001").putExtra("name", "Yerba mate 1kg").putExtra("modoproductos", 0));
        assertTrue("the pictures arrive", Session.runUntil(() -> gallery.mediaList.size() > 0, Session.TIMEOUT_MS));
        return gallery;
    }

    /**
     * A product's gallery shared, the user pressing "Cancelar" while the PDF is made: no chooser
     * opens, and the next share makes the PDF anew.
     */
    @Test
    public void aGalleryPdfCancelledWhileMadeOpensNoChooser() throws Exception {
        GalleryActivity gallery = gallery();
        Session.clearStarted();
        // the share's task, its dialog's "Cancelar" pressed while the PDF is made
        gallery.pdfTask = gallery.new PdfTask();
        gallery.pdfTask.onPreExecute();
        gallery.pdfTask.progressDialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(gallery.pdfTask.isCancelled());
        // doInBackground runs directly after the cancellation. The assertions require that it
        // opens no chooser and leaves cachedKeys empty, so a later share has to make the PDF
        // again.
        gallery.pdfTask.doInBackground(new Object[0]);
        assertNull("no chooser opens", org.robolectric.Shadows.shadowOf(gallery).getNextStartedActivity());
        assertTrue("the PDF is not kept as made", gallery.cachedKeys.isEmpty());
    }

    /**
     * The order by catalogue, the device's rows written first (variaciones in the column order that
     * the page reads: product, variation code, attributes).
     */
    private com.gartevik.glisergo.WizardOrder2CatalogActivity catalogue(String... rows) throws Exception {
        Activity home = Session.logIn(server);
        Session.startSync(home);
        // This helper waits for the "sincronizar" flag in the "fromsincro" preferences, the end of
        // the whole sync, not just for the first product rows.
        assertTrue("the sync ends", Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));
        // The extra rows are written after the sync has ended and before the client list opens, so
        // the catalogue's pages read them when they load.
        for (String row : rows) AppDatabase.getInstance(home).getWritableDatabase().execSQL(row);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // The client list is opened for the "emitir pedido catalogo" action, and clicking its
        // first row starts the order by catalogue.
        com.gartevik.glisergo.ClienteLista lista = Session.clientList(home, user, "emitir pedido catalogo");
        Session.row(lista.recyclerView, 0).performClick();
        com.gartevik.glisergo.WizardOrder2CatalogActivity catalogue = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        // The status text starting with "5 Productos" shows the product list has loaded. loadsEnd
        // then lets the pending page loads finish before a test reads the first page, tagged "f0".
        assertTrue(Session.runUntil(() -> catalogue.estadoView.getText().toString().startsWith("5 Productos"), Session.TIMEOUT_MS));
        Session.loadsEnd();
        return catalogue;
    }

    /** "Agregar" on a variation whose line holds the counts of two curves, one of them no longer the product's, opens the quantity dialog with the other's count. */
    @Test
    public void addOnALineHoldingTheCountOfACurveNoLongerTheProductsOpensTheQuantityDialog() throws Exception {
        // Curve C1 has one talle and is linked to P1003 through prod_curvas. P1003 also gets
        // variation V1 with a single Color attribute.
        com.gartevik.glisergo.WizardOrder2CatalogActivity catalogue = catalogue(
                "INSERT INTO curvas (id, Data, empresa, nombre) VALUES ('C1', '[{\"talle\":\"40\",\"cantidad\":\"2\"}]', '1', 'Curva 1')",
                "INSERT INTO prod_curvas (Id, curva, codigo, empresa) VALUES ('1', 'C1', 'P1003', '1')",
                "INSERT INTO variaciones (Id, Data, LastModified, codigoproducto) VALUES ('P1003', 'V1', '[{\"id\":\"C\",\"name\":\"Color\",\"value_id\":\"1\",\"value_name\":\"Rojo\"}]', 'P1003')");
        ui.CatalogPageFragment page = (ui.CatalogPageFragment) catalogue.getSupportFragmentManager().findFragmentByTag("f0");
        // Only C1 is linked to P1003, so the page holds one curve.
        assertEquals(1, page.curves.size());
        // The line for V1 holds counts for C1 (2) and C2 (3), but C2 is not among the product's
        // curves.
        page.product.setNumberCurvas(new org.json.JSONArray().put(new org.json.JSONObject().put("variacion", "V1")
                .put("curvas", "[{\"curva\":\"C1\",\"cantidad\":\"2\"},{\"curva\":\"C2\",\"cantidad\":\"3\"}]")).toString());
        page.addButton.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof dialogs.QuantityDialog);
        // After "Agregar", the dialog's single curve keeps C1's count of "2", and the count for C2
        // is left out.
        assertEquals("2", page.curves.get(0).getNumber());
    }

    /** A curve's row capped at two decimals and then bound to another curve (its view reused) shows that curve's whole quantity. */
    @Test
    public void aCurveRowReusedForAnotherCurveShowsItsWholeQuantity() throws Exception {
        // Both C1 and C2 are linked to P1003 this time, so the quantity dialog lists two curve
        // rows.
        com.gartevik.glisergo.WizardOrder2CatalogActivity catalogue = catalogue(
                "INSERT INTO curvas (id, Data, empresa, nombre) VALUES ('C1', '[{\"talle\":\"40\",\"cantidad\":\"2\"}]', '1', 'Curva 1')",
                "INSERT INTO curvas (id, Data, empresa, nombre) VALUES ('C2', '[{\"talle\":\"42\",\"cantidad\":\"1\"}]', '1', 'Curva 2')",
                "INSERT INTO prod_curvas (Id, curva, codigo, empresa) VALUES ('1', 'C1', 'P1003', '1')",
                "INSERT INTO prod_curvas (Id, curva, codigo, empresa) VALUES ('2', 'C2', 'P1003', '1')",
                "INSERT INTO variaciones (Id, Data, LastModified, codigoproducto) VALUES ('P1003', 'V1', '[{\"id\":\"C\",\"name\":\"Color\",\"value_id\":\"1\",\"value_name\":\"Rojo\"}]', 'P1003')");
        ui.CatalogPageFragment page = (ui.CatalogPageFragment) catalogue.getSupportFragmentManager().findFragmentByTag("f0");
        assertEquals(2, page.curves.size());
        page.product.setNumberCurvas(new org.json.JSONArray().put(new org.json.JSONObject().put("variacion", "V1")
                .put("curvas", "[{\"curva\":\"C1\",\"cantidad\":\"2\"},{\"curva\":\"C2\",\"cantidad\":\"12.75\"}]")).toString());
        page.addButton.performClick();
        dialogs.QuantityDialog dialog = (dialogs.QuantityDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Row 0 is fetched first so the recycler has laid it out; its holder is then taken by
        // adapter position.
        Session.row(dialog.curveList, 0);
        adaptadores.CurvaAdapter.CurvaViewHolder row = (adaptadores.CurvaAdapter.CurvaViewHolder) dialog.curveList.findViewHolderForAdapterPosition(0);
        row.cantidad.setText("");
        // Typing "1", ".", "2", "5" one character at a time must give "1.25", which shows the
        // field allows two decimals.
        for (String typed : new String[]{"1", ".", "2", "5"}) row.cantidad.append(typed);
        assertEquals("1.25", row.cantidad.getText().toString());
        // Rebinding the same holder at position 1, curve C2, must show the full "12.75" from the
        // line, with nothing left over from the input typed while it was bound to row 0.
        dialog.curveList.getAdapter().bindViewHolder(row, 1);
        assertEquals("12.75", row.cantidad.getText().toString());
    }

    /** Off line, the page of a product of two variation attributes whose line holds a count loads, its button reading "Agregar". */
    @Test
    public void offLineThePageOfAProductOfTwoAttributesWithACountLoads() throws Exception {
        // P2002 gets variation V9 with two attributes, Color and Talle, and an imagenes row for V9
        // pointing at "P2002.jpg".
        com.gartevik.glisergo.WizardOrder2CatalogActivity catalogue = catalogue(
                "INSERT INTO variaciones (Id, Data, LastModified, codigoproducto) VALUES ('P2002', 'V9', '[{\"id\":\"C\",\"name\":\"Color\",\"value_id\":\"1\",\"value_name\":\"Rojo\"},{\"id\":\"T\",\"name\":\"Talle\",\"value_id\":\"40\",\"value_name\":\"40\"}]', 'P2002')",
                "INSERT INTO imagenes (codigo, LastModified) VALUES ('V9', 'P2002.jpg')");
        ProductModel second = ((adaptadores.ProductPagerAdapter2) catalogue.pagerAdapter).products.get(1);
        assertEquals("P2002", second.getIdentificador());
        // The line gives V9 a plain count of 2, with no curves.
        second.setNumberCurvas("[{\"variacion\":\"V9\",\"cantidad\":\"2\"}]");
        // With the device off line, the pager moves to the second page. The three loadsEnd calls
        // let its loads finish before the fragment tagged "f1" is read.
        Session.setOnline(false);
        catalogue.viewPager.setCurrentItem(1, false);
        Session.loadsEnd();
        Session.loadsEnd();
        Session.loadsEnd();
        ui.CatalogPageFragment page = (ui.CatalogPageFragment) catalogue.getSupportFragmentManager().findFragmentByTag("f1");
        // There is one variation key per attribute, so two here, and the button reads "Agregar".
        assertEquals(2, page.variationKeys.size());
        assertEquals("Agregar", page.addButton.getText().toString());
    }
}
