/*
 * Supplies the ViewPager pages that preview one survey for one client. Each page inflates the same
 * layout and fills a shared header from the survey, the client and the current user: number,
 * company, logo, client data, date, address, seller and detail. Then, according to its items
 * entry, the page renders a slice of the survey's questions as HTML in a WebView. The items list
 * sets the page count, and each Pair names the step, the first question number and the start
 * index. A "nada" entry keeps only the header. A client with an empty identifier gets its data
 * from the new-client form JSON, laid out as a two-column table. All lookups go through the
 * AppDatabase instance, and every cursor is closed after reading.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.EncuestaModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SurveyPreviewAdapter extends PagerAdapter {

    public final EncuestaModel survey;
    public final Context context;
    /**
     * One entry per page. first holds "step,firstNumber" or "nada", and second holds the index in
     * that step's fields where the page starts. Its size is the page count.
     */
    public final ArrayList<Pair<String, Integer>> items;
    public final LayoutInflater inflater;
    public final ClienteModel client;
    public final UsuarioModel user;

    /**
     * Keeps references only. The inflater is built once here from the context and reused by every
     * instantiateItem call.
     */
    public SurveyPreviewAdapter(Context context, EncuestaModel encuesta, ClienteModel cliente, UsuarioModel usuario, ArrayList<Pair<String, Integer>> items) {
        this.context = context;
        this.items = items;
        this.survey = encuesta;
        this.client =cliente;
        this.user = usuario;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * instantiateItem returns the inflated page view itself as the page key, so a view matches an
     * object only when they are the same instance.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Builds the page for position from scratch on every call. It inflates encuesta_preview and
     * fills the header. Unless the page's items entry is "nada", it then writes that page's
     * questions into the WebView. The view is added to the container and returned as its own key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.encuesta_preview, container, false);
        // Tags each page with "view" plus its position, e.g. "view2" for the third page, so a page
        // can be found in the pager by tag.
        itemView.setTag("view" + position);
        /*obtenemos los widgets*/
        final ImageView logo = itemView.findViewById(R.id.logo);
        final TextView numero = itemView.findViewById(R.id.title);
        final TextView empresa = itemView.findViewById(R.id.preview_cliente);
        final TextView cuit = itemView.findViewById(R.id.preview_cuit);
        final TextView domicilio = itemView.findViewById(R.id.preview_domicilio);
        final TextView fecha = itemView.findViewById(R.id.preview_fecha);
        final TextView iva = itemView.findViewById(R.id.preview_iva);
        final TextView localidad = itemView.findViewById(R.id.preview_localidad);
        final LinearLayout vendedorViewParent = itemView.findViewById(R.id.li_vendedor);
        final TextView nombre = itemView.findViewById(R.id.preview_empresa);
        final TextView detalle = itemView.findViewById(R.id.detalle);
        final WebView detalleEncuesta = itemView.findViewById(R.id.detalle_encuesta);
        final TextView usuario = itemView.findViewById(R.id.preview_codigo);
        final TextView vendedor = itemView.findViewById(R.id.preview_vendedor);
        final TextView direccion = itemView.findViewById(R.id.preview_doment);
        final TextView txtvendedor = itemView.findViewById(R.id.vendedor_txt);
        // A null survey number leaves the title as "ENCUESTA " with nothing after it.
        numero.setText("ENCUESTA " + (survey.getNroEncuesta() ==null ? "": survey.getNroEncuesta()));
        /*obtenemos la base*/
        String tppersefec = "";
        // This one database instance serves every lookup in the method, including the profile
        // config, names, the code and the seller query.
        AppDatabase db = AppDatabase.getInstance(context);
        nombre.setText(db.getEmpresaNombre(client.getEmpresa()));
        /*ESTO ES EL CONFING PERFIL*/
        String perfil = user.getPermisos().codigoempresa;
        // When the profile's config is shared, every TAGPERFIL row matches. Otherwise only rows
        // whose "empresa" equals the user's company code match.
        boolean ispermiso = db.isConfigShared(perfil);
        Cursor cursoraa = db.getTableRows("appconfig");
        // Scans every appconfig row and parses column 1 as JSON. The loop doesn't stop at a match,
        // so the last matching TAGPERFIL row's "valor" ends up in tppersefec. A row that fails to
        // parse is logged and skipped.
        if (cursoraa != null && cursoraa.moveToFirst()) {
            do {
                try {
                    JSONObject jSONObject = new JSONObject(cursoraa.getString(1));
                    if (jSONObject.getString("campo").equals("TAGPERFIL") && (ispermiso || jSONObject.getString("empresa").equals(perfil)))
                        tppersefec = jSONObject.getString("valor");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursoraa.moveToNext());
        }
        // Closed after the scan whether or not any row was read. A null cursor is skipped.
        if (cursoraa != null) {
            cursoraa.close();
        }
        /*obtenemos el logo*/
        logo.setImageDrawable(HelperApp.getLogoDrawable(context, "add_logo_", user.getIdUsuario() + "_logo.jpg", user.getPermisos().codigoempresa));
        // A null address shows as an empty line.
        if (client.getAddress() == null) {
            domicilio.setText("");
        } else {
            domicilio.setText(client.getAddress());
        }
        // Shown as "(identifier) | name", e.g. identifier 123 gives "(123) | " followed by the
        // client name.
        empresa.setText("(" + client.getIdentificador() + ") | " + client.getName());
        /*cliente sin codigo: los datos vienen del formulario de cliente nuevo*/
        String encuestaJson = "";
        // An empty identifier blanks the tax, VAT and location lines and loads encuestaJson from
        // the new-client form, which turns on the table below. For any other client encuestaJson
        // stays empty, and the table block is skipped.
        if (client.getIdentificador().equals("")) {
            cuit.setText("");
            iva.setText("");
            localidad.setText("");
            encuestaJson = survey.getFormnuecli();
        } else {
            // A CUIT of "0" shows as "NO INFORMADO"; any other value is shown as it is.
            cuit.setText(String.format("%s", client.getCuit().equals("0") ? "NO INFORMADO" : client.getCuit()));
            // The responsible-type code is turned into display text through the database.
            iva.setText(db.getTipoRes(client.getTipoResponsable()));
            // An empty postal code shows as "----", giving "(----) - location - province".
            localidad.setText(String.format("(%s) - %s - %s", client.getCodigoPostal().isEmpty() ? "----" : client.getCodigoPostal(), client.getLocation(), client.getProvince()));
        }
        // This styled row is never filled: the first shown field starts a new, unstyled row.
        TableRow.LayoutParams lpv = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        TableRow oddRow = new TableRow(context);
        oddRow.setBackground(context.getDrawable(R.color.marron_back));
        oddRow.setLayoutParams(lpv);
        // Reached only for a client with an empty identifier. The regular client block is hidden,
        // and the form's fields are shown in tablejsoncliente instead.
        if (!encuestaJson.equals("")) {
            itemView.findViewById(R.id.rel_cliente).setVisibility(View.GONE);
            TableLayout table = itemView.findViewById(R.id.tablejsoncliente);
            table.setVisibility(View.VISIBLE);
            String aux;
            // totalt counts the fields that produced a shown entry. Its parity decides when a new
            // row starts (even before the field) and when a row is complete (even after it).
            int totalt = 0;
            try {
                JSONObject jsonObject = new JSONObject(encuestaJson);
                JSONObject jsonStep = jsonObject.getJSONObject("step1");
                JSONArray campos = jsonStep.getJSONArray("fields");
                // hasta 10 campos, dos por fila
                for (int j = 0; j < 10 && j < campos.length(); j++) {
                    JSONObject datoCampo = campos.getJSONObject(j);
                    // Entries without a "type", and entries of type "label", add no cells and
                    // leave totalt unchanged.
                    if (datoCampo.has("type") && !datoCampo.get("type").equals("label")) {
                        // An even count means the current row already holds two fields or nothing
                        // has been shown yet, so a fresh row is started. A field whose type
                        // matches no case below still starts a row here, but that row stays empty.
                        if (totalt % 2 == 0) {
                            TableRow.LayoutParams lpv2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                            oddRow = new TableRow(context);
                            oddRow.setLayoutParams(lpv2);
                        }
                        switch (datoCampo.getString("type")) {
                            case "spinner":
                            case "edit_text":
                            case "date_picker":
                                // A missing "value" shows as an empty cell next to the bold hint.
                                aux = datoCampo.has("value") ? datoCampo.getString("value") : "";
                                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                lp.leftMargin = 10;
                                // Input fields take two cells, the bold hint and then its value,
                                // so a row holding two of them has four cells.
                                addCell(oddRow, datoCampo.getString("hint") + ": ", 5.5f, lp, Gravity.LEFT, Typeface.BOLD);
                                TableRow.LayoutParams lpv3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                lpv3.leftMargin = 10;
                                addCell(oddRow, aux, 5.5f, lpv3, Gravity.LEFT, Typeface.NORMAL);
                                totalt++;
                                break;
                            case "native_radio":
                                TableRow.LayoutParams labelParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                labelParams.leftMargin = 10;
                                addCell(oddRow, datoCampo.getString("label") + ": ", 5.5f, labelParams, Gravity.LEFT, Typeface.BOLD);
                                // The stored value is an option key, and the cell shows the "text"
                                // of the option with that key. An empty value, or a key with no
                                // matching option, adds only the label cell, and the field still
                                // counts.
                                JSONArray options = new JSONArray(datoCampo.getString("options"));
                                String selected = datoCampo.getString("value");
                                if (!selected.equals("")) {
                                    for (int i = 0; i < options.length(); i++) {
                                        JSONObject o = options.getJSONObject(i);
                                        if (o.getString("key").equals(selected)) {
                                            selected = options.getJSONObject(i).getString("text");
                                            TableRow.LayoutParams labelp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                            labelp.leftMargin = 10;
                                            addCell(oddRow, selected, 5.5f, labelp, Gravity.LEFT, Typeface.NORMAL);
                                            break;
                                        }
                                    }
                                }
                                totalt++;
                                break;
                            case "check_box":
                                TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                lp1.leftMargin = 10;
                                addCell(oddRow, datoCampo.getString("label") + ": ", 5.5f, lp1, Gravity.LEFT, Typeface.BOLD);
                                // Only the first option whose "value" is true is shown, and then
                                // the search stops. With nothing checked, only the label cell
                                // appears, and the field still counts.
                                JSONArray checkarray = new JSONArray(datoCampo.getString("options"));
                                String checkc = "";
                                for (int i = 0; i < checkarray.length(); i++) {
                                    if (checkarray.getJSONObject(i).getBoolean("value")) {
                                        checkc = checkarray.getJSONObject(i).getString("text");
                                        TableRow.LayoutParams lp2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                        lp2.leftMargin = 10;
                                        addCell(oddRow, checkc, 5.5f, lp2, Gravity.LEFT, Typeface.NORMAL);
                                        break;
                                    }
                                }
                                totalt++;
                                break;
                            case "toaster_notes":
                                TableRow.LayoutParams toast_param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                toast_param.leftMargin = 10;
                                // A note has no label/value pair: its text fills a single cell and
                                // counts as one field.
                                addCell(oddRow, datoCampo.getString("text"), 5.5f, toast_param, Gravity.LEFT, Typeface.NORMAL);
                                totalt++;
                                break;
                            case "numbers_selector":
                                if (datoCampo.has("label_key")) {
                                    // The label is looked up by label_key among the step's fields.
                                    // An empty result adds nothing and isn't counted, the same as
                                    // a missing label_key.
                                    String lab = HelperApp.getLabelByKey(datoCampo.getString("label_key"), campos);
                                    if (!lab.equals("")) {
                                        TableRow.LayoutParams lp1att = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                        lp1att.leftMargin = 10;
                                        addCell(oddRow, lab + ": ", 5.5f, lp1att, Gravity.LEFT, Typeface.BOLD);
                                        String val = datoCampo.has("value") ? datoCampo.getString("value") : "";
                                        TableRow.LayoutParams lp1ata = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                                        lp1ata.leftMargin = 10;
                                        addCell(oddRow, val, 5.5f, lp1ata, Gravity.LEFT, Typeface.NORMAL);
                                        totalt++;
                                    }
                                }
                                break;
                        }
                    }
                    // la fila se agrega cada dos campos mostrados
                    if (totalt % 2 == 0 && oddRow.getChildCount() > 0 && oddRow.getParent() == null) {
                        table.addView(oddRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
                // totalt counts displayed fields. With three shown fields, the pair row is added
                // after the second and this adds the leftover row for the third.
                if (totalt % 2 != 0) {
                    table.addView(oddRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /*cargamos los campos para las encuestas*/
        fecha.setText(String.format("Fecha: %s", survey.getFecha()));
        // Only the text before the first space is used. Dashes become slashes, and the three
        // slash-separated parts are printed in reverse order.
        try {
            // aaaa-mm-dd -> dd/mm/aaaa
            fecha.setText(String.format("Fecha: %s", survey.getFecha().split(" ")[0].replace("-", "/").split("/")[2]+ "/" + survey.getFecha().split(" ")[0].replace("-", "/").split("/")[1]+ "/" + survey.getFecha().split(" ")[0].replace("-", "/").split("/")[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        direccion.setText(survey.getDomicilio());
        // This is the code shown before the name in the "(code) | name" line.
        String codigo = db.formatCodigo(context,user.getRol(), user.getIdUsuario(),user.getPermisos().codigoempresa);
        // The seller name defaults to the user's mail. It is replaced by "nombre" from the JSON in
        // column 0 of the first row when the query returns a row that parses. A parse failure
        // keeps the mail.
        Cursor cursor3 = db.queryVendorOrTranspor(user.getMail(), 4,user.getPermisos().codigoempresa);
        String nombreEncargado = user.getMail();
        JSONObject jsonEncargado;
        if (cursor3 != null && cursor3.moveToFirst()) {
            try {
                jsonEncargado = new JSONObject(cursor3.getString(0));
                nombreEncargado = jsonEncargado.getString("nombre");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (cursor3 != null) {
            cursor3.close();
        }
        // The seller block is always shown. Its caption becomes the TAGPERFIL value when one was
        // found; otherwise the layout's own text stays.
        vendedorViewParent.setVisibility(View.VISIBLE);
        if (!tppersefec.equals(""))
            txtvendedor.setText(tppersefec);
        // The code comes from the current user, while the name comes from the survey's own user
        // model.
        usuario.setText(String.format("(%s) | %s", codigo, survey.usuariomodel.getName()));
        vendedor.setText(nombreEncargado);
        detalle.setText(survey.getDetalle());
        // A "nada" entry gives a header-only page and leaves the WebView without content.
        if (!items.get(position).first.equals("nada")) {
            StringBuilder htmlText = new StringBuilder();
            try {
                Pair<String, Integer> filterGroup = items.get(position);
                // The step key and the first question number come from the entry's first value,
                // and the start index from its second. E.g. ("step1,1", 0) reads step1 from its
                // first field and numbers questions from 1. A missing number after the comma
                // throws, which is caught below and leaves the WebView empty.
                JSONObject jsonObject = new JSONObject(survey.getJson());
                // "paso,numeroInicial"
                String[] tokens = filterGroup.first.split(",");
                JSONObject jsonStep = new JSONObject(jsonObject.getString(tokens[0]));
                JSONArray jsonFields = new JSONArray(jsonStep.getString("fields"));
                // Fixed stylesheet and opening tags. Every page starts with these, followed by the
                // step title as an h2.
                String begginingHead = "<html>\n" +
                        "    <head>\n" +
                        "        <style>\n" +
                        "            body {\n" +
                        "                        min-width: 320px;\n" +
                        "                        font: 7px 'Open Sans', sans-serif;\n" +
                        "                        color: black;\n" +
                        "                        background: #fff;\n" +
                        "                        margin: 0;\n" +
                        "                    }\n" +
                        "                    .product-box{\n" +
                        "                        margin:0 0 30px;\n" +
                        "                    } \n" +
                        "                    \n" +
                        "                    .product-box{\n" +
                        "                        display:table;\n" +
                        "                        width:100%;\n" +
                        "                        border-bottom:0.1px solid #cecece;\n" +
                        "                        margin:0 0 0 1px;\n" +
                        "                        table-layout:fixed;\n" +
                        "                    } \n" +
                        "                    *{\n" +
                        "                        box-sizing:border-box;\n" +
                        "                    } \n" +
                        "                    \n" +
                        "                    .internalcom {\n" +
                        "                        display: block;\n" +
                        "                        width: 100%\n" +
                        "                        font: 7px 'Open Sans', sans-serif;\n" +
                        "                        font-weight: normal;\n" +
                        "                        font-style: italic;\n" +
                        "                        color: #006FC9;\n" +
                        "                        padding: 10px 0px 10px 15px;\n" +
                        "                    }\n" +
                        "                    .product-aside, .product-holder {\n" +
                        "                        display: block;\n" +
                        "                        width: 100%\n" +
                        "                    }\n" +
                        "                    .product-holder {\n" +
                        "                        padding: 10px 0 10px 15px\n" +
                        "                    }\n" +
                        "                    .product-holder .counter {\n" +
                        "                        font-size: 7px;\n" +
                        "                        line-height: 30px;\n" +
                        "                        vertical-align: middle;\n" +
                        "                    }\n" +
                        "                    .product-holder .counter {\n" +
                        "                        position: absolute;\n" +
                        "                        left: 0px;\n" +
                        "                        top: 2px;\n" +
                        "                        width: 40px;\n" +
                        "                        font: bold 9px 'Open Sans', sans-serif;\n" +
                        "                        color: #00c08e;\n" +
                        "                        text-align: center;\n" +
                        "                        vertical-align: middle;\n" +
                        "                    }\n" +
                        "                    .product-aside, .product-holder {\n" +
                        "                        display: table-cell;\n" +
                        "                        vertical-align: middle;\n" +
                        "                    }\n" +
                        "                    .product-holder {\n" +
                        "                        padding: 5px 5px 0 40px;\n" +
                        "                        position: relative\n" +
                        "                    }\n" +
                        "                    .product-aside {\n" +
                        "                        width: 225px;\n" +
                        "                    }\n" +
                        "                    .product-aside {\n" +
                        "                        padding: 5px 10px 5px;\n" +
                        "                        width: 100px                \n" +
                        "                    }   \n" +
                        "                    .product-aside, .product-holder {\n" +
                        "                        display: table-cell;\n" +
                        "                    }\n" +
                        "                    .title {\n" +
                        "                        display: block;\n" +
                        "                        margin: 0px \n" +
                        "                    }\n" +
                        "                    .aside-title {\n" +
                        "                        display: block;\n" +
                        "                        font: 7px 'Open Sans', sans-serif;\n" +
                        "                        text-align: center;\n" +
                        "                        margin: 0px \n" +
                        "                    }\n" +
                        "                    .bullets-list:empty {\n" +
                        "                        display: none\n" +
                        "                    }\n" +
                        "                    .bullets-list {\n" +
                        "                        padding: 0px;\n" +
                        "                        font: 6px 'Open Sans', sans-serif;\n" +
                        "                    }\n" +
                        "                    .bullets-list li {\n" +
                        "                        padding: 0px 0px 0px 10px;\n" +
                        "                        bottom: 0px;\n" +
                        "                        position: relative;\n" +
                        "                    }\n" +
                        "                    ul {\n" +
                        "                        list-style: none;\n" +
                        "                        padding: 0;\n" +
                        "                    }\n" +
                        "        </style>\n" +
                        "    </head>\n" +
                        " <body>";
                // Template for one answer cell; __VALUE__ is replaced by the answer text.
                String candidateTable = "<div class=\"candidate-table\">\n" +
                        "         <div class=\"candidate-cell\">\n" +
                        "           <span class=\"aside-title\">__VALUE__</span>\n" +
                        "          </div>\n" +
                        "    </div>\n";
                htmlText.append(begginingHead);
                htmlText.append("<h2>");
                htmlText.append(jsonStep.getString("title"));
                htmlText.append("</h2>");

                // counter is the visible question number and keeps rising across the page.
                // pageIndex walks the step's fields from the page's start index, and i counts
                // questions toward the 14-per-page limit.
                int counter = Integer.parseInt(tokens[1]);
                int pageIndex = filterGroup.second;
                int i = 0;
                // hasta 14 preguntas por pagina
                while (i < 14 && pageIndex < jsonFields.length()) {
                    JSONObject datoCampo = jsonFields.getJSONObject(pageIndex);
                    // Label entries emit no question but still advance pageIndex. Toaster notes
                    // advance counter but not i, so they don't use up one of the 14 slots.
                    if (datoCampo.has("type") && !datoCampo.get("type").equals("label")) {
                        // Opens a product-box with the question number in the counter span. Each
                        // case below appends it before its question text.
                        String productHolder = "<div class=\"product-box\">\n    <div class=\"product-holder\">\n        <span class=\"counter\">"
                                + counter + "</span>";
                        switch (datoCampo.getString("type")) {
                            case "spinner":
                            case "edit_text":
                            case "date_picker":
                                htmlText.append(productHolder);
                                String aux = datoCampo.has("value") ? datoCampo.getString("value") : "";
                                // With "keys" present, the stored value is a key and is replaced
                                // by the entry at the same index in "values". E.g. keys ["a","b"],
                                // values ["A","B"] and value "b" show "B". An unmatched value is
                                // shown as stored.
                                if (datoCampo.has("keys")) {
                                    JSONArray keys = new JSONArray(datoCampo.getString("keys"));
                                    for (int k = 0; k < keys.length(); k++) {
                                        if (keys.getString(k).equals(aux)) {
                                            aux = datoCampo.getJSONArray("values").getString(k);
                                            break;
                                        }
                                    }
                                }
                                // An empty answer adds no aside cell, leaving only the question.
                                String bodyData = aux.equals("") ? "" : "<div class=\"product-aside\">\n" + candidateTable.replace("__VALUE__", aux) + "</div>";
                                htmlText.append("<ul class=\"bullets-list\"><li>");
                                htmlText.append(datoCampo.getString("hint"));
                                htmlText.append("</li></ul></div>");
                                htmlText.append(bodyData);
                                counter++;
                                i++;
                                break;
                            case "native_radio":
                                htmlText.append(productHolder);
                                htmlText.append("<ul class=\"bullets-list\"><li>");
                                htmlText.append(datoCampo.getString("label"));
                                htmlText.append("</li></ul></div>");
                                JSONArray options = new JSONArray(datoCampo.getString("options"));
                                String selected = datoCampo.getString("value");
                                bodyData = "";
                                // The shown text is the "text" of the option whose key equals the
                                // stored value. An empty value or no match gives no aside cell,
                                // but the question still counts.
                                if (!selected.equals("")) {
                                    for (int i2 = 0; i2 < options.length(); i2++) {
                                        JSONObject o = options.getJSONObject(i2);
                                        if (o.getString("key").equals(selected)) {
                                            bodyData = "<div class=\"product-aside\">\n" + candidateTable.replace("__VALUE__", options.getJSONObject(i2).getString("text")) + "</div>";
                                            break;
                                        }
                                    }
                                }
                                htmlText.append(bodyData);
                                counter++;
                                i++;
                                break;
                            case "check_box":
                                htmlText.append(productHolder);
                                htmlText.append("<ul class=\"bullets-list\"><li>");
                                htmlText.append(datoCampo.getString("label"));
                                htmlText.append("</li></ul></div>");

                                htmlText.append("<div class=\"product-aside\">\n");
                                JSONArray checkarray = new JSONArray(datoCampo.getString("options"));
                                // Unlike the table above, every option whose "value" reads "true"
                                // is listed, each in its own cell inside one aside block. Options
                                // lacking "value" are skipped.
                                for (int num = 0; num < checkarray.length(); num++) {
                                    if (checkarray.getJSONObject(num).has("value") && checkarray.getJSONObject(num).getString("value").equals("true")) {
                                        htmlText.append(candidateTable.replace("__VALUE__", checkarray.getJSONObject(num).getString("text")));
                                    }

                                }
                                htmlText.append("</div></div>");
                                counter++;
                                i++;
                                break;
                            case "toaster_notes":
                                htmlText.append(productHolder);
                                htmlText.append("<ul class=\"bullets-list\"><li>");
                                htmlText.append(datoCampo.getString("text"));
                                htmlText.append("</li></ul>");
                                counter++;
                                break;
                            case "numbers_selector":
                                // Without label_key the entry adds nothing and isn't counted. With
                                // a label_key whose lookup is empty, nothing is shown, but counter
                                // and i still advance.
                                if (datoCampo.has("label_key")) {
                                    String labAtt1 = HelperApp.getLabelByKey(datoCampo.getString("label_key"), jsonFields);
                                    if (!labAtt1.equals("")) {
                                        htmlText.append(productHolder);
                                        htmlText.append("<ul class=\"bullets-list\"><li>");
                                        htmlText.append(labAtt1);
                                        htmlText.append("</li></ul></div>");
                                        bodyData = datoCampo.has("value") ? "<div class=\"product-aside\">\n" + candidateTable.replace("__VALUE__", datoCampo.getString("value")) + "</div>" : "";
                                        htmlText.append(bodyData);

                                    }
                                    counter++;
                                    i++;
                                }
                                break;
                        }
                    }
                    htmlText.append("</div>");
                    // pageIndex advances for every entry read, whether shown or not.
                    pageIndex++;
                }
                htmlText.append("</body>\n" +
                        "</html>");
                // JavaScript is turned off, and the page is loaded as UTF-8 HTML with a null base
                // URL.
                detalleEncuesta.getSettings().setJavaScriptEnabled(false);
                detalleEncuesta.loadDataWithBaseURL(null, htmlText.toString(), "text/html", "utf-8", null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The page is inserted at child index 0 of the container.
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Adds one text cell to row: a new TextView with text s, the given layout params and the
     * typeface style, e.g. Typeface.BOLD for labels. Each caller passes a fresh LayoutParams per
     * cell.
     */
    public void addCell(TableRow row, String s, float tsize, TableRow.LayoutParams lp, int gravity, final int style) {
        final TextView text1 = new TextView(context);
        text1.setText(s);
        text1.setGravity(Gravity.LEFT);
        text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5.5f);
        text1.setLayoutParams(lp);
        text1.setTypeface(null, style);
        row.addView(text1);
    }

    /**
     * Returns null, so the pager keeps no saved state for this adapter, and restoreState does
     * nothing.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
