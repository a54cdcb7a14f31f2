/*
 * Handles the yes button of the ComodatoOptionsDialog confirmation. It reads the ComodatoModel
 * from the owner's arguments and passes the stored option to the owner's host listener.
 */
package dialogs;

import android.content.DialogInterface;

import modelos.ComodatoModel;

public final class YesClickListener2 implements DialogInterface.OnClickListener {
    public final OptionClickListener2 option;

    public YesClickListener2(OptionClickListener2 option) {
        this.option = option;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ComodatoModel remito = option.owner.getArguments().getParcelable("comprobante padre");

        option.owner.listener.onComodatoSelected(option.owner.selectedOption, remito);
    }
}
