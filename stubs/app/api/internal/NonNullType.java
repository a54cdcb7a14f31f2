// Stand-in for the listener key of Google Play services' listener registration (play-services-base, served by no public registry; named here as the app's shrunken code names it):
// identifies one registered listener.
package app.api.internal;

public class NonNullType {
}
