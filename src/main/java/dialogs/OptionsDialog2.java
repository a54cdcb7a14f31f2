/*
 * Shows a non-cancelable list dialog of the strings in the "opciones" argument. A tap goes through
 * OptionClickListener and ends in the host activity's onSurveySelected. CANCELAR closes the dialog
 * with no callback.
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

import modelos.EncuestaModel;

public final class OptionsDialog2 extends DialogFragment {
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement SurveyListener, or attaching fails with a
            // ClassCastException.
            this.listener = (SurveyListener)activity;
        }
        catch (ClassCastException cause) {
            throw new ClassCastException(activity.toString() + " no implementó OnSimpleDialogListener");
        }
    }
    
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = this.getActivity();
        this.opciones = this.getArguments().getStringArray("opciones");
        final int n = 32;
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
        // The same SpinnerItem array feeds both the adapter and the click listener, so a click
        // position maps to the text shown.
        final SpinnerItem[] spinnerItems = HelperApp.toSpinnerItems(activity, this.opciones);
        final View titleView = HelperApp.createDialogTitle(activity, (String)null, false, false);
        builder.setCustomTitle(titleView);
        builder.setAdapter(HelperApp.createAdapter(activity, spinnerItems, n), new OptionClickListener(this, spinnerItems, activity));
        builder.setCancelable(false);
        // NoOpClickListener does nothing, so this button only closes the dialog through
        // AlertDialog's default handling.
        builder.setPositiveButton("CANCELAR", new NoOpClickListener());
        final AlertDialog create = builder.create();
        create.show();
        return create;
    }
    
    
    public SurveyListener listener;
    public String[] opciones;
    /**
     * Written by OptionClickListener on each tap and read again by ConfirmYesClickListener after
     * confirmation. It starts as an empty string, so it is never null.
     */
    public String respuesta_seleccionada;
    
    public OptionsDialog2() {
        this.respuesta_seleccionada = "";
        this.opciones = null;
    }
    
    public interface SurveyListener {
        void onSurveySelected(final String option, final EncuestaModel encuesta);
    }
}
