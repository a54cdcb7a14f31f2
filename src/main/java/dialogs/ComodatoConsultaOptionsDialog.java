/*
 * Shows a list of options taken from the "opciones" argument and reports the chosen option to the
 * host Activity, along with the ComodatoConsultaModel stored under "comprobante padre". onAttach
 * binds the host as the listener, so the Activity must implement ComodatoConsultaListener before
 * onCreateDialog builds the list. Neither the back key nor an outside tap closes the dialog; it
 * ends through a choice or the CANCELAR button.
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

import modelos.ComodatoConsultaModel;

public final class ComodatoConsultaOptionsDialog extends DialogFragment {

    public interface ComodatoConsultaListener {
        void onComodatoSelected(String opcionElegida, ComodatoConsultaModel serie);
    }

    /**
     * Set in onAttach, which runs before onCreateDialog, so it is already bound when an item click
     * fires.
     */
    public ComodatoConsultaListener listener;

    public String selectedOption = "";

    public String[] options = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host without the callback interface fails at attach time with a
            // ClassCastException, not later at the first click.
            listener = (ComodatoConsultaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " no implementó OnSimpleDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Activity activity = getActivity();

        AlertDialog.Builder builder;

        SpinnerItem[] listSample = null;

        // The arguments must carry "opciones"; the click handler indexes the same SpinnerItem
        // array the rows were built from, so "which" maps straight back to an option text.
        options = getArguments().getStringArray("opciones");

        builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
        listSample = HelperApp.toSpinnerItems(activity, options);
        View header = HelperApp.createDialogTitle(activity, null, false, false);

        builder.setCustomTitle(header);

        CharSequence[] items = HelperApp.buildDialogItems(activity, listSample, 32);

        // "Borrar" asks for confirmation first; any other option goes straight to the listener.
        final SpinnerItem[] shown = listSample;
        builder.setItems(items, (d, which) -> {
            selectedOption = shown[which].text;
            // The model is read from the arguments at click time, so it reaches the listener both
            // directly and through the confirmation's yes button.
            ComodatoConsultaModel comodato = getArguments().getParcelable("comprobante padre");
            if (selectedOption.equals("Borrar")) {
                new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme)).setMessage("¿Estas seguro?")
                        .setPositiveButton(android.R.string.yes, (d2, w2) -> listener.onComodatoSelected(selectedOption, comodato))
                        .setNegativeButton(android.R.string.no, null).show();
            } else {
                listener.onComodatoSelected(selectedOption, comodato);
            }
        });

        // The builder and the fragment are both set non-cancelable, so neither back nor an outside
        // tap closes the dialog.
        builder.setCancelable(false);
        setCancelable(false);

        // CANCELAR sits on the positive button with a no-op listener, so pressing it only closes
        // the dialog and the listener is never called.
        builder.setPositiveButton("CANCELAR", new CancelClickListener());

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }
}
