/*
 * Builds the pages of an account statement preview for a ViewPager. Every page repeats the same
 * header (logo, client data, date ranges, totals) and then lists one group of comprobantes as a
 * table. The constructor takes the pages as a list of groups plus preformatted strings for dates
 * and totals. instantiateItem inflates one page, fills the header, adds a column title row and one
 * row per comprobante through addCell, then adds the page to the container. destroyItem removes
 * that same view, and isViewFromObject matches a page to its view.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.view.GravityCompat;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.viewpager.widget.PagerAdapter;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.Currency;
import modelos.UsuarioModel;

public final class CuentaCorrientePagerAdapter extends PagerAdapter {
    /**
     * One inner list per page: getCount is its size and page i lists the comprobantes of element
     * i.
     */
    public final ArrayList<ArrayList<ComprobanteModel>> comprobanteGroups;
    public final String deuda;
    public final String deudaVencida;
    /**
     * Date range strings; a range's rows are shown only when both of its ends are non-empty.
     */
    public final String fechaDesde;
    public final String fechaDesdeVen;
    public final String fechaHasta;
    public final String fechaHastaVen;
    /**
     * Set to false in the constructor and final, so the EMPRESA column is always built; it only
     * gates that column.
     */
    public final boolean hideCompany;
    public final LayoutInflater inflater;
    public final Context context;
    public final boolean activo;
    public final ClienteModel cliente;
    /**
     * Read once in the constructor and used for the SALDO caption and the symbol in front of every
     * amount.
     */
    public final Currency currency;
    /**
     * Shown as given, after the currency symbol and followed by ".-".
     */
    public final String total;
    public final UsuarioModel usuario;

    /**
     * Keeps the page list by reference, so the page count follows whatever that list holds.
     */
    public CuentaCorrientePagerAdapter(Context context, ClienteModel cliente, UsuarioModel usuario, ArrayList<ArrayList<ComprobanteModel>> pages, String fechaDesde, String fechaHasta, String fechadesdeven, String fechahastaven, String total, String deuda, String deudaVencida, boolean activo) {
        this.context = context;
        comprobanteGroups = pages;
        this.cliente = cliente;
        this.usuario = usuario;
        this.fechaDesde = fechaDesde;
        this.fechaHasta = fechaHasta;
        fechaDesdeVen = fechadesdeven;
        fechaHastaVen = fechahastaven;
        this.total = total;
        this.deuda = deuda;
        this.deudaVencida = deudaVencida;
        this.activo = activo;
        hideCompany = false;
        inflater = LayoutInflater.from(context);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        currency = HelperApp.getCurrency(context);
    }
    
    /**
     * Appends one text cell to the row. fontSize is in dp (COMPLEX_UNIT_DIP), and fontStyle is a
     * Typeface style: callers pass 1 (bold) for titles and 0 (normal) for data. Each cell needs
     * its own LayoutParams, so callers build a new one per cell.
     */
    public final void addCell(TableRow tableRow, String content, float fontSize, TableRow.LayoutParams layoutParams, int gravity, int fontStyle, @ColorInt int textColor) {
        TextView textView = new TextView(context);
        textView.setText(content);
        textView.setGravity(gravity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        textView.setLayoutParams(layoutParams);
        textView.setTypeface((Typeface)null, fontStyle);
        textView.setTextColor(textColor);
        tableRow.addView(textView);
    }

    /**
     * Removes the page view that instantiateItem added, so the container holds only the pages the
     * ViewPager keeps alive.
     */
    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // object is the page view returned by instantiateItem.
        viewGroup.removeView((View)object);
    }

    /**
     * One page per comprobante group, so an empty outer list gives no pages.
     */
    @Override
    public final int getCount() {
        return comprobanteGroups.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        View view = this.inflater.inflate(R.layout.cuentacorriente_preview, viewGroup, false);
        // Gives each page a tag built from its position, so page 2 gets "view2" and can be found
        // with findViewWithTag.
        view.setTag("view" + i);
        ((ImageView)view.findViewById(R.id.logo)).setImageDrawable(HelperApp.getLogoDrawable(this.context, "add_logo_", StringViewUtils.appendUserCode(this.usuario,new StringBuilder(), "_logo.jpg"),this.usuario.getPermisos().codigoempresa));
        TextView fecha = (TextView)view.findViewById(R.id.preview_fecha);
        TextView cliente = (TextView)view.findViewById(R.id.preview_cliente);
        TextView domicilio = (TextView)view.findViewById(R.id.preview_domicilio);
        TextView iva = (TextView)view.findViewById(R.id.preview_iva);
        TextView localidad = (TextView)view.findViewById(R.id.preview_localidad);
        TextView cuit = (TextView)view.findViewById(R.id.preview_cuit);
        TextView total = (TextView)view.findViewById(R.id.preview_total);
        TextView activo = (TextView)view.findViewById(R.id.preview_activo);
        LinearLayout linearLayout1 = (LinearLayout)view.findViewById(R.id.li_fecha_desde);
        LinearLayout linearLayout2 = (LinearLayout)view.findViewById(R.id.li_fecha_desde_ven);
        LinearLayout linearLayout3 = (LinearLayout)view.findViewById(R.id.li_fecha_hasta);
        LinearLayout linearLayout4 = (LinearLayout)view.findViewById(R.id.li_fecha_hasta_ven);
        TextView fecha_desde_val = (TextView)view.findViewById(R.id.fecha_desde_val);
        TextView fecha_hasta_val = (TextView)view.findViewById(R.id.fecha_hasta_val);
        TextView fecha_desde_ven_val = (TextView)view.findViewById(R.id.fecha_desde_ven_val);
        TextView fecha_hasta_ven_val = (TextView)view.findViewById(R.id.fecha_hasta_ven_val);
        TextView cantdeuda = (TextView)view.findViewById(R.id.preview_cantdeuda);
        TextView cantdeudaven= (TextView)view.findViewById(R.id.preview_cantdeudaven);
        TextView saldoText = (TextView)view.findViewById(R.id.total_txt);
        // The caption reads "SALDO" followed by the currency description.
        Object[] saldoArgs = new Object[1];
        saldoArgs[0] = currency.getDescription();
        saldoText.setText(String.format("SALDO %s", saldoArgs));
        // A client with an empty identifier is labelled Cliente Eventual instead of keeping the
        // layout's caption.
        if (this.cliente.getIdentificador().equals("")) {
            TextView cliente_txt = (TextView)view.findViewById(R.id.cliente_txt);
            cliente_txt.setText(String.format("Cliente Eventual: "));
        }
        cliente.setText(String.format("%s", this.cliente.getName()));
        // A CUIT of "0" is shown as NO INFORMADO.
        cuit.setText(String.format("%s", this.cliente.getCuit().equals("0") ? "NO INFORMADO" : this.cliente.getCuit()));
        domicilio.setText(String.format("%s", this.cliente.getAddress()));
        // The preview date is the current date at the time the page is built, not a value passed
        // in.
        fecha.setText(HelperApp.getCurrentDate("dd/MM/yyyy"));
        // The IVA line is the text the database returns for the client's tipo responsable code.
        iva.setText(AppDatabase.getInstance(this.context).getTipoRes(this.cliente.getTipoResponsable()));
        Object[] localidadArgs = new Object[3];
        // A missing postal code shows as "----", giving for example "(----) - location -
        // province".
        localidadArgs[0] = this.cliente.getCodigoPostal().isEmpty() ? "----" : this.cliente.getCodigoPostal();
        localidadArgs[1] = this.cliente.getLocation();
        localidadArgs[2] = this.cliente.getProvince();
        localidad.setText(String.format("(%s) - %s - %s", localidadArgs));
        // Only an active account changes this field to SI; otherwise the layout's own text stays.
        if (this.activo) {
            activo.setText("SI");
        }
        // Each range shows its from and to rows together, and only when both ends are non-empty;
        // otherwise the rows keep their layout visibility.
        if (!this.fechaDesde.equals("") && !this.fechaHasta.equals("")) {
            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout3.setVisibility(View.VISIBLE);
            fecha_desde_val.setText(this.fechaDesde);
            fecha_hasta_val.setText(this.fechaHasta);
        }
        if (!this.fechaDesdeVen.equals("") && !this.fechaHastaVen.equals("")) {
            linearLayout2.setVisibility(View.VISIBLE);
            linearLayout4.setVisibility(View.VISIBLE);
            fecha_desde_ven_val.setText(this.fechaDesdeVen);
            fecha_hasta_ven_val.setText(this.fechaHastaVen);
        }

        // With symbol "$" and total "1.234,50" this shows "$1.234,50.-".
        total.setText(String.format("%s%s.-", this.currency.getSymbol(), this.total));
        cantdeuda.setText(deuda);
        cantdeudaven.setText(deudaVencida);
        TableLayout table = (TableLayout)view.findViewById(R.id.table);
        // The rows span the table width, and every cell uses the same weight of 0.1, so spare
        // width is split evenly between the columns.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        TableRow tableRow = new TableRow(this.context);
        tableRow.setBackground(this.context.getDrawable(R.color.marron_back));
        tableRow.setLayoutParams(layoutParams);
if(!hideCompany) {
    TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
    // Only the first and last columns get a 5 px margin, on their outer edge.
    layoutParams2.leftMargin = 5;
    addCell(tableRow, "EMPRESA", 7.0f, layoutParams2, GravityCompat.START, 1, Color.BLACK);

}
        // The title order must match the cell order of each data row below: EMPRESA (when built),
        // FECHA, VENCIMIENTO, COMPROBANTE, NUMERO, IMPORTE.
        TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
        layoutParams2.leftMargin = 5;
        addCell(tableRow, "FECHA", 7.0f, layoutParams2, GravityCompat.START, 1, Color.BLACK);

        TableRow.LayoutParams layoutParams6 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
        addCell(tableRow, "VENCIMIENTO", 7.0f, layoutParams6, GravityCompat.START, 1, Color.BLACK);

        TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
        addCell(tableRow, "COMPROBANTE", 7.0f, layoutParams3, GravityCompat.START, 1, Color.BLACK);

        TableRow.LayoutParams layoutParams4 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
        // NUMERO and IMPORTE are aligned to the end, both in the title row and in the data rows.
        addCell(tableRow, "NUMERO", 7.0f, layoutParams4, GravityCompat.END, 1, Color.BLACK);

        TableRow.LayoutParams layoutParams5 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
        layoutParams5.rightMargin = 5;
        addCell(tableRow, "IMPORTE", 7.0f, layoutParams5, GravityCompat.END, 1, Color.BLACK);

        // The -1 and -2 arguments equal MATCH_PARENT and WRAP_CONTENT.
        UiHelpers.addRowWithParams(-1, -2, table, tableRow);
        // Only the group at this page's position is listed; an empty group leaves just the title
        // row.
        Iterator<ComprobanteModel> iterator = this.comprobanteGroups.get(i).iterator();
        while (iterator.hasNext()) {
            ComprobanteModel next = iterator.next();
// Comprobantes of tipo "2" are drawn in red, all others in black.
int color=next.tipo.equals("2")?Color.RED:Color.BLACK;
            TableRow.LayoutParams layoutParams7 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            TableRow tableRow2 = new TableRow(this.context);
            tableRow2.setBackground(this.context.getDrawable(R.color.white));
            tableRow2.setLayoutParams(layoutParams7);
if(!hideCompany) {
    TableRow.LayoutParams layoutParams21 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
    layoutParams21.leftMargin = 5;
    addCell(tableRow2, next.empresas, 6.0f, layoutParams21, GravityCompat.START,0,color);
}
            TableRow.LayoutParams layoutParams22 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            layoutParams22.leftMargin = 5;
            // Every '-' in the date becomes '/'.
            addCell(tableRow2, next.fecha.replaceAll("-", "/"), 6.0f, layoutParams22, GravityCompat.START,0,color);

            TableRow.LayoutParams layoutParams52 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            addCell(tableRow2, next.fechaVencimieto.replaceAll("-", "/"), 6.0f, layoutParams52, GravityCompat.START,0,color);

            TableRow.LayoutParams layoutParams23 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            addCell(tableRow2, next.formulario, 6.0f, layoutParams23, GravityCompat.START,0,color);

            TableRow.LayoutParams layoutParams24 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            addCell(tableRow2, next.nro, 6.0f, layoutParams24,GravityCompat.END,0,color);

            TableRow.LayoutParams layoutParams25 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            layoutParams25.rightMargin = 5;
            // The symbol and the formatted amount are joined before formatting, and the empty
            // second argument leaves only the ".-" suffix, so "$" and "150,00" give "$150,00.-".
            addCell(tableRow2,  String.format("%s%s.-",currency.getSymbol()+HelperApp.formatAmount(this.context, next.importe.doubleValue()), ""), 6.0f, layoutParams25, GravityCompat.END,0,color);

            UiHelpers.addRowWithParams(-1, -2, table, tableRow2);
        }
        // The same view is both added to the container and returned as the page's key object,
        // which isViewFromObject and destroyItem rely on.
        viewGroup.addView(view, 0);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, so equality here picks out the page.
        return view.equals(object);
    }

    /**
     * No page state is restored, and saveState returns null, so pages are always rebuilt from the
     * constructor data.
     */
    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }
}
