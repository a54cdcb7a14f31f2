/*
 * Handles a tap on an option in OptionsDialog2 by storing the tapped item's text on the dialog.
 * For most options it reports that text at once, with the "encuesta" argument, to the dialog's
 * listener. For "Borrar" it first asks for confirmation: yes reports the same stored text and no
 * does nothing.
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

import modelos.EncuestaModel;

public final class OptionClickListener implements DialogInterface.OnClickListener {
    public final OptionsDialog2 dialog;
    public final SpinnerItem[] items;
    public final Context context;

    public OptionClickListener(OptionsDialog2 dialog, SpinnerItem[] items, Activity context) {
        this.dialog = dialog;
        this.items = items;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is the adapter position, so items must be in the same order as the adapter built
        // in OptionsDialog2.
        dialog.respuesta_seleccionada = items[which].text;
        if (dialog.respuesta_seleccionada.equals("Borrar")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
            builder.setMessage("¿Estas seguro?");
            builder.setPositiveButton(android.R.string.yes, new ConfirmYesClickListener(this));
            builder.setNegativeButton(android.R.string.no, new ConfirmNoClickListener());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The message view exists only after show(), so this lookup must follow it.
            TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
            Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
            messageText.setTypeface(Typeface.DEFAULT);
        } else {
            EncuestaModel encuesta = dialog.getArguments().getParcelable("encuesta");
            dialog.listener.onSurveySelected(dialog.respuesta_seleccionada, encuesta);
        }
    }
}
