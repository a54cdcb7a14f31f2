/*
 * Loads further pages of claims from a Firestore collection into the Reclamos list as the user
 * scrolls to the bottom. A drag sets isScrolling. When the last item comes into view while
 * isScrolling is set and isLastItemReached is not, the listener clears isScrolling and requests
 * the next pageSize documents after lastDocument, ordered by fecha. In user mode the query is also
 * restricted to the current user and to a server endpoint read from the local app master table.
 * Results are filtered on the client by state and title search, then appended, after which the
 * adapter is notified and lastDocument advances.
 */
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

public final class ReclamosScrollListener extends RecyclerView.OnScrollListener {

    public final Reclamos outer;
    public final ReclamoAdapter adapter;

    public ReclamosScrollListener(Reclamos outer, ReclamoAdapter adapter) {
        this.outer = outer;
        this.adapter = adapter;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Only the dragging state sets the flag, so a new load always needs a user drag first.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            outer.isScrolling = true;
        }
    }

    @Override
    public final void onScrolled(RecyclerView v, int dx, int dy) {
        Cursor proceso;
        String servidor;

        super.onScrolled(v, dx, dy);

        // The cast requires a LinearLayoutManager or a subclass such as GridLayoutManager; any
        // other layout manager throws ClassCastException.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) v.getLayoutManager();

        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = linearLayoutManager.getChildCount();
        int totalItemCount = linearLayoutManager.getItemCount();

        final Reclamos context = outer;
        // Bottom test example: first visible position 15 plus 5 visible children equals a total of
        // 20, so the last item is on screen. Clearing isScrolling right away stops repeated
        // onScrolled calls from sending the same request again.
        if (context.isScrolling && (firstVisibleItemPosition + visibleItemCount) == totalItemCount && !context.isLastItemReached) {
            context.isScrolling = false;

            final Reclamos context2 = outer;

            // The order must match the one used for earlier pages, so that startAfter continues in
            // the same sequence.
            Query query = context2.reclamosRef
                    .orderBy("fecha", context2.direction);
            if (context2.filtrarPorUsuario) {
                query = query.whereEqualTo("idUsuario", context2.usuario.getIdUsuario());

                proceso = null;
                servidor = "";
                // The endpoint is column 3 of the first "SERVER" row. With no row it stays "", and
                // an exception sets it to "ocupado", so the query then matches only documents with
                // that endPoint.
                try {
                    proceso = AppDatabase.getInstance(context2).getAppMaster("SERVER");
                    if (proceso != null && proceso.getCount() > 0) {
                        proceso.moveToFirst();
                        servidor = proceso.getString(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    servidor = "ocupado";
                } finally {
                    // The cursor is closed in finally whether or not the read threw.
                    if (proceso != null) {
                        proceso.close();
                    }
                }
                query = query.whereEqualTo("endPoint", servidor);
            }
            // Cursor paging: startAfter resumes after the previous page's last document, and limit
            // caps this page at pageSize documents.
            query.startAfter(context2.lastDocument).limit(context2.pageSize).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public final void onComplete(Task<QuerySnapshot> task) {
                            // A failed or empty result changes nothing: lastDocument and
                            // isLastItemReached keep their values, and isScrolling stays cleared
                            // until the next drag.
                            if (task.isSuccessful() && task.getResult().size() > 0) {
                                for (QueryDocumentSnapshot document : task.getResult()) {

                                    // The id is taken from the document itself rather than from
                                    // its mapped fields.
                                    ReclamoModel reclamo = document.toObject(ReclamoModel.class);
                                    reclamo.setId(document.getId());

                                    // With state filters, a claim is kept only if its estado is
                                    // "Abierto", "Contestado" or "Finalizado" and is listed in
                                    // estadosFiltro; claims in any other state are dropped. For
                                    // example, estadosFiltro {"Abierto"} drops a "Finalizado"
                                    // claim even when its title matches. Each state block applies
                                    // the same title search.
                                    if (context.estadosFiltro.size() > 0) {
                                        if (context.estadosFiltro.contains("Abierto") && reclamo.getEstado().equals("Abierto")) {

                                            // An empty search text accepts the claim. Exact search
                                            // compares the whole title ignoring case, and
                                            // otherwise a substring is enough. For example, "fuga"
                                            // matches "Fuga de agua" only in non-exact mode.
                                            if (context.textoBusqueda.equals("")) {
                                                context.reclamosList.add(reclamo);
                                            } else {
                                                if (context.buscarExacto) {
                                                    if (reclamo.getTitulo().toLowerCase().equals(context.textoBusqueda.toLowerCase())) {
                                                        context.reclamosList.add(reclamo);
                                                    }
                                                } else {
                                                    if (reclamo.getTitulo().toLowerCase().contains(context.textoBusqueda.toLowerCase())) {
                                                        context.reclamosList.add(reclamo);
                                                    }
                                                }
                                            }
                                        }
                                        if (context.estadosFiltro.contains("Contestado") && reclamo.getEstado().equals("Contestado")) {

                                            if (context.textoBusqueda.equals("")) {
                                                context.reclamosList.add(reclamo);
                                            } else {
                                                if (context.buscarExacto) {
                                                    if (reclamo.getTitulo().toLowerCase().equals(context.textoBusqueda.toLowerCase())) {
                                                        context.reclamosList.add(reclamo);
                                                    }
                                                } else {
                                                    if (reclamo.getTitulo().toLowerCase().contains(context.textoBusqueda.toLowerCase())) {
                                                        context.reclamosList.add(reclamo);
                                                    }
                                                }
                                            }
                                        }
                                        if (context.estadosFiltro.contains("Finalizado") && reclamo.getEstado().equals("Finalizado")) {

                                            if (context.textoBusqueda.equals("")) {
                                                context.reclamosList.add(reclamo);
                                            } else {
                                                if (context.buscarExacto) {
                                                    if (reclamo.getTitulo().toLowerCase().equals(context.textoBusqueda.toLowerCase())) {
                                                        context.reclamosList.add(reclamo);
                                                    }
                                                } else {
                                                    if (reclamo.getTitulo().toLowerCase().contains(context.textoBusqueda.toLowerCase())) {
                                                        context.reclamosList.add(reclamo);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // An empty estadosFiltro means no state filter, and only
                                        // the title search applies.
                                        if (context.textoBusqueda.equals("")) {
                                            context.reclamosList.add(reclamo);
                                        } else {
                                            if (context.buscarExacto) {
                                                if (reclamo.getTitulo().toLowerCase().equals(context.textoBusqueda.toLowerCase())) {
                                                    context.reclamosList.add(reclamo);
                                                }
                                            } else {
                                                if (reclamo.getTitulo().toLowerCase().contains(context.textoBusqueda.toLowerCase())) {
                                                    context.reclamosList.add(reclamo);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The adapter is notified for every non-empty page, even when the
                                // filters kept none of its claims.
                                adapter.notifyDataSetChanged();
                                // lastDocument advances to the last fetched document, not the last
                                // kept claim, so documents that were filtered out are not fetched
                                // again.
                                context.lastDocument = task.getResult().getDocuments().get(task.getResult().size() - 1);
                                // A page shorter than pageSize ends paging. For example, 7 results
                                // with a pageSize of 10 sets isLastItemReached, and no further loads
                                // follow.
                                if (task.getResult().size() < context.pageSize) {
                                    context.isLastItemReached = true;
                                }
                            }
                        }
                    });
        }
    }
}
