/*
 * Builds one grid tile per product: a text line plus an icon, made in getView from the product
 * list and from settings fixed at construction. For modes other than 0, 2 and 3 it reads discount
 * rows from AppDatabase for the client, price list and product. For each row it appends quantity,
 * discount, bonus, tax, IVA and total segments, working from the amounts HelperApp.applyDiscounts
 * returns. In the other modes it appends species fields switched on by the flags string and, when
 * enabled, a stock number or stock label.
 */
package adaptadores;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

public final class ProductGridAdapter extends BaseAdapter {
    public final Context context;
    public final String moneda;
    public final UsuarioModel usuario;
    /**
     * Static, so it is shared by every adapter and holds the inflater from whichever adapter was
     * built last.
     */
    public static LayoutInflater inflater;
    public final ArrayList<ProductModel> products;
    public final ClienteModel cliente;
    /**
     * Values 0, 2 and 3 take the stock and species branch of getView; any other value takes the
     * pricing branch.
     */
    public final int mode;
    public final String flags;
    public final String listaPrecio;
    public final boolean showTaxes;
    public final double bonusPercent;
    public final boolean showQuantity;
    public final boolean showDiscount;
    public final boolean showBonus;
    public final boolean showIva;
    /**
     * In the stock branch, 1 shows the stock as a number and any other value shows an in-stock or
     * out-of-stock label; 0 hides stock unless mode is 0.
     */
    public final int stockMode;
    public final int precision;

    public ProductGridAdapter(Context appContext, ArrayList<ProductModel> productList, UsuarioModel usuarioModel,
                              ClienteModel clienteModel, int mode, String specialFlags,
                              int stockMode, double bonusPercent, boolean showQuantity, boolean showDiscount,
                              boolean showBonus, boolean showTaxes, boolean showIva, String priceList) {
        this.inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = appContext;
        this.products = productList;
        this.usuario = usuarioModel;
        this.cliente = clienteModel;
        this.mode = mode;
        this.flags = specialFlags;
        this.stockMode = stockMode;
        this.bonusPercent = bonusPercent;
        this.showQuantity = showQuantity;
        this.showDiscount = showDiscount;
        this.showBonus = showBonus;
        this.showTaxes = showTaxes;
        this.showIva = showIva;
        this.listaPrecio = priceList;
        // Fixed precision, used only to build the product image URL.
        this.precision = 3;
        // Reads the client's currency, so clienteModel must not be null; the symbol prefixes every
        // amount in the tile.
        this.moneda = HelperApp.getCurrency(appContext, clienteModel.getMoneda()).getSymbol();
    }

    @Override
    public int getCount(){
        return products.size();
    }

