/*
 * Runs one step of a budget wizard as an Activity: it shows the working product list in a
 * RecyclerView through ProductListAdapter, filters it from a SearchView, and reprices a product
 * after its quantity or five discount levels are edited on a card. updateCardPrices writes the new
 * quantity, discounts, VAT and final price into the matching product and its card. refreshTotals
 * then recomputes totals from the products through HelperApp.calculateTotals and stores
 * grandTotal. goToNextStep checks the mandatory per-product fields and passes grandTotal, the
 * bonus state and the incoming promotion extras to Wizard_presupuesto_4_fin. The methods share
 * products, allProducts, pendingCodes/selectedCount and the three bonus percentages.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductListAdapter;
import config.CommonUtils;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.Currency;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

/**
 * Acts as its own search listener, product-action listener and click listener, so the adapter and
 * the SearchView call back into this Activity.
 */
public class Wizard_presupuesto_3_det extends AppCompatActivity implements SearchView.OnQueryTextListener, ProductListAdapter.OnProductActionListener, View.OnClickListener {

    private static final String TAG = "Wizard2";
    private static final String PREFS_SEARCH = "Busqueda";

    /**
     * Values for searchMode; onQueryTextChange matches on identifier, alphanumeric code or name
     * according to which one is set.
     */
    private static final int SEARCH_BY_ID = 1;
    private static final int SEARCH_BY_CODE = 2;
    private static final int SEARCH_BY_NAME = 3;

    /**
     * Extra keys for the Intent built in goToNextStep; screen, message and home are passed on to
     * the next step.
     */
    private static final String PARAM_HOME = "home";
    private static final String PARAM_SCREEN = "pantalla";
    private static final String PARAM_CLIENT = "cliente";
    private static final String PARAM_USER = "usuario";
    private static final String PARAM_MODE = "mode";
    private static final String PARAM_TOTAL = "total";
    private static final String PARAM_ITEMS = "items";
    private static final String PARAM_MESSAGE = "mensajetxt";

    public String mode;
    public ClienteModel client;
    public UsuarioModel user;

    public PresupuestoModel budget;

    /**
     * Three bonus percentages applied one after another in updateCardPrices; refreshTotals
     * replaces them when told they were modified, and the first is also sent as "bonifica".
     */
    public double bonusAmount001;
    public double bonusAmount101;
    public double bonusAmount201;

    public RecyclerView productList;
    public TextView totalView;
    public TextView costSummaryView;
    public TextView bonusLabel;

    /**
     * Set by refreshTotals to the displayed total and sent on by goToNextStep, so it holds
     * whatever the last refresh computed.
     */
    public double grandTotal = 0.0;

    public double bonusPrice;
    /**
     * Becomes 1 once refreshTotals receives modified bonuses, and is sent as "modifbonifica".
     */
    public int bonusMode = 0;
    public String columnMask = "11100";

    public HelperApp appHelper;

    /**
     * Card whose child views updateCardPrices reads the product identifier from and writes prices
     * into; it must point at the edited card before that call.
     */
    public View anchorView;

    public boolean allowBonus;
    public String bonusCode;

    public String[] filterFields;
    public String[] discountLabels;
    public String priceType = "1";

    public String discountType = "0";
    public String budgetMessage;

    public HashMap<String, List<String>> additionalProducts;


    /**
     * products is the working list that edits change and the adapter shows; allProducts is
     * searched by identifier to get a product's reference discounts.
     */
    public ArrayList<ProductMinModel> products;
    public ArrayList<ProductMinModel> allProducts;

    /**
     * selectedCount goes up by one when a code is added to pendingCodes and down by one when one
     * is removed, so the two stay in step.
     */
    public int selectedCount = 0;
    public final ArrayList<String> pendingCodes = new ArrayList<>();

    public String lastFilter = "";
    public int searchMode;

    /**
     * Each flag makes the matching additional field eligible for the mandatory check in
     * goToNextStep.
     */
    public boolean showAdicional1;
    public boolean showPosition;
    public boolean showDeliveryDate;

    /**
     * Parses each getNumber as a double and casts the difference to int, so values less than one
     * apart compare as equal: 2.4 against 2.0 gives 0, 3.0 against 1.5 gives 1.
     */
    public static final Comparator<ProductMinModel> priceComparator = (p1, p2) -> {
        double price1 = Double.parseDouble(p1.getNumber());
        double price2 = Double.parseDouble(p2.getNumber());
        return (int) (price1 - price2);
    };

