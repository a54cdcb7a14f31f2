/*
 * Shows a non-cancelable list of actions built from the "opciones" string array argument and
 * reports the chosen label, together with the "gasto" parcelable argument, to the host activity.
 * onCreateDialog casts the activity to OnExpenseSelectedListener, turns the strings into
 * SpinnerItems and attaches ExpenseOptionClickListener to the list. Picking "Borrar" first opens a
 * confirmation alert, and only a positive answer reaches the listener. Any other label reaches it
 * at once. Both paths read the label stored in selectedOption.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.R;

import helper.HelperApp;
import helper.SpinnerItem;

import modelos.ExpenseModel;

public final class ExpenseOptionDialog extends DialogFragment {

    /**
     * Set in onCreateDialog by casting the host activity, so a host that lacks the interface
     * throws ClassCastException when the dialog is built.
     */
    public OnExpenseSelectedListener listener;
    public String selectedOption = "";
    public String [] options = null;

    public interface OnExpenseSelectedListener{
        void onExpenseSelected(String optionSelected, ExpenseModel exp);
    }

    private static final class ExpenseOptionClickListener implements OnClickListener {

        private final ExpenseOptionDialog dialog;
        private final SpinnerItem[] options;
        private final Context activity;

        ExpenseOptionClickListener(ExpenseOptionDialog dialog, SpinnerItem[] options, Activity activity) {
            this.dialog = dialog;
            this.options = options;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The which index is the row position in items, the same array handed to the adapter,
            // so it picks the tapped SpinnerItem.
            String option = options[which].text;
            this.dialog.selectedOption = option;
            // Exact, case-sensitive match on the shown text, and every other label skips
            // confirmation.
            if ((option.equals("Borrar"))){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("¿Estas seguro?");
                builder.setPositiveButton(android.R.string.yes, new ConfirmDeleteListener(this));
                builder.setNegativeButton(android.R.string.no, new NoDeleteListener());
                AlertDialog alert = builder.create();
                alert.show();

                // Looked up only after show(), because the alert's content views exist once it has
                // been displayed.
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                messageText.setTypeface(Typeface.DEFAULT);
            }
            else{
                // Read from the arguments on each click, so the listener gets the model the
                // fragment was created with, or null if "gasto" was never put.
                ExpenseModel exp = this.dialog.getArguments().getParcelable("gasto");
                this.dialog.listener.onExpenseSelected(this.dialog.selectedOption, exp);
            }
        }

        /**
         * Sends the stored selectedOption and the same argument model as the direct path, but only
         * after the user confirms.
         */
        private static final class ConfirmDeleteListener implements OnClickListener{

            private final ExpenseOptionClickListener clickListener;

            ConfirmDeleteListener(ExpenseOptionClickListener clickListener){
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExpenseModel exp = clickListener.dialog.getArguments().getParcelable("gasto");
                clickListener.dialog.listener.onExpenseSelected(clickListener.dialog.selectedOption, exp);
            }
        }

        /**
         * Does nothing, so choosing no just lets the alert close through the button's default
         * dismissal and no listener call is made.
         */
        private static final class NoDeleteListener implements OnClickListener{
            NoDeleteListener(){
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }
    }

    private static final class CancelListener implements OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // cancel dialog
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        listener = (OnExpenseSelectedListener) getActivity();
        final Activity activity = this.getActivity();
        options = this.getArguments().getStringArray("opciones");
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));

        final SpinnerItem[] items = HelperApp.toSpinnerItems(activity, options);
        final View customDialogHeader = HelperApp.createDialogTitle(activity, null, false, false);

        // With setCancelable(false), back presses and outside taps do not close the list. The
        // negative button, whose listener is empty, is then the only way out without a choice.
        builder.setCustomTitle(customDialogHeader)
                .setAdapter(HelperApp.createAdapter(activity, items, 32), new ExpenseOptionClickListener(this, items, activity))
                .setCancelable(false)
                .setNegativeButton("CANCELAR",new CancelListener());
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
