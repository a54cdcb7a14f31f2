/*
 * Shows and edits the lines of a draft order: it loads the client's saved draft lines from the
 * local database, or the return lines passed in the intent, and lists them with totals,
 * bonifications and unit counts. The user can search, sort, select, edit, remove lines and
 * continue to the final step. The list items is the working state. Most edits run addOrUpdateItem,
 * then recalcTotals, then refreshList, which rebuilds the adapter and calls saveOrder, so each
 * change is persisted. onCreate must call loadProducts before any code that reads pedido or items.
 * Child screens answer through onActivityResult with request codes 5, 6 and 100.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import adaptadores.UiHelpers;
import adaptadores.ProductListAdapter;
import adaptadores.StringViewUtils;

import androidx.core.content.ContextCompat;

import helper.AppDatabase;
import helper.DecimalInputFilter;
import helper.HelperApp;

import config.CommonUtils;

import dialogs.AppDialogs;
import dialogs.QuantityCallback;
import dialogs.QuantityDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.Currency;
import modelos.DevolucionesModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import modelos.VariacionModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three kinds of callbacks: query-text changes from both toolbar SearchViews, row actions
 * from ProductListAdapter, and clicks from the four sort buttons of the floating action menu.
 * Almost all state lives in public fields, and the listener objects created here are handed this
 * activity as an argument.
 */
