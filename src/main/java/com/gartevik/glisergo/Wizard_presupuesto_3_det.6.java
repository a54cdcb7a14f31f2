/*
 * Lists products for a budget, re-sorts them from a floating action menu, and toggles the
 * selection of tapped rows. onClick closes the menu and highlights the tapped sort button. It
 * sorts the shared products list in place with the comparator that the button's reverse flag
 * picks, and reloads promotions with that same comparator when hasPromotion is set. It then
 * refreshes the list and flips the flag so the next tap gives the opposite order. onClickContent
 * toggles one product's selection, then passes setSelectable whether any product is still
 * selected.
 */
package com.gartevik.glisergo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductAdapter;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import modelos.ClienteModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

/**
 * The activity is itself the click listener for the sort buttons and the adapter's product action
 * listener, so onClick and onClickContent both work on this instance's fields.
 */
public class Wizard_presupuesto_3_det extends AppCompatActivity implements SearchView.OnQueryTextListener, ProductAdapter.OnProductActionListener, View.OnClickListener {
    /**
     * Sorted in place by onClick and scanned by onClickContent, so its current order is the order
     * shown after refreshProductList.
     */
    public ArrayList<ProductMinModel> products;
    public HelperApp appHelper;
    public ProductMinModel selectedProduct;
    public UsuarioModel user;

    public ClienteModel client;
    public PresupuestoModel budget;
    public String[] columns;
    /**
     * Passed unchanged to every loadPromotions call; onClick never reads or alters it.
     */
    public String columnMask = "11100";
    /**
     * Defaults to false, and while false every sort skips the loadPromotions call.
     */
    public boolean hasPromotion = false;
    public boolean allowBonus;
    public String bonusCode;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton fabAdd, numericSortButton, comprobanteSortButton, alphabeticSortButton;
    /**
     * Only alphabeticSortReversed starts true; the other three start false. The first alphabetic
     * tap therefore sorts descending, while the first tap on any other button takes its
     * non-reversed branch.
     */
    public boolean comprobanteSortReversed, numericSortReversed, importeSortReversed, alphabeticSortReversed = true;
    /**
     * Both are passed as they are to loadPromotions and are not read anywhere else in onClick.
     */
    public String priceType = "1", discountType = "0";
    public int currentIndex;

    /**
     * The comparators hold no state, so one static instance of each is shared by every sort and
     * promotion reload.
     */
    public static final AlphabeticDescComparator alphabeticDescComparator = new AlphabeticDescComparator();
    public static final AlphabeticAscComparator alphabeticAscComparator = new AlphabeticAscComparator();
    public static final NumericDescComparator numericDescComparator = new NumericDescComparator();
    public static final PriceComparator priceComparator = new PriceComparator();

    private static class AlphabeticDescComparator implements Comparator<ProductMinModel> {
        @Override
        public int compare(ProductMinModel object1, ProductMinModel object2) {
            // The arguments are swapped to reverse the order. String.compareTo compares UTF-16
            // code units case-sensitively, so "apple" comes before "Banana" here because 'a' is 97
            // and 'B' is 66. A null name throws NullPointerException.
            return object2.getName().compareTo(object1.getName());
        }
    }

    private static class AlphabeticAscComparator implements Comparator<ProductMinModel> {
        @Override
        public int compare(ProductMinModel object1, ProductMinModel object2) {
            // Case-sensitive ascending order: "Banana" sorts before "apple" because uppercase code
            // units are lower.
            return object1.getName().compareTo(object2.getName());
        }
    }

    private static class NumericDescComparator implements Comparator<ProductMinModel> {
        @Override
        public int compare(ProductMinModel object1, ProductMinModel object2) {
            // Only numerically equal numbers compare equal and keep their previous relative order,
            // because Collections.sort is stable.
            // A non-numeric number throws NumberFormatException and a null one
            // NullPointerException.
            return Double.compare(Double.parseDouble(object2.getNumber()), Double.parseDouble(object1.getNumber()));
        }
    }

    /**
     * The numbers are parsed as doubles, so "9.5" sorts before "10"; a plain string compare would
     * put "10" first because '1' is less than '9'.
     */
    private static class PriceComparator implements Comparator<ProductMinModel> {
        @Override
        public int compare(ProductMinModel object1, ProductMinModel object2) {
            // Ascending order of the same getNumber value that NumericDescComparator sorts
            // descending, with the same equality rule.
            return Double.compare(Double.parseDouble(object1.getNumber()), Double.parseDouble(object2.getNumber()));
        }
    }

