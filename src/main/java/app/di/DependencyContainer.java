/*
 * Wires the checkout components into one graph held by a static singleton, with the application
 * context as the inherited target. Most getters build their object on first call and cache it in a
 * field, pulling in whatever other getters it needs. All stores come from one
 * CheckoutStoreProvider, so every component shares the same preferences-backed state.
 * getBusinessModelMapper, getSecureNetworkProvider and getDeviceInfoProvider are the exceptions
 * and return a new object on each call. getCheckoutInteractor calls most of the other getters, so
 * calling it builds nearly the whole graph.
 */
package app.di;

import a5.FileManager;

import android.content.Context;
import android.content.pm.PackageManager;

import app.tasks.TaskHandler;

import app.paymentsearch.CompositeSearchRepository;
import app.paymentsearch.InMemorySearchRepository;
import app.paymentsearch.SearchDiskCache;
import app.paymentsearch.SearchRepository;

import c5.EscHandler;

import com.mercadopago.android.px.internal.datasource.CheckoutInteractor;
import com.mercadopago.android.px.internal.datasource.CheckoutRepository;
import com.mercadopago.android.px.internal.datasource.ConfigurationStore;
import com.mercadopago.android.px.internal.datasource.DeviceInfoProvider;
import com.mercadopago.android.px.internal.datasource.DiscountRepository;
import com.mercadopago.android.px.internal.datasource.DiscountService;
import com.mercadopago.android.px.internal.datasource.DiscountStorageService;
import com.mercadopago.android.px.internal.datasource.InitRepository;
import com.mercadopago.android.px.internal.datasource.PaymentRepository;
import com.mercadopago.android.px.internal.datasource.SettingsRepository;
import com.mercadopago.android.px.internal.util.ConnectionHelper;
import com.mercadopago.android.px.internal.util.JsonUtil;
import com.mercadopago.android.px.internal.viewmodel.mappers.BusinessModelMapper;
import com.mercadopago.android.px.model.Device;

import g1.BaseProvider;

import gd.CheckoutDataSource;
import gd.CheckoutStore;
import gd.DiscountDataSource;
import gd.PaymentDataSource;
import gd.PaymentInteractor;
import gd.PreferencesStore;

import gi.CheckoutStateRepository;

import hd.InitService;
import hd.MerchantServer;
import hd.PaymentService;

import lombok.SneakyThrows;

import t9.WriteBatchBuilder;

public final class DependencyContainer extends BaseProvider {
    public DiscountRepository discountRepository;
    public CompositeSearchRepository cacheService;
    public CheckoutRepository checkoutRepository;
    /**
     * Set only by getInstance; the first context passed wins, and later calls ignore their
     * argument.
     */
    public static DependencyContainer instance;
    public SettingsRepository settingsRepository;
    public CheckoutStoreProvider storeProvider;
    public DiscountService discountService;
    public PaymentRepository paymentRepository;
    public CheckoutInteractor checkoutInteractor;

    public DependencyContainer(Context context) throws PackageManager.NameNotFoundException {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold an Activity reachable.
        super(context.getApplicationContext(), 18);
    }

    /**
     * Lombok's SneakyThrows rethrows the constructor's checked NameNotFoundException without
     * declaring it, so callers need no try block.
     */
    @SneakyThrows
    public static DependencyContainer getInstance(Context context) {
        if (instance == null) {
            instance = new DependencyContainer(context);
        }

        return instance;
    }

    @SneakyThrows
    public final CheckoutStoreProvider getStoreProvider() {
        if (storeProvider == null) {
            storeProvider = new CheckoutStoreProvider((Context) target);
        }

        return storeProvider;
    }

    public final DiscountDataSource getDiscountRepository() {
        if (discountRepository == null) {
            // The same preferences store goes to both the TaskHandler and the repository, so they
            // read one configuration.
            final PreferencesStore preferencesStore = getStoreProvider().getPreferencesStore();
            discountRepository = new DiscountRepository(
                new DiscountStorageService(((Context) target).getSharedPreferences("com.mercadopago.checkout.store", 0), JsonUtil.getInstance()),
                new TaskHandler(
                    getServiceFactory(),
                    preferencesStore), preferencesStore);
        }

        return discountRepository;
    }

    public final SearchRepository getCacheService() {
        if (cacheService == null) {
            // Layers a disk cache under the app cache directory with an in-memory repository in
            // one composite.
            cacheService = new CompositeSearchRepository(
                new SearchDiskCache(
                    new FileManager(), JsonUtil.getInstance(), ((Context) target).getCacheDir()),
                new InMemorySearchRepository());
        }

        return cacheService;
    }

