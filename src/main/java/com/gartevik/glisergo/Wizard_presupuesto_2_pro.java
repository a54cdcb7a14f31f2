package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import adaptadores.ProductAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import dialogs.FilterListDialogFragment;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.PercentInputFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.async.TourRunner;
import config.CommonUtils;
import dialogs.AppDialogs;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import android.app.Activity;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Dictionary;
import modelos.BonificacionRecargo;
import modelos.ConditionModel;
import modelos.PresupuestoModel;
import org.json.JSONObject;
import android.graphics.Typeface;
import filters.FilterGroup;
import org.json.JSONException;
import dialogs.ProgressWaitDialog;
import android.app.Dialog;
import android.graphics.Color;
import androidx.cardview.widget.CardView;
import java.util.UUID;
import android.content.SharedPreferences;
import helper.SpanCountProvider;
import paging.LoadMoreAdapterFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import helper.AppConstants;
import android.content.res.Configuration;
import android.os.Bundle;
import helper.AppController;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import helper.SpinnerItem;
import android.view.ContextThemeWrapper;
import helper.BadgeDrawable;
import tasks.ImageUploadTask;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import java.net.HttpURLConnection;
import paging.LoadMoreAdapterFactory;
import org.json.JSONArray;

public class Wizard_presupuesto_2_pro extends AppCompatActivity implements
        SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks,
        ProductAdapter.ProductActions, ProductAdapter.OrderActions, HelperApp.HelperCallback, FilterListDialogFragment.Listener {

    /**
     * Static, so it outlives this activity; setupScreen, onDestroy and onResume (while sessionFlag
     * is set) put it and the other saved* index fields back to -1 and the saved* code fields back
     * to "-1".
     */
    public static int savedSubespecieIndex = -1;

    /**
     * The quantity and five discount fields of the dialog built by showProductQuantityDialog; each
     * call reassigns them, so the watchers reach the views of the latest dialog through these
     * fields.
     */
    public EditText quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5;

    /**
     * Digits typed after the dot in each discount field: discountDecimals2 follows discountInput1,
     * columnCount follows discountField, and discountDecimals3 to 5 follow the fields of the same
     * number. showProductQuantityDialog sets them all to -1, meaning no dot typed yet; setupScreen
     * also sets columnCount to 3.
     */
    public int quantityDecimals, discountDecimals2, columnCount, discountDecimals3, discountDecimals4, discountDecimals5, loadOffset = 0;

    /**
     * conStock is the value the stock filter button sends to queryProducts: true after the first
     * tap of its cycle, false after the second.
     */
    public boolean conStock = false, firstLoad3;

    /**
     * The three cascading bonificación percentages applied after the line discounts: taken from
     * the client when there is no draft, or from the draft's "001", "101" and "201" records (see
     * setupScreen); onDestroy sets them back to 0.
     */
    public double baseRate = 0.0, bonificacion2 = 0.0, bonificacion3 = 0.0;

    /**
     * Holds the key built by HelperApp.buildDiscountKey from the user and the dialog's fields; the
     * discount watchers hand it to markDiscountField together with the field's number.
     */
    public String dialogTitle;

    public MenuItem searchMenuItem;

    /**
     * The launch extra "mode": "Editar" makes setupScreen reapply client discounts to the restored
     * lines and makes onResume skip its automatic save.
     */
    public String mode = "";

    public int sortMode;

    /**
     * descuentoFilterList holds the supplier codes for the names chosen in the supplier dialog, as
     * sent to queryProducts. extraList is the snapshot of the adapter's rows that toggleListMode
     * takes before showing the added list and puts back when returning.
     */
    public ArrayList descuentoFilterList, extraList;
    /**
     * Codes of the filters in force, in the order they were added: "1" text search, "2" stock, "3"
     * any rubro, subrubro, especie, subespecie or supplier selection, "4" star products, "5" most
     * ordered, "8" discount, "9" pre-authorised discount, "10" most bought. applyFilterSelection
     * undoes the last one, and an empty list with the default order shows the list as unfiltered.
     */
    public ArrayList<String> activeFilterCodes;
    /**
     * The raw result of the last queryProducts call; its first element is the total row count that
     * LoadProductsTask reads.
     */
    public List<Object> extraItems;
    /**
     * The especie selection in force before the last especie dialog OK, kept so
     * applyFilterSelection can restore it.
     */
    public ArrayList discountItems;

    public String companyCode;
    /**
     * The dialog most recently built by showProductQuantityDialog, the price dialog or
     * applyImportedProducts; configureSoftInput dereferences it.
     */
    public AlertDialog activeDialog;
    /**
     * The product card the current dialog is about; applyDiscounts reads the card's identifier and
     * writes quantity, price, tax and highlight back into its views.
     */
    public View rootView;

    /**
     * True after a barcode scan result (request 3); while set, cancelling the quantity or password
     * dialog reopens the scanner so the next code can be scanned.
     */
    public boolean discountMode;

    /**
     * The progress row of the load-more footer, recorded by LoadMoreAdapter; isMultiSelect shows
     * it only when the query matched more than 100 rows.
     */
    public LinearLayout containerLayout;
    public FloatingActionMenu fabMenu2;
    /**
     * budgetCode names the saved report loadBudget should read; empty means the client's own
     * draft, and loadBudget empties it after each read.
     */
    public String searchQuery, budgetCode = "";
    /**
     * fabAdd is the rubro filter button, fabCategory2 the subrubro one, fabCart the subespecie one
     * and fabPreDiscount the pre-authorised discount toggle.
     */
    public FloatingActionButton fabCategory2, fabCart, fabAdd, fabPreDiscount;

    public UsuarioModel user;
    /**
     * cliente is the client of the quote, from the launch intent; client is only the one returned
     * in the request-55 result and passed on by openActivities.
     */
    public ClienteModel cliente, client;

    /**
     * descriptionList is the subespecie selection sent to queryProducts; filterList2 is the
     * subrubro dialog's options, narrowed by the rubro selection and restored from baseListB on
     * reset.
     */
    public List<String> descriptionList, filterList2;
    /**
     * The CLINUEVOBONI2 config value; "1" makes setupScreen clear boni2 for a client without
     * identifier.
     */
    public String categoryLabel;

    /**
     * especieLoaded flags an active subespecie selection, filter1Active is the rubro dialog's
     * check-all state and fabMenu the supplier dialog's; applyFilter, resetFilters and the reset
     * helpers keep them.
     */
    public boolean especieLoaded, subrubroFiltered, subespecieFiltered, filter1Active = false, fabMenu = false;

    public MenuItem actionSync, actionSyncImg;
    /**
     * fabEight is the name-descending order button, fabOptionOne code-ascending and fabOptionFive
     * by-amount; setupScreen assigns them under both names and updateFabColors colours them.
     */
    public FloatingActionButton fabEight, fabOptionOne, fabOptionFive, fabPrimary;
    /**
     * Which search view the query comes from, passed to queryProducts: 3 after opening the name
     * search, 1 or 2 after opening the code search (see onCreateOptionsMenu); LoadProductsTask
     * uses it to decide which view's text to clear.
     */
    public int columnCount2;
    public ArrayList rubroSnapshot;
    public String discountCreada, userPerm;
    /**
     * Labels of the product option dialog being shown; its click listener switches on
     * optionLabels[which], so the array has to stay the one the dialog was built with until the
     * user picks.
     */
    public String[] optionLabels;

    public String currencySymbol;
    /**
     * Current selections shown in each level's dialog and in the filter popup: categoryList1
     * rubro, categoryList2 subrubro, categoryList3 especie, categoryList4 subespecie,
     * categoryList5 supplier names.
     */
    public List<String> categoryList1;
    /**
     * The rubro selection as sent to queryProducts; applyFilter assigns it the same list as
     * categoryList1.
     */
    public List<String> brandFilters;

    /**
     * The infinite-scroll controller of the product list; before a new one is built the previous
     * one gets execute(), and toggleListMode does the same when it leaves the full catalogue.
     */
    public InfiniteScrollController adapterHelper;

    public Toolbar toolbar;
    /**
     * Set by onCreateOptionsMenu; setMenuItemsVisible and toggleListMode read items from it, so
     * they need the menu to exist.
     */
    public Menu optionsMenu;
    /**
     * Holds the barcode scanner item (R.id.action_barcode); it is hidden with the current-account
     * item for one company configuration and while the added-products list is shown.
     */
    public MenuItem accountMenuItem;
    /**
     * The client configuration name from getClienteConfig; one fixed value hides the
     * current-account item, the barcode item and the filter footer.
     */
    public String companyName;
    /**
     * The DESTACADONOMBRE config value; onCreateOptionsMenu loads and shows the campaign item when
     * it is non-empty and the client's destacado is 1.
     */
    public String campaignCode;
    /**
     * The "remove last filter" text; applyFilterSelection runs on its tap and refreshItemCount
     * decides its visibility.
     */
    public TextView footerText;
    /**
     * The clear-all-filters button (R.id.filter4); onClick calls onSaveOrExit only while a filter
     * code is active.
     */
    public FloatingActionButton fabFilterExtra;
    /**
     * The R.id.filter6 button; setupScreen hides it, and its click removes the last filter like
     * footerText.
     */
    public FloatingActionButton barcodeButton;
    /**
     * Set while the sort menu was opened from the order button; the sort menu listener and onClick
     * set it back to false.
     */
    public boolean ignoreMenuToggle;
    /**
     * searchView searches by name and codeSearchView by code; both feed onQueryTextChange, and
     * resetFilters collapses them.
     */
    public SearchView searchView, codeSearchView;
    public FloatingActionButton fabFirstFilter, fabSecondFilter, fabThirdFilter, fabFourthFilter, fabFifthFilter;
    /**
     * fabStock and fabDiscount cycle their filters through three taps; fabSortAlphabetic and
     * fabSortNumeric are relabelled by setupScreen as the star-products and most-ordered filters.
     */
    public FloatingActionButton fabStock, fabDiscount, fabSortAlphabetic, fabSortNumeric, fabMostBought;
    public boolean firstFilterActive, secondFilterActive, thirdFilterActive, fourthFilterActive, fifthFilterActive;
    public boolean firstFilterApplied = false, secondFilterApplied = false, thirdFilterApplied = false, fourthFilterApplied = false, fifthFilterApplied = false;
    public List<String> firstFilterSelection, secondFilterSelection, thirdFilterSelection, fourthFilterSelection, fifthFilterSelection;
    public List<String> secondFilterOptions, thirdFilterOptions, fourthFilterOptions;
    /**
     * Unfiltered option lists kept to restore the dialogs on reset: baseListA for especie,
     * baseListB for subrubro and baseListC for subespecie.
     */
    public List<String> baseListA, baseListB, baseListC;
    /**
     * alphabeticSortActive is the star-products filter flag behind code "4"; numericSortActive is
     * cleared by the full reset.
     */
    public boolean alphabeticSortActive, numericSortActive, resetAllFilters = false;
    /**
     * discountFilterCount and preAuthFilterCount are the positions 0, 1 and 2 of the discount and
     * pre-authorised three-tap cycles; the stock cycle uses pageIndex instead. activeFilterIndex
     * names the level whose dialog was opened last (0 rubro, 1 subrubro, 2 especie, 3 subespecie,
     * 4 supplier), which applyFilter, resetFilters and applyFilterSelection act on.
     */
    public int stockFilterCount = 0, discountFilterCount = 0, preAuthFilterCount = 0, activeFilterIndex;
    public String mostBoughtKey;
    /**
     * The most-bought products by code as delivered to onMostBoughtLoaded; getTopPurchases returns
     * it, and removing that filter replaces it with an empty map.
     */
    public HashMap<String, ProductoMasComprado> mostBoughtMap;
    /**
     * fabOneReloading flags an active subrubro selection and especieFiltered an active especie
     * selection; fabOneHidden, discountEnabled and fabThreeHidden hold the check-all state of the
     * subrubro, especie and subespecie dialogs. applyDiscounts also branches on discountEnabled.
     */
    public boolean fabOneReloading, especieFiltered, fabOneHidden = false, discountEnabled = false, fabThreeHidden = false;
    /**
     * The especie filter button (R.id.filter3).
     */
    public FloatingActionButton discountButton;
    public List<String> categoryList2, categoryList3, categoryList4;

    /**
     * Shows or hides the toolbar items together, as the filter menu opens (false) and the sort
     * menu closes (true). Any failure, such as the menu not existing yet, is only logged.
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
            // The promotion item is touched only for promotion launches.
            if (getIntent().getBooleanExtra("haspromocion", false)) {
                optionsMenu.findItem(R.id.action_promocion).setVisible(visible);
            }

            // One company configuration keeps the barcode and current-account items hidden;
            // otherwise the current-account item needs its permission as well as visible.
            if (companyName.equals("razzini")) {
                accountMenuItem.setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(user.getPermisos().isPermisoClienteCtaCte() && visible);
            }

            // The back arrow is removed while the items are hidden.
            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }

            // Hidden when there is no campaign name and the client is not featured (destacado not
            // 1); otherwise it follows visible.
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
     * Listener de toques del RecyclerView que detecta gestos sobre sus filas.
     */
    public static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public final Context context;
        public final Callback listener;
        public final GestureDetector gestureDetector;

        /**
         * The gesture detector reaches the recycler and handler through RecyclerGestureListener;
         * the handler is also kept as listener.
         */
        public RecyclerTouchListener(Context context, FastScrollRecyclerView recyclerView, ProductClickHandler handler) {
            this.context = context;
            this.listener = handler;
            gestureDetector = new GestureDetector(context, new RecyclerGestureListener(this, recyclerView, handler));
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                ((RecyclerView) childView.getParent()).getChildAdapterPosition(childView);
            }
            // Returning false leaves every touch to the rows; the detector only watches the
            // stream.
            return false;
        }

        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

        /** Same-row flings that RecyclerGestureListener reports; the quote list does nothing on them. */
        public interface Callback {
            default void onLeftSwipe(View row) {}

            default void onRightSwipe(View row) {}
        }
    }

    /** The row-gesture callback: RecyclerGestureListener reaches the activity through outer. */
    public static final class ProductClickHandler implements RecyclerTouchListener.Callback {
        public final Wizard_presupuesto_2_pro outer;

        public ProductClickHandler(Wizard_presupuesto_2_pro outer) {
            this.outer = outer;
        }
    }

    /**
     * Builds and shows the quantity and discount dialog for one product: additional field, image,
     * unit and box steppers, the five discount fields with their watchers, and the live final
     * price. operationMode 1 marks a duplication; initialQuantity "0" sets lockStock. The dialog's
     * OnShowListener receives the product, the original discount texts, the mode and lockStock.
     */
    public final void showProductQuantityDialog(final String initialQuantity, final ProductModel product, final int operationMode, final View dialogAnchorView, final Context ctx) {
        final AppDatabase db = AppDatabase.getInstance(ctx);
        final HashMap<String, List<String>> adicionalesMap = new HashMap<>();
        // Rows of adicproduc, keyed by column 0 (e.g. "adicional1") with columns 1 to 6 as the
        // value; a row that fails to read is skipped.
        Cursor adicionalesCursor = db.getTableRows("adicproduc");
        if (adicionalesCursor != null && adicionalesCursor.moveToFirst()) {
            do {
                try {
                    ArrayList<String> adicional = new ArrayList<>();
                    adicional.add(adicionalesCursor.getString(1));
                    adicional.add(adicionalesCursor.getString(2));
                    adicional.add(adicionalesCursor.getString(3));
                    adicional.add(adicionalesCursor.getString(4));
                    adicional.add(adicionalesCursor.getString(5));
                    adicional.add(adicionalesCursor.getString(6));
                    adicionalesMap.put(adicionalesCursor.getString(0), adicional);
                } catch (Exception e) {}
            } while (adicionalesCursor.moveToNext());
        }
        if (adicionalesCursor != null) {
            adicionalesCursor.close();
        }

        // 1. EXTRAER DATOS DEL PRODUCTO
        final String productId = product.getIdentificador();
        final String productName = product.getName();
        final String dto = String.valueOf(product.dto);
        final String dto2 = String.valueOf(product.dto1);
        final String dto3 = String.valueOf(product.dto2);
        final String dto4 = String.valueOf(product.dto3);
        final String dto5 = String.valueOf(product.dto4);
        final boolean isNew = product.isnew;
        final String gdto = product.grupo_dto;
        final double fletes = product.getDtoM();
        final double dtocli = product.getDtocli();
        final String precli = product.getPrecli();
        final String tipo = product.incremento;
        final String bulto = product.getBulto();

        // lockStock: the dialog was opened with quantity "0".
        final boolean lockStock = initialQuantity.equals("0");
        String finalCategory2 = HelperApp.getProductImageUrl(product, this, new HelperApp<>(this).getSavedUser(), 2);

        // 2. CONSULTAR EL SERVIDOR CONFIGURADO
        try {
            Cursor appMaster = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (appMaster != null && appMaster.getCount() > 0) {
                appMaster.moveToFirst();
                appMaster.getString(3);
            }
            if (appMaster != null) {
                appMaster.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 3. PREPARAR EL DIÁLOGO
        db.resolveEmpresa(companyCode);
        // A null anchor, as from showProductMenu, keeps the card set earlier by
        // showProductOptions.
        if (dialogAnchorView != null) {
            rootView = dialogAnchorView;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogLayout = inflater.inflate(R.layout.dialog_ingresarcantidad, null);

        // 4. CONFIGURAR LA UI BÁSICA DEL DIÁLOGO
        if (user.getPermisos().p_main_botones_unidadesybulto.equals("1")) {
            if ("1".equals(tipo)) {
                dialogLayout.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
            } else {
                StringViewUtils.setConcatText("POR M\u00cdNIMO (", tipo, ")", (TextView) dialogLayout.findViewById(R.id.tvPorMinimo));
            }
            // A non-numeric bulto makes parseDouble throw.
            if (!(Double.parseDouble(bulto) != 1.0)) {
                dialogLayout.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
            } else {
                StringViewUtils.setConcatText("POR BULTO (", bulto, ")", (TextView) dialogLayout.findViewById(R.id.tvPorBulto));
            }
        } else {
            StringViewUtils.setViewsVisibility(dialogLayout, R.id.linearLayoutMinimo, View.INVISIBLE, R.id.linearLayoutBulto, View.INVISIBLE);
        }

        TextView nombre = dialogLayout.findViewById(R.id.descripcion);
        // The code shown drops any suffix after the first '_', so a duplicated line "A100_x" shows
        // "A100".
        String reference = productId.contains("_") ? productId.substring(0, productId.indexOf("_")) : productId;
        nombre.setText(productName);
        ((TextView) dialogLayout.findViewById(R.id.tvCodigo)).setText("C\u00f3digo: " + reference);

        ImageView imageView = dialogLayout.findViewById(R.id.card_image);
        // ctx must be this activity; another context fails the cast.
        final Wizard_presupuesto_2_pro activity = (Wizard_presupuesto_2_pro) ctx;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery opens only when HelperApp.isOnline passes; otherwise a toast is
                // shown.
                if (HelperApp.isOnline(activity, true)) {
                    Intent intent = new Intent(activity, GalleryActivity.class);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", new HelperApp(activity).getSavedUser());
                    intent.putExtra("codigo", product.getIdentificador());
                    intent.putExtra("name", product.getName());
                    intent.putExtra("modoproductos", mode);
                    intent.putExtra("operacion", 2);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Cargar la imagen del producto
        HelperApp.loadImage(this, finalCategory2, imageView);

        // 5. CONFIGURAR CAMPOS DE TEXTO ADICIONALES
        if (product.getAuxiliar() != null && !product.getAuxiliar().equals("")) {
            TextView item_adicional = dialogLayout.findViewById(R.id.tvAuxiliar);
            item_adicional.setText(product.getAuxiliar());
            dialogLayout.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            dialogLayout.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            StringViewUtils.setViewsVisibility(dialogLayout, R.id.tvAuxiliar, View.GONE, R.id.viewSeparador, View.VISIBLE);
        }

        // 6. LÓGICA DE CAMPOS ADICIONALES DINÁMICOS
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (8 * density);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, 0, margin, 0);

        // The additional field row is added before the adicional1 config is checked.
        final LinearLayout AdditionalField1 = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.campo_adicional_dialogo, null, false);
        ((LinearLayout) dialogLayout.findViewById(R.id.linearLayoutContenedor)).addView(AdditionalField1, layoutParams);

        ProductMinModel productCopy = ProductModel.toProductMin(product);
        try {
            // Shown when its condition (item 1) is empty or passes checkCondition; the product's
            // own value is used, or the default (item 3) when it has none, and that value is
            // written back to the product.
            if (adicionalesMap.containsKey("adicional1")) {
                final List<String> adicional1 = adicionalesMap.get("adicional1");
                if (adicional1.get(1).equals("") || HelperApp.checkCondition(adicional1.get(1), user, cliente, productCopy)) {
                    String adicionalActual = productCopy.getAdicional1().equals("") ? adicional1.get(3) : productCopy.getAdicional1();
                    product.setAdicional1(adicionalActual);
                    ((EditText) AdditionalField1.findViewById(R.id.edit_item)).setText(adicionalActual);
                    ((EditText) AdditionalField1.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);
                    // Item 4 "1" marks the field as required with an asterisk; item 5 "label"
                    // shows only the hint, without the edit box.
                    if (adicional1.get(4).equals("1")) {
                        ((TextInputLayout) AdditionalField1.findViewById(R.id.edit_item_layout)).setHint(adicional1.get(0) + " *: ");
                    } else {
                        ((TextInputLayout) AdditionalField1.findViewById(R.id.edit_item_layout)).setHint(adicional1.get(0) + ": ");
                    }
                    if (adicional1.get(5).equals("label")) {
                        AdditionalField1.findViewById(R.id.edit_item).setVisibility(View.GONE);
                    } else {
                        AdditionalField1.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                        ((EditText) AdditionalField1.findViewById(R.id.edit_item)).addTextChangedListener(new ProductFieldTextWatcher(product, AdditionalField1, adicional1));
                    }
                }
            }
        } catch (Exception e) {}

        // 7. INICIALIZAR COMPONENTES DE LA UI Y SUS LISTENERS
        discountInput1 = (EditText) dialogLayout.findViewById(R.id.dto);
        discountField = (EditText) dialogLayout.findViewById(R.id.dto2);
        discountInput3 = (EditText) dialogLayout.findViewById(R.id.dto3);
        discountInput4 = (EditText) dialogLayout.findViewById(R.id.dto4);
        discountInput5 = (EditText) dialogLayout.findViewById(R.id.dto5);
        final TextView type = (TextView) dialogLayout.findViewById(R.id.tipo);
        quantityField = (EditText) dialogLayout.findViewById(R.id.cantidad);
        quantityField.setText(initialQuantity);
        quantityField.requestFocus();
        quantityField.selectAll();

        // New or duplicated lines show the type label, with REGALO when any discount text contains
        // "100", e.g. "100.0".
        if (isNew || operationMode == 1) {
            type.setVisibility(View.VISIBLE);
            if (dto.contains("100") || dto2.contains("100") || dto3.contains("100") || dto4.contains("100") || dto5.contains("100")) {
                type.setText("Producto Duplicado | REGALO");
            }
        }

        // These filters do not last. When a field's decimal count reaches 2, its watcher calls
        // setFilters with a single LengthFilter. setFilters swaps the whole array, so
        // PercentInputFilter stops applying to that field until a dot is typed again, which puts
        // it back.
        discountInput1.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountField.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountInput3.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountInput4.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountInput5.setFilters(new InputFilter[]{new PercentInputFilter()});

        // Set before the watchers are attached below, so these writes trigger no watcher.
        discountInput1.setText(dto);
        discountField.setText(dto2);
        discountInput3.setText(dto3);
        discountInput4.setText(dto4);
        discountInput5.setText(dto5);

        // The final price line starts from the quantity and the five starting discounts.
        HelperApp.updateFinalPrice(ctx, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
        quantityField.setOnFocusChangeListener(new PresupuestoFocusListener(this, 0));
        discountInput1.setOnFocusChangeListener(new FieldFocusListener3(this, 0));
        discountField.setOnFocusChangeListener(new FieldFocusListener3(this, 1));
        discountInput3.setOnFocusChangeListener(new PresupuestoFocusListener(this, 1));
        discountInput4.setOnFocusChangeListener(new FieldFocusListener3(this, 2));
        discountInput5.setOnFocusChangeListener(new PresupuestoFocusListener(this, 2));
        quantityField.setOnEditorActionListener(new FieldEditorActionListener4(this, 1));
        discountInput1.setOnEditorActionListener(new PresupuestoEditorActionListener(this, 1));
        discountField.setOnEditorActionListener(new FieldEditorActionListener4(this, 2));
        discountInput3.setOnEditorActionListener(new PresupuestoEditorActionListener(this, 2));
        discountInput4.setOnEditorActionListener(new FieldEditorActionListener4(this, 0));
        discountInput5.setOnEditorActionListener(new PresupuestoEditorActionListener(this, 0));

        // Each discount row is hidden when the user's permission for it is "0"; with all five at
        // "0" the whole discount block goes.
        if (user.getPermisos().p_pedidos_descuento.equals("0")) {
            UiHelpers.setRowVisibility(discountInput1, View.GONE, dialogLayout, R.id.textView11, View.GONE);
        }

        if (user.getPermisos().descuento2.equals("0")) {
            UiHelpers.setRowVisibility(discountField, View.GONE, dialogLayout, R.id.textView22, View.GONE);
        }

        if (user.getPermisos().descuento3.equals("0")) {
            UiHelpers.setRowVisibility(discountInput3, View.GONE, dialogLayout, R.id.textView33, View.GONE);
        }

        if (user.getPermisos().descuento4.equals("0")) {
            UiHelpers.setRowVisibility(discountInput4, View.GONE, dialogLayout, R.id.textView44, View.GONE);
        }

        if (user.getPermisos().descuento5.equals("0")) {
            UiHelpers.setRowVisibility(discountInput5, View.GONE, dialogLayout, R.id.textView55, View.GONE);
        }

        if (user.getPermisos().p_pedidos_descuento.equals("0") && user.getPermisos().descuento2.equals("0") && user.getPermisos().descuento3.equals("0") && user.getPermisos().descuento4.equals("0") && user.getPermisos().descuento5.equals("0")) {
            dialogLayout.findViewById(R.id.descuento).setVisibility(View.GONE);
        }

        // The discount key is first built from the starting values.
        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);

        // Automatic discounts for the starting quantity; the quantity watcher calls it again, with
        // false, on each change.
        HelperApp.applyAutoDiscounts(getApplicationContext(), true, quantityField.getText().toString(), gdto, dtocli, precli, discountInput1, discountField, discountInput3, discountInput4, discountInput5, cliente, companyCode,
                user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, product.incremento, product.getBulto());

        // Reiniciar contadores de decimales para la validación
        quantityDecimals = discountDecimals2 = columnCount = discountDecimals3 = discountDecimals4 = discountDecimals5 = -1;

        // Listener para el campo de cantidad
        quantityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                if (s.length() > 0) {
                    // The error clears only for a positive quantity.
                    if (HelperApp.parseDouble(quantityField, true) > 0) {
                        quantityField.setError(null);
                    }
                    HelperApp.applyAutoDiscounts(getApplicationContext(), false, quantityField.getText().toString(), gdto, dtocli, precli, discountInput1, discountField, discountInput3, discountInput4, discountInput5, cliente, companyCode,
                            user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, product.incremento, product.getBulto());
                    HelperApp.markDiscountField(discountInput1, dialogTitle, "1");
                } else {
                    // An emptied field becomes "0", selected so the next digit replaces it; this
                    // re-enters the watcher with "0".
                    quantityField.setText("0");
                    quantityField.selectAll();
                }
            }
        });

        // Listener para el campo de descuento 1
        quantityField.setOnKeyListener(new PresupuestoKeyListener2(this, 0));
        discountInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                if (s.length() > 0) {
                    String typed = discountInput1.getText().toString();
                    // Decimal count: a '.' just typed resets the counter to 0 and restores
                    // PercentInputFilter, and every later edit with a dot adds one. When it
                    // reaches 2 the field is capped at its length: "12." then "12.5" then "12.50"
                    // caps it at five characters.
                    char lastChar = UiHelpers.charFromEditableEnd(s, 1, typed);
                    if (lastChar == '.') {
                        discountDecimals2 = 0;
                        discountInput1.setFilters(new InputFilter[]{new PercentInputFilter()});
                    }
                    // validate decimal
                    if (discountDecimals2 >= 0) {
                        if (typed.contains(".")) {
                            if (discountDecimals2 == 2) {
                                InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(s.length())};
                                discountInput1.setFilters(filterArray);
                            }
                            discountDecimals2++;
                        }
                    }
                    String dtoText = discountInput1.getText().toString();
                    // A lone dot is cleared and counted as 0; clearing re-enters the watcher with
                    // empty text.
                    if (dtoText.equals(".")) {
                        discountInput1.setText("");
                        dtoText = "0";
                    }
                    // Above 100 the text is rewritten by AppUtils.setTextTrimmed and re-read, so
                    // the checks below use the rewritten value.
                    if (HelperApp.parseDouble(dtoText, true) > 100) {
                        AppUtils.setTextTrimmed(discountInput1, 1, dtoText, 0);
                        discountInput1.selectAll();
                        dtoText = discountInput1.getText().toString();
                    }
                    double dto1 = HelperApp.parseDouble(dtoText, true);
                    // Above 99.99 the line is a gift: the other four fields are zeroed and
                    // disabled. Their own watchers reset the type label as they fire, so REGALO is
                    // written after them.
                    if (dto1 > 99.99) {
                        discountField.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountField.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput4.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        // Otherwise the discount key is rebuilt from all fields.
                        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput1, dialogTitle, "1");

                }
                // This sits outside the non-empty branch, so clearing a discount also refreshes
                // the final price, as long as the quantity passes HelperApp.hasValue.
                if (HelperApp.hasValue(quantityField)) {
                    HelperApp.updateFinalPrice(activity, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                }

            }
        });
        discountInput1.setOnKeyListener(new PresupuestoKeyListener3(this, 0));
        // Same steps as discountInput1's watcher, counting decimals in columnCount and reporting
        // field "2"; a gift zeroes and disables fields 1, 3, 4 and 5.
        discountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                if (s.length() > 0) {
                    String typed = discountField.getText().toString();
                    char lastChar = UiHelpers.charFromEditableEnd(s, 1, typed);
                    if (lastChar == '.') {
                        columnCount = 0;
                        discountField.setFilters(new InputFilter[]{new PercentInputFilter()});
                    }
                    // validate decimal
                    if (columnCount >= 0) {
                        if (typed.contains(".")) {
                            if (columnCount == 2) {
                                InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(s.length())};
                                discountField.setFilters(filterArray);
                            }
                            columnCount++;
                        }
                    }
                    String dtoText = discountField.getText().toString();
                    if (dtoText.equals(".")) {
                        discountField.setText("");
                        dtoText = "0";
                    }
                    if (HelperApp.parseDouble(dtoText, true) > 100) {
                        AppUtils.setTextTrimmed(discountField, 1, dtoText, 0);
                        discountField.selectAll();
                        dtoText = discountField.getText().toString();
                    }
                    double dtoValue2 = HelperApp.parseDouble(dtoText, true);
                    if (dtoValue2 > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput4.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountField, dialogTitle, "2");

                }
                if (HelperApp.hasValue(quantityField)) {
                    HelperApp.updateFinalPrice(activity, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                }
            }
        });
        discountField.setOnKeyListener(new PresupuestoKeyListener2(this, 1));
        // Same steps with discountDecimals3 and field "3"; a gift zeroes and disables fields 1, 2,
        // 4 and 5.
        discountInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                if (s.length() > 0) {
                    String typed = discountInput3.getText().toString();
                    char lastChar = UiHelpers.charFromEditableEnd(s, 1, typed);
                    if (lastChar == '.') {
                        discountDecimals3 = 0;
                        discountInput3.setFilters(new InputFilter[]{new PercentInputFilter()});
                    }

                    // validate decimal
                    if (discountDecimals3 >= 0) {
                        if (typed.contains(".")) {
                            if (discountDecimals3 == 2) {
                                InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(s.length())};
                                discountInput3.setFilters(filterArray);
                            }
                            discountDecimals3++;
                        }
                    }

                    String dtoText = discountInput3.getText().toString();
                    if (dtoText.equals(".")) {
                        discountInput3.setText("");
                        dtoText = "0";
                    }
                    if (HelperApp.parseDouble(dtoText, true) > 100) {
                        AppUtils.setTextTrimmed(discountInput3, 1, dtoText, 0);
                        discountInput3.selectAll();
                        dtoText = discountInput3.getText().toString();
                    }
                    double dtoValue3 = HelperApp.parseDouble(dtoText, true);
                    if (dtoValue3 > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountField.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountField.setEnabled(false);
                        discountInput4.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput3, dialogTitle, "3");

                }
                if (HelperApp.hasValue(quantityField)) {
                    HelperApp.updateFinalPrice(activity, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                }

            }
        });
        discountInput3.setOnKeyListener(new PresupuestoKeyListener3(this, 1));
        // Same steps with discountDecimals4 and field "4"; a gift zeroes and disables fields 1, 2,
        // 3 and 5.
        discountInput4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                if (s.length() > 0) {
                    String typed = discountInput4.getText().toString();
                    char lastChar = UiHelpers.charFromEditableEnd(s, 1, typed);
                    if (lastChar == '.') {
                        discountDecimals4 = 0;
                        discountInput4.setFilters(new InputFilter[]{new PercentInputFilter()});
                    }

                    // validate decimal
                    if (discountDecimals4 >= 0) {
                        if (typed.contains(".")) {
                            if (discountDecimals4 == 2) {
                                InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(s.length())};
                                discountInput4.setFilters(filterArray);
                            }
                            discountDecimals4++;
                        }
                    }

                    String dtoText = discountInput4.getText().toString();
                    if (dtoText.equals(".")) {
                        discountInput4.setText("");
                        dtoText = "0";
                    }
                    if (HelperApp.parseDouble(dtoText, true) > 100) {
                        AppUtils.setTextTrimmed(discountInput4, 1, dtoText, 0);
                        discountInput4.selectAll();
                        dtoText = discountInput4.getText().toString();
                    }
                    double dtoValue4 = HelperApp.parseDouble(dtoText, true);
                    if (dtoValue4 > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountField.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountField.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput4, dialogTitle, "4");

                }
                if (HelperApp.hasValue(quantityField)) {
                    HelperApp.updateFinalPrice(activity, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                }

            }

        });
        discountInput4.setOnKeyListener(new PresupuestoKeyListener2(this, 2));
        // Same steps with discountDecimals5 and field "5"; a gift zeroes and disables fields 1 to
        // 4.
        discountInput5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                if (s.length() > 0) {
                    String typed = discountInput5.getText().toString();
                    char lastChar = UiHelpers.charFromEditableEnd(s, 1, typed);
                    if (lastChar == '.') {
                        discountDecimals5 = 0;
                        discountInput5.setFilters(new InputFilter[]{new PercentInputFilter()});
                    }

                    // validate decimal
                    if (discountDecimals5 >= 0) {
                        if (typed.contains(".")) {
                            if (discountDecimals5 == 2) {
                                InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(s.length())};
                                discountInput5.setFilters(filterArray);
                            }
                            discountDecimals5++;
                        }
                    }
                    String dtoText = discountInput5.getText().toString();
                    if (dtoText.equals(".")) {
                        discountInput5.setText("");
                        dtoText = "0";
                    }
                    if (HelperApp.parseDouble(dtoText, true) > 100) {
                        AppUtils.setTextTrimmed(discountInput5, 1, dtoText, 0);
                        discountInput5.selectAll();
                        dtoText = discountInput5.getText().toString();
                    }
                    double dtoValue5 = HelperApp.parseDouble(dtoText, true);
                    if (dtoValue5 > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountField.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountField.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput4.setEnabled(false);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput5, dialogTitle, "5");

                }
                if (HelperApp.hasValue(quantityField)) {
                    HelperApp.updateFinalPrice(activity, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                }

            }

        });
        // On delete with text present, one decimal is taken off the count and the filter becomes a
        // LengthFilter of getMaxEms(); if the text ends in '.', the count is set to 1. Returning
        // false lets the deletion go through.
        discountInput5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(discountInput5)) {
                        discountDecimals5 -= 1;
                        InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(discountInput5.getMaxEms())};
                        discountInput5.setFilters(filterArray);
                        char lastChar = UiHelpers.charFromStringEnd(discountInput5.getText().toString(), 1);
                        if (lastChar == '.')
                            discountDecimals5 = 1;
                    }
                }
                return false;
            }

        });

        // Listeners de los botones +/- para minimo y bulto
        Button btnMenos = (Button) dialogLayout.findViewById(R.id.btnMenosMinimo);
        Button btnMas = (Button) dialogLayout.findViewById(R.id.btnMasMinimo);
        Button btnMenos2 = (Button) dialogLayout.findViewById(R.id.btnMenosBulto);
        Button btnMas2 = (Button) dialogLayout.findViewById(R.id.btnMasBulto);

        // The two '+' buttons share the last argument 2 and differ in the step text they pass,
        // tipo or bulto.
        final String finalTipo = tipo;
        btnMenos.setOnClickListener(new QuantityStepClickListener2(this, finalTipo, activity, gdto, dtocli, precli, product, 0));
        btnMas.setOnClickListener(new QuantityStepClickListener2(this, finalTipo, activity, gdto, dtocli, precli, product, 2));

        final String finalBulto = bulto;

        btnMenos2.setOnClickListener(new QuantityStepClickListener2(this, finalBulto, activity, gdto, dtocli, precli, product, 1));
        btnMas2.setOnClickListener(new QuantityStepClickListener2(this, finalBulto, activity, gdto, dtocli, precli, product, 2));

        // 9. CREAR Y MOSTRAR EL DIÁLOGO
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        // The Ok button gets NoOpDialogClickListenerT here.
        builder.setPositiveButton("Ok", new NoOpDialogClickListenerT());

        // Botón "Cancelar": Cierra el diálogo
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // Cerrar el diálogo
                // Cancel hides the keyboard and, after a scan, reopens the scanner.
                configureSoftInput();
                if (discountMode) {
                    openBarcodeScanner();
                }
            }
        });

        activeDialog = builder.create();

        // 10. LISTENER onShow DEL DIÁLOGO
        activeDialog.setOnShowListener(new PresupuestoQuantityDialogShowListener(this, product, activity, dto, dto2, dto3, dto4, dto5, operationMode, fletes, db, lockStock));
        // 11. CONFIGURAR Y MOSTRAR EL DIÁLOGO
        activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // Mostrar siempre el teclado
        activeDialog.setCancelable(false); // No se puede cancelar tocando fuera
        activeDialog.show();
    }

    /**
     * Clears filters and reloads in mode 4: all of them with filterFlag5 set, otherwise the level
     * in activeFilterIndex and those below it. filtro is not read.
     */
    public final void resetFilters(int filtro) {
        fabMenu2.close(true);
        // With a query present, the first setIconified(true) clears it and the second collapses
        // the view.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!codeSearchView.isIconified()) {
            codeSearchView.setIconified(true);
            codeSearchView.setIconified(true);
        }
        new ArrayList<String>();
        // Full reset (onSaveOrExit's filterFlag5): all five filters, the stock, discount and
        // pre-authorised toggles, both sorts, the amount sort button and the most-bought selection
        // go back to their defaults.
        if (filterFlag5) {
            filterActive = false;
            fabAdd.setColorNormalResId(R.color.colorAccent);
            categoryList1 = StringViewUtils.setButtonTag(0, fabAdd);
            filter1Active = false;
            fabOneReloading = false;
            fabCategory2.setColorNormalResId(R.color.colorAccent);
            categoryList2 = StringViewUtils.setButtonTag(0, fabCategory2);
            fabOneHidden = false;
            especieFiltered = false;
            discountButton.setColorNormalResId(R.color.colorAccent);
            categoryList3 = StringViewUtils.setButtonTag(0, discountButton);
            discountEnabled = false;
            especieLoaded = false;
            fabCart.setColorNormalResId(R.color.colorAccent);
            categoryList4 = StringViewUtils.setButtonTag(0, fabCart);
            fabThreeHidden = false;
            filterCategory5Active = false;
            fabCategory5.setColorNormalResId(R.color.colorAccent);
            categoryList5 = StringViewUtils.setButtonTag(0, fabCategory5);
            fabMenu = false;
            activeFilterCodes.clear();
            fabStock.setColorNormalResId(R.color.colorAccent);
            fabStock.setImageResource(R.mipmap.con_stock);
            fabStock.setLabelText("Filtrar por stock");
            stockFilterCount = 0;
            fabDiscount.setColorNormalResId(R.color.colorAccent);
            fabDiscount.setImageResource(R.mipmap.con_descuento);
            fabDiscount.setLabelText("Filtrar por descuento");
            discountFilterCount = 0;
            fabPreDiscount.setColorNormalResId(R.color.colorAccent);
            fabPreDiscount.setImageResource(R.mipmap.regalito_white);
            fabPreDiscount.setLabelText("Dtos. pre autorizados");
            preAuthFilterCount = 0;
            fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
            fabSortNumeric.setColorNormalResId(R.color.colorAccent);
            alphabeticSortActive = false;
            numericSortActive = false;
            fabSortAmount.setVisibility(View.GONE);
            filterList2 = new ArrayList<String>(baseListB);
            categoryNames = new ArrayList<String>(baseListA);
            familyNames = new ArrayList<String>(baseListC);
            fabDelete.setColorNormalResId(R.color.colorAccent);
            fabDelete.setLabelText("Productos más comprados");
            mostBoughtKey = "";
            mostBoughtMap = new HashMap<>();
        } else {
            // al quitar un filtro se reinician los filtros que dependen de el
            switch (activeFilterIndex) {
                // Rubro: resets rubro and every level below and restores all option lists. The
                // helpers have just cleared the lower flags, so code "3" stays only with a
                // supplier selection.
                case 0:
                    filterActive = false;
                    fabAdd.setColorNormalResId(R.color.colorAccent);
                    categoryList1 = StringViewUtils.setButtonTag(0, fabAdd);
                    filter1Active = false;
                    resetFabOne();
                    resetFabTwo();
                    resetFabThree();
                    filterList2 = new ArrayList<String>(baseListB);
                    categoryNames = new ArrayList<String>(baseListA);
                    familyNames = new ArrayList<String>(baseListC);
                    if (!fabOneReloading && !especieFiltered && !especieLoaded && !filterCategory5Active) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                // Subrubro: resets the subrubro, especie and subespecie levels; code "3" stays for
                // a rubro or supplier selection.
                case 1:
                    resetFabOne();
                    resetFabTwo();
                    resetFabThree();
                    categoryNames = new ArrayList<String>(baseListA);
                    familyNames = new ArrayList<String>(baseListC);
                    if (!filterActive && !especieFiltered && !especieLoaded && !filterCategory5Active) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                // Especie and subespecie; code "3" stays for a rubro, subrubro or supplier
                // selection.
                case 2:
                    resetFabTwo();
                    resetFabThree();
                    familyNames = new ArrayList<String>(baseListC);
                    if (!filterActive && !fabOneReloading && !especieLoaded && !filterCategory5Active) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                // Subespecie only; code "3" stays while any other level is set.
                case 3:
                    resetFabThree();
                    if (!filterActive && !fabOneReloading && !especieFiltered && !filterCategory5Active) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                // Supplier only; code "3" stays while any category level is set.
                case 4:
                    filterCategory5Active = false;
                    fabCategory5.setColorNormalResId(R.color.colorAccent);
                    categoryList5 = StringViewUtils.setButtonTag(0, fabCategory5);
                    fabMenu = false;
                    if (!filterActive && !fabOneReloading && !especieFiltered && !especieLoaded) {
                        activeFilterCodes.remove("3");
                    }
                    break;
            }
        }
        // Mode 4 shows the new rows and copies them into allProducts2.
        new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{4});
    }

    /**
     * Resets the subrubro level: flag, button colour and check-all state, with its selection list
     * taken from StringViewUtils.setButtonTag.
     */
    public final void resetFabOne() {
        this.fabOneReloading = false;
        this.fabCategory2.setColorNormalResId(R.color.colorAccent);
        this.categoryList2 = StringViewUtils.setButtonTag(0, this.fabCategory2);
        this.fabOneHidden = false;
    }

    /**
     * Same reset for the especie level.
     */
    public final void resetFabTwo() {
        this.especieFiltered = false;
        this.discountButton.setColorNormalResId(R.color.colorAccent);
        this.categoryList3 = StringViewUtils.setButtonTag(0, this.discountButton);
        this.discountEnabled = false;
    }

    /**
     * Same reset for the subespecie level.
     */
    public final void resetFabThree() {
        this.especieLoaded = false;
        this.fabCart.setColorNormalResId(R.color.colorAccent);
        this.categoryList4 = StringViewUtils.setButtonTag(0, this.fabCart);
        this.fabThreeHidden = false;
    }

    public final void configureSoftInput() {
        // activeDialog must already exist.
        this.activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The scanned code comes back as request 3.
     */
    public final void openBarcodeScanner() {
        Intent intento = new Intent(getApplicationContext(), BarCodeActivity.class);
        intento.putExtra("barcode", true);
        startActivityForResult(intento, 3);
    }

	/**
	 * Static; setupScreen, onDestroy and onResume (with sessionFlag) set it back to -1.
	 */
	public static int lastClickedPosition = -1;
	/**
	 * SQL fragment that narrows pre-authorised discount lookups to this company: empty when
	 * DESPREAUTCOMPARTIR is enabled, otherwise " AND empresa=" plus the code. updateItems passes
	 * it to the database and openDiscountsActivity passes it on.
	 */
	public static String discountConditionStatic;
	/**
	 * The cart: the lines added to the quote, each with its quantity and discounts; saveBudget
	 * serialises it, and a line whose enable is "N" counts as confirmed.
	 */
	public ArrayList<ProductModel> products = new ArrayList<>();
	/**
	 * The list from the last load in modes 1 to 4 and 6; applyImportedProducts merges imported
	 * lines into it and shows it.
	 */
	public List<ProductModel> allProducts2;
	/**
	 * Products returned by the import activity (request 4); applyImportedProducts prices them for
	 * this client and adds them to CommonUtils.sharedValue.
	 */
	public ArrayList<ProductModel> pendingProducts;
	public ArrayList<ProductMinModel> minProducts;
	public String itemCountSuffix;
	/**
	 * The same RecyclerView as fastScrollRecyclerView (see setupScreen).
	 */
	public FastScrollRecyclerView productList;
	public ProductAdapter productAdapter;
	/**
	 * The code-descending order button (R.id.ordenar_codigo_desc).
	 */
	public FloatingActionButton addButton;
	/**
	 * The most-bought filter button (R.id.filter8).
	 */
	public FloatingActionButton fabDelete;
	/**
	 * The default-order button (R.id.ordenar_por_defecto).
	 */
	public FloatingActionButton fabCheckout;
	/**
	 * The order button that opens the sort menu (R.id.select_order), the same view as
	 * fabSelectOrder.
	 */
	public FloatingActionButton fabFour;
	/**
	 * The status line under the toolbar (R.id.estado): item label plus product count; a tap opens
	 * the popup of active filters.
	 */
	public TextView emptyText;
	/**
	 * The clear-all-filters text (R.id.quitarfiltros), shown only while filter codes are active
	 * and dataLoaded is set.
	 */
	public TextView clearFilterText;
	public int rowCount;
	/**
	 * True while the list shows one product per row; toggleLayout takes the adapter's new state
	 * and picks a LinearLayoutManager for true, a two-column grid for false.
	 */
	public boolean firstLoad;
	/**
	 * The filter toolbar item (action_filtro); refreshItemCount swaps its icon between the idle
	 * and active filter icons.
	 */
	public MenuItem menuRefresh;
	public MenuItem actionVisual;
	/**
	 * The launch extra isacopio; it hides the discounts option in showProductOptions and is passed
	 * to several started activities.
	 */
	public boolean isAcopio;
	public int lineCount;
	public boolean loadingFlag;
	public ArrayList<ProductModel> importedProducts;
	/**
	 * Number of confirmed lines on the cart badge; updateBadgeCount adds the size of
	 * CommonUtils.sharedValue. addProductCode and applyDiscounts keep it in step with
	 * confirmedNames.
	 */
	public int productCount = 0;
	/**
	 * Identifiers counted in productCount; addProductCode adds each only once, and
	 * HelperApp.syncAddedCodes receives it with products after every load.
	 */
	public ArrayList<String> confirmedNames = new ArrayList<>();
	/**
	 * True while the whole catalogue is on screen, false while toggleListMode shows only added or
	 * imported lines; toggleListMode flips it, and goBackOrFinish and continueToBudgetDetail use
	 * it to return to the catalogue first.
	 */
	public boolean needsRefresh = true;
	public int pageIndex2 = 0;
	/**
	 * True when the client has a discount rule (hasDiscountRule); it turns on the per-key quantity
	 * totals in updateItems and is passed to every ProductAdapter built here.
	 */
	public boolean busyFlagTwo;
	/**
	 * Dialog options per level: categoryNames for especie, familyNames for subespecie, brandNames
	 * for rubro.
	 */
	public List<String> categoryNames, familyNames, brandNames;
	/**
	 * Parent-to-children maps of the category levels: brandMap goes from rubro to subrubro,
	 * categoryMap from subrubro to especie and especieIndex from especie to subespecie, as
	 * HelperApp.collectChildren uses them in applyFilter.
	 */
	public LinkedHashMap<String, ArrayList<String>> categoryMap, brandMap, especieIndex;
	/**
	 * The current search text sent to queryProducts; empty means no text search.
	 */
	public String filterKey = "";
	/**
	 * The key delivered with the most-bought map, sent to queryProducts; emptied when that filter
	 * is removed.
	 */
	public String keySeven;

	/**
	 * The last non-empty search, listed as "Búsqueda" in the active-filter popup.
	 */
	public String lastQueryText = "";
	/**
	 * Makes the first refreshItemCount call hide the footer text; it is false from then on.
	 */
	public boolean firstLoad2 = true;
	public String filterSenalSfi;
	public String pedidoSfi;
	/**
	 * A copy of the loaded catalogue (modes 0, 3, 5 and 10); applyDiscounts reads stored discounts
	 * from it and replaces the edited entry.
	 */
	public ArrayList cartItems;
	// The list order chosen and the company's default (ORDPRODDEF); "3" until the config says otherwise.
	public String clientNote = "3";
	public String defaultFilter = "3";
	/**
	 * Set by a search or a catalogue-launch filter; refreshItemCount shows the clear-filters text
	 * and the footer only while it is true, and mode 10 clears it.
	 */
	public boolean dataLoaded;
    /**
     * While false, closing either search view drops code "1" and reloads; runSearch sets it back
     * to false.
     */
    public boolean dirtyFlag;
    public HelperApp appHelper;
    /**
     * The draft's type key, from the activity's short class name in lower case; saveBudget and
     * openDiscountsActivity save under it.
     */
    public String budgetCode2;
    public List<String> categoryFilters;
    /**
     * Cursor field reused by loadBudget and by each table step of SyncTask.
     */
    public Cursor cursor;
    /**
     * The quote being built; its bonificación and recargo records use the codes "001", "101" and
     * "201" for the three client rates and "002" for the payment condition.
     */
    public PresupuestoModel budget;
    /**
     * The sort menu; fabMenu3 and sortMenu name the same view.
     */
    public FloatingActionMenu fabMenu3;
    /**
     * Created in setupScreen on the main thread; refreshRunnable is posted on it.
     */
    public Handler handler;
    /**
     * True only for the duration of onSaveOrExit's resetFilters call, which then clears every
     * filter instead of one level.
     */
    public boolean filterFlag5 = false;
    /**
     * The draft's key: the client identifier, or its idweb when the identifier is empty (new
     * client).
     */
    public String budgetKey = "";
    /**
     * Total rows matched by the last query, the first element of its result; isMultiSelect and
     * isSelectionActive compare against it.
     */
    public int totalCount = 0;
    public boolean conDescuento = false;
    /**
     * The report type loadBudget reads; empty stands for "presupuesto", and loadBudget empties it
     * after use.
     */
    public String budgetType = "";
    /**
     * True from onSelectionChanged until refreshRunnable appends its page; isMultiSelect returns
     * it.
     */
    public boolean isLoading;
    /**
     * Bound to the main looper; used to release the barcode ToneGenerator after its tone.
     */
    public final Handler uiHandler = new Handler(android.os.Looper.getMainLooper());
    /**
     * Loads the next page of 50 products and appends it to the list; onSelectionChanged posts it
     * when the list scrolls near its end.
     */
    public final Runnable refreshRunnable = () -> {
        // Same query and filter state as LoadProductsTask, but starting at pageCount instead of 0.
        this.extraItems = AppDatabase.getInstance(this).queryProducts(this.cliente, this.pageCount, this.activeFilterCodes,
                this.filterKey, this.conStock, this.conDescuento, this.conDtoPreAut, this.brandFilters, this.categoryFilters,
                this.labelListThree, this.descriptionList, this.descuentoFilterList, this.keySeven, this.filterActive,
                this.fabOneReloading, this.especieFiltered, this.especieLoaded, this.filterCategory5Active, true, "", "",
                this.alphabeticSortActive, this.favoriteFilterOn, "", this.companyCode, this.columnCount2, this.clientNote);
        // LoadProductsTask sets pageCount to 50 after a full load, so the first run here fetches
        // from 50 and leaves 100, the next fetches from 100, and so on.
        this.pageCount += 50;
        List page = HelperApp.buildProductList(this, this.extraItems, this.cliente, this.baseRate, this.bonificacion2,
                this.bonificacion3, this.companyCode, this.products);
        HelperApp.syncAddedCodes(this.confirmedNames, this.products);
        // Appends to the adapter's own list, so the rows stay until the next refreshProductList
        // replaces it.
        this.productAdapter.products.addAll(page);
        this.productAdapter.notifyDataSetChanged();
        this.isLoading = false;
    };
	/**
	 * Static saved positions and codes of the category levels; -1 and "-1" mean none, and they are
	 * reset together with savedSubespecieIndex.
	 */
	public static int savedSubrubroIndex = -1;
	public static int savedEspecieIndex = -1;
	public static String savedRubroCode = "-1";
	public static String savedSubrubroCode = "-1";
	public static String savedEspecieCode = "-1";
	public static String savedSubespecieCode = "-1";
	/**
	 * The supplier filter button (R.id.filter7), shown only with the supplier filter permission.
	 */
	public FloatingActionButton fabCategory5;
	/**
	 * filterActive flags an active rubro selection; favoriteFilterOn is the most-ordered filter
	 * behind code "5"; filterCategory5Active flags an active supplier selection.
	 */
	public boolean filterActive;
	public boolean favoriteFilterOn;
	public boolean filterCategory5Active;
	/**
	 * Set to -1 each time the price dialog opens.
	 */
	public int selectedIndex;
	public int selectedSize;
	/**
	 * Labels of the four category levels; CAJAPETIQUETA can replace them, and an empty label
	 * leaves that level's button hidden.
	 */
	public String filterLabel1;
	public String filterLabel2;
	public String especieLabel;
	public String filterLabel5;
	/**
	 * The CAJAPETIQUETA value split on '-' with empty parts kept; passed to the product adapter
	 * and to CargaRapidaActivity.
	 */
	public String[] cajaPetiqueta = new String[0];
	public boolean itemsModified;
	/**
	 * allowEdit is CSPROD equal to "1"; it and the CSPRODTXT, AUXWA and CODPRODALFA values below
	 * go to the product adapters, and CODPRODALFA "1" lets the code search take text.
	 */
	public boolean allowEdit;
	/**
	 * The product the price dialog or a barcode scan picked; the first path of applyDiscounts
	 * works on it.
	 */
	public ProductModel selectedProduct;
	public String csProdTexto;
	public String auxWa;
	public String codProdAlfa;
	/**
	 * The header text from setupScreen (client and price list); refreshItemCount writes the
	 * product count after it.
	 */
	public String itemLabel;
	public FastScrollRecyclerView fastScrollRecyclerView;
	public ArrayList itemBuffer;
	/**
	 * The whole catalogue from modes 0, 5 and 10; onProductsLoaded merges the cart into it, and in
	 * a catalogue launch without filters an empty list makes onCreateOptionsMenu start the first
	 * load.
	 */
	public List<ProductModel> allProducts;
	public List<ProductModel> filteredProducts;
	/**
	 * Supplier code to supplier name, filled once by LoadProductsTask; HelperApp.getKeysForValues
	 * maps chosen names back to codes through it.
	 */
	public HashMap<String, String> codeToName;
	public List<String> labelList;
	public String selectedKey;
	/**
	 * The promo footer; setupScreen assigns it first, so null here means setup has not run, which
	 * onCreateOptionsMenu, onResume and onActivityResult check.
	 */
	public LinearLayout footerLayout;
	public List<String> categoryList5;
	public ArrayList filterItems;
	public FloatingActionButton fabSelectOrder;
	public ArrayList filterItemsCopy;
	public FloatingActionButton fabSortNameDesc;
	public com.google.android.material.floatingactionbutton.FloatingActionButton fabHelp;
	public FloatingActionButton fabAddProduct;
	/**
	 * The subespecie selection in force before the last subespecie dialog OK, restored by
	 * applyFilterSelection.
	 */
	public ArrayList especieSnapshot;
	public Intent launchIntent;
	public FloatingActionButton fabSortAmount;
	/**
	 * The supplier selection in force before the last supplier dialog OK, restored by
	 * applyFilterSelection.
	 */
	public ArrayList descuentoFiltered;
	public FloatingActionMenu filterMenu;
	public FloatingActionButton fabSortCodeAsc;
	public FloatingActionMenu sortMenu;
	/**
	 * Progress dialog shown by each LoadProductsTask and dismissed in its onPostExecute.
	 */
	public ProgressWaitDialog catalogStore;
	public boolean clientHasDiscountRule;
	public boolean filterEnabled = false;
	/**
	 * UNIDADESPACK config value, passed on as "incrementar".
	 */
	public String defaultPriceList = "1";
	/**
	 * VALIDARCANTIDAD config value, passed on as "validarcantidad".
	 */
	public String defaultDiscountType = "0";
	/**
	 * MOSTRARSTOCK config value parsed as an int; a non-numeric value throws
	 * NumberFormatException, which the appconfig loop does not catch because it catches only
	 * JSONException.
	 */
	public int defaultViewType = 2;
	/**
	 * CAJAPRODUCTO config value, passed to the adapters; a '1' at index 9 makes the code search
	 * send 1 instead of 2.
	 */
	public String boxFlags = "111000000";
	public boolean conDtoPreAut = false;
	public String clientNoteValue;
	public String imageMode;
	/**
	 * Config switches: "1" shows the star-products, most-ordered and stock filter buttons
	 * respectively; any other value hides them.
	 */
	public String filtrarEstrella = "";
	public String filtrarMasPedidos = "";
	public String filtrarStock = "";
	/**
	 * The launch extra frompromociones; setupScreen clears it once the cart has content, and the
	 * request-6 result sets it before going to the detail step.
	 */
	public boolean fromPromotions;
    public int itemIndex;
    public int home;
    public int listIndex;
    public FloatingActionButton fabSecondary;
    public FloatingActionButton fabTertiary;
    public String[] labelArray;
    public MenuItem cartMenuItem;
    public boolean listLayoutActive;
    public ArrayList<ProductModel> searchResults;
    public String selectedCategory;
    public String extraInfo;
    public double orderTotal;
    public List<ProductModel> displayedProducts;
    public int selectedPosition;
    public List<String> labelListThree;
    public LinearLayout emptyView;
    public ArrayList listThirteen;
    public ArrayList listFourteen;
    public List<Object> listItems;
    public FloatingActionButton fabEspecie;
    public Intent resultIntent;
    public FloatingActionButton fabSubespecie;
    public FloatingActionButton fabClear;
    public FloatingActionButton fabRubro;
    public FloatingActionButton fabSubrubro;
    public boolean searchActive = false;
    /**
     * Position in the stock filter's three-tap cycle: from 0 the next tap sets with stock, from 1
     * without stock, from 2 it removes the filter.
     */
    public int pageIndex = 0;
    public boolean filterChanged = true;
    public double baseRate2 = 0.0;
    public double bonificacion3Value = 0.0;
    public String orderId;
    public String priceListCode;
    public String paymentTerms;
    public boolean editingOrder;
    public boolean preserveFilterCodes;
    public MenuItem actionSearch;
    public MenuItem actionSearchCode;
    public MenuItem filterMenuItem;
    /**
     * Values from the pre-authorised discounts result (request 5): the remaining difference, the
     * discount applied when that difference is 0, and the quantities by product identifier.
     */
    public double difference;
    public double discount;
    public HashMap<String, Double> amountMap;
    public com.google.android.material.floatingactionbutton.FloatingActionButton materialFab;
    public FloatingActionButton fabFilter;
    public FloatingActionButton fabScan;
    public int totalCountValue = 0;
    public boolean descuentoadjudicado = false;
    /**
     * Static reference to the latest instance, set in onCreate.
     */
    public static Wizard_presupuesto_2_pro currentInstance;
    public String company_code;
    public ArrayList arrayOne;
    public int homeMode;
    public LayerDrawable badgeLayer;
    /**
     * Static; when set, onResume resets the saved category positions and codes.
     */
    public static boolean sessionFlag;
	public List<String> categoryCodes, filterCodes;
	public boolean toggleState;
	public boolean loadedFlag = false;
	public boolean syncedFlag = false;
	public boolean importFlag;
	public int currentOffset;
    public String pendingSearch;
    public int firstVisibleItem;
    public int visibleItemCount;
    public int totalItemCount;
    public String[] sortOptions;
    public List<String> providerNames;
    public String selectedProvider;
    public List<String> providerCodes;
    public FloatingActionButton filterFab;
    public FloatingActionButton cartFab;
    public FloatingActionButton scrollTopFab;
    public boolean cartVisible;
    public int currentPage = 0;
    public int gridColumns = 2;
    public String lastQuery;
    /**
     * Offset of the next page refreshRunnable fetches.
     */
    public int pageCount;
    public String sortOrder;


	@Override
	public final boolean onQueryTextChange(String s) {
		// Every text change stores the text and tries a search; runSearch ignores an empty text,
		// so clearing the field alone does not reload, while closing the view does.
		filterKey = s;
		loadingFlag = true;
		runSearch();
		return true;
	}

	@Override
	public final boolean onQueryTextSubmit(String s) {
		// Submitting behaves like another text change.
		return onQueryTextChange(s);
	}

	public final void addProductCode(ProductModel prod) {
		// An identifier already counted is not counted again; the badge is refreshed either way.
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

		HashMap<String, Double> percMap = new HashMap<>() ;
		double discountp = 0.0;
		AppDatabase appDatabase = AppDatabase.getInstance(this);
		boolean code_in=false;

		String codigo = item.getIdentificador();
		for (int i = 0; i < items.size(); i++) {
			discountp = 0.0;
			boolean pcode = items.get(i).getIdentificador().contains("_");

			// A row is replaced when its identifier equals the item's or, for a new (duplicated)
			// item, when the row's identifier has an underscore and UiHelpers.matchesPrefix links
			// it to the item's code.
			if (items.get(i).getIdentificador().equals(codigo) || (item.isnew && pcode && UiHelpers.matchesPrefix(codigo, "_", 0, items.get(i).getIdentificador()))) {
				items.remove(items.get(i));
				items.add(i, item);

				code_in=true;
			}

			// With a client discount rule, quantities are summed per key from findDpaPrice, e.g.
			// two rows with the same key and quantities 3 and 2 give 5.
			if (busyFlagTwo) {
				String dprkey = appDatabase.findDpaPrice(items.get(i), discountConditionStatic, cliente);

				try {
					// A key not seen yet starts at 0.0; a quantity that fails to parse is logged
					// and left out of the sum.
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

		// An item matching no row is appended only when isnew is true; otherwise the list keeps
		// its rows.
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
		if (busyFlagTwo) {
			Iterator<Map.Entry<String, Double>> iterator = percMap.entrySet().iterator();
			HashMap<String, Double> percmapTmp = new HashMap<>(percMap);
			while (iterator.hasNext()) {
				Map.Entry<String, Double> parPorcentajeTmp = iterator.next();
				String dprkey = parPorcentajeTmp.getKey();
				double number = parPorcentajeTmp.getValue();

				// The summed quantity picks the pre-authorised discount for the key; element 0
				// becomes the desprea of every row sharing that key.
				porcentajeDescuento = appDatabase.getDescuentoDespreaut(dprkey, discountConditionStatic, number);

				for (int i = 0; i < items.size(); i++) {
					try {
						if (dprkey.equals(appDatabase.findDpaPrice(items.get(i), discountConditionStatic, cliente))) {
							ProductModel tmpprod;
							tmpprod = items.get(i);

							tmpprod.setDesprea(porcentajeDescuento[0]);

							items.remove(items.get(i));
							items.add(i, tmpprod);

							// Each repriced row is replaced in place and also handed to the
							// adapter.
							productAdapter.replaceProduct(tmpprod);
						}
					} catch (Exception e) {
						Log.e("wizard2_pro_p1", "updateitems error 3");
						e.printStackTrace();
					}
				}
				// Processed keys are removed from the map as the loop goes.
				iterator.remove();
			}
		} else {

			productAdapter.notifyDataSetChanged();

		}

		// Refreshes the adapter in both branches.
		productAdapter.notifyDataSetChanged();
	}

	/**
	 * Muestra el diálogo para validar el password y poder seguir operando.
	 */
	public final void showPasswordDialog(String ruta, String id_usr, String psw, String cliente, String pwd, String permisos, int auditable, String arr_input, String[] fecha) {

		// The custom title carries sync and info icons; the sync icon asks HelperApp.syncPassword
		// to refresh the user's password for this company.
		View customTitle = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogLayout = inflater.inflate(R.layout.dialog_validpassword, null);
		TextView passwordField = (TextView) dialogLayout.findViewById(R.id.password);
		TextInputLayout passwordResponse = (TextInputLayout) dialogLayout.findViewById(R.id.etPasswordLayout);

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
		// Margins are raw pixels, not dp.
		params.setMargins(50, 50, 50, 10);  //(int left, int top, int right, int bottom)
		dialogLayout.setLayoutParams(params);
		container.addView(dialogLayout);

		// arr_input goes into a hidden text view of the layout.
		final TextView arr_in = (TextView) dialogLayout.findViewById(R.id.txtinvisible);
		arr_in.setText(arr_input);
		TextView fechaPsw = (TextView) dialogLayout.findViewById(R.id.txtfecha);
		// fecha needs at least two elements; they fill the date text.
		fechaPsw.setText(String.format(getString(R.string.txtfechapassword), fecha[0], fecha[1]));

		builder.setView(container).setCustomTitle(customTitle);
		// The Ok button gets a listener that does nothing; the OnShowListener set below receives
		// the dialog, its views and every argument.
		builder.setPositiveButton("ACEPTAR", new NoOpDialogClickListener())
				.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						// Cancelling hides the keyboard and, after a scan, reopens the scanner.
						configureSoftInput();

						if (discountMode) {
							openBarcodeScanner();
						}
					}
				});
		AlertDialog alertDialog = builder.create();

		alertDialog.setOnShowListener(new PresupuestoPasswordDialogShowListener(this, alertDialog, dialogLayout, passwordField, ruta, id_usr, psw, cliente, pwd, permisos, auditable, passwordResponse));

		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		alertDialog.setCancelable(false);
		alertDialog.show();

	}

	public final void refreshItemCount(int cnt) {
		// Writes itemLabel followed by the count: 1 gives "1 Producto" and 12 gives "12
		// Productos".
		UiHelpers.appendToView(UiHelpers.newBuilderWithInt(cnt).append(cnt == 1 ? " Producto" : " Productos"), itemLabel, emptyText);

		// No filter codes and the default order: the filter menu button and the filter icon show
		// the idle state and the clear text is hidden.
		if (activeFilterCodes.size() <= 0 && clientNote.equals(defaultFilter)) {
			fabMenu2.setMenuButtonColorNormalResId(R.color.colorAccent);
			clearFilterText.setVisibility(View.GONE);

			if(menuRefresh != null) {
				menuRefresh.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
			}
		} else {
			fabMenu2.setMenuButtonColorNormalResId(R.color.colorPrimary);

			// A non-default order also highlights the order button.
			if(!clientNote.equals(defaultFilter)) {
				fabFour.setColorNormalResId(R.color.colorPrimary);
			}

			if (activeFilterCodes.size() > 0 && dataLoaded) {
				clearFilterText.setVisibility(View.VISIBLE);
			} else {
				clearFilterText.setVisibility(View.GONE);
			}

			if(menuRefresh != null) {
				menuRefresh.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
			}
		}

		// The footer stays hidden on the first call, while the clear text is hidden, and for one
		// company configuration; otherwise it appears once dataLoaded is set.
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

	public final void loadFilterData() {
		// getRubroFilters with levels 2 and 3 returns especie names, subespecie names and the
		// especie-to-subespecie map; the name lists also become the unfiltered bases.
		ArrayList filtersData = AppDatabase.getInstance(this).getRubroFilters(cliente, 2, 3, companyCode);

		categoryNames = (List<String>) filtersData.get(0);
		// baseListA is the same list object as categoryNames; applyFilter and resetFilters assign
		// new lists to categoryNames, so baseListA keeps the unfiltered options.
		baseListA = (List<String>) filtersData.get(0);

		familyNames = (List<String>) filtersData.get(1);

		baseListC = (List<String>) filtersData.get(1);

		especieIndex = (LinkedHashMap<String, ArrayList<String>>) filtersData.get(2);
	}

	/**
	 * Merges the lines of an imported report into the cart: each imported line is priced from this
	 * client's product row, marked confirmed, and either replaces the cart line with the same
	 * identifier or is appended; lines whose product is missing for the client are only counted.
	 * pendingProducts are priced the same way and added to CommonUtils.sharedValue, and a dialog
	 * reports the counts.
	 */
	public final void applyImportedProducts(){

		// A snapshot, so replacing lines in products does not disturb the positions being
		// compared.
		ArrayList<ProductModel> exist_products = new ArrayList<>(products);
		int coincide=0;
		ProductModel aux;

		AppDatabase appDatabase = AppDatabase.getInstance(this);

		int existCounter = 0, noExistCounter = 0, updatedCounter=0;

		ArrayList<ProductModel> aux_importedProds = new ArrayList<>();

		for (int i=0; i < importedProducts.size(); i++) {

			String new_prod = importedProducts.get(i).getIdentificador();
			// Looked up by base identifier, so a duplicated line (code plus suffix) is priced from
			// its original product.
			Cursor cursor = appDatabase.getProductForClient(cliente, importedProducts.get(i).getIdentificadorBase(), false, companyCode);

			if (cursor != null && cursor.moveToFirst()) {

				List<ProductModel> returnProducts = (List<ProductModel>) ProductModel.parseCursor(cursor, this, cliente.getListapre(), baseRate, bonificacion2, bonificacion3, cliente, companyCode).get(0);

				aux = returnProducts.get(0);

				// Prices are recomputed from the client's current product row and the three client
				// rates.
				importedProducts.get(i).calculatePrices(this,
						aux,
						cliente.getMoneda(),
						baseRate,
						bonificacion2,
						bonificacion3);

				// "N" marks the line as confirmed in the cart.
				importedProducts.get(i).setEnable("N");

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
				// The same replace-or-append is done on allProducts2, the list shown afterwards.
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

			if (cursor != null) {
				cursor.close();
			}
		}

		// importedProducts keeps only the lines that were found, for toggleListMode(true) to show.
		importedProducts.clear();
		importedProducts.addAll(aux_importedProds);

		ArrayList<ProductModel> cartTotalItems = new ArrayList<>();

		// An existing shared cart is extended rather than replaced.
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

		// Shows allProducts2 with the merged lines and marks the full catalogue as on screen.
		refreshProductList(allProducts2);

		needsRefresh = true;

		String message= "", message2;

		if (existCounter != 0){
			// E.g. 2 added and 1 updated give "Se agregaron 2 productos y se actualizó 1 producto
			// del actual pedido. "; with no update the first part ends in " al actual pedido. ".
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

		// && binds tighter than ||: the cart message is used when nothing was added or updated but
		// something was missing, or for any promotion launch; otherwise the imported lines are
		// shown.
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
				// Only a promotion launch moves on to the detail step from here.
				if(getIntent().getBooleanExtra("haspromocion", false )) {
					continueToBudgetDetail(false);
				}
			}

		});

		activeDialog = builderMsg.create();
		activeDialog.show();

	}

	/**
	 * Callback of appHelper.loadTopPurchases, started from the most-bought button: it stores the
	 * map and key, marks the button, adds code "10" once, switches the order to "6" and reloads in
	 * mode 2.
	 */
	@Override
	public final void onMostBoughtLoaded(String key, HashMap productosMasComprados) {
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

	/**
	 * getRubroFilters with levels 0 and 1 returns rubro names, subrubro names and the
	 * rubro-to-subrubro map; the subrubro list also becomes baseListB.
	 */
	public final void loadFilterLists() {
		ArrayList filtersData2 = AppDatabase.getInstance(this).getRubroFilters(cliente, 0, 1, companyCode);

		brandNames = (List<String>) filtersData2.get(0);
		filterList2 = (List<String>) filtersData2.get(1);
		baseListB = (List<String>) filtersData2.get(1);
		brandMap = (LinkedHashMap<String, ArrayList<String>>) filtersData2.get(2);
	}

	/**
	 * Only the map of levels 1 and 2 is kept: subrubro to especie.
	 */
	public final void loadCategoryMap() {
		categoryMap = (LinkedHashMap<String, ArrayList<String>>) AppDatabase.getInstance(this).getRubroFilters(cliente, 1, 2, companyCode).get(2);
	}

	/**
	 * Back first leaves the added-products list; from the catalogue it saves the draft and
	 * finishes with RESULT_OK.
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

	/**
	 * Opens the activities list for the chosen client with request 4, whose result imports a
	 * report; lineCount 0 asks for operacion 3 titled "Pedidos", any other value for operacion 2
	 * titled "Presupuestos".
	 */
	public final void openActivities() {
		Intent intent = new Intent(Wizard_presupuesto_2_pro.this, MisActividades.class);
		intent.putExtra("usuario", user);
		intent.putExtra("cliente", client);
		intent.putExtra("isacopio", isAcopio);
		intent.putExtra("operacion", lineCount == 0 ? 3 : 2);
		intent.putExtra("tit_c", lineCount == 0 ? "Pedidos" : "Presupuestos");
		intent.putExtra("fromvolcado", true);
		startActivityForResult(intent, 4);
	}

	/**
	 * The icon is set from the state before the toggle, so afterwards it names the layout the next
	 * tap will switch back to.
	 */
	public final void toggleLayout() {
		if (firstLoad) {
			actionVisual.setIcon(getDrawable(R.mipmap.list_icon));
		} else {
			actionVisual.setIcon(getDrawable(R.mipmap.grid_icon));
		}

		// The adapter flips its own view mode and returns it; true gets a vertical list, false a
		// two-column grid.
		firstLoad = productAdapter.toggleView();
		productList.setLayoutManager(firstLoad ? new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) : new GridLayoutManager(productList.getContext(), 2));

		productAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs only for companies with HIBRIDO enabled: online it syncs, finishing the screen if the
	 * sync fails; offline it warns and then loads local data. The guided tour is posted in every
	 * case.
	 */
	public final void startHybridSync() {
		if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", companyCode)) {
			if (HelperApp.isOnline(this, true)) {
				new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			} else {
				showNoStockDialog();
			}
		}

		toolbar.post(new TourRunner(16, Wizard_presupuesto_2_pro.this));
	}

    /**
     * Makes budget ready to save: creates it for the client if missing, copies the cart into its
     * compact product array, applies the client's bonificación when boni2 is "-1", and adds the
     * payment-condition record "002" once.
     */
    public final void prepareBudget() {
        if (budget == null) {
            budget = new PresupuestoModel();
            budget.cliente = cliente;
        } else {
            if (budget.findBonificacionRecargo("001") != null && budget.findBonificacionRecargo("001").getBrPercentage() > 0.0) {
                // A positive "001" percentage is copied into bonifica as text, e.g. 10.0 gives
                // "10.0".
                budget.setBonifica(String.format("%s", budget.findBonificacionRecargo("001").getBrPercentage()));
            }
        }

        ArrayList<modelos.ProductMinModel> productsMin = new ArrayList<>();
        int i = 0;
        // AppUtils.addProductAndSum adds the line to productsMin and returns the next index; the
        // loop depends on it moving forward.
        for (; products != null && i < products.size(); ) {
            i = AppUtils.addProductAndSum(products.get(i), productsMin, i, 1);
        }

        if (cliente.getBoni2().equals("-1")) {
            budget.setBonifica(String.valueOf(this.baseRate));
        }

        budget.productMinModel = productsMin.toArray(new modelos.ProductMinModel[productsMin.size()]);
        // A client without condition ("0" or empty) skips this, and so does a budget that already
        // holds "002".
        if ((cliente.getCondicion().equals("0") || cliente.getCondicion().length() == 0) ? false : (budget.findBonificacionRecargo("002") == null)) {

            modelos.ConditionModel condition = null;
            ArrayList<modelos.ConditionModel> conditions = modelos.ConditionModel.fromCursor(AppDatabase.getInstance(this).getTableRows("condition"));

            if (conditions.size() > 0) {
                for (i = 0; i < conditions.size(); i++) {

                    // The condition must belong to the client's company and its IdRws must equal
                    // the client's condition code.
                    if (conditions.get(i).getEmpresa().equals(cliente.getEmpresa())) {
                        if (conditions.get(i).getIdRws().toString().equals(cliente.getCondicion())) {
                            condition = conditions.get(i);
                            break;
                        }
                    }
                }
                if (condition != null) {
                    BonificacionRecargo bonificacionRecargo = new BonificacionRecargo("002", condition.getTipoAjuste(), condition.getNombre(), condition.getCodigo(), condition.getValorAjuste());
                    budget.putBonificacionRecargo(bonificacionRecargo);
                    budget.condition = condition.getIdRws().toString();
                }
            }
        }

    }

    @Override
    public final synchronized boolean isMultiSelect() {

        // Shows the loading row only when more than 100 rows matched and the row exists, then
        // returns isLoading.
        if (this.totalCount <= 100 || this.containerLayout == null) {
            if (!(this.containerLayout == null)) {
                this.containerLayout.setVisibility(LinearLayout.GONE);
            }
        } else {
            this.containerLayout.setVisibility(LinearLayout.VISIBLE);
        }

        return this.isLoading;
    }

    /**
     * Hybrid and online: sync first, which reloads in mode 0 only if rows arrived. Otherwise the
     * local database is loaded directly in mode 0.
     */
    public final void startBudgetLoad() {
        if (AppDatabase.getInstance(this).isConfigEnabled("HIBRIDO", this.companyCode)) {
            if (HelperApp.isOnline(this, true)) {
                new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
                return;
            } else {
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                return;
            }
        } else {
            new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            return;
        }
    }

    /**
     * An empty key is ignored; otherwise code "1" is added once, the text is remembered for the
     * popup and mode 1 reloads.
     */
    public final void runSearch() {
        if (!this.filterKey.equals("")) {
            this.lastQueryText = this.filterKey;
            this.dataLoaded = true;
            if (!this.activeFilterCodes.contains("1")) {
                this.activeFilterCodes.add("1");
            }
            new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            this.dirtyFlag = false;
        }
    }


    /**
     * Opens Promociones with request 6 after saving the draft; an open Promociones instance is
     * finished first. fromreporte is the opposite of finish, and finish also closes this screen.
     */
    @Override
    public final void updateProductDetail(String product, String category, boolean finish) {
        Activity activity = Promociones.instance;
        if (activity != null) {
            activity.finish();
        }
        saveBudget(false);
        Intent pro_intent = new Intent(this, Promociones.class);
        pro_intent.putExtra("cliente", cliente);
        pro_intent.putExtra("usuario", user);
        pro_intent.putExtra("fromreporte", !finish);
        pro_intent.putExtra("idproduct", product);
        pro_intent.putExtra("grupoproduct", category);
        pro_intent.putExtra("sizecarritofinal", productCount);
        pro_intent.putExtra("tipo", 1);
        pro_intent.putExtra("mode", getIntent().getStringExtra("mode"));
        pro_intent.putExtra("isacopio", getIntent().getBooleanExtra("isacopio", false));
        pro_intent.putExtra("home", getIntent().getIntExtra("home", 0));
        startActivityForResult(pro_intent, 6);
        if (finish) {
            finish();
        }
    }

    /**
     * With visualisation "3" the screen returns limpiar=true and closes; otherwise every filter is
     * cleared by resetFilters with filterFlag5 set around the call, and it must be cleared again
     * so later calls undo single levels.
     */
    public final void onSaveOrExit() {
        String viewMode = HelperApp.getVisualizacion(this, this.user.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration());
        if (viewMode.equals("3")) {

            Intent intent = new Intent();
            intent.putExtra("limpiar", true);
            setResult(RESULT_OK, intent);
            finish();

        } else {
            this.filterFlag5 = true;
            resetFilters(4);
            this.filterFlag5 = false;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down closes both floating menus before the event is delivered, so a tap outside
        // dismisses them and a tap on a menu button still reaches it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.fabMenu2.close(true);
            this.fabMenu3.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onSelectionChanged() {
        // Marks a page as pending and runs refreshRunnable two seconds later on the main thread.
        this.isLoading = true;
        this.handler.postDelayed(this.refreshRunnable, 2000L);
    }

    /**
     * Returns the first cart line with this identifier after setting its enable to "S", the
     * unconfirmed state, or null if there is none.
     */
    public final ProductModel selectProduct(String identificador) {


        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getIdentificador().equals(identificador)) {
                products.get(i).setEnable("S");
                return products.get(i);
            }
        }

        return null;
    }


    /**
     * Reads a saved report and turns its product array into ProductModel lines: into products (and
     * budget) when append is false, into importedProducts when true. A report named by budgetCode
     * that is not the client's own draft, or any "pedido", is deleted once read, and budgetCode
     * and budgetType are emptied.
     */
    public final void loadBudget(boolean append) {

        this.budgetCode2 = getComponentName().getShortClassName().toLowerCase();
        importedProducts = new ArrayList<ProductModel>();
        AppDatabase appDatabase = AppDatabase.getInstance(this);

        budgetType = budgetType.equals("") ? "presupuesto" : budgetType;
        budgetCode = budgetCode.equals("") ? "" : budgetCode;

        // With no budgetCode the client's own draft is read, keyed by the client identifier.
        cursor = appDatabase.queryReporte(budgetType, budgetCode.equals("") ? cliente.getIdentificador() : budgetCode, cliente.getIdweb(), user.getIdentificador(), user.getPermisos().codigoempresa);

        // A fresh cart is started only when not appending; appending keeps the current lines.
        if (!append) {
            products = new ArrayList<>();
        }
        // No row gives "", which new JSONObject rejects, so the catch below leaves an empty cart
        // and no parsed budget.
        String savedJson = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        if (cursor != null) {
            cursor.close();
        }

        try {

            JSONObject jsonObject = new JSONObject(savedJson);

            Gson gson = new Gson();

            Type typePresupuest = new TypeToken<modelos.PresupuestoModel>() {
            }.getType();

            // Only a full load replaces budget; an import keeps the current quote's settings.
            if (!append) {
                budget = (PresupuestoModel) gson.fromJson(String.valueOf(jsonObject), typePresupuest);
            }

            String productstring = jsonObject.getString("productMinModel");

            minProducts = (new Gson()).fromJson(productstring, new TypeToken<ArrayList<ProductMinModel>>() {
            }.getType());
            for (int i = 0; i <= minProducts.size() - 1; i++) {

                if (!append) {
                    products.add(ProductMinModel.toProductModel(minProducts.get(i)));
                } else {
                    importedProducts.add(ProductMinModel.toProductModel(minProducts.get(i)));
                }
            }
        } catch (Throwable tx) {
            Log.e("My App", "Could not parse malformed JSON");
        }
        if (!budgetCode.equals("")) {
            if (!budgetCode.equals(cliente.getIdentificador()) || budgetType.equals("pedido")) {
                appDatabase.deleteReporte(budgetType, budgetCode, user.getIdentificador(), user.getPermisos().codigoempresa);
            }
        }
        budgetCode = "";
        budgetType = "";

    }

    /**
     * Persists the quote as a draft. An empty cart and empty shared cart delete the stored draft
     * and empty the product array, unless fromPreview, which saves even then.
     */
    public final void saveBudget(boolean fromPreview) {
        if (products.size() <= 0 && CommonUtils.sizeOfSharedValue() == 0 && !fromPreview) {
            AppDatabase.getInstance(this).deleteReporte("presupuesto", this.budgetKey, this.user.getIdentificador(), this.user.getPermisos().codigoempresa);
            budget.productMinModel = new ProductMinModel[0];
        } else {
            if (this.pageIndex2 == 4) {
                this.pageIndex2 = 1;
            } else {
                this.pageIndex2++;
            }
            prepareBudget();

            // The draft key is recomputed from the client on each save.
            this.budgetKey = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();

            this.currencySymbol = HelperApp.getCurrency(this, cliente.getMoneda()).getSymbol();

            Dictionary dic = (HelperApp.calculateTotals(this, new ArrayList<>(products), budget.getBonificacionesRecargo(), false, false, this.currencySymbol));
            // Companies with the "IVA_2" tax type store the bonus-applied total without tax; the
            // rest store KEY_TOTAL.
            double total = dic.get("KEY_IVA_TYPE").equals("IVA_2") ? (double) dic.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P") : (double) dic.get("KEY_TOTAL");
            budget.totalCost = String.valueOf(total);
            // The item count includes the shared cart's lines.
            budget.totalitems = products.size() + CommonUtils.sizeOfSharedValue();
            budget.cliente = cliente;
            this.appHelper.saveDraft("presupuesto", budget, budgetCode2, budgetKey, user.getIdentificador(), user.getPermisos().codigoempresa);

        }

    }

    public void hideKeyboardView(View view) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

	/**
	 * Builds the screen: loads rates and labels, resets the static positions and filter lists,
	 * reads the company's appconfig, wires every floating button, creates the list and the budget,
	 * and starts the first load. isSelectionCall also runs the hybrid sync; a catalogue launch
	 * ("filtroporcatalogo") leaves the load to onCreateOptionsMenu.
	 */
	public final void setupScreen(boolean isSelectionCall) {
		// Assigned first, so callers checking footerLayout == null do not run setup twice.
		footerLayout = (LinearLayout) findViewById(R.id.expandable_promo);

		currencySymbol = HelperApp.getCurrency(this, cliente.getMoneda()).getSymbol();
		try {
			// Rates come from the client with no draft and from the draft's records otherwise; a
			// missing record throws, and the catch keeps the rates already set.
			if (budget == null) {
				baseRate = Double.parseDouble(cliente.getBonifica());
				bonificacion2 = Double.parseDouble(cliente.getBon1());
				bonificacion3 = Double.parseDouble(cliente.getBon2());
			} else if (budget.getBonificacionesRecargo() != null) {
				baseRate = budget.findBonificacionRecargo("001").getBrPercentage();
				bonificacion2 = budget.findBonificacionRecargo("101").getBrPercentage();
				bonificacion3 = budget.findBonificacionRecargo("201").getBrPercentage();
			} else {
				baseRate = 0.00;
				bonificacion2 = 0.00;
				bonificacion3 = 0.00;
			}
		} catch (Exception ignored) {
		}
		if (products == null) {
			products = new ArrayList<>();
		} else {
			// When editing, the restored lines are repriced with the client's discounts.
			if (mode.equals("Editar")) {
				HelperApp.applyClientDiscounts(this, products, cliente, baseRate, bonificacion2, bonificacion3, companyCode);
			}
		}
		// A client without identifier is labelled "Nuevo" with its price list; otherwise
		// identifier, name and price list.
		if (cliente.getIdentificador().equals("")) {
			itemLabel = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2), new Object[]{"Nuevo", cliente.getListapre()}, new StringBuilder(" "));
		} else {
			itemLabel = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios), new Object[]{cliente.getIdentificador(), cliente.getName(), cliente.getListapre()}, new StringBuilder(" "));
		}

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
		activeFilterCodes = new ArrayList<>();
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
		budgetKey = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
		alphabeticSortActive = false;
		favoriteFilterOn = false;
		importedProducts = new ArrayList<>();
		firstLoad = true;
		columnCount = 3;
		codeToName = new HashMap<>();
		// The providers' names that LoadProductsTask reads once, beside codeToName.
		arrayOne = new ArrayList<>();
		selectedKey = "";
		mostBoughtMap = new HashMap<>();
		categoryNames = new ArrayList<>();
		baseListA = new ArrayList<>();
		familyNames = new ArrayList<>();
		baseListC = new ArrayList<>();
		// A "filtros" extra, sent by onConfigurationChanged when switching layouts, replaces the
		// fresh code list.
		if (launchIntent.getStringArrayListExtra("filtros") != null) {
			activeFilterCodes = launchIntent.getStringArrayListExtra("filtros");
		}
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
		// Shared config applies every appconfig row; otherwise only rows whose "empresa" is this
		// company.
		boolean isCentralized = database.isConfigShared(companyCode);

		Cursor cursor;
		cursor = database.getTableRows("appconfig");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				try {
					// Column 1 holds a JSON object with "campo", "valor" and "empresa"; a
					// malformed row is printed and skipped.
					JSONObject jsonObject = new JSONObject(cursor.getString(1));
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
						// Limit -1 keeps empty parts: "a-b-c-Familia--x-y-Tipo-" gives
						// filterLabel1 "Familia", leaves filterLabel2 at "Subrubros", and sets
						// especieLabel "Tipo" and filterLabel5 "", which hides that button. Fewer
						// than nine parts throws and keeps the labels set so far.
						String[] split = jsonObject.getString("valor").split("-", -1);
						cajaPetiqueta = split;
						try {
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
						String orderValue = jsonObject.getString("valor");
						int switchValue = -1;
						// "1" maps to order "6", "2" to "1" and "3" to "3"; any other value leaves
						// defaultFilter as it is, and clientNote follows it.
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
		if (cursor != null) {
			cursor.close();
		}
		// A new client under CLINUEVOBONI2 "1" starts without boni2.
		if (cliente.getIdentificador().equals("") && "1".equals(categoryLabel)) {
			cliente.clearBoni2();
		}

		discountConditionStatic = database.isConfigEnabled(
				"DESPREAUTCOMPARTIR", this.companyCode)
				? ""
				: " AND empresa=" + this.companyCode;
		this.fabHelp = findViewById(R.id.fab);

		com.google.android.material.floatingactionbutton.FloatingActionButton fab2 = findViewById(R.id.fab2);
		fab2.setVisibility(View.GONE);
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
		barcodeButton.setVisibility(View.GONE);
		fabDelete = findViewById(R.id.filter8);
		// sortMenu and fabMenu3 are the one sort menu under two names.
		sortMenu = fabMenu3 = findViewById(R.id.action_menu_orden);
		// updateFabColors colours the order buttons under a second set of names
		fabSelectOrder = fabFour = findViewById(R.id.select_order);
		fabSelectOrder.setVisibility(View.VISIBLE);
		fabSelectOrder.setOnClickListener(this);
		fabSortNameDesc = fabEight = findViewById(R.id.ordenar_nombre_desc);
		fabAddProduct = findViewById(R.id.ordenar_nombre_asc);
		fabSortAmount = fabOptionFive = findViewById(R.id.ordenar_importe);
		addButton = findViewById(R.id.ordenar_codigo_desc);
		fabSortCodeAsc = fabOptionOne = findViewById(R.id.ordenar_codigo_asc);
		fabCheckout = findViewById(R.id.ordenar_por_defecto);
		fabCheckout.setColorNormalResId(R.color.colorPrimary);
		fabSortNameDesc.setOnClickListener(this);
		fabAddProduct.setOnClickListener(this);
		fabSortAmount.setOnClickListener(this);
		addButton.setOnClickListener(this);
		fabSortCodeAsc.setOnClickListener(this);
		fabCheckout.setOnClickListener(this);
		// Each level button appears only when its label is non-empty; tag 0 marks no selection and
		// applyFilter sets 1.
		if (!filterLabel1.equals("")) {
			fabAdd.setVisibility(View.VISIBLE);
			fabAdd.setOnClickListener(this);
			fabAdd.setTag(Integer.valueOf(0));
			StringBuilder sb = new StringBuilder();
			sb.append("Filtrar por ");
			UiHelpers.setFilterLabel(sb, filterLabel1, fabAdd);
		}
		if (!filterLabel2.equals("")) {
			fabCategory2.setVisibility(View.VISIBLE);
			fabCategory2.setOnClickListener(this);
			fabCategory2.setTag(Integer.valueOf(0));
			StringBuilder sb2 = new StringBuilder();
			sb2.append("Filtrar por ");
			UiHelpers.setFilterLabel(sb2, filterLabel2, fabCategory2);
		}
		if (!especieLabel.equals("")) {
			discountButton.setVisibility(View.VISIBLE);
			discountButton.setOnClickListener(this);
			discountButton.setTag(Integer.valueOf(0));
			StringBuilder sb3 = new StringBuilder();
			sb3.append("Filtrar por ");
			UiHelpers.setFilterLabel(sb3, especieLabel, discountButton);
		}
		if (!filterLabel5.equals("")) {
			fabCart.setVisibility(View.VISIBLE);
			fabCart.setOnClickListener(this);
			fabCart.setTag(Integer.valueOf(0));
			StringBuilder sb4 = new StringBuilder();
			sb4.append("Filtrar por ");
			UiHelpers.setFilterLabel(sb4, filterLabel5, fabCart);
		}
		// The discount filter needs the first discount permission, the pre-authorised one the
		// isFiltroDescuentoPre permission.
		if (!user.getPermisos().p_pedidos_descuento.equals("0")) {
			fabDiscount.setVisibility(View.VISIBLE);
			fabDiscount.setOnClickListener(this);
		}
		if (user.getPermisos().isFiltroDescuentoPre()) {
			fabPreDiscount.setVisibility(View.VISIBLE);
			fabPreDiscount.setOnClickListener(this);
		}
		emptyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Lists the active filters in a popup; with no codes the tap does nothing.
				if (activeFilterCodes.size() > 0) {
					ArrayList filterGroups = new ArrayList<>();
					for (String filtro : activeFilterCodes) {
						char c = 65535;
						// A string switch in hashCode form: the hash is checked, then equals, to
						// give an index; codes "6" and "7" and unknown ones get none and add
						// nothing.
						switch (filtro.hashCode()) {
							case 49:
								if (filtro.equals("1")) {
									c = 0;
									break;
								}
								break;
							case 50:
								if (filtro.equals("2")) {
									c = 1;
									break;
								}
								break;
							case 51:
								if (filtro.equals("3")) {
									c = 2;
									break;
								}
								break;
							case 52:
								if (filtro.equals("4")) {
									c = 3;
									break;
								}
								break;
							case 53:
								if (filtro.equals("5")) {
									c = 4;
									break;
								}
								break;
							case 56:
								if (filtro.equals("8")) {
									c = 5;
									break;
								}
								break;
							case 57:
								if (filtro.equals("9")) {
									c = 6;
									break;
								}
								break;
							case 1567:
								if (filtro.equals("10")) {
									c = 7;
									break;
								}
								break;
						}
						switch (c) {
							case 0:
								ArrayList searchValues = new ArrayList<>();
								UiHelpers.addGroup(searchValues, lastQueryText, "B\u00fasqueda", searchValues, filterGroups);
								break;
							case 1:
								AppUtils.addPairToList("Stock", StringViewUtils.singletonList(conStock ? "Con Stock" : "Sin Stock"), filterGroups);
								break;
							// Code "3" lists each level that has a selection under its label, and
							// suppliers as "Proveedores".
							case 2:
								if (categoryList1.size() > 0) {
									filterGroups.add(new FilterGroup(filterLabel1, categoryList1));
								}
								if (categoryList2.size() > 0) {
									filterGroups.add(new FilterGroup(filterLabel2, categoryList2));
								}
								if (categoryList3.size() > 0) {
									filterGroups.add(new FilterGroup(especieLabel, categoryList3));
								}
								if (categoryList4.size() > 0) {
									filterGroups.add(new FilterGroup(filterLabel5, categoryList4));
								}
								if (categoryList5.size() > 0) {
									filterGroups.add(new FilterGroup("Proveedores", categoryList5));
								}
								break;
							case 3:
								AppUtils.addPairToList("Productos Estrella", StringViewUtils.singletonList("Estrella"), filterGroups);
								break;
							case 4:
								AppUtils.addPairToList("Productos M\u00e1s Pedidos", StringViewUtils.singletonList("M\u00e1s pedidos"), filterGroups);
								break;
							case 5:
								AppUtils.addPairToList("Descuentos", StringViewUtils.singletonList(conDescuento ? "Con Descuento" : "Sin Descuento"), filterGroups);
								break;
							case 6:
								AppUtils.addPairToList("Dtos. Pre Autorizados", StringViewUtils.singletonList(conDtoPreAut ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado"), filterGroups);
								break;
							case 7:
								AppUtils.addPairToList("Productos m\u00e1s comprados", StringViewUtils.singletonList("Productos m\u00e1s comprados"), filterGroups);
								break;
						}
					}
					HelperApp.buildFilterPopup(Wizard_presupuesto_2_pro.this, emptyText, filterGroups).show();
				}
			}
		});
		if (user.getPermisos().isFiltroProveedores()) {
			fabCategory5.setVisibility(View.VISIBLE);
			fabCategory5.setOnClickListener(this);
			fabCategory5.setTag(Integer.valueOf(0));
			fabCategory5.setLabelText("Filtrar por proveedor");
		}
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
				final AlertDialog dialog = builder.create();
				dialog.show();
				TextView messageView = dialog.findViewById(android.R.id.message);
				Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
				messageView.setTypeface(Typeface.DEFAULT);
			}
		});
		fabFilterExtra.setOnClickListener(this);
		barcodeButton.setOnClickListener(this);
		// Stock, star and most-ordered buttons appear only when their config switch is "1";
		// fabSortAlphabetic and fabSortNumeric take the star and most-ordered roles.
		if (!filtrarStock.equals("1")) {
			fabStock.setVisibility(View.GONE);
		} else {
			fabStock.setOnClickListener(this);
		}
		if (!filtrarEstrella.equals("1")) {
			fabSortAlphabetic.setVisibility(View.GONE);
		} else {
			fabSortAlphabetic.setLabelText("Productos Estrella");
			fabSortAlphabetic.setImageResource(R.mipmap.star_off);
			fabSortAlphabetic.setOnClickListener(this);
		}
		if (!filtrarMasPedidos.equals("1")) {
			fabSortNumeric.setVisibility(View.GONE);
		} else {
			fabSortNumeric.setLabelText("Productos Mas Pedidos");
			fabSortNumeric.setImageResource(R.mipmap.ic_action_filter);
			fabSortNumeric.setOnClickListener(this);
		}
		if (user.getPermisos().isFiltroMasComprados()) {
			fabDelete.setVisibility(View.VISIBLE);
			fabDelete.setOnClickListener(this);
			fabDelete.setLabelText("Productos m\u00e1s comprados");
		}
		filterMenu.setOnMenuToggleListener(new MultiCallbackListener(5, this));
		sortMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {

			@Override
			public final void onMenuToggle(boolean opened) {
				// Closing the sort menu brings the toolbar items back and hides the menu.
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

		// The especie button also shows when only the subespecie label is set.
		if (!especieLabel.equals("") || !filterLabel5.equals("")) {
			discountButton.setVisibility(View.VISIBLE);
		}
		this.allProducts = new ArrayList<>();
		this.cartItems = new ArrayList<>();
		this.filteredProducts = new ArrayList<>();
		this.itemBuffer = new ArrayList<>();
		filterActive = false;
		especieFiltered = false;
		this.especieLoaded = false;
		filterCategory5Active = false;
		// productList and fastScrollRecyclerView are the one product list under two names.
		productList = fastScrollRecyclerView = findViewById(R.id.reciclador);
		fastScrollRecyclerView.setHasFixedSize(true);
		// Rows report gestures through RecyclerTouchListener and ProductClickHandler.
		fastScrollRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), fastScrollRecyclerView, new ProductClickHandler(this)));
		catalogStore = new ProgressWaitDialog(this, getString(R.string.cargando_informacion), false);
		catalogStore.setCancelable(false);
		campaignCode = AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", user.getPermisos().codigoempresa);
		// Both flags hold whether the client has a discount rule.
		busyFlagTwo = clientHasDiscountRule = AppDatabase.getInstance(this).hasDiscountRule(cliente.getIdentificador());
		// The budget must exist before saveBudget or refreshProductList use it.
		prepareBudget();
		// A catalogue launch waits for onCreateOptionsMenu, which applies the passed filters
		// before loading.
		if (!launchIntent.getBooleanExtra("filtroporcatalogo", false)) {
			startBudgetLoad();
		}

		// Existing cart content cancels the promotions flag.
		if (fromPromotions && (CommonUtils.sizeOfSharedValue() != 0 || products.size() != 0)) {
			fromPromotions = false;
		}
		// Only the normal onCreate path asks for the hybrid sync and the tour.
		if (isSelectionCall) {
			startHybridSync();
		}
	}

    //////////////////////////////////////////////////////////FILTROS
    public final void continueToBudgetDetail(boolean skipSave) {
        // Moves on to the detail step (Wizard_presupuesto_3_det, request 1). skipSave, used when
        // onCreate jumps straight here, leaves the menus and the draft untouched. An empty cart
        // and shared cart only show a message.
        if (!skipSave) {
            fabMenu2.close(true);
            if (!needsRefresh) toggleListMode(false);
        }
        if (products.size() <= 0 && CommonUtils.sizeOfSharedValue() == 0) {
            Dialog dialog = HelperApp.createMessageDialog(this, getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
            if (dialog != null) dialog.show();
            return;
        }
        ArrayList idxHolder = new ArrayList<>();
        int idx = 0;
        boolean hasUncheckedFlag = false;
        // busca un producto con cantidad que aun no fue confirmado
        while (idx < products.size()) {
            String cantidad = products.get(idx).getNumber();
            String habilitado = products.get(idx).getEnable();
            // A non-numeric quantity makes Float.valueOf throw.
            if (!cantidad.isEmpty() && Float.valueOf(cantidad) > 0.0f && !habilitado.equals("N")) {
                hasUncheckedFlag = true;
                break;
            }
            idx = AppUtils.addProductAndSum(products.get(idx), idxHolder, idx, 1);
        }
        if (hasUncheckedFlag) {
            AlertDialog.Builder dialogBuilderInstance = new AlertDialog.Builder(this);
            dialogBuilderInstance.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
            dialogBuilderInstance.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogBuilderInstance.setMessage("Su presupuesto tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al presupuesto.");
            dialogBuilderInstance.setCancelable(false);
            // "Sí" confirms every pending line with a positive quantity, counts it on the badge,
            // updates the adapter's copy, saves and opens the detail step.
            dialogBuilderInstance.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    for (int idxLoop = 0; idxLoop < products.size(); idxLoop++) {
                        if (!products.get(idxLoop).getNumber().isEmpty() && Float.valueOf(products.get(idxLoop).getNumber()) > 0.0f) {
                            if (!products.get(idxLoop).getEnable().equals("N")) {
                                products.get(idxLoop).setEnable("N");
                                productCount++;
                                confirmedNames.add(products.get(idxLoop).getCode());
                                updateBadgeCount();
                                updateItems(productAdapter.products, products.get(idxLoop), false);
                            }
                        }
                    }
                    productAdapter.notifyDataSetChanged();
                    saveBudget(false);
                    ArrayList idxHolder2 = new ArrayList<>();
                    int idx2 = 0;
                    while (products != null && idx2 < products.size()) {
                        idx2 = AppUtils.addProductAndSum(products.get(idx2), idxHolder2, idx2, 1);
                    }
                    Intent intent = new Intent(Wizard_presupuesto_2_pro.this, Wizard_presupuesto_3_det.class);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", user);
                    intent.putExtra("mode", mode);
                    intent.putExtra("home", home);
                    intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                    intent.putExtra("frompromociones", fromPromotions);
                    intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                    intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                    intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                    intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                    intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                    intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                    startActivityForResult(intent, 1);
                }
            });
            // "No" only closes the dialog, leaving the user on the list.
            dialogBuilderInstance.setNegativeButton("No", new NoOpDialogClickListener());
            Dialog dialogSi = dialogBuilderInstance.create();
            dialogSi.show();
            TextView messageView = (TextView) dialogSi.findViewById(android.R.id.message);
            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            messageView.setTypeface(Typeface.DEFAULT);
            return;
        }
        // skipSave also skips the save when nothing is pending.
        if (!skipSave) {
            saveBudget(false);
        }
        Intent intent = new Intent(this, Wizard_presupuesto_3_det.class);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", user);
        intent.putExtra("mode", mode);
        intent.putExtra("home", home);
        intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
        intent.putExtra("frompromociones", fromPromotions);
        intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
        intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
        startActivityForResult(intent, 1);
    }

    /**
     * Highlights the order button matching clientNote ("1" to "5") and reloads in mode 1; order
     * "6" matches no case.
     */
    public final void updateFabColors() {
        fabFour.setColorNormalResId(R.color.colorPrimary);
        switch (clientNote)
        {
            case "1": fabEight.setColorNormalResId(R.color.colorAccent); fabOptionOne.setColorNormalResId(R.color.colorPrimary); addButton.setColorNormalResId(R.color.colorAccent); fabAddProduct.setColorNormalResId(R.color.colorAccent); fabOptionFive.setColorNormalResId(R.color.colorAccent);
                break;
            case "2": fabEight.setColorNormalResId(R.color.colorAccent); fabOptionOne.setColorNormalResId(R.color.colorAccent); addButton.setColorNormalResId(R.color.colorPrimary); fabAddProduct.setColorNormalResId(R.color.colorAccent); fabOptionFive.setColorNormalResId(R.color.colorAccent);
                break;
            case "3": fabEight.setColorNormalResId(R.color.colorAccent); fabOptionOne.setColorNormalResId(R.color.colorAccent); addButton.setColorNormalResId(R.color.colorAccent); fabAddProduct.setColorNormalResId(R.color.colorPrimary); fabOptionFive.setColorNormalResId(R.color.colorAccent);
                break;
            case "4": fabEight.setColorNormalResId(R.color.colorPrimary); fabOptionOne.setColorNormalResId(R.color.colorAccent); addButton.setColorNormalResId(R.color.colorAccent); fabAddProduct.setColorNormalResId(R.color.colorAccent); fabOptionFive.setColorNormalResId(R.color.colorAccent);
                break;
            case "5": fabEight.setColorNormalResId(R.color.colorAccent); fabOptionOne.setColorNormalResId(R.color.colorAccent); addButton.setColorNormalResId(R.color.colorAccent); fabAddProduct.setColorNormalResId(R.color.colorAccent); fabOptionFive.setColorNormalResId(R.color.colorPrimary);
        }
        // Runs after the switch, so with the default order the switch's highlight is undone and
        // only the default button stays marked.
        if(clientNote.equals(defaultFilter)) {
            fabCheckout.setColorNormalResId(R.color.colorPrimary);
            fabEight.setColorNormalResId(R.color.colorAccent); fabOptionOne.setColorNormalResId(R.color.colorAccent); addButton.setColorNormalResId(R.color.colorAccent); fabAddProduct.setColorNormalResId(R.color.colorAccent); fabOptionFive.setColorNormalResId(R.color.colorAccent);
        } else {
            fabCheckout.setColorNormalResId(R.color.colorAccent);
        }
        new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        fabMenu3.setVisibility(View.GONE);
    }

    /**
     * Applies the quantity and discount dialog's values to a product. The first path works on
     * selectedProduct with its discounts re-read from the database; the second finds the product
     * shown on rootView among the adapter's rows and can duplicate it (accion 1). Both confirm or
     * unconfirm the line by quantity, reprice it when needed and update the cart through
     * updateItems.
     */
    public final void applyDiscounts(int accion, String qtyStr, String dto1Str, String dto2Str, String dto3Str, String dto4Str, String dto5Str) {
        boolean mod = false;
        double values = 0;

        // Chosen by discountEnabled, the flag applyFilter sets from the especie dialog's check-all
        // box and resetFabTwo clears.
        if(discountEnabled) {
            // Valida que la cantidad sea numérica
            Double.parseDouble(qtyStr);

            // 1) Normalizar los 5 descuentos que vienen de la UI
            dto1Str = HelperApp.formatNumber(this, dto1Str);
            dto2Str = HelperApp.formatNumber(this, dto2Str);
            dto3Str = HelperApp.formatNumber(this, dto3Str);
            dto4Str = HelperApp.formatNumber(this, dto4Str);
            dto5Str = HelperApp.formatNumber(this, dto5Str);

            // 2) Recuperar descuentos "actuales" del modelo
            ProductModel act = (ProductModel) ((List) ProductModel.parseCursor(AppDatabase.getInstance(this).getProductForClient(cliente, selectedProduct.getIdentificador(), false, companyCode), Wizard_presupuesto_2_pro.this, cliente.getListapre(), baseRate, bonificacion2, bonificacion3, cliente, companyCode).get(0)).get(0);

            double dto1 = act.dto;
            double dto2 = act.dto1;
            double dto3 = act.dto2;
            double dto4 = act.dto3;
            double dto5 = act.dto4;

            // 3) Caso cantidad = 0
            if (qtyStr.equals("0")) {
                if (!selectedProduct.getEnable().equals("S")) {
                    if (productCount != 0 && confirmedNames.contains(selectedProduct.getIdentificador())) {
                        productCount--;
                        confirmedNames.remove(selectedProduct.getIdentificador());
                        updateBadgeCount();
                    }
                    selectedProduct.setEnable("S");
                    if (accion != 1) {
                        CardView cvProd = rootView.findViewById(R.id.cvProducto);
                        cvProd.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }
                // Mantengo los descuentos "actuales"
                mod = false;
            } else {
                // 4) Caso cantidad > 0
                if (!confirmedNames.contains(selectedProduct.getIdentificador())) {
                    productCount++;
                    confirmedNames.add(selectedProduct.getIdentificador());
                    updateBadgeCount();
                }
                selectedProduct.setEnable("N");
                try {
                    dto1 = Double.parseDouble(dto1Str);
                    dto2 = Double.parseDouble(dto2Str);
                    dto3 = Double.parseDouble(dto3Str);
                    dto4 = Double.parseDouble(dto4Str);
                    dto5 = Double.parseDouble(dto5Str);
                } catch (Exception ex) {
                    StringViewUtils.logError(ex, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                }
                mod = true;
            }

            // 5) Cantidad/importe base
            selectedProduct.setNumber(HelperApp.formatNumber(this, qtyStr));
            String valorexistente = selectedProduct.price;
            double cantreal = Double.parseDouble(valorexistente);

            // 6) Recalcular el subtotal si la cantidad es 0 o cambió algún descuento
            try {
                // Nothing is recomputed when the quantity is not zero and all five discounts are
                // unchanged.
                if (!qtyStr.equals("0")
                        && selectedProduct.dto  == dto1
                        && selectedProduct.dto1 == dto2
                        && selectedProduct.dto2 == dto3
                        && selectedProduct.dto3 == dto4
                        && selectedProduct.dto4 == dto5) {
                    // No cambió nada relevante
                } else {
                    String descpro = selectedProduct.getDesprea();
                    double descsobretotal = selectedProduct.getDtopromo();

                    // The second value HelperApp.applyDiscounts returns is used as the price left
                    // after the five discounts: with price 100 and 80 left, totalneto is the 20
                    // taken off and baserecargo below is 80.
                    double[] aplvc = HelperApp.applyDiscounts(
                            Wizard_presupuesto_2_pro.this,
                            cantreal, dto1, dto2, dto3, dto4, dto5, descpro, descsobretotal
                    );
                    double subtotal = aplvc[0];
                    double totalneto = cantreal -  aplvc[1];

                    String descuentos = HelperApp.buildDiscountText(Wizard_presupuesto_2_pro.this, currencySymbol, HelperApp.formatAmount(Wizard_presupuesto_2_pro.this, totalneto),
                            new String[]{
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto1)),
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto2)),
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto3)),
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto4)),
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto5)),
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, selectedProduct.getDesprea())
                            }
                    );

                    // Bonificaciones en cascada
                    double baserecargo = cantreal - totalneto;

                    // Each bonificación is taken on what the previous ones leave, as on the path
                    // below. For example, base 80 with rates 10 and 5 gives 8, then 5% of 72, 3.6.
                    double sobdesc1 = baseRate / 100 * baserecargo;
                    double sobdesc2 = bonificacion2 / 100 * (baserecargo - sobdesc1);
                    double sobdesc3 = bonificacion3 / 100 * (baserecargo - sobdesc1 - sobdesc2);

                    // Products with apboni "0" take no bonificaciones.
                    if(selectedProduct.getApboni().equals("0")){
                        sobdesc1=0;
                        sobdesc2=0;
                        sobdesc3=0;
                    }

                    // A 100% discount keeps the subtotal from applyDiscounts and leaves the tax
                    // amount at 0.
                    if(dto1 == 100 || dto2 == 100 || dto3 == 100 || dto4 == 100 || dto5 == 100){
                        // Regalos: descuento completo, sin Recargo.
                    } else {
                        double neto = StringViewUtils.subtractAll(baserecargo, sobdesc1, sobdesc2, sobdesc3);

                        double ivapro = selectedProduct.iva, impuestosinternos = selectedProduct.impinternos;

                        // Tax is the product's rate on the net after bonuses, then internal taxes
                        // are added: a net of 68.4 at 10% gives 6.84 and a subtotal of 75.24 plus
                        // impinternos.
                        values = ivapro * neto / 100;
                        subtotal = neto + values +  impuestosinternos;
                    }

                    selectedProduct.descuentos = descuentos;
                    selectedProduct.setDescription(String.valueOf(subtotal));
                    selectedProduct.priceoriginal = String.valueOf(subtotal);
                    selectedProduct.dto = dto1;
                    selectedProduct.dto1 = dto2;
                    selectedProduct.dto2 = dto3;
                    selectedProduct.dto3 = dto4;
                    selectedProduct.dto4 = dto5;
                    // modifdto records whether the entered discounts were applied; it is false for
                    // quantity "0".
                    selectedProduct.modifdto = mod;
                    selectedProduct.iva_importe = String.valueOf(values);

                }
            } catch (Exception ex) {
                StringViewUtils.logError(ex, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
            }

            // 7) Refrescar
            updateItems(products, selectedProduct,true);
            productAdapter.notifyDataSetChanged();

        } else {
            dto1Str = HelperApp.formatNumber(Wizard_presupuesto_2_pro.this,dto1Str);
            dto2Str = HelperApp.formatNumber(Wizard_presupuesto_2_pro.this,dto2Str);
            dto3Str = HelperApp.formatNumber(Wizard_presupuesto_2_pro.this,dto3Str);
            dto4Str = HelperApp.formatNumber(Wizard_presupuesto_2_pro.this,dto4Str);
            dto5Str = HelperApp.formatNumber(Wizard_presupuesto_2_pro.this,dto5Str);

            // The card on rootView identifies the product; rows are matched by the identifier it
            // shows.
            TextView number = rootView.findViewById(R.id.card_number);
            String idProdCard = ((TextView) rootView.findViewById(R.id.identificador)).getText().toString();

            int position = 0;
            for (ProductModel pr : productAdapter.products) {
                if (pr.getName() != null && pr.getIdentificador() != null && pr.getIdentificador().equals(idProdCard)) {
                    double cant = Double.parseDouble(qtyStr);

                    if(accion==1) {
                        // Duplicating works on a copy with a random suffix, so its identifier is
                        // unique and starts with the original's code.
                        pr = pr.copy();
                        pr.isnew = true;
                        pr.setIdentificador(pr.getIdentificador()+"_"+UUID.randomUUID().toString());

                        String idProd = idProdCard;

                        if(idProd.contains("_")) {
                            idProd = idProd.substring(0,idProd.indexOf("_"));
                        }

                        // The copy is priced afresh: 0 with no price list, otherwise the client's
                        // price less its discount, or the promotion price when there is no
                        // discount; a price of 200 with discount 10 gives 180.
                        if(cliente.getListapre().equals("")){
                            pr.price = "0";
                        }else{
                            Cursor cursor = AppDatabase.getInstance(this).getClientPricing(cliente, idProd, companyCode);
                            if (cursor != null && cursor.moveToNext()) {
                                try {
                                    String pricesJson = cursor.getString(0);
                                    JSONObject json = new JSONObject(pricesJson);
                                    if (json.has("precio")) {
                                        String pcios = json.getString("precio");
                                        double descuent1 = cursor.getString(1) == null ? 0 : Double.parseDouble(cursor.getString(1));
                                        String promocio = cursor.getString(2) == null ? "" : cursor.getString(2);

                                        if (descuent1 != 0) {
                                            double precioProducto = Double.parseDouble(pcios);
                                            double descuentos = (precioProducto * descuent1) / 100;
                                            pcios = String.valueOf(precioProducto - descuentos);
                                        } else if(!promocio.equals("")) {
                                            pcios = promocio;
                                        }
                                        pr.price = pcios;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                    // The automatic discounts for this quantity; when the quantity is not zero and
                    // any entered discount differs, the line is flagged as modified and the card
                    // shows its marker.
                    double[] valor_autorizado_a_descontar = null;
                    try {
                        valor_autorizado_a_descontar = AppDatabase.getInstance(this).findDtoAuto(cliente,
                                pr.grupo_dto,
                                cant,
                                user.getPermisos().codigoempresa,
                                pr.getDtocli(),
                                pr.getPrecli(),
                                pr.incremento,
                                pr.getBulto()
                        );
                        if(cant != 0 && (valor_autorizado_a_descontar[0] != Double.parseDouble(dto1Str) || valor_autorizado_a_descontar[1] != Double.parseDouble(dto2Str) || valor_autorizado_a_descontar[2] != Double.parseDouble(dto3Str) || valor_autorizado_a_descontar[3] != Double.parseDouble(dto4Str) || valor_autorizado_a_descontar[4]!= Double.parseDouble(dto5Str))){
                            pr.modifdto = true;
                            rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                        }else{
                            pr.modifdto = false;
                            rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                        }
                    } catch (Exception sqlex) {
                        sqlex.printStackTrace();
                    }

                    // Booleano para los regalos.
                    boolean es_regalo=false;
                    // Any discount text containing "100" marks a gift.
                    if (dto1Str.contains("100") || dto2Str.contains("100") || dto3Str.contains("100") || dto4Str.contains("100") || dto5Str.contains("100")) {
                        es_regalo=true;
                    }

                    if(pr.isnew){
                        TextView tipo = rootView.findViewById(R.id.card_tipo);
                        tipo.setText("Producto Duplicado");
                        if(es_regalo) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }

                    // The stored discounts from cartItems are the defaults kept when the quantity
                    // is "0" or parsing fails; a duplicated line (its code with a UUID suffix)
                    // takes those of the product it copies.
                    ProductModel recov = HelperApp.findProduct(pr.isnew ? pr.getIdentificador().split("_")[0] : pr.getIdentificador(), cartItems);
                    double dto1 = recov.dto;
                    double dto2 = recov.dto1;
                    double dto3 = recov.dto2;
                    double dto4 = recov.dto3;
                    double dto5 = recov.dto4;

                    // Quantity "0" unconfirms the line as in the first path.
                    if (qtyStr.equals("0")) {
                        if (!pr.getEnable().equals("S")) {
                            if (productCount!=0 && confirmedNames.contains(pr.getIdentificador())) {
                                productCount--;
                                confirmedNames.remove(pr.getIdentificador());
                                updateBadgeCount();
                            }
                            pr.setEnable("S");

                            if(accion!=1){
                                CardView cvProd = rootView.findViewById(R.id.cvProducto);
                                cvProd.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        }

                    } else {
                        if (!confirmedNames.contains(pr.getIdentificador())) {
                            productCount++;
                            confirmedNames.add(pr.getIdentificador());
                            updateBadgeCount();
                        }
                        pr.setEnable("N");

                        // Confirmed lines get the highlight colour on their card, except when
                        // duplicating, since the card shows the original.
                        if(accion!=1){
                            CardView cvProd = rootView.findViewById(R.id.cvProducto);
                            cvProd.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                        }
                        try {
                            dto1  = Double.parseDouble(dto1Str);
                            dto2  = Double.parseDouble(dto2Str);
                            dto3  = Double.parseDouble(dto3Str);
                            dto4  = Double.parseDouble(dto4Str);
                            dto5  = Double.parseDouble(dto5Str);
                        } catch (Exception ex) {
                            StringViewUtils.logError(ex, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                        }
                    }

                    pr.setNumber(HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, qtyStr));

                    // The card shows the original product, so a duplicate's quantity is not
                    // written to it.
                    if (accion != 1) {
                        number.setText(HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, qtyStr));
                    }

                    String valorexistente = pr.price;
                    double cantreal = Double.parseDouble(valorexistente);
                    try {
                        if(!qtyStr.equals("0") && pr.dto == dto1 && pr.dto1 == dto2 && pr.dto2 == dto3 && pr.dto3 == dto4 && pr.dto4 == dto5){
                            // No hago nada
                        } else { // Cantidad 0 o algún descuento cambió.
                            String descpro = pr.getDesprea();
                            double descsobretotal = pr.getDtopromo();

                            double[] aplvc = HelperApp.applyDiscounts(Wizard_presupuesto_2_pro.this,cantreal, dto1, dto2, dto3, dto4, dto5, descpro, descsobretotal);
                            double subtotal = aplvc[0];
                            double totalneto = cantreal - aplvc[1];

                            String descuentos = HelperApp.buildDiscountText(Wizard_presupuesto_2_pro.this, currencySymbol, HelperApp.formatAmount(Wizard_presupuesto_2_pro.this, totalneto),
                                    new String[]{
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto1)),
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto2)),
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto3)),
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto4)),
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto5)),
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, pr.getDesprea())
                                    }
                            );

                            // Bonificaciones en cascada
                            double baserecargo = cantreal - totalneto;
                            // Same cascade as in the first path, carried by a running remainder.
                            double restante = baserecargo;

                            double sobdesc1 = baseRate / 100 * restante;
                            restante -= sobdesc1;

                            double sobdesc2 = bonificacion2 / 100 * restante;
                            restante -= sobdesc2;

                            double sobdesc3 = bonificacion3 / 100 * restante;

                            if(pr.getApboni().equals("0")){
                                sobdesc1=0;
                                sobdesc2=0;
                                sobdesc3=0;
                            }

                            if(dto1 == 100 || dto2 == 100 || dto3 == 100 || dto4 == 100 || dto5 == 100){
                                // Regalos: descuento completo, sin Recargo.
                            } else {
                                double neto = StringViewUtils.subtractAll(baserecargo, sobdesc1, sobdesc2, sobdesc3);

                                double ivapro = pr.iva, impuestosinternos = pr.impinternos;

                                values = ivapro * neto / 100;
                                ((TextView) rootView.findViewById(R.id.iva)).setText(currencySymbol + HelperApp.formatAmount(Wizard_presupuesto_2_pro.this, values));
                                subtotal = neto + values + impuestosinternos;
                            }

                            pr.descuentos = descuentos;
                            pr.setDescription(String.valueOf(subtotal));
                            pr.priceoriginal = String.valueOf(subtotal);
                            pr.dto = dto1;
                            pr.dto1 = dto2;
                            pr.dto2 = dto3;
                            pr.dto3 = dto4;
                            pr.dto4 = dto5;
                            pr.iva_importe = String.valueOf(values);

                            if(accion != 1){
                                ((TextView) rootView.findViewById(R.id.card_description)).setText(currencySymbol + HelperApp.formatAmount(Wizard_presupuesto_2_pro.this, subtotal));
                                ((TextView) rootView.findViewById(R.id.descuentos)).setText(descuentos);
                            }

                        }
                    } catch (Exception ex) {
                        StringViewUtils.logError(ex, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                    // With a nonzero quantity the duplicate goes right after the original in the
                    // adapter's list; a fresh adapter with the same list and view mode replaces
                    // the old one and the list scrolls back to the original.
                    if(accion == 1) {
                        pr.isnew = true;
                        boolean gridMode = productAdapter.gridMode;

                        if(!qtyStr.equals("0") ){
                            productAdapter.products.add(position+1, pr);
                        }

                        ArrayList<BonificacionRecargo> bonificaciones = budget.getBonificacionesRecargo();
                        String p_pedidos_descuento = user.getPermisos().p_pedidos_descuento;
                        String descuento2 = user.getPermisos().descuento2;
                        String descuento3 = user.getPermisos().descuento3;
                        String descuento4 = user.getPermisos().descuento4;
                        String descuento5 = user.getPermisos().descuento5;
                        productAdapter = new ProductAdapter(-1, productAdapter.products, defaultViewType, boxFlags, labelArray, "", "", bonificaciones, cliente, defaultPriceList, false, companyCode, allowEdit, csProdTexto, auxWa, busyFlagTwo, defaultDiscountType);
                        productList.removeAllViews();
                        productList.setAdapter(productAdapter);
                        productAdapter.gridMode = gridMode;
                        productList.setLayoutManager(gridMode ? new LinearLayoutManager(productList.getContext()) : new GridLayoutManager(productList.getContext(), 2));
                        productList.scrollToPosition(position);
                        productAdapter.notifyDataSetChanged();

                    } else {
                        // Without duplication, the cart entry with the same code is replaced.
                        cartItems = HelperApp.replaceProduct(cartItems, pr, position, !pr.isnew);

                    }

                    // The cart gets the line, and quantity "0" then removes it.
                    updateItems(products, pr, true);
                    if(qtyStr.equals("0")){
                        products.remove(pr);
                    }
                    break;
                }
                position++;
            }
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Builds the footer row of the infinite scroll; its progress layout is stored in
     * containerLayout for isMultiSelect.
     */
    public final class LoadMoreAdapter implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = UiHelpers.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            containerLayout = layout;
            return new LoadingViewHolder(view);
        }

        /**
         * Nothing to bind: the footer holds no data.
         */
        @Override
        public final void onBindViewHolder() {
        }
    }

    /**
     * Finishes a full catalogue load (modes 0 and 10): sets up the filter lists unless
     * skipFilterSetup, copies each cart line's quantity and discounts onto the matching loaded
     * product, repricing it when client rates, price or discounts differ, refreshes prices of cart
     * lines missing from the catalogue, then shows the list and rebuilds the infinite scroll. An
     * empty catalogue only shows a sync warning.
     */
    public final void onProductsLoaded(boolean skipFilterSetup) {
        // Filter codes start over unless preserveFilterCodes was set; it is cleared at the end.
        activeFilterCodes = preserveFilterCodes ? activeFilterCodes : new ArrayList<>();
        List<ProductModel> loadedProducts = allProducts;
        displayedProducts = loadedProducts;
        if (loadedProducts.size() > 0) {
            if (!skipFilterSetup) {
                loadFilterLists();
                loadCategoryMap();
                if (!especieLabel.equals("") || !filterLabel5.equals("")) {
                    loadFilterData();
                }
            }
            if (products != null) {
                // The badge count is rebuilt from the cart.
                productCount = 0;
                // identifiers of order products that were not found in the loaded list
                ArrayList productoAgregadosaPedido = new ArrayList();
                for (ProductModel productModel : products) {
                    productCount++;
                    confirmedNames.add(productModel.getIdentificador());
                    int index = 0;
                    for (ProductModel productModel2 : allProducts) {
                        if (productModel.getIdentificador().equals(productModel2.getIdentificador())) {
                            // For a duplicated line the cart object itself takes the category
                            // fields and stands in for the loaded product in the steps below.
                            if (productModel.isnew) {
                                confirmedNames.remove(productModel.getIdentificador());
                                productModel.rubro = productModel2.rubro;
                                productModel.subrubro = productModel2.subrubro;
                                productModel.especie = productModel2.especie;
                                productModel.subespecie = productModel2.subespecie;
                                confirmedNames.add(productModel.getIdentificador());
                                productModel2 = productModel;
                            }
                            productModel2.setNumber(productModel.getNumber());
                            productModel2.setEnable("N");
                            try {
                                double dto = HelperApp.round(this, productModel.dto);
                                double dto1 = HelperApp.round(this, productModel.dto1);
                                double dto2 = HelperApp.round(this, productModel.dto2);
                                double dto3 = HelperApp.round(this, productModel.dto3);
                                double dto4 = HelperApp.round(this, productModel.dto4);
                                // Repricing is skipped only when the three rates equal the
                                // client's own values and the price and all five discounts match.
                                if (!(baseRate == Double.parseDouble(cliente.getBonifica())
                                        && bonificacion2 == Double.parseDouble(cliente.getBon1())
                                        && bonificacion3 == Double.parseDouble(cliente.getBon2())
                                        && productModel2.price.equals(productModel.price)
                                        && productModel2.dto == dto && productModel2.dto1 == dto1
                                        && productModel2.dto2 == dto2 && productModel2.dto3 == dto3
                                        && productModel2.dto4 == dto4)) {
                                    String product_price = productModel2.price;
                                    // A price the user set (modifprecio 1) is kept.
                                    if (productModel.modifprecio == 1) {
                                        product_price = productModel.price;
                                    }
                                    double basePrice = HelperApp.round(this, Double.parseDouble(product_price));
                                    String desprea = productModel.getDesprea();
                                    double dtopromo = productModel.getDtopromo();
                                    double[] discounted = HelperApp.applyDiscounts(this, basePrice, dto, dto1, dto2, dto3, dto4, desprea, dtopromo);
                                    double finalPrice = HelperApp.round(this, discounted[0]);
                                    // The amount taken off is basePrice minus the second value
                                    // returned by applyDiscounts, rounded. netPrice below is the price
                                    // after those discounts.
                                    double discountAmount = HelperApp.round(this, basePrice - discounted[1]);
                                    String[] discountTexts = {HelperApp.formatNumber(this, String.valueOf(dto)),
                                            HelperApp.formatNumber(this, String.valueOf(dto1)),
                                            HelperApp.formatNumber(this, String.valueOf(dto2)),
                                            HelperApp.formatNumber(this, String.valueOf(dto3)),
                                            HelperApp.formatNumber(this, String.valueOf(dto4)),
                                            HelperApp.formatNumber(this, productModel.getDesprea())};
                                    String descuentos = HelperApp.buildDiscountText(this, currencySymbol, HelperApp.formatAmount(this, discountAmount), discountTexts);
                                    // Client bonuses cascade, each applied to what the previous one left. With
                                    // netPrice = 100 and rates 10, 5 and 2: bonusAmount1 = 10, afterBonus1 = 90,
                                    // bonusAmount2 = 4.5, and bonusAmount3 = 2% of 85.5 = 1.71. Each is rounded by
                                    // roundAmount.
                                    double netPrice = basePrice - discountAmount;
                                    double bonusAmount1 = HelperApp.round(this, baseRate / 100.0 * netPrice);
                                    double afterBonus1 = netPrice - bonusAmount1;
                                    double bonusAmount2 = HelperApp.round(this, bonificacion2 / 100.0 * afterBonus1);
                                    double bonusAmount3 = HelperApp.round(this, bonificacion3 / 100.0 * (afterBonus1 - bonusAmount2));
                                    if (productModel.getApboni().equals("0")) {
                                        bonusAmount1 = 0.0;
                                        bonusAmount3 = 0.0;
                                        bonusAmount2 = 0.0;
                                    }
                                    double ivaAmount;
                                    // a 100% discount leaves the product without taxes
                                    if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                                        double taxable = StringViewUtils.subtractAll(netPrice, bonusAmount1, bonusAmount2, bonusAmount3);
                                        ivaAmount = productModel2.iva * taxable / 100.0;
                                        finalPrice = productModel2.impinternos + (taxable + ivaAmount);
                                    } else {
                                        ivaAmount = 0.0;
                                    }
                                    String descripStr = HelperApp.formatAmount(this, finalPrice);
                                    productModel2.price = product_price;
                                    productModel2.descuentos = descuentos;
                                    productModel2.setDescription(descripStr);
                                    productModel2.priceoriginal = descripStr;
                                    productModel2.dto = dto;
                                    productModel2.dto1 = dto1;
                                    productModel2.dto2 = dto2;
                                    productModel2.dto3 = dto3;
                                    productModel2.dto4 = dto4;
                                    productModel2.modifdto = productModel.modifdto;
                                    productModel2.modifprecio = productModel.modifprecio;
                                    productModel2.iva_importe = String.valueOf(ivaAmount);
                                }
                            } catch (Exception e) {
                                StringViewUtils.logError(e, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                            }
                            // A duplicated line not already listed is inserted right after its
                            // match, in both the shown list and cartItems.
                            if (productModel.isnew && !loadedProducts.contains(productModel)) {
                                int insertAt = index + 1;
                                loadedProducts.add(insertAt, productModel);
                                cartItems.add(insertAt, productModel);
                            }
                            break;
                        }
                        // A cart line that reached the last loaded product without a match is
                        // collected for the price refresh below.
                        if (index == allProducts.size() - 1 && !productoAgregadosaPedido.contains(productModel.getIdentificador())) {
                            productoAgregadosaPedido.add(productModel.getIdentificador());
                        }
                        index++;
                    }
                }
                // Each collected line is looked up by its code before any '_' suffix and, unless
                // its price was set by hand, takes the current price from the database; a lookup
                // with no rows throws and is skipped.
                for (int i = 0; i < productoAgregadosaPedido.size(); i++) {
                    AppDatabase productdb = AppDatabase.getInstance(this);
                    boolean hasSuffix = ((String) productoAgregadosaPedido.get(i)).contains("_");
                    String fil = (String) productoAgregadosaPedido.get(i);
                    if (hasSuffix) {
                        fil = fil.substring(0, ((String) productoAgregadosaPedido.get(i)).indexOf("_"));
                    }
                    ArrayList parseResult = ProductModel.parseCursor(productdb.getProductForClient(cliente, fil, favoriteFilterOn, companyCode), this, cliente.getListapre(), baseRate, bonificacion2, bonificacion3, cliente, companyCode);
                    int lineIndex = 0;
                    List product_list = (List) parseResult.get(0);
                    try {
                        for (; lineIndex < products.size(); lineIndex++) {
                            if (products.get(lineIndex).modifprecio == 0
                                    && (products.get(lineIndex).getIdentificador().equals(productoAgregadosaPedido.get(i)) || hasSuffix && products.get(lineIndex).getIdentificador().equals(fil))) {
                                ProductModel product_ = products.get(lineIndex);
                                String cleanString = ((ProductModel) product_list.get(0)).price;
                                if (products.get(lineIndex).modifprecio == 1) {
                                    cleanString = products.get(lineIndex).price;
                                }
                                product_.price = cleanString;
                                // Removing and re-adding at lineIndex keeps the line at the same position
                                // in products.
                                products.remove(product_);
                                products.add(lineIndex, product_);
                                break;
                            }
                        }
                    } catch (Exception e2) {}
                }
            }
            // Linear when listLayoutActive, otherwise a two-column grid.
            productList.setLayoutManager(listLayoutActive ? new LinearLayoutManager(productList.getContext()) : new GridLayoutManager(productList.getContext(), 2));
            refreshProductList(loadedProducts);
            refreshItemCount(totalCount);
            // The previous controller is finished and any pending page dropped before a new
            // controller is attached.
            InfiniteScrollController previousController = adapterHelper;
            if (previousController != null) {
                previousController.execute();
            }
            handler.removeCallbacks(refreshRunnable);
            isLoading = false;
            RecyclerView recyclerView = productList;
            LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter();
            // The adapter and layout manager set above must exist before the controller is built.
            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }
            SpanCountProvider spanCountProvider = new SpanCountProvider(recyclerView.getLayoutManager());
            adapterHelper = new InfiniteScrollController(recyclerView, this, true, loadMoreAdapter, spanCountProvider);
            // The first-use guide is shown once, then the "patron" preference records it.
            SharedPreferences patronPrefs = getSharedPreferences("patron", Context.MODE_PRIVATE);
            if (patronPrefs.getBoolean("primeruso_pantalla_v1", true)) {
                HelperApp.showFirstUseGuideV1(this);
                patronPrefs.edit().putBoolean("primeruso_pantalla_v1", false).apply();
            }
            // Visualisation "3" switches to the other layout right away.
            if (HelperApp.getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration()).equals("3")) {
                toggleLayout();
            }
        } else {
            // No products at all: the user is told to sync, and OK leaves the screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
            builder.setIcon(R.mipmap.ic_warning_black_24dp);
            builder.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
            builder.setCancelable(false);
            builder.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    goBackOrFinish();
                }
            });
            Dialog alertDialog = builder.create();
            alertDialog.show();
            TextView messageTextView = (TextView) alertDialog.findViewById(android.R.id.message);
            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            messageTextView.setTypeface(Typeface.DEFAULT);
        }
        preserveFilterCodes = false;
    }

    /**
     * Undoes the filter added last. For code "3" the level whose dialog was used last gets its
     * previous selection back, or is reset when it had none, and code "3" itself stays. With no
     * codes it only refreshes the count. E.g. codes ["3", "2"] remove the stock filter and restart
     * its cycle.
     */
    public final void applyFilterSelection() {
        if (activeFilterCodes.size() > 0) {
            filterChanged = true;
            String selectedCode = (String) UiHelpers.getFromEnd(activeFilterCodes, 1);
            switch (selectedCode) {
                case "1":
                    activeFilterCodes.remove("1");
                    filterKey = "";
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "2":
                    activeFilterCodes.remove("2");
                    fabStock.setImageResource(R.mipmap.con_stock);
                    fabStock.setColorNormalResId(R.color.colorAccent);
                    fabStock.setLabelText("Filtrar por stock");
                    pageIndex = 0;
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "3":
                    switch (activeFilterIndex) {
                        case 0:
                            categoryList1 = new ArrayList<>(listThirteen);
                            brandFilters = new ArrayList<>(listThirteen);
                            if (listThirteen.size() == 0) {
                                resetFilters(4);
                                break;
                            } else {
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                                break;
                            }
                        case 1:
                            categoryList2 = new ArrayList<>(listFourteen);
                            categoryFilters = new ArrayList<>(listFourteen);
                            if (listFourteen.size() == 0) {
                                resetFilters(4);
                                break;
                            } else {
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                                break;
                            }
                        case 2:
                            categoryList3 = new ArrayList<>(discountItems);
                            labelListThree = new ArrayList<>(discountItems);
                            if (discountItems.size() == 0) {
                                resetFilters(4);
                                break;
                            } else {
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                                break;
                            }
                        case 3:
                            categoryList4 = new ArrayList<>(especieSnapshot);
                            descriptionList = new ArrayList<>(especieSnapshot);
                            if (especieSnapshot.size() == 0) {
                                resetFilters(4);
                                break;
                            } else {
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                                break;
                            }
                        case 4:
                            categoryList5 = new ArrayList<>(descuentoFiltered);
                            // Supplier names are turned back into codes through codeToName.
                            descuentoFilterList = HelperApp.getKeysForValues(descuentoFiltered, codeToName);
                            if (descuentoFiltered.size() == 0) {
                                resetFilters(4);
                                filterCategory5Active = false;
                                break;
                            } else {
                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                                break;
                            }
                    }
                    break;
                case "4":
                    activeFilterCodes.remove("4");
                    // The code is only present while the flag is true, so the XOR turns it off.
                    alphabeticSortActive ^= true;
                    fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
                    fabSortAlphabetic.setImageResource(R.mipmap.star_off);
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "5":
                    activeFilterCodes.remove("5");
                    favoriteFilterOn ^= true;
                    fabSortNumeric.setColorNormalResId(R.color.colorAccent);
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    break;
                case "8":
                    activeFilterCodes.remove("8");
                    fabDiscount.setImageResource(R.mipmap.con_descuento);
                    fabDiscount.setColorNormalResId(R.color.colorAccent);
                    fabDiscount.setLabelText("Filtrar por descuento");
                    discountFilterCount = 0;
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "9":
                    activeFilterCodes.remove("9");
                    fabPreDiscount.setImageResource(R.mipmap.regalito_white);
                    fabPreDiscount.setColorNormalResId(R.color.colorAccent);
                    fabPreDiscount.setLabelText("Dtos. pre autorizados");
                    preAuthFilterCount = 0;
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                case "10":
                    activeFilterCodes.remove("10");
                    fabDelete.setColorNormalResId(R.color.colorAccent);
                    fabDelete.setLabelText("Productos más comprados");
                    keySeven = "";
                    mostBoughtMap = new HashMap<>();
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    break;
                default:
                    break;
            }
        } else {
            refreshItemCount(totalCount);
        }
    }

    /**
     * The filter dialog's OK, as Wizard_order_2_pro.applyFilter: the level named by
     * activeFilterIndex gets its flag and the list the product query reads, the selection and
     * check-all box are kept for the dialog's next opening, and the level's previous selection goes
     * into the list that applyFilterSelection restores. A rubro, subrubro or especie selection
     * narrows the options beneath it and resets those levels; the suppliers are listed by name
     * and the products hold their codes.
     */
    @Override
    public final void applyFilter(List<String> selectedItems, boolean checkAll) {
        // Code "3" is added once, for any level.
        if (!activeFilterCodes.contains("3")) {
            activeFilterCodes.add("3");
        }
        switch (activeFilterIndex) {
            case 0:
                // The old selection is saved before the new one replaces it, so
                // applyFilterSelection can step back one choice.
                listThirteen = new ArrayList<>(categoryList1);
                filterActive = true;
                fabAdd.setColorNormalResId(R.color.colorPrimary);
                fabAdd.setTag(Integer.valueOf(1));
                categoryList1 = selectedItems;
                brandFilters = selectedItems;
                filter1Active = checkAll;
                // E.g. choosing a rubro whose brandMap entry is [S1, S2] makes the subrubro dialog
                // offer only S1 and S2, and the especie and subespecie options follow from those.
                filterList2 = HelperApp.collectChildren(brandMap, selectedItems);
                resetFabOne();
                categoryNames = HelperApp.collectChildren(categoryMap, filterList2);
                resetFabTwo();
                familyNames = HelperApp.collectChildren(especieIndex, categoryNames);
                resetFabThree();
                break;
            case 1:
                listFourteen = new ArrayList<>(categoryList2);
                fabOneReloading = true;
                fabCategory2.setColorNormalResId(R.color.colorPrimary);
                fabCategory2.setTag(Integer.valueOf(1));
                categoryList2 = selectedItems;
                categoryFilters = selectedItems;
                fabOneHidden = checkAll;
                categoryNames = HelperApp.collectChildren(categoryMap, selectedItems);
                resetFabTwo();
                familyNames = HelperApp.collectChildren(especieIndex, categoryNames);
                resetFabThree();
                break;
            case 2:
                discountItems = new ArrayList<>(categoryList3);
                especieFiltered = true;
                discountButton.setColorNormalResId(R.color.colorPrimary);
                discountButton.setTag(Integer.valueOf(1));
                categoryList3 = selectedItems;
                labelListThree = selectedItems;
                discountEnabled = checkAll;
                familyNames = HelperApp.collectChildren(especieIndex, selectedItems);
                resetFabThree();
                break;
            case 3:
                especieSnapshot = new ArrayList<>(categoryList4);
                especieLoaded = true;
                fabCart.setColorNormalResId(R.color.colorPrimary);
                fabCart.setTag(Integer.valueOf(1));
                categoryList4 = selectedItems;
                descriptionList = selectedItems;
                fabThreeHidden = checkAll;
                break;
            case 4:
                descuentoFiltered = new ArrayList<>(categoryList5);
                filterCategory5Active = true;
                fabCategory5.setColorNormalResId(R.color.colorPrimary);
                fabCategory5.setTag(Integer.valueOf(1));
                categoryList5 = selectedItems;
                // E.g. codeToName {P01: Sur} turns the selection [Sur] into [P01].
                descuentoFilterList = HelperApp.getKeysForValues(selectedItems, codeToName);
                fabMenu = checkAll;
                break;
            default:
                break;
        }
        // Mode 3 also refreshes cartItems from the result.
        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 5 pre-authorised discounts, 4 report import, 6 promotions, 3 barcode
        // scan, 1 detail or quick load, 55 a chosen client, which opens the activities list.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 5:

                    if (data != null) {

                        difference = data.getDoubleExtra("diferencia", difference);
                        discount = data.getDoubleExtra("descuento", discount);
                        amountMap = (HashMap<String, Double>) data.getSerializableExtra("mapsids");

                        // Only adapter rows whose dpa equals the returned key are updated.
                        String incremento = data.getStringExtra("dpa");
                        ArrayList<String> foundList = new ArrayList<>();

                        for (int i = 0; i < productAdapter.products.size(); i++) {

                            double ivaImporte = 0.0;
                            String productId = productAdapter.products.get(i).getIdentificador();

                            if (amountMap.get(productId) != null && productAdapter.products.get(i).getDpa().equals(incremento)) {

                                foundList.add(productId);

                                double quantity = amountMap.get(productId);
                                productAdapter.products.get(i).setNumber(String.valueOf(quantity));
                                // The returned discount is applied only when nothing is left over
                                // (difference 0).
                                productAdapter.products.get(i).setDesprea(difference == 0 ? String.valueOf(discount) : "0");

                                // A row newly given a quantity is confirmed, repriced with its
                                // automatic discounts and replaces its cart entry.
                                if (quantity != 0 && !productAdapter.products.get(i).getEnable().equals("N")) {
                                    productCount++;
                                    confirmedNames.add(productId);
                                    productAdapter.products.get(i).setEnable("N");

                                    double price = Double.parseDouble(productAdapter.products.get(i).price);

                                    try {
                                        AppDatabase db = AppDatabase.getInstance(this);

                                        double[] dtos = db.findDtoAuto(
                                                cliente,
                                                productAdapter.products.get(i).grupo_dto,
                                                Double.parseDouble(productAdapter.products.get(i).getNumber()),
                                                companyCode,
                                                productAdapter.products.get(i).getDtocli(),
                                                productAdapter.products.get(i).getPrecli(),
                                                productAdapter.products.get(i).incremento,
                                                productAdapter.products.get(i).getBulto());

                                        double dto = dtos[0];
                                        double dto1 = dtos[1];
                                        double dto2 = dtos[2];
                                        double dto3 = dtos[3];
                                        double dto4 = dtos[4];

                                        double[] descuentos = HelperApp.applyDiscounts(this, price, dto, dto1, dto2, dto3, dto4, productAdapter.products.get(i).getDesprea(), productAdapter.products.get(i).getDtopromo());

                                        double desprea = descuentos[0];
                                        double precioConDto = price - descuentos[1];

                                        String[] listaDescuentos = new String[]{HelperApp.formatNumber(this, String.valueOf(dto)),
                                                HelperApp.formatNumber(this, String.valueOf(dto1)),
                                                HelperApp.formatNumber(this, String.valueOf(dto2)),
                                                HelperApp.formatNumber(this, String.valueOf(dto3)),
                                                HelperApp.formatNumber(this, String.valueOf(dto4)),
                                                HelperApp.formatNumber(this, productAdapter.products.get(i).getDesprea())};

                                        String textoDescuentos = HelperApp.buildDiscountText(this, currencySymbol, HelperApp.formatAmount(this, precioConDto), listaDescuentos);

                                        double importeDescuento = price - precioConDto;
                                        // precioSinDto is what UiHelpers.computeRemainder returns
                                        // from baseRate and importeDescuento; the second and third
                                        // rates then apply in cascade.
                                        double precioSinDto = UiHelpers.computeRemainder(baseRate, 100.0, importeDescuento, importeDescuento);

                                        double totalDiscount = bonificacion2 / 100.0 * precioSinDto;
                                        double restante = importeDescuento - totalDiscount;
                                        double totalDiscount2 = bonificacion3 / 100.0 * restante;

                                        // A 100% discount keeps the discounted value from
                                        // applyDiscounts and no tax.
                                        if (dto != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) {
                                            double precioSinIva = precioSinDto - totalDiscount - totalDiscount2;
                                            ivaImporte = productAdapter.products.get(i).iva * precioSinIva / 100.0;
                                            desprea = precioSinIva + ivaImporte + productAdapter.products.get(i).impinternos;
                                        }

                                        String precioFinal = String.valueOf(desprea);
                                        productAdapter.products.get(i).descuentos = textoDescuentos;
                                        productAdapter.products.get(i).setPrice(precioFinal);
                                        productAdapter.products.get(i).priceoriginal = precioFinal;
                                        productAdapter.products.get(i).dto = dto;
                                        productAdapter.products.get(i).dto1 = dto1;
                                        productAdapter.products.get(i).dto2 = dto2;
                                        productAdapter.products.get(i).dto3 = dto3;
                                        productAdapter.products.get(i).dto4 = dto4;
                                        productAdapter.products.get(i).iva_importe = String.valueOf(ivaImporte);

                                    } catch (Exception e) {
                                        StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                                    }

                                    // Earlier cart entries of the product are dropped, each
                                    // lowering the count, before the repriced row is appended.
                                    for (int j = 0; j < products.size(); j++) {
                                        if (products.get(j).getIdentificador().equals(productAdapter.products.get(i).getIdentificador())) {
                                            products.remove(j);
                                            productCount--;
                                            confirmedNames.remove(productId);
                                        }
                                    }

                                    updateBadgeCount();

                                    products.add(productAdapter.products.get(i));

                                } else if (quantity == 0 && productAdapter.products.get(i).getEnable().equals("N")) {

                                    // A zero quantity on a confirmed row unconfirms it and takes
                                    // it out of the cart.
                                    productCount--;
                                    confirmedNames.remove(productId);

                                    productAdapter.products.get(i).setEnable("S");
                                    updateBadgeCount();
                                    products.remove(productAdapter.products.get(i));
                                }

                            }

                        }

                        // Second pass covers identifiers not shown in the adapter list. These are
                        // looked up in the database for this client and company, and a loaded one
                        // takes the place of an earlier cart entry.
                        AppDatabase db = AppDatabase.getInstance(this);

                        for (Map.Entry<String, Double> entry : amountMap.entrySet()) {

                            if (!foundList.contains(entry.getKey())) {

                                List idd = (List) ProductModel.parseCursor(db.getProductForClient(cliente, entry.getKey(), false, companyCode), this, cliente.getListapre(), baseRate, bonificacion2, bonificacion3, cliente, companyCode).get(0);

                                try {
                                    // A zero quantity removes the cart entry found by
                                    // selectProduct, only if the product is in the cart. For a
                                    // nonzero quantity, if the lookup found no product, idd.get(0)
                                    // throws before the count changes, and the catch skips the
                                    // entry.
                                    if (entry.getValue() == 0) {
                                        ProductModel inCart = selectProduct(entry.getKey());
                                        if (inCart != null) {
                                            productCount--;
                                            confirmedNames.remove(entry.getKey());
                                            products.remove(inCart);
                                        }
                                    } else {
                                        ((ProductModel) idd.get(0)).setNumber(String.valueOf(entry.getValue()));
                                        ((ProductModel) idd.get(0)).setEnable("N");
                                        // An earlier cart entry of the product is removed,
                                        // undoing its count and name, so the loaded one
                                        // replaces it.
                                        for (int j = products.size() - 1; j >= 0; j--) {
                                            if (products.get(j).getIdentificador().equals(entry.getKey())) {
                                                products.remove(j);
                                                productCount--;
                                                confirmedNames.remove(entry.getKey());
                                            }
                                        }
                                        productCount++;
                                        confirmedNames.add(entry.getKey());
                                        products.add((ProductModel) idd.get(0));
                                    }

                                    updateBadgeCount();

                                } catch (Exception err) {
                                    // Producto no encontrado en la base de datos: se ignora.
                                }

                            }

                        }

                        productAdapter.notifyDataSetChanged();

                    }

                    break;

                case 4:
                    if (data != null) {

                        // The import activity names the report type and id; missing values fall
                        // back to "presupuesto" and the client's own draft.
                        budgetType = data.getStringExtra("importando") != null && !data.getStringExtra("importando").equals("") ? data.getStringExtra("importando") : "presupuesto";
                        budgetCode = data.getStringExtra("idreportesaved") != null && !data.getStringExtra("idreportesaved").equals("") ? data.getStringExtra("idreportesaved") : "";

                        // Appending fills importedProducts without touching the cart.
                        loadBudget(true);

                        pendingProducts = data.getParcelableArrayListExtra(AppConstants.EXTRA_PRODUCTOS);

                        // With filters active, onSaveOrExit runs instead of applyImportedProducts.
                        if (activeFilterCodes.size() > 0) {
                            onSaveOrExit();
                        } else {
                            applyImportedProducts();
                        }

                    }

                    break;

                case 6:
                    updateBadgeCount();

                    if (data != null) {

                        // The promotion state comes back in the result and is copied into this
                        // activity's own intent so it travels on to the next screens.
                        getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                        getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                        getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                        getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                        getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                        getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));

                        // A returned cart replaces the current one and the count follows its size.
                        if (data.getParcelableArrayListExtra("productos") != null) {

                            products = data.getParcelableArrayListExtra("productos");
                            confirmedNames = new ArrayList<>();

                            for (int i = 0; i < products.size(); i++) {
                                productCount++;
                                confirmedNames.add(products.get(i).getIdentificador());
                            }

                            productCount = products.size();

                        }

                        // Returning from the cart icon goes on to the detail step; otherwise a
                        // returned cart triggers a mode 5 reload.
                        if (data.getIntExtra("opcion", 0) == com.gartevik.glisergo.R.id.item_count) {

                            fromPromotions = true;
                            continueToBudgetDetail(false);

                        } else {

                            if (data.getParcelableArrayListExtra("productos") != null) {

                                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5});

                            }

                        }

                    }

                    break;

                case 3:

                    if (data != null) {

                        // Later cancels of the quantity or password dialog reopen the scanner.
                        discountMode = true;

                        String codigo = data.getStringExtra("code");

                        final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                        AppDatabase db = AppDatabase.getInstance(this);

                        // data2[0] is the product identifier for the scanned code.
                        String[] data2 = db.getCodBarraData(codigo, companyCode);
                        boolean found = false;

                        // Searched in order: rows on screen, then cart lines (added to the
                        // screen), then the database for this client (added to the screen).
                        for (ProductModel product : productAdapter.products) {
                            if (product.getIdentificador().equals(data2[0])) {
                                selectedProduct = product;
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            for (ProductModel product : products) {
                                if (product.getIdentificador().equals(data2[0])) {
                                    selectedProduct = product;
                                    productAdapter.products.add(product);
                                    selectedProduct = productAdapter.products.get(productAdapter.products.size() - 1);
                                    found = true;
                                    break;
                                }
                            }
                        }


                        if (!found) {
                            List idd = (List) ProductModel.parseCursor(db.getProductForClient(cliente, data2[0], false, companyCode), this, cliente.getListapre(), baseRate, bonificacion2, bonificacion3, cliente, companyCode).get(0);

                            if (idd.size() > 0) {
                                selectedProduct = (ProductModel) idd.get(0);
                                productAdapter.products.add((ProductModel) idd.get(0));
                                selectedProduct = productAdapter.products.get(productAdapter.products.size() - 1);
                                found = true;
                            }
                        }

                        // A short tone when found, a longer alert when not; the generator is
                        // released once its tone has had time to play.
                        if (found) {
                            tg.startTone(ToneGenerator.TONE_SUP_ERROR, 150);
                        }

                        if (!found) {
                            tg.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200);
                        }
                        uiHandler.postDelayed(tg::release, found ? 150 : 200);

                        if (!found) {

                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(this);

                            final View usage = HelperApp.createDialogTitle(this, "Información", false, false);
                            builder.setCustomTitle(usage);

                            builder.setIcon(R.mipmap.ic_info_outline_black_24dp);

                            builder.setMessage("El producto con el código de barras " + codigo + " no se ha encontrado.");
                            builder.setCancelable(false);

                            builder.setPositiveButton(
                                    "OK",
                                    new ResetClickListener(this));

                            AlertDialog alert = builder.create();
                            alert.show();

                            TextView messageText = alert.findViewById(android.R.id.message);
                            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");

                            messageText.setTypeface(Typeface.DEFAULT);

                        }

                    }

                    break;

                case 1:
                    // data is read without a null check here, so this result must carry an intent.
                    getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                    getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                    getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                    getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                    getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                    getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));

                    if (actionSearch != null) {
                        actionSearch.setVisible(true);
                    }
                    if (actionSearchCode != null) {
                        actionSearchCode.setVisible(true);
                    }

                    // The draft is reloaded from storage, since the detail or quick load step may
                    // have changed it.
                    needsRefresh = true;
                    confirmedNames = new ArrayList<>();
                    products = new ArrayList<>();
                    loadBudget(false);


                    ArrayList<String> confirmedNamesTempData = data.getStringArrayListExtra("array_count");

                    confirmedNames = confirmedNamesTempData;

                    // An empty "array_count" with a budget is rebuilt from the cart's identifiers;
                    // the count then follows the cart size.
                    if (confirmedNamesTempData != null && confirmedNamesTempData.size() == 0 && budget != null) {
                        for (int i = 0; i < products.size(); i++) {
                            productCount++;
                            confirmedNames.add(products.get(i).getIdentificador());
                        }
                    }


                    productCount = products.size();

                    // "close" opens Promociones and finishes this screen.
                    if (data.getBooleanExtra("close", false)) {
                        updateProductDetail("", "", true);
                    } else {
                        if (footerLayout == null) {
                            setupScreen(false);
                        }
                        if (productAdapter != null && budget != null) {
                            productAdapter.bonificaciones = budget.getBonificacionesRecargo();
                            productAdapter.notifyDataSetChanged();
                        }

                        // The list is reloaded in mode 5 one second later.
                        new Handler().postDelayed(() -> new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5}), 1000L);

                    }

                    break;

                case 55:
                    client = data.getParcelableExtra("cliente");

                    openActivities();

                    break;

                default:
                    break;

            }

        } else {

            switch (requestCode) {

                case 1:

                    if (data != null) {
                        // A cancelled detail step that returns data ends the scan mode.
                        discountMode = false;
                    }

                    break;

                default:
                    break;

            }

        }

    }
    @Override
    public void onClick(View v) {
        // Both menus close before the clicked action runs.
        fabMenu2.close(true);
        fabMenu3.close(true);
        ignoreMenuToggle=false;
        switch(v.getId())

        {
            case R.id.filter:

                // activeFilterIndex records the level for applyFilter and resetFilters; the dialog
                // gets the level's options, a copy of its current selection and its check-all
                // state.
                activeFilterIndex =0;
                FilterListDialogFragment newFragment = new FilterListDialogFragment();
                newFragment.setup(2,"Filtros por " + filterLabel1,  Wizard_presupuesto_2_pro.this,brandNames,new ArrayList<>(categoryList1),filter1Active);
                newFragment.setCancelable(false);
                android.app.FragmentManager fm = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel1, newFragment, fm);
                break;
            case R.id.filter2:
                activeFilterIndex =1;
                FilterListDialogFragment newFragment2 = new FilterListDialogFragment();
                newFragment2.setup(2,"Filtros por " + filterLabel2,  Wizard_presupuesto_2_pro.this,filterList2,new ArrayList<>(categoryList2),fabOneHidden);
                newFragment2.setCancelable(false);
                android.app.FragmentManager fm2 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel2, newFragment2, fm2);
                break;
            case R.id.filter3:
                activeFilterIndex =2;
                FilterListDialogFragment newFragment3 = new FilterListDialogFragment();
                newFragment3.setup(2,"Filtros por " + especieLabel,  Wizard_presupuesto_2_pro.this,categoryNames,new ArrayList<>(categoryList3),discountEnabled);
                newFragment3.setCancelable(false);
                android.app.FragmentManager fm3 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), especieLabel, newFragment3, fm3);


                break;
            case R.id.filter5:
                activeFilterIndex =3;
                FilterListDialogFragment newFragment5 = new FilterListDialogFragment();
                newFragment5.setup(2,"Filtros por " + filterLabel5 ,  Wizard_presupuesto_2_pro.this,familyNames,new ArrayList<>(categoryList4),fabThreeHidden);
                newFragment5.setCancelable(false);
                android.app.FragmentManager fm5 = getFragmentManager();
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "), filterLabel5, newFragment5, fm5);
                break;
            case R.id.select_order:
                // Opens the sort menu; ignoreMenuToggle marks that it was opened from here.
                fabMenu3.setVisibility(View.VISIBLE);
                fabMenu3.open(true);
                ignoreMenuToggle=true;
                break;

            case R.id.filter7:
                activeFilterIndex =4;
                FilterListDialogFragment newFragment7 = new FilterListDialogFragment();
                newFragment7.setup(2,"Filtros por proveedores",  Wizard_presupuesto_2_pro.this,arrayOne,new ArrayList<>(categoryList5),fabMenu);
                newFragment7.setCancelable(false);
                newFragment7.show(getFragmentManager(),"Filtros por proveedores");
                break;
            case R.id.ordenar_por_defecto:

                // Each order button sets its clientNote code, and updateFabColors recolours and
                // reloads.
                clientNote=defaultFilter;
                updateFabColors();
                break;
            case R.id.ordenar_codigo_asc:

                clientNote="1";
                updateFabColors();

                break;
            case R.id.ordenar_codigo_desc:
                clientNote="2";
                updateFabColors();

                break;
            case R.id.ordenar_nombre_asc:
                clientNote="3";
                updateFabColors();

                break;
            case R.id.ordenar_nombre_desc:
                clientNote="4";
                updateFabColors();

                break;
            case R.id.ordenar_importe:
                clientNote="5";
                updateFabColors();

                break;
            case R.id.sort_alphabetic:
                // The star-products filter: on adds code "4", off removes it, then mode 1 reloads.
                alphabeticSortActive = !alphabeticSortActive;
                if(alphabeticSortActive)
                {
                    fabSortAlphabetic.setColorNormalResId(R.color.colorPrimary);
                    fabSortAlphabetic.setImageResource(R.mipmap.star_on);
                    activeFilterCodes.add("4");
                }
                else
                {
                    fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
                    fabSortAlphabetic.setImageResource(R.mipmap.star_off);
                    activeFilterCodes.remove("4");
                }
                new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[]{1});
                break;
            case R.id.sort_numeric:
                // The most-ordered filter, same pattern with code "5".
                favoriteFilterOn = !favoriteFilterOn;
                if(favoriteFilterOn)
                {
                    activeFilterCodes.add("5");
                    fabSortNumeric.setColorNormalResId(R.color.colorPrimary);
                }
                else
                {

                    activeFilterCodes.remove("5");
                    fabSortNumeric.setColorNormalResId(R.color.colorAccent);
                }
                new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[]{1});
                break;
            case R.id.filter4:

                if(activeFilterCodes.size()>0) {

                    onSaveOrExit();
                }
                break;
            case R.id.filter6:

                if(activeFilterCodes.size()>0) {
                    applyFilterSelection();
                }
                break;

            case R.id.filter8:
                // With the most-bought filter on, a tap removes it; otherwise the list is fetched
                // online and onMostBoughtLoaded applies it.
                if(activeFilterCodes.contains("10"))
                {
                    activeFilterCodes.remove("10");
                    fabDelete.setColorNormalResId(R.color.colorAccent);
                    fabDelete.setLabelText( "Productos más comprados");
                    keySeven="";
                    mostBoughtMap=new HashMap<>();

                    new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Integer[]{2});
                }
                else if(HelperApp.isOnline(this,true))
                {
                    appHelper.loadTopPurchases(cliente.getIdentificador(),user);
                } else {
                    Toast.makeText(this,getString(R.string.conexion),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.filter_stock:

                if(!activeFilterCodes.contains("2"))
                {
                    activeFilterCodes.add("2");
                }
                // Cycles: with stock -> without stock -> no stock filter
                switch (pageIndex)
                {
                    case 0:
                        conStock=true;
                        fabStock.setImageResource(R.mipmap.con_stock);
                        fabStock.setColorNormalResId(R.color.colorPrimary);
                        fabStock.setLabelText( "Con stock");
                        pageIndex=1;
                        break;
                    case 1:
                        conStock=false;
                        fabStock.setImageResource(R.mipmap.sin_stock);
                        fabStock.setColorNormalResId(R.color.colorPrimary);
                        fabStock.setLabelText( "Sin stock");
                        pageIndex=2;
                        break;
                    case 2:
                        activeFilterCodes.remove("2");

                        fabStock.setImageResource(R.mipmap.con_stock);
                        fabStock.setColorNormalResId(R.color.colorAccent);
                        fabStock.setLabelText("Filtrar por stock");
                        pageIndex=0;
                        break;
                }



                new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[]{2});
                break;
            case R.id.filter_disccount:

                // Same three-tap cycle as the stock filter: with discount, without, off.
                if(!activeFilterCodes.contains("8"))
                {
                    activeFilterCodes.add("8");
                }
                switch (discountFilterCount)
                {
                    case 0:
                        conDescuento=true;
                        fabDiscount.setImageResource(R.mipmap.con_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabDiscount.setLabelText( "Con descuento");
                        discountFilterCount=1;
                        break;
                    case 1:
                        conDescuento=false;
                        fabDiscount.setImageResource(R.mipmap.sin_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabDiscount.setLabelText( "Sin descuento");
                        discountFilterCount=2;
                        break;
                    case 2:
                        activeFilterCodes.remove("8");

                        fabDiscount.setImageResource(R.mipmap.con_descuento);
                        fabDiscount.setColorNormalResId(R.color.colorAccent);
                        fabDiscount.setLabelText("Filtrar por descuento");
                        discountFilterCount=0;
                        break;
                }



                new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[]{2});
                break;

            case R.id.filter_disccountpre:

                // Same cycle for pre-authorised discounts, with code "9".
                if(!activeFilterCodes.contains("9"))
                {
                    activeFilterCodes.add("9");
                }
                switch (preAuthFilterCount)
                {
                    case 0:
                        conDtoPreAut=true;
                        fabPreDiscount.setImageResource(R.mipmap.regalito_white);
                        fabPreDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabPreDiscount.setLabelText( "Con dtos. pre autorizados");
                        preAuthFilterCount=1;
                        break;
                    case 1:
                        conDtoPreAut=false;
                        fabPreDiscount.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        fabPreDiscount.setColorNormalResId(R.color.colorPrimary);
                        fabPreDiscount.setLabelText( "Sin dtos. pre autorizados");
                        preAuthFilterCount=2;
                        break;
                    case 2:
                        activeFilterCodes.remove("9");

                        fabPreDiscount.setImageResource(R.mipmap.regalito_white);
                        fabPreDiscount.setColorNormalResId(R.color.colorAccent);
                        fabPreDiscount.setLabelText("Dtos. pre autorizados");
                        preAuthFilterCount=0;
                        break;
                }



                new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[]{2});
                break;

        }

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Switches to Wizard_presupuesto_2_pro_p1 when the new configuration calls for
        // visualisation "2", saving first and passing the filter codes; other values keep this
        // screen.
        final String visualizacion = HelperApp.getVisualizacion(this, user.getPermisos().p_presupuesto_visualizacion, newConfig);
        switch (visualizacion) {

            case "2":
                saveBudget(false);
                Intent myIntent = new Intent(this, Wizard_presupuesto_2_pro_p1.class);
                myIntent.putExtra("cliente", cliente);
                myIntent.putExtra("usuario", user);
                myIntent.putExtra("mode", mode);
                myIntent.putStringArrayListExtra("filtros",activeFilterCodes);

                startActivity(myIntent);
                finish();
            default:
                break;
        }




    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_order_2_pro);
        appHelper = new HelperApp<>(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        final Wizard_presupuesto_2_pro self = this;

        toolbar.setNavigationOnClickListener(new ClearSearchClickListener(this));

        // The image download runs once after the flag is raised (the image sync item raises it),
        // then the flag is lowered.
        if (AppController.getInstance().initialized) {
            new HelperApp.ImageDownloadTask().execute(self);

            AppController.getInstance().initialized = false;

        }
        currentInstance=this;
        this.launchIntent = getIntent();
        cliente= this.launchIntent.getParcelableExtra("cliente");
        user = this.launchIntent.getParcelableExtra("usuario");
        // The company whose products, prices and settings the quote uses.
        companyCode = user.getPermisos().codigoempresa;

        this.isAcopio = this.launchIntent.getBooleanExtra("isacopio", false);
        this.homeMode = this.launchIntent.getIntExtra("home", 0);


        // The saved draft is restored before setupScreen, which reads budget for the rates.
        loadBudget(false);

        this.launchIntent.getParcelableArrayListExtra("pending");

        mode =this.launchIntent.getStringExtra("mode");
        this.launchIntent.getStringExtra("from");
        company_code = user.getPermisos().codigoempresa;
        this.fromPromotions = this.launchIntent.getBooleanExtra("frompromociones", false);
        toolbar.setOnClickListener(new NoOpViewClickListener());

        // A promotions launch with cart content goes straight to the detail step when it came from
        // the cart icon, or sets up without the hybrid sync; any other launch sets up with it.
        if (!fromPromotions || (CommonUtils.sizeOfSharedValue() == 0 && products.size() == 0)) {
            setupScreen(true);


        } else {
            if (getIntent().getIntExtra("opcion", 0) == R.id.item_count) {

                continueToBudgetDetail(true);

            } else {
                setupScreen(false);

            }

        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // When onCreate went straight to the detail step, setup happens here.
        if (footerLayout == null) {
            setupScreen(false);
        }
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        actionSearch = menu.findItem(R.id.action_search);
        actionSearchCode = menu.findItem(R.id.action_search_code);
        filterMenuItem = menu.findItem(R.id.item_count);
        // The cart item's icon must be a LayerDrawable; updateBadgeCount draws the count into its
        // badge layer.
        badgeLayer = (LayerDrawable) filterMenuItem.getIcon();

        actionVisual = menu.findItem(R.id.action_visual);
        searchMenuItem = menu.findItem(R.id.action_volcado);
        menuRefresh = menu.findItem(R.id.action_filtro);

        accountMenuItem = menu.findItem(R.id.action_barcode);
        actionSync = menu.findItem(R.id.action_sinc);
        actionSync.setVisible(true);
        actionSyncImg = menu.findItem(R.id.action_sinc_img);
        actionSyncImg.setVisible(true);
        if (getIntent().getBooleanExtra("haspromocion", false)) {
            menu.findItem(R.id.action_promocion).setVisible(true);
            menu.findItem(R.id.action_agregados).setVisible(false);
        }
        // Clients without quick load (cr 0) lose that item and keep home always shown.
        if (cliente.getCr() == 0) {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        if (companyName.equals("razzini")) {
            accountMenuItem.setVisible(false);
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            AppUtils.setMenuItemVisible(user, menu.findItem(R.id.action_cuentacorriente));
        }
        updateBadgeCount();

        searchView = (SearchView) actionSearch.getActionView();
        if (searchView != null) {
            ((ImageView) searchView.findViewById(R.id.search_button))
                    .setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Opening the name search marks searches as by name (3).
                    columnCount2 = 3;
                }
            });
            searchView.setOnQueryTextListener(this);

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    // Closing clears the search and reloads, unless dirtyFlag is set.
                    if (!dirtyFlag) {
                        activeFilterCodes.remove("1");
                        filterKey = "";
                        new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }

        codeSearchView = (SearchView) actionSearchCode.getActionView();

        if (codeSearchView != null) {
            int inputType = InputType.TYPE_CLASS_NUMBER;
            // Codes are numeric unless CODPRODALFA is "1".
            if (codProdAlfa.equals("1")) {
                inputType = InputType.TYPE_CLASS_TEXT;
            }
            codeSearchView.setInputType(inputType);
            ImageView searchBtn = codeSearchView.findViewById(R.id.search_button);
            searchBtn.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            codeSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // E.g. the default "111000000" is nine characters long, giving 2; a tenth
                    // character '1' gives 1.
                    boolean hasCategory = boxFlags.length() > 9 && boxFlags.substring(9, 10).equals("1");
                    columnCount2 = hasCategory ? 1 : 2;
                }
            });

            codeSearchView.setOnQueryTextListener(this);

            codeSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!dirtyFlag) {
                        activeFilterCodes.remove("1");
                        filterKey = "";
                        new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {1});
                    }
                    return false;
                }
            });
        }

        final MenuItem campainMenuItem = menu.findItem(R.id.action_campana);
        // The campaign image comes from the configured server; a failed server lookup passes
        // "ocupado" in place of the stored path.
        if (!campaignCode.equals("") && cliente.getDestacado() == 1) {
            String imgPath1 = "";
            Cursor c = null;
            try {
                c = AppDatabase.getInstance(Wizard_presupuesto_2_pro.this).getAppMaster("SERVER");
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    imgPath1 = c.getString(3);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                imgPath1 = "ocupado";
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            String empresa1 = AppDatabase.getInstance(Wizard_presupuesto_2_pro.this).resolveEmpresa(companyCode);
            final String url1 = HelperApp.buildUrl(imgPath1, getString(R.string.url_image2), empresa1);

            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(this).asDrawable();
            builder.load(url1);
            // Once the image arrives, the campaign item becomes visible with the campaign code as
            // its title. Sync and home drop to SHOW_AS_ACTION_IF_ROOM. The other
            // callback leaves the menu unchanged.
            builder.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public final void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    campainMenuItem.setIcon(resource);
                    campainMenuItem.setTitle(campaignCode);
                    campainMenuItem.setVisible(true);
                    menu.findItem(R.id.action_sinc).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menu.findItem(R.id.action_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

                @Override
                public final void onLoadCleared(Drawable placeholder) {}
            });
        }
        // A catalogue launch pre-selects levels from extras: a non-empty single value (e.g.
        // "Rubro") wins over its list ("RubroList"). Each given level is applied as in
        // applyFilter, narrowing the levels below it.
        if (launchIntent.getBooleanExtra("filtroporcatalogo", false)) {
            boolean hasFilters = false;

            boolean hasRubro = launchIntent.getStringExtra("Rubro") != null || launchIntent.getStringArrayListExtra("RubroList") != null;
            if (hasRubro) {
                ArrayList<String> filterValues = new ArrayList<>();
                String paramName = "Rubro";
                if (launchIntent.hasExtra(paramName) && !launchIntent.getStringExtra(paramName).equals("")) {
                    filterValues.add(launchIntent.getStringExtra(paramName));
                } else if (launchIntent.hasExtra(paramName + "List")) {
                    filterValues = launchIntent.getStringArrayListExtra(paramName + "List");
                }
                if (filterValues.size() != 0) {
                    hasFilters = true;
                    dataLoaded = true;
                    loadFilterLists();
                    loadCategoryMap();
                    loadFilterData();

                    listThirteen = new ArrayList(categoryList1);
                    filterActive = true;
                    fabAdd.setColorNormalResId(R.color.colorPrimary);
                    fabAdd.setTag(1);
                    categoryList1 = filterValues;
                    brandFilters = filterValues;
                    filterList2 = HelperApp.collectChildren(brandMap, brandFilters);
                    resetFabOne();
                    categoryNames = HelperApp.collectChildren(categoryMap, filterList2);
                    resetFabTwo();
                    familyNames = HelperApp.collectChildren(especieIndex, categoryNames);
                    resetFabThree();
                }
            }

            boolean hasSubrubro = launchIntent.getStringExtra("Subrubro") != null || launchIntent.getStringArrayListExtra("SubrubroList") != null;
            if (hasSubrubro) {
                ArrayList<String> filterValues = new ArrayList<>();
                String paramName = "Subrubro";
                if (launchIntent.hasExtra(paramName) && !launchIntent.getStringExtra(paramName).equals("")) {
                    filterValues.add(launchIntent.getStringExtra(paramName));
                } else if (launchIntent.hasExtra(paramName + "List")) {
                    filterValues = launchIntent.getStringArrayListExtra(paramName + "List");
                }
                if (filterValues.size() != 0) {
                    hasFilters = true;
                    dataLoaded = true;
                    loadCategoryMap();
                    loadFilterData();
                    listFourteen = new ArrayList(categoryList2);
                    fabOneReloading = true;
                    fabCategory2.setColorNormalResId(R.color.colorPrimary);
                    fabCategory2.setTag(1);
                    categoryList2 = filterValues;
                    categoryFilters = filterValues;
                    categoryNames = HelperApp.collectChildren(categoryMap, categoryFilters);
                    resetFabTwo();
                    familyNames = HelperApp.collectChildren(especieIndex, categoryNames);
                    resetFabThree();
                }
            }

            boolean hasEspecie = launchIntent.getStringExtra("Especie") != null || launchIntent.getStringArrayListExtra("EspecieList") != null;
            if (hasEspecie) {
                ArrayList<String> filterValues = new ArrayList<>();
                String paramName = "Especie";
                if (launchIntent.hasExtra(paramName) && !launchIntent.getStringExtra(paramName).equals("")) {
                    filterValues.add(launchIntent.getStringExtra(paramName));
                } else if (launchIntent.hasExtra(paramName + "List")) {
                    filterValues = launchIntent.getStringArrayListExtra(paramName + "List");
                }
                if (filterValues.size() != 0) {
                    hasFilters = true;
                    dataLoaded = true;
                    loadFilterData();
                    discountItems = new ArrayList(categoryList3);
                    especieFiltered = true;
                    discountButton.setColorNormalResId(R.color.colorPrimary);
                    discountButton.setTag(1);
                    categoryList3 = filterValues;
                    labelListThree = filterValues;
                    familyNames = HelperApp.collectChildren(especieIndex, labelListThree);
                    resetFabThree();
                }
            }

            boolean hasSubespecie = launchIntent.getStringExtra("Subespecie") != null || launchIntent.getStringArrayListExtra("SubespecieList") != null;
            if (hasSubespecie) {
                ArrayList<String> filterValues = new ArrayList<>();
                String paramName = "Subespecie";
                if (launchIntent.hasExtra(paramName) && !launchIntent.getStringExtra(paramName).equals("")) {
                    filterValues.add(launchIntent.getStringExtra(paramName));
                } else if (launchIntent.hasExtra(paramName + "List")) {
                    filterValues = launchIntent.getStringArrayListExtra(paramName + "List");
                }
                if (filterValues.size() != 0) {
                    hasFilters = true;
                    dataLoaded = true;
                    especieSnapshot = new ArrayList(categoryList4);
                    especieLoaded = true;
                    fabCart.setColorNormalResId(R.color.colorPrimary);
                    fabCart.setTag(1);
                    categoryList4 = filterValues;
                    descriptionList = filterValues;
                }
            }

            // Any level given adds code "3" and loads in mode 10, which skips rebuilding the
            // filter lists and adds "3" back after onProductsLoaded clears the codes.
            if (hasFilters) {
                if (!activeFilterCodes.contains("3")) {
                    activeFilterCodes.add("3");
                }
                firstLoad3 = true;
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{10});
            } else if (allProducts.size() == 0) {
                startBudgetLoad();
            } else {
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            }
        }

        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Rates and static positions are reset so the next instance starts without saved choices.
        baseRate = 0;
        bonificacion2 = 0;
        bonificacion3 = 0;
        lastClickedPosition = -1;
        savedSubrubroIndex = -1;
        savedEspecieIndex = -1;
        savedRubroCode = "-1";
        savedSubrubroCode = "-1";
        savedEspecieCode = "-1";
        savedSubespecieIndex = -1;
        savedSubespecieCode = "-1";
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        AlertDialog.Builder builder;

        switch (item.getItemId()) {
            case R.id.action_agregados:
                // Toggles only when there are lines to show or the added list is already on
                // screen.
                if (products.size() > 0 || !needsRefresh || CommonUtils.sizeOfSharedValue() != 0) {
                    toggleListMode(false);
                }
                break;
            case R.id.action_barcode:
                openBarcodeScanner();
                break;
            case R.id.action_campana:
                Intent toCampana = new Intent(this, CampanaActivity.class);
                toCampana.putExtra("usuario", user);
                toCampana.putExtra("cliente", cliente);
                startActivity(toCampana);
                break;
            case R.id.action_carga_rapida:
                // fromPreview true saves even an empty cart, so the draft is not deleted before
                // the quick load screen.
                saveBudget(true);
                intent = new Intent(this, CargaRapidaActivity.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", user);
                intent.putExtra("bonificacionsave", baseRate);
                intent.putExtra("bonificacionsave1", bonificacion2);
                intent.putExtra("bonificacionsave2", bonificacion3);
                intent.putExtra("mostrarstock", defaultViewType);
                intent.putExtra("tipoComprobante", "presupuesto");
                intent.putExtra("etiquetas", cajaPetiqueta);
                intent.putExtra("cajaproducto", boxFlags);
                intent.putExtra("incrementar", defaultPriceList);
                intent.putExtra("validarcantidad", defaultDiscountType);
                intent.putExtra("modimgprod", imageMode);
                intent.putExtra("isacopio", isAcopio);
                intent.putExtra("home", homeMode);
                intent.putExtra("mode", mode);
                intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                startActivityForResult(intent, 1);
                break;
            case R.id.action_cuentacorriente:
                intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", user);
                intent.putExtra("cliente", cliente);
                intent.putExtra("from", -1);
                startActivity(intent);
                break;
            case R.id.action_filtro:
                // The toolbar items are hidden while the filter menu is open.
                setMenuItemsVisible(false);
                fabMenu2.setVisibility(View.VISIBLE);
                fabMenu2.open(true);
                break;
            case R.id.action_home:
                // The draft is saved before leaving for home.
                saveBudget(false);
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openAlternateHome(this, user);
                } else {
                    String helpDoc = HelperApp.getScreenType(this, user);
                    HelperApp.openHome(this, helpDoc, "", user);
                }
                break;
            case R.id.action_promocion:
                updateProductDetail("", "", false);
                break;
            case R.id.action_sinc:
                if (HelperApp.isOnline(this, true)) {
                    new Wizard_presupuesto_2_pro.SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_sinc_img:
                if (HelperApp.isOnline(this, true)) {
                    // Raising the flag makes the next onCreate download images; the catalogue is
                    // reloaded in mode 0.
                    AppController.getInstance().initialized = true;
                    firstLoad3 = true;
                    new Wizard_presupuesto_2_pro.LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_visual:
                toggleLayout();
                break;
            case R.id.action_volcado:
                ArrayList<SpinnerItem> volcadoOptions = new ArrayList<>();
                // Import options depend on the user's permissions to consult orders and quotes.
                if (HelperApp.hasPermission("consultar pedido", user)) {
                    volcadoOptions.add(new SpinnerItem("Importar Pedidos", R.mipmap.carrito));
                }
                if (HelperApp.hasPermission("consultar presupuesto", user)) {
                    volcadoOptions.add(new SpinnerItem("Importar Presupuestos", R.mipmap.presupuesto));
                }
                SpinnerItem[] options = volcadoOptions.toArray(new SpinnerItem[0]);
                builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, null, false, false));
                builder.setAdapter(HelperApp.createAdapter(this, options, 32), new ImportOptionsClickListener(this));
                builder.create().show();
                break;
            case R.id.item_count:
                continueToBudgetDetail(false);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Outside edit mode the draft is saved on every resume, except for a promotions launch
        // from the cart icon that already has content.
        if (!mode.equals("Editar")) {
            boolean hasPromoData = fromPromotions
                    && (CommonUtils.sizeOfSharedValue() != 0 || products.size() != 0)
                    && getIntent().getIntExtra("opcion", 0) == R.id.item_count;
            if (!hasPromoData) {
                if (footerLayout == null) {
                    setupScreen(false);
                }
                saveBudget(false);
            }
        }
        if (sessionFlag) {
            lastClickedPosition = -1;
            savedSubrubroIndex = -1;
            savedEspecieIndex = -1;
            savedRubroCode = "-1";
            savedSubrubroCode = "-1";
            savedEspecieCode = "-1";
            savedSubespecieIndex = -1;
            savedSubespecieCode = "-1";
        }
    }

	/**
	 * Actualiza el listado de productos en el RecyclerView.
	 *
	 * @param products Lista de productos a mostrar.
	 */
	public final void refreshProductList(List<ProductModel> products) {

		// The first call builds the adapter; if the client has any positive bonus, missing "001",
		// "101" and "201" records are added to the budget first. "001" takes boni2 when positive,
		// else bonifica: boni2 "0" and bonifica "5" give 5.0.
		if (productAdapter == null) {
			if (Double.parseDouble(cliente.getBonifica()) > 0 || Double.parseDouble(cliente.getBoni2()) > 0
					|| Double.parseDouble(cliente.getBon1()) > 0 || Double.parseDouble(cliente.getBon2()) > 0) {

				if (budget == null) {
					budget = new PresupuestoModel();
					budget.cliente = cliente;
				}

				if (budget.findBonificacionRecargo("001") == null) {
					Double bonificacion = Double.parseDouble(Double.parseDouble(cliente.getBoni2()) > 0 ? cliente.getBoni2() : cliente.getBonifica());

					budget.putBonificacionRecargo(
							new BonificacionRecargo("001", "B", "GEN", "0", bonificacion)
					);
				}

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

			productList.removeAllViews();
			productList.setAdapter(this.productAdapter);
			// A new adapter shows its rows as a list (the grid comes from the list/grid toggle).
			productList.setLayoutManager(new LinearLayoutManager(productList.getContext()));
			this.productAdapter.notifyDataSetChanged();
		} else {
			// Later calls keep the adapter and update its records, rates and rows.
			this.productAdapter.loadRecargos(budget != null ? budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>());
			this.productAdapter.discount1 = baseRate;
			this.productAdapter.discount2 = bonificacion2;
			this.productAdapter.discount3 = bonificacion3;
			this.productAdapter.products = products;
			this.productAdapter.notifyDataSetChanged();
		}

		if (productCount != 0) updateBadgeCount();
	}

	// Actualiza el contador del icono de productos
	public final void updateBadgeCount() {

		Drawable reuse;

		// Does nothing before onCreateOptionsMenu has set badgeLayer.
		if (badgeLayer != null) {
			reuse = badgeLayer.findDrawableByLayerId(R.id.ic_badge);
			BadgeDrawable badge;

			if (reuse != null && reuse instanceof BadgeDrawable) {
				badge = (BadgeDrawable) reuse;
			} else {
				badge = new BadgeDrawable(this);
			}

			int shared=0;
			try {
				shared = CommonUtils.sizeOfSharedValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// E.g. 3 confirmed lines and 2 shared ones show "5".
			badge.setText(String.valueOf(productCount+shared));
			badgeLayer.mutate();
			badgeLayer.setDrawableByLayerId(R.id.ic_badge, badge);
		}
	}

	// Alterna entre la lista completa de productos y la de productos agregados/importados
	public final void toggleListMode(boolean currentlyImported){
		// Requires setupScreen and the options menu. From the catalogue (needsRefresh true) it
		// stops the infinite scroll, keeps the current rows in extraList, hides the search, sync,
		// barcode, import and filter items and shows the added lines, or the imported ones when
		// currentlyImported; otherwise it restores those items, a new scroll controller and
		// extraList.
		footerLayout.setVisibility(View.GONE);
		if (needsRefresh) {
			optionsMenu.findItem(R.id.action_agregados).setTitle("Lista de Productos");
			if(adapterHelper != null){
				adapterHelper.execute();
			}

			handler.removeCallbacks(refreshRunnable);
			isLoading = false;
			extraList = new ArrayList<>(productAdapter.products);

			actionSearch.setVisible(false);
			actionSearchCode.setVisible(false);
			accountMenuItem.setVisible(false);
			searchMenuItem.setVisible(false);
			menuRefresh.setVisible(false);
			actionSync.setVisible(false);
			actionSyncImg.setVisible(false);
			emptyText.setVisibility(View.GONE);

			// While imported lines are pending, the home, added, account, cart and quick load
			// items are hidden too.
			if(importedProducts.size()>0){
				optionsMenu.findItem(R.id.action_home).setVisible(false);
				optionsMenu.findItem(R.id.action_agregados).setVisible(false);
				optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
				optionsMenu.findItem(R.id.item_count).setVisible(false);
				optionsMenu.findItem(R.id.action_carga_rapida).setVisible(false);
			}

			if(currentlyImported){
				toolbar.setTitle("Productos importados");
				refreshProductList(importedProducts);
			}else{
				toolbar.setTitle("Productos agregados");
				refreshProductList(new ArrayList<>(products));
			}

			// Imported lines are shown once; the list is cleared afterwards.
			importedProducts = new ArrayList<>();
		}else {
			toolbar.setTitle("");
			optionsMenu.findItem(R.id.action_agregados).setTitle("Productos Agregados");
			final RecyclerView productList = this.productList;
			final LoadMoreAdapterFactory loadMoreAdapterFactory = new LoadMoreAdapter();

			if (productList.getAdapter() == null) {
				throw new IllegalStateException("Adapter needs to be set!");
			}

			if (productList.getLayoutManager() == null) {
				throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
			}

			final SpanCountProvider spanCountProvider;

			spanCountProvider = new SpanCountProvider(productList.getLayoutManager());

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

			refreshProductList(extraList);
		}
		// Flipped last, so the branches above read the state before the toggle.
		needsRefresh = !needsRefresh;
	}
	public final void openDiscountsActivity(String idDespreaut,ProductModel producto){
		Intent intento = new Intent(this, DescuentosPreAutActivity.class);
		intento.putExtra("cliente",  cliente);
		intento.putExtra("usuario",  user);
		// The draft is saved before leaving, since the result (request 5) edits the cart.
		appHelper.saveDraft("presupuesto",budget,budgetCode2,budgetKey,user.getIdentificador(),user.getPermisos().codigoempresa);

		intento.putExtra("dpa_productselected",producto.getDpa());
		intento.putExtra("codempresa",companyCode);
		intento.putExtra("incrementar",defaultPriceList);
		intento.putExtra("validarcantidad",defaultDiscountType);
		intento.putExtra("condicionempresadespreaut", discountConditionStatic);
		intento.putExtra("cajaproducto", boxFlags);
		intento.putExtra("etiquetas", cajaPetiqueta);
		intento.putExtra("idDespreaut", idDespreaut);
		startActivityForResult(intento, 5);

	}


	public final void showDiscountDialog(String descuentoGrupo, String itemId, String itemName, String itemVisual,
double basePrice, String tipoIncremento, String priceIncrement, String bultoCode, final ArrayList<String> mapItemIds) {
		// result[0] is the view and result[1] says whether the request button is offered.
		Object[] result = appHelper.buildDiscountView(cliente, descuentoGrupo, itemId, itemName, itemVisual, basePrice, boxFlags, cajaPetiqueta, companyCode, true, priceIncrement, bultoCode, mapItemIds);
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
		dialogDiscounts2.setOnShowListener(new PresupuestoDiscountDialogShowListener(this, dialogDiscounts2));
		dialogDiscounts2.show();
	}



	public final void showDiscountDialogFromView(View view, String descuentoGrupo, String itemId, String itemName,

										   String itemVisual, double basePrice, String tipoIncremento, String priceIncrement, String bultoCode, ArrayList<String> mapItemIds) {
		this.rootView = view;
		showDiscountDialog(descuentoGrupo, itemId, itemName, itemVisual, basePrice, tipoIncremento, priceIncrement, bultoCode, mapItemIds);
	}

	public final void showNoStockDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_warning_black_24dp);
		builder.setCustomTitle(HelperApp.createDialogTitle(this,"Atención",false,false));
		builder.setMessage(this.getString(R.string.dialog_msjnostock));
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// After the warning, local data loads in mode 0.
				new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Integer[]{0});
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

		TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
		Typeface face = Typeface.createFromAsset(getAssets(),"fonts/coolvetica_rg.ttf");

		messageView.setTypeface(Typeface.DEFAULT);
	}

	// GALERIA

	public final void openGallery(String codigo, String formula) {

		boolean online = HelperApp.isOnline(this,true);
		if (online) {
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
		// A confirmed line gets the full menu; otherwise a short one, with a discounts entry only
		// when the user may discount, the product has no client discount or client price, and the
		// screen is not acopio.
		if(producto.getEnable().equals("N")) {
			showProductMenu(cantDob,producto);
		}else {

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

			final ArrayList<String> dtoGeneral = new ArrayList<>();

			dtoGeneral.add(String.valueOf(producto.dto));
			dtoGeneral.add(String.valueOf(producto.dto1));
			dtoGeneral.add(String.valueOf(producto.dto2));
			dtoGeneral.add(String.valueOf(producto.dto3));
			dtoGeneral.add(String.valueOf(producto.dto4));
			// The five discounts and the pre-authorised discount as text; desprea goes through
			// parseDouble, so "5" becomes "5.0" and a non-numeric value throws.
			dtoGeneral.add(String.valueOf(Double.parseDouble(producto.getDesprea())));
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
		boolean descliVisible=!user.getPermisos().p_pedidos_descuento.equals("0") && producto.getDtocli()==0 && producto.getPrecli().equals("");
		boolean permPrecio2 = user.getPermisos().p_main_modifprecio;

		// A nonzero quantity also offers duplication; price editing needs p_main_modifprecio and
		// the discounts entry the same conditions as in showProductOptions.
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

				// The switch is on the label; "Modificar Cantidad y Descuentos" is the first entry
				// of every list, so it passes 0 as operationMode.
				switch (optionLabels[which]) {
					case "Modificar Cantidad y Descuentos":
						showProductQuantityDialog(cantDob, producto, which, null, Wizard_presupuesto_2_pro.this);
						break;
					case "Modificar Precio":
						selectedProduct = producto;
						double price = Double.parseDouble(producto.price);
						String code = producto.getIdentificador();
						String formula = producto.getName();

						View viewTitle = LayoutInflater.from(Wizard_presupuesto_2_pro.this).inflate(R.layout.dialog_ingresarprecio, null);

						((TextView) viewTitle.findViewById(R.id.descripcion)).setText("(" + (code.contains("_") ? code.substring(0, code.indexOf("_")) : code) + ") " + formula);
						TextView productFullPrice = viewTitle.findViewById(R.id.card_preciolista);
						final EditText newPricet = viewTitle.findViewById(R.id.nuevoprecio);

						productFullPrice.setText(currencySymbol+ HelperApp.formatAmount(Wizard_presupuesto_2_pro.this,price));
						// The editable price starts rounded by HelperApp.round.
						newPricet.setText(String.valueOf(HelperApp.round(Wizard_presupuesto_2_pro.this, price)));

						newPricet.requestFocus();
						newPricet.selectAll();
						selectedIndex=-1;
						newPricet.setOnFocusChangeListener(new EditTextFocusSelectListener(newPricet));

						newPricet.addTextChangedListener(new PresupuestoDecimalWatcher(Wizard_presupuesto_2_pro.this,newPricet));
						newPricet.setOnKeyListener(new PriceKeyListener(Wizard_presupuesto_2_pro.this,newPricet));
						AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);

						builder.setView(viewTitle).setTitle("Modificar Precio");

						builder.setPositiveButton("Ok",new NoOpClickListener())
								.setNegativeButton("CANCELAR",new PresupuestoCancelListener(Wizard_presupuesto_2_pro.this));
						// Kept in activeDialog so configureSoftInput can reach it.
						activeDialog = builder.create();
						activeDialog.setOnShowListener(new PriceEditDialogListener(Wizard_presupuesto_2_pro.this,newPricet));

						activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						activeDialog.setCancelable(false);
						activeDialog.show();
						break;
					case "Duplicar Producto":
						// operationMode 1 marks the dialog as a duplication.
						showProductQuantityDialog(cantDob, producto, 1, null, Wizard_presupuesto_2_pro.this);
						break;
					case "Ver Ficha":
						openGallery(producto.getIdentificador(), producto.getName());
						break;
					case "Ver Descuentos":
						showDiscountDialog(producto.grupo_dto, producto.getIdentificador(), producto.getName(), producto.getCodAlfa(), Double.parseDouble(producto.price), producto.tipoincremento, producto.incremento, producto.getBulto(), null);
						break;

				}
			}
		});
		androidx.appcompat.app.AlertDialog prodMenuDialog = builder.create();
		prodMenuDialog.show();
	}


