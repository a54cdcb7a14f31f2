/*
 * Refresh callback that recalculates prices in three lists: the adapter's products, the host's
 * products and the host's bonus products. It then redraws the whole adapter.
 */
package adaptadores;

import listeners.RefreshCallback;

public final class RefreshListener implements RefreshCallback {

    public final PromoProductAdapter adapter;

    public RefreshListener(PromoProductAdapter promoProductAdapter) {
        this.adapter = promoProductAdapter;
    }

    @Override
    public final void onRefreshRequested() {
        PromoProductAdapter promoProductAdapter = this.adapter;
        promoProductAdapter.recalculatePrices(promoProductAdapter.products);
        PromoProductAdapter.PromoHost promoHost = promoProductAdapter.host;
        promoProductAdapter.recalculatePrices(promoHost.getProducts());
        promoProductAdapter.recalculatePrices(promoHost.getBonusProducts());
        // The single full notify comes after all three recalculations, so the list redraws once
        // with the final prices.
        promoProductAdapter.notifyDataSetChanged();
    }
}
