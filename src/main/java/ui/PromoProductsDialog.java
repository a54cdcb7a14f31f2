/*
 * Bottom sheet that lists the products a promotion targets, lets the user adjust them, and returns
 * the choice to the host context. onCreate casts the context to PromoCallback and reads the
 * quantity and association arguments. onCreateView builds the list and starts LoadProductsTask.
 * That task queries SQLite in the background and stores the rows in products, then on the UI
 * thread adjusts quantities, builds the PromoDestinationAdapter and, for some promotion types,
 * applies fully discounted products at once. Tapping the check view or cancelling the sheet runs
 * confirmSelection, which checks totals for types 4 and 7, may show a confirmation alert handled
 * by ConfirmListener or DeclineListener, and otherwise applies the selection and dismisses.
 */
package ui;

import adaptadores.PromoDestinationAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gartevik.glisergo.DialogColorListener;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.SqlAppender;


import dialogs.ProgressWaitDialog;

import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.PromocionModel;
import modelos.UsuarioModel;

/**
 * Registers itself as the click listener of the check view only, so onClick sees no other view.
 */
public class PromoProductsDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public static final int DEFAULT_STATE = 0;

    /**
     * The hosting context must implement this: onCreate casts getContext() to it, so a host
     * without it fails with ClassCastException.
     */
    public interface PromoCallback
    {
        PromocionModel getPromotion();

        /**
         * Called with the adapter's selection and true as the last argument when the user
         * confirms, and with the fully discounted products and false right after loading.
         */
        void applyProducts(ArrayList products, boolean applyAll, double quantity, boolean flag);

        String getProductCode();

        ArrayList<ProductModel> getCart();

        ClienteModel getClient();

        UsuarioModel getUsuario();

        ArrayList<BonificacionRecargo> getBonuses();

        ArrayList getProducts();

        /**
         * Only index 2 is read, and it is passed to the adapter.
         */
        String[] getData();

        boolean isEditable();

        void onProductsLoaded();

        HashMap<String, ProductModel> getProductMap();

        /**
         * onPostExecute reads indexes 0 to 9 with fixed casts: Integer at 0, Boolean at 5 and 8,
         * String[] at 2 and String elsewhere, so the array needs at least ten entries of those
         * types.
         */
        Object[] getExtras2();
    }

    /**
     * Runs the product query off the UI thread and writes products in doInBackground, then builds
     * the adapter in onPostExecute on the UI thread.
     */
    public final class LoadProductsTask extends AsyncTask<Void, Void, Void> {
        public ProgressWaitDialog progressDialog;

        LoadProductsTask() {
        }

        @Override
        public final void onPreExecute() {
            // Shown before the query starts and dismissed first thing in onPostExecute.
            this.progressDialog = new ProgressWaitDialog(PromoProductsDialog.this.getContext(), PromoProductsDialog.this.getString(R.string.cargando_descuentos), false);
            this.progressDialog.show();
        }

        @Override
        public final Void doInBackground(Void[] voidArr) {
            PromoProductsDialog dialog = PromoProductsDialog.this;
            AppDatabase companion = AppDatabase.getInstance(dialog.getContext());
            PromocionModel promotion = dialog.callback.getPromotion();
            ClienteModel client = dialog.callback.getClient();
            String productCode = dialog.callback.getProductCode();
            String associated = dialog.associatedTo;
            ArrayList products = dialog.callback.getProducts();
            boolean editable = dialog.callback.isEditable();
            new ArrayList<>();
            SQLiteDatabase readableDatabase = companion.getReadableDatabase();
            String empresa = promotion.getEmpresa();
            companion.isConfigEnabled("COMPARTIRCOMPROBANTES", empresa);
            String associatedFilter = "";
            empresa.equals("");
            String currentDate = AppDatabase.currentDate();
            // When this config is on, price list rows are not limited by empresa and no argument
            // is added for them; otherwise the filter brings one placeholder that later receives
            // empresa.
            boolean shareList = companion.isConfigEnabled("DLISTAPRCOMPARTIR", empresa);
            String listFilter = shareList ? "" : " AND l.empresa=? ";
            // Same rule for stock: a shared stock drops the empresa filter and its argument.
            boolean shareStock = companion.isConfigEnabled("STOCKCOMPARTIR", empresa);
            String stockFilter;
            if (shareStock) {
                stockFilter = "";
            } else {
                stockFilter = " AND s.empresa=? ";
            }
            boolean shareProducts = companion.isConfigEnabled("PRODUCTOSCOMPARTIR", empresa);
            // Every query keeps only products with mostrar='1'; unless products are shared, it
            // also adds a p.empresa placeholder whose value is added near the end.
            String productFilter = StringViewUtils.concat(shareProducts ? "" : " WHERE p.empresa=?",
                    " AND p.mostrar='1' ");
            // Positional arguments must be added in the same order as the placeholders appear in
            // the final SQL text. This is why the empresa argument for productFilter is added
            // after all join arguments, even though the filter is built here.
            ArrayList<String> queryArgs = new ArrayList<>();
            String priceList = client.getListapre();
            String packColumn;
            // With UNIDADESPACK set to "2", the dtoauto pack check compares against p.bulto,
            // otherwise against p.unidades; the value is used only when PROMOUSADTOAUTO is on.
            if (companion.getConfigValue("UNIDADESPACK", empresa).equals("2")) {
                packColumn = "p.bulto";
            } else {
                packColumn = "p.unidades";
            }
            // Ten fixed placeholders plus one each from listFilter and stockFilter when they are
            // not empty: list id and version, the optional empresa values, then client, list,
            // version and empresa for dtocli and again for dlistaprcli. The else branch adds them
            // in that order.
            String fromClause = "FROM product p JOIN dlistapr l ON DlistaprID=? AND DlistaprID2=?"
                    + " AND DlistaprID3=p.productID " + listFilter + "JOIN stock s ON stockid=p.productID " + stockFilter
                    + " LEFT JOIN dtocli dcli ON dcli.codigo=p.productID and dcli.cliente = ?"
                    + " and dcli.listapre = ? and dcli.version = ?"
                    + " and dcli.empresa = ?"
                    + "  LEFT JOIN dlistaprcli dlistacli ON dlistacli.codigo=p.productID and dlistacli.cliente = ?"
                    + " and dlistacli.listapre = ? and dlistacli.version = ?"
                    + " and dlistacli.empresa = ? ";
            String selectClause;
            // Without a price list the products are read from stock only
            if (priceList.equals("")) {
                // Replaces the whole join, so no price list or client discount placeholders remain
                // and only the stock empresa argument may be needed.
                fromClause = UiHelpers.concatTwo("FROM product p JOIN stock s ON stockid=p.productID ", stockFilter);
                if (!shareStock) {
                    queryArgs.add(empresa);
                }
                // Keeps the same 17 columns as the other branch, with null or 0 where price list
                // data is absent, and keeps the "0,0,0,0,0,0" run that the automatic discount
                // replacement looks for.
                selectClause = "SELECT productData as data1, null, StockData as data3, 0 as descuento ,null,null,null,null,p.detalle,0,0,0,0,0,0, null as descli, null as precli  ";
            } else {
                queryArgs.add(String.valueOf(client.getListapre()));
                queryArgs.add(String.valueOf(client.getVersion()));
                if (!shareList) {
                    queryArgs.add(empresa);
                }
                if (!shareStock) {
                    queryArgs.add(empresa);
                }
                queryArgs.add(String.valueOf(client.getIdentificador()));
                queryArgs.add(String.valueOf(client.getListapre()));
                queryArgs.add(String.valueOf(client.getVersion()));
                queryArgs.add(empresa);
                queryArgs.add(String.valueOf(client.getIdentificador()));
                queryArgs.add(String.valueOf(client.getListapre()));
                queryArgs.add(String.valueOf(client.getVersion()));
                queryArgs.add(empresa);
                selectClause = "SELECT productData as data1, DlistaprData as data2, StockData as data3, 0 as descuento, l.DlistaprLastModified as fecmodpre, s.StockLastModified as fecmodsto, 0 as cantidad,1 ,p.detalle,0,0,0,0,0,0, dcli.descuento as descli, dlistacli.precio as precli ";
            }
            // Rows whose destino tipo isn't 'u' count cant times bulto, except in types 4 and 7,
            // which keep the raw cant; e.g. cant 2 and bulto 12 give 24, or 2 in type 4.
            String quantityElse = !promotion.getPromo().equals("4") && !promotion.getPromo().equals("7") ? "       ELSE (destino.cant*destino.bulto)\n"
                    : "       ELSE destino.cant\n";
            if (companion.isConfigEnabled("PROMOUSADTOAUTO", empresa)) {
                // With automatic discounts, the six zero columns become dto1 to dto5 from dtoauto
                // and the smallest matching cantidad; MIN works together with the GROUP BY
                // p.productID added at the end.
                selectClause = selectClause.replace("0,0,0,0,0,0", "da.dto1,da.dto2,da.dto3,da.dto4,da.dto5,MIN(da.cantidad)");
            }
            // Adds the computed cantidad, dto, incremento (unidades for 'u', bulto otherwise),
            // tipo and asociado_a from promodestino after the base columns. E.g. tipo 'u', cant 3
            // and unidades 6 give cantidad 18 and incremento 6.
            String query = StringViewUtils.concat(UiHelpers.concatFour(selectClause,
                    ",\t   CASE WHEN destino.tipo='u'\n       THEN (destino.cant*destino.unidades) \n", quantityElse,
                    "       END AS cantidad,       destino.dto as dto,        CASE WHEN destino.tipo='u'        THEN destino.unidades        ELSE destino.bulto        END as incremento,       destino.tipo as tipo,       destino.asociado_a as asociado_a "),
                    fromClause);
            // An empty associatedTo adds neither this filter nor its argument; otherwise its value
            // is added right after the promotion id.
            if (!associated.equals("")) {
                associatedFilter = " AND destino.asociado_a=?";
            }
            String joinedQuery;
            // Promotion type 6 targets only the product being edited
            if (promotion.getPromo().equals("6")) {
                // Type 6 matches promodestino by the given product code instead of by each product
                // id, and productFilter also limits p.productID to that code. The code placeholder
                // comes before idpromo in the text, so its argument is added first.
                joinedQuery = query + " JOIN promodestino destino ON destino.cod=? AND destino.idpromo=?"
                        + associatedFilter;
                queryArgs.add(productCode);
                productFilter = StringViewUtils.concat(productFilter, " AND p.productID=? ");
            } else {
                // Other types join each product to its own promodestino rows, so only products
                // listed for this promotion are returned.
                joinedQuery = UiHelpers.newBuilderConcat(query,
                        " JOIN promodestino destino ON p.productID=destino.cod AND destino.idpromo=?")
                        .append(associatedFilter).toString();
            }
            queryArgs.add(String.valueOf(promotion.getId()));
            if (!associated.equals("")) {
                queryArgs.add(associated);
            }
            // Four placeholders in order: today's date between desde and hasta, client category,
            // empresa and price list, where da.listapre may also be '*'. For 'u' rows the CASE
            // requires da.unidad to equal p.unidades and da.unidad*da.cantidad to equal
            // packColumn; e.g. unidad 6 and cantidad 4 match a bulto of 24.
            if (companion.isConfigEnabled("PROMOUSADTOAUTO", empresa)) {
                StringBuilder builder = new StringBuilder();
                builder.append(joinedQuery);
                builder.append(" LEFT JOIN dtoauto da ON ?");
                builder.append(" between desde AND hasta and da.grupo = p.grupo_dto and da.categoria = ?");
                builder.append(" and da.empresa = ?");
                builder.append("  and (da.listapre = ");
                queryArgs.add(currentDate);
                queryArgs.add(String.valueOf(client.getCategoria()));
                queryArgs.add(empresa);
                queryArgs.add(priceList);
                SqlAppender.appendFour(builder, "?",
                        " or da.listapre like  '*')  AND CASE WHEN da.tipo='u' THEN CAST(da.unidad AS DOUBLE) = CAST(p.unidades AS DOUBLE) AND CAST(da.unidad*da.cantidad AS DOUBLE) = CAST(",
                        packColumn,
                        " AS DOUBLE) ELSE CAST(da.bulto AS DOUBLE) = CAST(p.bulto AS DOUBLE) AND CAST(da.bulto*da.cantidad AS DOUBLE ) = CAST(");
                joinedQuery = StringViewUtils.appendBoth(builder, packColumn, " AS DOUBLE)  END ");
            }
            // Added here because productFilter sits after every join in the final text.
            if (!shareProducts) {
                queryArgs.add(empresa);
            }
            // Fills the p.productID placeholder that type 6 appended to productFilter.
            if (promotion.getPromo().equals("6")) {
                queryArgs.add(productCode);
            }
            // The GROUP BY yields one row per product even when several promodestino or dtoauto
            // rows match.
            Cursor rawQuery = readableDatabase.rawQuery(StringViewUtils.concat3(joinedQuery, productFilter, " GROUP BY p.productID "),
                    queryArgs.toArray(new String[0]));
            List loadedProducts;
            try {
                // The first element of the parsed result is taken as the product list. Client
                // bonifica, bon1 and bon2 go through Double.parseDouble, so a non-numeric or null
                // value throws in the background thread.
                loadedProducts = (List) ProductModel.parseCursorPromo(rawQuery, companion.context, priceList, Double.parseDouble(client.getBonifica()),
                    Double.parseDouble(client.getBon1()), Double.parseDouble(client.getBon2()), client, empresa, promotion.getId(), promotion.getTitulo(), productCode,
                    true, promotion.getPromo(), products, editable).get(0);
            } finally {
                // Closes the cursor even when parsing throws.
                rawQuery.close();
            }
            // Written on the background thread and read only in onPostExecute, which runs after
            // doInBackground returns.
            dialog.products = loadedProducts;
            return null;
    }

        @Override
        public final void onPostExecute(Void r13) {
            this.progressDialog.dismiss();
            // Runs before the empty check, so the host is told even when nothing was found.
            PromoProductsDialog.this.callback.onProductsLoaded();
            // Without results the adapter is never created, so confirmSelection sees a null
            // adapter and goes straight to dismiss().
            if (PromoProductsDialog.this.products.size() == 0) {
                PromoProductsDialog.this.infoText.setVisibility(View.GONE);
                PromoProductsDialog.this.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // Collects the products that carry a 100 discount, for the automatic apply at the end.
            ArrayList<ProductModel> arrayList = new ArrayList<>();
            Iterator it = PromoProductsDialog.this.products.iterator();
            // Sum of saved quantities for type 7; it becomes the adapter's totalQuantity, which
            // confirmSelection compares with maxQuantity. It stays 0.0 for other types.
            double total = 0.0;
            while (it.hasNext()) {
                ProductModel productModel = (ProductModel) it.next();
                try {
                    if (PromoProductsDialog.this.callback.getPromotion().getPromo().equals("7")) {
                        // The map key is the product identifier joined with asociado_a. A saved
                        // entry with a non-zero number is shown with that quantity and the row is
                        // disabled.
                        ProductModel productModel2 = PromoProductsDialog.this.callback.getProductMap().containsKey(productModel.getIdentificador() + productModel.asociado_a) ? PromoProductsDialog.this.callback.getProductMap().get(productModel.getIdentificador() + productModel.asociado_a) : null;
                        if (productModel2 != null) {
                            double parseDouble = Double.parseDouble(productModel2.getNumber());
                            if (parseDouble != 0.0) {
                                // Package increments count packs: a saved 24 with bulto 12 adds 2
                                // to total, while a unit increment adds the full 24.
                                total += productModel.tipoincremento.equals("b")
                                        ? parseDouble / Double.parseDouble(productModel2.getBulto())
                                        : parseDouble;
                                productModel.setNumber(HelperApp.formatNumber(PromoProductsDialog.this.getContext(), String.valueOf(parseDouble)));
                                productModel.setEnable("N");
                            }
                        }
                    } else if (!PromoProductsDialog.this.callback.getPromotion().getPromo().equals("4")) {
                        boolean adjusted = false;
                        if (PromoProductsDialog.this.callback.getPromotion().getPromo().equals("3")) {
                            Iterator<ProductModel> it2 = PromoProductsDialog.this.callback.getCart().iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    break;
                                }
                                ProductModel next = it2.next();
                                if (next.fromdestino) {
                                    if (next.getIdentificador().equals(productModel.getIdentificador())) {
                                        // The new quantity is base*quantityInput -
                                        // base*previousQuantity + cart number. E.g. base 2, input
                                        // 3, previous 1 and cart 2 give 6 - 2 + 2 = 6. Only the
                                        // first fromdestino cart item with the same identifier is
                                        // used.
                                        productModel.setNumber(String.valueOf((Double.parseDouble(productModel.getNumber()) * PromoProductsDialog.this.quantityInput) - (Double.parseDouble(productModel.getNumber()) * PromoProductsDialog.this.previousQuantity) + Double.parseDouble(next.getNumber())));
                                        adjusted = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!adjusted) {
                            // Other types, and type 3 without a cart match, scale the query
                            // quantity by the input; e.g. 2 times 3 gives 6.
                            productModel.setNumber(String.valueOf(Double.parseDouble(productModel.getNumber()) * PromoProductsDialog.this.quantityInput));
                        }
                    } else {
                        // Type 4 starts every product at zero, for the user to fill in.
                        productModel.setNumber("0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside types 7 and 4, a product with a 100 in dto, dto1 to dto4 or the promo
                // discount is disabled and queued for automatic apply.
                if (!PromoProductsDialog.this.callback.getPromotion().getPromo().equals("7") && !PromoProductsDialog.this.callback.getPromotion().getPromo().equals("4") && (productModel.dto == 100.0 || productModel.dto1 == 100.0 || productModel.dto2 == 100.0 || productModel.dto3 == 100.0 || productModel.dto4 == 100.0 || productModel.getDtopromo() == 100.0)) {
                    productModel.setEnable("N");
                    arrayList.add(productModel);
                } else if (PromoProductsDialog.this.callback.getPromotion().getPromo().equals("8")) {
                    // promotion type 8 keeps the product unchanged
                }
            }
            PromoProductsDialog promoProductsDialog = PromoProductsDialog.this;
            PromocionModel promotion = promoProductsDialog.callback.getPromotion();
            promoProductsDialog.getActivity();
            List<ProductModel> loadedProducts = promoProductsDialog.products;
            int intValue = (Integer) promoProductsDialog.callback.getExtras2()[0];
            String extra1 = (String) promoProductsDialog.callback.getExtras2()[1];
            String[] extra2 = (String[]) promoProductsDialog.callback.getExtras2()[2];
            ArrayList<BonificacionRecargo> bonuses = promoProductsDialog.callback.getBonuses();
            ClienteModel client = promoProductsDialog.callback.getClient();
            String extra3 = (String) promoProductsDialog.callback.getExtras2()[3];
            String extra4 = (String) promoProductsDialog.callback.getExtras2()[4];
            String data2 = promoProductsDialog.callback.getData()[2];
            boolean extra5 = (Boolean) promoProductsDialog.callback.getExtras2()[5];
            String extra6 = (String) promoProductsDialog.callback.getExtras2()[6];
            String extra7 = (String) promoProductsDialog.callback.getExtras2()[7];
            String pedidosDescuento = promoProductsDialog.callback.getUsuario().getPermisos().p_pedidos_descuento;
            String descuento2 = promoProductsDialog.callback.getUsuario().getPermisos().descuento2;
            String descuento3 = promoProductsDialog.callback.getUsuario().getPermisos().descuento3;
            String descuento4 = promoProductsDialog.callback.getUsuario().getPermisos().descuento4;
            String descuento5 = promoProductsDialog.callback.getUsuario().getPermisos().descuento5;
            boolean extra8 = (Boolean) promoProductsDialog.callback.getExtras2()[8];
            String extra9 = (String) promoProductsDialog.callback.getExtras2()[9];
            double quantity = promoProductsDialog.quantityInput;
            // Built only when at least one product was loaded, which is why confirmSelection
            // treats a null adapter as nothing to apply.
            promoProductsDialog.adapter = new PromoDestinationAdapter(promotion, loadedProducts, intValue, extra1, extra2, bonuses, client, extra3, data2, extra5, extra6, extra7, extra8, extra9, quantity);
            // Set after construction, so the adapter starts from the type 7 sum computed above.
            PromoProductsDialog.this.adapter.totalQuantity = total;
            PromoProductsDialog.this.productList.setAdapter(PromoProductsDialog.this.adapter);
            // Types 4, 7 and 8 stop here. Other types send the fully discounted products at once
            // with false as the last argument, even when the list is empty.
            if (PromoProductsDialog.this.callback.getPromotion().getPromo().equals("4") || PromoProductsDialog.this.callback.getPromotion().getPromo().equals("7") || PromoProductsDialog.this.callback.getPromotion().getPromo().equals("8")) {
                return;
            }
            PromoProductsDialog.this.callback.applyProducts(arrayList, true, PromoProductsDialog.this.adapter.maxQuantity, false);
        }
    }

    /**
     * Set in onCreate from the host context, and used by every later step.
     */
    public PromoCallback callback;
    /**
     * Set before the callback applies products, so any later confirmSelection call only dismisses.
     */
    public boolean applied = false;
    /**
     * Multiplier for query quantities, read from "cantinput" (default 1).
     */
    public double quantityInput = 1.0d;
    /**
     * Subtracted in the type 3 adjustment, read from "cantant"; onCreate's default is 1.0, so the
     * 0.0 here only holds before onCreate.
     */
    public double previousQuantity = 0.0d;
    public TextView emptyView;
    public TextView infoText;
    public RecyclerView productList;
    /**
     * Replaced by each LoadProductsTask run; empty until the first load finishes.
     */
    public List<ProductModel> products = new ArrayList<>();
    /**
     * Null until a load returns rows; confirmSelection treats null as nothing to apply.
     */
    public PromoDestinationAdapter adapter;
    /**
     * An empty string means no asociado_a filter in the query.
     */
    public String associatedTo;

    public PromoProductsDialog() {
        new ArrayList<>();
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // Attaches a DialogColorListener that runs when the sheet is shown.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(bundle);
        bottomSheetDialog.setOnShowListener(new DialogColorListener(bottomSheetDialog, 3));
        return bottomSheetDialog;
    }

    // Checks the selected quantities before applying the promotion products and closing the dialog.
    public final void confirmSelection() {
        // Once applied, the method skips all checks and only dismisses.
        if (!this.applied) {
            PromoDestinationAdapter promoDestinationAdapter = this.adapter;
            // A null adapter means loading hasn't finished or found nothing. Then the method just
            // calls dismiss().
            if (promoDestinationAdapter != null) {
                PromocionModel promocionModel = promoDestinationAdapter.promotion;
                boolean applyNow = false;
                boolean valid;
                // Types 4 and 7 need the total to equal maxQuantity exactly. E.g. max 6 and total
                // 4 give missing 2 and the shortfall message; total 7 gives the overflow message
                // with 6. The number is followed by "es." unless it is exactly 1, else by ".".
                if (promocionModel.getPromo().equals("4") || promocionModel.getPromo().equals("7")) {
                    double total = promoDestinationAdapter.totalQuantity;
                    double max = promoDestinationAdapter.maxQuantity;
                    double missing = max - total;
                    if (total < max) {
                        // Type 4 with nothing selected and allSelected false passes, even below
                        // the maximum.
                        if (promocionModel.getPromo().equals("4") && promoDestinationAdapter.selectedProducts.size() == 0 && !promoDestinationAdapter.allSelected) {
                            valid = true;
                        } else {
                            HelperApp.showHtmlDialog(promoDestinationAdapter.activity, "Productos", String.format(promoDestinationAdapter.activity.getString(R.string.promocion_destino_msj_product3), "<b>" + promocionModel.getTitulo() + "</b>", HelperApp.formatNumber(promoDestinationAdapter.activity, String.valueOf(missing))) + (missing != 1.0d ? "es." : "."));
                            valid = false;
                        }
                    } else if (!(total > max)) {
                        valid = true;
                    } else {
                        HelperApp.showHtmlDialog(promoDestinationAdapter.activity, "Productos", String.format(promoDestinationAdapter.activity.getString(R.string.promocion_destino_msj_product2), "<b>" + promocionModel.getTitulo() + "</b>", HelperApp.formatNumber(promoDestinationAdapter.activity, String.valueOf(max))) + (max != 1.0d ? "es." : "."));
                        valid = false;
                    }
                } else {
                    valid = true;
                }
                if (valid) {
                    // With no selection outside type 4, the first product that is not a disabled
                    // 100-discount item decides the result. An enabled 100 promo discount shows an
                    // info alert; any other promo discount shows a confirmation alert. Either way
                    // applyNow stays false. Only when every product is a disabled 100 does it
                    // apply directly.
                    if (this.adapter.selectedProducts.size() == 0 && !this.callback.getPromotion().getPromo().equals("4")) {
                        Iterator<ProductModel> it = this.adapter.products.iterator();
                        boolean noPendingConfirm = true;
                        while (true) {
                            if (!it.hasNext()) {
                                applyNow = noPendingConfirm;
                                break;
                            }
                            ProductModel next = it.next();
                            if (next.getDtopromo() == 100.0 && !next.getEnable().equals("N")) {
                                alerts.DialogBuilder dialogBuilder = new alerts.DialogBuilder(getContext());
                                dialogBuilder.setTitle("Productos");
                                dialogBuilder.setMessage(Html.fromHtml(getString(R.string.promocion_destino_msj_product_select)));
                                dialogBuilder.setHeaderColor(R.color.colorAccent);
                                dialogBuilder.setIcon(R.drawable.ic_dialog_info);
                                dialogBuilder.dialog.setCancelable(true);
                                dialogBuilder.setPositiveText(getString(R.string.txt_bonificacion_info_btn1));
                                dialogBuilder.setPositiveColor(R.color.colorAccent);
                                dialogBuilder.enablePositiveButton();
                                dialogBuilder.setPositiveListener(new acciones.AccionVacia());
                                dialogBuilder.show();
                                break;
                            }
                            if (next.getDtopromo() != 100.0) {
                                String message = getString(R.string.promocion_destino_msj_product_confirm);
                                if (this.callback.getPromotion().getPromo().equals("3")) {
                                    message = getString(R.string.promocion_destino_msj_product_confirm_promo3);
                                }
                                alerts.DialogBuilder dialogBuilder2 = new alerts.DialogBuilder(getContext());
                                dialogBuilder2.setTitle("Productos");
                                dialogBuilder2.setMessage(Html.fromHtml(message));
                                dialogBuilder2.setHeaderColor(R.color.colorAccent);
                                dialogBuilder2.setIcon(R.drawable.ic_dialog_info);
                                dialogBuilder2.dialog.setCancelable(true);
                                dialogBuilder2.setPositiveText(getString(R.string.dialog_update_2_btn1));
                                dialogBuilder2.setPositiveColor(R.color.colorAccent);
                                dialogBuilder2.enablePositiveButton();
                                // The positive button applies the current selection later through
                                // ConfirmListener, then closes the sheet.
                                dialogBuilder2.setPositiveListener(new ConfirmListener(this));
                                String cancelText = getString(R.string.dialog_update_2_btn2);
                                Button button = dialogBuilder2.negativeButton;
                                if (button != null) {
                                    button.setText(cancelText);
                                }
                                dialogBuilder2.setNegativeColor(R.color.colorAccent);
                                if (button != null) {
                                    button.setTextColor(androidx.core.content.ContextCompat.getColor(dialogBuilder2.context, R.color.white));
                                    button.setVisibility(View.VISIBLE);
                                }
                                // The negative button is routed through ClickDispatcher to
                                // DeclineListener.
                                DeclineListener declineListener = new DeclineListener(this);
                                button.setOnClickListener(new alerts.ClickDispatcher(dialogBuilder2, declineListener));
                                dialogBuilder2.show();
                                noPendingConfirm = false;
                                break;
                            }
                        }
                    } else {
                        // A selection exists, or the type is 4, so the products are applied right
                        // away.
                        applyNow = true;
                    }
                    if (applyNow) {
                        // Set before the callback, so any confirmSelection that follows only
                        // dismisses.
                        this.applied = true;
                        this.callback.applyProducts(this.adapter.selectedProducts, true, this.adapter.maxQuantity, true);
                        dismiss();
                        return;
                    }
                    // When nothing was applied, types 4, 5 and 6 still mark the dialog applied and
                    // run dismiss(). Other types return and leave the sheet open for the confirmation
                    // dialog.
                    if (!this.callback.getPromotion().getPromo().equals("4") && !this.callback.getPromotion().getPromo().equals("5") && !this.callback.getPromotion().getPromo().equals("6")) {
                        return;
                    }
                    this.applied = true;
                    dismiss();
                }
                // Reached when the totals check failed or an alert is pending; the sheet stays
                // open.
                return;
            }
        }
        // Reached when already applied or when no adapter exists.
        dismiss();
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The animation is set on the dialog window after the activity exists, so getDialog() is
        // available.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationPromocionDestino;
        // Clears the click listener on the bottom sheet's outside-touch area, so tapping outside
        // no longer cancels the sheet and doesn't reach onCancel.
        getDialog().getWindow().getDecorView().findViewById(R.id.touch_outside).setOnClickListener(null);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.check) {
            confirmSelection();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() must be non-null here, or the next three reads throw.
        this.callback = (PromoCallback) getContext();
        this.quantityInput = getArguments().getDouble("cantinput", 1.0d);
        this.previousQuantity = getArguments().getDouble("cantant", 1.0d);
        this.associatedTo = getArguments().getString("asociado_a", "");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_dialog_poductos_destino, viewGroup, false);
        this.emptyView = (TextView) inflate.findViewById(R.id.empty_view);
        this.emptyView.setText(String.format(getString(R.string.promocion_no_products), AppConstants.productsLabel));
        inflate.findViewById(R.id.check).setOnClickListener(this);
        this.infoText = (TextView) inflate.findViewById(R.id.txtinfo);
        // Resulting text: types 4 and 7 use disccount3; type 8 hides the line; type 3 uses the
        // promo3 text; all others use the plural discount text followed by disccount2.
        String concat = String.format(getString(R.string.promocion_txt_msj_disccount), this.callback.getPromotion().getPromo().equals("4") ? "<b>el producto</b>" : "<b>los productos</b>");
        if (!this.callback.getPromotion().getPromo().equals("4") && !this.callback.getPromotion().getPromo().equals("7")) {
            if (this.callback.getPromotion().getPromo().equals("8")) {
                this.infoText.setVisibility(View.GONE);
            } else if (!this.callback.getPromotion().getPromo().equals("4")) {
                concat = StringViewUtils.newBuilder(concat).append(getString(R.string.promocion_txt_msj_disccount2)).toString();
            }
        } else {
            concat = getString(R.string.promocion_txt_msj_disccount3);
        }

        if (this.callback.getPromotion().getPromo().equals("3")) {
            concat = getString(R.string.promocion_txt_msj_promo3);
        }

        this.infoText.setText(Html.fromHtml(concat));
        this.productList = (RecyclerView) inflate.findViewById(R.id.reciclador);
        RecyclerView recyclerView = this.productList;
        getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        this.productList.setHasFixedSize(true);
        this.productList.setNestedScrollingEnabled(true);
        // Starts loading as soon as the views exist, since onPostExecute writes into productList,
        // infoText and emptyView.
        new LoadProductsTask().execute(new Void[0]);
        return inflate;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        confirmSelection();
    }

    /** Loads the promotion's products again, as when the view is created. */
    public final void reloadProducts() {
        // Each call starts a new task, which replaces products and builds a new adapter for the
        // list.
        new LoadProductsTask().execute(new Void[0]);
    }
}
