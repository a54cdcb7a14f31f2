/*
 * Implements DialogCancelListener by cancelling the JsonObjectRequest given to the constructor
 * whenever onCancel is called.
 */
package helper;

import dialogs.DialogCancelListener;

public final class RequestCanceller implements DialogCancelListener {
	public final com.android.volley.toolbox.JsonObjectRequest request;

	@Override
	public void onCancel() {
		this.request.cancel();
	}

	public RequestCanceller(com.android.volley.toolbox.JsonObjectRequest request) {
		this.request = request;
	}
}
