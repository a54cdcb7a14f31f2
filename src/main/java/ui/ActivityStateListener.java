/*
 * Forwards a refresh request to the held PromoProductsDialog. Unless the dialog's promotion code
 * is "3", it marks the dialog applied and reloads its products.
 */
package ui;

import listeners.RefreshCallback;

public final class ActivityStateListener implements RefreshCallback {
    public final PromoProductsDialog fragment;

    @Override
    public final void onRefreshRequested() {
        final PromoProductsDialog dialog = this.fragment;

        if (!dialog.callback.getPromotion().getPromo().equals("3")) {
            dialog.applied = true;
            dialog.reloadProducts();
        }
    }

    public ActivityStateListener(PromoProductsDialog dialog) {
        this.fragment = dialog;
    }
}
