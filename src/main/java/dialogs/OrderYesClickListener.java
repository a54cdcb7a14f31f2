/*
 * Confirms a "Borrar" choice on the order dialog and reports it to the host. It reads
 * selectedOption, which the parent option listener set before showing the confirmation. It picks
 * the "pedido" or "presupuesto" argument from the parent's isPedido flag. Both branches pass the
 * same option text; only the model type and the boolean differ.
 */
package dialogs;

import android.content.DialogInterface;

import modelos.PedidoModel;
import modelos.PresupuestoModel;

public final class OrderYesClickListener implements DialogInterface.OnClickListener {
    public final OrderOptionClickListener parent;

    public OrderYesClickListener(OrderOptionClickListener optionListener) {
        this.parent = optionListener;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        OrderOptionClickListener optionListener = this.parent;
        if (parent.isPedido) {
            // Send the event back to the host activity
            PedidoModel pedidoModel = (PedidoModel) optionListener.dialog.getArguments().getParcelable("pedido");
            optionListener.dialog.listener.onOrderSelected(pedidoModel, optionListener.dialog.selectedOption, true);
        }
        else
        {
            PresupuestoModel presupuestoModel = (PresupuestoModel) optionListener.dialog.getArguments().getParcelable("presupuesto");
            optionListener.dialog.listener.onOrderSelected(presupuestoModel, optionListener.dialog.selectedOption, false);
        }
    }
}
