/*
 * A framework DialogFragment that lists the strings from its "opciones" argument. Taps go to
 * OptionClickListener, which reports the choice and the "recibo" argument to the host. The host
 * activity must implement ReciboListener, or onAttach throws ClassCastException. The negative
 * "CANCELAR" button uses a listener that does nothing, so it only closes the list.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.gartevik.glisergo.R;

import helper.SpinnerItem;

import modelos.ReciboModel;

public final class OptionsDialog extends DialogFragment {
    public ReciboListener listener;
    /**
     * Written by OptionClickListener on each tap, and read later by YesClickListener once a
     * deletion is confirmed.
     */
    public String selectedOption = "";
    public String options[] = null;

    public interface ReciboListener {
        void onReciboSelected(String selectedOption, ReciboModel reciboSeleccionado);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Wraps the failure in a ClassCastException whose message names the activity.
        try {
            // Instantiate the ReciboListener so we can send events to the host
            listener = (ReciboListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " no implementó OnReciboDialogoListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        final Bundle arguments = getArguments();
        // Arguments must be set with an "opciones" array before showing; getArguments() returning
        // null would throw here.
        options = arguments.getStringArray("opciones");
        Context themedContext = new ContextThemeWrapper(activity, R.style.AppTheme);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(themedContext);

        // The same array feeds the adapter and OptionClickListener, so a row's position and its
        // item index match.
        SpinnerItem[] list = helper.HelperApp.toSpinnerItems(activity, options);

        View view = helper.HelperApp.createDialogTitle(activity, null, false, false);
        builder.setCustomTitle(view)
                .setAdapter(helper.HelperApp.createAdapter(activity, list, 32), new OptionClickListener(this, list, activity))
                .setCancelable(false)
                .setNegativeButton("CANCELAR", new CancelClickListener());

        androidx.appcompat.app.AlertDialog dialog= builder.create();
        dialog.show();
        return dialog;
    }
}
