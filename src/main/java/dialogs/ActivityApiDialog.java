/*
 * Shows a list of options for an activity record and reports the pick to the host activity. The
 * host is cast to the nested selection interface when the fragment attaches, and the options come
 * from the "opciones" argument. ActivityApiOptionClickListener stores the chosen text in
 * selectedOption, then either reports it at once or asks for confirmation first. The "actividad
 * api" argument travels with each report.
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

import modelos.ActividadApiModel;

public final class ActivityApiDialog extends DialogFragment {

    /**
     * Set in onAttach and later called by the option and yes listeners, never by this class
     * itself.
     */
    public ActivityApiSelectionListener listener;   // Use this instance of the interface to deliver action events
    /**
     * Written by the option listener on each tap, so the yes listener can read the choice after
     * confirmation.
     */
    public String selectedOption = "";

    public String[] options = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activity que crea esta instancia debe implementar esta interfaz
        // para recibir mensajes de resultado de eventos
        try {
            // Fails at attach time, before any dialog is built, if the host cannot receive
            // results.
            listener = (ActivityApiSelectionListener) activity;
        } catch (ClassCastException e) {
            // La actividad no implementó la interfaz, devuelve la excepción
            throw new ClassCastException(activity.toString() + " no implementó OnActiviadApiDialogoListener");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        // Arguments must be set before the fragment is shown, or getArguments() returns null and
        // this line throws.
        options = getArguments().getStringArray("opciones");

        final AlertDialog.Builder aBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));

        // The same array feeds the list and the click listener, so the clicked index i maps
        // straight to its text.
        final SpinnerItem[] arrayObjetos = HelperApp.toSpinnerItems(getActivity(),options);
        View view = HelperApp.createDialogTitle(getActivity(),null,false,false);

        final AlertDialog dialog;

        aBuilder.setCustomTitle(view);
        aBuilder.setItems(HelperApp.buildDialogItems(getActivity(),
                        arrayObjetos, 32),
                new ActivityApiOptionClickListener(this, arrayObjetos, activity ));

        aBuilder.setCancelable(false);
        aBuilder.setNegativeButton("CANCELAR", new ActivityApiCancelClickListener());
        dialog = aBuilder.create();
        dialog.show();

        return dialog;
    }

    public interface ActivityApiSelectionListener
    {
        public void onActivityApiSelected(String opcionSeleccionada, ActividadApiModel actividad);
    }

}
