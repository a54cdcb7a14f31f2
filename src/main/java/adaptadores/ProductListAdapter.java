/*
 * Binds a list of ProductMinModel items to RecyclerView product cards and wires each card's
 * buttons back to the hosting screen. The Context passed to the constructor must implement
 * ProductActionListener; it is cast once and receives selection, menu, variation and field-value
 * callbacks. Some actions instead call methods on Wizard_order_3_det, Wizard_presupuesto_3_det or
 * Wizard_order_3_det_remision, chosen with instanceof checks. onCreateViewHolder must run before
 * the first bind, because it stores the parent used to inflate field rows and loads dbHelper and
 * the company filters that binding reads. Amounts come from HelperApp.calculateTotals and
 * HelperApp.applyDiscounts for one item at a time. The info dialog rebuilds its figures partly by
 * copying text already written into the card's views.
 */
package adaptadores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_3_det;
import com.gartevik.glisergo.Wizard_order_3_det_remision;
import com.gartevik.glisergo.Wizard_presupuesto_3_det;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;
import modelos.VariacionModel;

import viewholders.ProductCardHolder;

/**
 * Adapter over the items list held by BaseListAdapter, which the constructor fills from its list
 * argument. Every row uses ProductCardHolder. Most fields are read during binding, and several
 * public ones (dbHelper, companyCode, empresaFilter, dtoFilter, showLabel, parent) are only set in
 * onCreateViewHolder.
 */
public final class ProductListAdapter extends BaseListAdapter<ProductMinModel, RecyclerView.ViewHolder> {
    /**
     * Resolved once from the client's currency in the constructor and put in front of every amount
     * shown on the cards and in the info dialog.
     */
    public final String currencySymbol;
    /**
     * When false and a product has curves, the parenthesised unit count is left out of the
     * quantity text. It is also passed to each VariacionArrayAdapter.
     */
    public boolean showDetails;
    /**
     * Keyed by "adicional1", "posicion" and "fechaentrega". Each list is read by index: 0 caption,
     * 1 condition (empty means always shown), 2 one-based display position, 3 default value
     * (adicional1 only), 4 "1" when the field is required, 5 "label" for read-only display.
     */
    public final HashMap<String, List<String>> fieldConfigs;
    /**
     * When false, the edit icon is hidden on every card.
     */
    public final boolean showAction;
    public final Context context;
    /**
     * The same object as context, cast to the callback interface in the constructor.
     */
    public final ProductActionListener listener;
    /**
     * Read by character position: index 9 set to "1" shows the identifier prefix as the product
     * code, and the code is shown only when index 9 or index 10 is "1".
     */
    public final String displayFlags;
    /**
     * Surcharge and bonus rows for the order. The constructor copies their percentages into the
     * four rate fields below, and calculateTotals receives the whole list.
     */
    public ArrayList<BonificacionRecargo> surcharges;
    /**
     * Percentage of the row with concept "002", or 0 when no such row exists. The info dialog
     * shows its condition row only when this is above zero.
     */
    public double discountRate = 0;
    /**
     * Type of the "002" row. "B" titles the dialog row as a sale-condition bonus; any other value
     * titles it as a surcharge.
     */
    public String discountLabel = "";
    /**
     * Percentages of concepts "001", "101" and "201". The info dialog applies them in this order,
     * each one to what the previous one left.
     */
    public double primaryDiscount;
    public double secondaryDiscount;
    public double tertiaryDiscount;
    /**
     * Set in onCreateViewHolder. Bind uses it for automatic-discount and DPA lookups.
     */
    public AppDatabase dbHelper;
    public String companyCode;
    /**
     * SQL fragment appended to the DPA lookup: empty when DESPREAUTCOMPARTIR is enabled for the
     * company, otherwise it limits the lookup to the user's company.
     */
    public String empresaFilter;
    /**
     * True when the database holds a discount rule for this client. Only then can the DPA icon
     * appear.
     */
    public final boolean showCustomerFlag;
    /**
     * Caption overrides read by index: 0, 1, 2, 5 and 6 label card fields, and 13 labels the bonus
     * row in the info dialog. Entries that are missing or empty keep the layout's text.
     */
    public final String[] extraLabels;
    public boolean showSubtotal;
    /**
     * Parent from the latest onCreateViewHolder call. Bind uses its context to inflate the three
     * extra field rows.
     */
    public ViewGroup parent;
    /**
     * Passed to HelperApp.calculateDeliveryDate when an item has no delivery date of its own.
     */
    public final String deliveryCode;
    /**
     * Same shape as empresaFilter, but controlled by DTOAUTOCOMPARTIR and used by the automatic
     * discount lookup.
     */
    public String dtoFilter;
    /**
     * Read from SHOWETIQUETA. When true, the corner label appears on items that are exempt, fully
     * discounted by a promotion, or carry a discount.
     */
    public boolean showLabel = false;
    public final UsuarioModel user;
    public final ClienteModel client;
    /**
     * True when the list shows the products of promotions. Cards then get promotion headers, lose
     * their menu and delete icons, and refuse individual selection.
     */
    public final boolean inPromotion;
    /**
     * Hides the price, the description amount and the subtotal text.
     */
    public final boolean hidePrices;
    /**
     * Replaced on every bind of a product with variations, so it refers only to the adapter of the
     * most recently bound such row.
     */
    public VariacionArrayAdapter innerAdapter;

    /**
     * Reads the surcharge rows, stores the configuration, and resolves the client's discount-rule
     * flag and currency symbol. The context must implement ProductActionListener, and
     * bonificaFletete and clienteModel must not be null, since the code dereferences both.
     */
    public ProductListAdapter(
            Context context, ArrayList<ProductMinModel> lista, String configFlags, String[] extraLabels,
            ArrayList<BonificacionRecargo> bonificaFletete, HashMap<String, List<String>> configCampos,
            String deliveryCode, UsuarioModel usuarioModel, ClienteModel clienteModel, boolean hidePrices,
            boolean isPromotion, boolean showSubtotal, boolean showDetails, boolean showAction) {
        super(lista);
        surcharges = bonificaFletete;
        // When several rows share a concept, the last one wins. Rows with any other concept are
        // ignored, and their rates stay at 0.
        for (int i = 0; i < surcharges.size(); i++) {
            BonificacionRecargo b = surcharges.get(i);
            switch (b.getBrConcept()) {
                case "001":
                    primaryDiscount = b.getBrPercentage();
                    break;
                case "101":
                    secondaryDiscount = b.getBrPercentage();
                    break;
                case "201":
                    tertiaryDiscount = b.getBrPercentage();
                    break;
                case "002":
                    discountRate = b.getBrPercentage();
                    discountLabel = b.getBrType();
                    break;
            }
        }

        displayFlags = configFlags;
        this.extraLabels = extraLabels;
        fieldConfigs = configCampos;
        // Throws ClassCastException if the hosting context does not implement
        // ProductActionListener.
        listener = (ProductActionListener) context;
        this.deliveryCode = deliveryCode;
        user = usuarioModel;
        client = clienteModel;
        this.hidePrices = hidePrices;
        this.context = context;
        // Looked up once per adapter, so a rule added later takes effect only with a new adapter.
        showCustomerFlag = AppDatabase.getInstance(context).hasDiscountRule(clienteModel.getIdentificador());
        inPromotion = isPromotion;
        currencySymbol = HelperApp.getCurrency(context, clienteModel.getMoneda()).getSymbol();
        this.showSubtotal = showSubtotal;
        this.showDetails = showDetails;
        this.showAction = showAction;
    }

