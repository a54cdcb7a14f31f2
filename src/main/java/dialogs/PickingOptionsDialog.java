/*
 * Shows a non-cancelable list of options for a picking and reports the chosen one to the host
 * activity. onAttach binds the activity as the listener. onCreateDialog reads the "opciones"
 * array, may append a traceability entry, and hands the rows to OptionClickListener, which writes
 * selectedOption and calls onPickingSelected.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.R;

import helper.HelperApp;
import helper.SpinnerItem;

import modelos.PickingModel;

/**
 * Lists the options passed in the arguments and routes the selection
 * back to the activity.
 */
public final class PickingOptionsDialog extends DialogFragment {

    /**
     * Written by OptionClickListener just before the callback or the delete confirmation.
     */
    public String selectedOption = "";
    public String[] options = null;
    public OnPickingSelectedListener listener;

    /** Callback implemented by the parent activity. */
    public interface OnPickingSelectedListener {
        void onPickingSelected(String selectedOption, PickingModel picking);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnPickingSelectedListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            listener = (OnPickingSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " no implementó OnSimpleDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        // "opciones" is required: without it, options is null and the length checks below throw.
        options = getArguments().getStringArray("opciones");

        // A missing "ispedido" counts as true and a missing "haspermisotrazabilidad" as false, so
        // the entry is added only when the permission flag is set.
        boolean isPedido = getArguments().getBoolean("ispedido", true);
        boolean hasTrazabilidad = getArguments()
                .getBoolean("haspermisotrazabilidad", false);
        if (isPedido && hasTrazabilidad) {
            // Copies into an array one longer and adds the entry last. For example, {"Ver",
            // "Borrar"} becomes {"Ver", "Borrar", "Detalle de Trazabilidad"}.
            String[] options2 = new String[options.length + 1];
            for (int i1 = 0; i1 < options.length; i1++) {
                options2[i1] = options[i1];
            }
            options2[options.length] = "Detalle de Trazabilidad";
            options = options2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AppTheme));

        final SpinnerItem[] items = HelperApp.toSpinnerItems(activity, options);

        View customTitle = HelperApp.createDialogTitle(activity, null, false, false);
        builder.setCustomTitle(customTitle);
        ListAdapter optionsAdapter = HelperApp.createAdapter(activity, items, 32);
        // The same items array feeds both the adapter and the listener, so row positions map to
        // labels.
        builder.setAdapter(optionsAdapter, new OptionClickListener(this, items, activity));
        builder.setCancelable(false);
        // Both the builder and the fragment are made non-cancelable, so only a row or CANCELAR
        // closes the list.
        setCancelable(false);
        // CancelOptionListener does nothing, so the button only closes the dialog.
        builder.setPositiveButton("CANCELAR", new CancelOptionListener());

        Dialog dialog = builder.create();
        dialog.show();

        return dialog;
    }
}
