/*
 * Renders each page of a ViewPager as a printable delivery-note preview, with one page for each
 * inner list in productGroups. instantiateItem inflates the preview layout and fills the header
 * from the client, the remito and its remission model, plus a profile label read from the
 * appconfig table. It then builds a table with a header row and one row per product in that page's
 * group. Line figures come from HelperApp.calculateTotals run on a single-product list, while the
 * footer figures and the item count come from one calculateTotals run over every product parsed
 * from the comprobante JSON, so each page shows the same footer. The showDto, showImpInterno and
 * showIva flags and a client configuration string decide which columns exist, and the header and
 * data rows must test the same conditions in the same order so that cells line up.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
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
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ZoomLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.IvaModel;
import modelos.ProductMinModel;
import modelos.RemitoEntregaModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages are keyed by their own root View: instantiateItem returns it, isViewFromObject compares
 * against it, and destroyItem removes it.
 */
public final class RemitoPreviewAdapter2 extends PagerAdapter {
    /**
     * Adds the IMP. INT. column. When set, it also makes each row's internal tax count toward the
     * page's internal-tax footer.
     */
    public final boolean showImpInterno;
    /**
     * Adds the IVA column. That column gets a value only for lines that pass the IVA type checks
     * and is blank for the others.
     */
    public final boolean showIva;
    /**
     * Adds the DTO column, which shows the per-unit discount amount for each line.
     */
    public final boolean showDto;
    public final RemitoEntregaModel remito;
    public final Context context;
    /**
     * Holds one inner list per page, and getCount returns its size. The position passed to
     * instantiateItem indexes this list, so it must be smaller than that size.
     */
    public final ArrayList<ArrayList<ProductMinModel>> productGroups;
    public final ClienteModel cliente;
    public final UsuarioModel usuario;
    public final LayoutInflater inflater;
    /**
     * Resolved once from the client's currency. It is then prefixed to every amount on every page.
     */
    public final String currencySymbol;
    /**
     * Reassigned by every instantiateItem call, so it refers to the zoom layout of the most
     * recently built page, which is not always the one on screen.
     */
    public ZoomLayout zoomLayout;

