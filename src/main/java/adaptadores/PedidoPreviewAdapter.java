/*
 * Builds the pages of a ViewPager that previews a comodato: `getCount` gives one page per inner
 * list of `productGroups`, and `instantiateItem` inflates `pedido_preview` for a position and
 * fills it. Every page repeats the same header, built from the client, the comodato, the user's
 * permissions and the `appconfig` rows in `AppDatabase`. When the delivery address is JSON, the
 * header shows it as a two-column table. Only the product table differs between pages, since it
 * lists just the group at that position. `addCell` builds every table cell. Nothing is saved or
 * restored, so pages are always rebuilt from the data given to the constructor.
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
import modelos.ComodatoModel;
import modelos.PermisoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PedidoPreviewAdapter extends androidx.viewpager.widget.PagerAdapter {
    public final Context context;
    public final ClienteModel cliente;
    public final ComodatoModel comodato;
    /**
     * The outer index is the page position, and each inner list holds the products shown on that
     * page.
     */
    public final ArrayList<ArrayList<ProductMinModel>> productGroups;
    /**
     * Overwritten on each `instantiateItem`, so it holds the zoom layout of the page built most
     * recently, which the ViewPager may build ahead of the visible one.
     */
    public ZoomLayout zoomLayout;
    public final UsuarioModel usuario;
    public final LayoutInflater inflater;

    @Override
    public final int getCount() {
        // An empty outer list gives a pager with zero pages.
        return this.productGroups.size();
    }

    public PedidoPreviewAdapter(Context context, ClienteModel cliente, ComodatoModel comodato, UsuarioModel usuarioModel, ArrayList<ArrayList<ProductMinModel>> productGroups) {
        this.context = context;
        this.productGroups = productGroups;
        this.cliente = cliente;
        this.comodato = comodato;
        this.usuario = usuarioModel;
        // Created once here and reused for every page inflated later.
        this.inflater = LayoutInflater.from(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The key object returned by `instantiateItem` is the inflated root view itself, so a page
        // matches its key only when they are the same view.
        return view.equals(object);
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        // Inflated without attaching to the container; the view is added by hand at the end of
        // `instantiateItem`.
        View inflate = this.inflater.inflate(R.layout.pedido_preview, viewGroup, false);
        // The tag carries the position; for example page 2 gets "view2", so `findViewWithTag` can
        // locate a given page.
        inflate.setTag("view" + i);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.logo);
        StringBuilder sb = new StringBuilder();
        UsuarioModel usuarioModel = this.usuario;
        String logoName = StringViewUtils.appendUserCode(usuarioModel, sb, "_logo.jpg");
        String codigoempresa = usuarioModel.getPermisos().codigoempresa;
        Context context = this.context;
        imageView.setImageDrawable(HelperApp.getLogoDrawable(context, "add_logo_", logoName, codigoempresa));
        this.zoomLayout = (ZoomLayout) inflate.findViewById(R.id.zoomlayout);
        TextView titleText = (TextView) inflate.findViewById(R.id.preview_txt2);
        TextView nroText = (TextView) inflate.findViewById(R.id.preview_nro);
        TextView fechaText = (TextView) inflate.findViewById(R.id.preview_fecha);
        TextView clienteText = (TextView) inflate.findViewById(R.id.preview_cliente);
        TextView domicilioText = (TextView) inflate.findViewById(R.id.preview_domicilio);
        TextView ivaText = (TextView) inflate.findViewById(R.id.preview_iva);
        TextView localidadText = (TextView) inflate.findViewById(R.id.preview_localidad);
        TextView cuitText = (TextView) inflate.findViewById(R.id.preview_cuit);
        TextView domEntText = (TextView) inflate.findViewById(R.id.preview_doment);
        TextView fechaEntText = (TextView) inflate.findViewById(R.id.preview_fechaent);
        TextView fechaEntLabel = (TextView) inflate.findViewById(R.id.fechaent_txt);
        TextView condicionText = (TextView) inflate.findViewById(R.id.preview_condicion);
        TextView transportistaText = (TextView) inflate.findViewById(R.id.preview_transportista);
        TextView vendedorText = (TextView) inflate.findViewById(R.id.preview_vendedor);
        TextView codigoText = (TextView) inflate.findViewById(R.id.preview_codigo);
        TextView observacionesText = (TextView) inflate.findViewById(R.id.preview_observaciones);
        TextView totalText = (TextView) inflate.findViewById(R.id.preview_total);
        TextView bonificaPorcLabel = (TextView) inflate.findViewById(R.id.bonificaporc_txt);
        TextView bonificaPorcText = (TextView) inflate.findViewById(R.id.preview_bonificaporc);
        TextView itemsText = (TextView) inflate.findViewById(R.id.preview_items);
        TextView subtotalText = (TextView) inflate.findViewById(R.id.preview_subtotal);
        TextView netoText = (TextView) inflate.findViewById(R.id.preview_neto);
        TextView impInternosText = (TextView) inflate.findViewById(R.id.preview_impinternos);
        TextView iva21Text = (TextView) inflate.findViewById(R.id.preview_iva21_imp);
        LinearLayout vendedorLayout = (LinearLayout) inflate.findViewById(R.id.li_vendedor);
        LinearLayout preciosLayout = (LinearLayout) inflate.findViewById(R.id.li_precios);
        TextView mensajeText = (TextView) inflate.findViewById(R.id.preview_mensaje);
        TextView empresaText = (TextView) inflate.findViewById(R.id.preview_empresa);
        TextView comServerText = (TextView) inflate.findViewById(R.id.preview_com_server);
        TextView mensajeEnvioText = (TextView) inflate.findViewById(R.id.preview_mensaje_envio);
        LinearLayout condicionLayout = (LinearLayout) inflate.findViewById(R.id.li_condicion);
        TextView vendedorLabel = (TextView) inflate.findViewById(R.id.vendedor_txt);
        PermisoModel permisos = usuarioModel.getPermisos();
        String codigoEmpresaConfig = permisos.codigoempresa;
        AppDatabase db = AppDatabase.getInstance(context);
        boolean isConfigShared = db.isConfigShared(codigoEmpresaConfig);
        // Each `appconfig` row holds JSON in column 1 with "campo", "empresa" and "valor" keys.
        Cursor tableRows = db.getTableRows("appconfig");
        String tagPerfil = "";
        // The loop does not stop at the first match, so when several `TAGPERFIL` rows qualify, the
        // last one read wins. Rows whose JSON fails to parse are printed and skipped.
        if (tableRows != null && tableRows.moveToFirst()) {
            do {
                try {
                    JSONObject config = new JSONObject(tableRows.getString(1));
                    // When the config is shared, a `TAGPERFIL` row from any company matches;
                    // otherwise its "empresa" must equal the user's company code.
                    if (config.getString("campo").equals("TAGPERFIL") && (isConfigShared || config.getString("empresa").equals(codigoEmpresaConfig))) {
                        tagPerfil = config.getString("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (tableRows.moveToNext());
        }
        // Closed whether or not any row was read; a null cursor leaves `tagPerfil` empty.
        if (tableRows != null) {
            tableRows.close();
        }
        // An empty tag keeps the label text that comes from the layout.
        if (!tagPerfil.equals("")) {
            vendedorLabel.setText(tagPerfil);
        }
        ClienteModel clienteModel = this.cliente;
        // An empty identifier marks an eventual client. For that client the label changes and the
        // web id is shown in its place; for example an identifier of "" and an idweb of "57" give
        // "(57) | " followed by the name.
        boolean esEventual = clienteModel.getIdentificador().equals("");
        if (esEventual) {
            ((TextView) inflate.findViewById(R.id.cliente_txt)).setText("Cliente Eventual: ");
        }
        StringBuilder clienteBuilder = new StringBuilder("(");
        clienteBuilder.append(esEventual ? clienteModel.getIdweb() : clienteModel.getIdentificador());
        clienteBuilder.append(") | ");
        UiHelpers.formatToView("%s", new Object[]{clienteModel.getName()}, clienteBuilder, clienteText);
        // A CUIT stored as "0" is shown as "NO INFORMADO" rather than as a number.
        cuitText.setText(String.format("%s", clienteModel.getCuit().equals("0") ? "NO INFORMADO" : clienteModel.getCuit()));
        domicilioText.setText(String.format("%s", clienteModel.getAddress()));
        ivaText.setText(db.getTipoRes(clienteModel.getTipoResponsable()));
        // An empty postal code is replaced by dashes, giving text such as "(----) - location -
        // province".
        localidadText.setText(String.format("(%s) - %s - %s", clienteModel.getCodigoPostal().isEmpty() ? "----" : clienteModel.getCodigoPostal(), clienteModel.getLocation(), clienteModel.getProvince()));
        String clienteConfig = AppDatabase.getInstance(context).getClienteConfig(this.usuario.getPermisos().codigoempresa);
        int clienteTipo;
        // When the company's client config contains either marker, `clienteTipo` becomes 2. That
        // hides the bonus and IVA rows, keeps the layout's own title, and adds the MARCA column to
        // the product table further down.
        if (clienteConfig.contains("northwind") || clienteConfig.contains("bluehaven")) {
            StringViewUtils.setViewsVisibility(inflate, R.id.libon, View.GONE, R.id.li_iva, View.GONE);
            clienteTipo = 2;
        } else {
            clienteTipo = 0;
        }
        // The price block is hidden on every page whatever the client type.
        preciosLayout.setVisibility(View.GONE);
        ComodatoModel comodatoModel = this.comodato;
        // The vendor block further down depends on the role of the comodato's own user, not on the
        // logged-in user.
        boolean esVendedor = comodatoModel.getUsuario().getRol().equals("4");
        if (clienteTipo != 2) {
            titleText.setText("Comodato");
        }
        // Converts the stored "yyyy-MM-dd HH:mm:ss" timestamp into "dd/MM/yyyy", dropping the
        // time.
        fechaText.setText(HelperApp.convertDate(comodatoModel.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        // Counts every product in the comodato, not just this page's group; it is the value shown
        // as the item count.
        int length = comodatoModel.getProductMinModel().length;
        String numero = comodatoModel.getNumero();
        // A null or empty number shows the "(XXXX-XXXXXXXX)" placeholder.
        nroText.setText(String.format("Nro.: %s", numero == null || numero.equals("") ? "(XXXX-XXXXXXXX)" : numero));
        String domicilio = comodatoModel.getDomicilioEntrega();
        // A JSON address hides the plain-text address block and shows the table block in its
        // place.
        if (HelperApp.isValidJson(domicilio)) {
            StringViewUtils.setViewsVisibility(inflate, R.id.rel_domicilio, View.GONE, R.id.rel_jsondomicilio, View.VISIBLE);
            TableLayout domicilioTable = (TableLayout) inflate.findViewById(R.id.tablejsondomicilio);
            domicilioTable.setVisibility(View.VISIBLE);
            try {
                JSONObject domicilioJson = new JSONObject(domicilio);
                // Expects a "step1" object holding a "fields" array. A missing key throws, and the
                // catch below leaves the table with whatever rows were already added.
                JSONArray fields = domicilioJson.getJSONObject("step1").getJSONArray("fields");
                new TableRow.LayoutParams();
                TableRow row = new TableRow(context);
                int shownFields = 0;
                // Two fields per row, at most ten fields
                for (int index = 0; index < 10 && index < fields.length(); index++) {
                    JSONObject field = fields.getJSONObject(index);
                    // A new row starts at each even index, so fields pair up as indexes 0–1, 2–3
                    // and so on, across at most ten fields.
                    if (index % 2 == 0) {
                        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                        row = new TableRow(context);
                        row.setLayoutParams(rowParams);
                    }
                    // Fields with no type, or of type "label", still take their slot in the
                    // pairing. Their row is then attached with only its partner's cells, or with
                    // no cells at all.
                    if (field.has("type") && !field.get("type").equals("label")) {
                        String type = field.getString("type");
                        switch (type) {
                            // A radio field shows its bold label and then the text of the option
                            // whose key equals the value. The options are stored as a JSON string
                            // and parsed again here. An empty value, or a value that matches no
                            // key, shows the label alone.
                            case "native_radio": {
                                TableRow.LayoutParams labelParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                labelParams.leftMargin = 10;
                                addCell(row, field.getString("label") + ": ", 8.0f, labelParams, Gravity.LEFT, Typeface.BOLD, 0);
                                JSONArray options = new JSONArray(field.getString("options"));
                                String value = field.getString("value");
                                if (!value.equals("")) {
                                    for (int optionIndex = 0; optionIndex < options.length(); optionIndex++) {
                                        if (options.getJSONObject(optionIndex).getString("key").equals(value)) {
                                            TableRow.LayoutParams valueParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                            valueParams.leftMargin = 10;
                                            addCell(row, options.getJSONObject(optionIndex).getString("text"), 8.0f, valueParams, Gravity.LEFT, Typeface.NORMAL, 0);
                                            break;
                                        }
                                    }
                                }
                                shownFields++;
                                break;
                            }
                            case "check_box": {
                                TableRow.LayoutParams labelParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                labelParams.leftMargin = 10;
                                addCell(row, field.getString("label") + ": ", 8.0f, labelParams, Gravity.LEFT, Typeface.BOLD, 0);
                                JSONArray options = new JSONArray(field.getString("options"));
                                // Shows the text of the first option that is "true", whatever
                                // the number of true options.
                                for (int optionIndex = 0; optionIndex < options.length(); optionIndex++) {
                                    if (options.getJSONObject(optionIndex).getString("value").equals("true")) {
                                        TableRow.LayoutParams valueParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                        valueParams.leftMargin = 10;
                                        addCell(row, options.getJSONObject(optionIndex).getString("text"), 8.0f, valueParams, Gravity.LEFT, Typeface.NORMAL, 0);
                                        break;
                                    }
                                }
                                shownFields++;
                                break;
                            }
                            // A note field adds only its text, with no bold label cell.
                            case "toaster_notes": {
                                TableRow.LayoutParams textParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                textParams.leftMargin = 10;
                                addCell(row, field.getString("text"), 8.0f, textParams, Gravity.LEFT, Typeface.NORMAL, 0);
                                shownFields++;
                                break;
                            }
                            case "numbers_selector": {
                                // The label comes from the field whose key matches "label_key"
                                // within the same fields array. If the lookup returns an empty
                                // string, the field adds no cells.
                                if (field.has("label_key")) {
                                    String label = HelperApp.getLabelByKey(field.getString("label_key"), fields);
                                    if (!label.equals("")) {
                                        TableRow.LayoutParams labelParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                        labelParams.leftMargin = 10;
                                        addCell(row, label + ": ", 8.0f, labelParams, Gravity.LEFT, Typeface.BOLD, 0);
                                        String value = field.has("value") ? field.getString("value") : "";
                                        TableRow.LayoutParams valueParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                        valueParams.leftMargin = 10;
                                        addCell(row, value, 8.0f, valueParams, Gravity.LEFT, Typeface.NORMAL, 0);
                                        shownFields++;
                                    }
                                }
                                break;
                            }
                            case "spinner":
                            case "edit_text":
                            // These three types use the "hint" as the bold label. A field without
                            // a "value" shows an empty value cell.
                            case "date_picker": {
                                String value = field.has("value") ? field.getString("value") : "";
                                TableRow.LayoutParams hintParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                hintParams.leftMargin = 10;
                                addCell(row, field.getString("hint") + ": ", 8.0f, hintParams, Gravity.LEFT, Typeface.BOLD, 0);
                                TableRow.LayoutParams valueParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                valueParams.leftMargin = 10;
                                addCell(row, value, 8.0f, valueParams, Gravity.LEFT, Typeface.NORMAL, 0);
                                shownFields++;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // A row is attached after its second field, that is after each odd index. With
                    // five fields, rows are attached after index 1 and index 3, and the row
                    // holding index 4 is attached by the check after the loop.
                    if ((index + 1) % 2 == 0) {
                        domicilioTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
                // An odd count of visited fields means the last row was not attached by the
                // loop.
                if (Math.min(10, fields.length()) % 2 != 0) {
                    domicilioTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Text that is not JSON is shown as it is in the plain address view.
            domEntText.setText(domicilio);
        }
        String fechaEntrega = comodatoModel.getSheepingDate();
        // The condition text is looked up by the comodato's condition code and the client's
        // company. Only a non-empty result makes its layout visible.
        String condicion = HelperApp.getCondicionVentaDescripcion(context, comodatoModel.getCondition(), clienteModel.getEmpresa());
        if (!condicion.equals("")) {
            condicionLayout.setVisibility(View.VISIBLE);
            condicionText.setText(condicion);
        }
        // The carrier row is shown only when a carrier code is set; the name shown is looked up
        // from that code.
        if (!comodatoModel.getCodtra().equals("")) {
            inflate.findViewById(R.id.li_transportista).setVisibility(View.VISIBLE);
            transportistaText.setText(HelperApp.getTransportistaNombre(context, comodatoModel.getCodtra()));
        }
        // Starts as the comodato user's id and is replaced by the vendor's name only if the lookup
        // below finds one.
        String vendedor = comodatoModel.getUsuario().getIdUsuario();
        String observaciones = comodatoModel.getComment();
        // An authorization state of "1" makes the observations start with the
        // pending-authorization banner.
        boolean pendiente = comodatoModel.getEstadoAutoriza().equals("1");
        String total = comodatoModel.getTotalCost();
        // A total containing a comma is read as having dots for thousands and a comma for
        // decimals. For example "1.234,50" becomes "1234.50", then 1234.5, before formatting and
        // the ".-" suffix. A total without a comma is parsed as it is, and text that is not
        // numeric throws from `parseDouble`.
        String totalFormatted = String.format("%s%s.-", HelperApp.formatNumber(context, Double.parseDouble(total.contains(",") ? total.replaceAll("\\.", "").replace(",", ".") : total)), "");
        // Each of the three message views is hidden when its text is empty and shown with the text
        // otherwise.
        if (comodatoModel.getMensaje().equals("")) {
            mensajeText.setVisibility(View.GONE);
        } else {
            mensajeText.setText(comodatoModel.getMensaje());
        }
        if (comodatoModel.getComServer().equals("")) {
            comServerText.setVisibility(View.GONE);
        } else {
            comServerText.setText(comodatoModel.getComServer());
        }
        if (comodatoModel.getMensajeServer().equals("")) {
            mensajeEnvioText.setVisibility(View.GONE);
        } else {
            mensajeEnvioText.setText(comodatoModel.getMensajeServer());
        }
        empresaText.setText(db.getEmpresaNombre(comodatoModel.getEmpresa()));
        // An empty delivery date hides both the value and its label. Otherwise each "-" in the
        // stored date becomes "/".
        if (fechaEntrega.equals("")) {
            fechaEntText.setVisibility(View.GONE);
            fechaEntLabel.setVisibility(View.GONE);
        } else {
            fechaEntText.setText(fechaEntrega.replaceAll("-", "/"));
        }
        if (esVendedor) {
            // The code in parentheses is formatted from the logged-in user's role, id and company.
            // The name beside it comes from the comodato's user.
            String codigo = db.formatCodigo(context, this.usuario.getRol(), this.usuario.getIdUsuario(), this.usuario.getPermisos().codigoempresa);
            // The role code 4 is passed to the lookup as well; column 0 of the first row is JSON
            // whose "nombre" replaces the id. No row, or JSON that fails to parse, leaves the id
            // in place.
            Cursor vendedorCursor = db.queryVendorOrTranspor(vendedor, 4, this.usuario.getPermisos().codigoempresa);
            if (vendedorCursor != null && vendedorCursor.moveToFirst()) {
                try {
                    vendedor = new JSONObject(vendedorCursor.getString(0)).getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (vendedorCursor != null) {
                vendedorCursor.close();
            }
            vendedorLayout.setVisibility(View.VISIBLE);
            codigoText.setText("(" + codigo + ") | " + comodatoModel.getUsuario().getName());
            vendedorText.setText(vendedor);
        }
        StringBuilder obsBuilder = new StringBuilder();
        // A pending comodato shows the banner followed by any observations. Otherwise the
        // observations are passed to `concat` with a leading newline argument.
        if (pendiente) {
            obsBuilder.append("\nPENDIENTE DE AUTORIZACIÓN\n\n");
            if (!observaciones.equals("")) {
                obsBuilder.append(observaciones);
            }
            observaciones = obsBuilder.toString();
        } else {
            observaciones = StringViewUtils.concat("\n", observaciones);
        }
        observacionesText.setText(observaciones);
        TableLayout table = (TableLayout) inflate.findViewById(R.id.table);
        TableRow.LayoutParams headerParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        TableRow header = new TableRow(context);
        header.setBackground(context.getDrawable(R.color.marron_back));
        header.setLayoutParams(headerParams);
        TableRow.LayoutParams artParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
        // Header and product rows must add the same columns in the same order, or the cells shift
        // under the wrong headings.
        addCell(header, "ART", 5.5f, artParams, Gravity.END, Typeface.BOLD, 0);
        TableRow.LayoutParams detalleParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
        detalleParams.leftMargin = 10;
        addCell(header, "DETALLE", 5.5f, detalleParams, Gravity.LEFT, Typeface.BOLD, 0);
        // This condition must match the one in the product loop. If only one of them added the
        // MARCA cell, the header and product columns would no longer line up.
        if (clienteTipo == 2 || clienteConfig.contains("acmetrial")) {
            TableRow.LayoutParams marcaParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            marcaParams.leftMargin = 10;
            addCell(header, "MARCA", 5.5f, marcaParams, Gravity.LEFT, Typeface.BOLD, 0);
        }
        addCell(header, "CANT", 5.5f, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.BOLD, 0);
        // The first two arguments match Android's `MATCH_PARENT` (-1) and `WRAP_CONTENT` (-2)
        // constants.
        UiHelpers.addRowWithParams(-1, -2, table, header);
        // Only the products of this page's group are listed, so each page shows its own slice of
        // the comodato under the same header.
        for (ProductMinModel product : this.productGroups.get(i)) {
            String identificador = product.getIdentificador();
            String name = product.getName();
            String number = product.getNumber();
            String rubro = product.getRubro();
            TableRow.LayoutParams productRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            TableRow productRow = new TableRow(context);
            productRow.setLayoutParams(productRowParams);
            addCell(productRow, identificador, 5.5f, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, 0);
            TableRow.LayoutParams nameParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            nameParams.leftMargin = 10;
            addCell(productRow, name, 5.5f, nameParams, Gravity.LEFT, Typeface.NORMAL, 0);
            if (clienteTipo == 2 || clienteConfig.contains("acmetrial")) {
                TableRow.LayoutParams rubroParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                rubroParams.leftMargin = 10;
                // The MARCA column shows the product's rubro value.
                addCell(productRow, rubro, 5.5f, rubroParams, Gravity.LEFT, Typeface.NORMAL, 0);
            }
            // The quantity goes to `Double.parseDouble` directly, without the comma handling used
            // for the total, so it must use a dot as the decimal separator.
            addCell(productRow, HelperApp.formatNumber(context, Double.parseDouble(number)), 5.5f, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, 0);
            UiHelpers.addRowWithParams(-1, -2, table, productRow);
        }
        // Subtotal, net and IVA 21 rows are made visible but always show a formatted zero, and the
        // bonus row is hidden again whatever `clienteTipo` set earlier.
        inflate.findViewById(R.id.li_subtotal).setVisibility(View.VISIBLE);
        inflate.findViewById(R.id.li_neto).setVisibility(View.VISIBLE);
        subtotalText.setText("$" + HelperApp.formatNumber(context, 0.0d));
        netoText.setText("$" + HelperApp.formatNumber(context, 0.0d));
        iva21Text.setText("$" + HelperApp.formatNumber(context, 0.0d));
        inflate.findViewById(R.id.libon).setVisibility(View.GONE);
        // Shows the product count of the whole comodato, so every page shows the same number even
        // when its group holds fewer products.
        itemsText.setText(String.valueOf(length));
        totalText.setText(totalFormatted);
        // Added at index 0 of the container, and the same view is returned as the page key that
        // `isViewFromObject` and `destroyItem` rely on.
        viewGroup.addView(inflate, 0);
        return inflate;
    }

    /**
     * Adds a single text cell with the size in dp. The last parameter is not read.
     */
    public final void addCell(TableRow tableRow, String text, float textSize, TableRow.LayoutParams layoutParams, int gravity, int typefaceStyle, int ignored) {
        // Builds the cell as a plain `TextView` in the adapter's context. A null typeface with a
        // style keeps the default font family and only applies bold or normal.
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setGravity(gravity);
        // The unit is dp, so 5.5 and 8.0 scale with screen density rather than with the user's
        // font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setLayoutParams(layoutParams);
        textView.setTypeface(null, typefaceStyle);
        tableRow.addView(textView);
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object object) {
        // The object is the root view returned by `instantiateItem`, so removing it detaches the
        // whole page.
        viewGroup.removeView((View) object);
    }

    @Override
    public final Parcelable saveState() {
        // Returning null saves no state; together with the empty `restoreState`, pages are rebuilt
        // from the constructor data after a restore.
        return null;
    }

    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }
}
