/*
 * Handles a tap on one entry of the activity options list. The tapped text is stored in the owning
 * dialog's selectedOption. "Borrar" opens a yes/no confirmation whose yes handler reads that
 * stored text back. Any other choice goes to the host at once, with the serialized "actividad api"
 * argument.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.R;

import helper.SpinnerItem;

import modelos.ActividadApiModel;

public final class ActivityApiOptionClickListener implements DialogInterface.OnClickListener {
    public final ActivityApiDialog dialog;
    /**
     * Same array the list was built from, so the position passed to onClick indexes into it
     * directly.
     */
    public final SpinnerItem[] items;
    public final Context activity;

    public ActivityApiOptionClickListener(ActivityApiDialog dialog, SpinnerItem[] items, Activity activity) {
        this.dialog = dialog;
        this.items = items;
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kept on the dialog rather than in a local so ActivityApiYesClickListener can still
        // report it after the user confirms.
        this.dialog.selectedOption = this.items[i].text;

        // Exact, case-sensitive match; only this label asks for confirmation.
        if (dialog.selectedOption.equals("Borrar"))
        {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.AppTheme));
            aBuilder.setMessage("¿Estas seguro?");

            aBuilder.setPositiveButton(android.R.string.yes, new ActivityApiYesClickListener(this));
            aBuilder.setNegativeButton(android.R.string.no, new ActivityApiNoClickListener());
            AlertDialog alertDialog = aBuilder.create();
            alertDialog.show();
            // Looked up after show(), once the dialog's content views have been created.
            TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);

            Typeface.createFromAsset(activity.getAssets(),"fonts/coolvetica_rg.ttf");
            messageText.setTypeface(Typeface.DEFAULT);
        }
        else {
            // A missing "actividad api" key yields null, which is passed on to the host as is.
            ActividadApiModel actividadApiModel = (ActividadApiModel) dialog.getArguments().getSerializable("actividad api");
            dialog.listener.onActivityApiSelected(dialog.selectedOption, actividadApiModel);
        }
    }
}