public class Wizard_order_3_det extends AppCompatActivity implements SearchView.OnQueryTextListener,
        ProductListAdapter.ProductActionListener, View.OnClickListener {
    /**
     * Lowercased short class name of the component, assigned in onCreate and passed as the screen
     * key to every saveDraft call. It is static, so all instances share the last value assigned.
     */
    public static String screenName;

    /**
     * Sorts lines by name, Z before A, by swapping the operands of String.compareTo. The
     * comparison is case-sensitive and by character code, so in ascending order "Zeta" sorts
     * before "agua". The comparator is raw and casts both arguments, so an element that is not a
     * ProductMinModel throws ClassCastException.
     */
    public static final Comparator comparatorByNameDesc = new Comparator() {
        @Override
        public final int compare(Object obj1, Object obj2) {
            ProductMinModel p1 = (ProductMinModel) obj1;
            ProductMinModel p2 = (ProductMinModel) obj2;

            return p2.getName().compareTo(p1.getName());
        }
    };
    /**
     * Ascending counterpart of comparatorByNameDesc, with the same case-sensitive ordering. The
     * alphabetic sort button alternates between the two.
     */
    public static final Comparator comparatorByNameAsc = new Comparator() {

        @Override
        public final int compare(Object obj1, Object obj2) {
            ProductMinModel p1 = (ProductMinModel) obj1;
            ProductMinModel p2 = (ProductMinModel) obj2;

            return p1.getName().compareTo(p2.getName());
        }
    };

    /**
     * Orders by quantity, largest first. getNumber() is parsed as a double on every comparison and
     * only the sign of the difference is used. For quantities 3 and 5 the difference is -2, the
     * method returns 1, and 5 sorts ahead of 3. Using the sign instead of casting the difference
     * keeps a gap of 0.5 from truncating to 0. A non-numeric quantity throws NumberFormatException
     * out of the sort.
     */
    public static final Comparator comparatorByQtyDesc = new Comparator() {

        @Override
        public final int compare(Object obj1, Object obj2) {
            ProductMinModel p1 = (ProductMinModel) obj1;
            ProductMinModel p2 = (ProductMinModel) obj2;
            double diff = Double.parseDouble(p1.getNumber()) - Double.parseDouble(p2.getNumber());

            int result;
            if (diff < 0) {
                result = 1;
            } else if (diff == 0) {
                result = 0;
            } else {
                result = -1;
            }

            return result;

        }
    };
    /**
     * Mirror of comparatorByQtyDesc: it returns 1 when the first quantity is larger, so 3 sorts
     * before 5.
     */
    public static final Comparator comparatorByQtyAsc = new Comparator() {

        @Override
        public final int compare(Object obj1, Object obj2) {
            ProductMinModel p1 = (ProductMinModel) obj1;
            ProductMinModel p2 = (ProductMinModel) obj2;
            double diff = Double.parseDouble(p1.getNumber()) - Double.parseDouble(p2.getNumber());
            int result;
            if (diff > 0) {
                result = 1;
            } else if (diff == 0) {
                result = 0;
            } else {
                result = -1;
            }
            return result;
        }
    };

    /**
     * Direction flags for three of the sort buttons. Each click sorts descending when its flag is
     * true and ascending when it is false, then flips the flag. With the default false, the first
     * tap sorts ascending.
     */
    public boolean numericSortReversed;
    /**
     * Sum of the general bonification amounts over all lines. Only the per-line loop in onCreate
     * adds to it, and the value is sent to the final step as "bonificaprice". refreshTotals resets
     * it to 0.
     */
    public double totalBonus;
    // Decimal counters of the bonification dialog's second and third fields (the first uses
    // lastQuantityIndex); -1 until a '.' is typed.
    public int indexF, indexG;
    // The three bonification values as they stood when the dialog opened.
    public String pendingText = "";
    // True when the prices carry their VAT (tax type IVA_2); picks the bonification help text.
    public boolean ivaIncluded;
    /**
     * Picks the "isacopio" report type instead of "pedido" when the draft is loaded, saved and
     * deleted. It also hides the numeric sort button, the total row and the second bonification
     * view, and it removes both discount options from the product menu.
     */
    public boolean isAcopio;
    /**
     * Row view last acted on. applyDiscount reads the identifier from this view and writes
     * quantity, price, IVA and discount texts into it, so showProductMenu or showDiscountDialog
     * must first set it to the row being edited.
     */
    public View selectedView;
    public boolean importeSortReversed;
    /**
     * Quantity input of the edit-quantity dialog. It is replaced each time that dialog is built,
     * so it always refers to the most recently opened one.
     */
    public EditText quantityField;
    public boolean comprobanteSortReversed;
    /**
     * Decimal-point counter for quantityField. It is reset to -1, together with the five
     * lastDto*Index counters, each time the edit-quantity dialog opens and before its watchers are
     * attached.
     */
    public int lastQuantityIndex;
    public FloatingActionMenu actionMenu;
    public int lastEditedField;
    public FloatingActionButton sortNumericFab;
    public int lastEditedPosition;
    public FloatingActionButton sortAlphabeticFab;
    public int lastDto1Index;
    public FloatingActionButton sortImporteFab;
    public int lastDto2Index;
    public FloatingActionButton sortComprobanteFab;
    public int lastDto3Index;
    /**
     * Order message from the MJEPEDIDO config row, or from MJEPEDIDOACOPIO for acopio; empty when
     * neither applies. It is shown above the list and forwarded as "mensajetxt".
     */
    public String mensajeTexto;
    public int lastDto4Index;
    /**
     * "home" extra of the launching intent, forwarded unchanged to the final step.
     */
    public int homeCode;
    public int lastDto5Index;
    /**
     * Options menu captured in onCreateOptionsMenu. setMenuVisibility looks items up in it, and
     * the exception thrown while it is still null is caught there.
     */
    public Menu menu;
    /**
     * Accumulated quantity per pre-authorized discount key, where the key is what findDpaPrice
     * returns for a line. It is only maintained when tracksDespreaut is true: onCreate and
     * addOrUpdateItem rebuild it from the lines, and confirmRemoveProduct subtracts a removed
     * line's quantity. Example: two lines sharing key K with quantities 4 and 6 give K → 10.
     */
    public HashMap<String, Double> pricesByKey;
    /**
     * SQL fragment appended to pre-authorized discount lookups. It is empty when
     * DESPREAUTCOMPARTIR is enabled for the company; otherwise it is " AND empresa=" plus the
     * company code, which limits lookups to that company.
     */
    public String condicionEmpresa;
    public String selectedCode;
    /**
     * Same kind of fragment for automatic-discount lookups, driven by DTOAUTOCOMPARTIR and passed
     * to getDiscounts when the product menu is built.
     */
    public String dtoCondicion;
    public ProductMinModel selectedProduct;
    public String[] etiquetas;
    public double totalPrice;
    public double totalIva;
    public String tipoEmpresa;
    public double totalBase;
    public String codigoEmpresa;
    public String totalizadorMode;
    public LinearLayout unitsLayout;
    public String camposTotalizadores;
    public LinearLayout totalLayout;
    /**
     * Per-product quantities returned by the pre-authorized discount screen under "mapsids", keyed
     * by product identifier. applyDiscountChanges applies them to the list. confirmRemoveProduct
     * writes 0 for a removed line so that pass treats it as gone.
     */
    public HashMap<String, Double> pedidoAmounts;
    public ArrayList<VariacionModel> variaciones;
    /**
     * Running quantity difference reported by the pre-authorized discount screen; a removed line's
     * quantity is subtracted from it.
     */
    public double diferenciaDespreaut;
    public HelperApp helperApp;
    /**
     * Discount value reported back by the pre-authorized discount screen; the current value is
     * kept when the result omits it.
     */
    public double descuentoDespreaut;
    /**
     * Which text a search compares: 1 is the main code, 2 the alternative code, 3 the description.
     * Each search view sets it when opened, and 3 is the default.
     */
    public int searchMode;
    /**
     * Price-list description appended to the product-count label, built in onCreate from the
     * client's price list and identity.
     */
    public String listaTexto;
    /**
     * Additional-field configuration from the adicproduc table, keyed by column 0. Each value
     * holds columns 1 to 6. Index 0 is the label, 1 a display condition and 3 the default value.
     * Index 4 is "1" for a mandatory field, and index 5 is "label" when the field has no input.
     */
    public HashMap<String, List<String>> camposAdicionales;
    public TextView productCountLabel;
    public RecyclerView recycler;
    public String bonifPermText;
    public ProductListAdapter adapter;
    /**
     * Set by setActiveSection for sections 0, 1 and 2. validateAndContinue checks adicional1,
     * posicion and fechaentrega only while the matching flag is true.
     */
    public boolean hasMandatoryField1;
    public String bonifPerm1Text;
    /**
     * Working list of order lines. The adapter is rebuilt on it, saveOrder copies it into
     * pedido.productMinModel, and sorting reorders it in place.
     */
    public ArrayList<ProductMinModel> items;
    public boolean hasMandatoryField2;
    public String bonifPerm2Text;
    /**
     * Lines as last loaded by loadProducts, kept alongside items. applyDiscount looks a line up
     * here to get its stored discounts when the edited quantity is 0.
     */
    public ArrayList<ProductMinModel> itemsFull;
    public boolean hasMandatoryField3;
    public String bonifMaxText;
    public ClienteModel cliente;
    public String bonifMax1Text;
    public UsuarioModel usuario;
    public String bonifMax1ExtraText;
    /**
     * Draft order parsed from the database. It stays null until loadProducts finds a non-empty
     * row, and it is a blank PedidoModel for returns. The bonification views show zeros while it
     * is null.
     */
    public PedidoModel pedido;
    /**
     * "mode" extra. When it equals "Editar", onPause and onResume skip saving. equals is called on
     * it, so the extra must be present.
     */
    public String mode;
    /**
     * True while rows are being selected; a tap on a row then does not open the product menu.
     */
    public boolean selectionMode;
    /**
     * Result of hasDiscountRule for the client. When true, every list change keeps pricesByKey in
     * step and refreshes pre-authorized discounts through refreshPriceMap.
     */
    public boolean tracksDespreaut;
    public MenuItem cuentaCorrienteItem;
    /**
     * "fromdevolucion" extra. It limits the product menu to select and remove, sends the user to
     * the return variant of the final step, and hides the bonification row, the total row and the
     * edit icon.
     */
    public boolean fromDevolucion;
    public Toolbar toolbar;
    public MenuItem searchItem;
    public Comprobante2Model comprobante;
    public TextView totalView;
    public MenuItem searchCodeItem;
    /**
     * Return being edited, when present. It makes loadProducts take lines from the intent, and it
     * makes saveOrder and the empty-cart delete use the "devoluciones" draft type.
     */
    public DevolucionesModel devoluciones;
    public TextView unitsView;
    public MenuItem deleteItem;
    /**
     * Bonification and surcharge records passed to every calculateTotals call. onCreate takes them
     * from pedido when there is one; otherwise the list is empty.
     */
    public ArrayList<BonificacionRecargo> bonificaciones;
    public TextView bonificacionView;
    public MenuItem closeItem;
    public TextView bonificacion2View;
    public MenuItem checkAllItem;
    public AlertDialog dialog;
    public MenuItem sortItem;
    /**
     * Currency for the client's moneda; its symbol prefixes every amount shown.
     */
    public Currency currency;
    public EditText dto1Field;
    public MenuItem promocionItem;
    public EditText dto2Field;
    public MenuItem listItem;
    public EditText dto3Field;
    public MenuItem showQuantityItem;
    /**
     * List the adapter currently shows: items, or the filtered list during a search.
     * changeVariation and the quantity menu index into it, so positions refer to what is on
     * screen.
     */
    public ArrayList<ProductMinModel> displayedItems;
    public EditText dto4Field;
    public MenuItem hideQuantityItem;
    public EditText dto5Field;
    public MenuItem showPriceItem;
    /**
     * Options shown by the product menu. The click handler reads the chosen text from this field
     * by index, so it must stay the array the menu was built with until the choice is made.
     */
    public String[] menuOptions;
    /**
     * General bonification percentages, applied in cascade in computeNetValue, applyDiscount and
     * onCreate. onCreate takes them from the order's records "001", "101" and "201", or from the
     * client when there is no order. recalcTotals replaces them when called with refreshQuantities
     * true.
     */
    public double discountPct1;
    public MenuItem hidePriceItem;
    public double discountPct2;
    public SearchView searchView;
    public double discountPct3;
    public SearchView searchCodeView;
    /**
     * Order total shown at the bottom, sent to the final step as "total" and stored as
     * pedido.totalCost. Whether it includes IVA depends on the IVA type reported by
     * calculateTotals.
     */
    public double totalAmount = 0.0;
    /**
     * Becomes 1 once recalcTotals is called with refreshQuantities true. It is loaded from the
     * order and saved back into it.
     */
    public int modifBonifica = 0;
    /**
     * Counter and list of codes counted as selected lines. Entries are a plain identifier or
     * "identifier-variation". While hasSelection is true, the product count shown and sent forward
     * is selectedCodes.size() plus the shared promotion count.
     */
    public int selectedCount = 0;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    /**
     * String of "0"/"1" flags read by character position, replaced by the CAJAPRODUCTO config row
     * when one applies. Only positions 9 and 10 are read in this class. Each read is guarded by a
     * length check or a catch, so the five-character default leaves those flags off.
     */
    public String cajaProducto = "11100";
    public boolean hasDespreaut = false;
    /**
     * Counts saves from 1 to 4 and wraps back to 1: 0, 1, 2, 3, 4, 1, and so on. Only saves of a
     * non-empty cart advance it.
     */
    public int saveCycle = 0;
    /**
     * Client key for the draft: identificador, or idweb when identificador is empty.
     */
    public String orderClientCode = "";
    public String clientNameLower = "";
    /**
     * Whether line subtotals and line details are shown. Both start false. onCreate sets both true
     * unless MOSTRARDETALLE is "1", and the show/hide menu items toggle them afterwards.
     */
    public boolean pricesVisible = false;
    public boolean quantitiesVisible = false;
    /**
     * Starts true, so the first tap on the alphabetic sort button sorts Z to A and shows the
     * reverse icon; each later tap flips the direction.
     */
    public boolean alphabeticSortAsc = true;
    /**
     * UNIDADESPACK and VALIDARCANTIDAD config values, handed to QuantityDialog, the promotion
     * panels and the pre-authorized discount screen. "1" and "0" are used when no row applies.
     */
    public String unidadesPack = "1";
    public String validarCantidad = "0";
    /**
     * MOSTRARDETALLE config value. "1" starts the screen with totals and units hidden and offers
     * the show/hide price and quantity menu items. Any other value hides those four items.
     */
    public String mostrarDetalle = "0";
    /**
     * True once a MOSTRARDETALLE row was applied; only then does onCreate force the units row
     * visible.
     */
    public boolean detailConfigured = false;
    /**
     * CODPRODALFA config value. "1" lets the code search accept text; otherwise it takes digits
     * only.
     */
    public String codigoAlfa = "";
    /**
     * Key built from the edit-quantity dialog's quantity and discount fields, right after they are
     * filled and their visibility is set.
     */
    public String discountSummary = "";
    public String extraText = "";
    /**
     * True when onCreate seeded at least one code into selectedCodes. From then on, product counts
     * come from selectedCodes instead of items.
     */
    public boolean hasSelection;
    /**
     * "haspromocion" extra. It is assigned near the end of onCreate, after the first refreshList,
     * and decides whether the promotion menu item and the promotion panel are refreshed.
     */
    public boolean hasPromocion;
    /**
     * True when the MOSTRAREDITARCARRITO config value is "1"; passed to each new adapter.
     */
    public boolean showCartEdit;
    /**
     * These comparators read instance state (camposTotalizadores, cajaProducto and the
     * bonification percentages), so they are built per instance in the constructor rather than as
     * statics.
     */
    public final Comparator comparatorByTotalizador;
    public final Comparator comparatorByNumericCodeDesc;
    public final Comparator comparatorByNumericCodeAsc;
    public final Comparator comparatorByTotalDesc;
    public final Comparator comparatorByTotalAsc;

    /**
     * Sets the selection and promotion flags and builds the instance comparators. The comparators
     * read fields at comparison time, so they use the configuration loaded later in onCreate.
     */
    public Wizard_order_3_det() {
        new ArrayList<>();
        hasSelection = false;
        hasPromocion = false;
        showCartEdit = false;
        // Groups lines by the category chosen by the second character of camposTotalizadores: "1"
        // rubro, "2" subrubro, "3" especie, "4" subespecie. Any other character makes every pair
        // equal, and since Collections.sort is stable the order is left as it was. Example: "12"
        // orders by subrubro. camposTotalizadores must hold at least two characters.
        comparatorByTotalizador = new Comparator() {
            @Override
            public final int compare(Object obj1, Object obj2) {
                ProductMinModel p1 = (ProductMinModel) obj1;
                ProductMinModel p2 = (ProductMinModel) obj2;
                String totalizador = camposTotalizadores.substring(1, 2);
                int resultado = 0;
                switch (totalizador) {
                    case "1":
                        resultado = p1.getRubro().compareTo(p2.getRubro());
                        break;
                    case "2":
                        resultado = p1.getSubrubro().compareTo(p2.getSubrubro());
                        break;
                    case "3":
                        resultado = p1.getEspecie().compareTo(p2.getEspecie());
                        break;
                    case "4":
                        resultado = p1.getSubespecie().compareTo(p2.getSubespecie());
                        break;
                    default:
                        break;
                }
                return resultado;
            }
        };
        // Orders by the part of the identifier before the first "_", highest first. Both parts are
        // parsed as int and subtracted, so "120_2" against "95" compares 120 with 95. If either
        // part is not an int or does not fit one, both parts are compared as strings, and then "9"
        // is greater than "120". When character 10 of cajaProducto is "1", the alternative code
        // decides instead and the numeric result is discarded.
        comparatorByNumericCodeDesc = new Comparator() {
            @Override
            public final int compare(Object obj1, Object obj2) {
                ProductMinModel p1 = (ProductMinModel) obj1;
                ProductMinModel p2 = (ProductMinModel) obj2;
                int resultado;
                try {
                    resultado = Integer.parseInt(p2.getIdentificador().split("_")[0])
                            - Integer.parseInt(p1.getIdentificador().split("_")[0]);
                } catch (Exception e) {
                    resultado = p2.getIdentificador().split("_")[0].compareTo(p1.getIdentificador().split("_")[0]);
                }
                if (cajaProducto.length() > 10 && cajaProducto.substring(10, 11).equals("1")) {
                    return p2.getCodAlfa().compareTo(p1.getCodAlfa());
                }
                return resultado;
            }
        };
        // Ascending counterpart of comparatorByNumericCodeDesc, with the same parsing, string
        // fallback and alternative-code override.
        comparatorByNumericCodeAsc = new Comparator() {
            @Override
            public final int compare(Object obj1, Object obj2) {
                ProductMinModel p1 = (ProductMinModel) obj1;
                ProductMinModel p2 = (ProductMinModel) obj2;
                int resultado;
                try {
                    resultado = Integer.parseInt(p1.getIdentificador().split("_")[0])
                            - Integer.parseInt(p2.getIdentificador().split("_")[0]);
                } catch (Exception e) {
                    resultado = p1.getIdentificador().split("_")[0].compareTo(p2.getIdentificador().split("_")[0]);
                }
                if (cajaProducto.length() > 10 && cajaProducto.substring(10, 11).equals("1")) {
                    return p1.getCodAlfa().compareTo(p2.getCodAlfa());
                }
                return resultado;
            }
        };
        // Orders by computeNetValue, highest line value first. The value is recomputed on every
        // comparison, and any line with a 100% discount counts as 0.
        comparatorByTotalDesc = new Comparator() {
            @Override
            public final int compare(Object obj1, Object obj2) {
                ProductMinModel p1 = (ProductMinModel) obj1;
                ProductMinModel p2 = (ProductMinModel) obj2;
                double total1 = computeNetValue(p1);
                return Double.compare(computeNetValue(p2), total1);
            }
        };
        // Ascending by computeNetValue, so lines valued at 0 come before any line with a positive
        // value.
        comparatorByTotalAsc = new Comparator() {
            @Override
            public final int compare(Object obj1, Object obj2) {
                ProductMinModel p1 = (ProductMinModel) obj1;
                ProductMinModel p2 = (ProductMinModel) obj2;
                return Double.compare(computeNetValue(p1), computeNetValue(p2));
            }
        };
    }

    /**
     * Shows a non-cancelable notice that the entered value is invalid, with a single OK button.
     * The quantity dialog callbacks use it when the value received is the string "0".
     */
    public static void showInvalidValueDialog(Wizard_order_3_det activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Ingrese un valor válido!")
                .setCancelable(false)
                .setPositiveButton("OK", new EmptyDialogListenerD());
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public final void changeVariation(final int po, final VariacionModel variacion) {
        final ProductMinModel product = displayedItems.get(po);
        if (product.hasCurvasData() && variacion != null) {
            try {
                JSONArray cantidadesJson = new JSONArray(product.getNumberCurvas());
                for (int i = 0; i < cantidadesJson.length(); i++) {
                    JSONObject jsonObj = cantidadesJson.getJSONObject(i);
                    String jVar = jsonObj.getString("variacion");
                    if (jVar.equals(variacion.getCodigo())) {
                        if (jsonObj.has("curvas")) {
                            // "curvas" is read as a string and parsed again, which matches how
                            // onDiscountChanged stores it.
                            JSONArray curvasJson = new JSONArray(jsonObj.getString("curvas"));
                            for (int j = 0; j < curvasJson.length(); j++) {
                                JSONObject curvasJsonObj = curvasJson.getJSONObject(j);
                                String cur = curvasJsonObj.getString("curva");
                                // Curves are matched by position: the j-th JSON entry updates only
                                // the j-th curve model, and only when their ids agree, so a curve
                                // stored at another index is not copied.
                                if (cur.equals(product.getCurvas().get(j).getId())) {
                                    product.getCurvas().get(j).setNumber(curvasJsonObj.getString("cantidad"));
                                }
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is logged, and the dialog still opens with the curve values the
                // line already had.
                e.printStackTrace();
            }
        }
        final QuantityDialog quantityDialog =
                new QuantityDialog(Wizard_order_3_det.this, ProductMinModel.toProductModel(product), usuario, cliente, variacion, validarCantidad, unidadesPack);
        // Both callbacks reject the string "0" with the invalid-value notice and leave the dialog
        // open. On success they dismiss it, refresh only row po and recalculate totals without
        // changing the bonification percentages.
        quantityDialog.listener = new QuantityCallback() {
            @Override
            public final void onQuantityChanged(String qty) {
                // Whole-line edit: the entered text replaces numberCurvas entirely, and
                // updateNumber recomputes the line quantity from it. The change applies only when
                // hasVariacion("") is true; otherwise nothing happens and the dialog stays open.
                if (variacion == null) {
                    if (!qty.equals("0")) {
                        if (product.hasVariacion("")) {
                            product.setNumberCurvas(qty);
                            product.updateNumber();
                            Toast.makeText(getApplicationContext(), "Cantidad modificada con exito!", Toast.LENGTH_SHORT).show();
                            quantityDialog.dismiss();
                            adapter.notifyItemChanged(po);
                            recalcTotals(discountPct1, discountPct2, discountPct3, false);
                        }
                    } else {
                        showInvalidValueDialog(Wizard_order_3_det.this);
                    }
                } else {
                    // Variation edit, applied only when hasVariacion(variation) is true. Only the
                    // first entry whose "variacion" matches gets the new "cantidad", and the array
                    // is written back as a string. If no entry matches, the unchanged array is
                    // still written back and the success path runs.
                    String variation = variacion.getCodigo();
                    if (!qty.equals("0")) {
                        if (product.hasVariacion(variation)) {
                            try {
                                JSONArray cantidadesJson = new JSONArray(product.getNumberCurvas());

                                for (int i = 0; i < cantidadesJson.length(); i++) {
                                    JSONObject jsonObj = cantidadesJson.getJSONObject(i);
                                    String jVar = jsonObj.getString("variacion");
                                    if (jVar.equals(variation)) {
                                        jsonObj.put("cantidad", qty);
                                        break;
                                    }
                                }
                                product.setNumberCurvas(cantidadesJson.toString());
                                product.updateNumber();
                                Toast.makeText(getApplicationContext(), "Cantidad modificada con exito!", Toast.LENGTH_SHORT).show();
                                quantityDialog.dismiss();
                                adapter.notifyItemChanged(po);
                                recalcTotals(discountPct1, discountPct2, discountPct3, false);
                                return;
                            } catch (JSONException e) {
                                // On a JSON error the edit is dropped, and the dialog stays open
                                // because the dismiss call is skipped.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        showInvalidValueDialog(Wizard_order_3_det.this);
                    }
                }


            }

            // Same flow as onQuantityChanged, but the value is stored as curve data. For the whole
            // line it replaces numberCurvas. For a variation it goes into that entry's "curvas"
            // key as a string, which changeVariation later parses. Only the variation branch shows
            // the success toast.
            @Override
            public final void onDiscountChanged(String discount) {
                if (variacion == null) {
                    if (!discount.equals("0")) {
                        if (product.hasVariacion("")) {
                            product.setNumberCurvas(discount);
                            product.updateNumber();
                            quantityDialog.dismiss();
                            adapter.notifyItemChanged(po);
                            recalcTotals(discountPct1, discountPct2, discountPct3, false);
                        }
                    } else {
                        showInvalidValueDialog(Wizard_order_3_det.this);
                    }
                } else {
                    if (!discount.equals("0")) {
                        if (product.hasVariacion(variacion.getCodigo())) {
                            try {
                                JSONArray cantidadesJson = new JSONArray(product.getNumberCurvas());

                                for (int i = 0; i < cantidadesJson.length(); i++) {
                                    JSONObject jsonObj = cantidadesJson.getJSONObject(i);
                                    String jVar = jsonObj.getString("variacion");
                                    if (jVar.equals(variacion.getCodigo())) {
                                        jsonObj.put("curvas", discount);
                                        break;
                                    }
                                }
                                product.setNumberCurvas(cantidadesJson.toString());
                                product.updateNumber();
                                Toast.makeText(getApplicationContext(), "Cantidad modificada con exito!", Toast.LENGTH_SHORT).show();
                                quantityDialog.dismiss();
                                adapter.notifyItemChanged(po);
                                recalcTotals(discountPct1, discountPct2, discountPct3, false);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        showInvalidValueDialog(Wizard_order_3_det.this);
                    }
                }
            }
        };

        quantityDialog.show();

    }

    @Override
    public final void setActiveSection(int po) {
        switch (po) {
            case 0: hasMandatoryField1 = true;
                break;
            case 1: hasMandatoryField2 = true;
                break;
            case 2: hasMandatoryField3 = true;
                break;
        }
    }

    @Override
    public final void addProduct(String productId, String groupId, String promoId) {
        Activity activity = Promociones.instance;
        if (activity != null) {
            activity.finish();
        }
        Intent intent = new Intent(Wizard_order_3_det.this, Promociones.class);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putExtra("fromreporte", true);
        intent.putExtra("idproduct", productId);
        intent.putExtra("grupoproduct", groupId);
        intent.putExtra("sizecarritofinal", items.size());
        intent.putExtra("tipo", 0);
        intent.putExtra("idpromo", promoId);
        intent.putExtra("mode", getIntent().getStringExtra("mode"));
        intent.putExtra("isacopio", getIntent().getBooleanExtra("isacopio", false));
        intent.putExtra("home", getIntent().getIntExtra("home", 0));
        intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
        intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));

        startActivityForResult(intent, 6);
    }

    @Override
    public final void setFieldValue(int position, int fieldIndex, String value) {
        switch (fieldIndex) {
            case 2: items.get(position).setFechaentrega(value);
                break;
            case 0: items.get(position).setAdicional1(value);
                break;
            case 1: items.get(position).setPosicion(value);
                break;
        }
    }

    /**
     * Sets an empty title and a back arrow. The arrow goes through finishWithResult(false), so the
     * draft is saved and the caller gets a result, as with the back key.
     */
    public final void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finishWithResult(false);
            }
        });
    }

    /**
     * Appends a full-width black label with margins on both sides and a top margin, all in pixels.
     * setTextSize(float) takes scaled pixels, and style is a Typeface style such as Typeface.BOLD.
     */
    public final void addLabel(LinearLayout layout, String text, float size, int style,
                               int horizontalMargin, int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = horizontalMargin;
        params.rightMargin = horizontalMargin;
        params.topMargin = topMargin;
        int resId = getResources().getColor(R.color.black);
        TextView label = new TextView(this);
        label.setText(text);
        label.setGravity(Gravity.START);
        label.setTextSize(size);
        label.setLayoutParams(params);
        label.setTypeface(null, style);
        label.setTextColor(resId);
        layout.addView(label);
    }

    /**
     * Saves the draft, then always finishes with RESULT_OK. "close" is added only when the exit is
     * not from the list menu item and the screen was opened from promotions. The result carries
     * selectedCodes as "array_count", the return object, and the promotion search extras copied
     * from this screen's intent, which onActivityResult may have updated.
     */
    public final void finishWithResult(boolean fromMenu) {
        saveOrder();
        Intent intent = new Intent();
        if (!fromMenu && getIntent().getBooleanExtra("frompromociones", false)) {
            intent.putExtra("close", true);
        }
        intent.putStringArrayListExtra("array_count", selectedCodes);
        intent.putExtra("devoluciones", devoluciones);
        intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
        intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
        intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
        intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
        intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Recomputes totalAmount from calculateTotals and shows it. With IVA type "IVA_2" the
     * KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P total is used; otherwise KEY_TOTAL is used. A copy of the
     * list is passed, so the helper cannot reorder or resize items, though it shares the line
     * objects. The other accumulators are only zeroed here, and the text shows the value before
     * totalAmount gets its final rounding.
     */
    public final void refreshTotals() {
        totalAmount = 0;
        totalIva = 0;
        totalBase = 0;
        totalBonus = 0;
        totalPrice = 0;

        Hashtable hashTable = HelperApp.calculateTotals(
                Wizard_order_3_det.this, new ArrayList<>(items), bonificaciones, false, false, currency.getSymbol());
        if (hashTable.get("KEY_IVA_TYPE").equals("IVA_2")) {
            totalAmount = (Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
            StringBuilder builder = new StringBuilder();
            totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                    .toString());
        } else {
            totalAmount = (Double) hashTable.get("KEY_TOTAL");
            StringBuilder builder = new StringBuilder();
            totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) hashTable.get("KEY_TOTAL")).doubleValue())).toString());
        }

        totalAmount = HelperApp.round(Wizard_order_3_det.this, totalAmount);
    }

    /**
     * Counts the loaded variation records whose product code equals codigoProducto, with a linear
     * scan. onCreate only tests whether the result is above 0.
     */
    public final int countVariaciones(String codigoProducto) {
        int counter = 0;
        for (VariacionModel variacion : variaciones) {
            if (variacion.getCodigoproducto().equals(codigoProducto)) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Clears every line's selection flag, rebuilds the list (which also saves) and leaves
     * selection mode.
     */
    public final void deselectAll() {
        for (int j = 0; j < items.size(); j++) {
            items.get(j).setSeleccionado(false);
        }
        refreshList();
        setSelectable(false);
    }

    /**
     * Returns a box-count suffix for the two tipoEmpresa values checked here. It returns "" for
     * any other company type or when the count formats as "0". The singular "caja" is used only
     * when the formatted count is exactly "1"; any other count gets the plural.
     */
    public final String formatCajas(double cajas) {
        if (!tipoEmpresa.contains("opcion1") && !tipoEmpresa.contains("rwsdemo")) {
            return "";
        }
        String cajitas = HelperApp.formatAmount(this, cajas);
        if (cajitas.equals("0")) {
            return "";
        }
        return UiHelpers.newBuilderConcat(" | ", cajitas).append(cajitas.equals("1") ? " caja" : " cajas").toString();
    }

    /**
     * Returns the first line in items whose identifier equals id exactly, or null. The match is
     * marked enabled ("S") before it is returned, so this lookup has a side effect.
     */
    public final ProductMinModel findProductByCode(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIdentificador().equals(id)) {
                items.get(i).setEnable("S");
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Rebuilds items and itemsFull from scratch. For an order, every report row of type "isacopio"
     * or "pedido" for this client, user and company is read. Rows with empty datareporte are
     * skipped; each other row is parsed into pedido and its lines are appended. With several rows,
     * the lines from all are kept but pedido is the last one parsed. With no usable row, pedido
     * keeps its previous value, which is null on the first load. The adapter holds the old list
     * until refreshList runs.
     */
    public final void loadProducts() {
        Cursor pedidos = AppDatabase.getInstance(this).queryReporte(isAcopio ? "isacopio" : "pedido",
                cliente.getIdentificador(), cliente.getIdweb(), usuario.getIdentificador(), codigoEmpresa);
        itemsFull = new ArrayList<>();
        items = new ArrayList<>();
        // A return (Wizard_order_2_pro_devolucion) brings its lines in "productos min" and has no
        // order of its own.
        if (devoluciones != null) {
            // The cursor is only used for orders, so it is closed before the early return.
            pedidos.close();
            pedido = new PedidoModel();
            ArrayList<ProductMinModel> lines = getIntent().getParcelableArrayListExtra("productos min");
            if (lines != null) {
                items.addAll(lines);
                itemsFull.addAll(lines);
            }
            return;
        }
        if (pedidos.moveToFirst()) {
            do {
                String dataReporte = pedidos.getString(pedidos.getColumnIndex("datareporte"));
                if (!dataReporte.equals("")) {
                    pedido = (PedidoModel) StringViewUtils.parseJson(PedidoModel.class, dataReporte);
                    ArrayList<ProductMinModel> lineasPedido = new ArrayList<>(Arrays.asList(pedido.productMinModel));
                    items.addAll(lineasPedido);
                    itemsFull.addAll(lineasPedido);
                }
            } while (pedidos.moveToNext());
        }
        pedidos.close();
    }

    /**
     * Builds the bonification label from three percentages, one per level. A level is used only
     * when the user's permission for it is not "0"; a disabled level passes "". A level takes its
     * percentage from the order's record ("001", "101", "201") when present, otherwise from the
     * client. Level 1 prefers boni2 when it parses above 0, otherwise bonifica. Example:
     * permission on, no "001" record, boni2 "0" and bonifica "5" give "5". pedido must not be
     * null.
     */
    public final String buildBonifText() {
        String bonifPercentage = !usuario.getPermisos().p_pedidos_bonificacion.equals("0")
                ? (pedido.findBoniRec("001") != null ? String.valueOf(pedido.findBoniRec("001").getBrPercentage())
                : ((Double.parseDouble(cliente.getBoni2()) > 0) ? cliente.getBoni2() : cliente.getBonifica())) : "";
        String bonifPercentage2 = !usuario.getPermisos().getBonificacion2().equals("0")
                ? (pedido.findBoniRec("101") != null ? String.valueOf(pedido.findBoniRec("101").getBrPercentage())
                : cliente.getBon1()) : "";
        String bonifPercentage3 = !usuario.getPermisos().getBonificacion3().equals("0")
                ? (pedido.findBoniRec("201") != null ? String.valueOf(pedido.findBoniRec("201").getBrPercentage())
                : cliente.getBon2()) : "";
        return HelperApp.buildBonusLabel(this, usuario, new String[]{bonifPercentage, bonifPercentage2, bonifPercentage3});
    }

    /**
     * Value of one line: list price minus line discounts, minus three bonifications applied in
     * cascade, plus internal taxes and IVA, all times quantity. Any 100% discount yields 0.
     * Example with exact rounding: list 100, applyDiscounts returning 10, bonifications 10% and
     * 10%, IVA 10% and quantity 2 give net 90, bonifications 9 and 8.1, taxable 72.9 and IVA 7.29
     * per unit, so 180 − 34.2 + 14.58 = 160.38.
     */
    public final double computeNetValue(ProductMinModel product) {
        double valor = 0, iva = 0, imptos = 0, descuentos = 0;
        if (product.getDto() != 100 && product.getDto1() != 100 && product.getDto2() != 100 && product.getDto3() != 100 && product.getDto4() != 100
                && product.getDtopromo() != 100) {

            double cantidad = Double.parseDouble(product.getNumber());
            double precioOriginal = Double.parseDouble(product.getPreciolista());

            double totalDescuento = HelperApp.applyDiscounts(Wizard_order_3_det.this, precioOriginal, product.getDto(), product.getDto1(),
                    product.getDto2(), product.getDto3(), product.getDto4(), product.getDesprea(), product.getDtopromo())[0];

            double precioFinal = precioOriginal - totalDescuento;

            // Each bonification applies to what the previous ones left, and each is rounded before
            // the next one is taken.
            double descuento1 = HelperApp.round(this, discountPct1 / 100 * precioFinal);
            double descuento2 = HelperApp.round(this, discountPct2 / 100 * (precioFinal - descuento1));
            double descuento3 = HelperApp.round(this, discountPct3 / 100 * (precioFinal - descuento1 - descuento2));

            // Lines with apboni "0" are excluded from the general bonifications.
            if (product.getApboni().equals("0")) {
                descuento1 = 0;
                descuento2 = 0;
                descuento3 = 0;
            }

            double netoBonificado = StringViewUtils.subtractAll(precioFinal, descuento1, descuento2, descuento3);

            // IVA is rounded per unit and then again after multiplying by quantity, so the result
            // can differ from rounding once on the whole line.
            iva = HelperApp.round(Wizard_order_3_det.this,
                    HelperApp.round(Wizard_order_3_det.this, product.getIva() * netoBonificado / 100) * cantidad);
            imptos = HelperApp.round(Wizard_order_3_det.this, product.getImpinternos() * cantidad);
            valor = HelperApp.round(Wizard_order_3_det.this, precioFinal * cantidad);
            descuentos = HelperApp.round(this, (descuento1 + descuento2 + descuento3) * cantidad);
        }

        return valor - descuentos + imptos + iva;
    }

    /**
     * Persists the draft, or deletes it when there are no lines and no shared promotions. Deletion
     * uses the "devoluciones" type for returns and "pedido" or "isacopio" otherwise, keyed by
     * client code, user and company. A save also refreshes the units summary and total views from
     * calculateTotals, so callers get an updated footer as a side effect.
     */
    public final void saveOrder() {
        if (items.size() == 0 && CommonUtils.sizeOfSharedValue() == 0) {
            if (devoluciones == null) {
                AppDatabase.getInstance(this).deleteReporte(!isAcopio ? "pedido" : "isacopio", orderClientCode,
                        usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            } else {
                AppDatabase.getInstance(this).deleteReporte("devoluciones", orderClientCode,
                        usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            }

        } else {

            // Advances saveCycle, wrapping 4 back to 1.
            if (saveCycle == 4) {
                saveCycle = 1;
            } else {
                saveCycle++;
            }

            // pedido is null when no draft row existed yet, so a fresh model receives the lines.
            if (pedido == null) {
                pedido = new PedidoModel();
            }
            pedido.productMinModel = items.toArray(new ProductMinModel[items.size()]);
            pedido.setModifbonifica(modifBonifica);
            pedido.setIsacopio(isAcopio);
            Hashtable hashTable = HelperApp.calculateTotals(
                    Wizard_order_3_det.this, new ArrayList<>(items), bonificaciones, false, false, currency.getSymbol());
            unitsView.setText(HelperApp.buildItemsSummary(String.valueOf(hashTable.get("KEY_Q")), items));
            if (hashTable.get("KEY_IVA_TYPE").equals("IVA_2")) {
                StringBuilder builder = new StringBuilder();
                totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                        ((Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                        .toString());
                totalAmount = (Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
            } else {
                StringBuilder builder = new StringBuilder();
                totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                        ((Double) hashTable.get("KEY_TOTAL")).doubleValue())).toString());
                totalAmount = (Double) hashTable.get("KEY_TOTAL");
            }
            // Order path: the final totalitems is the shared promotion count plus the sum of each
            // line's countUnits(). Shared promotions are stored as JSON, and totalCost and the
            // client are saved with the draft.
            if (devoluciones == null) {
                pedido.totalitems = items.size() + CommonUtils.sizeOfSharedValue();

                int size = 0;
                for (ProductMinModel item : items) {
                    size += item.countUnits();
                }
                pedido.totalitems = CommonUtils.sizeOfSharedValue() + size;
                pedido.setPromociones(new Gson().toJson(CommonUtils.sharedPromotions()));
                pedido.totalCost = String.valueOf(totalAmount);
                pedido.cliente = cliente;

                helperApp.saveDraft(isAcopio ? "isacopio" : "pedido", pedido, screenName, orderClientCode,
                        usuario.getIdentificador(), usuario.getPermisos().codigoempresa);

            } else {
                comprobante.json = new Gson().toJson(items);
                devoluciones.setComprobante2Model(comprobante);
                helperApp.saveDraft("devoluciones", devoluciones, screenName, orderClientCode,
                        usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            }
        }
    }

    /**
     * An empty query restores the full list and the full promotion panel. Otherwise items are
     * filtered by searchMode: 1 main code, 2 alternative code, 3 description. The "switch" flag in
     * the "Busqueda" preferences chooses exact match over substring. The query, codes and
     * descriptions are compared lowercased.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        if (newText.equals("")) {
            adapter.updateItems(items);
            helperApp.fillPromocionesLayout((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), hasPromocion);
            displayedItems = items;
        } else {
            // Filtering always starts from the full items list, not from the current result, so
            // each keystroke is independent of the previous one.
            ArrayList<ProductMinModel> tempItems = items;
            // Exact mode compares whole strings; otherwise a substring match is enough. For
            // example, "12" finds "1205", but exact mode does not.
            boolean exacto = getSharedPreferences("Busqueda", Context.MODE_PRIVATE).getBoolean("switch", false);
            String busqueda = newText.toLowerCase();
            ArrayList<ProductMinModel> newProducts = new ArrayList<>();

            for (ProductMinModel product : tempItems) {
                String lowerLabel = product.getName().toLowerCase();
                String code = product.getIdentificador().toLowerCase();
                String unit = product.getCodAlfa().toLowerCase();

                switch (searchMode) {
                    case 1://Codigo
                        // The promotion panel is filtered with the same mode, query and exactness
                        // as the list.
                        helperApp.populateFilteredProducts((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), 1, busqueda, exacto, hasPromocion);
                        if (exacto ? code.equals(busqueda) : code.contains(busqueda)) {
                            newProducts.add(product);
                        }
                        break;
                    case 2://Codigo alternativo
                        helperApp.populateFilteredProducts((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), 2, busqueda, exacto, hasPromocion);
                        if (exacto ? unit.equals(busqueda) : unit.contains(busqueda)) {
                            newProducts.add(product);
                        }
                        break;
                    case 3://Descripcion
                        helperApp.populateFilteredProducts((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), 3, busqueda, exacto, hasPromocion);
                        if (exacto ? lowerLabel.equals(busqueda) : lowerLabel.contains(busqueda)) {
                            newProducts.add(product);
                        }
                        break;
                }
            }
            // An empty match list is shown as an empty list. displayedItems follows the result, so
            // menu positions refer to the filtered rows.
            ArrayList<ProductMinModel> finalList;
            finalList = newProducts;
            displayedItems = finalList;
            adapter.updateItems(finalList);
        }
        // The list content changed, so it scrolls back to the first row.
        recycler.scrollToPosition(0);

        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Shows or hides line subtotals and the total row, and swaps the menu items so only the
     * opposite action is offered. It needs the menu items assigned in onCreateOptionsMenu.
     */
    public final void setPriceVisible(boolean visible) {
        pricesVisible = visible;
        adapter.showSubtotal = visible;
        adapter.notifyDataSetChanged();
        if (visible) {

            totalLayout.setVisibility(View.VISIBLE);
            showPriceItem.setVisible(false);
            hidePriceItem.setVisible(true);

        } else {
            totalLayout.setVisibility(View.GONE);
            showPriceItem.setVisible(true);
            hidePriceItem.setVisible(false);
        }
    }

    /**
     * Same pattern for line details and the units row.
     */
    public final void setQuantityVisible(boolean visible) {
        quantitiesVisible = visible;
        adapter.showDetails = visible;
        adapter.notifyDataSetChanged();
        if (visible) {
            unitsLayout.setVisibility(View.VISIBLE);
            showQuantityItem.setVisible(false);
            hideQuantityItem.setVisible(true);
        } else {
            unitsLayout.setVisibility(View.GONE);
            showQuantityItem.setVisible(true);
            hideQuantityItem.setVisible(false);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Blocks when a mandatory additional field is missing; otherwise it starts the final step for
     * request code 100. A field is required only when its section was activated, its config exists
     * and the config's index 4 is "1". Example: posicion active and mandatory, with one line whose
     * posicion is empty: the toast is shown and nothing is started. onCreate also calls this
     * directly when "pantalla" is 2.
     */
    public final void validateAndContinue() {
        boolean camposaprobados = true;
        boolean verificacionAdicionales = hasMandatoryField1 && camposAdicionales.containsKey("adicional1")
                && camposAdicionales.get("adicional1").get(4).equals("1");
        boolean verificacionPosicion = hasMandatoryField2 && camposAdicionales.containsKey("posicion")
                && camposAdicionales.get("posicion").get(4).equals("1");
        boolean verificacionFechas = hasMandatoryField3 && camposAdicionales.containsKey("fechaentrega")
                && camposAdicionales.get("fechaentrega").get(4).equals("1");

        for (int i = 0; i < items.size(); i++) {
            // && binds tighter than ||, so each flag guards only its own empty check.
            if (verificacionAdicionales && items.get(i).getAdicional1().equals("")
                    || verificacionPosicion && items.get(i).getPosicion().equals("")
                    || verificacionFechas && items.get(i).getFechaentrega().equals("")) {
                camposaprobados = false;
                break;
            }
        }
        if (!camposaprobados) {
            Toast.makeText(this, "Debe completar los datos marcados como obligatorios, identificados mediante un asterisco (*)", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Wizard_order_3_det.this, Wizard_order_4_fin.class);
            // Returns go to their own final step and also carry the return object and the lines.
            if (fromDevolucion) {
                intent = new Intent(Wizard_order_3_det.this, Wizard_order_4_fin_devoluciones.class);
                intent.putExtra("devoluciones", devoluciones);
                intent.putParcelableArrayListExtra("productsMin", items);
            }
            if (pedido != null) {
                pedido.totalCost = String.valueOf(totalAmount);
            }
            intent.putExtra("cliente", cliente);
            intent.putExtra("usuario", usuario);
            intent.putExtra("mode", mode);
            intent.putExtra("total", String.valueOf(totalAmount));
            // Count sent forward, computed the same way as the on-screen product count.
            int size = items.size() + CommonUtils.sizeOfSharedValue();
            if (hasSelection) {
                size = selectedCodes.size() + CommonUtils.sizeOfSharedValue();
            }
            intent.putExtra("items", String.valueOf(size));
            intent.putExtra("bonificaprice", totalBonus);
            intent.putExtra("isacopio", isAcopio);
            intent.putExtra("pantalla", getIntent().getIntExtra("pantalla", 0));
            intent.putExtra("mensajetxt", mensajeTexto);
            intent.putExtra("home", homeCode);
            intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
            intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
            intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
            intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
            intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
            intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
            intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));

            startActivityForResult(intent, 100);
        }
    }

    @Override
    public final void showProductMenu(final View view, final ProductMinModel product, int index) {
        selectedView = view;
        selectedProduct = product;
        menuOptions = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del pedido", "Estadísticas"};
        AppDatabase appDb = AppDatabase.getInstance(this);

        double[] descuentosAuto = appDb.getDiscounts(
                cliente, product.grupo_dto, codigoEmpresa, dtoCondicion,
                product.getDtocli(), product.getPrecli(),
                product.incremento, product.getBulto());

        final String dpa = appDb.findDpaPrice(product, condicionEmpresa, cliente);
        boolean dtoCero = descuentosAuto[0] == 0 && descuentosAuto[1] == 0 && descuentosAuto[2] == 0
                && descuentosAuto[3] == 0 && descuentosAuto[4] == 0;
        boolean despreaut = dpa.equals("0");
        boolean mostrarDescuentos = !usuario.getPermisos().p_pedidos_descuento.equals("0") && !isAcopio && !dtoCero;
        boolean mostrarPreAuth = usuario.getPermisos().isDespreautEnabled() && !isAcopio && !despreaut;
        boolean variaciones = product.hasVariaciones();

        // Trace for a line without variations: discounts and pre-authorized both allowed give six
        // options; only discounts gives five; only pre-authorized gives five with that option
        // instead; neither keeps the default four.
        if (fromDevolucion) {
            menuOptions = new String[]{"Seleccionar", "Quitar de la devolución"};
        } else {
            if (mostrarDescuentos && !variaciones) {
                menuOptions = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del pedido", "Modificar descuentos", "Estadísticas"};
            }

            if (mostrarDescuentos && mostrarPreAuth && !variaciones) {
                menuOptions = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del pedido", "Modificar descuentos", "Modificar pre autorizados", "Estadísticas"};
            } else if (!mostrarDescuentos && mostrarPreAuth && !variaciones) {
                menuOptions = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del pedido", "Modificar pre autorizados", "Estadísticas"};
            } else if (variaciones) {
                menuOptions = new String[]{"Seleccionar", "Quitar del pedido"};
            }

        }


        // Rows are recycled through convertView, so the non-statistics branch must reset the bold
        // typeface and the border.
        ArrayAdapter menuAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuOptions) {

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) super.getView(position, convertView, parent);
                if (StringViewUtils.textEquals(text, "Estadísticas")) {
                    text.setTypeface(Typeface.DEFAULT_BOLD);
                    text.setBackground(getDrawable(R.drawable.border_top));
                } else {
                    text.setTypeface(Typeface.DEFAULT);
                    text.setBackground(null);
                }
                return text;
            }
        };


        // Snapshot of the line's five discounts and its quantity before any edit, handed to the
        // discount dialog. The quantity passes through parseDouble, so "3" becomes "3.0".
        final ArrayList<String> oldDto = new ArrayList<>();
        oldDto.add(String.valueOf(product.getDto()));
        oldDto.add(String.valueOf(product.getDto1()));
        oldDto.add(String.valueOf(product.getDto2()));
        oldDto.add(String.valueOf(product.getDto3()));
        oldDto.add(String.valueOf(product.getDto4()));
        oldDto.add(String.valueOf(Double.parseDouble(product.getNumber())));

        androidx.appcompat.app.AlertDialog.Builder menuBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        // No row is preselected (-1). The handler reads the option's text from menuOptions and
        // switches on it, so the different option arrays share one handler. Every choice ends by
        // dismissing the menu.
        menuBuilder.setSingleChoiceItems(menuAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface menuDialog, int selection) {
                String currentOption = menuOptions[selection];
                switch (currentOption) {
                    // Works only when online. The base address is column 3 of the SERVER row; if
                    // reading it throws, a fixed string is used instead. The statistics screen
                    // gets that address with authorization and device-address parameters, a PDF
                    // file name, and the message to show when the product has no data.
                    case "Estadísticas":
                        if (HelperApp.isOnline(Wizard_order_3_det.this, true)) {
                            Context context = getApplicationContext();
                            String server = "";
                            try {
                                Cursor cur = AppDatabase.getInstance(context).getAppMaster("SERVER");
                                if (cur != null && cur.getCount() > 0) {
                                    cur.moveToFirst();
                                    server = cur.getString(3);
                                }
                                if (cur != null) {
                                    cur.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                server = "ocupado";
                            }

                            String urlEstadisticas = server + "/apph/consultar/estadisticas?authorization=" + HelperApp.getAuthorization(getApplicationContext()) + "&mac=" + HelperApp.getMacAddress();
                            Intent intent = new Intent(Wizard_order_3_det.this, Estadisticas.class);
                            intent.putExtra("usuario", usuario);
                            intent.putExtra("cliente", cliente);
                            intent.putExtra("filename", "Estadisticas.pdf");
                            intent.putExtra("msjerror", "El producto " + product.getIdentificador() + " | " + product.getName() + " no cuenta con información estadística");
                            intent.putExtra("url", urlEstadisticas);
                            startActivity(intent);

                        } else {
                            Toast.makeText(Wizard_order_3_det.this, getString(R.string.app_name) + " se encuentra en modo OFF LINE o no cuenta con la conectividad suficiente para procesar los datos estadísticos", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case "Modificar Cantidades":
                        if (product.hasCurvasData()) {
                            // Curve products go through changeVariation. Their position in the
                            // shown list is passed with no variation, so the dialog edits the whole quantity.
                            int posicion = displayedItems.indexOf(product);
                            changeVariation(posicion, null);
                        } else {

                            TextView quantityView = (TextView) selectedView.findViewById(R.id.card_number);
                            String quantityText = quantityView.getText().toString();

                            // The quantity is read back from the row text, which must start with
                            // "(" and contain ")": "(12) u" gives "12". Without a ")" the
                            // substring call throws.
                            final String cantidadActual = quantityText.substring(1, quantityText.indexOf(")"));
                            final ProductMinModel current = selectedProduct;
                            final AppDatabase dbHelper = AppDatabase.getInstance(Wizard_order_3_det.this);
                            // Additional-field config rebuilt from adicproduc the same way as
                            // camposAdicionales; a row that fails to read is skipped.
                            final HashMap<String, List<String>> adicionalesConfig = new HashMap<>();
                            Cursor adic = dbHelper.getTableRows("adicproduc");
                            //Configuracion para mostrar formulario de adicionales
                            if (adic != null && adic.moveToFirst()) {
                                do {
                                    try {
                                        List<String> setup = new ArrayList<>();
                                        setup.add(adic.getString(1));
                                        setup.add(adic.getString(2));
                                        setup.add(adic.getString(3));
                                        setup.add(adic.getString(4));
                                        setup.add(adic.getString(5));
                                        setup.add(adic.getString(6));
                                        adicionalesConfig.put(adic.getString(0), setup);
                                    } catch (Exception e) {
                                    }
                                } while (adic.moveToNext());
                            }

                            if (adic != null) {
                                adic.close();
                            }
                            // Snapshot of the line's values for the dialog and its listeners. Note
                            // the shift: dto1 to dto5 hold getDto() to getDto4().
                            final String id = current.getIdentificador();
                            final String nombre = current.getName();
                            final String dto1 = String.valueOf(current.getDto());
                            final String dto2 = String.valueOf(current.getDto1());
                            final String dto3 = String.valueOf(current.getDto2());
                            final String dto4 = String.valueOf(current.getDto3());
                            final String dto5 = String.valueOf(current.getDto4());
                            final boolean isNuevo = current.isNew();
                            final String grupo = current.grupo_dto;
                            final double precli2 = current.getPrecli2();
                            final double dtocli = current.getDtocli();
                            final String precli = current.getPrecli();
                            final String incremento = current.incremento;
                            final String bulto = current.getBulto();

                            cantidadActual.equals("0");
                            final String imageUrl = HelperApp.getProductImageUrl(ProductMinModel.toProductModel(current), Wizard_order_3_det.this, new HelperApp<>(Wizard_order_3_det.this).getSavedUser(), 3);

                            try {
                                Cursor cur = AppDatabase.getInstance(Wizard_order_3_det.this).getAppMaster("SERVER");
                                if (cur != null && cur.getCount() > 0) {
                                    cur.moveToFirst();
                                    cur.getString(3);
                                }
                                if (cur != null) {
                                    cur.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dbHelper.resolveEmpresa(codigoEmpresa);

                            LayoutInflater inflater = LayoutInflater.from(Wizard_order_3_det.this);
                            View dialogConfiguraciones = inflater.inflate(R.layout.dialog_ingresarcantidad, null);
                            //Mostrar u ocultar los campos de minimo y bulto
                            if (usuario.getPermisos().p_main_botones_unidadesybulto.equals("1")) {

                                if (!"1".equals(incremento)) {
                                    StringViewUtils.setConcatText("POR MÍNIMO (", incremento, ")",
                                            (TextView) dialogConfiguraciones.findViewById(R.id.tvPorMinimo));
                                } else {
                                    dialogConfiguraciones.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
                                }

                                if (Double.parseDouble(bulto) != 1) {
                                    StringViewUtils.setConcatText("POR BULTO (", bulto, ")",
                                            (TextView) dialogConfiguraciones.findViewById(R.id.tvPorBulto));
                                } else {
                                    dialogConfiguraciones.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
                                }

                            } else {
                                StringViewUtils.setViewsVisibility(dialogConfiguraciones, R.id.linearLayoutMinimo, View.INVISIBLE,
                                        R.id.linearLayoutBulto, View.INVISIBLE);
                            }

                            TextView tvDescripcion = (TextView) dialogConfiguraciones.findViewById(R.id.descripcion);
                            // Only the part of the code before "_" is shown, so a duplicate
                            // "120_2" shows "120".
                            String descripcion = id;

                            if (descripcion.contains("_")) {
                                descripcion = descripcion.substring(0, descripcion.indexOf("_"));
                            }
                            tvDescripcion.setText(nombre);
                            TextView tvCodigo = (TextView) dialogConfiguraciones.findViewById(R.id.tvCodigo);
                            tvCodigo.setText("Código: " + descripcion);

                            ImageView ivImage = (ImageView) dialogConfiguraciones.findViewById(R.id.card_image);
                            ivImage.setOnClickListener(new OpenGalleryClickListener(Wizard_order_3_det.this, Wizard_order_3_det.this, current));

                            HelperApp.loadImage(Wizard_order_3_det.this, imageUrl, ivImage);
                            //Descripcion auxiliar
                            if (current.getAuxiliar() != null && !current.getAuxiliar().equals("")) {
                                TextView auxiliarTxt = (TextView) dialogConfiguraciones.findViewById(R.id.tvAuxiliar);
                                auxiliarTxt.setText(current.getAuxiliar());
                                dialogConfiguraciones.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
                                dialogConfiguraciones.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
                            } else {
                                StringViewUtils.setViewsVisibility(dialogConfiguraciones, R.id.tvAuxiliar, View.GONE,
                                        R.id.viewSeparador, View.VISIBLE);
                            }

                            // 8 dp converted to pixels for the side margins of the
                            // additional-field block.
                            int dpAsPixels = (int) (getResources().getDisplayMetrics().density * 8.0f);

                            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(dpAsPixels, 0, dpAsPixels, 0);
                            final LinearLayout layout = (LinearLayout) LayoutInflater.from(Wizard_order_3_det.this)
                                    .inflate(R.layout.campo_adicional_dialogo, null, false);

                            ((LinearLayout) dialogConfiguraciones.findViewById(R.id.linearLayoutContenedor)).addView(layout, params);

                            try {
                                //Configuracion para mostrar formulario de adicionales
                                if (adicionalesConfig.containsKey("adicional1")) {
                                    List<String> setup = adicionalesConfig.get("adicional1");
                                    if (setup.get(1).equals("") || HelperApp.checkCondition(setup.get(1), usuario, cliente, current)) {
                                        String valoradicional;
                                        if (current.getAdicional1().equals("")) {
                                            valoradicional = setup.get(3);
                                        } else {
                                            valoradicional = current.getAdicional1();
                                        }
                                        current.setAdicional1(valoradicional);
                                        ((EditText) layout.findViewById(R.id.edit_item)).setText(valoradicional);
                                        ((EditText) layout.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);
                                        if (setup.get(4).equals("1")) {
                                            ((TextInputLayout) layout.findViewById(R.id.edit_item_layout)).setHint(setup.get(0) + " *: ");
                                        } else {
                                            ((TextInputLayout) layout.findViewById(R.id.edit_item_layout)).setHint(setup.get(0) + ": ");
                                        }
                                        if (setup.get(5).equals("label")) {
                                            layout.findViewById(R.id.edit_item).setVisibility(View.GONE);
                                        } else {
                                            layout.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                                            ((EditText) layout.findViewById(R.id.edit_item)).addTextChangedListener(
                                                    new ProductNameTextWatcher(current, layout, setup));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            // Stored in activity fields, replacing those of any earlier dialog.
                            dto1Field = (EditText) dialogConfiguraciones.findViewById(R.id.dto);
                            dto2Field = (EditText) dialogConfiguraciones.findViewById(R.id.dto2);
                            dto3Field = (EditText) dialogConfiguraciones.findViewById(R.id.dto3);
                            dto4Field = (EditText) dialogConfiguraciones.findViewById(R.id.dto4);
                            dto5Field = (EditText) dialogConfiguraciones.findViewById(R.id.dto5);

                            TextView tvTipo = (TextView) dialogConfiguraciones.findViewById(R.id.tipo);
                            quantityField = (EditText) dialogConfiguraciones.findViewById(R.id.cantidad);
                            quantityField.setText(cantidadActual);
                            quantityField.requestFocus();
                            quantityField.selectAll();


                            // For a duplicated line the type label is shown. It reads REGALO when
                            // any discount text contains "100", a substring test that "100.0" also
                            // passes.
                            if (isNuevo) {
                                tvTipo.setVisibility(View.VISIBLE);
                                if (dto1.contains("100") || dto2.contains("100") || dto3.contains("100") || dto4.contains("100") || dto5.contains("100")) {
                                    tvTipo.setText("Producto Duplicado | REGALO");
                                }
                            }

                            // Each discount field gets a DecimalInputFilter before its text is
                            // set.
                            dto1Field.setFilters(new InputFilter[]{new DecimalInputFilter()});
                            dto2Field.setFilters(new InputFilter[]{new DecimalInputFilter()});
                            dto3Field.setFilters(new InputFilter[]{new DecimalInputFilter()});
                            dto4Field.setFilters(new InputFilter[]{new DecimalInputFilter()});
                            dto5Field.setFilters(new InputFilter[]{new DecimalInputFilter()});

                            dto1Field.setText(dto1);
                            dto2Field.setText(dto2);
                            dto3Field.setText(dto3);
                            dto4Field.setText(dto4);
                            dto5Field.setText(dto5);

                            // Initial final-price preview, computed from the line, the shown
                            // quantity, the first bonification percentage and the five fields.
                            HelperApp.updateFinalPrice(Wizard_order_3_det.this, current, cliente, codigoEmpresa, (TextView) dialogConfiguraciones.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityField), discountPct1, dto1Field, dto2Field, dto3Field, dto4Field, dto5Field);

                            quantityField.setOnFocusChangeListener(new DetailFocusListener(Wizard_order_3_det.this, 0));
                            dto1Field.setOnFocusChangeListener(new DtoFocusListener(Wizard_order_3_det.this, 0));
                            dto2Field.setOnFocusChangeListener(new DtoFocusListener(Wizard_order_3_det.this, 1));
                            dto3Field.setOnFocusChangeListener(new DetailFocusListener(Wizard_order_3_det.this, 1));
                            dto4Field.setOnFocusChangeListener(new DtoFocusListener(Wizard_order_3_det.this, 2));
                            dto5Field.setOnFocusChangeListener(new DetailFocusListener(Wizard_order_3_det.this, 2));

                            quantityField.setOnEditorActionListener(new EditorActionListener(Wizard_order_3_det.this, 1));
                            dto1Field.setOnEditorActionListener(new FieldEditorActionListener(Wizard_order_3_det.this, 1));
                            dto2Field.setOnEditorActionListener(new EditorActionListener(Wizard_order_3_det.this, 2));
                            dto3Field.setOnEditorActionListener(new FieldEditorActionListener(Wizard_order_3_det.this, 2));
                            dto4Field.setOnEditorActionListener(new EditorActionListener(Wizard_order_3_det.this, 0));
                            dto5Field.setOnEditorActionListener(new FieldEditorActionListener(Wizard_order_3_det.this, 0));

                            //Ocultar campos si esta configurado
                            if (usuario.getPermisos().p_pedidos_descuento.equals("0")) {
                                dto1Field.setVisibility(View.GONE);
                                dialogConfiguraciones.findViewById(R.id.textView11).setVisibility(View.GONE);
                            }
                            if (usuario.getPermisos().descuento2.equals("0")) {
                                dto2Field.setVisibility(View.GONE);
                                dialogConfiguraciones.findViewById(R.id.textView22).setVisibility(View.GONE);
                            }
                            if (usuario.getPermisos().descuento3.equals("0")) {
                                dto3Field.setVisibility(View.GONE);
                                dialogConfiguraciones.findViewById(R.id.textView33).setVisibility(View.GONE);
                            }
                            if (usuario.getPermisos().descuento4.equals("0")) {
                                dto4Field.setVisibility(View.GONE);
                                dialogConfiguraciones.findViewById(R.id.textView44).setVisibility(View.GONE);
                            }
                            if (usuario.getPermisos().descuento5.equals("0")) {
                                dto5Field.setVisibility(View.GONE);
                                dialogConfiguraciones.findViewById(R.id.textView55).setVisibility(View.GONE);
                            }

                            if (usuario.getPermisos().p_pedidos_descuento.equals("0")
                                    && usuario.getPermisos().descuento2.equals("0")
                                    && usuario.getPermisos().descuento3.equals("0")
                                    && usuario.getPermisos().descuento4.equals("0")
                                    && usuario.getPermisos().descuento5.equals("0")) {
                                dialogConfiguraciones.findViewById(R.id.descuento).setVisibility(View.GONE);
                            }

                            // Built after the fields are filled and hidden according to
                            // permissions.
                            discountSummary = HelperApp.buildDiscountKey(usuario, quantityField, dto1Field, dto2Field, dto3Field, dto4Field, dto5Field);

                            // Automatic discounts for the current quantity, run after the fields
                            // already hold the stored values.
                            HelperApp.applyAutoDiscounts(getApplicationContext(), true, quantityField.getText().toString(),
                                    grupo, dtocli, precli, dto1Field, dto2Field, dto3Field, dto4Field, dto5Field, cliente, codigoEmpresa, usuario.getPermisos().p_pedidos_descuento, usuario.getPermisos().descuento2, usuario.getPermisos().descuento3, usuario.getPermisos().descuento4, usuario.getPermisos().descuento5, current.incremento, current.getBulto());

                            // Decimal counters restart at -1 before the watchers below are
                            // attached.
                            lastQuantityIndex = -1;
                            lastDto1Index = -1;
                            lastDto2Index = -1;
                            lastDto3Index = -1;
                            lastDto4Index = -1;
                            lastDto5Index = -1;

                            quantityField.addTextChangedListener(new QuantityWatcher(
                                    Wizard_order_3_det.this, grupo, dtocli, precli, current));

                            quantityField.setOnKeyListener(new KeyListenerDto(Wizard_order_3_det.this, 0));

                            dto1Field.addTextChangedListener(new Dto1TextWatcher(
                                    Wizard_order_3_det.this, isNuevo, tvTipo, Wizard_order_3_det.this, current, dialogConfiguraciones));

                            dto1Field.setOnKeyListener(new WizardDetKeyListener(Wizard_order_3_det.this, 0));

                            dto2Field.addTextChangedListener(new Dto2TextWatcher(
                                    Wizard_order_3_det.this, isNuevo, tvTipo, Wizard_order_3_det.this, current, dialogConfiguraciones));

                            dto2Field.setOnKeyListener(new KeyListenerDto(Wizard_order_3_det.this, 1));

                            dto3Field.addTextChangedListener(new ProductTextWatcher(
                                    Wizard_order_3_det.this, isNuevo, tvTipo, Wizard_order_3_det.this, current, dialogConfiguraciones));

                            dto3Field.setOnKeyListener(new WizardDetKeyListener(Wizard_order_3_det.this, 1));

                            dto4Field.addTextChangedListener(new QuantityTextWatcher3(
                                    Wizard_order_3_det.this, isNuevo, tvTipo, Wizard_order_3_det.this, current, dialogConfiguraciones));

                            dto4Field.setOnKeyListener(new KeyListenerDto(Wizard_order_3_det.this, 2));

                            dto5Field.addTextChangedListener(new QuantityTextWatcher4(
                                    Wizard_order_3_det.this, isNuevo, tvTipo, Wizard_order_3_det.this, current, dialogConfiguraciones));

                            dto5Field.setOnKeyListener(new DetDeleteKeyListener(Wizard_order_3_det.this));

                            Button btnMenosMinimo = (Button) dialogConfiguraciones.findViewById(R.id.btnMenosMinimo);
                            Button btnMasMinimo = (Button) dialogConfiguraciones.findViewById(R.id.btnMasMinimo);
                            Button btnMenosBulto = (Button) dialogConfiguraciones.findViewById(R.id.btnMenosBulto);
                            Button btnMasBulto = (Button) dialogConfiguraciones.findViewById(R.id.btnMasBulto);

                            btnMenosMinimo.setOnClickListener(
                                    new IncrementButtonListener(Wizard_order_3_det.this, incremento, Wizard_order_3_det.this, grupo, dtocli, precli, current));
                            btnMasMinimo.setOnClickListener(
                                    new QuantityIncrementListener(Wizard_order_3_det.this, incremento, Wizard_order_3_det.this, grupo, dtocli, precli, current, 1));

                            btnMenosBulto.setOnClickListener(
                                    new ProductSubtractClickListener(Wizard_order_3_det.this, bulto, grupo, dtocli, precli, current, 1));
                            btnMasBulto.setOnClickListener(
                                    new IncrementButtonListener(Wizard_order_3_det.this, bulto, grupo, dtocli, precli, current, Wizard_order_3_det.this));

                            AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_3_det.this);
                            builder.setView(dialogConfiguraciones);

                            builder.setPositiveButton("Ok", new NoOpDialogListener22());

                            builder.setNegativeButton("CANCELAR", new DismissRefreshListener(Wizard_order_3_det.this));

                            // Kept in the dialog field so resetSoftInput can reach its window. The
                            // keyboard is forced visible, and the dialog cannot be dismissed by
                            // back or by an outside tap.
                            dialog = builder.create();
                            dialog.setOnShowListener(new DiscountDialogListener(Wizard_order_3_det.this, current, dto1, dto2, dto3, dto4, dto5, Wizard_order_3_det.this, precli2, dbHelper));

                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        break;
                    // Opens the pre-authorized discount screen for this line's key; its result
                    // arrives as request code 5.
                    case "Modificar pre autorizados":
                        openPreAuthDiscount(product, dpa);
                        break;
                    // Discount dialog for this row, with the snapshot taken before editing.
                    case "Modificar descuentos":
                        showDiscountDialog(view, product.grupo_dto, product.getIdentificador(), product.getName(), product.getCodAlfa(), Double.parseDouble(product.getPreciolista()), product.tipoincremento, product.incremento, product.getBulto(), oldDto);
                        break;
                    // Toggles this line and sets selection mode to its new state, so unselecting
                    // it leaves selection mode even when other lines stay selected.
                    case "Seleccionar":
                        product.setSeleccionado(!product.isSeleccionado());
                        adapter.notifyDataSetChanged();
                        setSelectable(product.isSeleccionado());
                        break;
                    // Both remove labels use the plain removal path, with no promotion handling.
                    case "Quitar del pedido":
                    case "Quitar de la devolución":
                        confirmRemoveProduct(selectedProduct, false, false);
                        break;
                    default:
                        break;
                }
                menuDialog.dismiss();
            }
        });

        menuBuilder.create().show();
    }

    /**
     * Summary of items, curves and units. Curve lines add their curve count and units to the curve
     * totals. Other lines add their units and count as one item when they have no variations, or
     * as countUnits() otherwise. Example: one curve line with 2 curves, 24 units and countUnits 2,
     * plus a plain line of 5 units, gives items 3, curves 2 (24) and units 5. Counts are cast to
     * int, so 2.5 shows as 2.
     */
    public final String buildItemsCountText(List<ProductMinModel> list) {
        int totalItems = 0;
        double curvas = 0.0;
        double unidades = 0.0;
        double unidadesCurvas = 0.0;
        for (ProductMinModel product : list) {
            if (product.hasCurvas()) {
                curvas += product.getCantidadCurvas();
                unidadesCurvas += Double.parseDouble(product.getNumber());
                totalItems += product.countUnits();
            } else {
                unidades += Double.parseDouble(product.getNumber());
                if (product.getVariaciones().size() == 0) {
                    totalItems++;
                    continue;
                }
                totalItems += product.countUnits();
            }
        }
        return curvas > 0.0
                ? StringViewUtils.buildWithInt("Items: ", totalItems, " | Curvas: ").append((int) curvas).append(" (")
                .append((int) unidadesCurvas).append(")").append(unidades != 0.0 ? " | Unidades: " + (int) unidades : "")
                .toString()
                : StringViewUtils.buildWithInt("Items: ", totalItems, " | Unidades: ").append((int) unidades).toString();
    }

    /**
     * Applies an edited quantity and five discounts to the line whose identifier is shown in
     * selectedView, then updates that row and the totals. The discount texts are trimmed first.
     * When valor is 1, the quantity text in the row is left untouched. The loop stops after the
     * first matching line.
     */
    public final void applyDiscount(int valor, String cantidadModificada, String dto1, String dto2,
                                    String dto3, String dto4, String dto5) {
        String dto1Texto = HelperApp.trimDecimals(Wizard_order_3_det.this, dto1);
        String dto2Texto = HelperApp.trimDecimals(Wizard_order_3_det.this, dto2);
        String dto3Texto = HelperApp.trimDecimals(Wizard_order_3_det.this, dto3);
        String dto4Texto = HelperApp.trimDecimals(Wizard_order_3_det.this, dto4);
        String dto5Texto = HelperApp.trimDecimals(Wizard_order_3_det.this, dto5);

        TextView quantityView = (TextView) selectedView.findViewById(R.id.card_number);
        TextView tvIdentificador = (TextView) selectedView.findViewById(R.id.identificador);
        String identificador = tvIdentificador.getText().toString();

        for (ProductMinModel product : items) {
            if (product.getName() != null && product.getIdentificador() != null && product.getIdentificador().equals(identificador)) {
                double cantidad = Double.parseDouble(cantidadModificada);
                double montoIva = 0.0;
                try {
                    // The line is flagged as manually discounted, with the row badge shown, when
                    // the quantity is non-zero and any value differs from the automatic discounts
                    // for that quantity. A failure here is only logged and leaves the flag as it
                    // was.
                    double[] auto = AppDatabase.getInstance(this).findDtoAuto(
                            cliente, product.grupo_dto, cantidad, usuario.getPermisos().codigoempresa,
                            product.getDtocli(), product.getPrecli(), product.incremento, product.getBulto());
                    if (cantidad != 0 && (auto[0] != Double.parseDouble(dto1Texto) || auto[1] != Double.parseDouble(dto2Texto) || auto[2] != Double.parseDouble(dto3Texto)
                            || auto[3] != Double.parseDouble(dto4Texto) || auto[4] != Double.parseDouble(dto5Texto))) {
                        product.setModifdto(1);
                        selectedView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                    } else {
                        product.setModifdto(0);
                        selectedView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean tieneregalo = false;
                // Gift detection is a substring test on the trimmed texts, as in the dialog.
                if (dto1Texto.contains("100") || dto2Texto.contains("100") || dto3Texto.contains("100") || dto4Texto.contains("100") || dto5Texto.contains("100")) {
                    tieneregalo = true;
                }

                if (product.isNew()) {
                    TextView tvTipo = (TextView) selectedView.findViewById(R.id.card_tipo);
                    tvTipo.setText("Producto Duplicado");
                    if (tieneregalo) {
                        tvTipo.setText("Producto Duplicado | REGALO");
                    }
                }

                ProductMinModel productReal = HelperApp.findProduct(product.getIdentificador(), itemsFull);
                double realDtos[] = new double[]{productReal.getDto(), productReal.getDto1(),
                        productReal.getDto2(), productReal.getDto3(), productReal.getDto4()};
                // Zero quantity: unless the line is enabled ("S"), its code is deselected and the
                // card turns white; its discounts stay as loaded in itemsFull. Non-zero quantity:
                // the code is selected once and the typed discounts replace the loaded ones. From
                // the first unparsable value on, the loaded values are kept.
                boolean sinCantidad = cantidadModificada.equals("0");
                if (sinCantidad) {
                    if (!product.getEnable().equals("S")) {
                        if (selectedCount != 0 && selectedCodes.contains(product.getIdentificador())) {
                            selectedCount--;
                            selectedCodes.remove(product.getIdentificador());
                        }
                        CardView productCard = (CardView) selectedView.findViewById(R.id.cvProducto);
                        productCard.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                } else {
                    if (!selectedCodes.contains(product.getIdentificador())) {
                        selectedCount++;
                        selectedCodes.add(product.getIdentificador());
                    }
                    try {
                        realDtos[0] = Double.parseDouble(dto1Texto);
                        realDtos[1] = Double.parseDouble(dto2Texto);
                        realDtos[2] = Double.parseDouble(dto3Texto);
                        realDtos[3] = Double.parseDouble(dto4Texto);
                        realDtos[4] = Double.parseDouble(dto5Texto);
                    } catch (Exception e) {
                        StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                }

                product.setNumber(HelperApp.trimDecimals(Wizard_order_3_det.this, cantidadModificada));
                if (valor != 1) {
                    quantityView.setText(HelperApp.trimDecimals(Wizard_order_3_det.this, cantidadModificada));
                }
                double precioLista = Double.parseDouble(product.getPreciolista());

                // Prices are recomputed only for a zero quantity or when a discount changed. neto
                // is the list price minus the rounded final price, and the bonifications cascade
                // on it as in computeNetValue. For non-gift lines, price becomes internal taxes
                // plus the rounded net plus IVA. Gift lines keep the price from applyDiscounts and
                // store IVA 0.
                try {
                    if (sinCantidad || product.getDto() != realDtos[0] || product.getDto1() != realDtos[1] || product.getDto2() != realDtos[2]
                            || product.getDto3() != realDtos[3] || product.getDto4() != realDtos[4]) {
                        String despreaut = product.getDesprea();
                        double dtopromo = product.getDtopromo();
                        double[] dtos = HelperApp.applyDiscounts(Wizard_order_3_det.this, precioLista, realDtos[0], realDtos[1], realDtos[2], realDtos[3], realDtos[4], despreaut, dtopromo);
                        double price = dtos[0];
                        double precioFinal = HelperApp.round(Wizard_order_3_det.this, precioLista - dtos[1]);
                        String[] dtosLabel = new String[]{HelperApp.trimDecimals(Wizard_order_3_det.this, String.valueOf(realDtos[0])),
                                HelperApp.trimDecimals(Wizard_order_3_det.this, String.valueOf(realDtos[1])),
                                HelperApp.trimDecimals(Wizard_order_3_det.this, String.valueOf(realDtos[2])),
                                HelperApp.trimDecimals(Wizard_order_3_det.this, String.valueOf(realDtos[3])),
                                HelperApp.trimDecimals(Wizard_order_3_det.this, String.valueOf(realDtos[4])),
                                HelperApp.trimDecimals(Wizard_order_3_det.this, product.getDesprea())};
                        String discountText = HelperApp.buildDiscountText(
                                Wizard_order_3_det.this,
                                currency.getSymbol(),
                                HelperApp.formatAmount(Wizard_order_3_det.this, precioFinal),
                                dtosLabel);

                        double neto = precioLista - precioFinal;

                        double descuento1 = HelperApp.round(this, discountPct1 / 100 * neto);
                        double descuento2 = HelperApp.round(this, discountPct2 / 100 * (neto - descuento1));
                        double descuento3 = HelperApp.round(this, discountPct3 / 100 * (neto - descuento1 - descuento2));
                        if (product.getApboni().equals("0")) {
                            descuento1 = 0;
                            descuento2 = 0;
                            descuento3 = 0;
                        }

                        if (realDtos[0] != 100 && realDtos[1] != 100 && realDtos[2] != 100 && realDtos[3] != 100 && realDtos[4] != 100) {
                            double netoBonificado = StringViewUtils.subtractAll(neto, descuento1, descuento2, descuento3);
                            double netoRedondeado = HelperApp.round(Wizard_order_3_det.this, netoBonificado);

                            montoIva = HelperApp.round(Wizard_order_3_det.this, netoBonificado * product.getIva() / 100);
                            TextView tvIVA = (TextView) selectedView.findViewById(R.id.iva);
                            tvIVA.setText(currency.getSymbol() + HelperApp.formatAmount(Wizard_order_3_det.this, montoIva));
                            price = product.getImpinternos() + (netoRedondeado + montoIva);
                        }

                        product.setDescuentos(discountText);
                        product.setPriceoriginal(String.valueOf(price));
                        product.setDto(realDtos[0]);
                        product.setDto1(realDtos[1]);
                        product.setDto2(realDtos[2]);
                        product.setDto3(realDtos[3]);
                        product.setDto4(realDtos[4]);
                        product.setIvaImporte(String.valueOf(montoIva));
                        TextView tvPrice = (TextView) selectedView.findViewById(R.id.card_description);
                        tvPrice.setText(currency.getSymbol() + HelperApp.formatAmount(Wizard_order_3_det.this, price));

                        TextView tvDescuentos = (TextView) selectedView.findViewById(R.id.descuentos);
                        tvDescuentos.setText(discountText);
                    }
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                }
                // Writes the line back, which recalculates totals, rebuilds the list and saves.
                addOrUpdateItem(items, product);
                break;
            }
        }
        // Hides the keyboard once the dialog's changes are applied.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * With refreshQuantities true, the three percentages are replaced and modifBonifica is set to
     * 1; false keeps them. The totals and bonification views are refreshed, then refreshList
     * rebuilds the adapter and saves.
     */
    public final void recalcTotals(double discount1, double discount2, double discount3, boolean refreshQuantities) {

        if (refreshQuantities) {
            discountPct1 = discount1;
            discountPct2 = discount2;
            discountPct3 = discount3;
            modifBonifica = 1;
        }

        refreshTotals();
        Hashtable hashTable = HelperApp.calculateTotals(
                Wizard_order_3_det.this, new ArrayList<>(items), bonificaciones, false, false, currency.getSymbol());
        if (hashTable.get("KEY_IVA_TYPE").equals("IVA_2")) {
            StringBuilder builder = new StringBuilder();
            totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                    .toString());
            totalAmount = (Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
        } else {
            StringBuilder builder = new StringBuilder();
            totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) hashTable.get("KEY_TOTAL")).doubleValue())).toString());
            totalAmount = (Double) hashTable.get("KEY_TOTAL");
        }

        // Without an order, the bonification views show zeros.
        if (pedido != null) {
            bonificacionView.setText(buildBonifText());
            StringBuilder builder = new StringBuilder();
            bonificacion2View.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) hashTable.get("KEY_BONI_GEN")).doubleValue())).toString());
        } else {
            bonificacionView.setText("0");
            bonificacion2View.setText(currency.getSymbol() + "0");
        }

        refreshList();

    }

    /**
     * Hides the soft keyboard attached to the window of view.
     */
    public void hideKeyboardView(View view) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * For each pre-authorized key, looks up the discount that applies to the accumulated quantity.
     * Its first value goes into desprea of every line in tempItems with that key, and the line is
     * put back at the same index in tempItems and adapter.items. Iteration runs over a copy of the
     * map. A failure on one line is logged and the loop continues.
     */
    public final void refreshPriceMap(List<ProductMinModel> tempItems) {
        Iterator<Map.Entry<String, Double>> iterator = new HashMap<>(pricesByKey).entrySet().iterator();
        AppDatabase dbHelper = AppDatabase.getInstance(this);
        while (iterator.hasNext()) {
            Map.Entry<String, Double> entry = iterator.next();
            String idDespreaut = entry.getKey();
            double quantity = entry.getValue();
            String[] distData = dbHelper.getDescuentoDespreaut(idDespreaut, condicionEmpresa, quantity);
            for (int j = 0; j < tempItems.size(); j++) {
                try {
                    if (idDespreaut.equals(dbHelper.findDpaPrice(tempItems.get(j), condicionEmpresa, cliente))) {
                        ProductMinModel productActualizado = tempItems.get(j);
                        productActualizado.setDesprea(distData[0]);
                        tempItems.remove(tempItems.get(j));
                        tempItems.add(j, productActualizado);
                        adapter.items.remove(tempItems.get(j));
                        adapter.items.add(j, productActualizado);
                    }
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 3");
                    e.printStackTrace();
                }
            }
            iterator.remove();
        }
    }

    /**
     * Refreshes the count label, then builds a new adapter on the full items list, so an active
     * search result is replaced by all lines. Open search views stay expanded. Ends by saving the
     * draft.
     */
    public final void refreshList() {
        int totalProductos = items.size() + CommonUtils.sizeOfSharedValue();
        if (hasSelection) {
            totalProductos = selectedCodes.size() + CommonUtils.sizeOfSharedValue();
        }
        productCountLabel.setText(UiHelpers.newBuilderWithInt(totalProductos)
                .append(totalProductos == 1 ? " Producto" : " Productos").append(listaTexto).toString());

        adapter = new ProductListAdapter(this, items, cajaProducto, etiquetas, bonificaciones, camposAdicionales, clientNameLower, usuario, cliente, isAcopio, false, pricesVisible, quantitiesVisible, showCartEdit);
        displayedItems = items;
        recycler.removeAllViews();
        recycler.setAdapter(adapter);

        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(false);
        }
        if (searchCodeView != null && !searchCodeView.isIconified()) {
            searchCodeView.setIconified(false);
        }

        saveOrder();
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the draft first, then starts the pre-authorized discount screen for request code 5
     * with the line's key, the company settings and the labels.
     */
    public final void openPreAuthDiscount(ProductMinModel product, String dpa) {

        Intent intent = new Intent(this, DescuentosPreAutActivity.class);

        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        helperApp.saveDraft("pedido", pedido, screenName, orderClientCode,
                usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
        intent.putExtra("dpa_productselected", product.getDpa());
        intent.putExtra("codempresa", codigoEmpresa);
        intent.putExtra("incrementar", unidadesPack);
        intent.putExtra("validarcantidad", validarCantidad);
        intent.putExtra("condicionempresadespreaut", condicionEmpresa);
        intent.putExtra("cajaproducto", cajaProducto);
        intent.putExtra("etiquetas", etiquetas);
        intent.putExtra("idDespreaut", dpa);
        intent.putExtra("productMin", 1);

        startActivityForResult(intent, 5);
    }

    /**
     * buildDiscountView returns the dialog view and a Boolean; the dialog gets a positive button
     * only when that Boolean is true. The show listener receives the dialog.
     */
    public final void showDiscountDialog(View view, String grupoDto, String codigo, String nombre, String codigoAlternativo,
                                         double precioLista, String tipoincremento, String incremento, String bulto,
                                         ArrayList<String> oldDtos) {
        selectedView = view;
        Object[] data = helperApp.buildDiscountView(cliente, grupoDto, codigo, nombre, codigoAlternativo, precioLista, cajaProducto, etiquetas, usuario.getPermisos().codigoempresa, true, incremento, bulto, oldDtos);
        View dialogView = (View) data[0];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView)
                .setTitle(getString(R.string.dialog_descuentos_titulo));
        if ((Boolean) data[1]) {
            builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1), new DoNothingDialogListener());
        }
        builder.setNegativeButton(getString(R.string.dialog_descuentos_btn2), new NoOpClickListener9());

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DescuentoDialogShowListener2(this, dialog));
        dialog.show();

    }

    /**
     * Asks for confirmation before removing a line. With cantidadproducto0 false, the plain
     * message and plain removal are used. With it true, a promotion is removed, and the message
     * differs depending on changeListener.
     */
    public final void confirmRemoveProduct(final ProductMinModel productAux, final boolean cantidadproducto0, final boolean changeListener) {
        String emptyMessage = "¿Desea eliminar este producto " + (fromDevolucion ? "de la devolución" : "del " + (isAcopio ? "Pedido Acopio" : "Pedido") + "?");
        String message = cantidadproducto0 ?
                changeListener ? "¿Desea eliminar esta promoción?"
                : "Al eliminar este producto se eliminarán todos los productos asociados a la promoción. ¿Desea continuar?" : emptyMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Confirmación", false, false));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface di, int id) {

                if (cantidadproducto0) {
                    // Promotion path: the promotion is taken out of the cart, the promotion panel
                    // is rebuilt, and the footer and count are recomputed. With no lines and no
                    // shared promotions left, the screen finishes.
                    HelperApp.applyDiscountsToCart(Wizard_order_3_det.this, productAux.getIdpromo(), productAux.getIdentificador(), productAux.asociado_a, currency.getSymbol(), bonificaciones, changeListener);
                    helperApp.fillPromocionesLayout((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), hasPromocion);
                    if (items.size() == 0 && CommonUtils.sizeOfSharedValue() == 0) {
                        finishWithResult(false);
                    } else {
                        Hashtable hashTable = HelperApp.calculateTotals(
                                Wizard_order_3_det.this, new ArrayList<>(items), bonificaciones, false, false, currency.getSymbol());

                        unitsView.setText(HelperApp.buildItemsSummary(String.valueOf(hashTable.get("KEY_Q")), items));

                        if (pedido != null && pedido.findBoniRec("001") != null) {
                            bonificacionView.setText(HelperApp.trimDecimals(Wizard_order_3_det.this, HelperApp.formatAmount(Wizard_order_3_det.this, pedido.findBoniRec("001").getBrPercentage().doubleValue())) + "%");
                            StringBuilder builder = new StringBuilder();
                            bonificacion2View.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(Wizard_order_3_det.this,
                                    ((Double) hashTable.get("KEY_BONI_GEN")).doubleValue())).toString());
                        } else {
                            bonificacionView.setText("0%");
                            bonificacion2View.setText(currency.getSymbol() + "0");
                        }

                        unitsView.setText(HelperApp.buildItemsSummary(String.valueOf(hashTable.get("KEY_Q")), items));

                        if (hashTable.get("KEY_IVA_TYPE").equals("IVA_2")) {
                            totalAmount = (Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
                            StringBuilder builder = new StringBuilder();
                            totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(Wizard_order_3_det.this,
                                    ((Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                                    .toString());
                        } else {
                            totalAmount = (Double) hashTable.get("KEY_TOTAL");
                            StringBuilder builder = new StringBuilder();
                            totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(Wizard_order_3_det.this,
                                    ((Double) hashTable.get("KEY_TOTAL")).doubleValue())).toString());
                        }
                        int size = items.size() + CommonUtils.sizeOfSharedValue();
                        if (hasSelection) {
                            size = selectedCodes.size() + CommonUtils.sizeOfSharedValue();
                        }
                        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(size).append(size == 1 ? " Producto" : " Productos"), listaTexto, productCountLabel);
                    }
                } else {
                    // Plain path: the line's quantity is subtracted from its key's total and its
                    // pedidoAmounts entry is set to 0. applyDiscountChanges then treats it as
                    // removed when it recomputes discounts for the other lines with the same key.
                    String key = AppDatabase.getInstance(Wizard_order_3_det.this).findDpaPrice(productAux.getDpa(), condicionEmpresa, cliente);

                    if (pricesByKey.get(key) != null) {
                        pricesByKey.put(key, pricesByKey.get(key).doubleValue() - Double.parseDouble(productAux.getNumber()));
                    }

                    pedidoAmounts.put(productAux.getIdentificador(), 0.0);
                    double quantity = Double.parseDouble(productAux.getNumber());
                    diferenciaDespreaut -= quantity;
                    items.remove(productAux);

                    // When the last line is gone, the screen finishes unless shared promotions
                    // remain; in that case the list is emptied and the totals are refreshed.
                    if (items.size() == 0) {

                        if (CommonUtils.sizeOfSharedValue() == 0) {
                            finishWithResult(false);

                        } else {
                            adapter.items = new ArrayList<>();
                            adapter.notifyDataSetChanged();
                            refreshTotals();
                        }
                    } else {
                        applyDiscountChanges(key);
                    }
                }
            }

        });
        builder.setNegativeButton("Cancelar", new Order3DetNoOpDialogListenerAlt());

        Dialog dialog = builder.create();
        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        messageView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Shows or hides the toolbar items while the sort menu is open. For each show/hide pair, only
     * the item matching the current state changes; when MOSTRARDETALLE is not "1", all four stay
     * hidden. The current-account item is hidden for one client configuration value and otherwise
     * follows the permission. Any exception, such as a menu not yet created, is logged and skips
     * the rest.
     */
    public final void setMenuVisibility(boolean visible) {
        try {
            this.menu.findItem(R.id.action_search).setVisible(visible);
            this.menu.findItem(R.id.action_search_code).setVisible(visible);
            this.menu.findItem(R.id.action_sort).setVisible(visible);
            this.menu.findItem(R.id.action_home).setVisible(visible);
            if (this.hasPromocion) {
                this.menu.findItem(R.id.action_promocion).setVisible(visible);
            }
            this.menu.findItem(R.id.item_list).setVisible(visible);

            if (mostrarDetalle.equals("1")) {
                if (pricesVisible) {
                    this.menu.findItem(R.id.action_hide_price).setVisible(visible);
                } else {
                    this.menu.findItem(R.id.action_show_price).setVisible(visible);
                }
                if (quantitiesVisible) {
                    this.menu.findItem(R.id.action_hide_quantity).setVisible(visible);
                } else {
                    this.menu.findItem(R.id.action_show_quantity).setVisible(visible);
                }
            } else {
                this.menu.findItem(R.id.action_show_quantity).setVisible(false);
                this.menu.findItem(R.id.action_hide_quantity).setVisible(false);

                this.menu.findItem(R.id.action_show_price).setVisible(false);
                this.menu.findItem(R.id.action_hide_price).setVisible(false);
            }

            if (AppDatabase.getInstance(this).getClienteConfig(usuario.getPermisos().codigoempresa).equals("razzini")) {
                cuentaCorrienteItem.setVisible(false);
            } else {
                this.cuentaCorrienteItem.setVisible(usuario.getPermisos().isPermisoClienteCtaCte() && visible);
            }

            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }
        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Applies quantities from pedidoAmounts to the lines sharing the pre-authorized key
     * idDespreaut. It then handles the entries the first pass did not touch, and finishes the
     * screen when no line remains.
     */
    public final void applyDiscountChanges(String idDespreaut) {
        ArrayList<String> changed = new ArrayList<>();
        // Products to remove are collected while walking adapter.items and removed after the
        // loop, so indices stay valid during it.
        ArrayList<ProductMinModel> invalid = new ArrayList<>();

        AppDatabase db = AppDatabase.getInstance(this);
        for (int i = 0; i < adapter.items.size(); i++) {
            String id = adapter.items.get(i).getIdentificador();
            String dpa = db.findDpaPrice(adapter.items.get(i), condicionEmpresa, cliente);
            // Three cases per matched line. A non-zero quantity on a line not yet "N" marks it "N"
            // and replaces it in items at its index, or counts it as newly selected. A zero
            // quantity on an "N" line deselects its codes (every "id-variation" code for lines
            // with variations) and removes it from items, and from the adapter after the loop. Any
            // other case lets the adapter replace the line.
            if (pedidoAmounts.get(id) != null && dpa.equals(idDespreaut)) {
                changed.add(id);
                double quantity = pedidoAmounts.get(id).doubleValue();
                String[] distData = db.getDescuentoDespreaut(idDespreaut, condicionEmpresa, quantity);
                adapter.items.get(i).setNumber(HelperApp.trimDecimals(Wizard_order_3_det.this, String.valueOf(quantity)));
                adapter.items.get(i).setDesprea(distData[0]);

                if (quantity != 0 && !adapter.items.get(i).getEnable().equals("N")) {

                    boolean updateItems = false;

                    //Buscamos los items para modificarlos o agregarlos a la lista de posiciones
                    for (int j = 0; j < items.size(); j++) {

                        String refID = adapter.items.get(i).getIdentificador();
                        if (refID.equals(items.get(j).getIdentificador())) {
                            adapter.items.get(i).setEnable("N");
                            items.remove(items.get(j));
                            items.add(j, adapter.items.get(i));
                            updateItems = true;
                            break;
                        }
                    }

                    if (!updateItems) {
                        selectedCount++;
                        selectedCodes.add(id);
                    }
                } else if (quantity == 0 &&
                        adapter.items.get(i).getEnable().equals("N")) {

                    selectedCount--;

                    if (adapter.items.get(i).hasVariaciones()) {
                        ArrayList<String> idsyVar = new ArrayList<>();
                        for (String varia : selectedCodes) {
                            if (varia.contains("-") && varia.split("-")[0].equals(id)) {
                                idsyVar.add(varia);
                            }
                        }
                        if (idsyVar.size() > 0) {
                            selectedCodes.removeAll(idsyVar);
                        }
                    } else {
                        selectedCodes.remove(id);
                    }

                    ProductMinModel productMinAux = adapter.items.get(i);

                    items.remove(productMinAux);
                    invalid.add(productMinAux);

                } else {
                    adapter.replaceProduct(adapter.items.get(i));
                }
                List<ProductMinModel> productList = adapter.items;
                addOrUpdateItem(productList, productList.get(i));
            }
        }

        for (int i = 0; i < invalid.size(); i++) {
            adapter.items.remove(invalid.get(i));
        }

        // Entries not handled above are loaded from the database as fresh lines. A non-zero
        // quantity replaces the same code in items or is appended to the adapter. A zero quantity
        // removes the matching line from items and the adapter. In both cases the loaded line is
        // then passed to addOrUpdateItem on the adapter's list.
        for (Map.Entry<String, Double> entry : pedidoAmounts.entrySet()) {
            if (!changed.contains(entry.getKey())) {
                List productos = (List) ProductModel.parseCursor(db.getProductForClient(cliente, entry.getKey(), false, codigoEmpresa), this, cliente.getListapre(), discountPct1, discountPct2, discountPct3, cliente, codigoEmpresa).get(0);
                try {
                    ProductMinModel pminModel = ProductModel.toProductMin((ProductModel) productos.get(0));
                    if (entry.getValue().doubleValue() != 0) {
                        boolean updateItems = false;

                        //Buscamos los items para modificarlos o agregarlos a la lista de posiciones
                        for (int j = 0; j < items.size(); j++) {

                            String refID = pminModel.getIdentificador();
                            if (refID.equals(items.get(j).getIdentificador())) {

                                double quantity = entry.getValue().doubleValue();
                                String[] distData = db.getDescuentoDespreaut(idDespreaut, condicionEmpresa, quantity);
                                pminModel.setNumber(HelperApp.trimDecimals(Wizard_order_3_det.this, String.valueOf(entry.getValue())));
                                pminModel.setEnable("N");
                                pminModel.setDesprea(distData[0]);

                                items.remove(items.get(j));
                                items.add(j, pminModel);
                                updateItems = true;
                                break;
                            }

                        }

                        if (!updateItems) {
                            selectedCount++;
                            selectedCodes.add(entry.getKey());
                            adapter.items.add(pminModel);
                        }

                    } else {
                        selectedCount--;
                        selectedCodes.remove(entry.getKey());

                        ProductMinModel productMinAux = findProductByCode(entry.getKey());

                        items.remove(productMinAux);
                        adapter.items.remove(productMinAux);
                    }
                    // Each change recalculates totals and rebuilds the list.
                    addOrUpdateItem(adapter.items, pminModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (items.size() == 0) {
            finishWithResult(false);
        }
    }

    @Override
    public final void onActivityResult(int po, int resultCode, Intent data) {
        super.onActivityResult(po, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (po == 5) {
                if (data != null) {
                    // Missing values keep their current ones, and the returned "mapsids" replaces
                    // pedidoAmounts.
                    diferenciaDespreaut = data.getDoubleExtra("diferencia", diferenciaDespreaut);
                    descuentoDespreaut = data.getDoubleExtra("descuento", descuentoDespreaut);
                    pedidoAmounts = (HashMap<String, Double>) data.getSerializableExtra("mapsids");
                    applyDiscountChanges(data.getStringExtra("idDespreaut"));
                }
            } else if (po == 100) {
                // The promotion search state is stored in this screen's intent so later launches
                // and the final result forward it; then the lines are reloaded from the draft.
                getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));

                loadProducts();
                refreshList();

                Hashtable hashTable = HelperApp.calculateTotals(
                        Wizard_order_3_det.this, new ArrayList<>(items), bonificaciones, false, false, currency.getSymbol());

                unitsView.setText(HelperApp.buildItemsSummary(String.valueOf(hashTable.get("KEY_Q")), items));

                if (hashTable.get("KEY_IVA_TYPE").equals("IVA_2")) {
                    StringBuilder builder = new StringBuilder();
                    totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                            ((Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                            .toString());
                } else {
                    StringBuilder builder = new StringBuilder();
                    totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                            ((Double) hashTable.get("KEY_TOTAL")).doubleValue())).toString());
                }

                // When "opcion" equals the list menu id, the user is sent straight back; otherwise
                // the promotion panel is refreshed when promotions apply.
                if (data.getIntExtra("opcion", R.id.item_count) == R.id.item_list) {
                    finishWithResult(false);
                } else if (getIntent().getBooleanExtra("haspromocion", false)) {
                    helperApp.fillPromocionesLayout((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), hasPromocion);
                }
            } else if (po == 6) {
                if (data != null) {
                    getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                    getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                    getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                    getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                    getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                    getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false));

                    loadProducts();
                    refreshList();
                }
                // An empty cart with no shared promotions ends the screen.
                if (CommonUtils.sizeOfSharedValue() == 0 && items.size() == 0) {
                    finishWithResult(false);

                } else {
                    Hashtable hashTable = HelperApp.calculateTotals(
                            Wizard_order_3_det.this, new ArrayList<>(items), bonificaciones, false, false, currency.getSymbol());

                    unitsView.setText(HelperApp.buildItemsSummary(String.valueOf(hashTable.get("KEY_Q")), items));

                    if (hashTable.get("KEY_IVA_TYPE").equals("IVA_2")) {
                        StringBuilder builder = new StringBuilder();
                        totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                                ((Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                                .toString());
                    } else {
                        StringBuilder builder = new StringBuilder();
                        totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                                ((Double) hashTable.get("KEY_TOTAL")).doubleValue())).toString());
                    }

                    // Going back to the list clears "frompromociones", so finishWithResult leaves
                    // out "close".
                    if (data != null && data.getIntExtra("opcion", R.id.item_count) == R.id.item_list) {
                        getIntent().putExtra("frompromociones", false);
                        finishWithResult(false);
                    } else {
                        helperApp.fillPromocionesLayout((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), hasPromocion);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.sort_alphabetic:
                sortAlphabeticFab.setColorNormalResId(R.color.colorPrimary);
                sortNumericFab.setColorNormalResId(R.color.colorAccent);
                sortNumericFab.setImageResource(R.mipmap.sort_numeric);
                sortImporteFab.setColorNormalResId(R.color.colorAccent);
                sortImporteFab.setImageResource(R.mipmap.sort_numeric);
                sortComprobanteFab.setColorNormalResId(R.color.colorAccent);
                sortComprobanteFab.setImageResource(R.mipmap.sort_numeric);
                if (alphabeticSortAsc) {
                    sortAlphabeticFab.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(items, comparatorByNameDesc);
                    if (hasPromocion) {
                        helperApp.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), comparatorByNameDesc, hasPromocion);
                    }
                } else {
                    sortAlphabeticFab.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(items, comparatorByNameAsc);
                    if (hasPromocion) {
                        helperApp.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), comparatorByNameAsc, hasPromocion);
                    }
                }
                refreshList();
                alphabeticSortAsc ^= true;
                break;
            case R.id.sort_comprobante:
                sortComprobanteFab.setColorNormalResId(R.color.colorPrimary);
                sortNumericFab.setColorNormalResId(R.color.colorAccent);
                sortNumericFab.setImageResource(R.mipmap.sort_numeric);
                sortAlphabeticFab.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticFab.setImageResource(R.mipmap.sort_alphabetic);
                sortImporteFab.setColorNormalResId(R.color.colorAccent);
                sortImporteFab.setImageResource(R.mipmap.sort_numeric);
                if (comprobanteSortReversed) {
                    sortComprobanteFab.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(items, comparatorByQtyDesc);
                    if (hasPromocion) {
                        helperApp.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), comparatorByQtyDesc, hasPromocion);
                    }
                } else {
                    sortComprobanteFab.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(items, comparatorByQtyAsc);
                    if (hasPromocion) {
                        helperApp.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), comparatorByQtyAsc, hasPromocion);
                    }
                }
                refreshList();
                comprobanteSortReversed ^= true;
                break;
            case R.id.sort_importe:
                sortImporteFab.setColorNormalResId(R.color.colorPrimary);
                sortNumericFab.setColorNormalResId(R.color.colorAccent);
                sortNumericFab.setImageResource(R.mipmap.sort_numeric);
                sortAlphabeticFab.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticFab.setImageResource(R.mipmap.sort_alphabetic);
                sortComprobanteFab.setColorNormalResId(R.color.colorAccent);
                sortComprobanteFab.setImageResource(R.mipmap.sort_numeric);
                if (importeSortReversed) {
                    sortImporteFab.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(items, comparatorByTotalDesc);
                    if (hasPromocion) {
                        helperApp.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), comparatorByTotalDesc, hasPromocion);
                    }
                } else {
                    sortImporteFab.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(items, comparatorByTotalAsc);
                    if (hasPromocion) {
                        helperApp.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), comparatorByTotalAsc, hasPromocion);
                    }
                }
                refreshList();
                importeSortReversed ^= true;
                break;
            case R.id.sort_numeric:
                sortNumericFab.setColorNormalResId(R.color.colorPrimary);
                sortAlphabeticFab.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticFab.setImageResource(R.mipmap.sort_alphabetic);
                sortImporteFab.setColorNormalResId(R.color.colorAccent);
                sortImporteFab.setImageResource(R.mipmap.sort_numeric);
                sortComprobanteFab.setColorNormalResId(R.color.colorAccent);
                sortComprobanteFab.setImageResource(R.mipmap.sort_numeric);
                if (numericSortReversed) {
                    sortNumericFab.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(items, comparatorByNumericCodeDesc);
                    if (hasPromocion) {
                        helperApp.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), comparatorByNumericCodeDesc, hasPromocion);
                    }
                } else {
                    sortNumericFab.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(items, comparatorByNumericCodeAsc);
                    if (hasPromocion) {
                        helperApp.fillPromocionesLayoutSorted((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), comparatorByNumericCodeAsc, hasPromocion);
                    }
                }
                refreshList();
                numericSortReversed ^= true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickContent(View view) {
        TextView tvIdentificador = (TextView) view.findViewById(R.id.identificador);
        String code = tvIdentificador.getText().toString();
        boolean anySelected = false;

        for (ProductMinModel product : items) {
            if (product.getName() != null && product.getIdentificador() != null && product.getIdentificador().equals(code)) {
                product.setSeleccionado(!product.isSeleccionado());
                break;
            }
        }

        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).isSeleccionado()) {
                anySelected = true;
                break;
            }
        }
        setSelectable(anySelected);

        refreshList();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_3_det);
        screenName = this.getComponentName().getShortClassName().toLowerCase();

        Intent intent = getIntent();
        // Client and user are required; their accessors are called unguarded below.
        cliente = (ClienteModel) intent.getParcelableExtra("cliente");
        usuario = (UsuarioModel) intent.getParcelableExtra("usuario");
        devoluciones = (DevolucionesModel) intent.getParcelableExtra("devoluciones");
        if (devoluciones != null) {
            comprobante = devoluciones.getComprobante2Model();
        }
        mode = intent.getStringExtra("mode");
        isAcopio = intent.getBooleanExtra("isacopio", false);
        helperApp = new HelperApp<>(this);
        orderClientCode = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
        homeCode = intent.getIntExtra("home", 0);
        fromDevolucion = intent.getBooleanExtra("fromdevolucion", false);
        pedidoAmounts = new HashMap<>();
        codigoEmpresa = usuario.getPermisos().getCodigoEmpresa();
        loadProducts();
        modifBonifica = pedido != null ? pedido.getModifbonifica() : 0;
        // The currency is resolved before any amount is formatted.
        currency = HelperApp.getCurrency(this, cliente.getMoneda());
        bonificaciones = new ArrayList<>();
        if (pedido != null) {
            bonificaciones = pedido.getBoniRec();
        }

        tipoEmpresa = AppDatabase.getInstance(this).getClienteConfig(usuario.getPermisos().getCodigoEmpresa());
        productCountLabel = (TextView) findViewById(R.id.estado);
        if (cliente.getIdentificador().equals("")) {
            // A client with no identifier is shown as new with its price list; otherwise its code,
            // name and list are shown.
            listaTexto = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2),
                    new Object[]{"Nuevo", cliente.getListapre()}, new StringBuilder(" "));
        } else {
            listaTexto = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios),
                    new Object[]{cliente.getIdentificador(), cliente.getName(), cliente.getListapre()}, new StringBuilder(" "));
        }

        // Decides whether the pricesByKey bookkeeping runs for this client.
        tracksDespreaut = AppDatabase.getInstance(this).hasDiscountRule(cliente.getIdentificador());

        setupToolbar();
        AppDatabase db = AppDatabase.getInstance(this);

        // With sharing enabled the fragment is empty, so lookups span all companies.
        condicionEmpresa = db.isConfigEnabled("DESPREAUTCOMPARTIR", codigoEmpresa) ? "" :
                " AND empresa=" + codigoEmpresa;

        dtoCondicion = db.isConfigEnabled("DTOAUTOCOMPARTIR", codigoEmpresa) ? "" :
                " AND empresa=" + codigoEmpresa;

        // All variations are loaded once; countVariaciones scans them.
        variaciones = db.getVariaciones();

        selectedCodes = new ArrayList<>();

        // Seeds selectedCodes from lines with curve data. Products with configured variations get
        // one "id-variation" code per numberCurvas entry, or "id-" when an entry has none; other
        // products get their plain id. selectedCount grows once per such line. Example: line "A1"
        // with entries "R" and "V" adds "A1-R" and "A1-V" and counts 1.
        for (ProductMinModel product : items) {
            if (product.hasCurvasData()) {

                try {
                    if (countVariaciones(product.getIdentificador()) > 0) {
                        JSONArray jsonArray = new JSONArray(product.getNumberCurvas());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String jsonVariation = "";
                            if (jsonObject.has("variacion")) {
                                jsonVariation = jsonObject.getString("variacion");
                            }
                            selectedCodes.add(product.getIdentificador() + "-" + jsonVariation);
                        }
                    } else {
                        selectedCodes.add(product.getIdentificador());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                selectedCount++;

            }
        }
        if (selectedCodes.size() > 0) {
            hasSelection = true;
        }

        hasMandatoryField1 = false;
        hasMandatoryField2 = false;
        hasMandatoryField3 = false;
        selectionMode = false;
        mensajeTexto = "";
        searchMode = 3;
        bonifPermText = "";
        bonifPerm1Text = "";
        bonifPerm2Text = "";
        bonifMaxText = "";
        bonifMax1Text = "";
        bonifMax1ExtraText = "";

        TextView mensajeView = (TextView) findViewById(R.id.mensaje);

        if (isAcopio) {
            findViewById(R.id.pipe).setVisibility(View.GONE);
            findViewById(R.id.bonificacion2).setVisibility(View.GONE);
            findViewById(R.id.li_total).setVisibility(View.GONE);
        }
        // Each appconfig row holds JSON with campo, empresa and valor. A row applies when
        // configuration is shared or its empresa matches. A later row that applies overrides an
        // earlier one, and a row that fails to parse is skipped.
        boolean configCompartida = db.isConfigShared(codigoEmpresa);
        Cursor configs = db.getTableRows("appconfig");
        if (configs != null && configs.moveToFirst()) {
            do {
                try {
                    //Configuracion especifica
                    JSONObject jObject = new JSONObject(configs.getString(1));
                    if (jObject.getString("campo").equals("MOSTRAREDITARCARRITO") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        showCartEdit = jObject.getString("valor").equals("1");
                    }
                    if (jObject.getString("campo").equals("UNIDADESPACK") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        unidadesPack = jObject.getString("valor");
                    }
                    if (jObject.getString("campo").equals("VALIDARCANTIDAD") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        validarCantidad = jObject.getString("valor");
                    }
                    if (jObject.getString("campo").equals("CAJAPRODUCTO") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        cajaProducto = jObject.getString("valor");
                    }
                    if (jObject.getString("campo").equals("CAJAPETIQUETA") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        etiquetas = jObject.getString("valor").split("-");
                    }
                    if (jObject.getString("campo").equals("CLIENTE") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        clientNameLower = jObject.getString("valor").toLowerCase();
                    }
                    if (jObject.getString("campo").equals("CAMPOSTOTALIZADORES") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        camposTotalizadores = jObject.getString("valor");
                        // A two-character value sets mode "1"; any other length sets "3".
                        totalizadorMode = camposTotalizadores.length() == 2 ? "1" : "3";
                    }
                    if (isAcopio) {
                        if (jObject.getString("campo").equals("MJEPEDIDOACOPIO") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                            mensajeTexto = jObject.getString("valor");
                            mensajeView.setVisibility(View.VISIBLE);
                            mensajeView.setText(mensajeTexto);
                        }
                    } else {
                        if (jObject.getString("campo").equals("MJEPEDIDO") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                            mensajeTexto = jObject.getString("valor");
                            mensajeView.setVisibility(View.VISIBLE);
                            mensajeView.setText(mensajeTexto);
                        }
                    }
                    if (jObject.getString("campo").equals("BONIFPERM") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        bonifPermText = jObject.getString("valor");
                    }
                    if (jObject.getString("campo").equals("BONIFPERM1") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        bonifPerm1Text = jObject.getString("valor");
                    }
                    if (jObject.getString("campo").equals("BONIFPERM2") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        bonifPerm2Text = jObject.getString("valor");
                    }
                    if (jObject.getString("campo").equals("BONIFMAX") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        bonifMaxText = jObject.getString("valor");
                    }
                    if (jObject.getString("campo").equals("BONIFMAX1") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        bonifMax1Text = jObject.getString("valor");
                    }
                    if (jObject.getString("campo").equals("BONIFMAX1") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        bonifMax1ExtraText = jObject.getString("valor");
                    }
                    if (jObject.getString("campo").equals("CODPRODALFA") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        codigoAlfa = jObject.getString("valor");
                    }

                    if (jObject.getString("campo").equals("MOSTRARDETALLE") && (configCompartida || jObject.getString("empresa").equals(codigoEmpresa))) {
                        mostrarDetalle = jObject.getString("valor");
                        detailConfigured = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (configs.moveToNext());
        }
        if (configs != null) {
            configs.close();
        }

        totalLayout = (LinearLayout) findViewById(R.id.li_total);
        // pricesVisible is still false here, so MOSTRARDETALLE alone decides. "1" hides totals and
        // units. Any other value shows totals, forces both flags true, and shows the units row
        // only when MOSTRARDETALLE was configured.
        if (mostrarDetalle.equals("1") && !pricesVisible) {
            totalLayout.setVisibility(View.GONE);
        } else {
            totalLayout.setVisibility(View.VISIBLE);
        }

        unitsLayout = (LinearLayout) findViewById(R.id.li_unidades);
        if (mostrarDetalle.equals("1") && !pricesVisible) {
            unitsLayout.setVisibility(View.GONE);
        } else {
            if (detailConfigured) {
                unitsLayout.setVisibility(View.VISIBLE);
            }
            pricesVisible = true;
            quantitiesVisible = true;
        }

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        sortNumericFab = (FloatingActionButton) findViewById(R.id.sort_numeric);
        sortAlphabeticFab = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        sortImporteFab = (FloatingActionButton) findViewById(R.id.sort_importe);
        sortComprobanteFab = (FloatingActionButton) findViewById(R.id.sort_comprobante);

        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter).setVisibility(View.GONE);
        findViewById(R.id.filter2).setVisibility(View.GONE);
        findViewById(R.id.filter3).setVisibility(View.GONE);
        findViewById(R.id.filter4).setVisibility(View.GONE);
        findViewById(R.id.filter5).setVisibility(View.GONE);
        findViewById(R.id.filter6).setVisibility(View.GONE);
        findViewById(R.id.filter7).setVisibility(View.GONE);

        // Numeric sort is hidden when cajaProducto is longer than 10 and neither position 9 nor 10
        // is "1"; it is always hidden for acopio.
        if ((cajaProducto.length() > 10)
                && (!cajaProducto.substring(9, 10).equals("1"))
                && (!cajaProducto.substring(10, 11).equals("1"))) {
            sortNumericFab.setVisibility(View.GONE);
        }
        if (isAcopio) {
            sortNumericFab.setVisibility(View.GONE);
        }
        sortImporteFab.setVisibility(View.VISIBLE);
        sortComprobanteFab.setVisibility(View.VISIBLE);

        sortNumericFab.setOnClickListener(this);
        sortAlphabeticFab.setOnClickListener(this);
        sortImporteFab.setOnClickListener(this);
        sortComprobanteFab.setOnClickListener(this);

        sortNumericFab.setImageResource(R.mipmap.sort_numeric);
        sortAlphabeticFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortImporteFab.setImageResource(R.mipmap.sort_numeric);
        sortComprobanteFab.setImageResource(R.mipmap.sort_numeric);

        sortAlphabeticFab.setColorNormalResId(R.color.colorPrimary);
        String labelPrecio;
        try {
            // Numeric-sort label: etiquetas[9] when position 9 of cajaProducto is "1", otherwise
            // etiquetas[10]. A short or missing value falls back to "código".
            labelPrecio = cajaProducto.substring(9, 10).equals("1") ? etiquetas[9] : etiquetas[10];

        } catch (Exception e) {
            labelPrecio = "código";
        }
        sortNumericFab.setLabelText("Ordenar por " + labelPrecio);
        sortAlphabeticFab.setLabelText("Ordenar por detalle");
        sortImporteFab.setLabelText("Ordenar por precio");
        sortComprobanteFab.setLabelText("Ordenar por cantidad");

        // When the sort menu closes, the toolbar items return and the menu hides until the sort
        // item opens it again.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean opened) {
                if (!opened) {
                    setMenuVisibility(true);
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        totalView = (TextView) findViewById(R.id.tvTotal);

        unitsView = (TextView) findViewById(R.id.tvUnidades);

        bonificacionView = (TextView) findViewById(R.id.bonificacion);
        bonificacion2View = (TextView) findViewById(R.id.bonificacion2);

        ImageView lvEditar = (ImageView) findViewById(R.id.ic_editar);

        ImageView btnInfoIcon = (ImageView) findViewById(R.id.ic_info);
        ImageView btnInfoIcon2 = (ImageView) findViewById(R.id.ic_info2);
        ImageView btnInfoIcon3 = (ImageView) findViewById(R.id.ic_info3);

        btnInfoIcon.setOnClickListener(new BonificacionClickListener(this, 0));
        btnInfoIcon2.setOnClickListener(new TotalsDialogListener(this, 0));
        btnInfoIcon3.setOnClickListener(new BonificacionClickListener(this, 1));
        // The quantity totalizer icon is active only for a CAMPOSTOTALIZADORES value of 2 or 3
        // characters.
        if (camposTotalizadores != null && (camposTotalizadores.length() == 2 || camposTotalizadores.length() == 3)) {
            findViewById(R.id.ic_cantidad).setOnClickListener(new TotalsDialogListener(this, 1));
        } else {
            findViewById(R.id.ic_cantidad).setVisibility(View.GONE);
        }
        // The bonification row is hidden when all three bonification permissions are "0", and also
        // for returns.
        if (usuario.getPermisos().getBonificacion1().equals("0")
                && usuario.getPermisos().getBonificacion2().equals("0")
                && usuario.getPermisos().getBonificacion3().equals("0")) {
            findViewById(R.id.lboni1).setVisibility(View.GONE);
        }
        if (fromDevolucion) {
            findViewById(R.id.lboni1).setVisibility(View.GONE);
            findViewById(R.id.li_total).setVisibility(View.GONE);

        }

        // Percentages come from the order's records, or from the client when there is no order. A
        // missing record or an unparsable value throws and is ignored, leaving the values set
        // before it. Example: with "001" present and "101" missing, only the first is set.
        try {
            if (pedido != null) {
                if (pedido.getBoniRec() != null) {
                    discountPct1 = pedido.findBoniRec("001").getBrPercentage();
                    discountPct2 = pedido.findBoniRec("101").getBrPercentage();
                    discountPct3 = pedido.findBoniRec("201").getBrPercentage();
                } else {
                    discountPct1 = 0;
                    discountPct2 = 0;
                    discountPct3 = 0;
                }
            } else {
                discountPct1 = Double.parseDouble(cliente.getBonifica());
                discountPct2 = Double.parseDouble(cliente.getBon1());
                discountPct3 = Double.parseDouble(cliente.getBon2());
            }
        } catch (Exception e) {
        }

        totalPrice = 0;
        totalIva = 0;
        totalBase = 0;
        totalBonus = 0;
        double recargos = 0.0;

        String tipoempresa = AppDatabase.getInstance(this).getClienteConfig(codigoEmpresa);
        if (!tipoempresa.contains("empresamuestra")) {
            tipoempresa.contains("rwsdemo");
        }

        // Same table read later for the quantity dialog; here it feeds the adapter and
        // validateAndContinue.
        camposAdicionales = new HashMap<>();
        Cursor adic = db.getTableRows("adicproduc");

        if (adic != null && adic.moveToFirst()) {
            do {
                try {
                    List<String> setup = new ArrayList<>();
                    setup.add(adic.getString(1));
                    setup.add(adic.getString(2));
                    setup.add(adic.getString(3));
                    setup.add(adic.getString(4));
                    setup.add(adic.getString(5));
                    setup.add(adic.getString(6));
                    camposAdicionales.put(adic.getString(0), setup);
                } catch (Exception e) {
                }
            } while (adic.moveToNext());
        }
        if (adic != null) {
            adic.close();
        }
        pricesByKey = new HashMap<>();
        // An order with no stored bonifica takes the client's boni2 as the first percentage,
        // unless boni2 is "-1", and stores it.
        if (pedido != null && pedido.getBonifica() == null && !cliente.getBoni2().equals("-1")) {
            discountPct1 = Double.parseDouble(cliente.getBoni2());
            pedido.setBonifica(String.valueOf(discountPct1));
        }
        int index = 0;
        // Per-line pass that computes the IVA, base, bonification and surcharge totals, each
        // line's IVA amount and discount text, and pricesByKey. Lines with any of the five
        // discounts at 100% are skipped for amounts. Once a line has iva2 other than -1,
        // hasDespreaut stays true, and that line and the later ones use iva2 instead of iva.
        for (ProductMinModel product : items) {
            if (product.getIva2() != -1.0) {
                hasDespreaut = true;
            }
            product.setEmpresa(usuario.getPermisos().getCodigoEmpresa());
            if (product.getDto() != 100 && product.getDto1() != 100 && product.getDto2() != 100 && product.getDto3() != 100 && product.getDto4() != 100) {
                double precioOriginal = Double.parseDouble(product.getPreciolista());
                double cantidadp = Double.parseDouble(product.getNumber());
                double totalDescuento = HelperApp.applyDiscounts(Wizard_order_3_det.this, precioOriginal, product.getDto(), product.getDto1(),
                        product.getDto2(), product.getDto3(), product.getDto4(), product.getDesprea(), product.getDtopromo())[0];
                double precioFinal = precioOriginal - totalDescuento;
                double descuento1 = HelperApp.round(this, discountPct1 / 100 * precioFinal);
                double descuento2 = HelperApp.round(this, discountPct2 / 100 * (precioFinal - descuento1));
                double descuento3 = HelperApp.round(this, discountPct3 / 100 * (precioFinal - descuento1 - descuento2));
                if (product.getApboni().equals("0")) {
                    descuento1 = 0;
                    descuento2 = 0;
                    descuento3 = 0;
                }
                totalPrice = product.getImpinternos() * cantidadp + totalPrice;

                double importeProducto = StringViewUtils.subtractAll(precioFinal, descuento1, descuento2, descuento3);
                double porcentajesIva;
                if (hasDespreaut) {
                    porcentajesIva = product.getIva2();
                } else {
                    porcentajesIva = product.getIva();
                }
                double importeiva = HelperApp.round(this, porcentajesIva * importeProducto / 100);

                totalIva = HelperApp.round(this, importeiva * cantidadp) + totalIva;
                totalBase = HelperApp.round(this, precioFinal * cantidadp) + totalBase;
                totalBonus = HelperApp.round(this, (descuento1 + descuento2 + descuento3) * cantidadp) + totalBonus;
                recargos = HelperApp.calculateConceptAmount(this, product, bonificaciones, "002") + recargos;

                product.setIvaImporte(String.valueOf(importeiva));

                // Discount text: the currency symbol, then the five percentages joined with "%+",
                // plus the pre-authorized percentage when it is not "0".
                String discountText = currency.getSymbol() + " | "
                        + HelperApp.trimDecimals(this, String.valueOf(product.getDto())) + "%+"
                        + HelperApp.trimDecimals(this, String.valueOf(product.getDto1())) + "%+"
                        + HelperApp.trimDecimals(this, String.valueOf(product.getDto2())) + "%+"
                        + HelperApp.trimDecimals(this, String.valueOf(product.getDto3())) + "%+"
                        + HelperApp.trimDecimals(this, String.valueOf(product.getDto4())) + "%";
                if (!product.getDesprea().equals("0") && !product.getDesprea().equals("0")) {
                    discountText = StringViewUtils.newBuilderPair(discountText, "+")
                            .append(HelperApp.trimDecimals(Wizard_order_3_det.this, product.getDesprea())).append("%").toString();
                }

                product.setDescuentos(discountText);

                items.set(index, product);
            }
            // Each line's quantity is added under its key, gift lines included.
            if (tracksDespreaut) {
                try {
                    String key = db.findDpaPrice(product, condicionEmpresa, cliente);
                    double desp = (pricesByKey.get(key) != null ? pricesByKey.get(key).doubleValue() : 0.0)
                            + Double.parseDouble(product.getNumber());
                    pricesByKey.put(key, desp);
                } catch (Exception e) {
                    Log.e("wizard3_pro", "updateitems error 1");
                    e.printStackTrace();
                }
            }
            index++;
        }

        // Footer total from the pass above; IVA is left out once any line uses iva2. totalAmount
        // is replaced below by the calculateTotals result.
        double costofinaldelpedido = HelperApp.round(this, totalBase - totalBonus - recargos);
        if (hasDespreaut) {
            totalAmount = costofinaldelpedido + totalPrice;
        } else {
            totalAmount = costofinaldelpedido + totalPrice + totalIva;
        }
        totalAmount = HelperApp.round(this, totalAmount);

        Hashtable hashTable = HelperApp.calculateTotals(
                Wizard_order_3_det.this, new ArrayList<>(items), bonificaciones, false, false, currency.getSymbol());

        if (pedido != null) {
            bonificacionView.setText(buildBonifText());
            StringBuilder builder = new StringBuilder();
            bonificacion2View.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) hashTable.get("KEY_BONI_GEN")).doubleValue())).toString());
        } else {
            bonificacionView.setText("0");
            bonificacion2View.setText(currency.getSymbol() + "0");
        }

        unitsView.setText(HelperApp.buildItemsSummary(String.valueOf(hashTable.get("KEY_Q")), items));

        // Records whether prices carry IVA.
        ivaIncluded = hashTable.get("KEY_IVA_TYPE").equals("IVA_2");
        if (hashTable.get("KEY_IVA_TYPE").equals("IVA_2")) {
            StringBuilder builder = new StringBuilder();
            totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")).doubleValue()))
                    .toString());
            totalAmount = (Double) hashTable.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
        } else {
            StringBuilder builder = new StringBuilder();
            totalView.setText(builder.append(currency.getSymbol()).append(HelperApp.formatAmount(this,
                    ((Double) hashTable.get("KEY_TOTAL")).doubleValue())).toString());
            totalAmount = (Double) hashTable.get("KEY_TOTAL");
        }

        if (hasSelection) {
            String.valueOf(selectedCodes.size());
        } else {
            String.valueOf(items.size());
        }

        int size = items.size() + CommonUtils.sizeOfSharedValue();
        if (hasSelection) {
            size = selectedCodes.size() + CommonUtils.sizeOfSharedValue();
        }

        productCountLabel.setText(UiHelpers.newBuilderWithInt(size).append(size == 1 ? " Producto" : " Productos").append(listaTexto).toString());

        // Outside selection mode, tapping a row opens the product menu for the first line with the
        // row's identifier.
        recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        recycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recycler,
                new RecyclerTouchListener.ClickListener() {

                    @Override
                    public final void onItemClick(View view, int position) {
                        if (!selectionMode) {
                            TextView tvIdentificador = (TextView) view.findViewById(R.id.identificador);
                            String code = tvIdentificador.getText().toString();
                            for (ProductMinModel product : items) {
                                if (product.getName() != null && product.getIdentificador() != null && product.getIdentificador().equals(code)) {
                                    showProductMenu(view, product, position);
                                    return;
                                }
                            }
                        }
                    }

                    @Override
                    public final void onItemLongClick(View view, int position) {

                    }

                    @Override
                    public final void onItemFling() {

                    }
                }));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recycler.getContext());
        recycler.setLayoutManager(linearLayoutManager);

        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
                if (((RecyclerView) v.getParent()).getChildAdapterPosition(v) == state.getItemCount() - 1) {
                    // último elemento: deja espacio al final de la lista
                    outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
                    outRect.top = 0;
                }
                // The first row gets a top offset of 10 raw pixels, while the last row's bottom
                // space is in dp.
                if (((RecyclerView) v.getParent()).getChildAdapterPosition(v) == 0) {
                    outRect.top = 10;
                    outRect.bottom = 0;
                }
            }
        });

        // First adapter build; it also saves the draft.
        refreshList();
        if (fromDevolucion) {
            lvEditar.setVisibility(View.GONE);
        }
        lvEditar.setOnClickListener(new BonificacionClickListener(this, 2));

        // When "pantalla" is 2, the screen goes straight to validation and, if it passes, to the
        // final step.
        if (intent.getIntExtra("pantalla", 0) == 2) {
            validateAndContinue();
        }

        LoadingButton btnSiguiente = (LoadingButton) findViewById(R.id.btn_next);
        btnSiguiente.setOnClickListener(v -> validateAndContinue());
        hasPromocion = getIntent().getBooleanExtra("haspromocion", false);
        if (hasPromocion) {
            helperApp.fillPromocionesLayout((LinearLayout) findViewById(R.id.expandable_promo), usuario, cajaProducto, etiquetas, cliente, unidadesPack, isAcopio, codigoEmpresa, tracksDespreaut, validarCantidad, pedido != null ? pedido.getBoniRec() : new ArrayList<BonificacionRecargo>(), hasPromocion);
        }

        saveOrder();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        this.getMenuInflater().inflate(R.menu.menu_resumen, menu);
        cuentaCorrienteItem = menu.findItem(R.id.action_cuentacorriente);
        searchItem = menu.findItem(R.id.action_search);
        searchCodeItem = menu.findItem(R.id.action_search_code);
        deleteItem = menu.findItem(R.id.action_delete);
        closeItem = menu.findItem(R.id.action_close);
        checkAllItem = menu.findItem(R.id.action_checkall);
        sortItem = menu.findItem(R.id.action_sort);
        promocionItem = menu.findItem(R.id.action_promocion);
        listItem = menu.findItem(R.id.item_list);

        showQuantityItem = menu.findItem(R.id.action_show_quantity);
        hideQuantityItem = menu.findItem(R.id.action_hide_quantity);

        showPriceItem = menu.findItem(R.id.action_show_price);
        hidePriceItem = menu.findItem(R.id.action_hide_price);

        // The promotion item is made visible only with "haspromocion"; otherwise its visibility
        // comes from the menu resource.
        if (getIntent().getBooleanExtra("haspromocion", false)) {
            promocionItem.setVisible(true);
        }
        if (AppDatabase.getInstance(this).getClienteConfig(usuario.getPermisos().codigoempresa).equals("razzini")) {
            cuentaCorrienteItem.setVisible(false);
        } else {
            AppUtils.setMenuItemVisible(usuario, cuentaCorrienteItem);
        }

        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            ImageView searchMagIcon = (ImageView) searchView.findViewById(R.id.search_button);
            searchMagIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnQueryTextListener(this);
            // Opening the text search selects description mode and hides the promotion, sort and
            // list items; closing restores them. Returning false lets the SearchView collapse as
            // usual.
            searchView.setOnSearchClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    new ArrayList<>(items);
                    searchMode = 3;
                    promocionItem.setVisible(false);
                    sortItem.setVisible(false);
                    listItem.setVisible(false);
                }
            });

            searchView.setOnCloseListener(
                    new SearchView.OnCloseListener() {

                        @Override
                        public final boolean onClose() {
                            sortItem.setVisible(true);
                            listItem.setVisible(true);
                            if (getIntent().getBooleanExtra("haspromocion", false)) {
                                promocionItem.setVisible(true);
                            }
                            return false;
                        }
                    }
            );
        }

        if (mostrarDetalle.equals("1")) {
            showQuantityItem.setVisible(true);
            showPriceItem.setVisible(true);
            hideQuantityItem.setVisible(false);
            hidePriceItem.setVisible(false);
        } else {
            hideQuantityItem.setVisible(false);
            hidePriceItem.setVisible(false);
            showQuantityItem.setVisible(false);
            showPriceItem.setVisible(false);
        }

        searchCodeView = (SearchView) searchCodeItem.getActionView();
        if (searchCodeView != null) {
            // With CODPRODALFA "1" the code search takes text; otherwise it takes numbers.
            if (codigoAlfa.equals("1")) {
                searchCodeView.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            ImageView searchMagIcon = (ImageView) searchCodeView.findViewById(R.id.search_button);
            searchMagIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchCodeView.setOnQueryTextListener(this);
            // The code search uses the main code when position 9 of cajaProducto is "1", otherwise
            // the alternative code.
            searchCodeView.setOnSearchClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    new ArrayList<>(items);
                    searchMode = cajaProducto.length() > 9 && cajaProducto.substring(9, 10).equals("1") ? 1 : 2;
                    promocionItem.setVisible(false);
                    sortItem.setVisible(false);
                    listItem.setVisible(false);
                }
            });

            searchCodeView.setOnCloseListener(
                    new SearchView.OnCloseListener() {

                        @Override
                        public final boolean onClose() {
                            sortItem.setVisible(true);
                            listItem.setVisible(true);
                            if (getIntent().getBooleanExtra("haspromocion", false)) {
                                promocionItem.setVisible(true);
                            }
                            return false;
                        }
                    }
            );
        }

        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        if (getIntent().getBooleanExtra("frompromociones", false)) {
            // When the screen was opened from promotions, a PreviewTourTask is posted to the
            // toolbar's queue.
            toolbar.post(new PreviewTourTask(this, 13));
        }

        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_checkall:
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSeleccionado(true);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_close:
                deselectAll();
                break;
            case R.id.action_cuentacorriente: {
                Intent intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("cliente", cliente);
                intent.putExtra("from", -1);
                startActivity(intent);
                break;
            }
            case R.id.action_delete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, "Confirmación", false, false));
                builder.setMessage("¿Desea eliminar los productos selecionados?");
                builder.setCancelable(false);
                builder.setPositiveButton("Confirmar", new WizardDetRemoveSelectedListener(this));
                builder.setNegativeButton("Cancelar", new DoNothingDialogListener());
                Dialog deleteDialog = builder.create();
                deleteDialog.show();
                TextView messageView = (TextView) deleteDialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageView.setTypeface(Typeface.DEFAULT);
                break;
            }
            case R.id.action_hide_price:
                setPriceVisible(false);
                break;
            case R.id.action_hide_quantity:
                setQuantityVisible(false);
                break;
            case R.id.action_home: {
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openAlternateHome(this, usuario);
                    break;
                }
                UsuarioModel currentUser = this.usuario;
                HelperApp.openHome(this, HelperApp.getScreenType(this, currentUser), "", currentUser);
                break;
            }
            case R.id.action_promocion:
                addProduct("", "", "");
                break;
            case R.id.action_show_price:
                setPriceVisible(true);
                break;
            case R.id.action_show_quantity:
                setQuantityVisible(true);
                break;
            case R.id.action_sort:
                setMenuVisibility(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.item_list:
                finishWithResult(true);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!mode.equals("Editar")) {
            saveOrder();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!mode.equals("Editar")) {
            saveOrder();
        }
    }

    /**
     * Replaces in place the entry with the same id, or, for a new product, an "_"-suffixed entry
     * with the same code before "_". Otherwise the product is appended. pricesByKey is rebuilt from
     * the whole list on every call. Ends by recalculating totals, which rebuilds the list and
     * saves the order.
     */
    public final void addOrUpdateItem(List<ProductMinModel> list, ProductMinModel product) {
        pricesByKey = new HashMap<>();
        AppDatabase db = AppDatabase.getInstance(this);
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            double acumulado = 0.0;
            String code = product.getIdentificador();
            boolean contains = list.get(i).getIdentificador().contains("_");
            // A matching entry has the same id or, for a new product, shares its code before "_"
            // with an entry that contains "_"; a new "120_3" replaces "120_1". The loop does not
            // stop at a match, so every matching entry is replaced.
            if (list.get(i).getIdentificador().equals(code)
                    || product.isNew() && contains && code.split("_")[0].equals(list.get(i).getIdentificador().split("_")[0])) {
                list.remove(list.get(i));
                list.add(i, product);
                found = true;
            }
            // pricesByKey sums quantities per key over the list as it stands after any
            // replacement.
            if (tracksDespreaut) {
                String key = db.findDpaPrice(list.get(i), condicionEmpresa, cliente);
                try {
                    if (pricesByKey.get(key) != null) {
                        acumulado = pricesByKey.get(key).doubleValue();
                    }
                    pricesByKey.put(key, acumulado + Double.parseDouble(list.get(i).getNumber()));
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 1");
                    e.printStackTrace();
                }
            }
        }
        // With no match, the product is appended and its quantity is added to its key.
        if (!found) {
            list.add(product);
            if (tracksDespreaut) {
                String key = db.findDpaPrice(product, condicionEmpresa, cliente);
                try {
                    double total = (pricesByKey.get(key) != null ? pricesByKey.get(key).doubleValue() : 0.0)
                            + Double.parseDouble(product.getNumber());
                    pricesByKey.put(key, total);
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 2");
                    e.printStackTrace();
                }
            }
        }
        if (tracksDespreaut) {
            refreshPriceMap(list);
        }
        recalcTotals(discountPct1, discountPct2, discountPct3, false);
    }

    /**
     * Builds a password-validation dialog. The title's sync icon syncs the password for this user
     * and company, and its info icon opens an explanation. fechas needs at least two entries for
     * the date line. The show listener receives every product argument. Cancel dismisses the
     * dialog and hides the keyboard through resetSoftInput.
     */
    public final void showPasswordDialog(String idProducto, String grupoDto, String nombre, String precio, String cantidad,
                                         String descuento, int posicion, String textoOculto, String[] fechas) {
        View titleView = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);
        final View content = LayoutInflater.from(this).inflate(R.layout.dialog_validpassword, null);
        TextView passwordView = (TextView) content.findViewById(R.id.password);
        TextInputLayout passwordLayout = (TextInputLayout) content.findViewById(R.id.etPasswordLayout);
        titleView.findViewById(R.id.ic_sinc).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                HelperApp.syncPassword(Wizard_order_3_det.this, content, usuario.getIdUsuario(), codigoEmpresa);
            }
        });
        titleView.findViewById(R.id.ic_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppDialogs.showPasswordInfo(Wizard_order_3_det.this);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup container = new FrameLayout(this);
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels.
        params.setMargins(50, 50, 50, 10);
        ((TextView) content.findViewById(R.id.txtinvisible)).setText(textoOculto);
        ((TextView) content.findViewById(R.id.txtfecha))
                .setText(String.format(getString(R.string.txtfechapassword), fechas[0], fechas[1]));
        builder.setView(container).setCustomTitle(titleView);
        content.setLayoutParams(params);
        container.addView(content);
        builder.setView(container).setTitle("Validar Contraseña");
        builder.setPositiveButton("ACEPTAR", new DoNothingDialogListener())
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        resetSoftInput();
                    }
                });
        AlertDialog passwordDialog = builder.create();
        passwordDialog.setOnShowListener(new Order3DetPasswordDialogShowListener(this, passwordDialog, content, passwordView,
                idProducto, grupoDto, nombre, precio, cantidad, descuento, posicion, passwordLayout));
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    /**
     * Removes a variation from the line at position in items, together with its "id-variation"
     * code. If that code is absent, indexOf returns -1 and remove throws. When removeVariacion
     * reports no variations left, the line goes too. An empty cart then finishes the screen or
     * clears the adapter, as in removal.
     */
    public final void removeVariation(int position, String variacion) {
        boolean sinVariaciones = items.get(position).removeVariacion(variacion);
        selectedCount--;
        int indexOf = selectedCodes.indexOf(items.get(position).getIdentificador() + "-" + variacion);
        selectedCodes.remove(indexOf);
        if (sinVariaciones) {
            items.remove(position);
        }
        if (items.size() == 0) {
            if (CommonUtils.sizeOfSharedValue() == 0) {
                finishWithResult(false);
            } else {
                adapter.items = new ArrayList<>();
                adapter.notifyDataSetChanged();
                refreshTotals();
            }
        } else {
            adapter.notifyItemChanged(position);
            recalcTotals(discountPct1, discountPct2, discountPct3, false);
        }
    }

    /**
     * ProductListAdapter declares this hook but never calls it; this screen has no label for it.
     */
    @Override
    public final void updateLabel(int hasDesprea, String label) {
    }

    /**
     * Switches between the normal toolbar (search, sort, list, promotions, account) and the
     * selection toolbar (delete, close, check all).
     */
    @Override
    public final void setSelectable(boolean selectable) {
        selectionMode = selectable;
        cuentaCorrienteItem.setVisible(!selectable);
        searchItem.setVisible(!selectable);
        searchCodeItem.setVisible(!selectable);
        deleteItem.setVisible(selectable);
        closeItem.setVisible(selectable);
        checkAllItem.setVisible(selectable);
        if (hasPromocion) {
            promocionItem.setVisible(!selectable);
        }
        listItem.setVisible(!selectable);
        sortItem.setVisible(!selectable);

        // The current-account item is then set again: hidden for one client configuration value,
        // otherwise shown only with the permission and outside selection mode.
        if (AppDatabase.getInstance(this).getClienteConfig(usuario.getPermisos().codigoempresa).equals("razzini")) {
            cuentaCorrienteItem.setVisible(false);
        } else {
            cuentaCorrienteItem.setVisible(usuario.getPermisos().isPermisoClienteCtaCte() && !selectable);
        }

    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Hides the keyboard for the window of the dialog field. The edit-quantity menu sets that
     * field, so that dialog must have been created first.
     */
    public final void resetSoftInput() {
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
