package com.gartevik.glisergo;

import android.database.Cursor;

import adaptadores.ReclamoAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.AppDatabase;

import modelos.ReclamoModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.Query;

/**
 * It loads the next page of claims when the list is dragged to its end, and applies the state and
 * text filters to each fetched claim.
 */
public final class ReclamosScrollListener extends RecyclerView.OnScrollListener {

    public final Reclamos.ReclamosLoadListener outer;
    public final ReclamoAdapter adapter;

    public ReclamosScrollListener(Reclamos.ReclamosLoadListener outer, ReclamoAdapter adapter) {
        this.outer = outer;
        this.adapter = adapter;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Only a drag arms the next page load. Scrolling driven by code alone never triggers one.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            outer.reclamos.isScrolling = true;
        }
    }

    @Override
    public final void onScrolled(RecyclerView v, int dx, int dy) {
        Cursor proceso;
        String servidor;

        super.onScrolled(v, dx, dy);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) v.getLayoutManager();

        int firstVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int visibleItemCount = linearLayoutManager.getChildCount();
        int totalItemCount = linearLayoutManager.getItemCount();

        final Reclamos.ReclamosLoadListener context = outer;
        // The load runs when firstVisibleItemPosition plus visibleItemCount equals totalItemCount.
        // For example, 12 + 8 = 20 with 20 items.
        if (context.reclamos.isScrolling && (firstVisibleItemPosition + visibleItemCount) == totalItemCount && !context.reclamos.isLastItemReached) {
            // The flag is cleared before the request, so one drag starts at most one request.
            context.reclamos.isScrolling = false;

            final Reclamos.ReclamosLoadListener context2 = outer;

            Query query = context2.reclamos.reclamosQuery
                    .orderBy("fecha", context2.reclamos.ordenFecha);
            // The user and endpoint conditions are added only when filtering by user.
            if (context2.reclamos.filtrarPorUsuario) {
                query = query.whereEqualTo("idUsuario", context2.reclamos.usuario.getIdUsuario());

                proceso = null;
                servidor = "";
                try {
                    proceso = AppDatabase.getInstance(context2.reclamos).getAppMaster("SERVER");
                    // With no SERVER row, the endpoint condition uses an empty string.
                    if (proceso != null && proceso.getCount() > 0) {
                        proceso.moveToFirst();
                        servidor = proceso.getString(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the lookup throws, "ocupado" is used as the endpoint value.
                    servidor = "ocupado";
                }
                query = query.whereEqualTo("endPoint", servidor);
            }
            query.startAfter(context2.reclamos.lastVisible).limit(context2.reclamos.limite).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public final void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful() && task.getResult().size() > 0) {
                                for (QueryDocumentSnapshot document : task.getResult()) {

                                    ReclamoModel reclamo = document.toObject(ReclamoModel.class);
                                    reclamo.setId(document.getId());

                                    // With no state selected, every claim passes the state check.
                                    // Otherwise a claim passes only when its estado is one of the
                                    // selected ones.
                                    if (context.reclamos.estadosSeleccionados.size() > 0) {
                                        if (context.reclamos.estadosSeleccionados.contains("Abierto") && reclamo.getEstado().equals("Abierto")) {

                                            // An empty search text accepts the claim. Exact search
                                            // compares the whole description ignoring case, and
                                            // otherwise a substring is enough. For example, "fuga"
                                            // matches "Fuga de agua" only in non-exact mode.
                                            if (context.reclamos.textoBusqueda.equals("")) {
                                                context.reclamos.listaReclamos.add(reclamo);
                                            } else {
                                                if (context.reclamos.busquedaExacta) {
                                                    if (reclamo.getDescripcion().toLowerCase().equals(context.reclamos.textoBusqueda.toLowerCase())) {
                                                        context.reclamos.listaReclamos.add(reclamo);
                                                    }
                                                } else {
                                                    if (reclamo.getDescripcion().toLowerCase().contains(context.reclamos.textoBusqueda.toLowerCase())) {
                                                        context.reclamos.listaReclamos.add(reclamo);
                                                    }
                                                }
                                            }
                                        }
                                        if (context.reclamos.estadosSeleccionados.contains("Contestado") && reclamo.getEstado().equals("Contestado")) {

                                            if (context.reclamos.textoBusqueda.equals("")) {
                                                context.reclamos.listaReclamos.add(reclamo);
                                            } else {
                                                if (context.reclamos.busquedaExacta) {
                                                    if (reclamo.getDescripcion().toLowerCase().equals(context.reclamos.textoBusqueda.toLowerCase())) {
                                                        context.reclamos.listaReclamos.add(reclamo);
                                                    }
                                                } else {
                                                    if (reclamo.getDescripcion().toLowerCase().contains(context.reclamos.textoBusqueda.toLowerCase())) {
                                                        context.reclamos.listaReclamos.add(reclamo);
                                                    }
                                                }
                                            }
                                        }
                                        if (context.reclamos.estadosSeleccionados.contains("Finalizado") && reclamo.getEstado().equals("Finalizado")) {

                                            if (context.reclamos.textoBusqueda.equals("")) {
                                                context.reclamos.listaReclamos.add(reclamo);
                                            } else {
                                                if (context.reclamos.busquedaExacta) {
                                                    if (reclamo.getDescripcion().toLowerCase().equals(context.reclamos.textoBusqueda.toLowerCase())) {
                                                        context.reclamos.listaReclamos.add(reclamo);
                                                    }
                                                } else {
                                                    if (reclamo.getDescripcion().toLowerCase().contains(context.reclamos.textoBusqueda.toLowerCase())) {
                                                        context.reclamos.listaReclamos.add(reclamo);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (context.reclamos.textoBusqueda.equals("")) {
                                            context.reclamos.listaReclamos.add(reclamo);
                                        } else {
                                            if (context.reclamos.busquedaExacta) {
                                                if (reclamo.getDescripcion().toLowerCase().equals(context.reclamos.textoBusqueda.toLowerCase())) {
                                                    context.reclamos.listaReclamos.add(reclamo);
                                                }
                                            } else {
                                                if (reclamo.getDescripcion().toLowerCase().contains(context.reclamos.textoBusqueda.toLowerCase())) {
                                                    context.reclamos.listaReclamos.add(reclamo);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The adapter is refreshed once per page, not once per added
                                // claim.
                                adapter.notifyDataSetChanged();
                                // lastVisible is passed into the next request built above. This
                                // runs only for a non-empty page, so the size minus one index is
                                // at least 0.
                                context.reclamos.lastVisible = task.getResult().getDocuments().get(task.getResult().size() - 1);
                                // A page shorter than limite ends paging. For example, 7 results
                                // with a limite of 10 sets isLastItemReached, and no further loads
                                // follow.
                                if (task.getResult().size() < context.reclamos.limite) {
                                    context.reclamos.isLastItemReached = true;
                                }
                            }
                        }
                    });
        }
    }
}
