/*
 * Same option-list flow as the consulta dialog, but it reports a ComodatoModel, and item clicks go
 * to OptionClickListener2, which handles the "Borrar" confirmation. The host Activity must
 * implement ComodatoListener, and the arguments must hold "opciones" and "comprobante padre".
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

import modelos.ComodatoModel;

public final class ComodatoOptionsDialog extends DialogFragment {

    public interface ComodatoListener {
        void onComodatoSelected(String opcionElegida, ComodatoModel serie);
    }

    /**
     * Bound in onAttach; OptionClickListener2 and YesClickListener2 call it through this field.
     */
    public ComodatoListener listener;

    public String selectedOption = "";

    public String[] options = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host without ComodatoListener fails here at attach time.
            listener = (ComodatoListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString()
                    + " no implementó OnSimpleDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Activity activity = getActivity();

        AlertDialog.Builder builder;

        SpinnerItem[] listSample = null;

        options = getArguments().getStringArray("opciones");

        builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
        listSample = HelperApp.toSpinnerItems(activity, options);
        View header = HelperApp.createDialogTitle(activity, null, false, false);

        builder.setCustomTitle(header);

        CharSequence[] items = HelperApp.buildDialogItems(activity, listSample, 32);

        // The listener gets the same SpinnerItem array the rows came from, so the clicked index
        // resolves to the option text.
        builder.setItems(items, new OptionClickListener2(this, listSample, activity));

        // The dialog cannot be cancelled by back or an outside tap; only an item or CANCELAR
        // closes it.
        builder.setCancelable(false);
        setCancelable(false);

        builder.setPositiveButton("CANCELAR", new CancelClickListener());

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }
}
