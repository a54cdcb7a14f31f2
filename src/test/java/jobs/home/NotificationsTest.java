/*
 * Robolectric tests of push notifications from end to end. A message reaches
 * MiFirebaseMessagingService in one of two ways: through onMessageReceived with a RemoteMessage
 * built from a Bundle, or as the service intent that CrearNotificacionPush starts on sending,
 * which send() captures for later tests to replay on another user's device. Posted notifications
 * are found by title through the shadow NotificationManager. A tap is imitated by building the
 * activity from the saved intent of the notification's PendingIntent, usually Login, and then
 * collecting the screens it starts. Results are read back from Firestore's "notificaciones"
 * collection, the FirebaseStorage objects map, the StubServer and the local database.
 */
package jobs.home;

import jobs.Session;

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
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gartevik.glisergo.ContenedorNotificacionesActivity;
import com.gartevik.glisergo.CrearNotificacionPush;
import com.gartevik.glisergo.DetalleNotificacion;
import com.gartevik.glisergo.HtmlEditor;
import com.gartevik.glisergo.Login;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.R;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.google.firebase.messaging.RemoteMessage;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import modelos.ClienteModel;
import modelos.NotificacionModel;
import modelos.PedidoModel;
import modelos.UsuarioModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import server.StubServer;
import servicios.MiFirebaseMessagingService;
import servicios.ServicePendingDataReenvio;
import servicios.ServiceSendOrder;
import servicios.ServiceSyncData;
import ui.NotificacionesFragment;

