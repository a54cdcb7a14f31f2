package jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.ConfigListFragment;
import com.gartevik.glisergo.DatosActivity;
import com.gartevik.glisergo.EclientesCuentaCorriente;
import com.gartevik.glisergo.EclientesCuentaCorrienteResumen;
import com.gartevik.glisergo.HtmlDetalle;
import com.gartevik.glisergo.PreviewActivity;
import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.ProductosPreview;
import com.gartevik.glisergo.Proveedores;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.SeleccionarFilesActivity;
import com.gartevik.glisergo.TareasActivity;
import com.gartevik.glisergo.VerHtml;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import adaptadores.DetailListAdapter;
import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * From the program's start: a client's price list written as a PDF and shared, a document
 * of the current account shown as the server's HTML, the suppliers listed and searched, a PDF
 * attached to a task.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewsTest {
    private final StubServer[] server = new StubServer[1];
    private Activity home;
    private UsuarioModel user;

    @Before
    public void logInAndSync() throws Exception {
        Session.freshDevice();
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Session.logIn(server);
        user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.startSync(home);
        AppDatabase db = AppDatabase.getInstance(home);
        assertTrue("the data arrives", Session.runUntil(() -> Session.rows(db, "client") > 0
                && Session.rows(db, "proveedores") > 0 && Session.rows(db, "comprobantes") > 0, Session.TIMEOUT_MS));
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    /** The next screen (or action) the activity starts, past the permission requests on the way. */
    private static Intent started(Activity from, String classOrAction) throws Exception {
        Intent[] found = new Intent[1];
        assertTrue(classOrAction + " is started", Session.runUntil(() -> {
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            if (next != null && (classOrAction.equals(next.getAction()) || next.getComponent() != null
                    && next.getComponent().getClassName().endsWith(classOrAction))) found[0] = next;
            return found[0] != null;
        }, Session.TIMEOUT_MS));
        return found[0];
    }

    /** The first row of a list, once it shows rows. */
    private static View firstRow(RecyclerView list) throws Exception {
        assertTrue("the list shows rows", Session.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, Session.TIMEOUT_MS));
        return Session.row(list, 0);
    }

    /** Chooses "Detalle" in the options of a list's first row (a document or a summary). */
    private static void detailOfFirstRow(RecyclerView list) throws Exception {
        firstRow(list).findViewById(R.id.imgOpciones).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().findItem(R.id.action_detalle));
    }

    /** A menu action that asks for a client, with the first client chosen: the action's screen. */
    private <T extends Activity> T chooseClient(String action, String screen) throws Exception {
        Session.clearStarted();
        HelperApp.openAction(action, "", home, user, 0, null, action);
        ClienteLista lista = Session.open(started(home, ".ClienteLista"));
        // the clients' rows, not the loading row the list shows until they arrive
        assertTrue("the clients are listed", Session.runUntil(() -> lista.adaptador.getItemCount() > 0, Session.TIMEOUT_MS));
        firstRow(lista.recyclerView).performClick();
        return Session.open(started(lista, screen));
    }

    /** The task form's "add files" screen, its actions dialog shown (the camera allowed). */
    private static SeleccionarFilesActivity addFiles(TareasActivity form) throws Exception {
        form.imgAddImagenes.performClick();
        SeleccionarFilesActivity files = Session.open(started(form, ".SeleccionarFilesActivity"));
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.CAMERA);
        files.findViewById(R.id.fabAgregar).performClick();
        return files;
    }

    /** Taps an item of the list dialog shown last. */
    private static void choose(int position) {
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        Shadows.shadowOf(items).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePriceListOfAClientIsWrittenAsAPdfAndShared() throws Exception {
        Productos productos = chooseClient("lista de precios", ".Productos");
        Session.runFor(1000);
        productos.fabTop.performClick();
        choose(0); // "Listado de Precios"
        choose(0); // "Generar PDF y compartir"
        ProductosPreview preview = Session.open(started(productos, ".ProductosPreview"));
        Intent share = started(preview, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals("Listado_de_precios.pdf | Almacén Don Pepe", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri sent = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(sent.toString().startsWith("content://com.gartevik.glisergo.fileprovider/"));

        // The file shared is a real PDF holding the client and the list's prices.
        PdfReader reader = new PdfReader(Session.app().getContentResolver().openInputStream(sent));
        String page = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(page, page.contains("Cliente: (C0001) | Almacén Don Pepe"));
        // Price, IVA 21% and final price of each product, one line each.
        assertTrue(page, page.contains("P1001 Yerba mate 1kg$2.500,00$525,00$3.025,00"));
        assertTrue(page, page.contains("P2002 Agua mineral 2l$700,00$147,00$847,00"));
        assertTrue(page, page.contains("(5 de 5)"));
    }

    @Test
    public void aDocumentOfTheCurrentAccountShowsItsDetail() throws Exception {
        // The client's documents are summed up first: the summary's detail lists them.
        Activity first = chooseClient("cuenta corriente", ".EclientesCuentaCorriente");
        EclientesCuentaCorrienteResumen resumen = Session.open(started(first, ".EclientesCuentaCorrienteResumen"));
        detailOfFirstRow(resumen.recyclerView);
        EclientesCuentaCorriente account = Session.open(started(resumen, ".EclientesCuentaCorriente"));
        detailOfFirstRow(account.recyclerView);

        HtmlDetalle detalle = Session.open(started(account, ".HtmlDetalle"));
        assertTrue("the server's HTML is shown", Session.runUntil(() ->
                Shadows.shadowOf(detalle.webView).getLastLoadDataWithBaseURL() != null, Session.TIMEOUT_MS));
        String html = Shadows.shadowOf(detalle.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("0001-00001234") && html.contains("15000.00"));
    }

    @Test
    public void theSuppliersAreListedAndSearched() throws Exception {
        Session.clearStarted();
        HelperApp.openAction("proveedores", "", home, user, 0, null, "Proveedores");
        Proveedores proveedores = Session.open(started(home, ".Proveedores"));
        assertEquals(2, proveedores.adapter.getItemCount());
        assertEquals("2 Proveedores", proveedores.countLabel.getText().toString());

        // A search matches the name or the address, in any case.
        proveedores.onQueryTextChange("litoral");
        assertEquals(1, proveedores.adapter.getItemCount());
        proveedores.onQueryTextChange("AV. COLÓN");
        assertEquals("Distribuidora Mediterránea", ((modelos.ProveedorModel) proveedores.searchResults.get(0)).getName());
        assertEquals("1 Proveedor | Filtros Activos", proveedores.countLabel.getText().toString());
    }

    /** "ver html" and "datos" from the home: a client's information (VerHtml) and the company's data (DatosActivity). */
    @Test
    public void theInformationOfAClientAndTheDataOfTheCompanyAreShown() throws Exception {
        VerHtml info = chooseClient("ver html", ".VerHtml");
        String html = Shadows.shadowOf(info.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>Almacén Don Pepe</h3>") && html.contains("Entrega martes y viernes"));

        Session.clearStarted();
        HelperApp.openAction("datos", "", home, user, 0, null, "Datos de la empresa");
        DatosActivity datos = Session.open(started(home, ".DatosActivity"));
        ConfigListFragment empresa = (ConfigListFragment) ((FragmentStatePagerAdapter) datos.pager.getViewPager().getAdapter()).instantiateItem(datos.pager.getViewPager(), 0);
        Session.runFor(200);
        DetailListAdapter rows = empresa.adapter;
        assertEquals("Distribuidora Demo SA", rows.title);
        java.util.List<String> data = java.util.Arrays.asList(rows.rows.get(rows.rows.size() - 1));
        // the data of the user's company (1), not of the other one's
        assertTrue(data.toString(), data.containsAll(java.util.Arrays.asList("Domicilio: ", "Av. Siempreviva 742", "CUIT: ", "30-71234567-1")));
        ConfigListFragment parametros = (ConfigListFragment) ((FragmentStatePagerAdapter) datos.pager.getViewPager().getAdapter()).instantiateItem(datos.pager.getViewPager(), 1);
        Session.runFor(200);
        data = java.util.Arrays.asList(parametros.adapter.rows.get(parametros.adapter.rows.size() - 1));
        assertTrue(data.toString(), data.containsAll(java.util.Arrays.asList("LIMITE: ", "Días de validez de los datos")));

        // once the home's company label switches to the other company (2), it names that one
        ((base.BaseActivity) home).empresaTextView.performClick();
        Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Session.runFor(500);
        Session.clearStarted();
        HelperApp.openAction("datos", "", home, new HelperApp<UsuarioModel>(home).getSavedUser(), 0, null, "Datos de la empresa");
        DatosActivity norte = Session.open(started(home, ".DatosActivity"));
        empresa = (ConfigListFragment) ((FragmentStatePagerAdapter) norte.pager.getViewPager().getAdapter()).instantiateItem(norte.pager.getViewPager(), 0);
        Session.runFor(200);
        assertEquals("Distribuidora Norte SRL", empresa.adapter.title);
    }

    /** A logo chosen in "datos" that cannot be written (a folder stands where it goes): the save ends and the screen goes on. */
    @Test
    public void aLogoThatCannotBeWrittenEndsItsSave() throws Exception {
        Session.clearStarted();
        HelperApp.openAction("datos", "", home, user, 0, null, "Datos de la empresa");
        DatosActivity datos = Session.open(started(home, ".DatosActivity"));
        new File(datos.getDir(".image", android.content.Context.MODE_PRIVATE), adaptadores.StringViewUtils.appendUserCode(datos.user, new StringBuilder(), "_logo.jpg")).mkdirs();
        DatosActivity.SaveImageTask save = datos.new SaveImageTask();
        save.execute(android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888));
        Session.loadsEnd();
        assertTrue("the save ends", !save.progressDialog.isShowing());
    }

    /** The preview of a sent order, turned and then closed before its PDF arrives (a slow network): its downloads end quietly. */
    @Test
    public void aPreviewTurnedAndClosedBeforeItsPdfArrivesEndsQuietly() throws Exception {
        Intent preview = PresupuestosTest.nextScreen(jobs.products.FavoritosTest.orderThePromotion(home, user));
        java.util.concurrent.CountDownLatch network = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        org.robolectric.android.controller.ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class, preview).setup();
        screen.recreate();
        screen.pause().stop().destroy();
        network.countDown();
        Session.loadsEnd();
    }

    @Test
    public void aPdfChosenForATaskIsAttachedToIt() throws Exception {
        TareasActivity form = chooseClient("emitir tareas", ".TareasActivity");
        SeleccionarFilesActivity files = addFiles(form);
        choose(2); // "Seleccionar un PDF"
        Intent chooser = started(files, Intent.ACTION_CHOOSER);
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The user picks a PDF: the screen keeps a copy of it under its name.
        File chosen = new File(files.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "catalogo.pdf");
        Files.write(chosen.toPath(), "%PDF-1.4 catalogo".getBytes());
        Uri uri = FileProvider.getUriForFile(files, "com.gartevik.glisergo.fileprovider", chosen);
        Shadows.shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue("the file is added", Session.runUntil(() -> files.files.size() == 1, Session.TIMEOUT_MS));
        assertEquals("catalogo.pdf", files.files.get(0).getNombre());
        assertEquals("%PDF-1.4 catalogo", new String(Files.readAllBytes(new File(files.files.get(0).getFile()).toPath())));

        // Back in the task, the file is counted.
        Shadows.shadowOf(form).receiveResult(new Intent(form, SeleccionarFilesActivity.class), Activity.RESULT_OK, null);
        assertEquals("ARCHIVOS AGREGADOS: 1", form.txtImagenes.getText().toString());
    }

    /** A ".xlsx" spreadsheet chosen for a task is kept as an ".xlsx" copy, which a viewer can tell from its name. */
    @Test
    public void anXlsxChosenForATaskIsKeptAsAnXlsx() throws Exception {
        TareasActivity form = chooseClient("emitir tareas", ".TareasActivity");
        SeleccionarFilesActivity files = addFiles(form);
        choose(3); // "Seleccionar un XLS"
        Intent chooser = started(files, Intent.ACTION_CHOOSER);
        File chosen = new File(files.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "precios.xlsx");
        Files.write(chosen.toPath(), "PK precios".getBytes());
        Uri uri = FileProvider.getUriForFile(files, "com.gartevik.glisergo.fileprovider", chosen);
        Shadows.shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue("the file is added", Session.runUntil(() -> files.files.size() == 1, Session.TIMEOUT_MS));
        assertTrue(files.files.get(0).getFile(), files.files.get(0).getFile().endsWith(".xlsx"));
    }

    /** A provider's stream hands the PDF over in pieces, telling only of the piece at hand: the copy is whole. */
    @Test
    public void aPdfStreamedInPiecesIsCopiedWhole() throws Exception {
        TareasActivity form = chooseClient("emitir tareas", ".TareasActivity");
        SeleccionarFilesActivity files = addFiles(form);
        choose(2); // "Seleccionar un PDF"
        Intent chooser = started(files, Intent.ACTION_CHOOSER);
        File chosen = new File(files.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "piezas.pdf");
        Files.write(chosen.toPath(), "%PDF-1.4 catalogo en piezas".getBytes());
        Uri uri = FileProvider.getUriForFile(files, "com.gartevik.glisergo.fileprovider", chosen);
        Shadows.shadowOf(files.getContentResolver()).registerInputStream(uri, new java.io.FilterInputStream(new java.io.FileInputStream(chosen)) {
            @Override public int available() throws java.io.IOException { return Math.min(8, super.available()); }
            @Override public int read(byte[] b, int off, int len) throws java.io.IOException { return super.read(b, off, Math.min(8, len)); }
        });
        Shadows.shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue("the file is added", Session.runUntil(() -> files.files.size() == 1, Session.TIMEOUT_MS));
        assertEquals("%PDF-1.4 catalogo en piezas", new String(Files.readAllBytes(new File(files.files.get(0).getFile()).toPath())));
    }

    /** A ".jpeg" image picked from the gallery is added like a ".jpg" one. */
    @Test
    public void aJpegPickedFromTheGalleryIsAdded() throws Exception {
        TareasActivity form = chooseClient("emitir tareas", ".TareasActivity");
        SeleccionarFilesActivity files = addFiles(form);
        choose(1); // the gallery
        Intent pick = started(files, Intent.ACTION_PICK);
        File chosen = new File(files.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "frente.jpeg");
        Files.write(chosen.toPath(), "JFIF frente".getBytes());
        Uri uri = FileProvider.getUriForFile(files, "com.gartevik.glisergo.fileprovider", chosen);
        Shadows.shadowOf(files).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue("the image is added", Session.runUntil(() -> files.files.size() == 1, Session.TIMEOUT_MS));
        assertEquals("frente.jpeg", files.files.get(0).getNombre());
    }
}
