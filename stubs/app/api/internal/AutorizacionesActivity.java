// Stand-in for the unregister method of Google Play services' listener registration (play-services-base, served by no public registry; named here as the app's shrunken code names it)
// (the shrunken name is unrelated to the app's screens): removes a registered listener.
package app.api.internal;

public class AutorizacionesActivity<A, L> {
}
