// Stand-in for an HTTP client's call (named here under the package the app's shrunken code gives
// it): the request that was sent.
package netcall;

public class PendingCall {
    public final String url;

    public PendingCall(String url) {
        this.url = url;
    }
}
