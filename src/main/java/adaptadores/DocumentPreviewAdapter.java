/*
 * Builds the pages of a swipeable print-style preview for an order or a budget, with one page for
 * each inner list of products handed to the constructor. The constructor caches the context,
 * client, user, currency symbol and two permission strings. Each instantiateItem call inflates the
 * preview layout, reloads the display flags from the appconfig table into fields shared by all
 * pages, and fills the header from the document. It then computes document-wide totals and appends
 * one table row per product of that page's group, using addCell for the cells and fillJsonFields
 * or jsonToText for the JSON-encoded form data. The built view is returned as its own page key and
 * kept in previews.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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

import com.google.gson.Gson;
import com.haozhang.lib.SlantedTextView;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ZoomLayout;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.IvaModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.viewpager.widget.PagerAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * ViewPager adapter with one page per product group. The count, the previews array and the rows
 * drawn on each page all come from productGroups, so that list must not change size after
 * construction.
 */
public final class DocumentPreviewAdapter extends PagerAdapter {

    public final Context context;

    public final LayoutInflater inflater;
    /**
     * Held as Object and cast in instantiateItem according to isOrder: PedidoModel when true,
     * PresupuestoModel otherwise. Any other pairing fails there with a ClassCastException.
     */
    public final Object document;

    public final ClienteModel client;

    public final UsuarioModel user;

    public final String currency;

    /**
     * Outer index is the page position. Each inner list holds only the products drawn in that
     * page's table, while the footer totals are computed from every product of the document.
     */
    public final ArrayList<ArrayList<ProductMinModel>> productGroups;

    /**
     * Selects the order branch or the budget branch in instantiateItem, and which of the
     * order/budget flag pairs below applies to the table columns.
     */
    public final boolean isOrder;

    public final boolean showImpInternos;

    public final boolean showIva;

    public final boolean showDiscounts;

    public final boolean showSurcharges;
    /**
     * Permission string from the user's order permissions. In instantiateItem it gates whether
     * label1 is appended to the observations; there it must be longer than five characters.
     */
    public final String orderRequestPermission;
    /**
     * Upper-cased config value LABELINPUTPED. The label text itself is never shown; only its
     * emptiness decides whether label1 is preceded by a newline in the observations.
     */
    public final String orderInputLabel;

    /**
     * This and the following flags start false. They are overwritten on every instantiateItem from
     * appconfig rows whose valor is "1". Because they are fields, the values read for the last
     * page built are also what any other code reading them sees.
     */
    public boolean budgetShowDiscount;

    public boolean budgetShowPriceWithDiscount;

    public boolean budgetShowTotalWithoutIva;

    public boolean budgetShowBrand;

    public boolean orderShowDiscount;

    public boolean orderShowPriceWithDiscount;

    public boolean orderShowTotalWithoutIva;

    public boolean orderShowBrand;
    public boolean hideIvaColumn;
    public boolean showDiscountAsPercent;
    /**
     * Sized to the number of groups in the constructor. Slot i receives the view built for page i;
     * destroyItem does not clear it, so it can keep a page that the pager has already removed.
     */
    public final View[] previews;

    /**
     * Reassigned on every instantiateItem. Since the pager builds neighbouring pages ahead of
     * time, it points at the most recently inflated page, not necessarily the one on screen.
     */
    public ZoomLayout zoomLayout;

    /**
     * The raw productGroups list is stored as the typed field without a check, so its elements
     * must be ProductMinModel lists or casts fail later. The client, user and user permissions are
     * dereferenced here, so none of them may be null.
     */
    public DocumentPreviewAdapter(Context context, boolean isOrder, ClienteModel clientModel, GenericModel document, UsuarioModel user, ArrayList productGroups, boolean showImpInternos, boolean showIva, boolean showDiscounts, boolean showSurcharges) {
        this.context = context;
        this.productGroups = productGroups;
        this.client = clientModel;
        this.isOrder = isOrder;
        this.document = document;
        this.user = user;
        this.showImpInternos = showImpInternos;
        this.showIva = showIva;
        this.showDiscounts = showDiscounts;
        this.showSurcharges = showSurcharges;
        this.inflater = LayoutInflater.from(context);
        this.previews = new View[productGroups.size()];
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        // Currency symbol resolved from the client's currency code. It prefixes every amount in
        // the rows; the TOTAL label recomputes the same symbol separately.
        this.currency = HelperApp.getCurrency(context, clientModel.getMoneda()).getSymbol();
        this.orderRequestPermission = user.getPermisos().p_pedidos_pedidossolicitar;
        // The config lookup is keyed by the user's company code. The result is upper-cased so
        // later comparisons work on a single case.
        this.orderInputLabel = AppDatabase.getInstance(context).getConfigValue("LABELINPUTPED", user.getPermisos().codigoempresa).toUpperCase();
    }

