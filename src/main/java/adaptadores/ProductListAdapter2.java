/*
 * Shows a client's products in a RecyclerView as cards, with sticky price headers and fast-scroll
 * letters, and opens a detail dialog for one product. onCreateViewHolder runs first and sets the
 * context, database and image base URL that every later bind needs. onBindViewHolder then fills
 * each card from the product at that position, with amounts in the client's currency and with
 * stacked discounts and bonus percentages applied. Most views bound on the card are hidden but
 * still hold text, because showProductInfo copies that text into its dialog and parses amounts
 * back out of it. Quantity, button and info listeners each receive the adapter and the holder they
 * act on.
 */
package adaptadores;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import modelos.ClienteModel;
import modelos.ProductModel;
import viewholders.ProductDetailHolder;

/**
 * Sticky headers and fast-scroll sections read the same products list, so every position passed to
 * either must be a valid index into it.
 */
public final class ProductListAdapter2 extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, FastScrollRecyclerView.SectionedAdapter {

    /**
     * Holder most recently bound; it changes on each onBindViewHolder call, so it refers to one
     * particular row only during that call.
     */
    public ProductDetailHolder currentHolder;

    /**
     * Set to true once any of the first three positions is bound; nothing here resets it to false.
     */
    public boolean headerShown = false;

    /**
     * Picks the view type: true gives type 0 (list layouts) and false gives type 1 (grid); rows
     * are only recreated after a notify call.
     */
    public boolean listLayout;

    /**
     * Null until onCreateViewHolder runs, which always happens before the first bind.
     */
    public Context context;

    public List<ProductModel> products;

    public AppDatabase databaseHelper;

    public int selectedPosition = -1;

    /**
     * Empty means no price headers: every row gets header id 0 and the plain list layout; "1" and
     * "2" choose which character of priceCodes selects the header value.
     */
    public String priceMode = "";

    /**
     * Read by index: character 1 in mode "1" and character 2 in mode "2", so it needs at least two
     * or three characters in those modes.
     */
    public String priceCodes = "";

    /**
     * Compared against -1, 1 and 4: 4 uses the quick layout without an image, -1 and 1 manage the
     * menu button, and 4 and 1 get a whole-row click listener.
     */
    public final int listType;

    /**
     * Built in onCreateViewHolder as server + "/uploads/" + company + "/productos/s/", and each
     * product's image name is appended to it.
     */
    public String imageBaseUrl;

    /**
     * Empty or "1" builds the image name from the product code; any other value uses the product's
     * own source image path.
     */
    public final String imageSource;

    /**
     * Image URL of the row bound last, rebuilt on each bind.
     */
    public String imageUrl;

    public final boolean hidePhotos;

    /**
     * Three bonus percentages applied in sequence; the constructor sets them to zero, and
     * showProductInfo hides the bonus row while all three are zero.
     */
    public double discountPercent1;

    public double discountPercent2;

    public double discountPercent3;

    /**
     * Its currency supplies the symbol for every amount, and its identifier is used to look up
     * purchase history.
     */
    public final ClienteModel client;

    public int viewMode = 0;

    /**
     * Passed to the database to resolve the company for image URLs and to read the auto-share
     * discount setting.
     */
    public final String shareCode;

    public ProductListAdapter2(int listType, List<ProductModel> products, String priceMode, String priceCodes, ClienteModel client, String imageSource, boolean hidePhotos, String shareCode) {
        this.listLayout = true;
        new ArrayList<>();
        this.listType = listType;
        // Copies the caller's list, so later adds or removes on that list do not reach the
        // adapter; the product objects themselves are shared.
        this.products = new ArrayList(products);
        this.priceMode = priceMode;
        this.priceCodes = priceCodes;
        this.discountPercent1 = 0D;
        this.discountPercent2 = 0D;
        this.discountPercent3 = 0D;
        this.client = client;
        this.imageSource = imageSource;
        this.hidePhotos = hidePhotos;
        this.shareCode = shareCode;
    }

