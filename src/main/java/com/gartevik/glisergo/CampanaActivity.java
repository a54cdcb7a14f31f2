/*
 * Shows a client's campaigns in a searchable, sortable list that is filled from the local
 * `campana` table. When the device is online, `onCreate` goes through `cargarCampanas`, which
 * starts `CampanaLoadTask`. The task fetches campaigns from the server into that table, and
 * `onPostExecute` then calls `cargarCampanasLocales` to read them back. When offline,
 * `cargarCampanas` reads the table directly. `campanasOriginales` is the unsorted source for text
 * search, while `campanas` is the list the adapter shows and the sort buttons reorder. The
 * floating sort menu is opened from the toolbar and closed by touches, scrolling or menu toggling.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import dialogs.ProgressWaitDialog;

import adaptadores.CampanaAdapter;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import modelos.CampanaModel;
import modelos.ClienteModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampanaActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener {

    /**
     * Sorts ascending by what is left to sell: `cantidad` minus `cantidadvendida`. A negative
     * remainder is replaced by 100000000, so oversold rows go last. For example, 10 and 3 give 7,
     * while 5 and 8 give -3, which becomes 100000000 and sorts after 7. If parsing throws, for
     * instance on a null or non-numeric string, any value not yet assigned stays 0 and the
     * negative check is skipped.
     */
    public static final Comparator comparadorNumerico= new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            CampanaModel c0= (CampanaModel) o1;
            CampanaModel c1= (CampanaModel) o2;
            String c0Cantidad= c0.getCantidad();
            String c0Venta= c0.getCantidadvendida();
            String c1Cantidad= c1.getCantidad();
            String c1Venta= c1.getCantidadvendida();
            double a= 0;
            double b= 0;
            try {
                a= Double.parseDouble(c0Cantidad)- Double.parseDouble(c0Venta);
                b= Double.parseDouble(c1Cantidad)- Double.parseDouble(c1Venta);
                if(a<0){
                    a= 100000000;
                }
                if(b<0){
                    b= 100000000;
                }
            }catch (Exception e){
                Log.e(LOGTAG, "No se pudo parsear a double al comparar");
            }
            // Double.compare keeps differences of less than 1, so 7.0 sorts before 7.6.
            return Double.compare(a, b);
        }
    };
    /**
     * Same remainder and same negative-to-100000000 rule as `comparadorNumerico`, so oversold rows
     * come first here.
     */
    public static final Comparator comparadorNumericoDesc= new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            CampanaModel c0= (CampanaModel) o1;
            CampanaModel c1= (CampanaModel) o2;
            String c0Cantidad= c0.getCantidad();
            String c0Venta= c0.getCantidadvendida();
            String c1Cantidad= c1.getCantidad();
            String c1Venta= c1.getCantidadvendida();
            double a= 0;
            double b= 0;
            try {
                a= Double.parseDouble(c0Cantidad)- Double.parseDouble(c0Venta);
                b= Double.parseDouble(c1Cantidad)- Double.parseDouble(c1Venta);
                if(a<0){
                    a= 100000000;
                }
                if(b<0){
                    b= 100000000;
                }
            }catch (Exception e){
                Log.e(LOGTAG, "No se pudo parsear a double al comparar");
            }
            // Swapping the operands is what makes this order descending.
            return Double.compare(b, a);
        }
    };

    public SearchView searchView;
    public RecyclerView recyclerView;

    public MenuItem menuBuscar;

    public FloatingActionMenu actionMenu;
    public FloatingActionButton sortAlphabeticButton;
    public FloatingActionButton sortNumericButton;

    /**
     * Tells the next alphabetic click what to do: true means sort, false means reverse the current
     * list.
     */
    public boolean alphabeticAscending;
    /**
     * Starts false, so the first numeric click sorts ascending with `comparadorNumerico`.
     */
    public boolean numericDescending;

    public UsuarioModel usuario;
    public ClienteModel cliente;
    public CampanaAdapter adapter;

    /**
     * List shown by the adapter and reordered in place by `onClick`. `campanasOriginales` is a
     * separate copy taken at load time and used only as the search source.
     */
    public ArrayList campanas;
    public ArrayList campanasOriginales;

    public String empresaCodigo;
    public String clienteIdentificador;

    private static final String LOGTAG= "CamapanaActivity";
    /**
     * True while a load started by `cargarCampanas` is in progress. It is set false only after
     * `cargarCampanasLocales` builds the adapter.
     */
    public boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campana);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent i_in = getIntent();
        // The launching intent must carry both `cliente` and `usuario` parcelables, because their
        // fields are read immediately below.
        cliente= i_in.getParcelableExtra("cliente");
        usuario= i_in.getParcelableExtra("usuario");
        clienteIdentificador= cliente.getIdentificador();
        empresaCodigo= usuario.getPermisos().codigoempresa;

        alphabeticAscending= true;
        numericDescending= false;
        loading= true;

        String destacado= AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", empresaCodigo);
        // The empty check keeps `substring(0,1)` from failing. A value such as "OFERTAS" becomes
        // "Ofertas" for the toolbar title.
        if(!destacado.equals("")){
            destacado= destacado.toLowerCase();
            destacado= destacado.substring(0,1).toUpperCase()+ destacado.substring(1);
        }

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(destacado);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two `setIconified(true)` calls are made because, with text typed, the first call
                // only clears the query and the second collapses the view. Back is closed here so
                // it does not leave the screen while search is open.
                if(searchView != null && !searchView.isIconified()){
                    searchView.clearFocus();
                    searchView.setIconified(true);
                    searchView.setIconified(true);
                }else{
                    finish();
                }
            }
        });

        actionMenu= (FloatingActionMenu)findViewById(R.id.action_menu);
        sortAlphabeticButton= (FloatingActionButton)findViewById(R.id.sort_alphabetic);
        sortNumericButton= (FloatingActionButton)findViewById(R.id.sort_numeric);

        // This screen offers no filters, so every filter button in the shared layout is hidden.
        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter).setVisibility(View.GONE);
        findViewById(R.id.filter2).setVisibility(View.GONE);
        findViewById(R.id.filter3).setVisibility(View.GONE);
        findViewById(R.id.filter4).setVisibility(View.GONE);
        findViewById(R.id.filter5).setVisibility(View.GONE);
        findViewById(R.id.filter6).setVisibility(View.GONE);
        findViewById(R.id.filter7).setVisibility(View.GONE);

        sortAlphabeticButton.setLabelText("Ordenar por línea");
        sortNumericButton.setLabelText("Ordenar por cantidad");

        sortAlphabeticButton.setOnClickListener(this);
        sortNumericButton.setOnClickListener(this);

        // Closing the menu also hides it completely. It only becomes visible again through the
        // sort item in `onOptionsItemSelected`.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean b) {
                if(!b){
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        recyclerView= (RecyclerView)findViewById(R.id.reciclador);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager= new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The menu button comes back only once scrolling stops. `onScrolled` hides it
                // while the list moves.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    actionMenu.showMenuButton(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }



            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Para que se oculte con scroll
                if(dy>0 || (dy<0 && actionMenu.isShown()))
                    actionMenu.hideMenuButton(true);

                // Any scroll movement, even sideways or with a zero delta, closes an open menu.
                actionMenu.close(true);
            }
        });

        cargarCampanas();
    }

    /**
     * Fetches the client's campaigns from the server into the `campana` table. It shows a progress
     * dialog while running and reports through `onPostExecute` whether anything was stored.
     */
    public final class CampanaLoadTask extends AsyncTask<Integer, Integer, Boolean> {
        public ProgressWaitDialog dialog;

        @Override
        public void onPreExecute() {
            dialog = new ProgressWaitDialog(CampanaActivity.this, getString(R.string.obteniendo_informacion), true);
            dialog.show();
        }

        @Override
        public Boolean doInBackground(Integer... params) {
            // Returns true only when the response parses and contains a non-empty `campana` array.
            // An empty response, an empty array or a `JSONException` returns false.
            CampanaActivity campanaActivity = CampanaActivity.this;
            Context context= campanaActivity.getApplicationContext();
            String urlServidor = "";
            try {
                // The server base URL is column 3 of the `SERVER` master row. If no row exists it
                // stays empty. If reading throws, the text "ocupado" becomes the prefix instead.
                Cursor c = AppDatabase.getInstance(context).getAppMaster("SERVER");
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    urlServidor = c.getString(3);
                }
                if (c != null) c.close();

            } catch (Exception ex) {
                ex.printStackTrace();
                urlServidor = "ocupado";
            }
            String urlCampana = "/apph/get/info/camp?";
            String urlFinal = urlServidor
                    + urlCampana
                    + "authorization=" + HelperApp.getAuthorization(campanaActivity.getApplicationContext());
            urlFinal= urlFinal +"&cliente="+ clienteIdentificador;
            String jsonData = HelperApp.readResponse(HelperApp.setMethod(
                    HelperApp.openConnection(HelperApp.prepareUrl(context, urlFinal)), "POST"));

            if (!jsonData.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(jsonData);
                    JSONArray campanas = json.getJSONArray("campana");
                    // Built once and reused, so every row of this response is inserted through the
                    // same statement in `llamar[0]` and shares the same timestamp `f`.
                    Object[] llamar= HelperApp.prepareInsertStatement(AppDatabase.getInstance(campanaActivity), "campana");

                    if (campanas.length() > 0) {
                        AppDatabase db= AppDatabase.getInstance(campanaActivity);
                        String f= AppDatabase.currentDateTime();

                        for (int i = 0; i < campanas.length(); i++) {
                            JSONObject c = new JSONObject(campanas.getString(i));

                            // Si el primer registro no existe localmente, borra las campañas del cliente
                            if(i==0){
                                String idA= c.getString("campanasid");
                                String cliA= c.getString("cli");
                                String empresaA= c.getString("empresa");

                                String fantiguaA= "";
                                SQLiteDatabase SQLDb= db.getReadableDatabase();

                                // Checks the first incoming record against local data. If no
                                // matching row is found, or column 2 of the match is empty, all of
                                // this client's rows for that company are deleted before
                                // inserting, so the server list replaces them. If a match is
                                // found, existing rows are kept and the new rows are added
                                // alongside them.
                                Cursor cp= SQLDb.rawQuery("SELECT * from campana where campanaid=? AND cli=? AND empresa=? LIMIT 1", new String[]{idA, cliA, empresaA});
                                if(cp!=null && cp.moveToFirst()){
                                    fantiguaA= cp.getString(2);
                                }
                                if(cp!=null) cp.close();

                                if(fantiguaA.equals("")){
                                    SQLDb= db.getWritableDatabase();
                                    String[] args= new String[2];
                                    args[0]= cliA;
                                    args[1]= empresaA;
                                    SQLDb.delete("campana","cli=? AND empresa=?",args);
                                }
                            }

                            // Records without an `id` key are inserted with an empty id.
                            String id= "";
                            if(c.has("id"))
                                id= c.getString("id");

                            AppDatabase.getInstance(campanaActivity)
                                    .insertRow(id, campanas.getString(i), "campana", (SQLiteStatement) llamar[0], c, f);
                        }

                        return true;
                    }
                } catch (JSONException jEx) {
                    jEx.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean isEmpty) {
            CampanaActivity campanaActivity= CampanaActivity.this;
            if(!campanaActivity.isDestroyed()){
                if (isEmpty) {
                    cargarCampanasLocales();
                } else {
                    Toast.makeText(CampanaActivity.this, "No se encontraron datos.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                dialog.dismiss();
            }
        }
    }

    /**
     * Sets `loading` before either branch, so `cargarCampanasLocales` treats a table with no rows
     * for the company as a failed load.
     */
    public void cargarCampanas(){
        loading= true;
        boolean isOnline = HelperApp.isOnline(this, true);

        if (isOnline) {
            new CampanaLoadTask().execute(0);
        } else {
            cargarCampanasLocales();
        }
    }

    public void cargarCampanasLocales(){
        AppDatabase db= AppDatabase.getInstance(this);
        SQLiteDatabase rdb= db.getReadableDatabase();

        String empresa= empresaCodigo;
        String query = "SELECT * from campana where empresa=?";

        // Rows are selected by company only. Narrowing to the current client is left to
        // `CampanaModel.filterFromCursor`.
        Cursor c= rdb.rawQuery(query, new String[]{empresa});
        // Builds the list when not loading, when the cursor is null, or when the company has rows.
        // Only a load with zero rows shows the message and finishes.
        if(!loading || c==null || c.getCount()!=0){
            campanas= CampanaModel.filterFromCursor(c, empresaCodigo, clienteIdentificador);
            // The copy is kept so that sorting `campanas` never changes the list that searches
            // filter from.
            campanasOriginales= new ArrayList(campanas);

            adapter= new CampanaAdapter(this, campanas);
            recyclerView.setAdapter(adapter);
            loading= false;
        }else{
            Toast.makeText(this, "No se encontraron datos.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_campana, menu);

        menuBuscar= menu.findItem(R.id.action_search);
        searchView= (SearchView)menuBuscar.getActionView();
        if(searchView!= null)
            searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Always filters from the full load-time list, so each keystroke starts over rather than
        // narrowing the previous result. An empty query matches every row.
        ArrayList listaBusqueda= campanasOriginales;
        SharedPreferences preferencias= getSharedPreferences("Busqueda", MODE_PRIVATE);
        // The `switch` preference in `Busqueda` selects prefix matching. Otherwise any substring
        // of `getLinea()` matches, compared in lower case: for example, "ali" matches "Aliño" only
        // as a prefix and "Salinas" only as a substring.
        boolean busquedaLeft= preferencias.getBoolean("switch",false);
        ArrayList<CampanaModel> lista= new ArrayList<>();
        String consulta= newText.toLowerCase();
        for (Object campanaObject : listaBusqueda) {
            CampanaModel model= (CampanaModel)campanaObject;
            String s= model.getLinea().toLowerCase();
            if(busquedaLeft){
                if(s.startsWith(consulta))
                    lista.add(model);
            }else{
                if(s.contains(consulta))
                    lista.add(model);
            }
        }

        adapter.updateItems(lista);
        // Returns to the top so the first matches are visible after the result set changes.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back mirrors the toolbar arrow: it first collapses an open search, and only
                // leaves the screen when search is already closed.
                if(searchView != null && !searchView.isIconified()){
                    searchView.clearFocus();
                    searchView.setIconified(true);
                    searchView.setIconified(true);
                }else{
                    finish();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every new touch closes the sort menu before the touch reaches the view under it. Tapping
        // outside the menu therefore dismisses it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        actionMenu.close(true);
        int id= item.getItemId();
        switch (id){
            // Shows the menu that a toggle-close hid, then opens it.
            case R.id.action_sort:
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_sinc:
                // Re-syncs with the server when online, or re-reads the table otherwise,
                // rebuilding both lists and the adapter.
                cargarCampanas();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        actionMenu.close(true);
        int id= view.getId();
        switch (id){
            case R.id.sort_numeric:
                // The flag is flipped after sorting, so clicks alternate between ascending, then
                // descending, and so on. Each time, the icon shows the order just applied.
                if(numericDescending){
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(campanas, comparadorNumericoDesc);
                }else{
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(campanas, comparadorNumerico);
                }
                adapter.notifyDataSetChanged();
                numericDescending= !numericDescending;
                break;
            case R.id.sort_alphabetic:
                // The first click sorts `campanas` by `CampanaModel`'s natural order. The next
                // click reverses whatever order the list then has. That is descending only if no
                // numeric sort happened in between.
                if(alphabeticAscending){
                    sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(campanas);
                }else{
                    sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.reverse(campanas);
                }
                adapter.notifyDataSetChanged();
                alphabeticAscending= !alphabeticAscending;
                break;
        }
    }

}
