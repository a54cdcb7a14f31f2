/*
 * Handles a tap on the order options list and forwards it to the host as a pedido or a
 * presupuesto. The tapped text goes into the owning dialog's selectedOption. "Borrar" first shows
 * a yes/no confirmation handled by OrderYesClickListener, which reads that field back; any other
 * option is reported right away. isPedido, fixed when the dialog is built, picks both the argument
 * key and the flag passed on.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.R;

import helper.SpinnerItem;

import modelos.PedidoModel;
import modelos.PresupuestoModel;

public final class OrderOptionClickListener implements DialogInterface.OnClickListener {
    public final OrderOptionsDialog dialog;
    public final SpinnerItem[] items;
    public final Context activity;
    /**
     * Must match the bundle the caller filled; if "pedido" was not set but this is true, the host
     * gets a null model.
     */
    public final boolean isPedido;

    public OrderOptionClickListener(OrderOptionsDialog dialog, SpinnerItem[] items, Activity activity, boolean isPedido) {
        this.dialog = dialog;
        this.items = items;
        this.activity = activity;
        this.isPedido = isPedido;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Index i lines up with items because the list was built from this same array, including
        // any appended trazabilidad entry.
        this.dialog.selectedOption = this.items[i].text;

        if (dialog.selectedOption.equals("Borrar"))
        {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.AppTheme));
            aBuilder.setMessage("¿Estas seguro?");

            aBuilder.setPositiveButton(android.R.string.yes, new OrderYesClickListener(this));
            aBuilder.setNegativeButton(android.R.string.no, new OrderNoClickListener());
            AlertDialog alertDialog = aBuilder.create();
            alertDialog.show();
            // Looked up after show(), once the dialog's content views have been created.
            TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);

            Typeface.createFromAsset(activity.getAssets(),"fonts/coolvetica_rg.ttf");
            messageText.setTypeface(Typeface.DEFAULT);
        }
        else
        {
            if (isPedido) {
                // Send the event back to the host activity
                PedidoModel pedidoModel = (PedidoModel) dialog.getArguments().getParcelable("pedido");
                dialog.listener.onOrderSelected(pedidoModel, dialog.selectedOption, true);
            }
            else
            {
                // The host gets false here so it knows the model is a PresupuestoModel.
                PresupuestoModel presupuestoModel = (PresupuestoModel) dialog.getArguments().getParcelable("presupuesto");
                dialog.listener.onOrderSelected(presupuestoModel, dialog.selectedOption, false);
            }
        }
    }
}
