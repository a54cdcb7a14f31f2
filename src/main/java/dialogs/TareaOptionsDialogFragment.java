/*
 * Lists the actions passed in the "opciones" argument for one task and returns the chosen action,
 * with the "tarea" parcelable from the arguments, to the host activity through
 * TareaOptionsListener. onAttach stores the activity as that listener. onCreateDialog maps the
 * strings to SpinnerItems and list rows. A "Borrar" choice waits for a yes in a confirmation
 * prompt, while any other choice is reported immediately.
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

import modelos.TareasModel;

public final class TareaOptionsDialogFragment extends DialogFragment {


    /**
     * Remembers the chosen row's text so the anonymous yes handler of the confirmation prompt can
     * report it later.
     */
    public String selectedOption;
    public TareaOptionsListener listener;

    public interface TareaOptionsListener {
        void onTareaChosen(String opcion, TareasModel tarea);
    }


    public String[] options;

    public TareaOptionsDialogFragment()
    {
        super();
        selectedOption = "";
        options = null;
    }

    /**
     * Requires the activity to implement TareaOptionsListener. If it does not, a
     * ClassCastException carrying the activity's name is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            listener = (TareaOptionsListener) activity;
        }
        catch (ClassCastException ce){
            throw new ClassCastException(activity.toString() + " no implementó OnSimpleDialogListener");
        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        // The fragment must be given arguments containing "opciones" for the rows and "tarea" for
        // the model sent back with the choice.
        Bundle args = this.getArguments();
        options = args.getStringArray("opciones");
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));


        SpinnerItem[] itemsarray = HelperApp.toSpinnerItems(activity,options);
        final SpinnerItem[] finalItemsarray = itemsarray;

        View vItemsAux = HelperApp.createDialogTitle(activity,null,false,false);
        builder.setCustomTitle(vItemsAux);
        builder.setItems(HelperApp.buildDialogItems(activity,
                itemsarray,32),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // item is the tapped row's position in the SpinnerItem array, so row 0 reports the
                // first option's text.
                selectedOption = finalItemsarray[item].text;

                // Only the exact text "Borrar" triggers the "¿Estas seguro?" prompt. Choosing no
                // there ends without any callback.
                if (selectedOption.equals("Borrar")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
                    AlertDialog.Builder dialog2 = builder
                            .setMessage("¿Estas seguro?");
                    dialog2.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onTareaChosen(selectedOption,(TareasModel) getArguments().getParcelable("tarea"));
                        }
                    });

                    dialog2.setNegativeButton(android.R.string.no, new ConfirmCancelClickListener());


                    AlertDialog alert2 = dialog2.create();
                    alert2.show();
                    // The message view exists only after alert2.show(), which is why it is fetched
                    // afterwards.
                    TextView messageText = (TextView)alert2.findViewById(android.R.id.message);

                    Typeface nfont = Typeface.createFromAsset(activity.getAssets(),"fonts/coolvetica_rg.ttf");
                    messageText.setTypeface(Typeface.DEFAULT);
                }
                else
                    listener.onTareaChosen(selectedOption,(TareasModel) getArguments().getParcelable("tarea"));


            }

        });
        // The dialog is marked non-cancelable on the builder and on the fragment, since
        // DialogFragment applies the fragment's own flag to its dialog.
        builder.setCancelable(false);
        setCancelable(false);

        // CancelClickListener does nothing, so CANCELAR just closes the list and nothing is
        // reported.
        builder.setNegativeButton("CANCELAR",new CancelClickListener());
        final AlertDialog dialog = builder.create();


        dialog.show();
        return dialog;
    }
}
