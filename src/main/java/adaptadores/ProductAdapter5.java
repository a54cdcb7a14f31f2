/*
 * Binds each product of the list into a ProductDetailHolder card and wires the card's controls:
 * the image, the quantity field, the plus, minus and options buttons. Which columns, labels and
 * stock texts appear depends on columnFlags, headers, listType, viewType and stockMode. A quantity
 * change finds the product by the identifier shown in the row and updates the model. It then
 * pushes the change to whichever host Activity or Fragment is the adapter's context, adjusting
 * that host's counter, code set and list. onCreateViewHolder must run before any bind, because it
 * sets context, callbacks, dbHelper and viewType, which the bind code reads. An enable value of
 * "N" marks a product that has a quantity and paints its card green; "S" with number "0" marks it
 * as removed.
 */
package adaptadores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gartevik.glisergo.CargaRapidaActivity;
import com.gartevik.glisergo.CargaRapidaBaseActivity;
import com.gartevik.glisergo.GalleryActivity;
import com.gartevik.glisergo.ProductSelectionFragment;
import com.gartevik.glisergo.ProductOptionClickListener3;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_comodato;

import helper.AppDatabase;
import helper.HelperApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import viewholders.ProductDetailHolder;

/** @noinspection ALL*/
public final class ProductAdapter5 extends ProductAdapter2 {
    /**
     * Forwards every argument to ProductAdapter2 unchanged and adds a fixed false as the last
     * argument.
     */
    public ProductAdapter5(int modo, List<ProductModel> modelos, int convertotal, String mColumnas, String[] infoHeaders, String modoVisualizacion, String nointentarcomprar, String whatsapp,String Dto_mostrado, String Dto_filtro, ClienteModel cliente, String empresa, boolean ocultar,String placerHolderUrl, boolean preloaded, String modoDosPasos, String modoIncremento, boolean isEditable, String dialogTheme) {
        super(modo, modelos, convertotal, mColumnas, infoHeaders, modoVisualizacion, nointentarcomprar, whatsapp, Dto_mostrado, Dto_filtro, cliente, empresa, ocultar, placerHolderUrl, preloaded, modoDosPasos, modoIncremento, isEditable, dialogTheme,false);
    }

