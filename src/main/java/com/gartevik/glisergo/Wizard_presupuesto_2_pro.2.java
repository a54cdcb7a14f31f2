/*
 * Drives a product-picking screen: a searchable, filterable product list with a floating menu,
 * order lines kept in `products` and a full catalogue in `allProducts2`. Imported lines are
 * repriced from the local database and merged by identifier into both lists. Pending products go
 * into the cart held in `CommonUtils.sharedValue`. When `busyFlagTwo` is set, `updateItems` sums
 * quantities per discount key and writes the resulting discount back onto every matching line.
 * Most methods read shared fields such as `cliente`, `companyCode`, `clientNote` and
 * `activeFilterCodes`, so those must be non-null before the methods run.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import app.async.TourRunner;
import config.CommonUtils;
import dialogs.AppDialogs;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {
	public static int lastClickedPosition = -1;
	/**
	 * Static, so it is shared by every instance; `updateItems` passes it as the condition argument
	 * to both discount lookups.
	 */
	public static String discountConditionStatic;

	public String companyName;
	public UsuarioModel user;
	public ClienteModel cliente, client;
	/**
	 * Current order lines; `applyImportedProducts` replaces an entry in place when its identifier
	 * matches and appends it otherwise.
	 */
	public ArrayList<ProductModel> products = new ArrayList<>();
	public List<ProductModel> allProducts2;
	/**
	 * Products that `applyImportedProducts` reprices and appends to the shared cart list, not to
	 * `products`.
	 */
	public ArrayList<ProductModel> pendingProducts;
	public ArrayList<ProductMinModel> minProducts;
	public Toolbar toolbar;
	public String itemCountSuffix;
	public FastScrollRecyclerView productList;
	public ProductAdapter productAdapter;
	public FloatingActionButton addButton;
	public FloatingActionButton barcodeButton;
	public FloatingActionButton fabDelete;
	public FloatingActionMenu fabMenu2;
	public FloatingActionButton fabCheckout;
	public FloatingActionButton fabFour;
	public FloatingActionButton fabCart;
	public FloatingActionButton fabSortNumeric;
	public MenuItem accountMenuItem;
	public TextView footerText;
	public TextView emptyText;
	public TextView clearFilterText;
	public int rowCount;
	public int columnCount;
	public boolean firstLoad;
	public MenuItem menuRefresh;
	public MenuItem actionVisual;
	public boolean isAcopio;
	public int lineCount;
	public boolean loadingFlag;
	public AlertDialog activeDialog;
	/**
	 * After `applyImportedProducts` this holds only the imported products that were found in the
	 * database.
	 */
	public ArrayList<ProductModel> importedProducts;
	/**
	 * Counts distinct identifiers recorded in `confirmedNames`; only `addProductCode` changes it.
	 */
	public int productCount = 0;
	public ArrayList<String> confirmedNames = new ArrayList<>();
	public boolean discountMode;
	public boolean discountEnabled = false;
	public Menu optionsMenu;
	public int preAuthFilterCount = 0;
	/**
	 * Read by `goBackOrFinish`: true saves and finishes the screen, false only leaves list mode;
	 * `applyImportedProducts` sets it to true.
	 */
	public boolean needsRefresh = true;
	public int pageIndex2 = 0;
	public String campaignCode;
	/**
	 * When true, `updateItems` recalculates discounts by key; when false it only refreshes the
	 * adapter.
	 */
	public boolean busyFlagTwo;

	/**
	 * An empty list, together with `clientNote` equal to `defaultFilter`, means no filter is
	 * active in `refreshItemCount`.
	 */
	public ArrayList<String> activeFilterCodes;
	public List<String> categoryNames, familyNames, brandNames;
	public List<String> baseListA, baseListB, baseListC;
	public LinkedHashMap<String, ArrayList<String>> categoryMap, brandMap, especieIndex;

	public List<String> filterList2, descriptionList;
	public String filterKey = "";
	public String companyCode;
	public HashMap<String, ProductoMasComprado> mostBoughtMap;
	public String keySeven;

	public String lastQueryText = "";
	/**
	 * Keeps the footer hidden on the first `refreshItemCount` call; that call then clears the
	 * flag.
	 */
	public boolean firstLoad2 = true;
	/**
	 * Passed unchanged to `ProductModel.parseCursor` and `calculatePrices` whenever an imported or
	 * pending product is repriced.
	 */
	public double baseRate = 0.0, bonificacion2 = 0.0, bonificacion3 = 0.0;
	public List<Object> extraItems;
	public String filterSenalSfi;
	public String pedidoSfi;
	public ArrayList cartItems;
	public String clientNote;
	public String defaultFilter;
	public boolean dataLoaded;

	@Override
	public final boolean onQueryTextChange(String s) {
		filterKey = s;
		loadingFlag = true;
		runSearch();
		return true;
	}

	/**
	 * Shows or hides the toolbar items together; any exception, such as `optionsMenu` not yet
	 * created or an item missing, is only logged.
	 */
	public final void setMenuItemsVisible(boolean visible) {
		try {
			optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
			optionsMenu.findItem(R.id.item_count).setVisible(visible);
			optionsMenu.findItem(R.id.action_search).setVisible(visible);
			optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
			optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
			optionsMenu.findItem(R.id.action_sinc_img).setVisible(visible);
			optionsMenu.findItem(R.id.action_visual).setVisible(visible);
			optionsMenu.findItem(R.id.action_barcode).setVisible(visible);
			optionsMenu.findItem(R.id.action_volcado).setVisible(visible);
			optionsMenu.findItem(R.id.action_agregados).setVisible(visible);
			optionsMenu.findItem(R.id.action_home).setVisible(visible);
			optionsMenu.findItem(R.id.action_carga_rapida).setVisible(visible);
			// The promotion item is changed only when the intent carries the promotion extra;
			// otherwise it keeps its state.
			if (getIntent().getBooleanExtra("haspromocion", false)) {
				optionsMenu.findItem(R.id.action_promocion).setVisible(visible);
			}

			// For this company the account items stay hidden whatever `visible` is; otherwise the
			// current-account item needs both `visible` and the user's permission.
			if (companyName.equals("razzini")) {
				accountMenuItem.setVisible(false);
				optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
			} else {
				optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(user.getPermisos().hasCuentaCorriente() && visible);
			}

			if (visible) {
				toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
			} else {
				toolbar.setNavigationIcon(null);
			}

			// The campaign item is hidden whatever `visible` is when there is no campaign code and
			// the client's `getDestacado()` is not 1.
			if (campaignCode.equals("") && cliente.getDestacado() != 1) {
				optionsMenu.findItem(R.id.action_campana).setVisible(false);
			} else {
				optionsMenu.findItem(R.id.action_campana).setVisible(visible);
			}
		} catch (Exception e) {
			Log.e("wizard2", "no se pudo ocultar los iconos");
		}
	}

	/**
	 * Counts an identifier only the first time it is seen, so adding A, A and then B leaves
	 * `productCount` at 2; the badge is refreshed on every call.
	 */
	public final void addProductCode(ProductModel prod) {
		if (!confirmedNames.contains(prod.getIdentificador())) {
			productCount++;
			confirmedNames.add(prod.getIdentificador());
		}
		updateBadgeCount();
	}

	/**
	 * Reemplaza el item en la lista si ya existe (o lo agrega si es nuevo) y, si corresponde,
	 * recalcula el descuento acumulando las cantidades por clave de descuento.
	 */
	public final void updateItems(List<ProductModel> items, ProductModel item, boolean isnew) {

		// Maps each discount key to the summed quantity of every line that shares it.
		HashMap<String, Double> percMap = new HashMap<>() ;
		double discountp = 0.0;
		AppDatabase appDatabase = AppDatabase.getInstance(this);
		boolean code_in=false;

		String codigo = item.getIdentificador();
		// A line is replaced in place when its identifier equals the new item's, or when the new
		// item is new, the line's identifier has "_" and the `matchesPart` check passes; the
		// position is kept by removing and inserting at `i`.
		for (int i = 0; i < items.size(); i++) {
			// Reset on each pass so a key with no earlier sum starts from 0.
			discountp = 0.0;
			boolean pcode = items.get(i).getIdentificador().contains("_");

			if (items.get(i).getIdentificador().equals(codigo) || (item.isnew && pcode && CodeUtils.matchesPart(codigo, "_", 0, items.get(i).getIdentificador()))) {
				items.remove(items.get(i));
				items.add(i, item);

				code_in=true;
			}

			// This runs after any replacement, so the new item's quantity is counted at index `i`;
			// lines with quantities "2" and "3" under one key give 5.0. A quantity that fails to
			// parse is logged and left out of the sum.
			if (busyFlagTwo) {
				String dprkey = appDatabase.findDpaPrice(items.get(i), discountConditionStatic, cliente);

				try {
					if (percMap.get(dprkey) != null) {
						discountp = percMap.get(dprkey);
					}

					percMap.put(dprkey, (discountp) + Double.parseDouble(items.get(i).getNumber()));
				} catch (Exception e) {
					Log.e("wizard2_pro_p1", "updateitems error 1");
					e.printStackTrace();
				}
			}
		}

		// An unmatched item is appended only when `isnew` is true; otherwise it is dropped.
		if (!code_in && isnew) {
			items.add(item);

			if (busyFlagTwo) {
				String dprkey = appDatabase.findDpaPrice(item, discountConditionStatic, cliente);

				try {
					percMap.put(dprkey, ((percMap.get(dprkey) != null ? percMap.get(dprkey) : 0.0)) + Double.parseDouble(item.getNumber()));
				} catch (Exception e) {
					Log.e("wizard2_pro_p1", "updateitems error 2");
					e.printStackTrace();
				}
			}
		}

		String[] porcentajeDescuento;
		// For each key, the discount is looked up with the summed quantity; for key K at 5.0 that
		// is `getDescuentoDespreaut(K, condition, 5.0)`. Element 0 of the result is then set on
		// every line whose key matches, and each line is pushed to the adapter.
		if (busyFlagTwo) {
			Iterator<Map.Entry<String, Double>> iterator = percMap.entrySet().iterator();
			HashMap<String, Double> percmapTmp = new HashMap<>(percMap);
			while (iterator.hasNext()) {
				Map.Entry<String, Double> parPorcentajeTmp = iterator.next();
				String dprkey = parPorcentajeTmp.getKey();
				double number = parPorcentajeTmp.getValue();

				porcentajeDescuento = appDatabase.getDescuentoDespreaut(dprkey, discountConditionStatic, number);

				for (int i = 0; i < items.size(); i++) {
					try {
						if (dprkey.equals(appDatabase.findDpaPrice(items.get(i), discountConditionStatic, cliente))) {
							ProductModel tmpprod;
							tmpprod = items.get(i);

							tmpprod.setDesprea(porcentajeDescuento[0]);

							items.remove(items.get(i));
							items.add(i, tmpprod);

							productAdapter.replaceProduct(tmpprod);
						}
					} catch (Exception e) {
						Log.e("wizard2_pro_p1", "updateitems error 3");
						e.printStackTrace();
					}
				}
				// Entries are removed through the iterator, so the map can be emptied while it is
				// being walked without a ConcurrentModificationException.
				iterator.remove();
			}
		} else {

			productAdapter.notifyDataSetChanged();

		}

		productAdapter.notifyDataSetChanged();
	}

	/**
	 * Muestra el diálogo para validar el password y poder seguir operando.
	 */
	public final void showPasswordDialog(String ruta, String id_usr, String psw, String cliente, String pwd, String permisos, int auditable, String arr_input, String[] fecha) {

		View customTitle = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogLayout = inflater.inflate(R.layout.dialog_validpassword, null);
		TextView passwordField = (TextView) dialogLayout.findViewById(R.id.password);
		TextInputLayout passwordResponse = (TextInputLayout) dialogLayout.findViewById(R.id.etPasswordLayout);

		// The title's sync icon runs the password sync against the layout shown in this dialog.
		customTitle.findViewById(R.id.ic_sinc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HelperApp.syncPassword(Wizard_presupuesto_2_pro.this, dialogLayout, user.getIdUsuario(), companyCode);
			}
		});

		customTitle.findViewById(R.id.ic_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppDialogs.showPasswordInfo(Wizard_presupuesto_2_pro.this);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);

		//Agrego un FrameLayout que contiene la vista al dialog
		FrameLayout container = new FrameLayout(Wizard_presupuesto_2_pro.this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(50, 50, 50, 10);  //(int left, int top, int right, int bottom)
		dialogLayout.setLayoutParams(params);
		container.addView(dialogLayout);

		final TextView arr_in = (TextView) dialogLayout.findViewById(R.id.txtinvisible);
		arr_in.setText(arr_input);
		TextView fechaPsw = (TextView) dialogLayout.findViewById(R.id.txtfecha);
		fechaPsw.setText(String.format(getString(R.string.txtfechapassword), fecha[0], fecha[1]));

		builder.setView(container).setCustomTitle(customTitle);
		// The positive button gets a no-op listener; checking the input is left to
		// `PasswordDialogShowListener`, attached below, which receives the dialog, the field and
		// the credentials.
		builder.setPositiveButton("ACEPTAR", new NoOpDialogClickListener())
				.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
					// Cancelling dismisses the dialog, resets the soft-input mode and, in discount
					// mode, reopens the barcode scanner.
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						configureSoftInput();

						if (discountMode) {
							openBarcodeScanner();
						}
					}
				});
		AlertDialog alertDialog = builder.create();

		alertDialog.setOnShowListener(new PasswordDialogShowListener(this, alertDialog, dialogLayout, passwordField, ruta, id_usr, psw, cliente, pwd, permisos, auditable, passwordResponse));

		// The keyboard is forced visible as soon as the dialog window shows, so the password can
		// be typed at once.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// Back and outside touches can't close the dialog; only its buttons can.
		alertDialog.setCancelable(false);
		alertDialog.show();

	}

	public final void refreshItemCount(int cnt) {
		// Writes "1 Producto" or "N Productos" plus `itemCountSuffix` into `emptyText`; the
		// singular form is used only when `cnt` is 1.
		AdapterUtils.appendToView(AdapterUtils.newBuilderWithInt(cnt).append(cnt == 1 ? " Producto" : " Productos"), itemCountSuffix, emptyText);

		// No filter is active: the accent colour is used, the clear-filter text is hidden and the
		// plain filter icon is shown.
		if (activeFilterCodes.size() <= 0 && clientNote.equals(defaultFilter)) {
			fabMenu2.setMenuButtonColorNormalResId(R.color.colorAccent);
			clearFilterText.setVisibility(View.GONE);

			if(menuRefresh != null) {
				menuRefresh.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
			}
		} else {
			fabMenu2.setMenuButtonColorNormalResId(R.color.colorPrimary);

			// A `clientNote` other than `defaultFilter` also marks `fabFour`, even when no filter
			// codes are set.
			if(!clientNote.equals(defaultFilter)) {
				fabFour.setColorNormalResId(R.color.colorPrimary);
			}

			// The clear-filter text appears only when there are filter codes and the data has
			// loaded.
			if (activeFilterCodes.size() > 0 && dataLoaded) {
				clearFilterText.setVisibility(View.VISIBLE);
			} else {
				clearFilterText.setVisibility(View.GONE);
			}

			if(menuRefresh != null) {
				menuRefresh.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
			}
		}

		// The footer is hidden on the first call, whenever the clear-filter text is hidden, or for
		// that company. Otherwise it is shown only once `dataLoaded` is true; before that it keeps
		// its current visibility.
		if(firstLoad2 || clearFilterText.getVisibility() == View.GONE || companyName.equals("razzini")) {
			footerText.setVisibility(View.GONE);
		} else {
			if(dataLoaded){
				footerText.setVisibility(View.VISIBLE);
			}
		}

		firstLoad2 = false;

		HelperApp.styleStatusText(this, emptyText);
	}

	/**
	 * `getRubroFilters` returns two name lists and a map. `categoryNames` and `baseListA` point at
	 * the same list object, as do `familyNames` and `baseListC`, so a change through one name
	 * shows through the other.
	 */
	public final void loadFilterData() {
		ArrayList filtersData = AppDatabase.getInstance(this).getRubroFilters(cliente, 2, 3, companyCode);

		categoryNames = (List<String>) filtersData.get(0);
		baseListA = (List<String>) filtersData.get(0);

		familyNames = (List<String>) filtersData.get(1);

		baseListC = (List<String>) filtersData.get(1);

		especieIndex = (LinkedHashMap<String, ArrayList<String>>) filtersData.get(2);
	}

	public final void applyImportedProducts(){

		// A snapshot taken before the loop; products appended during the loop go to the end, so
		// index `k` in the snapshot still names the same slot in `products`.
		ArrayList<ProductModel> exist_products = new ArrayList<>(products);
		int coincide=0;
		ProductModel aux;

		AppDatabase appDatabase = AppDatabase.getInstance(this);

		int existCounter = 0, noExistCounter = 0, updatedCounter=0;

		ArrayList<ProductModel> aux_importedProds = new ArrayList<>();

		for (int i=0; i < importedProducts.size(); i++) {

			String new_prod = importedProducts.get(i).getIdentificador();
			// Lookup is by base identifier, but matching against existing lines below uses the
			// full identifier.
			Cursor cursor = appDatabase.getProductForClient(cliente, importedProducts.get(i).getIdentificadorBase(), false, companyCode);

			if (cursor != null && cursor.moveToFirst()) {

				List<ProductModel> returnProducts = (List<ProductModel>) ProductModel.parseCursor(cursor, this, cliente.getListapre(), baseRate, bonificacion2, bonificacion3, cliente, companyCode).get(0);

				aux = returnProducts.get(0);

				importedProducts.get(i).calculatePrices(this,
						aux,
						cliente.getMoneda(),
						baseRate,
						bonificacion2,
						bonificacion3);

				// Each imported product found in the database is repriced from its row, and
				// `setEnable` is called with "N".
				importedProducts.get(i).setEnable("N");

				// With no existing lines there is nothing to match against, so the product is
				// appended directly.
				if (exist_products.size() != 0) {
					for (int k = 0; k < exist_products.size(); k++) {

						coincide = 0;

						if (new_prod.equals(exist_products.get(k).getIdentificador())) {
							products.remove(products.get(k));
							products.add(k, importedProducts.get(i));

							addProductCode(importedProducts.get(i));
							coincide = 1;
							updatedCounter++;
							break;
						}

					}

					if (coincide == 0) {
						products.add(importedProducts.get(i));

						addProductCode(importedProducts.get(i));
						existCounter++;
					}

				} else {
					products.add(importedProducts.get(i));

					addProductCode(importedProducts.get(i));
					existCounter++;
				}

				coincide = 0;
				// The full catalogue list is kept in step: the imported product replaces the entry
				// with the same identifier, or is appended.
				for (int k = 0; k < allProducts2.size(); k++) {
					if (importedProducts.get(i).getIdentificador().equals(allProducts2.get(k).getIdentificador())) {
						allProducts2.remove(k);
						allProducts2.add(k, importedProducts.get(i));
						coincide = 1;

						break;
					}
				}

				if(coincide == 0) {
					allProducts2.add(importedProducts.get(i));
				}

				aux_importedProds.add(importedProducts.get(i));

			}
			else {

				noExistCounter++;

			}

			// The cursor is closed whether or not a row was found.
			if (cursor != null) {
				cursor.close();
			}
		}

		importedProducts.clear();
		importedProducts.addAll(aux_importedProds);

		ArrayList<ProductModel> cartTotalItems = new ArrayList<>();

		// The cart starts from the shared value when that value has items, else from a new list;
		// pending products found in the database are added to it and counted as added.
		if (CommonUtils.sizeOfSharedValue() != 0) {
			cartTotalItems = (ArrayList<ProductModel>) CommonUtils.sharedValue;
		}

		for(ProductModel pro : pendingProducts) {

			Cursor cursor = appDatabase.getProductForClient(cliente, pro.getIdentificador(), false, companyCode);

			if (cursor != null && cursor.moveToFirst()) {

				List<ProductModel> returnProducts = (List<ProductModel>) ProductModel.parseCursor(cursor, this, cliente.getListapre(), baseRate, bonificacion2, bonificacion3, cliente, companyCode).get(0);

				aux = returnProducts.get(0);

				pro.calculatePrices(this,
						aux,
						cliente.getMoneda(),
						baseRate,
						bonificacion2,
						bonificacion3);

				cartTotalItems.add(pro);

				existCounter++;

			}
			else {

				noExistCounter++;
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		CommonUtils.sharedValue = cartTotalItems;

		refreshProductList(allProducts2);

		needsRefresh = true;

		String message= "", message2;

		// With 2 added, 1 updated and 0 missing, the message becomes "Se agregaron 2 productos y
		// se actualizó 1 producto del actual pedido. ", and the closing sentence follows.
		if (existCounter != 0){
			message =   "Se " + (existCounter ==1?"agregó ":"agregaron ") + existCounter + (existCounter ==1?" producto":" productos") +(updatedCounter != 0?" ":" al actual pedido. ");
		}

		if (updatedCounter != 0){
			message += (existCounter != 0? "y se ":"Se ")+
					(updatedCounter ==1?"actualizó":"actualizaron")+
					" " + updatedCounter +
					(updatedCounter ==1? " producto":" productos") +" del actual pedido. " ;
		}

		if (noExistCounter != 0){
			message += "No se " + (noExistCounter ==1?"agregó ":"agregaron ") + noExistCounter + (noExistCounter ==1?" producto. ":" productos. " );
		}

		// `&&` binds tighter than `||`: the cart sentence is used when only missing products were
		// found, or when the promotion extra is set. Otherwise the list switches to showing only
		// the imported products.
		if (noExistCounter > 0 && existCounter == 0 && updatedCounter==0 || getIntent().getBooleanExtra("haspromocion", false )) {
			message2 = "A continuación se redirigirá al carrito.";
			message += message2;
		} else {
			message2 = "A continuación visualizará sólo los productos que fueron importados.";
			message += message2;
			toggleListMode(true);
		}

		AlertDialog.Builder builderMsg = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
		builderMsg.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
		builderMsg.setIcon(R.mipmap.ic_info_outline_black_24dp);
		builderMsg.setCancelable(false);

		builderMsg.setMessage(message);
		builderMsg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only in the promotion case does OK go on to the budget detail; otherwise the
				// button just closes the dialog.
				if(getIntent().getBooleanExtra("haspromocion", false )) {
					continueToBudgetDetail(false);
				}
			}

		});

		activeDialog = builderMsg.create();
		activeDialog.show();

	}

	@Override
	public final void applyMostBought(String key, HashMap productosMasComprados) {
		this.mostBoughtMap = productosMasComprados;
		this.keySeven = key;

		fabDelete.setColorNormalResId(R.color.colorPrimary);
		fabDelete.setLabelText("Remover más comprados");

		if (!activeFilterCodes.contains("10")) {
			activeFilterCodes.add("10");
		}

		clientNote = "6";

		new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
	}

	public final void loadFilterLists() {
		ArrayList filtersData2 = AppDatabase.getInstance(this).getRubroFilters(cliente, 0, 1, companyCode);

		brandNames = (List<String>) filtersData2.get(0);
		filterList2 = (List<String>) filtersData2.get(1);
		baseListB = (List<String>) filtersData2.get(1);
		brandMap = (LinkedHashMap<String, ArrayList<String>>) filtersData2.get(2);
	}

	public final void loadCategoryMap() {
		categoryMap = (LinkedHashMap<String, ArrayList<String>>) AppDatabase.getInstance(this).getRubroFilters(cliente, 1, 2, companyCode).get(2);
	}

	/**
	 * With `needsRefresh` false the back action only leaves list mode. Otherwise the budget is
	 * saved, RESULT_OK is set and the screen finishes.
	 */
	public final void goBackOrFinish() {
		if (!needsRefresh) {
			toggleListMode(false);
		} else {
			saveBudget(false);
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	public final void openActivities() {
		Intent intent = new Intent(Wizard_presupuesto_2_pro.this, MisActividades.class);
		intent.putExtra("usuario", user);
		intent.putExtra("cliente", client);
		intent.putExtra("isacopio", isAcopio);
		// A `lineCount` of 0 opens the list with operation 3 titled "Pedidos"; any other value
		// uses operation 2 titled "Presupuestos". The result comes back through `onActivityResult`
		// with request code 4.
		intent.putExtra("operacion", lineCount == 0 ? 3 : 2);
		intent.putExtra("tit_c", lineCount == 0 ? "Pedidos" : "Presupuestos");
		intent.putExtra("fromvolcado", true);
		startActivityForResult(intent, 4);
	}

	public final void toggleLayout() {
		// The icon is chosen from `firstLoad` before the toggle.
		if (firstLoad) {
			actionVisual.setIcon(getDrawable(R.mipmap.list_icon));
		} else {
			actionVisual.setIcon(getDrawable(R.mipmap.grid_icon));
		}

		// The layout manager follows the value returned by `toggleView`: true gives a vertical
		// list, false a two-column grid.
		firstLoad = productAdapter.toggleView();
		productList.setLayoutManager(firstLoad ? new LinearLayoutManager(productList.getContext(), LinearLayoutManager.VERTICAL, false) : new GridLayoutManager(productList.getContext(), 2));

		productAdapter.notifyDataSetChanged();
	}

	public final void startHybridSync() {
		// Syncing is tried only when the "HIBRIDO" setting is enabled for the company; when
		// offline, the no-stock dialog is shown instead.
		if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", companyCode)) {
			if (HelperApp.isOnline(this, true)) {
				new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			} else {
				showNoStockDialog();
			}
		}

		// Posted to the toolbar's queue, so it runs on the UI thread after pending work, whether
		// or not a sync started.
		toolbar.post(new TourRunner(16, Wizard_presupuesto_2_pro.this));
	}
}
