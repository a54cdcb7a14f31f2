/*
 * Robolectric tests of the expense form opened by "cargar gasto" and of the expense consult. They
 * cover the checks before sending, the IVA and total worked out for a FACTURA A, sending through
 * ServiceSendExpense and saving without network for the pending pass. They also cover the
 * confirmation the back key asks for. Each test logs in against a stub server kept in a
 * one-element array. openExpenseForm syncs, waits for the cost centre and opens the form from the
 * menu action. Robolectric records the services the form starts without running them, so the tests
 * take the started intent and drive ServicePendingData or ServiceSendExpense themselves. What
 * reached the server is checked through its expense consult endpoint.
 */
package jobs.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gartevik.glisergo.R;
import com.gartevik.glisergo.UsuarioGastosConsultar;
import com.gartevik.glisergo.UsuarioGastosGenerar;

import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServicePendingData;
import servicios.ServiceSendExpense;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** "cargar gasto" from the home menu: the expense is checked, sent to the server and consulted. */
@RunWith(RobolectricTestRunner.class)
public class GastosTest {
    /**
     * One-element array so Session.logIn can store the server it starts where the tests and stop()
     * read server[0].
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

    private UsuarioGastosGenerar openExpenseForm(Activity home) throws Exception {
        // Unlike the client helpers, this syncs on every call; the form is opened only once
        // exactly one CentroCosto row is on the device.
        Session.startSync(home);
        assertTrue("the cost centres arrive", Session.runUntil(
                () -> Session.rows(AppDatabase.getInstance(home), "CentroCosto") == 1, Session.TIMEOUT_MS));
        UsuarioModel usuario = new HelperApp<UsuarioModel>(home).getSavedUser();
        HelperApp.openAction("cargar gasto", "", home, usuario, 0, null, "Cargar gasto");
        Intent started = Session.waitForStarted(home, Session.TIMEOUT_MS);
        // Checked before opening, so a missing intent fails with this message rather than inside
        // Session.open.
        assertNotNull("the menu action opens the expense form", started);
        return Session.open(started);
    }

    @Test
    public void anExpenseIsSentToTheServer() throws Exception {
        UsuarioGastosGenerar form = openExpenseForm(Session.logIn(server));
        // a TICKET B (no IVA to work out) of six days ago, 09:00
        form.tipoComprobanteSpinner.setSelection(4);
        // Six days back is 6 × 86,400,000 ms = 518,400,000 ms before now, formatted dd/MM/yyyy;
        // the time is appended on the next line as "dd/MM/yyyy 09:00".
        String day = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() - 6 * 86_400_000L));
        form.fechaInput.setText(day + " 09:00");
        form.montoInput.setText("1250");
        form.nroComprobanteInput.setText("0001-00001234");
        form.descripcionInput.setText("Peaje ruta 9");
        // The send button opens a SendConfirmDialog first; the expense only goes out once its own
        // send button is pressed.
        form.findViewById(R.id.fab_enviar_recibo).performClick();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();

        // Robolectric queues started services without running them, so the test polls until one is
        // queued, takes it and checks that it is ServiceSendExpense.
        Intent send = Session.runUntil(() -> Shadows.shadowOf(Session.app()).peekNextStartedService() != null, Session.TIMEOUT_MS)
                ? Shadows.shadowOf(Session.app()).getNextStartedService() : null;
        assertNotNull("the form starts the expense's send", send);
        assertEquals(ServiceSendExpense.class.getName(), send.getComponent().getClassName());
        // Builds the service from that very intent, so it carries the form's expense, and runs its
        // start command by hand.
        Robolectric.buildService(ServiceSendExpense.class, send).create().startCommand(0, 1);
        // Polls the server's expense consult until the typed description shows up, which proves
        // the service's request arrived.
        assertTrue("the server holds the expense", Session.runUntil(
                () -> Session.serverGet(server[0], "/apph/consultar/gasto?authorization=x&id=7").contains("Peaje ruta 9"), Session.TIMEOUT_MS));

        // "consultar gasto" asks for today from its first to its last minute; asked from that day
        // to yesterday 12:00, it lists the expense under its own date.
        UsuarioModel usuario = new HelperApp<UsuarioModel>(form).getSavedUser();
        Session.clearStarted();
        HelperApp.openAction("consultar gasto", "", form, usuario, 0, null, "Consultar gasto");
        // (the form, once sent, may go back home first)
        Intent next;
        // Takes started activities one by one, passing over any that is not the consult; it stops
        // early with null if nothing more starts within TIMEOUT_MS.
        do next = Session.waitForStarted(form, Session.TIMEOUT_MS);
        while (next != null && !next.getComponent().getClassName().equals(UsuarioGastosConsultar.class.getName()));
        UsuarioGastosConsultar consulta = Session.open(next);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today + "+00:00:00", consulta.getStartDateTime());
        assertEquals(today + "+23:59:00", consulta.getEndDateTime());
        // The range runs from the expense's day to yesterday at 12:00, so an expense dated six
        // days ago at 09:00 falls inside it while today's default range would miss it.
        consulta.fechaDesdeText.setText(day);
        consulta.fechaHastaText.setText(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() - 86_400_000L)));
        consulta.horaHastaText.setText("12:00");
        consulta.findViewById(R.id.btnconsultar).performClick();
        assertTrue("the expense is listed", Session.runUntil(() -> consulta.gastos != null && consulta.gastos.stream()
                .anyMatch(g -> new com.google.gson.Gson().toJson(g).contains("Peaje ruta 9")), Session.TIMEOUT_MS));
        // its card shows the number the server gave it
        assertTrue(Session.runUntil(() -> consulta.gastosRecycler.getAdapter() != null && consulta.gastosRecycler.getAdapter().getItemCount() == 1, Session.TIMEOUT_MS));
        String title = ((android.widget.TextView) Session.row(consulta.gastosRecycler, 0).findViewById(R.id.card_title)).getText().toString();
        // The title is "GASTO | 0001-" followed by eight digits.
        assertTrue(title, title.matches("GASTO \\| 0001-\\d{8}"));
        // substring(8) drops the eight characters "GASTO | ", leaving "0001-xxxxxxxx", which must
        // appear in the server's list as the number it gave.
        assertTrue(Session.serverGet(server[0], "/apph/consultar/gasto?authorization=x").contains(title.substring(8)));
    }

    @Test
    public void anExpenseNeedsAnAmountAndAVoucherNumber() throws Exception {
        UsuarioGastosGenerar form = openExpenseForm(Session.logIn(server));
        // "0,00" uses the comma as decimal mark; with the voucher number left empty, one press
        // sets errors on both fields, so the check does not stop at the first failing field.
        form.montoInput.setText("0,00");
        form.findViewById(R.id.fab_enviar_recibo).performClick();
        assertEquals("Debe ingresar un monto", String.valueOf(form.montoInput.getError()));
        assertEquals("Debe ingresar un número de comprobante válido", String.valueOf(form.nroComprobanteInput.getError()));
        // Tested by the type of the latest dialog, since there may be none or another kind of
        // dialog.
        assertFalse("nothing is offered for sending", ShadowDialog.getLatestDialog() instanceof SendConfirmDialog);

        // A FACTURA A (the first type) typed by its total only: its total is worked out from the
        // empty net before it is checked, so it is not offered for sending as $0,00.
        form.nroComprobanteInput.setText("0001-00000077");
        form.montoInput.setText("1210");
        form.findViewById(R.id.fab_enviar_recibo).performClick();
        assertEquals("0,00", form.montoInput.getText().toString());
        assertEquals("Debe ingresar un monto", String.valueOf(form.montoInput.getError()));
        assertFalse("nothing is offered for sending", ShadowDialog.getLatestDialog() instanceof SendConfirmDialog);
    }

    @Test
    public void twoExpensesSavedOnTheDeviceAreQueuedAndSentBoth() throws Exception {
        Activity home = Session.logIn(server);
        // a TICKET B of 2350, then a FACTURA A of net 1000 at 21 %, each saved without network
        for (String[] gasto : new String[][]{{"4", "2350", "", "Peaje ruta 2"}, {"0", "", "1000", "Hotel Mar del Plata"}}) {
            // Cleared in each pass, so the wait inside openExpenseForm returns this pass's form.
            Session.clearStarted();
            UsuarioGastosGenerar form = openExpenseForm(home);
            // Network goes off only after openExpenseForm has synced, so the confirm dialog offers
            // saving on the device; it goes back on and the loop runs a second before the next
            // pass syncs again.
            Session.setOnline(false);
            form.tipoComprobanteSpinner.setSelection(Integer.parseInt(gasto[0]));
            form.montoInput.setText(gasto[1]);
            form.montoNetoInput.setText(gasto[2]);
            // The voucher number ends in the spinner index, giving "0001-00004" and "0001-00000".
            form.nroComprobanteInput.setText("0001-0000" + gasto[0]);
            form.descripcionInput.setText(gasto[3]);
            form.findViewById(R.id.fab_enviar_recibo).performClick();
            ((SendConfirmDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
            Session.setOnline(true);
            Session.runFor(1000);
        }
        // Two rows in "pending" show both were saved and neither was sent.
        assertEquals("both wait in the queue", 2, Session.rows(AppDatabase.getInstance(home), "pending"));

        // Runs the pending pass directly by creating the job service and calling onStartJob with
        // no job parameters, since no scheduler runs in the test.
        Robolectric.buildService(ServicePendingData.class).create().get().onStartJob(null);
        assertTrue("both reach the server", Session.runUntil(() -> {
            String held = Session.serverGet(server[0], "/apph/consultar/gasto?authorization=x");
            return held.contains("Peaje ruta 2") && held.contains("Hotel Mar del Plata") && held.contains("1.210,00");
        }, Session.TIMEOUT_MS));
    }
    @Test
    public void aFacturaAAtTheRateOtroKeepsTheIvaAndTotalTyped() throws Exception {
        UsuarioGastosGenerar form = openExpenseForm(Session.logIn(server));
        form.tipoComprobanteSpinner.setSelection(0);
        form.alicuotaSpinner.setSelection(4); // OTRO: the IVA and the total are typed
        // Lets the spinner's selection handling posted on the main looper run before the amounts
        // are typed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        form.montoNetoInput.setText("1000");
        form.importeIvaInput.setText("80");
        form.montoInput.setText("1080");
        form.nroComprobanteInput.setText("0001-00000099");
        form.findViewById(R.id.fab_enviar_recibo).performClick();
        // At OTRO the typed IVA 80 and total 1080 (1000 + 80) stay as typed after pressing send,
        // and the expense passes the checks.
        assertEquals("80", form.importeIvaInput.getText().toString());
        assertEquals("1080", form.montoInput.getText().toString());
        assertTrue("it is offered for sending", ShadowDialog.getLatestDialog() instanceof SendConfirmDialog);
    }

    @Test
    public void aFacturaAsIvaIsWorkedOutOnItsTaxedPart() throws Exception {
        UsuarioGastosGenerar form = openExpenseForm(Session.logIn(server));
        // net 1000 of which 200 not taxed, at 21 %: IVA 168, total 1168
        form.tipoComprobanteSpinner.setSelection(0);
        // Lets the FACTURA A selection take effect before the net is typed, so typing triggers the
        // calculation.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        form.montoNetoInput.setText("1000");
        form.importeNoGravadoInput.setText("200");
        // The taxed part is 1000 − 200 = 800; 21 % of 800 is 168, and the total is the whole net
        // plus IVA, 1000 + 168 = 1168, shown with a dot for thousands and a comma for decimals.
        assertEquals("168,00", form.importeIvaInput.getText().toString());
        assertEquals("1.168,00", form.montoInput.getText().toString());
    }

    @Test
    public void backOnTheExpenseFormAsksAndNoKeepsTheForm() throws Exception {
        UsuarioGastosGenerar form = openExpenseForm(Session.logIn(server));
        form.montoInput.setText("1250");
        // Back is sent as a down and an up event, like a real key press; the form answers with an
        // AlertDialog whose negative button is pressed next.
        form.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Neither finishing nor losing the typed amount shows that "no" only closes the dialog.
        assertFalse("the form stays with what was typed", form.isFinishing());
        assertEquals("1250", form.montoInput.getText().toString());
    }
}
