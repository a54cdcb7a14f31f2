/*
 * Builds the product-detail step of a quote wizard for one client: it lists the chosen products,
 * shows running totals, and offers dialogs that break the totals down. onCreate reads the client,
 * user and mode from the launching intent and calls loadProducts. It then reads company-scoped
 * settings from the appconfig table into fields and walks every product to work out discount,
 * bonus, tax and internal-tax sums. The click listeners and dialogs created here read the same
 * fields later, so those fields must be filled before any dialog is opened. The fields include
 * products, currency, budget, bonusSurcharges and the config values.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.AdapterUtils;
import adaptadores.ClickDispatcher;
import adaptadores.ProductListAdapter;
import adaptadores.UiUtils;
import config.PreferenceUtils;

import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.Currency;
import modelos.IvaModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Wizard_presupuesto_3_det extends AppCompatActivity implements SearchView.OnQueryTextListener,
        ProductListAdapter.OnProductActionListener, View.OnClickListener {

    /**
     * Set in onCreate to this activity's short class name in lower case, and shared by every
     * instance because it is static.
     */
    public static String activityName;
    /**
     * Orders products by ascending quantity. It holds no state, so one static instance can serve
     * every sort.
     */
    public static final Comparator<ProductMinModel> quantityComparator = new Comparator<ProductMinModel>() {
        @Override
        public final int compare(ProductMinModel first, ProductMinModel second) {
            // Quantities are compared as doubles, so 2.5 sorts after 2.0. getNumber must parse as
            // a double for both products.
            return Double.compare(Double.parseDouble(first.getNumber()), Double.parseDouble(second.getNumber()));
        }
    };
    /**
     * Total quantity per price key returned by findDpaPrice. It is only filled when allowBonus is
     * true. Products that map to the same key add up, so two products with quantities 3 and 2
     * under one key store 5.0.
     */
    public HashMap<String, Double> amountsByKey;
    /**
     * Sum over products of the rounded per-unit bonus multiplied by quantity. It is subtracted
     * from baseTotal when the pre-tax total is formed.
     */
    public double bonusPrice;
    /**
     * Empty when the DESPREAUTCOMPARTIR config is enabled for the company; otherwise the SQL
     * fragment " AND empresa=<company>". It is passed to findDpaPrice, so the price lookup is
     * narrowed to this company unless the config is shared.
     */
    public String conditionEmpresa;
    /**
     * Same pattern as conditionEmpresa, but driven by the DTOAUTOCOMPARTIR config.
     */
    public String autoDiscountFilter;
    public String companyName;
    /**
     * Despite its name, this holds the user's company code. It is assigned inside the
     * isConfigEnabled call in onCreate and then reused to match config rows by company.
     */
    public String bonusCode;
    /**
     * "1" when the CAMPOSTOTALIZADORES value is exactly two characters long, otherwise "3". It
     * chooses which character of totalizerFields names the subgroup value in the totals dialog.
     */
    public String totalizerField;
    /**
     * Raw CAMPOSTOTALIZADORES value. Its length (2 or 3) decides whether the grouped-totals icon
     * is active. Its characters are handed to the grouping and header helpers.
     */
    public String totalizerFields;
    public int currentIndex;
    public HashMap<String, Double> quantitiesByCode;
    public int previousIndex;
    public int searchMode;
    public String selectedCode;
    /**
     * Despite its name, this holds the formatted price-list text that is appended to the product
     * count label.
     */
    public String currencySymbol;
    public ProductMinModel selectedProduct;
    public TextView countLabel;
    public String permanentDiscount;
    /**
     * CAJAPETIQUETA value split on "-". Elements 9 and 10 supply the label of the numeric sort
     * button. It stays null when the config row is absent.
     */
    public String[] cajaPetiquetaParts;
    public String permanentDiscount1;
    /**
     * Sum of internal taxes (impinternos multiplied by quantity) over every product that is not
     * fully discounted.
     */
    public double grossTotal;
    public String permanentDiscount2;
    /**
     * Sum of the per-line tax, each line rounded before it is added.
     */
    public double taxTotal;
    public String maxDiscount;
    /**
     * Sum of the rounded net price multiplied by quantity, before the bonus is taken off.
     */
    public double baseTotal;
    public String maxDiscount1;
    public HelperApp appHelper;
    public String maxDiscount2;
    /**
     * True when the database has a discount rule for the client's rule key. It turns on the
     * per-price-key quantity accumulation in amountsByKey.
     */
    public boolean allowBonus;
    /**
     * Rows of the adicproduc table, keyed by column 0. Each value holds columns 1 to 6 in order. A
     * later row with the same key replaces an earlier one.
     */
    public HashMap<String, List<String>> additionalProducts;
    /**
     * Bonus and surcharge entries passed to calculateTotals. It starts empty and is replaced by
     * the budget's list when a budget is present.
     */
    public ArrayList<BonificacionRecargo> bonusSurcharges;
    public boolean showAdicional1;
    public boolean showPosition;
    public Currency currency;
    public boolean showDeliveryDate;
    public RecyclerView productList;
    public boolean selectionMode;
    public ProductListAdapter adapter;
    public MenuItem searchMenuItem;
    public String[] discountLabels;
    public ArrayList<ProductMinModel> products;
    public MenuItem accountMenuItem;
    public ArrayList<ProductMinModel> filteredProducts;
    public ArrayList<ProductMinModel> searchResults;
    public ClienteModel client;
    public UsuarioModel user;
    public PresupuestoModel budget;
    public String mode;
    public Toolbar toolbar;
    public TextView totalView;
    public TextView costSummaryView;
    public TextView bonusLabel;
    public boolean isSearching;
    public EditText quantityField;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton numericSortButton;
    public EditText editText;
    public FloatingActionButton alphabeticSortButton;
    public FloatingActionButton fabAdd;
    public FloatingActionButton comprobanteSortButton;
    public double bonusAmount001;
    public String budgetMessage;
    public double bonusAmount101;
    public int homeCode;
    public double bonusAmount201;
    /**
     * Ends up holding the total taken from calculateTotals. The locally accumulated value is
     * overwritten once that result is read.
     */
    public double grandTotal = 0.0;
    /**
     * Per-position flags of the CAJAPRODUCTO config. The default "11100" is only five characters
     * long, so the checks on positions 9 and 10 do not apply until a longer value is loaded.
     */
    public String columnMask = "11100";
    public String clientCode = "";
    public String clientFilter = "";
    /**
     * Value of the UNIDADESPACK config, defaulting to "1". It is forwarded to the promotions
     * setup.
     */
    public String priceType = "1";
    /**
     * Value of the VALIDARCANTIDAD config, defaulting to "0". It is forwarded to the promotions
     * setup.
     */
    public String discountType = "0";
    /**
     * Value of the MOSTRARDETALLE config, defaulting to "0".
     */
    public String discountFlag = "0";
    /**
     * Value of the CODPRODALFA config. It stays empty when no row matches.
     */
    public String inputTypeFlag = "";
    /**
     * Copied from the "haspromocion" intent extra. When true, the promotion panel is built at the
     * end of onCreate.
     */
    public boolean hasPromotion = false;
    /**
     * True only when the MOSTRAREDITARCARRITO config value is exactly "1".
     */
    public boolean showEditCart = false;

    /**
     * Does all of the screen's setup in one pass. It reads intent extras and config first, then
     * wires the views and dialogs, then computes totals, then fills the list. Several later steps
     * depend on fields set earlier in this method.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_3_det);
        activityName = getComponentName().getShortClassName().toLowerCase();
        Intent intent = getIntent();
        // client and user are dereferenced without null checks from here on, so both parcelable
        // extras are required.
        client = intent.getParcelableExtra("cliente");
        user = intent.getParcelableExtra("usuario");
        mode = intent.getStringExtra("mode");
        products = new ArrayList<>();
        // Products must be loaded before the totals loop and the dialogs read them. budget is also
        // first read after this call.
        loadProducts();
        appHelper = new HelperApp(this);
        // A client with an empty codigo is identified by its idweb instead, which covers clients
        // not yet assigned a code.
        clientCode = client.getCodigo().equals("") ? client.getIdweb() : client.getCodigo();
        homeCode = intent.getIntExtra("home", 0);
        quantitiesByCode = new HashMap<>();
        // The currency is chosen from the client's moneda. Its symbol prefixes every amount shown
        // on this screen.
        currency = HelperApp.getCurrency(this, client.getMoneda());
        bonusSurcharges = new ArrayList<>();
        // When a budget exists, its own bonus and surcharge entries replace the empty list, so
        // totals reflect what was saved with it.
        if (budget != null) bonusSurcharges = budget.getBonificacionesRecargos();
        // Company config text. Later steps only check it for substrings to hide rows in the
        // breakdown dialog.
        companyName = AppDatabase.getInstance(this).getClienteConfig(user.getPermisos().getEmpresa());
        countLabel = findViewById(R.id.estado);
        // The label format depends on whether the client has a code. An uncoded client shows
        // "Nuevo" plus its price list; a coded one shows code, name and price list.
        if (client.getCodigo().equals("")) currencySymbol = UiUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2), new Object[]{"Nuevo", client.getListapre()}, new StringBuilder(" "));
        else currencySymbol = UiUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios), new Object[]{client.getCodigo(), client.getName(), client.getListapre()}, new StringBuilder(" "));
        allowBonus = AppDatabase.getInstance(this).hasDiscountRule(client.getDiscountRuleKey());
        setupToolbar();
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        // bonusCode is assigned inside the argument list, so it already holds the company code
        // when the next line reads it. For company 5 with the config disabled, the fragment
        // becomes " AND empresa=5".
        conditionEmpresa = appDatabase.isConfigEnabled("DESPREAUTCOMPARTIR", bonusCode = user.getPermisos().getEmpresa()) ? "" : " AND empresa=" + bonusCode;
        autoDiscountFilter = appDatabase.isConfigEnabled("DTOAUTOCOMPARTIR", bonusCode) ? "" : " AND empresa=" + bonusCode;
        showAdicional1 = false;
        showPosition = false;
        showDeliveryDate = false;
        selectionMode = false;
        budgetMessage = "";
        // Search mode starts at 3.
        searchMode = 3;
        permanentDiscount = "";
        permanentDiscount1 = "";
        permanentDiscount2 = "";
        maxDiscount = "";
        maxDiscount1 = "";
        maxDiscount2 = "";
        TextView messageView = findViewById(R.id.mensaje);
        // When the config is shared, every appconfig row applies whatever its empresa value, and
        // the empresa key is not even read because of the short-circuit.
        boolean sharedConfig = appDatabase.isConfigShared(bonusCode);

        // Each config row applies when the config is shared or belongs to the current company
        Cursor cursor = appDatabase.getTableRows("appconfig");
        // Rows are read in cursor order, and each match overwrites the field. When two rows carry
        // the same campo for this company, the last one wins.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // Column 1 holds the row's JSON text. A row whose JSON fails to parse, or that
                    // lacks the campo key, throws and is skipped by the catch below.
                    JSONObject jsonObject = new JSONObject(cursor.getString(1));
                    if (jsonObject.getString("campo").equals("MOSTRAREDITARCARRITO") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        showEditCart = jsonObject.getString("valor").equals("1");

                    if (jsonObject.getString("campo").equals("UNIDADESPACK") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        priceType = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("VALIDARCANTIDAD") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        discountType = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("CAJAPRODUCTO") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        columnMask = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("CAJAPETIQUETA") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        cajaPetiquetaParts = jsonObject.getString("valor").split("-");

                    if (jsonObject.getString("campo").equals("CLIENTE") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        clientFilter = jsonObject.getString("valor").toLowerCase();

                    // The message view is only made visible when a matching row exists. Without
                    // one it keeps whatever visibility the layout gives it.
                    if (jsonObject.getString("campo").equals("MJEPRESUPUESTO") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode))) {
                        budgetMessage = jsonObject.getString("valor");
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(budgetMessage);
                    }

                    if (jsonObject.getString("campo").equals("CAMPOSTOTALIZADORES") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode))) {
                        totalizerFields = jsonObject.getString("valor");
                        // Example: a value "12" has length 2 and gives "1", while "123" gives "3".
                        // Any other length also gives "3".
                        totalizerField = totalizerFields.length() == 2 ? "1" : "3";
                    }

                    if (jsonObject.getString("campo").equals("BONIFPERM") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        permanentDiscount = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("BONIFPERM1") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        permanentDiscount1 = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("BONIFPERM2") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        permanentDiscount2 = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("BONIFMAX") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        maxDiscount = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("BONIFMAX1") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        maxDiscount1 = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("BONIFMAX2") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        maxDiscount2 = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("CODPRODALFA") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        inputTypeFlag = jsonObject.getString("valor");

                    if (jsonObject.getString("campo").equals("MOSTRARDETALLE") && (sharedConfig || jsonObject.getString("empresa").equals(bonusCode)))
                        discountFlag = jsonObject.getString("valor");
                } catch (JSONException jSONException) {
                    // A bad row is logged and the loop moves on to the next row, so one malformed
                    // entry does not stop the rest of the config from loading.
                    jSONException.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (cursor != null) cursor.close();

        actionMenu = findViewById(R.id.action_menu);
        numericSortButton = findViewById(R.id.sort_numeric);
        alphabeticSortButton = findViewById(R.id.sort_alphabetic);
        fabAdd = findViewById(R.id.sort_importe);
        comprobanteSortButton = findViewById(R.id.sort_comprobante);
        // Every stock and attribute filter button is hidden on this step, so only the sort buttons
        // remain in the menu.
        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter).setVisibility(View.GONE);
        findViewById(R.id.filter2).setVisibility(View.GONE);
        findViewById(R.id.filter3).setVisibility(View.GONE);
        findViewById(R.id.filter4).setVisibility(View.GONE);
        findViewById(R.id.filter5).setVisibility(View.GONE);
        findViewById(R.id.filter6).setVisibility(View.GONE);
        findViewById(R.id.filter7).setVisibility(View.GONE);
        // The numeric sort is hidden only when the mask has more than 10 characters and neither
        // position 9 nor position 10 is "1". The default "11100" fails the length test, so the
        // button stays visible.
        if (columnMask.length() > 10 && !columnMask.substring(9, 10).equals("1") && !columnMask.substring(10, 11).equals("1"))
            numericSortButton.setVisibility(View.GONE);

        fabAdd.setVisibility(View.VISIBLE);
        comprobanteSortButton.setVisibility(View.VISIBLE);
        // All four sort buttons report to this activity's onClick(View), which has to tell them
        // apart by view.
        numericSortButton.setOnClickListener(this);
        alphabeticSortButton.setOnClickListener(this);
        fabAdd.setOnClickListener(this);
        comprobanteSortButton.setOnClickListener(this);

        numericSortButton.setImageResource(R.mipmap.sort_numeric);
        alphabeticSortButton.setImageResource(R.mipmap.ic_ascendent_sort);
        fabAdd.setImageResource(R.mipmap.sort_numeric);
        comprobanteSortButton.setImageResource(R.mipmap.sort_numeric);
        alphabeticSortButton.setColorNormalResId(R.color.colorPrimary);

        // Example: with the default five-character mask, substring(9, 10) throws and the label
        // stays "código". The same fallback applies when cajaPetiquetaParts is null or has fewer
        // than 11 elements.
        String sortLabel = "código";
        try {
            // Position 9 set to "1" picks part 9; otherwise part 10 is used.
            sortLabel = columnMask.substring(9, 10).equals("1") ? cajaPetiquetaParts[9] : cajaPetiquetaParts[10];
        } catch (Exception ignored) {
        }
        numericSortButton.setLabelText("Ordenar por " + sortLabel);
        alphabeticSortButton.setLabelText("Ordenar por detalle");
        fabAdd.setLabelText("Ordenar por precio");
        comprobanteSortButton.setLabelText("Ordenar por cantidad");
        // Closing the floating menu brings the normal actions back and removes the menu from the
        // layout entirely, instead of leaving it collapsed.
        actionMenu.setOnMenuToggleListener(
                new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public final void onMenuToggle(boolean isOpen) {
                        if (!isOpen) {
                            Wizard_presupuesto_3_det activity = Wizard_presupuesto_3_det.this;
                            activity.setActionsVisible(true);
                            activity.actionMenu.setVisibility(View.GONE);
                        }
                    }
                });

        this.totalView = this.findViewById(R.id.tvTotal);
        this.costSummaryView = this.findViewById(R.id.bonificacion);
        this.bonusLabel = this.findViewById(R.id.bonificacion2);
        ImageView editarIcon = this.findViewById(R.id.ic_editar);
        ImageView infobonif21Icon = this.findViewById(R.id.ic_info);
        ImageView infototal21Icon = this.findViewById(R.id.ic_info2);
        // Shows a fixed explanatory text about bonuses. The dialog cannot be dismissed by back or
        // outside taps, only by its single button.
        infobonif21Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Wizard_presupuesto_3_det activity = Wizard_presupuesto_3_det.this;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);

                dialogBuilder.setCustomTitle(HelperApp.createDialogTitle(activity, activity.getString(R.string.txt_bonificacion_info_titulo), false, false));
                dialogBuilder.setMessage(activity.getString(R.string.txt_bonificacion_info));

                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(activity.getString(R.string.txt_bonificacion_info_btn1), new BonusInfoDismissListener());
                Dialog dialog = dialogBuilder.create();
                dialog.show();
                final TextView txt_popup_info = dialog.findViewById(android.R.id.message);
                Typeface tipoLetra = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                txt_popup_info.setTypeface(Typeface.DEFAULT);
            }
        });
        // Builds a breakdown dialog from a fresh calculateTotals run. It therefore reflects the
        // products and bonusSurcharges held at the moment of the tap, not at startup.
        infototal21Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Wizard_presupuesto_3_det activity = Wizard_presupuesto_3_det.this;
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_infototal, null);
                TextView previewTotalView = dialogView.findViewById(R.id.preview_total);
                TextView bonificaporcTxtView = dialogView.findViewById(R.id.bonificaporc_txt);
                TextView previewBonificaporcView = dialogView.findViewById(R.id.preview_bonificaporc);
                TextView previewItemsView = dialogView.findViewById(R.id.preview_items);
                TextView previewSubtotalView = dialogView.findViewById(R.id.preview_subtotal);
                TextView previewNetoView = dialogView.findViewById(R.id.preview_neto);
                TextView previewImpinternosView = dialogView.findViewById(R.id.preview_impinternos);
                TextView previewIvaImpView = dialogView.findViewById(R.id.preview_iva21_imp);
                TextView ivaTxtView = dialogView.findViewById(R.id.iva_imp_txt2);
                // The net and subtotal rows are forced visible; other rows are shown or hidden
                // below depending on tax type and bonuses.
                UiUtils.setViewsVisibility(dialogView, R.id.li_neto, View.VISIBLE, R.id.li_subtotal, View.VISIBLE);
                ((TextView) dialogView.findViewById(R.id.total_txt)).setText(String.format("TOTAL %s", activity.currency.getDescription()));
                LinearLayout liBonificacionCondView = dialogView.findViewById(R.id.li_bonificacion_cond);
                TextView bonifCondTxtView = dialogView.findViewById(R.id.tw_bonifica_cond);
                TextView bonifCondValueView = dialogView.findViewById(R.id.tw_bonifica_cond_value);
                // For the second or third company marker, unless the first marker is also present,
                // the bonus and tax rows are hidden up front.
                if (!activity.companyName.contains("clientealfa") && (activity.companyName.contains("cliente beta") || activity.companyName.contains("cliente gamma")))
                    UiUtils.setViewsVisibility(dialogView, R.id.libon, View.GONE, R.id.li_iva, View.GONE);

                // A copy of the product list is passed, so the list the screen keeps is not the
                // same list object the helper receives.
                Hashtable<String, Object> res = HelperApp.calculateTotals(activity, new ArrayList<>(activity.products), activity.bonusSurcharges, false, false, activity.currency.getSymbol());
                // appendSymbolAndGet writes the currency symbol into the builder before the amount is appended
                StringBuilder subtotalBuilder = new StringBuilder();
                previewSubtotalView.setText(subtotalBuilder.append(HelperApp.formatAmount(activity, ((Double) SqlAppender.appendSymbolAndGet(activity.currency, subtotalBuilder, res, "KEY_SUBTOTAL")).doubleValue())).toString());
                // KEY_Q is shown as the item count as stored, without currency formatting.
                previewItemsView.setText(String.valueOf(res.get("KEY_Q")));
                // Under IVA_2, the net and total lines both show the same bonus-without-tax
                // amount, and the tax row is hidden because there is no separate tax to list.
                if (((String) res.get("KEY_IVA_TYPE")).equals("IVA_2")) {
                    StringBuilder netoBuilder = new StringBuilder();
                    previewNetoView.setText(netoBuilder.append(HelperApp.formatAmount(activity, ((Double) SqlAppender.appendSymbolAndGet(activity.currency, netoBuilder, res, "KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue())).toString());
                    StringBuilder totalBuilder = new StringBuilder();
                    previewTotalView.setText(totalBuilder.append(HelperApp.formatAmount(activity, ((Double) SqlAppender.appendSymbolAndGet(activity.currency, totalBuilder, res, "KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue())).toString());
                    dialogView.findViewById(R.id.li_iva).setVisibility(View.GONE);
                } else {
                    // Tax descriptions and amounts are built as two parallel newline-separated
                    // columns, so the row for each rate lines up. Two rates give two lines in each
                    // view.
                    ArrayList<IvaModel> ivaList = (ArrayList<IvaModel>) res.get("KEY_IVA_ALL");
                    String ivaDescriptions = "";
                    String ivaAmounts = "";
                    boolean hasIva = false;
                    for (int i = 0; i < ivaList.size(); i++) {
                        if (i > 0) {
                            ivaDescriptions = AdapterUtils.concatTwo(ivaDescriptions, "\n");
                            ivaAmounts = AdapterUtils.concatTwo(ivaAmounts, "\n");
                        }
                        // The doubled percent sign in the format yields a literal "%" after the
                        // formatted rate.
                        ivaDescriptions = UiUtils.appendFormattedArgs("IVA %s%%:", new Object[]{HelperApp.formatAmount(activity, ivaList.get(i).getRate())}, UiUtils.newBuilder(ivaDescriptions));
                        ivaAmounts = UiUtils.appendFormattedArgs(activity.currency.getSymbol() + "%s", new Object[]{HelperApp.formatAmount(activity, ivaList.get(i).getAmount())}, UiUtils.newBuilder(ivaAmounts));
                        if (ivaList.get(i).getRate().doubleValue() != 0.0d) {
                            hasIva = true;
                        }
                    }
                    ivaTxtView.setText(ivaDescriptions);
                    previewIvaImpView.setText(ivaAmounts);
                    // When the list is empty or every rate is zero, both tax columns are hidden
                    // instead of showing zero lines.
                    if (!hasIva) {
                        ivaTxtView.setVisibility(View.GONE);
                        previewIvaImpView.setVisibility(View.GONE);
                    }
                    StringBuilder netoBuilder = new StringBuilder();
                    previewNetoView.setText(netoBuilder.append(HelperApp.formatAmount(activity, ((Double) SqlAppender.appendSymbolAndGet(activity.currency, netoBuilder, res, "KEY_NETO")).doubleValue())).toString());
                    StringBuilder totalBuilder = new StringBuilder();
                    previewTotalView.setText(totalBuilder.append(HelperApp.formatAmount(activity, ((Double) SqlAppender.appendSymbolAndGet(activity.currency, totalBuilder, res, "KEY_TOTAL")).doubleValue())).toString());
                }

                if (activity.budget != null) {
                    // The general bonus row appears when at least one of the 001, 101 or 201
                    // entries exists and the user's matching permission is not "0". Otherwise the
                    // row is hidden.
                    if (activity.budget.findBonificacionRecargo("001") != null && !activity.user.getPermisos().p_pedidos_bonificacion.equals("0") ||
                            activity.budget.findBonificacionRecargo("101") != null && !activity.user.getPermisos().getPedidosBonificacion1().equals("0") ||
                            activity.budget.findBonificacionRecargo("201") != null && !activity.user.getPermisos().getPedidosBonificacion2().equals("0")) {
                        dialogView.findViewById(R.id.libon).setVisibility(View.VISIBLE);
                        // The %s placeholder in the layout's label text is replaced by the label
                        // from refreshTotalsLabel.
                        bonificaporcTxtView.setText(bonificaporcTxtView.getText().toString().replace("%s", activity.refreshTotalsLabel()));
                        StringBuilder bonusBuilder = new StringBuilder();
                        previewBonificaporcView.setText(bonusBuilder.append(HelperApp.formatAmount(activity, ((Double) SqlAppender.appendSymbolAndGet(activity.currency, bonusBuilder, res, "KEY_BONI_GEN")).doubleValue())).toString());
                    } else {
                        dialogView.findViewById(R.id.libon).setVisibility(View.GONE);
                    }
                    // The sales-condition row needs a 002 entry with a non-zero percentage, and is
                    // never shown under IVA_2. Type "B" labels it as a bonus, anything else as a
                    // surcharge. The amount is shown as an absolute value, so its sign is not
                    // displayed.
                    if (activity.budget.findBonificacionRecargo("002") != null && activity.budget.findBonificacionRecargo("002").getBrPercentage().doubleValue() != 0.0d && !((String) res.get("KEY_IVA_TYPE")).equals("IVA_2")) {
                        liBonificacionCondView.setVisibility(View.VISIBLE);
                        bonifCondTxtView.setText(String.format(activity.budget.findBonificacionRecargo("002").getBrType().equals("B") ? "Boni. Cond. Venta (%s%%): " : "Rec. Cond. Venta (%s%%): ", new Object[]{HelperApp.formatAmount(activity, activity.budget.findBonificacionRecargo("002").getBrPercentage().doubleValue())}));
                        AdapterUtils.formatToView("%s", new Object[]{HelperApp.formatAmount(activity, Math.abs(((Double) res.get("KEY_BONI_COND")).doubleValue()))}, new StringBuilder().append(activity.currency.getSymbol()), bonifCondValueView);
                    } else {
                        liBonificacionCondView.setVisibility(View.GONE);
                    }
                }

                // The custom view is attached to a non-cancelable dialog whose only way out is the
                // positive button.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                dialogBuilder.setCustomTitle(HelperApp.createDialogTitle(activity, "Información", false, false));
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(activity.getString(R.string.txt_bonificacion_info_btn1), new SummaryDismissListener());
                Dialog dialog = dialogBuilder.create();
                dialog.show();
                final TextView txt_popup_info = dialog.findViewById(android.R.id.message);
                Typeface tipoLetra = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                if (txt_popup_info != null) txt_popup_info.setTypeface(Typeface.DEFAULT);
            }
        });
        // Grouped totals are only offered when CAMPOSTOTALIZADORES has two or three characters.
        // With no such config the icon is hidden.
        if (totalizerFields != null && (totalizerFields.length() == 2 || totalizerFields.length() == 3)) {
            findViewById(R.id.ic_cantidad).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Wizard_presupuesto_3_det activity = Wizard_presupuesto_3_det.this;
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.cantidad_importe_cajas, null);
                    LinearLayout headerLayout = dialogView.findViewById(R.id.li_header);
                    LinearLayout bodyLayout = dialogView.findViewById(R.id.li_body);
                    ArrayList<String> groupLabels = new ArrayList<>();
                    ArrayList<Double> groupAmounts = new ArrayList<>();
                    ArrayList<Integer> unitCounts = new ArrayList<>();
                    ArrayList<List<ProductMinModel>> groupedProducts = new ArrayList<>();
                    ArrayList<String> groupUnitTexts = new ArrayList<>();
                    ArrayList<Double> groupUnits = new ArrayList<>();
                    LinkedHashMap<String, List<ProductMinModel>> groupingMap = new LinkedHashMap<>();
                    // Only the first element of the returned array is used: an insertion-ordered
                    // map from group key to that group's products.
                    Object[] grouping = activity.appHelper.groupProducts(groupingMap, activity.products, activity.totalizerField, activity.totalizerFields);
                    LinkedHashMap<String, List<ProductMinModel>> groups = (LinkedHashMap<String, List<ProductMinModel>>) grouping[0];
                    LinkedHashMap<Integer, String> groupKeys = new LinkedHashMap<>();
                    LinkedHashMap<Integer, List<String>> subgroupLines = new LinkedHashMap<>();
                    int itemCount = 0;
                    // Groups are visited by index. The inner walk finds the i-th map entry, which
                    // matches the i-th group because LinkedHashMap iterates in insertion order.
                    for (int i = 0; i < groups.size(); i++) {
                        List<ProductMinModel> groupProducts = new ArrayList<>();
                        int position = 0;
                        for (Map.Entry<String, List<ProductMinModel>> entry : groups.entrySet()) {
                            if (position == i) {
                                groupProducts = entry.getValue();
                                groupKeys.put(i, entry.getKey());
                                break;
                            }
                            position++;
                        }
                        String groupLabel;
                        if (groups.size() > 0) {
                            // The group title is taken from the first product of the group.
                            groupLabel = HelperApp.getGroupTitle(groups.get(groupKeys.get(i)).get(0), activity.totalizerField, activity.totalizerFields);
                        } else {
                            groupLabel = "";
                        }
                        // Sorting comes before subgrouping because subgroups are built from runs
                        // of consecutive products that share the same secondary value.
                        Collections.sort(groupProducts, activity.productComparator);
                        groupLabels.add(groupLabel);
                        groupedProducts.add(groupProducts);
                        double units = HelperApp.getTotalQuantity(activity, groupProducts);
                        groupUnits.add(units);
                        groupUnitTexts.add(activity.formatUnitsSuffix(units));
                        ArrayList<ProductMinModel> subgroupProducts = new ArrayList<>();
                        ArrayList<String> lines = new ArrayList<>();
                        String currentGroup = "";
                        double subgroupAmount = 0.0d;
                        double groupAmount = 0.0d;

                        // Products are split into subgroups whenever the secondary totalizer value changes
                        for (int index = 0; index < groupProducts.size(); index++) {
                            ProductMinModel product = groupProducts.get(index);
                            String previousGroup = currentGroup;
                            // totalizerField is only ever set to "1" or "3" in onCreate. With "3"
                            // the default branch yields an empty value, so the whole group forms
                            // one subgroup and no subgroup line is written.
                            if (!activity.totalizerField.equals("")) {
                                switch (activity.totalizerField) {
                                    case "1":
                                        currentGroup = HelperApp.getHeaderValue(product, activity.totalizerFields.substring(1, 2));
                                        break;
                                    case "2":
                                        currentGroup = HelperApp.getHeaderValue(product, activity.totalizerFields.substring(2, 3));
                                        break;
                                    default:
                                        currentGroup = "";
                                        break;
                                }
                            } else {
                                currentGroup = "";
                            }

                            // Products with curves or variations add their countUnits to the item
                            // count; a plain product counts as 1. Example: a plain product plus
                            // one with countUnits 4 gives 5 items.
                            if (product.hasCurvas()) {
                                unitCounts.add(product.countUnits());
                                itemCount = product.countUnits() + itemCount;
                            } else if (product.getVariaciones().size() == 0) {
                                unitCounts.add(1);
                                itemCount++;
                            } else {
                                unitCounts.add(product.countUnits());
                                itemCount = product.countUnits() + itemCount;
                            }

                            // The first product seeds previousGroup, so no empty subgroup line is
                            // emitted before it.
                            if (index == 0) previousGroup = currentGroup;

                            // Example: secondary values A, A, B. The A line is flushed when B
                            // arrives with the amount of the two A products, and B starts a new
                            // subgroup with its own amount reset to zero.
                            if (currentGroup.equals(previousGroup)) {
                                subgroupProducts.add(product);
                            } else {
                                lines.add(UiUtils.newBuilderPair(previousGroup, ": ").append(activity.currency.getSymbol()).append(HelperApp.formatAmount(activity, subgroupAmount)).append(" | ").append(activity.buildSummary(subgroupProducts)).append(activity.formatUnitsSuffix(HelperApp.getTotalQuantity(activity, subgroupProducts))).toString());
                                subgroupProducts = new ArrayList<>();
                                subgroupProducts.add(product);
                                subgroupAmount = 0.0d;
                            }

                            try {
                                // The amount is quantity times the value from getDescription. A
                                // product where either fails to parse adds nothing to the amounts,
                                // yet stays in its subgroup and unit counts.
                                double amount = Double.parseDouble(product.getNumber()) * Double.parseDouble(product.getDescription());
                                groupAmount += amount;
                                subgroupAmount += amount;
                            } catch (Exception ignored) {
                            }
                        }
                        groupAmounts.add(groupAmount);
                        // The final subgroup is flushed only when the last product's value is
                        // non-empty. This group's lines are stored in either case, so earlier
                        // subgroup lines are kept.
                        if (!currentGroup.equals("")) {
                            lines.add(UiUtils.newBuilderPair(currentGroup, ": ").append(activity.currency.getSymbol()).append(HelperApp.formatAmount(activity, subgroupAmount)).append(" | ").append(activity.buildSummary(subgroupProducts)).append(activity.formatUnitsSuffix(HelperApp.getTotalQuantity(activity, subgroupProducts))).toString());
                        }
                        subgroupLines.put(i, lines);
                    }

                    double totalAmount = 0.0d;
                    double totalUnits = 0.0d;

                    // Grand amount and units are the sums of the per-group figures gathered above,
                    // in group order.
                    for (int i = 0; i < groupLabels.size(); i++) {
                        totalAmount = groupAmounts.get(i) + totalAmount;
                        totalUnits = groupUnits.get(i) + totalUnits;
                        String line = groupLabels.get(i) + ": " + activity.currency.getSymbol() + HelperApp.formatAmount(activity, groupAmounts.get(i)) + " | " + activity.buildSummary(groupedProducts.get(i)) + activity.formatUnitsSuffix(HelperApp.getTotalQuantity(activity, groupedProducts.get(i)));
                        // Each group line goes to both the header and the body, and its subgroup
                        // lines go only to the body beneath it.
                        activity.startReport(headerLayout, line, 13.0f, 1, 0, 0);
                        activity.startReport(bodyLayout, line, 12.0f, 1, 10, 20);
                        if (subgroupLines.get(i) != null) {
                            for (String subgroupLine : subgroupLines.get(i)) {
                                activity.startReport(bodyLayout, subgroupLine, 10.0f, 0, 30, 0);
                            }
                        }
                    }

                    // The closing line uses itemCount, which applies the curve and variation
                    // rules, not the raw number of products.
                    activity.startReport(headerLayout, "TOTAL: " + activity.currency.getSymbol() + HelperApp.formatAmount(activity, totalAmount) + " | Items: " + itemCount + activity.formatUnitsSuffix(totalUnits), 13.0f, 1, 0, 10);
                    if (!activity.companyName.contains("clientedelta")) {
                        activity.companyName.contains("clienteomega");
                    }

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                    dialogBuilder.setCustomTitle(HelperApp.createDialogTitle(activity, "TOTALES", false, false));
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(activity.getString(R.string.txt_bonificacion_info_btn1), new TotalsDismissListener());
                    Dialog dialog = dialogBuilder.create();
                    dialog.show();
                    final TextView txt_popup_info = dialog.findViewById(android.R.id.message);
                    Typeface tipoLetra = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
                    if (txt_popup_info != null) txt_popup_info.setTypeface(Typeface.DEFAULT);
                }
            });
        } else findViewById(R.id.ic_cantidad).setVisibility(View.GONE);
        // The bonus area is hidden only when all three bonus permissions are "0". Any single
        // non-zero permission keeps it.
        if (user.getPermisos().getPedidosBonificacion().equals("0") && user.getPermisos().getPedidosBonificacion1().equals("0") && user.getPermisos().getPedidosBonificacion2().equals("0"))
            findViewById(R.id.lboni1).setVisibility(View.GONE);
        // The accumulators start at zero because the loop below adds into them.
        bonusAmount001 = 0.0d;
        bonusAmount101 = 0.0d;
        bonusAmount201 = 0.0d;
        grossTotal = 0.0d;
        taxTotal = 0.0d;
        baseTotal = 0.0d;
        bonusPrice = 0.0d;
        Double conditionTotal = 0.0d;
        String clientConfig = AppDatabase.getInstance(this).getClienteConfig(bonusCode);
        if (!clientConfig.contains("clientealfa")) {
            clientConfig.contains("clienteomega");
        }
        // The table is read before the totals loop.
        additionalProducts = new HashMap<>();
        Cursor cur = appDatabase.getTableRows("adicproduc");
        if (cur != null && cur.moveToFirst()) {
            do {
                try {
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(cur.getString(1));
                    arrayList.add(cur.getString(2));
                    arrayList.add(cur.getString(3));
                    arrayList.add(cur.getString(4));
                    arrayList.add(cur.getString(5));
                    arrayList.add(cur.getString(6));
                    additionalProducts.put(cur.getString(0), arrayList);
                } catch (Exception ignored) { }
            } while (cur.moveToNext());
        }
        if (cur != null) cur.close();
        amountsByKey = new HashMap<>();
        // Bonus percentages come from the budget's 001, 101 and 201 entries when a budget exists,
        // otherwise from the client's three bonus strings. Any failure stops at that point: if the
        // 101 entry is missing, 001 keeps its value and 101 and 201 stay 0.
        try {
            if (budget != null) {
                if (budget.getBonificacionesRecargos() != null) {
                    bonusAmount001 = budget.findBonificacionRecargo("001").getBrPercentage();
                    bonusAmount101 = budget.findBonificacionRecargo("101").getBrPercentage();
                    bonusAmount201 = budget.findBonificacionRecargo("201").getBrPercentage();
                } else {
                    bonusAmount001 = 0.0d;
                    bonusAmount101 = 0.0d;
                    bonusAmount201 = 0.0d;
                }
            } else {
                bonusAmount001 = Double.parseDouble(client.getBonificacion());
                bonusAmount101 = Double.parseDouble(client.getBonificacion1());
                bonusAmount201 = Double.parseDouble(client.getBonificacion2());
            }
        } catch (Exception ignored) {
        }

        // Once any product has iva2 other than -1, this stays true for every later product. The
        // tax rate chosen for a product can therefore depend on the products before it.
        boolean taxInclude = false;
        int index = 0;

        for (ProductMinModel product : products) {
            if (product.getIva2() != -1.0d) taxInclude = true;
            product.setEmpresa(user.getPermisos().getEmpresa());
            // A product with any discount of exactly 100% is left out of all money sums, but it is
            // still counted in amountsByKey below.
            if (product.getDto() != 100.0d && product.getDto1() != 100.0d && product.getDto2() != 100.0d && product.getDto3() != 100.0d && product.getDto4() != 100.0d) {
                double precioOriginal = Double.parseDouble(product.getPreciolista());
                double quantity = Double.parseDouble(product.getNumber());
                // The net unit price is the list price minus the first element returned by
                // applyDiscounts.
                double precioDescuentos = precioOriginal - HelperApp.applyDiscounts(this, precioOriginal, product.getDto(), product.getDto1(), product.getDto2(), product.getDto3(), product.getDto4(), product.getDesprea(), product.getDtopromo())[0];
                // The bonus is the 001 percentage applied to the net unit price and rounded.
                // Example: 10% of 200 gives 20.
                double bonusSinIVA = HelperApp.round(this, bonusAmount001 / 100.0 * precioDescuentos);
                if (product.getApboni().equals("0")) bonusSinIVA = 0.0d;
                grossTotal = product.getImpinternos() * quantity + grossTotal;
                double ivaRate = taxInclude ? product.getIva2() : product.getIva();
                // Tax is charged per unit on the net price after the bonus. Example: 21% of (200 -
                // 20) gives 37.8.
                double taxAmount = HelperApp.round(this, ivaRate * (precioDescuentos - bonusSinIVA) / 100.0);
                // Each line is rounded before it is added, so the sums can differ slightly from
                // rounding the grand total once.
                taxTotal = HelperApp.round(this, taxAmount * quantity) + taxTotal;
                baseTotal = HelperApp.round(this, precioDescuentos * quantity) + baseTotal;
                bonusPrice = HelperApp.round(this, bonusSinIVA * quantity) + bonusPrice;
                // The sales-condition amount (concept 002) is accumulated separately and
                // subtracted from the pre-tax total below.
                conditionTotal = HelperApp.calculateConceptAmount(this, product, bonusSurcharges, "002") + conditionTotal;
                product.setIvaImporte(String.valueOf(taxAmount));
                // The discount text lists all five discount percentages joined with "%+", prefixed
                // by the currency symbol.
                String descuentos = currency.getSymbol() + " | " + HelperApp.formatNumber(this, String.valueOf(product.getDto())) + "%+" + HelperApp.formatNumber(this, String.valueOf(product.getDto1())) + "%+" + HelperApp.formatNumber(this, String.valueOf(product.getDto2())) + "%+" + HelperApp.formatNumber(this, String.valueOf(product.getDto3())) + "%+" + HelperApp.formatNumber(this, String.valueOf(product.getDto4())) + "%";
                // The price discount is appended as one more "+n%" term only when desprea is not
                // "0".
                if (!product.getDesprea().equals("0") && !product.getDesprea().equals("0"))
                    descuentos = UiUtils.newBuilderPair(descuentos, "+").append(HelperApp.formatNumber(this, product.getDesprea())).append("%").toString();

                product.setDescuentos(descuentos);
                // The updated product is written back at the same index.
                products.set(index, product);
            }
            if (allowBonus) {
                try {
                    String priceKey = appDatabase.findDpaPrice(product, conditionEmpresa, client);
                    double amount = (amountsByKey.get(priceKey) != null ? amountsByKey.get(priceKey).doubleValue() : 0.0d) + Double.parseDouble(product.getNumber());
                    amountsByKey.put(priceKey, amount);
                } catch (Exception exception) {
                    // A failed price-key lookup is logged, and the loop continues with the next
                    // product.
                    Log.e("wizard3_pro", "updateitems error 1");
                    exception.printStackTrace();
                }
            }
            index++;
        }

        // Example: base 1000, bonus 100 and condition 0 give 900. With taxInclude the internal
        // taxes are added to that; without it, both internal taxes and taxTotal are added.
        double totalBonusSinIva = HelperApp.round(this, baseTotal - bonusPrice - conditionTotal);
        if (taxInclude) grandTotal = totalBonusSinIva + grossTotal;
        else grandTotal = totalBonusSinIva + grossTotal + taxTotal;
        grandTotal = HelperApp.round(this, grandTotal);
        // This is the same calculation the breakdown dialog uses. Its result decides the total
        // text and replaces the locally computed grandTotal.
        Hashtable<String, Object> res = HelperApp.calculateTotals(this, new ArrayList<>(products), bonusSurcharges, false, false, currency.getSymbol());

        // Without a budget, the bonus label and amount show zeros instead of values from
        // calculateTotals.
        if (budget != null) {
            costSummaryView.setText(refreshTotalsLabel());
            StringBuilder bonusBuilder = new StringBuilder();
            bonusLabel.setText(bonusBuilder.append(HelperApp.formatAmount(this, ((Double) SqlAppender.appendSymbolAndGet(currency, bonusBuilder, res, "KEY_BONI_GEN")).doubleValue())).toString());
        } else {
            costSummaryView.setText("0");
            bonusLabel.setText(currency.getSymbol() + "0");
        }

        // IVA_2 shows the bonus-without-tax total; every other tax type shows KEY_TOTAL. Either
        // value becomes grandTotal.
        if (res.get("KEY_IVA_TYPE").equals("IVA_2")) {
            StringBuilder totalBuilder = new StringBuilder();
            totalView.setText(totalBuilder.append(HelperApp.formatAmount(this, ((Double) SqlAppender.appendSymbolAndGet(currency, totalBuilder, res, "KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue())).toString());
            grandTotal = (Double) res.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
        } else {
            StringBuilder totalBuilder = new StringBuilder();
            totalView.setText(totalBuilder.append(HelperApp.formatAmount(this, ((Double) SqlAppender.appendSymbolAndGet(currency, totalBuilder, res, "KEY_TOTAL")).doubleValue())).toString());
            grandTotal = (Double) res.get("KEY_TOTAL");
        }
        String.valueOf(products.size());
        int size = products.size();
        // The count adds the shared-preference item count to this screen's products. The singular
        // word is used only when the sum is exactly 1.
        int allItems = PreferenceUtils.sizeOfSharedValue() + size;
        this.countLabel.setText(AdapterUtils.builderOf(allItems).append(allItems == 1 ? " Producto" : " Productos").append(this.currencySymbol).toString());
        this.productList = this.findViewById(R.id.reciclador);
        this.productList.setHasFixedSize(true);

        // Taps are ignored while selectionMode is on. Otherwise the tapped row's identifier text
        // is matched against the products, and the first product with a non-null name and an equal
        // identifier is handled.
        this.productList.addOnItemTouchListener(new RecyclerTouchListener(this.getApplicationContext(), this.productList, new RecyclerTouchListener.ClickListener() {

            @Override
            public final void onClick(View view, int position) {
                Wizard_presupuesto_3_det activity = Wizard_presupuesto_3_det.this;
                if (!activity.selectionMode) {
                    final String identificator = ((TextView) view.findViewById(R.id.identificador)).getText().toString();
                    for (final ProductMinModel pro : activity.products) {
                        if (pro.getName() != null && pro.getIdentificador() != null && pro.getIdentificador().equals(identificator)) {
                            activity.onProductClicked(view, pro, position);
                            break;
                        }
                    }
                }
            }

            @Override
            public final void onLongClick(View view, int position) {
            }

            @Override
            public final void onRelease() {
            }

        }));

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        this.productList.setLayoutManager(mLayoutManager);

        // Extra space below the last item so the floating buttons don't cover it
        this.productList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The last row gets 200dp of bottom space and the first row a top offset of 10.
                // With a single row both checks match, and the second one wins, leaving top 10 and
                // bottom 0.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, Wizard_presupuesto_3_det.this.getResources().getDisplayMetrics());
                    outRect.top = 0;
                }
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 10;
                    outRect.bottom = 0;
                }
            }
        });
        // The list is filled only after its layout manager and decorations are attached.
        refreshProductList();
        editarIcon.setOnClickListener(new ClickDispatcher(7, this));
        // A "pantalla" extra of 2 makes the screen advance to the next step immediately, while
        // setup is still in progress.
        if (intent.getIntExtra("pantalla", 0) == 2) goToNextStep();
        final LoadingButton nextButton = this.findViewById(R.id.btn_next);
        // After each advance, the next button is made enabled and clickable again, so it can be
        // pressed another time.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Wizard_presupuesto_3_det.this.goToNextStep();
                nextButton.b();
                nextButton.setEnabled(true);
                nextButton.setClickable(true);
            }
        });
        this.hasPromotion = this.getIntent().getBooleanExtra("haspromocion", false);
        if (this.hasPromotion) {
            // Promotions receive the budget's bonus entries, or an empty list when there is no
            // budget.
            appHelper.setupPromotions((LinearLayout) findViewById(R.id.expandable_promo), this.user, this.columnMask, this.cajaPetiquetaParts, this.client, this.priceType, false, this.bonusCode, this.allowBonus, this.discountType, budget != null ? budget.getBonificacionesRecargos() : new ArrayList<BonificacionRecargo>(), this.hasPromotion);
        }

        // finishSetup runs last, after the list, buttons and promotions are in place.
        finishSetup();
    }

}
