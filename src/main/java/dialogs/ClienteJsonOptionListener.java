/*
 * Handles a tap on a ClienteJsonDialog row. It stores the tapped label in the dialog's
 * selectedOption, then either asks for confirmation or reports the choice right away. The label
 * "Borrar" opens a yes/no alert, and only its yes button, a ClienteJsonYesListener built around
 * this object, reports the choice. Any other label calls the dialog's listener at once with the
 * ClienteJsonFormModel from the "clientefromjson" argument.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import modelos.ClienteJsonFormModel;

public final class ClienteJsonOptionListener implements DialogInterface.OnClickListener{

    public final ClienteJsonDialog dialog;
    public final Context activity;

    public ClienteJsonOptionListener(ClienteJsonDialog clientedialog, Activity activity) {
        this.dialog = clientedialog;
        this.activity = activity;
    }

    @Override


    public void onClick(DialogInterface dialog, int item) {
        // The row index matches the options array because the list was built from that same array
        // with setItems.
        this.dialog.selectedOption = this.dialog.options[item];

        // Only an exact, case-sensitive "Borrar" takes the confirmation path; for example "borrar"
        // is reported immediately.
        if (this.dialog.selectedOption.equals("Borrar")){
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setMessage("¿Estas seguro?");
            alertDialog.setPositiveButton((android.R.string.yes),new ClienteJsonYesListener(this));
            alertDialog.setNegativeButton(android.R.string.no, new ClienteJsonNoListener());
            AlertDialog alert = alertDialog.create();

            // The alert is shown first because its message view is looked up only after show.
            alert.show();

            //Para el tipo de fuente
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            Typeface font = Typeface.createFromAsset( activity.getAssets(), "fonts/coolvetica_rg.ttf" );
            textView.setTypeface(Typeface.DEFAULT);

        }//cierre de if borrar

        else {
            // The model is read from the arguments at tap time, so a missing key passes null to
            // the callback.
            ClienteJsonFormModel cliente = this.dialog.getArguments().getParcelable("clientefromjson");
            this.dialog.listener.onClienteJsonChosen(this.dialog.selectedOption,cliente);

        }
    }
}
