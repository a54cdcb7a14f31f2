/*
 * An order-entry screen that keeps the product-selection state of an order and recalculates one
 * product line when the user confirms a quantity and five discount percentages. applyDiscounts
 * takes one of two routes, chosen by discountsEnabled. The first route reloads the selected
 * product's stored discounts from the database and recalculates selectedProduct in place. The
 * second route finds the edited card's product in adapter.products by identifier, and in mode 1 it
 * duplicates that product with a client-specific price. It then recalculates price and VAT and
 * writes the result to the card views, to allItems, or to a rebuilt adapter. Both routes keep
 * selectedCount, selectedCodes and selectedProducts in step and update the badge.
 */
package com.gartevik.glisergo;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import dialogs.LoadingDialog;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import helper.AppDatabase;
import helper.ActionHandler;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import org.json.JSONObject;

public class Wizard_order_2_pro extends AppCompatActivity
        implements SearchView.OnQueryTextListener,
        View.OnClickListener,
        ActionHandler.ActionCallbacks,
        ProductAdapter.ProductActionListener, ProductAdapter.OrderActions,
        HelperApp.HelperCallback {

    /**
     * allItems is the second route's reference list: stored discounts are read from it with
     * HelperApp.findProduct, and edited products are written back with HelperApp.replaceProduct.
     */
    public ArrayList allItems, extraList, groupList;
    public String customerNote;
    public LoadingDialog loadingDialog;
    /**
     * The product card being edited; its child views (cvProducto, card_number, identificador, iva,
     * descuentos and others) are read and written by applyDiscounts.
     */
    public View rootView;
    public UsuarioModel user;
    public PedidoModel order;
    /**
     * Lines currently in the order; applyDiscounts passes each edited product to
     * updateSelectedProducts and removes it again when the quantity is "0".
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    public List<Object> displayItems;
    /**
     * Count shown by updateBadge, kept equal to the size of selectedCodes: it rises only when a
     * code is new and falls only when the code is present and the count is nonzero, so re-editing
     * a product never counts it twice.
     */
    public int selectedCount = 0;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public ArrayList<String> selectedFilters;
    public ClienteModel client;
    /**
     * Passed to the ProductAdapter constructor when the adapter is rebuilt after a duplicate is
     * inserted.
     */
    public int columnCount = 2;
    public FastScrollRecyclerView productList;
    public boolean isAcopio;
    public String cajaPetiquetaParts[];
    /**
     * These defaults and caja fields are forwarded unchanged to the rebuilt ProductAdapter.
     */
    public String cajaProducto = "111000000", companyCode, csProdText, auxWaText, defaultPriceList = "1", defaultDiscount = "0";
    public int filterIndex = 0;
    /**
     * discountsEnabled picks which of the two routes in applyDiscounts runs.
     */
    public boolean csProdEnabled, hasCaja, hasChanged, discountsEnabled;
    public String currencySymbol;
    /**
     * Percentages applied as the A, B and C deductions on the discounted price; they are also
     * passed to ProductModel.parseCursor.
     */
    public double minPrice = 0.0, bonusB = 0.0, averageCost = 0.0;
    public HashMap<String, ProductoMasComprado> topSellers;
    public ProductAdapter adapter;
    /**
     * The product the first route of applyDiscounts recalculates; it must be set before that route
     * runs.
     */
    public ProductModel selectedProduct;
    public double totalAmount, totalDiscount;

    /**
     * Applies a confirmed quantity (numero) and five discount percentages (dto to dto4, as text)
     * to one product. casoboton 1 means the product is handled as a duplicate line and its card is
     * left uncoloured and unchanged. In all cases the soft keyboard is hidden at the end.
     */
    @SuppressLint("SetTextI18n")
    public final void applyDiscounts(int casoboton, String numero, String dto, String dto1, String dto2, String dto3, String dto4) {
        String descuentos;
        // Stays 0 when any discount is exactly 100, because VAT is then not computed.
        double iva_importe=0.0;
        boolean modifDescuentos = false;

        // The true route uses discounts stored in the database for the product; the false route
        // works on the card's product in adapter.products.
        if (discountsEnabled) {
            double cantidad = Double.parseDouble(numero);
            // The discount strings are normalised by formatNumber before they are parsed with
            // Double.parseDouble further down.
            dto=HelperApp.formatNumber(this,dto);
            dto1=HelperApp.formatNumber(this,dto1);
            dto2=HelperApp.formatNumber(this,dto2);
            dto3=HelperApp.formatNumber(this,dto3);
            dto4=HelperApp.formatNumber(this,dto4);

            // Reloads the product for this client and takes the first product of the first list
            // that parseCursor returns. The query must yield at least one product. Its stored dto
            // to dto4 become the baseline used when the quantity is zero.
            ProductModel producto_original = (ProductModel) ((List) ProductModel.parseCursor(AppDatabase.getInstance(this).getProductForClient(client, selectedProduct.getIdentificador(),false, companyCode), this, client.getListapre(), minPrice, bonusB, averageCost, client, companyCode).get(0)).get(0);
            double dtooriginal = producto_original.dto;
            double dto1original = producto_original.dto1;
            double dto2original = producto_original.dto2;
            double dto3original = producto_original.dto3;
            double dto4original = producto_original.dto4;

            // The check compares text, so only the exact string "0" unselects; for example "0.0"
            // follows the selecting path.
            if (numero.equals("0")) {
                // Enable "N" marks a selected product and "S" an unselected one, so only a
                // selected product is unselected here.
                if (!selectedProduct.getEnable().equals("S")) {
                    if (selectedCount != 0 && (selectedCodes.contains(selectedProduct.getIdentificador()) )) {
                        selectedCount--;
                        selectedCodes.remove(selectedProduct.getIdentificador());
                        updateBadge();
                    }

                    selectedProduct.setEnable("S");

                    // In mode 1 the card's colour is left as it is.
                    if (casoboton != 1){ //dejamos la tarjeta color blanco si no esta activo
                        final CardView card = rootView.findViewById(R.id.cvProducto);
                        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    }

                    modifDescuentos = false;

                }
            } else {
                // Adds the code only once, so confirming the same product again keeps the count
                // unchanged.
                if (!(selectedCodes.contains(selectedProduct.getIdentificador()) )) {
                    selectedCount++;
                    selectedCodes.add(selectedProduct.getIdentificador());
                    updateBadge();
                }
                selectedProduct.setEnable("N");

                // The typed discounts replace the stored ones. If one fails to parse, the values
                // assigned before it are kept and the rest stay stored; for example, a bad dto2
                // keeps the new dto and dto1.
                try {
                    dtooriginal = Double.parseDouble(dto);
                    dto1original = Double.parseDouble(dto1);
                    dto2original = Double.parseDouble(dto2);
                    dto3original = Double.parseDouble(dto3);
                    dto4original = Double.parseDouble(dto4);
                }catch (Exception e){
                    UiUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                }

                modifDescuentos = true;
            }

            // The quantity is stored on the product in the app's number format.
            selectedProduct.setNumber(HelperApp.formatNumber(this,numero));

            // The price is parsed outside the try, so a non-numeric price aborts the method here.
            double precio = Double.parseDouble(selectedProduct.price);
            try {
                // A recalculation runs only for quantity "0" or when some discount differs from
                // the product's current one. For example, re-entering the same five discounts with
                // a nonzero quantity keeps the previous price and discount text.
                if(numero.equals("0")||(selectedProduct.dto!=dtooriginal || selectedProduct.dto1!=dto1original || selectedProduct.dto2!=dto2original|| selectedProduct.dto3!= dto3original || selectedProduct.dto4!=dto4original)){ //si la cantidad es cero o si cambio algun dto calculamos descuentos
                    // Element 0 is the starting final price; element 1 is the price after
                    // discounts. With precio 100 and element 1 equal to 81, totalDescuentos is 19
                    // and precioConDescuento below is 81 again.
                    double[] resFinal = HelperApp.applyDiscounts(this, precio, dtooriginal, dto1original, dto2original, dto3original, dto4original, selectedProduct.getDesprea(), selectedProduct.getDtopromo());

                    double pvpCalculado = resFinal[0];
                    double dtoTotal = resFinal[1];

                    double totalDescuentos = precio - dtoTotal;
                    String mostrarDescuentos = HelperApp.buildDiscountText(this,currencySymbol, HelperApp.formatAmount(this,totalDescuentos), new String[]{HelperApp.formatNumber(this,String.valueOf(dtooriginal)), HelperApp.formatNumber(this,String.valueOf(dto1original)), HelperApp.formatNumber(this,String.valueOf(dto2original)), HelperApp.formatNumber(this,String.valueOf(dto3original)), HelperApp.formatNumber(this,String.valueOf(dto4original)), HelperApp.formatNumber(this,selectedProduct.getDesprea())});

                    // Aplicar A, B, C si corresponde
                    double precioConDescuento = precio - totalDescuentos;
                    // On this route A, B and C are each a percentage of the same discounted price.
                    // For example, with 81 and minPrice 10, a is 8.1.
                    double a = minPrice / 100 * precioConDescuento;
                    double b = bonusB / 100 * precioConDescuento;
                    double c = averageCost / 100 * precioConDescuento;
                    // A product with apboni "0" gets none of the A, B or C deductions.
                    if (selectedProduct.getApboni().equals("0")) {
                        a = 0;
                        b = 0;
                        c = 0;
                    }

                    // IVA si no hay 100% descuentos
                    if (dtooriginal != 100 && dto1original != 100 && dto2original != 100 && dto3original != 100 && dto4original != 100) {
                        double neto = UiUtils.applyDeductions(precioConDescuento, a, b, c);
                        // iva is a percentage of the net. For example, neto 72.9 at 21 gives
                        // 15.309, to which the fixed impinternos amount is added.
                        double iva_imp = selectedProduct.iva * neto / 100;
                        pvpCalculado = neto + iva_imp + selectedProduct.impinternos;
                        iva_importe=iva_imp;
                    }

                    // The price is stored unrounded through String.valueOf; rounding happens only
                    // where formatAmount is used for display.
                    String pvpTotalStr = String.valueOf(pvpCalculado);
                    descuentos = mostrarDescuentos;
                    selectedProduct.descuentos = descuentos;
                    selectedProduct.setDescription(pvpTotalStr);
                    selectedProduct.priceoriginal = pvpTotalStr;
                    selectedProduct.dto=dtooriginal;
                    selectedProduct.dto1 = dto1original;
                    selectedProduct.dto2 = dto2original;
                    selectedProduct.dto3 = dto3original;
                    selectedProduct.dto4 = dto4original;
                    // True only when a nonzero quantity came with typed discounts.
                    selectedProduct.modifdto = modifDescuentos;
                    selectedProduct.iva_importe = String.valueOf(iva_importe);

                }

            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
            }

            // The product is merged into selectedProducts first and then removed when the quantity
            // is zero, so a zeroed line leaves the order.
            updateSelectedProducts(selectedProducts, selectedProduct, true);
            if (numero.equals("0")) {
                selectedProducts.remove(selectedProduct);
            }
            // The whole list is redrawn so the card reflects the new enable state and price.
            adapter.notifyDataSetChanged();

        } else { //el manejo de modif descuentos es solo con JSON
            dto=HelperApp.formatNumber(this,dto);
            dto1=HelperApp.formatNumber(this,dto1);
            dto2=HelperApp.formatNumber(this,dto2);
            dto3=HelperApp.formatNumber(this,dto3);
            dto4=HelperApp.formatNumber(this,dto4);

            // The card's quantity label is updated only outside mode 1.
            TextView card_number = rootView.findViewById(R.id.card_number);
            // The identifier shown on the card is the key for finding the product in
            // adapter.products; in mode 1 it is later reduced to the part before the first
            // underscore for the price lookup.
            String auxaux = ((TextView) rootView.findViewById(R.id.identificador)).getText().toString();

            // A linear scan that stops at the first product whose identifier matches, through the
            // break at the end.
            for (int i = 0; i < adapter.products.size(); i++) {
                ProductModel producto = adapter.products.get(i);
                if (producto.getName() != null) {

                    if (producto.getIdentificador() != null) {
                        if (producto.getIdentificador().equals(auxaux)) {

                            double cantidad = Double.parseDouble(numero);
                            // Mode 1 works on a copy marked isnew. Its identifier gets "_" plus a
                            // random UUID so it differs from the original in selectedCodes. For
                            // example, "AB_1" becomes "AB_1_<uuid>", and the price lookup then
                            // uses "AB".
                            if (casoboton == 1) {
                                // Crear una copia
                                producto = producto.copy();
                                producto.isnew = true;
                                producto.setIdentificador(producto.getIdentificador()+"_"+UUID.randomUUID().toString());
                                int cambio = producto.getIdentificador().indexOf("_");
                                if(cambio>=0){auxaux = producto.getIdentificador().substring(0,cambio);}
                                // A client without a price list gives the duplicate a price of 0.
                                if (client.getListapre().equals("")) {
                                    producto.price = "0";
                                } else {
                                    // Cursor columns used: 0 is JSON text with a "precio" key, 1
                                    // is a percentage cut and 2 is an alternative price text.
                                    Cursor cursor = AppDatabase.getInstance(this).getClientPricing(client, auxaux, companyCode);
                                    if (cursor != null && cursor.moveToNext()) {
                                        try {
                                            String listaprecios = cursor.getString(0);
                                            JSONObject jsonObject = new JSONObject(listaprecios);// Construyendo el objeto JSONObject
                                            if (jsonObject.has("precio")) {
                                                String aux2 = jsonObject.getString("precio");// Obteniendo el precio como cadena
                                                double precioconcliente = 0;
                                                if (cursor.getString(1) == null) {
                                                    precioconcliente = 0;
                                                } else {
                                                    precioconcliente = Double.parseDouble(cursor.getString(1));
                                                }
                                                String dtcli = "";
                                                if (cursor.getString(2) == null) {
                                                    dtcli = "";
                                                } else {
                                                    dtcli = cursor.getString(2);
                                                }
                                                // The percentage cut takes precedence over column 2.
                                                // For example, precio 200 with 15 gives 170.
                                                if (precioconcliente != 0) {
                                                    double preciodoble = Double.parseDouble(aux2);
                                                    preciodoble = preciodoble - (preciodoble * precioconcliente / 100);
                                                    aux2 = "" + preciodoble;
                                                } else if (!dtcli.equals("")) {
                                                    aux2 = String.valueOf(dtcli);
                                                }

                                                producto.price = aux2;
                                            }

                                        } catch (Exception e) {
                                            // If parsing fails, the copy keeps the price it was
                                            // copied with.
                                            e.printStackTrace();
                                        }
                                    }
                                    // The cursor is closed whether or not a row was read.
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }


                            // modif descuentos con JSON nuevo
                            try {
                                // Compares the automatic discounts for this quantity with the
                                // typed ones. Any difference sets modifdto and shows
                                // card_modifdescuento; a zero quantity always hides it. If this
                                // throws, modifdto is left as it was.
                                double[] nuevosDtos = AppDatabase.getInstance(this).findDtoAuto(client, producto.grupo_dto, Double.parseDouble(numero), user.getPermisos().codigoempresa, producto.getDtocli(), producto.getPrecli(), producto.incremento, producto.getBulto());

                                if (Double.parseDouble(numero) != 0) {
                                    if (nuevosDtos[0] != Double.parseDouble(dto) || nuevosDtos[1] != Double.parseDouble(dto1) || nuevosDtos[2] != Double.parseDouble(dto2) || nuevosDtos[3] != Double.parseDouble(dto3) || nuevosDtos[4] != Double.parseDouble(dto4)) {
                                        producto.modifdto = true;
                                        rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                                    } else {
                                        producto.modifdto = false;
                                        rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                                    }
                                } else {
                                    producto.modifdto = false;
                                    rootView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            boolean regalo = false;

                            // A text check: any discount whose text contains "100", such as "100"
                            // or "1000", marks the line as a gift for the label below.
                            if (dto.contains("100") || dto1.contains("100") || dto2.contains("100") || dto3.contains("100") || dto4.contains("100")) {
                                regalo = true;
                            }

                            // Only copies, or items made as copies earlier, get the "Producto
                            // Duplicado" label.
                            if (producto.isnew) {
                                TextView card_tipo = rootView.findViewById(R.id.card_tipo);
                                card_tipo.setText("Producto Duplicado");
                                if (regalo) {
                                    card_tipo.setText("Producto Duplicado | REGALO");
                                }
                            }

                            // The current discounts of the matching item in allItems are the
                            // baseline; they are replaced by the typed ones on both quantity paths
                            // that change selection.
                            ProductModel producto_original = HelperApp.findProduct(producto.getIdentificador(),allItems);

                            double dtooriginal = producto_original.dto;
                            double dto1original = producto_original.dto1;
                            double dto2original = producto_original.dto2;
                            double dto3original = producto_original.dto3;
                            double dto4original = producto_original.dto4;

                            // Zero quantity unselects the product. If it was already unselected,
                            // the baseline discounts from allItems stay in use.
                            if (numero.equals("0")) {//borrar descuento
                                if (!producto.getEnable().equals("S")) {

                                    if (selectedCount != 0 && (selectedCodes.contains(producto.getIdentificador()) )) {
                                        selectedCount--;
                                        selectedCodes.remove(producto.getIdentificador());
                                        if(producto.isnew){
                                            // A duplicate is removed from the visible list at
                                            // index i. The method still uses producto afterwards,
                                            // and the scan ends with the break.
                                            adapter.products.remove(i);
                                            adapter.notifyItemRemoved(i);
                                        }
                                        updateBadge();
                                    }

                                    producto.setEnable("S");
                                    if (casoboton != 1){ //dejamos la tarjeta color blanco si no esta activo
                                        final CardView card = rootView.findViewById(R.id.cvProducto);
                                        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                                    }

                                    // Here the typed discounts are parsed only when the product
                                    // was selected, after the discount check above.
                                    try {
                                        dtooriginal = Double.parseDouble(dto);
                                        dto1original = Double.parseDouble(dto1);
                                        dto2original = Double.parseDouble(dto2);
                                        dto3original = Double.parseDouble(dto3);
                                        dto4original = Double.parseDouble(dto4);
                                    } catch (Exception e) {
                                        UiUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                                    }
                                }
                            } else {//añadir descuento

                                if (!(selectedCodes.contains(producto.getIdentificador()) )) {
                                    selectedCount++;
                                    selectedCodes.add(producto.getIdentificador());
                                    updateBadge();
                                }
                                producto.setEnable("N");
                                // Outside mode 1 the selected card turns green, matching the white
                                // used when it is unselected.
                                if (casoboton != 1){ //marcamos la tarjeta en verde si esta activo
                                    final CardView card = rootView.findViewById(R.id.cvProducto);
                                    card.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                                }

                                try {
                                    dtooriginal = Double.parseDouble(dto);
                                    dto1original = Double.parseDouble(dto1);
                                    dto2original = Double.parseDouble(dto2);
                                    dto3original = Double.parseDouble(dto3);
                                    dto4original = Double.parseDouble(dto4);
                                } catch (Exception e) {
                                    UiUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                                }
                            }
                            producto.setNumber(HelperApp.formatNumber(this,numero));

                            // In mode 1 the shown card belongs to the original, so its quantity
                            // label is not overwritten.
                            if (casoboton != 1){
                                card_number.setText(HelperApp.formatNumber(this,numero));
                            }

                            // Parsear precio
                            double precio = Double.parseDouble(producto.price);
                            // Aplicar descuentos
                            try {
                                // Same recalculation rule as on the first route: quantity "0" or a
                                // changed discount.
                                if(numero.equals("0")||(producto.dto!=dtooriginal || producto.dto1!=dto1original || producto.dto2!=dto2original|| producto.dto3!= dto3original || producto.dto4!=dto4original)){ //si la cantidad es cero o si cambio algun dto calculamos descuentos
                                    double[] resFinal = HelperApp.applyDiscounts(this, precio, dtooriginal, dto1original, dto2original, dto3original, dto4original, producto.getDesprea(), producto.getDtopromo());

                                    double pvpCalculado = resFinal[0];
                                    double dtoTotal = resFinal[1];

                                    double totalDescuentos = precio - dtoTotal;
                                    String mostrarDescuentos = HelperApp.buildDiscountText(this,currencySymbol, HelperApp.formatAmount(this,totalDescuentos), new String[]{HelperApp.formatNumber(this,String.valueOf(dtooriginal)), HelperApp.formatNumber(this,String.valueOf(dto1original)), HelperApp.formatNumber(this,String.valueOf(dto2original)), HelperApp.formatNumber(this,String.valueOf(dto3original)), HelperApp.formatNumber(this,String.valueOf(dto4original)), HelperApp.formatNumber(this,producto.getDesprea())});

                                    // Aplicar A, B, C si corresponde
                                    double precioConDescuento = precio - totalDescuentos;
                                    // On this route the deductions cascade. For example, on 100
                                    // with 10, 5 and 2 percent: a is 10, b is 5% of 90 = 4.5, and
                                    // c is 2% of 85.5 = 1.71.
                                    double a = minPrice / 100 * precioConDescuento;
                                    double b = bonusB / 100 * (precioConDescuento - a);
                                    double c = averageCost / 100 * (precioConDescuento - a - b);
                                    if (producto.getApboni().equals("0")) {
                                        a = 0;
                                        b = 0;
                                        c = 0;
                                    }

                                    // IVA si no hay 100% descuentos
                                    if (dtooriginal != 100 && dto1original != 100 && dto2original != 100 && dto3original != 100 && dto4original != 100) {
                                        double neto = UiUtils.applyDeductions(precioConDescuento, a, b, c);
                                        iva_importe = producto.iva * neto / 100;
                                        // The VAT label is updated in both modes.
                                        TextView iva = rootView.findViewById(R.id.iva);

                                        iva.setText(currencySymbol + HelperApp.formatAmount(this,iva_importe));

                                        pvpCalculado = producto.impinternos + (neto + iva_importe);
                                    }

                                    String pvpTotalStr = String.valueOf(pvpCalculado);
                                    descuentos = mostrarDescuentos;
                                    producto.descuentos = descuentos;
                                    producto.setDescription(pvpTotalStr);
                                    producto.priceoriginal = pvpTotalStr;
                                    producto.dto = dtooriginal;
                                    producto.dto1 = dto1original;
                                    producto.dto2 = dto2original;
                                    producto.dto3 = dto3original;
                                    producto.dto4 = dto4original;
                                    producto.iva_importe = String.valueOf(iva_importe);

                                    // The card's price and discount text are shown only outside
                                    // mode 1.
                                    if (casoboton != 1) { //no mostramos en la tarjeta el precio
                                        TextView card_description = rootView.findViewById(R.id.card_description);
                                        card_description.setText(currencySymbol + HelperApp.formatAmount(this,pvpCalculado));
                                        TextView descuentosTextView = rootView.findViewById(R.id.descuentos);
                                        descuentosTextView.setText(descuentos);
                                    }
                                }
                            } catch (Exception e) {
                                UiUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                            }

                            // Mode 1 inserts the copy right after the original unless the quantity
                            // is zero. It then rebuilds the adapter over the same list with the
                            // screen's settings and restores gridMode.
                            if (casoboton == 1) {
                                producto.isnew = true;
                                boolean gridmode = adapter.gridMode;
                                if (!numero.equals("0")) {
                                    adapter.products.add(i + 1, producto);
                                }
                                String p_pedidos_descuento = user.getPermisos().p_pedidos_descuento;
                                String descuento2 = user.getPermisos().descuento2;
                                String descuento3 = user.getPermisos().descuento3;
                                String descuento4 = user.getPermisos().descuento4;
                                String descuento5 = user.getPermisos().descuento5;
                                adapter = new ProductAdapter(
                                        -1,
                                        adapter.products,
                                        columnCount,
                                        cajaProducto,
                                        cajaPetiquetaParts,
                                        "",
                                        "",
                                        order.getBoniRec(),
                                        client,
                                        defaultPriceList,
                                        isAcopio,
                                        companyCode,
                                        csProdEnabled,
                                        csProdText,
                                        auxWaText,
                                        hasCaja,
                                        defaultDiscount
                                );
                                // Old child views are cleared before the new adapter is attached.
                                productList.removeAllViews();
                                productList.setAdapter(adapter);
                                adapter.gridMode = gridmode;

                                // gridMode true selects a linear list and false a fixed 2-column
                                // grid; columnCount is not used here.
                                productList.setLayoutManager(
                                        gridmode
                                                ? new LinearLayoutManager(productList.getContext())
                                                : new GridLayoutManager(productList.getContext(), 2)
                                );

                                // Scrolls back to the original so the inserted copy appears next
                                // to it.
                                productList.scrollToPosition(i);
                                adapter.notifyDataSetChanged();

                            } else {

                                // Copiar valores del producto modificado a allItems
                                allItems = HelperApp.replaceProduct(allItems, producto, i, !producto.isnew);
                            }

                            // The line is merged into selectedProducts first and then removed
                            // again for a zero quantity, as on the first route.
                            updateSelectedProducts(selectedProducts, producto, true);
                            if(numero.equals("0")){
                                selectedProducts.remove(producto);
                            }
                            // Only the first matching card is updated.
                            break;
                        }
                    }
                }
            }
        }
        // Runs after either route so the soft keyboard stays hidden once the dialog values are
        // applied.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