/**
 * A push message handed to MiFirebaseMessagingService shows in the notifications screens; a message written
 * in CrearNotificacionPush is kept; a pending document's notification opens the send queue and resends it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @org.junit.Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    /**
     * The title shared by the stored model, the pushed bundle and the lookups in the first test.
     */
    private static final String TITLE = "Nueva lista de precios";
    /**
     * Slot 0 receives the server that Session.logIn starts; stop() and anotherUserSignsIn() both
     * read it.
     */
    private final StubServer[] server = new StubServer[1];

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    @Test
    public void aPushMessageShowsInTheNotificationsScreens() throws Exception {
        Activity home = Session.logIn(server);

        // The sender keeps the notification in Firestore ("notificaciones") and pushes it.
        NotificacionModel sent = new NotificacionModel();
        // Filled in to match the JSON pushed below, so the stored document and the pushed message
        // describe one notification.
        sent.endPoint = HelperApp.getServerUrl(home);
        sent.idGliser = "7";
        sent.email = Session.MAIL;
        sent.titulo = TITLE;
        sent.descripcion = "Rige desde el lunes";
        sent.html = "";
        sent.imagen = "";
        sent.idGliserEnvio = "1";
        sent.notificar = true;
        sent.fechaEnviar = "";
        sent.fechaCreada = new Date();
        FirebaseFirestore.getInstance().collection("notificaciones").add(sent);

        // The message carries the model again as JSON text, with fechaCreada as a string instead
        // of a Date.
        JSONObject pushed = new JSONObject()
                .put("id", "n1").put("endPoint", sent.endPoint).put("idGliser", "7").put("titulo", TITLE)
                .put("descripcion", sent.descripcion).put("html", "").put("imagen", "").put("idGliserEnvio", "1")
                .put("email", Session.MAIL).put("notificar", true).put("fechaEnviar", "")
                .put("fechaCreada", "Dec 01, 2026 10:30:00");
        // The keys mirror an FCM data message: a topic sender, tipo "3", notificar as the text
        // "true", title and body, the model, and a sender that names only an email.
        Bundle data = new Bundle();
        data.putString("from", "/topics/notificaciones");
        data.putString("tipo", "3");
        data.putString("notificar", "true");
        data.putString("title", TITLE);
        data.putString("body", sent.descripcion);
        data.putString("notificacionModel", pushed.toString());
        data.putString("usuarioFirebaseModel", new JSONObject().put("email", "admin@demo.test").toString());

        // The service is created and handed the message directly, with no FCM connection involved.
        MiFirebaseMessagingService service = Robolectric.buildService(MiFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = new ArrayList<>();
        // Filtered by title because the manager may hold other notifications; exactly one must
        // match.
        for (Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
            if (TITLE.equals(String.valueOf(Shadows.shadowOf(n).getContentTitle()))) posted.add(n);
        }
        assertEquals(1, posted.size());

        // Tapping it opens Login, which takes the signed-in user to the notifications and the detail.
        Intent tapped = Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // setup() runs the full create, start and resume lifecycle with the tapped intent.
        Login login = Robolectric.buildActivity(Login.class, tapped).setup().get();
        Intent list = null, detail = null;
        // The first wait allows the full timeout; after that, 500 ms waits go on until one returns
        // null, and the last intent of each class is kept.
        for (Intent next = Session.waitForStarted(login, Session.TIMEOUT_MS); next != null; next = Session.waitForStarted(login, 500)) {
            String name = next.getComponent().getClassName();
            if (name.equals(ContenedorNotificacionesActivity.class.getName())) list = next;
            if (name.equals(DetalleNotificacion.class.getName())) detail = next;
        }
        assertNotNull(list);
        assertNotNull(detail);

        DetalleNotificacion shown = Session.open(detail);
        assertEquals(TITLE, shown.tituloView.getText().toString());

        final ContenedorNotificacionesActivity screen = Session.open(list);
        // Polls until a NotificacionesFragment's list holds the title, since the list may not be
        // filled yet when the screen opens.
        assertTrue(Session.runUntil(() -> titles(screen).contains(TITLE), Session.TIMEOUT_MS));
        // the list takes the screen's room below the tabs
        View tabs = screen.findViewById(R.id.tabs);
        // Same parent as the tabs, and a bottom equal to that parent's height: nothing is laid out
        // under the pager.
        assertEquals(screen.pager.getParent(), tabs.getParent());
        assertEquals(((View) tabs.getParent()).getHeight(), screen.pager.getBottom());
    }

    @Test
    public void aMessageWrittenWithItsHtmlIsSentAndKept() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        // Clears what the login started, so the wait below returns the screen that the action
        // opens.
        Session.clearStarted();
        HelperApp.openAction("crear notificacion", "", home, user, 0, null, "Crear notificación");
        CrearNotificacionPush push = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));

        // A message (the third type) shows its fields; the HTML field opens the editor, whose text comes back.
        push.spTipos.setSelection(2);
        // Lets the spinner's selection be handled, so the message fields are shown before they are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, push.tituloEditText.getVisibility());
        push.tituloEditText.setText("Cierre de caja");
        push.descripcionEditText.setText("Hoy a las 18 hs");
        push.htmlEditText.performClick();
        // The click starts HtmlEditor for a result, not as a plain start.
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(push).getNextStartedActivityForResult();
        assertEquals(HtmlEditor.class.getName(), edit.intent.getComponent().getClassName());
        HtmlEditor editor = Session.open(edit.intent);
        editor.editorView.setHtml("<b>Recordatorio</b>");
        Shadows.shadowOf(editor).clickMenuItem(R.id.action_check);
        // receiveResult hands the editor's result code and intent back to the push screen, as
        // onActivityResult would receive them.
        Shadows.shadowOf(push).receiveResult(edit.intent, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        assertEquals("<b>Recordatorio</b>", push.htmlEditText.getText().toString());

        // Sent to every user once confirmed: kept with the notifications, and the screen says so.
        push.btn_next.performClick();
        // The send asks for confirmation first; the positive button gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // getResult() is read at once, and a Task throws there if it is not yet complete, so the
        // query must already be done at this point.
        List<DocumentSnapshot> kept = FirebaseFirestore.getInstance().collection("notificaciones")
                .whereEqualTo("titulo", "Cierre de caja").get().getResult().getDocuments();
        assertEquals(1, kept.size());
        assertEquals("<b>Recordatorio</b>", kept.get(0).getString("html"));
        assertEquals("Hoy a las 18 hs", kept.get(0).getString("descripcion"));
        // The latest dialog is now the one that says the message was sent.
        assertEquals("Se ha enviado la notificación.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // and pushed to every user's device: this one's messaging service is handed the message
        Intent delivered = Shadows.shadowOf(Session.app()).getNextStartedService();
        // The message goes out on the "/topics/glisergo" topic, with the typed description as its
        // body.
        assertEquals(MiFirebaseMessagingService.class.getName(), delivered.getComponent().getClassName());
        assertEquals("/topics/glisergo", delivered.getStringExtra("from"));
        assertEquals("Hoy a las 18 hs", delivered.getStringExtra("body"));
    }

    @Test
    public void aScheduledMessageIsKeptWithItsOwnDate() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.clearStarted();
        HelperApp.openAction("crear notificacion", "", home, user, 0, null, "Crear notificación");
        CrearNotificacionPush push = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        push.spTipos.setSelection(2);
        push.tituloEditText.setText("Cierre de caja 19 hs");
        // Unchecking this makes the day and hour fields below set when the message goes out.
        push.checkBoxEnviarAhora.setChecked(false);
        push.diaEditText.setText("20/12/2026");
        push.horaEditText.setText("09:30");
        push.btn_next.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<DocumentSnapshot> kept = FirebaseFirestore.getInstance().collection("notificaciones")
                .whereEqualTo("titulo", "Cierre de caja 19 hs").get().getResult().getDocuments();
        // Stored in the "dd-MM-yyyy HH:mm:ss" form: the slashes of the day become dashes, and
        // ":00" seconds are added to the hour that was typed.
        assertEquals("20-12-2026 09:30:00", kept.get(0).getString("fechaEnviar"));
    }

    @Test
    public void aPhotoTakenForAMessageIsLinkedByTheNameItIsUploadedUnder() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.clearStarted();
        HelperApp.openAction("crear notificacion", "", home, user, 0, null, "Crear notificación");
        CrearNotificacionPush push = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        push.spTipos.setSelection(2);
        push.tituloEditText.setText("Nueva vidriera");
        push.img1.performClick();
        // The img1 click offers a list of sources; item 1 is the one whose started activity the
        // test answers as the camera.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = Shadows.shadowOf(push).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A camera result with no output file returns a small Bitmap in the "data" extra; a 40×30
        // one is handed back with RESULT_OK.
        Shadows.shadowOf(push).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ShadowLooper.idleMainLooper();
        push.btn_next.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String link = FirebaseFirestore.getInstance().collection("notificaciones")
                .whereEqualTo("titulo", "Nueva vidriera").get().getResult().getDocuments().get(0).getString("imagen");
        // The name is what lies between the last encoded slash "%2F" and "?alt=media": for
        // ".../o/fotos%2Fnotificaciones%2Fa1.jpg?alt=media&token=x" it is "a1.jpg".
        String name = link.substring(link.lastIndexOf("%2F") + 3, link.indexOf("?alt=media"));
        // FirebaseStorage's private "objects" map is read by reflection to check that the upload
        // is kept under "fotos/notificaciones/" plus that name, so the link and the upload agree.
        Field bucket = FirebaseStorage.class.getDeclaredField("objects");
        bucket.setAccessible(true);
        assertTrue(link, ((Map<?, ?>) bucket.get(FirebaseStorage.getInstance())).containsKey("fotos/notificaciones/" + name));
    }

    @Test
    public void aPendingOrdersNotificationOpensTheSendQueueAndResendsIt() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        AppDatabase db = AppDatabase.getInstance(home);

        // An order finished without network: queued as the wizard leaves it, its send finds no server.
        Session.setOnline(false);
        // A minimal order: the server is later queried by the client code C0001, and idinterno is
        // what the queue and the server are checked for.
        PedidoModel order = new PedidoModel();
        ClienteModel client = new ClienteModel();
        client.setIdentificador("C0001");
        client.setName("Almacén Don Pepe");
        order.cliente = client;
        order.usuario = user;
        order.idinterno = "PED-NOTI-1";
        order.date = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        order.setEmpresa(user.getPermisos().codigoempresa);
        order.totalCost = "1250";
        // The queue row uses the same idinterno and the type "PED" that countMovimientos checks at
        // the end.
        AppDatabase.insertPending(order.idinterno, new Gson().toJson(order), "PED", order.date, "Enviar");
        new ServiceDispatcher(home).sendPedido(order, "Enviar", new Gson().toJson(order), 0, -1);
        // Runs the ServiceSendOrder that sendPedido started, while the device is still offline.
        Session.runStartedService(ServiceSendOrder.class);
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("the order's notification says it is pending", Session.runUntil(() -> posted(manager, "Pedidos") != null, Session.TIMEOUT_MS));
        Notification pending = posted(manager, "Pedidos");
        // The text ends with the pending state, after a "| " separator.
        assertTrue(String.valueOf(Shadows.shadowOf(pending).getContentText()).endsWith("| Pendiente"));

        // Tapping it opens the send queue, which lists the order.
        Intent tapped = Shadows.shadowOf(pending.contentIntent).getSavedIntent();
        assertEquals(MisActividades.class.getName(), tapped.getComponent().getClassName());
        MisActividades queue = Session.open(tapped);
        // pendingRows counts the queue's rows; this order must be the only one.
        assertEquals("the queue lists the order", 1, Session.pendingRows(queue));
        assertEquals("PED-NOTI-1", ((PedidoModel) queue.items.get(0)).idinterno);

        // Back online, its "Reenviar" sends it; the order reaches the server and leaves the queue.
        Session.setOnline(true);
        // With the network back, the notification's first action, "Reenviar", carries the intent
        // that starts ServicePendingDataReenvio.
        assertEquals("Reenviar", String.valueOf(pending.actions[0].title));
        Intent resend = Shadows.shadowOf(pending.actions[0].actionIntent).getSavedIntent();
        // startCommand(0, 1) passes flags 0 and start id 1, as a started service would receive
        // them.
        Robolectric.buildService(ServicePendingDataReenvio.class, resend).create().startCommand(0, 1);
        // The resend starts ServiceSendOrder again, and it is run here.
        Session.runStartedService(ServiceSendOrder.class);
        assertTrue("the server holds the order", Session.runUntil(
                () -> Session.serverGet(server[0], "/apph/consultar/pedidos?cliente=C0001").contains("PED-NOTI-1"), Session.TIMEOUT_MS));
        // Once the order is sent, no "PED" movement with that id remains in the local database.
        assertTrue("it leaves the queue", Session.runUntil(() -> db.countMovimientos("PED-NOTI-1", "", "PED", "", false) == 0, Session.TIMEOUT_MS));
    }

    /** "Sincronización total" and "Cierre de sesión", sent to every user, do on another user's device what they say; after the close, signing in again goes on. */
    @Test
    public void eachPushTypeDoesOnTheDeviceWhatItSays() throws Exception {
        // The first user composes both pushes; send() returns each one as the intent that a
        // device's messaging service receives.
        Activity home = Session.logIn(server);
        Intent fullSync = send(home, "Sincronización total", null);
        Intent close = send(home, "Cierre de sesión", null);
        // The replays below happen with the second user signed in and with the screens and
        // services started so far forgotten.
        Activity other = anotherUserSignsIn();

        // Replaying the full-sync push starts ServiceSyncData.
        Robolectric.buildService(MiFirebaseMessagingService.class, fullSync).create().startCommand(0, 1);
        Intent sync = Shadows.shadowOf(Session.app()).getNextStartedService();
        assertEquals(ServiceSyncData.class.getName(), sync.getComponent().getClassName());
        // The default passed is true, so the extra must have been set to false.
        assertFalse("the whole database", sync.getBooleanExtra("appregbor", true));
        assertTrue("the session stays open", other.getSharedPreferences("sesion", Context.MODE_PRIVATE).getBoolean("open", false));

        Robolectric.buildService(MiFirebaseMessagingService.class, close).create().startCommand(0, 1);
        // The default is true here, so the flag was written as false.
        assertFalse("the session is closed", other.getSharedPreferences("sesion", Context.MODE_PRIVATE).getBoolean("open", true));
        // Closing the session starts Login; built from that intent, it lets the second user sign
        // in again.
        Intent again = Shadows.shadowOf(Session.app()).getNextStartedActivity();
        assertEquals(Login.class.getName(), again.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, again).setup().get();
        Session.typeAndSubmit(login, "cobranzas@demo.test", "norte2027");
        assertNotNull("signing in again opens the home", Session.waitForStarted(login, Session.TIMEOUT_MS));
    }

    /** A message that names no sender is still shown. */
    @Test
    public void aMessageWithoutItsSenderIsShown() throws Exception {
        Activity home = Session.logIn(server);
        Bundle data = new Bundle();
        // Only tipo, notificar, title and body: no "from", no model JSON and no sender.
        data.putString("tipo", "4");
        data.putString("notificar", "true");
        data.putString("title", "Aviso de ruta");
        data.putString("body", "Corte en ruta 9");
        Robolectric.buildService(MiFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertNotNull(posted((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE), "Aviso de ruta"));
    }

    /** A filter taken off in the authorisations tab while its search is open keeps the others; closing the search later clears them all. */
    @Test
    public void closingTheAuthorisationsSearchClearsItsFiltersAfterOneWasTakenOff() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Bundle data = new Bundle();
        // An authorisation push for order 101, with cliente and vendedor each given as code,
        // underscore, name.
        data.putString("tipo", "5");
        data.putString("title", "Pedido 101");
        data.putString("body", "Autorizado");
        data.putString("empresa", "1");
        data.putString("estadoautoriza", "1");
        data.putString("numero", "101");
        data.putString("idpedido", "101");
        data.putString("idusuario", user.getIdUsuario());
        data.putString("cliente", "C0001_Kiosco Centro");
        data.putString("vendedor", "7_Ana");
        Robolectric.buildService(MiFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Opened at position 1 with tab 1 selected, so fragments.get(1) is the authorisations
        // list.
        ContenedorNotificacionesActivity screen = Session.open(new Intent(home, ContenedorNotificacionesActivity.class).putExtra("usuario", user).putExtra("pos", 1));
        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ui.AuthorizationListFragment tab = (ui.AuthorizationListFragment) screen.fragments.get(1);

        // The search is opened before any filter is set, as the case under test requires.
        tab.searchView.findViewById(R.id.search_button).performClick();
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_filtro);
        tab.filterCompaniesButton.performClick();
        ShadowLooper.idleMainLooper();
        dialogs.FilterListDialogFragment companies = (dialogs.FilterListDialogFragment) screen.getFragmentManager().findFragmentByTag("Filtros por empresas");
        // Checks the first company and accepts, which leaves one company filter.
        Session.row(companies.recyclerView, 0).findViewById(R.id.chkSelected).performClick();
        ((androidx.appcompat.app.AlertDialog) companies.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_filtro);
        tab.filterClientsButton.performClick();
        ShadowLooper.idleMainLooper();
        // The clients dialog is left by its neutral button, the one that takes a filter off.
        dialogs.FilterListDialogFragment clients = (dialogs.FilterListDialogFragment) screen.getFragmentManager().findFragmentByTag("Filtros por clientes");
        ((androidx.appcompat.app.AlertDialog) clients.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("the company stays", 1, tab.selectedCompanies.size());

        tab.searchView.findViewById(R.id.search_button).performClick();
        tab.searchView.findViewById(R.id.search_close_btn).performClick();
        // With every filter cleared, the status text counts the single authorisation received.
        assertEquals("1 Autorización", tab.statusText.getText().toString());
    }

    /** A message sent in the afternoon shows in its detail, on another user's device, at the hour it was sent. */
    @Test
    public void aMessageShowsTheHourItWasSent() throws Exception {
        // The default zone is global to the JVM, so it is saved here and restored in the finally
        // block.
        TimeZone zone = TimeZone.getDefault();
        try {
            // a device whose clock reads 15 hours
            int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // The offset in hours is ((15 − h + 36) mod 24) − 12, where h is the UTC hour, so
            // local time reads 15. For h = 3: 48 mod 24 = 0, the offset is −12, and 3 − 12 wraps
            // to 15. For h = 20: 31 mod 24 = 7, and the offset is −5. The +36 keeps the sum
            // positive, and the offset stays between −12 and +11.
            TimeZone.setDefault(new SimpleTimeZone(((15 - hour + 36) % 24 - 12) * 3600000, "tarde"));
            Activity home = Session.logIn(server);
            Intent message = send(home, "Mensaje", "Reunión de zona");
            // fechaCreada comes back from Firestore as a Date.
            Date sent = (Date) FirebaseFirestore.getInstance().collection("notificaciones").whereEqualTo("titulo", "Reunión de zona")
                    .get().getResult().getDocuments().get(0).get("fechaCreada");
            DetalleNotificacion screen = Session.open(tappedAsAnotherUser(home, message, "Reunión de zona", DetalleNotificacion.class));
            Calendar at = Calendar.getInstance();
            at.setTime(sent);
            assertTrue("sent in the afternoon", at.get(Calendar.HOUR_OF_DAY) >= 15);
            assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(sent) + "hs", screen.fechaView.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The message received while another user is signed in, its notification tapped: the screen of that class among those Login goes on to. */
    private Intent tappedAsAnotherUser(Activity home, Intent message, String title, Class<?> screen) throws Exception {
        // The message is replayed only after the second user has signed in, so it arrives on that
        // user's device.
        anotherUserSignsIn();
        Robolectric.buildService(MiFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Notification shown = posted((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE), title);
        Login login = Robolectric.buildActivity(Login.class, Shadows.shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        Intent found = null;
        // Waits as in the first test: the full timeout first, then 500 ms waits until nothing more
        // starts; the last match wins, and the result is null if none matches.
        for (Intent next = Session.waitForStarted(login, Session.TIMEOUT_MS); next != null; next = Session.waitForStarted(login, 500))
            if (next.getComponent().getClassName().equals(screen.getName())) found = next;
        return found;
    }

    /** "Más viejos" and then "Más nuevos", pressed before the first list comes back: the list shows a message once. */
    @Test
    public void twoSortsInARowListAMessageOnce() throws Exception {
        Activity home = Session.logIn(server);
        Intent message = send(home, "Mensaje", "Reunión de zona");
        ContenedorNotificacionesActivity screen = Session.open(tappedAsAnotherUser(home, message, "Reunión de zona", ContenedorNotificacionesActivity.class));
        // The message is listed before the two sorts are pressed.
        assertTrue(Session.runUntil(() -> titles(screen).contains("Reunión de zona"), Session.TIMEOUT_MS));
        // The first fragment is taken to be the notifications list.
        NotificacionesFragment notifications = (NotificacionesFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // Each sort is picked from the sort menu item and then its button, one right after the
        // other, with no wait in between.
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_sort);
        notifications.fabSortAlphabeticDesc.performClick();
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_sort);
        notifications.fabSortAlphabetic.performClick();
        // The 500 ms give both sorted loads time to land before the count.
        Session.runFor(500);
        assertEquals(1, java.util.Collections.frequency(titles(screen), "Reunión de zona"));
    }

    /** Writes a push in CrearNotificacionPush of the type the spinner shows by that name, to every user; returns it as FCM hands it to a device. */
    private static Intent send(Activity home, String type, String title) throws Exception {
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.clearStarted();
        HelperApp.openAction("crear notificacion", "", home, user, 0, null, "Crear notificación");
        CrearNotificacionPush push = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The spinner item equal to the type name is selected; with no match, the selection is
        // left as it was.
        for (int i = 0; i < push.spTipos.getCount(); i++)
            if (type.equals(push.spTipos.getItemAtPosition(i))) push.spTipos.setSelection(i);
        // Lets the selection be handled, so the fields for that type appear.
        ShadowLooper.idleMainLooper();
        if (title != null) push.tituloEditText.setText(title);
        push.btn_next.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The service started last is the messaging service's intent carrying this push.
        return Shadows.shadowOf(Session.app()).getNextStartedService();
    }

    /** Another user signs in on the device, which then receives what the first one sent; the screens and services started so far are forgotten. */
    private Activity anotherUserSignsIn() throws Exception {
        // The same user is added on every call; each test here calls this helper only once.
        Session.addUser(server[0], "cobranzas@demo.test", "norte2027", "12", "Cobranzas Norte");
        Login login = Session.openLogin();
        Session.clearStarted();
        Session.typeAndSubmit(login, "cobranzas@demo.test", "norte2027");
        Activity home = Session.open(Session.waitForStarted(login, Session.TIMEOUT_MS));
        Session.clearStarted();
        // Empties the recorded started services, so a later getNextStartedService returns only
        // what starts afterwards, which eachPushTypeDoesOnTheDeviceWhatItSays relies on.
        while (Shadows.shadowOf(Session.app()).getNextStartedService() != null) {
            // drained
        }
        return home;
    }

    /** The notification posted last with that title, or null. */
    private static Notification posted(NotificationManager manager, String title) {
        // Each match overwrites found, which is how the latest one wins.
        Notification found = null;
        for (Notification n : Shadows.shadowOf(manager).getAllNotifications())
            if (title.equals(String.valueOf(Shadows.shadowOf(n).getContentTitle()))) found = n;
        return found;
    }

    /**
     * The titles of every NotificacionesFragment whose list is loaded, with duplicates kept, which
     * twoSortsInARowListAMessageOnce counts.
     */
    private static List<String> titles(FragmentActivity screen) {
        List<String> out = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Fragments whose list is still null are skipped instead of failing.
            if (f instanceof NotificacionesFragment && ((NotificacionesFragment) f).notificaciones != null) {
                for (NotificacionModel n : ((NotificacionesFragment) f).notificaciones) out.add(n.titulo);
            }
        }
        return out;
    }
}
