package ui;

/**
 * Negative button of PromoProductsDialog's confirmation: the partly discounted products are not
 * applied, and the sheet closes without applying the selection.
 */
public final class DeclineListener implements alertcallbacks.AlertClickListener {
    public final PromoProductsDialog dialog;

    public DeclineListener(PromoProductsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onConfirm() {
        dialog.applied = true;
        dialog.dismiss();
    }
}
