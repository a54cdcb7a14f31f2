/*
 * Builds preview pages of product or price lists for a ViewPager, one page per inner list in
 * pages. instantiateItem inflates a header with the company logo and name, client data, a title
 * chosen by listType and the item and page counts. It reads appconfig rows for the profile tag and
 * the hide-discount flag. It then fills the body either with a GridView backed by
 * ProductGridAdapter or with a TableLayout built by fillTable through addCell. fillTable reads
 * empresaFilter, hideDiscountPercent and discountPercent, which instantiateItem recomputes for
 * each page before calling it. No pager state is saved or restored.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductPagerAdapter3 extends PagerAdapter {

    /**
     * Selects the page title and the table layout. Types 0, 2 and 3 give code/details tables with
     * optional especie, subespecie and stock columns. Every other value gives price columns.
     */
    public final int listType;
    public final String filtrosText;
    public final int stockMode; //0 sin stock - 1 cantidad - otro valor: indicador en stock/sin stock
    /**
     * Positional flag string. In list types 0, 2 and 3, a '1' at index 7 adds the especie column
     * and a '1' at index 8 adds subespecie. For example, "000000011" shows both, and a string
     * shorter than 8 characters shows neither.
     */
    public final String columnConfigText;
    /**
     * Entries 7 and 8, when non-empty, replace the ESPECIE and SUBESPECIE header labels. Both
     * labels are upper-cased either way.
     */
    public final String[] configColumns;
    public final boolean showIva;
    public final boolean showBonificacion;
    public final boolean showDto;
    public final boolean showCantidad;
    public final boolean showImpInternos;

    public final Context context;
    public final ClienteModel cliente;
    public final int pageIndex;
    /**
     * Kept as text only for the "(n de total)" label on each page.
     */
    public final String totalItems;
    public final LayoutInflater inflater;
    /**
     * One inner list per pager page. getCount returns its size, and the page position indexes into
     * it.
     */
    public final ArrayList<ArrayList<ProductModel>> pages;
    public final UsuarioModel usuario;
    public boolean gridMode = false;
    /**
     * Reassigned on every instantiateItem, so it refers to the body of the most recently inflated
     * page, which need not be the visible one.
     */
    public LinearLayout bodyLayout;
    /**
     * Appended to the discount-tier query in fillTable. It is empty when DTOAUTOCOMPARTIR is
     * enabled for the company, otherwise " AND empresa=" followed by the company code.
     */
    public String empresaFilter;
    /**
     * True when the matching HIDEPORCENDESC config value is "1". The DTO cell then shows only the
     * amount, without the percentage breakdown.
     */
    public boolean hideDiscountPercent = false;
    /**
     * The client's bonifica parsed as a percentage. It stays 0 when parsing fails, and 0
     * suppresses both the BONIF. column and the bonificación subtraction.
     */
    public double discountPercent = 0;
    public final String currencySymbol;

    /**
     * columnMode becomes gridMode. The currency symbol is resolved once here from the client's
     * currency, so cliente must not be null.
     */
    public ProductPagerAdapter3(AppCompatActivity context, int listType, ClienteModel cliente, UsuarioModel usuario, ArrayList<ArrayList<ProductModel>> pages, int pageIndex, int totalItems, String filtrosText, int stockMode, String columnConfigText, String[] configColumns, boolean showImpInternos, boolean showIva, boolean showDto, boolean showCantidad, boolean showBonificacion, boolean columnMode) {
        this.context = context;
        this.pages = pages;
        this.cliente = cliente;
        this.listType = listType;
        this.usuario = usuario;
        this.pageIndex = pageIndex;
        this.totalItems = String.valueOf(totalItems);
        this.filtrosText = filtrosText;
        this.stockMode = stockMode;
        this.columnConfigText = columnConfigText;
        this.configColumns = configColumns;
        this.showImpInternos = showImpInternos;
        this.showIva = showIva;
        this.showDto = showDto;
        this.showCantidad = showCantidad;
        this.showBonificacion = showBonificacion;
        this.inflater = LayoutInflater.from(context);
        this.gridMode = columnMode;
        currencySymbol = HelperApp.getCurrency(context, cliente.getMoneda()).getSymbol();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Builds the complete page view for position curPager, adds it to the container and returns it
     * as the page key that isViewFromObject compares against.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int curPager) {
        View view = inflater.inflate(R.layout.productos_preview, container, false);
        // Gives each page view a distinct tag, for example "view2" for the third page.
        view.setTag("view" + curPager);

        ImageView logo = view.findViewById(R.id.logo);
        logo.setImageDrawable(HelperApp.getLogoDrawable(context, "add_logo_", StringViewUtils.appendUserCode(usuario, new StringBuilder(), "_logo.jpg"), usuario.getPermisos().codigoempresa));

        TextView txt2 = view.findViewById(R.id.preview_txt2);
        TextView fectxt = view.findViewById(R.id.preview_fechatxt);
        TextView preview_fecha = view.findViewById(R.id.preview_fecha);
        TextView cliente_nombre = view.findViewById(R.id.preview_cliente);
        TextView cliente_domicilio = view.findViewById(R.id.preview_domicilio);
        TextView cliente_iva = view.findViewById(R.id.preview_iva);
        TextView cliente_localidad = view.findViewById(R.id.preview_localidad);
        TextView cliente_cuit = view.findViewById(R.id.preview_cuit);
        TextView cliente_lista = view.findViewById(R.id.preview_lista);
        TextView cliente_version = view.findViewById(R.id.preview_version);
        TextView usuario_nombre = view.findViewById(R.id.preview_vendedor);
        TextView cliente_codigo = view.findViewById(R.id.preview_codigo);
        TextView items_mostrados = view.findViewById(R.id.preview_items_mostrado);
        TextView paginas_mostradas = view.findViewById(R.id.preview_paginas);
        TextView filtros = view.findViewById(R.id.preview_filstros);
        bodyLayout = view.findViewById(R.id.li_body);
        LinearLayout usuario_view = view.findViewById(R.id.li_vendedor);
        LinearLayout bonificacion_label = view.findViewById(R.id.li_bonificacion_1);
        TextView bonificacion_value = view.findViewById(R.id.preview_bonificacion);
        TextView textoempresa = view.findViewById(R.id.preview_empresa);
        TextView usuario_tag = view.findViewById(R.id.vendedor_txt);
        AppDatabase db = AppDatabase.getInstance(context);

        textoempresa.setText(db.getEmpresaNombre(usuario.getPermisos().codigoempresa));

        String empresaKey = usuario.getPermisos().codigoempresa;

        // Also sets empresaFilter for fillTable and ProductGridAdapter, so this must run before
        // the body is filled below.
        empresaFilter = db.isConfigEnabled("DTOAUTOCOMPARTIR", empresaKey) ? "" : StringViewUtils.concat(" AND empresa=", empresaKey);

        // When the company's config is shared, appconfig rows from any company apply. Otherwise
        // only rows whose empresa equals this company's code apply.
        boolean exceptMode = db.isConfigShared(empresaKey);

        String userTagValue = "";
        // Each row's second column holds JSON with campo, empresa and valor. When several rows
        // match, the last one read wins. A row whose JSON cannot be parsed or lacks a key is
        // logged and skipped.
        Cursor cfgCursor = db.getTableRows("appconfig");

        if (cfgCursor != null && cfgCursor.moveToFirst()) {
            do {
                try {
                    JSONObject json = new JSONObject(cfgCursor.getString(1));
                    if (json.getString("campo").equals("TAGPERFIL") && (exceptMode || (json.getString("empresa").equals(empresaKey)))) {
                        userTagValue = json.getString("valor");
                    }
                    if (json.getString("campo").equals("HIDEPORCENDESC") && (exceptMode || (json.getString("empresa").equals(empresaKey)))) {
                        hideDiscountPercent = json.getString("valor").equals("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cfgCursor.moveToNext());
        }
        // Closes the cursor even when moveToFirst found no rows.
        if (cfgCursor != null) {
            cfgCursor.close();
        }

        // The label keeps its layout default unless a TAGPERFIL value was found.
        if (!userTagValue.equals("")) {
            usuario_tag.setText(userTagValue);
        }

        if (cliente.getIdentificador().equals("")) {
            ((TextView) view.findViewById(R.id.cliente_txt)).setText("Cliente Eventual: ");
        }


        filtros.setText(filtrosText);
        // For example, a page of 25 products out of 120 in total, shown first of 5 pages, reads
        // "(25 de 120)" and "(1 de 5)".
        items_mostrados.setText("(" + pages.get(curPager).size() + " de " + totalItems + ")");
        paginas_mostradas.setText("(" + (curPager + 1) + " de " + pages.size() + ")");
        // Falls back to idweb for clients without an identificador, matching the "Cliente
        // Eventual" label set above.
        StringBuilder identifier = new StringBuilder().append("(").append(cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()).append(") | ");
        UiHelpers.formatToView("%s", new Object[]{cliente.getName()}, identifier, cliente_nombre);
        // A CUIT of "0" is shown as "NO INFORMADO".
        cliente_cuit.setText(String.format("%s", cliente.getCuit().equals("0") ? "NO INFORMADO" : cliente.getCuit()));
        cliente_lista.setText(cliente.getListapre());
        cliente_version.setText(cliente.getVersion());
        cliente_domicilio.setText(String.format("%s", cliente.getAddress()));

        String subTitleText;
        String titleText = "";
        // Types 0, 2 and 3 hide the client block, since their tables carry no client prices. Any
        // unknown type falls back to the product-list titles but keeps the client block.
        switch (listType) {
            case 0:
                view.findViewById(R.id.rel_cliente).setVisibility(View.GONE);
                subTitleText = "Lista de Productos al: ";
                titleText = "LISTA DE PRODUCTOS";
                break;
            case 1:
                subTitleText = "Lista de Precios al: ";
                titleText = "LISTA DE PRECIOS";
                break;
            case 4:
                subTitleText = "Catálogo al: ";
                titleText = "CATÁLOGO";
                break;
            case 2:
                view.findViewById(R.id.rel_cliente).setVisibility(View.GONE);
                subTitleText = "Productos Estrella al: ";
                titleText = "PRODUCTOS ESTRELLA";
                break;
            case 3:
                view.findViewById(R.id.rel_cliente).setVisibility(View.GONE);
                subTitleText = "Productos mas Pedidos al: ";
                titleText = "PRODUCTOS MAS PEDIDOS";
                break;
            default:
                subTitleText = "Lista de Productos al: ";
                titleText = "LISTA DE PRODUCTOS";
        }

        txt2.setText(titleText);
        fectxt.setText(subTitleText);
        preview_fecha.setText(HelperApp.getCurrentDate("dd/MM/yyyy HH:mm"));
        cliente_iva.setText(db.getTipoRes(cliente.getTipoResponsable()));
        // An empty postal code shows as "----", giving for example "(----) - <localidad> -
        // <provincia>".
        String cityCode = (cliente.getCodigoPostal().isEmpty() ? "----" : cliente.getCodigoPostal());
        String locationText = String.format("(%s) - %s - %s", cityCode, cliente.getLocation(), cliente.getProvince());
        cliente_localidad.setText(locationText);

        // Reset before parsing, so a page whose client value fails to parse does not inherit the
        // previous page's percentage. The bonificación label appears only when the value is
        // non-zero and showBonificacion is set.
        discountPercent = 0;
        try {
            discountPercent = Double.parseDouble(cliente.getBonifica());
            if (discountPercent != 0 && showBonificacion) {
                bonificacion_label.setVisibility(View.VISIBLE);
                bonificacion_value.setText(HelperApp.formatNumber(context, discountPercent) + "%");
            }
        } catch (Exception ex) {
            ex.toString();
        }

        String customerConfig = AppDatabase.getInstance(context).getClienteConfig(usuario.getPermisos().codigoempresa);
        boolean hasFirstTag = customerConfig.contains("saint julien");
        boolean hasSecondTag = customerConfig.contains("la maison");


        // The list layout goes inside bodyLayout. Its rubro labels and its table or grid are
        // filled next.
        View routeView = inflater.inflate(R.layout.productos_list, container, false);
        bodyLayout.addView(routeView);


        // With pageIndex 0 the rubro and subrubro labels are hidden. Otherwise they come from the
        // page's first product, so each page must be non-empty.
        if (pageIndex == 0) {
            StringViewUtils.setViewsVisibility(routeView, R.id.txt_rubro, View.GONE, R.id.txt_subrubro, View.GONE);
        } else {
            ((TextView) routeView.findViewById(R.id.txt_rubro)).setText(pages.get(curPager).get(0).rubro);
            ((TextView) routeView.findViewById(R.id.txt_subrubro)).setText(pages.get(curPager).get(0).subrubro);
        }


        TableLayout table = routeView.findViewById(R.id.table);
        GridView grid = routeView.findViewById(R.id.grid);

        // Exactly one of table and grid stays visible. The grid receives the same display flags,
        // discountPercent and empresaFilter that fillTable uses.
        if (!gridMode) {
            grid.setVisibility(View.GONE);
            table.setVisibility(View.VISIBLE);


            fillTable(table, pages.get(curPager));
        } else {
            grid.setVisibility(View.VISIBLE);
            table.setVisibility(View.GONE);
            grid.setAdapter(new ProductGridAdapter(context, pages.get(curPager), usuario, cliente, listType, columnConfigText, stockMode, discountPercent, showCantidad, showDto, showBonificacion, showImpInternos, showIva, empresaFilter));

        }


        // For role "4" the vendor block is shown. The name comes from the "nombre" field of the
        // first matching row's JSON and falls back to the user's mail when there is no row or the
        // JSON cannot be read.
        if (usuario.getRol().equals("4")) {
            String formattedCode = db.formatCodigo(context, usuario.getRol(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
            Cursor vendorCursor = AppDatabase.getInstance(context).queryVendorOrTranspor(usuario.getMail(), 4, usuario.getPermisos().codigoempresa);
            String vendorName = usuario.getMail();

            if (vendorCursor != null) {
                if (vendorCursor.moveToFirst()) {
                    try {
                        JSONObject json = new JSONObject(vendorCursor.getString(0));
                        vendorName = json.getString("nombre");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                vendorCursor.close();
            }

            usuario_view.setVisibility(View.VISIBLE);
            usuario_nombre.setText(vendorName);
            cliente_codigo.setText("(" + formattedCode + ") | " + usuario.getIdentificador());
        }

        // The page is attached before being returned, because the pager expects instantiateItem to
        // add the view itself.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only the exact view instance created for it.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null together with the empty restoreState means pages are always rebuilt from the
     * constructor data.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Adds a header row and then the product rows to the table. Header cells are added under the
     * same conditions and in the same order as row cells, so that columns line up; any change to
     * one side must be mirrored on the other.
     */
    public void fillTable(TableLayout table, ArrayList<ProductModel> pagePrd) {

        String rubCol = "CODIGO";
        String dcoCol = "DETALLES";
        String colACu1 = "PRECIO";
        String colACu2 = "CANTIDAD";
        String colACu3 = "DTO";
        String colACu4 = "BONIF.";
        String colACu5 = "IMP. INT.";
        String colCCu1 = "IVA";
        String colCCu2 = "PRECIO FINAL";

        // Product-list types stretch only the details column (index 1), while price lists spread
        // all columns.
        if (listType == 0 || listType == 2 || listType == 3) {
            table.setColumnStretchable(1, true);
        } else {
            table.setStretchAllColumns(true);
        }
        String espCol = "ESPECIE";
        String subCol = "SUBESPECIE";

        // A configColumns array shorter than 9 throws inside the try. The label already assigned
        // keeps its value, and any label not yet reached keeps its default.
        if (configColumns != null && configColumns.length > 0) {
            try {
                espCol = configColumns[7].isEmpty() ? espCol : configColumns[7];
                subCol = configColumns[8].isEmpty() ? subCol : configColumns[8];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        espCol = espCol.toUpperCase();
        subCol = subCol.toUpperCase();

        TableRow.LayoutParams rowLayout = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        TableRow headerRow = new TableRow(context);
        TableLayout.LayoutParams tableLayout = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerRow.setBackground(context.getDrawable(R.drawable.border_table1));
        headerRow.setLayoutParams(rowLayout);

        TableRow.LayoutParams cell1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
        cell1.setMargins(0, 0, 5, 0);
        addCell(headerRow, rubCol, 5.5f, cell1, Gravity.END, Typeface.BOLD, -1);


        TableRow.LayoutParams cell2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
        cell2.setMargins(10, 0, 0, 0);
        addCell(headerRow, dcoCol, 5.5f, cell2, Gravity.LEFT, Typeface.BOLD, -1);

        boolean pr_iva = showIva;
        boolean pr_bon = showBonificacion;
        boolean pr_dto = showDto;
        boolean pr_cant = showCantidad;
        boolean pr_imint = showImpInternos;
        int stoM = stockMode;
        String colC = columnConfigText;
        if (listType == 0 || listType == 2 || listType == 3) {
            if (colC.length() > 7 && colC.substring(7, 8).equals("1")) {
                TableRow.LayoutParams cell3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                addCell(headerRow, espCol, 5.5f, cell3, Gravity.START, Typeface.BOLD, -1);
            }
            if (colC.length() > 8 && colC.substring(8, 9).equals("1")) {
                TableRow.LayoutParams cell4 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                addCell(headerRow, subCol, 5.5f, cell4, Gravity.START, Typeface.BOLD, -1);
            }

            // List type 0 always gets a STOCK column, even when stockMode is 0. Its rows then show
            // the in-stock/out-of-stock indicator.
            if (stoM != 0 || listType == 0) {
                TableRow.LayoutParams cell5 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                addCell(headerRow, "STOCK", 5.5f, cell5, Gravity.END, Typeface.BOLD, -1);
            }


        } else {
            // Price-list header order: PRECIO, CANTIDAD, DTO, BONIF., IMP. INT., IVA, PRECIO
            // FINAL. PRECIO and PRECIO FINAL are always present, and the rest depend on their
            // flags.
            TableRow.LayoutParams cell6 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
            cell6.setMargins(5, 0, 0, 0);
            addCell(headerRow, colACu1, 5.5f, cell6, Gravity.END, Typeface.BOLD, -1);

            if (pr_cant) {
                TableRow.LayoutParams cell7 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                cell7.setMargins(5, 0, 0, 0);
                addCell(headerRow, colACu2, 5.5f, cell7, Gravity.END, Typeface.BOLD, -1);
            }

            if (pr_dto) {
                TableRow.LayoutParams cell8 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                cell8.setMargins(5, 0, 0, 0);
                addCell(headerRow, colACu3, 5.5f, cell8, Gravity.END, Typeface.BOLD, -1);
            }
            // Uses the same condition as the per-tier bonificación cell, so the column appears
            // only when the client actually has a non-zero percentage.
            if (discountPercent != 0 && pr_bon) {
                TableRow.LayoutParams cellExtra = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                cellExtra.setMargins(5, 0, 0, 0);
                addCell(headerRow, colACu4, 5.5f, cellExtra, Gravity.END, Typeface.BOLD, -1);
            }


            if (pr_imint) {
                TableRow.LayoutParams cell9 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                cell9.setMargins(0, 0, 5, 0);
                addCell(headerRow, colACu5, 5.5f, cell9, Gravity.END, Typeface.BOLD, -1);
            }

            if (pr_iva) {
                TableRow.LayoutParams cellOne = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                cellOne.setMargins(20, 0, 0, 0);

                addCell(headerRow, colCCu1, 5.5f, cellOne, Gravity.END, Typeface.BOLD, -1);
            }
            TableRow.LayoutParams cellEnd = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
            cellEnd.setMargins(0, 0, 5, 0);
            addCell(headerRow, colCCu2, 5.5f, cellEnd, Gravity.END, Typeface.BOLD, -1);
        }
        table.addView(headerRow, tableLayout);

        // Background for alternating rows: products at even positions (0, 2, 4…) are tinted. All
        // discount-tier rows of one product share that product's tint.
        int precio = context.getResources().getColor(R.color.item_precio);

        int a = 0;
        for (ProductModel product : pagePrd) {
            String id = product.getIdentificador();
            String name = product.getName();

            TableRow.LayoutParams ph = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
            TableRow data = new TableRow(context);


            data.setLayoutParams(ph);

            if ((a % 2) == 0) {
                data.setBackgroundColor(precio);
            }

            ph.setMargins(0, 0, 5, 0);
            addCell(data, id, 6.5f, ph, Gravity.END, Typeface.NORMAL, -1);
            TableRow.LayoutParams cellD = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
            cellD.setMargins(10, 0, 0, 0);
            addCell(data, name, 6.5f, cellD, Gravity.LEFT, Typeface.NORMAL, -1);
            if (listType == 0 || listType == 2 || listType == 3) {
                if (colC.length() > 7 && colC.substring(7, 8).equals("1")) {
                    TableRow.LayoutParams cellEsp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                    cellEsp.setMargins(0, 0, 5, 0);
                    addCell(data, product.especie, 6.5f, cellEsp, Gravity.START, Typeface.NORMAL, -1);
                }
                if (colC.length() > 8 && colC.substring(8, 9).equals("1")) {
                    TableRow.LayoutParams cellSub = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                    cellSub.setMargins(0, 0, 5, 0);
                    addCell(data, product.subespecie, 6.5f, cellSub, Gravity.START, Typeface.NORMAL, -1);
                }
                // With stockMode 1 the numeric stock is shown, with ",00" stripped so that "12,00"
                // becomes "12". Any other mode shows a green "[en stock]" or a red "[sin stock]"
                // for stock at or below 0. A stock value that does not parse shows "0" in black.
                if (listType == 0 || stoM != 0) {
                    String stockTxt = "";
                    int colorNoStock = context.getResources().getColor(R.color.black);
                    try {
                        Double stock = Double.parseDouble(product.stock);
                        if (stoM == 1) {
                            stockTxt = HelperApp.formatNumber(context, stock);
                            stockTxt = stockTxt.replace(",00", "");
                            if (stockTxt.endsWith(".0")) {
                                stockTxt = stockTxt.replace(",0", "");
                            }
                        } else {
                            colorNoStock = context.getResources().getColor(R.color.stock_verde);
                            if (stock <= 0) {
                                stockTxt = "[sin stock]";
                                colorNoStock = context.getResources().getColor(R.color.stock_rojo);
                            } else {
                                stockTxt = "[en stock]";
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        stockTxt = "0";
                    }

                    TableRow.LayoutParams rowLayoutD = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                    addCell(data, stockTxt, 6.5f, rowLayoutD, Gravity.END, Typeface.NORMAL, colorNoStock);
                }
            } else {
                // Price-list branch: the price cell comes first, then one output row per discount
                // tier returned for the product's discount group. In each tier, entries 0–4 are
                // the five discount percentages and entry 5 is the quantity.
                String currencySymbol = this.currencySymbol;
                addCell(data, currencySymbol + HelperApp.formatNumber(context, Double.parseDouble(product.price)), 6.5f, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1F), Gravity.END, Typeface.NORMAL, -1);
                ArrayList<double[]> discounts = AppDatabase.getInstance(context).getDtoAutoList(cliente, product.grupo_dto, usuario.getPermisos().codigoempresa, empresaFilter, product.incremento, product.getBulto());

                // The first tier fills the product's own row. Later tiers get new rows with blank
                // code, details and price cells, so their values line up under the same columns.
                // With an empty tier list, no row for this product reaches the table.
                for (int i = 0; i < discounts.size(); i++) {
                    // every further discount tier gets its own row with empty code and name cells
                    if (i != 0) {
                        TableRow.LayoutParams cellJ1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.10f);
                        TableRow aD1 = new TableRow(context);
                        aD1.setLayoutParams(cellJ1);
                        if ((a % 2) == 0) {
                            aD1.setBackgroundColor(precio);
                        }
                        cellJ1.setMargins(0, 0, 5, 0);
                        addCell(aD1, "", 6.5f, cellJ1, Gravity.END, Typeface.NORMAL, -1);
                        TableRow.LayoutParams cellJ = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.10f);
                        cellJ.setMargins(10, 0, 0, 0);
                        addCell(aD1, "", 6.5f, cellJ, Gravity.LEFT, Typeface.NORMAL, -1);
                        addCell(aD1, "", 6.5f, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.10f), Gravity.END, Typeface.NORMAL, -1);
                        data = aD1;
                    }
                    double pd = Double.parseDouble(product.price);
                    double dto_vol = HelperApp.applyDiscounts(context,
                            pd,
                            discounts.get(i)[0], discounts.get(i)[1],
                            discounts.get(i)[2], discounts.get(i)[3],
                            discounts.get(i)[4], product.getDesprea(),
                            product.getDtopromo()
                    )[0];
                    // Price after discounts, which is the base for the bonificación. The
                    // bonificación is discountPercent of that base and becomes 0 when the
                    // product's apboni is "0".
                    double totalB_Dto1 = pd - dto_vol;
                    double bonificacion = (discountPercent / 100) * totalB_Dto1;
                    if (product.getApboni().equals("0")) {
                        bonificacion = 0;
                    }

                    if (showCantidad) {
                        // A tier quantity of 0 or less leaves the CANTIDAD cell blank.
                        String cantidadValue = discounts.get(i)[5] > 0 ? String.valueOf(discounts.get(i)[5]) : "";

                        addCell(data, HelperApp.formatQuantity(context, cantidadValue), 6.5f, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, -1);
                    }


                    if (showDto) {
                        // Shows the discount amount followed by each non-zero tier percentage. The
                        // first is prefixed by " | " and the others by "+". For example, tiers 10,
                        // 0, 5, 0, 0 give the amount, then " | " and 10%, then "+" and 5%, with
                        // the numbers as formatNumber renders them.
                        String tempDto = hideDiscountPercent ? HelperApp.formatNumber(context, dto_vol) : HelperApp.formatNumber(context, dto_vol) + ((discounts.get(i)[0] == 0) ? "" : " | " + HelperApp.formatNumber(context, discounts.get(i)[0]) + "%") + ((discounts.get(i)[1] == 0) ? "" : ((discounts.get(i)[0] == 0) ? " | " : "+") + HelperApp.formatNumber(context, discounts.get(i)[1]) + "%") + ((discounts.get(i)[2] == 0) ? "" : ((discounts.get(i)[0] == 0 && discounts.get(i)[1] == 0) ? " | " : "+") + HelperApp.formatNumber(context, discounts.get(i)[2]) + "%") + ((discounts.get(i)[3] == 0) ? "" : ((discounts.get(i)[0] == 0 && discounts.get(i)[1] == 0 && discounts.get(i)[2] == 0) ? " | " : "+") + HelperApp.formatNumber(context, discounts.get(i)[3]) + "%") + ((discounts.get(i)[4] == 0) ? "" : ((discounts.get(i)[0] == 0 && discounts.get(i)[1] == 0 && discounts.get(i)[2] == 0 && discounts.get(i)[3] == 0) ? " | " : "+") + HelperApp.formatNumber(context, discounts.get(i)[4]) + "%");

                        addCell(data, StringViewUtils.concat(currencySymbol, tempDto), 6.5f, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, -1);
                    }


                    if (discountPercent != 0 && pr_bon) {
                        addCell(data, StringViewUtils.appendRoundedAmount(context, bonificacion, StringViewUtils.newBuilder(currencySymbol)), 6.5f, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, -1);
                    }

                    if (showImpInternos) {
                        TableRow.LayoutParams cell10 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.10f);
                        cell10.setMargins(0, 0, 5, 0);
                        addCell(data, StringViewUtils.appendRoundedAmount(context, product.impinternos, StringViewUtils.newBuilder(currencySymbol)), 6.5f, cell10, Gravity.END, Typeface.NORMAL, -1);
                    }

                    // Worked example: price 100, tier discount 10 → 90; bonifica 5% → 4.5 off →
                    // 85.5; IVA 21% → 17.955; final 103.455. Internal taxes are added after IVA,
                    // so IVA is not charged on them.
                    double totalBD = totalB_Dto1 - bonificacion;
                    double totalIVA = (product.iva / 100) * totalBD;
                    if (pr_iva) {
                        addCell(data, StringViewUtils.appendRoundedAmount(context, totalIVA, StringViewUtils.newBuilder(currencySymbol)), 6.5f, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f), Gravity.END, Typeface.NORMAL, -1);
                    }

                    // An impinternos of -1 is left out of the total even when the column is shown.
                    if (showImpInternos && product.impinternos != -1) {
                        totalBD += product.impinternos;
                    }

                    String totalText = StringViewUtils.appendRoundedAmount(context, totalBD + totalIVA, StringViewUtils.newBuilder(currencySymbol));
                    TableRow.LayoutParams cellTotal = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.10f);
                    cellTotal.setMargins(0, 0, 5, 0);
                    addCell(data, totalText, 6.5f, cellTotal, Gravity.END, Typeface.NORMAL, -1);
                    // Each tier row is added as soon as it is complete, which keeps the tiers
                    // directly under their product.
                    table.addView(data, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                a++;
                // Skips the shared row add below, because price-list rows were already added
                // inside the tier loop.
                continue;
            }

            // Product-list types (0, 2, 3) add their single row here.
            UiHelpers.addRowWithParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, table, data);
            a++;
        }
    }

    /**
     * The size is in dp. A colorOverride of -1 means
     * default black, so opaque white (0xFFFFFFFF, which is -1) cannot be passed as an override.
     */
    public void addCell(TableRow row, String text, float textSize, TableRow.LayoutParams params, int alignment, int style, int colorOverride) {
        // Each cell is a new TextView with the given gravity, dp size, typeface style and layout
        // params, appended to the end of the row. Cell order therefore equals call order.
        int color = colorOverride != -1 ? colorOverride : context.getResources().getColor(R.color.black);

        TextView cell = new TextView(context);
        cell.setText(text);
        cell.setGravity(alignment);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        cell.setLayoutParams(params);
        cell.setTypeface(null, style);
        cell.setTextColor(color);

        row.addView(cell);
    }


}
