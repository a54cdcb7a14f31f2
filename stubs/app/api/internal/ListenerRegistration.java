// Stand-in for the register method of Google Play services' listener registration (play-services-base, served by no public registry; named here as the app's shrunken code names it):
// the listener's key, whether missing features are resolved automatically, and the method key.
package app.api.internal;

public class ListenerRegistration<A, L> {
    public final NonNullType key;
    public final boolean autoResolveMissingFeatures;
    public final int methodKey;

    public ListenerRegistration(NonNullType key, boolean autoResolveMissingFeatures, int methodKey) {
        this.key = key;
        this.autoResolveMissingFeatures = autoResolveMissingFeatures;
        this.methodKey = methodKey;
    }
}