    @Override
    public Object getItem(int position){
        // Returns the position rather than the ProductModel; getView reads the product from
        // products by that position.
        return position;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A new item view is inflated on every call and convertView is not reused, so each tile is
        // built from scratch.
        View itemView = inflater.inflate(R.layout.item_grid_productos_preview, null);

        ImageView accionIcon = (ImageView) itemView.findViewById(R.id.imgAccion);
        ImageView estrellaIcon = (ImageView) itemView.findViewById(R.id.imgEstrella);
        TextView tvtitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
        LinearLayout llparent = (LinearLayout) itemView.findViewById(R.id.ll_parent);
        ProductModel product = products.get(position);

        Context modContext = this.context;
        UsuarioModel us = this.usuario;
        HelperApp.loadImage(modContext, HelperApp.getProductImageUrl(product, modContext, us, this.precision), accionIcon);
        String details = UiHelpers.concatThree(product.getIdentificador(), " | ", product.getName());
        int operationMode = this.mode;
        // Modes other than 0, 2 and 3 take the pricing branch.
        if (operationMode != 0 && operationMode != 2 && operationMode != 3) {
            String simbolo = this.moneda;
            String prodprecio = simbolo + HelperApp.formatNumber(modContext, Double.parseDouble(product.price));
            details = UiHelpers.concatThree(details, " | Precio: ", prodprecio);
            AppDatabase db = AppDatabase.getInstance(modContext);
            // Database query made on each getView call; each returned row holds five discount
            // percentages at indices 0 to 4 and a quantity at index 5, and an empty list leaves
            // only the Precio segment.
            ArrayList<double[]> datos = db.getDtoAutoList(cliente, product.grupo_dto, this.usuario.getPermisos().codigoempresa, listaPrecio, product.incremento, product.getBulto());
            // Every row appends its own full set of segments, so two rows give two Cant…Tot groups
            // in one line.
            for (int bb = 0; bb < datos.size(); bb++) {
                double precioPromoProdcutoc1 = Double.parseDouble(product.price);
                double[] precioPromo = HelperApp.applyDiscounts(modContext, precioPromoProdcutoc1, datos.get(bb)[0], datos.get(bb)[1], datos.get(bb)[2], datos.get(bb)[3], datos.get(bb)[4], product.getDesprea(), product.getDtopromo());
                double descpromo = precioPromoProdcutoc1 - precioPromo[0];
                // precioPromo[0] is the discount amount, so descpromo is the discounted price. An
                // apboni of "0" disables the bonus. Otherwise, price 100 discounted to 80 gives
                // descpromo 80, and bonusPercent 10 gives descboni 8.
                double descboni = ((product.getApboni().equals("0")) ? 0.0 : this.bonusPercent/100.0 * descpromo);
                // The quantity comes from index 5 of the row.
                if (this.showQuantity) details = StringViewUtils.newBuilderPair(details, " | Cant: ").append(HelperApp.formatQuantity(modContext, String.valueOf(datos.get(bb)[5]))).toString();
                if (this.showDiscount) {
                    // Fallback text, the first space-separated token of product.descuentos, is
                    // kept only if building the discount text throws.
                    String descuentosAplicados = product.descuentos.split(" ")[0];
                    try {
                        StringBuilder builder = new StringBuilder();
                        builder.append(simbolo);
                        // Starts with the discount amount, followed by the nonzero percentages.
                        builder.append(precioPromo[0]);
                        // The first nonzero percentage gets " | " and later ones get "+". Rows
                        // [10,5,0,0,0] give "| 10%+5%".
                        builder.append(datos.get(bb)[0] == 0.0 ? "" : ((" | " + HelperApp.formatNumber(modContext, datos.get(bb)[0])) + "%"));
                        builder.append(datos.get(bb)[1] == 0.0 ? "" : (((datos.get(bb)[0] == 0.0 ? " | " : "+") + HelperApp.formatNumber(modContext, datos.get(bb)[1])) + "%"));
                        builder.append(datos.get(bb)[2] == 0.0 ? "" : ((((datos.get(bb)[0] == 0.0 && datos.get(bb)[1] == 0.0) ? " | " : "+") + HelperApp.formatNumber(modContext, datos.get(bb)[2])) + "%"));
                        builder.append(datos.get(bb)[3] == 0.0 ? "" : ((((datos.get(bb)[0] == 0.0 && datos.get(bb)[1] == 0.0 && datos.get(bb)[2] == 0.0) ? " | " : "+") + HelperApp.formatNumber(modContext, datos.get(bb)[3])) + "%"));
                        builder.append(datos.get(bb)[4] == 0.0 ? "" : ((((datos.get(bb)[0] == 0.0 && datos.get(bb)[1] == 0.0 && datos.get(bb)[2] == 0.0 && datos.get(bb)[3] == 0.0) ? " | " : "+") + HelperApp.formatNumber(modContext, datos.get(bb)[4])) + "%"));
                        descuentosAplicados = builder.toString();
                    }catch (Exception e){ e.printStackTrace();}
                    // When the last of two space-separated tokens is "|" (a bar with no
                    // percentage after it), the text becomes the first token plus " | 0%". With
                    // no percentages there is no second token, and the text is left as is.
                    try { if (descuentosAplicados.split(" ").length == 2 && descuentosAplicados.split(" ")[1].equals("|")) {
                        descuentosAplicados = descuentosAplicados.split(" ")[0] + " | 0%";
                    }} catch (Exception e){ e.printStackTrace(); }
                    details = UiHelpers.concatThree(details, " | Desc: ", descuentosAplicados);
                }
                // Shown only when a bonus percentage is set and the bonus column is enabled.
                if (this.bonusPercent != 0 && this.showBonus) details = StringViewUtils.appendRoundedAmount(modContext, descboni, new StringBuilder().append(details).append(" | Bon: ").append(simbolo));
                // The Imp segment always shows 0.0; internal taxes are added to the net price
                // further down rather than shown here.
                if (this.showTaxes) details = StringViewUtils.appendRoundedAmount(modContext, 0.0, new StringBuilder().append(details).append(" | Imp: ").append(simbolo));
                double precionetsiniva = descpromo - descboni;
                // IVA is taken on the price after discount and bonus but before internal taxes.
                // Example: descpromo 80, descboni 8 gives net 72, and iva 21 gives 15.12.
                double iva = product.iva / 100.0 * precionetsiniva;
                if (this.showIva) details = StringViewUtils.appendRoundedAmount(modContext, iva, new StringBuilder().append(details).append(" | IVA: ").append(simbolo));
                // An impinternos of -1.0 means none. Continuing the example, impinternos 3 raises
                // the net price to 75, while IVA stays 15.12.
                if (this.showTaxes) if (product.impinternos != -1.0) precionetsiniva = precionetsiniva + product.impinternos;
                // The example total is 75 + 15.12 = 90.12.
                double prectot = precionetsiniva + iva;
                // The formatted total followed by ".-"; the empty %s argument adds nothing.
                String prectotxt = String.format("%s%s.-",HelperApp.formatNumber(modContext, prectot),"");
                // Unlike the other segments, this label has no space before its value.
                details = UiHelpers.concatThree(details, " | Tot:", prectotxt);
            }
        } else {
            // characters 7 and 8 of the flags enable especie and subespecie
            int longitud = this.flags.length();
            // Flags strings too short to reach a position skip that field rather than throwing.
            if (longitud > 7) if (this.flags.substring(7,8).equals("1")){ details = StringViewUtils.newBuilderPair(details, " | ").append(product.especie).toString();}
            if (longitud > 8) if (this.flags.substring(8,9).equals("1")){ details = StringViewUtils.newBuilderPair(details, " | ").append(product.subespecie).toString();}
            // In mode 0 stock is always shown; in modes 2 and 3 it is shown only when stockMode is
            // nonzero.
            if (this.mode == 0 || this.stockMode != 0) {
                Resources res = modContext.getResources();
                int color = res.getColor(R.color.black);
                String cadenaStock = "0";
                try {
                    // A null or non-numeric stock throws here, and the catch sets the text to "0".
                    Double stockval = Double.parseDouble(product.stock);
                    if (stockMode == 1) {
                        cadenaStock = HelperApp.formatNumber(modContext, stockval);
                        // Drops a zero decimal part: "12,00" becomes "12" and "10,0" becomes "10",
                        // while "12,5" is kept.
                        cadenaStock = cadenaStock.replace(",00","");
                        if(cadenaStock.endsWith(",0")) cadenaStock = cadenaStock.replace(",0","");
                    }else{
                        int colorverde = res.getColor(R.color.stock_verde);
                        // Zero or negative stock counts as out of stock.
                        if (stockval <= 0) {
                            cadenaStock = "[sin stock]";
                            color = res.getColor(R.color.stock_rojo);
                        }else{
                            cadenaStock = "[en stock]";
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); cadenaStock = "0"; }
                details = UiHelpers.concatThree(details, " | ", cadenaStock);
            }
        }

        tvtitulo.setText(details);
        return itemView;
    }
}
