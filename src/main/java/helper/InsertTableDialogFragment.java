/*
 * Dialog asking for a table's column and row counts. The insert button trims both fields, parses
 * them as integers and passes them, columns first, to the listener field if one is set; cancel
 * cancels the dialog. show refuses to open a second copy under a tag already in the fragment
 * manager, and onActivityCreated asks for the soft keyboard.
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

public class InsertTableDialogFragment extends DialogFragment {
    /**
     * May be null, in which case the insert button does nothing.
     */
    public InsertTableListener listener;

    public interface InsertTableListener {
        void onFinishTableInput(int columnCount, int rowCount);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.dialog_insert_table, null);

        final TextInputEditText columnCount = viewInflated.findViewById(R.id.column_count);
        final TextInputEditText rowCount = viewInflated.findViewById(R.id.row_count);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_insert_table);

        builder.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String columnCountInput = columnCount.getText().toString().trim();
                String rowCountInput = rowCount.getText().toString().trim();

                InsertTableListener insertTableListener = listener;
                if (insertTableListener != null) {
                    int columns;
                    int rows;
                    try {
                        // Both values must parse: "3" and "4" give 3 columns and 4 rows, while "",
                        // "x" or a value beyond int range leave the listener uncalled. Zero and
                        // negative numbers do parse and are passed on unchanged.
                        columns = Integer.parseInt(columnCountInput);
                        rows = Integer.parseInt(rowCountInput);
                    } catch (NumberFormatException e) {
                        // Empty or non-numeric counts are not reported.
                        return;
                    }
                    insertTableListener.onFinishTableInput(columns, rows);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new InsertTableCancelListener());

        builder.setView(viewInflated);

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment prevFragment = manager.findFragmentByTag(tag);
        // Shows the dialog only when no fragment holds this tag yet, which prevents duplicates on
        // repeated calls.
        if (prevFragment == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Guarded because the dialog's window may be null.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
