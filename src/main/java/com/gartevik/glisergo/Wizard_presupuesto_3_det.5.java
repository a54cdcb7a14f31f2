/*
 * Runs one step of a product wizard, keeping a list of product lines and the totals, discounts and
 * promotions panel built from it. mergeProductIntoList puts an edited product into the list and,
 * when allowBonus is set, sums each line's number per price key in amountsByKey. It then calls
 * applyDiscountUpdates and refreshTotals. showPasswordDialog builds a modal password dialog whose
 * confirm step is handed to PasswordConfirmShowListener. onActivityResult takes results for
 * request codes 5, 6 and 100 and updates the discount fields, the product list, totalView and the
 * promotions view.
 */
package com.gartevik.glisergo;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import com.google.android.material.textfield.TextInputLayout;

import adaptadores.ProductListAdapter;
import config.CommonUtils;
import dialogs.AppDialogs;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.Currency;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

public class Wizard_presupuesto_3_det extends AppCompatActivity implements SearchView.OnQueryTextListener, ProductListAdapter.OnProductActionListener, View.OnClickListener {

    // Orders products by their numeric value
    public static final Comparator<ProductMinModel> priceComparator = (first, second) ->
            Double.compare(Double.parseDouble(first.getNumber()), Double.parseDouble(second.getNumber()));
    public double difference;
    public double discount;
    public UsuarioModel user;
    public ClienteModel client;
    /**
     * allowBonus starts false as a field default, so no per-key sums or discount updates run until
     * it is set to true.
     */
    public boolean allowBonus, hasPromotion = false;
    public String discountType = "0";
    public String[] discountLabels;
    public Currency currency;
    public ArrayList<ProductMinModel> products;
    public ArrayList<ProductMinModel> allProducts;
    public TextView totalView;
    public String[] dateRange;
    /**
     * Rebuilt from empty on each mergeProductIntoList call, so it only holds sums for the current
     * list.
     */
    public HashMap<String,Double> amountsByKey;
    public PresupuestoModel budget;
    /**
     * These three values are passed unchanged to refreshTotals after every merge.
     */
    public double bonusAmount001, bonusAmount101, bonusAmount201;
    public double grossTotal;
    public HashMap<String,Double> quantitiesByCode;
    /**
     * priceType starts as "1" and is passed, along with bonusCode, to fillPromotionsView.
     */
    public String bonusCode, priceType = "1";
    public String conditionEmpresa;
    public ArrayList<BonificacionRecargo> bonusSurcharges;
    public HelperApp appHelper;
    /**
     * Passed as the column argument of fillPromotionsView in both result paths that rebuild the
     * promotions view.
     */
    public String columnMask = "11100";


    /**
     * Replaces any entry that matches productItem, or appends it when none matches, then
     * recomputes the per-key sums, discounts and totals. An entry matches when its identifier
     * equals the item's. A new item also matches an existing identifier that contains "_" and
     * passes SqlAppender.matchesSegment on segment 0. The loop does not stop at the first match,
     * so every matching position gets the same item.
     */
    public final void mergeProductIntoList(List<ProductMinModel> productList , ProductMinModel productItem){
        amountsByKey = new HashMap<>();
        boolean contiene = false;

        // The database is used only for findDpaPrice lookups that key the sums.
        AppDatabase db = AppDatabase.getInstance(this);

        for (int i = 0; i < productList.size(); i++) {


            String codeItem = productItem.getIdentificador();
            // The separator test is run on the existing entry's identifier, not on the new item's.
            boolean containsSeparator = productList.get(i).getIdentificador().contains("_");
            if (productList.get(i).getIdentificador().equals(codeItem)
                    || (productItem.isNew() && containsSeparator && SqlAppender.matchesSegment(codeItem, "_", 0, productList.get(i).getIdentificador()))) {
                productList.remove(productList.get(i));
                // Inserting at i after the removal keeps the replaced line in its original
                // position.
                productList.add(i,productItem);
                contiene = true;

            }

            // The sum runs after any replacement at i, so a replaced line counts with the new
            // item's number.
            if(allowBonus){

                String priceKey = db.findDpaPrice(productList.get(i), conditionEmpresa, client);

                try {

                    double totalAmount = 0.00;
                    // A key not yet seen starts at 0.00. For example, two lines with the same key
                    // and numbers "2" and "3" leave 5.0 under that key.
                    if(amountsByKey.get(priceKey) != null) totalAmount = amountsByKey.get(priceKey);
                    totalAmount += Double.parseDouble(productList.get(i).getNumber());
                    amountsByKey.put(priceKey, totalAmount);
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 1");
                    e.printStackTrace();
                }
            }

        }

        // The item is appended at the end only when no existing entry matched.
        if(contiene == false){
            productList.add(productItem);

            // An appended item needs its own sum here, because the loop above ran before it was in
            // the list.
            if(allowBonus){

                String priceKey = db.findDpaPrice(productItem, conditionEmpresa, client);

                try {

                    double totalAmount = 0.00;
                    if(amountsByKey.get(priceKey) != null) totalAmount = amountsByKey.get(priceKey);
                    totalAmount += Double.parseDouble(productItem.getNumber());
                    amountsByKey.put(priceKey, totalAmount);
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 2");
                    e.printStackTrace();
                }
            }

        }

        if(allowBonus) applyDiscountUpdates(productList);

        // Totals are refreshed on every merge, whether or not bonuses are allowed.
        refreshTotals(bonusAmount001, bonusAmount101, bonusAmount201, false);
    }

