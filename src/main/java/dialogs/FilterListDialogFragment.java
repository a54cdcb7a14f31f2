/*
 * Lets the user tick entries of a string list in a dialog that has a search box, a check-all box
 * and OK, SALIR and QUITAR FILTRO buttons. setup() must be called before the fragment is shown,
 * because onCreate dismisses a fragment that has no items, and onCreateDialog reads context,
 * title, items, allItems and allChecked. Typing in the search box narrows the adapter's shown list
 * in place, sending a notification for each changed row. The last query is reapplied whenever the
 * dialog is built.
 */
package dialogs;

import adaptadores.DialogButtonClickListener;
import adaptadores.CheckableListAdapter3;
import adaptadores.DialogActionListener;
import adaptadores.DialogActionListener2;
import adaptadores.MultiClickListener;
import adaptadores.StringViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.DialogClickDispatcher;
import com.gartevik.glisergo.DialogColorListener;
import com.gartevik.glisergo.R;

import java.util.ArrayList;
import java.util.List;

public final class FilterListDialogFragment extends DialogFragment implements SearchView.OnQueryTextListener {

    /** Read by the dialogs' button dispatchers for their no-op codes. */
    public static int DEFAULT_VALUE;

    /** The screen that shows the dialog and receives the checked values on OK. */
    public interface Listener {
        void applyFilter(List<String> codes, boolean negated);
    }

    /**
     * Source list that every search filters; the rows currently shown live in adapter.items.
     */
    public List<String> items;
    /**
     * Used for the search preference and for the window metrics; only setup() sets it.
     */
    public Context context;
    public List<String> allItems;
    public boolean allChecked;
    public int mode;
    public String title;
    /**
     * Kept so that onCreateDialog can run the same search again on a rebuilt dialog.
     */
    public String lastQuery;

    public CheckableListAdapter3 adapter;
    public CheckBox check_all;
    public RecyclerView recyclerView;

    public FilterListDialogFragment() {}

    public void setup(int mode, String title, Context context, List<String> items, List<String> allItems, boolean allChecked) {
        this.items = items;
        this.context = context;
        this.allItems = allItems;
        this.allChecked = allChecked;
        this.mode = mode;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (rotation, restore) without setup(): there is nothing to list.
        if (items == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        lastQuery = newText;
        List<String> filtrarLista = items;
        String textoMinus = newText.toLowerCase();
        // The "switch" flag in the "Busqueda" preferences selects a whole-string, case-insensitive
        // equality match; otherwise any entry that contains the text matches, so an empty query
        // keeps every entry.
        SharedPreferences prefs = context.getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
        boolean switchBusqueda = prefs.getBoolean("switch", false);
        boolean exactMatch = switchBusqueda;
        List<String> result = new ArrayList<>();
        for (String string : filtrarLista) {
            boolean added;
            boolean bl = exactMatch;
            if (bl){
                String resultado = string.toLowerCase();
                if (resultado.equals(textoMinus)) {
                    added = result.add(string);
                }
            }else{
                if (string.toLowerCase().contains(textoMinus)) {
                    added = result.add(string);
                }
            }
        }
        CheckableListAdapter3 adapter = this.adapter;
        ArrayList old_items = adapter.items;
        // drop items that no longer match
        int i = old_items.size();
        // Walking backwards keeps the indices of rows not yet visited valid after each removal,
        // and keeps them matching the index sent to notifyItemRemoved.
        while (--i >= 0) {
            String old_item = (String) old_items.get(i);
            if (result.contains(old_item)) continue;
            boolean purged = old_items.remove(i) != null;
            adapter.notifyItemRemoved(i);
        }
        // insert newly matching items
        int j = 0;
        int size = result.size();
        // Each missing match is inserted at its position in result, and the adapter is told about
        // that single row.
        while (j < size) {
            String target = result.get(j);
            if (!old_items.contains(target)) {
                try {
                    old_items.add(j, target);
                    adapter.notifyItemInserted(j);
                }
                catch (Exception e) {}
            }
            ++j;
        }
        // move items into the filtered order
        int targetSize = result.size();
        int m = targetSize;
        // Working from the end of result, each match found at another index is taken out and put
        // back at index m, or appended when m is past the end. Example: shown [a, c] and result
        // [c, a]: m=1 finds a at 0, removes it to leave [c], appends it to give [c, a] and reports
        // a move from 0 to 1; m=0 then finds c already at 0.
        while (0 <= --m) {
            String targetItem = result.get(m);
            int expectedIndex = old_items.indexOf(targetItem);
            if (expectedIndex < 0 || expectedIndex == m) continue;
            String item = (String) old_items.remove(expectedIndex);
            int newPosition = m;
            if (m >= old_items.size()) {
                old_items.add(item);
                newPosition = old_items.size() - 1;
            } else {
                old_items.add(m, (Object) item);
            }
            adapter.notifyItemMoved(expectedIndex, newPosition);
        }
        // Shows the top of the filtered list after every keystroke.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView apply its default submit handling; filtering already
        // happens on every text change.
        return false;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent =
                getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.layout_simplelist, null);

        recyclerView = dialogContent.findViewById(R.id.rec_lista);
        CardView card_1 = dialogContent.findViewById(R.id.todolista_check);

        TextView check_txt = card_1.findViewById(R.id.tvName);
        check_txt.setText("Marcar Todos/Desmarcar Todos");

        check_all = card_1.findViewById(R.id.chkSelected);
        SearchView search = dialogContent.findViewById(R.id.search_lista);

        if (search != null) {
            search.setOnQueryTextListener(this);
        }

        Context context = this.context;
        ViewGroup.LayoutParams params=recyclerView.getLayoutParams();
        int altura;
        // 97% of the screen width, 700 px when it cannot be measured
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
            // For example, a screen 1080 pixels wide gives 1080 * 97 / 100 = 1047 px as the list
            // height, so the height follows the screen width, not the screen height.
            altura = metrics.widthPixels * 97 / 100;
        } catch (Exception e) {
            StringViewUtils.logError(e, new StringBuilder("getPixelofWidth: "), "HelperApp");
            altura = 700;
        }
        params.height = altura;

        String titulo_dialog = title;

        boolean all_checked = allChecked;
        check_all.setChecked(all_checked);
        check_all.setOnClickListener(new MultiClickListener(12, this));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());

        // Built before the saved query is reapplied below, because onQueryTextChange edits this
        // adapter's items.
        adapter = new CheckableListAdapter3(this, items, allItems);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titulo_dialog);
        builder.setView(dialogContent);

        builder.setPositiveButton("OK", new DialogActionListener2(12));
        builder.setNegativeButton("SALIR", new DialogActionListener(22));
        builder.setNeutralButton("QUITAR FILTRO", new DialogClickDispatcher(7, this));
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogColorListener(dialog, 2));
        dialog.show();
        // Done after show(), once the dialog's buttons exist. The BUTTON_POSITIVE view gets
        // DialogButtonClickListener with this fragment and the dialog.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new DialogButtonClickListener(9, this, dialog));

        // Puts lastQuery back into the search box so a rebuilt dialog shows the same filtered
        // rows; the adapter must already exist for that filtering.
        search.setQuery(lastQuery, true);
        return dialog;
    }
}
