/*
 * Builds a paged client listing for a ViewPager, where each page is one inner list of ClienteModel
 * and instantiateItem builds that page's whole view from scratch on every call. A page gets a
 * header (logo, seller name and id, current date, filter text, item and page counters, and an
 * optional label read from the appconfig table). Below it sits a TableLayout with a bold header
 * row and one row per client, with every cell created through addCell. The inflated page view is
 * itself the key object handed to the pager, which isViewFromObject compares and destroyItem
 * removes. No pager state is saved or restored.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.viewpager.widget.PagerAdapter;

public final class ClientePagerAdapter extends PagerAdapter {
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * One entry per pager page; each inner list holds that page's clients, and its size feeds the
     * "(n de total)" counter.
     */
    public final ArrayList<ArrayList<ClienteModel>> pages;
    public final UsuarioModel user;
    /**
     * 0 hides the rubro and subrubro headings; any other value fills them with the province and
     * location of the page's first client, so every page must then hold at least one client.
     */
    public final int mode;
    /**
     * Total client count across all pages, kept as text for the counter.
     */
    public final String itemsCount;
    public final String filter;
    /**
     * Overwritten by every instantiateItem call, so it refers to the body of the most recently
     * built page, which is not necessarily the one on screen.
     */
    public LinearLayout body;

    public ClientePagerAdapter(Context context, UsuarioModel user, ArrayList<ArrayList<ClienteModel>> elements, int mode, int totalItems, String filter) {
        this.context = context;
        this.pages = elements;
        this.user = user;
        this.mode = mode;
        this.itemsCount = String.valueOf(totalItems);
        this.filter = filter;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.pages.size();
    }


    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View layout = this.inflater.inflate(R.layout.productos_preview, container, false);
        // The tag is "view" plus the position, for example "view2" for the third page.
        layout.setTag("view" + position);
        ImageView img = layout.findViewById(R.id.logo);
        String nombreLogo = "_logo.jpg";
        StringBuilder br = new StringBuilder();
        String nombreFinalLogo = StringViewUtils.appendUserCode(this.user, br, nombreLogo);
        String codigoempresa = this.user.getPermisos().codigoempresa;
        String logoURL = "add_logo_";
        img.setImageDrawable(HelperApp.getLogoDrawable(context, logoURL, nombreFinalLogo, codigoempresa));
        TextView txt2 = layout.findViewById(R.id.preview_txt2);
        TextView fecha = layout.findViewById(R.id.preview_fecha);
        TextView fechatxt = layout.findViewById(R.id.preview_fechatxt);
        TextView vendedor = layout.findViewById(R.id.preview_vendedor);
        TextView codigo = layout.findViewById(R.id.preview_codigo);
        TextView items_mostrado = layout.findViewById(R.id.preview_items_mostrado);
        TextView paginas = layout.findViewById(R.id.preview_paginas);
        TextView filtros = layout.findViewById(R.id.preview_filstros);
        this.body = layout.findViewById(R.id.li_body);
        TableLayout table = null;
        TextView vendedorLabel = layout.findViewById(R.id.vendedor_txt);
        String tag = "";
        String TAGPERFIL = "TAGPERFIL";
        AppDatabase dbHelper = AppDatabase.getInstance(this.context);
        UsuarioModel user = this.user;
        String empresa = user.getPermisos().codigoempresa;
        boolean compartirConfiguracion = dbHelper.isConfigShared(empresa);
        // Scans every appconfig row, whose column 1 holds a JSON object. A row counts when its
        // campo is TAGPERFIL and either configuration is shared across companies or its empresa
        // matches the user's. The loop does not stop at a match, so the last matching row wins. A
        // row whose JSON is malformed or lacks one of the keys is logged and skipped.
        Cursor datosJson = dbHelper.getTableRows("appconfig");
        if (datosJson != null && datosJson.moveToFirst()) {
            do {
                try {
                    JSONObject configRow = new JSONObject(datosJson.getString(1));
                    if (configRow.getString("campo").equals(TAGPERFIL) && (compartirConfiguracion || configRow.getString("empresa").equals(empresa))) {
                        tag = configRow.getString("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (datosJson.moveToNext());
        }
        // The cursor is closed whether or not it returned rows.
        if (datosJson != null) {
            datosJson.close();
        }

        // With no matching row the layout's own vendedor label stays as it is.
        if (!tag.equals("")) {
            vendedorLabel.setText(tag);
        }

        filtros.setText(this.filter);
        // Example: a page of 25 clients out of 120 in total, over 5 pages, at position 0, shows
        // "(25 de 120)" and "(1 de 5)".
        items_mostrado.setText("(" + ((ArrayList<?>) this.pages.get(position)).size() + " de " + this.itemsCount + ")");
        paginas.setText("(" + (position + 1) + " de " + this.pages.size() + ")");
        String clientes = "clientes";
        String formatoFecha = "dd/MM/yyyy HH:mm";
        String challachaLogin = "LISTA DE CLIENTES";
        // Fills the %s placeholder in the layout's own text with "clientes".
        fechatxt.setText(fechatxt.getText().toString().replace("%s", clientes));
        fecha.setText(HelperApp.getCurrentDate(formatoFecha));
        txt2.setText(challachaLogin);
        layout.findViewById(R.id.rel_cliente).setVisibility(View.GONE);
        View listLayout = this.inflater.inflate(R.layout.productos_list, container, false);
        this.body.addView(listLayout);
        if (this.mode == 0) {
            StringViewUtils.setViewsVisibility(listLayout, R.id.txt_rubro, View.GONE, R.id.txt_subrubro, View.GONE);
        } else {
            TextView txt_rubro = listLayout.findViewById(R.id.txt_rubro);
            txt_rubro.setText(this.pages.get(position).get(0).getProvince());
            TextView txt_subrubro = listLayout.findViewById(R.id.txt_subrubro);
            txt_subrubro.setText(this.pages.get(position).get(0).getLocation());
        }

        table = listLayout.findViewById(R.id.table);
        ArrayList<ClienteModel> items = this.pages.get(position);
        table.setStretchAllColumns(true);
        TableLayout tableTmp = table;
        // Header row: five bold cells, each with the same 0.1 weight and 5.5dp text; the body
        // cells below use 6.5dp.
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        TableRow headerRow = new TableRow(this.context);
        headerRow.setBackground(this.context.getDrawable(R.drawable.border_table1));
        headerRow.setLayoutParams(tableRowParams);
        float columnWeight = 0.1f;
        TableRow.LayoutParams layoutParamsCliente = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight);
        layoutParamsCliente.rightMargin = 5;
        String columnaCliente = "CLIENTE.";
        addCell(headerRow, columnaCliente, 5.5f, layoutParamsCliente, Gravity.START, Typeface.BOLD, -1);
        TableRow.LayoutParams layoutParamsDomicilio = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight);
        layoutParamsDomicilio.leftMargin = 5;
        String columnaDomicilio = "DOMICILIO";
        addCell(headerRow, columnaDomicilio, 5.5f, layoutParamsDomicilio, Gravity.START, Typeface.BOLD, -1);
        TableRow.LayoutParams layoutParamsPrecio = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight);
        layoutParamsPrecio.leftMargin = 5;
        String columnaLocalidad = "LOCALIDAD";
        addCell(headerRow, columnaLocalidad, 5.5f, layoutParamsPrecio, Gravity.START, Typeface.BOLD, -1);
        String columnaProvincia = "PROVINCIA";
        TableRow.LayoutParams layoutParamsProvincia = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight);
        layoutParamsProvincia.leftMargin = 5;
        addCell(headerRow, columnaProvincia, 5.5f, layoutParamsProvincia, Gravity.START, Typeface.BOLD, -1);
        String columnaLista = "LISTA";
        TableRow.LayoutParams layoutParamsStock = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight);
        layoutParamsStock.leftMargin = 5;
        addCell(headerRow, columnaLista, 5.5f, layoutParamsStock, Gravity.START, Typeface.BOLD, -1);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, used for each body row's
        // params.
        int width = -1;
        float rowHeight = -2;
        TableLayout.LayoutParams layoutParamsTable = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        table.addView(headerRow, layoutParamsTable);
        float columnWeight2 = 0.1f;

        for (ClienteModel item : items) {
            // The key shown before the client's name is the identificador, or idweb when the
            // identificador is empty.
            String clave = "";
            if (item.getIdentificador().equals(clave)) {
                clave = item.getIdweb();
            } else {
                clave = item.getIdentificador();
            }

            TableRow.LayoutParams tableRowParams2 = new TableRow.LayoutParams(width, (int) rowHeight, columnWeight2);
            TableRow tableRow = new TableRow(this.context);
            tableRow.setLayoutParams(tableRowParams2);
            tableRowParams2.rightMargin = 5;
            String cellText = StringViewUtils.appendClientName(item, StringViewUtils.newBuilderPair(clave, " | "));
            float textSize = 6.5f;
            int typefaceStyle = 0;
            int gravity = Gravity.START;
            addCell(tableRow, cellText, textSize, tableRowParams2, gravity, typefaceStyle, -1);
            StringBuilder builder = new StringBuilder();
            // Delivery addresses are sorted by DomicilioEntregaModel's natural order and joined
            // with newlines, with none after the last: three addresses A, B and C give "A\nB\nC".
            // With no address array the cell is empty.
            if (item.getDomicilioEntregaModel() !=null) {
                List<DomicilioEntregaModel> entregas = Arrays.asList(item.getDomicilioEntregaModel());
                Collections.sort(entregas);
                int cont = 0;
                for (DomicilioEntregaModel o : entregas) {
                    if (cont == entregas.size() - 1) {
                        builder.append(o.getDomicilio());
                    } else {
                        builder.append(o.getDomicilio()).append("\n");
                    }
                    cont++;
                }
            }

            // This and the later leftMargin assignments come after addCell, but each cell keeps a
            // reference to the params object passed in, so the margins still take effect when the
            // row is laid out.
            tableRowParams2.leftMargin = 5;
            TableRow.LayoutParams domicilioParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight2);
            addCell(tableRow, builder.toString(), 6.5f, domicilioParams, Gravity.START, Typeface.NORMAL, -1);
            domicilioParams.leftMargin = 5;
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight2);
            String location = item.getLocation();
            addCell(tableRow, location, 6.5f, layoutParams, Gravity.START, Typeface.NORMAL, -1);
            TableRow.LayoutParams provinciaParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight2);
            provinciaParams.rightMargin = 5;
            cellText = item.getProvince();
            addCell(tableRow, cellText, 6.5f, provinciaParams, Gravity.START, Typeface.NORMAL, -1);
            provinciaParams.leftMargin = 5;
            TableRow.LayoutParams listaParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight2);
            cellText = item.getListapre();
            addCell(tableRow, cellText, 6.5f, listaParams, Gravity.START, Typeface.NORMAL, -1);
            // The row is appended only after all five cells exist, so its cell order matches the
            // header's.
            UiHelpers.addRowWithParams(-1, -2, tableTmp, tableRow);
        }

        vendedor.setText(this.user.getName());
        String codigoText = "(" + this.user.getIdUsuario() + ")";
        codigo.setText(codigoText);
        // Index 0 puts the page first among the container's children; the returned view is also
        // the object that isViewFromObject compares against.
        container.addView(layout, 0);
        return layout;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public final Parcelable saveState() {
        // Returning null keeps nothing across configuration changes, and restoreState ignores
        // whatever it receives.
        return null;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Adds one black TextView cell with start gravity. The size is in dp. The gravity and
     * color arguments are ignored.
     */
    public final void addCell(TableRow row, String text, float textSize, TableRow.LayoutParams attrs, int ignoredGravity, int typefaceStyle, int ignoredColor) {
        // The color is read from resources on every call, which means once per cell.
        int color = this.context.getResources().getColor(R.color.black);
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setGravity(Gravity.START);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setLayoutParams(attrs);
        // A null typeface with a style selects the default family in that style, so BOLD header
        // cells and NORMAL body cells differ only in weight.
        textView.setTypeface(null, typefaceStyle);
        textView.setTextColor(color);
        row.addView(textView);
    }

}
