/*
 * Shows a paged list of pending activities and routes the choices made in its floating menu and
 * many option dialogs. onClick opens the date and list filters, clears filters, or re-sorts the
 * list, where each sort resets paging and reruns LoadActividadesTask. The expense and client-form
 * callbacks either send the record through ServiceDispatcher or remove it locally, then reload the
 * list. Paging state, sort direction flags and the last pending send are kept in public fields
 * that these handlers share. LoadingFooterFactory supplies the loading row shown at the end of the
 * paged list.
 */
package com.gartevik.glisergo;

import adaptadores.ActivityListAdapter;
import adaptadores.UiHelpers;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import base.BaseActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import dialogs.ActivityApiDialog;
import dialogs.ClienteDialog;
import dialogs.ClienteJsonDialog;
import dialogs.ComodatoOptionsDialog;
import dialogs.DateFilterDialog;
import dialogs.DevolucionesDialogFragment;
import dialogs.ExpenseOptionDialog;
import dialogs.FilterDialog2;
import dialogs.FilterListDialogFragment;
import dialogs.MotivoNoCompraDialogFragment;
import dialogs.OptionsDialog;
import dialogs.OptionsDialog2;
import dialogs.OrderOptionsDialog;
import dialogs.PickingOptionsDialog;
import dialogs.RemisionesDialog;
import dialogs.RemitoEntregaDialog;
import dialogs.TareaOptionsDialogFragment;
import dialogs.WanderClienteDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.List;
import loadmore.LoadMoreAdapterFactory;
import modelos.ClienteJsonFormModel;
import modelos.ExpenseModel;
import modelos.PermisoModel;
import org.json.JSONException;
import org.json.JSONObject;

public class MisActividades extends BaseActivity implements ActionHandler.ActionCallbacks, SearchView.OnQueryTextListener, FilterDialog2.FilterListener, OrderOptionsDialog.OrderSelectionListener, OptionsDialog.ReciboListener, ExpenseOptionDialog.OnExpenseSelectedListener, TareaOptionsDialogFragment.TareaOptionsListener, MotivoNoCompraDialogFragment.MotivoNoCompraListener, DevolucionesDialogFragment.DevolucionesListener, ActivityApiDialog.ActivityApiSelectionListener, OptionsDialog2.SurveyListener, ComodatoOptionsDialog.ComodatoListener, ClienteDialog.ClienteDialogListener, ClienteJsonDialog.ClienteJsonDialogListener, WanderClienteDialog.WanderClienteDialogListener, View.OnClickListener, RemitoEntregaDialog.RemitoEntregaDialogListener, RemisionesDialog.RemisionesDialogListener, ActivityListAdapter.ItemSelectListener, PickingOptionsDialog.OnPickingSelectedListener, DateFilterDialog.FilterListener {

    public FloatingActionButton fabNewDevolucion, sortNumericButton, sortAlphabeticButton, sortImporteButton;
    public FloatingActionMenu fabMenu;

    /**
     * Raw lists that feed the list and filter dialogs; each filter dialog receives a new ArrayList
     * copy of one of them, so edits inside a dialog do not change these fields.
     */
    public ArrayList pendingItems, items, tempItems, comodatosFiltered, comodatosList, clientesWanderList, group4Items, selectedItems;
    public boolean clientFilterActive, dateFilterActive, filterActividades, filterEstados, filterOperaciones, isEmptyList, comprobanteReverse, alphabeticReverse, amountAscending, clearFilters;

    public List<String> estadosOptions, actividadesOptions, clientCodes, archivedIds, cancelledIds;

    /**
     * Paging window for LoadActividadesTask; every sort action resets it to the first page of 20
     * before reloading.
     */
    public int offset = 0, pageSize = 20;
    public boolean flagD1 = false, flagE1 = false, fullReload = false;

    /**
     * pendingMode and pendingModel record the last expense sent with "Enviar" (mode 1 and the
     * model), so this state survives after the send call returns.
     */
    public int pendingMode, activeFilterIndex;
    public Object pendingModel;

