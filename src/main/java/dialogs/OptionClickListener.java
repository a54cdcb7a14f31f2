/*
 * Handles a tap on a row of one of three option lists: PickingOptionsDialog, OptionsDialog for
 * receipts, or OptionsDialog2 for surveys. The constructor used decides which of owner,
 * optionsDialog and dialog is non-null, and onClick dispatches on that. In each case the row's
 * text is first stored on its dialog fragment. "Borrar" then opens a yes/no confirmation whose
 * yes-listener receives this object, while any other option goes straight to the fragment's
 * listener with the parcelable from the fragment's arguments.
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
import modelos.PickingModel;
import modelos.ReciboModel;

// Runs when the picking-option menu is tapped — shows the confirm dialog or
// returns the selected option back to the host activity.
public final class OptionClickListener implements DialogInterface.OnClickListener {
        /**
         * Set only by the picking constructor, and read by ConfirmClickListener to report a
         * confirmed delete.
         */
        public final PickingOptionsDialog owner;
        /**
         * Indexed by row position, so it must be the same array the list's adapter was built from.
         */
        public final SpinnerItem[] items;
        /**
         * Supplies the theme for the confirmation dialog and the assets for the font lookup.
         */
        public final Context context;
        /** Set instead of owner when the list is a receipt's OptionsDialog. */
        public final OptionsDialog optionsDialog;
        /** Set instead of owner when the list is a survey's OptionsDialog2. */
        public final OptionsDialog2 dialog;

        /**
         * Receipt lists are checked first, then survey lists. owner is used only when both of
         * those are null.
         */
        public void onClick(DialogInterface dialog, int indice) {
            if (optionsDialog != null) {
                onReciboOptionClick(indice);
                return;
            }
            if (this.dialog != null) {
                onSurveyOptionClick(indice);
                return;
            }
            // indice is the row position, so items[indice] is the label shown on that row.
            String titulo = items[indice].text;
            // Stored before asking, so the confirm listener can read the choice after the user
            // says yes.
            owner.selectedOption = titulo;
            // This is an exact, case-sensitive match, and only the "Borrar" row is confirmed.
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
                // "picking" should be in the fragment's arguments; if the key is missing, null is
                // passed to the listener.
                PickingModel item = owner.getArguments().getParcelable("picking");
                owner.listener.onPickingSelected(owner.selectedOption, item);
            }
        }

    /**
     * Each constructor sets exactly one of the three owners and leaves the other two null.
     */
    public OptionClickListener(PickingOptionsDialog owner, SpinnerItem[] items, Activity activity) {
        this.owner = owner;
        this.items = items;
        this.context = activity;
        this.optionsDialog = null;
        this.dialog = null;
    }

    public OptionClickListener(OptionsDialog2 dialog, SpinnerItem[] items, Activity context) {
        this.owner = null;
        this.optionsDialog = null;
        this.dialog = dialog;
        this.items = items;
        this.context = context;
    }

    /** A row of OptionsDialog2: "Borrar" asks first; every other option is reported at once with the "encuesta" argument. */
    public void onSurveyOptionClick(int which) {
        // The choice is recorded on the survey dialog before the confirmation, and
        // ConfirmYesClickListener is given this object.
        dialog.respuesta_seleccionada = items[which].text;
        if (dialog.respuesta_seleccionada.equals("Borrar")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
            builder.setMessage("¿Estas seguro?");
            builder.setPositiveButton(android.R.string.yes, new ConfirmYesClickListener(this));
            builder.setNegativeButton(android.R.string.no, new ConfirmNoClickListener());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            messageText.setTypeface(Typeface.DEFAULT);
        } else {
            // "encuesta" is read from the survey dialog's arguments, and is null if absent.
            EncuestaModel encuesta = dialog.getArguments().getParcelable("encuesta");
            dialog.listener.onSurveySelected(dialog.respuesta_seleccionada, encuesta);
        }
    }

    public OptionClickListener(OptionsDialog dialog, SpinnerItem[] items, Activity activity) {
        this.owner = null;
        this.optionsDialog = dialog;
        this.dialog = null;
        this.items = items;
        this.context = activity;
    }

    /** A row of OptionsDialog: "Borrar" asks first; every other option is reported at once with the "recibo" argument. */
    public void onReciboOptionClick(int which) {
        // The choice is recorded on the receipt dialog, and YesClickListener receives this object
        // for the confirmed delete.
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
