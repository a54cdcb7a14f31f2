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
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 reloads the list. The intent must carry
        // "productos", because products.size() is read right after.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (editMenuItem != null) {
                editMenuItem.setVisible(true);
            }
            if (addMenuItem != null) {
                addMenuItem.setVisible(true);
            }
            // Once products come back from the other screen, an empty cart is allowed.
            allowEmptyCart = true;
            prodSelect = new ArrayList<>();
            products = data.getParcelableArrayListExtra("productos");
            compPadre = data.getParcelableExtra("comprobante padre");
            prodSelect = data.getStringArrayListExtra("array_count");
            cantidad_productos = products.size();
            // Reloads with the list, parent voucher and selection just restored from the intent.
            checkStockAndLoad();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkEdit = AppConfig.getInstance().p_pedidos_visualizacion;
        //descuentos
        discount1 = AppConfig.getInstance().getDiscount1();
        discount2 = AppConfig.getInstance().getDiscount2();
        discount3 = AppConfig.getInstance().getDiscount3();
        listFrom = "comodato";
        ShortName = this.getComponentName().getShortClassName().toLowerCase();
        titOrden = "Comodato";
        editLista = false;
        operation = false;
        modoComprobante = 10;
        // A parent voucher may already exist, for example one restored from a returned intent.
        // Otherwise a new one is created for the current client, so compPadre is non-null from
        // here on.
        if (this.compPadre == null) {
            ComodatoModel cmd = new ComodatoModel();
            cmd.setCliente(client);
            this.compPadre = cmd;
        }

        if (client.getIdentificador().equals("")) //new client without id
        {
            titulo = " | Cliente Nuevo";
        } else {
            titulo = " " + getString(R.string.str_lista_de_precios2, client.getIdentificador(), client.getName());
        }

        AppDatabase baseDatos = AppDatabase.getInstance(this);
        boolean sync = baseDatos.isConfigShared(keyEmpresa);

        Cursor cFill = baseDatos.getTableRows("appconfig");

        // Defaults are set before the loop so that a matching CAJACOMODATO row can replace
        // ajustes2.
        ajustes2 = "00000000010000";
        addEditable = false;
        noClick = false;

        if (cFill != null) {
            if (cFill.moveToFirst()) {
                do {
                    try {
                        // Column 1 holds one JSON object per row. A row that fails to parse, or
                        // lacks campo, or lacks empresa when sync is false, throws JSONException
                        // and skips only that row.
                        JSONObject reader = new JSONObject(cFill.getString(1));
                        if (reader.getString("campo").equals("UNIDADESPACKCMD")) {
                            // A row applies when the configuration is shared or belongs to this
                            // company. Rows are read in cursor order, so a later matching row
                            // overrides an earlier one for the same campo.
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                filtro10 = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("VALIDARCANTIDADCMD")) {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                filtro11 = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("MOSTRARSTOCK")) {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                stockTexto = Integer.parseInt(reader.getString("valor"));
                            }
                        }
                        if (reader.getString("campo").equals("CAJACOMODATO")) {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                ajustes2 = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("MODIMGPRODCMD")) {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                ajustes6 = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("FILTRARESTERLLA")) {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                this.accion_buscar2 = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("FILTRARMASPED")) {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                this.accion_buscar3 = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("FILTRARSTOCK")) {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                this.accion_buscar1 = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("CSPROD"))
                        {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                cuentas = reader.getString("valor").equals("1");
                            }
                        }
                        if (reader.getString("campo").equals("CSPRODTXT"))
                        {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                cuentasTex = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("AUXWA")) {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                proveedorwa = reader.getString("valor");
                            }
                        }
                        if (reader.getString("campo").equals("CAJACOMODATOETIQUETA")) {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                // The -1 limit keeps trailing empty fields, so a value ending in
                                // dashes still yields indices 7 and 8. With fewer than nine
                                // fields, the index exception is caught after any earlier
                                // assignments. Fewer than five fields leaves categ2 and categ1
                                // unchanged, and fewer than nine leaves auxEspecie and auxFamilia
                                // unchanged.
                                ajustes3 = reader.getString("valor").split("-", -1);
                                try {
                                    if (!ajustes3[3].equals("")) {
                                        categ2 = ajustes3[3];
                                    }
                                    if (!ajustes3[4].equals("")) {
                                        categ1 = ajustes3[4];
                                    }
                                    auxEspecie = ajustes3[7];
                                    auxFamilia = ajustes3[8];
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }
                        if (reader.getString("campo").equals("ORDPRODDEF")) {
                            if (sync || reader.getString("empresa").equals(keyEmpresa)) {
                                // Setting 1 maps to order "6", 2 to "1" and 3 to "3". Any other
                                // value leaves ordenProductos as it was, and that value is still
                                // copied to ordenProductosDefecto.
                                switch (reader.getString("valor")) {
                                    case "1":
                                        ordenProductos = "6";
                                        break;
                                    case "2":
                                        ordenProductos = "1";
                                        break;
                                    case "3":
                                        ordenProductos = "3";
                                        break;
                                }
                                ordenProductosDefecto = ordenProductos;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cFill.moveToNext());
            }
        }

        //creamos el array en el caso de que no se haya inicializado anteriormente
        if (products == null) {
            products = new ArrayList<>();
        }

        // The category filter buttons appear only when CAJACOMODATO ETIQUETA supplied a non-empty
        // label at that position.
        if (!categ2.equals("")) { //nombre categoria2
            fabFilter.setVisibility(View.VISIBLE);
            fabFilter.setOnClickListener(this);
            fabFilter.setTag(0);
            fabFilter.setLabelText("Filtrar por " + categ2);
        }
        if (!categ1.equals("")) { //nombre categoria1
            fabCategory1.setVisibility(View.VISIBLE);
            fabCategory1.setOnClickListener(this);
            fabCategory1.setTag(0);
            fabCategory1.setLabelText("Filtrar por " + categ1);
        }

        // Cart and cancel buttons are only shown when the first discount is not "0".
        if (!discount1.equals("0")) {
            fabCart.setVisibility(View.VISIBLE);
            fabCart.setOnClickListener(this);
            fabCancel.setVisibility(View.VISIBLE);
            fabCancel.setOnClickListener(this);
        }

        fabAddProduct.setVisibility(View.VISIBLE);
        fabAddProduct.setOnClickListener(this);
        fabAddProduct.setTag(0);
        fabAddProduct.setLabelText("Filtrar por proveedor");

        fabFilter4.setOnClickListener(this);
        fabFilter6.setOnClickListener(this);

        // Each of these three search settings enables its button only for the exact value "1". Any
        // other value hides it.
        if (!accion_buscar1.equals("1")) {
            fabAction.setVisibility(View.GONE);
        } else {
            fabAction.setOnClickListener(this);
        }
        if (!accion_buscar2.equals("1")) { //si no visualiza los productos estrella
            fabAlphabeticSort.setVisibility(View.GONE);
        } else {
            fabAlphabeticSort.setLabelText("Productos Estrella");
            fabAlphabeticSort.setImageResource(R.mipmap.star_off);
            fabAlphabeticSort.setOnClickListener(this);
        }
        if (!accion_buscar3.equals("1")) { //si no visualiza los productos mas pedidos
            fabAdd2.setVisibility(View.GONE);
        } else {
            fabAdd2.setLabelText("Productos Mas Pedidos");
            fabAdd2.setImageResource(R.mipmap.ic_action_filter);
            fabAdd2.setOnClickListener(this);
        }

        if (AppConfig.getInstance().isMostBoughtEnabled()) {
            fabAdd.setVisibility(View.VISIBLE);
            fabAdd.setOnClickListener(this);
            fabAdd.setLabelText("Productos más comprados");
        }

        checkStockAndLoad();
    }

    @Override
    public final void setToolbarItemsVisible(boolean visible) {
        // The first failing call stops the remaining updates, so the menu can be left partly
        // updated. The failure is only logged.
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

            // For this company the extra item and the current-account item are always hidden,
            // whatever visible is.
            if (companyName.equals("razzini")) {
                extraMenuItem.setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(AppConfig.getInstance().isCuentaCorrienteEnabled() && visible);
            }

            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }

            // The campaign item follows visible only when there is no campaign id or the client is
            // featured (destacado == 1). Otherwise it stays hidden.
            if (campanaId.equals("") || client.getDestacado() == 1) {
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
        // This screen always builds a ProductAdapter5 whatever the caller passes, with -1 as its
        // first argument and empty strings in the two fixed positions.
        return new ProductAdapter5(-1, products, position, user, prodSelect, "", "", listFrom, key, keyEmpresa, client, myNombres,
                noClick, titOrden, dealOrder, discount1, discount2, editLista, allowPriceModification);
    }
}
