/*
 * Handles a product-selection screen's per-product options menu and the results of the activities
 * it starts. showProductOptions builds a list of two to five actions from the user's permissions
 * and the product's client-specific price and discount. Its click handler maps each tapped
 * position back to an action using the list length and the same flags. onActivityResult branches
 * on the request code: a chosen client, a restored cart, a barcode scan, an imported product list,
 * or bulk quantity edits that reprice products. The cart is shared state held in products,
 * productCount and selectedCodes, kept in step with each product's enable value ("N" while it is
 * in the cart); updateCartBadge is called after each cart change in the quantity-edit path.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter2;
import adaptadores.UiUtils;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.ComprobantePadreModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import dialogs.ProgressWaitDialog;

/**
 * Activity that registers itself as the listener for search, clicks, actions, product rows and the
 * helper, so all of their callbacks arrive on this instance and share its public fields.
 */
public class ProductSelectionFragment extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        ActionHandler.ActionCallbacks, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {
    public UsuarioModel user;
    public ClienteModel client;
    public ProductAdapter2 productAdapter;
    public ComprobantePadreModel parentVoucher;
    /**
     * Cart lines. Replaced as a whole when request 1 returns and edited in place by request 5;
     * entries are matched by getIdentificador, not by object identity.
     */
    public ArrayList<ProductModel> products;
    /**
     * Number of cart lines. It is set to products.size() on restore, then moved up and down
     * together with selectedCodes as lines are added or removed.
     */
    public int productCount = 0;
    /**
     * Identifiers of the products in the cart. Removals use List.remove(Object), which drops only
     * the first matching occurrence.
     */
    public ArrayList<String> selectedCodes = new ArrayList<>();
    /**
     * Set back to true whenever a cart is restored from request 1.
     */
    public boolean allowEmptyCart = true;
    public MenuItem addMenuItem;
    public MenuItem editMenuItem;
    public FloatingActionMenu fabMenu;
    public List<String> categorySelection0;
    public List<String> categorySelection3;
    public int currentFilterType;
    public int pageOffset = 0;
    public int extraCount;
    public List<String> brandList;
    public List<String> especies;
    public double discountAmount;
    public ProgressWaitDialog progressDialog;
    public boolean allowPriceModification;
    public Handler handler;
    public List<String> availableCodes;
    public String defaultSort;
    public ArrayList<ProductModel> filteredProducts;
    public int filterCount = 0;
    public HashMap<String, ProductoMasComprado> productoMasCompradoMap;
    /**
     * Set to -1 just before the price-edit field gets its input watcher and key listener.
     */
    public int quantityDecimals;
    public List<ProductModel> allProducts;
    public double priceDifference;
    public List<String> categoryOriginal3;
    public FastScrollRecyclerView productList;
    public FloatingActionButton fabCancel;
    /**
     * Map from product identifier to the quantity returned by request 5; a value of 0 takes that
     * product out of the cart.
     */
    public HashMap<String, Double> productTotals;

    public AlertDialog activeDialog;
    /**
     * Kept as a field so the click listener can tell which option list is on screen by its length
     * (2, 3, 4 or 5).
     */
    public String[] dialogOptions;

    public boolean isEditable;
    public String companyCode;
    public FloatingActionButton fabAdd2;
    public FloatingActionButton fabCategory3;
    public FloatingActionButton fabOrdenCodigoDesc;
    public String discount1Mode;
    public String discount3Mode;
    public String discount4Mode;
    /**
     * When non-empty, an imported list from request 4 goes through resetAllFilters instead of
     * mergeImportedOrder.
     */
    public ArrayList<String> activeFilterIds;
    public int pendingCount;
    public ClienteModel selectedClient;
    public String searchText = "";
    public double totalAmount = 0.0d;
    public boolean hasStock = false;
    public double bonificacion1 = 0.0d;
    public double basePrice = 0.0d;
    public boolean featuredOnly = false;
    /**
     * True only for the duration of the resetAllFilters(6) call made when request 4 returns.
     */
    public boolean isClearingFilters = false;
    public boolean discountOnly = false;
    public boolean firstLoad = true;
    /**
     * Raised when a scan result arrives; it is lowered only when a result comes back not OK.
     */
    public boolean barcodeScanning = false;
    public String lastSearch2;
    /**
     * Last product matched by a barcode scan, handed to showProductDialog.
     */
    public ProductModel selectedProduct;
    public int columnCount2;
    public boolean categoryChanged1 = false;
    public boolean categoryChanged3 = false;
    /**
     * Chooses between the three-item base list (with "new") and the two-item one. Either base list
     * is replaced when price or discount editing is allowed.
     */
    public boolean canAddProduct;