    public int homeCode;

    public ProductListAdapter adapter;
    public FloatingActionMenu actionMenu;

    public Currency currency;
    public ArrayList<BonificacionRecargo> bonusSurcharges;

    /**
     * Company condition passed to the database lookups in applyDiscountUpdates.
     */
    public String conditionEmpresa;
    /**
     * Maps a price key to an amount; applyDiscountUpdates reads it through a copy.
     */
    public HashMap<String, Double> amountsByKey;
    public boolean hasPromotion = false;
    public boolean priceReady = false;


    /**
     * Blocks the move to the next step while any product lacks a value in a required field;
     * otherwise it saves the total into the budget and starts the final step.
     */
    public final void goToNextStep() {
        boolean errors = false;
        boolean adicionalFilled = false;
        // A field counts as required only if its flag is on, the map has its key and the fifth
        // entry of its list is "1"; a missing key leaves it optional.
        if (this.showAdicional1 && this.additionalProducts.containsKey("adicional1")) adicionalFilled = this.additionalProducts.get("adicional1").get(4).equals("1");
        boolean positionsFilled = false;
        if (this.showPosition && this.additionalProducts.containsKey("posicion")) positionsFilled = this.additionalProducts.get("posicion").get(4).equals("1");
        boolean delFilled = false;
        if (this.showDeliveryDate && this.additionalProducts.containsKey("fechaentrega")) delFilled = this.additionalProducts.get("fechaentrega").get(4).equals("1");
        // The first product with an empty value in a required field stops the loop, and that one
        // miss blocks the whole step.
        for (int i = 0; i < this.products.size(); i++) {
            // && binds tighter than ||, so each line is one field test: required and empty.
            if (adicionalFilled && this.products.get(i).getLinkedAdicional1().equals("") ||
                    positionsFilled && this.products.get(i).getPosicion().equals("") ||
                    delFilled && this.products.get(i).getFechaentrega().equals("")) {
                errors = true;
                break;
            }
        }

        if (errors) {
            Toast.makeText(this, "Debe completar los datos marcados como obligatorios, identificados mediante un asterisco (*)", Toast.LENGTH_LONG).show();
        } else {
            // Storing the total in the budget first keeps it equal to the "total" extra sent
            // below.
            if (budget != null)
                budget.totalCost = String.valueOf(grandTotal);
            Intent i = new Intent(this, Wizard_presupuesto_4_fin.class);
            i.putExtra(PARAM_CLIENT, client);
            i.putExtra(PARAM_USER, user);
            i.putExtra(PARAM_MODE, mode);
            i.putExtra(PARAM_TOTAL, String.valueOf(grandTotal));
            // The item count adds CommonUtils.sizeOfSharedValue() to the list size: 4 products and
            // 2 shared values send "6".
            i.putExtra(PARAM_ITEMS, String.valueOf(this.products.size() + CommonUtils.sizeOfSharedValue()));
            i.putExtra("bonifica", bonusAmount001);
            i.putExtra("bonificaprice", bonusPrice);
            i.putExtra("modifbonifica", bonusMode);
            // Screen and promotion extras are copied unchanged from the incoming Intent; absent
            // ones pass on as 0, false or null.
            i.putExtra(PARAM_SCREEN, getIntent().getIntExtra(PARAM_SCREEN, 0));
            i.putExtra(PARAM_MESSAGE, this.budgetMessage);
            i.putExtra(PARAM_HOME, homeCode);
            i.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
            i.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
            i.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
            i.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
            i.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
            i.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
            i.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
            // Request code 100 tags the result that comes back from the final step.
            startActivityForResult(i, 100);
        }
    }