    /**
     * Builds and shows a modal password dialog. The confirm button gets only ClickNoOpListener
     * here. When the dialog shows, the dialog, the inflated view, the password field and all the
     * caller's arguments go to PasswordConfirmShowListener. Cancel dismisses and calls
     * setAdjustResizeMode.
     */
    public final void showPasswordDialog(String title, final String fecha, final String UMClass, final String CTIClass, final String TWGClass, final String PLIClass,
                            final int requestCode, final String bonusClass, final String[] rangeDate) {
        final View titleView = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);
        final View d = LayoutInflater.from(this).inflate(R.layout.dialog_validpassword, null);
        final TextView password = d.findViewById(R.id.password);
        TextInputLayout tiPassword = d.findViewById(R.id.etPasswordLayout);
        // The sync icon sends the current user's id and bonusCode to HelperApp.syncPassword, so
        // user must be set before the icon is tapped.
        titleView.findViewById(R.id.ic_sinc).setOnClickListener(ignored ->
                HelperApp.syncPassword(this, d, this.user.getIdUsuario(), this.bonusCode));

        titleView.findViewById(R.id.ic_info).setOnClickListener(ignored ->
                AppDialogs.showPasswordInfo(this));


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final FrameLayout frameView = new FrameLayout(this);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // LayoutParams margins are in pixels: 50 on the left, top and right and 10 at the bottom.
        params.setMargins(50, 50, 50, 10);

        // bonusClass is placed in the layout's txtinvisible view, where the dialog's view tree can
        // read it back.
        TextView textview = d.findViewById(R.id.txtinvisible);
        textview.setText(bonusClass);


        TextView txtfecha = d.findViewById(R.id.txtfecha);
        // rangeDate must have at least two elements. Index 0 and index 1 fill the format string,
        // and a shorter array throws ArrayIndexOutOfBoundsException.
        txtfecha.setText(String.format(getString(R.string.txtfechapassword), rangeDate[0], rangeDate[1]));


        builder.setView(frameView).setCustomTitle(titleView);

        // The params are set before addView so that the frame lays out the inflated view with wrap
        // content and the margins above.
        d.setLayoutParams(params);
        frameView.addView(d);


        builder.setView(frameView).setTitle("Validar Contraseña");


