/*
 * Builds the paged preview of a delivery note, with one page for each inner list of productGroups.
 * instantiateItem inflates the preview layout and fills the header from the client, the remito and
 * the user. It reads labels and names from AppDatabase, builds a product table for the page's own
 * group, and fills the totals from HelperApp.calculateTotals run over every product. Because those
 * totals come from the whole products array, every page shows the same subtotal, neto, IVA lines,
 * item count and total, and only the product rows and the impuestos internos sum change per page.
 * addCell creates each table cell, and addJsonFields lays out a JSON delivery address form two
 * entries per row. The pager gets no saved state back: saveState returns null and restoreState
 * does nothing.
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
import java.util.Arrays;
import java.util.Dictionary;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.IvaModel;
import modelos.ProductMinModel;
import modelos.RemisionesModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PagerAdapter whose page key is the page view itself, so isViewFromObject only needs an equality
 * check and destroyItem can remove the key directly.
 */
public final class RemitoPreviewAdapter extends androidx.viewpager.widget.PagerAdapter {
    /**
     * One inner list per page; getCount returns its size and instantiateItem reads the list at the
     * page position, while the IVA2 scan in instantiateItem walks every list.
     */
    public final ArrayList<ArrayList<ProductMinModel>> productGroups;
    /**
     * showDto adds a DTO column to the header and to every row, and showImpInterno adds an IMP.
     * INT. column and turns on the per-page impuestos internos sum.
     */
    public final boolean showDto;
    public final boolean showImpInterno;
    /**
     * The IVA column is added only when this is true and no product in any group has iva2 set, so
     * a single iva2 product removes the column from every page.
     */
    public final boolean showIva;
    /**
     * Resolved once from the client's currency and prefixed to every amount the pages show.
     */
    public final String currencySymbol;
    public final Context context;
    /**
     * Reassigned on each instantiateItem call, so it holds the zoom layout of the page built most
     * recently, which may not be the page on screen.
     */
    public ZoomLayout zoomLayout;
    public final ClienteModel cliente;
    public final RemisionesModel remito;
    public final UsuarioModel usuario;
    public final String mensaje;
    /**
     * Every product of the remito, flattened; the header totals and the item count use this array
     * rather than the page's group.
     */
    public final ProductMinModel[] products;
    public final LayoutInflater inflater;

