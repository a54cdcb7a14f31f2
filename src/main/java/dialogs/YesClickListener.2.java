/*
 * Handles the yes button of the "Borrar" confirmation. It reads the model from the owner dialog's
 * arguments at click time and reports the option that OptionClickListener stored on the owner, to
 * the owner's host listener.
 */
package dialogs;

import android.content.DialogInterface;

import modelos.ComodatoConsultaModel;

public final class YesClickListener implements DialogInterface.OnClickListener {
    public final OptionClickListener option;

    public YesClickListener(OptionClickListener option) {
        this.option = option;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ComodatoConsultaModel remito = option.owner.getArguments().getParcelable("comprobante padre");

        option.owner.listener.onComodatoSelected(option.owner.selectedOption, remito);
    }
}