    /**
     * Builds the whole page for one position. It loads config flags, fills the header from the
     * document, computes document totals, writes one row per product of
     * productGroups.get(position), then fills the footers. The view is attached to the container,
     * stored in previews and returned as the page key that isViewFromObject compares against.
     */
    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        View inflate = this.inflater.inflate(R.layout.pedido_preview, viewGroup, false);
        // Tags the page with its position, for example "view2" for the third page, so a page can
        // be found later by tag inside the pager.
        inflate.setTag("view" + position);
        ((ImageView) inflate.findViewById(R.id.logo)).setImageDrawable(HelperApp.getLogoDrawable(this.context, "add_logo_", StringViewUtils.appendUserCode(this.user, new StringBuilder(), "_logo.jpg"), this.user.getPermisos().codigoempresa));
        this.zoomLayout = (ZoomLayout) inflate.findViewById(R.id.zoomlayout);
        TextView tv_tipo_documento = (TextView) inflate.findViewById(R.id.preview_txt2);
        TextView tv_nro = (TextView) inflate.findViewById(R.id.preview_nro);
        ((TextView) inflate.findViewById(R.id.preview_nro_comprobante)).setVisibility(View.INVISIBLE);
        TextView tv_fecha = (TextView) inflate.findViewById(R.id.preview_fecha);
        TextView tv_cliente = (TextView) inflate.findViewById(R.id.preview_cliente);
        TextView tv_domicilio = (TextView) inflate.findViewById(R.id.preview_domicilio);
        TextView tv_iva_tasas = (TextView) inflate.findViewById(R.id.iva_imp_txt2);
        TextView tv_tipo_responsable = (TextView) inflate.findViewById(R.id.preview_iva);
        TextView tv_localidad = (TextView) inflate.findViewById(R.id.preview_localidad);
        TextView tv_cuit = (TextView) inflate.findViewById(R.id.preview_cuit);
        TextView tv_dom_entrega = (TextView) inflate.findViewById(R.id.preview_doment);
        TextView tv_dom_final = (TextView) inflate.findViewById(R.id.preview_domentfin);
        TextView tv_fecha_entrega = (TextView) inflate.findViewById(R.id.preview_fechaent);
        TextView tv_fecha_entrega_label = (TextView) inflate.findViewById(R.id.fechaent_txt);
        TextView tv_condicion = (TextView) inflate.findViewById(R.id.preview_condicion);
        TextView tv_transportista = (TextView) inflate.findViewById(R.id.preview_transportista);
        TextView tv_vendedor = (TextView) inflate.findViewById(R.id.preview_vendedor);
        TextView tv_codigo = (TextView) inflate.findViewById(R.id.preview_codigo);
        TextView tv_observaciones = (TextView) inflate.findViewById(R.id.preview_observaciones);
        TextView tv_total = (TextView) inflate.findViewById(R.id.preview_total);
        TextView tv_bonificacion_label = (TextView) inflate.findViewById(R.id.bonificaporc_txt);
        TextView tv_bonificacion = (TextView) inflate.findViewById(R.id.preview_bonificaporc);
        TextView tv_items = (TextView) inflate.findViewById(R.id.preview_items);
        TextView tv_subtotal = (TextView) inflate.findViewById(R.id.preview_subtotal);
        TextView tv_neto = (TextView) inflate.findViewById(R.id.preview_neto);
        TextView tv_imp_internos = (TextView) inflate.findViewById(R.id.preview_impinternos);
        TextView tv_iva21_impuesto = (TextView) inflate.findViewById(R.id.preview_iva21_imp);
        LinearLayout li_vendedor = (LinearLayout) inflate.findViewById(R.id.li_vendedor);
        LinearLayout li_precios = (LinearLayout) inflate.findViewById(R.id.li_precios);
        TextView tv_mensaje = (TextView) inflate.findViewById(R.id.preview_mensaje);
        TextView tv_empresa = (TextView) inflate.findViewById(R.id.preview_empresa);
        TextView tv_com_server = (TextView) inflate.findViewById(R.id.preview_com_server);
        TextView tv_total_label = (TextView) inflate.findViewById(R.id.total_txt);
        TextView tv_datos_dinamicos = (TextView) inflate.findViewById(R.id.preview_datos_dinamicos);
        LinearLayout li_condicion = (LinearLayout) inflate.findViewById(R.id.li_condicion);
        TextView tv_vendedor_label = (TextView) inflate.findViewById(R.id.vendedor_txt);
        TextView tv_header_marca = (TextView) inflate.findViewById(R.id.table_textview_marca);
        TextView tv_header_precio = (TextView) inflate.findViewById(R.id.table_textview_precio);
        TextView tv_header_dto = (TextView) inflate.findViewById(R.id.table_textview_dto);
        TextView tv_header_precio_desc = (TextView) inflate.findViewById(R.id.table_textview_precio_con_dto);
        TextView tv_header_bonif = (TextView) inflate.findViewById(R.id.table_textview_bonif);
        TextView tv_header_ivaimp = (TextView) inflate.findViewById(R.id.table_textview_imp_int);
        TextView tv_header_iva = (TextView) inflate.findViewById(R.id.table_textview_iva);
        TextView tv_header_total = (TextView) inflate.findViewById(R.id.table_textview_total);
        String codigoEmpresa = this.user.getPermisos().codigoempresa;
        // Same symbol as the currency field. It is recomputed from the client's currency code here
        // and again for the TOTAL label near the end.
        String signoMoneda = HelperApp.getCurrency(this.context, this.client.getMoneda()).getSymbol();
        tv_total_label.setText(String.format("TOTAL %s", signoMoneda));
        AppDatabase db2 = AppDatabase.getInstance(this.context);
        // When the company's config is shared, rows of any company apply. Otherwise only rows
        // whose "empresa" equals the user's company code are honoured.
        boolean validShared = db2.isConfigShared(codigoEmpresa);
        Cursor tableRows = db2.getTableRows("appconfig");
        String tagPerfil = "";
        // Each appconfig row holds a JSON object in column 1 with campo, empresa and valor. Rows
        // are read in cursor order and a later matching row overwrites an earlier one. For the
        // boolean settings, valor "1" gives true and any other value gives false.
        if (tableRows != null && tableRows.moveToFirst()) {
            do {
                try {
                    JSONObject jSONObject = new JSONObject(tableRows.getString(1));
                    if (jSONObject.getString("campo").equals("TAGPERFIL") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        tagPerfil = jSONObject.getString("valor");
                    }
                    if (jSONObject.getString("campo").equals("PREVIEWPRESUVERMARCA") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        this.budgetShowBrand = jSONObject.getString("valor").equals("1");
                    }
                    if (jSONObject.getString("campo").equals("PREVIEWPRESUVERDESC") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        this.budgetShowDiscount = jSONObject.getString("valor").equals("1");
                    }
                    if (jSONObject.getString("campo").equals("PREVIEWPRESUVERPRECIOCONDTO") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        this.budgetShowPriceWithDiscount = jSONObject.getString("valor").equals("1");
                    }
                    if (jSONObject.getString("campo").equals("PREVIEWPRESUVERTOTALSINIVA") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        this.budgetShowTotalWithoutIva = jSONObject.getString("valor").equals("1");
                    }
                    if (jSONObject.getString("campo").equals("PREVIEWPEDIDOVERMARCA") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        this.orderShowBrand = jSONObject.getString("valor").equals("1");
                    }
                    if (jSONObject.getString("campo").equals("PREVIEWPEDIDOVERDESC") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        this.orderShowDiscount = jSONObject.getString("valor").equals("1");
                    }
                    if (jSONObject.getString("campo").equals("PREVIEWPEDIDOVERPRECIOCONDTO") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        this.orderShowPriceWithDiscount = jSONObject.getString("valor").equals("1");
                    }
                    if (jSONObject.getString("campo").equals("PREVIEWPEDIDOVERTOTALSINIVA") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        this.orderShowTotalWithoutIva = jSONObject.getString("valor").equals("1");
                    }
                    if (jSONObject.getString("campo").equals("SHOWDTOASPERC") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        this.showDiscountAsPercent = jSONObject.getString("valor").equals("1");
                    }
                    if (jSONObject.getString("campo").equals("HIDEIVACOLUMN") && (validShared || jSONObject.getString("empresa").equals(codigoEmpresa))) {
                        this.hideIvaColumn = jSONObject.getString("valor").equals("1");
                    }
                } catch (JSONException e10) {
                    e10.printStackTrace();
                }
            } while (tableRows.moveToNext());
        }
        // The cursor is closed whether or not it had rows. A null cursor leaves every flag at its
        // previous value.
        if (tableRows != null) {
            tableRows.close();
        }
        // A non-empty TAGPERFIL replaces the default seller caption; empty keeps the layout's own
        // text.
        if (!tagPerfil.equals("")) {
            tv_vendedor_label.setText(tagPerfil);
        }
        // An empty e-mail marks an eventual client. The caption changes and the identifier in
        // parentheses becomes the web id instead of the e-mail. For example, idweb 57 gives "(57)
        // | " before the name.
        boolean isEventualCompra = this.client.getMail().equals("");
        if (isEventualCompra) {
            ((TextView) inflate.findViewById(R.id.cliente_txt)).setText("Cliente Eventual: ");
        }
        StringBuilder sb2 = new StringBuilder("(").append(isEventualCompra ? this.client.getIdweb() : this.client.getMail()).append(") | ");
        UiHelpers.formatToView("%s", new Object[]{this.client.getName()}, sb2, tv_cliente);
        // The value "0" is treated as no tax id and shown as NO INFORMADO. Any other value is
        // printed as stored.
        tv_cuit.setText(String.format("%s", this.client.getCuit().equals("0") ? "NO INFORMADO" : this.client.getCuit()));
        tv_domicilio.setText(String.format("%s", this.client.getAddress()));
        tv_tipo_responsable.setText(db2.getTipoRes(this.client.getTipoResponsable()));
        // An empty postal code shows as four dashes. For example, an empty code with location A
        // and province B gives "(----) - A - B".
        String localidadFull = String.format("(%s) - %s - %s", this.client.getCodigoPostal().isEmpty() ? "----" : this.client.getCodigoPostal(), this.client.getLocation(), this.client.getProvince());
        tv_localidad.setText(localidadFull);
        String clienteCampos = AppDatabase.getInstance(this.context).getClienteConfig(this.user.getPermisos().codigoempresa);
        // With bonification permission "0", the bonus and IVA summary rows start hidden. Later
        // code can make them visible again: libon when a general bonus exists, li_iva when
        // hideIvaColumn is set.
        if (this.user.getPermisos().p_pedidos_bonificacion.equals("0")) {
            StringViewUtils.setViewsVisibility(inflate, R.id.libon, View.GONE, R.id.li_iva, View.GONE);
        }
        // true when some product carries its own IVA value
        boolean tieneDescuentos = false;
        // The break only leaves the inner loop. The outer loop keeps scanning the other groups,
        // which can only set the flag to true again. The flag is true when any product of any page
        // has iva2 other than -1, and it then hides the IVA header.
        for (int groupIndex = 0; groupIndex < this.productGroups.size(); groupIndex++) {
            for (int productIndex = 0; productIndex < this.productGroups.get(groupIndex).size(); productIndex++) {
                if (this.productGroups.get(groupIndex).get(productIndex).getIva2() != -1.0d) {
                    tieneDescuentos = true;
                    break;
                }
            }
        }
        new ArrayList<>();
        // Every local below is assigned in both branches, so the code after the if/else can use
        // them without null checks. Budgets fix pendienteAutorizacion and isAcopio to false.
        String nuecli;
        boolean isAcopio;
        boolean esVendedor;
        int cantidadItems;
        String domEntrega;
        String domFinal;
        String fechaEntrega;
        String condicionTxt;
        String codigoVendedor;
        String observaciones;
        boolean pendienteAutorizacion;
        ArrayList<BonificacionRecargo> boniList;
        Dictionary totals;
        BonificacionRecargo boni002;
        BonificacionRecargo boni001;
        BonificacionRecargo boni101;
        BonificacionRecargo boni201;
        String nombreUsuario;
        String label1;
        if (this.isOrder) {
            PedidoModel pedido = (PedidoModel) this.document;
            nuecli = pedido.getFormnuecli();
            isAcopio = pedido.isIsacopio();
            // A stockpile order hides the price block. The same flag later suppresses every price,
            // discount, tax and total cell in the rows.
            if (isAcopio) {
                li_precios.setVisibility(View.GONE);
            }
            esVendedor = pedido.getUsuario().getRol().equals("4");
            tv_tipo_documento.setText("Pedido");
            String fechaFormatted = HelperApp.convertDate(pedido.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
            tv_fecha.setText(fechaFormatted);
            // The item count adds the promotions, parsed from their JSON string, to the product
            // array length. For example, 5 products and a promotions array of 2 give 7. Gson
            // returns null for a null or empty string, which leaves just the product count.
            int cant1 = pedido.getProductMinModel().length;
            Type typrPromos = new TypeToken<ArrayList<ProductModel>>() {
            }.getType();
            ArrayList promosTmp = (ArrayList) new Gson().fromJson(pedido.getPromociones(), typrPromos);
            cantidadItems = promosTmp != null ? cant1 + promosTmp.size() : cant1;
            String nroPedido = pedido.getNroPedido();
            // A null or empty number shows the placeholder mask instead, since the document may
            // not have been numbered yet.
            tv_nro.setText(String.format("Nro.: %s", nroPedido == null || nroPedido.equals("") ? "(XXXX-XXXXXXXX)" : nroPedido));
            domEntrega = pedido.getDomicilioentrega();
            domFinal = pedido.getDomiciliofinal();
            fechaEntrega = pedido.getSheepingDate();
            condicionTxt = HelperApp.getCondicionVentaDescripcion(this.context, pedido.getCondition(), this.client.getEmpresa());
            // The carrier row stays hidden unless the document has a non-empty carrier code, whose
            // name is looked up by HelperApp.
            if (!pedido.getCodtra().equals("")) {
                inflate.findViewById(R.id.li_transportista).setVisibility(View.VISIBLE);
                tv_transportista.setText(HelperApp.getTransportistaNombre(this.context, pedido.getCodtra()));
            }
            // jsonToText returns an empty string for an empty list or invalid JSON, which leaves
            // the dynamic-data view hidden.
            String camposDinamicos = jsonToText(pedido.getCamposdinamicos());
            if (!camposDinamicos.equals("")) {
                tv_datos_dinamicos.setVisibility(View.VISIBLE);
                tv_datos_dinamicos.setText(camposDinamicos);
            }
            codigoVendedor = pedido.getUsuario().getIdUsuario();
            observaciones = pedido.getComment();
            // Only an authorization state of exactly "1" marks the order as pending. This adds the
            // banner to the observations further down.
            pendienteAutorizacion = pedido.getEstadoautoriza().equals("1");
            tv_mensaje.setText(pedido.getMensaje());
            tv_com_server.setText(pedido.getComServer());
            tv_empresa.setText(db2.getEmpresaNombre(pedido.getEmpresa()));
            boniList = pedido.getBoniRec();
            // Totals are computed over every product of the order, not only this page's group. The
            // subtotal, net, IVA and total footers are therefore the same on every page, and the
            // bonus headers and summary rows depend on these document-wide values.
            totals = HelperApp.calculateTotals(this.context, new ArrayList<>(Arrays.asList(pedido.getProductMinModel())), boniList, false, false, this.currency);
            // The four bonus/surcharge records are fetched by their codes and may be null. Each
            // null disables its part of the bonus rows and columns below.
            boni002 = pedido.findBoniRec("002");
            boni001 = pedido.findBoniRec("001");
            boni101 = pedido.findBoniRec("101");
            boni201 = pedido.findBoniRec("201");
            nombreUsuario = pedido.usuario.getName();
            label1 = pedido.getLabel1();
        } else {
            PresupuestoModel presupuesto = (PresupuestoModel) this.document;
            nuecli = presupuesto.getFormNuecli();
            esVendedor = presupuesto.getUsuario().getRol().equals("4");
            tv_tipo_documento.setText("Presupuesto");
            String fechaFormatted2 = HelperApp.convertDate(presupuesto.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
            tv_fecha.setText(fechaFormatted2);
            int cant12 = presupuesto.getProductMinModel().length;
            Type typrPromos2 = new TypeToken<ArrayList<ProductModel>>() {
            }.getType();
            ArrayList promosTmp2 = (ArrayList) new Gson().fromJson(presupuesto.getPromociones(), typrPromos2);
            cantidadItems = promosTmp2 != null ? promosTmp2.size() + cant12 : cant12;
            String formatted = presupuesto.getNroPresupuesto();
            tv_nro.setText(String.format("Nro.: %s", formatted == null || formatted.equals("") ? "(XXXX-XXXXXXXX)" : formatted));
            domEntrega = presupuesto.getDomicilioEntrega();
            domFinal = presupuesto.getDomicilioFinal();
            // Budgets reuse the delivery-date slot for the value of getPassdtomax. It is shown
            // under the delivery-date caption and hidden when empty.
            fechaEntrega = presupuesto.getPassdtomax();
            nombreUsuario = presupuesto.usuario.getName();
            condicionTxt = HelperApp.getCondicionVentaDescripcion(this.context, presupuesto.getCondition(), this.client.getEmpresa());
            if (!presupuesto.getCodtra().equals("")) {
                inflate.findViewById(R.id.li_transportista).setVisibility(View.VISIBLE);
                tv_transportista.setText(HelperApp.getTransportistaNombre(this.context, presupuesto.getCodtra()));
            }
            String camposDinamicos2 = jsonToText(presupuesto.getCamposDinamicos());
            if (!camposDinamicos2.equals("")) {
                tv_datos_dinamicos.setVisibility(View.VISIBLE);
                tv_datos_dinamicos.setText(camposDinamicos2);
            }
            codigoVendedor = presupuesto.getUsuario().getIdUsuario();
            observaciones = presupuesto.getComment();
            tv_mensaje.setText(presupuesto.getMensaje());
            tv_com_server.setText(presupuesto.getComServer());
            tv_empresa.setText(db2.getEmpresaNombre(presupuesto.getEmpresa()));
            boniList = presupuesto.getBonificacionesRecargo();
            // Document-wide totals for the budget, computed with the same arguments as in the
            // order branch so both branches fill the same dictionary keys.
            totals = HelperApp.calculateTotals(this.context, new ArrayList<>(Arrays.asList(presupuesto.getProductMinModel())), boniList, false, false, this.currency);
            boni002 = presupuesto.findBonificacionRecargo("002");
            boni001 = presupuesto.findBonificacionRecargo("001");
            boni101 = presupuesto.findBonificacionRecargo("101");
            boni201 = presupuesto.findBonificacionRecargo("201");
            label1 = presupuesto.getLabel1();
            pendienteAutorizacion = false;
            isAcopio = false;
        }
        if (!condicionTxt.equals("")) {
            li_condicion.setVisibility(View.VISIBLE);
            tv_condicion.setText(condicionTxt);
        }
        // When the delivery address holds valid JSON, it is a form. The plain address block is
        // swapped for a table filled by fillJsonFields at text size 8; otherwise the raw string is
        // shown as text.
        if (HelperApp.isValidJson(domEntrega)) {
            StringViewUtils.setViewsVisibility(inflate, R.id.rel_domicilio, View.GONE, R.id.rel_jsondomicilio, View.VISIBLE);
            TableLayout tl_domicilio = (TableLayout) inflate.findViewById(R.id.tablejsondomicilio);
            tl_domicilio.setVisibility(View.VISIBLE);
            fillJsonFields(tl_domicilio, domEntrega, 8.0f);
        } else {
            tv_dom_entrega.setText(domEntrega);
        }
        // The final address follows the same rule as the delivery address, using its own plain and
        // JSON containers.
        if (HelperApp.isValidJson(domFinal)) {
            StringViewUtils.setViewsVisibility(inflate, R.id.rel_domicilio_final, View.GONE, R.id.rel_jsondomiciliofin, View.VISIBLE);
            TableLayout tl_domiciliofin = (TableLayout) inflate.findViewById(R.id.tablejsondomiciliofin);
            tl_domiciliofin.setVisibility(View.VISIBLE);
            fillJsonFields(tl_domiciliofin, domFinal, 8.0f);
        } else {
            tv_dom_final.setText(domFinal);
        }
        LinearLayout condicionDetalle = (LinearLayout) inflate.findViewById(R.id.li_bonificacion_cond);
        TextView ivaImpTvaux = (TextView) inflate.findViewById(R.id.bonificaporc_txt_cond);
        TextView imp21AuxucSink = (TextView) inflate.findViewById(R.id.preview_bonificaporc_cond);
        String simbolo = this.currency;
        // The sale-condition row appears only when record 002 exists with a type and its
        // percentage in totals is not zero. Type "B" uses the Boni. caption and any other type the
        // Rec. caption. The amount is shown without its sign, as the symbol followed by the
        // absolute value.
        if (boni002 != null && boni002.getBrType() != null && ((Double) totals.get("KEY_BONI_COND_PER")).doubleValue() != 0.0d) {
            condicionDetalle.setVisibility(View.VISIBLE);
            String tituloCond = String.format(boni002.getBrType().equals("B") ? "Boni. Cond. Venta (%s%%): " : "Rec. Cond. Venta (%s%%): ", HelperApp.formatAmount(this.context, ((Double) totals.get("KEY_BONI_COND_PER")).doubleValue()));
            ivaImpTvaux.setText(tituloCond);
            UiHelpers.formatToView("%s", new Object[]{HelperApp.formatAmount(this.context, Math.abs(((Double) totals.get("KEY_BONI_COND")).doubleValue()))}, new StringBuilder().append(simbolo), imp21AuxucSink);
        } else {
            condicionDetalle.setVisibility(View.GONE);
        }
        // The general bonus row needs at least one of records 001, 101, 201 and a non-zero
        // KEY_BONI_GEN. Otherwise it stays hidden even if the permission branch above left it
        // visible.
        if (boni001 == null && boni101 == null && boni201 == null) {
            inflate.findViewById(R.id.libon).setVisibility(View.GONE);
        } else {
            double bonGen = Math.abs(((Double) totals.get("KEY_BONI_GEN")).doubleValue());
            if (bonGen != 0.0d) {
                inflate.findViewById(R.id.libon).setVisibility(View.VISIBLE);
                // Each percentage is passed to buildBonusLabel only when its record exists and the
                // matching user permission is not "0"; otherwise an empty string takes its slot.
                // The three slots always stay in order.
                String porBoni1 = !this.user.getPermisos().p_pedidos_bonificacion.equals("0") && boni001 != null ? HelperApp.formatNumber(this.context, String.valueOf(boni001.getBrPercentage())) : "";
                String porBoni2 = !this.user.getPermisos().getBonificacion1().equals("0") && boni101 != null ? HelperApp.formatNumber(this.context, String.valueOf(boni101.getBrPercentage())) : "";
                String porBoni3 = !this.user.getPermisos().getBonificacion2().equals("0") && boni201 != null ? HelperApp.formatNumber(this.context, String.valueOf(boni201.getBrPercentage())) : "";
                String bonificacionLabel = HelperApp.buildBonusLabel(this.context, this.user, new String[]{porBoni1, porBoni2, porBoni3});
                tv_bonificacion_label.setText(String.format("Bonificaci\u00f3n (%s):", bonificacionLabel));
                UiHelpers.formatToView("%s", new Object[]{HelperApp.formatAmount(this.context, bonGen)}, new StringBuilder().append(simbolo), tv_bonificacion);
            } else {
                inflate.findViewById(R.id.libon).setVisibility(View.GONE);
            }
        }
        // An empty date hides both the value and its caption. Otherwise dashes are shown as
        // slashes.
        if (fechaEntrega.equals("")) {
            tv_fecha_entrega.setVisibility(View.GONE);
            tv_fecha_entrega_label.setVisibility(View.GONE);
        } else {
            tv_fecha_entrega.setText(fechaEntrega.replaceAll("-", "/"));
        }
        // Only documents whose user has role "4" show the seller row. The vendor code is resolved
        // to the "nombre" of the first matching vendor record. If there is no match or the JSON is
        // bad, the raw code stays.
        if (esVendedor) {
            String formatCode = db2.formatCodigo(this.context, this.user.getRol(), this.user.getIdUsuario(), this.user.getPermisos().codigoempresa);
            Cursor cur = db2.queryVendorOrTranspor(codigoVendedor, 4, this.user.getPermisos().codigoempresa);
            if (cur != null && cur.moveToFirst()) {
                try {
                    codigoVendedor = new JSONObject(cur.getString(0)).getString("nombre");
                } catch (JSONException e11) {
                    e11.printStackTrace();
                }
            }
            if (cur != null) {
                cur.close();
            }
            li_vendedor.setVisibility(View.VISIBLE);
            // The code in parentheses is formatted from the current user's role and id. The name
            // after the bar is the document user's name, so the two can differ.
            tv_codigo.setText("(" + formatCode + ") | " + nombreUsuario);
            tv_vendedor.setText(codigoVendedor);
        }
        String channelName;
        // label1 is appended to the observations only for clients with e-mail, when
        // orderRequestPermission is long enough, charEquals at position 5 against "0" is false,
        // and label1 is not empty.
        if (!this.client.getMail().equals("") && this.orderRequestPermission.length() > 5 && !StringViewUtils.charEquals(this.orderRequestPermission, 5, "0") && !label1.equals("")) {
            String canal;
            // A non-empty input label puts label1 on its own line. The label text is not itself
            // appended.
            if ((this.orderInputLabel.equals("") ? "" : "\n" + this.orderInputLabel).equals("")) {
                canal = label1;
            } else {
                canal = "\n".concat(label1);
            }
            // Non-empty observations are separated from the label by the "\n\n" joined through
            // StringViewUtils.concat; empty observations take the label alone.
            channelName = StringViewUtils.newBuilder(observaciones).append(!observaciones.equals("") ? StringViewUtils.concat("\n\n", canal) : canal).toString();
        } else {
            channelName = observaciones;
        }
        // A pending authorization puts a banner line, then a blank line, before the text.
        // Otherwise the text is joined to a leading newline.
        tv_observaciones.setText(pendienteAutorizacion ? "\nPENDIENTE DE AUTORIZACI\u00d3N\n\n".concat(channelName.equals("") ? "" : channelName) : StringViewUtils.concat("\n", channelName));
        TableLayout table = (TableLayout) inflate.findViewById(R.id.table);
        // The bonus column is considered only when at least one of the three general records has a
        // positive percentage and the constructor allowed surcharges.
        boolean hasDescRec = ((boni001 != null && boni001.getBrPercentage() > 0.0d) || (boni101 != null && boni101.getBrPercentage() > 0.0d) || (boni201 != null && boni201.getBrPercentage() > 0.0d)) && this.showSurcharges;
        // The budget flag applies only to budgets and the order flag only to orders. A client
        // config containing a particular marker also forces the brand column on.
        boolean showBrand = this.budgetShowBrand && !this.isOrder || this.orderShowBrand && this.isOrder;
        if (showBrand) {
            tv_header_marca.setVisibility(View.VISIBLE);
        } else if (clienteCampos.contains("rwsdemo")) {
            tv_header_marca.setVisibility(View.VISIBLE);
        }
        // The discount and price-with-discount columns also need the constructor's showDiscounts.
        // The total-without-IVA switch does not depend on it.
        boolean showDiscountColumn = this.showDiscounts && (this.budgetShowDiscount && !this.isOrder || this.orderShowDiscount && this.isOrder);
        boolean showPriceWithDiscountColumn = this.showDiscounts && (this.budgetShowPriceWithDiscount && !this.isOrder || this.orderShowPriceWithDiscount && this.isOrder);
        boolean showTotalWithoutIva = this.budgetShowTotalWithoutIva && !this.isOrder || this.orderShowTotalWithoutIva && this.isOrder;
        // Each header made visible here pairs with a cell the row loop appends under its own
        // condition. If one side changes without the other, the cells shift under the wrong
        // headers. Stockpile documents show no price headers at all.
        if (!isAcopio) {
            tv_header_precio.setVisibility(View.VISIBLE);
            if (showDiscountColumn) {
                // Two specific client-config values get the long caption and, in the rows, the
                // discount-description format instead of the amount or percent format.
                String descuentoTxt = !clienteCampos.equals("quimicas oro") && !clienteCampos.equals("norte srl") ? "DTO" : "DESCUENTO";
                tv_header_dto.setText(descuentoTxt);
                tv_header_dto.setVisibility(View.VISIBLE);
            }
            if (showPriceWithDiscountColumn) {
                tv_header_precio_desc.setVisibility(View.VISIBLE);
            }
            if (hasDescRec && !totals.get("KEY_IVA_TYPE").equals("IVA_2")) {
                tv_header_bonif.setVisibility(View.VISIBLE);
            }
            if (this.showImpInternos) {
                tv_header_ivaimp.setVisibility(View.VISIBLE);
            }
            if (this.showIva && !tieneDescuentos && !this.hideIvaColumn) {
                tv_header_iva.setVisibility(View.VISIBLE);
            }
            tv_header_total.setVisibility(View.VISIBLE);
            if (showTotalWithoutIva) {
                tv_header_total.setText("TOTAL SIN IVA");
            }
        }
        double impInternos = 0.0d;
        // Only the products of this page's group become rows. Each product gets its own totals
        // dictionary, computed with the document's bonus list, which the bonus, IVA and total
        // cells read.
        for (ProductMinModel producto2 : this.productGroups.get(position)) {
            Dictionary items = HelperApp.calculateTotals(this.context, new ArrayList<>(Arrays.asList(new ProductMinModel[]{producto2})), boniList, false, true, this.currency);
            String ean = producto2.getIdentificador();
            String articulo = producto2.getName();
            String cant2 = producto2.getNumber();
            // The list price must be numeric text. Double.parseDouble throws NumberFormatException
            // otherwise, which is not caught here and aborts the page.
            String preciolista = StringViewUtils.newBuilder(simbolo).append(HelperApp.formatAmount(this.context, Double.parseDouble(producto2.getPreciolista()))).toString();
            String rubro = producto2.getRubro();
            // A description containing "100%" zeroes the internal-tax cell and keeps this product
            // out of the internal-tax footer.
            boolean isDescuento100 = producto2.getDescuentos().contains("100%");
            // A non-empty promo id draws the "P" marker on the code cell and on the
            // price-with-discount cell.
            boolean hasSheeping2 = !producto2.getIdpromo().equals("");
            TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            TableRow row = new TableRow(this.context);
            row.setLayoutParams(param);
            row.setPadding(10, 0, 10, 0);
            // Column widths are weights on a zero base width: code 0.1, name 0.15, brand 0.1,
            // quantity 0.05, each price cell 0.1 and the line total 0.15.
            TableRow.LayoutParams codeCellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            addCell(row, ean, 6.5f, codeCellParams, Gravity.START, Typeface.NORMAL, 0, hasSheeping2, true);
            addCell(row, articulo, 6.5f, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.15f), Gravity.START, Typeface.NORMAL, Color.BLACK, false, false);
            if (showBrand || clienteCampos.contains("rwsdemo")) {
                addCell(row, rubro, 6.5f, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.START, Typeface.NORMAL, 0, false, false);
            }
            addCell(row, HelperApp.formatAmount(this.context, Double.parseDouble(cant2)), 5.5f, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.05f), Gravity.END, Typeface.NORMAL, 0, false, false);
            if (!isAcopio) {
                double p1 = producto2.getDto();
                double p2_ = producto2.getDto1();
                double p3_ = producto2.getDto2();
                double p4_ = producto2.getDto3();
                double p5_ = producto2.getDto4();
                // Element 0 of applyDiscounts is used as the discount amount per unit. For
                // example, a list price of 100 with pUnit 15 shows $15 in the DTO column and $85
                // in the price-with-discount column.
                double pUnit = HelperApp.applyDiscounts(this.context, Double.parseDouble(producto2.getPreciolista()), p1, p2_, p3_, p4_, p5_, producto2.getDesprea(), producto2.getDtopromo())[0];
                String descuentos = "";
                addCell(row, preciolista, 6.5f, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, 0, false, false);
                if (showDiscountColumn) {
                    // When the amount and every discount field are zero, the cell is added empty
                    // so the columns stay aligned, and the price-with-discount cell is then left
                    // empty as well.
                    if (!(pUnit == 0.0d && p1 == 0.0d && p2_ == 0.0d && p3_ == 0.0d && p4_ == 0.0d && p5_ == 0.0d && producto2.getDtopromo() == 0.0d)) {
                        boolean tiene100 = p1 == 100.0d || p2_ == 100.0d || p3_ == 100.0d || p4_ == 100.0d || p5_ == 100.0d || producto2.getDtopromo() == 100.0d;
                        if (!clienteCampos.equals("quimicas oro") && !clienteCampos.equals("norte srl")) {
                            // The percent format lists each non-zero discount joined with "+". For
                            // example, dto 10, dto1 0 and dto2 5 give "10%+5%". The isEmpty check
                            // avoids a leading plus when dto is zero.
                            if (this.showDiscountAsPercent) {
                                NumberFormat df = new DecimalFormat("#.##'%'");
                                ArrayList<Double> arrayDesc = new ArrayList<>(Arrays.asList(new Double[]{Double.valueOf(producto2.getDto()), Double.valueOf(producto2.getDto1()), Double.valueOf(producto2.getDto2()), Double.valueOf(producto2.getDto3()), Double.valueOf(producto2.getDto4())}));
                                for (int i25 = 0; i25 < arrayDesc.size(); i25++) {
                                    double doubleValue = arrayDesc.get(i25);
                                    if (doubleValue != 0.0d) {
                                        if (i25 != 0 && !descuentos.isEmpty()) {
                                            descuentos = descuentos.concat("+");
                                        }
                                        descuentos = StringViewUtils.newBuilder(descuentos).append(df.format(doubleValue)).toString();
                                    }
                                }
                            } else {
                                // The unformatted amount is kept as a fallback if formatAmount
                                // throws.
                                descuentos = StringViewUtils.newBuilder(simbolo).append(String.valueOf(pUnit)).toString();
                                try {
                                    descuentos = new StringBuilder().append(simbolo).append(HelperApp.formatAmount(this.context, pUnit)).toString();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else if (tiene100) {
                            descuentos = UiHelpers.concatTwo(simbolo, "0 | 100% ");
                        } else {
                            // Otherwise the description is normalised. For example, "10% | 5%"
                            // loses its spaces, the bars are respaced and the signs are stripped,
                            // then one sign is appended, giving "10 | 5%".
                            descuentos = producto2.getDescuentos().replaceAll(" ", "").replace("|", " | ").replaceAll("%", "") + "%";
                        }
                    }
                    addCell(row, descuentos, 6.5f, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, 0, false, false);
                }
                if (showPriceWithDiscountColumn) {
                    addCell(row, !descuentos.equals("") ? StringViewUtils.appendRoundedAmount(this.context, Double.parseDouble(producto2.getPreciolista()) - pUnit, StringViewUtils.newBuilder(simbolo)) : "", 6.5f, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.15f), Gravity.END, Typeface.NORMAL, 0, hasSheeping2, true);
                }
                // Both bonus amounts of this product are summed into one cell. The check reads
                // this product's IVA type, while the header used the document's type.
                if (hasDescRec && !items.get("KEY_IVA_TYPE").equals("IVA_2")) {
                    double boniGen = (Double) items.get("KEY_BONI_GEN");
                    Double boniTotal = UiHelpers.addDoubles((Double) items.get("KEY_BONI_COND"), boniGen);
                    addCell(row, StringViewUtils.newBuilder(simbolo).append(HelperApp.formatAmount(this.context, boniTotal.doubleValue())).toString(), 6.5f, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, 0, false, false);
                }
                if (this.showImpInternos) {
                    double cantidad;
                    // A value of -1 or a 100% discount shows zero and adds nothing. Otherwise
                    // quantity × unit tax is rounded and added. For example, 3 × 1.5 adds 4.5 to
                    // the page total.
                    if (!isDescuento100 && producto2.getImpinternos() != -1.0d) {
                        cantidad = producto2.getImpinternos();
                        impInternos = HelperApp.round(this.context, Double.parseDouble(producto2.getNumber()) * cantidad) + impInternos;
                    } else {
                        cantidad = 0.0d;
                    }
                    addCell(row, StringViewUtils.appendRoundedAmount(this.context, cantidad, StringViewUtils.newBuilder(simbolo)), 6.5f, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, 0, false, false);
                }
                // The per-product IVA cell also needs iva2 to be -1. The header instead hides when
                // any product in any group has its own IVA value.
                if (this.showIva && producto2.getIva2() == -1.0d && !items.get("KEY_IVA_TYPE").equals("IVA_2") && !this.hideIvaColumn) {
                    addCell(row, StringViewUtils.newBuilder(simbolo).append(HelperApp.formatAmount(this.context, ((Double) items.get("KEY_IVA")).doubleValue())).toString(), 6.5f, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, 0, false, false);
                }
                String totalLinea;
                // The line total is the net when totals are shown without IVA. Otherwise
                // KEY_ENCANTA_TOTAL_P is used for IVA_2 and KEY_TOTAL for every other type, always
                // with a ".-" suffix.
                if (showTotalWithoutIva) {
                    totalLinea = String.format("%s%s.-", simbolo, HelperApp.formatAmount(this.context, (Double) items.get("KEY_NETO")));
                } else {
                    totalLinea = items.get("KEY_IVA_TYPE").equals("IVA_2")
                            ? String.format("%s%s.-", simbolo, HelperApp.formatAmount(this.context, ((Double) items.get("KEY_ENCANTA_TOTAL_P")).doubleValue()))
                            : String.format("%s%s.-", simbolo, HelperApp.formatAmount(this.context, ((Double) items.get("KEY_TOTAL")).doubleValue()));
                }
                addCell(row, totalLinea, 6.5f, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.15f), Gravity.END, Typeface.NORMAL, 0, false, false);
            }
            // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values. The row fills the table
            // width and takes its content height.
            UiHelpers.addRowWithParams(-1, -2, table, row);
        }
        StringViewUtils.setViewsVisibility(inflate, R.id.li_subtotal, View.VISIBLE, R.id.li_neto, View.VISIBLE);
        // The internal-tax footer sums only this page's rows, unlike the other footers, which use
        // the document-wide totals.
        if (impInternos != 0.0d) {
            inflate.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
            tv_imp_internos.setText(simbolo + HelperApp.formatAmount(this.context, impInternos));
        }
        tv_subtotal.setText(StringViewUtils.newBuilder(simbolo).append(HelperApp.formatAmount(this.context, ((Double) totals.get("KEY_SUBTOTAL")).doubleValue())).toString());
        tv_neto.setText(simbolo + HelperApp.formatAmount(this.context, ((Double) totals.get("KEY_NETO")).doubleValue()));
        // One line per IVA rate, built in two parallel text views so each label lines up with its
        // amount. Newlines go between entries only. For example, two rates give "IVA 21%:\nIVA
        // 10.5%:" beside two amounts.
        ArrayList<IvaModel> arr = (ArrayList) totals.get("KEY_IVA_ALL");
        boolean tieneIva21 = false;
        String montosIvaMod = "";
        String tvIvaImpTv = "";
        for (int idx = 0; idx < arr.size(); idx++) {
            if (idx > 0) {
                tvIvaImpTv = UiHelpers.concatTwo(tvIvaImpTv, "\n");
                montosIvaMod = UiHelpers.concatTwo(montosIvaMod, "\n");
            }
            tvIvaImpTv = StringViewUtils.appendFormattedArgs("IVA %s%%:", new Object[]{HelperApp.formatAmount(this.context, arr.get(idx).getPercentage())}, StringViewUtils.newBuilder(tvIvaImpTv));
            montosIvaMod = StringViewUtils.appendFormattedArgs(UiHelpers.concatTwo(simbolo, "%s"), new Object[]{HelperApp.formatAmount(this.context, arr.get(idx).getValue())}, StringViewUtils.newBuilder(montosIvaMod));
            if (arr.get(idx).getPercentage().doubleValue() != 0.0d) {
                tieneIva21 = true;
            }
        }
        tv_iva_tasas.setText(tvIvaImpTv);
        tv_iva21_impuesto.setText(montosIvaMod);
        // If every rate is zero, both texts are hidden.
        if (!tieneIva21) {
            tv_iva_tasas.setVisibility(View.GONE);
            tv_iva21_impuesto.setVisibility(View.GONE);
        }
        // hideIvaColumn moves IVA to the summary. It forces the summary and its row visible,
        // overriding both the zero-rate hide above and the permission hide near the start.
        if (this.hideIvaColumn) {
            inflate.findViewById(R.id.li_iva).setVisibility(View.VISIBLE);
            tv_iva_tasas.setVisibility(View.VISIBLE);
            tv_iva21_impuesto.setVisibility(View.VISIBLE);
            inflate.findViewById(R.id.iva_imp_txt2).setVisibility(View.VISIBLE);
            inflate.findViewById(R.id.preview_iva21_imp).setVisibility(View.VISIBLE);
        }
        tv_items.setText(String.valueOf(cantidadItems));
        // Rewrites the same TOTAL caption set near the start, with the symbol recomputed from the
        // client's currency code.
        tv_total_label.setText(String.format("TOTAL %s", HelperApp.getCurrency(this.context, this.client.getMoneda()).getSymbol()));
        if (totals.get("KEY_IVA_TYPE").equals("IVA_2")) {
            UiHelpers.formatToView("%s", new Object[]{HelperApp.formatAmount(this.context, (Double) totals.get("KEY_TOTAL"))}, StringViewUtils.newBuilder(simbolo), tv_total);
        } else {
            UiHelpers.formatToView("%s", new Object[]{HelperApp.formatAmount(this.context, (Double) totals.get("KEY_TOTAL"))}, StringViewUtils.newBuilder(simbolo), tv_total);
        }
        // A non-empty new-client form replaces the client block with a JSON table at a smaller
        // text size of 5.5.
        if (!nuecli.equals("")) {
            inflate.findViewById(R.id.rel_cliente).setVisibility(View.GONE);
            TableLayout tl_cliente = (TableLayout) inflate.findViewById(R.id.tablejsoncliente);
            tl_cliente.setVisibility(View.VISIBLE);
            fillJsonFields(tl_cliente, nuecli, 5.5f);
        }
        // Index 0 places the page first among the container's children. The returned view is also
        // the key that isViewFromObject matches.
        viewGroup.addView(inflate, 0);
        this.previews[position] = inflate;
        return inflate;
    }

