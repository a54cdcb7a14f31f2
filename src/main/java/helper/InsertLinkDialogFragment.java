/*
 * Dialog asking for a link's display text and target. onCreateDialog builds an alert dialog from
 * the insert-link layout. The insert button trims both fields and passes them to the public
 * listener field, if one is set, while cancel just cancels the dialog. show opens the dialog only
 * when no fragment with the same tag exists, and onActivityCreated asks for the soft keyboard to
 * be shown.
 */
package helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.gartevik.glisergo.R;

public class InsertLinkDialogFragment extends DialogFragment {
    /**
     * The caller sets this before the user taps insert; when it is null, the input is dropped
     * silently.
     */
    public InsertLinkListener listener;

    public interface InsertLinkListener {
        void onFinishLinkInput(String text, String link);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.dialog_insert_link, null);

        final TextInputEditText textToDisplay = viewInflated.findViewById(R.id.text_to_display);
        final TextInputEditText linkTo = viewInflated.findViewById(R.id.link_to);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_insert_link);

        builder.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String textToDisplayInput = textToDisplay.getText().toString().trim();
                String linkToInput = linkTo.getText().toString().trim();

                // Read into a local, so the null check and the call use the same reference.
                InsertLinkListener insertLinkListener = listener;
                if (insertLinkListener != null) {
                    insertLinkListener.onFinishLinkInput(textToDisplayInput, linkToInput);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new InsertLinkCancelListener());

        builder.setView(viewInflated);

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment prevFragment = manager.findFragmentByTag(tag);
        // Skips showing when the manager already holds a fragment under this tag, so repeated taps
        // don't stack two dialogs.
        if (prevFragment == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
