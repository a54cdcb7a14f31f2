/*
 * Runs the product-picking screen of a comodato order and drives its floating action button menus.
 * Each filter button edits the shared static activeFilters list of string codes, updates its own
 * colour, icon and label, and then starts a new ProductLoadTask on the thread pool. List filters
 * open a FilterDialogFragment with this activity as the callback target. The stock and discount
 * buttons cycle through three states. When the configuration changes and the visualization code
 * comes back as "1", the comodato items, client, user and filters are handed to
 * Wizard_order_2_pro_comodato, and this activity finishes.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter2;
import dialogs.FilterDialogFragment;

import helper.HelperApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

/**
 * Serves as its own click listener and passes itself as the listener to every FilterDialogFragment
 * it configures. onClick dereferences activeFilters, productosMasComprados, both menus and the
 * buttons, so these must be assigned before any click arrives.
 */
public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {
    /**
     * client and user are static, so every instance shares them; onConfigurationChanged and the
     * most-purchased request both read them.
     */
    public static ClienteModel client;
    public static UsuarioModel user;
    public static HelperApp helper;
    /**
     * In this multi-variable declaration only modo gets the initial value ""; the other four
     * strings start as null until assigned. The labels are joined into dialog titles such as
     * "Filtros por " plus etiquetaRubro.
     */
    public String etiquetaRubro,etiquetaSubrubro,etiquetaEspecie,codeFilter,modo = "";
    public static String codigoCliente = "";
    public ProductLoadTask currentTask;
    public FloatingActionButton botonAlfabetico;
    public FloatingActionButton botonNumerico;
    public FloatingActionButton botonFiltro;
    public FloatingActionButton botonDescuento;
    public FloatingActionButton botonDtosPre;
    public FloatingActionButton botonStock;
    public FloatingActionButton botonComprados;
    public FloatingActionMenu menuOrden;
    public FloatingActionMenu fabMenu;
    /**
     * cargaInicial tracks the star toggle that adds filter code "4", and discountFilterOn tracks
     * the toggle for code "5". The activo flags are passed unchanged to the matching filter
     * dialogs.
     */
    public boolean cargaInicial, discountFilterOn, activo1 = false, activo2 = false, activo3 = false, activo5 = false, aplicandoFiltro = false, activoProveedores = false;
    /**
     * Holds the codes of the active filters, as seen in onClick: "2" stock, "4" star toggle, "5"
     * numeric toggle, "8" discount, "9" pre-authorized discounts and "10" most purchased. The same
     * list is sent as the "filtros" extra when the screen is replaced.
     */
    public static ArrayList<String> activeFilters;
    public LinkedHashMap<String, ArrayList<String>> filterGroups;
    public static ComodatoModel comodato;
    public String criterioOrden,defaultFilterCode;
    public boolean menuCambiado;
    /**
     * Cycles 0 (off), 1 (with discount), 2 (without discount), then back to 0, one step per click.
     */
    public int discountFilterLevel = 0;
    /**
     * Each flag is set to true in state 1 and false in state 2, and is left untouched on the
     * return to state 0. From then on, only the removal of the matching code from activeFilters
     * marks the filter as off.
     */
    public static boolean conStock = false, conDescuento = false,conDescuentoPre = false,acopio = false;
    /**
     * selectedPosition records which dialog was opened last: 0 rubro, 1 subrubro, 2 especie, 3
     * codeFilter, 4 providers.
     */
    public int estadoStock = 0,estadoDtosPre = 0,selectedPosition;
    public ArrayList listaCampos;
    public List<String> especiesSeleccionadas,rubrosSeleccionados, brandFilterList, discountFilterList,categoryNames, productNames,   discountCodes,discountNames, currentValues;
    public HashMap<String, ProductoMasComprado> productosMasComprados;
    public List<ProductModel> products;
    public String campaignImage;
    public FloatingActionButton botonInfo;
    @Override
    public void onClick(View view) {
        // Both menus are closed on every click, whatever the button. menuCambiado stays true only
        // after the sort menu has just been opened.
        fabMenu.close(true);
        menuOrden.close(true);
        menuCambiado = false;

        switch (view.getId()) {
            case R.id.select_order:
                menuOrden.setVisibility(View.VISIBLE);
                menuOrden.open(true);
                menuCambiado = true;
                break;
            case R.id.sort_alphabetic:
                // Each press flips the state, so two presses add and then remove code "4".
                cargaInicial  =  !cargaInicial;
                if (cargaInicial ) {
                    botonAlfabetico.setColorNormalResId(R.color.colorPrimary);
                    botonAlfabetico.setImageResource(R.mipmap.star_on);
                    activeFilters.add("4");
                } else {
                    botonAlfabetico.setColorNormalResId(R.color.colorAccent);
                    botonAlfabetico.setImageResource(R.mipmap.star_off);
                    activeFilters.remove("4");
                }
                currentTask = new ProductLoadTask(this);
                // These plain toggles pass 1 to the task, while the three-state filters and the
                // most-purchased reset pass 2.
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.sort_numeric:
                discountFilterOn = !discountFilterOn;
                if (discountFilterOn ) {
                    activeFilters.add("5");
                    botonNumerico.setColorNormalResId(R.color.colorPrimary);
                } else {
                    activeFilters.remove("5");
                    botonNumerico.setColorNormalResId(R.color.colorAccent);
                }
                currentTask = new ProductLoadTask(this);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.filter3:
                selectedPosition = 2;
                FilterDialogFragment dialog3 = new FilterDialogFragment();
                // The current selection is copied, so the dialog gets its own list instead of the
                // stored especiesSeleccionadas. The especie label is paired with the discountCodes
                // option list.
                dialog3.configure(28, "Filtros por "+etiquetaEspecie, this, discountCodes, new ArrayList<String>(especiesSeleccionadas),activo3);
                dialog3.setCancelable(false);
                // The title is built by AppUtils.showDialogWithText from the prefix and the label.
                // The provider dialog below is shown directly with a fixed title and tag instead.
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "),etiquetaEspecie, dialog3, getFragmentManager());
                break;
            case R.id.filter:
                selectedPosition = 0;
                FilterDialogFragment dialog = new FilterDialogFragment();
                dialog.configure(28, "Filtros por "+etiquetaRubro, this, categoryNames, new ArrayList<String>(rubrosSeleccionados),activo1);
                dialog.setCancelable(false);

                AppUtils.showDialogWithText(new StringBuilder("Filtros por "),etiquetaRubro, dialog, getFragmentManager());
                break;
            case R.id.filter2:
                selectedPosition = 1;
                FilterDialogFragment dialog2 = new FilterDialogFragment();
                dialog2.configure(28, "Filtros por "+etiquetaSubrubro, this, productNames, new ArrayList<String>(brandFilterList),activo2);
                dialog2.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "),etiquetaSubrubro, dialog2, getFragmentManager());
                break;
            case R.id.filter5:
                selectedPosition = 3;
                FilterDialogFragment dialog5 = new FilterDialogFragment();
                dialog5.configure(28, "Filtros por "+codeFilter, this, discountNames, new ArrayList<String>(discountFilterList),activo5);
                dialog5.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "),codeFilter, dialog5, getFragmentManager());
                break;
            case R.id.filter6:
                // On an empty list nothing happens, so removeLastFilter is never called without a
                // filter to remove.
                if (activeFilters.size() > 0) {
                    removeLastFilter();
                }
                break;
            case R.id.filter4:
                if (activeFilters.size() > 0) {
                    // aplicandoFiltro is true only while clearAllFilters(4) runs and is reset
                    // right after it returns.
                    aplicandoFiltro = true;
                    clearAllFilters(4);
                    aplicandoFiltro = false;
                }
                break;
            case R.id.filter7:
                selectedPosition = 4;
                FilterDialogFragment dialog7 = new FilterDialogFragment();
                dialog7.configure(28, "Filtros por proveedores", this, listaCampos, new ArrayList<String>(currentValues),activoProveedores);
                dialog7.setCancelable(false);
                dialog7.show(getFragmentManager(), "Filtros por proveedores");
                break;
            case R.id.filter8:
                // The button acts as a toggle. If "10" is active, the code is removed, the label
                // is reset, the cached map is cleared and products reload. Otherwise the data is
                // requested from helper, and the code is not added here.
                if (activeFilters.contains("10")) {
                    activeFilters.remove("10");
                    botonComprados.setColorNormalResId(R.color.colorAccent);
                    botonComprados.setLabelText("Productos más comprados");
                    productosMasComprados.clear();
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                } else {
                    // When offline, only a toast is shown; no request is sent and no filter state
                    // changes.
                    if (HelperApp.isOnline(this, true)) {
                        helper.requestMostPurchased(Wizard_order_2_pro_p1_comodato.client.getIdentificador(),user);
                    } else {
                        Toast.makeText(Wizard_order_2_pro_p1_comodato.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.filter_disccount:
                // ArrayList accepts duplicates and remove deletes only the first match, so the
                // guard keeps "8" in the list at most once and lets state 2 remove it completely.
                if (!activeFilters.contains("8")) activeFilters.add("8");
                // Example: starting at level 0, the first click shows "Con descuento" with
                // conDescuento true, the second shows "Sin descuento" with it false, and the third
                // removes "8" and returns to level 0.
                switch (discountFilterLevel) {
                    case 0:
                        conDescuento = true;
                        botonDescuento.setImageResource(R.mipmap.con_descuento);
                        botonDescuento.setColorNormalResId(R.color.colorPrimary);
                        botonDescuento.setLabelText("Con descuento");
                        discountFilterLevel = 1;
                        break;
                    case 1:
                        conDescuento = false;
                        botonDescuento.setImageResource(R.mipmap.sin_descuento);
                        botonDescuento.setColorNormalResId(R.color.colorPrimary);
                        botonDescuento.setLabelText("Sin descuento");
                        discountFilterLevel = 2;
                        break;
                    case 2:
                        activeFilters.remove("8");
                        botonDescuento.setImageResource(R.mipmap.con_descuento);
                        botonDescuento.setColorNormalResId(R.color.colorAccent);
                        botonDescuento.setLabelText("Filtrar por descuento");
                        discountFilterLevel = 0;
                        break;
                }

                currentTask = new ProductLoadTask(this);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.filter_disccountpre:
                // Same three-state cycle as the discount button, keyed on code "9" and tracked in
                // estadoDtosPre.
                if (!activeFilters.contains("9")) activeFilters.add("9");
                switch (estadoDtosPre) {
                    case 0:
                        conDescuentoPre = true;
                        botonDtosPre.setImageResource(R.mipmap.regalito_white);
                        botonDtosPre.setColorNormalResId(R.color.colorPrimary);
                        botonDtosPre.setLabelText("Con dtos. pre autorizados");
                        estadoDtosPre = 1;
                        break;
                    case 1:
                        conDescuentoPre = false;
                        botonDtosPre.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        botonDtosPre.setColorNormalResId(R.color.colorPrimary);
                        botonDtosPre.setLabelText("Sin dtos. pre autorizados");
                        estadoDtosPre = 2;
                        break;
                    case 2:
                        activeFilters.remove("9");
                        botonDtosPre.setImageResource(R.mipmap.regalito_white);
                        botonDtosPre.setColorNormalResId(R.color.colorAccent);
                        botonDtosPre.setLabelText("Dtos. pre autorizados");
                        estadoDtosPre = 0;
                        break;
                }
                currentTask = new ProductLoadTask(this);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;

            case R.id.ordenar_por_defecto:
                // Sorting only changes criterioOrden and recolours the buttons. Unlike the
                // filters, it starts no ProductLoadTask.
                criterioOrden = defaultFilterCode;
                updateFabColors();
                break;
            case R.id.ordenar_codigo_asc:
                // The sort codes map as follows: "1" code ascending, "2" code descending, "3" name
                // ascending, "4" name descending.
                criterioOrden = "1";
                updateFabColors();
                break;
            case R.id.ordenar_codigo_desc:
                criterioOrden = "2";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_asc:
                criterioOrden = "3";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_desc:
                criterioOrden = "4";
                updateFabColors();
                break;

            case R.id.filter_stock:
                ArrayList<String> filterOrder = new ArrayList<>();
                // Stock follows the same cycle: state 1 "Con stock" with conStock true, state 2
                // "Sin stock" with it false, state 0 removes "2".
                if (!activeFilters.contains("2")) activeFilters.add("2");
                switch (estadoStock) {
                    case 0:
                        conStock = true;
                        botonStock.setImageResource(R.mipmap.con_stock);
                        botonStock.setColorNormalResId(R.color.colorPrimary);
                        botonStock.setLabelText("Con stock");
                        estadoStock = 1;
                        break;
                    case 1:
                        conStock = false;
                        botonStock.setImageResource(R.mipmap.sin_stock);
                        botonStock.setColorNormalResId(R.color.colorPrimary);
                        botonStock.setLabelText("Sin stock");
                        estadoStock = 2;
                        break;
                    case 2:
                        activeFilters.remove("2");
                        botonStock.setImageResource(R.mipmap.con_stock);
                        botonStock.setColorNormalResId(R.color.colorAccent);
                        botonStock.setLabelText("Filtrar por stock");
                        estadoStock = 0;
                        break;
                }
                // The new task replaces the reference in currentTask, so later code sees only the
                // latest load.
                currentTask = new ProductLoadTask(this);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes the visualization code from the user's comodato permission and the new
     * configuration, so user must be set before any rotation. Only code "1" switches screens; any
     * other value keeps this activity.
     */
    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Detecta la nueva orientación
        String codigoFiltros = HelperApp.getVisualizacion(this, user.getPermisos().p_comodato_visualizacion, config);
        switch (codigoFiltros) {
            case "1":
                ArrayList<ProductModel> items2 = new ArrayList<>();
                // With no comodato, items2 stays empty and an empty product list is still sent.
                if (comodato != null) {
                    ArrayList<ProductMinModel> itemsCrudo = new ArrayList<>();
                    itemsCrudo.addAll(Arrays.asList(comodato.getItems()));
                    // el helper agrega el producto y devuelve el siguiente índice
                    for (int k = 0; k < itemsCrudo.size(); k = AdapterUtils.addProductAndSum(itemsCrudo.get(k), items2, k, 1)) {}
                }
                Intent i = new Intent(this, Wizard_order_2_pro_comodato.class);
                i.putExtra("cliente", client);
                i.putExtra("usuario", user);
                i.putExtra("mode", modo);
                i.putExtra("comprobante padre", comodato);
                i.putExtra("isacopio", acopio);
                i.putParcelableArrayListExtra("productos", items2);
                // The static activeFilters list itself is given to the intent, so the next screen
                // starts with the same filter codes.
                i.putStringArrayListExtra("filtros",  activeFilters);
                startActivity(i);
                // finish removes this activity from the back stack, so going back does not return
                // to the old layout.
                finish();
                break;
            default:
                break;
        }
    }
}
