package jobs.recibos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteConsultarRecibosActivity;
import com.gartevik.glisergo.ClienteEreciboMedioPagoChequeElectronicoVer;
import com.gartevik.glisergo.ClienteEreciboMedioPagoDescuentoVer;
import com.gartevik.glisergo.ClienteEreciboMedioPagoTransferenciasVer;
import com.gartevik.glisergo.ClienteEreciboMediopagoCheque;
import com.gartevik.glisergo.ClienteEreciboMediopagoChequeElectronico;
import com.gartevik.glisergo.ClienteEreciboMediopagoDescuento;
import com.gartevik.glisergo.ClienteEreciboMediopagoEfectivo;
import com.gartevik.glisergo.ClienteGeneracionReciboActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.ReciboPreview;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.Line;
import com.google.android.gms.vision.text.TextBlock;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.ocr.ChequeProcessor;
import base.BaseActivity;
import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.HelperApp;
import jobs.Session;
import modelos.ClienteModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;
import ocr.cheques.OcrCaptureActivity;
import server.StubServer;
import servicios.ServiceSendRecibo;

/**
 * A receipt paying part of the client's invoice in cash and with a cheque, with a
 * discount on the invoice (edited from its list), shows its totals on the FINALIZAR page, is sent
 * with the discount against the invoice, and is found under "consultar recibo" with its date and
 * its detail, and shared from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReciboTest {
    private final StubServer[] server = new StubServer[1];

    @Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    @After
    public void stop() {
        Session.stopServer(server[0]);
    }

    /** Syncs the company's tables (clients, their invoices, banks...) as the home does. */
    static Activity sync(Activity home) throws Exception {
        Session.startSync(home);
        Session.runFor(2000);
        return home;
    }

    /** A menu action that asks for a client, with the first client (C0001) chosen: the screen it opens. */
    static Intent forFirstClient(Activity home, UsuarioModel user, String action) throws Exception {
        ClienteLista lista = Session.clientList(home, user, action);
        Session.row(lista.recyclerView, 0).performClick();
        Intent next = Session.waitForStarted(lista, Session.TIMEOUT_MS);
        assertNotNull(action + " goes on with the client", next);
        return next;
    }

    /** Taps the "+" of a payment card on the PAGO page, which must be shown: the payment method's screen. */
    static Intent addPayment(ClienteGeneracionReciboActivity recibo, int card) throws Exception {
        View add = recibo.viewPager.findViewById(card).findViewById(R.id.card_image_add);
        assertTrue("the payment card is shown", add.isShown());
        add.performClick();
        return Session.waitForStarted(recibo, Session.TIMEOUT_MS);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aReceiptPayingPartOfTheInvoiceIsTotalledSentAndConsultedWithItsDateAndDetail() throws Exception {
        Activity home = sync(Session.logIn(server));
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();

        // "emitir recibo": the client's invoice of 15000 is debt; it is chosen on the first page.
        ClienteGeneracionReciboActivity recibo = Session.open(forFirstClient(home, user, "emitir recibo"));
        assertEquals("1", recibo.comprobantes.get(0).tipo);
        assertEquals("Fecha: 2026/11/10 | Vto:2026/12/10", text(Session.row(recibo.recyclerView, 0), R.id.card_fecha));
        Session.row(recibo.recyclerView, 0).findViewById(R.id.checkBox).performClick();
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();

        // 5000 in cash.
        ClienteEreciboMediopagoEfectivo efectivo = Session.open(addPayment(recibo, R.id.cardViewEfectivo));
        efectivo.importeField.setText("5000");
        efectivo.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        recibo = Session.open(Session.waitForStarted(efectivo, Session.TIMEOUT_MS));

        // A cheque of 3000 of a synced bank.
        ClienteEreciboMediopagoCheque cheque = Session.open(addPayment(recibo, R.id.cardViewCheque));
        cheque.bankInput.setText("011 - Banco de la Nación Argentina");
        cheque.amountInput.setText("3000");
        cheque.numberInput.setText("12345678");
        cheque.cuitInput.setText("20-12345678-6");
        cheque.issueDateInput.setText("01/12/2026");
        cheque.dueDateInput.setText("20/12/2026");
        cheque.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        recibo = Session.open(Session.waitForStarted(cheque, Session.TIMEOUT_MS));
        assertEquals(8000.0, recibo.importeTotalIngresado, 0.001);

        // A discount of 400 on the ticked invoice, chosen by its number (which has dashes).
        ClienteEreciboMediopagoDescuento descuento = Session.open(addPayment(recibo, R.id.cardViewDescuento));
        assertEquals("0001-00001234 - FC", descuento.spinnerComprobantes.getItems().get(1).toString());
        descuento.spinnerComprobantes.setSelection(1);
        descuento.etImporte.setText("400");
        descuento.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        recibo = Session.open(Session.waitForStarted(descuento, Session.TIMEOUT_MS));

        // Edited to 500 from its list (a long press on its card), and back: the cash and the cheque stay.
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        recibo.viewPager.findViewById(R.id.cardViewDescuento).performLongClick();
        ClienteEreciboMedioPagoDescuentoVer descuentos = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        Session.row(descuentos.reciclador, 0).performClick();
        Shadows.shadowOf(descuentos).clickMenuItem(R.id.action_editar);
        descuento = Session.open(Session.waitForStarted(descuentos, Session.TIMEOUT_MS));
        descuento.etImporte.setText("500");
        descuento.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        descuentos = Session.open(Session.waitForStarted(descuento, Session.TIMEOUT_MS));
        descuentos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        recibo = Session.open(Session.waitForStarted(descuentos, Session.TIMEOUT_MS));
        assertEquals(8500.0, recibo.importeTotalIngresado, 0.001);

        // FINALIZAR sums up what was entered.
        recibo.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertTrue(text(recibo.viewPager, R.id.card_efectivo_imprte).endsWith("$5.000,00"));
        assertTrue(text(recibo.viewPager, R.id.card_cheque_cantidad).contains(" 1 | "));
        assertTrue(text(recibo.viewPager, R.id.card_cheque_cantidad).endsWith("$3.000,00"));
        assertTrue(text(recibo.viewPager, R.id.card_cheque_ponderacionV2).startsWith("Ponderación"));
        assertEquals("Importe total: $8.500,00", text(recibo.viewPager, R.id.card_importe_res_total));

        // Sent: less than the invoice, so the confirmation tells of what stays unpaid.
        recibo.enviarReciboFab.performClick();
        ShadowLooper.idleMainLooper();
        SendConfirmDialog confirm = (SendConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView(), R.id.tvDetalle).contains("menor al importe a cancelar"));
        confirm.sendButton.performClick();
        Intent send = Shadows.shadowOf(Session.app()).getNextStartedService();
        assertEquals(ServiceSendRecibo.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(ServiceSendRecibo.class, send).create().startCommand(0, 1);
        final String idinterno = recibo.recibo.idinterno;
        assertTrue(Session.runUntil(() -> Session.serverGet(server[0], "/apph/consultar/recibos").contains(idinterno), Session.TIMEOUT_MS));
        // The stand-in holds the discount against the invoice.
        ReciboModel sent = new Gson().fromJson(JsonParser.parseString(Session.serverGet(server[0], "/apph/consultar/recibos"))
                .getAsJsonObject().getAsJsonArray("recibos").get(0).getAsJsonObject().get("json").getAsString(), ReciboModel.class);
        assertEquals("FC 0001-00001234 500.0", sent.descuentos[0].getTipoComprobante() + " " + sent.descuentos[0].getNroComprobante() + " " + sent.descuentos[0].getImporte());
        // The invoice's discount is the edited one, and its part is what was entered (the discount in it once).
        assertEquals("500.0 8500.0", sent.comprobantes[0].descuentoAplicado + " " + sent.comprobantes[0].importeParcial);
        // The sent receipt is shown, under the number that the stand-in gave it.
        ReciboPreview sentPreview = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        assertEquals("Nro.: " + sent.nroRecibo, text(sentPreview.getWindow().getDecorView(), R.id.preview_nro));

        // "consultar recibo": the client's receipts, dated today.
        MisActividades consulta = Session.open(forFirstClient(home, user, "consultar recibo"));
        assertTrue(Session.runUntil(() -> consulta.adapter != null && consulta.adapter.getItemCount() == 1, Session.TIMEOUT_MS));
        View listed = Session.row(consulta.recyclerView, 0);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertTrue(text(listed, R.id.card_fecha), text(listed, R.id.card_fecha).startsWith("Fecha: " + today + " | Hora: "));

        // Its "Detalle" opens the receipt's preview: the invoice (debt, not "a favor"), the cash, the cheque.
        listed.findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(options.getListView()).performItemClick(0);
        Intent detail = Session.waitForStarted(consulta, Session.TIMEOUT_MS);
        assertEquals(ReciboPreview.class.getName(), detail.getComponent().getClassName());
        ReciboPreview shown = Session.open(detail);
        View preview = shown.getWindow().getDecorView();
        // headed "Recibo", with no placeholder for the seller
        assertEquals("Recibo", text(preview, R.id.title));
        java.util.ArrayList<View> placeholders = new java.util.ArrayList<>();
        preview.findViewsWithText(placeholders, "Preview vendedor", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(placeholders.isEmpty());
        assertTrue(text(preview, R.id.preview_nro).matches("Nro\\.: 0001-\\d{8}"));
        assertEquals("$8.500,00", text(preview, R.id.preview_monto));
        assertEquals("$5.000,00.-", text(preview, R.id.preview_pago_efectivo_monto));
        TableRow invoice = (TableRow) ((ViewGroup) preview.findViewById(R.id.table_comp)).getChildAt(0);
        assertEquals("FC", ((TextView) invoice.getChildAt(0)).getText().toString());
        assertEquals("0001-00001234", ((TextView) invoice.getChildAt(1)).getText().toString());
        TableRow chequeRow = (TableRow) ((ViewGroup) preview.findViewById(R.id.table_cheques)).getChildAt(0);
        assertTrue(((TextView) chequeRow.getChildAt(0)).getText().toString().startsWith("Banco de la Naci"));

        // "Compartir" offers the receipt's picture, written in the app's downloads folder
        assertTrue(shownMenu(shown).contains("Compartir"));
        Shadows.shadowOf(shown).clickMenuItem(R.id.action_share);
        Intent share = Shadows.shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // the picture holds the header's issuing company too, not cut off by the header's block
        assertTrue(shown.findViewById(R.id.preview_empresa).getHeight() > 0);
    }

    /** A receipt for client C0001, opened as the client file opens it. */
    static ClienteGeneracionReciboActivity openReceipt(Activity home) throws Exception {
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        ClienteModel cliente = AppDatabase.getInstance(home).getCliente("C0001", user.getPermisos().codigoempresa);
        Session.clearStarted();
        BaseActivity.abrirPantallaSegunOpcion(R.layout.cliente_erecibo_act, null, null, true, cliente, false, 0,
                (AppCompatActivity) home, user, null);
        return Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
    }

    /** The titles of the menu items that a screen's toolbar shows. */
    static String shownMenu(Activity screen) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) shown.append(shown.length() > 0 ? ", " : "").append(menu.getItem(i).getTitle());
        return shown.toString();
    }

    /** The cash screen of a receipt shows, of the menu it shares with the other payments, only its confirm action. */
    @Test
    public void theCashScreenShowsOnlyItsConfirmAction() throws Exception {
        ClienteGeneracionReciboActivity recibo = openReceipt(Session.logIn(server));
        recibo.openActivity(ClienteEreciboMediopagoEfectivo.class);
        assertEquals("Confirmar", shownMenu(Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS))));
    }

    /** The cheque screen of a receipt opens with its tour, which names the scan action in plain words. */
    @Test
    public void theChequeScreenToursItsScanAction() throws Exception {
        ClienteGeneracionReciboActivity recibo = openReceipt(Session.logIn(server));
        recibo.openActivity(ClienteEreciboMediopagoCheque.class);
        ClienteEreciboMediopagoCheque cheque = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        assertTrue("the tour is shown", Session.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, Session.TIMEOUT_MS));
        assertEquals("Escanear cheque", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(cheque.scanMenuItem.isVisible());
    }

    /** An electronic cheque's attachment, with the camera not allowed: "Galería" opens the gallery. */
    @Test
    public void theGalleryOfAnAttachmentOpensWithoutTheCamera() throws Exception {
        ClienteGeneracionReciboActivity recibo = openReceipt(Session.logIn(server));
        recibo.openActivity(ClienteEreciboMediopagoChequeElectronico.class);
        ClienteEreciboMediopagoChequeElectronico cheque = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        cheque.onOptionsItemSelected(new RoboMenuItem(R.id.action_adjuntar));
        ShadowLooper.idleMainLooper();
        cheque.attachmentDialog.attachButton.performClick();
        ShadowLooper.idleMainLooper();
        cheque.attachmentDialog.attachDialog.getDialog().findViewById(R.id.layoutgaleria).performClick();
        Intent next = Shadows.shadowOf(cheque).getNextStartedActivity();
        assertNotNull("the gallery is opened", next);
        assertEquals(Intent.ACTION_PICK, next.getAction());
    }

    /** An electronic cheque's attachment preview open while the screen is rebuilt (a turn, a restore): the screen comes back, the preview closed. */
    @Test
    public void anAttachmentPreviewOpenWhenTheScreenIsRebuiltCloses() throws Exception {
        ClienteGeneracionReciboActivity recibo = openReceipt(Session.logIn(server));
        recibo.openActivity(ClienteEreciboMediopagoChequeElectronico.class);
        org.robolectric.android.controller.ActivityController<ClienteEreciboMediopagoChequeElectronico> screen = Robolectric.buildActivity(
                ClienteEreciboMediopagoChequeElectronico.class, Session.waitForStarted(recibo, Session.TIMEOUT_MS)).setup();
        screen.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_adjuntar));
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(null, screen.get().getSupportFragmentManager().findFragmentByTag("dialogo"));
    }

    /** The cheque scanner opened with the extras given, fed one batch of text blocks: it, afterwards. */
    static OcrCaptureActivity scan(Intent intent, String... blocks) {
        return scan(intent, new Rect(), blocks);
    }

    /** The same, the batch's first block at the place given. */
    static OcrCaptureActivity scan(Intent intent, Rect firstPlace, String... blocks) {
        OcrCaptureActivity scanner = Robolectric.buildActivity(OcrCaptureActivity.class, intent.setClass(Session.app(), OcrCaptureActivity.class)).create().get();
        SparseArray<TextBlock> batch = new SparseArray<>();
        for (int i = 0; i < blocks.length; i++) {
            java.util.List<Line> lines = new java.util.ArrayList<>();
            for (String line : blocks[i].split("\n")) lines.add(new Line(line, new Rect()));
            batch.put(i, new TextBlock(lines, i == 0 ? firstPlace : new Rect()));
        }
        new ChequeProcessor(scanner, scanner.graphicOverlay, scanner.percentageText).receiveDetections(new Detector.Detections<>(batch));
        return scanner;
    }

    /** The cheque scanner for a listed bank, two readings each: one batch whose last block holds the second check number ends the scan. */
    @Test
    public void aListedBanksScanReadsTheLastBlockOfABatch() throws Exception {
        OcrCaptureActivity scanner = scan(new Intent().putExtra("NUMBER_OF_READINGS", 2).putExtra("EXHAUSTIVE_READING_BANK", "072"),
                "072-004-1234\n12345678\n12345678901", "072-004-1234\n12345678", "12345678901");
        assertTrue("the scan ends with the cheque read", scanner.isFinishing());
    }

    /** The cheque scanner reading the amount: a batch whose first block is the amount (far right, at the top) still reads the other blocks and ends the scan with the cheque and its amount. */
    @Test
    public void anAmountReadFirstInABatchStillLetsItsOtherBlocksEndTheScan() throws Exception {
        OcrCaptureActivity scanner = scan(new Intent().putExtra("READ_AMOUNT", true), new Rect(1000, 100, 1300, 200),
                "1.234,50", "072-004-1234\n12345678\n12345678901", "072-004-1234\n12345678");
        assertTrue("the scan ends with the cheque read", scanner.isFinishing());
        assertEquals("1.234,50", Shadows.shadowOf(scanner).getResultIntent().getStringExtra("amount"));
    }

    /** The PAGO page names each payment card by its method. */
    @Test
    public void thePaymentPageNamesEachCard() throws Exception {
        ClienteGeneracionReciboActivity recibo = openReceipt(Session.logIn(server));
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        int[] cards = {R.id.cardViewEfectivo, R.id.cardViewDescuento, R.id.cardViewMercadoPagoTarjeta, R.id.cardViewMercadoPagoQr,
                R.id.cardViewCheque, R.id.cardViewChequeElectronico, R.id.cardViewTransferencias, R.id.cardViewRetenciones};
        String[] names = {"Efectivo", "Descuento", "Mercado Pago | Tarjeta", "Mercado Pago | QR", "Cheque", "Cheque electrónico", "Transferencias", "Retenciones"};
        for (int i = 0; i < cards.length; i++) {
            java.util.ArrayList<View> named = new java.util.ArrayList<>();
            recibo.viewPager.findViewById(cards[i]).findViewsWithText(named, names[i], View.FIND_VIEWS_WITH_TEXT);
            assertTrue(names[i], !named.isEmpty() && named.get(0).isShown());
        }
    }

    /**
     * C0003's receipt, one of its two invoices ticked, at 411x891dp: PAGO's summary shows its four
     * lines, totalled on the ticked invoice, before and after a cash payment; FINALIZAR names the
     * line of each method.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theSummariesFollowTheTickedInvoiceAndNameEachMethod() throws Exception {
        Activity home = sync(Session.logIn(server));
        ClienteLista lista = Session.clientList(home, new HelperApp<UsuarioModel>(home).getSavedUser(), "emitir recibo");
        Session.row(lista.recyclerView, 2).performClick();
        ClienteGeneracionReciboActivity recibo = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        Session.loadsEnd();
        Session.row(recibo.recyclerView, 0).findViewById(R.id.checkBox).performClick(); // 0003-00000877, $8.750,40
        for (String ingresado : new String[]{"$0,00", "$1.000,00"}) {
            if (ingresado.startsWith("$1")) {
                ClienteEreciboMediopagoEfectivo efectivo = Session.open(addPayment(recibo, R.id.cardViewEfectivo));
                efectivo.importeField.setText("1000");
                efectivo.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
                recibo = Session.open(Session.waitForStarted(efectivo, Session.TIMEOUT_MS));
            }
            recibo.tabLayout.getTabAt(1).select();
            ShadowLooper.idleMainLooper();
            TextView summary = recibo.viewPager.findViewById(R.id.progressBarTextMedioPago);
            assertEquals("Cant. Comprobantes a Cobrar: 1\nImporte Total a Cobrar: $8.750,40\nImporte Total Ingresado: " + ingresado
                    + "\nSaldo a Cobrar: " + (ingresado.startsWith("$1") ? "$7.750,40" : "$8.750,40"), summary.getText().toString());
            int[] at = new int[2], page = new int[2];
            summary.getLocationInWindow(at);
            recibo.viewPager.getLocationInWindow(page);
            assertTrue("the four lines are shown whole", at[1] + summary.getHeight() <= page[1] + recibo.viewPager.getHeight());
            android.widget.ProgressBar bar = recibo.viewPager.findViewById(R.id.progressBarMedioPago);
            assertTrue("a bar filled as far as entered", !bar.isIndeterminate() && bar.getProgress() == (ingresado.startsWith("$1") ? 1000 : 0));
        }
        recibo.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        int[] lines = {R.id.card_efectivo_imprte, R.id.card_descuento_imprte, R.id.card_mercadopago_tarjeta_cantidad, R.id.card_mercadopago_qr_cantidad,
                R.id.card_cheque_cantidad, R.id.card_cheque_electronico_cantidad, R.id.card_trans_cantidad, R.id.card_rete_cantidad};
        String[] names = {"Efectivo", "Descuento", "Mercado Pago | Tarjeta", "Mercado Pago | QR", "Cheque", "Cheque electrónico", "Transferencias", "Retenciones"};
        int[] blocks = {R.id.finalizar_efectivo, R.id.rel_descuento, R.id.finalizar_mp_tarjeta, R.id.finalizar_mp_qr,
                R.id.finalizar_cheque, R.id.finalizar_cheque_elec, R.id.finalizar_transferencia_depos, R.id.finalizar_retenciones};
        for (int i = 0; i < lines.length; i++) {
            View line = recibo.viewPager.findViewById(lines[i]);
            View name = ((ViewGroup) line.getParent()).getChildAt(((ViewGroup) line.getParent()).indexOfChild(line) - 1);
            assertTrue(names[i], name instanceof TextView && names[i].equals(((TextView) name).getText().toString()) && name.isShown());
            assertEquals(names[i] + ": its name and line are the block that a permission hides", blocks[i], ((View) line.getParent()).getId());
        }
    }

    /** An electronic cheque of a receipt is listed by a long press on its card; a tap on its row selects it and "Editar" opens it. */
    @Test
    public void theElectronicChequesListSelectsARowForEditing() throws Exception {
        ClienteGeneracionReciboActivity recibo = openReceipt(sync(Session.logIn(server)));
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ClienteEreciboMediopagoChequeElectronico cheque = Session.open(addPayment(recibo, R.id.cardViewChequeElectronico));
        cheque.bankInput.setText("011 - Banco de la Nación Argentina");
        cheque.amountInput.setText("2200");
        cheque.numberInput.setText("87654321");
        cheque.issueDateInput.setText("01/12/2026");
        cheque.dueDateInput.setText("22/12/2026");
        cheque.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        recibo = Session.open(Session.waitForStarted(cheque, Session.TIMEOUT_MS));
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();

        recibo.viewPager.findViewById(R.id.cardViewChequeElectronico).performLongClick();
        ClienteEreciboMedioPagoChequeElectronicoVer lista = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        View row = Session.row(lista.recyclerView, 0);
        assertEquals("Importe: $2.200,00", text(row, R.id.card_cheque_importe));
        row.performClick();
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        Shadows.shadowOf(lista).clickMenuItem(R.id.action_editar);
        ClienteEreciboMediopagoChequeElectronico editar = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        assertEquals("87654321", editar.numberInput.getText().toString());
    }

    /** A second electronic cheque of the same bank, ending in the same four digits, asks whether to go on: "NO" leaves it out. */
    @Test
    public void anElectronicChequeEndingLikeAnotherIsLeftOutOnNo() throws Exception {
        ClienteGeneracionReciboActivity recibo = openReceipt(sync(Session.logIn(server)));
        ClienteEreciboMediopagoChequeElectronico cheque = null;
        for (String numero : new String[]{"87654321", "11114321"}) {
            recibo.tabLayout.getTabAt(1).select();
            ShadowLooper.idleMainLooper();
            cheque = Session.open(addPayment(recibo, R.id.cardViewChequeElectronico));
            cheque.bankInput.setText("011 - Banco de la Nación Argentina");
            cheque.amountInput.setText("2200");
            cheque.numberInput.setText(numero);
            cheque.issueDateInput.setText("01/12/2026");
            cheque.dueDateInput.setText("22/12/2026");
            cheque.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
            if (numero.equals("87654321")) recibo = Session.open(Session.waitForStarted(cheque, Session.TIMEOUT_MS));
        }
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        for (int button : new int[]{android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE})
            if ("NO".contentEquals(ask.getButton(button).getText())) ask.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, cheque.chequesElectronicos.size());
    }

    /** Twelve transfers listed by a long press on their card: the last one tapped, then (scrolled back) the first: only the first stays selected, also on the last's row. */
    @Test
    public void aTransferTappedInAScrolledListIsTheOnlySelectedOne() throws Exception {
        ClienteGeneracionReciboActivity recibo = openReceipt(Session.logIn(server));
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        for (int i = 1; i <= 12; i++) {
            modelos.TransferenciasModel transfer = new modelos.TransferenciasModel();
            transfer.setId("T" + i);
            transfer.setImporte(100 * i);
            recibo.transferencias.add(transfer);
        }
        recibo.viewPager.findViewById(R.id.cardViewTransferencias).performLongClick();
        ClienteEreciboMedioPagoTransferenciasVer lista = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        shownRow(lista.recycler, 11).performClick();
        shownRow(lista.recycler, 0).performClick();
        StringBuilder selected = new StringBuilder();
        for (modelos.TransferenciasModel transfer : lista.transferencias)
            if (transfer.isSelected()) selected.append(transfer.getId());
        assertEquals("T1", selected.toString());
        assertTrue(!((android.widget.CheckBox) shownRow(lista.recycler, 11).findViewById(R.id.checkBox)).isChecked());
    }

    /** Scrolls a list, laid out a few rows tall, to a row and returns its view. */
    static View shownRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Makes the stand-in refuse each new receipt as a server refuses one: res "0" and its message ("": answer nothing; null: accept them again). */
    @SuppressWarnings("unchecked")
    static void refuseReceipts(StubServer stand, String message) throws Exception {
        java.lang.reflect.Field exact = StubServer.class.getDeclaredField("exact");
        exact.setAccessible(true);
        Class<?> handler = Class.forName("server.StubServer$Handler");
        com.google.gson.JsonObject refusal = new com.google.gson.JsonObject();
        refusal.addProperty("res", "0");
        refusal.addProperty("mje", message);
        java.util.Map<String, Object> handlers = (java.util.Map<String, Object>) exact.get(stand);
        if (message == null) handlers.remove("/apph/recibos/insert");
        else handlers.put("/apph/recibos/insert",
                java.lang.reflect.Proxy.newProxyInstance(handler.getClassLoader(), new Class<?>[]{handler},
                        (proxy, method, args) -> message.isEmpty() ? new StubServer.Raw(504, "text/plain", new byte[0]) : refusal));
    }

    /** The first client's receipt screen, its first invoice ticked and paid with the cash given, back from the cash screen. */
    private ClienteGeneracionReciboActivity cashForTheFirstInvoice(String importe) throws Exception {
        ClienteGeneracionReciboActivity recibo = openReceipt(sync(Session.logIn(server)));
        Session.row(recibo.recyclerView, 0).findViewById(R.id.checkBox).performClick();
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ClienteEreciboMediopagoEfectivo efectivo = Session.open(addPayment(recibo, R.id.cardViewEfectivo));
        efectivo.importeField.setText(importe);
        efectivo.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        return Session.open(Session.waitForStarted(efectivo, Session.TIMEOUT_MS));
    }

    /** "Enviar" on the receipt screen, its confirmation's send, and the send service it starts. */
    private static void send(ClienteGeneracionReciboActivity recibo) throws Exception {
        recibo.enviarReciboFab.performClick();
        ShadowLooper.idleMainLooper();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Session.runStartedService(ServiceSendRecibo.class);
    }

    /**
     * A receipt that the server refuses shows the server's message and stays on its screen and as a
     * draft, not queued: with the server accepting again, a pending pass leaves it, and one more send
     * from its screen is held once.
     */
    @Test
    public void aRefusedReceiptShowsTheServersMessageAndKeepsItsDraft() throws Exception {
        ClienteGeneracionReciboActivity refused = cashForTheFirstInvoice("4321.50");

        refuseReceipts(server[0], "El comprobante FC 0001-00001234 ya fue cancelado");
        send(refused);
        assertTrue(Session.runUntil(() -> !refused.loadingDialog.isShowing(), Session.TIMEOUT_MS));
        assertEquals("El comprobante FC 0001-00001234 ya fue cancelado", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!refused.isFinishing());
        android.database.Cursor draft = AppDatabase.getInstance(refused).queryReporte("recibo", "C0001", "",
                refused.usuario.getIdUsuario(), refused.usuario.getPermisos().codigoempresa);
        assertEquals(1, draft.getCount());
        draft.close();

        refuseReceipts(server[0], null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Robolectric.buildService(servicios.ServicePendingData.class).create().get().onStartJob(null);
        Session.loadsEnd();
        Session.clearStarted();
        send(refused);
        assertEquals(ReciboPreview.class.getName(), Session.waitForStarted(refused, Session.TIMEOUT_MS).getComponent().getClassName());
        assertEquals(1, JsonParser.parseString(Session.serverGet(server[0], "/apph/consultar/recibos")).getAsJsonObject().getAsJsonArray("recibos").size());
    }

    /** A client's receipt (state "0") already paid by QR, long-pressed in the client's receipts: no Editar, as from its options button. */
    @Test
    public void aReceiptPaidOnlineIsNotOfferedForEditingOnALongPress() throws Exception {
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        ReciboModel paid = new Gson().fromJson("{\"fechaRecibo\":\"01-12-2026 10:00:00\",\"imorteTotal\":100.0,\"id\":\"7\",\"mercadoPagoQrs\":[{\"payment_id\":\"123\"}]}", ReciboModel.class);
        paid.setEnable("0");
        paid.usuario = user;
        ClienteConsultarRecibosActivity recibos = Session.open(new Intent(home, ClienteConsultarRecibosActivity.class).putExtra("usuario", user)
                .putExtra("cliente", AppDatabase.getInstance(home).getCliente("C0001", user.getPermisos().codigoempresa))
                .putParcelableArrayListExtra("recibos", new java.util.ArrayList<>(java.util.Collections.singletonList(paid))));
        Session.row(recibos.recyclerView, 0).performLongClick();
        ShadowLooper.idleMainLooper();
        String[] opciones = recibos.getFragmentManager().findFragmentByTag("Sample Fragment").getArguments().getStringArray("opciones");
        assertEquals("Detalle,Borrar", String.join(",", opciones));
    }

    /** C0003's receipt: its amount sort (lowest first), then its date sort: the invoices newest first, not the amounts' order reversed. */
    @Test
    public void theDateSortAfterTheAmountSortListsTheNewestInvoiceFirst() throws Exception {
        Activity home = sync(Session.logIn(server));
        ClienteLista lista = Session.clientList(home, new HelperApp<UsuarioModel>(home).getSavedUser(), "emitir recibo");
        Session.row(lista.recyclerView, 2).performClick();
        ClienteGeneracionReciboActivity recibo = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        Session.loadsEnd();
        for (int sort : new int[]{R.id.sort_importe, R.id.sort_alphabetic}) {
            Shadows.shadowOf(recibo).clickMenuItem(R.id.action_sort);
            recibo.findViewById(sort).performClick();
        }
        assertEquals("0003-00000912 0003-00000877", recibo.comprobantes.get(0).nro + " " + recibo.comprobantes.get(1).nro);
    }

    /** C0003's receipt filtered by its company twice: undoing the last filter lists the invoices of the first, not none. */
    @Test
    public void undoingTheSecondCompanyFilterKeepsTheFirst() throws Exception {
        Activity home = sync(Session.logIn(server));
        ClienteLista lista = Session.clientList(home, new HelperApp<UsuarioModel>(home).getSavedUser(), "emitir recibo");
        Session.row(lista.recyclerView, 2).performClick();
        ClienteGeneracionReciboActivity recibo = Session.open(Session.waitForStarted(lista, Session.TIMEOUT_MS));
        Session.loadsEnd();
        for (int filter : new int[]{R.id.filter3, R.id.filter3, R.id.filter6}) {
            Shadows.shadowOf(recibo).clickMenuItem(R.id.action_filtro);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            recibo.findViewById(filter).performClick();
            ShadowLooper.idleMainLooper();
            if (filter == R.id.filter6) break; // "quitar último filtro"
            dialogs.FilterDialog empresas = (dialogs.FilterDialog) recibo.getFragmentManager().findFragmentByTag("Filtros por Empresas y Comprobantes");
            if (empresas.selectedRubros.isEmpty()) Session.row(empresas.rubrosList, 0).findViewById(R.id.chkSelected).performClick();
            ((AlertDialog) empresas.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, recibo.recyclerView.getAdapter().getItemCount());
    }

    /**
     * A receipt that gets no answer is queued and only queued: its screen ends in the preview, as an
     * offline send, with no draft left; with the server back, the pending pass sends it, held once.
     */
    @Test
    public void anUnansweredReceiptIsQueuedOnceWithNoDraft() throws Exception {
        ClienteGeneracionReciboActivity unanswered = cashForTheFirstInvoice("780.25");

        refuseReceipts(server[0], "");
        send(unanswered);
        Intent preview = Session.waitForStarted(unanswered, Session.TIMEOUT_MS);
        assertEquals(ReciboPreview.class.getName(), preview == null ? null : preview.getComponent().getClassName());
        android.database.Cursor draft = AppDatabase.getInstance(unanswered).queryReporte("recibo", "C0001", "",
                unanswered.usuario.getIdUsuario(), unanswered.usuario.getPermisos().codigoempresa);
        assertEquals(0, draft.getCount());
        draft.close();
        assertEquals(1, Session.rows(AppDatabase.getInstance(unanswered), "pending"));

        refuseReceipts(server[0], null);
        Robolectric.buildService(servicios.ServicePendingData.class).create().get().onStartJob(null);
        assertTrue(Session.runUntil(() -> Session.rows(AppDatabase.getInstance(unanswered), "pending") == 0, Session.TIMEOUT_MS));
        assertTrue(Session.serverGet(server[0], "/apph/consultar/recibos").contains("780.25"));
        assertEquals(1, JsonParser.parseString(Session.serverGet(server[0], "/apph/consultar/recibos")).getAsJsonObject().getAsJsonArray("recibos").size());
    }
}
