/*
 * Builds the budget (presupuesto) product screen: setupScreen sets the client's discount rates and
 * reads company settings from the appconfig table. Those settings decide which filter and sort
 * buttons appear, their labels and the default order, and every visible button routes clicks back
 * to this activity's onClick. It then resets the static filter positions, clears the per-screen
 * lists and flags, and calls prepareBudget before the optional product load and hybrid sync.
 * RecyclerTouchListener feeds touches on list rows to a gesture detector without ever taking them
 * from the list.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import config.CommonUtils;
import filtros.FilterGroup;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ItemTouchCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.PresupuestoModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import org.json.JSONException;
import org.json.JSONObject;
import dialogs.ProgressWaitDialog;

// Budget screen: reads the company settings, prepares the filter and sort buttons, and wires their listeners.
public class Wizard_presupuesto_2_pro extends androidx.appcompat.app.AppCompatActivity implements SearchView.OnQueryTextListener,
		View.OnClickListener, ItemTouchCallback.AdapterCallbacks, ProductAdapter.ProductActionListener,
		ProductAdapter.OrderActions, HelperApp.HelperCallback {

	// ── Persisted filter indices/codes ────────────────────────────────────
	public static int lastClickedPosition = -1;
	public static int savedSubrubroIndex = -1;
	public static int savedEspecieIndex = -1;
	public static int savedSubespecieIndex = -1;
	/**
	 * The code fields use the string "-1" to mean no selection, matching the -1 used by the index
	 * fields; setupScreen puts all of them back to these values each time it runs.
	 */
	public static String savedRubroCode = "-1";
	public static String savedSubrubroCode = "-1";
	public static String savedEspecieCode = "-1";
	public static String savedSubespecieCode = "-1";

	// ── Discount condition ────────────────────────────────────────────────
	public static String discountConditionStatic;

	public FloatingActionButton fabDiscount;
	public FloatingActionButton fabPreDiscount;
	public FloatingActionButton fabCategory5;
	public FloatingActionButton fabDelete;
	public TextView emptyText;
	public TextView clearFilterText;
	public boolean filterActive;
	public TextView footerText;
	public boolean alphabeticSortActive;
	public MenuItem actionVisual;
	public boolean especieFiltered;
	public boolean favoriteFilterOn;
	public MenuItem actionSync;
	public boolean especieLoaded;
	public boolean firstLoad;
	public boolean filterCategory5Active;
	public ArrayList<ProductModel> importedProducts;
	public String searchQuery;
	public int activeFilterIndex;
	public int selectedIndex;
	public int selectedSize;
	public String filterLabel1;
	public String filterLabel2;
	public String especieLabel;
	public String companyCode;
	public String filterLabel5;
	public boolean dirtyFlag;
	public String[] cajaPetiqueta;
	public String companyName;
	public List<String> categoryNames;
	public boolean itemsModified;
	public boolean allowEdit;
	public ProductModel selectedProduct;
	public String csProdTexto;
	public List<String> familyNames;
	public HelperApp appHelper;
	public String auxWa;
	public List<String> baseListA;
	public String codProdAlfa;
	public String itemLabel;
	public List<String> baseListC;
	public String campaignCode;
	public FastScrollRecyclerView fastScrollRecyclerView;
	public ArrayList itemBuffer;
	public ArrayList<String> activeFilterCodes;
	public List<ProductModel> allProducts;
	public ArrayList cartItems;
	public List<ProductModel> filteredProducts;
	public HashMap<String, String> codeToName;
	public List<String> brandFilters;
	public Menu optionsMenu;
	public List<String> categoryFilters;
	public int columnCount;
	public List<String> categoryList1;
	public List<String> labelList;
	public String selectedKey;
	public List<String> categoryList2;
	public List<String> descriptionList;
	public HashMap<String, ProductoMasComprado> mostBoughtMap;
	public View rootView;
	public List<String> categoryList3;
	public ArrayList descuentoFilterList;
	public LinearLayout footerLayout;
	public ClienteModel cliente;
	public List<String> categoryList4;
	public UsuarioModel user;
	public List<String> categoryList5;
	public PresupuestoModel budget;
	public ArrayList filterItems;
	public FloatingActionButton fabSelectOrder, fabFour;
	public ArrayList filterItemsCopy;
	public FloatingActionButton fabSortNameDesc, fabEight;
	public com.google.android.material.floatingactionbutton.FloatingActionButton fabHelp;
	public ArrayList discountItems;
	public List<Object> extraItems;
	public FloatingActionButton fabAddProduct;
	public FloatingActionButton fabSortAlphabetic;
	public ArrayList especieSnapshot;
	public Intent launchIntent;
	public FloatingActionButton fabSortAmount, fabOptionFive;
	public FloatingActionButton fabSortNumeric;
	public ArrayList descuentoFiltered;
	public FloatingActionButton addButton;
	public FloatingActionButton fabAdd;
	public FloatingActionMenu filterMenu, fabMenu2;
	public FloatingActionButton fabSortCodeAsc, fabOptionOne;
	public FloatingActionButton fabCategory2;
	public FloatingActionMenu sortMenu, fabMenu3;
	public FloatingActionButton fabCheckout;
	public FloatingActionButton fabStock;
	public Handler handler;
	public FloatingActionButton fabFilterExtra;
	public ProgressWaitDialog catalogStore;
	public FloatingActionButton discountButton;
	public boolean isLoading;
	public String currencySymbol;
	public FloatingActionButton barcodeButton;
	public FloatingActionButton fabCart;
	public boolean clientHasDiscountRule;
	/**
	 * Starts non-null, and setupScreen also replaces a null value with an empty list, so later
	 * code can iterate it without a null check.
	 */
	public ArrayList<ProductModel> products = new ArrayList<>();
	/**
	 * Compared with "Editar" in setupScreen; only that value makes the existing products be
	 * recalculated with the current discount rates.
	 */
	public String mode = "";
	public ArrayList<String> confirmedNames = new ArrayList<>();
	public boolean filterEnabled = false;
	public int preAuthFilterCount = 0;
	/**
	 * These defaults stay in force when the appconfig table has no matching row; a matching
	 * UNIDADESPACK, VALIDARCANTIDAD, MOSTRARSTOCK or CAJAPRODUCTO row overwrites the matching
	 * field.
	 */
	public String defaultPriceList = "1";
	public String defaultDiscountType = "0";
	public int defaultViewType = 2;
	public String boxFlags = "111000000";
	public String budgetKey = "";
	/**
	 * Shown as the "Búsqueda" group when the filter summary lists filter code "1".
	 */
	public String lastQueryText = "";
	/**
	 * These three flags only choose the wording of the Stock, Descuentos and pre-authorised
	 * discount groups in the filter summary, e.g. conStock true gives "Con Stock" and false gives
	 * "Sin Stock".
	 */
	public boolean conStock = false;
	public boolean conDescuento = false;
	public boolean conDtoPreAut = false;
	/**
	 * Discount rates for the client, filled from either the client or the budget before any
	 * product recalculation uses them.
	 */
	public double baseRate = 0.0;
	public double bonificacion2 = 0.0;
	public double bonificacion3 = 0.0;
	public String clientNoteValue;
	public String imageMode;
	public String filtrarEstrella;
	public String filtrarMasPedidos;
	public String filtrarStock;
	public String categoryLabel;
	public String defaultFilter;
	public boolean fromPromotions;
	public boolean ignoreMenuToggle;
	public String clientNote;

	/**
	 * Must run after cliente, user, launchIntent and companyCode are set, since it dereferences
	 * them straight away. isSelectionCall only decides whether startHybridSync runs at the very
	 * end.
	 */
	public final void setupScreen(boolean isSelectionCall) {
		footerLayout = (LinearLayout) findViewById(R.id.expandable_promo);

		// The currency symbol comes from the client's currency code, so prices on this screen show
		// the client's currency.
		currencySymbol = HelperApp.getCurrency(this, cliente.getMoneda()).getSymbol();
		try {
			// A new budget takes its three rates from the client's text fields, and an existing
			// one takes them from its bonus/surcharge entries "001", "101" and "201". Any
			// exception is swallowed, so a field assigned before the failure keeps its new value
			// and the rest keep their old ones: if getBon1 does not parse, baseRate is set but
			// bonificacion2 and bonificacion3 keep their previous values.
			if (budget == null) {
				baseRate = Double.parseDouble(cliente.getBonifica());
				bonificacion2 = Double.parseDouble(cliente.getBon1());
				bonificacion3 = Double.parseDouble(cliente.getBon2());
			} else if (budget.getBonificacionesRecargo() != null) {
				baseRate = budget.findBonificacionRecargo("001").getPorcentaje();
				bonificacion2 = budget.findBonificacionRecargo("101").getPorcentaje();
				bonificacion3 = budget.findBonificacionRecargo("201").getPorcentaje();
			} else {
				baseRate = 0.00;
				bonificacion2 = 0.00;
				bonificacion3 = 0.00;
			}
		} catch (Exception ignored) {
		}
		// The recalculation must come after the rates above, because it receives baseRate and both
		// bonifications as arguments; moving it earlier would price edited items with the old
		// rates.
		if (products == null) {
			products = new ArrayList<>();
		} else {
			if (mode.equals("Editar")) {
				HelperApp.recalculateProducts(this, products, cliente, baseRate, bonificacion2, bonificacion3, companyCode);
			}
		}
		// An empty identifier marks a client not yet saved; that header shows "Nuevo" and the
		// price list, while a known client shows identifier, name and price list.
		if (cliente.getIdentificador().equals("")) {
			itemLabel = UiUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2), new Object[]{"Nuevo", cliente.getListapre()}, new StringBuilder(" "));
		} else {
			itemLabel = UiUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios), new Object[]{cliente.getIdentificador(), cliente.getName(), cliente.getListapre()}, new StringBuilder(" "));
		}

		// These statics outlive the activity instance, so they are cleared here; without this a
		// new screen would reopen on the previous screen's filter selections.
		lastClickedPosition = -1;

		savedSubrubroIndex = -1;
		savedEspecieIndex = -1;
		savedSubespecieIndex = -1;
		savedRubroCode = "-1";
		savedSubrubroCode = "-1";
		savedEspecieCode = "-1";
		savedSubespecieCode = "-1";
		this.categoryList1 = new ArrayList<>();
		this.categoryList2 = new ArrayList<>();
		this.categoryList3 = new ArrayList<>();
		this.categoryList4 = new ArrayList<>();
		this.categoryList5 = new ArrayList<>();
		this.filterItems = new ArrayList<>();
		this.filterItemsCopy = new ArrayList<>();
		this.descuentoFiltered = new ArrayList<>();
		activeFilterCodes = UiHelper.newStringList();
		this.brandFilters = new ArrayList<>();
		this.categoryFilters = new ArrayList<>();
		this.labelList = new ArrayList<>();
		this.descriptionList = new ArrayList<>();
		descuentoFilterList = new ArrayList<>();
		extraItems = new ArrayList<>();
		discountItems = new ArrayList<>();
		especieSnapshot = new ArrayList<>();
		activeFilterIndex = 0;
		itemsModified = false;
		appHelper = new HelperApp<>(this);
		// A new client has no identifier, so its web id is used as the budget key instead.
		budgetKey = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
		alphabeticSortActive = false;
		favoriteFilterOn = false;
		importedProducts = new ArrayList<>();
		firstLoad = true;
		columnCount = 3;
		codeToName = new HashMap<>();
		selectedKey = "";
		mostBoughtMap = new HashMap<>();
		categoryNames = new ArrayList<>();
		baseListA = new ArrayList<>();
		familyNames = new ArrayList<>();
		baseListC = new ArrayList<>();
		// A "filtros" list passed in the launch intent replaces the empty list created a few lines
		// above, so filters chosen elsewhere show up in the summary popup.
		if (launchIntent.getStringArrayListExtra("filtros") != null) {
			activeFilterCodes = launchIntent.getStringArrayListExtra("filtros");
		}
		// Default filter-button captions, kept unless a CAJAPETIQUETA setting supplies its own.
		filterLabel1 = "Rubros";
		filterLabel2 = "Subrubros";
		especieLabel = "Especie";
		filterLabel5 = "Subespecie";
		imageMode = "";
		dirtyFlag = false;
		handler = new Handler();
		companyName = AppDatabase.getInstance(this).getClienteConfig(this.companyCode);
		auxWa = "";
		codProdAlfa = "";
		allowEdit = false;
		csProdTexto = "";
		AppDatabase database = AppDatabase.getInstance(this);
		// When the configuration is shared, every appconfig row applies whatever its "empresa"
		// value; otherwise only rows whose "empresa" equals companyCode are used.
		boolean isCentralized = database.isConfigShared(companyCode);

		Cursor cursor;
		// Column 1 of each row holds a JSON object with "campo" (setting name), "empresa" and
		// "valor". Rows are read in cursor order, so when two matching rows name the same setting
		// the later one wins.
		cursor = database.getTableRows("appconfig");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				try {
					JSONObject jsonObject = new JSONObject(cursor.getString(1));
					// With a shared configuration the || short-circuits and "empresa" is never
					// read. Any JSONException, such as a missing key, skips the remaining checks
					// for that row only, because the catch is inside the loop.
					if (jsonObject.getString("campo").equals("UNIDADESPACK") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						defaultPriceList = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("VALIDARCANTIDAD") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						defaultDiscountType = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("MOSTRARSTOCK") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						defaultViewType = Integer.parseInt(jsonObject.getString("valor"));
					}
					if (jsonObject.getString("campo").equals("CAJAPRODUCTO") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						this.boxFlags = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("MODIMGPROD") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						imageMode = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("FILTRARESTERLLA") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						filtrarEstrella = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("FILTRARMASPED") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						filtrarMasPedidos = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("FILTRARSTOCK") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						filtrarStock = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("CSPROD") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						// Editing is allowed only when the value is exactly "1"; any other value,
						// including an empty one, leaves it off.
						allowEdit = jsonObject.getString("valor").equals("1");
					}
					if (jsonObject.getString("campo").equals("CSPRODTXT") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						csProdTexto = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("AUXWA") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						auxWa = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("CODPRODALFA") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						codProdAlfa = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("CAJAPETIQUETA") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						// The limit of -1 keeps empty trailing pieces, so the positions stay
						// fixed. For "0-0-0-Marca-Linea-0-0-Tipo-Clase", position 3 gives "Marca",
						// 4 gives "Linea", 7 gives "Tipo" and 8 gives "Clase".
						String[] split = jsonObject.getString("valor").split("-", -1);
						cajaPetiqueta = split;
						try {
							// Positions 3 and 4 override the defaults only when non-empty, but
							// positions 7 and 8 are copied as they are, so an empty piece there
							// hides the matching filter button below. With fewer than nine pieces
							// the index error is caught: "a-b-c-X" sets filterLabel1 to "X", then
							// fails at position 4 and keeps the other defaults.
							if (!split[3].equals("")) {
								filterLabel1 = cajaPetiqueta[3];
							}
							if (!cajaPetiqueta[4].equals("")) {
								filterLabel2 = cajaPetiqueta[4];
							}

							especieLabel = cajaPetiqueta[7];
							filterLabel5 = cajaPetiqueta[8];
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (jsonObject.getString("campo").equals("CLINUEVOBONI2") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						categoryLabel = jsonObject.getString("valor");
					}
					if (jsonObject.getString("campo").equals("ORDPRODDEF") && (isCentralized || jsonObject.getString("empresa").equals(this.companyCode))) {
						// Two steps turn the setting into a filter code: "1" gives "6", "2" gives
						// "1" and "3" gives "3". Any other value matches no case, leaves
						// defaultFilter as it was, and clientNote copies that unchanged value.
						String orderValue = jsonObject.getString("valor");
						int switchValue = -1;
						switch (orderValue) {
							case "1": {
								switchValue = 0;break;
							}
							case "2": {
								switchValue = 1;break;
							}
							case "3": {
								switchValue = 2;break;
							}
						}
						switch (switchValue) {
							case 0: {
								defaultFilter = "6";break;
							}
							case 1: {
								defaultFilter = "1";break;
							}
							case 2:
								defaultFilter = "3";
						}
						clientNote = defaultFilter;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}


			} while (cursor.moveToNext());
		}
		// The cursor is closed only after the loop, so every row is read before the database
		// resource is released.
		if (cursor != null) {
			cursor.close();
		}
		// A new client loses its second bonus when CLINUEVOBONI2 is "1". This runs after the loop
		// because categoryLabel is only known once every row is read.
		if (cliente.getIdentificador().equals("") && "1".equals(categoryLabel)) {
			cliente.clearBoni2();
		}

		// For example, with the setting disabled and company code 3 the fragment is " AND
		// empresa=3", which limits queries that append it to that company.
		discountConditionStatic = database.isConfigEnabled(
				"DESPREAUTCOMPARTIR", this.companyCode)
				? ""
				: " AND empresa=" + this.companyCode;
		this.fabHelp = findViewById(R.id.fab);

		com.google.android.material.floatingactionbutton.FloatingActionButton floatingActionButton2 = findViewById(R.id.fab2);
		floatingActionButton2.setVisibility(View.GONE);
		// filterMenu and fabMenu2 are the one filters menu under two names.
		filterMenu = fabMenu2 = findViewById(R.id.action_menu);
		emptyText = findViewById(R.id.estado);

		fabSortAlphabetic = findViewById(R.id.sort_alphabetic);
		fabSortNumeric = findViewById(R.id.sort_numeric);
		fabAdd = findViewById(R.id.filter);
		fabCategory2 = findViewById(R.id.filter2);
		fabStock = findViewById(R.id.filter_stock);
		fabFilterExtra = findViewById(R.id.filter4);
		discountButton = findViewById(R.id.filter3);
		barcodeButton = findViewById(R.id.filter6);
		fabCart = findViewById(R.id.filter5);
		fabCategory5 = findViewById(R.id.filter7);
		fabDiscount = findViewById(R.id.filter_disccount);
		fabPreDiscount = findViewById(R.id.filter_disccountpre);
		// The barcode button is always hidden, though it still gets this activity as its click
		// listener further down.
		barcodeButton.setVisibility(View.GONE);
		fabDelete = findViewById(R.id.filter8);
		// sortMenu and fabMenu3 are the one sort menu under two names.
		sortMenu = fabMenu3 = findViewById(R.id.action_menu_orden);
		// updateFabColors colours the order buttons under a second set of names
		fabSelectOrder = fabFour = findViewById(R.id.select_order);
		// The order-selection button is always visible and handled by onClick, unlike the filter
		// buttons, which depend on settings.
		fabSelectOrder.setVisibility(View.VISIBLE);
		fabSelectOrder.setOnClickListener(this);
		fabSortNameDesc = fabEight = findViewById(R.id.ordenar_nombre_desc);
		fabAddProduct = findViewById(R.id.ordenar_nombre_asc);
		fabSortAmount = fabOptionFive = findViewById(R.id.ordenar_importe);
		addButton = findViewById(R.id.ordenar_codigo_desc);
		fabSortCodeAsc = fabOptionOne = findViewById(R.id.ordenar_codigo_asc);
		fabCheckout = findViewById(R.id.ordenar_por_defecto);
		// The default-order button starts in the primary colour.
		fabCheckout.setColorNormalResId(R.color.colorPrimary);
		fabSortNameDesc.setOnClickListener(this);
		fabAddProduct.setOnClickListener(this);
		fabSortAmount.setOnClickListener(this);
		addButton.setOnClickListener(this);
		fabSortCodeAsc.setOnClickListener(this);
		fabCheckout.setOnClickListener(this);
		// Each category filter button is shown only when its label is non-empty. Its tag starts at
		// 0 and its caption becomes "Filtrar por " plus the label, so a label emptied through
		// CAJAPETIQUETA leaves that button hidden and without a listener.
		if (!filterLabel1.equals("")) {
			fabAdd.setVisibility(View.VISIBLE);
			fabAdd.setOnClickListener(this);
			fabAdd.setTag(Integer.valueOf(0));
			FloatingActionButton floatingActionButton = fabAdd;
			StringBuilder sb = new StringBuilder();
			sb.append("Filtrar por ");
			UiHelper.setFilterLabel(sb, filterLabel1, floatingActionButton);
		}
		if (!filterLabel2.equals("")) {
			fabCategory2.setVisibility(View.VISIBLE);
			fabCategory2.setOnClickListener(this);
			fabCategory2.setTag(Integer.valueOf(0));
			FloatingActionButton floatingActionButton3 = fabCategory2;
			StringBuilder sb2 = new StringBuilder();
			sb2.append("Filtrar por ");
			UiHelper.setFilterLabel(sb2, filterLabel2, floatingActionButton3);
		}
		if (!especieLabel.equals("")) {
			discountButton.setVisibility(View.VISIBLE);
			discountButton.setOnClickListener(this);
			discountButton.setTag(Integer.valueOf(0));
			FloatingActionButton floatingActionButton4 = discountButton;
			StringBuilder sb3 = new StringBuilder();
			sb3.append("Filtrar por ");
			UiHelper.setFilterLabel(sb3, especieLabel, floatingActionButton4);
		}
		if (!filterLabel5.equals("")) {
			fabCart.setVisibility(View.VISIBLE);
			fabCart.setOnClickListener(this);
			fabCart.setTag(Integer.valueOf(0));
			FloatingActionButton floatingActionButton5 = fabCart;
			StringBuilder sb4 = new StringBuilder();
			sb4.append("Filtrar por ");
			UiHelper.setFilterLabel(sb4, filterLabel5, floatingActionButton5);
		}
		// Any discount permission value other than "0" shows the discount filter.
		if (!user.getPermisos().p_pedidos_descuento.equals("0")) {
			fabDiscount.setVisibility(View.VISIBLE);
			fabDiscount.setOnClickListener(this);
		}
		if (user.getPermisos().hasPreAuthDiscount()) {
			fabPreDiscount.setVisibility(View.VISIBLE);
			fabPreDiscount.setOnClickListener(this);
		}
		// Tapping the empty-state text shows a popup that summarises the active filters, one group
		// per known code. Nothing happens when no filter code is active.
		emptyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (activeFilterCodes.size() > 0) {
					ArrayList arrayList = new ArrayList<>();
					for (String str : activeFilterCodes) {
						// The first switch turns each code string into a small index: "1"→0,
						// "2"→1, "3"→2, "4"→3, "5"→4, "8"→5, "9"→6 and "10"→7. Any other code
						// keeps 65535, matches no case in the second switch, and adds nothing to
						// the popup.
						char c = 65535;
						switch (str.hashCode()) {
							case 49:
								if (str.equals("1")) {
									c = 0;
									break;
								}
								break;
							case 50:
								if (str.equals("2")) {
									c = 1;
									break;
								}
								break;
							case 51:
								if (str.equals("3")) {
									c = 2;
									break;
								}
								break;
							case 52:
								if (str.equals("4")) {
									c = 3;
									break;
								}
								break;
							case 53:
								if (str.equals("5")) {
									c = 4;
									break;
								}
								break;
							case 56:
								if (str.equals("8")) {
									c = 5;
									break;
								}
								break;
							case 57:
								if (str.equals("9")) {
									c = 6;
									break;
								}
								break;
							case 1567:
								if (str.equals("10")) {
									c = 7;
									break;
								}
								break;
						}
						switch (c) {
							case 0:
								ArrayList searchValues = new ArrayList<>();
								AdapterUtils.addGroupWithValue(searchValues, lastQueryText, "B\u00fasqueda", searchValues, arrayList);
								break;
							case 1:
								FilterGroupHelper.addGroup("Stock", UiUtils.singletonList(conStock ? "Con Stock" : "Sin Stock"), arrayList);
								break;
							case 2:
								// Code "3" covers all five category filters at once, adding a
								// group only for each list that has entries, so unused levels do
								// not appear as empty groups.
								if (categoryList1.size() > 0) {
									arrayList.add(new FilterGroup(filterLabel1, categoryList1));
								}
								if (categoryList2.size() > 0) {
									arrayList.add(new FilterGroup(filterLabel2, categoryList2));
								}
								if (categoryList3.size() > 0) {
									arrayList.add(new FilterGroup(especieLabel, categoryList3));
								}
								if (categoryList4.size() > 0) {
									arrayList.add(new FilterGroup(filterLabel5, categoryList4));
								}
								if (categoryList5.size() > 0) {
									arrayList.add(new FilterGroup("Proveedores", categoryList5));
								}
								break;
							case 3:
								FilterGroupHelper.addGroup("Productos Estrella", UiUtils.singletonList("Estrella"), arrayList);
								break;
							case 4:
								FilterGroupHelper.addGroup("Productos M\u00e1s Pedidos", UiUtils.singletonList("M\u00e1s pedidos"), arrayList);
								break;
							case 5:
								FilterGroupHelper.addGroup("Descuentos", UiUtils.singletonList(conDescuento ? "Con Descuento" : "Sin Descuento"), arrayList);
								break;
							case 6:
								FilterGroupHelper.addGroup("Dtos. Pre Autorizados", UiUtils.singletonList(conDtoPreAut ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado"), arrayList);
								break;
							case 7:
								FilterGroupHelper.addGroup("Productos m\u00e1s comprados", UiUtils.singletonList("Productos m\u00e1s comprados"), arrayList);
								break;
						}
					}
					HelperApp.buildFilterPopup(Wizard_presupuesto_2_pro.this, emptyText, arrayList).show();
				}
			}
		});
		// The supplier filter has a fixed caption instead of one from the settings.
		if (user.getPermisos().canFilterByProveedor()) {
			fabCategory5.setVisibility(View.VISIBLE);
			fabCategory5.setOnClickListener(this);
			fabCategory5.setTag(Integer.valueOf(0));
			fabCategory5.setLabelText("Filtrar por proveedor");
		}
		// The help dialog cannot be cancelled by tapping outside it and closes only through its
		// "Entendido" button. Its text includes the configured names of the first two filter
		// levels, so it matches the button captions.
		fabHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
				builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_presupuesto_2_pro.this, "Informaci\u00f3n", false, false));
				builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
				StringBuilder sb = new StringBuilder();
				sb.append("Gu\u00eda de uso:\n\n");
				sb.append("\n");
				sb.append("- Para acceder a la opci\u00f3n de b\u00fasqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\nLos criterios de b\u00fasqueda pueden ser: por c\u00f3digo o nombre.");
				sb.append("\n\n- Para a\u00f1adir una unidad al producto, tocar sobre el mismo");
				sb.append("\n\n- Para a\u00f1adir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedar\u00e1 a\u00f1adido al presupuesto autom\u00e1ticamente.\nSi el producto ya esta a\u00f1adio al presupuesto se podr\u00e1 elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podr\u00e1 modificar el precio.");
				sb.append("\n\n- Para a\u00f1adir el producto al presupuesto, deslizar hac\u00eda la derecha.");
				sb.append("\n\n- Para descartar un producto, deslizar hacia la izquierda.");
				sb.append("\n\n- Para ordenar los items alfab\u00e9ticamente y por c\u00f3digo, utilizar el bot\u00f3n de men\u00fa ubicado en la parte inferior izquierda.");
				sb.append("\n\n- Para filtrar los items por stock utilizar el bot\u00f3n de men\u00fa ubicado en la parte inferior izquierda.");
				sb.append("\n\n- Para filtrar los items por ");
				sb.append(filterLabel1);
				sb.append(" y ");
				sb.append(filterLabel2);
				sb.append(" utilizar el bot\u00f3n de men\u00fa ubicado en la parte inferior izquierda.");
				sb.append("\n\n- Para visualiar todos los productos agregados al presupuesto, presione sobre la cantidad de items que figura en la parte superior derecha. Tambi\u00e9n se mostr\u00e1n los productos a los cuales se les cambi\u00f3 la cantidad.\nPresione nuevamente para visualizar la lista original.");
				sb.append("\n\n- Si posee los permisos adecuados, podr\u00e1 modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.");
				builder.setMessage(sb.toString());
				builder.setCancelable(false);
				builder.setPositiveButton("Entendido", new EmptyDialogClickListenerB());
				final AlertDialog create = builder.create();
				create.show();
				TextView findViewById = create.findViewById(16908299);
				Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
				findViewById.setTypeface(Typeface.DEFAULT);
			}
		});
		fabFilterExtra.setOnClickListener(this);
		barcodeButton.setOnClickListener(this);
		// Stock, star and most-ordered filters appear only when their setting is exactly "1". If
		// the setting row is absent the field is null, and "1".equals(null) is false, so the
		// button stays hidden.
		if (!"1".equals(filtrarStock)) {
			fabStock.setVisibility(View.GONE);
		} else {
			fabStock.setOnClickListener(this);
		}
		if (!"1".equals(filtrarEstrella)) {
			fabSortAlphabetic.setVisibility(View.GONE);
		} else {
			// The star and most-ordered filters reuse the sort buttons' views, with new captions
			// and icons set here.
			fabSortAlphabetic.setLabelText("Productos Estrella");
			fabSortAlphabetic.setImageResource(R.mipmap.star_off);
			fabSortAlphabetic.setOnClickListener(this);
		}
		if (!"1".equals(filtrarMasPedidos)) {
			fabSortNumeric.setVisibility(View.GONE);
		} else {
			fabSortNumeric.setLabelText("Productos Mas Pedidos");
			fabSortNumeric.setImageResource(R.mipmap.ic_action_filter);
			fabSortNumeric.setOnClickListener(this);
		}
		if (user.getPermisos().canFilterMostBought()) {
			fabDelete.setVisibility(View.VISIBLE);
			fabDelete.setOnClickListener(this);
			fabDelete.setLabelText("Productos m\u00e1s comprados");
		}
		filterMenu.setOnMenuToggleListener(new MultiCallbackListener(5, this));
		// The sort menu is shown while open and hidden again when closed. Closing also makes the
		// toolbar menu items visible again and clears ignoreMenuToggle.
		sortMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {

			@Override
			public final void onMenuToggle(boolean opened) {
				if (opened) {
					sortMenu.setVisibility(View.VISIBLE);
				} else {
					setMenuItemsVisible(true);
					sortMenu.setVisibility(View.GONE);
				}
				ignoreMenuToggle = false;
			}
		});
		clearFilterText = findViewById(R.id.quitarfiltros);
		clearFilterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				onSaveOrExit();
			}
		});
		footerText = findViewById(R.id.quitaultimo);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				applyFilterSelection();
			}
		});

		// The especie button is also shown when only the subespecie label is set.
		if (!especieLabel.equals("") || !filterLabel5.equals("")) {
			discountButton.setVisibility(View.VISIBLE);
		}
		// The product lists and filter flags start empty or off for every setup, so the load that
		// follows fills them from scratch.
		this.allProducts = new ArrayList<>();
		this.cartItems = new ArrayList<>();
		this.filteredProducts = new ArrayList<>();
		this.itemBuffer = new ArrayList<>();
		filterActive = false;
		especieFiltered = false;
		this.especieLoaded = false;
		filterCategory5Active = false;
		fastScrollRecyclerView = findViewById(R.id.reciclador);
		// The list is told its size does not depend on adapter content, so item changes skip a
		// full relayout.
		fastScrollRecyclerView.setHasFixedSize(true);
		fastScrollRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), fastScrollRecyclerView, new RecyclerTouchListener.Callback() {
		}));
		// The loading dialog cannot be cancelled, so the user cannot leave it while data is
		// loading.
		catalogStore = new ProgressWaitDialog(this, getString(R.string.cargando_informacion), false);
		catalogStore.setCancelable(false);
		// Both values are read before prepareBudget, so they are ready for anything it or the
		// product load uses.
		campaignCode = AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", user.getPermisos().codigoempresa);
		clientHasDiscountRule = AppDatabase.getInstance(this).hasDiscountRule(cliente.getCodigo());
		prepareBudget();
		// When the intent carries "filtroporcatalogo" set to true, the budget load does not start
		// here.
		if (!launchIntent.getBooleanExtra("filtroporcatalogo", false)) {
			startBudgetLoad();
		}

		// The promotions flag is cleared once shared values or products already exist.
		if (fromPromotions && (CommonUtils.sizeOfSharedValue() != 0 || products.size() != 0)) {
			fromPromotions = false;
		}
		if (isSelectionCall) {
			startHybridSync();
		}
	}

	/**
	 * Sends every touch that lands on a list row to a gesture detector, but always lets the
	 * RecyclerView handle the event itself.
	 */
	public static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

		public final Context context;

		public final Callback listener;

		public final GestureDetector gestureDetector;

		public RecyclerTouchListener(Context context, final FastScrollRecyclerView recyclerView, final Callback callback) {
			this.context = context;
			this.listener = callback;
			// The gesture detector is created with RecyclerGestureListener, which gets this
			// listener, the list and the callback.
			this.gestureDetector = new GestureDetector(context, new RecyclerGestureListener(this, recyclerView, callback));
		}

		@Override
		public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
			GestureDetector gestureDetector = this.gestureDetector;
			View findChildViewUnder = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
			if (((findChildViewUnder != null && this.listener != null) && gestureDetector.onTouchEvent(motionEvent))) {
				((RecyclerView) findChildViewUnder.getParent()).getChildAdapterPosition(findChildViewUnder);
			}
			return false;
		}

		@Override
		public final void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
		}

		@Override
		public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}

		/**
		 * Has no methods; it marks the object passed to the gesture listener, and setupScreen
		 * supplies an empty anonymous instance.
		 */
		public interface Callback {
		}
	}


}
