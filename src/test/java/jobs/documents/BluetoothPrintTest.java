package jobs.documents;

import jobs.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import helper.BTDeviceList;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Job 31: printing picks a paired Bluetooth printer in BTDeviceList, which connects to it. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {
    @Test
    public void aPairedPrinterIsListedOnceBluetoothIsOnAndTappingItConnects() throws Exception {
        Shadows.shadowOf(Session.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Shadows.shadowOf(printer).setName("Impresora");
        Shadows.shadowOf(printer).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

        // The previews open the list for a result (AppDialogs); it first asks to turn Bluetooth on.
        BTDeviceList list = Robolectric.buildActivity(BTDeviceList.class).setup().get();
        ShadowActivity.IntentForResult enable = Shadows.shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        Shadows.shadowOf(list).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals("Impresora", list.deviceListView.getAdapter().getItem(0));

        Shadows.shadowOf(list.deviceListView).performItemClick(0);
        assertTrue(Session.runUntil(list::isFinishing, Session.TIMEOUT_MS));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(list).getResultCode());
        assertTrue(BTDeviceList.socket.isConnected());
    }
}
