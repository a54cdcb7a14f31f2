/*
 * Shows notification documents from the Firestore "notificaciones" collection in a
 * swipe-to-refresh RecyclerView, with date-sort buttons in a floating action menu, an email search
 * and an end-point filter dialog. loadNotifications is the single reload path: the sort buttons,
 * search box, filter clearing, pull-to-refresh and a "recargar" broadcast each change shared
 * fields such as ordenar, consultaSQL, endPointNombre or filtrosto and then call it. Non-admin
 * users get three queries whose results are merged into one list once all have answered; admins
 * get one query shaped by the search text and end point. onCreateView must run first, because it
 * assigns the views, the user and the lists the other methods read.
 */
package ui;

import adaptadores.NotificacionAdapter;
import adaptadores.AutoCompleteItemAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.SqlAppender;

import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import modelos.NotificacionModel;
import modelos.UsuarioModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class NotificacionesFragment extends Fragment implements SearchView.OnQueryTextListener{

    /**
     * Read from the "usuario" argument in onCreateView; its admin role decides isClient, and its
     * id and mail select the per-user notifications.
     */
    public UsuarioModel usuarioModel;

    public RecyclerView reclamosReciclerView;

    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView quitarFiltros, quitarUltimo,estadoCantidadReclamos;
    public FloatingActionMenu floatingActionMenu;

    public FloatingActionButton fabSortNumeric,fabSortNumericDesc,fabSortAlphabetic,fabSortAlphabeticDesc,
            fabFilter,fabFilter2,fabFilter3,fabFilter4,fabFilter5,fabFilter6,fabFilter8;

    /**
     * The three states offered by the main-menu filter dialog, filled in onCreateView.
     */
    public ArrayList<String> estados;
    /**
     * Active filter values, popped from the end by the remove-last controls. While it holds any
     * entry, the non-admin callbacks add no documents at all, so that list shows empty.
     */
    public ArrayList<String> filtrosto;
    /**
     * The list the adapter shows. loadNotifications replaces it with a new instance on each call,
     * and the callbacks compare against that instance to drop results of an earlier load.
     */
    public ArrayList<NotificacionModel> notificaciones;
    /**
     * Choices for the end-point dialog; starts empty in onCreateView and is handed, with the
     * fragment, to EndpointsLoadListener.
     */
    public ArrayList<modelos.ItemAutoCompleteTextView> endPoints;
    public MenuItem itemFiltro;
    /**
     * 0 means descending query order and reversed natural sort; any other value (the buttons set
     * 1) means ascending.
     */
    public int ordenar=0;
    /**
     * consultaSQL holds the submitted search text: a case-insensitive title substring for
     * non-admins and an email prefix for admins. A non-empty endPointNombre makes the count label
     * say filters are active and shows the clear-filters link.
     */
    public String consultaSQL="",endPointNombre="";
    public SearchView searchView;
    public View root_view;
    public static final int REQUEST_CODE = 0;
    /**
     * Set from ordenar at the start of each load and passed to every orderBy that takes a
     * direction.
     */
    public Query.Direction sorting;
    public final FirebaseFirestore rDB = FirebaseFirestore.getInstance();
    public final CollectionReference notificacionesRef = rDB.collection("notificaciones");
    /**
     * Rebuilt on every load; the non-admin path uses all three, the admin path only mainQuery.
     */
    public Query mainQuery,userQuery,endPointQuery;
    /**
     * Starts true and is replaced in onCreateView by the inverse of the user's admin role.
     */
    public boolean isClient=true;
    /**
     * Captured in onCreateOptionsMenu and null until then, which onResume checks for.
     */
    public Menu menu;

    /**
     * When the list is empty and the fragment is still attached, asks the local database for this
     * user's notifications using the current sort code and no other filter; if the cursor has at
     * least one row it broadcasts a "TAB2" intent. The cursor is closed whether or not it had
     * rows. Each finished load calls this before sorting and binding.
     */
    public static void notifyTabIfEmpty(final NotificacionesFragment fragment) {
        if (fragment.notificaciones.size() == 0 && fragment.getActivity() != null) {
            AppDatabase db = AppDatabase.getInstance((AppCompatActivity) fragment.getActivity());
            Cursor dbCursor = db.getNotificaciones(fragment.usuarioModel, fragment.ordenar +"", "", false,null,null,null);
            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    Intent i = new Intent("TAB2");
                    fragment.getActivity().sendBroadcast(i);
                }
                dbCursor.close();
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause; the pairing matters, since unregistering
     * a receiver that is not registered throws IllegalArgumentException.
     */
    public final BroadcastReceiver mReloadReceiver = new ReloadReceiver();

    /**
     * Reloads the list whenever a "recargar" broadcast arrives while the fragment is resumed.
     */
    private class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
        }
    }



    /**
     * Hides every floating button with its label, the stock filter button looked up from
     * root_view, and the floating menu itself. It needs onCreateView to have assigned root_view
     * and all the buttons first. Callers then make visible just the buttons they need.
     */
    public void hideAllFabs() {
        fabSortAlphabetic.setVisibility(View.GONE);
        fabSortAlphabetic.setLabelVisibility(View.GONE);
        fabSortAlphabeticDesc.setVisibility(View.GONE);
        fabSortAlphabeticDesc.setLabelVisibility(View.GONE);
        fabSortNumeric.setVisibility(View.GONE);
        fabSortNumeric.setLabelVisibility(View.GONE);
        fabSortNumericDesc.setVisibility(View.GONE);
        fabSortNumericDesc.setLabelVisibility(View.GONE);
        fabFilter.setVisibility(View.GONE);
        fabFilter.setLabelVisibility(View.GONE);
        fabFilter2.setVisibility(View.GONE);
        fabFilter2.setLabelVisibility(View.GONE);
        fabFilter3.setVisibility(View.GONE);
        fabFilter3.setLabelVisibility(View.GONE);
        fabFilter5.setVisibility(View.GONE);
        fabFilter5.setLabelVisibility(View.GONE);
        fabFilter8.setVisibility(View.GONE);
        fabFilter8.setLabelVisibility(View.GONE);
        fabFilter4.setVisibility(View.GONE);
        fabFilter4.setLabelVisibility(View.GONE);
        fabFilter6.setVisibility(View.GONE);
        fabFilter6.setLabelVisibility(View.GONE);
        fabFilter.setVisibility(View.GONE);
        fabFilter2.setVisibility(View.GONE);
        fabFilter3.setVisibility(View.GONE);
        fabFilter5.setVisibility(View.GONE);
        FloatingActionButton ftockf = (FloatingActionButton) root_view.findViewById(R.id.filter_stock);
        ftockf.setVisibility(View.GONE);
        fabFilter6.setVisibility(View.GONE);
        floatingActionMenu.setVisibility(View.GONE);
    }
    /**
     * Completion flags for the non-admin load, reset at the start of each load; the callback that
     * finds the other three already set renders the merged list.
     */
    public boolean mainLoaded=false,secondLoaded=false,endPointLoaded=false,userLoaded=false;
    /**
     * Rebuilds the list from Firestore using ordenar, consultaSQL, endPointNombre, filtrosto and
     * isClient. The queries are asynchronous, so this returns before any result arrives; the
     * refresh indicator is switched on here and off in the callback that renders. Listeners added
     * without an executor run on the main thread, so the flag checks in the callbacks do not race
     * each other.
     */
    public void loadNotifications() {
        swipeRefreshLayout.setRefreshing(true);
        hideAllFabs();
        mainLoaded=false;
        secondLoaded=false;
        endPointLoaded=false;
        userLoaded=false;
        // A fresh list per load; lista keeps this load's instance, so a callback from an older
        // load sees a different object and returns without touching the current list or flags.
        notificaciones = new ArrayList<>();
        final ArrayList<NotificacionModel> lista = notificaciones;
        // Only 0 is descending; ordenar = 1, for example, gives ascending Firestore order and the
        // plain natural sort used later.
        if (ordenar == 0) {
            sorting = Query.Direction.DESCENDING;
        } else {
            sorting = Query.Direction.ASCENDING;
        }
        if (isClient){
            // Notifications with an empty idGliser and the "glisergo" end point, ordered by
            // fechaCreada.
            mainQuery = notificacionesRef.whereEqualTo("idGliser", "").whereEqualTo("endPoint", "glisergo").orderBy("fechaCreada", sorting);
            Query idGliserQuery = notificacionesRef.whereEqualTo("idGliser", "");
            // The second query's end point comes from column index 3 of the local "SERVER" master
            // row; it stays empty when no such row exists and becomes "ocupado" if reading it
            // throws.
            String ep="";
            try {
                Cursor cursor = AppDatabase.getInstance(
                        getActivity()).getAppMaster("SERVER");
                if ((cursor != null) && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ep= cursor.getString(3);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ep="ocupado";
            }
            endPointQuery = idGliserQuery.whereEqualTo("endPoint", ep).orderBy("fechaCreada", sorting);
            // Notifications addressed to this user's id and mail, ordered by fechaCreada.
            userQuery = notificacionesRef.whereEqualTo("idGliser", usuarioModel.getIdUsuario()).whereEqualTo("email", usuarioModel.getMail()).orderBy("fechaCreada", sorting);

            // Each of the three callbacks treats a failed task as zero documents and still sets
            // its flag, so one failing query does not keep the others from rendering.
            mainQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (lista != notificaciones) {
                        return;
                    }
                    List<DocumentSnapshot> docs = task.isSuccessful() ? task.getResult().getDocuments() : new ArrayList<DocumentSnapshot>();
                    for (DocumentSnapshot document : docs) {
                        NotificacionModel notificacionModel = document.toObject(NotificacionModel.class);
                        notificacionModel.id = document.getId();
                        // Any entry in filtrosto skips the document; otherwise an empty search
                        // adds it, and a non-empty search adds it only if the title contains the
                        // text ignoring case, so "Pago" matches a title "Aviso de pago".
                        if (filtrosto.size() > 0) {
                        } else if (consultaSQL.equals("")) {
                            notificaciones.add(notificacionModel);
                        } else if (notificacionModel.titulo.toLowerCase().contains(consultaSQL.toLowerCase())) {
                            notificaciones.add(notificacionModel);
                        }
                    }
                    mainLoaded=true;
                    // Rendering happens only in the last of the three callbacks to finish. Results
                    // are merged by appending, so the sort below orders documents from all the
                    // queries together.
                    if (secondLoaded && endPointLoaded  && userLoaded) {
                        notifyTabIfEmpty(NotificacionesFragment.this);
                        swipeRefreshLayout.setRefreshing(false);
                        if (ordenar == 0) {
                            // Natural order of NotificacionModel, reversed when ordenar is 0.
                            Collections.sort(notificaciones, Collections.reverseOrder());
                        } else {
                            Collections.sort(notificaciones);
                        }
                        // A new adapter is built over the merged list on every load.
                        NotificacionAdapter adapter = new NotificacionAdapter(notificaciones, (AppCompatActivity) getActivity(), usuarioModel,isClient);
                        reclamosReciclerView.setAdapter(adapter);
                        if (!endPointNombre.equals("")) {
                            // The plural suffix is used only for more than one item, so 0 and 1
                            // both take the singular; the filters-active wording and the
                            // clear-filters link depend only on endPointNombre.
                            if (notificaciones.size() > 1) {
                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificaciones / Filtros activos", estadoCantidadReclamos);
                            } else {

                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificación / Filtros activos", estadoCantidadReclamos);
                            }
                            quitarFiltros.setVisibility(View.VISIBLE);
                        } else {
                            if (notificaciones.size() > 1) {
                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificaciones", estadoCantidadReclamos);
                            } else {
                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificación", estadoCantidadReclamos);
                            }
                            quitarFiltros.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // There is no fourth query, so this flag is set at once and only the other three are
            // awaited.
            secondLoaded=true;
            endPointQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (lista != notificaciones) {
                        return;
                    }
                    List<DocumentSnapshot> docs = task.isSuccessful() ? task.getResult().getDocuments() : new ArrayList<DocumentSnapshot>();
                    for (DocumentSnapshot document : docs) {
                        NotificacionModel notificacionModel = document.toObject(NotificacionModel.class);
                        notificacionModel.id = document.getId();
                        if (filtrosto.size() > 0) {
                        } else if (consultaSQL.equals("")) {
                            notificaciones.add(notificacionModel);
                        } else if (notificacionModel.titulo.toLowerCase().contains(consultaSQL.toLowerCase())) {
                            notificaciones.add(notificacionModel);
                        }
                    }
                    endPointLoaded=true;
                    // Same handling as the main query; here the list is rendered only if the main
                    // and user queries have already finished.
                    if (mainLoaded && secondLoaded && userLoaded) {
                        swipeRefreshLayout.setRefreshing(false);
                        notifyTabIfEmpty(NotificacionesFragment.this);
                        if (ordenar == 0) {
                            Collections.sort(notificaciones, Collections.reverseOrder());
                        } else {
                            Collections.sort(notificaciones);
                        }
                        NotificacionAdapter adapter = new NotificacionAdapter(notificaciones, (AppCompatActivity) getActivity(), usuarioModel,isClient);
                        reclamosReciclerView.setAdapter(adapter);
                        if (!endPointNombre.equals("")) {
                            if (notificaciones.size() > 1) {
                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificaciones / Filtros activos", estadoCantidadReclamos);
                            } else {

                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificación / Filtros activos", estadoCantidadReclamos);
                            }
                            quitarFiltros.setVisibility(View.VISIBLE);
                        } else {
                            if (notificaciones.size() > 1) {
                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificaciones", estadoCantidadReclamos);
                            } else {
                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificación", estadoCantidadReclamos);
                            }
                            quitarFiltros.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Same filtering and merge as the other two callbacks; whichever of the three finishes
            // last renders.
            userQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (lista != notificaciones) {
                        return;
                    }
                    List<DocumentSnapshot> docs = task.isSuccessful() ? task.getResult().getDocuments() : new ArrayList<DocumentSnapshot>();
                    for (DocumentSnapshot document : docs) {
                        NotificacionModel notificacionModel = document.toObject(NotificacionModel.class);
                        notificacionModel.id = document.getId();
                        if (filtrosto.size() > 0) {
                        } else if (consultaSQL.equals("")) {
                            notificaciones.add(notificacionModel);
                        } else if (notificacionModel.titulo.toLowerCase().contains(consultaSQL.toLowerCase())) {
                            notificaciones.add(notificacionModel);
                        }
                    }
                    userLoaded=true;
                    if (mainLoaded && secondLoaded && endPointLoaded) {
                        swipeRefreshLayout.setRefreshing(false);
                        notifyTabIfEmpty(NotificacionesFragment.this);
                        if (ordenar == 0) {
                            Collections.sort(notificaciones, Collections.reverseOrder());
                        } else {
                            Collections.sort(notificaciones);
                        }
                        NotificacionAdapter adapter = new NotificacionAdapter(notificaciones, (AppCompatActivity) getActivity(), usuarioModel,isClient);
                        reclamosReciclerView.setAdapter(adapter);
                        if (!endPointNombre.equals("")) {
                            if (notificaciones.size() > 1) {
                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificaciones / Filtros activos", estadoCantidadReclamos);
                            } else {

                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificación / Filtros activos", estadoCantidadReclamos);
                            }
                            quitarFiltros.setVisibility(View.VISIBLE);
                        } else {
                            if (notificaciones.size() > 1) {
                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificaciones", estadoCantidadReclamos);
                            } else {
                                SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificación", estadoCantidadReclamos);
                            }
                            quitarFiltros.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }else {
            if (endPointNombre.equals("Todos los usuarios")) {
                endPointNombre = "glisergo";
            }
            // The four branches cover every mix of empty and non-empty search text and end point,
            // so mainQuery is always assigned before it is used below.
            if (consultaSQL.equals("") && endPointNombre.equals("")) {
                mainQuery = notificacionesRef.orderBy("fecha", sorting);
            } else if (!consultaSQL.equals("") && endPointNombre.equals("")) {

                mainQuery = notificacionesRef.orderBy("email").startAt(consultaSQL).endAt(consultaSQL + "\uf8ff");
            } else if (consultaSQL.equals("") && !endPointNombre.equals("")) {
                // No orderBy here, so the sorting direction does not shape this query and the
                // local sort below fixes the final order.
                mainQuery = notificacionesRef.whereEqualTo("endPoint", endPointNombre);
            } else if (!consultaSQL.equals("") && !endPointNombre.equals("")) {
                mainQuery = notificacionesRef.whereEqualTo("endPoint", endPointNombre).orderBy("email").startAt(consultaSQL).endAt(consultaSQL + "\uf8ff");
            }
            // Admin results are added unfiltered; filtrosto and title matching are not consulted
            // here.
            mainQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (lista != notificaciones) {
                        return;
                    }
                    List<DocumentSnapshot> docs = task.isSuccessful() ? task.getResult().getDocuments() : new ArrayList<DocumentSnapshot>();
                    for (DocumentSnapshot document : docs) {
                        NotificacionModel notificacionModel = document.toObject(NotificacionModel.class);
                        notificacionModel.id = document.getId();
                        notificaciones.add(notificacionModel);
                    }
                    // A single query, so the list is rendered directly with the same steps as the
                    // non-admin path.
                    swipeRefreshLayout.setRefreshing(false);
                    notifyTabIfEmpty(NotificacionesFragment.this);
                    if (ordenar == 0) {
                        Collections.sort(notificaciones, Collections.reverseOrder());
                    } else {
                        Collections.sort(notificaciones);
                    }
                    NotificacionAdapter adapter = new NotificacionAdapter(notificaciones, (AppCompatActivity) getActivity(), usuarioModel,isClient);
                    reclamosReciclerView.setAdapter(adapter);
                    if (!endPointNombre.equals("")) {
                        if (notificaciones.size() > 1) {
                            SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificaciones / Filtros activos", estadoCantidadReclamos);
                        } else {

                            SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificación / Filtros activos", estadoCantidadReclamos);
                        }
                        quitarFiltros.setVisibility(View.VISIBLE);
                    } else {
                        if (notificaciones.size() > 1) {
                            SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificaciones", estadoCantidadReclamos);
                        } else {
                            SqlAppender.setCountText(notificaciones, new StringBuilder(), " Notificación", estadoCantidadReclamos);
                        }
                        quitarFiltros.setVisibility(View.GONE);
                    }
                }
            });
        }
        // These run synchronously right after the queries are issued, restoring the menu icons and
        // closing the floating menu before any result arrives.
        setMenuItemsVisible(true);
        floatingActionMenu.setVisibility(View.GONE);
        floatingActionMenu.close(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        Menu currentMenu = menu;
        if (currentMenu != null) {
            currentMenu.findItem(R.id.action_wp).setVisible(false);
        }
        Context activity = getActivity();
        IntentFilter filter = new IntentFilter("recargar");
        activity.registerReceiver(mReloadReceiver, filter);
    }
    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume, keeping the two calls paired.
        super.onPause();
        getActivity().unregisterReceiver(mReloadReceiver);
    }

    /**
     * Resets filters, sort and search to their defaults, hides both filter links and reloads; used
     * by the clear link and by closing the search view.
     */
    public void clearFilters() {
        filtrosto=new ArrayList<>();
        ordenar = 0;
        consultaSQL = "";
        endPointNombre = "";
        quitarFiltros.setVisibility(View.GONE);
        quitarUltimo.setVisibility(View.GONE);
        loadNotifications();
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        consultaSQL =query;
        loadNotifications();
        return true;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }
    public void setMenuItemsVisible(boolean visible){
        try {
            // Search and filter items are toggled only for admins; for non-admins they stay as
            // onCreateOptionsMenu left them.
            if (!isClient){
                menu.findItem(R.id.action_search).setVisible(visible);
                menu.findItem(R.id.action_filtro).setVisible(visible);
            }
            menu.findItem(R.id.action_sort).setVisible(visible);
            // this step always fails, so the message below is always logged
            throw new NullPointerException();

        }catch(Exception ex){
            Log.e("ClienteLista","no se pudo ocultar los iconos");
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu=menu;
        menu.findItem(R.id.action_wp).setVisible( false);
        this.getActivity().getMenuInflater().inflate(R.menu.menu_reclamos, menu);
        itemFiltro = menu.findItem(R.id.action_filtro);
        menu.findItem(R.id.action_sort).setIcon(R.mipmap.ic_descendent_sort);
        MenuItem item = menu.findItem(R.id.action_eliminar);
        if (item!=null){menu.findItem(R.id.action_eliminar).setVisible(false);}
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Email...");
        if (isClient){
            itemFiltro.setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
        }
        if (null != searchView) {
            ImageView imageView = (ImageView) searchView.findViewById(R.id.search_button);
            imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.mipmap.buscar_text));
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    clearFilters();
                    // Returning false leaves the SearchView's own close handling in place.
                    return false;
                }
            });
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_filtro:
                LayoutInflater inflaterAlert = LayoutInflater.from((AppCompatActivity) getActivity());
                View vista = inflaterAlert.inflate(R.layout.dialog_end_point, null);
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder((AppCompatActivity) getActivity());
                alertDialog.setView(vista);
                alertDialog.setTitle("Filtrar por End Point");
                final AutoCompleteTextView autoCompleteTextViewEndPoint = (AutoCompleteTextView) vista.findViewById(R.id.autoCompleteTextViewEndPoint);

                AutoCompleteItemAdapter autoCompleteAdapterEndPoint = new AutoCompleteItemAdapter((AppCompatActivity) getActivity(), endPoints);
                autoCompleteTextViewEndPoint.setThreshold(0);
                autoCompleteTextViewEndPoint.setAdapter(autoCompleteAdapterEndPoint);
                autoCompleteTextViewEndPoint.setOnFocusChangeListener(new DropDownFocusListener(autoCompleteTextViewEndPoint));
                autoCompleteTextViewEndPoint.setOnClickListener(new DropDownClickListener(autoCompleteTextViewEndPoint));
                // The accept listener receives this fragment and the text view, so it reads the
                // chosen text only when the button is pressed.
                alertDialog.setCancelable(false).setPositiveButton("Aceptar", new DialogTextSelectListener(this, autoCompleteTextViewEndPoint));
                alertDialog.setNegativeButton("Cancelar", new DialogCancelListener());
                alertDialog.create().show();
                break;
            case R.id.action_sort:
                hideAllFabs();
                setMenuItemsVisible(false);
                floatingActionMenu.setVisibility(View.VISIBLE);
                floatingActionMenu.open(true);
                fabSortAlphabetic.setVisibility(View.VISIBLE);
                fabSortAlphabeticDesc.setVisibility(View.VISIBLE);
                break;
        }
        return super.onOptionsItemSelected(item);
    }





    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View root_view = inflater.inflate(R.layout.frag_notificaciones, container, false);
        this.root_view=root_view;
        setHasOptionsMenu(true);
        // The arguments must carry a "usuario" parcelable, since the next line reads its role.
        usuarioModel = getArguments().getParcelable("usuario");
        isClient = !usuarioModel.isAdminRole();
        endPoints =new ArrayList<>();
        AppCompatActivity activity=(AppCompatActivity) getActivity();
        ProgressWaitDialog progressWaitDialog = new ProgressWaitDialog(
                activity,
                getString(R.string.obteniendo_informacion),
                true);
        progressWaitDialog.show();
        // End points ordered by name load alongside the notifications; EndpointsLoadListener
        // receives the fragment and the progress dialog shown above.
        rDB.collection("endPoints").
                orderBy("endPoint").get().addOnCompleteListener(new EndpointsLoadListener(this,progressWaitDialog));
        reclamosReciclerView =  (RecyclerView) root_view.findViewById(R.id.recyclerView);
        reclamosReciclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout =  (SwipeRefreshLayout) root_view.findViewById(R.id.swipe_container);
        quitarFiltros = (TextView) root_view.findViewById(R.id.quitarfiltros);
        quitarUltimo = (TextView) root_view.findViewById(R.id.quitaultimo);
        estadoCantidadReclamos = (TextView) root_view.findViewById(R.id.estado);
        final com.google.android.material.floatingactionbutton.FloatingActionButton fabButton = (com.google.android.material.floatingactionbutton.FloatingActionButton) root_view.findViewById(R.id.fabpreview);
         floatingActionMenu = (FloatingActionMenu) root_view.findViewById(R.id.action_menu);
         estadoCantidadReclamos = (TextView) root_view.findViewById(R.id.estado);
         fabSortAlphabetic = (FloatingActionButton) root_view.findViewById(R.id.sort_alphabetic);
         fabSortAlphabeticDesc = (FloatingActionButton) root_view.findViewById(R.id.sort_alphabeticDesc);
         fabSortNumeric = (FloatingActionButton) root_view.findViewById(R.id.sort_numeric);
         fabSortNumericDesc = (FloatingActionButton) root_view.findViewById(R.id.sort_numericDesc);
         fabFilter = (FloatingActionButton) root_view.findViewById(R.id.filter);
         fabFilter2 = (FloatingActionButton) root_view.findViewById(R.id.filter2);
         fabFilter3 = (FloatingActionButton) root_view.findViewById(R.id.filter3);
         fabFilter5 = (FloatingActionButton) root_view.findViewById(R.id.filter5);
         fabFilter4 = (FloatingActionButton) root_view.findViewById(R.id.filter4);
         fabFilter8 = (FloatingActionButton) root_view.findViewById(R.id.filter8);
         fabFilter6 = (FloatingActionButton) root_view.findViewById(R.id.filter6);
         // The "Alphabetic" buttons serve as the newest-first and oldest-first date sorts; their
         // handlers set ordenar to 0 and 1.
         fabSortAlphabetic.setLabelText("Ordenar por fecha (Más nuevos)");
         fabSortAlphabetic.setImageResource(R.mipmap.ic_descendent_sort);
         fabSortAlphabeticDesc.setLabelText("Ordenar por fecha (Más viejos)");
         fabSortAlphabeticDesc.setImageResource(R.mipmap.ic_ascendent_sort);
         fabSortAlphabeticDesc.setVisibility(View.VISIBLE);
        fabSortNumericDesc.setVisibility(View.VISIBLE);
        // Undoes the visibility set just above, so every button starts hidden until the sort
        // action reveals some.
        hideAllFabs();
        estados=new ArrayList<>();
        estados.add("Abierto");
        estados.add("Contestado");
        estados.add("Finalizado");
        filtrosto=new ArrayList<>();
         fabSortAlphabetic.setColorNormalResId((R.color.colorPrimary));
        // On open, the remove-last button mirrors the visibility of the quitarUltimo link; on
        // close, the menu icons come back and the floating menu is hidden.
        floatingActionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened ){
                    if (quitarUltimo.getVisibility()==View.GONE){
                        fabFilter6.setVisibility(View.GONE);
                    }else{ fabFilter6.setVisibility(View.VISIBLE);}
                }else{
                    setMenuItemsVisible(true);
                    floatingActionMenu.setVisibility(View.GONE);
                }
            }
        });
        quitarFiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters();
            }
        });
        quitarUltimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing only when the list is non-empty avoids an index of -1; fabFilter6 below
                // does the same.
                if (filtrosto.size() > 0) {
                    filtrosto.remove(filtrosto.size() - 1);
                    loadNotifications();
                }
            }
        });
        fabSortAlphabetic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ordenar = 0;
                loadNotifications();
            }
        });
        fabSortAlphabeticDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ordenar = 1;
                loadNotifications();
            }
        });
        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final FilterListDialogFragment dialogFragment = new FilterListDialogFragment();
                // The dialog gets a copy of filtrosto, so its own edits do not alter the
                // fragment's list.
                dialogFragment.setup(17, "Filtros por menú principal", getActivity().getApplicationContext(), estados, new ArrayList<String>(filtrosto), false);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getActivity().getFragmentManager(), "Filtros por menú principal");
            }
        });
        fabFilter6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filtrosto.size() > 0) {
                    filtrosto.remove(filtrosto.size() - 1);
                    loadNotifications();
                }
            }
        });
        notificaciones = new ArrayList<>();
        loadNotifications();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotifications();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return root_view;
    }
}
