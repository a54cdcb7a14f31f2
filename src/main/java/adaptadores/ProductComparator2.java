/*
 * Orders ProductModel objects by delegating to ProductPagerAdapter.compareBySortKey with the
 * owning adapter; any other argument type fails the casts.
 */
package adaptadores;

import java.util.Comparator;

import modelos.ProductModel;

public final class ProductComparator2 implements Comparator {
    public final ProductPagerAdapter owner;

    public ProductComparator2(ProductPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        ProductModel p1 = (ProductModel) o1;
        ProductModel p2 = (ProductModel) o2;
        return ProductPagerAdapter.compareBySortKey(owner, p1, p2);
    }
}