@Override
	public final boolean isSelectionActive() {
		boolean flag=false;
		// True once the adapter holds at least totalCount rows: 120 matches with 100 rows gives
		// false.
		if(totalCount<=productAdapter.getItemCount()){
			flag=true;
		}
		return flag;
	}



	@Override
	public final void onCostClick(ProductModel producto) {
		// A missing client sends an empty identifier.
		HelperApp.showProductDetail(this, producto, user, cliente==null?"":cliente.getIdentificador());
	}

	@Override
	public final void reloadItems() {

	}

	@Override
	public final String getOrderType() {
		return "";
	}

	@Override
	public final UsuarioModel getUsuario() {
		return user;
	}

	@Override
	public final int getMode() {
		return 2;
	}

	@Override
	public final void applyChange(String codigoProducto, String rutaArchivo) {
		// Uploads the chosen image for the product with the user and client identifiers.
		new ImageUploadTask(this).execute(companyCode, codigoProducto, rutaArchivo,user.getIdUsuario(),cliente.getIdentificador());
	}

	@Override
	public final HashMap<String, ProductoMasComprado> getTopPurchases() {
		return mostBoughtMap;
	}

    @Override
    public final void onBackPressed() {
        goBackOrFinish();
    }

    /**
     * Returns a new empty map on each call.
     */
    @Override
    public final HashMap<String,ProductModel> getProductMap() { return new HashMap<>(); }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) { return super.onKeyDown(keyCode, event); }

    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view){ super(view); }

    }

    @Override
    public final void changeQuantity(final int position, final int segment, final ProductModel product, final boolean addWholeBox, final int uxb) { }

    /**
     * Runs the product query off the main thread and hands the rows to onPostExecute, which picks
     * what to refresh by the mode passed to execute: 0 first load, 1 to 4 refreshes after search,
     * filter or order changes, 5 after a cart returns, 6 after an import, 10 after
     * catalogue-launch filters.
     */
    public final class LoadProductsTask extends AsyncTask {

        public final Context context;

        public LoadProductsTask(final Context context) {
            this.context = context;
        }

        @Override
        public final Object doInBackground(final Object[] objects) {

            final Integer[] modes = (Integer[]) objects;

            final AppDatabase appDatabase = AppDatabase.getInstance(context);

            // Supplier names and codes are read once, under a class-wide lock so concurrent tasks
            // do not fill them twice.
            synchronized (LoadProductsTask.class) {
            if(arrayOne.size() == 0) {
                final Cursor cursor = appDatabase.queryProveedores(user.getPermisos().codigoempresa);
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            final JSONObject jsonObject = new JSONObject(cursor.getString(1));
                            final String codigo = HelperApp.getJsonString("codigo", jsonObject);
                            final String nombre = HelperApp.getJsonString("nombre", jsonObject);
                            arrayOne.add(nombre);
                            codeToName.put(codigo, nombre);
                        } catch(final JSONException j) {
                            j.printStackTrace();
                        }
                    } while(cursor.moveToNext());
                }
                cursor.close();
            }
            }

            // Offset 0 with the whole current filter, search and order state.
            final List<Object> items = appDatabase.queryProducts(cliente,
                    0,
                    activeFilterCodes,
                    filterKey,
                    conStock,
                    conDescuento,
                    conDtoPreAut,
                    brandFilters,
                    categoryFilters,
                    labelListThree,
                    descriptionList,
                    descuentoFilterList,
                    keySeven,
                    filterActive,
                    fabOneReloading,
                    especieFiltered,
                    especieLoaded,
                    filterCategory5Active,
                    true,
                    "",
                    "",
                    alphabeticSortActive,
                    favoriteFilterOn,
                    "",
                    companyCode,
                    columnCount2,
                    clientNote);
            extraItems = items;

            // The first element is the total match count.
            final int count = (int) items.get(0);
            totalCount = count;
            // The next scroll page starts at 50.
            pageCount = 50;

            final List elementsAdapter = HelperApp.buildProductList(context, items, cliente, baseRate, bonificacion2, bonificacion3, companyCode, products);

            HelperApp.syncAddedCodes(confirmedNames, products);

            final ArrayList datos = new ArrayList();

            datos.add(modes[0]);
            datos.add(elementsAdapter);
            datos.add(count);

            return datos;
        }

        @Override
        public final void onPostExecute(final Object object) {

            if (!isDestroyed()) {

                if (searchView != null) {

                    searchView.clearFocus();

                    // The name view's text is cleared when there is no search and the last search
                    // was not by name; the code view's likewise when it was not by code.
                    if (filterKey.equals("") && columnCount2 != 3) {
                        searchView.setQuery("", false);
                    }
                }

                if (codeSearchView != null) {
                    codeSearchView.clearFocus();
                    if (filterKey.equals("") && columnCount2 != 1 && columnCount2 != 2) {
                        codeSearchView.setQuery("", false);
                    }
                }

                final List datos = (List) object;
                totalCount = (int) datos.get(2);

                switch ((int) datos.get(0)) {

                    // Mode 0: the full catalogue becomes allProducts and a copy becomes cartItems,
                    // then onProductsLoaded merges the cart.
                    case 0:

                        allProducts = (List) datos.get(1);
                        cartItems = new ArrayList<>(allProducts);

                        onProductsLoaded(false);

                        // A nonzero "pantalla" extra jumps to the detail step; it is reset to 0
                        // first so this happens once.
                        int sc = getIntent().getIntExtra("pantalla", 0);

                        if (sc != 0) {

                            getIntent().putExtra("pantalla", 0);

                            final Intent intento = new Intent(context, Wizard_presupuesto_3_det.class);

                            intento.putExtra("cliente", cliente);
                            intento.putExtra("usuario", user);
                            intento.putExtra("mode", "Enviar");
                            intento.putExtra("pantalla", sc);
                            intento.putExtra("home", homeMode);
                            intento.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                            intento.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                            intento.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                            intento.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                            intento.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                            intento.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                            intento.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));

                            startActivityForResult(intento, 1);
                        }

                        break;

                    case 1:

                        refreshProductList((List) datos.get(1));

                        allProducts2 = (List) datos.get(1);

                        refreshItemCount(totalCount);

                        break;

                    case 2:

                        refreshProductList((List) datos.get(1));

                        allProducts2 = (List) datos.get(1);

                        refreshItemCount(totalCount);

                        break;

                    // Mode 3 also resets cartItems to the filtered rows.
                    case 3:

                        refreshProductList((List) datos.get(1));

                        cartItems = new ArrayList<>((List) datos.get(1));

                        allProducts2 = (List) datos.get(1);

                        refreshItemCount(totalCount);

                        break;

                    case 4:

                        allProducts2 = new ArrayList<>((List) datos.get(1));

                        refreshProductList((List) datos.get(1));

                        refreshItemCount(totalCount);

                        break;

                    // Mode 5 reloads everything after a cart came back and marks the catalogue as
                    // on screen.
                    case 5:

                        allProducts = (List) datos.get(1);
                        cartItems = new ArrayList<>(allProducts);

                        refreshProductList(allProducts);

                        refreshItemCount(totalCount);
                        updateBadgeCount();

                        needsRefresh = true;

                        break;

                    // Mode 6 merges pending imports through applyImportedProducts.
                    case 6:

                        allProducts2 = new ArrayList<>((List) datos.get(1));

                        refreshItemCount(totalCount);

                        applyImportedProducts();

                        break;
                    // Mode 10 is mode 0 without rebuilding filter lists; it jumps to
                    // Wizard_order_3_det when asked, re-adds code "3" and clears dataLoaded.
                    case 10:

                        allProducts = (List) datos.get(1);
                        cartItems = new ArrayList<>(allProducts);

                        onProductsLoaded(true);

                        int scc = getIntent().getIntExtra("pantalla", 0);

                        if(scc != 0) {

                            getIntent().putExtra("pantalla", 0);

                            final Intent intento = new Intent(context, Wizard_order_3_det.class);

                            intento.putExtra("cliente", cliente);
                            intento.putExtra("usuario", user);
                            intento.putExtra("mode", "Enviar");
                            intento.putExtra("isacopio", isAcopio);
                            intento.putExtra("pantalla", scc);
                            intento.putExtra("home", homeMode);
                            intento.putExtra("cantidadpaginacion", "1");
                            intento.putExtra("orden", "12");

                            startActivityForResult(intento, 1);
                        }

                        if(!activeFilterCodes.contains("3")) {
                            activeFilterCodes.add("3");
                        }

                        refreshItemCount(totalCount);

                        dataLoaded = false;

                        break;
                }

                // The progress dialog opened in onPreExecute is dismissed once the result is
                // handled.
                if(catalogStore != null && catalogStore.isShowing()) {
                    catalogStore.dismiss();
                }

            }

        }

        @Override
        public final void onPreExecute() {
            catalogStore.show();
        }

    }

    /**
     * Downloads changes for each default sync table from the configured server and writes them
     * locally; the Boolean parameter says whether a failure should close the screen.
     */
    public final class SyncTask extends AsyncTask{

        public ProgressWaitDialog progressDialog;
        public int registros = 0;
        public boolean bool = false;

        @Override
        public final Object doInBackground(final Object[] params) {

            bool = ((Boolean[]) params)[0];

            final Context context = getBaseContext();

            final AppDatabase instanceDatabase = AppDatabase.getInstance(context);

            final boolean hibrido = instanceDatabase.isConfigEnabled("HIBRIDO", companyCode);
            final String authorization = HelperApp.getAuthorization(getApplicationContext());
            final ArrayList<String> nombreTabla = HelperApp.getDefaultSyncTables(true);

            final Context mcontext = getApplicationContext();

            String dirip = "";

            try {
                final Cursor cursor = AppDatabase.getInstance(mcontext).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    dirip = cursor.getString(3);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch(final Exception e) {
                e.printStackTrace();
                dirip = "ocupado";
            }

            String consulta;
            // The "sinchib" endpoint is used while no catalogue is loaded, "sinc" afterwards.
            final String uri = allProducts.size() == 0 ? "/apph/get/sinchib" : "/apph/get/sinc";
            int result = 0;

            for(int tabla2 = 0; tabla2 < nombreTabla.size(); ++tabla2) {

                final String nombretabla2 = nombreTabla.get(tabla2);

                final boolean esRegBor = nombretabla2.equals("appregbor");

                // The delete log keeps its last sync date in the app master; other tables use
                // their latest modification for this company.
                if(esRegBor) {
                    cursor = instanceDatabase.getAppMaster("APPREGBOR");
                } else {
                    cursor = instanceDatabase.getLastModifiedByEmpresa(nombretabla2, companyCode);
                }

                // Spaces in the date become '+' for the query string.
                consulta = HelperApp.getLastSyncDate(cursor, esRegBor).replace(" ", "+");

                // Hybrid companies add their code as "empresa".
                final String sql = String.format(new StringBuilder("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s").append(hibrido ? ("&empresa=" + companyCode) : "")
                .toString(), dirip, uri, authorization, user.getMac(), 1, consulta, nombretabla2, user.getIdUsuario());
                final HttpURLConnection url = HelperApp.openConnection(HelperApp.createUrl(HelperApp.prepareUrl(getApplicationContext(), sql)), "POST");
                final String res = HelperApp.readResponse(url);

                int code = 999;

                try {
                    code = url.getResponseCode();
                } catch (final Exception ignored){}

                // Only a 200 with a body is applied; other codes, including 999 when
                // getResponseCode throws, skip the table.
                if (code == 200 && !res.isEmpty()) {

                    final Object[] datos = HelperApp.prepareInsertStatement(instanceDatabase, nombretabla2);
                    final SQLiteDatabase database = instanceDatabase.getWritableDatabase();
                    // Each table is written in its own transaction; a JSON error leaves it
                    // uncommitted and the loop goes on to the next table.
                    database.beginTransaction();

                    try {

                        final JSONArray jsonArray = new JSONObject(res).getJSONArray(nombretabla2);
                        final String date = AppDatabase.currentDateTime();
                        String insert;
                        registros = registros + jsonArray.length();

                        for (int tabla3 = 0; tabla3 < jsonArray.length(); tabla3++) {

                            insert = jsonArray.getString(tabla3);

                            final JSONObject datosInsert = new JSONObject(insert);

                            // Delete-log rows remove records from the named table; after the last
                            // one the APPREGBOR date is updated.
                            if (esRegBor) {

                                final String tabla = datosInsert.getString("tabla");
                                final String sentencia = datosInsert.getString("sentencia");

                                instanceDatabase.deleteRegistros(tabla, sentencia, datosInsert.getString("empresa"));

                                if(tabla3 + 1 == jsonArray.length()) {
                                    AppDatabase.updateAppData("0", "APPREGBOR");
                                }

                            } else {
                                instanceDatabase.insertRow(datosInsert.getString((String) datos[1]), insert, nombretabla2, (SQLiteStatement) datos[0], datosInsert, date);
                            }

                        }

                        database.setTransactionSuccessful();
                        // result becomes 1 once any table commits.
                        result = 1;

                    } catch (final JSONException j) {
                        j.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                }
            }

            return result;
        }

        @Override
        public final void onPostExecute(final Object o) {

            final int status = (int) o;

            // 0 means no table was applied: a toast is shown, and the screen closes when the task
            // was started with true.
            if (status == 0) {

                Toast.makeText(Wizard_presupuesto_2_pro.this,"Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.",Toast.LENGTH_SHORT).show();
                if (bool) {
                    finish();
                }

            } else {

                // Only a sync that brought rows reloads the catalogue.
                if (registros > 0) {

                    firstLoad3 = true;
                    new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});

                }
            }

            progressDialog.dismiss();
        }

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(Wizard_presupuesto_2_pro.this, "", true);
            progressDialog.show();
        }
    }

    // The quote's last step (Wizard_presupuesto_4_fin, list layout "1") keeps its choices here
    // between visits; -1 means not chosen yet.
    public static int savedCompanyPosition = -1, savedAddressPosition = -1, savedConditionPosition = -1, savedCarrierPosition = -1;
    public static String savedDeliveryDate = "-1", savedComment = "-1", savedInternalComment = "-1", savedLabel = "-1";
}
