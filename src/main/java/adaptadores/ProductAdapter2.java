/*
 * Binds ProductModel records into product cards for a RecyclerView, computing list price,
 * discounts, bonuses, internal tax, IVA and final price per row, and grouping rows under sticky
 * headers and fast-scroll letters. onCreateViewHolder must run before any binding, because it
 * captures the parent's context, the ProductCallbacks host, the AppDatabase instance and the
 * empresa filters that onBindViewHolder, the click handlers and dispatchToHost all read. Quantity
 * changes from the keyboard, the plus button and the minus button query automatic discounts again,
 * rewrite fields of the shared ProductModel objects, and then push counts and lists into the host
 * activity, which is found with instanceof checks on the context. showInfoDialog builds a price
 * breakdown dialog from the texts the bind left in the holder.
 */
package adaptadores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.async.TourRunner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gartevik.glisergo.CargaRapidaActivity;
import com.gartevik.glisergo.GalleryActivity;
import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro;
import com.gartevik.glisergo.Wizard_order_2_pro_p1;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_comodato;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro;
import com.gartevik.glisergo.Wizard_presupuesto_2_pro_p1;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import helper.AppDatabase;
import helper.HelperApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import viewholders.ProductDetailHolder;

/**
 * Adapter for product cards that also supplies sticky-header holders (plain
 * RecyclerView.ViewHolder) and fast-scroll section names. Constructor arguments fix the display
 * configuration. Runtime state such as context, callbacks, dbHelper and the SQL filters stays
 * unset until the first onCreateViewHolder call.
 */
public class ProductAdapter2 extends RecyclerView.Adapter<ProductDetailHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, FastScrollRecyclerView.SectionedAdapter {

    /**
     * Null until onCreateViewHolder assigns the parent's context. Every click handler,
     * dispatchToHost and the host dispatch through instanceof checks depend on it, so nothing here
     * may run before the first holder is created.
     */
    public Context context;
    /**
     * Chooses layout and sections. 4 and 5 select the quick-load layouts and skip image loading
     * (4) or code labels. 0, 2 and 3 hide the whole price section. 1 enables the discount table,
     * the DPA controls and the tour. -1 shows the button bar.
     */
    public final int listType;
    /**
     * The adapter's own list. Click handlers find entries by code, mutate the ProductModel inside
     * and write it back by index, so hosts holding the same objects see those changes.
     */
    public List<ProductModel> products;
    public final String urlLink;

    /**
     * 0 hides the stock column unless listType is 0. 1 shows the stock as a trimmed number. Any
     * other value shows a coloured in-stock or out-of-stock label.
     */
    public final int stockMode;
    /**
     * One character per column, where '1' means show. Index 0 is the list price, 1 discounts, 2
     * final price, 3 rubro, 4 subrubro, 5 internal tax, 6 IVA, 7 especie, 8 subespecie, 9 code, 10
     * alpha code, 11 last purchase, 12 promo and 13 bonus, as read in onBindViewHolder and
     * showInfoDialog.
     */
    public final String columnFlags;
    /**
     * Label texts indexed the same way as columnFlags. A missing or empty entry leaves the label
     * text the layout already has.
     */
    public final String[] headers;
    /**
     * displayMode "" uses product_layout with a separate label per field. "1" and "2" use
     * product_layout2 with combined category lines, and pick character 1 or 2 of columnConfig as
     * the key passed to HelperApp.getHeaderValue for sticky headers.
     */
    public String displayMode = "", columnConfig = "";
    /**
     * Bonus percentages applied in cascade, each on the amount left after the previous one.
     * Example: on a net of 90, values 10, 5 and 2 give 9, then 4.05 on 81, then 1.539 on 76.95.
     */
    public double bonificacion1 = 0, bonificacion2 = 0, bonificacion3 = 0;

    /**
     * incrementMode "1" steps quantities by the product's incremento and "2" by its bulto; any
     * other value steps by 1 and skips validation. unitMode "1" turns on the check that typed
     * quantities are multiples of that step.
     */
    public String incrementMode = "0", unitMode = "0";

    /**
     * true makes getItemViewType return 0 (product_layout or product_layout2); false returns 1,
     * which inflates product_layout_grid.
     */
    public boolean gridMode;

    public final ClienteModel cliente;
    /**
     * Computed in onCreateViewHolder. Each is empty when the matching shared-discount config is
     * enabled for the empresa, and otherwise " AND empresa=<empresa>". dtoFilter is passed to
     * getDiscounts and getDtoAutoList, despreFilter to findDpaPrice.
     */
    public String despreFilter, dtoFilter;
    /**
     * When true, hides the info layout and the price, discount, final price, internal tax and IVA
     * columns, whatever the column flags say.
     */
    public final boolean ocultar;
    public final String empresa;

    /**
     * The holder most recently bound. setCardColor paints this holder's card, so onBindViewHolder
     * assigns it before any setCardColor call of the same bind.
     */
    public ProductDetailHolder lastHolder;
    /**
     * The context cast in onCreateViewHolder. A host that does not implement ProductCallbacks
     * fails there with a ClassCastException.
     */
    public ProductCallbacks callbacks;
    /**
     * Starts empty and is only queried with contains() in the shown code.
     */
    public final ArrayList selected;

    public AppDatabase dbHelper;

    /**
     * Replaces the stock link's text when non-empty. showAction decides whether that link is
     * visible and clickable at all.
     */
    public final String actionText;
    public final boolean showAction;
    /**
     * Rebuilt on every onCreateViewHolder as server + "/uploads/" + resolved empresa +
     * "/prodnoex.jpg". The server value is "" when no SERVER row exists.
     */
    public String placeholderUrl;
    /**
     * Overwritten by every bind, so it holds the image URL of the last bound row, not of any
     * particular holder.
     */
    public String urlimage;

    /**
     * Shared by every row's quantity field. -1 means no dot typed yet, the watcher sets 0 right
     * after a dot, and when it reaches 2 the field is capped at its current length.
     */
    public int decimalCount = -1;

    /**
     * Copied from the last onCreateViewHolder call. getItemViewType returns the same value for
     * every position, so this matches every bound holder.
     */
    public int viewType = 0;

    public final Intent whatsappIntent;

    /**
     * When true, rows look up a DPA price and show its icon. When false, the DPA layouts are
     * hidden.
     */
    public boolean allowEdit = false;

    /**
     * Stores configuration only. Nothing touches views or the database until onCreateViewHolder
     * supplies a context.
     */
    public ProductAdapter2(int listType, List<ProductModel> products, int stockMode, String columnFlags, String[] headers, String displayMode, String columnConfig, String bonificacion1, String bonificacion2, String bonificacion3, ClienteModel cliente, String incrementMode, boolean ocultar, String empresa, boolean showAction, String actionText, String urlLink, boolean allowEdit, String unitMode, boolean gridMode) {
        new Handler();
        this.gridMode = gridMode;
        this.listType = listType;
        // A new ArrayList, so later additions to or removals from the caller's list do not change
        // what is shown. The ProductModel objects are shared, and the handlers below mutate them
        // in place.
        this.products = new ArrayList<>(products);
        this.stockMode = stockMode;
        this.columnFlags = columnFlags;
        this.headers = headers;
        this.displayMode = displayMode;
        this.columnConfig = columnConfig;
        this.cliente = cliente;
        this.incrementMode = incrementMode;
        this.ocultar = ocultar;
        this.empresa = empresa;
        this.showAction = showAction;
        this.actionText = actionText;
        this.urlLink = urlLink;
        this.selected = new ArrayList();
        this.unitMode = unitMode;

        // Built once per adapter and reused by every auxiliary-text click. setPackage restricts
        // resolution to the package name HelperApp.getWhatsappPackage returns.
        whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone="+this.urlLink));
        whatsappIntent.setPackage(HelperApp.getWhatsappPackage(context));

        // The three parses share one try, so the first bad value stops the rest. Example: ("5",
        // "x", "3") leaves bonificacion1 = 5 while bonificacion2 and bonificacion3 stay 0. An
        // empty string also throws and leaves zeros.
        try {
            this.bonificacion1 = Double.parseDouble(bonificacion1);
            this.bonificacion2 = Double.parseDouble(bonificacion2);
            this.bonificacion3 = Double.parseDouble(bonificacion3);
        }catch (Exception ignored){
        }
        this.allowEdit = allowEdit;
    }

