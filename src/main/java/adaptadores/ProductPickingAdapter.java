/*
 * Lists products to pick, filters them, and hands user actions to the hosting screen. The
 * constructor keeps the full list, shows all of it at first, and reads the exact-match search
 * setting from the "Busqueda" preferences. Binding draws the product from filteredProducts and
 * wires click listeners that act on that product. ProductFilter builds a new sublist from the full
 * list, and publishResults swaps it in and notifies the host through
 * ProductPickingListener.onDataChanged.
 */
package adaptadores;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import modelos.ProductModel;
import modelos.ProductPickingModel;

public final class ProductPickingAdapter extends RecyclerView.Adapter implements Filterable {
    public final Context context;
    public final List<ProductPickingModel> products;
    public final ProductPickingListener listener;
    public final boolean exactMatch;
    /**
     * Starts as the same list object as products; after filtering it holds a separate list, and
     * getItemCount and binding read only this one.
     */
    public List<ProductPickingModel> filteredProducts;

    @SuppressWarnings("unchecked")
    public ProductPickingAdapter(Context context, String id, ArrayList products) {
        this.context = context;
        this.products = products;
        this.filteredProducts = products;
        // The context must implement ProductPickingListener, or this cast throws
        // ClassCastException.
        listener = (ProductPickingListener) context;

        AppDatabase db = AppDatabase.getInstance(context);
        StringBuilder imagenNoExisteBuilder = new StringBuilder();
        String rutaImagenes = "";
        try {
            // Column index 3 of the "SERVER" app-master row is used as the image base path; a
            // missing row leaves it empty.
            Cursor cAppMaster = AppDatabase.getInstance(context).getAppMaster("SERVER");
            if (cAppMaster != null) {
                if (cAppMaster.getCount() > 0) {
                    cAppMaster.moveToFirst();
                    rutaImagenes = cAppMaster.getString(3);
                }
                cAppMaster.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            rutaImagenes = "ocupado";
        }

        // Joins the base path, the url_image2 string and the company resolved from id with
        // "/prodnoex.jpg".
        imagenNoExisteBuilder
                .append(rutaImagenes)
                .append(this.context.getString(R.string.url_image2))
                .append(db.resolveEmpresa(id))
                .append("/prodnoex.jpg");

        SharedPreferences shared = this.context.getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
        // Defaults to false, meaning substring search, when the preference has never been saved.
        exactMatch = shared.getBoolean("switch", false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = UiHelpers.inflateLayoutAttach(parent, R.layout.picking_pantalla_item, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ProductViewHolder holder = (ProductViewHolder) viewHolder;
        ProductPickingModel product = filteredProducts.get(position);

        holder.nameView.setText(product.detalle);
        holder.codeView.setText(product.identificador);
        holder.infoView.setText(Html.fromHtml(product.info));
        holder.quantityView.setText(String.valueOf(product.number));

        // A pick quantity of "-1" shows the text "SIN STOCK" instead of a number.
        if (product.getCantPick().equals("-1"))
            holder.numberInput.setText("SIN STOCK");
        else
            holder.numberInput.setText(product.getCantPick());

        holder.cardView.setCardBackgroundColor(product.getStatusColor());

        // The numeric codes 3 and 2 tell the shared listener whether the options button or the
        // quantity field was pressed.
        holder.optionsButton.setOnClickListener(new ProductItemClickListener(3, this, product));

        holder.numberInput.setOnClickListener(new ProductItemClickListener(2, this, product));

        ProductModel actualProduct = product.toProductModel();
        HelperApp helperApp = new HelperApp(context);
        // The image URL comes from the product converted to ProductModel, the saved user and a
        // fixed size code of 3.
        String imageUrl = HelperApp.getProductImageUrl(actualProduct, context, helperApp.getSavedUser(), 3);
        HelperApp.loadImage(context, imageUrl, holder.imageView);

    }

    @Override
    public int getItemCount() {
        return filteredProducts.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a fresh filter bound to this adapter.
        return new ProductFilter(this);
    }

    public static final class ProductFilter extends Filter {
        public final ProductPickingAdapter adapter;

        public ProductFilter(ProductPickingAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * Android's Filter runs this method on a worker thread and publishResults on the UI
         * thread, so this method only reads the lists.
         */
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty query restores the full list rather than an empty one.
            if (constraint == null || constraint.length() == 0) {
                results.count = adapter.products.size();
                results.values = adapter.products;
            } else {
                List<ProductPickingModel> filterResultsData = new ArrayList<>();

                // The query is upper-cased first, so the category codes and product text it is
                // compared with only match if they are stored in upper case.
                String query = constraint.toString().toUpperCase();

                // A query containing "POR_RUBROS:" is read as a category filter; substring(11)
                // skips exactly that 11-character prefix, so the prefix must start the query.
                if (query.contains("POR_RUBROS:")) {
                    String mRubros = query.substring(11);
                    if (mRubros.contains("|")) {
                        // Pattern.quote is needed because a bare "|" is regex alternation;
                        // "POR_RUBROS:10|12" keeps products whose rubro is "10" or "12", and a
                        // repeated code adds the same product twice.
                        String[] aRubros = mRubros.split(Pattern.quote("|"));
                        for (ProductPickingModel product : adapter.products) {
                            for (String sRubro : aRubros) {
                                if (product.rubro.equals(sRubro)) filterResultsData.add(product);
                            }
                        }
                    } else {
                        for (ProductPickingModel product : adapter.products) {
                            if (product.rubro.equals(mRubros)) filterResultsData.add(product);
                        }
                    }
                } else if (query.contains("POR_SUBRUBROS:")) {
                    // Same handling for subcategories; 14 is the length of "POR_SUBRUBROS:".
                    String mSubrubros = query.substring(14);
                    if (mSubrubros.contains("|")) {
                        String[] aSubrubros = mSubrubros.split(Pattern.quote("|"));
                        for (ProductPickingModel product : adapter.products) {
                            for (String sSubrubro : aSubrubros) {
                                if (product.subrubro.equals(sSubrubro))
                                    filterResultsData.add(product);
                            }
                        }
                    } else {
                        for (ProductPickingModel product : adapter.products) {
                            if (product.subrubro.equals(mSubrubros)) {
                                filterResultsData.add(product);
                            }
                        }
                    }
                } else {
                    for (ProductPickingModel model : adapter.products) {
                        if (adapter.exactMatch) {
                            // A digits-only query is compared with identificador, and any other
                            // query with detalle; exact mode needs equality, otherwise
                            // containment, so "123" matches identificador "A1234" only when
                            // exactMatch is false.
                            if (!query.matches("[0-9]+")) {
                                if (model.detalle.equals(query)) {
                                    filterResultsData.add(model);
                                }
                            } else {
                                if (model.identificador.equals(query)) {
                                    filterResultsData.add(model);
                                }
                            }
                        } else {
                            if (!query.matches("[0-9]+")) {
                                if (model.detalle.contains(query)) {
                                    filterResultsData.add(model);
                                }
                            } else {
                                if (model.identificador.contains(query)) {
                                    filterResultsData.add(model);
                                }
                            }
                        }
                    }
                }
                results.count = filterResultsData.size();
                results.values = filterResultsData;
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the visible list, refreshes every row, then tells the host so it can update
            // anything that depends on the filtered rows.
            adapter.filteredProducts = (List<ProductPickingModel>) results.values;
            adapter.notifyDataSetChanged();
            adapter.listener.onDataChanged();
        }
    }

    public final class ProductViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView, infoView, quantityView, codeView;
        public final EditText numberInput;
        public final CardView cardView;
        public final ImageView imageView;
        public final ImageButton optionsButton;

        public ProductViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            codeView = view.findViewById(R.id.codigo);
            quantityView = view.findViewById(R.id.cantidad);
            infoView = view.findViewById(R.id.info);
            imageView = view.findViewById(R.id.card_image);
            numberInput = view.findViewById(R.id.card_number);
            cardView = view.findViewById(R.id.cvProducto);
            optionsButton = view.findViewById(R.id.opciones);
        }
    }

    /**
     * Implemented by the hosting Context; onDataChanged fires after every published filter result.
     */
    public interface ProductPickingListener {
        void onProductClicked(ProductPickingModel productModel);
        void onProductAction(ProductPickingModel productModel, boolean completado, boolean productosEliminados, boolean error);
        void onDataChanged();
    }
}