    public final CheckoutDataSource getCheckoutRepository() {
        if (checkoutRepository == null) {
            final CheckoutStoreProvider storeProvider = getStoreProvider();
            final PreferencesStore preferencesStore = storeProvider.getPreferencesStore();
            final CheckoutStore checkoutStore = storeProvider.getCheckoutStore();
            // Builds the shared state repository on first use, so later callers of the provider
            // find it already set.
            if (storeProvider.repository == null) {
                storeProvider.repository = new CheckoutStateRepository(storeProvider.getCheckoutStore(),
                    storeProvider.getPreferencesStore());
            }
            // The same PreferencesStore and CheckoutStore instances fetched above are reused here;
            // getDiscountRepository creates the discount repository if it does not exist yet.
            checkoutRepository = new CheckoutRepository(preferencesStore, storeProvider.repository, new BaseProvider(17,
                checkoutStore)
                , getDiscountRepository());
        }

        return checkoutRepository;
    }

    public final PaymentDataSource getPaymentRepository() {
        if (paymentRepository == null) {
            final PreferencesStore preferencesStore = getStoreProvider().getPreferencesStore();
            // Creates the checkout repository and the cache service if needed; the secure network
            // provider is a fresh instance made for this repository.
            paymentRepository = new PaymentRepository(getCheckoutRepository(), preferencesStore, getSecureNetworkProvider(),
                getServiceFactory().create(PaymentService.class),
                ConnectionHelper.getInstance(((Context) target)),
                getCacheService()
            );
        }

        return paymentRepository;
    }

    /**
     * Not cached: each call makes a new mapper, but its four dependencies are the cached ones,
     * created on demand.
     */
    public final BusinessModelMapper getBusinessModelMapper() {
        return new BusinessModelMapper(
            getDiscountRepository(),
            getStoreProvider().getPreferencesStore(),
            getCheckoutRepository(),
            getCheckoutInteractor());
    }

    public final SettingsRepository getSettingsRepository() {

        if (settingsRepository == null) {
            settingsRepository = new SettingsRepository(getStoreProvider().getPreferencesStore(), getServiceFactory().create(MerchantServer.class),
                ConnectionHelper.getInstance(((Context) target)));
        }

        return settingsRepository;
    }

    public final int getMainVerbResId() {
        // The cast holds because getPreferencesStore always builds a ConfigurationStore, as long
        // as nothing else assigns that public field.
        return ((ConfigurationStore)getStoreProvider().getPreferencesStore()).getAdvancedConfiguration().getCustomStringConfiguration()
            .getMainVerbStringResourceId();
    }

    public final WriteBatchBuilder getSecureNetworkProvider() {
        final PreferencesStore preferencesStore = getStoreProvider().getPreferencesStore();
        // The ESC flag is read from the current advanced configuration at each call, and each call
        // returns a new builder.
        return new WriteBatchBuilder((Context) target, ((ConfigurationStore) preferencesStore).getAdvancedConfiguration().isEscEnabled());
    }

    public final DeviceInfoProvider getDeviceInfoProvider() {
        final PreferencesStore preferencesStore = getStoreProvider().getPreferencesStore();
        final ConfigurationStore configurationStore = (ConfigurationStore) preferencesStore;
        // Both keys are read from the configuration at call time, so a later change to them
        // reaches the next provider built.
        return new DeviceInfoProvider((Context) target, configurationStore.getPublicKey(), configurationStore.getPrivateKey());
    }

    public final PaymentInteractor getCheckoutInteractor() {
        if (checkoutInteractor == null) {
            final CheckoutStoreProvider storeProvider = getStoreProvider();
            // Fetches the same cached store as storeProvider.getPreferencesStore(), cast so the
            // payment processor can be read from its paymentConfiguration.
            final ConfigurationStore preferencesStore = (ConfigurationStore) getStoreProvider().getPreferencesStore();
            // The discount service field is passed as is; it may still be unset here
            checkoutInteractor = new CheckoutInteractor(storeProvider.getCheckoutStore(), storeProvider.getPreferencesStore(),
                discountService, getDiscountRepository(), getCheckoutRepository(),
                preferencesStore.paymentConfiguration.getPaymentProcessor(),
                (Context) target, new EscHandler(getSecureNetworkProvider()),
                new InitRepository(getServiceFactory().create(InitService.class), getStoreProvider().getPreferencesStore(),
                    getSecureNetworkProvider(), new Device((Context) target)), getSettingsRepository(), getPaymentRepository());
        }

        return checkoutInteractor;
    }

    public final DiscountService getDiscountService() {
        // This getter is the only place here that assigns discountService, which
        // getCheckoutInteractor reads directly.
        if (discountService == null) {
            discountService = new DiscountService((Context) target, getStoreProvider().getPreferencesStore(), getDiscountRepository());
        }

        return discountService;
    }
}
