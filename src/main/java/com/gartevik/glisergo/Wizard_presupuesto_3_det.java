package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import adaptadores.UiHelpers;
import adaptadores.AmountUtils;
import adaptadores.ProductListAdapter;
import config.CommonUtils;
import helper.AppDatabase;
import helper.HelperApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.Currency;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;
import org.json.JSONObject;

public class Wizard_presupuesto_3_det extends AppCompatActivity implements SearchView.OnQueryTextListener, ProductListAdapter.OnProductActionListener,
        View.OnClickListener {

    public static String activityName;

    public static final Comparator<ProductMinModel> alphabeticDescComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel object1, ProductMinModel object2) {
            return object2.getName().compareTo(object1.getName());
        }
    };

    public static final Comparator<ProductMinModel> alphabeticAscComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel object1, ProductMinModel object2) {
            return object1.getName().compareTo(object2.getName());
        }
    };

    public static final Comparator<ProductMinModel> quantityDescComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel p1, ProductMinModel p2) {
            return (int) (Double.parseDouble(p2.getQuantity()) - Double.parseDouble(p1.getQuantity()));
        }
    };

    public static final Comparator<ProductMinModel> quantityAscComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel p1, ProductMinModel p2) {
            return (int) (Double.parseDouble(p1.getQuantity()) - Double.parseDouble(p2.getQuantity()));
        }
    };

    public HashMap<String, Double> quantityMap;
    public double baseTotal;
    public String maxDiscount;
    public View dialogView;
    public String maxDiscount1;
    public EditText dialogInput;
    public int rowCount;
    public int pageSize;
    public int tabIndex;
    public String companyName;
    public int level;
    public String maxDiscount2;
    public int lineCount;
    public String conditionEmpresa;
    public int columnCount;
    public String totalizerFields;
    public int itemCount;
    public HashMap<String, Double> priceMap;
    public int scrollPosition;
    public double grandTotal2;
    public double difference;
    public int visibleCount;
    public String mode;
    public String permanentDiscount;
    public ProductMinModel selectedProduct;
    public TextView summaryLabel;
    public String permanentDiscount1;
    public String[] discountOptions;
    public String permanentDiscount2;
    public double bonusPrice;
    public String inputTypeFlag;
    public double grandTotal1;
    public String budgetNote;
    public double taxTotal;
    public String customerNote;
    public HelperApp appHelper;
    public String lastQuery;
    public boolean editing;
    public HashMap<String, List<String>> additionalProducts;
    public ArrayList<BonificacionRecargo> bonusSurcharges;
    public boolean firstFieldEdited;
    public boolean secondFieldEdited;
    public Currency currency;
    public boolean thirdFieldEdited;
    public RecyclerView productList;
    public boolean selectionMode;
    public ProductListAdapter adapter;
    public MenuItem deleteMenuItem;
    public String[] discountLabels;
    public ArrayList<ProductMinModel> products;
    public MenuItem menuHome;
    public ArrayList<ProductMinModel> filteredProducts;
    public MenuItem searchMenuItem;
    public ArrayList<ProductMinModel> savedProducts;
    public MenuItem searchCodeMenuItem;
    public ClienteModel client;
    public MenuItem closeMenuItem;
    public UsuarioModel user;
    public MenuItem checkAllMenuItem;
    public PresupuestoModel budget;
    public MenuItem sortMenuItem;
    public String budgetMessage;
    public MenuItem shareMenuItem;
    public SearchView searchView;
    public Toolbar toolbar;
    public SearchView codeSearchView;
    public TextView totalView;
    public boolean comprobanteSortReversed;
    public TextView costSummaryView;
    public TextView countLabel;
    public boolean numericSortReversed;
    public AlertDialog dialog;
    // Decimal counters of the bonification dialog's three fields; -1 until a '.' is typed.
    public int bonificationIndex, discount1Index, discount2Index;
    public String lastFilter = "";
    public boolean importeSortReversed;
    public EditText editText;
    public FloatingActionMenu sortMenu;
    public EditText searchEditText;
    public FloatingActionButton alphabeticSortButton;
    public EditText quantityInput;
    public FloatingActionButton numericSortButton;
    public EditText amountEditText;
    public FloatingActionButton importeSortButton;
    public EditText discountInput;
    public FloatingActionButton comprobanteSortButton;
    public double bonusAmount001;
    public String bonusCode;
    public double bonusAmount101;
    public int itemPosition;
    public double bonusAmount201;
    public Menu optionsMenu;
    public double grandTotal = 0.0;
    public int bonusMode = 0;
    public int selectedCount = 0;
    public final ArrayList<String> pendingCodes = new ArrayList<>();
    public String columnMask = "11100";
    public int cycleCounter = 0;
    public String clientCode = "";
    public String defaultFilter = "";
    public boolean alphabeticSortReversed = true;
    public String priceType = "1";
    public String discountFlag = "0";
    public String surchargeFlag = "0";
    public String pendingQuery = "";
    public String searchText = "";
    public String selectedGroup = "";
    public boolean hasPromotion = false;
    public boolean allowBonus = false;

    // sorts by the key chosen in the second character of totalizerFields
    public final Comparator<ProductMinModel> sortKeyComparator = new Comparator<ProductMinModel>() {

        @Override
        public int compare(ProductMinModel o1, ProductMinModel o2) {
            int result;
            // totalizerFields must hold at least two characters, or substring throws. Any digit
            // other than 1 to 4 makes every pair compare equal, so sorting leaves the order
            // unchanged.
            switch (totalizerFields.substring(1, 2)) {

                case "1":
                    result = o1.getSortKey1().compareTo(o2.getSortKey1());
                    break;
                case "2":
                    result = o1.getSortKey2().compareTo(o2.getSortKey2());
                    break;
                case "3":
                    result = o1.getSortKey3().compareTo(o2.getSortKey3());
                    break;
                case "4":
                    result = o1.getSortKey4().compareTo(o2.getSortKey4());
                    break;
                default:
                    result = 0;
                    break;
            }
            return result;
        }
    };

    /**
     * Same rules as numericSortComparator, with the arguments swapped to give descending order.
     */
    public final Comparator<ProductMinModel> numericSortReversedComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel productMinModel, ProductMinModel productMinModel2) {
            int i5;
            try {
                // Only the part of the code before the first "_" is compared, as an integer when
                // both parse. For example, "12_A" against "3_B" gives 12 - 3, so 3 sorts first in
                // this ascending variant. If either part is not numeric, the comparison falls back
                // to string order.
                i5 = Integer.parseInt(productMinModel2.getCode().split("_")[0]) - Integer.parseInt(productMinModel.getCode().split("_")[0]);
            } catch (Exception e) {
                i5 = productMinModel2.getCode().split("_")[0].compareTo(productMinModel.getCode().split("_")[0]);
            }
            // A "1" in the eleventh character of columnMask replaces the code comparison with
            // alt-code order. The default mask "11100" is too short for this, so it only applies
            // when a longer mask is set.
            if (Wizard_presupuesto_3_det.this.columnMask.length() > 10 && Wizard_presupuesto_3_det.this.columnMask.substring(10, 11).equals("1")) {
                i5 = productMinModel2.getAltCode().compareTo(productMinModel.getAltCode());
            }
            return i5;
        }
    };

    public final Comparator<ProductMinModel> numericSortComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel productMinModel, ProductMinModel productMinModel2) {
            int i5;
            try {
                i5 = Integer.parseInt(productMinModel.getCode().split("_")[0]) - Integer.parseInt(productMinModel2.getCode().split("_")[0]);
            } catch (Exception e) {
                i5 = productMinModel.getCode().split("_")[0].compareTo(productMinModel2.getCode().split("_")[0]);
            }
            if (Wizard_presupuesto_3_det.this.columnMask.length() > 10 && Wizard_presupuesto_3_det.this.columnMask.substring(10, 11).equals("1")) {
                i5 = productMinModel.getAltCode().compareTo(productMinModel2.getAltCode());
            }
            return i5;
        }
    };

    /**
     * Orders lines by computeLineAmount, largest first. That amount depends on the current
     * bonusAmount001/101/201 fields.
     */
    public final Comparator<ProductMinModel> importeSortReversedComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel p1, ProductMinModel p2) {
            // Comparamos de forma invertida: importe2 - importe1
            double importe1 = computeLineAmount(p1);
            double importe2 = computeLineAmount(p2);
            return (int) (importe2 - importe1);
        }
    };

    public final Comparator<ProductMinModel> importeSortComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel p1, ProductMinModel p2) {
            // Comparamos el cálculo del importe de cada producto
            double importe1 = computeLineAmount(p1);
            double importe2 = computeLineAmount(p2);
            return (int) (importe1 - importe2);
        }
    };

    @Override
    public void onFieldEdited(int field) {
        // Only fields 0 to 2 set a flag; any other index is ignored.
        if (field == 0) {
            firstFieldEdited = true;
        } else if (field == 1) {
            secondFieldEdited = true;
        } else if (field == 2) {
            thirdFieldEdited = true;
        }
    }

    @Override
    public void onPromotionRequested(String productId, String productGroup, String promoId) {
        // Any live Promociones instance is finished first so only one stays open. The budget is
        // saved before the new one starts.
        Activity promotions = Promociones.currentActivity;
        if (promotions != null) {
            promotions.finish();
        }
        saveBudget();
        Intent intent = new Intent(this, Promociones.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        ArrayList<ProductMinModel> currentProducts = products;
        ArrayList<ProductMinModel> productsExtra = new ArrayList<>();
        // The loop has no increment of its own; the helper's return value is the next index to
        // visit.
        for (int i = 0; currentProducts != null && i < currentProducts.size(); ) {
            i = UiHelpers.addProductAndSum(currentProducts.get(i), productsExtra, i, 1);
        }
        intent.putExtra("productos", productsExtra);
        intent.putExtra("fromreporte", true);
        intent.putExtra("idproduct", productId);
        intent.putExtra("grupoproduct", productGroup);
        // This reports the size of the raw product list, not of the list built above.
        intent.putExtra("sizecarritofinal", products.size());
        intent.putExtra("tipo", 1);
        intent.putExtra("idpromo", promoId);
        intent.putExtra("mode", getIntent().getStringExtra("mode"));
        intent.putExtra("isacopio", getIntent().getBooleanExtra("isacopio", false));
        intent.putExtra("home", getIntent().getIntExtra("home", 0));
        // Request code 6 identifies the result coming back from the promotions screen.
        startActivityForResult(intent, 6);
    }

    @Override
    public void onFieldValueChanged(int position, int field, String value) {
        if (field == 0) {
            products.get(position).setExtraField1(value);
        } else if (field == 1) {
            products.get(position).setExtraField2(value);
        } else if (field == 2) {
            products.get(position).setExtraField3(value);
        }
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult(false);
            }
        });
    }

    /**
     * Margins are raw pixels, while the text size is in scaled pixels.
     */
    public void addTextView(LinearLayout parent, String text, float textSize, int typeface, int sideMargin, int topMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = sideMargin;
        layoutParams.rightMargin = sideMargin;
        layoutParams.topMargin = topMargin;
        int textColor = getResources().getColor(R.color.black);
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setGravity(Gravity.START);
        textView.setTextSize(textSize);
        textView.setLayoutParams(layoutParams);
        textView.setTypeface(null, typeface);
        textView.setTextColor(textColor);
        parent.addView(textView);
    }

    /**
     * The budget is always saved before the result is built. The "close" flag is added only when
     * keepBudget is false and this screen was opened from promotions.
     */
    public void closeWithResult(boolean keepBudget) {
        saveBudget();
        Intent resultIntent = new Intent();
        if (!keepBudget && getIntent().getBooleanExtra("frompromociones", false)) {
            resultIntent.putExtra("close", true);
        }
        ArrayList<ProductMinModel> serializedProducts = new ArrayList();
        for (int i = 0; products != null && i < products.size(); ) {
            ProductMinModel product = products.get(i);
            i = UiHelpers.addProductAndSum(product, serializedProducts, i, 1);
        }
        // The promotion search state received in the launching intent is passed back unchanged, so
        // the caller can restore it.
        resultIntent.putStringArrayListExtra("array_count", pendingCodes);
        resultIntent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        resultIntent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        resultIntent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        resultIntent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        resultIntent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
        resultIntent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public void updateTotalView() {
        grandTotal = 0;
        grandTotal1 = 0;
        taxTotal = 0;
        baseTotal = 0;
        bonusPrice = 0;
        // calculateTotals works on a copy, so it never touches the live list.
        ArrayList<ProductMinModel> products = new ArrayList(this.products);
        boolean featureIsActive = false;
        boolean exceptionalFlag = false;

        Hashtable<String, Object> totals = HelperApp.calculateTotals(this, products, bonusSurcharges, featureIsActive, exceptionalFlag, currency.getSymbol());
        // For tax type IVA_2 the total is read from a different key than KEY_TOTAL. The same
        // branch appears in saveBudget, and both must stay in step.
        if (totals.get("KEY_IVA_TYPE").equals("IVA_2")) {
            grandTotal = (Double) totals.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
            StringBuilder builder = new StringBuilder();
            totalView.setText(builder.append(HelperApp.formatNumber(this,
                    ((Double) TotalsFormatter.prefixAndGet(currency, builder, totals, "KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                    .toString());
        } else {
            grandTotal = (Double) totals.get("KEY_TOTAL");
            StringBuilder builder = new StringBuilder();
            totalView.setText(builder.append(HelperApp.formatNumber(this,
                    ((Double) TotalsFormatter.prefixAndGet(currency, builder, totals, "KEY_TOTAL")).doubleValue())).toString());
        }
        // The text is set from the unrounded value; only the stored field is rounded to two
        // decimals.
        this.grandTotal = HelperApp.round(this, grandTotal);
    }

    public void clearSelection() {

        for (int i = 0; i < products.size(); i++) {
            products.get(i).setSeleccionado(false);
        }
        refreshProductList();
        setSelectable(false);
    }

    public String formatBoxes(double value) {
        String formatted = HelperApp.formatNumber(this, value);
        // This returns "" unless companyName contains one of the two literals, or if the formatted
        // count is "0". Otherwise 1 gives " | 1 caja" and 3 gives " | 3 cajas".
        return !companyName.contains("opcion1") && !companyName.contains("rwsdemo") ? "" : formatted.equals("0") ? "" : UiHelpers.newBuilderConcat(" | ", formatted).append(formatted.equals("1") ? " caja" : " cajas").toString();
    }

    /**
     * This returns the first product with an equal code and marks it "S" as a side effect, or
     * returns null when there is no match.
     */
    public ProductMinModel findProductByCode(String code) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getCode().equals(code)) {
                products.get(i).setMark("S");
                return products.get(i);
            }
        }
        return null;
    }

    public void loadSavedBudget() {
        Cursor cursor = AppDatabase.getInstance(this).queryReporte("presupuesto", client.getIdentificador(), client.getIdweb(), user.getIdentificador(), user.getPermisos().codigoempresa);
        // With no stored row the JSON is "". The JSONObject constructor then throws, the catch
        // logs it, and products stays as it was.
        String json = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        try {
            JSONObject object = new JSONObject(json);
            Gson gson = new Gson();
            Type budgetType = new TypeToken<PresupuestoModel>() {}.getType();
            budget = (PresupuestoModel) gson.fromJson(String.valueOf(object), budgetType);
            String productsJson = object.getString("productMinModel");
            // Saved lines are appended, not replacing the current ones, so calling this twice
            // duplicates them.
            savedProducts = (ArrayList) new Gson().fromJson(productsJson, new TypeToken<ArrayList<ProductMinModel>>() {}.getType());
            for (int i = 0; i <= savedProducts.size() - 1; i++) {
                products.add(savedProducts.get(i));
            }
            // filteredProducts now refers to the same list as products, not a copy.
            filteredProducts = products;
        } catch (Throwable e) {
            Log.e("My App", "Could not parse malformed JSON");
        }
    }

    public String buildBonusSummary() {
        String bonus001;
        // The first bonus comes from, in order: blank when the permission is "0"; the budget's
        // stored "001" entry; the client's second bonus if above zero; otherwise the client's base
        // bonus.
        if (user.getPermisos().p_pedidos_bonificacion.equals("0")) {
            bonus001 = "";
        } else if (budget.findBonificacionRecargo("001") != null) {
            bonus001 = String.valueOf(budget.findBonificacionRecargo("001").getBrPercentage());

        } else if (Double.parseDouble(client.getBoni2()) > 0) {

            bonus001 = client.getBoni2();
        } else {
            bonus001 = client.getBonifica();

        }
        // Bonuses 101 and 201 follow the same rule: blank without permission, then the budget's
        // stored entry, then the client value.
        String bonus101 = user.getPermisos().getPermisoBon1().equals("0") ? "" : budget.findBonificacionRecargo("101") != null ? String.valueOf(budget.findBonificacionRecargo("101").getBrPercentage()) : client.getBon1();
        String bonus201 = user.getPermisos().getPermisoBon2().equals("0") ? "" : budget.findBonificacionRecargo("201") != null ? String.valueOf(budget.findBonificacionRecargo("201").getBrPercentage()) : client.getBon2();

        return HelperApp.buildBonusLabel(this, user, new String[]{bonus001, bonus101, bonus201});
    }

    // amount of one line: gross minus the client's cascaded bonuses plus taxes
    public double computeLineAmount(ProductMinModel product) {
        double discount1 = product.getDiscount1();
        double grossAmount = 0.0;
        double taxAmount;
        double fixedTaxAmount;
        double bonusAmount;
        // A 100 percent value in discount 1 to 5 or 7 short-circuits the whole line to 0, since
        // the gross amount stays at its initial 0.0 and the other parts are set to 0 in the else
        // branch.
        if (discount1 != 100.0 && product.getDiscount2() != 100.0 && product.getDiscount3() != 100.0 && product.getDiscount4() != 100.0
                && product.getDiscount5() != 100.0 && product.getDiscount7() != 100.0) {
            double quantity = Double.parseDouble(product.getQuantity());
            double price = Double.parseDouble(product.getPrice());
            double netPrice = price - HelperApp.applyDiscounts(this, price, product.getDiscount1(), product.getDiscount2(),
                    product.getDiscount3(), product.getDiscount4(), product.getDiscount5(), product.getDiscount6(), product.getDiscount7())[0];
            // Client bonuses cascade: each one applies to what is left after the previous ones.
            // For example, with netPrice 100 and bonus percentages 10, 5 and 2: bonus1 = 10,
            // bonus2 = 5% of 90 = 4.50, bonus3 = 2% of 85.50 = 1.71, so 16.21 comes off per unit.
            double bonus1 = HelperApp.round(this, bonusAmount001 / 100.0 * netPrice);
            double afterBonus1 = netPrice - bonus1;
            double bonus2 = HelperApp.round(this, bonusAmount101 / 100.0 * afterBonus1);
            double bonus3 = HelperApp.round(this, bonusAmount201 / 100.0 * (afterBonus1 - bonus2));
            // A product whose client-discount flag is "0" ignores all three bonuses. The tax base
            // then equals netPrice, and the bonus amount is 0.
            if (product.getAppliesClientDiscount().equals("0")) {
                bonus1 = 0.0;
                bonus3 = 0.0;
                bonus2 = 0.0;
            }
            double taxBase = AmountUtils.subtract(netPrice, bonus1, bonus2, bonus3);
            // Tax is rounded per unit first, then multiplied by quantity and rounded again. For
            // example, rate 21 on a base of 83.79 gives 17.5959, which rounds to 17.60, and times
            // 3 gives 52.80.
            taxAmount = HelperApp.round(this, HelperApp.round(this, product.getTaxRate() * taxBase / 100.0) * quantity) + 0.0;
            fixedTaxAmount = HelperApp.round(this, product.getFixedTax() * quantity) + 0.0;
            grossAmount = HelperApp.round(this, netPrice * quantity) + 0.0;
            bonusAmount = HelperApp.round(this, (bonus1 + bonus2 + bonus3) * quantity) + 0.0;
        } else {
            bonusAmount = 0.0;
            taxAmount = 0.0;
            fixedTaxAmount = 0.0;
        }
        // Line amount = net gross - bonuses + fixed tax + percentage tax. Each of these parts is
        // already rounded to two decimals.
        return grossAmount - bonusAmount + fixedTaxAmount + taxAmount;
    }

    public void saveBudget() {
        // When both the cart and the shared promotions are empty, the stored budget is deleted
        // instead of being written.
        if (products.size() == 0 && CommonUtils.sizeOfSharedValue() == 0) {
            AppDatabase.getInstance(this).deleteReporte("presupuesto", clientCode, user.getIdentificador(), user.getPermisos().codigoempresa);
        } else {
            // cycleCounter runs 1, 2, 3, 4 and then wraps to 1 on each save.
            if (cycleCounter == 4) {
                cycleCounter = 1;
            } else {
                cycleCounter = cycleCounter + 1;
            }
            if (budget == null) {
                budget = new PresupuestoModel();
            }
            boolean featureIsActive = false;
            boolean exceptionalFlag = false;

            Hashtable<String, Object> stringObjectHashtable = HelperApp.calculateTotals(this, new ArrayList(products), bonusSurcharges, featureIsActive, exceptionalFlag, currency.getSymbol());
            if (stringObjectHashtable.get("KEY_IVA_TYPE").equals("IVA_2")) {
                StringBuilder builder = new StringBuilder();
                totalView.setText(builder.append(HelperApp.formatNumber(this,
                        ((Double) TotalsFormatter.prefixAndGet(currency, builder, stringObjectHashtable, "KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                        .toString());
                grandTotal = (Double) stringObjectHashtable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
            } else {
                StringBuilder builder = new StringBuilder();
                totalView.setText(builder.append(HelperApp.formatNumber(this,
                        ((Double) TotalsFormatter.prefixAndGet(currency, builder, stringObjectHashtable, "KEY_TOTAL")).doubleValue())).toString());
                grandTotal = (Double) stringObjectHashtable.get("KEY_TOTAL");
            }
            // The budget keeps an array snapshot, so later edits to products need another save.
            budget.productMinModel = (ProductMinModel[]) products.toArray(new ProductMinModel[products.size()]);
            budget.setBonifica(String.valueOf(bonusAmount001));
            budget.setModifBonifica(bonusMode);

            // totalitems counts shared promotion entries plus product lines.
            budget.totalitems = CommonUtils.sizeOfSharedValue() + products.size();
            budget.totalCost = String.valueOf(grandTotal);
            budget.cliente = client;
            budget.setPromociones(new Gson().toJson((ArrayList) CommonUtils.sharedValues));
            appHelper.saveDraft("presupuesto", budget, activityName, clientCode, user.getIdentificador(), user.getPermisos().codigoempresa);
        }
    }

    public void setAdjustResizeMode() {
        // dialog must already exist; this keeps the soft keyboard hidden for its window.
        dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
