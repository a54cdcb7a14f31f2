// Stand-in for the MercadoPago checkout SDK's payment settings repository (served by no public
// registry; named here as the app's shrunken code names it): the checkout's preference.
package repository;

import com.mercadopago.android.px.preferences.CheckoutPreference;

public interface CheckoutSettingsRepository {
    CheckoutPreference getCheckoutPreference();
}
