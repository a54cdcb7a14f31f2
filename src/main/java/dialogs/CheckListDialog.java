/*
 * Shows a titled dialog that lists items in a RecyclerView backed by JsonItemsAdapter, and passes
 * the adapter's items to the SelectionListener when CONFIRMAR is pressed. The caller must set
 * items, title, context and selectionListener on the public fields before the fragment creates its
 * dialog. Here context is only used to read the display size.
 */
package dialogs;

import adaptadores.JsonItemsAdapter;
import adaptadores.StringViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;

public final class CheckListDialog extends DialogFragment {
    /**
     * Built anew in each onCreateDialog; its items list is what the confirm button reports.
     */
    public JsonItemsAdapter adapter;

    public ArrayList items;
    public RecyclerView recyclerView;
    public String title;
    public SelectionListener selectionListener;

    public Context context;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_onlychecks, null);

        this.recyclerView = dialogView.findViewById(R.id.rec_lista);
        Context ctx = this.context;
        RecyclerView rv = this.recyclerView;

        ViewGroup.LayoutParams params = rv.getLayoutParams();
        int height;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) ctx.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
            // The list height comes from the screen width, not its height: 97 percent of it, so a
            // display 1080 pixels wide gives 1080*97/100 = 1047. If the window service lookup
            // throws, the error is logged and 700 pixels is used.
            height = metrics.widthPixels * 97 / 100;
        } catch (Exception e) {
            StringViewUtils.logError(e, new StringBuilder("getPixelofWidth: "), "HelperApp");
            height = 700;
        }
        params.height = height;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        adapter = new JsonItemsAdapter(items);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AppTheme));

        builder.setTitle(title);
        builder.setView(dialogView);

        // The empty handler only makes the positive button exist; its listener is replaced after
        // show().
        builder.setPositiveButton("CONFIRMAR", (d, w) -> { });
        builder.setNegativeButton("SALIR", new CancelClickListener());
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ColoredButtonShowListener(dialog));

        // Showing the dialog here creates its buttons, so getButton(-1), the positive button,
        // returns a view below.
        dialog.show();

        Button confirmButton = dialog.getButton(-1);
        // Replacing the button's own click listener bypasses AlertDialog's automatic dismissal, so
        // this handler reports the list and then dismisses the dialog itself.
        confirmButton.setOnClickListener(v -> {
            selectionListener.onSelectionConfirmed(adapter.items);
            dialog.dismiss();
        });

        return dialog;
    }

    public interface SelectionListener {
        void onSelectionConfirmed(ArrayList selectedItems);
    }
}