    /**
     * Needs a non-null cliente, because the currency symbol is resolved from its moneda before the
     * constructor returns.
     */
    public RemitoPreviewAdapter(Context context, ClienteModel cliente, RemisionesModel remito, UsuarioModel usuario, ArrayList<ArrayList<ProductMinModel>> arrayListsProducts, boolean showImpInterno, boolean showIva, boolean showDto, boolean showDtoCant, String mensaje, ProductMinModel[] products) {
        this.context = context;
        this.productGroups = arrayListsProducts;
        this.cliente = cliente;
        this.remito = remito;
        this.usuario = usuario;
        this.showImpInterno = showImpInterno;
        this.showIva = showIva;
        this.showDto = showDto;
        this.mensaje = mensaje;
        this.products = products;
        this.inflater = LayoutInflater.from(this.context);
        this.currencySymbol = HelperApp.getCurrency(context, this.cliente.getMoneda()).getSymbol();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is attached later by
        // container.addView; the tag view0, view1 and so on lets a page be found by tag.
        final View view = this.inflater.inflate(R.layout.pedido_preview, container, false);
        view.setTag("view" + position);

        RemisionesModel remisionesModel = this.remito;

        String empresaId = remisionesModel.getEmpresa();
        ImageView imageView = view.findViewById(R.id.logo);
        // The logo name is the user's code followed by _logo.jpg, built by
        // StringViewUtils.appendUserCode, and HelperApp.getLogoDrawable resolves it together with
        // the add_logo_ prefix and the remito's company id.
        String logoName = StringViewUtils.appendUserCode(this.usuario, new StringBuilder(), "_logo.jpg");
        imageView.setImageDrawable(HelperApp.getLogoDrawable(this.context, "add_logo_", logoName, empresaId));

        // Points the shared field at this page's zoom layout, replacing the one saved by the
        // previous call.
        zoomLayout = view.findViewById(R.id.zoomlayout);

        TextView previewTituloTv = view.findViewById(R.id.preview_txt2);
        TextView previewNtoTv = view.findViewById(R.id.preview_nro);
        TextView previewNtoComprobanteTv = view.findViewById(R.id.preview_nro_comprobante);
        TextView previewFechaTv = view.findViewById(R.id.preview_fecha);
        TextView previewClienteTv = view.findViewById(R.id.preview_cliente);
        TextView previewDomicilioTv = view.findViewById(R.id.preview_domicilio);
        TextView previewIvaTv = view.findViewById(R.id.preview_iva);
        TextView previewLocalidadTv = view.findViewById(R.id.preview_localidad);
        TextView previewCuitTv = view.findViewById(R.id.preview_cuit);
        TextView previewDomentTv = view.findViewById(R.id.preview_doment);
        TextView previewFechaEntTv = view.findViewById(R.id.preview_fechaent);
        TextView fechaEntLabelTv = view.findViewById(R.id.fechaent_txt);
        TextView previewCondicionTv = view.findViewById(R.id.preview_condicion);
        TextView previewTransportistaTv = view.findViewById(R.id.preview_transportista);
        TextView previewVendedorTv = view.findViewById(R.id.preview_vendedor);
        TextView previewCodigoTv = view.findViewById(R.id.preview_codigo);
        TextView previewObservacionessTv = view.findViewById(R.id.preview_observaciones);
        TextView previewTotal = view.findViewById(R.id.preview_total);
        TextView bonificacionTv = view.findViewById(R.id.bonificaporc_txt);
        TextView previewBonificacionTv = view.findViewById(R.id.preview_bonificaporc);
        TextView previewItemsTv = view.findViewById(R.id.preview_items);

        TextView previewSubtotal = view.findViewById(R.id.preview_subtotal);
        TextView previewNeto = view.findViewById(R.id.preview_neto);
        TextView previewImpInternos = view.findViewById(R.id.preview_impinternos);

        TextView previewIva21impTv = view.findViewById(R.id.preview_iva21_imp);
        LinearLayout layoutVendedor = view.findViewById(R.id.li_vendedor);
        LinearLayout layoutPrecios = view.findViewById(R.id.li_precios);
        TextView mensajeTv = view.findViewById(R.id.preview_mensaje);
        TextView empresaTv = view.findViewById(R.id.preview_empresa);
        TextView previewComentarioServidorTv = view.findViewById(R.id.preview_com_server);

        TextView ivaImpTv = view.findViewById(R.id.iva_imp_txt2);
        TextView txtTotalTitle = view.findViewById(R.id.total_txt);
        View viewCondicion = view.findViewById(R.id.li_condicion);
        Context context = this.context;
        ClienteModel clienteModel = this.cliente;

        // Shows the currency acronym next to the total title; the same text is set again near the
        // end of the method.
        txtTotalTitle.setText(String.format("TOTAL %s", HelperApp.getCurrency(context, clienteModel.getMoneda()).getAcronym()));

        TextView previewVendedorTitleTv = view.findViewById(R.id.vendedor_txt);
        AppDatabase appDb = AppDatabase.getInstance(this.context);
        {
            // Holds the vendor title override; an empty result keeps the title from the layout.
            String valuestag = "";
            // When the config table is shared, a TAGPERFIL row from any company matches; otherwise
            // only rows whose empresa equals the remito's company do.
            boolean sharedTable = appDb.isConfigShared(empresaId);
            Cursor cur = appDb.getTableRows("appconfig");
            if (cur != null && cur.moveToFirst()) {
                do {
                    try {
                        // Column 1 of each appconfig row is a JSON object with campo, empresa and
                        // valor; rows that fail to parse are logged and skipped. The loop does not
                        // stop at a match, so when two TAGPERFIL rows match, the later one sets
                        // the title.
                        JSONObject item = new JSONObject(cur.getString(1));
                        if (item.getString("campo").equals("TAGPERFIL")) {
                            if (sharedTable || item.getString("empresa").equals(empresaId)) {
                                valuestag = item.getString("valor");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cur.moveToNext());
            }
            // Closed whether or not any row was read, including when moveToFirst finds an empty
            // table.
            if (cur != null) {
                cur.close();
            }

            if (!valuestag.equals("")) {
                previewVendedorTitleTv.setText(valuestag);
            }
        }

        // A client with an empty identificador counts as eventual: the label becomes Cliente
        // Eventual and the code shown is idweb instead. For example, identificador "" with idweb
        // W12 gives "(W12) | " followed by the name.
        boolean esEventual = clienteModel.getIdentificador().equals("");

        if (esEventual) {
            ((TextView) view.findViewById(R.id.cliente_txt)).setText("Cliente Eventual: ");
        }

        // The transport row becomes visible only when the remito has a transport code, and its
        // name comes from HelperApp.getTransportistaNombre.
        if (!remisionesModel.getCodtra().equals("")) {
            view.findViewById(R.id.li_transportista).setVisibility(View.VISIBLE);
            previewTransportistaTv.setText(HelperApp.getTransportistaNombre(context, remisionesModel.getCodtra()));
        }

        // The prefix "(code) | " goes into the builder, and UiHelpers.formatToView appends the
        // client name through "%s" and puts the result on the client view.
        StringBuilder builder = new StringBuilder("(").append(esEventual ? clienteModel.getIdweb() : clienteModel.getIdentificador()).append(") | ");
        UiHelpers.formatToView("%s", new Object[]{clienteModel.getName()}, builder, previewClienteTv);
        // A CUIT of exactly "0" shows as NO INFORMADO; any other value, including an empty one, is
        // shown as it is.
        previewCuitTv.setText(String.format("%s", clienteModel.getCuit().equals("0") ? "NO INFORMADO" : clienteModel.getCuit()));
        previewDomicilioTv.setText(String.format("%s", clienteModel.getAddress()));

        String domEntrega = remisionesModel.getDomicilioEntrega();

        // The delivery address is either a JSON form or plain text. Valid JSON hides the plain
        // address block, shows the JSON block and fills its table through addJsonFields at 8 dip;
        // any other text goes straight into the plain address view.
        if (HelperApp.isValidJson(domEntrega)) {
            StringViewUtils.setViewsVisibility(view,
                    R.id.rel_domicilio, View.GONE,
                    R.id.rel_jsondomicilio, View.VISIBLE);

            TableLayout tableDomicilio = view.findViewById(R.id.tablejsondomicilio);
            tableDomicilio.setVisibility(View.VISIBLE);

            addJsonFields(tableDomicilio, domEntrega, 8.0f);
        } else {
            previewDomentTv.setText(domEntrega);
        }

        String condicionPago = HelperApp.getCondicionVentaDescripcion(context, remisionesModel.getCondition(), remisionesModel.getEmpresa());

        // An empty condition description leaves the condition row as the layout defines it.
        if (!condicionPago.equals("")) {
            viewCondicion.setVisibility(View.VISIBLE);
            previewCondicionTv.setText(condicionPago);
        }

        previewIvaTv.setText(appDb.getTipoRes(clienteModel.getTipoResponsable()));
        // An empty postal code shows as ----, giving for example "(----) - City - Province".
        previewLocalidadTv.setText(String.format("(%s) - %s - %s", clienteModel.getCodigoPostal().isEmpty() ? "----" : clienteModel.getCodigoPostal(), clienteModel.getLocation(), clienteModel.getProvince()));



        ProductMinModel[] items = this.products;
        // Counts every product of the remito, so the item count matches on all pages whatever the
        // page's group size.
        int pedidoSize = items.length;

        // The client config is matched by substring. When it contains either of the two markers
        // checked below, the general bonus and IVA rows are hidden and tempiva becomes 2, and that
        // value adds the MARCA column to the header and to every row.
        String cliente_config = AppDatabase.getInstance(context).getClienteConfig(empresaId);

        int tempiva;

        if (cliente_config.contains("saint julien") || cliente_config.contains("la maison")) {

            StringViewUtils.setViewsVisibility(view,
                    R.id.libon, View.GONE,
                    R.id.li_iva, View.GONE);

            tempiva = 2;
        }else {
            tempiva = 0;
        }


        // Set when any product in any group has an iva2 other than -1. The break leaves only the
        // inner loop; the outer loop keeps scanning, but the flag can only stay true.
        boolean isIVA2 = false;

        for (int p = 0; p < this.productGroups.size(); p++) {
            for (int h = 0; h < this.productGroups.get(p).size(); h++) {
                if (this.productGroups.get(p).get(h).getIva2() != -1) {
                    isIVA2 = true;
                    break;
                }
            }
        }


        // mensaje must be non-null; an empty message hides its view.
        if (this.mensaje.equals("")) {
            mensajeTv.setVisibility(View.GONE);
        } else {
            mensajeTv.setText(this.mensaje);
        }

        // Rol "4" on the remito's own user turns on the vendor section further down.
        boolean _by_vendedor = remisionesModel.getUsuarioModel().getRol().equals("4");

        // The stored date must follow the yyyy-MM-dd HH:mm:ss pattern, and the time is dropped
        // when it is converted to dd/MM/yyyy.
        previewFechaTv.setText(HelperApp.convertDate(remisionesModel.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));

        previewTituloTv.setText("Remito");
        // A null or empty number shows the placeholder (XXXX-XXXXXXXX).
        previewNtoTv.setText(String.format("Nro.: %s", remisionesModel.getNumero() != null && !remisionesModel.getNumero().equals("") ? remisionesModel.getNumero() : "(XXXX-XXXXXXXX)"));

        String _cod_str = remisionesModel.getUsuarioModel().getIdUsuario();

        String _empresa = appDb.getEmpresaNombre(remisionesModel.getEmpresa());
        empresaTv.setText(_empresa);
        Comprobante2Model comprobante = remisionesModel.getComprobante2Model();
        // Requires a linked comprobante and shows its formulario and number followed by its
        // company name, for example "<formulario> Nro: <nro> | <company>".
        previewNtoComprobanteTv.setText(comprobante.formulario + " Nro: " + comprobante.nro + " | " + appDb.getEmpresaNombre(comprobante.getEmpresa()));

        String observaciones = remisionesModel.getComment();

        previewComentarioServidorTv.setText(remisionesModel.getComServer());

        View layoutBonificacionCondicionVenta = view.findViewById(R.id.li_bonificacion_cond);

        TextView bonificacionPorcCondicion = view.findViewById(R.id.bonificaporc_txt_cond);
        TextView previewBonificacionCondicion = view.findViewById(R.id.preview_bonificaporc_cond);

        ArrayList<BonificacionRecargo> bonificacionRecargos = remisionesModel.getBoniRec();
        // Totals for the whole remito, computed once per page from every product and the remito's
        // bonuses and surcharges. The keys read below (KEY_BONI_COND_PER, KEY_BONI_COND,
        // KEY_BONI_GEN_PER, KEY_BONI_GEN, KEY_SUBTOTAL, KEY_NETO, KEY_IVA_ALL) are cast and
        // unboxed, so they must be present when their row is shown.
        Dictionary stringDoubleDictionary = HelperApp.calculateTotals(this.context, new ArrayList<>(Arrays.asList(items)), bonificacionRecargos, false, false, currencySymbol);

        BonificacionRecargo brCondicion = remisionesModel.findBonificacionRecargo("002");
        BonificacionRecargo brGeneral = remisionesModel.findBonificacionRecargo("001");

        // Holds only the currency symbol; it serves as the prefix of every amount on the page.
        String stringBuilder = currencySymbol;

        // The condition row needs both a 002 record and a non-null type. Type B is labelled as a
        // bonus and any other type as a surcharge. The amount goes through Math.abs, so the sign
        // is carried by the label: a KEY_BONI_COND of -12.5 shows as the symbol followed by 12.5
        // formatted.
        if (brCondicion != null && brCondicion.getBrType() != null) {
            layoutBonificacionCondicionVenta.setVisibility(View.VISIBLE);
            String string = brCondicion.getBrType().equals("B") ? "Boni. Cond. Venta (%s%%): " : "Rec. Cond. Venta (%s%%): ";

            bonificacionPorcCondicion.setText(String.format(string, HelperApp.formatAmount(context, (Double) stringDoubleDictionary.get("KEY_BONI_COND_PER"))));
            UiHelpers.formatToView("%s",
                    new Object[]{HelperApp.formatAmount(context, Math.abs(((Double) stringDoubleDictionary.get("KEY_BONI_COND")).doubleValue()))},
                    new StringBuilder().append(stringBuilder),
                    previewBonificacionCondicion);
        } else {
            layoutBonificacionCondicionVenta.setVisibility(View.GONE);
        }

        // Any 001 record shows the general row, whatever its type, and its label always reads
        // Bonificación; Math.abs again drops the sign.
        if (brGeneral != null) {
            view.findViewById(R.id.libon).setVisibility(View.VISIBLE);
            bonificacionTv.setText(String.format("Bonificación (%s%%):", HelperApp.formatAmount(context, ((Double) stringDoubleDictionary.get("KEY_BONI_GEN_PER")).doubleValue())));
            UiHelpers.formatToView("%s",
                    new Object[]{HelperApp.formatAmount(context, Math.abs(((Double) stringDoubleDictionary.get("KEY_BONI_GEN")).doubleValue()))},
                    new StringBuilder().append(stringBuilder),
                    previewBonificacionTv);
        } else {
            view.findViewById(R.id.libon).setVisibility(View.GONE);
        }

        String fechaEntregaStr = remisionesModel.getSheepingDate();

        if (fechaEntregaStr.equals("")) {
            previewFechaEntTv.setVisibility(View.GONE);
            fechaEntLabelTv.setVisibility(View.GONE);
        } else {
            // Only the dashes are changed to slashes, so the date keeps the field order it is
            // stored in.
            previewFechaEntTv.setText(fechaEntregaStr.replaceAll("-", "/"));
        }

        // The code is formatted from the adapter's own user, while the vendor name is looked up
        // with the remito user's id as type 4. If no row comes back or its JSON fails to parse,
        // the raw id is shown as the name.
        if (_by_vendedor) {
            UsuarioModel usuarioModel = this.usuario;
            String codigo = appDb.formatCodigo(context, usuarioModel.getRol(), usuarioModel.getIdUsuario(), empresaId);
            String nombre = _cod_str;
            Cursor cur;
            cur = appDb.queryVendorOrTranspor(_cod_str, 4, empresaId);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    try {
                        JSONObject item = new JSONObject(cur.getString(0));
                        nombre = item.getString("nombre");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cur.close();
            }

            layoutVendedor.setVisibility(View.VISIBLE);
            // Pairs the formatted code with the name of the remito's user, not the adapter's user.
            previewCodigoTv.setText("(" + codigo + ")" + " | " + remisionesModel.getUsuarioModel().getName());
            previewVendedorTv.setText(nombre);
        }

        // The leading newline starts the observations below their label.
        previewObservacionessTv.setText("\n" + observaciones);

        TableLayout tableLayout = view.findViewById(R.id.table);

        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        {
            // Header columns go in the order ART, DETALLE, MARCA, CANT, PRECIO, DTO, IMP. INT.,
            // IVA, TOTAL, with MARCA, DTO, IMP. INT. and IVA optional. Each product row adds its
            // cells under the same conditions in the same order, so any change here must also be
            // made in the row loop or the columns stop lining up.
            TableRow.LayoutParams params;
            TableRow headerRow = new TableRow(this.context);
            // Uses a color resource as the row background drawable.
            headerRow.setBackground(this.context.getDrawable(R.color.marron_back));
            headerRow.setLayoutParams(rowParams);


            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
            // Header cells are 5.5 dip and bold; a color of 0 makes addCell keep the TextView's
            // default text color.
            addCell(headerRow, "ART", 5.5f, params, Gravity.END, Typeface.BOLD, 0);

            TableRow.LayoutParams decParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
            decParams.leftMargin = 10;
            addCell(headerRow, "DETALLE", 5.5f, decParams, Gravity.LEFT, Typeface.BOLD, 0);

            if (tempiva == 2 || cliente_config.contains("rwsdemo")) {
                decParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0.1f);
                decParams.leftMargin = 10;
                addCell(headerRow, "MARCA", 5.5f, decParams, Gravity.LEFT, Typeface.BOLD, 0);
            }

            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
            addCell(headerRow, "CANT", 5.5f, params, Gravity.END, Typeface.BOLD, 0);

            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
            params.leftMargin = 10;
            addCell(headerRow, "PRECIO", 5.5f, params, Gravity.END, Typeface.BOLD, 0);

            if (this.showDto) {
                params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0.1f);
                params.leftMargin = 20;
                addCell(headerRow, "DTO", 5.5f, params, Gravity.END, Typeface.BOLD, 0);
            }

            if (this.showImpInterno) {
                params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0.1f);
                params.leftMargin = 10;
                addCell(headerRow, "IMP. INT.", 5.5f, params, Gravity.END, Typeface.BOLD, 0);
            }

            // The header IVA column depends on isIVA2 across all groups, and the row IVA cell uses
            // the same condition.
            if (this.showIva && !isIVA2) {
                params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0.1f);
                params.leftMargin = 20;
                addCell(headerRow, "IVA ", 5.5f, params, Gravity.END, Typeface.BOLD, 0);
            }

            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
            params.rightMargin = 5;
            addCell(headerRow, "TOTAL", 5.5f, params, Gravity.END, Typeface.BOLD, 0);

            UiHelpers.addRowWithParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, tableLayout, headerRow);
        }

        // Sums impuestos internos over this page's group only, unlike the subtotal and neto, which
        // cover every product. For example, two units with an internal tax of 3 add 6 here.
        double mImpInterno = 0;

        for (ProductMinModel item : this.productGroups.get(position)) {
            ArrayList<ProductMinModel> lista = new ArrayList<ProductMinModel>(Arrays.asList(item));
            // Runs calculateTotals on a one-item list to get this line's values: KEY_IVA for the
            // IVA cell, KEY_IVA_TYPE to choose the total, and KEY_ENCANTA_TOTAL_P or KEY_TOTAL for
            // the total cell.
            Dictionary stringDoubleDictionary_2 = HelperApp.calculateTotals(this.context, lista, bonificacionRecargos, false, true, stringBuilder);

            String code = item.getIdentificador();
            String desc = item.getName();
            String qty = item.getNumber();

            // The price cell shows the list price before discounts, prefixed with the symbol. A
            // non-numeric preciolista throws NumberFormatException, which is not caught, so the
            // page is not built.
            String price = StringViewUtils.newBuilder(stringBuilder).append(HelperApp.formatAmount(context, Double.parseDouble(item.getPreciolista()))).toString();

            String marca_rubro = item.getRubro();

            // A descuentos text containing 100% marks the line as free: it gets no internal tax
            // and no per-unit IVA.
            boolean applyBonificacion = item.getDescuentos().contains("100%");

            TableRow.LayoutParams localRowParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT,
                    1);

            TableRow row = new TableRow(this.context);
            row.setLayoutParams(localRowParams);

            TableRow.LayoutParams params;

            // Celda código
            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
            // Row cells mostly use 6.5 dip and opaque black; addCell needs the non-zero alpha,
            // since a color of 0 means keep the default.
            addCell(row, code, 6.5f, params, Gravity.END, Typeface.NORMAL, 0xff000000);

            // Celda descripción
            TableRow.LayoutParams decParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
            decParams2.leftMargin = 10;
            addCell(row, desc, 6.5f, decParams2, Gravity.LEFT, Typeface.NORMAL, 0xff000000);

            // Celda marca/rubro
            if (tempiva == 2 || cliente_config.contains("rwsdemo")) {
                TableRow.LayoutParams decParams3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0.1f);
                decParams3.leftMargin = 10;
                addCell(row, marca_rubro, 6.5f, decParams3, Gravity.LEFT, Typeface.NORMAL, 0xff000000);
            }

            // Celda cantidad
            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
            // Scanned items show UCantidad divided by USumCantidad as the quantity; other items
            // show their number field parsed as a double.
            if (item.scan) {
                addCell(row, HelperApp.formatAmount(context, item.getUCantidad() / item.getUSumCantidad()), 5.5f, params, Gravity.END, Typeface.NORMAL, 0);
            } else {
                addCell(row, HelperApp.formatAmount(context, Double.parseDouble(qty)), 5.5f, params, Gravity.END, Typeface.NORMAL, 0);
            }

            // Celda precio
            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
            addCell(row, price, 6.5f, params, Gravity.END, Typeface.NORMAL, 0xff000000);

            // Celda descuento
            double cantidad = Double.parseDouble(item.getNumber());
            double precioLista = Double.parseDouble(item.getPreciolista());
            double dto = item.getDto();
            double dto1 = item.getDto1();
            double dto2 = item.getDto2();
            double dto3 = item.getDto3();
            double dto4 = item.getDto4();

            if (!item.getDesprea().equals("0") && !item.getDesprea().equals("0.0") && !item.getDesprea().equals("")) {
                // El resultado no se usa; falla si el valor no es numérico
                Double.parseDouble(item.getDesprea());
            }

            // Element 0 of applyDiscounts is used as the per-unit discount amount, which is
            // subtracted from the list price below: a list price of 100 with a discount of 15
            // leaves 85.
            double descuento = HelperApp.applyDiscounts(this.context, precioLista, dto, dto1, dto2, dto3, dto4, item.getDesprea(), item.getDtopromo())[0];
            if (this.showDto) {
                // The unformatted value stays as a fallback in case formatAmount throws. A zero
                // discount gives an empty cell rather than no cell, so the DTO column keeps its
                // place.
                String valor_dto = (descuento != 0) ? HelperApp.getCurrency(context, cliente.getMoneda()).getSymbol() + String.valueOf(descuento) : "";
                try{
                    valor_dto = (descuento != 0) ? HelperApp.getCurrency(context, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(context, descuento) : "";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                TableRow.LayoutParams decParams3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
                addCell(row, valor_dto, 6.5f, decParams3, Gravity.END, Typeface.NORMAL, 0xff000000);
            }

            // Cálculos de precios y IVA
            double mPreciolistaSinIVA = precioLista - descuento; // Precio = lista - descuentos
            double mValorIva = 0;
            if (item.getApboni().equals("0")) {
                mValorIva = 0;
            } else {
                mValorIva = mPreciolistaSinIVA * 0;
            }
            double mlPreciolista = 0;
            double mImpInter = 0;
            double mImpInterPe = 0;

            // An internal tax of -1 means none. The per-unit amount times the quantity is added to
            // the page sum, and the cell shows the per-unit amount rounded by appendRoundedAmount.
            // The cell is added even when the amount is 0, to keep the column aligned.
            if (this.showImpInterno) {
                if (!applyBonificacion && item.getImpinternos() != -1) {
                    mImpInterPe = item.getImpinternos();
                    mImpInter = mImpInterPe * cantidad;
                    mImpInterno += mImpInter;
                } else {
                    mImpInterPe = 0;
                    mImpInter = 0;
                }

                TableRow.LayoutParams decParamsImpInt = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0.1f);
                decParamsImpInt.rightMargin = 5;
                addCell(row, StringViewUtils.appendRoundedAmount(this.context, mImpInterPe, StringViewUtils.newBuilder(stringBuilder)), 6.5f, decParamsImpInt, Gravity.END, Typeface.NORMAL, 0xff000000);
            }

            // Importe de IVA por unidad
            if (!applyBonificacion) {
                double porcIva;
                if (item.getIva2() == -1) {
                    porcIva = item.getIva();
                } else {
                    porcIva = item.getIva2();
                }
                mlPreciolista = porcIva / 100.0 * (mPreciolistaSinIVA - mValorIva);
            }

            // A row gets an IVA cell under the same condition as the header IVA column. The cell
            // shows KEY_IVA for this line.
            if (this.showIva && !isIVA2) {
                // The IVA cell shows KEY_IVA from this line's calculateTotals result, not the
                // per-unit amount computed just above.
                params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0.1f);

                StringBuilder sbIva = StringViewUtils.newBuilder(stringBuilder);
                sbIva.append(HelperApp.formatAmount(context, ((Double) stringDoubleDictionary_2.get("KEY_IVA")).doubleValue()));
                addCell(row, sbIva.toString(), 6.5f, params, Gravity.END, Typeface.NORMAL, 0xff000000);
            }

            // Cálculo de totales de línea según tipo de IVA
            double totalLinea = mPreciolistaSinIVA * cantidad;

            if (item.scan) {
                totalLinea = item.getUSumPrecio();
            } else if (!applyBonificacion && item.getIva2() != -1) {
                if (cliente.getBoni2().equals("-1")) {
                    if (!this.showImpInterno) {
                        mPreciolistaSinIVA = mPreciolistaSinIVA - mValorIva;
                        totalLinea = mPreciolistaSinIVA * cantidad;
                    } else {
                        mPreciolistaSinIVA = (mPreciolistaSinIVA - mValorIva);
                        totalLinea = (item.getImpinternos() + mPreciolistaSinIVA) * cantidad;
                    }
                } else {
                    if (this.showImpInterno) {
                        totalLinea = (item.getImpinternos() + mPreciolistaSinIVA) * cantidad;
                    }
                }
            } else if (!applyBonificacion) {
                if (cliente.getBoni2().equals("-1")) {
                    if (!this.showImpInterno) {
                        mPreciolistaSinIVA = mPreciolistaSinIVA - mValorIva;
                        mlPreciolista = mPreciolistaSinIVA + mlPreciolista;
                        totalLinea = mlPreciolista * cantidad;
                    } else {
                        mPreciolistaSinIVA = (mPreciolistaSinIVA - mValorIva);
                        totalLinea = (item.getImpinternos() + mPreciolistaSinIVA + mlPreciolista) * cantidad;
                    }
                } else {
                    if (!this.showImpInterno) {
                        mlPreciolista = mPreciolistaSinIVA + mlPreciolista;
                        totalLinea = mlPreciolista * cantidad;
                    } else {
                        totalLinea = (item.getImpinternos() + mPreciolistaSinIVA + mlPreciolista) * cantidad;
                    }
                }
            } else {
                totalLinea = 0;
            }

            String.format("%s%s.-", stringBuilder, HelperApp.formatAmount(context, totalLinea));

            // Celda Total
            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.1f);
            // The right margin matches the header TOTAL cell so the two right edges line up.
            params.rightMargin = 5;

            // Scanned items show their USumPrecio; lines whose KEY_IVA_TYPE is IVA_2 show
            // KEY_ENCANTA_TOTAL_P; every other line shows KEY_TOTAL. All three get the symbol in
            // front and ".-" after. calculateTotals must supply KEY_IVA_TYPE, because equals is
            // called on it.
            if (item.scan) {
                addCell(row,
                        String.format("%s%s.-", stringBuilder, HelperApp.formatAmount(context, item.getUSumPrecio())), 6.5f, params, Gravity.END, Typeface.NORMAL, 0xff000000);
            } else if (stringDoubleDictionary_2.get("KEY_IVA_TYPE").equals("IVA_2")) {
                addCell(row,
                        String.format("%s%s.-", stringBuilder, HelperApp.formatAmount(context, ((Double) stringDoubleDictionary_2.get("KEY_ENCANTA_TOTAL_P")).doubleValue())),
                        6.5f, params, Gravity.END, Typeface.NORMAL, 0xff000000);
            } else {
                addCell(row,
                        String.format("%s%s.-", stringBuilder, HelperApp.formatAmount(context, ((Double) stringDoubleDictionary_2.get("KEY_TOTAL")).doubleValue())),
                        6.5f, params, Gravity.END, Typeface.NORMAL, 0xff000000);
            }

            UiHelpers.addRowWithParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, tableLayout, row);
        }

        // The subtotal and neto rows are always visible, on every page.
        StringViewUtils.setViewsVisibility(view,
                R.id.li_subtotal, View.VISIBLE,
                R.id.li_neto, View.VISIBLE);

        // The impuestos internos row is made visible only when this page's sum is non-zero, and it
        // otherwise stays as the layout defines it.
        if (mImpInterno != 0) {
            view.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
            previewImpInternos.setText(stringBuilder + HelperApp.formatAmount(context, mImpInterno));
        }

        // Subtotal and neto come from the whole-remito totals, so they read the same on every
        // page.
        previewSubtotal.setText(StringViewUtils.newBuilder(stringBuilder).append(HelperApp.formatAmount(context, ((Double) stringDoubleDictionary.get("KEY_SUBTOTAL")).doubleValue())).toString());

        previewNeto.setText(stringBuilder + HelperApp.formatAmount(context, ((Double) stringDoubleDictionary.get("KEY_NETO")).doubleValue()));

        // KEY_IVA_ALL holds one IvaModel per IVA rate. The loop builds the labels and the amounts
        // in parallel, so line i of the label view matches line i of the amount view.
        ArrayList<IvaModel> itemsIva = (ArrayList<IvaModel>) stringDoubleDictionary.get("KEY_IVA_ALL");

        String descIva = "";
        String valueTf = "";

        for (int i = 0; i < itemsIva.size(); i++) {
            // The newline goes in only between entries, so there is no trailing blank line; an
            // empty list leaves both views with empty text. With two rates, each view ends up with
            // exactly two lines.
            if (i > 0) {
                descIva = UiHelpers.concatTwo(descIva, "\n");
                valueTf = UiHelpers.concatTwo(valueTf, "\n");
            }

            StringBuilder curDesc = StringViewUtils.newBuilder(descIva);
            descIva = StringViewUtils.appendFormattedArgs(
                    "IVA %s%%:",
                    new Object[]{HelperApp.formatAmount(context, itemsIva.get(i).getPercentage())},
                    curDesc
            );

            StringBuilder curValue = StringViewUtils.newBuilder(valueTf);
            valueTf = StringViewUtils.appendFormattedArgs(
                    UiHelpers.concatTwo(stringBuilder, "%s"),
                    new Object[]{HelperApp.formatAmount(context, itemsIva.get(i).getValue())},
                    curValue
            );

        }

        ivaImpTv.setText(descIva);
        previewIva21impTv.setText(valueTf);

        // Shows the number of products in the whole remito, not the number of rows on this page.
        previewItemsTv.setText(String.valueOf(pedidoSize));

        txtTotalTitle.setText(String.format("TOTAL %s", HelperApp.getCurrency(context, clienteModel.getMoneda()).getAcronym()));

        // The total is parsed from the remito's stored totalCost string rather than from the
        // computed totals, so it does not change when the per-line calculations change; a
        // non-numeric value throws.
        previewTotal.setText(stringBuilder + String.format("%s", HelperApp.formatAmount(context, Double.parseDouble(remisionesModel.totalCost))));

        // The view is attached here and also returned as the page key, which is what destroyItem
        // and isViewFromObject expect.
        container.addView(view, 0);

        return view;
    }

    /**
     * Creates one TextView cell with a dip text size and the given typeface style on the default
     * family. A color of 0 leaves the default text color, so opaque colors must be passed with
     * their alpha byte set.
     */
    public final void addCell(TableRow row, String text, float textSize, TableRow.LayoutParams params, int gravity, int style, int color) {
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setGravity(gravity);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setLayoutParams(params);
        textView.setTypeface(null, style);

        if (color != 0) {
            textView.setTextColor(color);
        }

        row.addView(textView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returns no state, and restoreState ignores what it gets, so pages are always rebuilt
        // from the constructor data.
        return null;
    }

    @Override
    public int getCount() {
        // One page per product group; an empty outer list gives a pager with no pages.
        return this.productGroups.size();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    /**
     * Expects an object whose step1 member holds a fields array. Any parse error or missing key is
     * caught for the whole method and only logged, and the rows already added to the table stay
     * there.
     */
    public final void addJsonFields(TableLayout tableLayout, String jsonText, float textSize) {
        Context context = this.context;
        try {
            // Parsear JSON y obtener la lista de campos
            JSONObject formJson = new JSONObject(jsonText);
            JSONArray fields =
                    formJson.getJSONObject("step1").getJSONArray("fields");

            // Placeholders; the first shown entry replaces them with a weighted row.
            TableRow.LayoutParams params = new TableRow.LayoutParams();
            TableRow row = new TableRow(context);

            int fieldsAdded = 0;
            // Limits how many array entries are read, not how many are shown.
            int maxFields = 10;

            // Entries of type "label" and entries without a type add no cells, but they still
            // count toward the 10.
            for (int i = 0; i < maxFields && i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                int addedBefore = fieldsAdded;
                if (field.has("type") && !field.get("type").equals("label")) {

                    // A new row starts when an even number of entries has been shown and is added
                    // to the table once it holds two shown entries.
                    if (fieldsAdded % 2 == 0) {
                        params = new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                1
                        );
                        row = new TableRow(context);
                        row.setLayoutParams(params);
                    }

                    String type = field.getString("type");
                    // Types not listed below add nothing and are not counted; a row created for
                    // them stays pending and is replaced when the next shown entry starts.
                    switch (type) {
                        case "native_radio":
                            params = new TableRow.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0.1f
                            );
                            params.leftMargin = 10;
                            // Literal 3 is Gravity.LEFT and 1 is Typeface.BOLD, so labels are
                            // left-aligned and bold; value cells pass 0, which is Typeface.NORMAL.
                            this.addCell(row, field.getString("label") + ": ",
                                    8.0f, params, 3, 1, 0);
                            // The options are stored as a JSON string and parsed here; the option
                            // whose key equals value gives the text shown. An empty value shows
                            // only the label, but the entry is still counted.
                            JSONArray opts = new JSONArray(field.getString("options"));
                            String selVal = field.getString("value");
                            if (!selVal.equals("")) {
                                for (int j = 0; j < opts.length(); j++) {
                                    if (opts.getJSONObject(j).getString("key").equals(selVal)) {
                                        params = new TableRow.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                0.1f
                                        );
                                        params.leftMargin = 10;
                                        this.addCell(row, opts.getJSONObject(j).getString("text"),
                                                8.0f, params, 3, 0, 0);
                                        break;
                                    }
                                }
                            }
                            fieldsAdded++;
                            break;

                        case "spinner":
                        case "edit_text":
                        case "date_picker":
                            // value is optional and defaults to empty, but hint is read with
                            // getString, so a missing hint aborts the rest of the form.
                            String textVal = field.has("value") ? field.getString("value") : "";
                            params = new TableRow.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0.1f
                            );
                            params.leftMargin = 10;
                            this.addCell(row, field.getString("hint") + ": ",
                                    8.0f, params, 3, 1, 0);
                            params = new TableRow.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0.1f
                            );
                            params.leftMargin = 10;
                            this.addCell(row, textVal, 8.0f, params, 3, 0, 0);
                            fieldsAdded++;
                            break;

                        case "numbers_selector":
                            // Counted and shown only when label_key is present and
                            // HelperApp.getLabelByKey finds a non-empty label among the same
                            // fields; otherwise the entry adds nothing.
                            if (field.has("label_key")) {
                                String key = field.getString("label_key");
                                String lk = HelperApp.getLabelByKey(key, fields);
                                if (!lk.equals("")) {
                                    params = new TableRow.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            0.1f
                                    );
                                    params.leftMargin = 10;
                                    this.addCell(row, lk + ": ", 8.0f, params, 3, 1, 0);
                                    String val = field.has("value") ? field.getString("value") : "";
                                    params = new TableRow.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            0.1f
                                    );
                                    params.leftMargin = 10;
                                    this.addCell(row, val, 8.0f, params, 3, 0, 0);
                                    fieldsAdded++;
                                }
                            }
                            break;

                        // Shows only the note text, with no label cell, and still counts as one
                        // shown entry.
                        case "toaster_notes":
                            params = new TableRow.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0.1f
                            );
                            params.leftMargin = 10;
                            this.addCell(row, field.getString("text"), 8.0f, params, 3, 0, 0);
                            fieldsAdded++;
                            break;

                        case "check_box":
                            params = new TableRow.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0.1f
                            );
                            params.leftMargin = 10;
                            this.addCell(row, field.getString("label") + ": ",
                                    8.0f, params, 3, 1, 0);
                            // The options are a JSON string parsed here; when no option has "true"
                            // as its value, only the label is shown.
                            JSONArray chkOpts = new JSONArray(field.getString("options"));
                            // The text of the first option with the value string "true" is
                            // shown.
                            for (int j = 0; j < chkOpts.length(); j++) {
                                if (chkOpts.getJSONObject(j).getString("value").equals("true")) {
                                    params = new TableRow.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            0.1f
                                    );
                                    params.leftMargin = 10;
                                    this.addCell(row, chkOpts.getJSONObject(j).getString("text"), 8.0f, params, 3, 0, 0);
                                    break;
                                }
                            }
                            fieldsAdded++;
                            break;
                    }
                }

                // Cada dos campos mostrados se agrega la fila
                if (fieldsAdded != addedBefore && fieldsAdded % 2 == 0) {
                    tableLayout.addView(row, new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                }
            }

            // Si quedó una fila incompleta, agregarla
            if (fieldsAdded % 2 != 0) {
                tableLayout.addView(row, new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
