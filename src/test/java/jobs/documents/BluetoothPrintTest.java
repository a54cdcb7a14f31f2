/*
 * Robolectric tests for printing previews to a Bluetooth printer. print() drives the whole path:
 * the preview's print menu, the print-mode dialog, turning Bluetooth on in BTDeviceList, and
 * picking the bonded device. It then redirects the static BTDeviceList.socket into a pipe and
 * returns the bytes written after the three-byte mode command. assertWholeRows checks that those
 * bytes split into rows of a 4-byte header plus 48 data bytes. Other tests call the three preview
 * classes' converters directly on small bitmaps, and one renders a receipt with a red discount and
 * checks that its pixels print black.
 */
package jobs.documents;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelUuid;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.ClienteEreciboMediopagoEfectivo;
import com.gartevik.glisergo.ClienteGeneracionReciboActivity;
import com.gartevik.glisergo.ComodatoPreview;
import com.gartevik.glisergo.MisActividades;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.ReciboPreview;
import com.gartevik.glisergo.TareaPreview;
import com.gartevik.glisergo.TareasActivity;

import dialogs.SendConfirmDialog;
import helper.BTDeviceList;
import helper.HelperApp;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServiceSendRecibo;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * A receipt's and a task's preview print through a paired Bluetooth printer picked in
 * BTDeviceList, which connects to it: the printer gets whole rows of 4 + 48 bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {
    /**
     * A one-element array lets Session.logIn store the server it starts, so that stop() can shut
     * it down.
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

    /** "Imprimir" of a preview, by Bluetooth, to the paired printer picked in BTDeviceList: what the printer got after the print mode. */
    static byte[] print(Activity preview) throws Exception {
        // Item 1 of the dialog is the Bluetooth choice. The looper is idled first so that the
        // dialog exists before it is fetched.
        Shadows.shadowOf(preview).clickMenuItem(R.id.action_print);
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // The preview starts BTDeviceList for a result. Its intent is used both to build the list
        // and, later, to deliver the list's result back to the preview.
        ShadowActivity.IntentForResult toList = Shadows.shadowOf(preview).getNextStartedActivityForResult();
        BTDeviceList list = Robolectric.buildActivity(BTDeviceList.class, toList.intent).setup().get();
        // it first asks to turn Bluetooth on
        ShadowActivity.IntentForResult enable = Shadows.shadowOf(list).getNextStartedActivityForResult();
        // With Bluetooth off, the list first asks to enable it. Answering RESULT_OK lets it list
        // the bonded devices, so "Impresora" is at position 0.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        Shadows.shadowOf(list).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals("Impresora", list.deviceListView.getAdapter().getItem(0));
        Shadows.shadowOf(list.deviceListView).performItemClick(0);
        // Picking the device makes the list connect, set RESULT_OK and finish. The connected
        // socket then stays in the static BTDeviceList.socket for the preview to use.
        assertTrue(Session.runUntil(list::isFinishing, Session.TIMEOUT_MS));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(list).getResultCode());
        assertTrue(BTDeviceList.socket.isConnected());

        // The pipe buffer holds 1 << 20 = 1,048,576 bytes, so the preview's writes fit without
        // waiting for this test to read.
        PipedInputStream printer = new PipedInputStream(1 << 20);
        // The output stream is swapped in after the connection and before the preview gets the
        // list's result, so everything printed goes into the pipe.
        Shadows.shadowOf(BTDeviceList.socket).setOutputStream(new PipedOutputStream(printer));
        Shadows.shadowOf(preview).receiveResult(toList.intent, Activity.RESULT_OK, null);
        // Waits until more than the three mode-command bytes have arrived, then reads whatever is
        // available.
        assertTrue("the preview is printed", Session.runUntil(() -> printer.available() > 3, Session.TIMEOUT_MS));
        byte[] printed = new byte[printer.available()];
        printer.read(printed);
        // ESC ! 0, then the picture
        assertEquals("27 33 0", printed[0] + " " + printed[1] + " " + printed[2]);
        // Drops the mode command, so callers get only the picture rows.
        return java.util.Arrays.copyOfRange(printed, 3, printed.length);
    }

    /** Each row of a printed picture: the header 1F 10 48 00 and its 48 bytes. */
    static void assertWholeRows(byte[] picture) {
        // Each row is 52 bytes: a 4-byte header and 48 data bytes, which is 384 pixels at 8 per
        // byte. An empty picture fails through the length > 0 check.
        assertTrue(picture.length + " bytes", picture.length > 0 && picture.length % 52 == 0);
        for (int row = 0; row < picture.length; row += 52)
            assertEquals("31 16 48 0", picture[row] + " " + picture[row + 1] + " " + picture[row + 2] + " " + picture[row + 3]);
    }

    @Test
    public void aReceiptsAndATasksPreviewPrintThroughAPairedPrinterInWholeRows() throws Exception {
        // Both Bluetooth permissions are granted before the device is set up and the list scans
        // for it.
        Shadows.shadowOf(Session.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // A single bonded device, with a name and one service UUID, is what BTDeviceList will
        // offer at position 0.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Shadows.shadowOf(device).setName("Impresora");
        Shadows.shadowOf(device).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.startSync(home);
        // Polls the "sincronizar" flag in the "fromsincro" preferences until the sync after login
        // sets it.
        assertTrue("the sync ends", Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));

        // a receipt of 5000 in cash for the client's invoice, sent: its preview
        ClienteGeneracionReciboActivity recibo = Session.open(PresupuestosTest.chooseClient(home, user, "emitir recibo"));
        // Ticks the client's first invoice, then switches to tab 1 and idles so the payment cards
        // exist before the cash card is looked up.
        Session.row(recibo.recyclerView, 0).findViewById(R.id.checkBox).performClick();
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        recibo.viewPager.findViewById(R.id.cardViewEfectivo).findViewById(R.id.card_image_add).performClick();
        ClienteEreciboMediopagoEfectivo efectivo = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        efectivo.importeField.setText("5000");
        efectivo.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        // Confirming the cash amount reopens the receipt screen, so the test takes that new
        // instance from the intent the cash screen starts.
        recibo = Session.open(Session.waitForStarted(efectivo, Session.TIMEOUT_MS));
        recibo.enviarReciboFab.performClick();
        // Idling lets the send confirmation dialog appear before its send button is clicked.
        ShadowLooper.idleMainLooper();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        // Runs the service started by the send, so the receipt is processed before the next
        // screen, its preview, is opened.
        Session.runStartedService(ServiceSendRecibo.class);
        ReciboPreview reciboPreview = Session.open(PresupuestosTest.nextScreen(recibo));
        assertWholeRows(print(reciboPreview));

        // a task saved on the device ("GUARDAR"): its "Detalle" in "mis actividades"; printed
        // anew, on a new socket (Robolectric's device hands out one, which BTDeviceList closes)
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        // The task form is reached by the same client chooser, under "emitir tareas".
        TareasActivity form = Session.open(PresupuestosTest.chooseClient(home, user, "emitir tareas"));
        form.detalleEdit.setText("Revisar exhibidor");
        // With the device offline, the negative button of the dialog that follows keeps the task
        // on the device, as the comment above calls "GUARDAR".
        Session.setOnline(false);
        form.loadingButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Clears the recorded starts so that waitForStarted(home) returns the activities screen.
        Session.clearStarted();
        HelperApp.openAction("mis actividades", "", home, user, 0, null, "Mis actividades");
        MisActividades mine = Session.open(Session.waitForStarted(home, Session.TIMEOUT_MS));
        assertEquals("the task is listed", 1, Session.pendingRows(mine));
        Session.row(mine.recyclerView, 0).findViewById(R.id.opciones).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item's text is checked before it is clicked by its position, 3, so a reordered
        // options list fails here rather than opening something else.
        assertEquals("Detalle", options.getListView().getAdapter().getItem(3).toString());
        Shadows.shadowOf(options.getListView()).performItemClick(3);
        TareaPreview tareaPreview = Session.open(PresupuestosTest.nextScreen(mine));
        assertWholeRows(print(tareaPreview));
    }

    /**
     * A comodato's preview (whose print item is hidden, so it is converted directly) 576 pixels
     * wide: each row is the header 1F 10 72 00 and its 72 bytes.
     */
    @Test
    public void aComodatoPreviewWiderThan384PixelsIsPrintedInRowsOfItsOwnWidth() {
        // A 576-pixel width gives 576 / 8 = 72 data bytes per row, so each row is 76 bytes and 48
        // rows make 3,648 bytes.
        byte[] picture = ComodatoPreview.toPrinterBytes(Bitmap.createBitmap(576, 24, Bitmap.Config.ARGB_8888));
        assertEquals((4 + 72) * 48, picture.length);
        for (int row = 0; row < picture.length; row += 76)
            assertEquals("31 16 72 0", picture[row] + " " + picture[row + 1] + " " + picture[row + 2] + " " + picture[row + 3]);
    }

    /**
     * A comodato's preview 380 pixels wide and 3 high (a pixel count not a multiple of eight),
     * white with the first pixel of its second line black: rows of 48 bytes, that pixel in the
     * first bit of the second row.
     */
    @Test
    public void aComodatoPreviewWhosePixelCountIsNoMultipleOfEightIsPrintedLineByLine() {
        // The 380 pixels of each line fill 48 bytes, with the last 4 bits padding, and 24 rows of
        // 52 make 1,248 bytes.
        byte[] picture = ComodatoPreview.toPrinterBytes(whiteWithItsSecondLineStartingBlack());
        assertEquals((4 + 48) * 24, picture.length);
        // Bytes 52 to 55 are the second row's header.
        assertEquals("31 16 48 0", picture[52] + " " + picture[53] + " " + picture[54] + " " + picture[55]);
        // Byte 4 is the first row's first data byte, all white. Byte 56 is -128, which is 0x80 as
        // a signed Java byte: the leftmost bit, for pixel (0, 1). Byte 57 is white again.
        assertEquals("0 -128 0", picture[4] + " " + picture[52 + 4] + " " + picture[52 + 5]);
    }

    /** The same picture from a receipt's preview: rows of 48 bytes, that pixel in the first bit of the second row. */
    @Test
    public void aReceiptPreviewWhosePixelCountIsNoMultipleOfEightIsPrintedLineByLine() {
        // The receipt's converter gets the same bitmap and the same expectations as the comodato's
        // and the task's.
        byte[] picture = ReciboPreview.toPrinterRaster(whiteWithItsSecondLineStartingBlack());
        assertEquals((4 + 48) * 24, picture.length);
        assertEquals("31 16 48 0", picture[52] + " " + picture[53] + " " + picture[54] + " " + picture[55]);
        assertEquals("0 -128 0", picture[4] + " " + picture[52 + 4] + " " + picture[52 + 5]);
    }

    /** The same picture from a task's preview: rows of 48 bytes, that pixel in the first bit of the second row. */
    @Test
    public void aTaskPreviewWhosePixelCountIsNoMultipleOfEightIsPrintedLineByLine() {
        byte[] picture = TareaPreview.toPrinterBytes(whiteWithItsSecondLineStartingBlack());
        assertEquals((4 + 48) * 24, picture.length);
        assertEquals("31 16 48 0", picture[52] + " " + picture[53] + " " + picture[54] + " " + picture[55]);
        assertEquals("0 -128 0", picture[4] + " " + picture[52 + 4] + " " + picture[52 + 5]);
    }

    /** A white picture 380 pixels wide and 3 high (1140 pixels, not a multiple of eight) whose second line starts with a black pixel. */
    private static Bitmap whiteWithItsSecondLineStartingBlack() {
        // 380 × 3 = 1,140 pixels, which leaves a remainder of 4 when divided by 8. A per-line
        // layout therefore differs from packing all pixels as one run.
        Bitmap bitmap = Bitmap.createBitmap(380, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 1, Color.BLACK);
        return bitmap;
    }

    /**
     * A receipt with a discount of 400, drawn (at a phone's density, so its small text has solid
     * strokes) and printed: the discount's red line is printed in black, not left blank.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "xxhdpi")
    public void aReceiptsRedDiscountFiguresArePrinted() throws Exception {
        // The same single bonded printer and the same login and sync as in the first print test.
        Shadows.shadowOf(Session.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Shadows.shadowOf(device).setName("Impresora");
        Shadows.shadowOf(device).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        Activity home = Session.logIn(server);
        UsuarioModel user = new HelperApp<UsuarioModel>(home).getSavedUser();
        Session.startSync(home);
        assertTrue("the sync ends", Session.runUntil(() -> home.getSharedPreferences("fromsincro", 0).getBoolean("sincronizar", false), Session.TIMEOUT_MS));

        ClienteGeneracionReciboActivity recibo = Session.open(PresupuestosTest.chooseClient(home, user, "emitir recibo"));
        Session.row(recibo.recyclerView, 0).findViewById(R.id.checkBox).performClick();
        recibo.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        recibo.viewPager.findViewById(R.id.cardViewEfectivo).findViewById(R.id.card_image_add).performClick();
        ClienteEreciboMediopagoEfectivo efectivo = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        efectivo.importeField.setText("5000");
        efectivo.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        recibo = Session.open(Session.waitForStarted(efectivo, Session.TIMEOUT_MS));
        // After the cash payment, the discount card is added on the reopened receipt screen.
        recibo.viewPager.findViewById(R.id.cardViewDescuento).findViewById(R.id.card_image_add).performClick();
        com.gartevik.glisergo.ClienteEreciboMediopagoDescuento descuento = Session.open(Session.waitForStarted(recibo, Session.TIMEOUT_MS));
        // Item 1 of the voucher spinner is chosen and 400 is discounted from it.
        descuento.spinnerComprobantes.setSelection(1);
        descuento.etImporte.setText("400");
        descuento.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        recibo = Session.open(Session.waitForStarted(descuento, Session.TIMEOUT_MS));
        recibo.enviarReciboFab.performClick();
        ShadowLooper.idleMainLooper();
        ((SendConfirmDialog) ShadowDialog.getLatestDialog()).sendButton.performClick();
        Session.runStartedService(ServiceSendRecibo.class);
        ReciboPreview reciboPreview = Session.open(PresupuestosTest.nextScreen(recibo));
        // The picture is taken without the mode command, so its row y starts at byte y * 52.
        byte[] picture = print(reciboPreview);
        assertWholeRows(picture);

        // the discount's figures: the preview's red text
        int red = reciboPreview.getColor(R.color.red);
        // A breadth-first walk from previewLayout takes the first TextView whose current color is
        // the red resource and that has been laid out (width > 0).
        android.widget.TextView redCell = null;
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>(Collections.singleton(reciboPreview.previewLayout));
        while (!views.isEmpty() && redCell == null) {
            android.view.View v = views.poll();
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            else if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getCurrentTextColor() == red && v.getWidth() > 0)
                redCell = (android.widget.TextView) v;
        }
        assertTrue("the preview shows the discount in red", redCell != null);
        int left = 0, top = 0;
        // Summing each ancestor's left and top up to previewLayout gives the cell's offset inside
        // the layout, which the test takes as its position in the printed picture.
        for (android.view.View v = redCell; v != reciboPreview.previewLayout; v = (android.view.View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        int black = 0;
        // Only pixels up to x = 383 are checked, since a row holds 48 × 8 = 384 of them. For x =
        // 10, y = 2 this reads byte 2 * 52 + 4 + 1 = 109 with mask 0x80 >> 2 = 0x20.
        for (int y = top; y < top + redCell.getHeight(); y++)
            for (int x = left; x < left + redCell.getWidth() && x < 384; x++)
                if ((picture[y * 52 + 4 + x / 8] & (0x80 >> (x % 8))) != 0) black++;
        assertTrue("the discount's figures are printed", black > 0);
    }
}
