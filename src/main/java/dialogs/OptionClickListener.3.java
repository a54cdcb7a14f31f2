/*
 * Handles an item click in ComodatoConsultaOptionsDialog: it records the chosen row's text on the
 * owner dialog, then reports it at once with the "comprobante padre" model. For "Borrar" it first
 * shows a yes/no prompt, and YesClickListener makes the report only on yes.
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

import modelos.ComodatoConsultaModel;

public final class OptionClickListener implements DialogInterface.OnClickListener {

    public final ComodatoConsultaOptionsDialog owner;

    public final SpinnerItem[] items;

    public final Context context;

    public OptionClickListener(ComodatoConsultaOptionsDialog consulta_dialog, SpinnerItem[] listSample, Activity activity) {
        this.owner = consulta_dialog;
        this.items = listSample;
        this.context = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is stored on the owner so that YesClickListener can read it after the
        // confirmation.
        owner.selectedOption = items[which].text;

        // The match is exact and case-sensitive on the row text.
        if (owner.selectedOption.equals("Borrar")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));

            builder.setMessage("¿Estas seguro?");

            builder.setPositiveButton(android.R.string.yes, new YesClickListener(this));

            builder.setNegativeButton(android.R.string.no, new NoClickListener());

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The message view exists only after show(), so this lookup must come after it; the
            // message font is then set to the default typeface.
            TextView textView = alertDialog.findViewById(android.R.id.message);
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            // With no confirmation needed, the owner's listener, the host Activity, is notified at
            // once.
            ComodatoConsultaModel remito = owner.getArguments().getParcelable("comprobante padre");
            owner.listener.onComodatoSelected(owner.selectedOption, remito);
        }
    }

}
