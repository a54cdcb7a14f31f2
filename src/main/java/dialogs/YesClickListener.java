/*
 * Handles the "yes" of the "Borrar" confirmation. It reaches the OptionsDialog through the stored
 * OptionClickListener and reports the selectedOption, still "Borrar", with the "recibo" argument
 * to the host's ReciboListener.
 */
package dialogs;

import android.content.DialogInterface;

import modelos.ReciboModel;

public final class YesClickListener implements DialogInterface.OnClickListener {
    public final OptionClickListener optionListener;

    public YesClickListener(OptionClickListener listener) {
        this.optionListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ReciboModel reciboSeleccionado = this.optionListener.optionsDialog.getArguments().getParcelable("recibo");
        this.optionListener.optionsDialog.listener.onReciboSelected(this.optionListener.optionsDialog.selectedOption, reciboSeleccionado);
    }
}
