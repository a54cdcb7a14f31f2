/*
 * Runs one of several dialog actions, chosen by the which value stored at construction rather than
 * by the clicked item. The host is cast to the activity type that value implies, so a mismatched
 * pair throws ClassCastException. Value 0 reopens the calendar's task form from parsed text.
 * Values 1 and 2 finish their activity, and 3 resends an order. Any other value cancels the dialog
 * and adjusts the budget wizard's soft input.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import helper.HelperApp;
import helper.ServiceDispatcher;

import modelos.PedidoModel;
import modelos.TareasModel;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    public final AppCompatActivity host;
    public final int which;

    @Override
    public final void onClick(DialogInterface di, int which) {
        AppCompatActivity host = this.host;

        // The onClick argument of the same name is ignored here.
        switch (this.which) {
            case 0:
                CalendarActivity activity = (CalendarActivity) host;
                // valuehelper is set from existingTaskText before openTaskForm(true) runs.
                activity.valuehelper = new Gson().fromJson(activity.existingTaskText, TareasModel.class);
                activity.openTaskForm(true);
                return;
            case 1:
                ClienteLista activity2 = (ClienteLista) host;
                activity2.finish();
                return;
            case 2:
                ImageDownloadActivity imageDownloadActivity = (ImageDownloadActivity) host;
                imageDownloadActivity.finish();
                return;
            case 3:
                PedidoPreview preview = (PedidoPreview) host;
                PedidoModel pedido = preview.pedido;
                // The order's identity fields are copied onto the preview before sending.
                preview.internalId = pedido.idinterno;
                preview.orderNumber = pedido.nroPedido;
                preview.date = pedido.date;
                preview.empresa = pedido.getEmpresa();
                preview.enable = preview.pedido.getEnable();

                boolean isEditing = false;

                String nroPedido = preview.pedido.nroPedido;
                // A non-empty order number marks an edit, which sends "Editar" instead of
                // "Enviar".
                if (nroPedido != null && !nroPedido.equals("")) {
                    isEditing = true;
                }
                String actionText = isEditing ? "Editar" : "Enviar";

                // When offline, the connection message is shown and nothing is sent. reenvio keeps
                // its prior value.
                if (!HelperApp.isOnline(preview, true)) {
                    Toast toast = Toast.makeText(preview, preview.getString(R.string.conexion), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // reenvio is set to 1 and passed to sendPedido.
                preview.reenvio = 1;
                preview.getApplicationContext();
                pedido = preview.pedido;
                String json = new Gson().toJson(pedido);
                ServiceDispatcher service = new ServiceDispatcher(preview);
                service.sendPedido(preview.pedido, actionText, json, 1, preview.reenvio);
                preview.progressDialog.show();
                return;
            default:
                Wizard_presupuesto_2_pro_p1 wizard = (Wizard_presupuesto_2_pro_p1) host;
                di.cancel();
                wizard.adjustSoftInput();
                return;
        }
    }

    public DialogActionListener2(AppCompatActivity host, int which) {
        this.which = which;
        this.host = host;
    }
}
