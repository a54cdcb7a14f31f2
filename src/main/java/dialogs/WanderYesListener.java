/*
 * Yes-button handler for deletion. It takes the ClienteWanderModel under "clientewander" from the
 * option listener's dialog and sends it, with the selectedOption saved at tap time, to
 * onWanderChosen.
 */
package dialogs;

import android.content.DialogInterface;

import modelos.ClienteWanderModel;

public final class WanderYesListener implements DialogInterface.OnClickListener{

    public final WanderOptionListener option;

    public WanderYesListener(WanderOptionListener optionListener) {
        this.option = optionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    ClienteWanderModel cliente = option.dialog.getArguments().getParcelable("clientewander");
    option.dialog.listener.onWanderChosen(option.dialog.selectedOption,cliente); }


}
