/*
 * Builds a swipeable preview of a return document, one page per inner list of productLists. Each
 * page fills a header from the client, the DevolucionesModel, settings read through AppDatabase
 * and, for role 4, the assigned vendor. It then appends a table row per product while adding up
 * the subtotal, internal taxes and an IVA amount. The totals go into the footer before the page is
 * added to the pager container. Every page shows the same header; only the product table, item
 * count and totals depend on the position.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ZoomLayout;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.DevolucionesModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class PedidoPreviewAdapter2 extends androidx.viewpager.widget.PagerAdapter {
    public final Context context;
    /**
     * One inner list per page: getCount returns the outer size, and instantiateItem reads the list
     * at its position.
     */
    public final ArrayList<ArrayList<ProductMinModel>> productLists;
    public final ClienteModel cliente;
    public final DevolucionesModel devolucion;
    public final UsuarioModel usuario;
    /**
     * showImpInternos adds each product's internal taxes to the footer totals.
     */
    public final boolean showImpInternos,showBonificacion,showDescuento;
    /**
     * Resolved once in the constructor from the client's currency and put before most footer
     * amounts; the internal-tax line looks the symbol up again.
     */
    public final String currencySymbol;
    /**
     * Reassigned by every instantiated page, so it refers to the most recently built page, which
     * is not necessarily the one on screen.
     */
    public ZoomLayout zoomLayout;
    public final LayoutInflater inflater;

    public PedidoPreviewAdapter2(Context context, ClienteModel cliente, DevolucionesModel devolucion,
                                 UsuarioModel usuario, ArrayList productLists,
                                 boolean showImpInternos, boolean showBonificacion, boolean showDescuento,
                                 boolean bool) {
        // Guarda el contexto, las listas de productos y la devolución.
        this.context = context;
        // Stored as given, not copied, so a page rebuilt later reflects changes made to the list
        // in the meantime.
        this.productLists = productLists;
        this.cliente = cliente;
        this.devolucion = devolucion;
        this.usuario = usuario;
        this.showImpInternos = showImpInternos;
        this.showBonificacion = showBonificacion;
        this.showDescuento = showDescuento;

        // One inflater built from the constructor's context serves every page.
        inflater = LayoutInflater.from(context);


        DisplayMetrics metrics = new DisplayMetrics();
        (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).getMetrics(metrics);

        // Needs a non-null cliente; the symbol comes from HelperApp.getCurrency for the client's
        // currency.
        currencySymbol = HelperApp.getCurrency(context,cliente.getMoneda()).getSymbol();
    }

    @Override
    public final Object instantiateItem(ViewGroup collection, int position) {
        View currentView = inflater.inflate(R.layout.pedido_preview,collection,false);
        // Each page gets a distinct tag, for example "view2" for position 2.
        currentView.setTag("view"+position);

        ImageView add_logo = currentView.findViewById(R.id.logo);
        StringBuilder logoName = new StringBuilder();
        // The logo file name is built from the user's code and the "_logo.jpg" suffix, then passed
        // with the company code to getLogoDrawable.
        String getLogoName = StringViewUtils.appendUserCode(usuario, logoName, "_logo.jpg");
        String codigoempresa = usuario.getPermisos().codigoempresa;
        add_logo.setImageDrawable(HelperApp.getLogoDrawable(context, "add_logo_", getLogoName, codigoempresa));

        zoomLayout = currentView.findViewById(R.id.zoomlayout);
        TextView preview_txt2 = currentView.findViewById(R.id.preview_txt2);
        TextView preview_nro = currentView.findViewById(R.id.preview_nro);
        TextView preview_fecha = currentView.findViewById(R.id.preview_fecha);
        TextView preview_cliente = currentView.findViewById(R.id.preview_cliente);
        TextView preview_domicilio = currentView.findViewById(R.id.preview_domicilio);
        TextView preview_iva = currentView.findViewById(R.id.preview_iva);
        TextView preview_localidad = currentView.findViewById(R.id.preview_localidad);
        TextView preview_cuit = currentView.findViewById(R.id.preview_cuit);
        TextView preview_doment = currentView.findViewById(R.id.preview_doment);
        TextView preview_fechaent = currentView.findViewById(R.id.preview_fechaent);
        TextView fechaent_txt = currentView.findViewById(R.id.fechaent_txt);
        TextView preview_condicion = currentView.findViewById(R.id.preview_condicion);
        TextView preview_vendedor = currentView.findViewById(R.id.preview_vendedor);
        TextView preview_codigo = currentView.findViewById(R.id.preview_codigo);
        TextView preview_observaciones = currentView.findViewById(R.id.preview_observaciones);
        TextView preview_total = currentView.findViewById(R.id.preview_total);
        TextView bon_txt = currentView.findViewById(R.id.bonificaporc_txt);
        TextView preview_bonifica = currentView.findViewById(R.id.preview_bonificaporc);
        TextView preview_items = currentView.findViewById(R.id.preview_items);
        TextView preview_subtotal = currentView.findViewById(R.id.preview_subtotal);
        TextView preview_neto = currentView.findViewById(R.id.preview_neto);
        TextView preview_impinternos = currentView.findViewById(R.id.preview_impinternos);
        TextView preview_iva21imp = currentView.findViewById(R.id.preview_iva21_imp);
        LinearLayout li_vendedor = currentView.findViewById(R.id.li_vendedor);
        LinearLayout liPrecios = currentView.findViewById(R.id.li_precios);
        TextView mensaje = currentView.findViewById(R.id.preview_mensaje);
        TextView empresaTxt = currentView.findViewById(R.id.preview_empresa);
        TextView comunicadorServer = currentView.findViewById(R.id.preview_com_server);


        TextView total_txt = currentView.findViewById(R.id.total_txt);
        // The total label carries the client's currency acronym after "TOTAL".
        total_txt.setText(String.format("TOTAL %s", HelperApp.getCurrency(context,this.cliente.getMoneda()).getAcronym()));

        TextView vendedor_txt = currentView.findViewById(R.id.vendedor_txt);

        // Si appconfig define el campo "TAGPERFIL", se usa como etiqueta del vendedor.
        String EMPRESA = usuario.getPermisos().codigoempresa;
        AppDatabase db = AppDatabase.getInstance(context);
        String nombreperfil = "";
        boolean compartirConfig = db.isConfigShared(EMPRESA);
        // Every appconfig row is scanned. Column 1 holds JSON with campo, empresa and valor, and a
        // row applies when config is shared or its empresa matches. If several rows match, the
        // last one read wins. Rows whose JSON fails to parse or lacks a key are logged and
        // skipped.
        Cursor cursor = db.getTableRows("appconfig");
        if (null != cursor && cursor.moveToFirst()) {
            do {
                try {
                    JSONObject json = new JSONObject(cursor.getString(1));
                    if (json.getString("campo").equals("TAGPERFIL") && (compartirConfig || json.getString("empresa").equals(EMPRESA))) {
                        nombreperfil = json.getString("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // Closed after the loop whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }
        // With no matching row, the layout's default vendor label stays.
        if (!nombreperfil.equals("")) {
            vendedor_txt.setText(nombreperfil);
        }

        TextView cliente_txt = currentView.findViewById(R.id.cliente_txt);

        String field = cliente.getIdentificador();
        // An empty identificador marks an eventual client: the label changes and the web id goes
        // inside the parentheses instead of the identificador; the resulting "(id) | " prefix is
        // passed with the name to formatToView.
        boolean noCard = field.equals("");
        if (noCard){
            cliente_txt.setText("Cliente Eventual: ");
        }
        StringBuilder codecliente = new StringBuilder();
        codecliente.append("(")
                .append(noCard ? cliente.getIdweb() : cliente.getIdentificador())
                .append(") | ");
        UiHelpers.formatToView("%s", new Object[]{cliente.getName()}, codecliente, preview_cliente);
        // A CUIT of "0" is shown as "NO INFORMADO".
        preview_cuit.setText(String.format("%s", cliente.getCuit().equals("0") ? "NO INFORMADO" : cliente.getCuit()));
        preview_domicilio.setText(String.format("%s", cliente.getAddress()));
        // The client's responsibility type is looked up in the database to get the text for the
        // IVA field.
        String responsability = db.getTipoRes(cliente.getTipoResponsable());
        preview_iva.setText(responsability);
        // An empty postal code shows as "----" inside the locality line.
        String local = cliente.getCodigoPostal().isEmpty() ? "----" : cliente.getCodigoPostal();
        preview_localidad.setText(String.format("(%s) - %s - %s", local, cliente.getLocation(), cliente.getProvince()));

        // Reconoce la empresa para mostrar campos que a otras no les sirven.
        int empresa = 0;
        AppDatabase dbInstance = AppDatabase.getInstance(context);
        String clienteConfig = dbInstance.getClienteConfig(usuario.getPermisos().codigoempresa);
        // empresa becomes 2 when the client config mentions either name: the bonus and IVA blocks
        // are hidden here, and a MARCA column is added to the table below. A config containing
        // "rwsdemo" adds that column without hiding anything.
        if (clienteConfig.contains("saint julien") || clienteConfig.contains("la maison")){
            empresa = 2;
            currentView.findViewById(R.id.libon).setVisibility(View.GONE);
            currentView.findViewById(R.id.li_iva).setVisibility(View.GONE);
        }
        // The price-list and message blocks are hidden on every page.
        liPrecios.setVisibility(View.GONE);
        mensaje.setVisibility(View.GONE);

        DevolucionesModel dev = devolucion;
        // DEV4 holds when the return's user has role "4"; only then is the vendor block filled and
        // shown.
        boolean DEV4 = dev.getUsuarioModel().getRol().equals("4");
        preview_fecha.setText(HelperApp.convertDate(dev.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        preview_txt2.setText("Devolución");
        // A null or empty number shows the placeholder "(XXXX-XXXXXXXX)".
        preview_nro.setText(String.format("Nro.: %s", dev.getNumero() != null && !dev.getNumero().equals("") ? dev.getNumero() : "(XXXX-XXXXXXXX)"));

        // Starts as the return user's id and is replaced by the vendor's name only when the lookup
        // below succeeds.
        String vendedor = dev.getUsuarioModel().getIdUsuario();

        // The company name shown is the one for the return's empresa.
        empresaTxt.setText(db.getEmpresaNombre(dev.getEmpresa()));

        Comprobante2Model comp = dev.getComprobante2Model();

        // The observations field shows this line, with the linked document's company name, form
        // and number, followed on the next line by the return's comment.
        String comprobane = "Comprobante asociado: " + db.getEmpresaNombre(comp.getEmpresa()) + " | " + comp.formulario + " | " + comp.nro;
        String obs = dev.getComment();
        comunicadorServer.setText(dev.getComServer());

        // The delivery-date label and value are hidden for returns.
        fechaent_txt.setVisibility(View.GONE);
        preview_fechaent.setVisibility(View.GONE);


        if (DEV4){
            // Recuperar "nombre" del vendedor asignado.
            String codigoVendor = db.formatCodigo(
                    context,
                    usuario.getRol(),
                    usuario.getIdUsuario(),
                    usuario.getPermisos().codigoempresa
            );

            // Looks up the vendor by id with type 4 in the user's company. Column 0 of the first
            // row is JSON whose "nombre" replaces vendedor. If the JSON fails to parse or there is
            // no row, the id stays.
            Cursor cursorVend = db.queryVendorOrTranspor(vendedor,4,usuario.getPermisos().codigoempresa);
            if (cursorVend != null && cursorVend.moveToFirst()){
                try {
                    // OBTENGO DEL JSON NOMBRE DEL VENDEDOR.
                    JSONObject vendedorObj = new JSONObject(cursorVend.getString(0));
                    vendedor = vendedorObj.getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cursorVend != null) {
                cursorVend.close();
            }

            // The code is formatted from the logged-in usuario, while the name comes from the
            // return's user, giving "(code) | name".
            codigoVendor = "("+codigoVendor+") | "+dev.getUsuarioModel().getName();

            li_vendedor.setVisibility(View.VISIBLE);
            preview_codigo.setText(codigoVendor);
            preview_vendedor.setText(vendedor);

        }

        preview_observaciones.setText(comprobane +"\n"+ obs);

        TableLayout table = currentView.findViewById(R.id.table);

        // Weight 1.0 lets each row span the table width.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);


        TableRow headerRow = new TableRow(context);
        headerRow.setBackground(context.getDrawable(R.color.marron_back));
        headerRow.setLayoutParams(layoutParams);
        // Header cells use 5.5 dip text and product cells 6.5 dip; addCell applies the size in
        // dip.
        float textSize = 5.5f;

        TableRow.LayoutParams layoutprm = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
        // Header columns are ART, DETALLE, an optional MARCA and CANT, in the same order as the
        // cells each product row adds below.
        addCell(headerRow, "ART", textSize, layoutprm, Gravity.END, Typeface.BOLD);

        TableRow.LayoutParams lprm = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
        lprm.leftMargin = 10;


        addCell(headerRow, "DETALLE", textSize, lprm, Gravity.LEFT, Typeface.BOLD);
        // Uses the same condition as the product rows, so header and rows have the same number of
        // columns.
        if (empresa == 2 || clienteConfig.contains("rwsdemo")){
            lprm = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
            lprm.leftMargin = 10;
            addCell(headerRow,  "MARCA", textSize, lprm, Gravity.LEFT, Typeface.BOLD);
        }
        layoutprm = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
        addCell(headerRow, "CANT", textSize, layoutprm, Gravity.END, Typeface.BOLD);

        lprm = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
        lprm.leftMargin = 10;

        if (showDescuento){
            lprm = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
            lprm.leftMargin = 20;
        }


        if (showImpInternos){
            lprm = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
            lprm.leftMargin = 10;

        }

        if (showBonificacion){
            lprm = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);


            lprm.leftMargin = 20;

        }

        lprm = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);


        lprm.rightMargin = 5;

        UiHelpers.addRowWithParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, table, headerRow);


        // Footer accumulators: subtotalx is net of discounts, totalDescuento is subtracted to give
        // the neto, and totalImpInternos and totalBonificacion are added for the total.
        double totalDescuento = 0.0;
        double subtotalx = 0.0, totalImpInternos = 0.0, totalBonificacion = 0;


        // presentacion de articulos.
        for (ProductMinModel prod : productLists.get(position)) {

            String cod_pro = prod.getIdentificador();
            String name = prod.getName();
            String cant = prod.getNumber();
            HelperApp.formatNumber(context, Double.parseDouble(prod.getPreciolista()));
            String allDescuentosAUsar = prod.getDescuentos();
            String[] descuentos = allDescuentosAUsar.split(" "); // formato [25%] [10%]
            String primerDescuento = descuentos[0];
            String desr = prod.getEspecie();
            // esAN holds when any discount token contains 100%. Such a product contributes no
            // internal taxes or IVA, though it still adds to the subtotal.
            boolean esAN = allDescuentosAUsar.contains("100%");

            TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);



            // One row per product, holding code, name, optional brand (especie) and quantity
            // cells.
            TableRow row = new TableRow(context);
            row.setLayoutParams(layoutParams2);

            lprm = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
            addCell(row, cod_pro, 6.5f, lprm, Gravity.END, Typeface.NORMAL);
            lprm = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
            lprm.leftMargin = 10;
            addCell(row,name, 6.5f, lprm, Gravity.LEFT, Typeface.NORMAL);
            if (empresa == 2 || clienteConfig.contains("rwsdemo")){
                lprm = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                lprm.leftMargin = 10;
                addCell(row,desr, 6.5f, lprm, Gravity.LEFT, Typeface.NORMAL);
            }
            layoutprm = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);

            addCell(row, cant, 6.5f, layoutprm, Gravity.END, Typeface.NORMAL);
            layoutprm = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);


            if (showDescuento) {
                layoutprm = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);

            }


            // Quantity and list price must parse as doubles; a non-numeric value throws
            // NumberFormatException and the page is not built.
            double cantidad = Double.parseDouble(prod.getNumber());
            double precioUnitario = Double.parseDouble(prod.getPreciolista());
            // The first element returned by applyDiscounts is the amount taken off the unit price.
            // Example: price 100, discount 25, quantity 2 gives subtotalItem (100 - 25) * 2 = 150.
            double descuentosAplicados = HelperApp.applyDiscounts(context, precioUnitario, prod.getDto(),prod.getDto1(),prod.getDto2(),prod.getDto3(), prod.getDto4(), prod.getDesprea(), prod.getDtopromo())[0];
            double subtotalItem = (precioUnitario - descuentosAplicados)*cantidad;
            subtotalx = subtotalx + subtotalItem;

            double totalDescuentoAux = (precioUnitario-descuentosAplicados)*0;
            totalDescuentoAux = (prod.getApboni().equals("0")) ? 0 : totalDescuentoAux;


            totalDescuento = totalDescuento + totalDescuentoAux*cantidad;

            if (showImpInternos) {
                // Internal taxes are per unit and are skipped for esAN products or an impinternos
                // of -1. Example: impinternos 3 with quantity 2 adds 6.
                totalImpInternos = (esAN || prod.getImpinternos() == -1) ?
                        totalImpInternos :
                        totalImpInternos + prod.getImpinternos() * cantidad;
                lprm = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);


                lprm.rightMargin = 5;

            }

            double bonus = 0.0;
            if (!esAN){
                // bonus is the per-unit IVA on the discounted price. Example: iva 21, price 100,
                // discount 25 gives 0.21 * 75 = 15.75, and with quantity 2 it adds 31.5 to
                // totalBonificacion.
                bonus = prod.getIva()/100*(precioUnitario-descuentosAplicados-totalDescuentoAux);
                totalBonificacion = totalBonificacion + bonus*cantidad;
            }

            if (showBonificacion) {
                lprm = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
            }

            String fila = String.format(
                    "%s%s.-",
                    HelperApp.formatNumber(context,
                            esAN ?
                                    0.0 :
                                    (
                                            showImpInternos ?
                                                    (prod.getImpinternos() + (precioUnitario - descuentosAplicados - totalDescuentoAux) + bonus) * cantidad :
                                                    (precioUnitario-descuentosAplicados-totalDescuentoAux+bonus)*cantidad
                                    )
                    ),
                    ""
            );





            lprm = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);


            lprm.rightMargin = 5;

            UiHelpers.addRowWithParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, table, row);

        }
        // The item count is the number of products on this page, not across all pages.
        preview_items.setText(String.valueOf(productLists.get(position).size()));
        currentView.findViewById(R.id.li_subtotal).setVisibility(View.VISIBLE);
        currentView.findViewById(R.id.li_neto).setVisibility(View.VISIBLE);
        // The internal-tax line appears only when that total is nonzero.
        if (totalImpInternos != 0){
            currentView.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
            preview_impinternos.setText(HelperApp.getCurrency(context,this.cliente.getMoneda()).getSymbol()+ HelperApp.formatNumber(context,totalImpInternos));
        }
        // The neto is the subtotal minus totalDescuento. Example: subtotal 150, IVA 31.5 and no
        // internal taxes give a total of 181.5 at the line below.
        double totalSinDescuento = subtotalx-totalDescuento;
        preview_subtotal.setText(currencySymbol+HelperApp.formatNumber(context,subtotalx));
        preview_neto.setText(currencySymbol+HelperApp.formatNumber(context,totalSinDescuento));

        preview_iva21imp.setText(currencySymbol+HelperApp.formatNumber(context,totalBonificacion));
        // libon is hidden on every page, whatever the value of empresa.
        currentView.findViewById(R.id.libon).setVisibility(View.GONE);

        preview_total.setText(currencySymbol+HelperApp.formatNumber(context,totalSinDescuento+totalImpInternos+totalBonificacion));
        // Inserted at index 0 of the container. The returned view is the key that isViewFromObject
        // compares and that destroyItem removes.
        collection.addView(currentView, 0);
        return currentView;
    }

    /**
     * Appends one TextView cell with the given gravity, dip text size, layout params and typeface
     * style; cells appear in the order of the calls.
     */
    public final void addCell(TableRow row, String text, float textSize, TableRow.LayoutParams layoutprm, int rightOrLeft, int estilo) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(rightOrLeft);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setLayoutParams(layoutprm);
        textView.setTypeface(null, estilo);
        row.addView(textView);
    }

    @Override
    public final void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public final int getCount() {
        return productLists.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object view1) {
        return view.equals(view1);
    }

    /**
     * No pager state is kept: restoreState ignores its input and saveState returns null, so pages
     * are always rebuilt from productLists.
     */
    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }
}