    /**
     * The client must be non-null, because its currency is read here to fix the symbol for the
     * adapter's lifetime.
     */
    public RemitoPreviewAdapter2(Context context, ClienteModel cliente, RemitoEntregaModel remito,
                          UsuarioModel usuario, ArrayList<ArrayList<ProductMinModel>> productGroups, boolean showImpInterno, boolean showIva, boolean showDto, boolean second) {
        this.context = context;
        this.productGroups = productGroups;
        this.cliente = cliente;
        this.remito = remito;
        this.usuario = usuario;
        this.showImpInterno = showImpInterno;
        this.showIva = showIva;
        this.showDto = showDto;
        inflater = LayoutInflater.from(context);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager service = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        service.getDefaultDisplay().getMetrics(metrics);

        // The client's currency is looked up once here. The total label later looks it up again to
        // read its acronym.
        currencySymbol = HelperApp.getCurrency(context, cliente.getMoneda()).getSymbol();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated without attaching to the container, because the finished page is added
        // explicitly near the end of instantiateItem.
        View imageLayout = inflater.inflate(R.layout.pedido_preview, view, false);
        // The tag has the form "view" followed by the position (view0, view1, ...), so a page can
        // be found with findViewWithTag.
        imageLayout.setTag("view" + position);
        ImageView logo = imageLayout.findViewById(R.id.logo);
        // The logo file name is built from the user's code plus "_logo.jpg", and the lookup is
        // scoped by the user's company code.
        Drawable d = HelperApp.getLogoDrawable(context, "add_logo_", StringViewUtils.appendUserCode(this.usuario, new StringBuilder(), "_logo.jpg"), this.usuario.getPermisos().codigoempresa);
        logo.setImageDrawable(d);

        // Taken from the page that is being built, which replaces any earlier page's reference.
        zoomLayout = imageLayout.findViewById(R.id.zoomlayout);


        //Encabezado
        TextView pedidoTxt2 = imageLayout.findViewById(R.id.preview_txt2);
        TextView pedidoNro = imageLayout.findViewById(R.id.preview_nro);
        TextView pedidoNroComprobante = imageLayout.findViewById(R.id.preview_nro_comprobante);
        TextView pedidoFecha = imageLayout.findViewById(R.id.preview_fecha);
        TextView pedidoCliente = imageLayout.findViewById(R.id.preview_cliente);
        TextView pedidoDomicilio = imageLayout.findViewById(R.id.preview_domicilio);
        TextView pedidoIva = imageLayout.findViewById(R.id.preview_iva);
        TextView pedidoIvaImpTxt = imageLayout.findViewById(R.id.iva_imp_txt2);
        TextView pedidoLocalidad = imageLayout.findViewById(R.id.preview_localidad);
        TextView pedidoCuit = imageLayout.findViewById(R.id.preview_cuit);
        TextView pedidoDoment = imageLayout.findViewById(R.id.preview_doment);
        TextView pedidoFechaent = imageLayout.findViewById(R.id.preview_fechaent);
        TextView pedidoFechaentTxt = imageLayout.findViewById(R.id.fechaent_txt);
        TextView pedidoCondicion = imageLayout.findViewById(R.id.preview_condicion);
        TextView pedidoVendedor = imageLayout.findViewById(R.id.preview_vendedor);
        TextView pedidoCodigo = imageLayout.findViewById(R.id.preview_codigo);
        TextView pedidoObservaciones = imageLayout.findViewById(R.id.preview_observaciones);

        //pie de pagina
        TextView pedidoTotal = imageLayout.findViewById(R.id.preview_total);
        TextView pedidoBonificaporcTxt = imageLayout.findViewById(R.id.bonificaporc_txt);
        TextView pedidoBonificaporc = imageLayout.findViewById(R.id.preview_bonificaporc);
        TextView pedidoItems = imageLayout.findViewById(R.id.preview_items);
        TextView pedidoSubTotal = imageLayout.findViewById(R.id.preview_subtotal);
        TextView pedidoNeto = imageLayout.findViewById(R.id.preview_neto);
        TextView pedidoImpinternos = imageLayout.findViewById(R.id.preview_impinternos);
        TextView pedidoIva21 = imageLayout.findViewById(R.id.preview_iva21_imp);
        LinearLayout liVendedor = imageLayout.findViewById(R.id.li_vendedor);
        LinearLayout liPrecios = imageLayout.findViewById(R.id.li_precios);
        TextView pedidoMensaje = imageLayout.findViewById(R.id.preview_mensaje);
        TextView pedidoEmpresa = imageLayout.findViewById(R.id.preview_empresa);
        TextView pedidoComServer = imageLayout.findViewById(R.id.preview_com_server);
        TextView total_txt = imageLayout.findViewById(R.id.total_txt);
        LinearLayout liCondicion = imageLayout.findViewById(R.id.li_condicion);

        TextView vendedorTxt = imageLayout.findViewById(R.id.vendedor_txt);

        //datos para perfil
        String tagPerfil = "";
        // The same database instance serves the profile label, the tax-responsibility text, the
        // company name and the vendor lookup below.
        AppDatabase db = AppDatabase.getInstance(context);
        // When shared config is enabled, rows from any company qualify. Otherwise only rows whose
        // empresa matches the user's company code count.
        boolean isSharedEnabled = db.isConfigShared(usuario.getPermisos().codigoempresa);
        // Column 1 of each appconfig row is read as a JSON object with campo, empresa and valor
        // keys.
        Cursor configRows = db.getTableRows("appconfig");

        // Every row is scanned without stopping early, so when several TAGPERFIL rows qualify, the
        // last one read wins. A row whose JSON fails to parse is skipped after its stack trace is
        // printed.
        if (configRows != null && configRows.moveToFirst()) {
            do {
                try {
                    JSONObject configRow = new JSONObject(configRows.getString(1));
                    if (configRow.getString("campo").equals("TAGPERFIL")) {
                        if (isSharedEnabled || configRow.getString("empresa").equals(usuario.getPermisos().codigoempresa)) {
                            tagPerfil = configRow.getString("valor");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (configRows.moveToNext());
        }
        // The cursor is closed whether or not it had any rows.
        if (configRows != null) {
            configRows.close();
        }

        // An empty result leaves the seller label as the layout defines it.
        if (!tagPerfil.equals("")) {
            vendedorTxt.setText(tagPerfil);
        }

        // An empty identificador marks the client as eventual. The label changes here, and the
        // shown code falls back to idweb on the next line.
        if (cliente.getIdentificador().equals("")) {
            ((TextView) imageLayout.findViewById(R.id.cliente_txt)).setText("Cliente Eventual: ");
        }

        // For example, an empty identificador with idweb W12 gives "(W12) | " followed by the
        // client name.
        StringBuilder clien = new StringBuilder("(").append(cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()).append(") | ");
        UiHelpers.formatToView("%s", new Object[]{cliente.getName()}, clien, pedidoCliente);

        // A CUIT of exactly "0" is printed as NO INFORMADO, and any other value is printed as is.
        pedidoCuit.setText(String.format("%s", new Object[]{(cliente.getCuit().equals("0") ? "NO INFORMADO" : cliente.getCuit())}));
        pedidoDomicilio.setText(String.format("%s", new Object[]{cliente.getAddress()}));
        pedidoIva.setText(db.getTipoRes(cliente.getTipoResponsable()));
        // An empty postal code prints as "----". For example, with an empty code the line reads
        // "(----) - " followed by location and province.
        pedidoLocalidad.setText(String.format("(%s) - %s - %s",
                new Object[]{cliente.getCodigoPostal().isEmpty() ? "----" : cliente.getCodigoPostal(), cliente.getLocation(), cliente.getProvince()}));
        // A delivery address that is not JSON is plain text. A JSON one holds
        // step1.fields, and only fields 0, 4 and 5 are used. For example, "Street 1", "" and
        // "Town" give "Street 1, Town". With fewer than six fields the JSONException is caught
        // before anything is assigned, so the address prints empty.
        if (!HelperApp.isValidJson(remito.getRemisionesModel().getDomicilioEntrega())) {
            // The non-JSON delivery address is shown verbatim.
            pedidoDoment.setText(remito.getRemisionesModel().getDomicilioEntrega());
        } else {
            // Starts empty so that a missing step1 or fields key, or a parse failure, leaves the
            // address blank rather than partly filled.
            String result = "";
            try {
                JSONObject object = new JSONObject(remito.getRemisionesModel().getDomicilioEntrega());
                if (object.has("step1")) {
                    JSONObject data = object.getJSONObject("step1");
                    if (data.has("fields")) {
                        JSONArray fields = data.getJSONArray("fields");
                        JSONObject field1 = fields.getJSONObject(0);
                        JSONObject field5 = fields.getJSONObject(4);
                        JSONObject field6 = fields.getJSONObject(5);
                        result = field1.getString("value");

                        if (!field5.getString("value").equals("")) {
                            result += ", " + field5.getString("value");
                        }

                        if (!field6.getString("value").equals("")) {
                            result += ", " + field6.getString("value");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set after the try block, so the view always receives the text built so far.
            pedidoDoment.setText(result);
        }

        // The condition row is only made visible when the description is non-empty. Otherwise it
        // keeps its layout visibility.
        String condicion;
        if (!(condicion = HelperApp.getCondicionVentaDescripcion(context, remito.getRemisionesModel().getCondition(), cliente.getEmpresa())).equals("")) {
            liCondicion.setVisibility(View.VISIBLE);
            pedidoCondicion.setText(condicion);
        }

        // The checks below are plain substring searches on this configuration string.
        String config = AppDatabase.getInstance(context).getClienteConfig(usuario.getPermisos().codigoempresa);
        boolean cons;
        int marca = 0;

        // Either marker hides the bonus and IVA rows and sets marca to 2, which adds the MARCA
        // column. The bonus row can still be shown again further down when a "001" entry exists,
        // because that later step runs after this one.
        if (config.contains("acme norte") || config.contains("acme sur")) {
            StringViewUtils.setViewsVisibility(imageLayout, R.id.libon, View.GONE, R.id.li_iva, View.GONE);
            marca = 2;
        }

        // The message view is always hidden.
        pedidoMensaje.setVisibility(View.GONE);

        // A match here adds the MARCA column in the same way as marca 2, but hides nothing.
        cons = config.contains("acmedemo");

        // Shown above the remito's comment in the observations field. It joins the associated
        // comprobante's type name and number with " | ".
        final String pedidoImpr = "Comprobante asociado: " + remito.getRemisionesModel().getComprobante2Model().tiponom + " | " + remito.getRemisionesModel().getComprobante2Model().nro;
        // The vendor block is filled only when the remito's user has role "4".
        boolean codigonro = remito.getUsuarioModel().getRol().equals("4");

        // Converts the stored "yyyy-MM-dd HH:mm:ss" timestamp to a day/month/year display.
        pedidoFecha.setText(HelperApp.convertDate(remito.fecha, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        pedidoTxt2.setText("Remito Entrega");

        // A null or empty number shows the placeholder pattern instead.
        pedidoNro.setText(String.format("Nro.: %s",
                new Object[]{(remito.nro == null || remito.nro.equals("")) ? "(XXXX-XXXXXXXX)" : remito.nro}));
        pedidoNroComprobante.setText("REMITO | " + remito.getRemisionesModel().getNumero());

        // Starts as the remito user's id. It is replaced by the looked-up name only in the vendor
        // block, and only when that lookup finds a row.
        String feder = remito.getUsuarioModel().getIdUsuario();
        pedidoEmpresa.setText(db.getEmpresaNombre(remito.getEmpresa()));

        String obs = remito.comentario;
        pedidoComServer.setText(remito.com_server);

        // An empty delivery date hides both the label and the value. Otherwise each dash becomes a
        // slash, so a yyyy-MM-dd value shows as yyyy/MM/dd.
        String remFechaEnt = remito.getRemisionesModel().getComprobante2Model().fechaentrega;
        if (remFechaEnt.equals("")) {
            pedidoFechaent.setVisibility(View.GONE);
            pedidoFechaentTxt.setVisibility(View.GONE);
        } else {
            pedidoFechaent.setText(remFechaEnt.replaceAll("-", "/"));
        }

        // The same bonus/surcharge list feeds both the whole-document totals and each line's
        // totals.
        ArrayList<BonificacionRecargo> selectedBonificacionRecargoArrayList = remito.getRemisionesModel().getBoniRec();
        // Gson parses the comprobante's JSON into an array of products. This full list, not the
        // page's group, drives the footer and the item count.
        ProductMinModel[] productlistColl = new com.google.gson.Gson().fromJson(remito.getRemisionesModel().getComprobante2Model().json, ProductMinModel[].class);
        // Used only for the Items footer, so every page shows the total number of products in the
        // document.
        int cant = productlistColl.length;

        // Computed once per page over the whole product list, with both boolean flags false. The
        // condition row, the bonus row, the footer subtotal, the net, the IVA breakdown and the
        // total all read from this dictionary.
        final Dictionary b = HelperApp.calculateTotals(this.context, new ArrayList<>(Arrays.asList(productlistColl)), selectedBonificacionRecargoArrayList, false, false, this.currencySymbol);

        // The "002" entry drives the condition-of-sale row and the "001" entry drives the general
        // bonus row.
        BonificacionRecargo recargo = remito.getRemisionesModel().findBonificacionRecargo("002");
        BonificacionRecargo recargo2 = remito.getRemisionesModel().findBonificacionRecargo("001");

        LinearLayout liCondicionBon = imageLayout.findViewById(R.id.li_bonificacion_cond);
        TextView pedidoBonificaporcTxtCond = imageLayout.findViewById(R.id.bonificaporc_txt_cond);
        TextView pedidoBonificaporcCond = imageLayout.findViewById(R.id.preview_bonificaporc_cond);

        // A brType of "B" is labelled as a bonus, and any other type as a surcharge. The amount is
        // shown as an absolute value, so only the label carries the direction.
        if (recargo != null && recargo.getBrType() != null) {
            liCondicionBon.setVisibility(View.VISIBLE);
            String format = (recargo.getBrType().equals("B"))
                    ? "Boni. Cond. Venta (%s%%): "
                    : "Rec. Cond. Venta (%s%%): ";
            // The doubled %% prints a literal percent sign after the formatted rate.
            pedidoBonificaporcTxtCond.setText(String.format(format, new Object[]{HelperApp.formatNumber(context, (Double) b.get("KEY_BONI_COND_PER"))}));

            UiHelpers.formatToView("%s", new Object[]{HelperApp.formatNumber(context, Math.abs((Double) b.get("KEY_BONI_COND")))}, new StringBuilder().append(this.currencySymbol), pedidoBonificaporcCond);
        } else {
            liCondicionBon.setVisibility(View.GONE);
        }

        // Only the presence of the "001" entry matters here, not its type. This also re-shows the
        // row when the configuration check above had hidden it.
        if (recargo2 != null) {
            LinearLayout liBon = imageLayout.findViewById(R.id.libon);
            liBon.setVisibility(View.VISIBLE);
            // The rate comes from the general-bonus percentage in the whole-document totals.
            pedidoBonificaporcTxt.setText(String.format("Bonificación (%s%%):", new Object[]{HelperApp.formatNumber(context, (Double) b.get("KEY_BONI_GEN_PER"))}));

            // The amount is shown as an absolute value with the currency symbol in front.
            UiHelpers.formatToView("%s", new Object[]{HelperApp.formatNumber(context, Math.abs((Double) b.get("KEY_BONI_GEN")))}, new StringBuilder().append(this.currencySymbol), pedidoBonificaporc);
        } else {
            // Hidden whenever there is no "001" entry.
            imageLayout.findViewById(R.id.libon).setVisibility(View.GONE);
        }

        // The code is formatted from the logged-in user's role and id, while the name beside it
        // comes from the remito's user.
        if (codigonro) {
            String COD_usuario = db.formatCodigo(context, usuario.getRol(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
            // Looks up the remito user's id with type argument 4, scoped to the user's company.
            // Column 0 of the first row is JSON whose nombre becomes the vendor name.
            Cursor cursor = db.queryVendorOrTranspor(feder, 4, usuario.getPermisos().codigoempresa);
            // When there are no rows or the JSON fails to parse, feder keeps the raw user id.
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    feder = new JSONObject(cursor.getString(0)).getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
            liVendedor.setVisibility(View.VISIBLE);
            pedidoCodigo.setText("(" + COD_usuario + ") | " + remito.getUsuarioModel().getName());
            pedidoVendedor.setText(feder);
        }

        // The comprobante reference always comes first, and the comment follows on a new line.
        pedidoObservaciones.setText(pedidoImpr + "\n" + obs);

        //begin table creation
        final TableLayout table = imageLayout.findViewById(R.id.table);

        // Spaces are turned back into '+', a Base64 alphabet character, before decoding. The
        // decoded bytes are shown as a bitmap.
        if (remito.firma != null && remito.firma.length() > 0) {
            ImageView imageFirma = imageLayout.findViewById(R.id.imgFirma);
            imageFirma.setVisibility(View.VISIBLE);
            byte[] decodedString = Base64.decode(remito.firma.replaceAll(" ", "+"), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ((ImageView) imageLayout.findViewById(R.id.imgFirma)).setImageBitmap(decodedByte);

        } else {
            // With no signature, the image view is hidden.
            imageLayout.findViewById(R.id.imgFirma).setVisibility(View.GONE);
        }

        // The observation is HTML-encoded before it goes inside the bold markup, so characters
        // such as < are shown literally instead of being parsed.
        if (remito.observacion != null && remito.observacion.length() > 0) {
            imageLayout.findViewById(R.id.tvObservacionFirma).setVisibility(View.VISIBLE);
            ((TextView) imageLayout.findViewById(R.id.tvObservacionFirma)).setText(Html.fromHtml("<b>OBSERVACIÓN FIRMA:</b> " + TextUtils.htmlEncode(remito.observacion)));
        } else {
            // With no observation, the view is hidden.
            imageLayout.findViewById(R.id.tvObservacionFirma).setVisibility(View.GONE);
        }

        LayoutParams row_Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

        TableRow row;
        TableRow.LayoutParams textParams;

        // The header row uses the brown background and bold 5.5dip cells. Data rows use no
        // background and mostly 6.5dip cells.
        row = new TableRow(context);
        row.setBackground(context.getDrawable(R.color.marron_back));
        row.setLayoutParams(row_Params);

        // Header column order is ART, DETALLE, optional MARCA, CANT, PRECIO, optional DTO,
        // optional IMP. INT., optional IVA, then TOTAL.
        addCell(row, "ART", 5.5f, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f), Gravity.END, Typeface.BOLD);
        textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
        textParams.leftMargin = 10;

        addCell(row, "DETALLE", 5.5f, textParams, Gravity.LEFT, Typeface.BOLD);
        // Must match the MARCA condition in the data rows, or the columns shift.
        if (marca == 2 || cons) {

            textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
            textParams.leftMargin = 10;
            addCell(row, "MARCA", 5.5f, textParams, Gravity.LEFT, Typeface.BOLD);
        }
        addCell(row, "CANT", 5.5f, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f), Gravity.END, Typeface.BOLD);
        textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
        textParams.leftMargin = 10;
        addCell(row, "PRECIO", 5.5f, textParams, Gravity.END, Typeface.BOLD);
        // Each optional header below is tied to the same flag as its data cell.
        if (showDto) {
            textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
            textParams.leftMargin = 20;
            addCell(row, "DTO", 5.5f, textParams, Gravity.END, Typeface.BOLD);
        }
        if (showImpInterno) {
            textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
            textParams.leftMargin = 10;
            addCell(row, "IMP. INT.", 5.5f, textParams, Gravity.END, Typeface.BOLD);
        }
        if (showIva) {
            textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
            textParams.leftMargin = 20;
            addCell(row, "IVA ", 5.5f, textParams, Gravity.END, Typeface.BOLD);
        }
        // The total column gets a right margin instead of a left one, as the data rows' total cell
        // does.
        textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
        textParams.rightMargin = 5;
        addCell(row, "TOTAL", 5.5f, textParams, Gravity.END, Typeface.BOLD);

        UiHelpers.addRowWithParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, table, row);

        // Accumulates per page, from this page's group only, unlike the footer subtotal and net,
        // which cover all products.
        double impInterno, impInternosTotal = 0;
        // Selects the products for the page being built.
        ArrayList<ProductMinModel> products = productGroups.get(position);

        for (ProductMinModel model : products) {
            // Totals are computed for a list holding only this product, with the last flag true.
            // The IVA and TOTAL cells of this row read from this dictionary.
            Dictionary dict = HelperApp.calculateTotals(this.context,
                    new ArrayList<>(Arrays.asList(model)),
                    selectedBonificacionRecargoArrayList,
                    false, true, this.currencySymbol);

            String pedidoColArt = model.getIdentificador();
            String pedidoColProd = model.getName();
            String pedidoColCant = model.getNumber();
            // The list price string must parse as a double. It is shown before any discount.
            String pedidoColPrecio = this.currencySymbol + HelperApp.formatNumber(context, Double.parseDouble(model.getPreciolista()));
            String pedidoColTotal;
            String pedidoColRubro = model.getRubro();
            // A discount list containing "100%" zeroes this line's internal tax and IVA.
            boolean _100percent = model.getDescuentos().contains("100%");

            TableRow.LayoutParams row2_Param = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            row = new TableRow(context);
            row.setLayoutParams(row2_Param);

            addCell(row, pedidoColArt, 6.5f, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f), Gravity.END, 0);
            textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
            textParams.leftMargin = 10;

            addCell(row, pedidoColProd, 6.5f, textParams, Gravity.LEFT, 0);

            if (marca == 2 || cons) {
                textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
                textParams.leftMargin = 10;
                addCell(row, pedidoColRubro, 6.5f, textParams, Gravity.LEFT, 0);
            }

            textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);

            // A scanned item shows uSumCantidad divided by uCantidad, so 12 and 6 show as 2.
            // Otherwise the stored quantity string is parsed and shown.
            if (model.scan) {
                addCell(row, HelperApp.formatNumber(context, model.getUSumCantidad() / model.getUCantidad()), 5.5f, textParams, Gravity.END, 0);
            } else {
                addCell(row, HelperApp.formatNumber(context, Double.parseDouble(pedidoColCant)), 5.5f, textParams, Gravity.END, 0);
            }

            // The PRECIO column always shows the undiscounted list price.
            addCell(row, pedidoColPrecio, 6.5f, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f), Gravity.END, 0);

            //totales + dto
            double cantidad = Double.parseDouble(model.getNumber());
            double precio = Double.parseDouble(model.getPreciolista());
            double descuento = model.getDto();
            double descuento1 = model.getDto1();
            double descuento2 = model.getDto2();
            double descuento3 = model.getDto3();
            double descuento4 = model.getDto4();
            if (!(model.getDesprea().equals("0") || model.getDesprea().equals("0.0") || model.getDesprea().equals(""))) {
                // only checks that the value parses; the result is not used
                Double.parseDouble(model.getDesprea());
            }
            // Element 0 is subtracted from the list price, so it is a per-unit amount. For
            // example, price 100 and element 0 equal to 15 give a subTotal of 85, and 3 units give
            // a subTotalCantidad of 255.
            double _dtoP = HelperApp.applyDiscounts(this.context, precio, descuento, descuento1, descuento2, descuento3, descuento4, model.getDesprea(), model.getDtopromo())[0];
            double subTotal, subTotalCantidad;

            // The DTO cell shows the per-unit discount. If formatting throws, it falls back to the
            // raw double after the symbol.
            if (showDto) {
                String precioUnitario = this.currencySymbol + _dtoP;
                try {
                    precioUnitario = this.currencySymbol + HelperApp.formatNumber(context, _dtoP);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                addCell(row, precioUnitario, 6.5f, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f), Gravity.END, 0);
            }

            subTotal = precio - _dtoP;
            // Per-unit net times quantity gives the line's net after discount.
            subTotalCantidad = subTotal * cantidad;

            double dtoGen = subTotal * 0.0;

            if (model.getApboni().equals("0")) {
                dtoGen = 0;
            }
            // The internal-tax cell appears only when its column is enabled. An impinternos value
            // of -1 or a 100% discount gives 0, and neither adds to the page sum.
            if (showImpInterno) {
                if (!_100percent) {
                    if (model.getImpinternos() != -1) {
                        impInterno = model.getImpinternos();
                        // For example, an internal tax of 2.5 on 4 units adds 10 to the page sum.
                        impInternosTotal = impInterno * cantidad + impInternosTotal;
                    } else {
                        impInterno = 0;
                    }
                } else {
                    impInterno = 0;
                }

                textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
                textParams.rightMargin = 5;

                // The cell shows the per-unit internal tax, rounded and prefixed with the symbol.
                String impiText = StringViewUtils.appendRoundedAmount(context, impInterno, StringViewUtils.newBuilder(this.currencySymbol));
                addCell(row, impiText, 6.5f, textParams, Gravity.END, 0);
            }

            double porcIva;
            double ivaTot, unitarioParcial, totalLinea, unitarioConIva, unitarioFinal;
            // The IVA rate is iva2 unless it is -1, in which case it falls back to iva. For
            // example, 21% on a per-unit net of 85 gives 17.85.
            if (!_100percent) {
                if (model.getIva2() == -1) {
                    porcIva = model.getIva();
                    ivaTot = (porcIva / 100) * (subTotal - dtoGen);
                } else {
                    porcIva = model.getIva2();
                    ivaTot = (porcIva / 100) * (subTotal - dtoGen);
                }
            } else {
                ivaTot = 0;
            }

            final boolean isIva2 = model.getIva2() != -1;
            // The IVA amount cell is filled only when iva2 is -1 and the line's totals are not of
            // type IVA_2. An enabled column otherwise gets an empty cell, which keeps the later
            // cells under their headers.
            if (showIva && !isIva2 && !dict.get("KEY_IVA_TYPE").equals("IVA_2")) {
                textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
                addCell(row, this.currencySymbol + HelperApp.formatNumber(context, (Double) dict.get("KEY_IVA")), 6.5f, textParams, Gravity.END, 0);
            } else if (showIva) {
                textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
                addCell(row, "", 6.5f, textParams, Gravity.END, 0);
            }

            if (model.scan) {
                totalLinea = model.getUSumPrecio();
            } else if (!_100percent) {

                if (model.getIva2() != -1) {

                    if (cliente.getBoni2().equals("-1")) {
                        if (!showImpInterno) {
                            unitarioFinal = subTotal - dtoGen;
                            totalLinea = unitarioFinal * cantidad;
                        } else {
                            unitarioParcial = subTotal - dtoGen;
                            double impInternoUnitario = model.getImpinternos();
                            unitarioFinal = unitarioParcial + impInternoUnitario;
                            totalLinea = unitarioFinal * cantidad;
                        }
                    } else {
                        if (!showImpInterno) {
                            totalLinea = subTotalCantidad;
                        } else {
                            unitarioParcial = (model.getImpinternos() + subTotal);
                            totalLinea = unitarioParcial * cantidad;
                        }
                    }
                } else {

                    if (cliente.getBoni2().equals("-1")) {
                        if (!showImpInterno) {
                            unitarioParcial = (subTotal - dtoGen) + ivaTot;
                            totalLinea = unitarioParcial * cantidad;
                        } else {
                            unitarioParcial = subTotal - dtoGen;
                            double impInternoUnitario = model.getImpinternos();
                            unitarioFinal = unitarioParcial + impInternoUnitario + ivaTot;
                            totalLinea = (unitarioFinal) * cantidad;
                        }
                    } else {

                        if (!showImpInterno) {
                            double importeIva = subTotal + ivaTot;
                            totalLinea = importeIva * cantidad;
                        } else {
                            unitarioParcial = subTotal + model.getImpinternos();
                            unitarioConIva = unitarioParcial + ivaTot;
                            totalLinea = unitarioConIva * cantidad;
                        }
                    }
                }
            } else {
                totalLinea = 0;
            }

            pedidoColTotal = String.format("%s%s.-",
                    new Object[]{this.currencySymbol, HelperApp.formatNumber(context, totalLinea)});

            // The total cell gets a right margin and normal style, like the header's last column.
            textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .1f);
            textParams.rightMargin = 5;
            // A scanned item shows its summed price directly. Otherwise an IVA_2 line shows
            // KEY_ENCANTA_TOTAL_P and any other line shows KEY_TOTAL, each followed by ".-".
            if (model.scan) {
                addCell(row, String.format("%s%s.-", currencySymbol, HelperApp.formatNumber(context, model.getUSumPrecio())), 6.5f, textParams, Gravity.END, Typeface.NORMAL);
            } else {
                addCell(row, dict.get("KEY_IVA_TYPE").equals("IVA_2")
                                ? String.format("%s%s.-",
                                new Object[]{
                                        this.currencySymbol, HelperApp.formatNumber(context, (Double) dict.get("KEY_ENCANTA_TOTAL_P"))
                                }) :
                                String.format("%s%s.-",
                                        new Object[]{this.currencySymbol, HelperApp.formatNumber(context, (Double) dict.get("KEY_TOTAL"))}), 6.5f,
                        textParams, Gravity.END, Typeface.NORMAL);
            }

            // Each product row is appended after the header, in list order.
            UiHelpers.addRowWithParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, table, row);
        }

        // Subtotal and net rows are always shown, even though the configuration check can hide the
        // bonus and IVA rows.
        StringViewUtils.setViewsVisibility(imageLayout, R.id.li_subtotal, View.VISIBLE, R.id.li_neto, View.VISIBLE);

        // The internal-tax footer appears only when this page's accumulated sum is non-zero, so
        // pages without internal tax leave it hidden.
        if (impInternosTotal != 0) {
            imageLayout.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
            pedidoImpinternos.setText(this.currencySymbol + HelperApp.formatNumber(context, impInternosTotal));
        }

        // sub total
        pedidoSubTotal.setText(this.currencySymbol + HelperApp.formatNumber(context, (Double) b.get("KEY_SUBTOTAL")));

        //Neto gravado
        pedidoNeto.setText(this.currencySymbol + HelperApp.formatNumber(context, (Double) b.get("KEY_NETO")));

        // Holds one entry per IVA rate in the whole document. Titles and amounts are built in
        // parallel so that line k of each view describes the same rate.
        ArrayList<IvaModel> ivas = (ArrayList<IvaModel>) b.get("KEY_IVA_ALL");
        String ivaTitles = "";
        String ivaValues = "";
        // A newline goes before every entry except the first. For example, rates 21 and 10.5 give
        // two title lines, "IVA 21%:" then "IVA 10.5%:", with matching amount lines.
        for (int k = 0; k < ivas.size(); k++) {
            if (k > 0) {
                ivaTitles = UiHelpers.concatTwo(ivaTitles, "\n");
                ivaValues = UiHelpers.concatTwo(ivaValues, "\n");
            }

            ivaTitles = StringViewUtils.appendFormattedArgs("IVA %s%%:", new Object[]{HelperApp.formatNumber(context, ivas.get(k).getPercentage())}, StringViewUtils.newBuilder(ivaTitles));
            ivaValues = StringViewUtils.appendFormattedArgs(UiHelpers.concatTwo(currencySymbol, "%s"), new Object[]{HelperApp.formatNumber(context, ivas.get(k).getValue())}, StringViewUtils.newBuilder(ivaValues));
        }

        //IVA y Total IVA
        pedidoIvaImpTxt.setText(ivaTitles);
        // An empty list leaves both views empty.
        pedidoIva21.setText(ivaValues);

        //Items
        pedidoItems.setText(String.valueOf(cant));

        //Total
        total_txt.setText(String.format("TOTAL %s", HelperApp.getCurrency(this.context, this.cliente.getMoneda()).getAcronym()));
        if (b.get("KEY_IVA_TYPE").equals("IVA_2")) {
            UiHelpers.formatToView("%s", new Object[]{HelperApp.formatNumber(context, (Double) b.get("KEY_TOTAL"))}, StringViewUtils.newBuilder(this.currencySymbol), pedidoTotal);
        } else {
            UiHelpers.formatToView("%s", new Object[]{HelperApp.formatNumber(context, (Double) b.get("KEY_TOTAL"))}, StringViewUtils.newBuilder(this.currencySymbol), pedidoTotal);
        }

        // Added at index 0 of the container. The returned root view is the key that
        // isViewFromObject and destroyItem receive.
        view.addView(imageLayout, 0);
        return imageLayout;

    }

    /**
     * One page per product group. An empty outer list gives no pages.
     */
    @Override
    public int getCount() {
        return this.productGroups.size();
    }

    /**
     * No state is saved, and restoreState ignores what it receives, so pages are always rebuilt
     * from the fields.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Adds one black text cell. The size is in dip, and typefaceStyle takes a Typeface style constant,
     * where 0 is normal.
     */
    public void addCell(TableRow row, String text, float textSize, TableRow.LayoutParams params, int gravity, int typefaceStyle) {
        // A new TextView is appended at the end of the row on each call, so the call order fixes
        // the column order.
        TextView cell = new TextView(context);
        cell.setText(text);
        cell.setGravity(gravity);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        cell.setLayoutParams(params);
        // Passing a null typeface with a style selects the default family in that style.
        cell.setTypeface(null, typefaceStyle);
        cell.setTextColor(Color.BLACK);
        row.addView(cell);
    }

    /**
     * The key is the page's root view, so casting it and removing it from the container undoes
     * instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Matches by equality because instantiateItem returns the page view itself as the key.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
