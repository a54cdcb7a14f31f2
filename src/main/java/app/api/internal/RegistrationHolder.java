/*
 * Groups a ListenerRegistration, an AutorizacionesActivity and a runnable named unregister in
 * final fields set only by the constructor.
 */
package app.api.internal;

public final class RegistrationHolder {
    public final Runnable unregister;
    public final ListenerRegistration<Object, ?> registration;
    public final AutorizacionesActivity<Object, ?> listener;

    public RegistrationHolder(ListenerRegistration<Object, ?> registration, AutorizacionesActivity<Object, ?> listener, Runnable unregister) {
        this.registration = registration;
        this.listener = listener;
        this.unregister = unregister;
    }
}
