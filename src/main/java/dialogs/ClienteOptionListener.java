/*
 * Handles a tap on a ClienteDialog row. It copies the tapped label into the dialog's
 * selectedOption and then branches on it. "Borrar" opens a yes/no confirmation, and only its yes
 * button, a ClienteYesListener holding this object, reports the choice. Every other label goes
 * straight to the dialog's listener with the ClienteModel stored under "cliente".
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import modelos.ClienteModel;

public final class ClienteOptionListener implements DialogInterface.OnClickListener{

    public final ClienteDialog dialog;
    public final Context activity;

    public ClienteOptionListener(ClienteDialog clientedialog, Activity activity) {
        this.dialog = clientedialog;
        this.activity = activity;
    }

    @Override


    public void onClick(DialogInterface dialog, int item) {
        // The index is valid for options because the list rows were created from that exact array.
        this.dialog.selectedOption = this.dialog.options[item];

        // The match is exact and case-sensitive; any other text skips the confirmation.
        if (this.dialog.selectedOption.equals("Borrar")){
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setMessage("¿Estas seguro?");
            alertDialog.setPositiveButton((android.R.string.yes),new ClienteYesListener(this));
            alertDialog.setNegativeButton(android.R.string.no, new ClienteNoListener());
            AlertDialog alert = alertDialog.create();

            // The alert must be shown before its message view can be found.
            alert.show();

            //Para el tipo de fuente
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            Typeface font = Typeface.createFromAsset( activity.getAssets(), "fonts/coolvetica_rg.ttf" );
            textView.setTypeface(Typeface.DEFAULT);

        }//cierre de if borrar

        else {
            // Reads the model when the tap happens; an absent "cliente" key yields null.
            ClienteModel cliente = this.dialog.getArguments().getParcelable("cliente");
            this.dialog.listener.onClienteChosen(this.dialog.selectedOption,cliente);

        }
    }
}
