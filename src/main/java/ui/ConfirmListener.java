/*
 * Marks its PromoProductsDialog as applied, sends the adapter's selected products and maxQuantity
 * to the dialog's callback, then dismisses the sheet.
 */
package ui;

public final class ConfirmListener implements alertcallbacks.AlertClickListener {
    public final PromoProductsDialog dialog;

	@Override
	public final void onConfirm() {
		PromoProductsDialog promoCampaign = dialog;
		promoCampaign.applied = true;
        promoCampaign.callback.applyProducts(promoCampaign.adapter.selectedProducts, true, promoCampaign.adapter.maxQuantity, true);

		promoCampaign.dismiss();
	}

	public ConfirmListener(PromoProductsDialog dialog) {
		this.dialog = dialog;
	}
}