    /**
     * Products with curves add sumAllCantidades to the curve count and their number to the curve
     * quantity; other products add their number to plain units.
     */
    public final String buildSummary(List<ProductMinModel> products) {
        int items = 0;
        double curves = 0;
        double qtys = 0;
        double curveqtys = 0;
        for (ProductMinModel product : products) {
            if (product.hasCurvas()) {
                curves += product.sumAllCantidades();
                // getNumber must parse as a double, or NumberFormatException ends the summary.
                double qty = Double.parseDouble(product.getNumber());
                curveqtys += qty;
                items += product.countUnits();
            } else {
                double qty = Double.parseDouble(product.getNumber());
                qtys += qty;
                // A product without variations counts as one item; one with variations counts
                // countUnits.
                if (product.getVariaciones().size() == 0) {
                    items++;
                } else {
                    items += product.countUnits();
                }
            }
        }
        String aux;
        // Casts drop decimals. Example: a curve product with sums 3, number 2 and countUnits 3,
        // plus a plain product with number 5 and no variations, gives "Items: 4 | Curvas: 3 (2) |
        // Unidades: 5".
        if (curves > 0) {
            aux = "Items: " + items + " | Curvas: " + (int) curves + " (" + (int) curveqtys + ")" + (qtys != 0 ? " | Unidades: " + (int) qtys : "");
        } else {
            aux = "Items: " + items + " | Unidades: " + (int) qtys;
        }
        return aux;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // An empty query puts the full product list back and redraws the promotions panel with no
        // search applied.
        if (newText.equals("")) {
            adapter.updateItems(products);
            appHelper.showPromotions((LinearLayout) findViewById(R.id.expandable_promo), this.user, this.columnMask, this.filterFields, this.client, this.priceType, false, this.bonusCode, this.allowBonus, this.discountType, this.budget != null ? this.budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), this.hasPromotion);
        } else {
            // The local name hides the field; filtering only builds a new list for the adapter and
            // leaves products unchanged.
            ArrayList<ProductMinModel> products = this.products;
            // The "switch" preference picks exact match over substring match: query "12" matches
            // identifier "123" only when the switch is off.
            SharedPreferences preferences = getSharedPreferences(PREFS_SEARCH, 0);
            boolean switchState = preferences.getBoolean("switch", false);
            // Only the query and the product name are lowercased; identifier and alphanumeric code
            // are compared as stored.
            String queryLower = newText.toLowerCase();
            ArrayList<ProductMinModel> items = new ArrayList<>();
            Iterator productIterator = products.iterator();
            while (productIterator.hasNext()) {
                ProductMinModel product = (ProductMinModel) productIterator.next();
                String productName = product.getName().toLowerCase();
                String id = product.getIdentificador();
                String codAlfa = product.getCodAlfa();
                switch (this.searchMode) {
                    case SEARCH_BY_ID:
                        // The promotions panel is redrawn with the same arguments for each product
                        // the loop visits.
                        appHelper.showSearchPromotions((LinearLayout) findViewById(R.id.expandable_promo), this.user, this.columnMask, this.filterFields, this.client, this.priceType, false, this.bonusCode, this.allowBonus, this.discountType, this.budget != null ? this.budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), SEARCH_BY_ID, queryLower, switchState, hasPromotion);
                        if (switchState && id.equals(queryLower) || !switchState && id.contains(queryLower)) {
                            items.add(product);
                        }
                        break;
                    case SEARCH_BY_CODE:
                        appHelper.showSearchPromotions((LinearLayout) findViewById(R.id.expandable_promo), this.user, this.columnMask, this.filterFields, this.client, this.priceType, false, this.bonusCode, this.allowBonus, this.discountType, this.budget != null ? this.budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), SEARCH_BY_CODE, queryLower, switchState, hasPromotion);
                        if (switchState && codAlfa.equals(queryLower) || !switchState && codAlfa.contains(queryLower)) {
                            items.add(product);
                        }
                        break;
                    case SEARCH_BY_NAME:
                        appHelper.showSearchPromotions((LinearLayout) findViewById(R.id.expandable_promo), this.user, this.columnMask, this.filterFields, this.client, this.priceType, false, this.bonusCode, this.allowBonus, this.discountType, this.budget != null ? this.budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), SEARCH_BY_NAME, queryLower, switchState, hasPromotion);
                        if (switchState && productName.equals(queryLower) || !switchState && productName.contains(queryLower)) {
                            items.add(product);
                        }
                        break;
                    // Any other searchMode matches nothing, so the adapter gets an empty list.
                    default:
                        break;
                }
            }
            adapter.updateItems(items);
        }
        // Scrolling to the top after each change keeps the first match visible.
        productList.scrollToPosition(0);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Finds the product whose identifier is shown on anchorView, updates its flags, selection
     * tracking and quantity, and recomputes its price when its discounts changed or the quantity
     * is "0". A cardColumns of 1 skips writing the quantity onto the card.
     */
    public final void updateCardPrices(int cardColumns, String qty, String discount1, String discount2, String discount3, String discount4, String discount5) {
        String discDesc;
        // Discount strings are normalised with formatNumber before they are parsed and compared
        // below.
        discount1 = HelperApp.formatNumber(this, discount1);
        discount2 = HelperApp.formatNumber(this, discount2);
        discount3 = HelperApp.formatNumber(this, discount3);
        discount4 = HelperApp.formatNumber(this, discount4);
        discount5 = HelperApp.formatNumber(this, discount5);
        double dto = 0, dto1 = 0, dto2 = 0, dto3 = 0, dto4 = 0;
        TextView card_number = anchorView.findViewById(R.id.card_number);
        TextView productCodeView = anchorView.findViewById(R.id.identificador);
        String productCode = productCodeView.getText().toString();

        // Recorrido por los productos
        for (ProductMinModel product_iterator : products) {
            // Products with a null name or identifier are skipped.
            if (product_iterator.getName() != null) {
                if (product_iterator.getIdentificador() != null) {
                    if (product_iterator.getIdentificador().equals(productCode)) {
                        double qty2 = Double.parseDouble(qty);
                        double ivaAmount = 0;
                        double[] descArray;
                        try {
                            // findDtoAuto gives the five automatic discounts for this client,
                            // group, quantity and company. If the quantity is not zero and any
                            // entered value differs (auto 10, entered 15), the product is marked
                            // as modified and the marker shown. A zero quantity clears the mark.
                            // On an exception the flag is left as it was.
                            descArray = AppDatabase.getInstance(this).findDtoAuto(this.client, product_iterator.grupo_dto, qty2, this.user.getPermisos().codigoempresa, product_iterator.getIdweb(), product_iterator.getPrecli(), product_iterator.incremento, product_iterator.getBulto());
                            if (qty2 != 0 && (descArray[0] != Double.parseDouble(discount1) || descArray[1] != Double.parseDouble(discount2) || descArray[2] != Double.parseDouble(discount3)
                                    || descArray[3] != Double.parseDouble(discount4) || descArray[4] != Double.parseDouble(discount5))) {
                                product_iterator.setModifdto(1);
                                anchorView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                            } else {
                                product_iterator.setModifdto(0);
                                anchorView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // True when any discount text contains "100"; only used to label a
                        // duplicated product as a gift.
                        boolean checkGiveaway = discount1.contains("100") || discount2.contains("100") || discount3.contains("100") || discount4.contains("100") || discount5.contains("100");
                        if (product_iterator.isNew()) {
                            TextView card_tipo = anchorView.findViewById(R.id.card_tipo);
                            card_tipo.setText("Producto Duplicado");
                            if (checkGiveaway) card_tipo.setText("Producto Duplicado | REGALO");
                        }
                        // Reference discounts from allProducts are the values kept when the
                        // quantity is "0" or the entered values fail to parse.
                        ProductMinModel productMin = HelperApp.findProduct(product_iterator.getIdentificador(), allProducts);
                        dto = productMin.getDto();
                        dto1 = productMin.getDto1();
                        dto2 = productMin.getDto2();
                        dto3 = productMin.getDto3();
                        dto4 = productMin.getDto4();
                        // This only changes tracking when the product's enable flag is not "S",
                        // selectedCount is not zero and the code is pending; then the count drops
                        // and the code is removed.
                        if (qty.equals("0")) { // Se comprueba si la cantidad es 0 para eliminar el producto.
                            boolean checkIfProductExistsInPackage = product_iterator.getEnable().equals("S");
                            if (!checkIfProductExistsInPackage || selectedCount == 0 || !pendingCodes.contains(product_iterator.getIdentificador())) {
                                if (selectedCount != 0 && pendingCodes.contains(product_iterator.getIdentificador())) {
                                    selectedCount--;
                                    pendingCodes.remove(product_iterator.getIdentificador());
                                }
                            }
                        } else {
                            // A non-zero quantity registers the code once, so editing it again
                            // does not count it twice.
                            if (!pendingCodes.contains(product_iterator.getIdentificador())) {
                                selectedCount++;
                                pendingCodes.add(product_iterator.getIdentificador());
                            }
                            // Parsing stops at the first bad value: if discount3 fails, dto and
                            // dto1 take the entered values and dto2 to dto4 keep the reference
                            // ones.
                            try {
                                String[] discountValues = {discount1, discount2, discount3, discount4, discount5};
                                dto = Double.parseDouble(discountValues[0]);
                                dto1 = Double.parseDouble(discountValues[1]);
                                dto2 = Double.parseDouble(discountValues[2]);
                                dto3 = Double.parseDouble(discountValues[3]);
                                dto4 = Double.parseDouble(discountValues[4]);
                            } catch (Exception e) {
                                Log.e(TAG, "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.getMessage());
                            }

                        }
                        product_iterator.setNumber(HelperApp.formatNumber(this, qty));
                        if (cardColumns != 1)
                            card_number.setText(HelperApp.formatNumber(this, qty));
                        // List price is the base for all discounts, bonuses and VAT below.
                        double subtotal = Double.parseDouble(product_iterator.getPreciolista());

                        try {
                            // The price is recomputed only for quantity "0" or when any of the
                            // five discounts differs from the stored ones; otherwise the price,
                            // description and VAT stay as they were.
                            if (qty.equals("0") || product_iterator.getDto() != dto || product_iterator.getDto1() != dto1 || product_iterator.getDto2() != dto2 || product_iterator.getDto3() != dto3
                                    || product_iterator.getDto4() != dto4) {
                                String desprea = product_iterator.getDesprea();
                                double dtopromo = product_iterator.getDtopromo();
                                // applyDiscounts returns the discounted price first; the second
                                // value gives the total discount as subtotal minus prices[1].
                                double[] prices = HelperApp.applyDiscounts(this, subtotal, dto, dto1, dto2, dto3, dto4, desprea, dtopromo);
                                double finalPrice = prices[0];
                                double desctotal = HelperApp.round(this, subtotal - prices[1]);
                                String[] discounts = {HelperApp.formatNumber(this, String.valueOf(dto)), HelperApp.formatNumber(this, String.valueOf(dto1)), HelperApp.formatNumber(this, String.valueOf(dto2)),
                                        HelperApp.formatNumber(this, String.valueOf(dto3)), HelperApp.formatNumber(this, String.valueOf(dto4)), HelperApp.formatNumber(this, product_iterator.getDesprea())};
                                discDesc = HelperApp.buildDiscountText(this, this.currency.getSymbol(), HelperApp.formatAmount(this, desctotal), discounts);
                                double discounted = subtotal - desctotal;
                                // Each bonus applies to what is left after the previous ones: on
                                // 100 with 10%, 5% and 2% they are 10, 4.5 and 1.71, leaving 83.79
                                // before rounding.
                                double bonus1 = HelperApp.round(this, bonusAmount001 / 100 * discounted);
                                double afterBonus1 = discounted - bonus1;
                                double bonus2 = HelperApp.round(this, bonusAmount101 / 100 * afterBonus1);
                                double bonus3 = HelperApp.round(this, bonusAmount201 / 100 * (afterBonus1 - bonus2));
                                // Products whose apboni is "0" get no bonuses.
                                if (product_iterator.getApboni().equals("0")) {
                                    bonus1 = 0;
                                    bonus2 = 0;
                                    bonus3 = 0;
                                }
                                // With a 100% discount the calculated price is kept and no VAT is added
                                if (dto != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) {
                                    // VAT is taken from the unrounded net, internal taxes are
                                    // added as a flat amount, and the rounded net is used in the
                                    // sum. Example: net 83.79 at 21% gives VAT 17.5959 before
                                    // HelperApp.round.
                                    double net = discounted - bonus1 - bonus2 - bonus3;
                                    double roundedNet = HelperApp.round(this, net);
                                    ivaAmount = HelperApp.round(this, net * product_iterator.getIva() / 100.0);
                                    ((TextView) anchorView.findViewById(R.id.iva)).setText(this.currency.getSymbol() + HelperApp.formatAmount(this, ivaAmount));
                                    finalPrice = product_iterator.getImpinternos() + (roundedNet + ivaAmount);
                                }
                                // The same string is stored as both the current and the original
                                // price.
                                String priceValue = String.valueOf(finalPrice);
                                product_iterator.setDescuentos(discDesc);
                                product_iterator.setDescription(priceValue);
                                product_iterator.setPriceoriginal(priceValue);
                                product_iterator.setDto(dto);
                                product_iterator.setDto1(dto1);
                                product_iterator.setDto2(dto2);
                                product_iterator.setDto3(dto3);
                                product_iterator.setDto4(dto4);
                                product_iterator.setIvaImporte(String.valueOf(ivaAmount));
                                TextView card_description = anchorView.findViewById(R.id.card_description);
                                card_description.setText(this.currency.getSymbol() + HelperApp.formatAmount(this, finalPrice));
                                TextView descuentos = anchorView.findViewById(R.id.descuentos);
                                descuentos.setText(discDesc);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "OnPossitiveButton 2: no se pudo cargar los descuentos. " + e.getMessage());
                        }
                        // The loop stops after the first match, so only the first product with
                        // this identifier is updated.
                        this.mergeProductIntoList(products, product_iterator);
                        break;
                    }
                }
            }
        }
        // Hides the soft keyboard after the edit.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * When isModified, the three given percentages replace the bonuses and bonusMode becomes 1;
     * otherwise the current ones are kept. Totals are then computed on a copy of products.
     */
    public final void refreshTotals(double b1, double b2, double b3, boolean isModified) {
        if (isModified) {
            bonusAmount001 = b1;
            bonusAmount101 = b2;
            bonusAmount201 = b3;
            bonusMode = 1;
        }
        updateTotals();
        Hashtable<String, Object> totalTable = HelperApp.calculateTotals(this, new ArrayList<>(products), bonusSurcharges, false, false, currency.getSymbol());
        // With the "IVA_2" type the shown and stored total is the bonused total without VAT;
        // otherwise it is KEY_TOTAL. grandTotal always matches the shown figure.
        if (totalTable.get("KEY_IVA_TYPE").equals("IVA_2")) {
            totalView.setText(this.currency.getSymbol() + HelperApp.formatAmount(this, (double) totalTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")));
            grandTotal = (double) totalTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
        } else {
            totalView.setText(this.currency.getSymbol() + HelperApp.formatAmount(this, (double) totalTable.get("KEY_TOTAL")));
            grandTotal = (double) totalTable.get("KEY_TOTAL");
        }
        // With no budget the summary and the general bonus show zero.
        if (budget != null) {
            costSummaryView.setText(saveSelectionState());
            bonusLabel.setText(this.currency.getSymbol() + HelperApp.formatAmount(this, (double) totalTable.get("KEY_BONI_GEN")));
        } else {
            costSummaryView.setText("0");
            bonusLabel.setText(this.currency.getSymbol() + "0");
        }
        // The list is refreshed last so its cards show the updated values.
        refreshProductList();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down anywhere closes the floating menu with an animation, and the event still
        // goes on to the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * For each price key, gets the discount parameters for the company and amount, then gives
     * every product whose price key matches the first parameter as its desprea, putting it back at
     * the same index in products and in the adapter items.
     */
    public final void applyDiscountUpdates(List<ProductMinModel> products) {
        // The loop walks a copy, so removing entries does not empty amountsByKey itself.
        HashMap<String, Double> priceUpdates = new HashMap<>(this.amountsByKey);
        Iterator cartUpdates = priceUpdates.entrySet().iterator();
        AppDatabase db = AppDatabase.getInstance(this);
        while (cartUpdates.hasNext()) {
            Map.Entry entry = (Map.Entry) cartUpdates.next();
            String priceKey = (String) entry.getKey();
            double amount = (double) entry.getValue();
            // Parameters are fetched once per key, before the product loop.
            String[] params = db.getDescuentoDespreaut(priceKey, conditionEmpresa, amount);

            for (int i = 0; i < products.size(); i++) {
                try {
                    // findDpaPrice runs once per product for each key; an exception on one product
                    // is logged and the loop goes on.
                    if (priceKey.equals(db.findDpaPrice(products.get(i), conditionEmpresa, client))) {
                        ProductMinModel auxProduct = products.get(i);
                        auxProduct.setDesprea(params[0]);
                        // Removes the first element equal to this product, then inserts the
                        // updated object back at index i.
                        products.remove(products.get(i));
                        products.add(i, auxProduct);
                        adapter.items.remove(products.get(i));
                        adapter.items.add(i, auxProduct);
                    }
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 3");
                    e.printStackTrace();
                }
            }
            // Drops the processed entry from the copy once all products have been checked against
            // it.
            cartUpdates.remove();
        }
    }
}
