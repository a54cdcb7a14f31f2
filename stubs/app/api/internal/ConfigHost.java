// Stand-in for the sign-in callbacks of Google Play services' GoogleApiClient internals (play-services-base, served by no public registry; named here as the app's shrunken code names it):
// told by the sign-in client how signing in ended, for the connecting state it belongs to.
package app.api.internal;

public class ConfigHost {
    public final ConnectingState client;

    public ConfigHost(ConnectingState client) {
        this.client = client;
    }
}
