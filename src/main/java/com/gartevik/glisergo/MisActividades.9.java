/*
 * Shows a paged list of activities with floating-button filters, and receives callbacks from many
 * dialogs and from the list adapter. Filter keys kept in activeFilters drive applyActiveFilter,
 * which zeroes the paging counters, clears the state and button colour tied to the chosen filter,
 * and then either starts LoadActividadesTask or calls resetFilters. updateFilterVisibility hides
 * or shows filter buttons based on clientFilterState. The loading-footer factory passes the
 * footer's progress layout back to the activity through loadingLayout.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import adaptadores.ActivityListAdapter;
import adaptadores.UiHelpers;
import com.github.clans.fab.FloatingActionButton;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.List;
import modelos.ClienteModel;

/**
 * Implements every dialog listener and the adapter's ItemSelectListener, so each dialog and the
 * list report their selections straight to this activity instance.
 */
public class MisActividades extends BaseActivity implements helper.ActionHandler.ActionCallbacks, SearchView.OnQueryTextListener, dialogs.FilterDialog2.FilterListener, dialogs.OrderOptionsDialog.OrderSelectionListener, dialogs.OptionsDialog.ReciboListener, dialogs.ExpenseOptionDialog.OnExpenseSelectedListener, dialogs.TareaOptionsDialogFragment.TareaOptionsListener, dialogs.MotivoNoCompraDialogFragment.MotivoNoCompraListener, dialogs.DevolucionesDialogFragment.DevolucionesListener, dialogs.ActivityApiDialog.ActivityApiSelectionListener, dialogs.OptionsDialog2.SurveyListener, dialogs.ComodatoOptionsDialog.ComodatoListener, dialogs.ClienteDialog.ClienteDialogListener, dialogs.ClienteJsonDialog.ClienteJsonDialogListener, dialogs.WanderClienteDialog.WanderClienteDialogListener, View.OnClickListener, dialogs.RemitoEntregaDialog.RemitoEntregaDialogListener, dialogs.RemisionesDialog.RemisionesDialogListener, ActivityListAdapter.ItemSelectListener, dialogs.PickingOptionsDialog.OnPickingSelectedListener, dialogs.DateFilterDialog.FilterListener {
    public ClienteModel selectedClient;
    /**
     * Builds the "loading more" footer row for the paginated list; the adapter calls it through
     * paginacion.LoadMoreAdapterFactory.
     */
    public final class LoadingFooterFactory implements paginacion.LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder createViewHolder(ViewGroup parentGroup) {
            View inflatedView = UiHelpers.inflateLayoutAttach(parentGroup, R.layout.loading_more_recyclerview, parentGroup, false);
            // Each footer created replaces the activity's loadingLayout reference, so the field
            // always points at the most recently inflated progress layout.
            loadingLayout = inflatedView.findViewById(R.id.circularprogressli);
            return new MisActividades.LoadingViewHolder(inflatedView);
        }

