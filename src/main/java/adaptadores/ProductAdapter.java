/*
 * Binds product rows for a RecyclerView shared by several order, budget, quick-load and
 * product-list screens, and lets each row change its quantity. onCreateViewHolder resolves the
 * host Activity, the ProductActions and OrderActions callbacks, the database, the company SQL
 * filters and the currency, and must run before onBindViewHolder, which reads all of them. Binding
 * combines each ProductModel with columnFlags, headerLabels and the bonus percentages filled by
 * loadRecargos to choose which views show and what prices, taxes and discounts they display. The
 * plus, minus and keyboard-done listeners reprice the product through AppDatabase.findDtoAuto and
 * HelperApp.applyDiscounts, write the result back into the products list and push it to the host
 * by checking the host's concrete class. Sticky-header ids, fast-scroll section names and an info
 * dialog with a per-quantity price table complete the adapter.
 */
package adaptadores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.async.TourRunner;
import com.haozhang.lib.SlantedTextView;
import com.gartevik.glisergo.CargaRapidaActivity;
import com.gartevik.glisergo.CargaRapidaRemisionActivity;
import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro;
import com.gartevik.glisergo.Wizard_order_2_pro_p1;
import com.gartevik.glisergo.Wizard_order_2_pro_remision;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro_p1;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import helper.AppDatabase;
import helper.HelperApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import viewholders.ProductDetailHolder;

