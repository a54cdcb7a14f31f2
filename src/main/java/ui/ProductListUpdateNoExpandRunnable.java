/*
 * Runs on the main thread after the first load when no code filter is set. For promotion "2" with
 * a non-zero discount percent it recalculates adapter prices, then replaces the activity's cart
 * with newProducts, fills the summary, zeroes the applied amount, sets the origin count from
 * totalAmount and hands customPrices to the adapter.
 */
package ui;

public final class ProductListUpdateNoExpandRunnable implements Runnable {
    public final ProductListFragment.LoadProductsTask task;

    @Override
    public final void run() {

        final ProductListFragment.LoadProductsTask task = this.task;

        if (task.fragment.listener.getPromotion().getPromo().equals("2") && task.fragment.listener.getDiscountPercent() != 0.0) {
            task.fragment.productAdapter.recalculatePrices(task.fragment.productAdapter.products);
            task.fragment.productAdapter.notifyDataSetChanged();
        }
        task.fragment.listener.getCart().clear();
        task.fragment.listener.getCart().addAll(task.fragment.newProducts);
        task.fragment.listener.refreshSummary();
        task.fragment.listener.showSummary(task.fragment.productCodes, task.fragment.discountRate, task.fragment.totalQuantity);
        task.fragment.listener.setAppliedAmount(0.0d);
        task.fragment.listener.setOriginCount(task.fragment.totalAmount);
        // The map itself is assigned, so later changes to customPrices show up in the adapter.
        task.fragment.productAdapter.amountsByProduct = task.fragment.customPrices;

    }

    public ProductListUpdateNoExpandRunnable(ProductListFragment.LoadProductsTask task) {
        this.task = task;
    }
}
