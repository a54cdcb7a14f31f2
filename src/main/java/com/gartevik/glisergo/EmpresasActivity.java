/*
 * Lists the companies stored in the local "empresas" table, filters them as the user types and
 * offers actions for each company. onCreate starts LoadEmpresasTask, which parses each row's JSON
 * into empresas and allEmpresas and then attaches the adapter, or closes the screen when there are
 * none. onQueryTextChange filters the full copy and edits the adapter's list in place, sending
 * remove, insert and move notifications. onResult and copyText answer the adapter's callbacks.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.EmpresaAdapter;

import base.BaseActivity;

import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;
import androidx.core.content.ContextCompat;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.EmpresaModel;

public class EmpresasActivity extends BaseActivity implements SearchView.OnQueryTextListener, EmpresaAdapter.StringCallback {

    public static final int DEFAULT_POSITION = 0;
    public RecyclerView recyclerView;
    public EmpresaAdapter adapter;
    /**
     * List handed to the adapter when loading finishes, and searched by the detail option in
     * onResult.
     */
    public List<EmpresaModel> empresas;
    /**
     * Unfiltered copy that every search starts from.
     */
    public List<EmpresaModel> allEmpresas;
    public SearchView mSearchView;
    public MenuItem mSearchMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empresas);

        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        recyclerView = findViewById(R.id.reciclador);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        new LoadEmpresasTask().execute();

    }

    public final class LoadEmpresasTask extends AsyncTask<Void, Void, Void> {

        public ProgressWaitDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressWaitDialog(EmpresasActivity.this, getString(R.string.cargando_informacion), false);
            // The wait dialog cannot be dismissed with back while the table is read.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {

            // Column 1 of each row holds one company as JSON, parsed with Gson; a null cursor or
            // an empty table gives an empty list.
            Cursor cursor = AppDatabase.getInstance(EmpresasActivity.this).getTableRows("empresas");
            ArrayList<EmpresaModel> list = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(new Gson().fromJson(cursor.getString(1), EmpresaModel.class));
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            empresas = list;
            // A separate copy, so in-place edits to the list handed to the adapter cannot shrink
            // the search source.
            allEmpresas = new ArrayList<>(empresas);

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (!isDestroyed()) {
                // With no companies, a short message is shown and the screen closes.
                if (empresas.size() != 0) {
                    adapter = new EmpresaAdapter(empresas);
                    recyclerView.setAdapter(adapter);
                } else {
                    Toast.makeText(EmpresasActivity.this, "No se encontraron datos.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if ( progressDialog != null && progressDialog.isShowing() )
                    progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_buscar, menu);
        mSearchMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mSearchMenuItem.getActionView();

        if (mSearchView != null) {

            // Replaces the search view's button icon with the app's own drawable.
            ImageView searchButton = mSearchView.findViewById(R.id.search_button);
            Drawable searchDrawable = ContextCompat.getDrawable(this, R.mipmap.buscar_text);
            searchButton.setImageDrawable(searchDrawable);

            mSearchView.setOnQueryTextListener(EmpresasActivity.this);

        }

        return true;

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because results already follow each keystroke.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        List<EmpresaModel> source = allEmpresas;
        // The "switch" preference in "Busqueda" selects prefix matching, with substring matching
        // as the default. Both compare lowercased text: for example, query "sa" matches "Casa Sur"
        // as a substring but not as a prefix.
        boolean startsWith = getSharedPreferences("Busqueda", Context.MODE_PRIVATE).getBoolean("switch", false);
        String query = newText.toLowerCase();
        ArrayList<EmpresaModel> filtered = new ArrayList<>();

        for (EmpresaModel empresa : source) {
            String nombre = empresa.nombre.toLowerCase();
            if (startsWith) {
                if (nombre.startsWith(query))
                    filtered.add(empresa);
                continue;
            }
            if (nombre.contains(query))
                filtered.add(empresa);
        }

        // Lleva la lista del adaptador a la filtrada: quita, inserta y mueve elementos.
        List<EmpresaModel> items = adapter.empresas;
        // Removes from the end so earlier indices stay valid, notifying each removal at its old
        // index.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!filtered.contains(items.get(i))) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }

        int count = filtered.size();
        // Inserts each missing company at its filtered index; every filtered company before i is
        // already in the list, so i stays within bounds as long as filtered holds no duplicates.
        for (int i = 0; i < count; i++) {
            EmpresaModel empresa = filtered.get(i);
            if (!items.contains(empresa)) {
                items.add(i, empresa);
                adapter.notifyItemInserted(i);
            }
        }

        // Works from the last slot down; because later slots are already settled, each company is
        // found at or before its target index and is moved there, leaving the list in filtered
        // order.
        for (int to = filtered.size() - 1; to >= 0; to--) {
            int from = items.indexOf(filtered.get(to));
            if (from >= 0 && from != to) {
                items.add(to, items.remove(from));
                adapter.notifyItemMoved(from, to);
            }
        }

        // Scrolls back to the top after every change of the query.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Interfaces.
    @Override
    public void copyText(String value) {
        ((android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText("codigo", value));
        // Confirms the copy; the clip was stored under the label "codigo".
        Toast.makeText(this, "C\u00f3digo copiado", Toast.LENGTH_SHORT).show();
    }

    /**
     * Option 0 finds the code's index in codigosEmpresas and passes it to onEmpresaSeleccionada;
     * option 1 opens DetalleEmpresaActivity with the matching company and the current user.
     */
    @Override
    public void onResult(final String codigoEmpresa) {

        //Se ofrecen las opciones para el código de empresa recibido.
        String[] options = { "Seleccionar empresa", "Detalle completo" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Only the first matching code is used, and a code not in the list does
                    // nothing.
                    for (int i = 0; i < codigosEmpresas.size(); i++) {
                        if (codigosEmpresas.get(i).equals(codigoEmpresa)) {
                            onEmpresaSeleccionada(i);
                            break;
                        }
                    }
                } else if (which == 1) {
                    // The first company with this code is sent; if none matches, nothing opens.
                    for (EmpresaModel em : empresas) {
                        if (em.codigo.equals(codigoEmpresa)) {
                            Intent intent = new Intent(EmpresasActivity.this, DetalleEmpresaActivity.class);
                            intent.putExtra("empresa", em);
                            intent.putExtra("usuario", usuario);
                            startActivity(intent);
                            break;
                        }
                    }
                }
                // Either choice closes the dialog, also when nothing matched.
                dialog.dismiss();
            }
        });

        builder.setCustomTitle(HelperApp.createDialogTitle(this, null, false, false));
        builder.create().show();
    }
}
