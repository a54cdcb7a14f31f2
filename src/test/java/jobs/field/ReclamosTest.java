/*
 * Robolectric tests of the claim screens, driven through the home screen the way a user would use
 * them. Each test logs in with Session, which also starts the server. It opens "reclamos" with
 * HelperApp.openAction and then checks the screens against what Firestore holds. openNewClaim
 * takes a test from the list's add button to a form whose reasons have loaded. reply seeds a
 * claim, answers it from MensajesReclamo and returns the claim's state afterwards.
 * Session.freshDevice runs before each test and the server is stopped after it, so no claims carry
 * over between tests.
 */
package jobs.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.gartevik.glisergo.CrearReclamo;
import com.gartevik.glisergo.DetalleReclamo;
import com.gartevik.glisergo.MensajesReclamo;
import com.gartevik.glisergo.Reclamos;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;

import helper.HelperApp;
import jobs.Session;
import modelos.ReclamoModel;
import modelos.UsuarioModel;
import server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** "reclamos" from the home menu: a claim is created, stored (Firestore stand-in) and listed. */
@RunWith(RobolectricTestRunner.class)
public class ReclamosTest {
    /**
     * This is a one-slot array rather than a plain field, so that Session.logIn, which is given
     * the array, can place the server it starts where stop() reads it.
     */
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        // Starting each test from a new device is what lets openNewClaim expect exactly the
        // backend's four reasons and the checks read document 0 as the only claim.
        Session.freshDevice();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    /**
     * This walks home, then the list, the add button and the form, waiting at each step for the
     * started intent. It fails the test if the form never opens or its reasons never reach four.
     */
    private CrearReclamo openNewClaim(Activity home) throws Exception {
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction("reclamos", "", home, usuario, 0, null, "Reclamos");
        // waitForStarted returns the intent the home screen started, and Session.open builds that
        // activity so its fields can be read.
        Reclamos list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        list.fabAgregarFavorito.performClick();
        Intent create = Session.waitForStarted(list, Session.TIMEOUT_MS);
        assertNotNull("the add button opens the claim form", create);
        CrearReclamo form = Session.open(create);
        // a new device: the reasons are the ones the backend holds
        assertTrue("the reasons load", Session.runUntil(() -> form.reasonSpinner.getCount() == 4, Session.TIMEOUT_MS));
        return form;
    }

    @Test
    public void aClaimIsCreatedStoredAndListed() throws Exception {
        Activity home = Session.logIn(server);
        CrearReclamo form = openNewClaim(home);
        form.titleInput.setText("Pedido incompleto");
        form.complaintInput.setText("Faltaron dos cajas");
        form.nameInput.setText("Kiosco Centro");
        // Position 3 is checked before it is selected, so the "motivo" asserted after saving is
        // tied to that spinner position.
        assertEquals("Producto dañado", form.reasonSpinner.getItemAtPosition(3));
        form.reasonSpinner.setSelection(3);
        // Submitting only asks for confirmation; the claim is written when the dialog's positive
        // button is pressed.
        form.submitReclamo();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent detail = Session.waitForStarted(form, Session.TIMEOUT_MS);
        assertNotNull("the new claim opens its detail", detail);
        assertEquals(DetalleReclamo.class.getName(), detail.getComponent().getClassName());
        // Taking document 0 relies on the collection holding only this claim, which the fresh
        // device gives.
        DocumentSnapshot stored = FirebaseFirestore.getInstance().collection("reclamos").get().getResult().getDocuments().get(0);
        assertEquals("Pedido incompleto", stored.getString("titulo"));
        // A new claim is stored with the state "Abierto".
        assertEquals("Abierto", stored.getString("estado"));
        assertEquals("Producto dañado", stored.getString("motivo"));

        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction("reclamos", "", home, usuario, 0, null, "Reclamos");
        Reclamos list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        // The list loads asynchronously, so the check polls until reclamosList exists and holds
        // the one claim.
        assertTrue("the list shows the claim", Session.runUntil(() -> list.reclamosList != null && list.reclamosList.size() == 1, Session.TIMEOUT_MS));
    }

