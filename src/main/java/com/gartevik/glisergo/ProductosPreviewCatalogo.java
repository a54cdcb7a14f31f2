/*
 * Shows the products that ProductosCatalogo left in its static reportProducts as a grid, with
 * their count in the status text, and offers to share them as a PDF. The intent's option 0 and the
 * toolbar share item both lead to askShare. The dialog's "SI" is handled by
 * ProductosCatalogoClickListener. CargarCatalogoTask gathers the product codes off the main
 * thread. Back on the UI thread, it shows a cancellable wait dialog and queues a
 * ProductPreviewRequest, which it keeps in pendingTask.
 */
package com.gartevik.glisergo;

import adaptadores.ProductGridAdapter;

import dialogs.ProgressWaitDialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import helper.AppController;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

/**
 * Preview of the catalogue report that ProductosCatalogo prepared (ProductosCatalogo.reportProducts).
 * With option 0 it asks at once to share it: the server makes the PDF of the products and the
 * links are sent by mail (ListResponseListener).
 */
public class ProductosPreviewCatalogo extends AppCompatActivity {

    public UsuarioModel user;
    public ClienteModel client;
    /**
     * This is the same list object as ProductosCatalogo.reportProducts, not a copy, so it must be
     * set before this screen starts; a null list fails at the count label.
     */
    public ArrayList<ProductModel> products;
    /** Every product of the path was included; the request then asks for "*". */
    public boolean allProducts;
    /**
     * Defaults to 1 when the extra is absent, so only an explicit 0 opens the share question on
     * start.
     */
    public int option;
    /**
     * Holds the last request queued by CargarCatalogoTask; each share replaces it.
     */
    public ProductPreviewRequest pendingTask;
    public CargarCatalogoTask cargarTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productos_preview_catalogo);
        user = getIntent().getParcelableExtra("usuario");
        client = getIntent().getParcelableExtra("cliente");
        option = getIntent().getIntExtra("opcion", 1);
        // Defaults to true, in which case CargarCatalogoTask sends an empty code list.
        allProducts = getIntent().getBooleanExtra("todosLosProductos", true);
        products = ProductosCatalogo.reportProducts;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Catálogo");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.estado)).setText(products.size() + " productos");
        GridView grid = findViewById(R.id.grid);
        // The box and stock extras pass through unchecked: missing ones arrive as null and 0. The
        // client must be non-null because its price list is read here.
        grid.setAdapter(new ProductGridAdapter(this, products, user, client, 1,
                getIntent().getStringExtra("cajaproducto"), getIntent().getIntExtra("mostrarstock", 0), 0,
                false, false, false, false, false, client.getListapre()));
        if (option == 0) {
            askShare();
        }
    }

    /** Asks to share the catalogue; "SI" starts CargarCatalogoTask (ProductosCatalogoClickListener). */
    public final void askShare() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
        builder.setMessage("¿Desea compartir el catálogo en PDF?");
        builder.setPositiveButton("SI", new ProductosCatalogoClickListener(this));
        builder.setNegativeButton("NO", null);
        builder.show();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_productos_preview_catalogo, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            askShare();
        }
        // The share item is not consumed here; the superclass result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    /** Collects the product codes, then asks the server for the catalogue's PDF. */
    public final class CargarCatalogoTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        public final ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> codes = new ArrayList<>();
            // An empty list is how the request marks the whole path, so codes are only listed for
            // a partial selection.
            if (!allProducts) {
                for (ProductModel p : products) {
                    codes.add(p.getIdentificador());
                }
            }
            return codes;
        }

        @Override
        public final void onPostExecute(ArrayList<String> codes) {
            // The background step may finish after the screen is gone, and showing a dialog on a
            // destroyed activity would fail.
            if (isDestroyed()) return;
            ProductosPreviewCatalogo activity = ProductosPreviewCatalogo.this;
            ProgressWaitDialog progressDialog = new ProgressWaitDialog(activity, getString(R.string.obteniendo_informacion), true);
            progressDialog.cancelCallback = new ProductosPreviewCancelListener(activity);
            progressDialog.show();
            // The flags porrubysub=0 and precio=1 are fixed. The user, company code and client id
            // come from the models passed in the intent.
            String url = HelperApp.getServerUrl(activity) + "/apph/listapre/pdf/compartir?authorization="
                    + HelperApp.getAuthorization(activity) + "&mac=" + HelperApp.getMacAddress()
                    + "&idusuario=" + user.getIdUsuario() + "&empresa=" + user.getPermisos().codigoempresa
                    + "&porrubysub=0&precio=1&cliente=" + client.getIdentificador();
            // Both listeners get the wait dialog that was just shown, and the request carries the
            // codes collected in doInBackground.
            pendingTask = new ProductPreviewRequest(activity, url, new ListResponseListener(activity, progressDialog),
                    new PreviewCatalogoErrorListener(activity, progressDialog), codes);
            AppController.getInstance().addToRequestQueue(pendingTask);
        }
    }
}
