/*
 * Applies a quantity and five discount values entered for one product line of an order, then
 * recomputes that line's discount text, IVA and final price. The activity keeps the client, price
 * channel, general discounts and the shared order list newProducts, and updateLineDiscounts reads
 * them all. In barcode mode the method edits selectedProduct directly. Otherwise it finds the line
 * in the second adapter's list by the identifier shown on the card and can insert a repriced
 * duplicate. Both paths keep addedCount and addedCodes in step, refresh the badge and push the
 * line into cartProducts.
 */
package com.gartevik.glisergo;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.github.clans.fab.FloatingActionButton;

import adaptadores.ProductAdapter;
import adaptadores.ProductPagerAdapter;
import adaptadores.UiUtils;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import org.json.JSONObject;

/**
 * Implements the search, click, product-action and helper callbacks, so the adapters and HelperApp
 * can call back into this activity while the order is edited.
 */
public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ProductAdapter.ProductActionListener, HelperApp.HelperCallback {

    /**
     * Static, so the adapter, the client, the user and the order list are shared across instances
     * of this activity and with any code that reads them through the class.
     */
    public static ProductPagerAdapter productAdapter;
    /**
     * A raw list of the order lines. The non-barcode path looks lines up in it by identifier and
     * replaces them at a list index.
     */
    public static ArrayList newProducts;
    public static ClienteModel client;
    public static UsuarioModel user;
    /**
     * Starts as true. Nothing in the method shown here reads it.
     */
    public static boolean allowEmptyOrder = true;
    public static boolean exportPending;
    public static List<String> filteredByType;
    public MenuItem searchItem;
    public FloatingActionButton fabCart;
    public boolean barcodeMode;
    public ProductModel selectedProduct;
    public int mode;
    public String currencySymbol;
    public List<String> lineList;
    public List<String> availableFilters;
    public List<String> filterNames;
    public List<String> brands;
    public EditText discountInput;
    public LinkedHashMap<String, ArrayList<String>> filtersByCategory;
    public boolean editable;
    public List<ProductModel> products;
    public boolean editable2;
    public ArrayList<ProductModel> cartProducts;
    public List<String> brandList;
    public Cursor cursor;
    public ArrayList<ProductModel> products2;
    public View rootView;
    public ArrayList<ProductModel> filteredProducts;
    public TextView headerCount;
    public FloatingActionButton fabAdd;
    public FloatingActionButton addButton;
    public int homeFlag;
    public String channel;
    public boolean busy;
    public Toolbar toolbar;
    public TextView totalLabel;
    public MenuItem buscarItem;
    /**
     * Counts the distinct lines currently added to the order. It is changed only together with
     * addedCodes, so it should equal that list's size and feeds the badge through updateBadge.
     */
    public int addedCount = 0;
    /**
     * Identifiers already counted in addedCount. A duplicate line gets its own UUID suffix, so it
     * is counted separately from its source.
     */
    public ArrayList<String> addedCodes = new ArrayList<>();
    public boolean discountApplied = false;
    public boolean filterVOn = false;
    /**
     * Order-wide percentages applied one after another on top of each line's own discounts, unless
     * the product's aplica-dto flag is "0".
     */
    public double discount = 0.0;
    public double discount1 = 0.0;
    public double discount2 = 0.0;
    /**
     * "1" checks quantities against the product's unit increment and "2" against its package size.
     * Other values skip the check.
     */
    public String defaultQuantity = "1";
    /**
     * Only the value "1" turns the quantity-multiple check on.
     */
    public String validateQuantity = "0";
    public String importSource;
    public String exportChannel;

    /**
     * Takes the quantity and five discount texts from the line editor and updates one line of the
     * order. When duplicar is 1 in the non-barcode path, it adds a copy of the line instead of
     * editing it. A quantity of exactly "0" removes the line. The same pricing steps run in both
     * branches, and on the card they differ only in which views are touched.
     */
    public final void updateLineDiscounts(
            int duplicar,
            String quantity,
            String dtoText,
            String dto1Text,
            String dto2Text,
            String dto3Text,
            String dto4Text) {
        double ivaAmount = 0.0;
        // Barcode mode works on selectedProduct directly, with no lookup in the adapter list.
        if (barcodeMode) {
            double parsedQuantity = Double.parseDouble(quantity);
            boolean quantityOk = true;

            // Optionally require the quantity to be a multiple of the unit or package increment
            if (validateQuantity.equals("1")) {
                switch (defaultQuantity) {
                    case "1":
                        try {
                            // Example: a quantity of 12 with an increment of 6 gives a remainder
                            // of 0 and is accepted, while 10 leaves 4 and leads to the error toast
                            // further down. If the increment fails to parse, the error is logged
                            // and quantityOk stays true, so the quantity is accepted.
                            quantityOk = parsedQuantity % Float.parseFloat(selectedProduct.incremento) == 0.0;
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo optener el incremento unidad");
                        }
                        break;
                    case "2":
                        try {
                            quantityOk = parsedQuantity % Double.parseDouble(selectedProduct.getBulto()) == 0.0;
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo optener el incremento bulto");
                        }
                        break;
                    default:
                        break;
                }
            }

            if (quantityOk) {
                String formattedDto = HelperApp.formatNumber(this, dtoText);
                String formattedDto1 = HelperApp.formatNumber(this, dto1Text);
                String formattedDto2 = HelperApp.formatNumber(this, dto2Text);
                String formattedDto3 = HelperApp.formatNumber(this, dto3Text);
                String formattedDto4 = HelperApp.formatNumber(this, dto4Text);
                // Reloads the product for this client and channel and takes the first item of the
                // first list built. Its stored discounts are used whenever the typed ones are not
                // applied or fail to parse.
                ProductModel current = (ProductModel) ((List) ProductModel.buildProductLists(AppDatabase.getInstance(this)
                        .getProductForClient(client, selectedProduct.getIdentificador(), false, channel), this,
                        client.getListaPrecio(), discount, discount1, discount2, client, channel).get(0)).get(0);
                double dto = current.dto;
                double dto1 = current.dto1;
                double dto2 = current.dto2;
                double dto3 = current.dto3;
                double dto4 = current.dto4;
                // Only the exact text "0" counts as a removal. Any other quantity text is treated
                // as adding or updating the line.
                boolean removed = quantity.equals("0");
                boolean modified;
                if (removed) {
                    if (!selectedProduct.getEnable().equals("S")) {
                        // The count is lowered only when this identifier was actually counted,
                        // which keeps addedCount equal to the size of addedCodes.
                        if (addedCount != 0 && addedCodes.contains(selectedProduct.getIdentificador())) {
                            addedCount--;
                            addedCodes.remove(selectedProduct.getIdentificador());
                            updateBadge();
                        }
                        selectedProduct.setEnable("S");
                        // In this branch duplicar only controls whether the card background is
                        // reset to white.
                        if (duplicar != 1) {
                            ((CardView) rootView.findViewById(R.id.cvProducto))
                                    .setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    }
                    modified = false;
                } else {
                    if (!addedCodes.contains(selectedProduct.getIdentificador())) {
                        addedCount++;
                        addedCodes.add(selectedProduct.getIdentificador());
                        updateBadge();
                    }
                    // Adding or updating sets the flag to "N" and removal sets it back to "S". The
                    // removal branches use the "S" value to skip lines that were never added.
                    selectedProduct.setEnable("N");
                    try {
                        dto = Double.parseDouble(formattedDto);
                        dto1 = Double.parseDouble(formattedDto1);
                        dto2 = Double.parseDouble(formattedDto2);
                        dto3 = Double.parseDouble(formattedDto3);
                        dto4 = Double.parseDouble(formattedDto4);
                    } catch (Exception e) {
                        UiUtils.logError(e,
                                new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                    modified = true;
                }
                selectedProduct.setCantidad(HelperApp.formatNumber(this, quantity));
                // The base price must parse as a number. If it does not, the exception is thrown
                // outside the try blocks and the method stops before updating the cart.
                double price = Double.parseDouble(selectedProduct.price);
                try {
                    // Prices are only recalculated when the line is removed or its discounts changed
                    boolean unchanged = !removed
                            && selectedProduct.dto == dto
                            && selectedProduct.dto1 == dto1
                            && selectedProduct.dto2 == dto2
                            && selectedProduct.dto3 == dto3
                            && selectedProduct.dto4 == dto4;
                    if (!unchanged) {
                        String dtoType = selectedProduct.getTipoDto();
                        double extraDiscount = selectedProduct.getExtraDiscount();
                        double[] prices = HelperApp.applyDiscounts(this, price, dto, dto1, dto2, dto3, dto4,
                                dtoType, extraDiscount);
                        double total = prices[0];
                        // prices[1] is the price after the line discounts. Example: a price of 200
                        // and prices[1] of 170 give a discountAmount of 30 and a net of 170.
                        double discountAmount = price - prices[1];
                        String[] discountValues = new String[6];
                        discountValues[0] = HelperApp.formatNumber(this, String.valueOf(dto));
                        discountValues[1] = HelperApp.formatNumber(this, String.valueOf(dto1));
                        discountValues[2] = HelperApp.formatNumber(this, String.valueOf(dto2));
                        discountValues[3] = HelperApp.formatNumber(this, String.valueOf(dto3));
                        discountValues[4] = HelperApp.formatNumber(this, String.valueOf(dto4));
                        discountValues[5] = HelperApp.formatNumber(this, selectedProduct.getTipoDto());
                        String discountText = HelperApp.buildDiscountText(this, currencySymbol,
                                HelperApp.formatAmount(this, discountAmount), discountValues);
                        double net = price - discountAmount;
                        // Each general discount applies to what the previous one left. Example:
                        // with a net of 100, discount 10 and discount1 5, the first takes 10 and
                        // the second takes 5% of the remaining 90, which is 4.5.
                        double generalDiscount = discount / 100.0 * net;
                        double afterGeneral = net - generalDiscount;
                        double generalDiscount1 = discount1 / 100.0 * afterGeneral;
                        double generalDiscount2 = discount2 / 100.0 * (afterGeneral - generalDiscount1);
                        // Products whose aplica-dto flag is "0" ignore the order-wide discounts
                        // but keep their own line discounts.
                        if (selectedProduct.getAplicaDto().equals("0")) {
                            generalDiscount = 0.0;
                            generalDiscount1 = 0.0;
                            generalDiscount2 = 0.0;
                        }
                        // A 100% discount marks a gift: the total from calculatePrices is kept as is
                        if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                            double base = UiUtils.subtractDiscounts(net, generalDiscount, generalDiscount1,
                                    generalDiscount2);
                            // iva is a percentage of the discounted base. Example: a base of 100
                            // at 21 gives 21, and the total is then 121 plus any internal taxes.
                            ivaAmount = selectedProduct.iva * base / 100.0;
                            ((TextView) rootView.findViewById(R.id.iva))
                                    .setText(currencySymbol + HelperApp.formatAmount(this, ivaAmount));
                            total = base + ivaAmount + selectedProduct.impinternos;
                        }
                        String totalText = String.valueOf(total);
                        selectedProduct.descuentos = discountText;
                        selectedProduct.setPrecioFinal(totalText);
                        // The same total is stored as both the final price and priceoriginal, so
                        // the two stay equal after each edit.
                        selectedProduct.priceoriginal = totalText;
                        selectedProduct.dto = dto;
                        selectedProduct.dto1 = dto1;
                        selectedProduct.dto2 = dto2;
                        selectedProduct.dto3 = dto3;
                        selectedProduct.dto4 = dto4;
                        selectedProduct.modifdto = modified;
                        selectedProduct.iva_importe = String.valueOf(ivaAmount);
                    }
                } catch (Exception e) {
                    UiUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "),
                            "Wizard2");
                }
                // The edited line is pushed into the cart list before the adapter redraws, so the
                // list shows the new price.
                updateItems(cartProducts, selectedProduct, true);
                productAdapter.refresh();
            } else {
                HelperApp.showToast(R.color.toast_error, getBaseContext(),
                        getBaseContext().getString(R.string.txt_error_value_cant));
            }
        } else {
            // Outside barcode mode the line is found through the identifier shown on the open
            // card, not through selectedProduct.
            String formattedDto = HelperApp.formatNumber(this, dtoText);
            String formattedDto1 = HelperApp.formatNumber(this, dto1Text);
            String formattedDto2 = HelperApp.formatNumber(this, dto2Text);
            String formattedDto3 = HelperApp.formatNumber(this, dto3Text);
            String formattedDto4 = HelperApp.formatNumber(this, dto4Text);
            TextView quantityView = (TextView) rootView.findViewById(R.id.card_number);
            String identifier = ((TextView) rootView.findViewById(R.id.identificador)).getText().toString();
            // index follows the position in the adapter list. It is used to remove a duplicate, to
            // insert a new copy just after its source and to replace the line in newProducts.
            int index = 0;
            for (ProductModel model : getAdapter2().products) {
                if (model.getName() != null && model.getIdentificador() != null
                        && model.getIdentificador().equals(identifier)) {
                    double parsedQuantity = Double.parseDouble(quantity);
                    if (duplicar == 1) {
                        // The copy gets the original identifier plus "_" and a random UUID, so it
                        // never matches its source in addedCodes or in the lookups.
                        model = model.duplicate();
                        model.isnew = true;
                        model.setIdentificador(model.getIdentificador() + "_" + UUID.randomUUID().toString());
                        // Lookups need the base code. Example: the identifier "A100_9f3c…" is cut
                        // to "A100" before the client's pricing is queried.
                        if (identifier.contains("_")) {
                            identifier = identifier.substring(0, identifier.indexOf("_"));
                        }
                        // A client with an empty price list gets a duplicate priced at 0.
                        if (client.getListaPrecio().equals("")) {
                            model.price = "0";
                        } else {
                            // Column 0 holds JSON with the list price, column 1 an optional
                            // percentage and column 2 an optional fixed price.
                            Cursor priceCursor = AppDatabase.getInstance(this).getClientPricing(client, identifier, channel);
                            if (priceCursor != null && priceCursor.moveToNext()) {
                                try {
                                    JSONObject object = new JSONObject(priceCursor.getString(0));
                                    if (object.has("precio")) {
                                        String listPrice = object.getString("precio");
                                        double percentDiscount;
                                        if (priceCursor.getString(1) == null) {
                                            percentDiscount = 0.0;
                                        } else {
                                            percentDiscount = Double.parseDouble(priceCursor.getString(1));
                                        }
                                        String fixedPrice;
                                        if (priceCursor.getString(2) == null) {
                                            fixedPrice = "";
                                        } else {
                                            fixedPrice = priceCursor.getString(2);
                                        }
                                        // The percentage takes priority. Example: a list price of
                                        // 50 with 10% gives 45. The fixed price is used only when
                                        // the percentage is 0 and the fixed text is not empty.
                                        if (percentDiscount != 0.0) {
                                            listPrice = String.valueOf(Double.parseDouble(listPrice)
                                                    - Double.parseDouble(listPrice) * percentDiscount / 100.0);
                                        } else if (!fixedPrice.equals("")) {
                                            listPrice = fixedPrice;
                                        }
                                        model.price = listPrice;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The cursor is closed whether or not a row came back. If the row
                            // fails to parse, the duplicate keeps the price copied from its
                            // source.
                            if (priceCursor != null) {
                                priceCursor.close();
                            }
                        }
                    }
                    try {
                        // Loads the default discounts for this client, group and quantity. If any
                        // typed discount differs from them, the line is flagged as having modified
                        // discounts and the card shows the marker. A quantity of 0 always clears
                        // the flag.
                        double[] defaultDiscounts = AppDatabase.getInstance(this)
                                .getDiscounts(client, model.grupo_dto, parsedQuantity, user.getEmpresa().codigoempresa,
                                        model.getGroupCode(), model.getSubgroupCode(), model.incremento, model.getBulto());
                        if (parsedQuantity != 0.0 && (defaultDiscounts[0] != Double.parseDouble(formattedDto)
                                || defaultDiscounts[1] != Double.parseDouble(formattedDto1)
                                || defaultDiscounts[2] != Double.parseDouble(formattedDto2)
                                || defaultDiscounts[3] != Double.parseDouble(formattedDto3)
                                || defaultDiscounts[4] != Double.parseDouble(formattedDto4))) {
                            model.modifdto = true;
                            rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                        } else {
                            model.modifdto = false;
                            rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Decides the gift label only from whether any formatted discount text
                    // contains "100". The pricing check further down compares the parsed values
                    // with 100.0 instead.
                    boolean isGift = formattedDto.contains("100") || formattedDto1.contains("100")
                            || formattedDto2.contains("100") || formattedDto3.contains("100")
                            || formattedDto4.contains("100");
                    if (model.isnew) {
                        TextView typeView = (TextView) rootView.findViewById(R.id.card_tipo);
                        typeView.setText("Producto Duplicado");
                        if (isGift) {
                            typeView.setText("Producto Duplicado | REGALO");
                        }
                    }
                    // The line must exist in newProducts, except a new duplicate, which uses its own
                    // copied discounts. These are the fallback when the typed ones fail to parse.
                    ProductModel storedModel = duplicar == 1 ? model : HelperApp.findProduct(model.getIdentificador(), newProducts);
                    double dto = storedModel.dto;
                    double dto1 = storedModel.dto1;
                    double dto2 = storedModel.dto2;
                    double dto3 = storedModel.dto3;
                    double dto4 = storedModel.dto4;
                    boolean removed = quantity.equals("0");
                    // On removal, the typed discounts are parsed only when the line was enabled.
                    // An already disabled line keeps the stored discounts.
                    if (removed) {
                        if (!model.getEnable().equals("S")) {
                            if (addedCount != 0 && addedCodes.contains(model.getIdentificador())) {
                                addedCount--;
                                addedCodes.remove(model.getIdentificador());
                                if (model.isnew) {
                                    // A removed duplicate is also taken out of the adapter list.
                                    // The loop breaks right after this match, so the list is not
                                    // iterated again after the change.
                                    getAdapter2().products.remove(index);
                                }
                                updateBadge();
                            }
                            model.setEnable("S");
                            if (duplicar != 1) {
                                ((CardView) rootView.findViewById(R.id.cvProducto))
                                        .setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                            try {
                                dto = Double.parseDouble(formattedDto);
                                dto1 = Double.parseDouble(formattedDto1);
                                dto2 = Double.parseDouble(formattedDto2);
                                dto3 = Double.parseDouble(formattedDto3);
                                dto4 = Double.parseDouble(formattedDto4);
                            } catch (Exception e) {
                                UiUtils.logError(e,
                                        new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "),
                                        "Wizard2");
                            }
                        }
                    } else {
                        if (!addedCodes.contains(model.getIdentificador())) {
                            addedCount++;
                            addedCodes.add(model.getIdentificador());
                            updateBadge();
                        }
                        model.setEnable("N");
                        // A green card marks a line that is in the order. The removal branch
                        // resets it to white.
                        if (duplicar != 1) {
                            ((CardView) rootView.findViewById(R.id.cvProducto))
                                    .setCardBackgroundColor(Color.parseColor("#CCFF90"));
                        }
                        try {
                            dto = Double.parseDouble(formattedDto);
                            dto1 = Double.parseDouble(formattedDto1);
                            dto2 = Double.parseDouble(formattedDto2);
                            dto3 = Double.parseDouble(formattedDto3);
                            dto4 = Double.parseDouble(formattedDto4);
                        } catch (Exception e) {
                            UiUtils.logError(e,
                                    new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "),
                                    "Wizard2");
                        }
                    }
                    model.setCantidad(HelperApp.formatNumber(this, quantity));
                    if (duplicar != 1) {
                        quantityView.setText(HelperApp.formatNumber(this, quantity));
                    }
                    double price = Double.parseDouble(model.price);
                    try {
                        // Prices are only recalculated when the line is removed or its discounts changed
                        boolean unchanged = !removed
                                && model.dto == dto
                                && model.dto1 == dto1
                                && model.dto2 == dto2
                                && model.dto3 == dto3
                                && model.dto4 == dto4;
                        if (!unchanged) {
                            String dtoType = model.getTipoDto();
                            double extraDiscount = model.getExtraDiscount();
                            double[] prices = HelperApp.applyDiscounts(this, price, dto, dto1, dto2, dto3, dto4,
                                    dtoType, extraDiscount);
                            double total = prices[0];
                            double discountAmount = price - prices[1];
                            String[] discountValues = new String[6];
                            discountValues[0] = HelperApp.formatNumber(this, String.valueOf(dto));
                            discountValues[1] = HelperApp.formatNumber(this, String.valueOf(dto1));
                            discountValues[2] = HelperApp.formatNumber(this, String.valueOf(dto2));
                            discountValues[3] = HelperApp.formatNumber(this, String.valueOf(dto3));
                            discountValues[4] = HelperApp.formatNumber(this, String.valueOf(dto4));
                            discountValues[5] = HelperApp.formatNumber(this, model.getTipoDto());
                            String discountText = HelperApp.buildDiscountText(this, currencySymbol,
                                    HelperApp.formatAmount(this, discountAmount), discountValues);
                            double net = price - discountAmount;
                            double generalDiscount = discount / 100.0 * net;
                            double afterGeneral = net - generalDiscount;
                            double generalDiscount1 = discount1 / 100.0 * afterGeneral;
                            double generalDiscount2 = discount2 / 100.0 * (afterGeneral - generalDiscount1);
                            if (model.getAplicaDto().equals("0")) {
                                generalDiscount = 0.0;
                                generalDiscount1 = 0.0;
                                generalDiscount2 = 0.0;
                            }
                            // A 100% discount marks a gift: the total from calculatePrices is kept as is
                            if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                                double base = UiUtils.subtractDiscounts(net, generalDiscount, generalDiscount1,
                                        generalDiscount2);
                                ivaAmount = model.iva * base / 100.0;
                                ((TextView) rootView.findViewById(R.id.iva))
                                        .setText(currencySymbol + HelperApp.formatAmount(this, ivaAmount));
                                total = base + ivaAmount + model.impinternos;
                            }
                            String totalText = String.valueOf(total);
                            model.descuentos = discountText;
                            model.setPrecioFinal(totalText);
                            model.priceoriginal = totalText;
                            model.dto = dto;
                            model.dto1 = dto1;
                            model.dto2 = dto2;
                            model.dto3 = dto3;
                            model.dto4 = dto4;
                            model.iva_importe = String.valueOf(ivaAmount);
                            // Only an edited original changes the open card. A duplicate is shown
                            // through its new list entry.
                            if (duplicar != 1) {
                                ((TextView) rootView.findViewById(R.id.card_description))
                                        .setText(currencySymbol + HelperApp.formatAmount(this, total));
                                ((TextView) rootView.findViewById(R.id.descuentos)).setText(discountText);
                            }
                        }
                    } catch (Exception e) {
                        UiUtils.logError(e,
                                new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                    if (duplicar == 1) {
                        model.isnew = true;
                        // The duplicate is inserted right after its source. The source's own entry
                        // in newProducts is not replaced.
                        addProductAt(index + 1, model);
                    } else {
                        // The last argument is true for lines that are not new duplicates.
                        newProducts = HelperApp.replaceProduct(newProducts, model, index, !model.isnew);
                    }
                    updateItems(cartProducts, model, true);
                    // The line is first pushed into the cart and then dropped from cartProducts,
                    // so a removed line does not stay in the cart.
                    if (removed) {
                        cartProducts.remove(model);
                    }
                    // Only the first line whose identifier matches is handled.
                    break;
                }
                index++;
            }
        }
        // Runs after every branch, including when the quantity check fails or no line matches.
        getWindow().setSoftInputMode(3);
    }
}