    /** The claim form left for the gallery and come back to, then closed: it listens for "recargar" once while shown, and not once closed. */
    @Test
    public void theClaimFormListensOnceWhileShownAndNotOnceClosed() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction("reclamos", "", home, usuario, 0, null, "Reclamos");
        Reclamos list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        list.fabAgregarFavorito.performClick();
        // The screen is built through an ActivityController rather than Session.open, so that its
        // lifecycle can be stepped by hand.
        org.robolectric.android.controller.ActivityController<CrearReclamo> screen = Robolectric.buildActivity(CrearReclamo.class, Session.waitForStarted(list, Session.TIMEOUT_MS)).setup();
        CrearReclamo form = screen.get();
        // A pause followed by a resume must not add a second registration of closeReceiver.
        screen.pause().resume();
        assertEquals(1, Session.registrations(form.closeReceiver));
        // After destroy, no registration of closeReceiver may remain.
        screen.pause().stop().destroy();
        assertEquals(0, Session.registrations(form.closeReceiver));
    }

    @Test
    public void aClaimWithoutItsRequiredFieldsIsNotSent() throws Exception {
        // Only the title is filled in; the complaint and the name stay empty, which makes
        // submitReclamo refuse.
        CrearReclamo form = openNewClaim(Session.logIn(server));
        form.titleInput.setText("Sin detalle");
        form.submitReclamo();
        assertEquals("the user is told instead of asked", "Los campos requeridos deben estar completos", ShadowToast.getTextOfLatestToast());
        // An empty collection shows the refusal happened before any write.
        assertEquals(0, FirebaseFirestore.getInstance().collection("reclamos").get().getResult().size());
    }

    /**
     * Fifteen of the user's claims: the list shows ten, and a drag down to its end brings the other
     * five. The screen is tall enough for six rows at once, as a phone shows.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1800dp")
    public void draggingToTheListsEndLoadsTheNextPage() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        // Each seeded claim gets the fourth column of the first "SERVER" row of the app master
        // table as its endpoint.
        android.database.Cursor master = helper.AppDatabase.getInstance(home).getAppMaster("SERVER");
        master.moveToFirst();
        String endPoint = master.getString(3);
        master.close();
        for (int i = 1; i <= 15; i++) {
            // Dates step one minute apart: for i = 1 it is 1700000060000 and for i = 15 it is
            // 1700000900000, so the fifteen claims are distinct and ordered.
            FirebaseFirestore.getInstance().collection("reclamos").add(new ReclamoModel("", "Reclamo " + i, "Detalle", "", "Kiosco", "", "", "", "", "1",
                    endPoint, Session.MAIL, usuario.getIdUsuario(), "Entrega demorada", "Abierto", "", new Date(1700000000000L + i * 60000L)));
        }
        HelperApp.openAction("reclamos", "", home, usuario, 0, null, "Reclamos");
        Reclamos list = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertTrue("the first page", Session.runUntil(() -> list.reclamosList != null && list.reclamosList.size() == 10, Session.TIMEOUT_MS));
        androidx.recyclerview.widget.RecyclerView recycler = list.recyclerView;
        // The loop allows at most ten drags and stops as soon as all fifteen claims are loaded, so
        // a list that never pages fails at the assert instead of looping forever.
        for (int drag = 0; drag < 10 && list.reclamosList.size() < 15; drag++) {
            long t = android.os.SystemClock.uptimeMillis();
            float x = recycler.getWidth() / 2f;
            // The drag starts at 90% of the list's height. Ten moves of 8% each end at 10%, so one
            // drag covers 80% of the list in 120 ms.
            float y = recycler.getHeight() * 0.9f;
            recycler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 10; step++) {
                recycler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 10, android.view.MotionEvent.ACTION_MOVE, x, y - step * recycler.getHeight() * 0.08f, 0));
            }
            recycler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y - recycler.getHeight() * 0.8f, 0));
            // 300 ms lets the fling settle and the next page's load complete before the size
            // check.
            Session.runFor(300);
        }
        assertEquals("the next page is added", 15, list.reclamosList.size());
    }

    /** Replies to a stored claim from MensajesReclamo; returns the claim's state afterwards. */
    private String reply(String estado, boolean esCliente) throws Exception {
        ReclamoModel claim = new ReclamoModel("", "Pedido incompleto", "Faltaron dos cajas", "", "Kiosco", "", "", "", "", "1", "",
                Session.MAIL, "1", "Entrega demorada", estado, "", new Date());
        // The model gets the generated document id, so the screen and the history check below
        // address this same document.
        claim.setId(FirebaseFirestore.getInstance().collection("reclamos").add(claim).getResult().getId());
        UsuarioModel usuario = new UsuarioModel();
        usuario.setMail(Session.MAIL);
        // The extras carry the claim, which side is replying (esCliente) and a user holding only
        // the mail.
        Intent intent = new Intent(Session.app(), MensajesReclamo.class)
                .putExtra("notificacionModel", claim).putExtra("esCliente", esCliente).putExtra("usuario", usuario);
        MensajesReclamo messages = Robolectric.buildActivity(MensajesReclamo.class, intent).setup().get();
        messages.etMensaje.setText("Respuesta de prueba");
        messages.btnNext.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 200 ms lets the reply's writes land before the history and state are read.
        Session.runFor(200);
        assertEquals("the reply is kept in the claim's history", 1, FirebaseFirestore.getInstance().collection("reclamos")
                .document(claim.getId()).collection("historial").get().getResult().size());
        return FirebaseFirestore.getInstance().collection("reclamos").document(claim.getId()).get().getResult().getString("estado");
    }

    @Test
    public void aReplyAnswersOrReopensTheClaimButNeverAFinishedOne() throws Exception {
        // A staff reply to an "Abierto" claim makes it "Contestado", a client reply to a
        // "Contestado" claim makes it "Abierto", and a reply to a "Finalizado" claim leaves its
        // state unchanged.
        assertEquals("Contestado", reply("Abierto", false));
        assertEquals("Abierto", reply("Contestado", true));
        assertEquals("Finalizado", reply("Finalizado", false));
    }
}
