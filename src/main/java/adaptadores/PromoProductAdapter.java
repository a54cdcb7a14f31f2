package adaptadores;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.PromocionModel;

import viewholders.ProductDetailHolder;

/**
 * Rows of the products of one promotion (ProductListFragment in Promociones): ProductAdapter in
 * list mode 5, whose quantity changes go to the host's promotion rules (PromoHost.applyDiscount).
 */
public final class PromoProductAdapter extends ProductAdapter {

    /** The screen that holds the promotion's selection (Promociones). */
    public interface PromoHost {
        /** The products chosen for the promotion so far. */
        ArrayList getProducts();

        /** The bonus lines the promotion gives. */
        ArrayList getBonusProducts();

        void reloadItems();

        void updateStatus(int opcion, ProductModel producto, boolean notificar);

        double getDiscountPercent();

        void applyDiscount(ProductModel producto, boolean cargarCarrito, boolean validar, double nuevaCantidad,
                double cantidadAnterior, int originCount);
    }

    public final PromocionModel promotion;
    public final PromoHost host;
    /** Bonus quantity by product code. */
    public HashMap<String, Double> amountsByProduct = new HashMap<>();
    /** The smallest quantity step of a discount; 1 for promotions of type 4. */
    public double minDiscountStep = 0.0;

    public PromoProductAdapter(PromocionModel promotion, Context context, List<ProductModel> products, int option, String incrementMode,
            String[] couponCodes, ArrayList<BonificacionRecargo> bonuses, ClienteModel cliente, String printerModel, String saleType,
            Boolean showBalance, String clienteArticuloDescuento, String distrito, Boolean isTelesales, String tipoDescuento) {
        super(5, products, option, incrementMode, couponCodes, "", "", bonuses, cliente, printerModel, false, saleType, showBalance,
                clienteArticuloDescuento, distrito, isTelesales, tipoDescuento);
        this.promotion = promotion;
        // The context must be the host screen, or this cast throws.
        this.host = (PromoHost) context;
    }

    /**
     * The promotion keeps its products' quantities in cantidad; a row shows and steps a line's
     * quantity (number): each row takes it from cantidad, and "+" hands it back (addToActivity).
     */
    @Override
    public void onBindViewHolder(ProductDetailHolder holder, int position) {
        products.get(position).setNumber(products.get(position).getCantidad());
        super.onBindViewHolder(holder, position);
    }

    /**
     * A row's quantity field opens the quantity dialog, whose OK (QuantityClickListener2) takes
     * whole multiples of the product's step; the field's tag is the row's position.
     */
    @Override
    public void setupRowListeners(ProductDetailHolder holder, int position) {
        super.setupRowListeners(holder, position);
        holder.numberEdit.setTag(position);
        holder.numberEdit.setOnClickListener(v -> {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_set_cantidad_sin_descuento, null);
            EditText quantityField = dialogView.findViewById(R.id.et_cantidad_set_cant_sin_desc);
            quantityField.setText(holder.numberEdit.getText().toString());
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).setPositiveButton("OK", null).setNegativeButton("CANCELAR", null).create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new QuantityClickListener2(this, products.get(position).incremento, quantityField, holder, products.get(position), v, dialog));
        });
    }

    /**
     * A quantity typed for a row: the promotion rules run with the new and the previous quantity,
     * counted in promotions taken (the quantity over the promotion's, as the rules multiply the
     * promotion's products by it: 12 of a promotion of 12 is one). step is the quantity step the
     * change was checked against.
     */
    public void applyPromotion(ProductDetailHolder holder, ProductModel product, String step, boolean add, boolean validate,
            String previousQuantity, String newQuantity) {
        host.applyDiscount(product, add, validate, parse(newQuantity) / product.getCantpromo(), parse(previousQuantity) / product.getCantpromo(), (int) parse(step));
    }

    /** The row goes back to unselected: state "S" and a white card. */
    public void resetProduct(ProductDetailHolder holder, ProductModel product) {
        product.setEnable("S");
        ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.WHITE);
    }

    /** Promotions of type 2 give their discount percent to every product of the promotion. */
    public void recalculatePrices(List<ProductModel> list) {
        for (ProductModel product : list) {
            if (promotion.getId().equals(product.getIdpromo())) {
                product.setDtopromo(host.getDiscountPercent());
            }
        }
    }

    /** Rows take the quantity and state of the same product in selection; the others are cleared. */
    public void updateSelection(ArrayList<ProductModel> selection) {
        for (ProductModel item : products) {
            ProductModel match = null;
            for (ProductModel selected : selection) {
                if (selected.getIdentificador().equals(item.getIdentificador())) {
                    match = selected;
                    break;
                }
            }
            item.setCantidad(match == null ? "0" : match.getCantidad());
            item.setEnable(match == null ? "S" : match.getEnable());
        }
        quantityValues.clear();
        notifyDataSetChanged();
    }

    private static double parse(String quantity) {
        return quantity == null || quantity.isEmpty() ? 0.0 : Double.parseDouble(quantity);
    }
}
