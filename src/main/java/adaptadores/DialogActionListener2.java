/*
 * Acts on a dialog button press according to the action code fixed at construction. Code 0
 * dismisses the dialog and codes 9 and 10 cancel it. Every other code, including the default
 * branch, takes no action on the dialog here.
 */
package adaptadores;

import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;

import com.gartevik.glisergo.ClienteEreciboMediopagoCheque;
import com.gartevik.glisergo.ClienteEreciboMediopagoChequeElectronico;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.PedidoPreview;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro_p1;

import dialogs.ClientSearchDialog;
import dialogs.FilterListDialogFragment;
import dialogs.ServerConfigDialog;

import modelos.ClienteModel;

import tasks.ImageUploadTask;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    /**
     * The action code picks the switch branch in onClick; it is set once and never changes.
     */
    public final int action;

    public DialogActionListener2(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int value = this.action;
        switch (value) {
            case 0:
                // dismiss closes the dialog without running its cancel listener.
                dialogInterface.dismiss();
                break;
            case 1:
                break;
            case 2:
                 int value2 = ImageUploadTask.status;
                 break;
            case 3:
                int value3 = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
                break;
            case 4:
                int value4 = ClienteEreciboMediopagoCheque.DEFAULT_SELECTION;
                break;
            case 5:
                int value5 = ClienteEreciboMediopagoChequeElectronico.DEFAULT_VALUE;
                break;
            case 6:
                ClienteModel cliente = ClienteLista.selectedCliente;
                break;
            case 7:
                BluetoothSocket socket = PedidoPreview.bluetoothSocket;
                break;
            case 8:
                ProductPagerAdapter4 adapter = Wizard_presupuesto_2_pro_p1.productAdapter;
                break;
            case 9:
                int value9 = ServerConfigDialog.defaultCount;
                // cancel, unlike the dismiss in case 0, also runs the dialog's cancel listener if
                // one is set before closing it.
                dialogInterface.cancel();
                break;
            case 10:
                int value10 = ServerConfigDialog.defaultCount;
                dialogInterface.cancel();
                break;
            case 11:
                int value11 = ClientSearchDialog.DEFAULT_FLAG;
                break;

            // Any code outside 0 to 11, negative ones included, lands here.
            default:
                int value12 = FilterListDialogFragment.DEFAULT_VALUE;
        }
    }
}
