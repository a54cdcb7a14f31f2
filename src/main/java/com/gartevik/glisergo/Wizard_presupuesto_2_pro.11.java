/*
 * Shows the product list for one step of the budget wizard and routes each product tap to the
 * right dialog or activity. refreshProductList creates the ProductAdapter on its first call,
 * seeding the budget's bonus entries from the client's fields, and updates it in place on later
 * calls. toggleListMode switches between the paged full list and the added or imported list. It
 * saves the full list in extraList and flips needsRefresh, so calls must alternate. The option
 * dialogs share optionLabels and rootView with their click handlers, and other activities are
 * started with request codes 3 and 5.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import com.github.clans.fab.FloatingActionButton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import config.CommonUtils;
import helper.ActionHandler;
import helper.BadgeDrawable;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import paging.LoadMoreAdapterFactory;
import upload.ImageUploadTask;

/**
 * Serves as the callback target for the adapter, the helper and the action handler; getMode always
 * reports 2 to them.
 */
public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener,View.OnClickListener, ActionHandler.ActionCallbacks,ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {

	/**
	 * Static, so every instance shares the value; it is forwarded to the discounts activity under
	 * the "condicionempresadespreaut" extra.
	 */
	public static String discountConditionStatic;
	public ClienteModel cliente;
	public UsuarioModel user;
	public PresupuestoModel budget;
	public ArrayList discountItems;
	/**
	 * productCount feeds the toolbar badge, and totalCount is compared against the adapter's item
	 * count in isSelectionActive.
	 */
	public int productCount=0,totalCount=0;
	/**
	 * When needsRefresh is true, the next toggleListMode call switches to the added or imported
	 * view; every toggle inverts it.
	 */
	public boolean needsRefresh=true, allowEdit;
	public Toolbar toolbar;
	public TextView emptyText;
	public InfiniteScrollController adapterHelper;
	public MenuItem actionSearch, actionSearchCode, accountMenuItem, searchMenuItem, menuRefresh, actionSync, actionSyncImg;
	public AlertDialog activeDialog;
	/**
	 * defaultPriceList goes to the adapter and to the discounts activity as "incrementar";
	 * defaultDiscountType goes to both as well, under "validarcantidad".
	 */
	public String companyCode, defaultPriceList= "1", discountCreada,userPerm,
			defaultDiscountType = "0", budgetCode2
			,categoryList1,csProdTexto,auxWa,currencySymbol;
	public String mode = "";
	public int defaultViewType = 2;
	/**
	 * boxFlags is passed unchanged to the adapter, to the discount view builder and to the
	 * discounts activity as "cajaproducto".
	 */
	public String boxFlags = "111000000",budgetKey = "";
	public Menu optionsMenu;
	/**
	 * optionLabels holds the labels of the option dialog built last; its click handler reads
	 * labels by index, so the array must stay the one given to setItems.
	 */
	public String[] optionLabels,cajaPetiqueta;
	public LinearLayout footerLayout;
	public HashMap<String,ProductoMasComprado> mostBoughtMap;
	public ArrayList<ProductModel> products = new ArrayList<>(), importedProducts;
	/**
	 * Snapshot of the adapter's products, taken when switching to the added view and shown again
	 * when switching back.
	 */
	public ArrayList extraList;
	public ProductAdapter productAdapter;
	public FastScrollRecyclerView productList;
	public ArrayList<String> activeFilterCodes;
	public List<Object> extraItems;
	public List<ProductModel> filteredProducts;
	public List<String> categoryCodes, filterCodes;
	public ArrayList<ProductMinModel> minProducts;
	public Handler handler;
	public boolean busyFlagTwo;
	public boolean isAcopio;
	public boolean isLoading;
	public boolean toggleState;
	public boolean loadedFlag = false;
	public boolean syncedFlag = false;
	public boolean importFlag;
	public int selectedIndex;
	public int selectedPosition;
	public int currentOffset;
	/**
	 * These three values are copied into the adapter's discount1 to discount3 only on the update
	 * path of refreshProductList, not when the adapter is first created.
	 */
	public double baseRate = 0.0, bonificacion2 = 0.0, bonificacion3 = 0.0;
	public HelperApp appHelper;
	/**
	 * While badgeLayer is null, updateBadgeCount does nothing.
	 */
	public LayerDrawable badgeLayer;
	/**
	 * Set to the view that opened the last product options or discount dialog, so later handlers
	 * can reach it.
	 */
	public View rootView;
	public FloatingActionButton fabPrimary, fabSecondary, fabTertiary;
	public Intent resultIntent;
	/**
	 * Removed from the handler when switching to the added view, so no pending refresh runs
	 * against the shorter list.
	 */
	public PriceRefreshRunnable refreshRunnable;
	/**
	 * Reassigned each time LoadingMoreFactory creates a loading row, so it always points at the
	 * newest progress layout.
	 */
	public LinearLayout containerLayout;

	/**
	 * Actualiza el listado de productos en el RecyclerView.
	 *
	 * @param products Lista de productos a mostrar.
	 */
	public final void refreshProductList(List<ProductModel> products) {

		// The first call builds the adapter and attaches it; every later call reuses it and only
		// swaps data and discount values.
		if (productAdapter == null) {
			// Seeds entries only if at least one of the four client values is positive;
			// parseDouble throws if any of them is not numeric text.
			if (Double.parseDouble(cliente.getBonifica()) > 0 || Double.parseDouble(cliente.getBoni2()) > 0
					|| Double.parseDouble(cliente.getBon1()) > 0 || Double.parseDouble(cliente.getBon2()) > 0) {

				// The budget is created lazily here and tied to the current client, so the entries
				// below always have a home.
				if (budget == null) {
					budget = new PresupuestoModel();
					budget.cliente = cliente;
				}

				// Each entry is added only when its code is missing, so repeated calls never
				// overwrite or duplicate one. For entry "001", boni2 wins when it is positive:
				// boni2 "0" and bonifica "5" give 5.0.
				if (budget.findBonificacionRecargo("001") == null) {
					Double bonificacion = Double.parseDouble(Double.parseDouble(cliente.getBoni2()) > 0 ? cliente.getBoni2() : cliente.getBonifica());

					budget.putBonificacionRecargo(
							new BonificacionRecargo("001", "B", "GEN", "0", bonificacion)
					);
				}

				// Added even when bon1 is zero, as long as another client value passed the check
				// above. For example, bon1 "0" with bonifica "3" still yields a "101" entry of
				// 0.0.
				if (budget.findBonificacionRecargo("101") == null) {
					Double bonificacion = Double.parseDouble(cliente.getBon1());

					budget.putBonificacionRecargo(
							new BonificacionRecargo("101", "B", "GEN", "0", bonificacion)
					);
				}

				if (budget.findBonificacionRecargo("201") == null) {
					Double bonificacion = Double.parseDouble(cliente.getBon2());

					budget.putBonificacionRecargo(
							new BonificacionRecargo("201", "B", "GEN", "0", bonificacion)
					);
				}
			}

			// With no budget, the adapter receives an empty entry list rather than null.
			this.productAdapter = new ProductAdapter(
					-1,
					products,
					defaultViewType,
					boxFlags,
					cajaPetiqueta,
					"",
					"",
					budget != null ? budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(),
					cliente,
					defaultPriceList,
					false,
					companyCode,
					allowEdit,
					csProdTexto,
					auxWa,
					busyFlagTwo,
					defaultDiscountType
			);

			// Clears the old child views before attaching the new adapter, so rows from a previous
			// adapter do not linger.
			productList.removeAllViews();
			productList.setAdapter(this.productAdapter);
			this.productAdapter.notifyDataSetChanged();
		} else {
			// The adapter takes the caller's list reference as is; callers that must keep their
			// own list intact pass a copy.
			this.productAdapter.loadRecargos(budget != null ? budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>());
			this.productAdapter.discount1 = baseRate;
			this.productAdapter.discount2 = bonificacion2;
			this.productAdapter.discount3 = bonificacion3;
			this.productAdapter.products = products;
			this.productAdapter.notifyDataSetChanged();
		}

		// The badge is refreshed only when productCount is nonzero, so a count of zero leaves the
		// old badge text in place.
		if (productCount != 0) updateBadgeCount();
	}

	// Actualiza el contador del icono de productos
	public final void updateBadgeCount() {

		Drawable reuse;

		if (badgeLayer != null) {
			// Reuses the BadgeDrawable already in the layer when there is one, and creates a new
			// one otherwise.
			reuse = badgeLayer.findDrawableByLayerId(R.id.ic_badge);
			BadgeDrawable badge;

			if (reuse != null && reuse instanceof BadgeDrawable) {
				badge = (BadgeDrawable) reuse;
			} else {
				badge = new BadgeDrawable(this);
			}

			int shared=0;
			try {
				// If reading the shared count throws, shared stays 0 and the badge shows
				// productCount alone.
				shared = CommonUtils.sizeOfSharedValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The badge shows local and shared counts added together: productCount 3 and 2 shared
			// values display "5".
			badge.setText(String.valueOf(productCount+shared));
			// mutate gives the layer its own state, so replacing the badge layer does not change
			// other drawables loaded from the same resource.
			badgeLayer.mutate();
			badgeLayer.setDrawableByLayerId(R.id.ic_badge, badge);
		}
	}

	// Alterna entre la lista completa de productos y la de productos agregados/importados
	public final void toggleListMode(boolean currentlyImported){
		// The footer is hidden in both directions of the toggle.
		footerLayout.setVisibility(View.GONE);
		if (needsRefresh) {
			optionsMenu.findItem(R.id.action_agregados).setTitle("Lista de Productos");
			// Detaches infinite scrolling, so scrolling the shorter list cannot trigger page
			// loads.
			if(adapterHelper != null){
				adapterHelper.detach();
			}

			handler.removeCallbacks(refreshRunnable);
			isLoading = false;
			// A copy, so later changes to the adapter's list cannot alter the saved full list.
			extraList = new ArrayList<>(productAdapter.products);

			actionSearch.setVisible(false);
			actionSearchCode.setVisible(false);
			accountMenuItem.setVisible(false);
			searchMenuItem.setVisible(false);
			menuRefresh.setVisible(false);
			actionSync.setVisible(false);
			actionSyncImg.setVisible(false);
			emptyText.setVisibility(View.GONE);

			// When imported products are waiting, navigation items are hidden as well; the else
			// branch shows them all again.
			if(importedProducts.size()>0){
				optionsMenu.findItem(R.id.action_home).setVisible(false);
				optionsMenu.findItem(R.id.action_agregados).setVisible(false);
				optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
				optionsMenu.findItem(R.id.item_count).setVisible(false);
				optionsMenu.findItem(R.id.action_carga_rapida).setVisible(false);
			}

			if(currentlyImported){
				toolbar.setTitle("Productos importados");
				// The imported list itself is handed to the adapter; the field is then replaced
				// with a new empty list, so the adapter keeps the old contents.
				refreshProductList(importedProducts);
			}else{
				toolbar.setTitle("Productos agregados");
				refreshProductList(new ArrayList<>(products));
			}

			// Emptied after use, so the next switch into this view shows added products and keeps
			// the navigation items visible.
			importedProducts = new ArrayList<>();
		}else {
			toolbar.setTitle("");
			optionsMenu.findItem(R.id.action_agregados).setTitle("Productos Agregados");
			final RecyclerView productList = this.productList;
			final LoadMoreAdapterFactory loadMoreAdapterFactory = new LoadingMoreFactory();

			// Infinite scrolling needs both an adapter and a layout manager; the adapter exists
			// because refreshProductList ran during the earlier switch.
			if (productList.getAdapter() == null) {
				throw new IllegalStateException("Adapter needs to be set!");
			}

			if (productList.getLayoutManager() == null) {
				throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
			}

			final SpanCountProvider spanCountProvider;

			spanCountProvider = new SpanCountProvider(productList.getLayoutManager());

			// A new controller is attached on every switch back; the old one was detached when
			// leaving the full list.
			adapterHelper = new InfiniteScrollController(productList, this, true, loadMoreAdapterFactory, spanCountProvider);

			actionSearch.setVisible(true);
			actionSearchCode.setVisible(true);
			accountMenuItem.setVisible(true);
			searchMenuItem.setVisible(true);
			menuRefresh.setVisible(true);
			actionSync.setVisible(true);
			actionSyncImg.setVisible(true);
			emptyText.setVisibility(View.VISIBLE);
			optionsMenu.findItem(R.id.action_home).setVisible(true);
			optionsMenu.findItem(R.id.action_agregados).setVisible(true);
			optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(true);
			optionsMenu.findItem(R.id.item_count).setVisible(true);
			optionsMenu.findItem(R.id.action_carga_rapida).setVisible(true);

			// Restores the full list saved when the added view was opened.
			refreshProductList(extraList);
		}
		needsRefresh = !needsRefresh;
	}
	public final void openBarcodeScanner(){

		Intent intento = new Intent(getApplicationContext(), BarCodeActivity.class);
		intento.putExtra("barcode",true);
		// Request code 3 identifies the barcode result.
		startActivityForResult(intento, 3);
	}
	public final void openDiscountsActivity(String idDespreaut,ProductModel producto){
		Intent intento = new Intent(this, DescuentosPreAutActivity.class);
		intento.putExtra("cliente",  cliente);
		intento.putExtra("usuario",  user);
		// Saves the budget as a draft before leaving, so it can be restored while the discounts
		// activity is open.
		appHelper.saveDraft("presupuesto",budget,budgetCode2,budgetKey,user.getIdentificador(),user.getPermisos().codigoempresa);

		intento.putExtra("dpa_productselected",producto.getDpa());
		intento.putExtra("codempresa",companyCode);
		intento.putExtra("incrementar",defaultPriceList);
		intento.putExtra("validarcantidad",defaultDiscountType);
		intento.putExtra("condicionempresadespreaut", discountConditionStatic);
		intento.putExtra("cajaproducto", boxFlags);
		intento.putExtra("etiquetas", cajaPetiqueta);
		intento.putExtra("idDespreaut", idDespreaut);
		// Request code 5 identifies the discounts result.
		startActivityForResult(intento, 5);

	}


	public final void showDiscountDialog(String descuentoGrupo, String itemId, String itemName, String itemVisual,
double basePrice, String tipoIncremento, String priceIncrement, String bultoCode, final ArrayList<String> mapItemIds) {
		// buildDiscountsView returns the dialog view at index 0 and, at index 1, a Boolean that
		// decides whether the positive button appears.
		Object[] result = appHelper.buildDiscountsView(cliente, descuentoGrupo, itemId, itemName, itemVisual, basePrice, boxFlags, cajaPetiqueta, companyCode, true, priceIncrement, bultoCode, mapItemIds);
		final View viewInflated = (View) result[0];

		AlertDialog.Builder dialogDiscounts = new AlertDialog.Builder(this);
		dialogDiscounts.setView(viewInflated)
				.setTitle(this.getString(R.string.dialog_descuentos_titulo));

		Boolean flagRequested = (Boolean) result[1];

		if (flagRequested) {
			dialogDiscounts.setPositiveButton(this.getString(R.string.dialog_descuentos_btn1), new NoOpDialogClickListenerH());
		}

		dialogDiscounts.setNegativeButton(this.getString(R.string.dialog_descuentos_btn2), new NoOpDialogClickListenerI());

		AlertDialog dialogDiscounts2 = dialogDiscounts.create();
		// The show listener is set before show so that it also runs on the first display.
		dialogDiscounts2.setOnShowListener(new DiscountDialogShowListener(this, dialogDiscounts2));
		dialogDiscounts2.show();
	}



	public final void showDiscountDialogFromView(View view, String descuentoGrupo, String itemId, String itemName,

										   String itemVisual, double basePrice, String tipoIncremento, String priceIncrement, String bultoCode, ArrayList<String> mapItemIds) {
		// Stores the tapped view, then delegates to showDiscountDialog.
		this.rootView = view;
		showDiscountDialog(descuentoGrupo, itemId, itemName, itemVisual, basePrice, tipoIncremento, priceIncrement, bultoCode, mapItemIds);
	}

	public final void showNoStockDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_warning_black_24dp);
		builder.setCustomTitle(HelperApp.createDialogTitle(this,"Atención",false,false));
		builder.setMessage(this.getString(R.string.dialog_msjnostock));
		// Not cancelable, so the OK button, which reloads the products, is the only way to close
		// it.
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Reloads the product list on the thread pool, passing 0 as the task argument.
				new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,0);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

		// The message view is looked up only after show, because the dialog's views are created
		// when it is shown.
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		Typeface face = Typeface.createFromAsset(getAssets(),"fonts/coolvetica_rg.ttf");

		textView.setTypeface(Typeface.DEFAULT);
	}

	// GALERIA

	public final void openGallery(String codigo, String formula) {

		// Without a connection, only a toast is shown and no gallery is opened.
		boolean conex2 = HelperApp.isOnline(this,true);
		if (conex2) {
			Intent intento = new Intent(this, GalleryActivity.class);
			intento.putExtra("cliente", this.cliente);
			intento.putExtra("usuario", this.user);
			intento.putExtra("codigo", codigo);
			intento.putExtra("name", formula);
			intento.putExtra("modoproductos", this.mode);
			intento.putExtra("operacion", 2);

			startActivity(intento);
		} else {
			Toast.makeText(this, this.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
		}
	}


	public final void showProductOptions(final View view,final ProductModel producto, final String cantDob){
		this.rootView = view;
		// Products of type "N" get the permission-based menu; every other type gets the shorter
		// list built below.
		if(producto.getProductType().equals("N")) {
			showProductMenu(cantDob,producto);
		}else {

			// Client discounts are offered only with the discount permission (any value but "0"),
			// no client discount and an empty client price.
			boolean descliVisible = !user.getPermisos().p_pedidos_descuento.equals("0")
					&& producto.getDtocli() == 0 && producto.getPrecli().equals("");
			optionLabels = new String[]{this.getString(R.string.dialog_opcio_producto_modificar), this.getString(R.string.dialog_opcio_producto_ficha)};

			if (descliVisible && !isAcopio) {
				optionLabels = new String[]{
						this.getString(R.string.dialog_opcio_producto_modificar2),
						this.getString(R.string.dialog_opcio_producto_descuentos),
						this.getString(R.string.dialog_opcio_producto_ficha)
				};
			}

			// Six strings in order: dto to dto4, then the curve value. The curve value is parsed
			// and turned back into text, so "5" becomes "5.0".
			final ArrayList<String> dtoGeneral = new ArrayList<>();

			dtoGeneral.add(String.valueOf(producto.dto));
			dtoGeneral.add(String.valueOf(producto.dto1));
			dtoGeneral.add(String.valueOf(producto.dto2));
			dtoGeneral.add(String.valueOf(producto.dto3));
			dtoGeneral.add(String.valueOf(producto.dto4));
			dtoGeneral.add(String.valueOf(Double.parseDouble(producto.getCurvaValue())));
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
			View viewTitle2 = HelperApp.createDialogTitle(this, null, false, false);
			builder.setCustomTitle(viewTitle2);
			ProductOptionClickListener2 listener2 = new ProductOptionClickListener2(this,cantDob,producto,dtoGeneral);
			builder.setItems(optionLabels,listener2);
			androidx.appcompat.app.AlertDialog dialogOptions = builder.create();


			dialogOptions.show();
		}

	}



	public final void showProductMenu(final String cantDob, final ProductModel producto){
		// Uses the same discount visibility rule as showProductOptions, combined with the
		// price-change permission.
		boolean descliVisible=!user.getPermisos().p_pedidos_descuento.equals("0") && producto.getDtocli()==0 && producto.getPrecli().equals("");
		boolean permPrecio2 = user.getPermisos().p_main_modifprecio;

		// A nonzero quantity adds "Duplicar Producto". With both permissions and a quantity of
		// "2", the menu has five options, and parseDouble throws on non-numeric text.
		if(Double.parseDouble(cantDob) != 0){
			optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Ficha"};
			if(descliVisible&&permPrecio2){
				optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio","Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
			}else if(permPrecio2){
				optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio","Duplicar Producto", "Ver Ficha"};
			}else if(descliVisible){
				optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
			}
		}else{
			optionLabels = new String[]{"Modificar Cantidad y Descuentos","Ver Ficha"};
			if(descliVisible&&permPrecio2){
				optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Descuentos", "Ver Ficha"};
			}else if(permPrecio2){
				optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Ficha"};
			}else if(descliVisible){
				optionLabels = new String[]{"Modificar Cantidad y Descuentos","Ver Descuentos", "Ver Ficha"};
			}
		}

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
		View viewTitle;
		viewTitle = HelperApp.createDialogTitle(this,null,false,false);
		builder.setCustomTitle(viewTitle);
		builder.setItems(optionLabels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {

				// Options are matched by label rather than by index, because each option's
				// position depends on the permissions; which is still passed along to the quantity
				// dialog.
				switch (optionLabels[which]) {
					case "Modificar Cantidad y Descuentos":
						showProductQuantityDialog(cantDob, producto, which, null, Wizard_presupuesto_2_pro.this);
						break;
					case "Modificar Precio":
						double price = Double.parseDouble(producto.price);
						String code = producto.getIdentificador();
						String formula = producto.getName();

						View viewTitle = LayoutInflater.from(Wizard_presupuesto_2_pro.this).inflate(R.layout.dialog_ingresarprecio, null);

						((TextView) viewTitle.findViewById(R.id.descripcion)).setText("(" + (code.contains("_") ? code.substring(0, code.indexOf("_")) : code) + ") " + formula);
						TextView productFullPrice = viewTitle.findViewById(R.id.card_preciolista);
						final EditText newPricet = viewTitle.findViewById(R.id.nuevoprecio);

						productFullPrice.setText(currencySymbol+ HelperApp.formatAmount(Wizard_presupuesto_2_pro.this,price));
						newPricet.setText(String.valueOf(HelperApp.round(Wizard_presupuesto_2_pro.this, price)));

						newPricet.requestFocus();
						newPricet.selectAll();
						// Reset to -1 before the price dialog opens.
						selectedIndex=-1;
						newPricet.setOnFocusChangeListener(new EditTextFocusSelectListener(newPricet));

						newPricet.addTextChangedListener(new PresupuestoDecimalWatcher(Wizard_presupuesto_2_pro.this,newPricet));
						newPricet.setOnKeyListener(new PriceKeyListener(Wizard_presupuesto_2_pro.this,newPricet));
						AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);

						builder.setView(viewTitle).setTitle("Modificar Precio");

						builder.setPositiveButton("Ok",new NoOpClickListener())
								.setNegativeButton("CANCELAR",new PresupuestoCancelListener(Wizard_presupuesto_2_pro.this));
						activeDialog = builder.create();
						activeDialog.setOnShowListener(new PriceEditDialogListener(Wizard_presupuesto_2_pro.this,newPricet));

						// The keyboard is forced open for the price field, and the dialog cannot
						// be cancelled, so it closes only through its buttons.
						activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						activeDialog.setCancelable(false);
						activeDialog.show();
						break;
					case "Duplicar Producto":
						showProductQuantityDialog(cantDob, producto, which, null, Wizard_presupuesto_2_pro.this);
						break;
					case "Ver Ficha":
						openGallery(producto.getIdentificador(), producto.getName());
						break;
					case "Ver Descuentos":
						// No item id list is passed for this path.
						showDiscountDialog(producto.grupo_dto, producto.getIdentificador(), producto.getName(), producto.getCodAlfa(), Double.parseDouble(producto.price), producto.tipoincremento, producto.incremento, producto.getBulto(), null);
						break;

				}
			}
		});
		androidx.appcompat.app.AlertDialog prodMenuDialog = builder.create();
		prodMenuDialog.show();
	}

	/**
	 * Builds the loading row that infinite scrolling appends, and records its progress layout in
	 * containerLayout.
	 */
	public final class LoadingMoreFactory implements LoadMoreAdapterFactory {
		@Override
		public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
			View loadingMoreView = AdapterUtils.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
			LinearLayout progressLayout = loadingMoreView.findViewById(R.id.circularprogressli);
			containerLayout = progressLayout;
			return new LoadingViewHolder(loadingMoreView);
		}

		/**
		 * Intentionally empty; no loader state needs clearing.
		 */
		@Override
		public final void clearLoader() {

		}
	}

@Override
	public final boolean isSelectionActive() {
		boolean flag=false;
		if(totalCount<=productAdapter.getItemCount()){
			flag=true;
		}
		return flag;
	}



	@Override
	public final void onCostClick(ProductModel producto) {
		// A missing client is sent as an empty identifier.
		HelperApp.showProductCost(this, producto, user, cliente==null?"":cliente.getIdentificador());
	}

	@Override
	public final void reloadItems() {

	}

	@Override
	public final String getOrderType() {
		return "";
	}

	@Override
	public final UsuarioModel getUser() {
		return user;
	}

	@Override
	public final int getMode() {
		return 2;
	}

	@Override
	public final void applyChange(String codigoProducto, String rutaArchivo) {
		// Starts an upload of the file for the product, tagged with the company, user and client
		// identifiers; cliente must be non-null here.
		new ImageUploadTask(this).execute(companyCode, codigoProducto, rutaArchivo,user.getIdUsuario(),cliente.getIdentificador());
	}

	@Override
	public final HashMap<String, ProductoMasComprado> getTopPurchases() {
		// Returns the field itself, which is null until it is assigned.
		return mostBoughtMap;
	}



}
