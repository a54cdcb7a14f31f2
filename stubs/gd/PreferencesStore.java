// Stand-in for the MercadoPago checkout SDK's payment settings store (served by no public registry;
// named here as the app's shrunken code names it).
package gd;

public interface PreferencesStore {
}
