/*
 * Handles the product step of a comodato order wizard. It applies a quantity and up to five
 * discount percentages entered for one product, recomputes that product's shown price and keeps a
 * cart counter in step. updateCartProduct is the entry point. When barcodeScanned is set it hands
 * off to updateCurrentProduct, which works on currentProduct. Otherwise it searches the current
 * page adapter's list for the product whose identificador matches the visible card. Both paths run
 * the same pricing chain (HelperApp.applyDiscounts, three chained percentage reductions, then IVA
 * and impinternos), and both finish by passing the product and products2 to updateItems.
 */
package com.gartevik.glisergo;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter2;
import adaptadores.ProductPagerAdapter;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import org.json.JSONObject;

/**
 * Comodato wizard — Página de productos.
 */
public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity
        implements HelperApp.HelperCallback,
        SearchView.OnQueryTextListener,
        View.OnClickListener,
        ProductAdapter2.ProductCallbacks {

    //region Campos estáticos
    public static UsuarioModel user;
    /**
     * Client whose price list (getListapre) and pricing rows drive the recalculation; it must be
     * set before either update method runs.
     */
    public static ClienteModel client;
    /**
     * Adapter refreshed at the end of the barcode path so the edited currentProduct is redrawn.
     */
    public static ProductPagerAdapter productAdapter;
    /**
     * Cart lines searched by identificador through HelperApp.findProduct to read the discounts
     * already saved for a product.
     */
    public static ArrayList addedProducts;

    public static List<String> categoryFilter;
    public static List<String> brandFilter;
    public static boolean conStock;
    public static boolean conDescuentoPre;
    //endregion

    //region Campos de instancia
    public View contentView;

    /**
     * Company code passed to every pricing query so prices come from this company's data.
     */
    public String codigoEmpresa;
    /**
     * Product edited by the barcode path; it must be non-null whenever barcodeScanned is true.
     */
    public ProductModel currentProduct;
    public String currentCode;
    public int selectedPosition;
    public int homeIndex;
    /**
     * Badge counter. It moves only together with addedCodes, so it equals the number of distinct
     * codes added.
     */
    public int addedCount = 0;
    /**
     * Codes counted in addedCount; the contains checks stop a code from being counted twice.
     */
    public ArrayList<String> addedCodes = new ArrayList<>();

    /**
     * Percentages applied one after another to the discounted amount; see the chain in
     * updateCartProduct.
     */
    public double descuentoActual = 0, globalDiscount2 = 0, deudaCliente = 0;
    /**
     * Selects the increment rule when validation is on: "1" checks the unit increment, "2" checks
     * bulto, and any other value skips the check. It must be non-null while validateQuantity is
     * "1", because a switch on a null String throws NullPointerException.
     */
    public String categoryKey;
    /**
     * Only the value "1" turns on quantity-increment validation in updateCurrentProduct.
     */
    public String validateQuantity = "0";

    /**
     * Full product list handed to updateItems after each edit.
     */
    public ArrayList<ProductModel> products2;
    public LinkedHashMap<String, List<ProductModel>> groupedProducts2;
    public HashMap<String, Double> preciosPorCodigo;

    /**
     * Chooses the path: true sends updates to currentProduct, false to the product on the visible
     * card.
     */
    public boolean barcodeScanned;
    //endregion

    // =========================================================================
    // Orquestación central
    // =========================================================================

    /**
     * Actualiza la cantidad y descuentos de un producto ya existente en el carrito.
     * Con {@code index == 1} el producto se duplica como una línea nueva.
     */
    public final void updateCartProduct(final int index, String cantidad,
                                        final String dto, final String dto1, final String dto2,
                                        final String dto3, final String dto4) {

        // ── Ruta barcode ──────────────────────────────────────────────────────
        if (barcodeScanned) {
            // Barcode path. The card lookup and list search below never run for it.
            updateCurrentProduct(index, cantidad, dto, dto1, dto2, dto3, dto4);
            // Hides the keyboard here because the early return skips the same call at the end of
            // the method.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            return;
        }

        // ── Ruta carrito ──────────────────────────────────────────────────────
        String descuentoCli = HelperApp.formatNumber(this, dto);
        // The five formatted strings are later compared with the automatic discounts and parsed
        // with Double.parseDouble.
        String dtoCli1 = HelperApp.formatNumber(this, dto1);
        String dtoCli2 = HelperApp.formatNumber(this, dto2);
        String dtoCli3 = HelperApp.formatNumber(this, dto3);
        String dtoCli4 = HelperApp.formatNumber(this, dto4);

        TextView card_number = contentView.findViewById(R.id.card_number);
        TextView identificador = contentView.findViewById(R.id.identificador);

        // The identificador shown on the card ties this edit to exactly one entry in the current
        // page's list.
        String codigo = identificador.getText().toString();

        // Position counter. Each skipped entry increments it, so at the match it holds that
        // product's index, which is used for reinsertion.
        int i = 0;
        for (ProductModel p : currentPageAdapter().products) {
            // Entries with no name or identificador, or with a different code, are skipped.
            if (p.getName() == null || p.getIdentificador() == null || !p.getIdentificador().equals(codigo)) {
                i++;
                continue;
            }
            // Stays 0 for gift lines, because the IVA block below is skipped for them.
            double iva_importe = 0.0;

            if (index == 1) {
                // Duplicar el producto como una línea nueva
                p = p.copy();
                p.isnew = true;
                // Gives the copy a distinct code. For example, "A12" in a list of 7 becomes
                // "A12_7", so addedCodes and findProduct tell it apart from the original.
                p.setIdentificador(p.getIdentificador() + "_" + currentPageAdapter().products.size());
                // Strips any suffix so the pricing query uses the base code; "A12_3" becomes
                // "A12".
                if (codigo.contains("_"))
                    codigo = codigo.substring(0, codigo.indexOf("_"));

                // With an empty price list the copy is priced at 0 instead of being looked up.
                if (client.getListapre().equals("")) {
                    p.price = "0";
                } else {
                    // Column 0 holds JSON with "precio", column 1 a client discount percentage and
                    // column 2 a promotional price.
                    Cursor products_temp = AppDatabase.getInstance(this).getClientPricing(client, codigo, codigoEmpresa);
                    if (products_temp != null && products_temp.moveToNext()) {
                        try {
                            JSONObject jsonObject = new JSONObject(products_temp.getString(0));
                            if (jsonObject.has("precio")) {
                                String precio = jsonObject.getString("precio");
                                double dtocli = products_temp.getString(1) == null ? 0.0
                                        : Double.parseDouble(products_temp.getString(1));
                                String dtopromo = products_temp.getString(2) == null ? ""
                                        : products_temp.getString(2);
                                // The client discount takes priority. For example, precio 200 with
                                // dtocli 10 gives 200 - 20 = 180. The promo price is used only
                                // when dtocli is 0 and the promo is non-empty.
                                if (dtocli != 0) {
                                    precio = String.valueOf(Double.parseDouble(precio) -
                                            (Double.parseDouble(precio) * dtocli / 100));
                                } else if (!dtopromo.equals("")) {
                                    precio = dtopromo;
                                }
                                p.price = precio;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Closes the cursor even when JSON parsing failed and was caught above.
                    if (products_temp != null) products_temp.close();
                }
            }

            // Detectar modificación de descuento automático
            try {
                // findDtoAuto yields the five automatic discounts for this quantity. If any
                // differs from what was entered, the line is flagged modifdto and the
                // card_modifdescuento badge is shown. A zero quantity always clears the flag. If
                // parsing fails, the catch leaves modifdto unchanged.
                double[] dto_aux = AppDatabase.getInstance(this).findDtoAuto(client, p.grupo_dto,
                        Double.parseDouble(cantidad), user.getPermisos().codigoempresa,
                        p.getDtocli(), p.getPrecli(), p.incremento, p.getBulto());
                double cantidadNum = Double.parseDouble(cantidad);
                if (cantidadNum != 0 && (dto_aux[0] != Double.parseDouble(descuentoCli)
                        || dto_aux[1] != Double.parseDouble(dtoCli1)
                        || dto_aux[2] != Double.parseDouble(dtoCli2)
                        || dto_aux[3] != Double.parseDouble(dtoCli3)
                        || dto_aux[4] != Double.parseDouble(dtoCli4))) {
                    p.modifdto = true;
                    contentView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                } else {
                    p.modifdto = false;
                    contentView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // True when any formatted discount text contains "100"; it only adds the REGALO tag to
            // a duplicated line's label.
            boolean isreg = descuentoCli.contains("100") || dtoCli1.contains("100") || dtoCli2.contains("100")
                    || dtoCli3.contains("100") || dtoCli4.contains("100");
            if (p.isnew) {
                ((TextView) contentView.findViewById(R.id.card_tipo)).setText("Producto Duplicado");
                if (isreg)
                    ((TextView) contentView.findViewById(R.id.card_tipo)).setText("Producto Duplicado | REGALO");
            }

            // The discounts saved on the cart copy are the defaults. They survive when the
            // quantity is "0", and entered values replace them otherwise.
            ProductModel productoCarro = HelperApp.findProduct(p.getIdentificador(), addedProducts);
            double ProductoDescuentoCli = productoCarro.dto;
            double ProductoDescuentoCli1 = productoCarro.dto1;
            double ProductoDescuentoCli2 = productoCarro.dto2;
            double ProductoDescuentoCli3 = productoCarro.dto3;
            double ProductoDescuentoCli4 = productoCarro.dto4;

            // Exact string comparison, so "0.0" takes the add branch.
            if (cantidad.equals("0")) {
                // The counter updates show the meaning: "N" marks a product as added and "S" as
                // not added. Only an added product is reverted here.
                if (!p.getEnable().equals("S")) {
                    if (addedCount != 0 && addedCodes.contains(p.getIdentificador())) {
                        addedCount--;
                        addedCodes.remove(p.getIdentificador());
                        updateBadge();
                    }
                    p.setEnable("S");
                    if (index != 1)
                        ((CardView) contentView.findViewById(R.id.cvProducto))
                                .setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            } else {
                // The contains check stops re-editing an added product from raising the count
                // again.
                if (!addedCodes.contains(p.getIdentificador())) {
                    addedCount++;
                    addedCodes.add(p.getIdentificador());
                    updateBadge();
                }
                p.setEnable("N");
                // The visible card is recoloured only for a normal edit, because a duplicate is a
                // different line from the one on screen.
                if (index != 1)
                    ((CardView) contentView.findViewById(R.id.cvProducto))
                            .setCardBackgroundColor(Color.parseColor("#CCFF90"));
                // On a parse failure, the values assigned before the bad one stay and the rest
                // keep their cart defaults.
                try {
                    ProductoDescuentoCli = Double.parseDouble(descuentoCli);
                    ProductoDescuentoCli1 = Double.parseDouble(dtoCli1);
                    ProductoDescuentoCli2 = Double.parseDouble(dtoCli2);
                    ProductoDescuentoCli3 = Double.parseDouble(dtoCli3);
                    ProductoDescuentoCli4 = Double.parseDouble(dtoCli4);
                } catch (Exception e) {
                    AdapterUtils.logError(e,
                            new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                }
            }

            p.setNumber(HelperApp.formatNumber(this, cantidad));
            if (index != 1) card_number.setText(HelperApp.formatNumber(this, cantidad));

            // p.price must be numeric here; a duplicate's price was set above.
            double precio = Double.parseDouble(p.price);

            try {
                // Totals are recomputed only for a zero quantity or when an entered discount
                // differs from the one stored on p. Otherwise the stored description and totals
                // are kept.
                if (cantidad.equals("0") || p.dto != ProductoDescuentoCli
                        || p.dto1 != ProductoDescuentoCli1 || p.dto2 != ProductoDescuentoCli2
                        || p.dto3 != ProductoDescuentoCli3 || p.dto4 != ProductoDescuentoCli4) {

                    String desparroba = p.getDesprea();
                    double dtopart = p.getDtopromo();
                    double desc = ProductoDescuentoCli;
                    double desc1 = ProductoDescuentoCli1;
                    double desc2 = ProductoDescuentoCli2;
                    double desc3 = ProductoDescuentoCli3;
                    double desc4 = ProductoDescuentoCli4;

                    // dtoClientes[0] is the starting final price. Because precio_desc is precio -
                    // dtoClientes[1], the base below works out to dtoClientes[1].
                    double[] dtoClientes = HelperApp.applyDiscounts(this, precio, desc, desc1,
                            desc2, desc3, desc4, desparroba, dtopart);

                    double precioFinal = dtoClientes[0];
                    double precio_desc = precio - dtoClientes[1];

                    // Builds the label. The first non-zero percentage is preceded by " | " and
                    // later ones by "+", and desprea is appended unless it is "0". For example,
                    // desc 10 and desc2 5 give "$<precio_desc> | 10%+5%".
                    String descuentos = "$" + HelperApp.formatAmount(this, precio_desc) + (desc == 0 ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(desc)) + "%") +
                            (desc1 == 0 ? "" : (desc == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc1)) + "%") +
                            (desc2 == 0 ? "" : (desc == 0 && desc1 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc2)) + "%") +
                            (desc3 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc3)) + "%") +
                            (desc4 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 && desc3 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc4)) + "%") +
                            (p.getDesprea().equals("0") ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 && desc3 == 0 && desc4 == 0 ? " | " : "+") + HelperApp.formatNumber(this, p.getDesprea()) + "%");

                    // Chained reductions. With base 100 and percentages 10, 5 and 2: impuestos1 =
                    // 10, neto = 90, impuestos2 = 4.5, impuestos3 = 2% of 85.5 = 1.71.
                    double base = precio - precio_desc;
                    double impuestos1 = descuentoActual / 100.0 * base;
                    double neto = base - impuestos1;
                    double impuestos2 = globalDiscount2 / 100.0 * neto;
                    double impuestos3 = deudaCliente / 100.0 * (neto - impuestos2);

                    // When apboni is "0", the product takes none of the three percentages.
                    if (p.getApboni().equals("0")) {
                        impuestos1 = 0;
                        impuestos2 = 0;
                        impuestos3 = 0;
                    }

                    // Los productos de regalo (100 %) no llevan IVA
                    if (!(desc == 100 || desc1 == 100 || desc2 == 100 || desc3 == 100 || desc4 == 100)) {
                        // IVA is charged on the net amount. For example, iva 21 on an importeNeto
                        // of 80 gives 16.8, and impinternos is added on top.
                        double importeNeto = AdapterUtils.netAmount(base, impuestos1, impuestos2, impuestos3);
                        iva_importe = p.iva * importeNeto / 100.0;
                        ((TextView) contentView.findViewById(R.id.iva))
                                .setText("$" + HelperApp.formatAmount(this, iva_importe));
                        precioFinal = p.impinternos + (importeNeto + iva_importe);
                    }

                    // The final price is stored unformatted through String.valueOf, in both
                    // description and priceoriginal.
                    String descripcion = String.valueOf(precioFinal);
                    p.descuentos = descuentos;
                    p.setDescription(descripcion);

                    p.priceoriginal = descripcion;
                    p.dto = desc;
                    p.dto1 = desc1;
                    p.dto2 = desc2;
                    p.dto3 = desc3;
                    p.dto4 = desc4;
                    p.iva_importe = String.valueOf(iva_importe);

                    // Only a normal edit writes to the visible card; a duplicate's figures live on
                    // its own list entry.
                    if (index != 1) {
                        ((TextView) contentView.findViewById(R.id.card_description))
                                .setText("$" + HelperApp.formatAmount(this, precioFinal));
                        ((TextView) contentView.findViewById(R.id.descuentos)).setText(descuentos);
                    }
                }
            } catch (Exception e) {
                AdapterUtils.logError(e,
                        new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
            }

            // The duplicate goes right after its original at i + 1. A normal edit is removed and
            // re-added at i so it keeps its place.
            if (index == 1) {
                p.isnew = true;
                insertProduct(i + 1, p);
            } else {
                currentPageAdapter().products.remove(p);
                currentPageAdapter().products.add(i, p);
            }

            // Only the first matching product is processed, because the loop breaks here.
            updateItems(products2, p, true);
            break;
        }
        // Reached whether or not a match was found, so the keyboard is hidden either way.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Actualiza cantidad y descuentos cuando el producto viene de la ruta barcode.
     * Si la cantidad no respeta el incremento exigido se muestra un error.
     */
    public final void updateCurrentProduct(final int index, String cantidad,
                                           final String dto, final String dto1, final String dto2,
                                           final String dto3, final String dto4) {
        // A non-numeric quantity throws NumberFormatException here, before any state changes.
        double cantidadNum = Double.parseDouble(cantidad);
        boolean cambioPermitido = true;

        // Validar que la cantidad sea múltiplo del incremento por unidad ("1") o por bulto ("2")
        if (validateQuantity.equals("1")) {
            // Stays true unless the quantity fails the chosen increment. For example, with bulto 6
            // a quantity of 12 passes and 10 is rejected.
            boolean unidad = true;
            switch (categoryKey) {
                case "1":
                    float incremento;
                    try {
                        incremento = Float.parseFloat(currentProduct.incremento);
                        // If incremento cannot be parsed, the error is logged and the quantity is
                        // accepted.
                        if ((cantidadNum % incremento) != 0) unidad = false;
                    } catch (Exception e) {
                        Log.e("Wizard2", "No se pudo optener el incremento unidad");
                    }
                    break;
                case "2":
                    double incremento_bulto;
                    try {
                        incremento_bulto = Double.parseDouble(currentProduct.getBulto());
                        // If bulto cannot be parsed, the error is logged and the quantity is
                        // accepted.
                        if ((cantidadNum % incremento_bulto) != 0) unidad = false;
                    } catch (Exception e) {
                        Log.e("Wizard2", "No se pudo optener el incremento bulto");
                    }
                    break;
                default:
                    break;
            }
            if (!unidad) cambioPermitido = false;
        }

        if (cambioPermitido) {
            String descuentoCli = HelperApp.formatNumber(this, dto);
            String dtoCli1 = HelperApp.formatNumber(this, dto1);
            String dtoCli2 = HelperApp.formatNumber(this, dto2);
            String dtoCli3 = HelperApp.formatNumber(this, dto3);
            String dtoCli4 = HelperApp.formatNumber(this, dto4);

            // Reloads the product from the database for this client and takes the first element of
            // the first list. Its discounts become the defaults, so a zero quantity resets to
            // database values rather than cart values.
            ProductModel p = (ProductModel) ((List) ProductModel.getProductForEditing(
                    AppDatabase.getInstance(this).getProductForClient(client, currentProduct.getIdentificador(), false, codigoEmpresa),
                    this, client.getListapre(), descuentoActual, globalDiscount2, deudaCliente, client, codigoEmpresa).get(0)).get(0);

            double ProductoDescuentoCli = p.dto;
            double ProductoDescuentoCli1 = p.dto1;
            double ProductoDescuentoCli2 = p.dto2;
            double ProductoDescuentoCli3 = p.dto3;
            double ProductoDescuentoCli4 = p.dto4;

            // Set to true for any non-zero quantity. The cart path instead compares with the
            // automatic discounts.
            boolean modifiedDisc = false;
            if (cantidad.equals("0")) {
                if (!currentProduct.getEnable().equals("S")) {
                    if (addedCount != 0 && addedCodes.contains(currentProduct.getIdentificador())) {
                        addedCount--;
                        addedCodes.remove(currentProduct.getIdentificador());
                        updateBadge();
                    }
                    currentProduct.setEnable("S");
                    if (index != 1)
                        ((CardView) contentView.findViewById(R.id.cvProducto))
                                .setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            } else {
                modifiedDisc = true;
                if (!addedCodes.contains(currentProduct.getIdentificador())) {
                    addedCount++;
                    addedCodes.add(currentProduct.getIdentificador());
                    updateBadge();
                }
                currentProduct.setEnable("N");
                try {
                    ProductoDescuentoCli = Double.parseDouble(descuentoCli);
                    ProductoDescuentoCli1 = Double.parseDouble(dtoCli1);
                    ProductoDescuentoCli2 = Double.parseDouble(dtoCli2);
                    ProductoDescuentoCli3 = Double.parseDouble(dtoCli3);
                    ProductoDescuentoCli4 = Double.parseDouble(dtoCli4);
                } catch (Exception e) {
                    AdapterUtils.logError(e,
                            new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                }
            }

            currentProduct.setNumber(HelperApp.formatNumber(this, cantidad));

            double precio = Double.parseDouble(currentProduct.price);
            double iva_importe = 0.0;

            try {
                // Same recompute condition as the cart path, tested against currentProduct's
                // stored discounts.
                if (cantidad.equals("0") ||
                        currentProduct.dto != ProductoDescuentoCli ||
                        currentProduct.dto1 != ProductoDescuentoCli1 ||
                        currentProduct.dto2 != ProductoDescuentoCli2 ||
                        currentProduct.dto3 != ProductoDescuentoCli3 ||
                        currentProduct.dto4 != ProductoDescuentoCli4) {

                    String desparroba = currentProduct.getDesprea();
                    double dtopart = currentProduct.getDtopromo();
                    double desc = ProductoDescuentoCli;
                    double desc1 = ProductoDescuentoCli1;
                    double desc2 = ProductoDescuentoCli2;
                    double desc3 = ProductoDescuentoCli3;
                    double desc4 = ProductoDescuentoCli4;

                    double[] dtoClientes = HelperApp.applyDiscounts(this, precio, desc, desc1,
                            desc2, desc3, desc4, desparroba, dtopart);

                    double precioFinal = dtoClientes[0];
                    double precio_desc = precio - dtoClientes[1];

                    String descuentos = "$" + HelperApp.formatAmount(this, precio_desc) + (desc == 0 ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(desc)) + "%") +
                            (desc1 == 0 ? "" : (desc == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc1)) + "%") +
                            (desc2 == 0 ? "" : (desc == 0 && desc1 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc2)) + "%") +
                            (desc3 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc3)) + "%") +
                            (desc4 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 && desc3 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc4)) + "%") +
                            (currentProduct.getDesprea().equals("0") ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 && desc3 == 0 && desc4 == 0 ? " | " : "+") + HelperApp.formatNumber(this, currentProduct.getDesprea()) + "%");

                    double base = precio - precio_desc;
                    double impuestos1 = descuentoActual / 100.0 * base;
                    double neto = base - impuestos1;
                    double impuestos2 = globalDiscount2 / 100.0 * neto;
                    double impuestos3 = deudaCliente / 100.0 * (neto - impuestos2);

                    if (currentProduct.getApboni().equals("0")) {
                        impuestos1 = 0;
                        impuestos2 = 0;
                        impuestos3 = 0;
                    }

                    // Los productos de regalo (100 %) no llevan IVA
                    if (!(desc == 100 || desc1 == 100 || desc2 == 100 || desc3 == 100 || desc4 == 100)) {
                        double importeNeto = AdapterUtils.netAmount(base, impuestos1, impuestos2, impuestos3);
                        iva_importe = currentProduct.iva * importeNeto / 100.0;
                        // Same total as the cart path. No IVA label is written here; the card is
                        // redrawn by productAdapter.refresh below.
                        precioFinal = importeNeto + iva_importe + currentProduct.impinternos;
                    }

                    String descripcion = String.valueOf(precioFinal);
                    currentProduct.descuentos = descuentos;
                    currentProduct.setDescription(descripcion);

                    currentProduct.priceoriginal = descripcion;
                    currentProduct.dto = desc;
                    currentProduct.dto1 = desc1;
                    currentProduct.dto2 = desc2;
                    currentProduct.dto3 = desc3;
                    currentProduct.dto4 = desc4;
                    // Saved only when the totals were recomputed, like the other fields in this
                    // block.
                    currentProduct.modifdto = modifiedDisc;
                    currentProduct.iva_importe = String.valueOf(iva_importe);
                }
            } catch (Exception e) {
                AdapterUtils.logError(e,
                        new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
            }
            // Syncs the edited product into products2 before the adapter refresh redraws it.
            updateItems(products2, currentProduct, true);
            productAdapter.refresh();
        } else {
            // For a rejected quantity only this toast is shown; no product, counter or badge
            // changes.
            HelperApp.showToast(R.color.toast_error, getBaseContext(),
                    getBaseContext().getString(R.string.txt_error_value_cant));
        }
    }

}
