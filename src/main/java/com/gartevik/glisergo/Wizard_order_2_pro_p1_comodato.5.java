/*
 * Part of an Android screen for building a comodato order, keeping two product lists in step:
 * `products`, the list shown to the user, and `products2`, the items already in the order, whose
 * size is mirrored in `addedCount` and `addedCodes`. `updateItems` merges one edited item into a
 * list and, when the client is active, groups items by the key from `findDpaPrice`, sums their
 * quantities per group and writes that group's extra discount back onto each member.
 * `onActivityResult` takes results from child screens: a reloaded order (request 1), a scanned
 * barcode (request 3) or a set of per-code quantities for one group (request 5). For request 5 it
 * recomputes discounts and unit prices before updating the order. The static fields `client`,
 * `comodato` and `cachedQuery` feed the database lookups used throughout.
 */
package com.gartevik.glisergo;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter2;
import adaptadores.UiUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.ProductModel;

/**
 * Static fields belong to the class, not the instance, so `client`, `comodato`, `cachedQuery`,
 * `firstLoad` and `addedProducts` keep their values across recreations of this activity until the
 * process ends.
 */
public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback{

    public LoadProductsTask currentTask;
    public static List<String> brandFilter;
    public static List<String> categoryFilter;
    /**
     * The list shown to the user; request 5 replaces entries here by index, so positions must stay
     * aligned with the adapter's list.
     */
    public List<ProductModel> products;
    /**
     * Items already in the order; every add or remove here is paired with a change to `addedCount`
     * and `addedCodes` and a call to `updateBadge`.
     */
    public ArrayList<ProductModel> products2;
    public LinkedHashMap<String, List<ProductModel>> groupedProducts2;
    public FloatingActionButton fabConfirm;
    public EditText searchInput;
    public EditText codeInput;
    public boolean barcodeScanned;
    public boolean dataLoaded;
    public static ClienteModel client;
    public static ComodatoModel comodato;
    public static String cachedQuery;
    public static boolean firstLoad = true;
    public String etiquetaEspecie;
    public String imageModel;
    public String clientCode;
    public String codigoEmpresa;
    public static String lastQuery2 = "";
    /**
     * Codes of the products in `products2`, kept alongside `addedCount` so both can be undone when
     * an entry is replaced or removed.
     */
    public ArrayList<String> addedCodes = new ArrayList<>();
    public int addedCount = 0;
    public static boolean conDescuentoPre;
    public double discountDiff;
    public double discountAmount;
    /**
     * Filled from the "mapsids" extra of request 5; each value is stored as the quantity of the
     * product with that code.
     */
    public HashMap<String, Double> preciosPorCodigo;
    /**
     * Product matched by the last barcode scan, handed to the quantity dialog.
     */
    public ProductModel currentProduct;
    public MenuItem itemFiltro;
    public MenuItem itemBuscar;
    public int selectedPosition;
    public int homeIndex;
    public boolean activo3=false;
    public MenuItem itemCountItem;
    public double descuentoActual = 0;
    public double globalDiscount2=0;
    public double deudaCliente=0;
    public String validateQuantity="0";
    public FloatingActionMenu menuOrden;
    public FloatingActionButton btnSeleccionarOrden;
    public FloatingActionButton btnFiltroRubro, botonStock, btnFiltroDescuentos, addButton, btnOrdenNombreAsc;
    public String filtroStock;
    public SearchView searchView;
    public LinkedHashMap<String, ArrayList<String>> camposPorOrden;
    public LinkedHashMap<String, ArrayList<String>> camposPorProducto;
    /**
     * Raw static list that receives products flagged `isnew` when request 1 comes back without
     * `RESULT_OK`.
     */
    public static ArrayList addedProducts;
    public boolean clienteActivo;
    public static String codigoSeleccionado = "-1";

    /**
     * Puts `addedItem` into `currentItems` in place of each entry with the same code, or of an
     * entry whose code contains "_" when `addedItem.isnew` and `CodeUtils.matchesPrefix` accepts
     * it. The replaced entry keeps its index. An unmatched item is appended only when `canAdd` is
     * true, and is otherwise dropped. When `clienteActivo` is true, group discounts are then
     * recalculated and pushed to the adapter through `replaceProduct`.
     */
    public final void updateItems(List<ProductModel> currentItems, ProductModel addedItem, boolean canAdd) {

        boolean isUpdated = false; //si fue reemplazado o no
        // Maps each group key to the summed quantity of its items; for example, two items with
        // quantities 2 and 3 that share key K give K → 5.0.
        HashMap<String, Double> cantidadesPorGrupo = new HashMap<>();
        AppDatabase appDatabase = AppDatabase.getInstance(this);

        // The loop does not break on a match, so every matching entry is replaced. Each entry is
        // counted into its group after any replacement, so the new quantity is the one summed.
        for (int i = 0; i < currentItems.size(); i++) {
            String code = currentItems.get(i).getCode();
            String codeAdded = addedItem.getCode();
            //si estan en la lista, lo reemplaza por el nuevo
            if (currentItems.get(i).getCode().equals(codeAdded)||(addedItem.isnew &&currentItems.get(i).getCode().contains("_") && CodeUtils.matchesPrefix(codeAdded, "_", 0, code))) {
                currentItems.remove(currentItems.get(i));
                currentItems.add(i, addedItem);
                isUpdated = true; //si lo encontró ya lo actualiza
            }

            //CALCULO LA CANTIDAD DE BULTOS A AGREGAR
            if(clienteActivo){
            // The key comes from the database for this item, the cached query and the client;
            // items with equal keys share one discount tier.
            String clave = appDatabase.findDpaPrice(currentItems.get(i), cachedQuery, client);
            try{
                double cantidadesTotales = 0;
                // A quantity that does not parse throws here; the item is left out of its group
                // total, the error is logged and the loop goes on.
                double cantidadBultos = Double.parseDouble(currentItems.get(i).getQuantity());
                if(cantidadesPorGrupo.get(clave)!=null){
                    cantidadesTotales=cantidadesPorGrupo.get(clave);
                }
                cantidadesPorGrupo.put(clave,cantidadesTotales + cantidadBultos);
            } catch (Exception e) {
                Log.e("wizard2_pro_p1","updateitems error 1");
                e.printStackTrace();
            }
            }
        }
        // An item with no match is added only when `canAdd` is true; with `canAdd` false it is
        // silently dropped.
        if (!isUpdated && canAdd) { //chequea si es un agregado nuevo
            currentItems.add(addedItem);

            if(clienteActivo){
                // The loop above saw only items that were already present, so a newly appended
                // item has to be counted into its group separately.
                String clave = appDatabase.findDpaPrice(addedItem, cachedQuery, client);
                try{
                    double cantidadesTotales = 0;
                    double cantidadBultos = Double.parseDouble(addedItem.getQuantity());
                    if(cantidadesPorGrupo.get(clave)!=null){
                        cantidadesTotales=cantidadesPorGrupo.get(clave);
                    }
                    cantidadesPorGrupo.put(clave,cantidadesTotales + cantidadBultos);
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1","updateitems error 2");
                    e.printStackTrace();
                }
            }
        }
        if(clienteActivo){
            // For each group, the summed quantity selects a discount through
            // `getDescuentoDespreaut`. Its first element becomes the extra discount of every item
            // whose key matches.
            Iterator<Map.Entry<String, Double>> iterator = cantidadesPorGrupo.entrySet().iterator();
            HashMap<String, Double> mapaCopia = new HashMap<>(cantidadesPorGrupo); // copia antes de recorrer
            while (iterator.hasNext()){
                Map.Entry<String, Double> entry = iterator.next();
                String clave = entry.getKey();
                double cantidadTotal = entry.getValue();
                String[] resultadoInvalido = appDatabase.getDescuentoDespreaut(clave, cachedQuery, cantidadTotal);
                for(int i=0; i < currentItems.size(); i++){
                    try{
                        // The key is looked up again for every item in every group, so this costs
                        // groups × items database calls. A null key or result throws, is logged,
                        // and skips only that item.
                        if(clave.equals(appDatabase.findDpaPrice(currentItems.get(i), cachedQuery, client))){
                            ProductModel producto = currentItems.get(i);
                            producto.setExtraDiscount(resultadoInvalido[0]);
                            currentItems.remove(currentItems.get(i));
                            currentItems.add(i, producto);
                            // Besides replacing the entry in the list, the adapter is told
                            // directly so the visible row shows the new extra discount.
                            currentPageAdapter().replaceProduct(producto);
                        }
                    } catch (Exception e) {
                        Log.e("wizard2_pro_p1","updateitems error 3");
                        e.printStackTrace();
                    }
                }
                // Removing each entry after use empties the local map; nothing else reads it.
                iterator.remove();
            }
        } else {
            currentPageAdapter().notifyDataSetChanged();
        }
        currentPageAdapter().notifyDataSetChanged();
    }

    /**
     * Dispatches on `requestCode` only when the result is `RESULT_OK`. On any other result,
     * request 1 with data syncs the returned order into the shown list, and request 3 restores the
     * original order.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The returned order replaces `products2` entirely. `addedCount` is taken from its
            // size, `addedCodes` from "array_count" and `comodato` from "comprobante padre", and
            // then the products are reloaded in the background.
            if (requestCode == 1) {
                if (itemFiltro != null) {
                    itemFiltro.setVisible(true);
                }
                if (itemBuscar != null) {
                    itemBuscar.setVisible(true);
                }
                firstLoad = true;
                addedCodes = new ArrayList<>();
                products2 = data.getParcelableArrayListExtra("productos");
                comodato = data.getParcelableExtra("comprobante padre");
                addedCount = products2.size();
                addedCodes = data.getStringArrayListExtra("array_count");
                currentTask = new LoadProductsTask(this);
                // `THREAD_POOL_EXECUTOR` lets the task run in parallel with other `AsyncTask`s
                // instead of queuing behind them on the default serial executor.
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5});
            } else if (requestCode == 3) { //LECTURA DE CÓDIGO DE BARRAS
                if (data != null) {
                    barcodeScanned = true;
                    String barcode = data.getStringExtra("code");
                    ToneGenerator toneGenerator = new ToneGenerator(5, 100);
                    AppDatabase db = AppDatabase.getInstance(this);
                    // Element 0 of the result is used as the product code to find, and element 1
                    // is passed to the quantity dialog.
                    String[] barcodeParts = db.getCodBarraData(barcode, this.codigoEmpresa);
                    boolean found = false;
                    //primero en la lista que se muestra
                    for (ProductModel producto : currentPageAdapter().items) {
                        if (producto.getCode().equals(barcodeParts[0])) {
                            currentProduct = producto;
                            found = true;
                            break;
                        }
                    }
                    //luego en los productos ya agregados
                    if (!found) {
                        for (ProductModel producto : products2) {
                            if (producto.getCode().equals(barcodeParts[0])) {
                                currentProduct = producto;
                                // A product found only in the order is appended to the end of the
                                // shown list, so the quantity dialog can act on a visible row.
                                addProductAt(currentPageAdapter().items.size(), producto);
                                currentPageAdapter().items.size();
                                found = true;
                                break;
                            }
                        }
                    }
                    //por último en la base de datos
                    if (!found) {
                        // The first element of `parseCursor`'s result is taken as the product
                        // list; an empty list means the code is unknown for this client and
                        // company.
                        List<ProductModel> lista = (List<ProductModel>) ProductModel.parseCursor(db.getProductForClient(client, barcodeParts[0], false, this.codigoEmpresa), this, client.getListapre(), descuentoActual, globalDiscount2, deudaCliente, client, this.codigoEmpresa).get(0);
                        if (lista.size() > 0) {
                            currentProduct = lista.get(0);
                            addProductAt(currentPageAdapter().items.size(), lista.get(0));
                            currentPageAdapter().items.size();
                            found = true;
                        }
                    }
                    if (found) {
                        toneGenerator.startTone(21, 150);
                        // A position of -1 is passed because the product was located by code
                        // rather than by a tapped row.
                        showQuantityDialog(barcodeParts[1], currentProduct, -1, null);
                    }
                    // An unmatched scan plays a different tone and shows a modal dialog naming the
                    // barcode.
                    if (!found) {
                        toneGenerator.startTone(97, 200);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false));
                        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                        builder.setMessage("El producto con el código de barras " + barcode + " no se ha encontrado.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new OkClickListener2(this));
                        Dialog dialog = builder.create();
                        dialog.show();
                        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        messageView.setTypeface(Typeface.DEFAULT);
                    }
                }
            } else if (requestCode == 5) {
                if (data != null) {
                    // Passing the current field as the default keeps the previous value when the
                    // extra is absent.
                    discountDiff = data.getDoubleExtra("diferencia", discountDiff);
                    discountAmount = data.getDoubleExtra("descuento", discountAmount);
                    this.preciosPorCodigo = (HashMap<String, Double>) data.getSerializableExtra("mapsids");
                    ArrayList<String> codigosIngresadosManualmente = new ArrayList<>(); //códigos ya procesados en la lista actual
                    // Only shown products whose `getDpa()` equals this id are updated from the
                    // map; the others keep their state.
                    String dpId = data.getStringExtra("dpa");
                    // `i` follows the position in `products` for every product, including skipped
                    // ones, so `products.remove(i)` and `products.add(i, …)` hit the same slot as
                    // the current product.
                    int i = 0;
                    // Iterating over a copy lets the loop replace entries of `products` by index
                    // without disturbing the iteration.
                    for (ProductModel producto : new ArrayList<>(products)) {
                        String codigo = producto.getCode();
                        if (preciosPorCodigo.get(codigo) != null && producto.getDpa().equals(dpId)){
                        codigosIngresadosManualmente.add(codigo);
                        double nuevoPrecio = preciosPorCodigo.get(codigo);
                        producto.setQuantity(String.valueOf(nuevoPrecio));
                        // The returned discount is applied only when the difference is zero. For
                        // example, a difference of 0 and an amount of 5 give "5.0", while any
                        // nonzero difference gives "0".
                        String desc=discountDiff==0?String.valueOf(discountAmount):"0";
                        producto.setExtraDiscount(desc);
                        //AGREGANDO EL PRODUCTO A LA LISTA DE PRODUCTOS LUEGO DE VALIDAR EL DESCUENTO
                        if (nuevoPrecio != 0 && !producto.getEnable().equals("N")) {
                                addedCount++;
                                addedCodes.add(codigo);
                                producto.setEnable("N");
                                double preciosinimpint = Double.parseDouble(producto.price);
                                double dto=0, dto1=0, dto2=0, dto3=0, dto4=0;
                                double unitPrice;
                                try {
                                    AppDatabase db = AppDatabase.getInstance(this);
                                    // Returns five automatic discount percentages for the
                                    // product's discount group and quantity, which become `dto`
                                    // through `dto4`.
                                    double [] descuentos = db.findDtoAuto(client, producto.grupo_dto, Double.parseDouble(producto.getQuantity()), codigoEmpresa, producto.getDtocli(), producto.getPrecli(), producto.incremento, producto.getBulto());
                                    dto=descuentos[0]; dto1=descuentos[1]; dto2=descuentos[2]; dto3=descuentos[3]; dto4=descuentos[4];
                                    String desprea = producto.getDesprea();
                                    double dtopromo = producto.getDtopromo();
                                    // Element 0 is taken as the unit price and element 1 as the
                                    // price after discounts, so `val_dto` is the total amount
                                    // discounted from the base price.
                                    double[] resultado = HelperApp.applyDiscounts(this , preciosinimpint, dto, dto1, dto2, dto3,
                                            dto4, desprea, dtopromo);
                                    unitPrice = resultado[0];
                                    double val_dto = preciosinimpint-resultado[1]; //monto de dtos. aplicados
                                    // Builds a label of the form "$amount | 10%+5%". The first
                                    // nonzero percentage is preceded by " | " and later ones by
                                    // "+". Zeros are skipped, and `desprea` comes last unless it
                                    // is "0" or empty. Each number is formatted by `HelperApp`.
                                    desc = "$"+ HelperApp.formatAmount(this,val_dto) +
                                            (dto == 0 ? "" : " | " + HelperApp.formatNumber(this,String.valueOf(dto)) + "%") +
                                            (dto1 == 0 ? "" : ((dto==0?" | ":"+") + HelperApp.formatNumber(this,String.valueOf(dto1)) + "%")) +
                                            (dto2 == 0 ? "" : ((dto==0 && dto1==0?" | ":"+")+ HelperApp.formatNumber(this,String.valueOf(dto2)) + "%")) +
                                            (dto3 == 0 ? "" : ((dto==0 && dto1==0 && dto2==0?" | ":"+")+ HelperApp.formatNumber(this,String.valueOf(dto3)) + "%")) +
                                            (dto4 == 0 ? "" : ((dto==0 && dto1==0 && dto2==0 && dto3==0?" | ":"+")+ HelperApp.formatNumber(this,String.valueOf(dto4)) + "%")) +
                                            (producto.getDesprea().equals("0") || producto.getDesprea().equals("") ? "" : ((dto==0 && dto1==0 && dto2==0 && dto3==0 && dto4==0?" | ":"+")+HelperApp.formatNumber(this, producto.getDesprea())+"%"));
                                    double precioConDesc = preciosinimpint - val_dto;
                                    // The price after line discounts passes through
                                    // `descuentoActual` and then `globalDiscount2`, each step's
                                    // result feeding the next.
                                    double valor_dto = AdapterUtils.computeRemainder(descuentoActual, 100, precioConDesc, precioConDesc);
                                    double importe_dto = AdapterUtils.computeRemainder(globalDiscount2, 100, valor_dto, valor_dto);
                                    // Takes `deudaCliente` as a percentage of the amount; for
                                    // example, 10 on 200 gives 20.
                                    double importeDesc = deudaCliente / 100.0 * importe_dto;
                                    double ivaLinea = 0;
                                    // When any of the five discounts is 100%, the price from
                                    // `applyDiscounts` is kept and the line tax stays 0.
                                    // Otherwise, for example, a value of 100 with 21% tax and 2 of
                                    // internal taxes gives 21 of tax and a unit price of 123.
                                    if (dto != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) { //si ninguno es 100%
                                        double valor = importe_dto - importeDesc;
                                        ivaLinea = producto.iva * valor / 100;
                                        double subtotal = valor + ivaLinea + producto.impinternos;
                                        unitPrice = subtotal;
                                    }
                                    String unitPriceStr = String.valueOf(unitPrice);
                                    producto.descuentos = desc;
                                    producto.setUnitPrice(unitPriceStr);
                                    producto.priceoriginal = unitPriceStr;

                                    producto.dto = dto;
                                    producto.dto1 = dto1;
                                    producto.dto2 = dto2;
                                    producto.dto3 = dto3;
                                    producto.dto4 = dto4;
                                    producto.iva_importe = String.valueOf(ivaLinea);
                                } catch (Exception e) {
                                    // If the discount lookup fails, the product is still added to
                                    // the order with its new quantity, but its price and discount
                                    // fields are left unchanged.
                                    UiUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                                }
                                //quitar la entrada previa del mismo producto
                                for(int j=0; j < products2.size(); j++){
                                    if(products2.get(j).getCode().equals(producto.getCode())){
                                        products2.remove(j);
                                        addedCount--;
                                        addedCodes.remove(codigo);
                                    }
                                }
                                updateBadge();
                                products2.add(producto);
                            } else if(nuevoPrecio==0 && producto.getEnable().equals("N")){
                                addedCount--;
                                addedCodes.remove(codigo);
                                producto.setEnable("S");
                                updateBadge();
                                products2.remove(producto);
                            }
                            // The product's slot in the shown list and the adapter's row are
                            // updated for every product taken from the map, whether or not its
                            // order membership changed.
                            products.remove(products.get(i));
                            products.add(i, producto);
                            currentPageAdapter().replaceProduct(producto);
                        }
                        i++;
                    }

                    //VALIDAR CUALES PRODUCTOS NO ESTÁN EN EL RECYCLERVIEW (LISTA ACTUAL)
                    AppDatabase db = AppDatabase.getInstance(this);
                    // Codes entered for products that are not in the shown list are looked up in
                    // the database. A zero value removes the product from the order; any other
                    // value adds the first row found with that quantity, in place of an earlier
                    // entry in the order. An empty lookup throws at
                    // lista.get(0), and the exception is ignored so the remaining codes are still
                    // processed.
                    for (Map.Entry<String, Double> entry : preciosPorCodigo.entrySet()) {
                        if (!codigosIngresadosManualmente.contains(entry.getKey())) {
                            List<ProductModel> lista = (List<ProductModel>) ProductModel.parseCursor(db.getProductForClient(client, entry.getKey(), false, this.codigoEmpresa), this, client.getListapre(), descuentoActual, globalDiscount2, deudaCliente, client, this.codigoEmpresa).get(0);
                            try {
                                if( entry.getValue()==0){
                                    addedCount--;
                                    addedCodes.remove(entry.getKey());
                                    products2.remove(findProductByCode(entry.getKey()));
                                }
                                else{
                                    lista.get(0).setQuantity(String.valueOf(entry.getValue()));
                                    lista.get(0).setEnable("N");
                                    // An earlier entry of the product in the order is removed,
                                    // undoing its count and code, so the loaded one replaces it.
                                    for (int j = products2.size() - 1; j >= 0; j--) {
                                        if (products2.get(j).getCode().equals(entry.getKey())) {
                                            products2.remove(j);
                                            addedCount--;
                                            addedCodes.remove(entry.getKey());
                                        }
                                    }
                                    addedCount++;
                                    addedCodes.add(entry.getKey());
                                    products2.add(lista.get(0));
                                }
                                updateBadge();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            } else {
                // Any other request code with `RESULT_OK` resets the list to its original order.
                restoreOriginalOrder();
            }
        } else {
            // A cancelled or failed result ends any scan in progress, so later screens do not
            // treat it as barcode driven.
            this.barcodeScanned=false;
            if (requestCode == 1 && data != null) {
                ArrayList<ProductModel> products2aux = data.getParcelableArrayListExtra("productos");
                boolean requiereRecalculo=false;
                // A different number of items means items were added or removed on the other
                // screen, so the shown list must be rebuilt.
                if(products2aux.size()!=products2.size()){
                    requiereRecalculo=true;
                }
                this.products2 = products2aux;
                for (ProductModel product : products2aux) {
                    // Products flagged `isnew` are appended to the shown list. Known ones replace
                    // the first entry with the same code at its index, and a changed quantity
                    // there also forces a rebuild.
                    if(product.isnew){
                        products.add(product);
                        addedProducts.add(product);
                    } else {
                        for (int i = 0; i<products.size(); i++) {
                            if (products.get(i).getCode().equals(product.getCode())) {
                                if(!requiereRecalculo){
                                    if(!products.get(i).getQuantity().equals(product.getQuantity())){
                                        requiereRecalculo=true;
                                    }
                                }
                                products.remove(products.get(i));
                                products.add(i, product);
                                break;
                            }
                        }
                    }
                }
                // The list is rebuilt only on a size or quantity change, which avoids a refresh
                // when the other screen was closed without edits.
                if(requiereRecalculo){
                    refreshProductList(products, false);
                }
            } else if(requestCode==3){
                // A cancelled barcode scan puts the list back in its original order.
                restoreOriginalOrder();
            }
        }
    }
}
