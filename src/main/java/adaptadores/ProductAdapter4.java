/*
 * Turns a list of product models into RecyclerView cards for several host screens, with sticky
 * headers and fast-scroll section letters. onCreateViewHolder takes the host activity from the
 * parent as context, ProductListener and database helper, then inflates a list, alternate list,
 * grid or quick-load layout. onBindViewHolder fills each card, and mode, columnFlags, hidePrices
 * and viewType decide which price, tax, discount, classification and stock fields appear. The
 * quantity box, the plus and minus buttons and the menu or discount buttons write into the shared
 * ProductModel objects and call whichever host activity type the context is. Bonus percentages
 * come from the BonificacionRecargo list and are reloaded on every bind.
 */
package adaptadores;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.async.TourRunner;

import com.gartevik.glisergo.CargaRapidaActivity;
import com.gartevik.glisergo.CargaRapidaRemisionActivity;
import com.gartevik.glisergo.GalleryActivity;
import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro;
import com.gartevik.glisergo.Wizard_order_2_pro_p1;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_remision;
import com.gartevik.glisergo.Wizard_order_2_pro_remision;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro_p1;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.List;
import java.util.regex.Pattern;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import viewholders.ProductDetailHolder;

public final class ProductAdapter4 extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, FastScrollRecyclerView.SectionedAdapter {

    /**
     * Percentage and type come from the last bonus entry whose concept is "002". bonusPercent
     * feeds the sale-condition amount shown in bonusCondLayout, and bonusCode is passed to
     * HelperApp.calculateTotals on every bind.
     */
    public double bonusPercent = 0.0;
    public String bonusCode = "";

    /**
     * Decides which card parts and click handlers appear. The bind code treats 0, 2 and 3 as
     * view-only modes with the price block hidden. Modes 1 and -1 get the menu and discount
     * buttons, and mode 4 uses the quick-load layout.
     */
    public final int mode;
    /**
     * The adapter's own list, copied in the constructor. The ProductModel elements are still
     * shared with the caller, so quantity and enable changes made by the card handlers show up
     * there too.
     */
    public List<ProductModel> products;
    /**
     * With 0 the stock field is hidden in every mode except mode 0. With 1 the stock number is
     * shown; any other value shows an in-stock or out-of-stock label with a colour.
     */
    public final int stockMode;
    /**
     * Holds one character per card field, by index: 0 price, 1 discounts, 2 total, 3 rubro, 4
     * subrubro, 5 internal tax, 6 IVA, 7 especie, 8 subespecie, 9 code, 10 alpha code, 11 last
     * purchase, 12 promo, 13 bonus.
     */
    public final String columnFlags;
    /**
     * Custom field captions indexed like columnFlags; an empty or absent entry keeps the caption
     * already in the layout.
     */
    public final String[] columnLabels;
    public Context context;
    /**
     * An empty value means no header text and the plain list layout. "1" keys the sticky header on
     * the character at index 1 of modeCode, and "2" on the character at index 2.
     */
    public String displayMode = "";
    public String modeCode = "";
    /**
     * Percentage from the last bonus entry with concept "001". It is applied to the discounted
     * price on each card and, when non-zero, allows the bonus field to be shown.
     */
    public double discountRate = 0.0;
    public final ClienteModel client;
    /**
     * Number of changes seen since a decimal point was typed in the quantity box; -1 means no
     * decimal point is being tracked.
     */
    public int decimalCount = -1;
    /**
     * The host activity, cast in onCreateViewHolder, so every host must implement ProductListener.
     */
    public ProductListener listener;
    public String currencySymbol;
    public final boolean hidePrices;
    public final String company;
    public AppDatabase dbHelper;
    public boolean hasExtraActions = false;
    /**
     * SQL condition fragment passed to the discount lookups. It is empty when the DTOAUTOCOMPARTIR
     * setting is on for the company; otherwise it limits rows to this company.
     */
    public String dtoFilter;
    /**
     * Same kind of fragment for findDpaPrice, driven by the DESPREAUTCOMPARTIR setting.
     */
    public String despreAuthFilter;
    /**
     * View type of the most recently created holder (0 list, 1 grid). The bind code reads it to
     * choose between showing fields and hiding them in the grid.
     */
    public int viewType = 0;
    /**
     * Starts empty; the bind code only queries it.
     */
    public final ArrayList markedIds;
    public final boolean showQuickAction;
    public final String actionLabel;
    /**
     * Holds the image URL computed by the latest bind.
     */
    public String priceText;
    public boolean highlighted = false;
    /**
     * Holder being bound right now. setCardColor and the info-button tag read it, so
     * onBindViewHolder assigns it before either runs.
     */
    public ProductDetailHolder currentHolder;
    public final String phone;
    /**
     * Built once per adapter from phone and opened when the auxiliary text of a card is tapped.
     */
    public final Intent whatsappIntent;
    /**
     * true gives every row view type 0 (list layouts); false gives every row view type 1 (grid
     * layout).
     */
    public boolean useListLayout = true;
    /**
     * Bonus and surcharge entries, scanned by loadBonuses and passed whole to
     * HelperApp.calculateTotals.
     */
    public ArrayList<BonificacionRecargo> bonuses = new ArrayList<>();

    /**
     * The fast-scroll bubble shows the first character of the product name, so every name must be
     * at least one character long.
     */
    @Override
    public String getSectionName(int position) {
        return products.get(position).getName().substring(0, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The view_header root must be a TextView, because onBindHeaderViewHolder casts itemView
        // to one.
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.view_header, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // With displayMode empty the header text is never set. Any value other than "1" or "2"
        // writes an empty string.
        String cadena = "";
        if(!displayMode.equals("")) {
            if (displayMode.equals("1"))
                cadena = HelperApp.getHeaderValue(modeCode.substring(1, 2), products.get(position));
            else if (displayMode.equals("2"))
                cadena = HelperApp.getHeaderValue(modeCode.substring(2, 3), products.get(position));

            ((TextView) (viewholder.itemView)).setText(cadena);
        }

    }

    @Override
    public long getHeaderId(int position) {
        // Returns 0 for every row when displayMode is empty, which puts all rows under one header
        // id.
        long r = 0;
        if(!displayMode.equals("")) {

            String cadena="";
            if(displayMode.equals("1"))
                cadena = HelperApp.getHeaderValue(modeCode.substring(1, 2), products.get(position));
            else if(displayMode.equals("2"))
                cadena = HelperApp.getHeaderValue(modeCode.substring(2, 3), products.get(position));

            // header id is a hash of the header text
            for (char ch : cadena.toCharArray()) {
                // Each character doubles the running value and adds its code, so equal header
                // texts always get equal ids. For "AB": 'A' gives 0+65+0 = 65, then 'B' gives
                // 65+66+65 = 196. Long texts wrap around in long arithmetic.
                r += ch + r;
            }
        }

        return r;
    }

    /**
     * Contract the host activity must meet. It supplies the user and price type used to build
     * image URLs and receives the quick action from a card.
     */
    public interface ProductListener{
        // Not getUser(): Context has a getUser() of its own, and the hosts are activities.
        UsuarioModel getUsuario();
        int getPriceType();
        /**
         * Receives the text of the card's identifier and title views when the quick-action label
         * is tapped.
         */
        void onProductAction(String code, String description);
    }

    /**
     * Stores the configuration, copies the product list and reads the bonus entries right away, so
     * discountRate and bonusPercent are set before the first bind.
     */
    public ProductAdapter4(int mode, List<ProductModel> products, int stockMode, String columnFlags, String[] columnLabels, ArrayList bonuses, ClienteModel cliente, boolean hidePrices, String company, boolean showQuickAction, String actionLabel, String phone) {
        this.mode = mode;
        // Shallow copy. Adding or removing on the caller's list does not change the rows, but the
        // models inside are the same objects.
        this.products = new ArrayList<>(products);
        this.stockMode = stockMode;
        this.columnFlags = columnFlags;
        this.columnLabels = columnLabels;
        this.displayMode = "";
        this.modeCode = "";
        this.discountRate = 0.0;
        this.client = cliente;
        this.hidePrices = hidePrices;
        this.company = company;
        this.showQuickAction = showQuickAction;
        this.actionLabel = actionLabel;
        this.phone = phone;
        this.markedIds = new ArrayList();
        // WhatsApp deep link for the given phone, limited to the package that
        // HelperApp.getWhatsappPackage reports.
        this.whatsappIntent = new Intent("android.intent.action.VIEW", Uri.parse("whatsapp://send?phone=" + phone));
        this.whatsappIntent.setPackage(HelperApp.getWhatsappPackage(context));
        this.bonuses = bonuses;
        loadBonuses(bonuses);
        hasExtraActions = false;

    }

    /**
     * Sends a product and its pre-authorized discount price to the matching screen method, based
     * on the host activity class. Any other host does nothing. Both the mode-1 and mode -1/4
     * authorization buttons call it.
     */
    public static void sendProductToWizard(ProductAdapter4 adapter, ProductModel productModel, String dpaPrice) {
        Context context = adapter.context;
        if (context instanceof Wizard_order_2_pro) {
            ((Wizard_order_2_pro) context).openDiscountAuth(dpaPrice, productModel);
        } else if (context instanceof Wizard_presupuesto_2_pro) {
            ((Wizard_presupuesto_2_pro) context).openDiscountsActivity(dpaPrice, productModel);
        } else if (context instanceof Wizard_order_2_pro_p1) {
            ((Wizard_order_2_pro_p1) context).openPreAuthorizedDiscounts(dpaPrice, productModel);
        } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
            ((Wizard_presupuesto_2_pro_p1) context).openDiscountApproval(dpaPrice, productModel);
        } else if (context instanceof Productos) {
            ((Productos) context).showPreAuthDiscounts(dpaPrice, productModel);
        } else if (context instanceof CargaRapidaActivity) {
            ((CargaRapidaActivity) context).openDiscountApproval(dpaPrice, productModel);
        } else if (context instanceof CargaRapidaRemisionActivity) {
            ((CargaRapidaRemisionActivity) context).startDiscountActivity(dpaPrice, productModel);
        } else if (context instanceof Wizard_order_2_pro_remision) {
            ((Wizard_order_2_pro_remision) context).openDiscountActivity(dpaPrice, productModel);
        }
    }

    /**
     * Removes only the first entry whose identificador matches, then stops. If there is no match
     * the list is left unchanged.
     */
    public void removeProduct(ArrayList<ProductModel> selectedProducts, ProductModel product){
        for(int i=0;i < selectedProducts.size(); i++){
            ProductModel p = selectedProducts.get(i);
            if(p.getIdentificador().equals(product.getIdentificador())){
                selectedProducts.remove(i);
                break;
            }
        }
    }