    /**
     * Shows the actions for one product. The list is built from two flags, and the listener
     * decodes the tapped index case by case, because the same position means different actions in
     * different lists. Parsing product.price with Double.parseDouble throws if the price text is
     * not numeric.
     */
    public final void showProductOptions(String productCode, ProductModel product) {
        // Discounts are editable only when discount1Mode is not "0" and the product has no client
        // discount (dtocli 0) and no client price (empty precli).
        boolean canEditDiscounts = !discount1Mode.equals("0") && product.getDtocli() == 0.0 && product.getPrecli().equals("");
        // Price editing also requires an empty client price. So a product with a client price gets
        // neither extra option.
        boolean canEditPrice = allowPriceModification && product.getPrecli().equals("");

        // Base lists: [modify, new, sheet] when adding is allowed, otherwise [modify, sheet].
        if (canAddProduct) {
            dialogOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_nuevo), getString(R.string.dialog_opcio_producto_ficha)};
        } else {
            dialogOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};
        }

        // Any allowed edit replaces the base list with a four- or five-item list that always
        // contains "new", whatever canAddProduct says. For example, with both edits allowed the
        // list is [modify, price, new, discounts, sheet].
        if (canEditDiscounts && canEditPrice) {
            dialogOptions = new String[]{
                    getString(R.string.dialog_opcio_producto_modificar),
                    getString(R.string.dialog_opcio_producto_precio),
                    getString(R.string.dialog_opcio_producto_nuevo),
                    getString(R.string.dialog_opcio_producto_descuentos),
                    getString(R.string.dialog_opcio_producto_ficha)
            };
        } else if (canEditPrice) {
            dialogOptions = new String[]{
                    getString(R.string.dialog_opcio_producto_modificar),
                    getString(R.string.dialog_opcio_producto_precio),
                    getString(R.string.dialog_opcio_producto_nuevo),
                    getString(R.string.dialog_opcio_producto_ficha)
            };
        } else if (canEditDiscounts) {
            dialogOptions = new String[]{
                    getString(R.string.dialog_opcio_producto_modificar),
                    getString(R.string.dialog_opcio_producto_nuevo),
                    getString(R.string.dialog_opcio_producto_descuentos),
                    getString(R.string.dialog_opcio_producto_ficha)
            };
        }

        // Passed to showDiscountDialog in this order: the five discount levels dto to dto4,
        // followed by the current quantity text.
        ArrayList<String> discountValues = new ArrayList<>();
        discountValues.add(String.valueOf(product.dto));
        discountValues.add(String.valueOf(product.dto1));
        discountValues.add(String.valueOf(product.dto2));
        discountValues.add(String.valueOf(product.dto3));
        discountValues.add(String.valueOf(product.dto4));
        discountValues.add(String.valueOf(product.getNumber()));

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        // Custom title built with a null text, so no title string is supplied here.
        View titleView = HelperApp.createDialogTitle(this, null, false, false);
        builder.setCustomTitle(titleView);
        builder.setItems(dialogOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        // Position 0 is "modify" in every list.
                        showProductDialog(productCode, product, index, null);
                        return;
                    case 1:
                        // Without price editing, position 1 is "sheet" in the two-item list and
                        // "new" in the three- and four-item lists.
                        if (!canEditPrice) {
                            if (dialogOptions.length == 2) {
                                openGallery(product.getIdentificador(), product.getName());
                                return;
                            }
                            showProductDialog(productCode, product, index, null);
                            return;
                        }
                        // From here on, position 1 is "price". The dialog shows the list price and
                        // prefills a rounded copy for editing.
                        double currentPrice = Double.parseDouble(product.price);
                        String productId = product.getIdentificador();
                        String productName = product.getName();
                        LayoutInflater inflater = LayoutInflater.from(ProductSelectionFragment.this);
                        View dialogView = inflater.inflate(R.layout.dialog_ingresarprecio, null);
                        TextView tvProductName = dialogView.findViewById(R.id.descripcion);
                        // Only the part before the first underscore is shown. For example, "A12_3"
                        // is displayed as "(A12) name", while an identifier without "_" is shown
                        // whole.
                        String productIdTrimmed = productId.contains("_") ? productId.substring(0, productId.indexOf("_")) : productId;
                        String displayName = "(" + productIdTrimmed + ") " + productName;
                        tvProductName.setText(displayName);
                        TextView tvPriceLabel = dialogView.findViewById(R.id.card_preciolista);
                        EditText etNewPrice = dialogView.findViewById(R.id.nuevoprecio);
                        String formattedPrice = "$" + HelperApp.formatAmount(ProductSelectionFragment.this, currentPrice);
                        tvPriceLabel.setText(formattedPrice);
                        String priceValue = String.valueOf(HelperApp.round(ProductSelectionFragment.this, currentPrice));
                        etNewPrice.setText(priceValue);
                        etNewPrice.requestFocus();
                        // The prefilled price is fully selected, so typing replaces it instead of
                        // appending to it.
                        etNewPrice.selectAll();
                        // Reset before the watcher below is attached; the watcher receives this
                        // activity and reads its state.
                        quantityDecimals = -1;
                        etNewPrice.setOnFocusChangeListener(new SelectAllOnFocusListener(etNewPrice));
                        etNewPrice.addTextChangedListener(new DecimalInputWatcher2(ProductSelectionFragment.this, etNewPrice));
                        etNewPrice.setOnKeyListener(new EditTextKeyListener(ProductSelectionFragment.this, etNewPrice));

                        AlertDialog.Builder priceDialogBuilder = new AlertDialog.Builder(ProductSelectionFragment.this);
                        priceDialogBuilder.setView(dialogView).setTitle("Modificar Precio");
                        // The positive button is given a no-op listener here. The action for that
                        // button is attached after the dialog is shown, through
                        // PriceEditDialogListener2.
                        priceDialogBuilder.setPositiveButton("Ok", new NoOpDialogClickListener22())
                                .setNegativeButton("CANCELAR", new CancelDialogListener(ProductSelectionFragment.this));
                        activeDialog = priceDialogBuilder.create();
                        activeDialog.setOnShowListener(new PriceEditDialogListener2(ProductSelectionFragment.this, etNewPrice));
                        // Mode 5 is WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE, so
                        // the keyboard opens together with the dialog.
                        activeDialog.getWindow().setSoftInputMode(5);
                        // Not cancelable, so the dialog closes only through its buttons.
                        activeDialog.setCancelable(false);
                        activeDialog.show();
                        return;
                    case 2:
                        // Position 2 is "sheet" only in the three-item base list. In the four- and
                        // five-item lists it is "new", except in the four-item discounts list,
                        // where it is "discounts".
                        if (dialogOptions.length == 3) {
                            openGallery(product.getIdentificador(), product.getName());
                        } else if (!discount1Mode.equals("0") && user.getPermisos().p_main_modifprecio
                                || discount1Mode.equals("0") && user.getPermisos().p_main_modifprecio) {
                            // The two-sided condition above reduces to the user's
                            // p_main_modifprecio permission alone, since discount1Mode appears
                            // once as "0" and once as not "0". The dialog is opened with index 1,
                            // the same index case 1 passes for "new".
                            showProductDialog(productCode, product, 1, null);
                        } else {
                            showDiscountDialog(product.grupo_dto, product.getIdentificador(), product.getName(), product.getCodAlfa(), Double.parseDouble(product.price), product.tipoincremento, product.incremento, product.getBulto(), discountValues);
                        }
                        return;
                    case 3:
                        // In the five-item list position 3 is discounts; in the four-item price
                        // list and the four-item discounts list it is the product sheet.
                        if (canEditDiscounts && canEditPrice) {
                            showDiscountDialog(product.grupo_dto, product.getIdentificador(), product.getName(), product.getCodAlfa(), Double.parseDouble(product.price), product.tipoincremento, product.incremento, product.getBulto(), discountValues);
                        } else if (canEditPrice) {
                            openGallery(product.getIdentificador(), product.getName());
                        } else {
                            openGallery(product.getIdentificador(), product.getName());
                        }
                        return;
                    // Position 4 exists only in the five-item list, where it is the product sheet.
                    case 4:
                        openGallery(product.getIdentificador(), product.getName());
                        return;
                    default:
                        return;
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Receives the results of the activities this screen starts and dispatches on the request
     * code. Every branch except the not-OK one requires resultCode -1, which is
     * Activity.RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            // Request 55 returns a chosen client, which is stored before the order list is opened.
            if (requestCode == 55) {
                selectedClient = data.getParcelableExtra("cliente");
                openOrderList();
            } else if (requestCode == 1) {
                // Request 1 restores a cart. The menu items are shown again, and the cart, parent
                // voucher and selected codes are taken from the intent.
                if (addMenuItem != null) {
                    addMenuItem.setVisible(true);
                }

                if (editMenuItem != null) {
                    editMenuItem.setVisible(true);
                }

                allowEmptyCart = true;
                selectedCodes = new ArrayList<>();
                products = data.getParcelableArrayListExtra("productos");
                parentVoucher = data.getParcelableExtra("comprobante padre");
                // This replaces the empty list created just above. The count is then taken from
                // the restored cart, not from the codes.
                selectedCodes = data.getStringArrayListExtra("array_count");
                productCount = products.size();
                // The product list is reloaded in the background with argument 5 on the
                // thread-pool executor.
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5});
            } else if (requestCode == 3) {
                // Request 3 carries a scanned barcode. The database maps it to a pair: element 0
                // is the product identifier used for matching, and element 1 is the code passed to
                // showProductDialog.
                if (data != null) {
                    barcodeScanning = true;
                    String barcodeValue = data.getStringExtra("code");
                    // Notification stream (5) at full volume (100). The tones below are told apart
                    // by type and by duration in milliseconds: 150 when found, 200 when not found.
                    ToneGenerator toneGenerator = new ToneGenerator(5, 100);
                    AppDatabase db = AppDatabase.getInstance(this);
                    String[] codBarraData = db.getCodBarraData(barcodeValue, companyCode);
                    boolean found = false;

                    // Look for the scanned product in the list, then in the cart, then in the database
                    for (ProductModel product : productAdapter.products) {
                        if (product.getIdentificador().equals(codBarraData[0])) {
                            selectedProduct = product;
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        for (ProductModel product : products) {
                            if (product.getIdentificador().equals(codBarraData[0])) {
                                selectedProduct = product;
                                // A product found only in the cart is also appended to the visible
                                // list, so the dialog works on a row that is shown.
                                productAdapter.products.add(product);
                                productAdapter.products.size();
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found) {
                        // The first element of the parse result is treated as the product list.
                        // Only its first product is used, and it is added to the visible list.
                        List foundProducts = (List) ProductModel.parseCursor(db.getProductForClient(client, codBarraData[0], false, companyCode), this, client.getListapre(), basePrice, bonificacion1, totalAmount, client, companyCode).get(0);
                        if (foundProducts.size() > 0) {
                            selectedProduct = (ProductModel) foundProducts.get(0);
                            productAdapter.products.add((ProductModel) foundProducts.get(0));
                            productAdapter.products.size();
                            found = true;
                        }
                    }

                    if (found) {
                        toneGenerator.startTone(21, 150);
                        // Index -1 is passed, a value the options menu never produces, for the
                        // scan-driven dialog.
                        showProductDialog(codBarraData[1], selectedProduct, -1, null);
                    }

                    // Reached when none of the three lookups matched. The user sees the raw
                    // scanned code in the message.
                    if (!found) {
                        toneGenerator.startTone(97, 200);
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        String titleText = "Informaci\u00f3n";
                        View titleView = HelperApp.createDialogTitle(this, titleText, false, false);
                        alertBuilder.setCustomTitle(titleView);
                        alertBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                        alertBuilder.setMessage("El producto con el c\u00f3digo de barras " + barcodeValue + " no se ha encontrado.");
                        alertBuilder.setCancelable(false);
                        // The OK button's action is delegated to BarcodeNotFoundDialogListener;
                        // the dialog cannot be dismissed any other way.
                        alertBuilder.setPositiveButton("OK", new BarcodeNotFoundDialogListener(this));
                        Dialog dialog = alertBuilder.create();
                        dialog.show();
                        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        messageView.setTypeface(Typeface.DEFAULT);
                    }
                }
            } else if (requestCode == 4) {
                // Request 4 returns a product list. With filters active, all filters are reset
                // with argument 6; otherwise the list is merged as an order.
                if (data != null) {
                    filteredProducts = data.getParcelableArrayListExtra("productos");
                    if (activeFilterIds.size() > 0) {
                        isClearingFilters = true;
                        resetAllFilters(6);
                        isClearingFilters = false;
                    } else {
                        mergeImportedOrder();
                    }
                }
            } else if (requestCode == 5 && data != null) {
                // Request 5 returns bulk quantities. The difference and discount fall back to
                // their current values when the extras are absent.
                priceDifference = data.getDoubleExtra("diferencia", this.priceDifference);
                discountAmount = data.getDoubleExtra("descuento", this.discountAmount);
                // Id-to-quantity map. Every visible row with a matching id and the same dpa value
                // is handled in the first loop; the rest are handled in the second.
                productTotals = (HashMap) data.getSerializableExtra("mapsids");
                String dpaList = data.getStringExtra("dpa");
                ArrayList<String> updatedIds = new ArrayList<>();

                for (int index = 0; index < productAdapter.products.size(); index++) {
                    double ivaAmount = 0.0d;
                    String productId = productAdapter.products.get(index).getIdentificador();
                    // A row counts only if its id is in the map and its dpa equals the returned
                    // value. Its id is recorded so the second loop skips it.
                    if (productTotals.get(productId) != null && productAdapter.products.get(index).getDpa().equals(dpaList)) {
                        updatedIds.add(productId);
                        double quantity = productTotals.get(productId).doubleValue();
                        productAdapter.products.get(index).setNumber(String.valueOf(quantity));
                        // The returned discount becomes the extra discount only when the price
                        // difference is exactly 0; otherwise the extra discount is "0".
                        productAdapter.products.get(index).setDesprea(priceDifference == 0.0d ? String.valueOf(discountAmount) : "0");

                        // A non-zero quantity on a row not yet in the cart adds it and reprices
                        // it. A row already in the cart ("N") only gets its new quantity and extra
                        // discount, with no repricing.
                        if (quantity != 0.0d && !productAdapter.products.get(index).getEnable().equals("N")) {
                            productCount++;
                            selectedCodes.add(productId);
                            productAdapter.products.get(index).setEnable("N");
                            double price = Double.parseDouble(productAdapter.products.get(index).price);

                            try {
                                AppDatabase db = AppDatabase.getInstance(this);
                                // Automatic discounts are looked up for the new quantity. Elements
                                // 0 to 4 are the five discount levels.
                                double[] discountValues = db.findDtoAuto(client, productAdapter.products.get(index).grupo_dto, Double.parseDouble(productAdapter.products.get(index).getNumber()), companyCode, productAdapter.products.get(index).getDtocli(), productAdapter.products.get(index).getPrecli(), productAdapter.products.get(index).tipoincremento, productAdapter.products.get(index).incremento, productAdapter.products.get(index).getBulto());
                                double dto1 = discountValues[0];
                                double dto2 = discountValues[1];
                                double dto3 = discountValues[2];
                                double dto4 = discountValues[3];
                                double dto5 = discountValues[4];
                                String desprea = productAdapter.products.get(index).getDesprea();
                                double dtopromo = productAdapter.products.get(index).getDtopromo();
                                // Element 0 is taken as the final price, and element 1 is used
                                // below to build the "$" amount in the summary.
                                double[] discountResults = HelperApp.applyDiscounts(this, price, dto1, dto2, dto3, dto4, dto5, desprea, dtopromo);
                                double finalPrice = discountResults[0];
                                double discountedPrice = price - discountResults[1];

                                // The summary is the "$" amount followed by each non-zero
                                // percentage. " | " goes before the first one and "+" between the
                                // others. For example, levels 0, 10 and 5 give "$X | 10%+5%".
                                StringBuilder discountDesc = new StringBuilder();
                                discountDesc.append("$").append(HelperApp.formatAmount(this, discountedPrice));

                                if (dto1 != 0.0d) discountDesc.append(" | ").append(HelperApp.formatNumber(this, String.valueOf(dto1))).append("%");
                                if (dto2 != 0.0d) discountDesc.append(dto1 == 0.0d ? " | " : "+").append(HelperApp.formatNumber(this, String.valueOf(dto2))).append("%");
                                if (dto3 != 0.0d) discountDesc.append((dto1 == 0.0d && dto2 == 0.0d) ? " | " : "+").append(HelperApp.formatNumber(this, String.valueOf(dto3))).append("%");
                                if (dto4 != 0.0d) discountDesc.append((dto1 == 0.0d && dto2 == 0.0d && dto3 == 0.0d) ? " | " : "+").append(HelperApp.formatNumber(this, String.valueOf(dto4))).append("%");
                                if (dto5 != 0.0d) discountDesc.append((dto1 == 0.0d && dto2 == 0.0d && dto3 == 0.0d && dto4 == 0.0d) ? " | " : "+").append(HelperApp.formatNumber(this, String.valueOf(dto5))).append("%");
                                if (!productAdapter.products.get(index).getDesprea().equals("0") && !productAdapter.products.get(index).getDesprea().equals("")) {
                                    discountDesc.append((dto1 == 0.0d && dto2 == 0.0d && dto3 == 0.0d && dto4 == 0.0d && dto5 == 0.0d) ? " | " : "+").append(HelperApp.formatNumber(this, productAdapter.products.get(index).getDesprea())).append("%");
                                }

                                // Since discountedPrice is price minus element 1, this difference
                                // equals element 1 of the discount result.
                                double netPrice = price - discountedPrice;
                                double afterFirstDiscount = AdapterUtils.computeRemainder(this.basePrice, 100.0d, netPrice, netPrice);
                                double secondDiscount = AdapterUtils.computeRemainder(this.bonificacion1, 100.0d, afterFirstDiscount, afterFirstDiscount);
                                // totalAmount is applied as a percentage. For example, totalAmount
                                // 5 on 200 gives 10.
                                double globalDiscount = totalAmount / 100.0d * secondDiscount;

                                // A 100% discount keeps the price returned by the discount calculation
                                if (dto1 != 100.0d && dto2 != 100.0d && dto3 != 100.0d && dto4 != 100.0d && dto5 != 100.0d) {
                                    // Continuing the example, 200 minus 10 gives 190 taxable. With
                                    // iva 21 that adds 39.9, so the final price is 229.9 plus the
                                    // internal taxes.
                                    double taxablePrice = secondDiscount - globalDiscount;
                                    ivaAmount = productAdapter.products.get(index).iva * taxablePrice / 100.0d;
                                    finalPrice = taxablePrice + ivaAmount + productAdapter.products.get(index).impinternos;
                                }

                                String finalPriceText = String.valueOf(finalPrice);
                                productAdapter.products.get(index).descuentos = discountDesc.toString();
                                productAdapter.products.get(index).setPrice(finalPriceText);
                                productAdapter.products.get(index).priceoriginal = finalPriceText;
                                // The five levels are stored shifted by one name: the first level
                                // goes to field dto, up to the fifth in dto4.
                                productAdapter.products.get(index).dto = dto1;
                                productAdapter.products.get(index).dto1 = dto2;
                                productAdapter.products.get(index).dto2 = dto3;
                                productAdapter.products.get(index).dto3 = dto4;
                                productAdapter.products.get(index).dto4 = dto5;
                                productAdapter.products.get(index).iva_importe = String.valueOf(ivaAmount);
                            } catch (Exception e) {
                                // On any failure the row keeps its previous price, but it has
                                // already been counted, coded and marked "N".
                                UiUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                            }

                            // Earlier cart copies of the same product are removed. Each removal
                            // undoes one count and one code, so the increment above is not doubled
                            // for a product that was already in the cart.
                            for (int idx = 0; idx < products.size(); idx++) {
                                if (products.get(idx).getIdentificador().equals(productAdapter.products.get(index).getIdentificador())) {
                                    products.remove(idx);
                                    productCount--;
                                    selectedCodes.remove(productId);
                                }
                            }
                            updateCartBadge();
                            // The visible row object itself becomes the cart line, so later edits
                            // to the row also change the cart.
                            products.add(productAdapter.products.get(index));
                        } else if (quantity == 0.0d && productAdapter.products.get(index).getEnable().equals("N")) {
                            // A zero quantity on a row in the cart takes it out: it is uncounted,
                            // uncoded, marked "S" and removed by equality.
                            productCount--;
                            selectedCodes.remove(productId);
                            productAdapter.products.get(index).setEnable("S");
                            updateCartBadge();
                            products.remove(productAdapter.products.get(index));
                        }
                    }
                }

                AppDatabase db = AppDatabase.getInstance(this);

                // The remaining map entries are ids not in the visible list or with another dpa.
                // They are loaded from the database and added to (in place of an earlier copy) or
                // dropped from the cart.
                for (Map.Entry<String, Double> entry : productTotals.entrySet()) {
                    if (!updatedIds.contains(entry.getKey())) {
                        // The product is loaded from the database even when its quantity is 0 and
                        // it is about to be removed.
                        List loadedProducts = (List) ProductModel.parseCursor(db.getProductForClient(client, entry.getKey(), false, companyCode), this, client.getListapre(), basePrice, bonificacion1, totalAmount, client, companyCode).get(0);

                        try {
                            // If the database returns no product, get(0) throws before the count
                            // or codes change, and the empty catch skips the entry.
                            if (entry.getValue().doubleValue() == 0.0d) {
                                productCount--;
                                selectedCodes.remove(entry.getKey());
                                // The cart line to remove is whatever findAndMarkProduct returns
                                // for the id.
                                products.remove(findAndMarkProduct(entry.getKey()));
                            } else {
                                ((ProductModel) loadedProducts.get(0)).setNumber(String.valueOf(entry.getValue()));
                                ((ProductModel) loadedProducts.get(0)).setEnable("N");
                                // An earlier cart copy of the product is removed, undoing its
                                // count and code, so the loaded one replaces it.
                                for (int idx = products.size() - 1; idx >= 0; idx--) {
                                    if (products.get(idx).getIdentificador().equals(entry.getKey())) {
                                        products.remove(idx);
                                        productCount--;
                                        selectedCodes.remove(entry.getKey());
                                    }
                                }
                                // The freshly loaded product, already marked "N" with its
                                // quantity, is counted and added as the single cart line for this
                                // id.
                                productCount++;
                                selectedCodes.add(entry.getKey());
                                products.add((ProductModel) loadedProducts.get(0));
                            }
                            updateCartBadge();
                        } catch (Exception e) {
                        }
                    }
                }

                // A single refresh after both loops covers all changed rows.
                productAdapter.notifyDataSetChanged();
            }
        } else {
            // Any result that is not OK leaves the count and codes as they are. For request 1,
            // only the cart list is taken back from the intent, when one was sent.
            if (requestCode == 1 && data != null) {
                products = data.getParcelableArrayListExtra("productos");
            }
            // Cleared for any result that is not OK, which also ends a scan that was cancelled.
            barcodeScanning = false;
        }
    }
}
