/*
 * Filters the category list by name for CategoriaAdapter. performFiltering builds the matching
 * list from categoriasOriginales, and publishResults installs it in the adapter and updates the
 * activity's status line. The query is uppercased and may hold several alternatives separated by
 * '|'. Each alternative is tested with equality or substring matching, according to the adapter's
 * busquedaExacta flag.
 */
package adaptadores;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.gartevik.glisergo.CatalogoBaseActivity;

import modelos.CategoriaModel;

public final class CategoriaFilter extends Filter {
    public final CategoriaAdapter adapter;

    public CategoriaFilter(CategoriaAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        final CategoriaAdapter a = adapter;
        final FilterResults results = new FilterResults();

        // A null or empty query restores the original list object itself.
        if (constraint != null && constraint.length() != 0) {
            // 1) Normalizar query una sola vez
            final String cons = constraint.toString().toUpperCase();

            // 2) Detectar si hay OR múltiple
            final List<CategoriaModel> src = a.categoriasOriginales;
            final List<CategoriaModel> filtered = new ArrayList<>();

            if (cons.contains("|")) {
                // Partir una sola vez y almacenar en array para iterar sin volver a splitear
                final String[] tokens = cons.split(Pattern.quote("|"));

                for (CategoriaModel modal : src) {
                    final String rubroUp = modal.getName();
                    for (String nombre : tokens) {
                        if (a.busquedaExacta) {
                            if (rubroUp.equals(nombre)) {
                                filtered.add(modal);
                                // Stopping at the first matching token keeps each category in the
                                // result at most once.
                                break;
                            }
                        } else {
                            if (rubroUp.contains(nombre)) {
                                filtered.add(modal);
                                break;
                            }
                        }
                    }
                }
            } else {
                // Búsqueda simple (un solo filtro)
                for (CategoriaModel modal : src) {
                    final String rubroUp = modal.getName();
                    if (a.busquedaExacta) {
                        if (rubroUp.equals(cons)) {
                            filtered.add(modal);
                        }
                    } else {
                        if (rubroUp.contains(cons)) {
                            filtered.add(modal);
                        }
                    }
                }
            }

            results.count = filtered.size();
            results.values = filtered;
        } else {
            // Si no hay filtro, devolver todos los originales
            results.count = a.categoriasOriginales.size();
            results.values = a.categoriasOriginales;
        }
        return results;
    }


    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        final List<?> raw = (List<?>) results.values;
        final CategoriaAdapter a = adapter;

        a.categoriasFiltradas = (List) raw;
        a.notifyDataSetChanged();

        // Actualizar estado (filtros aplicados)
        final List<CategoriaModel> filtradas = a.categoriasFiltradas;
        final CatalogoBaseActivity act = a.activity;

        // Leer tamaño una vez
        final int size = filtradas.size();
        // Only the size is compared with the activity's full category list. A filter that keeps
        // every category restores the title; a smaller result lists the kept names, for example
        // 'Filtros activos: AGUA, VINO'.
        if (size != act.categorias.size()) {
            // Construir texto solo si difiere
            StringBuilder sb = new StringBuilder("Filtros activos: ");
            for (int i = 0; i < size; i++) {
                if (i != 0) sb.append(", ").append(filtradas.get(i).getName());
                else         sb.append(filtradas.get(i).getName());
            }
            act.estadoView.setText(sb.toString());
        } else {
            act.updateTitle();
        }
    }
}
