/*
 * Binds category rows for a catalogue screen whose level is chosen by tipoCatalogo. Each row shows
 * a category name, either a product count or its child categories, and an image that Glide fetches
 * from a URL built from a server value in AppDatabase. The four levels form a chain (rubro,
 * subrubro, especie, subespecie), and buildSubcategorias walks the shared product list to find the
 * children of one name. getFilter hands the adapter to CategoriaFilter, which replaces
 * categoriasFiltradas. getView and the click handler read that list, so rows and clicks follow the
 * current filter. Clicking a row passes its name to the host activity's openProductList.
 */
package adaptadores;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.gartevik.glisergo.CatalogoBaseActivity;
import com.gartevik.glisergo.R;

import helper.AppController;
import helper.AppDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.CategoriaModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

// VISTA DE CATEGORIAS (RUBRO O SUBRUBRO)
public final class CategoriaAdapter extends BaseAdapter implements Filterable {
    public final CatalogoBaseActivity activity;
    /**
     * Starts as the grid layout. getView compares it with that layout to choose grid text (a
     * labelled count) or list text (comma-joined names).
     */
    public int layoutRes = R.layout.rysr_big_list_item;
    public final Context context;
    /**
     * Level names used for image suffixes. getView reads indexes 0 to 2 depending on the catalogue
     * type, so CatalogoFiltroB needs three entries.
     */
    public final ArrayList<String> orden;
    /**
     * Read once in the constructor. CategoriaFilter uses it to choose equality over substring
     * matching.
     */
    public final boolean busquedaExacta;
    public final String modo;
    public final List<CategoriaModel> categoriasOriginales;
    /**
     * Starts as the same list object as categoriasOriginales and is swapped by
     * CategoriaFilter.publishResults.
     */
    public List<CategoriaModel> categoriasFiltradas;
    public final List<ProductModel> productos;
    public final UsuarioModel usuario;
    /**
     * Maps a rubro name to its child names. It must hold an entry for each rubro that reaches the
     * subcategory branch of getView, since that entry is used without a null check.
     */
    public final LinkedHashMap<String, ArrayList<String>> gruposPorRubro;
    /**
     * Labels for the grid count, indexed 0, 1 and 2 for the rubro, subrubro and filter-A levels.
     */
    public final String[] etiquetas;
    public final String tipoCatalogo;

    public static final class CategoriaViewHolder {
        public TextView nameText;
        public TextView countText;
        public ImageView imageView;
    }

    public CategoriaAdapter(Context context, ArrayList<CategoriaModel> lista, LinkedHashMap<String, ArrayList<String>> gruposPorRubro, List<ProductModel> productos, String modo, String[] etiquetas, UsuarioModel usuario, ArrayList<String> orden, String tipoCatalogoParametro) {
        this.context = context;
        this.categoriasOriginales = lista;
        this.categoriasFiltradas = lista;
        this.gruposPorRubro = gruposPorRubro;
        this.productos = productos;
        // The context must be a CatalogoBaseActivity; any other context fails this cast with
        // ClassCastException.
        this.activity = (CatalogoBaseActivity) context;
        this.tipoCatalogo = tipoCatalogoParametro;
        // The exact-search switch is read only here, so toggling it later takes effect only on the
        // next adapter built.
        SharedPreferences prefs = context.getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
        busquedaExacta = prefs.getBoolean("switch", false);
        this.modo = modo;
        this.etiquetas = etiquetas;
        this.usuario = usuario;
        this.orden = orden;
    }

    @Override
    public final Object getItem(int posicion) {
        return categoriasFiltradas.get(posicion);
    }

    @Override
    public final long getItemId(int posicion) {
        return posicion;
    }

    @Override
    public final int getCount() {
        return categoriasFiltradas.size();
    }

    /**
     * Collects the distinct non-empty child values whose uppercased parent value equals
     * rubroPasado, in first-seen product order. The parent and child fields depend on the
     * catalogue type. CatalogoFiltroB, or any other type, leaves both empty, so the result is then
     * empty. Example: products (Bebidas, Gaseosas), (Bebidas, Aguas), (Bebidas, Gaseosas) with
     * rubroPasado 'BEBIDAS' give [Gaseosas, Aguas]. rubroPasado is not uppercased, so a name with
     * lowercase letters never matches. Children keep their stored case.
     */
    public final ArrayList<String> buildSubcategorias (String tipoCatalogoParametro, String rubroPasado) {
        ArrayList<String> items_sub = new ArrayList<>();
        for (ProductModel item : productos) {
            String itemRubro = "";
            String itemSub = "";
            switch(tipoCatalogoParametro) {
                case "CatalogoRubros":
                    itemRubro = item.rubro;
                    itemSub = item.subrubro;
                    break;
                case "CatalogoSubrubros":
                    itemRubro = item.subrubro;
                    itemSub = item.especie;
                    break;
                case "CatalogoFiltroA":
                    itemRubro = item.especie;
                    itemSub = item.subespecie;
                    break;
                case "CatalogoFiltroB":
                    break;
            }
            if (rubroPasado.equals(itemRubro.toUpperCase())) {
                if (!itemSub.equals("")) { // Si tiene subrubros
                    if (!items_sub.contains(itemSub)) {
                        items_sub.add(itemSub);
                    }
                }
            }
        }
        return items_sub;
    }

