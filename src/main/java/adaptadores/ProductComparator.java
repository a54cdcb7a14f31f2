/*
 * Orders ProductModel objects by passing each comparison to ProductPagerAdapter.compareBySortKey
 * along with the adapter it holds. Because it is a raw Comparator, elements of any other type fail
 * with ClassCastException.
 */
package adaptadores;

import java.util.Comparator;

import modelos.ProductModel;

public final class ProductComparator implements Comparator {
    public final ProductPagerAdapter sorter;

    @Override // java.util.Comparator
    public final int compare(Object o1, Object o2) {
        return ProductPagerAdapter.compareBySortKey(this.sorter, (ProductModel) o1, (ProductModel) o2);
    }

    public ProductComparator(ProductPagerAdapter productPagerAdapter) {
        this.sorter = productPagerAdapter;
    }
}
