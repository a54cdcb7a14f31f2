// Stand-in for the API client that owns a registration in Google Play services' listener registration (play-services-base, served by no public registry; named here as the app's shrunken code names it)
// (the shrunken name is unrelated to the app's adapters).
package app.api.internal;

public class ComprobanteAdapter {
}