    /**
     * Makes a ListView as tall as all its rows, so it does not need to scroll inside the card.
     * Each row is built through the adapter, measured unconstrained, and summed, then divider gaps
     * between rows are added. For example, three rows of 40 px with a 2 px divider give 120 + 2 ×
     * 2 = 124 px. The list's adapter must already be set.
     */
    public static void setListViewHeight(ListView listView) {
        Adapter listAdapter = listView.getAdapter();

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    /**
     * Fills one card from items.get(position). It runs in this order: variation list or plain
     * layout, promotion header, title and code, hidden price fields, discounts and taxes, the
     * description and quantity text for one of four cases, modification flags, configurable
     * fields, and then the click handlers and icons. Recycled holders keep earlier state, so each
     * optional view is explicitly shown or hidden here.
     */
    public void onBindViewHolder(ProductCardHolder productCardHolder, int position) {
        ProductActionListener listener = this.listener;
        HashMap<String, List<String>> configCampos = fieldConfigs;
        // Products with variations get a fresh inner list whose changes report this row's position
        // to the host. Other products show the plain layout.
        if (!items.get(position).hasVariaciones()) {
            productCardHolder.variationsLayout.setVisibility(View.GONE);
            productCardHolder.noVariationsLayout.setVisibility(View.VISIBLE);
        } else {
            innerAdapter = new VariacionArrayAdapter(context, items.get(position), showDetails);
            // The anonymous subclass overrides changeVariation with the same forwarding the base
            // class does, calling the host listener with the captured position.
            innerAdapter.setListener(new VariationListenerImpl(this, position) {
                @Override
                public void changeVariation(VariacionModel variacion) {
                    listener.changeVariation(position, variacion);
                }
            });
            productCardHolder.variationsList.setAdapter(innerAdapter);
            // Called after setAdapter because the height is measured from the new adapter's rows.
            ProductListAdapter.setListViewHeight(productCardHolder.variationsList);
            productCardHolder.variationsLayout.setVisibility(View.VISIBLE);
            productCardHolder.noVariationsLayout.setVisibility(View.GONE);
        }
        // With subtotals on, the price row replaces the quantity row.
        if (showSubtotal) {
            productCardHolder.priceRowLayout.setVisibility(View.VISIBLE);
            productCardHolder.quantityRowLayout.setVisibility(View.GONE);
        } else {
            productCardHolder.priceRowLayout.setVisibility(View.GONE);
            productCardHolder.quantityRowLayout.setVisibility(View.VISIBLE);
        }

        // In promotion mode, the header with title, info, edit and delete icons appears on the
        // first card of each run of items sharing an idpromo. The edit and delete icons carry the
        // item as their tag, and the host receives that tag.
        if (inPromotion == true) {
            final View.OnClickListener onClickListenerPromoLabel = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppDatabase db = AppDatabase.getInstance(context);
                    HelperApp.showPromocion(context, db.getPromocion(items.get(position).getIdpromo()));
                }
            };

            final View.OnClickListener onClickListenerEditIcon = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof Wizard_order_3_det) {
                        ((Wizard_order_3_det) context).addProduct(((ProductMinModel) view.getTag()).getIdentificador(), ((ProductMinModel) view.getTag()).grupo_dto, ((ProductMinModel) view.getTag()).getIdpromo());
                    } else if (context instanceof Wizard_presupuesto_3_det) {
                        ((Wizard_presupuesto_3_det) context).addProduct(((ProductMinModel) view.getTag()).getIdentificador(), ((ProductMinModel) view.getTag()).grupo_dto, ((ProductMinModel) view.getTag()).getIdpromo());
                    }
                }
            };

            final View.OnClickListener onClickListenerDeleteIcon = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof Wizard_order_3_det) {
                        ((Wizard_order_3_det) context).confirmRemoveProduct(((ProductMinModel) view.getTag()), inPromotion, true);
                    } else if (context instanceof Wizard_presupuesto_3_det) {
                        ((Wizard_presupuesto_3_det) context).confirmRemove(((ProductMinModel) view.getTag()), inPromotion, true);
                    }
                }
            };

            // Position 0 always gets a header. It is also the only branch that tags promoTitle
            // with the promotion id.
            if (position == 0) {
                productCardHolder.promoInfoLayout.setVisibility(View.VISIBLE);
                String getidpromo = items.get(position).getIdpromo();
                productCardHolder.promoTitle.setTag(getidpromo);
                String getTitlepromo = items.get(position).getTitlepromo();
                productCardHolder.promoTitle.setText(getTitlepromo);

                productCardHolder.promoInfoIcon.setOnClickListener(onClickListenerPromoLabel);
                productCardHolder.promoEditIcon.setTag(items.get(position));
                productCardHolder.promoEditIcon.setOnClickListener(onClickListenerEditIcon);
                productCardHolder.promoDeleteIcon.setVisibility(View.VISIBLE);
                productCardHolder.promoDeleteIcon.setTag(items.get(position));
                productCardHolder.promoDeleteIcon.setOnClickListener(onClickListenerDeleteIcon);
            } else if (items.get(position).getIdpromo().equals(items.get(position - 1).getIdpromo())) {
                productCardHolder.promoInfoLayout.setVisibility(View.GONE);
            } else {
                productCardHolder.promoInfoLayout.setVisibility(View.VISIBLE);
                String getTitlepromo = items.get(position).getTitlepromo();
                productCardHolder.promoTitle.setText(getTitlepromo);

                productCardHolder.promoInfoIcon.setOnClickListener(onClickListenerPromoLabel);
                productCardHolder.promoEditIcon.setTag(items.get(position));
                productCardHolder.promoEditIcon.setOnClickListener(onClickListenerEditIcon);
                productCardHolder.promoDeleteIcon.setVisibility(View.VISIBLE);
                productCardHolder.promoDeleteIcon.setTag(items.get(position));
                productCardHolder.promoDeleteIcon.setOnClickListener(onClickListenerDeleteIcon);
            }

        }

        // Fresh field rows are inflated on every bind and attached by the block further down.
        LinearLayout campo1 = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.campo_adicional, parent, false);
        // The three rows map to adicional1, posicion and fechaentrega. They are fresh views each
        // time, so text watchers added later never pile up on a reused EditText.
        LinearLayout campo2 = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.campo_adicional, parent, false);
        LinearLayout campo3 = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.campo_adicional, parent, false);
        // Totals for this item alone, computed with both flags true. Later steps read KEY_IVA,
        // KEY_IVA_TYPE, KEY_ENCANTA_TOTAL_P and KEY_TOTAL from it.
        Dictionary result = HelperApp.calculateTotals(context, new ArrayList<ProductMinModel>(Arrays.asList(items.get(position))), surcharges, true, true, currencySymbol);
        String codigo_productos = "";
        // With flag index 9 set, the code is the identifier up to its first underscore, so "123_4"
        // shows "123". Otherwise it is the alphanumeric code. The length check keeps substring in
        // range.
        if (displayFlags.length() > 10 && displayFlags.substring(9, 10).equals("1")) {
            codigo_productos = items.get(position).getIdentificador().split("_")[0];
        } else {
            codigo_productos = items.get(position).getCodAlfa();
        }

        // The code is dropped only when the flag string is longer than 10 and neither index 9 nor
        // 10 is "1". A shorter flag string falls to the else branch, so the code is kept with the
        // " | " separator.
        if (displayFlags.length() > 10 && !displayFlags.substring(9, 10).equals("1") && !displayFlags.substring(10, 11).equals("1")) {
            codigo_productos = "";
        } else {
            codigo_productos = UiHelpers.concatTwo(codigo_productos, " | ");
        }
        // Products with an empty name show "Producto sin detalle" after the code.
        UiHelpers.appendToView(StringViewUtils.newBuilder(codigo_productos), items.get(position).getName().equals("") ? "Producto sin detalle" : items.get(position).getName(), productCardHolder.titleText);
        StringBuilder builder = UiHelpers.setTextReturnBuilder(productCardHolder.identifierText, items.get(position).getIdentificador());
        // Preciolista must parse as a double. A non-numeric value throws out of this bind.
        productCardHolder.priceText.setText(builder.append(currencySymbol).append(HelperApp.formatAmount(context, Double.parseDouble(items.get(position).getPreciolista()))).toString());

        // Remission screens also show the ordered quantity, as stored, next to the delivered
        // quantity, formatted as a number.
        if (context instanceof Wizard_order_3_det_remision) {
            productCardHolder.quantityLayout.setVisibility(View.VISIBLE);
            productCardHolder.deliveredLayout.setVisibility(View.VISIBLE);

            String pedidas = items.get(position).getNumberorigin();
            productCardHolder.orderedText.setText(pedidas);

            String entregadas = HelperApp.formatNumber(context, String.valueOf(items.get(position).getCantRemi()));
            productCardHolder.deliveredText.setText(entregadas);
        }


        // These values stay hidden but are still filled in below, because the info dialog copies
        // their text and captions from these views.
        try {
            productCardHolder.priceText.setVisibility(View.GONE);
            productCardHolder.label1.setVisibility(View.GONE);

            productCardHolder.discountText.setVisibility(View.GONE);
            productCardHolder.label2.setVisibility(View.GONE);

            productCardHolder.internalTaxText.setVisibility(View.GONE);
            productCardHolder.label6.setVisibility(View.GONE);

            productCardHolder.vatText.setVisibility(View.GONE);
            productCardHolder.label7.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Captions are applied only for indexes the array actually has and only when non-empty.
        // The VAT caption also carries the item's VAT percentage, for example "IVA 21%: " when the
        // configured caption is "IVA".
        if (extraLabels != null) {
            try {
                if (extraLabels.length > 0 && !extraLabels[0].isEmpty()) {
                    productCardHolder.label1.setText(extraLabels[0] + ": ");
                }
                if (extraLabels.length > 1 && !extraLabels[1].isEmpty()) {
                    productCardHolder.label2.setText(extraLabels[1] + ": ");
                }
                if (extraLabels.length > 2 && !extraLabels[2].isEmpty()) {
                    productCardHolder.label3.setText(extraLabels[2] + ": ");
                }
                if (extraLabels.length > 5 && !extraLabels[5].isEmpty()) {
                    productCardHolder.label6.setText(extraLabels[5] + ": ");
                }
                if (extraLabels.length > 6 && !extraLabels[6].isEmpty()) {
                    productCardHolder.label7.setText(extraLabels[6] + " " + HelperApp.formatAmount(context, items.get(position).getIva()) + "%: ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Same list price as above. Its discounted results feed the discount text.
        double importe = Double.parseDouble(items.get(position).getPreciolista());

        // The item's five discount percentages, its DPA value and its promotion discount go to
        // applyDiscounts. Element 0 and element 1 of the returned array are used here.
        double[] descuentos2 = HelperApp.applyDiscounts(context, importe, items.get(position).getDto(), items.get(position).getDto1(), items.get(position).getDto2(),
                items.get(position).getDto3(), items.get(position).getDto4(), items.get(position).getDesprea(), items.get(position).getDtopromo());
        double descuentos2_descripcion = descuentos2[0];
        // Quantity as a double. It multiplies per-unit totals for the subtotal, and Number must be
        // numeric or the bind throws.
        double arti_cantidad = Double.parseDouble(items.get(position).getNumber());

        // List price minus element 1 of the discount result. This amount is shown with the
        // formatted percentages in discountText, which the info dialog later splits at "|".
        double dto_cli = importe - descuentos2[1];

        String descuentos = HelperApp.buildDiscountText(context, currencySymbol,
                HelperApp.formatAmount(context, (dto_cli)), new String[]{HelperApp.formatNumber(context, String.valueOf(items.get(position).getDto())), HelperApp.formatNumber(context, String.valueOf(items.get(position).getDto1())), HelperApp.formatNumber(context, String.valueOf(items.get(position).getDto2())),
                HelperApp.formatNumber(context, String.valueOf(items.get(position).getDto3())), HelperApp.formatNumber(context, String.valueOf(items.get(position).getDto4())),
                HelperApp.formatNumber(context, items.get(position).getDesprea()), HelperApp.formatNumber(context, String.valueOf(items.get(position).getDtopromo()))});

        productCardHolder.discountText.setText(descuentos);

        // An item whose discount description contains "100%" shows zero VAT and zero internal tax,
        // and uses the total-only description branch below.
        boolean exento_internos = items.get(position).getDescuentos().contains("100%");
        double bonifica1 = 0.0;
        double bonifica2 = 0.0;
        double bonifica2_imp = 0.0;

        bonifica1 = importe - descuentos2_descripcion;

        bonifica1 = UiHelpers.computeRemainder(primaryDiscount, 100.0, bonifica1, bonifica1);

        bonifica2 = UiHelpers.computeRemainder(secondaryDiscount, 100.0, bonifica1, bonifica1);
        bonifica2_imp = (tertiaryDiscount / 100.0) * bonifica2;

        if (discountRate > 0.0) {
            Double monto_recargo = (discountRate / 100.0) * (bonifica2 - bonifica2_imp);
            discountLabel.equals("B");
            monto_recargo.doubleValue();
        }

        items.get(position).getApboni().equals("0");

        if (exento_internos == true) {
            productCardHolder.vatText.setText(UiHelpers.concatTwo(currencySymbol, "0"));
        } else {
            // KEY_IVA is cast to Double, so calculateTotals must have put a Double under that key.
            productCardHolder.vatText.setText(StringViewUtils.newBuilder(currencySymbol).append(HelperApp.formatAmount(context, ((Double) result.get("KEY_IVA")).doubleValue())).toString());
        }

        if (exento_internos == true) {
            productCardHolder.internalTaxText.setText(UiHelpers.concatTwo(currencySymbol, "0"));
        } else {
            productCardHolder.internalTaxText.setText(StringViewUtils.newBuilder(currencySymbol).append(HelperApp.formatAmount(context, items.get(position).getImpinternos())).toString());
        }

        // Modificación de precio o descuento
        boolean mod_price = items.get(position).getModifprecio() == 1;


        // Reset on every bind because holders are recycled; the branches below show them again
        // only when they apply.
        productCardHolder.typeText.setVisibility(View.GONE);
        productCardHolder.cornerLabel.setVisibility(View.GONE);
        boolean hidePrices = this.hidePrices;

        TextView descriptionTextView = productCardHolder.descriptionText;
        TextView curvasCantTextView = productCardHolder.curvesText;
        // Cleared for the same reason; only rows with curves write a count here.
        curvasCantTextView.setText("");

        // Descripción del producto: exentos y promociones al 100% muestran el total sin importes
        if (exento_internos == true || items.get(position).getDtopromo() == 100) {
            // Recomputed with the same arguments as result; only KEY_TOTAL is read from it.
            Dictionary result2 = HelperApp.calculateTotals(context, new ArrayList<ProductMinModel>(Arrays.asList(items.get(position))), surcharges, true, true, currencySymbol);
            productCardHolder.descriptionText.setText(StringViewUtils.newBuilder(currencySymbol).append(HelperApp.formatAmount(context, (double) result2.get("KEY_TOTAL"))).toString());

            // The quantity text is built from up to three parts: the summed curve quantities when
            // the product has curves, then "(n)" with the item quantity unless curves are shown
            // without details, then a zero subtotal when subtotals are on and prices are visible.
            // With curves and showDetails false, unitsText is empty and numberText holds only the
            // curve sum.
            StringBuilder cantidad_total_factor_formato = new StringBuilder("");
            boolean tieneCurvas = items.get(position).hasCurvas();
            if (tieneCurvas) {
                String cantidad_total_factor_var = String.valueOf(items.get(position).sumAllCantidades());
                cantidad_total_factor_formato.append(cantidad_total_factor_var);
                curvasCantTextView.setText(cantidad_total_factor_var);
            }
            String cantidad_total_factor_var3;
            if (!showDetails && tieneCurvas) {
                cantidad_total_factor_var3 = "";
            } else {
                cantidad_total_factor_var3 = "(" + HelperApp.formatNumber(context, items.get(position).getNumber()) + ")";
                cantidad_total_factor_formato.append(cantidad_total_factor_var3);
            }
            productCardHolder.unitsText.setText(cantidad_total_factor_var3);
            if (showSubtotal) {
                cantidad_total_factor_formato.append(hidePrices ? "" : StringViewUtils.concat3(" ", currencySymbol, "0"));
            }
            productCardHolder.numberText.setText(cantidad_total_factor_formato.toString());
            // Items flagged as new are marked with "Producto Duplicado".
            if (items.get(position).isNew()) {
                productCardHolder.typeText.setVisibility(View.VISIBLE);
                productCardHolder.typeText.setText("Producto Duplicado");
            }
            if (showLabel) {
                productCardHolder.cornerLabel.setVisibility(View.VISIBLE);

                // The true argument styles the label for the exempt or full-promotion case; the
                // other branch passes false.
                HelperApp.styleCornerLabel(context, true, productCardHolder.cornerLabel);
            }
        } else {
            if (items.get(position).isNew()) {
                productCardHolder.typeText.setVisibility(View.VISIBLE);
                productCardHolder.typeText.setText("Producto Duplicado");
            }
            // Scanned items show their accumulated price sum. Unlike the two branches below, the
            // subtotal reuses that sum instead of multiplying by the quantity.
            if (items.get(position).isScan()) {
                descriptionTextView.setText(StringViewUtils.newBuilder(currencySymbol).append(HelperApp.formatAmount(context, items.get(position).getUSumPrecio())).toString());
                StringBuilder cantidad_total_factor_formato = new StringBuilder("");
                boolean tieneCurvas = items.get(position).hasCurvas();
                if (tieneCurvas) {
                    String cantidad_total_factor_var = HelperApp.formatNumber(context, String.valueOf(items.get(position).sumAllCantidades())) + " ";
                    cantidad_total_factor_formato.append(cantidad_total_factor_var);
                    curvasCantTextView.setText(cantidad_total_factor_var);
                }
                String cantidad_total_factor_var3;
                if (!showDetails && tieneCurvas) {
                    cantidad_total_factor_var3 = "";
                } else {
                    cantidad_total_factor_var3 = "(" + HelperApp.formatNumber(context, items.get(position).getNumber()) + ")";
                    cantidad_total_factor_formato.append(cantidad_total_factor_var3);
                }
                productCardHolder.unitsText.setText(cantidad_total_factor_var3);
                if (showSubtotal) {
                    cantidad_total_factor_formato.append(hidePrices ? "" : UiHelpers.newBuilderConcat(" ", currencySymbol).append(HelperApp.formatAmount(context, items.get(position).getUSumPrecio())).toString());
                }
                productCardHolder.numberText.setText(cantidad_total_factor_formato.toString());
            } else if (((String) result.get("KEY_IVA_TYPE")).equals("IVA_2")) {
                descriptionTextView.setText(StringViewUtils.newBuilder(currencySymbol).append(HelperApp.formatAmount(context, ((Double) result.get("KEY_ENCANTA_TOTAL_P")).doubleValue())).toString());
                StringBuilder cantidad_total_factor_formato = new StringBuilder("");
                boolean tieneCurvas = items.get(position).hasCurvas();
                if (tieneCurvas) {
                    String cantidad_total_factor_var = HelperApp.formatNumber(context, String.valueOf(items.get(position).sumAllCantidades())) + " ";
                    cantidad_total_factor_formato.append(cantidad_total_factor_var);
                    curvasCantTextView.setText(cantidad_total_factor_var);
                }
                String cantidad_total_factor_var3;
                if (!showDetails && tieneCurvas) {
                    cantidad_total_factor_var3 = "";
                } else {
                    cantidad_total_factor_var3 = "(" + HelperApp.formatNumber(context, items.get(position).getNumber()) + ")";
                    cantidad_total_factor_formato.append(cantidad_total_factor_var3);
                }
                productCardHolder.unitsText.setText(cantidad_total_factor_var3);
                if (showSubtotal) {
                    cantidad_total_factor_formato.append(hidePrices ? "" : UiHelpers.newBuilderConcat(" ", currencySymbol).append(HelperApp.formatAmount(context, ((Double) result.get("KEY_ENCANTA_TOTAL_P")).doubleValue() * arti_cantidad)).toString());
                }
                productCardHolder.numberText.setText(cantidad_total_factor_formato.toString());
            } else {
                String pnp = StringViewUtils.newBuilder(currencySymbol).append(HelperApp.formatAmount(context, (double) result.get("KEY_TOTAL"))).toString();
                descriptionTextView.setText(pnp);
                StringBuilder cantidad_total_factor_formato = new StringBuilder("");
                boolean tieneCurvas = items.get(position).hasCurvas();
                String cantidad_total_factor_var;
                if (tieneCurvas) {
                    cantidad_total_factor_var = HelperApp.formatNumber(context, String.valueOf(items.get(position).sumAllCantidades())) + " ";
                    cantidad_total_factor_formato.append(cantidad_total_factor_var);
                } else {
                    cantidad_total_factor_var = "";
                }
                curvasCantTextView.setText(cantidad_total_factor_var);
                String cantidad_total_factor_var3;
                if (!showDetails && tieneCurvas) {
                    cantidad_total_factor_var3 = "";
                } else {
                    cantidad_total_factor_var3 = "(" + HelperApp.formatNumber(context, items.get(position).getNumber()) + ")";
                    cantidad_total_factor_formato.append(cantidad_total_factor_var3);
                }
                productCardHolder.unitsText.setText(cantidad_total_factor_var3);
                if (showSubtotal) {
                    cantidad_total_factor_formato.append(hidePrices ? "" : UiHelpers.newBuilderConcat(" ", currencySymbol).append(HelperApp.formatAmount(context, ((double) result.get("KEY_TOTAL") * arti_cantidad))).toString());
                }
                productCardHolder.numberText.setText(cantidad_total_factor_formato.toString());
            }
            // Only dto, dto1, dto2 and dtopromo turn the label on; dto3, dto4 and DPA do not.
            if (showLabel && (items.get(position).getDto() != 0.0 || items.get(position).getDto1() != 0.0 || items.get(position).getDto2() != 0.0 || items.get(position).getDtopromo() != 0.0)) {
                productCardHolder.cornerLabel.setVisibility(View.VISIBLE);

                HelperApp.styleCornerLabel(context, false, productCardHolder.cornerLabel);
            }
        }


        if (mod_price == true) {
            productCardHolder.priceModText.setVisibility(View.VISIBLE);
        } else {
            productCardHolder.priceModText.setVisibility(View.GONE);
        }
        // Like the price marker above, shown only when the flag equals 1.
        if (items.get(position).getModifdto() == 1) {
            productCardHolder.discountModText.setVisibility(View.VISIBLE);
        } else {
            productCardHolder.discountModText.setVisibility(View.GONE);
        }

        // Campos adicionales configurables (adicional1, posicion, fechaentrega)
        ViewGroup li_campos = productCardHolder.fieldsLayout;
        // Fields from an earlier bind are cleared first, so the block below rebuilds them for
        // the item bound now.
        li_campos.removeAllViews();
        // The container was just emptied, so this block runs on every bind.
        if (li_campos.getChildCount() < 3) {
            // Zero-based target indexes for the three fields, taken from each configuration's
            // one-based position. A field that is not shown keeps 0.
            int i = 0;
            int i1 = 0;
            int i2 = 0;
            try {
                // Shown when its condition is empty or HelperApp.checkCondition accepts it for
                // this user, client and item. Any exception inside, such as a list with fewer than
                // six entries or a non-numeric position, leaves the row out without a message.
                if (configCampos.containsKey("adicional1")) {
                    List<String> opciones = configCampos.get("adicional1");
                    try {
                        if (opciones.get(1).equals("") || HelperApp.checkCondition(opciones.get(1), user, client, items.get(position))) {
                            // The host learns which field sections exist (0, 1, 2). The value is
                            // pushed with setFieldValue before display, so the host holds a value
                            // even if the user never edits it.
                            listener.setActiveSection(0);
                            String valor = "";

                            // An item without its own value gets the configured default from index
                            // 3.
                            if (items.get(position).getAdicional1().equals("")) {
                                valor = opciones.get(3);
                            } else {
                                valor = items.get(position).getAdicional1();
                            }
                            listener.setFieldValue(position, 0, valor);

                            campo1.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                            ((TextView) campo1.findViewById(R.id.label_item)).setText(valor);
                            ((EditText) campo1.findViewById(R.id.edit_item)).setText(valor);
                            ((EditText) campo1.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);

                            String requido = opciones.get(4);
                            // Required fields get an asterisk, so caption "Lote" becomes "Lote *:
                            // ".
                            if (requido.equals("1")) {
                                ((TextView) campo1.findViewById(R.id.txt_item)).setText(opciones.get(0) + " *: ");

                            } else {
                                ((TextView) campo1.findViewById(R.id.txt_item)).setText(opciones.get(0) + ": ");

                            }

                            // "label" shows the value read-only. Any other mode shows the
                            // EditText, whose watcher is added after setText, so the initial value
                            // triggers no callback.
                            if (opciones.get(5).equals("label")) {
                                campo1.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                                campo1.findViewById(R.id.edit_item).setVisibility(View.GONE);
                            } else {
                                campo1.findViewById(R.id.label_item).setVisibility(View.GONE);
                                campo1.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);

                                ((EditText) campo1.findViewById(R.id.edit_item)).addTextChangedListener(new TextWatcher() {
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    // Each edit is pushed to the host as field 0 of this row.
                                    // Emptying a required field marks the EditText with an error
                                    // but still pushes the empty value.
                                    public void afterTextChanged(Editable s) {
                                        listener.setFieldValue(position, 0, ((EditText) campo1.findViewById(R.id.edit_item)).getText().toString());

                                        if (s.length() == 0) {
                                            if (opciones.get(4).equals("1")) {
                                                ((EditText) campo1.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
                                            }
                                        }
                                    }
                                });
                            }

                            // Configured position "2" puts this row at index 1. addView is the
                            // last step, so a parse failure here leaves the row out.
                            i = Integer.parseInt(opciones.get(2)) - 1;
                            li_campos.addView(campo1);
                        }
                    } catch (Exception e) {
                    }

                }
            } catch (Exception e) {
            }

            try {
                // Same rules as adicional1, for field 1, except the default is the row's one-based
                // place in the list (position 0 gives "1") and input is numeric.
                if (configCampos.containsKey("posicion")) {
                    List<String> opciones = configCampos.get("posicion");
                    try {
                        if (opciones.get(1).equals("") || HelperApp.checkCondition(opciones.get(1), user, client, items.get(position))) {
                            listener.setActiveSection(1);
                            String valor = "";
                            if (items.get(position).getPosicion().equals("")) {
                                valor = String.valueOf(position + 1);
                            } else {
                                valor = String.valueOf(items.get(position).getPosicion());
                            }
                            listener.setFieldValue(position, 1, valor);

                            campo2.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                            ((TextView) campo2.findViewById(R.id.label_item)).setText(valor);
                            ((EditText) campo2.findViewById(R.id.edit_item)).setText(valor);
                            ((EditText) campo2.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_NUMBER);

                            String requido = opciones.get(4);
                            if (requido.equals("1")) {
                                ((TextView) campo2.findViewById(R.id.txt_item)).setText(opciones.get(0) + " *: ");

                            } else {
                                ((TextView) campo2.findViewById(R.id.txt_item)).setText(opciones.get(0) + ": ");

                            }

                            if (opciones.get(5).equals("label")) {
                                campo2.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                                campo2.findViewById(R.id.edit_item).setVisibility(View.GONE);
                            } else {
                                campo2.findViewById(R.id.label_item).setVisibility(View.GONE);
                                campo2.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);

                                ((EditText) campo2.findViewById(R.id.edit_item)).addTextChangedListener(new TextWatcher() {
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    // Pushes each edit as field 1 of this row, with the same
                                    // required-field error as above.
                                    public void afterTextChanged(Editable s) {
                                        listener.setFieldValue(position, 1, ((EditText) campo2.findViewById(R.id.edit_item)).getText().toString());

                                        if (s.length() == 0) {
                                            if (opciones.get(4).equals("1")) {
                                                ((EditText) campo2.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
                                            }
                                        }
                                    }
                                });
                            }

                            i1 = Integer.parseInt(opciones.get(2)) - 1;
                            li_campos.addView(campo2);
                        }
                    } catch (Exception e) {
                    }

                }
            } catch (Exception e) {
            }

            try {
                // Same rules for field 2, but without an inner try: an exception here skips the
                // reordering below as well, leaving the rows in the order they were added.
                if (configCampos.containsKey("fechaentrega")) {
                    List<String> opciones = configCampos.get("fechaentrega");
                    if (opciones.get(1).equals("") || HelperApp.checkCondition(opciones.get(1), user, client, items.get(position))) {
                        listener.setActiveSection(2);
                        String valor = "";
                        // The item counts as stocked when its stock is at least the ordered
                        // quantity, so stock 5 and quantity 5 gives true. Both values must parse
                        // as doubles.
                        boolean isStocked = Double.parseDouble(items.get(position).getStock()) >= Double.parseDouble(items.get(position).getNumber());
                        if (items.get(position).getFechaentrega().equals("")) {
                            // Items without a stored date get one computed from the delivery code,
                            // the item's replenishment time and the stock result.
                            valor = HelperApp.calculateDeliveryDate(deliveryCode, items.get(position).getTiempoRep(), isStocked);
                        } else {
                            valor = items.get(position).getFechaentrega();
                        }

                        campo3.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                        ((TextView) campo3.findViewById(R.id.label_item)).setText(valor);
                        ((EditText) campo3.findViewById(R.id.edit_item)).setText(valor);

                        // Unlike the other two fields, the value is pushed after the views are
                        // filled.
                        listener.setFieldValue(position, 2, valor);

                        String requido = opciones.get(4);
                        if (requido.equals("1")) {
                            ((TextView) campo3.findViewById(R.id.txt_item)).setText(opciones.get(0) + " *: ");
                        } else {
                            ((TextView) campo3.findViewById(R.id.txt_item)).setText(opciones.get(0) + ": ");
                        }

                        if (opciones.get(5).equals("label")) {
                            campo3.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                            campo3.findViewById(R.id.edit_item).setVisibility(View.GONE);
                        } else {
                            campo3.findViewById(R.id.label_item).setVisibility(View.GONE);
                            campo3.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);

                            ((EditText) campo3.findViewById(R.id.edit_item)).addTextChangedListener(new TextWatcher() {
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                // Pushes each edit as field 2 of this row, with the same
                                // required-field error as above.
                                public void afterTextChanged(Editable s) {
                                    listener.setFieldValue(position, 2, ((EditText) campo3.findViewById(R.id.edit_item)).getText().toString());

                                    if (s.length() == 0) {
                                        if (opciones.get(4).equals("1")) {
                                            ((EditText) campo3.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
                                        }
                                    }
                                }
                            });
                        }

                        i2 = Integer.parseInt(opciones.get(2)) - 1;
                        li_campos.addView(campo3);
                    }
                }

                // Reordena los campos según la posición configurada; los no configurados no se muestran
                campo1.setVisibility(campo1.getParent() != null ? View.VISIBLE : View.GONE);
                campo2.setVisibility(campo2.getParent() != null ? View.VISIBLE : View.GONE);
                campo3.setVisibility(campo3.getParent() != null ? View.VISIBLE : View.GONE);
                // Each row is removed and re-added at its index; removing a row that was never
                // added has no effect, so it is added hidden. With positions 3, 1 and 2, the order
                // [c1,c2,c3] becomes [c2,c3,c1] after the first move and ends as posicion,
                // fechaentrega, adicional1. An index beyond the current child count throws and is
                // caught below, leaving the remaining moves undone.
                li_campos.removeView(campo1);
                li_campos.addView(campo1, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                li_campos.removeView(campo2);
                li_campos.addView(campo2, i1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                li_campos.removeView(campo3);
                li_campos.addView(campo3, i2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Finds the product by the identifier text shown on the card rather than by position. The
        // last match wins, and null goes to the host when nothing matches. The bind-time position
        // is passed along.
        View.OnClickListener onClickListenerR = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String identificacion = ((TextView) productCardHolder.itemView.findViewById(R.id.identificador)).getText().toString();

                ProductMinModel productGetted = null;
                for (ProductMinModel productItem : items) {
                    if (productItem.getName() != null && productItem.getIdentificador() != null) {
                        String identif = productItem.getIdentificador();
                        if (identif.equals(identificacion)) {
                            productGetted = productItem;
                        }
                    }
                }

                listener.showProductMenu(productCardHolder.itemView, productGetted, position);
            }
        };
        productCardHolder.menuButton.setOnClickListener(onClickListenerR);

        // Applied after all text was set, so hidden amounts still exist for the info dialog to
        // copy.
        if (hidePrices == true) {
            productCardHolder.priceText.setVisibility(View.GONE);
            productCardHolder.label3.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.GONE);
        }

        // Promotion cards keep the plain background and lose the menu. Other cards use the
        // highlight color while their item is selected, and the plain color is set explicitly
        // otherwise because the holder may be recycled.
        if (inPromotion == true) {
            ((CardView) productCardHolder.itemView.findViewById(R.id.cardview)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            productCardHolder.menuButton.setVisibility(View.GONE);
        } else if (items.get(position).isSeleccionado()) {
            ((CardView) productCardHolder.itemView.findViewById(R.id.cardview)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            ((CardView) productCardHolder.itemView.findViewById(R.id.cardview)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Individual selection is refused in promotion mode with a toast.
        View.OnClickListener contenido = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!inPromotion)
                    listener.onClickContent(view);
                else {
                    Toast.makeText(context, "No se puede seleccionar un producto individual perteneciente a una promoción.", Toast.LENGTH_SHORT).show();
                }
            }
        };

        productCardHolder.rowLayout.setOnClickListener(contenido);

        double descuentos0 = items.get(position).getDtocli();
        ImageView autoDiscountImage = productCardHolder.autoDiscountImage;
        // Checked only when the item has no client discount, no client price and is not in a
        // promotion. dbHelper.getDiscounts returns at least six values: entries 0–4 are discounts,
        // and the icon is hidden when all are zero.
        if (descuentos0 == 0.0 && items.get(position).getPrecli().equals("") && !inPromotion) {
            double[] autoDescuentos = dbHelper.getDiscounts(client, items.get(position).grupo_dto, companyCode, dtoFilter, items.get(position).getDtocli(), items.get(position).getPrecli(), items.get(position).getIncremento(), items.get(position).getBulto());
            if (autoDescuentos[0] == 0.0 && autoDescuentos[1] == 0.0 && autoDescuentos[2] == 0.0 && autoDescuentos[3] == 0.0 && autoDescuentos[4] == 0.0) {
                autoDiscountImage.setVisibility(View.GONE);
            } else {
                autoDiscountImage.setVisibility(View.VISIBLE);
                // Half transparent until the quantity reaches the minimum in entry 5. For example,
                // a threshold of 10 with quantity 12 makes it opaque, while quantity 8 keeps it at
                // 0.5. A non-numeric quantity leaves it half transparent.
                autoDiscountImage.setAlpha(.5f);
                try {
                    // Opaco cuando la cantidad alcanza el mínimo del descuento
                    if (Double.parseDouble(items.get(position).getNumber()) >= autoDescuentos[5]) {
                        autoDiscountImage.setAlpha(1f);
                    }
                } catch (Exception e) {
                }
                // Looks up the product by displayed identifier, then sends its five discounts and
                // quantity as strings to the host's discount dialog. Remission screens get the
                // read-only detail variant.
                autoDiscountImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String identificacion = ((TextView) productCardHolder.itemView.findViewById(R.id.identificador)).getText().toString();

                        ProductMinModel productGetted = null;
                        for (ProductMinModel productItem : items) {
                            if (productItem.getName() != null && productItem.getIdentificador() != null && productItem.getIdentificador().equals(identificacion)) {
                                productGetted = productItem;
                            }
                        }
                        ArrayList<String> descuentosList = new ArrayList<>();
                        descuentosList.add(String.valueOf(productGetted.getDto()));
                        descuentosList.add(String.valueOf(productGetted.getDto1()));
                        descuentosList.add(String.valueOf(productGetted.getDto2()));
                        descuentosList.add(String.valueOf(productGetted.getDto3()));
                        descuentosList.add(String.valueOf(productGetted.getDto4()));
                        descuentosList.add(String.valueOf(Double.parseDouble(productGetted.getNumber())));
                        if (context instanceof Wizard_order_3_det) {
                            ((Wizard_order_3_det) context).showDiscountDialog(productCardHolder.itemView, productGetted.grupo_dto, productGetted.getIdentificador(), productGetted.getName(), productGetted.getCodAlfa(),
                                    Double.parseDouble(productGetted.getPreciolista()), productGetted.tipoincremento, productGetted.incremento, productGetted.getBulto(), descuentosList);
                        } else if (context instanceof Wizard_presupuesto_3_det) {
                            ((Wizard_presupuesto_3_det) context).showDiscountDialog(productCardHolder.itemView, productGetted.grupo_dto, productGetted.getIdentificador(), productGetted.getName(), productGetted.getCodAlfa(),
                                    Double.parseDouble(productGetted.getPreciolista()), productGetted.tipoincremento, productGetted.incremento, productGetted.getBulto(), descuentosList);
                        } else if (context instanceof Wizard_order_3_det_remision) {
                            ((Wizard_order_3_det_remision) context).showDiscountDetail(productCardHolder.itemView, productGetted.grupo_dto, productGetted.getIdentificador(), productGetted.getName(), productGetted.getCodAlfa(),
                                    Double.parseDouble(productGetted.getPreciolista()), productGetted.tipoincremento, productGetted.incremento, productGetted.getBulto(), descuentosList);
                        }
                    }
                });
            }
        } else {
            autoDiscountImage.setVisibility(View.GONE);
        }

        ImageView dpaImage = productCardHolder.discountIcon;
        // The DPA icon needs the client's discount rule and a non-promotion list. A lookup result
        // of "0" hides it.
        if (showCustomerFlag == true && inPromotion == false) {
            String dpa = dbHelper.findDpaPrice(items.get(position), empresaFilter, client);
            if (dpa.equals("0")) {
                dpaImage.setVisibility(View.GONE);
            } else {
                dpaImage.setVisibility(View.VISIBLE);
                // Faded while the item has no DPA applied, whether empty or "0", and opaque once
                // one is set.
                if (items.get(position).getDesprea().equals("") || items.get(position).getDesprea().equals("0")) {
                    dpaImage.setAlpha(.5f);
                } else {
                    dpaImage.setAlpha(1f);
                }
                // Before opening the DPA screen, every item is deselected, selection mode is
                // turned off and all rows are redrawn. The screen opens only when an item with the
                // shown identifier exists.
                dpaImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String identificacion = ((TextView) productCardHolder.itemView.findViewById(R.id.identificador)).getText().toString();

                        ProductMinModel productGetted = null;
                        for (ProductMinModel productItem : items) {
                            productItem.setSeleccionado(false);
                            if (productItem.getName() != null && productItem.getIdentificador() != null) {
                                String identif = productItem.getIdentificador();
                                if (identif.equals(identificacion)) {
                                    productGetted = productItem;
                                }
                            }
                        }
                        listener.setSelectable(false);
                        ProductListAdapter.this.notifyDataSetChanged();
                        if (productGetted != null) {
                            if (context instanceof Wizard_order_3_det) {
                                ((Wizard_order_3_det) context).openPreAuthDiscount(productGetted, dpa);
                            } else if (context instanceof Wizard_presupuesto_3_det) {
                                ((Wizard_presupuesto_3_det) context).openDiscountRequest(productGetted, dpa);
                            } else if (context instanceof Wizard_order_3_det_remision) {
                                ((Wizard_order_3_det_remision) context).showDpaDetail(productGetted, dpa);
                            }
                        }
                    }
                });
            }
        } else {
            dpaImage.setVisibility(View.GONE);
        }

        // Position, holder and scan flag travel in the icon's tag, so the dialog listener reads
        // them from the clicked view. The dialog is built on click, and the texts it copies
        // reflect the card's state at that moment.
        ArrayList<Object> arrayList = new ArrayList<>();
        arrayList.add(position);
        arrayList.add(productCardHolder);
        arrayList.add(items.get(position).isScan());
        productCardHolder.infoIcon.setTag(arrayList);
        View.OnClickListener infoDialog = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressWarnings("unchecked")
                final ArrayList<Object> arrayList = (ArrayList<Object>) v.getTag();
                ProductCardHolder productCardHolder = (ProductCardHolder) arrayList.get(1);
                int position = (int) arrayList.get(0);
                boolean esScan = (boolean) arrayList.get(2);

                String displayFlags = ProductListAdapter.this.displayFlags;
                Context ctx = ProductListAdapter.this.context;

                LayoutInflater inflater = LayoutInflater.from(ctx);
                View dialogLayout = inflater.inflate(R.layout.dialog_infoproducto, null);

                // Computed with the first flag false, unlike the card's totals. Later steps read
                // KEY_IVA_TYPE, KEY_ENCANTA_TOTAL_P and KEY_NETO from it.
                Dictionary datosArticulo = HelperApp.calculateTotals(ProductListAdapter.this.context, new ArrayList<ProductMinModel>(Arrays.asList(items.get(position))), surcharges, false, true, currencySymbol);

                String identificador = "";
                // Same code rule as the card title, but without the length check. A flag string
                // shorter than 10 leaves the prefix empty. With exactly 10 characters, the code is
                // set but the separator step throws, so the prefix is the code without " | ".
                try {
                    if (displayFlags.substring(9, 10).equals("1")) {
                        identificador = items.get(position).getIdentificador().split("_")[0];
                    } else {
                        identificador = items.get(position).getCodAlfa();
                    }
                    if (displayFlags.substring(9, 10).equals("1") || displayFlags.substring(10, 11).equals("1")) {
                        identificador = identificador + " | ";
                    } else {
                        identificador = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView pl = (TextView) dialogLayout.findViewById(R.id.txt);
                TextView pl_value = (TextView) UiHelpers.copyTextAndFind(productCardHolder.label1, pl, dialogLayout, R.id.preciolista);

                TextView total = (TextView) UiHelpers.copyTextAndFind(productCardHolder.priceText, pl_value, dialogLayout, R.id.total_txt);
                StringViewUtils.copyText(productCardHolder.label3, total);

                String total2 = productCardHolder.numberText.getText().toString();
                // When numberText contains the currency symbol, the preview is the text after its
                // first occurrence; otherwise it is empty. "$" is escaped because split takes a
                // regular expression.
                String[] total2_partes = total2.split(currencySymbol.replace("$", "\\$"));
                String newStr = total2_partes.length > 1 ? currencySymbol + " " + total2_partes[1] : "";
                ((TextView) dialogLayout.findViewById(R.id.preview_total)).setText(newStr);

                String descuentos_value_format = "";

                // Keeps only the part of the card's discount text before the first "|", so "$ 5 |
                // 10%" becomes "$ 5 ", then rebuilds the text with the item's current percentages.
                // An empty result hides the discount section.
                String descuentos_value = productCardHolder.discountText.getText().toString();
                try {
                    if (!descuentos_value.equals("")) {
                        descuentos_value = descuentos_value.split("\\|")[0];
                        descuentos_value_format = HelperApp.buildDiscountText(ctx, currencySymbol, descuentos_value, new String[]{HelperApp.formatNumber(ctx, String.valueOf(items.get(position).getDto())),
                                HelperApp.formatNumber(ctx, String.valueOf(items.get(position).getDto1())), HelperApp.formatNumber(ctx, String.valueOf(items.get(position).getDto2())), HelperApp.formatNumber(ctx, String.valueOf(items.get(position).getDto3())),
                                HelperApp.formatNumber(ctx, String.valueOf(items.get(position).getDto4())), HelperApp.formatNumber(ctx, String.valueOf(items.get(position).getDesprea())), HelperApp.formatNumber(ctx, String.valueOf(items.get(position).getDtopromo()))});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (descuentos_value_format.equals("")) {
                    dialogLayout.findViewById(R.id.li_descuentos).setVisibility(View.GONE);
                } else {
                    TextView pl2 = (TextView) dialogLayout.findViewById(R.id.txt2);
                    ((TextView) UiHelpers.copyTextAndFind(productCardHolder.label2, pl2, dialogLayout, R.id.descuentos)).setText(descuentos_value_format);
                }

                // The sale-condition row needs a positive "002" rate and a tax type other than
                // IVA_2. Its amount comes from calculateConceptAmount and is shown without sign,
                // followed by the rate.
                if (discountRate > 0 && (!((String) datosArticulo.get("KEY_IVA_TYPE")).equals("IVA_2"))) {
                    dialogLayout.findViewById(R.id.li_bonificacion_cond).setVisibility(View.VISIBLE);
                    String porc_bonifica_cond = HelperApp.formatAmount(ctx, discountRate);
                    double bonifi_cond_pesos = HelperApp.calculateConceptAmount(ctx, items.get(position), surcharges, "002");

                    String bonifica_cond_view = HelperApp.formatAmount(ctx, Math.abs(bonifi_cond_pesos));
                    String bonifica_cond_view_value = "Recargo Cond. Vent: ";
                    if (discountLabel.equals("B")) {
                        bonifica_cond_view_value = "Bonificación Cond. Venta: ";
                    }
                    ((TextView) dialogLayout.findViewById(R.id.tw_bonifica_cond)).setText(bonifica_cond_view_value);
                    ((TextView) dialogLayout.findViewById(R.id.tw_bonifica_cond_value)).setText("" + currencySymbol + "" + bonifica_cond_view + " | " + porc_bonifica_cond + "%");
                }

                // The three bonuses apply in a cascade to the already discounted price. For 100.00
                // with rates 10, 5 and 2, the steps are 10.00 (leaving 90.00), 4.50 (leaving
                // 85.50) and 1.71, so the total is 16.21. The result shows as amount, then " | ",
                // then the label built from the three rates.
                if ((primaryDiscount != 0 || secondaryDiscount != 0 || tertiaryDiscount != 0) && !((String) datosArticulo.get("KEY_IVA_TYPE")).equals("IVA_2")) {
                    dialogLayout.findViewById(R.id.txtbonifica).setVisibility(View.VISIBLE);
                    dialogLayout.findViewById(R.id.bonifica).setVisibility(View.VISIBLE);
                    String bonifica_porc1 = "";
                    String bonifica_porc2 = "";
                    String bonifica_porc3 = "";

                    double m1 = Double.parseDouble(items.get(position).getPreciolista());
                    double m2 = HelperApp.applyDiscounts(ctx, m1, items.get(position).getDto(), items.get(position).getDto1(), items.get(position).getDto2(), items.get(position).getDto3(), items.get(position).getDto4(), items.get(position).getDesprea(), items.get(position).getDtopromo())[0];
                    double m3_valor = m1 - m2;

                    // Bonificaciones en cascada sobre el precio ya descontado
                    double ma_valor = (primaryDiscount / 100) * m3_valor;
                    double m3 = m3_valor - ma_valor;
                    bonifica_porc1 = HelperApp.formatNumber(ctx, String.valueOf(primaryDiscount));
                    double mb_valor = (secondaryDiscount / 100) * m3;
                    double m4 = m3 - mb_valor;
                    bonifica_porc2 = HelperApp.formatNumber(ctx, String.valueOf(secondaryDiscount));
                    double mc_valor = (tertiaryDiscount / 100) * m4;
                    bonifica_porc3 = HelperApp.formatNumber(ctx, String.valueOf(tertiaryDiscount));
                    double bonificado_conc = ma_valor + mb_valor + mc_valor;
                    String total_bonificado = StringViewUtils.newBuilder(currencySymbol).append(HelperApp.formatAmount(ctx, bonificado_conc)).toString();
                    String bonifica_porc = HelperApp.buildBonusLabel(ctx, user, new String[]{bonifica_porc1, bonifica_porc2, bonifica_porc3});
                    String bonifi_art = total_bonificado + " | " + bonifica_porc;

                    ((TextView) dialogLayout.findViewById(R.id.bonifica)).setText(bonifi_art);

                    // A non-empty caption at index 13 replaces the bonus row's caption.
                    if (extraLabels != null && extraLabels.length > 13) {
                        if (extraLabels[13].isEmpty() == false) {
                            TextView pPlus1 = (TextView) dialogLayout.findViewById(R.id.txtbonifica);
                            StringViewUtils.appendToView(new StringBuilder(), extraLabels[13], ": ", pPlus1);
                        }
                    }

                } else {
                    dialogLayout.findViewById(R.id.txtbonifica).setVisibility(View.GONE);
                    dialogLayout.findViewById(R.id.bonifica).setVisibility(View.GONE);
                }

                // The internal tax row appears only for a non-zero amount and uses the card's
                // label6 caption.
                if (items.get(position).getImpinternos() == 0) {
                    dialogLayout.findViewById(R.id.li_impinterno).setVisibility(View.GONE);
                } else {
                    TextView tv_impinterno_value = (TextView) dialogLayout.findViewById(R.id.txt6);
                    StringViewUtils.copyText(productCardHolder.label6, tv_impinterno_value);

                    String impinterno_value = HelperApp.formatAmount(ctx, items.get(position).getImpinternos());
                    ((TextView) dialogLayout.findViewById(R.id.impinternos)).setText(currencySymbol + impinterno_value);
                }

                // The VAT row is hidden for zero VAT, for items with a second VAT rate (iva2 other
                // than -1), or when totals report IVA_2. Otherwise it copies the card's VAT
                // caption and amount.
                if (items.get(position).getIva() == 0 || (items.get(position).getIva2() != -1 || ((String) datosArticulo.get("KEY_IVA_TYPE")).equals("IVA_2"))) {
                    dialogLayout.findViewById(R.id.li_iva).setVisibility(View.GONE);
                } else {
                    TextView tv_iva_value = (TextView) dialogLayout.findViewById(R.id.txt7);
                    TextView tv_iva = (TextView) UiHelpers.copyTextAndFind(productCardHolder.label7, tv_iva_value, dialogLayout, R.id.iva);
                    StringViewUtils.copyText(productCardHolder.vatText, tv_iva);
                }

                // A quantity that does not parse is shown as 0 instead of failing the dialog.
                double cantidad = 0;
                try {
                    cantidad = Double.parseDouble(items.get(position).getNumber());
                } catch (Exception e) {
                }

                dialogLayout.findViewById(R.id.li_cant).setVisibility(View.VISIBLE);
                String cantidad_m = HelperApp.formatNumber(ctx, String.valueOf(cantidad));
                ((TextView) dialogLayout.findViewById(R.id.cantidad)).setText(cantidad_m);

                try {
                    String bonifica_value = ((TextView) dialogLayout.findViewById(R.id.bonifica)).getText().toString();
                    if (!bonifica_value.equals("")) {
                        String bonifi_n_txt_split = bonifica_value.split(currencySymbol)[1].trim();
                        bonifi_n_txt_split = bonifi_n_txt_split.replaceAll("\\.", "").replace(",", ".");
                        double bonifi_n_txt = Double.parseDouble(bonifi_n_txt_split);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The net preview follows the same three cases as the card: scanned items copy the
                // card's description and bought-more text, IVA_2 uses KEY_ENCANTA_TOTAL_P, and all
                // others use KEY_NETO.
                if (esScan == true) {
                    TextView tvDetalle = (TextView) dialogLayout.findViewById(R.id.preview_neto);
                    ((TextView) UiHelpers.copyTextAndFind(productCardHolder.descriptionText, tvDetalle, dialogLayout, R.id.mascomprado_detalle)).setVisibility(View.VISIBLE);

                    TextView tpV = (TextView) dialogLayout.findViewById(R.id.mascomprado_detalle);
                    StringViewUtils.copyText(productCardHolder.moreBoughtText, tpV);
                } else if (((String) datosArticulo.get("KEY_IVA_TYPE")).equals("IVA_2")) {

                    ((TextView) dialogLayout.findViewById(R.id.preview_neto)).setText(StringViewUtils.newBuilder(currencySymbol).append(HelperApp.formatAmount(ctx, ((Double) datosArticulo.get("KEY_ENCANTA_TOTAL_P")).doubleValue())).toString());

                } else {
                    ((TextView) dialogLayout.findViewById(R.id.preview_neto)).setText(StringViewUtils.newBuilder(currencySymbol).append(HelperApp.formatAmount(ctx, ((Double) datosArticulo.get("KEY_NETO")).doubleValue())).toString());
                }

                String titulo = StringViewUtils.newBuilder(identificador).append(items.get(position).getName()).toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(dialogLayout);
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(ctx, titulo, false, false));
                // The dialog can only be closed through its button, whose handler is empty because
                // AlertDialog dismisses on button clicks.
                builder.setCancelable(false);
                builder.setPositiveButton(ctx.getString(R.string.txt_bonificacion_info_btn1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                TextView messageTv = (TextView) alertDialog.findViewById(android.R.id.message);
                Typeface typeFaceRoboto = Typeface.createFromAsset(ctx.getAssets(), "fonts/coolvetica_rg.ttf");
                messageTv.setTypeface(Typeface.DEFAULT);

            }
        };
        productCardHolder.infoIcon.setOnClickListener(infoDialog);
        final ImageView editImage = productCardHolder.editImage;
        // Delete and edit icons appear only outside promotion mode and only for items that do not
        // belong to a promotion product.
        if (inPromotion == false && items.get(position).getProductpromo().equals("")) {
            productCardHolder.deleteImage.setVisibility(View.VISIBLE);
            productCardHolder.deleteImage.setTag(items.get(position));
            View.OnClickListener deleteProduct = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Promotion lists never reach this handler, so the false argument marks a
                    // single product removal. Remission screens delete directly without
                    // confirmation.
                    if (context instanceof Wizard_order_3_det) {
                        ((Wizard_order_3_det) context).confirmRemoveProduct(((ProductMinModel) view.getTag()), inPromotion, false);
                    } else if (context instanceof Wizard_presupuesto_3_det) {
                        ((Wizard_presupuesto_3_det) context).confirmRemove(((ProductMinModel) view.getTag()), inPromotion, false);
                    } else if (context instanceof Wizard_order_3_det_remision) {
                        ((Wizard_order_3_det_remision) context).deleteProduct(((ProductMinModel) view.getTag()));
                    }
                }
            };
            productCardHolder.deleteImage.setOnClickListener(deleteProduct);
            if (showAction == true) {
                // Products with variations or curves are edited through those lists, so the edit
                // icon is hidden for them.
                if (!items.get(position).hasVariaciones() && !items.get(position).hasCurvas()) {
                    editImage.setVisibility(View.VISIBLE);
                    editImage.setOnClickListener(new MultiActionClickListener(ProductListAdapter.this, position, 2));
                } else {
                    editImage.setVisibility(View.GONE);
                }
            } else {
                editImage.setVisibility(View.GONE);
            }
        } else {
            productCardHolder.deleteImage.setVisibility(View.GONE);
            editImage.setVisibility(View.GONE);
        }

        // Scanned items show their accumulated weight with its unit and their amount in
        // bold-captioned HTML. Other items hide this line.
        if (items.get(position).isScan() == false) {
            productCardHolder.moreBoughtText.setVisibility(View.GONE);
        } else {
            final String cantidadR = HelperApp.formatAmount(context, items.get(position).getUSumCantidad());
            final String umedidaR = items.get(position).getUMedida();
            final String ImporteG = HelperApp.formatAmount(context, items.get(position).getUSumPrecio());
            productCardHolder.moreBoughtText.setVisibility(View.VISIBLE);
            final Spanned sp = Html.fromHtml("<b> Peso: </b>" + cantidadR + " " + umedidaR + "<b>, Importe: </b>" + currencySymbol + ImporteG);

            productCardHolder.moreBoughtText.setText(sp);

        }

        // Items that have a promotion show a link whose click asks the host to add the product by
        // identifier and discount group, with an empty promotion id.
        if (items.get(position).isEnpromocion()) {
            String[] datos = {items.get(position).getIdentificador(), items.get(position).getGrupoDto()};

            productCardHolder.promoText.setTag(datos);
            productCardHolder.promoText.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListenerProm = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String[] datos = (String[]) view.getTag();

                    listener.addProduct(datos[0], datos[1], "");

                }
            };

            productCardHolder.promoText.setOnClickListener(onClickListenerProm);
        } else {
            productCardHolder.promoText.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the first item with the same identifier and redraws every row. Later duplicates
     * stay unchanged, and nothing happens when no item matches.
     */
    public void replaceProduct(ProductMinModel product) {
        for (int i = 0; i < items.size(); i++) {
            String ID = items.get(i).getIdentificador();
            if (ID.equals(product.getIdentificador())) {
                items.remove(i);
                items.add(i, product);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Besides inflating the card, this stores the parent and reloads the database helper and
     * company configuration on every holder creation. All rows share the results, so a
     * configuration change shows up as new holders are created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.product_layout_min, parent, false);
        dbHelper = AppDatabase.getInstance(parent.getContext());
        companyCode = user.getPermisos().codigoempresa;
        // An empty filter lets the DPA lookup span companies; otherwise it is limited to the
        // user's company code.
        empresaFilter = (dbHelper.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode)) ? "" : " AND empresa=" + user.getPermisos().codigoempresa;
        dtoFilter = (dbHelper.isConfigEnabled("DTOAUTOCOMPARTIR", companyCode)) ? "" : " AND empresa=" + companyCode;
        showLabel = dbHelper.isConfigEnabled("SHOWETIQUETA", companyCode);

        return new ProductCardHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every holder comes from onCreateViewHolder as a ProductCardHolder, so this cast always
     * holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ProductCardHolder) holder, position);
    }

    /**
     * Implemented by the hosting context. The adapter calls it for content clicks, the card menu,
     * selection mode, promotion product additions, variation changes and the configurable fields.
     */
    public interface ProductActionListener {
        void onClickContent(View itemView);

        void showProductMenu(View itemView, ProductMinModel product, int position);

        void updateLabel(int hasDesprea, String label);

        void setSelectable(boolean selectable);

        void addProduct(String ean13, String group, String promoId);

        void changeVariation(int position, VariacionModel variacion);

        /**
         * Called with 0, 1 and 2 for the adicional1, posicion and fechaentrega fields whenever
         * they are shown.
         */
        void setActiveSection(int section);

        /**
         * Receives the row position, the field number 0, 1 or 2, and the current value, both at
         * bind time and on every edit.
         */
        void setFieldValue(int position, int field, String value);

        void removeVariation(int position, String variacion);
    }

    /**
     * The variation listener of one row: VariacionClickListener reads the adapter and the row
     * position from it.
     */
    public static class VariationListenerImpl implements VariationListener {
        public final ProductListAdapter adapter;
        public final int position;

        public VariationListenerImpl(ProductListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        /**
         * Reports the change with the row position captured when the listener was created.
         */
        @Override
        public void changeVariation(VariacionModel variacion) {
            adapter.listener.changeVariation(position, variacion);
        }
    }
}
