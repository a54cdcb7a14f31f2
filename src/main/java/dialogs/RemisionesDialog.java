/*
 * Lists the labels from the "opciones" argument through a SpinnerItem adapter. It reports the
 * picked label, with the RemisionesModel stored under "remisiones", to the host activity through
 * RemisionesDialogListener. onAttach binds the host as listener, so the activity must implement
 * the interface. Clicks are handled by anonymous listeners inside onCreateDialog, which write the
 * chosen item's text into selectedOption. "Borrar" first asks for a yes/no confirmation and
 * reports only on yes. Any other label reports immediately, and CANCELAR reports nothing.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.R;

import helper.HelperApp;
import helper.SpinnerItem;

import modelos.RemisionesModel;

public final class RemisionesDialog extends DialogFragment {


    /**
     * Set on each tap and read later by the confirmation's yes handler, which is why it lives on
     * the fragment.
     */
    public String selectedOption = "";
    public String[] options = null;


    public RemisionesDialogListener listener;

    public interface RemisionesDialogListener {
        void onRemisionChosen(String option, RemisionesModel item);
    }


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws on attach if the host does not implement the callback, so taps never reach a
            // null listener.
            listener = (RemisionesDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " no implementó OnSimpleDialogListener");
        }
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        Bundle args = getArguments();
        // Stored on the fragment as well; a missing arguments bundle makes this line throw.
        options = args.getStringArray("opciones");

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AppTheme));
                // Converts the labels to SpinnerItems. The same array backs the adapter, so a row
                // index picks the matching item.
                SpinnerItem[] items = HelperApp.toSpinnerItems(activity, options);
        View view = HelperApp.createDialogTitle(activity, null, false, false);

        builder.setCustomTitle(view);
        // The anonymous click handler reads the items through this final reference.
        final SpinnerItem[] finalItems = items;
        builder.setAdapter(HelperApp.createAdapter(activity, items, 32),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SpinnerItem selectedItem = finalItems[which];
                        // The branch below is decided by the item's text, not by its position.
                        selectedOption = selectedItem.text;

                        // Exact, case-sensitive match: only "Borrar" needs confirmation.
                        if (selectedOption.equals("Borrar"))
                        { final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                new ContextThemeWrapper(activity, R.style.AppTheme));
                            alertDialog.setMessage("¿Estas seguro?");
                            alertDialog.setPositiveButton((android.R.string.yes), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Runs only after the user confirms. The model is fetched from
                                    // the arguments at this moment, and a missing "remisiones" key
                                    // passes null.
                                    listener.onRemisionChosen(selectedOption,(RemisionesModel) getArguments().getParcelable("remisiones"));

                                }
                            });


                            // Declining closes the alert and reports nothing.
                            alertDialog.setNegativeButton(android.R.string.no,new RemisionesNoListener());
                            AlertDialog alert = alertDialog.create();
                            // Shown before the message view is looked up, since that view exists
                            // only after show.
                            alert.show();

                            //Para el tipo de fuente
                            TextView textView = (TextView) alert.findViewById(android.R.id.message);
                            Typeface font = Typeface.createFromAsset( activity.getAssets(), "fonts/coolvetica_rg.ttf" );
                            textView.setTypeface(Typeface.DEFAULT);
                        } else{//cierre de if borrar

                        // Non-delete labels skip confirmation and report at once with the same
                        // argument model.
                        listener.onRemisionChosen(selectedOption,(RemisionesModel) getArguments().getParcelable("remisiones")); } } });

        // Not cancelable, so back and outside taps do not close it. Only a row or CANCELAR can
        // close it.
        builder.setCancelable(false).setNegativeButton("CANCELAR",new RemisionesCancelListener());

        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }



}