    @Override
    public void onClick(View v) {
        // The menu is closed before any work, so even an unmatched view id still collapses it.
        actionMenu.close(true);
        // Only the four sort ids act; any other id falls through with no sort and no refresh.
        switch (v.getId()) {
            case R.id.sort_numeric:
                // The tapped button gets colorPrimary, and every other button is reset to
                // colorAccent with its default icon, so only one button looks active.
                numericSortButton.setColorNormalResId(R.color.colorPrimary);
                alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
                alphabeticSortButton.setImageResource(R.mipmap.sort_alphabetic);
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabAdd.setImageResource(R.mipmap.sort_numeric);
                comprobanteSortButton.setColorNormalResId(R.color.colorAccent);
                comprobanteSortButton.setImageResource(R.mipmap.sort_numeric);
                // The flag picks the branch before it is flipped, so successive taps on this
                // button alternate between the two comparators.
                if(numericSortReversed) {
                    numericSortButton.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(products, numericSortReversedComparator);
                    // When budget is null, an empty list is passed in place of its bonus list, so
                    // promotions still load.
                    if (hasPromotion)
                        appHelper.loadPromotions((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, columns, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), numericSortReversedComparator, hasPromotion);
                } else {
                    numericSortButton.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(products, numericSortComparator);
                    if (hasPromotion)
                        appHelper.loadPromotions((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, columns, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), numericSortComparator, hasPromotion);
                }
                // The refresh runs after both the sort and the promotion reload, so the list shows
                // the new order.
                refreshProductList();
                // The flip comes last, so the icon set above matches the order now shown and the
                // next tap reverses it.
                numericSortReversed = !numericSortReversed;
                break;
            case R.id.sort_importe:
                // This case highlights fabAdd rather than a dedicated sort button, and resets the
                // other three.
                fabAdd.setColorNormalResId(R.color.colorPrimary);
                numericSortButton.setColorNormalResId(R.color.colorAccent);
                numericSortButton.setImageResource(R.mipmap.sort_numeric);
                alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
                alphabeticSortButton.setImageResource(R.mipmap.sort_alphabetic);
                comprobanteSortButton.setColorNormalResId(R.color.colorAccent);
                comprobanteSortButton.setImageResource(R.mipmap.sort_numeric);
                if(importeSortReversed) {
                    fabAdd.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(products, importeSortReversedComparator);
                    if (hasPromotion)
                        appHelper.loadPromotions((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, columns, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), importeSortReversedComparator, hasPromotion);
                } else {
                    fabAdd.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(products, importeSortComparator);
                    if (hasPromotion)
                        appHelper.loadPromotions((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, columns, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), importeSortComparator, hasPromotion);
                }
                refreshProductList();
                importeSortReversed = !importeSortReversed;
                break;
            case R.id.sort_comprobante:
                comprobanteSortButton.setColorNormalResId(R.color.colorPrimary);
                numericSortButton.setColorNormalResId(R.color.colorAccent);
                numericSortButton.setImageResource(R.mipmap.sort_numeric);
                alphabeticSortButton.setColorNormalResId(R.color.colorAccent);
                alphabeticSortButton.setImageResource(R.mipmap.sort_alphabetic);
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabAdd.setImageResource(R.mipmap.sort_numeric);
                // With numbers "2", "10" and "7", the first tap (flag false) uses priceComparator
                // and gives 2, 7, 10; the second tap uses numericDescComparator and gives 10, 7,
                // 2.
                if(comprobanteSortReversed) {
                    comprobanteSortButton.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(products, numericDescComparator);
                    if (hasPromotion)
                        appHelper.loadPromotions((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, columns, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), numericDescComparator, hasPromotion);
                } else {
                    comprobanteSortButton.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(products, priceComparator);
                    if (hasPromotion)
                        appHelper.loadPromotions((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, columns, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), priceComparator, hasPromotion);
                }
                refreshProductList();
                comprobanteSortReversed = !comprobanteSortReversed;
                break;
            case R.id.sort_alphabetic:
                alphabeticSortButton.setColorNormalResId(R.color.colorPrimary);
                numericSortButton.setColorNormalResId(R.color.colorAccent);
                numericSortButton.setImageResource(R.mipmap.sort_numeric);
                fabAdd.setColorNormalResId(R.color.colorAccent);
                fabAdd.setImageResource(R.mipmap.sort_numeric);
                comprobanteSortButton.setColorNormalResId(R.color.colorAccent);
                comprobanteSortButton.setImageResource(R.mipmap.sort_numeric);
                // Because this flag starts true, the first tap shows the reverse icon and sorts
                // names descending.
                if(alphabeticSortReversed) {
                    alphabeticSortButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(products, alphabeticDescComparator);
                    if (hasPromotion)
                        appHelper.loadPromotions((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, columns, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), alphabeticDescComparator, hasPromotion);
                } else {
                    alphabeticSortButton.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(products, alphabeticAscComparator);
                    if (hasPromotion)
                        appHelper.loadPromotions((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, columns, client, priceType, false, bonusCode, allowBonus, discountType, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<>(), alphabeticAscComparator, hasPromotion);
                }
                refreshProductList();
                // After the flip the next tap sorts ascending with the plain alphabetic icon.
                alphabeticSortReversed = !alphabeticSortReversed;
                break;
        }
    }

    /**
     * Both loops share the products list that the sort handlers reorder, so a row is matched by
     * identifier and never by its position.
     */
    @Override
    public void onClickContent(View v) {
        // Alterna la selección del producto pulsado y comprueba si queda alguno seleccionado
        String id = ((TextView)v.findViewById(R.id.identificador)).getText().toString();
        boolean some_selected = false;
        for (ProductMinModel p: products){
            // A product whose name is null is skipped even when its identifier matches the tapped
            // row.
            if(p.getName() != null) {
                if (p.getIdentificador() != null && p.getIdentificador().equals(id)) {
                    p.setSeleccionado(!p.isSeleccionado());
                    // Only the first match is toggled; later products with the same identifier
                    // keep their state.
                    break;
                }
            }
        }
        // Every product is scanned, not only the toggled one. If A was already selected and B is
        // tapped on and then off, some_selected stays true because of A.
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).isSeleccionado()) {
                some_selected = true;
                break;
            }
        }
        // If no identifier matched, nothing was toggled, but the selectable state is still
        // recomputed from the current selections.
        setSelectable(some_selected);
        refreshProductList();
    }
}