    // Forwards the automatic price of a product to the hosting screen
    public static void dispatchToHost(ProductAdapter2 adapter, ProductModel product, String dpaprice) {
        // Reads the adapter's context, which is set only after the first onCreateViewHolder. A
        // host that matches none of the listed activity types leaves the call without effect. Each
        // host gets the same DPA price string and product, under its own method name.
        Context context = adapter.context;
        if (context instanceof Wizard_order_2_pro) {
            ((Wizard_order_2_pro) context).openDiscountAuth(dpaprice, product);
        } else if (context instanceof Wizard_presupuesto_2_pro) {
            ((Wizard_presupuesto_2_pro) context).openDiscountsActivity(dpaprice, product);
        } else if (context instanceof Wizard_order_2_pro_p1) {
            ((Wizard_order_2_pro_p1) context).openPreAuthorizedDiscounts(dpaprice, product);
        } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
            ((Wizard_presupuesto_2_pro_p1) context).applyDpaPrice(dpaprice, product);
        } else if (context instanceof Productos) {
            ((Productos) context).showPreAuthDiscounts(dpaprice, product);
        } else if (context instanceof CargaRapidaActivity) {
            ((CargaRapidaActivity) context).openDiscountApproval(dpaprice, product);
        }
    }

    @NonNull
    @Override
    public final String getSectionName(int position) {

            return products.get(position).getName().substring(0, 1);

    }

    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // inflateLayoutAttach is given false for attaching, leaving the header detached for
        // RecyclerView to add. onBindHeaderViewHolder casts itemView to TextView, so view_header's
        // root must be a TextView.
        return new SimpleViewHolder(UiHelpers.inflateLayoutAttach(parent, R.layout.view_header, parent, false));
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same columnConfig character as getHeaderId, so the text matches the grouping. A
        // non-empty displayMode other than "1" or "2" writes "". An empty displayMode leaves the
        // view untouched.
        String text = "";

        if(!displayMode.equals("")){
            if(displayMode.equals("1")){
                // substring(1, 2) needs columnConfig to be at least two characters long, and
                // substring(2, 3) below needs three. A shorter string throws here.
                text = HelperApp.getHeaderValue(columnConfig.substring(1, 2), products.get(position));
            }else if(displayMode.equals("2")){
                text = HelperApp.getHeaderValue(columnConfig.substring(2, 3), products.get(position));
            }

            ((TextView)holder.itemView).setText(text);
        }
    }

    @Override
    public final long getHeaderId(int position) {

        // Turns the group value into a number by doubling the running id and adding each character
        // code (id = 2*id + c). Example: "AB" gives 65, then 65 + 66 + 65 = 196. Equal group
        // values give equal ids, and the sticky-header library groups adjacent rows by that. Long
        // values wrap around in long arithmetic, but the result is still deterministic. An empty
        // value or displayMode "" gives 0.
        long id = 0;
        if(!displayMode.equals("")){
            if(displayMode.equals("1")){
                String groupValue = HelperApp.getHeaderValue(columnConfig.substring(1, 2), products.get(position));
                int len = groupValue.length();
                char buff[] = groupValue.toCharArray();
                for (int i = 0; i < len; i++) {
                    id += buff[i] + id;
                }
            }else if(displayMode.equals("2")){
                String groupValue = HelperApp.getHeaderValue(columnConfig.substring(2, 3), products.get(position));
                int len = groupValue.length();
                char buff[] = groupValue.toCharArray();
                for (int i = 0; i < len; i++) {
                    id += buff[i] + id;
                }
            }
        }


        return id;
    }


    /**
     * A bare holder for the sticky header view. All header binding is done on its itemView in
     * onBindHeaderViewHolder.
     */
    public class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(@NonNull View v) {
            super(v);
        }
    }

    @NonNull
    @Override
    public ProductDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Assigns the adapter-wide state (context, callbacks, dbHelper, filters, placeholderUrl,
        // viewType) that binding depends on. It runs again for every new holder and overwrites
        // those fields with the same values.
        View view = null;
        context = parent.getContext();
        PackageManager packageManager = context.getPackageManager();
        callbacks = ((ProductCallbacks) context);
        dbHelper = AppDatabase.getInstance(context);

        // When the config flag is enabled, discounts from every empresa apply and the filter is
        // empty. Otherwise discount queries are limited to this empresa.
        dtoFilter = dbHelper.isConfigEnabled("DTOAUTOCOMPARTIR", empresa) ? "" : " AND empresa=" + empresa;
        despreFilter = dbHelper.isConfigEnabled("DESPREAUTCOMPARTIR", empresa) ? "" : " AND empresa=" + empresa;
        Cursor cur;
        String server;
        try {

            // Reads column 3 of the first SERVER row from the app master table. The cursor is
            // closed on the success path only.
            cur = AppDatabase.getInstance(context).getAppMaster("SERVER");
            if (cur != null && cur.getCount() > 0) {

                cur.moveToFirst();

                server = cur.getString(3);
            } else server = "";
            if (cur != null) cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the lookup sets the server to the literal "ocupado", so
            // placeholderUrl then begins with that word instead of a host.
            server = "ocupado";
        }
        placeholderUrl = server + "/uploads/" + dbHelper.resolveEmpresa(empresa) + "/prodnoex.jpg";
        this.viewType = viewType;
        // listType 4 and 5 choose their own layouts whatever the view type. Only the remaining
        // list types split on displayMode and on view type.
        if (this.listType == 4) {
            view = UiHelpers.inflateLayout(parent, R.layout.product_layout_rapida, null);
        } else if (this.listType == 5) {
            view = UiHelpers.inflateLayout(parent, R.layout.product_layout_rapida_comodato, null);
        } else if (viewType == 0) {
            if (displayMode.equals(""))
                view = UiHelpers.inflateLayout(parent, R.layout.product_layout, null);
            else
                view = UiHelpers.inflateLayout(parent, R.layout.product_layout2, null);
        } else {
            view = UiHelpers.inflateLayout(parent, R.layout.product_layout_grid, null);
        }
        return new ProductDetailHolder(view);
    }


    /**
     * Appends a right-aligned black TextView cell to the table row. textsize is in dip, and bold
     * is passed straight to setTypeface as a style (Typeface.BOLD or NORMAL).
     */
    public final void addCell(TableRow tr, String text, float textsize, TableRow.LayoutParams tableRowParams, int bold) {
        int color = context.getResources().getColor(R.color.black);

        String questionMark = text;

        TextView textView = new TextView(context);
        textView.setText(questionMark);
        textView.setGravity(Gravity.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
        textView.setLayoutParams(tableRowParams);
        textView.setTypeface(null, bold);
        textView.setTextColor(color);
        tr.addView(textView);
    }

    /**
     * Removes only the first entry whose code equals the product's code. Duplicates beyond that
     * stay, and no match leaves the list unchanged.
     */
    public final void removeModel(List<ProductModel> list, ProductModel product) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCode().equals(product.getCode())) {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * Puts the given product at the index of the first entry with the same code, by a remove
     * followed by an add at that index, then redraws everything with notifyDataSetChanged. No
     * match changes nothing and sends no notification.
     */
    public final void replaceProduct(ProductModel product) {
        String id = product.getCode();
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getCode().equals(id)) {
                products.remove(products.get(i));
                products.add(i, product);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Set to true the first time any of positions 0 to 2 is bound, and never reset in the shown
     * code.
     */
    public boolean preloaded = false;

    /**
     * Fills one card: image and identifiers, category lines, the price block for list types other
     * than 0, 2 and 3, column visibility from columnFlags, header labels, final price with bonuses
     * and taxes, stock, badges, and then all listeners. Handlers look the product up by the code
     * in the row's identifier view, so they act on whatever product the holder currently shows.
     * Recycled holders get every visibility set again, because earlier binds may have hidden
     * views.
     */
    @Override
    public void onBindViewHolder(ProductDetailHolder holder, int position) {
        final ProductDetailHolder finalHolder = holder;
        // Must come first: setCardColor, called later in this bind, paints lastHolder's card.
        lastHolder = finalHolder;
        if (!preloaded && position < 3) {
            preloaded = true;
        }
        String columnas = columnFlags;

        // listType 4 (quick load) skips the image entirely. Every other list type loads the
        // product image through Glide and opens the gallery on tap.
        if (listType != 4) {
            urlimage = HelperApp.getProductImageUrl(products.get(position), context, callbacks.getUsuario(), callbacks.getOperacion());
            RequestBuilder<Drawable> builder = Glide.with(context).load(urlimage);

            // Returning false from both callbacks lets Glide carry on with its normal handling: it
            // sets the loaded drawable or applies its error handling.
            builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (finalHolder.image.getDrawable() == null) {
                        new Thread(new ImageLoadRunnable(ProductAdapter2.this, finalHolder));
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

            });

            builder.into(holder.image);

            // The hidden-or-not URL text keeps the exact URL requested for this row.
            holder.urlText.setText(urlimage);

            // lastHolder is the same holder at this point. The lambda captures the bind-time
            // position, and it needs connectivity: offline it only shows the connection toast.
            lastHolder.image.setOnClickListener(v -> {
                if (HelperApp.isOnline(context, true)) {

                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", callbacks.getUsuario());
                    intent.putExtra("codigo", products.get(position).getCode());
                    intent.putExtra("name", products.get(position).getName());
                    intent.putExtra("modoproductos", listType);
                    intent.putExtra("operacion", callbacks.getOperacion());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The full code, including any "_" suffix, serves as the item tag and as identifierText.
        // Every click handler reads identifierText back to find the product.
        holder.itemView.setTag(products.get(position).getCode());
        String code = products.get(position).getCode();
        holder.identifierText.setText(code);
        code = products.get(position).getName();
        holder.titleText.setText(code);
        // The visible code drops everything from the first underscore. Example: "123_2" shows as
        // "123".
        code = products.get(position).getCode().split("_")[0];
        holder.codeText.setText(code);
        code = products.get(position).getCodAlfa();
        holder.alphaCodeText.setText(code);

        // Looks up by full code and client identifier. Element 0 fills the last-purchase text and
        // element 1 the promo text. Both are also used below to decide whether those columns may
        // show.
        String[] lastpurchase = dbHelper.loadPromVentas(products.get(position).getCode(), cliente.getIdentificador());

        holder.lastPurchaseText.setText(lastpurchase[0]);
        holder.promoText.setText(lastpurchase[1]);

        // pp is true when the auxiliary text is empty. pbnunf (ocp "1") hides the final price and
        // info blocks. desnufa (cmp "0") hides the discount, DPA and menu controls further down.
        boolean pp, desnufa, pbnunf;
        pp = products.get(position).getAuxiliar().isEmpty();
        pbnunf = products.get(position).getOcp().equals("1");
        desnufa = products.get(position).getCmp().equals("0");
        if (pp) {
            holder.auxText.setVisibility(View.GONE);
        } else {
            holder.auxText.setVisibility(View.VISIBLE);
            code = products.get(position).getAuxiliar();
            holder.auxText.setText(code);
            // With a link configured, the auxiliary text gets a URLSpan, LinkMovementMethod and a
            // click listener that starts the prebuilt whatsapp intent.
            if (!urlLink.equals("")) {
                SpannableString mySpannableString = new SpannableString(products.get(position).getAuxiliar());
                mySpannableString.setSpan(
                        new URLSpan(":" + urlLink),
                        0,
                        0,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                holder.auxText.setText(mySpannableString);
                holder.auxText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.auxText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(whatsappIntent);
                    }
                });
            }

        }

        // The action link reads the code and title back from the views and hands both to the host
        // through ProductCallbacks.onProductAction.
        if (showAction) {
            holder.stockLinkText.setVisibility(View.VISIBLE);
            holder.stockLinkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView identificador = (TextView) holder.itemView.findViewById(R.id.identificador);
                    TextView tTitle = (TextView) holder.itemView.findViewById(R.id.card_title);
                    callbacks.onProductAction(identificador.getText().toString(), tTitle.getText().toString());
                }
            });

            if (!actionText.equals(""))
                holder.stockLinkText.setText(actionText);
        } else
            holder.stockLinkText.setVisibility(View.GONE);

        View infolayout = holder.infoLayout;

        // With pbnunf, the info layout is GONE in view type 0 but INVISIBLE otherwise. INVISIBLE
        // keeps the space reserved, so those cards keep their size.
        if (pbnunf) {
            holder.finalPriceLayout.setVisibility(View.GONE);


            if (viewType == 0) {
                infolayout.setVisibility(View.GONE);
            } else {
                infolayout.setVisibility(View.INVISIBLE);
            }
        } else {

            holder.finalPriceLayout.setVisibility(View.VISIBLE);
            infolayout.setVisibility(View.VISIBLE);
        }
        // displayMode "" fills four separate fields. Otherwise categoryText and speciesText are
        // seeded through setTextReturnBuilder, and the returned builders are extended into
        // combined category and species lines.
        if (listType != 4) {
            if (displayMode.equals("")) {

                code = products.get(position).getRubro();
                holder.categoryText.setText(code);
                code = products.get(position).getSubrubro();
                holder.subcategoryText.setText(code);
                code = products.get(position).getEspecie();
                holder.speciesText.setText(code);
                code = products.get(position).getSubespecie();
                holder.subspeciesText.setText(code);


            } else {
                code = products.get(position).getRubro();
                StringBuilder sb = UiHelpers.setTextReturnBuilder(holder.categoryText, code);
                // The " - " separator is added only when the rubro is non-empty, so a product with
                // only a subrubro shows no dangling dash. The species line below follows the same
                // rule.
                code = products.get(position).getRubro().equals("") ? "" : " - ";
                sb.append(code);

                code = products.get(position).getSubrubro();

                sb.append(code);
                code = sb.toString();

                holder.subcategoryText.setText(code);

                code = products.get(position).getEspecie();
                StringBuilder sb2 = UiHelpers.setTextReturnBuilder(holder.speciesText, code);
                code = products.get(position).getEspecie().equals("") ? "" : " - ";
                sb2.append(code);

                code = products.get(position).getSubespecie();


                sb2.append(code);


                code = sb2.toString();

                holder.subspeciesText.setText(code);
            }
        }

        View discountlayout = holder.discountLayout;
        TextView label6 = holder.label6;
        TextView bonificaciontext = holder.bonusText;
        TextView bonificacionLabel = holder.bonusLabel;
        TextView label7 = holder.label7;
        TextView iva = holder.vatText;
        TextView impuesto = holder.internalTaxText;

        TextView label2 = holder.label2;
        TextView label1 = holder.label1;

        TextView pricebox = holder.priceText;
        EditText number = holder.numberEdit;
        TextView discountText = holder.discountText;

        double precioFinal;
        // List types 0, 2 and 3 skip pricing altogether and set precioFinal to 0. Every other type
        // shows the list price and quantity and goes on to the full price computation below.
        if (listType != 0 && listType != 2 && listType != 3) {
            discountText.setText(products.get(position).getDescuentos());
            // listType 1 is a read-only catalogue view. Quantity, stock, category lines and
            // buttons are hidden, and the second info layout replaces the first.
            if (listType == 1) {

                discountlayout.setVisibility(View.GONE);
                number.setVisibility(View.GONE);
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

                discountText.setText("Según Cantidad");


                infolayout.setVisibility(View.GONE);
                holder.infoLayout2.setVisibility(View.VISIBLE);


                // pbnunf hides every price and tax view. Otherwise view type 0 shows them all, and
                // the other view type hides them and shows only the final-price layout.
                if (pbnunf) {


                    holder.finalPriceLayout.setVisibility(View.GONE);
                    label1.setVisibility(View.GONE);
                    label2.setVisibility(View.GONE);
                    label6.setVisibility(View.GONE);
                    label7.setVisibility(View.GONE);
                    pricebox.setVisibility(View.GONE);
                    discountText.setVisibility(View.GONE);
                    bonificacionLabel.setVisibility(View.GONE);
                    bonificaciontext.setVisibility(View.GONE);
                    impuesto.setVisibility(View.GONE);
                    iva.setVisibility(View.GONE);

                } else {

                    holder.finalPriceLayout.setVisibility(View.VISIBLE);
                    if (viewType == 0) {

                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.VISIBLE);
                        label6.setVisibility(View.VISIBLE);
                        label7.setVisibility(View.VISIBLE);
                        pricebox.setVisibility(View.VISIBLE);
                        discountText.setVisibility(View.VISIBLE);
                        bonificacionLabel.setVisibility(View.VISIBLE);
                        bonificaciontext.setVisibility(View.VISIBLE);
                        impuesto.setVisibility(View.VISIBLE);
                        iva.setVisibility(View.VISIBLE);


                    } else {
                        label1.setVisibility(View.GONE);
                        label2.setVisibility(View.GONE);
                        holder.label3.setVisibility(View.GONE);
                        label6.setVisibility(View.GONE);
                        label7.setVisibility(View.GONE);
                        pricebox.setVisibility(View.GONE);
                        discountText.setVisibility(View.GONE);
                        bonificacionLabel.setVisibility(View.GONE);
                        bonificaciontext.setVisibility(View.GONE);
                        impuesto.setVisibility(View.GONE);
                        iva.setVisibility(View.GONE);
                    }
                }

            }

            // getPrice must hold a plain decimal string such as "150.5". It is parsed here outside
            // any try, and this value seeds precioFinal.
            pricebox.setText("$" + HelperApp.formatAmount(context, Double.parseDouble(products.get(position).getPrice())));
            number.setText(HelperApp.formatNumber(context, products.get(position).getNumber()));
            precioFinal = Double.parseDouble(products.get(position).getPrice());
        } else {
            // With no price section, the last-purchase and promo rows are hidden too. The species
            // labels are made bold, and no visibility is set for them here.
            pricebox.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);
            holder.descriptionText.setVisibility(View.GONE);
            number.setVisibility(View.GONE);
            label1.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
            holder.label3.setVisibility(View.GONE);

            impuesto.setVisibility(View.GONE);
            label6.setVisibility(View.GONE);

            iva.setVisibility(View.GONE);
            label7.setVisibility(View.GONE);

            holder.buttonsLayout.setVisibility(View.GONE);
            holder.lastPurchaseText.setVisibility(View.GONE);
            holder.promoText.setVisibility(View.GONE);
            holder.lastPurchaseLabel.setVisibility(View.GONE);
            holder.promoLabel.setVisibility(View.GONE);
            holder.label8.setTypeface(null, Typeface.BOLD);
            holder.label9.setTypeface(null, Typeface.BOLD);
            bonificacionLabel.setVisibility(View.GONE);
            bonificaciontext.setVisibility(View.GONE);
            infolayout.setVisibility(View.GONE);
            discountlayout.setVisibility(View.GONE);
            precioFinal = 0;
        }


        // ocultar overrides every earlier visibility choice for the info layout.
        if (ocultar) {
            infolayout.setVisibility(View.GONE);
        }
        // Each column follows the same two-step rule. The outer test hides the column unless the
        // flag string is too short to reach it or holds '1' there. The inner test forces it
        // visible only when the flag really is '1'. Example: columnFlags "10" shows the price,
        // hides discounts, and leaves the final price (index 2) with whatever visibility it
        // already had.
        try {
            int len = columnas.length();
            // The price column also needs a non-empty price, listType other than 0, and ocultar
            // false. In the non-zero view type it is hidden even when flagged.
            if (listType != 0 && !products.get(position).getPrice().isEmpty() && (len <= 0 || columnas.substring(0, 1).equals("1")) && !ocultar) {

                if (!products.get(position).getPrice().isEmpty() && len > 0 && columnas.substring(0, 1).equals("1") && !ocultar) {
                    if (viewType == 0) {

                        pricebox.setVisibility(View.VISIBLE);
                        label1.setVisibility(View.VISIBLE);

                    } else {

                        pricebox.setVisibility(View.GONE);
                        label1.setVisibility(View.GONE);
                    }
                }
            } else {

                pricebox.setVisibility(View.GONE);
                label1.setVisibility(View.GONE);


            }
            // Discounts follow the price rule, keyed on a non-empty discount text and flag index
            // 1.
            if (listType != 0 && !products.get(position).getDescuentos().isEmpty() && (len <= 1 || columnas.substring(1, 2).equals("1")) && !ocultar) {

                if (!products.get(position).getDescuentos().isEmpty() && len > 1 && columnas.substring(1, 2).equals("1") && !ocultar) {
                    if (viewType == 0) {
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


            // The final price shows in both view types when flagged. Only its label, label3, is
            // limited to view type 0.
            if (listType != 0 && (len <= 2 || columnas.substring(2, 3).equals("1")) && !ocultar) {

                if (len > 2 && columnas.substring(2, 3).equals("1") && !ocultar) {
                    holder.descriptionText.setVisibility(View.VISIBLE);
                    if (viewType == 0) {
                        holder.label3.setVisibility(View.VISIBLE);
                    } else {
                        holder.label3.setVisibility(View.GONE);
                    }
                }

            } else {
                holder.descriptionText.setVisibility(View.GONE);
                holder.label3.setVisibility(View.GONE);
            }
            // Category, subcategory, species, subspecies, internal tax, IVA, last purchase, promo
            // and bonus are always hidden in view type 1. Labels 4, 5, 8 and 9 become visible only
            // with displayMode "", since product_layout2 shows combined lines without them.
            if (listType != 0 && !products.get(position).getRubro().isEmpty() && (len <= 3 || (columnas.substring(3, 4).equals("1"))) && !(viewType == 1)) {
                if (!products.get(position).getRubro().isEmpty() && len > 3 && (columnas.substring(3, 4).equals("1"))) {

                    holder.categoryText.setVisibility(View.VISIBLE);
                    if (displayMode.equals(""))
                        holder.label4.setVisibility(View.VISIBLE);
                }
            } else {

                holder.categoryText.setVisibility(View.GONE);
                holder.label4.setVisibility(View.GONE);

            }

            if (listType != 0 && !products.get(position).getSubrubro().isEmpty() && (len <= 4 || columnas.substring(4, 5).equals("1")) && !(viewType == 1)) {
                if (!products.get(position).getSubrubro().isEmpty() && len > 4 && columnas.substring(4, 5).equals("1")) {

                    holder.subcategoryText.setVisibility(View.VISIBLE);
                    if (displayMode.equals(""))
                        holder.label5.setVisibility(View.VISIBLE);
                }

            } else {

                holder.subcategoryText.setVisibility(View.GONE);
                holder.label5.setVisibility(View.GONE);
            }
            // Internal tax needs a non-zero amount. IVA below needs only its flag, so a 0% IVA row
            // can still show.
            if (listType != 0 && products.get(position).getImpinternos() != 0 && (len <= 5 || columnas.substring(5, 6).equals("1")) && !ocultar && !(viewType == 1)) {

                if (products.get(position).getImpinternos() != 0 && len > 5 && columnas.substring(5, 6).equals("1") && !ocultar) {
                    impuesto.setVisibility(View.VISIBLE);
                    label6.setVisibility(View.VISIBLE);
                }
            } else {
                impuesto.setVisibility(View.GONE);
                label6.setVisibility(View.GONE);
            }
            if (listType != 0 && (len <= 6 || columnas.substring(6, 7).equals("1")) && !ocultar && !(viewType == 1)) {

                if (len > 6 && columnas.substring(6, 7).equals("1") && !ocultar) {
                    iva.setVisibility(View.VISIBLE);
                    label7.setVisibility(View.VISIBLE);
                }
            } else {
                iva.setVisibility(View.GONE);
                label7.setVisibility(View.GONE);

            }
            if (listType != 0 && !products.get(position).getEspecie().isEmpty() && (len <= 7 || columnas.substring(7, 8).equals("1")) && !(viewType == 1)) {
                if (!products.get(position).getEspecie().isEmpty() && len > 7 && columnas.substring(7, 8).equals("1")) {

                    holder.speciesText.setVisibility(View.VISIBLE);
                    if (displayMode.equals(""))
                        holder.label8.setVisibility(View.VISIBLE);
                }
            } else {
                holder.speciesText.setVisibility(View.GONE);
                holder.label8.setVisibility(View.GONE);

            }
            if (listType != 0 && !products.get(position).getSubespecie().isEmpty() && (len <= 8 || columnas.substring(8, 9).equals("1")) && !(viewType == 1)) {
                if (!products.get(position).getSubespecie().isEmpty() && len > 8 && columnas.substring(8, 9).equals("1")) {

                    holder.subspeciesText.setVisibility(View.VISIBLE);
                    if (displayMode.equals(""))
                        holder.label9.setVisibility(View.VISIBLE);
                }
            } else {
                holder.subspeciesText.setVisibility(View.GONE);
                holder.label9.setVisibility(View.GONE);

            }
            // Code and alpha code are shown by default. They are hidden only when the flag string
            // reaches their index and holds something other than '1'. In list types 4 and 5 the
            // values show without labels.
            if (len > 9 && !columnas.substring(9, 10).equals("1")) {
                holder.codeText.setVisibility(View.GONE);
                holder.codeLabel.setVisibility(View.GONE);
            } else {
                holder.codeText.setVisibility(View.VISIBLE);
                holder.codeLabel.setVisibility(listType == 4 || listType == 5 ? View.GONE : View.VISIBLE);
            }

            if (len > 10 && !columnas.substring(10, 11).equals("1")) {
                holder.alphaCodeText.setVisibility(View.GONE);
                holder.alphaCodeLabel.setVisibility(View.GONE);
            } else {
                holder.alphaCodeText.setVisibility(View.VISIBLE);
                holder.alphaCodeLabel.setVisibility(listType == 4 || listType == 5 ? View.GONE : View.VISIBLE);
            }

            // Last purchase and promo depend on the strings loaded from loadPromVentas, not on
            // ProductModel fields.
            if (listType != 0 && !lastpurchase[0].isEmpty() && (len <= 11 || columnas.substring(11, 12).equals("1")) && !(viewType == 1)) {
                if (!lastpurchase[0].isEmpty() && len > 11 && columnas.substring(11, 12).equals("1")) {
                    holder.lastPurchaseText.setVisibility(View.VISIBLE);
                    holder.lastPurchaseLabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.lastPurchaseText.setVisibility(View.GONE);
                holder.lastPurchaseLabel.setVisibility(View.GONE);

            }

            if (listType != 0 && !lastpurchase[1].isEmpty() && (len <= 12 || columnas.substring(12, 13).equals("1")) && !(viewType == 1)) {
                if (!lastpurchase[1].isEmpty() && len > 12 && columnas.substring(12, 13).equals("1")) {
                    holder.promoText.setVisibility(View.VISIBLE);
                    holder.promoLabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.promoText.setVisibility(View.GONE);
                holder.promoLabel.setVisibility(View.GONE);

            }

            // The outer test needs bonificacion1 to be non-zero, and the inner test accepts any of
            // the three. Bonuses 0, 5, 0 therefore fall into the hiding branch.
            if (listType != 0 && (len <= 13 || columnas.substring(13, 14).equals("1")) && bonificacion1 != 0 && !(viewType == 1)) {
                if (len > 13 && columnas.substring(13, 14).equals("1") && (bonificacion1 != 0 || bonificacion2 != 0 || bonificacion3 != 0)) {
                    if (viewType == 0) {
                        bonificaciontext.setVisibility(View.VISIBLE);
                        bonificacionLabel.setVisibility(View.VISIBLE);
                    } else {
                        bonificaciontext.setVisibility(View.GONE);
                        bonificacionLabel.setVisibility(View.GONE);

                    }
                }
            } else {
                bonificaciontext.setVisibility(View.GONE);
                bonificacionLabel.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            // A failure part-way through leaves the remaining columns with the visibility set
            // earlier in this bind.
            Log.e("productadapter", "rompio antes");

        }


        // Label texts use the same index order as columnFlags. label3 keeps its layout text in
        // listType 4.
        try {
            if (headers != null && headers.length > 0) {
                int largo = headers.length;
                if (largo > 0 && !headers[0].isEmpty())
                    label1.setText("" + headers[0] + ": ");
                if (largo > 1 && !headers[1].isEmpty())
                    label2.setText(headers[1] + ": ");
                if (largo > 2 && !headers[2].isEmpty() && listType != 4)
                    holder.label3.setText(headers[2] + ": ");
                if (largo > 3 && !headers[3].isEmpty())
                    holder.label4.setText(headers[3] + ": ");
                if (largo > 4 && !headers[4].isEmpty())
                    holder.label5.setText(headers[4] + ": ");
                if (largo > 5 && !headers[5].isEmpty())
                    label6.setText(headers[5] + ": ");
                // The " 0%" placeholder is written on purpose. The price computation below
                // replaces the "0" with the product's IVA rate, so "IVA 0%: " becomes "IVA 21%: "
                // or similar.
                if (largo > 6 && !headers[6].isEmpty())
                    label7.setText(headers[6] + " 0%: ");
                if (largo > 7 && !headers[7].isEmpty())
                    holder.label8.setText(headers[7] + ": ");
                if (largo > 8 && !headers[8].isEmpty())
                    holder.label9.setText(headers[8] + ": ");
                if (largo > 9 && !headers[9].isEmpty())
                    holder.codeLabel.setText(headers[9] + ": ");
                if (largo > 10 && !headers[10].isEmpty())
                    holder.alphaCodeLabel.setText(headers[10] + ": ");
                if (largo > 11 && !headers[11].isEmpty())
                    holder.lastPurchaseLabel.setText(headers[11] + ": ");
                if (largo > 12 && !headers[12].isEmpty())
                    holder.promoLabel.setText(headers[12] + ": ");
                if (largo > 13 && !headers[13].isEmpty())
                    bonificacionLabel.setText(headers[13] + ": ");
            }
        } catch (Exception e) {

        }

        // Recomputes the display for priced list types. Discounts come from
        // HelperApp.applyDiscounts, the three bonuses cascade on the result, then internal tax and
        // IVA are added. The final amount goes to descriptionText.
        if (listType != 0 && listType != 2 && listType != 3) {

            double impinternos = products.get(position).getImpinternos();
            double porciva = products.get(position).getIva();
            boolean mostrardto1 = false;
            if (products.get(position).getDescuentos() != null) {
                // A discount text containing "100%" marks a gift row. Both taxes show "$0", and
                // precioFinal keeps the list price assigned in the price block above.
                mostrardto1 = products.get(position).getDescuentos().contains("100%") ? true : false;
            }
            //Hacer calculo de descuentos aplicar descuentos
            double listprice = Double.parseDouble(products.get(position).getPrice());
            double precioFinalaux = listprice;

            double[] lista = HelperApp.applyDiscounts(context, listprice, products.get(position).getDto(),
                    products.get(position).getDto1(), products.get(position).getDto2(),
                    products.get(position).getDto3(), products.get(position).getDto4(),
                    products.get(position).getDesprea(), products.get(position).getDtopromo());

            // listprice minus element 0 of the applyDiscounts result is the amount the bonuses are
            // applied to.
            precioFinalaux = listprice - lista[0];

            // Each bonus is a percentage of what the previous one left. Example: list 100 with a
            // discount of 10 gives 90. Bonus 10% is 9 (leaving 81), 5% is 4.05 (leaving 76.95),
            // and 2% is 1.539.
            double bon1 = (bonificacion1 / 100) * (precioFinalaux);
            precioFinalaux = precioFinalaux - bon1;
            double bon2 = (bonificacion2 / 100) * (precioFinalaux);
            precioFinalaux = precioFinalaux - bon2;
            double bon3 = (bonificacion3 / 100) * (precioFinalaux);

            // Shows the three percentages and the sum of the bonus amounts, as "(b1+b2+b3) $
            // total". showInfoDialog later splits this text on "$" to recover the total.
            bonificaciontext.setText("(" + HelperApp.formatAmount(context, bonificacion1) + "+" + HelperApp.formatAmount(context, bonificacion2) + "+" + HelperApp.formatAmount(context, bonificacion3) + ") $ " + (HelperApp.formatAmount(context, (bon1 + bon2 + bon3))));
            if (mostrardto1) {
                impuesto.setText("$0");
            } else {
                impuesto.setText("$" + HelperApp.formatAmount(context, impinternos));
                precioFinal = listprice - lista[0] - bon1 - bon2 - bon3 + impinternos;
            }

            if (mostrardto1) {
                iva.setText("$0");

            } else {
                // IVA is charged on the amount after discounts and all three bonuses. Internal tax
                // is added to the price but not taxed. Continuing the example with IVA 21%: 75.411
                // × 0.21 = 15.836, so the final price is 91.247 plus internal tax.
                double impiva = (porciva / 100) * (listprice - lista[0] - bon1 - bon2 - bon3);
                precioFinal += impiva;
                iva.setText("$" + HelperApp.formatAmount(context, impiva));
                // Fills the " 0%" placeholder left by the header loop with the formatted rate.
                // This only works when headers supplied an IVA label.
                label7.setText(label7.getText().toString().replace("0", HelperApp.formatAmount(context, porciva)));

            }

            // The discount text starts with listprice minus element 1 of applyDiscounts. It then
            // lists each non-zero discount and the desprea value. " | " comes before the first one
            // shown and "+" before the rest. Example: dto 0, dto1 10, dto2 5 gives "$x | 10%+5%".
            double descuento = listprice - lista[1];

            discountText.setText("$" + HelperApp.formatAmount(context, descuento) + (products.get(position).getDto() == 0 ? "" : " | " + HelperApp.formatNumber(context, String.valueOf(products.get(position).getDto())) + "%") + (products.get(position).getDto1() == 0 ? "" : (products.get(position).getDto() == 0 ? " | " : "+") + HelperApp.formatNumber(context, String.valueOf(products.get(position).getDto1())) + "%") + (products.get(position).getDto2() == 0 ? "" : (products.get(position).getDto() == 0 && (products.get(position).getDto1() == 0) ? " | " : "+") + HelperApp.formatNumber(context, String.valueOf(products.get(position).getDto2())) + "%") + (products.get(position).getDto3() == 0 ? "" : (products.get(position).getDto() == 0 && (products.get(position).getDto1() == 0) && (products.get(position).getDto2() == 0) ? " | " : "+") + HelperApp.formatNumber(context, String.valueOf(products.get(position).getDto3())) + "%") + (products.get(position).getDto4() == 0 ? "" : (products.get(position).getDto() == 0 && (products.get(position).getDto1() == 0) && (products.get(position).getDto2() == 0) && (products.get(position).getDto3() == 0) ? " | " : "+") + HelperApp.formatNumber(context, String.valueOf(products.get(position).getDto4())) + "%") + (products.get(position).getDesprea().equals("0") || products.get(position).getDesprea().equals("") ? "" : (products.get(position).getDto() == 0 && (products.get(position).getDto1() == 0) && (products.get(position).getDto2() == 0) && (products.get(position).getDto3() == 0) && (products.get(position).getDto4() == 0) ? " | " : "+") + HelperApp.formatNumber(context, products.get(position).getDesprea()) + "%"));

            // The final price is shown rounded by appendRoundedAmount, after the "$" the builder
            // starts with.
            String texto = StringViewUtils.appendRoundedAmount(context, precioFinal, new StringBuilder("$"));
            holder.descriptionText.setText(texto);
        }

        // Stock is shown for listType 0 even with stockMode 0. A stock value that fails to parse
        // displays "0".
        if (listType != 0 && stockMode == 0) {
            holder.stockText.setVisibility(View.GONE);
            holder.stockLabel.setVisibility(View.GONE);
        } else {
            holder.stockText.setVisibility(View.VISIBLE);
            holder.stockLabel.setVisibility(View.VISIBLE);

            try {


                Double newStock = Double.parseDouble(products.get(position).getStock());
                String text;
                // Mode 1 strips trailing zero decimals from the formatted number. For example
                // "12,00" becomes "12" and "12,0" becomes "12". Other modes swap the number for a
                // coloured label: zero or negative stock shows "[sin stock]".
                if (stockMode == 1) {
                    text = HelperApp.formatAmount(context, newStock).replace(",00", "");
                    if (text.endsWith(",0"))
                        text = text.replace(",0", "");
                } else {
                    int color = context.getResources().getColor(R.color.stock_verde);
                    if (newStock <= 0) {
                        text = "[sin stock]";
                        color = context.getResources().getColor(R.color.stock_rojo);
                    } else {
                        text = "[en stock]";
                    }
                    holder.stockText.setTextColor(color);
                }
                holder.stockText.setText(text);

            } catch (Exception e) {
                e.printStackTrace();
                holder.stockText.setText("0");
            }
        }

        // In the quick-load lists, a non-zero stockMode colours title and codes green or red by
        // stock. Parse failures leave the colours as they were.
        if ((listType == 4 || listType == 5) && !(stockMode == 0)) {
            try {


                Double newStock = Double.parseDouble(products.get(position).getStock());
                int color = context.getResources().getColor(R.color.stock_verde);

                if (newStock <= 0) {
                    color = context.getResources().getColor(R.color.stock_rojo);
                }
                holder.titleText.setTextColor(color);
                holder.codeText.setTextColor(color);
                holder.alphaCodeText.setTextColor(color);
            } catch (Exception ignored) {

            }


        }

        // "N" marks a product already added to the order, which gets the highlight colour #CCFF90.
        // Any other value gets a white card. Recycled holders are therefore always repainted.
        if (products.get(position).getEnable().equals("N"))
            setCardColor("#CCFF90");
        else
            setCardColor("#FFFFFF");

        boolean modifprecio = products.get(position).getModifprecio() == 1;
        // A gift is any of the five discount slots at exactly 100.
        boolean gift = products.get(position).getDto() == 100 || products.get(position).getDto1() == 100 || products.get(position).getDto2() == 100 || products.get(position).getDto3() == 100 || products.get(position).getDto4() == 100;

        if (products.get(position).isNew() || gift) {
            holder.typeText.setVisibility(View.VISIBLE);
            // The badge reads "Producto Duplicado", "REGALO", or both joined by " | ". The
            // separator is added only when the first part is non-empty.
            code = products.get(position).isNew() ? "Producto Duplicado" : "";
            holder.typeText.setText(gift ? StringViewUtils.appendBoth(StringViewUtils.newBuilder(code), code.equals("") ? "" : " | ", "REGALO") : code);
        } else
            holder.typeText.setVisibility(View.GONE);

        if (modifprecio)
            holder.priceModText.setVisibility(View.VISIBLE);
        else
            holder.priceModText.setVisibility(View.GONE);


        if (products.get(position).isModifdto())
            holder.discountModText.setVisibility(View.VISIBLE);
        else
            holder.discountModText.setVisibility(View.GONE);

        // The quantity field cannot take focus, so a tap runs the click listener and opens the
        // host's quantity dialog instead of the keyboard.
        number.setFocusable(false);
        number.setFocusableInTouchMode(false);
        number.setClickable(true);

        // Each wizard host gets the current text, the product, -1 and the row view.
        // CargaRapidaActivity and Productos have no branch here, so taps do nothing there.
        number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (context instanceof Wizard_order_2_pro) {
                    EditText num = (EditText) holder.itemView.findViewById(R.id.card_number);
                    ((Wizard_order_2_pro) context).showQuantityDialog(num.getText().toString(), products.get(position), -1, holder.itemView, (Wizard_order_2_pro) context);
                } else if (context instanceof Wizard_order_2_pro_p1) {
                    EditText num = (EditText) holder.itemView.findViewById(R.id.card_number);
                    ((Wizard_order_2_pro_p1) context).showProductQuantityDialog(num.getText().toString(), products.get(position), -1, holder.itemView, (Wizard_order_2_pro_p1) context);
                } else if (context instanceof Wizard_presupuesto_2_pro) {
                    EditText num = (EditText) holder.itemView.findViewById(R.id.card_number);
                    ((Wizard_presupuesto_2_pro) context).showProductQuantityDialog(num.getText().toString(), products.get(position), -1, holder.itemView, (Wizard_presupuesto_2_pro) context);
                } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                    EditText num = (EditText) holder.itemView.findViewById(R.id.card_number);
                    ((Wizard_presupuesto_2_pro_p1) context).showQuantityDialog(num.getText().toString(), products.get(position), -1, holder.itemView, (Wizard_presupuesto_2_pro_p1) context);
                }
            }
        });

        // Handles only the Done action. Any other action returns false untouched.
        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Unreadable input becomes "0" with nuevo 0, which takes the reset path below
                    // just like an explicit zero.
                    double nuevo = 0;
                    String newval;
                    try {
                        newval = holder.numberEdit.getText().toString();
                        nuevo = Double.parseDouble(newval);
                    } catch (Exception e) {
                        newval = "0";
                    }
                    String id = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();

                    // pos counts the entries passed before the match, so it is the matched
                    // product's index when written back below.
                    int pos = 0;
                    boolean condicion_ok = true;
                    for (ProductModel product : products) {
                        if (product.getName() != null && product.getCode() != null) {
                            if (product.getCode().equals(id)) {

                                // With unitMode "1", a quantity that is not a multiple of the
                                // product's step is turned into 0. That removes the product and
                                // shows an error toast after the reset.
                                if (unitMode.equals("1")) {

                                    switch (incrementMode) {
                                        case "1": //valor unitario
                                            try {
                                                double incremento = Double.parseDouble(product.incremento);
                                                // BigDecimal keeps decimal steps exact. With step
                                                // 0.5, quantity 2.5 leaves remainder 0 and passes,
                                                // while 2.3 leaves 0.3 and fails. A step of 0 always
                                                // fails, and an unparseable step lets any value
                                                // pass.
                                                if (incremento != 0 && BigDecimal.valueOf(nuevo).remainder(BigDecimal.valueOf(incremento)).signum() == 0)
                                                    condicion_ok = true;
                                                else
                                                    condicion_ok = false;
                                            } catch (Exception e) {
                                                condicion_ok = true;
                                                Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                                            }
                                            break;
                                        case "2": //valor bultos
                                            try {
                                                double incrementobulto = Double.parseDouble(product.getBulto());
                                                // Bulto steps use double remainder. With bulto 12,
                                                // quantity 30 leaves 6 and fails. A bulto of 0 gives
                                                // NaN, which also fails.
                                                if (nuevo % incrementobulto == 0)
                                                    condicion_ok = true;
                                                else
                                                    condicion_ok = false;
                                            } catch (Exception e) {
                                                condicion_ok = true;
                                                Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                                            }
                                            break;
                                    }
                                    if (!condicion_ok)
                                        nuevo = 0;
                                }

                                // The typed text is stored before the zero check. The reset branch
                                // then overwrites it with "0".
                                product.setNumber(HelperApp.formatNumber(context, newval));
                                // Any quantity change clears the manual-discount marker, because
                                // the discounts are taken again from the automatic rules.
                                holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                                product.modifdto = false;
                                // Zero covers empty, unparseable, explicit-zero and rejected
                                // quantities. All of them restore the client's stored price and
                                // remove the product from the host's selection.
                                if (nuevo == 0) {


                                    AppDatabase db = AppDatabase.getInstance(context);

                                    // The product is read again for this client with the full id.
                                    // With no row, the current product serves as the price source
                                    // instead.
                                    Cursor cur = db.getProductForClient(cliente, id, false, empresa);

                                    ProductModel prodprecioclie;
                                    if (cur != null && cur.getCount() > 0) {

                                        // parseCursor returns a list whose first element is itself
                                        // a list. Its first product carries prices computed with
                                        // the client's price list and the three bonuses.
                                        prodprecioclie = (ProductModel) ((List) ProductModel.parseCursor(cur, context, cliente.getListapre(), bonificacion1, bonificacion2, bonificacion3, cliente, empresa).get(0)).get(0);
                                    } else {
                                        prodprecioclie = product;
                                    }
                                    if (cur != null) cur.close();

                                    // Each host keeps its own list, counter and code set. The
                                    // counter drops only when it is non-zero and the code is
                                    // tracked, so zeroing the same product twice cannot go below
                                    // zero.
                                    if (context instanceof Wizard_order_2_pro) {
                                        removeModel(((Wizard_order_2_pro) context).selectedProducts, product);
                                        if (((Wizard_order_2_pro) context).selectedCount != 0) {
                                            if (((Wizard_order_2_pro) context).selectedCodes.contains(product.getCode())) {
                                                ((Wizard_order_2_pro) context).selectedCount--;
                                                ((Wizard_order_2_pro) context).selectedCodes.remove(product.getCode());
                                                ((Wizard_order_2_pro) context).updateBadge();
                                            }
                                        }

                                    } else if (context instanceof Wizard_order_2_pro_p1) {
                                        removeModel(((Wizard_order_2_pro_p1) context).products, product);
                                        if (((Wizard_order_2_pro_p1) context).addedCount != 0) {
                                            if (((Wizard_order_2_pro_p1) context).addedCodes.contains(product.getCode())) {
                                                ((Wizard_order_2_pro_p1) context).addedCount--;
                                                ((Wizard_order_2_pro_p1) context).addedCodes.remove(product.getCode());
                                                ((Wizard_order_2_pro_p1) context).updateBadge();
                                            }
                                        }

                                    } else if (context instanceof Wizard_presupuesto_2_pro) {
                                        removeModel(((Wizard_presupuesto_2_pro) context).products, product);
                                        if (((Wizard_presupuesto_2_pro) context).productCount != 0) {
                                            if (((Wizard_presupuesto_2_pro) context).confirmedNames.contains(product.getCode())) {
                                                ((Wizard_presupuesto_2_pro) context).productCount--;
                                                ((Wizard_presupuesto_2_pro) context).confirmedNames.remove(product.getCode());
                                                ((Wizard_presupuesto_2_pro) context).updateBadgeCount();
                                            }
                                        }

                                    } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                                        removeModel(((Wizard_presupuesto_2_pro_p1) context).selectedProducts, product);
                                        if (((Wizard_presupuesto_2_pro_p1) context).itemCount != 0) {
                                            if (((Wizard_presupuesto_2_pro_p1) context).itemCodes.contains(product.getCode())) {
                                                ((Wizard_presupuesto_2_pro_p1) context).itemCount--;
                                                ((Wizard_presupuesto_2_pro_p1) context).itemCodes.remove(product.getCode());
                                                ((Wizard_presupuesto_2_pro_p1) context).updateCounter();
                                            }
                                        }
                                    } else if (context instanceof CargaRapidaActivity) {
                                        removeModel(((CargaRapidaActivity) context).listaproductoscurso, product);
                                        if (((CargaRapidaActivity) context).itemCount != 0) {
                                            if (((CargaRapidaActivity) context).array_count.contains(product.getCode())) {
                                                ((CargaRapidaActivity) context).itemCount--;
                                                ((CargaRapidaActivity) context).array_count.remove(product.getCode());
                                                ((CargaRapidaActivity) context).total -= Double.parseDouble(product.priceoriginal);
                                                ((CargaRapidaActivity) context).refreshBadgeAndTotals();
                                            }
                                        }
                                        Log.e("productadapter", "despues=" + ((CargaRapidaActivity) context).listaproductoscurso.size());
                                    }
                                    // Returns the product to its unselected state: quantity "0",
                                    // enable "S" (white card), and no manual price flag.
                                    product.setNumber("0");
                                    product.setEnable("S");
                                    product.modifprecio = 0;
                                    holder.numberEdit.setText("0");

                                    double listprice = Double.parseDouble(prodprecioclie.price);

                                    double dto1 = product.dto;
                                    double dto2 = product.dto1;
                                    double dto3 = product.dto2;
                                    double dto4 = product.dto3;
                                    double dto5 = product.dto4;

                                    String text;
                                    // The gift check uses the discounts in force before the reset,
                                    // because the product's dto fields are overwritten from the
                                    // fresh record only afterwards. Without a gift, taxes and
                                    // final price come from the fresh record. A gift shows "$<list
                                    // price> | 100%", for example "$150.0 | 100%".
                                    if (dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100 && dto5 != 100) {
                                        text = prodprecioclie.descuentos;


                                        ((TextView) holder.itemView.findViewById(R.id.iva)).setText("$" + HelperApp.formatAmount(context, Double.parseDouble(prodprecioclie.iva_importe)));

                                        holder.internalTaxText.setText(StringViewUtils.appendRoundedAmount(context, prodprecioclie.impinternos, new StringBuilder("$")));
                                        ((TextView) holder.itemView.findViewById(R.id.card_description)).setText("$" + HelperApp.formatAmount(context, Double.parseDouble(prodprecioclie.getDescription())));

                                        product.iva_importe = prodprecioclie.iva_importe;
                                        product.impinternos = prodprecioclie.impinternos;
                                        product.setDescription(prodprecioclie.getDescription());
                                        product.priceoriginal = prodprecioclie.getDescription();
                                    } else {
                                        text = "$" + String.valueOf(listprice) + " | 100%";
                                    }

                                    ((TextView) holder.itemView.findViewById(R.id.descuentos)).setText(text);//descuentos
                                    holder.priceText.setText(StringViewUtils.appendRoundedAmount(context, listprice, new StringBuilder("$")));

                                    holder.priceModText.setVisibility(View.GONE);

                                    product.descuentos = text;

                                    // Copies the fresh price and discounts back so later
                                    // recalculations start from the client's stored values.
                                    product.price = prodprecioclie.price;
                                    product.modifprecio = 0;
                                    product.dto = prodprecioclie.dto;
                                    product.dto1 = prodprecioclie.dto1;
                                    product.dto2 = prodprecioclie.dto2;
                                    product.dto3 = prodprecioclie.dto3;
                                    product.dto4 = prodprecioclie.dto4;

                                    ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));

                                    // The error toast appears only when the zero came from a
                                    // failed step check, not from a typed zero.
                                    if (!condicion_ok)

                                        HelperApp.showToast(R.color.toast_error, context, context.getString(R.string.txt_error_value_cant));
                                } else {

                                    // A non-zero quantity gets its automatic discounts from the
                                    // client, discount group, quantity, promo and step data. It is
                                    // then priced the same way as in the bind: discounts, the
                                    // cascading bonuses, IVA on the result, plus internal tax.
                                    double listprice = Double.parseDouble(product.price);
                                    try {
                                        double[] descuentos = AppDatabase.getInstance(context).findDtoAuto(cliente, product.grupo_dto, Double.parseDouble(product.getNumber()), empresa, product.getCantpromo(), product.getIdpromo(), product.incremento, product.getBulto());
                                        double dto1 = descuentos[0];
                                        double dto2 = descuentos[1];
                                        double dto3 = descuentos[2];
                                        double dto4 = descuentos[3];
                                        double dto5 = descuentos[4];


                                        double[] lista2 = HelperApp.applyDiscounts(context, listprice, dto1,
                                                dto2, dto3,
                                                dto4, dto5,
                                                product.getDesprea(), product.getDtopromo());

                                        // Element 0 of the applyDiscounts result is kept as the
                                        // final price only for gift rows. Otherwise it is replaced
                                        // below by base + IVA + internal tax.
                                        double precioFinal = lista2[0];
                                        double descuento = listprice - lista2[1];
                                        String descuentosTexto = HelperApp.buildDiscountText(context, "$", HelperApp.formatAmount(context, descuento), new String[]{HelperApp.formatNumber(context, String.valueOf(dto1)), HelperApp.formatNumber(context, String.valueOf(dto2)), HelperApp.formatNumber(context, String.valueOf(dto3)), HelperApp.formatNumber(context, String.valueOf(dto4)), HelperApp.formatNumber(context, String.valueOf(dto5)), HelperApp.formatNumber(context, product.getDesprea())});

                                        //bonificacion
                                        double neto = listprice - descuento;
                                        // conBon1 and conBon2 come from UiHelpers.computeRemainder
                                        // applied to the first two bonus percentages in turn. The
                                        // third bonus is then taken as a percentage of conBon2.
                                        double conBon1 = UiHelpers.computeRemainder(bonificacion1, 100.0, neto, neto);
                                        double conBon2 = UiHelpers.computeRemainder(bonificacion2, 100.0, conBon1, conBon1);
                                        double bon3 = (bonificacion3 / 100) * conBon2;

                                        double impiva = 0;
                                        // When any discount is 100, no IVA is computed and impiva
                                        // stays 0. The stored IVA amount is then "0.0".
                                        if (dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100 && dto5 != 100) {
                                            double base = conBon2 - bon3;
                                            //Impuesto IVA
                                            impiva = product.iva * base / 100;
                                            ((TextView) holder.itemView.findViewById(R.id.iva)).setText("$" + HelperApp.formatAmount(context, impiva));

                                            //Impuesto internos
                                            precioFinal = base + impiva + product.impinternos;
                                        }

                                        // Stored unformatted through String.valueOf, for example
                                        // "91.247", because priceoriginal is later parsed with
                                        // Double.parseDouble for the quick-load total.
                                        String textview = String.valueOf(precioFinal);
                                        product.descuentos = descuentosTexto;
                                        product.setDescription(textview);
                                        product.priceoriginal = textview;
                                        product.dto = dto1;
                                        product.dto1 = dto2;
                                        product.dto2 = dto3;
                                        product.dto3 = dto4;
                                        product.dto4 = dto5;
                                        product.iva_importe = String.valueOf(impiva);


                                        ((TextView) holder.itemView.findViewById(R.id.card_description)).setText("$" + HelperApp.formatAmount(context, precioFinal));
                                        ((TextView) holder.itemView.findViewById(R.id.descuentos)).setText(descuentosTexto);

                                    } catch (Exception e) {
                                        StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                                    }


                                    // Counters and code sets grow only when the product is not yet
                                    // "N". A second quantity change on an already added product
                                    // updates its data without counting it again.
                                    String selector = "N";
                                    if (context instanceof Wizard_order_2_pro) {
                                        if (!product.getEnable().equals(selector)) {
                                            ((Wizard_order_2_pro) context).selectedCount++;
                                            ((Wizard_order_2_pro) context).selectedCodes.add(product.getCode());
                                            ((Wizard_order_2_pro) context).updateBadge();
                                        }
                                        ((Wizard_order_2_pro) context).updateSelectedProducts(((Wizard_order_2_pro) context).selectedProducts, product, true);

                                    } else if (context instanceof Wizard_order_2_pro_p1) {
                                        if (!product.getEnable().equals(selector)) {
                                            ((Wizard_order_2_pro_p1) context).addedCount++;
                                            ((Wizard_order_2_pro_p1) context).addedCodes.add(product.getCode());
                                            ((Wizard_order_2_pro_p1) context).updateBadge();
                                        }
                                        ((Wizard_order_2_pro_p1) context).updateItems(((Wizard_order_2_pro_p1) context).products, product, true);

                                    } else if (context instanceof Wizard_presupuesto_2_pro) {
                                        if (!product.getEnable().equals(selector)) {
                                            ((Wizard_presupuesto_2_pro) context).productCount++;
                                            ((Wizard_presupuesto_2_pro) context).confirmedNames.add(product.getCode());
                                            ((Wizard_presupuesto_2_pro) context).updateBadgeCount();
                                        }
                                        ((Wizard_presupuesto_2_pro) context).updateItems(((Wizard_presupuesto_2_pro) context).products, product, true);

                                    } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                                        if (!product.getEnable().equals(selector)) {
                                            ((Wizard_presupuesto_2_pro_p1) context).itemCount++;
                                            ((Wizard_presupuesto_2_pro_p1) context).itemCodes.add(product.getCode());
                                            ((Wizard_presupuesto_2_pro_p1) context).updateCounter();
                                        }
                                        ((Wizard_presupuesto_2_pro_p1) context).updateSelection(((Wizard_presupuesto_2_pro_p1) context).selectedProducts, product, true);

                                    } else if (context instanceof CargaRapidaActivity) {

                                        // The quick-load total adds the freshly computed
                                        // priceoriginal on first addition only.
                                        if (!product.getEnable().equals(selector)) {
                                            ((CargaRapidaActivity) context).itemCount++;
                                            ((CargaRapidaActivity) context).array_count.add(product.getCode());
                                            ((CargaRapidaActivity) context).total = ((CargaRapidaActivity) context).total + Double.parseDouble(product.priceoriginal);
                                            ((CargaRapidaActivity) context).refreshBadgeAndTotals();

                                        }
                                        ((CargaRapidaActivity) context).updateCartItems(((CargaRapidaActivity) context).listaproductoscurso, product, true);
                                    }
                                    // Marked "N" after the counting above, so the next change sees
                                    // the product as already added.
                                    product.setEnable("N");

                                    ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                                }

                                // Writes the updated object back at its index and sends no adapter
                                // notification. The row's views were already updated directly.
                                if (products.size() > 0)
                                    products.set(pos, product);

                                // Tells the host a second time, with whether the product now has a
                                // non-zero quantity. The host adds the product to or drops it from
                                // its own list accordingly.
                                if (context instanceof Wizard_order_2_pro) {
                                    ((Wizard_order_2_pro) context).updateSelectedProducts(((Wizard_order_2_pro) context).selectedProducts, product, nuevo != 0);
                                } else if (context instanceof Wizard_order_2_pro_p1) {
                                    ((Wizard_order_2_pro_p1) context).updateItems(((Wizard_order_2_pro_p1) context).products, product, nuevo != 0);
                                } else if (context instanceof Wizard_presupuesto_2_pro) {
                                    ((Wizard_presupuesto_2_pro) context).updateItems(((Wizard_presupuesto_2_pro) context).products, product, nuevo != 0);
                                } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                                    ((Wizard_presupuesto_2_pro_p1) context).updateSelection(((Wizard_presupuesto_2_pro_p1) context).selectedProducts, product, nuevo != 0);
                                } else if (context instanceof CargaRapidaActivity) {
                                    ((CargaRapidaActivity) context).updateCartItems(((CargaRapidaActivity) context).listaproductoscurso, product, nuevo != 0);
                                }

                                // Returning false lets the keyboard's default Done handling
                                // continue after the update.
                                return false;
                            }
                        }
                        pos++;


                    }

                    return false;
                }
                return false;
            }
        });

        // Counts digits typed after a dot through the shared decimalCount. Once the dot resets it
        // to 0, each further change adds 1. When it is 2, a LengthFilter at the current length
        // blocks more input, which limits entry to two decimals.
        TextWatcher decimalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String textStartingWithEnteredText = holder.numberEdit.getText().toString();
                    // A dot reported by charFromEditableEnd restarts the decimal count at 0.
                    if (UiHelpers.charFromEditableEnd(s, 1, textStartingWithEnteredText) == '.') {
                        decimalCount = 0;
                    }
                    // Limits the input to two decimals once a dot was typed
                    if (decimalCount >= 0 && textStartingWithEnteredText.contains(".")) {
                        if (decimalCount == 2) {
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(s.length());
                            holder.numberEdit.setFilters(filterArray);
                        }
                        decimalCount++;
                    }
                }
            }
        };
        // Installed through UiHelpers.replaceTextWatcher rather than added directly, since the
        // same EditText is bound again whenever the holder is recycled.
        UiHelpers.replaceTextWatcher(number, decimalWatcher);
        number.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A delete lowers the decimal count and replaces the length filter with one sized
                // by the field's maxEms value, lifting the two-decimal cap. If a dot sits at the
                // position charFromStringEnd checks, the count is set to 1.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(holder.numberEdit)) {
                        decimalCount--;
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(holder.numberEdit.getMaxEms());
                        holder.numberEdit.setFilters(filterArray);
                        if (UiHelpers.charFromStringEnd(holder.numberEdit.getText().toString(), 1) == '.') {
                            decimalCount = 1;
                        }
                    }
                }

                // Returning false lets the field apply the delete as usual.
                return false;
            }
        });
        // Adds one step to the quantity and prices the product for the new amount exactly as the
        // Done path does for non-zero values. It marks the product added with the same counting
        // rules.
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView number = holder.itemView.findViewById(R.id.card_number);

                String id;
                id = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                int pos = 0;
                for (ProductModel product : products) {
                    if (product.getName() != null && product.getCode() != null) {
                        if (product.getCode().equals(id)) {
                            holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                            product.modifdto = false;
                            // The step stays 1 when incrementMode is neither "1" nor "2", or when
                            // the step field fails to parse.
                            float val = 1;

                            switch (incrementMode) {
                                case "1": //valor unitario
                                    try {
                                        val = Float.parseFloat(product.incremento);
                                    } catch (Exception e) {
                                        Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                                    }
                                    break;
                                case "2": //valor bultos
                                    try {
                                        val = Float.parseFloat(product.getBulto());
                                    } catch (Exception e) {
                                        Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                                    }
                                    break;
                            }

                            // An empty field becomes "1" whatever the step. Otherwise Float
                            // arithmetic gives text such as "18.0" (12 + step 6), which
                            // formatNumber reformats for display and storage.
                            String newVal = number.getText().length() != 0 ? Float.toString(Float.parseFloat(number.getText().toString()) + val) : "1";
                            product.setNumber(HelperApp.formatNumber(context, newVal));
                            number.setText(HelperApp.formatNumber(context, newVal));

                            double listprice = Double.parseDouble(product.price);

                            try {


                                // The discount lookup uses the quantity just stored, so quantity
                                // tiers take effect as soon as the new amount crosses them.
                                double[] descuentos = AppDatabase.getInstance(context).findDtoAuto(cliente, product.grupo_dto, Double.parseDouble(product.getNumber()), empresa, product.getCantpromo(), product.getIdpromo(), product.incremento, product.getBulto());
                                double dto1 = descuentos[0];
                                double dto2 = descuentos[1];
                                double dto3 = descuentos[2];
                                double dto4 = descuentos[3];
                                double dto5 = descuentos[4];


                                double[] lista2 = HelperApp.applyDiscounts(context, listprice, dto1,
                                        dto2, dto3,
                                        dto4, dto5,
                                        product.getDesprea(), product.getDtopromo());

                                double precioFinal = lista2[0];
                                double descuento = listprice - lista2[1];
                                String descuentosTexto = HelperApp.buildDiscountText(context, "$", HelperApp.formatAmount(context, descuento), new String[]{HelperApp.formatNumber(context, String.valueOf(dto1)), HelperApp.formatNumber(context, String.valueOf(dto2)), HelperApp.formatNumber(context, String.valueOf(dto3)), HelperApp.formatNumber(context, String.valueOf(dto4)), HelperApp.formatNumber(context, String.valueOf(dto5)), HelperApp.formatNumber(context, product.getDesprea())});

                                //bonificacion
                                double neto = listprice - descuento;
                                double conBon1 = UiHelpers.computeRemainder(bonificacion1, 100.0, neto, neto);
                                double conBon2 = UiHelpers.computeRemainder(bonificacion2, 100.0, conBon1, conBon1);
                                double bon3 = (bonificacion3 / 100) * conBon2;

                                double impiva = 0;
                                if (dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100 && dto5 != 100) {
                                    double base = conBon2 - bon3;
                                    //Impuesto IVA
                                    impiva = product.iva * base / 100;
                                    ((TextView) holder.itemView.findViewById(R.id.iva)).setText("$" + HelperApp.formatAmount(context, impiva));

                                    //Impuesto internos
                                    precioFinal = base + impiva + product.impinternos;
                                }


                                String textview = String.valueOf(precioFinal);
                                product.descuentos = descuentosTexto;
                                product.setDescription(textview);
                                product.priceoriginal = textview;
                                product.dto = dto1;
                                product.dto1 = dto2;
                                product.dto2 = dto3;
                                product.dto3 = dto4;
                                product.dto4 = dto5;
                                product.iva_importe = String.valueOf(impiva);


                                ((TextView) holder.itemView.findViewById(R.id.card_description)).setText("$" + HelperApp.formatAmount(context, precioFinal));
                                ((TextView) holder.itemView.findViewById(R.id.descuentos)).setText(descuentosTexto);
                            } catch (Exception e) {
                                StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                            }

                            // Same transition rule as the Done path: hosts count the product only
                            // the first time it turns "N".
                            String selector = "N";
                            if (context instanceof Wizard_order_2_pro) {
                                if (!product.getEnable().equals(selector)) {
                                    ((Wizard_order_2_pro) context).selectedCount++;
                                    ((Wizard_order_2_pro) context).selectedCodes.add(product.getCode());
                                    ((Wizard_order_2_pro) context).updateBadge();
                                }
                                ((Wizard_order_2_pro) context).updateSelectedProducts(((Wizard_order_2_pro) context).selectedProducts, product, true);

                            } else if (context instanceof Wizard_order_2_pro_p1) {
                                if (!product.getEnable().equals(selector)) {
                                    ((Wizard_order_2_pro_p1) context).addedCount++;
                                    ((Wizard_order_2_pro_p1) context).addedCodes.add(product.getCode());
                                    ((Wizard_order_2_pro_p1) context).updateBadge();
                                }
                                ((Wizard_order_2_pro_p1) context).updateItems(((Wizard_order_2_pro_p1) context).products, product, true);

                            } else if (context instanceof Wizard_presupuesto_2_pro) {
                                if (!product.getEnable().equals(selector)) {
                                    ((Wizard_presupuesto_2_pro) context).productCount++;
                                    ((Wizard_presupuesto_2_pro) context).confirmedNames.add(product.getCode());
                                    ((Wizard_presupuesto_2_pro) context).updateBadgeCount();
                                }
                                ((Wizard_presupuesto_2_pro) context).updateItems(((Wizard_presupuesto_2_pro) context).products, product, true);

                            } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                                if (!product.getEnable().equals(selector)) {
                                    ((Wizard_presupuesto_2_pro_p1) context).itemCount++;
                                    ((Wizard_presupuesto_2_pro_p1) context).itemCodes.add(product.getCode());
                                    ((Wizard_presupuesto_2_pro_p1) context).updateCounter();
                                }
                                ((Wizard_presupuesto_2_pro_p1) context).updateSelection(((Wizard_presupuesto_2_pro_p1) context).selectedProducts, product, true);

                            } else if (context instanceof CargaRapidaActivity) {

                                if (!product.getEnable().equals(selector)) {
                                    ((CargaRapidaActivity) context).itemCount++;
                                    ((CargaRapidaActivity) context).array_count.add(product.getCode());
                                    ((CargaRapidaActivity) context).total = ((CargaRapidaActivity) context).total + Double.parseDouble(product.priceoriginal);
                                    ((CargaRapidaActivity) context).refreshBadgeAndTotals();

                                }
                                ((CargaRapidaActivity) context).updateCartItems(((CargaRapidaActivity) context).listaproductoscurso, product, true);
                            }
                            product.setEnable("N");
                            products.set(pos, product);

                            ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                            break;
                        }
                    }
                    pos++;
                }
            }
        });
        // Subtracts one step. A result above zero is priced again. Zero or less resets the product
        // to the client's stored price and removes it from the host.
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView number = holder.itemView.findViewById(R.id.card_number);
                String id;
                // A field already showing "0" makes the button do nothing.
                if (!StringViewUtils.textEquals(number, "0")) {
                    id = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                    int pos = 0;
                    for (ProductModel product : products) {
                        if (product.getName() != null && product.getCode() != null) {
                            if (product.getCode().equals(id)) {
                                holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                                product.modifdto = false;
                                float val = 1;
                                switch (incrementMode) {
                                    case "1": //valor unitario
                                        try {
                                            val = Float.parseFloat(product.incremento);
                                        } catch (Exception e) {
                                            Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                                        }
                                        break;
                                    case "2": //valor bultos
                                        try {
                                            val = Float.parseFloat(product.getBulto());
                                        } catch (Exception e) {
                                            Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                                        }
                                        break;
                                }
                                // The string form feeds display and storage, and the numeric form
                                // decides the branch. With step 6, a quantity of 6 drops to 0 and
                                // 2 drops to -4, and both reset. An empty field counts as 0.
                                String newVal = number.getText().length() != 0 ? Float.toString(Float.parseFloat(number.getText().toString()) - val) : "0";
                                double nuevaval = number.getText().length() != 0 ? Float.parseFloat(number.getText().toString()) - val : 0;
                                // Only a strictly positive result keeps the product. Zero and
                                // negative results both reset.
                                if (nuevaval > 0) {

                                    product.setNumber(HelperApp.formatNumber(context, newVal));
                                    number.setText(HelperApp.formatNumber(context, newVal));

                                    double number2 = Double.parseDouble(product.price);
                                    try {
                                        double[] descuentos = AppDatabase.getInstance(context).findDtoAuto(cliente, product.grupo_dto, Double.parseDouble(product.getNumber()), empresa, product.getCantpromo(), product.getIdpromo(), product.incremento, product.getBulto());
                                        double dto1 = descuentos[0];
                                        double dto2 = descuentos[1];
                                        double dto3 = descuentos[2];
                                        double dto4 = descuentos[3];
                                        double dto5 = descuentos[4];


                                        double[] lista2 = HelperApp.applyDiscounts(context, number2, dto1,
                                                dto2, dto3,
                                                dto4, dto5,
                                                product.getDesprea(), product.getDtopromo());

                                        double precioFinal = lista2[0];
                                        double number3 = number2 - lista2[1];
                                        String descuentosTexto = HelperApp.buildDiscountText(context, "$", HelperApp.formatAmount(context, number3), new String[]{HelperApp.formatNumber(context, String.valueOf(dto1)), HelperApp.formatNumber(context, String.valueOf(dto2)), HelperApp.formatNumber(context, String.valueOf(dto3)), HelperApp.formatNumber(context, String.valueOf(dto4)), HelperApp.formatNumber(context, String.valueOf(dto5)), HelperApp.formatNumber(context, product.getDesprea())});

                                        //bonificacion
                                        double neto = number2 - number3;
                                        double conBon1 = UiHelpers.computeRemainder(bonificacion1, 100.0, neto, neto);
                                        double conBon2 = UiHelpers.computeRemainder(bonificacion2, 100.0, conBon1, conBon1);
                                        double bon3 = bonificacion3 / 100 * conBon2;

                                        double impiva;
                                        if (dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100 && dto5 != 100) {
                                            double base = conBon2 - bon3;
                                            //Impuesto IVA
                                            impiva = product.iva * base / 100;
                                            ((TextView) holder.itemView.findViewById(R.id.iva)).setText("$" + HelperApp.formatAmount(context, impiva));

                                            //Impuesto internos
                                            precioFinal = base + impiva + product.impinternos;
                                        } else {
                                            impiva = 0;
                                        }


                                        String textview = String.valueOf(precioFinal);
                                        product.descuentos = descuentosTexto;
                                        product.setDescription(textview);
                                        product.priceoriginal = textview;
                                        product.dto = dto1;
                                        product.dto1 = dto2;
                                        product.dto2 = dto3;
                                        product.dto3 = dto4;
                                        product.dto4 = dto5;
                                        product.iva_importe = String.valueOf(impiva);


                                        ((TextView) holder.itemView.findViewById(R.id.card_description)).setText("$" + HelperApp.formatAmount(context, precioFinal));
                                        ((TextView) holder.itemView.findViewById(R.id.descuentos)).setText(descuentosTexto);
                                    } catch (Exception e) {
                                        StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                                    }
                                } else {
                                    // Unlike the Done path, the client lookup uses the code
                                    // without its suffix. For example "123_2" becomes "123".
                                    if (id.contains("_"))
                                        id = id.substring(0, id.indexOf("_"));
                                    AppDatabase db = AppDatabase.getInstance(context);

                                    Cursor cur = db.getProductForClient(cliente, id, false, empresa);

                                    ProductModel prodprecioclie;
                                    if (cur != null && cur.getCount() > 0) {

                                        prodprecioclie = (ProductModel) ((List) ProductModel.parseCursor(cur, context, cliente.getListapre(), bonificacion1, bonificacion2, bonificacion3, cliente, empresa).get(0)).get(0);
                                    } else {
                                        prodprecioclie = product;
                                    }
                                    if (cur != null) cur.close();

                                    if (context instanceof Wizard_order_2_pro) {
                                        removeModel(((Wizard_order_2_pro) context).selectedProducts, product);
                                        if (((Wizard_order_2_pro) context).selectedCount != 0) {
                                            if (((Wizard_order_2_pro) context).selectedCodes.contains(product.getCode())) {
                                                ((Wizard_order_2_pro) context).selectedCount--;
                                                ((Wizard_order_2_pro) context).selectedCodes.remove(product.getCode());
                                                ((Wizard_order_2_pro) context).updateBadge();
                                            }
                                        }

                                    } else if (context instanceof Wizard_presupuesto_2_pro) {
                                        removeModel(((Wizard_presupuesto_2_pro) context).products, product);
                                        if (((Wizard_presupuesto_2_pro) context).productCount != 0) {
                                            if (((Wizard_presupuesto_2_pro) context).confirmedNames.contains(product.getCode())) {
                                                ((Wizard_presupuesto_2_pro) context).productCount--;
                                                ((Wizard_presupuesto_2_pro) context).confirmedNames.remove(product.getCode());
                                                ((Wizard_presupuesto_2_pro) context).updateBadgeCount();
                                            }
                                        }

                                    } else if (context instanceof Wizard_order_2_pro_p1) {
                                        removeModel(((Wizard_order_2_pro_p1) context).products, product);
                                        if (((Wizard_order_2_pro_p1) context).addedCount != 0) {
                                            if (((Wizard_order_2_pro_p1) context).addedCodes.contains(product.getCode())) {
                                                ((Wizard_order_2_pro_p1) context).addedCount--;
                                                ((Wizard_order_2_pro_p1) context).addedCodes.remove(product.getCode());
                                                ((Wizard_order_2_pro_p1) context).updateBadge();
                                            }
                                        }

                                    } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                                        removeModel(((Wizard_presupuesto_2_pro_p1) context).selectedProducts, product);
                                        if (((Wizard_presupuesto_2_pro_p1) context).itemCount != 0) {
                                            if (((Wizard_presupuesto_2_pro_p1) context).itemCodes.contains(product.getCode())) {
                                                ((Wizard_presupuesto_2_pro_p1) context).itemCount--;
                                                ((Wizard_presupuesto_2_pro_p1) context).itemCodes.remove(product.getCode());
                                                ((Wizard_presupuesto_2_pro_p1) context).updateCounter();
                                            }
                                        }

                                    } else if (context instanceof CargaRapidaActivity) {
                                        removeModel(((CargaRapidaActivity) context).listaproductoscurso, product);
                                        if (((CargaRapidaActivity) context).itemCount != 0) {
                                            if (((CargaRapidaActivity) context).array_count.contains(product.getCode())) {
                                                ((CargaRapidaActivity) context).itemCount--;
                                                ((CargaRapidaActivity) context).array_count.remove(product.getCode());
                                                ((CargaRapidaActivity) context).total = ((CargaRapidaActivity) context).total - Double.parseDouble(product.priceoriginal);
                                                ((CargaRapidaActivity) context).refreshBadgeAndTotals();
                                            }
                                        }
                                    }

                                    product.setNumber("0");
                                    product.setEnable("S");
                                    product.modifprecio = 0;

                                    // Resets the visible quantity. The product's own number was
                                    // already set to "0" above.
                                    number.setText("0");

                                    double listaprice = Double.parseDouble(prodprecioclie.price);
                                    double dto1 = product.dto;
                                    double dto2 = product.dto1;
                                    double dto3 = product.dto2;
                                    double dto4 = product.dto3;
                                    double dto5 = product.dto4;

                                    String text;
                                    // Checks the product's discounts as they were before reset for
                                    // a gift. The fresh record's values are copied in only after
                                    // the texts are set.
                                    if (!(dto1 == 100 || dto2 == 100 || dto3 == 100 || dto4 == 100 || dto5 == 100)) {
                                        text = prodprecioclie.descuentos;
                                        //Impuesto IVA
                                        ((TextView) holder.itemView.findViewById(R.id.iva)).setText("$" + HelperApp.formatAmount(context, Double.parseDouble(prodprecioclie.iva_importe)));
                                        //Impuesto internos
                                        ((TextView) holder.itemView.findViewById(R.id.impinternos)).setText("$" + HelperApp.formatAmount(context, prodprecioclie.impinternos));


                                        ((TextView) holder.itemView.findViewById(R.id.card_description)).setText("$" + HelperApp.formatAmount(context, Double.parseDouble(prodprecioclie.getDescription())));

                                        product.iva_importe = prodprecioclie.iva_importe;
                                        product.impinternos = prodprecioclie.impinternos;
                                        product.setDescription(prodprecioclie.getDescription());
                                        product.priceoriginal = prodprecioclie.getDescription();
                                    } else {
                                        text = "$" + String.valueOf(listaprice) + " | 100%";
                                    }

                                    ((TextView) holder.itemView.findViewById(R.id.descuentos)).setText(text);//descuentos

                                    ((TextView) holder.itemView.findViewById(R.id.preciolista)).setText("$" + HelperApp.formatAmount(context, Double.parseDouble(String.valueOf(listaprice))));
                                    product.descuentos = text;

                                    product.price = prodprecioclie.price;
                                    product.dto = prodprecioclie.dto;
                                    product.dto1 = prodprecioclie.dto1;
                                    product.dto2 = prodprecioclie.dto2;
                                    product.dto3 = prodprecioclie.dto3;
                                    product.dto4 = prodprecioclie.dto4;
                                    product.modifprecio = 0;
                                    holder.itemView.findViewById(R.id.card_modifprecio).setVisibility(View.GONE);

                                    ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));

                                }
                                if (products.size() > 0)
                                    products.set(pos, product);

                                // Always reports false to the host after a minus click, even when
                                // the quantity stayed positive.
                                if (context instanceof Wizard_order_2_pro) {
                                    ((Wizard_order_2_pro) context).updateSelectedProducts(((Wizard_order_2_pro) context).selectedProducts, product, false);
                                } else if (context instanceof Wizard_order_2_pro_p1) {
                                    ((Wizard_order_2_pro_p1) context).updateItems(((Wizard_order_2_pro_p1) context).products, product, false);
                                } else if (context instanceof Wizard_presupuesto_2_pro) {
                                    ((Wizard_presupuesto_2_pro) context).updateItems(((Wizard_presupuesto_2_pro) context).products, product, false);
                                } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                                    ((Wizard_presupuesto_2_pro_p1) context).updateSelection(((Wizard_presupuesto_2_pro_p1) context).selectedProducts, product, false);
                                } else if (context instanceof CargaRapidaActivity) {
                                    ((CargaRapidaActivity) context).updateCartItems(((CargaRapidaActivity) context).listaproductoscurso, product, false);
                                }
                                break;
                            }

                        }
                        pos++;
                    }
                }

            }
        });
        // Opens the host's discount dialog for the row. It passes the five current discounts and
        // the quantity, in that order, as strings, together with the group, codes, name, list
        // price, step type, step and bulto. It is shared by the listType 1 and quick-load discount
        // layouts.
        View.OnClickListener pricesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                ArrayList<String> lista_descuentos = new ArrayList<>();
                ProductModel productsend = null;
                // Has no break, so the last product with a matching code is the one sent.
                for (ProductModel product : products) {
                    if (product.getName() != null && product.getCode() != null) {
                        if (product.getCode().equals(id)) {
                            productsend = product;
                        }
                    }
                }
                lista_descuentos.add(String.valueOf(productsend.dto));
                lista_descuentos.add(String.valueOf(productsend.dto1));
                lista_descuentos.add(String.valueOf(productsend.dto2));
                lista_descuentos.add(String.valueOf(productsend.dto3));
                lista_descuentos.add(String.valueOf(productsend.dto4));
                // The quantity is sent as a double's text, so "12" travels as "12.0".
                lista_descuentos.add(String.valueOf(Double.parseDouble(productsend.getNumber())));
                if (context instanceof Wizard_order_2_pro) {
                    ((Wizard_order_2_pro) context).showDiscountDialogFromView(holder.itemView, productsend.grupo_dto, productsend.getCode(), productsend.getName(), productsend.getCodAlfa(), Double.parseDouble(productsend.price), productsend.tipoincremento, productsend.incremento, productsend.getBulto(), lista_descuentos);
                } else if (context instanceof Wizard_presupuesto_2_pro) {
                    ((Wizard_presupuesto_2_pro) context).showDiscountDialogFromView(holder.itemView, productsend.grupo_dto, productsend.getCode(), productsend.getName(), productsend.getCodAlfa(), Double.parseDouble(productsend.price), productsend.tipoincremento, productsend.incremento, productsend.getBulto(), lista_descuentos);
                } else if (context instanceof Wizard_order_2_pro_p1) {
                    ((Wizard_order_2_pro_p1) context).showProductOrder(holder.itemView, productsend.grupo_dto, productsend.getCode(), productsend.getName(), productsend.getCodAlfa(), Double.parseDouble(productsend.price), productsend.tipoincremento, productsend.incremento, productsend.getBulto(), lista_descuentos);
                } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                    ((Wizard_presupuesto_2_pro_p1) context).showDiscountDialog(holder.itemView, productsend.grupo_dto, productsend.getCode(), productsend.getName(), productsend.getCodAlfa(), Double.parseDouble(productsend.price), productsend.tipoincremento, productsend.incremento, productsend.getBulto(), lista_descuentos);
                } else if (context instanceof Productos) {
                    ((Productos) context).showDiscountDialog(holder.itemView, productsend.grupo_dto, productsend.getCode(), productsend.getName(), productsend.getCodAlfa(), Double.parseDouble(productsend.price), productsend.tipoincremento, productsend.incremento, productsend.getBulto(), lista_descuentos);
                } else if (context instanceof CargaRapidaActivity) {
                    ((CargaRapidaActivity) context).showDiscountDialogForView(holder.itemView, productsend.grupo_dto, productsend.getCode(), productsend.getName(), productsend.getCodAlfa(), Double.parseDouble(productsend.price), productsend.tipoincremento, productsend.incremento, productsend.getBulto(), lista_descuentos);
                }
            }
        };


        // listType 1 shows the discount-table icon only for products without a promo that have
        // some non-zero automatic discount, and shows the DPA icon only when editing is allowed
        // and a DPA price exists.
        if (listType == 1) {
            if(desnufa){
                holder.discountLayout2.setVisibility(View.GONE);
            }else{
                // A promo product (cantpromo non-zero or idpromo non-empty) never shows the
                // automatic-discount entry.
                if(products.get(position).getCantpromo()==0 && products.get(position).getIdpromo().equals("")){
                    double[] listadecuenta = dbHelper.getDiscounts(cliente, products.get(position).grupo_dto, empresa, dtoFilter, products.get(position).getCantpromo(), products.get(position).getIdpromo(),
                            products.get(position).getIncremento(), products.get(position).getBulto());

                    if (listadecuenta[0] != 0 || listadecuenta[1] != 0 || listadecuenta[2] != 0 || listadecuenta[3] != 0 || listadecuenta[4] != 0) {
                        holder.discountLayout2.setVisibility(View.VISIBLE);

                        holder.discountLayout2.setOnClickListener(pricesListener);
                    }else{
                        holder.discountLayout2.setVisibility(View.GONE);
                    }
                }else{
                    holder.discountLayout2.setVisibility(View.GONE);
                }

                if(allowEdit){
                    // findDpaPrice returns "0" when no DPA price applies, and that hides the
                    // layout. Both icons start dimmed.
                    final String dpaprice = dbHelper.findDpaPrice(products.get(position), despreFilter, cliente);
                    holder.autoDiscountImage.setAlpha(0.5f);
                    holder.autoDiscountImage2.setAlpha(0.5f);
                    if(!dpaprice.equals("0")){
                        holder.autoDiscountLayout2.setVisibility(View.VISIBLE);
                        // Full opacity marks a product that already carries a desprea value.
                        if(!(products.get(position).getDesprea().equals("") || products.get(position).getDesprea().equals("0")))
                            holder.autoDiscountImage2.setAlpha(1f);

                        View.OnClickListener dpaClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dispatchToHost(ProductAdapter2.this, products.get(position), dpaprice);
                            }
                        };
                        holder.autoDiscountLayout2.setOnClickListener(dpaClickListener);
                    }else{
                        holder.autoDiscountLayout2.setVisibility(View.GONE);

                    }
                }else{
                    holder.autoDiscountLayout2.setVisibility(View.GONE);
                }



            }


            // listType 1 repeats the card colour. Unselected products also hide the budget and
            // order layouts.
            if(products.get(position).getEnable().equals("N")) {
                setCardColor("#CCFF90");

                boolean isSelected = selected.contains(products.get(position).getCode()) ? true : false;
            }else {
                setCardColor("#FFFFFF");
                holder.budgetLayout.setVisibility(View.GONE);
                holder.orderLayout.setVisibility(View.GONE);
            }
        }

        // desnufa hides the options menu. Otherwise the menu button opens the host's option menu
        // for the product with the current quantity text. listType -1 also shows the button bar.
        if(listType==-1 || listType==1) {
            if(desnufa){
                holder.menuButton.setVisibility(View.GONE);
            }else{
                if(listType==-1)
                    holder.buttonsLayout.setVisibility(View.VISIBLE);

                holder.menuButton.setVisibility(View.VISIBLE);

                View.OnClickListener menuClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The quantity text is read from the row at click time, so the host sees
                        // any value typed since the bind.
                        String id = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                        String noove = ((EditText) holder.itemView.findViewById(R.id.card_number)).getText().toString();
                        ProductModel productsent = null;
                        for (ProductModel product : products) {
                            if (product.getName() != null && product.getCode() != null) {
                                if (product.getCode().equals(id)) {
                                    productsent = product;
                                }
                            }
                        }
                        if (context instanceof Wizard_order_2_pro)
                            ((Wizard_order_2_pro) context).showProductOptions(holder.itemView, productsent, noove);
                        else if (context instanceof Wizard_presupuesto_2_pro)
                            ((Wizard_presupuesto_2_pro) context).showProductOptions(holder.itemView, productsent, noove);
                        else if (context instanceof Wizard_order_2_pro_p1)
                            ((Wizard_order_2_pro_p1) context).mostrarOpcionesProducto(holder.itemView, productsent, noove);
                        else if(context instanceof  Wizard_order_2_pro_p1_comodato)
                            ((Wizard_order_2_pro_p1_comodato) context).showProductOptions(holder.itemView, productsent, noove);
                        else if (context instanceof Wizard_presupuesto_2_pro_p1)
                            ((Wizard_presupuesto_2_pro_p1) context).showProductMenu(holder.itemView, productsent, noove);

                        else if (context instanceof Productos)
                            ((Productos) context).showAddMenu(productsent);
                    }
                };
                holder.menuButton.setOnClickListener(menuClickListener);
            }
        }

        // List types -1, 4 and 5 repeat the discount and DPA logic on the primary layouts. The
        // discount icon also shows whether the quantity already reaches a threshold.
        if(listType==-1 || listType==4 || listType==5){

            if(desnufa){
                holder.buttonsLayout.setVisibility(View.GONE);
                discountlayout.setVisibility(View.GONE);
            }else{

                if(products.get(position).getCantpromo()==0 && products.get(position).getIdpromo().equals("")){
                    double[] listadecuenta = dbHelper.getDiscounts(cliente, products.get(position).grupo_dto, empresa, dtoFilter, products.get(position).getCantpromo(), products.get(position).getIdpromo(),
                            products.get(position).getIncremento(), products.get(position).getBulto());

                    if(listadecuenta[0]!=0|| listadecuenta[1]!=0|| listadecuenta[2]!=0|| listadecuenta[3]!=0|| listadecuenta[4]!=0){
                        discountlayout.setVisibility(View.VISIBLE);
                        // The icon is dimmed until the product's quantity is at least element 3 of
                        // getDiscounts. For example, with 10 there a quantity of 12 gives full
                        // opacity. A non-numeric quantity keeps it dimmed.
                        holder.discountIcon.setAlpha(0.5f);
                        try {
                            if (Double.parseDouble(products.get(position).getNumber()) >= listadecuenta[3]) {

                                holder.discountIcon.setAlpha(1f);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        discountlayout.setOnClickListener(pricesListener);
                    }else{
                        discountlayout.setVisibility(View.GONE);
                    }
                }else{
                    discountlayout.setVisibility(View.GONE);
                }

                if(allowEdit){
                    final String dpaprice = dbHelper.findDpaPrice(products.get(position), despreFilter, cliente);
                    holder.autoDiscountImage.setAlpha(0.5f);
                    if(!dpaprice.equals("0")){
                        holder.autoDiscountLayout.setVisibility(View.VISIBLE);
                        if(!(products.get(position).getDesprea().equals("") || products.get(position).getDesprea().equals("0")))
                            holder.autoDiscountImage.setAlpha(1f);

                        View.OnClickListener dpaClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dispatchToHost(ProductAdapter2.this, products.get(position), dpaprice);
                            }
                        };
                        holder.autoDiscountLayout.setOnClickListener(dpaClickListener);
                    }else{
                        holder.autoDiscountLayout.setVisibility(View.GONE);

                    }
                }else{
                    holder.autoDiscountLayout.setVisibility(View.GONE);
                }


            }
        }


        // Both info layouts open the same breakdown dialog for the position captured at bind time.
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(holder, position);
            }
        });


        holder.infoLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showInfoDialog(holder, position);

            }
        });


        // In list types 1, 4 and 5, a tap selects the product in CargaRapidaActivity or toggles it
        // in Productos. Other hosts ignore the tap.
        if (listType == 4 || listType == 5 || listType == 1) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                    ProductModel productsend = null;
                    for (ProductModel product : products) {
                        if (product.getName() != null && product.getCode() != null) {
                            if (product.getCode().equals(id)) {
                                productsend = product;
                            }
                        }
                    }

                    if (context instanceof CargaRapidaActivity)
                        ((CargaRapidaActivity) context).selectProduct(productsend);

                    else if (context instanceof Productos)
                        ((Productos) context).toggleSelection(productsend);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String id = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
                    ProductModel productsend = null;
                    for (ProductModel product : products) {
                        if (product.getName() != null && product.getCode() != null) {
                            if (product.getCode().equals(id)) {
                                productsend = product;
                            }
                        }
                    }

                    // Only Productos reacts to a long press. Returning false leaves the event
                    // unconsumed.
                    if (context instanceof Productos)
                        ((Productos) context).showAddMenu(productsend);
                    return false;
                }
            });
        }


        // On every bind of the first row in listType 1 inside Productos, posts TourRunner step 8
        // to the toolbar's queue, so it runs after the current UI work.
        if (listType == 1 && position == 0) {

            CardView view = (CardView) holder.itemView.findViewById(R.id.cvProducto);
                if (context instanceof Productos) {
                    ((Productos) context).toolbar.post(new TourRunner(8, (Productos) context));
                }

        }
    }

    @Override
    public final int getItemCount() {
        // Counts the adapter's own copy of the list, not the caller's list.
        return products.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Every position gets the same type, which is why the single viewType field stays valid
        // for all holders.
        if (gridMode) {
            return 0;
        } else return 1;
    }

    /**
     * Paints the card of lastHolder, not of an arbitrary row. Call it only during a bind, after
     * lastHolder is set. Click handlers paint their own holder's card directly instead.
     */
    public final void setCardColor(String color) {
        ((CardView) lastHolder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor(color));
    }


    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Builds the breakdown dialog mostly by copying texts and labels from the bound holder. It
     * therefore reflects the latest values written by the bind or by quantity clicks, and parses
     * amounts back out of those texts. listType 1 adds a table of automatic-discount tiers.
     */
    public void showInfoDialog(ProductDetailHolder holder, int position) {
        String columnas = columnFlags;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_infoproducto, null);
        StringBuilder brandtextsb;
        String brandtext = "";
        try {

            // Title prefix: the code without its suffix when column 9 is flagged, otherwise the
            // alpha code. A flag string too short for these indexes throws, and the catch leaves
            // brandtext as it stood.
            if (columnas.substring(9, 10).equals("1"))
                brandtext = products.get(position).getCode().split("_")[0];
            else
                brandtext = products.get(position).getCodAlfa();

            // The prefix is kept, followed by " | ", only if code or alpha code is flagged.
            // Otherwise the title is the name alone. Example: "123_2" with flag 9 set and name
            // "Agua" gives "123 | Agua".
            brandtext = (columnas.substring(9, 10).equals("1") || columnas.substring(10, 11).equals("1") ? brandtext + " | " : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView t1 =view.findViewById(R.id.txt);
        // Copies label1's text into the dialog's first label and returns the list-price view. The
        // row's price is copied into that view next, and the final-price text into preview_total.
        TextView precioListaText =(TextView) UiHelpers.copyTextAndFind(holder.label1, t1, view, R.id.preciolista);
        TextView totalText =(TextView) UiHelpers.copyTextAndFind(holder.priceText, precioListaText, view, R.id.preview_total);

        StringViewUtils.copyText(holder.descriptionText, totalText);
        String stringdtos = holder.discountText.getText().toString();
        double val = 0;
        try {
            // Recovers the discount amount from the row text by taking the part before "|",
            // removing dots, turning the comma into a decimal point and dropping "$". Example:
            // "$1.234,50 | 10%" gives 1234.50. Parse failures give 0.
            val = !stringdtos.equals("") ? Double.parseDouble(stringdtos.split("\\|")[0].trim().replaceAll("\\.", "").replace(",", ".").replace("$", "")) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero discount hides the discount line. Otherwise the dialog copies label2 and shows
        // the full discount text.
        if (val == 0)
            view.findViewById(R.id.li_descuentos).setVisibility(View.GONE);
        else {
            TextView t2 =view.findViewById(R.id.txt2);
            TextView descuentosText =(TextView) UiHelpers.copyTextAndFind(holder.label2, t2, view, R.id.descuentos);
            descuentosText.setText(stringdtos);
        }

        // The bonus line is shown only when some bonus is configured and the product's apboni is
        // not "0".
        if ((bonificacion1 == 0 && bonificacion2 == 0 && bonificacion3 == 0) || products.get(position).getApboni().equals("0")) {
            view.findViewById(R.id.li_bonificacion_1).setVisibility(View.GONE);
        } else {

            TextView t2 =view.findViewById(R.id.txtbonifica);
            TextView bonificaText =(TextView) UiHelpers.copyTextAndFind(holder.bonusLabel, t2, view, R.id.bonifica);
            StringViewUtils.copyText(holder.bonusText, bonificaText);
        }
        double val2 = 0;
        stringdtos = ((TextView) view.findViewById(R.id.bonifica)).getText().toString();

        try {
            // Takes the amount after the "$" in the bonus text, as written by the bind in the form
            // "(b1+b2+b3) $ 14,59". That text becomes 14.59. If the bonus line kept the layout's
            // default text, parsing may fail and val2 stays 0.
            val2 = !stringdtos.equals("") ? Double.parseDouble(stringdtos.split("\\$")[1].trim().replaceAll("\\.", "").replace(",", ".")) : 0;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Net = list price minus bonus total minus discount amount, using the two values parsed
        // back from the displayed texts.
        double netAmount = Double.parseDouble(products.get(position).price) - val2 - val;
        ((TextView) view.findViewById(R.id.preview_neto)).setText("$" + HelperApp.formatAmount(context, netAmount));
        // Internal tax and IVA lines are hidden when the product's amount or rate is exactly 0.
        if (products.get(position).impinternos == 0) {
            view.findViewById(R.id.li_impinterno).setVisibility(View.GONE);

        } else {
            TextView t6 =view.findViewById(R.id.txt6);
            TextView impInternosText =(TextView) UiHelpers.copyTextAndFind(holder.label6, t6, view, R.id.impinternos);
            StringViewUtils.copyText(holder.internalTaxText, impInternosText);

        }
        if (products.get(position).iva == 0) {
            view.findViewById(R.id.li_iva).setVisibility(View.GONE);
        } else {
            TextView t7 =view.findViewById(R.id.txt7);
            TextView ivaText =(TextView) UiHelpers.copyTextAndFind(holder.label7, t7, view, R.id.iva);
            StringViewUtils.copyText(holder.vatText, ivaText);

        }

        // Appends the product name after the optional code prefix to form the dialog title.
        brandtextsb = StringViewUtils.newBuilder(brandtext);
        brandtext = brandtextsb.append(products.get(position).getName()).toString();

        if (listType == 1) {
            // -1 counts like 0 here: only other values add the internal tax or IVA columns to the
            // table.
            boolean opcion1 = products.get(position).impinternos != 0 && products.get(position).impinternos != -1;

            boolean opcion3 = products.get(position).iva != 0 && products.get(position).iva != -1;

            // The table is skipped when the row's stored discount text is exactly "$0".
            if (!products.get(position).descuentos.equals("$0")) {

                double[] listadecuenta = dbHelper.getDiscounts(cliente, products.get(position).grupo_dto, empresa, dtoFilter, products.get(position).getCantpromo(), products.get(position).getIdpromo(),
                        products.get(position).incremento, products.get(position).getBulto());

                // Adds a quantity column only when element 3 of the discount lookup is non-zero.
                boolean mostrarfila = listadecuenta[3] != 0;

                double[] listadescuentos = dbHelper.getDiscounts(cliente, products.get(position).grupo_dto, empresa, dtoFilter, products.get(position).getCantpromo(), products.get(position).getIdpromo(),
                        products.get(position).incremento, products.get(position).getBulto());
                // The same lookup, run a second time, decides whether any tier exists at all. With
                // every value 0 no table is built.
                boolean mostrartabla = listadescuentos[0] != 0 || listadescuentos[1] != 0 || listadescuentos[2] != 0 || listadescuentos[3] != 0 || listadescuentos[4] != 0;
                if (mostrartabla) {
                    TableLayout tabla = view.findViewById(R.id.table);
                    tabla.setVisibility(View.VISIBLE);
                    tabla.setStretchAllColumns(true);
                    TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    TableRow headerRow = new TableRow(context);


                    headerRow.setLayoutParams(tableRowParams);
                    TableRow.LayoutParams tableRowParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                    tableRowParams2.leftMargin = 5;

                    // Header cells follow a fixed order: PRECIO, optional CANTIDAD, DTO, optional
                    // BONIF., IMP. INT. and IVA, then P.FINAL. Each data row below adds its cells
                    // in the same order.
                    addCell(headerRow, "PRECIO", 10, tableRowParams2, Typeface.BOLD);
                    if (mostrarfila) {
                        tableRowParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);

                        tableRowParams2.leftMargin = 5;
                        addCell(headerRow, "CANTIDAD", 10, tableRowParams2, Typeface.BOLD);
                    }

                    if (mostrartabla) {
                        tableRowParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);

                        tableRowParams2.leftMargin = 5;
                        addCell(headerRow, "DTO", 10, tableRowParams2, Typeface.BOLD);
                    }
                    if ((bonificacion1 != 0 || bonificacion2 != 0 || bonificacion3 != 0) && products.get(position).getApboni().equals("1")) {
                        tableRowParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);

                        tableRowParams2.leftMargin = 5;
                        addCell(headerRow, "BONIF.", 10, tableRowParams2, Typeface.BOLD);
                    }
                    if (opcion1) {
                        tableRowParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);

                        tableRowParams2.rightMargin = 5;
                        addCell(headerRow, "IMP. INT.", 10, tableRowParams2, Typeface.BOLD);
                    }
                    if (opcion3) {
                        tableRowParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);

                        tableRowParams2.leftMargin = 20;
                        addCell(headerRow, "IVA", 10, tableRowParams2, Typeface.BOLD);
                    }
                    tableRowParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);

                    tableRowParams2.rightMargin = 5;

                    addCell(headerRow, "P.FINAL", 10, tableRowParams2, Typeface.BOLD);
                    // The header row is added through UiHelpers with match-parent width and
                    // wrap-content height.
                    UiHelpers.addRowWithParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, tabla, headerRow);


                    TableRow.LayoutParams tableRowParams3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);

                    headerRow = new TableRow(context);
                    headerRow.setLayoutParams(tableRowParams3);
                    // The first data row starts with the list price. Later rows start with an
                    // empty cell, so each tier's values line up under the same headers.
                    addCell(headerRow, "$" + HelperApp.formatAmount(context, Double.parseDouble(products.get(position).price)), 9, new TableRow.LayoutParams(

                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f), Typeface.NORMAL);


                    // Each entry is a double[] with the five discounts at indexes 0 to 4 and the
                    // tier quantity at index 5.
                    ArrayList descuentos = AppDatabase.getInstance(context).getDtoAutoList(cliente, products.get(position).grupo_dto, empresa, dtoFilter, products.get(position).incremento, products.get(position).getBulto());

                    for (int i = 0; i < descuentos.size(); i++) {
                        if (i != 0) {
                            tableRowParams3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                            headerRow = new TableRow(context);
                            headerRow.setLayoutParams(tableRowParams3);
                            addCell(headerRow, "", 9, new TableRow.LayoutParams(

                                    ViewGroup.LayoutParams.MATCH_PARENT,

                                    ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f), Typeface.NORMAL);

                        }
                        double listprice = Double.parseDouble(products.get(position).price);
                        double precioDescuento = HelperApp.applyDiscounts(context, listprice, ((double[]) descuentos.get(i))[0],
                                ((double[]) descuentos.get(i))[1], ((double[]) descuentos.get(i))[2],
                                ((double[]) descuentos.get(i))[3], ((double[]) descuentos.get(i))[4],
                                products.get(position).getDesprea(), products.get(position).getDtopromo())[0];

                        // Each tier is priced like the card: list price minus element 0 of
                        // applyDiscounts, then the three bonuses in cascade. Example: 100 minus 10
                        // gives 90. Bonus 10% leaves 81, 5% is 4.05 and 2% is 1.539 of 76.95.
                        double neto = listprice - precioDescuento;
                        double bon1 = (bonificacion1 / 100) * neto;
                        double netoBon1 = neto - bon1;
                        double bon2 = (bonificacion2 / 100) * netoBon1;
                        double bon3 = (bonificacion3 / 100) * (netoBon1 - bon2);

                        // A product whose apboni is "0" ignores the bonuses in the table, even
                        // when bonuses are configured.
                        if (products.get(position).getApboni().equals("0")) {
                            bon3 = 0;
                            bon1 = 0;
                            bon2 = 0;
                        }
                        // The quantity cell is added only when the CANTIDAD header was added, so
                        // columns stay aligned.
                        if (mostrarfila) {
                            tableRowParams2 = new TableRow.LayoutParams(

                                    ViewGroup.LayoutParams.MATCH_PARENT,

                                    ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                            addCell(headerRow, HelperApp.formatNumber(context, String.valueOf(((double[]) descuentos.get(i))[5])), 9, tableRowParams2, Typeface.NORMAL);

                        }
                        tableRowParams2 = new TableRow.LayoutParams(

                                ViewGroup.LayoutParams.MATCH_PARENT,

                                ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                        addCell(headerRow, StringViewUtils.appendRoundedAmount(context, precioDescuento, new StringBuilder("$")), 9, tableRowParams2, Typeface.NORMAL);


                        if ((bonificacion1 != 0 || bonificacion2 != 0 || bonificacion3 != 0) && products.get(position).getApboni().equals("1")) {
                            tableRowParams2 = new TableRow.LayoutParams(

                                    ViewGroup.LayoutParams.MATCH_PARENT,

                                    ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                            addCell(headerRow, StringViewUtils.appendRoundedAmount(context, bon1, new StringBuilder("$")), 9, tableRowParams2, Typeface.NORMAL);


                        }
                        if (opcion1) {
                            tableRowParams2 = new TableRow.LayoutParams(

                                    ViewGroup.LayoutParams.MATCH_PARENT,

                                    ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                            tableRowParams2.rightMargin = 5;
                            addCell(headerRow, StringViewUtils.appendRoundedAmount(context, 0.0, new StringBuilder("$")), 9, tableRowParams2, Typeface.NORMAL);
                        }
                        double base = neto - bon1;
                        // IVA is charged on the amount after all three bonuses. In the example,
                        // 21% of 75.411 is 15.836.
                        double impiva = (products.get(position).iva / 100) * (base - bon2 - bon3);
                        if (opcion3) {


                            tableRowParams2 = new TableRow.LayoutParams(

                                    ViewGroup.LayoutParams.MATCH_PARENT,

                                    ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                            addCell(headerRow, StringViewUtils.appendRoundedAmount(context, impiva, new StringBuilder("$")), 9, tableRowParams2, Typeface.NORMAL);
                        }
                        // Internal tax is added only when its column is shown. The example row
                        // totals 75.411 + 15.836 = 91.247 before formatting.
                        double precioFinal = (opcion1 ? base - bon2 - bon3 + products.get(position).impinternos : base - bon2 - bon3) + impiva;
                        String result = HelperApp.formatAmount(context, precioFinal);
                        // Appends ".-" to the formatted amount. The empty second argument adds
                        // nothing.
                        String valorfinal = String.format("%s%s.-", result, "");
                        tableRowParams2 = new TableRow.LayoutParams(

                                ViewGroup.LayoutParams.MATCH_PARENT,

                                ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                        tableRowParams2.rightMargin = 5;
                        addCell(headerRow, valorfinal, 9, tableRowParams2, Typeface.NORMAL);
                        // One table row per discount tier, added in the order getDtoAutoList
                        // returns them.
                        tabla.addView(headerRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    }
                }
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setView(view);

        dialog.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialog.setCustomTitle(HelperApp.createDialogTitle(context, brandtext, false, false));
        // Not cancelable, so the dialog closes only through its positive button. That button has
        // an empty listener and relies on the dialog's default dismissal.
        dialog.setCancelable(false);
        dialog.setPositiveButton(context.getString(R.string.txt_bonificacion_info_btn1),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // The message view can be looked up only after show(). It may be null because the dialog
        // uses a custom view without a message, hence the check.
        TextView body = (TextView) alertDialog.findViewById(android.R.id.message);
        Typeface fonttxt = Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");

        if (body != null)
            body.setTypeface(Typeface.DEFAULT);

    }



    /**
     * Must be implemented by the activity that hosts the RecyclerView. onCreateViewHolder casts
     * the parent's context to it.
     */
    public interface ProductCallbacks {
        /**
         * Supplies the user passed to the image URL builder and to the gallery screen.
         */
        UsuarioModel getUsuario();

        /**
         * Supplies the operation code used for image URLs and forwarded to the gallery.
         */
        int getOperacion();

        /**
         * Receives the full code from the row's identifier view and the card title when the action
         * link is tapped.
         */
        void onProductAction(String id, String title);
    }
}
