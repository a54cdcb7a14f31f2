/*
 * Drives the client screens from start to finish under Robolectric: each test signs the seeded
 * user in through Session, syncs the company settings, opens a form from the home menu or the
 * client list, fills it and checks what the StubServer, the device database or the started screens
 * hold afterwards. Robolectric records a started service without running it, so the tests take the
 * started intent and run the service with Robolectric.buildService. Session.logIn, or
 * ClientesTest.openList given the same array, fills the server slot that the @After method reads.
 * Offline cases toggle the active network with Session.setOnline and later run
 * ServicePendingData's job by hand.
 */
package jobs.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.gartevik.glisergo.AMClientesActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gartevik.glisergo.AMClientesFromJsonActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.ClienteSoloPreview;
import com.gartevik.glisergo.R;
import com.vijay.jsonwizard.activities.JsonFormActivity;

import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServicePendingData;
import servicios.ServiceSendCliente;
import servicios.ServiceSendClienteForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import dialogs.SendConfirmDialog;

/** "alta de clientes" from the home menu; the form checks its fields and sends the client to the server. */
@RunWith(RobolectricTestRunner.class)
public class AltaClienteTest {
    /**
     * A one-slot array so that Session.logIn can hand back the server it starts and stop() can
     * still reach it when a test fails partway through; the slot stays null when a test never logs
     * in, and Session.stopServer allows that.
     */
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        // Runs before every test so the previous test's database, Firestore instance, broadcast
        // registry and FileProvider roots are gone and each test starts from empty storage.
        Session.freshDevice();
    }

    @After
    public void stop() {
        // Waits for background work to end before stopping the server, so no late posts reach the
        // main looper while the next test is being set up.
        Session.stopServer(server[0]);
    }

    @Test
    public void aNewClientIsCheckedAndSentToTheServer() throws Exception {
        Activity home = Session.logIn(server);
        ClientesTest.sync(home); // the form's required fields are a company setting (FORMCLIOBL)
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction("alta de clientes", "", home, usuario, 0, null, "Alta de clientes");
        Intent started = Session.waitForStarted(home, Session.TIMEOUT_MS);
        assertNotNull("the menu action opens the form", started);
        AMClientesActivity form = Session.open(started);
        // The form is checked before anything is typed: with this company's settings the delivery
        // address list is not on screen.
        assertFalse("the company hides the delivery addresses", form.domicilioRecycler.isShown());

        // A CUIT that fails its check digit is refused before anything is sent.
        form.cuitField.setText("20-12345678-0");
        form.nombreField.setText("Kiosco Prueba");
        form.mailField.setText("kiosco@cliente.test");
        form.nextButton.performClick();
        // Only the error is checked here; the next step retypes the CUIT and presses again on the
        // same form.
        assertEquals("El cuit ingresado no es válido", String.valueOf(form.cuitField.getError()));

        form.cuitField.setText("20-12345678-6");
        form.nextButton.performClick();
        // Without the walk-in permission the form asks first: "Enviar" sends now.
        if (ShadowDialog.getLatestDialog() instanceof SendConfirmDialog && ShadowDialog.getLatestDialog().isShowing())
            ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        // The service is started only after the form's own checks and dialogs run, so the test
        // polls the main looper; peekNextStartedService leaves the intent in place and
        // getNextStartedService then takes it.
        Intent send = Session.runUntil(() -> Shadows.shadowOf(form).peekNextStartedService() != null, Session.TIMEOUT_MS)
                ? Shadows.shadowOf(form).getNextStartedService() : null;
        assertNotNull("the form starts the client's send", send);
        assertEquals(ServiceSendCliente.class.getName(), send.getComponent().getClassName());
        // Creating the service and calling startCommand with the form's intent is what makes the
        // HTTP send to the StubServer happen.
        Robolectric.buildService(ServiceSendCliente.class, send).create().startCommand(0, 1);

        // Polls the server's search endpoint because the send runs off the main thread; the query
        // "kiosco" matches the name typed above.
        assertTrue("the server holds the new client", Session.runUntil(
                () -> Session.serverGet(server[0], "/apph/buscar/clientes?authorization=x&empresa=1&buscar=kiosco").contains("Kiosco Prueba"),
                Session.TIMEOUT_MS));

        // The client sent is shown in its preview, whose menu offers a new client with its icon.
        Intent shown = Session.waitForStarted(form, Session.TIMEOUT_MS);
        assertEquals(ClienteSoloPreview.class.getName(), shown.getComponent().getClassName());
        ClienteSoloPreview preview = Session.open(shown);
        Menu menu = ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_new).getIcon());
        // The item is passed to onOptionsItemSelected directly instead of being clicked, so the
        // handler runs without laying out the toolbar's menu.
        preview.onOptionsItemSelected(menu.findItem(R.id.action_new));
        assertEquals(AMClientesActivity.class.getName(), Session.waitForStarted(preview, Session.TIMEOUT_MS).getComponent().getClassName());
    }

    /** The client form "altacliwan": the payments' responsible typed is kept, in capitals, when the cursor leaves it. */
    @Test
    public void theWanderFormKeepsThePaymentsResponsibleTyped() throws Exception {
        Activity home = Session.logIn(server);
        ClientesTest.sync(home);
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction("altacliwan", "", home, usuario, 0, null, "Alta de clientes");
        com.gartevik.glisergo.AMClienteWanderActivity form = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The phone is typed first and checked at the end, so the test also shows that leaving the
        // payments field does not alter the field that receives the focus.
        form.telefonoContacto.setText("11 4455-6677");
        // Focus is given before typing and moved away after it, because the text is changed when
        // the cursor leaves the field; typing without moving the focus would leave " maria gomez "
        // as typed.
        form.responsablePagos.requestFocus();
        form.responsablePagos.setText(" maria gomez ");
        form.telefonoContacto.requestFocus();
        assertEquals("MARIA GOMEZ", form.responsablePagos.getText().toString());
        assertEquals("11 4455-6677", form.telefonoContacto.getText().toString());
    }

    /** The wander form's "QR" read from a registry page that describes a person ("NAME [CUIT]"): the CUIT comes without its bracket. */
    @Test
    public void aPersonsQrFillsInTheCuitWithoutItsBracket() throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back with
        // getAddress().getPort() when the scanned URL is built.
        com.sun.net.httpserver.HttpServer page = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // The page carries only the two spans the form reads, the person's description with the
        // CUIT in brackets and the address.
        byte[] html = ("<html><body><span id=\"lblDescripcionPersona\">GOMEZ MARIA [20123456786]</span>"
                + "<span id=\"lblDomicilioPersona\">SAN MARTIN 100 (C.P. 2000) ROSARIO</span></body></html>").getBytes("UTF-8");
        page.createContext("/qr", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The length sent in the header equals the body written, so the client reads exactly
            // the page and the exchange is then closed.
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        try {
            Activity home = Session.logIn(server);
            ClientesTest.sync(home);
            UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
            HelperApp.openAction("altacliwan", "", home, usuario, 0, null, "Alta de clientes");
            com.gartevik.glisergo.AMClienteWanderActivity form = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
            Shadows.shadowOf(form).clickMenuItem(R.id.action_qr);
            // The screen started by the QR menu item is answered as a scanner would answer it,
            // with the page's URL in the "code" extra; the form then fetches that URL.
            Shadows.shadowOf(form).receiveResult(Session.waitForStarted(form, Session.TIMEOUT_MS), Activity.RESULT_OK,
                    new Intent().putExtra("code", "http://127.0.0.1:" + page.getAddress().getPort() + "/qr"));
            // The page is fetched in the background, so the test waits until the name field has
            // been filled before reading the CUIT.
            assertTrue("the form is filled in", Session.runUntil(() -> form.nombreCliente.getText().length() > 0, Session.TIMEOUT_MS));
            // The eleven bracketed digits come back grouped 2-8-1: "20123456786" becomes
            // "20-12345678-6".
            assertEquals("20-12345678-6", form.cuit.getText().toString());
        } finally {
            // Stopping the page in finally frees its port even when an assertion above fails.
            page.stop(0);
        }
    }

    /** "Editar" of a wander client (as "mis actividades" opens it) whose DNI image is on the server: the form shows it. */
    @Test
    public void anEditedWanderClientsDniImageIsShown() throws Exception {
        Activity home = Session.logIn(server);
        ClientesTest.sync(home);
        modelos.ClienteWanderModel cliente = new modelos.ClienteWanderModel();
        cliente.setContactoImagenDni("http://127.0.0.1:" + server[0].getPort() + "/uploads/1/dni.png");
        // "nuevo" false and a filled client make the form open in edit mode, with the DNI image
        // pointing at the StubServer's uploads path.
        Intent edit = new Intent(home, com.gartevik.glisergo.AMClienteWanderActivity.class).putExtra("clientewander", cliente)
                .putExtra("usuario", new HelperApp<UsuarioModel>(home).getSavedUser()).putExtra("nuevo", false);
        // the download ends once the form is on screen, as on a slow network
        java.util.concurrent.CountDownLatch network = new java.util.concurrent.CountDownLatch(1);
        // AsyncTasks started with execute() run one after another on SERIAL_EXECUTOR, so any task
        // the form queues there waits behind this one until the latch is released after the form
        // is open.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        com.gartevik.glisergo.AMClienteWanderActivity form = Session.open(edit);
        // Releasing the latch only after open() returns makes the download finish while the form
        // is already created and resumed.
        network.countDown();
        // Waits until the queued tasks and their onPostExecute have run, so the tag is read after
        // the download's result has been applied.
        Session.loadsEnd();
        assertEquals("the image is shown", "f", form.imageDni.getTag());
    }

    /**
     * The wander form's DNI: a photo taken turned (its EXIF says 90°), then a landscape image
     * picked from the gallery: the image kept is the gallery's, landscape.
     */
    @Test
    public void aGalleryImagePickedAfterAPhotoKeepsItsOwnOrientation() throws Exception {
        Activity home = Session.logIn(server);
        ClientesTest.sync(home);
        HelperApp.openAction("altacliwan", "", home, new HelperApp<UsuarioModel>(home).getSavedUser(), 0, null, "Alta de clientes");
        com.gartevik.glisergo.AMClienteWanderActivity form = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // a camera app
        android.content.ComponentName camera = new android.content.ComponentName("camera.test", "camera.test.Capture");
        android.content.IntentFilter capture = new android.content.IntentFilter("android.media.action.IMAGE_CAPTURE");
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering an activity with an IMAGE_CAPTURE filter lets the camera intent resolve in
        // the package manager, as it would on a device with a camera app.
        Shadows.shadowOf(form.getPackageManager()).addActivityIfNotPresent(camera);
        Shadows.shadowOf(form.getPackageManager()).addIntentFilterForActivity(camera, capture);
        java.io.File photo = new java.io.File(form.getCacheDir(), "photo.jpg"), picked = new java.io.File(form.getCacheDir(), "picked.jpg");
        // the gallery: its image's path, as MediaStore gives it
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("gallery.test", new android.content.ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                android.database.MatrixCursor row = new android.database.MatrixCursor(projection);
                row.addRow(new Object[]{picked.getPath()});
                return row;
            }
            @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
            @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
            @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        });
        // Pass 0 picks the dialog's first option, the camera; pass 1 picks the second, the
        // gallery. The order matters because the test checks that the later gallery pick is not
        // affected by the earlier photo's rotation.
        for (int source = 0; source < 2; source++) {
            form.imageDni.performClick();
            Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(source);
            // The intent the option started is taken now so that it can be answered below; the
            // image file is written afterwards, as a camera or gallery would write it.
            Intent started = Shadows.shadowOf(form).getNextStartedActivity();
            // Both images are 400x300, landscape in their pixels; only the photo is then marked as
            // rotated.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", source == 0 ? photo : picked);
            if (source == 0) {
                // The photo's EXIF says rotate 90°, so a reader that honours it would treat the
                // photo as 300x400 portrait.
                android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
                exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
                exif.saveAttributes();
                // what the camera wrote where the form asked, read back through its address
                Shadows.shadowOf(form.getContentResolver()).registerInputStreamSupplier(form.photoUri, () -> {
                    try {
                        return new java.io.FileInputStream(photo);
                    } catch (java.io.FileNotFoundException e) {
                        throw new AssertionError(e);
                    }
                });
            }
            // The camera's result has no data because the photo is already at photoUri; the
            // gallery's result carries the content URI that the provider above answers.
            Shadows.shadowOf(form).receiveResult(started, Activity.RESULT_OK, source == 0 ? null : new Intent().setData(android.net.Uri.parse("content://gallery.test/images/1")));
        }
        // The kept image is stored on the client as Base64 text, so it is decoded to measure it.
        byte[] kept = android.util.Base64.decode(form.cliente.getContactoImagenDni(), android.util.Base64.DEFAULT);
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeByteArray(kept, 0, kept.length);
        // 960x720 keeps the gallery image's 4:3 landscape shape; had the photo's 90° turn carried
        // over to the picked image, the result would have come back portrait.
        assertEquals("960x720", image.getWidth() + "x" + image.getHeight());
    }

    /** The client form "altacliwan": a client saved offline and sent from "mis actividades" reaches the server, not the client sent before it. */
    @Test
    public void aWanderClientSentFromTheActivitiesIsItself() throws Exception {
        Activity home = Session.logIn(server);
        ClientesTest.sync(home);
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        // The first client is sent online, so the server already holds one wander client before
        // the queued one is sent.
        openWander(home, usuario, "Kiosco Alfa", "20-12345678-6").sendButton.performClick();
        Session.runStartedService(servicios.ServiceSendClienteWander.class);
        assertTrue(Session.runUntil(() -> Session.serverGet(server[0], "/apph/buscar/clientes?authorization=x&empresa=1&buscar=alfa").contains("Kiosco Alfa"), Session.TIMEOUT_MS));
        // From here on there is no active network, so the second client's save goes to the
        // device's pending queue.
        Session.setOnline(false);
        openWander(home, usuario, "Kiosco Beta", "20-33444555-1").saveButton.performClick();
        // The pending table must hold only the second client, since the first one was sent.
        assertTrue("it is queued", Session.runUntil(() -> Session.rows(AppDatabase.getInstance(home), "pending") == 1, Session.TIMEOUT_MS));

        Session.setOnline(true);
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, usuario, 0, null, "Mis actividades");
        // openStarted skips the previews that the earlier sends started and opens the first "mis
        // actividades" it finds.
        MisActividades mine = openStarted(home, MisActividades.class);
        assertEquals(1, Session.pendingRows(mine));
        Session.row(mine.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The send option is the first one in the row's menu, so clicking item 0 sends the queued
        // client.
        assertEquals("Enviar", options.getAdapter().getItem(0).toString());
        Shadows.shadowOf(options).performItemClick(0);
        Session.runStartedService(servicios.ServiceSendClienteWander.class);
        // Searching for "beta" shows that the queued client itself reached the server rather than
        // the earlier "Kiosco Alfa" again.
        assertTrue("the server holds it", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/buscar/clientes?authorization=x&empresa=1&buscar=beta").contains("Kiosco Beta"), Session.TIMEOUT_MS));
    }

    /**
     * Where the company shows the delivery addresses (FORMCLIOBL), "+" twice gives three
     * address rows; the two typed are held as the new client's, and the empty one is not.
     */
    @Test
    public void aNewClientsTypedDeliveryAddressesAreHeld() throws Exception {
        Activity home = Session.logIn(server);
        // The server's store keeps its rows private, so reflection reaches its rows method; the
        // list returned is changed in place, so the edit takes effect without any further call.
        java.lang.reflect.Method rows = server[0].store.getClass().getDeclaredMethod("rows", String.class);
        rows.setAccessible(true);
        for (Object config : (java.util.List<?>) rows.invoke(server[0].store, "appconfig"))
            if ("FORMCLIOBL".equals(((JsonObject) config).get("campo").getAsString())) ((JsonObject) config).addProperty("valor", "110100000000000000022");
        ClientesTest.sync(home);
        AMClientesActivity form = openAlta(home, new HelperApp<UsuarioModel>(home).getSavedUser());
        for (int i = 0; i < 2; i++) {
            // The "+" of the first row is pressed each time; the form starts with one address row,
            // so two presses make 1 + 2 = 3.
            form.domicilioRecycler.getChildAt(0).findViewById(R.id.add).performClick();
            // Advancing the main looper 300 ms runs what the click posted, so the new row is laid
            // out before the next press and before the count below.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        assertEquals("every address row is on the form", 3, form.domicilioRecycler.getChildCount());
        // Only the first two rows get an address and a town; the third stays empty and must not be
        // sent.
        String[] typed = {"Ruta 34 km 5", "Bv. Oroño 900"};
        for (int i = 0; i < typed.length; i++) {
            ((EditText) form.domicilioRecycler.getChildAt(i).findViewById(R.id.dom)).setText(typed[i]);
            ((EditText) form.domicilioRecycler.getChildAt(i).findViewById(R.id.loc)).setText("Rosario");
        }
        form.cuitField.setText("20-12345678-6");
        form.nombreField.setText("Kiosco Prueba");
        form.mailField.setText("kiosco@cliente.test");
        form.nextButton.performClick();
        if (ShadowDialog.getLatestDialog() instanceof SendConfirmDialog && ShadowDialog.getLatestDialog().isShowing())
            ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Session.runStartedService(ServiceSendCliente.class);

        StringBuilder held = new StringBuilder();
        assertTrue("the server holds the client", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/buscar/clientes?authorization=x&empresa=1&buscar=kiosco").contains("Kiosco Prueba"), Session.TIMEOUT_MS));
        // The sync endpoint lists every stored address; rows of the seeded client C0001 are
        // skipped, so what remains belongs to the client just sent.
        for (JsonElement address : JsonParser.parseString(Session.serverGet(server[0], "/apph/get/sinc?authorization=x&empresa=1&tabla=address&tipo=1&fecha="))
                .getAsJsonObject().getAsJsonArray("address"))
            if (!"C0001".equals(address.getAsJsonObject().get("cliente").getAsString())) held.append(address.getAsJsonObject().get("domicilio").getAsString()).append('/');
        // Each address is followed by "/", so two held addresses give this string and a third,
        // empty one would add a lone "/".
        assertEquals("its delivery addresses, as synced", "Ruta 34 km 5/Bv. Oroño 900/", held.toString());
    }

    /** Where the company requires the delivery addresses (FORMCLIOBL), an empty address row stops the send. */
    @Test
    public void aRequiredDeliveryAddressLeftEmptyStopsTheSend() throws Exception {
        Activity home = Session.logIn(server);
        java.lang.reflect.Method rows = server[0].store.getClass().getDeclaredMethod("rows", String.class);
        rows.setAccessible(true);
        for (Object config : (java.util.List<?>) rows.invoke(server[0].store, "appconfig"))
            if ("FORMCLIOBL".equals(((JsonObject) config).get("campo").getAsString())) ((JsonObject) config).addProperty("valor", "110100000000000000012");
        ClientesTest.sync(home);
        AMClientesActivity form = openAlta(home, new HelperApp<UsuarioModel>(home).getSavedUser());
        form.cuitField.setText("20-12345678-6");
        form.nombreField.setText("Kiosco Prueba");
        form.mailField.setText("kiosco@cliente.test");
        form.nextButton.performClick();
        assertEquals("Debe ingresar al menos 1 domicilio de entrega", ShadowToast.getTextOfLatestToast());
        // The refusal happens before a service is started, so nothing is queued for sending.
        assertNull("nothing is sent", Shadows.shadowOf(form).peekNextStartedService());
    }

    /**
     * "modificar cliente": a seeded client chosen from the list is edited, and the server
     * keeps the change and the client's location.
     */
    @Test
    public void aSeededClientIsEditedAndTheServerKeepsIt() throws Exception {
        ClienteLista lista = ClientesTest.openList(server, "modificar cliente");
        // Tapping the data area of C0002's row starts the edit form for that client with its
        // stored values.
        Intent started = ClientesTest.tap(lista, ClientesTest.row(lista, "C0002"), R.id.rel_datos);
        assertEquals(AMClientesActivity.class.getName(), started.getComponent().getClassName());
        AMClientesActivity form = Session.open(started);
        assertEquals("20-20020000-5", form.cuitField.getText().toString());

        form.telefonoField.setText("341-4999888");
        form.domicilioField.setText("Entre Ríos 1500");
        form.nextButton.performClick();
        // The stored CUIT passes the form's check, so no error is set on it.
        assertNull(form.cuitField.getError());
        if (ShadowDialog.getLatestDialog() instanceof SendConfirmDialog && ShadowDialog.getLatestDialog().isShowing())
            ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Intent send = Session.runUntil(() -> Shadows.shadowOf(form).peekNextStartedService() != null, Session.TIMEOUT_MS)
                ? Shadows.shadowOf(form).getNextStartedService() : null;
        assertNotNull("the form starts the client's send", send);
        Robolectric.buildService(ServiceSendCliente.class, send).create().startCommand(0, 1);

        assertTrue("the server holds the new phone and address", Session.runUntil(() -> {
            String held = Session.serverGet(server[0], "/apph/buscar/clientes?authorization=x&empresa=1&buscar=C0002");
            return held.contains("341-4999888") && held.contains("Entre Ríos 1500");
        }, Session.TIMEOUT_MS));
        // The stored latitude is unchanged, so the edit sends the location the client already had.
        assertTrue("and the client's location, not picked again", Session.serverGet(server[0],
                "/apph/buscar/clientes?authorization=x&empresa=1&buscar=C0002").contains("\"rws_lat\":\"-32.9442\""));
    }

    /** An edited client whose address holds an ampersand reaches the server whole. */
    @Test
    public void aClientAddressWithAnAmpersandReachesTheServerWhole() throws Exception {
        ClienteLista lista = ClientesTest.openList(server, "modificar cliente");
        AMClientesActivity form = Session.open(ClientesTest.tap(lista, ClientesTest.row(lista, "C0002"), R.id.rel_datos));
        form.domicilioField.setText("Entre Ríos & Mitre");
        form.nextButton.performClick();
        if (ShadowDialog.getLatestDialog() instanceof SendConfirmDialog && ShadowDialog.getLatestDialog().isShowing())
            ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Intent send = Session.runUntil(() -> Shadows.shadowOf(form).peekNextStartedService() != null, Session.TIMEOUT_MS)
                ? Shadows.shadowOf(form).getNextStartedService() : null;
        assertNotNull("the form starts the client's send", send);
        Robolectric.buildService(ServiceSendCliente.class, send).create().startCommand(0, 1);

        // "Mitre" follows the "&", so finding it on the server shows that the address was not cut
        // off at the ampersand.
        assertTrue("the server holds the whole address", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/buscar/clientes?authorization=x&empresa=1&buscar=C0002").contains("Mitre"), Session.TIMEOUT_MS));
    }

    /**
     * Offline: a client made in "alta de clientes" without network waits in the queue (an
     * empty required name is refused first), joins the clients that the form checks a CUIT
     * against and "mis actividades"; back online the pending pass sends it as the user's client.
     */
    @Test
    public void aClientMadeOfflineIsListedAndThePendingPassSendsIt() throws Exception {
        Activity home = Session.logIn(server);
        ClientesTest.sync(home);
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.setOnline(false);
        AMClientesActivity form = openAlta(home, usuario);
        form.cuitField.setText("20-33444555-1");
        form.mailField.setText("gomeria@cliente.test");
        form.nextButton.performClick();
        // Pressing next with the name empty only sets the error; nothing is queued until the name
        // is typed and next is pressed again.
        assertEquals("Por favor complete este campo obligatorio.", String.valueOf(form.nombreField.getError()));
        form.nombreField.setText("Gomería Ruta 9");
        form.nextButton.performClick();
        AppDatabase db = AppDatabase.getInstance(home);
        // Offline, the client goes to the pending table instead of a send service.
        assertTrue("the client is queued", Session.runUntil(() -> Session.rows(db, "pending") == 1, Session.TIMEOUT_MS));

        // The form of another client refuses its CUIT, and "mis actividades" lists it.
        AMClientesActivity other = openAlta(home, usuario);
        other.cuitField.requestFocus();
        // The same CUIT typed without dashes is still matched against the queued client.
        other.cuitField.setText("20334445551");
        // Moving the focus away from the CUIT field runs its check.
        other.nombreField.requestFocus();
        assertEquals("Ya existe un cliente con este cuit.", String.valueOf(other.cuitField.getError()));
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, usuario, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertEquals("it is listed", 1, Session.pendingRows(mine));

        Session.setOnline(true);
        // ServicePendingData is a job service; its onStartJob is called directly with null
        // parameters to run one pending pass now that the network is back.
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        // The stored record must carry the expected idusuario, which shows the client was sent as
        // the signed-in user's.
        assertTrue("the server holds it as the user's client", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/buscar/clientes?authorization=x&empresa=1&buscar=gomer").contains("\"idusuario\":\"7\""), Session.TIMEOUT_MS));
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(db, "pending") == 0, Session.TIMEOUT_MS));
    }

    /**
     * The client list's form: "Nuevo Cliente" loads the company's form (FORMNUEVOCLI),
     * the client filled in is saved on the device without network, and back online the pending
     * pass sends it, after a pass that the server answered with an error.
     */
    @Test
    public void theListsFormLoadsAndAClientSavedOfflineIsSentByThePendingPass() throws Exception {
        ClienteLista lista = ClientesTest.openList(server, "clientes");
        // The network goes off before the form opens, so the form will offer to save on the device
        // rather than send.
        Session.setOnline(false);
        Session.clearStarted();
        assertTrue(lista.findViewById(R.id.altacliente).isShown());
        lista.findViewById(R.id.altacliente).performClick();
        AMClientesFromJsonActivity form = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        form.findViewById(R.id.add_cliente).performClick();
        Intent formStarted = Session.waitForStarted(form, Session.TIMEOUT_MS);
        assertNotNull("the form loads", formStarted);
        JsonFormActivity fields = Session.open(formStarted);
        String[] values = {"Panadería La Espiga", "30-71555666-5", "Mitre 850", "Funes", "Santa Fe"};
        // views collects EditTexts in layout order, so the five values fill the form's fields in
        // the same order.
        java.util.List<View> inputs = views(fields.getWindow().getDecorView(), EditText.class, new java.util.ArrayList<>());
        assertEquals(values.length, inputs.size());
        for (int i = 0; i < values.length; i++) ((EditText) inputs.get(i)).setText(values[i]);
        // The first Button found in the form's layout is pressed to finish the form, which sets
        // the result handed back below.
        views(fields.getWindow().getDecorView(), Button.class, new java.util.ArrayList<>()).get(0).performClick();
        // The JSON form's result code and intent are passed to the client form, as the system
        // would on return.
        Shadows.shadowOf(form).receiveResult(formStarted, Shadows.shadowOf(fields).getResultCode(), Shadows.shadowOf(fields).getResultIntent());
        assertEquals(5, ((LinearLayout) form.findViewById(R.id.li_card_cliente)).getChildCount());
        // The address text is the street, town and province values joined by single spaces.
        assertEquals("Mitre 850 Funes Santa Fe", form.addressText);

        form.nextButton.performClick();
        SendConfirmDialog confirm = (SendConfirmDialog) ShadowDialog.getLatestDialog();
        // Offline, the confirmation dialog shows the save button; saving puts the client in the
        // pending table.
        assertTrue("offline it is saved on the device", confirm.saveButton.isShown());
        confirm.saveButton.performClick();
        AppDatabase db = AppDatabase.getInstance(lista);
        assertEquals(1, Session.rows(db, "pending"));

        Session.setOnline(true);
        // a pass that the server answers with an error keeps the client queued, whole
        AppDatabase.updateAppData("http://127.0.0.1:" + server[0].getPort() + "/caido", "SERVER");
        Session.clearStarted();
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        String[] answer = {null};
        // Registered before the send service runs, this receiver records the "res" extra of the
        // "cliente form" broadcast that ends the send.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(lista).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                answer[0] = intent.getStringExtra("res");
            }
        }, new android.content.IntentFilter("cliente form"));
        Session.runStartedService(ServiceSendClienteForm.class);
        // The pass has ended only once its broadcast arrived; the server address is restored only
        // after that.
        assertTrue("the send ends", Session.runUntil(() -> answer[0] != null, Session.TIMEOUT_MS));
        AppDatabase.updateAppData("http://127.0.0.1:" + server[0].getPort(), "SERVER");
        Session.clearStarted();
        // A second pass with the real address sends the client that stayed queued after the failed
        // one.
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        Session.runStartedService(ServiceSendClienteForm.class);
        assertTrue("the server holds the client", Session.runUntil(() -> Session.serverGet(server[0],
                "/apph/buscar/clientes?authorization=x&empresa=1&buscar=espiga").contains("Mitre 850"), Session.TIMEOUT_MS));
        // The pending row is removed only after a send that succeeded.
        assertTrue("it leaves the queue", Session.runUntil(() -> Session.rows(db, "pending") == 0, Session.TIMEOUT_MS));
    }

    /** The client list's form: a location picked on the map, and nothing else, is kept in the draft that back saves. */
    @Test
    public void aLocationPickedAloneIsKeptInTheDraft() throws Exception {
        ClienteLista lista = ClientesTest.openList(server, "clientes");
        Session.clearStarted();
        lista.findViewById(R.id.altacliente).performClick();
        AMClientesFromJsonActivity form = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        form.geoImage.performClick();
        Intent started = Session.waitForStarted(form, Session.TIMEOUT_MS);
        com.gartevik.glisergo.GeolocalizarPuntoVenta map = Session.open(started);
        // The map's click listener is called directly with a point, as a tap would, before its
        // save button returns the result.
        map.mapLocationListener.onMapClick(new com.google.android.gms.maps.model.LatLng(-32.9015, -60.7130));
        map.findViewById(R.id.save_location).performClick();
        // The map's result is given to the form as the system would, so only the location has been
        // filled in.
        Shadows.shadowOf(form).receiveResult(started, Shadows.shadowOf(map).getResultCode(), Shadows.shadowOf(map).getResultIntent());
        // Back is sent through onKeyDown, which saves the draft in the reporte table under type
        // "clientefromjson".
        form.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        android.database.Cursor draft = AppDatabase.getInstance(form).getReadableDatabase().rawQuery("SELECT data FROM reporte WHERE tiporeporte='clientefromjson'", null);
        assertTrue("the draft is saved", draft.moveToFirst());
        // The draft's data must contain the latitude that was picked.
        assertTrue("with the location", draft.getString(0).contains("-32.9015"));
        draft.close();
    }

    /** A client with 25 delivery addresses, whose preview shows them on three pages: shared from its menu, each page is a picture. */
    @Test
    public void aClientsPreviewOfThreePagesIsSharedWhole() throws Exception {
        Activity home = Session.logIn(server);
        ClientesTest.sync(home);
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        // Storage permissions are granted because sharing writes each page out as a picture file.
        Shadows.shadowOf(Session.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        modelos.ClienteModel client = modelos.ClienteModel.fromCursor(AppDatabase.getInstance(home).queryClient("C0001", "1"));
        modelos.DomicilioEntregaModel[] addresses = new modelos.DomicilioEntregaModel[25];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = new modelos.DomicilioEntregaModel();
            addresses[i].setDomicilio("Calle " + (10 + i));
        }
        // Twenty-five addresses are set on the seeded client C0001 so that its preview runs to
        // three pages.
        client.setDomicilioEntregaModel(addresses);
        ClienteSoloPreview preview = Session.open(new Intent(home, ClienteSoloPreview.class)
                .putExtra("cliente", client).putExtra("usuario", usuario).putExtra("share", true));
        Menu menu = ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu();
        preview.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Intent chooser = Session.waitForStarted(preview, Session.TIMEOUT_MS);
        assertNotNull("the chooser opens", chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // One stream per page: three pages give three pictures handed to the chooser.
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** "alta de clientes" from the home menu: the form it opens. */
    private static AMClientesActivity openAlta(Activity home, UsuarioModel usuario) throws Exception {
        // Clears earlier started screens so that the wait returns the form this action starts.
        Session.clearStarted();
        HelperApp.openAction("alta de clientes", "", home, usuario, 0, null, "Alta de clientes");
        return Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
    }

    /** "altacliwan" from the home menu, filled in with a client and a delivery address: the send's dialog that its button opens. */
    private static SendConfirmDialog openWander(Activity home, UsuarioModel usuario, String nombre, String cuit) throws Exception {
        Session.clearStarted();
        HelperApp.openAction("altacliwan", "", home, usuario, 0, null, "Alta de clientes");
        com.gartevik.glisergo.AMClienteWanderActivity form = openStarted(home, com.gartevik.glisergo.AMClienteWanderActivity.class);
        form.cuit.setText(cuit);
        form.nombreCliente.setText(nombre);
        form.localidad.setText("Rosario");
        // Runs what the form posted, so the address list's first row exists when it is read on the
        // next line.
        ShadowLooper.idleMainLooper();
        ((EditText) form.recyclerDomicilios.getChildAt(0).findViewById(R.id.dom)).setText("Ruta 9 km 5");
        form.btnNext.performClick();
        // Pressing next on the filled form opens the send dialog; the caller presses send or save
        // on it.
        return (SendConfirmDialog) ShadowDialog.getLatestDialog();
    }

    /** The screen of a type that is started next, past the previews that the sends open. */
    private static <T extends Activity> T openStarted(Activity from, Class<T> type) throws Exception {
        // Each wait lasts up to TIMEOUT_MS; started screens of another type are passed over, and
        // null comes back once a wait ends with nothing started.
        for (Intent started; (started = Session.waitForStarted(from, Session.TIMEOUT_MS)) != null; )
            if (type.getName().equals(started.getComponent().getClassName())) return Session.open(started);
        return null;
    }

    /** The views of a type under a view, in order. */
    private static java.util.List<View> views(View view, Class<?> type, java.util.List<View> found) {
        // Depth-first in layout order: a view is added before its children, and all matches go
        // into the one list that is returned.
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }
}
