/*
 * Opens an RFCOMM Bluetooth connection to the device at the given position in BTDeviceList's
 * shared adapter, using the first service UUID that device reports. On success the shared static
 * socket stays open and the list activity finishes with RESULT_OK. On any IOException the failure
 * task is posted to the UI thread, the socket is closed and cleared, and the progress dialog is
 * dismissed.
 */
package helper;

import android.app.Activity;

import java.io.IOException;
import java.util.UUID;

public final class BluetoothConnectTask implements Runnable {
    public final BTDeviceList list;
    public final int index;

    @Override
    public final void run() {
        int index = this.index;
        try {
            // A null or empty UUID array takes the same failure path as a failed connect.
            if (BTDeviceList.deviceAdapter.getItem(index).getUuids() == null
                    || BTDeviceList.deviceAdapter.getItem(index).getUuids().length == 0) {
                throw new IOException("Device reports no service UUIDs");
            }
            UUID uuid = BTDeviceList.deviceAdapter.getItem(index).getUuids()[0].getUuid();
            BTDeviceList.socket = BTDeviceList.deviceAdapter.getItem(index).createRfcommSocketToServiceRecord(uuid);
            BTDeviceList.socket.connect();
            this.list.progressDialog.dismiss();
            this.list.setResult(Activity.RESULT_OK);
            this.list.finish();
        } catch (IOException e2) {
            this.list.runOnUiThread(this.list.connectionFailedTask);
            try {
                if (BTDeviceList.socket != null) {
                    BTDeviceList.socket.close();
                }
            } catch (IOException e3) {}
            // Clearing the shared field means later readers see null rather than a closed socket.
            BTDeviceList.socket = null;
            this.list.connecting = true;
            this.list.progressDialog.dismiss();
        }
    }

    public BluetoothConnectTask(BTDeviceList list, int index) {
        this.list = list;
        this.index = index;
    }
}