/**
 * Row state lives in public fields shared by every bound row, so a value such as decimalCount or
 * viewMode set while handling one row is seen by all the others.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductDetailHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, FastScrollRecyclerView.SectionedAdapter {

    /**
     * Host callbacks, assigned in onCreateViewHolder by casting the Activity, so this is null
     * until the first holder is created.
     */
    public ProductActions actions;
    /**
     * Assigned only when listMode is 5 or 6; the discount-button code for modes -1, 4 and 5 treats
     * a null value the same as order type '1'.
     */
    public OrderActions orderActions;
    /**
     * SQL fragments appended to the discount and pre-authorized price queries: empty when the
     * company has the DTOAUTOCOMPARTIR or DESPREAUTCOMPARTIR setting on, otherwise ' AND empresa='
     * followed by companyCode. Both are set in onCreateViewHolder.
     */
    public String discountCompanyFilter;
    public String preAuthCompanyFilter;
    /**
     * Card of the row at position 0 in listMode 1, captured during its bind.
     */
    public CardView selectedCard;
    /**
     * Symbol of the client's currency, resolved in onCreateViewHolder and put in front of every
     * amount this adapter prints.
     */
    public String currencySymbol;
    /**
     * Head quantity field of the row whose head plus or minus button was pressed last.
     */
    public EditText focusedEditText;
    public Activity activity;
    /**
     * Holder currently being bound; setCardColor paints this holder's card, so it has to be
     * assigned before any setCardColor call in onBindViewHolder.
     */
    public ProductDetailHolder currentHolder;
    /**
     * Despite its name, holds the image URL computed during the latest bind.
     */
    public String lastPrice;
    public AppDatabase dbHelper;
    /**
     * Rises to true once any of the first three positions is bound; nothing in this class sets it
     * back.
     */
    public boolean showTopRows = false;
    /**
     * Empty means no grouped headers and one view per category field; '1' or '2' picks which
     * detailMode character names the header field, joins category pairs into one 'a - b' text and
     * selects product_layout2 for list rows.
     */
    public String priceMode;
    /**
     * Read by character: index 1 when priceMode is '1' and index 2 when it is '2', so mode '2'
     * needs at least three characters.
     */
    public String detailMode;
    /**
     * '1' steps quantities by ProductModel.incremento, '2' by the package size from getBulto(),
     * any other value by 1.
     */
    public String incrementMode;
    /**
     * When '1', a typed quantity that is not a multiple of the step chosen by incrementMode is
     * turned into zero.
     */
    public String priceListMode;
    /**
     * Digits typed after the decimal point in a quantity field; -1 while no point has been typed.
     * One counter serves all rows.
     */
    public int decimalCount;
    /**
     * 0 for list rows, 1 for grid rows. Overwritten by each onCreateViewHolder with its viewType
     * and flipped by toggleView; bind reads it to hide detail views in grid mode.
     */
    public int viewMode;
    /**
     * true makes getItemViewType return 0.
     */
    public boolean gridMode;
    /**
     * Enables the pre-authorized price button, which then appears when findDpaPrice returns a code
     * other than '0'.
     */
    public boolean showConditionCosts;
    /**
     * Percentage and type of the record with concept '002' read by loadRecargos; recargoValue is
     * also printed in the info dialog's sale-condition line.
     */
    public double recargoValue;
    public String recargoType;
    public ArrayList<BonificacionRecargo> bonificaciones;
    /**
     * Keyed by adapter position: the head quantity field bound for that position in listMode 5,
     * read back by the head minus button.
     */
    public final HashMap<Integer, EditText> quantityEditTexts = new HashMap<>(); // Para almacenar los targets en un mapa
    /**
     * Keyed by adapter position; shown in the head field only when the product's own quantity is
     * zero.
     */
    public final HashMap<Integer, Double> quantityValues = new HashMap<>(); // Para almacenar los targets en un mapa
    /**
     * Enables the corner stamp on discounted or gift rows; loaded from the SHOWETIQUETA setting in
     * onCreateViewHolder.
     */
    public boolean showStamp;
    /**
     * Screen mode passed by the caller: 0, 2 and 3 hide price totals and quantity controls, 1 adds
     * the per-quantity discount table and marking, 4 uses the compact layout, 5 and 6 are the sale
     * and return views, and -1 also shows the buttons layout and detail button.
     */
    public final int listMode;
    /**
     * Own copy of the caller's list, so adding, removing and replacing rows here leaves the
     * caller's list as it was; the ProductModel objects inside are shared and changed in place.
     */
    public List<ProductModel> products;
    /**
     * 0 hides stock outside listMode 0, 1 prints the number, any other value prints an in-stock or
     * out-of-stock label.
     */
    public final int stockMode;
    /**
     * One character per column, '1' to show it, in this order: price, discounts, total, rubro,
     * subrubro, internal taxes, VAT, especie, subespecie, code, alpha code, last purchase, the
     * second loadPromVentas value, and bonus.
     */
    public final String columnFlags;
    /**
     * Label texts in the same index order as columnFlags; a missing or empty entry leaves the
     * layout's own label text.
     */
    public final String[] headerLabels;
    /**
     * Bonus percentages for concepts '001', '101' and '201', applied in cascade so each one works
     * on what the previous ones left.
     */
    public double discount1;
    public double discount2;
    public double discount3;
    /**
     * Client whose prices, discounts, currency and purchase averages are looked up.
     */
    public final ClienteModel client;
    /**
     * Hides every price-related view regardless of columnFlags.
     */
    public final boolean hidePrices;
    public final String companyCode;
    public final boolean showNote;
    /**
     * Replaces the note link's text when non-empty.
     */
    public final String noteText;
    /**
     * Goes into whatsappIntent and, when non-empty, turns the auxiliary text into a clickable
     * link.
     */
    public final String phoneNumber;
    /**
     * Codes of rows to mark; a marked row shows the check view for selectionState 1 or the count
     * view for selectionState 2.
     */
    public List<String> markedIds;
    public int selectionState;
    /**
     * View intent for a URI carrying phoneNumber; its package is set from
     * HelperApp.getWhatsappPackage in onCreateViewHolder.
     */
    public final Intent whatsappIntent;

    // Interfaz para comunicar la intención de recargar al Activity contenedor
    public interface OrderActions {
        /**
         * Implemented by the host activity in listMode 5 and 6; the head plus and minus buttons
         * call reloadItems before changeQuantity.
         */
        void reloadItems();
        /**
         * Compared with '1', '3', '4', '7' and '8' to decide which controls the sale and return
         * rows show.
         */
        String getOrderType();
        HashMap<String, ProductModel> getProductMap();
        /**
         * type is +1 or -1 from the head buttons, pos carries the head field's text at bind time
         * parsed as an integer, and position is the adapter position.
         */
        void changeQuantity(int type, int pos, ProductModel pmodel, boolean fromDialog, int position);
    }

    /**
     * Implemented by the host activity; the cast in onCreateViewHolder is inside a try, so a host
     * that does not implement it leaves actions null.
     */
    public interface ProductActions {
        /**
         * Receives the product stored as the tag of the purchase-info view.
         */
        void onCostClick(ProductModel pmodel);
        // Not getUser(): Context has a getUser() of its own, and the hosts are activities.
        UsuarioModel getUsuario();
        /**
         * Receives the product code and detail label stored in the detail button's tag.
         */
        void updateProductDetail(String product_id, String label, boolean fromDialog);
        int getMode();
        /**
         * Receives the identifier text and the title text of the row whose note link was clicked.
         */
        void applyChange(String inputType, String change);
        /**
         * Keyed by product code; a null or empty map hides the purchase-rank views.
         */
        HashMap<String, ProductoMasComprado> getTopPurchases();
    }

    /**
     * Opens the discount-authorization screen of whichever known host activity the adapter is
     * attached to, handing over the code from findDpaPrice and the product. Matching is by
     * concrete class, so a host missing from the chain gets nothing, and any exception thrown by
     * the host is only printed.
     */
    public static void sendProductToActivity(ProductAdapter productAdapter, ProductModel app, String validAutoSolicitarDescuentoVendedor) {
        try {
            // Envia el producto seleccionado al activity junto con el código de autorización
            if (productAdapter.activity instanceof Wizard_order_2_pro)
                ((Wizard_order_2_pro) productAdapter.activity).openDiscountAuth(validAutoSolicitarDescuentoVendedor, app);
            else if(productAdapter.activity instanceof Wizard_presupuesto_2_pro)
                ((Wizard_presupuesto_2_pro)productAdapter.activity).openDiscountsActivity(validAutoSolicitarDescuentoVendedor, app);
            else if(productAdapter.activity instanceof Wizard_order_2_pro_p1)
                ((Wizard_order_2_pro_p1)productAdapter.activity).openPreAuthorizedDiscounts(validAutoSolicitarDescuentoVendedor, app);
            else if(productAdapter.activity instanceof Wizard_presupuesto_2_pro_p1)
                ((Wizard_presupuesto_2_pro_p1)productAdapter.activity).openDiscountApproval(validAutoSolicitarDescuentoVendedor, app);
            else if(productAdapter.activity instanceof Productos)
                ((Productos)productAdapter.activity).showPreAuthDiscounts(validAutoSolicitarDescuentoVendedor, app);
            else if(productAdapter.activity instanceof CargaRapidaActivity)
                ((CargaRapidaActivity)productAdapter.activity).openDiscountApproval(validAutoSolicitarDescuentoVendedor, app);
            else if(productAdapter.activity instanceof CargaRapidaRemisionActivity)
                ((CargaRapidaRemisionActivity)productAdapter.activity).startDiscountActivity(validAutoSolicitarDescuentoVendedor, app);
            else if(productAdapter.activity instanceof Wizard_order_2_pro_remision)
                ((Wizard_order_2_pro_remision)productAdapter.activity).openDiscountActivity(validAutoSolicitarDescuentoVendedor, app);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Defaults are set first and most are then overwritten by the arguments. bonificaciones must
     * be assigned before loadRecargos, which fills discount1-3, recargoValue and recargoType from
     * it; activity, database and currency are left for onCreateViewHolder.
     */
    public ProductAdapter(int mode, List<ProductModel> products, int stockMode, String columnFlags, String[] headerLabels, String priceMode,
                          String detailMode, ArrayList<BonificacionRecargo> bonificaciones, ClienteModel client, String incrementMode,
                          boolean hidePrices, String companyCode, boolean showNote, String noteText, String phoneNumber, boolean showConditionCosts, String priceListModeParam) {
        this.priceMode = "";
        this.detailMode = "";
        this.incrementMode = "1";
        priceListMode ="0";
        this.decimalCount = -1;
        new Handler();
        viewMode = 0;
        gridMode = true;
        this.showConditionCosts = false;
        this.recargoValue = 0;
        this.recargoType = "";
        this.bonificaciones = new ArrayList<>();
        showStamp = false;
        this.listMode = mode;
        // A new list, so insertions and removals made by the adapter stay local.
        this.products = new ArrayList<>(products);
        this.stockMode = stockMode;
        this.columnFlags = columnFlags;
        this.headerLabels = headerLabels;
        this.priceMode = priceMode;
        this.detailMode = detailMode;
        discount1 = 0;
        discount2 = 0;
        discount3 = 0;
        this.client = client;
        this.incrementMode = incrementMode;
        this.hidePrices = hidePrices;
        this.companyCode = companyCode;
        this.showNote = showNote;
        this.noteText = noteText;
        this.phoneNumber = phoneNumber;
        this.markedIds = new ArrayList<>();
        this.priceListMode = priceListModeParam;
        selectionState = 0;
        whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone="+phoneNumber));
        this.bonificaciones = bonificaciones;
        // discount1-3 were zeroed just above, so concepts absent from the list leave them at 0.
        loadRecargos(bonificaciones);
        this.showConditionCosts = showConditionCosts;
    }

    /**
     * Fast-scroll bubble text: the first character of the product name. The name must be
     * non-empty, since substring(0, 1) throws on an empty string.
     */
    @Override
    public String getSectionName(int position) {
        return products.get(position).getName().substring(0, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Header rows are a plain ViewHolder around view_header; onBindHeaderViewHolder casts its
        // root to TextView.
        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.view_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Header text is the product field chosen by detailMode character 1 when priceMode is '1' or
     * character 2 when it is '2'; any other non-empty priceMode sets an empty text, and an empty
     * priceMode leaves the view untouched.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        TextView textView = (TextView) viewholder.itemView;
        String what="";
        if(!priceMode.equals("")) {
            if (priceMode.equals("1")) {
                ProductModel pm = products.get(position);
                what = HelperApp.getHeaderValue(detailMode.substring(1, 2), pm);
            } else if (priceMode.equals("2")) {
                ProductModel pm = products.get(position);
                what = HelperApp.getHeaderValue(detailMode.substring(2, 3), pm);
            }
            textView.setText(what);
        }
    }

    // Header id derived from the characters of the header text
    @Override
    public long getHeaderId(int position) {
        // Rows share a header when their header texts are equal, since the id depends only on that
        // text: each character c turns start into 2 * start + c. For 'AB': 0, then 65, then 2 * 65
        // + 66 = 196. Long texts wrap around the long range. With an empty or other priceMode
        // every row returns 0 and all share one header.
        String what;
        long start = 0;
        if(!priceMode.equals("")) {
            if (priceMode.equals("1")) {
                what = HelperApp.getHeaderValue(detailMode.substring(1, 2), products.get(position));
                for (int i = 0, item = what.length(); i < item; i++) {
                    char varchar = what.toCharArray()[i];
                    start += varchar + start;
                }
            } else if (priceMode.equals("2")) {
                what = HelperApp.getHeaderValue(detailMode.substring(2, 3), products.get(position));
                for (int i = 0, item = what.length(); i < item; i++) {
                    char varchar = what.toCharArray()[i];
                    start += varchar + start;
                }
            }
        }
        return start;
    }

    /**
     * Appends to the local copy and notifies only the inserted range starting at the old size, so
     * rows already shown are not rebound.
     */
    public void addProducts(List<ProductModel> newItems) {
        int initialSize = products.size();
        products.addAll(newItems);
        notifyItemRangeInserted(initialSize, newItems.size());
    }

    /**
     * Adds one right-aligned black text cell to a table row of the info dialog; relSize is in dp
     * and style is a Typeface style constant. It needs activity, so only works after
     * onCreateViewHolder.
     */
    public void addCell(TableRow row, String text, float relSize, TableRow.LayoutParams params, int style){
        int color = activity.getResources().getColor(R.color.black);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setGravity(Gravity.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, relSize);
        textView.setLayoutParams(params);
        textView.setTypeface(null, style);
        textView.setTextColor(color);
        row.addView(textView);
    }

    //ACTUALIZA VALUES DE LA TABLA DE PRODUCTOS // calcula los costos
    @Override
    public void onBindViewHolder(ProductDetailHolder holder, int position) {
        // Assigned first because setCardColor, called later in this method, paints currentHolder's
        // card.
        currentHolder = holder;

        // Totals for this one product only; the dictionary is read below by key: KEY_BONI_COND,
        // KEY_IVA_TYPE, KEY_IVA, KEY_TOTAL and KEY_ENCANTA_TOTAL_P.
        ArrayList<ProductModel> selectedProducts = new ArrayList<>(Arrays.asList(new ProductModel[]{products.get(position)}));
        Dictionary costs = HelperApp.calculateTotals(activity, selectedProducts, bonificaciones, true, true, currencySymbol);

        try {
            // Purchase-rank lookup by product code: an empty detail hides the rank text, link 0
            // hides the info button, otherwise the button calls onCostClick with the product in
            // its tag. A non-empty map without this code leaves both views as the recycled holder
            // had them; an exception is printed and binding goes on.
            HashMap<String, ProductoMasComprado> topPurchases = actions.getTopPurchases();
            if (topPurchases != null && topPurchases.size() != 0) {
                ProductoMasComprado purchaseRank = topPurchases.get(products.get(position).getCode());
                if (purchaseRank != null) {
                    if (purchaseRank.getDetalle().equals(""))
                        holder.moreBoughtText.setVisibility(View.GONE);
                    else {
                        holder.moreBoughtText.setVisibility(View.VISIBLE);
                        holder.moreBoughtText.setText(Html.fromHtml(purchaseRank.getDetalle()));
                    }
                    if (purchaseRank.getLink() == 0)
                        holder.moreBoughtInfoText.setVisibility(View.GONE);
                    else {
                        holder.moreBoughtInfoText.setTag(products.get(position));
                        holder.moreBoughtInfoText.setVisibility(View.VISIBLE);
                        holder.moreBoughtInfoText.setOnClickListener(v -> actions.onCostClick((ProductModel) v.getTag()));
                    }
                }
            } else {
                holder.moreBoughtText.setVisibility(View.GONE);
                holder.moreBoughtInfoText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!showTopRows && position < 3)
            showTopRows = true;

        // The compact listMode 4 layout has no image. The URL is also written to the hidden
        // urlText so the head quantity dialog can load the same picture later; the image click is
        // a MultiActionClickListener of kind 1 for this position.
        if(listMode != 4) {
            lastPrice = HelperApp.getProductImageUrl(products.get(position), activity, actions.getUsuario(), actions.getMode());
            HelperApp.loadImage(activity, lastPrice, holder.image);
            holder.urlText.setText(lastPrice);
            currentHolder.image.setOnClickListener(new MultiActionClickListener(ProductAdapter.this, position, 1));
        }

        // The code goes into the item tag and the identifier text; the row listeners below find
        // their product by reading the identificador view's text and matching it against
        // getCode().
        holder.itemView.setTag(products.get(position).getCode());
        String data = products.get(position).getCode();
        holder.identifierText.setText(data);

        String columnflags = this.columnFlags;
        int flags = columnflags.length();
        String[] hlabels = this.headerLabels;
        // Without CAJAPETIQUETA the screens pass no labels: no header is set.
        int headers = hlabels == null ? 0 : hlabels.length;

        //DATOS PRODUCTO
        if(listMode == 4) {
            // Compact layout: the title holds the code before the first '_' and the name, e.g.
            // code 'A10_2' and name 'Bolt' give 'A10 | Bolt'; an empty name becomes 'Producto sin
            // detalle'.
            holder.pipeText.setVisibility(View.GONE);
            data = products.get(position).getCode().split("_")[0] + " | " + (products.get(position).getName().equals("") ? "Producto sin detalle" : products.get(position).getName());
        } else {
            data = products.get(position).getName().equals("") ? "Producto sin detalle" : products.get(position).getName();
            // The shown code drops everything from the first '_' on, e.g. 'A10_2' shows 'A10'.
            String cd = products.get(position).getCode().split("_")[0];
            holder.codeText.setText(cd);
            String alphaCode = products.get(position).getCodAlfa();
            holder.alphaCodeText.setText(alphaCode);
        }
        holder.titleText.setText(data);

        // Two texts for this product and client: index 0 fills the last-purchase view and index 1
        // the promo view; the column block below hides each when empty.
        String[] promVentas = dbHelper.loadPromVentas(products.get(position).getIdentificador(), client.getIdentificador());
        holder.lastPurchaseText.setText(promVentas[0]);
        holder.promoText.setText(promVentas[1]);

        // Flags as named by the model: empty auxiliary text, ocp '1' (hides the price block) and
        // cmp '0' (hides menu, buttons and discount controls further down).
        boolean inputboolean = products.get(position).getAuxiliar().isEmpty();
        boolean isAuxiliary = products.get(position).getOcp().equals("1");
        boolean isDeleted = products.get(position).getCmp().equals("0");

        // Delivery rows show the ordered quantity from getNumberorigin beside the delivered
        // quantity from getCantRemi.
        if (activity instanceof Wizard_order_2_pro_remision) {
            holder.quantityLayout.setVisibility(View.VISIBLE);
            holder.deliveredLayout.setVisibility(View.VISIBLE);
            String orderedQty = products.get(position).getNumberorigin();
            holder.orderedText.setText(orderedQty);
            String deliveredQty = String.valueOf(products.get(position).getCantRemi());
            holder.deliveredText.setText(deliveredQty);
        }

        if(inputboolean) {
            holder.auxText.setVisibility(View.GONE);
        } else {
            holder.auxText.setVisibility(View.VISIBLE);
            data = products.get(position).getAuxiliar();
            holder.auxText.setText(data);
            // With a phone number the auxiliary text gets link movement and a MultiClickListener
            // of kind 2 in addition to its text.
            if(!phoneNumber.equals("")){
                SpannableString spannableString = new SpannableString(products.get(position).getAuxiliar());
                spannableString.setSpan(new URLSpan(":"+phoneNumber),0,0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.auxText.setText(spannableString);
                holder.auxText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.auxText.setOnClickListener(new MultiClickListener(2,ProductAdapter.this));
            }
        }
        //mensaje
        if(showNote) {
            // The note link sends the row's identifier and title texts to actions.applyChange;
            // noteText replaces the layout's text only when non-empty.
            holder.stockLinkText.setVisibility(View.VISIBLE);
            holder.stockLinkText.setOnClickListener(v -> actions.applyChange(((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString(), ((TextView) holder.itemView.findViewById(R.id.card_title)).getText().toString()));
            if(!noteText.equals(""))
                holder.stockLinkText.setText(noteText);
        } else {
            holder.stockLinkText.setVisibility(View.GONE);
        }

        View infoLayout = holder.infoLayout;
        //OCULTA AUXILIAR
        if(isAuxiliary) {
            // Rows with ocp '1' lose the price block; in grid mode the info area becomes INVISIBLE
            // rather than GONE, so it keeps its space and grid cells keep their height.
            holder.finalPriceLayout.setVisibility(View.GONE);
            if(viewMode==0)
                infoLayout.setVisibility(View.GONE);
            else
                infoLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.finalPriceLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
        }

        //RUBRO SUBRUBRO
        if(listMode != 4) {
            // Without priceMode each category field gets its own view. With priceMode the builder
            // from UiHelpers.setTextReturnBuilder is extended with ' - ' (only when the first
            // field is non-empty) and the second field, and that joined text goes into the second
            // view of each pair.
            if (priceMode.equals("")) {
                data = products.get(position).getRubro();
                holder.categoryText.setText(data);
                data = products.get(position).getSubrubro();
                holder.subcategoryText.setText(data);
                data = products.get(position).getEspecie();
                holder.speciesText.setText(data);
                data = products.get(position).getSubespecie();
                holder.subspeciesText.setText(data);
            } else {
                data = UiHelpers.setTextReturnBuilder(holder.categoryText, products.get(position).getRubro()).append(products.get(position).getRubro().equals("") ? "" : " - ").append(products.get(position).getSubrubro()).toString();
                holder.subcategoryText.setText(data);
                data = UiHelpers.setTextReturnBuilder(holder.speciesText, products.get(position).getEspecie()).append(products.get(position).getEspecie().equals("") ? "" : " - ").append(products.get(position).getSubespecie()).toString();
                holder.subspeciesText.setText(data);
            }
        }

        TextView label6 = holder.label6;
        View discountLayout = holder.discountLayout;
        TextView bonusText = holder.bonusText;
        TextView extraLabel = holder.bonusLabel;
        TextView vatText = holder.vatText;
        TextView internalTaxText = holder.internalTaxText;
        TextView label2 = holder.label2;
        TextView label7 = holder.label7;
        TextView discountText = holder.discountText;
        // Totals and quantity views only exist outside modes 0, 2 and 3. Mode 1 also hides
        // quantity, stock, category, species and button views and moves the info click to
        // infoLayout2.
        if (listMode != 0 && listMode != 2 && listMode != 3) {
            discountText.setText(products.get(position).getDescuentos());
            if (listMode == 1) {
                discountLayout.setVisibility(View.GONE);
                holder.numberEdit.setVisibility(View.GONE);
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
                // Mode 1 replaces the discount amount with a fixed 'according to quantity' text;
                // the per-quantity steps are listed in the info dialog's table.
                discountText.setText("Seg\u00fan Cantidad");
                infoLayout.setVisibility(View.GONE);
                holder.infoLayout2.setVisibility(View.VISIBLE);
                // For ocp '1' rows every price view goes; otherwise list view shows the full
                // breakdown and grid view keeps only the price and its label.
                if(isAuxiliary){
                    holder.finalPriceLayout.setVisibility(View.GONE);
                    holder.label1.setVisibility(View.GONE);
                    label2.setVisibility(View.GONE);
                    label6.setVisibility(View.GONE);
                    label7.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.GONE);
                    discountText.setVisibility(View.GONE);
                    extraLabel.setVisibility(View.GONE);
                    bonusText.setVisibility(View.GONE);
                    internalTaxText.setVisibility(View.GONE);
                    vatText.setVisibility(View.GONE);
                } else {
                    holder.finalPriceLayout.setVisibility(View.VISIBLE);
                    holder.label1.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.VISIBLE);
                    if (viewMode == 0) {
                        label2.setVisibility(View.VISIBLE);
                        label6.setVisibility(View.VISIBLE);
                        label7.setVisibility(View.VISIBLE);
                        discountText.setVisibility(View.VISIBLE);
                        extraLabel.setVisibility(View.VISIBLE);
                        bonusText.setVisibility(View.VISIBLE);
                        internalTaxText.setVisibility(View.VISIBLE);
                        vatText.setVisibility(View.VISIBLE);
                    } else {
                        label2.setVisibility(View.GONE);
                        holder.label3.setVisibility(View.GONE);
                        label6.setVisibility(View.GONE);
                        label7.setVisibility(View.GONE);
                        discountText.setVisibility(View.GONE);
                        extraLabel.setVisibility(View.GONE);
                        bonusText.setVisibility(View.GONE);
                        internalTaxText.setVisibility(View.GONE);
                        vatText.setVisibility(View.GONE);
                    }
                }
            }

            // Double.parseDouble throws on an empty or non-numeric price, so getPrice() must hold
            // a number in these modes.
            data = currencySymbol + HelperApp.formatNumber(this.activity, Double.parseDouble(products.get(position).getPrice()));
            holder.priceText.setText(data);
            data = HelperApp.formatQuantity(this.activity, products.get(position).getNumber());
            holder.numberEdit.setText(data);
            Double.parseDouble(products.get(position).getPrice());
        }
        else{
            // Modes 0, 2 and 3 hide every price, tax, discount, purchase and quantity control and
            // set the species labels in bold.
            holder.priceText.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);
            holder.descriptionText.setVisibility(View.GONE);
            holder.numberEdit.setVisibility(View.GONE);
            holder.label1.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
            holder.label3.setVisibility(View.GONE);
            internalTaxText.setVisibility(View.GONE);
            label6.setVisibility(View.GONE);
            vatText.setVisibility(View.GONE);
            label7.setVisibility(View.GONE);
            holder.buttonsLayout.setVisibility(View.GONE);
            holder.lastPurchaseText.setVisibility(View.GONE);
            holder.promoText.setVisibility(View.GONE);
            holder.lastPurchaseLabel.setVisibility(View.GONE);
            holder.promoLabel.setVisibility(View.GONE);
            holder.label8.setTypeface(null, Typeface.BOLD);
            holder.label9.setTypeface(null, Typeface.BOLD);
            extraLabel.setVisibility(View.GONE);
            bonusText.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            discountLayout.setVisibility(View.GONE);
        }

        // hidePrices takes precedence over the mode checks above.
        if(hidePrices)
            infoLayout.setVisibility(View.GONE);

        // Each column i below follows one rule: if columnFlags has a character i equal to '1' and
        // the row has data for it, the views show; if that character exists and is not '1', they
        // hide; if the string is shorter than i + 1, the outer test passes and the inner one
        // fails, so earlier visibility is kept. With '10': price shown, discounts hidden, total
        // left as before. listMode 0 hides all columns except code and alpha code.
        String priceModeValue = priceMode;
        //INFORMACION PRODUCTO
        try {
            //PRECIO
            if (listMode != 0 && !products.get(position).getPrice().isEmpty() && (flags <= 0 || columnflags.substring(0, 1).equals("1")) && !hidePrices) {
                if (!products.get(position).getPrice().isEmpty() && flags > 0 && columnflags.substring(0, 1).equals("1") && !hidePrices) {
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.label1.setVisibility(View.VISIBLE);
                    // The price separator appears only on tablets, in grid view, outside mode 4.
                    if (holder.pipePriceText != null && listMode != 4 && viewMode != 0
                            && activity.getResources().getBoolean(R.bool.isTablet))
                        holder.pipePriceText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.priceText.setVisibility(View.GONE);
                holder.label1.setVisibility(View.GONE);
            }

            //DESCUENTOS PRODUCTO
            if (listMode != 0 && !products.get(position).getDescuentos().isEmpty() && (flags <= 1 || columnflags.substring(1, 2).equals("1")) && !hidePrices) {
                if (!products.get(position).getDescuentos().isEmpty() && flags > 1 && columnflags.substring(1, 2).equals("1") && !hidePrices) {
                    // Discount text appears only in list view even when its column is on.
                    if (viewMode == 0) {
                        discountText.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.VISIBLE);
                    } else {
                        discountText.setVisibility(View.GONE);
                        label2.setVisibility(View.GONE);
                    }
                }
            } else {
                discountText.setVisibility(View.GONE);
                label2.setVisibility(View.GONE);
            }

            //TOTAL
            if (listMode != 0 && (flags <= 2 || columnflags.substring(2, 3).equals("1")) && !hidePrices) {
                if (flags > 2 && columnflags.substring(2, 3).equals("1") && !hidePrices) {
                    holder.descriptionText.setVisibility(View.VISIBLE);
                    // In grid view the total's label is kept only in the compact mode 4 layout.
                    if (viewMode == 0)
                        holder.label3.setVisibility(View.VISIBLE);
                    else
                        holder.label3.setVisibility(listMode == 4 ? View.VISIBLE : View.GONE);
                }
            } else {
                holder.descriptionText.setVisibility(View.GONE);
                holder.label3.setVisibility(View.GONE);
            }

            //RUBRO PRODUCTO
            if (listMode != 0 && !products.get(position).getRubro().isEmpty() && (flags <= 3 || columnflags.substring(3, 4).equals("1")) && viewMode != 1) {
                if (!products.get(position).getRubro().isEmpty() && flags > 3 && columnflags.substring(3, 4).equals("1")) {
                    holder.categoryText.setVisibility(View.VISIBLE);
                    // Category labels show only when priceMode is empty, the case where each field
                    // has its own view.
                    if (priceModeValue.equals(""))
                        holder.label4.setVisibility(View.VISIBLE);
                }
            } else {
                holder.categoryText.setVisibility(View.GONE);
                holder.label4.setVisibility(View.GONE);
            }

            if (listMode != 0 && !products.get(position).getSubrubro().isEmpty() && (flags <= 4 || columnflags.substring(4, 5).equals("1")) && viewMode != 1) {
                if (!products.get(position).getSubrubro().isEmpty() && flags > 4 && columnflags.substring(4, 5).equals("1")) {
                    holder.subcategoryText.setVisibility(View.VISIBLE);
                    if (priceModeValue.equals(""))
                        holder.label5.setVisibility(View.VISIBLE);
                }
            } else {
                holder.subcategoryText.setVisibility(View.GONE);
                holder.label5.setVisibility(View.GONE);
            }

            // Internal taxes
            if (listMode != 0 && products.get(position).getImpinternos() != 0.0 && (flags <= 5 || columnflags.substring(5, 6).equals("1")) && !hidePrices && viewMode != 1) {
                // Internal taxes need a non-zero amount besides their column flag and list view.
                if (products.get(position).getImpinternos() != 0.0 && flags > 5 && columnflags.substring(5, 6).equals("1") && !hidePrices) {
                    internalTaxText.setVisibility(View.VISIBLE);
                    label6.setVisibility(View.VISIBLE);
                }
            } else {
                internalTaxText.setVisibility(View.GONE);
                label6.setVisibility(View.GONE);
            }

            // VAT
            if (listMode != 0 && (flags <= 6 || columnflags.substring(6, 7).equals("1")) && !hidePrices && viewMode != 1) {
                // VAT is shown whenever its column is on, with no check on the rate.
                if (flags > 6 && columnflags.substring(6, 7).equals("1") && !hidePrices) {
                    vatText.setVisibility(View.VISIBLE);
                    label7.setVisibility(View.VISIBLE);
                }
            } else {
                vatText.setVisibility(View.GONE);
                label7.setVisibility(View.GONE);
            }

            if (listMode != 0 && !products.get(position).getEspecie().isEmpty() && (flags <= 7 || columnflags.substring(7, 8).equals("1")) && viewMode != 1) {
                if (!products.get(position).getEspecie().isEmpty() && flags > 7 && columnflags.substring(7, 8).equals("1")) {
                    holder.speciesText.setVisibility(View.VISIBLE);
                    if (priceModeValue.equals(""))
                        holder.label8.setVisibility(View.VISIBLE);
                }
            } else {
                holder.speciesText.setVisibility(View.GONE);
                holder.label8.setVisibility(View.GONE);
            }

            if (listMode != 0 && !products.get(position).getSubespecie().isEmpty() && (flags <= 8 || columnflags.substring(8, 9).equals("1")) && viewMode != 1) {
                if (!products.get(position).getSubespecie().isEmpty() && flags > 8 && columnflags.substring(8, 9).equals("1")) {
                    holder.subspeciesText.setVisibility(View.VISIBLE);
                    if (priceModeValue.equals(""))
                        holder.label9.setVisibility(View.VISIBLE);
                }
            } else {
                holder.subspeciesText.setVisibility(View.GONE);
                holder.label9.setVisibility(View.GONE);
            }

            // Code and alpha code follow the reverse rule: shown unless their character exists and
            // is not '1', so a short flag string keeps them visible. Mode 4 drops the code label
            // and turns the alpha code label into a ' | ' separator.
            if(flags > 9 && !columnflags.substring(9, 10).equals("1")){
                holder.codeText.setVisibility(View.GONE);
                holder.codeLabel.setVisibility(View.GONE);
            }else{
                holder.codeText.setVisibility(View.VISIBLE);
                holder.codeLabel.setVisibility(listMode == 4 ? View.GONE : View.VISIBLE);
            }

            if(flags > 10 && !columnflags.substring(10, 11).equals("1")){
                holder.alphaCodeText.setVisibility(View.GONE);
                holder.alphaCodeLabel.setVisibility(View.GONE);
            }else{
                holder.alphaCodeText.setVisibility(View.VISIBLE);
                holder.alphaCodeLabel.setVisibility(View.VISIBLE);
                if(listMode == 4) {
                    holder.alphaCodeLabel.setText(" | ");
                }
            }

            // Last-purchase and promo columns also need a non-empty text from loadPromVentas and
            // list view.
            if (listMode != 0 && !promVentas[0].isEmpty() && (flags <= 11 || columnflags.substring(11, 12).equals("1")) && viewMode != 1) {
                if (!promVentas[0].isEmpty() && flags > 11 && columnflags.substring(11, 12).equals("1")) {
                    holder.lastPurchaseText.setVisibility(View.VISIBLE);
                    holder.lastPurchaseLabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.lastPurchaseText.setVisibility(View.GONE);
                holder.lastPurchaseLabel.setVisibility(View.GONE);
            }

            if (listMode != 0 && !promVentas[1].isEmpty() && (flags <= 12 || columnflags.substring(12, 13).equals("1")) && viewMode != 1) {
                if (!promVentas[1].isEmpty() && flags > 12 && columnflags.substring(12, 13).equals("1")) {
                    holder.promoText.setVisibility(View.VISIBLE);
                    holder.promoLabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.promoText.setVisibility(View.GONE);
                holder.promoLabel.setVisibility(View.GONE);
            }

            //BONIFICACIONES
            if (listMode != 0 && (flags <= 13 || columnflags.substring(13, 14).equals("1"))
                    && (discount1 != 0 || discount2 != 0 || discount3 != 0)
                    && viewMode != 1 && !products.get(position).getApboni().equals("0")) {
                // The bonus column needs at least one bonus percentage and getApboni() equal to
                // '1' (the outer test only excludes '0'), and shows only in list view.
                if (flags > 13 && columnflags.substring(13, 14).equals("1")
                        && (discount1 != 0 || discount2 != 0 || discount3 != 0)
                        && products.get(position).getApboni().equals("1")) {
                    if (viewMode == 0) {
                        bonusText.setVisibility(View.VISIBLE);
                        extraLabel.setVisibility(View.VISIBLE);
                    } else {
                        bonusText.setVisibility(View.GONE);
                        extraLabel.setVisibility(View.GONE);
                    }
                }
            } else {
                bonusText.setVisibility(View.GONE);
                extraLabel.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // A failure anywhere in the column block is logged and binding continues, leaving the
            // remaining columns as they were.
            Log.e("productadapter", "rompio antes");
        }

        //SETEA VALUES CAMPOS PRODUCTO
        try {
            // Labels take headerLabels[i] plus ': ' in columnFlags order; entries 2 and 10 are
            // skipped in mode 4. The VAT label is first written with ' 0%' and rewritten with the
            // real rate by the totals block outside modes 0, 2 and 3. Failures here are swallowed.
            if(headers > 0 && !hlabels[0].isEmpty())
                holder.label1.setText(hlabels[0] + ": ");
            if(headers > 1 && !hlabels[1].isEmpty())
                label2.setText(hlabels[1] + ": ");
            if(headers > 2 && !hlabels[2].isEmpty() && listMode != 4)
                holder.label3.setText(hlabels[2] + ": ");
            if(headers > 3 && !hlabels[3].isEmpty())
                holder.label4.setText(hlabels[3] + ": ");
            if(headers > 4 && !hlabels[4].isEmpty())
                holder.label5.setText(hlabels[4] + ": ");
            if(headers > 5 && !hlabels[5].isEmpty())
                label6.setText(hlabels[5] + ": ");
            if(headers > 6 && !hlabels[6].isEmpty())
                label7.setText(hlabels[6] + " 0%: ");
            if(headers > 7 && !hlabels[7].isEmpty())
                holder.label8.setText(hlabels[7] + ": ");
            if(headers > 8 && !hlabels[8].isEmpty())
                holder.label9.setText(hlabels[8] + ": ");
            if(headers > 9 && !hlabels[9].isEmpty())
                holder.codeLabel.setText(hlabels[9] + ": ");
            if(headers > 10 && !hlabels[10].isEmpty() && listMode != 4)
                holder.alphaCodeLabel.setText(hlabels[10] + ": ");
            if(headers > 11 && !hlabels[11].isEmpty())
                holder.lastPurchaseLabel.setText(hlabels[11] + ": ");
            if(headers > 12 && !hlabels[12].isEmpty())
                holder.promoLabel.setText(hlabels[12] + ": ");
            if(headers > 13 && !hlabels[13].isEmpty())
                extraLabel.setText(hlabels[13] + ": ");
        }
        catch (Exception e){
        }

        //SETEA TOTALES
        if (listMode != 0 && listMode != 2 && listMode != 3) {
            // Totals for modes other than 0, 2 and 3. A descuentos text containing '100%' makes
            // internal tax and VAT print zero.
            double internalTax = HelperApp.round(this.activity, products.get(position).getImpinternos());
            double vatRate = HelperApp.round(this.activity, products.get(position).getIva());
            boolean isFullDiscount;
            if (products.get(position).getDescuentos() != null)
                isFullDiscount = products.get(position).getDescuentos().contains("100%");
            else
                isFullDiscount = false;
            double preciolista = HelperApp.round(this.activity, Double.parseDouble(products.get(position).getPrice()));

            // applyDiscounts gets the list price, the five discount fields, desprea and dtopromo;
            // index 0 of its result is the base for the bonus cascade and index 1 for the discount
            // amount printed below.
            double[] returnedPreList = HelperApp.applyDiscounts(activity, preciolista, products.get(position).getDto(), products.get(position).getDto1(), products.get(position).getDto2(), products.get(position).getDto3(), products.get(position).getDto4(), products.get(position).getDesprea(), products.get(position).getDtopromo());

            // Bonus cascade on preciolista minus result[0]: with 100 - 20 = 80 and percentages 10
            // and 5, the first is 8, the second 5% of 72 = 3.6, and the third applies discount3 to
            // what StringViewUtils.subtractAll leaves of those. Each step goes through
            // HelperApp.round.
            double firstdto = HelperApp.round(this.activity, discount1 / 100.0 * (preciolista - returnedPreList[0]));
            double secondisdto = HelperApp.round(this.activity, discount2 / 100.0 * (preciolista - returnedPreList[0] - firstdto));
            double bisdto = HelperApp.round(this.activity, discount3 / 100.0 * StringViewUtils.subtractAll(preciolista, returnedPreList[0], firstdto, secondisdto));

            Double recargocondventa = (Double) costs.get("KEY_BONI_COND");

            // Sale-condition line: hidden for IVA_2 totals or when KEY_BONI_COND is 0; a positive
            // value gets the bonus label, a negative one the surcharge label, and the absolute
            // value is printed.
            if (holder.bonusCondLayout != null && !costs.get("KEY_IVA_TYPE").equals("IVA_2")) {
                if (((Double) costs.get("KEY_BONI_COND")).doubleValue() != 0.0) {
                    double total = preciolista - returnedPreList[0] - firstdto - secondisdto - bisdto;
                    recargocondventa = recargoValue / 100.0 * total;

                    holder.bonusCondLayout.setVisibility(View.VISIBLE);
                    String label = ((Double) costs.get("KEY_BONI_COND")).doubleValue() > 0.0 ? "Boni. Cond. Venta: " : "Rec. Cond. Venta: ";
                    data = UiHelpers.setTextReturnBuilder(holder.bonusCondLabel, label).append(currencySymbol).append(HelperApp.formatNumber(activity, Math.abs(((Double) costs.get("KEY_BONI_COND")).doubleValue()))).toString();
                    holder.bonusCondText.setText(data);
                } else
                    holder.bonusCondLayout.setVisibility(View.GONE);
            }
            // The bonus shown is the sum of the three cascade amounts.
            double bonusTotal = firstdto + secondisdto + bisdto;
            bonusText.setText(currencySymbol + HelperApp.formatNumber(this.activity, bonusTotal));

            if (isFullDiscount)
                StringViewUtils.appendToView(new StringBuilder(), currencySymbol, "0", internalTaxText);
            else {
                internalTaxText.setText(currencySymbol + HelperApp.formatNumber(this.activity, internalTax));
                recargoType.equals("B");
                recargocondventa.doubleValue();
            }

            // The VAT label carries the rate formatted by HelperApp.formatNumber, prefixed by
            // headerLabels[6] when present or by 'IVA' otherwise.
            if (headers > 6 && !hlabels[6].isEmpty()) {
                label7.setText(hlabels[6] + " " + HelperApp.formatNumber(this.activity, vatRate) + "%: ");
            } else
                label7.setText("IVA " + HelperApp.formatNumber(this.activity, vatRate) + "%: ");

            if (isFullDiscount)
                StringViewUtils.appendToView(new StringBuilder(), currencySymbol, "0", vatText);
            else {
                recargoType.equals("B");
                recargocondventa.doubleValue();
                // The VAT amount comes from the totals dictionary, not from vatRate.
                vatText.setText(currencySymbol + HelperApp.formatNumber(this.activity, ((Double) costs.get("KEY_IVA")).doubleValue()));
            }

            // Discount shown = list price minus index 1 of the applyDiscounts result.
            double descAcanatado = preciolista - returnedPreList[1];
            discountText.setText(currencySymbol + HelperApp.formatNumber(this.activity, descAcanatado));

            // IVA_2 totals print KEY_ENCANTA_TOTAL_P as the row total, others KEY_TOTAL.
            if (costs.get("KEY_IVA_TYPE").equals("IVA_2")) {
                data = currencySymbol + HelperApp.formatNumber(this.activity, (Double) costs.get("KEY_ENCANTA_TOTAL_P"));
                holder.descriptionText.setText(data);
            } else {
                data = currencySymbol + HelperApp.formatNumber(this.activity, (Double) costs.get("KEY_TOTAL"));
                holder.descriptionText.setText(data);
            }
        }

        //MUESTRA CANTIDAD EN STOCK
        if(listMode != 0 && stockMode == 0){
            // listMode 0 always shows stock; other modes hide it when stockMode is 0.
            holder.stockText.setVisibility(View.GONE);
            holder.stockLabel.setVisibility(View.GONE);
        } else {
            holder.stockText.setVisibility(View.VISIBLE);
            holder.stockLabel.setVisibility(View.VISIBLE);
            try {
                Double stock = Double.parseDouble(products.get(position).getStock());
                String number;
                // stockMode 1 prints the formatted number with its ',0' text removed, e.g. '12,0'
                // becomes '12'; other modes print a label coloured by whether stock is at most 0.
                // An unparsable stock prints '0'.
                if (stockMode == 1) {
                    number = HelperApp.formatNumber(this.activity, stock);
                    if (number.endsWith(",0")) {
                        number = number.replace(",0", "");
                    }
                }
                else {
                    int color = this.activity.getResources().getColor(R.color.stock_verde);
                    if (stock <= 0.0) {
                        number = "[sin stock]";
                        color = this.activity.getResources().getColor(R.color.stock_rojo);
                    } else {
                        number = "[en stock]";
                    }
                    holder.stockText.setTextColor(color);
                }

                holder.stockText.setText(number);
            } catch (Exception e) {
                e.printStackTrace();
                holder.stockText.setText("0");
            }
        }
        //MUESTRA CANTIDAD EN STOCK // colorea si tiene o no stock
        if(listMode == 4 && stockMode != 0) {
            // The compact mode colours the title and both codes by stock instead; parse failures
            // are ignored.
            try {
                Double nstock = Double.parseDouble(products.get(position).getStock());
                int colorv = this.activity.getResources().getColor(R.color.stock_verde);
                if (nstock <= 0.0)
                    colorv = this.activity.getResources().getColor(R.color.stock_rojo);
                holder.titleText.setTextColor(colorv);
                holder.codeText.setTextColor(colorv);
                holder.alphaCodeText.setTextColor(colorv);
            } catch (Exception e) {
            }
        }

        //TEXTO TIPO DE PRODUCTO || ES REGALO
        if(products.get(position).getEnable().equals("N"))
            setCardColor("#CCFF90");
        else
            setCardColor("#FFFFFF");

        boolean isNew = products.get(position).getModifprecio() == 1;
        // isNew here means modifprecio == 1 and drives the price-modified marker; the duplicate
        // text below uses ProductModel.isNew() instead. A row counts as a gift when any of the
        // five discount fields is exactly 100.
        boolean isGift = products.get(position).getDto() == 100 || products.get(position).getDto1() == 100 || products.get(position).getDto2() == 100 || products.get(position).getDto3() == 100 || products.get(position).getDto4() == 100;
        SlantedTextView textIndicateLayout = holder.cornerLabel;
        textIndicateLayout.setVisibility(View.GONE);

        // Corner stamp: a gift or a dtopromo of 100 gets the first style, any other non-zero
        // discount the second, and no discount or showStamp off hides it. With a stamp and no
        // priceMode the title is indented by the stamp width minus 30, otherwise by 12.
        int left;
        if (showStamp && (isGift || products.get(position).getDtopromo() == 100)) {
            textIndicateLayout.setVisibility(View.VISIBLE);
            HelperApp.styleCornerLabel(this.activity, true, textIndicateLayout);
            left = priceModeValue.equals("") ? textIndicateLayout.getLayoutParams().width - 30 : 12;
        }
        else if (!showStamp || (products.get(position).getDto() == 0 && products.get(position).getDto1() == 0 && products.get(position).getDto2() == 0 && products.get(position).getDto3() == 0 && products.get(position).getDto4() == 0 && products.get(position).getDtopromo() == 0)) {
            left = 12;
        }
        else {
            textIndicateLayout.setVisibility(View.VISIBLE);
            HelperApp.styleCornerLabel(this.activity, false, textIndicateLayout);
            left = priceModeValue.equals("") ? textIndicateLayout.getLayoutParams().width - 30 : 12;
        }
        // The indent applies only to list rows outside the compact mode.
        if(viewMode == 0 && listMode != 4) {
            holder.titleText.setPadding(left, 0, 0, 0);
        }

        // Duplicate text, with ' | REGALO' appended for gifts, shown outside modes 5 and 6 only
        // for products whose isNew() is true.
        if(listMode != 5 && listMode != 6 && products.get(position).isNew()){
            holder.typeText.setVisibility(View.VISIBLE);
            String nuevoDuplicado = products.get(position).isNew() ? "Producto Duplicado" : "";
            if(isGift)
                nuevoDuplicado = StringViewUtils.appendBoth(StringViewUtils.newBuilder(nuevoDuplicado), nuevoDuplicado.equals("") ? "" : " | ", "REGALO");
            holder.typeText.setText(nuevoDuplicado);
        }
        else
            holder.typeText.setVisibility(View.GONE);

        if(isNew)
            holder.priceModText.setVisibility(View.VISIBLE);
        else
            holder.priceModText.setVisibility(View.GONE);

        if(products.get(position).isModifdto())
            holder.discountModText.setVisibility(View.VISIBLE);
        else
            holder.discountModText.setVisibility(View.GONE);

        //VALIDACION VALOR INTRODUCIDO EN CAMPO CANTIDAD
        holder.numberEdit.setClickable(true);
        // Limits quantities to two decimals through the shared decimalCount: typing '5.' sets it
        // to 0 and then 1, '5.2' raises it to 2, and at '5.25' a LengthFilter fixes the field at
        // its current 4 characters and the count becomes 3. The last character is read through
        // UiHelpers.charFromEditableEnd.
        final TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String text = holder.numberEdit.getText().toString();
                    char tempChar = UiHelpers.charFromEditableEnd(s, 1, text);

                    //NUMERO SE ANULA SI SE INGRESA EL PUNTO.
                    if (tempChar == '.') {
                        decimalCount = 0;
                    }

                    if (decimalCount >= 0 && text.contains(".")) {
                        if(decimalCount == 2) {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(s.length());
                            holder.numberEdit.setFilters(FilterArray);
                        }
                        decimalCount++;
                    }
                }
            }
        };

        UiHelpers.replaceTextWatcher(holder.numberEdit, mTextWatcher);
        // The delete key lowers decimalCount and widens the length filter back to getMaxEms(); if
        // the text then ends in '.', the count is set to 1.
        final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event){
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(holder.numberEdit)) {
                        decimalCount--;

                        InputFilter[] constFilterArray = new InputFilter[1];
                        constFilterArray[0] = new InputFilter.LengthFilter(holder.numberEdit.getMaxEms());
                        holder.numberEdit.setFilters(constFilterArray);

                        String numberText = holder.numberEdit.getText().toString();
                        char lastChar = UiHelpers.charFromStringEnd(numberText, 1);

                        if (lastChar == '.') {
                            decimalCount = 1;
                        }
                    }
                }
                // Returning false lets the field handle the key itself.
                return false;
            }
        };
        holder.numberEdit.setOnKeyListener(mOnKeyListener);

        // Wires the quantity dialog, keyboard-done, plus and minus listeners for this row.
        setupRowListeners(holder, position);

        // One listener shared by the two discount buttons below.
        final View.OnClickListener onClickListener = new DispatchClickListener(1, ProductAdapter.this, holder);
        // Mode 1 discount button: only when the product has no client discount or price
        // (getDtocli() 0 and empty getPrecli()) and getDiscounts finds a non-zero value among its
        // first five entries.
        if(listMode == 1) {
            if (isDeleted) {
                holder.discountLayout2.setVisibility(View.GONE);
            } else {
                if (products.get(position).getDtocli() == 0 && products.get(position).getPrecli().equals("")) {
                    double[] discounts = dbHelper.getDiscounts(client, products.get(position).grupo_dto, companyCode, discountCompanyFilter, products.get(position).getDtocli(), products.get(position).getPrecli(), products.get(position).getIncremento(), products.get(position).getBulto());
                    if (discounts[0] == 0 && discounts[1] == 0 && discounts[2] == 0 && discounts[3] == 0 && discounts[4] == 0) {
                        holder.discountLayout2.setVisibility(View.GONE);
                    } else {
                        holder.discountLayout2.setVisibility(View.VISIBLE);
                        holder.discountLayout2.setOnClickListener(onClickListener);
                    }
                }else{
                    holder.discountLayout2.setVisibility(View.GONE);
                }
                // Pre-authorized price button: findDpaPrice's '0' hides it; the icon is fully
                // opaque only when desprea already holds something other than '' or '0'; a click
                // passes the code to sendProductToActivity.
                if(showConditionCosts){
                    final String autoDiscountCode = this.dbHelper.findDpaPrice(products.get(position), preAuthCompanyFilter, client);
                    holder.autoDiscountImage.setAlpha(0.5f);
                    if (autoDiscountCode.equals("0"))
                        holder.autoDiscountLayout.setVisibility(View.GONE);
                    else{
                        holder.autoDiscountLayout.setVisibility(View.VISIBLE);
                        if(!products.get(position).getDesprea().equals("") && !products.get(position).getDesprea().equals("0"))
                            holder.autoDiscountImage.setAlpha(1.0f);

                        final View.OnClickListener e1 = v -> sendProductToActivity(ProductAdapter.this, products.get(position), autoDiscountCode);
                        holder.autoDiscountLayout.setOnClickListener(e1);
                    }
                }
                else
                    holder.autoDiscountLayout.setVisibility(View.GONE);
            }
            //HOLDER PARA MARCAR COMO CONTADO
            if(products.get(position).getEnable().equals("N")){
                // Rows with enable 'N' are tinted; if their code is in markedIds, selectionState 1
                // shows the check and 2 the count, other states change neither. Rows not 'N' are
                // white with both hidden.
                setCardColor("#CCFF90");
                if(markedIds.contains(products.get(position).getCode())){
                    if (selectionState == 1) {
                        holder.markedCheck.setVisibility(View.VISIBLE);
                        holder.markedCount.setVisibility(View.GONE);
                    } else if (selectionState == 2) {
                        holder.markedCheck.setVisibility(View.GONE);
                        holder.markedCount.setVisibility(View.VISIBLE);
                    }
                }
            }
            else{
                setCardColor("#FFFFFF");
                holder.markedCheck.setVisibility(View.GONE);
                holder.markedCount.setVisibility(View.GONE);
            }
        }

        //MENU PRODUCTOS
        holder.menuButton.setVisibility(View.GONE);
        // Menu for modes -1, 1 and 4, hidden for cmp '0' rows. The click finds the product by the
        // row's code; the loop keeps the last match and gives null when none matches. The host's
        // menu method is chosen by concrete class; CargaRapidaRemisionActivity has no branch here.
        if(listMode == -1 || listMode == 1 || listMode == 4){
            if(isDeleted){
                holder.menuButton.setVisibility(View.GONE);
            }
            else {
                if(listMode == -1)
                    holder.buttonsLayout.setVisibility(View.VISIBLE);
                holder.menuButton.setVisibility(View.VISIBLE);
                final View.OnClickListener onClickListener2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View menuView = holder.itemView;
                        String code = ((TextView) menuView.findViewById(R.id.identificador)).getText().toString();
                        String quantity = ((EditText) menuView.findViewById(R.id.card_number)).getText().toString();

                        ProductModel pmodel = null;
                        for (ProductModel currentProduct : products) {
                            if (currentProduct.getName() != null && currentProduct.getCode() != null && currentProduct.getCode().equals(code)) {
                                pmodel = currentProduct;
                            }
                        }

                        try {
                            if(activity instanceof Wizard_order_2_pro)
                                ((Wizard_order_2_pro)activity).showProductOptions(menuView, pmodel, quantity);
                            else if(activity instanceof Wizard_presupuesto_2_pro)
                                ((Wizard_presupuesto_2_pro)activity).showProductOptions(menuView, pmodel, quantity);
                            else if(activity instanceof Wizard_order_2_pro_p1)
                                ((Wizard_order_2_pro_p1)activity).mostrarOpcionesProducto(menuView, pmodel, quantity);
                            else if(activity instanceof Wizard_presupuesto_2_pro_p1)
                                ((Wizard_presupuesto_2_pro_p1)activity).showProductOptions(menuView, pmodel, quantity);
                            else if(activity instanceof Productos)
                                ((Productos)activity).showAddMenu(pmodel);
                            else if(activity instanceof Wizard_order_2_pro_remision)
                                ((Wizard_order_2_pro_remision)activity).showProductOptionsDialog(pmodel);
                            else if(activity instanceof CargaRapidaActivity)
                                ((CargaRapidaActivity)activity).showItemOptions(menuView, pmodel, quantity);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };

                holder.menuButton.setOnClickListener(onClickListener2);
            }
            // Detail button for mode -1 products with hasDetail(): code and label travel in the
            // tag to actions.updateProductDetail.
            if(listMode == -1 && products.get(position).hasDetail()){
                String[] value = new String[]{products.get(position).getCode(), products.get(position).getDetailLabel()};
                holder.buttonTagView.setTag(value);
                holder.buttonTagView.setVisibility(View.VISIBLE);
                final View.OnClickListener e = v -> {
                    String[] tags = (String[]) v.getTag();
                    actions.updateProductDetail(tags[0], tags[1], false);
                };
                holder.buttonTagView.setOnClickListener(e);
            }
            else
                holder.buttonTagView.setVisibility(View.GONE);
        }

        // Discount button for modes -1, 4 and 5, hidden for cmp '0' rows and, when orderActions is
        // set, for order types other than '1'.
        if(listMode == -1 || listMode == 4 || listMode == 5){
            if(isDeleted){
                holder.buttonsLayout.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
            }
            else {
                OrderActions currentOrderActions = orderActions;
                if(currentOrderActions != null && !currentOrderActions.getOrderType().equals("1")) {
                    discountLayout.setVisibility(View.GONE);
                }
                else {
                    if (products.get(position).getDtocli() == 0 && products.get(position).getPrecli().equals("")) {
                        double[] discounts = dbHelper.getDiscounts(client, products.get(position).grupo_dto, companyCode, discountCompanyFilter, products.get(position).getDtocli(), products.get(position).getPrecli(), products.get(position).getIncremento(), products.get(position).getBulto());
                        if (discounts[0] == 0 && discounts[1] == 0 && discounts[2] == 0 && discounts[3] == 0 && discounts[4] == 0) {
                            discountLayout.setVisibility(View.GONE);
                        }
                        else {
                            discountLayout.setVisibility(View.VISIBLE);
                            holder.discountIcon.setAlpha(0.5f);

                            try {
                                // The icon turns fully opaque once the quantity reaches
                                // discounts[5]: with 12 there, quantity 12 lights it and 11 keeps
                                // 0.5; an unparsable quantity keeps 0.5.
                                double q1 = Double.parseDouble(products.get(position).getNumber());
                                if (q1 >= discounts[5])
                                    holder.discountIcon.setAlpha(1.0f);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            discountLayout.setOnClickListener(onClickListener);
                        }
                    }
                    else{
                        discountLayout.setVisibility(View.GONE);
                    }

                    // Same pre-authorized price button as in mode 1, on the second set of views.
                    if(showConditionCosts){
                        final String autoDiscountCode = this.dbHelper.findDpaPrice(products.get(position), preAuthCompanyFilter, client);
                        holder.autoDiscountImage2.setAlpha(0.5f);
                        if (autoDiscountCode.equals("0"))
                            holder.autoDiscountLayout2.setVisibility(View.GONE);
                        else{
                            holder.autoDiscountLayout2.setVisibility(View.VISIBLE);
                            if(!products.get(position).getDesprea().equals("") && !products.get(position).getDesprea().equals("0"))
                                holder.autoDiscountImage2.setAlpha(1.0f);
                            final View.OnClickListener e1 = v -> sendProductToActivity(ProductAdapter.this, products.get(position), autoDiscountCode);
                            holder.autoDiscountLayout2.setOnClickListener(e1);
                        }
                    }
                    else
                        holder.autoDiscountLayout2.setVisibility(View.GONE);
                }
            }
        }

        // Both info areas carry [position, holder] as their tag; the click reads them back and
        // opens showProductInfoDialog. The list is rebuilt on every bind, so a recycled holder
        // gets its new position.
        ArrayList<Object> tags = new ArrayList<>();
        tags.add(Integer.valueOf(position));
        tags.add(currentHolder);
        infoLayout.setTag(tags);
        infoLayout.setOnClickListener(v -> {
            ArrayList tagsList = (ArrayList) v.getTag();
            ProductDetailHolder holder1 = (ProductDetailHolder) tagsList.get(1);
            int position2 = (Integer) tagsList.get(0);
            showProductInfoDialog(holder1, position2);
        });

        holder.infoLayout2.setTag(tags);
        final View.OnClickListener onClickInfoListener = v -> {
            ArrayList tagsList = (ArrayList) v.getTag();
            ProductDetailHolder holder12 = (ProductDetailHolder) tagsList.get(1);
            int position1 = (Integer) tagsList.get(0);
            showProductInfoDialog(holder12, position1);
        };
        holder.infoLayout2.setOnClickListener(onClickInfoListener);

        if(listMode == 4 || listMode == 1){
            // Modes 4 and 1: a click selects the product on the quick-load screens or toggles it
            // in Productos; the long click opens Productos' add menu and returns false, leaving
            // the event unconsumed.
            holder.itemView.setOnClickListener(view -> {
                String code = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                ProductModel product1 = null;
                for (ProductModel currentProduct : products) {
                    if (currentProduct.getName() != null && currentProduct.getCode() != null && currentProduct.getCode().equals(code)) {
                        product1 = currentProduct;
                    }
                }
                // CargaRapidaRemisionActivity gets its search focus cleared, the product stored in
                // selectedProduct and code-entry mode turned off.
                if (activity instanceof CargaRapidaActivity) {
                    ((CargaRapidaActivity) activity).selectProduct(product1);
                }else if(activity instanceof CargaRapidaRemisionActivity) {
                    CargaRapidaRemisionActivity activity1 = ((CargaRapidaRemisionActivity) activity);
                    activity1.clearSearchFocus();
                    activity1.selectedProduct = product1;
                    activity1.setCodeEntryMode(false);
                }
                else if (activity instanceof Productos) {
                    ((Productos) activity).toggleSelection(product1);
                }
            });
            holder.itemView.setOnLongClickListener(view -> {
                String code = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                ProductModel product = null;
                for (ProductModel currentProduct : products) {
                    if (currentProduct.getName() != null && currentProduct.getCode() != null && currentProduct.getCode().equals(code)) {
                        product = currentProduct;
                    }
                }
                if(activity instanceof Productos)
                    ((Productos)activity).showAddMenu(product);
                return false;
            });
        }
        // Position 0 in mode 1 stores its card and, on Productos, posts TourRunner(8, ...) to the
        // toolbar's message queue.
        if (listMode == 1 && position == 0) {
            selectedCard = holder.itemView.findViewById(R.id.cvProducto);
            if(activity instanceof Productos) {
                Productos checkActivity = (Productos) activity;
                checkActivity.toolbar.post(new TourRunner(8, checkActivity));
            }
        }
        // Ventas y devoluciones
        if((listMode == 5 || listMode == 6) && (orderActions.getOrderType().equals("3") || orderActions.getOrderType().equals("4") || orderActions.getOrderType().equals("7") || listMode == 6)){
            // Sale and return rows: plus and minus buttons for order type '4' and for type '7' in
            // mode 6; otherwise a read-only quantity text.
            if(!orderActions.getOrderType().equals("4") && (!orderActions.getOrderType().equals("7") || listMode != 6)){
                holder.buttonsLayout.setVisibility(View.GONE);
                holder.quantityText.setVisibility(View.VISIBLE);
            }
            else{
                holder.buttonsLayout.setVisibility(View.VISIBLE);
                holder.quantityText.setVisibility(View.GONE);
            }
            // The quantity text reads 'X n', or 'X 0' when the quantity is empty or '0'.
            if(!products.get(position).getNumber().equals("") && !products.get(position).getNumber().equals("0")){
                data = "X "+HelperApp.formatQuantity(this.activity, products.get(position).getNumber());
                holder.quantityText.setText(data);
            }
            else{
                holder.quantityText.setText("X 0");
            }
            // Mode 6: gifts (a discount field or dtopromo at 100) are tinted and lose their click,
            // except in order types '7', '4' and '8'.
            if(listMode == 6) {
                if(!orderActions.getOrderType().equals("7") && !orderActions.getOrderType().equals("4") && !orderActions.getOrderType().equals("8") && (isGift || products.get(position).getDtopromo() == 100)){
                    ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                    holder.itemView.setOnClickListener(null);
                }
            }
            else if(orderActions.getOrderType().equals("3") || orderActions.getOrderType().equals("7")){
                // Mode 5 with order type '3' or '7': the head field shows the quantity in units of
                // getUCantidad() truncated to int, e.g. 25 / 6 shows 4; at quantity 0 it falls
                // back to quantityValues for this position and otherwise keeps its text.
                double quantityAux = Double.parseDouble(products.get(position).getNumber());
                final EditText targetEditText = holder.headNumberEdit;
                if(quantityAux != 0){
                    targetEditText.setText(String.valueOf((int)(quantityAux / products.get(position).getUCantidad())));
                }
                else if(quantityValues.get(position) != null){
                    targetEditText.setText(HelperApp.formatQuantity(this.activity, String.valueOf(quantityValues.get(position))));
                }
                // Rewritten on every bind, so the map holds the last field bound at each position.
                quantityEditTexts.put(position, targetEditText); // Almacenar el target en el mapa

                // The tag carries position, group key and the head text as it was at bind time;
                // the buttons later send that text, not the field's current one.
                String header = products.get(position).getAsociadoA();
                Object[] tags2 = {position, header, targetEditText.getText().toString()};
                holder.headPlusButton.setTag(tags2);
                holder.headMinusButton.setTag(tags2);
                targetEditText.setTag(tags2);

                // The head layout marks the first row of each getAsociadoA() group, which relies
                // on rows of one group being adjacent: keys A, A, B show it on rows 0 and 2.
                if (position == 0) {
                    holder.headLayout.setVisibility(View.VISIBLE);
                } else if (!header.equals(products.get(position - 1).getAsociadoA())) {
                    holder.headLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.headLayout.setVisibility(View.GONE);
                }
                // The head field is not focusable, so a tap opens the quantity dialog instead of
                // the keyboard.
                if(holder.headLayout.getVisibility() == View.VISIBLE) {
                    // Deshabilitar el EditText
                    targetEditText.setFocusable(false);
                    targetEditText.setFocusableInTouchMode(false);
                    targetEditText.setClickable(true);
                    targetEditText.setOnClickListener(view -> {
                        Object[] tags1 = (Object[]) holder.headNumberEdit.getTag();
                        int position2 = (Integer) tags1[0];
                        ProductModel pmodel = products.get(position2);
                        String codigo12 = pmodel.getCode();
                        // The dialog shows the code before the first '_'.
                        if(codigo12.contains("_"))
                            codigo12 = codigo12.substring(0, codigo12.indexOf("_"));
                        String cProd = pmodel.getName();
                        //cantidad dialog
                        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_set_cantidad_sin_descuento, null);
                        ImageView img_prod = dialogView.findViewById(R.id.img_imagen_producto_cant_sin_desc);
                        // Image URL saved in urlText during bind.
                        final String imgUrl = holder.urlText.getText().toString();
                        HelperApp.loadImage(activity, imgUrl, img_prod);
                        ((TextView) dialogView.findViewById(R.id.txt_nombre_producto_set_cant_sin_desc)).setText(cProd);
                        ((TextView) dialogView.findViewById(R.id.txt_codigo_produto_cant_sin_desc)).setText("C\u00f3digo: " + codigo12);
                        // The dialog input is filtered by IdentifierInputFilter, prefilled with
                        // the head text or '0' and fully selected so typing replaces it.
                        IdentifierInputFilter inputValidator = new IdentifierInputFilter();
                        final EditText et_cantidad = dialogView.findViewById(R.id.et_cantidad_set_cant_sin_desc);
                        et_cantidad.setGravity(Gravity.END);
                        String qStr = holder.headNumberEdit.getText().toString();
                        et_cantidad.setText(qStr.equals("") ? "0" : qStr);
                        et_cantidad.setFilters(new InputFilter[]{inputValidator});
                        et_cantidad.requestFocus();
                        et_cantidad.selectAll();

                        AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                        adb.setView(dialogView);
                        adb.setPositiveButton("OK", new DialogActionListener(0));
                        adb.setNegativeButton("CANCELAR", new DialogActionListener2(0));
                        AlertDialog alertDialog = adb.create();
                        alertDialog.show();
                        // OK's listener is replaced after show(), so pressing it no longer closes
                        // the dialog by itself; AmountConfirmListener receives the dialog to close
                        // it.
                        View okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        okButton.setOnClickListener(new AmountConfirmListener(this, et_cantidad, holder, tags1, position2, alertDialog));
                    });

                    // Head plus: records the field as focusedEditText, reloads the host's items,
                    // then asks the host to add one using the bind-time head value.
                    final View.OnClickListener onClickListener2 = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LinearLayout parent = (LinearLayout) view.getParent();
                            EditText targetEditText = parent.findViewById(R.id.card_number_head);
                            focusedEditText = targetEditText;
                            orderActions.reloadItems();

                            Object[] tags = (Object[]) view.getTag();
                            int position = (Integer) tags[0];
                            String actErp = (String) tags[2];
                            // Null or empty text counts as 0; Integer.parseInt needs a whole
                            // number.
                            int actErp1 = actErp != null && !actErp.equals("") ? Integer.parseInt(actErp) : 0;
                            orderActions.changeQuantity(1, actErp1, products.get(position), false, position);
                        }
                    };

                    holder.headPlusButton.setOnClickListener(onClickListener2);

                    // Head minus: does nothing while the field stored for this position reads 0 or
                    // is empty, so this button never takes the quantity below zero.
                    final View.OnClickListener onClickListener3 = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LinearLayout parent = (LinearLayout) view.getParent();
                            EditText targetEditText = parent.findViewById(R.id.card_number_head);
                            focusedEditText = targetEditText;

                            Object[] tags = (Object[]) view.getTag();
                            int position = (Integer) tags[0];
                            String s = quantityEditTexts.get(position).getText().toString();
                            if ((s.equals("") ? 0 : Integer.parseInt(s)) != 0) {
                                orderActions.reloadItems();
                                String actErp = (String) tags[2];
                                int actErp1 = actErp != null && !actErp.equals("") ? Integer.parseInt(actErp) : 0;
                                orderActions.changeQuantity(-1, actErp1, products.get(position), false, position);
                            }
                        }
                    };
                    holder.headMinusButton.setOnClickListener(onClickListener3);
                }
            }
        }
    }

    /**
     * Removes only the first entry with the same code.
     */
    public void removeProduct(List<ProductModel> productModels, ProductModel pmodel) {
        for(int i = 0; i< productModels.size(); i++){
            if(productModels.get(i).getCode().equals(pmodel.getCode())){
                productModels.remove(i);
                break;
            }
        }
    }

    /**
     * Wires one row's quantity controls. The field is not focusable, so a tap opens the host's
     * quantity dialog with the current text; the done-action, plus and minus listeners reprice the
     * product and keep the host's selection list, count, code list, badge and, on quick-load
     * screens, the running total in step.
     */
    public void setupRowListeners(ProductDetailHolder holder, int position) {
        holder.numberEdit.setFocusable(false);
        holder.numberEdit.setFocusableInTouchMode(false);

        final View.OnClickListener onClickListener = v -> {
            if(activity instanceof Wizard_order_2_pro)
                ((Wizard_order_2_pro)activity).showQuantityDialog(((EditText) holder.itemView.findViewById(R.id.card_number)).getText().toString(), products.get(position), -1, holder.itemView, (Wizard_order_2_pro) activity);
            else if(activity instanceof Wizard_order_2_pro_p1)
                ((Wizard_order_2_pro_p1)activity).showProductQuantityDialog(((EditText) holder.itemView.findViewById(R.id.card_number)).getText().toString(), products.get(position), -1, holder.itemView, (Wizard_order_2_pro_p1) activity);
            else if(activity instanceof Wizard_presupuesto_2_pro)
                ((Wizard_presupuesto_2_pro)activity).showProductQuantityDialog(((EditText) holder.itemView.findViewById(R.id.card_number)).getText().toString(), products.get(position), -1, holder.itemView, (Wizard_presupuesto_2_pro) activity);
            else if(activity instanceof Wizard_presupuesto_2_pro_p1)
                ((Wizard_presupuesto_2_pro_p1)activity).showQuantityDialog(((EditText) holder.itemView.findViewById(R.id.card_number)).getText().toString(), products.get(position), -1, holder.itemView, (Wizard_presupuesto_2_pro_p1) activity);
            else if(activity instanceof CargaRapidaActivity)
                ((CargaRapidaActivity)activity).selectProduct(products.get(position));
        };

        holder.numberEdit.setOnClickListener(onClickListener);
        // Keyboard done: the text is parsed, a failure meaning 0, and the product is found by the
        // row's code; index counts its place in products for the write-back.
        final TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                double quantityDouble = 0.0;
                String quantityString;
                try {
                    quantityString = holder.numberEdit.getText().toString();
                    quantityDouble = Double.parseDouble(quantityString);
                }catch (Exception e){
                    quantityString = "0";
                }

                String ocIt = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                int index = 0;
                for (ProductModel pmodel : products) {
                    if (pmodel.getName() != null && pmodel.getCode() != null && pmodel.getCode().equals(ocIt)) {
                        boolean validQuantity = true;
                        // Step check when priceListMode is '1'. Mode '1' takes the BigDecimal
                        // remainder by incremento: 7 with step 3 leaves 1 and is rejected. Mode
                        // '2' uses % by the package size: 10 with 6 leaves 4 and is rejected, 12
                        // passes. A rejected value becomes 0 and later shows an error toast; a
                        // step that cannot be parsed only logs.
                        if(priceListMode.equals("1")) {
                            switch (incrementMode){
                                case "1":
                                    try {
                                        if (Double.parseDouble(new BigDecimal(String.valueOf(quantityDouble)).remainder(new BigDecimal(pmodel.incremento)).toString()) != 0.0)
                                            validQuantity = false;
                                    }catch (Exception e){
                                        Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                                    }
                                    break;
                                case "2":
                                    try {
                                        if (quantityDouble % Double.parseDouble(pmodel.getBulto()) != 0.0)
                                            validQuantity = false;
                                    }catch (Exception e){
                                        Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                                    }
                                    break;
                            }
                            if(!validQuantity)
                                quantityDouble = 0.0;
                        }

                        // The model first keeps the typed text even if the check turned
                        // quantityDouble into 0; the zero branch then overwrites it with '0'.
                        pmodel.setNumber(HelperApp.formatQuantity(activity, quantityString));
                        holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                        pmodel.modifdto = false;
                        // sign is 0 only for zero; positive and negative values both take the
                        // repricing branch.
                        int sign = quantityDouble > 0.0 ? 1 : quantityDouble == 0.0 ? 0 : -1;
                        boolean changed;
                        // Zero: the product is reloaded for this client from the database, falling
                        // back to the current model; the cursor is closed after parsing. The
                        // product leaves the host's selection list and, if counted, its count,
                        // code entry and badge are undone.
                        if (sign == 0) {
                            AppDatabase appDatabase = AppDatabase.getInstance(activity);
                            Cursor prod = appDatabase.getProductForClient(client, ocIt, false, companyCode);
                            ProductModel pmodel2;
                            if(prod != null && prod.getCount() > 0)
                                pmodel2 = (ProductModel) ((List) ProductModel.parseCursor(prod, activity, client.getListapre(), discount1, discount2, discount3, client, companyCode).get(0)).get(0);
                            else
                                pmodel2 = pmodel;
                            if (prod != null)
                                prod.close();

                            if(activity instanceof Wizard_order_2_pro) {
                                removeProduct(((Wizard_order_2_pro) activity).selectedProducts, pmodel);
                                Wizard_order_2_pro orderActivity = (Wizard_order_2_pro) activity;
                                if(orderActivity.selectedCount != 0 && orderActivity.selectedCodes.contains(pmodel.getCode())) {
                                    orderActivity.selectedCount--;
                                    orderActivity.selectedCodes.remove(pmodel.getCode());
                                    orderActivity.updateBadge();
                                }
                            }
                            else if(activity instanceof Wizard_order_2_pro_p1) {
                                removeProduct(((Wizard_order_2_pro_p1) activity).products2, pmodel);
                                Wizard_order_2_pro_p1 orderActivity = (Wizard_order_2_pro_p1) activity;
                                if(orderActivity.addedCount != 0 && orderActivity.addedCodes.contains(pmodel.getCode())) {
                                    orderActivity.addedCount--;
                                    orderActivity.addedCodes.remove(pmodel.getCode());
                                    orderActivity.updateBadge();
                                }
                            }
                            else if(activity instanceof Wizard_presupuesto_2_pro) {
                                removeProduct(((Wizard_presupuesto_2_pro) activity).products, pmodel);
                                Wizard_presupuesto_2_pro budgetActivity = (Wizard_presupuesto_2_pro) activity;
                                if(budgetActivity.productCount != 0 && budgetActivity.confirmedNames.contains(pmodel.getCode())) {
                                    budgetActivity.productCount--;
                                    budgetActivity.confirmedNames.remove(pmodel.getCode());
                                    budgetActivity.updateBadgeCount();
                                }
                            }
                            else if(activity instanceof Wizard_presupuesto_2_pro_p1) {
                                removeProduct(((Wizard_presupuesto_2_pro_p1) activity).products, pmodel);
                                Wizard_presupuesto_2_pro_p1 budgetActivity = (Wizard_presupuesto_2_pro_p1) activity;
                                if(budgetActivity.addedCount != 0 && budgetActivity.addedCodes.contains(pmodel.getCode())) {
                                    budgetActivity.addedCount--;
                                    budgetActivity.addedCodes.remove(pmodel.getCode());
                                    budgetActivity.updateBadge();
                                }
                            }
                            else if(activity instanceof CargaRapidaActivity) {
                                removeProduct(((CargaRapidaActivity) activity).listaproductoscurso, pmodel);
                                CargaRapidaActivity rapidaActivity = (CargaRapidaActivity) activity;
                                if(rapidaActivity.itemCount != 0 && rapidaActivity.array_count.contains(pmodel.getCode())) {
                                    rapidaActivity.itemCount--;
                                    // The quick-load screens also subtract the product's
                                    // priceoriginal from their running total.
                                    rapidaActivity.array_count.remove(pmodel.getCode());
                                    ((CargaRapidaActivity) activity).total -= Double.parseDouble(pmodel.priceoriginal);
                                    ((CargaRapidaActivity) activity).refreshBadgeAndTotals();
                                }
                            }
                            else if(activity instanceof CargaRapidaRemisionActivity) {
                                removeProduct(((CargaRapidaRemisionActivity) activity).productos, pmodel);
                                CargaRapidaRemisionActivity rapidaRemisionActivity = (CargaRapidaRemisionActivity) activity;
                                if(rapidaRemisionActivity.itemCount != 0 && rapidaRemisionActivity.countedCodes.contains(pmodel.getCode())) {
                                    rapidaRemisionActivity.itemCount--;
                                    rapidaRemisionActivity.countedCodes.remove(pmodel.getCode());
                                    ((CargaRapidaRemisionActivity) activity).total -= Double.parseDouble(pmodel.priceoriginal);
                                    ((CargaRapidaRemisionActivity) activity).updateTotals();
                                }
                            }
                            else if(activity instanceof Wizard_order_2_pro_remision){
                                removeProduct(((Wizard_order_2_pro_remision) activity).products, pmodel);
                                Wizard_order_2_pro_remision remisionActivity = (Wizard_order_2_pro_remision) activity;
                                if(remisionActivity.selectedCount != 0 && remisionActivity.selectedCodes.contains(pmodel.getCode())) {
                                    remisionActivity.selectedCount--;
                                    remisionActivity.selectedCodes.remove(pmodel.getCode());
                                    remisionActivity.updateBadge();
                                }
                            }

                            // Reset: quantity '0', enable 'S' and desprea '0'. Prices, taxes and
                            // total come back from the reloaded model unless the current one has a
                            // discount field at 100, in which case the discount text becomes the
                            // symbol, the price and ' | 100%'.
                            pmodel.setNumber("0");
                            pmodel.setEnable("S");
                            pmodel.setDesprea("0");
                            holder.numberEdit.setText("0");

                            double price = Double.parseDouble(pmodel2.price);
                            String discountTotalLabel;
                            if(pmodel.dto != 100.0 && pmodel.dto1 != 100.0 && pmodel.dto2 != 100.0 && pmodel.dto3 != 100.0 && pmodel.dto4 != 100.0) {
                                discountTotalLabel = pmodel2.descuentos;
                                ((TextView) holder.itemView.findViewById(R.id.iva)).setText(currencySymbol + HelperApp.formatNumber(this.activity, Double.parseDouble(pmodel2.iva_importe)));
                                String internalTaxValue = currencySymbol + HelperApp.formatNumber(this.activity, pmodel2.impinternos);
                                holder.internalTaxText.setText(internalTaxValue);
                                ((TextView) holder.itemView.findViewById(R.id.card_description)).setText(currencySymbol + HelperApp.formatNumber(this.activity, Double.parseDouble(pmodel2.getDescription())));
                                pmodel.iva_importe = pmodel2.iva_importe;
                                pmodel.impinternos = pmodel2.impinternos;
                                pmodel.setDescription(pmodel2.getDescription());
                                pmodel.priceoriginal = pmodel2.getDescription();
                            } else {
                                discountTotalLabel = currencySymbol + price + " | 100%";
                            }
                            String priceLabel = UiHelpers.setTextReturnBuilder((TextView) holder.itemView.findViewById(R.id.descuentos), discountTotalLabel).append(currencySymbol).append(HelperApp.formatNumber(this.activity, price)).toString();
                            holder.priceText.setText(priceLabel);
                            holder.priceModText.setVisibility(View.GONE);
                            pmodel.descuentos = discountTotalLabel;
                            pmodel.price = pmodel2.price;
                            pmodel.modifprecio = 0;
                            pmodel.dto = pmodel2.dto;
                            pmodel.dto1 = pmodel2.dto1;
                            pmodel.dto2 = pmodel2.dto2;
                            pmodel.dto3 = pmodel2.dto3;
                            pmodel.dto4 = pmodel2.dto4;
                            ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                            // The toast is shown only when the zero came from a rejected step.
                            if(!validQuantity) {
                                Context context = activity;
                                HelperApp.showToast(R.color.toast_error, context, context.getString(R.string.txt_error_value_cant));
                            }
                            changed = true;
                        } else {
                            // Non-zero: discount steps for the new quantity come from findDtoAuto,
                            // the discount text from buildDiscountText, and the bonus remainders
                            // from UiHelpers.computeRemainder without the per-step rounding the
                            // plus and minus buttons apply. VAT is iva% of the taxable remainder,
                            // and the final price adds VAT and internal taxes unless a discount
                            // step is 100.
                            double price = Double.parseDouble(pmodel.price);
                            try {
                                // RETORNA LOS DESCUENTOS SEGUN LA CANTIDAD
                                double[] precios = AppDatabase.getInstance(activity).findDtoAuto(client, pmodel.grupo_dto, Double.parseDouble(pmodel.getNumber()), companyCode, pmodel.getDtocli(), pmodel.getPrecli(), pmodel.incremento, pmodel.getBulto());
                                double dto = precios[0];
                                double dto1 = precios[1];
                                double dto2 = precios[2];
                                double dto3 = precios[3];
                                double dto4 = precios[4];
                                double[] returnedPreList = HelperApp.applyDiscounts(activity, price, dto, dto1, dto2, dto3, dto4, pmodel.getDesprea(), pmodel.getDtopromo());
                                double preciofinal = returnedPreList[0];
                                double discountAmount = price - returnedPreList[1];
                                // The five discount steps and desprea, formatted for
                                // buildDiscountText.
                                String[] Gswitch = {HelperApp.formatQuantity(activity, String.valueOf(dto)), HelperApp.formatQuantity(activity, String.valueOf(dto1)), HelperApp.formatQuantity(activity, String.valueOf(dto2)), HelperApp.formatQuantity(activity, String.valueOf(dto3)), HelperApp.formatQuantity(activity, String.valueOf(dto4)), HelperApp.formatQuantity(activity, pmodel.getDesprea())};
                                String descuartoseteo = HelperApp.buildDiscountText(activity, currencySymbol, HelperApp.formatNumber(activity, discountAmount), Gswitch);
                                double net = price - discountAmount;
                                double afterFirst = UiHelpers.computeRemainder(discount1, 100.0, net, net);
                                double afterSecond = UiHelpers.computeRemainder(discount2, 100.0, afterFirst, afterFirst);
                                double thirdAmount = discount3 / 100.0 * afterSecond;
                                double vatAmount;
                                if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                                    double taxable = afterSecond - thirdAmount;
                                    vatAmount = pmodel.iva * taxable / 100.0;
                                    double withVat = taxable + vatAmount;
                                    ((TextView) holder.itemView.findViewById(R.id.iva)).setText(currencySymbol + HelperApp.formatNumber(activity, vatAmount));
                                    preciofinal = withVat + pmodel.impinternos;
                                } else {
                                    vatAmount = 0.0;
                                }
                                String vPrecioNeto = String.valueOf(preciofinal);
                                // Every computed value is stored on the model so the host list,
                                // updated next, sees it.
                                pmodel.descuentos = descuartoseteo;
                                pmodel.setDescription(vPrecioNeto);
                                pmodel.priceoriginal = vPrecioNeto;
                                pmodel.dto = dto;
                                pmodel.dto1 = dto1;
                                pmodel.dto2 = dto2;
                                pmodel.dto3 = dto3;
                                pmodel.dto4 = dto4;
                                pmodel.iva_importe = String.valueOf(vatAmount);
                                ((TextView) holder.itemView.findViewById(R.id.card_description)).setText(currencySymbol + HelperApp.formatNumber(activity, preciofinal));
                                ((TextView) holder.itemView.findViewById(R.id.descuentos)).setText(descuartoseteo);
                            } catch (Exception e) {
                                StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                            }
                            // addToActivity runs while enable is not yet 'N', so the first add is
                            // counted once; enable becomes 'N' right after, and later changes only
                            // update the host's list.
                            addToActivity(pmodel);
                            changed = true;
                            pmodel.setEnable("N");
                            ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                        }
                        // Writes the same object back at the index found by the loop.
                        if (products.size() > 0) {
                            products.set(index, pmodel);
                        }

                        // update is true for any non-zero quantity and false after a reset; the
                        // host list update is chosen by concrete class and the first match
                        // returns.
                        boolean update = sign == 0 ? false : changed;
                        if(activity instanceof Wizard_order_2_pro) {
                            Wizard_order_2_pro orderActivity = (Wizard_order_2_pro) activity;
                            orderActivity.updateSelectedProducts(orderActivity.selectedProducts, pmodel, update);
                            return false;
                        }
                        if(activity instanceof Wizard_order_2_pro_p1) {
                            Wizard_order_2_pro_p1 orderActivity = (Wizard_order_2_pro_p1) activity;
                            orderActivity.updateItems(orderActivity.products2, pmodel, update);
                            return false;
                        }
                        if(activity instanceof Wizard_presupuesto_2_pro) {
                            Wizard_presupuesto_2_pro budgetActivity = (Wizard_presupuesto_2_pro) activity;
                            budgetActivity.updateItems(budgetActivity.products, pmodel, update);
                            return false;
                        }
                        if(activity instanceof Wizard_presupuesto_2_pro_p1) {
                            Wizard_presupuesto_2_pro_p1 budgetActivity = (Wizard_presupuesto_2_pro_p1) activity;
                            budgetActivity.actualizarProductos(budgetActivity.products, pmodel, update);
                            return false;
                        }
                        if(activity instanceof CargaRapidaActivity) {
                            CargaRapidaActivity rapidaActivity = (CargaRapidaActivity) activity;
                            rapidaActivity.updateCartItems(rapidaActivity.listaproductoscurso, pmodel, update);
                        }
                        return false;
                    }
                    index++;
                }
                return false;
            }
            return false;
        };

        holder.numberEdit.setOnEditorActionListener(onEditorActionListener);

        // Plus: the step from incrementFor is added with BigDecimal on the decimal text, so 2 +
        // 0.1 gives exactly 2.1; an empty field becomes 1 rather than the step. The new quantity
        // is rounded, stored, shown and then repriced.
        final View.OnClickListener onClickPlusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //HOLDER SUMA QUANTITY
                TextView numberText = holder.itemView.findViewById(R.id.card_number);
                String ocIt = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                int index = 0;
                for (ProductModel pmodel : products) {
                    // Rows whose name or code is null, or whose code differs, are skipped while
                    // index keeps counting them.
                    if (pmodel.getName() == null || pmodel.getCode() == null || !pmodel.getCode().equals(ocIt)) {
                        index++;
                        continue;
                    }
                    holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                    pmodel.modifdto = false;

                    String quantity = "1";
                    float incr = incrementFor(pmodel);
                    if (numberText.getText().length() != 0) {
                        quantity = new BigDecimal(numberText.getText().toString()).add(new BigDecimal(String.valueOf(incr))).toString();
                    }
                    pmodel.setNumber(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.round(activity, Double.parseDouble(quantity)))));
                    numberText.setText(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.round(activity, Double.parseDouble(quantity)))));
                    double price = Double.parseDouble(pmodel.price);
                    try {
                        // Discount steps are looked up for the quantity just stored, so crossing a
                        // step threshold changes the discounts.
                        double[] precios = AppDatabase.getInstance(activity).findDtoAuto(client, pmodel.grupo_dto, Double.parseDouble(pmodel.getNumber()), companyCode, pmodel.getDtocli(), pmodel.getPrecli(), pmodel.incremento, pmodel.getBulto());
                        double dto = precios[0];
                        double dto1 = precios[1];
                        double dto2 = precios[2];
                        double dto3 = precios[3];
                        double dto4 = precios[4];
                        double[] returnedPreList = HelperApp.applyDiscounts(activity, price, dto, dto1, dto2, dto3, dto4, pmodel.getDesprea(), pmodel.getDtopromo());
                        double preciofinal = returnedPreList[0];
                        double discountAmount = price - returnedPreList[1];
                        String[] Gswitch = {HelperApp.formatQuantity(activity, String.valueOf(dto)), HelperApp.formatQuantity(activity, String.valueOf(dto1)), HelperApp.formatQuantity(activity, String.valueOf(dto2)), HelperApp.formatQuantity(activity, String.valueOf(dto3)), HelperApp.formatQuantity(activity, String.valueOf(dto4)), HelperApp.formatQuantity(activity, pmodel.getDesprea())};
                        String descuartoseteo = HelperApp.buildDiscountText(activity, currencySymbol, HelperApp.formatNumber(activity, discountAmount), Gswitch);
                        // Cascade with each step rounded: net 100 and bonuses 10, 5, 0 give 10,
                        // then 4.5 of 90, leaving 85.5; VAT 21 adds 17.955 before rounding. The
                        // final price is the rounded taxable amount plus VAT plus internal taxes.
                        double net = price - discountAmount;
                        double firstdto = HelperApp.round(activity, discount1 / 100.0 * net);
                        double afterFirst = net - firstdto;
                        double secondisdto = HelperApp.round(activity, discount2 / 100.0 * afterFirst);
                        double afterSecond = afterFirst - secondisdto;
                        double bisdto = HelperApp.round(activity, discount3 / 100.0 * afterSecond);
                        double vatAmount;
                        // A discount step of exactly 100 skips VAT and keeps index 0 of
                        // applyDiscounts as the final price.
                        if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                            double taxable = afterSecond - bisdto;
                            double roundedTaxable = HelperApp.round(activity, taxable);
                            vatAmount = HelperApp.round(activity, taxable * pmodel.iva / 100.0);
                            ((TextView) holder.itemView.findViewById(R.id.iva)).setText(currencySymbol + HelperApp.formatNumber(activity, vatAmount));
                            preciofinal = pmodel.impinternos + (roundedTaxable + vatAmount);
                        } else {
                            vatAmount = 0.0;
                        }
                        String vPrecioNeto = String.valueOf(preciofinal);
                        pmodel.descuentos = descuartoseteo;
                        pmodel.setDescription(vPrecioNeto);
                        pmodel.priceoriginal = vPrecioNeto;
                        pmodel.dto = dto;
                        pmodel.dto1 = dto1;
                        pmodel.dto2 = dto2;
                        pmodel.dto3 = dto3;
                        pmodel.dto4 = dto4;
                        pmodel.iva_importe = String.valueOf(vatAmount);
                        ((TextView) holder.itemView.findViewById(R.id.card_description)).setText(currencySymbol + HelperApp.formatNumber(activity, preciofinal));
                        ((TextView) holder.itemView.findViewById(R.id.descuentos)).setText(descuartoseteo);
                    } catch (Exception e) {
                        StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                    }
                    // Same order as the done action: addToActivity before enable becomes 'N', then
                    // the model is written back and the card tinted.
                    addToActivity(pmodel);
                    pmodel.setEnable("N");
                    products.set(index, pmodel);
                    ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                    break;
                }
            }
        };

        holder.plusButton.setOnClickListener(onClickPlusListener);

        // Minus: does nothing while the field reads exactly '0'. The step is subtracted with
        // BigDecimal; a result above 0 reprices like plus, while 0 or below resets the row, e.g. 1
        // minus step 3 gives -2 and the row returns to 0.
        final View.OnClickListener onClickMinusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //HOLDER RESTA QUANTITY
                TextView numberText = holder.itemView.findViewById(R.id.card_number);
                if (!StringViewUtils.textEquals(numberText, "0")) {
                    String ocIt = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                    int index = 0;
                    for (ProductModel pmodel : products) {
                        if (pmodel.getName() != null && pmodel.getCode() != null && pmodel.getCode().equals(ocIt)) {
                            holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                            pmodel.modifdto = false;
                            float incr = incrementFor(pmodel);
                            String quantity;
                            double quantityValue;
                            if (numberText.getText().length() != 0) {
                                quantity = new BigDecimal(numberText.getText().toString()).subtract(new BigDecimal(String.valueOf(incr))).toString();
                                quantityValue = Float.parseFloat(quantity);
                            } else {
                                quantity = "0";
                                quantityValue = 0.0;
                            }
                            boolean removed;
                            if (quantityValue > 0.0) {
                                pmodel.setNumber(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.round(activity, Double.parseDouble(quantity)))));
                                numberText.setText(HelperApp.formatQuantity(activity, String.valueOf(HelperApp.round(activity, quantityValue))));
                                // Unlike plus, the list price is rounded before the discount
                                // lookup.
                                double price = HelperApp.round(activity, Double.parseDouble(pmodel.price));
                                try {
                                    double[] precios = AppDatabase.getInstance(activity).findDtoAuto(client, pmodel.grupo_dto, Double.parseDouble(pmodel.getNumber()), companyCode, pmodel.getDtocli(), pmodel.getPrecli(), pmodel.incremento, pmodel.getBulto());
                                    double dto = precios[0];
                                    double dto1 = precios[1];
                                    double dto2 = precios[2];
                                    double dto3 = precios[3];
                                    double dto4 = precios[4];
                                    double[] returnedPreList = HelperApp.applyDiscounts(activity, price, dto, dto1, dto2, dto3, dto4, pmodel.getDesprea(), pmodel.getDtopromo());
                                    double preciofinal = returnedPreList[0];
                                    double discountAmount = price - returnedPreList[1];
                                    String[] Gswitch = {HelperApp.formatQuantity(activity, String.valueOf(dto)), HelperApp.formatQuantity(activity, String.valueOf(dto1)), HelperApp.formatQuantity(activity, String.valueOf(dto2)), HelperApp.formatQuantity(activity, String.valueOf(dto3)), HelperApp.formatQuantity(activity, String.valueOf(dto4)), HelperApp.formatQuantity(activity, pmodel.getDesprea())};
                                    String descuartoseteo = HelperApp.buildDiscountText(activity, currencySymbol, HelperApp.formatNumber(activity, discountAmount), Gswitch);
                                    double net = price - discountAmount;
                                    double firstdto = HelperApp.round(activity, discount1 / 100.0 * net);
                                    double afterFirst = net - firstdto;
                                    double secondisdto = HelperApp.round(activity, discount2 / 100.0 * afterFirst);
                                    double afterSecond = afterFirst - secondisdto;
                                    double bisdto = HelperApp.round(activity, discount3 / 100.0 * afterSecond);
                                    double vatAmount;
                                    if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                                        double taxable = afterSecond - bisdto;
                                        double roundedTaxable = HelperApp.round(activity, taxable);
                                        vatAmount = HelperApp.round(activity, taxable * pmodel.iva / 100.0);
                                        ((TextView) holder.itemView.findViewById(R.id.iva)).setText(currencySymbol + HelperApp.formatNumber(activity, vatAmount));
                                        preciofinal = roundedTaxable + vatAmount + pmodel.impinternos;
                                    } else {
                                        vatAmount = 0.0;
                                    }
                                    String vPrecioNeto = String.valueOf(preciofinal);
                                    pmodel.descuentos = descuartoseteo;
                                    pmodel.setDescription(vPrecioNeto);
                                    pmodel.priceoriginal = vPrecioNeto;
                                    pmodel.dto = dto;
                                    pmodel.dto1 = dto1;
                                    pmodel.dto2 = dto2;
                                    pmodel.dto3 = dto3;
                                    pmodel.dto4 = dto4;
                                    pmodel.iva_importe = String.valueOf(vatAmount);
                                    ((TextView) holder.itemView.findViewById(R.id.card_description)).setText(currencySymbol + HelperApp.formatNumber(activity, preciofinal));
                                    ((TextView) holder.itemView.findViewById(R.id.descuentos)).setText(descuartoseteo);
                                } catch (Exception e) {
                                    StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                                }
                                removed = false;
                            } else {
                                // The database lookup uses the code before the first '_'.
                                String codigo1 = ocIt.contains("_") ? ocIt.substring(0, ocIt.indexOf("_")) : ocIt;
                                AppDatabase appDatabase = AppDatabase.getInstance(activity);
                                Cursor prod = appDatabase.getProductForClient(client, codigo1, false, companyCode);
                                ProductModel pmodel2;
                                if(prod != null && prod.getCount() > 0)
                                    pmodel2 = (ProductModel) ((List) ProductModel.parseCursor(prod, activity, client.getListapre(), discount1, discount2, discount3, client, companyCode).get(0)).get(0);
                                else
                                    pmodel2 = pmodel;
                                if (prod != null)
                                    prod.close();

                                // matched stays true for any known host; only then can a product
                                // whose isnew is set be dropped from the list.
                                boolean matched = true;
                                if(activity instanceof Wizard_order_2_pro) {
                                    removeProduct(((Wizard_order_2_pro) activity).selectedProducts, pmodel);
                                    Wizard_order_2_pro orderActivity = (Wizard_order_2_pro) activity;
                                    if(orderActivity.selectedCount != 0 && orderActivity.selectedCodes.contains(pmodel.getCode())) {
                                        orderActivity.selectedCount--;
                                        orderActivity.selectedCodes.remove(pmodel.getCode());
                                        orderActivity.updateBadge();
                                    }
                                }
                                else if(activity instanceof Wizard_presupuesto_2_pro) {
                                    removeProduct(((Wizard_presupuesto_2_pro) activity).products, pmodel);
                                    Wizard_presupuesto_2_pro budgetActivity = (Wizard_presupuesto_2_pro) activity;
                                    if(budgetActivity.productCount != 0 && budgetActivity.confirmedNames.contains(pmodel.getCode())) {
                                        budgetActivity.productCount--;
                                        budgetActivity.confirmedNames.remove(pmodel.getCode());
                                        budgetActivity.updateBadgeCount();
                                    }
                                }
                                else if(activity instanceof Wizard_order_2_pro_p1) {
                                    removeProduct(((Wizard_order_2_pro_p1) activity).products2, pmodel);
                                    Wizard_order_2_pro_p1 orderActivity = (Wizard_order_2_pro_p1) activity;
                                    if(orderActivity.addedCount != 0 && orderActivity.addedCodes.contains(pmodel.getCode())) {
                                        orderActivity.addedCount--;
                                        orderActivity.addedCodes.remove(pmodel.getCode());
                                        orderActivity.updateBadge();
                                    }
                                }
                                else if(activity instanceof Wizard_presupuesto_2_pro_p1) {
                                    removeProduct(((Wizard_presupuesto_2_pro_p1) activity).products, pmodel);
                                    Wizard_presupuesto_2_pro_p1 budgetActivity = (Wizard_presupuesto_2_pro_p1) activity;
                                    if(budgetActivity.addedCount != 0 && budgetActivity.addedCodes.contains(pmodel.getCode())) {
                                        budgetActivity.addedCount--;
                                        budgetActivity.addedCodes.remove(pmodel.getCode());
                                        budgetActivity.updateBadge();
                                    }
                                }
                                else if(activity instanceof CargaRapidaActivity) {
                                    removeProduct(((CargaRapidaActivity) activity).listaproductoscurso, pmodel);
                                    CargaRapidaActivity rapidaActivity = (CargaRapidaActivity) activity;
                                    if(rapidaActivity.itemCount != 0 && rapidaActivity.array_count.contains(pmodel.getCode())) {
                                        rapidaActivity.itemCount--;
                                        rapidaActivity.array_count.remove(pmodel.getCode());
                                        ((CargaRapidaActivity) activity).total -= Double.parseDouble(pmodel.priceoriginal);
                                        ((CargaRapidaActivity) activity).refreshBadgeAndTotals();
                                    }
                                }
                                else if(activity instanceof CargaRapidaRemisionActivity) {
                                    removeProduct(((CargaRapidaRemisionActivity) activity).productos, pmodel);
                                    CargaRapidaRemisionActivity rapidaRemisionActivity = (CargaRapidaRemisionActivity) activity;
                                    if(rapidaRemisionActivity.itemCount != 0 && rapidaRemisionActivity.countedCodes.contains(pmodel.getCode())) {
                                        rapidaRemisionActivity.itemCount--;
                                        rapidaRemisionActivity.countedCodes.remove(pmodel.getCode());
                                        ((CargaRapidaRemisionActivity) activity).total -= Double.parseDouble(pmodel.priceoriginal);
                                        ((CargaRapidaRemisionActivity) activity).updateTotals();
                                    }
                                }
                                else if(activity instanceof Wizard_order_2_pro_remision) {
                                    removeProduct(((Wizard_order_2_pro_remision) activity).products, pmodel);
                                    Wizard_order_2_pro_remision remisionActivity = (Wizard_order_2_pro_remision) activity;
                                    if(remisionActivity.selectedCount != 0 && remisionActivity.selectedCodes.contains(pmodel.getCode())) {
                                        remisionActivity.selectedCount--;
                                        remisionActivity.selectedCodes.remove(pmodel.getCode());
                                        remisionActivity.updateBadge();
                                    }
                                }
                                else
                                    matched = false;

                                // Los productos nuevos se quitan de la lista al quedar en cero
                                if (matched && products.get(position).isnew) {
                                    // Removes the row at this holder's bound position and redraws
                                    // every row; removed then skips the products.set write-back
                                    // below.
                                    products.remove(products.get(position));
                                    notifyDataSetChanged();
                                    removed = true;
                                } else {
                                    removed = false;
                                }

                                // Reset values mirror the done action's zero branch: quantity,
                                // enable 'S', desprea '0', and prices, taxes and discounts from
                                // the reloaded model unless a discount field is 100.
                                pmodel.setNumber("0");
                                pmodel.setEnable("S");
                                pmodel.setDesprea("0");
                                numberText.setText("0");

                                double price = Double.parseDouble(pmodel2.price);
                                String discountTotalLabel;
                                if(pmodel.dto != 100.0 && pmodel.dto1 != 100.0 && pmodel.dto2 != 100.0 && pmodel.dto3 != 100.0 && pmodel.dto4 != 100.0) {
                                    discountTotalLabel = pmodel2.descuentos;
                                    ((TextView) holder.itemView.findViewById(R.id.iva)).setText(currencySymbol + HelperApp.formatNumber(activity, Double.parseDouble(pmodel2.iva_importe)));
                                    ((TextView) holder.itemView.findViewById(R.id.impinternos)).setText(currencySymbol + HelperApp.formatNumber(activity, pmodel2.impinternos));
                                    ((TextView) holder.itemView.findViewById(R.id.card_description)).setText(currencySymbol + HelperApp.formatNumber(activity, Double.parseDouble(pmodel2.getDescription())));
                                    pmodel.iva_importe = pmodel2.iva_importe;
                                    pmodel.impinternos = pmodel2.impinternos;
                                    pmodel.setDescription(pmodel2.getDescription());
                                    pmodel.priceoriginal = pmodel2.getDescription();
                                } else {
                                    discountTotalLabel = currencySymbol + String.valueOf(price) + " | 100%";
                                }
                                ((TextView) holder.itemView.findViewById(R.id.descuentos)).setText(discountTotalLabel);
                                ((TextView) holder.itemView.findViewById(R.id.preciolista)).setText(currencySymbol + HelperApp.formatNumber(activity, Double.parseDouble(String.valueOf(price))));
                                pmodel.descuentos = discountTotalLabel;
                                pmodel.price = pmodel2.price;
                                pmodel.dto = pmodel2.dto;
                                pmodel.dto1 = pmodel2.dto1;
                                pmodel.dto2 = pmodel2.dto2;
                                pmodel.dto3 = pmodel2.dto3;
                                pmodel.dto4 = pmodel2.dto4;
                                pmodel.modifprecio = 0;
                                holder.itemView.findViewById(R.id.card_modifprecio).setVisibility(View.GONE);
                                ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                            if (products.size() > 0 && !removed) {
                                products.set(index, pmodel);
                            }
                            // Host list update with update false. Every path through this match
                            // returns, so the for-each never takes another step after a removal,
                            // which would otherwise raise ConcurrentModificationException.
                            if(activity instanceof Wizard_order_2_pro) {
                                Wizard_order_2_pro orderActivity = (Wizard_order_2_pro) activity;
                                orderActivity.updateSelectedProducts(orderActivity.selectedProducts, pmodel, false);
                                return;
                            }
                            if(activity instanceof Wizard_order_2_pro_p1) {
                                Wizard_order_2_pro_p1 orderActivity = (Wizard_order_2_pro_p1) activity;
                                orderActivity.updateItems(orderActivity.products2, pmodel, false);
                                return;
                            }
                            if(activity instanceof Wizard_presupuesto_2_pro) {
                                Wizard_presupuesto_2_pro budgetActivity = (Wizard_presupuesto_2_pro) activity;
                                budgetActivity.updateItems(budgetActivity.products, pmodel, false);
                                return;
                            }
                            if(activity instanceof Wizard_presupuesto_2_pro_p1) {
                                Wizard_presupuesto_2_pro_p1 budgetActivity = (Wizard_presupuesto_2_pro_p1) activity;
                                budgetActivity.actualizarProductos(budgetActivity.products, pmodel, false);
                                return;
                            }
                            if(activity instanceof CargaRapidaActivity) {
                                CargaRapidaActivity rapidaActivity = (CargaRapidaActivity) activity;
                                rapidaActivity.updateCartItems(rapidaActivity.listaproductoscurso, pmodel, false);
                            }
                            return;
                        }
                        index++;
                    }
                }
            }
        };

        holder.minusButton.setOnClickListener(onClickMinusListener);
    }

    // Incremento de cantidad segun el modo (unidad o bulto)
    private float incrementFor(ProductModel pmodel) {
        // Step for plus and minus: incremento in mode '1', package size in mode '2', and 1
        // otherwise or when the text does not parse as a float.
        float incr;
        switch (incrementMode){
            case "1":
                try {
                    incr = Float.parseFloat(pmodel.incremento);
                }catch (Exception e){
                    Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                    incr = 1.0F;
                }
                break;
            case "2":
                try {
                    incr = Float.parseFloat(pmodel.getBulto());
                }catch (Exception e){
                    Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                    incr = 1.0F;
                }
                break;
            default:
                incr = 1.0F;
                break;
        }
        return incr;
    }

    // Marca el producto como agregado en el activity y actualiza su listado
    private void addToActivity(ProductModel pmodel) {
        // Counts the product as added only while its enable is not 'N': count +1, code added to
        // the host's code list, badge refreshed, and on CargaRapidaActivity its priceoriginal
        // added to the total. The host list update always runs with true. Callers set enable to
        // 'N' afterwards, which keeps repeated presses from counting twice.
        if(activity instanceof Wizard_order_2_pro) {
            if (!pmodel.getEnable().equals("N")) {
                Wizard_order_2_pro orderActivity = (Wizard_order_2_pro) activity;
                orderActivity.selectedCount++;
                orderActivity.selectedCodes.add(pmodel.getCode());
                ((Wizard_order_2_pro) activity).updateBadge();
            }
            Wizard_order_2_pro orderActivity = (Wizard_order_2_pro) activity;
            orderActivity.updateSelectedProducts(orderActivity.selectedProducts, pmodel, true);
        } else if(activity instanceof Wizard_order_2_pro_p1) {
            if (!pmodel.getEnable().equals("N")) {
                Wizard_order_2_pro_p1 orderActivity = (Wizard_order_2_pro_p1) activity;
                orderActivity.addedCount++;
                orderActivity.addedCodes.add(pmodel.getCode());
                ((Wizard_order_2_pro_p1) activity).updateBadge();
            }
            Wizard_order_2_pro_p1 orderActivity = (Wizard_order_2_pro_p1) activity;
            orderActivity.updateItems(orderActivity.products2, pmodel, true);
        } else if(activity instanceof Wizard_presupuesto_2_pro) {
            if (!pmodel.getEnable().equals("N")) {
                Wizard_presupuesto_2_pro budgetActivity = (Wizard_presupuesto_2_pro) activity;
                budgetActivity.productCount++;
                budgetActivity.confirmedNames.add(pmodel.getCode());
                ((Wizard_presupuesto_2_pro) activity).updateBadgeCount();
            }
            Wizard_presupuesto_2_pro budgetActivity = (Wizard_presupuesto_2_pro) activity;
            budgetActivity.updateItems(budgetActivity.products, pmodel, true);
        } else if(activity instanceof Wizard_presupuesto_2_pro_p1) {
            if (!pmodel.getEnable().equals("N")) {
                Wizard_presupuesto_2_pro_p1 budgetActivity = (Wizard_presupuesto_2_pro_p1) activity;
                budgetActivity.addedCount++;
                budgetActivity.addedCodes.add(pmodel.getCode());
                ((Wizard_presupuesto_2_pro_p1) activity).updateBadge();
            }
            Wizard_presupuesto_2_pro_p1 budgetActivity = (Wizard_presupuesto_2_pro_p1) activity;
            budgetActivity.actualizarProductos(budgetActivity.products, pmodel, true);
        } else if(activity instanceof CargaRapidaActivity) {
            if (!pmodel.getEnable().equals("N")) {
                CargaRapidaActivity rapidaActivity = (CargaRapidaActivity) activity;
                rapidaActivity.itemCount++;
                rapidaActivity.array_count.add(pmodel.getCode());
                CargaRapidaActivity totalsActivity = (CargaRapidaActivity) activity;
                double previousTotal = totalsActivity.total;
                totalsActivity.total = Double.parseDouble(pmodel.priceoriginal) + previousTotal;
                ((CargaRapidaActivity) activity).refreshBadgeAndTotals();
            }
            CargaRapidaActivity rapidaActivity = (CargaRapidaActivity) activity;
            rapidaActivity.updateCartItems(rapidaActivity.listaproductoscurso, pmodel, true);
        } else if(this instanceof PromoProductAdapter) {
            // A promotion's product (Promociones), as its quantity dialog's OK does
            // (QuantityClickListener2): it joins the promotion's selection and the promotion's
            // rules run with its quantity, which the promotion keeps in cantidad.
            PromoProductAdapter promoAdapter = (PromoProductAdapter) this;
            // cantidad is set before the host calls so they read the new quantity.
            pmodel.setCantidad(pmodel.getNumber());
            promoAdapter.host.reloadItems();
            promoAdapter.host.updateStatus(!pmodel.getEnable().equals("N") ? 1 : 0, pmodel, true);
            promoAdapter.applyPromotion(null, pmodel, pmodel.incremento, true, true, pmodel.getCantidad(), pmodel.getCantidad());
        }
    }

    /**
     * Maps concept codes to fields: '001', '101' and '201' to discount1-3 and '002' to
     * recargoValue and recargoType; other codes are ignored and a repeated code keeps its last
     * value. An exception, such as a null list or concept, ends the loop silently and keeps what
     * was read so far.
     */
    public void loadRecargos(ArrayList<BonificacionRecargo> bonificaciones) {
        try {
            for (int i = 0; i < bonificaciones.size(); i++) {
                BonificacionRecargo b = bonificaciones.get(i);
                String codcon = b.getBrConcept();

                switch (codcon) {
                    case "001":
                        this.discount1 = b.getBrPercentage();
                        break;
                    case "101":
                        this.discount2 = b.getBrPercentage();
                        break;
                    case "201":
                        this.discount3 = b.getBrPercentage();
                        break;
                    case "002":
                        this.recargoValue = b.getBrPercentage();
                        this.recargoType = b.getBrType();
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the info dialog from the holder's current texts plus fresh totals for this product
     * and, in mode 1, a table of prices per quantity step. The holder must still be showing this
     * position, since labels and amounts are copied from its views.
     */
    public void showProductInfoDialog(ProductDetailHolder holder, int position) {
        String columnflags = this.columnFlags;
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_infoproducto, null);

        Dictionary costs = HelperApp.calculateTotals(activity, new ArrayList<>(Arrays.asList(new ProductModel[]{products.get(position)})), bonificaciones, true, true, currencySymbol);

        String data = "";
        // Title prefix: the code before '_' when columnFlags[9] is '1', otherwise the alpha code,
        // followed by ' | '; nothing when flags 9 and 10 are both off. A string shorter than 10
        // characters throws and leaves the prefix empty; exactly 10 characters with flag 9 off
        // leaves the alpha code without the separator.
        try {
            if (columnflags.substring(9, 10).equals("1"))
                data = products.get(position).getCode().split("_")[0];
            else
                data = products.get(position).getCodAlfa();

            data = (!columnflags.substring(9, 10).equals("1") && !columnflags.substring(10, 11).equals("1")) ? "" : data + " | ";
        }catch (Exception e) {
            e.printStackTrace();
        }
        TextView txt = dialogView.findViewById(R.id.txt);
        // Each UiHelpers.copyTextAndFind call takes a holder view, a dialog view and an id and
        // returns a dialog view that the next call uses, chaining label1, priceText,
        // descriptionText and label3 into the dialog.
        TextView listView = (TextView) UiHelpers.copyTextAndFind(holder.label1, txt, dialogView, R.id.preciolista);
        TextView totalView = (TextView) UiHelpers.copyTextAndFind(holder.priceText, listView, dialogView, R.id.preview_total);
        TextView totalLabelView = (TextView) UiHelpers.copyTextAndFind(holder.descriptionText, totalView, dialogView, R.id.total_txt);
        StringViewUtils.copyText(holder.label3, totalLabelView);
        String discountData = holder.discountText.getText().toString();
        String descPDF;
        try {
            // Discount line: the part of the holder's discount text before the first '|' plus the
            // seven discount fields go to buildDiscountText; an empty text or any failure hides
            // the line.
            if (!discountData.equals("")) {
                String firstPart = discountData.split("\\|")[0];
                String dto = HelperApp.formatQuantity(this.activity, String.valueOf(products.get(position).dto));
                String dto1 = HelperApp.formatQuantity(this.activity, String.valueOf(products.get(position).dto1));
                String dto2 = HelperApp.formatQuantity(this.activity, String.valueOf(products.get(position).dto2));
                String dto3 = HelperApp.formatQuantity(this.activity, String.valueOf(products.get(position).dto3));
                String dto4 = HelperApp.formatQuantity(this.activity, String.valueOf(products.get(position).dto4));
                String dto5 = HelperApp.formatQuantity(this.activity, String.valueOf(products.get(position).getDesprea()));
                String dto6 = HelperApp.formatQuantity(this.activity, String.valueOf(products.get(position).getDtopromo()));
                descPDF = HelperApp.buildDiscountText(this.activity, this.currencySymbol, firstPart, new String[]{dto, dto1, dto2, dto3, dto4, dto5, dto6});
            } else {
                descPDF = "";
            }
        }catch (Exception e) {
            e.printStackTrace();
            descPDF = "";
        }
        if(descPDF.equals(""))
            dialogView.findViewById(R.id.li_descuentos).setVisibility(View.GONE);
        else{
            TextView txt2 = dialogView.findViewById(R.id.txt2);
            ((TextView) UiHelpers.copyTextAndFind(holder.label2, txt2, dialogView, R.id.descuentos)).setText(descPDF);
        }
        // Bonus line hidden when no bonus percentage is set, for IVA_2 totals or for getApboni()
        // '0'; otherwise it shows the row's bonus amount, ' | ' and buildBonusLabel of the three
        // percentages.
        if(discount1 == 0 && discount2 == 0 && discount3 == 0 || costs.get("KEY_IVA_TYPE").equals("IVA_2") || products.get(position).getApboni().equals("0"))
            dialogView.findViewById(R.id.li_bonificacion_1).setVisibility(View.GONE);
        else {
            TextView txt3 = dialogView.findViewById(R.id.txtbonifica);
            StringViewUtils.copyText(holder.bonusLabel, txt3);
            String[] arrayNumeros = {HelperApp.formatQuantity(this.activity, String.valueOf(discount1)), HelperApp.formatQuantity(this.activity, String.valueOf(discount2)), HelperApp.formatQuantity(this.activity, String.valueOf(discount3))};
            TextView bonificaView = dialogView.findViewById(R.id.bonifica);
            UiHelpers.appendToView(new StringBuilder().append(holder.bonusText.getText().toString()).append(" | "), HelperApp.buildBonusLabel(this.activity, actions.getUsuario(), arrayNumeros), bonificaView);
        }

        // Sale-condition line as in the row, followed by ' | ' and the recargoValue percentage.
        if(dialogView.findViewById(R.id.li_bonificacion_cond) != null && !costs.get("KEY_IVA_TYPE").equals("IVA_2")) {
            if(((Double) costs.get("KEY_BONI_COND")).doubleValue() != 0.0){
                dialogView.findViewById(R.id.li_bonificacion_cond).setVisibility(View.VISIBLE);
                String text = ((Double) costs.get("KEY_BONI_COND")).doubleValue() > 0.0 ? "Boni. Cond. Venta: " : "Rec. Cond. Venta: ";
                ((TextView) dialogView.findViewById(R.id.tw_bonifica_cond)).setText(text);
                ((TextView) dialogView.findViewById(R.id.tw_bonifica_cond_value)).setText(currencySymbol + HelperApp.formatNumber(activity, Math.abs(((Double) costs.get("KEY_BONI_COND")).doubleValue())) + " | " + HelperApp.formatNumber(this.activity, recargoValue) + "%");
            }
            else
                dialogView.findViewById(R.id.li_bonificacion_cond).setVisibility(View.GONE);
        }

        try {
            String bonifica = ((TextView) dialogView.findViewById(R.id.bonifica)).getText().toString();
            if (!bonifica.equals(""))
                bonifica.split("\\|")[1].trim().replaceAll("\\.", "").replace(",", ".").replace(currencySymbol, "");
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Net line: KEY_ENCANTA_TOTAL_P for IVA_2 totals, KEY_NETO otherwise.
        if(((String) costs.get("KEY_IVA_TYPE")).equals("IVA_2"))
            ((TextView) dialogView.findViewById(R.id.preview_neto)).setText(currencySymbol + HelperApp.formatNumber(this.activity, ((Double) costs.get("KEY_ENCANTA_TOTAL_P")).doubleValue()));
        else
            ((TextView) dialogView.findViewById(R.id.preview_neto)).setText(currencySymbol + HelperApp.formatNumber(this.activity, ((Double) costs.get("KEY_NETO")).doubleValue()));

        // Tax lines are hidden when the product's amount or rate is exactly 0 and otherwise copy
        // the row's label and amount.
        if(products.get(position).impinternos == 0.0)
            dialogView.findViewById(R.id.li_impinterno).setVisibility(View.GONE);
        else {
            TextView txt6 = dialogView.findViewById(R.id.txt6);
            TextView valueView6 = (TextView) UiHelpers.copyTextAndFind(holder.label6, txt6, dialogView, R.id.impinternos);
            StringViewUtils.copyText(holder.internalTaxText, valueView6);
        }
        if(products.get(position).iva == 0.0)
            dialogView.findViewById(R.id.li_iva).setVisibility(View.GONE);
        else {
            TextView txt7 = dialogView.findViewById(R.id.txt7);
            TextView valueView7 = (TextView) UiHelpers.copyTextAndFind(holder.label7, txt7, dialogView, R.id.iva);
            StringViewUtils.copyText(holder.vatText, valueView7);
        }

        String title = StringViewUtils.newBuilder(data).append(products.get(position).getName()).toString();
        // Mode 1 table, built only when the descuentos text is not the symbol followed by '0' and
        // getDiscounts has a non-zero step. The quantity column appears when getDiscounts' index 5
        // is non-zero, the bonus column under the row's rule, and each tax column when its value
        // is neither 0 nor -1.
        if(listMode == 1) {
            boolean hasInternalTax = products.get(position).impinternos != 0.0 && products.get(position).impinternos != -1.0;
            boolean hasVat = products.get(position).iva != 0.0 && products.get(position).iva != -1.0;
            if(!products.get(position).descuentos.equals(currencySymbol + "0")){
                boolean alterDtos = dbHelper.getDiscounts(client, products.get(position).grupo_dto, companyCode, discountCompanyFilter, products.get(position).getDtocli(), products.get(position).getPrecli(), products.get(position).incremento, products.get(position).getBulto())[5] != 0.0;
                double[] dtosF = dbHelper.getDiscounts(client, products.get(position).grupo_dto, companyCode, discountCompanyFilter, products.get(position).getDtocli(), products.get(position).getPrecli(), products.get(position).incremento, products.get(position).getBulto());
                boolean dtos = dtosF[0] != 0.0 || dtosF[1] != 0.0 || dtosF[2] != 0.0 || dtosF[3] != 0.0 || dtosF[4] != 0.0;
                if(dtos) {
                    TableLayout tl = dialogView.findViewById(R.id.table);
                    tl.setVisibility(View.VISIBLE);
                    tl.setStretchAllColumns(true);

                    TableRow.LayoutParams tableparams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    TableRow tr = new TableRow(this.activity);
                    tr.setLayoutParams(tableparams);

                    TableRow.LayoutParams textViewParams0 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    textViewParams0.leftMargin = 5;
                    // Header cells are added in the same order the data cells follow below, so the
                    // optional columns line up.
                    addCell(tr, "PRECIO", 10, textViewParams0, Typeface.BOLD);

                    if (alterDtos) {
                        TableRow.LayoutParams textViewParams2 = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        textViewParams2.leftMargin = 5;
                        addCell(tr, "CANTIDAD", 10, textViewParams2, Typeface.BOLD);
                    }

                    if (dtos) {
                        TableRow.LayoutParams textViewParams2 = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        textViewParams2.leftMargin = 5;
                        addCell(tr, "DTO", 10, textViewParams2, Typeface.BOLD);
                    }

                    if ((discount1 != 0 || discount2 != 0 || discount3 != 0) && products.get(position).getApboni().equals("1")) {
                        TableRow.LayoutParams textViewParams2 = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        textViewParams2.leftMargin = 5;
                        addCell(tr, "BONIF.", 10, textViewParams2, Typeface.BOLD);
                    }

                    if (hasInternalTax) {
                        TableRow.LayoutParams cellParams9 = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        cellParams9.rightMargin = 5;
                        addCell(tr, "IMP. INT.", 10, cellParams9, Typeface.BOLD);
                    }
                    if (hasVat) {
                        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        cellParams.leftMargin = 20;
                        addCell(tr, "IVA", 10, cellParams, Typeface.BOLD);
                    }
                    TableRow.LayoutParams textViewParams8 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    textViewParams8.rightMargin = 5;
                    addCell(tr, "P.FINAL", 10, textViewParams8, Typeface.BOLD);

                    UiHelpers.addRowWithParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, tl, tr);

                    // The first data row opens with the list price and is used for step 0; each
                    // later step starts a new row with an empty first cell, keeping the columns
                    // aligned.
                    TableRow.LayoutParams tableparams1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    tr = new TableRow(this.activity);
                    tr.setLayoutParams(tableparams1);

                    addCell(tr, currencySymbol + HelperApp.formatNumber(this.activity, Double.parseDouble(products.get(position).price)), 9, new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Typeface.NORMAL);

                    // One double array per quantity step: indexes 0 to 4 are the discount fields
                    // and index 5 the quantity printed in the quantity column.
                    ArrayList listaDescuentos = AppDatabase.getInstance(this.activity).getDtoAutoList(client, products.get(position).grupo_dto, companyCode, discountCompanyFilter, products.get(position).incremento, products.get(position).getBulto());

                    for (int p = 0; p < listaDescuentos.size(); p++) {
                        if(p != 0) {
                            TableRow.LayoutParams tParams = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                            tr = new TableRow(this.activity);
                            tr.setLayoutParams(tParams);

                            addCell(tr, "", 9, new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Typeface.NORMAL);
                        }
                        // Per step: the discount cell is index 0 of applyDiscounts on the rounded
                        // price, and the bonus cascade runs on the price minus that. Example:
                        // price 100, discount 10, bonus 10%, VAT 21%: 90, then 81, VAT 17.01,
                        // final 98.01 followed by '.-'.
                        double[] range = (double[]) listaDescuentos.get(p);
                        double dato = HelperApp.round(this.activity, Double.parseDouble(products.get(position).price));
                        double discountAmount = HelperApp.applyDiscounts(this.activity, dato, range[0], range[1], range[2], range[3], range[4], products.get(position).getDesprea(), products.get(position).getDtopromo())[0];

                        double total = dato - discountAmount;
                        double firstBonus = HelperApp.round(this.activity, discount1 / 100.0 * total);
                        double afterFirst = total - firstBonus;
                        double secondBonus = HelperApp.round(this.activity, discount2 / 100.0 * afterFirst);
                        double thirdBonus = HelperApp.round(this.activity, discount3 / 100.0 * (afterFirst - secondBonus));

                        // Products with getApboni() '0' get no bonus in the table, even if
                        // percentages are set.
                        if(products.get(position).getApboni().equals("0")) {
                            thirdBonus = 0.0;
                            secondBonus = 0.0;
                            firstBonus = 0.0;
                        }

                        if (alterDtos) {
                            TableRow.LayoutParams textViewParams3 = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                            addCell(tr, HelperApp.formatQuantity(this.activity, String.valueOf(range[5])), 9, textViewParams3, Typeface.NORMAL);
                        }

                        TableRow.LayoutParams textViewParams4 = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        addCell(tr, currencySymbol + HelperApp.formatNumber(this.activity, discountAmount), 9, textViewParams4, Typeface.NORMAL);

                        if ((discount1 != 0 || discount2 != 0 || discount3 != 0) && products.get(position).getApboni().equals("1")) {
                            TableRow.LayoutParams paramsv5 = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                            addCell(tr, currencySymbol + HelperApp.formatNumber(this.activity, firstBonus + secondBonus + thirdBonus), 9, paramsv5, Typeface.NORMAL);
                        }

                        if (hasInternalTax) {
                            TableRow.LayoutParams cparams = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                            cparams.rightMargin = 5;
                            // The internal-tax column prints 0 for every step, while the final
                            // price still adds the product's internal tax amount.
                            addCell(tr, currencySymbol + HelperApp.formatNumber(this.activity, 0.0), 9, cparams, Typeface.NORMAL);
                        }

                        // VAT is computed before internal taxes are added, so it is never charged
                        // on them.
                        double price2 = StringViewUtils.subtractAll(total, firstBonus, secondBonus, thirdBonus);
                        double iva = products.get(position).iva / 100.0 * price2;

                        if (hasVat) {
                            TableRow.LayoutParams paramsv6 = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                            addCell(tr, currencySymbol + HelperApp.formatNumber(this.activity, iva), 9, paramsv6, Typeface.NORMAL);
                        }

                        if (hasInternalTax)
                            price2 += products.get(position).impinternos;

                        double finalPrice = price2 + iva;
                        String cal = String.format("%s%s.-", HelperApp.formatNumber(this.activity, finalPrice), "");
                        TableRow.LayoutParams cellParams10 = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        cellParams10.rightMargin = 5;
                        addCell(tr, cal, 9, cellParams10, Typeface.NORMAL);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        }
        // Not cancelable: only the positive button, whose listener does nothing, closes it.
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setView(dialogView);
        adb.setIcon(R.mipmap.ic_info_outline_black_24dp);
        adb.setCustomTitle(HelperApp.createDialogTitle(this.activity, title, false, false));
        adb.setCancelable(false);
        adb.setPositiveButton(this.activity.getString(R.string.txt_bonificacion_info_btn1), new NoOpDialogClickListener());
        Dialog dialog = adb.create();
        dialog.show();

        TextView tv = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");

        tv.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public ProductDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unwraps ContextWrapper layers until an Activity is found; a context without one ends in
        // a ClassCastException on the cast below. Everything bind relies on is set here: host
        // callbacks, database, company filters, currency, stamp setting and viewMode.
        Context context = parent.getContext();

        //Get activity from context if available.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        this.activity = (Activity) context;
        whatsappIntent.setPackage(HelperApp.getWhatsappPackage(this.activity));
        this.currencySymbol = HelperApp.getCurrency(activity, client.getMoneda()).getSymbol();
        this.activity.getPackageManager();

        try {
            // orderActions is cast only in modes 5 and 6; a failed cast skips the actions
            // assignment too, since both sit in one try.
            if(listMode == 5 || listMode == 6)
                orderActions = (OrderActions) this.activity;
            actions = (ProductActions) this.activity;
        } catch (Exception e) {
            e.printStackTrace();
        }

        dbHelper = AppDatabase.getInstance(this.activity);
        // SQL text appended to later discount queries: ' AND empresa=' plus the company code, or
        // empty when the sharing setting is on.
        discountCompanyFilter = dbHelper.isConfigEnabled("DTOAUTOCOMPARTIR", companyCode) ? "" : StringViewUtils.concat(" AND empresa=", companyCode);
        preAuthCompanyFilter = dbHelper.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode) ? "" : StringViewUtils.concat(" AND empresa=", companyCode);
        String CLOUD;
        // Server value from column 3 of the SERVER master row, '' when there is no row and
        // 'ocupado' on error.
        try{
            Cursor PC = AppDatabase.getInstance(activity).getAppMaster("SERVER");
            if (PC != null && PC.getCount() > 0) {
                PC.moveToFirst();
                CLOUD = PC.getString(3);
            } else
                CLOUD = "";
            if (PC != null)
                PC.close();
        }
        catch (Exception e){
            e.printStackTrace();
            CLOUD = "ocupado";
        }

        String uploads = dbHelper.resolveEmpresa(companyCode);
        // Re-read on every holder creation, so a settings change shows once new holders are made.
        showStamp = dbHelper.isConfigEnabled("SHOWETIQUETA", companyCode);
        UiHelpers.concatFour(CLOUD, "/uploads/", uploads, "/prodnoex.jpg");
        // viewMode follows the type of the holder being created, so rows bound afterwards read the
        // last created type.
        this.viewMode = viewType;

        // Layout choice: compact for mode 4; otherwise view type 0 uses product_layout without
        // priceMode or product_layout2 with it, and type 1 the grid layout.
        View itemView = listMode == 4 ? UiHelpers.inflateLayout(parent, R.layout.product_layout_rapida, null)
                : viewType == 0
                ? (priceMode.equals("") ? UiHelpers.inflateLayout(parent, R.layout.product_layout, null) : UiHelpers.inflateLayout(parent, R.layout.product_layout2, null))
                : UiHelpers.inflateLayout(parent, R.layout.product_layout_grid, null);
        return new ProductDetailHolder(itemView);
    }

    /**
     * Flips gridMode and viewMode together and returns the new gridMode. It does not notify, so
     * rows keep their layout until the list is rebound.
     */
    public boolean toggleView() {
        gridMode = !gridMode;
        viewMode = viewMode != 0 ? 0 : 1;
        return gridMode;
    }

    /**
     * Puts pmodel in place of the first product with the same code and redraws every row; no match
     * leaves the list unchanged.
     */
    public void replaceProduct(ProductModel pmodel){
        String itaux = pmodel.getCode();
        for(int i = 0; i< products.size(); i++){
            if(products.get(i).getCode().equals(itaux)){
                products.remove(products.get(i));
                products.add(i,pmodel);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // gridMode true gives type 0, which onCreateViewHolder inflates with the list layouts;
        // false gives 1, the grid layout.
        if (gridMode) {
            return 0;
        }
        return 1;
    }

    /**
     * Paints currentHolder's card from a '#RRGGBB' string; called outside onBindViewHolder, it
     * paints the last bound row.
     */
    public void setCardColor(String color){
        ((CardView) currentHolder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
