/*
 * Submits the survey when its dialog is confirmed. It updates the next button according to
 * connectivity, shows the loading dialog and fills the activity's EncuestaModel from the form. It
 * then passes the model to ServiceDispatcher.sendEncuesta along with the mode, user identifier and
 * company code.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import adaptadores.OptionSpinnerAdapter;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import modelos.EncuestaModel;

public final class EncuestaSubmitListener implements DialogInterface.OnClickListener {
    private final EncuestaActivity activity;

    public EncuestaSubmitListener(EncuestaActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // Online, the button is disabled and set to loading; offline, it stays enabled and shows
        // the failed state. Submission still goes on below in both cases.
        if (HelperApp.isOnline(activity, true)) {
            activity.btnNext.setEnabled(false);
            activity.btnNext.setClickable(false);
            activity.btnNext.startLoading();
        } else {
            activity.btnNext.setEnabled(true);
            activity.btnNext.setClickable(true);
            activity.btnNext.loadingFailed();
        }

        activity.loadingDialog.show();

        EncuestaModel encuesta = activity.encuesta;
        AppDatabase helper = AppDatabase.getInstance(activity);
        // The survey date is stamped at submission time, not when the survey was opened.
        encuesta.fecha = AppDatabase.currentDateTime();
        encuesta.detalle = activity.etComentario.getText().toString();
        encuesta.detalleinterno = activity.etComentarioInterno.getText().toString();
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) activity.spinnerDomicilio.getAdapter();
        // With no adapter on the address spinner, domicilio keeps whatever value the model already
        // had.
        if (adapter != null) {
            encuesta.domicilio = adapter.getKey(activity.spinnerDomicilio.getSelectedItemPosition());
        }

        try {
            // Exceptions from the dispatch are only printed; the arguments 0 and 1 are passed as
            // fixed values.
            new ServiceDispatcher(activity)
                    .sendEncuesta(encuesta, activity.modo,
                            0,
                            1,
                            activity.usuario.getIdentificador(),
                            activity.codigoEmpresa);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
