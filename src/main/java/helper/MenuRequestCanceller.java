/*
 * Cancel callback that cancels the pending menu request held in the HelperApp menuRequest field.
 */
package helper;

import dialogs.DialogCancelListener;

public final class MenuRequestCanceller implements DialogCancelListener {
	public final HelperApp app;

	@Override
	public void onCancel() {
		this.app.menuRequest.cancel();
	}

	public MenuRequestCanceller(HelperApp app) {
		this.app = app;
	}
}
