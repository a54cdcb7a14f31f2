/*
 * Builds the pages of an account-statement preview in a ViewPager. Each page is one inner list of
 * ComprobanteResumenModel rows, rendered as a table beneath a header that every page shares. The
 * header combines the constructor's client, user, dates and preformatted summary strings with
 * values read when the page is created: the user's logo, the current date, the client's tax
 * category and a profile tag from the appconfig table. instantiateItem inflates and fills the
 * page, adds it to the container and returns the view as the page key; destroyItem removes it.
 */
package adaptadores;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.ComprobanteResumenModel;
import modelos.Currency;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class ComprobantePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    /**
     * The outer index is the page position; each inner list becomes that page's table rows.
     */
    public final ArrayList<ArrayList<ComprobanteResumenModel>> comprobantes;
    public final Context context;
    public final String fechaDesde;
    public final String fechaHasta;
    public final LayoutInflater inflater;
    public final ClienteModel cliente;
    /**
     * Set to false in the constructor, so the EMPRESA column is always built.
     */
    public final boolean ocultarEmpresa;
    /**
     * When true, the page marks the profile as active with 'SI'.
     */
    public final boolean conPerfil;
    /**
     * Preformatted summary texts shown as given. An empty saldoVal leaves the account section
     * hidden.
     */
    public final String resumenVal, resumenVencidosVal, saldoVal, compadeudVal, compadeudVenVal, importeVal, importeVencidoVal;
    public final UsuarioModel usuario;
    public final Currency moneda;

    public ComprobantePagerAdapter(Context context,
                                   ClienteModel cliente,
                                   UsuarioModel usuario,
                                   ArrayList<ArrayList<ComprobanteResumenModel>> comprobantes,
                                   String from, String to,
                                   String resumenVal, String resumenVencidosVal,
                                   String importeVal, String importeVencidoVal,
                                   String saldoVal, String compadeudVal, String compadeudVenVal,
                                   boolean conPerfil) {
        this.context = context;
        this.comprobantes = comprobantes;
        this.cliente = cliente;
        this.usuario = usuario;
        this.resumenVal = resumenVal;
        this.fechaDesde = from;
        this.fechaHasta = to;
        this.saldoVal = saldoVal;
        this.compadeudVal = compadeudVal;
        this.compadeudVenVal = compadeudVenVal;
        this.conPerfil = conPerfil;
        this.ocultarEmpresa = false;

        this.resumenVencidosVal = resumenVencidosVal;
        this.importeVal = importeVal;
        this.importeVencidoVal = importeVencidoVal;

        this.inflater = LayoutInflater.from(context);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        // The currency is read once here and used for the total label and amounts of every page.
        this.moneda = HelperApp.getCurrency(context);
    }

    @Override public final int getCount() {
        return comprobantes.size();
    }
    /**
     * Pages are keyed by their own root view, since instantiateItem returns it.
     */
    @Override public final boolean isViewFromObject(final View view, final Object object) {
        return view.equals(object);
    }
    /**
     * No page state is saved, so pages are rebuilt from the constructor data.
     */
    @Override public final Parcelable saveState() {return null;}
    @Override public final void restoreState(final Parcelable state, final ClassLoader loader) {}

    @Override public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override public final Object instantiateItem(final ViewGroup container, final int position) {
        final View view = inflater.inflate(R.layout.comprobanteresumen_preview, container, false);
        // Tags the page as 'view' plus its position, for example 'view2', so it can be found with
        // findViewWithTag.
        view.setTag("view"+position);

        final ImageView logo = (ImageView) view.findViewById(R.id.logo);
        final StringBuilder sb = new StringBuilder();
        // The logo file name is the user id plus '_logo.jpg', for example '42_logo.jpg'.
        final String logoFileName = sb.append(usuario.getIdUsuario()).append("_logo.jpg").toString();
        logo.setImageDrawable(
                HelperApp.getLogoDrawable(context,
                        "add_logo_",
                        logoFileName,
                        usuario.getPermisos().codigoempresa
                ));

        final TextView fecha = (TextView) view.findViewById(R.id.preview_fecha);
        final TextView clientetxt = (TextView) view.findViewById(R.id.preview_cliente);
        final TextView domicilio = (TextView) view.findViewById(R.id.preview_domicilio);
        final TextView iva = (TextView) view.findViewById(R.id.preview_iva);
        final TextView localidad = (TextView) view.findViewById(R.id.preview_localidad);
        final TextView cuit = (TextView) view.findViewById(R.id.preview_cuit);
        final TextView totaltxt = (TextView) view.findViewById(R.id.preview_total);
        final TextView activo = (TextView) view.findViewById(R.id.preview_activo);

        final LinearLayout feipd_desde = (LinearLayout) view.findViewById(R.id.li_fecha_desde);
        final LinearLayout feipdven_desde = (LinearLayout) view.findViewById(R.id.li_fecha_desde_ven);
        final LinearLayout feipd_hasta = (LinearLayout) view.findViewById(R.id.li_fecha_hasta);
        final LinearLayout feipdven_hasta = (LinearLayout) view.findViewById(R.id.li_fecha_hasta_ven);


        final TextView fecha_desde = (TextView) view.findViewById(R.id.fecha_desde_val);
        final TextView fecha_hasta = (TextView) view.findViewById(R.id.fecha_hasta_val);
        final TextView vendedor = (TextView) view.findViewById(R.id.vendedor_txt);
        String empresadefault = usuario.getPermisos().codigoempresa;

        final TextView reporte_comprobante = (TextView) view.findViewById(R.id.resumen_val);
        final TextView reporte_comprobante_vencidos = (TextView) view.findViewById(R.id.resumen_vencidos_val);
        final TextView reporte_comprobante_importe = (TextView) view.findViewById(R.id.resumen_importe_val);
        final TextView reporte_comprobante_importe_vencidos = (TextView) view.findViewById(R.id.resumen_importe_vencido_val);

        reporte_comprobante.setText(resumenVal);
        reporte_comprobante_vencidos.setText(resumenVencidosVal);
        reporte_comprobante_importe.setText(importeVal);
        reporte_comprobante_importe_vencidos.setText(importeVencidoVal);

        // The current-account block is shown and filled only when a balance text was supplied.
        if (!saldoVal.equals("")) {
            final View ctacte = view.findViewById(R.id.li_ctacte);
            ctacte.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.saldo_val)).setText(saldoVal);
            ((TextView) view.findViewById(R.id.compadeud_val)).setText(compadeudVal);
            ((TextView) view.findViewById(R.id.compadeudven_val)).setText(compadeudVenVal);
        }

        totaltxt.setText(String.format("SALDO %s", moneda.getDescription()));
        // A client with an empty identifier is labelled as an occasional client.
        if (cliente.getIdentificador().equals("")) {
            ((TextView) view.findViewById(R.id.cliente_txt)).setText("Cliente Eventual: ");
        }

        clientetxt.setText(String.format("%s", cliente.getName()));

        // A CUIT of '0' is shown as 'NO INFORMADO'.
        cuit.setText(String.format("%s", cliente.getCuit().equals("0") ? "NO INFORMADO" : cliente.getCuit()));
        domicilio.setText(String.format("%s", cliente.getAddress()));
        fecha.setText(HelperApp.getCurrentDate("dd/MM/yyyy"));
        AppDatabase db = AppDatabase.getInstance(context);
        iva.setText(db.getTipoRes(cliente.getTipoResponsable()));

        String perfil = "";
        // Decides whether TAGPERFIL entries of any company count, or only those of the user's
        // default company.
        boolean config_isShared = db.isConfigShared(empresadefault);
        Cursor del_quotedprice_temp = db.getTableRows("appconfig");
        if (del_quotedprice_temp != null && del_quotedprice_temp.moveToFirst()) {
            // Every appconfig row is scanned without stopping, so the last matching TAGPERFIL
            // value wins. Rows whose column 1 is not valid JSON, or lacks one of the keys read,
            // are skipped by the catch.
            do {
                try {
                    JSONObject json_temp = new JSONObject(del_quotedprice_temp.getString(1));

                    // Checks that this entry is TAGPERFIL for this company or a shared config
                    if (json_temp.getString("campo").equals("TAGPERFIL") && (config_isShared || json_temp.getString("empresa").equals(empresadefault))) {
                        perfil = json_temp.getString("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (del_quotedprice_temp.moveToNext());
        }
        if (del_quotedprice_temp != null) {
            del_quotedprice_temp.close();
        }

        // Without a profile value, the seller field keeps its layout text.
        if (!perfil.equals("")) {
            vendedor.setText(perfil);
        }

        // Produces, for example, '(1234) - Town - Province'; an empty postal code becomes '----'.
        localidad.setText(String.format("(%s) - %s - %s", cliente.getCodigoPostal().isEmpty() ? "----" : cliente.getCodigoPostal(), cliente.getLocation(), cliente.getProvince()));

        if (conPerfil) {
            activo.setText("SI");
        }

        // The date range is shown only when both ends are non-empty.
        if (!fechaDesde.equals("") && !fechaHasta.equals("")) {
            feipd_desde.setVisibility(View.VISIBLE);
            feipd_hasta.setVisibility(View.VISIBLE);

            fecha_desde.setText(fechaDesde);
            fecha_hasta.setText(fechaHasta);
        }

        final TableLayout stk = (TableLayout) view.findViewById(R.id.table);

        // Header row. Each cell has weight 0.1, so the columns share the width equally; style 1 is
        // bold.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1f);
        TableRow row = new TableRow(context);
        Drawable back = context.getDrawable(R.color.marron_back);
        row.setBackground(back);
        row.setLayoutParams(layoutParams);
        if (!ocultarEmpresa) {
            TableRow.LayoutParams layoutParams7 = new TableRow.LayoutParams(
                    MATCH_PARENT, WRAP_CONTENT, 0.1f);
            layoutParams7.leftMargin = 5;
            addCell(row, "EMPRESA", 7f, layoutParams7, Gravity.START, 1, Color.BLACK);
        }
        TableRow.LayoutParams layoutParams6 = new TableRow.LayoutParams(
                MATCH_PARENT, WRAP_CONTENT, 0.1f);
        layoutParams6.leftMargin = 5;
        addCell(row, "FECHA", 7f, layoutParams6, Gravity.START, 1, Color.BLACK);
        TableRow.LayoutParams layoutParams8 = new TableRow.LayoutParams(
                MATCH_PARENT, WRAP_CONTENT, 0.1f);
        addCell(row, "RESUMEN", 7f, layoutParams8, Gravity.START, 1, Color.BLACK);

        TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(
                MATCH_PARENT, WRAP_CONTENT, 0.1f);
        layoutParams2.rightMargin = 5;
        addCell(row, "IMPORTE", 7f, layoutParams2, Gravity.END, 1, Color.BLACK);
        UiHelpers.addRowWithParams(MATCH_PARENT, WRAP_CONTENT, stk, row);

        int color = Color.BLACK;
        for (ComprobanteResumenModel comprobante : comprobantes.get(position)) {
            // Rows whose venc flag is '1' are drawn in red; all others are black.
            if (comprobante.venc.equals("1")) {
                color = Color.RED;
            } else {
                color = Color.BLACK;
            }
            // Param. filas
            TableRow.LayoutParams table_row_param = new TableRow.LayoutParams(
                    MATCH_PARENT, WRAP_CONTENT, 1f);
            row = new TableRow(context);
            back = context.getDrawable(R.color.white);
            row.setBackground(back);
            row.setLayoutParams(table_row_param);

            if (!ocultarEmpresa) {
                TableRow.LayoutParams layoutParams9 = new TableRow.LayoutParams(
                        MATCH_PARENT, WRAP_CONTENT, 0.1f);
                layoutParams9.leftMargin = 5;
                addCell(row, comprobante.empresas, 6f, layoutParams9, Gravity.START, 0, color);
            }
            TableRow.LayoutParams layoutParams5 = new TableRow.LayoutParams(
                    MATCH_PARENT, WRAP_CONTENT, 0.1f);
            layoutParams5.leftMargin = 5;
            // Every '-' in the date becomes '/'.
            String fecha_comprobante = comprobante.fecdes.replaceAll("-", "/");
            addCell(row, fecha_comprobante, 6F, layoutParams5, Gravity.START, 0, color);
            TableRow.LayoutParams layoutParams4 = new TableRow.LayoutParams(
                    MATCH_PARENT, WRAP_CONTENT, 0.1f);
            addCell(row, comprobante.nom, 6F, layoutParams4, Gravity.START, 0, color);

            TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(
                    MATCH_PARENT, WRAP_CONTENT, 0.1f);
            layoutParams3.rightMargin = 5;
            // The amount text is the currency symbol, then HelperApp.formatNumber's text, then
            // '.-'. imp must parse as a double, or NumberFormatException ends the page build.
            String importe = String.format("%s%s.-", moneda.getSymbol()+HelperApp.formatNumber(context, Double.parseDouble(comprobante.imp)), "");
            addCell(row, importe, 6F, layoutParams3, Gravity.END, 0, color);
            UiHelpers.addRowWithParams(MATCH_PARENT, WRAP_CONTENT, stk, row);
        }
        // The page is inserted at index 0 of the container.
        container.addView(view, 0);
        return view;
    }

    /**
     * Creates one TextView cell with the given text, alignment, size in dp, style (0 normal, 1
     * bold, as in Typeface) and color, and appends it to the row.
     */
    public final void addCell(TableRow row, String data, float textSize, TableRow.LayoutParams par, int gravity, int typeface, int color) {
        TextView celda = new TextView(context);
        celda.setText(data);
        celda.setGravity(gravity);
        celda.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        celda.setLayoutParams(par);
        celda.setTypeface(null, typeface);
        celda.setTextColor(color);
        row.addView(celda);
    }
}
