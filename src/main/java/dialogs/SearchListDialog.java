/*
 * A dialog that shows the strings from ListProvider.getItems() in a RecyclerView and filters them
 * on each keystroke. The filter runs over allItems, either by prefix or by substring, depending on
 * the boolean "switch" in the "Busqueda" preferences. Before showing, the caller must set context,
 * listener and allItems; title, message and selected fill the dialog. The "Continuar" button is
 * handed to DialogClickDispatcher with 4 and this dialog.
 */
package dialogs;

import adaptadores.OptionAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.DialogClickDispatcher;
import com.gartevik.glisergo.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class SearchListDialog extends DialogFragment implements SearchView.OnQueryTextListener {

    public RecyclerView recyclerView;
    /**
     * The filter's source list, separate from the list given to the adapter, so the caller fills
     * both.
     */
    public List<String> allItems;
    public ListProvider listener;
    public String title;
    public String selected;
    public String message;
    public Context context;
    public OptionAdapter adapter;

    public interface ListProvider {
        ArrayList<String> getItems();

        void onItemSelected(int position);
    }

    /**
     * Matching is case-insensitive, and an empty query matches every item in both modes. For
     * example, with "Lima" and "Callao" and the query "la", substring mode keeps "Callao" and
     * prefix mode keeps nothing.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        List<String> allItems = this.allItems;

        newText = newText.toLowerCase();

        // The mode is read on every keystroke, so a changed preference applies to the next
        // character typed.
        SharedPreferences prefs = this.context.getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
        boolean prefijo = prefs.getBoolean("switch", false);

        ArrayList<String> coincidentes = new ArrayList<>();
        for (String e : allItems) {
            if (prefijo) {
                if (e.toLowerCase().startsWith(newText)) {
                    coincidentes.add(e);
                }
            } else {
                if (e.toLowerCase().contains(newText)) {
                    coincidentes.add(e);
                }
            }
        }
        adapter.syncItems(coincidentes);
        // Jumps back to the top so the first match is visible after the list shrinks.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling; results already
        // update in onQueryTextChange.
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        View inflate = activity.getLayoutInflater().inflate(R.layout.layout_simplelist2, null);
        // The select-all row of the shared layout is not used in this single-choice list.
        inflate.findViewById(R.id.rel_checkall).setVisibility(View.GONE);

        this.recyclerView = inflate.findViewById(R.id.rec_lista);
        TextView textView = inflate.findViewById(R.id.categoria);
        SearchView searchView = inflate.findViewById(R.id.search_lista);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            SearchView.SearchAutoComplete autoCompleteTextView = searchView.findViewById(R.id.search_src_text);
            try {
                // Sets the cursor drawable through TextView's private field by reflection; any
                // failure is ignored and the default cursor stays.
                Field mCursorDrawable = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawable.setAccessible(true);
                mCursorDrawable.set(autoCompleteTextView, R.drawable.cursor2);

            } catch (Exception e) {
            }
        }

        // Alto de la lista: 69% del ancho de la pantalla, 500 px si no se puede medir
        ViewGroup.LayoutParams layoutParams = this.recyclerView.getLayoutParams();
        int height;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // For example, a screen 1080 px wide gives 1080 * 69 / 100 = 745 px.
            height = metrics.widthPixels * 69 / 100;
        } catch (Exception e) {
            Log.e("HelperApp", "getPixelofWidth: " + e.getMessage());
            height = 500;
        }
        layoutParams.height = height;

        textView.setText(this.message);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(this.context, 1, false);

        // The adapter starts with the full list from the provider; selected is passed so it can
        // mark the current choice.
        this.adapter = new OptionAdapter(this.context, this.selected, this.listener.getItems());
        this.recyclerView.setAdapter(this.adapter);
        // Fixed size is declared because the list's height was set explicitly above.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(linearlayoutmanager);

        Context themedContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(themedContext);
        
        builder.setTitle((CharSequence) this.title)
                .setView(inflate)
                .setPositiveButton("Continuar", new DialogClickDispatcher(4, this));
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        
        return dialog;
    }
}
