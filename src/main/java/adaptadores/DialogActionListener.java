/*
 * Handles a dialog button press with behavior fixed at construction by an integer action code.
 * Only codes 1, 18 and 19 act on the dialog: 1 dismisses it, and 18 and 19 cancel it. Every other
 * code, including any value outside 0 to 21, returns without calling the dialog.
 */
package adaptadores;

import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;

import com.gartevik.glisergo.CalendarActivity;
import com.gartevik.glisergo.ClienteEreciboMediopagoCheque;
import com.gartevik.glisergo.ClienteEreciboMediopagoChequeElectronico;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.PedidoPreview;
import com.gartevik.glisergo.PickingPreparaciones;
import com.gartevik.glisergo.PresupuestoPreview;
import com.gartevik.glisergo.WizardOrder2CatalogActivity;

import java.text.DecimalFormat;

import dialogs.ClientSearchDialog;
import dialogs.FilterListDialogFragment;
import dialogs.PickingQuantityDialog;
import dialogs.ServerConfigDialog;

import modelos.ClienteModel;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    
    /**
     * Selects the switch branch, so one instance gives the same outcome whichever button is
     * pressed.
     */
    public final int action;

    public DialogActionListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is never read; only action decides the branch.
        switch (action) {
            case 0:
                break;
            case 1:
                // dismiss closes the dialog without going through the cancel path.
                dialogInterface.dismiss();
                break;
            case 2: {
                DecimalFormat decimalFormat = CalendarActivity.twoDigitFormat;
                return;
            }
            case 3: {
                int numeroOrden = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
                return;
            }
            case 4: {
                int numeroOrden = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
                return;
            }
            case 5: {
                int defaultValue = ClienteEreciboMediopagoChequeElectronico.DEFAULT_VALUE;
                return;
            }
            case 6: {
                int defaultValue = ClienteEreciboMediopagoChequeElectronico.DEFAULT_VALUE;
                return;
            }
            case 7: {
                int defaultValue = ClienteEreciboMediopagoChequeElectronico.DEFAULT_VALUE;
                return;
            }
            case 8: {
                int defaultValue = ClienteEreciboMediopagoChequeElectronico.DEFAULT_VALUE;
                return;
            }
            case 9: {
                ClienteModel selectedCliente = ClienteLista.selectedCliente;
                return;
            }
            case 10: {
                ClienteModel selectedCliente = ClienteLista.selectedCliente;
                return;
            }
            case 11: {
                BluetoothSocket bluetoothSocket = PedidoPreview.bluetoothSocket;
                return;
            }
            case 12: {
                int initialMode = PickingPreparaciones.INITIAL_MODE;
                return;
            }
            case 13: {
                int initialMode = PickingPreparaciones.INITIAL_MODE;
                return;
            }
            case 14: {
                BluetoothSocket bluetoothSocket = PresupuestoPreview.btSocket;
                return;
            }
            case 15: {
                BluetoothSocket bluetoothSocket = PresupuestoPreview.btSocket;
                return;
            }
            case 16: {
                String currentFilter = WizardOrder2CatalogActivity.empresaFilter;
                return;
            }
            case 17: {
                int defaultCount = ServerConfigDialog.defaultCount;
                return;
            }
            case 18: {
                int defaultCount = ServerConfigDialog.defaultCount;
                // cancel, unlike dismiss, also notifies the dialog's cancel listener before
                // closing it.
                dialogInterface.cancel();
                return;
            }
            case 19: {
                int defaultCount = ServerConfigDialog.defaultCount;
                dialogInterface.cancel();
                return;
            }
            case 20: {
                int defaultState = PickingQuantityDialog.DEFAULT_STATE;
                return;
            }
            case 21: {
                int defaultFlag = ClientSearchDialog.DEFAULT_FLAG;
                return;
            }
            // Codes outside 0 to 21, negative ones included, reach this branch.
            default: {
                int defaultValue = FilterListDialogFragment.DEFAULT_VALUE;
                return;
            }
        }
    }
}
