/*
 * Handles a tap on a WanderClienteDialog row. It looks up the tapped SpinnerItem and copies its
 * text into the dialog's selectedOption. A "Borrar" label opens a yes/no confirmation whose yes
 * button, a WanderYesListener over this object, does the reporting. Other labels go straight to
 * the dialog's listener with the ClienteWanderModel from the "clientewander" argument. items must
 * be the same array the adapter was built from, or indexes map to the wrong labels.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import helper.SpinnerItem;

import modelos.ClienteWanderModel;

public final class WanderOptionListener implements DialogInterface.OnClickListener{

    public final WanderClienteDialog dialog;
    public final SpinnerItem[] items;
    public final Context activity;

    public WanderOptionListener(WanderClienteDialog wanderdialog, SpinnerItem[] items,Activity activity) {
        this.dialog = wanderdialog;
        this.items = items;
        this.activity = activity;
    }

    @Override

    public void onClick(DialogInterface dialog, int item) {
        // The row index is used directly on items, so it must fit the adapter's own array.
        SpinnerItem item1 = items[item];
        this.dialog.selectedOption = item1.text;

        // Exact, case-sensitive match; only "Borrar" waits for a yes.
        if (this.dialog.selectedOption.equals("Borrar")){
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setMessage("¿Estas seguro?");
            alertDialog.setPositiveButton((android.R.string.yes),new WanderYesListener(this));
            alertDialog.setNegativeButton(android.R.string.no, new WanderNoListener());
            AlertDialog alert = alertDialog.create();

            // Shown first because the message view is available only once the alert is on screen.
            alert.show();

            //Para el tipo de fuente
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            Typeface font = Typeface.createFromAsset( activity.getAssets(), "fonts/coolvetica_rg.ttf" );
            textView.setTypeface(Typeface.DEFAULT);

        }//cierre de if borrar

        else {
            // Read at tap time; a missing "clientewander" key passes null to the callback.
            ClienteWanderModel item2 = this.dialog.getArguments().getParcelable("clientewander");
            this.dialog.listener.onWanderChosen(this.dialog.selectedOption,item2);

        }
    }
}
