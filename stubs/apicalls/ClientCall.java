// Stand-in for a Google Play services API call that reports to a callback (named here as the app's
// shrunken code names it): the callback is told the call's result.
package apicalls;

import callbacks.Callback;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

public class ClientCall extends BaseImplementation.ApiMethodImpl<Result, Object> {
    public final Callback callback;

    public ClientCall(GoogleApiClient client, Callback callback) {
        super(client);
        this.callback = callback;
    }

    @Override
    protected Result createFailedResult(final Status status) {
        return new Result() {
            @Override
            public Status getStatus() {
                return status;
            }
        };
    }

    @Override
    protected void onResultReady(Result result) {
        callback.onResult(result);
    }
}
