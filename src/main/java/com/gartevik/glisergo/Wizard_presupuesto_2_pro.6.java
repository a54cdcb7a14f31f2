/*
 * Shows the product step of a budget (presupuesto) wizard: a searchable product list where the
 * user sets a quantity and five discount percentages per product for a client. updateFabColors
 * highlights the filter button picked by clientNote, reloads the products in the background and
 * hides fabMenu3. applyDiscounts takes the values from the quantity dialog and recomputes the line
 * total as discounts, then cascading bonificaciones, then IVA and internal taxes. It also keeps
 * productCount and confirmedNames in step and refreshes the adapter, the list and the product's
 * card under rootView. With discountEnabled it edits selectedProduct in place; otherwise it finds
 * the card's product in the adapter list and can also insert a duplicate line after it.
 */
package com.gartevik.glisergo;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import dialogs.LoadingDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.PresupuestoModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import org.json.JSONObject;

public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {

    // --- Otros campos ---
    public String defaultFilter;
    public String categoryLabel, csProdTexto, auxWa;
    public boolean fromPromotions;
    public View rootView;                 // vista donde buscamos la card seleccionada
    public ProductModel selectedProduct;  // referencia al modelo cargado
    /**
     * Raw list of cart lines; applyDiscounts reads current discounts from it by identificador and
     * replaces entries by adapter position.
     */
    public ArrayList cartItems;
    public FastScrollRecyclerView productList;
    /**
     * Catalog list passed to updateItems after each edit; a line set to quantity "0" is removed
     * from it in the non-discount path.
     */
    public ArrayList<ProductModel> products = new ArrayList<>();
    public LoadingDialog catalogStore;
    /**
     * Count of products with a nonzero quantity; it rises or falls only together with an add to or
     * remove from confirmedNames, and updateBadgeCount is called after each change.
     */
    public int productCount = 0;
    public List<Object> extraItems;
    /**
     * Identificadores already counted in productCount, so a second nonzero quantity for the same
     * product is not counted again.
     */
    public ArrayList<String> confirmedNames = new ArrayList<>();
    public ArrayList extraList;
    public FloatingActionButton fabFour, fabCheckout, fabEight, fabOptionOne, addButton, fabAddProduct, fabOptionFive;
    public FloatingActionMenu fabMenu3;
    public LinearLayout footerLayout;
    /**
     * Supplies the bonificación/recargo list passed to the rebuilt ProductAdapter when a duplicate
     * line is inserted.
     */
    public PresupuestoModel budget;
    /**
     * Its permissions give the company code for the authorised-discount lookup and the discount
     * permission strings read during duplication.
     */
    public UsuarioModel user;
    /**
     * Replaced by a new instance when a duplicate is added, so other code must not keep an older
     * reference to it.
     */
    public ProductAdapter productAdapter;
    public ClienteModel cliente;
    // --- Estado/UI ---
    public String currencySymbol;
    /**
     * Filter code "1" to "5" that picks which button updateFabColors highlights; it must not be
     * null, because a switch on a null String throws NullPointerException.
     */
    public String clientNote;
    /**
     * Company code passed to every database query here and to the rebuilt adapter.
     */
    public String companyCode;
    /**
     * Chooses between the two paths of applyDiscounts: in-place edit of selectedProduct, or lookup
     * of the card's product in the adapter list.
     */
    public boolean discountEnabled;
    public ArrayList<String> activeFilterCodes;
    public String codProdAlfa;
    /**
     * These view defaults are passed unchanged to the ProductAdapter constructor when the list is
     * rebuilt after a duplication.
     */
    public String defaultPriceList = "1";
    public String defaultDiscountType = "0";
    public int defaultViewType = 2;
    public String boxFlags = "111000000";
    public String[] labelArray;

    /**
     * Percentages of the three cascading bonificaciones; each applies to what the earlier ones
     * leave, and they are also passed to ProductModel.parseCursor.
     */
    public double baseRate = 0, bonificacion2 = 0, bonificacion3 = 0;

    /**
     * Passed through to the ProductAdapter constructor; the methods shown here do not read these
     * flags for anything else.
     */
    public boolean allowEdit;
    public boolean busyFlagTwo;
    public ArrayList descuentoFilterList;
    public int selectedIndex;

    /**
     * fabFour always becomes primary; one of five buttons is highlighted by clientNote, then the
     * product list is reloaded.
     */
    public final void updateFabColors() {
        fabFour.setColorNormalResId(R.color.colorPrimary);
        // Each case colours exactly one of the five buttons primary and the rest accent; any value
        // other than "1" to "5" leaves them as they were.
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
        // When clientNote equals defaultFilter, this overrides the switch: fabCheckout becomes
        // primary and all five option buttons go back to accent.
        if(clientNote.equals(defaultFilter)) {
            fabCheckout.setColorNormalResId(R.color.colorPrimary);
            fabEight.setColorNormalResId(R.color.colorAccent); fabOptionOne.setColorNormalResId(R.color.colorAccent); addButton.setColorNormalResId(R.color.colorAccent); fabAddProduct.setColorNormalResId(R.color.colorAccent); fabOptionFive.setColorNormalResId(R.color.colorAccent);
        } else {
            fabCheckout.setColorNormalResId(R.color.colorAccent);
        }
        // Reloads the products on the shared thread pool with argument 1, so the list refreshes
        // after the colours change, off the UI thread.
        new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        // Hides the menu once a filter has been applied.
        fabMenu3.setVisibility(View.GONE);
    }

    /**
     * accion 1 means a duplicate line; then the card views are not changed, because the card shows
     * the original product. The quantity text must parse as a number. Only the exact text "0"
     * counts as zero; "0.0" goes down the nonzero path.
     */
    public final void applyDiscounts(int accion, String qtyStr, String dto1Str, String dto2Str, String dto3Str, String dto4Str, String dto5Str) {
        boolean mod = false;
        double values = 0;

        // The bare parse of qtyStr throws NumberFormatException on non-numeric text before any
        // state is changed, and that exception is not caught here.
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

            // These are the product's discounts as just re-read from the database for this client
            // through parseCursor's nested list; they stay in use when the quantity is zero.
            double dto1 = act.dto;
            double dto2 = act.dto1;
            double dto3 = act.dto2;
            double dto4 = act.dto3;
            double dto5 = act.dto4;

            // 3) Caso cantidad = 0
            if (qtyStr.equals("0")) {
                // Enable "S" marks an inactive product, so deactivation and the count decrement
                // happen only once per product.
                if (!selectedProduct.getEnable().equals("S")) {
                    // The productCount != 0 guard keeps the counter from going negative if it and
                    // confirmedNames ever differ.
                    if (productCount != 0 && confirmedNames.contains(selectedProduct.getIdentificador())) {
                        productCount--;
                        confirmedNames.remove(selectedProduct.getIdentificador());
                        updateBadgeCount();
                    }
                    selectedProduct.setEnable("S");
                    // A duplicate (accion 1) has no card of its own, so the original card keeps
                    // its colour.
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
                    // Counts the product only the first time it gets a nonzero quantity; later
                    // edits keep the count.
                    productCount++;
                    confirmedNames.add(selectedProduct.getIdentificador());
                    updateBadgeCount();
                }
                // Enable "N" marks the product active, which the zero branch checks before
                // decrementing.
                selectedProduct.setEnable("N");
                // If a later value fails to parse, the values already parsed stay and the rest
                // keep the database values; the failure is only logged.
                try {
                    dto1 = Double.parseDouble(dto1Str);
                    dto2 = Double.parseDouble(dto2Str);
                    dto3 = Double.parseDouble(dto3Str);
                    dto4 = Double.parseDouble(dto4Str);
                    dto5 = Double.parseDouble(dto5Str);
                } catch (Exception ex) {
                    UiUtils.logError(ex, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                }
                // Records that the discounts came from the dialog; it is stored in modifdto only
                // when the total is recomputed.
                mod = true;
            }

            // 5) Cantidad/importe base
            selectedProduct.setNumber(HelperApp.formatNumber(this, qtyStr));
            String valorexistente = selectedProduct.price;
            // Despite its name, this is the product's unit price, the base on which the discounts
            // are applied.
            double cantreal = Double.parseDouble(valorexistente);

            // 6) Recalcular el subtotal si la cantidad es 0 o cambió algún descuento
            try {
                // Recalculation is skipped only when the quantity is nonzero and all five
                // discounts equal those already stored on the product.
                if (!qtyStr.equals("0")
                        && selectedProduct.dto  == dto1
                        && selectedProduct.dto1 == dto2
                        && selectedProduct.dto2 == dto3
                        && selectedProduct.dto3 == dto4
                        && selectedProduct.dto4 == dto5) {
                    // No cambió nada relevante
                } else {
                    String descpro = selectedProduct.getDescpro();
                    double descsobretotal = selectedProduct.getDescSobreTotal();

                    // Index 0 is the discounted subtotal; index 1 is the amount left after the
                    // discounts, turned into the net discount below.
                    double[] aplvc = HelperApp.applyDiscounts(
                            Wizard_presupuesto_2_pro.this,
                            cantreal, dto1, dto2, dto3, dto4, dto5, descpro, descsobretotal
                    );
                    double subtotal = aplvc[0];
                    // Since totalneto = cantreal - aplvc[1], the baserecargo computed next equals
                    // aplvc[1], the amount the bonificaciones and IVA are worked on.
                    double totalneto = cantreal -  aplvc[1];

                    // Builds the display text of the net discount amount, the five percentages and
                    // the product's descpro value.
                    String descuentos = HelperApp.buildDiscountText(Wizard_presupuesto_2_pro.this, currencySymbol, HelperApp.formatAmount(Wizard_presupuesto_2_pro.this, totalneto),
                            new String[]{
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto1)),
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto2)),
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto3)),
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto4)),
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto5)),
                                    HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, selectedProduct.getDescpro())
                            }
                    );

                    // Bonificaciones en cascada
                    double baserecargo = cantreal - totalneto;

                    // Each bonificación is taken on what the previous ones leave, as on the path
                    // below. For example, base 80 with rates 10 and 5 gives 8, then 5% of 72, 3.6.
                    double sobdesc1 = baseRate / 100 * baserecargo;
                    double sobdesc2 = bonificacion2 / 100 * (baserecargo - sobdesc1);
                    double sobdesc3 = bonificacion3 / 100 * (baserecargo - sobdesc1 - sobdesc2);

                    // A product whose AplicaBonificacion is "0" gets none of the three cascading
                    // bonificaciones, whatever the rates.
                    if(selectedProduct.getAplicaBonificacion().equals("0")){
                        sobdesc1=0;
                        sobdesc2=0;
                        sobdesc3=0;
                    }

                    // Any discount of exactly 100 marks a gift: the subtotal from
                    // HelperApp.applyDiscounts stays, with no IVA or internal taxes added.
                    if(dto1 == 100 || dto2 == 100 || dto3 == 100 || dto4 == 100 || dto5 == 100){
                        // Regalos: descuento completo, sin Recargo.
                    } else {
                        // Worked example: neto 100 with IVA 21 gives an IVA amount of 21; with
                        // internal taxes of 5 the subtotal is 126. Internal taxes are added as a
                        // fixed amount, not a percentage.
                        double neto = UiUtils.applyExtraDiscounts(baserecargo, sobdesc1, sobdesc2, sobdesc3);

                        double ivapro = selectedProduct.iva, impuestosinternos = selectedProduct.impinternos;

                        values = ivapro * neto / 100;
                        subtotal = neto + values +  impuestosinternos;
                    }

                    // In the gift case values is still 0, so iva_importe is stored as "0".
                    selectedProduct.descuentos = descuentos;
                    selectedProduct.setDescription(String.valueOf(subtotal));
                    selectedProduct.priceoriginal = String.valueOf(subtotal);
                    selectedProduct.dto = dto1;
                    selectedProduct.dto1 = dto2;
                    selectedProduct.dto2 = dto3;
                    selectedProduct.dto3 = dto4;
                    selectedProduct.dto4 = dto5;
                    // Stays false when the quantity is "0", so a zeroed line is not marked as
                    // having edited discounts.
                    selectedProduct.modifdto = mod;
                    selectedProduct.iva_importe = String.valueOf(values);

                }
            } catch (Exception ex) {
                UiUtils.logError(ex, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
            }

            // 7) Refrescar
            updateItems(products, selectedProduct,true);
            productAdapter.notifyDataSetChanged();

        } else {
            // Non-discount path: the product is found by the identificador shown on the card under
            // rootView, not through selectedProduct.
            dto1Str = HelperApp.formatNumber(Wizard_presupuesto_2_pro.this,dto1Str);
            dto2Str = HelperApp.formatNumber(Wizard_presupuesto_2_pro.this,dto2Str);
            dto3Str = HelperApp.formatNumber(Wizard_presupuesto_2_pro.this,dto3Str);
            dto4Str = HelperApp.formatNumber(Wizard_presupuesto_2_pro.this,dto4Str);
            dto5Str = HelperApp.formatNumber(Wizard_presupuesto_2_pro.this,dto5Str);

            TextView number = rootView.findViewById(R.id.card_number);
            String idProdCard = ((TextView) rootView.findViewById(R.id.identificador)).getText().toString();

            // Counts rows until the match; because the loop breaks on the first match, this ends
            // as the matched product's index in the adapter list.
            int position = 0;
            for (ProductModel pr : productAdapter.products) {
                // Rows without a name or identificador are skipped, and only the first match is
                // handled.
                if (pr.getName() != null && pr.getIdentificador() != null && pr.getIdentificador().equals(idProdCard)) {
                    double cant = Double.parseDouble(qtyStr);

                    // Duplicate path: a copy gets a new identificador, the original id plus "_"
                    // and a random UUID, so both lines can be told apart in the lists.
                    if(accion==1) {
                        pr = pr.copy();
                        pr.isnew = true;
                        pr.setIdentificador(pr.getIdentificador()+"_"+UUID.randomUUID().toString());

                        String idProd = idProdCard;

                        // Strips any earlier suffix, e.g. "A12_x" becomes "A12", so pricing is
                        // looked up by the base product id.
                        if(idProd.contains("_")) {
                            idProd = idProd.substring(0,idProd.indexOf("_"));
                        }

                        // A client with an empty price list gets price "0" for the duplicate.
                        if(cliente.getListapre().equals("")){
                            pr.price = "0";
                        }else{
                            // Column 0 is JSON holding "precio", column 1 a discount percentage
                            // and column 2 a promotional price; with no row or no "precio" key,
                            // the copied price stays.
                            Cursor cursor = AppDatabase.getInstance(this).getClientPricing(cliente, idProd, companyCode);
                            if (cursor != null && cursor.moveToNext()) {
                                try {
                                    String pricesJson = cursor.getString(0);
                                    JSONObject json = new JSONObject(pricesJson);
                                    if (json.has("precio")) {
                                        String pcios = json.getString("precio");
                                        double descuent1 = cursor.getString(1) == null ? 0 : Double.parseDouble(cursor.getString(1));
                                        String promocio = cursor.getString(2) == null ? "" : cursor.getString(2);

                                        // A nonzero discount wins over the promotion: for example,
                                        // precio 200 with 10 gives 200 - 20 = 180; only when it is
                                        // 0 is a non-empty promotional price used.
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
                            // The cursor is closed whether or not a row was read.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                    double[] valor_autorizado_a_descontar = null;
                    try {
                        // Asks for the discounts allowed for this client, discount group, quantity
                        // and package, which are compared below with the dialog's values.
                        valor_autorizado_a_descontar = AppDatabase.getInstance(this).findDtoAuto(cliente,
                                pr.grupo_dto,
                                cant,
                                user.getPermisos().codigoempresa,
                                pr.getDtocli(),
                                pr.getPrecli(),
                                pr.incremento,
                                pr.getBulto()
                        );
                        // Any difference from the authorised values on a nonzero quantity flags
                        // the line as edited and shows the card's indicator; a zero quantity
                        // always clears it.
                        if(cant != 0 && (valor_autorizado_a_descontar[0] != Double.parseDouble(dto1Str) || valor_autorizado_a_descontar[1] != Double.parseDouble(dto2Str) || valor_autorizado_a_descontar[2] != Double.parseDouble(dto3Str) || valor_autorizado_a_descontar[3] != Double.parseDouble(dto4Str) || valor_autorizado_a_descontar[4]!= Double.parseDouble(dto5Str))){
                            pr.modifdto = true;
                            rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                        }else{
                            pr.modifdto = false;
                            rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                        }
                    } catch (Exception sqlex) {
                        // On any failure in the lookup or parsing, modifdto and the indicator keep
                        // their previous state.
                        sqlex.printStackTrace();
                    }

                    // Booleano para los regalos.
                    boolean es_regalo=false;
                    // This is a substring test, so any discount text containing "100" marks the
                    // line as a gift label, unlike the exact numeric test used for the totals.
                    if (dto1Str.contains("100") || dto2Str.contains("100") || dto3Str.contains("100") || dto4Str.contains("100") || dto5Str.contains("100")) {
                        es_regalo=true;
                    }

                    // Only duplicated lines get the type label, with a gift suffix when one
                    // applies.
                    if(pr.isnew){
                        TextView tipo = rootView.findViewById(R.id.card_tipo);
                        tipo.setText("Producto Duplicado");
                        if(es_regalo) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }

                    // The cart entry with the same identificador supplies the current discounts,
                    // which are kept when the quantity is zero.
                    ProductModel recov = HelperApp.findProduct(pr.getIdentificador(), cartItems);
                    double dto1 = recov.dto;
                    double dto2 = recov.dto1;
                    double dto3 = recov.dto2;
                    double dto4 = recov.dto3;
                    double dto5 = recov.dto4;

                    // Same activation and counting rules as the discount-enabled path, keyed by
                    // this row's identificador.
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

                        // The original card turns light green to show it now has a quantity.
                        if(accion!=1){
                            CardView cvProd = rootView.findViewById(R.id.cvProducto);
                            cvProd.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                        }
                        // As above, values parsed before a failure stay and the rest keep the cart
                        // values.
                        try {
                            dto1  = Double.parseDouble(dto1Str);
                            dto2  = Double.parseDouble(dto2Str);
                            dto3  = Double.parseDouble(dto3Str);
                            dto4  = Double.parseDouble(dto4Str);
                            dto5  = Double.parseDouble(dto5Str);
                        } catch (Exception ex) {
                            UiUtils.logError(ex, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                        }
                    }

                    // The quantity is stored on the model in both modes, while the card number
                    // text changes only for the original product.
                    pr.setNumber(HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, qtyStr));

                    if (accion != 1) {
                        number.setText(HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, qtyStr));
                    }

                    String valorexistente = pr.price;
                    // Unit price used as the discount base; for a duplicate this is the price just
                    // looked up for the client.
                    double cantreal = Double.parseDouble(valorexistente);
                    try {
                        // Same skip rule as the discount-enabled path: a nonzero quantity with
                        // unchanged discounts keeps the stored total.
                        if(!qtyStr.equals("0") && pr.dto == dto1 && pr.dto1 == dto2 && pr.dto2 == dto3 && pr.dto3 == dto4 && pr.dto4 == dto5){
                            // No hago nada
                        } else { // Cantidad 0 o algún descuento cambió.
                            String descpro = pr.getDescpro();
                            double descsobretotal = pr.getDescSobreTotal();

                            double[] aplvc = HelperApp.applyDiscounts(Wizard_presupuesto_2_pro.this,cantreal, dto1, dto2, dto3, dto4, dto5, descpro, descsobretotal);
                            double subtotal = aplvc[0];
                            // As above, cantreal minus this is the net discount amount, and it
                            // becomes baserecargo.
                            double totalneto = cantreal - aplvc[1];

                            String descuentos = HelperApp.buildDiscountText(Wizard_presupuesto_2_pro.this, currencySymbol, HelperApp.formatAmount(Wizard_presupuesto_2_pro.this, totalneto),
                                    new String[]{
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto1)),
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto2)),
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto3)),
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto4)),
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, String.valueOf(dto5)),
                                            HelperApp.formatNumber(Wizard_presupuesto_2_pro.this, pr.getDescpro())
                                    }
                            );

                            // Bonificaciones en cascada
                            double baserecargo = cantreal - totalneto;
                            // Same cascade as the other path, written with a running remainder:
                            // each rate applies to what is left after the earlier ones.
                            double restante = baserecargo;

                            double sobdesc1 = baseRate / 100 * restante;
                            restante -= sobdesc1;

                            double sobdesc2 = bonificacion2 / 100 * restante;
                            restante -= sobdesc2;

                            double sobdesc3 = bonificacion3 / 100 * restante;

                            // AplicaBonificacion "0" cancels all three bonificaciones for this
                            // product.
                            if(pr.getAplicaBonificacion().equals("0")){
                                sobdesc1=0;
                                sobdesc2=0;
                                sobdesc3=0;
                            }

                            // Exact 100 on any discount keeps the discounted subtotal with no IVA
                            // or internal taxes.
                            if(dto1 == 100 || dto2 == 100 || dto3 == 100 || dto4 == 100 || dto5 == 100){
                                // Regalos: descuento completo, sin Recargo.
                            } else {
                                double neto = UiUtils.applyExtraDiscounts(baserecargo, sobdesc1, sobdesc2, sobdesc3);

                                double ivapro = pr.iva, impuestosinternos = pr.impinternos;

                                // The IVA amount is written to the card's iva view even for a
                                // duplicate, unlike the description and discount views below.
                                values = ivapro * neto / 100;
                                ((TextView) rootView.findViewById(R.id.iva)).setText(currencySymbol + HelperApp.formatAmount(Wizard_presupuesto_2_pro.this, values));
                                subtotal = neto + values + impuestosinternos;
                            }

                            // Discount text, totals, the five percentages and the IVA amount are
                            // all saved on the line model so the lists show the new figures.
                            pr.descuentos = descuentos;
                            pr.setDescription(String.valueOf(subtotal));
                            pr.priceoriginal = String.valueOf(subtotal);
                            pr.dto = dto1;
                            pr.dto1 = dto2;
                            pr.dto2 = dto3;
                            pr.dto3 = dto4;
                            pr.dto4 = dto5;
                            pr.iva_importe = String.valueOf(values);

                            // Only the original product's card shows the new total and discount
                            // text.
                            if(accion != 1){
                                ((TextView) rootView.findViewById(R.id.card_description)).setText(currencySymbol + HelperApp.formatAmount(Wizard_presupuesto_2_pro.this, subtotal));
                                ((TextView) rootView.findViewById(R.id.descuentos)).setText(descuentos);
                            }

                        }
                    } catch (Exception ex) {
                        UiUtils.logError(ex, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                    // A duplicate is added to the adapter list and the adapter is rebuilt instead
                    // of replacing a cart entry.
                    if(accion == 1) {
                        pr.isnew = true;
                        boolean gridMode = productAdapter.gridMode;

                        // A duplicate with quantity "0" is never inserted; otherwise it goes right
                        // after the original row.
                        if(!qtyStr.equals("0") ){
                            productAdapter.products.add(position+1, pr);
                        }

                        ArrayList<BonificacionRecargo> bonificaciones = budget.getBonificacionesRecargo();
                        String p_pedidos_descuento = user.getPermisos().p_pedidos_descuento;
                        String descuento2 = user.getPermisos().descuento2;
                        String descuento3 = user.getPermisos().descuento3;
                        String descuento4 = user.getPermisos().descuento4;
                        String descuento5 = user.getPermisos().descuento5;
                        // The new adapter gets the current list and settings; gridMode is copied
                        // across because the constructor does not take it.
                        productAdapter = new ProductAdapter(-1, productAdapter.products, defaultViewType, boxFlags, labelArray, "", "", bonificaciones, cliente, defaultPriceList, false, companyCode, allowEdit, csProdTexto, auxWa, busyFlagTwo, defaultDiscountType);
                        productList.removeAllViews();
                        productList.setAdapter(productAdapter);
                        productAdapter.gridMode = gridMode;
                        // gridMode true gets a single-column LinearLayoutManager, false a
                        // two-column grid.
                        productList.setLayoutManager(gridMode ? new LinearLayoutManager(productList.getContext()) : new GridLayoutManager(productList.getContext(), 2));
                        // Keeps the original row in view after the rebuild moved the list.
                        productList.scrollToPosition(position);
                        productAdapter.notifyDataSetChanged();

                    } else {
                        // For an edit of an existing line, the cart entry at the matched position
                        // is replaced; the last argument is false when the line is a duplicate.
                        cartItems = HelperApp.replaceProduct(cartItems, pr, position, !pr.isnew);

                    }

                    // The catalog list is updated for both edits and duplicates.
                    updateItems(products, pr, true);
                    // A line set to quantity "0" leaves the catalog list after it was updated.
                    if(qtyStr.equals("0")){
                        products.remove(pr);
                    }
                    // Stops at the first product with the card's identificador, so position still
                    // holds its index.
                    break;
                }
                // Advanced only for rows that do not match.
                position++;
            }
        }
        // Runs after either path so the soft keyboard stays hidden after the dialog closes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
