/*
 * Runs on the yes button of the delete confirmation. It reports the option stored on the options
 * dialog, with its "encuesta" argument, to that dialog's survey listener.
 */
package dialogs;

import android.content.DialogInterface;

import modelos.EncuestaModel;

public final class ConfirmYesClickListener implements DialogInterface.OnClickListener {
    public final OptionClickListener optionClick;

    public ConfirmYesClickListener(OptionClickListener optionClick) {
        this.optionClick = optionClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EncuestaModel encuesta = optionClick.dialog.getArguments().getParcelable("encuesta");
        optionClick.dialog.listener.onSurveySelected(optionClick.dialog.respuesta_seleccionada, encuesta);
    }

}