    /**
     * Builds one text cell and appends it to the row. A textColor of 0 keeps the default colour,
     * so Color.TRANSPARENT, whose value is 0, cannot be requested. labelStyle is applied through
     * setTypeface with a null family.
     */
    public final void addCell(TableRow fila, String datoCelda, float textSize, TableRow.LayoutParams diseno, int posicion, int labelStyle, int textColor, boolean hasSlant, boolean reverseSlant) {
        TextView textViewMarca = new TextView(this.context);
        textViewMarca.setText(datoCelda);
        textViewMarca.setGravity(posicion);
        textViewMarca.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textViewMarca.setLayoutParams(diseno);
        textViewMarca.setTypeface(null, labelStyle);
        if (textColor != 0) {
            textViewMarca.setTextColor(textColor);
        }
        // The marker is drawn only when both flags are true. The text goes inside a horizontal
        // wrapper after a 25×25 pixel slanted "P" tag. The diseno parameters stay on the inner
        // text view, and the wrapper joins the row with the row's default parameters.
        if (hasSlant && reverseSlant) {
            // promo marker drawn next to the cell text
            LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(25, 25);
            layoutParams.gravity = Gravity.START;
            SlantedTextView slantView = new SlantedTextView(this.context, null);
            slantView.setLayoutParams(layoutParams);
            slantView.setSlantedLength(20);
            slantView.setTextSize(7);
            slantView.setTextColor(this.context.getResources().getColor(R.color.white));
            slantView.setMode(SlantedTextView.MODE_LEFT_TRIANGLE);
            slantView.setSlantedBackgroundColor(this.context.getResources().getColor(R.color.colorAccent));
            slantView.setText("P");
            linearLayout.addView(slantView);
            linearLayout.addView(textViewMarca);
            fila.addView(linearLayout);
        } else {
            fila.addView(textViewMarca);
        }
    }

