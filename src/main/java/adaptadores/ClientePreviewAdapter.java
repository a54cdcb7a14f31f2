/*
 * Builds the pages of a ViewPager that previews a customer record, a wander customer record or a
 * filled-in JSON form. Each page is made in instantiateItem from one entry of pairs. The entry's
 * first element selects what the page holds, and its second element is the starting offset into
 * either the delivery-address list or a form section's field array. The header views are filled
 * from the first non-null model, checked as cliente, then clienteWander, then jsonForm. The body
 * is built as an HTML string and loaded into a WebView. No page state is saved or restored between
 * instantiations.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;

import com.gartevik.glisergo.R;

import androidx.core.text.HtmlCompat;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.ClienteWanderModel;
import modelos.DomicilioEntregaModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every input is a final field set once in the constructor. The three source models are
 * alternatives, and only the first non-null one in the order cliente, clienteWander, jsonForm
 * shapes a page.
 */
public final class ClientePreviewAdapter extends PagerAdapter {
    public final Context context;
    /**
     * Holds one entry per page, and getCount returns its size, so it must not be null. For
     * customer pages, a first value of "0" adds the additional-data table, and second is the index
     * of the first delivery address on the page. For form pages, first is "sectionKey,number" or
     * "nada", and second is the first field index.
     */
    public final ArrayList<Pair<String, Integer>> pairs;
    public final ClienteModel cliente;
    public final UsuarioModel usuario;
    public final ClienteJsonFormModel jsonForm;
    /**
     * Delivery addresses listed in the customer pages' table. They are read by index from each
     * page's offset, separately from the address array held inside the customer model.
     */
    public final List<DomicilioEntregaModel> domicilios;
    /**
     * Shown as the server message and, parsed as HTML, in the observations view. A null or empty
     * value leaves the server message view with its layout text.
     */
    public final String message;
    public final ClienteWanderModel clienteWander;
    public final LayoutInflater inflater;

    public ClientePreviewAdapter(Context context, ClienteModel cliente, UsuarioModel usuarioModel, ArrayList<Pair<String, Integer>> pairs, ClienteJsonFormModel clienteJsonFormModel, List<DomicilioEntregaModel> list, String message, ClienteWanderModel clienteWanderModel) {
        this.context = context;
        this.pairs = pairs;
        this.cliente = cliente;
        this.usuario = usuarioModel;
        this.jsonForm = clienteJsonFormModel;
        this.domicilios = list;
        this.message = message;
        this.clienteWander = clienteWanderModel;
        // The inflater is taken from the context once and reused for every page.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed from the
        // container directly.
        viewGroup.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.pairs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated view itself as the page key.
        return view.equals(object);
    }

