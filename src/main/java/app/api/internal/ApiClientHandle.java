/*
 * Extends ListenerRegistration with a fixed owner, passing key, feature flag and method key
 * straight to the superclass.
 */
package app.api.internal;

public final class ApiClientHandle extends ListenerRegistration {
    public ApiClientHandle(ComprobanteAdapter owner, NonNullType key, boolean autoResolveMissingFeatures, int methodKey) {
        super(key, autoResolveMissingFeatures, methodKey);
        this.owner = owner;
    }

    public final ComprobanteAdapter owner;
}
