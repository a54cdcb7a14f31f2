/*
 * Shows a searchable, checkable list of ClienteModel clients in an AlertDialog and narrows the
 * list as the search text changes. The caller fills context, clients, selectedClients, category,
 * message and selectAllChecked before the fragment is shown. If clients is still null when the
 * fragment is created, the fragment dismisses itself. onCreateDialog builds the adapter over
 * clients and selectedClients. onQueryTextChange only reads clients and hands the adapter a new
 * list of matches. Button and checkbox handling goes to listener objects that receive this
 * fragment.
 */
package dialogs;

import adaptadores.ClienteBindingAdapter;
import adaptadores.DialogActionListener;
import adaptadores.DialogActionListener2;
import adaptadores.DialogButtonClickListener;
import adaptadores.MultiClickListener;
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

import modelos.ClienteModel;

public final class ClientSearchDialog extends DialogFragment implements SearchView.OnQueryTextListener {
    public static final int DEFAULT_FLAG = 0;
    public RecyclerView clientList;
    public Context context;
    public ClienteBindingAdapter adapter;

    // UI Components
    public String message;
    public String category;
    public CheckBox selectAllCheck;
    public int searchMode;

    // Data Collections
    public List<ClienteModel> clients;
    public ArrayList selectedClients;
    public boolean selectAllChecked;

    // Callbacks
    @Override
    public final boolean onQueryTextChange(String query) {
        // Runs on every keystroke and filters the full clients list from scratch, so earlier
        // queries have no effect on the result.
        List<ClienteModel> clientesOriginales = this.clients;

        // The query and every field are lowercased the same way, which makes matching
        // case-insensitive.
        String consulta = query.toLowerCase();
        // The switch flag of the Busqueda preferences (false when absent) chooses the mode. It is
        // read on each call, so a change takes effect on the next keystroke.
        boolean buscarAvanzado = context
                .getSharedPreferences("Busqueda", Context.MODE_PRIVATE)
                .getBoolean("switch", false);

        ArrayList<ClienteModel> clientesEnviados = new ArrayList<>();


        // Lógica de filtrado
        if (buscarAvanzado) {
            // Búsqueda avanzada: prefijo en nombre y dirección, coincidencia exacta en identificadores
            for (ClienteModel cliente : clientesOriginales) {
                // Example with query "mar": in this mode a name "Mar Azul" matches but "Palmar"
                // does not, and an identifier must equal "mar" in full. An empty query matches
                // every client in both modes, since every string starts with and contains "". All
                // four fields must be non-null, or toLowerCase throws.
                if (cliente.getName().toLowerCase().startsWith(consulta) ||
                        cliente.getAddress().toLowerCase().startsWith(consulta) ||
                        cliente.getIdentificador().toLowerCase().equals(consulta) ||
                        cliente.getIdweb().toLowerCase().equals(consulta)) {
                    clientesEnviados.add(cliente);
                }
            }
        } else {
            // Búsqueda simple: contiene la consulta en varios campos
            for (ClienteModel cliente : clientesOriginales) {
                // A substring in any of the four fields matches, identifiers included, so "Palmar"
                // and a partial id both pass.
                if (cliente.getName().toLowerCase().contains(consulta) ||
                        cliente.getAddress().toLowerCase().contains(consulta) ||
                        cliente.getIdentificador().toLowerCase().contains(consulta) ||
                        cliente.getIdweb().toLowerCase().contains(consulta)) {
                    clientesEnviados.add(cliente);
                }
            }
        }

        // Actualizar adaptador y UI
        adapter.updateItems(clientesEnviados);
        clientList.scrollToPosition(0); // Desplazarse al inicio después de cualquier actualización de datos

        // True tells the SearchView that the change was handled.
        return true;
    }
    @Override
    public final boolean onQueryTextSubmit(String query) {
        // False leaves submit to the SearchView's default handling; filtering already happened on
        // each text change.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (rotation, restore) without its fields set: there is nothing to list.
        if (clients == null) {
            // Turning off showsDialog before dismissing keeps the fragment from calling
            // onCreateDialog, which builds its adapter from clients.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_simplelist2, null);

        clientList = dialogView.findViewById(R.id.rec_lista);
        CardView toggleContainer = dialogView.findViewById(R.id.todolista_check);

        TextView toggleText = toggleContainer.findViewById(R.id.tvName);
        toggleText.setText("Marcar Todos/Desmarcar Todos");
        selectAllCheck = toggleContainer.findViewById(R.id.chkSelected);

        TextView categoryHeader = dialogView.findViewById(R.id.categoria);
        SearchView searchView = dialogView.findViewById(R.id.search_lista);

        // If the layout has no search field, filtering is never triggered.
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        Context context2 = context;
        ViewGroup.LayoutParams params = clientList.getLayoutParams();
        int height;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context2.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
            // Same sizing rule as the other list dialogs: 97 percent of the screen width, or 700
            // pixels if the lookup throws.
            height = metrics.widthPixels * 97 / 100;
        } catch (Exception e) {
            StringViewUtils.logError(e, new StringBuilder("getPixelofWidth: "), "HelperApp");
            height = 700;
        }
        params.height = height;

        categoryHeader.setText(category);
        // Shows the caller-supplied selectAllChecked; clicks on the checkbox go to a listener that
        // receives this fragment.
        selectAllCheck.setChecked(selectAllChecked);

        selectAllCheck.setOnClickListener(new MultiClickListener(11, this));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(clientList.getContext());
        // The adapter gets this fragment, the full clients list and the shared selectedClients
        // list.
        adapter = new ClienteBindingAdapter(this, clients, selectedClients);

        clientList.setAdapter(adapter);
        clientList.setHasFixedSize(true);
        clientList.setLayoutManager(layoutManager);

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AppTheme));
        builder.setTitle(message);
        builder.setView(dialogView);
        builder.setPositiveButton("OK", new DialogActionListener2(11));
        builder.setNegativeButton("SALIR", new DialogActionListener(21));
        // Button 1
        builder.setNeutralButton("QUITAR FILTRO", new DialogClickDispatcher(6, this));
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogColorListener(dialog, 1));
        // Showing here creates the buttons, so getButton(-1), the positive OK button, exists for
        // the listener swap below.
        dialog.show();

        Button b1 = dialog.getButton(-1);
        // Setting the OK button's click listener after show replaces the builder-set
        // DialogActionListener2 and AlertDialog's automatic dismissal. The new listener is given
        // the dialog so it can close it.
        b1.setOnClickListener(new DialogButtonClickListener( 8, this, dialog));

        return dialog;
    }
}
