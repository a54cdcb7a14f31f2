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

import modelos.PickingModel;
import modelos.ReciboModel;

// Runs when the picking-option menu is tapped — shows the confirm dialog or
// returns the selected option back to the host activity.
public final class OptionClickListener implements DialogInterface.OnClickListener {
        public final PickingOptionsDialog owner;
        public final SpinnerItem[] items;
        public final Context context;
        /** Set instead of owner when the list is a receipt's OptionsDialog. */
        public final OptionsDialog optionsDialog;

        /**
         * indice indexes items, the same array and order given to the list adapter.
         */
        public void onClick(DialogInterface dialog, int indice) {
            if (optionsDialog != null) {
                onReciboOptionClick(indice);
                return;
            }
            String titulo = items[indice].text;
            // Stored before branching so the delete confirmation can report the same option later.
            owner.selectedOption = titulo;
            // Only an exact, case-sensitive "Borrar" goes through the confirmation prompt. Every
            // other option is sent to the listener at once.
            if (titulo.equals("Borrar")) {
                //show dialog asking if user is shure
                AlertDialog.Builder dialog2 = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
                dialog2.setMessage("¿Estas seguro?");
                dialog2.setPositiveButton(android.R.string.yes, new ConfirmClickListener(this));
                dialog2.setNegativeButton(android.R.string.no, new NoClickListener());
                AlertDialog alertDialog = dialog2.create();
                alertDialog.show();
                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
                textView.setTypeface(Typeface.DEFAULT);
            } else {
                // getParcelable returns null when "picking" is absent, and the listener then
                // receives null.
                PickingModel item = owner.getArguments().getParcelable("picking");
                owner.listener.onPickingSelected(owner.selectedOption, item);
            }
        }

    public OptionClickListener(PickingOptionsDialog owner, SpinnerItem[] items, Activity activity) {
        this.owner = owner;
        this.items = items;
        this.context = activity;
        this.optionsDialog = null;
    }

    public OptionClickListener(OptionsDialog dialog, SpinnerItem[] items, Activity activity) {
        this.owner = null;
        this.optionsDialog = dialog;
        this.items = items;
        this.context = activity;
    }

    /** A row of OptionsDialog: "Borrar" asks first; every other option is reported at once with the "recibo" argument. */
    public void onReciboOptionClick(int which) {
        this.optionsDialog.selectedOption = this.items[which].text;
        if (this.optionsDialog.selectedOption.equals("Borrar")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
            builder.setMessage("¿Estas seguro?");
            builder.setPositiveButton(android.R.string.yes, new YesClickListener(this))
                    .setNegativeButton(android.R.string.no, new NoClickListener());
            AlertDialog show = builder.create();
            show.show();
            TextView textView = show.findViewById(android.R.id.message);
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            ReciboModel reciboSeleccionado = this.optionsDialog.getArguments().getParcelable("recibo");
            this.optionsDialog.listener.onReciboSelected(this.optionsDialog.selectedOption, reciboSeleccionado);
        }
    }
    }
