/*
 * Confirms a deletion by reading the ClienteModel under "cliente" from the option listener's
 * dialog and sending it with the stored selectedOption to onClienteChosen.
 */
package dialogs;

import android.content.DialogInterface;

import modelos.ClienteModel;

public final class ClienteYesListener implements DialogInterface.OnClickListener{

    public final ClienteOptionListener option;

    public ClienteYesListener(ClienteOptionListener optionListener) {
        this.option = optionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    ClienteModel cliente = option.dialog.getArguments().getParcelable("cliente");
    option.dialog.listener.onClienteChosen(option.dialog.selectedOption,cliente); }


}
