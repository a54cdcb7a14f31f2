// Stand-in for a library's platform state holder (named here under the package the app's shrunken
// code gives it).
package platform;

public final class PlatformFlags {
    public static final Object STATE = new Object();

    private PlatformFlags() {
    }
}
