/*
 * Builds an options list for an order and hands the choice to the host activity through the nested
 * OrderSelectionListener. The host is cast to that interface on attach. On dialog creation the
 * "opciones" array is read and, for a pedido with the trazabilidad permission, extended by one
 * entry. The same SpinnerItem array backs both the list and OrderOptionClickListener, so click
 * indexes line up.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.R;

import helper.HelperApp;
import helper.SpinnerItem;

import modelos.GenericModel;

public final class OrderOptionsDialog extends DialogFragment {

    public OrderSelectionListener listener;   // Use this instance of the interface to deliver action events
    public String selectedOption = "";

    public String[] options = null;

    // Obtain the listener from the host activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activity que crea esta instancia debe implementar esta interfaz
        // para recibir mensajes de resultado de eventos
        try {
            // Throws at attach time, so a host without the interface fails before any click can
            // reach it.
            listener = (OrderSelectionListener) activity;
        } catch (ClassCastException e) {
            // La actividad no implementó la interfaz, devuelve la excepción
            throw new ClassCastException(activity.toString() + " no implementó OnSimpleDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        options = getArguments().getStringArray("opciones");
        // Defaults: a missing "ispedido" means pedido, and a missing permission flag means no
        // extra entry. Example: three options with both flags true give four items, the last being
        // "Detalle de Trazabilidad".
        final boolean isPedido = getArguments().getBoolean("ispedido",true);
        boolean hasPermisoTrazabilidad = getArguments().getBoolean("haspermisotrazabilidad",false);

        if (isPedido && hasPermisoTrazabilidad) {
            // A copy one slot longer leaves the argument array untouched and puts the extra entry
            // last.
            String[] newOptions = new String[options.length + 1];
            for (int i=0; i< options.length; i++) {
                newOptions[i] = options[i];
            }
            newOptions[options.length] = "Detalle de Trazabilidad";
            options = newOptions;
        }

        final AlertDialog.Builder aBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));

        final SpinnerItem[] arrayObjetos = HelperApp.toSpinnerItems(getActivity(),options);
        View view = HelperApp.createDialogTitle(getActivity(),null,false,false);

        final AlertDialog dialog;

        aBuilder.setCustomTitle(view);
        aBuilder.setItems(HelperApp.buildDialogItems(getActivity(),
                arrayObjetos, 32),
                new OrderOptionClickListener(this, arrayObjetos, activity,isPedido ));

        aBuilder.setCancelable(false);
        // Fragment-level flag; DialogFragment applies its own cancelable setting to the dialog it
        // shows, which keeps back presses from dismissing it.
        setCancelable(false);
        aBuilder.setNegativeButton("CANCELAR", new OrderCancelClickListener());
        dialog = aBuilder.create();
        dialog.show();

        return dialog;
    }

    public interface OrderSelectionListener
    {
        /**
         * model is a PedidoModel when isPedido is true and a PresupuestoModel otherwise, as sent
         * by the click listeners.
         */
        public void onOrderSelected(GenericModel model, String opcionSeleccionada, boolean isPedido);
    }

}