    /**
     * Every bind sets text, visibility and listeners again on a recycled holder, so any view not
     * touched on a path keeps what an earlier product left there. The listeners capture position
     * and holder, and they read products.get(position) when clicked, not when bound.
     */
    @Override
    public final void onBindViewHolder(final ProductDetailHolder holder, final int position) {

        // lastHolder is set to the holder being bound, so the image click listener attached
        // through lastHolder below lands on this same row.
        lastHolder = holder;

        // preloaded becomes true the first time a row at position 0, 1 or 2 is bound, and this
        // method never sets it back to false.
        if(!this.preloaded&&position<3){
            this.preloaded=true;
        }

        // urlimage is a field overwritten on every bind. The row keeps its own copy in
        // imageUrlText.
        urlimage = HelperApp.getProductImageUrl(products.get(position),this.context, callbacks.getUsuario(),callbacks.getOperacion());

        // The listener is attached before into() starts the request, so both callbacks see this
        // load.
        RequestBuilder<Drawable> cargaglider = Glide.with(this.context).load(urlimage);
        cargaglider.listener(new RequestListener<Drawable>() {
            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                if(holder.image.getDrawable()==null){

                    new Thread(new ImageLoadRunnable2(ProductAdapter5.this, holder));

                }
                // Returning false lets Glide go on with its normal failure handling for the
                // target.
                return false;
            }

            @Override
            public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Drawable cargadaglider = resource;
                // Returning false lets Glide put the loaded drawable into holder.image itself.
                return false;
            }
        });
        // Glide ties the request to holder.image, so a recycled view loads the new product's URL
        // in place of the previous request.
        cargaglider.into(holder.image);
        holder.urlText.setText(urlimage);

        /*------------click imagen-----------*/
        lastHolder.image.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {

                // The gallery opens only when HelperApp.isOnline passes; otherwise a short toast
                // with the conexion string is shown and nothing else happens.
                if (HelperApp.isOnline(context, true)) {
                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", callbacks.getUsuario());
                    // These extras read products.get(position) at click time, so they describe
                    // whatever product sits at that index when the image is tapped.
                    intent.putExtra("codigo", products.get(position).getIdentificador());
                    intent.putExtra("name", products.get(position).getName());
                    intent.putExtra("modoproductos", listType);
                    intent.putExtra("operacion", callbacks.getOperacion());

                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The product identifier becomes the row's view tag, next to the identifier shown in
        // identifierText.
        holder.itemView.setTag(products.get(position).getIdentificador());

        String identificador=products.get(position).getIdentificador();
        holder.identifierText.setText(identificador);

        String card_title=products.get(position).getName();
        holder.titleText.setText(card_title);

        // Only the part before the first "_" is shown as the code, so "123_4" gives "123", and an
        // identifier without "_" is shown whole.
        String[] tablacodigo=products.get(position).getIdentificador().split("_");
        String codref = tablacodigo[0];
        holder.codeText.setText(codref);

        String card_codigo_alfa=products.get(position).getCodAlfa();
        holder.alphaCodeText.setText(card_codigo_alfa);

        // TABLAS ----------------
        final String [] tabla_ultima  = this.dbHelper.loadPromVentas(products.get(position).getIdentificador(),cliente.getIdentificador());
        // loadPromVentas returns an array read at two indexes: index 0 is shown as last purchase
        // and index 1 as promotion. The same array later decides whether those two columns (flags
        // 11 and 12) can appear.
        holder.lastPurchaseText.setText(tabla_ultima[0]);
        holder.promoText.setText(tabla_ultima[1]);

        // Three per-product switches are read once here: an empty auxiliar hides auxText, ocp "1"
        // hides the final price block, and cmp "0" later hides the options button and the second
        // row of buttons.
        boolean vacio_auxiliar=products.get(position).getAuxiliar().isEmpty();
        boolean ocp=products.get(position).getOcp().equals("1");
        boolean no_cmp=products.get(position).getCmp().equals("0");

        if(vacio_auxiliar){
            holder.auxText.setVisibility(View.GONE);

        }else{
            holder.auxText.setVisibility(View.VISIBLE);

            String card_auxiliar=products.get(position).getAuxiliar();
            holder.auxText.setText(card_auxiliar);

            // With a non-empty urlLink, the auxiliar text is set again as a SpannableString with a
            // URLSpan. A LinkMovementMethod is set on the view, and a plain click starts
            // whatsappIntent.
            if(!this.urlLink.equals("")){

                SpannableString links = new SpannableString(products.get(position).getAuxiliar());
                URLSpan span = new URLSpan(":"+this.urlLink);
                links.setSpan(span,0,0,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.auxText.setText(links);
                holder.auxText.setMovementMethod(LinkMovementMethod.getInstance());

                holder.auxText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(whatsappIntent);
                    }
                });

            }
        }

        // With showAction, the stock label reports the identifier and title read back from the
        // row's views. actionText replaces its text only when non-empty.
        if (showAction) {
            holder.stockLinkText.setVisibility(View.VISIBLE);
            holder.stockLinkText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    final TextView identificador = holder.itemView.findViewById(R.id.identificador);
                    final TextView card_title = holder.itemView.findViewById(R.id.card_title);
                    callbacks.onProductAction(identificador.getText().toString(), card_title.getText().toString());

                }
            });
            if (!actionText.equals("")) {
                holder.stockLinkText.setText(this.actionText);
            }
        } else {
            holder.stockLinkText.setVisibility(View.GONE);
        }
        // An ocp of "1" hides the final price. infoLayout is GONE in the list layout (viewType 0)
        // and INVISIBLE elsewhere, which keeps its space in the layout.
        if (ocp){
            holder.finalPriceLayout.setVisibility(View.GONE);

            if (viewType == 0) {
                holder.infoLayout.setVisibility(View.GONE);
            } else {
                holder.infoLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.finalPriceLayout.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.VISIBLE);
        }

        // An empty displayMode fills the four fields separately. Otherwise rubro and subrubro are
        // joined into card_subrubro, and especie and subespecie into card_subespecie. " - " is
        // added only when the first part is non-empty, so "A" and "B" give "A - B" and "" and "B"
        // give "B".
        if (displayMode.equals("")) {

            String card_rubro=products.get(position).getRubro();
            holder.categoryText.setText(card_rubro);

            String card_subrubro=products.get(position).getSubrubro();
            holder.subcategoryText.setText(card_subrubro);

            String card_especie=products.get(position).getEspecie();
            holder.speciesText.setText(card_especie);

            String card_subespecie=products.get(position).getSubespecie();
            holder.subspeciesText.setText(card_subespecie);

        } else {

            String card_rubro=products.get(position).getRubro();
            String rubro = UiHelpers.setTextReturnBuilder(holder.categoryText, card_rubro).append(products.get(position).getRubro().equals("") ? "" : " - ").append(products.get(position).getSubrubro()).toString();
            holder.subcategoryText.setText(rubro);// form type list

            String card_especie=products.get(position).getEspecie();

            String especie = UiHelpers.setTextReturnBuilder(holder.speciesText, card_especie).append(products.get(position).getEspecie().equals("") ? "" : " - ").append(products.get(position).getSubespecie()).toString();
            holder.subspeciesText.setText(especie);

        }

        // The discount text and the price get placeholder values here; discountText is set to "$0"
        // again further down, after the column checks.
        String card_descuentos = products.get(position).getDescuentos();
        holder.discountText.setText(card_descuentos);
        holder.priceText.setText("$0");
        String card_numero=products.get(position).getNumber();
        // The raw quantity from the model goes through HelperApp.formatAmount before it is shown,
        // and the handlers below store amounts in the same formatted form.
        card_numero = HelperApp.formatAmount(context, card_numero);
        holder.numberEdit.setText(card_numero);

        // cada posición de columnFlags indica con "1" si esa columna se muestra
        try {

            // Flag positions are 0 price, 1 discount, 2 full price, 3 rubro, 4 subrubro, 5
            // internal tax, 6 IVA, 7 especie, 8 subespecie, 9 code, 10 alfa code, 11 last
            // purchase, 12 last promo and 13 bonification; headers uses the same indexes. Each
            // block tests twice. The outer test lets a string too short to reach the flag through.
            // The inner test needs the flag present and "1" before showing anything. When only the
            // outer test passes, the views keep the visibility they already had. listType 0 hides
            // every gated column.
            int length=this.columnFlags.length();

            // Price column, flag 0: the product must have a price, and ocultar must be false.
            if (listType != 0 && !products.get(position).getPrice().isEmpty() && (length <= 0 || columnFlags.substring(0, 1).equals("1")) && !ocultar) {
                if (!products.get(position).getPrice().isEmpty() && length > 0 && columnFlags.substring(0, 1).equals("1") && !ocultar) {
                    // With the flag on, price and label show only in the list layout. In any other
                    // viewType they are hidden, so flag 0 cannot show the price there.
                    if (viewType == 0) {
                        holder.priceText.setVisibility(View.VISIBLE);
                        holder.label1.setVisibility(View.VISIBLE);
                    } else {
                        holder.priceText.setVisibility(View.GONE);
                        holder.label1.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.priceText.setVisibility(View.GONE);
                holder.label1.setVisibility(View.GONE);
            }

            // Discount column, flag 1, built like the price block: a non-empty descuentos, no
            // ocultar, and visible only when viewType is 0.
            if (listType != 0 && !products.get(position).getDescuentos().isEmpty() && (length <= 1 || columnFlags.substring(1, 2).equals("1")) && !ocultar) {
                if (!products.get(position).getDescuentos().isEmpty() && length > 1 && columnFlags.substring(1, 2).equals("1") && !ocultar) {
                    if (viewType == 0) {
                        holder.discountText.setVisibility(View.VISIBLE);
                        holder.label2.setVisibility(View.VISIBLE);
                    } else {
                        holder.discountText.setVisibility(View.GONE);
                        holder.label2.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.discountText.setVisibility(View.GONE);
                holder.label2.setVisibility(View.GONE);
            }

            // Full price column, flag 2, needs no product value; only listType, the flag and
            // ocultar count.
            if (listType != 0 && (length <= 2 || columnFlags.substring(2, 3).equals("1")) && !ocultar) {
                if (length > 2 && columnFlags.substring(2, 3).equals("1") && !ocultar) {
                    holder.descriptionText.setVisibility(View.VISIBLE);
                    if (viewType == 0) {
                        holder.label3.setVisibility(View.VISIBLE);
                    } else {
                        // Outside the list layout, descriptionText shows with flag 2 on, but
                        // label3 appears only in modes 4 and 5.
                        holder.label3.setVisibility(listType != 4 && listType != 5 ? View.GONE : View.VISIBLE);
                    }
                }
            } else {
                holder.descriptionText.setVisibility(View.GONE);
                holder.label3.setVisibility(View.GONE);
            }

            // viewType 1 never shows rubro. The rubro label appears only with an empty
            // displayMode; otherwise rubro is already part of the combined text.
            if (listType != 0 && !products.get(position).getRubro().isEmpty() && (length <= 3 || columnFlags.substring(3, 4).equals("1")) && viewType != 1) {
                if (!products.get(position).getRubro().isEmpty() && length > 3 && columnFlags.substring(3, 4).equals("1")) {
                    holder.categoryText.setVisibility(View.VISIBLE);
                    if (displayMode.equals("")) {
                        holder.label4.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.categoryText.setVisibility(View.GONE);
                holder.label4.setVisibility(View.GONE);
            }

            // Subrubro column, flag 4, follows the same rules as rubro: a non-empty value, never
            // in viewType 1, and label5 only with an empty displayMode.
            if (listType != 0 && !products.get(position).getSubrubro().isEmpty() && (length <= 4 || columnFlags.substring(4, 5).equals("1")) && viewType != 1) {
                if (!products.get(position).getSubrubro().isEmpty() && length > 4 && columnFlags.substring(4, 5).equals("1")) {
                    holder.subcategoryText.setVisibility(View.VISIBLE);
                    if (displayMode.equals("")) {
                        holder.label5.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.subcategoryText.setVisibility(View.GONE);
                holder.label5.setVisibility(View.GONE);
            }

            // Internal tax column, flag 5: a tax of exactly 0.0 hides it even when the flag is
            // "1".
            if (listType != 0 && products.get(position).getImpinternos() != 0.0 && (length <= 5 || columnFlags.substring(5, 6).equals("1")) && !ocultar && viewType != 1) {
                if (products.get(position).getImpinternos() != 0.0 && length > 5 && columnFlags.substring(5, 6).equals("1") && !ocultar) {
                    holder.internalTaxText.setVisibility(View.VISIBLE);
                    holder.label6.setVisibility(View.VISIBLE);
                }
            } else {
                holder.internalTaxText.setVisibility(View.GONE);
                holder.label6.setVisibility(View.GONE);
            }

            // IVA column, flag 6, like the full price, depends only on listType, the flag, ocultar
            // and viewType not being 1.
            if (listType != 0 && (length <= 6 || columnFlags.substring(6, 7).equals("1")) && !ocultar && viewType != 1) {
                if (length > 6 && columnFlags.substring(6, 7).equals("1") && !ocultar) {
                    holder.vatText.setVisibility(View.VISIBLE);
                    holder.label7.setVisibility(View.VISIBLE);
                }
            } else {
                holder.vatText.setVisibility(View.GONE);
                holder.label7.setVisibility(View.GONE);
            }

            // Especie and subespecie, flags 7 and 8, use the rubro rule: a non-empty value is
            // needed, and their labels appear only when displayMode is empty.
            if (listType != 0 && !products.get(position).getEspecie().isEmpty() && (length <= 7 || columnFlags.substring(7, 8).equals("1")) && viewType != 1) {
                if (!products.get(position).getEspecie().isEmpty() && length > 7 && columnFlags.substring(7, 8).equals("1")) {
                    holder.speciesText.setVisibility(View.VISIBLE);
                    if (displayMode.equals("")) {
                        holder.label8.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.speciesText.setVisibility(View.GONE);
                holder.label8.setVisibility(View.GONE);
            }

            if (listType != 0 && !products.get(position).getSubespecie().isEmpty() && (length <= 8 || columnFlags.substring(8, 9).equals("1")) && viewType != 1) {
                if (!products.get(position).getSubespecie().isEmpty() && length > 8 && columnFlags.substring(8, 9).equals("1")) {
                    holder.subspeciesText.setVisibility(View.VISIBLE);
                    if (displayMode.equals("")) {
                        holder.label9.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.subspeciesText.setVisibility(View.GONE);
                holder.label9.setVisibility(View.GONE);
            }

            // Code columns are on by default. They are hidden only when the flag exists and is not
            // "1", and listType does not gate them. Modes 4 and 5 never show their labels.
            if (length > 9 && !columnFlags.substring(9, 10).equals("1")) {
                holder.codeText.setVisibility(View.GONE);
                holder.codeLabel.setVisibility(View.GONE);
            } else {
                holder.codeText.setVisibility(View.VISIBLE);
                holder.codeLabel.setVisibility(listType != 4 && listType != 5 ? View.VISIBLE : View.GONE);
            }

            if (length > 10 && !columnFlags.substring(10, 11).equals("1")) {
                holder.alphaCodeText.setVisibility(View.GONE);
                holder.alphaCodeLabel.setVisibility(View.GONE);
            } else {
                holder.alphaCodeText.setVisibility(View.VISIBLE);
                holder.alphaCodeLabel.setVisibility(listType != 4 && listType != 5 ? View.VISIBLE : View.GONE);
            }

            // Last purchase and promotion, flags 11 and 12, are gated by whether loadPromVentas
            // returned non-empty text at index 0 or 1, not by a product field.
            if (listType != 0 && !tabla_ultima[0].isEmpty() && (length <= 11 || columnFlags.substring(11, 12).equals("1")) && viewType != 1) {
                if (!tabla_ultima[0].isEmpty() && length > 11 && columnFlags.substring(11, 12).equals("1")) {
                    holder.lastPurchaseText.setVisibility(View.VISIBLE);
                    holder.lastPurchaseLabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.lastPurchaseText.setVisibility(View.GONE);
                holder.lastPurchaseLabel.setVisibility(View.GONE);
            }

            if (listType != 0 && !tabla_ultima[1].isEmpty() && (length <= 12 || columnFlags.substring(12, 13).equals("1")) && viewType != 1) {
                if (!tabla_ultima[1].isEmpty() && length > 12 && columnFlags.substring(12, 13).equals("1")) {
                    holder.promoText.setVisibility(View.VISIBLE);
                    holder.promoLabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.promoText.setVisibility(View.GONE);
                holder.promoLabel.setVisibility(View.GONE);
            }

            // Bonus column, flag 13: at least one of bonificacion1 to bonificacion3 must be
            // nonzero. The outer test accepts any apboni except "0", while the inner test needs
            // exactly "1". An apboni of "2" therefore passes the outer test, fails the inner one
            // and leaves the bonus views as they were.
            if (listType != 0 && (length <= 13 || columnFlags.substring(13, 14).equals("1"))
                    && (bonificacion1 != 0.0 || bonificacion2 != 0.0 || bonificacion3 != 0.0)
                    && viewType != 1 && !products.get(position).getApboni().equals("0")) {
                if (length > 13 && columnFlags.substring(13, 14).equals("1")
                        && (bonificacion1 != 0.0 || bonificacion2 != 0.0 || bonificacion3 != 0.0)
                        && products.get(position).getApboni().equals("1")) {
                    // As with price and discount, the bonus shows only in the list layout; other
                    // viewTypes hide it even when every condition holds.
                    if (viewType == 0) {
                        holder.bonusText.setVisibility(View.VISIBLE);
                        holder.bonusLabel.setVisibility(View.VISIBLE);
                    } else {
                        holder.bonusText.setVisibility(View.GONE);
                        holder.bonusLabel.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.bonusText.setVisibility(View.GONE);
                holder.bonusLabel.setVisibility(View.GONE);
            }

        } catch (Exception exception) {
            // Any exception, such as a null columnFlags or a null product field, ends the remaining
            // blocks. Visibilities already set stay as they are.
            Log.e("productadapter", "rompio antes");
        }

        // Labels come from headers by the same index as columnFlags, with ": " appended. An
        // empty entry keeps the layout's own text. Index 2 is skipped in listType 4, and index 6 gets
        // " 0%: ". An exception, such as a null entry, silently stops the remaining labels.
        if (this.headers != null) {
            try {
                int count = this.headers.length;
                // With headers {"Precio", "", "Lista"}, label1 becomes "Precio: ", label2 keeps
                // its layout text, and label3 becomes "Lista: " unless listType is 4.
                if (count > 0 && !this.headers[0].isEmpty()) {
                    holder.label1.setText(this.headers[0] + ": ");
                }
                if (count > 1 && !this.headers[1].isEmpty()) {
                    holder.label2.setText(this.headers[1] + ": ");
                }
                if (count > 2 && !this.headers[2].isEmpty() && listType!=4) {
                    holder.label3.setText(this.headers[2] + ": ");
                }
                if (count > 3 && !this.headers[3].isEmpty()) {
                    holder.label4.setText(this.headers[3] + ": ");
                }
                if (count > 4 && !this.headers[4].isEmpty()) {
                    holder.label5.setText(this.headers[4] + ": ");
                }
                if (count > 5 && !this.headers[5].isEmpty()) {
                    holder.label6.setText(this.headers[5] + ": ");
                }
                if (count > 6 && !this.headers[6].isEmpty()) {
                    // The IVA label is the only one with " 0%" before the colon, so a header "IVA"
                    // shows as "IVA 0%: ".
                    holder.label7.setText(this.headers[6] + " 0%: ");
                }
                if (count > 7 && !this.headers[7].isEmpty()) {
                    holder.label8.setText(this.headers[7] + ": ");
                }
                if (count > 8 && !this.headers[8].isEmpty()) {
                    holder.label9.setText(this.headers[8] + ": ");
                }
                if (count > 9 && !this.headers[9].isEmpty()) {
                    holder.codeLabel.setText(this.headers[9] + ": ");
                }
                if (count > 10 && !this.headers[10].isEmpty()) {
                    holder.alphaCodeLabel.setText(this.headers[10] + ": ");
                }
                if (count > 11 && !this.headers[11].isEmpty()) {
                    holder.lastPurchaseLabel.setText(this.headers[11] + ": ");
                }
                if (count > 12 && !this.headers[12].isEmpty()) {
                    holder.promoLabel.setText(this.headers[12] + ": ");
                }
                if (count > 13 && !this.headers[13].isEmpty()) {
                    holder.bonusLabel.setText(this.headers[13] + ": ");
                }
            } catch (Exception ex) {
            }
        }
        // Bonus, internal tax, IVA, discount and full price always get these fixed texts, after
        // the visibility and label steps.
        holder.bonusText.setText("0%");
        holder.internalTaxText.setText("$0");
        holder.vatText.setText("$0");
        holder.discountText.setText("$0");
        holder.descriptionText.setText("$0");

        // stockMode 0 hides stock except in listType 0. A value of 1 shows the formatted amount. Any
        // other value shows only in-stock or out-of-stock text, red at zero or below.
        if (listType != 0 && stockMode == 0) {
            holder.stockText.setVisibility(View.GONE);
            holder.stockLabel.setVisibility(View.GONE);
        } else {
            holder.stockText.setVisibility(View.VISIBLE);
            holder.stockLabel.setVisibility(View.VISIBLE);

            try {
                // A stock that does not parse as a double, including null, lands in the catch
                // below and shows "0".
                Double doublestock = Double.parseDouble(products.get(position).getStock());
                String stocksoles;

                if (stockMode == 1) {

                    stocksoles = HelperApp.formatAmount(context,doublestock);
                    // Trailing zero decimals are removed from the formatted stock: "15,00" becomes
                    // "15", and "15,0" becomes "15" through the second step. "15,50" is left as it
                    // is.
                    stocksoles = stocksoles.replace(",00", "");

                    if(stocksoles.endsWith(",0")){
                        stocksoles = stocksoles.replace(",0", "");
                    }

                }else {
                    int verde = context.getResources().getColor(R.color.stock_verde);
                    if (doublestock <= 0.0) {
                        stocksoles = "[sin stock]";
                        verde = context.getResources().getColor(R.color.stock_rojo);
                    } else {
                        stocksoles = "[en stock]";
                    }
                    // Only this branch sets the stock text color; in stockMode 1 the text color is
                    // not set here.
                    holder.stockText.setTextColor(verde);
                }
                holder.stockText.setText(stocksoles);

            } catch (Exception exception) {
                exception.printStackTrace();
                holder.stockText.setText("0");
            }

        }

        // In modes 4 and 5 with stock enabled, the title, code and alfa code take the stock color:
        // green above zero, red at zero or below. A stock that does not parse leaves their colors
        // unchanged.
        if((listType==4||listType==5) && stockMode != 0){
            try {
                Double doublestock = Double.parseDouble(products.get(position).getStock());

                int verde = context.getResources().getColor(R.color.stock_verde);
                if (doublestock <= 0.0) {
                    verde = context.getResources().getColor(R.color.stock_rojo);
                }

                holder.titleText.setTextColor(verde);
                holder.codeText.setTextColor(verde);
                holder.alphaCodeText.setTextColor(verde);
            } catch (Exception ex) {
            }
        }
        // A product with enable "N" gets the same green (#CCFF90) that the quantity handlers below
        // paint; any other value gives white.
        if(products.get(position).getEnable().equals("N")){
            setCardColor("#CCFF90");
        }else{
            setCardColor("#FFFFFF");
        }
        // isNew rows carry the "Producto Duplicado" label in typeText; the others hide it.
        if (products.get(position).isNew()) {
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeText.setText("Producto Duplicado");
        } else {
            holder.typeText.setVisibility(View.GONE);
        }
        // The price and discount change markers start hidden on every bind.
        holder.priceModText.setVisibility(View.GONE);
        holder.discountModText.setVisibility(View.GONE);
        // card_numero takes no focus, so a tap reaches the click listener. That listener opens the
        // quantity dialog in ProductSelectionFragment or Wizard_order_2_pro_p1_comodato; in other
        // contexts a tap does nothing. The view with R.id.card_number must be an EditText for the
        // cast.
        holder.numberEdit.setFocusable(false);
        holder.numberEdit.setFocusableInTouchMode(false);
        holder.numberEdit.setClickable(true);
        holder.numberEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ProductSelectionFragment) {
                    // The quantity currently shown in the row is passed to the host's dialog with
                    // -1 as the third argument, together with the row's view.
                    EditText editText = (EditText) holder.itemView.findViewById(R.id.card_number);
                    String monto = editText.getText().toString();
                    ((ProductSelectionFragment) context).showProductDialog(monto, products.get(position), -1, holder.itemView);

                } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                    EditText editText = (EditText) holder.itemView.findViewById(R.id.card_number);
                    String monto = editText.getText().toString();
                    ((Wizard_order_2_pro_p1_comodato) context).mostrarDialogoCantidad(monto, products.get(position), -1, holder.itemView);
                }

            }
        });
        // Other editor actions leave the model untouched.
        holder.numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME "done" action commits the typed quantity.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    String monto;
                    double num=0;

                    // If the typed text is not a number, monto becomes "0" and num stays 0, so the
                    // entry is handled as a removal.
                    try{
                        monto=holder.numberEdit.getText().toString();
                        num=Double.parseDouble(monto);

                    }catch (Exception ex){
                        monto="0";
                    }

                    // The product is found by the identifier shown in the row, not by position. i
                    // tracks its index in products so the model can be written back there.
                    TextView identificador = holder.itemView.findViewById(R.id.identificador);
                    String id = identificador.getText().toString();
                    int i=0;
                    for (ProductModel model : products) {
                        if (model.getName() != null && model.getIdentificador() != null && model.getIdentificador().equals(id)) {
                            boolean cumple = true;
                            // When unitMode is "1", the quantity must be an exact
                            // multiple of the step: mode "1" uses model.incremento and mode "2"
                            // the bulto size. With a step of 6, 14 leaves a remainder of 2 and is
                            // rejected, while 18 passes. A step of 0 also rejects. If the step
                            // does not parse, the check is skipped
                            // and the quantity is accepted.
                            if(unitMode.equals("1")){
                                // la cantidad debe ser múltiplo del incremento configurado
                                switch (incrementMode){
                                    case "1":
                                        try{
                                            // BigDecimal.valueOf works from the double's decimal
                                            // form, so a quantity of 0.9 with an increment of 0.3
                                            // leaves a remainder of zero and passes.
                                            BigDecimal paso = BigDecimal.valueOf(Double.parseDouble(model.incremento));
                                            if (paso.signum() == 0 || BigDecimal.valueOf(num).remainder(paso).signum() != 0) {
                                                cumple = false;
                                            }
                                        }catch (Exception ex1){
                                            Log.e("Wizard2","No se pudo obtener el incremento unidad");
                                        }
                                        break;
                                    case "2":
                                        try{
                                            if (num % Double.parseDouble(model.getBulto()) != 0.0) {
                                                cumple = false;
                                            }
                                        }catch (Exception ex1){
                                            Log.e("Wizard2","No se pudo obtener el incremento bulto");
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // A rejected quantity is forced to 0, so the removal path below
                                // runs and ends with an error toast.
                                if (!cumple) {
                                    num = 0.0;
                                }
                            }

                            // The typed amount is stored first; on the zero path it is replaced
                            // with "0" a few steps later.
                            model.setNumber(HelperApp.formatAmount(context, monto));
                            // Any quantity change hides the modified-discount marker and clears
                            // modifdto.
                            holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                            model.modifdto = false;

                            // A zero quantity removes the model from the host's list. The host's
                            // counter is decremented only when it is nonzero and its code set
                            // still holds this identifier. Repeated zero entries therefore cannot
                            // push the counter below zero or remove a code twice.
                            if (num == 0) {

                                if (context instanceof ProductSelectionFragment) {

                                    removeModel(((ProductSelectionFragment) context).products, model);

                                    if (((ProductSelectionFragment) context).productCount != 0
                                            && ((ProductSelectionFragment) context).selectedCodes.contains(model.getIdentificador())) {
                                        ((ProductSelectionFragment) context).productCount -= 1;
                                        ((ProductSelectionFragment) context).selectedCodes.remove(model.getIdentificador());
                                        ((ProductSelectionFragment) context).updateCartBadge();
                                    }
                                } else if (context instanceof Wizard_order_2_pro_p1_comodato) {

                                    removeModel(((Wizard_order_2_pro_p1_comodato) context).products2, model);

                                    if (((Wizard_order_2_pro_p1_comodato) context).addedCount != 0
                                            && ((Wizard_order_2_pro_p1_comodato) context).addedCodes.contains(model.getIdentificador())) {
                                        ((Wizard_order_2_pro_p1_comodato) context).addedCount -= 1;
                                        ((Wizard_order_2_pro_p1_comodato) context).addedCodes.remove(model.getIdentificador());
                                        ((Wizard_order_2_pro_p1_comodato) context).updateBadge();
                                    }
                                } else if (context instanceof CargaRapidaActivity) {

                                    removeModel(((CargaRapidaActivity) context).listaproductoscurso, model);

                                    // For CargaRapidaActivity, the running total also drops by the
                                    // parsed priceoriginal before refreshBadgeAndTotals updates
                                    // the display.
                                    if (((CargaRapidaActivity) context).itemCount != 0
                                            && ((CargaRapidaActivity) context).array_count.contains(model.getIdentificador())) {
                                        ((CargaRapidaActivity) context).itemCount -= 1;
                                        ((CargaRapidaActivity) context).array_count.remove(model.getIdentificador());
                                        ((CargaRapidaActivity) context).total -= Double.parseDouble(model.priceoriginal);
                                        ((CargaRapidaActivity) context).refreshBadgeAndTotals();
                                    }
                                }
                                // The product's fields go back to the unselected state: number
                                // "0", enable "S", desprea "0", field text "0" and a white card.
                                model.setNumber("0");
                                model.setEnable("S");
                                model.setDesprea("0");
                                holder.numberEdit.setText("0");
                                CardView bg = holder.itemView.findViewById(R.id.cvProducto);
                                bg.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                                if (!cumple) {
                                    HelperApp.showToast(R.color.toast_error, context, context.getString(R.string.txt_error_value_cant));
                                }
                            } else {
                                // A positive quantity counts a new selection only while enable is
                                // not yet "N". Changing the amount of a product already added
                                // updates the host's list without adding it to the counter or code
                                // set again.
                                if (context instanceof ProductSelectionFragment) {
                                    if (!model.getEnable().equals("N")) {
                                        ((ProductSelectionFragment) context).productCount += 1;
                                        ((ProductSelectionFragment) context).selectedCodes.add(model.getIdentificador());
                                        ((ProductSelectionFragment) context).updateCartBadge();
                                    }
                                    ((ProductSelectionFragment) context).updateItems(((ProductSelectionFragment) context).products, model, true);
                                } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                                    if (!model.getEnable().equals("N")) {
                                        ((Wizard_order_2_pro_p1_comodato) context).addedCount += 1;
                                        ((Wizard_order_2_pro_p1_comodato) context).addedCodes.add(model.getIdentificador());
                                        ((Wizard_order_2_pro_p1_comodato) context).updateBadge();
                                    }
                                    ((Wizard_order_2_pro_p1_comodato) context).updateItems(((Wizard_order_2_pro_p1_comodato) context).products2, model, true);
                                } else if (context instanceof CargaRapidaActivity) {
                                    if (!model.getEnable().equals("N")) {
                                        ((CargaRapidaActivity) context).itemCount += 1;
                                        ((CargaRapidaActivity) context).array_count.add(model.getIdentificador());
                                        ((CargaRapidaActivity) context).total += Double.parseDouble(model.priceoriginal);
                                        ((CargaRapidaActivity) context).refreshBadgeAndTotals();
                                    }

                                    ((CargaRapidaActivity) context).updateCartItems(((CargaRapidaActivity) context).listaproductoscurso, model, true);
                                }
                                // enable "N" marks the product as selected; bind paints such rows
                                // green and the options button opens the selected-product menu for
                                // them.
                                model.setEnable("N");

                                CardView bg = holder.itemView.findViewById(R.id.cvProducto);
                                bg.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                            }

                            // The matched model is written back at index i, the same object at the
                            // same position.
                            if (products.size() > 0) {
                                products.set(i, model);
                            }

                            // Each host gets a last updateItems call whose flag is true for a
                            // positive quantity and false for zero. Here the quick-load branch
                            // checks CargaRapidaBaseActivity and its productos list.
                            if (context instanceof ProductSelectionFragment) {
                                ((ProductSelectionFragment) context).updateItems(((ProductSelectionFragment) context).products, model, num != 0);
                            } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                                ((Wizard_order_2_pro_p1_comodato) context).updateItems(((Wizard_order_2_pro_p1_comodato) context).products2, model, num != 0);
                            } else if (context instanceof CargaRapidaBaseActivity) {
                                ((CargaRapidaBaseActivity) context).updateItems(((CargaRapidaBaseActivity) context).productos, model, num != 0);
                            }
                            break;
                        }
                        i++;
                    }
                }
                // Returning false leaves the event unconsumed, so the default handling of the done
                // action still runs.
                return false;
            }
        });
        // decimalCount is a field shared by all rows; this watcher and the key listener below move
        // it together.
        TextWatcher decimalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // After decimalCount is reset to 0 by a '.', each later change while the text
                // contains "." adds one. When the count is already 2, a LengthFilter fixes the
                // field at its current length, so no more characters can be added.
                if (s.length()>0) {

                    // limita la cantidad de decimales después del punto
                    String texto = holder.numberEdit.getText().toString();
                    char charlast = UiHelpers.charFromEditableEnd(s, 1, texto);
                    if (charlast == '.') {
                        decimalCount = 0;
                    }
                    if (decimalCount >= 0&& texto.contains(".")) {
                        if (decimalCount == 2) {
                            InputFilter[] filterArray = {new InputFilter.LengthFilter(s.length())};
                            holder.numberEdit.setFilters(filterArray);
                        }
                        decimalCount += 1;
                    }
                }
            }
        };
        // A new watcher is built on every bind because it captures this holder's numberEdit and
        // must use the row now bound.
        UiHelpers.replaceTextWatcher(holder.numberEdit, decimalWatcher);
        holder.numberEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The delete key lowers decimalCount and swaps the length cap for getMaxEms(). If
                // the remaining text ends in '.', the count is set back to 1.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(holder.numberEdit)) {
                        decimalCount -= 1;
                        InputFilter[] filterArray = {new InputFilter.LengthFilter(holder.numberEdit.getMaxEms())};
                        holder.numberEdit.setFilters(filterArray);
                        if (UiHelpers.charFromStringEnd(holder.numberEdit.getText().toString(), 1) == '.') {
                            decimalCount = 1;
                        }
                    }
                }
                // Returning false lets the field still perform the deletion itself.
                return false;
            }
        });
        // The plus button finds the product by the row's identifier and raises the quantity by one
        // step.
        View.OnClickListener adderClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TextView editText = holder.itemView.findViewById(R.id.card_number);

                TextView identificador = holder.itemView.findViewById(R.id.identificador);
                String id = identificador.getText().toString();

                int i=0;
                for (ProductModel model : products) {
                    if (model.getName() == null || model.getIdentificador() == null || !model.getIdentificador().equals(id)) {
                        i++;
                        continue;
                    }

                    holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                    model.modifdto = false;

                    // The step is the product's incremento in mode "1" and its bulto in mode "2".
                    // A value that does not parse logs and falls back to 1, and any other mode
                    // uses 1.
                    float mayor;
                    switch (incrementMode){
                        case "1":
                            try{
                                mayor = Float.parseFloat(model.incremento);
                            }catch (Exception ex1){
                                Log.e("Wizard2","No se pudo obtener el incremento unidad");
                                mayor = 1;
                            }
                            break;
                        case "2":
                            try{
                                mayor = Float.parseFloat(model.getBulto());
                            }catch (Exception ex1){
                                Log.e("Wizard2","No se pudo obtener el incremento bulto");
                                mayor = 1;
                            }
                            break;
                        default:mayor = 1;break;
                    }

                    // An empty field becomes "1" whatever the step; otherwise the step is added to
                    // the current value. For example, "4" with a bulto of 6 gives
                    // Float.toString(10.0f), "10.0", which is then formatted.
                    String monto = (editText.getText().length()==0)?"1":Float.toString(Float.parseFloat(editText.getText().toString())+mayor);
                    model.setNumber(HelperApp.formatAmount(context, monto));
                    editText.setText(HelperApp.formatAmount(context, monto));

                    // As in the done handler, only the first addition of a product, while enable
                    // is not yet "N", raises the host's counter and records its code. Later
                    // presses only pass the new amount to updateItems.
                    if (context instanceof ProductSelectionFragment) {
                        if(!model.getEnable().equals("N")){
                            ((ProductSelectionFragment) context).productCount += 1;
                            ((ProductSelectionFragment) context).selectedCodes.add(model.getIdentificador());
                            ((ProductSelectionFragment) context).updateCartBadge();
                        }
                        ((ProductSelectionFragment) context).updateItems(((ProductSelectionFragment) context).products, model, true);
                    } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                        if(!model.getEnable().equals("N")){
                            ((Wizard_order_2_pro_p1_comodato) context).addedCount += 1;
                            ((Wizard_order_2_pro_p1_comodato) context).addedCodes.add(model.getIdentificador());
                            ((Wizard_order_2_pro_p1_comodato) context).updateBadge();
                        }
                        ((Wizard_order_2_pro_p1_comodato) context).updateItems(((Wizard_order_2_pro_p1_comodato) context).products2, model, true);
                    } else if (context instanceof CargaRapidaBaseActivity) {
                        if(!model.getEnable().equals("N")){
                            ((CargaRapidaBaseActivity) context).itemsCount += 1;
                            ((CargaRapidaBaseActivity) context).codigosAgregados.add(model.getIdentificador());
                            Double.parseDouble(model.priceoriginal);
                            ((CargaRapidaBaseActivity) context).updateItemCount();
                        }

                        ((CargaRapidaBaseActivity) context).updateItems(((CargaRapidaBaseActivity) context).productos, model, true);
                    }

                    model.setEnable("N");
                    // The model is written back at index i, which counts the products skipped
                    // before the match.
                    products.set(i, model);
                    CardView bg = (CardView)holder.itemView.findViewById(R.id.cvProducto);
                    bg.setCardBackgroundColor(Color.parseColor("#CCFF90"));

                    break;
                }
            }
        };
        holder.plusButton.setOnClickListener(adderClick);
        View.OnClickListener minusClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TextView editText = (TextView) holder.itemView.findViewById(R.id.card_number);

                // A field showing exactly "0" makes the minus button do nothing.
                if (!StringViewUtils.textEquals(editText, "0")) {
                    TextView identificador=(TextView)holder.itemView.findViewById(R.id.identificador);
                    String id = identificador.getText().toString();
                    int i = 0;
                    for (ProductModel model : products) {
                        if (model.getName() != null && model.getIdentificador() != null && model.getIdentificador().equals(id)) {
                            holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                            model.modifdto = false;
                            float menor;
                            // The minus step is chosen with the same rules as the plus step:
                            // incremento, bulto, or 1 on a parse failure or an unknown mode.
                            switch (incrementMode){
                                case "1":
                                    try{
                                        menor = Float.parseFloat(model.incremento);
                                    }catch (Exception ex1){
                                        Log.e("Wizard2","No se pudo obtener el incremento unidad");
                                        menor = 1;
                                    }
                                    break;
                                case "2":
                                    try{
                                        menor = Float.parseFloat(model.getBulto());
                                    }catch (Exception ex1){
                                        Log.e("Wizard2","No se pudo obtener el incremento bulto");
                                        menor = 1;
                                    }
                                    break;
                                default:menor = 1;break;
                            }
                            String monto;
                            double montonumerico;

                            // An empty field counts as 0, so pressing minus on it goes straight to
                            // the removal path.
                            if (editText.getText().length() != 0) {
                                monto = Float.toString((Float.parseFloat(editText.getText().toString()) - menor));
                                montonumerico = (Float.parseFloat(editText.getText().toString()) - menor);
                            } else {
                                monto = "0";
                                montonumerico = 0;

                            }

                            // Only a result above zero is kept. With a step of 6, "10" becomes 4,
                            // while "6" gives 0 and "3" gives -3, and both of these remove the
                            // product and reset it to "0".
                            if (montonumerico > 0) {
                                model.setNumber(HelperApp.formatAmount(context, monto));
                                editText.setText(HelperApp.formatAmount(context, monto));
                            } else {
                                if(id.contains("_")){
                                    id.substring(0,id.indexOf("_"));
                                }
                                if (context instanceof ProductSelectionFragment) {

                                    removeModel(((ProductSelectionFragment) context).products, model);

                                    if (((ProductSelectionFragment) context).productCount != 0
                                            && ((ProductSelectionFragment) context).selectedCodes.contains(model.getIdentificador())) {
                                        ((ProductSelectionFragment) context).productCount -= 1;
                                        ((ProductSelectionFragment) context).selectedCodes.remove(model.getIdentificador());
                                        ((ProductSelectionFragment) context).updateCartBadge();
                                    }
                                } else if (context instanceof Wizard_order_2_pro_p1_comodato) {

                                    removeModel(((Wizard_order_2_pro_p1_comodato) context).products2, model);

                                    if (((Wizard_order_2_pro_p1_comodato) context).addedCount != 0
                                            && ((Wizard_order_2_pro_p1_comodato) context).addedCodes.contains(model.getIdentificador())) {
                                        ((Wizard_order_2_pro_p1_comodato) context).addedCount -= 1;
                                        ((Wizard_order_2_pro_p1_comodato) context).addedCodes.remove(model.getIdentificador());
                                        ((Wizard_order_2_pro_p1_comodato) context).updateBadge();
                                    }
                                } else if (context instanceof CargaRapidaBaseActivity) {

                                    removeModel(((CargaRapidaBaseActivity) context).productos, model);

                                    // The host's counter drops only while it is nonzero and its
                                    // code set still holds this identifier, as in the done
                                    // handler.
                                    if (((CargaRapidaBaseActivity) context).itemsCount != 0
                                            && ((CargaRapidaBaseActivity) context).codigosAgregados.contains(model.getIdentificador())) {
                                        ((CargaRapidaBaseActivity) context).itemsCount -= 1;
                                        ((CargaRapidaBaseActivity) context).codigosAgregados.remove(model.getIdentificador());
                                        Double.parseDouble(model.priceoriginal);
                                        ((CargaRapidaBaseActivity) context).updateItemCount();
                                    }
                                }

                                // The reset matches the done handler's zero path: number "0",
                                // enable "S", desprea "0", field "0" and a white card.
                                model.setNumber("0");
                                model.setEnable("S");
                                model.setDesprea("0");
                                editText.setText("0");

                                CardView bg = (CardView)holder.itemView.findViewById(R.id.cvProducto);
                                bg.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                            }

                            if (products.size() > 0) {
                                products.set(i, model);
                            }

                            // The refresh after a minus press always passes false to updateItems,
                            // whether the product was reduced or removed.
                            if (context instanceof ProductSelectionFragment) {
                                ((ProductSelectionFragment) context).updateItems(((ProductSelectionFragment) context).products, model, false);
                            } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                                ((Wizard_order_2_pro_p1_comodato) context).updateItems(((Wizard_order_2_pro_p1_comodato) context).products2, model, false);
                            } else if (context instanceof CargaRapidaBaseActivity) {
                                ((CargaRapidaBaseActivity) context).updateItems(((CargaRapidaBaseActivity) context).productos, model, false);
                            }

                            break;
                        }
                        i++;
                    }

                }
            }
        };
        holder.minusButton.setOnClickListener(minusClick);

        // Options exist for listType -1 and 1 and are hidden when cmp is "0".
        if(listType==-1 || listType==1){
            if(no_cmp){
                holder.menuButton.setVisibility(View.GONE);
            }else{

                holder.buttonsLayout.setVisibility(View.VISIBLE);
                holder.menuButton.setVisibility(View.VISIBLE);
                View.OnClickListener hClick = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The options handler reads the identifier and the current quantity from
                        // the row's views when clicked.
                        String id;
                        final String monto;
                        ProductModel modelito = null;

                        TextView identificador=(TextView)holder.itemView.findViewById(R.id.identificador);
                        id = identificador.getText().toString();

                        EditText cnt_producto = (EditText)holder.itemView.findViewById(R.id.card_number);
                        monto = cnt_producto.getText().toString();

                        // The loop does not stop at a match, so if two products share the
                        // identifier, the last one in the list is used.
                        for (ProductModel model : products) {
                            if (model.getName() != null && model.getIdentificador() != null && model.getIdentificador().equals(id)) {
                                modelito = model;
                            }
                        }

                        if (context instanceof ProductSelectionFragment) {
                            ((ProductSelectionFragment) context).rootView = holder.itemView;
                            // A product already selected (enable "N") gets the host's own options
                            // menu; an unselected one gets the menu built below.
                            if (modelito.getEnable().equals("N")) {
                                ((ProductSelectionFragment) context).showProductOptions(monto, modelito);
                            } else {
                                // The three-option menu, with a discounts entry, is used only when
                                // discount1Mode is not "0", the customer discount dtocli is 0,
                                // precli is empty and isAcopio is false. Otherwise only modify and
                                // product sheet are offered.
                                final boolean hayporcentajeglidersecreto = (!((ProductSelectionFragment) context).discount1Mode.equals("0") && modelito.getDtocli() == 0 && (modelito.getPrecli().equals("") ));
                                ((ProductSelectionFragment) context).dialogOptions = new String[]{((ProductSelectionFragment) context).getString(R.string.dialog_opcio_producto_modificar)
                                        , ((ProductSelectionFragment) context).getString(R.string.dialog_opcio_producto_ficha)};

                                if(hayporcentajeglidersecreto && !((ProductSelectionFragment) context).isAcopio) {
                                    ((ProductSelectionFragment) context).dialogOptions = new String[]{((ProductSelectionFragment) context).getString(R.string.dialog_opcio_producto_modificar2)
                                            ,((ProductSelectionFragment) context).getString(R.string.dialog_opcio_producto_descuentos)
                                            , ((ProductSelectionFragment) context).getString(R.string.dialog_opcio_producto_ficha)};
                                }
                                // The click listener receives dto to dto4 followed by the current
                                // number, in this order, as strings.
                                final ArrayList<String> modelo = new ArrayList<>();
                                modelo.add(String.valueOf(modelito.dto));
                                modelo.add(String.valueOf(modelito.dto1));
                                modelo.add(String.valueOf(modelito.dto2));
                                modelo.add(String.valueOf(modelito.dto3));
                                modelo.add(String.valueOf(modelito.dto4));
                                modelo.add(String.valueOf(modelito.getNumber()));
                                // The dialog is themed with R.style.AppTheme through a
                                // ContextThemeWrapper around the host.
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(((ProductSelectionFragment) context),R.style.AppTheme));
                                View dialogView = HelperApp.createDialogTitle(((ProductSelectionFragment) context), null, false, false);
                                builder.setCustomTitle(dialogView);

                                final ProductModel finalModelito = modelito;
                                builder.setItems(((ProductSelectionFragment) context).dialogOptions , new ProductOptionClickListener3(((ProductSelectionFragment) context), monto, finalModelito,modelo));
                                builder.create().show();
                            }
                        } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                            ((Wizard_order_2_pro_p1_comodato) context).showProductOptions(holder.itemView, modelito,monto);
                        }
                    }
                };
                holder.menuButton.setOnClickListener(hClick);
            }
        }

        // Modes -1, 4 and 5 always hide the discounts container. With cmp "0" the second row goes
        // too; otherwise the driver container does. For listType -1 this runs after the block above,
        // so it can hide the second row shown there.
        if(listType==-1 ||listType==4 || listType==5){
            if(no_cmp){
                holder.buttonsLayout.setVisibility(View.GONE);
                holder.discountLayout.setVisibility(View.GONE);
            }else{
                holder.discountLayout.setVisibility(View.GONE);
                holder.autoDiscountLayout.setVisibility(View.GONE);
            }
        }

        holder.infoLayout.setVisibility(View.GONE);
        holder.infoLayout2.setVisibility(View.GONE);
    }

    /**
     * Sets the adapter-wide state that binding reads, then inflates the layout for the row type.
     * Each call overwrites these fields, so all rows share the values from the last holder
     * created.
     */
    @Override
    public ProductDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        this.context = parent.getContext();
        this.context.getPackageManager();
        // The host context must implement ProductCallbacks, or this cast throws.
        callbacks = (ProductCallbacks) context;
        this.dbHelper = AppDatabase.getInstance(this.context);

        String serv = "";
        // dtoFilter is empty when DTOAUTOCOMPARTIR is enabled for the empresa. Otherwise it
        // holds an " AND empresa=" clause for it.
        this.dtoFilter = this.dbHelper.isConfigEnabled("DTOAUTOCOMPARTIR", empresa) ? "" : StringViewUtils.concat(" AND empresa=", empresa);

        try {
            // The server base comes from column 3 of the first SERVER row. With no row it stays
            // empty, and any exception sets it to "ocupado".
            Cursor cursor = AppDatabase.getInstance(this.context).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                serv = cursor.getString(3);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            serv = "ocupado";
        }

        String server = serv;
        // The placeholder URL is made from the server value, "/uploads/", the empresa resolved by
        // dbHelper and "/prodnoex.jpg".
        this.placeholderUrl = UiHelpers.concatFour(server, "/uploads/", this.dbHelper.resolveEmpresa(this.empresa), "/prodnoex.jpg");
        // viewType is stored on the adapter, so onBindViewHolder sees the viewType of the holder
        // created last, not necessarily that of the row being bound.
        this.viewType = viewType;

        // crear layout según tipo
        View v;
        // Modes 4 and 5 pick their own layout whatever the viewType. Otherwise viewType 0 gets the
        // list layout chosen by displayMode, and any other value the grid.
        if (listType == 4) {

            v = UiHelpers.inflateLayout(parent, R.layout.product_layout_rapida, null);

        } else if (listType == 5) {
            v = UiHelpers.inflateLayout(parent, R.layout.product_layout_rapida_comodato, null);
        } else if (viewType == 0) {
            if(displayMode.equals("")){
                v = UiHelpers.inflateLayout(parent, R.layout.product_layout, null);
            }else{
                v = UiHelpers.inflateLayout(parent, R.layout.product_layout2, null);
            }
        } else {
            v = UiHelpers.inflateLayout(parent, R.layout.product_layout_grid, null);
        }

        return new ProductDetailHolder(v);
    }

    /**
     * Shows a product info dialog built from the row's current views. The title is the code prefix
     * from columnFlags plus the product name.
     */
    @Override
    public void showInfoDialog(final ProductDetailHolder holder, final int position) {
        // A local copy of the columnFlags field is used for the whole method.
        String columnFlags = this.columnFlags;
        View v = LayoutInflater.from(this.context).inflate(R.layout.dialog_infoproducto, null);
        String stuff="";

        try {
            String codigo;
            // With flag 9 on, the numeric code before "_" is used; otherwise the alfa code. A
            // columnFlags shorter than 10 throws here, and the title gets no prefix.
            if(columnFlags.substring(9,10).equals("1")){
                final String[] tabla=this.products.get(position).getIdentificador().split("_");
                codigo=tabla[0];
            }else{
                codigo = this.products.get(position).getCodAlfa();
            }
            try {
                // The code prefix appears when flag 9 or flag 10 is "1". With a 10-character
                // columnFlags whose flag 9 is "0", reading flag 10 throws, and the code is used
                // without the " | " separator. With both flags "0", the title is the bare name.
                if(columnFlags.substring(9,10).equals("1")||columnFlags.substring(10,11).equals("1")){
                    stuff=codigo+" | ";
                }
            } catch (Exception e2) {
                stuff=codigo;
                e2.printStackTrace();
            }
        }catch (Exception e2){e2.printStackTrace();}

        final TextView txt = v.findViewById(R.id.txt);
        // The dialog's list price, final price and total views are filled through
        // UiHelpers.copyTextAndFind, starting from the bound holder's label1, priceText and
        // descriptionText. total_txt then gets label3's text.
        final TextView preciolista = (TextView) UiHelpers.copyTextAndFind(holder.label1, txt, v, R.id.preciolista);

        final TextView preciofinal = (TextView) UiHelpers.copyTextAndFind(holder.priceText, preciolista, v, R.id.preview_total);
        ((TextView) UiHelpers.copyTextAndFind(holder.descriptionText, preciofinal, v, R.id.total_txt)).setText(holder.label3.getText().toString());

        // Discount, bonus, internal tax and IVA sections are always hidden, and the net value is
        // fixed at "$0".
        v.findViewById(R.id.li_descuentos).setVisibility(View.GONE);
        v.findViewById(R.id.li_bonificacion_1).setVisibility(View.GONE);

        final TextView netoFinal = v.findViewById(R.id.preview_neto);
        netoFinal.setText("$0");

        v.findViewById(R.id.li_impinterno).setVisibility(View.GONE);
        v.findViewById(R.id.li_iva).setVisibility(View.GONE);

        final String name=stuff+this.products.get(position).getName();

        final AlertDialog.Builder infobuilder = new AlertDialog.Builder(this.context);
        infobuilder.setView(v);
        infobuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        infobuilder.setCustomTitle(HelperApp.createDialogTitle(this.context, name,false, false));

        // The dialog cannot be dismissed by back or an outside tap. Its single positive button
        // uses NoOpDialogClickListener, and the button closes it by itself.
        infobuilder.setCancelable(false);
        infobuilder.setPositiveButton(this.context.getString(R.string.txt_bonificacion_info_btn1), new NoOpDialogClickListener());
        final AlertDialog alert = infobuilder.create();
        alert.show();

        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        Typeface.createFromAsset(this.context.getAssets(),"fonts/coolvetica_rg.ttf");
        // The message view is styled only if the dialog has one; with a custom view it may be
        // absent and the lookup returns null.
        if (messageText != null) {
            messageText.setTypeface(Typeface.DEFAULT);
        }
    }

    /** The image URL of the row bound last (set on every bind). */
    public String urlimage;
}