    /**
     * Scans every entry: concept "001" sets discountRate, and "002" sets bonusPercent and
     * bonusCode. Other concepts are ignored, and later matches overwrite earlier ones. The fields
     * are not reset first, so values from an earlier call stay when nothing matches. Any
     * exception, for example from a null list, ends the scan quietly and keeps what was set so
     * far.
     */
    public void loadBonuses(ArrayList<BonificacionRecargo> bonuses){
        try {
            for (int i = 0; i < bonuses.size(); i++) {
                BonificacionRecargo bonusModel = bonuses.get(i);
                switch (bonusModel.getBrConcept()) {
                    case "001":
                        discountRate = bonusModel.getBrPercentage();
                        break;
                    case "002":
                        bonusPercent = bonusModel.getBrPercentage();
                        bonusCode = bonusModel.getBrType();
                        break;
                }
            }
        }catch (Exception ignored){

        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Every holder from onCreateViewHolder is a ProductDetailHolder, so the cast holds for item
     * rows; header rows are bound separately through onBindHeaderViewHolder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        onBindViewHolder((ProductDetailHolder) recyclerHolder, position);
    }

    /**
     * Fills one card. It works out the totals, sets the texts, applies visibility by mode, flags
     * and view type, fills in the price, tax and discount texts, and then attaches the click, edit
     * and key handlers. Each handler looks up its product by the identifier text shown on the
     * card, not by position.
     */
    public void onBindViewHolder(ProductDetailHolder holder, int position) {
        String partialPrice = "";

        // Must come before setCardColor and the info-button tag below, since both read
        // currentHolder.
        currentHolder = holder;
            // Reloading on each bind makes the rates reflect any change to the bonuses list since
            // the last bind.
            loadBonuses(bonuses);

        // Totals for this single product. The keys read further down are KEY_BONI_COND,
        // KEY_IVA_TYPE, KEY_IVA, KEY_ENCANTA_TOTAL_P and KEY_TOTAL.
        Dictionary totales = HelperApp.calculateTotals(context,new ArrayList<>(Arrays.asList(products.get(position))),bonuses,true,true, this.bonusCode);

        // Set the first time one of the first three rows is bound; nothing in this adapter clears
        // it.
        if (!highlighted && position < 3) {
            highlighted = true;

        }

        if (mode != 4) {
            // Mode 4 cards get no image. For other modes the URL depends on the user and price
            // type from the host, and it is loaded into the image and shown as text.
            partialPrice = this.priceText = HelperApp.getProductImageUrl(products.get(position), context, listener.getUsuario(), listener.getPriceType());
            HelperApp.loadImage(context, partialPrice, holder.image);
            holder.urlText.setText(this.priceText);

            currentHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The gallery opens only when HelperApp reports a connection; otherwise a
                    // short toast shows the connection message.
                    if (HelperApp.isOnline(context, true)){
                    Intent i = new Intent(context, GalleryActivity.class);
                    i.putExtra("cliente", client);
                    i.putExtra("usuario", listener.getUsuario());
                    i.putExtra("codigo", products.get(position).getIdentificador());
                    i.putExtra("name", products.get(position).getName());
                    i.putExtra("modoproductos", mode);
                    i.putExtra("operacion", 9);
                    context.startActivity(i);
                    }else
                        Toast.makeText(context,context.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Tagging the card with the identifier lets host code find the card for a product.
        holder.itemView.setTag(products.get(position).getIdentificador());

        String data = products.get(position).getIdentificador();
        holder.identifierText.setText(data);

        data = products.get(position).getName();
        holder.titleText.setText(data);

        // The code shown is the part before the first underscore: "123_A" shows "123". An
        // identifier without an underscore is shown whole.
        String[] codes = products.get(position).getIdentificador().split("_");
        data = codes[0];

        holder.codeText.setText(data);

        data = products.get(position).getCodAlfa();
        holder.alphaCodeText.setText(data);
        // Per-client lookup returning at least two strings. Index 0 fills the last-purchase field
        // and index 1 fills the promo field, and the flag checks below test each for emptiness.
        String[] promventas = dbHelper.loadPromVentas(products.get(position).getIdentificador(),client.getIdentificador());
        holder.lastPurchaseText.setText(promventas[0]);
        holder.promoText.setText(promventas[1]);
        // True when the auxiliary text is empty; that hides auxText.
        Boolean auxiliarlleno = products.get(position).getAuxiliar().isEmpty();
        // An ocp of "1" hides the final-price block and the info button for this product.
        Boolean preciolleno = products.get(position).getOcp().equals("1");

        // A cmp of "0" later hides the menu, buttons and discount layouts for this product.
        boolean ifpromo = products.get(position).getCmp().equals("0");

        // The quantity and delivered blocks are shown only on the remision order screen. They show
        // numberorigin and the amount already delivered (cantRemi).
        if(context instanceof Wizard_order_2_pro_remision){
            holder.quantityLayout.setVisibility(View.VISIBLE);
            holder.deliveredLayout.setVisibility(View.VISIBLE);
        }
        if(context instanceof Wizard_order_2_pro_remision){
            String text = HelperApp.formatQuantity(context,products.get(position).getNumberorigin());
            holder.orderedText.setText(text);
        }
        if(context instanceof Wizard_order_2_pro_remision){
            String text = HelperApp.formatQuantity(context,String.valueOf(products.get(position).getCantRemi()));
            holder.deliveredText.setText(text);
        }

        if(auxiliarlleno)
            holder.auxText.setVisibility(View.GONE);
        else {
            holder.auxText.setVisibility(View.VISIBLE);
            holder.auxText.setText(products.get(position).getAuxiliar());
            // With a phone configured, tapping the auxiliary text starts the WhatsApp intent built
            // in the constructor; the click listener is what opens it.
            if (!phone.equals("")) {
                SpannableString spannableString = new SpannableString(products.get(position).getAuxiliar());
                spannableString.setSpan(new URLSpan(":" + phone), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.auxText.setText(spannableString);
                holder.auxText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.auxText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(whatsappIntent);
                    }
                });
            }
        }
        // The listener reads the identifier and title back from the card views, so it passes what
        // the card currently shows.
        if(showQuickAction) {
            holder.msgText.setVisibility(View.VISIBLE);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView tv = (TextView)holder.itemView.findViewById(R.id.identificador);
                    TextView tv2 = (TextView)holder.itemView.findViewById(R.id.card_title);
                    listener.onProductAction(tv.getText().toString(), tv2.getText().toString());
                }
            };

            holder.msgText.setOnClickListener(clickListener);
            // An empty actionLabel keeps the layout's default text on the button.
            if(!actionLabel.equals(""))
                holder.msgText.setText(actionLabel);
        }
        else{
            holder.msgText.setVisibility(View.GONE);

        }

