/*
 * Shows a list of option labels, taken from the "opciones" argument, and reports the chosen label
 * to the host activity. onAttach casts the activity to ClienteDialogListener, so the host must
 * implement that interface before onCreateDialog runs. Item taps go to a ClienteOptionListener. It
 * reads this fragment's options and selectedOption fields and later passes the ClienteModel stored
 * under "cliente" to listener.onClienteChosen. The arguments bundle must therefore be set with
 * both keys before the fragment is shown.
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

import modelos.ClienteModel;

public final class ClienteDialog extends DialogFragment {
    public String selectedOption = "";
    public String[] options = null;


    public ClienteDialogListener listener;

    public interface ClienteDialogListener {
        void onClienteChosen(String option, ClienteModel cliente);
    }


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails here with a ClassCastException, not later on
            // the first tap.
            listener = (ClienteDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " no implementó OnReciboDialogoListener");
        }
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle args = getArguments();
        options = args.getStringArray("opciones");
        Boolean consulta = args.getBoolean("consulta");

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AppTheme));
        View view = HelperApp.createDialogTitle(activity, null, false, false);
        builder.setCustomTitle(view);

        ClienteOptionListener listener2 = new ClienteOptionListener(this, activity);

        builder.setItems(options,listener2);
        builder.setCancelable(false).setNegativeButton("CANCELAR",new ClienteCancelListener());

        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
