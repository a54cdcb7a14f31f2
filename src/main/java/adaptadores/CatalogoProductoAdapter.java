/*
 * Shows a client's product catalog as a RecyclerView list of cards. The constructor gathers
 * per-adapter state once: the currency symbol for the client's currency, the saved user, a
 * WhatsApp intent for the given phone, and the ProductosCatalogo activity as the ProductoListener.
 * onBindViewHolder decides each card's content and visibility. It combines the product's fields,
 * purchase figures from dbHelper.loadPromVentas, the listener's most-bought map, a column mask of
 * '1'/'0' characters and a label array. The product list is shared mutable state: replaceProduct
 * edits it in place. Callers assign idsSeleccionados and modoPedido from outside and must do so
 * before binding. Click listeners receive the adapter and the bound position and work from that.
 */
package adaptadores;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.ProductosCatalogo;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

public final class CatalogoProductoAdapter extends RecyclerView.Adapter {  //para ver un catalogo de productos
    /**
     * Identifiers of selected products, read only when binding a product whose enable value is
     * "N". Nothing in this class assigns it, so the caller must set it before such a product is
     * bound.
     */
    public List<String> idsSeleccionados;
    /**
     * Selects the selection icon: 1 shows the pedido image and 2 shows the presupuesto image. Any
     * other value falls through the switch without a default, so both icons keep the visibility
     * the recycled holder already had.
     */
    public int modoPedido;
    /**
     * Set to 1 by the constructor. With that value the title and tablet separator block runs, and
     * icInfo becomes INVISIBLE rather than GONE for price-only products.
     */
    public   final int vista;
    /**
     * Holds the same list object the constructor received, so replaceProduct's in-place edits are
     * also visible to whoever passed the list in.
     */
    public   List<ProductModel> productos;

    public   final Context contexto;
    public   final String simboloMoneda;// se utiliza con el precio para mostrarlo en la moneda del cliente.
    public   final UsuarioModel usuario;
    public   final int modoStock;  //0:no muestra  otro valor: indica si hay stock
    /**
     * Each character of mascaraColumnas switches one column, and '1' means show. Index 0 is list
     * price, 3 rubro, 4 subrubro, 7 especie, 8 subespecie, 9 code, 10 alpha code, 11 last purchase
     * date, 12 average and 14 card title. If the mask is too short for an index, code, alpha code
     * and title are shown. Other columns then keep the visibility they already had. An empty
     * telefonoWhatsapp disables the link behaviour on the auxiliar text.
     */
    public   final String mascaraColumnas,telefonoWhatsapp;
    /**
     * Label i, when non-empty, is written as "label: " onto the label view of column i. Index 6
     * gets " 0%: " instead, and index 14 replaces the card title. Empty entries leave the label
     * text unchanged.
     */
    public   final String[] etiquetas;
    public    final Intent intentWhatsapp;// lo prepara para llamar al whatsApp con el numero recibido.
    public    final AppDatabase dbHelper;
    public    final ClienteModel cliente;

    /**
     * Implemented by the ProductosCatalogo activity passed to the constructor. getMasComprados is
     * called on every bind, and its map is looked up by product identifier.
     */
    public interface ProductoListener{
        void onProductSelected(ProductModel producto);
        HashMap<String,ProductoMasComprado> getMasComprados();// callback para obtener los productos mas comprados.
    }
    /**
     * Read on every onCreateViewHolder call, so a new value only affects holders inflated
     * afterwards. Holders that already exist keep the layout they were built with.
     */
    public int layoutItem = R.layout.catalogo_producto_big_item;

