/*
 * Shows a list of option labels from the "opciones" argument and reports the chosen label to the
 * host activity through ClienteJsonDialogListener. onAttach binds the activity as listener, so the
 * host must implement that interface. Taps are handled by a ClienteJsonOptionListener, which
 * writes selectedOption here and reads options and listener back. It then sends the
 * ClienteJsonFormModel stored under "clientefromjson" with the label. Both argument keys must be
 * present before the fragment is shown.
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

import modelos.ClienteJsonFormModel;

public final class ClienteJsonDialog extends DialogFragment {
    public String selectedOption = "";
    public String[] options = null;


    public ClienteJsonDialogListener listener;

    public interface ClienteJsonDialogListener {
        void onClienteJsonChosen(String option, ClienteJsonFormModel cliente);
    }


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host lacks the interface, attaching throws at once instead of failing on the
            // first tap.
            listener = (ClienteJsonDialogListener) activity;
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

        ClienteJsonOptionListener listener2 = new ClienteJsonOptionListener(this, activity);

        builder.setItems(options,listener2);
        builder.setCancelable(false).setNegativeButton("CANCELAR",new ClienteJsonCancelListener());

        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
