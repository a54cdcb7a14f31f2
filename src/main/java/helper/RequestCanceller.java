package helper;

import dialogs.DialogCancelListener;

/**
 * Cancel hook that cancels the request it holds.
 */
public final class RequestCanceller implements DialogCancelListener {
	public final com.android.volley.toolbox.i request;

	@Override
	public void cancel() {
		this.request.cancel();
	}

	public RequestCanceller(com.android.volley.toolbox.i request) {
		this.request = request;
	}
}