    @Override
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the first character of the name; an empty name would throw
        // here.
        return this.products.get(position).getName().substring(0, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = UiHelpers.inflateLayoutAttach(viewGroup, R.layout.view_header, viewGroup, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        String price = "";
        // With no price mode the inflated header text is left as it is; a mode other than "1" or
        // "2" writes an empty header.
        if (!this.priceMode.equals("")) {
            if (this.priceMode.equals("1")) {
                price = HelperApp.getHeaderValue(this.priceCodes.substring(1, 2), this.products.get(position));
            } else if (this.priceMode.equals("2")) {
                price = HelperApp.getHeaderValue(this.priceCodes.substring(2, 3), this.products.get(position));
            }
            // The view_header layout's root view is itself the TextView.
            TextView textView = (TextView) viewHolder.itemView;
            textView.setText(price);
        }
    }

    /**
     * Rows with equal header text must get equal ids, because the sticky header adapter groups
     * neighbouring rows by this id.
     */
    @Override
    public long getHeaderId(int position) {
        String price = "";
        long charReference = 0;
        // With no price mode, every row falls under the single id 0.
        if (this.priceMode.equals("")) return charReference;
        if (this.priceMode.equals("1")) {
            price = HelperApp.getHeaderValue(this.priceCodes.substring(1, 2), this.products.get(position));
        } else if (this.priceMode.equals("2")) {
            price = HelperApp.getHeaderValue(this.priceCodes.substring(2, 3), this.products.get(position));
        }
        // rolling hash of the header text, so equal headers share one id
        for (char charPosition : price.toCharArray()) {
            // Each step doubles the running value and adds the character: "AB" gives 65, then
            // 2*65+66 = 196; long header texts wrap around as long arithmetic does.
            charReference += charPosition + charReference;
        }
        return charReference;
    }

    /**
     * Works on the list passed in, not on products; it removes only the first element with a
     * matching identifier, sends no change notification, and leaves the list unchanged when
     * nothing matches.
     */
    public final void removeProduct(ArrayList<ProductModel> products, ProductModel product) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getIdentificador().equals(product.getIdentificador())) {
                products.remove(i);
                break;
            }
        }
    }

    /**
     * Builds the info dialog from the texts already bound into holder, so that row must have been
     * bound by onBindViewHolder first. When isLastPurchased is true, the computed net price is
     * replaced by the holder's description and its most-bought text.
     */
    public final void showProductInfo(ProductDetailHolder holder, int position, boolean isLastPurchased) {
        ClienteModel clienteSeleccionado = this.client;
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_infoproducto, null);
        String productCode = "";
        try {
            // The code is the part of the identifier before the first underscore, so "A12_3" gives
            // the title prefix "A12 | "; if this fails, the title has no prefix.
            productCode = this.products.get(position).getIdentificador().split("_")[0];
            productCode = productCode + " | ";
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView txt = view.findViewById(R.id.txt);
        TextView preciolista = (TextView) UiHelpers.copyTextAndFind(holder.label1, txt, view, R.id.preciolista);
        TextView preview_total = (TextView) UiHelpers.copyTextAndFind(holder.priceText, preciolista, view, R.id.preview_total);
        TextView total_txt = (TextView) UiHelpers.copyTextAndFind(holder.descriptionText, preview_total, view, R.id.total_txt);
        StringViewUtils.copyText(holder.label3, total_txt);
        // A bound discount text that contains "$0" hides the whole discounts row.
        if (holder.discountText.getText().toString().contains("$0")) {
            view.findViewById(R.id.li_descuentos).setVisibility(View.GONE);
        } else {
            final TextView txt2 = view.findViewById(R.id.txt2);
            StringViewUtils.copyText(holder.discountText, (TextView) UiHelpers.copyTextAndFind(holder.label2, txt2, view, R.id.descuentos));
        }
        final TextView txtbonifica;
        final TextView bonifica;
        // The bonus row appears only when some bonus percentage is non-zero and the product's
        // apboni value is not "0".
        if (this.discountPercent1 == 0D && this.discountPercent2 == 0D && this.discountPercent3 == 0D || this.products.get(position).getApboni().equals("0")) {
            view.findViewById(R.id.li_bonificacion_1).setVisibility(View.GONE);
        } else {
            txtbonifica = view.findViewById(R.id.txtbonifica);
            bonifica = (TextView) UiHelpers.copyTextAndFind(holder.bonusLabel, txtbonifica, view, R.id.bonifica);
            StringViewUtils.copyText(holder.bonusText, bonifica);
        }
        String descuentos;
        String bonificaciones;
        double dblDescuentos;
        double dblbonus = 0D;
        try {
            bonificaciones = ((TextView) view.findViewById(R.id.bonifica)).getText().toString();
            descuentos = ((TextView) view.findViewById(R.id.descuentos)).getText().toString();
            if (!bonificaciones.equals("")) {
                // Takes the text after the currency symbol, drops dots used as thousands
                // separators and turns the decimal comma into a point: with "$", "(10+10+10)
                // $1.027,10" becomes 1027.10.
                dblbonus = Double.parseDouble(bonificaciones.split(Pattern.quote(HelperApp.getCurrency(this.context, clienteSeleccionado.getMoneda()).getSymbol()))[1].trim().replaceAll("\\.", "").replace(",", "."));
            } else {
                dblbonus = 0D;
            }
            if (!descuentos.equals("")) {
                // Keeps only the part before the first "|", so "$1.234,50 | 5%" becomes "$1234.50"
                // and then 1234.50 once the symbol is removed.
                dblDescuentos = Double.parseDouble(descuentos.split("\\|")[0].trim().replaceAll("\\.", "").replace(",", ".").replace(HelperApp.getCurrency(this.context, clienteSeleccionado.getMoneda()).getSymbol(), ""));
            } else {
                dblDescuentos = 0D;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure sets the discounts to zero, while dblbonus keeps whatever was
            // parsed before the failure, or 0.
            dblDescuentos = 0D;
        }
        if (isLastPurchased) {
            TextView txtpreview_neto = view.findViewById(R.id.preview_neto);
            View mascompradoView = UiHelpers.copyTextAndFind(holder.descriptionText, txtpreview_neto, view, R.id.mascomprado_detalle);
            mascompradoView.setVisibility(View.VISIBLE);
            TextView mascomprado_detalle = view.findViewById(R.id.mascomprado_detalle);
            StringViewUtils.copyText(holder.moreBoughtText, mascomprado_detalle);
        } else {
            // Net = list price minus parsed bonus minus parsed discounts: price "1000" with 27.1
            // and 50 gives 922.9.
            double v = Double.parseDouble(this.products.get(position).price) - dblbonus - dblDescuentos;
            ((TextView) view.findViewById(R.id.preview_neto)).setText(HelperApp.getCurrency(this.context, clienteSeleccionado.getMoneda()).getSymbol() + HelperApp.formatAmount(this.context, v));
        }
        // The internal tax and VAT rows are hidden when the product's value for them is exactly
        // zero.
        if (this.products.get(position).impinternos == 0D) {
            view.findViewById(R.id.li_impinterno).setVisibility(View.GONE);
        } else {
            TextView txt6 = view.findViewById(R.id.txt6);
            TextView impinternos = (TextView) UiHelpers.copyTextAndFind(holder.label6, txt6, view, R.id.impinternos);
            StringViewUtils.copyText(holder.internalTaxText, impinternos);
        }
        if (this.products.get(position).iva == 0D) {
            view.findViewById(R.id.li_iva).setVisibility(View.GONE);
        } else {
            final TextView txt7 = view.findViewById(R.id.txt7);
            TextView ivaView = (TextView) UiHelpers.copyTextAndFind(holder.label7, txt7, view, R.id.iva);
            StringViewUtils.copyText(holder.vatText, ivaView);
        }
        // The dialog title is the code prefix followed by the product name.
        String title = StringViewUtils.newBuilder(productCode).append(this.products.get(position).getName()).toString();
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setView(view);
        alertDialog.setIcon(R.mipmap.ic_info_outline_black_24dp);
        alertDialog.setCustomTitle(HelperApp.createDialogTitle(this.context, title, false, false));
        // Not cancelable, so the positive button is the only way to close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(this.context.getString(R.string.txt_bonificacion_info_btn1), new helper.NoOpClickListener());
        final Dialog dlg = alertDialog.create();
        dlg.show();
        TextView textView = dlg.findViewById(android.R.id.message);
        Typeface.createFromAsset(this.context.getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Puts newProduct at the index of the first product with the same identifier, which keeps list
     * order, then refreshes every row; with no match nothing changes and no notification is sent.
     */
    public final void replaceProduct(ProductModel newProduct) {
        final String ident = newProduct.getIdentificador();
        int i = 0;
        while (i < this.products.size()) {
            if (this.products.get(i).getIdentificador().equals(ident)) {
                this.products.remove(this.products.get(i));
                this.products.add(i, newProduct);
                this.notifyDataSetChanged();
                break;
            }
            i++;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ProductDetailHolder vh = (ProductDetailHolder) holder;
        this.currentHolder = (ProductDetailHolder) holder;
        if (!this.headerShown && position < 3) {
            headerShown = true;
        }

        // The quick layout (type 4) has no image, so no URL is built for it.
        if (this.listType != 4) {
            if (!this.imageSource.equals("") && !this.imageSource.equals("1")) {
                this.imageUrl = this.imageBaseUrl + this.products.get(position).getSourceImage();
            } else {
                // For example, identifier "A12_3" gives imageBaseUrl + "A12.jpg".
                this.imageUrl = StringViewUtils.appendBoth(new StringBuilder().append(this.imageBaseUrl),
                        this.products.get(position).getIdentificador().split("_")[0],
                        ".jpg");
            }

            HelperApp.loadImage(this.context, this.imageUrl, this.currentHolder.image);
            vh.urlText.setText(this.imageUrl);

            this.currentHolder.image.setOnClickListener(new GalleryClickListener(this, position));
        }

        vh.itemView.setTag(this.products.get(position).getIdentificador());
        final TextView identifierText = vh.identifierText;
        final String identText = this.products.get(position).getIdentificador();
        identifierText.setText(identText);

        final TextView titleText = vh.titleText;
        final String nameText = this.products.get(position).getName();
        titleText.setText(nameText);

        final TextView codeText = vh.codeText;
        final String codeStr = this.products.get(position).getIdentificador().split("_")[0];
        codeText.setText(codeStr);

        final TextView alphaCodeText = vh.alphaCodeText;
        final String alphaText = this.products.get(position).getCodAlfa();
        alphaCodeText.setText(alphaText);

        // Looks up two strings for this product and client: index 0 fills the last-purchase text
        // and index 1 the promo text, so the array needs at least two elements.
        final String[] promoVentas = this.databaseHelper.loadPromVentas(this.products.get(position).getIdentificador(), this.client.getIdentificador());

        final TextView lastPurchaseText = vh.lastPurchaseText;
        final String lastText = promoVentas[0];
        lastPurchaseText.setText(lastText);

        final TextView promoText = vh.promoText;
        final String promoTxt = promoVentas[1];
        promoText.setText(promoTxt);

        // A cmp value of "0" marks the product as out of stock, which hides the menu button
        // further down.
        final boolean nostock = this.products.get(position).getCmp().equals("0");

        View stirghts = vh.stockLinkText;
        stirghts.setVisibility(View.GONE);


        final TextView discountText = vh.discountText;
        final TextView priceText = vh.priceText;
        String discountStr = this.products.get(position).descuentos;
        StringBuilder sbPrice = UiHelpers.setTextReturnBuilder(discountText, discountStr);
        sbPrice.append(HelperApp.getCurrency(this.context, this.client.getMoneda()).getSymbol())
                .append(HelperApp.formatAmount(this.context, Double.parseDouble(this.products.get(position).price)));
        priceText.setText(sbPrice.toString());

        final EditText numberEdit = vh.numberEdit;
        String quantityStr = HelperApp.formatQuantity(this.context, this.products.get(position).getNumber());
        numberEdit.setText(quantityStr);
        Double.parseDouble(this.products.get(position).price);
        // hidePhotos is final, so every bind of this adapter hides infoLayout the same way and a
        // recycled holder cannot show it by mistake.
        if (this.hidePhotos) {
            vh.infoLayout.setVisibility(View.GONE);
        }
        double impint = this.products.get(position).impinternos;
        final TextView label7 = vh.label7;
        final double iva = this.products.get(position).iva;
        boolean displayDiscount100 = false;
        // A "100%" anywhere in the discount text makes internal tax and VAT show "$0" instead of
        // computed amounts.
        if (this.products.get(position).descuentos != null) {
            displayDiscount100 = this.products.get(position).descuentos.contains("100%");
        }

        // pricesResult[0] is subtracted from the price to get the base for bonuses, and
        // pricesResult[1] to get the amount shown in the discount text.
        double[] pricesResult = HelperApp.applyDiscounts(this.context,
                Double.parseDouble(this.products.get(position).price),
                this.products.get(position).dto,
                this.products.get(position).dto1,
                this.products.get(position).dto2,
                this.products.get(position).dto3,
                this.products.get(position).dto4,
                this.products.get(position).getDesprea(),
                this.products.get(position).getDtopromo()
        );

        // the three bonus percentages are applied one after another
        double ori = Double.parseDouble(this.products.get(position).price) - pricesResult[0];
        // With a base of 100 and 10, 10 and 10 percent: desc is 10, remaining is 90, bonus2 is 9
        // and bonus3 is 10% of 81 = 8.1, so the total is 27.1 rather than 30.
        double dto = this.discountPercent1 / 100D;
        double desc = dto * ori;
        double remaining = ori - desc;
        double bonus2 = this.discountPercent2 / 100D * remaining;
        double bonus3 = this.discountPercent3 / 100D * (remaining - bonus2);

        // The label reads "(p1+p2+p3) " followed by the currency symbol and the rounded bonus
        // total.
        StringBuilder bonusStr = StringViewUtils.newBuilder("(" + HelperApp.formatAmount(this.context, this.discountPercent1)
                + "+" + HelperApp.formatAmount(this.context, this.discountPercent2)
                + "+" + HelperApp.formatAmount(this.context, this.discountPercent3) + ") ")
                .append(HelperApp.getCurrency(this.context, this.client.getMoneda()).getSymbol());
        String bonusValue = StringViewUtils.appendRoundedAmount(this.context, desc + bonus2 + bonus3, bonusStr);

        final TextView bonusText = vh.bonusText;
        bonusText.setText(bonusValue);


        final TextView taxText = vh.internalTaxText;
        if (displayDiscount100) {
            taxText.setText("$0");
        } else {
            taxText.setText(HelperApp.getCurrency(this.context, this.client.getMoneda()).getSymbol() + HelperApp.formatAmount(this.context, impint));
        }


        final TextView vatText = vh.vatText;
        if (displayDiscount100) {
            vatText.setText("$0");
        } else {
            double calIva = iva / 100D;
            // VAT is taken on the base after all three bonuses: 21% of 100 - 27.1 gives 15.309
            // before formatting.
            vatText.setText(HelperApp.getCurrency(this.context, this.client.getMoneda()).getSymbol() + HelperApp.formatAmount(this.context, (calIva * (ori - desc - bonus2 - bonus3))));
            label7.setText("IVA " + HelperApp.formatAmount(this.context, iva) + "%: ");
        }


        bonusStr = new StringBuilder();
        // Discount text is the amount followed by the non-zero dto to dto4 values: the first one
        // gets " | " and later ones "+", so dto 0, dto1 5 and dto2 3 give " | 5%+3%".
        bonusStr.append(HelperApp.getCurrency(this.context, this.client.getMoneda()).getSymbol()).append(HelperApp.formatAmount(this.context, Double.parseDouble(this.products.get(position).price) - pricesResult[1]));
        bonusStr.append(this.products.get(position).dto == 0D ? "" : " | " + HelperApp.formatQuantity(this.context, String.valueOf(this.products.get(position).dto)) + "%");
        bonusStr.append(this.products.get(position).dto1 == 0D ? "" : (this.products.get(position).dto == 0D ? " | " : "+") + HelperApp.formatQuantity(this.context, String.valueOf(this.products.get(position).dto1)) + "%");
        bonusStr.append(this.products.get(position).dto2 == 0D ? "" : (this.products.get(position).dto == 0D && this.products.get(position).dto1 == 0D ? " | " : "+") + HelperApp.formatQuantity(this.context, String.valueOf(this.products.get(position).dto2)) + "%");
        bonusStr.append(this.products.get(position).dto3 == 0D ? "" : (this.products.get(position).dto == 0D && this.products.get(position).dto1 == 0D && this.products.get(position).dto2 == 0D ? " | " : "+") + HelperApp.formatQuantity(this.context, String.valueOf(this.products.get(position).dto3)) + "%");
        bonusStr.append(this.products.get(position).dto4 == 0D ? "" : (this.products.get(position).dto == 0D && this.products.get(position).dto1 == 0D && this.products.get(position).dto2 == 0D && this.products.get(position).dto3 == 0D ? " | " : "+") + HelperApp.formatQuantity(this.context, String.valueOf(this.products.get(position).dto4)) + "%");
        String despreaValue = this.products.get(position).getDesprea();
        // desprea follows the same rule, with "+" if any dto is non-zero and " | " otherwise; "0"
        // or empty adds nothing.
        despreaValue = despreaValue.equals("0") || despreaValue.equals("") ? "" : (this.products.get(position).dto != 0D || this.products.get(position).dto1 != 0D || this.products.get(position).dto2 != 0D || this.products.get(position).dto3 != 0D || this.products.get(position).dto4 != 0D ? "+" : " | ") + HelperApp.formatQuantity(this.context, this.products.get(position).getDesprea()) + "%";
        UiHelpers.appendToView(bonusStr, despreaValue, discountText);

        final TextView descText = vh.descriptionText;
        // Scanned items show the accumulated sum price; otherwise priceoriginal is shown when set,
        // else price, so priceoriginal must not be null.
        if (this.products.get(position).scan) {
            descText.setText(HelperApp.getCurrency(this.context, this.client.getMoneda()).getSymbol() + HelperApp.formatAmount(this.context, this.products.get(position).getUSumPrecio()));
        } else if (!this.products.get(position).priceoriginal.equals("")) {
            descText.setText(HelperApp.getCurrency(this.context, this.client.getMoneda()).getSymbol() + HelperApp.formatAmount(this.context, Double.parseDouble(this.products.get(position).priceoriginal)));
        } else {
            descText.setText(HelperApp.getCurrency(this.context, this.client.getMoneda()).getSymbol() + HelperApp.formatAmount(this.context, Double.parseDouble(this.products.get(position).price)));
        }

        final TextView stockText = vh.stockText;
        final String stockStr = this.products.get(position).getNumberorigin();
        stockText.setText(stockStr);

        final TextView stockLabel = vh.stockLabel;
        stockLabel.setText("Cantidad: ");

        LinearLayout.LayoutParams paramsStock = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds a bottom margin of 20 to both stock views and keeps the default margins elsewhere.
        paramsStock.setMargins(paramsStock.leftMargin, paramsStock.topMargin, paramsStock.rightMargin, 20);

        stockLabel.setLayoutParams(paramsStock);
        stockText.setLayoutParams(paramsStock);

        final TextView typeText = vh.typeText;
        // Most labels and values from here on are hidden on the card but keep the text bound
        // above, because showProductInfo copies that text from the holder into its dialog.
        typeText.setVisibility(View.GONE);

        final TextView modpText = vh.priceModText;
        modpText.setVisibility(View.GONE);

        final TextView moddText = vh.discountModText;
        moddText.setVisibility(View.GONE);

        vh.discountLayout.setVisibility(View.GONE);
        vh.autoDiscountLayout.setVisibility(View.GONE);

        final TextView codalfaLabel = vh.alphaCodeLabel;
        codalfaLabel.setVisibility(View.GONE);
        alphaCodeText.setVisibility(View.GONE);

        vh.label1.setVisibility(View.GONE);
        priceText.setVisibility(View.GONE);
        vh.label2.setVisibility(View.GONE);

        final TextView lDiscountText = discountText;
        lDiscountText.setVisibility(View.GONE);
        vh.bonusLabel.setVisibility(View.GONE);
        bonusText.setVisibility(View.GONE);
        vh.label6.setVisibility(View.GONE);
        final TextView lTaxText = taxText;
        lTaxText.setVisibility(View.GONE);
        final TextView lLabel7 = label7;
        lLabel7.setVisibility(View.GONE);
        vatText.setVisibility(View.GONE);
        vh.label4.setVisibility(View.GONE);
        final TextView lCategoryText = vh.categoryText;
        lCategoryText.setVisibility(View.GONE);
        vh.label5.setVisibility(View.GONE);
        final TextView lSubcategoryText = vh.subcategoryText;
        lSubcategoryText.setVisibility(View.GONE);
        vh.label8.setVisibility(View.GONE);
        final TextView lSpeciesText = vh.speciesText;
        lSpeciesText.setVisibility(View.GONE);
        final TextView lSLabel9 = vh.label9;
        lSLabel9.setVisibility(View.GONE);
        vh.subspeciesText.setVisibility(View.GONE);
        vh.lastPurchaseLabel.setVisibility(View.GONE);
        final TextView lLastPurchaseText = lastPurchaseText;
        lLastPurchaseText.setVisibility(View.GONE);
        vh.promoLabel.setVisibility(View.GONE);
        final TextView lPromoText = promoText;
        lPromoText.setVisibility(View.GONE);

        // Both branches set a colour because holders are recycled: a row whose enable is "N" gets
        // light green and every other row white, so no colour carries over.
        if (this.products.get(position).getEnable().equals("N")) {
            ((CardView) this.currentHolder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            ((CardView) this.currentHolder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Click, editor and key listeners are set again on every bind with this holder, replacing
        // those of the row the holder showed before.
        numberEdit.setOnClickListener(new FocusSelectClickListener(this, vh));


        numberEdit.setOnEditorActionListener(new QuantityEditorActionListener(this, vh));
        UiHelpers.replaceTextWatcher(numberEdit, new AmountTextWatcher(this, vh));
        numberEdit.setOnKeyListener(new BackspaceKeyListener(this, vh));
        vh.plusButton.setOnClickListener(new ReturnItemClickListener(this, vh));
        vh.minusButton.setOnClickListener(new ProductDecrementListener(this, vh));

        // Only list types -1 and 1 change the menu button, and in type -1 an in-stock row also
        // shows buttonsLayout; other types keep whatever state the layout or an earlier bind left.
        if (this.listType == -1 || this.listType == 1) {
            if (nostock) {
                vh.menuButton.setVisibility(View.GONE);
            } else {
                if (this.listType == -1) {
                    vh.buttonsLayout.setVisibility(View.VISIBLE);
                }
                vh.menuButton.setVisibility(View.VISIBLE);
                vh.menuButton.setOnClickListener(new ProductClickListener2(this, vh));
            }
        }

        // tag read by the info click listeners: position, holder, scan flag
        final ArrayList<Object> tag = new ArrayList<>();
        // A new list is made per bind, so the two info layouts of one row share a tag but
        // different rows never share one.
        tag.add(position);
        tag.add(this.currentHolder);
        tag.add(this.products.get(position).scan);

        vh.infoLayout.setTag(tag);
        vh.infoLayout.setOnClickListener(new AdapterClickListener(this));

        vh.infoLayout2.setTag(tag);
        vh.infoLayout2.setOnClickListener(new TagClickListener(this));

        if (this.listType == 4 || this.listType == 1) {
            vh.itemView.setOnClickListener(new ProductClickListener4(this, vh));
        }

        // Scanned items show weight, unit and amount with bold labels, and the amount is prefixed
        // with a literal "$".
        if (this.products.get(position).scan) {
            final String kg = HelperApp.formatAmount(this.context, this.products.get(position).getUSumCantidad());
            final String um = this.products.get(position).getUMedida();
            final String importe = HelperApp.formatAmount(this.context, this.products.get(position).getUSumPrecio());
            vh.moreBoughtText.setVisibility(View.VISIBLE);
            vh.moreBoughtText.setText(Html.fromHtml("<b> Peso: </b>" + kg + " " + um + "<b>, Importe: </b>$" + importe));

        } else {
            // Hidden otherwise, so a recycled holder does not keep a scanned row's text.
            vh.moreBoughtText.setVisibility(View.GONE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Context, database and imageBaseUrl are set here, before any bind uses them, and each new
        // holder sets them again.
        this.context = viewGroup.getContext();
        this.context.getPackageManager();

        this.databaseHelper = AppDatabase.getInstance(this.context);
        this.databaseHelper.isConfigEnabled("DTOAUTOCOMPARTIR", this.shareCode);

        // server base address, taken from the SERVER configuration row
        String sv;
        try {
            Cursor cursor = AppDatabase.getInstance(this.context).getAppMaster("SERVER");
            // Column 3 of the first SERVER row is the server base; with no row the base is empty
            // and image URLs start with "/uploads/".
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                sv = cursor.getString(3);
            } else {
                sv = "";
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a database error the base becomes the literal "ocupado".
            sv = "ocupado";
        }
        String empresa = this.databaseHelper.resolveEmpresa(this.shareCode);
        // With server base S and company E this gives S/uploads/E/productos/s/.
        this.imageBaseUrl = UiHelpers.concatFour(sv, "/uploads/", empresa, "/productos/s/");
        UiHelpers.concatFour(sv, "/uploads/", empresa, "/prodnoex.jpg");

        this.viewMode = viewType;
        View v;
        // Type 4 always uses the quick layout; otherwise view type 0 uses a list layout (the
        // second variant when a price mode is set) and any other type uses the grid.
        if (this.listType == 4) {
            v = UiHelpers.inflateLayout(viewGroup, R.layout.product_layout_rapida, null);
        } else if (viewType == 0) {
            v = this.priceMode.equals("") ? UiHelpers.inflateLayout(viewGroup, R.layout.product_layout, null) : UiHelpers.inflateLayout(viewGroup, R.layout.product_layout2, null);
        } else {
            v = UiHelpers.inflateLayout(viewGroup, R.layout.product_layout_grid, null);
        }
        return new ProductDetailHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type, so switching listLayout changes every row at once.
        return this.listLayout ? 0 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