        /**
         * Nothing is cached here, so a reset has no state to discard.
         */
        @Override
        public final void onReset() {

        }
    }

    /**
     * Plain holder for the footer row; all footer binding happens when the view is inflated in
     * createViewHolder.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

    }
    /**
     * Static, so every instance of this activity shares the same list.
     */
    public static ArrayList sharedList;
    public LinearLayout loadingLayout;
    public ArrayList pickingList;
    public String dateFrom;
    /**
     * Selects which button filter case 1 of applyActiveFilter restores: 0 client, 1 company, 2
     * sent, 3 MercadoPago, 4 cancelled; other values do nothing.
     */
    public int activeFilterIndex;
    /**
     * Holds string keys "0" to "3", which applyActiveFilter matches to choose what to clear.
     */
    public ArrayList<String> activeFilters;
    public String dateTo;
    public boolean clearFilters;
    public String extraDateStart = "";
    public String timeTo = "";
    /**
     * Paging counters; applyActiveFilter sets all three to zero before each reload, so the next
     * load starts from the first page.
     */
    public int offset = 0;
    public boolean clientFilterEnabled;
    public int itemCount = 0;
    public int loadedCount = 0;
    public ArrayList selectedItems;
    public ArrayList pendingItems;

    /**
     * Zero means no client filter. updateFilterVisibility reads it, and applyActiveFilter checks
     * it to decide whether every filter is empty.
     */
    public int clientFilterState;
    public boolean clientFilterActive;
    public String deliveryTo;
    public boolean dateFilterActive;

    public boolean filterByCompany;
    public ArrayList clientesList;
    public ArrayList clientesWanderList;

    public Menu menu;
    public ArrayList motivosList;
    public ArrayList tempItems;
    public ArrayList group4Items;
    public ArrayList previousOperations;
    public boolean filterActividades;
    public boolean filterByOperation;
    public boolean filterByState;

    public ArrayList devolucionesList;
    public ArrayList estadoList;
    public ArrayList allItems;
    public ArrayList filteredB;

    public boolean filterEstados;
    public boolean filterOperaciones;

    public ArrayList comodatosList;
    public ArrayList recibosList;
    public boolean filterByIdentifier;
    public FloatingActionButton sortAlphabeticButton;
    public ArrayList selectedIdentifiers;
    public ArrayList cobrosList;
    public List<String> estadosOptions;
    public FloatingActionButton fabClearFilter;
    public FloatingActionButton fabFilterCancelled;
    public FloatingActionButton fabClient;
    public FloatingActionButton fabCompany;
    public FloatingActionButton fabFilterSent;
    public FloatingActionButton fabFilterMercadoPago;
    public FloatingActionButton endDateFab;
    public boolean secondaryFlag;
    public ArrayList pedidosList;
    public ArrayList comodatosFiltered;
    public int currentLayout;
    public int surveyConsultMode;
    public ActivityListAdapter adapter;
    public String searchText;
    /**
     * Set to true by applyActiveFilter whenever activeFilters is non-empty, including when the key
     * matches no case.
     */
    public boolean isPaused = false;

    @Override
    public final boolean isSelectionActive() {
        // True while the counted items do not exceed the adapter's current rows. For example,
        // itemCount 10 with 12 adapter rows gives true, and 13 with 12 rows gives false.
        return this.itemCount <= this.adapter.getItemCount();
    }

    /**
     * This only ever hides buttons in the non-zero branch. The zero branch shows only fabClient,
     * so the other buttons stay hidden until some other code shows them again.
     */
    public final void updateFilterVisibility() {
        // Si hay un filtro activo...
        if (clientFilterState != 0) {
            // --- OCULTAR OTROS BOTONES Y LABELS ---
            fabFilterCancelled.setVisibility(View.GONE);
            fabFilterCancelled.setLabelVisibility(View.GONE);
            // The cancelled and MercadoPago buttons are hidden for every non-zero state, whether
            // or not a client is selected.
            fabFilterMercadoPago.setVisibility(View.GONE);
            fabFilterMercadoPago.setLabelVisibility(View.GONE);
            // Solo si hay un cliente seleccionado, también escondemos estos
            if (selectedClient!= null) {
                fabClient.setVisibility(View.GONE);
                fabClient.setLabelVisibility(View.GONE);
                sortAlphabeticButton.setVisibility(View.GONE);
                sortAlphabeticButton.setLabelVisibility(View.GONE);
            }
            // --- ESCONDER BOTONES CONDICIONALES ---
            if (this.clientFilterState == 1) {
            // States 1 and 2 both hide the end-date button; any other non-zero state leaves it
            // unchanged.
            endDateFab.setVisibility(View.GONE);


            }
            if (this.clientFilterState == 2) {
                endDateFab.setVisibility(View.GONE);

            }

        } else {
            // Si no hay filtro activo, mostramos el botón de cliente
            if (!(currentLayout == R.layout.layout_ficha && this.surveyConsultMode == 1)) {
                // fabClient stays hidden only when the ficha layout is shown with
                // surveyConsultMode equal to 1.
                fabClient.setVisibility(View.VISIBLE);
                fabClient.setLabelVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dispatches on a key taken from activeFilters. Keys "0", "2" and "3" remove themselves from
     * the list before reloading; key "1" stays in the list. An empty list clears everything
     * through resetFilters.
     */
    public final void applyActiveFilter() {
        offset = 0;
        itemCount = 0;
        loadedCount = 0;

        if (activeFilters.size() > 0) {
            isPaused = true;
            // The key obtained here decides the whole branch, so its position in activeFilters
            // matters.
            String filterKey = (String) ListHelper.pickItem(activeFilters, 1);
            // Maps the text key to a number. For example, "2" becomes 2 and runs the date clearing
            // for fabClearFilter, while an unmatched key such as "5" leaves -1 and falls to
            // default, after the counters and isPaused have already changed.
            int filterIndex = -1;
            switch (filterKey) {
                case "0": filterIndex = 0; break;
                case "1": filterIndex = 1; break;
                case "2": filterIndex = 2; break;
                case "3": filterIndex = 3; break;

            }
            // Starts false and is recomputed only in case 1; it decides between a full reset and a
            // filtered reload.
            boolean xxxxx = false;
            switch (filterIndex) {
                case 0:// KEY = "0": se limpia la búsqueda y se recargan las actividades
                    activeFilters.remove("0");
                    refreshFilterUi();
                    searchText = "";
                    // The reload uses searchText, which is now empty, and the key "0" has already
                    // been removed so it is not applied again.
                    new LoadActividadesTask().execute(new Bitmap[0]);
                    break;
                case 1: // KEY = "1": se restaura el filtro activo indicado por activeFilterIndex
                    xxxxx = false;

                    // true si no hay filtro de cliente ni listas filtradas con elementos
                    if (clientFilterState == 0 && selectedItems.size() == 0 && motivosList.size() == 0 && allItems.size() == 0 && cobrosList.size() == 0 &&  filteredB.size() == 0 ) {
                        xxxxx= true;
                     }
                    // In each sub-case the current selection lists are copied into working lists
                    // first, so later clearing of the working copy does not touch the source.
                    switch(activeFilterIndex){
                        case 0: // filtro de "fabClient"
                            // If selectedItems is empty, this copy is replaced by a new empty list
                            // a few lines below.
                            pendingItems = new ArrayList<>(selectedItems);
                            clientesList = new ArrayList<>(pickingList);

                            // When xxxxx is true, resetFilters runs instead of
                            // LoadActividadesTask, so no reload starts from this branch.
                            if (xxxxx) {
                               resetFilters();
                               clientFilterEnabled = false;
                            }else{
                                if (selectedItems.size() == 0) {
                                    clientFilterEnabled = false;
                                    // When the client's selection is empty, the button goes back
                                    // to the accent colour and tag 0, and both client flags are
                                    // cleared before the reload. A non-empty selection keeps its
                                    // button state.
                                    fabClient.setColorNormalResId(R.color.colorAccent);
                                    fabClient.setTag(0);
                                    pendingItems = new ArrayList<>();
                                    clientFilterActive = false;
                                }
                                new LoadActividadesTask().execute(new Bitmap[0]);
                            }
                             break;
                        case 1: // filtro de "fabCompany"
                            // Works like the client case, keyed on motivosList: an empty list also
                            // clears filterByCompany and dateFilterActive.
                            clientesWanderList = new ArrayList<>(motivosList);
                            pedidosList = new ArrayList<>(comodatosFiltered);

                            if (xxxxx) {
                                resetFilters();
                                filterByCompany = false;
                            }else {
                                if (motivosList.size() == 0) {
                                    fabCompany.setColorNormalResId(R.color.colorAccent);
                                    fabCompany.setTag(0);
                                    filterByCompany = false;
                                    clientesWanderList = new ArrayList<>();
                                    dateFilterActive = false;
                                }
                                new LoadActividadesTask().execute(new Bitmap[0]);
                            }
                            break;
                            case 2: // filtro de "fabFilterSent"
                            // Both lists are copied from allItems. If allItems is empty,
                            // comodatosList is then replaced with a new empty list, while
                            // recibosList keeps its empty copy.
                            comodatosList = new ArrayList<>(allItems);
                            recibosList = new ArrayList<>(allItems);

                            if (xxxxx) {
                                resetFilters();
                                filterByState = false;
                            }else {
                                if (allItems.size() == 0) {
                                    fabFilterSent.setColorNormalResId(R.color.colorAccent);
                                    fabFilterSent.setTag(0);
                                    filterByState = false;
                                    comodatosList = new ArrayList<>();
                                    filterEstados = false;
                                }
                                new LoadActividadesTask().execute(new Bitmap[0]);
                            }
                            break;
                        case 3: // filtro de "fabFilterMercadoPago"
                            // Works like the client case, keyed on cobrosList, and clears
                            // filterByIdentifier and filterActividades when it is empty.
                            tempItems = new ArrayList<>(cobrosList);
                            selectedIdentifiers = new ArrayList<>(estadoList);

                            if (xxxxx) {
                                resetFilters();
                                filterByIdentifier = false;
                            }else {

                                if (cobrosList.size() == 0) {
                                    fabFilterMercadoPago.setColorNormalResId(R.color.colorAccent);
                                    fabFilterMercadoPago.setTag(0);
                                    filterByIdentifier = false;
                                    tempItems = new ArrayList<>();
                                    filterActividades = false;
                                }
                                new LoadActividadesTask().execute(new Bitmap[0]);
                            }
                            break;
                        case 4: // filtro de "fabFilterCancelled"
                            // Works like the client case, keyed on filteredB, and clears
                            // filterByOperation and filterOperaciones when it is empty.
                            group4Items = new ArrayList<>(filteredB);
                            devolucionesList = new ArrayList<>(previousOperations);

                            if (xxxxx) {
                                resetFilters();
                                filterByOperation = false;
                            }else {
                                if (filteredB.size() == 0) {
                                    fabFilterCancelled.setColorNormalResId(R.color.colorAccent);
                                    fabFilterCancelled.setTag(0);
                                    filterByOperation = false;
                                    group4Items = new ArrayList<>();
                                    filterOperaciones = false;
                                }
                                new LoadActividadesTask().execute(new Bitmap[0]);
                            }
                            break;
                    }
                    break;
                case 2:// KEY = "2": se limpian las fechas del botón "fabClearFilter"
                    activeFilters.remove("2");
                            // Key "2" clears dateTo and the shared date and time fields, but
                            // leaves deliveryTo as it is.
                            dateTo = "";
                            dateFrom = "";
                            extraDateStart = "";
                            timeTo = "";
                            fabClearFilter.setColorNormalResId(R.color.colorAccent);
                    new LoadActividadesTask().execute(new Bitmap[0]);
                    break;

                case 3:// KEY = "3": se limpian las fechas del botón "endDate"
                    activeFilters.remove("3");
                            // Key "3" clears deliveryTo instead of dateTo; both date keys clear
                            // dateFrom, extraDateStart and timeTo.
                            deliveryTo = "";
                            dateFrom = "";
                            extraDateStart = "";
                            timeTo = "";
                            endDateFab.setColorNormalResId(R.color.colorAccent);
                    new LoadActividadesTask().execute(new Bitmap[0]);
                    break;
                default: break;
            }
        }else{
            // clearFilters is true only while this resetFilters call runs and is put back to false
            // right after, so later calls see false.
            clearFilters = true;
            resetFilters();
            clearFilters = false;
        }
    }

    @Override
    public final void abrirClientes() {
        // Opens the clients screen chosen by HelperApp.getClientesActivity for usuario, passing an
        // empty string as the third argument.
        HelperApp.openHome(this, HelperApp.getClientesActivity(this, usuario), "", usuario);
    }
}
