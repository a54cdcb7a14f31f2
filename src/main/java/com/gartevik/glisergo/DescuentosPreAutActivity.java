/*
 * Shows the products tied to one despreaut entry and tracks how much has been added against a
 * required quantity, then hands the totals back to the caller. onCreate reads the client and user
 * from the intent and loads a stored "presupuesto" JSON into either products or productsMin. It
 * looks up the discount and required quantity, wires the buttons, and starts DespreautLoadTask.
 * That task fills despreautItems and the running totals, and its onPostExecute creates the
 * adapter. onTotalesChanged and onQueryTextChange then work against that adapter, and Confirm
 * returns pedidoTotal, difference, productPrices and the discount in the result intent.
 */
package com.gartevik.glisergo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import adaptadores.DespreautAdapter;
import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import modelos.ClienteModel;
import modelos.DespreautModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DescuentosPreAutActivity extends AppCompatActivity implements DespreautAdapter.TotalesListener, SearchView.OnQueryTextListener {
    /**
     * Full, unfiltered list built by the load task; search always filters from this list, while
     * the adapter's items hold only the visible subset.
     */
    public ArrayList<DespreautModel> despreautItems;
    public TextView pedidoLabel;
    public TextView differenceLabel;
    public final String addedPrefix = "Agregados al pedido: ";
    public final String missingPrefix = "Faltan agregar: ";
    public SearchView searchView;
    public String selectedProduct;
    public DespreautAdapter adapter;
    /**
     * Both discountPct and quantityToOrder come from the single best matching despreaut row found
     * in onCreate, and stay 0 when no row matches.
     */
    public double discountPct;
    public double quantityToOrder;
    /**
     * difference is quantityToOrder minus pedidoTotal, clamped so it never goes below 0 when
     * computed by the load task.
     */
    public double pedidoTotal;
    public double difference;
    public RecyclerView recyclerView;
    public ClienteModel client;
    public UsuarioModel user;
    public boolean onlyShow;
    public Cursor cursor;
    /**
     * Raw lists: products holds ProductModel entries and productsMin holds ProductMinModel
     * entries, and onCreate fills only one of them depending on the intent's "productMin" extra.
     */
    public ArrayList products;
    public ArrayList productsMin;
    public ArrayList<ProductMinModel> productMinModels;
    public String companyCode;
    public String incrementMode = "1";
    public String validateQuantity = "0";
    public String despreautId = "0";
    /**
     * Keyed by product code; the load task stores only non-zero values, and the whole map is
     * returned to the caller on Confirm.
     */
    public HashMap<String, Double> productPrices;

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        // The "switch" preference selects exact matching when true and substring matching when
        // false. Example: query "ab" with the switch on matches a code equal to "ab" or a detail
        // starting with "ab"; with it off, any code, detail or unidades containing "ab" matches.
        SharedPreferences sharedPref = getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
        boolean status = sharedPref.getBoolean("switch", false);

        // Only the query and the detail are lowercased, so code and unidades matches are case
        // sensitive.
        query = query.toLowerCase();
        ArrayList<DespreautModel> list = new ArrayList<DespreautModel>();

        Iterator it = despreautItems.iterator();
        while (it.hasNext()) {
            DespreautModel despreautModel = (DespreautModel) it.next();
            if (status) {
                if (despreautModel.getCodigo().equals(query) || despreautModel.getDetalle().toLowerCase().startsWith(query) || despreautModel.getUnidades().equals(query))
                    list.add(despreautModel);
            } else {
                if (despreautModel.getCodigo().contains(query) || despreautModel.getDetalle().toLowerCase().contains(query) || despreautModel.getUnidades().contains(query))
                    list.add(despreautModel);
            }
        }

        // The three passes below turn adapter.items into the same sequence as list using per-item
        // notify calls, so RecyclerView animates the change instead of rebinding everything.
        DespreautAdapter adapter = this.adapter;

        ArrayList<DespreautModel> adapterItems = adapter.items;

        // 1. Eliminamos los elementos que ya no están
        for (int i = adapterItems.size() - 1; i >= 0; i--) {
            // Walking backwards lets remove(i) shift only indices that have already been visited.
            final DespreautModel model = adapterItems.get(i);
            if (!list.contains(model)) {
                adapterItems.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }

        // 2. Añadimos todos los elementos nuevos
        for (int i = 0, size = list.size(); i < size; i++) {
            final DespreautModel model = list.get(i);
            if (!adapterItems.contains(model)) {
                // Inserting at the item's target index keeps the list near its final order; any
                // remaining misplacement is corrected by the move pass.
                adapterItems.add(i, model);
                adapter.notifyItemInserted(i);
            }
        }

        // 3. Terminamos por reposicionar cada uno de los elementos de la lista
        for (int toPosition = list.size() - 1; toPosition >= 0; toPosition--) {
            // Each item is moved from its current index to its index in list, and the adapter is
            // told the exact move so animations match the data.
            final DespreautModel model = list.get(toPosition);
            final int fromPosition = adapterItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                adapterItems.add(toPosition, adapterItems.remove(fromPosition));
                adapter.notifyItemMoved(fromPosition, toPosition);
            }
        }

        // Jumps to the top so the first filtered result is visible after each keystroke.
        recyclerView.scrollToPosition(0);

        return true;
    }

    public final void closeSearchAndFinish() {
        // An expanded SearchView with text needs two setIconified(true) calls: the first clears
        // the query and the second collapses the view.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        finish();
    }

    @Override
    public final void onTotalesChanged(double pedidoTotal, double difference, HashMap<String, Double> productPrices) {
        this.pedidoTotal = pedidoTotal;
        this.difference = difference;
        this.productPrices = productPrices;

        pedidoLabel.setText(addedPrefix + HelperApp.formatNumber(this, pedidoTotal));
        differenceLabel.setText(missingPrefix + HelperApp.formatNumber(this, difference));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_despreaut);

        // Configura el toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchAndFinish();
            }
        });

        Intent intent = getIntent();
        // Both parcelables are used without null checks in this method and in the load task, so
        // callers have to supply "cliente" and "usuario".
        client = intent.getParcelableExtra("cliente");
        user = intent.getParcelableExtra("usuario");

        products = new ArrayList();
        productsMin = new ArrayList();
        // The report cursor's first column holds the JSON. When there is no row, json stays "" and
        // new JSONObject throws, which the catch below logs, leaving both lists empty.
        Cursor cursor = AppDatabase.getInstance(this).queryReporte("presupuesto", client.getIdentificador(), client.getIdweb(), user.getIdentificador(), user.getPermisos().codigoempresa);

        String json = "";
        if (cursor != null && cursor.moveToFirst()) {
            json = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            JSONObject rootJObject = new JSONObject(json);

            PresupuestoModel presupuestoModel = new Gson().fromJson(String.valueOf(rootJObject), new TypeToken<PresupuestoModel>() {
            }.getType());

            // Only the "productMinModel" array is used to fill the product lists.
            json = rootJObject.getString("productMinModel");

            productMinModels = new Gson().fromJson(json, new TypeToken<ArrayList<ProductMinModel>>() {
            }.getType());

            // A non-zero "productMin" extra converts each entry to ProductModel into products;
            // otherwise the entries go unchanged into productsMin. findProductPrice searches both
            // lists, so either path feeds the same lookup.
            if (intent.getIntExtra("productMin", 0) != 0) {
                for (int i = 0; i <= productMinModels.size() - 1; i++) {
                    products.add(ProductMinModel.toProductModel(productMinModels.get(i)));
                }
            } else {
                for (int i = 0; i <= productMinModels.size() - 1; i++) {
                    productsMin.add(productMinModels.get(i));
                }
            }

        } catch (Throwable tx) {
            Log.e("My App", "Could not parse malformed JSON");
        }

        if (products == null) {
            products = new ArrayList();
        }

        if (productsMin == null) {
            productsMin = new ArrayList();
        }

        // These assignments replace the field defaults, and getStringExtra yields null for any
        // extra the caller did not send.
        selectedProduct = intent.getStringExtra("dpa_productselected");
        despreautId = intent.getStringExtra("idDespreaut");
        companyCode = intent.getStringExtra("codempresa");
        incrementMode = intent.getStringExtra("incrementar");
        validateQuantity = intent.getStringExtra("validarcantidad");
        onlyShow = intent.getBooleanExtra("onlyshow", false);
        String productBox = intent.getStringExtra("cajaproducto");
        String[] labels = intent.getStringArrayExtra("etiquetas");
        String despreautCondition = intent.getStringExtra("condicionempresadespreaut");

        productPrices = new HashMap<>();

        AppDatabase database = AppDatabase.getInstance(this);
        pedidoTotal = 0;

        String discount2 = "0";
        String quantity2 = "0";

        // Picks one row for this id whose desde..hasta range contains today, plus the caller's
        // extra condition text. The ordering prefers the largest cant, then the latest hasta, then
        // the largest dto. Example: two valid rows, (cant 10, dto 5) and (cant 20, dto 3), give
        // quantity 20 and discount 3.
        if (!"".equals(despreautId)) {
            Cursor despreautCursor = null;
            String currentDate = AppDatabase.currentDate();
            String query = "SELECT dto, cant from despreaut WHERE id = ? AND ? between desde AND hasta ";
            query = query + despreautCondition + " ORDER BY CAST(cant AS DOUBLE) DESC, hasta DESC, dto DESC LIMIT 1";
            despreautCursor = database.getReadableDatabase().rawQuery(query, new String[]{despreautId, currentDate});

            if (despreautCursor != null && despreautCursor.moveToFirst()) {
                try {
                    discount2 = despreautCursor.getString(0);
                    quantity2 = despreautCursor.getString(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (despreautCursor != null) {
                despreautCursor.close();
            }

        }

        // The "0" defaults give 0 when no row matched; a non-numeric cell value would make
        // parseDouble throw here.
        discountPct = Double.parseDouble(discount2);
        quantityToOrder = Double.parseDouble(quantity2);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_despreaut);

        ((TextView) findViewById(R.id.descripcion)).setText(selectedProduct.toUpperCase());
        ((TextView) findViewById(R.id.et_cantidad_seleccionar_cantidad)).setText("Cantidad a pedir: " + HelperApp.formatNumber(this, String.valueOf(quantityToOrder)) + " | Dto: " + HelperApp.formatNumber(this, String.valueOf(discountPct)) + "%");

        pedidoLabel = findViewById(R.id.pedido);
        differenceLabel = findViewById(R.id.diferencia);

        TextView textViewMdg = (TextView) findViewById(R.id.txtcodigo);
        try {
            // productBox is read as a string of '1'/'0' flags. Position 9 is checked before
            // position 10, and its label wins when both are set. A string or label array that is
            // too short throws, is caught, and leaves the header text unchanged.
            if (productBox.substring(9, 10).equals("1") && !labels[9].isEmpty()) {
                textViewMdg.setText(labels[9].toUpperCase());
            } else if (productBox.substring(10, 11).equals("1") && !labels[10].isEmpty()) {
                textViewMdg.setText(labels[10].toUpperCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        despreautItems = new ArrayList();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Read-only mode removes both buttons, relabels the header row, and shows the discount and
        // final price columns.
        if (onlyShow) {
            findViewById(R.id.btnCancel).setVisibility(View.GONE);
            findViewById(R.id.btnConfirm).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.txt_cantidad)).setText("LISTA");
            findViewById(R.id.txt_descuento).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_preciofinal).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_codigo)).setText("COD");

            TableRow.LayoutParams paramsr = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);

            // The code column gets a fixed right margin, and the detail column a weight of 3.5, so
            // the detail takes most of the row width.
            paramsr.rightMargin = 35;

            findViewById(R.id.txt_codigo).setLayoutParams(paramsr);

            TableRow.LayoutParams paramsTxtDetail = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);

            paramsTxtDetail.weight = 3.5f;

            findViewById(R.id.txt_detalle).setLayoutParams(paramsTxtDetail);
        } else {
            findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSearchAndFinish();
                }
            });

            findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    // The caller receives the totals as last updated, "mapsids" holding the
                    // serializable HashMap, plus the selected product, the discount and the
                    // despreaut id.
                    returnIntent.putExtra("pedido", pedidoTotal);
                    returnIntent.putExtra("diferencia", difference);
                    returnIntent.putExtra("mapsids", productPrices);
                    returnIntent.putExtra("dpa", selectedProduct);
                    returnIntent.putExtra("descuento", discountPct);
                    returnIntent.putExtra("idDespreaut", despreautId);
                    setResult(RESULT_OK, returnIntent);

                    closeSearchAndFinish();
                }
            });
        }

        // Started last because the task reads companyCode, client, despreautId, quantityToOrder
        // and productPrices, all of which are set above.
        new DespreautLoadTask().execute();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_descpreaut, menu);
        @SuppressLint("RestrictedApi")
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The listener is attached only when the menu item actually provides an action view.
        searchView = (SearchView) menuItem.getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_home) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks in products first by identifier and returns its parsed getCantidad, then in
     * productsMin and returns its parsed getNumber. A code found in neither list yields 0.0.
     */
    public static double findProductPrice(DescuentosPreAutActivity activity, String productId) {
        for(int i = 0; i < activity.products.size(); i++){
            if(productId.equals(((ProductModel) activity.products.get(i)).getIdentificador())){
                return Double.parseDouble(((ProductModel) activity.products.get(i)).getCantidad());
            }
        }

        for(int i = 0; i < activity.productsMin.size(); i++){
            if(productId.equals(((ProductMinModel) activity.productsMin.get(i)).getIdentificador())){
                return Double.parseDouble(((ProductMinModel) activity.productsMin.get(i)).getNumber());
            }
        }

        return 0.0;
    }

    /**
     * Runs the product query off the UI thread while a non-cancelable wait dialog is shown, then
     * builds the adapter on the UI thread.
     */
    public final class DespreautLoadTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(DescuentosPreAutActivity.this, getString(R.string.cargando_informacion), false);
            progressDialog.show();
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            AppDatabase database = AppDatabase.getInstance(getBaseContext());
            SQLiteDatabase readableDatabase = database.getReadableDatabase();

            // Company filters are skipped for data shared between companies
            String groupFilter = (database.isConfigEnabled("PRODUCTOSCOMPARTIR", companyCode) ? "" : " WHERE p.empresa=" + companyCode) + " AND mostrar='1' GROUP BY p.productID ";
            String listFilter;
            if (database.isConfigEnabled("DLISTAPRCOMPARTIR", companyCode)) {
                listFilter = "";
            } else {
                // The price list company is the client's own listapreempresa when non-empty,
                // otherwise companyCode.
                listFilter = " AND l.empresa=" + (client.getListapreempresa().equals("") ? companyCode : client.getListapreempresa()) + " ";
            }
            String stockFilter;
            if (database.isConfigEnabled("STOCKCOMPARTIR", companyCode)) {
                stockFilter = "";
            } else {
                stockFilter = " AND s.empresa=" + companyCode + " ";
            }
            // The only bound parameter is despreautId, matched against dpaprod.iddpa, so only
            // products linked to this entry are returned.
            String query = "SELECT p.productData,DlistaprData as data2,null,null FROM product p JOIN dlistapr l ON DlistaprID3=p.productID "
                    + listFilter + "JOIN stock s ON stockid=p.productID " + stockFilter
                    + " JOIN dpaprod ON dpaprod.codigo=p.productID AND dpaprod.iddpa=?" + groupFilter;
            if (client != null) {
                // With a client, the price list row must match the client's listapre and version.
                // The client discount (dtocli) and client price (dlistaprcli) are left joined, so
                // columns 2 and 3 are null when absent.
                query = "SELECT p.productData,DlistaprData as data2,dcli.descuento as descli, dlistacli.precio as precli FROM product p JOIN dlistapr l ON DlistaprID=\""
                        + client.getListapre() + "\" AND DlistaprID2=\"" + client.getVersion()
                        + "\" AND DlistaprID3=p.productID " + listFilter
                        + "JOIN stock s ON stockid=p.productID " + stockFilter
                        + " JOIN dpaprod ON dpaprod.codigo=p.productID AND dpaprod.iddpa=? LEFT JOIN dtocli dcli ON dcli.codigo=p.productID and dcli.cliente='"
                        + client.getIdentificador() + "' and dcli.listapre=\"" + client.getListapre() + "\" and dcli.version=\""
                        + client.getVersion() + "\" and dcli.empresa = " + companyCode
                        + "  LEFT JOIN dlistaprcli dlistacli ON dlistacli.codigo=p.productID and dlistacli.cliente='"
                        + client.getIdentificador() + "' and dlistacli.listapre=\"" + client.getListapre()
                        + "\" and dlistacli.version=\"" + client.getVersion() + "\" and dlistacli.empresa = "
                        + companyCode + " " + groupFilter;
                if (client.getListapre().equals("")) {
                    // A client without a price list gets only product data, so listprice stays "0"
                    // for every row.
                    query = "SELECT p.productData,null,null,null FROM product p JOIN stock s ON stockid=p.productID " + stockFilter
                            + " JOIN dpaprod ON dpaprod.codigo=p.productID AND dpaprod.iddpa=?" + groupFilter;
                }
            }
            cursor = readableDatabase.rawQuery(query + " ORDER BY  p.detalle ASC ", new String[]{despreautId});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        JSONObject jp = new JSONObject(cursor.getString(0));

                        // Each product's value from the intent's report is added to pedidoTotal,
                        // and only non-zero values enter productPrices.
                        double productPrice = findProductPrice(DescuentosPreAutActivity.this, jp.getString("codigo"));

                        if (productPrice != 0) {
                            productPrices.put(jp.getString("codigo"), productPrice);
                        }

                        pedidoTotal += productPrice;

                        final DespreautModel pm = new DespreautModel(
                                jp.getString("codigo"), jp.getString("detalle"),
                                HelperApp.formatNumber(DescuentosPreAutActivity.this, String.valueOf(productPrice)),
                                jp.has("bulto") ? jp.getInt("bulto") : 1, jp.getString("unidades"));

                        // Stays "0" when column 1 is null or not valid JSON, because the outer
                        // catch swallows that failure.
                        String listprice = "0";

                        try {
                            JSONObject jDListaPr = new JSONObject(cursor.getString(1));
                            if (jDListaPr.has("precio")) listprice = jDListaPr.getString("precio");

                            // Client discount or client price override the list price
                            try {
                                double discountClient = cursor.getString(2) == null ? 0 : Double.parseDouble(cursor.getString(2));
                                String priceClient = cursor.getString(3) == null ? "" : cursor.getString(3);

                                if (discountClient != 0) {
                                    // The client discount is applied as a percentage: a list price
                                    // of 200 with discount 10 becomes 200 - 20 = 180.0. A client
                                    // price is used only when the discount is 0.
                                    listprice = String.valueOf(Double.parseDouble(listprice) - ((Double.parseDouble(listprice) * discountClient) / 100));
                                } else {
                                    if (!priceClient.equals("")) {
                                        listprice = priceClient;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }

                        pm.setListaprecio(listprice);
                        despreautItems.add(pm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            // Example: quantityToOrder 20 and pedidoTotal 25 give -5, clamped to 0.
            difference = quantityToOrder - pedidoTotal;
            difference = difference < 0 ? 0 : difference;

            return true;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            // Skips touching views when the activity was destroyed while the query ran.
            if (isDestroyed()) {
                return;
            }

            if (onlyShow) {
                pedidoLabel.setVisibility(View.GONE);
                differenceLabel.setVisibility(View.GONE);
            } else {
                pedidoLabel.setText(addedPrefix + HelperApp.formatNumber(DescuentosPreAutActivity.this, pedidoTotal));
                differenceLabel.setText(missingPrefix + HelperApp.formatNumber(DescuentosPreAutActivity.this, difference));
            }

            // The adapter starts from the totals computed in the background, along with the mode
            // flags read from the intent.
            adapter = new DespreautAdapter(despreautItems, pedidoTotal, difference, discountPct, quantityToOrder, productPrices, incrementMode, onlyShow, validateQuantity);
            recyclerView.setAdapter(adapter);

            // Dismissed only after the adapter is attached, so the wait dialog covers the whole
            // load.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
