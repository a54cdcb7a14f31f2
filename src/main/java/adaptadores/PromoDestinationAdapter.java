/*
 * Extends the product adapter so the user can choose products and quantities for one promotion
 * while keeping their combined amount under a cap. setupRowListeners wires each row: depending on
 * the promotion code it preselects the row, selects it outright or makes the card tap-to-toggle,
 * then attaches plus, minus and typed-quantity handlers. These handlers share totalQuantity,
 * maxQuantity and selectedProducts. A chosen product gets enable "N" and a green card, a dropped
 * one gets "S" and a white card. The quantity handlers also mirror each change into the order's
 * product map, and showLimitMessage reports when a limit is reached.
 */
package adaptadores;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.PromocionModel;

import viewholders.ProductDetailHolder;

public final class PromoDestinationAdapter extends ProductAdapter{

    /**
     * Running amount checked against maxQuantity; for products whose tipoincremento is "b" it
     * counts packages, otherwise units, so it can differ from the sum of the shown quantities.
     */
    public double totalQuantity = 0.0;
    public final PromocionModel promotion;
    /**
     * Products currently chosen for the promotion; every handler adds a product only when it is
     * absent, so the list holds no duplicates.
     */
    public final ArrayList selectedProducts;
    public double maxQuantity = 0.0;
    /**
     * Stays true only while every row set up so far has a dtopromo of exactly 100.0;
     * setupRowListeners clears it and nothing here sets it back.
     */
    public boolean allSelected = true;


    public PromoDestinationAdapter(PromocionModel promotion, List products, int option, String incrementMode, String[] couponCodes, ArrayList stockList, ClienteModel cliente, String printerModel, String saleType, boolean showBalance, String clienteArticuloDescuento, String distrito, boolean isTelesales,String tipoDescuento, double quantity) {
        super(6,products,option,incrementMode,couponCodes,"","",stockList, cliente, printerModel, false,saleType, showBalance, clienteArticuloDescuento, distrito, isTelesales, tipoDescuento);
        this.promotion = promotion;
        selectedProducts = new ArrayList<>();
        // The cap is the first product's cantpromo times quantity, e.g. 2 × 3 gives 6; an empty
        // products list makes get(0) throw.
        this.maxQuantity = ((ProductModel) products.get(0)).getCantpromo() * quantity;
    }