        if(preciolleno){
            holder.finalPriceLayout.setVisibility(View.GONE);

            // In the list layout the info button is removed; in the grid it is made INVISIBLE so
            // it keeps its space.
            if(viewType == 0)
                holder.infoLayout.setVisibility(View.GONE);
            else
                holder.infoLayout.setVisibility(View.INVISIBLE);

        }else{
            holder.finalPriceLayout.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.VISIBLE);
        }

        if (mode != 4) {
            // With no header mode, the four classification values go to their own fields.
            // Otherwise the two pairs are joined into subcategoryText and subspeciesText.
            if (displayMode.equals("")) {
                data = products.get(position).getRubro();
                holder.categoryText.setText(data);
                data = products.get(position).getSubrubro();
                holder.subcategoryText.setText(data);
                data = products.get(position).getEspecie();
                holder.speciesText.setText(data);
                data = products.get(position).getSubespecie();
                holder.subspeciesText.setText(data);

            } else {
                data = products.get(position).getRubro();
                // The " - " separator is added only when the rubro is non-empty, so an empty rubro
                // with subrubro "Gaseosas" gives just "Gaseosas" after the builder's text.
                String m = UiHelpers.setTextReturnBuilder(holder.categoryText, data).append(products.get(position).getRubro().equals("") ? "" : " - ").append(products.get(position).getSubrubro()).toString();
                holder.subcategoryText.setText(m);

                data = products.get(position).getEspecie();
                m = UiHelpers.setTextReturnBuilder(holder.speciesText, data).append(products.get(position).getEspecie().equals("") ? "" : " - ").append(products.get(position).getSubespecie()).toString();
                holder.subspeciesText.setText(m);
            }
        }

        View descuentosLayout = holder.discountLayout;
        TextView txt6 = holder.label6;
        EditText cantidadText = holder.numberEdit;
        TextView bonificaText = holder.bonusText;
        TextView bonificaLabel = holder.bonusLabel;
        TextView ivaText = holder.vatText;
        TextView impinternosText = holder.internalTaxText;
        TextView label2 = holder.label2;
        TextView label1 = holder.label1;
        TextView priceText = holder.priceText;
        TextView txt7 = holder.label7;
        TextView descuentosText = holder.discountText;

        // View-only modes remove every price, quantity, tax and bonus field and all buttons. The
        // species captions are made bold instead.
        if (mode == 0 || mode == 2 || mode == 3) {

            priceText.setVisibility(View.GONE);
            descuentosText.setVisibility(View.GONE);
            holder.descriptionText.setVisibility(View.GONE);
            cantidadText.setVisibility(View.GONE);
            label1.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
            holder.label3.setVisibility(View.GONE);
            impinternosText.setVisibility(View.GONE);
            txt6.setVisibility(View.GONE);
            ivaText.setVisibility(View.GONE);
            txt7.setVisibility(View.GONE);

            holder.buttonsLayout.setVisibility(View.GONE);
            holder.lastPurchaseText.setVisibility(View.GONE);
            holder.promoText.setVisibility(View.GONE);
            holder.lastPurchaseLabel.setVisibility(View.GONE);
            holder.promoLabel.setVisibility(View.GONE);
            holder.label8.setTypeface(null, Typeface.BOLD);
            holder.label9.setTypeface(null, Typeface.BOLD);
            bonificaLabel.setVisibility(View.GONE);
            bonificaText.setVisibility(View.GONE);

            holder.infoLayout.setVisibility(View.GONE);
            descuentosLayout.setVisibility(View.GONE);

        } else {
            descuentosText.setText(products.get(position).getDescuentos());
            // Mode 1 shows prices without quantity entry. Stock, classification and buttons are
            // removed, and infoLayout2 takes the place of infoLayout.
            if (mode == 1) {
                descuentosLayout.setVisibility(View.GONE);
                cantidadText.setVisibility(View.GONE);
                holder.stockText.setVisibility(View.GONE);
                holder.stockLabel.setVisibility(View.GONE);
                holder.categoryText.setVisibility(View.GONE);
                holder.subcategoryText.setVisibility(View.GONE);
                holder.label4.setVisibility(View.GONE);
                holder.label5.setVisibility(View.GONE);
                holder.speciesText.setVisibility(View.GONE);
                holder.subspeciesText.setVisibility(View.GONE);
                holder.label8.setVisibility(View.GONE);
                holder.label9.setVisibility(View.GONE);
                holder.buttonsLayout.setVisibility(View.GONE);
                // In mode 1 the discount column shows this fixed text instead of the product's
                // discount string.
                descuentosText.setText("Según Cantidad");

                holder.infoLayout.setVisibility(View.GONE);
                holder.infoLayout2.setVisibility(View.VISIBLE);

                // When ocp is "1" the whole price block stays hidden. Otherwise the list layout
                // shows it and the grid hides it.
                if(preciolleno){
                    holder.finalPriceLayout.setVisibility(View.GONE);
                    label1.setVisibility(View.GONE);
                    label2.setVisibility(View.GONE);
                    txt6.setVisibility(View.GONE);
                    txt7.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                    descuentosText.setVisibility(View.GONE);
                    bonificaLabel.setVisibility(View.GONE);
                    bonificaText.setVisibility(View.GONE);
                    impinternosText.setVisibility(View.GONE);
                    ivaText.setVisibility(View.GONE);
                }else{
                    holder.finalPriceLayout.setVisibility(View.VISIBLE);
                    if(viewType == 0) {
                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.VISIBLE);
                        txt6.setVisibility(View.VISIBLE);
                        txt7.setVisibility(View.VISIBLE);
                        priceText.setVisibility(View.VISIBLE);
                        descuentosText.setVisibility(View.VISIBLE);
                        bonificaLabel.setVisibility(View.VISIBLE);
                        bonificaText.setVisibility(View.VISIBLE);
                        impinternosText.setVisibility(View.VISIBLE);
                        ivaText.setVisibility(View.VISIBLE);
                    }else{
                        label1.setVisibility(View.GONE);
                        label2.setVisibility(View.GONE);
                        holder.label3.setVisibility(View.GONE);
                        txt6.setVisibility(View.GONE);
                        txt7.setVisibility(View.GONE);
                        priceText.setVisibility(View.GONE);
                        descuentosText.setVisibility(View.GONE);
                        bonificaLabel.setVisibility(View.GONE);
                        bonificaText.setVisibility(View.GONE);
                        impinternosText.setVisibility(View.GONE);
                        ivaText.setVisibility(View.GONE);
                    }

                }
            }
            // The price string must parse as a double. The quantity box is filled from the stored
            // quantity using the app's quantity format.
            data = currencySymbol + HelperApp.formatNumber(context, Double.parseDouble(products.get(position).getPrice()));
            priceText.setText(data);
            cantidadText.setText(HelperApp.formatQuantity(context,products.get(position).getNumber()));
            double price = Double.parseDouble(products.get(position).getPrice());
        }

        // Applied after the mode rules, so hidePrices removes the info button in every mode.
        if(hidePrices) {
            holder.infoLayout.setVisibility(View.GONE);
        }

        // each character of columnFlags enables ("1") or hides one field of the card
        try {
            // Each flag check below has three outcomes. The field is shown when its character is
            // "1" and hidden when the character exists but is not "1". When the string is too
            // short to reach the index, the inner test fails and visibility stays as earlier code
            // left it. With "10", price (0) is shown, discounts (1) are hidden, and total (2) is
            // untouched. An exception skips the remaining checks.
            int len = columnFlags.length();

            // The price also needs a non-zero mode, a non-empty price and hidePrices off. In the
            // grid it is hidden even when flagged.
            if (mode != 0 && !products.get(position).getPrice().isEmpty() && (len <= 0 || columnFlags.substring(0, 1).equals("1")) && !hidePrices) {
                if (!products.get(position).getPrice().isEmpty() && len > 0 && columnFlags.substring(0, 1).equals("1") && !hidePrices) {
                    if (viewType == 0) {
                        priceText.setVisibility(View.VISIBLE);
                        label1.setVisibility(View.VISIBLE);
                    } else {
                        priceText.setVisibility(View.GONE);
                        label1.setVisibility(View.GONE);
                    }
                }
            } else {
                priceText.setVisibility(View.GONE);
                label1.setVisibility(View.GONE);
            }

            // Discounts follow the same rule, with the product's discount string as the emptiness
            // test.
            if (mode != 0 && !products.get(position).getDescuentos().isEmpty() && (len <= 1 || columnFlags.substring(1, 2).equals("1")) && !hidePrices) {
                if (!products.get(position).getDescuentos().isEmpty() && len > 1 && columnFlags.substring(1, 2).equals("1") && !hidePrices) {
                    if (viewType == 0) {
                        descuentosText.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.VISIBLE);
                    } else {
                        descuentosText.setVisibility(View.GONE);
                        label2.setVisibility(View.GONE);
                    }
                }
            } else {
                descuentosText.setVisibility(View.GONE);
                label2.setVisibility(View.GONE);
            }

            // For the total the mode 4 grid keeps its caption and the other grids drop it; the
            // list always shows it.
            if (mode != 0 && (len <= 2 || columnFlags.substring(2, 3).equals("1")) && !hidePrices) {
                if (len > 2 && columnFlags.substring(2, 3).equals("1") && !hidePrices) {
                    holder.descriptionText.setVisibility(View.VISIBLE);
                    if (viewType != 0) {
                        if(mode == 4)
                            holder.label3.setVisibility(View.VISIBLE);
                        else
                            holder.label3.setVisibility(View.GONE);
                    } else {
                        holder.label3.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.descriptionText.setVisibility(View.GONE);
                holder.label3.setVisibility(View.GONE);
            }

            // The classification fields (indices 3, 4, 7, 8) are never shown in the grid. Their
            // captions appear only when displayMode is empty, because otherwise the values are
            // joined into one line.
            if (mode != 0 && !products.get(position).getRubro().isEmpty() && (len <= 3 || columnFlags.substring(3, 4).equals("1")) && viewType != 1) {
                if (!products.get(position).getRubro().isEmpty() && len > 3 && columnFlags.substring(3, 4).equals("1")) {
                    holder.categoryText.setVisibility(View.VISIBLE);
                    if (displayMode.equals(""))
                        holder.label4.setVisibility(View.VISIBLE);
                }
            } else {
                holder.categoryText.setVisibility(View.GONE);
                holder.label4.setVisibility(View.GONE);
            }

            if (mode != 0 && !products.get(position).getSubrubro().isEmpty() && (len <= 4 || columnFlags.substring(4, 5).equals("1")) && viewType != 1) {
                if (!products.get(position).getSubrubro().isEmpty() && len > 4 && columnFlags.substring(4, 5).equals("1")) {
                    holder.subcategoryText.setVisibility(View.VISIBLE);
                    if (displayMode.equals(""))
                        holder.label5.setVisibility(View.VISIBLE);
                }
            } else {
                holder.subcategoryText.setVisibility(View.GONE);
                holder.label5.setVisibility(View.GONE);
            }

            // Internal tax shows only for a non-zero tax amount, with prices visible and outside
            // the grid.
            if (mode != 0 && products.get(position).getImpinternos() != 0.0 && (len <= 5 || columnFlags.substring(5, 6).equals("1")) && !hidePrices && viewType != 1) {
                if (products.get(position).getImpinternos() != 0.0 && len > 5 && columnFlags.substring(5, 6).equals("1") && !hidePrices) {
                    impinternosText.setVisibility(View.VISIBLE);
                    txt6.setVisibility(View.VISIBLE);
                }
            } else {
                impinternosText.setVisibility(View.GONE);
                txt6.setVisibility(View.GONE);
            }

            // IVA ignores the product value here; the row is hidden later in the info dialog when
            // the rate is 0.
            if (mode != 0 && (len <= 6 || columnFlags.substring(6, 7).equals("1")) && !hidePrices && viewType != 1) {
                if (len > 6 && columnFlags.substring(6, 7).equals("1") && !hidePrices) {
                    ivaText.setVisibility(View.VISIBLE);
                    txt7.setVisibility(View.VISIBLE);
                }
            } else {
                ivaText.setVisibility(View.GONE);
                txt7.setVisibility(View.GONE);
            }

            if (mode != 0 && !products.get(position).getEspecie().isEmpty() && (len <= 7 || columnFlags.substring(7, 8).equals("1")) && viewType != 1) {
                if (!products.get(position).getEspecie().isEmpty() && len > 7 && columnFlags.substring(7, 8).equals("1")) {
                    holder.speciesText.setVisibility(View.VISIBLE);
                    if (displayMode.equals(""))
                        holder.label8.setVisibility(View.VISIBLE);
                }
            } else {
                holder.speciesText.setVisibility(View.GONE);
                holder.label8.setVisibility(View.GONE);
            }

            if (mode != 0 && !products.get(position).getSubespecie().isEmpty() && (len <= 8 || columnFlags.substring(8, 9).equals("1")) && viewType != 1) {
                if (!products.get(position).getSubespecie().isEmpty() && len > 8 && columnFlags.substring(8, 9).equals("1")) {
                    holder.subspeciesText.setVisibility(View.VISIBLE);
                    if (displayMode.equals(""))
                        holder.label9.setVisibility(View.VISIBLE);
                }
            } else {
                holder.subspeciesText.setVisibility(View.GONE);
                holder.label9.setVisibility(View.GONE);
            }

            // Code and alpha code are shown by default and hidden only when their flag exists and
            // is not "1". In mode 4 the code caption is dropped.
            if (len > 9 && !columnFlags.substring(9, 10).equals("1")) {
                holder.codeText.setVisibility(View.GONE);
                holder.codeLabel.setVisibility(View.GONE);
            } else {
                holder.codeText.setVisibility(View.VISIBLE);
                if(mode == 4)
                    holder.codeLabel.setVisibility(View.GONE);
                else
                    holder.codeLabel.setVisibility(View.VISIBLE);
            }

            if (len > 10 && !columnFlags.substring(10, 11).equals("1")) {
                holder.alphaCodeText.setVisibility(View.GONE);
                holder.alphaCodeLabel.setVisibility(View.GONE);
            } else {
                holder.alphaCodeText.setVisibility(View.VISIBLE);
                holder.alphaCodeLabel.setVisibility(View.VISIBLE);
                // In mode 4 the alpha-code caption becomes a plain separator between code and
                // alpha code.
                if(mode == 4)
                    holder.alphaCodeLabel.setText(" | ");
            }

            // Last purchase and promo depend on whether the client lookup returned non-empty text.
            if (mode != 0 && !promventas[0].isEmpty() && (len <= 11 || columnFlags.substring(11, 12).equals("1")) && viewType != 1) {
                if (!promventas[0].isEmpty() && len > 11 && columnFlags.substring(11, 12).equals("1")) {
                    holder.lastPurchaseText.setVisibility(View.VISIBLE);
                    holder.lastPurchaseLabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.lastPurchaseText.setVisibility(View.GONE);
                holder.lastPurchaseLabel.setVisibility(View.GONE);
            }

            if (mode != 0 && !promventas[1].isEmpty() && (len <= 12 || columnFlags.substring(12, 13).equals("1")) && viewType != 1) {
                if (!promventas[1].isEmpty() && len > 12 && columnFlags.substring(12, 13).equals("1")) {
                    holder.promoText.setVisibility(View.VISIBLE);
                    holder.promoLabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.promoText.setVisibility(View.GONE);
                holder.promoLabel.setVisibility(View.GONE);
            }

            // Bonus needs a non-zero discountRate. Its outer check lets through any apboni except
            // "0", while the inner one shows the field only for "1".
            if (mode != 0 && (len <= 13 || columnFlags.substring(13, 14).equals("1")) && discountRate != 0.0 && viewType != 1 && !products.get(position).getApboni().equals("0")) {
                if (len > 13 && columnFlags.substring(13, 14).equals("1") && discountRate != 0.0 && products.get(position).getApboni().equals("1")) {
                    if (viewType == 0) {
                        bonificaText.setVisibility(View.VISIBLE);
                        bonificaLabel.setVisibility(View.VISIBLE);
                    } else {
                        bonificaText.setVisibility(View.GONE);
                        bonificaLabel.setVisibility(View.GONE);
                    }
                }
            } else {
                bonificaText.setVisibility(View.GONE);
                bonificaLabel.setVisibility(View.GONE);
            }

        }catch(Exception ex){
            ex.printStackTrace();
            Log.e("productadapter", "rompio antes");
        }

        // Captions are applied after visibility, so flagged-off fields still get their labels.
        // Mode 4 skips captions 2 and 10, keeping the " | " separator.
        final String[] camposapersonalizar = this.columnLabels;
        int finido;
        if(camposapersonalizar != null) {
            finido = camposapersonalizar.length;
            try{
                if(finido > 0 && !camposapersonalizar[0].isEmpty()){ label1.setText(camposapersonalizar[0]+": ");}
                if(finido > 1 && !camposapersonalizar[1].isEmpty()){ label2.setText(camposapersonalizar[1]+": ");}
                if(finido > 2 && !camposapersonalizar[2].isEmpty() && mode != 4){ holder.label3.setText(camposapersonalizar[2]+": ");}
                if(finido > 3 && !camposapersonalizar[3].isEmpty()){ holder.label4.setText(camposapersonalizar[3]+": ");}
                if(finido > 4 && !camposapersonalizar[4].isEmpty()){ holder.label5.setText(camposapersonalizar[4]+": ");}
                if(finido > 5 && !camposapersonalizar[5].isEmpty()){ txt6.setText(camposapersonalizar[5]+": ");}
                // The IVA caption gets a placeholder rate here; for price modes it is replaced
                // below with the product's real rate.
                if(finido > 6 && !camposapersonalizar[6].isEmpty()){ txt7.setText(camposapersonalizar[6]+" 0%: ");}
                if(finido > 7 && !camposapersonalizar[7].isEmpty()){ holder.label8.setText(camposapersonalizar[7]+": ");}
                if(finido > 8 && !camposapersonalizar[8].isEmpty()){ holder.label9.setText(camposapersonalizar[8]+": ");}
                if(finido > 9 && !camposapersonalizar[9].isEmpty()){ holder.codeLabel.setText(camposapersonalizar[9]+": ");}
                if(finido > 10 && !camposapersonalizar[10].isEmpty() && mode != 4){ holder.alphaCodeLabel.setText(camposapersonalizar[10]+": ");}
                if(finido > 11 && !camposapersonalizar[11].isEmpty()){ holder.lastPurchaseLabel.setText(camposapersonalizar[11]+": ");}
                if(finido > 12 && !camposapersonalizar[12].isEmpty()){ holder.promoLabel.setText(camposapersonalizar[12]+": ");}
                if(finido > 13 && !camposapersonalizar[13].isEmpty()){ bonificaLabel.setText(camposapersonalizar[13]+": ");}
            }catch(Exception ec){
                // a missing label leaves the remaining ones unchanged
            }
        } else {
            finido = 0;
        }


        // Only price modes (-1, 1, 4 and any other value outside 0, 2, 3) fill the amounts.
        if(mode != 0 && mode != 2 && mode != 3) {
            double cIntTax = products.get(position).getImpinternos();
            double careIva = products.get(position).getIva();
            // A discount string containing "100%" marks a free item, and internal tax and IVA are
            // then shown as zero.
            boolean bioCorp = products.get(position).getDescuentos() != null && products.get(position).getDescuentos().contains("100%");
            double OC = Double.parseDouble(products.get(position).getPrice());
            // Result index 0 is treated as the total discount taken off the list price, and index
            // 1 as the amount shown in the discount column.
            double[] descuentos1234 = HelperApp.applyDiscounts(context, OC, products.get(position).getDto(), products.get(position).getDto1(), products.get(position).getDto2(), products.get(position).getDto3(), products.get(position).getDto4(), products.get(position).getDesprea(), products.get(position).getDtopromo());

            // With price 1000, a total discount of 100 and discountRate 5: discounted = 900, boni
            // = 45 and afterBoni = 855.
            double discounted = OC - descuentos1234[0];
            double boni = discountRate / 100.0 * discounted;
            double afterBoni = discounted - boni;
            // the two extra bonus terms are always zero
            double discount = afterBoni * 0.0;
            double VAT = (afterBoni - discount) * 0.0;

            Double impuestositem = (Double) totales.get("KEY_BONI_COND");
            // The sale-condition row needs a layout that has the block, an IVA type other than
            // "IVA_2" and a non-zero KEY_BONI_COND. A positive value reads as a bonus and a
            // negative one as a surcharge, and the amount is shown as its absolute value.
            if(holder.bonusCondLayout != null && !((String) totales.get("KEY_IVA_TYPE")).equals("IVA_2")) {
                if(((Double)totales.get("KEY_BONI_COND")) != 0.0) {
                    double condBase = OC - descuentos1234[0] - boni;
                    // Continuing the example with bonusPercent 3: condBase = 1000 - 100 - 45 = 855
                    // and the amount is 25.65.
                    impuestositem = bonusPercent / 100.0 * condBase;
                    holder.bonusCondLayout.setVisibility(View.VISIBLE);
                    String bonusCondLabelText = ((Double)totales.get("KEY_BONI_COND")) > 0.0 ? "Boni. Cond. Venta: " : "Rec. Cond. Venta: ";
                    String bonusCondValueText = UiHelpers.setTextReturnBuilder(holder.bonusCondLabel, bonusCondLabelText).append(HelperApp.formatNumber(context,bonusPercent)).append("% | ").append(currencySymbol).append(HelperApp.formatNumber(context,Math.abs((Double) totales.get("KEY_BONI_COND")))).toString();
                    holder.bonusCondText.setText(bonusCondValueText);
                }else{
                    holder.bonusCondLayout.setVisibility(View.GONE);
                }
            }

            // Shows the rate and the two zero terms in brackets, then the summed money amount;
            // with the example above that amount is 45.
            bonificaText.setText(StringViewUtils.newBuilder("("+HelperApp.formatNumber(context,discountRate)+"+"+HelperApp.formatNumber(context,0.0)+"+"+HelperApp.formatNumber(context,0.0)+") ").append(currencySymbol).append(HelperApp.formatNumber(context,(boni+discount+VAT))).toString());
            if(bioCorp){
                StringViewUtils.appendToView(new StringBuilder(),currencySymbol,"0",impinternosText);
            }else {
                impinternosText.setText(currencySymbol + HelperApp.formatNumber(context, cIntTax));
                bonusCode.equals("B");
                impuestositem.doubleValue();
            }
            // The IVA caption carries the product's rate, for example "IVA " plus the formatted 21
            // followed by "%: ". A custom caption 6 replaces the word IVA.
            if(finido > 6 && !camposapersonalizar[6].isEmpty())
                txt7.setText(camposapersonalizar[6] + " " + HelperApp.formatNumber(context, careIva) + "%: ");
            else
                txt7.setText("IVA " + HelperApp.formatNumber(context, careIva) + "%: ");
            if(bioCorp){
                StringViewUtils.appendToView(new StringBuilder(),currencySymbol,"0",ivaText);
            }else {
                bonusCode.equals("B");
                impuestositem.doubleValue();
                // The IVA amount comes from the totals map, not from the local calculation.
                ivaText.setText(currencySymbol + HelperApp.formatNumber(context, (Double) totales.get("KEY_IVA")));
            }
            double oneDiscounted = OC - descuentos1234[1];
            // Shows the price after the discount in index 1, then each non-zero discount joined by
            // "+". The list starts with " | " at the first non-zero value: dto 10, dto1 0 and dto2
            // 5 give "... | 10%+5%". A pre-authorized discount (desprea) other than "" or "0"
            // follows the same rule.
            UiHelpers.appendToView(
                    new StringBuilder().append(currencySymbol).append(HelperApp.formatNumber(context,oneDiscounted)).append((products.get(position).getDto() == 0.0)?"":" | "+HelperApp.formatQuantity(context,String.valueOf(products.get(position).getDto()))+"%").append((products.get(position).getDto1() == 0.0)?"":(((products.get(position).getDto() == 0.0)?" | ":"+")+HelperApp.formatQuantity(context,String.valueOf(products.get(position).getDto1()))+"%")).append((products.get(position).getDto2() == 0.0)?"":(((products.get(position).getDto() == 0.0 && products.get(position).getDto1() == 0.0)?" | ":"+")+HelperApp.formatQuantity(context,String.valueOf(products.get(position).getDto2()))+"%")),
                    (!products.get(position).getDesprea().equals("0")) && !products.get(position).getDesprea().equals("")?(((products.get(position).getDto() == 0.0 && products.get(position).getDto1() == 0.0 && products.get(position).getDto2() == 0.0)?" | ":"+")+HelperApp.formatQuantity(context,products.get(position).getDesprea())+"%"):"",descuentosText);
            // Scanned products show their summed price. Otherwise the total comes from
            // KEY_ENCANTA_TOTAL_P when the IVA type is "IVA_2", else from KEY_TOTAL.
            if(products.get(position).isScan()){
                holder.descriptionText.setText(currencySymbol+HelperApp.formatNumber(context,products.get(position).getUSumPrecio()));
            }else {
                if (((String) totales.get("KEY_IVA_TYPE")).equals("IVA_2"))
                    holder.descriptionText.setText(currencySymbol + HelperApp.formatNumber(context, (Double) totales.get("KEY_ENCANTA_TOTAL_P")));
                else
                    holder.descriptionText.setText(currencySymbol + HelperApp.formatNumber(context, (Double)totales.get("KEY_TOTAL")));
            }

        }
        // Mode 0 always shows stock, whatever stockMode is.
        if(mode != 0 && this.stockMode == 0){
            holder.stockText.setVisibility(View.GONE);
            holder.stockLabel.setVisibility(View.GONE);
        }else{
            holder.stockText.setVisibility(View.VISIBLE);
            holder.stockLabel.setVisibility(View.VISIBLE);

            try {
                Double sd = Double.parseDouble(products.get(position).getStock());
                String sdt;
                if (this.stockMode == 1) {
                    // Trims whole-number formatting, so a stock that formats as "12,00" shows
                    // "12".
                    sdt = HelperApp.formatNumber(context,sd).replace(",00", "");
                    if (sdt.endsWith(".0"))
                        sdt = sdt.replace(",0", "");
                } else {
                    // A stock of zero or less gets the red colour and the "[sin stock]" label;
                    // anything above zero is green.
                    int color = context.getResources().getColor(R.color.stock_verde);
                    if (sd <= 0.0) {
                        sdt = "[sin stock]";
                        color = context.getResources().getColor(R.color.stock_rojo);
                    } else {
                        sdt = "[en stock]";
                    }
                    holder.stockText.setTextColor(color);
                }
                holder.stockText.setText(sdt);
            } catch (Exception e) {
                // A stock string that does not parse shows "0".
                e.printStackTrace();
                holder.stockText.setText("0");
            }
        }
        // In quick-load mode the stock level also colours the title, code and alpha code, green or
        // red.
        if(mode == 4 && this.stockMode != 0) {

            try {
                Double sd = Double.parseDouble(products.get(position).getStock());
                int color = context.getResources().getColor(R.color.stock_verde);
                if (sd <= 0.0) {

                    color = context.getResources().getColor(R.color.stock_rojo);
                }
                holder.titleText.setTextColor(color);
                holder.codeText.setTextColor(color);
                holder.alphaCodeText.setTextColor(color);

            } catch (Exception e) {
            }
        }

        // Products marked "N" (a quantity has been entered) get the light green card; the others
        // get white.
        if(products.get(position).getEnable().equals("N")){
            this.setCardColor("#CCFF90");
        }else{
            this.setCardColor("#FFFFFF");
        }

        int modifiedPrice = products.get(position).getModifprecio() == 1 ? 1 : 0;
        int valorconregalo = 0;

        // A discount of exactly 100 in dto, dto1 or dto2 marks the product as a gift.
        if(products.get(position).getDto() == 100 || products.get(position).getDto1() == 100 || products.get(position).getDto2() == 100)
            valorconregalo = 1;
        if(products.get(position).isNew() || valorconregalo != 0){
            holder.typeText.setVisibility(View.VISIBLE);
            String info = "";
            if(products.get(position).isNew())
                info = "Producto Duplicado";
            // A product that is both new and a gift shows "Producto Duplicado | REGALO".
            if(valorconregalo != 0)
                info = StringViewUtils.appendBoth(StringViewUtils.newBuilder(info),info.equals("") ? "" : " | ","REGALO");

            holder.typeText.setText(info);
        }else {
            holder.typeText.setVisibility(View.GONE);
        }
        if(modifiedPrice != 0)
            holder.priceModText.setVisibility(View.VISIBLE);
        else
            holder.priceModText.setVisibility(View.GONE);
        if(products.get(position).isModifdto())
            holder.discountModText.setVisibility(View.VISIBLE);
        else
            holder.discountModText.setVisibility(View.GONE);


        // Tapping the box selects its text for overwriting and restarts decimal tracking.
        holder.numberEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    holder.numberEdit.requestFocus();
                    holder.numberEdit.selectAll();
                    decimalCount = -1;
                }
            }
        });

        // On Done, the typed quantity is applied to the product matching the card's identifier.
        // Zero removes it from the host's selection, and a positive value is capped at the
        // quantity still open for delivery.
        holder.numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    double num = 0;
                    String number;
                    try {
                        number = holder.numberEdit.getText().toString();
                        // Text that does not parse counts as zero, which takes the removal path
                        // below.
                        num = Double.parseDouble(number);
                    }catch (Exception e){
                        number = "0";
                    }
                    TextView tvi = (TextView) holder.itemView.findViewById(R.id.identificador);
                    String identifier = tvi.getText().toString();
                    int index2 = 0;
                    for(ProductModel p: products) {
                        if (p.getName() != null && p.getIdentificador() != null && p.getIdentificador().equals(identifier)) {
                            if(num == 0){
                                AppDatabase db = AppDatabase.getInstance(context);

                                Cursor cursor = db.getProductForClient(client, identifier, false, company);
                                if (cursor != null && cursor.getCount() > 0) {
                                    // The looked-up row is parsed, and the cursor is closed
                                    // whenever it is non-null.
                                    ProductModel productModel = (ProductModel) ((List) ProductModel.parseCursor(cursor, context, client.getListapre(), discountRate, 0.0, 0.0, client, company).get(0)).get(0);
                                }
                                if (cursor != null)
                                    cursor.close();
                                //eliminar producto con cantidad 0
                                if(context instanceof Wizard_order_2_pro_remision){
                                    removeProduct(((Wizard_order_2_pro_remision)context).selectedProducts,p);

                                    // The counters and code set shrink only when the product was
                                    // counted, so removing an uncounted product leaves the badge
                                    // alone.
                                    if(((Wizard_order_2_pro_remision) context).selectedCount != 0 && ((Wizard_order_2_pro_remision) context).selectedCodes.contains(p.getIdentificador())) {
                                        ((Wizard_order_2_pro_remision) context).selectedCount--;
                                        ((Wizard_order_2_pro_remision) context).selectedCodes.remove(p.getIdentificador());
                                        ((Wizard_order_2_pro_remision) context).updateBadge();
                                    }
                                }
                                else if(context instanceof Wizard_order_2_pro_p1_remision){
                                    removeProduct(((Wizard_order_2_pro_p1_remision)context).selectedProducts,p);

                                    if(((Wizard_order_2_pro_p1_remision) context).selectedCount != 0 && ((Wizard_order_2_pro_p1_remision) context).selectedCodes.contains(p.getIdentificador())) {
                                        ((Wizard_order_2_pro_p1_remision) context).selectedCount--;
                                        ((Wizard_order_2_pro_p1_remision) context).selectedCodes.remove(p.getIdentificador());
                                        ((Wizard_order_2_pro_p1_remision) context).updateBadge();
                                    }
                                }
                                else if(context instanceof CargaRapidaRemisionActivity){

                                    removeProduct(((CargaRapidaRemisionActivity)context).productos,p);
                                    // The quick-load screen also keeps a money total, reduced by
                                    // the product's original price.
                                    if(((CargaRapidaRemisionActivity) context).itemCount != 0 && ((CargaRapidaRemisionActivity) context).countedCodes.contains(p.getIdentificador())) {
                                        ((CargaRapidaRemisionActivity) context).itemCount--;
                                        ((CargaRapidaRemisionActivity) context).countedCodes.remove(p.getIdentificador());
                                        ((CargaRapidaRemisionActivity) context).total -= Double.parseDouble(p.priceoriginal);
                                        ((CargaRapidaRemisionActivity) context).updateTotals();
                                    }
                                }


                                // Resetting enable to "S" and clearing the pre-authorized discount
                                // returns the product to the unmarked state the bind code shows as
                                // a white card.
                                p.setNumber("0");
                                p.setEnable("S");
                                p.setDesprea("0");
                                holder.numberEdit.setText("0");
                                holder.numberEdit.clearFocus();
                                holder.itemView.requestFocus();

                            }else{
                                // Remaining = ordered minus delivered. With numberorigin "10" and
                                // cantRemi 4 the limit is 6, so entering 8 stores 6 and shows the
                                // maximum-quantity message.
                                if(Double.parseDouble(p.getNumberorigin()) - p.getCantRemi() < Double.parseDouble(number)){
                                    String cant = HelperApp.formatQuantity(context,String.valueOf(Double.parseDouble(p.getNumberorigin()) - p.getCantRemi()));
                                    p.setNumber(cant);
                                    HelperApp.showMaxQuantityMessage(context,cant,"remitir");
                                }else{
                                    p.setNumber((HelperApp.formatQuantity(context,number)));
                                    ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                                    if(context instanceof Wizard_order_2_pro_remision){
                                        // The counters rise only while the product is not yet
                                        // marked "N", so editing an already counted quantity does
                                        // not count it twice.
                                        if(!p.getEnable().equals("N")) {
                                            ((Wizard_order_2_pro_remision) context).selectedCount++;
                                            ((Wizard_order_2_pro_remision) context).selectedCodes.add(p.getIdentificador());
                                            ((Wizard_order_2_pro_remision) context).updateBadge();
                                        }
                                    }
                                    else if(context instanceof Wizard_order_2_pro_p1_remision){
                                        if(!p.getEnable().equals("N")) {
                                            ((Wizard_order_2_pro_p1_remision) context).selectedCount++;
                                            ((Wizard_order_2_pro_p1_remision) context).selectedCodes.add(p.getIdentificador());
                                            ((Wizard_order_2_pro_p1_remision) context).updateBadge();
                                        }
                                    }
                                    else if(context instanceof CargaRapidaRemisionActivity){
                                        if(!p.getEnable().equals("N")) {
                                            ((CargaRapidaRemisionActivity) context).itemCount++;
                                            ((CargaRapidaRemisionActivity) context).countedCodes.add(p.getIdentificador());
                                            ((CargaRapidaRemisionActivity) context).total += Double.parseDouble(p.priceoriginal);
                                            ((CargaRapidaRemisionActivity) context).updateTotals();
                                        }
                                    }
                                }

                                // Marking happens after the counter check above, which is what
                                // makes that check work on the next edit.
                                p.setEnable("N");
                                ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));

                            }
                            // index2 is this product's position in the adapter list; storing it
                            // keeps the list entry in step with p.
                            if(products.size() > 0) {
                                products.set(index2, p);

                            }
                            // Each remision host gets the updated product for its own selection
                            // list; the order screen and quick load also get the typed quantity.
                            if(context instanceof Wizard_order_2_pro_remision)
                                ((Wizard_order_2_pro_remision)context).updateProductInList(((Wizard_order_2_pro_remision)context).selectedProducts,p, true, num, false);
                            else if(context instanceof Wizard_order_2_pro_p1_remision)
                                ((Wizard_order_2_pro_p1_remision)context).replaceOrAddProduct(((Wizard_order_2_pro_p1_remision)context).selectedProducts,p, true);
                        else if(context instanceof CargaRapidaRemisionActivity){
                                ((CargaRapidaRemisionActivity)context).addOrReplaceProduct(((CargaRapidaRemisionActivity)context).productos,p, true, num);
                            }



                            // Returning false leaves the editor action unconsumed, so the
                            // keyboard's default handling still runs.
                            return false;
                        }
                        index2++;

                    }



                    return false;
                }
                return false;
            }
        });

        // Allows at most two digits after the decimal point. Typing "1." resets the count to 0 and
        // the same pass raises it to 1, "1.5" raises it to 2, and at "1.57" the count is 2, so a
        // length filter locks the box at 4 characters.
        TextWatcher decimalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    String code = holder.numberEdit.getText().toString();
                    char lastChar = UiHelpers.charFromEditableEnd(editable,1,code);
                   // The character taken from the end of the text decides whether a decimal point
                   // was just typed.
                   if(lastChar == '.')
                       decimalCount = 0;
                    if(decimalCount >= 0 && code.contains(".")) {
                        if (decimalCount == 2) {
                            InputFilter[] FilterArray = new InputFilter[1];
                            // Replaces all input filters with one fixed at the current length, so
                            // no more characters can be added until a delete resets it.
                            FilterArray[0] = new InputFilter.LengthFilter(editable.length());
                            holder.numberEdit.setFilters(FilterArray);
                        }
                        decimalCount++;
                    }


                }
            }
        };
        UiHelpers.replaceTextWatcher(holder.numberEdit, decimalWatcher);



        holder.numberEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On delete, the count drops and the length lock is swapped for a limit equal to
                // the view's maxEms value, reopening the box. If the text then ends in a decimal
                // point, the count is set to 1.
                if((keyCode == KeyEvent.KEYCODE_DEL)) {
                    if(!UiHelpers.isTextEmpty(holder.numberEdit)){
                        decimalCount--;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(holder.numberEdit.getMaxEms());

                        holder.numberEdit.setFilters(FilterArray);
                        char lastChar = UiHelpers.charFromStringEnd(holder.numberEdit.getText().toString(),1);
                        if(lastChar == '.')
                            decimalCount = 1;
                    }
                }
                // Returning false lets the delete key still reach the EditText.
                return false;
            }

        });

        // Adds one to the shown quantity of the matching product, capped at the quantity still
        // open for delivery, and tells the host about a change of 1.
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TextView tvnumber = holder.itemView.findViewById(R.id.card_number);
                TextView tvi = (TextView) holder.itemView.findViewById(R.id.identificador);
                String identifier = tvi.getText().toString();
                int index = 0;
                for(ProductModel p: products) {
                    // Rows that don't match only move the index, so index ends as the matching
                    // product's position.
                    if(p.getName() == null || p.getIdentificador() == null || !p.getIdentificador().equals(identifier)) {
                        index += 1;
                        continue;
                    }
                        String number;
                        if (tvnumber.getText().length() != 0) {
                            // The float sum is rendered by Float.toString: "2" becomes "3.0"
                            // before formatQuantity. An empty box starts at "1".
                            number = Float.toString(Float.parseFloat(tvnumber.getText().toString()) + 1);
                        }else {
                            number = "1";
                        }
                        // Over the open quantity, the stored quantity is set to the maximum and
                        // the message shown. The card and host are not updated in that case.
                        if(Double.parseDouble(p.getNumberorigin()) - p.getCantRemi() < Double.parseDouble(number)){
                            String cant = HelperApp.formatQuantity(context,String.valueOf(Double.parseDouble(p.getNumberorigin()) - p.getCantRemi()));
                            p.setNumber(cant);
                            HelperApp.showMaxQuantityMessage(context,cant,"remitir");
                        }else {

                            p.setNumber(HelperApp.formatQuantity(context,number));
                            tvnumber.setText(HelperApp.formatQuantity(context,number));
                            ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                            if (context instanceof Wizard_order_2_pro_remision) {
                                if (!p.getEnable().equals("N")) {
                                    ((Wizard_order_2_pro_remision) context).selectedCount++;
                                    ((Wizard_order_2_pro_remision) context).selectedCodes.add(p.getIdentificador());
                                    ((Wizard_order_2_pro_remision) context).updateBadge();
                                }
                                ((Wizard_order_2_pro_remision) context).updateProductInList(((Wizard_order_2_pro_remision) context).selectedProducts, p, true, 1, false);

                            }
                            else if (context instanceof Wizard_order_2_pro_p1_remision) {
                                if (!p.getEnable().equals("N")) {
                                    ((Wizard_order_2_pro_p1_remision) context).selectedCount++;
                                    ((Wizard_order_2_pro_p1_remision) context).selectedCodes.add(p.getIdentificador());
                                    ((Wizard_order_2_pro_p1_remision) context).updateBadge();
                                }
                                ((Wizard_order_2_pro_p1_remision) context).replaceOrAddProduct(((Wizard_order_2_pro_p1_remision) context).selectedProducts, p, true);

                            }

                            else if (context instanceof CargaRapidaRemisionActivity) {

                                if (!p.getEnable().equals("N")) {
                                    ((CargaRapidaRemisionActivity) context).itemCount++;
                                    ((CargaRapidaRemisionActivity) context).countedCodes.add(p.getIdentificador());
                                    ((CargaRapidaRemisionActivity) context).total += Double.parseDouble(p.priceoriginal);
                                    ((CargaRapidaRemisionActivity) context).updateTotals();
                                }
                                ((CargaRapidaRemisionActivity) context).addOrReplaceProduct(((CargaRapidaRemisionActivity) context).productos, p, true, 1);
                            }

                            // Marked after the host counters, whose "not yet N" check stops a
                            // second count.
                            p.setEnable("N");
                            products.set(index, p);
                        }

                        break;
                }
            }

        });
        // Takes one off the shown quantity. When the result is above zero only the number changes;
        // at zero or below, the product is removed from the host's selection and reset to
        // unmarked.
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                TextView tvnumber = holder.itemView.findViewById(R.id.card_number);
                // A box showing exactly "0" is left alone.
                if(StringViewUtils.textEquals(tvnumber,"0"))
                    return;
                TextView tvi = (TextView) holder.itemView.findViewById(R.id.identificador);
                String identifier = tvi.getText().toString();
                int index = 0;
                for(ProductModel p: products) {
                    if(p.getName() != null && p.getIdentificador() != null && p.getIdentificador().equals(identifier)){
                        String number = "0";
                        double num = 0;
                        if (tvnumber.getText().length() != 0) {
                            number = Float.toString(Float.parseFloat(tvnumber.getText().toString()) - 1);
                            num = Float.parseFloat(tvnumber.getText().toString()) - 1;
                        }



                        // Going from "1" gives num 0, so the removal branch runs instead of
                        // storing "0.0".
                        if(num > 0){
                            p.setNumber(HelperApp.formatQuantity(context,number));
                            tvnumber.setText(HelperApp.formatQuantity(context,number));
                        }else{
                            String barcode = "";
                            if(identifier.contains("_")){
                                barcode = identifier.substring(0,identifier.indexOf("_"));
                            }
                            if (context instanceof Wizard_order_2_pro_remision){
                                removeProduct(((Wizard_order_2_pro_remision)context).selectedProducts,p);
                                if(((Wizard_order_2_pro_remision) context).selectedCount != 0 && ((Wizard_order_2_pro_remision) context).selectedCodes.contains(p.getIdentificador())) {
                                    ((Wizard_order_2_pro_remision) context).selectedCount--;
                                    ((Wizard_order_2_pro_remision) context).selectedCodes.remove(p.getIdentificador());
                                    ((Wizard_order_2_pro_remision) context).updateBadge();
                                }
                            }
                            else if (context instanceof Wizard_order_2_pro_p1_remision){
                                removeProduct(((Wizard_order_2_pro_p1_remision)context).selectedProducts,p);
                                if(((Wizard_order_2_pro_p1_remision) context).selectedCount != 0 && ((Wizard_order_2_pro_p1_remision) context).selectedCodes.contains(p.getIdentificador())) {
                                    ((Wizard_order_2_pro_p1_remision) context).selectedCount--;
                                    ((Wizard_order_2_pro_p1_remision) context).selectedCodes.remove(p.getIdentificador());
                                    ((Wizard_order_2_pro_p1_remision) context).updateBadge();
                                }
                            }
                            else if (context instanceof CargaRapidaRemisionActivity){
                                removeProduct((((CargaRapidaRemisionActivity)context).productos),p);
                                if(((CargaRapidaRemisionActivity) context).itemCount != 0 && ((CargaRapidaRemisionActivity) context).countedCodes.contains(p.getIdentificador())) {
                                    ((CargaRapidaRemisionActivity) context).itemCount--;
                                    ((CargaRapidaRemisionActivity) context).countedCodes.remove(p.getIdentificador());
                                    ((CargaRapidaRemisionActivity) context).total -= Double.parseDouble(p.priceoriginal);
                                    ((CargaRapidaRemisionActivity) context).updateTotals();
                                }
                            }

                            p.setNumber("0");
                            p.setEnable("S");
                            p.setDesprea("0");

                            tvnumber.setText("0");
                        }
                        if(products.size() > 0){
                            products.set(index, p);
                        }
                        // The host is told of a change of -1 while the quantity stays positive,
                        // and 0 when the product was removed.
                        if(context instanceof Wizard_order_2_pro_remision)
                            ((Wizard_order_2_pro_remision)context).updateProductInList(((Wizard_order_2_pro_remision)context).selectedProducts,p, false, (num > 0)?-1:0, false);
                        else if (context instanceof Wizard_order_2_pro_p1_remision)
                            ((Wizard_order_2_pro_p1_remision)context).replaceOrAddProduct(((Wizard_order_2_pro_p1_remision)context).selectedProducts,p, false);
                        else if(context instanceof CargaRapidaRemisionActivity){
                            ((CargaRapidaRemisionActivity)context).addOrReplaceProduct(((CargaRapidaRemisionActivity)context).productos,p, false, (num > 0)?-1:0);
                        }


                        break;
                    }
                    index+=1;

                }

            }


        });


        // Modes -1 and 1 get the options menu unless the product is a promo (cmp "0"); only mode
        // -1 also shows the button row.
        if(mode == -1 || mode == 1) {
            if (ifpromo)
                holder.menuButton.setVisibility(View.GONE);
            else {
                if (mode == -1)
                    holder.buttonsLayout.setVisibility(View.VISIBLE);
                holder.menuButton.setVisibility(View.VISIBLE);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tvi = (TextView) holder.itemView.findViewById(R.id.identificador);
                        String identifier = tvi.getText().toString();

                        EditText numbernumber = holder.itemView.findViewById(R.id.card_number);
                        String numberString = numbernumber.getText().toString();


                        ProductModel p = null;
                        // If several rows share the identifier, the last one wins. The quantity
                        // text is passed to the host as it stands.
                        for (ProductModel pr : products) {
                            if (pr.getName() != null && pr.getIdentificador() != null && pr.getIdentificador().equals(identifier))
                                p = pr;
                        }

                        if (context instanceof Wizard_order_2_pro)
                            ((Wizard_order_2_pro) context).showProductOptions(holder.itemView, p, numberString);
                        else if (context instanceof Wizard_presupuesto_2_pro)
                            ((Wizard_presupuesto_2_pro) context).showProductOptions(holder.itemView, p, numberString);
                        else if (context instanceof Wizard_order_2_pro_p1)
                            ((Wizard_order_2_pro_p1) context).mostrarOpcionesProducto(holder.itemView, p, numberString);
                        else if (context instanceof Wizard_presupuesto_2_pro_p1)
                            ((Wizard_presupuesto_2_pro_p1) context).showProductOptions(holder.itemView, p, numberString);
                        else if (context instanceof Productos)
                            ((Productos) context).showAddMenu(p);
                        else if (context instanceof Wizard_order_2_pro_remision)
                            ((Wizard_order_2_pro_remision) context).showProductOptionsDialog(p);

                    }
                };

                holder.menuButton.setOnClickListener(clickListener);
            }
        }


        // Opens the host's discount dialog for the product on this card. It passes the discount
        // group, prices and increments, and a six-entry list: dto through dto4, then the quantity.
        View.OnClickListener discountListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                TextView tvi = (TextView) holder.itemView.findViewById(R.id.identificador);
                String identifier = tvi.getText().toString();
                ProductModel p = null;

                for (ProductModel pr : products) {
                    if (pr.getName() != null && pr.getIdentificador() != null && pr.getIdentificador().equals(identifier)) {
                        p = pr;
                    }
                }

                ArrayList<String> descuentos = new ArrayList<>();
                descuentos.add(String.valueOf(p.dto));
                descuentos.add(String.valueOf(p.dto1));
                descuentos.add(String.valueOf(p.dto2));
                descuentos.add(String.valueOf(p.dto3));
                descuentos.add(String.valueOf(p.dto4));
                // The product's stored quantity must parse as a double.
                double cant = Double.parseDouble(p.getNumber());
                descuentos.add(String.valueOf(cant));

                if (context instanceof Wizard_order_2_pro)
                    ((Wizard_order_2_pro) context).showDiscountDialogFromView(holder.itemView, p.grupo_dto, p.getIdentificador(), p.getName(), p.getCodAlfa(), Double.parseDouble(p.price), p.tipoincremento, p.incremento, p.getBulto(), descuentos);
                else if (context instanceof Wizard_presupuesto_2_pro)
                    ((Wizard_presupuesto_2_pro) context).showDiscountDialogFromView(holder.itemView, p.grupo_dto, p.getIdentificador(), p.getName(), p.getCodAlfa(), Double.parseDouble(p.price), p.tipoincremento, p.incremento, p.getBulto(), descuentos);
                else if (context instanceof Wizard_order_2_pro_p1)
                    ((Wizard_order_2_pro_p1) context).showProductOrder(holder.itemView, p.grupo_dto, p.getIdentificador(), p.getName(), p.getCodAlfa(), Double.parseDouble(p.price), p.tipoincremento, p.incremento, p.getBulto(), descuentos);
                else if (context instanceof Wizard_presupuesto_2_pro_p1)
                    ((Wizard_presupuesto_2_pro_p1) context).showProductOrder(holder.itemView, p.grupo_dto, p.getIdentificador(), p.getName(), p.getCodAlfa(), Double.parseDouble(p.price), p.tipoincremento, p.incremento, p.getBulto(), descuentos);
                else if (context instanceof Productos)
                    ((Productos) context).showDiscountDialog(holder.itemView, p.grupo_dto, p.getIdentificador(), p.getName(), p.getCodAlfa(), Double.parseDouble(p.price), p.tipoincremento, p.incremento, p.getBulto(), descuentos);
                else if (context instanceof CargaRapidaActivity)
                    ((CargaRapidaActivity) context).showDiscountDialogForView(holder.itemView, p.grupo_dto, p.getIdentificador(), p.getName(), p.getCodAlfa(), Double.parseDouble(p.price), p.tipoincremento, p.incremento, p.getBulto(), descuentos);
                else if (context instanceof CargaRapidaRemisionActivity)
                    ((CargaRapidaRemisionActivity) context).showDiscountDialog(holder.itemView, p.grupo_dto, p.getIdentificador(), p.getName(), p.getCodAlfa(), Double.parseDouble(p.price), p.tipoincremento, p.incremento, p.getBulto(), descuentos);
                else if (context instanceof Wizard_order_2_pro_remision) {

                    ((Wizard_order_2_pro_remision) context).showDiscountDialog(holder.itemView, p.grupo_dto, p.getIdentificador(), p.getName(), p.getCodAlfa(), Double.parseDouble(p.price), p.tipoincremento, p.incremento, p.getBulto(), descuentos);
                }
            }
        };

        if(mode == 1){
            if(ifpromo)
                holder.discountLayout2.setVisibility(View.GONE);
            else {
                // A client-specific discount (dtocli) or price (precli) hides the discount button,
                // since those products skip the group discount lookup.
                if(products.get(position).getDtocli() != 0 || !products.get(position).getPrecli().equals(""))
                holder.discountLayout2.setVisibility(View.GONE);
                else {
                    double[] discountValues = dbHelper.getDiscounts(client, products.get(position).grupo_dto, company, dtoFilter, products.get(position).getDtocli(), products.get(position).getPrecli(), products.get(position).getIncremento(), products.get(position).getBulto());
                    // The button is shown only when at least one of the first five values from
                    // getDiscounts is non-zero.
                    if (discountValues[0] == 0 && discountValues[1] == 0 && discountValues[2] == 0 && discountValues[3] == 0 && discountValues[4] == 0)
                        holder.discountLayout2.setVisibility(View.GONE);
                    else {
                        holder.discountLayout2.setVisibility(View.VISIBLE);

                        holder.discountLayout2.setOnClickListener(discountListener);
                    }
                }

                // The pre-authorized discount button appears only with hasExtraActions and a found
                // price other than "0". It is drawn half transparent until the product already
                // carries such a discount.
                if(hasExtraActions){
                    String dpaPrice = dbHelper.findDpaPrice(products.get(position), despreAuthFilter, client);
                    holder.autoDiscountImage2.setAlpha(0.5f);
                    if (dpaPrice.equals("0")){
                        holder.autoDiscountLayout2.setVisibility(View.GONE);
                    }
                    else {
                        holder.autoDiscountLayout2.setVisibility(View.VISIBLE);
                        if(!products.get(position).getDesprea().equals("") && !products.get(position).getDesprea().equals("0")){
                            holder.autoDiscountImage2.setAlpha((float) 1.0);
                        }

                        View.OnClickListener discountAuthListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The handler uses the position and dpaPrice captured at bind
                                // time.
                                sendProductToWizard(ProductAdapter4.this, products.get(position), dpaPrice);
                            }
                        };

                        holder.autoDiscountLayout2.setOnClickListener(discountAuthListener);
                    }

                }else {
                    holder.autoDiscountLayout2.setVisibility(View.GONE);
                }

            }

            // In mode 1 the marked-count and check views are removed for products not marked "N".
            if(products.get(position).getEnable().equals("N")){
                this.setCardColor("#CCFF90");
                markedIds.contains(products.get(position).getIdentificador());
            }else{
                this.setCardColor("#FFFFFF");
                holder.markedCount.setVisibility(View.GONE);
                holder.markedCheck.setVisibility(View.GONE);
            }
        }

        // Modes -1 and 4 use the main discount layout instead of discountLayout2, with the same
        // client-override and all-zero rules.
        if(mode == -1 || mode == 4 ) {
            if (ifpromo) {
                holder.buttonsLayout.setVisibility(View.GONE);
                descuentosLayout.setVisibility(View.GONE);
            } else {
                if(products.get(position).getDtocli() != 0 || !products.get(position).getPrecli().equals(""))
                    descuentosLayout.setVisibility(View.GONE);
                else {
                    double[] discountValues = dbHelper.getDiscounts(client, products.get(position).grupo_dto, company, dtoFilter, products.get(position).getDtocli(), products.get(position).getPrecli(), products.get(position).getIncremento(), products.get(position).getBulto());
                    if (discountValues[0] == 0 && discountValues[1] == 0 && discountValues[2] == 0 && discountValues[3] == 0 && discountValues[4] == 0)
                        descuentosLayout.setVisibility(View.GONE);
                    else {
                        descuentosLayout.setVisibility(View.VISIBLE);
                        holder.discountIcon.setAlpha(0.5f);
                        // The discount icon turns fully opaque once the quantity reaches the value
                        // at index 3 of the lookup. With a threshold of 12, quantities 12 and up
                        // show it fully. A quantity that does not parse leaves it half
                        // transparent.
                        try {
                            double num = Double.parseDouble(products.get(position).getNumber());
                            if (num >= discountValues[3])
                                holder.discountIcon.setAlpha(1.0f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        descuentosLayout.setOnClickListener(discountListener);
                    }
                }

                if(hasExtraActions){
                    String dpaPrice = dbHelper.findDpaPrice(products.get(position), despreAuthFilter, client);
                    holder.autoDiscountImage.setAlpha(0.5f);
                    if (dpaPrice.equals("0")){
                        holder.autoDiscountLayout.setVisibility(View.GONE);
                    }
                    else {
                        holder.autoDiscountLayout.setVisibility(View.VISIBLE);
                        if(!products.get(position).getDesprea().equals("") && !products.get(position).getDesprea().equals("0")){
                            holder.autoDiscountImage.setAlpha((float) 1.0);
                        }

                        View.OnClickListener discountAuthListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendProductToWizard(ProductAdapter4.this, products.get(position), dpaPrice);
                            }
                        };

                        holder.autoDiscountLayout.setOnClickListener(discountAuthListener);
                    }

                }else {
                    holder.autoDiscountLayout.setVisibility(View.GONE);
                }

            }
        }

        // Reads the row data from the tag of the tapped view, in the order the list below is
        // built: position, holder, scanned flag.
        View.OnClickListener moreListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList array = (ArrayList) v.getTag();


                ProductDetailHolder holder = (ProductDetailHolder)array.get(1);
                int pos = (int)array.get(0);
                boolean scan = (boolean) array.get(2);
                showProductInfoDialog(holder, pos,scan);

            }
        };

        // The order must stay position, holder, scanned flag, to match the reads in moreListener.
        ArrayList arrayList = new ArrayList<>();

        arrayList.add(position);
        arrayList.add(currentHolder);
        arrayList.add(products.get(position).isScan());

        holder.infoLayout.setTag(arrayList);
        holder.infoLayout.setOnClickListener(moreListener);

        holder.infoLayout2.setTag(arrayList);
        holder.infoLayout2.setOnClickListener(moreListener);


        // In modes 4 and 1 a tap on the card selects the product in the quick-load screens or
        // toggles it in Productos. The quick-load remision screen also gets its search focus
        // cleared and its code entry mode turned off.
        if(mode == 4 || mode == 1) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView tvi = (TextView) holder.itemView.findViewById(R.id.identificador);
                    String identifier = tvi.getText().toString();
                    ProductModel p = null;
                    for (ProductModel p2 : products) {
                        if (p2.getName() != null && p2.getIdentificador() != null && p2.getIdentificador().equals(identifier))
                            p = p2;
                    }

                    Context activity = ProductAdapter4.this.context;
                    if (activity instanceof CargaRapidaActivity)
                        ((CargaRapidaActivity) activity).selectProduct(p);
                    else if (activity instanceof CargaRapidaRemisionActivity) {
                        ((CargaRapidaRemisionActivity) activity).clearSearchFocus();
                        ((CargaRapidaRemisionActivity) activity).selectedProduct = p;
                        ((CargaRapidaRemisionActivity) activity).setCodeEntryMode(false);
                    } else if (activity instanceof Productos)
                        ((Productos) activity).toggleSelection(p);
                }
            };
            holder.itemView.setOnClickListener(clickListener);

            // The long press opens the add menu only on Productos.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TextView tvi = (TextView) holder.itemView.findViewById(R.id.identificador);
                    String identifier = tvi.getText().toString();
                    ProductModel p = null;
                    for (ProductModel p2 : products) {
                        if (p2.getName() != null && p2.getIdentificador() != null && p2.getIdentificador().equals(identifier))
                            p = p2;
                    }

                    Context activity = context;
                    if (activity instanceof Productos)
                        ((Productos) activity).showAddMenu(p);

                    // Returning false leaves the long press unconsumed.
                    return false;
                }


            };
            holder.itemView.setOnLongClickListener(longClickListener);
        }

        // The first card in mode 1 on Productos posts TourRunner step 8 on the toolbar, so it runs
        // after the current layout pass.
        if( mode == 1 && position == 0){
            CardView cardView = (CardView) holder.itemView.findViewById(R.id.cvProducto);
            if(context instanceof Productos){
                ((Productos) context).toolbar.post(new TourRunner(8,(Productos) context));
            }
        }

        // Scanned products show their summed weight with its unit and their summed amount, with
        // bold labels.
        if(products.get(position).isScan()){
            String tw = HelperApp.formatNumber(context,products.get(position).getUSumCantidad());
            String um = products.get(position).getUMedida();
            String cu = currencySymbol;
            String ttp = HelperApp.formatNumber(context,products.get(position).getUSumPrecio());
            holder.moreBoughtText.setVisibility(View.VISIBLE);
            Spanned text = Html.fromHtml("<b> Peso: </b>"+tw+" "+um+"<b>, Importe: </b>"+cu+ttp);
            holder.moreBoughtText.setText(text);
        }else
            holder.moreBoughtText.setVisibility(View.GONE);
    }

    /**
     * Builds a read-only dialog from the texts already shown on the card: price, total, discounts,
     * bonus, internal tax and IVA. It shows a net price and titles the dialog with code and name.
     * It relies on the card having been bound, since it copies the holder's views.
     */
    public void showProductInfoDialog(ProductDetailHolder holder, int pos, boolean scan){
        View formElementsView = LayoutInflater.from(context).inflate(R.layout.dialog_infoproducto, null);

        String element = "";
        try {
            // The title prefix is the code before the first underscore plus " | ". If anything
            // goes wrong there, the prefix stays empty.
            String[] codes = products.get(pos).getIdentificador().split("_");
            element = codes[0];
            element += " | ";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TextView preciolista = (TextView) formElementsView.findViewById(R.id.txt);
        preciolista = (TextView) UiHelpers.copyTextAndFind(holder.label1,preciolista,formElementsView, R.id.preciolista);
        preciolista = (TextView) UiHelpers.copyTextAndFind(holder.priceText,preciolista,formElementsView, R.id.preview_total);
        preciolista = (TextView) UiHelpers.copyTextAndFind(holder.descriptionText,preciolista,formElementsView, R.id.total_txt);

        StringViewUtils.copyText(holder.label3,preciolista);

        String descuentosString = holder.discountText.getText().toString();
        // The discounts row is hidden when the card's discount text contains the currency symbol
        // followed by 0.
        if(descuentosString.contains(currencySymbol+"0"))
            formElementsView.findViewById(R.id.li_descuentos).setVisibility(View.GONE);
        else {
            TextView descuentos = (TextView) formElementsView.findViewById(R.id.txt2);
            descuentos = (TextView) UiHelpers.copyTextAndFind(holder.label2,descuentos,formElementsView, R.id.descuentos);
            StringViewUtils.copyText(holder.discountText,descuentos);
        }
        // Mirrors the card rule: the bonus row needs a non-zero discountRate and an apboni other
        // than "0".
        if(discountRate == 0 || products.get(pos).getApboni().equals("0"))
            formElementsView.findViewById(R.id.li_bonificacion_1).setVisibility(View.GONE);
        else {
            TextView bonifica = (TextView) formElementsView.findViewById(R.id.txtbonifica);
            bonifica = (TextView) UiHelpers.copyTextAndFind(holder.bonusLabel,bonifica,formElementsView, R.id.bonifica);
            StringViewUtils.copyText(holder.bonusText,bonifica);
        }
        double bonifica = 0;
        double descuentos = 0;
        // Parses amounts back out of the displayed texts, turning the local format into Java
        // doubles. For the bonus, "(5+0+0) $1.234,50" gives "1.234,50", then 1234.5 after the dots
        // are dropped and the comma becomes a point. For discounts, the part before the first '|'
        // is used the same way. A parse failure leaves both at 0.
        try{

            String bonificaText = ((TextView)formElementsView.findViewById(R.id.bonifica)).getText().toString();
            String descuentosText = ((TextView)formElementsView.findViewById(R.id.descuentos)).getText().toString();
            if(!bonificaText.equals("")){
                bonifica = Double.parseDouble(bonificaText.split(Pattern.quote(currencySymbol))[1].trim().replaceAll("\\.","").replace(",","."));
            }
            if(!descuentosText.equals("")) {
                descuentos = Double.parseDouble(descuentosText.split("\\|")[0].trim().replaceAll("\\.","").replace(",", ".").replace(currencySymbol, ""));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        View preciotext = formElementsView.findViewById(R.id.preview_neto);

        // Scanned products reuse the card's total and weight text; others get a net price from the
        // list price minus the two parsed amounts.
        if(scan){
            TextView total = formElementsView.findViewById(R.id.preview_neto);
            total = (TextView) UiHelpers.copyTextAndFind(holder.descriptionText,total,formElementsView,R.id.mascomprado_detalle);
            total.setVisibility(View.VISIBLE);

            TextView maspeso = formElementsView.findViewById(R.id.mascomprado_detalle);
            StringViewUtils.copyText(holder.moreBoughtText,maspeso);

        }else{
            double totalPrice = Double.parseDouble(products.get(pos).price) - bonifica - descuentos;
            ((TextView)preciotext).setText(currencySymbol + HelperApp.formatNumber(context, totalPrice));

        }



        // Rows for a zero internal tax or a zero IVA rate are removed from the dialog.
        if(products.get(pos).impinternos == 0)
            formElementsView.findViewById(R.id.li_impinterno).setVisibility(View.GONE);
        else {
            TextView impinterno = (TextView) formElementsView.findViewById(R.id.txt6);
            impinterno = (TextView) UiHelpers.copyTextAndFind(holder.label6,impinterno,formElementsView, R.id.impinternos);
            StringViewUtils.copyText(holder.internalTaxText,impinterno);

        }
        if(products.get(pos).iva == 0)
            formElementsView.findViewById(R.id.li_iva).setVisibility(View.GONE);
        else {
            TextView iva = (TextView) formElementsView.findViewById(R.id.txt7);
            iva = (TextView) UiHelpers.copyTextAndFind(holder.label7,iva,formElementsView, R.id.iva);
            StringViewUtils.copyText(holder.vatText,iva);

        }


        // For "123_A" named "Agua" the title reads "123 | Agua".
        String p = StringViewUtils.newBuilder(element).append(products.get(pos).getName()).toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(formElementsView);

        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(context, p, false, false));
        // Not cancelable, so the positive button is the only way to close it; its listener does
        // nothing else.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.txt_bonificacion_info_btn1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final Dialog dialog = builder.create();
        dialog.show();
        // The message view exists only when the dialog has one, hence the null check.
        TextView textView = (TextView)dialog.findViewById(android.R.id.message);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
        if (textView != null)
            textView.setTypeface(Typeface.DEFAULT);
    }
    /**
     * The first creation binds the adapter to its host. It takes the context, currency symbol,
     * listener, database helper and company filters that every later bind uses, then inflates the
     * layout for the mode and view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The context comes from the parent view, so every host-type check in this class tests the
        // activity that holds the list.
        context = parent.getContext();
        currencySymbol = HelperApp.getCurrency(context,client.getMoneda()).getSymbol();

        context.getPackageManager();
        listener = (ProductListener) context;
        dbHelper = AppDatabase.getInstance(context);
        // Both filters are computed once per holder creation from the company settings.
        dtoFilter = dbHelper.isConfigEnabled("DTOAUTOCOMPARTIR",company) ? "" : StringViewUtils.concat(" AND empresa=", company);
        despreAuthFilter = dbHelper.isConfigEnabled("DESPREAUTCOMPARTIR",company) ? "" : StringViewUtils.concat(" AND empresa=", company);
        String IP = "";
        Cursor server = null;
        try {
            server = AppDatabase.getInstance(context).getAppMaster("SERVER");
            if (server != null && server.getCount() > 0) {
                server.moveToFirst();
                IP = server.getString(3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            IP = "ocupado";
        } finally {
            if (server != null)
                server.close();
        }

        String url = UiHelpers.concatFour(IP, "/uploads/", dbHelper.resolveEmpresa(company), "/prodnoex.jpg");

        // Stored adapter-wide, so the bind code sees the type of the last created holder, not a
        // per-row value.
        this.viewType = viewType;

        View itemView;
        // Mode 4 always uses the quick-load layout. Otherwise the list uses product_layout, or
        // product_layout2 when a header mode is set, and any other view type uses the grid layout.
        if(mode == 4){
            itemView = UiHelpers.inflateLayout(parent, R.layout.product_layout_rapida, null);

        }else if(viewType == 0) {
            if(displayMode.equals(""))
                itemView = UiHelpers.inflateLayout(parent, R.layout.product_layout, null);
            else {
                itemView = UiHelpers.inflateLayout(parent, R.layout.product_layout2, null);

            }

        }else {
            itemView = UiHelpers.inflateLayout(parent, R.layout.product_layout_grid, null);
        }

        return new ProductDetailHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Every row gets the same type, so switching useListLayout changes the layout of all rows at
     * once.
     */
    @Override
    public int getItemViewType(int position)
    {
        return useListLayout ? 0 : 1;
    }

    /**
     * Colours the card of currentHolder, so it only affects the row currently being bound.
     */
    public void setCardColor(String color){
        CardView card =  currentHolder.itemView.findViewById(R.id.cvProducto);
        card.setCardBackgroundColor(Color.parseColor(color));
    }

    /**
     * Plain holder for the sticky header view; its TextView is set in onBindHeaderViewHolder.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

}
