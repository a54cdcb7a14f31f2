/*
 * Recalculates one product line of an order after the user edits a product's quantity and its five
 * discount percentages, then shows the new price, tax and discount summary. When barcodeScanning
 * is false, updateProductLine finds the edited card's product in the adapter by the identifier
 * shown on rootView. Type 1 makes a copy of that line with a new identifier and the client's
 * price, inserts it right after the original and rebuilds the adapter. When barcodeScanning is
 * true, the same arithmetic runs in updateSingleProduct on selectedProduct, with its default
 * discounts reloaded from the database. Both paths keep productCount and selectedCodes in step,
 * call updateCartBadge and hand the result to updateItems.
 */
package com.gartevik.glisergo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import adaptadores.StringViewUtils;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import org.json.JSONObject;

/**
 * Acts as the listener for search queries, clicks, the action helper, the product adapter and
 * HelperApp callbacks, so those components call back into this one instance.
 */
public class ProductSelectionFragment extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, helper.ActionHelper.ActionCallbacks,
        adaptadores.ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {
    public FastScrollRecyclerView productList;
    public ArrayList<ProductModel> products;
    /**
     * Raw list searched by HelperApp.findProduct for the default discounts of a line and rewritten
     * by HelperApp.replaceProduct after a non-duplicate edit.
     */
    public ArrayList allProducts2;
    public adaptadores.ProductAdapter2 productAdapter;
    public UsuarioModel user;
    /**
     * Counts the identifiers in selectedCodes. Both change together, and only when an identifier
     * is first added or removed, so a line that is edited again is not counted twice.
     */
    public int productCount = 0;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public int operationType;
    public ClienteModel client;
    public String incrementMode = "0";
    public String currencyCode;
    public String discountCode = "0";
    public String companyCode;
    public String categoryCode;
    public String brandFilter2;
    public boolean groupByCode;
    public boolean isAcopio;
    public boolean isSearchCloseSuppressed;
    public String discount1Mode;
    public List<String> availableCodes;
    public List<String> brandList;
    public String[] discountTypes;
    /**
     * Passed to createAdapter when a duplicate forces the adapter to be rebuilt.
     */
    public int columnCount = 2;
    public String configFlags = "111000000";
    /**
     * Card view whose quantity, identifier, price, tax, discount and marker widgets are read and
     * written by updateProductLine.
     */
    public View rootView;
    /**
     * The line edited in the barcode path. updateSingleProduct writes its new values straight into
     * this object.
     */
    public ProductModel selectedProduct;
    /**
     * This field, bonificacion1 and totalAmount are percentages applied one after another on the
     * net price of a line, each on what the one before leaves. They are also passed as strings to
     * createAdapter and parseCursor.
     */
    public double basePrice = 0.0;
    public double bonificacion1 = 0.0;
    public double totalAmount = 0.0;
    public Handler handler;
    public FloatingActionMenu fabMenu;
    public FloatingActionMenu actionMenuFilter;
    public helper.InfiniteScrollController calculator;
    public HashMap<String, ProductoMasComprado> productoMasCompradoMap;
    public String discount4Mode;
    /**
     * Chooses the path: false edits the card shown on rootView, true edits selectedProduct.
     */
    public boolean barcodeScanning;
    public String lastSearch2;
    public boolean discountOnly = false;
    /**
     * Posted two seconds after each selection change, with isRefreshing set to true first.
     */
    public final SelectMoreCallback refreshRunnable;
    public boolean isRefreshing;
    public ArrayList<String> activeFilterIds;

    /**
     * type 1 duplicates the line, any other value edits it in place. value is the quantity. The
     * next five strings are the discount percentages, parsed in order into dtos0 to dtos4.
     */
    public final void updateProductLine(int type, String value, String descriptionValue, String oldDiscount, String newDiscount, String iva, String modifdto) {
        boolean giftAvailable = false;
        int totalProducts;

        ProductModel searchProduct = null;


        // The five discount strings are normalised with formatNumber before anything compares or
        // parses them.
        if (!barcodeScanning) {
            descriptionValue = HelperApp.formatNumber(this, descriptionValue);
            oldDiscount = HelperApp.formatNumber(this, oldDiscount);
            newDiscount = HelperApp.formatNumber(this, newDiscount);
            iva = HelperApp.formatNumber(this, iva);
            modifdto = HelperApp.formatNumber(this, modifdto);


            // The identifier text on the card is the key used to find the edited product in the
            // adapter.
            TextView cantidad = this.rootView.findViewById(R.id.card_number);
            TextView productId = this.rootView.findViewById(R.id.identificador);
            String id = productId.getText().toString();

            // After the loop, totalProducts holds the adapter index of the match, because every
            // item before it adds one, including items with a null name or identifier. A match at
            // the third item gives 2. With no match, searchProduct stays null and only the
            // keyboard is hidden.
            totalProducts = 0;

            //busco en el adaptador el producto de la tarjeta
            for (ProductModel pr4 : productAdapter.items) {
                if (pr4.getName() == null) {
                    totalProducts += 1;
                } else if (pr4.getIdentificador() == null) {
                    totalProducts += 1;

                } else {
                    if (pr4.getIdentificador().equals(id)) {
                        searchProduct = pr4;
                        break;
                    } else {
                        totalProducts += 1;
                    }
                }
            }

            if (searchProduct != null) {
                // This parse is outside any try, so a quantity that is not numeric throws here
                // before any state changes.
                double cantidad2 = Double.parseDouble(value);
                double total = 0;
                double taxAmount = 0;

                if (type == 1) {
                    //duplico el producto con un identificador nuevo
                    ProductModel product = searchProduct.copy();
                    product.isnew = true;
                    product.setIdentificador(product.getIdentificador() + "_" + String.valueOf(productAdapter.items.size()));

                    // Cuts any suffix so the price lookup uses the base code, for example "A12_7"
                    // becomes "A12".
                    if (id.contains("_")) {
                        id = id.substring(0, id.indexOf("_"));
                    }

                    //sin lista de precios el precio queda en 0
                    if (client.getListapre().equals("")) {
                        product.price = "0";
                    } else {
                        //si tiene lista de precio, cargo el precio del cliente
                        Cursor cc = AppDatabase.getInstance(this).getClientPricing(client, id, companyCode);

                        String datos = "";
                        if (cc != null && cc.moveToNext()) {
                            try {
                                JSONObject json = new JSONObject(cc.getString(0));
                                if (json.has("precio")) {
                                    datos = json.getString("precio"); //mediante los nombres, obtenemos los valores
                                    double dtoXml = 0;
                                    String pricePromo = "";
                                    if (cc.getString(1) != null) {
                                        dtoXml = Double.parseDouble(cc.getString(1));
                                    }
                                    if (cc.getString(2) != null) {
                                        pricePromo = cc.getString(2);
                                    }
                                    if (dtoXml != 0) {
                                        datos = String.valueOf(Double.parseDouble(datos) - (Double.parseDouble(datos) * dtoXml / 100));
                                    } else if (!pricePromo.equals("")) {
                                        datos = pricePromo;
                                    }
                                    product.price = datos;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // The cursor is closed whether or not a row was read or parsed.
                        if (cc != null) {
                            cc.close();
                        }
                    }

                    searchProduct = product;
                }

                try {
                    // Compares the automatic discounts for this quantity with the five entered
                    // values. With a nonzero quantity, any difference flags the line as manually
                    // modified and shows the marker. A zero quantity always clears the flag. An
                    // exception leaves the flag and the marker as they were.
                    double[] dtos = AppDatabase.getInstance(this).findDtoAuto(client, searchProduct.grupo_dto,
                            cantidad2, user.getPermisos().codigoempresa, searchProduct.getDtocli(),
                            searchProduct.getPrecli(), searchProduct.incremento, searchProduct.getBulto());

                    if ((cantidad2 != 0) && (dtos[0] != Double.parseDouble(descriptionValue) ||
                            dtos[1] != Double.parseDouble(oldDiscount) ||
                            dtos[2] != Double.parseDouble(newDiscount) ||
                            dtos[3] != Double.parseDouble(iva) ||
                            dtos[4] != Double.parseDouble(modifdto))) {
                        searchProduct.modifdto=true;
                        rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                    } else {
                        searchProduct.modifdto=false;
                        rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                //checkeo si hay regalos

                if (descriptionValue.contains("100") || oldDiscount.contains("100") || newDiscount.contains("100") || iva.contains("100") || modifdto.contains("100")) {
                    giftAvailable = true;
                }



                // Only duplicates are labelled. An original line's type text is not touched here.
                if (searchProduct.isnew) {
                    TextView tipo = rootView.findViewById(R.id.card_tipo);
                    tipo.setText("Producto Duplicado");
                    if (giftAvailable) {
                        tipo.setText("Producto Duplicado | REGALO");
                    }

                }

                // The stored discounts of the line in allProducts2 are the defaults. They stay in
                // use when the quantity is "0" and are replaced by the entered values otherwise.
                ProductModel pr5 = HelperApp.findProduct(searchProduct.getIdentificador(), this.allProducts2);

                double dtos0 = pr5.dto;
                double dtos1 = pr5.dto1;
                double dtos2 = pr5.dto2;
                double dtos3 = pr5.dto3;
                double dtos4 = pr5.dto4;

                // Quantity "0" deselects a line that is enabled "N": it is removed from the
                // selection once and its card turns white. A nonzero quantity adds it once, sets
                // it to "N", turns the card green and uses the entered discounts.
                if (value.equals("0")) {
                    if (!searchProduct.getEnable().equals("S")) {
                        if (this.productCount != 0 && this.selectedCodes.contains(searchProduct.getIdentificador())) {
                            this.productCount -= 1;
                            this.selectedCodes.remove(searchProduct.getIdentificador());
                            updateCartBadge();

                        }
                        searchProduct.setEnable("S");
                        if (type != 1) {
                            CardView cView = rootView.findViewById(R.id.cvProducto);
                            cView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    }
                } else {
                    if (!selectedCodes.contains(searchProduct.getIdentificador())) {
                        this.productCount += 1;
                        this.selectedCodes.add(searchProduct.getIdentificador());
                        updateCartBadge();
                    }
                    searchProduct.setEnable("N");
                    if (type != 1) {
                        CardView cView = rootView.findViewById(R.id.cvProducto);
                        cView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                    }
                    // If a parse fails partway, the discounts already parsed are kept and the rest
                    // keep their defaults from pr5.
                    try {
                        //dto1
                        dtos0 = Double.parseDouble(descriptionValue);
                        //dto2
                        dtos1 = Double.parseDouble(oldDiscount);
                        //dto3
                        dtos2 = Double.parseDouble(newDiscount);
                        //dto4
                        dtos3 = Double.parseDouble(iva);
                        //dto5
                        dtos4 = Double.parseDouble(modifdto);


                    } catch (Exception e) {
                        StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                }


                searchProduct.setNumber(HelperApp.formatNumber(this, value));

                // Duplicates skip every card update, because rootView shows the original line, not
                // the copy.
                if (type != 1) {
                    cantidad.setText(HelperApp.formatNumber(this, value));
                }

                double prieeeec = Double.parseDouble(searchProduct.price);

                try {
                    // With a nonzero quantity and all five discounts equal to those stored, price
                    // and summary are left as they are. A zero quantity always recalculates, using
                    // the defaults from pr5.
                    if (!value.equals("0") && searchProduct.dto == dtos0 && searchProduct.dto1 == dtos1 && searchProduct.dto2 == dtos2 && searchProduct.dto3 == dtos3 && searchProduct.dto4 == dtos4) {
                        //si no cambio nada, no hago nada
                    } else {
                        // applyDiscounts returns the total in slot 0 and the discounted price in
                        // slot 1, so dtoTotal is the amount taken off the list price.
                        double[] descuentos = HelperApp.applyDiscounts(this,  prieeeec, dtos0, dtos1,
                                dtos2, dtos3, dtos4, searchProduct.getDesprea(), searchProduct.getDtopromo());

                        total = descuentos[0];
                        double descuentosDto = descuentos[1];

                        double dtoTotal = (prieeeec - descuentosDto);
                        // Builds "$" plus the amount taken off, then each nonzero percentage in
                        // order. The first one is joined with " | " and later ones with "+". So
                        // dtos0=10 and dtos2=5 give "$… | 10%+5%". The desprea percentage is added
                        // the same way unless it is "0".
                        String descuentos2 = "$" + HelperApp.formatAmount(this, dtoTotal) +
                                ((dtos0 == 0) ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(dtos0)) + "%") +
                                ((dtos1 == 0) ? "" : ((dtos0 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos1)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos1)) + "%") +
                                ((dtos2 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos2)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos2)) + "%") +
                                ((dtos3 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos3)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos3)) + "%") +
                                ((dtos4 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0 && dtos3 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos4)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos4)) + "%") +
                                ((searchProduct.getDesprea().equals("0")) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0 && dtos3 == 0 && dtos4 == 0)) ? " | " + HelperApp.formatNumber(this, searchProduct.getDesprea()) + "%" : "+" + HelperApp.formatNumber(this, searchProduct.getDesprea()) + "%");

                        // totalBaseDto is the net price. Chain example with net 100, basePrice 10,
                        // bonificacion1 5 and totalAmount 2: promoText 10, promo 90, boniFinal
                        // 4.5, promo3 85.5, promo4 1.71.
                        double totalBaseDto = (prieeeec - dtoTotal);
                        double promoText = basePrice / 100 * totalBaseDto;
                        double promo = (totalBaseDto - promoText);
                        double boniFinal = bonificacion1 / 100 * promo;
                        double promo3 = promo - boniFinal;
                        double promo4 = totalAmount / 100 * promo3;
                        // An apboni of "0" turns the whole chain of extra amounts off for this
                        // product.
                        if (searchProduct.getApboni().equals("0")) {
                            promoText = 0;
                            boniFinal = 0;
                            promo4 = 0;
                        }

                        //si algun descuento es 100 no le sumo iva
                        if (dtos0 != 100 && dtos1 != 100 && dtos2 != 100 && dtos3 != 100 && dtos4 != 100) {
                            double totalBeforeTaxes = StringViewUtils.subtractAll(totalBaseDto, promoText, boniFinal, promo4);
                            // Tax is the product's iva percentage of the pre-tax amount. Internal
                            // taxes are then added as a fixed amount.
                            taxAmount = (searchProduct.iva * totalBeforeTaxes / 100);
                            ((TextView) rootView.findViewById(R.id.iva)).setText("$" + HelperApp.formatAmount(this, taxAmount));
                            total = totalBeforeTaxes + taxAmount + searchProduct.impinternos;
                        }

                        // The total is stored as a string in both the description and
                        // priceoriginal, next to the discounts actually used, so the next call can
                        // tell whether anything changed.
                        String style2 = String.valueOf(total);

                        searchProduct.descuentos = descuentos2;
                        searchProduct.setDescription(style2);
                        searchProduct.priceoriginal = style2;
                        searchProduct.dto = dtos0;
                        searchProduct.dto1 = dtos1;
                        searchProduct.dto2 = dtos2;
                        searchProduct.dto3 = dtos3;
                        searchProduct.dto4 = dtos4;
                        searchProduct.iva_importe = String.valueOf(taxAmount);

                        if (type != 1) {
                            TextView descuentos1 = rootView.findViewById(R.id.card_description);
                            descuentos1.setText("$" + HelperApp.formatAmount(this, total));

                            TextView descuentos3 = rootView.findViewById(R.id.descuentos);
                            descuentos3.setText(descuentos2);
                        }
                    }
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                }

                // The copy goes in at totalProducts + 1, right under its original. The adapter is
                // then rebuilt with all current settings, its isGrid value carried over, and the
                // list scrolled back to the original.
                if (type == 1) {

                    //inserto el duplicado debajo del original y recreo el adaptador
                    searchProduct.isnew = true;

                    boolean isgrid = productAdapter.isGrid;
                    productAdapter.items.add(totalProducts + 1, searchProduct);

                    productAdapter = createAdapter(productAdapter.items, this.columnCount, this.configFlags, this.discountTypes,
                            String.valueOf(this.basePrice), String.valueOf(this.bonificacion1), String.valueOf(this.totalAmount), this.client,
                            this.incrementMode, this.currencyCode, this.isAcopio, this.companyCode, this.isSearchCloseSuppressed,
                            this.brandFilter2, this.categoryCode, this.discount1Mode, this.groupByCode, this.discountCode

                    );
                    this.productList.removeAllViews();
                    this.productList.setAdapter(productAdapter);

                    productAdapter.isGrid = isgrid;
                    if (isgrid) {
                        productList.setLayoutManager(new LinearLayoutManager(productList.getContext()));
                    } else {
                        productList.setLayoutManager(new GridLayoutManager(productList.getContext(), 2));
                    }

                    this.productList.scrollToPosition(totalProducts);
                    productAdapter.notifyDataSetChanged();
                } else {
                    // For in-place edits, allProducts2 is updated at the same index the line has
                    // in the adapter.
                    allProducts2 = HelperApp.replaceProduct(allProducts2,searchProduct, totalProducts, !searchProduct.isnew);
                }

                // Both paths finish by passing the edited line to updateItems with the products
                // list.
                updateItems(this.products, searchProduct, true);
            }
        } else {
            // The barcode path has no card to search, so it recomputes selectedProduct instead.
            updateSingleProduct(type, value, descriptionValue, oldDiscount, newDiscount, iva, modifdto);
        }

        // The soft keyboard is hidden after either path.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public final void onSelectionChanged() {
        this.isRefreshing = true;
        handler.postDelayed(refreshRunnable, 2000L);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenuFilter.close(true);
            fabMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Like the card path, but on selectedProduct. Default discounts come from a fresh database
     * read, and the whole list is refreshed because no single card is updated.
     */
    public final void updateSingleProduct(int type, String value, String descriptionValue, String oldDiscount, String newDiscount, String iva, String modifdto) {
        //valido que la cantidad sea numerica
        Double.parseDouble(value);
        double total = 0;
        double taxAmount = 0;

        descriptionValue = HelperApp.formatNumber(this, descriptionValue);
        oldDiscount = HelperApp.formatNumber(this, oldDiscount);
        newDiscount = HelperApp.formatNumber(this, newDiscount);
        iva = HelperApp.formatNumber(this, iva);
        modifdto = HelperApp.formatNumber(this, modifdto);

        Cursor product = AppDatabase.getInstance(this).getProductForClient(client, selectedProduct.getIdentificador(),
                false, companyCode);
        ProductModel pr4;

        // parseCursor returns a list of lists. The first product of the first list gives the
        // default discounts.
        ArrayList<ArrayList<ProductModel>> productosList = ProductModel.parseCursor(product, this,
                this.client.getListapre(), this.basePrice, this.bonificacion1,
                this.totalAmount,this.client, companyCode
        );

        ArrayList<ProductModel> productos = productosList.get(0);
        pr4 = productos.get(0);

        double dtos0 = pr4.dto;
        double dtos1 = pr4.dto1;
        double dtos2 = pr4.dto2;
        double dtos3 = pr4.dto3;
        double dtos4 = pr4.dto4;

        boolean diffType;

        // diffType becomes the modified flag: true for any nonzero quantity, with no comparison
        // against the automatic discounts.
        if (value.equals("0")) {
            diffType = false;
                if (!selectedProduct.getEnable().equals("S")) {
                    if (this.productCount != 0 && this.selectedCodes.contains(selectedProduct.getIdentificador())) {
                        this.productCount -= 1;
                        this.selectedCodes.remove(selectedProduct.getIdentificador());
                        updateCartBadge();
                    }
                    selectedProduct.setEnable("S");
                    // Only deselection recolours the card in this path. Selection changes the
                    // enable flag and the counters.
                    if (type != 1) {
                        CardView cView = rootView.findViewById(R.id.cvProducto);
                        cView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }

        } else {
            diffType = true;
            if (!selectedCodes.contains(selectedProduct.getIdentificador())) {
                this.productCount += 1;
                this.selectedCodes.add(selectedProduct.getIdentificador());
                updateCartBadge();
            }
            selectedProduct.setEnable("N");
            try {
                //dto1
                dtos0 = Double.parseDouble(descriptionValue);
                //dto2
                dtos1 = Double.parseDouble(oldDiscount);
                //dto3
                dtos2 = Double.parseDouble(newDiscount);
                //dto4
                dtos3 = Double.parseDouble(iva);
                //dto5
                dtos4 = Double.parseDouble(modifdto);


            } catch (Exception e) {
                StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
            }
        }

        selectedProduct.setNumber(HelperApp.formatNumber(this, value));

        double prieeeec = Double.parseDouble(selectedProduct.price);

        try {
            // Same rule as the card path: a nonzero quantity with unchanged discounts leaves
            // price, summary and flags as they are.
            if (!value.equals("0") && selectedProduct.dto == dtos0 && selectedProduct.dto1 == dtos1 && selectedProduct.dto2 == dtos2 && selectedProduct.dto3 == dtos3 && selectedProduct.dto4 == dtos4) {
                //si no cambio nada, no hago nada
            } else {
                double[] descuentos = HelperApp.applyDiscounts(this,  prieeeec, dtos0, dtos1,
                        dtos2, dtos3, dtos4, selectedProduct.getDesprea(), selectedProduct.getDtopromo());

                total = descuentos[0];
                double descuentosDto = descuentos[1];

                double dtoTotal = (prieeeec - descuentosDto);
                String descuentos2 = "$" + HelperApp.formatAmount(this, dtoTotal) +
                        ((dtos0 == 0) ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(dtos0)) + "%") +
                        ((dtos1 == 0) ? "" : ((dtos0 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos1)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos1)) + "%") +
                        ((dtos2 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos2)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos2)) + "%") +
                        ((dtos3 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos3)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos3)) + "%") +
                        ((dtos4 == 0) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0 && dtos3 == 0)) ? " | " + HelperApp.formatNumber(this, String.valueOf(dtos4)) + "%" : "+" + HelperApp.formatNumber(this, String.valueOf(dtos4)) + "%") +
                        ((selectedProduct.getDesprea().equals("0")) ? "" : ((dtos0 == 0 && dtos1 == 0 && dtos2 == 0 && dtos3 == 0 && dtos4 == 0)) ? " | " + HelperApp.formatNumber(this, selectedProduct.getDesprea()) + "%" : "+" + HelperApp.formatNumber(this, selectedProduct.getDesprea()) + "%");

                double totalBaseDto = (prieeeec - dtoTotal);
                double promoText = basePrice / 100 * totalBaseDto;
                double promo = (totalBaseDto - promoText);
                double boniFinal = bonificacion1 / 100 * promo;
                double promo3 = promo - boniFinal;
                double promo4 = totalAmount / 100 * promo3;
                if (selectedProduct.getApboni().equals("0")) {
                    promoText = 0;
                    boniFinal = 0;
                    promo4 = 0;
                }

                //si algun descuento es 100 no le sumo iva
                if (dtos0 != 100 && dtos1 != 100 && dtos2 != 100 && dtos3 != 100 && dtos4 != 100) {
                    double totalBeforeTaxes = StringViewUtils.subtractAll(totalBaseDto, promoText, boniFinal, promo4);
                    taxAmount = (selectedProduct.iva * totalBeforeTaxes / 100);
                    total = totalBeforeTaxes + taxAmount + selectedProduct.impinternos;
                }

                String style2 = String.valueOf(total);

                selectedProduct.descuentos = descuentos2;
                selectedProduct.setDescription(style2);
                selectedProduct.priceoriginal = style2;

                    selectedProduct.dto = dtos0;
                    selectedProduct.dto1 = dtos1;
                    selectedProduct.dto2 = dtos2;
                    selectedProduct.dto3 = dtos3;
                    selectedProduct.dto4 = dtos4;

                    // Stored only when a recalculation happens, so an unchanged line keeps its
                    // earlier flag.
                    selectedProduct.modifdto = diffType;
                    selectedProduct.iva_importe = String.valueOf(taxAmount);
            }
        } catch (Exception e) {
            StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
        }

        // The list is refreshed in full after updateItems, because this path does not write to any
        // card widget.
        updateItems(this.products, selectedProduct, true);

        productAdapter.notifyDataSetChanged();
    }

}
