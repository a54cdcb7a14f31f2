/*
 * Shows the lines of a delivery note with their ordered and already delivered quantities. It lets
 * the quantity and five discounts of one line be edited in a dialog, and keeps the total and the
 * line count on screen. onCreate reads the user, client, document and lines from the intent, takes
 * the general bonus and calls refreshTotals, which builds or refreshes the adapter and then calls
 * recalculateTotals. Both ways out, returnResult (back and the toolbar arrow) and goToFinish, call
 * saveLines first, so the document carries the lines as JSON and the total. The dialog and
 * deleteProduct change the shared products list and then redraw the totals.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import adaptadores.ProductListAdapter;
import helper.HelperApp;
import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.RemisionesModel;
import modelos.UsuarioModel;
import modelos.VariacionModel;

/**
 * Step 3 of the delivery-note (remision) wizard: the lines to deliver, each with its ordered and
 * already delivered quantities (shown by ProductListAdapter), the quantity and discounts of a line
 * edited in a dialog, the total, and "next" to Wizard_order_4_fin_remision. Back returns the lines
 * to Wizard_order_2_pro_remision (request code 1: "productos", "remisiones", "array_count").
 */
public class Wizard_order_3_det_remision extends AppCompatActivity implements ProductListAdapter.ProductActionListener {
    public UsuarioModel user;
    public ClienteModel client;
    public RemisionesModel order;
    public String companyId = "", mode = "", screenMode = "", screenModeName = "", validarCantidad = "0";
    public String unitsPackSetting = "", despreautSqlFilter = "", bonifMax = "";
    /**
     * Starts empty and is replaced by the intent's list when one is sent, so it is never null.
     */
    public ArrayList<ProductMinModel> products = new ArrayList<>();
    public ProductListAdapter adapter;
    public RecyclerView recycler;
    public TextView totalView, stateView;
    public AlertDialog currentDialog;
    public View dialogView;
    public EditText quantityInput, dto1Input, dto2Input, dto3Input, dto4Input, dto5Input;
    public int quantityFieldIndex = -1, dto1FieldIndex = -1, dto2FieldIndex = -1, dto3FieldIndex = -1, dto4FieldIndex = -1, dto5FieldIndex = -1;
    /**
     * bonusPercent is a percentage, so 10 takes 10% off the sum of the lines.
     */
    public double bonusPercent, total, discountDifference;
    /**
     * Set to true by every accepted edit, by a deletion and by recalculateTotals when it is called
     * with changed = true.
     */
    public boolean hasChanges;
    public int home;
    /**
     * Holds the last quantity accepted in the dialog for each line, keyed by the line's
     * identificador. deleteProduct removes the entry, and refreshDiscounts prefers it to the
     * line's formatted number.
     */
    public final HashMap<String, Double> quantityByCode = new HashMap<>();
    public final HashMap<String, Double> discountIdMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_3_det);
        Intent intent = getIntent();
        user = intent.getParcelableExtra("usuario");
        client = intent.getParcelableExtra("cliente");
        order = intent.getParcelableExtra("remisiones");
        // When the extra is missing, the empty list from the field declaration is kept.
        ArrayList<ProductMinModel> lines = intent.getParcelableArrayListExtra("productos min");
        if (lines != null) products = lines;
        // A missing "mode" becomes "" so later string use never meets null.
        mode = intent.getStringExtra("mode") == null ? "" : intent.getStringExtra("mode");
        screenModeName = mode;
        home = intent.getIntExtra("home", 0);
        // The intent must carry "usuario": a null user throws a NullPointerException here.
        companyId = user.getPermisos().codigoempresa;
        // The document's general bonus (concept "001") applies to the total.
        BonificacionRecargo general = order == null ? null : order.findBonificacionRecargo("001");
        // With no document, no "001" entry or no percentage, the bonus is 0 and the total equals
        // the plain sum of the lines.
        bonusPercent = general == null || general.getBrPercentage() == null ? 0 : general.getBrPercentage();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Remito");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // The arrow does the same as the back button, so the lines always return to the product
        // step.
        toolbar.setNavigationOnClickListener(v -> returnResult());
        stateView = findViewById(R.id.estado);
        totalView = findViewById(R.id.tvTotal);
        recycler = findViewById(R.id.reciclador);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_next).setOnClickListener(v -> goToFinish());
        // true forces the first adapter to be built.
        refreshTotals(true);
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    /** Rebuilds the list (when asked) and shows the line count and the total after the bonus. */
    public final void refreshTotals(boolean rebuild) {
        // A new adapter is built over the same products list, either when asked or on the first
        // call; otherwise the existing one is only notified.
        if (rebuild || adapter == null) {
            adapter = new ProductListAdapter(this, products, "11100", new String[0],
                    order == null ? new ArrayList<>() : order.getBoniRec(), new HashMap<>(), "", user, client,
                    false, false, true, true, true);
            recycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // changed = false, so a plain redraw does not mark the document as edited.
        recalculateTotals(bonusPercent, false);
        // For example, 1 gives "1 Producto" and 3 gives "3 Productos".
        stateView.setText(products.size() + (products.size() == 1 ? " Producto" : " Productos"));
    }

    /** total = the sum of quantity × list price of the lines, less the bonus percentage. */
    public final void recalculateTotals(double bonus, boolean changed) {
        // The bonus is stored so that later refreshes reuse it.
        bonusPercent = bonus;
        double sum = 0;
        for (ProductMinModel p : products)
            sum += HelperApp.parseDouble(p.getNumber()) * HelperApp.parseDouble(p.getPreciolista());
        // Example: lines of 2 × 50 and 1 × 100 give a sum of 200; with a bonus of 10 the total is
        // 200 − 20 = 180.
        total = sum - sum * bonus / 100.0;
        if (changed) hasChanges = true;
        totalView.setText(HelperApp.formatAmount(this, total));
    }

    public final void deselectAll() {
        adapter.notifyDataSetChanged();
    }

    /** Returns the lines to the product step, which reads them back as its cart. */
    public final void returnResult() {
        // Each line is converted to a ProductModel, and a parallel list of identificadores is
        // built for "array_count".
        ArrayList<modelos.ProductModel> lines = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        for (ProductMinModel p : products) {
            lines.add(ProductMinModel.toProductModel(p));
            codes.add(p.getIdentificador());
        }
        // The lines are saved before the result is built, so the returned document already holds
        // the current JSON and total.
        saveLines();
        Intent data = new Intent();
        data.putParcelableArrayListExtra("productos", lines);
        data.putExtra("remisiones", order);
        data.putStringArrayListExtra("array_count", codes);
        // RESULT_OK is sent even when no lines remain, which is how deleteProduct leaves after
        // removing the last line.
        setResult(RESULT_OK, data);
        finish();
    }

    /** The lines go into the document's voucher json, which the following steps read. */
    public final void saveLines() {
        // Without a document or its voucher, neither the lines nor the total are stored.
        if (order != null && order.getComprobante2Model() != null) {
            order.getComprobante2Model().json = new com.google.gson.Gson().toJson(products);
            // Locale.ENGLISH keeps a dot as the decimal separator on any device locale, so 180
            // becomes "180.00".
            order.totalCost = String.format(Locale.ENGLISH, "%.2f", total);
        }
    }

    public final void goToFinish() {
        // With no lines, a toast is shown, nothing is saved and the step does not move on.
        if (products.isEmpty()) {
            Toast.makeText(this, getString(R.string.debe_seleccionar_producto), Toast.LENGTH_SHORT).show();
            return;
        }
        saveLines();
        Intent intent = new Intent(this, Wizard_order_4_fin_remision.class);
        // The lines travel both as this list and inside the document's voucher JSON written by
        // saveLines.
        intent.putParcelableArrayListExtra("productsMin", products);
        intent.putExtra("usuario", user);
        intent.putExtra("cliente", client);
        intent.putExtra("remisiones", order);
        // The total and the line count go as strings, while the bonus goes as a double.
        intent.putExtra("total", String.valueOf(total));
        intent.putExtra("items", String.valueOf(products.size()));
        intent.putExtra("bonifica", bonusPercent);
        intent.putExtra("mode", mode);
        intent.putExtra("isacopio", false);
        intent.putExtra("home", home);
        // The step is not finished, so back from the final step returns here.
        startActivity(intent);
    }

    /** Removes a line and its recorded quantity; with no lines left the step goes back. */
    public final void deleteProduct(ProductMinModel product) {
        // The line is removed by object equality, but its recorded quantity is removed by
        // identificador.
        products.remove(product);
        quantityByCode.remove(product.getIdentificador());
        hasChanges = true;
        // Removing the last line leaves the step through returnResult; otherwise the adapter is
        // rebuilt.
        if (products.isEmpty()) returnResult();
        else refreshTotals(true);
    }

    /** A discount request answered: its line is shown again with what was granted. */
    public final void applyDiscountsFromResult(String code) {
        // The code is not used; the existing adapter is only notified and the total is recomputed.
        refreshTotals(false);
    }

    public final void resetSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the token of the focused view, and only when some view
        // has focus.
        if (imm != null && getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /** The discounts of a line, read only. */
    public final void showDiscountDetail(View view, String group, String code, String name, String altCode, double price,
                                         String incrementType, String increment, String bulto, ArrayList<String> discounts) {
        HelperApp helperApp = new HelperApp(this);
        // Element 0 of the helper's array is the view shown in the dialog.
        View content = (View) helperApp.buildDiscountView(client, group, code, name, altCode, price, "11100", new String[0],
                companyId, false, increment, bulto, discounts)[0];
        new AlertDialog.Builder(this).setView(content).setTitle(getString(R.string.dialog_descuentos_titulo))
                .setPositiveButton("OK", new RemisionNoOpDialogListener()).show();
    }

    /** The pre-authorised discount of a line, read only. */
    public final void showDpaDetail(ProductMinModel product, String dpa) {
        Intent intent = new Intent(this, DescuentosPreAutActivity.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        intent.putExtra("codempresa", companyId);
        // "onlyshow" opens the pre-authorised discount screen for viewing; it is started without
        // asking for a result.
        intent.putExtra("onlyshow", true);
        intent.putExtra("idDespreaut", dpa);
        startActivity(intent);
    }

    /**
     * Quantity and discounts of one line. The quantity may not exceed what is still to deliver
     * (ordered less already delivered).
     */
    @Override
    public void showProductMenu(View itemView, final ProductMinModel product, int position) {
        // A new view is inflated on each call, and the input fields are reassigned, so they always
        // refer to the open dialog.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarcantidad, null);
        ((TextView) dialogView.findViewById(R.id.descripcion)).setText(product.getName());
        ((TextView) dialogView.findViewById(R.id.tvCodigo)).setText("Código: " + product.getIdentificador().split("_")[0]);
        TextView message = dialogView.findViewById(R.id.tipo);
        quantityInput = dialogView.findViewById(R.id.cantidad);
        dto1Input = dialogView.findViewById(R.id.dto);
        dto2Input = dialogView.findViewById(R.id.dto2);
        dto3Input = dialogView.findViewById(R.id.dto3);
        dto4Input = dialogView.findViewById(R.id.dto4);
        dto5Input = dialogView.findViewById(R.id.dto5);
        quantityInput.setText(product.getNumber());
        // Dto through Dto4 fill the first to fifth discount boxes, one index off from the box
        // names.
        dto1Input.setText(String.valueOf(product.getDto()));
        dto2Input.setText(String.valueOf(product.getDto1()));
        dto3Input.setText(String.valueOf(product.getDto2()));
        dto4Input.setText(String.valueOf(product.getDto3()));
        dto5Input.setText(String.valueOf(product.getDto4()));
        // Each watcher gets this activity, the message view, the line being edited and the dialog
        // view.
        dto1Input.addTextChangedListener(new RemisionQuantityTextWatcher(this, false, message, product, dialogView));
        dto2Input.addTextChangedListener(new RemisionQuantityTextWatcher2(this, false, message, product, dialogView));
        dto4Input.addTextChangedListener(new RemisionQuantityWatcher(this, false, message, product, dialogView));
        dto5Input.addTextChangedListener(new DuplicateProductTextWatcher(this, false, message, product, dialogView));
        dto2Input.setOnKeyListener(new RemisionBackspaceKeyListener(this));
        dto3Input.setOnKeyListener(new RemisionKeyListener(this));
        dto4Input.setOnKeyListener(new RemisionDeleteKeyListener(this));
        dialogView.findViewById(R.id.textView22).setOnFocusChangeListener(new RemisionFocusListener(this));
        dialogView.findViewById(R.id.textView33).setOnFocusChangeListener(new RemisionFocusListener2(this));
        dialogView.findViewById(R.id.textView44).setOnFocusChangeListener(new RemisionFocusListener3(this));
        dialogView.findViewById(R.id.textView55).setOnFocusChangeListener(new RemisionFocusListener4(this));
        // The positive button gets a null listener here and its real click handler in onShow. A
        // click then no longer dismisses the dialog on its own, so it stays open when a check
        // fails.
        currentDialog = new AlertDialog.Builder(this).setView(dialogView)
                .setPositiveButton(getString(R.string.dialog_descuentos_btn1), null)
                .setNegativeButton(getString(R.string.dialog_descuentos_btn2), new RemisionCancelListener2(this))
                .create();
        currentDialog.setOnShowListener(d -> currentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            screenMode = quantityInput.getText().toString();
            double quantity = HelperApp.parseDouble(screenMode);
            // Still to deliver = ordered − already delivered; for example, 10 ordered and 4
            // delivered leaves 6.
            double pending = HelperApp.parseDouble(product.getNumberorigin()) - product.getCantRemi();
            // Zero or a negative quantity is rejected and the dialog stays open.
            if (quantity <= 0) {
                Toast.makeText(this, "Ingrese una cantidad mayor a cero.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The limit applies only when the line has an ordered quantity: with 6 pending, 7 is
            // refused and 6 is accepted.
            if (product.getNumberorigin() != null && !product.getNumberorigin().isEmpty() && quantity > pending) {
                HelperApp.showMaxQuantityMessage(this, HelperApp.formatQuantity(this, String.valueOf(pending)), "remitir");
                return;
            }
            // The quantity is stored formatted, and each discount is parsed from its own box.
            product.setNumber(HelperApp.formatQuantity(this, screenMode));
            product.setDto(HelperApp.parseDouble(dto1Input, true));
            product.setDto1(HelperApp.parseDouble(dto2Input, true));
            product.setDto2(HelperApp.parseDouble(dto3Input, true));
            product.setDto3(HelperApp.parseDouble(dto4Input, true));
            product.setDto4(HelperApp.parseDouble(dto5Input, true));
            // The raw number is kept for refreshDiscounts, which sums quantities per discount key.
            quantityByCode.put(product.getIdentificador(), quantity);
            hasChanges = true;
            resetSoftInput();
            currentDialog.dismiss();
            // false keeps the adapter and only notifies it before the total is recomputed.
            refreshTotals(false);
        }));
        currentDialog.show();
    }

    @Override
    public void onClickContent(View itemView) {
    }

    @Override
    public void updateLabel(int hasDesprea, String label) {
    }

    @Override
    public void setSelectable(boolean selectable) {
    }

    @Override
    public void addProduct(String ean13, String group, String promoId) {
    }

    @Override
    public void changeVariation(int position, VariacionModel variacion) {
    }

    @Override
    public void setActiveSection(int section) {
    }

    @Override
    public void setFieldValue(int position, int field, String value) {
    }

    @Override
    public void removeVariation(int position, String variacion) {
    }

    /** After lines are removed (RemoveSelectedProductsListener2): each pre-authorised discount key
     *  of the remaining lines gives those lines the discount for the quantity left. */
    public final void refreshDiscounts(List<ProductMinModel> lines) {
        helper.AppDatabase db = helper.AppDatabase.getInstance(this);
        HashMap<String, Double> quantityByKey = new HashMap<>();
        for (ProductMinModel line : lines) {
            // The database gives each line a pre-authorised discount key; "0" means the line has
            // none and it is skipped.
            String key = db.findDpaPrice(line, despreautSqlFilter, client);
            if ("0".equals(key)) continue;
            Double recorded = quantityByCode.get(line.getIdentificador());
            Double previous = quantityByKey.get(key);
            // The quantity accepted in the dialog is preferred; otherwise the line's stored number
            // is parsed.
            double quantity = recorded != null ? recorded : HelperApp.parseDouble(line.getNumber());
            // Quantities are summed per key, so lines of 3 and 2 that share a key give 5.
            quantityByKey.put(key, previous == null ? quantity : previous + quantity);
        }
        for (java.util.Map.Entry<String, Double> entry : quantityByKey.entrySet()) {
            // The discount is looked up once per key for the summed quantity. Its first element is
            // then set on every line whose key, looked up again, matches.
            String[] discount = db.getDescuentoDespreaut(entry.getKey(), despreautSqlFilter, entry.getValue());
            for (ProductMinModel line : lines)
                if (entry.getKey().equals(db.findDpaPrice(line, despreautSqlFilter, client))) line.setDesprea(discount[0]);
        }
    }
}