    public final ProductoListener listener;
    // constructor, para ver productos
    public CatalogoProductoAdapter(ProductosCatalogo ctx, List<ProductModel> listaproductos, String tipocliente, ClienteModel cliente, int modostock, String mascaracolumnas, String[] etiquetas, String telefono) {
        // Each value is computed once here and reused on every bind. cliente must be non-null,
        // because its currency and identifier are read from it.
        vista = 1;
        this.contexto = ctx;
        this.productos = listaproductos;
        this.cliente=cliente;
        dbHelper=AppDatabase.getInstance(ctx);
        modoStock =modostock;
        this.mascaraColumnas=mascaracolumnas;
        this.etiquetas=etiquetas;
        telefonoWhatsapp=telefono;
        String urlOrg="";
        Cursor cCURSOR = null;
        try {
                // Reads the "SERVER" row of the master table and takes column 3 of the first row
                // as the base URL. Any exception replaces it with "ocupado". The finally block
                // closes the cursor on both the normal and the failure path.
                cCURSOR = AppDatabase.getInstance(ctx).getAppMaster("SERVER");
                if (cCURSOR!=null && cCURSOR.getCount() > 0) {
                    cCURSOR.moveToFirst();
                    urlOrg=cCURSOR.getString(3);
                }
        } catch (Exception e) {
            e.printStackTrace();
            urlOrg="ocupado";
        } finally {
            if (cCURSOR != null) cCURSOR.close();
        }

        tipocliente=dbHelper.resolveEmpresa(tipocliente);
             new StringBuilder(urlOrg).append(ctx.getString(R.string.url_image2)).append(tipocliente).append("/prodnoex.jpg").toString();
        // Symbol from the Currency that HelperApp returns for the client's currency code. It
        // prefixes both printed prices on every card.
        simboloMoneda= HelperApp.getCurrency(ctx,cliente.getMoneda()).getSymbol();// lo usa la lista de precio del producto.
        // The saved user is passed to HelperApp.getProductImageUrl when each card's image address
        // is built.
        usuario= new HelperApp<UsuarioModel>(ctx).getSavedUser();
        intentWhatsapp= new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone=" +telefono));
        intentWhatsapp.setPackage(HelperApp.getWhatsappPackage(ctx));
        // The parameter type is ProductosCatalogo and the field type is ProductoListener, so this
        // assignment compiles only because that activity implements the interface.
        this.listener=ctx;

    }