        builder.setPositiveButton("ACEPTAR", new ClickNoOpListener()).
                setNegativeButton("CANCELAR", (dialog, which) -> {
                    dialog.dismiss();
                    setAdjustResizeMode();
                });

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new PasswordConfirmShowListener(
                this, dialog, d, password,
                title, fecha, UMClass,
                CTIClass, TWGClass, PLIClass,
                requestCode, tiPassword));


        // Asks the window to keep the soft keyboard visible so the password can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // With cancelling off, back presses and outside taps do not close the dialog, so only its
        // buttons do.
        dialog.setCancelable(false);
        dialog.show();

    }



    @Override
    public final void onActivityResult(int requestCode, int resCode, Intent data) {

        super.onActivityResult(requestCode, resCode, data);

        // Validar que el resultado sea satisfactorio
        if (resCode != RESULT_OK)  return;

        switch (requestCode) {
            case 5:
                    if (data != null) {
                        // Missing extras keep the current difference and discount values.
                        difference = data.getDoubleExtra("diferencia", difference);
                        discount = data.getDoubleExtra("descuento", discount);
                        // Unchecked cast. If the "mapsids" extra is absent, quantitiesByCode
                        // becomes null.
                        quantitiesByCode = (HashMap<String,Double>)data.getSerializableExtra("mapsids");
                        updateProductDiscounts(data.getStringExtra("idDespreaut"));
                    }
                break;

            case 6: {
                if(data != null) {
                    // The promotion filter extras are copied onto this activity's own intent so
                    // they are still there after this result is handled.
                    getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                    getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                    getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                    getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                    getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                    getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false) );


                    if (data.hasExtra("productos min")) {
                        products = data.getParcelableArrayListExtra("productos min");

                        // A non-empty list refreshes the shown products. A null or empty list is
                        // swapped for an empty one so later size checks still work.
                        if (products != null && products.size() != 0) {
                            refreshProductList();

                        } else {
                            products = new ArrayList<>();
                        }
                    }
                }


                    if (CommonUtils.sizeOfSharedValue() != 0 || products.size() != 0) {

                        // When KEY_IVA_TYPE is "IVA_2" the shown total is
                        // KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P; otherwise it is KEY_TOTAL. Both use
                        // the symbol of the client's currency.
                        Dictionary<String, Object> totales = HelperApp.calculateTotals(this, new ArrayList<>(products), bonusSurcharges, false, false, currency.getSymbol());

                        if (totales.get("KEY_IVA_TYPE").equals("IVA_2")) {

                            totalView.setText(HelperApp.getCurrency(this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(this, (Double) totales.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")));

                        } else {
                            totalView.setText(HelperApp.getCurrency(this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(this, (Double) totales.get("KEY_TOTAL")));
                        }



                        // If "opcion" is missing it defaults to item_count, which takes the branch
                        // that rebuilds the promotions view. Only item_list clears
                        // "frompromociones" and calls updatePromoView(false).
                        if (data != null && data.getIntExtra("opcion", R.id.item_count) == R.id.item_list) {
                            getIntent().putExtra("frompromociones", false);
                            updatePromoView(false);

                        } else {
                            String presupuestoDescuento = user.getPermissions().p_presupuesto_descuento;
                            // The budget's surcharges are used when a budget exists; otherwise an
                            // empty list is passed.
                            appHelper.fillPromotionsView(findViewById(R.id.expandable_promo), user, columnMask, dateRange, client, priceType, false, bonusCode, allowBonus,
                                    discountType, (budget != null) ? budget.getBonificacionesRecargo() : new ArrayList<>(), hasPromotion);
                        }

                    }else{
                        // With no shared values and no products, only updatePromoView(false) runs.
                        updatePromoView(false);
                    }


            break;
            }

            case 100:

                // Unlike case 6, data is read with no null check, and the product list is
                // refreshed whatever the result contains.
                getIntent().putExtra("promo_query", data.getStringExtra("promo_query"));
                getIntent().putStringArrayListExtra("promo_filtros", data.getStringArrayListExtra("promo_filtros"));
                getIntent().putStringArrayListExtra("promo_titulos", data.getStringArrayListExtra("promo_titulos"));
                getIntent().putStringArrayListExtra("promo_titulos_checkeds", data.getStringArrayListExtra("promo_titulos_checkeds"));
                getIntent().putExtra("promo_alltitulos_checkeds", data.getBooleanExtra("promo_alltitulos_checkeds", false));
                getIntent().putExtra("promo_searchcode", data.getBooleanExtra("promo_searchcode", false) );


                refreshProductList();

                Hashtable totales = HelperApp.calculateTotals(this, new ArrayList<>(products), bonusSurcharges, false, false, currency.getSymbol());

                if (totales.get("KEY_IVA_TYPE").equals("IVA_2")) {
                    StringBuilder builder = new StringBuilder();
                    // The helper gets the builder and the key. Since the argument is evaluated
                    // first, anything the helper appends to the builder comes before the formatted
                    // amount. This path takes the symbol from the currency field, not from the
                    // client's currency.
                    totalView.setText(builder.append(HelperApp.formatAmount(this, (Double) SqlAppender.appendCurrencyAndGet(currency, builder, totales, "KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P"))).toString());

                }else {
                    StringBuilder builder = new StringBuilder();
                    totalView.setText(builder.append(HelperApp.formatAmount(this, (Double) SqlAppender.appendCurrencyAndGet(currency, builder, totales, "KEY_TOTAL"))).toString());
                }


                if(data.getIntExtra("opcion", R.id.item_count ) ==  R.id.item_list){
                    updatePromoView(false);

                }else {
                    // Here the promotions view is rebuilt only when hasPromotion is true.
                    // Otherwise nothing on it changes.
                    if (hasPromotion){
                        String pedidosDescuento = user.getPermissions().p_pedidos_descuento;
                        appHelper.fillPromotionsView(findViewById(R.id.expandable_promo), user, columnMask, dateRange, client, priceType, false, bonusCode, allowBonus,
                                discountType, (budget != null) ? budget.getBonificacionesRecargo() : new ArrayList<>(), hasPromotion);

                    }

                }



            break;
        }
    }

}
