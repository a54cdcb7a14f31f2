package jobs.home;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gartevik.glisergo.ContenedorNotificacionesActivity;
import com.gartevik.glisergo.DetalleNotificacion;
import com.gartevik.glisergo.Login;
import com.gartevik.glisergo.R;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import helper.HelperApp;
import modelos.NotificacionModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.StubServer;
import servicios.MiFirebaseMessagingService;
import ui.NotificacionesFragment;

/** Job 5: a push message handed to MiFirebaseMessagingService shows in the notifications screens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @org.junit.Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    private static final String TITLE = "Nueva lista de precios";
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

        JSONObject pushed = new JSONObject()
                .put("id", "n1").put("endPoint", sent.endPoint).put("idGliser", "7").put("titulo", TITLE)
                .put("descripcion", sent.descripcion).put("html", "").put("imagen", "").put("idGliserEnvio", "1")
                .put("email", Session.MAIL).put("notificar", true).put("fechaEnviar", "")
                .put("fechaCreada", "Dec 01, 2026 10:30:00");
        Bundle data = new Bundle();
        data.putString("from", "/topics/notificaciones");
        data.putString("tipo", "3");
        data.putString("notificar", "true");
        data.putString("title", TITLE);
        data.putString("body", sent.descripcion);
        data.putString("notificacionModel", pushed.toString());
        data.putString("usuarioFirebaseModel", new JSONObject().put("email", "admin@demo.test").toString());

        MiFirebaseMessagingService service = Robolectric.buildService(MiFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = new ArrayList<>();
        for (Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
            if (TITLE.equals(String.valueOf(Shadows.shadowOf(n).getContentTitle()))) posted.add(n);
        }
        assertEquals(1, posted.size());

        // Tapping it opens Login, which takes the signed-in user to the notifications and the detail.
        Intent tapped = Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Login login = Robolectric.buildActivity(Login.class, tapped).setup().get();
        Intent list = null, detail = null;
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
        assertTrue(Session.runUntil(() -> titles(screen).contains(TITLE), Session.TIMEOUT_MS));
    }

    private static List<String> titles(FragmentActivity screen) {
        List<String> out = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificacionesFragment && ((NotificacionesFragment) f).notificaciones != null) {
                for (NotificacionModel n : ((NotificacionesFragment) f).notificaciones) out.add(n.titulo);
            }
        }
        return out;
    }
}