    @Override
    public void onClick(View v) {
        // The floating menu is closed first for every button, including ids that match no case.
        fabMenu.close(true);
        switch (v.getId()) {
            case R.id.filter:
                // Both date buttons open the same dialog and differ only in fullReload: false for
                // filter and true for filter2.
                fullReload = false;
                showDateFilterDialog();
                break;
            case R.id.filter2:
                fullReload = true;
                showDateFilterDialog();
                break;
            case R.id.filter3:
                // activeFilterIndex records which of the five list filters (0 to 4) was opened
                // last; each case passes its own options list, a copy of its source list and its
                // own active flag.
                activeFilterIndex = 0;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                dialog.setup(7, "Filtros por Clientes", this, clientCodes, new ArrayList<>(pendingItems), clientFilterActive);
                // Not cancelable, so the dialog can only be left through its own buttons.
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Clientes");
                break;
            case R.id.filter5:
                activeFilterIndex = 1;
                dialog = new FilterListDialogFragment();
                dialog.setup(7, "Filtros por Empresas", this, cancelledIds, new ArrayList<>(clientesWanderList), dateFilterActive);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Empresas");
                break;
            case R.id.filter7:
                activeFilterIndex = 2;
                dialog = new FilterListDialogFragment();
                dialog.setup(7, "Filtros por Estados", this, estadosOptions, new ArrayList<>(comodatosList), filterEstados);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Estados");
                break;
            case R.id.filter8:
                activeFilterIndex = 3;
                dialog = new FilterListDialogFragment();
                dialog.setup(7, "Filtros por Actividades", this, actividadesOptions, new ArrayList<>(tempItems), filterActividades);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Actividades");
                break;
            case R.id.filter9:
                activeFilterIndex = 4;
                dialog = new FilterListDialogFragment();
                dialog.setup(7, "Filtros por Operaciones", this, archivedIds, new ArrayList<>(group4Items), filterOperaciones);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Operaciones");
                break;
            case R.id.filter4:
                // clearFilters is true only while resetFilters runs and is set back to false as
                // soon as it returns.
                clearFilters = true;
                resetFilters();
                clearFilters = false;
                break;
            case R.id.filter6:
                handleFilter6();
                break;

            case R.id.sort_alphabetic:
                // The icon is chosen from the flag's value before it is flipped at the end of the
                // case. For example, with alphabeticReverse false the plain icon is set and the
                // flag then becomes true, so the next click shows the reverse icon.
                applySortOrder(2);
                if (alphabeticReverse)
                    sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                else
                    sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                // Sorting restarts paging from offset 0 with 20 rows, so the reload rebuilds the
                // list from its first page.
                offset = 0;
                pageSize = 20;
                new LoadActividadesTask().execute(new Bitmap[0]);
                alphabeticReverse = !alphabeticReverse;
                break;

            case R.id.sort_numeric:
                applySortOrder(1);
                // For the numeric sort the direction toggle is isEmptyList; it is read for the
                // icon and flipped after the reload starts, the same way as the other sort cases.
                if (isEmptyList)
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric_reverse);
                else
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                offset = 0;
                pageSize = 20;
                new LoadActividadesTask().execute(new Bitmap[0]);
                isEmptyList = !isEmptyList;

                break;
            case R.id.sort_importe:
                applySortOrder(0);
                if (amountAscending)
                    sortImporteButton.setImageResource(R.mipmap.sort_numeric_reverse);
                else
                    sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                offset = 0;
                pageSize = 20;
                new LoadActividadesTask().execute(new Bitmap[0]);
                amountAscending = !amountAscending;
                break;
            case R.id.sort_comprobante:
                applySortOrder(3);
                // The comprobante sort draws its direction icon on fabNewDevolucion.
                if (comprobanteReverse)
                    fabNewDevolucion.setImageResource(R.mipmap.sort_alphabetic_reverse);
                else
                    fabNewDevolucion.setImageResource(R.mipmap.sort_alphabetic);
                offset = 0;
                pageSize = 20;
                new LoadActividadesTask().execute(new Bitmap[0]);
                comprobanteReverse = !comprobanteReverse;
                break;
        }
    }

    /*Acciones de la opcion seleccionada para los Gastos*/
    @Override
    public final void onExpenseSelected(String keyAct, ExpenseModel expenseModel) {
        String json;


        // Any keyAct other than "Detalle", "Enviar" or "Borrar" does nothing.
        switch (keyAct) {
            case "Detalle":
                HelperApp.showExpenseDetail(this, expenseModel, usuario);
                break;
            case "Enviar":
                // Sending needs a connection; when offline only a toast is shown and pendingMode
                // and pendingModel are left unchanged.
                if (HelperApp.isOnline(this, true)) {
                    pendingMode = 1;
                    pendingModel = expenseModel;

                    json = new Gson().toJson(expenseModel);
                    // A null or empty nroGasto means the expense has not yet been registered, so
                    // it is sent as "Enviar"; any other value sends it as "Editar".
                    String modo = (expenseModel.nroGasto == null || expenseModel.nroGasto.equals("")) ? "Enviar" : "Editar";
                    new ServiceDispatcher(this).sendExpense(expenseModel, modo, json, pendingMode);
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }

                break;

            case "Borrar":
                // Deleting does not check connectivity and passes -1 in place of a pending mode.
                // The model is removed from items before the reload, so the list drops it without
                // waiting for the send.
                json = new Gson().toJson(expenseModel);
                new ServiceDispatcher(this).sendExpense(expenseModel, "Borrar", json, -1);
                setFabMenuVisible(true);
                items.remove(expenseModel);
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
        }
    }

    @Override
    public final void onClienteJsonChosen(String modo, ClienteJsonFormModel clienteJsonFormModel) {
        Intent intent;
        String json;

        // Read before the switch because the "Borrar" case uses both values for the notification
        // title and text.
        String nroCliente = clienteJsonFormModel.getNumero();
        String fecha = clienteJsonFormModel.fecha;

        switch (modo) {
            case "Detalle":
                intent = new Intent(getApplicationContext(), ClienteSoloPreview.class);
                intent.putExtra("clientefromjson", clienteJsonFormModel);
                intent.putExtra("usuario", usuario);
                intent.putExtra("share", false);
                intent.putExtra("home", 2);
                intent.putExtra("codigo", "");
                intent.putExtra("msj", "");
                startActivity(intent);
                break;

            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    // The dialog's modo is replaced here by "Enviar" or "Editar", chosen by
                    // whether the client number is empty, the same rule used for expenses.
                    modo = (clienteJsonFormModel.getNumero() == null || clienteJsonFormModel.getNumero().equals("")) ? "Enviar" : "Editar";
                    json = new Gson().toJson(clienteJsonFormModel);
                    // The permission is detached so that Gson leaves it out of the user JSON, and
                    // it is put back after the try block. Because the restore comes after the
                    // catch, it also runs when a JSONException is caught.
                    PermisoModel temp = usuario.getPermiso();
                    usuario.setPermiso(null);
                    String usuarioStr = new Gson().toJson(usuario);

                    try {
                        JSONObject aux = new JSONObject();
                        JSONObject cliente = new JSONObject(json);
                        // This local usuario shadows the field only inside the try; the restore
                        // below acts on the field.
                        JSONObject usuario = new JSONObject(usuarioStr);
                        aux.accumulate("cliente", cliente);
                        aux.accumulate("usuario", usuario);
                        new ServiceDispatcher(this).sendClienteForm(modo, clienteJsonFormModel);
                        setFabMenuVisible(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    usuario.setPermiso(temp);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }

                break;

            case "Editar":
                intent = new Intent(this, AMClientesFromJsonActivity.class);
                intent.putExtra("clientefromjson", clienteJsonFormModel);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", "Editar");
                startActivity(intent);
                break;

            case "Borrar":

                AppDatabase appDatabase = AppDatabase.getInstance(getBaseContext());
                // Deletes the stored pending entry keyed by the form's fecha and the type
                // "clientefromjson"; the returned row count decides which notification is shown.
                int deletedRows = appDatabase.deletePending(clienteJsonFormModel.fecha, "", "clientefromjson", "", true);

                int icon = HelperApp.notificationIcon(nroCliente);

                // A null or empty client number is shown as the placeholder "(XXXX-XXXXXXXX)" in
                // the title.
                String title = String.format("CLIENTE | %s", (nroCliente == null || nroCliente.equals("")) ? "(XXXX-XXXXXXXX)" : nroCliente);
                // The model is removed from items only when at least one row was deleted; on zero
                // rows a red "Error al borrar" notification is shown and the item stays in items.
                // The list is reloaded in both cases.
                if (deletedRows > 0) {
                    HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado", fecha), icon, R.color.noti_verde, false, fecha, "clientefromjson", "Borrar", "", -1, "", "", "", null, clienteJsonFormModel);
                    items.remove(clienteJsonFormModel);
                } else {
                    HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Error al borrar", fecha), icon, R.color.noti_rojo, false, fecha, "clientefromjson", "Borrar", "", -1, "", "", "", null, clienteJsonFormModel);
                }
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
        }
    }


    @Override
    public final void onActivityResult(final int requestCode, int resultCode, final Intent data) {


        // -1 is Activity.RESULT_OK, so the list reloads only when a screen opened with request
        // code 1, 2 or 3 finishes successfully; results for any other code or result are only
        // passed on to super.
        if (resultCode == -1 && (requestCode == 1 || requestCode == 2 || requestCode == 3)) {
            new LoadActividadesTask().execute(new Bitmap[0]);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /*Pie de la lista con el indicador de carga de la paginacion*/
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View itemView = UiHelpers.inflateLayoutAttach(parent,
                    R.layout.loading_more_recyclerview, parent, false);
            loadingLayout = (LinearLayout) itemView.findViewById(R.id.circularprogressli);
            return new LoadingViewHolder(itemView);
        }

        /**
         * Left empty, so a reset of the load-more adapter leaves the footer and loadingLayout as
         * they are.
         */
        @Override
        public final void onReset() {

        }
    }

    /**
     * Static holder that only wraps the inflated footer view; it adds no fields or binding.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
