/*
 * Confirms a "Borrar" choice: on yes it reports the option saved in the dialog to the host
 * listener, together with the "actividad api" argument. It reaches the dialog through the option
 * listener that created it, which sets selectedOption before showing the confirmation.
 */
package dialogs;

import android.content.DialogInterface;

import modelos.ActividadApiModel;

public final class ActivityApiYesClickListener implements DialogInterface.OnClickListener {
    public final ActivityApiOptionClickListener parent;

    public ActivityApiYesClickListener(ActivityApiOptionClickListener optionListener) {
        this.parent = optionListener;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActivityApiOptionClickListener optionListener = this.parent;

        ActividadApiModel actividadApiModel = (ActividadApiModel) optionListener.dialog.getArguments().getSerializable("actividad api");
        optionListener.dialog.listener.onActivityApiSelected(optionListener.dialog.selectedOption, actividadApiModel);
    }
}
