/*
 * Shows the labels from the "opciones" argument as SpinnerItem rows and reports the chosen label
 * to the host activity through WanderClienteDialogListener. onAttach casts the activity to that
 * interface, so the host must implement it. onCreateDialog builds the items once and gives the
 * same array both to the adapter and to a WanderOptionListener. That listener maps each tapped row
 * back to its item, writes selectedOption here and passes on the ClienteWanderModel under
 * "clientewander". The dialog is not cancelable, so only a row or CANCELAR closes it.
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

import modelos.ClienteWanderModel;

public final class WanderClienteDialog extends DialogFragment {
    public String selectedOption = "";
    public String[] options = null;


    public WanderClienteDialogListener listener;

    public interface WanderClienteDialogListener {
        void onWanderChosen(String option, ClienteWanderModel cliente);
    }


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws on attach if the host lacks the interface, before any row can be tapped.
            listener = (WanderClienteDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " no implementó OnReciboDialogoListener");
        }
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        Bundle args = getArguments();
        options = args.getStringArray("opciones");
        Boolean consulta = args.getBoolean("consulta");

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AppTheme));
        // One array feeds both the adapter and the click listener, keeping row indexes and items
        // aligned.
        SpinnerItem[] items = HelperApp.toSpinnerItems(activity, options);
        View view = HelperApp.createDialogTitle(activity, null, false, false);

        builder.setCustomTitle(view);

        // Receives this fragment so it can write selectedOption and reach listener and the
        // arguments.
        WanderOptionListener listener2 = new WanderOptionListener(this,items, activity);

        builder.setAdapter(HelperApp.createAdapter(activity, items, 32), listener2);

        builder.setCancelable(false).setNegativeButton("CANCELAR",new WanderCancelListener());

        Dialog dialog = builder.create();
        dialog.show();
        return dialog;


    }
}
