/*
 * Shows a searchable, checkable list of strings in an AlertDialog and reports the checked ones
 * through StringSelectionListener. The caller sets context, items, selectedItems, category,
 * message, selectAllChecked and listener before the dialog is created. Search edits the adapter's
 * own list in place with per-item notifications rather than replacing the adapter. The select-all
 * checkbox instead rebuilds the selection and installs a new adapter over all items. OK confirms
 * only when at least one item is checked, and QUITAR FILTRO reports onFilterCleared.
 */
package dialogs;

import adaptadores.CheckableListAdapter;
import adaptadores.StringViewUtils;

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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;
import java.util.List;

public final class StringListDialog extends DialogFragment implements SearchView.OnQueryTextListener {
    public Context context;
    public RecyclerView recyclerView;
    public CheckableListAdapter adapter;

    // UI Components
    public String message;
    public String category;
    public CheckBox selectAllCheck;

    // Data Collections
    public List<String> items;
    /**
     * The select-all checkbox replaces this list rather than changing it: with a copy of items or
     * a new empty list.
     */
    public List<String> selectedItems;
    public boolean selectAllChecked;

    // Callbacks
    public StringSelectionListener listener;

    // Search Callbacks
    @Override
    public final boolean onQueryTextChange(String query) {
        // Always filters the full items list, so the result does not depend on previous queries.
        List<String> allItems = this.items;
        String lowerCaseQuery = query.toLowerCase();
        // When the Busqueda switch is true, only items equal to the query ignoring case are kept;
        // otherwise any item that contains it. Example with query "rojo": "Rojo" is kept in both
        // modes, "Rojo claro" only when the switch is false. An empty query with the switch off
        // keeps every item.
        boolean isSimpleMode = context
                .getSharedPreferences("Busqueda", Context.MODE_PRIVATE)
                .getBoolean("switch", false);

        ArrayList<String> filteredItems = new ArrayList<>();
        for (String currentItem : allItems) {
            if (isSimpleMode) {
                if (currentItem.toLowerCase().equals(lowerCaseQuery)) {
                    filteredItems.add(currentItem);
                }
            } else {
                if (currentItem.toLowerCase().contains(lowerCaseQuery)) {
                    filteredItems.add(currentItem);
                }
            }
        }

        CheckableListAdapter localAdapter = this.adapter;
        ArrayList<String> adapterItems = localAdapter.items;

        // Three passes turn the adapter list into filteredItems, notifying each change. This first
        // pass runs from the end so that removing index i does not shift indices still to be
        // visited. Example: adapter [a, b, c] with filtered [c, a] removes b at 1, leaving [a, c].
        int i = adapterItems.size();
        while (--i >= 0) {
            String itemInAdapter = adapterItems.get(i);
            if (!filteredItems.contains(itemInAdapter)) {
                String removedItem = adapterItems.remove(i);
                localAdapter.notifyItemRemoved(i);
            }
        }

        // The second pass inserts each missing filtered item at its target index; in the example
        // nothing is missing.
        i = 0;
        int filteredSize = filteredItems.size();
        while (i < filteredSize) {
            String currentFilteredItem = filteredItems.get(i);
            if (!adapterItems.contains(currentFilteredItem)) {
                adapterItems.add(i, currentFilteredItem);
                localAdapter.notifyItemInserted(i);
            }
            ++i;
        }

        // The third pass moves items into filtered order, working from the end: in the example "a"
        // is at 0 but belongs at 1, so it moves, giving [c, a] and notifyItemMoved(0, 1). Matching
        // uses equals, so equal strings count as the same row.
        i = filteredItems.size();
        while (--i >= 0) {
            String targetItem = filteredItems.get(i);
            int currentIndex = adapterItems.indexOf(targetItem);
            if (currentIndex >= 0 && currentIndex != i) {
                String movedItem = adapterItems.remove(currentIndex);
                adapterItems.add(i, movedItem);
                localAdapter.notifyItemMoved(currentIndex, i);
            }
        }

        RecyclerView rv = this.recyclerView;
        // Returns to the top after every change to the list.
        rv.scrollToPosition(0);
        return true;
    }
    @Override
    public final boolean onQueryTextSubmit(String query) {
        // False leaves submit to the SearchView's default handling; filtering already happens on
        // each text change.
        return false;
    }

