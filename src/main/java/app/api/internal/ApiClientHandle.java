package app.api.internal;

/**
 * A ListenerRegistration that also keeps its owning ComprobanteAdapter.
 */
public final class ApiClientHandle extends ListenerRegistration {
    public ApiClientHandle(ComprobanteAdapter owner, NonNullType key, boolean z, int i) {
        super(key, z, i);
        this.owner = owner;
    }

    public final ComprobanteAdapter owner;
}
