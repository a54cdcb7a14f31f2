/*
 * Two-level checkbox filter: the user ticks items of a first category (rubros), and the second
 * list (subrubros) is rebuilt to show only the children mapped to those picks. A search box
 * narrows both lists. initialize() must be called before showing, because onCreate dismisses an
 * instance that has no data. The integer mode picks the host Activity: OK passes the adapters'
 * selections and both all-checked flags to that host, and QUITAR FILTRO calls its reset method.
 * Selections live in the adapters, which the select-all checkboxes and refreshSubrubros replace
 * wholesale.
 */
package dialogs;

import adaptadores.CheckableListAdapter2;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ClienteGeneracionReciboActivity;
import com.gartevik.glisergo.ClienteLista;
import com.gartevik.glisergo.ComprobantesPreviews;
import com.gartevik.glisergo.EclientesCuentaCorriente;
import com.gartevik.glisergo.PendientesActivity;
import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.Proveedores;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro;
import com.gartevik.glisergo.Wizard_order_2_pro_p1;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro_p1;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class FilterDialog extends DialogFragment implements SearchView.OnQueryTextListener {

    /**
     * QUITAR FILTRO handles modes 0–6 and 8–11, and OK handles only 3, 4, 5, 10 and 11; any other
     * mode skips the host call.
     */
    public int mode;

    public String title, category1Label, category2Label;

    public Context context;

    /**
     * Raw lists whose items are matched by toString(); allRubros and allSubrubros are the full
     * sets that search and select-all start from.
     */
    public ArrayList allRubros, allSubrubros, selectedRubros, selectedSubrubros;

    /**
     * Maps each rubro to its subrubros; refreshSubrubros and the search use it to limit the second
     * list to children of the selected rubros.
     */
    public LinkedHashMap<String, ArrayList<String>> subrubrosByRubro;

    /**
     * Track the two select-all checkboxes and are handed to the host on OK.
     */
    public boolean allRubrosChecked, allSubrubrosChecked;

    public CheckableListAdapter2 rubrosAdapter, subrubrosAdapter;

    public RecyclerView rubrosList, subrubrosList;

    public CheckBox rubrosCheck, subrubrosCheck;

    public void initialize(int mode, String tit, String cat1, String cat2, Context context, ArrayList allRubros, ArrayList allSubrubros, LinkedHashMap subrubrosByRubro, List selectedRubros, List selectedSubrubros, boolean allRubrosChecked, boolean allSubrubrosChecked) {
        // The lists are copied so the dialog's edits don't change the caller's lists; the map is
        // kept by reference.
        this.allRubros = new ArrayList(allRubros);
        this.allSubrubros = new ArrayList(allSubrubros);
        this.context = context;
        this.subrubrosByRubro = subrubrosByRubro;
        this.selectedRubros = new ArrayList(selectedRubros);
        this.selectedSubrubros = new ArrayList(selectedSubrubros);
        this.allRubrosChecked = allRubrosChecked;
        this.allSubrubrosChecked = allSubrubrosChecked;
        this.mode = mode;
        this.title = tit;
        this.category1Label = cat1;
        this.category2Label = cat2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (rotation, restore) without initialize(): there is nothing to list.
        if (allRubros == null) {
            // Stops a dialog from being built from null lists before dismiss() removes the
            // fragment.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity activity = getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.layout_rubrosysubrubros, null);

        rubrosList = view.findViewById(R.id.rec_rubros);
        subrubrosList = view.findViewById(R.id.rec_subrubros);

        CardView allRubrosContainer = view.findViewById(R.id.todorubros_check);
        CardView allSubrubrosContainer = view.findViewById(R.id.todosubrubros_check);

        // Both select-all rows use the same layout, so each row's text and checkbox are looked up
        // inside its own CardView.
        TextView tvText = allRubrosContainer.findViewById(R.id.tvName);
        tvText.setText("Marcar Todos/Desmarcar Todos");

        tvText = allSubrubrosContainer.findViewById(R.id.tvName);
        tvText.setText("Marcar Todos/Desmarcar Todos");

        rubrosCheck = allRubrosContainer.findViewById(R.id.chkSelected);
        subrubrosCheck = allSubrubrosContainer.findViewById(R.id.chkSelected);

        TextView c1Label = view.findViewById(R.id.categoria1);
        TextView c2Label = view.findViewById(R.id.categoria2);

        SearchView searchView = view.findViewById(R.id.search_rubros);
        // The layout may lack a search view, and the dialog still works without one.
        if (searchView != null) searchView.setOnQueryTextListener(this);

        HelperApp app = new HelperApp<>(context);
        // Both lists get the same fixed height computed by HelperApp.
        rubrosList.getLayoutParams().height = app.getListHeight();
        subrubrosList.getLayoutParams().height = app.getListHeight();

        c1Label.setText(this.category1Label);
        c2Label.setText(this.category2Label);

        rubrosCheck.setChecked(this.allRubrosChecked);
        subrubrosCheck.setChecked(this.allSubrubrosChecked);

        rubrosCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The assignment stores the checkbox state in allRubrosChecked and tests it in one
                // step: checking it selects every rubro but clears the subrubro picks, and
                // unchecking it clears both.
                if (allRubrosChecked = rubrosCheck.isChecked()) {
                    selectedRubros = new ArrayList(allRubros);
                    selectedSubrubros = new ArrayList<>();
                } else {
                    selectedRubros = new ArrayList<>();
                    selectedSubrubros = new ArrayList<>();
                }

                // A new adapter over the full rubro list replaces the old one, dropping any search
                // filter, and the list scrolls back to the top.
                rubrosAdapter = new CheckableListAdapter2(FilterDialog.this, allRubros, true, selectedRubros);
                rubrosList.removeAllViews();
                rubrosList.setAdapter(rubrosAdapter);

                RecyclerView.LayoutManager rubrosLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                rubrosList.setLayoutManager(rubrosLayout);

                rubrosAdapter.notifyDataSetChanged();
                rubrosList.scrollToPosition(0);

                // Rebuilds the second list for the new rubro selection, which holds either every
                // rubro or none.
                refreshSubrubros(selectedRubros, selectedSubrubros);
            }
        });

        subrubrosCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern: all of allSubrubros or none become selected, even subrubros not
                // shown under the current rubros.
                if (allSubrubrosChecked = subrubrosCheck.isChecked()) {
                    selectedSubrubros = new ArrayList(allSubrubros);
                } else {
                    selectedSubrubros = new ArrayList<>();
                }
                refreshSubrubros(selectedRubros, selectedSubrubros);
            }
        });

        // define layout manager
        RecyclerView.LayoutManager rubrosLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // define layout manager
        RecyclerView.LayoutManager subrubrosLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // define adapter
        rubrosAdapter = new CheckableListAdapter2(FilterDialog.this, allRubros, true, selectedRubros);
        // refreshSubrubros below replaces this adapter right away with one that lists only
        // children of the selected rubros.
        subrubrosAdapter = new CheckableListAdapter2(FilterDialog.this, allSubrubros, false, selectedSubrubros);

        // set adapter
        rubrosList.setAdapter(rubrosAdapter);
        rubrosList.setHasFixedSize(true);
        rubrosList.setLayoutManager(rubrosLayout);

        // set adapter
        subrubrosList.setAdapter(subrubrosAdapter);
        subrubrosList.setHasFixedSize(true);
        subrubrosList.setLayoutManager(subrubrosLayout);

        refreshSubrubros(selectedRubros, selectedSubrubros);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));

        builder.setTitle(title);
        builder.setView(view);

        // The handler registered here is replaced by a custom click listener after show(), further
        // down.
        builder.setPositiveButton("OK", new OkClickListener());

        builder.setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Integer.valueOf makes this remove(Object), which deletes the filter id 4 from
                // activeFilters rather than the element at index 4.
                if (mode == 10) ((PendientesActivity) getActivity()).activeFilters.remove(Integer.valueOf(4));
            }
        });

        builder.setNeutralButton("QUITAR FILTRO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Each mode calls its own host's reset; a mode with no case does nothing. Each
                // cast assumes the Activity type that belongs to its mode and throws
                // ClassCastException otherwise.
                switch (mode) {
                    case 0:
                        ((Wizard_order_2_pro) getActivity()).resetFilters(4);
                        break;
                    case 1:
                        ((ClienteLista) getActivity()).onFilterCleared();
                        break;
                    case 2:
                        ((Wizard_presupuesto_2_pro) getActivity()).resetFilters(4);
                        break;
                    case 3:
                        ((Proveedores) getActivity()).clearFilters();
                        break;
                    case 4:
                        ((ClienteGeneracionReciboActivity) getActivity()).limpiarFiltros();
                        break;
                    case 5:
                        ((EclientesCuentaCorriente) getActivity()).resetFilters();
                        break;
                    case 6:
                        ((Productos) getActivity()).clearFilters(false);
                        break;
                    case 8:
                        ((Wizard_order_2_pro_p1) getActivity()).resetFilters(4);
                        break;
                    case 9:
                        ((Wizard_presupuesto_2_pro_p1) getActivity()).resetFilters(4);
                        break;
                    case 10:
                        ((PendientesActivity) getActivity()).clearFilters();
                        break;
                    case 11:
                        ((ComprobantesPreviews) getActivity()).resetFilters();
                        break;
                    default:
                        break;
                }
            }
        });

        final AlertDialog dialog = builder.create();
        // Turns the neutral QUITAR FILTRO button red once the dialog is shown.
        dialog.setOnShowListener(new ButtonColorListener(dialog));

        dialog.show();

        // Buttons exist only after show(). Replacing the positive button's listener here bypasses
        // AlertDialog's automatic dismiss, so the dialog closes only through dismiss() below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the rubro selection is required; the subrubro selection may be empty. With
                // nothing ticked, a toast appears and the dialog stays open.
                if (rubrosAdapter.selectedItems.size() > 0) {
                    switch (mode) {
                        case 3:
                            ((Proveedores) getActivity()).applyFilters(rubrosAdapter.selectedItems, subrubrosAdapter.selectedItems, allRubrosChecked, allSubrubrosChecked);
                            break;
                        case 4:
                            ((ClienteGeneracionReciboActivity) getActivity()).filtrarEmpresasComprobantes(rubrosAdapter.selectedItems, subrubrosAdapter.selectedItems, allRubrosChecked, allSubrubrosChecked);
                            break;
                        case 5:
                            ((EclientesCuentaCorriente) getActivity()).applyEmpresaFilter(rubrosAdapter.selectedItems, subrubrosAdapter.selectedItems, allRubrosChecked, allSubrubrosChecked);
                            break;
                        case 10:
                            ((PendientesActivity) getActivity()).applyComprobantesFilter(rubrosAdapter.selectedItems, subrubrosAdapter.selectedItems, allRubrosChecked, allSubrubrosChecked);
                            break;
                        case 11: {
                            // Mode 11 sets ComprobantesPreviews' fields directly instead of
                            // calling a single method on it.
                            ComprobantesPreviews comprobantes = (ComprobantesPreviews) getActivity();
                            List<String> rubros = rubrosAdapter.selectedItems;
                            List<String> subrubros = subrubrosAdapter.selectedItems;
                            boolean rubrosChecked = allRubrosChecked;
                            boolean subrubrosChecked = allSubrubrosChecked;
                            // The "1" filter marker is added only once, so pressing OK repeatedly
                            // does not duplicate it.
                            if (!comprobantes.filtrosActivos.contains("1")) {
                                comprobantes.filtrosActivos.add("1");
                            }
                            comprobantes.filterEmpresaButton.setColorNormal(comprobantes.getResources()
                                    .getColor(R.color.colorPrimary));
                            // guarda la seleccion anterior antes de aplicar la nueva
                            comprobantes.empresasRespaldo.clear();
                            comprobantes.comprobantesRespaldo.clear();
                            // The previous selections go into fresh backup lists. The new
                            // selections are the adapters' own lists, assigned without copying.
                            comprobantes.empresasRespaldo = new ArrayList<>(comprobantes.empresasSeleccionadas);
                            comprobantes.comprobantesRespaldo = new ArrayList<>(comprobantes.comprobantesSeleccionados);
                            comprobantes.empresasSeleccionadas = rubros;
                            comprobantes.comprobantesSeleccionados = subrubros;
                            // The two all-checked flags are stored as the exclusion flags.
                            comprobantes.empresaExcluida = rubrosChecked;
                            comprobantes.comprobanteExcluido = subrubrosChecked;
                            // Marks the empresa filter button as active with the primary color and
                            // the other filter buttons as inactive with the accent color.
                            comprobantes.filterEmpresaButton.setColorNormalResId(R.color.colorPrimary);
                            comprobantes.filterVendedorButton.setColorNormalResId(R.color.colorAccent);
                            comprobantes.filterClienteButton.setColorNormalResId(R.color.colorAccent);
                            comprobantes.filterEstadoButton.setColorNormalResId(R.color.colorAccent);
                            comprobantes.sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                            comprobantes.sortFechaButton.setImageResource(R.mipmap.sort_alphabetic);
                            // Applying an empresa filter resets both sorts to not ascending and both
                            // sort icons to alphabetical.
                            comprobantes.comprobanteSortAsc = false;
                            comprobantes.fechaSortAsc = false;
                            // Reloads on the thread-pool executor with argument 1;
                            // ComprobantesLoader is an inner class, so it is created through the
                            // Activity instance.
                            comprobantes.new ComprobantesLoader()
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            break;
                        }
                        default:
                            break;
                    }

                    dialog.dismiss();

                } else {
                    Toast.makeText(context, "Debe seleccionar al menos un item de la primera categoría", Toast.LENGTH_LONG).show();
                }
            }
        });

        return dialog;
    }

    /**
     * Collects the subrubros mapped to the given rubros, sorts them in natural order (so the
     * elements must be Comparable, such as Strings) and builds a new adapter carrying the given
     * subrubro selection.
     */
    public void refreshSubrubros(List<String> selectedRubros, List<String> selectedSubrubros) {
        ArrayList allSubrubrosItems = HelperApp.collectChildren(subrubrosByRubro, selectedRubros);
        Collections.sort(allSubrubrosItems);
        subrubrosAdapter = new CheckableListAdapter2(FilterDialog.this, allSubrubrosItems, false, selectedSubrubros);

        // The old rows are cleared, and a fresh layout manager is set with the new adapter.
        subrubrosList.removeAllViews();
        subrubrosList.setAdapter(subrubrosAdapter);

        final RecyclerView.LayoutManager subrubrosLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        subrubrosList.setLayoutManager(subrubrosLayout);

        subrubrosAdapter.notifyDataSetChanged();
        subrubrosList.scrollToPosition(0);
    }

    public ArrayList filterItems(String textToFilter, boolean rubros) {
        // The query is lowercased here and each item below, so both match modes ignore case.
        if (textToFilter.length() > 0) {
            textToFilter = textToFilter.toLowerCase();
        }

        ArrayList filteredItems = new ArrayList();
        ArrayList itemsToFilter;

        if (rubros) itemsToFilter = new ArrayList(allRubros);
        else itemsToFilter = new ArrayList(allSubrubros);

        // When "switch" is true in the "Busqueda" preferences, any substring matches; when it is
        // false or missing, only a prefix matches. For example, "tor" matches "Motor" only in
        // substring mode, while "mot" matches it in both.
        SharedPreferences preferences_meta = context.getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
        boolean containsSearch = preferences_meta.getBoolean("switch", false);

        // Each call starts again from the full list, so deleting characters widens the result; an
        // empty query keeps every item.
        for (Object itemFromList : itemsToFilter) {
            if (containsSearch) {
                if (itemFromList.toString().toLowerCase().contains(textToFilter)) {
                    filteredItems.add(itemFromList);
                }
            } else {//busca por coincidencia al inicio del texto
                // The length check comes first so that substring cannot throw; for example, the
                // query "motores" skips the item "Motor".
                if (textToFilter.length() <= itemFromList.toString().length() && itemFromList.toString().toLowerCase().substring(0, textToFilter.length()).equals(textToFilter)) {
                    filteredItems.add(itemFromList);
                }
            }
        }

        return filteredItems;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList filteredRubros = filterItems(newText, true);
        rubrosAdapter.updateItems(filteredRubros);
        rubrosList.scrollToPosition(0);

        // Subrubros are filtered on every change, keeping only those mapped to the selected
        // rubros (all of them while none is selected, as refreshSubrubros shows).
        ArrayList filteredSubrubros = filterItems(newText, false);
        // retainAll compares items with equals, so the subrubro names and the map's children must
        // be equal objects.
        filteredSubrubros.retainAll(HelperApp.collectChildren(subrubrosByRubro, rubrosAdapter.selectedItems));
        subrubrosAdapter.updateItems(filteredSubrubros);
        subrubrosList.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so SearchView handles submit itself; filtering already runs on each text
        // change.
        return false;
    }
}
