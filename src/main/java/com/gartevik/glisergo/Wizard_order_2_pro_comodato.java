/*
 * Sets up the product-selection screen for comodato orders on top of ProductSelectionFragment.
 * onCreate fills inherited fields from the user's permissions and from the appconfig table, makes
 * sure a parent voucher exists, shows or hides the floating filter buttons, and then calls
 * checkStockAndLoad. onActivityResult handles a successful result for request code 1: it replaces
 * the products, parent voucher and selected codes with those in the returned intent, then reloads
 * through the same checkStockAndLoad call. createAdapter provides the ProductAdapter5 that lists
 * the products, and setToolbarItemsVisible shows or hides the menu items as a group.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import adaptadores.ProductAdapter2;
import adaptadores.ProductAdapter5;
import helper.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComodatoModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to load the products for a "comodato" order.
 */
public class Wizard_order_2_pro_comodato extends ProductSelectionFragment {

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call always runs, so results for other request codes are still handled by the
        // parent class even though nothing below reacts to them.
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is handled here; a cancelled result or any
        // other code leaves the current products and voucher untouched.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (editMenuItem != null) {
                editMenuItem.setVisible(true);
            }
            if (addMenuItem != null) {
                addMenuItem.setVisible(true);
            }
            allowEmptyCart = true;
            selectedCodes = new ArrayList<>();
            // The returned intent must carry a "productos" list, because products.size() is called
            // on it below without a null check.
            products = data.getParcelableArrayListExtra("productos");
            // This replaces the parent voucher that onCreate created or kept, so the reload works
            // with the voucher from the other screen.
            parentVoucher = data.getParcelableExtra("comprobante padre");
            selectedCodes = data.getStringArrayListExtra("array_count");
            // productCount is set from the returned list before the reload, so it matches what
            // checkStockAndLoad is about to use.
            productCount = products.size();
            checkStockAndLoad();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inherited user, client and companyCode fields are only read after super.onCreate has
        // run.
        lastStatus = user.getPermisos().p_pedidos_visualizacion;
        //descuentos
        discount1Mode = user.getPermisos().getDescuentoComodato1();
        discount2Mode = user.getPermisos().getDescuentoComodato2();
        discount3Mode = user.getPermisos().getDescuentoComodato3();
        // These fixed values mark the screen as a comodato list with operation type 10 and no
        // grouping by code, for use by the shared parent logic.
        listType = "comodato";
        activityShortName = this.getComponentName().getShortClassName().toLowerCase();
        documentLabel = "Comodato";
        groupByCode = false;
        operation = false;
        operationType = 10;
        // A parent voucher may already exist, for example one restored from a returned intent.
        // Otherwise a new one is created for the current client, so parentVoucher is non-null from
        // here on.
        if (this.parentVoucher == null) {
            ComodatoModel cmd = new ComodatoModel();
            cmd.setCliente(client);
            this.parentVoucher = cmd;
        }

        // An empty identifier marks a client without an id, and the header suffix then says so
        // instead of showing the price-list text built from the id and name.
        if (client.getIdentificador().equals("")) //new client without id
        {
            currencyLabel = " | Cliente Nuevo";
        } else {
            currencyLabel = " " + getString(R.string.str_lista_de_precios2, client.getIdentificador(), client.getName());
        }

        AppDatabase baseDatos = AppDatabase.getInstance(this);
        // When the configuration is shared, each appconfig row below applies whatever its empresa
        // field holds; otherwise a row counts only if its empresa equals companyCode.
        boolean sync = baseDatos.isConfigShared(companyCode);

        // Column 1 of each appconfig row holds a JSON object with campo, empresa and valor keys.
        // If two matching rows have the same campo, the later one overwrites the earlier.
        Cursor cFill = baseDatos.getTableRows("appconfig");

        // Defaults are set before the loop so that a matching CAJACOMODATO row can replace
        // configFlags.
        configFlags = "00000000010000";
        addEditable = false;
        noClick = false;

        if (cFill != null) {
            if (cFill.moveToFirst()) {
                do {
                    try {
                        // If the text is not valid JSON, or a key read for this row is missing,
                        // getString throws JSONException. That skips the rest of the row only, and
                        // the loop carries on with the next row.
                        JSONObject reader = new JSONObject(cFill.getString(1));
                        if (reader.getString("campo").equals("UNIDADESPACKCMD")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                incrementMode = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("VALIDARCANTIDADCMD")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                discountCode = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("MOSTRARSTOCK")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                // valor must be an integer string here, because Integer.parseInt
                                // throws NumberFormatException otherwise, and that is not a
                                // JSONException.
                                columnCount = Integer.parseInt(reader.getString("valor"));
                            }
                        }
                        if (reader.getString("campo").equals("CAJACOMODATO")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                configFlags = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("MODIMGPRODCMD")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                currencyCode = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("FILTRARESTERLLA")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                this.filtroEstrella = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("FILTRARMASPED")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                this.filtroMasPedidos = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("FILTRARSTOCK")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                this.filtroStock = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("CSPROD"))
                        {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                // Only the exact string "1" turns hasPendingSearch on; any other
                                // value sets it to false.
                                hasPendingSearch = reader.getString("valor").equals("1");
                            }
                        }
                        if (reader.getString("campo").equals("CSPRODTXT"))
                        {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                brandFilter2 = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("AUXWA")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                categoryCode = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("CAJACOMODATOETIQUETA")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                // The -1 limit keeps trailing empty fields, so a value ending in
                                // dashes still yields indices 7 and 8. With fewer than nine
                                // fields, the index exception is caught after any earlier
                                // assignments. Fewer than five fields leaves rubroLabel and
                                // subrubroLabel unchanged, and fewer than nine leaves especieLabel
                                // and subespecieLabel unchanged.
                                discountTypes = reader.getString("valor").split("-", -1);
                                try {
                                    // For example, a valor of a-b-c-d-e-f-g-h-i gives rubroLabel
                                    // d, subrubroLabel e, especieLabel h and subespecieLabel i. An
                                    // empty fourth or fifth field keeps the old label, but the
                                    // eighth and ninth fields are copied even when empty.
                                    if (!discountTypes[3].equals("")) {
                                        rubroLabel = discountTypes[3];
                                    }
                                    if (!discountTypes[4].equals("")) {
                                        subrubroLabel = discountTypes[4];
                                    }
                                    especieLabel = discountTypes[7];
                                    subespecieLabel = discountTypes[8];
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }
                        if (reader.getString("campo").equals("ORDPRODDEF")) {
                            if (sync || reader.getString("empresa").equals(companyCode)) {
                                // Setting 1 maps to order "6", 2 to "1" and 3 to "3". Any other
                                // value leaves sortOrder as it was, and that value is still
                                // copied to defaultSort.
                                switch (reader.getString("valor")) {
                                    case "1":
                                        sortOrder = "6";
                                        break;
                                    case "2":
                                        sortOrder = "1";
                                        break;
                                    case "3":
                                        sortOrder = "3";
                                        break;
                                }
                                defaultSort = sortOrder;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cFill.moveToNext());
            }
            // The cursor is closed only when it is non-null; a null cursor skips the whole loop,
            // so every field keeps its default.
            cFill.close();
        }

        //creamos el array en el caso de que no se haya inicializado anteriormente
        if (products == null) {
            // A list that is already assigned is kept, and otherwise an empty list is created, so
            // the code that follows can rely on products being non-null.
            products = new ArrayList<>();
        }

        // The category filter buttons appear only when CAJACOMODATOETIQUETA supplied a non-empty
        // label at that position.
        if (!rubroLabel.equals("")) { //nombre categoria2
            // Tag 0 is set on each filter button it enables, along with the shared click listener,
            // which receives the clicks for every button wired here.
            fabFilter.setVisibility(View.VISIBLE);
            fabFilter.setOnClickListener(this);
            fabFilter.setTag(0);
            fabFilter.setLabelText("Filtrar por " + rubroLabel);
        }
        if (!subrubroLabel.equals("")) { //nombre categoria1
            fabCategory1.setVisibility(View.VISIBLE);
            fabCategory1.setOnClickListener(this);
            fabCategory1.setTag(0);
            fabCategory1.setLabelText("Filtrar por " + subrubroLabel);
        }

        // A first discount mode of "0" leaves the cart and cancel buttons with whatever visibility
        // they had, and they get no listener.
        if (!discount1Mode.equals("0")) {
            fabCart.setVisibility(View.VISIBLE);
            fabCart.setOnClickListener(this);
            fabCancel.setVisibility(View.VISIBLE);
            fabCancel.setOnClickListener(this);
        }

        // The supplier filter button is always shown and wired, whatever the configuration says.
        fabAddProduct.setVisibility(View.VISIBLE);
        fabAddProduct.setOnClickListener(this);
        fabAddProduct.setTag(0);
        fabAddProduct.setLabelText("Filtrar por proveedor");

        // These two buttons get the listener, but their visibility is not changed here.
        fabFilter4.setOnClickListener(this);
        fabFilter6.setOnClickListener(this);

        // The stock, star and most-ordered buttons each need their flag to be exactly "1". With
        // any other value, including the default, the button is hidden and never gets a listener.
        if (!filtroStock.equals("1")) {
            fabAction.setVisibility(View.GONE);
        } else {
            fabAction.setOnClickListener(this);
        }
        if (!filtroEstrella.equals("1")) { //si no visualiza los productos estrella
            fabAlphabeticSort.setVisibility(View.GONE);
        } else {
            fabAlphabeticSort.setLabelText("Productos Estrella");
            fabAlphabeticSort.setImageResource(R.mipmap.star_off);
            fabAlphabeticSort.setOnClickListener(this);
        }
        if (!filtroMasPedidos.equals("1")) { //si no visualiza los productos mas pedidos
            fabAdd2.setVisibility(View.GONE);
        } else {
            fabAdd2.setLabelText("Productos Mas Pedidos");
            fabAdd2.setImageResource(R.mipmap.ic_action_filter);
            fabAdd2.setOnClickListener(this);
        }

        // The most-purchased filter depends on a user permission rather than on appconfig.
        if (user.getPermisos().isFiltroMasComprados()) {
            fabAdd.setVisibility(View.VISIBLE);
            fabAdd.setOnClickListener(this);
            fabAdd.setLabelText("Productos más comprados");
        }

        // This runs last, after every configuration field and button above has been set.
        checkStockAndLoad();
    }

    @Override
    public final void setToolbarItemsVisible(boolean visible) {
        // Any exception, such as optionsMenu not being created yet or findItem returning null for
        // an id, is caught and logged. Items after the failing one then keep their previous
        // visibility.
        try {

            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.item_count).setVisible(visible);
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
            optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            optionsMenu.findItem(R.id.action_visual).setVisible(visible);
            optionsMenu.findItem(R.id.action_barcode).setVisible(visible);
            optionsMenu.findItem(R.id.action_agregados).setVisible(visible);
            optionsMenu.findItem(R.id.action_home).setVisible(visible);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(visible);

            // For this one company name, the extra item and the current-account item stay hidden
            // whatever visible is.
            if (companyName.equals("razzini")) {
                extraMenuItem.setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                // Otherwise the current-account item shows only when visible is true and the user
                // has the client current-account permission.
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(user.getPermisos().isPermisoClienteCtaCte() && visible);
            }

            if (visible) {
                // The back arrow follows visible, and passing null removes the navigation icon
                // entirely.
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }

            // The campaign item follows visible when there is no campaign code or the client's
            // destacado value is 1; otherwise it is always hidden.
            if (campaignCode.equals("") || client.getDestacado() == 1) {
                optionsMenu.findItem(R.id.action_campana).setVisible(visible);
            } else {
                optionsMenu.findItem(R.id.action_campana).setVisible(false);
            }

        } catch (Exception e) {
            Log.e("wizard2", "no se pudo ocultar los iconos");
        }
    }

    @Override
    public final void clearState() {
    }

    @Override
    public final ProductAdapter2
    createAdapter(List products, int position, String user, String[] prodSelect, String listFrom, String key, String keyEmpresa,
                  ClienteModel client, String myNombres, String myPass, boolean noClick, String titOrden, boolean dealOrder,
                  String discount1, String discount2, String discount3, boolean editLista, String allowPriceModification) {
        // Builds the list as a ProductAdapter5 but returns it as the ProductAdapter2 type. It
        // passes -1 as the first argument and two empty strings after prodSelect, and the
        // remaining arguments go through in the order shown.
        return new ProductAdapter5(-1, products, position, user, prodSelect, "", "", listFrom, key, keyEmpresa, client, myNombres,
                noClick, titOrden, dealOrder, discount1, discount2, editLista, allowPriceModification);
    }
}