    // DialogFragment Lifecycle
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_simplelist, null);

        recyclerView = dialogView.findViewById(R.id.rec_lista);
        CardView toggleContainer = dialogView.findViewById(R.id.todolista_check);
        TextView toggleText = toggleContainer.findViewById(R.id.tvName);

        toggleText.setText("Marcar Todos/Desmarcar Todos");
        selectAllCheck = toggleContainer.findViewById(R.id.chkSelected);

        TextView categoryHeader = dialogView.findViewById(R.id.categoria);
        SearchView searchView = dialogView.findViewById(R.id.search_lista);

        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        Context ctx = this.context;
        RecyclerView rv = recyclerView;

        ViewGroup.LayoutParams params = rv.getLayoutParams();
        int height;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) ctx.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
            // 97 percent of the screen width, for example 1080 gives 1047 pixels; if the lookup
            // throws, 700 pixels is used.
            height = metrics.widthPixels * 97 / 100;
        } catch (Exception e) {
            StringViewUtils.logError(e, new StringBuilder("getPixelofWidth: "), "HelperApp");
            height = 700;
        }
        params.height = height;

        categoryHeader.setText(category);
        selectAllCheck.setChecked(selectAllChecked);

        selectAllCheck.setOnClickListener(v -> {
            // Read inside the click handler, so this is the checkbox's new state.
            selectAllChecked = selectAllCheck.isChecked();

            if (selectAllChecked) {
                selectedItems = new ArrayList<>(items);
            } else {
                selectedItems = new ArrayList<>();
            }

            List<String> items = this.items;
            List<String> selectedItems = this.selectedItems;

            // Rather than updating the old adapter, a new one is built from items and the new
            // selectedItems. The list then gets a fresh layout manager and scrolls to the top.
            CheckableListAdapter newAdapter = new CheckableListAdapter(this, items, selectedItems);
            adapter = newAdapter;
            rv.removeAllViews();
            rv.setAdapter(newAdapter);

            getActivity();
            final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(rv.getContext());
            rv.setLayoutManager(layoutManager);
            adapter.notifyDataSetChanged();
            rv.scrollToPosition(0);
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        adapter = new CheckableListAdapter(this, items, selectedItems);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppTheme));
        builder.setTitle(message);
        builder.setView(dialogView);
        builder.setPositiveButton("OK", new OkClickListener());
        builder.setNegativeButton("SALIR", new DismissClickListener());
        // This button keeps AlertDialog's automatic dismissal, so the dialog closes after
        // onFilterCleared runs.
        builder.setNeutralButton("QUITAR FILTRO", (dialog, which) -> listener.onFilterCleared());

        AlertDialog dialog2 = builder.create();
        dialog2.setOnShowListener(new RedButtonShowListener(dialog2));

        // Showing here creates the buttons, so getButton(-1), the positive OK button, returns a
        // view.
        dialog2.show();

        Button b1 = dialog2.getButton(-1);
        // Setting the OK button's listener after show stops automatic dismissal, so with nothing
        // checked the dialog stays open and shows a toast. adapter.checked is passed as both list
        // arguments, together with the select-all flag.
        b1.setOnClickListener(v -> {
            if (adapter.checked.size() > 0) {
                listener.onItemsConfirmed(adapter.checked, adapter.checked, selectAllChecked);
                dialog2.dismiss();
            } else {
                Toast.makeText(context, "Debe seleccionar al menos un item.", Toast.LENGTH_LONG).show();
            }
        });

        return dialog2;
    }

    // Interfaces
    public interface StringSelectionListener {
        void onItemsConfirmed(List<String> all, List<String> checked, boolean selectAll);
        void onFilterCleared();
    }
}