    // reemplaza el producto que tiene el mismo identificador.
     public final void replaceProduct(ProductModel prod){
        // Scans from the start and replaces only the first product with an equal identifier; break
        // stops further matches. It removes that entry, then inserts the new one at the same
        // index, so the list size and order stay the same. When no identifier matches, neither the
        // list nor the view changes. notifyDataSetChanged rebinds every visible card, not just the
        // replaced one.
        String id=prod.getIdentificador();
        for(int i=0;i<productos.size();i++){
            if(productos.get(i).getIdentificador().equals(id) ){
                productos.remove(productos.get(i));
                productos.add(i,prod);
                notifyDataSetChanged();
                break;
            }
        }
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates layoutItem without attaching it (false), because RecyclerView attaches the view
        // itself. Every holder is a ProductoViewHolder, which onBindViewHolder casts back to.
        RecyclerView.ViewHolder holder = new ProductoViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(layoutItem, parent, false));
        return holder;
    }
    // este es el principal
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // set data
        final   ProductoViewHolder h= (ProductoViewHolder) holder;
        // proms comes from the purchase history of this product for this client. Entry 0 decides
        // the last-purchase-date row and entry 1 the average row, so the array needs at least two
        // elements.
        final String idproducto=productos.get(position).getIdentificador();
        String codCliente=cliente.getIdentificador();
        String[] proms=dbHelper.loadPromVentas(idproducto,codCliente);
        HashMap<String, ProductoMasComprado> masCompradosMap= listener.getMasComprados();

        // When the map has entries but this product is missing, the two most-bought views are left
        // untouched. They keep whatever a recycled holder showed before. Only a null or empty map
        // hides them explicitly.
        if(masCompradosMap!=null && masCompradosMap.size()!=0){
            ProductoMasComprado cMasComprado=masCompradosMap.get(productos.get(position).getIdentificador());//devuelve nulo si el producto no esta en el mapa
            if(cMasComprado!=null){
                if(cMasComprado.getDetalle().equals("")){
                    h.masCompradoDetalle.setVisibility(View.GONE);
                }
                else {
                    h.masCompradoDetalle.setVisibility(View.VISIBLE);
                    // The detail text is rendered as HTML markup, not shown literally.
                    Spanned texto=Html.fromHtml(cMasComprado.getDetalle());
                    h.masCompradoDetalle.setText(texto);
                }

                if ( cMasComprado.getLink()==0 ) {//cuando no hay link no se permite mostrar info adicional
                    h.masCompradoMasInfo.setVisibility(View.GONE);
                } else {
                    // The product is stored as the view's tag and a listener holding the adapter
                    // is attached. The click handler can therefore reach the product without a
                    // position.
                    h.masCompradoMasInfo.setTag(productos.get(position));
                    h.masCompradoMasInfo.setVisibility(View.VISIBLE);
                    h.masCompradoMasInfo.setOnClickListener(new ProductClickListener5(CatalogoProductoAdapter.this));
                }
            }
        }
        else{//si no hay productos mas comprados no se muestra nada.
            h.masCompradoDetalle.setVisibility(View.GONE);
            h.masCompradoMasInfo.setVisibility(View.GONE);
        }

        // An ocp of "1" marks a price-only product whose prices are hidden. Mask index 0 can later
        // hide precioLista again; it shows precioLista again only when ocp is not "1" and the
        // price is non-empty.
        if (productos.get(position).getOcp().equals("1")) {// no se muestra precio;
            h.precio.setVisibility(View.GONE);
            h.precioLista.setVisibility(View.GONE) ;      }
        else {
            h.precio.setVisibility(View.VISIBLE);
            h.precioLista.setVisibility(View.VISIBLE);
        }

        // These locals are the label views, while h.precio, h.codigo and similar are the value
        // views. Each visibility step below therefore switches a value together with its label.
        TextView precio= h.precio;
        TextView prom= h.txtProm;
        TextView fecultcomp= h.txtFecUltComp;
        TextView codigoalfa= h.txtCodigoAlfa;
        TextView codigo= h.txtCodigo;
        TextView txt9= h.txtDetalle9;
        TextView txt8= h.txtDetalle8;
        TextView txt5= h.txtDetalle5;
        TextView txt4= h.txtDetalle4;
        TextView txt1= h.txtDetalle1;
        String simbolo=simboloMoneda;
        // priceoriginal fills precio and price fills precioLista. Both parses sit outside any try
        // block, so both fields must hold numeric strings. For example, "1250.5" with symbol "$"
        // prints "$" followed by HelperApp's formatting of 1250.5.
        double priceSinDesc=Double.parseDouble(productos.get(position).priceoriginal);
        precio.setText(simbolo+ HelperApp.formatNumber(contexto, priceSinDesc));

        double price=Double.parseDouble(productos.get(position).price);
        String precioLista=simbolo+ HelperApp.formatNumber(contexto, price);
        h.precioLista.setText(precioLista);

        String mascara0=mascaraColumnas;int mlen=mascara0.length();
        String[] etiquetas0=etiquetas;
        int elen=etiquetas0.length;

        String nombre=productos.get(position).getName();
        // Only the part before the first underscore is shown. For example, "A100_3" prints "A100",
        // and an identifier with no underscore prints whole.
        String codigo0=productos.get(position).getIdentificador().split("_")[0];
        h.codigo.setText(codigo0);
        String codigoalfa0=productos.get(position).getCodAlfa();
        h.codigoAlfa.setText(codigoalfa0);

        boolean especieVacio=productos.get(position).getAuxiliar().isEmpty();
        boolean soloPrecios= productos.get(position).getOcp().equals("1");
        boolean esPromo=productos.get(position).getCmp().equals("0");

        TextView esp= h.auxiliar;
        // An empty auxiliar hides the view. Otherwise the text is shown, and with a phone set it
        // is wrapped in a span with a URLSpan. LinkMovementMethod lets the TextView handle the
        // span, and HolderClickListener receives plain clicks.
        if (especieVacio) {
            esp.setVisibility(View.GONE);
        }  else {
            esp.setVisibility(View.VISIBLE);
            esp.setText(productos.get(position).getAuxiliar());
            if(!telefonoWhatsapp.equals("")){
                SpannableString ss = new SpannableString(productos.get(position).getAuxiliar());
                ss.setSpan(new URLSpan(":"+telefonoWhatsapp),0,0,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                esp.setText(ss);
                esp.setMovementMethod(LinkMovementMethod.getInstance());
                esp.setOnClickListener(new HolderClickListener(CatalogoProductoAdapter.this));
            }
        }

        // Example mask "1101100110111": index 0 is '1', so a non-empty price is shown. Index 3 and
        // 4 show rubro and subrubro, and 7 and 8 show especie and subespecie. Index 9 is '0',
        // which hides the code, while 10, 11 and 12 show the alpha code, date and average. An
        // empty field hides its row whatever the mask says.
        try {
            if (productos.get(position).price.isEmpty()||(mlen>0&&!mascara0.substring(0, 1).equals("1"))) {
                h.precioLista.setVisibility(View.GONE);h.txtDetalle1.setVisibility(View.GONE);;// Ponemos invisible
            } else if (!productos.get(position).price.isEmpty() && mlen>0 &&mascara0.substring(0, 1).equals("1")) {
                h.precioLista.setVisibility(View.VISIBLE);h.txtDetalle1.setVisibility(View.VISIBLE);// Ponemos visible
                if (h.prelistaPipe != null) {
                    // On tablets, a visible list price also shows its separator. Only prelistaPipe
                    // is null-checked before use.
                    if(contexto.getResources().getBoolean(R.bool.isTablet)){
                        h.prelistaPipe.setVisibility(View.VISIBLE);}
                }
            }
            // Discounts, internal taxes, VAT and bonus rows are hidden on every bind, whatever the
            // mask or labels say.
            h.descuentos.setVisibility(View.GONE);h.txtDetalle2.setVisibility(View.GONE);
            if (productos.get(position).rubro.isEmpty()||(mlen>3&&!mascara0.substring(3, 4).equals("1"))) {
                h.rubro.setVisibility(View.GONE);txt4.setVisibility(View.GONE);
            } else if (!productos.get(position).rubro.isEmpty() && mlen>3 &&mascara0.substring(3, 4).equals("1")) {
                h.rubro.setVisibility(View.VISIBLE);txt4.setVisibility(View.VISIBLE);
            }
            if (productos.get(position).subrubro.isEmpty()||(mlen>4&&!mascara0.substring(4, 5).equals("1"))) {
                h.subrubro.setVisibility(View.GONE);txt5.setVisibility(View.GONE);
            } else if (!productos.get(position).subrubro.isEmpty() && mlen>4 &&mascara0.substring(4, 5).equals("1")) {
                h.subrubro.setVisibility(View.VISIBLE); txt5.setVisibility(View.VISIBLE);
            }
            h.impuestosInternos.setVisibility(View.GONE);h.txtDetalle6.setVisibility(View.GONE);
            h.iva.setVisibility(View.GONE);h.txtDetalle7.setVisibility(View.GONE);
            if (productos.get(position).especie.isEmpty()||(mlen>7&&!mascara0.substring(7, 8).equals("1"))) {
                h .especie.setVisibility(View.GONE);txt8.setVisibility(View.GONE);
            } else if (!productos.get(position).especie.isEmpty() && mlen>7 &&mascara0.substring(7, 8).equals("1")) {
                h .especie.setVisibility(View.VISIBLE);txt8.setVisibility(View.VISIBLE);
            }
            if (productos.get(position).subespecie.isEmpty()||(mlen>8&&!mascara0.substring(8, 9).equals("1"))) {
                h.subespecie.setVisibility(View.GONE);txt9.setVisibility(View.GONE);
            } else if (!productos.get(position).subespecie.isEmpty() && mlen>8 &&mascara0.substring(8, 9).equals("1")) {
                h.subespecie.setVisibility(View.VISIBLE);txt9.setVisibility(View.VISIBLE);
            }
            if (mlen>9&&!mascara0.substring(9, 10).equals("1")) {
                h.codigo.setVisibility(View.GONE);  codigo.setVisibility(View.GONE);
            }else{
                h.codigo.setVisibility(View.VISIBLE);  codigo.setVisibility(View.VISIBLE);
            }
            if (mlen>10&&!mascara0.substring(10, 11).equals("1")) {
                h.codigoAlfa.setVisibility(View.GONE);  codigoalfa.setVisibility(View.GONE);
            }else{
                h.codigoAlfa.setVisibility(View.VISIBLE);  codigoalfa.setVisibility(View.VISIBLE);
            }
            // The date and average rows need both a non-empty proms entry and a '1' at mask index
            // 11 or 12.
            if (proms[0].isEmpty()||(mlen>11&&!mascara0.substring(11, 12).equals("1"))) {
                 h.fecUltComp.setVisibility(View.GONE); fecultcomp.setVisibility(View.GONE);              }
            else if (!proms[0].isEmpty() && mlen>11 &&mascara0.substring(11, 12).equals("1")) {
                h.fecUltComp.setVisibility(View.VISIBLE);fecultcomp.setVisibility(View.VISIBLE);}
            if (proms[1].isEmpty()||(mlen>12&&!mascara0.substring(12, 13).equals("1"))) {
                h.prom.setVisibility(View.GONE); prom.setVisibility(View.GONE); }
            else if (!proms[1].isEmpty() && mlen>12 &&mascara0.substring(12, 13).equals("1")) {
                h.prom.setVisibility(View.VISIBLE);prom.setVisibility(View.VISIBLE);}
            h.bonifica.setVisibility(View.GONE);h.txtBonifica.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("productadapter", "rompio antes");
        }

        // Each label needs both enough entries in the array and a non-empty entry. Exceptions here
        // are swallowed without a log, so a failing label leaves the labels after it unchanged.
        try {
            if(elen>0 &&!etiquetas0[0].isEmpty()) txt1.setText(etiquetas0[0]+": ");
            if(elen>1&&!etiquetas0[1].isEmpty()) h.txtDetalle2.setText(etiquetas0[1]+": ");
            if(elen>2&&!etiquetas0[2].isEmpty()) h.txtDetalle3.setText(etiquetas0[2]+": ");
            if(elen>3&&!etiquetas0[3].isEmpty()) txt4.setText(etiquetas0[3]+": ");
            if(elen>4&&!etiquetas0[4].isEmpty()) txt5.setText(etiquetas0[4]+": ");
            if(elen>5&&!etiquetas0[5].isEmpty()) h.txtDetalle6.setText(etiquetas0[5]+": ");
            if(elen>6&&!etiquetas0[6].isEmpty()) h.txtDetalle7.setText(etiquetas0[6] +" 0%: ");
            if(elen>7&&!etiquetas0[7].isEmpty()) txt8.setText(etiquetas0[7]+": ");
            if(elen>8&&!etiquetas0[8].isEmpty()) txt9.setText(etiquetas0[8]+": ");
            if(elen>9&&!etiquetas0[9].isEmpty()) h.txtCodigo.setText(etiquetas0[9]+": ");
            if(elen>10&&!etiquetas0[10].isEmpty()) codigoalfa.setText(etiquetas0[10]+": ");
            if(elen>11&&!etiquetas0[11].isEmpty()) fecultcomp.setText(etiquetas0[11]+": ");
            if(elen>12&&!etiquetas0[12].isEmpty()) prom.setText(etiquetas0[12]+": ");
            if(elen>13&&!etiquetas0[13].isEmpty()) h.txtBonifica.setText(etiquetas0[13]+": ");
        }catch (Exception e){}

        // Mode 0 makes the stock icon INVISIBLE, so it still takes its space. Any other mode
        // parses stock, so stock must then be numeric. A value above zero gets the tick, and zero
        // or below gets the cross.
        int isStockVisible= modoStock;
        if(isStockVisible==0){
            h.imagenStock.setVisibility(View.INVISIBLE);//no se muestra el stock
        }else {
            if(Double.valueOf(Double.parseDouble(productos.get(position).stock))>0){
                h.imagenStock.setImageResource(R.drawable.tick_catalogo_stock);
            }
            else{
                h.imagenStock.setImageResource(R.drawable.x_catalogo_stock);
            }
        }

        // Asks HelperApp for image variant 3 of this product for the saved user, then has
        // HelperApp load it into the card.
        String src= HelperApp.getProductImageUrl(productos.get(position),contexto,usuario,3);
        HelperApp.loadImage(contexto,src, h.imagenProducto);

        // New listeners are created on every bind and capture the position passed to
        // onBindViewHolder.
        ProductGalleryClickListener pimagengaleria= new ProductGalleryClickListener(this, position);
        h.imagenProducto.setOnClickListener(pimagengaleria);

        ProductOptionsClickListener pdeslizable= new ProductOptionsClickListener(this, position);
        h.iconoOpciones.setOnClickListener(pdeslizable);

        ProductClickListener puno= new ProductClickListener(this, position);
        h.cardProducto.setOnClickListener(puno);

        boolean esNuevo=productos.get(position).getEnable().equals("N");
        ImageView imgPresupuesto=h.imagenPresupuesto;
        ImageView imagePedido=h.imagenPedido;


        // Products whose enable value is "N" get a green card background, and selected ones show
        // the icon chosen by modoPedido. An unselected "N" product keeps the icon visibility the
        // recycled holder had. Other products get white and both icons hidden.
        if (esNuevo){// los productos se diferencian por color
            h.cardProducto.setCardBackgroundColor(Color.parseColor("#CCFF90"));
            if(idsSeleccionados.contains(productos.get(position).getIdentificador())){
                switch (modoPedido){
                    case 1:{
                        imagePedido.setVisibility(View.VISIBLE);
                        imgPresupuesto.setVisibility(View.GONE);
                        break;}
                    case 2:{
                        imagePedido.setVisibility(View.GONE);
                        imgPresupuesto.setVisibility(View.VISIBLE);
                        break;}
                }
            }
        }
        else{
            h.cardProducto.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            imagePedido.setVisibility(View.GONE);
            imgPresupuesto.setVisibility(View.GONE);
        }

        LinearLayout icInfo= h.icInfo;
        LinearLayout liPresInfo =h.liPrecioFinal;

        // Both branches hide the final-price row. Only icInfo differs: price-only products get
        // INVISIBLE when vista is not 0, and others get GONE.
        if(soloPrecios){
            liPresInfo.setVisibility(View.GONE);
            if(vista==0)icInfo.setVisibility(View.GONE);
            else icInfo.setVisibility(View.INVISIBLE);
        }
        else{
            liPresInfo.setVisibility(View.GONE);
            icInfo.setVisibility(View.GONE);
        }

        String cardTitulo=nombre;
        // Mask index 14 set to '0' hides the title. '1' shows it and uses label 14 in place of the
        // product name when that label is present. A shorter mask shows the title with the name.
        // The text is set at the end even while hidden.
        if(vista!=0){
            TextView cardended= h.cardTitulo;

            if(mlen>14){
                if(mascara0.substring(14, 15).equals("0")){
                    cardended.setVisibility(View.GONE);
                }
                else{
                    cardended.setVisibility(View.VISIBLE);
                    if(elen>14&&!etiquetas0[14].isEmpty())cardTitulo=etiquetas0[14];
                }
            }
            else{
                cardended.setVisibility(View.VISIBLE);
            }
            // On tablets, the code separator needs mask index 9 to be '1' and the alpha code to be
            // visible. The alpha-code separator needs index 10 to be '1' and the final-price row
            // to be visible.
            if (contexto.getResources().getBoolean(R.bool.isTablet)) {
                if (mlen > 9 && mascara0.substring(9, 10).equals("1") && h.codigoAlfa.getVisibility() == View.VISIBLE)
                    h.codigoPipe.setVisibility(View.VISIBLE);
                else h.codigoPipe.setVisibility(View.GONE);
                if (mlen > 10 && mascara0.substring(10, 11).equals("1") && liPresInfo.getVisibility() == View.VISIBLE)
                    h.codigoAlfaPipe.setVisibility(View.VISIBLE);
                else h.codigoAlfaPipe.setVisibility(View.GONE);
            }

        }
        h.cardTitulo.setText(cardTitulo);

    }
    @Override
    public final int getItemCount() {
        // Size of the shared list, so edits made through replaceProduct or by the list's owner
        // change the count after the next notify.
        return productos.size();
    }
     /**
      * Inner (non-static) class, which lets its constructor use the adapter's contexto. It looks
      * every view up once per inflation so binding avoids repeated findViewById calls.
      */
     public final class ProductoViewHolder extends RecyclerView.ViewHolder {

        public final TextView precio,prom,codigoPipe;
        public final TextView rubro,subrubro,impuestosInternos,iva,especie,subespecie;
        public final TextView bonifica,txtBonifica;
        public final TextView precioLista;
        public final TextView descuentos;
        public final TextView auxiliar;
        public final TextView txtDetalle1,txtDetalle2,txtDetalle3,txtDetalle4,txtDetalle5,txtDetalle6,txtDetalle7,txtDetalle8,txtDetalle9;
        public final TextView codigoAlfaPipe;
        public final TextView txtCodigo,txtCodigoAlfa,txtFecUltComp;
        public final TextView codigo,codigoAlfa,fecUltComp,txtProm;
        public final TextView masCompradoDetalle;
         public final TextView masCompradoMasInfo;
         public final TextView cardTitulo;
         public final TextView prelistaPipe;
        public final ImageView imagenProducto;
        public final ImageView imagenStock;
        public final ImageView iconoOpciones;
        public final CardView cardProducto;
        public final ImageView imagenPedido;
        public final ImageView imagenPresupuesto;
        public final LinearLayout icInfo,liPrecioFinal;


        /**
         * findViewById returns null for an id the inflated layout does not contain. Fields other
         * than the separators are stored as returned, and binding then relies on them being
         * present.
         */
        public ProductoViewHolder(View itemView) {
            super(itemView);
            this.precio = (TextView) itemView.findViewById(R.id.textview_precio);
            this.imagenProducto = (ImageView) itemView.findViewById(R.id.imageview_product);
            this.imagenStock = (ImageView) itemView.findViewById(R.id.imageview_stock);
            this.iconoOpciones = (ImageView) itemView.findViewById(R.id.opciones);
            this.cardProducto = (CardView) itemView.findViewById(R.id.cvProducto);
            this.imagenPedido = (ImageView) itemView.findViewById(R.id.image_pedido);
            this.imagenPresupuesto = (ImageView) itemView.findViewById(R.id.image_presupuesto);
            this.cardTitulo =  itemView.findViewById(R.id.card_title);
            EditText cardNumero= itemView.findViewById(R.id.card_number);
            this.precioLista =  itemView.findViewById(R.id.preciolista);
            this.descuentos =  itemView.findViewById(R.id.descuentos);
            TextView cardstock=  itemView.findViewById(R.id.card_stock);
            TextView txtstock=  itemView.findViewById(R.id.txtstock);
            TextView cardtipo=  itemView.findViewById(R.id.card_tipo);
            this.rubro=  itemView.findViewById(R.id.rubro);
            this.subrubro=  itemView.findViewById(R.id.subrubro);
            this .impuestosInternos=  itemView.findViewById(R.id.impinternos);
            this  .iva= itemView.findViewById(R.id.iva);
            TextView cardModifPrecio=  itemView.findViewById(R.id.card_modifprecio);
            TextView cardModifDescuento=  itemView.findViewById(R.id.card_modifdescuento);
            this.especie=  itemView.findViewById(R.id.especie);
            this.subespecie=  itemView.findViewById(R.id.subespecie);
            this.txtDetalle1=  itemView.findViewById(R.id.txt);
            this.txtDetalle2=  itemView.findViewById(R.id.txt2);
            this.txtDetalle3=  itemView.findViewById(R.id.txt3);
            this.txtDetalle4=  itemView.findViewById(R.id.txt4);
            this.txtDetalle5=  itemView.findViewById(R.id.txt5);
            this.txtDetalle6=  itemView.findViewById(R.id.txt6);
            this.txtDetalle7=  itemView.findViewById(R.id.txt7);
            this.txtDetalle8=  itemView.findViewById(R.id.txt8);
            this.txtDetalle9=  itemView.findViewById(R.id.txt9);
            this.txtCodigo=  itemView.findViewById(R.id.txtcodigo);
            this.txtCodigoAlfa=  itemView.findViewById(R.id.txtcodigoalfa);
            this.txtFecUltComp=  itemView.findViewById(R.id.txtfecultcomp);
            this.codigo=  itemView.findViewById(R.id.codigo);
            this.codigoAlfa=  itemView.findViewById(R.id.codigoalfa);
            this.fecUltComp=  itemView.findViewById(R.id.fecultcomp);
            this.txtBonifica=  itemView.findViewById(R.id.txtbonifica);
            this.bonifica=  itemView.findViewById(R.id.bonifica);
            this.prom=  itemView.findViewById(R.id.prom);
            this.txtProm=  itemView.findViewById(R.id.txtprom);
            this.icInfo=  itemView.findViewById(R.id.ic_info);
            LinearLayout icInfo2 =  itemView.findViewById(R.id.ic_info2);
            LinearLayout liBotones =  itemView.findViewById(R.id.li_botones);
            liPrecioFinal =  itemView.findViewById(R.id.li_preciofinal);
            this.auxiliar=  itemView.findViewById(R.id.auxiliar);
            TextView linkstock=  itemView.findViewById(R.id.linkstock);
            TextView url=  itemView.findViewById(R.id.url);

            LinearLayout liDescuento =  itemView.findViewById(R.id.li_ic_descuento);
            LinearLayout licDescuento2 =  itemView.findViewById(R.id.li_ic_descuento2);
            ImageView icDescuento =  itemView.findViewById(R.id.ic_descuento);
            LinearLayout liPreaut =  itemView.findViewById(R.id.ic_despreaut);
            LinearLayout icPreaut2 =  itemView.findViewById(R.id.ic_despreaut2);
            LinearLayout liPedido = itemView.findViewById(R.id.ic_pedido);
            LinearLayout liPresupuesto = itemView.findViewById(R.id.ic_presupuesto);
            ImageView icPreaut = itemView.findViewById(R.id.image_descpreaut);
            ImageView imgPreaut2 = itemView.findViewById(R.id.image_descpreaut2);
            TextView txtCant = itemView.findViewById(R.id.txtcant);
            TextView txtRemito = itemView.findViewById(R.id.txtcantremito);
            TextView cantPedida = itemView.findViewById(R.id.cant_pedido);
            TextView cantRemito = itemView.findViewById(R.id.cant_remito);

             LinearLayout liCant = itemView.findViewById(R.id.li_cant);
             LinearLayout liCantRemito= itemView.findViewById(R.id.li_cant_remito);
            LinearLayout liBonificacion =  itemView.findViewById(R.id.li_bonificacion_cond);
            TextView tw_bonifica_cond =  itemView.findViewById(R.id.tw_bonifica_cond);
            TextView tw_bonifica_cond_value =  itemView.findViewById(R.id.tw_bonifica_cond_value);

            this.masCompradoDetalle = itemView.findViewById(R.id.mascomprado_detalle);
            this.masCompradoMasInfo = itemView.findViewById(R.id.mascomprado_masinfo);

            TextView codigoalfaPipe;
            TextView codigopipe;
            TextView prelistapipe;
            // If a separator lookup throws, three new TextViews built from contexto stand in. They
            // are not attached to the layout, so changes to their visibility never appear on
            // screen.
            try{
                codigoalfaPipe=itemView.findViewById(R.id.codigoalfa_pipe);
                codigopipe=itemView.findViewById(R.id.codigo_pipe);
                prelistapipe=itemView.findViewById(R.id.prelista_pipe);}
            catch (Exception e){
                codigoalfaPipe= new TextView(contexto);
                codigopipe= new TextView(contexto);
                prelistapipe= new TextView(contexto);
            }

            this.codigoAlfaPipe=codigoalfaPipe;
            this.codigoPipe=codigopipe;
            this.prelistaPipe=prelistapipe;
        }
    }

}
