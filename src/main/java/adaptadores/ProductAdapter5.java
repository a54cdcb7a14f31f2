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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gartevik.glisergo.CargaRapidaActivity;
import com.gartevik.glisergo.CargaRapidaBaseActivity;
import com.gartevik.glisergo.GalleryActivity;
import com.gartevik.glisergo.ProductListActivity;
import com.gartevik.glisergo.ProductOptionClickListener3;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_comodato;

import helper.AppDatabase;
import helper.HelperApp;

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
     * All settings go to ProductAdapter2 unchanged, plus a trailing false.
     */
    public ProductAdapter5(int modo, List<ProductModel> modelos, int convertotal, String mColumnas, String[] infoHeaders, String modoVisualizacion, String nointentarcomprar, String whatsapp,String Dto_mostrado, String Dto_filtro, ClienteModel cliente, String empresa, boolean ocultar,String placerHolderUrl, boolean preloaded, String modoDosPasos, String modoIncremento, boolean isEditable, String dialogTheme) {
        super(modo, modelos, convertotal, mColumnas, infoHeaders, modoVisualizacion, nointentarcomprar, whatsapp, Dto_mostrado, Dto_filtro, cliente, empresa, ocultar, placerHolderUrl, preloaded, modoDosPasos, modoIncremento, isEditable, dialogTheme,false);
    }

    /**
     * Binds one row. Handlers capture holder and position, but the quantity handlers find their
     * product again by the identifier text in the row. That text view must therefore hold the full
     * identifier.
     */
    @Override
    public final void onBindViewHolder(final ProductDetailHolder holder, final int position) {

        // Within this call lastHolder is this row's holder, so the image listener below lands on
        // this row.
        lastHolder = holder;

        // preloaded turns true once one of the first three positions is bound, and it is not reset
        // here.
        if(!this.preloaded&&position<3){
            this.preloaded=true;
        }

        // imageUrl is a field overwritten on every bind. The row keeps its own copy in
        // imageUrlText.
        imageUrl = HelperApp.getProductImageUrl(products.get(position),this.context, callbacks.getUsuario(),callbacks.getOperacion());

        RequestBuilder<Drawable> cargaglider = Glide.with(this.context).load(imageUrl);
        cargaglider.listener(new RequestListener<Drawable>() {
            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                // Acts only when the view has no drawable yet.
                if(holder.image.getDrawable()==null){

                    new Thread(new ImageLoadRunnable2(this));

                }
                return false;
            }

            @Override
            public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Drawable cargadaglider = (Drawable) resource;
                return false;
            }
        });
        // Glide replaces any earlier request on this ImageView, so a recycled row does not receive
        // the previous product's image.
        cargaglider.into(holder.image);
        holder.imageUrlText.setText(imageUrl);

        /*------------click imagen-----------*/
        lastHolder.image.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {

                // The gallery opens only when connected; otherwise a short toast is shown. The
                // extras use the position captured at bind time.
                if (HelperApp.isOnline(context, true)) {
                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", callbacks.getUsuario());
                    intent.putExtra("codigo", products.get(position).getIdentificador());
                    intent.putExtra("name", products.get(position).getName());
                    intent.putExtra("modoproductos", modo);
                    intent.putExtra("operacion", callbacks.getOperacion());

                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The tag and the identificador text both carry the full identifier.
        holder.itemView.setTag(products.get(position).getIdentificador());

        String identificador=products.get(position).getIdentificador();
        holder.identificador.setText(identificador);

        String card_title=products.get(position).getName();
        holder.card_title.setText(card_title);

        // The code shown is the part before the first "_", so "123_4" gives "123". An identifier
        // without "_" is shown whole, and an empty one gives "".
        String[] tablacodigo=products.get(position).getIdentificador().split("_");
        String codref = tablacodigo[0];
        holder.card_codigo.setText(codref);

        String card_codigo_alfa=products.get(position).getCodAlfa();
        holder.card_codigo_alfa.setText(card_codigo_alfa);

        // TABLAS ----------------
        final String [] tabla_ultima  = this.dbHelper.loadPromVentas(products.get(position).getIdentificador(),cliente.getIdentificador());
        // loadPromVentas must return at least two entries: 0 is the last purchase and 1 the last
        // promo.
        holder.card_ultima_compra.setText(tabla_ultima[0]);
        holder.card_ultima_promo.setText(tabla_ultima[1]);

        // getAuxiliar, getOcp and getCmp must not return null. ocp "1" hides the price area, and
        // cmp "0" hides the options.
        boolean vacio_auxiliar=products.get(position).getAuxiliar().isEmpty();
        boolean ocp=products.get(position).getOcp().equals("1");
        boolean no_cmp=products.get(position).getCmp().equals("0");

        if(vacio_auxiliar){
            holder.card_auxiliar.setVisibility(View.GONE);

        }else{
            holder.card_auxiliar.setVisibility(View.VISIBLE);

            String card_auxiliar=products.get(position).getAuxiliar();
            holder.card_auxiliar.setText(card_auxiliar);

            if(!this.whatsapp.equals("")){

                SpannableString links = new SpannableString(products.get(position).getAuxiliar());
                URLSpan span = new URLSpan(":"+this.whatsapp);
                links.setSpan(span,0,0,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.card_auxiliar.setText(links);
                holder.card_auxiliar.setMovementMethod(LinkMovementMethod.getInstance());

                // A tap starts whatsappIntent, a field not set in this method.
                holder.card_auxiliar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(whatsappIntent);
                    }
                });

            }
        }

        // With nointentar, the stock label reports the identifier and title read back from the
        // row's views. nointentar_s replaces its text only when non-empty.
        if (nointentar) {
            holder.tvstock.setVisibility(View.VISIBLE);
            holder.tvstock.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    final TextView identificador = holder.itemView.findViewById(R.id.identificador);
                    final TextView card_title = holder.itemView.findViewById(R.id.card_title);
                    callbacks.onProductAction(identificador.getText().toString(), card_title.getText().toString());

                }
            });
            if (!nointentar_s.equals("")) {
                holder.tvstock.setText(this.nointentar_s);
            }
        } else {
            holder.tvstock.setVisibility(View.GONE);
        }
        // GONE collapses firstRow for viewType 0, while INVISIBLE keeps its space otherwise.
        // firstRow is set GONE again at the end of this method.
        if (ocp){
            holder.precioLayout.setVisibility(View.GONE);

            if (viewType == 0) {
                holder.firstRow.setVisibility(View.GONE);
            } else {
                holder.firstRow.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.precioLayout.setVisibility(View.VISIBLE);
            holder.firstRow.setVisibility(View.VISIBLE);
        }

        // An empty modo_visual fills the four fields separately. Otherwise rubro and subrubro are
        // joined into card_subrubro, and especie and subespecie into card_subespecie. " - " is
        // added only when the first part is non-empty, so "A" and "B" give "A - B" and "" and "B"
        // give "B".
        if (modo_visual.equals("")) {

            String card_rubro=products.get(position).getRubro();
            holder.card_rubro.setText(card_rubro);

            String card_subrubro=products.get(position).getSubrubro();
            holder.card_subrubro.setText(card_subrubro);

            String card_especie=products.get(position).getEspecie();
            holder.card_especie.setText(card_especie);

            String card_subespecie=products.get(position).getSubespecie();
            holder.card_subespecie.setText(card_subespecie);

        } else {

            String card_rubro=products.get(position).getRubro();
            String rubro = UiHelpers.setTextReturnBuilder(holder.card_rubro, card_rubro).append(products.get(position).getRubro().equals("") ? "" : " - ").append(products.get(position).getSubrubro()).toString();
            holder.card_subrubro.setText(rubro);// form type list

            String card_especie=products.get(position).getEspecie();

            String especie = UiHelpers.setTextReturnBuilder(holder.card_especie, card_especie).append(products.get(position).getEspecie().equals("") ? "" : " - ").append(products.get(position).getSubespecie()).toString();
            holder.card_subespecie.setText(especie);

        }

        String card_descuentos = products.get(position).getDescuentos();
        holder.card_descuentos.setText(card_descuentos);
        holder.card_numero_precio.setText("$0");
        String card_numero=products.get(position).getNumber();
        card_numero = HelperApp.formatAmount(context, card_numero);
        holder.card_numero.setText(card_numero);

        // cada posición de mColumnas indica con "1" si esa columna se muestra
        try {

            // Flag positions are 0 price, 1 discount, 2 full price, 3 rubro, 4 subrubro, 5
            // internal tax, 6 IVA, 7 especie, 8 subespecie, 9 code, 10 alfa code, 11 last
            // purchase, 12 last promo and 13 bonification; infoHeaders uses the same indexes. Each
            // block tests twice. The outer test lets a string too short to reach the flag through.
            // The inner test needs the flag present and "1" before showing anything. When only the
            // outer test passes, the views keep the visibility they already had. modo 0 hides
            // every gated column.
            int length=this.mColumnas.length();

            if (modo != 0 && !products.get(position).getPrecio().isEmpty() && (length <= 0 || mColumnas.substring(0, 1).equals("1")) && !ocultar) {
                if (!products.get(position).getPrecio().isEmpty() && length > 0 && mColumnas.substring(0, 1).equals("1") && !ocultar) {
                    // In any layout other than viewType 0 the price stays hidden even when its
                    // flag is on.
                    if (viewType == 0) {
                        holder.card_numero_precio.setVisibility(View.VISIBLE);
                        holder.precioocultar.setVisibility(View.VISIBLE);
                    } else {
                        holder.card_numero_precio.setVisibility(View.GONE);
                        holder.precioocultar.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.card_numero_precio.setVisibility(View.GONE);
                holder.precioocultar.setVisibility(View.GONE);
            }

            if (modo != 0 && !products.get(position).getDescuentos().isEmpty() && (length <= 1 || mColumnas.substring(1, 2).equals("1")) && !ocultar) {
                if (!products.get(position).getDescuentos().isEmpty() && length > 1 && mColumnas.substring(1, 2).equals("1") && !ocultar) {
                    if (viewType == 0) {
                        holder.card_descuentos.setVisibility(View.VISIBLE);
                        holder.dtooculto.setVisibility(View.VISIBLE);
                    } else {
                        holder.card_descuentos.setVisibility(View.GONE);
                        holder.dtooculto.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.card_descuentos.setVisibility(View.GONE);
                holder.dtooculto.setVisibility(View.GONE);
            }

            if (modo != 0 && (length <= 2 || mColumnas.substring(2, 3).equals("1")) && !ocultar) {
                if (length > 2 && mColumnas.substring(2, 3).equals("1") && !ocultar) {
                    holder.card_dtooculto_precio.setVisibility(View.VISIBLE);
                    if (viewType == 0) {
                        holder.preciofull.setVisibility(View.VISIBLE);
                    } else {
                        // Outside viewType 0, the full price label is shown only in modes 4 and 5.
                        holder.preciofull.setVisibility(modo != 4 && modo != 5 ? View.GONE : View.VISIBLE);
                    }
                }
            } else {
                holder.card_dtooculto_precio.setVisibility(View.GONE);
                holder.preciofull.setVisibility(View.GONE);
            }

            // viewType 1 never shows rubro. The rubro label appears only with an empty
            // modo_visual; otherwise rubro is already part of the combined text.
            if (modo != 0 && !products.get(position).getRubro().isEmpty() && (length <= 3 || mColumnas.substring(3, 4).equals("1")) && viewType != 1) {
                if (!products.get(position).getRubro().isEmpty() && length > 3 && mColumnas.substring(3, 4).equals("1")) {
                    holder.card_rubro.setVisibility(View.VISIBLE);
                    if (modo_visual.equals("")) {
                        holder.rubro.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.card_rubro.setVisibility(View.GONE);
                holder.rubro.setVisibility(View.GONE);
            }

            if (modo != 0 && !products.get(position).getSubrubro().isEmpty() && (length <= 4 || mColumnas.substring(4, 5).equals("1")) && viewType != 1) {
                if (!products.get(position).getSubrubro().isEmpty() && length > 4 && mColumnas.substring(4, 5).equals("1")) {
                    holder.card_subrubro.setVisibility(View.VISIBLE);
                    if (modo_visual.equals("")) {
                        holder.subrubro.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.card_subrubro.setVisibility(View.GONE);
                holder.subrubro.setVisibility(View.GONE);
            }

            // Internal tax is shown only when it is non-zero.
            if (modo != 0 && products.get(position).getImpuestoInterno() != 0.0 && (length <= 5 || mColumnas.substring(5, 6).equals("1")) && !ocultar && viewType != 1) {
                if (products.get(position).getImpuestoInterno() != 0.0 && length > 5 && mColumnas.substring(5, 6).equals("1") && !ocultar) {
                    holder.card_impuesto_precio.setVisibility(View.VISIBLE);
                    holder.impint.setVisibility(View.VISIBLE);
                }
            } else {
                holder.card_impuesto_precio.setVisibility(View.GONE);
                holder.impint.setVisibility(View.GONE);
            }

            if (modo != 0 && (length <= 6 || mColumnas.substring(6, 7).equals("1")) && !ocultar && viewType != 1) {
                if (length > 6 && mColumnas.substring(6, 7).equals("1") && !ocultar) {
                    holder.card_iva_precio.setVisibility(View.VISIBLE);
                    holder.iva.setVisibility(View.VISIBLE);
                }
            } else {
                holder.card_iva_precio.setVisibility(View.GONE);
                holder.iva.setVisibility(View.GONE);
            }

            if (modo != 0 && !products.get(position).getEspecie().isEmpty() && (length <= 7 || mColumnas.substring(7, 8).equals("1")) && viewType != 1) {
                if (!products.get(position).getEspecie().isEmpty() && length > 7 && mColumnas.substring(7, 8).equals("1")) {
                    holder.card_especie.setVisibility(View.VISIBLE);
                    if (modo_visual.equals("")) {
                        holder.especie.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.card_especie.setVisibility(View.GONE);
                holder.especie.setVisibility(View.GONE);
            }

            if (modo != 0 && !products.get(position).getSubespecie().isEmpty() && (length <= 8 || mColumnas.substring(8, 9).equals("1")) && viewType != 1) {
                if (!products.get(position).getSubespecie().isEmpty() && length > 8 && mColumnas.substring(8, 9).equals("1")) {
                    holder.card_subespecie.setVisibility(View.VISIBLE);
                    if (modo_visual.equals("")) {
                        holder.subespecie.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.card_subespecie.setVisibility(View.GONE);
                holder.subespecie.setVisibility(View.GONE);
            }

            // Code columns are on by default. They are hidden only when the flag exists and is not
            // "1", and modo does not gate them. Modes 4 and 5 never show their labels.
            if (length > 9 && !mColumnas.substring(9, 10).equals("1")) {
                holder.card_codigo.setVisibility(View.GONE);
                holder.elcodigo.setVisibility(View.GONE);
            } else {
                holder.card_codigo.setVisibility(View.VISIBLE);
                holder.elcodigo.setVisibility(modo != 4 && modo != 5 ? View.VISIBLE : View.GONE);
            }

            if (length > 10 && !mColumnas.substring(10, 11).equals("1")) {
                holder.card_codigo_alfa.setVisibility(View.GONE);
                holder.elcodigoalfa.setVisibility(View.GONE);
            } else {
                holder.card_codigo_alfa.setVisibility(View.VISIBLE);
                holder.elcodigoalfa.setVisibility(modo != 4 && modo != 5 ? View.VISIBLE : View.GONE);
            }

            // Last purchase and last promo show only when loadPromVentas returned text for them.
            if (modo != 0 && !tabla_ultima[0].isEmpty() && (length <= 11 || mColumnas.substring(11, 12).equals("1")) && viewType != 1) {
                if (!tabla_ultima[0].isEmpty() && length > 11 && mColumnas.substring(11, 12).equals("1")) {
                    holder.card_ultima_compra.setVisibility(View.VISIBLE);
                    holder.ultcompralabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.card_ultima_compra.setVisibility(View.GONE);
                holder.ultcompralabel.setVisibility(View.GONE);
            }

            if (modo != 0 && !tabla_ultima[1].isEmpty() && (length <= 12 || mColumnas.substring(12, 13).equals("1")) && viewType != 1) {
                if (!tabla_ultima[1].isEmpty() && length > 12 && mColumnas.substring(12, 13).equals("1")) {
                    holder.card_ultima_promo.setVisibility(View.VISIBLE);
                    holder.elpromo.setVisibility(View.VISIBLE);
                }
            } else {
                holder.card_ultima_promo.setVisibility(View.GONE);
                holder.elpromo.setVisibility(View.GONE);
            }

            // Bonification needs at least one non-zero bonificacion value. The outer test rejects
            // a bonifica of "0", while the inner one needs exactly "1". Outside viewType 0 it
            // stays hidden.
            if (modo != 0 && (length <= 13 || mColumnas.substring(13, 14).equals("1"))
                    && (bonificacion1 != 0.0 || bonificacion2 != 0.0 || bonificacion3 != 0.0)
                    && viewType != 1 && !products.get(position).getBonifica().equals("0")) {
                if (length > 13 && mColumnas.substring(13, 14).equals("1")
                        && (bonificacion1 != 0.0 || bonificacion2 != 0.0 || bonificacion3 != 0.0)
                        && products.get(position).getBonifica().equals("1")) {
                    if (viewType == 0) {
                        holder.card_bonificacion.setVisibility(View.VISIBLE);
                        holder.eleboni.setVisibility(View.VISIBLE);
                    } else {
                        holder.card_bonificacion.setVisibility(View.GONE);
                        holder.eleboni.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.card_bonificacion.setVisibility(View.GONE);
                holder.eleboni.setVisibility(View.GONE);
            }

        } catch (Exception exception) {
            // Any exception, such as a null mColumnas or a null product field, ends the remaining
            // blocks. Visibilities already set stay as they are.
            Log.e("productadapter", "rompio antes");
        }

        // Labels come from infoHeaders by the same index as mColumnas, with ": " appended. An
        // empty entry keeps the layout's own text. Index 2 is skipped in modo 4, and index 6 gets
        // " 0%: ". An exception, such as a null entry, silently stops the remaining labels.
        if (this.infoHeaders != null) {
            try {
                int headers=infoHeaders.length;
                if (headers>0 && !infoHeaders[0].isEmpty()) {
                    holder.precioocultar.setText(infoHeaders[0] + ": ");
                }
                if (headers>1 && !infoHeaders[1].isEmpty()) {
                    holder.dtooculto.setText(infoHeaders[1] + ": ");
                }
                if (headers>2 && !infoHeaders[2].isEmpty() && modo!=4) {
                    holder.preciofull.setText(infoHeaders[2] + ": ");
                }
                if (headers>3 && !infoHeaders[3].isEmpty()) {
                    holder.rubro.setText(infoHeaders[3] + ": ");
                }
                if (headers>4 && !infoHeaders[4].isEmpty()) {
                    holder.subrubro.setText(infoHeaders[4] + ": ");
                }
                if (headers > 5 && !infoHeaders[5].isEmpty()) {
                    holder.impint.setText(infoHeaders[5] + ": ");
                }
                if (headers > 6 && !infoHeaders[6].isEmpty()) {
                    holder.iva.setText(infoHeaders[6] + " 0%: ");
                }
                if (headers > 7 && !infoHeaders[7].isEmpty()) {
                    holder.especie.setText(infoHeaders[7] + ": ");
                }
                if (headers > 8 && !infoHeaders[8].isEmpty()) {
                    holder.subespecie.setText(infoHeaders[8] + ": ");
                }
                if (headers > 9 && !infoHeaders[9].isEmpty()) {
                    holder.elcodigo.setText(infoHeaders[9] + ": ");
                }
                if (headers > 10 && !infoHeaders[10].isEmpty()) {
                    holder.elcodigoalfa.setText(infoHeaders[10] + ": ");
                }
                if (headers > 11 && !infoHeaders[11].isEmpty()) {
                    holder.ultcompralabel.setText(infoHeaders[11] + ": ");
                }
                if (headers > 12 && !infoHeaders[12].isEmpty()) {
                    holder.elpromo.setText(infoHeaders[12] + ": ");
                }
                if (headers > 13 && !infoHeaders[13].isEmpty()) {
                    holder.eleboni.setText(infoHeaders[13] + ": ");
                }
            } catch (Exception ex) {
            }
        }
        // These fixed values overwrite what was set earlier, so card_descuentos always ends as
        // "$0" rather than getDescuentos().
        holder.card_bonificacion.setText("0%");
        holder.card_impuesto_precio.setText("$0");
        holder.card_iva_precio.setText("$0");
        holder.card_descuentos.setText("$0");
        holder.card_dtooculto_precio.setText("$0");

        // modoStock 0 hides stock except in modo 0. A value of 1 shows the formatted amount. Any
        // other value shows only in-stock or out-of-stock text, red at zero or below.
        if (modo != 0 && modoStock == 0) {
            holder.card_stock.setVisibility(View.GONE);
            holder.stock.setVisibility(View.GONE);
        } else {
            holder.card_stock.setVisibility(View.VISIBLE);
            holder.stock.setVisibility(View.VISIBLE);

            try {
                Double doublestock = Double.parseDouble(products.get(position).getStock());
                String stocksoles;

                if (modoStock == 1) {

                    stocksoles = HelperApp.formatAmount(context,doublestock);
                    // Drops zero decimals written with a comma separator, so "12,00" becomes "12".
                    stocksoles = stocksoles.replace(",00", "");

                    if(stocksoles.endsWith(".0")){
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
                    holder.card_stock.setTextColor(verde);
                }
                holder.card_stock.setText(stocksoles);

            } catch (Exception exception) {
                // A stock that does not parse shows "0".
                exception.printStackTrace();
                holder.card_stock.setText("0");
            }

        }

        // In modes 4 and 5 the title and codes turn red at zero or negative stock and green
        // otherwise. Unparsable stock leaves the colours unchanged.
        if((modo==4||modo==5) && modoStock != 0){
            try {
                Double doublestock = Double.parseDouble(products.get(position).getStock());

                int verde = context.getResources().getColor(R.color.stock_verde);
                if (doublestock <= 0.0) {
                    verde = context.getResources().getColor(R.color.stock_rojo);
                }

                holder.card_title.setTextColor(verde);
                holder.card_codigo.setTextColor(verde);
                holder.card_codigo_alfa.setTextColor(verde);
            } catch (Exception ex) {
            }
        }
        // Enable "N" marks a product already in the cart; the quantity handlers set it. "#CCFF90"
        // is the same green they apply to cvProducto.
        if(products.get(position).getEnable().equals("N")){
            setCardColor("#CCFF90");
        }else{
            setCardColor("#FFFFFF");
        }
        if (products.get(position).isNew()) {
            holder.tvDuplicado.setVisibility(View.VISIBLE);
            holder.tvDuplicado.setText("Producto Duplicado");
        } else {
            holder.tvDuplicado.setVisibility(View.GONE);
        }
        holder.tvImpPrecio.setVisibility(View.GONE);
        holder.tvImpDto.setVisibility(View.GONE);
        // card_numero takes no focus, so a tap reaches the click listener. That listener opens the
        // quantity dialog in ProductListActivity or Wizard_order_2_pro_p1_comodato; in other
        // contexts a tap does nothing. The view with R.id.card_number must be an EditText for the
        // cast.
        holder.card_numero.setFocusable(false);
        holder.card_numero.setFocusableInTouchMode(false);
        holder.card_numero.setClickable(true);
        holder.card_numero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ProductListActivity) {
                    EditText editText = (EditText) holder.itemView.findViewById(R.id.card_number);
                    String monto = editText.getText().toString();
                    ((ProductListActivity) context).showProductDialog(monto, products.get(position), -1, holder.itemView);

                } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                    EditText editText = (EditText) holder.itemView.findViewById(R.id.card_number);
                    String monto = editText.getText().toString();
                    ((Wizard_order_2_pro_p1_comodato) context).mostrarDialogoCantidad(monto, products.get(position), -1, holder.itemView);
                }

            }
        });
        // actionId 6 is EditorInfo.IME_ACTION_DONE. Other editor actions leave the model
        // untouched.
        holder.card_numero.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==6){
                    String monto;
                    double num=0;

                    // Text that does not parse leaves num at 0. Done on an empty or malformed
                    // field therefore removes the product from the selection instead of keeping
                    // the old amount.
                    try{
                        monto=holder.card_numero.getText().toString();
                        num=Double.parseDouble(monto);

                    }catch (Exception ex){
                        monto="0";
                    }

                    // The product is found by the identifier text shown in the row, not by
                    // position, and only the first match is changed. i tracks its index for the
                    // write-back below.
                    TextView identificador = holder.itemView.findViewById(R.id.identificador);
                    String id = identificador.getText().toString();
                    int i=0;
                    for (ProductModel model : products) {
                        if (model.getName() != null && model.getIdentificador() != null && model.getIdentificador().equals(id)) {
                            boolean cumple = true;
                            // When controlIncremento is "1", the quantity must be an exact
                            // multiple of the step: mode "1" uses model.incremento and mode "2"
                            // the bulto size. With a step of 6, 14 leaves a remainder of 2 and is
                            // rejected, while 18 passes. A step of 0 makes the remainder NaN,
                            // which also rejects. If the step does not parse, the check is skipped
                            // and the quantity is accepted.
                            if(controlIncremento.equals("1")){
                                // la cantidad debe ser múltiplo del incremento configurado
                                switch (incrementomodo){
                                    case "1":
                                        try{
                                            if (num % Float.parseFloat(model.incremento) != 0.0) {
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
                                // A rejected quantity is forced to 0. The product then goes
                                // through the removal branch below, which also shows the error
                                // toast.
                                if (!cumple) {
                                    num = 0.0;
                                }
                            }

                            // The raw text is stored first. The zero branch replaces it with "0",
                            // so a rejected amount never stays in the model.
                            model.setNumber(HelperApp.formatAmount(context, monto));
                            holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                            // Any quantity change clears a manual discount edit and hides its
                            // marker.
                            model.modifdto = false;

                            // Zero removes the product. Counters drop only while the code is still
                            // tracked, so repeating the removal cannot push them below the set of
                            // tracked codes. The model ends with number "0", enable "S" and a
                            // white card.
                            if (num == 0) {

                                removeModel(((ProductListActivity) context).products, model);

                                if (context instanceof ProductListActivity) {
                                    if (((ProductListActivity) context).productCount != 0
                                            && ((ProductListActivity) context).selectedCodes.contains(model.getIdentificador())) {
                                        ((ProductListActivity) context).productCount -= 1;
                                        ((ProductListActivity) context).selectedCodes.remove(model.getIdentificador());
                                        ((ProductListActivity) context).updateCartBadge();
                                    }
                                } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                                    if (((Wizard_order_2_pro_p1_comodato) context).addedCount != 0
                                            && ((ProductListActivity) context).selectedCodes.contains(model.getIdentificador())) {
                                        ((Wizard_order_2_pro_p1_comodato) context).addedCount -= 1;
                                        ((Wizard_order_2_pro_p1_comodato) context).addedCodes.remove(model.getIdentificador());
                                        ((Wizard_order_2_pro_p1_comodato) context).updateBadge();
                                    }
                                } else if (context instanceof CargaRapidaActivity) {

                                    removeModel(((CargaRapidaActivity) context).cartItems, model);

                                    // The total moves by one priceoriginal, not price times
                                    // quantity. It is the same single amount the other branch adds
                                    // when the product first enters the cart.
                                    if (((CargaRapidaActivity) context).itemCount != 0
                                            && ((CargaRapidaActivity) context).addedCodes.contains(model.getIdentificador())) {
                                        ((CargaRapidaActivity) context).itemCount -= 1;
                                        ((CargaRapidaActivity) context).addedCodes.remove(model.getIdentificador());
                                        ((CargaRapidaActivity) context).totalAmount -= Double.parseDouble(model.priceoriginal);
                                        ((CargaRapidaActivity) context).refreshBadgeAndTotals();
                                    }
                                }
                                model.setNumber("0");
                                model.setEnable("S");
                                model.setDesprea("0");
                                holder.card_numero.setText("0");
                                CardView bg = holder.itemView.findViewById(R.id.cvProducto);
                                bg.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                                if (!cumple) {
                                    HelperApp.showToast(R.color.toast_error, context, context.getString(R.string.txt_error_value_cant));
                                }
                            } else {
                                // Counters and code sets grow only while enable is not yet "N".
                                // Editing the quantity of a product already in the cart does not
                                // count it twice, and setting "N" below is what marks it as
                                // counted.
                                if (context instanceof ProductListActivity) {
                                    if (!model.getEnable().equals("N")) {
                                        ((ProductListActivity) context).productCount += 1;
                                        ((ProductListActivity) context).selectedCodes.add(model.getIdentificador());
                                        ((ProductListActivity) context).updateCartBadge();
                                    }
                                    ((ProductListActivity) context).updateItems(((ProductListActivity) context).products, model, true);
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
                                        ((CargaRapidaActivity) context).addedCodes.add(model.getIdentificador());
                                        ((CargaRapidaActivity) context).totalAmount += Double.parseDouble(model.priceoriginal);
                                        ((CargaRapidaActivity) context).refreshBadgeAndTotals();
                                    }

                                    ((CargaRapidaActivity) context).updateCartItems(((CargaRapidaActivity) context).cartItems, model, true);
                                }
                                model.setEnable("N");

                                CardView bg = holder.itemView.findViewById(R.id.cvProducto);
                                bg.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                            }

                            // Writes the same object back at index i. The size check only guards
                            // an empty list.
                            if (products.size() > 0) {
                                products.set(i, model);
                            }

                            // Final sync with the host activity. The flag is true when a quantity
                            // remains.
                            if (context instanceof ProductListActivity) {
                                ((ProductListActivity) context).updateItems(((ProductListActivity) context).products, model, num != 0);
                            } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                                ((Wizard_order_2_pro_p1_comodato) context).updateItems(((Wizard_order_2_pro_p1_comodato) context).products2, model, num != 0);
                            } else if (context instanceof CargaRapidaBaseActivity) {
                                ((CargaRapidaBaseActivity) context).updateSelectedItems(((CargaRapidaBaseActivity) context).selectedProducts, model, num != 0);
                            }
                            break;
                        }
                        i++;
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling still runs.
                return false;
            }
        });
        holder.card_numero.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Caps input at two digits after the decimal point. Typing '.' resets decimalCount
                // to 0, and each later change adds one. When the count reaches 2, a length filter
                // freezes the field at its current length. For "3.55" the count goes 0, 1, 2 and
                // the field is then held at 4 characters. decimalCount is an adapter field shared
                // by every row.
                if (s.length()>0) {

                    // limita la cantidad de decimales después del punto
                    String texto = holder.card_numero.getText().toString();
                    char charlast = UiHelpers.charFromEditableEnd(s, 1, texto);
                    if (charlast == '.') {
                        decimalCount = 0;
                    }
                    if (decimalCount >= 0&& texto.contains(".")) {
                        if (decimalCount == 2) {
                            InputFilter[] filterArray = {new InputFilter.LengthFilter(s.length())};
                            holder.card_numero.setFilters(filterArray);
                        }
                        decimalCount += 1;
                    }
                }
            }
        });
        // A delete lowers the count and resets the filter to a length of getMaxEms(). If a '.' is
        // left at the end, the count restarts at 1. Returning false lets the deletion proceed.
        // Soft keyboards are not required to send key events, so this may not run for every
        // deletion.
        holder.card_numero.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(holder.card_numero)) {
                        decimalCount -= 1;
                        InputFilter[] filterArray = {new InputFilter.LengthFilter(holder.card_numero.getMaxEms())};
                        holder.card_numero.setFilters(filterArray);
                        if (UiHelpers.charFromStringEnd(holder.card_numero.getText().toString(), 1) == '.') {
                            decimalCount = 1;
                        }
                    }
                }
                return false;
            }
        });
        // Plus button. It steps by model.incremento in mode "1", by bulto in mode "2" and
        // otherwise by 1, and falls back to 1 when the step does not parse. An empty field becomes
        // "1", not the step. "2" with a bulto of 6 becomes 8.0 before formatting.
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

                    float mayor;
                    switch (incrementomodo){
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

                    String monto = (editText.getText().length()==0)?"1":Float.toString(Float.parseFloat(editText.getText().toString())+mayor);
                    model.setNumber(HelperApp.formatAmount(context, monto));
                    editText.setText(HelperApp.formatAmount(context, monto));

                    if (context instanceof ProductListActivity) {
                        if(!model.getEnable().equals("N")){
                            ((ProductListActivity) context).productCount += 1;
                            ((ProductListActivity) context).selectedCodes.add(model.getIdentificador());
                            ((ProductListActivity) context).updateCartBadge();
                        }
                        ((ProductListActivity) context).updateItems(((ProductListActivity) context).products, model, true);
                    } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                        if(!model.getEnable().equals("N")){
                            ((Wizard_order_2_pro_p1_comodato) context).addedCount += 1;
                            ((Wizard_order_2_pro_p1_comodato) context).addedCodes.add(model.getIdentificador());
                            ((Wizard_order_2_pro_p1_comodato) context).updateBadge();
                        }
                        ((Wizard_order_2_pro_p1_comodato) context).updateItems(((Wizard_order_2_pro_p1_comodato) context).products2, model, true);
                    } else if (context instanceof CargaRapidaBaseActivity) {
                        if(!model.getEnable().equals("N")){
                            ((CargaRapidaBaseActivity) context).selectedCount += 1;
                            ((CargaRapidaBaseActivity) context).selectedIds.add(model.getIdentificador());
                            Double.parseDouble(model.priceoriginal);
                            ((CargaRapidaBaseActivity) context).refreshCounter();
                        }

                        ((CargaRapidaBaseActivity) context).updateSelectedItems(((CargaRapidaBaseActivity) context).selectedProducts, model, true);
                    }

                    // Enable "N" and the green card mark the product as in the cart. The check
                    // above reads this flag, so the next press does not count it again.
                    model.setEnable("N");
                    products.set(i, model);
                    CardView bg = (CardView)holder.itemView.findViewById(R.id.cvProducto);
                    bg.setCardBackgroundColor(Color.parseColor("#CCFF90"));

                    break;
                }
            }
        };
        holder.btnSumar.setOnClickListener(adderClick);
        // Minus button. It does nothing while the field reads "0", and the step is chosen as for
        // the plus button.
        View.OnClickListener minusClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TextView editText = (TextView) holder.itemView.findViewById(R.id.card_number);

                if (!StringViewUtils.textEquals(editText, "0")) {
                    TextView identificador=(TextView)holder.itemView.findViewById(R.id.identificador);
                    String id = identificador.getText().toString();
                    int i = 0;
                    for (ProductModel model : products) {
                        if (model.getName() != null && model.getIdentificador() != null && model.getIdentificador().equals(id)) {
                            holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                            model.modifdto = false;
                            float menor;
                            switch (incrementomodo){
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

                            if (editText.getText().length() != 0) {
                                monto = Float.toString((Float.parseFloat(editText.getText().toString()) - menor));
                                montonumerico = (Float.parseFloat(editText.getText().toString()) - menor);
                            } else {
                                monto = "0";
                                montonumerico = 0;

                            }

                            // A result above zero is kept. Zero or below, including an empty
                            // field, removes the product instead of storing a negative amount.
                            // With 4 and a step of 6 the result is -2, so the product is removed.
                            if (montonumerico > 0) {
                                model.setNumber(HelperApp.formatAmount(context, monto));
                                editText.setText(HelperApp.formatAmount(context, monto));
                            } else {
                                if(id.contains("_")){
                                    id.substring(0,id.indexOf("_"));
                                }
                                if (context instanceof ProductListActivity) {

                                    removeModel(((ProductListActivity) context).products, model);

                                    if (((ProductListActivity) context).productCount != 0
                                            && ((ProductListActivity) context).selectedCodes.contains(model.getIdentificador())) {
                                        ((ProductListActivity) context).productCount -= 1;
                                        ((ProductListActivity) context).selectedCodes.remove(model.getIdentificador());
                                        ((ProductListActivity) context).updateCartBadge();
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

                                    removeModel(((CargaRapidaBaseActivity) context).selectedProducts, model);

                                    if (((CargaRapidaBaseActivity) context).selectedCount != 0
                                            && ((CargaRapidaBaseActivity) context).selectedIds.contains(model.getIdentificador())) {
                                        ((CargaRapidaBaseActivity) context).selectedCount -= 1;
                                        ((CargaRapidaBaseActivity) context).selectedIds.remove(model.getIdentificador());
                                        Double.parseDouble(model.priceoriginal);
                                        ((CargaRapidaBaseActivity) context).refreshCounter();
                                    }
                                }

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

                            // This update always passes false, also when the quantity stays above
                            // zero.
                            if (context instanceof ProductListActivity) {
                                ((ProductListActivity) context).updateItems(((ProductListActivity) context).products, model, false);
                            } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                                ((Wizard_order_2_pro_p1_comodato) context).updateItems(((Wizard_order_2_pro_p1_comodato) context).products2, model, false);
                            } else if (context instanceof CargaRapidaBaseActivity) {
                                ((CargaRapidaBaseActivity) context).updateSelectedItems(((CargaRapidaBaseActivity) context).selectedProducts, model, false);
                            }

                            break;
                        }
                        i++;
                    }

                }
            }
        };
        holder.btnRestar.setOnClickListener(minusClick);

        // Options exist for modo -1 and 1 and are hidden when cmp is "0".
        if(modo==-1 || modo==1){
            if(no_cmp){
                holder.btnOpciones.setVisibility(View.GONE);
            }else{

                holder.segundafila.setVisibility(View.VISIBLE);
                holder.btnOpciones.setVisibility(View.VISIBLE);
                View.OnClickListener hClick = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        String id;
                        final String monto;
                        ProductModel modelito = null;

                        TextView identificador=(TextView)holder.itemView.findViewById(R.id.identificador);
                        id = identificador.getText().toString();

                        EditText cnt_producto = (EditText)holder.itemView.findViewById(R.id.card_number);
                        monto = cnt_producto.getText().toString();

                        // There is no break, so the last matching product wins.
                        for (ProductModel model : products) {
                            if (model.getName() != null && model.getIdentificador() != null && model.getIdentificador().equals(id)) {
                                modelito = model;
                            }
                        }

                        if (context instanceof ProductListActivity) {
                            ((ProductListActivity) context).rootView = holder.itemView;
                            // A product already in the cart (enable "N") goes to
                            // showProductOptions. Otherwise a two-item dialog is built here.
                            if (modelito.getEnable().equals("N")) {
                                ((ProductListActivity) context).showProductOptions(monto, modelito);
                            } else {
                                // A third, discount option appears when discount1Mode is not "0",
                                // dtocli is 0, precli is empty and isAcopio is false.
                                final boolean hayporcentajeglidersecreto = (!((ProductListActivity) context).discount1Mode.equals("0") && modelito.getDtocli() == 0 && (modelito.getPrecli().equals("") ));
                                ((ProductListActivity) context).dialogOptions = new String[]{((ProductListActivity) context).getString(R.string.dialog_opcio_producto_modificar)
                                        , ((ProductListActivity) context).getString(R.string.dialog_opcio_producto_ficha)};

                                if(hayporcentajeglidersecreto && !((ProductListActivity) context).isAcopio) {
                                    ((ProductListActivity) context).dialogOptions = new String[]{((ProductListActivity) context).getString(R.string.dialog_opcio_producto_modificar2)
                                            ,((ProductListActivity) context).getString(R.string.dialog_opcio_producto_descuentos)
                                            , ((ProductListActivity) context).getString(R.string.dialog_opcio_producto_ficha)};
                                }
                                // ProductOptionClickListener3 receives these values by position:
                                // dto, dto1 to dto4, then the quantity.
                                final ArrayList<String> modelo = new ArrayList<>();
                                modelo.add(String.valueOf(modelito.dto));
                                modelo.add(String.valueOf(modelito.dto1));
                                modelo.add(String.valueOf(modelito.dto2));
                                modelo.add(String.valueOf(modelito.dto3));
                                modelo.add(String.valueOf(modelito.dto4));
                                modelo.add(String.valueOf(modelito.getNumber()));
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(((ProductListActivity) context),R.style.AppTheme));
                                View dialogView = HelperApp.createDialogTitle(((ProductListActivity) context), null, false, false);
                                builder.setCustomTitle(dialogView);

                                final ProductModel finalModelito = modelito;
                                builder.setItems(((ProductListActivity) context).dialogOptions , new ProductOptionClickListener3(((ProductListActivity) context), monto, finalModelito,modelo));
                                builder.create().show();
                            }
                        } else if (context instanceof Wizard_order_2_pro_p1_comodato) {
                            ((Wizard_order_2_pro_p1_comodato) context).mostrarOpcionesProducto(holder.itemView, modelito,monto);
                        }
                    }
                };
                holder.btnOpciones.setOnClickListener(hClick);
            }
        }

        // Modes -1, 4 and 5 always hide the discounts container. With cmp "0" the second row goes
        // too; otherwise the driver container does. For modo -1 this runs after the block above,
        // so it can hide the second row shown there.
        if(modo==-1 ||modo==4 || modo==5){
            if(no_cmp){
                holder.segundafila.setVisibility(View.GONE);
                holder.card_discounts_container.setVisibility(View.GONE);
            }else{
                holder.card_discounts_container.setVisibility(View.GONE);
                holder.card_driver_container.setVisibility(View.GONE);
            }
        }

        // Both rows end hidden on every bind, overriding the values set above.
        holder.firstRow.setVisibility(View.GONE);
        holder.secondRow.setVisibility(View.GONE);
    }

    /**
     * Runs before any bind, so context, callbacks and dbHelper are set by the first holder
     * creation. The context must implement ProductCallbacks, or the cast throws
     * ClassCastException.
     */
    @Override
    public ProductDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        this.context = parent.getContext();
        this.context.getPackageManager();
        callbacks = (ProductCallbacks) context;
        this.dbHelper = AppDatabase.getInstance(this.context);

        String serv = "";
        // Dto_default is empty when DTOAUTOCOMPARTIR is enabled for the empresa. Otherwise it
        // holds an " AND empresa=" clause for it.
        this.Dto_default = this.dbHelper.isConfigEnabled("DTOAUTOCOMPARTIR", empresa) ? "" : StringViewUtils.concat(" AND empresa=", empresa);

        try {
            // Column 3 of the first SERVER row is the server base. No row leaves it empty, and an
            // exception sets "ocupado".
            Cursor cursor = AppDatabase.getInstance(this.context).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                serv = cursor.getString(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            serv = "ocupado";
        }

        String server = serv;
        // The placeholder has the form server + "/uploads/" + resolved empresa + "/prodnoex.jpg".
        this.placeHolderUrl = UiHelpers.concatFour(server, "/uploads/", this.dbHelper.resolveEmpresa(this.empresa), "/prodnoex.jpg");
        // onBindViewHolder reads this field, so it holds the type of the most recently created
        // holder.
        this.viewType = viewType;

        // crear layout según tipo
        View v;
        // Modes 4 and 5 pick their own layout whatever the viewType. Otherwise viewType 0 gets the
        // list layout chosen by modo_visual, and any other value the grid.
        if (modo == 4) {

            v = UiHelpers.inflateLayout(parent, R.layout.product_layout_rapida, null);

        } else if (modo == 5) {
            v = UiHelpers.inflateLayout(parent, R.layout.product_layout_rapida_comodato, null);
        } else if (viewType == 0) {
            if(modo_visual.equals("")){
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
     * Shows an info dialog for the product at position, titled with an optional code prefix and
     * the name.
     */
    @Override
    public void showInfoDialog(final ProductDetailHolder holder, final int position) {
        String mColumnas = this.mColumnas;
        View v = LayoutInflater.from(this.context).inflate(R.layout.dialog_infoproducto, null);
        String stuff="";

        try {
            String codigo;
            // With flag 9 on, the numeric code before "_" is used; otherwise the alfa code. A
            // mColumnas shorter than 10 throws here, and the title gets no prefix.
            if(mColumnas.substring(9,10).equals("1")){
                final String[] tabla=this.products.get(position).getIdentificador().split("_");
                codigo=tabla[0];
            }else{
                codigo = this.products.get(position).getCodAlfa();
            }
            try {
                // With exactly 10 flags and flag 9 off, the index 10 check throws. The alfa code
                // is then prefixed without " | ", so "A1" and "Name" give "A1Name".
                if(mColumnas.substring(9,10).equals("1")||mColumnas.substring(10,11).equals("1")){
                    stuff=codigo+" | ";
                }
            } catch (Exception e2) {
                stuff=codigo;
                e2.printStackTrace();
            }
        }catch (Exception e2){e2.printStackTrace();}

        final TextView txt = v.findViewById(R.id.txt);
        final TextView preciolista = (TextView) UiHelpers.copyTextAndFind(holder.precioocultar, txt, v, R.id.preciolista);

        final TextView preciofinal = (TextView) UiHelpers.copyTextAndFind(holder.card_numero_precio, preciolista, v, R.id.preview_total);
        ((TextView) UiHelpers.copyTextAndFind(holder.card_dtooculto_precio, preciofinal, v, R.id.total_txt)).setText(holder.preciofull.getText().toString());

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

        // The dialog is not cancelable, so only the button closes it. The button's listener does
        // nothing, and the dialog dismisses itself.
        infobuilder.setCancelable(false);
        infobuilder.setPositiveButton(this.context.getString(R.string.txt_bonificacion_info_btn1), new NoOpDialogClickListener());
        final AlertDialog alert = infobuilder.create();
        alert.show();

        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        Typeface.createFromAsset(this.context.getAssets(),"fonts/coolvetica_rg.ttf");
        messageText.setTypeface(Typeface.DEFAULT);
    }

}
