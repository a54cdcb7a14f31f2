/*
 * Adapts the shared quick-load screen to comodato documents: typed quantities are parsed, checked
 * against the product's step and merged into the productos cart, while the search results in
 * productosBusqueda are marked to match it. addProductByQuantity hands off to validateIncrement
 * and insertOrUpdateProducts, which in turn calls updateItems. refreshProductList and
 * applyDpaPrices bring search results and mapSids quantities into the same cart. itemsCount and
 * codigosAgregados are changed alongside productos in these paths, and updateItemCount is called
 * after such changes.
 */
package com.gartevik.glisergo;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import adaptadores.ProductAdapter2;
import adaptadores.ProductAdapter5;

import helper.AppDatabase;
import helper.HelperApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.ProductModel;

/**
 * Quick-load screen for the "comodato" list type. Typed quantities for productoActual are added
 * to or removed from productos, and itemsCount and codigosAgregados track which codes are currently
 * in that list.
 */
public class CargaRapidaComodatoActivity extends CargaRapidaBaseActivity {

    @Override
    public final void addProductByQuantity(String text) {
        // Text that does not parse as a number (a lone ".") shows a message and changes nothing.
        double current;
        try {
            current = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Debe ingresar un valor", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after a number was parsed; insertOrUpdateProducts clears it again when the
        // entry is refused.
        inputActive = true;

        boolean isValidIncrement = true;
        
        // The step check runs only when validarCantidad is "1". A quantity off the step becomes 0
        // and is rejected with a message; an existing line keeps its quantity.
        if (validarCantidad.equals("1")) {
            isValidIncrement = validateIncrement(current);
            if (!isValidIncrement) {
                current = 0;
            }
        }

        // The raw text, not current, becomes the quantity of a newly added product, so "3" is
        // stored as typed; current is used for existing lines and for the zero checks.
        insertOrUpdateProducts(text, current, isValidIncrement);
    }

    /**
     * Checks the typed amount alone, not the cart total, against the step chosen by incrementar:
     * "1" uses the product's incremento, "2" its bulto, and any other value accepts every amount.
     * A step that fails to parse is logged and the amount counts as valid.
     */
    private boolean validateIncrement(double current) {
        boolean isValidIncrement = true;
                                                            
        switch (incrementar) {
            case "1":
                try {
                    double incremento = Double.parseDouble(productoActual.incremento);
                    // BigDecimal avoids binary rounding: 6 with incremento 1.5 leaves remainder 0
                    // and passes, while 5 leaves 0.5 and is refused. A zero step is refused here
                    // because BigDecimal.remainder would throw on it, and the catch would then
                    // accept the amount.
                    if (incremento == 0 || BigDecimal.valueOf(current).remainder(BigDecimal.valueOf(incremento)).signum() != 0) {
                        isValidIncrement = false;
                    }
                } catch (Exception e) {
                    Log.e("Wizard2", "No se pudo optener el incremento unidad");
                }
                break;
            case "2":
        
                try {
                    double bulto = Double.parseDouble(productoActual.getBulto());
                
                    // Plain double remainder: with bulto 12, 24 passes and 18 (remainder 6) fails;
                    // a bulto of 0 gives NaN, which is not 0, so the amount fails.
                    if (current % bulto != 0) {
                        isValidIncrement = false;
                    }
                    
                } catch (Exception e) {
                    Log.e("Wizard2", "No se pudo optener el incremento bulto");
                }
                
                break;
        }
        return isValidIncrement;
    }

    /**
     * Returns true when productoActual was not yet in productos. An existing line gets current
     * added to it, or is removed when current is 0 (kept when the quantity was rejected). A
     * missing product is appended only for a non-zero quantity.
     */
    private boolean insertOrUpdateProducts(String text, double current, boolean isValidIncrement) {
        // Starts true and flips to false once productoActual is found, so true means the product
        // was not in the cart.
        boolean isFoundEquals = true;

        // Becomes true only when the cart actually changed, which gates the refresh at the end.
        boolean insert = false;

        for (int i = 0; i < productos.size(); i++) {
            // Match is by identifier, not object identity, so a fresh copy of the same product
            // still updates the existing line.
            if (productos.get(i).getIdentificador().equals(productoActual.getIdentificador())) {
                isFoundEquals = false;

                if (current == 0) {
                    String id = productos.get(i).getIdentificador();
                    
                    // A rejected quantity leaves the line as it is.
                    if (isValidIncrement) {
                        // The itemsCount guard keeps the counter from going below zero when the
                        // code was never counted.
                        if (itemsCount != 0 && codigosAgregados.contains(id)) {
                            itemsCount--;
                            codigosAgregados.remove(id);
                        }

                        // Removing inside the loop is fine here because the loop breaks right
                        // after this branch.
                        productos.remove(productos.get(i));
                        Toast.makeText(this, "El producto " + productoActual.getIdentificador() + " | " + productoActual.getName() + " se quitó del pedido", Toast.LENGTH_SHORT).show();
                        insert = true;
                    } else {
                        HelperApp.showToast(R.color.toast_error, CargaRapidaComodatoActivity.this, getString(R.string.txt_error_value_cant));
                        codigoEdit.setText("");
                        inputActive = false;
                    }

                } else {
                    // The amount is added to the stored quantity: a line holding "2" with 3 typed
                    // becomes 5, then is formatted by HelperApp.
                    current = current + Double.parseDouble(productos.get(i).getNumber());
                    productos.get(i).setNumber(HelperApp.formatNumber(CargaRapidaComodatoActivity.this, String.valueOf(current)));
                    insert = true;
                }

                // Only the first matching line is touched.
                break;
            }
        }
        if (isFoundEquals) {
            if (current == 0) {
                String id = productoActual.getIdentificador();
                
                // Even for a product not in the cart, a listed code is dropped and counted down on
                // a zero entry.
                if (itemsCount != 0 && codigosAgregados.contains(id)) {
                    itemsCount--;
                    codigosAgregados.remove(id);
                }
                if (isValidIncrement) {
                    Toast.makeText(this, "Debe ingresar un valor distinto de 0", Toast.LENGTH_LONG).show();
                } else {
                    HelperApp.showToast(R.color.toast_error, CargaRapidaComodatoActivity.this, getString(R.string.txt_error_value_cant));
                }
                codigoEdit.setText("");
                inputActive = false;

            } else {
                // "N" is the selected marker used across this screen; refreshProductList and
                // applyDpaPrices read and set the same value.
                productoActual.setNumber(text);
                productoActual.setEnable("N");
                
                productos.add(productoActual);
                itemsCount++;
            
                insert = true;
            }

        }

        // Only an actual change refreshes the adapter and sets resultOk. A zero or rejected entry
        // for a new product leaves the list untouched.
        if (insert == true) {
            // isFoundEquals is passed as addIfMissing: a new product is already in productos and
            // gets replaced in place, while a removed line is not put back because addIfMissing is
            // then false.
            updateItems(productos, productoActual, isFoundEquals);
            adapter.notifyDataSetChanged();
            setInputMode(true);
            clearProductsAdapter();
            resultOk = true;
        }

        // Runs even when nothing changed, so the displayed count follows itemsCount after refused
        // entries too.
        updateItemCount();
        return isFoundEquals;
    }

    @Override
    public final ProductAdapter2 createAdapter(int displayMode, String filterText, String[] headerList,
                                            ClienteModel cliente, String incrementMode, String displayOption, boolean useRubros, String codigoEmpresa,
                                            String empresa, boolean showCosts, String incrementFlag) {
        // The adapter starts with an empty product list.
        ArrayList<ProductModel> products = new ArrayList<>();

        // The names shift by one: bonificacion feeds the first string, bonificacion1 the second
        // and bonificacion2 the third.
        String bonificacion1Str = String.valueOf(bonificacion);
        String bonificacion2Str = String.valueOf(bonificacion1);
        String bonificacion3Str = String.valueOf(bonificacion2);
        String filterValue = "";
        String codigoImpuesto = "";
        String pedidosDescuento = usuario.getPermisos().p_pedidos_descuento;

        return new ProductAdapter5(5, products, displayMode, filterText, headerList, codigoImpuesto, filterValue, bonificacion1Str, bonificacion2Str, bonificacion3Str, cliente, incrementMode, useRubros, codigoEmpresa, false, "", "", showCosts, incrementFlag);
    }

    /**
     * Marks catalogue items that are already in productos as selected ("N") and copies their
     * quantity. reload is the same list as productosBusqueda, so insertions made here also show in the
     * list.
     */
    @Override
    public final void refreshProductList() {
        List<ProductModel> reload = productosBusqueda;

        // With a search still pending, the input mode, the code field and the single-result pick
        // are all left alone.
        if (!pendingSearch) setInputMode(true);

        // No results clear the adapter and return focus and keyboard to the emptied code field.
        if (reload.size() <= 0) {
            clearProductsAdapter();
            if (!pendingSearch) {
                codigoEdit.setText("");
                codigoEdit.requestFocus();
                toggleKeyboard(true);
            }
        } else {
            if (productos != null) {
                int pos = 0;
                List<String> productsRemoved = new ArrayList<>();
                for (ProductModel p : productos) {
                    // Every cart code is registered in codigosAgregados here, without duplicates.
                    if (!codigosAgregados.contains(p.getIdentificador())) codigosAgregados.add(p.getIdentificador());
                    int index = 0;
                    for (ProductModel g : productosBusqueda) {
                        if (p.getIdentificador().equals(g.getIdentificador())) {
                            if (p.isnew) {
                                // A new cart item gets a unique identifier from its catalogue
                                // index and cart position: "A100" matched at index 3 as the first
                                // cart item becomes "A100_3_0". It also takes the catalogue item's
                                // classification, and g is replaced by the cart object so the
                                // marks below land on it.
                                p.setIdentificador(p.getIdentificador() + "_" + index + "_" + pos);
                                p.rubro = g.rubro;
                                p.subrubro = g.subrubro;
                                p.especie = g.especie;
                                p.subespecie = g.subespecie;

                                g = p;
                            }
                            g.setNumber(p.getNumber());
                            g.setEnable("N");
                            if (p.isnew) {
                                // Inserted right after its catalogue match, once; the break that
                                // follows ends the for-each before its iterator sees the changed
                                // list.
                                if(!productosBusqueda.contains(p)) {
                                    productosBusqueda.add(index + 1, p);
                                }
                            }
                            break;
                        } else {
                            if (!productsRemoved.contains(p.getIdentificador()))
                                productsRemoved.add(p.getIdentificador());
                        }
                        index++;
                    }
                    pos++;
                }
            }

            // The adapter gets the same list object that was changed above.
            updateAdapter(reload);

            if (!pendingSearch) {
                // A single result is taken as productoActual at once, with input mode set to
                // false.
                if (reload.size() == 1) {
                    productoActual = reload.get(0);
                    setInputMode(false);
                }
            }
        }
    }

    @Override
    public final ArrayList queryProductList(int page) {
        // Passes empty classification filters, an empty order list and false for every flag;
        // tiposFiltro, query, empresa and page are the only values taken from this screen.
        AppDatabase database = AppDatabase.getInstance(this);
        List<String> filterRubros = new ArrayList<>();
        List<String> filterSubRubros = new ArrayList<>();
        List<String> filterEspecies = new ArrayList<>();
        List<String> filterSubEspecies = new ArrayList<>();
        List<String> order = new ArrayList<>();

        return database.searchProducts(
                tiposFiltro,
                query,
                false,
                filterRubros,
                filterSubRubros,
                filterEspecies,
                filterSubEspecies,
                order,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                empresa,
                page
        );
    }

    /**
     * Applies the mapSids map. Products already in productosBusqueda with a matching dpa are updated
     * in place; other codes are loaded from the database for the client. A quantity of 0 deselects
     * and any other value selects, in place of an earlier cart entry.
     */
    @Override
    public final void applyDpaPrices(String maxSettingValue) {
        // Collects codes handled in the first loop, so the database pass below skips them.
        List<String> productsRemoved = new ArrayList<>();
        int pos = 0;
        // Iterates over a copy because productosBusqueda is modified at pos inside the loop.
        for (ProductModel p : new ArrayList<>(productosBusqueda)) {
            String idProduct = p.getIdentificador();
            // Only products whose dpa equals maxSettingValue are applied from the search list;
            // other codes in mapSids are loaded from the database below.
            if (mapSids.get(idProduct) != null && p.getDpa().equals(maxSettingValue)) {
                productsRemoved.add(idProduct);
                double qty = mapSids.get(idProduct);
                p.setNumber(String.valueOf(qty));
                // desprea takes descuento only when diferencia is 0, otherwise "0".
                p.setDesprea(diferencia == 0 ? String.valueOf(descuento) : "0");
                // Selecting: the counter goes up once for p and down once per earlier cart entry
                // removed, so a product already in the cart once nets to no change before p is
                // added.
                if (qty != 0 && !p.getEnable().equals("N")) {
                    itemsCount++;
                    codigosAgregados.add(idProduct);
                    p.setEnable("N");
                    for (int i = 0; i < productos.size(); i++) {
                        if (productos.get(i).getIdentificador().equals(p.getIdentificador())) {
                            productos.remove(i);
                            itemsCount--;
                            codigosAgregados.remove(idProduct);
                        }
                    }

                    updateItemCount();
                    productos.add(p);
                } else if (qty == 0 && p.getEnable().equals("N")) {
                    itemsCount--;
                    codigosAgregados.remove(idProduct);
                    p.setEnable("S");

                    updateItemCount();
                    productos.remove(p);
                }
                // Removing and reinserting at pos keeps the list size, so pos stays aligned with
                // the copy being iterated.
                productosBusqueda.remove(productosBusqueda.get(pos));
                productosBusqueda.add(pos, p);
                adapter.replaceProduct(p);
            }
            pos++;
        }
        AppDatabase database = AppDatabase.getInstance(this);
        for (Map.Entry<String, Double> map : mapSids.entrySet()) {
            if (!productsRemoved.contains(map.getKey())) {
                // The first element of parseCursor's result is taken as a list whose first item is
                // the product; for a non-zero quantity an empty list makes get(0) throw inside the
                // try below, and that code is skipped without a message.
                List listProduct = (List) ProductModel.parseCursor(database.getProductForClient(cliente, map.getKey(), false, empresa), CargaRapidaComodatoActivity.this, cliente.getListapre(), bonificacion, bonificacion1, bonificacion2, cliente, empresa).get(0);
                try {
                    // A zero quantity needs no loaded product: the cart entry found by
                    // findProductById is removed and the code deselected.
                    if (map.getValue() == 0) {
                        itemsCount--;
                        codigosAgregados.remove(map.getKey());
                        productos.remove(findProductById(map.getKey()));
                    } else {
                        ((ProductModel) listProduct.get(0)).setNumber(String.valueOf(map.getValue()));
                        ((ProductModel) listProduct.get(0)).setEnable("N");
                        // An earlier cart entry of the product is removed, undoing its count and
                        // code, so the loaded one replaces it.
                        for (int i = productos.size() - 1; i >= 0; i--) {
                            // Walking from the end keeps remove(i) from skipping the element that
                            // shifts into slot i.
                            if (productos.get(i).getIdentificador().equals(map.getKey())) {
                                productos.remove(i);
                                itemsCount--;
                                codigosAgregados.remove(map.getKey());
                            }
                        }
                        itemsCount++;
                        codigosAgregados.add(map.getKey());
                        productos.add((ProductModel) listProduct.get(0));
                    }
                    updateItemCount();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final void updateItems(List<ProductModel> list, ProductModel product, boolean addIfMissing) {
        // Every matching element is replaced, not just the first, since the loop does not break.
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            String code = product.getIdentificador();
            boolean isVariant = list.get(i).getIdentificador().contains("_");
            // New products carry a "code_index_pos" identifier; match them by their base code too
            if (list.get(i).getIdentificador().equals(code) || product.isnew && isVariant && adaptadores.UiHelpers.matchesPrefix(code, "_", 0, list.get(i).getIdentificador())) {
                // Removing and then adding at i keeps the product at the same position.
                list.remove(list.get(i));
                list.add(i, product);
                replaced = true;
            }
        }
        // Appends only when nothing matched and the caller asked for it.
        if (!replaced && addIfMissing) {
            list.add(product);
        }
        // Every call ends the same way: refresh the adapter, revalidate prices, update the count
        // and mark the result as ok.
        adapter.notifyDataSetChanged();
        validatePrices();
        updateItemCount();
        resultOk = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The base setup runs first; usuario, recyclerView and the display settings are read only
        // after it.
        super.onCreate(savedInstanceState);

        empresa = usuario.getPermisos().codigoempresa;
        // Comodato lists name their documents "comodato".
        tipoComprobante = "comodato";

        List<ProductModel> products = new ArrayList<>();

        String bonificacion1 = String.valueOf(this.bonificacion);
        String bonificacion2 = String.valueOf(this.bonificacion1);
        String bonificacion3 = String.valueOf(this.bonificacion2);

        // Arguments are positional: mostrarStock is the display mode, cajaProducto the filter
        // text, etiquetas the headers, incrementar the increment mode, isAcopio the rubro flag,
        // hasDiscount the show-costs flag and validarCantidad the increment flag.
        adapter = createAdapter(mostrarStock, cajaProducto, etiquetas,
                cliente, incrementar, modImgProd, isAcopio, empresa,
                estadoFiltro, hasDiscount, validarCantidad);

        recyclerView.setAdapter(adapter);
    }

}
