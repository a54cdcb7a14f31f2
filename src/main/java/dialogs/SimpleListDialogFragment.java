/*
 * Shows a searchable single-choice list in a themed dialog and reports the chosen position to a
 * SimpleListCallback when Continuar is pressed. The caller sets context, items, listener, filter,
 * category and message directly before the dialog is shown. onCreateDialog takes the first rows
 * from listener.getItems2(), while each search filters the items field and hands the result to the
 * adapter's syncItems.
 */
package dialogs;

import adaptadores.OptionAdapter;

import adaptadores.StringViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;
import java.util.List;

public final class SimpleListDialogFragment extends DialogFragment implements SearchView.OnQueryTextListener {

    public RecyclerView recyclerView;
    public List<String> items;
    public Context context;

    /**
     * Passed unchanged to OptionAdapter.
     */
    public String filter;
    /**
     * Text of the category label above the list; message is used as the dialog title.
     */
    public String category;
    public String message;

    public SimpleListCallback listener;

    public interface SimpleListCallback {
        ArrayList<String> getItems2();
        void onSelectionChanged(int option);
    }

    public OptionAdapter adapter;

    @Override
    public boolean onQueryTextChange(String newText) {
        List<String> filtrarLista = items;
        String textoMinus = newText.toLowerCase();
        // With the "switch" flag in the "Busqueda" preferences, only entries that start with the
        // text match, case-insensitively; otherwise any entry that contains it matches, so an
        // empty query keeps every entry.
        SharedPreferences prefs = context.getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
        boolean switchBusqueda = prefs.getBoolean("switch", false);
        ArrayList<String> listaFiltrada = new ArrayList<>();
        for (String s : filtrarLista) {
            if (switchBusqueda){
                if (s.toLowerCase().startsWith(textoMinus)) {
                    listaFiltrada.add(s);
                }
            }else{
                if (s.toLowerCase().contains(textoMinus)) {
                    listaFiltrada.add(s);
                }
            }
        }
        adapter.syncItems(listaFiltrada);
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent =
                getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.layout_simplelist2, null);

        View card_1 = dialogContent.findViewById(R.id.rel_checkall);
        card_1.setVisibility(View.GONE);

        recyclerView = dialogContent.findViewById(R.id.rec_lista);
        TextView categoria = dialogContent.findViewById(R.id.categoria);
        SearchView search = dialogContent.findViewById(R.id.search_lista);

        if (search != null) {
            search.setOnQueryTextListener(this);
        }

        Context context = this.context;
        ViewGroup.LayoutParams params=recyclerView.getLayoutParams();
        int altura;
        // 69% of the screen width, 500 px when it cannot be measured
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
            // For example, a screen 1080 pixels wide gives 1080 * 69 / 100 = 745 px as the list
            // height.
            altura = metrics.widthPixels * 69 / 100;
        } catch (Exception e) {
            StringViewUtils.logError(e, new StringBuilder("getPixelofWidth: "), "HelperApp");
            altura = 500;
        }
        params.height = altura;

        String titulo_dialog = category;
        categoria.setText(titulo_dialog);

        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, 1, false);

        // listener must be set before the dialog is created, because its getItems2() supplies the
        // first rows.
        adapter = new OptionAdapter(context, filter, listener.getItems2());

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        Activity activity = getActivity();

        // Wrapping the activity in AppTheme styles the dialog from that theme rather than from the
        // activity's own theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.AppTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(message);
        builder.setView(dialogContent);

        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reports whatever selectedPosition the adapter holds at that moment; the builder
                // dismisses the dialog after this button is pressed.
                listener.onSelectionChanged(adapter.selectedPosition);
            }
        });

        builder.setNegativeButton("Cancelar", new DismissClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

}