    /**
     * Left empty, together with saveState returning null, so pages are rebuilt from the
     * constructor's inputs each time instead of being restored.
     */
    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // Inflated without attaching, because the view is added to the container at the end of
        // this method. The tag gives each page a distinct name, such as "view2" for position 2.
        View view = this.inflater.inflate(R.layout.clientesolo_preview, viewGroup, false);
        view.setTag("view" + i);
        TextView previewCliente = (TextView) view.findViewById(R.id.preview_cliente);
        TextView previewCuit = (TextView) view.findViewById(R.id.preview_cuit);
        TextView previewDomicilio = (TextView) view.findViewById(R.id.preview_domicilio);
        TextView previewFecha = (TextView) view.findViewById(R.id.preview_fecha);
        TextView previewIva = (TextView) view.findViewById(R.id.preview_iva);
        TextView previewLocalidad = (TextView) view.findViewById(R.id.preview_localidad);
        TextView previewNro = (TextView) view.findViewById(R.id.preview_nro);
        TextView previewObservaciones = (TextView) view.findViewById(R.id.preview_observaciones);
        LinearLayout liVendedor = (LinearLayout) view.findViewById(R.id.li_vendedor);
        TextView previewEmpresa = (TextView) view.findViewById(R.id.preview_empresa);
        WebView webView = (WebView) view.findViewById(R.id.detalle);
        TextView previewDetalleReporte = (TextView) view.findViewById(R.id.preview_detallereporte);
        TextView previewMsjServer = (TextView) view.findViewById(R.id.preview_msjserver);
        LinearLayout liDomEnt = (LinearLayout) view.findViewById(R.id.li_doment);
        TextView vendedorTxt = (TextView) view.findViewById(R.id.vendedor_txt);
        String message = this.message;
        // Only a non-empty message replaces the layout's text for the server message.
        if (message != null && !message.equals("")) {
            previewMsjServer.setText(message);
        }
        Context context = this.context;
        // One database handle serves the config scan, the company-name and tax lookups, and the
        // vendor query below.
        AppDatabase appDatabase = AppDatabase.getInstance(context);
        UsuarioModel usuarioModel = this.usuario;
        // This company code from the user's permissions decides which appconfig rows apply. Rows
        // from other companies are skipped unless shared configuration is enabled for this code.
        String empresaPermiso = usuarioModel.getPermisos().codigoempresa;
        boolean isSharedEmpresa = appDatabase.isConfigShared(empresaPermiso);
        // Scans every appconfig row, each stored as JSON in column 1, for a TAGPERFIL entry, and
        // the last matching row read wins. A row that fails to parse is logged and the scan
        // continues.
        Cursor tableRows = appDatabase.getTableRows("appconfig");
        String tagPerfil = "";
        if (tableRows != null && tableRows.moveToFirst()) {
            do {
                try {
                    JSONObject row = new JSONObject(tableRows.getString(1));
                    if (row.getString("campo").equals("TAGPERFIL")) {
                        if (!isSharedEmpresa && !row.getString("empresa").equals(empresaPermiso)) {
                            // continue inside a do-while jumps to the moveToNext condition, so the
                            // row is skipped without ending the scan.
                            continue;
                        }
                        tagPerfil = row.getString("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (tableRows.moveToNext());
        }
        // The cursor is closed after the scan whether or not any row was read.
        if (tableRows != null) {
            tableRows.close();
        }
        // An empty result keeps the layout's default seller label. Users whose role is not "4"
        // have it replaced further down anyway.
        if (!tagPerfil.equals("")) {
            vendedorTxt.setText(tagPerfil);
        }
        StringBuilder sb = new StringBuilder();
        String noInformado = "NO INFORMADO";
        ArrayList<Pair<String, Integer>> pairs = this.pairs;
        List<DomicilioEntregaModel> list = this.domicilios;
        ClienteModel clienteModel = this.cliente;
        // These three are assigned in every branch below. They are used afterwards for the logo,
        // the number line and the date line.
        String empresa;
        String numero;
        String fecha;
        if (clienteModel != null) {
            // The company code is turned into a display name through the database, and the same
            // code is kept as empresa for the logo and vendor lookup.
            previewEmpresa.setText(appDatabase.getEmpresaNombre(clienteModel.getEmpresa()));
            // A customer with an empty identificador is treated as eventual: its label changes,
            // and its web id is shown in place of the identificador.
            boolean eventual = clienteModel.getIdentificador().equals("");
            if (eventual) {
                ((TextView) view.findViewById(R.id.cliente_txt)).setText("Cliente Eventual: ");
            }
            // Builds the prefix "(code) | ", for example "(123) | ", which is passed with the
            // customer name to UiHelpers.formatToView to fill previewCliente.
            StringBuilder codigoBuilder = new StringBuilder("(").append(eventual ? clienteModel.getIdweb() : clienteModel.getIdentificador()).append(") | ");
            UiHelpers.formatToView("%s", new Object[]{clienteModel.getName()}, codigoBuilder, previewCliente);
            // A CUIT stored as "0" is shown as NO INFORMADO; any other value is shown as stored.
            previewCuit.setText(String.format("%s", !clienteModel.getCuit().equals("0") ? clienteModel.getCuit() : noInformado));
            previewDomicilio.setText(String.format("%s", clienteModel.getAddress()));
            // The stored responsible-type code is translated into display text by the database
            // lookup.
            previewIva.setText(appDatabase.getTipoRes(clienteModel.getTipoResponsable()));
            // An empty postal code is shown as "----", giving for example "(----) - town -
            // province".
            previewLocalidad.setText(String.format("(%s) - %s - %s", clienteModel.getCodigoPostal().isEmpty() ? "----" : clienteModel.getCodigoPostal(), clienteModel.getLocation(), clienteModel.getProvince()));
            empresa = clienteModel.getEmpresa();
            numero = clienteModel.getNumber();
            fecha = clienteModel.getFechagestion();
            // With no internal comment, the report detail view is hidden rather than left showing
            // layout text.
            if (clienteModel.getComentariointerno().equals("")) {
                previewDetalleReporte.setVisibility(View.GONE);
            } else {
                previewDetalleReporte.setText(String.format("%s", clienteModel.getComentariointerno()));
            }
            // Shared stylesheet for the customer page: a borderless table for additional data and
            // a bordered table with grey header cells for delivery addresses.
            sb.append("<html><head> <style>\nh1, h2 {\n                            font: 7px 'Open Sans', sans-serif;\n                            color: black;\n                        }\n  \t\t\t\ttd{\n  \t\t\t\t border-collapse: collapse;\n  \t\t\t\tfont: 7px 'Open Sans', sans-serif;\n  \t\t\t\t}\n  \t\t\t\t.withoutborde {\n                    border: 0px;\n\t\t\t\t  border-collapse: collapse;\n  \t\t\t\t\tfont: 7px 'Open Sans', sans-serif;\n                  }\n  \t\t\t\t.withborde{\n                  width:100%;                    border: 1px solid black;\n\t\t\t\t    border-collapse: collapse;\n  \t\t\t\t\tfont: 7px 'Open Sans', sans-serif;\n                  }\n  \t\t\t\t.withborde th {\n  \t\t\t\t border: 1px solid black;\n  \t\t\t\tborder-collapse: collapse;\n  \t\t\t\tbackground-color: #c5c5c5;\n  \t\t\t\tfont: 7px 'Open Sans', sans-serif;\n  \t\t\t\t}\n  \t\t\t.withborde td{\n                    border: 1px solid black;\n\t\t\t\t    border-collapse: collapse;\n  \t\t\t\t\tfont: 7px 'Open Sans', sans-serif;\n                  }</style> </head><body>");
            // The entry for this position decides whether the additional-data table appears and
            // where the address rows start.
            Pair<String, Integer> pair = pairs.get(i);
            // Only pages keyed "0" carry the additional-data table; other pages hold only further
            // delivery-address rows.
            if (pair.first.equals("0")) {
                sb.append("<h1>Datos Adicionales</h1><table class=\"withoutborde\">");
                // Each optional field adds a row only when it is non-empty, so a customer with no
                // optional data gets the heading over an empty table.
                if (!clienteModel.getNombrefantasia().equals("")) {
                    sb.append("<tr><td>Nombre de Fantasía: </td><td>");
                    sb.append(clienteModel.getNombrefantasia());
                    sb.append("</td></tr>");
                }
                if (!clienteModel.getMail().equals("")) {
                    sb.append("<tr><td>EMail: </td><td>");
                    sb.append(clienteModel.getMail());
                    sb.append("</td></tr>");
                }
                if (!clienteModel.getTelephone().equals("")) {
                    sb.append("<tr><td>Teléfono: </td><td>");
                    sb.append(clienteModel.getTelephone());
                    sb.append("</td></tr>");
                }
                if (!clienteModel.getCountry().equals("")) {
                    sb.append("<tr><td>País: </td><td>");
                    sb.append(clienteModel.getCountry());
                    sb.append("</td></tr>");
                }
                if (!clienteModel.getIngresos().equals("")) {
                    sb.append("<tr><td>Ingresos Brutos: </td><td>");
                    sb.append(clienteModel.getIngresos());
                    sb.append("</td></tr>");
                }
                if (!clienteModel.getRubro().equals("")) {
                    sb.append("<tr><td>Rubro: </td><td>");
                    sb.append(clienteModel.getRubro());
                    sb.append("</td></tr>");
                }
                if (!clienteModel.getListapre().equals("")) {
                    sb.append("<tr><td>Lista: </td><td>");
                    sb.append(clienteModel.getListapre());
                    sb.append("</td></tr>");
                }
                if (!clienteModel.getVersion().equals("")) {
                    sb.append("<tr><td>Versión: </td><td>");
                    sb.append(clienteModel.getVersion());
                    sb.append("</td></tr>");
                }
                if (!clienteModel.getCategoria().equals("")) {
                    sb.append("<tr><td>Categoría: </td><td>");
                    sb.append(clienteModel.getCategoria());
                    sb.append("</td></tr>");
                }
                if (!clienteModel.getBonifica().equals("")) {
                    sb.append("<tr><td>Bonificación(%): </td><td>");
                    sb.append(clienteModel.getBonifica());
                    sb.append("</td></tr>");
                }
                if (!clienteModel.getDescription().equals("")) {
                    sb.append("<tr><td>Observaciones: </td><td>");
                    sb.append(clienteModel.getDescription());
                    sb.append("</td></tr>");
                }
                sb.append("</table>");
            }
            // The table is drawn only when the model's own address array exists and its first
            // entry has a non-empty address. The rows themselves come from the domicilios list
            // passed to the constructor.
            if (clienteModel.getDomicilioEntregaModel() != null && !clienteModel.getDomicilioEntregaModel()[0].getDomicilio().equals("")) {
                sb.append("<h2>Domicilios de Entrega </h2><table class=\"withborde\"><tr><th> Domicilio</th><th> Localidad</th><th> Código Postal</th><th> Provincia</th><th> País</th></tr>");
                // Up to 10 delivery addresses per page, starting at the page offset
                int index = pair.second;
                // Example: with 23 addresses and an offset of 10, rows 10 to 19 are written. With
                // an offset of 20, rows 20 to 22 are written and the loop stops at the end of the
                // list.
                for (int shown = 0; shown < 10 && index < list.size(); shown++, index++) {
                    sb.append("<tr><td>");
                    sb.append(list.get(index).getDomicilio());
                    sb.append("</td><td>");
                    sb.append(list.get(index).getLocalidad());
                    sb.append("</td><td>");
                    sb.append(list.get(index).getCPostal());
                    sb.append("</td><td>");
                    sb.append(list.get(index).getProvincia());
                    sb.append("</td><td>");
                    sb.append(list.get(index).getPais());
                    sb.append("</td></tr>");
                }
                sb.append("</table>");
            }
            // The document is closed whether or not any table was added.
            sb.append("</body></html>");
        } else {
            ClienteWanderModel clienteWanderModel = this.clienteWander;
            // Uses the same header layout as the customer branch, but through the wander model's
            // own getters. The tax condition is shown as stored rather than looked up in the
            // database.
            if (clienteWanderModel != null) {
                previewEmpresa.setText(appDatabase.getEmpresaNombre(clienteWanderModel.getEmpresa()));
                boolean eventual = clienteWanderModel.getIdentificador().equals("");
                if (eventual) {
                    ((TextView) view.findViewById(R.id.cliente_txt)).setText("Cliente Eventual: ");
                }
                // As with customers, an eventual record shows its web id in the "(code) | " prefix
                // instead of the identificador.
                StringBuilder codigoBuilder = new StringBuilder("(").append(eventual ? clienteWanderModel.getIdWeb() : clienteWanderModel.getIdentificador()).append(") | ");
                UiHelpers.formatToView("%s", new Object[]{clienteWanderModel.getName()}, codigoBuilder, previewCliente);
                previewCuit.setText(String.format("%s", !clienteWanderModel.getCuit().equals("0") ? clienteWanderModel.getCuit() : noInformado));
                previewDomicilio.setText(String.format("%s", clienteWanderModel.getDomicilio()));
                previewIva.setText(clienteWanderModel.getCondicionImpositiva());
                previewLocalidad.setText(String.format("(%s) - %s - %s", clienteWanderModel.getCodigoPostal().isEmpty() ? "----" : clienteWanderModel.getCodigoPostal(), clienteWanderModel.getLocalidad(), clienteWanderModel.getProvincia()));
                empresa = clienteWanderModel.getEmpresa();
                numero = clienteWanderModel.getNumber();
                fecha = clienteWanderModel.getFechaGestion();
                // Hides the layout's delivery-address block for this model, while the HTML body
                // below can still list addresses.
                liDomEnt.setVisibility(View.GONE);
                // Unlike the customer branch, a null internal comment is also treated as empty and
                // hides the view.
                if (clienteWanderModel.getComentarioInterno() != null && !clienteWanderModel.getComentarioInterno().equals("")) {
                    previewDetalleReporte.setText(String.format("%s", clienteWanderModel.getComentarioInterno()));
                } else {
                    previewDetalleReporte.setVisibility(View.GONE);
                }
                sb.append("<html><head> <style>\nh1, h2 {\n                            font: 7px 'Open Sans', sans-serif;\n                            color: black;\n                        }\n  \t\t\t\ttd{\n  \t\t\t\t border-collapse: collapse;\n  \t\t\t\tfont: 7px 'Open Sans', sans-serif;\n  \t\t\t\t}\n  \t\t\t\t.withoutborde {\n                    border: 0px;\n\t\t\t\t  border-collapse: collapse;\n  \t\t\t\t\tfont: 7px 'Open Sans', sans-serif;\n                  }\n  \t\t\t\t.withborde{\n                  width:100%;                    border: 1px solid black;\n\t\t\t\t    border-collapse: collapse;\n  \t\t\t\t\tfont: 7px 'Open Sans', sans-serif;\n                  }\n  \t\t\t\t.withborde th {\n  \t\t\t\t border: 1px solid black;\n  \t\t\t\tborder-collapse: collapse;\n  \t\t\t\tbackground-color: #c5c5c5;\n  \t\t\t\tfont: 7px 'Open Sans', sans-serif;\n  \t\t\t\t}\n  \t\t\t.withborde td{\n                    border: 1px solid black;\n\t\t\t\t    border-collapse: collapse;\n  \t\t\t\t\tfont: 7px 'Open Sans', sans-serif;\n                  }</style> </head><body>");
                Pair<String, Integer> pair = pairs.get(i);
                // The additional-data list is shorter than the customer one: mail, phone, country,
                // business type, zone and observations, each only when non-empty.
                if (pair.first.equals("0")) {
                    sb.append("<h1>Datos Adicionales</h1><table class=\"withoutborde\">");
                    if (!clienteWanderModel.getMail().equals("")) {
                        sb.append("<tr><td>EMail: </td><td>");
                        sb.append(clienteWanderModel.getMail());
                        sb.append("</td></tr>");
                    }
                    if (!clienteWanderModel.getTelefono().equals("")) {
                        sb.append("<tr><td>Teléfono: </td><td>");
                        sb.append(clienteWanderModel.getTelefono());
                        sb.append("</td></tr>");
                    }
                    if (!clienteWanderModel.getPais().equals("")) {
                        sb.append("<tr><td>País: </td><td>");
                        sb.append(clienteWanderModel.getPais());
                        sb.append("</td></tr>");
                    }
                    if (!clienteWanderModel.getTipoNegocio().equals("")) {
                        sb.append("<tr><td>Tipo de Negocio: </td><td>");
                        sb.append(clienteWanderModel.getTipoNegocio());
                        sb.append("</td></tr>");
                    }
                    if (!clienteWanderModel.getZona().equals("")) {
                        sb.append("<tr><td>Zona: </td><td>");
                        sb.append(clienteWanderModel.getZona());
                        sb.append("</td></tr>");
                    }
                    if (!clienteWanderModel.getDescription().equals("")) {
                        sb.append("<tr><td>Observaciones: </td><td>");
                        sb.append(clienteWanderModel.getDescription());
                        sb.append("</td></tr>");
                    }
                    sb.append("</table>");
                }
                // Same ten-row paging as the customer branch, reading the shared domicilios list
                // from this page's offset.
                if (clienteWanderModel.getDomiciliosEntrega() != null && !clienteWanderModel.getDomiciliosEntrega()[0].getDomicilio().equals("")) {
                    sb.append("<h2>Domicilios de Entrega </h2><table class=\"withborde\"><tr><th> Domicilio</th><th> Localidad</th><th> Código Postal</th><th> Provincia</th><th> País</th></tr>");
                    int index = pair.second;
                    for (int shown = 0; shown < 10 && index < list.size(); shown++, index++) {
                        sb.append("<tr><td>");
                        sb.append(list.get(index).getDomicilio());
                        sb.append("</td><td>");
                        sb.append(list.get(index).getLocalidad());
                        sb.append("</td><td>");
                        sb.append(list.get(index).getCPostal());
                        sb.append("</td><td>");
                        sb.append(list.get(index).getProvincia());
                        sb.append("</td><td>");
                        sb.append(list.get(index).getPais());
                        sb.append("</td></tr>");
                    }
                    sb.append("</table>");
                }
                sb.append("</body></html>");
            } else {
                ClienteJsonFormModel clienteJsonFormModel = this.jsonForm;
                if (clienteJsonFormModel != null) {
                    // Form pages have no customer, so the customer header block is hidden. Only
                    // company, number and date come from the form model.
                    view.findViewById(R.id.rel_cliente).setVisibility(View.GONE);
                    empresa = clienteJsonFormModel.getEmpresa();
                    fecha = clienteJsonFormModel.getFecha();
                    numero = clienteJsonFormModel.getNumero();
                    // A page keyed "nada" gets no body, so the WebView loads an empty string.
                    if (!pairs.get(i).first.equals("nada")) {
                        // Any parse or lookup failure from here to the end of the form is logged,
                        // and the rest of the page is dropped. Whatever was already appended,
                        // possibly without its closing tags, is still loaded.
                        try {
                            Pair<String, Integer> pair = pairs.get(i);
                            JSONObject form = new JSONObject(clienteJsonFormModel.getJson());
                            // The key part before the comma names a section of the form JSON. That
                            // section holds a title and a fields array, both stored as JSON
                            // strings.
                            String[] keyParts = pair.first.split(",");
                            JSONObject section = new JSONObject(form.getString(keyParts[0]));
                            JSONArray fields = new JSONArray(section.getString("fields"));
                            // Form stylesheet: each answered field is a product-box, with the
                            // question in product-holder and the answer in product-aside.
                            sb.append("<html>\n    <head>\n        <style>\n            body {\n                        min-width: 320px;\n                        font: 7px 'Open Sans', sans-serif;\n                        color: black;\n                        background: #fff;\n                        margin: 0;\n                    }\n                    .product-box{\n                        margin:0 0 30px;\n                    } \n                    \n                    .product-box{\n                        display:table;\n                        width:100%;\n                        border-bottom:0.1px solid #cecece;\n                        margin:0 0 0 1px;\n                        table-layout:fixed;\n                    } \n                    *{\n                        box-sizing:border-box;\n                    } \n                    \n                    .product-aside, .product-holder {\n                        display: block;\n                        width: 100%\n                    }\n                    .product-holder {\n                        padding: 10px 0 10px 10px\n                    }\n                    .product-holder .counter {\n                        font-size: 7px;\n                        line-height: 30px;\n                        vertical-align: middle;\n                    }\n                    .product-holder .counter {\n                        position: absolute;\n                        left: 0px;\n                        top: 2px;\n                        width: 40px;\n                        font: bold 9px 'Open Sans', sans-serif;\n                        color: #00c08e;\n                        text-align: center;\n                        vertical-align: middle;\n                    }\n                    .product-aside, .product-holder {\n                        display: table-cell;\n                        vertical-align: middle;\n                    }\n                    .product-holder {\n                        padding: 5px 5px 0 10px;\n                        position: relative\n                    }\n                    .product-aside {\n                        width: 225px;\n                    }\n                    .product-aside {\n                        padding: 5px 10px 5px;\n                        width: 100px                \n                    }   \n                    .product-aside, .product-holder {\n                        display: table-cell;\n                    }\n                    .title {\n                        display: block;\n                        margin: 0px \n                    }\n                    .aside-title {\n                        display: block;\n                        font: 7px 'Open Sans', sans-serif;\n                        text-align: center;\n                        margin: 0px \n                    }\n                    .bullets-list:empty {\n                        display: none\n                    }\n                    .bullets-list {\n                        padding: 0px;\n                        font: 6px 'Open Sans', sans-serif;\n                    }\n                    .bullets-list li {\n                        padding: 0px 0px 0px 10px;\n                        bottom: 0px;\n                        position: relative;\n                    }\n                    ul {\n                        list-style: none;\n                        padding: 0;\n                    }\n        </style>\n    </head>\n <body>");
                            sb.append("<h2>");
                            sb.append(section.getString("title"));
                            sb.append("</h2>");
                            // The second key part must be numeric; a malformed key aborts the form
                            Integer.parseInt(keyParts[1]);
                            // index walks every field from the page offset, while shown counts
                            // only the fields that fill one of the page's slots.
                            int index = pair.second;
                            int shown = 0;
                            // Up to 14 counted fields per page, starting at the page offset
                            while (shown < 14 && index < fields.length()) {
                                // Fields are read in array order, so a page shows the section's
                                // fields from its offset onward.
                                JSONObject field = fields.getJSONObject(index);
                                // A field with no type, or of type label, adds nothing here, but
                                // it still gets the closing tag below and advances index.
                                if (field.has("type") && !field.get("type").equals("label")) {
                                    switch (field.getString("type")) {
                                        // A radio answer is shown by the text of the option whose
                                        // key equals the stored value. With an empty value, or no
                                        // matching option, only the question is written.
                                        case "native_radio": {
                                            sb.append("<div class=\"product-box\">\n    <div class=\"product-holder\">\n");
                                            sb.append("<ul class=\"bullets-list\"><li>");
                                            sb.append(field.getString("label"));
                                            sb.append("</li></ul></div>");
                                            JSONArray options = new JSONArray(field.getString("options"));
                                            String value = field.getString("value");
                                            if (!value.equals("")) {
                                                String aside = "";
                                                for (int option = 0; option < options.length(); option++) {
                                                    if (options.getJSONObject(option).getString("key").equals(value)) {
                                                        // The search stops at the first matching key, so if
                                                        // keys repeat, the first option's text is shown.
                                                        aside = "<div class=\"product-aside\">\n" + "<div class=\"candidate-table\">\n         <div class=\"candidate-cell\">\n           <span class=\"aside-title\">__VALUE__</span>\n          </div>\n    </div>\n".replace("__VALUE__", options.getJSONObject(option).getString("text")) + "</div>";
                                                        break;
                                                    }
                                                }
                                                sb.append(aside);
                                            }
                                            shown++;
                                            break;
                                        }
                                        // Each option whose value reads as "true" is listed under
                                        // the question. Several checked options each add a cell,
                                        // and none checked leaves the aside empty.
                                        case "check_box": {
                                            sb.append("<div class=\"product-box\">\n    <div class=\"product-holder\">\n");
                                            sb.append("<ul class=\"bullets-list\"><li>");
                                            sb.append(field.getString("label"));
                                            sb.append("</li></ul></div>");
                                            JSONArray options = new JSONArray(field.getString("options"));
                                            sb.append("<div class=\"product-aside\">\n");
                                            for (int option = 0; option < options.length(); option++) {
                                                if (options.getJSONObject(option).has("value") && options.getJSONObject(option).getString("value").equals("true")) {
                                                    sb.append("<div class=\"candidate-table\">\n         <div class=\"candidate-cell\">\n           <span class=\"aside-title\">__VALUE__</span>\n          </div>\n    </div>\n".replace("__VALUE__", options.getJSONObject(option).getString("text")));
                                                }
                                            }
                                            sb.append("</div></div>");
                                            shown++;
                                            break;
                                        }
                                        // Notes print their text but do not count toward the page
                                        // limit. Their product-holder div stays open until the
                                        // closing tag after the switch.
                                        case "toaster_notes": {
                                            sb.append("<div class=\"product-box\">\n    <div class=\"product-holder\">\n");
                                            sb.append("<ul class=\"bullets-list\"><li>");
                                            sb.append(field.getString("text"));
                                            sb.append("</li></ul>");
                                            break;
                                        }
                                        case "numbers_selector":
                                            // The label comes from HelperApp.getLabelByKey, given
                                            // the label_key and the whole fields array. The field
                                            // counts once it has a label_key, even when the label
                                            // is empty and nothing is written.
                                            if (field.has("label_key")) {
                                                String label = HelperApp.getLabelByKey(field.getString("label_key"), fields);
                                                if (!label.equals("")) {
                                                    sb.append("<div class=\"product-box\">\n    <div class=\"product-holder\">\n");
                                                    sb.append("<ul class=\"bullets-list\"><li>");
                                                    sb.append(label);
                                                    sb.append("</li></ul></div>");
                                                    sb.append(field.has("value") ? "<div class=\"product-aside\">\n" + "<div class=\"candidate-table\">\n         <div class=\"candidate-cell\">\n           <span class=\"aside-title\">__VALUE__</span>\n          </div>\n    </div>\n".replace("__VALUE__", field.getString("value")) + "</div>" : "");
                                                }
                                                shown++;
                                            }
                                            break;
                                        case "spinner":
                                        case "edit_text":
                                        case "date_picker": {
                                            sb.append("<div class=\"product-box\">\n    <div class=\"product-holder\">\n");
                                            // A missing value is treated as empty, and an empty
                                            // value writes no aside at all.
                                            String value = field.has("value") ? field.getString("value") : "";
                                            // keys and values are parallel arrays: when the stored
                                            // value equals keys[k], values[k] is shown instead.
                                            // For example, value "2" with keys ["1","2"] and
                                            // values ["Si","No"] shows "No". An unmatched value is
                                            // shown as stored.
                                            if (field.has("keys")) {
                                                JSONArray keys = new JSONArray(field.getString("keys"));
                                                for (int key = 0; key < keys.length(); key++) {
                                                    if (keys.getString(key).equals(value)) {
                                                        value = field.getJSONArray("values").getString(key);
                                                        break;
                                                    }
                                                }
                                            }
                                            // The aside is built before the question is appended,
                                            // so the question still comes first in the HTML.
                                            String aside = value.equals("") ? "" : "<div class=\"product-aside\">\n" + "<div class=\"candidate-table\">\n         <div class=\"candidate-cell\">\n           <span class=\"aside-title\">__VALUE__</span>\n          </div>\n    </div>\n".replace("__VALUE__", value) + "</div>";
                                            sb.append("<ul class=\"bullets-list\"><li>");
                                            // These field types use their hint as the question
                                            // text. A field without a hint throws, which ends the
                                            // form body as described above.
                                            sb.append(field.getString("hint"));
                                            sb.append("</li></ul></div>");
                                            sb.append(aside);
                                            shown++;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                                // Appended once for every field visited, skipped ones included, to
                                // close that iteration's outer div.
                                sb.append("</div>");
                                // index advances even for uncounted fields, so one page can pass
                                // over more than 14 entries before its slots are full.
                                index++;
                            }
                            sb.append("</body>\n</html>");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no model at all, company and date are empty, and the number line falls
                    // back to its placeholder.
                    empresa = "";
                    numero = "";
                    fecha = "";
                }
            }
        }
        ((ImageView) view.findViewById(R.id.logo)).setImageDrawable(HelperApp.getLogoDrawable(context, "add_logo_", StringViewUtils.appendUserCode(usuarioModel, new StringBuilder(), "_logo.jpg"), empresa));
        // Role "4" users are shown with the name from their vendor or transport record and a code
        // formatted by the database. Other roles show "Usuario:" with the user's own name and
        // identificador.
        if (usuarioModel.getRol().equals("4")) {
            String formatCodigo = appDatabase.formatCodigo(context, usuarioModel.getRol(), usuarioModel.getIdUsuario(), empresa);
            // The query uses the user's mail, the number 4 and the company. Only the first row's
            // JSON nombre is used, and the mail stays as the name when there is no row or the
            // parse fails.
            Cursor queryVendorOrTranspor = appDatabase.queryVendorOrTranspor(usuarioModel.getMail(), 4, empresa);
            String name = usuarioModel.getMail();
            if (queryVendorOrTranspor != null && queryVendorOrTranspor.moveToFirst()) {
                try {
                    name = new JSONObject(queryVendorOrTranspor.getString(0)).getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The cursor is closed whether or not a row was found.
            if (queryVendorOrTranspor != null) {
                queryVendorOrTranspor.close();
            }
            liVendedor.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.preview_vendedor)).setText(name);
            // Wraps the formatted code as "(code) | ", matching the prefix style of the customer
            // line.
            StringViewUtils.setConcatText("(", formatCodigo, ") | ", (TextView) view.findViewById(R.id.preview_codigo));
        } else {
            liVendedor.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.vendedor_txt)).setText("Usuario:");
            ((TextView) view.findViewById(R.id.preview_vendedor)).setText(usuarioModel.getName());
            ((TextView) view.findViewById(R.id.preview_codigo)).setText("(" + usuarioModel.getIdentificador() + ") | ");
        }
        // The page body is plain HTML and CSS with no scripts, so JavaScript is turned off before
        // it is loaded.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
        // Text zoom is fixed at 100 percent so the small pixel fonts in the stylesheets are not
        // scaled by the system text-size setting.
        webView.getSettings().setTextZoom(100);
        // A null or empty number shows the "(XXXX-XXXXXXXX)" placeholder in its place.
        previewNro.setText(String.format("Nro.: %s", numero == null || numero.equals("") ? "(XXXX-XXXXXXXX)" : numero));
        // Takes the part before the first space and reorders year-month-day into day/month/year,
        // so "YYYY-MM-DD hh:mm" becomes "DD/MM/YYYY". A null date, or one with fewer than three
        // dash parts, throws and is logged, and the date is shown unchanged ("null" when it was
        // null).
        try {
            String[] fechaParts = fecha.split(" ")[0].split("-");
            fecha = fechaParts[2] + "/" + fechaParts[1] + "/" + fechaParts[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewFecha.setText(String.format("Fecha: %s", fecha));
        // From Android N the HtmlCompat call in legacy mode is used; older versions fall back to
        // the single-argument Html.fromHtml. A null message becomes empty text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            previewObservaciones.setText(HtmlCompat.fromHtml(message == null ? "" : message, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            previewObservaciones.setText(Html.fromHtml(message == null ? "" : message));
        }
        // The view is added at index 0 of the container and returned as the page key that
        // isViewFromObject and destroyItem rely on.
        viewGroup.addView(view, 0);
        return view;
    }
}
