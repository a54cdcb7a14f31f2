/*
 * Presents the "opciones" strings as a non-cancelable list and passes the chosen label, with the
 * MotivoNoCompraModel stored under "motivo no compra", to the host activity. onAttach binds the
 * activity as OnReasonSelectedListener before onCreateDialog builds the list and attaches
 * ReasonOptionClickListener. Choosing "Borrar" opens a confirmation alert whose positive button
 * makes the listener call. Every other label calls the listener directly. Both paths use the label
 * kept in selectedOption.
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

import modelos.MotivoNoCompraModel;

public final class ReasonOptionDialog extends DialogFragment {
    /**
     * Bound in onAttach, which runs before onCreateDialog, so every click handler can call it.
     */
    public OnReasonSelectedListener listener;
    public String selectedOption = "";
    public String [] options = null;

    public interface OnReasonSelectedListener{
        void onReasonSelected(String optionSelected, MotivoNoCompraModel exp);
    }

    private static final class ReasonOptionClickListener implements OnClickListener {

        private final ReasonOptionDialog dialog;
        private final SpinnerItem[] options;
        private final Context activity;

        ReasonOptionClickListener(ReasonOptionDialog dialog, SpinnerItem[] options, Activity activity) {
            this.dialog = dialog;
            this.options = options;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The which index matches the position in items, the SpinnerItem array given to the
            // adapter, so it yields the tapped label.
            String option = options[which].text;
            this.dialog.selectedOption = option;
            // Only the exact text "Borrar" needs confirmation, and that alert is themed with the
            // same AppTheme wrapper as the main list.
            if ((option.equals("Borrar"))){
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
                builder.setMessage("¿Estas seguro?");
                builder.setPositiveButton(android.R.string.yes, new ConfirmDeleteListener(this));
                builder.setNegativeButton(android.R.string.no, new NoDeleteListener());
                AlertDialog alert = builder.create();
                alert.show();
                // Found only after show(), when the alert's message view has been created.
                TextView messageText = alert.findViewById(android.R.id.message);
                Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                messageText.setTypeface(Typeface.DEFAULT);
            }
            else{
                // A missing "motivo no compra" entry gives null to the listener instead of
                // failing, but getArguments() must be non-null or this call throws.
                MotivoNoCompraModel exp = this.dialog.getArguments().getParcelable("motivo no compra");
                this.dialog.listener.onReasonSelected(this.dialog.selectedOption, exp);
            }
        }

        /**
         * Repeats the direct path's listener call with the stored selectedOption, only after a
         * positive answer.
         */
        private static final class ConfirmDeleteListener implements OnClickListener{

            private final ReasonOptionClickListener clickListener;

            ConfirmDeleteListener(ReasonOptionClickListener clickListener){
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MotivoNoCompraModel exp = clickListener.dialog.getArguments().getParcelable("motivo no compra");
                clickListener.dialog.listener.onReasonSelected(clickListener.dialog.selectedOption, exp);
            }
        }

        /**
         * Empty handler, so answering no only dismisses the alert through the button's default
         * behaviour and the listener is not called.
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
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The cast is checked at attach time, so a host lacking OnReasonSelectedListener fails
        // before any dialog appears, with the activity's description in the rethrown message.
        try{
            listener = (OnReasonSelectedListener) activity;
        } catch(ClassCastException e){
            throw new ClassCastException(activity.toString()+ " no implementó OnSimpleDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = this.getActivity();
        // The arguments must hold an "opciones" array, and the items built from it keep that
        // order, so list positions map straight onto it.
        options = this.getArguments().getStringArray("opciones");
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
        final SpinnerItem[] items = HelperApp.toSpinnerItems(activity, options);
        final View customDialogHeader = HelperApp.createDialogTitle(activity, null, false, false);
        // Because the dialog is not cancelable, back presses and outside taps cannot close it. The
        // negative button, whose listener is empty, is then the only way to leave without
        // choosing.
        builder.setCustomTitle(customDialogHeader)
                .setAdapter(HelperApp.createAdapter(activity, items, 32), new ReasonOptionClickListener(this, items, activity))
                .setCancelable(false)
                .setNegativeButton("CANCELAR",new CancelListener());
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
