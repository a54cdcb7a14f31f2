/*
 * Activity that lists Bluetooth devices and starts a connection to the one tapped. onCreate calls
 * setupBluetooth, which clears the static adapters and socket, shows a fresh name list and asks
 * the system to enable Bluetooth. onActivityResult then fills the list with bonded devices and
 * starts discovery, and discoveryReceiver appends each device that discovery reports. nameAdapter
 * (shown rows) and deviceAdapter (device objects) are filled in the same order, so a row position
 * indexes both. A tap hands that position to BluetoothConnectTask on a new thread.
 */
package helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;

import java.util.Set;

public class BTDeviceList extends AppCompatActivity {
    /**
     * Static, so these are shared by every instance of this class and by any code that reads them;
     * setupBluetooth resets them on each call.
     */
    public static BluetoothAdapter bluetoothAdapter;
    public static ArrayAdapter<String> nameAdapter;
    public static ArrayAdapter<BluetoothDevice> deviceAdapter;
    public static BluetoothSocket socket;
    /**
     * Set true in onCreate and cleared by the first row tap, so later taps start no second
     * connection.
     */
    public boolean connecting;
    public ListView deviceListView;
    public ProgressWaitDialog progressDialog;

    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only FOUND broadcasts are handled, which is also the only action the filter
            // registered in onCreate admits.
            if ("android.bluetooth.device.action.FOUND".equals(intent.getAction())) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                try {
                    // setupBluetooth sets deviceAdapter to null, so it is rebuilt here if
                    // discovery reports a device before any bonded device was added.
                    if (deviceAdapter == null)
                        deviceAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1);
                    // getPosition compares with equals, so a device that discovery reports again
                    // is not listed twice, and both adapters stay aligned.
                    if (deviceAdapter.getPosition(bluetoothDevice) < 0) {
                        deviceAdapter.add(bluetoothDevice);
                        nameAdapter.add(bluetoothDevice.getName());
                        nameAdapter.notifyDataSetInvalidated();
                    }
                } catch (Exception exception) {
                    // Any failure skips this device, and the receiver keeps handling later
                    // broadcasts.
                    exception.fillInStackTrace();
                }
            }
        }
    };

    /**
     * Runnable for a failed connection: it tells the user and resumes discovery so the list can
     * keep growing.
     */
    public final Runnable connectionFailedTask = new Runnable() {
        @Override
        public final void run() {
            Toast.makeText(getApplicationContext(), "No se pudo establecer conexión", Toast.LENGTH_SHORT).show();
            bluetoothAdapter.startDiscovery();
        }
    };

    /**
     * Returns 0 when the enable prompt was launched, -1 when the device has no Bluetooth adapter
     * and -2 when the prompt could not be started. onCreate closes the screen on any non-zero
     * result. Errors while tearing down the previous state are ignored, so a refresh still goes on
     * to rebuild.
     */
    public final int setupBluetooth() {
        try {
            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (Exception e) {
                }
            }
            if (bluetoothAdapter != null)
                bluetoothAdapter.cancelDiscovery();
            if (deviceAdapter != null) {
                deviceAdapter.clear();
                deviceAdapter = null;
            }
            if (nameAdapter != null) {
                nameAdapter.clear();
                nameAdapter.notifyDataSetChanged();
                nameAdapter.notifyDataSetInvalidated();
                nameAdapter = null;
            }
            finalize();
        } catch (Throwable th) {
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "Bluetooth no soportado", Toast.LENGTH_LONG).show();
            return -1;
        }
        // Discovery is halted while the list is rebuilt; onActivityResult restarts it.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        nameAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simpleitems, R.id.text);
        deviceListView.setAdapter(nameAdapter);
        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        try {
            // Request code 4096 is the one onActivityResult checks before loading bonded devices.
            startActivityForResult(intent, 4096);
            return 0;
        } catch (Exception exception) {
            return -2;
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Any result other than OK, such as the user refusing to enable Bluetooth, closes the
        // screen.
        if (i == 4096) {
            if (i2 == Activity.RESULT_OK) {
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                try {
                    // An empty bonded set closes the screen with a message instead of waiting for
                    // discovery.
                    if (bondedDevices.size() > 0) {
                        if (deviceAdapter == null)
                            deviceAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simpleitems, R.id.text);
                        for (BluetoothDevice bluetoothDevice : bondedDevices) {
                            deviceAdapter.add(bluetoothDevice);
                            nameAdapter.add(bluetoothDevice.getName());
                            nameAdapter.notifyDataSetInvalidated();
                        }
                    } else {
                        Toast.makeText(this, "No se encontraron dispositivos", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Toast.makeText(this, "Ha ocurrido un error vuelva a intentar", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(this, "Ha ocurrido un error vuelva a intentar", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        // Runs after every result, so discovery starts once the enable prompt returns and FOUND
        // broadcasts begin adding devices.
        bluetoothAdapter.startDiscovery();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.lista);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Dispositivos");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new FinishOnClickListener(this));
        this.connecting = true;
        this.deviceListView = (ListView) findViewById(R.id.lista);
        this.deviceListView.setNestedScrollingEnabled(true);
        this.deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                if (connecting) {
                    connecting = false;
                    if (bluetoothAdapter != null) {
                        if (bluetoothAdapter.isDiscovering())
                            bluetoothAdapter.cancelDiscovery();
                        // Position i indexes deviceAdapter because both adapters receive devices
                        // in the same order.
                        progressDialog.setMessage("Conectando a " + deviceAdapter.getItem(i).getName());
                        progressDialog.show();
                        new Thread(new BluetoothConnectTask(BTDeviceList.this, i)).start();
                    }
                }
            }
        });
        // Created before setupBluetooth so the click handler can use it once rows appear.
        progressDialog = new ProgressWaitDialog(this, getString(R.string.buscando_dispositivos), false);
        try {
            if (setupBluetooth() != 0) {
                finish();
                return;
            }
        } catch (Exception unused) {
            finish();
            return;
        }
        // Reached only when setupBluetooth returned 0.
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
        registerReceiver(discoveryReceiver, intentFilter);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The receiver is not registered when onCreate finished early
        try {
            unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.refresh) {
            // Refresh repeats the whole setup: the socket is closed, both lists are emptied and
            // the enable prompt is shown again.
            setupBluetooth();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
