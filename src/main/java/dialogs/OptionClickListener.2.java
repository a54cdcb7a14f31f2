/*
 * Handles a tap on an OptionsDialog entry by storing the item's text in the dialog's
 * selectedOption. "Borrar" opens a yes/no confirmation whose yes button, YesClickListener, reports
 * the choice later. Any other option is reported right away to the host's ReciboListener together
 * with the "recibo" argument.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import helper.SpinnerItem;

import modelos.ReciboModel;

public final class OptionClickListener implements DialogInterface.OnClickListener {
    public final OptionsDialog optionsDialog;
    public final SpinnerItem[] items;
    public final Context context;

    public OptionClickListener(OptionsDialog dialog, SpinnerItem[] items, Activity activity) {
        this.optionsDialog = dialog;
        this.items = items;
        this.context = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The tap index maps into the same SpinnerItem array that OptionsDialog handed to the
        // adapter, so which and items line up.
        this.optionsDialog.selectedOption = this.items[which].text;

        // Only the exact text "Borrar" triggers the confirmation; comparison is case-sensitive.
        if(this.optionsDialog.selectedOption.equals("Borrar")) {

            Context themedContext = new ContextThemeWrapper(context, R.style.AppTheme);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(themedContext);
            builder.setMessage("¿Estas seguro?");
            builder.setPositiveButton(android.R.string.yes,new YesClickListener(this))
                    .setNegativeButton(android.R.string.no,new NoClickListener());
            androidx.appcompat.app.AlertDialog show = builder.create();
            show.show();

            // The message view exists only after show() has built the dialog, which is why the
            // lookup comes after it.
            TextView textView = show.findViewById(android.R.id.message);

            // cargamos desde assets
            Typeface typeFace=Typeface.createFromAsset(context.getAssets(),"fonts/coolvetica_rg.ttf");
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            // Null if the dialog was opened without a "recibo" argument; the value is passed on as
            // is.
            ReciboModel reciboSeleccionado = this.optionsDialog.getArguments().getParcelable("recibo");
            this.optionsDialog.listener.onReciboSelected(this.optionsDialog.selectedOption, reciboSeleccionado);
        }

    }
}
