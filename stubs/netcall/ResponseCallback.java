// Stand-in for an HTTP client's call callback (named here under the package the app's shrunken
// code gives it): told the response of a call, or why it failed.
package netcall;

public interface ResponseCallback {
    void onResponse(CallResponse response);

    void onFailure(PendingCall call, Throwable th);
}
