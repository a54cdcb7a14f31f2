/*
 * Lazily builds and caches two stores over one private SharedPreferences file, each with the
 * shared JsonUtil instance: a ConfigurationStore returned as PreferencesStore, and a
 * SharedPreferencesCheckoutStore. The Context comes from the inherited target, which the
 * constructor hands to BaseProvider along with 18. The repository field is left for
 * DependencyContainer to fill.
 */
package app.di;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mercadopago.android.px.internal.datasource.ConfigurationStore;
import com.mercadopago.android.px.internal.datasource.SharedPreferencesCheckoutStore;
import com.mercadopago.android.px.internal.util.JsonUtil;

import g1.BaseProvider;

import gd.CheckoutStore;
import gd.PreferencesStore;

import gi.CheckoutStateRepository;

public final class CheckoutStoreProvider extends BaseProvider {
    public SharedPreferencesCheckoutStore checkoutStore;
    /**
     * Stays null here; DependencyContainer.getCheckoutRepository creates it once from both stores
     * and then reuses it.
     */
    public CheckoutStateRepository repository;
    public ConfigurationStore preferencesStore;

    public CheckoutStoreProvider(Context context) throws PackageManager.NameNotFoundException {
        super(context, 18);
    }

    public PreferencesStore getPreferencesStore() {
        // Built on first call only, so every caller shares one ConfigurationStore;
        // DependencyContainer's casts to ConfigurationStore rely on this concrete type.
        if (preferencesStore == null) {
            // getCheckoutStore opens the same file.
            preferencesStore = new ConfigurationStore(((Context) target).getSharedPreferences("com.mercadopago.checkout.store", Context.MODE_PRIVATE), JsonUtil.getInstance());
        }
        return preferencesStore;
    }

    public CheckoutStore getCheckoutStore() {
        // Cached the same way, so the checkout repository and the checkout interactor receive the
        // same store object.
        if (checkoutStore == null) {
            checkoutStore = new SharedPreferencesCheckoutStore(((Context) target).getSharedPreferences("com.mercadopago.checkout.store", Context.MODE_PRIVATE), JsonUtil.getInstance());
        }
        return checkoutStore;
    }
}
