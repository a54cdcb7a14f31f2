/*
 * Binds the product cards of a comodato order step and builds the configured extra-field rows in
 * each card's fieldsLayout. onCreateViewHolder must run before any bind, because it stores the
 * parent that the bind inflates field rows from, along with the database helper and the company
 * code. During the bind, each field that is shown calls the host's setStep and then setFieldValue
 * with its starting value, so the host holds the value even for read-only rows. Editable rows get
 * a text watcher built from this adapter, the position, the row and the field's list.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import viewholders.ProductCardHolder;

/**
 * Product cards of the comodato detail (Wizard_order_3_det_comodato), with up to three extra
 * fields: adicional1, posicion and fechaentrega. Each field is driven by a list in extraFieldsMap.
 * Index 0 is the label and 1 is a condition, where empty means always. Index 2 is the one-based row
 * position, 3 is the default (used only for adicional1), 4 set to "1" adds an asterisk, and 5 set
 * to "label" makes the field read-only. The hosting context must implement ProductListener.
 */
public final class ProductAdapter3 extends BaseListAdapter<ProductMinModel, RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Set in onCreateViewHolder; each bind inflates three campo_adicional rows from it.
     */
    public ViewGroup parent;
    public final ProductListener listener;

    public AppDatabase dbHelper;
    /**
     * Holds character flags. Index 9 set to "1" takes the product code from the identificador, and
     * index 9 or 10 set to "1" adds the code prefix to the title.
     */
    public final String configCode;
    public final String[] extraLabels;
    /**
     * Only the keys adicional1, posicion and fechaentrega are read, and each list needs entries up
     * to index 5.
     */
    public final HashMap<String, List<String>> extraFieldsMap;
    public final String currencySymbol;
    public String companyCode;
    /**
     * Passed to calculateDeliveryDate when a product has no stored delivery date.
     */
    public final String sessionKey;
    /**
     * Must not be null: the constructor reads its identificador and currency, and the bind passes
     * it to checkCondition.
     */
    public final ClienteModel client;
    public final UsuarioModel user;
    /**
     * The hidePrice argument; when true, the bind hides the price, label3 and the description
     * again after the fields are built.
     */
    public final boolean hideDetails;

    /**
     * The context must implement ProductListener, or the cast below throws ClassCastException.
     */
    public ProductAdapter3(Context context, ArrayList<ProductMinModel> itemList, String configCode, String[] extraLabels, HashMap<String, List<String>> extraFieldsMap, String sessionKey, UsuarioModel user, ClienteModel client, boolean hidePrice) {
        super(itemList);
        this.configCode = configCode;
        this.extraLabels = extraLabels;
        this.extraFieldsMap = extraFieldsMap;
        listener = (ProductListener) context;
        this.sessionKey = sessionKey;
        this.user = user;
        this.client = client;
        this.hideDetails = hidePrice;
        this.context = context;
        AppDatabase db = AppDatabase.getInstance(context);
        db.hasDiscountRule(client.getIdentificador());
        // The currency symbol for the client's moneda is resolved once here and prefixed to the
        // price and tax texts.
        currencySymbol = HelperApp.getCurrency(context, client.getMoneda()).getSymbol();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved for onBindViewHolder, which inflates the extra-field rows with this parent but
        // does not attach them.
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_layout_min_comodato, parent, false);
        dbHelper = AppDatabase.getInstance(parent.getContext());
        // The company code comes from the user's permissions.
        companyCode = user.getPermisos().codigoempresa;
        if (!dbHelper.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode)) {
            String codigoempresa = user.getPermisos().codigoempresa;
        }
        dbHelper.isConfigEnabled("DTOAUTOCOMPARTIR", companyCode);
        return new ProductCardHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        final ClienteModel client1 = this.client;
        final UsuarioModel user1 = this.user;
        final ProductCardHolder holder2 = (ProductCardHolder) holder;
        final ProductListener listener1 = this.listener;
        final int position = pos;
        final HashMap<String, List<String>> extraMap = this.extraFieldsMap;
        // Three fresh rows are inflated on every bind, one for each possible field, so a recycled
        // card never reuses an old row or its watcher.
        final LinearLayout rootView1 = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.campo_adicional, parent, false);
        final LinearLayout rootView2 = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.campo_adicional, parent, false);
        final LinearLayout rootView3 = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.campo_adicional, parent, false);

        ProductCardHolder cardHolder = (ProductCardHolder) holder;

        String codigoProducto = "";
        // For a configCode such as "00000000010" (length 11, index 9 set to "1"), the code is the
        // identificador's part before the first underscore, so "A12_3" gives "A12". Otherwise the
        // code is codAlfa.
        if (configCode.length() > 10 && configCode.substring(9, 10).equals("1")) {
            codigoProducto = items.get(position).getIdentificador().split("_")[0];
        } else {
            codigoProducto = items.get(position).getCodAlfa();
        }

        String codigoPrefijo = "";
        // The "code | " prefix is added when configCode is 10 characters or shorter, or when index
        // 9 or 10 is "1". The length test comes first, so substring(10, 11) is never called on a
        // short string.
        if (!(configCode.length() > 10)
                || configCode.substring(9, 10).equals("1")
                || configCode.substring(10, 11).equals("1")) {
            codigoPrefijo = UiHelpers.concatTwo(codigoProducto, " | ");
        }
        cardHolder.titleText.setText(StringViewUtils.newBuilder(codigoPrefijo).append(this.items.get(position).getName()).toString());

        StringBuilder priceBuilder = UiHelpers.setTextReturnBuilder(cardHolder.identifierText, this.items.get(position).getIdentificador()).append(currencySymbol);
        // preciolista must parse as a number or the bind throws. The price text is written here
        // and then hidden along with the other price views.
        cardHolder.priceText.setText(StringViewUtils.appendRoundedAmount(context, Double.parseDouble(this.items.get(position).getPreciolista()), priceBuilder));
        try {
            cardHolder.priceText.setVisibility(View.GONE);
            cardHolder.label1.setVisibility(View.GONE);
            cardHolder.discountText.setVisibility(View.GONE);
            cardHolder.label2.setVisibility(View.GONE);
            cardHolder.descriptionText.setVisibility(View.GONE);
            cardHolder.label3.setVisibility(View.GONE);
            cardHolder.internalTaxText.setVisibility(View.GONE);
            cardHolder.label6.setVisibility(View.GONE);
            cardHolder.vatText.setVisibility(View.GONE);
            cardHolder.label7.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Labels map by index: entries 0, 1, 2, 5 and 6 go to label1, label2, label3, label6 and
        // label7, and the last gets " 21%" added. Empty or missing entries leave the view's
        // current text.
        if (this.extraLabels != null) {
            try {
                if (this.extraLabels.length > 0 && !this.extraLabels[0].isEmpty()) {
                    cardHolder.label1.setText(this.extraLabels[0] + ": ");
                }
                if (this.extraLabels.length > 1 && !this.extraLabels[1].isEmpty()) {
                    cardHolder.label2.setText(this.extraLabels[1] + ": ");
                }
                if (this.extraLabels.length > 2 && !this.extraLabels[2].isEmpty()) {
                    cardHolder.label3.setText(this.extraLabels[2] + ": ");
                }
                if (this.extraLabels.length > 5 && !this.extraLabels[5].isEmpty()) {
                    cardHolder.label6.setText(this.extraLabels[5] + ": ");
                }
                if (this.extraLabels.length > 6 && !this.extraLabels[6].isEmpty()) {
                    cardHolder.label7.setText(this.extraLabels[6] + " 21%: ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cardHolder.numberText.setText("(" + this.items.get(position).getNumber() + ")");
        // VAT and internal tax always show the currency symbol followed by zero.
        cardHolder.vatText.setText(currencySymbol + "0");
        StringViewUtils.appendToView(new StringBuilder(), currencySymbol , "0", cardHolder.internalTaxText);
        cardHolder.discountModText.setVisibility(View.GONE);
        // The zero-based target index of each row in fieldsLayout; a field that is not built
        // leaves its index at 0.
        int buttonIdx = 0;
        int instrIdx = 0;
        int dateIdx = 0;
        ViewGroup container = cardHolder.fieldsLayout;
        // Rows from an earlier bind are removed first, so a recycled card is rebuilt for this item.
        container.removeAllViews();
        if (container.getChildCount() < 3) {
            String url = "";
            try {
                // The row is built when the key exists and its condition is empty or
                // checkCondition accepts it for this user, client and product.
                if (extraMap.containsKey("adicional1") && ((extraMap.get("adicional1").get(1).equals("") || HelperApp.checkCondition(extraMap.get("adicional1").get(1), user1, client1, this.items.get(position))))) {
                    // The host receives the field number and its starting value before the row is
                    // configured, so an exception later in this block still leaves the value with
                    // the host.
                    listener1.setStep(0);
                    // An empty adicional1 takes the default stored at index 3.
                    if (items.get(position).getAdicional1().equals("")) {
                        url = extraMap.get("adicional1").get(3);
                    } else {
                        url = items.get(position).getAdicional1();
                    }
                    listener1.setFieldValue(position, 0, url);

                    rootView1.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                    ((TextView) rootView1.findViewById(R.id.label_item)).setText(url);
                    ((EditText) rootView1.findViewById(R.id.edit_item)).setText(url);
                    ((EditText) rootView1.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);
                    // A "1" at index 4 marks the field as required with an asterisk.
                    if (extraMap.get("adicional1").get(4).equals("1")) {
                        ((TextView) rootView1.findViewById(R.id.txt_item)).setText(extraMap.get("adicional1").get(0) + " *: ");
                    } else {
                        ((TextView) rootView1.findViewById(R.id.txt_item)).setText(extraMap.get("adicional1").get(0) + ": ");
                    }
                    // "label" shows the value as read-only text. Any other value shows an editable
                    // text field watched by EditItemWatcherZero.
                    if (extraMap.get("adicional1").get(5).equals("label")) {
                        rootView1.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                        rootView1.findViewById(R.id.edit_item).setVisibility(View.GONE);
                    } else {
                        rootView1.findViewById(R.id.label_item).setVisibility(View.GONE);
                        rootView1.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                        ((EditText) rootView1.findViewById(R.id.edit_item)).addTextChangedListener(new EditItemWatcherZero(this, position, rootView1, extraMap.get("adicional1")));
                    }
                    // A configured position of "1" becomes index 0. A value that is not a number
                    // throws here, and the row is not added.
                    buttonIdx = Integer.parseInt(extraMap.get("adicional1").get(2)) - 1;
                    container.addView(rootView1);
                }
            } catch (Exception e) {
                // a field that fails to build keeps position 0
            }
            try {
                if (extraMap.containsKey("posicion")) {
                    String format = "";
                    final List<String> posicionInfo = extraMap.get("posicion");
                    if (posicionInfo.get(1).equals("") || HelperApp.checkCondition(posicionInfo.get(1), user1, client1, this.items.get(position))) {
                        listener1.setStep(1);
                        // An empty posicion defaults to the card's one-based place, for example
                        // "3" for position 2.
                        if (items.get(position).getPosicion().equals("")) {
                            format = String.valueOf(position + 1);
                        } else {
                            format = String.valueOf(items.get(position).getPosicion());
                        }
                        listener1.setFieldValue(position, 1, format);

                        rootView2.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                        ((TextView) rootView2.findViewById(R.id.label_item)).setText(format);
                        ((EditText) rootView2.findViewById(R.id.edit_item)).setText(format);
                        ((EditText) rootView2.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_NUMBER);
                        if (posicionInfo.get(4).equals("1")) {
                            ((TextView) rootView2.findViewById(R.id.txt_item)).setText(posicionInfo.get(0) + " *: ");
                        } else {
                            ((TextView) rootView2.findViewById(R.id.txt_item)).setText(posicionInfo.get(0) + ": ");
                        }
                        if (posicionInfo.get(5).equals("label")) {
                            rootView2.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                            rootView2.findViewById(R.id.edit_item).setVisibility(View.GONE);
                        } else {
                            rootView2.findViewById(R.id.label_item).setVisibility(View.GONE);
                            rootView2.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                            ((EditText) rootView2.findViewById(R.id.edit_item)).addTextChangedListener(new EditItemWatcherOne(this, position, rootView2, posicionInfo));
                        }
                        // Parsed the same way as adicional1; a failure here means the row is not
                        // added.
                        instrIdx = Integer.parseInt(posicionInfo.get(2)) - 1;
                        container.addView(rootView2);
                    }
                }
            } catch (Exception e) {
                // a field that fails to build keeps position 0
            }
            try {
                // An exception anywhere in this block also skips the reordering below, which
                // leaves the rows in build order.
                if (extraMap.containsKey("fechaentrega")) {
                    final List<String> fechaEntregaInfo = extraMap.get("fechaentrega");
                    if (fechaEntregaInfo.get(1).equals("") || HelperApp.checkCondition(fechaEntregaInfo.get(1), user1, client1, this.items.get(position))) {
                        listener1.setStep(2);
                        String fechaEntrega = "";
                        boolean isStockSufficient = false;
                        // Stock and quantity are compared as numbers, so stock "5" with number "3"
                        // counts as sufficient. The flag is used only when calculateDeliveryDate
                        // is called because no date is stored.
                        if (Double.parseDouble(this.items.get(position).getStock()) >= Double.parseDouble(this.items.get(position).getNumber())) {
                            isStockSufficient = true;
                        }
                        if (items.get(position).getFechaentrega().equals("")) {
                            fechaEntrega = HelperApp.calculateDeliveryDate(sessionKey, items.get(position).getTiempoRep(), isStockSufficient);
                        } else {
                            fechaEntrega = items.get(position).getFechaentrega();
                        }

                        rootView3.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                        ((TextView) rootView3.findViewById(R.id.label_item)).setText(fechaEntrega);
                        ((EditText) rootView3.findViewById(R.id.edit_item)).setText(fechaEntrega);
                        // Unlike the other two fields, this value reaches the host after the row's
                        // texts are set, and no input type is set for this field.
                        listener1.setFieldValue(position, 2, fechaEntrega);

                        if (fechaEntregaInfo.get(4).equals("1")) {
                            ((TextView) rootView3.findViewById(R.id.txt_item)).setText(fechaEntregaInfo.get(0) + " *: ");
                        } else {
                            ((TextView) rootView3.findViewById(R.id.txt_item)).setText(fechaEntregaInfo.get(0) + ": ");
                        }
                        if (fechaEntregaInfo.get(5).equals("label")) {
                            rootView3.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                            rootView3.findViewById(R.id.edit_item).setVisibility(View.GONE);
                        } else {
                            rootView3.findViewById(R.id.label_item).setVisibility(View.GONE);
                            rootView3.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                            ((EditText) rootView3.findViewById(R.id.edit_item)).addTextChangedListener(new ItemEditTextWatcher(this, position, rootView3, fechaEntregaInfo));
                        }
                        // Parsed the same way as the other two indexes.
                        dateIdx = Integer.parseInt(fechaEntregaInfo.get(2)) - 1;
                        container.addView(rootView3);
                    }
                }
                // Each row is removed, then reinserted at its configured index, in the order 1, 2,
                // 3. Rows whose field was not built above are left out. An index beyond the
                // current child count puts the row last. Layout params -1 and -2 mean
                // MATCH_PARENT width and WRAP_CONTENT height.
                if (rootView1.getParent() == container) {
                    // For example, with indexes 2, 0 and 1, the order [r1, r2, r3] becomes [r2,
                    // r3, r1]. r1 moves to index 2, then r2 to 0, then r3 to 1, and the later
                    // moves keep the earlier placements.
                    container.removeView(rootView1);
                    container.addView(rootView1, Math.min(buttonIdx, container.getChildCount()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                if (rootView2.getParent() == container) {
                    container.removeView(rootView2);
                    container.addView(rootView2, Math.min(instrIdx, container.getChildCount()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                if (rootView3.getParent() == container) {
                    container.removeView(rootView3);
                    container.addView(rootView3, Math.min(dateIdx, container.getChildCount()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // The menu button gets ProductClickListener3 with this holder and position.
        cardHolder.menuButton.setOnClickListener(new ProductClickListener3(this, cardHolder, position));
        if (hideDetails) {
            cardHolder.priceText.setVisibility(View.GONE);
            cardHolder.label3.setVisibility(View.GONE);
            cardHolder.descriptionText.setVisibility(View.GONE);
        }
        // Selected products get a coloured card and an invisible menu button that keeps its space;
        // others get a white card and a visible button. Both branches set both values, so a
        // recycled card is fully reset.
        if (this.items.get(position).isSeleccionado()) {
            ((CardView) holder2.itemView).setCardBackgroundColor(Color.parseColor("#CCFF90"));
            cardHolder.menuButton.setVisibility(View.INVISIBLE);
        } else {
            ((CardView) holder2.itemView).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            cardHolder.menuButton.setVisibility(View.VISIBLE);
        }
        // A tap on the row goes to ContentClickListener2, which receives no position. The delete
        // image goes to ItemClickListener2, which receives the position.
        cardHolder.rowLayout.setOnClickListener(new ContentClickListener2(this));
        // The discount, automatic discount and info icons are hidden on every bind.
        cardHolder.discountIcon.setVisibility(View.GONE);
        cardHolder.autoDiscountImage.setVisibility(View.GONE);
        cardHolder.infoIcon.setVisibility(View.GONE);
        cardHolder.deleteImage.setOnClickListener(new ItemClickListener2(this, position));
    }

    /**
     * Implemented by the hosting screen. In setStep and setFieldValue, 0, 1 and 2 are adicional1,
     * posicion and fechaentrega.
     */
    public interface ProductListener {
        void selectProduct(ProductMinModel product);

        void setStep(int step);

        /**
         * Called during the bind for each field that is built, with the card position, the field
         * number and the value shown in the row.
         */
        void setFieldValue(int position, int step, String value);

        void onClickContent(View v);

        /**
         * Receives the clicked view, the product and its position.
         */
        void onItemAction(View v, ProductMinModel product, int position);
    }
}
