/*
 * Shows a non-cancelable list dialog of option labels taken from the "opciones" argument, and
 * reports the tapped label together with the "comprobantes" parcelable argument to the hosting
 * activity. onAttach must run first to bind the activity as the listener. onCreateDialog then
 * turns the labels into spinner items, builds the list adapter from them and routes each row click
 * back to that listener.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.R;

import helper.HelperApp;
import helper.SpinnerItem;

import modelos.Comprobante2Model;

public final class ComprobanteOptionsDialog extends DialogFragment {
    public OptionListener listener;
    public String[] options = null;
    public interface OptionListener {
        void onOptionSelected(String action, Comprobante2Model comprobante);
    }
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a ClassCastException when the host activity does not implement
            // OptionListener.
            this.listener = (OptionListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " no implementó OnSimpleDialogListener");
        }
    }
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = getActivity();
        options = getArguments().getStringArray("opciones");
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));

        final SpinnerItem[] items = HelperApp.toSpinnerItems(activity, options);
        final View colapsed = HelperApp.createDialogTitle(activity, null, false, false);
        builder.setCustomTitle(colapsed);

        builder.setAdapter(HelperApp.createAdapter(activity, items, 32), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // which is the tapped row index, so it indexes items, which were built from the
                // same options array.
                listener.onOptionSelected(items[which].text, (Comprobante2Model) getArguments().getParcelable("comprobantes"));
            }
        });

        builder.setCancelable(false);
        // Both the builder and the fragment are set non-cancelable, so back presses and outside
        // taps do not close the dialog.
        setCancelable(false);

        builder.setPositiveButton("CANCELAR", new CancelClickListener());

        final Dialog dialog = builder.create();
        dialog.show();

        return dialog;
    }
}