    /**
     * Returns at most the first four characters: 'Subrubros' gives 'Subr' and 'Ab' stays 'Ab'.
     * Used to build image-name suffixes.
     */
    public static String firstFourChars(String text) {
        int length = text.length();
        return text.substring(0, length>4 ? 4 : length);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        CategoriaViewHolder holder;
        View view;
        int cantidad = 0;

        final Context ctx = context;
        // Inflates the row and caches its three child views only on the first bind; recycled rows
        // reuse them through the view tag.
        if (convertView == null) {
            holder = new CategoriaViewHolder();
            final LayoutInflater inflater = LayoutInflater.from(ctx);
            view = inflater.inflate(layoutRes, parent, false);
            holder.nameText = view.findViewById(R.id.name_rubro);
            holder.countText = view.findViewById(R.id.cant_sub);
            holder.imageView = view.findViewById(R.id.image_rubro);
            view.setTag(holder);
        } else {
            holder = (CategoriaViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.nameText.setText(categoriasFiltradas.get(position).getName());

        AppDatabase db;
        // Keeps 'ocupado' if the database lookup throws before assignment. It becomes empty when
        // no SERVER row exists, and otherwise takes column 3 of the first row. This query runs on
        // every row bind.
        String SERVER = "ocupado";
        try {
            db = AppDatabase.getInstance(ctx);
            Cursor task = db.getAppMaster("SERVER");
            try {
                if (task != null && task.getCount() > 0) {
                    task.moveToFirst();
                    SERVER = task.getString(3);
                } else {
                    SERVER = "";
                }
            } finally {
                // The cursor is closed even when reading it throws.
                if (task != null) {
                    task.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String imageName;
        // The base is the server value plus the upload path and company folder, passed to
        // UiHelpers.concatFour. The category name follows, and each case below may append level
        // suffixes.
        imageName = UiHelpers.concatFour(SERVER, "/uploads/",
                    AppDatabase.getInstance(ctx).resolveEmpresa(usuario.getPermisos().codigoempresa),
                    "/glisergoimgs/") + categoriasFiltradas.get(position).getName();

        switch (tipoCatalogo) {
            case "CatalogoRubros":
                // Obtener la cantidad de subrubros asociados
                final ArrayList<String> items_sub  = buildSubcategorias(tipoCatalogo, categoriasFiltradas.get(position).getName());
                // Counts products directly when the mode is '1' or the rubro has no children;
                // otherwise it describes the children.
                if (modo.equals("1") || items_sub.size() == 0) { // No tiene subrubros
                    for (ProductModel item : productos) {
                        if (item.rubro.toUpperCase().equals(categoriasFiltradas.get(position).getName())) {
                            cantidad = cantidad + 1;
                        }
                    }
                    // Singular only for exactly one product; zero reads '0 Productos'.
                    if (cantidad != 1) {
                        holder.countText.setText(cantidad + " Productos");
                    } else {
                        holder.countText.setText(cantidad + " Producto");
                    }
                } else { // Tiene subrubros
                    if (layoutRes == R.layout.rysr_big_list_item) { // Grilla
                        // The grid count comes from gruposPorRubro, not from items_sub, so it
                        // reflects the precomputed grouping.
                        String cantidad_txt = etiquetas[0] + ": " + gruposPorRubro.get(categoriasFiltradas.get(position).getName()).size();
                        holder.countText.setText(cantidad_txt);
                    } else { // Lista
                        final ArrayList<String> grupo = gruposPorRubro.get(categoriasFiltradas.get(position).getName());
                        String categorias_subrubro = "";
                        for (int i=0; i < grupo.size(); i++) {
                            if (i != 0) {
                                categorias_subrubro += ", " + grupo.get(i);
                            } else {
                                categorias_subrubro += grupo.get(i);
                            }
                        }
                        holder.countText.setText(categorias_subrubro);
                    }
                }
                break;
            case "CatalogoSubrubros":
                // Obtener la cantidad de subrubros asociados
                final ArrayList<String> items_sub2  = buildSubcategorias(tipoCatalogo, categoriasFiltradas.get(position).getName());
                if (modo.equals("2") || items_sub2.size() == 0) { // No tiene subrubros
                    cantidad = 0;
                    for (ProductModel item : productos) {
                        if (item.subrubro.toUpperCase().equals(categoriasFiltradas.get(position).getName())) {
                            cantidad = cantidad + 1;
                        }
                    }
                    if (cantidad != 1) {
                        holder.countText.setText(cantidad + " Productos");
                    } else {
                        holder.countText.setText(cantidad + " Producto");
                    }
                } else { // Tiene subrubros
                    if (layoutRes == R.layout.rysr_big_list_item) { // Grilla
                        String cantidad_txt = etiquetas[1] + ": " + items_sub2.size();
                        holder.countText.setText(cantidad_txt);
                    } else {
                        String categorias_subrubro = "";
                        for (int i=0; i < items_sub2.size(); i++) {
                            if (i != 0) {
                                categorias_subrubro += ", " + items_sub2.get(i);
                            } else {
                                categorias_subrubro += items_sub2.get(i);
                            }
                        }
                        holder.countText.setText(categorias_subrubro);
                    }
                }
                // Appends the first four characters of the top level name, matching the image
                // naming for this level.
                imageName += "_" + firstFourChars(orden.get(0));
                break;
            case "CatalogoFiltroA":
                // Obtener la cantidad de subrubros asociados
                final ArrayList<String> items_sub3  = buildSubcategorias(tipoCatalogo, categoriasFiltradas.get(position).getName());
                if (modo.equals("3") || items_sub3.size() == 0) { // No tiene subrubros
                    cantidad = 0;
                    for (ProductModel item : productos) {
                        if (item.especie.toUpperCase().equals(categoriasFiltradas.get(position).getName())) {
                            cantidad = cantidad + 1;
                        }
                    }
                    if (cantidad != 1) {
                        holder.countText.setText(cantidad + " Productos");
                    } else {
                        holder.countText.setText(cantidad + " Producto");
                    }
                } else { // Tiene subrubros
                    if (layoutRes == R.layout.rysr_big_list_item) { // Grilla
                        String cantidad_txt = etiquetas[2] + ": " + items_sub3.size();
                        holder.countText.setText(cantidad_txt);
                    } else {
                        String categorias_subrubro = "";
                        for (int i=0; i < items_sub3.size(); i++) {
                            if (i != 0) {
                                categorias_subrubro += ", " + items_sub3.get(i);
                            } else {
                                categorias_subrubro += items_sub3.get(i);
                            }
                        }
                        holder.countText.setText(categorias_subrubro);
                    }
                }
                // Suffixes list level names from deeper to top. With orden [Rubros, Subrubros,
                // Especies], this appends '_Subr_Rubr'.
                imageName += "_" + firstFourChars(orden.get(1)) + "_" + firstFourChars(orden.get(0));
                break;
            // The last level has no children, so it always shows a product count.
            case "CatalogoFiltroB":
                cantidad = 0;
                for (ProductModel item : productos) {
                    if (item.subespecie.toUpperCase().equals(categoriasFiltradas.get(position).getName())) {
                        cantidad = cantidad + 1;
                    }
                }
                if (cantidad != 1) {
                    holder.countText.setText(cantidad + " Productos");
                } else {
                    holder.countText.setText(cantidad + " Producto");
                }
                // The deepest level gets all three prefixes, for example '_Espe_Subr_Rubr' for
                // orden [Rubros, Subrubros, Especies].
                imageName += "_" + firstFourChars(orden.get(2)) + "_" + firstFourChars(orden.get(1)) + "_" + firstFourChars(orden.get(0));
                break;
        }

        // Obtener la imagen
        imageName = imageName + ".jpg";
        // Spaces are replaced across the whole URL, server part included: '.../AGUA
        // MINERAL_Rubr.jpg' becomes '.../AGUA-MINERAL_Rubr.jpg'.
        imageName = imageName.replace(" ", "-");
        com.bumptech.glide.request.BaseRequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions = (com.bumptech.glide.request.RequestOptions) requestOptions.priority(Priority.HIGH);
        // Only when AppController is initialized are images cached on disk for all data with the
        // memory cache skipped. Otherwise Glide's defaults apply, apart from the high priority.
        if (AppController.getInstance().initialized) {
            requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            requestOptions.skipMemoryCache(true);
        }
        Glide.with(ctx).load(imageName).apply(requestOptions).into(holder.imageView);

        // A new listener is set on every bind. It reads the filtered list at click time, so the
        // name matches the row's current data.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = categoriasFiltradas.get(position).getName();
                activity.openProductList(name);
            }
        });

        return view;
    }
    @Override
    public final Filter getFilter() {
        // Each call creates a new filter bound to this adapter.
        return new CategoriaFilter(this);
    }
}