    /**
     * Turns a JSON array of objects with key and value into "key: value" lines, with "detail"
     * taking the value's place when present. For example, [{key A, value 1},{key B, value 2,
     * detail x}] gives "A: 1\nB: x".
     */
    public final String jsonToText(String json) {
        StringBuilder buffer = new StringBuilder();
        // A JSON error is logged and whatever was built so far is returned. Invalid input
        // therefore gives an empty or partial string rather than an exception.
        try {
            AppDatabase.getInstance(this.context);
            JSONArray jarr = new JSONArray(json);
            int i = 0;
            while (i < jarr.length()) {
                JSONObject item = jarr.getJSONObject(i);
                String value = item.getString("value");
                if (item.has("detail")) {
                    value = item.getString("detail");
                }
                buffer.append(item.getString("key") + ": " + value);
                // The pre-increment advances the index and adds a newline between entries only,
                // never after the last one.
                if (jarr.length() != ++i) {
                    buffer.append("\n");
                }
            }
        } catch (JSONException e10) {
            e10.printStackTrace();
        }
        return buffer.toString();
    }

    // Renders up to ten fields of a dynamic form, two per table row.
    public final void fillJsonFields(TableLayout tablaJson, String json, float strHeight) {
        Context context = this.context;
        try {
            // The fields are read from step1.fields. If that path is missing, the catch below ends
            // the method before any row is attached.
            JSONArray jFields = new JSONObject(json).getJSONObject("step1").getJSONArray("fields");
            new TableRow.LayoutParams();
            TableRow tr = new TableRow(context);
            int i = 0;
            int filledFields = 0;
            // The ten-entry cap counts every examined entry, skipped labels included. Ten entries
            // with labels among them therefore render fewer than ten fields.
            while (i < 10 && i < jFields.length()) {
                JSONObject field = jFields.getJSONObject(i);
                // Entries without a type, or of type label, are skipped and not counted, so they
                // do not break the pairing of rows.
                if (field.has("type") && !field.get("type").equals("label")) {
                    // Rows pair by rendered count. A row opens before each even count and is
                    // attached once it holds two rendered fields.
                    if (filledFields % 2 == 0) {
                        TableRow.LayoutParams tlParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                        tr = new TableRow(context);
                        tr.setLayoutParams(tlParams);
                    }
                    int fieldKind;
                    switch (field.getString("type")) {
                        case "spinner":
                            fieldKind = 4;
                            break;
                        case "edit_text":
                            fieldKind = 5;
                            break;
                        case "native_radio":
                            fieldKind = 0;
                            break;
                        case "numbers_selector":
                            fieldKind = 3;
                            break;
                        case "toaster_notes":
                            fieldKind = 2;
                            break;
                        case "check_box":
                            fieldKind = 1;
                            break;
                        case "date_picker":
                            fieldKind = 6;
                            break;
                        default:
                            fieldKind = -1;
                            break;
                    }
                    // Most kinds add a bold caption cell and a value cell. A radio with no
                    // matching option, a checkbox with no true option, or a toaster note adds a
                    // single cell, so a row holds two to four cells.
                    switch (fieldKind) {
                        case 0: {
                            TableRow.LayoutParams paramsViews1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, .1f);
                            paramsViews1.leftMargin = 10;
                            addCell(tr, field.getString("label") + ": ", strHeight, paramsViews1, Gravity.LEFT, Typeface.BOLD, 0, false, false);
                            JSONArray arrayOptions1 = new JSONArray(field.getString("options"));
                            String selectedValue = field.getString("value");
                            // The radio's stored value is matched against each option key, and the
                            // first matching option's text is shown. An empty value shows only the
                            // caption.
                            if (!selectedValue.equals("")) {
                                for (int j = 0; j < arrayOptions1.length(); j++) {
                                    if (arrayOptions1.getJSONObject(j).getString("key").equals(selectedValue)) {
                                        TableRow.LayoutParams paramsViews11 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, .1f);
                                        paramsViews11.leftMargin = 10;
                                        addCell(tr, arrayOptions1.getJSONObject(j).getString("text"), strHeight, paramsViews11, Gravity.LEFT, Typeface.NORMAL, 0, false, false);
                                        break;
                                    }
                                }
                            }
                            filledFields++;
                            break;
                        }
                        case 1: {
                            TableRow.LayoutParams paramsViews2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, .1f);
                            paramsViews2.leftMargin = 10;
                            addCell(tr, field.getString("label") + ": ", strHeight, paramsViews2, Gravity.LEFT, Typeface.BOLD, 0, false, false);
                            JSONArray arrayOptions2 = new JSONArray(field.getString("options"));
                            // The text of the first option that is "true" is shown.
                            for (int j = 0; j < arrayOptions2.length(); j++) {
                                if (arrayOptions2.getJSONObject(j).getString("value").equals("true")) {
                                    TableRow.LayoutParams paramsViews21 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, .1f);
                                    paramsViews21.leftMargin = 10;
                                    addCell(tr, arrayOptions2.getJSONObject(j).getString("text"), strHeight, paramsViews21, Gravity.LEFT, Typeface.NORMAL, 0, false, false);
                                    break;
                                }
                            }
                            filledFields++;
                            break;
                        }
                        case 2: {
                            TableRow.LayoutParams paramsViews3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, .1f);
                            paramsViews3.leftMargin = 10;
                            // A toaster note shows its text alone with no caption, yet still
                            // counts as one field.
                            addCell(tr, field.getString("text"), strHeight, paramsViews3, Gravity.LEFT, Typeface.NORMAL, 0, false, false);
                            filledFields++;
                            break;
                        }
                        case 3:
                            // A number selector takes its caption from another entry through
                            // getLabelByKey. If no caption is found, nothing is drawn and the
                            // field is not counted.
                            if (field.has("label_key")) {
                                String text = HelperApp.getLabelByKey(field.getString("label_key"), jFields);
                                if (!text.equals("")) {
                                    TableRow.LayoutParams paramsViews4 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, .1f);
                                    paramsViews4.leftMargin = 10;
                                    String pickerText = "";
                                    addCell(tr, text + ": ", strHeight, paramsViews4, Gravity.LEFT, Typeface.BOLD, 0, false, false);
                                    if (field.has("value")) {
                                        pickerText = field.getString("value");
                                    }
                                    TableRow.LayoutParams paramsViews41 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, .1f);
                                    paramsViews41.leftMargin = 10;
                                    addCell(tr, pickerText, strHeight, paramsViews41, Gravity.LEFT, Typeface.NORMAL, 0, false, false);
                                    filledFields++;
                                }
                            }
                            break;
                        case 4:
                        case 5:
                        case 6: {
                            // Spinner, edit_text and date_picker are shown the same way: the hint
                            // as caption and the value, or an empty cell when there is no value.
                            String pickerText = field.has("value") ? field.getString("value") : "";
                            TableRow.LayoutParams paramsViews6 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, .1f);
                            paramsViews6.leftMargin = 10;
                            addCell(tr, field.getString("hint") + ": ", strHeight, paramsViews6, Gravity.LEFT, Typeface.BOLD, 0, false, false);
                            TableRow.LayoutParams paramsViews61 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, .1f);
                            paramsViews61.leftMargin = 10;
                            addCell(tr, pickerText, strHeight, paramsViews61, Gravity.LEFT, Typeface.NORMAL, 0, false, false);
                            filledFields++;
                            break;
                        }
                        default:
                            break;
                    }
                }
                i++;
                // The child check keeps empty rows out, such as one opened for a number selector
                // that had no caption. The parent check stops the same row from being added twice
                // when an uncounted entry follows a row that was already attached.
                if (filledFields % 2 == 0 && tr.getChildCount() > 0 && tr.getParent() == null) {
                    tablaJson.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
            }
            // An odd count leaves the last row with a single field. Rows are attached inside the
            // loop only at even counts, so this row has not been attached yet.
            if (filledFields % 2 != 0) {
                tablaJson.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the page's view from the container. The adapter keeps its reference in previews.
     */
    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    /**
     * One page per product group, which also matches the size of previews.
     */
    @Override
    public final int getCount() {
        return this.productGroups.size();
    }

    /**
     * instantiateItem returns the view itself, so a page and its key are the same object.
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Nothing is saved or restored. Pages are always rebuilt from the data passed to the
     * constructor.
     */
    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader loader) {}

    @Override
    public final Parcelable saveState() {
        return null;
    }
}
