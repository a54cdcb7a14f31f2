// Stand-in for the MercadoPago checkout SDK's checkout state repository (served by no public
// registry; named here as the app's shrunken code names it): the checkout state over its stores.
package gi;

import gd.CheckoutStore;
import gd.PreferencesStore;

public class CheckoutStateRepository {
    public final CheckoutStore checkoutStore;
    public final PreferencesStore preferencesStore;

    public CheckoutStateRepository(CheckoutStore checkoutStore, PreferencesStore preferencesStore) {
        this.checkoutStore = checkoutStore;
        this.preferencesStore = preferencesStore;
    }
}
