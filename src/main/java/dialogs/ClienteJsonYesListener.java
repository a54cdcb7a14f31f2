/*
 * Yes-button handler for the delete confirmation. It fetches the ClienteJsonFormModel under
 * "clientefromjson" from the option listener's dialog and passes it, with the selectedOption saved
 * at tap time, to onClienteJsonChosen.
 */
package dialogs;

import android.content.DialogInterface;

import modelos.ClienteJsonFormModel;

public final class ClienteJsonYesListener implements DialogInterface.OnClickListener{

    public final ClienteJsonOptionListener option;

    public ClienteJsonYesListener(ClienteJsonOptionListener optionListener) {
        this.option = optionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    ClienteJsonFormModel cliente = option.dialog.getArguments().getParcelable("clientefromjson");
    option.dialog.listener.onClienteJsonChosen(option.dialog.selectedOption,cliente); }


}
