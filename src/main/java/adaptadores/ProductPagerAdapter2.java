/*
 * Gives ViewPager2 one CatalogPageFragment per product. The constructor copies the product list
 * and stores the client, user and three strings, and createFragment packs them into each page's
 * argument bundle.
 */
package adaptadores;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

/** ViewPager2 adapter holding a copy of the product list together with client, user and list settings. */
public final class ProductPagerAdapter2 extends FragmentStateAdapter {
    public final int pageCount;
    public final ArrayList<ProductModel> products;
    public final ClienteModel client;
    public final UsuarioModel user;
    public final String filter;

    public final String order;
    public String title = "";

    public ProductPagerAdapter2(androidx.fragment.app.FragmentActivity fm,
                                List productList,
                                ClienteModel client,
                                UsuarioModel user,
                                String title,
                                String filter,
                                String order) {
        super(fm);
        // The copy means later changes to the caller's list do not change the pages. The raw List
        // is copied unchecked, so its elements must be ProductModel.
        this.products = new ArrayList<>(productList);
        this.client = client;
        this.user = user;
        this.title = title;
        this.pageCount = 3;
        this.filter = filter;
        this.order = order;
    }

    @Override
    public int getItemCount() {
        // The page count follows the product list, not pageCount.
        return products.size();
    }

    @Override
    public androidx.fragment.app.Fragment createFragment(int position) {
        // Each page shows one product of the catalogue, with the settings the host passed in.
        ui.CatalogPageFragment page = new ui.CatalogPageFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("Producto", products.get(position));
        args.putParcelable("cliente", client);
        args.putParcelable("usuario", user);
        // The bundle keys differ from the field names: title goes under "mode", filter under
        // "validarcantidad" and order under "incrementar".
        args.putString("mode", title);
        args.putString("validarcantidad", filter);
        args.putString("incrementar", order);
        page.setArguments(args);
        return page;
    }
}