    @Override
    public void setupRowListeners(ProductDetailHolder holder, final int position) {
        // Codes 4 and 7 only pick up rows already marked enable "N"; codes 3 and 8 select every
        // row as it is set up; any other code turns the card into a tap-to-toggle selector.
        if(promotion.getPromo().equals("4") || promotion.getPromo().equals("7")){
            if((products.get(position).getEnable().equals("N") || promotion.getPromo().equals("8")) && !selectedProducts.contains(products.get(position))){
                selectedProducts.add(products.get(position));
            }
        }else{
            if(promotion.getPromo().equals("3") || promotion.getPromo().equals("8")){
                ((CardView)holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                // Enable "N" together with the green card marks a selected product; the other
                // handlers test and restore this same pairing.
                products.get(position).setEnable("N");
                if(!selectedProducts.contains(products.get(position))){
                    selectedProducts.add(products.get(position));
                }
            }else{
                    // The product is stored in the view's tag so a tap acts on the product bound
                    // to the row when it is tapped, not on a captured position.
                    holder.itemView.setTag(products.get(position));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProductModel selectedProduct = (ProductModel) view.getTag();

                            // Tapping a selected card undoes the selection: white card, enable "S"
                            // and removal from selectedProducts.
                            if(selectedProducts.contains(selectedProduct)){
                                ((CardView) view.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                                selectedProduct.setEnable("S");
                                selectedProducts.remove(selectedProduct);
                            }else{
                                boolean limitexceed = false;
                                if(selectedProducts.size() == 1 && promotion.getPromo().equals("4")){
                                    limitexceed = true;
                                    showLimitMessage("1");
                                }else if(selectedProducts.size() > Double.parseDouble(selectedProduct.incremento) && promotion.getPromo().equals("7")){
                                    limitexceed = true;
                                    showLimitMessage(selectedProduct.incremento);
                                }
                                if(!limitexceed){
                                    ((CardView)view.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                                    selectedProduct.setEnable("N");
                                    selectedProducts.add(selectedProduct);
                                }
                            }
                        }
                    });
            }
        }
        if(products.get(position).getDtopromo() != 100.0){
            allSelected = false;
        }
        // Positions are read back from the tags at click time; each setup call refreshes the tag
        // for the row's current position.
        holder.plusButton.setTag(position);
        final RecyclerView.ViewHolder holder2 = holder;
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerView.ViewHolder cardHolder = holder2;
                TextView cantidadtxt = cardHolder.itemView.findViewById(R.id.card_number);
                int productPosition = (Integer) v.getTag();
                ProductModel product = products.get(productPosition);
                float f = 1.0f;
                float increment = 1.0f;
                // Mode "1" steps by the product's incremento and mode "2" by its bulto; an
                // unparsable value is logged and the step stays 1, as it does for any other mode.
                switch (incrementMode) {
                    case "1":
                        try {
                            increment = Float.parseFloat(product.incremento);
                        } catch (Exception exception2) {
                            Log.e("destinoadapter", "No se pudo obtener el incremento unidad");
                        }
                        break;
                    case "2":
                        try {
                            increment = Float.parseFloat(product.getBulto());
                        } catch (Exception exception1) {
                            Log.e("destinoadapter", "No se pudo obtener el incremento bulto");
                        }
                        break;
                }
                // Packages count as one unit towards the promotion limit
                if (!product.tipoincremento.equals("b")) {
                    f = increment;
                }
                // Example: in mode "2" with bulto 12 and tipoincremento "b", the field grows by 12
                // while totalQuantity grows by 1; a non-"b" product with incremento 0.5 adds 0.5
                // to both.
                double quantityIncreased = totalQuantity + f;

                // Going over the cap changes nothing; only the message with the formatted
                // maxQuantity is shown.
                if (quantityIncreased > maxQuantity) {
                    String msgType = HelperApp.formatQuantity(activity, String.valueOf(maxQuantity));
                    showLimitMessage(msgType);
                } else {
                    // The new shown quantity is the step plus the field's current value (an empty
                    // field counts as 0), e.g. 12 + 12 = 24 with a package step.
                    double mcant = increment;
                    double number = 0.0;
                    if (cantidadtxt.getText().length() != 0) {
                        number = Double.parseDouble(cantidadtxt.getText().toString());
                    }
                    mcant += number;
                    totalQuantity = quantityIncreased;
                    // number and numberorigin both get the rounded, formatted quantity, and the
                    // field shows the same text.
                    product.setNumber(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.roundQuantity(activity, mcant))));
                    product.setNumberorigin(product.getNumber());
                    cantidadtxt.setText(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.roundQuantity(activity, mcant))));
                    product.setEnable("N");
                    products.set(productPosition, product);
                    ((CardView)cardHolder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                    // The order's product map is keyed by identifier joined with asociado_a, so
                    // the same product under another asociado_a is a separate entry.
                    orderActions.getProductMap().put(product.getIdentificador() + product.asociado_a, product);
                    if (!selectedProducts.contains(product)) {
                        selectedProducts.add(product);
                    }
                }
            }
        });


        holder.minusButton.setTag(position);
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerView.ViewHolder refrence = holder2;
                TextView txtNumberCount = refrence.itemView.findViewById(R.id.card_number);
                // An empty or zero field ignores the press, so the total is never lowered for a
                // product with nothing chosen.
                if (txtNumberCount.length() == 0 || Double.parseDouble(txtNumberCount.getText().toString()) == 0.0) {
                    return;
                }
                int productPosition = (Integer) v.getTag();
                ProductModel product = products.get(productPosition);
                float f = 1f;
                float increment = 1f;
                switch (incrementMode) {
                    case "1":
                        try {
                            increment = Float.parseFloat(product.incremento);
                        } catch (Exception exception2) {
                            Log.e("destinoadapter", "No se pudo obtener el incremento unidad");
                        }
                        break;
                    case "2":
                        try {
                            increment = Float.parseFloat(product.getBulto());
                        } catch (Exception exception1) {
                            Log.e("destinoadapter", "No se pudo obtener el incremento bulto");
                        }
                        break;
                }
                double number = 0.0;
                if (txtNumberCount.getText().length() != 0) {
                    // The step is subtracted from the shown value; e.g. 12 with bulto 12 in mode
                    // "2" gives 0.
                    number = Double.parseDouble(txtNumberCount.getText().toString())-increment;
                }
                if(!product.tipoincremento.equals("b")){
                    f = increment;
                }
                // totalQuantity drops by the same unit the plus button adds: 1 for "b" products,
                // the step otherwise.
                totalQuantity = totalQuantity - f;
                product.setNumber(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.roundQuantity(activity, number))));
                product.setNumberorigin(product.getNumber());
                txtNumberCount.setText(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.roundQuantity(activity, number))));
                // At or below zero the product is deselected and removed from the order map;
                // otherwise its map entry is refreshed with the new quantity.
                if(number<= 0.0) {
                    product.setEnable("S");
                    ((CardView)refrence.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    selectedProducts.remove(product);
                    orderActions.getProductMap().remove(product.getIdentificador() + product.asociado_a);
                } else {
                    orderActions.getProductMap().put(product.getIdentificador() + product.asociado_a, product);
                }
                products.set(productPosition, product);
            }
        });
        holder.numberEdit.setTag(position);

        // Focusing or tapping the field selects all its text, so typing replaces the quantity
        // instead of adding to it.
        holder.numberEdit.setOnFocusChangeListener((view, b) -> {
            if(b){
                view.requestFocus();
                ((EditText)view).selectAll();
            }
        });

        holder.numberEdit.setOnClickListener(view -> {
            view.requestFocus();
            ((EditText)view).selectAll();
        });

        holder.numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; returning false leaves the action unconsumed,
                // so the default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    RecyclerView.ViewHolder refrence = holder2;
                    TextView txtCantidad = refrence.itemView.findViewById(R.id.card_number);
                    int productPosition = (Integer) v.getTag();
                    ProductModel product = products.get(productPosition);
                    double cantidad = 0.0;
                    // oldcantidad is the product's stored number; it is used to restore the field
                    // and to take the old amount back out of totalQuantity.
                    double oldcantidad = Double.parseDouble(product.getNumber());
                    String num2="0";
                    // A quantity is rejected only when it is not a multiple of the increment
                    boolean validar = true;
                    try{
                        num2 = txtCantidad.getText().toString();
                        cantidad = Double.parseDouble(num2);
                        // Parsing incremento here only sends an unparsable increment into the
                        // catch, which resets num2 to "0"; cantidad keeps any value already
                        // parsed.
                        Double.parseDouble(product.incremento);
                    }catch (Exception exception){
                        num2 = "0";
                    }

                    switch (incrementMode) {
                        case "1":
                            try {
                                // Building BigDecimal values from decimal strings avoids binary
                                // rounding: 0.3 with incremento "0.1" leaves a remainder of 0,
                                // where double % would give about 0.1 and reject it.
                                BigDecimal divisor = new BigDecimal(String.valueOf(cantidad));
                                BigDecimal dividendo = new BigDecimal(product.incremento);

                                BigDecimal residuo = divisor.remainder(dividendo);
                                double residualNum = Double.parseDouble(residuo.toString());

                                if (residualNum != 0.0) {

                                    validar = false;
                                }
                            }catch(Exception exception) {
                                Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                            }
                            break;
                        case "2":
                            try {
                                // Mode "2" checks with double % against bulto; a parse failure is
                                // logged and the quantity is accepted, as it is in any mode other
                                // than "1" or "2".
                                if((cantidad % Double.parseDouble(product.getBulto()) != 0)){
                                    validar = false;
                                }
                            }catch(Exception exception) {
                                Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                            }
                            break;
                    }
                    if(!validar){
                        cantidad = 0.0;
                    }
                    if(!validar) {
                        // A rejected value puts the old quantity back and shows the required step:
                        // bulto in mode "2", otherwise incremento.
                        txtCantidad.setText(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.roundQuantity(activity, oldcantidad))));

                        HelperApp.showMessage(activity, "Producto", String.format(activity.getString(R.string.txt_error_value_cant2), HelperApp.formatQuantity(activity, incrementMode.equals("2") ? product.getBulto() : product.incremento)));
                    }else {
                        double mcant = 0.0;
                        // mcant is the new amount in limit units: packages (cantidad / bulto) for
                        // "b" products, plain units otherwise.
                        if(product.tipoincremento.equals("b")){
                            mcant = Double.parseDouble(String.valueOf(cantidad))/Double.parseDouble(product.getBulto());
                        }else{
                            mcant = Double.parseDouble(String.valueOf(cantidad));
                        }

                        // The old amount is swapped for the new one. Example: cap 6, total 4,
                        // bulto 12, old 12 (one package), new 36 (three packages): 4 - 1 + 3 = 6
                        // passes, while 48 gives 7 and is refused.
                        double cantidadIncreased = totalQuantity - (product.tipoincremento.equals("b") ? oldcantidad / Double.parseDouble(product.getBulto()) : oldcantidad) + mcant;

                        // Over the cap the old text is restored and the cap is reported;
                        // totalQuantity and the product stay unchanged.
                        if (cantidadIncreased > maxQuantity) {
                            txtCantidad.setText(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.roundQuantity(activity, oldcantidad))));
                            String msgType = HelperApp.formatQuantity(activity, String.valueOf(maxQuantity));
                            showLimitMessage(msgType);
                        } else {
                            if(product.tipoincremento.equals("b")){
                                double mcantOld = Double.parseDouble(String.valueOf(oldcantidad))/Double.parseDouble(product.getBulto());
                                totalQuantity = totalQuantity - mcantOld + mcant;
                            }else{
                                totalQuantity = totalQuantity - oldcantidad + cantidad;
                            }

                            // The stored number ends as the rounded cantidad set by the second
                            // pair of calls, matching the field text.
                            product.setNumber(HelperApp.formatQuantity(activity, num2));
                            product.setNumberorigin(product.getNumber());
                            product.setNumber(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.roundQuantity(activity, cantidad))));
                            product.setNumberorigin(product.getNumber());
                            txtCantidad.setText(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.roundQuantity(activity, cantidad))));

                            // Zero deselects the product and removes it from the order map; any
                            // other accepted amount selects it, adds it if absent and writes it to
                            // the map.
                            if (cantidad == 0.0) {
                                product.setEnable("S");
                                ((CardView)refrence.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                                selectedProducts.remove(product);
                                orderActions.getProductMap().remove(product.getIdentificador() + product.asociado_a);
                            } else {
                                product.setEnable("N");
                                ((CardView)refrence.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                                if (!selectedProducts.contains(product)) {
                                    selectedProducts.add(product);
                                }
                                orderActions.getProductMap().put(product.getIdentificador() + product.asociado_a, product);
                            }
                            // Writing the product back keeps the list entry at this position
                            // pointing to the updated object.
                            products.set(productPosition, product);
                        }
                    }

                }
                return false;
            }
        });
    }

    /**
     * The wording depends on the first product's tipoincremento: the "b" package text or the unit
     * text, each filled with the promotion title in bold and data. A data of "1" appends "."; any
     * other value appends the plural ending "s." or "es." respectively, so "3" gives a plural
     * sentence.
     */
    public final void showLimitMessage(String data){
        if(products.get(0).tipoincremento.equals("b")){
            HelperApp.showMessage(activity, "Productos",
                    String.format(activity.getString(R.string.promocion_destino_msj_product2_bultos), "<b>" + promotion.getTitulo() + "</b>", data) + (data.equals("1") ? "." : "s."));
        }else{
            HelperApp.showMessage(activity, "Productos",
                    String.format(activity.getString(R.string.promocion_destino_msj_product2), "<b>" + promotion.getTitulo() + "</b>", data) + (data.equals("1") ? "." : "es."));
        }
    }
}
