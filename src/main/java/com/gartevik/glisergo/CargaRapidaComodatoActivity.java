package com.gartevik.glisergo;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import adaptadores.ProductAdapter2;
import adaptadores.ProductAdapter5;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.ProductModel;

/**
 * Quick-load screen for the "comodato" list type. Typed quantities for selectedProduct are added
 * to or removed from products, and selectedCount and selectedCodes track which codes are currently
 * in that list.
 */
public class CargaRapidaComodatoActivity extends CargaRapidaBaseActivity {

    @Override
    public final void filterProducts(String text) {
        // Double.parseDouble throws on empty or non-numeric text, so callers must pass a numeric
        // string.
        double current = Double.parseDouble(text);
        modified = true;

        boolean isValidIncrement = true;
        
        // The step check runs only when incrementFlag is "1". A quantity off the step becomes 0,
        // so an existing line is removed rather than added to.
        if (incrementFlag.equals("1")) {
            isValidIncrement = validateIncrement(current);
            if (!isValidIncrement) {
                current = 0;
            }
        }

        insertOrUpdateProducts(text, current, isValidIncrement);
    }

    /**
     * Returns false only when current is not a multiple of the step. Mode "1" uses incremento and
     * mode "2" uses bulto; for example, bulto 12 and current 30 give 30 % 12 = 6, so false. Any
     * other mode, or a step that fails to parse, returns true.
     */
    private boolean validateIncrement(double current) {
        boolean isValidIncrement = true;
                                                            
        switch (incrementMode) {
            case "1":
                try {
                    // A step of 0 makes the remainder NaN, and NaN != 0 holds, so every quantity
                    // is rejected.
                    if (current % Float.parseFloat(selectedProduct.incremento) != 0) {
                        isValidIncrement = false;
                    }
                } catch (Exception e) {
                    Log.e("Wizard2", "No se pudo optener el incremento unidad");
                }
                break;
            case "2":
        
                try {
                    double bulto = Double.parseDouble(selectedProduct.getBulto());
                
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
     * Returns true when selectedProduct was not yet in products. An existing line gets current
     * added to it, or is removed when current is 0. A missing product is appended only for a
     * non-zero quantity.
     */
    private boolean insertOrUpdateProducts(String text, double current, boolean isValidIncrement) {
        boolean isFoundEquals = true;

        boolean insert = false;

        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getIdentificador().equals(selectedProduct.getIdentificador())) {
                isFoundEquals = false;

                if (current == 0) {
                    String id = products.get(i).getIdentificador();
                    
                    if (selectedCount != 0 && selectedCodes.contains(id)) {
                        selectedCount--;
                        selectedCodes.remove(id);
                    }
                    
                    // Removing by index is safe here because the break right after ends the loop.
                    products.remove(products.get(i));

                    if (isValidIncrement) {
                        Toast.makeText(this, "El producto " + selectedProduct.getIdentificador() + " | " + selectedProduct.getName() + " se quitó del pedido", Toast.LENGTH_SHORT).show();
                        insert = true;
                    } else {
                        HelperApp.showToast(R.color.toast_error, CargaRapidaComodatoActivity.this, getString(R.string.txt_error_value_cant));
                        quantityInput.setText("");
                        modified = false;
                    }

                } else {
                    // Quantities accumulate: an existing 5 plus a typed 3 stores 8.
                    current = current + Double.parseDouble(products.get(i).getNumber());
                    products.get(i).setNumber(HelperApp.formatNumber(CargaRapidaComodatoActivity.this, String.valueOf(current)));
                    insert = true;
                }

                break;
            }
        }
        if (isFoundEquals) {
            if (current == 0) {
                String id = selectedProduct.getIdentificador();
                
                if (selectedCount != 0 && selectedCodes.contains(id)) {
                    selectedCount--;
                    selectedCodes.remove(id);
                }
                if (isValidIncrement) {
                    Toast.makeText(this, "Debe ingresar un valor distinto de 0", Toast.LENGTH_LONG).show();
                } else {
                    HelperApp.showToast(R.color.toast_error, CargaRapidaComodatoActivity.this, getString(R.string.txt_error_value_cant));
                }
                quantityInput.setText("");
                modified = false;

            } else {
                // The typed text is stored rather than current, which keeps the user's own
                // formatting.
                selectedProduct.setNumber(text);
                selectedProduct.setEnable("N");
                
                products.add(selectedProduct);
                selectedCount++;
            
                insert = true;
            }

        }

        // Only an actual change refreshes the adapter and sets needsSave. A zero or rejected entry
        // for a new product leaves the list untouched.
        if (insert == true) {
            replaceOrAddProduct(products, selectedProduct, isFoundEquals);
            adapter.notifyDataSetChanged();
            setHeaderVisible(true);
            updateListState();
            needsSave = true;
        }

        // The counter is refreshed on every path, including rejected input.
        refreshCounter();
        return isFoundEquals;
    }

    /**
     * The adapter always starts from an empty list, in mode 5, with the bonuses passed as strings.
     */
    @Override
    public final ProductAdapter2 createAdapter(int displayMode, String filterText, String[] headerList,
                                            ClienteModel cliente, String incrementMode, String displayOption, boolean useRubros, String codigoEmpresa,
                                            String empresa, boolean showCosts, String incrementFlag) {
        ArrayList<ProductModel> products = new ArrayList<>();

        String bonificacion1Str = String.valueOf(bonificacion1);
        String bonificacion2Str = String.valueOf(bonificacion2);
        String bonificacion3Str = String.valueOf(bonificacion3);
        String filterValue = "";
        String codigoImpuesto = "";
        String pedidosDescuento = appState.getConfiguracion().p_pedidos_descuento;

        return new ProductAdapter5(5, products, displayMode, filterText, headerList, codigoImpuesto, filterValue, bonificacion1Str, bonificacion2Str, bonificacion3Str, cliente, incrementMode, useRubros, codigoEmpresa, false, "", "", showCosts, incrementFlag);
    }

    /**
     * Marks catalogue items that are already in products as selected ("N") and copies their
     * quantity. reload is the same list as allProducts, so insertions made here also show in the
     * list.
     */
    @Override
    public final void refreshProducts() {
        List<ProductModel> reload = allProducts;

        if (!filterActive) setHeaderVisible(true);

        if (reload.size() <= 0) {
            updateListState();
            if (!filterActive) {
                quantityInput.setText("");
                quantityInput.requestFocus();
                showKeyboard(true);
            }
        } else {
            if (products != null) {
                int pos = 0;
                List<String> productsRemoved = new ArrayList<>();
                for (ProductModel p : products) {
                    selectedCodes.add(p.getIdentificador());
                    int index = 0;
                    for (ProductModel g : allProducts) {
                        if (p.getIdentificador().equals(g.getIdentificador())) {
                            if (p.isnew) {
                                // A new product becomes a variant "code_index_pos". For example,
                                // code A1 matched at index 3 by the second product becomes
                                // "A1_3_1". It is then inserted right after its catalogue entry.
                                p.setIdentificador(p.getIdentificador() + "_" + index + "_" + pos);
                                p.rubro = g.rubro;
                                p.subrubro = g.subrubro;
                                p.especie = g.especie;
                                p.subespecie = g.subespecie;

                                // After this reassignment, the following setters act on p rather
                                // than on the catalogue item.
                                g = p;
                            }
                            g.setNumber(p.getNumber());
                            g.setEnable("N");
                            if (p.isnew) {
                                if(!allProducts.contains(p)) {
                                    // Inserting during the for-each is safe only because the break
                                    // below leaves the loop before the next iteration.
                                    allProducts.add(index + 1, p);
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

            showList(reload);

            if (!filterActive) {
                // With no filter, a single result is selected automatically and the header is
                // hidden.
                if (reload.size() == 1) {
                    selectedProduct = reload.get(0);
                    setHeaderVisible(false);
                }
            }
        }
    }

    /**
     * Loads one page for the current query and company, with no category filters and no ordering.
     */
    @Override
    public final ArrayList<ProductModel> fetchProducts(int page) {
        AppDatabase database = AppDatabase.getInstance(this);
        List<String> filterRubros = new ArrayList<>();
        List<String> filterSubRubros = new ArrayList<>();
        List<String> filterEspecies = new ArrayList<>();
        List<String> filterSubEspecies = new ArrayList<>();
        List<String> order = new ArrayList<>();

        return database.searchProducts(
                searchResults,
                searchQuery,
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
                codigoEmpresa,
                page
        );
    }

    /**
     * Applies the quantities map. Products already in allProducts with a matching dpa are updated
     * in place; other codes are loaded from the database for the client. A quantity of 0 deselects
     * and any other value selects.
     */
    @Override
    public final void applyQuantities(String maxSettingValue) {
        List<String> productsRemoved = new ArrayList<>();
        int pos = 0;
        // Iterates over a copy because allProducts is modified at pos inside the loop.
        for (ProductModel p : new ArrayList<>(allProducts)) {
            String idProduct = p.getIdentificador();
            if (quantities.get(idProduct) != null && p.getDpa().equals(maxSettingValue)) {
                productsRemoved.add(idProduct);
                double qty = quantities.get(idProduct);
                p.setNumber(String.valueOf(qty));
                // desprea takes precioUnitario only when precioBase is 0, otherwise "0".
                p.setDesprea(precioBase == 0 ? String.valueOf(precioUnitario) : "0");
                if (qty != 0 && !p.getEnable().equals("N")) {
                    selectedCount++;
                    selectedCodes.add(idProduct);
                    p.setEnable("N");
                    for (int i = 0; i < products.size(); i++) {
                        if (products.get(i).getIdentificador().equals(p.getIdentificador())) {
                            products.remove(i);
                            selectedCount--;
                            selectedCodes.remove(idProduct);
                        }
                    }

                    refreshCounter();
                    products.add(p);
                } else if (qty == 0 && p.getEnable().equals("N")) {
                    selectedCount--;
                    selectedCodes.remove(idProduct);
                    p.setEnable("S");

                    refreshCounter();
                    products.remove(p);
                }
                // Removing and re-adding at the same pos keeps indices aligned with the copy being
                // iterated.
                allProducts.remove(allProducts.get(pos));
                allProducts.add(pos, p);
                adapter.replaceProduct(p);
            }
            pos++;
        }
        AppDatabase database = AppDatabase.getInstance(this);
        for (Map.Entry<String, Double> map : quantities.entrySet()) {
            if (!productsRemoved.contains(map.getKey())) {
                List listProduct = (List) ProductModel.parseCursor(database.getProductForClient(cliente, map.getKey(), false, codigoEmpresa), CargaRapidaComodatoActivity.this, cliente.getListapre(), bonificacion1, bonificacion2, bonificacion3, cliente, codigoEmpresa).get(0);
                // For a non-zero quantity, an empty database result makes get(0) throw, and that
                // code is skipped.
                try {
                    if (map.getValue() == 0) {
                        selectedCount--;
                        selectedCodes.remove(map.getKey());
                        products.remove(findProductByCode(map.getKey()));
                    } else {
                        ((ProductModel) listProduct.get(0)).setNumber(String.valueOf(map.getValue()));
                        ((ProductModel) listProduct.get(0)).setEnable("N");
                        selectedCount++;
                        selectedCodes.add(map.getKey());
                        products.add((ProductModel) listProduct.get(0));
                    }
                    refreshCounter();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Replaces every entry with the same identifier, or for a new product every matching variant,
     * with product. It appends only when nothing matched and addIfMissing is true.
     */
    @Override
    public final void replaceOrAddProduct(List<ProductModel> list, ProductModel product, boolean addIfMissing) {
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            String code = product.getIdentificador();
            boolean isVariant = list.get(i).getIdentificador().contains("_");
            // New products carry a "code_index_pos" identifier; match them by their base code too
            if (list.get(i).getIdentificador().equals(code) || product.isnew && isVariant && SqlAppender.matchesSegment(code, "_", 0, list.get(i).getIdentificador())) {
                // Removing and adding at the same index keeps the size, so each entry is visited
                // once.
                list.remove(list.get(i));
                list.add(i, product);
                replaced = true;
            }
        }
        if (!replaced && addIfMissing) {
            list.add(product);
        }
        adapter.notifyDataSetChanged();
        refreshTotals();
        refreshCounter();
        needsSave = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        empresa = appState.getConfiguracion().getEmpresa();
        // Comodato lists load 10 products per page.
        listType = "comodato";
        pageSize = 10;

        List<ProductModel> products = new ArrayList<>();

        String bonificacion1 = String.valueOf(this.bonificacion1);
        String bonificacion2 = String.valueOf(this.bonificacion2);
        String bonificacion3 = String.valueOf(this.bonificacion3);

        adapter = createAdapter(displayMode, filterText, headerList,
                cliente, incrementMode, displayOption, useRubros, codigoEmpresa,
                empresa, showCosts, incrementFlag);

        listView.setAdapter(adapter);
    }

}
